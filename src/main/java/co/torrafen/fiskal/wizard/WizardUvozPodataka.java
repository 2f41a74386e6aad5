/*
 * Runs the last step of a master-data import wizard. When the user confirms, it reads the choices
 * saved in the wizard pages' Bundles and starts one of four imports on a background thread: Google
 * Sheets worksheets, a Drive file, a local file or an FTP download. Each worker fills a Message
 * from a GdHandler, with what set to 1 on success, the exception in obj on failure, and a source
 * code in arg1. The handler runs on the UI thread that created it. It dismisses the progress
 * dialog, logs analytics, and then either finishes the activity with RESULT_OK or shows the error.
 * The workers write through the shared DaoSession, using SyncData or the UvozGD importers.
 */
package co.torrafen.fiskal.wizard;

import android.app.Activity;
import android.app.ProgressDialog;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.util.Pair;
import android.widget.Toast;

import co.torrafen.fiskal.FiskalApplicationBase;
import co.torrafen.fiskal.FiskalException;
import co.torrafen.fiskal.FiskalPreferences;
import co.torrafen.fiskal.R;
import co.torrafen.fiskal.dao.DaoSession;
import co.torrafen.fiskal.dao.OperateriDao;
import co.torrafen.fiskal.db.DeleteStoMozes;
import co.torrafen.fiskal.fiskalizacija.FiskalCertificate;
import co.torrafen.fiskal.login.LoginAppAuthActivity;
import co.torrafen.fiskal.ui.fragment.DaNeDialogFragment;
import co.torrafen.fiskal.util.Common;
import co.torrafen.fiskal.uvoz_izvoz.Ftp;
import co.torrafen.fiskal.uvoz_izvoz.SyncData;
import co.torrafen.fiskal.uvoz_izvoz.gd.UvozGD;
import co.torrafen.fiskal.uvoz_izvoz.gd.UvozGDartikli;
import co.torrafen.fiskal.uvoz_izvoz.gd.UvozGDgrupe;
import co.torrafen.fiskal.uvoz_izvoz.gd.UvozGDnaciniPlacanja;
import co.torrafen.fiskal.uvoz_izvoz.gd.UvozGDoperateri;
import co.torrafen.fiskal.uvoz_izvoz.gd.UvozGDpartneri;
import co.torrafen.fiskal.uvoz_izvoz.gd.UvozGDporezneGrupe;
import co.torrafen.fiskal.uvoz_izvoz.gd.UvozGDsettings;
import co.torrafen.fiskal.wizard.model.AbstractWizardModel;
import co.torrafen.fiskal.wizard.model.Page;
import co.torrafen.fiskal.wizard.model.UvozMaticnihWizardModel;
import co.torrafen.fiskal.wizard.page.MaticniGdPickerPage;

import com.flurry.android.FlurryAgent;
import com.google.api.client.auth.oauth2.Credential;
import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.json.jackson2.JacksonFactory;
import com.google.api.services.sheets.v4.Sheets;
import com.google.api.services.drive.Drive;

import de.greenrobot.dao.DaoException;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.openid.appauth.AuthorizationService;

/**
 * Wizard activity built on UvozMaticnihWizardModel. It implements the yes/no dialog listener
 * because the import starts only from the answer to the confirmation dialog opened in
 * finishWizard.
 */
public class WizardUvozPodataka extends WizardBaseActivity implements DaNeDialogFragment.OnDaNeDialogListener {

    public static final String EXTRA_ROOT_FOLDER = "ROOT";
    /**
     * Static, so all instances share it. importGoogleDriveWorksheets stores a new GdHandler here
     * on every call, and the worker reads the field when it starts running, so its result goes to
     * whichever handler was stored most recently.
     */
    static Handler uploadHandler;

    /**
     * The model decides the page sequence, and startImport reads that sequence by fixed index.
     */
    @Override
    AbstractWizardModel createModel() {
        return new UvozMaticnihWizardModel(this);
    }

