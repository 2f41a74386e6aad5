/*
 * Opens the app's SQLite database through the DaoMaster open helper and keeps its schema current.
 * When the file is new, the superclass builds the tables, then triggers are installed and the
 * initial data setup runs. On upgrade, a fall-through switch starts at the stored version and runs
 * each later step inside one transaction, adding columns, rebuilding tables and backfilling
 * values. The private trigger builders serve both paths: BEFORE DELETE triggers refuse to remove
 * rows still referenced elsewhere, BEFORE UPDATE triggers freeze identifying fields once they are
 * used, and BEFORE INSERT triggers on artikli create missing parent rows. Trigger messages come
 * from the Context's string resources.
 */
package co.torrafen.fiskal.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.util.Log;

import co.torrafen.fiskal.FiskalApplicationBase;
import co.torrafen.fiskal.FiskalPreferences;
import co.torrafen.fiskal.R;
import co.torrafen.fiskal.dao.ArtikliDao;
import co.torrafen.fiskal.dao.DaoMaster;
import co.torrafen.fiskal.dao.DaoSession;
import co.torrafen.fiskal.dao.KopijeRacunaDao;
import co.torrafen.fiskal.dao.MailQueueDao;
import co.torrafen.fiskal.dao.MonetaDao;
import co.torrafen.fiskal.dao.NaciniPlacanjaDao;
import co.torrafen.fiskal.dao.NarudzbeHdrDao;
import co.torrafen.fiskal.dao.NpuDao;
import co.torrafen.fiskal.dao.OperateriDao;
import co.torrafen.fiskal.dao.PartneriDao;
import co.torrafen.fiskal.dao.Postavke;
import co.torrafen.fiskal.dao.PostavkeDao;
import co.torrafen.fiskal.dao.PrijavePpDao;
import co.torrafen.fiskal.dao.PrinteriDao;
import co.torrafen.fiskal.dao.RacuniDao;
import co.torrafen.fiskal.dao.RacuniStavkeDao;
import co.torrafen.fiskal.util.Common;

import com.crash.report.ErrorReporter;

/**
 * Declared abstract, so it is only instantiated through a subclass; the file naming, trigger set
 * and migration steps here apply to every such subclass.
 */
public abstract class FiskalOpenHelperBase extends DaoMaster.OpenHelper {
    /**
     * Used for the string resources embedded in trigger messages, for FiskalPreferences and the
     * initial setup, and for resolving the file path.
     */
    Context context;
    /**
     * Holds the name after the .db suffix rule; getDatabaseFilePath resolves it, so it must equal
     * the name passed to the superclass.
     */
    String databaseName;

    public FiskalOpenHelperBase(Context context, String name, SQLiteDatabase.CursorFactory factory) {
        // Appends .db only when it is missing: "fiskal" becomes "fiskal.db", and "fiskal.db" stays
        // as it is. A null name throws NullPointerException here, before the superclass runs.
        super(context, name.endsWith(".db") ? name : name + ".db", factory);
        // Applies the same rule again so the stored name matches the file the superclass opens.
        this.databaseName = name.endsWith(".db") ? name : name + ".db";
        this.context = context;
    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        // SQLiteOpenHelper calls onOpen after onCreate or onUpgrade, so the drops below also reach
        // a database that was just built or migrated.
        super.onOpen(db);
        // Removes the first-generation insert triggers on every open, even though createTriggers
        // installs them; the insert_artikli_NA_*2 triggers from createInsertTriggersV2 then carry
        // on filling in missing parent rows. IF EXISTS keeps repeated opens from failing.
        db.execSQL("DROP TRIGGER if exists insert_artikli_NA_grupa ");
        db.execSQL("DROP TRIGGER if exists insert_artikli_NA_porezna_grupa ");
    }

