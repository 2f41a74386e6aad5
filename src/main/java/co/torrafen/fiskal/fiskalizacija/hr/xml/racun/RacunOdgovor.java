package co.torrafen.fiskal.fiskalizacija.hr.xml.racun;

import co.torrafen.fiskal.fiskalizacija.hr.xml.BaseOdgovor;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * Reply to a receipt: the JIR, or the errors when the receipt was rejected.
 */
@Root(name = "RacunOdgovor")
public class RacunOdgovor extends BaseOdgovor {

    @Element(name = "Jir", required = false)
    public String jir;
}
