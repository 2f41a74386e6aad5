/*
 * Wizard page for choosing an XML or text file on Google Drive and whether to delete existing data
 * before import. Browse opens DriveFilePickerActivity limited to three MIME types. A successful
 * result stores the file id under "FILE_ID_DATA", its title under "filetitle" and the current
 * delete flag under "brisati", then shows the options panel. The delete box's listener records
 * later changes. Nothing is loaded from the file here; the choices stay in the page's data bundle.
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
import co.torrafen.fiskal.ui.activity.DriveFilePickerActivity;
import co.torrafen.fiskal.wizard.page.MaticniGdXmlPickerPage;
import co.torrafen.fiskal.wizard.ui.PageFragmentCallbacks;

public class MaticniGdXmlPickerFragment extends Fragment implements View.OnClickListener {

    private ViewGroup panel;
    private CheckBox deleteBeforeBox;
    private TextView selectFolderView;

    private String rootFolder;

    private String pageKey;
    private MaticniGdXmlPickerPage page;

    private PageFragmentCallbacks callbacks;


    public static MaticniGdXmlPickerFragment newInstance(String key, String rootFolder) {
        Bundle args = new Bundle();
        args.putString("key", key);
        args.putString("rootfolder", rootFolder);
        MaticniGdXmlPickerFragment fragment = new MaticniGdXmlPickerFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public MaticniGdXmlPickerFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        pageKey = args.getString("key");
        rootFolder = args.getString("rootfolder");
        // Needs callbacks from onAttach; the cast fails if the key names another page type.
        page = (MaticniGdXmlPickerPage) callbacks.findPage(pageKey);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View rootView = inflater.inflate(
                R.layout.maticni_gd_xml_picker_fragment, container, false);
        ((TextView) rootView.findViewById(android.R.id.title)).setText(page.getTitle());

        panel = (ViewGroup) rootView.findViewById(R.id.panel);
        deleteBeforeBox = (CheckBox) rootView.findViewById(R.id.brisatiPrijeUvozaXml);
        // Records every toggle of the delete box under "brisati" and notifies the page.
        deleteBeforeBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                page.getData().putBoolean("brisati", isChecked);
                page.notifyDataChanged();
            }
        });
        selectFolderView = ((TextView) rootView.findViewById(R.id.select_folder));

        // Restores the title of an earlier pick when the view is recreated, or shows nothing if
        // there was none.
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
            Intent intent = new Intent(getActivity(), DriveFilePickerActivity.class);

            intent.putExtra("showHidden", true);
            intent.putExtra("startDir", rootFolder);
            // Only files of these three MIME types are offered by the picker.
            intent.putExtra("mimetypes",
                    new String[]{"text/xml",
                            "application/xml", "text/plain"});
            intent.putExtra("activitytitle", getString(R.string.MaticniGdXmlPickerFragment_ulazna_datoteka));
            // Request code 1 is not checked in onActivityResult; every result is treated as this
            // pick.
            startActivityForResult(intent, 1);
        }
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        if (resultCode == Activity.RESULT_OK) {
            final String title = intent.getStringExtra("title");
            final String fileId = intent.getStringExtra("fileid");
            selectFolderView.setText(title);
            // The options panel is shown only once a file has been chosen.
            panel.setVisibility(View.VISIBLE);

            // The delete flag is read from the box here, when a file is picked; later toggles
            // are recorded by the box's listener.
            page.getData().putBoolean("brisati", deleteBeforeBox.isChecked());
            // Uses the key "FILE_ID_DATA", unlike the "fileid" key used by the spreadsheet picker
            // page.
            page.getData().putString("FILE_ID_DATA", fileId);
            page.getData().putString("filetitle", title);

            page.notifyDataChanged();

        } else {
            // On cancel the page data is left unchanged.
            getActivity().setProgressBarIndeterminateVisibility(false);
        }
    }
}
