/*
 * Abstract base for importing and exporting article data in one file format. create picks the
 * concrete subclass from the FileSetType and the partner flavour. importFile runs the subclass's
 * parseStream inside a single database transaction. The parsers share the getOrCreate helpers,
 * which reuse a matching row or insert a new one and reset its deleted, inserted and changed
 * flags.
 */
package co.torrafen.fiskal.uvoz_izvoz;

import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import co.torrafen.fiskal.FiskalApplicationBase;
import co.torrafen.fiskal.R;
import co.torrafen.fiskal.dao.Artikli;
import co.torrafen.fiskal.dao.ArtikliDao;
import co.torrafen.fiskal.dao.DaoSession;
import co.torrafen.fiskal.dao.Grupe;
import co.torrafen.fiskal.dao.GrupeDao;
import co.torrafen.fiskal.dao.PorezneGrupe;
import co.torrafen.fiskal.dao.PorezneGrupeDao;
import co.torrafen.fiskal.dao.Z;
import co.torrafen.fiskal.util.Common;
import co.torrafen.fiskal.uvoz_izvoz.xml.SyncXmlNative;
import co.torrafen.fiskal.versions.Flavours;

import de.greenrobot.dao.query.WhereCondition;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

public abstract class SyncData {

    /**
     * Selects the file format; create maps each constant to its subclass.
     */
    public static enum FileSetType {
        FISKALPHONE_NATIVE_XML,
        SYNESIS
    }

    /**
     * SYNESIS gives SyncSynesis. Native XML gives SyncCekincek when the partner flavour is
     * cekincek, and SyncXmlNative otherwise. Any constant without a case throws
     * UnsupportedOperationException.
     */
    public static SyncData create(FileSetType fileSetType, DaoSession daoSession) {
        SyncData result;
        switch (fileSetType) {
            case SYNESIS:
                result = new SyncSynesis(daoSession);
                break;
            case FISKALPHONE_NATIVE_XML:
                result = FiskalApplicationBase.flavourPartner == Flavours.Partner.cekincek
                    ? new SyncCekincek(daoSession)
                    : new SyncXmlNative(daoSession);
                break;
            default:
                throw new UnsupportedOperationException();
        }

        return result;
    }


    /**
     * mergeOverwrite is passed on as parseStream's clearExisting flag. If parseStream throws,
     * setTransactionSuccessful is skipped and endTransaction in the finally block rolls back every
     * change, including any deletions. The success preference is also left unset in that case.
     */
    public void importFile(InputStream source, boolean mergeOverwrite) throws Exception {
        SQLiteDatabase dbTrans = daoSession.getDatabase();
        try {
            dbTrans.beginTransaction();
            parseStream(source, mergeOverwrite);

            FiskalApplicationBase.getPreferences().setBoolean(R.string.key_prvi_xml_import_uspjesan, true);
            dbTrans.setTransactionSuccessful();
            // Empties the session's entity cache, so later loads read the committed rows instead
            // of objects cached during parsing.
            daoSession.clear();
        }
        finally {
            dbTrans.endTransaction();
        }
    }

    protected DaoSession daoSession;
    public abstract String getFilePrefix();
    public abstract String getFileSuffix();
    public abstract String getMimeType();

    public abstract void export(Z rekapitulacija, OutputStream outputStream) throws IOException;
    protected abstract void parseStream(InputStream source, boolean clearExisting) throws Exception;


    public SyncData(DaoSession daoSession) {
        this.daoSession = daoSession;
    }



    /**
     * For example, SyncSynesis yields "Itemcash" + ".txt" = "Itemcash.txt".
     */
    public String getFileName() {
        return getFilePrefix() + getFileSuffix();
    }

