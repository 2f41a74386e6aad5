/*
 * Real-estate form of a premise identifier: a postal Address plus PropertyID numbers, either of
 * which may be null.
 */
package co.torrafen.fiskal.fiskalizacija.si.json;

import com.google.gson.annotations.SerializedName;
import com.google.gson.annotations.Expose;

public class RealEstateBP {
    @SerializedName(value = "Address")
    @Expose
    public Address Address;
    @SerializedName(value = "PropertyID")
    @Expose
    public PropertyID PropertyID;
}
