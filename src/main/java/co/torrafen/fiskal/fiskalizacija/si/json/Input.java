/*
 * Top-level envelope of a JWS payload: FuRestClient parses the whole payload into it and reads the
 * key it expects; keys the payload lacks stay null.
 */
package co.torrafen.fiskal.fiskalizacija.si.json;

import com.google.gson.annotations.SerializedName;
import com.google.gson.annotations.Expose;

public class Input {
    @SerializedName(value = "InvoiceRequest")
    @Expose
    public InvoiceRequest InvoiceRequest;
    @SerializedName(value = "InvoiceResponse")
    @Expose
    public InvoiceResponse InvoiceResponse;
    @SerializedName(value = "BusinessPremiseRequest")
    @Expose
    public BusinessPremiseRequest BusinessPremiseRequest;
    @SerializedName(value = "BusinessPremiseResponse")
    @Expose
    public BusinessPremiseResponse BusinessPremiseResponse;

}
