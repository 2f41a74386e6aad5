/*
 * Drives the Croatian fiscalization jobs end to end under Robolectric, in the demo café mode,
 * against a local CIS server that is started for each test. setUp switches the app to that mode's
 * database, takes its certificate and registers the test on the event bus, so the two subscriber
 * methods collect echo and premises replies into a shared list. Each test starts a job through the
 * certificate. waitFor then idles the main looper until the saved receipt or the event list shows
 * the result. Finally the test checks the stored fields, the XML last sent to the server,
 * notifications, broadcasts and started activities.
 */
package co.torrafen.fiskal.fiskalizacija.hr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import co.torrafen.fiskal.FiskalApplicationBase;
import co.torrafen.fiskal.FiskalPreferences;
import co.torrafen.fiskal.R;
import co.torrafen.fiskal.dao.DaoSession;
import co.torrafen.fiskal.dao.Narudzbe;
import co.torrafen.fiskal.dao.PrijavePp;
import co.torrafen.fiskal.dao.Racuni;
import co.torrafen.fiskal.fiskalizacija.FiskalCertificate;
import co.torrafen.fiskal.fiskalizacija.NaknadnoFiskalizirajService;
import co.torrafen.fiskal.fiskalizacija.RacunIspisNakonFiskalizacije.RacunOdrediste;
import co.torrafen.fiskal.fiskalizacija.events.EchoResponseEvent;
import co.torrafen.fiskal.fiskalizacija.events.PrijavaPoslovnogProstoraResponseEvent;
import co.torrafen.fiskal.util.Common;

import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cis.CisServer;

/**
 * The Croatian jobs in a demo work mode, against the CIS stand-in, as the app calls them.
 */
@RunWith(RobolectricTestRunner.class)
public class FiskalizacijaHrTest {

