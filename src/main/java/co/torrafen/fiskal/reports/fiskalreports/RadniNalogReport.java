/*
 * Builds the printed lines of a work order from a list of Narudzbe items, an optional partner and
 * an order-level discount percent. createLines stacks the header, the title, the partner block,
 * column headings and two or three lines per item, followed by the totals. After those it appends
 * buildFooter's footer text, timestamp, software line and optional test marker. FormatiranaStavka
 * derives and formats each item's prices, taxes and discounts from unit values and fractions.
 * createLines separately sums the gross in cents from the raw stored values and applies the order
 * discount only at the end. Lines are laid out for a width of 32.
 */
package co.torrafen.fiskal.reports.fiskalreports;

import android.content.res.Resources;
import android.text.TextUtils;

import co.torrafen.fiskal.FiskalApplicationBase;
import co.torrafen.fiskal.FiskalPreferences;
import co.torrafen.fiskal.R;
import co.torrafen.fiskal.dao.Artikli;
import co.torrafen.fiskal.dao.Narudzbe;
import co.torrafen.fiskal.dao.Partneri;
import co.torrafen.fiskal.reports.ReportDataLine;
import co.torrafen.fiskal.reports.ReportLineBase;
import co.torrafen.fiskal.reports.ReportLineCrta;
import co.torrafen.fiskal.reports.ReportLineItem;
import co.torrafen.fiskal.util.Common;

import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.LinkedList;
import java.util.List;

public class RadniNalogReport extends ReportBase {

    private FiskalPreferences fiskalPreferences;
    private List<Narudzbe> items;
    private Partneri partner;
    /**
     * Order-level discount as a whole percent, e.g. 5 for 5 %; createLines divides it by 100
     * wherever it is used.
     */
    private double discountPercent;

    /**
     * Two-decimal grouped format for the subtotal and the grand total.
     */
    private NumberFormat amountFormat = NumberFormat.getNumberInstance();

    public RadniNalogReport(Resources resources, String title, FiskalPreferences fiskalPreferences, List<Narudzbe> items, Partneri p, double discountPercent) {
        // The title comes from the key_radni_nalog_naslov preference, defaulting to an empty
        // string.
        super(resources, fiskalPreferences, fiskalPreferences.getString(R.string.key_radni_nalog_naslov, ""));
        amountFormat.setMinimumFractionDigits(2);
        amountFormat.setMaximumFractionDigits(2);
        amountFormat.setGroupingUsed(true);
        this.fiskalPreferences = fiskalPreferences;
        this.partner = p;
        this.items = items;
        this.discountPercent=discountPercent;

    }

    /**
     * One item's values as formatted strings. The constructor computes all of them at once from
     * unit values and fractions, such as 0.25 for 25 %.
     */
    public static class FormatiranaStavka {

        public String quantityText;
        public String price;
        public String amount;
        public String vatAmount;
        public String grossAmount;
        public String pnpAmount;
        public String netAmount;
        public String vatRateLabel;
        public String discount;
        public String discountAmount;
        public String discountNetAmount;
        public String discountedPrice;
        public String netAfterDiscount;
        public String unitPrice;
        public String discountLabel;

        NumberFormat formatter = NumberFormat.getNumberInstance();

        NumberFormat quantityFormat;

        /**
         * Returns the article name, or a fixed placeholder for a null article. The article code is
         * put in front only when requested and when the article has a non-empty code.
         */
        public String formatName( Artikli a, boolean sifraIspredNaziva){
            // prvo izvuci naziv

            String name;
            if (a != null) {
                name = a.getNaziv();
            } else {
                name = "NEPOZNATI ARTIKL";
            }
            if (sifraIspredNaziva && a != null && !TextUtils.isEmpty(a.getSifra())){
                name = a.getSifra() + " " + name;
            }
            return name;

        }

