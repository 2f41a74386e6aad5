/*
 * Holds one NACINI_PLACANJA row, with two required text labels, an optional sifra and four boolean
 * flags, which NaciniPlacanjaDao reads and writes through the constructor, getters and setters.
 */
package co.torrafen.fiskal.dao;

/**
 * Entity mapped to table NACINI_PLACANJA.
 */
public class NaciniPlacanja {

    private Long id;
    private String oznaka;
    private String oznakaf;
    /**
     * Primitive booleans cannot be null, so the no-arg constructor leaves all four flags false and
     * they always bind as 0 or 1.
     */
    private boolean deleted;
    private boolean inserted;
    private boolean changed;
    /**
     * The only nullable field besides id; the table has an index on this column.
     */
    private String sifra;
    private boolean moneta;

    public NaciniPlacanja() {
    }

    /**
     * Parameter order equals column order, which NaciniPlacanjaDao.readEntity relies on when it
     * passes values positionally.
     */
    public NaciniPlacanja(Long id, String oznaka, String oznakaf, boolean deleted, boolean inserted, boolean changed, String sifra, boolean moneta) {
        this.id = id;
        this.oznaka = oznaka;
        this.oznakaf = oznakaf;
        this.deleted = deleted;
        this.inserted = inserted;
        this.changed = changed;
        this.sifra = sifra;
        this.moneta = moneta;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getOznaka() {
        return oznaka;
    }

    public void setOznaka(String oznaka) {
        this.oznaka = oznaka;
    }

    public String getOznakaf() {
        return oznakaf;
    }

    public void setOznakaf(String oznakaf) {
        this.oznakaf = oznakaf;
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

    public boolean getMoneta() {
        return moneta;
    }

    public void setMoneta(boolean moneta) {
        this.moneta = moneta;
    }

}
