package co.torrafen.fiskal.uvoz_izvoz.xml.model;

import java.util.List;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;

/**
 * one order still open at closing time, with its lines; absent elements stay null.
 */
public class ElementOtvorenaNarudzba
{
	@Element (required = false)
	private Long id;

	@Element (required = false)
	private Integer broj_stola;

	@ElementList (required = false)
	private List<ElementStavkaNarudzbe> stavke;
}