        /**
         * quantity, netPrice and pnp are in units; vat, rPnp, discountPercent and groupDiscount
         * are fractions. pnp is a fixed per-unit fee, removed before the taxes are divided out.
         */
        public FormatiranaStavka(double quantity, double netPrice, double vat, double rPnp, double pnp, double discountPercent, double groupDiscount, String jmj) {

            formatter.setMinimumFractionDigits(2);
            formatter.setMaximumFractionDigits(2);
            formatter.setGroupingUsed(true);

            this.quantityFormat = NumberFormat.getNumberInstance();
            quantityFormat.setMinimumFractionDigits(0);
            quantityFormat.setMaximumFractionDigits(2);
            quantityFormat.setGroupingUsed(true);

            // unit price before taxes
            double price = (netPrice - pnp) / (1.0 + vat + rPnp);

            // adapt for group discounts

            double discount = quantity * price * (1.0 - (1.0 - discountPercent) * (1.0 - groupDiscount));

            // With netPrice 13.00, pnp 0.50, vat 0.25 and rPnp 0, the pre-tax unit price is 12.50
            // / 1.25 = 10.00. Discounts 0.10 and 0.05 combine to 1 - 0.90 * 0.95 = 0.145, so
            // quantity 2 gets a discount of 2.90 and a net of 17.10.
            double netAfterDiscount = quantity * price - discount;
            // VAT and PNP are charged on the discounted net: 17.10 * 0.25 = 4.275 before rounding.
            double vatAmount = netAfterDiscount * vat;
            double pnpAmount = netAfterDiscount * rPnp;

            // price and amount show the stored price including taxes, while unitPrice and
            // netAmount show the pre-tax price.
            this.price = formatter.format(Common.roundCents(netPrice));
            unitPrice = formatter.format(Common.roundCents(price));

            // discountedPrice and discountAmount apply only the item's own discount to the price
            // with taxes, and discountNetAmount applies it to the pre-tax price. The group
            // discount enters only discount, netAfterDiscount and grossAmount.
            discountedPrice = formatter.format(Common.roundCents(netPrice * (1.0 - discountPercent)));
            amount = formatter.format(Common.roundCents(quantity * netPrice));
            this.netAmount = formatter.format(Common.roundCents(quantity * price));

            this.netAfterDiscount = formatter.format(Common.roundCents(quantity * price - discount));
            grossAmount = formatter.format(Common.roundCents(quantity * price - discount + vatAmount));
            discountAmount = formatter.format(Common.roundCents(quantity * netPrice * discountPercent));
            discountNetAmount = formatter.format(Common.roundCents(price * quantity * discountPercent));

            this.discount = formatter.format(Common.roundCents(discount));
            // Discounts within 1e-6 of zero leave the label empty; 0.1 gives -10.00% in a locale
            // with a dot separator.
            if( Math.abs(discountPercent) > 1e-6)
                discountLabel = "-" + formatter.format(discountPercent * 100.0) + "%";
            else
                discountLabel = "";

            // vat 0.25 gives 25.00%.
            vatRateLabel = formatter.format(Common.roundCents(vat * 100.0)) + "%";
            this.vatAmount = formatter.format(Common.roundCents(vatAmount));
            this.pnpAmount = formatter.format(Common.roundCents(pnpAmount));


            // The unit is cut to three characters and followed by a space: kom with quantity 2
            // gives kom 2, litra gives lit 2, and no unit gives just 2.
            quantityText = (TextUtils.isEmpty(jmj) ? "" : jmj.length() > 3 ? jmj.substring(0, 3) + " " : jmj + " ")
                    + quantityFormat.format(Common.roundCents(quantity));

        }

    }