    /**
     * Runs only when the database file does not exist yet.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        Log.i("FiskalPhone", "SQL Database " + db.getPath() + " onCreate");
        // The superclass creates the tables first, because the triggers below name those tables
        // and the initial setup writes into them.
        super.onCreate(db);
        try {
            // Triggers are in place before the setup data is written, so that data already passes
            // through the insert triggers and delete guards.
            createTriggers(db);
            DaoMaster daoMaster = new DaoMaster(db);
            // The session is built on the db handed in, because the helper cannot be reopened
            // recursively while onCreate is still running.
            DaoSession daoSession = daoMaster.newSession();
            InicijalniSetupBaze setupBaze = new InicijalniSetupBaze(context, daoSession);
            setupBaze.runInitialSetup();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.d("FiskalPhone", "Start SQL Database " + db.getPath() + " onUpgrade, oldVersion=" + oldVersion + " newVersion=" + newVersion);
        DaoMaster daoMaster;
        DaoSession daoSession;
        Postavke postavke;
        // Obtained before the transaction; it is read only in the 61 to 63 step, to copy the
        // stored settings into the new POSTAVKE table.
        FiskalPreferences fp = FiskalPreferences.getInstance(context);
        Cursor c;
        int idx;
        boolean colFound;

        try {
            // This transaction nests inside the one SQLiteOpenHelper already holds for onUpgrade.
            // Ending it without setTransactionSuccessful marks the enclosing transaction failed
            // too, so an unhandled exception rolls back every step, including those that already
            // ran.
            db.beginTransaction();
            Log.v("FiskalPhone", "old version = " + oldVersion + " newversion=" + newVersion);

            // versions older than 56 and newer than 111 are not migrated
            switch(oldVersion) {
                // Entry is the case equal to oldVersion. Nothing breaks until case 111, so every
                // later step then runs in order. Example: oldVersion 57 adds the OPERATERI
                // columns, then the z index, and continues through every step to 111.
                case 56:
                case 57:
                    db.execSQL("ALTER TABLE OPERATERI ADD COLUMN zadnji_stol integer");
                    db.execSQL("ALTER TABLE OPERATERI ADD COLUMN moze_unos_cijene integer not null default 0");
                case 58:
                    // Not wrapped in try: any failure here goes straight to the outer catch and
                    // rolls back the upgrade.
                    db.execSQL("CREATE INDEX \"zadatum\" on z (ZA_DATUM ASC)");
                case 59:
                    // Both statements share one try, so a failed ALTER also skips the index; the
                    // error is logged and the upgrade continues.
                    try {
                        db.execSQL("ALTER TABLE RACUNI ADD COLUMN IZNOS_KOJI_NE_PODLIJEZE REAL ");
                        db.execSQL("CREATE INDEX \"datumvrijeme\" on racuni (DATUM_VRIJEME DESC)");
                    } catch (Exception e) {
                        e.printStackTrace();
                        ErrorReporter.logException(e);
                    }
                case 60:
                    try {
                        // createTriggers also installs the triggers that cases 75, 81, 89 and 108
                        // add one by one; those later calls use IF NOT EXISTS and do nothing on
                        // databases that came through here.
                        createTriggers(db);
                    } catch (Exception e) {
                        e.printStackTrace();
                        ErrorReporter.logException(e);
                    }
                case 61:
                case 62:
                case 63:
                    // Passing true creates the table only when it is absent, so this step does not
                    // fail on a database that already has POSTAVKE.
                    PostavkeDao.createTable(db, true);
                    daoMaster = new DaoMaster(db);
                    daoSession = daoMaster.newSession();
                    // The settings from FiskalPreferences are written as one row; insertOrReplace
                    // overwrites a row with the same key instead of failing.
                    postavke = fp.loadPostavke(null);
                    daoSession.getPostavkeDao().insertOrReplace(postavke);
                case 64:
                case 65:
                    try {
                        // These five ALTERs share one try: the first one that fails, for instance
                        // on a column that already exists, skips the rest.
                        db.execSQL("ALTER TABLE POSTAVKE ADD COLUMN google_login integer");
                        db.execSQL("ALTER TABLE POSTAVKE ADD COLUMN refresh_token text");
                        db.execSQL("ALTER TABLE POSTAVKE ADD COLUMN expiration_time long");
                        db.execSQL("ALTER TABLE PARTNERI ADD COLUMN email text");
                        db.execSQL("ALTER TABLE PARTNERI ADD COLUMN mobitel text");
                    } catch (Exception e) {
                        e.printStackTrace();
                        ErrorReporter.logException(e);
                    }
                case 66:
                    try {
                        // PARTNERI is dropped and recreated with its full column list, so its rows
                        // are not copied across, and any triggers on it are dropped with it. The
                        // email and mobitel columns from the previous step are part of the new
                        // definition.
                        db.execSQL("DROP TABLE IF EXISTS PARTNERI");
                        db.execSQL("CREATE TABLE 'PARTNERI' ('_id' INTEGER PRIMARY KEY AUTOINCREMENT ,'OIB' TEXT,'NAZIV' TEXT NOT NULL ,'ADRESA' TEXT NOT NULL ,'EMAIL' TEXT NOT NULL ,'MOBITEL' TEXT NOT NULL ,'PRIVATNI' INTEGER NOT NULL ,'POPUST' REAL NOT NULL ,'DELETED' INTEGER NOT NULL ,'ODGODA_PLACANJA' INTEGER NOT NULL );");
                        // storniran starts at 0 on every existing RACUNI row through its default.
                        db.execSQL("ALTER TABLE RACUNI ADD COLUMN storniran integer not null default 0");

                    } catch (Exception e) {
                        e.printStackTrace();
                        ErrorReporter.logException(e);
                    }
                case 67:
                case 68:
                    try {
                        db.execSQL("ALTER TABLE RACUNI ADD COLUMN r1r2 integer");
                    } catch (Exception e) {
                        e.printStackTrace();
                        ErrorReporter.logException(e);
                    }
                case 69:
                case 70:
                case 71:
                    try {
                        db.execSQL("ALTER TABLE POSTAVKE ADD COLUMN zprinter1 text");
                        db.execSQL("ALTER TABLE POSTAVKE ADD COLUMN zprinter2 text");
                        db.execSQL("ALTER TABLE POSTAVKE ADD COLUMN zmobitel1 text");
                    } catch (Exception e) {
                        e.printStackTrace();
                        ErrorReporter.logException(e);
                    }
                case 72:
                    try {
                        db.execSQL("ALTER TABLE POSTAVKE ADD COLUMN email_poduzetnika text");
                    } catch (Exception e) {
                        e.printStackTrace();
                        ErrorReporter.logException(e);
                    }
                case 73:
                    try {
                        // Databases that came through case 66 already have POPUST and PRIVATNI,
                        // and SQLite column names ignore case, so these ALTERs fail there and the
                        // error is caught. The second statement is skipped whenever the first
                        // fails.
                        db.execSQL("ALTER TABLE PARTNERI ADD COLUMN popust integer not null default(0)");
                        db.execSQL("ALTER TABLE PARTNERI ADD COLUMN privatni integer not null default(0)");
                    } catch (Exception e) {
                        e.printStackTrace();
                        ErrorReporter.logException(e);
                    }
                case 74:
                    try {
                        db.execSQL("ALTER TABLE GRUPE ADD COLUMN sifra text");
                    } catch (Exception e) {
                        e.printStackTrace();
                        ErrorReporter.logException(e);
                    }
                case 75:
                    // From here, most steps are guarded by newVersion, so a guarded step runs only
                    // when the target is past it. Example: upgrading 74 to 76 runs this block and
                    // skips the case 76 block and the later guarded ones. The steps from case 108
                    // on have no guard and run for any starting version up to 111.
                    if(newVersion>75) {
                        try {
                            db.execSQL("ALTER TABLE RACUNI ADD COLUMN popust_posto not null default(0)");
                            db.execSQL("ALTER TABLE RACUNI_STAVKE ADD COLUMN popust_posto not null default(0)");
                            db.execSQL("ALTER TABLE NARUDZBE ADD COLUMN popust_posto not null default(0)");
                            // Adds the first-generation insert triggers, which onOpen drops again
                            // once the upgrade is done.
                            createInsertTriggers(db);
                        } catch (Exception e) {
                            e.printStackTrace();
                            ErrorReporter.logException(e);
                        }
                    }
                case 76:
                    if(newVersion>76) {
                        try {
                            db.execSQL("ALTER TABLE PRINT_JOBS ADD COLUMN title text");
                            db.execSQL("ALTER TABLE PRINT_JOBS ADD COLUMN description text");
                            db.execSQL("ALTER TABLE PRINT_JOBS ADD COLUMN mimetype text");
                            db.execSQL("ALTER TABLE PARTNERI ADD COLUMN odgoda_placanja integer not null default(0)");
                            db.execSQL("ALTER TABLE PARTNERI ADD COLUMN sifra text");
                            db.execSQL("ALTER TABLE RACUNI ADD COLUMN odgoda_placanja integer not null default(0)");
                            db.execSQL("ALTER TABLE POSTAVKE ADD COLUMN default_printer_racuna2 text");
                            db.execSQL("CREATE TABLE 'NPU' ('_id' INTEGER PRIMARY KEY AUTOINCREMENT ,'OZNAKA_RACUNA' INTEGER NOT NULL ,'NEAKTIVAN' INTEGER NOT NULL ,'OPIS' TEXT NOT NULL ,'FORMAT_RACUNA' INTEGER NOT NULL );");
                        } catch (Exception e) {
                            e.printStackTrace();
                            ErrorReporter.logException(e);
                        }
                    }
                case 77:
                    if(newVersion>77) {
                        // This block has no try, so any failure here, such as a NARUDZBE_HDR that
                        // already exists, ends the whole upgrade and rolls it back.
                        db.execSQL("CREATE TABLE 'NARUDZBE_HDR' ('_id' INTEGER PRIMARY KEY AUTOINCREMENT ,'NAPOMENA' TEXT,'ID_PARTNERI' INTEGER,'ID_OPERATERI' INTEGER,'POPUST_POSTO' REAL NOT NULL ,'BROJ_STOLA' INTEGER);");
                        db.execSQL("ALTER TABLE NARUDZBE ADD COLUMN id_narudzbe_hdr integer");
                        db.execSQL("ALTER TABLE RACUNI ADD COLUMN napomena text");
                        // Seeds one printer row with driver 4 and 32 characters per line; the
                        // remaining flags start at 0.
                        db.execSQL("insert into printeri (naziv, driver,sirina_znakova, adresa, sirina_tocaka, moze_html, ima_rezac, ima_ladicu) values ('ESC/POS USB printer', 4, 32, '', 0,0,0,0)");
                    }
                case 78:
                    if(newVersion>78) {
                        // Case 76 adds the same column, so on databases that came through it this
                        // ALTER fails and the empty catch lets the upgrade go on. Databases
                        // entering at 78 get the column here.
                        try { db.execSQL("ALTER TABLE POSTAVKE ADD COLUMN default_printer_racuna2 text"); } catch (Exception e) {}
                    }
                case 79:
                    if(newVersion>79) {
                        // Case 76 creates NPU with NEAKTIVAN already in it; the empty catch
                        // absorbs the duplicate-column error on those databases.
                        try { db.execSQL("ALTER TABLE NPU ADD COLUMN   'NEAKTIVAN' INTEGER NOT NULL default 0"); } catch (Exception e) {}
                    }
                case 80:
                    if(newVersion>80) {
                        // Seeds a second printer row with driver 5 and the same defaults as the
                        // row from case 77.
                        db.execSQL("insert into printeri (naziv, driver,sirina_znakova, adresa, sirina_tocaka, moze_html, ima_rezac, ima_ladicu) values ('ESC/POS Bluetooth printer', 5, 32, '', 0,0,0,0)");
                    }
                case 81:
                    if(newVersion>81) {
                        // Nothing in this block is wrapped in try, so every statement must succeed
                        // or the whole upgrade rolls back.
                        db.execSQL("ALTER TABLE POREZNE_GRUPE ADD COLUMN   'PDV0RAZLOG' INTEGER ");
                        db.execSQL("ALTER TABLE NARUDZBE ADD COLUMN   'ID_POREZNE_GRUPE' LONG not null default 0 ");
                        db.execSQL("ALTER TABLE RACUNI_STAVKE ADD COLUMN  'ID_POREZNE_GRUPE' LONG not null default 0 ");
                        // For every invoice line whose PDV/PNP rate pair has no tax group, a group
                        // named 'pg' is created. The select uses DISTINCT, so lines sharing the
                        // same unmatched pair produce a single row.
                        db.execSQL("insert into porezne_grupe (naziv, naziv_kratko,stopa_pdv,stopa_pnp,deleted)  select distinct 'pg', 'pg', racuni_stavke.stopa_pdv, racuni_stavke.stopa_pnp, 0 from racuni_stavke left join porezne_grupe on (racuni_stavke.stopa_pdv=porezne_grupe.stopa_pdv and racuni_stavke.stopa_pnp=porezne_grupe.stopa_pnp) where porezne_grupe._id is null");
                        // After the insert, every rate pair has at least one group, and each line
                        // receives the _id of a matching group; limit 1 takes one when several
                        // groups share the pair. Example: lines at (25, 0) and (13, 0), with only
                        // a (25, 0) group of id 3: the insert adds a 'pg' group, say id 9, and the
                        // update sets 3 and 9.
                        db.execSQL("update racuni_stavke set id_porezne_grupe = (select _id from porezne_grupe where (racuni_stavke.stopa_pdv=porezne_grupe.stopa_pdv and racuni_stavke.stopa_pnp=porezne_grupe.stopa_pnp) limit 1)");
                        // The porezne_grupe delete guards are installed here, after the
                        // id_porezne_grupe columns they query have been added.
                        createPorezneGrupeTriggers(db);
                    }
                case 82:
                    if(newVersion>82) {
                        // The trigger is dropped before the rename because it would follow the
                        // table to PRINTERI_old and be dropped with it; it is recreated on the new
                        // table below.
                        db.execSQL("DROP TRIGGER if exists printeri_printjobs");
                        db.execSQL("ALTER TABLE PRINTERI RENAME TO PRINTERI_old");
                        db.execSQL("CREATE TABLE 'PRINTERI' ('_id' INTEGER PRIMARY KEY AUTOINCREMENT ,'NAZIV' TEXT NOT NULL ,'DRIVER' INTEGER NOT NULL ,'ADRESA' TEXT NOT NULL ,'SIRINA_ZNAKOVA' INTEGER NOT NULL ,'MOZE_HTML' INTEGER NOT NULL ,'AKTIVAN' INTEGER NOT NULL); ");
                        // Rebuilds by copy: rows keep their _id, only the listed columns carry
                        // over, and aktivan is set to 1 on every copied printer. Columns left out
                        // of the list, such as ima_rezac and ima_ladicu, are discarded with the
                        // old table.
                        db.execSQL(new StringBuilder().append("INSERT INTO PRINTERI(").append(
                            "_id, naziv, driver, adresa, sirina_znakova, moze_html, aktivan"
                        ).append(") SELECT ").append(
                            "_id, naziv, driver, adresa, sirina_znakova, moze_html, 1"
                        ).append(" FROM ").append(PrinteriDao.TABLENAME+"_old").toString());
                        db.execSQL("DROP TABLE PRINTERI_old");
                        db.execSQL("CREATE TRIGGER IF NOT EXISTS printeri_printjobs BEFORE DELETE ON printeri FOR EACH ROW BEGIN DELETE from print_jobs where id_printeri = OLD._id; END;");
                        // Both columns are nullable with a default, so existing POSTAVKE rows read
                        // 0 and 1 for these settings.
                        db.execSQL("ALTER TABLE POSTAVKE ADD COLUMN  'fiskaliziraj_transakcijski' INTEGER default(0) ");
                        db.execSQL("ALTER TABLE POSTAVKE ADD COLUMN  'sortiranje_artikala' INTEGER default(1) ");
                    }
                case 83:
                    if(newVersion>83) {
                        db.execSQL("ALTER TABLE PRINT_JOBS ADD COLUMN   'SUBFOLDER' TEXT");
                    }
                case 84:
                case 85:
                    // Case 84 shares this block, so the guard tests against 85: a target of 85
                    // skips it.
                    if(newVersion>85) {
                        // dodane postavke za ispis radnog naloga
                        db.execSQL("ALTER TABLE POSTAVKE ADD COLUMN  'radni_nalog_footer' TEXT default('potpis') ");
                        db.execSQL("ALTER TABLE POSTAVKE ADD COLUMN  'radni_nalog_naslov' TEXT default('PonudaActivity')");
                        // ispis kopije računa
                        db.execSQL("ALTER TABLE POSTAVKE ADD COLUMN  'broj_kopija_racuna' TEXT default('1') ");
                    }
                case 86:
                    if(newVersion>86) {
                        // MAIL_QUEUE is created here with ATTACHMENT_PATH already in its
                        // definition.
                        db.execSQL("CREATE TABLE 'MAIL_QUEUE' ('_id' INTEGER PRIMARY KEY AUTOINCREMENT ," +
                                "'BODY' TEXT NOT NULL ," +
                                "'MIME_TYPE' TEXT NOT NULL ," +
                                "'SUBJECT' TEXT NOT NULL ," +
                                "'RECIPIENTS' TEXT NOT NULL ," +
                                "'TIMESTAMP' INTEGER NOT NULL ," +
                                "'ATTACHMENT_PATH' TEXT" +
                                ");");
                    }
                case 87:
                    if(newVersion>87) {
                        try {
                            c = db.rawQuery("pragma table_info("+ MailQueueDao.TABLENAME+")", null);

                            colFound = false;
                            idx = c.getColumnIndex("name");
                            while (c.moveToNext()) {
                                String currentName = c.getString(idx);
                                if (currentName.equalsIgnoreCase(MailQueueDao.Properties.AttachmentPath.columnName)) {
                                    colFound = true;
                                    break;
                                }
                            }
                            c.close();
                            // The ALTER runs only when the column is absent, which avoids a
                            // duplicate-column error on databases whose MAIL_QUEUE was just
                            // created in case 86.
                            if (!colFound) {
                                db.execSQL("ALTER TABLE " + MailQueueDao.TABLENAME + " ADD COLUMN  'ATTACHMENT_PATH' TEXT ");
                            }
                        } catch(Exception e) {
                            // A failure here is only printed, and the upgrade goes on.
                            e.printStackTrace();
                        }
                    }

                case 88:
                    if(newVersion>88) {
                        // inserted and changed start at 0 on every existing row of these six
                        // tables through default(0).
                        db.execSQL("ALTER TABLE ARTIKLI ADD COLUMN  'inserted' INTEGER default(0)");
                        db.execSQL("ALTER TABLE GRUPE ADD COLUMN  'inserted' INTEGER default(0)");
                        db.execSQL("ALTER TABLE POREZNE_GRUPE ADD COLUMN  'inserted' INTEGER default(0)");
                        db.execSQL("ALTER TABLE OPERATERI ADD COLUMN  'inserted' INTEGER default(0)");
                        db.execSQL("ALTER TABLE PARTNERI ADD COLUMN  'inserted' INTEGER default(0)");
                        db.execSQL("ALTER TABLE NACINI_PLACANJA ADD COLUMN  'inserted' INTEGER default(0)");

                        db.execSQL("ALTER TABLE ARTIKLI ADD COLUMN  'changed' INTEGER default(0)");
                        db.execSQL("ALTER TABLE GRUPE ADD COLUMN  'changed' INTEGER default(0)");
                        db.execSQL("ALTER TABLE POREZNE_GRUPE ADD COLUMN  'changed' INTEGER default(0)");
                        db.execSQL("ALTER TABLE OPERATERI ADD COLUMN  'changed' INTEGER default(0)");
                        db.execSQL("ALTER TABLE PARTNERI ADD COLUMN  'changed' INTEGER default(0)");
                        db.execSQL("ALTER TABLE NACINI_PLACANJA ADD COLUMN  'changed' INTEGER default(0)");
                    }
                case 89:
                    if(newVersion>89) {
                        try {
                            // createInsertTriggersV2 writes the inserted and changed columns added
                            // in case 88, so it must come after that step. A failure here is
                            // reported and the upgrade continues.
                            createInsertTriggersV2(db);
                        } catch (Exception e) {
                            ErrorReporter.logException(e);
                            e.printStackTrace();
                        }
                    }
                case 90:
                    if(newVersion>90) {
                        // Adds sifra to the three tables that still lack it, then indexes sifra on
                        // six tables; IF NOT EXISTS skips any index name that is already present.
                        db.execSQL("ALTER TABLE POREZNE_GRUPE ADD COLUMN  'SIFRA' TEXT");
                        db.execSQL("ALTER TABLE OPERATERI ADD COLUMN  'SIFRA' TEXT");
                        db.execSQL("ALTER TABLE NACINI_PLACANJA ADD COLUMN  'SIFRA' TEXT");
                        db.execSQL("CREATE INDEX if not exists IDX_ARTIKLI_sifra ON ARTIKLI (sifra);");
                        db.execSQL("CREATE INDEX if not exists IDX_OPERATERI_sifra ON OPERATERI (sifra);");
                        db.execSQL("CREATE INDEX if not exists IDX_GRUPE_sifra ON GRUPE (sifra);");
                        db.execSQL("CREATE INDEX if not exists IDX_PARTNERI_sifra ON PARTNERI (sifra);");
                        db.execSQL("CREATE INDEX if not exists IDX_NACINI_PLACANJA_sifra ON NACINI_PLACANJA (sifra);");
                        db.execSQL("CREATE INDEX if not exists IDX_POREZNE_GRUPE_sifra ON POREZNE_GRUPE (sifra);");

                    }

                case 91:
                    if(newVersion>91) {
                        db.execSQL("ALTER TABLE ARTIKLI ADD COLUMN 'POVRATNA_NAKNADA' INTEGER DEFAULT(0)");
                        db.execSQL("ALTER TABLE RACUNI_STAVKE ADD COLUMN  'POVRATNA_NAKNADA' INTEGER DEFAULT(0)");

                    }
                case 92:
                    if(newVersion>92) {
                        db.execSQL("ALTER TABLE RACUNI ADD COLUMN 'POVRATNA_NAKNADA' INTEGER DEFAULT(0)");
                        db.execSQL("CREATE TABLE 'PRIJAVE_PP' ('_id' INTEGER PRIMARY KEY AUTOINCREMENT ," +
                                        "'OIB' TEXT," +
                                        "'OZNAKA_POSL_PROSTORA' TEXT," +
                                        "'ULICA' TEXT," +
                                        "'KUCNI_BROJ' TEXT," +
                                        "'KUCNI_BROJ_DODATAK' TEXT," +
                                        "'BROJ_POSTE' TEXT," +
                                        "'NASELJE' TEXT," +
                                        "'OPCINA' TEXT," +
                                        "'OSTALI_TIPOVI_PP' TEXT," +
                                        "'RADNO_VRIJEME' TEXT," +
                                        "'DATUM_POCETKA_PRIMJENE' INTEGER," +
                                        "'SPECIFICNA_NAMJENA' TEXT," +
                                        "'OZNAKA_ZATVARANJA' TEXT," +
                                        "'DATUM_VRIJEME_SLANJA' INTEGER," +
                                        "'DATUM_VRIJEME_PRIJAVE' INTEGER" +
                                        ");");
                        // Printers stored with 0 characters per line are set to 32, the width used
                        // for the seeded printer rows.
                        db.execSQL("Update " + PrinteriDao.TABLENAME + " set "+ PrinteriDao.Properties.SirinaZnakova.columnName+"=32  where "+ PrinteriDao.Properties.SirinaZnakova.columnName+"=0");
                    }
                case 93:
                    if(newVersion>93) {
                        db.execSQL("ALTER TABLE PRINTERI ADD COLUMN  'codepage' INTEGER DEFAULT(0)");
                        // Every row is set to 0 explicitly, matching the column default.
                        db.execSQL("Update " + PrinteriDao.TABLENAME + " set "+ PrinteriDao.Properties.Codepage.columnName+"=0 ");

                        db.execSQL("ALTER TABLE RACUNI_STAVKE ADD COLUMN 'PDV0RAZLOG' INTEGER default(null)");
                        db.execSQL("ALTER TABLE RACUNI_STAVKE ADD COLUMN "+ RacuniStavkeDao.Properties.ListCijena.columnName+" INTEGER default(null)");
                        // Backfills ListCijena with each line's Cijena, so the two columns hold
                        // the same value on existing lines.
                        db.execSQL("UPDATE RACUNI_STAVKE SET "+ RacuniStavkeDao.Properties.ListCijena.columnName +"="+ RacuniStavkeDao.Properties.Cijena.columnName);

                        db.execSQL("ALTER TABLE MAIL_QUEUE ADD COLUMN 'attachment_name' TEXT default(null)");
                    }
                case 94:
                    if(newVersion>94) {
                        db.execSQL("ALTER TABLE RACUNI ADD COLUMN "+ RacuniDao.Properties.IdStorna.columnName+" INTEGER DEFAULT(null)");

                        db.execSQL("ALTER TABLE NPU ADD COLUMN "+ NpuDao.Properties.BrojKopija.columnName+" INTEGER DEFAULT(1)");
                        // The default text is read from a string resource once, during the
                        // upgrade, and fixed into the column definition, so every existing NPU row
                        // gets that text.
                        db.execSQL("ALTER TABLE NPU ADD COLUMN "+ NpuDao.Properties.NazivDokumenta.columnName+" TEXT DEFAULT('"+ FiskalApplicationBase.getResourceString(R.string.RacunReport_format_racun_naslov)+"')");
                    }
                case 95:
                    if(newVersion>95) {
                        // Existing and new RACUNI rows default to the ordinal of
                        // Common.FormatRacuna.Maloprodajni. The value is stored as an ordinal, so
                        // the order of that enum's constants must not change.
                        db.execSQL("ALTER TABLE RACUNI ADD COLUMN "+ RacuniDao.Properties.Format_racuna.columnName+" INTEGER DEFAULT("+ Common.FormatRacuna.Maloprodajni.ordinal()+")");
                        c = db.query(NpuDao.TABLENAME, new String[]{NpuDao.Properties.Id.columnName, NpuDao.Properties.FormatRacuna.columnName}, null, null, null, null, null);
                        while(c.moveToNext()) {
                            int npuId = c.getInt(0);
                            int formatRacuna = c.getInt(1);

                            // Copies each NPU row's FormatRacuna to every RACUNI row whose
                            // OznakaNpu equals that NPU _id. Example: NPU _id 2 with format 1 sets
                            // format 1 on all RACUNI rows with OznakaNpu 2; rows that match no NPU
                            // keep the default.
                            db.execSQL("update "+ RacuniDao.TABLENAME+" set "+ RacuniDao.Properties.Format_racuna.columnName+"="+formatRacuna+" where "+ RacuniDao.Properties.OznakaNpu.columnName+"="+npuId);
                        }
                        c.close();
                    }
                case 96:
                    if(newVersion>96) {
                        db.execSQL("ALTER TABLE NARUDZBE_HDR ADD COLUMN "+ NarudzbeHdrDao.Properties.RokPlacanja.columnName+" INTEGER DEFAULT(0)");
                        db.execSQL("ALTER TABLE NARUDZBE_HDR ADD COLUMN "+ NarudzbeHdrDao.Properties.TransactionId.columnName+" TEXT DEFAULT(null)");
                        db.execSQL("ALTER TABLE NARUDZBE_HDR ADD COLUMN "+ NarudzbeHdrDao.Properties.Token.columnName+" TEXT DEFAULT(null)");

                        db.execSQL("ALTER TABLE NPU ADD COLUMN "+ NpuDao.Properties.Header.columnName+" TEXT DEFAULT(null)");
                        db.execSQL("ALTER TABLE NPU ADD COLUMN "+ NpuDao.Properties.Footer.columnName+" TEXT DEFAULT(null)");
                    }
                case 97:
                    if(newVersion>97) {
                        // Creates the table only when it is absent, as with POSTAVKE earlier.
                        MonetaDao.createTable(db, true);

                        db.execSQL("ALTER TABLE RACUNI ADD COLUMN "+ RacuniDao.Properties.IdMoneta.columnName+" INTEGER DEFAULT(null)");
                        db.execSQL("ALTER TABLE NARUDZBE_HDR ADD COLUMN "+ NarudzbeHdrDao.Properties.IdMoneta.columnName+" INTEGER DEFAULT(null)");
                        db.execSQL("ALTER TABLE NACINI_PLACANJA ADD COLUMN "+ NaciniPlacanjaDao.Properties.Moneta.columnName+" INTEGER DEFAULT(0)");
                    }
                case 98:
                case 99:
                    if(newVersion>99) {
                        db.execSQL("ALTER TABLE POSTAVKE ADD COLUMN "+ PostavkeDao.Properties.Zemails.columnName+" TEXT");
                        db.execSQL("ALTER TABLE POSTAVKE ADD COLUMN "+ PostavkeDao.Properties.Naziv_poduzetnika.columnName+" TEXT");
                    }
                case 100:
                    if(newVersion>100) {
                        db.execSQL("ALTER TABLE RACUNI ADD COLUMN "+ RacuniDao.Properties.IdStorniranog.columnName+" INTEGER DEFAULT(null)");
                    }
                case 101:
                    if(newVersion>101) {
                        db.execSQL("ALTER TABLE NPU ADD COLUMN "+ NpuDao.Properties.DefaultPrinter.columnName+" INTEGER DEFAULT(null)");
                        db.execSQL("ALTER TABLE NPU ADD COLUMN "+ NpuDao.Properties.DozvoljeniTipoviPlacanja.columnName+" TEXT DEFAULT(null)");
                        // Every existing NPU row gets the same fixed string; rows added later
                        // start at the null default.
                        db.execSQL("UPDATE NPU SET "+ NpuDao.Properties.DozvoljeniTipoviPlacanja.columnName+"='GKCTO'");
                    }
                case 102:
                    if(newVersion>102) {
                        db.execSQL("ALTER TABLE ARTIKLI ADD COLUMN "+ ArtikliDao.Properties.PocetnoStanje.columnName+" REAL DEFAULT(0)");
                    }
                case 103:
                    if(newVersion>103) {
                        // The trigger and both PARTNERI indexes are removed first. Otherwise they
                        // would move with the rename, and because index names are global, the IF
                        // NOT EXISTS creates below would be skipped and the indexes then lost
                        // along with PARTNERI_old.
                        db.execSQL("DROP TRIGGER if exists partneri_racuni");
                        db.execSQL("DROP INDEX IF EXISTS  IDX_PARTNERI_SIFRA ");
                        db.execSQL("DROP INDEX IF EXISTS IDX_PARTNERI_OIB");
                        db.execSQL("ALTER TABLE "+PartneriDao.TABLENAME+" RENAME TO " + PartneriDao.TABLENAME + "_old");
                        // The new definition drops PRIVATNI and adds STATUS.
                        db.execSQL("CREATE TABLE '"+ PartneriDao.TABLENAME+"' ('_id' INTEGER PRIMARY KEY AUTOINCREMENT ,'OIB' TEXT,'NAZIV' TEXT NOT NULL ,'ADRESA' TEXT NOT NULL ,'EMAIL' TEXT NOT NULL ,'MOBITEL' TEXT NOT NULL ,'POPUST' REAL NOT NULL ,'DELETED' INTEGER NOT NULL ,'ODGODA_PLACANJA' INTEGER NOT NULL ,'SIFRA' TEXT,'INSERTED' INTEGER NOT NULL ,'CHANGED' INTEGER NOT NULL ,'STATUS' INTEGER NOT NULL );");
                        db.execSQL("CREATE INDEX IF NOT EXISTS  IDX_PARTNERI_SIFRA ON PARTNERI (SIFRA);");
                        db.execSQL("CREATE INDEX IF NOT EXISTS IDX_PARTNERI_OIB ON PARTNERI (OIB);");

                        // Copies the rows with their _id; status takes the value of privatni=0, so
                        // privatni 0 gives status 1 and privatni 1 gives status 0.
                        db.execSQL(new StringBuilder().append("INSERT INTO ").append(PartneriDao.TABLENAME).append("(").append(
                                "_id, oib, naziv, adresa, email, mobitel, popust, deleted, odgoda_placanja, sifra, inserted, changed, status"
                        ).append(") SELECT ").append(
                                "_id, oib, naziv, adresa, email, mobitel, popust, deleted, odgoda_placanja, sifra, inserted, changed, privatni=0"
                        ).append(" FROM ").append(PartneriDao.TABLENAME+"_old").toString());
                        db.execSQL("DROP TABLE "+PartneriDao.TABLENAME+"_old");
                        // The delete guard is recreated only when the API level is above 10; on
                        // lower levels PARTNERI is left without it.
                        if(Build.VERSION.SDK_INT>10) {
                            db.execSQL("CREATE TRIGGER if not exists partneri_racuni BEFORE DELETE ON partneri FOR EACH ROW BEGIN SELECT CASE WHEN ((SELECT id_partneri FROM racuni WHERE id_partneri = OLD._id) IS NOT NULL) THEN RAISE(ABORT, '" + context.getString(R.string.errNe_mogu_brisati_partnera_jer_ima_izdanih_racuna) + "') END; END;");
                        }
                    }
                case 104:
                    if(newVersion>104) {
                        db.execSQL("ALTER TABLE "+ArtikliDao.TABLENAME + " ADD COLUMN "+ ArtikliDao.Properties.Naziv_upper.columnName+" TEXT");
                        db.execSQL("ALTER TABLE "+PartneriDao.TABLENAME + " ADD COLUMN "+ PartneriDao.Properties.Naziv_upper.columnName+" TEXT");

                        c = db.query(ArtikliDao.TABLENAME, new String[]{ArtikliDao.Properties.Id.columnName, ArtikliDao.Properties.Naziv.columnName}, null, null, null, null, null, null);
                        while(c.moveToNext()) {
                            ContentValues uc = new ContentValues();
                            // Naziv_upper is filled in Java, one row at a time, with
                            // String.toUpperCase(), which follows the device's default locale, so
                            // the stored values depend on the locale active during the upgrade.
                            uc.put(ArtikliDao.Properties.Naziv_upper.columnName, c.getString(1).toUpperCase());
                            db.update(ArtikliDao.TABLENAME, uc, ArtikliDao.Properties.Id.columnName+"=?", new String[]{""+c.getLong(0)});
                        }
                        c.close();
                        c = db.query(PartneriDao.TABLENAME, new String[]{PartneriDao.Properties.Id.columnName, PartneriDao.Properties.Naziv.columnName}, null, null, null, null, null, null);
                        while(c.moveToNext()) {
                            ContentValues uc = new ContentValues();
                            uc.put(PartneriDao.Properties.Naziv_upper.columnName, c.getString(1).toUpperCase());
                            db.update(PartneriDao.TABLENAME, uc, PartneriDao.Properties.Id.columnName+"=?", new String[]{""+c.getLong(0)});
                        }
                        c.close();
                    }
                case 105:
                    if(newVersion>105) {
                        db.execSQL("ALTER TABLE "+PrijavePpDao.TABLENAME+" ADD COLUMN "+ PrijavePpDao.Properties.BuildingNumber.columnName+" DOUBLE");
                        db.execSQL("ALTER TABLE "+PrijavePpDao.TABLENAME+" ADD COLUMN "+ PrijavePpDao.Properties.BuildingSectionNumber.columnName+" DOUBLE" );
                        db.execSQL("ALTER TABLE "+PrijavePpDao.TABLENAME+" ADD COLUMN "+ PrijavePpDao.Properties.CadastralNumber.columnName+" DOUBLE");
                    }
                case 106:
                    if(newVersion>106) {
                        db.execSQL("ALTER TABLE "+PostavkeDao.TABLENAME+" ADD COLUMN "+ PostavkeDao.Properties.Adresa_BuildingNumber.columnName+" DOUBLE");
                        db.execSQL("ALTER TABLE "+PostavkeDao.TABLENAME+" ADD COLUMN "+ PostavkeDao.Properties.Adresa_BuildingSectionNumber.columnName+" DOUBLE" );
                        db.execSQL("ALTER TABLE "+PostavkeDao.TABLENAME+" ADD COLUMN "+ PostavkeDao.Properties.Adresa_CadastralNumber.columnName+" DOUBLE");
                    }
                case 107:
                    if(newVersion>107) {
                        db.execSQL("ALTER TABLE "+RacuniDao.TABLENAME+" ADD COLUMN "+ RacuniDao.Properties.ReverseCharge.columnName+" INTEGER DEFAULT(0)");
                        db.execSQL("ALTER TABLE "+RacuniDao.TABLENAME+" ADD COLUMN "+ RacuniDao.Properties.RazlogStorna.columnName+" TEXT");
                        db.execSQL("ALTER TABLE "+RacuniDao.TABLENAME+" ADD COLUMN "+ RacuniDao.Properties.Napomena2.columnName+" TEXT" );
                        db.execSQL("ALTER TABLE "+RacuniDao.TABLENAME+" ADD COLUMN "+ RacuniDao.Properties.IzdanihKopija.columnName+" INTEGER DEFAULT(0)");
                        db.execSQL("ALTER TABLE "+RacuniDao.TABLENAME+" ADD COLUMN "+ RacuniDao.Properties.UkupanIznosZaPlatiti.columnName+" INTEGER DEFAULT(0)");

                        // Existing RACUNI rows get UkupanIznosZaPlatiti equal to UkupanIznos, and
                        // the new flag and copy counter are set to 0 explicitly.
                        db.execSQL("Update "+RacuniDao.TABLENAME+" set "+RacuniDao.Properties.UkupanIznosZaPlatiti.columnName+"="+RacuniDao.Properties.UkupanIznos.columnName+", "+RacuniDao.Properties.ReverseCharge.columnName+"=0,  "+RacuniDao.Properties.IzdanihKopija.columnName+"=0  ");

                        db.execSQL("ALTER TABLE "+ArtikliDao.TABLENAME+" ADD COLUMN "+ ArtikliDao.Properties.Neaktivan.columnName+" INTEGER DEFAULT(0)");
                        db.execSQL("Update "+ArtikliDao.TABLENAME+" set "+ ArtikliDao.Properties.Neaktivan.columnName+"=0  ");

                        db.execSQL("ALTER TABLE "+OperateriDao.TABLENAME+" ADD COLUMN "+ OperateriDao.Properties.Neaktivan.columnName+" INTEGER DEFAULT(0)");
                        db.execSQL("Update "+OperateriDao.TABLENAME+" set "+ OperateriDao.Properties.Neaktivan.columnName+"=0  ");

                        db.execSQL("ALTER TABLE "+NarudzbeHdrDao.TABLENAME+" ADD COLUMN "+ NarudzbeHdrDao.Properties.ReverseCharge.columnName+" INTEGER DEFAULT(0)");
                        db.execSQL("Update "+NarudzbeHdrDao.TABLENAME+" set "+ NarudzbeHdrDao.Properties.ReverseCharge.columnName+"=0  ");

                        // Creates the table only when it is absent.
                        KopijeRacunaDao.createTable(db, true);
                    }

                case 108:
                    // This step and the ones after it have no newVersion guard. The update
                    // triggers read partneri.status, which case 103 adds, so they have to come
                    // after that step.
                    createUpdateTriggers(db);

                case 109:
                    db.execSQL("ALTER TABLE "+NpuDao.TABLENAME+" ADD COLUMN "+ NpuDao.Properties.OznakaNpu.columnName+" TEXT");
                    // Each NPU row's OznakaNpu becomes its own _id, stored under TEXT affinity:
                    // row 4 gets the text 4.
                    db.execSQL("Update "+NpuDao.TABLENAME+" set "+NpuDao.Properties.OznakaNpu.columnName+"="+NpuDao.Properties.Id.columnName);
                    db.execSQL("ALTER TABLE "+RacuniDao.TABLENAME+" ADD COLUMN "+ RacuniDao.Properties.OznakaNpuString.columnName+" TEXT");
                    // Copies each RACUNI row's numeric OznakaNpu into the new text column, which
                    // keeps it in step with the NPU values set above.
                    db.execSQL("Update "+RacuniDao.TABLENAME+" set "+RacuniDao.Properties.OznakaNpuString.columnName+"="+ RacuniDao.Properties.OznakaNpu.columnName);
                    // SQLite only accepts NOT NULL in ADD COLUMN when a non-null default is given,
                    // hence DEFAULT(0).
                    db.execSQL("ALTER TABLE " + PrinteriDao.TABLENAME + " ADD COLUMN " + PrinteriDao.Properties.EndLines.columnName + " INTEGER NOT NULL DEFAULT(0)");

                case 110:
                    // Both columns are NOT NULL, so each needs its default for the ALTER to
                    // succeed on existing rows.
                    db.execSQL("ALTER TABLE "+ RacuniDao.TABLENAME+" ADD COLUMN "+RacuniDao.Properties.UkupanIznosZaPlatitiValuta2.columnName+" integer not null default 0");
                    db.execSQL("ALTER TABLE "+RacuniDao.TABLENAME+" ADD COLUMN "+RacuniDao.Properties.Valuta2.columnName+" text not null default('')");
                case 111:
                    try {
                        // The empty catch lets the upgrade finish even when PRINTERI already has
                        // this column.
                        db.execSQL("ALTER TABLE "+ PrinteriDao.TABLENAME+" ADD COLUMN "+PrinteriDao.Properties.PrinterModel.columnName+" text");
                    } catch(Exception e) {
                    }
                    // The only break in the switch: every case above falls through to here.
                    break;
                }

                // Also reached when oldVersion matches no case, so such a database is committed
                // with its schema unchanged while SQLiteOpenHelper records the new version.
                db.setTransactionSuccessful();
        } catch (Exception e) {
            // The error goes to logcat and to ErrorReporter before it is rethrown.
            Log.d("FiskalPhone", "onUpgrade ERROR " + e.getMessage());
            ErrorReporter.logException(e);
            e.printStackTrace();
            // The database is not opened on the old schema: the failure reaches whoever opens it.
            throw e;
        }
        finally {
            // Runs whether the upgrade succeeds or fails; if setTransactionSuccessful was never
            // reached, this undoes every statement of the upgrade.
            db.endTransaction();
            Log.d("FiskalPhone", "onUpgrade END");
        }
    }

    /**
     * Resolves the normalized name through Context.getDatabasePath, giving the file's absolute
     * path in the app's database directory; the file need not exist yet.
     */
    public String getDatabaseFilePath() {
        return context.getDatabasePath(databaseName).toString();
    }

