/*
 * Computes amounts and formatted strings for one receipt line from abstract getters. Quantity is
 * in hundredths, price and return fee are in cents, and tax and surcharge rates are in hundredths
 * of a percent. getNetUnitPrice removes the return fee and then tax and surcharge.
 * getDiscountTotal, getNetAmount and getTaxAmount build on it, combining the line discount with
 * the receipt's discount percent. The getFormatted methods round these values to cents and format
 * them with grouping. The static helpers do a similar split but take plain fractions instead of
 * these units.
 */
package co.torrafen.fiskal.db;

import android.text.TextUtils;

import co.torrafen.fiskal.FiskalApplicationBase;
import co.torrafen.fiskal.R;
import co.torrafen.fiskal.dao.Artikli;
import co.torrafen.fiskal.dao.Racuni;
import co.torrafen.fiskal.util.Common;

import java.text.NumberFormat;

public abstract class RacuniStavkeBase {

    abstract public Artikli getArticle();

    abstract public Racuni getReceipt();

    abstract public long getQuantity();

    abstract public long getPrice();

    abstract public double getDiscountPercent();

    abstract public long getPovratnaNaknada();

    abstract public int getTaxRate();

    abstract public int getSurchargeRate();

    abstract public String getJmj();

    /**
     * Rates here are fractions, not hundredths of a percent. Price 125, discount 0 and tax 0.25
     * give 100.
     */
    public static double removeTax(double singleItemPrice, double singleItemDiscount, double taxRate, double surchargeRate) {
        return (singleItemPrice - singleItemDiscount) / (1.0 + taxRate + surchargeRate);
    }

    public static double discountedAmount(double quantity, double singleItemPrice, double singleItemDiscount, double taxRate,
                                           double surchargeRate, double discountRateA, double discountRateB) {
        double priceWithoutTax = removeTax(singleItemPrice, singleItemDiscount, taxRate, surchargeRate);
        // The result is the discount part, not the remaining amount. Discounts of 0.1 and 0.2
        // compound to 1 − 0.9 × 0.8 = 0.28 of the net amount.
        return priceWithoutTax * quantity * (1 - (1 - discountRateA) * (1 - discountRateB));
    }

    public static double discountDifference(double quantity, double singleItemPrice, double singleItemDiscount, double taxRate,
                                            double surchargeRate, double discountRateA, double discountRateB) {
        double priceWithoutTax = removeTax(singleItemPrice, singleItemDiscount, taxRate, surchargeRate);
        // Subtracting the discount part leaves the net amount after both discounts. With the 0.28
        // discount above, a net amount of 100 leaves 72.
        return priceWithoutTax * quantity - discountedAmount(quantity, singleItemPrice, singleItemDiscount, taxRate,
                surchargeRate, discountRateA, discountRateB);
    }

    /**
     * Multiplies the remaining net amount by the fractional taxRate. Surcharge only affects the
     * divisor in removeTax.
     */
    public static double discountTax(double quantity, double singleItemPrice, double singleItemDiscount, double taxRate,
                                     double surchargeRate, double discountRateA, double discountRateB) {
        // deduction/tax difference
        return discountDifference(quantity, singleItemPrice, singleItemDiscount, taxRate, surchargeRate,
                discountRateA, discountRateB) * taxRate;
    }

    /**
     * Price and return fee (povratna naknada) are in cents, and the result is in currency units. Tax and
     * surcharge are in hundredths of a percent, so price 12500 with tax 2500 gives 125.00 / 1.25 =
     * 100.00.
     */
    public double getNetUnitPrice() {
        double result = getPrice() / 100.0 - getPovratnaNaknada() / 100.0;
        result /=  (1.0 + getTaxRate() / 100.0 / 100.0) + getSurchargeRate() / 100.0 / 100.0;
        return result;
    }

    public double getNetAmount() {
        // Quantity 200 at a net unit price of 100.00 with no discounts gives 200.00.
        return (double) getQuantity() / 100.0 * getNetUnitPrice() - getDiscountTotal();
    }

    public double getDiscountTotal() {
        // Combines the line and receipt discounts multiplicatively, so getReceipt must not be
        // null. A line discount of 10 percent and a receipt discount of 20 percent on 200.00 net
        // give 56.00.
        double discount = getQuantity() / 100.0 * getNetUnitPrice() * (1.0 - (1.0 - getDiscountPercent() / 100.0) *
                (1.0 - getReceipt().getDiscountPercent() / 100.0));
        return discount;
    }

    public double getTaxAmount() {
        // Tax is taken on the net amount after both discounts. getFormattedTotalWithTax adds it
        // back separately.
        return getNetAmount() * getTaxRate() / 100.0 / 100.0;
    }

