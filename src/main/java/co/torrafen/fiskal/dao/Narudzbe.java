/*
 * Holds one row of the NARUDZBE table and exposes it through the Stavke interface, with
 * getQuantity, getPrice, getOpis, getIdArtikli, getDiscountPercent, getTaxGroup and getArticle
 * marked as overrides. NarudzbeDao fills instances through the twelve-argument constructor or the
 * setters, then calls setDaoSession. The three to-one getters need that session to load related
 * rows, and update and delete need it to reach the DAO. Each to-one getter caches the loaded
 * object together with the key it was loaded for. It loads again only when the persisted foreign
 * key field no longer matches that key.
 */
package co.torrafen.fiskal.dao;

import co.torrafen.fiskal.db.Stavke;

import de.greenrobot.dao.DaoException;

/**
 * Entity mapped to table "NARUDZBE".
 */
public class Narudzbe implements Stavke {

    /**
     * Primary key. On a new entity it stays null until NarudzbeDao.updateKeyAfterInsert sets it
     * from the SQLite row id after insert.
     */
    private Long id;
    /** Not-null value. */
    private long kolicina;
    /** Not-null value. */
    private long cijena;
    private Integer brojStola;
    private long redoslijed;
    private String opis;
    /**
     * Stored as INTEGER 1 or 0. A null is written as SQL NULL and read back as null, so true,
     * false and unset all survive a round trip.
     */
    private Boolean naruceno;
    private Long idOperateri;
    private Long idArtikli;
    private Long idPorezneGrupe;
    /**
     * Returned by getDiscountPercent. It is primitive, so an entity from the no-arg constructor
     * starts at 0.0.
     */
    private double popustPosto;
    /**
     * Primitive and NOT NULL in the table. NarudzbeDao.findByNarudzbeHdrId matches on this column
     * to build a header's item list.
     */
    private long idNarudzbeHdr;

    /**
     * Transient, so it is not part of the entity's state. It is set by setDaoSession when the DAO
     * attaches the entity.
     */
    private transient DaoSession daoSession;
    private transient NarudzbeDao narudzbeDao;
    /**
     * Cached related rows. porezneGrupeId, operateriId and artikliId record the key each cache was
     * loaded for, and are kept apart from the persisted idPorezneGrupe, idOperateri and idArtikli.
     */
    private PorezneGrupe porezneGrupe;
    private Long porezneGrupeId;
    private Operateri operateri;
    private Long operateriId;
    private Artikli artikli;
    private Long artikliId;

    public Narudzbe() {
    }

