/*
 * Simple XML mapping of the tax group nested inside an article element. updateArtikli passes its
 * naziv, both rates and pdv0razlog to getOrCreateTaxGroup. stopa_pdv and stopa_pnp are required,
 * so a file missing either fails to parse, while pdv0razlog stays null when absent.
 */
package co.torrafen.fiskal.uvoz_izvoz.xml.model;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;

public class ElementPoreznaGrupa {
    @Element(required=false)
    private Long id;

    @Element(required=false)
    private String sifra;

    @Element(required=false)
    String naziv;
    @Element
    int stopa_pdv;
    @Element
    int stopa_pnp;
    @Element(required=false)
    Integer pdv0razlog;

    @Attribute(required = false)
    private boolean inserted;
    @Attribute(required = false)
    private boolean changed;
    @Element(required = false)
    private boolean deleted;

    /**
     * Gives Persister a no-argument constructor, so it can build the object before filling in the
     * fields.
     */
    public ElementPoreznaGrupa() {}

    public Long getId() {
        return id;
    }

    public String getNaziv() {
        return naziv;
    }

    public int getStopaPdv() {
        return stopa_pdv;
    }

    public int getStopaPnp() {
        return stopa_pnp;
    }

    public Integer getPdv0Razlog() {
        return pdv0razlog;
    }
}
