/*
 * Writes one premises' and one device's invoices within a date range as two semicolon-separated
 * Cp1250 text exports, and builds a summary header for them. exportRacuni writes one row per
 * invoice, folding the several VAT rows the query returns for an invoice into one record.
 * exportPostavke writes one row per invoice line. Amounts are stored as long hundredths, divided
 * by 100 and printed with a comma decimal separator and two decimal places. buildHeader takes the
 * record counts and MD5/SHA1 digests as arguments, so they must be known before it is called.
 */
package co.torrafen.fiskal.uvoz_izvoz.durs;

import android.database.Cursor;
import android.text.TextUtils;

import au.com.bytecode.opencsv.CSVWriter;

import co.torrafen.fiskal.FiskalPreferences;
import co.torrafen.fiskal.R;
import co.torrafen.fiskal.dao.DaoSession;
import co.torrafen.fiskal.dao.RacuniStavke;
import co.torrafen.fiskal.util.Common;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.nio.charset.UnsupportedCharsetException;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DursExport {
    /**
     * Charset name handed to OutputStreamWriter in both exports; a runtime without it makes the
     * writer constructor throw before anything is written.
     */
    public static final String CODEPAGE = "Cp1250";

    /**
     * Split on ';' into 45 column titles; the split result also sizes the row array in
     * exportRacuni. Commas inside titles such as "9,5" are safe because only ';' separates fields.
     */
    public static final String HEADERS_GLAVE = "Dav st;Rac dat;Rac cas;Rac nac;Racst pp;Racst en;Racst zap;Kupec;Kupec id;Rac vred;Rac povr;" +
            "Rac plac;Plac got;Plac kart;Plac ostalo;Dav st zav;Rac 9,5 % DDV osn;Rac 9,5 % DDV;Rac 22 % DDV osn;Rac 22 % DDV;" +
            "Rac 8 % pav osn;Rac 8 % pav;Rac davki ostalo;Rac oprosc;Rac dob76a;Rac neobd;Rac poseb;Oper oznaka;Oper dav st;" +
            "Zoi;Eor;Eor nakn;Sprem racst pp;Sprem racst en;Sprem racst zap;Sprem rac dat;Sprem rac cas;Sprem vkr st;Sprem vkr set;Sprem vkr ser;" +
            "Sprem vkr dat;Sprem nep dat;Sprem nep cas;Sprem nep st;Rac opombe";

    /**
     * Split on ';' into 23 column titles, which also size the row array in exportPostavke.
     */
    public static final String HEADERS_POSTAVKE = "Dav st;Rac dat;Rac cas;Racst pp;Racst en;Racst zap;Dav st zav;Post id;Post opis;Post kol;Post em;" +
            "Post em cena;Post vrednost;Post 9,5 % DDV;Post 22 % DDV;Post 8 % pav;Post davki ostalo;Post oprosc;Post dob76a;Post neobd;Post poseb;Sprem nep st;Post opombe";

    /**
     * The start and end dates are passed to SQL as epoch-millisecond strings in an inclusive
     * BETWEEN on racuni.datum_vrijeme.
     */
    private Date startDate;
    private Date endDate;
    /**
     * Used both as the query filter on racuni.oznaka_npu_string and as the written "Racst en"
     * value.
     */
    private String npuString;
    /**
     * Used both as the oznaka_pp query filter and as the written premises column.
     */
    private String oznakaPp;
    /**
     * Written as the first column of every row and on the DŠ line of the header.
     */
    private String oib;

    DaoSession daoSession;

    FiskalPreferences preferences;

    /**
     * Both formatters are reused for every row and use the default time zone.
     */
    private final SimpleDateFormat timeFormat;
    private final SimpleDateFormat dateFormat;

    /**
     * German-locale formatting with grouping off and exactly two decimals turns 1234.5 into
     * "1234,50", matching the literal "0,00" placeholders used throughout.
     */
    private NumberFormat numberFormat;

    /**
     * The rates are compared with stored rate integers; per the comments in writeRow they are in
     * hundredths of a percent, so 9.5 % is 950.
     */
    private int taxRateLow;
    private int taxRateHigh;
    private boolean pdvJeUSustavu;

    public DursExport(Date startDate, Date endDate, String oib, String oznaka_pp, String npuString, boolean pdvJeUSustavu,
                      DaoSession daoSession, FiskalPreferences fiskalPreferences, int taxRateLow, int taxRateHigh) {
        this.startDate = startDate;
        this.endDate = endDate;
        this.timeFormat = new SimpleDateFormat("HH:mm:ss");
        this.dateFormat = new SimpleDateFormat("yyyyMMdd");
        this.npuString = npuString;
        this.oib = oib;
        this.oznakaPp = oznaka_pp;
        this.daoSession = daoSession;
        this.preferences = fiskalPreferences;
        this.taxRateLow = taxRateLow;
        this.taxRateHigh = taxRateHigh;
        this.pdvJeUSustavu = pdvJeUSustavu;
        this.numberFormat = NumberFormat.getInstance(Locale.GERMANY);
        numberFormat.setGroupingUsed(false);
        numberFormat.setMinimumFractionDigits(2);
        numberFormat.setMaximumFractionDigits(2);
    }

    /**
     * Builds a plain-text summary with LF-CR ("\n\r") line breaks, matching the line ending given
     * to the CSV writers. The first block covers invoice summaries and the second covers invoice
     * lines.
     */
    public String buildHeader(int noRacuni, String md5Racuni, String sha1Racuni, int noPostavke, String md5Postavke,
                              String sha1Postavke) {
        String startDateStr = dateFormat.format(startDate);
        String endDateStr = dateFormat.format(endDate);
        String _oib = (this.oib)+"\n\r";
        // The user-configured header text from preferences, or an empty string when it is unset,
        // followed by a blank line.
        String _header = preferences.getString(R.string.key_racun_header,"")+"\n\r\n\r";
        String _noRacuni = "Število zapisov: "+noRacuni+"\n\r";
        String _md5Racuni = "MD5: "+md5Racuni+"\n\r";
        String _sha1Racuni = "SHA1: "+sha1Racuni+"\n\r\n\r";
        String _noPostavke = "Število zapisov: "+noPostavke+"\n\r";
        String _md5Postavke = "MD5: "+md5Postavke+"\n\r";
        String _sha1Postavke = "SHA1:"+sha1Postavke+"\n\r\n\r";

        return "IZPIS PODATKOV IZ ELEKTRONSKO VODENIH EVIDENC O IZDANIH RAČUNIH PRI GOTOVINSKEM POSLOVANJU " +
                "ZAVEZANCA ZA DAVEK\n\r\n\r" +
                ""+startDateStr+"-"+ endDateStr +"\n\r\n\r" +
                "Naziv in davčna številka zavezanca za davek:\n\r" +
                "DŠ: "+_oib + _header +
                "IZPIS RAČUNI GLAVE.TXT - zbirni podatki o izdanih računih:\n\r"+_noRacuni+_md5Racuni+_sha1Racuni+
                "IZPIS RAČUNI POSTAVKE.TXT - podatki o postavkah na izdanih računih:\n\r"+_noPostavke+_md5Postavke+_sha1Postavke;
    }

    /**
     * Returns the number of invoice records written, excluding the header row. The CSVWriter is
     * closed at the end, which also closes the caller's stream.
     */
    public int exportRacuni(OutputStream os) throws IOException, UnsupportedCharsetException {
        // The left join on racuni_pdv gives one row per VAT rate of an invoice. Ordering by
        // invoice number keeps an invoice's rows together, and the grouping loop below depends on
        // that.
        Cursor c = daoSession.getDatabase().rawQuery(
                "select racuni.oznaka_racuna, " +
                        "racuni.datum_vrijeme, " +
                        "racuni.oznaka_pp, " +
                        "racuni.oznaka_npu, " +
                        "partneri.NAZIV, " +
                        "partneri.adresa, " +
                        "partneri.oib, " +
                        "racuni.UKUPAN_IZNOS, " +
                        "racuni_pdv.osnovica, " +
                        "racuni_pdv.stopa, " +
                        "nacini_placanja.oznakaf, " +
                        "r2.oznaka_racuna as storno_oznaka, " +
                        "r2.datum_vrijeme as storno_datum_vrijeme, " +
                        "operateri.oznaka as storno_oznaka_operatera, " +
                        "racuni.id_storniranog, " +
                        "racuni.razlog_storna, " +
                        "operateri.oib, " +
                        "racuni.zastitni_kod, " +
                        "racuni.jir, " +
                        "racuni.naknadno_dostavljen," +
                        "r2.oznaka_pp as storno_oznaka_pp, " +
                        "r2.oznaka_npu as storno_oznaka_npu, " +
                        "racuni.IZNOS_OSLOBODJEN_PDV," +
                        "racuni.IZNOS_KOJI_NE_PODLIJEZE," +
                        "racuni.REVERSE_CHARGE, " +
                        "racuni.IZNOS_MARZE from " +
                        " ((((racuni left join racuni_pdv on (RACUNI._id=racuni_pdv.ID_RACUNI)) " +
                        "LEFT JOIN partneri on (racuni.id_partneri=partneri._id)) " +
                        "left join nacini_placanja on (racuni.ID_NACINI_PLACANJA=nacini_placanja._id)) " +
                        "left join racuni r2 on (racuni.id_storniranog=r2._id))  " +
                        "left join operateri on (racuni.id_operateri=operateri._id) " +
                        "where racuni.datum_vrijeme between ? and ? and racuni.oznaka_npu_string = ? " +
                        "and racuni.oznaka_pp = ? " +
                        "order by  racuni.oznaka_pp, racuni.oznaka_npu, racuni.oznaka_racuna",
                new String[] { "" + startDate.getTime(), "" + endDate.getTime(), npuString, oznakaPp });
        // The finally block closes the cursor even if writing throws.
        try {
        // A quote character of '\0' makes opencsv write fields unquoted. The separator is ';' and
        // each line ends with "\n\r".
        CSVWriter printer = new CSVWriter(new OutputStreamWriter(os, CODEPAGE), ';', '\0', "\n\r");

        String[] headers = HEADERS_GLAVE.split("" + ';');
        printer.writeNext(headers);

        // One array is reused for every invoice. Each joined row overwrites every column except
        // 16–19, so a written record holds the last joined row's values plus the VAT sums that
        // writeRow fills in.
        String[] row = new String[headers.length + 1];

        // Running base sums in hundredths for the low-rate and high-rate VAT rows of the current
        // invoice. They are reset after each write.
        long osnovica76 = 0l;
        long osnovica78 = 0l;
        boolean flagMarza = false;
        String currentOznakaRacuna = "";

        // Counts the invoice rows written, one per invoice whatever its number of VAT rates.
        int count = 0;

        // With an empty result only the header line is written, and 0 is returned.
        if (c.getCount() > 0) {
            while (c.moveToNext()) {
                // a new invoice number means the previous invoice is complete
                if (!c.isFirst() && !c.getString(0).equalsIgnoreCase(currentOznakaRacuna)) {
                    // This runs before flagMarza and the row are updated from the new cursor row,
                    // so the previous invoice is written with its own flag and sums. For example,
                    // invoice A with rows (950, 1000) and (2200, 5000) followed by B writes A with
                    // sums 1000/5000 when B's row arrives.
                    writeRow(printer, row, osnovica76, osnovica78, flagMarza);
                    count++;
                    osnovica78 = 0l;
                    osnovica76 = 0l;
                }

                // flagMarza comes from the REVERSE_CHARGE column (index 24). A positive value
                // zeroes the VAT columns in writeRow and puts the total in column 24.
                if (c.getInt(24) > 0) {
                    flagMarza = true;
                } else {
                    flagMarza = false;
                }

                currentOznakaRacuna = c.getString(0);
                Date racunDate = new Date(c.getLong(1));
                String datumRacuna = dateFormat.format(racunDate);
                String vrijemeRacuna = timeFormat.format(racunDate);
                String nazivPartnera = "";
                if (!c.isNull(4)) {
                    nazivPartnera = nazivPartnera + c.getString(4);
                }
                if (!c.isNull(5)) {
                    nazivPartnera = nazivPartnera + " " + c.getString(5);
                }
                // The name is built as name plus a space plus address and is cut to 50 characters.
                // The partner OIB below is cut to 20.
                if(nazivPartnera.length()>50){
                    nazivPartnera = nazivPartnera.substring(0,50);
                }
                String oibPartnera = "";
                if (!c.isNull(6)) {
                    oibPartnera = c.getString(6);
                }
                if (oibPartnera.length() > 20) {
                    oibPartnera = oibPartnera.substring(0, 20);
                }

                // The total is stored in hundredths, so 12345 becomes 123.45, printed as "123,45".
                String iznosRacuna = numberFormat.format(Common.roundTo(c.getLong(7) / 100.0, 2));
                String nacinPlacanja = c.getString(10);
                String operater = c.getString(16);
                String oznakaStorniranog = c.getString(13);

                String oznakaPPStorno = "";
                String oznakaNPUStorno = "";
                String oznakaRacunaStorno = "";
                String storniranDatum = "";
                String storniranoVrijeme = "";
                String razlogStorno = "";
                // Only a row with id_storniranog set fills the reference columns 32–36 from the r2
                // self-join. Otherwise those columns stay empty.
                if (!c.isNull(14)) {
                    oznakaRacunaStorno = c.getString(11);
                    oznakaPPStorno = c.getString(20);
                    oznakaNPUStorno = c.getString(21);
                    long storniranDateTime = c.getLong(12);
                    Date storniranDate = new Date(storniranDateTime);
                    storniranDatum = dateFormat.format(storniranDate);
                    storniranoVrijeme = timeFormat.format(storniranDate);
                    razlogStorno = c.getString(15);
                }

                // The fixed "B" in column 3 and the premises and device values come from the
                // constructor, not the cursor.
                row[0] = oib;
                row[1] = datumRacuna;
                row[2] = vrijemeRacuna;
                row[3] = "B";
                row[4] = oznakaPp;
                row[5] = "" + npuString;
                row[6] = currentOznakaRacuna;
                row[7] = nazivPartnera;
                row[8] = oibPartnera;
                row[9] = iznosRacuna;
                row[10] = "";

                row[11] = iznosRacuna;
                // Exactly one of columns 12–14 receives the full amount. Cash goes to 12, cards to
                // 13, and any other payment code to 14; for example, a card payment gives "0,00",
                // amount, "0,00".
                row[12] = nacinPlacanja.equalsIgnoreCase(Common.NACINP_TIP_GOTOVINA) ? iznosRacuna : "0,00";
                row[13] = nacinPlacanja.equalsIgnoreCase(Common.NACINP_TIP_KARTICE) ? iznosRacuna : "0,00";
                row[14] = nacinPlacanja.equalsIgnoreCase(Common.NACINP_TIP_GOTOVINA) ||
                        nacinPlacanja.equalsIgnoreCase(Common.NACINP_TIP_KARTICE) ? "0,00" : iznosRacuna;
                row[15] = "";

                // Only rates equal to taxRateLow or taxRateHigh add to a sum. Rows at any other
                // rate contribute to neither VAT column.
                int osnovica = c.getInt(8);
                int stopaPDV = c.getInt(9);
                if (stopaPDV == taxRateLow) {
                    osnovica76 += osnovica;
                } else if (stopaPDV == taxRateHigh) {
                    osnovica78 += osnovica;
                }

                // The 8 % and other-tax columns are always written as zero.
                row[20] = "0,00";
                row[21] = "0,00";
                row[22] = "0,00";

                // These columns take the exempt, not-subject and margin amounts straight from the
                // invoice row, without the rounding used for the total.
                row[23] = numberFormat.format((c.getLong(22) / 100.0));
                row[24] = flagMarza ? iznosRacuna : "0,00";
                row[25] = numberFormat.format((c.getLong(23) / 100.0));
                row[26] = numberFormat.format((c.getLong(25) / 100.0));

                row[27] = oznakaStorniranog;
                row[28] = operater;
                // The protective code and EOR are left-justified and padded with spaces to 32 and
                // 26 characters; longer values are not cut. A null EOR becomes 26 spaces.
                row[29] = String.format("%1$-32s", c.getString(17));
                row[30] = String.format("%1$-26s", c.isNull(18) ? "" : c.getString(18));
                // Column 31 is "1" when naknadno_dostavljen is positive, else "0".
                row[31] = c.getInt(19) > 0 ? "1" : "0";
                row[32] = oznakaPPStorno;
                row[33] = oznakaNPUStorno;
                row[34] = oznakaRacunaStorno;
                row[35] = storniranDatum;
                row[36] = storniranoVrijeme;
                row[37] = "";
                row[38] = "";
                row[39] = "";
                row[40] = "";
                row[41] = "";
                row[42] = "";
                row[43] = "";
                row[44] = "";

                // The last invoice has no following row to trigger a write, so it is written here
                // after its final VAT base has been added.
                if (c.isLast()) {
                    writeRow(printer, row, osnovica76, osnovica78, flagMarza);
                    count++;
                }
            }
        }
        // Closing flushes the Cp1250 writer and closes the underlying stream.
        printer.close();

        return count;
        } finally {
            c.close();
        }
    }

    /**
     * Fills VAT columns 16–19 from the accumulated bases and writes the row. With flagMarza set,
     * all four are "0,00".
     */
    private void writeRow(CSVWriter printer, String[] row, long osnovica76, long osnovica78, boolean flagMarza) {
        if (flagMarza) {
            row[16] = "0,00";
            row[17] = "0,00";
            row[18] = "0,00";
            row[19] = "0,00";
        } else {
            // For example, a low rate of 950 and a base of 10000 give "100,00" here and
            // 950·10000/100/100/100 = 9.5, written as "9,50", in column 17.
            row[16] = numberFormat.format(Common.roundTo(osnovica76 / 100.0, 2));
            // base is in cents, rate in hundredths of a percent
            row[17] = numberFormat.format(Common.roundTo((((taxRateLow * osnovica76) / 100.0) / 100.0) / 100.0, 2));
            row[18] = numberFormat.format(Common.roundTo(osnovica78 / 100.0, 2));
            // base is in cents, rate in hundredths of a percent
            row[19] = numberFormat.format(Common.roundTo((((taxRateHigh * osnovica78) / 100.0) / 100.0) / 100.0, 2));
        }
        printer.writeNext(row);
    }

    /**
     * Returns the cursor's row count. It matches the data rows written, since each cursor row
     * produces exactly one line.
     */
    public int exportPostavke(OutputStream os) throws IOException, UnsupportedCharsetException {

        // The inner join with artikli means only lines whose article row exists are exported.
        // Ordering by racuni_stavke._id keeps each invoice's lines in entry order.
        Cursor c = daoSession.getDatabase().rawQuery("select racuni.oznaka_racuna, " +
                "racuni.datum_vrijeme, " +
                "racuni_stavke.kolicina, " +
                "racuni_stavke.cijena, " +
                "racuni_stavke.jmj, " +
                "racuni_stavke.stopa_pdv, " +
                "racuni_stavke.popust_posto, " +
                "racuni_stavke.sifra, " +
                "artikli._id, " +
                "artikli.naziv, " +
                "racuni.oznaka_pp, " +
                "racuni.oznaka_npu_string, " +
                " racuni.popust_posto, " +
                " racunis.oznaka_racuna, " +  //13
                "racuni_stavke.stopa_pnp, " +
                "racuni_stavke.POVRATNA_NAKNADA, " +
                "racuni.id_storniranog, " +
                "racuni_stavke.PDV0RAZLOG, " +
                "racuni.REVERSE_CHARGE " +
                "from ((racuni_stavke join racuni on (racuni_stavke.id_racuni=racuni._id)) " +
                "join artikli on (racuni_stavke.ID_ARTIKLI=artikli._id)) " +
                "left join racuni racunis on (racuni.id_storniranog=racunis._id) " +
                "where racuni.datum_vrijeme between ? and ? " +
                "and racuni.oznaka_npu_string = ? and racuni.oznaka_pp = ? " +
                "order by racuni.oznaka_pp, racuni.oznaka_npu_string, racuni.oznaka_racuna, " +
                "racuni_stavke._id", new String[]{
                "" + startDate.getTime(), "" + endDate.getTime(), npuString, oznakaPp});
        try {
        // Writer settings are the same as in exportRacuni: no quoting, ';' separator and "\n\r"
        // line endings.
        CSVWriter printer = new CSVWriter(new OutputStreamWriter(os, CODEPAGE), ';', '\0', "\n\r");

        String[] headers = HEADERS_POSTAVKE.split("" + ';');
        printer.writeNext(headers);

        String[] row = new String[headers.length + 1];

        String lastBrRacuna = null;
        int redniBrojStavke = 0;

        int count = c.getCount();
        while (c.moveToNext()) {
            // Invoice numbers are compared case-insensitively, matching the grouping in
            // exportRacuni.
            if (!c.getString(0).equalsIgnoreCase(lastBrRacuna)) {
                lastBrRacuna = c.getString(0);
                redniBrojStavke = 0;
            }
            redniBrojStavke++;

            long racunDateTime = c.getLong(1);
            Date racunDate = new Date(racunDateTime);
            String datumRacuna = dateFormat.format(racunDate);
            String vrijemeRacuna = timeFormat.format(racunDate);

            row[0] = oib;
            row[1] = datumRacuna;
            row[2] = vrijemeRacuna;

            row[3] = oznakaPp;
            row[4] = "" + npuString;
            row[5] = lastBrRacuna;
            row[6] = "";
            //sifra
            String artiklSifra = c.getString(7);
            if(TextUtils.isEmpty(artiklSifra)) {
                artiklSifra = c.getString(8);
            }
            if (artiklSifra == null) {
                artiklSifra = "";
            }
            row[7] = artiklSifra;
            //naziv artikla
            String nazivArtikla = c.getString(9);
            // The article name is cut to 50 characters, the same limit used for partner names.
            if (nazivArtikla.length() > 50) {
                row[8] = nazivArtikla.substring(0, 50);
            } else {
                row[8] = nazivArtikla;
            }

            //kolicina
            double kolicina = c.getLong(2) / 100.0;
            row[9] = numberFormat.format(kolicina);

            String jMj = c.getString(4);
            if (TextUtils.isEmpty(jMj)) {
                jMj = "";
            }
            row[10] = jMj;

            // Price and the return fee are in hundredths. Discounts are divided by 100 into
            // fractions, so 10 means 10 %. VAT and PNP rates are divided by 100 twice, so 2200
            // becomes 0.22.
            double cijenaRacun = c.getLong(3) / 100.0;
            double kolicinaRacun = c.getLong(2) / 100.0;
            double artiklPopustPosto = ((double) c.getDouble(6)) / 100.0;
            double racunPopustPosto = ((double) c.getDouble(12)) / 100.0;
            double povrNakn = (double) c.getLong(15) / 100.0;
            double stopaPNP = (double) c.getLong(14) / 100.0 / 100.0;
            double stopaPDV = ((double) c.getInt(5) / 100.0) / 100.0;
            int reverseCharge = c.getLong(18) > 0l ? 1 : 0;

            double iznosPopusta = 0.0;
            // Both discounts apply multiplicatively. For example, quantity 2, price 10.00, a 10 %
            // line discount and a 5 % invoice discount give 2·10·0.9·0.95 = 17.10 after rounding
            // to cents.
            iznosPopusta = kolicinaRacun * cijenaRacun * (1 - artiklPopustPosto) * (1 - racunPopustPosto);
            iznosPopusta = Common.roundCents(iznosPopusta);
            // The RacuniStavke.discountTax result, rounded to cents, is used as the VAT column
            // value and, for reverse charge, subtracted from the discounted amount.
            double cijenaBezPDVa = Common.roundCents(
                    RacuniStavke.discountTax(kolicinaRacun,cijenaRacun, povrNakn, stopaPDV, stopaPNP, artiklPopustPosto, racunPopustPosto));
            // Unit price is the line value divided by quantity. Under reverse charge both use the
            // discounted amount minus the discountTax result.
            if (reverseCharge != 0) {
                row[11] = numberFormat.format((iznosPopusta - cijenaBezPDVa) / kolicinaRacun);
            } else {
                row[11] = numberFormat.format(iznosPopusta / kolicinaRacun);
            }

            //Post vrednost
            if (reverseCharge != 0) {
                row[12] = numberFormat.format(iznosPopusta - cijenaBezPDVa);
            } else {
                row[12] = numberFormat.format(iznosPopusta);
            }
            int stopaArtikla = c.getInt(5);
            row[13] = "0,00";
            row[14] = "0,00";
            // The discountTax value goes to column 13 for the low rate or 14 for the high rate,
            // and only without reverse charge. Other rates leave both at "0,00".
            if (reverseCharge == 0 && stopaArtikla == taxRateLow) {
                row[13] = numberFormat.format(cijenaBezPDVa);
                row[14]="0,00";
            } else if (reverseCharge == 0 && stopaArtikla == taxRateHigh) {
                row[13]="0,00";
                row[14] = numberFormat.format(cijenaBezPDVa);
            }

            double oslobodjenPDV = 0.0;
            double neOporezuje = 0.0;
            double marzaIznos = 0.0;
            // The stored reason is compared with Common.Pdv0Razlozi ordinals, so the stored
            // integers depend on that enum's declaration order. The reason routes the whole
            // discounted amount to the exempt, not-subject or margin column.
            int pdv0Razlog = c.getInt(17);
            if (pdv0Razlog == Common.Pdv0Razlozi.NePodlijezeOporezivanju.ordinal()) {
                neOporezuje = iznosPopusta;
            } else if (pdv0Razlog == Common.Pdv0Razlozi.OslobodjenoPoreza.ordinal()) {
                oslobodjenPDV = iznosPopusta;
            } else if (pdv0Razlog == Common.Pdv0Razlozi.OporezivanjeMarze.ordinal()) {
                marzaIznos = iznosPopusta;
            }

            // The PNP and other-tax columns are always zero. Column 18 carries the reverse-charge
            // difference, and 21–22 stay empty.
            row[15] = "0,00";
            row[16] = "0,00";
            row[17] = numberFormat.format(oslobodjenPDV);
            row[18] = numberFormat.format(reverseCharge != 0 ? iznosPopusta - cijenaBezPDVa : 0.0);
            row[19] = numberFormat.format(neOporezuje);
            row[20] = numberFormat.format(marzaIznos);

            row[21] = "";
            row[22] = "";
            printer.writeNext(row);
        }
        // As in exportRacuni, closing also closes the caller's stream.
        printer.close();

        return count;
        } finally {
            c.close();
        }
    }
}
