/*
 * Holds the certificate identification inside KeyInfo: the certificate text plus an
 * issuer-and-serial pair. writeXml emits X509Certificate followed by X509IssuerSerial.
 */
package co.torrafen.fiskal.fiskalizacija.hr.xml.signature;

import co.torrafen.fiskal.fiskalizacija.hr.xml.BaseXml;

import java.io.IOException;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root
class X509Data extends BaseXml {

    @Element(name = "X509Certificate")
    private String x509Certificate;

    @Element(name = "X509IssuerSerial")
    private X509IssuerSerial x509IssuerSerial;

    public X509Data() {
    }

    /**
     * The certificate string is stored as given. In XML-DSig, X509Certificate carries the Base64
     * encoding of the DER certificate.
     */
    public X509Data(String x509Certificate, String x509IssuerName, String x509SerialNumber) {
        this.x509Certificate = x509Certificate;
        this.x509IssuerSerial = new X509IssuerSerial(x509IssuerName, x509SerialNumber);
    }

    @Override
    public void writeXml(StringBuilder stringBuilder) throws IOException {
        stringBuilder.append("<X509Data>");
        // The certificate comes before X509IssuerSerial, matching the order this serializer fixes.
        writeElement(x509Certificate, "X509Certificate", stringBuilder);
        writeElement(x509IssuerSerial, stringBuilder);
        stringBuilder.append("</X509Data>");
    }
}