    private FiskalApplicationBase app;
    private DaoSession session;
    private FiskalCertificate cert;
    private CisServer cis;
    /**
     * Replies posted on the bus, in arrival order. Tests read them by position, so each test
     * expects only its own events here.
     */
    private final List<Object> events = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        app = (FiskalApplicationBase) RuntimeEnvironment.getApplication();
        FiskalPreferences.getInstance(app).setString(R.string.key_mode, Common.MODE_DEMO_KAFIC);
        // The database is switched before the session is read, so the session and certificate
        // below both come from the demo mode's database.
        app.switchDatabase(Common.MODE_DEMO_KAFIC, new Handler(Looper.getMainLooper()));
        session = app.getDaoSession();
        cert = FiskalCertificate.forCurrentMode(app);
        // Each test gets a fresh server. A test that stops it early assigns the restarted one
        // here, so tearDown stops the running instance.
        cis = CisServer.start(app);
        // Registering lets onEcho and onPrijava receive replies. tearDown unregisters so the bus
        // keeps no old test instance.
        FiskalApplicationBase.getBus().register(this);
    }

    @After
    public void tearDown() {
        FiskalApplicationBase.getBus().unregister(this);
        cis.stop();
    }

    @Subscribe
    public void onEcho(EchoResponseEvent event) {
        events.add(event);
    }

    @Subscribe
    public void onPrijava(PrijavaPoslovnogProstoraResponseEvent event) {
        events.add(event);
    }

    @Test
    public void receiptGetsJirNotificationRefreshAndMail() throws Exception {
        final Racuni racun = saveRacun();
        // Sending with the email destination is what leads to the share activity checked at the
        // end.
        cert.fiskalizeById(session, racun.getId(), RacunOdrediste.EMAIL, null);
        // The job finishes on the main looper, so the same entity object is polled until its
        // fiscalized flag flips.
        waitFor(() -> racun.getFiskaliziran());

        // The JIR stored from the server's reply is 36 characters of lowercase hex and dashes, the
        // UUID text form.
        assertTrue(racun.getJir().matches("[0-9a-f-]{36}"));
        // The request's VAT block must carry a 25.00 rate on a 20.00 base with 5.00 tax, since
        // 20.00 × 25% = 5.00.
        assertTrue(CisServer.lastRequest.contains("<f73:Pdv><f73:Porez><f73:Stopa>25.00</f73:Stopa>"
                + "<f73:Osnovica>20.00</f73:Osnovica><f73:Iznos>5.00</f73:Iznos></f73:Porez></f73:Pdv>"));
        assertNotNull(racun.getDatumVrijemeFiskalizacije());
        // A successful fiscalization must post at least one notification.
        assertFalse(shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().isEmpty());
        boolean refreshed = false;
        // Any broadcast with the refresh action counts, and the OR keeps the flag once it is set.
        for (Intent i : shadowOf(app).getBroadcastIntents()) {
            refreshed |= app.getString(R.string.key_broadcast_action_fiskalizacija_refresh).equals(i.getAction());
        }
        assertTrue(refreshed);
        // The email destination yields an ACTION_SEND intent with an attached stream.
        Intent mail = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertNotNull(mail.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void unsentReceiptStaysForLaterAndTheServiceResendsIt() throws Exception {
        // With the server down the send fails, and the receipt must stay unfiscalized with an
        // error stored on it.
        cis.stop();
        final Racuni racun = saveRacun();
        cert.fiskalizeById(session, racun.getId(), null, null);
        // An error text on the receipt shows that the failed attempt has been handled.
        waitFor(() -> racun.getGreske() != null);
        assertFalse(racun.getFiskaliziran());
        // The failed receipt must be the only one the later-delivery query returns.
        assertEquals(Collections.singletonList(racun), NaknadnoFiskalizirajService.findUnfiscalized(session, true));

        // The restarted server goes back into the field so that tearDown stops this instance.
        cis = CisServer.start(app);
        // The service's intent handling runs synchronously here and resends the receipts that
        // query finds.
        Robolectric.buildIntentService(NaknadnoFiskalizirajService.class, new Intent()).create().handleIntent();
        // Refreshing from the database makes the entity show what the service wrote.
        session.getRacuniDao().refresh(racun);
        assertTrue(racun.getFiskaliziran());
        assertTrue(racun.getNaknadnoDostavljen());
        // A resent receipt is marked as a late delivery in the request.
        assertTrue(CisServer.lastRequest.contains("<f73:NakDost>true</f73:NakDost>"));
        assertTrue(NaknadnoFiskalizirajService.findUnfiscalized(session, true).isEmpty());
    }

    @Test
    public void rejectedReceiptKeepsTheServicesError() throws Exception {
        final Racuni racun = saveRacun();
        // Overwriting the saved protective code makes a request the server refuses, and the job
        // must keep the server's error text.
        racun.setZastitniKod("00000000000000000000000000000000");
        racun.update();
        cert.fiskalizeById(session, racun.getId(), null, null);
        waitFor(() -> racun.getGreske() != null);
        assertFalse(racun.getFiskaliziran());
        // The stored error starts with the server's code and a space. If the check fails, the
        // assertion message shows the full text.
        assertTrue(racun.getGreske(), racun.getGreske().startsWith("s006 "));
    }

    @Test
    public void echo() throws Exception {
        // markPending is expected to send an echo, whose reply arrives as an EchoResponseEvent.
        cert.markPending(session);
        waitFor(() -> !events.isEmpty());
        assertTrue(((EchoResponseEvent) events.get(0)).isSuccess());
    }

    @Test
    public void premisesAreRegisteredAndClosed() throws Exception {
        // First an opening registration with no closing mark, then the same premises closed with
        // "Z". Waiting after each one keeps the two replies in order.
        cert.registerPp(session, prijava(null));
        waitFor(() -> events.size() == 1);
        cert.registerPp(session, prijava("Z"));
        waitFor(() -> events.size() == 2);

        PrijavaPoslovnogProstoraResponseEvent otvoren = (PrijavaPoslovnogProstoraResponseEvent) events.get(0);
        PrijavaPoslovnogProstoraResponseEvent zatvoren = (PrijavaPoslovnogProstoraResponseEvent) events.get(1);
        // Only the closing reply comes back confirmed.
        assertTrue(otvoren.isSuccess() && !otvoren.isConfirmed());
        assertTrue(zatvoren.isSuccess() && zatvoren.isConfirmed());
        List<PrijavePp> rows = session.getPrijavePpDao().loadAll();
        assertEquals(2, rows.size());
        // The second loaded row must carry a registration time.
        assertNotNull(rows.get(1).getDatumVrijemePrijave());
    }

    @Test
    public void zkiOfAKnownReceipt() throws Exception {
        // Calendar months are zero-based, so 0 is January.
        Date datum = new GregorianCalendar(2026, 0, 15, 10, 30, 0).getTime();
        // Pins the ZKI for fixed inputs, so any change to the fields, their order or the hashing
        // changes this value and fails the test.
        assertEquals("d80244fb0457a77ad35cbff14fbda15e",
                ((FiskalCertificateHr) cert).computeZki("12345678903", datum, 42, "PP1", "1", 12.5));
    }

    private Racuni saveRacun() throws Exception {
        // The order line is inserted before the receipt is saved, so the line has a database id.
        Narudzbe kava = new Narudzbe(null, 200, 1250, null, 0, "Kava", false, 1L, null, 4L, 0, 0);
        session.getNarudzbeDao().insert(kava);
        // Saves the receipt through the helper the app uses, with the preferences' device mark and
        // the retail format.
        return Common.saveRacun(app, cert, session, Collections.singletonList(kava), 1L, 1L, new Date(), null, 0, 0,
                FiskalPreferences.getInstance(app).getOznakaNpu(), false, Common.FormatRacuna.Maloprodajni, "", null, false);
    }

    /**
     * A premises registration for tax number 12345678903. A null closing mark registers the
     * premises as open, and "Z" closes them.
     */
    private PrijavePp prijava(String oznakaZatvaranja) {
        return new PrijavePp(null, "12345678903", "PP1", "Ilica", "1", "", "10000", "Zagreb", "Zagreb", null, "8-16",
                new Date(), "12345678903", oznakaZatvaranja, null, null, null, null, null);
    }

    /** Runs the main looper, where Retrofit hands its replies over, until the condition holds. */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        // At most 500 rounds of idling plus a 20 ms sleep, about ten seconds in all, while replies
        // arrive from other threads.
        for (int i = 0; i < 500 && !condition.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // Checked once more so that a timeout fails the test instead of returning quietly.
        assertTrue(condition.call());
    }
}
