/*
 * Holds one tax-group row as plain fields with getters and setters. It is filled either through
 * the ten-argument constructor, whose parameter order matches the POREZNE_GRUPE columns read by
 * PorezneGrupeDao, or field by field through the setters.
 */
package co.torrafen.fiskal.dao;

/**
 * Entity mapped to table "POREZNE_GRUPE".
 */
public class PorezneGrupe {

    private Long id;
    private String naziv;
    private String nazivKratko;
    /**
     * stopaPdv and stopaPnp are plain ints mapped to INTEGER NOT NULL columns, so a fractional
     * value cannot be held, and an unset one reads as 0.
     */
    private int stopaPdv;
    private int stopaPnp;
    private boolean deleted;
    /**
     * Boxed so it can be null, matching the nullable PDV0RAZLOG column. A null here is written as
     * SQL NULL, not 0, and unboxing it into an int throws NullPointerException.
     */
    private Integer pdv0razlog;
    private boolean inserted;
    private boolean changed;
    private String sifra;

    /**
     * Leaves id, naziv, nazivKratko, pdv0razlog and sifra null. naziv and nazivKratko must be set
     * before the DAO binds them, because their columns are NOT NULL.
     */
    public PorezneGrupe() {
    }

    public PorezneGrupe(Long id, String naziv, String nazivKratko, int stopaPdv, int stopaPnp, boolean deleted, Integer pdv0razlog, boolean inserted, boolean changed, String sifra) {
        this.id = id;
        this.naziv = naziv;
        this.nazivKratko = nazivKratko;
        this.stopaPdv = stopaPdv;
        this.stopaPnp = stopaPnp;
        this.deleted = deleted;
        this.pdv0razlog = pdv0razlog;
        this.inserted = inserted;
        this.changed = changed;
        this.sifra = sifra;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getNaziv() {
        return naziv;
    }

    public void setNaziv(String naziv) {
        this.naziv = naziv;
    }

    public String getNazivKratko() {
        return nazivKratko;
    }

    public void setNazivKratko(String nazivKratko) {
        this.nazivKratko = nazivKratko;
    }

    public int getStopaPdv() {
        return stopaPdv;
    }

    public void setStopaPdv(int stopaPdv) {
        this.stopaPdv = stopaPdv;
    }

    public int getStopaPnp() {
        return stopaPnp;
    }

    public void setStopaPnp(int stopaPnp) {
        this.stopaPnp = stopaPnp;
    }

    public boolean isDeleted() {
        return deleted;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }

    public Integer getPdv0razlog() {
        return pdv0razlog;
    }

    public void setPdv0razlog(Integer pdv0razlog) {
        this.pdv0razlog = pdv0razlog;
    }

    public boolean isInserted() {
        return inserted;
    }

    public void setInserted(boolean inserted) {
        this.inserted = inserted;
    }

    public boolean isChanged() {
        return changed;
    }

    public void setChanged(boolean changed) {
        this.changed = changed;
    }

    public String getSifra() {
        return sifra;
    }

    public void setSifra(String sifra) {
        this.sifra = sifra;
    }

}
