/*
 * Holds one row of the NARUDZBE_HDR table. It extends NarudzbeHdrBase, with getGlobalDiscount,
 * getOrderItems and refresh marked as overrides. NarudzbeHdrDao builds instances and calls
 * setDaoSession, which the two relationship getters, update and delete all need. getPartneri
 * caches the partner together with the key it was loaded for. getOrderItems loads the header's
 * item rows once through NarudzbeDao.findByNarudzbeHdrId and keeps that list until refresh clears
 * it.
 */
package co.torrafen.fiskal.dao;

import co.torrafen.fiskal.db.NarudzbeHdrBase;

import de.greenrobot.dao.DaoException;

import java.util.List;

/**
 * Entity mapped to table "NARUDZBE_HDR".
 */
public class NarudzbeHdr extends NarudzbeHdrBase{

    /**
     * Primary key. getOrderItems passes it to a long parameter, so it must be non-null by then; a
     * null id throws NullPointerException on unboxing.
     */
    private Long id;
    private String napomena;
    private Long idPartneri;
    private Long idOperateri;
    /** Not-null value. */
    private double popustPosto;
    private Integer brojStola;
    /** Not-null value. */
    private int rokPlacanja;
    private String transactionId;
    private String token;
    private Long idMoneta;
    /**
     * Primitive, so a header built with the no-arg constructor starts at false. It is stored as 1
     * or 0.
     */
    private boolean reverseCharge;

    private transient DaoSession daoSession;
    private transient NarudzbeHdrDao narudzbeHdrDao;
    private Partneri partneri;
    /**
     * The key the cached partneri was loaded for. Every getPartneri call compares it with the
     * persisted idPartneri.
     */
    private Long partneriId;
    /**
     * Cached item rows. Null means they are not loaded yet or were cleared by refresh.
     */
    private List<Narudzbe> narudzbeList;

    public NarudzbeHdr() {
    }

    public NarudzbeHdr(Long id, String napomena, Long idPartneri, Long idOperateri, double popustPosto, Integer brojStola, int rokPlacanja, String transactionId, String token, Long idMoneta, boolean reverseCharge) {
        this.id = id;
        this.napomena = napomena;
        this.idPartneri = idPartneri;
        this.idOperateri = idOperateri;
        this.popustPosto = popustPosto;
        this.brojStola = brojStola;
        this.rokPlacanja = rokPlacanja;
        this.transactionId = transactionId;
        this.token = token;
        this.idMoneta = idMoneta;
        this.reverseCharge = reverseCharge;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // A null session also clears the DAO, after which update and delete throw DaoException.
        narudzbeHdrDao = daoSession != null ? daoSession.getNarudzbeHdrDao() : null;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getNapomena() {
        return napomena;
    }

    public void setNapomena(String napomena) {
        this.napomena = napomena;
    }

    public Long getIdPartneri() {
        return idPartneri;
    }

    public void setIdPartneri(Long idPartneri) {
        this.idPartneri = idPartneri;
    }

    public Long getIdOperateri() {
        return idOperateri;
    }

    public void setIdOperateri(Long idOperateri) {
        this.idOperateri = idOperateri;
    }

    /** Not-null value. */
    @Override
    public double getGlobalDiscount() {
        return popustPosto;
    }

    public void setPopustPosto(double popustPosto) {
        this.popustPosto = popustPosto;
    }

    public Integer getBrojStola() {
        return brojStola;
    }

    public void setBrojStola(Integer brojStola) {
        this.brojStola = brojStola;
    }

    /** Not-null value. */
    public int getRokPlacanja() {
        return rokPlacanja;
    }

    public void setRokPlacanja(int rokPlacanja) {
        this.rokPlacanja = rokPlacanja;
    }

    public String getTransactionId() {
        return transactionId;
    }

    public void setTransactionId(String transactionId) {
        this.transactionId = transactionId;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public Long getIdMoneta() {
        return idMoneta;
    }

    public void setIdMoneta(Long idMoneta) {
        this.idMoneta = idMoneta;
    }

    /** Not-null value. */
    public boolean isReverseCharge() {
        return reverseCharge;
    }

    public void setReverseCharge(boolean reverseCharge) {
        this.reverseCharge = reverseCharge;
    }

    /** To-one relationship, resolved on first access. */
    public Partneri getPartneri() {
        Long __key = this.idPartneri;
        // Loads again when nothing is cached or when idPartneri changed since the last load. While
        // idPartneri is null the cache key stays null, so each call loads again.
        if (partneriId == null || !partneriId.equals(__key)) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            Partneri partneriNew = (Partneri) daoSession.getPartneriDao().load(__key);
            synchronized (this) {
                partneri = partneriNew;
            	partneriId = __key;
            }
        }
        return partneri;
    }

    public void setPartneri(Partneri partneri) {
        synchronized (this) {
            this.partneri = partneri;
            // Keeps the persisted key and the cache key equal to the new partner's id, so
            // getPartneri skips the load. Passing null clears both.
            idPartneri = partneri == null ? null : partneri.getId();
            partneriId = idPartneri;
        }
    }

    /** To-many relationship, resolved on first access (and after reset). Changes to to-many relations are not persisted, make changes to the target entity. */
    @Override
    public List<Narudzbe> getOrderItems() {
        if (narudzbeList == null) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            // The query runs without holding the lock. Only the assignment below is synchronized.
            List<Narudzbe> narudzbeListNew = daoSession.getNarudzbeDao()
            		.findByNarudzbeHdrId(id);
            synchronized (this) {
                // Checks again under the lock. If another thread stored its list first, that list
                // is kept and this result is dropped, so concurrent first callers get the same
                // list object.
                if(narudzbeList == null) {
                    narudzbeList = narudzbeListNew;
                }
            }
        }
        return narudzbeList;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    @Override
    public synchronized void refresh() {
        // Synchronized with the assignment in getOrderItems. After this, the next getOrderItems
        // call runs the query again.
        narudzbeList = null;
    }

    /** Updates this entity through its DAO. */
    public void update() {
        // Needs an attached entity; otherwise it throws before reaching the DAO.
        if (narudzbeHdrDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        narudzbeHdrDao.update(this);
    }

    /** Deletes this entity through its DAO. */
    public void delete() {
        if (narudzbeHdrDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        narudzbeHdrDao.delete(this);
    }

}
