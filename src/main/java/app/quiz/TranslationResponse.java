/*
 * Flattens a response of entries, each with translation items, into a list of their texts in
 * order; two entries with two items and one item give three strings. def and each tr must be
 * non-null.
 */
package app.quiz;

import java.util.ArrayList;
import java.util.List;

public final class TranslationResponse {
    private Entry[] def;

    public List<String> getTranslations() {
        ArrayList<String> translations = new ArrayList<>();
        for (Entry entry : def) {
            for (Translation translation : entry.tr) {
                translations.add(translation.text);
            }
        }
        return translations;
    }

    public final class Entry {
        public Translation[] tr;

        private Entry() {}
    }

    public final class Translation {
        public String text;

        private Translation() {}
    }
}
