/*
 * Binds one item entry of the XML format with Simple XML, each optional field reading and writing
 * a child element of the same name; ElementRacun collects these in its stavke list, and the nested
 * artikl element becomes an ElementArtikl.
 */
package co.torrafen.fiskal.uvoz_izvoz.xml.model;

import org.simpleframework.xml.Element;

public class ElementStavka
{
	@Element (required = false)
	private String sifra;

	@Element (required = false)
	private String opis;

	@Element (required = false)
	private Long kolicina;

	@Element (required = false)
	private Long cijena;

	@Element (required = false)
	private Long stopa_pdv;

	@Element (required = false)
	private Long stopa_pnp;

	/**
	 * A Float while the other numbers are Long, so a fractional value survives a round trip.
	 */
	@Element (required = false)
	private Float popust;

	@Element (required = false)
	private Long povratna_naknada;

	@Element (required = false)
	private ElementArtikl artikl;

	public String getOpis()
	{
		return opis;
	}

	public void setOpis(String opis)
	{
		this.opis = opis;
	}

	public String getSifra()
	{
		return sifra;
	}

	public void setSifra(String sifra)
	{
		this.sifra = sifra;
	}

	public Long getKolicina()
	{
		return kolicina;
	}

	/**
	 * Named getPovratnaNaknada rather than in the underscore style of the other getters, so
	 * callers must use this exact name.
	 */
	public Long getPovratnaNaknada()
	{
		return povratna_naknada;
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

	public Long getStopa_pdv()
	{
		return stopa_pdv;
	}

	public void setStopa_pdv(Long stopa_pdv)
	{
		this.stopa_pdv = stopa_pdv;
	}

	public Long getStopa_pnp()
	{
		return stopa_pnp;
	}

	public void setStopa_pnp(Long stopa_pnp)
	{
		this.stopa_pnp = stopa_pnp;
	}

	public Float getPopust()
	{
		return popust;
	}

	public void setPopust(Float popust)
	{
		this.popust = popust;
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
