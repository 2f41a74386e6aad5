/*
 * Reply to a premise registration with a Header and an Error; FuRestClient returns it straight
 * from the decoded payload.
 */
package co.torrafen.fiskal.fiskalizacija.si.json;

import com.google.gson.annotations.SerializedName;
import com.google.gson.annotations.Expose;

public class BusinessPremiseResponse {
    @SerializedName(value = "Error")
    @Expose
    public Error Error;
    @SerializedName(value = "Header")
    @Expose
    public Header Header;
}