    public String getArticleName() {
        // A missing article shows a localized placeholder name. getArticleCode gives an empty
        // string for a missing article or an empty code.
        return getArticle() != null ? getArticle().getNaziv() : FiskalApplicationBase.getResourceString(R.string.errNepoznatiArtikl);
    }

    public String getArticleCode() {
        return getArticle() != null && !TextUtils.isEmpty(getArticle().getSifra()) ? getArticle().getSifra() : "";
    }

    private NumberFormat priceFormat = NumberFormat.getNumberInstance();
    private NumberFormat quantityFormat;

    public RacuniStavkeBase() {
        priceFormat.setMinimumFractionDigits(2);
        priceFormat.setMaximumFractionDigits(2);
        priceFormat.setGroupingUsed(true);

        // Quantities show at most two decimals and no forced zeros, so 2.5 is shown without a
        // trailing zero.
        quantityFormat = NumberFormat.getNumberInstance();
        quantityFormat.setMinimumFractionDigits(0);
        quantityFormat.setMaximumFractionDigits(2);
        quantityFormat.setGroupingUsed(true);

    }

    // price for 1 item
    public String getFormattedPrice() {
        return priceFormat.format(Common.roundCents(getPrice()/ 100.0));
    }

    public String getFormattedNetPrice() {
        return priceFormat.format(Common.roundCents(getNetUnitPrice()));
    }

    public String getFormattedDiscountedPrice() {
        // Unit price after the line discount only, in currency units. The receipt discount is not
        // included.
        return priceFormat.format(Common.roundCents(getPrice() / 100.0 * (1.0 - getDiscountPercent() / 100.0)));
    }

    // total price for all quantities
    public String getFormattedTotalGross() {
        // Gross line total before any discount. Quantity 150 at 1000 cents gives 15.00.
        return  priceFormat.format(Common.roundCents(getQuantity()/ 100.0 * getPrice() / 100.0));
    }

    public String getFormattedNetTotal() {
        return priceFormat.format(Common.roundCents(getQuantity()/ 100.0 * getNetUnitPrice()));
    }

    public String getFormattedNetTotalAfterDiscount() {
        // The net total minus the combined discount, which is getNetAmount rounded to cents.
        double netTotal = getQuantity()/ 100.0 * getNetUnitPrice();
        return priceFormat.format(Common.roundCents(netTotal - getDiscountTotal()));
    }

    public String getFormattedTotalWithTax() {
        double netTotal = getQuantity()/ 100.0 * getNetUnitPrice() - getDiscountTotal();
        return priceFormat.format(Common.roundCents(netTotal + getTaxAmount()));
    }

    public String getFormattedGrossDiscount() {
        // Applies only the line discount, unlike getFormattedDiscount, which also includes the
        // receipt discount.
        return priceFormat.format(Common.roundCents(getQuantity() / 100.0 * getPrice() / 100.0 * getDiscountPercent() / 100.0));
    }

    public String getFormattedNetDiscount() {
        return priceFormat.format(Common.roundCents(getQuantity() / 100.0 * getNetUnitPrice() * getDiscountPercent() / 100.0));
    }

    public String getFormattedDiscount() {
        return priceFormat.format(Common.roundCents(getDiscountTotal()));
    }

    public String getFormattedDiscountPercent() {
        String discountPercent = "";
        // Values within one millionth of zero after dividing by 100 count as no discount and give
        // an empty string. Any other value gets a minus sign and two decimals, as in "-10.00%" in
        // an English locale.
        if (Math.abs(getDiscountPercent()/100.0) > 0.000001) {
            discountPercent = "-" + priceFormat.format(getDiscountPercent()) + "%";
        }
        return discountPercent;
    }

    public String getFormattedTaxRate() {
        // Rates are in hundredths of a percent, so 2500 is shown as 25.00%.
        return priceFormat.format(Common.roundCents(getTaxRate() / 100.0)) + "%";
    }

    public String getFormattedTaxAmount() {
        return priceFormat.format(Common.roundCents(getTaxAmount()));
    }

    /**
     * Up to three characters of the unit (jmj), then the quantity in units. "litra" with quantity
     * 250 gives "lit 2.5".
     */
    public String getFormattedQuantityLabel() {
        String abbrStr = TextUtils.isEmpty(getJmj()) ? "" : (getJmj().length() > 3 ? getJmj().substring(0, 3) + " " : getJmj() + " ");
        return abbrStr + quantityFormat.format(Common.roundCents(getQuantity()/ 100.0));
    }

}
