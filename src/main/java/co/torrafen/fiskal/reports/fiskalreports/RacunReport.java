/*
 * Turns a stored invoice (Racuni) into a printable receipt as a list of report lines, and also
 * into a plain-text SMS body. createLines stacks the receipt sections in order: the headers, the
 * title and storno block, the customer block, the item table from the nested StavkeReport, the
 * discount, the payment total and the tax summary (ordered by buyer type and reverse charge), then
 * footnotes, payment and operator lines, fiscal codes, an optional Moneta block and the footer.
 * StavkeReport fills a taxReasons map shared with its caller while it builds item rows, so those
 * rows must be built before the footnotes that print the map. buildSmsText walks much of the same
 * invoice data as text.
 */
package co.torrafen.fiskal.reports.fiskalreports;

import android.content.res.Resources;
import android.text.TextUtils;

import co.torrafen.fiskal.FiskalApplicationBase;
import co.torrafen.fiskal.FiskalPreferences;
import co.torrafen.fiskal.R;
import co.torrafen.fiskal.dao.Moneta;
import co.torrafen.fiskal.dao.NaciniPlacanja;
import co.torrafen.fiskal.dao.Operateri;
import co.torrafen.fiskal.dao.PorezneGrupe;
import co.torrafen.fiskal.dao.Racuni;
import co.torrafen.fiskal.dao.RacuniPdv;
import co.torrafen.fiskal.dao.RacuniPnp;
import co.torrafen.fiskal.dao.RacuniPorezi;
import co.torrafen.fiskal.dao.RacuniStavke;
import co.torrafen.fiskal.db.RacuniPoreziBase;
import co.torrafen.fiskal.fiskalizacija.si.FiskalCertificateSi;
import co.torrafen.fiskal.reports.ReportDataLine;
import co.torrafen.fiskal.reports.ReportLineBase;
import co.torrafen.fiskal.reports.ReportLineCrta;
import co.torrafen.fiskal.reports.ReportLineItem;
import co.torrafen.fiskal.reports.ReportLineItemDecimal;
import co.torrafen.fiskal.reports.ReportLineQR;
import co.torrafen.fiskal.util.Common;
import co.torrafen.fiskal.versions.Flavours;

import java.text.DateFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

/**
 * Holds one invoice and derives the per-receipt settings once in the constructor. The section
 * methods read these fields rather than recomputing them; the nested StavkeReport derives its own
 * isBusinessBuyer with the same formula.
 */
public class RacunReport extends ReportBase {
    /**
     * The invoice being rendered. createLines and buildSmsText both call calculateTotals on it
     * before they read any sum or tax list.
     */
    private Racuni racun;
    /**
     * Date returned by getDate. It is the invoice's own timestamp when izdanihKopija is zero, and
     * the time this report was constructed for any higher copy count.
     */
    private final Date receiptDate;
    /**
     * Formatter for every amount, rate and percentage printed as text. It is fixed at exactly two
     * decimals with grouping in the default locale, so 1234.5 becomes "1,234.50" under a US-style
     * locale.
     */
    private NumberFormat numberFormat;
    /**
     * True only when the issuer is in the VAT system and the invoice has a partner whose status is
     * not Privatni. It switches prices and subtotals from gross to net and moves the payment total
     * relative to the tax summary. It also enables the R-2 marker and the cash-basis note, and
     * makes buildSmsText refuse the invoice.
     */
    private boolean isBusinessBuyer;

    public RacunReport(Resources resources, FiskalPreferences preferences, Racuni racun) {
        // The title is the business unit's document name when getNpu() is non-null, otherwise the
        // default invoice title resource, followed by a space and the invoice label. racun must be
        // non-null, because it is dereferenced inside the super call.
        super(resources, preferences, (racun.getNpu() == null ? resources.getString(R.string.RacunReport_format_racun_naslov) :
                racun.getNpu().getNazivDokumenta()) + " " + racun.getOznakaRacuna());
        this.racun = racun;
        // A copy count of zero keeps the invoice timestamp; a count of 1 or more stamps the report
        // with the current time instead.
        this.receiptDate = racun.getIzdanihKopija() == 0 ? racun.getDatumVrijeme() : Calendar.getInstance().getTime();

        // The minimum and maximum fraction digits are both 2, so 10 prints as 10.00 and 3.456
        // prints as 3.46 after the formatter's rounding.
        numberFormat = NumberFormat.getNumberInstance();
        numberFormat.setMinimumFractionDigits(2);
        numberFormat.setMaximumFractionDigits(2);
        numberFormat.setGroupingUsed(true);
        // This must stay identical to the formula in StavkeReport's constructor, or the item rows
        // and the summary sections would disagree on net versus gross amounts.
        isBusinessBuyer = racun.getPdvJeUsustavu() && racun.getPartneri()!=null && racun.getPartneri().getStatus() != Common.PartnerStatus.Privatni.ordinal();
    }

    /**
     * Appends the business unit's header text after the base class lines, one centred line per
     * text line. The split pattern treats any run of CR and LF characters as one break, so empty
     * lines between text lines are dropped. Each piece is trimmed, and its trimmed length is
     * passed as the item's size.
     */
    @Override
    protected List<ReportLineBase> buildHeader(boolean isPdvObveznik) {
        List<ReportLineBase> headerLines = super.buildHeader(isPdvObveznik);

        // The header text is added only when the invoice has a business unit and that unit has
        // header text.
        if (racun.getNpu() != null && racun.getNpu().getHeader() != null) {
            String[] headerLineElements = racun.getNpu().getHeader().split("[\r\n]+");
            ReportLineItem item;
            for (String headerElement : headerLineElements) {
                item = new ReportLineItem(headerElement.trim(), headerElement.trim().length(), ReportLineItem.Alignement.center,
                        ReportLineItem.Style.normal);
                headerLines.add(new ReportDataLine(item));
            }
        }
        return headerLines;
    }

    /**
     * Puts the business unit's footer lines in front of the lines the base class footer returns.
     * Each line is inserted at index i, which grows by one per line, so the lines keep their own
     * order: footer "A\nB" over base lines [X] yields [A, B, X]. It uses the same CR/LF splitting
     * and trimming as buildHeader.
     */
    @Override
    protected List<ReportLineBase> buildFooter(long flags) {
        List<ReportLineBase> footerLines = super.buildFooter(flags);
        // retke footera poslovnice dodaj na pocetak footera
        if (racun.getNpu() != null && racun.getNpu().getFooter() != null) {
            String[] footerLineElements = racun.getNpu().getFooter().split("[\r\n]+");
            ReportLineItem item;
            int i = 0;
            for (String footerElement : footerLineElements) {
                item = new ReportLineItem(footerElement.trim(), footerElement.trim().length(), ReportLineItem.Alignement.center,
                        ReportLineItem.Style.normal);
                // Inserting by index requires the list from the super call to support add(int,
                // element).
                footerLines.add(i, new ReportDataLine(item));
                i++;
            }
        }
        return footerLines;
    }

