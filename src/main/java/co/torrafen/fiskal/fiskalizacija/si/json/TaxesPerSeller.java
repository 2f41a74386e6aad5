/*
 * Tax breakdown for one seller: VAT lines, flat-rate compensation lines and single amounts, all
 * nullable Doubles except the integer seller tax number.
 */
package co.torrafen.fiskal.fiskalizacija.si.json;

import com.google.gson.annotations.SerializedName;
import com.google.gson.annotations.Expose;

import java.util.ArrayList;
import java.util.List;

public class TaxesPerSeller {
    @SerializedName(value = "ExemptVATTaxableAmount")
    @Expose
    public Double ExemptVATTaxableAmount;
    @SerializedName(value = "NontaxableAmount")
    @Expose
    public Double NontaxableAmount;
    @SerializedName(value = "OtherTaxesAmount")
    @Expose
    public Double OtherTaxesAmount;
    @SerializedName(value = "ReverseVATTaxableAmount")
    @Expose
    public Double ReverseVATTaxableAmount;
    @SerializedName(value = "SellerTaxNumber")
    @Expose
    public Integer SellerTaxNumber;
    @SerializedName(value = "SpecialTaxRulesAmount")
    @Expose
    public Double SpecialTaxRulesAmount;
    @SerializedName(value = "VAT")
    @Expose
    public List<VAT> VAT = new ArrayList<VAT>();
    @SerializedName(value = "FlatRateCompensation")
    @Expose
    public List<FlatRateCompensation> FlatRateCompensation = new ArrayList<FlatRateCompensation>();
}
