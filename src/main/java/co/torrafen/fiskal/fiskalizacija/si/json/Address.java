/*
 * Holds a premise's postal address as public strings; the @SerializedName values fix the JSON
 * keys, so renaming a Java field leaves the wire format unchanged.
 */
package co.torrafen.fiskal.fiskalizacija.si.json;

import com.google.gson.annotations.SerializedName;
import com.google.gson.annotations.Expose;

public class Address {
    @SerializedName(value = "City")
    @Expose
    public String City;
    @SerializedName(value = "Community")
    @Expose
    public String Community;
    @SerializedName(value = "HouseNumber")
    @Expose
    public String HouseNumber;
    @SerializedName(value = "HouseNumberAdditional")
    @Expose
    public String HouseNumberAdditional;
    @SerializedName(value = "PostalCode")
    @Expose
    public String PostalCode;
    @SerializedName(value = "Street")
    @Expose
    public String Street;
}
