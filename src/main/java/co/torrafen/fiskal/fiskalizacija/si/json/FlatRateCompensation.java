/*
 * One flat-rate compensation entry inside TaxesPerSeller: rate, taxable base and amount, each a
 * nullable Double so an absent value stays null.
 */
package co.torrafen.fiskal.fiskalizacija.si.json;

import com.google.gson.annotations.SerializedName;
import com.google.gson.annotations.Expose;

public class FlatRateCompensation {
    @SerializedName(value = "FlatRateAmount")
    @Expose
    public Double FlatRateAmount;
    @SerializedName(value = "FlatRateRate")
    @Expose
    public Double FlatRateRate;
    @SerializedName(value = "FlatRateTaxableAmount")
    @Expose
    public Double FlatRateTaxableAmount;
}
