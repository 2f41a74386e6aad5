/*
 * Carries a sales-book invoice: premise ID, amounts, issue date, tax numbers and a
 * set/serial/number identifier instead of a device-based one. Its lists use the
 * underscore-suffixed classes, which share JSON keys with the classes Invoice uses.
 */
package co.torrafen.fiskal.fiskalizacija.si.json;

import com.google.gson.annotations.SerializedName;
import com.google.gson.annotations.Expose;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class SalesBookInvoice {
    @SerializedName(value = "BusinessPremiseID")
    @Expose
    public String BusinessPremiseID;
    @SerializedName(value = "CustomerVATNumber")
    @Expose
    public String CustomerVATNumber;
    @SerializedName(value = "InvoiceAmount")
    @Expose
    public Double InvoiceAmount;
    @SerializedName(value = "IssueDate")
    @Expose
    public Date IssueDate;
    @SerializedName(value = "PaymentAmount")
    @Expose
    public Double PaymentAmount;
    @SerializedName(value = "ReturnsAmount")
    @Expose
    public Double ReturnsAmount;
    /**
     * Reuses ReferenceSalesBookIdentifier to name this entry itself.
     */
    @SerializedName(value = "SalesBookIdentifier")
    @Expose
    public ReferenceSalesBookIdentifier SalesBookIdentifier;
    @SerializedName(value = "SpecialNotes")
    @Expose
    public String SpecialNotes;
    @SerializedName(value = "TaxNumber")
    @Expose
    public Integer TaxNumber;
    @SerializedName(value = "TaxesPerSeller")
    @Expose
    public List<TaxesPerSeller_> TaxesPerSeller = new ArrayList<TaxesPerSeller_>();
    @SerializedName(value = "ReferenceSalesBook")
    @Expose
    public List<ReferenceSalesBook_> ReferenceSalesBook = new ArrayList<ReferenceSalesBook_>();
    @SerializedName(value = "ReferenceInvoice")
    @Expose
    public List<ReferenceInvoice_> ReferenceInvoice = new ArrayList<ReferenceInvoice_>();
}
