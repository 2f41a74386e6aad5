/*
 * Exercises the licence check, device registration and version check against a LicenceServer that
 * each test starts and stops. The licence tests set a PLUS licence and a last good check some days
 * back. They then run CheckLicenseIntentService by hand and read the licence type it leaves in
 * FiskalPreferences. The tests expect the server to refuse both the licence and the registration,
 * so only the age of the last good check decides between keeping PLUS and falling back to DEMO.
 */
package co.torrafen.fiskal.webservice;

import android.app.Application;
import android.content.Intent;
import android.provider.Settings;

import co.torrafen.fiskal.FiskalPreferences;
import co.torrafen.fiskal.R;
import co.torrafen.fiskal.service.InstallNewApkService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.LicenceServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WebServiceTest {
    /**
     * 86,400,000 ms. Because it is a long, days * DAY_MS is computed in long arithmetic, so 8 days
     * gives 691,200,000.
     */
    private static final long DAY_MS = 24L * 60 * 60 * 1000;

    private Application app;
    private FiskalPreferences prefs;
    private LicenceServer server;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        prefs = FiskalPreferences.getInstance(app);
        // every device has an id; Robolectric's has none until one is set
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        server = LicenceServer.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Runs the licence check as the app starts it, with the last good check the given days ago. */
    private int checkLicenceDaysAfterLastCheck(int days) {
        prefs.setInt(R.string.key_licenca_tip, License.TIP_LICENCE_PLUS);
        prefs.setLong(R.string.key_licenca_last_check, System.currentTimeMillis() - days * DAY_MS);
        // Under Robolectric, start() only records the intent. The service is then run here, on the
        // test thread, by calling onHandleIntent with that same intent.
        CheckLicenseIntentService.start(app);
        Intent intent = shadowOf(app).getNextStartedService();
        Robolectric.buildService(CheckLicenseIntentService.class, intent).create().get().onHandleIntent(intent);
        // The request's m parameter tells the server calls apart: 2 for this licence check and 3
        // for the registration below.
        assertEquals("2", server.lastRequest.get("m"));
        return prefs.getInt(R.string.key_licenca_tip, -1);
    }

    @Test
    public void refusedLicenceIsKeptWithinTheAllowedDays() {
        assertEquals(License.TIP_LICENCE_PLUS, checkLicenceDaysAfterLastCheck(2));
    }

    @Test
    public void refusedLicenceFallsBackToDemoAfterTheAllowedDays() {
        // 2 days keeps PLUS and 8 days drops to DEMO, so the allowed span ends somewhere between
        // them.
        assertEquals(License.TIP_LICENCE_DEMO, checkLicenceDaysAfterLastCheck(8));
    }

    @Test
    public void refusedRegistration() {
        assertFalse(WebService.register(prefs, app));
        assertEquals("3", server.lastRequest.get("m"));
    }

    @Test
    public void versionCheckStoresTheServerVersion() {
        new NewVersion(app).checkVersionAndDownloadIfRequired();
        assertEquals(1, prefs.getInt(R.string.key_verzija_na_serveru, -1));
        // With only version 1 on the server, the check stores that number and starts no service.
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void criticalNewerVersionStartsTheInstall() {
        server.publish(2, new byte[] {1, 2, 3});
        new NewVersion(app).checkVersionAndDownloadIfRequired();
        assertEquals(2, prefs.getInt(R.string.key_verzija_na_serveru, -1));
        assertEquals(InstallNewApkService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());
    }
}
