/*
 * Top-level element of the XML format, bound with Simple XML and marked @Root. It carries the
 * header fields and two optional lists, one of open orders and one of ElementRacun records, each
 * written inside a wrapper element named after its field.
 */
package co.torrafen.fiskal.uvoz_izvoz.xml.model;

import java.util.List;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root
public class ElementZ {

	@Element (required = false)
	private Long id;

	/**
	 * Dates stay as unparsed strings, so nothing here checks that od_datuma comes before
	 * do_datuma.
	 */
	@Element (required = false)
	private String za_datum;

	@Element (required = false)
	private Long ukupno_racuna;

	@Element (required = false)
	private String od_datuma;

	@Element (required = false)
	private String do_datuma;

	/**
	 * The field name, spelling included, is the wrapper element name in the XML; renaming it
	 * changes which element is read.
	 */
	@ElementList (required = false)
	private List<ElementOtvorenaNarudzba> otvorene_naruzdbe;

	@ElementList (required = false)
	private List<ElementRacun> racuni;

	public List<ElementOtvorenaNarudzba> getOtvorene_naruzdbe()
	{
		return otvorene_naruzdbe;
	}

	public void setOtvorene_naruzdbe(List<ElementOtvorenaNarudzba> otvorene_naruzdbe)
	{
		this.otvorene_naruzdbe = otvorene_naruzdbe;
	}

	public Long getId()
	{
		return id;
	}

	public void setId(Long id)
	{
		this.id = id;
	}

	public String getZa_datum()
	{
		return za_datum;
	}

	public void setZa_datum(String za_datum)
	{
		this.za_datum = za_datum;
	}

	public String getOd_datuma()
	{
		return od_datuma;
	}

	public void setOd_datuma(String od_datuma)
	{
		this.od_datuma = od_datuma;
	}

	public String getDo_datuma()
	{
		return do_datuma;
	}

	public void setDo_datuma(String do_datuma)
	{
		this.do_datuma = do_datuma;
	}

	public Long getUkupno_racuna()
	{
		return ukupno_racuna;
	}

	public void setUkupno_racuna(Long ukupno_racuna)
	{
		this.ukupno_racuna = ukupno_racuna;
	}

	public List<ElementRacun> getRacuni()
	{
		return racuni;
	}

	public void setRacuni(List<ElementRacun> racuni)
	{
		this.racuni = racuni;
	}
}
