/*
 * Mutable navigation entry with id, title, url and active flag; isNavigation returns false.
 */
package app.quiz;

public final class NavigationItem {
    public int id;
    public String title;
    public String url;
    public boolean active;

    public boolean isNavigation() {
        return false;
    }
}
