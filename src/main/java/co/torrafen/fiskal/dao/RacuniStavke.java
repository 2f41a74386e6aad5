package co.torrafen.fiskal.dao;

import co.torrafen.fiskal.db.RacuniStavkeBase;
import co.torrafen.fiskal.db.Stavke;

import d.a.a.d_2;

/**
 * Entity mapped to table "RACUNI_STAVKE".
 */
public class RacuniStavke extends RacuniStavkeBase implements Stavke {

    /**
     * The wrapper-typed fields (id, racuniId, artikliId, porezneGrupeId, count) may hold null.
     * Primitive fields always hold a value, 0 by default.
     */
    private Long id;
    private long quantity;
    private long unitPrice;
    private int position;
    private int taxRate;
    private String name;
    private String note;
    private String code;
    private double amount;
    private long total;
    private Long racuniId;
    private Long artikliId;
    private Long porezneGrupeId;
    private Integer count;
    private long discount;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /**
     * Each key records the id its cached related object was loaded for. When the key differs from
     * the current id field, the object is reloaded.
     */
    private Long racuniKey;
    private Long artikliKey;
    private Long porezneGrupeKey;

    private transient RacuniStavkeDao racuniStavkeDao;

    private Racuni racuni;
    private Artikli artikli;
    private PorezneGrupe porezneGrupe;

    public RacuniStavke() {
    }

    public RacuniStavke(Long id, long quantity, long unitPrice, int position, int taxRate, String name, String note, String code, double amount, long total, Long racuniId, Long artikliId, Long porezneGrupeId, Integer count, long discount) {
        this.id = id;
        this.quantity = quantity;
        this.unitPrice = unitPrice;
        this.position = position;
        this.taxRate = taxRate;
        this.name = name;
        this.note = note;
        this.code = code;
        this.amount = amount;
        this.total = total;
        this.racuniId = racuniId;
        this.artikliId = artikliId;
        this.porezneGrupeId = porezneGrupeId;
        this.count = count;
        this.discount = discount;
    }

    public void setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // A null session also clears the cached DAO.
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
        return quantity;
    }

    public void setQuantity(long quantity) {
        this.quantity = quantity;
    }

    @Override
    public long getPrice() {
        return unitPrice;
    }

    public void setUnitPrice(long unitPrice) {
        this.unitPrice = unitPrice;
    }

    @Override
    public int getTaxRate() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    @Override
    public int getSurchargeRate() {
        return taxRate;
    }

    public void setTaxRate(int taxRate) {
        this.taxRate = taxRate;
    }

    @Override
    public String getItemName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    @Override
    public String getName() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    @Override
    public double getDiscountPercent() {
        return amount;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    @Override
    public long getDiscountValue() {
        return total;
    }

    public void setTotal(long total) {
        this.total = total;
    }

    public Long getRacuniId() {
        return racuniId;
    }

    public void setRacuniId(Long racuniId) {
        this.racuniId = racuniId;
    }

    @Override
    public Long getTaxGroupId() {
        return artikliId;
    }

    public void setArtikliId(Long artikliId) {
        this.artikliId = artikliId;
    }

    public Long getPorezneGrupeId() {
        return porezneGrupeId;
    }

    public void setPorezneGrupeId(Long porezneGrupeId) {
        this.porezneGrupeId = porezneGrupeId;
    }

    public Integer getCount() {
        return count;
    }

    public void setCount(Integer count) {
        this.count = count;
    }

    public long getDiscount() {
        return discount;
    }

    public void setDiscount(long discount) {
        this.discount = discount;
    }

    /** To-one relationship, resolved on first access. */
    @Override
    public Racuni getReceipt() {
        // The id is read once, so the comparison, the load and the stored key all use the same
        // value even if racuniId changes meanwhile.
        Long __key = this.racuniId;
        if (racuniKey == null || !racuniKey.equals(__key)) {
            // Without a session, the getter can only return an object that is already resolved.
            // Any needed reload throws instead.
            if (daoSession == null) {
                throw new d_2("Entity is detached from DAO context");
            }
            RacuniDao targetDao = daoSession.getRacuniDao();
            // The load runs outside the lock. Only the object and its key are assigned together
            // under it, so a reader never sees one updated without the other.
            Racuni racuniNew = (Racuni) targetDao.c(__key);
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
        // This uses the same caching as getReceipt, keyed on artikliId.
        Long __key = this.artikliId;
        if (artikliKey == null || !artikliKey.equals(__key)) {
            if (daoSession == null) {
                throw new d_2("Entity is detached from DAO context");
            }
            ArtikliDao targetDao = daoSession.getArtikliDao();
            Artikli artikliNew = (Artikli) targetDao.c(__key);
            synchronized (this) {
                artikli = artikliNew;
            	artikliKey = __key;
            }
        }
        return artikli;
    }

    public void setArtikli(Artikli artikli) {
        synchronized (this) {
            this.artikli = artikli;
            // Setting the object, the id and the key together marks the cache as current, so
            // getArticle returns this object without a query. A null argument clears artikliId.
            artikliId = artikli == null ? null : artikli.getId();
            artikliKey = artikliId;
        }
    }

    /** To-one relationship, resolved on first access. */
    @Override
    public PorezneGrupe getTaxGroup() {
        // This uses the same caching as getReceipt, keyed on porezneGrupeId.
        Long __key = this.porezneGrupeId;
        if (porezneGrupeKey == null || !porezneGrupeKey.equals(__key)) {
            if (daoSession == null) {
                throw new d_2("Entity is detached from DAO context");
            }
            PorezneGrupeDao targetDao = daoSession.getPorezneGrupeDao();
            PorezneGrupe porezneGrupeNew = (PorezneGrupe) targetDao.c(__key);
            synchronized (this) {
                porezneGrupe = porezneGrupeNew;
            	porezneGrupeKey = __key;
            }
        }
        return porezneGrupe;
    }

    public void setPorezneGrupe(PorezneGrupe porezneGrupe) {
        synchronized (this) {
            this.porezneGrupe = porezneGrupe;
            // Setting the object, the id and the key at once lets getTaxGroup return this object
            // without a query. A null argument clears porezneGrupeId.
            porezneGrupeId = porezneGrupe == null ? null : porezneGrupe.getId();
            porezneGrupeKey = porezneGrupeId;
        }
    }

}
