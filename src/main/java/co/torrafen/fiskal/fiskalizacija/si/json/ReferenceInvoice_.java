/*
 * Same fields and JSON keys as ReferenceInvoice; SalesBookInvoice's ReferenceInvoice list uses
 * this type, so changes to one belong in both.
 */
package co.torrafen.fiskal.fiskalizacija.si.json;

import com.google.gson.annotations.SerializedName;
import com.google.gson.annotations.Expose;

import java.util.Date;

public class ReferenceInvoice_ {
    @SerializedName(value = "ReferenceInvoiceIdentifier")
    @Expose
    public InvoiceIdentifier ReferenceInvoiceIdentifier;
    @SerializedName(value = "ReferenceInvoiceIssueDateTime")
    @Expose
    public Date ReferenceInvoiceIssueDateTime;
}
