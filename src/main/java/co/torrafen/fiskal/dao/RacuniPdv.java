/*
 * Plain entity holding an id, a base (osnovica), a rate (stopa) and idRacuni. RacuniPoreziBase
 * reads the base and rate through getTaxBase and getTaxRate.
 */
package co.torrafen.fiskal.dao;

import co.torrafen.fiskal.db.RacuniPoreziBase;

public class RacuniPdv extends RacuniPoreziBase {

    /**
     * Both fields are transient, so Java serialization skips the session and the DAO.
     */
    private transient DaoSession daoSession;
    private transient RacuniPdvDao racuniPdvDao;

    private Long id;
    private long osnovica;
    private long stopa;
    private Long idRacuni;


    public RacuniPdv() {
    }

    public RacuniPdv(Long id, long osnovica, long stopa, Long idRacuni) {
        this.id = id;
        this.osnovica = osnovica;
        this.stopa = stopa;
        this.idRacuni = idRacuni;
    }

    /**
     * A null session also clears racuniPdvDao, so the two fields never point to different
     * sessions.
     */
    public void setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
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
