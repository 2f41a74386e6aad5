/*
 * Runs the Slovenian fiscalization, premises, echo, export and setup-page code under Robolectric,
 * against a local FURS server created in setUp and stopped in tearDown. A flavour system property
 * is set before the class's tests and cleared afterwards. Each test takes the application's
 * session and certificate and registers on the event bus, so onEcho and onPremise collect replies.
 * Receipts come from the receipt helper, with operator 1 holding tax number 12345679. reload
 * clears the session so reads come from the database, and await or idling the main looper lets
 * work posted there finish before the assertions.
 */
package co.torrafen.fiskal.fiskalizacija.si;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import co.torrafen.fiskal.FiskalApplicationBase;
import co.torrafen.fiskal.R;
import co.torrafen.fiskal.dao.Artikli;
import co.torrafen.fiskal.dao.DaoSession;
import co.torrafen.fiskal.dao.Narudzbe;
import co.torrafen.fiskal.dao.Operateri;
import co.torrafen.fiskal.dao.PorezneGrupe;
import co.torrafen.fiskal.dao.PrijavePp;
import co.torrafen.fiskal.dao.Racuni;
import co.torrafen.fiskal.fiskalizacija.FiskalCertificate;
import co.torrafen.fiskal.fiskalizacija.NaknadnoFiskalizirajService;
import co.torrafen.fiskal.fiskalizacija.events.EchoResponseEvent;
import co.torrafen.fiskal.fiskalizacija.events.PrijavaPoslovnogProstoraResponseEventSi;
import co.torrafen.fiskal.ui.activity.DursExportActivity;
import co.torrafen.fiskal.util.Common;
import co.torrafen.fiskal.uvoz_izvoz.ExportIntentService;
import co.torrafen.fiskal.uvoz_izvoz.durs.DursExport;
import co.torrafen.fiskal.wizard.page.AdresaFizickaPage;

import com.google.common.hash.Hashing;

import com.squareup.otto.Subscribe;

import furs.FursServer;

import org.datetime.util.DateTimeWrapper;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

/**
 * The Slovenian jobs against the FURS stand-in: a receipt fiscalized (ZOI, EOR, QR data), a failed
 * one resent later, premises registered, the echo, the error that FURS answers, and the DURS export.
 */
@RunWith(RobolectricTestRunner.class)
public class SlovenianJobsTest {

    private FiskalApplicationBase app;
    private DaoSession session;
    private FiskalCertificate certificate;
    private FursServer furs;
    private final List<Object> events = new ArrayList<>();

    /**
     * The property is present while each test's application is built. It is cleared after the
     * class so later test classes in the same JVM don't inherit it.
     */
    @BeforeClass
    public static void slovenianFlavour() {
        System.setProperty("fiskal.flavour", "si");
    }

    @AfterClass
    public static void defaultFlavour() {
        System.clearProperty("fiskal.flavour");
    }

    @Before
    public void setUp() throws Exception {
        // A new server for each test. A test that stops it assigns the restarted one here, so
        // tearDown stops that one.
        furs = new FursServer();
        app = (FiskalApplicationBase) RuntimeEnvironment.getApplication();
        session = app.getDaoSession();
        certificate = app.getCertificate();
        FiskalApplicationBase.getBus().register(this);
    }

    @After
    public void tearDown() {
        FiskalApplicationBase.getBus().unregister(this);
        furs.stop();
    }

    @Subscribe
    public void onEcho(EchoResponseEvent event) {
        events.add(event);
    }

    @Subscribe
    public void onPremise(PrijavaPoslovnogProstoraResponseEventSi event) {
        events.add(event);
    }

