/*
 * Plain holder pairing a term with its definition, both mutable strings.
 */
package app.quiz;

public final class TermDefinition {
    public String term;
    public String definition;
}
