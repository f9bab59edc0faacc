/*
 * Holders for a card-set response: results carries meta with a total-found count and an array of
 * sets, each with id, title, description and flashcard count.
 */
package app.quiz;

public final class CardSetsResponse {
    public CardSetsResults results;

    public static final class CardSetsResults {
        public CardSetsMeta meta;
        public CardSet[] sets;
    }

    public static final class CardSet {
        public int card_set_id;
        public String title;
        public String description;
        public int flashcard_count;
    }

    public static final class CardSetsMeta {
        public int total_found;
    }
}
