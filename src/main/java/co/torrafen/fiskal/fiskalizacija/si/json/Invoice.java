/*
 * Carries one invoice: identifier, issue time, tax numbers, amounts, per-seller tax breakdown and
 * references to earlier invoices or sales-book entries. Amounts are nullable Doubles and the three
 * lists start empty. NumberingStructure limits the numbering code to B or C, using the same lookup
 * pattern as the other enums.
 */
package co.torrafen.fiskal.fiskalizacija.si.json;

import com.google.gson.annotations.SerializedName;
import com.google.gson.annotations.Expose;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Invoice {
    @SerializedName(value = "CustomerVATNumber")
    @Expose
    public String CustomerVATNumber;
    @SerializedName(value = "ForeignOperator")
    @Expose
    public Boolean ForeignOperator;
    @SerializedName(value = "InvoiceAmount")
    @Expose
    public Double InvoiceAmount;
    /**
     * Names the premise, device and number of this invoice; ReferenceInvoice uses the same type
     * for the invoice it points at.
     */
    @SerializedName(value = "InvoiceIdentifier")
    @Expose
    public InvoiceIdentifier InvoiceIdentifier;
    @SerializedName(value = "IssueDateTime")
    @Expose
    public Date IssueDateTime;
    @SerializedName(value = "NumberingStructure")
    @Expose
    public NumberingStructure NumberingStructure;
    @SerializedName(value = "OperatorTaxNumber")
    @Expose
    public Integer OperatorTaxNumber;
    @SerializedName(value = "PaymentAmount")
    @Expose
    public Double PaymentAmount;
    @SerializedName(value = "ProtectedID")
    @Expose
    public String ProtectedID;
    @SerializedName(value = "ReturnsAmount")
    @Expose
    public Double ReturnsAmount;
    @SerializedName(value = "SpecialNotes")
    @Expose
    public String SpecialNotes;
    @SerializedName(value = "SubsequentSubmit")
    @Expose
    public Boolean SubsequentSubmit;
    @SerializedName(value = "TaxNumber")
    @Expose
    public Integer TaxNumber;
    @SerializedName(value = "TaxesPerSeller")
    @Expose
    public List<TaxesPerSeller> TaxesPerSeller = new ArrayList<TaxesPerSeller>();
    @SerializedName(value = "ReferenceInvoice")
    @Expose
    public List<ReferenceInvoice> ReferenceInvoice = new ArrayList<ReferenceInvoice>();
    @SerializedName(value = "ReferenceSalesBook")
    @Expose
    public List<ReferenceSalesBook> ReferenceSalesBook = new ArrayList<ReferenceSalesBook>();

    public static enum NumberingStructure {

        @SerializedName(value = "B")
        B("B"),
        @SerializedName(value = "C")
        C("C");
        private final String value;
        /**
         * Maps each wire code to its constant; the static block below fills it once, after the
         * constants exist.
         */
        private static Map<String, NumberingStructure> constants = new HashMap<String, NumberingStructure>();

        static {
            for (NumberingStructure c: values()) {
                constants.put(c.value, c);
            }
        }

        private NumberingStructure(String value) {
            this.value = value;
        }

        public String toString() {
            return this.value;
        }

        /**
         * Exact, case-sensitive match: "C" returns C, while "c" or "A" throws
         * IllegalArgumentException with the given string as its message.
         */
        public static NumberingStructure fromValue(String value) {
            NumberingStructure constant = constants.get(value);
            if (constant == null) {
                throw new IllegalArgumentException(value);
            } else {
                return constant;
            }
        }
    }
}
