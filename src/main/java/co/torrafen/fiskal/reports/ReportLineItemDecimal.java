/*
 * Builds a cell from a number that is rounded and formatted with grouping and exactly
 * decimalPlaces fraction digits in the default locale; a result wider than the cell becomes #
 * marks instead of cut digits.
 */
package co.torrafen.fiskal.reports;

import co.torrafen.fiskal.util.Common;

import java.text.NumberFormat;

/**
 * Set text by formatting given double
 */
public class ReportLineItemDecimal extends ReportLineItem {
    public ReportLineItemDecimal(double doubleValue, int decimalPlaces, int width, Alignement alignement, Style style) {
        super(width, alignement, style);

        NumberFormat formater = NumberFormat.getNumberInstance();
        formater.setGroupingUsed(true);
        formater.setMinimumFractionDigits(decimalPlaces);
        formater.setMaximumFractionDigits(decimalPlaces);

        setText(formater.format(Common.roundTo(doubleValue, decimalPlaces)), false);
    }
}
