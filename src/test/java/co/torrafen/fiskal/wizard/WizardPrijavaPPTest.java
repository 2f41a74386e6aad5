/*
 * Drives the certificate-installation and address-change wizards under Robolectric. A CisServer on
 * port 8449 holds the demo keystore, and a LicenceServer answers the registration. The tests check
 * the preferences and the single PrijavePp row the wizards leave behind. setUp copies
 * demo_cert.pfx into the cache directory as the user's file. installCertificate feeds that file
 * through a faked picker result, while installedCertificate moves it into place to skip the
 * wizard. The helpers work on the fragment view of the pager's current page and idle the main
 * looper after each action, so that posted UI work runs before the next step. tearDown clears the
 * preferences and stops both servers.
 */
package co.torrafen.fiskal.wizard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.preference.Preference;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import co.torrafen.fiskal.FiskalApplicationBase;
import co.torrafen.fiskal.FiskalPreferences;
import co.torrafen.fiskal.R;
import co.torrafen.fiskal.dao.PrijavePp;
import co.torrafen.fiskal.ui.activity.FilePickerActivity;
import co.torrafen.fiskal.ui.activity.SettingsActivity;
import co.torrafen.fiskal.util.Common;
import co.torrafen.fiskal.util.SimpleProtector;
import co.torrafen.fiskal.wizard.model.UvozCertifikataWizardModel;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.security.KeyStore;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import cis.CisServer;
import standin.LicenceServer;

