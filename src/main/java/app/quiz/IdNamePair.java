/*
 * Immutable pair of an id and a name; WordQuiz casts its answer choices to this type.
 */
package app.quiz;

public final class IdNamePair {
    public final long id;
    public final String name;

    public IdNamePair(long id, String name) {
        this.id = id;
        this.name = name;
    }
}
