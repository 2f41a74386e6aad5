/*
 * Holds one GRUPE row as a plain mutable object that GrupeDao fills from a cursor and reads back
 * when binding statements. No setter checks its argument, so the NOT NULL rule on naziv is only
 * enforced when the row is written.
 */
package co.torrafen.fiskal.dao;

/**
 * Entity mapped to table GRUPE.
 */
public class Grupe {

    /**
     * Null until inserted; GrupeDao.updateKeyAfterInsert then stores the SQLite row id here.
     */
    private Long id;
    /** Not-null value. */
    private String naziv;
    /**
     * Primitive, so an object built with the empty or id-only constructor holds 0 here, never
     * null, matching the NOT NULL column.
     */
    private long redoslijed;
    /**
     * Nullable: null is stored as SQL NULL and read back as null, unlike the primitive fields.
     */
    private Integer bojaTeksta;
    private Integer bojaPozadine;
    /**
     * The three flags are primitive, default to false and are stored as 1 or 0.
     */
    private boolean deleted;
    private boolean inserted;
    private boolean changed;
    private String sifra;

    public Grupe() {
    }

    public Grupe(Long id) {
        this.id = id;
    }

    /**
     * Argument order matches the order GrupeDao.readEntity reads columns, id at offset 0 through
     * sifra at offset 8.
     */
    public Grupe(Long id, String naziv, long redoslijed, Integer bojaTeksta, Integer bojaPozadine, boolean deleted, boolean inserted, boolean changed, String sifra) {
        this.id = id;
        this.naziv = naziv;
        this.redoslijed = redoslijed;
        this.bojaTeksta = bojaTeksta;
        this.bojaPozadine = bojaPozadine;
        this.deleted = deleted;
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

    /** Not-null value. */
    public String getNaziv() {
        return naziv;
    }

    /** Not-null value; ensure this value is available before it is saved to the database. */
    public void setNaziv(String naziv) {
        this.naziv = naziv;
    }

    public long getRedoslijed() {
        return redoslijed;
    }

    public void setRedoslijed(long redoslijed) {
        this.redoslijed = redoslijed;
    }

    public Integer getBojaTeksta() {
        return bojaTeksta;
    }

    public void setBojaTeksta(Integer bojaTeksta) {
        this.bojaTeksta = bojaTeksta;
    }

    public Integer getBojaPozadine() {
        return bojaPozadine;
    }

    public void setBojaPozadine(Integer bojaPozadine) {
        this.bojaPozadine = bojaPozadine;
    }

    public boolean getDeleted() {
        return deleted;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }

    public boolean getInserted() {
        return inserted;
    }

    public void setInserted(boolean inserted) {
        this.inserted = inserted;
    }

    public boolean getChanged() {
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