/**
 * The certificate and address change wizards, started from Settings, against the CIS stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class WizardPrijavaPPTest {
    private FiskalApplicationBase app;
    private FiskalPreferences prefs;
    private CisServer cis;
    private LicenceServer licence;
    /**
     * The user's certificate copy. installedCertificate moves it away, so each test can use it for
     * only one of the two paths.
     */
    private File pfx;

    @Before
    public void setUp() throws Exception {
        app = (FiskalApplicationBase) RuntimeEnvironment.getApplication();
        prefs = FiskalPreferences.getInstance(app);
        // The same resource password opens the keystore here, is passed to CisServer, and is typed
        // or stored as the correct password in the tests.
        char[] password = app.getString(R.string.password_demo_cert).toCharArray();
        KeyStore taxpayers = KeyStore.getInstance("PKCS12");
        try (InputStream in = app.getAssets().open("demo_cert.pfx")) {
            taxpayers.load(in, password);
        }
        cis = new CisServer(8449, taxpayers, password);
        // every device has an id; Robolectric's has none until one is set
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        licence = LicenceServer.start();
        // the user's certificate file, as it lies on the device before the wizard installs it
        pfx = new File(app.getCacheDir(), "moj_cert.p12");
        // Copies the asset in 8 KB chunks. The loop ends when read returns -1 at the end of the
        // stream.
        try (InputStream in = app.getAssets().open("demo_cert.pfx"); FileOutputStream out = new FileOutputStream(pfx)) {
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
        }
    }

    @After
    public void tearDown() {
        // the preferences object outlives the test's application: the next test starts without these settings
        prefs.getPreferences().edit().clear().commit();
        cis.stop();
        licence.stop();
    }

    @Test
    public void certificateWizardFromSettingsRegistersThePremisesAndSwitchesFiscalizationOn() throws Exception {
        SettingsActivity settings = Robolectric.setupActivity(SettingsActivity.class);
        // Switching fiscalization on makes the settings screen start the certificate wizard. The
        // wizard is built from that captured intent, so it gets whatever extras the settings put
        // in.
        settings.onPreferenceChange(settings.findPreference(app.getString(R.string.key_fiskalizacija)), true);
        Intent start = shadowOf(settings).getNextStartedActivity();
        WizardInstalacijaCertifikata wizard = Robolectric.buildActivity(WizardInstalacijaCertifikata.class, start).setup().get();

        installCertificate(wizard, app.getString(R.string.password_demo_cert));
        next(wizard);
        // the OIB comes from the certificate
        assertEquals("12345678903", text(wizard, R.id.oib).getText().toString());
        text(wizard, R.id.email).setText("blagajna@primjer.hr");
        next(wizard);
        choose(wizard, UvozCertifikataWizardModel.CHOICE_FIZICKA);
        next(wizard);
        fillPhysicalAddress(wizard, "Ilica");
        next(wizard);
        // After the address page, two more next clicks are needed. The wizard then finishes
        // asynchronously, which awaitFinish waits for.
        next(wizard);
        awaitFinish(wizard);

        // Hands the wizard's result code back to the settings screen, as Android would when the
        // wizard closes. The fiscalization switch is only checked after that.
        shadowOf(settings).receiveResult(start, shadowOf(wizard).getResultCode(), null);
        assertTrue(prefs.getBoolean(R.string.key_fiskalizacija, false));
        // The header is built from the address typed by fillPhysicalAddress: street "Ilica" plus
        // house number "1" on the first line, postcode "10000" plus place "Zagreb" on the second.
        assertEquals("Ilica 1\n10000 Zagreb", prefs.getString(R.string.key_racun_header, null));
        PrijavePp prijava = registered();
        assertEquals("12345678903", prijava.getOib());
        assertEquals("Ilica", prijava.getUlica());
    }

    @Test
    public void addressChangeFromSettingsRegistersTheNewAddress() throws Exception {
        // The address wizard needs an installed certificate and password. This sets them up
        // without running the certificate wizard.
        installedCertificate();
        SettingsActivity settings = Robolectric.setupActivity(SettingsActivity.class);
        Preference promjena = settings.findPreference(app.getString(R.string.key_poslovniprostor_promjena_adrese));
        settings.onPreferenceClick(promjena);
        Intent start = shadowOf(settings).getNextStartedActivity();
        WizardPromjenaAdrese wizard = Robolectric.buildActivity(WizardPromjenaAdrese.class, start).setup().get();

        // The virtual choice leads to a single description field instead of the street, number and
        // place fields.
        choose(wizard, UvozCertifikataWizardModel.CHOICE_VIRTUALNA);
        next(wizard);
        text(wizard, R.id.adresa_opis).setText("Tržnica, štand 5");
        next(wizard);
        next(wizard);
        awaitFinish(wizard);

        // The default of true makes the assert fail if the key was never written.
        assertFalse(prefs.getBoolean(R.string.key_adresa_je_fizicka, true));
        assertEquals("Tržnica, štand 5", registered().getOstaliTipoviPp());
        // the registration with the licence server, which refuses it, is left pending
        for (int i = 0; i < 100 && !prefs.getBoolean(R.string.key_registracija_ceka, false); i++) {
            Thread.sleep(50);
        }
        assertEquals("3", licence.lastRequest.get("m"));
        assertTrue(prefs.getBoolean(R.string.key_registracija_ceka, false));
    }

    @Test
    public void thePasswordSettingKeepsOnlyThePasswordThatOpensTheInstalledCertificate() throws Exception {
        installedCertificate();
        // The encrypted form written by installedCertificate.
        String stored = prefs.getString(R.string.key_password, "");
        SettingsActivity settings = Robolectric.setupActivity(SettingsActivity.class);
        // A password that does not open the certificate file leaves the stored value untouched.
        typePassword(settings, "kriva lozinka");
        assertEquals(stored, prefs.getString(R.string.key_password, ""));

        prefs.setString(R.string.key_password, "");
        typePassword(settings, app.getString(R.string.password_demo_cert));
        // After the setting is cleared, the right password must bring back exactly the earlier
        // string. This relies on SimpleProtector.encrypt giving the same output for the same
        // password.
        assertEquals(stored, prefs.getString(R.string.key_password, ""));
    }

    /** The password setting's dialog, answered with typed. */
    private void typePassword(SettingsActivity settings, String typed) {
        settings.onPreferenceClick(settings.findPreference(app.getString(R.string.key_password)));
        // The click opens an AlertDialog whose content view is an EditText. The typed text is
        // confirmed with the positive button, and the looper is then idled so the dialog's handler
        // runs.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText(typed);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aRequiredFieldLeftEmptyStopsTheWizard() throws Exception {
        installedCertificate();
        WizardPromjenaAdrese wizard = Robolectric.setupActivity(WizardPromjenaAdrese.class);
        choose(wizard, UvozCertifikataWizardModel.CHOICE_FIZICKA);
        next(wizard);
        fillPhysicalAddress(wizard, "");
        // With the street empty, the next button stays disabled.
        assertFalse(wizard.findViewById(R.id.next_button).isEnabled());
        text(wizard, R.id.ulica).setText("Ilica");
        // The button's state only changes once posted work has run, hence the idle before the
        // check.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(wizard.findViewById(R.id.next_button).isEnabled());
    }

    @Test
    public void aWrongCertificatePasswordInstallsNothing() throws Exception {
        WizardInstalacijaCertifikata wizard = Robolectric.setupActivity(WizardInstalacijaCertifikata.class);
        installCertificate(wizard, "kriva lozinka");
        assertFalse(wizard.findViewById(R.id.next_button).isEnabled());
        // A failed install must not copy anything to the file name the app loads the certificate
        // from.
        assertFalse(new File(app.getFilesDir(), Common.CERTIFIKAT_FILE_NAME).exists());
    }

    /** What a finished certificate wizard leaves behind. */
    private void installedCertificate() throws Exception {
        // Moves the cache copy to the app's certificate file, as a finished certificate wizard
        // would.
        pfx.renameTo(new File(app.getFilesDir(), Common.CERTIFIKAT_FILE_NAME));
        // The password is stored encrypted, in the form the settings test later compares against.
        prefs.setString(R.string.key_password, SimpleProtector.encrypt(app.getString(R.string.password_demo_cert)));
        prefs.setString(R.string.key_email, "blagajna@primjer.hr");
    }

    /** Picks the file in the file picker the page opens, types the password and installs. */
    private void installCertificate(Activity wizard, String password) {
        currentPage(wizard).findViewById(R.id.browse).performClick();
        // The picker activity itself is never run. Its result is faked with the chosenFile extra
        // pointing at the cache copy.
        Intent pick = shadowOf(wizard).getNextStartedActivity();
        assertEquals(FilePickerActivity.class.getName(), pick.getComponent().getClassName());
        shadowOf(wizard).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("chosenFile", pfx.getPath()));
        text(wizard, R.id.lozinka).setText(password);
        // Install only after the password is typed. Idling afterwards lets the page show the
        // outcome and update the next button.
        currentPage(wizard).findViewById(R.id.instaliraj).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Everything except the street is fixed, so a test can leave just the street empty to see the
     * wizard stop.
     */
    private void fillPhysicalAddress(Activity wizard, String ulica) {
        text(wizard, R.id.ulica).setText(ulica);
        text(wizard, R.id.kucni_broj).setText("1");
        text(wizard, R.id.broj_poste).setText("10000");
        text(wizard, R.id.naselje).setText("Zagreb");
        text(wizard, R.id.opcina).setText("Zagreb");
        shadowOf(Looper.getMainLooper()).idle();
    }

    private PrijavePp registered() {
        List<PrijavePp> rows = app.getDaoSession().getPrijavePpDao().loadAll();
        // Exactly one registered premises row is expected. A second registration or none fails
        // here.
        assertEquals(1, rows.size());
        return rows.get(0);
    }

    private static View currentPage(Activity wizard) {
        ViewPager pager = (ViewPager) wizard.findViewById(R.id.pager);
        // For a position whose fragment already exists, the support pager adapters return that
        // fragment instead of making a new one, so this reads the page on screen.
        return ((Fragment) pager.getAdapter().instantiateItem(pager, pager.getCurrentItem())).getView();
    }

    private static EditText text(Activity wizard, int id) {
        return (EditText) currentPage(wizard).findViewById(id);
    }

    private static void choose(Activity wizard, String choice) {
        ListView list = (ListView) currentPage(wizard).findViewById(android.R.id.list);
        // Every item equal to choice is clicked, not just the first. The click passes no view,
        // only the position and id.
        for (int i = 0; i < list.getCount(); i++) {
            if (choice.equals(list.getItemAtPosition(i))) {
                list.performItemClick(null, i, i);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void next(Activity wizard) {
        wizard.findViewById(R.id.next_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper, where the registration's answer is posted, until the wizard closes. */
    private static void awaitFinish(Activity wizard) throws InterruptedException {
        // Polls for up to 500 × 20 ms = 10 s, idling the looper each round so that the
        // registration answer posted to it can close the wizard.
        for (int i = 0; i < 500 && !wizard.isFinishing(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(wizard.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(wizard).getResultCode());
    }
}
