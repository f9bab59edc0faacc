/*
 * Enumerates priority levels; HIGHEST is its only constant, so its ordinal is 0.
 */
package app.event;

public enum Priority {
    HIGHEST
}
