/*
 * Uploads a finished file either to an FTP server or to Google Drive, and reports each stage
 * through one status notification. uploadFile picks the target from the subfolder argument. The
 * value "ftp" selects the FTP branch, and any other value becomes the last folder of a Drive path
 * built from stored preferences. If an upload fails and no PrintJobs row was passed in, a new row
 * is recorded so the upload can be retried. A run that is later given that row as job deletes it
 * once the upload succeeds.
 */
package co.torrafen.fiskal.uvoz_izvoz;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import co.torrafen.fiskal.FiskalApplicationBase;
import co.torrafen.fiskal.FiskalPreferences;
import co.torrafen.fiskal.R;
import co.torrafen.fiskal.dao.DaoSession;
import co.torrafen.fiskal.dao.PrintJobs;
import co.torrafen.fiskal.dao.PrintJobsDao;
import co.torrafen.fiskal.dao.Printeri;
import co.torrafen.fiskal.login.LoginAppAuthActivity;
import co.torrafen.fiskal.ui.fragment.DriveFilePickerFragment;

import com.crash.report.ErrorReporter;
import com.google.api.client.auth.oauth2.Credential;
import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.http.FileContent;
import com.google.api.client.json.jackson2.JacksonFactory;
import com.google.api.services.drive.Drive;

import java.io.File;
import java.util.Calendar;

import net.openid.appauth.AuthorizationService;

public class Export {
    /**
     * Subfolder names. FOLDER_FTP is not used as a folder; it is the subfolder value that routes
     * uploadFile to the FTP branch.
     */
    public static final String FOLDER_BACKUP = "backup";
    public static final String FOLDER_FURS = "furs";
    public static final String FOLDER_RACUNI = "log";
    public static final String FOLDER_Z = "Z";
    public static final String FOLDER_FTP = "ftp";
    public static final String MIMETYPE_OCTET = "application/octet-stream";
    public static final String MIMETYPE_XML = "text/xml";
    private final NotificationManager notificationManager;
    private final Context context;
    private final DaoSession daoSession;
    /**
     * Passed to LoginAppAuthActivity.buildCredential to authorize Drive requests; only the Drive
     * branch uses it.
     */
    private AuthorizationService authState;
    private FiskalPreferences preferences;

