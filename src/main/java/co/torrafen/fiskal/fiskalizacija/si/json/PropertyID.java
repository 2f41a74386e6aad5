/*
 * Cadastral identification of a real-estate premise: building, building-section and cadastral
 * numbers, each held as a nullable Double.
 */
package co.torrafen.fiskal.fiskalizacija.si.json;

import com.google.gson.annotations.SerializedName;
import com.google.gson.annotations.Expose;

public class PropertyID {
    @SerializedName(value = "BuildingNumber")
    @Expose
    public Double BuildingNumber;
    @SerializedName(value = "BuildingSectionNumber")
    @Expose
    public Double BuildingSectionNumber;
    @SerializedName(value = "CadastralNumber")
    @Expose
    public Double CadastralNumber;
}