    /**
     * Installs the full trigger set, both for a new database and in case 60 of the upgrade. Every
     * statement uses IF NOT EXISTS, so calling it again leaves existing triggers unchanged; an
     * exception from any statement stops the ones after it.
     */
    private void createTriggers(SQLiteDatabase db) {
        // Deleting a printer first deletes its print_jobs rows, so no print job is left pointing
        // at a removed printer.
        db.execSQL("CREATE TRIGGER IF NOT EXISTS printeri_printjobs BEFORE DELETE ON printeri FOR EACH ROW BEGIN DELETE from print_jobs where id_printeri = OLD._id; END;");
        // Pattern for the guards that follow: the inner SELECT returns a value when at least one
        // referencing row exists, and RAISE(ABORT) then cancels the delete with the resource
        // message, which is fixed into the trigger text when it is created. Example: deleting
        // grupe _id 5 fails while an artikli row has id_grupe 5, and succeeds once none does.
        db.execSQL("CREATE TRIGGER IF NOT EXISTS grupe_artikli BEFORE DELETE ON grupe FOR EACH ROW BEGIN SELECT CASE WHEN ((SELECT id_grupe FROM artikli WHERE id_grupe = OLD._id) IS NOT NULL) THEN RAISE(ABORT, '" + context.getString(R.string.errNe_mogu_brisati_grupu_dok_postoje_artikli_u_toj_grupi) + "') END; END;");
        db.execSQL("CREATE TRIGGER IF NOT EXISTS ggrupe_artikli BEFORE DELETE ON porezne_grupe FOR EACH ROW BEGIN SELECT CASE WHEN ((SELECT id_porezne_grupe FROM artikli WHERE id_porezne_grupe = OLD._id) IS NOT NULL) THEN RAISE(ABORT, '" + context.getString(R.string.errNe_mogu_brisati_poreznu_grupu_dok_postoje_artikli_u_toj_grupi) + "') END; END;");
        db.execSQL("CREATE TRIGGER IF NOT EXISTS operateri_racuni BEFORE DELETE ON operateri FOR EACH ROW BEGIN SELECT CASE WHEN ((SELECT id_operateri FROM racuni WHERE id_operateri = OLD._id) IS NOT NULL) THEN RAISE(ABORT, '" + context.getString(R.string.errNe_mogu_brisati_operatera_jer_postoje_njegovi_racuni) + "') END; END;");
        db.execSQL("CREATE TRIGGER IF NOT EXISTS nacini_placanja_racuni BEFORE DELETE ON nacini_placanja FOR EACH ROW BEGIN SELECT CASE WHEN ((SELECT id_nacini_placanja FROM racuni WHERE id_nacini_placanja = OLD._id) IS NOT NULL) THEN RAISE(ABORT, '" + context.getString(R.string.errNe_mogu_brisati_nacin_pla_anja_jer_postoje_zapisi_u_rablici_racuni) + "') END; END;");
        db.execSQL("CREATE TRIGGER IF NOT EXISTS artikli_racuni_stavke BEFORE DELETE ON artikli FOR EACH ROW BEGIN SELECT CASE WHEN ((SELECT id_artikli FROM racuni_stavke WHERE id_artikli = OLD._id) IS NOT NULL) THEN RAISE(ABORT, '" + context.getString(R.string.errNe_mogu_brisati_artikl_jer_postoji_zapis_u_racunima) + "') END; END;");

        // These four guards mean a racuni row can be deleted only after its racuni_stavke,
        // racuni_pdv, racuni_pnp and racuni_porezi rows are gone.
        db.execSQL("CREATE TRIGGER IF NOT EXISTS racuni_racuni_stavke BEFORE DELETE ON racuni FOR EACH ROW BEGIN SELECT CASE WHEN ((SELECT id_racuni FROM racuni_stavke WHERE id_racuni = OLD._id) IS NOT NULL) THEN RAISE(ABORT, '" + context.getString(R.string.errNe_mogu_brisati_racun_jer_postoje_stavke_u_tablici_racuni_stavke) + "') END; END;");
        db.execSQL("CREATE TRIGGER IF NOT EXISTS racuni_racuni_pdv BEFORE DELETE ON racuni FOR EACH ROW BEGIN SELECT CASE WHEN ((SELECT id_racuni FROM racuni_pdv WHERE id_racuni = OLD._id) IS NOT NULL) THEN RAISE(ABORT, '" + context.getString(R.string.errNe_mogu_brisati_racun_jer_postoje_stavke_u_tablici_racuni_pdv) + "') END; END;");
        db.execSQL("CREATE TRIGGER IF NOT EXISTS racuni_racuni_pnp BEFORE DELETE ON racuni FOR EACH ROW BEGIN SELECT CASE WHEN ((SELECT id_racuni FROM racuni_pnp WHERE id_racuni = OLD._id) IS NOT NULL) THEN RAISE(ABORT, '" + context.getString(R.string.errNe_mogu_brisati_racun_jer_postoje_stavke_u_tablici_racuni_pnp) + "') END; END;");
        db.execSQL("CREATE TRIGGER IF NOT EXISTS racuni_racuni_porezi BEFORE DELETE ON racuni FOR EACH ROW BEGIN SELECT CASE WHEN ((SELECT id_racuni FROM racuni_porezi WHERE id_racuni = OLD._id) IS NOT NULL) THEN RAISE(ABORT, '" + context.getString(R.string.errNe_mogu_brisati_racun_jer_postoje_stavke_u_tablici_racuni_porezi) + "') END; END;");

        db.execSQL("CREATE TRIGGER IF NOT EXISTS partneri_racuni BEFORE DELETE ON partneri FOR EACH ROW BEGIN SELECT CASE WHEN ((SELECT id_partneri FROM racuni WHERE id_partneri = OLD._id) IS NOT NULL) THEN RAISE(ABORT, '" + context.getString(R.string.errNe_mogu_brisati_partnera_jer_ima_izdanih_racuna) + "') END; END;");

        // The insert and update trigger groups come last; the upgrade steps also call these same
        // helpers one at a time.
        createInsertTriggers(db);
        createPorezneGrupeTriggers(db);
        createInsertTriggersV2(db);
        createUpdateTriggers(db);
    }

