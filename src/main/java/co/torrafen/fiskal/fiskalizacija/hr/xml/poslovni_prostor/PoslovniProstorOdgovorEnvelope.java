/*
 * Simple reads a premises registration reply into this, unwrapping PoslovniProstorOdgovor from the
 * SOAP Body, and getOdgovor exposes it as a BaseOdgovor.
 */
package co.torrafen.fiskal.fiskalizacija.hr.xml.poslovni_prostor;

import co.torrafen.fiskal.fiskalizacija.hr.xml.BaseOdgovor;
import co.torrafen.fiskal.fiskalizacija.hr.xml.BaseOdgovorEnvelope;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Path;
import org.simpleframework.xml.Root;

@Root(name = "Envelope")
public class PoslovniProstorOdgovorEnvelope extends BaseOdgovorEnvelope {

    /**
     * This element is required, so a Body without PoslovniProstorOdgovor makes Simple's read fail.
     */
    @Path("Body")
    @Element(name = "PoslovniProstorOdgovor")
    public PoslovniProstorOdgovor poslovniProstorOdgovor;

    @Override
    public BaseOdgovor getOdgovor() {
        return poslovniProstorOdgovor;
    }
}
