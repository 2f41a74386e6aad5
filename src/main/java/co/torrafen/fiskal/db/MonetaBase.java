/*
 * Builds display strings from three values a subclass supplies: an X-bounded slice of the VCN, an
 * mp code with all but four characters replaced by X, and a reference id split into groups of
 * five.
 */
package co.torrafen.fiskal.db;

public abstract class MonetaBase {

    abstract public String getVcn();

    abstract public String getMpCode();

    public String getMaskedSegment() {
        // Needs a VCN of at least 19 characters. Characters 15 to 18 are shown, and a shorter
        // value throws.
        return "X" + getVcn().substring(15, 19) + "X";
    }

    public String getMaskedNumber() {
        CharSequence maskedNumber = getMpCode();
        StringBuilder result = new StringBuilder();
        for (int i=0; i<maskedNumber.length(); i++) {
            // Only indexes 10 to 13 stay visible. "abcdefghijklmnop" becomes "XXXXXXXXXXklmnXX",
            // which is then grouped as "XXXX XXXX XXkl mnXX".
            if (i > 9 && i < 14){
                result.append(maskedNumber.charAt(i));
            }
            else {
                result.append('X');
            }
        }
        return insertSpaces(result.toString(), 4);
    }

    abstract public String getReferenceId();

    public String getSpacedDigits() {
        return insertSpaces(getReferenceId(), 5);
    }

    /**
     * A space goes before every space-th character, and trim drops the leading one. With a group
     * size of 5, "1234567" becomes "12345 67".
     */
    String insertSpaces(String raw, int space) {
        StringBuilder result = new StringBuilder();
        for (int i=0; i<raw.length(); i++) {
            if (i % space == 0) {
                result.append(' ');
            }
            result.append(raw.charAt(i));
        }
        return result.toString().trim();
    }
}
