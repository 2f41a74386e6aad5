/*
 * Holds one record of the XML import and export format as a Simple XML binding: each annotated
 * field maps to a child element of the same name, and nested types and lists become nested
 * elements. Every element is optional, so reading XML that lacks one leaves that field null, and
 * writing skips null fields. The class has no logic of its own; values pass through the getters
 * and setters unchanged, and ElementZ nests instances of it in its racuni list.
 */
package co.torrafen.fiskal.uvoz_izvoz.xml.model;

import java.util.List;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;

public class ElementRacun {

	/**
	 * No annotation gives a name, so each field name is the XML element name; renaming a field
	 * changes the format, and files written before the rename no longer fill that field.
	 */
	@Element (required = false)
	private Long		id;

	@Element (required = false)
	private String		uuid;

	/**
	 * Boolean wrappers keep three states: null when the element was absent, otherwise true or
	 * false.
	 */
	@Element (required = false)
	private Boolean		storniran;
	
	@Element (required = false)
	private Boolean		naknadno_dostavljen;

	@Element (required = false)
	private String		oznaka_paragon;

	@Element (required = false)
	private Long		odgoda_placanja;

	@Element (required = false)
	private String		specificna_namjena;
	
	@Element (required = false)
	private String		ozn_npu;

	@Element (required = false)
	private String		ozn_pp;

	@Element (required = false)
	private Long		ozn_racuna;

	@Element (required = false)
	private Long		ne_podlijeze;

	@Element (required = false)
	private Long		oslobodjeno_pdv;

	@Element (required = false)
	private Long		marza;

	/**
	 * Both timestamps stay as raw strings; nothing here parses or checks them, so their format is
	 * whatever the producing side wrote.
	 */
	@Element (required = false)
	private String		datum_vrijeme;

	@Element (required = false)
	private String		datum_vrijeme_fiskalizacije;

	/**
	 * This field and operater have package access rather than private, so code in this package can
	 * set them without the setters; Simple XML binds them the same way.
	 */
	@Element (required = false)
	ElementNacinPlacanja nacin_placanja;

	@Element (required = false)
	ElementOperater		operater;

	@Element (required = false)
	private String		jir;

	@Element (required = false)
	private String		zki;

	/**
	 * A Float, unlike the Long amounts around it, so it can carry a fractional value.
	 */
	@Element (required = false)
	private Float		popust;

	@Element (required = false)
	private Boolean 	u_sustavu_pdv;

	@Element (required = false)
	private Integer 	r1_r2;

	@Element (required = false)
	private ElementPartner	partner;

	/**
	 * With the default inline setting, each list is written inside a wrapper element named after
	 * its field, for example a stavke element that holds the entries.
	 */
	@ElementList (required = false)
	private List<ElementStavka> stavke;

	/**
	 * The three tax lists share the ElementPorez entry type; only their wrapper element names tell
	 * them apart, so moving an entry from one list to another changes which group it belongs to.
	 */
	@ElementList (required = false)
	private List<ElementPorez> porezi_pdv;

	@ElementList (required = false)
	private List<ElementPorez> porezi_pnp;

	@ElementList (required = false)
	private List<ElementPorez> porezi_ostali;

	public Integer getR1_r2()
	{
		return r1_r2;
	}

	public void setR1_r2(Integer r1_r2)
	{
		this.r1_r2 = r1_r2;
	}

	public Boolean getU_sustavu_pdv()
	{
		return u_sustavu_pdv;
	}

	public void setU_sustavu_pdv(Boolean u_sustavu_pdv)
	{
		this.u_sustavu_pdv = u_sustavu_pdv;
	}

	public Boolean getNaknadno_dostavljen()
	{
		return naknadno_dostavljen;
	}

	public void setNaknadno_dostavljen(Boolean naknadno_dostavljen)
	{
		this.naknadno_dostavljen = naknadno_dostavljen;
	}

	public ElementPartner getPartner()
	{
		return partner;
	}

	public void setPartner(ElementPartner partner)
	{
		this.partner = partner;
	}

	public ElementOperater getOperater()
	{
		return operater;
	}

	public void setOperater(ElementOperater operater)
	{
		this.operater = operater;
	}

	public ElementNacinPlacanja getNacin_placanja()
	{
		return nacin_placanja;
	}

