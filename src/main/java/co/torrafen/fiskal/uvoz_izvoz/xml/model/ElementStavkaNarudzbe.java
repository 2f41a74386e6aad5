/*
 * Binds one order item of the XML format with Simple XML: optional fields map to child elements of
 * the same name, and artikl and operater nest ElementArtikl and ElementOperater elements.
 */
package co.torrafen.fiskal.uvoz_izvoz.xml.model;

import org.simpleframework.xml.Element;

public class ElementStavkaNarudzbe
{
	@Element (required = false)
	private Long id;

	@Element (required = false)
	private Long kolicina;

	@Element (required = false)
	private Long cijena;

	/**
	 * An Integer wrapper, so a missing element reads as null rather than zero.
	 */
	@Element (required = false)
	private Integer broj_stola;

	@Element (required = false)
	private String opis;

	/**
	 * These two fields have package access, so code in this package can reach them without the
	 * setters.
	 */
	@Element (required = false)
	ElementArtikl artikl;

	@Element (required = false)
	ElementOperater operater;

	public Long getId()
	{
		return id;
	}

	public void setId(Long id)
	{
		this.id = id;
	}

	public Long getKolicina()
	{
		return kolicina;
	}

	public void setKolicina(Long kolicina)
	{
		this.kolicina = kolicina;
	}

	public Long getCijena()
	{
		return cijena;
	}

	public void setCijena(Long cijena)
	{
		this.cijena = cijena;
	}

	public Integer getBroj_stola()
	{
		return broj_stola;
	}

	public void setBroj_stola(Integer broj_stola)
	{
		this.broj_stola = broj_stola;
	}

	public String getOpis()
	{
		return opis;
	}

	public void setOpis(String opis)
	{
		this.opis = opis;
	}

	public ElementOperater getOperater()
	{
		return operater;
	}

	public void setOperater(ElementOperater operater)
	{
		this.operater = operater;
	}

	public ElementArtikl getArtikl()
	{
		return artikl;
	}

	public void setArtikl(ElementArtikl artikl)
	{
		this.artikl = artikl;
	}
}
