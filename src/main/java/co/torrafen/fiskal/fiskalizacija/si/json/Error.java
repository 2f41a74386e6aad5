/*
 * Error code and message from a service reply, kept as the strings received; both stay null when
 * absent.
 */
package co.torrafen.fiskal.fiskalizacija.si.json;

import com.google.gson.annotations.SerializedName;
import com.google.gson.annotations.Expose;

public class Error {
    @SerializedName(value = "ErrorCode")
    @Expose
    public String ErrorCode;
    @SerializedName(value = "ErrorMessage")
    @Expose
    public String ErrorMessage;
}
