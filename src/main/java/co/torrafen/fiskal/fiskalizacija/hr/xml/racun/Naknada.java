/*
 * Pairs a fee name with an amount and writes them as an f73 Naknada element. Both values are
 * Strings and are written exactly as given, with no number formatting.
 */
package co.torrafen.fiskal.fiskalizacija.hr.xml.racun;

import co.torrafen.fiskal.fiskalizacija.hr.xml.BaseXml;

import java.io.IOException;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root
public class Naknada extends BaseXml {

    @Element(name = "NazivN")
    public String nazivN;

    @Element(name = "IznosN")
    public String iznosN;

    public Naknada(String nazivN, String iznosN) {
        super("http://www.apis-it.hr/fin/2012/types/f73");
        this.nazivN = nazivN;
        this.iznosN = iznosN;
    }

    @Override
    public void writeXml(StringBuilder sb) throws IOException {
        sb.append(String.format("<%s:Naknada>", "f73"));
        writeElement(nazivN, "NazivN", sb);
        writeElement(iznosN, "IznosN", sb);
        sb.append(String.format("</%s:Naknada>", "f73"));
    }
}
