/*
 * Owns the SQLite schema: it registers every DAO class with the greenDAO base master and creates
 * or drops all their tables in one fixed order. OpenHelper makes the tables when Android creates a
 * new database file for SCHEMA_VERSION. DevOpenHelper adds an upgrade path that wipes the database
 * and starts again. Once a DaoMaster has wrapped an open database, newSession builds a DaoSession
 * from the registered DAO configs, and entities get their relation lookups through that session.
 */
package co.torrafen.fiskal.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import de.greenrobot.dao.AbstractDaoMaster;
import de.greenrobot.dao.identityscope.IdentityScopeType;

/**
 * Master of DAO (schema version 112): knows all DAOs.
*/
public class DaoMaster extends AbstractDaoMaster {
    /**
     * Passed to SQLiteOpenHelper, so raising it makes Android call onUpgrade on devices that hold
     * an older database.
     */
    public static final int SCHEMA_VERSION = 112;

    /** Creates underlying database table using DAOs. */
    public static void createAllTables(SQLiteDatabase db, boolean ifNotExists) {
        // Uses each DAO's static createTable; a table for a new entity must be added here as well
        // as registered in the constructor.
        PrijavePpDao.createTable(db, ifNotExists);
        NpuDao.createTable(db, ifNotExists);
        PrinteriDao.createTable(db, ifNotExists);
        PrintJobsDao.createTable(db, ifNotExists);
        PartneriDao.createTable(db, ifNotExists);
        NaciniPlacanjaDao.createTable(db, ifNotExists);
        GrupeDao.createTable(db, ifNotExists);
        PorezneGrupeDao.createTable(db, ifNotExists);
        ArtikliDao.createTable(db, ifNotExists);
        OperateriDao.createTable(db, ifNotExists);
        MonetaDao.createTable(db, ifNotExists);
        NarudzbeDao.createTable(db, ifNotExists);
        NarudzbeHdrDao.createTable(db, ifNotExists);
        ZDao.createTable(db, ifNotExists);
        RacuniStavkeDao.createTable(db, ifNotExists);
        RacuniDao.createTable(db, ifNotExists);
        RacuniPoreziDao.createTable(db, ifNotExists);
        RacuniPdvDao.createTable(db, ifNotExists);
        RacuniPnpDao.createTable(db, ifNotExists);
        PostavkeDao.createTable(db, ifNotExists);
        MailQueueDao.createTable(db, ifNotExists);
        KopijeRacunaDao.createTable(db, ifNotExists);
        GoogleCacheDao.createTable(db, ifNotExists);
    }
    
    /** Drops underlying database table using DAOs. */
    public static void dropAllTables(SQLiteDatabase db, boolean ifExists) {
        PrijavePpDao.dropTable(db, ifExists);
        NpuDao.dropTable(db, ifExists);
        PrinteriDao.dropTable(db, ifExists);
        PrintJobsDao.dropTable(db, ifExists);
        PartneriDao.dropTable(db, ifExists);
        NaciniPlacanjaDao.dropTable(db, ifExists);
        GrupeDao.dropTable(db, ifExists);
        PorezneGrupeDao.dropTable(db, ifExists);
        ArtikliDao.dropTable(db, ifExists);
        OperateriDao.dropTable(db, ifExists);
        MonetaDao.dropTable(db, ifExists);
        NarudzbeDao.dropTable(db, ifExists);
        NarudzbeHdrDao.dropTable(db, ifExists);
        ZDao.dropTable(db, ifExists);
        RacuniStavkeDao.dropTable(db, ifExists);
        RacuniDao.dropTable(db, ifExists);
        RacuniPoreziDao.dropTable(db, ifExists);
        RacuniPdvDao.dropTable(db, ifExists);
        RacuniPnpDao.dropTable(db, ifExists);
        PostavkeDao.dropTable(db, ifExists);
        MailQueueDao.dropTable(db, ifExists);
        KopijeRacunaDao.dropTable(db, ifExists);
        GoogleCacheDao.dropTable(db, ifExists);
    }
    
    /**
     * WARNING: Drops all table on Upgrade! Use only during development.
     */
    public static class DevOpenHelper extends OpenHelper {

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Log.i("greenDAO", "Upgrading schema from version " + oldVersion + " to " + newVersion + " by dropping all tables");
            // Drops with ifExists true so a table absent from the old schema does not abort the
            // upgrade, then onCreate rebuilds every table empty.
            dropAllTables(db, true);
            onCreate(db);
        }
        
        public DevOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory);
        }
    }
        
    /**
     * Left abstract because it supplies no onUpgrade, which SQLiteOpenHelper requires subclasses
     * to implement.
     */
    public static abstract class OpenHelper extends SQLiteOpenHelper {

        public OpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            Log.i("greenDAO", "Creating tables for schema version " + SCHEMA_VERSION);
            // ifNotExists is false because Android calls onCreate only for a database that has no
            // tables yet; any existing table makes it fail.
            createAllTables(db, false);
        }
    }
    
    /**
     * Registration builds the DAO config for each class in daoConfigMap; a DAO missing here has no
     * config in the sessions created below.
     */
    public DaoMaster(SQLiteDatabase db) {
        super(db, SCHEMA_VERSION);
        registerDaoClass(PrijavePpDao.class);
        registerDaoClass(NpuDao.class);
        registerDaoClass(PrinteriDao.class);
        registerDaoClass(PrintJobsDao.class);
        registerDaoClass(PartneriDao.class);
        registerDaoClass(NaciniPlacanjaDao.class);
        registerDaoClass(GrupeDao.class);
        registerDaoClass(PorezneGrupeDao.class);
        registerDaoClass(ArtikliDao.class);
        registerDaoClass(OperateriDao.class);
        registerDaoClass(MonetaDao.class);
        registerDaoClass(NarudzbeDao.class);
        registerDaoClass(NarudzbeHdrDao.class);
        registerDaoClass(ZDao.class);
        registerDaoClass(RacuniStavkeDao.class);
        registerDaoClass(RacuniDao.class);
        registerDaoClass(RacuniPoreziDao.class);
        registerDaoClass(RacuniPdvDao.class);
        registerDaoClass(RacuniPnpDao.class);
        registerDaoClass(PostavkeDao.class);
        registerDaoClass(MailQueueDao.class);
        registerDaoClass(KopijeRacunaDao.class);
        registerDaoClass(GoogleCacheDao.class);
    }
    
    public DaoSession newSession() {
        // The session identity scope means the session hands back the same object when one row is
        // loaded twice, until that scope is cleared.
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }
    
    public DaoSession newSession(IdentityScopeType type) {
        // Lets the caller choose another identity scope type, for example to turn identity
        // tracking off for bulk reads.
        return new DaoSession(db, type, daoConfigMap);
    }
    
}
