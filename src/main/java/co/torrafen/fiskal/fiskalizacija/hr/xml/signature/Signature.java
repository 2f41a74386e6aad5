/*
 * Assembles a complete XML-DSig Signature element from three parts set through setters:
 * SignedInfo, the signature value string and KeyInfo. writeXml emits SignedInfo, SignatureValue
 * and KeyInfo in the schema's order under a default namespace declaration.
 */
package co.torrafen.fiskal.fiskalizacija.hr.xml.signature;

import co.torrafen.fiskal.fiskalizacija.hr.xml.BaseXml;

import java.io.IOException;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Namespace;
import org.simpleframework.xml.Root;

@Root
@Namespace(reference = Signature.NAMESPACE)
public class Signature extends BaseXml {

    public static final String NAMESPACE = "http://www.w3.org/2000/09/xmldsig#";

    @Element(name = "KeyInfo")
    private KeyInfo keyInfo;

    @Element(name = "SignatureValue")
    private String signatureValue;

    @Element(name = "SignedInfo")
    private SignedInfo signedInfo;

    @Override
    public void writeXml(StringBuilder stringBuilder) throws IOException {
        // The default xmlns applies to every unprefixed child written below it, so the nested
        // elements need no prefix of their own.
        stringBuilder.append(String.format("<Signature xmlns=\"%s\">", NAMESPACE));
        // The order is SignedInfo, SignatureValue, KeyInfo, which differs from the field
        // declaration order. Each part must be set beforehand, since no constructor fills any of
        // them.
        writeElement(signedInfo, stringBuilder);
        writeElement(signatureValue, "SignatureValue", stringBuilder);
        writeElement(keyInfo, stringBuilder);
        stringBuilder.append("</Signature>");
    }

    public void setSignedInfo(SignedInfo signedInfo) {
        this.signedInfo = signedInfo;
    }

    public void setSignatureValue(String signatureValue) {
        this.signatureValue = signatureValue;
    }

    public void setKeyInfo(KeyInfo keyInfo) {
        this.keyInfo = keyInfo;
    }

    public SignedInfo getSignedInfo() {
        return signedInfo;
    }
}
