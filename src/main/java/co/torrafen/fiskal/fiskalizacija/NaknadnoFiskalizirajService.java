/*
 * A background service that retries fiscalization of bills not yet fiscalized, then, if Google
 * login is on, pushes queued mail and printer-less print jobs. Certificate and session are set up
 * in onCreate; each intent waits an optional delay and runs fiskalizeUnsent under a static lock,
 * so runs from separate instances never overlap. Progress shows in notification 7, which is
 * cancelled when every bill went through or replaced by a persistent error notice otherwise, and a
 * refresh broadcast follows. findUnfiscalized supplies the work list and is static, needing only a
 * session.
 */
package co.torrafen.fiskal.fiskalizacija;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.widget.Toast;

import co.torrafen.fiskal.FiskalApplicationBase;
import co.torrafen.fiskal.FiskalPhoneApplication;
import co.torrafen.fiskal.FiskalPreferences;
import co.torrafen.fiskal.R;
import co.torrafen.fiskal.dao.DaoSession;
import co.torrafen.fiskal.dao.NaciniPlacanja;
import co.torrafen.fiskal.dao.NaciniPlacanjaDao;
import co.torrafen.fiskal.dao.PrintJobs;
import co.torrafen.fiskal.dao.PrintJobsDao;
import co.torrafen.fiskal.dao.Racuni;
import co.torrafen.fiskal.dao.RacuniDao;
import co.torrafen.fiskal.service.WakefulIntentService;
import co.torrafen.fiskal.ui.activity.KontrolnaTrakaActivity;
import co.torrafen.fiskal.util.Common;
import co.torrafen.fiskal.uvoz_izvoz.Export;
import co.torrafen.fiskal.uvoz_izvoz.ProcessMailQueueIntentService;

import com.crash.report.ErrorReporter;

import java.io.File;
import java.util.HashSet;
import java.util.List;

public class NaknadnoFiskalizirajService extends WakefulIntentService {
    /**
     * Intent extra in seconds, slept before the run; 0 when missing.
     */
    public static final String EXTRA_DELAY_SEC = "DELAY_SEC";
    
    private FiskalCertificate certificate;
    private DaoSession session;
    private Handler handler;
    private FiskalPreferences preferences;

    /**
     * Static, so every instance of the service waits on the same lock.
     */
    static Object LOCK = new Object();

    @Override
    public void onCreate() {
        super.onCreate();
        handler = new Handler();
        preferences = FiskalPreferences.getInstance(this);

        session = ((FiskalApplicationBase) getApplication()).getDaoSession();
        try {
            // On failure the certificate stays null, and every intent then skips both the
            // fiscalization and the mail and print steps.
            certificate = FiskalCertificate.forCurrentMode(this);
        } catch (FiskalCertificate.FiskalCertificateException e) {
            ErrorReporter.logException(e);
        }
    }