    @Override
    public List<ReportLineBase> createLines() {

        List<ReportLineBase> retval = new LinkedList<ReportLineBase>();

        // The header receives the key_pdv_je_u_sustavu preference, defaulting to false.
        List<ReportLineBase> tmp = buildHeader(preferences.getBoolean(R.string.key_pdv_je_u_sustavu, false));
        if (tmp != null) retval.addAll(tmp);

        retval.add( new ReportLineCrta(' '));
        retval.add(new ReportDataLine(new ReportLineItem(title, 32, ReportLineItem.Alignement.left, ReportLineItem.Style.h2)));

        // The partner block is printed only for a non-null partner, and its address and tax-id
        // lines only when non-empty.
        if (partner != null ) {
            retval.add(new ReportDataLine(new ReportLineItem(resources.getString(R.string.RacunReport_kupac), 32, ReportLineItem.Alignement.left, ReportLineItem.Style.bold)));
            retval.add(new ReportDataLine(new ReportLineItem(partner.getNaziv().trim(), 32, ReportLineItem.Alignement.left, ReportLineItem.Style.normal)));
            if (!TextUtils.isEmpty(partner.getAdresa())) {
                retval.add(new ReportDataLine(new ReportLineItem(partner.getAdresa().trim(), 32, ReportLineItem.Alignement.left, ReportLineItem.Style.normal)));
            }
            // The partner's OIB is the tax id here. It is formatted as VAT-registered when the
            // status equals the UsustavuPDV ordinal, and printed only when non-empty.
            String idInfo = FiskalApplicationBase.mCountry.formatTaxNumber(partner.getOib(), partner.getStatus() == Common.PartnerStatus.UsustavuPDV.ordinal());
            if (!TextUtils.isEmpty(partner.getOib())) {
                retval.add(new ReportDataLine(new ReportLineItem(resources.getString(R.string.RacunReport_oib) + " " + idInfo, 32, ReportLineItem.Alignement.left, ReportLineItem.Style.normal)));
            }
        }
        retval.add( new ReportLineCrta(' '));

        // The article name takes a full line, and the quantity, price and amount headings go on
        // the next line at 10 + 10 + 12 = 32, matching each item's second line.
        retval.add(new ReportDataLine(new ReportLineItem(resources.getString(R.string.RacunReport_naziv_artikla), 32, ReportLineItem.Alignement.left, ReportLineItem.Style.normal)));

        retval.add(new ReportDataLine(
                new ReportLineItem(resources.getString(R.string.RacunReport_kolicina), 10, ReportLineItem.Alignement.right, ReportLineItem.Style.normal),
                new ReportLineItem(resources.getString(R.string.RacunReport_cijena), 10, ReportLineItem.Alignement.right, ReportLineItem.Style.normal),
                new ReportLineItem(resources.getString(R.string.RacunReport_iznos), 12, ReportLineItem.Alignement.right, ReportLineItem.Style.normal)));

        retval.add(new ReportLineCrta('-'));

        // Sum in cents of item amounts after each item's own discount but before the order
        // discount.
        long grossAmount = 0L;

        FormatiranaStavka s;

        // Stored quantity, price and fee are in hundredths, tax rates in hundredths of a percent
        // and the item discount in whole percent, so each is scaled here to units or fractions.
        for ( Narudzbe n : items) {
           s = new FormatiranaStavka(
                            n.getQuantity() / 100.0,
                            n.getPrice() / 100.0,
                            n.getArticle().getPorezneGrupe().getStopaPdv() / 100.0 / 100.0,
                            n.getArticle().getPorezneGrupe().getStopaPnp() / 100.0 / 100.0,
                            (double) n.getArticle().getPovratnaNaknada() / 100.0,
                            n.getDiscountPercent()/100.0,
                            this.discountPercent / 100.0,
                            n.getArticle().getJmj());

           // Quantity 200 (2.00) at 1300 cents with 10 % gives 200 * 1300 * 0.90 / 100 = 2340
           // cents, rounded to a long for each item.
           grossAmount += Common.roundToLong(n.getQuantity() * n.getPrice() * (1.0 - (double)n.getDiscountPercent() / 100.0) / 100.0);
           StringBuilder builder = new StringBuilder(s.formatName(n.getArticle(), false));
           if(!TextUtils.isEmpty(n.getOpis())){
               builder.append(" (");
               builder.append(n.getOpis());
               builder.append(")");
           }
           // The name line takes its own length as width; a non-empty description is appended in
           // parentheses.
           retval.add(new ReportDataLine(new ReportLineItem(builder.toString(), builder.length(), ReportLineItem.Alignement.left, ReportLineItem.Style.normal)));
           retval.add(new ReportDataLine(new ReportLineItem(s.quantityText, 10, ReportLineItem.Alignement.right, ReportLineItem.Style.normal),
                   new ReportLineItem(s.price, 10 ,ReportLineItem.Alignement.right, ReportLineItem.Style.normal),
                   new ReportLineItem(s.amount, 12, ReportLineItem.Alignement.right, ReportLineItem.Style.normal)));

           // The discount line appears only for a non-zero item discount and shows the amount
           // taken off the price with taxes.
           if(Math.abs((double)n.getDiscountPercent()) > 1e-6){
               retval.add(new ReportDataLine(new ReportLineItem(resources.getString(R.string.RadniNalogReport_popust_aps) + s.discountLabel, 20, ReportLineItem.Alignement.right, ReportLineItem.Style.normal),
                   new ReportLineItem(s.discountAmount,12, ReportLineItem.Alignement.right, ReportLineItem.Style.normal)));

           }
        }

        retval.add(new ReportLineCrta('-'));
        // The order discount is applied once, to the summed gross: 2340 cents with 5 % gives 23.40
        // * 0.95 = 22.23.
        String gstring=amountFormat.format(Common.roundCents(((double)grossAmount) / 100.0 * (1.0 - (double)this.discountPercent / 100.0)));

        // Subtotal and discount lines appear only with an order discount. The percent is printed
        // with String.valueOf, so 5 shows as -5.0%.
        if( this.discountPercent != 0.0){
            String intermediate = amountFormat.format(Common.roundCents(((double)grossAmount) / 100.0 ));
            retval.add(new ReportDataLine(new ReportLineItem(resources.getString(R.string.RacunReport_medjuzbroj), 22, ReportLineItem.Alignement.left, ReportLineItem.Style.normal),
                    new ReportLineItem(intermediate, 10, ReportLineItem.Alignement.right, ReportLineItem.Style.normal)));
            retval.add(new ReportDataLine(new ReportLineItem(resources.getString(R.string.RacunReport_popust_posto), 22, ReportLineItem.Alignement.left, ReportLineItem.Style.normal),
                    new ReportLineItem("-" + String.valueOf(this.discountPercent) + "%", 10, ReportLineItem.Alignement.right, ReportLineItem.Style.normal)));
        }
        retval.add(new ReportDataLine(new ReportLineItem(resources.getString(R.string.RadniNalogReport_ukupno),22, ReportLineItem.Alignement.left, ReportLineItem.Style.h2),
                new ReportLineItem(gstring,10,ReportLineItem.Alignement.right, ReportLineItem.Style.h2)));

        // The footer is stamped with the current time.
        tmp = buildFooter(System.currentTimeMillis());
        if (tmp != null) retval.addAll(tmp);

        return retval;
    }

