/*
 * The Simple annotations describe the element layout, while writeXml emits the same element by
 * hand under the request namespace prefix, in a fixed order. CisPersister writes BaseXml objects
 * through writeXml, so the annotations do not shape the outgoing text.
 */
package co.torrafen.fiskal.fiskalizacija.hr.xml.poslovni_prostor;

import android.text.TextUtils;

import co.torrafen.fiskal.fiskalizacija.hr.xml.BaseXml;

import java.io.IOException;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * Street address of the business premises; an empty house number addition is left out.
 */
@Root
public class Adresa extends BaseXml {

    @Element(name = "Ulica")
    public String ulica;

    @Element(name = "KucniBroj")
    public String kucniBroj;

    @Element(name = "KucniBrojDodatak", required = false)
    public String kucniBrojDodatak;

    @Element(name = "BrojPoste")
    public String brojPoste;

    @Element(name = "Naselje")
    public String naselje;

    @Element(name = "Opcina")
    public String opcina;

    public Adresa(String ulica, String kucniBroj, String kucniBrojDodatak, String brojPoste, String naselje, String opcina) {
        // super(NAMESPACE) ties the element to the request namespace, but writeXml itself writes
        // only the prefix and declares no namespace.
        super(NAMESPACE);
        this.ulica = ulica;
        this.kucniBroj = kucniBroj;
        this.kucniBrojDodatak = kucniBrojDodatak;
        this.brojPoste = brojPoste;
        this.naselje = naselje;
        this.opcina = opcina;
    }

    @Override
    public void writeXml(StringBuilder sb) throws IOException {
        sb.append(String.format("<%s:Adresa>", NAMESPACE_PREFIX));
        writeElement(ulica, "Ulica", sb);
        writeElement(kucniBroj, "KucniBroj", sb);
        // TextUtils.isEmpty treats null and "" alike, so either one omits KucniBrojDodatak
        // entirely; the other five elements are written whatever their value, including null.
        if (!TextUtils.isEmpty(kucniBrojDodatak)) {
            writeElement(kucniBrojDodatak, "KucniBrojDodatak", sb);
        }
        writeElement(brojPoste, "BrojPoste", sb);
        writeElement(naselje, "Naselje", sb);
        writeElement(opcina, "Opcina", sb);
        sb.append(String.format("</%s:Adresa>", NAMESPACE_PREFIX));
    }
}
