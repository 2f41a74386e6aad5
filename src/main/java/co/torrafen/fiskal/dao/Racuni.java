/*
 * Holds one RACUNI row in memory together with lazily loaded links to related rows, and supplies
 * the RacuniBase accessors on top of those fields. The foreign keys idOperateri, idPartneri,
 * idNaciniPlacanja, idZ, oznakaNpu and idMoneta are resolved by the matching get methods through
 * the DaoSession and cached alongside the key they were loaded for. Four child lists are fetched
 * by this row's id on first access and kept until their reset method is called. Relation loads and
 * delete, update and refresh need setDaoSession to have been called with a non-null session;
 * otherwise they throw DaoException.
 */
package co.torrafen.fiskal.dao;

import java.util.List;

import co.torrafen.fiskal.db.RacuniBase;
import co.torrafen.fiskal.util.Common;

import de.greenrobot.dao.DaoException;

/**
 * Entity mapped to table RACUNI.
 */
public class Racuni extends RacuniBase {

    /**
     * Null until inserted. It is also the value the four child lists are looked up by, so each
     * list reflects the id at the time of its first access.
     */
    private Long id;
    private String uuid;
    private String zastitniKod;
    private String jir;
    private boolean fiskaliziran;
    private String greske;
    private boolean storniran;
    private boolean naknadnoDostavljen;
    /**
     * Amounts are kept as long values; getTotalAmount returns this one, not ukupanIznosZaPlatiti.
     */
    private long ukupanIznos;
    /**
     * The boxed Long amounts may be null, unlike the primitive ones, which default to 0 in a
     * Racuni built with the no-argument constructor.
     */
    private Long iznosKojiNePodlijeze;
    private Long iznosOslobodjenPdv;
    private Long iznosMarze;
    private String oznakaParagon;
    private String specificnaNamjena;
    private Long oznakaRacuna;
    private String oznakaPP;
    /**
     * This is the key getNpu resolves; oznakaNpuString is a separate text field that setNpu does
     * not change.
     */
    private Long oznakaNpu;
    /**
     * isPaidInCash compares this text. It is independent of idNaciniPlacanja and the
     * NaciniPlacanja relation, which setNaciniPlacanja changes without touching this field.
     */
    private String nacinPlacanja;
    private java.util.Date datumVrijeme;
    private java.util.Date datumVrijemeFiskalizacije;
    private boolean pdvJeUsustavu;
    /**
     * A nullable Integer, unlike the primitive int fields, so it can be absent.
     */
    private Integer r1r2;
    private double popustPosto;
    private long odgodaPlacanja;
    private Long povratnaNaknada;
    private boolean reverseCharge;
    private String razlogStorna;
    private String napomena2;
    private int izdanihKopija;
    private long ukupanIznosZaPlatiti;
    /**
     * Unlike the other foreign keys, this is a primitive long, so it always has a value (0 by
     * default) and setZ refuses null.
     */
    private long idZ;
    private Long idOperateri;
    private Long idPartneri;
    private Long idNaciniPlacanja;
    private Long idStorna;
    private int format_racuna;
    private Long idMoneta;
    /**
     * idStorna and idStorniranog are plain ids with no cached relation here; getOriginalRacun
     * loads the row named by idStorniranog on each call.
     */
    private Long idStorniranog;
    private String oznakaNpuString;
    private long ukupanIznosZaPlatitiValuta2;
    /** Not-null value. */
    private String Valuta2;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient RacuniDao myDao;

    /**
     * Each relation field pairs with a __resolvedKey holding the foreign key it was loaded or set
     * for; its get method reloads whenever the key and the foreign key differ.
     */
    private Operateri operateri;
    private Long operateri__resolvedKey;

    private Partneri partneri;
    private Long partneri__resolvedKey;

    private NaciniPlacanja naciniPlacanja;
    private Long naciniPlacanja__resolvedKey;

    private Z z;
    private Long z__resolvedKey;

    private Npu npu;
    private Long npu__resolvedKey;

    private Moneta moneta;
    private Long moneta__resolvedKey;

    /**
     * Each child list stays null until first fetched; a null list is what makes its getter query
     * again, and setting it back to null is all the reset methods do.
     */
    private List<RacuniStavke> racuniStavkeList;
    private List<RacuniPorezi> racuniPoreziList;
    private List<RacuniPdv> racuniPdvList;
    private List<RacuniPnp> racuniPnpList;

