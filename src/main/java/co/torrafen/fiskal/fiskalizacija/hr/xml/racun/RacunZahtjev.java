/*
 * Pairs a Zaglavlje with one Racun as a receipt request; the header goes to BaseZahtjev, and
 * writeContent adds only the Racun element via writeElement.
 */
package co.torrafen.fiskal.fiskalizacija.hr.xml.racun;

import co.torrafen.fiskal.fiskalizacija.hr.xml.BaseZahtjev;
import co.torrafen.fiskal.fiskalizacija.hr.xml.Zaglavlje;

import java.io.IOException;

public class RacunZahtjev extends BaseZahtjev {

    private final Racun racun;

    public RacunZahtjev(Zaglavlje zaglavlje, Racun racun) {
        super(zaglavlje);
        this.racun = racun;
    }

    @Override
    protected void writeContent(StringBuilder sb) throws IOException {
        writeElement(racun, sb);
    }
}
