/*
 * Runs the café demo's sales flows through real activities and the demo database. The flows cover
 * editing an order's quantity, discount and partner; parking it on a table and reopening it;
 * selling from the home screen, checking out and fiscalizing against a local CIS server; the
 * licence check on e-mailed receipts; tax totals; the journal with share, info and cancellation;
 * the receipt notification; and the work order. setUp switches to the demo database and adds two
 * articles at two tax rates. The helpers at the end open orders, save receipts and drive menus and
 * dialogs, idling the main looper after each step so posted work has run before the asserts.
 * Prices and quantities are in hundredths: 1000 is 10.00 and 100 is one piece.
 */
package co.torrafen.fiskal.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;
import android.widget.ListView;
import android.widget.TextView;

import co.torrafen.fiskal.BlagajnaActivity;
import co.torrafen.fiskal.FiskalApplicationBase;
import co.torrafen.fiskal.FiskalPreferences;
import co.torrafen.fiskal.R;
import co.torrafen.fiskal.dao.Artikli;
import co.torrafen.fiskal.dao.DaoSession;
import co.torrafen.fiskal.dao.Narudzbe;
import co.torrafen.fiskal.dao.NarudzbeHdr;
import co.torrafen.fiskal.dao.Partneri;
import co.torrafen.fiskal.dao.PorezneGrupe;
import co.torrafen.fiskal.dao.Racuni;
import co.torrafen.fiskal.dao.RacuniPdv;
import co.torrafen.fiskal.fiskalizacija.FiskalCertificate;
import co.torrafen.fiskal.fiskalizacija.RacunIspisNakonFiskalizacije.RacunOdrediste;
import co.torrafen.fiskal.util.Common;
import co.torrafen.fiskal.util.Notifikacije;

import java.io.InputStream;
import java.security.KeyStore;
import java.security.Security;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cis.CisServer;

/**
 * The sales jobs (orders, checkout, receipts, journal) as the home screen starts them, in the demo café mode.
 */
@RunWith(RobolectricTestRunner.class)
public class ProdajaTest {

    private FiskalApplicationBase app;
    private DaoSession session;
    private BlagajnaActivity home;
    /**
     * Set up in setUp: kava costs 10.00 in the seeded 25 % group and sok costs 20.00 in the 13 %
     * group added there.
     */
    private Artikli kava;
    private Artikli sok;

    @Before
    public void setUp() {
        // The operator is static, so it is cleared before the home screen is set up again for this
        // test.
        BazniActivity.mOperater = null;
        // Android's PKCS12 key store is BouncyCastle's; it opens the demo key with the store's password
        Security.removeProvider("BC");
        // insertProviderAt does nothing when a provider named "BC" is already installed, so the
        // old one is removed first to put this instance in first place.
        Security.insertProviderAt(new BouncyCastleProvider(), 1);
        app = (FiskalApplicationBase) RuntimeEnvironment.getApplication();
        // The mode is stored and the database switched together; the main-looper handler means
        // anything posted by the switch runs when idle() is called.
        FiskalPreferences.getInstance(app).setString(R.string.key_mode, Common.MODE_DEMO_KAFIC);
        app.switchDatabase(Common.MODE_DEMO_KAFIC, new Handler(Looper.getMainLooper()));
        session = app.getDaoSession();
        // PDV 25 % (seeded group 4) and 13 %
        session.getPorezneGrupeDao().insert(new PorezneGrupe(13L, "PDV 13", "PDV13", 1300, 0, false, null, false, false, "13"));
        kava = artikl("Kava", 1000, 4L);
        sok = artikl("Sok", 2000, 13L);
        // The home screen is built after the articles exist, so its article list includes them.
        home = Robolectric.setupActivity(BlagajnaActivity.class);
        idle();
    }

