/*
 * Robolectric tests of the Moneta setup and payment screens against a MonetaServer started for
 * each test with the PIN "1234". Before each test the merchant's .p12 is copied into the app's
 * files directory, as the file pickers leave it. The setup helper then logs in through
 * MonetaSetupActivity, and pay or the order screen opens MonetaActivity and waits for a token.
 * waitFor idles the main looper while polling so results posted back to the main thread are
 * delivered. The tests cover PIN storage and refusal, a paid token becoming a printed and then
 * reversed receipt, reconnecting after the static connection is cleared, and a declined token
 * being replaced.
 */
package co.torrafen.fiskal.moneta;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import co.torrafen.fiskal.FiskalApplicationBase;
import co.torrafen.fiskal.FiskalPreferences;
import co.torrafen.fiskal.R;
import co.torrafen.fiskal.dao.Artikli;
import co.torrafen.fiskal.dao.Narudzbe;
import co.torrafen.fiskal.dao.NarudzbeHdr;
import co.torrafen.fiskal.dao.Npu;
import co.torrafen.fiskal.dao.PorezneGrupe;
import co.torrafen.fiskal.dao.Printeri;
import co.torrafen.fiskal.dao.Racuni;
import co.torrafen.fiskal.fiskalizacija.RacunIspisNakonFiskalizacije;
import co.torrafen.fiskal.printer_devices.PrinterDevice;
import co.torrafen.fiskal.ui.activity.MonetaActivity;
import co.torrafen.fiskal.ui.activity.NarudzbaActivity;
import co.torrafen.fiskal.util.Common;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.function.BooleanSupplier;

