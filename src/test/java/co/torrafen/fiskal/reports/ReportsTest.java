package co.torrafen.fiskal.reports;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import co.torrafen.fiskal.FiskalApplicationBase;
import co.torrafen.fiskal.FiskalPreferences;
import co.torrafen.fiskal.R;
import co.torrafen.fiskal.dao.Artikli;
import co.torrafen.fiskal.dao.DaoSession;
import co.torrafen.fiskal.dao.MailQueue;
import co.torrafen.fiskal.dao.Narudzbe;
import co.torrafen.fiskal.dao.Npu;
import co.torrafen.fiskal.dao.Operateri;
import co.torrafen.fiskal.dao.PorezneGrupe;
import co.torrafen.fiskal.dao.PrijavePp;
import co.torrafen.fiskal.dao.Racuni;
import co.torrafen.fiskal.dao.Z;
import co.torrafen.fiskal.fiskalizacija.FiskalCertificate;
import co.torrafen.fiskal.printer_devices.PrinterDevice;
import co.torrafen.fiskal.reports.encoders.EscPosEncoder;
import co.torrafen.fiskal.reports.encoders.HtmlEncoder;
import co.torrafen.fiskal.reports.encoders.PclEncoder;
import co.torrafen.fiskal.reports.encoders.PdfEncoder;
import co.torrafen.fiskal.reports.encoders.ReportLineEncoder;
import co.torrafen.fiskal.reports.encoders.ZebraEncoder;
import co.torrafen.fiskal.reports.fiskalreports.ArtikliReport;
import co.torrafen.fiskal.reports.fiskalreports.ArtikliStanjeReport;
import co.torrafen.fiskal.reports.fiskalreports.DnevniReport;
import co.torrafen.fiskal.reports.fiskalreports.NaciniPlacanjaReport;
import co.torrafen.fiskal.reports.fiskalreports.NpuReport;
import co.torrafen.fiskal.reports.fiskalreports.OperateriReport;
import co.torrafen.fiskal.reports.fiskalreports.PdvReport;
import co.torrafen.fiskal.reports.fiskalreports.PorezReport;
import co.torrafen.fiskal.reports.fiskalreports.ReportSql;
import co.torrafen.fiskal.util.Common;

import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowToast;

import java.security.Security;
import java.text.NumberFormat;
import java.util.Calendar;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * The day's report, closing the register and the report encodings, on receipts saved by
 * Common.saveRacun.
 */
@RunWith(RobolectricTestRunner.class)
public class ReportsTest {

    FiskalApplicationBase app;
    DaoSession s;
    FiskalCertificate cert;
    String oznakaNpu;
    Artikli kava, sok;
    Npu npu;

    @Before
    public void receiptsOfAKnownDay() throws Exception {
        // Android's PKCS12 key store is BouncyCastle's; the receipt's protected code is signed with it
        Security.removeProvider("BC");
        Security.insertProviderAt(new BouncyCastleProvider(), 1);
        app = (FiskalApplicationBase) RuntimeEnvironment.getApplication();
        s = app.getDaoSession();
        cert = FiskalCertificate.forMode(app, true);
        oznakaNpu = FiskalApplicationBase.getPreferences().getOznakaNpu();
        npu = new Npu();
        npu.setSubtitle(oznakaNpu);

        PorezneGrupe pdv25 = s.getPorezneGrupeDao().loadAll().get(0);
        pdv25.setStopaPdv(2500);
        s.getPorezneGrupeDao().update(pdv25);
        PorezneGrupe pdv13 = new PorezneGrupe(null, "PDV 13", "", 1300, 0, false, null, false, false, "13");
        s.getPorezneGrupeDao().insert(pdv13);
        s.getOperateriDao().insert(new Operateri(2L, false, "", "ana", false, true, true, false, false, 0, null, false, false, false, "2"));
        kava = artikl("Kava", 1250, pdv25);
        sok = artikl("Sok", 2000, pdv13);

        // 2 March: admin 2 x Kava in cash, ana Sok + Kava by card; 3 March: admin Sok in cash
        racun(day(2, 9), 1L, 1L, narudzba(kava, 200));
        racun(day(2, 18), 2L, 2L, narudzba(sok, 100), narudzba(kava, 100));
        racun(day(3, 10), 1L, 1L, narudzba(sok, 100));
        s.clear();
    }