    /**
     * First-generation placeholder triggers; onOpen drops both of them on every open.
     */
    private void createInsertTriggers(SQLiteDatabase db) {
        // When the new artikli row names an id_grupe that has no grupe row, a placeholder with
        // exactly that _id is inserted first. Example: inserting an article with id_grupe 7 when
        // grupe 7 is missing creates grupe 7 with the resource name, deleted 0 and redoslijed 0.
        db.execSQL("CREATE TRIGGER IF NOT EXISTS insert_artikli_NA_grupa BEFORE INSERT ON artikli for each row WHEN (select _id from grupe where grupe._id = NEW.id_grupe) is null begin insert into grupe  (_id, naziv, deleted, redoslijed)  values ( NEW.id_grupe, '" + context.getString(R.string.FiskalOpenHelperBase_nova_grupa) + "', 0, 0 ); end");
        // The tax-group placeholder has the short name 'ng' and 0 for both stopa_pdv and
        // stopa_pnp.
        db.execSQL("CREATE TRIGGER IF NOT EXISTS insert_artikli_NA_porezna_grupa BEFORE INSERT ON artikli for each row WHEN (select _id from porezne_grupe where porezne_grupe._id = NEW.id_porezne_grupe) is null begin insert into porezne_grupe  (_id, naziv, naziv_kratko, deleted, stopa_pdv, stopa_pnp)  values ( NEW.id_porezne_grupe, '" + context.getString(R.string.FiskalOpenHelperBase_nova_porezna_grupa) + "', 'ng', 0, 0, 0 ); end");
    }

