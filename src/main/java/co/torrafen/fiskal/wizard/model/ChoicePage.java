/*
 * A wizard page that offers labelled choices, each mapped to the pages that follow when it is
 * picked. ChoiceFragment lists getChoices and stores the tapped label under CHOICE_DATA_KEY.
 * getNextPages then returns that label's pages, which AbstractWizardModel splices into the
 * sequence. getBranchPages exposes every branch, so a page can be found by key even when its
 * choice is not taken.
 */
package co.torrafen.fiskal.wizard.model;

import android.support.v4.app.Fragment;
import android.text.TextUtils;

import co.torrafen.fiskal.wizard.ui.ChoiceFragment;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * A step that picks one of several choices; the choice is stored under the "_" key, and the pages
 * given with it follow.
 */
public class ChoicePage extends Page {
    public static final String CHOICE_DATA_KEY = "_";

    /**
     * The map keeps insertion order, so choices are listed in the order addChoice was called, and
     * adding the same label again replaces its pages.
     */
    private final LinkedHashMap<String, ArrayList<Page>> choices = new LinkedHashMap<String, ArrayList<Page>>();

    public ChoicePage(int id, ModelCallbacks callbacks, String title) {
        super(id, callbacks, title);
    }

    public ChoicePage addChoice(String choice, Page... pages) {
        ArrayList<Page> list = new ArrayList<Page>();
        for (Page p : pages) {
            list.add(p);
        }
        choices.put(choice, list);
        return this;
    }

    public String[] getChoices() {
        return choices.keySet().toArray(new String[0]);
    }

    /** The pages of every choice. */
    public ArrayList<Page> getBranchPages() {
        ArrayList<Page> all = new ArrayList<Page>();
        for (ArrayList<Page> pages : choices.values()) {
            all.addAll(pages);
        }
        return all;
    }

    @Override
    public Fragment createFragment() {
        return ChoiceFragment.newInstance(getKey());
    }

    @Override
    public void addReviewItems(ArrayList<ReviewItem> dest) {
        dest.add(new ReviewItem(getTitle(), data.getString(CHOICE_DATA_KEY), getKey(), 0));
    }

    @Override
    public boolean isCompleted() {
        // The page is complete once any non-empty label is stored. getString gives null for an
        // absent key, and TextUtils.isEmpty counts that as empty.
        return !TextUtils.isEmpty(data.getString(CHOICE_DATA_KEY));
    }

    @Override
    public ArrayList<Page> getNextPages() {
        // With no choice yet, or a stored label that is not among the choices, this returns an
        // empty list instead of null.
        ArrayList<Page> next = choices.get(data.getString(CHOICE_DATA_KEY));
        return next == null ? new ArrayList<Page>() : next;
    }

    @Override
    public void notifyDataChanged() {
        // another choice brings other pages along
        callbacks.refreshPages();
        // refreshPages is sent first, then the ordinary data-changed notice follows.
        super.notifyDataChanged();
    }
}