    @Override
    protected List<ReportLineBase> buildFooter(long time) {

        List<ReportLineBase> retval=new LinkedList<ReportLineBase>();
        ReportLineItem item;
        retval.add(new ReportLineCrta(' '));
        // Splitting on CR or LF with limit -1 keeps empty pieces, so a\r\nb yields a, an empty
        // line, and b. Each line is centered at its trimmed length.
        String[] lines = preferences.getString(R.string.key_radni_nalog_footer,"").split("[\n\r]", -1);

        for(String line : lines) {
            item = new ReportLineItem(line.trim(), line.trim().length(), ReportLineItem.Alignement.center, ReportLineItem.Style.normal);
            retval.add( new ReportDataLine(item));
        }

        retval.add(new ReportLineCrta(' '));

        // Medium-length date and time in the country's locale.
        String dateString = SimpleDateFormat.getDateTimeInstance(SimpleDateFormat.MEDIUM, SimpleDateFormat.MEDIUM, FiskalApplicationBase.mCountry.getLocale() ).format(time);

        item = new ReportLineItem(dateString, dateString.length(), ReportLineItem.Alignement.center, ReportLineItem.Style.italic );

        retval.add( new ReportDataLine(item) );

        // test receipts get a marker line below the software notice

        boolean isTest = FiskalApplicationBase.mCountry.isTestEnvironment();

        // The software line is always printed. The test marker follows only in a test environment
        // when key_hrvatska is true, which is its default.
        item = new ReportLineItem( FiskalApplicationBase.getResourceString(R.string.software_by), 32, ReportLineItem.Alignement.center, ReportLineItem.Style.italic );
        retval.add(new ReportDataLine(item));
        boolean hrv = preferences.getBoolean( R.string.key_hrvatska, true);
        if (  isTest && hrv) {
            String testCase = resources.getString(R.string.RacunReport_test);

            // The marker is the test text centered between two three-character *** items.
            retval.add( new ReportDataLine(

                    new ReportLineItem("***", 3,  ReportLineItem.Alignement.left, ReportLineItem.Style.normal),
                    new ReportLineItem(testCase, testCase.length(), ReportLineItem.Alignement.center, ReportLineItem.Style.normal).setEnabled(true),
                    new ReportLineItem("***",3, ReportLineItem.Alignement.left, ReportLineItem.Style.normal) ));
        }

        return retval;
    }
}
