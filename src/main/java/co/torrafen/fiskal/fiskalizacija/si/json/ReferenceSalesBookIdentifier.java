/*
 * Set, serial and invoice number of a sales-book entry, all strings; used both in references and
 * as SalesBookInvoice's own identifier.
 */
package co.torrafen.fiskal.fiskalizacija.si.json;

import com.google.gson.annotations.SerializedName;
import com.google.gson.annotations.Expose;

public class ReferenceSalesBookIdentifier {
    @SerializedName(value = "InvoiceNumber")
    @Expose
    public String InvoiceNumber;
    @SerializedName(value = "SerialNumber")
    @Expose
    public String SerialNumber;
    @SerializedName(value = "SetNumber")
    @Expose
    public String SetNumber;
}