    @Test
    public void orderItemsQuantityDiscountAndPartner() {
        // Two lines of 1 × 10.00 and 2 × 20.00, giving the total of 50.00.
        NarudzbaActivity narudzba = openOrder(stavka(kava, 100), stavka(sok, 200));
        ListView stavke = (ListView) narudzba.findViewById(R.id.stavke_narudzbe);
        assertEquals(2, stavke.getCount());
        assertEquals("50.00", text(narudzba, R.id.total));

        // quantity: keypad 3, OK
        stavke.performItemClick(null, 0, 0);
        idle();
        DialogFragment kolicina = (DialogFragment) narudzba.getSupportFragmentManager().findFragmentByTag("dialog");
        kolicina.getView().findViewWithTag("3").performClick();
        kolicina.getView().findViewById(R.id.buttonOk).performClick();
        idle();
        // Keypad "3" sets the quantity to 300, so the total becomes 3 × 10.00 + 2 × 20.00 = 70.00.
        assertEquals(300, stavke(narudzba).get(0).getQuantity());
        assertEquals("70.00", text(narudzba, R.id.total));

        // discount on the whole order: 10 %
        select(narudzba, R.id.menu_popust);
        idle();
        AlertDialog numpad = (AlertDialog) ShadowDialog.getLatestDialog();
        enter(numpad, "10");
        assertEquals(10.0, hdr(narudzba).getGlobalDiscount(), 0);
        // 70.00 less 10 % gives 63.00, with the discount kept on the header as a plain percentage.
        assertEquals("63.00", text(narudzba, R.id.total));

        // partner picked from the list, then cleared
        Partneri partner = new Partneri(null, "12345678903", "Kupac d.o.o.", "KUPAC D.O.O.", "Ilica 1", "kupac@example.com", "", 5, false, 15, "K1", false, false, 2);
        session.getPartneriDao().insert(partner);
        // Request code 2 is handled as a partner pick, and the partner's rokPlacanja of 15 must be
        // copied onto the order header.
        narudzba.onActivityResult(2, Activity.RESULT_OK, new Intent().putExtra("ID_SELECTED", partner.getId()));
        assertEquals(partner.getId(), hdr(narudzba).getIdPartneri());
        assertEquals(15, hdr(narudzba).getRokPlacanja());
        assertEquals("Kupac d.o.o.", text(narudzba, R.id.naziv1));
        // Choosing the partner entry again while a partner is set must clear it from the header.
        select(narudzba, R.id.menu_partner);
        assertEquals(null, hdr(narudzba).getIdPartneri());
    }

    @Test
    public void parkedOnATableAndReopened() {
        // With five tables, orderFromHome goes through the table chooser, and openOrder picks
        // table 0.
        FiskalPreferences.getInstance(app).setString(R.string.key_broj_stolova, "5");
        NarudzbaActivity narudzba = openOrder(stavka(kava, 100));
        Partneri partner = new Partneri(null, "12345678903", "Kupac d.o.o.", "KUPAC D.O.O.", "Ilica 1", "kupac@example.com", "", 5, false, 15, "K1", false, false, 2);
        session.getPartneriDao().insert(partner);
        narudzba.onActivityResult(2, Activity.RESULT_OK, new Intent().putExtra("ID_SELECTED", partner.getId()));
        // The header id of the table 0 order, read again after parking to check what it lost.
        long staro = hdr(narudzba).getId();
        park(narudzba, 3);

        assertTrue(narudzba.isFinishing());
        // The result carries table 3's header id, not the id of the order that was parked.
        long stol = shadowOf(narudzba).getResultIntent().getLongExtra(NarudzbaActivity.EXTRA_ID_NARUDZBE, -1);
        // clear() drops greenDAO's cached entities, so the loads below read what parking wrote to
        // the database.
        session.clear();
        NarudzbeHdr hdr = session.getNarudzbeHdrDao().load(stol);
        assertEquals(3, (int) hdr.getBrojStola());
        // the empty table takes the order's partner and payment term
        assertEquals(partner.getId(), hdr.getIdPartneri());
        assertEquals(15, hdr.getRokPlacanja());
        // and the order left behind on the launcher's table no longer has them
        assertNull(session.getNarudzbeHdrDao().load(staro).getIdPartneri());
        assertEquals(0, session.getNarudzbeHdrDao().load(staro).getRokPlacanja());
        // Reopening table 3 from the home screen must land on the same header and show the moved
        // line.
        Intent ponovoIntent = orderFromHome(3);
        assertEquals(stol, ponovoIntent.getLongExtra(NarudzbaActivity.EXTRA_ID_NARUDZBE, -1));
        NarudzbaActivity ponovo = Robolectric.buildActivity(NarudzbaActivity.class, ponovoIntent).setup().get();
        assertEquals(1, ((ListView) ponovo.findViewById(R.id.stavke_narudzbe)).getCount());
        // The line was moved rather than copied, so the table 0 order is left with none.
        assertEquals(0, stavke(narudzba).size());

        // onto table 3 again, which now holds a line: the order left behind is cleared all the same
        NarudzbaActivity druga = openOrder(stavka(sok, 100));
        druga.onActivityResult(2, Activity.RESULT_OK, new Intent().putExtra("ID_SELECTED", partner.getId()));
        long drugoStaro = hdr(druga).getId();
        park(druga, 3);
        session.clear();
        // Table 3 now holds the line from the first park plus this one.
        assertEquals(2, session.getNarudzbeHdrDao().load(stol).getOrderItems().size());
        assertNull(session.getNarudzbeHdrDao().load(drugoStaro).getIdPartneri());
        assertEquals(0, session.getNarudzbeHdrDao().load(drugoStaro).getRokPlacanja());
    }

