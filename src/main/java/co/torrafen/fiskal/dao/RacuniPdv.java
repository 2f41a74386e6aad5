package co.torrafen.fiskal.dao;

import co.torrafen.fiskal.db.RacuniPoreziBase;

public class RacuniPdv extends RacuniPoreziBase {

    /**
     * Transient, so Java serialization skips the session and DAO. A deserialized instance has both
     * null until setDaoSession is called again.
     */
    private transient DaoSession daoSession;
    private transient RacuniPdvDao racuniPdvDao;

    private Long id;
    private long osnovica;
    private long iznosPdv;
    private Long idStopa;


    public RacuniPdv() {
    }

    public RacuniPdv(Long id, long osnovica, long iznosPdv, Long idStopa) {
        this.id = id;
        this.osnovica = osnovica;
        this.iznosPdv = iznosPdv;
        this.idStopa = idStopa;
    }

    public void setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // Passing null clears the cached DAO too, so the two fields never refer to different
        // sessions.
        racuniPdvDao = daoSession != null ? daoSession.getRacuniPdvDao() : null;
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
        return iznosPdv;
    }

    public void setIznosPdv(long iznosPdv) {
        this.iznosPdv = iznosPdv;
    }

    public Long getIdStopa() {
        return idStopa;
    }

    public void setIdStopa(Long idStopa) {
        this.idStopa = idStopa;
    }

}