    public Export(Context context, DaoSession daoSession, AuthorizationService sLoginResponse) {
        this.context = context;
        this.daoSession = daoSession;
        preferences = FiskalPreferences.getInstance(context);
        authState = sLoginResponse;

        notificationManager = (NotificationManager) this.context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * if job is provided, this function assumes it was already scheduled, and will delete it from the database after a
     * successful upload. otherwise just tries to store
     *
     * @param file        the file to be uploaded
     * @param title       the title of file that goes to google drive
     * @param description the description for the file. device id will be appended automatically.
     * @param job         database job to be retried. if not set and the upload fails, the file will be inserted into database and
     *                    a notification will be generated
     */
    public void uploadFile(File file, String title, String description, PrintJobs job, String mimeType, String subfolder) {
        com.google.api.services.drive.model.File body;
        FileContent fileContent;
        // The device line is added before any upload attempt, so the description stored in a retry
        // row below already contains it.
        description += "\nANDROID_ID="
                + Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);

        body = new com.google.api.services.drive.model.File();
        body.setName(title);
        body.setDescription(description);
        body.setMimeType(mimeType);

        FiskalPreferences sPreferences = FiskalPreferences.getInstance(context);

        try {
            // FTP branch: always uploads into the Z folder with delete=false, so the local file
            // stays on disk. The session is logged out even when the upload throws.
            if (FOLDER_FTP.equals(subfolder)) {
                showNotification(context.getString(R.string.Export_spremam_na_ftp_notification), title, context.getString(R.string.Export_spremam_na_ftp_notification),
                        true);
                Log.i("FiskalPhone", "spremam na FTP");

                // Both branches build the same path segments from preferences. The first is
                // key_oib_poduzetnika (default "OIB") plus "-DEMO" under the demo certificate. The
                // second is the key_oznaka_pp label with '/' and spaces turned into '_', so it
                // stays one path segment. The third is the NPU label.
                String oibUz = sPreferences.getString(R.string.key_oib_poduzetnika, "OIB") + (FiskalApplicationBase.mCountry.usesDemoCertificate() ? "-DEMO" : "");
                String pp = sPreferences.getString(R.string.key_oznaka_pp, "PP").replace('/', '_').replace(' ', '_');
                String npu = sPreferences.getOznakaNpu();

                Ftp ftp = new Ftp(context.getString(R.string.ftp_server), context.getResources().getInteger(R.integer.ftp_port),
                        context.getString(R.string.ftp_user), context.getString(R.string.ftp_password));
                ftp.login(oibUz, pp, npu);

                try {
                    ftp.upload(FOLDER_Z, file, false);
                } finally {
                    ftp.logout();
                }
                // The row is deleted only after upload returns; if upload throws, control reaches
                // the catch with the row still stored.
                if (job != null)
                    job.delete();
            } else {
                showNotification(context.getString(R.string.Export_spremam_na_gd_notification), title,
                        context.getString(R.string.Export_spremam_na_gd_notification), true);
                Log.i("FiskalPhone", "spremam na Google drive");

                // Drive branch: the credential derived from the AppAuth service authorizes a Drive
                // client that is built anew on every call.
                Credential credential = LoginAppAuthActivity.buildCredential(context, authState);
                Drive drive = new Drive.Builder(AndroidHttp.newCompatibleTransport(), JacksonFactory.getDefaultInstance(), credential)
                        .setApplicationName(context.getString(R.string.app_name))
                        .build();

                fileContent = new FileContent(mimeType, file);
                // ensureFolderPath resolves the folder chain, and its result becomes the parent of
                // the new file. Example: root "R", preference values "123" and "A/B 1", NPU "N",
                // subfolder "log" and no demo certificate give "R/123-A_B_1-N/log".
                body.setParents(DriveFilePickerFragment.ensureFolderPath(drive,
                        String.format("%s/%s-%s-%s/%s", context.getString(R.string.gd_root_folder),
                                sPreferences.getString(R.string.key_oib_poduzetnika, "OIB")
                                + (FiskalApplicationBase.mCountry.usesDemoCertificate() ? "-DEMO" : ""),
                                sPreferences.getString(R.string.key_oznaka_pp, "PP").replace('/', '_').replace(' ', '_'),
                                sPreferences.getOznakaNpu(), subfolder))
                );
                drive.files().create(body, fileContent).execute();
                // The local copy is removed only after the Drive create call has returned, so a
                // failed create leaves the file on disk for a retry.
                fileContent.getInputStream().close();
                file.delete();
                if (job != null)
                    job.delete();
            }

            showNotification(context.getString(R.string.Export_uspjesno_spremljeno_notification), title, null, false);
        } catch (Exception e) {
            e.printStackTrace();
            // When job was passed in, its row already exists and is simply left in place for
            // another attempt.
            if (job == null) {
                try {
                    PrintJobsDao dao = daoSession.getPrintJobsDao();
                    // The new row keeps the file path, title, description, MIME type and
                    // subfolder, with no printer, so a later run can repeat the same upload from
                    // disk.
                    job = new PrintJobs();
                    job.setMimeType(mimeType);
                    job.setFilePath(file.getAbsolutePath());
                    job.setCreatedAt(Calendar.getInstance().getTime());
                    job.setTitle(title);
                    job.setJobName("job " + title);
                    job.setDescription(description);
                    job.setSubfolder(subfolder);
                    job.setPrinteri((Printeri) null);
                    dao.insert(job);
                    showNotification(context.getString(R.string.Export_pokusat_cemo_kasnije_notification), title, null, false);
                } catch (Exception e2) {
                    ErrorReporter.logException(e2);
                    e2.printStackTrace();
                }
            }
        }
    }

    /**
     * Posts or replaces the status notification. persistent marks it ongoing, which keeps it on
     * screen while work runs; auto-cancel removes it when tapped.
     */
    public void showNotification(CharSequence contentTitle, CharSequence contentText, CharSequence tickerText, boolean persistent) {
        PendingIntent noopIntent = PendingIntent.getActivity(context.getApplicationContext(), 0, new Intent(), PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context.getApplicationContext())
                .setContentTitle(contentTitle)
                .setContentText(contentText)
                .setTicker(tickerText)
                .setSmallIcon(R.drawable.ic_stat_info)
                .setAutoCancel(true)
                .setOngoing(persistent)
                .setContentIntent(noopIntent);
        // The fixed id 9 is shared by every caller, including the mail queue service, so each new
        // status overwrites the last one instead of stacking.
        notificationManager.notify(9, builder.build());
    }
}