    public Racuni() {
    }

    public Racuni(Long id) {
        this.id = id;
    }

    /**
     * Parameters follow the field declaration order. Only stored fields are set, so every relation
     * and child list starts unresolved and is loaded on first access.
     */
    public Racuni(Long id, String uuid, String zastitniKod, String jir, boolean fiskaliziran, String greske, boolean storniran, boolean naknadnoDostavljen, long ukupanIznos, Long iznosKojiNePodlijeze, Long iznosOslobodjenPdv, Long iznosMarze, String oznakaParagon, String specificnaNamjena, Long oznakaRacuna, String oznakaPP, Long oznakaNpu, String nacinPlacanja, java.util.Date datumVrijeme, java.util.Date datumVrijemeFiskalizacije, boolean pdvJeUsustavu, Integer r1r2, double popustPosto, long odgodaPlacanja, Long povratnaNaknada, boolean reverseCharge, String razlogStorna, String napomena2, int izdanihKopija, long ukupanIznosZaPlatiti, long idZ, Long idOperateri, Long idPartneri, Long idNaciniPlacanja, Long idStorna, int format_racuna, Long idMoneta, Long idStorniranog, String oznakaNpuString, long ukupanIznosZaPlatitiValuta2, String Valuta2) {
        this.id = id;
        this.uuid = uuid;
        this.zastitniKod = zastitniKod;
        this.jir = jir;
        this.fiskaliziran = fiskaliziran;
        this.greske = greske;
        this.storniran = storniran;
        this.naknadnoDostavljen = naknadnoDostavljen;
        this.ukupanIznos = ukupanIznos;
        this.iznosKojiNePodlijeze = iznosKojiNePodlijeze;
        this.iznosOslobodjenPdv = iznosOslobodjenPdv;
        this.iznosMarze = iznosMarze;
        this.oznakaParagon = oznakaParagon;
        this.specificnaNamjena = specificnaNamjena;
        this.oznakaRacuna = oznakaRacuna;
        this.oznakaPP = oznakaPP;
        this.oznakaNpu = oznakaNpu;
        this.nacinPlacanja = nacinPlacanja;
        this.datumVrijeme = datumVrijeme;
        this.datumVrijemeFiskalizacije = datumVrijemeFiskalizacije;
        this.pdvJeUsustavu = pdvJeUsustavu;
        this.r1r2 = r1r2;
        this.popustPosto = popustPosto;
        this.odgodaPlacanja = odgodaPlacanja;
        this.povratnaNaknada = povratnaNaknada;
        this.reverseCharge = reverseCharge;
        this.razlogStorna = razlogStorna;
        this.napomena2 = napomena2;
        this.izdanihKopija = izdanihKopija;
        this.ukupanIznosZaPlatiti = ukupanIznosZaPlatiti;
        this.idZ = idZ;
        this.idOperateri = idOperateri;
        this.idPartneri = idPartneri;
        this.idNaciniPlacanja = idNaciniPlacanja;
        this.idStorna = idStorna;
        this.format_racuna = format_racuna;
        this.idMoneta = idMoneta;
        this.idStorniranog = idStorniranog;
        this.oznakaNpuString = oznakaNpuString;
        this.ukupanIznosZaPlatitiValuta2 = ukupanIznosZaPlatitiValuta2;
        this.Valuta2 = Valuta2;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // Passing null detaches the entity: myDao becomes null, and later delete, update or
        // refresh calls throw DaoException, as does any relation get that still needs a load.
        myDao = daoSession != null ? daoSession.getRacuniDao() : null;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getZastitniKod() {
        return zastitniKod;
    }

    public void setZastitniKod(String zastitniKod) {
        this.zastitniKod = zastitniKod;
    }

    public String getJir() {
        return jir;
    }

    public void setJir(String jir) {
        this.jir = jir;
    }

    public boolean getFiskaliziran() {
        return fiskaliziran;
    }

    public void setFiskaliziran(boolean fiskaliziran) {
        this.fiskaliziran = fiskaliziran;
    }

    public String getGreske() {
        return greske;
    }

    public void setGreske(String greske) {
        this.greske = greske;
    }

    public boolean getStorniran() {
        return storniran;
    }

    public void setStorniran(boolean storniran) {
        this.storniran = storniran;
    }

    public boolean getNaknadnoDostavljen() {
        return naknadnoDostavljen;
    }

    public void setNaknadnoDostavljen(boolean naknadnoDostavljen) {
        this.naknadnoDostavljen = naknadnoDostavljen;
    }

    public long getUkupanIznos() {
        return ukupanIznos;
    }

    public void setUkupanIznos(long ukupanIznos) {
        this.ukupanIznos = ukupanIznos;
    }

    public Long getIznosKojiNePodlijeze() {
        return iznosKojiNePodlijeze;
    }

    public void setIznosKojiNePodlijeze(Long iznosKojiNePodlijeze) {
        this.iznosKojiNePodlijeze = iznosKojiNePodlijeze;
    }

    public Long getIznosOslobodjenPdv() {
        return iznosOslobodjenPdv;
    }

    public void setIznosOslobodjenPdv(Long iznosOslobodjenPdv) {
        this.iznosOslobodjenPdv = iznosOslobodjenPdv;
    }

    public Long getIznosMarze() {
        return iznosMarze;
    }

    public void setIznosMarze(Long iznosMarze) {
        this.iznosMarze = iznosMarze;
    }

    public String getOznakaParagon() {
        return oznakaParagon;
    }

    public void setOznakaParagon(String oznakaParagon) {
        this.oznakaParagon = oznakaParagon;
    }

    public String getSpecificnaNamjena() {
        return specificnaNamjena;
    }

    public void setSpecificnaNamjena(String specificnaNamjena) {
        this.specificnaNamjena = specificnaNamjena;
    }

    public Long getOznakaRacuna() {
        return oznakaRacuna;
    }

    public void setOznakaRacuna(Long oznakaRacuna) {
        this.oznakaRacuna = oznakaRacuna;
    }

    public String getOznakaPP() {
        return oznakaPP;
    }

    public void setOznakaPP(String oznakaPP) {
        this.oznakaPP = oznakaPP;
    }

    public Long getOznakaNpu() {
        return oznakaNpu;
    }

    public void setOznakaNpu(Long oznakaNpu) {
        this.oznakaNpu = oznakaNpu;
    }

    public String getNacinPlacanja() {
        return nacinPlacanja;
    }

    public void setNacinPlacanja(String nacinPlacanja) {
        this.nacinPlacanja = nacinPlacanja;
    }

    public java.util.Date getDatumVrijeme() {
        return datumVrijeme;
    }

    public void setDatumVrijeme(java.util.Date datumVrijeme) {
        this.datumVrijeme = datumVrijeme;
    }

    public java.util.Date getDatumVrijemeFiskalizacije() {
        return datumVrijemeFiskalizacije;
    }

    public void setDatumVrijemeFiskalizacije(java.util.Date datumVrijemeFiskalizacije) {
        this.datumVrijemeFiskalizacije = datumVrijemeFiskalizacije;
    }

    public boolean getPdvJeUsustavu() {
        return pdvJeUsustavu;
    }

    public void setPdvJeUsustavu(boolean pdvJeUsustavu) {
        this.pdvJeUsustavu = pdvJeUsustavu;
    }

    public Integer getR1r2() {
        return r1r2;
    }

    public void setR1r2(Integer r1r2) {
        this.r1r2 = r1r2;
    }

    public double getPopustPosto() {
        return popustPosto;
    }

    public void setPopustPosto(double popustPosto) {
        this.popustPosto = popustPosto;
    }

    public long getOdgodaPlacanja() {
        return odgodaPlacanja;
    }

    public void setOdgodaPlacanja(long odgodaPlacanja) {
        this.odgodaPlacanja = odgodaPlacanja;
    }

    public Long getPovratnaNaknada() {
        return povratnaNaknada;
    }

    public void setPovratnaNaknada(Long povratnaNaknada) {
        this.povratnaNaknada = povratnaNaknada;
    }

    public boolean getReverseCharge() {
        return reverseCharge;
    }

    public void setReverseCharge(boolean reverseCharge) {
        this.reverseCharge = reverseCharge;
    }

    public String getRazlogStorna() {
        return razlogStorna;
    }

    public void setRazlogStorna(String razlogStorna) {
        this.razlogStorna = razlogStorna;
    }

    public String getNapomena2() {
        return napomena2;
    }

    public void setNapomena2(String napomena2) {
        this.napomena2 = napomena2;
    }

    public int getIzdanihKopija() {
        return izdanihKopija;
    }

    public void setIzdanihKopija(int izdanihKopija) {
        this.izdanihKopija = izdanihKopija;
    }

    public long getUkupanIznosZaPlatiti() {
        return ukupanIznosZaPlatiti;
    }

    public void setUkupanIznosZaPlatiti(long ukupanIznosZaPlatiti) {
        this.ukupanIznosZaPlatiti = ukupanIznosZaPlatiti;
    }

    public long getIdZ() {
        return idZ;
    }

    public void setIdZ(long idZ) {
        this.idZ = idZ;
    }

    public Long getIdOperateri() {
        return idOperateri;
    }

    public void setIdOperateri(Long idOperateri) {
        this.idOperateri = idOperateri;
    }

    public Long getIdPartneri() {
        return idPartneri;
    }

    public void setIdPartneri(Long idPartneri) {
        this.idPartneri = idPartneri;
    }

    public Long getIdNaciniPlacanja() {
        return idNaciniPlacanja;
    }

    public void setIdNaciniPlacanja(Long idNaciniPlacanja) {
        this.idNaciniPlacanja = idNaciniPlacanja;
    }

    public Long getIdStorna() {
        return idStorna;
    }

    public void setIdStorna(Long idStorna) {
        this.idStorna = idStorna;
    }

    public int getFormat_racuna() {
        return format_racuna;
    }

    public void setFormat_racuna(int format_racuna) {
        this.format_racuna = format_racuna;
    }

    public Long getIdMoneta() {
        return idMoneta;
    }

    public void setIdMoneta(Long idMoneta) {
        this.idMoneta = idMoneta;
    }

    public Long getIdStorniranog() {
        return idStorniranog;
    }

    public void setIdStorniranog(Long idStorniranog) {
        this.idStorniranog = idStorniranog;
    }

    public String getOznakaNpuString() {
        return oznakaNpuString;
    }

    public void setOznakaNpuString(String oznakaNpuString) {
        this.oznakaNpuString = oznakaNpuString;
    }

    public long getUkupanIznosZaPlatitiValuta2() {
        return ukupanIznosZaPlatitiValuta2;
    }

    public void setUkupanIznosZaPlatitiValuta2(long ukupanIznosZaPlatitiValuta2) {
        this.ukupanIznosZaPlatitiValuta2 = ukupanIznosZaPlatitiValuta2;
    }

    /** Not-null value. */
    public String getValuta2() {
        return Valuta2;
    }

    /** Not-null value; ensure this value is available before it is saved to the database. */
    public void setValuta2(String Valuta2) {
        this.Valuta2 = Valuta2;
    }

    /** To-one relationship, resolved on first access. */
    public Operateri getOperateri() {
        Long __key = this.idOperateri;
        // With operateri__resolvedKey 3 and idOperateri changed to 4, the keys differ and operator
        // 4 is loaded; with both at 3, the cached object is returned without a query. A null
        // idOperateri never matches, so it is looked up on every call.
        if (operateri__resolvedKey == null || !operateri__resolvedKey.equals(__key)) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            OperateriDao targetDao = daoSession.getOperateriDao();
            Operateri operateriNew = targetDao.load(__key);
            // Object and key are assigned together under the entity lock that setOperateri also
            // takes.
            synchronized (this) {
                operateri = operateriNew;
            	operateri__resolvedKey = __key;
            }
        }
        return operateri;
    }