    /**
     * Same placeholder logic as createInsertTriggers under different trigger names, but also
     * setting inserted and changed to 0; these are the insert triggers still present after onOpen.
     */
    private void createInsertTriggersV2(SQLiteDatabase db) {
        db.execSQL("CREATE TRIGGER IF NOT EXISTS insert_artikli_NA_grupa2 BEFORE INSERT ON artikli for each row WHEN (select _id from grupe where grupe._id = NEW.id_grupe) is null begin insert into grupe  (_id, naziv, deleted, redoslijed, inserted, changed)  values ( NEW.id_grupe, '" + context.getString(R.string.FiskalOpenHelperBase_nova_grupa) + "', 0, 0, 0, 0 ); end");
        db.execSQL("CREATE TRIGGER IF NOT EXISTS insert_artikli_NA_porezna_grupa2 BEFORE INSERT ON artikli for each row WHEN (select _id from porezne_grupe where porezne_grupe._id = NEW.id_porezne_grupe) is null begin insert into porezne_grupe  (_id, naziv, naziv_kratko, deleted, stopa_pdv, stopa_pnp, inserted, changed)  values ( NEW.id_porezne_grupe, '" + context.getString(R.string.FiskalOpenHelperBase_nova_porezna_grupa) + "', 'ng', 0, 0, 0, 0, 0 ); end");
    }

