/*
 * Reply to an invoice submission with a Header, an Error and the UniqueInvoiceID string, each null
 * when the reply lacks that key.
 */
package co.torrafen.fiskal.fiskalizacija.si.json;

import com.google.gson.annotations.SerializedName;
import com.google.gson.annotations.Expose;

public class InvoiceResponse {
    @SerializedName(value = "Error")
    @Expose
    public Error Error;
    @SerializedName(value = "Header")
    @Expose
    public Header Header;
    @SerializedName(value = "UniqueInvoiceID")
    @Expose
    public String UniqueInvoiceID;
}
