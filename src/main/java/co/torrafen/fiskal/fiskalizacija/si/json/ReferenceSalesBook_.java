/*
 * Same fields and JSON keys as ReferenceSalesBook; SalesBookInvoice's ReferenceSalesBook list uses
 * this type instead, so keep the two in step.
 */
package co.torrafen.fiskal.fiskalizacija.si.json;

import com.google.gson.annotations.SerializedName;
import com.google.gson.annotations.Expose;

import java.util.Date;

public class ReferenceSalesBook_ {
    @SerializedName(value = "ReferenceSalesBookIdentifier")
    @Expose
    public ReferenceSalesBookIdentifier ReferenceSalesBookIdentifier;
    @SerializedName(value = "ReferenceSalesBookIssueDate")
    @Expose
    public Date ReferenceSalesBookIssueDate;
}