    /**
     * Delete guards on porezne_grupe that check racuni_stavke and narudzbe, alongside
     * ggrupe_artikli, which checks artikli.
     */
    private void createPorezneGrupeTriggers(SQLiteDatabase db) {
        db.execSQL("CREATE TRIGGER IF NOT EXISTS porezne_grupe_racuni_stavke BEFORE DELETE ON porezne_grupe FOR EACH ROW BEGIN SELECT CASE WHEN ((SELECT id_porezne_grupe FROM racuni_stavke WHERE id_porezne_grupe = OLD._id) IS NOT NULL) THEN RAISE(ABORT, '" + context.getString(R.string.errNe_mogu_brisati_poreznu_grupu_jer_ima_racuna_u_toj_grupi) + "') END; END;");
        db.execSQL("CREATE TRIGGER IF NOT EXISTS porezne_grupe_narudzbe BEFORE DELETE ON porezne_grupe FOR EACH ROW BEGIN SELECT CASE WHEN ((SELECT id_porezne_grupe FROM narudzbe WHERE id_porezne_grupe = OLD._id) IS NOT NULL) THEN RAISE(ABORT, '" + context.getString(R.string.errNe_mogu_brisati_poreznu_grupu_jer_ima_narudzba_u_toj_grupi) + "') END; END;");
    }

