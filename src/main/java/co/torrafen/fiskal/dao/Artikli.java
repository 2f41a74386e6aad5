/*
 * Holds one row of the ARTIKLI table as a plain entity whose fields ArtikliDao reads from and
 * binds to SQLite columns in a fixed order. After ArtikliDao attaches a DaoSession, getGrupe and
 * getPorezneGrupe load the linked rows lazily through that session's DAOs. Each one caches the
 * loaded object together with the foreign key it was loaded for, and reloads when the key field
 * has changed since. A detached instance (session null) can still be read and written but throws
 * on either relation getter once it needs a load.
 */
package co.torrafen.fiskal.dao;

import de.greenrobot.dao.DaoException;

/**
 * Entity mapped to table "ARTIKLI".
 */
public class Artikli {

    /**
     * Null while the row is unsaved, which lets ArtikliDao leave the key unbound on insert and
     * then write back the row id SQLite assigns.
     */
    private Long id;
    /** Not-null value. */
    private String naziv;
    private String nazivZaTipku;
    private String nazivUpper;
    /**
     * Stored in a NOT NULL INTEGER column, so the value is a whole number and cannot be absent.
     */
    private long cijena;
    private String jmj;
    private String sifra;
    private int favoritRedoslijed;
    private boolean deleted;
    private boolean uvijekUnosKolicine;
    private long redoslijed;
    /**
     * Both colour fields are boxed, so null is stored as a NULL column and read back as null,
     * never as 0.
     */
    private Integer bojaTeksta;
    private Integer bojaPozadine;
    private boolean inserted;
    private boolean changed;
    private long povratnaNaknada;
    /**
     * Foreign keys as plain longs: getGrupe and getPorezneGrupe load the linked rows from these
     * values.
     */
    private long idGrupe;
    private long idPorezneGrupe;
    private Long idPrinteri;
    private double pocetnoStanje;
    private boolean neaktivan;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /**
     * Set only by attach; it stays null on an instance built with either constructor until the DAO
     * attaches it.
     */
    private transient ArtikliDao artikliDao;

    /**
     * Each cache pairs with the key it was loaded for; a null key means the relation has not been
     * loaded yet.
     */
    private PorezneGrupe porezneGrupeCache;
    private Long porezneGrupeIdKey;
    private Grupe grupeCache;
    private Long grupeIdKey;

    /**
     * No-argument constructor, leaving every field at its Java default until the setters or the
     * DAO fill it.
     */
    public Artikli() {
    }

