/*
 * Wizard page for choosing a file. It creates CertifikatPickerFragment with only the page key, and
 * the file picker's highlight callback records the chosen file. Completion depends on a non-empty
 * FILE_TITLE value in the data bundle. The page adds no review items and writes nothing to
 * preferences.
 */
package co.torrafen.fiskal.wizard.page;

import android.support.v4.app.Fragment;
import android.text.TextUtils;

import co.torrafen.fiskal.FiskalPreferences;
import co.torrafen.fiskal.ui.fragment.FilePickerFragment;
import co.torrafen.fiskal.wizard.FiskalConfigSaver;
import co.torrafen.fiskal.wizard.model.ModelCallbacks;
import co.torrafen.fiskal.wizard.model.Page;
import co.torrafen.fiskal.wizard.model.ReviewItem;
import co.torrafen.fiskal.wizard.ui.fiskalphone.CertifikatPickerFragment;

import java.io.File;
import java.util.ArrayList;

public class CertifikatPickerPage extends Page implements FilePickerFragment.FilePickerListener, FiskalConfigSaver {

    public static final String FILE_TITLE_DATA_KEY = "filetitle";
    File selectedFile;

    public CertifikatPickerPage(int id, ModelCallbacks callbacks, String title, FiskalPreferences preferences) {
        super(id, callbacks, title);
    }

    @Override
    public void saveConfig(FiskalPreferences preferences) {
    }

    @Override
    public Fragment createFragment() {
        return CertifikatPickerFragment.newInstance(getKey());
    }

    @Override
    public void addReviewItems(ArrayList<ReviewItem> dest) {
    }

    @Override
    public void onFileHighlighted(File file) {
        // Keeps the last highlighted file. onSelectionCleared does nothing, so clearing the
        // selection leaves this value in place.
        selectedFile = file;
    }

    @Override
    public void onFileClicked(File file) {

    }

    @Override
    public void onDirectoryChanged(File rootPath) {

    }

    @Override
    public void onSelectionCleared() {

    }

    @Override
    public boolean isCompleted() {
        // Reads the bundle's title rather than selectedFile, so completion depends only on what
        // was put under FILE_TITLE.
        return !TextUtils.isEmpty(data.getString(FILE_TITLE_DATA_KEY));
    }
}
