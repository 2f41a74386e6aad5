/*
 * Simple XML holder for one tax entry. osnovica, stopa and opis are all optional and stay null
 * when absent, and the setters let the values be filled before the entry is written.
 */
package co.torrafen.fiskal.uvoz_izvoz.xml.model;

import org.simpleframework.xml.Element;

public class ElementPorez {

    @Element(required = false)
    private Long osnovica;

    @Element(required = false)
    private Long stopa;

    @Element(required = false)
    private String opis;

    public Long getOsnovica() {
        return osnovica;
    }

    public void setOsnovica(Long osnovica) {
        this.osnovica = osnovica;
    }

    public Long getStopa() {
        return stopa;
    }

    public void setStopa(Long stopa) {
        this.stopa = stopa;
    }

    public String getOpis() {
        return opis;
    }

    public void setOpis(String opis) {
        this.opis = opis;
    }
}
