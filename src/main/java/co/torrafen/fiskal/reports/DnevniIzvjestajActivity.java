/*
 * Shows a cash-register report in a WebView and lets the user print, share, mail or close the
 * register from it. The report kind arrives as an enumIzvjestaj ordinal in an intent extra.
 * onStart picks the time range for that kind and starts DailyReportTask, which builds the
 * sub-report list on the UI thread in prepareReport and runs the queries in the background, or
 * StockReportTask for the stock kind. Both tasks leave their result in the shared report field,
 * which the menu, printing and sharing code all read. For the periodic kind the chosen range lives
 * in the Long tags of the two date buttons, kept in activity preferences and saved state.
 * Confirming a register close creates a Z record, then prints, texts, mails and backs up the
 * loaded report before finishing the activity.
 */
package co.torrafen.fiskal.reports;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.SmsManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.RelativeLayout;
import android.widget.Toast;

import co.torrafen.fiskal.FiskalApplicationBase;
import co.torrafen.fiskal.FiskalException;
import co.torrafen.fiskal.FiskalPhoneApplication;
import co.torrafen.fiskal.FiskalPreferences;
import co.torrafen.fiskal.LicencaException;
import co.torrafen.fiskal.R;
import co.torrafen.fiskal.dao.DaoSession;
import co.torrafen.fiskal.dao.MailQueue;
import co.torrafen.fiskal.dao.MailQueueDao;
import co.torrafen.fiskal.dao.Npu;
import co.torrafen.fiskal.dao.NpuDao;
import co.torrafen.fiskal.dao.Printeri;
import co.torrafen.fiskal.dao.Z;
import co.torrafen.fiskal.fiskalizacija.NaknadnoFiskalizirajService;
import co.torrafen.fiskal.printer_devices.PrintJobFinishedHandler;
import co.torrafen.fiskal.printer_devices.PrinterDevice;
import co.torrafen.fiskal.reports.encoders.HtmlEncoder;
import co.torrafen.fiskal.reports.fiskalreports.ArtikliReport;
import co.torrafen.fiskal.reports.fiskalreports.ArtikliStanjeReport;
import co.torrafen.fiskal.reports.fiskalreports.DnevniReport;
import co.torrafen.fiskal.reports.fiskalreports.GrupeReport;
import co.torrafen.fiskal.reports.fiskalreports.NaciniPlacanjaReport;
import co.torrafen.fiskal.reports.fiskalreports.NpuReport;
import co.torrafen.fiskal.reports.fiskalreports.OdDoReport;
import co.torrafen.fiskal.reports.fiskalreports.OperateriReport;
import co.torrafen.fiskal.reports.fiskalreports.OtvoreniStoloviReport;
import co.torrafen.fiskal.reports.fiskalreports.PdvReport;
import co.torrafen.fiskal.reports.fiskalreports.PnpReport;
import co.torrafen.fiskal.reports.fiskalreports.PoDanimaReport;
import co.torrafen.fiskal.reports.fiskalreports.SatiReport;
import co.torrafen.fiskal.ui.activity.BazniActivity;
import co.torrafen.fiskal.ui.activity.SettingsActivity;
import co.torrafen.fiskal.ui.fragment.DaNeDialogFragment;
import co.torrafen.fiskal.ui.fragment.DatePickerFragment;
import co.torrafen.fiskal.ui.fragment.OdabirPrinteraDialogFragment;
import co.torrafen.fiskal.util.Common;
import co.torrafen.fiskal.uvoz_izvoz.ExportIntentService;
import co.torrafen.fiskal.uvoz_izvoz.ProcessMailQueueIntentService;
import co.torrafen.fiskal.uvoz_izvoz.SyncData;

