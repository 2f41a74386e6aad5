/*
 * Computes the tax amount for a receipt tax entry from the base and rate a subclass supplies,
 * rounded to a whole long.
 */
package co.torrafen.fiskal.db;

import co.torrafen.fiskal.util.Common;

import java.text.NumberFormat;

public abstract class RacuniPoreziBase {

    abstract public long getTaxBase();

    abstract public long getTaxRate();

    private NumberFormat numberFormat = NumberFormat.getNumberInstance();

    public RacuniPoreziBase() {
        numberFormat.setMinimumFractionDigits(2);
        numberFormat.setMaximumFractionDigits(2);
        numberFormat.setGroupingUsed(true);
    }


    /**
     * A base of 10000 at rate 2500 gives 10000 × 2500 / 10000 = 2500.
     */
    public long getTaxAmount() {
        return Common.roundToLong(getTaxBase() * getTaxRate() / 100.0 / 100.0); // 2 x 2 decimals for percentage values
    }

}
