package co.torrafen.fiskal.dao;

import android.database.sqlite.SQLiteDatabase;

import java.util.Map;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * {@inheritDoc}
 * 
 * @see de.greenrobot.dao.AbstractDaoSession
 */
public class DaoSession extends AbstractDaoSession {

    private final DaoConfig prijavePpDaoConfig;
    private final DaoConfig npuDaoConfig;
    private final DaoConfig printeriDaoConfig;
    private final DaoConfig printJobsDaoConfig;
    private final DaoConfig partneriDaoConfig;
    private final DaoConfig naciniPlacanjaDaoConfig;
    private final DaoConfig grupeDaoConfig;
    private final DaoConfig porezneGrupeDaoConfig;
    private final DaoConfig artikliDaoConfig;
    private final DaoConfig operateriDaoConfig;
    private final DaoConfig monetaDaoConfig;
    private final DaoConfig narudzbeDaoConfig;
    private final DaoConfig narudzbeHdrDaoConfig;
    private final DaoConfig zDaoConfig;
    private final DaoConfig racuniStavkeDaoConfig;
    private final DaoConfig racuniDaoConfig;
    private final DaoConfig racuniPoreziDaoConfig;
    private final DaoConfig racuniPdvDaoConfig;
    private final DaoConfig racuniPnpDaoConfig;
    private final DaoConfig postavkeDaoConfig;
    private final DaoConfig mailQueueDaoConfig;
    private final DaoConfig kopijeRacunaDaoConfig;
    private final DaoConfig googleCacheDaoConfig;

    private final PrijavePpDao prijavePpDao;
    private final NpuDao npuDao;
    private final PrinteriDao printeriDao;
    private final PrintJobsDao printJobsDao;
    private final PartneriDao partneriDao;
    private final NaciniPlacanjaDao naciniPlacanjaDao;
    private final GrupeDao grupeDao;
    private final PorezneGrupeDao porezneGrupeDao;
    private final ArtikliDao artikliDao;
    private final OperateriDao operateriDao;
    private final MonetaDao monetaDao;
    private final NarudzbeDao narudzbeDao;
    private final NarudzbeHdrDao narudzbeHdrDao;
    private final ZDao zDao;
    private final RacuniStavkeDao racuniStavkeDao;
    private final RacuniDao racuniDao;
    private final RacuniPoreziDao racuniPoreziDao;
    private final RacuniPdvDao racuniPdvDao;
    private final RacuniPnpDao racuniPnpDao;
    private final PostavkeDao postavkeDao;
    private final MailQueueDao mailQueueDao;
    private final KopijeRacunaDao kopijeRacunaDao;
    private final GoogleCacheDao googleCacheDao;