    /**
     * Builds the complete receipt. The sequence of addAll calls is the printed order, so moving a
     * call moves that section on paper. The StavkeReport lines must be added before footnoteLines,
     * because building them is what fills the taxReasons map that footnoteLines prints.
     */
    @Override
    public List<ReportLineBase> createLines() {
        List<ReportLineBase> reportLines = new LinkedList<>();

        // This runs before any sum, discount or tax list of the invoice is read below.
        racun.calculateTotals();

        // The issuer's VAT status is passed as the header flag. The null check keeps a missing
        // header list from breaking the build.
        List<ReportLineBase> headerLines = this.buildHeader(racun.getPdvJeUsustavu());
        if (headerLines != null)
            reportLines.addAll(headerLines);

        reportLines.add(new ReportLineCrta(' '));
        reportLines.addAll(titleLines());

        // kupac
        reportLines.addAll(customerLines());

        // This map is shared with StavkeReport: each zero-rate tax group met among the items adds
        // one reason here, and footnoteLines prints the reasons later.
        HashMap<Long, String> taxReasons = new HashMap<>();
        // The stored format number indexes the FormatRacuna constants directly. A number outside
        // their range throws ArrayIndexOutOfBoundsException.
        Common.FormatRacuna format = Common.FormatRacuna.values()[racun.getFormat_racuna()];
        // StavkeReport gets the same invoice, format and shared map, so its net/gross choice and
        // its tax markers agree with the summary sections built below.
        StavkeReport stavkeReport = new StavkeReport(racun, taxReasons, resources, preferences, null, format);
        reportLines.addAll(stavkeReport.createLines());

        reportLines.add(new ReportLineCrta('-'));
        reportLines.addAll(discountTotalLines());

        // The payment total lands in one of three places. A non-business buyer gets it here,
        // before the tax summary. A business buyer under reverse charge gets it just before the
        // tax summary. Any other business buyer gets it after the tax summary.
        if (!isBusinessBuyer) {
            reportLines.addAll(paymentTotalLines());
            reportLines.add(new ReportLineCrta(' '));
        }

        // ako je reverse charge, na vrh si stavi stavku ZA PLATITI
        if (racun.getReverseCharge()) {
            // Under reverse charge, paymentTotalLines also prints the reverse-charge notice, so a
            // business buyer sees that notice above the tax table.
            if (isBusinessBuyer) {
                reportLines.addAll(paymentTotalLines());
            }
            reportLines.addAll(taxLines());
        } else {
            reportLines.addAll(taxLines());
            if (isBusinessBuyer) {
                reportLines.addAll(paymentTotalLines());
            }
        }

        reportLines.add(new ReportLineCrta(' '));

        // The footnotes come after the item table, whose row building filled taxReasons.
        reportLines.addAll(footnoteLines(taxReasons));
        reportLines.addAll(depositLines());
        reportLines.addAll(cashBasisLines());
        reportLines.addAll(paymentMethodLines());
        reportLines.addAll(operatorLines());

        // When the issuer is outside the VAT system, a note is printed: the user's own text from
        // preferences if set, otherwise the built-in resource string. Only null falls back, so an
        // empty string stored in preferences prints as an empty line.
        if (!racun.getPdvJeUsustavu()) {
            String defVatDesc = preferences.getString(R.string.key_no_vat_description,null);
            if (defVatDesc==null) {
                defVatDesc = resources.getString(R.string.RacunReport_receipt_poduzetnik_nije_u_sustavuNew);
            }
            reportLines.add(new ReportDataLine(new ReportLineItem(defVatDesc, ReportLineItem.Alignement.left,
                    ReportLineItem.Style.normal)));
        }

        // fiscalLines decides on its own whether anything is printed. The Moneta block is added
        // only for invoices that carry Moneta data.
        reportLines.addAll(fiscalLines());
        if (racun.getMoneta() != null) {
            reportLines.addAll(monetaLines());
        }
        // The invoice timestamp in milliseconds is passed as the footer's flags argument.
        List<ReportLineBase> footerLines = this.buildFooter(racun.getDatumVrijeme().getTime());
        if (footerLines != null) {
            reportLines.addAll(footerLines);
        }

        return reportLines;
    }

    /**
     * Builds the transaction block for invoices with Moneta data: a heading, the issuer name, the
     * last access time, masked number and segment, card type, TID, acquirer, reference, amount and
     * status, with dashed rules between groups. Apart from the access time, every value is
     * concatenated as returned. It requires getMoneta() to be non-null, which createLines checks
     * before calling.
     */
    private List<ReportLineBase> monetaLines() {
        List<ReportLineBase> monetaLines = new LinkedList<>();
        Moneta moneta = racun.getMoneta();

        monetaLines.add(new ReportLineCrta(' '));

        monetaLines.add(new ReportDataLine(new ReportLineItem("MONETA TRANSAKCIJA", ReportLineItem.Alignement.left,
                ReportLineItem.Style.bold)));
        monetaLines.add(new ReportDataLine(new ReportLineItem(moneta.getIssuerName(),
                ReportLineItem.Alignement.left, ReportLineItem.Style.normal)));
        // The access time uses medium date and time styles in the configured country's locale, not
        // the device default.
        String timestamp = SimpleDateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM,
                FiskalApplicationBase.mCountry.getLocale()).format(moneta.getLastAccess());
        monetaLines.add(new ReportDataLine(new ReportLineItem(timestamp, ReportLineItem.Alignement.left,
                ReportLineItem.Style.normal)));

        monetaLines.add(new ReportLineCrta('-'));

        monetaLines.add(new ReportDataLine(new ReportLineItem("MPN: " + moneta.getMaskedNumber(),
                ReportLineItem.Alignement.left, ReportLineItem.Style.normal)));

        // The VCN and CN items share a single line.
        monetaLines.add(new ReportDataLine(new ReportLineItem("VCN: " + moneta.getMaskedSegment(),
                ReportLineItem.Alignement.left, ReportLineItem.Style.normal),
                new ReportLineItem("CN: " + moneta.getCardType(),
                ReportLineItem.Alignement.left, ReportLineItem.Style.normal)));

        monetaLines.add(new ReportLineCrta('-'));

        monetaLines.add(new ReportDataLine(new ReportLineItem("TID: " + moneta.getTid(),
                ReportLineItem.Alignement.left, ReportLineItem.Style.normal)));
        monetaLines.add(new ReportDataLine(new ReportLineItem("ACQ: " + moneta.getAcquirerName(),
                ReportLineItem.Alignement.left, ReportLineItem.Style.normal)));
        monetaLines.add(new ReportDataLine(new ReportLineItem("REF: " + moneta.getSpacedDigits(),
                ReportLineItem.Alignement.left, ReportLineItem.Style.normal)));
        monetaLines.add(new ReportDataLine(new ReportLineItem("ZNESEK: " + moneta.getAmount(),
                ReportLineItem.Alignement.left, ReportLineItem.Style.bold)));
        monetaLines.add(new ReportDataLine(new ReportLineItem("STATUS: " + moneta.getStatus(),
                ReportLineItem.Alignement.left, ReportLineItem.Style.bold)));

