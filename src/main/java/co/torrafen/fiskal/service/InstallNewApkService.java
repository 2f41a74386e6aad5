/*
 * Checks the web service for a newer app version on the IntentService worker thread. If the
 * server's version is higher than the installed versionCode, it picks a download URL and either
 * hands it to ApkDownloadService on API 9 and above or downloads the file itself. The manual
 * download shows progress in a notification and then opens the installer. Toasts are posted
 * through a Handler created in onCreate, because onHandleIntent does not run on the main thread.
 */
package co.torrafen.fiskal.service;

import android.annotation.TargetApi;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import co.torrafen.fiskal.FiskalPreferences;
import co.torrafen.fiskal.R;
import co.torrafen.fiskal.util.Common;
import co.torrafen.fiskal.webservice.ResponseVersion;
import co.torrafen.fiskal.webservice.WebService;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Calendar;

/**
 * Provjerava s web servisa postoji li nova verzija aplikacije.<br/>
 * Ako postoji, preuzima je, otvara ekran za ažuriranje i ispisuje istu poruku u notifikaciji statusne trake.
 */

public class InstallNewApkService extends WakefulIntentService {

  /**
   * Ako je prisutan onda je korisnik pokrenuo provjeru na zahtjev
   */
  public static final String EXTRA_MANUAL_CHECK = "MANUAL_CHECK";
  /**
   * Target file of the manual download path, set in downloadApk.
   */
  private File apkFile;

  private NotificationHelper notificationHelper;
  private FiskalPreferences preferences;


  @Override
  public void onCreate() {
    super.onCreate();
    // onCreate runs on the main thread, so this Handler posts the toasts there.
    handler = new Handler();
  }

  Handler handler;