    public Narudzbe(Long id, long kolicina, long cijena, Integer brojStola, long redoslijed, String opis, Boolean naruceno, Long idOperateri, Long idArtikli, Long idPorezneGrupe, double popustPosto, long idNarudzbeHdr) {
        this.id = id;
        this.kolicina = kolicina;
        this.cijena = cijena;
        this.brojStola = brojStola;
        this.redoslijed = redoslijed;
        this.opis = opis;
        this.naruceno = naruceno;
        this.idOperateri = idOperateri;
        this.idArtikli = idArtikli;
        this.idPorezneGrupe = idPorezneGrupe;
        this.popustPosto = popustPosto;
        this.idNarudzbeHdr = idNarudzbeHdr;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // Deriving the DAO from the session means a null session also clears narudzbeDao. After
        // that, update and delete throw DaoException.
        narudzbeDao = daoSession != null ? daoSession.getNarudzbeDao() : null;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    /** Not-null value. */
    @Override
    public long getQuantity() {
        return kolicina;
    }

    public void setKolicina(long kolicina) {
        this.kolicina = kolicina;
    }

    /** Not-null value. */
    @Override
    public long getPrice() {
        return cijena;
    }

    public void setCijena(long cijena) {
        this.cijena = cijena;
    }

    public Integer getBrojStola() {
        return brojStola;
    }

    public void setBrojStola(Integer brojStola) {
        this.brojStola = brojStola;
    }

    public long getRedoslijed() {
        return redoslijed;
    }

    public void setRedoslijed(long redoslijed) {
        this.redoslijed = redoslijed;
    }

    @Override
    public String getOpis() {
        return opis;
    }

    public void setOpis(String opis) {
        this.opis = opis;
    }

    public Boolean getNaruceno() {
        return naruceno;
    }

    public void setNaruceno(Boolean naruceno) {
        this.naruceno = naruceno;
    }

    public Long getIdOperateri() {
        return idOperateri;
    }

    public void setIdOperateri(Long idOperateri) {
        this.idOperateri = idOperateri;
    }

    @Override
    public Long getIdArtikli() {
        return idArtikli;
    }

    public void setIdArtikli(Long idArtikli) {
        this.idArtikli = idArtikli;
    }

    public Long getIdPorezneGrupe() {
        return idPorezneGrupe;
    }

    public void setIdPorezneGrupe(Long idPorezneGrupe) {
        this.idPorezneGrupe = idPorezneGrupe;
    }

    /** Not-null value. */
    @Override
    public double getDiscountPercent() {
        return popustPosto;
    }

    public void setPopustPosto(double popustPosto) {
        this.popustPosto = popustPosto;
    }

    public long getIdNarudzbeHdr() {
        return idNarudzbeHdr;
    }

    public void setIdNarudzbeHdr(long idNarudzbeHdr) {
        this.idNarudzbeHdr = idNarudzbeHdr;
    }

    /** To-one relationship, resolved on first access. */
    @Override
    public PorezneGrupe getTaxGroup() {
        Long __key = this.idPorezneGrupe;
        // Loads again when nothing is cached yet or when idPorezneGrupe changed since the last
        // load. Example: after a load for key 5, setIdPorezneGrupe(7) makes 5 differ from 7, and
        // the next call loads group 7. While idPorezneGrupe is null the cached key stays null, so
        // every call reaches load.
        if (porezneGrupeId == null || !porezneGrupeId.equals(__key)) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            // The load runs without the lock. Only the two assignments below are synchronized, so
            // the cached object and its key are written together.
            PorezneGrupe porezneGrupeNew = (PorezneGrupe) daoSession.getPorezneGrupeDao().load(__key);
            synchronized (this) {
                porezneGrupe = porezneGrupeNew;
            	porezneGrupeId = __key;
            }
        }
        return porezneGrupe;
    }

    /** To-one relationship, resolved on first access. */
    public Operateri getOperateri() {
        Long __key = this.idOperateri;
        if (operateriId == null || !operateriId.equals(__key)) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            Operateri operateriNew = (Operateri) daoSession.getOperateriDao().load(__key);
            synchronized (this) {
                operateri = operateriNew;
            	operateriId = __key;
            }
        }
        return operateri;
    }

    /** To-one relationship, resolved on first access. */
    @Override
    public Artikli getArticle() {
        Long __key = this.idArtikli;
        if (artikliId == null || !artikliId.equals(__key)) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            Artikli artikliNew = (Artikli) daoSession.getArtikliDao().load(__key);
            synchronized (this) {
                artikli = artikliNew;
            	artikliId = __key;
            }
        }
        return artikli;
    }

    public void setArtikli(Artikli artikli) {
        synchronized (this) {
            this.artikli = artikli;
            // Rewrites the persisted foreign key and the cache key together, so getArticle returns
            // this object without a reload. Nothing is stored here; update writes the new key to
            // the table.
            idArtikli = artikli == null ? null : artikli.getId();
            artikliId = idArtikli;
        }
    }

    /** Updates this entity through its DAO. */
    public void update() {
        // Needs an attached entity, one whose session was set through the DAO's attachEntity.
        // Otherwise it throws before reaching the DAO.
        if (narudzbeDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        narudzbeDao.update(this);
    }

    /** Deletes this entity through its DAO. */
    public void delete() {
        if (narudzbeDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        narudzbeDao.delete(this);
    }

}
