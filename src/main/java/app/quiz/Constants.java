/*
 * Shared id value -1 marking no selection, the default for several dictionary-id settings.
 */
package app.quiz;

public final class Constants {
    public static final Long NONE_ID = -1L;
}
