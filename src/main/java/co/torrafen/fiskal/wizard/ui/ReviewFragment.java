/*
 * The last wizard screen collects ReviewItems from every page in the current sequence, sorts them
 * by weight and lists each title above its value. The hosting activity must implement Callbacks:
 * getModel supplies the pages, and jumpToPage receives the key of a tapped line. The list is
 * rebuilt whenever the view is created, so it reflects choices made since it was last shown.
 */
package co.torrafen.fiskal.wizard.ui;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import co.torrafen.fiskal.wizard.model.AbstractWizardModel;
import co.torrafen.fiskal.wizard.model.Page;
import co.torrafen.fiskal.wizard.model.ReviewItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * The last wizard step: what every page holds, ordered by weight; a tap goes back to that page.
 */
public class ReviewFragment extends ListFragment {

    /**
     * Implemented by the host activity, which is cast to this type in onAttach.
     */
    public interface Callbacks {
        AbstractWizardModel getModel();

        void jumpToPage(String key);
    }

    private Callbacks callbacks;
    private final ArrayList<ReviewItem> items = new ArrayList<ReviewItem>();

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        callbacks = (Callbacks) activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        callbacks = null;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The fragment instance keeps items while its view is recreated, so without this clear the
        // lines would repeat.
        items.clear();
        for (Page page : callbacks.getModel().getPageSequence()) {
            page.addReviewItems(items);
        }
        // Collections.sort is stable, so lines with equal weight keep their page-sequence order;
        // ChoicePage adds its line with weight 0.
        Collections.sort(items, new Comparator<ReviewItem>() {
            @Override
            public int compare(ReviewItem a, ReviewItem b) {
                return a.getWeight() - b.getWeight();
            }
        });
        setListAdapter(new ArrayAdapter<ReviewItem>(getActivity(), android.R.layout.simple_list_item_2,
                android.R.id.text1, items) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // super.getView fills text1 with the item's toString(), and the two lines below
                // then overwrite it with the title and display value.
                View v = super.getView(position, convertView, parent);
                ((TextView) v.findViewById(android.R.id.text1)).setText(getItem(position).getTitle());
                ((TextView) v.findViewById(android.R.id.text2)).setText(getItem(position).getDisplayValue());
                return v;
            }
        });
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // items is the list the adapter shows, in the same order, so the position maps straight to
        // the tapped line.
        callbacks.jumpToPage(items.get(position).getPageKey());
    }
}