        return monetaLines;
    }

    /**
     * Builds the title block: the title with an optional "R-2" marker to its right, an optional
     * copy counter, and, for a storno invoice, a reference to the original invoice and the stated
     * reason.
     */
    public List<ReportLineBase> titleLines() {
        List<ReportLineBase> outputLines = new LinkedList<>();

        // The marker is "R-2" only for a business buyer whose r1r2 equals 2. Otherwise an empty
        // string is still passed as the right item with size 3.
        String tipRacuna = isBusinessBuyer && racun.getR1r2().intValue() == 2 ? "R-2" : "";

        ReportLineItem itemTop = new ReportLineItem(title, title.length(), ReportLineItem.Alignement.left,
                ReportLineItem.Style.bold);
        ReportLineItem itemRight = new ReportLineItem(tipRacuna, 3, ReportLineItem.Alignement.right,
                ReportLineItem.Style.bold);

        // The copy counter appears only in countries that require a license, and only when
        // izdanihKopija is above zero. With a count of 2, the text is the copy label followed by "
        // 2 ".
        if (FiskalApplicationBase.mCountry.requiresLicense() && racun.getIzdanihKopija() > 0) {
            String kopija = resources.getString(R.string.RacunReport_kopija) + " " + racun.getIzdanihKopija() + " ";
            ReportLineItem itemRightSub = new ReportLineItem(kopija, kopija.length(),
                    ReportLineItem.Alignement.left, ReportLineItem.Style.italic);
            outputLines.add(new ReportDataLine(itemTop, itemRight, itemRightSub));
        } else
            outputLines.add(new ReportDataLine(itemTop, itemRight));

        // pogledaj je li storno korekcija
        if (FiskalApplicationBase.mCountry.isSupported() && racun.getIdStorniranog() != null) {
            // This runs only when the country is supported and the invoice references a storned
            // invoice. getOriginalRacun() is then dereferenced directly, so the original invoice
            // must be available.
            outputLines.add(new ReportDataLine(new ReportLineItem(
                    resources.getString(R.string.rpt_storno_racuna) + ":",
                    ReportLineItem.Alignement.left, ReportLineItem.Style.italic)));
            // The original invoice's label and timestamp are shown in short date and time styles
            // in the country locale.
            outputLines.add(new ReportDataLine(new ReportLineItem(racun.getOriginalRacun().getOznakaRacuna() +
                    ", " + SimpleDateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT,
                    FiskalApplicationBase.mCountry.getLocale()).format(racun.getOriginalRacun().getDatumVrijeme()),
                    ReportLineItem.Alignement.left,
                    ReportLineItem.Style.italic)));

            // The reason line is added only when a reason exists; TextUtils.isEmpty treats null
            // and "" alike.
            if (!TextUtils.isEmpty(racun.getRazlogStorna()))
                    outputLines.add(new ReportDataLine(new ReportLineItem(
                            resources.getString(R.string.rpt_refund_reason) + ": " + racun.getRazlogStorna(),
                            ReportLineItem.Alignement.left,
                            ReportLineItem.Style.italic)));
        }
        return outputLines;
    }

    /**
     * Prints the cash-basis note under exactly the same condition as the "R-2" title marker.
     */
    public List<ReportLineBase> cashBasisLines() {
        List<ReportLineBase> outputLines = new LinkedList<>();
        if (isBusinessBuyer && racun.getR1r2().intValue() == 2) {
            outputLines.add(new ReportDataLine(new ReportLineItem(resources.getString(R.string.RacunReport_obracun_prema_naplacenoj_naknadi),
                    ReportLineItem.Alignement.left, ReportLineItem.Style.normal)));
        }
        return outputLines;
    }

    /**
     * Builds the amount to pay. The amount is stored in hundredths and divided by 100.0, so 12345
     * prints as 123.45. Under reverse charge, the same row is followed by a blank line and the
     * reverse-charge notice.
     */
    public List<ReportLineBase> paymentTotalLines() {
        List<ReportLineBase> outputLines = new LinkedList<>();
        if (racun.getReverseCharge()) {
            outputLines.add(new ReportDataLine(new ReportLineItem(resources.getString(R.string.RacunReport_za_platiti), 16,
                    ReportLineItem.Alignement.left, ReportLineItem.Style.h2),
                    new ReportLineItemDecimal(racun.getUkupanIznosZaPlatiti() / 100.0, 2, 16, ReportLineItem.Alignement.right,
                    ReportLineItem.Style.h2)));
            outputLines.add(new ReportLineCrta(' '));
            String reverseChargeText = resources.getString(R.string.Racunreport_reverse_charge);
            outputLines.add(new ReportDataLine(new ReportLineItem(reverseChargeText, reverseChargeText.length(),
                    ReportLineItem.Alignement.left, ReportLineItem.Style.normal)));
        } else {
            outputLines.add(new ReportDataLine(new ReportLineItem(resources.getString(R.string.RacunReport_za_platiti), 16,
                    ReportLineItem.Alignement.left, ReportLineItem.Style.h2),
                    new ReportLineItemDecimal(racun.getUkupanIznosZaPlatiti() / 100.0, 2, 16, ReportLineItem.Alignement.right,
                            ReportLineItem.Style.h2)));
        }
        // A second amount follows whenever valuta2 is non-empty. The valuta2 value is inserted
        // into the label resource, and the amount comes from getUkupanIznosZaPlatitiValuta2 in
        // hundredths.
        if (!TextUtils.isEmpty(racun.getValuta2())) {
            outputLines.add(new ReportDataLine(new ReportLineItem(resources.getString(R.string.RacunReport_za_platiti_valuta2,racun.getValuta2()), 16,
                    ReportLineItem.Alignement.left, ReportLineItem.Style.normal),
                    new ReportLineItemDecimal(racun.getUkupanIznosZaPlatitiValuta2() / 100.0, 2, 16, ReportLineItem.Alignement.right,
                            ReportLineItem.Style.normal)));

        }
        return outputLines;
    }

    /**
     * Prints the fiscal codes (the ZKI and JIR labels with their values), only when the country
     * enables fiscalization.
     */
    public List<ReportLineBase> fiscalLines() {
        List<ReportLineBase> outputLines = new LinkedList<>();

        if (FiskalApplicationBase.mCountry.isFiscalizationEnabled()) {
            // An invoice paid by transaction (oznakaf equal to NACINP_TIP_TRANSAKCIJSKI) prints
            // codes only if the matching preference is on, and that preference defaults to true
            // when unset. Any other payment type always qualifies.
            boolean printRacun = !racun.getNaciniPlacanja().getOznakaf().equalsIgnoreCase(Common.NACINP_TIP_TRANSAKCIJSKI) ||
                    preferences.getBoolean(R.string.key_fiskaliziraj_transakcijske, true);
            // isFiscalized is false only when the JIR is null and the fiskaliziran flag is false.
            // An invoice with a JIR but a false flag therefore still prints codes.
            if (printRacun && isFiscalized(racun)) {
                String jir = racun.getJir();
                // Either a missing JIR or a false flag substitutes the "unavailable" text. This is
                // stricter than isFiscalized, which needs only one of the two.
                if (jir == null || !racun.getFiskaliziran())
                    jir = resources.getString(R.string.RacunReport_nedostupan);

                String zki = FiskalApplicationBase.getResourceString(R.string.RacunReport_zki) + racun.getZastitniKod();
                String jirForReceipt = FiskalApplicationBase.getResourceString(R.string.RacunReport_jir) + jir;
                String fiscalNoteLine;
                // The si flavour puts the JIR first and the ZKI second; every other flavour does
                // the reverse. Both sit on one line joined by a space.
                if (FiskalApplicationBase.flavourCountry == Flavours.Country.si) {
                    fiscalNoteLine = jirForReceipt + " "+ zki;
                } else {
                    fiscalNoteLine = zki + " "+ jirForReceipt;
                }

                outputLines.add(new ReportDataLine(new ReportLineItem(fiscalNoteLine, fiscalNoteLine.length(),
                        ReportLineItem.Alignement.left, ReportLineItem.Style.normal)));

                // The si flavour adds a QR line built from the protective code, the issuer tax
                // number preference (defaulting to "?") and the invoice time. Other flavours add a
                // blank line instead.
                if (FiskalApplicationBase.flavourCountry.equals(Flavours.Country.si)) {
                    String oib = preferences.getString(R.string.key_oib_poduzetnika,"?");
                    String uniqueId = FiskalCertificateSi.buildUniqueInvoiceId(racun.getZastitniKod(), oib, racun.getDatumVrijeme());
                    ReportLineQR qrcode = new ReportLineQR(uniqueId);
                    outputLines.add(qrcode);
                } else {
                    outputLines.add(new ReportLineCrta(' '));
                }
            }
        }

        return outputLines;
    }

    /**
     * Prints one italic footnote per collected zero-rate reason, each marked "*", and only for
     * issuers in the VAT system. The lines follow HashMap key iteration order, which need not
     * match the order of the items.
     */
    public List<ReportLineBase> footnoteLines(HashMap<Long, String> hashMap) {
        List<ReportLineBase> outputLines = new LinkedList<>();
        if (racun.getPdvJeUsustavu()) {
            for (Long l : hashMap.keySet()) {
                outputLines.add(new ReportDataLine(new ReportLineItem("*", 2, ReportLineItem.Alignement.left,
                        ReportLineItem.Style.italic), new ReportLineItem(hashMap.get(l),
                        hashMap.get(l).length(), ReportLineItem.Alignement.left,
                        ReportLineItem.Style.italic).setEnabled(true)));
            }
        }
        return outputLines;
    }

    /**
     * Prints the operator line. With no linked operator, it prints the placeholder string followed
     * by the stored operator id; for id 7 that is the placeholder plus "7".
     */
    public List<ReportLineBase> operatorLines() {
        List<ReportLineBase> outputLines = new LinkedList<>();
        Operateri operater = racun.getOperateri();
        String operaterOznaka = operater != null ? operater.getOznaka() : resources.getString(R.string.RacunReport_operater_placeholder) + racun.getIdOperateri();

        outputLines.add(new ReportDataLine(new ReportLineItem(resources.getString(R.string.RacunReport_operater)
                + " " + operaterOznaka, ReportLineItem.Alignement.left, ReportLineItem.Style.normal)));
        return outputLines;
    }

    /**
     * Prints the payment-method line with the same fallback: the placeholder plus the stored
     * payment-method id when no method is linked.
     */
    public List<ReportLineBase> paymentMethodLines() {
        List<ReportLineBase> outputLines = new LinkedList<>();
        NaciniPlacanja nacinPlacanja = racun.getNaciniPlacanja();
        String naciniPlacanjaOznaka = nacinPlacanja != null ? nacinPlacanja.getOznaka() :
                resources.getString(R.string.RacunReport_nacin_placanja_placeholder) + racun.getIdNaciniPlacanja();
        outputLines.add(new ReportDataLine(new ReportLineItem(resources.getString(R.string.RacunReport_vrsta_placanja) +
                " " + naciniPlacanjaOznaka, ReportLineItem.Alignement.left, ReportLineItem.Style.normal)));
        return outputLines;
    }

    /**
     * Prints the deposit line only when the deposit is non-zero. The amount in hundredths is
     * divided by 100.0, passed through Common.roundCents, formatted, and then placed into the
     * format resource with String.format, so 50 prints as 0.50.
     */
    public List<ReportLineBase> depositLines() {
        List<ReportLineBase> outputLines = new LinkedList<>();
        if (racun.getPovratnaNaknada()!=0) {
            String pn = numberFormat.format(Common.roundCents(racun.getPovratnaNaknada() / 100.0));
            String pnFomatted = String.format(resources.getString(R.string.RacunReport_format_receipt_povratna_naknada),
                    pn);
            ReportLineItem rdItem = new ReportLineItem(pnFomatted, pnFomatted.length(), ReportLineItem.Alignement.left,
                    ReportLineItem.Style.normal);
            outputLines.add(new ReportDataLine(rdItem));
        }
        return outputLines;
    }

    /**
     * Builds the document discount block. It is shown only when the discount percentage differs
     * from zero by more than 0.000001, so a floating value that is merely close to zero prints
     * nothing.
     */
    public List<ReportLineBase> discountTotalLines() {
        List<ReportLineBase> outputLines = new LinkedList<>();
        if (Math.abs(racun.getPopustPosto()) > 0.000001) {
            double medjuzbroj;
            // The subtotal is the net sum for business buyers and the gross sum for everyone else.
            if (isBusinessBuyer) {
                medjuzbroj = racun.getSumWithoutTax() / 100.0;
            } else {
                medjuzbroj = racun.getSumWithTax() / 100.0;
            }
            outputLines.add(new ReportDataLine(new ReportLineItem(resources.getString(R.string.RacunReport_medjuzbroj), 22,
                    ReportLineItem.Alignement.left, ReportLineItem.Style.normal),
                    new ReportLineItemDecimal(medjuzbroj, 2, 10,
                            ReportLineItem.Alignement.right, ReportLineItem.Style.normal)));

            String popust = "-" + numberFormat.format(racun.getPopustPosto()) + "%";
            outputLines.add(new ReportDataLine(new ReportLineItem(resources.getString(R.string.RacunReport_popust_posto), 22,
                    ReportLineItem.Alignement.left, ReportLineItem.Style.normal),
                    new ReportLineItem(popust, 10, ReportLineItem.Alignement.right, ReportLineItem.Style.normal)));
            if (!isBusinessBuyer) {
                // The absolute discount is shown to non-business buyers only and equals the
                // percentage times the subtotal over 100. With a subtotal of 200.00 and 10 percent
                // it is 20.00, printed as "-20.00".
                double docDiscount = racun.getPopustPosto() * medjuzbroj / 100.0;
                String aps = "-" + numberFormat.format(Common.roundCents(docDiscount));
                outputLines.add(new ReportDataLine(new ReportLineItem(resources.getString(R.string.RacunReport_popust_aps),22,
                        ReportLineItem.Alignement.left, ReportLineItem.Style.normal),
                        new ReportLineItem(aps, 10, ReportLineItem.Alignement.right, ReportLineItem.Style.normal)));
            }
        }
        return outputLines;
    }

    /**
     * Builds the tax summary table: a heading row, a dashed rule, then VAT rows (only in the VAT
     * system), PNP rows and other tax rows, another rule, and the total tax.
     */
    private List<ReportLineBase> taxLines() {
        List<ReportLineBase> outputLines = new LinkedList<>();

        // The table appears if there is any PNP row or other tax row, or VAT rows for an issuer in
        // the VAT system. VAT rows alone produce no table outside the system.
        if (racun.getRacuniPnpList().size() > 0  || racun.getRacuniPoreziList().size() > 0 || (racun.getRacuniPdvList().size() > 0 && racun.getPdvJeUsustavu())) {
            // ignoriraj pdv ako korisnik nije pdv obveznik
            ReportLineItem rdLeft = new ReportLineItem(resources.getString(R.string.RacunReport_porez), 7,
                    ReportLineItem.Alignement.left, ReportLineItem.Style.normal);
            // The heading sizes 7, 6, 10 and 9 repeat the sizes addTaxRows gives each value row.
            ReportLineItem rdStopa = new ReportLineItem(resources.getString(R.string.RacunReport_stopa), 6,
                    ReportLineItem.Alignement.right, ReportLineItem.Style.normal);
            ReportLineItem rdOsnovica = new ReportLineItem(resources.getString(R.string.RacunReport_osnovica), 10,
                    ReportLineItem.Alignement.right, ReportLineItem.Style.normal);
            ReportLineItem rdPorez = new ReportLineItem(resources.getString(R.string.RacunReport_iznos_poreza), 9,
                    ReportLineItem.Alignement.right, ReportLineItem.Style.normal);
            outputLines.add(new ReportDataLine(rdLeft,rdStopa,rdOsnovica,rdPorez));

            outputLines.add(new ReportLineCrta('-'));

            // This is a running total in hundredths, built from the sums returned by addTaxRows.
            // For example, VAT 2500 plus PNP 300 gives 2800, printed as 28.00.
            long tax = 0;
            if (racun.getPdvJeUsustavu()) {
                List<ReportDataLine> pdvLines = new LinkedList<>();
                tax += addTaxRows(racun.getRacuniPdvList(), pdvLines);
                outputLines.addAll(pdvLines);
            }

            List<ReportDataLine> pnpLines = new LinkedList<>();
            tax += addTaxRows(racun.getRacuniPnpList(), pnpLines);
            outputLines.addAll(pnpLines);

            List<ReportDataLine> poreziLines = new LinkedList<>();
            tax += addTaxRows(racun.getRacuniPoreziList(), poreziLines);
            outputLines.addAll(poreziLines);

            outputLines.add(new ReportLineCrta('-'));

            String taxFormatted = resources.getString(R.string.RacunReport_ukupno_poreza);

            // The total row pairs a size-22 label with a size-10 value, the same split the
            // discount rows use.
            outputLines.add(new ReportDataLine(new ReportLineItem(taxFormatted, 22,
                    ReportLineItem.Alignement.left, ReportLineItem.Style.normal),
                    new ReportLineItemDecimal(tax / 100.0, 2, 10, ReportLineItem.Alignement.right,
                            ReportLineItem.Style.normal))
            );
        }
        return outputLines;
    }

    /**
     * Builds the customer block, only when the invoice has a partner: a heading, the trimmed name,
     * the trimmed address if present, a tax-number line for non-private partners, and payment
     * terms for transaction payments.
     */
    private List<ReportLineBase> customerLines() {
        List<ReportLineBase> outputLines = new LinkedList<>();

        if (racun.getPartneri()!=null) {
            outputLines.add(new ReportDataLine(new ReportLineItem(resources.getString(R.string.RacunReport_kupac),
                    ReportLineItem.Alignement.left, ReportLineItem.Style.bold)));

            outputLines.add(new ReportDataLine(new ReportLineItem(racun.getPartneri().getNaziv().trim(),
                    racun.getPartneri().getNaziv().trim().length(), ReportLineItem.Alignement.left, ReportLineItem.Style.normal)));

            if (!TextUtils.isEmpty(racun.getPartneri().getAdresa()))
                outputLines.add(new ReportDataLine(new ReportLineItem(racun.getPartneri().getAdresa().trim(),
                        racun.getPartneri().getAdresa().trim().length(), ReportLineItem.Alignement.left, ReportLineItem.Style.normal)));
            // A flag telling the country formatter whether the partner status is UsustavuPDV is
            // passed along with the number.
            if (racun.getPartneri().getStatus() != Common.PartnerStatus.Privatni.ordinal()) {
                String isPdv = FiskalApplicationBase.mCountry.formatTaxNumber(racun.getPartneri().getOib(),
                        racun.getPartneri().getStatus() == Common.PartnerStatus.UsustavuPDV.ordinal());
                outputLines.add(new ReportDataLine(new ReportLineItem(resources.getString(R.string.RacunReport_oib) +
                        " " + isPdv, ReportLineItem.Alignement.left, ReportLineItem.Style.normal)));
            }

            // For transaction payments, this adds the due date and the payment reference. The
            // check reads the payment method directly, so it requires getNaciniPlacanja() to be
            // non-null.
            if (racun.getNaciniPlacanja().getOznakaf().equalsIgnoreCase(Common.NACINP_TIP_TRANSAKCIJSKI)) {
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(racun.getDatumVrijeme());
                // The due date is the invoice date plus odgodaPlacanja days, cast to int.
                // Calendar.add carries over into later months and years as needed.
                calendar.add(Calendar.DAY_OF_MONTH, (int) racun.getOdgodaPlacanja());
                outputLines.add(new ReportDataLine(new ReportLineItem(resources.getString(R.string.RacunReport_valuta_placanja) + ": " +
                        SimpleDateFormat.getDateInstance(DateFormat.MEDIUM, FiskalApplicationBase.mCountry.getLocale()).
                                format(calendar.getTime()), ReportLineItem.Alignement.left, ReportLineItem.Style.bold)));
                // The payment reference comes from racun.buildInvoiceNumber() and is printed bold,
                // like the due date.
                outputLines.add(new ReportDataLine(new ReportLineItem(resources.getString(R.string.RacunReport_poziv_na_broj) +
                        ": " + racun.buildInvoiceNumber(), ReportLineItem.Alignement.left, ReportLineItem.Style.bold)));
            }
        }

        return outputLines;
    }

    /**
     * Adds one four-column row per tax entry to lines and returns the sum of their tax amounts in
     * hundredths. The label depends on the concrete type: the VAT resource, the PNP resource, or
     * the entry's own name for other taxes. Any other subtype gets an empty label.
     */
    private long addTaxRows(List<? extends RacuniPoreziBase> pdvList, List<ReportDataLine> lines) {
        long taxSum = 0;
        for (RacuniPoreziBase pdv : pdvList) {
            String label ="";
            if (pdv instanceof RacuniPdv)
                label = resources.getString(R.string.RacunReport_pdv_naziv);
            else if (pdv instanceof RacuniPnp)
                label = resources.getString(R.string.RacunReport_pnp_naziv);
            else if (pdv instanceof RacuniPorezi)
                label = ((RacuniPorezi)pdv).getNaziv();

            // The rate is held in hundredths of a percent, so 2500 prints as 25.00%.
            String stopa = numberFormat.format(Common.roundCents(pdv.getTaxRate() / 100.0f)) + "%";
            long porez = pdv.getTaxAmount();

            lines.add(new ReportDataLine(new ReportLineItem(label, 7, ReportLineItem.Alignement.left,
                    ReportLineItem.Style.normal),
                    new ReportLineItem(stopa, 6, ReportLineItem.Alignement.right, ReportLineItem.Style.normal),
                    new ReportLineItemDecimal(pdv.getTaxBase() / 100.0, 2, 10,
                            ReportLineItem.Alignement.right, ReportLineItem.Style.normal),
                    new ReportLineItemDecimal(porez / 100.0, 2, 9, ReportLineItem.Alignement.right,
                            ReportLineItem.Style.normal)));

            // The sum adds raw hundredths, so rounding happens only when the caller divides the
            // total for display.
            taxSum += porez;
        }
        return taxSum;
    }

    /**
     * Builds the SMS body as text, with "\n\r" ending each line. Wholesale-format invoices and
     * business buyers are refused with an IllegalStateException carrying a localized message.
     */
    public String buildSmsText() throws IllegalArgumentException {
        preferences.getBoolean(R.string.key_hrvatska, true);
        // The stored format number indexes the FormatRacuna constants, as in createLines.
        Common.FormatRacuna format = Common.FormatRacuna.values()[racun.getFormat_racuna()];
        if (format == Common.FormatRacuna.Veleprodajni)
            throw new IllegalStateException(FiskalApplicationBase.getResourceString(R.string.errVeleprodajni_racun_se_ne_moze_poslati_sms_om));
        if (isBusinessBuyer) {
            throw new IllegalStateException(FiskalApplicationBase.getResourceString(R.string.errR_1_r_2_racun_se_ne_moze_poslati_sms_om));
        }

        StringBuilder sb= new StringBuilder();

        // Totals are calculated before any amount is appended.
        racun.calculateTotals();

        // Unlike the printed title, the SMS heading always uses the default title resource, never
        // a business unit document name.
        String racunLabel = resources.getString(R.string.RacunReport_format_racun_naslov) + " "+racun.getOznakaRacuna();
        sb.append(racunLabel);
        sb.append("\n\r");

        // stavke: jedna po liniji, oblika: 'kolicina X cijena naziv varijacija'
        HashMap<Long, String> taxReasons = new HashMap<>();
        // The list that dataLines returns is discarded. The call is made only so that StavkeReport
        // fills taxReasons for the footnotes near the end.
        new StavkeReport(racun, taxReasons, resources, preferences, null, format).dataLines();

        List<RacuniStavke> stavke = racun.getRacuniStavkeList();

        // Writes each item as the quantity label, "X", the discounted price, a space, the article
        // name and, when present, the description after another space.
        for (RacuniStavke stavka : stavke) {
            sb.append(stavka.getFormattedQuantityLabel());
            sb.append('X');
            sb.append(stavka.getFormattedDiscountedPrice());
            sb.append(' ');
            sb.append(stavka.getArticleName());
            if (stavka.getOpis() != null)
                sb.append(String.format(" %s", stavka.getOpis()));
            sb.append("\n\r");
        }

        // ako postoji popust, dodaj medjuzbroj
        if (Math.abs(racun.getPopustPosto()) > 0.000001) {
            // The subtotal always uses the gross sum, because business buyers were already refused
            // above. Only the percentage follows it, with no absolute discount.
            sb.append(resources.getString(R.string.RacunReport_medjuzbroj));
            sb.append(" ");
            sb.append(numberFormat.format(Common.roundCents(racun.getSumWithTax() / 100.0)));
            sb.append(" ");
            sb.append(resources.getString(R.string.RacunReport_popust_posto));
            sb.append(" ");
            String popust = "-" + numberFormat.format(racun.getPopustPosto()) + "%";
            sb.append(popust);
            sb.append("\n\r");
        }

        // povratna naknada
        if (racun.getPovratnaNaknada()!=0) {
            // The deposit text is built the same way as in depositLines.
            String pn = numberFormat.format(Common.roundCents(racun.getPovratnaNaknada() / 100.0));
            sb.append(String.format(resources.getString(R.string.RacunReport_format_receipt_povratna_naknada),
                    pn));
            sb.append("\n\r");
        }

        // za platiti i 'nacin placanja'
        NaciniPlacanja nacinPlacanja = racun.getNaciniPlacanja();
        // Writes the amount to pay with the payment-method label in parentheses, followed by a
        // blank line. The label uses the same placeholder fallback as paymentMethodLines.
        String naciniPlacanjaOznaka = nacinPlacanja != null ? nacinPlacanja.getOznaka() :
                resources.getString(R.string.RacunReport_nacin_placanja_placeholder) + racun.getIdNaciniPlacanja();
        sb.append(resources.getString(R.string.RacunReport_za_platiti));
        sb.append(' ');
        sb.append(numberFormat.format(Common.roundCents(racun.getUkupanIznosZaPlatiti() / 100.0)));
        sb.append(" (");
        sb.append(naciniPlacanjaOznaka);
        sb.append(')');
        sb.append("\n\r\n\r");


        List<RacuniPdv> pdvList = racun.getRacuniPdvList();
        List<RacuniPnp> pnpList = racun.getRacuniPnpList();
        List<RacuniPorezi> poreziList = racun.getRacuniPoreziList();
        // Uses the same condition as the printed tax table. Rows are slash-separated through
        // appendTaxRow, and taxSum accumulates in hundredths.
        if (pnpList.size() > 0 || poreziList.size() > 0 || (pdvList.size() > 0 && racun.getPdvJeUsustavu())) {
            sb.append(resources.getString(R.string.RacunReport_porez));
            sb.append('/');
            sb.append(resources.getString(R.string.RacunReport_stopa));
            sb.append('/');
            sb.append(resources.getString(R.string.RacunReport_osnovica));
            sb.append('/');
            sb.append(resources.getString(R.string.RacunReport_iznos_poreza));
            sb.append("\n\r");

            long taxSum = 0;
            if (racun.getPdvJeUsustavu()) {
                for (RacuniPdv pdv : pdvList) {
                    appendTaxRow(sb, resources.getString(R.string.RacunReport_pdv_naziv), pdv);
                    taxSum += pdv.getTaxAmount();
                }
            }

            for (RacuniPnp pnp : pnpList) {
                appendTaxRow(sb, resources.getString(R.string.RacunReport_pnp_naziv), pnp);
                taxSum += pnp.getTaxAmount();
            }

            for (RacuniPorezi porez : poreziList) {
                appendTaxRow(sb, porez.getNaziv(), porez);
                taxSum += porez.getTaxAmount();
            }

            String taxFormatted = numberFormat.format(Common.roundCents(taxSum / 100.0));
            sb.append(resources.getString(R.string.RacunReport_ukupno_poreza));
            sb.append(' ');
            sb.append(taxFormatted);
            sb.append("\n\r\n\r");
        }

        // Outside the VAT system, this writes the no-VAT note. Inside it, each footnote is
        // prefixed "* " with nothing between consecutive footnotes, followed by one line break if
        // any exist.
        if (!racun.getPdvJeUsustavu()) {
            String defVatDesc = preferences.getString(R.string.key_no_vat_description, null);
            if (defVatDesc == null) {
                defVatDesc = resources.getString(R.string.RacunReport_receipt_poduzetnik_nije_u_sustavuNew);
            }
            sb.append(defVatDesc);
            sb.append("\n\r");
        } else {
            for (Long l : taxReasons.keySet()) {
                sb.append(String.format("* %s", taxReasons.get(l)));
            }
            if (taxReasons.size() > 0)
                sb.append("\n\r");
        }

        // dodaj datum i vrijeme
        String timestamp = SimpleDateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM,
                FiskalApplicationBase.mCountry.getLocale()).format(racun.getDatumVrijeme());
        // The timestamp is the invoice time in medium styles and the country locale.
        sb.append(timestamp);
        sb.append("\n\r");

        // operater
        Operateri operater = racun.getOperateri();
        // The label and the operator code are appended with no space between them, unlike the
        // printed operator line.
        String operaterOznaka = operater != null ? operater.getOznaka() : resources.getString(R.string.RacunReport_operater_placeholder) + racun.getIdOperateri();

        sb.append(resources.getString(R.string.RacunReport_operater)+operaterOznaka);
        sb.append("\n\r");

        // Codes appear when isFiscalized holds and, for transaction payments, when the preference
        // allows. No check of isFiscalizationEnabled is made here, and the JIR is replaced only
        // when it is null.
        if (isFiscalized(racun)) {
            boolean printRacun = !racun.getNaciniPlacanja().getOznakaf().equalsIgnoreCase(Common.NACINP_TIP_TRANSAKCIJSKI) ||
                    preferences.getBoolean(R.string.key_fiskaliziraj_transakcijske, true);
            String jir = racun.getJir();
            if (jir == null) {
                jir = resources.getString(R.string.RacunReport_nedostupan);
            }

            if (printRacun) {
                sb.append(FiskalApplicationBase.getResourceString(R.string.RacunReport_zki));
                sb.append(racun.getZastitniKod());
                sb.append("\n\r");
                sb.append(FiskalApplicationBase.getResourceString(R.string.RacunReport_jir));
                sb.append(jir);
                sb.append("\n\r");
            }
        }

        // dodaj 'racun header' i oib
        String[] headerLines = preferences.getString(R.string.key_racun_header,"").split("[\r\n]", -1);
        // The header preference is split on every single CR or LF with limit -1, so empty pieces
        // are kept: "A\r\nB" yields "A", "", "B" and appends "A  B ". All pieces end up on one
        // line, each followed by a space.
        for (String headerLine : headerLines) {
            sb.append(headerLine);
            sb.append(' ');
        }
        // The tax number comes from preferences and is "?" when unset.
        String oib = preferences.getString(R.string.key_oib_poduzetnika, "?");
        sb.append(resources.getString(R.string.RacunReport_oib)+": "+oib);
        sb.append("\n\r");

        // dodaj footer
        String[] footerLines = preferences.getString(R.string.key_racun_footer,"").split("[\n\r]", -1);
        // The footer preference is split and joined the same way as the header.
        for (String footerLine : footerLines) {
            sb.append(footerLine);
            sb.append(' ');
        }

        // ako testno, dodaj *** test u zadnji redak
        sb.append("\n\r");
        // In the test environment, the last line is the test label between "***" marks.
        if (FiskalApplicationBase.mCountry.isTestEnvironment()) {
            sb.append("***");
            sb.append(resources.getString(R.string.RacunReport_test));
            sb.append("***");
        }

        return sb.toString();
    }

    /**
     * Returns false only when the invoice has neither a JIR nor the fiskaliziran flag; either one
     * alone counts as fiscalized.
     */
    private boolean isFiscalized(Racuni racun) {
        return !(racun.getJir() == null && !racun.getFiskaliziran());
    }

    /**
     * Appends "title/rate/base/tax" and a line break. Rate, base and tax are hundredths divided by
     * 100.0, passed through Common.roundCents and formatted with two decimals, so 2500, 10000 and
     * 2500 give "25.00%/100.00/25.00" in a US-style locale.
     */
    public void appendTaxRow(StringBuilder sb, String title, RacuniPoreziBase racunPorez) {
        String stopa = numberFormat.format(Common.roundCents(racunPorez.getTaxRate() / 100.0)) + "%";
        String osnovica = numberFormat.format(Common.roundCents(racunPorez.getTaxBase() / 100.0));
        String porez = numberFormat.format(Common.roundCents(racunPorez.getTaxAmount() /100.0));

        sb.append(title);
        sb.append('/');
        sb.append(stopa);
        sb.append('/');
        sb.append(osnovica);
        sb.append('/');
        sb.append(porez);
        sb.append("\n\r");
    }

    /**
     * Returns the invoice given to the constructor.
     */
    public Racuni getRacun() {
        return racun;
    }

    /**
     * Returns the date chosen in the constructor: the invoice time for the first print, the
     * construction time for copies.
     */
    public Date getDate() {
        return receiptDate;
    }

    /**
     * Builds the item table for one invoice. createLines uses it for printing, and buildSmsText
     * uses it only to collect tax reasons. The wholesale format produces three lines per item;
     * other formats produce two, plus one when the item has a discount.
     */
    public static class StavkeReport extends Report {
        /**
         * The caller's map, written here and read afterwards by the caller. Its keys are tax group
         * ids, so each group contributes at most one reason.
         */
        private HashMap<Long, String> taxReasons;
        private Racuni racun;
        private Common.FormatRacuna format;
        private boolean isBusinessBuyer;

        public StavkeReport (Racuni racun, HashMap<Long, String> taxReasons, Resources resources,
                             FiskalPreferences preferences, String tip, Common.FormatRacuna format) {
            super(resources, preferences, tip);
            this.taxReasons = taxReasons;
            this.racun = racun;
            this.format = format;
            // The same formula as RacunReport's isBusinessBuyer.
            isBusinessBuyer = racun.getPdvJeUsustavu() && racun.getPartneri()!=null && racun.getPartneri().getStatus() != Common.PartnerStatus.Privatni.ordinal();
         }

        /**
         * Column headings laid out to mirror the rows from addWholesaleItemRows or addItemRows,
         * ending in a dashed rule.
         */
        @Override
        protected List<ReportLineBase> buildHeader(boolean isPdvObveznik) {
            List<ReportLineBase> stavkeLineItems = new LinkedList<>();

            boolean isReverseCharge = racun.getReverseCharge();

            if (format == Common.FormatRacuna.Veleprodajni) {
                stavkeLineItems.add(new ReportDataLine(new ReportLineItem(resources.getString(R.string.RacunReport_naziv_artikla),
                        ReportLineItem.Alignement.left, ReportLineItem.Style.normal)));
                stavkeLineItems.add(new ReportDataLine(new ReportLineItem(resources.getString(R.string.RacunReport_kolicina), 10,
                                ReportLineItem.Alignement.right, ReportLineItem.Style.normal),
                        new ReportLineItem(resources.getString(R.string.RacunReport_cijena), 10,
                                ReportLineItem.Alignement.right, ReportLineItem.Style.normal),
                        new ReportLineItem(resources.getString(R.string.RacunReport_iznos), 12,
                                ReportLineItem.Alignement.right, ReportLineItem.Style.normal),
                        new ReportLineItem(resources.getString(R.string.RacunReport_rabat_posto), 10,
                                ReportLineItem.Alignement.right, ReportLineItem.Style.normal),
                        new ReportLineItem(resources.getString(R.string.RacunReport_iznos_rabata), 10,
                                ReportLineItem.Alignement.right, ReportLineItem.Style.normal),
                        new ReportLineItem(resources.getString(R.string.RacunReport_ukupno), 12,
                                ReportLineItem.Alignement.right, ReportLineItem.Style.normal)
                ));
                // Under reverse charge, the tax-amount and gross-total headings are blank,
                // matching the blank values in each wholesale third row.
                stavkeLineItems.add(new ReportDataLine(new ReportLineItem(resources.getString(R.string.RacunReport_pdv_oznaka), 10,
                                ReportLineItem.Alignement.right, ReportLineItem.Style.normal),
                                new ReportLineItem(isReverseCharge ? "" : resources.getString(R.string.RacunReport_iznos_pdva), 10,
                                ReportLineItem.Alignement.right, ReportLineItem.Style.normal),
                                new ReportLineItem(isReverseCharge ? "" : resources.getString(R.string.RacunReport_iznos_sa_pdv), 12,
                                ReportLineItem.Alignement.right, ReportLineItem.Style.normal)
                        ));
            } else {
                stavkeLineItems.add(new ReportDataLine(new ReportLineItem(resources.getString(R.string.RacunReport_naziv_artikla), 22,
                        ReportLineItem.Alignement.left, ReportLineItem.Style.normal),
                        new ReportLineItem(resources.getString(R.string.RacunReport_kolicina), 10,
                                ReportLineItem.Alignement.right, ReportLineItem.Style.normal)
                ));
                // The VAT heading is blank outside the VAT system, matching the blank rate in
                // addItemRows.
                String pdvLabel = racun.getPdvJeUsustavu() ? resources.getString(R.string.RacunReport_pdv) : "";
                stavkeLineItems.add(new ReportDataLine(new ReportLineItem(pdvLabel, 10,
                        ReportLineItem.Alignement.right, ReportLineItem.Style.normal),
                        new ReportLineItem(resources.getString(R.string.RacunReport_cijena), 10,
                                ReportLineItem.Alignement.right, ReportLineItem.Style.normal),
                        new ReportLineItem(resources.getString(R.string.RacunReport_iznos), 12,
                                ReportLineItem.Alignement.right, ReportLineItem.Style.normal)
                ));
            }

            stavkeLineItems.add(new ReportLineCrta('-'));
            return stavkeLineItems;
        }

        /**
         * Returns null instead of a footer list.
         */
        @Override
        protected List<ReportLineBase> buildFooter(long flags) {
            return null;
        }

        /**
         * Emits rows for each item in list order. A tax group with a zero-rate reason marks the
         * item "*" and registers its reason; any other item shows its formatted tax rate.
         */
        @Override
        public List<ReportDataLine> dataLines() {
            List<ReportDataLine> dataLines = new LinkedList<>();
            for (RacuniStavke stavka : racun.getRacuniStavkeList()) {
                String tax = "";
                PorezneGrupe grupa = stavka.getTaxGroup();
                if (grupa != null && grupa.getPdv0razlog() != null) {
                    // containsKey keeps the first reason text per group; later items of the same
                    // group only receive the "*" marker.
                    if (!taxReasons.containsKey(grupa.getId())) {
                        String reason = "";
                        // The stored reason is compared against Pdv0Razlozi ordinals. A code
                        // matching none leaves the reason empty, so the footnote becomes " " plus
                        // the group name.
                        if (grupa.getPdv0razlog() == Common.Pdv0Razlozi.NePodlijezeOporezivanju.ordinal()) {
                            reason = resources.getString(R.string.RacunReport_ne_podlijeze_oporezivanju);
                        } else if (grupa.getPdv0razlog() == Common.Pdv0Razlozi.OslobodjenoPoreza.ordinal()) {
                            reason = resources.getString(R.string.RacunReport_oslobodjeno_pdv_a);
                        } else if (grupa.getPdv0razlog() == Common.Pdv0Razlozi.OporezivanjeMarze.ordinal()) {
                            reason = resources.getString(R.string.RacunReport_oporezivo_prema_posebnom_postupku);
                        }
                        taxReasons.put(grupa.getId(), reason + " " + grupa.getNaziv());
                    }
                    tax = "*";
                } else {
                    tax = stavka.getFormattedTaxRate();
                }
                if (format == Common.FormatRacuna.Veleprodajni) {
                    addWholesaleItemRows(dataLines, stavka, tax);
                } else  {
                    addItemRows(dataLines, stavka, tax);
                }
            }
            return dataLines;
        }

        /**
         * Builds the retail layout: the name with its description in parentheses next to the
         * quantity, then rate, price and total, then an optional discount row.
         */
        private void addItemRows(List<ReportDataLine> rdl, RacuniStavke stavka, String taxRate) {
            StringBuilder naziv = new StringBuilder(stavka.getArticleName());
            if (!TextUtils.isEmpty(stavka.getOpis())) {
                naziv.append(" (");
                naziv.append(stavka.getOpis());
                naziv.append(")");
            }
            // PRVI RED - usluga/artikal | kolicina (sa mj. jedinicom)
            rdl.add(new ReportDataLine(new ReportLineItem(naziv.toString(), naziv.length(),
                            ReportLineItem.Alignement.left, ReportLineItem.Style.normal),
                    new ReportLineItem(stavka.getFormattedQuantityLabel(),
                            stavka.getFormattedQuantityLabel().length() + 1,
                            ReportLineItem.Alignement.right, ReportLineItem.Style.normal)));

            // DRUGI RED - PDV STOPA | CIJENA | UKUPNO
            String cijena = isBusinessBuyer ? stavka.getFormattedNetPrice() : stavka.getFormattedPrice();
            // Business buyers see the net price and net total; all others see the gross figures.
            String ukupno = isBusinessBuyer ? stavka.getFormattedNetTotal() : stavka.getFormattedTotalGross();
            // The rate column is blank when the issuer is outside the VAT system, even for a "*"
            // marker.
            String pdvStopa = !racun.getPdvJeUsustavu() ? "" : taxRate;
            rdl.add(new ReportDataLine(new ReportLineItem(pdvStopa, 10,
                            ReportLineItem.Alignement.right, ReportLineItem.Style.normal),
                    new ReportLineItem(cijena, 10,
                            ReportLineItem.Alignement.right, ReportLineItem.Style.normal),
                    new ReportLineItem(ukupno, 12,
                            ReportLineItem.Alignement.right, ReportLineItem.Style.normal)));

            // TRECI RED - ako postoji POPUST
            if (Math.abs(stavka.getDiscountPercent()) > 0.000001) {
                // The discount row is added only when the item discount exceeds 0.000001 in
                // absolute value. Its amount is net for business buyers and gross otherwise, like
                // the price.
                ReportLineItem popustLabel = new ReportLineItem(resources.getString(R.string.RacunReport_popust_aps) + " "+
                        stavka.getFormattedDiscountPercent(), 20,
                        ReportLineItem.Alignement.right, ReportLineItem.Style.normal);
                ReportLineItem popustIznos =  new ReportLineItem(isBusinessBuyer ?
                        stavka.getFormattedNetDiscount() : stavka.getFormattedGrossDiscount(), 12,
                        ReportLineItem.Alignement.right, ReportLineItem.Style.normal);
                rdl.add(new ReportDataLine(popustLabel, popustIznos));
            }
        }

        /**
         * Builds the wholesale layout. The article code and name are concatenated with no
         * separator, so code "A1" and name "Tea" give "A1Tea".
         */
        private void addWholesaleItemRows(List<ReportDataLine> rdl, RacuniStavke stavka, String taxRate) {
            StringBuilder naziv = new StringBuilder(stavka.getArticleCode());
            naziv.append(stavka.getArticleName());
            if (!TextUtils.isEmpty(stavka.getOpis())) {
                naziv.append(" (");
                naziv.append(stavka.getOpis());
                naziv.append(")");
            }

            // Under reverse charge, the third row keeps the tax rate (or "*") but blanks the tax
            // amount and the total with tax. Unlike addItemRows, the rate is shown regardless of
            // the issuer's VAT status.
            boolean isReverseCharge = racun.getReverseCharge();

            // PRVI RED - usluga/artikal
            rdl.add(new ReportDataLine(new ReportLineItem(naziv.toString(), naziv.length(),
                            ReportLineItem.Alignement.left, ReportLineItem.Style.normal)
            ));
            // DRUGI RED - kolicina | cijena | iznos | POPUST % | POPUST iznos | ukupno
            rdl.add(new ReportDataLine(new ReportLineItem(stavka.getFormattedQuantityLabel(), 10,
                            ReportLineItem.Alignement.right, ReportLineItem.Style.normal),
                            new ReportLineItem(stavka.getFormattedNetPrice(), 10,
                            ReportLineItem.Alignement.right, ReportLineItem.Style.normal),
                            new ReportLineItem(stavka.getFormattedNetTotal(), 12,
                            ReportLineItem.Alignement.right, ReportLineItem.Style.normal),
                            new ReportLineItem(stavka.getFormattedDiscountPercent(), 10,
                        ReportLineItem.Alignement.right, ReportLineItem.Style.normal),
                        new ReportLineItem(stavka.getFormattedDiscount(), 10,
                                ReportLineItem.Alignement.right, ReportLineItem.Style.normal),
                        new ReportLineItem(stavka.getFormattedNetTotalAfterDiscount(), 12,
                                ReportLineItem.Alignement.right, ReportLineItem.Style.normal)
            ));
            // TRECI RED - PDV STOPA | POREZ | UKUPNO S POREZOM
            rdl.add(new ReportDataLine(new ReportLineItem(taxRate, 10,
                            ReportLineItem.Alignement.right, ReportLineItem.Style.normal),
                    new ReportLineItem(isReverseCharge ? "" : stavka.getFormattedTaxAmount(), 10,
                            ReportLineItem.Alignement.right, ReportLineItem.Style.normal),
                    new ReportLineItem(isReverseCharge ? "" : stavka.getFormattedTotalWithTax(), 12,
                            ReportLineItem.Alignement.right, ReportLineItem.Style.normal)
            ));
        }
    }
}
