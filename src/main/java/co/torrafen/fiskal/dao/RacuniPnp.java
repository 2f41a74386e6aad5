/*
 * Holds one RACUNI_PNP row: key, base, rate and linked ID_RACUNI. Base and rate are exposed
 * through the RacuniPoreziBase overrides getTaxBase and getTaxRate, so code written against the
 * base type reads them without knowing this table.
 */
package co.torrafen.fiskal.dao;

import co.torrafen.fiskal.db.RacuniPoreziBase;

/**
 * Entity mapped to table "RACUNI_PNP".
 */
public class RacuniPnp extends RacuniPoreziBase {

    private Long id;
    private long osnovica;
    private long stopa;
    private Long idRacuni;

    private transient DaoSession daoSession;
    private transient RacuniPnpDao racuniPnpDao;

    public RacuniPnp() {
    }

    /**
     * Argument order matches the column order that RacuniPnpDao.readEntity reads: id, OSNOVICA,
     * STOPA, ID_RACUNI.
     */
    public RacuniPnp(Long id, long osnovica, long stopa, Long idRacuni) {
        this.id = id;
        this.osnovica = osnovica;
        this.stopa = stopa;
        this.idRacuni = idRacuni;
    }

    /**
     * Called by the DAO on attach. A null session also clears the cached DAO reference.
     */
    public void setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        racuniPnpDao = daoSession != null ? daoSession.getRacuniPnpDao() : null;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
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