	public void setNacin_placanja(ElementNacinPlacanja nacin_placanja)
	{
		this.nacin_placanja = nacin_placanja;
	}

	/**
	 * Returns the list this object holds, not a copy, so edits made through it change what will be
	 * written; it is null when the element was absent.
	 */
	public List<ElementStavka> getStavke()
	{
		return stavke;
	}

	public void setStavke(List<ElementStavka> stavke)
	{
		this.stavke = stavke;
	}

	public List<ElementPorez> getPorezi_pdv()
	{
		return porezi_pdv;
	}

	public void setPorezi_pdv(List<ElementPorez> porezi_pdv)
	{
		this.porezi_pdv = porezi_pdv;
	}

	public List<ElementPorez> getPorezi_pnp()
	{
		return porezi_pnp;
	}

	public void setPorezi_pnp(List<ElementPorez> porezi_pnp)
	{
		this.porezi_pnp = porezi_pnp;
	}

	public List<ElementPorez> getPorezi_ostali()
	{
		return porezi_ostali;
	}

	public void setPorezi_ostali(List<ElementPorez> porezi_ostali)
	{
		this.porezi_ostali = porezi_ostali;
	}

	public Long getId()
	{
		return id;
	}

	public void setId(Long id)
	{
		this.id = id;
	}

	public String getUuid()
	{
		return uuid;
	}

	public void setUuid(String uuid)
	{
		this.uuid = uuid;
	}

	public String getJir()
	{
		return jir;
	}

	public void setJir(String jir)
	{
		this.jir = jir;
	}

	public String getZki()
	{
		return zki;
	}

	public void setZki(String zki)
	{
		this.zki = zki;
	}

	public Long getOzn_racuna()
	{
		return ozn_racuna;
	}

	public void setOzn_racuna(Long ozn_racuna)
	{
		this.ozn_racuna = ozn_racuna;
	}

	public String getOzn_pp()
	{
		return ozn_pp;
	}

	public void setOzn_pp(String ozn_pp)
	{
		this.ozn_pp = ozn_pp;
	}

	public String getOzn_npu()
	{
		return ozn_npu;
	}

	public void setOzn_npu(String ozn_npu)
	{
		this.ozn_npu = ozn_npu;
	}

	public String getDatum_vrijeme()
	{
		return datum_vrijeme;
	}

	public void setDatum_vrijeme(String datum_vrijeme)
	{
		this.datum_vrijeme = datum_vrijeme;
	}

	public String getDatum_vrijeme_fiskalizacije()
	{
		return datum_vrijeme_fiskalizacije;
	}

	public void setDatum_vrijeme_fiskalizacije(String datum_vrijeme_fiskalizacije)
	{
		this.datum_vrijeme_fiskalizacije = datum_vrijeme_fiskalizacije;
	}

	public Boolean getStorniran()
	{
		return storniran;
	}

	public void setStorniran(Boolean storniran)
	{
		this.storniran = storniran;
	}

	public Long getNe_podlijeze()
	{
		return ne_podlijeze;
	}

	public void setNe_podlijeze(Long ne_podlijeze)
	{
		this.ne_podlijeze = ne_podlijeze;
	}

	public Long getOslobodjeno_pdv()
	{
		return oslobodjeno_pdv;
	}

	public void setOslobodjeno_pdv(Long oslobodjeno_pdv)
	{
		this.oslobodjeno_pdv = oslobodjeno_pdv;
	}

	public Long getMarza()
	{
		return marza;
	}

	public void setMarza(Long marza)
	{
		this.marza = marza;
	}

	public String getOznaka_paragon()
	{
		return oznaka_paragon;
	}

	public void setOznaka_paragon(String oznaka_paragon)
	{
		this.oznaka_paragon = oznaka_paragon;
	}

	public String getSpecificna_namjena()
	{
		return specificna_namjena;
	}

	public void setSpecificna_namjena(String specificna_namjena)
	{
		this.specificna_namjena = specificna_namjena;
	}

	public Float getPopust()
	{
		return popust;
	}

	public void setPopust(Float popust)
	{
		this.popust = popust;
	}

	public Long getOdgoda_placanja()
	{
		return odgoda_placanja;
	}

	public void setOdgoda_placanja(Long odgoda_placanja)
	{
		this.odgoda_placanja = odgoda_placanja;
	}
}
