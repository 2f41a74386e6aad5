/*
 * Keeps a wizard's page tree and passes page events on to registered listeners. The subclass
 * builds the root pages once, on first use. getPageSequence walks them depth-first, following each
 * page's getNextPages, so only the branches chosen by the current data appear. Pages call back
 * into this model as their ModelCallbacks, and it forwards onPageDataChanged and refreshPages to
 * every listener. save keeps data for the current sequence only, while load and findPage search
 * the whole tree, including branches not taken.
 */
package co.torrafen.fiskal.wizard.model;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds a wizard's pages. The current sequence starts with the root pages, each followed by the
 * pages its data selects (see ChoicePage).
 */
public abstract class AbstractWizardModel implements ModelCallbacks {
    protected final Context context;
    private final List<ModelCallbacks> listeners = new ArrayList<ModelCallbacks>();
    private List<Page> rootPages;

    public AbstractWizardModel(Context context) {
        this.context = context;
    }

    /** The first pages of the wizard; they are built with this model as their callbacks. */
    protected abstract List<Page> onNewRootPageList();

    /**
     * The list is built on first use rather than in the constructor, so the abstract method never
     * runs before this constructor finishes. Later calls reuse the same page objects, which keeps
     * their data when the sequence is rebuilt.
     */
    private List<Page> rootPages() {
        if (rootPages == null) {
            rootPages = onNewRootPageList();
        }
        return rootPages;
    }

    @Override
    public void onPageDataChanged(Page page) {
        // Iterating over a copy lets a listener register or unregister during the callback without
        // a ConcurrentModificationException.
        for (ModelCallbacks listener : new ArrayList<ModelCallbacks>(listeners)) {
            listener.onPageDataChanged(page);
        }
    }

    @Override
    public void refreshPages() {
        for (ModelCallbacks listener : new ArrayList<ModelCallbacks>(listeners)) {
            listener.refreshPages();
        }
    }

    public void registerListener(ModelCallbacks listener) {
        listeners.add(listener);
    }

    public void unregisterListener(ModelCallbacks listener) {
        listeners.remove(listener);
    }

    public List<Page> getPageSequence() {
        List<Page> sequence = new ArrayList<Page>();
        for (Page page : rootPages()) {
            addWithNext(page, sequence);
        }
        return sequence;
    }

    /**
     * A page is followed directly by its next pages, and theirs, before its siblings. For example,
     * roots [A, C], where A's chosen pages are [B], give [A, B, C].
     */
    private static void addWithNext(Page page, List<Page> sequence) {
        sequence.add(page);
        for (Page next : page.getNextPages()) {
            addWithNext(next, sequence);
        }
    }

    public List<Page> getPages() {
        return getPageSequence();
    }

    /** Searches every page, also those of choices not taken. */
    public Page findPage(String key) {
        List<Page> all = new ArrayList<Page>();
        for (Page page : rootPages()) {
            collect(page, all);
        }
        // The first page with a matching key wins, and keys come from the integer ids, so ids must
        // be unique across all branches.
        for (Page page : all) {
            if (page.getKey().equals(key)) {
                return page;
            }
        }
        return null;
    }

    private static void collect(Page page, List<Page> all) {
        all.add(page);
        if (page instanceof ChoicePage) {
            for (Page p : ((ChoicePage) page).getBranchPages()) {
                collect(p, all);
            }
        }
    }

    /**
     * Data typed on a branch that is not currently chosen is left out of the bundle.
     */
    public Bundle save() {
        Bundle bundle = new Bundle();
        for (Page page : getPageSequence()) {
            bundle.putBundle(page.getKey(), page.getData());
        }
        return bundle;
    }

    public void load(Bundle savedValues) {
        for (String key : savedValues.keySet()) {
            Page page = findPage(key);
            if (page != null) {
                // The saved bundle replaces the page's data directly, without notifyDataChanged,
                // so listeners are not told; saved keys with no matching page are skipped.
                page.data = savedValues.getBundle(key);
            }
        }
    }
}
