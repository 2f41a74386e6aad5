/*
 * Wizard page for choosing a spreadsheet from Google Drive and the worksheets to import from it.
 * Browse opens DriveFilePickerActivity. A successful pick stores "fileid" and "filetitle", then a
 * background thread reads the sheet list through the Sheets API and posts it to messageHandler on
 * the fragment's thread. The handler builds one checkbox per sheet with a recognised name and
 * records each in a worksheets bundle. worksheetCheckListener then keeps that bundle, and the
 * delete-before flag, in step with the boxes. All choices live in the page's data bundle, which is
 * rebuilt into boxes whenever the view is created.
 */
package co.torrafen.fiskal.wizard.ui.fiskalphone;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import co.torrafen.fiskal.R;
import co.torrafen.fiskal.login.LoginAppAuthActivity;
import co.torrafen.fiskal.ui.activity.DriveFilePickerActivity;
import co.torrafen.fiskal.ui.fragment.BaseFragment;
import co.torrafen.fiskal.ui.fragment.DriveFilePickerFragment;
import co.torrafen.fiskal.util.Common;
import co.torrafen.fiskal.uvoz_izvoz.gd.UvozGD;
import co.torrafen.fiskal.wizard.page.MaticniGdPickerPage;
import co.torrafen.fiskal.wizard.ui.PageFragmentCallbacks;

import com.google.api.client.auth.oauth2.Credential;
import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.json.jackson2.JacksonFactory;
import com.google.api.services.sheets.v4.Sheets;
import com.google.api.services.sheets.v4.model.Sheet;
import com.google.api.services.sheets.v4.model.Spreadsheet;

import java.util.List;

public class MaticniGdPickerFragment extends BaseFragment implements View.OnClickListener {

    /**
     * These views are found in onCreateView and are valid only while the fragment has a view.
     */
    private ProgressBar progressBar;
    private TextView selectFolderView;
    private ViewGroup panel;
    private CheckBox deleteBeforeBox;
    private ViewGroup worksheetsHolder;

    /**
     * Drive folder the picker starts in, taken from the arguments.
     */
    private String rootFolder;

    private String pageKey;
    private MaticniGdPickerPage page;

    private PageFragmentCallbacks callbacks;


