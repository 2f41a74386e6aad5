/*
 * One VAT line: rate, taxable base and tax amount as nullable Doubles, listed under TaxesPerSeller
 * and TaxesPerSeller_.
 */
package co.torrafen.fiskal.fiskalizacija.si.json;

import com.google.gson.annotations.SerializedName;
import com.google.gson.annotations.Expose;

public class VAT {
    @SerializedName(value = "TaxAmount")
    @Expose
    public Double TaxAmount;
    @SerializedName(value = "TaxRate")
    @Expose
    public Double TaxRate;
    @SerializedName(value = "TaxableAmount")
    @Expose
    public Double TaxableAmount;
}
