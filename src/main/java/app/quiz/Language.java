/*
 * Pairs each language constant with a stored code and an English display label; lookups by code
 * scan values() in declaration order.
 */
package app.quiz;

/**
 * Languages offered for dictionaries. toString() is the two-letter code that is stored in the
 * database and sent to the translation services; fromString reads it back.
 */
public enum Language {
    AUTO_DETECT("auto", "Auto detect"),
    ARABIC("ar", "Arabic"),
    CHINESE("zh", "Chinese"),
    CZECH("cs", "Czech"),
    DANISH("da", "Danish"),
    DUTCH("nl", "Dutch"),
    ENGLISH("en", "English"),
    FINNISH("fi", "Finnish"),
    FRENCH("fr", "French"),
    GERMAN("de", "German"),
    GREEK("el", "Greek"),
    HUNGARIAN("hu", "Hungarian"),
    ITALIAN("it", "Italian"),
    JAPANESE("ja", "Japanese"),
    KOREAN("ko", "Korean"),
    NORWEGIAN("no", "Norwegian"),
    POLISH("pl", "Polish"),
    PORTUGUESE("pt", "Portuguese"),
    RUSSIAN("ru", "Russian"),
    SPANISH("es", "Spanish"),
    SWEDISH("sv", "Swedish"),
    TURKISH("tr", "Turkish"),
    UKRAINIAN("uk", "Ukrainian");

    /**
     * Must stay unique and unchanged, since fromString returns the first constant whose code
     * matches stored text.
     */
    private final String code;
    private final String name;

    Language(String code, String name) {
        this.code = code;
        this.name = name;
    }

    /**
     * Returns the constant with this code, or null for null or an unknown code.
     */
    public static Language fromString(String code) {
        for (Language language : values()) {
            // The match is exact and case-sensitive: "de" gives GERMAN, while "DE" or "de " gives
            // null.
            if (language.code.equals(code))
                return language;
        }
        return null;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        // Returning the code here means string concatenation and Locale construction get "en"
        // rather than "ENGLISH"; getName gives the label.
        return code;
    }
}
