/*
 * Holds one RACUNI_STAVKE row and presents it through Stavke and RacuniStavkeBase. Quantity,
 * price, rates, discount and related values come straight from the stored columns through the
 * overriding getters. getReceipt, getArticle and getTaxGroup load the linked Racuni, Artikli and
 * PorezneGrupe through the DaoSession on first use. Each relation caches the loaded object along
 * with the key it was loaded for, and loads again whenever the foreign-key field no longer matches
 * that key. setArtikli and setPorezneGrupe update the object, the foreign key and the cached key
 * together.
 */
package co.torrafen.fiskal.dao;

import co.torrafen.fiskal.db.RacuniStavkeBase;
import co.torrafen.fiskal.db.Stavke;

import de.greenrobot.dao.DaoException;

/**
 * Entity mapped to table "RACUNI_STAVKE".
 */
public class RacuniStavke extends RacuniStavkeBase implements Stavke {

    private Long id;
    private long kolicina;
    private long cijena;
    /**
     * The rates are plain ints here, while pdv0razlog below is a nullable Integer.
     */
    private int stopaPdv;
    private int stopaPnp;
    private String jmj;
    private String sifra;
    private String opis;
    private double popustPosto;
    private long povratnaNaknada;
    private Long idRacuni;
    private Long idArtikli;
    private Long idPorezneGrupe;
    private Integer pdv0razlog;
    private long listCijena;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /**
     * Each cache key is the foreign-key value the matching cached object was loaded for. A
     * mismatch with the idXxx field triggers a reload.
     */
    private Long racuniKey;
    private Long artikliKey;
    private Long porezneGrupeKey;

    private transient RacuniStavkeDao racuniStavkeDao;

    /**
     * Cached related objects. They are valid only while the matching cache key equals the current
     * foreign-key field.
     */
    private Racuni racuni;
    private Artikli artikli;
    private PorezneGrupe porezneGrupe;

    public RacuniStavke() {
    }

    /**
     * The parameter order is the column order the DAO reads, with listCijena last.
     */
    public RacuniStavke(Long id, long kolicina, long cijena, int stopaPdv, int stopaPnp, String jmj, String sifra, String opis, double popustPosto, long povratnaNaknada, Long idRacuni, Long idArtikli, Long idPorezneGrupe, Integer pdv0razlog, long listCijena) {
        this.id = id;
        this.kolicina = kolicina;
        this.cijena = cijena;
        this.stopaPdv = stopaPdv;
        this.stopaPnp = stopaPnp;
        this.jmj = jmj;
        this.sifra = sifra;
        this.opis = opis;
        this.popustPosto = popustPosto;
        this.povratnaNaknada = povratnaNaknada;
        this.idRacuni = idRacuni;
        this.idArtikli = idArtikli;
        this.idPorezneGrupe = idPorezneGrupe;
        this.pdv0razlog = pdv0razlog;
        this.listCijena = listCijena;
    }

    /**
     * A null session also clears the cached RacuniStavkeDao.
     */
    public void setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        racuniStavkeDao = daoSession != null ? daoSession.getRacuniStavkeDao() : null;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    @Override
    public long getQuantity() {
        return kolicina;
    }

    public void setKolicina(long kolicina) {
        this.kolicina = kolicina;
    }

    @Override
    public long getPrice() {
        return cijena;
    }

    public void setCijena(long cijena) {
        this.cijena = cijena;
    }

    @Override
    public int getTaxRate() {
        return stopaPdv;
    }

    public void setStopaPdv(int stopaPdv) {
        this.stopaPdv = stopaPdv;
    }

    @Override
    public int getSurchargeRate() {
        return stopaPnp;
    }

    public void setStopaPnp(int stopaPnp) {
        this.stopaPnp = stopaPnp;
    }

    @Override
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

    @Override
    public String getOpis() {
        return opis;
    }

    public void setOpis(String opis) {
        this.opis = opis;
    }

    @Override
    public double getDiscountPercent() {
        return popustPosto;
    }

