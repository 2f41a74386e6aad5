/*
 * Downloads a new APK through the system DownloadManager and then opens the package installer.
 * onStartCommand deletes earlier APKs of this app from the public Downloads folder, registers a
 * completion receiver and enqueues the request. The receiver matches the broadcast against
 * mDownloadId, checks the status, and on success starts the install view and stops the service.
 */
package co.torrafen.fiskal.service;

import android.annotation.TargetApi;
import android.app.DownloadManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.IBinder;
import android.util.Log;

import co.torrafen.fiskal.FiskalPreferences;
import co.torrafen.fiskal.R;

import java.io.File;
import java.io.FilenameFilter;

/**
 * Koristi DownloadManager za preuzimanje najnovijeg APK-a
 */
@TargetApi(Build.VERSION_CODES.GINGERBREAD)
public class ApkDownloadService extends Service {

  public static final String KEY_DOWNLOAD_URL = "url";

  /**
   * Set by enqueue in startDownload and read by the receiver to ignore other apps' downloads.
   */
  private long mDownloadId;
  private IntentFilter downloadCompleteFilter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
  private BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    @Override
    public void onReceive(Context context, Intent intent) {
      long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
      // ACTION_DOWNLOAD_COMPLETE is broadcast for every download; a missing extra gives -1, which
      // never matches.
      if (downloadId != mDownloadId) {
        return;
      }
      // Unregistered on the first matching broadcast, whether or not the download succeeded.
      unregisterReceiver(downloadReceiver);

      DownloadManager.Query query = new DownloadManager.Query();
      DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
      query.setFilterById(downloadId);
      Cursor c = downloadManager.query(query);
      if (c.moveToFirst()) {
        int columnIndex = c.getColumnIndex(DownloadManager.COLUMN_STATUS);
        if (DownloadManager.STATUS_SUCCESSFUL == c.getInt(columnIndex)) {
          String uriString = c.getString(c.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));

          Intent promptInstall = new Intent(Intent.ACTION_VIEW);
          promptInstall.setDataAndType(
              Uri.parse(uriString),
              "application/vnd.android.package-archive"
          );
          // NEW_TASK is required because the activity is started from a Service context.
          promptInstall.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
          startActivity(promptInstall);
          c.close();
          stopSelf();
          return;
        } else {
          Log.w("FiskalPhone", "Download Failed");
        }
      } else {
        Log.e("FiskalPhone", "Empty row");
      }
      c.close();
    }
  };

  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    deleteOldApks();
    startDownload(intent.getStringExtra(KEY_DOWNLOAD_URL));
    // Not restarted if the system kills the service.
    return START_NOT_STICKY;
  }

  private void startDownload(String downloadUrl) {
    // Registered before enqueueing so that a very fast completion is not missed.
    registerReceiver(downloadReceiver, downloadCompleteFilter);

    DownloadManager dm = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
    Uri uri = Uri.parse(downloadUrl);
    int apkVersion = FiskalPreferences.getInstance(this).getIntResDefault(R.string.key_verzija_na_serveru, 0);
    // For example, app name "Name" and server version 42 give the title "Name-42" and the file
    // "Name-42.apk". The version defaults to 0 when the preference is unset.
    String title = getString(R.string.app_name) + '-' + apkVersion;
    DownloadManager.Request request = new DownloadManager.Request(uri)
        .setAllowedOverRoaming(false)
        .setDescription(getString(R.string.InstallNewApkService_preuzimanje_nove_verzije))
        .setTitle(title)
        .setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, title + ".apk")
        .setMimeType("application/vnd.android.package-archive");
    mDownloadId = dm.enqueue(request);
  }

  /**
   * Brisanje APK-a starijih verzija
   */
  private void deleteOldApks() {
    File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
    File[] oldApkFiles = dir.listFiles(new FilenameFilter() {

      @Override
      public boolean accept(File dir, String filename) {
        // Uses the same "name-" prefix as startDownload, so every earlier download is removed,
        // including one of the same version.
        return filename.startsWith(getString(R.string.app_name) + '-') && filename.endsWith(".apk");
      }
    });
    // listFiles returns null when the folder is missing or unreadable.
    if (oldApkFiles != null) {
      for (File apkFile : oldApkFiles) {
        apkFile.delete();
      }
    }
  }

  @Override
  public IBinder onBind(Intent intent) {
    // Started only, never bound.
    return null;
  }
}
