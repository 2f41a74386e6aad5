/*
 * Simple unwraps the receipt reply from the SOAP Body into racunOdgovor, and getOdgovor hands it
 * on as a BaseOdgovor, so shared handling can read its header and errors.
 */
package co.torrafen.fiskal.fiskalizacija.hr.xml.racun;

import co.torrafen.fiskal.fiskalizacija.hr.xml.BaseOdgovor;
import co.torrafen.fiskal.fiskalizacija.hr.xml.BaseOdgovorEnvelope;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Path;
import org.simpleframework.xml.Root;

@Root(name = "Envelope")
public class RacunOdgovorEnvelope extends BaseOdgovorEnvelope {

    @Path("Body")
    @Element(name = "RacunOdgovor")
    public RacunOdgovor racunOdgovor;

    @Override
    public BaseOdgovor getOdgovor() {
        return racunOdgovor;
    }
}
