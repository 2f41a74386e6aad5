/*
 * Holds the address part of a business-premises record: either a structured address or a free-text
 * description of another kind of premises, each set by its own constructor. writeXml appends it to
 * the caller's builder as an f73-prefixed AdresniPodatak element.
 */
package co.torrafen.fiskal.fiskalizacija.hr.xml.poslovni_prostor;

import android.text.TextUtils;

import co.torrafen.fiskal.fiskalizacija.hr.xml.BaseXml;

import java.io.IOException;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root
public class AdresniPodatak extends BaseXml {

    @Element(required = false, name = "Adresa")
    public Adresa adresa;

    @Element(required = false, name = "OstaliTipoviPP")
    public String ostaliTipoviPP;

    public AdresniPodatak(Adresa adresa) {
        super("http://www.apis-it.hr/fin/2012/types/f73");
        this.adresa = adresa;
    }

    /**
     * Leaves adresa null, so writeXml passes a null Adresa to writeElement.
     */
    public AdresniPodatak(String ostaliTipoviPP) {
        super("http://www.apis-it.hr/fin/2012/types/f73");
        this.ostaliTipoviPP = ostaliTipoviPP;
    }

    @Override
    public void writeXml(StringBuilder sb) throws IOException {
        sb.append(String.format("<%s:AdresniPodatak>", "f73"));
        writeElement(adresa, sb);
        // TextUtils.isEmpty is true for both null and "", so the address-only form writes no
        // OstaliTipoviPP element.
        if (!TextUtils.isEmpty(ostaliTipoviPP)) {
            writeElement(ostaliTipoviPP, "OstaliTipoviPP", sb);
        }
        sb.append(String.format("</%s:AdresniPodatak>", "f73"));
    }
}
