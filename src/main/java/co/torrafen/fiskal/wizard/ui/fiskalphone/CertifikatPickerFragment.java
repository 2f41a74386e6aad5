/*
 * Drives a two-step flow from two buttons: browse picks a file path, and install checks that file
 * and copies it. The page is looked up in onCreate through the activity stored in onAttach. Both
 * steps remove the file title, so only a successful install of the file now shown leaves it set.
 * Any failure goes to Common.showError, and notifyDataChanged still runs so listeners see the
 * current state.
 */
package co.torrafen.fiskal.wizard.ui.fiskalphone;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import co.torrafen.fiskal.FiskalApplicationBase;
import co.torrafen.fiskal.FiskalPreferences;
import co.torrafen.fiskal.R;
import co.torrafen.fiskal.fiskalizacija.FiskalCertificate;
import co.torrafen.fiskal.ui.activity.FilePickerActivity;
import co.torrafen.fiskal.util.Common;
import co.torrafen.fiskal.util.SimpleProtector;
import co.torrafen.fiskal.wizard.model.Page;
import co.torrafen.fiskal.wizard.page.CertifikatPickerPage;
import co.torrafen.fiskal.wizard.ui.PageFragmentCallbacks;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;

/**
 * Wizard page that picks a .pfx or .p12 certificate through FilePickerActivity and installs it with
 * its password: the certificate must open with the password, then it is copied to
 * Common.CERTIFIKAT_FILE_NAME in the files directory and the password is stored encrypted. The page
 * data gets the file name under "filetitle", which completes the page, and the certificate's OIB
 * under "oib".
 */
public class CertifikatPickerFragment extends Fragment implements View.OnClickListener {

    private TextView selectFolderView;
    private EditText lozinka;

    private Page page;

    private PageFragmentCallbacks callbacks;

    public static CertifikatPickerFragment newInstance(String key) {
        Bundle args = new Bundle();
        args.putString("key", key);
        CertifikatPickerFragment fragment = new CertifikatPickerFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // callbacks was set in onAttach, which the lifecycle runs before onCreate.
        page = callbacks.findPage(getArguments().getString("key"));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View rootView = inflater.inflate(
                R.layout.certifikat_picker_fragment, container, false);
        ((TextView) rootView.findViewById(android.R.id.title)).setText(page.getTitle());

        selectFolderView = ((TextView) rootView.findViewById(R.id.select_folder));
        // The path kept in page data is shown again when the view is recreated, and it is null if
        // no file has been picked yet.
        selectFolderView.setText(page.getData().getString("path"));
        lozinka = (EditText) rootView.findViewById(R.id.lozinka);

        rootView.findViewById(R.id.browse).setOnClickListener(this);
        rootView.findViewById(R.id.instaliraj).setOnClickListener(this);
        return rootView;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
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
            Intent intent = new Intent(getActivity(), FilePickerActivity.class);
            // The picker receives the accepted suffixes under "sufix" and its title under
            // "activitytitle", and it returns the path under "chosenFile".
            intent.putExtra("sufix", new String[]{"pfx", "p12"});
            intent.putExtra("activitytitle", getString(R.string.CertifikatPickerFragment_odaberite_pfx_p12_datoteku));
            // onActivityResult acts on any RESULT_OK result without comparing it with this request
            // code.
            startActivityForResult(intent, 1);
        } else if (view.getId() == R.id.instaliraj) {
            install(page.getData().getString("path"), lozinka.getText().toString());
        }
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // A cancelled pick leaves the earlier path and install state untouched.
        if (resultCode == Activity.RESULT_OK) {
            // A new file has to be installed again before the wizard goes on.
            page.getData().putString("path", intent.getStringExtra("chosenFile"));
            // The title is removed so that a new file must be installed before the page counts as
            // done.
            page.getData().remove(CertifikatPickerPage.FILE_TITLE_DATA_KEY);
            selectFolderView.setText(intent.getStringExtra("chosenFile"));
            page.notifyDataChanged();
        }
    }

    /** A file that does not open with the password (or no file) leaves the page incomplete. */
    private void install(String path, String password) {
        // The title is removed before any check, so a failed install never leaves one from an
        // earlier success.
        page.getData().remove(CertifikatPickerPage.FILE_TITLE_DATA_KEY);
        try {
            // A missing path is reported through the same catch as a certificate that cannot be
            // loaded.
            if (path == null) {
                throw new FiskalCertificate.FiskalCertificateException(getString(R.string.errDatoteka_nije_odabrana_));
            }
            RandomAccessFile in = new RandomAccessFile(path, "r");
            // The whole file is read into memory, so the same bytes are both loaded as a
            // certificate and written out; the length is cast to int.
            byte[] content = new byte[(int) in.length()];
            try {
                in.readFully(content);
            } finally {
                in.close();
            }
            // If loading throws, everything below is skipped, so nothing is copied and no password
            // is stored.
            FiskalCertificate certificate = FiskalApplicationBase.mCountry.loadCertificate(getActivity(),
                    new ByteArrayInputStream(content), password, null, null);
            // The OIB is stored before the copy, so it can stay set even if a later step fails;
            // only the file title marks success.
            page.getData().putString("oib", certificate.getOib());

            File certFile = new File(getActivity().getFilesDir(), Common.CERTIFIKAT_FILE_NAME);
            FileOutputStream out = new FileOutputStream(certFile);
            // written records whether the write finished. If write throws, the partly written file
            // is deleted, and the stream is closed after that.
            boolean written = false;
            try {
                out.write(content);
                written = true;
            } finally {
                if (!written) {
                    certFile.delete();
                }
                out.close();
            }
            // The password is stored only after the file has been written, so the saved password
            // belongs to the installed certificate.
            FiskalPreferences.getInstance(getActivity()).setString(R.string.key_password, SimpleProtector.encrypt(password));
            // Only the file name is kept, so /sdcard/firma.p12 gives firma.p12. It is set last, so
            // it exists only after every step above has succeeded.
            page.getData().putString(CertifikatPickerPage.FILE_TITLE_DATA_KEY, new File(path).getName());
        } catch (Exception e) {
            Common.showError(getActivity(), e);
        }
        // This runs on success and failure alike, so listeners check completion again either way.
        page.notifyDataChanged();
    }
}