    @Test
    public void receiptIsFiscalizedWithZoiEorAndQrDataUnderTheNextNumber() throws Exception {
        Racuni first = receipt();
        Racuni second = receipt();
        // Receipt numbers run on, so the second is the first plus one.
        assertEquals(first.getOznakaRacuna() + 1, (long) second.getOznakaRacuna());

        // fiskalize returns whether the send succeeded. Idling the looper then runs the work
        // posted to the main thread before the reload.
        assertTrue(certificate.fiskalize(session, second, null, null));
        shadowOf(Looper.getMainLooper()).idle();

        Racuni saved = reload(second);
        assertTrue(saved.getFiskaliziran());
        // The EOR is kept in the JIR field in UUID form, hex digit groups of 8-4-4-4-12.
        assertTrue(saved.getJir(), saved.getJir().matches("[0-9a-f]{8}-[0-9a-f]{4}-[0-9a-f]{4}-[0-9a-f]{4}-[0-9a-f]{12}"));
        assertNotNull(saved.getDatumVrijemeFiskalizacije());
        // The ZOI is stored as 32 lowercase hex digits.
        assertTrue(saved.getZastitniKod().matches("[0-9a-f]{32}"));
        // The QR data is 60 decimal digits. First comes the ZOI read as a base-16 number,
        // zero-padded to 39 digits, the most a 128-bit value needs. Then come digits built from
        // the tax number and issue time, and last a check digit.
        String qr = FiskalCertificateSi.buildUniqueInvoiceId(saved.getZastitniKod(), "12345679", saved.getDatumVrijeme());
        assertEquals(60, qr.length());
        assertTrue(qr.startsWith(String.format("%039d", new java.math.BigInteger(saved.getZastitniKod(), 16))));
        // The check digit is the sum of the first 59 digits mod 10, so a sum of 247 gives 7.
        int sum = 0;
        for (char c : qr.substring(0, 59).toCharArray()) {
            sum += c - '0';
        }
        assertEquals(sum % 10, qr.charAt(59) - '0');
        // The 60-digit text must also encode into a QR image.
        assertNotNull(FiskalCertificateSi.createQrCode(qr));
    }

    @Test
    public void failedFiscalizationIsLeftForLaterAndResent() throws Exception {
        Racuni racun = receipt();
        // The server is stopped after the receipt is saved, so only the send fails.
        furs.stop();
        assertFalse(certificate.fiskalize(session, racun, null, null));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(reload(racun).getFiskaliziran());
        // The failed receipt is the one receipt the later-delivery query returns.
        List<Racuni> unsent = NaknadnoFiskalizirajService.findUnfiscalized(session, true);
        assertEquals(1, unsent.size());

        // The restarted server goes into the field so that tearDown stops it.
        furs = new FursServer();
        // as NaknadnoFiskalizirajService resends each unsent receipt
        assertTrue(certificate.fiskalize(session, unsent.get(0), null, null));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(reload(racun).getFiskaliziran());
        // Once the receipt is sent, nothing is left for later delivery.
        assertTrue(NaknadnoFiskalizirajService.findUnfiscalized(session, true).isEmpty());
    }

    @Test
    public void errorAnsweredByFursIsStoredOnTheReceipt() throws Exception {
        Racuni racun = receipt();
        // a tax number other than the certificate's is refused by FURS with an error object
        FiskalApplicationBase.mPrefs.setString(R.string.key_oib_poduzetnika, "10593993");
        assertFalse(certificate.fiskalize(session, racun, null, null));
        shadowOf(Looper.getMainLooper()).idle();
        Racuni saved = reload(racun);
        assertFalse(saved.getFiskaliziran());
        // FURS's error code and a space start the stored text. If not, the assertion message shows
        // it.
        assertTrue(saved.getGreske(), saved.getGreske().startsWith("S005 "));
    }

    @Test
    public void businessPremiseIsRegistered() throws Exception {
        // Premises for tax number 12345679 with the three trailing numbers given. registerPp
        // stores the row, so it has an id to load below.
        PrijavePp pp = new PrijavePp(null, "12345679", "PP1", "Trg 1", "1", null, "1000", "Ljubljana", "Ljubljana",
                null, null, new Date(), null, null, null, null, 12.0, 1.0, 2606.0);
        certificate.registerPp(session, pp);
        PrijavaPoslovnogProstoraResponseEventSi event = await(PrijavaPoslovnogProstoraResponseEventSi.class);
        // There must be no exception, shown as text in the failure message otherwise, and the
        // reply header must carry a message id.
        assertNull(String.valueOf(event.getException()), event.getException());
        assertNotNull(event.getResponse().Header.MessageID);
        // The stored premises row gets its registration time.
        assertNotNull(session.getPrijavePpDao().load(pp.getId()).getDatumVrijemePrijave());
    }