    @Test
    public void dayReportTotalsByTaxRatePaymentOperatorAndArticle() {
        long od = day(2, 0), doo = day(2, 23) + 3599999L;
        PdvReport pdv = new PdvReport("PDV", app, s, npu, od, doo);
        NaciniPlacanjaReport placanja = new NaciniPlacanjaReport("Plaćanja", app, s, npu, od, doo);
        OperateriReport operateri = new OperateriReport("Operateri", app, s, npu, od, doo);
        ArtikliReport artikli = new ArtikliReport("Artikli", app, s, npu, od, doo);
        DnevniReport report = new DnevniReport(app.getResources(), FiskalApplicationBase.getPreferences(), "X", "X");
        for (ReportSql r : new ReportSql[]{pdv, placanja, operateri, artikli}) {
            report.addSubReport(r);
        }
        report.runSubReports();

        List<ReportDataLine> pdvRows = pdv.dataLines();
        assertEquals(2, pdvRows.size());
        assertTax(pdvRows.get(0), 1300, 1770, 230);
        assertTax(pdvRows.get(1), 2500, 3000, 750);

        List<ReportDataLine> p = placanja.dataLines();
        assertEquals(2, p.size());
        assertEquals("Gotovina", ((NaciniPlacanjaReport.NaciniPlacanjaReportLine) p.get(0)).name);
        assertEquals(2500, ((NaciniPlacanjaReport.NaciniPlacanjaReportLine) p.get(0)).amount);
        assertEquals("Kartica", ((NaciniPlacanjaReport.NaciniPlacanjaReportLine) p.get(1)).name);
        assertEquals(3250, ((NaciniPlacanjaReport.NaciniPlacanjaReportLine) p.get(1)).amount);

        List<ReportDataLine> o = operateri.dataLines();
        assertEquals("admin", ((OperateriReport.OperateriReportLine) o.get(0)).operatorName);
        assertEquals(2500, ((OperateriReport.OperateriReportLine) o.get(0)).amount);
        assertEquals("ana", ((OperateriReport.OperateriReportLine) o.get(1)).operatorName);
        assertEquals(3250, ((OperateriReport.OperateriReportLine) o.get(1)).amount);

        List<ReportDataLine> a = artikli.dataLines();
        assertEquals("Kava", ((ArtikliReport.ArtikliReportLine) a.get(0)).name);
        assertEquals(300, ((ArtikliReport.ArtikliReportLine) a.get(0)).quantity);
        assertEquals(3750, ((ArtikliReport.ArtikliReportLine) a.get(0)).amount);
        assertEquals("Sok", ((ArtikliReport.ArtikliReportLine) a.get(1)).name);
        assertEquals(2000, ((ArtikliReport.ArtikliReportLine) a.get(1)).amount);

        // each encoding carries the day's total of the payment methods
        String total = amount(57.50);
        List<ReportLineBase> lines = report.createLines();
        int cp852 = PrinterDevice.Codepage.CP852.ordinal();
        ReportLineEncoder[] encoders = {new HtmlEncoder(32), new EscPosEncoder(32, cp852, EscPosEncoder.MODEL_ESCPOS),
                new ZebraEncoder(32), new PclEncoder(32, cp852), new PdfEncoder(32)};
        String[] starts = {"<html>", "\u001b@\u001bt\u0012", "! U1 JOURNAL", "\u001b(17U", ""};
        for (int i = 0; i < encoders.length; i++) {
            String out = String.join("\n", encoders[i].encodeReport(lines));
            assertTrue(encoders[i].getClass().getSimpleName(), out.startsWith(starts[i]));
            assertTrue(encoders[i].getClass().getSimpleName() + " " + out, out.replace('\u00a0', ' ').contains(total));
        }
    }

    @Test
    public void closingTheRegisterMakesAZOfTheOpenReceiptsAndTakesStock() throws Exception {
        kava.setPocetnoStanje(10);
        s.getArtikliDao().update(kava);
        FiskalApplicationBase.getPreferences().setBoolean(R.string.key_zalihe_prati, true);
        // before the Z the open receipts are the ones without a Z
        NaciniPlacanjaReport open = new NaciniPlacanjaReport("", app, s, npu, 0, 0);
        open.load();
        assertEquals(2, open.dataLines().size());

        Z z = new ZakljucakBlagajne(s).closeRegister();

        List<Racuni> racuni = s.getRacuniDao().loadAll();
        assertEquals(racuni.get(0).getId(), z.getOdRacunId());
        assertEquals(racuni.get(2).getId(), z.getDoRacunId());
        assertEquals(day(3, 10), z.getDoDatum().getTime());
        for (Racuni r : racuni) {
            assertEquals((long) z.getId(), r.getIdZ());
        }
        assertEquals(7.0, s.getArtikliDao().load(kava.getId()).getPocetnoStanje(), 0.001);
        open = new NaciniPlacanjaReport("", app, s, npu, 0, 0);
        open.load();
        assertEquals(0, open.dataLines().size());

        // the SMS summary of the Z's range starts with the total
        NpuReport sms = new NpuReport("", app, s, z.getOdDatum().getTime(), z.getDoDatum().getTime());
        sms.load();
        assertTrue(sms.formatSummary(FiskalApplicationBase.getPreferences()), sms.formatSummary(FiskalApplicationBase.getPreferences())
                .startsWith(app.getString(R.string.report_ukupno) + amount(77.50) + "\n"));

        // nothing new: the next Z has no receipts
        Z prazan = new ZakljucakBlagajne(s).closeRegister();
        assertNull(prazan.getOdRacunId());
        assertNull(prazan.getDoRacunId());

        // the stock report shows what the Z took off: Kava 10 - 3, Sok 0 - 1 - 1
        ArtikliStanjeReport stanje = new ArtikliStanjeReport(null, app, s);
        stanje.load();
        assertEquals(7.0, ((ArtikliStanjeReport.ArtikliStanjeReportLine) stanje.dataLines().get(0)).openingStock, 0.001);
        assertEquals(-2.0, ((ArtikliStanjeReport.ArtikliStanjeReportLine) stanje.dataLines().get(1)).openingStock, 0.001);
    }