    /**
     * BEFORE UPDATE guards, checked for each updated row: once a row is referenced by racuni or
     * racuni_stavke, the listed fields can no longer change, while every other column stays
     * editable.
     */
    private void createUpdateTriggers(SQLiteDatabase db) {
        // An artikli row referenced by any racuni_stavke line cannot change naziv. Example:
        // renaming an article that was sold once aborts, while changing only other columns passes.
        db.execSQL("CREATE TRIGGER IF NOT EXISTS disable_update_artikli BEFORE UPDATE ON artikli FOR EACH ROW " +
                "BEGIN " +
                "SELECT CASE WHEN ( ( SELECT id_artikli FROM racuni_stavke WHERE id_artikli = OLD._id AND OLD.naziv <> NEW.naziv ) IS NOT NULL ) " +
                "THEN RAISE(ABORT, '" + context.getString(R.string.errNije_dozvoljena_izmjena_podatka) + "') " +
                "END; " +
                "END;");

        // Freezes naziv, oib and status once racuni refer to the partner. A <> comparison yields
        // NULL when either side is NULL, which does not fire the abort; the extra IS NULL test
        // catches setting an OIB where there was none before.
        db.execSQL("CREATE TRIGGER IF NOT EXISTS disable_update_partneri BEFORE UPDATE ON partneri FOR EACH ROW " +
                "BEGIN " +
                "SELECT CASE WHEN ( ( SELECT id_partneri FROM racuni WHERE id_partneri = OLD._id AND (OLD.naziv <> NEW.naziv OR OLD.oib <> NEW.oib OR (OLD.oib is null and NEW.oib is not null) OR OLD.status <> NEW.status) ) IS NOT NULL ) " +
                "THEN RAISE(ABORT, '" + context.getString(R.string.errNije_dozvoljena_izmjena_podatka) + "') " +
                "END; " +
                "END;");

        // An operator referenced by racuni keeps its oznaka and oib; the same NULL rule for <>
        // applies here.
        db.execSQL("CREATE TRIGGER IF NOT EXISTS disable_update_operateri BEFORE UPDATE ON operateri FOR EACH ROW " +
                "BEGIN " +
                "SELECT CASE WHEN ( ( SELECT id_operateri FROM racuni WHERE id_operateri = OLD._id AND (OLD.oznaka <> NEW.oznaka OR OLD.oib <> NEW.oib)) IS NOT NULL ) " +
                "THEN RAISE(ABORT, '" + context.getString(R.string.errNije_dozvoljena_izmjena_podatka) + "') " +
                "END; " +
                "END;");

        // A payment method referenced by racuni keeps its oznaka and oznakaf.
        db.execSQL("CREATE TRIGGER IF NOT EXISTS disable_update_nacini_placanja BEFORE UPDATE ON nacini_placanja FOR EACH ROW " +
                "BEGIN " +
                "SELECT CASE WHEN ( ( SELECT id_nacini_placanja FROM racuni WHERE id_nacini_placanja = OLD._id AND (OLD.oznaka <> NEW.oznaka OR OLD.oznakaf <> NEW.oznakaf)) IS NOT NULL ) " +
                "THEN RAISE(ABORT, '" + context.getString(R.string.errNije_dozvoljena_izmjena_podatka) + "') " +
                "END; " +
                "END;");


    }
}