    @Test
    public void echoComesBack() throws Exception {
        // markPending is expected to send an echo, and await returns its reply event.
        certificate.markPending(session);
        EchoResponseEvent event = await(EchoResponseEvent.class);
        assertTrue(String.valueOf(event.getException()), event.isSuccess());
    }

    @Test
    public void zoiOfAKnownReceipt() throws Exception {
        // A receipt built in memory and never saved, with a fixed time, number, premises and
        // device, and a total of 1220 hundredths.
        Racuni racun = new Racuni();
        racun.setDatumVrijeme(new GregorianCalendar(2026, 11, 17, 10, 15, 0).getTime());
        racun.setOznakaRacuna(7L);
        racun.setOznakaPP("PP1");
        racun.setOznakaNpuString("B1");
        racun.setUkupanIznos(1220);
        // Pins the ZOI for these fields and the stored preferences, so any change to the inputs or
        // to how they are joined and hashed fails the test.
        assertEquals("929adccdd74c87bd20a24fda68632c06", certificate.buildZastitniKod(racun, FiskalApplicationBase.mPrefs));
    }

    @Test
    public void dursExportWritesTheReceiptsOfOneDeviceWithTheirHashes() throws Exception {
        Racuni racun = receipt();
        // A fixed EOR is set directly so that the export's EOR column can be compared.
        racun.setJir("9650b1e4-fe50-4ea9-8f7b-06be43622ce8");
        session.getRacuniDao().update(racun);
        Racuni drugi = receipt();
        // The second receipt moves to device B2, so an export for B1 must leave it out.
        drugi.setOznakaNpuString("B2");
        session.getRacuniDao().update(drugi);
        Date now = new Date();
        // as DursExportActivity calls it: from the start of the month, the low and high VAT rates
        DursExport durs = new DursExport(new DateTimeWrapper(now.getTime()).atStartOfDay().atStartOfMonth().toDate(),
                new Date(now.getTime() + 60000), "12345679", racun.getOznakaPP(), "B1", true, session,
                FiskalApplicationBase.mPrefs, 950, 2200);
        // the first receipt also carries the low rate: two cursor rows, one receipt
        session.getDatabase().execSQL("insert into RACUNI_PDV (OSNOVICA, STOPA, ID_RACUNI) values (?, ?, ?)",
                new Object[]{500, 950, racun.getId()});
        // exportRacuni returns the number of receipts written, which is one here despite the two
        // tax rows.
        ByteArrayOutputStream glave = new ByteArrayOutputStream();
        assertEquals(1, durs.exportRacuni(glave));
        ByteArrayOutputStream postavke = new ByteArrayOutputStream();
        assertEquals(1, durs.exportPostavke(postavke));

        // Lines end in LF then CR, so splitting on that pair gives the header line plus one
        // receipt row.
        String[] lines = glave.toString(DursExport.CODEPAGE).split("\n\r");
        assertEquals(2, lines.length);
        assertTrue(lines[0].startsWith("Dav st;Rac dat;Rac cas;"));
        String[] row = lines[1].split(";");
        assertEquals("12345679", row[0]);
        assertEquals("B1", row[5]);
        assertEquals(String.valueOf(racun.getOznakaRacuna()), row[6]);
        // Amounts use a decimal comma. The 1220 total is 12,20, and the extra row's base of 500 at
        // rate 950 shows as 5,00. The 2200 part is a 10,00 base with 2,20 tax, since 10,00 × 22% =
        // 2,20.
        assertEquals("12,20", row[9]);
        assertEquals("5,00", row[16]);
        assertEquals("10,00", row[18]);
        assertEquals("2,20", row[19]);
        // The ZOI and EOR columns are padded, hence the trim.
        assertEquals(racun.getZastitniKod(), row[29].trim());
        assertEquals(racun.getJir(), row[30].trim());
        // The item file's first data row carries the item name, the quantity 1,00 and the amount
        // 12,20.
        String[] item = postavke.toString(DursExport.CODEPAGE).split("\n\r")[1].split(";");
        assertEquals("Kava", item[8]);
        assertEquals("1,00", item[9]);
        assertEquals("12,20", item[12]);

        // The envelope header must state the record count and the MD5 of the header file's exact
        // bytes.
        String md5 = Hashing.md5().hashBytes(glave.toByteArray()).toString();
        String header = durs.buildHeader(1, md5, "sha", 1, "md5p", "shap");
        assertTrue(header.contains("IZPIS RAČUNI GLAVE.TXT - zbirni podatki o izdanih računih:\n\rŠtevilo zapisov: 1\n\rMD5: " + md5));
    }