import com.flurry.android.FlurryAgent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class DnevniIzvjestajActivity extends BazniActivity implements View.OnClickListener,
        DaNeDialogFragment.OnDaNeDialogListener, DatePickerFragment.OnDatePickerListener,
        OdabirPrinteraDialogFragment.OnOdabirPrinteraDialogListener {

    /**
     * Holds the ordinal of an enumIzvjestaj value, not its name; a missing extra reads as 0, which
     * is X.
     */
    public static final String EXTRA_IZVJESTAJ = "IZVJESTAJ";
    /**
     * Id of the Z record to show; read by the Z kind in onStart and by the XML share action.
     */
    public static final String EXTRA_Z_ID = "Z_ID";
    /**
     * Range start in epoch milliseconds; only the dnevni_promet kind reads this extra and its
     * companion below.
     */
    public static final String EXTRA_TIME1_MS = "T1";
    public static final String EXTRA_TIME2_MS = "T2";
    /**
     * Fixed in onCreate from the intent and used by every switch in this class to pick titles,
     * ranges, menu items and sub-reports.
     */
    private enumIzvjestaj eIzvjestaj;

    /**
     * The kind travels between activities as an ordinal, so reordering these constants changes
     * which report an existing caller opens.
     */
    public static enum enumIzvjestaj {
        X,
        Z,
        periodicki,
        dnevni_promet,
        zalihe
    }

    /**
     * The report currently on screen. Only UI-thread code assigns it (prepareReport,
     * StockReportTask.onPostExecute), and the menu, print and SMS paths all use whatever it holds
     * at that moment.
     */
    private DnevniReport report;
    /**
     * Both date buttons carry the range bound as a Long tag in epoch milliseconds; the tags are
     * set only for the periodic kind and stay null for all others.
     */
    private Button btnDatumOd;
    private Button btnDatumDo;
    private DateFormat dateFormat;
    private WebView webView;
    private ViewGroup fragmentHolder;
    /**
     * Id read from EXTRA_Z_ID with a default of 0; it is also used in the Z report header text.
     */
    private Long zId;
    private FiskalPreferences preferences;
    private DaoSession daoSession;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before the content view exists, which is why this
        // comes ahead of super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);

        super.onCreate(savedInstanceState);

        preferences = FiskalApplicationBase.getPreferences();

        setSupportProgressBarIndeterminateVisibility(false);
        setContentView(R.layout.activity_dnevni_izvjestaj);

        findViewById(R.id.refresh).setOnClickListener(this);
        dateFormat = SimpleDateFormat.getDateInstance(
                DateFormat.SHORT, FiskalApplicationBase.mCountry.getLocale());

        // An ordinal outside the enum's range makes values() throw ArrayIndexOutOfBoundsException
        // before any view is set up.
        eIzvjestaj = enumIzvjestaj.values()[getIntent().getExtras().getInt(EXTRA_IZVJESTAJ, 0)];
        zId = getIntent().getExtras().getLong(EXTRA_Z_ID, 0);

        daoSession = mDaoSession;

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        int resTitle;
        // The X and Z kinds share one title string; they are told apart only by the header built
        // later in prepareReport.
        switch (eIzvjestaj) {
            case X:
                resTitle = R.string.DnevniIzvjestajActivity_title_dnevno_izvjesce;
                break;

            case Z:
                resTitle = R.string.DnevniIzvjestajActivity_title_dnevno_izvjesce;
                break;

            case periodicki:
                resTitle = R.string.DnevniIzvjestajActivity_title_periodicko_izvjesce;
                break;

            case dnevni_promet:
                resTitle = R.string.DnevniIzvjestajActivity_title_dnevni_promet;
                break;

            case zalihe:
                resTitle = R.string.DnevniIzvjestajActivity_title_stanje_zaliha;
                break;

            default:
                throw new IllegalArgumentException(getString(R.string.errNepoznati_tip_izvjesca_) +
                        eIzvjestaj.toString());
        }
        getSupportActionBar().setTitle(getString(resTitle));

        View oddo = findViewById(R.id.oddo);
        btnDatumOd = (Button) oddo.findViewById(R.id.datumOd);
        btnDatumDo = (Button) oddo.findViewById(R.id.datumDo);

        // The WebView is created in code but attached to fragmentHolder only when the first report
        // is rendered, so the holder stays empty while the report loads.
        webView = new WebView(this);
        webView.setId(R.id.webview);
        webView.setLayoutParams(new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT));
        fragmentHolder = (ViewGroup) findViewById(R.id.fragment_holder);

        // Only the periodic kind shows the range pickers and gets its button tags initialised;
        // onStart, onClick and onSaveInstanceState rely on those tags.
        if (eIzvjestaj == enumIzvjestaj.periodicki) {
            oddo.setVisibility(View.VISIBLE);
            initPeriodPickers(savedInstanceState);
        }
    }

    @Override
    protected void onStart() {
        // onStart runs each time the activity becomes visible, so the report is rebuilt and
        // requeried on every return to this screen, not only on first creation.
        super.onStart();

        switch (eIzvjestaj) {
            case X:
                // The X kind is built with both bounds set to 0.
                new DailyReportTask(0, 0).execute();
                break;
            case Z:
                // The range comes from the stored Z record's from and to dates, so the report
                // repeats exactly the interval that Z closed.
                Z z = daoSession.getZDao().load(zId);
                long time1 = z.getOdDatum().getTime();
                long time2 = z.getDoDatum().getTime();
                new DailyReportTask(time1, time2).execute();
                break;
            case periodicki:
                // Unboxes the Long tags set by initPeriodPickers or onDatePicked.
                time1 = (Long) btnDatumOd.getTag();
                time2 = (Long) btnDatumDo.getTag();
                new DailyReportTask(time1, time2).execute();
                break;
            case dnevni_promet:
                // A missing extra gives 0 for that bound.
                time1 = getIntent().getExtras().getLong(EXTRA_TIME1_MS, 0);
                time2 = getIntent().getExtras().getLong(EXTRA_TIME2_MS, 0);
                new DailyReportTask(time1, time2).execute();
                break;
            case zalihe:
                // The stock report has no time range and uses its own task, which skips
                // prepareReport.
                new StockReportTask().execute();
                break;
            default:
                throw new IllegalArgumentException(getString(R.string.errNepoznati_tip_izvjesca_) +
                        eIzvjestaj.toString());
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // The tags are null for every kind except periodic, so nothing is saved for the others; on
        // restore, getLong returns 0 for a missing key.
        if (btnDatumOd.getTag() != null) {
            outState.putLong("time1", (Long) btnDatumOd.getTag());
        }
        if (btnDatumDo.getTag() != null) {
            outState.putLong("time2", (Long) btnDatumDo.getTag());
        }
    }

    /**
     * Sets the range in priority order: saved instance state, then the values onDatePicked stored
     * in activity-private preferences, then the previous calendar month. It ends by writing both
     * tags and the short-date button labels.
     */
    private void initPeriodPickers(Bundle savedInstanceState) {
        long time1, time2;
        btnDatumOd.setOnClickListener(this);
        btnDatumDo.setOnClickListener(this);

        if (savedInstanceState == null) {
            // These keys are written only by onDatePicked, so a range the user chose carries over
            // to the next launch of this screen.
            SharedPreferences prefs = getPreferences(MODE_PRIVATE);
            time1 = prefs.getLong("time1", 0);
            time2 = prefs.getLong("time2", 0);

            // default period is the previous month
            if (time1 == 0 || time2 == 0) {
                // Worked example for a run on 15 March: after setting the day to 1 and stepping
                // back one day the calendar is on 28 February, and fixing HOUR 11 PM with 59
                // minutes and seconds gives a time2 of 28 February 23:59:59. Only the date
                // survives from these first settings, because the hour and AM_PM fields are
                // overwritten later.
                Calendar cp = Calendar.getInstance();
                cp.set(Calendar.DAY_OF_MONTH, 1);
                cp.set(Calendar.HOUR, 0);
                cp.set(Calendar.MINUTE, 0);
                cp.set(Calendar.SECOND, 0);

                cp.add(Calendar.DAY_OF_MONTH, -1);
                cp.set(Calendar.HOUR, 11);
                cp.set(Calendar.MINUTE, 59);
                cp.set(Calendar.SECOND, 59);
                cp.set(Calendar.AM_PM, Calendar.PM);
                time2 = cp.getTimeInMillis();

                // Still in month M-1, resetting the day and time gives its 1st at 12:00:00.000 AM, the
                // start of the range.
                cp.set(Calendar.DAY_OF_MONTH, 1);
                cp.set(Calendar.HOUR, 0);
                cp.set(Calendar.MINUTE, 0);
                cp.set(Calendar.SECOND, 0);
                cp.set(Calendar.AM_PM, Calendar.AM);
                cp.set(Calendar.MILLISECOND, 0);
                time1 = cp.getTimeInMillis();
            }
        } else {
            time1 = savedInstanceState.getLong("time1");
            time2 = savedInstanceState.getLong("time2");
        }
        // From here on the tags are the single source of the range for onStart, the refresh
        // button, the share subject and saved state.
        btnDatumDo.setTag(time2);
        btnDatumDo.setText(dateFormat.format(time2));
        btnDatumOd.setTag(time1);
        btnDatumOd.setText(dateFormat.format(time1));
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        // The register-close item appears only on an X report, and only for an operator who is an
        // admin or has the Z permission; it is refreshed by supportInvalidateOptionsMenu after
        // each render.
        menu.findItem(R.id.menu_z)
                .setVisible(eIzvjestaj == enumIzvjestaj.X && (mOperater.getAdmin() || mOperater.getMozeZ()));
        // Exporting a stored Z record as a file makes sense only when a Z record is being viewed.
        menu.findItem(R.id.menu_share_xml).setVisible(eIzvjestaj == enumIzvjestaj.Z);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.activity_dnevni_izvjestaj, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;

        // Until the report has finished loading, every menu item is consumed here and nothing else
        // runs.
        if (report == null || !report.isLoaded()) {
            return handled;
        }

        if (item.getItemId() == R.id.menu_print) {
            // The printer-choice dialog answers through onPrinterSelected, which prints the
            // current report.
            OdabirPrinteraDialogFragment df = OdabirPrinteraDialogFragment.newInstance(0);
            df.show(getSupportFragmentManager(), "printdialog");
            return handled;
        }

        if (item.getItemId() == R.id.menu_z) {
            FlurryAgent.logEvent(Common.EVENT_Z);

            boolean fiskalizirajKlasicneTransakcije
                    = preferences.getBoolean(R.string.key_fiskaliziraj_transakcijske, false);
            // Closing the register is refused while unfiscalized receipts exist and the country
            // uses fiscalization. The unfiscalized query runs first in either case, and with
            // fiscalization off the close is always offered.
            if (NaknadnoFiskalizirajService.findUnfiscalized(daoSession, fiskalizirajKlasicneTransakcije).size() > 0
                    && FiskalPhoneApplication.mCountry.isFiscalizationEnabled()) {
                Toast.makeText(
                        this,
                        getString(R.string.DnevniIzvjestajActivity_nije_dozvoljen_zakljucak_blagajne_toast),
                        Toast.LENGTH_LONG
                ).show();

            } else {
                // Request code 0 is the only code onDaNeOdgovor acts on, so the close itself
                // happens there on a yes answer.
                DaNeDialogFragment df = DaNeDialogFragment.newInstance(
                        getString(R.string.DnevniIzvjestajActivity_zakljucivanjeBlagajne_dialog_title),
                        getString(R.string.DnevniIzvjestajActivity_zakljucivanjeBlagajne_dialog_message),
                        0);
                df.show(getSupportFragmentManager(), "dialog");
            }

            // Runs after both the refusal and the confirm branch: when the device is online, the
            // deferred-fiscalization service is started.
            if (Common.isOnline(this)) {
                Intent ii = new Intent(this, NaknadnoFiskalizirajService.class);
                startService(ii);
            }


        } else if (item.getItemId() == R.id.menu_share_xml) {
            File destFile = null;

            try {
                Z z = daoSession.getZDao().load(zId);

                // The preference stores a FileSetType ordinal; with nothing stored it falls back
                // to native XML.
                int formatIndex = preferences.getInt(
                        R.string.key_export_format, SyncData.FileSetType.FISKALPHONE_NATIVE_XML.ordinal());
                SyncData d = SyncData.create(SyncData.FileSetType.values()[formatIndex], daoSession);
                File shareDir = Common.getShareDir(this);
                // The export goes to a temp file in the share directory, and a share target later
                // receives it as a file Uri.
                destFile = File.createTempFile(d.getFilePrefix(), d.getFileSuffix(), shareDir);
                d.export(z, new FileOutputStream(destFile));

                String oib = preferences.getString(R.string.key_oib_poduzetnika, "");
                String oznakaPP = preferences.getString(R.string.key_oznaka_pp, "");
                String oznakaNpu = preferences.getOznakaNpu();
                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND);
                java.text.DateFormat msgDateFormat = SimpleDateFormat.getDateInstance(SimpleDateFormat.MEDIUM, FiskalApplicationBase.mCountry.getLocale());
                String datum = msgDateFormat.format(z.getZaDatum());
                // The subject combines the Z date with the OIB, business premises and device
                // labels separated by slashes, the same pattern mailReport uses.
                shareIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.DnevniIzvjestajActivity_dnevni_z_subject) + " za " + datum + " (" + oib + "/" + oznakaPP + "/" + oznakaNpu + ")");
                shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(destFile));
                shareIntent.setType(d.getMimeType());
                startActivity(shareIntent);
            } catch (Exception exc){
                Common.showError(this, exc);
                if (destFile != null) {
                    destFile.delete();
                }
            }
        } else if (item.getItemId() == R.id.menu_share) {
            FlurryAgent.logEvent(Common.EVENT_REPORT_SHARE);

            String shareSubject, shareFileName;
            // The subject and file-name prefix follow the report kind; only the periodic case adds
            // the chosen range to the subject, as "from-to" in short date form.
            if (eIzvjestaj == enumIzvjestaj.X) {
                shareSubject = getString(R.string.DnevniIzvjestajActivity_dnevni_x_subject);
                shareFileName = getString(R.string.DnevniIzvjestajActivity_dnevni_x_filename);
            } else if (eIzvjestaj == enumIzvjestaj.Z) {
                shareSubject = getString(R.string.DnevniIzvjestajActivity_dnevni_z_subject);
                shareFileName = getString(R.string.DnevniIzvjestajActivity_dnevni_z_filename);
            } else if (eIzvjestaj == enumIzvjestaj.dnevni_promet) {
                shareSubject = getString(R.string.DnevniIzvjestajActivity_dnevni_promet_subject);
                shareFileName = getString(R.string.DnevniIzvjestajActivity_dnevni_promet_filename);
            } else if (eIzvjestaj == enumIzvjestaj.zalihe) {
                shareSubject = getString(R.string.DnevniIzvjestajActivity_stanje_zaliha_subject);
                shareFileName = getString(R.string.DnevniIzvjestajActivity_stanje_zaliha_filename);
            } else {
                java.text.DateFormat dateFormat = SimpleDateFormat.getDateInstance(DateFormat.SHORT, FiskalApplicationBase.mCountry.getLocale());
                String time = dateFormat.format((Long) btnDatumOd.getTag()) + "-" + dateFormat.format((Long) btnDatumDo.getTag());
                shareSubject = getString(R.string.DnevniIzvjestajActivity_periodicki_subject) + time;
                shareFileName = getString(R.string.DnevniIzvjestajActivity_periodicki_filename);
            }

            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND);
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, shareSubject);
            FileWriter fw = null;
            try {
                File tempFile = File.createTempFile(
                        shareFileName,
                        ".html",
                        Common.getShareDir(this));
                fw = new FileWriter(tempFile);
                // The share and mail copies are rendered with width argument 80, while the
                // on-screen view uses 32.
                for (String string : report.toHtml(80)) {
                    fw.append(string);
                }
                // The writer is closed here so the file is complete before the share target reads
                // it; the close in finally covers the exception paths, and closing a FileWriter a
                // second time has no effect.
                fw.close();
                shareIntent.putExtra(Intent.EXTRA_STREAM,
                        Uri.fromFile(tempFile));
                shareIntent.setType("text/html");
                startActivity(shareIntent);
            } catch (IOException e) {
                Common.showError(this, e);
            }
            catch (ActivityNotFoundException exc) {
                Common.showError(this, exc);
            } catch (Exception exc) {
                Common.showError(this, exc);
            } finally {
                if (fw != null) {
                    try {
                        fw.close();
                    } catch (IOException ignored) {
                    }
                }
            }
        }

        // The print and register-close branches return early or fall through to here, so the base
        // class still sees every item.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Performs the register close once the confirm dialog returns yes for request code 0: it
     * creates the Z record, prints, texts, mails and backs up the report, then finishes the
     * activity. Any exception that reaches the outer catch shows an error and leaves the activity
     * open.
     */
    @Override
    public void onDaNeOdgovor(int requestCode, boolean answer) {

        try {
            if (!answer || requestCode != 0)
                return;

            File shareFile = null;

            ZakljucakBlagajne zakljucakBlagajne = new ZakljucakBlagajne(daoSession);
            // Everything after this uses the returned Z record, so a failure in closeRegister
            // stops all printing, messaging and backups.
            Z z = zakljucakBlagajne.closeRegister();

            long zId = z.getId();

            // printaj Z izvjestaj
            FiskalPreferences preferences = FiskalPreferences.getInstance(this);
            String printRacunaId = preferences.getString(R.string.key_default_printer_racuna, null);
            String printZ2Id = preferences.getString(R.string.key_printer_z2, null);
            String z1Mobitel = preferences.getString(R.string.key_mobitel_z1, null);

            java.text.DateFormat df = java.text.DateFormat.getDateInstance(
                    java.text.DateFormat.MEDIUM, FiskalApplicationBase.mCountry.getLocale());

            // The report printed and mailed is the one already loaded on screen, the X report,
            // retitled here as Z with the Z date.
            String zString = getString(R.string.DnevniIzvjestajActivity_title_dnevno_izvjesce) + " (Z)";
            report.reportTitle = zString;
            report.title = zString + " " + df.format(z.getZaDatum());

            try {
                // Printer ids are stored as strings; a non-numeric value throws
                // NumberFormatException, which the inner catch does not handle, so it ends the
                // whole close flow in the outer catch.
                if (!TextUtils.isEmpty(printRacunaId)) {
                    long printerId = Long.parseLong(printRacunaId);
                    PrinterDevice pd = PrinterDevice.createDevice(this, (Printeri)mDaoSession.getPrinteriDao().load(printerId));
                    PrintJobFinishedHandler handler = new PrintJobFinishedHandler(this, daoSession, pd, report);
                    pd.printAsync(report, 1, handler);
                }
                // When a second Z printer is configured the same report is printed on it too, with
                // its own completion handler.
                if (!TextUtils.isEmpty(printZ2Id)) {
                    long printerId = Long.parseLong(printZ2Id);
                    PrinterDevice pd = PrinterDevice.createDevice(this, (Printeri)mDaoSession.getPrinteriDao().load(printerId));
                    PrintJobFinishedHandler handler = new PrintJobFinishedHandler(this, daoSession, pd, report);
                    pd.printAsync(report, 1, handler);
                }
            } catch (PrinterDevice.PrinterException e) {
                Common.showError(this, e);
            }

            // sendReportSms returns early when there is no number or no SMS app, but throws if the
            // Z record cannot be loaded.
            sendReportSms(z1Mobitel, zId);

            boolean gmailEnabled = preferences.getBoolean(R.string.key_google_login, false);
            // Both backup switches default to the Google-login setting, so enabling the login
            // turns them on unless the user has set them explicitly.
            boolean toGmail = preferences.getBoolean(R.string.key_backup_txt_export_z, gmailEnabled);
            boolean backupSqliteDb = preferences.getBoolean(R.string.key_backup_sql_baze_z, gmailEnabled);

            String z1Mail = preferences.getString(R.string.key_mail_z1, null);
            if (gmailEnabled) {
                mailReport(z, z1Mail);
            }

            // The backup block runs when the Google login or the ftp_slanje_Z_izvjestaja resource
            // flag is on, and at least one backup kind is selected. Example: login off, resource
            // flag on and text export on exports only to the "ftp" target and skips the database
            // backup.
            if ((gmailEnabled || getResources().getBoolean(R.bool.ftp_slanje_Z_izvjestaja))
                    && (toGmail || backupSqliteDb)) { // salji backup
                // The timestamp is used only to name the database backup.
                String timestamp = String.valueOf(System.currentTimeMillis());

                try {
                    if (toGmail) {
                        int formatIndex = this.preferences.getInt(
                                R.string.key_export_format, SyncData.FileSetType.FISKALPHONE_NATIVE_XML.ordinal());
                        SyncData d = SyncData.create(SyncData.FileSetType.values()[formatIndex], daoSession);
                        File shareDir = Common.getBackupDir(this);
                        shareFile = File.createTempFile(d.getFilePrefix(), d.getFileSuffix(), shareDir);
                        d.export(z, new FileOutputStream(shareFile));

                        String datum = java.text.DateFormat.getDateInstance(
                                java.text.DateFormat.MEDIUM, FiskalApplicationBase.mCountry.getLocale()).format(z.getZaDatum());
                        String info = getString(R.string.DnevniIzvjestajActivity_filedescription_z_zakljucak_blagajne_);

                        // Diacritics are stripped from the description before it is passed to the
                        // export service together with the file.
                        info = Common.removeDiacritics(info);
                        if (gmailEnabled) {
                            ExportIntentService.startExport(this, shareFile, d.getFileName(),
                                    info + datum, null, d.getMimeType(), "Z");
                        }

                        if (getResources().getBoolean(R.bool.ftp_slanje_Z_izvjestaja)) {
                            ExportIntentService.startExport(this, shareFile, d.getFileName(),
                                    info + datum, null, d.getMimeType(), "ftp");
                        }

                        // The sync flags are cleared only after the export calls have been issued,
                        // and only when the text export ran.
                        resetSyncFlags(daoSession);
                    }

                    if (backupSqliteDb && gmailEnabled) {
                        SettingsActivity.backupDatabase(daoSession, this, timestamp);
                    }

                    String obavjest = getString(R.string.DnevniIzvjestajActivity_spremanje_podataka_dovrseno_toast);
                    Toast.makeText(this, obavjest, Toast.LENGTH_SHORT).show();

                } catch (Exception e) {
                    if (shareFile != null) {
                        shareFile.delete();
                    }

                    throw new FiskalException(e);
                }
            }

            finish();
        } catch (Exception exc) {
            Common.showError(this, exc);
        }
    }

    /**
     * Queues the loaded report as an HTML mail, with the Z data attached as an export file, and
     * starts the queue processor. An empty address makes it return without doing anything. A
     * FiskalException is shown here, but an IOException from creating or writing the file goes to
     * the caller.
     */
    public void mailReport(Z z, String email) throws IOException {
        try {
            if (TextUtils.isEmpty(email)) return;
            MailQueueDao mailQueueDao = daoSession.getMailQueueDao();


            // The body is the 80-width HTML of the current report, concatenated in order.
            List<String> izvjestaj = report.toHtml(80);
            StringBuilder sb = new StringBuilder();
            for (String s : izvjestaj) {
                sb.append(s);
            }
            MailQueue mailQueue = new MailQueue();
            mailQueue.setMimeType("text/html");
            mailQueue.setBody(sb.toString());
            mailQueue.setRecipients(email);
            String oib = preferences.getString(R.string.key_oib_poduzetnika, "");
            String oznakaPP = preferences.getString(R.string.key_oznaka_pp, "");
            String oznakaNpu = preferences.getOznakaNpu();
            String shareSubject = getString(R.string.DnevniIzvjestajActivity_title_dnevno_izvjesce) +
                    " " + SimpleDateFormat.getDateInstance(SimpleDateFormat.MEDIUM,
                    FiskalApplicationBase.mCountry.getLocale()).format(z.getZaDatum()) + " (" + oib + "/" + oznakaPP + "/" + oznakaNpu + ")";
            mailQueue.setSubject(shareSubject);
            mailQueue.setTimestamp(new Date());

            // The attachment uses the same stored export format as the share and backup paths, and
            // the file is written to the backup directory.
            int formatIndex = preferences.getInt(
                    R.string.key_export_format, SyncData.FileSetType.FISKALPHONE_NATIVE_XML.ordinal());
            SyncData d = SyncData.create(SyncData.FileSetType.values()[formatIndex], daoSession);
            File shareDir = Common.getBackupDir(this);
            File shareFile = File.createTempFile(d.getFilePrefix(), d.getFileSuffix(), shareDir);
            d.export(z, new FileOutputStream(shareFile));
            mailQueue.setAttachmentPath(shareFile.getAbsolutePath());
            mailQueue.setAttachmentName(d.getFileName());
            // The queued row keeps only the attachment's path, so the file has to stay on disk
            // until ProcessMailQueueIntentService sends it.
            long res = mailQueueDao.insert(mailQueue);
            Log.d("FiskalPhone", "mailq new id="+res);

            ProcessMailQueueIntentService.start(this);
        }
        catch (FiskalException exc) {
            Common.showError(this, exc);
        }
    }

    /**
     * Texts a summary of the Z period to each number in a comma-separated list. The report is
     * loaded and the messages sent on a new thread, and send failures are reported back to the UI
     * thread as toasts.
     */
    public void sendReportSms(String smsTarget, long zId) {
        final boolean smsEnabled = Common.hasSmsApp(this);

        // The Z record is checked before the SMS settings, so a missing id throws even when no SMS
        // would have been sent.
        Z z = mDaoSession.getZDao().load(zId);
        if (z == null) {
            throw new IllegalArgumentException(getString(R.string.errNepostojeci_z_izvjestaj_id_) + zId);
        }

        if (!smsEnabled || TextUtils.isEmpty(smsTarget)) {
            return;
        }

        final NpuReport smsReport = new NpuReport("", this, daoSession, z.getOdDatum().getTime(), z.getDoDatum().getTime());
        final String numbers = smsTarget;
        // The handler is created on the thread calling this method, the UI thread in
        // onDaNeOdgovor, so the toasts it shows run there rather than on the worker thread.
        final Handler handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                if (msg.obj != null) {
                    Toast.makeText(DnevniIzvjestajActivity.this, ((Exception) msg.obj).getMessage(), Toast.LENGTH_SHORT).show();
                }
                return true;
            }
        });

        new Thread(new Runnable() {
            @Override
            public void run() {
                // Splits on a comma followed by any number of spaces: "0911, 0922,0933," gives
                // "0911", "0922", "0933" and a trailing empty entry, which the loop skips.
                String[] brojevi = numbers.split(", *");
                // Loading runs the report's queries, which is why it happens on the worker thread
                // and not before the thread starts.
                smsReport.load();
                for(String broj : brojevi) {
                    if (TextUtils.isEmpty(broj)) {
                        continue;
                    }
                    try {
                        SmsManager smsManager = SmsManager.getDefault();
                        // The summary is formatted again for each number and split by
                        // divideMessage into parts of single-message length, which are sent as one
                        // multipart message.
                        smsManager.sendMultipartTextMessage(broj, null,
                                smsManager.divideMessage(smsReport.formatSummary(preferences))
                                , null, null);
                    } catch (Exception e) {
                        e.printStackTrace();
                        // a sent message cannot be reused, so every error gets its own
                        Message msg = handler.obtainMessage();
                        msg.obj = e;
                        msg.sendToTarget();
                    }
                }
            }
        }).start();
    }

    @Override
    public void onClick(View v) {
        // Each date button opens the picker with its own id as the source and its current tag as
        // the start date; the answer arrives in onDatePicked.
        if (v.getId() == R.id.datumOd) {
            DatePickerFragment f = DatePickerFragment.newInstance(
                    R.id.datumOd, (Long)btnDatumOd.getTag());
            f.show(getSupportFragmentManager(), "datePicker");
        } else if (v.getId() == R.id.datumDo) {
            DatePickerFragment f = DatePickerFragment.newInstance(
                    R.id.datumDo, (Long)btnDatumDo.getTag());
            f.show(getSupportFragmentManager(), "datePicker");
        } else if (v.getId() == R.id.refresh) {
            // Refresh reads the range straight from the button tags, which hold values only for
            // the periodic kind.
            long time1 = (Long) btnDatumOd.getTag();
            long time2 = (Long) btnDatumDo.getTag();
            new DailyReportTask(time1, time2).execute();
        }
    }

    /**
     * Turns the picked date into whole-day bounds: for 5 March the from bound becomes 00:00:00.000
     * and the to bound 23:59:59.999 on that day, so a single-day range covers the full day. Only
     * the button named by source is updated, and the report does not rerun until refresh is
     * pressed.
     */
    @Override
    public void onDatePicked(int source, DatePicker view, int year, int month, int day) {
        Calendar cDatumOd = Calendar.getInstance();
        Calendar cDatumDo = Calendar.getInstance();
        // The month comes in zero-based, matching Calendar.set, so it is passed through unchanged.
        cDatumOd.set(year, month, day, 0, 0, 0);
        cDatumOd.set(Calendar.MILLISECOND, 0);
        cDatumDo.set(year, month, day, 23, 59, 59);
        cDatumDo.set(Calendar.MILLISECOND, 999);

        // The picked bound is stored under the same keys initPeriodPickers reads when there is no
        // saved state.
        SharedPreferences.Editor prefsEditor = getPreferences(MODE_PRIVATE).edit();
        if (source == R.id.datumOd) {
            long time = cDatumOd.getTimeInMillis();
            btnDatumOd.setTag(time);
            btnDatumOd.setText(dateFormat.format(time));
            prefsEditor.putLong("time1", time);
            Log.d("FiskalPhone", "time1: " + time);
        } else if (source == R.id.datumDo) {
            long time = cDatumDo.getTimeInMillis();
            btnDatumDo.setTag(time);
            btnDatumDo.setText(dateFormat.format(time));
            prefsEditor.putLong("time2", time);
            Log.d("FiskalPhone", "time2: " + time);
        }

        prefsEditor.commit();
    }

    /**
     * Builds and renders a time-range report. The sub-report list is set up on the UI thread, the
     * queries run in the background, and the result is rendered only if no newer task has replaced
     * it.
     */
    class DailyReportTask extends AsyncTask<Void, Void, Void> {

        private long time1, time2;
        private DnevniReport taskReport;

        public DailyReportTask(long time1, long time2) {
            this.time1 = time1;
            this.time2 = time2;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // prepareReport assigns a new DnevniReport to the shared field; the task keeps its own
            // reference so a later task cannot swap the object it is running.
            prepareReport(time1, time2, eIzvjestaj);
            taskReport = report;
        }

        @Override
        protected Void doInBackground(Void... params) {
            taskReport.runSubReports();
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // When onStart and refresh overlap, an older task finishing late sees report pointing
            // at a newer object and drops its result.
            if (taskReport != report) {
                return;
            }
            showReport(aVoid);
        }

        protected void showReport(Void aVoid) {
            StringBuilder sb = new StringBuilder();
            try {
                for(String s : report.toHtml(32)) {
                    sb.append(s);
                }
                // loadData treats its content as URL-encoded, so the HTML is encoded first to keep
                // characters such as '#' and '%' from being read as URL syntax.
                webView.loadData(Uri.encode(sb.toString()),
                        "text/html; charset=utf-8", "utf-8");
                // The view is found by id, so it is attached only once, however many times the
                // report is rendered.
                if (fragmentHolder.findViewById(webView.getId()) == null) {
                    fragmentHolder.addView(webView);
                }
                // Rebuilding the menu lets onOptionsItemSelected and onPrepareOptionsMenu see the
                // report now loaded.
                supportInvalidateOptionsMenu();
                setSupportProgressBarIndeterminateVisibility(false);
            } catch (FiskalException e) {
                Common.showError(DnevniIzvjestajActivity.this, e);
            }
        }
    }

    /**
     * Builds the stock-level report, a single ArtikliStanjeReport wrapped in a DnevniReport,
     * entirely off the UI thread. It does not go through prepareReport, so no progress indicator
     * is shown while it runs.
     */
    class StockReportTask extends AsyncTask<Void, Void, Void> {
        private DnevniReport stockReport;

        @Override
        protected Void doInBackground(Void... params) {
            ArtikliStanjeReport r = new ArtikliStanjeReport(null, DnevniIzvjestajActivity.this, daoSession);
            stockReport = new DnevniReport(getResources(), preferences,
                    getString(R.string.DnevniIzvjestajActivity_title_stanje_zaliha),
                    getString(R.string.DnevniIzvjestajActivity_stanje_zaliha_filename));
            stockReport.addSubReport(r);
            stockReport.runSubReports();
            return null;
        }

        protected void showReport(Void aVoid) {
            StringBuilder sb = new StringBuilder();
            // Rendering goes through HtmlEncoder and createLines rather than toHtml, and there is
            // no FiskalException handling on this path.
            for(String s : new HtmlEncoder(32).encodeReport(report.createLines())) {
                sb.append(s);
            }
            webView.loadData(Uri.encode(sb.toString()),
                    "text/html; charset=utf-8", "utf-8");
            if (fragmentHolder.findViewById(webView.getId()) == null) {
                fragmentHolder.addView(webView);
            }
            supportInvalidateOptionsMenu();
            setSupportProgressBarIndeterminateVisibility(false);
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // The shared field is assigned only here, on the UI thread, before rendering and
            // before the menu starts acting on it.
            report = stockReport;
            showReport(aVoid);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
    }

    /**
     * Shows the progress indicator, chooses the optional sections from the period or daily
     * preferences, and builds a new DnevniReport with one block of sub-reports per device. Only
     * the X, Z, periodicki and dnevni_promet kinds are handled; any other kind throws.
     */
    void prepareReport(long time1, long time2, enumIzvjestaj eIzvjestaj) {
        setSupportProgressBarIndeterminateVisibility(true);

        boolean rptOperateri, rptArtikli, rptGrupe, rptSati, rptPoDanima;
        java.text.DateFormat dateTimeFormat;

        // The periodic kind has its own set of section switches, and the per-day breakdown exists
        // only there; every other kind forces it off.
        if (eIzvjestaj == enumIzvjestaj.periodicki) {
            rptOperateri = preferences.getBoolean(R.string.key_period_operateri, R.string.default_period_operateri);
            rptArtikli = preferences.getBoolean(R.string.key_period_artikli, R.string.default_period_artikli);
            rptGrupe = preferences.getBoolean(R.string.key_period_grupe, R.string.default_period_grupe);
            rptSati = preferences.getBoolean(R.string.key_period_sati, R.string.default_period_sati);
            rptPoDanima = preferences.getBoolean(R.string.key_period_po_danima, R.string.default_period_po_danima);
        } else {
            rptOperateri = preferences.getBoolean(R.string.key_dnevno_operateri, R.string.default_dnevno_operateri);
            rptArtikli = preferences.getBoolean(R.string.key_dnevno_artikli, R.string.default_dnevno_artikli);
            rptGrupe = preferences.getBoolean(R.string.key_dnevno_grupe, R.string.default_dnevno_grupe);
            rptSati = preferences.getBoolean(R.string.key_dnevno_sati, R.string.default_dnevno_sati);
            rptPoDanima = false;
        }

        dateTimeFormat = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM, FiskalApplicationBase.mCountry.getLocale());

        String header = "";
        String title = "";
        switch (eIzvjestaj) {
            case X:
                title = getString(R.string.DnevniIzvjestajActivity_title_dnevno_izvjesce) + " (X)";
                // The X header stamps the current moment, since the X kind has no stored range of
                // its own.
                header = title + " u " + dateTimeFormat.format(System.currentTimeMillis());
                break;

            case Z:
                title = getString(R.string.DnevniIzvjestajActivity_title_dnevno_izvjesce) + " (Z)";
                // The Z header shows the record id rather than dates.
                header = title + " " + zId;
                break;

            case periodicki:
                title = getString(R.string.DnevniIzvjestajActivity_title_periodicko_izvjesce) + " (Z)";
                header = title + " " + dateTimeFormat.format(time1) + " - " + dateTimeFormat.format(time2);
                break;

            case dnevni_promet:
                title = getString(R.string.DnevniIzvjestajActivity_title_dnevni_promet);
                header = title + " " + dateTimeFormat.format(time1) + " - " + dateTimeFormat.format(time2);
                break;

            default:
                throw new IllegalArgumentException(getString(R.string.errNepoznati_tip_izvjesca_) +
                        eIzvjestaj.toString());
        }

        report = new DnevniReport(getResources(), preferences, title, header);

        if (eIzvjestaj == enumIzvjestaj.X) {
            String broj_stolova = preferences.getString(R.string.key_broj_stolova, R.string.default_broj_stolova);
            // Open orders are listed only on the X report and only when the configured table count
            // is not "0".
            if (!"0".equals(broj_stolova)) {
                report.addSubReport(new OtvoreniStoloviReport(
                        getString(R.string.DnevniIzvjestajActivity_title_otvorene_naruddzbe),
                        this, daoSession, time1, time2));
            }
        }

        // izvještaji za svaki aktivni NPU
        List<Npu> npu = mDaoSession.getNpuDao().queryBuilder()
                .where(NpuDao.Properties.Neaktivan.eq(false)).list();
        // dodaj lokalni npu u listu
        String oznakaNpu = preferences.getOznakaNpu();
        // The local device is not stored among the Npu rows, so a transient Npu is built from
        // preferences and put at index 0, making its block come first.
        Npu tmp = new Npu();
        tmp.setOznakaNpu(oznakaNpu);
        tmp.setOpis(getString(R.string.NpuOdabirFragment_npu_prefix) + " " + oznakaNpu);
        tmp.setNeaktivan(false);
        tmp.setFormatRacuna(preferences.getInt(R.string.key_format_racuna,
                Common.FormatRacuna.Maloprodajni.ordinal()));
        npu.add(0, tmp);

        // Each device gets its own run of sections. Example: two active stored devices plus the
        // local one, with only articles and groups switched on and no special fiscal rules, give 3
        // × (OdDo + Artikli + Grupe + Pdv + NaciniPlacanja) = 15 sub-reports, plus open orders on
        // an X report.
        for (Npu n : npu) {
            report.addSubReport(new OdDoReport("", this, daoSession, n, time1, time2));

            if (rptArtikli) {
                report.addSubReport(new ArtikliReport(
                        getString(R.string.DnevniIzvjestajActivity_title_promet_po_artiklima),
                        this, daoSession, n, time1, time2));
            }

            if (rptGrupe) {
                report.addSubReport(new GrupeReport(
                        getString(R.string.DnevniIzvjestajActivity_title_promet_po_grupama),
                        this, daoSession, n, time1, time2));
            }

            if (rptSati) {
                report.addSubReport(new SatiReport(
                        getString(R.string.DnevniIzvjestajActivity_title_promet_po_satima),
                        this, daoSession, n, time1, time2));
            }

            if (rptOperateri) {
                report.addSubReport(new OperateriReport(
                        getString(R.string.DnevniIzvjestajActivity_title_promet_po_operaterima),
                        this, daoSession, n, time1, time2));
            }

            if (rptPoDanima) {
                report.addSubReport(new PoDanimaReport(
                        getString(R.string.DnevniIzvjestajActivity_title_promet_po_danima),
                        this, daoSession, n, time1, time2));
            }

            report.addSubReport(new PdvReport(
                    getString(R.string.DnevniIzvjestajActivity_title_porezi_pdv),
                    this, daoSession, n, time1, time2));
            // The PNP tax section is added only for countries with special fiscal rules.
            if (FiskalApplicationBase.mCountry.hasSpecialFiscalRules()) {
                report.addSubReport(new PnpReport(
                        getString(R.string.DnevniIzvjestajActivity_title_porezi_pnp),
                        this, daoSession, n, time1, time2));
            }
            report.addSubReport(new NaciniPlacanjaReport(
                    getString(R.string.DnevniIzvjestajActivity_title_promet_po_nacinima_placanja),
                    this, daoSession, n, time1, time2));
        }
    }

    /**
     * Prints whatever report the menu had loaded when the dialog was opened, on the printer the
     * user picked; printer and licence errors are shown instead of being thrown.
     */
    @Override
    public void onPrinterSelected(Printeri p) {
        try {
            PrinterDevice pd = PrinterDevice.createDevice(this, p);
            PrintJobFinishedHandler handler = new PrintJobFinishedHandler(this, daoSession, pd, report);
            pd.printAsync(report, 1, handler);

        } catch (PrinterDevice.PrinterException e) {
            Common.showError(this, e);
        } catch (LicencaException e){
            Common.showError(this, e);
        }
    }

    /**
     * Zeroes the inserted and changed flags on six master-data tables in one transaction, so if
     * any statement throws, endTransaction rolls all of them back. It is called after a Z text
     * export has been issued.
     */
    public static void resetSyncFlags(DaoSession daoSession) {
        SQLiteDatabase db = daoSession.getDatabase();
        try {
            db.beginTransaction();
            db.execSQL("update OPERATERI set inserted=0, changed=0 ");
            db.execSQL("update PARTNERI set inserted=0, changed=0 ");
            db.execSQL("update ARTIKLI set inserted=0, changed=0 ");
            db.execSQL("update GRUPE set inserted=0, changed=0 ");
            db.execSQL("update POREZNE_GRUPE set inserted=0, changed=0 ");
            db.execSQL("update NACINI_PLACANJA set inserted=0, changed=0 ");
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        // Clearing the session drops cached entities, so later loads read the zeroed flags from
        // the database instead of stale objects.
        daoSession.clear(); // clear cache
    }
}
