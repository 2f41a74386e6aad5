/*
 * Holds one row of the OPERATERI table as plain fields with getters and setters, and OperateriDao
 * binds from it and fills it from SQLite. The fields line up one to one with the table's columns
 * and with the fifteen-argument constructor, which takes them in declaration order. No method
 * checks or transforms a value, so the rules on what may be null come from the table and the DAO,
 * not from this class.
 */
package co.torrafen.fiskal.dao;

public class Operateri {

    /**
     * Stays null until the entity is inserted, when OperateriDao sets it to the row ID that SQLite
     * assigns.
     */
    private Long id;
    private boolean deleted;
    /**
     * oib and oznaka map to NOT NULL columns and OperateriDao binds them without a null check, so
     * both must be set before an insert or update.
     */
    private String oib;
    private String oznaka;
    private boolean admin;

    private boolean mozeX;
    private boolean mozeZ;
    private boolean mozeUnosCijene;
    private boolean mozeStorno;

    /**
     * Apart from id, zadnjiStol, lozinka and sifra are the only nullable fields. A null is stored
     * as SQL NULL and read back as null.
     */
    private Integer zadnjiStol;
    private String lozinka;
    private boolean inserted;
    private boolean changed;
    private boolean neaktivan;
    private String sifra;


    /**
     * Leaves id, zadnjiStol and the String fields null and every boolean false.
     */
    public Operateri() {
    }


/**
 * OperateriDao.readEntity calls this with values read from a cursor in column order, so the
 * parameter order must match the table's column order.
 */
public Operateri(Long id, boolean deleted, String oib,
                 String oznaka, boolean admin, boolean mozeX, boolean mozeZ,
                 boolean mozeUnosCijene, boolean mozeStorno, Integer zadnjiStol,
                 String lozinka, boolean inserted, boolean changed, boolean neaktivan,
                 String sifra) {
    this.id = id;
    this.deleted = deleted;
    this.oib = oib;
    this.oznaka = oznaka;
    this.admin = admin;
    this.mozeX = mozeX;
    this.mozeZ = mozeZ;
    this.mozeUnosCijene = mozeUnosCijene;
    this.mozeStorno = mozeStorno;
    this.zadnjiStol = zadnjiStol;
    this.lozinka = lozinka;
    this.inserted = inserted;
    this.changed = changed;
    this.neaktivan = neaktivan;
    this.sifra = sifra;
}


    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public boolean getDeleted() {
        return deleted;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }


    public String getOib() {
        return oib;
    }

    public void setOib(String oib) {
        this.oib = oib;
    }

    public String getOznaka() {
        return oznaka;
    }

    public void setOznaka(String oznaka) {
        this.oznaka = oznaka;
    }

    public boolean getAdmin() {
        return admin;
    }

    public void setAdmin(boolean admin) {
        this.admin = admin;
    }

    public boolean getMozeX() {
        return mozeX;
    }

    public void setMozeX(boolean mozeX) {
        this.mozeX = mozeX;
    }

    public boolean getMozeZ() {
        return mozeZ;
    }

    public void setMozeZ(boolean mozeZ) {
        this.mozeZ = mozeZ;
    }

    public boolean getMozeUnosCijene() {
        return mozeUnosCijene;
    }

    public void setMozeUnosCijene(boolean mozeUnosCijene) {
        this.mozeUnosCijene = mozeUnosCijene;
    }

    public boolean getMozeStorno() {
        return mozeStorno;
    }

    public void setMozeStorno(boolean mozeStorno) {
        this.mozeStorno = mozeStorno;
    }

    public Integer getZadnjiStol() {
        return zadnjiStol;
    }

    public void setZadnjiStol(Integer zadnjiStol) {
        this.zadnjiStol = zadnjiStol;
    }

    public String getLozinka() {
        return lozinka;
    }

    public void setLozinka(String lozinka) {
        this.lozinka = lozinka;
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

    public boolean getNeaktivan() {
        return neaktivan;
    }

    public void setNeaktivan(boolean neaktivan) {
        this.neaktivan = neaktivan;
    }

    public String getSifra() {
        return sifra;
    }

    public void setSifra(String sifra) {
        this.sifra = sifra;
    }

}
