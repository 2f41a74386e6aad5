/*
 * Builds the KeyInfo part of an XML signature from three strings. It creates the nested X509Data,
 * which writeXml then emits inside a plain KeyInfo tag.
 */
package co.torrafen.fiskal.fiskalizacija.hr.xml.signature;

import co.torrafen.fiskal.fiskalizacija.hr.xml.BaseXml;

import java.io.IOException;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "KeyInfo")
public class KeyInfo extends BaseXml {
    @Element(name = "X509Data")
    private X509Data x509Data;

    /**
     * This constructor leaves x509Data null, and no setter fills it, so writeXml depends on the
     * three-string constructor.
     */
    public KeyInfo() {
    }

    public KeyInfo(String x509Certificate, String x509IssuerName, String x509SerialNumber) {
        this.x509Data = new X509Data(x509Certificate, x509IssuerName, x509SerialNumber);
    }

    @Override
    public void writeXml(StringBuilder stringBuilder) throws IOException {
        stringBuilder.append("<KeyInfo>");
        writeElement(x509Data, stringBuilder);
        stringBuilder.append("</KeyInfo>");
    }
}
