/*
 * Adds receipt logic on top of abstract getters: the invoice number, the display number, the
 * totals with and without tax, and the amount due. The layout of both numbers depends on whether
 * the flavour country is Slovenia. calculateTotals must run before getSumWithTax or
 * getSumWithoutTax. It must also run before getAmountDue on cash receipts, because those methods
 * return fields that calculateTotals fills and that start at 0.
 */
package co.torrafen.fiskal.db;

import android.text.TextUtils;

import co.torrafen.fiskal.FiskalApplicationBase;
import co.torrafen.fiskal.dao.Partneri;
import co.torrafen.fiskal.dao.RacuniStavke;
import co.torrafen.fiskal.util.Common;
import co.torrafen.fiskal.versions.Flavours;

import java.text.NumberFormat;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class RacuniBase {

    abstract public List<RacuniStavke> getItems();

    abstract public String getOznakaPP();

    abstract public String getOznakaNpuString();

    abstract public Long getOznakaRacuna();

    abstract public long getTotalAmount();

    abstract public boolean isPaidInCash();

    abstract public Partneri getPartner();

    long sumWithTax = 0;
    long sumWithoutTax = 0;

    private NumberFormat numberFormat = NumberFormat.getNumberInstance();

    public RacuniBase() {
        numberFormat.setMinimumFractionDigits(2);
        numberFormat.setMaximumFractionDigits(2);
        numberFormat.setGroupingUsed(true);
    }

    /**
     * The partner's sifra is used, or its OIB when the sifra is empty. The trailing digits of the
     * premises' oznaka go before the device's oznaka, so "POS12" with "0005" gives "120005".
     * Without trailing digits the device's oznaka is used alone.
     */
    public String buildInvoiceNumber() {

        // getPartner is dereferenced right away, so a partner is required here.
        String oznakaPartnera = getPartner().getSifra();
        if (TextUtils.isEmpty(oznakaPartnera)) {
            oznakaPartnera = getPartner().getOib();
        }

        String oznakaNpu = getOznakaNpuString();
        String oznakaPP = getOznakaPP();
        // A null receipt number turns into the text "null" through String.valueOf.
        String rn = String.valueOf(getOznakaRacuna());

        Pattern compile = Pattern.compile("[0-9]+$");
        final Matcher matcher = compile.matcher(oznakaPP);
        if (matcher.find()) {
            oznakaPP = matcher.group(0) + oznakaNpu;
        }
        else {
            oznakaPP = oznakaNpu;
        }

        String prefix = "";
        if (FiskalApplicationBase.flavourCountry == Flavours.Country.si) {
            prefix = "SI00 ";
        }

        return prefix + oznakaPartnera + "-" + rn + "-" + oznakaPP;
    }

    /**
     * The device's oznaka is trimmed here but not in buildInvoiceNumber.
     */
    public String buildDisplayNumber() {
        String displayNumber;
        if (FiskalApplicationBase.flavourCountry == Flavours.Country.si) {
            // For Slovenia the order is premises, device, then number, joined by dashes, as in
            // "POS1-2-15". Elsewhere the number comes first and slashes are used, as in
            // "15/POS1/2".
            displayNumber = getOznakaPP() + '-' + getOznakaNpuString().trim() + '-' + getOznakaRacuna();
        }
        else {
            displayNumber = getOznakaRacuna() + "/" + getOznakaPP() + "/" + getOznakaNpuString().trim();
        }
        return displayNumber;
    }

    public void calculateTotals() {
        // The sums are reset first, so each call recomputes them instead of adding to the previous
        // result.
        sumWithTax = 0;
        sumWithoutTax = 0;

        for (RacuniStavke item : getItems())  {

            // Quantity is in hundredths and price in cents, so the product is divided by 100 once.
            // Quantity 200 at price 1250 with a 10 percent discount gives 200 × 1250 × 0.9 / 100 =
            // 2250 cents.
            long itemPriceWithTax = Common.roundToLong(item.getQuantity() * item.getPrice() * (1 - item.getDiscountPercent() / 100.0) / 100.0);
            sumWithTax += itemPriceWithTax;

            // Tax and surcharge rates are in hundredths of a percent and are added to the divisor,
            // so 2250 with tax 2500 and no surcharge gives 1800 cents. Each line is rounded before
            // it is summed.
            long itemPriceWithoutTax = Common.roundToLong(item.getQuantity() * item.getPrice() * (1 - item.getDiscountPercent() / 100.0) /
                    ((1.0 + item.getTaxRate() / 100.0 / 100.0) + item.getSurchargeRate() / 100.0 / 100.0) / 100.0);
            sumWithoutTax += itemPriceWithoutTax;
        }
    }

    public long getSumWithTax() {
        return sumWithTax;
    }

    public long getSumWithoutTax() {
        return sumWithoutTax;
    }

    public long getAmountDue() {
        // Cash receipts use the sum computed here. Other receipts return the stored total amount.
        if (isPaidInCash()) {
            return sumWithTax;
        }
        else {
            return getTotalAmount();
        }
    }

}
