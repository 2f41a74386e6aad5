/*
 * Wizard page for choosing one input file. The constructor may take a default root file id from
 * preferences, and createFragment passes it to MaticniGdXmlPickerFragment. The page completes, and
 * shows its one review item with a value, once the data bundle holds a non-empty FILE_TITLE.
 * Nothing is saved to preferences.
 */
package co.torrafen.fiskal.wizard.page;

import android.support.v4.app.Fragment;
import android.text.TextUtils;

import co.torrafen.fiskal.FiskalApplicationBase;
import co.torrafen.fiskal.FiskalPreferences;
import co.torrafen.fiskal.R;
import co.torrafen.fiskal.ui.fragment.FilePickerFragment;
import co.torrafen.fiskal.wizard.FiskalConfigSaver;
import co.torrafen.fiskal.wizard.model.ModelCallbacks;
import co.torrafen.fiskal.wizard.model.Page;
import co.torrafen.fiskal.wizard.model.ReviewItem;
import co.torrafen.fiskal.wizard.ui.fiskalphone.MaticniGdXmlPickerFragment;

import java.io.File;
import java.util.ArrayList;

public class MaticniGdXmlPickerPage extends Page implements FilePickerFragment.FilePickerListener, FiskalConfigSaver {

    public static final String FILE_TITLE_DATA_KEY = "filetitle";
    public static final String FILE_ID_DATA_KEY = "FILE_ID_DATA";
    public static final String BRISATI_PRIJE = "brisati";
    /**
     * Null unless key_default_root_za_uvoz is true. Then it holds the stored file id, or null when
     * none is stored.
     */
    String rootFileId;

    File selectedFile;

    public MaticniGdXmlPickerPage(int id, ModelCallbacks callbacks, String title, FiskalPreferences preferences) {
        super(id, callbacks, title);

        if (preferences.getBoolean(R.string.key_default_root_za_uvoz, false)) {
            rootFileId = preferences.getString(R.string.key_default_root_za_uvoz_file_id, null);
        }
    }

    @Override
    public void saveConfig(FiskalPreferences preferences) {

    }

    @Override
    public Fragment createFragment() {
        return MaticniGdXmlPickerFragment.newInstance(getKey(), rootFileId);
    }

    @Override
    public void onFileHighlighted(File file) {
        // Only the highlighted file is kept; the other picker callbacks leave it unchanged.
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
        // Completion ignores selectedFile and FILE_ID and looks only at the title string.
        return !TextUtils.isEmpty(data.getString(FILE_TITLE_DATA_KEY));
    }

    @Override
    public void addReviewItems(ArrayList<ReviewItem> dest) {
        // The review value is the raw title, which is null until something puts FILE_TITLE into
        // the bundle.
        dest.add(new ReviewItem(FiskalApplicationBase.getResourceString(
                R.string.MaticniGdXmlPickerPage_review_item_ulazna_datoteka),
                data.getString(FILE_TITLE_DATA_KEY), getKey(), 1));
    }
}
