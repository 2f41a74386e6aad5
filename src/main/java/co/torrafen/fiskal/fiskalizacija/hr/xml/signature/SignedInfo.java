/*
 * Builds the SignedInfo block of an XML signature. One Reference is created from a digest value
 * and a URI, along with default canonicalization and signature method elements. writeXml emits
 * CanonicalizationMethod, SignatureMethod and Reference in that schema order.
 */
package co.torrafen.fiskal.fiskalizacija.hr.xml.signature;

import co.torrafen.fiskal.fiskalizacija.hr.xml.BaseXml;

import java.io.IOException;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Namespace;
import org.simpleframework.xml.Root;

@Root
@Namespace(reference = "http://www.apis-it.hr/fin/2012/types/f73", prefix = "f73")
public class SignedInfo extends BaseXml {
    /**
     * This is the same XML-DSig namespace string that Signature holds.
     */
    public static final String NAMESPACE = "http://www.w3.org/2000/09/xmldsig#";

    @Element(name = "Reference")
    Reference reference;

    @Element(name = "CanonicalizationMethod")
    CanonicalizationMethod canonicalizationMethod;

    @Element(name = "SignatureMethod")
    SignatureMethod signatureMethod;

    public SignedInfo(){}

    public SignedInfo(String digestValue, String idAttribute) {
        // The XML-DSig namespace goes to BaseXml even though the class annotation names the f73
        // namespace.
        super(SignedInfo.NAMESPACE);
        this.reference = new Reference(digestValue, idAttribute);
        this.canonicalizationMethod = new CanonicalizationMethod();
        this.signatureMethod = new SignatureMethod();
    }

    @Override
    public void writeXml(StringBuilder stringBuilder) throws IOException {
        // SignedInfo declares the default namespace itself, so the fragment stays in the XML-DSig
        // namespace even when written on its own.
        stringBuilder.append(String.format("<SignedInfo xmlns=\"%s\">", NAMESPACE));
        // The schema order here is CanonicalizationMethod, SignatureMethod, Reference, not the
        // order of the field declarations.
        writeElement(canonicalizationMethod, stringBuilder);
        writeElement(signatureMethod, stringBuilder);
        writeElement(reference, stringBuilder);
        stringBuilder.append("</SignedInfo>");
    }
}
