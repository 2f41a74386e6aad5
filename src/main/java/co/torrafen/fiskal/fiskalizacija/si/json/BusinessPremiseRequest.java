/*
 * Top-level request body pairing a message Header with the BusinessPremise being registered; both
 * start null.
 */
package co.torrafen.fiskal.fiskalizacija.si.json;

import com.google.gson.annotations.SerializedName;
import com.google.gson.annotations.Expose;

public class BusinessPremiseRequest {
    @SerializedName(value = "BusinessPremise")
    @Expose
    public BusinessPremise BusinessPremise;
    @SerializedName(value = "Header")
    @Expose
    public Header Header;
}
