/*
 * Drives the master-data import wizard under Robolectric from a Google Drive file, a local file
 * and FTP, and separately runs the static Google Sheets import. Each test then checks what was
 * written to the Artikli table. Sources come from StandIns: a signed-in GoogleApis or a
 * FakeFtpServer, stopped in a finally block. The shared helpers click through the wizard pages,
 * run the real file pickers, and answer the final yes/no question. awaitResult then waits for the
 * background import, idling the main looper until the activity finishes or starts another
 * activity.
 */
package co.torrafen.fiskal.wizard;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import co.torrafen.fiskal.FiskalApplicationBase;
import co.torrafen.fiskal.R;
import co.torrafen.fiskal.dao.Artikli;
import co.torrafen.fiskal.dao.ArtikliDao;
import co.torrafen.fiskal.dao.DaoSession;
import co.torrafen.fiskal.ui.activity.DriveFilePickerActivity;
import co.torrafen.fiskal.ui.activity.FilePickerActivity;
import co.torrafen.fiskal.uvoz_izvoz.StandIns;
import co.torrafen.fiskal.wizard.model.UvozMaticnihWizardModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mockftpserver.fake.FakeFtpServer;
import org.mockftpserver.fake.filesystem.FileEntry;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import standin.GoogleApis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WizardUvozPodatakaTest {
    /**
     * The application's DaoSession, through which the tests read back the rows the import stored.
     */
    private DaoSession session;

    @Before
    public void setUp() {
        session = ((FiskalApplicationBase) RuntimeEnvironment.getApplication()).getDaoSession();
    }

    private Artikli artikl(String sifra) {
        // greenDAO's unique() gives null when no row matches and throws when more than one does.
        // This lets the rollback test compare the result with null.
        return session.getArtikliDao().queryBuilder().where(ArtikliDao.Properties.Sifra.eq(sifra), ArtikliDao.Properties.Deleted.notEq(true)).unique();
    }

    /** Lets the import thread finish and its result reach the screen. */
    private static void awaitResult(Activity activity) throws InterruptedException {
        // Waits for up to 500 × 20 ms = 10 s. It stops early when the activity finishes or has
        // started another, such as the errors screen. peek leaves that intent in place, so a test
        // can still take it with getNextStartedActivity.
        for (int i = 0; i < 500 && !activity.isFinishing() && shadowOf(activity).peekNextStartedActivity() == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static View currentPage(WizardUvozPodataka wizard) {
        ViewPager pager = (ViewPager) wizard.findViewById(R.id.pager);
        return ((Fragment) pager.getAdapter().instantiateItem(pager, pager.getCurrentItem())).getView();
    }

    private static void choose(WizardUvozPodataka wizard, String choice) {
        ListView list = (ListView) currentPage(wizard).findViewById(android.R.id.list);
        for (int i = 0; i < list.getCount(); i++) {
            if (choice.equals(list.getItemAtPosition(i))) {
                list.performItemClick(null, i, i);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void next(WizardUvozPodataka wizard) {
        wizard.findViewById(R.id.next_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Picks the file in the picker the page opened and hands the picker's result back to the page. */
    private static void pick(WizardUvozPodataka wizard, Class<? extends Activity> pickerClass, String name) throws InterruptedException {
        currentPage(wizard).findViewById(R.id.browse).performClick();
        // The wizard page is expected to open the given picker class, which is then actually run.
        Intent pickIntent = shadowOf(wizard).getNextStartedActivity();
        assertEquals(pickerClass.getName(), pickIntent.getComponent().getClassName());
        Activity picker = Robolectric.buildActivity(pickerClass, pickIntent).setup().get();
        ListView files = (ListView) picker.findViewById(R.id.lista);
        // The picker fills its list asynchronously. The loop waits up to 250 × 20 ms = 5 s for the
        // first entry.
        for (int i = 0; i < 250 && files.getCount() == 0; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        for (int i = 0; i < files.getCount(); i++) {
            if (files.getItemAtPosition(i).toString().contains(name)) {
                // Clicks the first entry whose text contains name. It passes a real row view from
                // the adapter, since the picker's click handler may read from it.
                files.performItemClick(files.getAdapter().getView(i, null, files), i, i);
                break;
            }
        }
        assertTrue(picker.isFinishing());
        // The picker must have finished itself. Its real result code and intent are then delivered
        // back to the wizard.
        shadowOf(wizard).receiveResult(pickIntent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void finishAndConfirm(WizardUvozPodataka wizard) throws InterruptedException {
        next(wizard);
        next(wizard);
        // Answers the confirmation question directly with yes instead of clicking through a
        // dialog.
        wizard.onDaNeOdgovor(0, true);
        awaitResult(wizard);
        assertTrue(wizard.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(wizard).getResultCode());
    }

    @Test
    public void importFromAGoogleDriveFileChosenInTheDrivePicker() throws Exception {
        GoogleApis google = StandIns.signedInGoogle();
        try {
            // A Drive file in the root folder with one item. Its price of 1800 is expected back
            // unchanged.
            google.putFile("maticni.xml", "text/xml", "root",
                    "<elementMaticni><artikli><elementArtikl><sifra>D1</sifra><naziv>Pivo</naziv><cijena>1800</cijena></elementArtikl></artikli></elementMaticni>".getBytes("UTF-8"));
            WizardUvozPodataka wizard = Robolectric.setupActivity(WizardUvozPodataka.class);
            // Order of the pages: source, then format, then the file picked from that source.
            choose(wizard, UvozMaticnihWizardModel.CHOICE_GOOGLE_DRIVE_FILE);
            next(wizard);
            choose(wizard, "XML");
            next(wizard);
            pick(wizard, DriveFilePickerActivity.class, "maticni.xml");
            finishAndConfirm(wizard);

            assertEquals(1800, artikl("D1").getCijena());
        } finally {
            google.stop();
        }
    }

    @Test
    public void importFromALocalFileChosenInTheFilePicker() throws Exception {
        // Robolectric reports external storage as not mounted unless told otherwise. The file
        // picker lists this directory.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File datoteka = new File(Environment.getExternalStorageDirectory(), "maticni.xml");
        datoteka.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(datoteka)) {
            out.write("<elementMaticni><artikli><elementArtikl><sifra>L1</sifra><naziv>Voda</naziv><cijena>700</cijena></elementArtikl></artikli></elementMaticni>".getBytes("UTF-8"));
        }
        WizardUvozPodataka wizard = Robolectric.setupActivity(WizardUvozPodataka.class);
        choose(wizard, UvozMaticnihWizardModel.CHOICE_LOKALNI_SD_FILE);
        next(wizard);
        choose(wizard, "XML");
        next(wizard);
        pick(wizard, FilePickerActivity.class, "maticni.xml");
        finishAndConfirm(wizard);

        assertEquals(700, artikl("L1").getCijena());
    }

    @Test
    public void importFromFtpThroughTheWizardScreens() throws Exception {
        FakeFtpServer ftp = StandIns.ftp();
        try {
            ftp.getFileSystem().add(new FileEntry(StandIns.ftpFolder() + "/maticni.xml",
                    "<elementMaticni><artikli><elementArtikl><sifra>F1</sifra><naziv>Sok s FTP-a</naziv><cijena>900</cijena></elementArtikl></artikli></elementMaticni>"));
            WizardUvozPodataka wizard = Robolectric.setupActivity(WizardUvozPodataka.class);
            choose(wizard, UvozMaticnihWizardModel.CHOICE_FTP_FILE);
            // The FTP source takes a single next click before the confirmation, with no format or
            // file page.
            wizard.findViewById(R.id.next_button).performClick();
            wizard.onDaNeOdgovor(0, true);
            awaitResult(wizard);

            assertTrue(wizard.isFinishing());
            assertEquals(900, artikl("F1").getCijena());
        } finally {
            ftp.stop();
        }
    }

    @Test
    public void sheetsImportStoresTheChosenWorksheets() throws Exception {
        GoogleApis google = StandIns.signedInGoogle();
        try {
            // LinkedHashMap keeps the sheets in insertion order, groups before items. In each
            // sheet the first row is the header.
            Map<String, List<List<Object>>> listovi = new LinkedHashMap<>();
            listovi.put("grupe", Arrays.<List<Object>>asList(
                    Arrays.<Object>asList("id", "sifra", "naziv"),
                    Arrays.<Object>asList("41", "G41", "Topli napici")));
            listovi.put("artikli", Arrays.<List<Object>>asList(
                    Arrays.<Object>asList("id", "sifra", "naziv", "cijena", "id_grupe"),
                    Arrays.<Object>asList("401", "A401", "Čaj", "8.5", "41")));
            // The spreadsheet is created without content. Its worksheets are attached to the
            // returned DriveFile afterwards.
            GoogleApis.DriveFile tablica = google.putFile("Matični podaci", GoogleApis.SPREADSHEET, "root", null);
            tablica.worksheets = listovi;
            Activity host = Robolectric.setupActivity(Activity.class);
            Bundle listoviZaUvoz = new Bundle();
            // Each sheet to import is named by a key set to true.
            listoviZaUvoz.putBoolean("grupe", true);
            listoviZaUvoz.putBoolean("artikli", true);
            // Called directly with a plain host activity rather than through the wizard screens.
            // The host's result and started activities show the outcome.
            WizardUvozPodataka.importGoogleDriveWorksheets(tablica.id, listoviZaUvoz, false, session, host, null,
                    FiskalApplicationBase.createAuthService(host));
            awaitResult(host);

            assertEquals(Activity.RESULT_OK, shadowOf(host).getResultCode());
            Artikli caj = artikl("A401");
            // The sheet price "8.5" is stored as 850, that is in hundredths. The XML imports above
            // already give whole numbers such as 1800.
            assertEquals(850, caj.getCijena());
            // The item's id_grupe 41 links it to the group row with id 41 from the other sheet.
            assertEquals("Topli napici", caj.getGrupe().getNaziv());
        } finally {
            google.stop();
        }
    }

    @Test
    public void sheetsImportReportsTheBadRowInTheErrorsScreen() throws Exception {
        GoogleApis google = StandIns.signedInGoogle();
        try {
            Map<String, List<List<Object>>> listovi = new LinkedHashMap<>();
            listovi.put("artikli", Arrays.<List<Object>>asList(
                    Arrays.<Object>asList("id", "sifra", "naziv", "cijena"),
                    Arrays.<Object>asList("501", "A501", "Čaj", "8.5"),
                    Arrays.<Object>asList("502", "A502", "Kolač", "deset")));
            GoogleApis.DriveFile tablica = google.putFile("Matični podaci", GoogleApis.SPREADSHEET, "root", null);
            tablica.worksheets = listovi;
            Activity host = Robolectric.setupActivity(Activity.class);
            Bundle listoviZaUvoz = new Bundle();
            listoviZaUvoz.putBoolean("artikli", true);
            WizardUvozPodataka.importGoogleDriveWorksheets(tablica.id, listoviZaUvoz, false, session, host, null,
                    FiskalApplicationBase.createAuthService(host));
            awaitResult(host);

            // awaitResult stopped because this errors screen was started. It is taken here.
            Intent greske = shadowOf(host).getNextStartedActivity();
            assertEquals(UvozErrorsActivity.class.getName(), greske.getComponent().getClassName());
            UvozErrorsActivity ekran = Robolectric.buildActivity(UvozErrorsActivity.class, greske).setup().get();
            ListView lista = (ListView) ekran.findViewById(R.id.errors);
            // Two entries: a header for the sheet, then the failing row.
            assertEquals(2, lista.getAdapter().getCount());
            TextView naslov = (TextView) lista.getAdapter().getView(0, null, lista).findViewById(R.id.header);
            assertTrue(naslov.getText().toString().endsWith("artikli"));
            TextView red = (TextView) lista.getAdapter().getView(1, null, lista).findViewById(R.id.id);
            // Rows are counted from 1 with the header included: header #1, A501 #2, A502 #3.
            assertEquals("#3", red.getText().toString());
            // the sheet is imported in one transaction, so the good row is rolled back too
            assertEquals(null, artikl("A501"));
        } finally {
            google.stop();
        }
    }
}