    @Override
    protected synchronized void onHandleIntent(Intent intent) {
        int delaySeconds = intent.getIntExtra(EXTRA_DELAY_SEC, 0);

        if (Common.isOnline(this)) {
            if (certificate != null && session != null) {
                try {
                    Thread.sleep(delaySeconds * 1000L);

                    fiskalizeUnsent(session, certificate, delaySeconds);

                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }

        // Reached whether or not the work ran, including offline and after an interrupted sleep.
        super.onHandleIntent(intent);
    }


    private void fiskalizeUnsent(DaoSession daoSession, FiskalCertificate certificate, int delaySeconds) {
        synchronized (LOCK){
            if(FiskalPhoneApplication.mCountry.isFiscalizationEnabled()) {
                final NotificationManager mNotifyManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                Intent naknadniIntent = new Intent(this, KontrolnaTrakaActivity.class);
                naknadniIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                PendingIntent pIntent = PendingIntent.getActivity(this, 0, naknadniIntent, PendingIntent.FLAG_CANCEL_CURRENT);

                NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(getApplicationContext())
                        .setSmallIcon(R.drawable.ic_stat_upload)
                        .setContentTitle(getString(R.string.NaknadnoFiskalizirajService_naknadnaFiskalizacija_notification))
                        .setContentText(getString(R.string.NaknadnoFiskalizirajService_naknadnaFiskalizacija_text_notification))
                        .setTicker(getString(R.string.NaknadnoFiskalizirajService_fiskalizacijaUtijeku_notification))
                        .setAutoCancel(false)
                        .setOngoing(true)
                        .setContentIntent(pIntent);

                // Same preference fiskalizeById reads: off means transakcijski bills are left out
                // of the list.
                boolean fiskalizirajSve = preferences.getBoolean(R.string.key_fiskaliziraj_transakcijske, true);
                List<Racuni> neposlanaFiskalizacija = findUnfiscalized(daoSession, fiskalizirajSve);

                int uspjesnoPoslano = 0;
                int poslanoUkupno = 0;
                for (Racuni racun : neposlanaFiskalizacija) {
                    try {
                        Log.v("FiskalPhone", "saljem na fiskalizaciju račun id=" + racun.getId());
                        // The badge counts bills not yet sent successfully, e.g. 5 bills after 2
                        // successes shows 3; failures stay in the count.
                        mBuilder.setNumber(neposlanaFiskalizacija.size() - uspjesnoPoslano);
                        mNotifyManager.notify(7, mBuilder.build());

                        // Set on the entity before fiskalize, so whatever the certificate saves
                        // for this bill carries it.
                        racun.setNaknadnoDostavljen(true);
                        // A null destination means onFiskalized saves but does not dispatch. A
                        // return without an exception counts as success, whatever boolean comes
                        // back.
                        certificate.fiskalize(daoSession, racun, null, null);

                        uspjesnoPoslano++;
                        Log.v("FiskalPhone", "fiskalizirano " + racun.getJir());

                    } catch (Exception e) {
                        poslanoUkupno++;
                        e.printStackTrace();

                        if (e.getMessage() != null) {
                            Log.v("FiskalPhone", "neuspješno " + e.getMessage());
                        }
                    }
                }

                // The toast is shown only if there was at least one bill, and is posted through
                // the handler because this runs on the worker thread. The progress notice is then
                // removed.
                if (neposlanaFiskalizacija.size() == uspjesnoPoslano) {
                    if (neposlanaFiskalizacija.size() > 0)
                        handler.post(new ToastRunnable(getString(R.string.NaknadnoFiskalizirajService_svi_racuni_uspjesno_fiskalizirani_toast)));

                    mNotifyManager.cancel(7);
                } else {
                    // postavi notifikaciju da se upozori na neposlane račune
                    NotificationCompat.Builder mBuilder2 = new NotificationCompat.Builder(getApplicationContext())
                            .setContentText(getString(R.string.NaknadnoFiskalizirajService_naknadnaFiskalizacija_text_notification))
                            .setSmallIcon(R.drawable.ic_stat_jir_error)
                            .setAutoCancel(false)
                            .setOngoing(true)
                            .setContentIntent(pIntent);

                    // Reuses id 7, so the error notice replaces the progress one instead of adding
                    // a second.
                    mNotifyManager.notify(7, mBuilder2.build());
                }

                Intent intent = new Intent();
                intent.setAction(getString(R.string.key_broadcast_action_fiskalizacija_refresh));
                sendBroadcast(intent);
            }

            //pokreni prijenos podataka na mail i print
            boolean sendToGMail = preferences.getBoolean(R.string.key_google_login, false);
            if (sendToGMail) {
                // pošalji na mail sve redom
                ProcessMailQueueIntentService.start(this);
                // Only print jobs with no printer id are uploaded; a job whose file no longer
                // exists is deleted instead.
                for (PrintJobs pj : daoSession.getPrintJobsDao().queryBuilder().where(PrintJobsDao.Properties.IdPrinteri.isNull()).list()) {
                    File f = new File(pj.getFilePath());
                    if (f.exists()) {
                        Export export = new Export(this, daoSession, authService);
                        export.uploadFile(f, pj.getTitle(), pj.getDescription(), pj, pj.getMimeType(), pj.getSubfolder());
                    } else {
                        pj.delete();
                    }
                }
            }
        }
    }


    /**
     * Built on the worker thread but run by the handler created in onCreate, which runs on the
     * main thread.
     */
    private class ToastRunnable implements Runnable {

        String mText;

        public ToastRunnable(String text) {
            mText = text;
        }

        @Override
        public void run() {
            Toast.makeText(NaknadnoFiskalizirajService.this, mText, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * With fiskalizirajSve false, the ids of payment methods marked transakcijski are collected
     * and bills using them are excluded. Results come lowest IdZ first, so bills are retried in
     * that order.
     */
    public static List<Racuni> findUnfiscalized(DaoSession daoSession, boolean fiskalizirajSve) {
        HashSet<Long> ids = new HashSet<Long>(0);

        if (!fiskalizirajSve) {//ako je odabrano da se ne šalju transakcijski računi
            for (NaciniPlacanja npq : daoSession.getNaciniPlacanjaDao().queryBuilder()
                    .where(NaciniPlacanjaDao.Properties.Oznakaf.eq(Common.NACINP_TIP_TRANSAKCIJSKI))
                    .list()) {
                ids.add(npq.getId());
            }
        }

        List<Racuni> racuni = daoSession.getRacuniDao().queryBuilder().where(
                //nefiskalizirani, dozvoljeni
                RacuniDao.Properties.Fiskaliziran.notEq(true),
                RacuniDao.Properties.IdNaciniPlacanja.notIn(ids)
        )
                .orderAsc(RacuniDao.Properties.IdZ)
                .build().list();

        return racuni;
    }
}