    @Test
    public void xReportScreenShowsTheOpenReceiptsAndRefusesTheZWhileSomeAreUnfiscalized() {
        DnevniIzvjestajActivity x = screen(DnevniIzvjestajActivity.enumIzvjestaj.X, 0);
        assertTrue(shown(x).contains(amount(77.50)));

        x.onOptionsItemSelected(new RoboMenu(x).add(0, R.id.menu_z, 0, ""));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.DnevniIzvjestajActivity_nije_dozvoljen_zakljucak_blagajne_toast),
                ShadowToast.getTextOfLatestToast());
        assertNull(x.getSupportFragmentManager().findFragmentByTag("dialog"));
        assertEquals(0, s.getZDao().count());
    }

    @Test
    public void zFromTheXReportClosesTheRegisterQueuesTheMailAndIsReopenedFromTheZList() {
        for (Racuni r : s.getRacuniDao().loadAll()) {
            r.setFiskaliziran(true);
            s.getRacuniDao().update(r);
        }
        FiskalPreferences prefs = FiskalApplicationBase.getPreferences();
        prefs.setBoolean(R.string.key_google_login, true);
        prefs.setString(R.string.key_mail_z1, "vlasnik@example.com");
        prefs.setBoolean(R.string.key_backup_txt_export_z, false);
        prefs.setBoolean(R.string.key_backup_sql_baze_z, false);
        DnevniIzvjestajActivity x = screen(DnevniIzvjestajActivity.enumIzvjestaj.X, 0);
        shown(x);
        x.onOptionsItemSelected(new RoboMenu(x).add(0, R.id.menu_z, 0, ""));
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(x.getSupportFragmentManager().findFragmentByTag("dialog"));
        x.onDaNeOdgovor(0, true);

        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowToast.getTextOfLatestToast(), x.isFinishing());
        Z z = s.getZDao().loadAll().get(0);
        MailQueue mail = s.getMailQueueDao().loadAll().get(0);
        assertEquals("vlasnik@example.com", mail.getRecipients());
        assertTrue(mail.getBody().contains(amount(77.50)));

        // the Z list shows the Z and opens its report again
        ZizvjestajiListActivity lista = Robolectric.setupActivity(ZizvjestajiListActivity.class);
        ListView list = idle(lista).findViewById(android.R.id.list);
        assertEquals(1, list.getAdapter().getCount());
        list.performItemClick(null, 0, z.getId());
        Intent otvori = shadowOf(lista).getNextStartedActivity();
        assertEquals(z.getId().longValue(), otvori.getLongExtra(DnevniIzvjestajActivity.EXTRA_Z_ID, 0));
        DnevniIzvjestajActivity ponovo = Robolectric.buildActivity(DnevniIzvjestajActivity.class, otvori).setup().get();
        assertTrue(shown(ponovo).contains(amount(77.50)));
    }

    @Test
    public void dailyTurnoverListOpensTheReportOfOneDay() {
        ZizvjestajiListActivity promet = Robolectric.buildActivity(ZizvjestajiListActivity.class,
                new Intent(app, ZizvjestajiListActivity.class).putExtra(ZizvjestajiListActivity.EXTRA_PROMET, true)).setup().get();
        ListView list = idle(promet).findViewById(android.R.id.list);
        assertEquals(2, list.getAdapter().getCount());
        // newest day first; the second row is 2 March
        list.performItemClick(null, 1, list.getAdapter().getItemId(1));
        DnevniIzvjestajActivity dan = Robolectric.buildActivity(DnevniIzvjestajActivity.class,
                shadowOf(promet).getNextStartedActivity()).setup().get();
        String html = shown(dan);
        assertTrue(html.contains(amount(57.50)));
        assertTrue(!html.contains(amount(77.50)));
    }

    @Test
    public void periodReportCoversThePickedDaysAndStockReportShowsTheArticles() {
        DnevniIzvjestajActivity period = screen(DnevniIzvjestajActivity.enumIzvjestaj.periodicki, 0);
        shown(period);
        period.onDatePicked(R.id.datumOd, null, 2026, Calendar.MARCH, 3);
        period.onDatePicked(R.id.datumDo, null, 2026, Calendar.MARCH, 3);
        ((WebView) period.findViewById(R.id.webview)).loadData("", "text/html", "utf-8");
        period.findViewById(R.id.refresh).performClick();
        String html = shown(period);
        assertTrue(html, html.contains(amount(20.00)));
        assertTrue(!html.contains(amount(57.50)));

        assertTrue(shown(screen(DnevniIzvjestajActivity.enumIzvjestaj.zalihe, 0)).contains("Kava"));
    }

    @Test
    public void premisesRegistrationLogListsTheRegistrations() {
        PrijavePp prijava = new PrijavePp();
        prijava.setOznakaPoslProstora("PP1");
        prijava.setUlica("Ilica");
        prijava.setKucniBroj("5");
        prijava.setRadnoVrijeme("8-16");
        prijava.setDatumPocetkaPrimjene(new Date(day(1, 0)));
        s.getPrijavePpDao().insert(prijava);

        PrijavePpListActivity log = Robolectric.setupActivity(PrijavePpListActivity.class);
        ListView list = idle(log).findViewById(android.R.id.list);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Ilica 5", ((TextView) row.findViewById(R.id.adresa_prijavljena)).getText().toString());
        assertEquals(View.VISIBLE, row.findViewById(R.id.alert1).getVisibility());
    }

    private DnevniIzvjestajActivity screen(DnevniIzvjestajActivity.enumIzvjestaj vrsta, long zId) {
        FiskalApplicationBase.getPreferences().setLong(R.string.key_operater_aktivni_id, 1L);
        return Robolectric.buildActivity(DnevniIzvjestajActivity.class, new Intent(app, DnevniIzvjestajActivity.class)
                .putExtra(DnevniIzvjestajActivity.EXTRA_IZVJESTAJ, vrsta.ordinal())
                .putExtra(DnevniIzvjestajActivity.EXTRA_Z_ID, zId)).setup().get();
    }

    private static <T extends android.app.Activity> T idle(T activity) {
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** The report's page once the report task has loaded it into the web view. */
    private static String shown(DnevniIzvjestajActivity activity) {
        WebView web = null;
        for (int i = 0; i < 1000 && (web == null || shadowOf(web).getLastLoadData() == null
                || shadowOf(web).getLastLoadData().data.isEmpty()); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            web = activity.findViewById(R.id.webview);
            SystemClock.sleep(20);
        }
        return Uri.decode(shadowOf(web).getLastLoadData().data);
    }

    private void assertTax(ReportDataLine line, long rate, long base, long tax) {
        PorezReport.PorezReportLine l = (PorezReport.PorezReportLine) line;
        assertEquals(rate, l.rate);
        assertEquals(base, l.base);
        assertEquals(tax, l.tax);
    }

    private static String amount(double value) {
        NumberFormat f = NumberFormat.getNumberInstance();
        f.setMinimumFractionDigits(2);
        f.setMaximumFractionDigits(2);
        return f.format(value);
    }

    private static long day(int dayOfMonth, int hour) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(2026, Calendar.MARCH, dayOfMonth, hour, 0, 0);
        return c.getTimeInMillis();
    }

    private Artikli artikl(String naziv, long cijena, PorezneGrupe pg) {
        Artikli a = new Artikli();
        a.setNaziv(naziv);
        a.setCijena(cijena);
        a.setIdPorezneGrupe(pg.getId());
        s.getArtikliDao().insert(a);
        return a;
    }

    private Narudzbe narudzba(Artikli a, long kolicina) {
        Narudzbe n = new Narudzbe(null, kolicina, a.getCijena(), 1, 0, a.getNaziv(), true, 1L, a.getId(), a.getIdPorezneGrupe(), 0, 0);
        s.getNarudzbeDao().insert(n);
        return s.getNarudzbeDao().load(n.getId());
    }

    private Racuni racun(long when, long operater, long nacinPlacanja, Narudzbe... stavke) throws Exception {
        return Common.saveRacun(app, cert, s, Arrays.asList(stavke), operater, nacinPlacanja,
                new Date(when), null, 0, 0, oznakaNpu, false, Common.FormatRacuna.Maloprodajni, null, null, false);
    }
}
