package co.torrafen.fiskal.wizard.model;

/**
 * One line of the review page; a tap on it jumps back to the page with pageKey. Lines are ordered
 * by weight.
 */
public class ReviewItem {
    private final String title;
    private final String displayValue;
    private final String pageKey;
    private final int weight;

    public ReviewItem(String title, String displayValue, String pageKey, int weight) {
        this.title = title;
        this.displayValue = displayValue;
        this.pageKey = pageKey;
        this.weight = weight;
    }

    public String getTitle() {
        return title;
    }

    public String getDisplayValue() {
        return displayValue;
    }

    public String getPageKey() {
        return pageKey;
    }

    public int getWeight() {
        return weight;
    }
}
