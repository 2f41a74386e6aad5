package co.torrafen.fiskal.fiskalizacija.hr.xml;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * Common part of the CIS replies: the header and, on a rejected request, the list of errors.
 */
public abstract class BaseOdgovor {

    @Attribute(name = "Id", required = false)
    public String id;

    @Element(name = "Zaglavlje", required = false)
    public Zaglavlje zaglavlje;

    @ElementList(name = "Greske", entry = "Greska", required = false)
    public List<Greska> greske = new ArrayList<>();

    @Root(name = "Greska")
    public static class Greska {

        @Element(name = "SifraGreske")
        public String sifraGreske;

        @Element(name = "PorukaGreske")
        public String porukaGreske;
    }
}
