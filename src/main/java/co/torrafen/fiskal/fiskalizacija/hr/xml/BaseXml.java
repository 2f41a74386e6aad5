/*
 * Shared base for request objects that write their own XML by hand into a StringBuilder.
 * Subclasses implement writeXml and call the writeElement overloads. These turn each double, date,
 * date-time, boolean or string into one text element, and each nested BaseXml object into its own
 * output. Whether element names get the f73 prefix depends only on whether namespace is non-null.
 */
package co.torrafen.fiskal.fiskalizacija.hr.xml;

import java.io.IOException;
import java.text.NumberFormat;
import java.util.Locale;

import org.joda.time.LocalDate;
import org.joda.time.LocalDateTime;

public abstract class BaseXml {

    public static final String NAMESPACE = "http://www.apis-it.hr/fin/2012/types/f73";
    public static final String NAMESPACE_PREFIX = "f73";
    public static final String SOAP_NAMESPACE = "http://www.w3.org/2003/05/soap-envelope";

    public static final String DATE_PATTERN = "dd.MM.yyyy";
    /**
     * The quoted T is a literal, so a value prints as day.month.year, a T, then 24-hour time with
     * seconds.
     */
    public static final String DATETIME_PATTERN = DATE_PATTERN + "'T'HH:mm:ss";

    private static final int DECIMAL_DIGITS = 2;
    private static final boolean THOUSENDS_GRUPING = false;

    /**
     * Shared by every instance. The US locale forces a dot as decimal separator, grouping is off
     * and exactly two fraction digits are kept, so 1234.5 prints as 1234.50 and 1234.567 as
     * 1234.57.
     */
    private static NumberFormat nf;
    static {
        nf = NumberFormat.getNumberInstance(Locale.US);
        nf.setGroupingUsed(THOUSENDS_GRUPING);
        nf.setMaximumFractionDigits(DECIMAL_DIGITS);
        nf.setMinimumFractionDigits(DECIMAL_DIGITS);
    }

    /**
     * Only tested for null; its value is never written, and the fixed prefix is used instead.
     */
    protected String namespace;

    public BaseXml() {
        this(null);
    }

    public BaseXml(String namespace) {
        this.namespace = namespace;
    }

    public abstract void writeXml(StringBuilder sb) throws IOException;

    /**
     * Null gives an empty element rather than leaving it out; the date overloads below do the
     * same.
     */
    protected void writeElement(Double value, String name, StringBuilder sb)
            throws IOException {
        if (value != null) {
            writeElement(nf.format(value), name, sb);
        } else {
            writeElement("", name, sb);
        }
    }

    protected void writeElement(LocalDate value, String name, StringBuilder sb)
            throws IOException {
        if (value != null) {
            writeElement(value.toString(DATE_PATTERN), name, sb);
        } else {
            writeElement("", name, sb);
        }
    }

    protected void writeElement(LocalDateTime value, String name, StringBuilder sb)
            throws IOException {
        if (value != null) {
            writeElement(value.toString(BaseXml.DATETIME_PATTERN), name, sb);
        } else {
            writeElement("", name, sb);
        }
    }

    protected void writeElement(boolean value, String name, StringBuilder sb)
            throws IOException {
        writeElement(String.valueOf(value), name, sb);
    }

    /**
     * With namespace set, value abc and name IdPoruke, this appends
     * <f73:IdPoruke>abc</f73:IdPoruke>; without it, <IdPoruke>abc</IdPoruke>. The value is
     * appended as is.
     */
    protected void writeElement(String value, String name, StringBuilder sb)
            throws IOException {
        sb.append("<");
        if (namespace != null) {
            sb.append(NAMESPACE_PREFIX).append(':');
        }
        sb.append(name).append(">");
        sb.append(value == null ? "" : value);
        sb.append("</");
        if (namespace != null) {
            sb.append(NAMESPACE_PREFIX).append(':');
        }
        sb.append(name).append(">");
    }

    /**
     * Unlike the scalar overloads, a null child writes nothing at all.
     */
    protected void writeElement(BaseXml xml, StringBuilder sb)
            throws IOException {
        if (xml != null) {
            xml.writeXml(sb);
        }
    }
}
