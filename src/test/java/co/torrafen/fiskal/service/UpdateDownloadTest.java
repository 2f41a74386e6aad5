/*
 * Drives the app-update path from start to finish under Robolectric. A local licence server
 * publishes a newer build. The checking service is run directly and must start the download
 * service, which must queue exactly one DownloadManager request for that build's URL. Reporting
 * that request as finished through the completion broadcast must then start an activity that views
 * the file as an APK.
 */
package co.torrafen.fiskal.service;

import android.app.Application;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import co.torrafen.fiskal.webservice.WebService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDownloadManager;

import standin.LicenceServer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UpdateDownloadTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private LicenceServer server;

    @Before
    public void setUp() throws Exception {
        // A fresh server for each test, stopped in tearDown, so a build published in one test is
        // never seen by another.
        server = LicenceServer.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void newerVersionIsDownloadedAndOffered() {
        server.publish(2, new byte[] {1, 2, 3});
        Intent check = new Intent(app, InstallNewApkService.class);
        // onHandleIntent is called by hand right after create, so the update check runs
        // synchronously on the test thread and its started service can be read at once.
        Robolectric.buildService(InstallNewApkService.class, check).create().get().onHandleIntent(check);
        Intent download = shadowOf(app).getNextStartedService();
        assertEquals(ApkDownloadService.class.getName(), download.getComponent().getClassName());

        // startCommand(0, 1) delivers the download intent with no flags and start id 1, which is
        // what makes the service enqueue its request.
        Robolectric.buildService(ApkDownloadService.class, download).create().startCommand(0, 1);
        ShadowDownloadManager downloads = shadowOf((DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE));
        assertEquals(1, downloads.getRequestCount());
        DownloadManager.Request request = downloads.getRequest(0);
        assertEquals(WebService.defaultDownloadUrl(2), shadowOf(request).getUri().toString());

        // the download manager reports the download done
        shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        // 0L is the id the test expects the only queued request to carry; the receiver runs only
        // once the main looper is idled on the next line.
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0L));
        shadowOf(Looper.getMainLooper()).idle();
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
    }
}
