/*
 * Holds one row of the PRIJAVE_PP table as a plain mutable object with nineteen fields, each read
 * and written through its own getter and setter. PrijavePpDao builds instances from cursor rows,
 * either through the full constructor or the setters, and reads them back through the getters when
 * binding statements. Every field uses a boxed or reference type, so null stands for an SQL NULL
 * column. Nothing is validated, and setters store the given reference as is, so a Date passed in
 * stays shared with the caller.
 */
package co.torrafen.fiskal.dao;

/**
 * Entity mapped to table PRIJAVE_PP.
 */
public class PrijavePp {

    /**
     * Primary key. It is null until the entity is inserted, and then
     * PrijavePpDao.updateKeyAfterInsert sets it to the new row id; a null id makes the DAO leave
     * the key column unbound.
     */
    private Long id;
    private String oib;
    private String oznakaPoslProstora;
    private String ulica;
    private String kucniBroj;
    private String kucniBrojDodatak;
    private String brojPoste;
    private String naselje;
    private String opcina;
    private String ostaliTipoviPp;
    private String radnoVrijeme;
    /**
     * The Date fields are persisted as epoch milliseconds in INTEGER columns, so only millisecond
     * precision survives a round trip; because the setter keeps the same Date object, mutating it
     * afterwards changes the entity too.
     */
    private java.util.Date datumPocetkaPrimjene;
    private String specificnaNamjena;
    private String oznakaZatvaranja;
    private java.util.Date datumVrijemeSlanja;
    private java.util.Date datumVrijemePrijave;
    /**
     * The Double fields are REAL columns; they are boxed so that a missing value stays null
     * instead of collapsing to 0.0.
     */
    private Double buildingNumber;
    private Double buildingSectionNumber;
    private Double cadastralNumber;

    /**
     * All fields start null, so an entity built this way and inserted gets its id assigned by the
     * database.
     */
    public PrijavePp() {
    }

    /**
     * Sets only the key; every other field stays null.
     */
    public PrijavePp(Long id) {
        this.id = id;
    }

    /**
     * Parameter order follows column ordinals 0 to 18, and PrijavePpDao.readEntity passes cursor
     * values positionally in that same order. Many neighbouring parameters are String, so
     * reordering them here without matching the call there still compiles but silently swaps data.
     */
    public PrijavePp(Long id, String oib, String oznakaPoslProstora, String ulica, String kucniBroj, String kucniBrojDodatak, String brojPoste, String naselje, String opcina, String ostaliTipoviPp, String radnoVrijeme, java.util.Date datumPocetkaPrimjene, String specificnaNamjena, String oznakaZatvaranja, java.util.Date datumVrijemeSlanja, java.util.Date datumVrijemePrijave, Double buildingNumber, Double buildingSectionNumber, Double cadastralNumber) {
        this.id = id;
        this.oib = oib;
        this.oznakaPoslProstora = oznakaPoslProstora;
        this.ulica = ulica;
        this.kucniBroj = kucniBroj;
        this.kucniBrojDodatak = kucniBrojDodatak;
        this.brojPoste = brojPoste;
        this.naselje = naselje;
        this.opcina = opcina;
        this.ostaliTipoviPp = ostaliTipoviPp;
        this.radnoVrijeme = radnoVrijeme;
        this.datumPocetkaPrimjene = datumPocetkaPrimjene;
        this.specificnaNamjena = specificnaNamjena;
        this.oznakaZatvaranja = oznakaZatvaranja;
        this.datumVrijemeSlanja = datumVrijemeSlanja;
        this.datumVrijemePrijave = datumVrijemePrijave;
        this.buildingNumber = buildingNumber;
        this.buildingSectionNumber = buildingSectionNumber;
        this.cadastralNumber = cadastralNumber;
    }

    public Long getId() {
        return id;
    }

    /**
     * Also called by the DAO after insert, so overwriting the id afterwards detaches the object
     * from the row it was saved as.
     */
    public void setId(Long id) {
        this.id = id;
    }

    public String getOib() {
        return oib;
    }

    public void setOib(String oib) {
        this.oib = oib;
    }

    public String getOznakaPoslProstora() {
        return oznakaPoslProstora;
    }

    public void setOznakaPoslProstora(String oznakaPoslProstora) {
        this.oznakaPoslProstora = oznakaPoslProstora;
    }

    public String getUlica() {
        return ulica;
    }

    public void setUlica(String ulica) {
        this.ulica = ulica;
    }

    public String getKucniBroj() {
        return kucniBroj;
    }

    public void setKucniBroj(String kucniBroj) {
        this.kucniBroj = kucniBroj;
    }

    public String getKucniBrojDodatak() {
        return kucniBrojDodatak;
    }

    public void setKucniBrojDodatak(String kucniBrojDodatak) {
        this.kucniBrojDodatak = kucniBrojDodatak;
    }

    public String getBrojPoste() {
        return brojPoste;
    }

    public void setBrojPoste(String brojPoste) {
        this.brojPoste = brojPoste;
    }

    public String getNaselje() {
        return naselje;
    }

    public void setNaselje(String naselje) {
        this.naselje = naselje;
    }

    public String getOpcina() {
        return opcina;
    }

    public void setOpcina(String opcina) {
        this.opcina = opcina;
    }

    public String getOstaliTipoviPp() {
        return ostaliTipoviPp;
    }

    public void setOstaliTipoviPp(String ostaliTipoviPp) {
        this.ostaliTipoviPp = ostaliTipoviPp;
    }

    public String getRadnoVrijeme() {
        return radnoVrijeme;
    }

    public void setRadnoVrijeme(String radnoVrijeme) {
        this.radnoVrijeme = radnoVrijeme;
    }

    public java.util.Date getDatumPocetkaPrimjene() {
        return datumPocetkaPrimjene;
    }

    public void setDatumPocetkaPrimjene(java.util.Date datumPocetkaPrimjene) {
        this.datumPocetkaPrimjene = datumPocetkaPrimjene;
    }

    public String getSpecificnaNamjena() {
        return specificnaNamjena;
    }

    public void setSpecificnaNamjena(String specificnaNamjena) {
        this.specificnaNamjena = specificnaNamjena;
    }

    public String getOznakaZatvaranja() {
        return oznakaZatvaranja;
    }

    public void setOznakaZatvaranja(String oznakaZatvaranja) {
        this.oznakaZatvaranja = oznakaZatvaranja;
    }

    public java.util.Date getDatumVrijemeSlanja() {
        return datumVrijemeSlanja;
    }

    public void setDatumVrijemeSlanja(java.util.Date datumVrijemeSlanja) {
        this.datumVrijemeSlanja = datumVrijemeSlanja;
    }

    public java.util.Date getDatumVrijemePrijave() {
        return datumVrijemePrijave;
    }

    public void setDatumVrijemePrijave(java.util.Date datumVrijemePrijave) {
        this.datumVrijemePrijave = datumVrijemePrijave;
    }

    public Double getBuildingNumber() {
        return buildingNumber;
    }

    public void setBuildingNumber(Double buildingNumber) {
        this.buildingNumber = buildingNumber;
    }

    public Double getBuildingSectionNumber() {
        return buildingSectionNumber;
    }

    public void setBuildingSectionNumber(Double buildingSectionNumber) {
        this.buildingSectionNumber = buildingSectionNumber;
    }

    public Double getCadastralNumber() {
        return cadastralNumber;
    }

    public void setCadastralNumber(Double cadastralNumber) {
        this.cadastralNumber = cadastralNumber;
    }

}