  @Override
  protected void onHandleIntent(Intent intent) {
    // vrati versionCode trenutne verzije
    int version = 0;
    String packageName = getPackageName();
    try {
      version = getPackageManager().getPackageInfo(packageName, 0).versionCode;
    } catch (PackageManager.NameNotFoundException e) {
      e.printStackTrace();
    }

    // provjeri je li postoji nova verzija na www-u
    preferences = FiskalPreferences.getInstance(this);
    ResponseVersion responseVersion = WebService.checkVersion(this, preferences);

    if (!responseVersion.success) {
      handler.post(new ToastRunnable(this, getString(R.string.errNeuspjesno_povezivanje_sa_serverom)));
    } else {
      long now = Calendar.getInstance().getTimeInMillis();
      // The check time is saved only when the server answered successfully.
      preferences.setLong(R.string.key_verzija_zadnja_provjera, now);

      boolean manualCheck = false;
      Bundle extras = intent.getExtras();
      if (null != extras) {
        // Defaults to false when extras or the key are absent.
        manualCheck = extras.getBoolean(EXTRA_MANUAL_CHECK);
      }
      // An equal version counts as current. For example, installed 42 and server 42 give no
      // download, only a toast on a manual check.
      if (version >= responseVersion.version) {
        if (manualCheck) {
          handler.post(new ToastRunnable(this, getString(R.string.errNajnovija_verzija_aplikacije_vec_je_instalirana_na_ovom_uredjaju)));
        }
      } else {
        if (manualCheck) {
          handler.post(new ToastRunnable(this, getString(R.string.pokrenuto_preuzimanje)));
        }
        // skini novu verziju s www-a
        String downloadUrl = responseVersion.urlDownload;
        // A null or empty URL from the server falls back to one built from the server version.
        if (!TextUtils.isEmpty(responseVersion.urlDownload)) {
          downloadUrl = responseVersion.urlDownload;
        } else {
          //fallback
          downloadUrl = WebService.defaultDownloadUrl(responseVersion.version);
        }
        String changesUrl = responseVersion.urlChangelog;

        // DownloadManager exists from Gingerbread (API 9); older devices use the manual
        // downloadApk path.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
          startApkDownloadService(downloadUrl);
        } else {
          downloadApk(downloadUrl, changesUrl);
        }
      }
    }
  }


  /**
   * Runnable za postavaranje poruke u Toast
   */
  private class ToastRunnable implements Runnable {
    private Context context;

    public ToastRunnable(Context context, String message) {
      this.context = context;
      this.message = message;
    }

    String message;

    @Override
    public void run() {
      Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }
  }

  /**
   * Skida instalacijski paket s s interneta.<br/>
   * Nakon skidanja apk-a otvara ekran za ažuriranje i ispisuje istu poruku u notifikaciji
   */
  private void downloadApk(String downloadUrl, String changesUrl) {
    // The notification is created before any download step, because updateProgress and
    // showCompleted rely on its builder.
    notificationHelper = new NotificationHelper(this);
    notificationHelper.showDownloadStarted();

    // Prepare a local file to target
    String outputFile = getPackageName() + ".apk";
    // Only the first reported mount is used. With none, only an error toast is shown.
    String[] extStorage = Common.getExternalStorageMounts();
    if (extStorage.length > 0) {

      apkFile = new File(extStorage[0], outputFile);
      // Removes a previous file of the same name; the result of delete is ignored.
      apkFile.delete();
      InputStream input = null;
      OutputStream output = null;
      try {
        URL url = new URL(downloadUrl);
        URLConnection connection = url.openConnection();

        input = connection.getInputStream();
        // getContentLength returns -1 when the length is unknown, and progress updates are then
        // skipped.
        int fileLength = connection.getContentLength();
        Log.v("FiskalPhone", "DOWNLOAD APK1 to " + apkFile + " getExternalStorageState " + Environment.getExternalStorageState());
        output = new BufferedOutputStream(new FileOutputStream(apkFile));
        byte data[] = new byte[1024];
        int count;
        int totalBytes = 0;
        while ((count = input.read(data)) != -1) {
          output.write(data, 0, count);
          totalBytes += count;
          Log.v("FiskalPhone", "totalBytes " + totalBytes);
          if (fileLength > 0) {
            // 100L keeps the product in long arithmetic, since a 30,000,000-byte total times 100
            // would overflow int. For example, 512000 of 1024000 bytes gives 50.
            notificationHelper.updateProgress((int) (totalBytes * 100L / fileLength));
          }
        }
        input.close();
        output.flush();
        output.close();
        // Waits one second after closing the file before prompting for the install.
        Thread.sleep(1000);// wait 1s before installing the apk
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
        startActivity(intent);
        // Shows a clickable "what's new" notification when a changelog URL exists, otherwise
        // cancels the notification.
        notificationHelper.showCompleted(changesUrl);
      } catch (Exception e) {
        e.printStackTrace();
        handler.post(new ToastRunnable(this, e.getMessage()));
        Common.showError(null, e);
        // Passing null cancels the progress notification on failure.
        notificationHelper.showCompleted(null);
      } finally {
        // Repeats the close so the streams are also closed when an exception skipped the explicit
        // closes.
        Common.closeQuietly(input);
        Common.closeQuietly(output);
      }
    } else {
      handler.post(new ToastRunnable(this, getString(R.string.errNe_postoji_prostor_za_pohranu_apk_datoteke)));
    }
  }

  /**
   * Helper klasa za ispis poruka u status bar
   */
  public static class NotificationHelper {

    /**
     * A fixed id, so every call updates or cancels the same notification.
     */
    private static final int NOTIFICATION_ID = 4;

    private NotificationManager notificationManager;
    private Context context;
    private NotificationCompat.Builder builder;

    public NotificationHelper(Context context) {
      this.context = context;
    }

    private CharSequence contentTitle;
    private PendingIntent contentIntent;

    /**
     * Ispiši poruku o preuzimanju
     */
    public void showDownloadStarted() {
      // Must run before updateProgress or showCompleted, since it creates notificationManager,
      // builder and contentTitle.
      notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
      String contentText = context.getString(R.string.InstallNewApkService_preuzimanje_nove_verzije);
      long when = System.currentTimeMillis();

      builder = new NotificationCompat.Builder(context).setSmallIcon(android.R.drawable.stat_sys_download)
          .setTicker(contentText)
          .setWhen(when);
      contentTitle = context.getString(R.string.InstallNewApkService_preuzimanje_nove_verzije_sa_servera);
      contentText = String.format(context.getString(R.string.InstallNewApkService_format_posto_dovrseno), 0);

      Intent notificationIntent = new Intent();
      // Wraps an Intent with no action or component.
      contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, 0);
      // Ongoing, so the user cannot swipe it away while the download runs.
      builder.setContentTitle(contentTitle).setContentText(contentText).setContentIntent(contentIntent).setOngoing(true);
      notificationManager.notify(NOTIFICATION_ID, builder.build());
    }

    public void updateProgress(int progress) {
      // The percent value fills the format string, for example 50 for half done.
      String contentText = String.format(context.getString(R.string.InstallNewApkService_format_posto_dovrseno), progress);
      builder.setContentTitle(contentTitle).setContentText(contentText).setContentIntent(contentIntent);
      notificationManager.notify(NOTIFICATION_ID, builder.build());
    }

    /**
     * Ispiši poruku o dovršetku preuzimanja
     */
    public void showCompleted(String changesLink) {
      if (!TextUtils.isEmpty(changesLink)) {
        contentTitle = context.getString(R.string.InstallNewApkService_preuzimanje_dovrseno);
        String contentText = context.getString(R.string.InstallNewApkService_kliknite_da_biste_vidjeli_sto_je_novoga_u_ovoj_verziji);
        Uri changesUri = Uri.parse(changesLink);
        Intent notificationIntent = new Intent(Intent.ACTION_VIEW, changesUri);
        contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, Intent.FLAG_ACTIVITY_NEW_TASK);
        // Auto-cancel dismisses the notification when it is tapped; the icon switches from the
        // download icon to the info icon.
        builder.setContentTitle(contentTitle).setContentText(contentText).setContentIntent(contentIntent).setSmallIcon(R.drawable.ic_stat_info).setAutoCancel(true);
        notificationManager.notify(NOTIFICATION_ID, builder.build());
      } else {
        notificationManager.cancel(NOTIFICATION_ID);
      }
    }
  }

  @TargetApi(9)
  public void startApkDownloadService(String downloadUrl) {

    // Start ApkDownloadService
    Intent downloadService = new Intent(this, ApkDownloadService.class);
    // Read back by ApkDownloadService.onStartCommand under the same key.
    downloadService.putExtra(ApkDownloadService.KEY_DOWNLOAD_URL, downloadUrl);
    startService(downloadService);
  }
}