    public DaoSession(SQLiteDatabase db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        prijavePpDaoConfig = daoConfigMap.get(PrijavePpDao.class).clone();
        prijavePpDaoConfig.initIdentityScope(type);

        npuDaoConfig = daoConfigMap.get(NpuDao.class).clone();
        npuDaoConfig.initIdentityScope(type);

        printeriDaoConfig = daoConfigMap.get(PrinteriDao.class).clone();
        printeriDaoConfig.initIdentityScope(type);

        printJobsDaoConfig = daoConfigMap.get(PrintJobsDao.class).clone();
        printJobsDaoConfig.initIdentityScope(type);

        partneriDaoConfig = daoConfigMap.get(PartneriDao.class).clone();
        partneriDaoConfig.initIdentityScope(type);

        naciniPlacanjaDaoConfig = daoConfigMap.get(NaciniPlacanjaDao.class).clone();
        naciniPlacanjaDaoConfig.initIdentityScope(type);

        grupeDaoConfig = daoConfigMap.get(GrupeDao.class).clone();
        grupeDaoConfig.initIdentityScope(type);

        porezneGrupeDaoConfig = daoConfigMap.get(PorezneGrupeDao.class).clone();
        porezneGrupeDaoConfig.initIdentityScope(type);

        artikliDaoConfig = daoConfigMap.get(ArtikliDao.class).clone();
        artikliDaoConfig.initIdentityScope(type);

        operateriDaoConfig = daoConfigMap.get(OperateriDao.class).clone();
        operateriDaoConfig.initIdentityScope(type);

        monetaDaoConfig = daoConfigMap.get(MonetaDao.class).clone();
        monetaDaoConfig.initIdentityScope(type);

        narudzbeDaoConfig = daoConfigMap.get(NarudzbeDao.class).clone();
        narudzbeDaoConfig.initIdentityScope(type);

        narudzbeHdrDaoConfig = daoConfigMap.get(NarudzbeHdrDao.class).clone();
        narudzbeHdrDaoConfig.initIdentityScope(type);

        zDaoConfig = daoConfigMap.get(ZDao.class).clone();
        zDaoConfig.initIdentityScope(type);

        racuniStavkeDaoConfig = daoConfigMap.get(RacuniStavkeDao.class).clone();
        racuniStavkeDaoConfig.initIdentityScope(type);

        racuniDaoConfig = daoConfigMap.get(RacuniDao.class).clone();
        racuniDaoConfig.initIdentityScope(type);

        racuniPoreziDaoConfig = daoConfigMap.get(RacuniPoreziDao.class).clone();
        racuniPoreziDaoConfig.initIdentityScope(type);

        racuniPdvDaoConfig = daoConfigMap.get(RacuniPdvDao.class).clone();
        racuniPdvDaoConfig.initIdentityScope(type);

        racuniPnpDaoConfig = daoConfigMap.get(RacuniPnpDao.class).clone();
        racuniPnpDaoConfig.initIdentityScope(type);

        postavkeDaoConfig = daoConfigMap.get(PostavkeDao.class).clone();
        postavkeDaoConfig.initIdentityScope(type);

        mailQueueDaoConfig = daoConfigMap.get(MailQueueDao.class).clone();
        mailQueueDaoConfig.initIdentityScope(type);

        kopijeRacunaDaoConfig = daoConfigMap.get(KopijeRacunaDao.class).clone();
        kopijeRacunaDaoConfig.initIdentityScope(type);

        googleCacheDaoConfig = daoConfigMap.get(GoogleCacheDao.class).clone();
        googleCacheDaoConfig.initIdentityScope(type);

        prijavePpDao = new PrijavePpDao(prijavePpDaoConfig, this);
        npuDao = new NpuDao(npuDaoConfig, this);
        printeriDao = new PrinteriDao(printeriDaoConfig, this);
        printJobsDao = new PrintJobsDao(printJobsDaoConfig, this);
        partneriDao = new PartneriDao(partneriDaoConfig, this);
        naciniPlacanjaDao = new NaciniPlacanjaDao(naciniPlacanjaDaoConfig, this);
        grupeDao = new GrupeDao(grupeDaoConfig, this);
        porezneGrupeDao = new PorezneGrupeDao(porezneGrupeDaoConfig, this);
        artikliDao = new ArtikliDao(artikliDaoConfig, this);
        operateriDao = new OperateriDao(operateriDaoConfig, this);
        monetaDao = new MonetaDao(monetaDaoConfig, this);
        narudzbeDao = new NarudzbeDao(narudzbeDaoConfig, this);
        narudzbeHdrDao = new NarudzbeHdrDao(narudzbeHdrDaoConfig, this);
        zDao = new ZDao(zDaoConfig, this);
        racuniStavkeDao = new RacuniStavkeDao(racuniStavkeDaoConfig, this);
        racuniDao = new RacuniDao(racuniDaoConfig, this);
        racuniPoreziDao = new RacuniPoreziDao(racuniPoreziDaoConfig, this);
        racuniPdvDao = new RacuniPdvDao(racuniPdvDaoConfig, this);
        racuniPnpDao = new RacuniPnpDao(racuniPnpDaoConfig, this);
        postavkeDao = new PostavkeDao(postavkeDaoConfig, this);
        mailQueueDao = new MailQueueDao(mailQueueDaoConfig, this);
        kopijeRacunaDao = new KopijeRacunaDao(kopijeRacunaDaoConfig, this);
        googleCacheDao = new GoogleCacheDao(googleCacheDaoConfig, this);

        registerDao(PrijavePp.class, prijavePpDao);
        registerDao(Npu.class, npuDao);
        registerDao(Printeri.class, printeriDao);
        registerDao(PrintJobs.class, printJobsDao);
        registerDao(Partneri.class, partneriDao);
        registerDao(NaciniPlacanja.class, naciniPlacanjaDao);
        registerDao(Grupe.class, grupeDao);
        registerDao(PorezneGrupe.class, porezneGrupeDao);
        registerDao(Artikli.class, artikliDao);
        registerDao(Operateri.class, operateriDao);
        registerDao(Moneta.class, monetaDao);
        registerDao(Narudzbe.class, narudzbeDao);
        registerDao(NarudzbeHdr.class, narudzbeHdrDao);
        registerDao(Z.class, zDao);
        registerDao(RacuniStavke.class, racuniStavkeDao);
        registerDao(Racuni.class, racuniDao);
        registerDao(RacuniPorezi.class, racuniPoreziDao);
        registerDao(RacuniPdv.class, racuniPdvDao);
        registerDao(RacuniPnp.class, racuniPnpDao);
        registerDao(Postavke.class, postavkeDao);
        registerDao(MailQueue.class, mailQueueDao);
        registerDao(KopijeRacuna.class, kopijeRacunaDao);
        registerDao(GoogleCache.class, googleCacheDao);
    }
    
