/*
 * Identifies a business premise through two nullable parts, a premise type letter and real-estate
 * details; nothing here checks which of them are set.
 */
package co.torrafen.fiskal.fiskalizacija.si.json;

import com.google.gson.annotations.SerializedName;
import com.google.gson.annotations.Expose;

import java.util.HashMap;
import java.util.Map;

public class BPIdentifier {
    @SerializedName(value = "PremiseType")
    @Expose
    public PremiseTypeEnum PremiseType;
    @SerializedName(value = "RealEstateBP")
    @Expose
    public RealEstateBP RealEstateBP;

    public static enum PremiseTypeEnum {

        @SerializedName(value = "A")
        A("A"),
        @SerializedName(value = "B")
        B("B"),
        @SerializedName(value = "C")
        C("C");
        private final String value;
        /**
         * Declared before the static block so that it exists when the block fills it; enum
         * constants are created first, so values() is complete there.
         */
        private static Map<String, PremiseTypeEnum> constants = new HashMap<String, PremiseTypeEnum>();

        static {
            for (PremiseTypeEnum c : PremiseTypeEnum.values()) {
                constants.put(c.value, c);
            }
        }

        private PremiseTypeEnum(String value) {
            this.value = value;
        }

        public String toString() {
            return this.value;
        }

        /**
         * Exact, case-sensitive lookup: "B" returns B, while "b", "D" or null throws
         * IllegalArgumentException carrying that value.
         */
        public static PremiseTypeEnum fromValue(String value) {
            PremiseTypeEnum constant = constants.get(value);
            if (constant == null) {
                throw new IllegalArgumentException(value);
            } else {
                return constant;
            }
        }
    }
}
