/*
 * Points from an invoice to an earlier one by its InvoiceIdentifier and issue date-time; Invoice
 * keeps a list of these.
 */
package co.torrafen.fiskal.fiskalizacija.si.json;

import com.google.gson.annotations.SerializedName;
import com.google.gson.annotations.Expose;

import java.util.Date;

public class ReferenceInvoice {
    @SerializedName(value = "ReferenceInvoiceIdentifier")
    @Expose
    public InvoiceIdentifier ReferenceInvoiceIdentifier;
    @SerializedName(value = "ReferenceInvoiceIssueDateTime")
    @Expose
    public Date ReferenceInvoiceIssueDateTime;
}
