/*
 * Three strings that together name an invoice: premise ID, electronic device ID and invoice
 * number; used for current and referenced invoices alike.
 */
package co.torrafen.fiskal.fiskalizacija.si.json;

import com.google.gson.annotations.SerializedName;
import com.google.gson.annotations.Expose;

public class InvoiceIdentifier {
    @SerializedName(value = "BusinessPremiseID")
    @Expose
    public String BusinessPremiseID;
    @SerializedName(value = "ElectronicDeviceID")
    @Expose
    public String ElectronicDeviceID;
    @SerializedName(value = "InvoiceNumber")
    @Expose
    public String InvoiceNumber;
}