    /** The order's "park on a table" button, then the table chosen from the list. */
    private static void park(NarudzbaActivity narudzba, int stol) {
        narudzba.findViewById(R.id.buttonZapamtiNaStol).performClick();
        idle();
        DialogFragment stolovi = (DialogFragment) narudzba.getSupportFragmentManager().findFragmentByTag("dialog");
        ((ListView) stolovi.getView()).performItemClick(null, stol, stol);
        idle();
    }

    @Test
    public void soldFromTheHomeScreenPaidAndFiscalized() throws Exception {
        // two articles tapped, one long-tapped: keypad 3, OK
        ListView artikli = (ListView) home.findViewById(R.id.artikli);
        // position() finds each article's row by id, so the test does not depend on the list's
        // order.
        artikli.performItemClick(null, position(artikli, kava), 0);
        artikli.performItemClick(null, position(artikli, sok), 0);
        // The long tap goes to the listener directly and opens the quantity keypad for kava; the
        // three receipt lines below show it becomes a line of its own.
        artikli.getOnItemLongClickListener().onItemLongClick(artikli, null, position(artikli, kava), 0);
        idle();
        DialogFragment kolicina = (DialogFragment) home.getSupportFragmentManager().findFragmentByTag("dialog");
        kolicina.getView().findViewWithTag("3").performClick();
        kolicina.getView().findViewById(R.id.buttonOk).performClick();
        idle();

        // The table 0 order carries what was tapped on the home screen.
        NarudzbaActivity narudzba = Robolectric.buildActivity(NarudzbaActivity.class, orderFromHome(0)).setup().get();
        idle();
        assertEquals("60.00", text(narudzba, R.id.total));
        long hdrId = hdr(narudzba).getId();
        // Checkout saves the receipt, deletes the order lines and finishes with
        // RESULT_KREIRAN_RACUN, returning both the receipt and header ids.
        narudzba.findViewById(R.id.buttonNaplata).performClick();
        idle();

        assertEquals(NarudzbaActivity.RESULT_KREIRAN_RACUN, shadowOf(narudzba).getResultCode());
        Intent result = shadowOf(narudzba).getResultIntent();
        Racuni racun = session.getRacuniDao().load(result.getLongExtra(NarudzbaActivity.EXTRA_ID_RACUNA, -1));
        // 1 × 10,00 + 1 × 20,00 + 3 × 10,00
        assertEquals(6000, racun.getUkupanIznos());
        assertEquals(3, racun.getRacuniStavkeList().size());
        assertEquals(2, racun.getRacuniPdvList().size());
        // The first receipt in the fresh demo database gets mark 1.
        assertEquals(Long.valueOf(1), racun.getOznakaRacuna());
        assertTrue(session.getNarudzbeDao().queryBuilder().list().isEmpty());
        assertEquals(hdrId, result.getLongExtra(NarudzbaActivity.EXTRA_ID_NARUDZBE, -1));

        // the home screen fiscalizes it (CIS stand-in)
        char[] password = app.getString(R.string.password_demo_cert).toCharArray();
        // The demo certificate store the app signs with is loaded with its password and handed to
        // the server.
        KeyStore taxpayers = KeyStore.getInstance("PKCS12");
        try (InputStream in = app.getAssets().open("demo_cert.pfx")) {
            taxpayers.load(in, password);
        }
        CisServer cis = new CisServer(8449, taxpayers, password);
        try {
            // Passing the checkout result back to the home screen is what starts fiscalization.
            shadowOf(home).receiveResult(narudzba.getIntent(), NarudzbaActivity.RESULT_KREIRAN_RACUN, result);
            // Fiscalization completes asynchronously, so this polls at most 500 × 20 ms, about 10
            // s, idling each time so its callbacks run, and stops once the receipt is marked
            // fiscalized.
            for (int i = 0; i < 500 && !racun.getFiskaliziran(); i++) {
                idle();
                Thread.sleep(20);
            }
            // The JIR must be 36 characters of lower-case hex digits and hyphens.
            assertTrue(racun.getJir().matches("[0-9a-f-]{36}"));
        } finally {
            // In finally so the server stops even when the wait times out or an assert fails.
            cis.stop();
        }
    }

