/*
 * Simple reads a SOAP echo reply into this, taking EchoResponse's text from under Body; when it is
 * absent, text stays null.
 */
package co.torrafen.fiskal.fiskalizacija.hr.xml.echo;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Path;
import org.simpleframework.xml.Root;

@Root(name = "Envelope")
public class EchoResponseEnvelope {

    @Path("Body")
    @Element(name = "EchoResponse", required = false)
    public String text;
}