    @Test
    public void dursExportGivesAStornoTheNumberAndDateOfTheReceiptItCancels() throws Exception {
        Racuni racun = receipt();
        // A cancelling receipt for the first one. The export must list both in today's range on
        // device B1.
        Common.createStorno(app, certificate, session, 1L, new Date(), racun, "Greška");
        Date now = new Date();
        DursExport durs = new DursExport(new DateTimeWrapper(now.getTime()).atStartOfDay().toDate(),
                new Date(now.getTime() + 60000), "12345679", racun.getOznakaPP(), "B1", true, session,
                FiskalApplicationBase.mPrefs, 950, 2200);
        ByteArrayOutputStream glave = new ByteArrayOutputStream();
        assertEquals(2, durs.exportRacuni(glave));
        String[] lines = glave.toString(DursExport.CODEPAGE).split("\n\r");
        // A limit of -1 keeps trailing empty fields, so empty columns up to index 35 can still be
        // read.
        String[] original = lines[1].split(";", -1);
        String[] storno = lines[2].split(";", -1);
        // Column 34 holds the cancelled receipt's number and is empty on an ordinary receipt.
        // Column 35 holds the cancelled receipt's date, equal to the original's column 1.
        assertEquals("", original[34]);
        assertEquals(String.valueOf(racun.getOznakaRacuna()), storno[34]);
        assertEquals(original[1], storno[35]);
        // The storno was never fiscalized, so its EOR column is blank.
        assertEquals("", storno[30].trim());
    }