    @Test
    public void demoLicenceRefusesTheEmailDestinationInNormalMode() {
        FiskalPreferences prefs = FiskalPreferences.getInstance(app);
        prefs.setString(R.string.key_mode, Common.MODE_NORMAL);
        // Normal mode has its own database, so the session is fetched again and the article is
        // inserted anew.
        app.switchDatabase(Common.MODE_NORMAL, new Handler(Looper.getMainLooper()));
        session = app.getDaoSession();
        kava = artikl("Kava", 1000, 4L);
        prefs.setBoolean(R.string.key_fiskalizacija, true);
        prefs.setString(R.string.key_odrediste_racuna, "" + RacunOdrediste.EMAIL.ordinal());
        // Cleared again so the new home screen sets up the normal mode operator, whose OIB is set
        // next.
        BazniActivity.mOperater = null;
        home = Robolectric.setupActivity(BlagajnaActivity.class);
        idle();
        BazniActivity.mOperater.setOib("12345678903");

        // Checkout with fiscalization on and e-mail as the receipt destination, under the demo
        // licence.
        NarudzbaActivity narudzba = openOrder(stavka(kava, 100));
        narudzba.findViewById(R.id.buttonNaplata).performClick();
        idle();

        // The refusal happens before saving: a toast appears, no receipt is stored and the order
        // screen stays open.
        assertEquals(app.getString(R.string.errNemate_odgovarajucu_licencu), ShadowToast.getTextOfLatestToast());
        assertTrue(session.getRacuniDao().loadAll().isEmpty());
        assertFalse(narudzba.isFinishing());
    }

    @Test
    public void receiptTotalsAndTaxesWithTwoRatesAndADiscount() throws Exception {
        // A 10 % discount on two kava and one sok.
        Racuni racun = saveRacun(10, stavka(kava, 200), stavka(sok, 100));
        // (2 × 10,00 + 20,00) − 10 % = 36,00
        assertEquals(3600, racun.getUkupanIznos());
        List<RacuniPdv> pdv = racun.getRacuniPdvList();
        assertEquals(2, pdv.size());
        // The 13 % group comes first, and each base is the group's discounted gross divided by 1
        // plus the rate.
        assertEquals(1300, pdv.get(0).getTaxRate());
        assertEquals(1593, pdv.get(0).getTaxBase()); // 18,00 / 1,13
        assertEquals(2500, pdv.get(1).getTaxRate());
        assertEquals(1440, pdv.get(1).getTaxBase()); // 18,00 / 1,25
    }

