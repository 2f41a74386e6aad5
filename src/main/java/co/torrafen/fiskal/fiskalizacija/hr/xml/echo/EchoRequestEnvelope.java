/*
 * Builds the echo SOAP request as a literal string rather than through Simple, placing the text
 * inside the namespaced EchoRequest element.
 */
package co.torrafen.fiskal.fiskalizacija.hr.xml.echo;

import co.torrafen.fiskal.fiskalizacija.hr.xml.BaseXml;

import java.io.IOException;

/**
 * Echo request: the service answers with the text it was sent.
 */
public class EchoRequestEnvelope extends BaseXml {

    private String text;

    public void setText(String text) {
        this.text = text;
    }

    @Override
    public void writeXml(StringBuilder sb) throws IOException {
        sb.append(String.format("<soap:Envelope xmlns:soap=\"%s\"><soap:Body>", SOAP_NAMESPACE));
        sb.append(String.format("<%s:EchoRequest xmlns:%s=\"%s\">", NAMESPACE_PREFIX, NAMESPACE_PREFIX, NAMESPACE));
        // A null text yields an empty EchoRequest element; any other text is appended as is, with
        // no escaping.
        sb.append(text == null ? "" : text);
        sb.append(String.format("</%s:EchoRequest>", NAMESPACE_PREFIX));
        sb.append("</soap:Body></soap:Envelope>");
    }
}