    public static MaticniGdPickerFragment newInstance(String key, String rootFolder) {
        Bundle args = new Bundle();
        args.putString("key", key);
        args.putString("rootfolder", rootFolder);
        MaticniGdPickerFragment fragment = new MaticniGdPickerFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public MaticniGdPickerFragment() {

    }

    /**
     * Shared by the delete box and every worksheet box. A worksheet box is recorded in the
     * worksheets bundle under its lower-cased label text, while the delete box writes BRISATI_DATA_KEY
     * instead.
     */
    final CompoundButton.OnCheckedChangeListener worksheetCheckListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
            // On the worksheet branch this bundle exists. Worksheet boxes are made only from a
            // stored bundle or together with a new one that is stored right after.
            Bundle worksheetsBundle = page.getData().getBundle(MaticniGdPickerPage.WORKSHEETS_DATA_KEY);
            if (!compoundButton.equals(deleteBeforeBox))
                worksheetsBundle.putBoolean(compoundButton.getText().toString().toLowerCase(), b);
            else
                page.getData().putBoolean(MaticniGdPickerPage.BRISATI_DATA_KEY, b);

            page.notifyDataChanged();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        pageKey = args.getString("key");
        rootFolder = args.getString("rootfolder");
        // Needs callbacks from onAttach; the cast fails if the key names another page type.
        page = (MaticniGdPickerPage) callbacks.findPage(pageKey);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View rootView = inflater.inflate(
                R.layout.maticni_gd_picker_fragment, container, false);
        ((TextView) rootView.findViewById(android.R.id.title)).setText(page.getTitle());

        progressBar = (ProgressBar) rootView.findViewById(R.id.progress);
        panel = (ViewGroup) rootView.findViewById(R.id.panel);
        deleteBeforeBox = (CheckBox) rootView.findViewById(R.id.brisatiPrije);
        // The listener is attached before the two toggles. setChecked only fires on a real change,
        // so going false then true always reports true, whatever the box started as.
        deleteBeforeBox.setOnCheckedChangeListener(worksheetCheckListener);
        deleteBeforeBox.setChecked(false);
        // As a result, BRISATI_DATA_KEY is reset to true and notified every time the view is
        // created, replacing any earlier choice.
        deleteBeforeBox.setChecked(true);

        selectFolderView = (TextView) rootView.findViewById(R.id.select_folder);
        // Shows the previously picked title, or nothing before a pick.
        selectFolderView.setText(page.getData().getString("filetitle"));

        worksheetsHolder = (ViewGroup) rootView.findViewById(R.id.worksheetsHolder);
        // Clears the holder before rebuilding, so boxes are never duplicated.
        worksheetsHolder.removeAllViews();
        Bundle worksheetsBundle = page.getData().getBundle(MaticniGdPickerPage.WORKSHEETS_DATA_KEY);
        if (worksheetsBundle != null) {
            // Rebuilds a box per stored key; these labels show the lower-cased key, not the
            // sheet's original case.
            for (String key : worksheetsBundle.keySet()) {
                CheckBox box = (CheckBox) LayoutInflater.from(getActivity()).inflate(R.layout.view_checkbox, null);
                box.setText(key);
                box.setChecked(worksheetsBundle.getBoolean(key));
                // The listener is set after setChecked, so restoring a box does not write back to
                // the bundle.
                box.setOnCheckedChangeListener(worksheetCheckListener);
                worksheetsHolder.addView(box);
            }
        }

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
            // The activity's progress indicator stays on until messageHandler handles a result or
            // the picker returns without a file.
            getActivity().setProgressBarIndeterminateVisibility(true);
            Intent intent = new Intent(getActivity(), DriveFilePickerActivity.class);

            intent.putExtra("showHidden", true);
            intent.putExtra("startDir", rootFolder);
            intent.putExtra("mimetypes", new String[]{DriveFilePickerFragment.MIME_TYPE_SPREADSHEET});
            intent.putExtra("activitytitle", getString(R.string.MaticniGdPickerFragment_ulazna_datoteka));
            // Request code 1 is not checked in onActivityResult; every result is treated as this
            // pick.
            startActivityForResult(intent, 1);
        }
    }

    /**
     * Built with the looper of the thread that constructs the fragment; background work reaches
     * the views only through it. what 1 carries the List of Sheet and -1 carries the Exception.
     */
    final Handler messageHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {

            // A message arriving after the fragment has detached is dropped.
            if (getActivity() != null) {
                getActivity().setProgressBarIndeterminateVisibility(false);

                switch (msg.what) {
                    case 1 : {
                        panel.setVisibility(View.VISIBLE);
                        // The new bundle replaces the old one entirely, so choices tied to a
                        // previous file are discarded.
                        Bundle newBundle = new Bundle();
                        worksheetsHolder.removeAllViews();
                        List<Sheet> worksheets = (List<Sheet>) msg.obj;
                        for (Sheet w : worksheets) {
                            String worksheetName = w.getProperties().getTitle().toLowerCase();
                            // Only sheets whose lower-cased title is in UvozGD.worksheetNames get
                            // a box; the label keeps the original case.
                            if (UvozGD.worksheetNames.contains(worksheetName)) {
                                CheckBox box = (CheckBox) LayoutInflater.from(getActivity()).inflate(R.layout.view_checkbox, null);
                                box.setText(w.getProperties().getTitle());
                                box.setChecked(true);
                                box.setOnCheckedChangeListener(worksheetCheckListener);
                                worksheetsHolder.addView(box);
                                // Each box starts checked, so every recognised sheet is selected
                                // by default.
                                newBundle.putBoolean(worksheetName, box.isChecked());
                            }
                        }
                        page.getData().putBundle(MaticniGdPickerPage.WORKSHEETS_DATA_KEY, newBundle);
                        page.notifyDataChanged();
                        break;
                    }

                    case -1 : {
                        // fail
                        panel.setVisibility(View.GONE);
                        Common.showError(getActivity(), (Exception) msg.obj);
                        break;
                    }
                }
            }

            // Returning false lets the Handler's own handleMessage run after this callback.
            return false;
        }
    });

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        if (resultCode == Activity.RESULT_OK) {
            // The picker returns the choice in the "title" and "fileid" extras.
            final String title = intent.getStringExtra("title");
            final String fileId = intent.getStringExtra("fileid");
            selectFolderView.setText(title);
            page.getData().putString("fileid", fileId);
            page.getData().putString("filetitle", title);

            page.notifyDataChanged();

            // preload worksheets of the file
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Message msg = messageHandler.obtainMessage();
                    try {
                        Credential credential = LoginAppAuthActivity.buildCredential(getActivity(), account);
                        Sheets drive = new Sheets.Builder(AndroidHttp.newCompatibleTransport(),JacksonFactory.getDefaultInstance(), credential)
                                .setApplicationName(getString(R.string.app_name))
                                .build();

                        msg.what = 1;
                        // Fetches the spreadsheet's metadata by file id and keeps only its list of
                        // sheets.
                        msg.obj = ((Spreadsheet) drive.spreadsheets().get(fileId).execute()).getSheets();
                    } catch (Exception e) {
                        msg.what = -1;
                        msg.obj = e;
                    }
                    // Queues the message on messageHandler's thread rather than touching views
                    // from this one.
                    msg.sendToTarget();
                }
            }).start();

        } else {
            // A cancelled pick only stops the indicator; the stored file and worksheets stay as
            // they were.
            getActivity().setProgressBarIndeterminateVisibility(false);
        }
    }
}