    /**
     * Looks up a non-deleted tax group by the exemption reason and both rates, and returns the
     * first match's id. If nothing matches, it inserts a new group and returns the id from insert.
     */
    public Long getOrCreateTaxGroup(String naziv, int stopaPdv, int stopaPnp, Integer razlogNeoporezivanja) {

        PorezneGrupe entity;
        Long idEntity;
        PorezneGrupeDao pgdao = daoSession.getPorezneGrupeDao();

        // A null reason has to be matched with IS NULL, because an SQL equality test against NULL
        // never matches any row.
        WhereCondition condition3 = razlogNeoporezivanja==null ?
                PorezneGrupeDao.Properties.Pdv0razlog.isNull() :
                PorezneGrupeDao.Properties.Pdv0razlog.eq(razlogNeoporezivanja);
        List<PorezneGrupe> grupe = pgdao.queryBuilder().where(condition3,
                PorezneGrupeDao.Properties.StopaPdv.eq(stopaPdv),
                PorezneGrupeDao.Properties.StopaPnp.eq(stopaPnp),
                PorezneGrupeDao.Properties.Deleted.notEq(true)).list();
        if (grupe.size() == 0) {
            entity = new PorezneGrupe();
            entity.setStopaPdv(stopaPdv);
            entity.setStopaPnp(stopaPnp);
            entity.setPdv0razlog(razlogNeoporezivanja);
            // With no name and no reason, a rate of 2500 with PNP 0 gives the name "pdvList 2500
            // pnpList 0". With a reason, the name is the Pdv0Razlozi constant at that ordinal. The
            // short name copies the full name.
            if (naziv==null) {
                if (razlogNeoporezivanja == null) entity.setNaziv("pdvList " + stopaPdv + " pnpList " + stopaPnp);
                else entity.setNaziv(Common.Pdv0Razlozi.values()[razlogNeoporezivanja].toString());
            } else entity.setNaziv(naziv);
            entity.setNazivKratko(entity.getNaziv());
            idEntity = pgdao.insert(entity);
        } else {
            entity = grupe.get(0);
            idEntity = entity.getId();
        }
        // Runs on both paths, so a newly inserted group is written a second time here with the
        // flags cleared.
        entity.setDeleted(false);
        entity.setInserted(false);
        entity.setChanged(false);
        pgdao.update(entity);
        return idEntity;
    }

    /**
     * A null or empty code skips the lookup, so each call with a blank code inserts a separate
     * article. The flag changes at the end are made only in memory; the caller has to update the
     * entity to persist them.
     */
    public Artikli getOrCreateArticle(String sifra) {

        ArtikliDao adao = daoSession.getArtikliDao();
        List<Artikli> artikli;
        Artikli entity = null;

        if (!TextUtils.isEmpty(sifra)) {
            artikli = adao.queryBuilder().where(ArtikliDao.Properties.Sifra.eq(sifra)).list();

            if (artikli.size() > 0) {
                entity = artikli.get(0);
            }
        }

        if (entity == null) {
            entity = new Artikli();
            entity.setSifra(sifra);
            entity.setNazivAndUpper("");
            adao.insert(entity);
        }
        entity.setDeleted(false);
        entity.setInserted(false);
        entity.setChanged(false);
        return entity;
    }

    /**
     * Works like getOrCreateArticle but for groups. The flags are again set only on the entity,
     * and the caller must persist them.
     */
    public Grupe getOrCreateGroup(String sifra) {
        GrupeDao pgdao = daoSession.getGrupeDao();
        List<Grupe> artikli;
        Grupe entity = null;
        if (!TextUtils.isEmpty(sifra)) {
            artikli = pgdao.queryBuilder().where(GrupeDao.Properties.Sifra.eq(sifra)).list();

            if (artikli.size() > 0) {
                entity = artikli.get(0);
            }
        }

        if (entity == null) {
            entity = new Grupe();
            entity.setSifra(sifra);
            entity.setNaziv("");
            pgdao.insert(entity);
        }
        entity.setDeleted(false);
        entity.setInserted(false);
        entity.setChanged(false);
        return entity;
    }
}