    @Override
    String getWizardTitle() {
        return getString(R.string.WizardMainActivity_title_uvoz_podataka);
    }

    /**
     * Does not import directly. It shows a yes/no dialog with event code 0, and the answer comes
     * back through onDaNeOdgovor.
     */
    @Override
    void finishWizard() throws Exception {
        DaNeDialogFragment.newInstance(getString(R.string.WizardMainActivity_title_uvoz_podataka), getString(R.string.WizardMainActivity_uvesti_maticne_podatke_u_lokalnu_bazu_), 0)
                .show(getSupportFragmentManager(), "dialog");
    }

    /**
     * The event code is ignored. Only a "yes" answer starts the import; "no" leaves the wizard
     * open on its last page.
     */
    @Override
    public void onDaNeOdgovor(int eventCode, boolean daChosen) {
        if (daChosen)
            startImport();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     *
     *
     * Ovdje se pokreće uvoz podataka -- i primijenjuju se konfiguracijski parametri uvoza
     *
     *
     */
    protected void startImport() {
        // The indexes below rely on page order. Page 0 holds the chosen source under key "_", and
        // later pages hold the optional format choice and the picker's data.
        List<Page> wizardPages = wizardModel.getPageSequence();

        // If page 0 has no value under "_", this is null and the first equals call below throws a
        // NullPointerException.
        final String selectedSource = wizardPages.get(0).getData().getString("_");
        // Logs the raw choice string as the source. The matching end event in GdHandler uses fixed
        // English labels derived from arg1.
        FiskalApplicationBase.getTracker().logFirebaseEvent("UVOZ_PODATAKA_START", new Pair<String, String>("izvor", selectedSource));

        if (selectedSource.equals(UvozMaticnihWizardModel.CHOICE_GOOGLE_DRIVE_XLS)) {
            // The Sheets picker page stores the spreadsheet id, a Bundle mapping each worksheet
            // name to a selected flag, and whether existing rows are deleted first.
            Bundle drivePickerPageData = wizardPages.get(1).getData();
            String fileId = drivePickerPageData.getString("fileid");
            Bundle worksheetsBundle = drivePickerPageData.getBundle(MaticniGdPickerPage.WORKSHEETS_DATA_KEY);
            boolean brisati = drivePickerPageData.getBoolean(MaticniGdPickerPage.BRISATI_DATA_KEY);

            // Turns on the action-bar spinner; GdHandler.handleMessage turns it off again when the
            // result arrives.
            setSupportProgressBarIndeterminateVisibility(true);
            // Passes the activity's own session, dialog and auth service into the static method,
            // which another caller could reuse with different ones.
            importGoogleDriveWorksheets(fileId, worksheetsBundle, brisati, mDaoSession, this, progressDialog, authService);
        }
        else if (selectedSource.equals(UvozMaticnihWizardModel.CHOICE_GOOGLE_DRIVE_FILE)) {

            // This format is used when the wizard has no format page.
            SyncData.FileSetType fileType = SyncData.FileSetType.FISKALPHONE_NATIVE_XML;

            Bundle filePickerPageData;
            // Three pages means the model included a format page at index 1, which pushes the
            // picker to index 2. For example, [source, format, picker] has size 3, while [source,
            // picker] has size 2 and the picker sits at index 1.
            if (wizardPages.size() == 3) {
                // ima i step gdje se može izabrati FileType -- ako ne, FiskalPhone xml predefinirano
                String fileTypeCode = wizardPages.get(1).getData().getString("_");
                Log.v("FiskalPhone", "Format " + fileTypeCode);
                // An unknown label makes findFileSetType throw IllegalArgumentException here,
                // before any thread starts or the progress dialog is shown.
                fileType = findFileSetType(fileTypeCode);

                filePickerPageData = wizardPages.get(2).getData();
            }
            else
                filePickerPageData = wizardPages.get(1).getData();

            // These keys must match what the Drive picker page stores. The local picker further
            // down uses "path" and "brisati" instead.
            String title = filePickerPageData.getString("filetitle");
            String fileId = filePickerPageData.getString("FILE_ID_DATA");
            boolean brisati = filePickerPageData.getBoolean("brisati");

            importFromDriveFile(title, fileId, brisati, fileType);
        }
        else if (selectedSource.equals(UvozMaticnihWizardModel.CHOICE_LOKALNI_SD_FILE)) {

            SyncData.FileSetType fileType = SyncData.FileSetType.FISKALPHONE_NATIVE_XML;

            Bundle filePickerPageData;
            if (wizardPages.size() == 3) {
                // ima i step gdje se može izabrati FileType -- ako ne, FiskalPhone xml predefinirano
                String fileTypeCode = wizardPages.get(1).getData().getString("_");
                Log.v("FiskalPhone", "Format " + fileTypeCode);
                fileType = findFileSetType(fileTypeCode);

                filePickerPageData = wizardPages.get(2).getData();
            }
            else
                filePickerPageData = wizardPages.get(1).getData();

            String fileName = filePickerPageData.getString("path");
            boolean brisati = filePickerPageData.getBoolean("brisati");

            // Only a FiskalException thrown synchronously is caught here. Failures inside the
            // worker thread come back through GdHandler as a message.
            try {
                importFromLocalFile(fileName, brisati, fileType);
            } catch (FiskalException e) {
                Common.showError(this, e);
            }
        }
        else if (selectedSource.equals(UvozMaticnihWizardModel.CHOICE_FTP_FILE)) {

            // The FTP source reads no picker data: it always deletes existing data first and
            // always uses native XML. It uses the application's DaoSession rather than
            // mDaoSession.
            importFromFtp(this, ((FiskalApplicationBase) getApplication()).getDaoSession(), true, SyncData.FileSetType.FISKALPHONE_NATIVE_XML);
        }
        else
            throw new IllegalArgumentException(getString(R.string.errNepoznat_izvor_) + selectedSource);

        // Messages are handled on this same UI thread only after startImport returns. So show()
        // runs before GdHandler checks isShowing and dismisses the dialog.
        progressDialog.show();
    }

    /**
     * Downloads maticni.xml from an FTP folder chosen by the shop settings into private storage,
     * then imports it with SyncData. It reports with arg1 = 2, the same code as the local file, so
     * statistics label it "SD card".
     */
    public void importFromFtp(Activity activity, DaoSession daoSession, boolean brisatiPodatke, SyncData.FileSetType fileType) {
        final GdHandler handler = new GdHandler(activity, progressDialog);

        Thread uploadThread = new Thread(new Runnable() {

            // Fetched by the instance initializer below, which runs on the thread that builds the
            // Runnable. run() reads its folder values from this preferences object.
            final FiskalPreferences settings;
            final String oib;
            final String oznakaPp;
            final String oznakaNpu;

            {
                settings = FiskalPreferences.getInstance(activity);
                oib = settings.getString(R.string.key_oib_poduzetnika, null);
                oznakaPp = settings.getString(R.string.key_oznaka_pp, R.string.default_oznaka_pp);
                oznakaNpu = settings.getOznakaNpu();
            }

            @Override
            public void run() {
                InputStream fis = null;
                Message msg = handler.obtainMessage();
                msg.arg1 = 2; // SD
                
                // Sljedeće tri vrijednosti određuju mapu na ftp poslužitelju u kojoj se traži maticni.xml:
                // {OIB}/{oznaka PP}/{oznaka NPU}
                String oib = settings.getString(R.string.key_oib_poduzetnika, "OIB") + (FiskalApplicationBase.mCountry.usesDemoCertificate() ? "-DEMO" : "");
                // Together with the oib line above, this builds the folder path. The oib gets a
                // "-DEMO" suffix when the country uses a demo certificate. Slashes and spaces in
                // the premises label become underscores so they can't form extra path segments:
                // "PP 1/A" becomes "PP_1_A".
                String oznakaPp = settings.getString(R.string.key_oznaka_pp, "PP").replace('/', '_').replace(' ', '_');
                String oznakaNpu = settings.getOznakaNpu();

                try {
                    // Saved under a fixed name in the app's internal files directory, which other
                    // apps cannot read.
                    File destFile = new File(activity.getFilesDir(), "maticni.xml");    // private storage

                    // Server address, port and login are all read from app resources.
                    Ftp ftp = new Ftp(
                            activity.getString(R.string.ftp_server),
                            activity.getResources().getInteger(R.integer.ftp_port),
                            activity.getString(R.string.ftp_user),
                            activity.getString(R.string.ftp_password)
                    );

                    // Sends the three values that select the folder, as described in the comment
                    // above the oib line.
                    ftp.login(oib, oznakaPp, oznakaNpu);
                    boolean answer;
                    // Logout sits in finally so the FTP session is closed even when download
                    // throws. The result flag is checked only after that.
                    try {
                        answer = ftp.download(null, "maticni.xml", destFile);
                    } finally {
                        ftp.logout();
                    }

                    // A false result is turned into an IOException so it takes the same failure
                    // path as other errors.
                    if (!answer) // maticni.xml nije preuzet
                        throw new IOException(activity.getString(R.string.err_failure_ftp_download));

                    // sad uvezem u bazu
                    fis = new FileInputStream(destFile);

                    // SyncData.create picks the importer for the format, and importFile deletes
                    // existing data first when brisatiPodatke is true.
                    SyncData syncData = SyncData.create(fileType, daoSession);
                    syncData.importFile(fis, brisatiPodatke);
                    fis.close();

                    // Set only after the import returned without throwing, so what stays unset
                    // unless every step above succeeded.
                    msg.what = 1;

                    // This reuses the local-file event label for the FTP import.
                    FiskalApplicationBase.getTracker().sendEvent("postavke", "Uvoz lokalna datoteka", fileType.toString());
                } catch (Exception e) {
                    // Any exception, including the one for a failed download, gives what = -1 with
                    // the exception in obj. GdHandler shows it from there.
                    msg.what = -1;
                    msg.obj = e;
                } finally {
                    // FileInputStream.close does nothing on an already closed stream, so closing
                    // again after the normal close is harmless.
                    if (fis != null)
                        try {
                            fis.close();
                        } catch (IOException e) {
                            Log.e("FiskalPhone", e.toString());
                        }
                }

                // Sent once, after the try finishes either normally or through the catch.
                msg.sendToTarget();
            }
        });

        uploadThread.start();
    }

    /**
     * Maps a format label to an enum constant by position: the i-th entry of the string array
     * stands for the i-th FileSetType constant, so both must be kept in the same order. If the
     * label equals formats[1], the result is values()[1]. The loop does not break, so with
     * duplicate labels the last match wins. No match throws IllegalArgumentException with the
     * label as its message.
     */
    SyncData.FileSetType findFileSetType(String typeCode) {
        String[] formats = FiskalApplicationBase.getStringArray(R.array.SettingsActivity_export_format_entries);
        SyncData.FileSetType fileType = null;

        for (int i = 0; i < formats.length; i++) {
            if (typeCode.equals(formats[i]))
                fileType = SyncData.FileSetType.values()[i];
        }

        if (fileType == null)
            throw new IllegalArgumentException((typeCode));

        return fileType;
    }

    /**
     * Streams a Drive file's content through the Drive API, using a credential from the AppAuth
     * login, and imports it with SyncData. It reports with arg1 = 3.
     */
    private void importFromDriveFile(String title, final String fileId, final boolean brisatiPodatke, final SyncData.FileSetType fileType) {
        setSupportProgressBarIndeterminateVisibility(true);
        final GdHandler handler = new GdHandler(this, progressDialog);

        Thread uploadThread = new Thread(new Runnable() {
            @Override
            public void run() {
                Message msg = handler.obtainMessage();
                msg.arg1 = 3;   // Google drive (XML)

                try {
                    // A missing or empty id fails early. The FiskalException is reported through
                    // the handler like any other failure.
                    if (fileId == null || fileId.length() == 0)
                        throw new FiskalException(FiskalApplicationBase.getResourceString(R.string.errDatoteka_nije_odabrana_));

                    //
                    // this creates the Drive service object
                    //
                    Credential credential = LoginAppAuthActivity.buildCredential(WizardUvozPodataka.this, authService);
                    // A new Drive client is built on every call, using the credential built from
                    // this activity and authService.
                    Drive drive = new Drive.Builder(AndroidHttp.newCompatibleTransport(), JacksonFactory.getDefaultInstance(), credential)
                            .build();

                    // executeMediaAsInputStream downloads the file's bytes rather than its
                    // metadata.
                    InputStream fis = drive.files().get(fileId).executeMediaAsInputStream();

                    // The finally block closes the stream even when the import throws.
                    try {
                        SyncData syncData = SyncData.create(fileType, mDaoSession);
                        syncData.importFile(fis, brisatiPodatke);
                    } finally {
                        fis.close();
                    }

                    FiskalApplicationBase.getTracker().sendEvent("postavke", "Uvoz Google disk datoteka", fileType.toString());

                    msg.what = 1;
                } catch (Exception e) {
                    // GdHandler treats any what other than 1 as failure, so 0 here behaves the
                    // same as -1 in the other workers.
                    msg.what = 0;
                    msg.obj = e;
                }

                msg.sendToTarget();
            }
        });

        uploadThread.start();
    }

    /**
     * The path is opened on the worker thread, so a missing or unreadable file reaches the user
     * through GdHandler, not as a thrown exception.
     */
    private void importFromLocalFile(final String fileName, final boolean brisatiPodatke, final SyncData.FileSetType fileType) throws FiskalException {
        final GdHandler handler = new GdHandler(this, progressDialog);

        Thread uploadThread = new Thread(new Runnable() {
            @Override
            public void run() {
                Message msg = handler.obtainMessage();
                msg.arg1 = 2; // SD
                InputStream fis = null;
                FileInputStream fis2 = null;

                try {
                    fis = new FileInputStream(fileName);

                    fis2 = new FileInputStream(fileName);

                    SyncData syncData = SyncData.create(fileType, mDaoSession);
                    // The stream opened on the line above this call is the one handed to the
                    // importer, along with the delete-first flag.
                    syncData.importFile(fis2, brisatiPodatke);
                    fis2.close();

                    // Set only once the import and close have both succeeded.
                    msg.what = 1;

                    FiskalApplicationBase.getTracker().sendEvent("postavke", "Uvoz lokalna datoteka", fileType.toString());
                } catch (Exception e) {
                    msg.what = -1;
                    msg.obj = e;
                } finally {
                    // Closes whichever streams were opened. Close errors are only logged, so the
                    // result message is still sent.
                    try {
                        if (fis2 != null)
                            fis2.close();
                        if (fis != null)
                            fis.close();
                    } catch (IOException e) {
                        Log.e("FiskalPhone", e.toString());
                    }
                }

                // Sent after cleanup, on both the success and the failure path.
                msg.sendToTarget();
            }
        });
        uploadThread.start();
    }

    /**
     * Reads each selected worksheet through the Sheets API and imports its rows into the matching
     * DAO, all inside one database transaction. Errors from every worksheet are collected; if
     * there are any, the whole import rolls back and the full list is reported. It is static and
     * takes its session, dialog and auth service as parameters.
     */
    public static void importGoogleDriveWorksheets(final String fileId, final Bundle worksheets,
                                                   final boolean brisatiPodatke,
                                                   final DaoSession daoSession,
                                                   final Activity activity,
                                                   final ProgressDialog progressDialog,
                                                   final AuthorizationService authService) {
        // Passed to the settings importer, and read afterwards to decide whether the certificate
        // step runs.
        final FiskalPreferences settings = FiskalPreferences.getInstance(activity);

        // Handler() binds to the calling thread's Looper, so this method must be called from a
        // thread that has one, such as the UI thread.
        uploadHandler = new GdHandler(activity, progressDialog);

        Thread uploadThread = new Thread(new Runnable() {
            @Override
            public void run() {
                Message msg = null;
                // When uploadHandler is null, the import still runs but no result message is sent
                // anywhere.
                if (uploadHandler != null) {
                    msg = uploadHandler.obtainMessage();
                    msg.arg1 = 1; // Google drive
                }

                try {
                    //
                    // this creates the service object
                    //
                    Credential credential = LoginAppAuthActivity.buildCredential(activity, authService);
                    // A new Sheets client is built for each import, named after the app and using
                    // the credential built from the activity and authService.
                    Sheets service =
                            new Sheets.Builder(
                                    AndroidHttp.newCompatibleTransport(),
                                    JacksonFactory.getDefaultInstance(),
                                    credential)
                                    .setApplicationName(activity.getString(R.string.app_name))
                                    .build();

                    // One request per worksheet, each of which updates the corresponding tables
                    final Message msgFinal = msg;
                    // runInTx opens the outer transaction, and the begin/end below nests inside
                    // it. If anything throws out of this runnable, the outer transaction is never
                    // marked successful, so all worksheets' changes roll back together.
                    daoSession.runInTx(new Runnable() {
                        @Override
                        public void run() {
                            SQLiteDatabase db = daoSession.getDatabase();
                            try {
                                db.beginTransaction();
                                // Errors do not stop the loop. Each worksheet's UvozGdException is
                                // added to this list and the next worksheet is still processed.
                                ArrayList<UvozGD.GdGreska> greske = new ArrayList<UvozGD.GdGreska>();

                                // prolazim kroz sva UvozGD.worksheetNames koja su u listi
                                for (String worksheetName : worksheets.keySet()) {
                                    // Logs each worksheet name with its selected flag.
                                    Log.v("FiskalPhone", worksheetName + " " + worksheets.getBoolean(worksheetName));
                                    DeleteStoMozes brisac = new DeleteStoMozes(daoSession);

                                    // Each name's position in UvozGD.worksheetNames must equal the
                                    // ordinal of the matching WorksheetEnum constant, because the
                                    // branches below compare against ordinal(). A name not found
                                    // in the list is skipped without an error.
                                    int wsIndex = UvozGD.worksheetNames.indexOf(worksheetName);
                                    if (wsIndex == -1) // nije tu nadjeno
                                        continue;

                                    try {
                                        // getBoolean returns false for a missing key, so both
                                        // unselected and unknown flags skip the worksheet.
                                        if (worksheets.getBoolean(worksheetName)) {
                                            // Each branch follows the same pattern. First it
                                            // deletes the table's existing rows when
                                            // brisatiPodatke is true. Then it fetches the
                                            // worksheet's values by name and imports them.
                                            if (wsIndex == UvozGD.WorksheetEnum.WORKSHEET_ARTIKLI.ordinal()) {
                                                if (brisatiPodatke && worksheets.getBoolean(worksheetName))
                                                    brisac.deleteArtikli();

                                                // execute() makes the network request while the
                                                // database transaction is still open.
                                                UvozGDartikli uvoz = new UvozGDartikli(daoSession.getArtikliDao(), service.spreadsheets().values().get(fileId, worksheetName).execute());
                                                uvoz.importData();
                                            } else if (wsIndex == UvozGD.WorksheetEnum.WORKSHEET_POREZNE_GRUPE.ordinal()) {
                                                if (brisatiPodatke && worksheets.getBoolean(worksheetName))
                                                    brisac.deletePorezneGrupe();

                                                UvozGDporezneGrupe uvoz = new UvozGDporezneGrupe(daoSession.getPorezneGrupeDao(), service.spreadsheets().values().get(fileId, worksheetName).execute());
                                                uvoz.importData();
                                            } else if (wsIndex == UvozGD.WorksheetEnum.WORKSHEET_GRUPE.ordinal()) {
                                                if (brisatiPodatke && worksheets.getBoolean(worksheetName))
                                                    brisac.deleteGrupe();

                                                UvozGDgrupe uvoz = new UvozGDgrupe(daoSession.getGrupeDao(), service.spreadsheets().values().get(fileId, worksheetName).execute());
                                                uvoz.importData();
                                            } else if (wsIndex == UvozGD.WorksheetEnum.WORKSHEET_NACINI_PLACANJA.ordinal()) {
                                                if (brisatiPodatke && worksheets.getBoolean(worksheetName))
                                                    brisac.deleteNaciniPlacanja();

                                                UvozGDnaciniPlacanja uvoz = new UvozGDnaciniPlacanja(daoSession.getNaciniPlacanjaDao(), service.spreadsheets().values().get(fileId, worksheetName).execute());
                                                uvoz.importData();
                                            } else if (wsIndex == UvozGD.WorksheetEnum.WORKSHEET_OPERATERI.ordinal()) {
                                                if (brisatiPodatke && worksheets.getBoolean(worksheetName))
                                                    brisac.deleteOperateri();

                                                UvozGDoperateri uvoz = new UvozGDoperateri(daoSession.getOperateriDao(), service.spreadsheets().values().get(fileId, worksheetName).execute());
                                                uvoz.importData();

                                                // After the operators are imported, this counts
                                                // those not deleted that have admin rights. A count
                                                // of zero adds an error, which rolls back the whole
                                                // import, so imported data must leave at least one
                                                // administrator.
                                                long countAdmins = daoSession.getOperateriDao().queryBuilder()
                                                        .where(OperateriDao.Properties.Deleted.eq(false), OperateriDao.Properties.Admin.eq(true))
                                                        .count();
                                                if (countAdmins == 0)
                                                    greske.add(new UvozGD.GdGreska(FiskalApplicationBase.getResourceString(R.string.WizardMainActivity_barem_jedan_operater_mora_imati_administratorske_dozvole_)));
                                            } else if (wsIndex == UvozGD.WorksheetEnum.WORKSHEET_PARTNERI.ordinal()) {
                                                if (brisatiPodatke && worksheets.getBoolean(worksheetName))
                                                    brisac.deletePartneri();

                                                UvozGDpartneri uvoz = new UvozGDpartneri(daoSession.getPartneriDao(), service.spreadsheets().values().get(fileId, worksheetName).execute());
                                                uvoz.importData();
                                            } else if (wsIndex == UvozGD.WorksheetEnum.WORKSHEET_POSTAVKE.ordinal()) {
                                                // Settings have no delete step. This importer also
                                                // receives the preferences object.
                                                UvozGDsettings uvoz = new UvozGDsettings(daoSession.getPostavkeDao(), service.spreadsheets().values().get(fileId, worksheetName).execute(), settings);
                                                uvoz.importData();

                                                // Runs only when the country has fiscalization
                                                // enabled and the fiscalization preference is on,
                                                // and only after the settings import succeeded.
                                                if (FiskalApplicationBase.mCountry.isFiscalizationEnabled() && settings.getBoolean(R.string.key_fiskalizacija, false))
                                                    FiskalCertificate.forCurrentMode(activity);
                                            }
                                        }
                                    }
                                    catch (UvozGD.UvozGdException exc) {
                                        // Adds a "table <name>" header before that worksheet's own
                                        // errors, so the combined list is grouped by worksheet.
                                        // Only UvozGdException is caught here; any other exception
                                        // leaves the loop and goes to the outer catch.
                                        greske.add(new UvozGD.GdGreska(FiskalApplicationBase.getResourceString(R.string.WizardMainActivity_tablica) + " " + worksheetName));
                                        greske.addAll(exc.getErrors());
                                    }
                                }

                                // ubacujemo pojedinačne greške od sviju u jednu glavnu listu, da se mogu odjednom pregledati
                                if (greske.size() > 0)
                                    throw new UvozGD.UvozGdException(greske);

                                // Reached only when no worksheet reported an error, so the inner
                                // transaction is marked successful only in that case.
                                db.setTransactionSuccessful();
                                // The success message and analytics event go out only when a
                                // handler existed when the thread started.
                                if (msgFinal != null) {
                                    msgFinal.what = 1;
                                    msgFinal.sendToTarget();
                                    FiskalApplicationBase.getTracker().sendEvent("postavke", "Uvoz Google disk tablica", null);
                                }
                            } catch (Exception e) {
                                // The exception goes into obj. If it is an UvozGdException,
                                // GdHandler opens UvozErrorsActivity with the collected list.
                                if (msgFinal != null) {
                                    msgFinal.what = -1;
                                    msgFinal.obj = e;
                                    msgFinal.sendToTarget();
                                }

                                // da TX rollbacka
                                throw new DaoException(e.getMessage());
                            }
                            finally {
                                // Clears the session's cached entities so later reads hit the
                                // database rather than objects from a rolled-back or replaced
                                // import. This runs before the inner endTransaction.
                                daoSession.clear();
                                db.endTransaction();
                            }
                        }
                    });

                } catch (DaoException e1) {
                    // nothing, error to activity handled in tx block
                };
            }
        });

        uploadThread.start();
    }

    /**
     * Static nested class holding only a weak reference to the activity, so a pending message does
     * not keep a finished activity alive. Its messages run on the thread whose Looper it was
     * created on.
     */
    public static class GdHandler extends Handler {

        /**
         * May be cleared by the time a message arrives, so handleMessage checks it for null.
         */
        WeakReference<Activity> activityRef;
        private final ProgressDialog progressDialog;

        public GdHandler(Activity activity, ProgressDialog dialog) {
            super();

            activityRef = new WeakReference<Activity>(activity);
            progressDialog = dialog;
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // Dismisses the progress dialog for success and failure alike.
            if (progressDialog != null && progressDialog.isShowing())
                progressDialog.dismiss();

            HashMap<String, String> eventParams = new HashMap<>();

            // ne lokalizira se jer ide u statistiku
            String tip_import = "";
            // Maps arg1 to a fixed statistics label: 1 = Sheets, 2 = local file (FTP also uses 2),
            // 3 = Drive XML. Any other code leaves the label empty.
            switch (msg.arg1) {
                case 1:
                    tip_import = "Google drive";
                    break;
                case 2:
                    tip_import = "SD card";
                    break;
                case 3:
                    tip_import = "Google drive (XML)";
                    break;
            }

            // Both analytics events are logged whatever the outcome.
            FiskalApplicationBase.getTracker().logFirebaseEvent("UVOZ_PODATAKA_END", new Pair<String, String>("izvor", tip_import));

            eventParams.put(Common.EVENT_UVEZENI_PARAM_IZVOR, tip_import);

            FlurryAgent.logEvent(Common.EVENT_UVEZENI_PODACI, eventParams);

            // Null if the activity has already been collected. Success then has no visible effect,
            // while failure still goes to the error branch below.
            Activity activity = activityRef.get();
            if (activity != null) {
                if (activity instanceof AppCompatActivity)
                    ((AppCompatActivity) activity).setSupportProgressBarIndeterminateVisibility(false);

                // On success it shows a toast, returns RESULT_OK to the caller and closes the
                // wizard.
                if (msg.what == 1) {
                    Toast.makeText(activity, FiskalApplicationBase.getResourceString(R.string.WizardMainActivity_podaci_uspjesno_importirani_toast), Toast.LENGTH_LONG)
                                .show();
                    activity.setResult(Activity.RESULT_OK);
                    activity.finish();
                }
            }

            // Every worker puts an Exception in obj whenever what is not 1. An UvozGdException
            // with a live activity opens the error list screen; anything else goes to
            // Common.showError.
            if (msg.what != 1) {
                Exception e = (Exception) msg.obj;

                if (e instanceof UvozGD.UvozGdException && activity != null)
                    UvozErrorsActivity.start(activity, ((UvozGD.UvozGdException)e).getErrors());
                else
                    Common.showError(activity, (Exception) msg.obj);
            }
        }
    }

}
