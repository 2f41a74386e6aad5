package co.torrafen.fiskal.wizard.model;

/**
 * Told by the model when a page's data changes and when the page sequence must be rebuilt.
 */
public interface ModelCallbacks {
    void onPageDataChanged(Page page);

    void refreshPages();
}