    @Test
    public void journalOpensTheReceiptWhichIsSharedShownAndCancelledOnce() throws Exception {
        Racuni racun = saveRacun(0, stavka(kava, 100));
        select(home, R.id.menu_kontrolna_traka);
        KontrolnaTrakaActivity traka = Robolectric.buildActivity(KontrolnaTrakaActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        idle();
        ListView lista = ((android.support.v4.app.ListFragment) traka.getSupportFragmentManager()
                .findFragmentById(R.id.lista_holder)).getListView();
        // Only the one receipt saved above is listed.
        assertEquals(1, lista.getCount());
        // The click passes the row's adapter id, and the started intent must carry the receipt's
        // id.
        lista.performItemClick(lista.getChildAt(0), 0, lista.getAdapter().getItemId(0));
        Intent otvori = shadowOf(traka).getNextStartedActivity();
        assertEquals((long) racun.getId(), otvori.getLongExtra(RacunActivity.EXTRA_IDRACUNA, -1));

        RacunActivity racunActivity = Robolectric.buildActivity(RacunActivity.class, otvori).setup().get();
        idle();
        select(racunActivity, R.id.menu_share);
        Intent share = shadowOf(racunActivity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/html", share.getType());
        assertNotNull(share.getParcelableExtra(Intent.EXTRA_STREAM));

        select(racunActivity, R.id.menu_racun_info);
        // Not fiscalized, because saveRacun only stores the receipt.
        assertTrue(shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString()
                .contains(app.getString(R.string.invoice_not_fiscalized)));

        // item() builds the menu afresh, so visibility reflects the receipt's state at this call.
        MenuItem storno = item(racunActivity, R.id.menu_storno);
        assertTrue(storno.isVisible());
        racunActivity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, storno);
        idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
        idle();
        // refresh reloads idStorna, which the cancellation wrote.
        session.getRacuniDao().refresh(racun);
        Racuni stornirajuci = session.getRacuniDao().load(racun.getIdStorna());
        assertEquals(racun.getId(), stornirajuci.getIdStorniranog());
        // The cancelling receipt mirrors the original with its total negated, so 10.00 becomes
        // −10.00.
        assertEquals(-racun.getUkupanIznos(), stornirajuci.getUkupanIznos());
        assertEquals(RacunActivity.RESULT_STORNIRAN, shadowOf(racunActivity).getResultCode());
        // the same receipt cannot be cancelled again
        assertFalse(item(racunActivity, R.id.menu_storno).isVisible());
    }

    @Test
    public void receiptNotificationOpensTheReceipt() throws Exception {
        Racuni racun = saveRacun(0, stavka(kava, 100));
        Notifikacije.showReceiptNotification(app, racun, "Račun", "JIR");
        // The test expects the receipt notification under id 8.
        Notification n = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(8);
        // getSavedIntent reads the intent wrapped in the PendingIntent without sending it.
        Intent otvori = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(RacunActivity.class.getName(), otvori.getComponent().getClassName());
        assertEquals((long) racun.getId(), otvori.getLongExtra(RacunActivity.EXTRA_IDRACUNA, -1));
    }

    @Test
    public void workOrderOfTheOrder() {
        NarudzbaActivity narudzba = openOrder(stavka(kava, 100));
        select(narudzba, R.id.menu_radninalog);
        RadniNalogActivity nalog = Robolectric.buildActivity(RadniNalogActivity.class,
                shadowOf(narudzba).getNextStartedActivity()).setup().get();
        Fragment f = nalog.getSupportFragmentManager().findFragmentById(android.R.id.content);
        // The work order fragment fills android.R.id.content and must list the order's line.
        assertFalse(((co.torrafen.fiskal.ui.fragment.RadniNalogFragment) f).getLines().isEmpty());
    }

    /**
     * Lines are bound to the table 0 order's header and inserted before the activity is built, so
     * it loads them when created.
     */
    private NarudzbaActivity openOrder(Narudzbe... stavke) {
        Intent intent = orderFromHome(0);
        long hdrId = intent.getLongExtra(NarudzbaActivity.EXTRA_ID_NARUDZBE, -1);
        for (Narudzbe n : stavke) {
            n.setIdNarudzbeHdr(hdrId);
            session.getNarudzbeDao().insert(n);
        }
        NarudzbaActivity narudzba = Robolectric.buildActivity(NarudzbaActivity.class, intent).setup().get();
        idle();
        return narudzba;
    }

    /**
     * Returns the row index of the article by id, or throws AssertionError when the list does not
     * show it.
     */
    private static int position(ListView artikli, Artikli a) {
        for (int i = 0; i < artikli.getCount(); i++) {
            if (((Artikli) artikli.getItemAtPosition(i)).getId().equals(a.getId())) {
                return i;
            }
        }
        throw new AssertionError(a.getNaziv() + " is not listed");
    }

    /** The home screen's order: straight to table 0, or through the table chooser when there are tables. */
    private Intent orderFromHome(int stol) {
        select(home, R.id.menu_narudzba);
        Fragment stolovi = home.getSupportFragmentManager().findFragmentByTag("dialog");
        // With no tables set, no chooser is shown and the order activity starts directly.
        if (stolovi != null) {
            ((ListView) stolovi.getView()).performItemClick(null, stol, stol);
            idle();
        }
        return shadowOf(home).getNextStartedActivity();
    }

    /**
     * Inserts the lines, then saves a retail receipt from them with the app's certificate, the
     * current time and the given discount percentage, without going through any screen.
     */
    private Racuni saveRacun(double popust, Narudzbe... stavke) throws Exception {
        for (Narudzbe n : stavke) {
            session.getNarudzbeDao().insert(n);
        }
        FiskalCertificate cert = app.getCertificate();
        return Common.saveRacun(app, cert, session, Arrays.asList(stavke), 1L, 1L, new Date(), null, popust, 0,
                FiskalPreferences.getInstance(app).getOznakaNpu(), false, Common.FormatRacuna.Maloprodajni, null, null, false);
    }

    /**
     * Price in hundredths and tax group id; insert assigns the id that stavka and position rely
     * on.
     */
    private Artikli artikl(String naziv, long cijena, long porezna) {
        Artikli a = new Artikli(null, naziv, naziv, naziv.toUpperCase(), cijena, "kom", naziv, 0, false, false, 0, null, null,
                false, false, 0, 1, porezna, null, 0, false);
        session.getArtikliDao().insert(a);
        return a;
    }

    /**
     * Quantity in hundredths (100 is one piece), with price and tax group copied from the article.
     */
    private Narudzbe stavka(Artikli a, long kolicina) {
        return new Narudzbe(null, kolicina, a.getCijena(), null, 0, null, false, 1L, a.getId(), a.getIdPorezneGrupe(), 0, 0);
    }

    /**
     * The header of the order an activity was opened for, found through its intent extra.
     */
    private NarudzbeHdr hdr(NarudzbaActivity narudzba) {
        return session.getNarudzbeHdrDao().load(narudzba.getIntent().getLongExtra(NarudzbaActivity.EXTRA_ID_NARUDZBE, -1));
    }

    private List<Narudzbe> stavke(NarudzbaActivity narudzba) {
        NarudzbeHdr hdr = hdr(narudzba);
        // Reloads the header before its lines are read.
        hdr.refresh();
        return hdr.getOrderItems();
    }

    private static MenuItem item(Activity activity, int id) {
        // A fresh menu, created and prepared as the options panel would be, so the activity's
        // visibility rules apply.
        Menu menu = new RoboMenu(activity);
        activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
        activity.onPreparePanel(Window.FEATURE_OPTIONS_PANEL, null, menu);
        return menu.findItem(id);
    }

    private static void select(Activity activity, int id) {
        // Dispatched as an options menu selection, then idled so any dialog or activity it opens
        // is in place.
        activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, item(activity, id));
        idle();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void enter(AlertDialog dialog, String value) {
        ((TextView) shadowOf(dialog).getView()).setText(value);
        dialog.getButton(Dialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    private static void idle() {
        // Runs everything queued on the main looper; clicks, dialogs and database switches post
        // work there, so each step idles before the next assert.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
