/*
 * Wizard page for picking an input file and a set of worksheets. If the default-root preference is
 * on, the constructor keeps a root file id, which createFragment passes to
 * MaticniGdPickerFragment. The data bundle is read for a file title, a BRISATI flag and a nested
 * worksheets bundle that maps sheet names to booleans. addReviewItems summarises these, and
 * isCompleted needs a non-empty title plus the worksheets bundle. Nothing is written to
 * preferences.
 */
package co.torrafen.fiskal.wizard.page;

import android.os.Bundle;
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
import co.torrafen.fiskal.wizard.ui.fiskalphone.MaticniGdPickerFragment;

import java.io.File;
import java.util.ArrayList;

public class MaticniGdPickerPage extends Page implements FilePickerFragment.FilePickerListener, FiskalConfigSaver {

    public static final String FILE_TITLE_DATA_KEY = "filetitle";
    public static final String FILE_ID_DATA_KEY = "fileid";
    public static String WORKSHEETS_DATA_KEY = "worksheets";
    public static String BRISATI_DATA_KEY = "brisati";

    File selectedFile;
    /**
     * Stays null unless key_default_root_za_uvoz is true. In that case it takes the stored id,
     * which is itself null when none is stored.
     */
    private String rootFileId;

    public MaticniGdPickerPage(int id, ModelCallbacks callbacks, String title, FiskalPreferences preferences) {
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
        return MaticniGdPickerFragment.newInstance(getKey(), rootFileId);
    }

    @Override
    public void addReviewItems(ArrayList<ReviewItem> dest) {
        dest.add(new ReviewItem(FiskalApplicationBase.getResourceString(
                R.string.MaticniGdPickerPage_review_item_ulazna_datoteka),
                data.getString(FILE_TITLE_DATA_KEY), getKey(), 1));

        // Bundle.getBoolean returns false for a missing key, so an absent BRISATI flag shows the
        // "ne" resource string.
        dest.add(new ReviewItem(FiskalApplicationBase.getResourceString(
                R.string.MaticniGdPickerPage_review_item_brisati_prije_preuzimanja),
                data.getBoolean(BRISATI_DATA_KEY) ?
                        FiskalApplicationBase.getResourceString(R.string.da) : FiskalApplicationBase.getResourceString(R.string.ne), getKey(), 1));

        Bundle worksheetBundle = data.getBundle(WORKSHEETS_DATA_KEY);
        if (worksheetBundle != null) {
            StringBuilder sb = new StringBuilder();
            // Only sheets whose value is true are joined, in key-set order, each followed by ", ".
            for (String key : worksheetBundle.keySet()) {
                if (worksheetBundle.getBoolean(key)) {
                    sb.append(key);
                    sb.append(", ");
                }
            }

            // ako ima barem sheetova jedan, izbrisi zadnji zarez
            if (sb.length() > 0) {
                // Drops the trailing two-character separator: for sheets A and B the builder holds
                // "A, B, " and becomes "A, B". When no sheet is true, the length check skips this
                // and no sheet item is added.
                sb.delete(sb.length() - 2, sb.length());
                dest.add(new ReviewItem(FiskalApplicationBase.getResourceString(
                        R.string.MaticniGdPickerPage_review_item_selected_sheets),
                        sb.toString(), getKey(), 2));
            }
        }
    }

    @Override
    public void onFileHighlighted(File file) {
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
        // Only the presence of the worksheets bundle is checked, so an empty or all-false bundle
        // still passes.
        return !TextUtils.isEmpty(data.getString(FILE_TITLE_DATA_KEY)) &&
                data.getBundle(WORKSHEETS_DATA_KEY) != null;
    }
}
