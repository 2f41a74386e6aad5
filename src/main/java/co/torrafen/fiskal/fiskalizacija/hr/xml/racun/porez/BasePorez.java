/*
 * Holds one tax entry (rate, base, amount and an optional name) and serializes it by hand as an
 * f73-prefixed Porez element. The Simple XML annotations describe the same four fields for the
 * library, while writeXml fixes the child order as Stopa, Osnovica, Iznos and then Naziv.
 */
package co.torrafen.fiskal.fiskalizacija.hr.xml.racun.porez;

import co.torrafen.fiskal.fiskalizacija.hr.xml.BaseXml;

import java.io.IOException;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root
public abstract class BasePorez extends BaseXml {

    @Element(name = "Stopa")
    public double stopa;

    @Element(name = "Osnovica")
    public double osnovica;

    @Element(name = "Iznos")
    public double iznos;

    @Element(name = "Naziv", required = false)
    public String naziv;

    public BasePorez(double stopa, double osnovica, double iznos, String naziv) {
        // The f73 types namespace goes to BaseXml, but writeXml hard-codes the f73 prefix in its
        // tags rather than reading it from there.
        super("http://www.apis-it.hr/fin/2012/types/f73");
        this.stopa = stopa;
        this.osnovica = osnovica;
        this.iznos = iznos;
        this.naziv = naziv;
    }

    @Override
    public void writeXml(StringBuilder stringBuilder) throws IOException {
        stringBuilder.append(String.format("<%s:Porez>", "f73"));
        writeElement(stopa, "Stopa", stringBuilder);
        writeElement(osnovica, "Osnovica", stringBuilder);
        writeElement(iznos, "Iznos", stringBuilder);
        // Naziv is marked required = false, so a null name drops the element entirely instead of
        // writing an empty one.
        if (naziv != null) {
            writeElement(naziv, "Naziv", stringBuilder);
        }
        stringBuilder.append(String.format("</%s:Porez>", "f73"));
    }
}
