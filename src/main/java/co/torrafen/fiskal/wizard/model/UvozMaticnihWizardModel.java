/*
 * Builds the master-data import wizard as one root ChoicePage whose choice decides the remaining
 * steps. The Google disk file choice and the local file choice each put a format ChoicePage before
 * their picker page. The Google spreadsheet choice has only its picker. The FTP choice has no
 * pages, so picking it ends the sequence after the source page.
 */
package co.torrafen.fiskal.wizard.model;

import android.content.Context;

import co.torrafen.fiskal.FiskalPreferences;
import co.torrafen.fiskal.R;
import co.torrafen.fiskal.wizard.page.MaticniGdPickerPage;
import co.torrafen.fiskal.wizard.page.MaticniGdXmlPickerPage;
import co.torrafen.fiskal.wizard.page.MaticniLocalPickerPage;

import java.util.ArrayList;
import java.util.List;

/**
 * Master-data import: the source first, then for a file its format and the file itself, for a
 * Google spreadsheet the spreadsheet and its worksheets; FTP needs no further step.
 */
public class UvozMaticnihWizardModel extends AbstractWizardModel {
    /**
     * Each label is shown as a choice and stored as the page's value, so renaming one breaks
     * matching of data saved under the old text.
     */
    public static final String CHOICE_GOOGLE_DRIVE_XLS = "Google tablica";
    public static final String CHOICE_GOOGLE_DRIVE_FILE = "Google disk datoteka";
    public static final String CHOICE_LOKALNI_SD_FILE = "Lokalna datoteka";
    public static final String CHOICE_FTP_FILE = "FTP";

    public UvozMaticnihWizardModel(Context context) {
        super(context);
    }

    @Override
    protected List<Page> onNewRootPageList() {
        FiskalPreferences preferences = FiskalPreferences.getInstance(context);
        String format = context.getString(R.string.UvozMaticnihWizardModel_format);
        List<Page> pages = new ArrayList<Page>();
        // Ids 1 to 6 are distinct across all branches, because findPage and load look pages up by
        // key across the whole tree, branches not taken included.
        pages.add(new ChoicePage(1, this, context.getString(R.string.UvozMaticnihWizardModel_izvor))
                .addChoice(CHOICE_GOOGLE_DRIVE_XLS,
                        new MaticniGdPickerPage(2, this, CHOICE_GOOGLE_DRIVE_XLS, preferences))
                .addChoice(CHOICE_GOOGLE_DRIVE_FILE,
                        formatPage(3, format),
                        new MaticniGdXmlPickerPage(4, this, CHOICE_GOOGLE_DRIVE_FILE, preferences))
                .addChoice(CHOICE_LOKALNI_SD_FILE,
                        formatPage(5, format),
                        new MaticniLocalPickerPage(6, this, CHOICE_LOKALNI_SD_FILE))
                .addChoice(CHOICE_FTP_FILE));
        return pages;
    }

    /**
     * Each call makes a new page, so the Google disk and local branches keep separate format
     * choices under ids 3 and 5.
     */
    private ChoicePage formatPage(int id, String title) {
        ChoicePage page = new ChoicePage(id, this, title);
        // The choice labels are the entries of the settings format array, so the stored choice is
        // the entry text itself.
        for (String format : context.getResources().getStringArray(R.array.SettingsActivity_export_format_entries)) {
            page.addChoice(format);
        }
        return page;
    }
}
