/*
 * Shows a ChoicePage's labels as a single-choice list and writes the tapped label back into the
 * page. The page is found by key through the hosting activity, which must implement
 * PageFragmentCallbacks. onAttach runs before onCreate, so callbacks is set when the lookup runs.
 */
package co.torrafen.fiskal.wizard.ui;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import co.torrafen.fiskal.wizard.model.ChoicePage;

import java.util.Arrays;

/**
 * Lists the choices of a ChoicePage; a tap stores the choice on the page.
 */
public class ChoiceFragment extends ListFragment {
    private PageFragmentCallbacks callbacks;
    private ChoicePage page;

    public static ChoiceFragment newInstance(String key) {
        Bundle args = new Bundle();
        args.putString("key", key);
        ChoiceFragment fragment = new ChoiceFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast throws ClassCastException if the host activity does not implement
        // PageFragmentCallbacks.
        callbacks = (PageFragmentCallbacks) activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        callbacks = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        page = (ChoicePage) callbacks.findPage(getArguments().getString("key"));
        setListAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_single_choice,
                android.R.id.text1, page.getChoices()));
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getListView().setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        // This restores the check mark from the stored label. With nothing stored, indexOf gives
        // -1 and no row is checked.
        int selected = Arrays.asList(page.getChoices()).indexOf(page.getData().getString(ChoicePage.CHOICE_DATA_KEY));
        if (selected >= 0) {
            getListView().setItemChecked(selected, true);
        }
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // The label is looked up by position, which matches the adapter because both read the same
        // getChoices order.
        page.getData().putString(ChoicePage.CHOICE_DATA_KEY, page.getChoices()[position]);
        // On a ChoicePage this also calls refreshPages, so the steps after this page change with
        // the choice.
        page.notifyDataChanged();
    }
}
