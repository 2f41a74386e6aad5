/*
 * Marks rows of six entity tables as deleted instead of removing them. Each method loads all rows
 * of one table through the DAO of the session given to the constructor and sets the deleted flag
 * to true on every loaded entity. It then writes the whole list back with one updateInTx call. The
 * methods do not depend on each other and can be called in any order.
 */
package co.torrafen.fiskal.db;

import co.torrafen.fiskal.dao.Artikli;
import co.torrafen.fiskal.dao.DaoSession;
import co.torrafen.fiskal.dao.Grupe;
import co.torrafen.fiskal.dao.NaciniPlacanja;
import co.torrafen.fiskal.dao.Operateri;
import co.torrafen.fiskal.dao.Partneri;
import co.torrafen.fiskal.dao.PorezneGrupe;

import java.util.List;

public class DeleteStoMozes {

    /**
     * All DAOs used below come from this one session, so they share its entity cache.
     */
    private DaoSession daoSession;

    public DeleteStoMozes(DaoSession daoSession) {
        this.daoSession = daoSession;
    }

    public void deletePartneri() {
        List<Partneri> list = daoSession.getPartneriDao().loadAll();
        for(Partneri item : list){
            item.setDeleted(Boolean.TRUE);
        }
        // The whole list is written in a single transaction, so a failure leaves none of the flags
        // stored. An empty table gives an empty update.
        daoSession.getPartneriDao().updateInTx(list);
    }

    public void deleteOperateri() {
        List<Operateri> list = daoSession.getOperateriDao().loadAll();
        for(Operateri item : list){
            item.setDeleted(Boolean.TRUE);
        }
        daoSession.getOperateriDao().updateInTx(list);
    }

    public void deleteNaciniPlacanja() {

        List<NaciniPlacanja> list = daoSession.getNaciniPlacanjaDao().loadAll();
        for(NaciniPlacanja item : list){
            item.setDeleted(Boolean.TRUE);
        }
        daoSession.getNaciniPlacanjaDao().updateInTx(list);
    }

    public void deleteGrupe() {

        List<Grupe> list = daoSession.getGrupeDao().loadAll();
        for(Grupe item : list){
            item.setDeleted(Boolean.TRUE);
        }
        daoSession.getGrupeDao().updateInTx(list);
    }

    public void deletePorezneGrupe() {

        List<PorezneGrupe> list = daoSession.getPorezneGrupeDao().loadAll();
        for(PorezneGrupe item : list){
            item.setDeleted(Boolean.TRUE);
        }
        daoSession.getPorezneGrupeDao().updateInTx(list);
    }

    public void deleteArtikli() {

        // Clearing the session's entity cache first makes loadAll read article rows from the
        // database. Without it, loadAll could return entities cached earlier in this session with
        // older field values.
        daoSession.clear();

        List<Artikli> list = daoSession.getArtikliDao().loadAll();
        for(Artikli item : list){
            item.setDeleted(Boolean.TRUE);
        }
        daoSession.getArtikliDao().updateInTx(list);
    }

}
