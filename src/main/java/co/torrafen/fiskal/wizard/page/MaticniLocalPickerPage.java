/*
 * Wizard page for choosing a local input file. MaticniLocalPickerFragment is created with only the
 * page key, and the picker's highlight callback stores the file. The page completes and lists its
 * single review item once the data bundle has a non-empty FILE_TITLE. Unlike the other picker
 * pages here, its constructor takes no preferences and it keeps no root file id.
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
import co.torrafen.fiskal.wizard.ui.fiskalphone.MaticniLocalPickerFragment;

import java.io.File;
import java.util.ArrayList;

public class MaticniLocalPickerPage extends Page implements FilePickerFragment.FilePickerListener, FiskalConfigSaver {

    public static final String FILE_PATH_DATA_KEY = "path";
    public static final String FILE_TITLE_DATA_KEY = "filetitle";
    public static final String BRISATI_PRIJE = "brisati";
    File selectedFile;

    public MaticniLocalPickerPage(int id, ModelCallbacks callbacks, String title) {
        super(id, callbacks, title);
    }

    @Override
    public void saveConfig(FiskalPreferences preferences) {
    }

    @Override
    public Fragment createFragment() {
        return MaticniLocalPickerFragment.newInstance(getKey());
    }

    @Override
    public void addReviewItems(ArrayList<ReviewItem> dest) {
        dest.add(new ReviewItem(FiskalApplicationBase.getResourceString(
                R.string.MaticniLocalPickerPage_review_item_ulazna_datoteka),
            data.getString(FILE_TITLE_DATA_KEY), getKey(), 1));
    }

    @Override
    public void onFileHighlighted(File file) {
        // onSelectionCleared does nothing, so clearing the selection leaves this field pointing at
        // the last highlighted file.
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
        // Only the title is checked, so the FILE_PATH key plays no part in completion.
        return !TextUtils.isEmpty(data.getString(FILE_TITLE_DATA_KEY));
    }
}
