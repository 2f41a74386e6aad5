/*
 * Points from an invoice to a sales-book entry by its set, serial and invoice number plus issue
 * date; Invoice keeps a list of these.
 */
package co.torrafen.fiskal.fiskalizacija.si.json;

import com.google.gson.annotations.SerializedName;
import com.google.gson.annotations.Expose;

import java.util.Date;

public class ReferenceSalesBook {
    @SerializedName(value = "ReferenceSalesBookIdentifier")
    @Expose
    public ReferenceSalesBookIdentifier ReferenceSalesBookIdentifier;
    @SerializedName(value = "ReferenceSalesBookIssueDate")
    @Expose
    public Date ReferenceSalesBookIssueDate;
}