    public void clear() {
        prijavePpDaoConfig.getIdentityScope().clear();
        npuDaoConfig.getIdentityScope().clear();
        printeriDaoConfig.getIdentityScope().clear();
        printJobsDaoConfig.getIdentityScope().clear();
        partneriDaoConfig.getIdentityScope().clear();
        naciniPlacanjaDaoConfig.getIdentityScope().clear();
        grupeDaoConfig.getIdentityScope().clear();
        porezneGrupeDaoConfig.getIdentityScope().clear();
        artikliDaoConfig.getIdentityScope().clear();
        operateriDaoConfig.getIdentityScope().clear();
        monetaDaoConfig.getIdentityScope().clear();
        narudzbeDaoConfig.getIdentityScope().clear();
        narudzbeHdrDaoConfig.getIdentityScope().clear();
        zDaoConfig.getIdentityScope().clear();
        racuniStavkeDaoConfig.getIdentityScope().clear();
        racuniDaoConfig.getIdentityScope().clear();
        racuniPoreziDaoConfig.getIdentityScope().clear();
        racuniPdvDaoConfig.getIdentityScope().clear();
        racuniPnpDaoConfig.getIdentityScope().clear();
        postavkeDaoConfig.getIdentityScope().clear();
        mailQueueDaoConfig.getIdentityScope().clear();
        kopijeRacunaDaoConfig.getIdentityScope().clear();
        googleCacheDaoConfig.getIdentityScope().clear();
    }

    public PrijavePpDao getPrijavePpDao() {
        return prijavePpDao;
    }

    public NpuDao getNpuDao() {
        return npuDao;
    }

    public PrinteriDao getPrinteriDao() {
        return printeriDao;
    }

    public PrintJobsDao getPrintJobsDao() {
        return printJobsDao;
    }

    public PartneriDao getPartneriDao() {
        return partneriDao;
    }

    public NaciniPlacanjaDao getNaciniPlacanjaDao() {
        return naciniPlacanjaDao;
    }

    public GrupeDao getGrupeDao() {
        return grupeDao;
    }

    public PorezneGrupeDao getPorezneGrupeDao() {
        return porezneGrupeDao;
    }

    public ArtikliDao getArtikliDao() {
        return artikliDao;
    }

    public OperateriDao getOperateriDao() {
        return operateriDao;
    }

    public MonetaDao getMonetaDao() {
        return monetaDao;
    }

    public NarudzbeDao getNarudzbeDao() {
        return narudzbeDao;
    }

    public NarudzbeHdrDao getNarudzbeHdrDao() {
        return narudzbeHdrDao;
    }

    public ZDao getZDao() {
        return zDao;
    }

    public RacuniStavkeDao getRacuniStavkeDao() {
        return racuniStavkeDao;
    }

    public RacuniDao getRacuniDao() {
        return racuniDao;
    }

    public RacuniPoreziDao getRacuniPoreziDao() {
        return racuniPoreziDao;
    }

    public RacuniPdvDao getRacuniPdvDao() {
        return racuniPdvDao;
    }

    public RacuniPnpDao getRacuniPnpDao() {
        return racuniPnpDao;
    }

    public PostavkeDao getPostavkeDao() {
        return postavkeDao;
    }

    public MailQueueDao getMailQueueDao() {
        return mailQueueDao;
    }

    public KopijeRacunaDao getKopijeRacunaDao() {
        return kopijeRacunaDao;
    }

    public GoogleCacheDao getGoogleCacheDao() {
        return googleCacheDao;
    }

}
