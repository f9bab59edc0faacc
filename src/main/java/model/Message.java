package model;

/**
 * A message that ProtobufEngine encodes with the ObjectEncoder registered for Message.class.
 */
public interface Message {
}
