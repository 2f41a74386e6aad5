/*
 * One supplier of the software, with a foreign name and a tax number, both nullable.
 */
package co.torrafen.fiskal.fiskalizacija.si.json;

import com.google.gson.annotations.SerializedName;
import com.google.gson.annotations.Expose;

public class SoftwareSupplier {
    @SerializedName(value = "NameForeign")
    @Expose
    public String NameForeign;
    @SerializedName(value = "TaxNumber")
    @Expose
    public Integer TaxNumber;
}
