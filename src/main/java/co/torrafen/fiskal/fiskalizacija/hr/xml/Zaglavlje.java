/*
 * Message header holding a message id and a timestamp; Simple XML annotations read it, and
 * writeXml writes it by hand inside a request. newInstance fills it with a random UUID and the
 * current local time.
 */
package co.torrafen.fiskal.fiskalizacija.hr.xml;

import java.io.IOException;
import java.util.UUID;

import org.joda.time.LocalDateTime;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root
public class Zaglavlje extends BaseXml {

    public static final String PREFIX = "f73";

    @Element(name = "IdPoruke")
    public String idPoruke;

    @Element(name = "DatumVrijeme", required = false)
    public LocalDateTime datumVrijeme;

    /**
     * Leaves namespace null, so writeXml then writes IdPoruke and DatumVrijeme without the prefix,
     * while the wrapper still has it.
     */
    public Zaglavlje() {
        super();
    }

    public Zaglavlje(String idPoruke, LocalDateTime datumVrijeme) {
        super(BaseXml.NAMESPACE);
        this.idPoruke = idPoruke;
        this.datumVrijeme = datumVrijeme;
    }

    public void writeXml(StringBuilder sb) throws IOException {
        // The wrapper always takes PREFIX; the children get a prefix only when namespace is set.
        sb.append(String.format("<%s:Zaglavlje>", PREFIX));
        writeElement(idPoruke, "IdPoruke", sb);
        // A null datumVrijeme writes an empty DatumVrijeme element.
        writeElement(datumVrijeme, "DatumVrijeme", sb);
        sb.append(String.format("</%s:Zaglavlje>", PREFIX));
    }

    public static Zaglavlje newInstance() {
        return new Zaglavlje(UUID.randomUUID().toString(), LocalDateTime.now());
    }
}
