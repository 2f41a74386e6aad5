/*
 * Request body pairing a Header with an Invoice and a SalesBookInvoice; all are nullable and
 * nothing here checks which ones are set.
 */
package co.torrafen.fiskal.fiskalizacija.si.json;

import com.google.gson.annotations.SerializedName;
import com.google.gson.annotations.Expose;

public class InvoiceRequest {
    @SerializedName(value = "Header")
    @Expose
    public Header Header;
    @SerializedName(value = "Invoice")
    @Expose
    public Invoice Invoice;
    @SerializedName(value = "SalesBookInvoice")
    @Expose
    public SalesBookInvoice SalesBookInvoice;
}
