/*
 * Runs an Export upload off the main thread. startExport packs the upload arguments into Intent
 * extras. onHandleIntent reads them back, loads the stored PrintJobs row when an id is given, and
 * calls Export.uploadFile with the inherited authService.
 */
package co.torrafen.fiskal.uvoz_izvoz;

import android.content.Context;
import android.content.Intent;

import co.torrafen.fiskal.FiskalApplicationBase;
import co.torrafen.fiskal.dao.DaoSession;
import co.torrafen.fiskal.dao.PrintJobs;
import co.torrafen.fiskal.service.BaseIntentService;

import java.io.File;

public class ExportIntentService extends BaseIntentService {

    public static final String KEY_FILE = "file";
    public static final String KEY_TITLE = "title";
    public static final String KEY_DESCRIPTION = "description";
    public static final String KEY_JOBID = "jobid";
    public static final String KEY_MIMETYPE = "mimeType";
    public static final String KEY_SUBFOLDER = "subfolder";
    /**
     * These fields hold only the values of the intent being handled; each call to onHandleIntent
     * overwrites them.
     */
    private File file;
    private String title;
    private String description;
    private long jobId;
    private String mimeType;
    private String subfolder;

    public static void startExport(Context context, File file, String title, String description, Long jobId, String mime, String subfolder) {
        Intent intent = new Intent(context, ExportIntentService.class);
        intent.putExtra(KEY_FILE, file);
        intent.putExtra(KEY_TITLE, title);
        intent.putExtra(KEY_DESCRIPTION, description);
        // jobId is a boxed Long, so null is allowed; it reads back through getLongExtra as the
        // default -1, meaning no stored job.
        intent.putExtra(KEY_JOBID, jobId);
        intent.putExtra(KEY_MIMETYPE, mime);
        intent.putExtra(KEY_SUBFOLDER, subfolder);
        context.startService(intent);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        file = (File) intent.getSerializableExtra(KEY_FILE);
        title = intent.getStringExtra(KEY_TITLE);
        description = intent.getStringExtra(KEY_DESCRIPTION);
        jobId = intent.getLongExtra(KEY_JOBID, -1);
        mimeType = intent.getStringExtra(KEY_MIMETYPE);
        subfolder = intent.getStringExtra(KEY_SUBFOLDER);

        DaoSession daoSession = ((FiskalApplicationBase) getApplication()).getDaoSession();
        PrintJobs job = null;
        // A loaded row makes uploadFile delete it on success and skip inserting a duplicate on
        // failure.
        if (jobId != -1)
            job = daoSession.getPrintJobsDao().load(jobId);

        new Export(this, daoSession, authService).uploadFile(file, title, description, job, mimeType, subfolder);
    }
}