    public void setPopustPosto(double popustPosto) {
        this.popustPosto = popustPosto;
    }

    @Override
    public long getPovratnaNaknada() {
        return povratnaNaknada;
    }

    public void setPovratnaNaknada(long povratnaNaknada) {
        this.povratnaNaknada = povratnaNaknada;
    }

    public Long getIdRacuni() {
        return idRacuni;
    }

    public void setIdRacuni(Long idRacuni) {
        this.idRacuni = idRacuni;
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

    public Integer getPdv0razlog() {
        return pdv0razlog;
    }

    public void setPdv0razlog(Integer pdv0razlog) {
        this.pdv0razlog = pdv0razlog;
    }

    public long getListCijena() {
        return listCijena;
    }

    public void setListCijena(long listCijena) {
        this.listCijena = listCijena;
    }

    /** To-one relationship, resolved on first access. */
    @Override
    public Racuni getReceipt() {
        // The foreign key is read once, so the load and the cache key below use the same value
        // even if idRacuni changes meanwhile.
        Long __key = this.idRacuni;
        // If idRacuni changes from 5 to 7 after a load, racuniKey is still 5, so the Racuni is
        // loaded again. When idRacuni is null, racuniKey stays null and every call goes back to
        // the load.
        if (racuniKey == null || !racuniKey.equals(__key)) {
            // The session is needed only when a load is due. A cached object is returned even from
            // a detached entity.
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            RacuniDao targetDao = daoSession.getRacuniDao();
            // The load runs outside the lock. The lock below only makes the object and its key
            // change together.
            Racuni racuniNew = (Racuni) targetDao.load(__key);
            synchronized (this) {
                racuni = racuniNew;
            	racuniKey = __key;
            }
        }
        return racuni;
    }

    /** To-one relationship, resolved on first access. */
    @Override
    public Artikli getArticle() {
        // Reads the key once so the load and the cache key agree.
        Long __key = this.idArtikli;
        // A reload happens when nothing has been cached yet or when idArtikli was changed after
        // the last load.
        if (artikliKey == null || !artikliKey.equals(__key)) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            ArtikliDao targetDao = daoSession.getArtikliDao();
            Artikli artikliNew = (Artikli) targetDao.load(__key);
            synchronized (this) {
                artikli = artikliNew;
            	artikliKey = __key;
            }
        }
        return artikli;
    }

    /**
     * Keeps object, foreign key and cache key consistent, so getArticle returns the passed object
     * without loading. An Artikli with no id sets all three to null, so the next getArticle loads
     * again.
     */
    public void setArtikli(Artikli artikli) {
        synchronized (this) {
            this.artikli = artikli;
            idArtikli = artikli == null ? null : artikli.getId();
            artikliKey = idArtikli;
        }
    }

    /** To-one relationship, resolved on first access. */
    @Override
    public PorezneGrupe getTaxGroup() {
        // Same caching scheme as getReceipt, keyed on idPorezneGrupe.
        Long __key = this.idPorezneGrupe;
        if (porezneGrupeKey == null || !porezneGrupeKey.equals(__key)) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            PorezneGrupeDao targetDao = daoSession.getPorezneGrupeDao();
            // Loaded outside the lock, then stored together with its key.
            PorezneGrupe porezneGrupeNew = (PorezneGrupe) targetDao.load(__key);
            synchronized (this) {
                porezneGrupe = porezneGrupeNew;
            	porezneGrupeKey = __key;
            }
        }
        return porezneGrupe;
    }

    /**
     * Sets the object, idPorezneGrupe and the cache key as one step under the lock, so getTaxGroup
     * does not reload after this call.
     */
    public void setPorezneGrupe(PorezneGrupe porezneGrupe) {
        synchronized (this) {
            this.porezneGrupe = porezneGrupe;
            idPorezneGrupe = porezneGrupe == null ? null : porezneGrupe.getId();
            porezneGrupeKey = idPorezneGrupe;
        }
    }

}
