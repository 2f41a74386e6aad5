/*
 * Describes one business premises (tax number, premises label, address, working hours and start
 * date) in the f73 namespace. writeXml hand-writes it into a StringBuilder in a fixed element
 * order. The address is nested by delegating to AdresniPodatak through writeElement. A boolean in
 * the constructor decides whether the record is also marked as a closing.
 */
package co.torrafen.fiskal.fiskalizacija.hr.xml.poslovni_prostor;

import co.torrafen.fiskal.fiskalizacija.hr.xml.BaseXml;

import java.io.IOException;

import org.joda.time.LocalDate;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root
public class PoslovniProstor extends BaseXml {

    /**
     * The only value this class ever stores in oznakaZatvaranja.
     */
    public static final String OZNAKA_ZATVARANJA = "Z";

    @Element(name = "Oib")
    public String oib;

    @Element(name = "OznPoslProstora")
    public String oznPoslProstora;

    @Element(name = "AdresniPodatak")
    public AdresniPodatak adresniPodatak;

    @Element(name = "RadnoVrijeme")
    public String radnoVrijeme;

    @Element(name = "DatumPocetkaPrimjene")
    public LocalDate datumPocetkaPrimjene;

    @Element(required = false ,name = "SpecNamj")
    public String specNamj;

    @Element(required = false ,name = "OznakaZatvaranja")
    public String oznakaZatvaranja;

    public PoslovniProstor(String oib, String oznPoslProstora,
                           AdresniPodatak adresniPodatak, String radnoVrijeme,
                           LocalDate datumPocetkaPrimjene,
                           String specNamj, boolean zatvaranje) {
        super("http://www.apis-it.hr/fin/2012/types/f73");
        this.oib = oib;
        this.oznPoslProstora = oznPoslProstora;
        this.adresniPodatak = adresniPodatak;
        this.radnoVrijeme = radnoVrijeme;
        this.datumPocetkaPrimjene = datumPocetkaPrimjene;
        this.specNamj = specNamj;
        // Stores null rather than an empty string when not closing, because writeXml tests for
        // null to decide whether to write the element.
        this.oznakaZatvaranja = zatvaranje ? OZNAKA_ZATVARANJA : null;
    }

    @Override
    public void writeXml(StringBuilder sb) throws IOException {
        // The element order written here comes from these calls, not from the field order or the
        // annotations; OznakaZatvaranja is emitted before SpecNamj.
        sb.append(String.format("<%s:PoslovniProstor>", "f73"));
        writeElement(oib, "Oib", sb);
        writeElement(oznPoslProstora, "OznPoslProstora", sb);
        writeElement(adresniPodatak, sb);
        writeElement(radnoVrijeme, "RadnoVrijeme", sb);
        writeElement(datumPocetkaPrimjene, "DatumPocetkaPrimjene", sb);
        if (oznakaZatvaranja != null) {
            writeElement(oznakaZatvaranja, "OznakaZatvaranja", sb);
        }
        // Unlike OznakaZatvaranja, this is written without a null check, so whatever writeElement
        // does with null decides the output.
        writeElement(specNamj, "SpecNamj", sb);
        sb.append(String.format("</%s:PoslovniProstor>", "f73"));
    }
}
