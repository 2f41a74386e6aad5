/*
 * Models the single signed reference in SignedInfo: the target URI, two fixed transforms, the
 * digest method and the digest value. writeXml emits them in the order the XML-DSig schema
 * requires.
 */
package co.torrafen.fiskal.fiskalizacija.hr.xml.signature;

import co.torrafen.fiskal.fiskalizacija.hr.xml.BaseXml;

import java.io.IOException;
import java.util.ArrayList;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root
class Reference extends BaseXml {
    @Attribute(name = "URI")
    private String referenceUri;

    @Element(name = "DigestMethod")
    private DigestMethod digestMethod;

    @Element(name = "DigestValue")
    private String digestValue;

    @ElementList(name = "Transforms")
    private ArrayList<Transform> transforms;

    public Reference() {
    }

    /**
     * idAttribute is copied verbatim into the URI attribute, and the DigestMethod comes from its
     * no-argument constructor.
     */
    public Reference(String digestValue, String idAttribute) {
        this.referenceUri = idAttribute;
        this.digestMethod = new DigestMethod();
        this.digestValue = digestValue;
        transforms = new ArrayList<>();
        // The enveloped-signature transform comes first so the Signature element is removed before
        // exclusive canonicalization runs. Because writeXml writes the list in insertion order,
        // reordering these adds would change what is digested.
        transforms.add(new Transform("http://www.w3.org/2000/09/xmldsig#enveloped-signature"));
        transforms.add(new Transform("http://www.w3.org/2001/10/xml-exc-c14n#"));
    }

    @Override
    public void writeXml(StringBuilder stringBuilder) throws IOException {
        // referenceUri goes into the attribute without escaping, so it must not contain quotes or
        // ampersands.
        stringBuilder.append(String.format("<Reference URI=\"%s\">", referenceUri));
        stringBuilder.append("<Transforms>");
        for (Transform transform: transforms) {
            writeElement(transform, stringBuilder);
        }
        stringBuilder.append("</Transforms>");
        // DigestMethod and DigestValue must follow Transforms, whatever order the fields are
        // declared in.
        writeElement(digestMethod, stringBuilder);
        writeElement(digestValue, "DigestValue", stringBuilder);
        stringBuilder.append("</Reference>");
    }
}
