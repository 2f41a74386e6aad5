/*
 * Describes one business premise for registration: identifier, ID, tax number, validity date,
 * optional closing tag, notes and software suppliers. Enum values reach JSON through
 * @SerializedName, and ClosingTag knows the single code Z.
 */
package co.torrafen.fiskal.fiskalizacija.si.json;

import com.google.gson.annotations.SerializedName;
import com.google.gson.annotations.Expose;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.joda.time.LocalDate;

public class BusinessPremise {
    @SerializedName(value = "BPIdentifier")
    @Expose
    public BPIdentifier BPIdentifier;
    @SerializedName(value = "BusinessPremiseID")
    @Expose
    public String BusinessPremiseID;
    @SerializedName(value = "ClosingTag")
    @Expose
    public ClosingTag ClosingTag;
    @SerializedName(value = "SpecialNotes")
    @Expose
    public String SpecialNotes;
    @SerializedName(value = "TaxNumber")
    @Expose
    public Integer TaxNumber;
    @SerializedName(value = "ValidityDate")
    @Expose
    public LocalDate ValidityDate;
    @SerializedName(value = "SoftwareSupplier")
    @Expose
    public List<SoftwareSupplier> SoftwareSupplier = new ArrayList<SoftwareSupplier>();

    public static enum ClosingTag {

        @SerializedName(value = "Z")
        Z("Z");
        private final String value;
        private static Map<String, ClosingTag> constants = new HashMap<String, ClosingTag>();

        static {
            for (ClosingTag c: values()) {
                constants.put(c.value, c);
            }
        }

        private ClosingTag(String value) {
            this.value = value;
        }

        public String toString() {
            return this.value;
        }

        /**
         * Only "Z" resolves; any other string, null included, throws IllegalArgumentException.
         */
        public static ClosingTag fromValue(String value) {
            ClosingTag constant = constants.get(value);
            if (constant == null) {
                throw new IllegalArgumentException(value);
            } else {
                return constant;
            }
        }
    }
}
