/*
 * Simple XML mapping of the group nested inside an article element, read by
 * SyncXmlNative.saveGrupa when the article is merged. Only naziv is required. id, sifra and the
 * colours stay null when absent, and redoslijed and the three flags default to 0 or false.
 */
package co.torrafen.fiskal.uvoz_izvoz.xml.model;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;

public class ElementGrupa {

    @Element
    String naziv;
    @Element(required=false)
    Long boja_pozadine;
    @Element(required=false)
    Long boja_teksta;
    @Element(required=false)
    Long id;
    @Element(required=false)
    String sifra;
    @Element(required=false)
    long redoslijed;
    @Attribute(required = false)
    private boolean inserted;
    @Attribute(required = false)
    private boolean changed;
    @Element(required = false)
    private boolean deleted;

    /**
     * Gives Persister a no-argument constructor, so it can build the object before filling in the
     * annotated fields.
     */
    public ElementGrupa() {}

    public Long getId() {
        return id;
    }

    public String getNaziv() {
        return naziv;
    }

    public String getSifra() {
        return sifra;
    }

    public long getRedoslijed() {
        return redoslijed;
    }

    public Long getBoja_teksta() {
        return boja_teksta;
    }

    public Long getBoja_pozadine() {
        return boja_pozadine;
    }

    public boolean isDeleted() {
        return deleted;
    }

    public boolean isInserted() {
        return inserted;
    }

    public boolean isChanged() {
        return changed;
    }
}
