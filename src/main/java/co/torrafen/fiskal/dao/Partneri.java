/*
 * Holds a row of plain fields with getters and setters. updateName is the only method that does
 * more than store a value: it sets naziv together with an upper-cased copy in nazivUpper. Calling
 * setNaziv directly leaves nazivUpper unchanged, so the two fields only stay in step when names
 * are changed through updateName.
 */
package co.torrafen.fiskal.dao;

public class Partneri {

    private Long id;
    private String oib;
    private String naziv;
    /**
     * Kept in step with naziv only by updateName. setNazivUpper and the constructor store whatever
     * they are given.
     */
    private String nazivUpper;
    private String adresa;
    private String email;
    private String mobitel;
    /**
     * popust is a primitive double, and odgodaPlacanja and status are primitive ints, so none of
     * them can hold null.
     */
    private double popust;
    private boolean deleted;
    private int odgodaPlacanja;
    private String sifra;
    private boolean inserted;
    private boolean changed;
    private int status;


/**
 * Leaves id and the String fields null, popust at 0.0, booleans false and int fields at 0.
 */
public Partneri() {
}


/**
 * Arguments follow the field order, from id first to status last.
 */
public Partneri(Long id, String oib, String naziv, String nazivUpper,
                String adresa, String email, String mobitel, double popust, boolean deleted,
                int odgodaPlacanja, String sifra, boolean inserted, boolean changed, int status) {
    this.id = id;
    this.oib = oib;
    this.naziv = naziv;
    this.nazivUpper = nazivUpper;
    this.adresa = adresa;
    this.email = email;
    this.mobitel = mobitel;
    this.popust = popust;
    this.deleted = deleted;
    this.odgodaPlacanja = odgodaPlacanja;
    this.sifra = sifra;
    this.inserted = inserted;
    this.changed = changed;
    this.status = status;
}


    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getOib() {
        return oib;
    }

    public void setOib(String oib) {
        this.oib = oib;
    }

    public String getNaziv() {
        return naziv;
    }

    public void setNaziv(String naziv) {
        this.naziv = naziv;
    }

    public String getNazivUpper() {
        return nazivUpper;
    }

    public void setNazivUpper(String nazivUpper) {
        this.nazivUpper = nazivUpper;
    }

    public String getAdresa() {
        return adresa;
    }

    public void setAdresa(String adresa) {
        this.adresa = adresa;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getMobitel() {
        return mobitel;
    }

    public void setMobitel(String mobitel) {
        this.mobitel = mobitel;
    }

    public double getPopust() {
        return popust;
    }

    public void setPopust(double popust) {
        this.popust = popust;
    }

    public boolean getDeleted() {
        return deleted;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }

    public int getOdgodaPlacanja() {
        return odgodaPlacanja;
    }

    public void setOdgodaPlacanja(int odgodaPlacanja) {
        this.odgodaPlacanja = odgodaPlacanja;
    }

    public String getSifra() {
        return sifra;
    }

    public void setSifra(String sifra) {
        this.sifra = sifra;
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

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }


    /**
     * Sets naziv to the argument and nazivUpper to its upper-cased form, so "abc" gives naziv
     * "abc" and nazivUpper "ABC". A null argument sets naziv to null first and then throws
     * NullPointerException at toUpperCase, which leaves nazivUpper with its old value.
     */
    public void updateName(String oib) {
        setNaziv(oib);
        // toUpperCase without an argument uses the default locale, so the same name can give
        // different nazivUpper values under different locale settings.
        setNazivUpper(oib.toUpperCase());
    }


}
