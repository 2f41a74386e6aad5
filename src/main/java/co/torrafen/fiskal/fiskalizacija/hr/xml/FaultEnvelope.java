package co.torrafen.fiskal.fiskalizacija.hr.xml;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Path;
import org.simpleframework.xml.Root;

/**
 * SOAP 1.2 fault, answered to a request the service cannot read; only the reason text is kept.
 */
@Root(name = "Envelope")
public class FaultEnvelope {

    @Path("Body/Fault/Reason")
    @Element(name = "Text")
    public String text;
}
