package co.torrafen.fiskal.wizard.model;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import java.util.ArrayList;

/**
 * One step of a wizard. Its values live in data, which the model saves and restores by key; the
 * fragment of the step writes them and calls notifyDataChanged.
 */
public abstract class Page {
    protected Bundle data = new Bundle();
    protected final ModelCallbacks callbacks;
    private final String key;
    private final String title;
    private boolean required = true;

    protected Page(int id, ModelCallbacks callbacks, String title) {
        this.key = String.valueOf(id);
        this.callbacks = callbacks;
        this.title = title;
    }

    public abstract Fragment createFragment();

    public abstract void addReviewItems(ArrayList<ReviewItem> dest);

    public String getKey() {
        return key;
    }

    public String getTitle() {
        return title;
    }

    public Bundle getData() {
        return data;
    }

    public void resetData(Bundle data) {
        this.data = data;
        notifyDataChanged();
    }

    /** Arguments a following step may start its fragment with; the page data by default. */
    public Bundle getFragmentArgs() {
        return data;
    }

    public boolean isRequired() {
        return required;
    }

    public Page setRequired(boolean required) {
        this.required = required;
        return this;
    }

    public boolean isCompleted() {
        return true;
    }

    /** The pages that follow from this one's current data; a plain page has none. */
    public ArrayList<Page> getNextPages() {
        return new ArrayList<Page>();
    }

    public void notifyDataChanged() {
        callbacks.onPageDataChanged(this);
    }
}
