/*
 * Checks the report logic below the screens against the known-day receipts. The first test
 * combines the tax, payment, operator and article sub-reports into a DnevniReport for one day,
 * checks their rows, and checks that every printer encoder carries the day's total. The second
 * test closes the register with ZakljucakBlagajne and checks the Z's receipt range, the stock it
 * subtracts, the SMS summary and an empty second Z. The last test checks one row of the
 * premises-registration list.
 */
package co.torrafen.fiskal.reports;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import co.torrafen.fiskal.FiskalApplicationBase;
import co.torrafen.fiskal.R;
import co.torrafen.fiskal.dao.Artikli;
import co.torrafen.fiskal.dao.Operateri;
import co.torrafen.fiskal.dao.PrijavePp;
import co.torrafen.fiskal.dao.Racuni;
import co.torrafen.fiskal.dao.Z;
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

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Date;
import java.util.List;

/**
 * The day's report in all encodings, closing the register, and the premises registration log.
 */
public class ReportsTest extends KnownDayReceipts {

    @Test
    public void dayReportTotalsByTaxRatePaymentOperatorAndArticle() {
        // The range runs from 00:00 to 23:59:59.999 on the 2nd; 3599999 ms is one hour less a
        // millisecond added to 23:00.
        long od = day(2, 0), doo = day(2, 23) + 3599999L;
        PdvReport pdv = new PdvReport("PDV", app, s, npu, od, doo);
        NaciniPlacanjaReport placanja = new NaciniPlacanjaReport("Plaćanja", app, s, npu, od, doo);
        OperateriReport operateri = new OperateriReport("Operateri", app, s, npu, od, doo);
        ArtikliReport artikli = new ArtikliReport("Artikli", app, s, npu, od, doo);
        DnevniReport report = new DnevniReport(app.getResources(), FiskalApplicationBase.getPreferences(), "X", "X");
        for (ReportSql r : new ReportSql[]{pdv, placanja, operateri, artikli}) {
            report.addSubReport(r);
        }
        // The sub-reports run through the DnevniReport, and their dataLines() are read afterwards.
        report.runSubReports();

        List<ReportDataLine> pdvRows = pdv.dataLines();
        assertEquals(2, pdvRows.size());
        // Prices include tax. Sok's 20.00 at 13% gives 2000 / 1.13 ≈ 1770 base and 230 tax, and
        // Kava's 3 × 12.50 = 37.50 at 25% gives 3000 base and 750 tax.
        assertTax(pdvRows.get(0), 1300, 1770, 230);
        assertTax(pdvRows.get(1), 2500, 3000, 750);

        List<ReportDataLine> p = placanja.dataLines();
        assertEquals(2, p.size());
        // Cash is admin's 2 × 12.50 = 25.00 and card is ana's 20.00 + 12.50 = 32.50; the operator
        // rows below split the same amounts by seller.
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
        // Quantity 300 is three pieces, two from the cash receipt and one from the card receipt.
        assertEquals(300, ((ArtikliReport.ArtikliReportLine) a.get(0)).quantity);
        assertEquals(3750, ((ArtikliReport.ArtikliReportLine) a.get(0)).amount);
        assertEquals("Sok", ((ArtikliReport.ArtikliReportLine) a.get(1)).name);
        assertEquals(2000, ((ArtikliReport.ArtikliReportLine) a.get(1)).amount);

        // each encoding carries the day's total of the payment methods
        String total = amount(57.50);
        List<ReportLineBase> lines = report.createLines();
        int cp852 = PrinterDevice.Codepage.CP852.ordinal();
        // Every encoder is 32 columns wide; the ESC/POS and PCL encoders receive the CP852
        // codepage by its ordinal.
        ReportLineEncoder[] encoders = {new HtmlEncoder(32), new EscPosEncoder(32, cp852, EscPosEncoder.MODEL_ESCPOS),
                new ZebraEncoder(32), new PclEncoder(32, cp852), new PdfEncoder(32)};
        // Each encoder's output has to open with the matching prefix; the empty prefix for
        // PdfEncoder accepts any start.
        String[] starts = {"<html>", "\u001b@\u001bt\u0012", "! U1 JOURNAL", "\u001b(17U", ""};
        for (int i = 0; i < encoders.length; i++) {
            String out = String.join("\n", encoders[i].encodeReport(lines));
            assertTrue(encoders[i].getClass().getSimpleName(), out.startsWith(starts[i]));
            // Non-breaking spaces in the output are turned into ordinary spaces before the search
            // for the total.
            assertTrue(encoders[i].getClass().getSimpleName() + " " + out, out.replace('\u00a0', ' ').contains(total));
        }
    }

    @Test
    public void closingTheRegisterMakesAZOfTheOpenReceiptsAndTakesStock() throws Exception {
        // With stock tracking on, the Z subtracts the sold quantities from each article's opening
        // stock.
        kava.setPocetnoStanje(10);
        s.getArtikliDao().update(kava);
        FiskalApplicationBase.getPreferences().setBoolean(R.string.key_zalihe_prati, true);
        // before the Z the open receipts are the ones without a Z
        NaciniPlacanjaReport open = new NaciniPlacanjaReport("", app, s, npu, 0, 0);
        open.load();
        assertEquals(2, open.dataLines().size());

        Z z = new ZakljucakBlagajne(s).closeRegister();

        List<Racuni> racuni = s.getRacuniDao().loadAll();
        // The Z spans the first to the third receipt, and its end date is the time of the last
        // receipt.
        assertEquals(racuni.get(0).getId(), z.getOdRacunId());
        assertEquals(racuni.get(2).getId(), z.getDoRacunId());
        assertEquals(day(3, 10), z.getDoDatum().getTime());
        for (Racuni r : racuni) {
            assertEquals((long) z.getId(), r.getIdZ());
        }
        // Kava drops from 10 by the three pieces sold.
        assertEquals(7.0, s.getArtikliDao().load(kava.getId()).getPocetnoStanje(), 0.001);
        open = new NaciniPlacanjaReport("", app, s, npu, 0, 0);
        open.load();
        assertEquals(0, open.dataLines().size());

        // the SMS summary of the Z's range starts with the total
        NpuReport sms = new NpuReport("", app, s, z.getOdDatum().getTime(), z.getDoDatum().getTime());
        sms.load();
        // The summary covers the Z's whole range, so its first line is the total of 77.50.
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
        // Sok had no opening stock set, so the two pieces sold leave it at -2.
        assertEquals(-2.0, ((ArtikliStanjeReport.ArtikliStanjeReportLine) stanje.dataLines().get(1)).openingStock, 0.001);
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
        // The adapter builds the first row directly, so the test can check it without laying out
        // the ListView.
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Ilica 5", ((TextView) row.findViewById(R.id.adresa_prijavljena)).getText().toString());
        // For this registration the list shows the alert icon on the row.
        assertEquals(View.VISIBLE, row.findViewById(R.id.alert1).getVisibility());
    }

    /**
     * PdvReport's rows are PorezReportLine instances; rate, base and tax are compared in
     * hundredths.
     */
    private void assertTax(ReportDataLine line, long rate, long base, long tax) {
        PorezReport.PorezReportLine l = (PorezReport.PorezReportLine) line;
        assertEquals(rate, l.rate);
        assertEquals(base, l.base);
        assertEquals(tax, l.tax);
    }
}
