/*
 * Wraps a Zaglavlje and one PoslovniProstor as a premises registration request. The header is
 * passed up to BaseZahtjev, and the writeContent override emits only the PoslovniProstor element
 * through writeElement.
 */
package co.torrafen.fiskal.fiskalizacija.hr.xml.poslovni_prostor;

import co.torrafen.fiskal.fiskalizacija.hr.xml.BaseZahtjev;
import co.torrafen.fiskal.fiskalizacija.hr.xml.Zaglavlje;

import java.io.IOException;

public class PoslovniProstorZahtjev extends BaseZahtjev {

    private final PoslovniProstor poslovniProstor;

    public PoslovniProstorZahtjev(Zaglavlje zaglavlje, PoslovniProstor poslovniProstor) {
        super(zaglavlje);
        this.poslovniProstor = poslovniProstor;
    }

    @Override
    protected void writeContent(StringBuilder sb) throws IOException {
        writeElement(poslovniProstor, sb);
    }
}
