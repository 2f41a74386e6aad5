package co.torrafen.fiskal.fiskalizacija.hr.xml;

import java.io.IOException;

/**
 * SOAP envelope around a signed request. CisPersister writes it through writeXml, so the request
 * goes out byte for byte as it was digested and signed.
 */
public class ZahtjevEnvelope extends BaseXml {

    private final BaseXml zahtjev;

    public ZahtjevEnvelope(BaseXml zahtjev) {
        this.zahtjev = zahtjev;
    }

    @Override
    public void writeXml(StringBuilder sb) throws IOException {
        sb.append(String.format("<soap:Envelope xmlns:soap=\"%s\"><soap:Body>", SOAP_NAMESPACE));
        writeElement(zahtjev, sb);
        sb.append("</soap:Body></soap:Envelope>");
    }
}
