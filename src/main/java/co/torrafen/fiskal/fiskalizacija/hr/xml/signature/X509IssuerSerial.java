/*
 * Pairs a certificate issuer's name with its serial number and writes them as an X509IssuerSerial
 * element, name first, each as a text element.
 */
package co.torrafen.fiskal.fiskalizacija.hr.xml.signature;

import co.torrafen.fiskal.fiskalizacija.hr.xml.BaseXml;

import java.io.IOException;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "X509IssuerSerial")
class X509IssuerSerial extends BaseXml {
    @Element(name = "X509IssuerName")
    private String x509IssuerName;

    @Element(name = "X509SerialNumber")
    private String x509SerialNumber;

    /**
     * This constructor leaves both strings null, and nothing else in this class sets them.
     */
    public X509IssuerSerial() {
    }

    public X509IssuerSerial(String x509IssuerName, String x509SerialNumber) {
        this.x509IssuerName = x509IssuerName;
        this.x509SerialNumber = x509SerialNumber;
    }

    @Override
    public void writeXml(StringBuilder stringBuilder) throws IOException {
        stringBuilder.append("<X509IssuerSerial>");
        // Issuer name must come before serial number, the order XML-DSig defines for
        // X509IssuerSerial. Both values are written as strings exactly as the caller passed them.
        writeElement(x509IssuerName, "X509IssuerName", stringBuilder);
        writeElement(x509SerialNumber, "X509SerialNumber", stringBuilder);
        stringBuilder.append("</X509IssuerSerial>");
    }
}