import standin.MonetaServer;
import standin.ReceiptPrinter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MonetaTest {
    /**
     * Started fresh in setUp and stopped in tearDown, so every test sees only its own
     * transactions.
     */
    private MonetaServer moneta;
    private FiskalApplicationBase app;

    /** Moneta pays orders in the Slovenian flavour */
    @BeforeClass
    public static void slovenianFlavour() {
        // The property is set before any test of the class runs and cleared after all of them, so
        // other test classes keep the default flavour.
        System.setProperty("fiskal.flavour", "si");
    }

    @AfterClass
    public static void defaultFlavour() {
        System.clearProperty("fiskal.flavour");
    }

    @Before
    public void setUp() throws Exception {
        // "1234" is the PIN this server accepts: setup("1234") succeeds and setup("9999") is
        // refused.
        moneta = MonetaServer.start("1234");
        app = (FiskalApplicationBase) RuntimeEnvironment.getApplication();
        // the merchant's certificate as the file pickers copy it
        try (InputStream in = MonetaTest.class.getResourceAsStream("/moneta/merchant.p12")) {
            // REPLACE_EXISTING lets the copy overwrite a certificate already in the files
            // directory instead of failing.
            Files.copy(in, new File(app.getFilesDir(), Common.MONETA_FILE_NAME).toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
    }

    @After
    public void tearDown() {
        moneta.stop();
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Polls up to 200 times at 50 ms (about 10 seconds), idling the main looper each round.
        // The final assertTrue fails the test if the condition still does not hold.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    private MonetaSetupActivity setup(String pin) throws Exception {
        // The password comes from the server. The PIN checkbox is ticked only when a PIN is
        // passed, with an empty PIN field otherwise.
        MonetaSetupActivity activity = Robolectric.buildActivity(MonetaSetupActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.password_moneta)).setText(MonetaServer.PASSWORD);
        ((CheckBox) activity.findViewById(R.id.pin_postoji)).setChecked(pin != null);
        ((EditText) activity.findViewById(R.id.pin_moneta)).setText(pin == null ? "" : pin);
        // OK is enabled directly before the click. The method returns once any toast appears,
        // which is how the login reports both success and failure.
        activity.findViewById(R.id.ok).setEnabled(true);
        activity.findViewById(R.id.ok).performClick();
        waitFor(() -> ShadowToast.getLatestToast() != null);
        return activity;
    }

    @Test
    public void setupLogsInWithTheCertificateAndStoresThePinEncrypted() throws Exception {
        MonetaSetupActivity activity = setup("1234");
        // On success the toast shows the merchant name the server returns.
        assertEquals("Trgovina Test", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        String stored = FiskalPreferences.getInstance(app).getString(R.string.key_moneta_pin, null);
        assertNotNull(stored);
        // Only inequality with the plain PIN is checked, not any particular encoding.
        assertFalse("1234".equals(stored));
    }

    @Test
    public void setupWithAWrongPinIsRefused() throws Exception {
        MonetaSetupActivity activity = setup("9999");
        assertEquals("Invalid PIN", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        // A refused PIN leaves nothing stored under key_moneta_pin.
        assertEquals(null, FiskalPreferences.getInstance(app).getString(R.string.key_moneta_pin, null));
    }

    private ActivityController<MonetaActivity> pay(NarudzbeHdr order) throws Exception {
        // Opens MonetaActivity directly for the order's id and returns once the token view shows
        // text, meaning a token was created.
        Intent intent = new Intent(app, MonetaActivity.class).putExtra(MonetaActivity.KEY_ID_NARUDZBE, order.getId());
        ActivityController<MonetaActivity> controller = Robolectric.buildActivity(MonetaActivity.class, intent).setup();
        TextView token = controller.get().findViewById(R.id.tvToken);
        waitFor(() -> token.getText().length() > 0);
        return controller;
    }

    private NarudzbeHdr order() {
        NarudzbeHdr order = new NarudzbeHdr();
        // The discount is set explicitly before the insert. After the insert the entity holds its
        // generated id, which the payment intent and order lines need.
        order.setPopustPosto(0.0);
        app.getDaoSession().getNarudzbeHdrDao().insert(order);
        return order;
    }

    @Test
    @Config(shadows = { ReceiptPrinter.Socket.class, ReceiptPrinter.Clock.class })
    public void paidTokenMakesTheReceiptPrintedWithItsMonetaBlockAndIsReversedFromTheList() throws Exception {
        // receipts are signed with the demo certificate in the training mode
        FiskalPreferences.getInstance(app).setString(R.string.key_mode, Common.MODE_TRAINING);
        // Both the mode preference and the database are switched to training. The tax group read
        // below therefore comes from the training database, which must hold at least one.
        app.switchDatabase(Common.MODE_TRAINING, new Handler(Looper.getMainLooper()));
        setup(null);
        NarudzbeHdr order = order();
        PorezneGrupe pdv = app.getDaoSession().getPorezneGrupeDao().loadAll().get(0);
        Artikli kava = new Artikli();
        kava.setNaziv("Kava");
        // The price is in hundredths: 1220 prints later as "ZNESEK: 12.20 EUR".
        kava.setCijena(1220);
        kava.setIdPorezneGrupe(pdv.getId());
        app.getDaoSession().getArtikliDao().insert(kava);
        // The order line ties the article, its tax group and the order together by id.
        app.getDaoSession().getNarudzbeDao().insert(new Narudzbe(null, 100, 1220, 1, 0, "Kava", true, 1L, kava.getId(), pdv.getId(), 0, order.getId()));
        // the order's screen starts the payment for a payment method that asks for Moneta
        NarudzbaActivity narudzba = Robolectric.buildActivity(NarudzbaActivity.class,
                new Intent(app, NarudzbaActivity.class).putExtra(NarudzbaActivity.EXTRA_ID_NARUDZBE, order.getId())).setup().get();
        Npu npu = new Npu();
        npu.setOznakaNpu("B1");
        // Choosing the "B1" payment method makes NarudzbaActivity start MonetaActivity for a
        // result. The test builds that activity from the captured intent itself.
        narudzba.onNpuSelected(npu, 1L, null, true);
        Intent payment = shadowOf(narudzba).getNextStartedActivityForResult().intent;
        ActivityController<MonetaActivity> controller = Robolectric.buildActivity(MonetaActivity.class, payment).setup();
        MonetaActivity activity = controller.get();
        TextView tokenView = activity.findViewById(R.id.tvToken);
        waitFor(() -> tokenView.getText().length() > 0);
        String token = tokenView.getText().toString();
        // A fresh token is shown with the status "Created".
        assertEquals("Created", ((TextView) activity.findViewById(R.id.tvStatus)).getText().toString());
        // the new token is kept on the order
        assertEquals(token, app.getDaoSession().getNarudzbeHdrDao().load(order.getId()).getToken());

        // The server marks the token paid. OK then makes the activity check it and finish with
        // RESULT_OK.
        moneta.pay(token);
        activity.findViewById(R.id.btnOk).performClick();
        waitFor(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());

        // the paid order becomes a receipt with the transaction, printed as after fiscalization
        shadowOf(narudzba).receiveResult(payment, Activity.RESULT_OK, shadowOf(activity).getResultIntent());
        // Idling runs the order screen's result handling. The latest toast is the assertion
        // message, so a failure shows what the screen reported.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ShadowToast.getTextOfLatestToast(), NarudzbaActivity.RESULT_KREIRAN_RACUN, shadowOf(narudzba).getResultCode());
        Racuni racun = app.getDaoSession().getRacuniDao().load(
                shadowOf(narudzba).getResultIntent().getLongExtra(NarudzbaActivity.EXTRA_ID_RACUNA, -1));
        // The printer capture is cleared so only this receipt's bytes are read. A Bluetooth
        // printer row is then inserted and passed to PRINTER1 as its id string.
        ReceiptPrinter.reset();
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        Printeri printer = new Printeri(null, "Pisac", Common.DriverPrinterTip.BLUETOOTH.getDriverId(), "00:11:22:33:44:55",
                32, false, true, PrinterDevice.Codepage.CP852.ordinal(), 1, null);
        app.getDaoSession().getPrinteriDao().insert(printer);
        new RacunIspisNakonFiskalizacije(app, app.getDaoSession(), racun)
                .dispatchRacun(RacunIspisNakonFiskalizacije.RacunOdrediste.PRINTER1, "" + printer.getId());
        // Printing runs asynchronously. The text is read once it contains "STATUS: 3".
        waitFor(() -> ReceiptPrinter.receivedText().contains("STATUS: 3"));
        String printed = ReceiptPrinter.receivedText();
        assertTrue(printed, printed.contains("MONETA TRANSAKCIJA") && printed.contains(MonetaServer.ISSUER)
                && printed.contains("ZNESEK: 12.20 EUR"));
        String vcn = moneta.transactions.values().iterator().next().vcn;
        // Only characters 15 to 18 of the server's VCN are printed, between two X marks. That is
        // substring(15, 19), four characters.
        assertTrue(printed, printed.contains("VCN: X" + vcn.substring(15, 19) + "X"));

        MonetaTransactionList list = Robolectric.buildActivity(MonetaTransactionList.class).setup().get();
        ListView listView = (ListView) ((android.view.ViewGroup) list.findViewById(android.R.id.content)).getChildAt(0);
        // The list's ListView is the first child of the content view. Its adapter must come up
        // with exactly this one transaction.
        waitFor(() -> listView.getAdapter() != null && listView.getAdapter().getCount() == 1);
        // Answering yes for row 0 starts the reversal. The server's transaction then reaches
        // status 14.
        list.onDaNeOdgovor(0, true);
        waitFor(() -> moneta.transactions.values().iterator().next().status == 14);
    }

    @Test
    public void afterARestartTheStartConnectsThePaymentAgain() throws Exception {
        // Setup stores the certificate and password. The next line sets the set-up flag that
        // app.onCreate checks.
        setup(null);
        // as SettingsActivity marks it when the setup returns
        FiskalPreferences.getInstance(app).setBoolean(R.string.key_moneta_set_up, true);
        // a restart: the static connection is gone, the application starts again
        Field factory = Service.class.getDeclaredField("sslSocketFactory");
        Field url = Service.class.getDeclaredField("serviceUrl");
        factory.setAccessible(true);
        url.setAccessible(true);
        // Both static fields are cleared through reflection. app.onCreate must then restore both.
        factory.set(null, null);
        url.set(null, null);
        app.onCreate();
        waitFor(() -> {
            try {
                return url.get(null) != null && factory.get(null) != null;
            } catch (IllegalAccessException e) {
                // BooleanSupplier cannot throw a checked exception, so IllegalAccessException is
                // rethrown as an AssertionError.
                throw new AssertionError(e);
            }
        });
        pay(order());
        // The reconnected service creates exactly one transaction on the server.
        assertEquals(1, moneta.transactions.size());
    }

    @Test
    public void declinedTokenIsReplacedAndThePaymentStaysOpen() throws Exception {
        setup(null);
        ActivityController<MonetaActivity> controller = pay(order());
        MonetaActivity activity = controller.get();
        TextView token = activity.findViewById(R.id.tvToken);
        String declined = token.getText().toString();
        // After the decline and OK, the token view must change to a new token. The status returns
        // to "Created" and the activity stays open.
        moneta.decline(declined);
        activity.findViewById(R.id.btnOk).performClick();
        waitFor(() -> !declined.equals(token.getText().toString()));
        assertEquals("Created", ((TextView) activity.findViewById(R.id.tvStatus)).getText().toString());
        assertFalse(activity.isFinishing());
    }
}