    @Test
    public void dursExportScreenSharesTheHeadersItemsAndEnvelope() throws Exception {
        // a receipt at noon of the default range's last day (the previous month's)
        Racuni racun = receipt();
        // Day 1 of this month minus one day gives the previous month's last day. The hour is set
        // to 12, and the current minutes and seconds stay as they are.
        Calendar zadnjiDan = Calendar.getInstance();
        zadnjiDan.set(Calendar.DAY_OF_MONTH, 1);
        zadnjiDan.add(Calendar.DATE, -1);
        zadnjiDan.set(Calendar.HOUR_OF_DAY, 12);
        racun.setDatumVrijeme(zadnjiDan.getTime());
        // The receipt is given the preferences' device mark so that the screen's export picks it
        // up.
        racun.setOznakaNpuString(FiskalApplicationBase.mPrefs.getOznakaNpu());
        racun.update();
        // setup takes the activity through create, start and resume before the button is clicked.
        DursExportActivity screen = Robolectric.buildActivity(DursExportActivity.class).setup().get();
        screen.findViewById(R.id.posalji).performClick();
        Intent share = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND_MULTIPLE, share.getAction());
        List<Uri> files = share.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        // Three files: receipt headers, items and the envelope.
        assertEquals(3, files.size());
        byte[] glave = Files.readAllBytes(new File(files.get(0).getPath()).toPath());
        // The header line plus the one receipt row.
        assertEquals(2, new String(glave, DursExport.CODEPAGE).split("\n\r").length);
        String ovojnica = new String(Files.readAllBytes(new File(files.get(2).getPath()).toPath()), DursExport.CODEPAGE);
        // The envelope's MD5 must be that of the header file as shared.
        assertTrue(ovojnica.contains("IZPIS RAČUNI GLAVE.TXT - zbirni podatki o izdanih računih:\n\rŠtevilo zapisov: 1\n\rMD5: "
                + Hashing.md5().hashBytes(glave)));
    }

    @Test
    public void dursExportToDriveQueuesEachFileForUpload() {
        // With the Google login flag set, the drive button queues uploads and starts no activity.
        FiskalApplicationBase.mPrefs.setBoolean(R.string.key_google_login, true);
        DursExportActivity screen = Robolectric.buildActivity(DursExportActivity.class).setup().get();
        // called as its button's listener calls it (ButterKnife's static debounce flag outlives a test's looper)
        screen.onPosaljiClick(screen.findViewById(R.id.save_to_gd));
        assertNull(shadowOf(screen).getNextStartedActivity());
        // One ExportIntentService start per file, in this order, each into the furs subfolder.
        for (String name : new String[]{"IZPIS RAČUNI GLAVE.TXT", "IZPIS RAČUNI POSTAVKE.TXT", "OVOJNICA.TXT"}) {
            Intent upload = shadowOf(app).getNextStartedService();
            assertEquals(ExportIntentService.class.getName(), upload.getComponent().getClassName());
            assertEquals(name, ((File) upload.getSerializableExtra(ExportIntentService.KEY_FILE)).getName());
            assertEquals("furs", upload.getStringExtra(ExportIntentService.KEY_SUBFOLDER));
        }
    }

    @Test
    public void premisesAddressNeedsItsCadastralNumbersAndKeepsThem() {
        // A page filled with every text field is still incomplete until all three cadastral
        // numbers are given.
        AdresaFizickaPage page = new AdresaFizickaPage(1, null, "Adresa", FiskalApplicationBase.mPrefs);
        for (String key : new String[]{AdresaFizickaPage.ULICA_DATA_KEY, AdresaFizickaPage.KBR_DATA_KEY,
                AdresaFizickaPage.PTT_DATA_KEY, AdresaFizickaPage.NASELJE_DATA_KEY, AdresaFizickaPage.OPCINA_DATA_KEY}) {
            page.getData().putString(key, "1");
        }
        assertFalse(page.isCompleted());
        page.getData().putDouble(AdresaFizickaPage.CADASTRALNUMBER_DATA_KEY, 1712);
        page.getData().putDouble(AdresaFizickaPage.BUILDINGNUMBER_DATA_KEY, 12);
        // The cadastral and building numbers alone are not enough; the building section number
        // completes the page.
        assertFalse(page.isCompleted());
        page.getData().putDouble(AdresaFizickaPage.BUILDINGSECTIONNUMBER_DATA_KEY, 3);
        assertTrue(page.isCompleted());

        // After saving to preferences, a new page built from them must be complete and hold the
        // same values.
        page.saveConfig(FiskalApplicationBase.mPrefs);
        AdresaFizickaPage reloaded = new AdresaFizickaPage(1, null, "Adresa", FiskalApplicationBase.mPrefs);
        assertTrue(reloaded.isCompleted());
        assertEquals(1712, reloaded.getData().getDouble(AdresaFizickaPage.CADASTRALNUMBER_DATA_KEY), 0);
    }

    private Racuni receipt() throws Exception {
        // Operator 1 takes tax number 12345679, the number the other tests pass as the taxpayer's.
        Operateri operater = session.getOperateriDao().load(1L);
        operater.setOib("12345679");
        session.getOperateriDao().update(operater);
        // The first tax group found serves for both the article and the order line.
        PorezneGrupe pdv = session.getPorezneGrupeDao().loadAll().get(0);
        Artikli kava = new Artikli();
        kava.setNaziv("Kava");
        kava.setCijena(1220);
        kava.setIdPorezneGrupe(pdv.getId());
        session.getArtikliDao().insert(kava);
        Narudzbe n = new Narudzbe(null, 100, 1220, 1, 0, "Kava", true, 1L, kava.getId(), pdv.getId(), 0, 0);
        session.getNarudzbeDao().insert(n);
        // The receipt is saved under device B1 with the retail format, through the helper the app
        // uses.
        return Common.saveRacun(app, certificate, session, Collections.singletonList(session.getNarudzbeDao().load(n.getId())),
                1L, 1L, new Date(), null, 0, 0, "B1", false, Common.FormatRacuna.Maloprodajni, null, null, false);
    }

    private Racuni reload(Racuni racun) {
        // Clearing the session drops cached entities, so load reads the row as stored instead of
        // handing back the same object.
        session.clear();
        return session.getRacuniDao().load(racun.getId());
    }

    private <T> T await(Class<T> type) throws InterruptedException {
        // Up to 500 rounds of idling the main looper and sleeping 20 ms. The first collected event
        // of the wanted type is returned.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            for (Object event : events) {
                if (type.isInstance(event)) {
                    return type.cast(event);
                }
            }
            Thread.sleep(20);
        }
        // After about ten seconds with no such event, the test fails.
        throw new AssertionError("no " + type.getSimpleName());
    }
}
