/*
 * Holds one RACUNI_POREZI row: key, an optional name, base, rate and the linked ID_RACUNI. Base
 * and rate are reached through the getTaxBase and getTaxRate overrides of RacuniPoreziBase,
 * alongside the other tax types that share that base.
 */
package co.torrafen.fiskal.dao;

import co.torrafen.fiskal.db.RacuniPoreziBase;

/**
 * Entity mapped to table "RACUNI_POREZI".
 */
public class RacuniPorezi extends RacuniPoreziBase {

    private Long id;
    /**
     * Maps to a nullable TEXT column, so it may be null after loading.
     */
    private String naziv;
    private long osnovica;
    private long stopa;
    private Long idRacuni;

    private transient DaoSession daoSession;
    private transient RacuniPoreziDao racuniPoreziDao;

    public RacuniPorezi() {
    }

    /**
     * Argument order follows the column order that RacuniPoreziDao.readEntity reads: id, NAZIV,
     * OSNOVICA, STOPA, ID_RACUNI.
     */
    public RacuniPorezi(Long id, String naziv, long osnovica, long stopa, Long idRacuni) {
        this.id = id;
        this.naziv = naziv;
        this.osnovica = osnovica;
        this.stopa = stopa;
        this.idRacuni = idRacuni;
    }

    /**
     * Set by the DAO when it attaches the entity. A null session also clears the cached DAO.
     */
    public void setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        racuniPoreziDao = daoSession != null ? daoSession.getRacuniPoreziDao() : null;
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

    @Override
    public long getTaxBase() {
        return osnovica;
    }

    public void setOsnovica(long osnovica) {
        this.osnovica = osnovica;
    }

    @Override
    public long getTaxRate() {
        return stopa;
    }

    public void setStopa(long stopa) {
        this.stopa = stopa;
    }

    public Long getIdRacuni() {
        return idRacuni;
    }

    public void setIdRacuni(Long idRacuni) {
        this.idRacuni = idRacuni;
    }

}
