/*
 * Timestamp and ID that head each request and reply.
 */
package co.torrafen.fiskal.fiskalizacija.si.json;

import com.google.gson.annotations.SerializedName;
import com.google.gson.annotations.Expose;

import java.util.Date;

public class Header {
    @SerializedName(value = "DateTime")
    @Expose
    public Date DateTime;
    @SerializedName(value = "MessageID")
    @Expose
    public String MessageID;
}