    /**
     * Argument order is the column order ArtikliDao.readEntity passes, so adding or moving a
     * column means changing both together.
     */
    public Artikli(Long id, String naziv, String nazivZaTipku, String nazivUpper, long cijena, String jmj, String sifra, int favoritRedoslijed, boolean deleted, boolean uvijekUnosKolicine, long redoslijed, Integer bojaTeksta, Integer bojaPozadine, boolean inserted, boolean changed, long povratnaNaknada, long idGrupe, long idPorezneGrupe, Long idPrinteri, double pocetnoStanje, boolean neaktivan) {
        this.id = id;
        this.naziv = naziv;
        this.nazivZaTipku = nazivZaTipku;
        this.nazivUpper = nazivUpper;
        this.cijena = cijena;
        this.jmj = jmj;
        this.sifra = sifra;
        this.favoritRedoslijed = favoritRedoslijed;
        this.deleted = deleted;
        this.uvijekUnosKolicine = uvijekUnosKolicine;
        this.redoslijed = redoslijed;
        this.bojaTeksta = bojaTeksta;
        this.bojaPozadine = bojaPozadine;
        this.inserted = inserted;
        this.changed = changed;
        this.povratnaNaknada = povratnaNaknada;
        this.idGrupe = idGrupe;
        this.idPorezneGrupe = idPorezneGrupe;
        this.idPrinteri = idPrinteri;
        this.pocetnoStanje = pocetnoStanje;
        this.neaktivan = neaktivan;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void attach(DaoSession db) {
        // Passing null detaches the entity: the DAO reference becomes null as well, and the
        // relation getters then throw on their next load.
        this.daoSession = db;
        artikliDao = db != null ? db.getArtikliDao() : null;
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

    public String getNazivZaTipku() {
        return nazivZaTipku;
    }

    public void setNazivZaTipku(String nazivZaTipku) {
        this.nazivZaTipku = nazivZaTipku;
    }

    public String getNazivUpper() {
        return nazivUpper;
    }

    public void setNazivUpper(String nazivUpper) {
        this.nazivUpper = nazivUpper;
    }

    public long getCijena() {
        return cijena;
    }

    public void setCijena(long cijena) {
        this.cijena = cijena;
    }

    public String getJmj() {
        return jmj;
    }

    public void setJmj(String jmj) {
        this.jmj = jmj;
    }

    public String getSifra() {
        return sifra;
    }

    public void setSifra(String sifra) {
        this.sifra = sifra;
    }

    public int getFavoritRedoslijed() {
        return favoritRedoslijed;
    }

    public void setFavoritRedoslijed(int favoritRedoslijed) {
        this.favoritRedoslijed = favoritRedoslijed;
    }

    public boolean isDeleted() {
        return deleted;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }

    public boolean isUvijekUnosKolicine() {
        return uvijekUnosKolicine;
    }

    public void setUvijekUnosKolicine(boolean uvijekUnosKolicine) {
        this.uvijekUnosKolicine = uvijekUnosKolicine;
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

    public long getPovratnaNaknada() {
        return povratnaNaknada;
    }

    public void setPovratnaNaknada(long povratnaNaknada) {
        this.povratnaNaknada = povratnaNaknada;
    }

    public long getIdGrupe() {
        return idGrupe;
    }

    public void setIdGrupe(long idGrupe) {
        this.idGrupe = idGrupe;
    }

    public long getIdPorezneGrupe() {
        return idPorezneGrupe;
    }

    public void setIdPorezneGrupe(long idPorezneGrupe) {
        this.idPorezneGrupe = idPorezneGrupe;
    }

    public Long getIdPrinteri() {
        return idPrinteri;
    }

    public void setIdPrinteri(Long idPrinteri) {
        this.idPrinteri = idPrinteri;
    }

    public double getPocetnoStanje() {
        return pocetnoStanje;
    }

    public void setPocetnoStanje(double pocetnoStanje) {
        this.pocetnoStanje = pocetnoStanje;
    }

    public boolean isNeaktivan() {
        return neaktivan;
    }

    public void setNeaktivan(boolean neaktivan) {
        this.neaktivan = neaktivan;
    }

    /** To-one relationship, resolved on first access. */
    public PorezneGrupe getPorezneGrupe() {
        // The key is copied once, so the check and the load below use the same value even if
        // idPorezneGrupe changes meanwhile.
        long __key = this.idPorezneGrupe;
        // Reloads on first access or when the key moved, e.g. cached key 3 with idPorezneGrupe now
        // 5 gives 3 ≠ 5 and a fresh load for 5; a matching key returns the cache without touching
        // the session.
        if (porezneGrupeIdKey  == null || !porezneGrupeIdKey.equals(__key)) {
            if (daoSession == null) {
                // Only reached when a load is needed, so a detached entity can still return a
                // relation it cached earlier under the same key.
                throw new DaoException("Entity is detached from DAO context");
            }
            PorezneGrupeDao targetDao = daoSession.getPorezneGrupeDao();
            // The load runs outside the lock, so two threads may both load, but whichever writes
            // last leaves cache and key consistent.
            PorezneGrupe porezneGrupeNew = (PorezneGrupe)targetDao.load(__key);
            // Cache and key are assigned together under the lock so a reader never pairs an object
            // with the key of another row.
            synchronized (this) {
                porezneGrupeCache = porezneGrupeNew;
            	porezneGrupeIdKey = __key;
            }
        }
        return porezneGrupeCache;
    }

    /** To-one relationship, resolved on first access. */
    public Grupe getGrupe() {
        long __key = this.idGrupe;
        // Same lazy, key-checked loading as getPorezneGrupe, applied to idGrupe and the group DAO.
        if (grupeIdKey  == null || !grupeIdKey.equals(__key)) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            GrupeDao targetDao = daoSession.getGrupeDao();
            Grupe grupeNew = (Grupe)targetDao.load(__key);
            synchronized (this) {
                grupeCache = grupeNew;
            	grupeIdKey = __key;
            }
        }
        return grupeCache;
    }

    // KEEP METHODS - put your custom methods here
    public void setNazivAndUpper(String naziv) {
        // Keeps nazivUpper in step with naziv, e.g. "kava" stores "KAVA"; a null argument throws
        // at toUpperCase after naziv has already been set.
        setNaziv(naziv);
        // toUpperCase() uses the default locale, so the stored upper-case text can vary with the
        // device's locale settings.
        setNazivUpper(naziv.toUpperCase());
    }
    // KEEP METHODS END

}
