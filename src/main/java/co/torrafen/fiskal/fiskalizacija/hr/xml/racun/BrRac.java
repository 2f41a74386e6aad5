/*
 * Holds the three receipt-number parts as strings and writes them under the request namespace
 * prefix. The Simple annotations only describe the layout, since the outgoing text comes from
 * writeXml.
 */
package co.torrafen.fiskal.fiskalizacija.hr.xml.racun;

import co.torrafen.fiskal.fiskalizacija.hr.xml.BaseXml;

import java.io.IOException;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * Receipt number: the number itself, the business premises code and the device code.
 */
@Root
public class BrRac extends BaseXml {

    @Element(name = "BrOznRac")
    public String brOznRac;

    @Element(name = "OznPosPr")
    public String oznPosPr;

    @Element(name = "OznNapUr")
    public String oznNapUr;

    public BrRac(String brOznRac, String oznPosPr, String oznNapUr) {
        super(NAMESPACE);
        this.brOznRac = brOznRac;
        this.oznPosPr = oznPosPr;
        this.oznNapUr = oznNapUr;
    }

    @Override
    public void writeXml(StringBuilder sb) throws IOException {
        sb.append(String.format("<%s:BrRac>", NAMESPACE_PREFIX));
        // All three are written unconditionally, in the order BrOznRac, OznPosPr, OznNapUr; unlike
        // Adresa, there is no optional part to skip.
        writeElement(brOznRac, "BrOznRac", sb);
        writeElement(oznPosPr, "OznPosPr", sb);
        writeElement(oznNapUr, "OznNapUr", sb);
        sb.append(String.format("</%s:BrRac>", NAMESPACE_PREFIX));
    }
}
