/*
 * Search result page: set summaries with id, title, subjects and term count, plus a total.
 */
package app.quiz;

public final class SearchResults {
    public SetSummary[] sets;
    public int total_results;

    public static final class SetSummary {
        public int id;
        public String title;
        public String[] subjects;
        public int term_count;
    }
}
