/*
 * Wizard page for choosing a local .xml or .txt file for import and whether to delete existing
 * data first. Browse turns on the activity's progress indicator and opens FilePickerActivity. Any
 * result turns the indicator off. On success the page stores the chosen path under "path" and
 * "filetitle", with the current delete flag under "brisati", and shows the options panel. The page
 * is used through the base Page type only, so no page-specific cast is needed.
 */
package co.torrafen.fiskal.wizard.ui.fiskalphone;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import co.torrafen.fiskal.R;
import co.torrafen.fiskal.ui.activity.FilePickerActivity;
import co.torrafen.fiskal.wizard.model.Page;
import co.torrafen.fiskal.wizard.ui.PageFragmentCallbacks;

public class MaticniLocalPickerFragment extends Fragment implements View.OnClickListener {

    private TextView selectFolderView;
    private ViewGroup panel;
    private CheckBox deleteBeforeBox;

    private String pageKey;
    private Page page;

    private PageFragmentCallbacks callbacks;


    public static MaticniLocalPickerFragment newInstance(String key) {
        Bundle args = new Bundle();
        args.putString("key", key);
        MaticniLocalPickerFragment fragment = new MaticniLocalPickerFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public MaticniLocalPickerFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        pageKey = args.getString("key");
        // Needs callbacks set by onAttach; any Page type is accepted because only the data bundle
        // and title are used.
        page = callbacks.findPage(pageKey);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View rootView = inflater.inflate(
                R.layout.maticni_lcoal_picker_fragment, container, false);
        ((TextView) rootView.findViewById(android.R.id.title)).setText(page.getTitle());

        deleteBeforeBox = (CheckBox) rootView.findViewById(R.id.brisatiPrijeUvozaXml);
        // Records every toggle under "brisati" and notifies the page.
        deleteBeforeBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                page.getData().putBoolean("brisati", isChecked);
                page.notifyDataChanged();
            }
        });
        panel = (ViewGroup) rootView.findViewById(R.id.panel);
        selectFolderView = ((TextView) rootView.findViewById(R.id.select_folder));
        // Redisplays the path of an earlier pick, or nothing before one.
        selectFolderView.setText(page.getData().getString("filetitle"));

        rootView.findViewById(R.id.browse).setOnClickListener(this);
        return rootView;
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        if (!(activity instanceof PageFragmentCallbacks)) {
            throw new ClassCastException("Activity must implement PageFragmentCallbacks");
        }

        callbacks = (PageFragmentCallbacks) activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        callbacks = null;
    }

    @Override
    public void onClick(View view) {

        if (view.getId() == R.id.browse) {
            getActivity().setProgressBarIndeterminateVisibility(true);

            Intent intent = new Intent(getActivity(), FilePickerActivity.class);
            // Suffixes are given without a leading dot, for example "xml" rather than ".xml".
            intent.putExtra("sufix", new String[]{"xml","txt"});
            intent.putExtra("activitytitle", getString(R.string.MaticniLocalPickerFragment_odaberite_datoteku));
            // Request code 1 is not checked in onActivityResult; every result is treated as this
            // pick.
            startActivityForResult(intent, 1);
        }
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // Turned off before the result check, so success and cancel both clear the indicator.
        getActivity().setProgressBarIndeterminateVisibility(false);
        if (resultCode == Activity.RESULT_OK) {
            panel.setVisibility(View.VISIBLE);
            // The picker returns the chosen file in the "chosenFile" extra, and the same string is
            // stored as both title and path.
            final String filename = intent.getStringExtra("chosenFile");
            selectFolderView.setText(filename);

            // Stored at selection; later toggles are recorded by the box's listener.
            page.getData().putBoolean("brisati", deleteBeforeBox.isChecked());
            page.getData().putString("filetitle", filename); // za potrebe prikaza u fragmentu
            // This is the value the import reads; "filetitle" only feeds the label.
            page.getData().putString("path", filename);

            page.notifyDataChanged();

        } else {
            // Cancelling hides the panel but keeps any earlier path and flag in the page data.
            panel.setVisibility(View.GONE);
        }
    }
}
