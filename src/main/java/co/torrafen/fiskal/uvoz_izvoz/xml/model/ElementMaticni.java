/*
 * Simple XML maps the master-data root element onto the artikli, nacini_placanja, operateri and
 * partneri lists, and each getter hands back its field as it is.
 */
package co.torrafen.fiskal.uvoz_izvoz.xml.model;

import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * root of the master-data file: four optional lists, each left null when its element is missing.
 */
@Root
public class ElementMaticni {

    /**
     * With required = false a file may leave out any list, and its getter then returns null, so
     * callers must check for null before iterating.
     */
    @ElementList(required = false)
    private List<ElementArtikl> artikli;

    @ElementList(required = false)
    private List<ElementNacinPlacanja> nacini_placanja;

    @ElementList(required = false)
    private List<ElementOperater> operateri;

    @ElementList(required = false)
    private List<ElementPartner> partneri;

    public List<ElementArtikl> getArtikli() {
        return artikli;
    }

    public List<ElementNacinPlacanja> getNaciniPlacanja() {
        return nacini_placanja;
    }

    public List<ElementOperater> getOperateri() {
        return operateri;
    }

    public List<ElementPartner> getPartneri() {
        return partneri;
    }
}