    public void setOperateri(Operateri operateri) {
        synchronized (this) {
            this.operateri = operateri;
            // The foreign key is copied from the given object, so assigning an Operateri that has
            // not been inserted yet stores null in idOperateri.
            idOperateri = operateri == null ? null : operateri.getId();
            operateri__resolvedKey = idOperateri;
        }
    }

    /** To-one relationship, resolved on first access. */
    public Partneri getPartneri() {
        Long __key = this.idPartneri;
        // Same lazy rule as getOperateri; getPartner in this class goes through here, so it throws
        // DaoException on a detached entity whenever a load is needed.
        if (partneri__resolvedKey == null || !partneri__resolvedKey.equals(__key)) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            PartneriDao targetDao = daoSession.getPartneriDao();
            Partneri partneriNew = targetDao.load(__key);
            synchronized (this) {
                partneri = partneriNew;
            	partneri__resolvedKey = __key;
            }
        }
        return partneri;
    }

    public void setPartneri(Partneri partneri) {
        synchronized (this) {
            this.partneri = partneri;
            idPartneri = partneri == null ? null : partneri.getId();
            partneri__resolvedKey = idPartneri;
        }
    }

    /** To-one relationship, resolved on first access. */
    public NaciniPlacanja getNaciniPlacanja() {
        Long __key = this.idNaciniPlacanja;
        // Resolves idNaciniPlacanja only; the nacinPlacanja text field used by isPaidInCash is
        // neither read nor changed.
        if (naciniPlacanja__resolvedKey == null || !naciniPlacanja__resolvedKey.equals(__key)) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            NaciniPlacanjaDao targetDao = daoSession.getNaciniPlacanjaDao();
            NaciniPlacanja naciniPlacanjaNew = targetDao.load(__key);
            synchronized (this) {
                naciniPlacanja = naciniPlacanjaNew;
            	naciniPlacanja__resolvedKey = __key;
            }
        }
        return naciniPlacanja;
    }

    public void setNaciniPlacanja(NaciniPlacanja naciniPlacanja) {
        synchronized (this) {
            this.naciniPlacanja = naciniPlacanja;
            idNaciniPlacanja = naciniPlacanja == null ? null : naciniPlacanja.getId();
            naciniPlacanja__resolvedKey = idNaciniPlacanja;
        }
    }

    /** To-one relationship, resolved on first access. */
    public Z getZ() {
        // The primitive key is boxed when compared with and stored in z__resolvedKey, so a default
        // idZ of 0 is looked up like any other key.
        long __key = this.idZ;
        if (z__resolvedKey == null || !z__resolvedKey.equals(__key)) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            ZDao targetDao = daoSession.getZDao();
            Z zNew = targetDao.load(__key);
            synchronized (this) {
                z = zNew;
            	z__resolvedKey = __key;
            }
        }
        return z;
    }

    public void setZ(Z z) {
        // Rejects null because idZ is primitive and cannot hold a missing key, unlike the keys of
        // the other to-one setters.
        if (z == null) {
            throw new DaoException("To-one property 'idZ' has not-null constraint; cannot set to-one to null");
        }
        synchronized (this) {
            this.z = z;
            idZ = z.getId();
            z__resolvedKey = idZ;
        }
    }

    /** To-one relationship, resolved on first access. */
    public Npu getNpu() {
        // The key comes from oznakaNpu rather than from an id-prefixed field.
        Long __key = this.oznakaNpu;
        if (npu__resolvedKey == null || !npu__resolvedKey.equals(__key)) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            NpuDao targetDao = daoSession.getNpuDao();
            Npu npuNew = targetDao.load(__key);
            synchronized (this) {
                npu = npuNew;
            	npu__resolvedKey = __key;
            }
        }
        return npu;
    }

    public void setNpu(Npu npu) {
        synchronized (this) {
            this.npu = npu;
            oznakaNpu = npu == null ? null : npu.getId();
            npu__resolvedKey = oznakaNpu;
        }
    }

    /** To-one relationship, resolved on first access. */
    public Moneta getMoneta() {
        Long __key = this.idMoneta;
        if (moneta__resolvedKey == null || !moneta__resolvedKey.equals(__key)) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            MonetaDao targetDao = daoSession.getMonetaDao();
            Moneta monetaNew = targetDao.load(__key);
            synchronized (this) {
                moneta = monetaNew;
            	moneta__resolvedKey = __key;
            }
        }
        return moneta;
    }

    public void setMoneta(Moneta moneta) {
        synchronized (this) {
            this.moneta = moneta;
            idMoneta = moneta == null ? null : moneta.getId();
            moneta__resolvedKey = idMoneta;
        }
    }

    /** To-many relationship, resolved on first access (and after reset). Changes to to-many relations are not persisted, make changes to the target entity. */
    public List<RacuniStavke> getRacuniStavkeList() {
        if (racuniStavkeList == null) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            RacuniStavkeDao targetDao = daoSession.getRacuniStavkeDao();
            // Queried with this row's id at the time of the first call; a later id change does not
            // refresh the list until resetRacuniStavkeList is called.
            List<RacuniStavke> racuniStavkeListNew = targetDao.findByIdRacuni(id);
            // The load runs outside the lock and the null check is repeated inside it, so when two
            // threads race, the first stored list is kept and the other result is discarded.
            synchronized (this) {
                if(racuniStavkeList == null) {
                    racuniStavkeList = racuniStavkeListNew;
                }
            }
        }
        return racuniStavkeList;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetRacuniStavkeList() {
        // Call after child rows are added, changed or removed so that the next getRacuniStavkeList
        // queries again; getItems then sees the refreshed list too.
        racuniStavkeList = null;
    }

    /** To-many relationship, resolved on first access (and after reset). Changes to to-many relations are not persisted, make changes to the target entity. */
    public List<RacuniPorezi> getRacuniPoreziList() {
        if (racuniPoreziList == null) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            RacuniPoreziDao targetDao = daoSession.getRacuniPoreziDao();
            // Fetched and cached the same way as the item list, keyed by this row's id.
            List<RacuniPorezi> racuniPoreziListNew = targetDao.findByIdRacuni(id);
            synchronized (this) {
                if(racuniPoreziList == null) {
                    racuniPoreziList = racuniPoreziListNew;
                }
            }
        }
        return racuniPoreziList;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetRacuniPoreziList() {
        racuniPoreziList = null;
    }

    /** To-many relationship, resolved on first access (and after reset). Changes to to-many relations are not persisted, make changes to the target entity. */
    public List<RacuniPdv> getRacuniPdvList() {
        if (racuniPdvList == null) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            RacuniPdvDao targetDao = daoSession.getRacuniPdvDao();
            // Also looked up once by id and kept until resetRacuniPdvList.
            List<RacuniPdv> racuniPdvListNew = targetDao.findByIdRacuni(id);
            synchronized (this) {
                if(racuniPdvList == null) {
                    racuniPdvList = racuniPdvListNew;
                }
            }
        }
        return racuniPdvList;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetRacuniPdvList() {
        racuniPdvList = null;
    }

    /** To-many relationship, resolved on first access (and after reset). Changes to to-many relations are not persisted, make changes to the target entity. */
    public List<RacuniPnp> getRacuniPnpList() {
        if (racuniPnpList == null) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            RacuniPnpDao targetDao = daoSession.getRacuniPnpDao();
            // Like the other child lists, fetched by this row's id and kept until
            // resetRacuniPnpList.
            List<RacuniPnp> racuniPnpListNew = targetDao.findByIdRacuni(id);
            synchronized (this) {
                if(racuniPnpList == null) {
                    racuniPnpList = racuniPnpListNew;
                }
            }
        }
        return racuniPnpList;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetRacuniPnpList() {
        racuniPnpList = null;
    }

    /** Convenient call for {@link AbstractDao#delete(Object)}. Entity must attached to an entity context. */
    public void delete() {
        // myDao is set only through setDaoSession, so a Racuni built by hand must be attached
        // before delete, update or refresh.
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }    
        myDao.delete(this);
    }

    /** Convenient call for {@link AbstractDao#update(Object)}. Entity must attached to an entity context. */
    public void update() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }    
        myDao.update(this);
    }

    /** Convenient call for {@link AbstractDao#refresh(Object)}. Entity must attached to an entity context. */
    public void refresh() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }    
        // Overwrites this entity's fields from the database; cached to-one relations are reloaded
        // later only where a foreign key now differs from its resolved key.
        myDao.refresh(this);
    }

    // KEEP METHODS - put your custom methods here
    @Override
    public List<RacuniStavke> getItems() {
        // Returns the lazily loaded child list, so it carries the same caching and detached-entity
        // exception as getRacuniStavkeList.
        return getRacuniStavkeList();
    }

    @Override
    public long getTotalAmount() {
        // Gives ukupanIznos, not ukupanIznosZaPlatiti or the Valuta2 total.
        return ukupanIznos;
    }

    @Override
    public boolean isPaidInCash() {
        // Decided from the nacinPlacanja text alone, by exact, case-sensitive match with
        // Common.NACINP_TIP_GOTOVINA; the NaciniPlacanja relation is not loaded.
        return Common.NACINP_TIP_GOTOVINA.equals(nacinPlacanja);
    }

    @Override
    public Partneri getPartner() {
        return getPartneri();
    }

    /** Receipt discount in percent, which RacuniStavkeBase chains with each line's own. */
    public double getDiscountPercent() {
        return popustPosto;
    }
    /** The receipt this storno cancels (idStorniranog), as RacunReport prints it. */
    public Racuni getOriginalRacun() {
        // Loads through myDao on every call instead of caching. It returns null when idStorniranog
        // is null or, as AbstractDao.load does, when no row has that id.
        return idStorniranog == null ? null : myDao.load(idStorniranog);
    }
    // KEEP METHODS END

}
