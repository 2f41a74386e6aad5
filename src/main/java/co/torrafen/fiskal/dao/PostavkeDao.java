/*
 * Maps Postavke objects to and from the POSTAVKE SQLite table through greenDAO's AbstractDao, with
 * 53 nullable columns and no primary key, so the key type is Void. bindValues writes each field to
 * parameters 1 to 53 in column order, skipping nulls so they stay SQL NULL. The two readEntity
 * overloads read the same fields from cursor columns offset+0 to offset+52. Because there is no
 * key, readKey and getKey return null, and updateKeyAfterInsert discards the row id. Column order,
 * Properties ordinals, bind indexes and cursor offsets must move together whenever a column is
 * added.
 */
package co.torrafen.fiskal.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table POSTAVKE.
*/
public class PostavkeDao extends AbstractDao<Postavke, Void> {

    /**
     * Must match the quoted table name used in createTable and dropTable.
     */
    public static final String TABLENAME = "POSTAVKE";

    /**
     * Properties of entity Postavke.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Every property is a boxed type and none is flagged as a key; ordinal n is cursor offset
         * n in readEntity and bind index n+1 in bindValues, so Fiskalizacija is ordinal 0, offset
         * 0, parameter 1.
         */
        public final static Property Fiskalizacija = new Property(0, Boolean.class, "fiskalizacija", false, "FISKALIZACIJA");
        public final static Property Demo_cert = new Property(1, Boolean.class, "demo_cert", false, "DEMO_CERT");
        public final static Property Password = new Property(2, String.class, "password", false, "PASSWORD");
        public final static Property Oib_poduzetnika = new Property(3, String.class, "oib_poduzetnika", false, "OIB_PODUZETNIKA");
        /**
         * Boolean properties like this one sit in INTEGER columns as 1, 0 or NULL, giving three
         * states: true, false and unset.
         */
        public final static Property Pdv_je_u_sustavu = new Property(4, Boolean.class, "pdv_je_u_sustavu", false, "PDV_JE_U_SUSTAVU");
        public final static Property Oznaka_pp = new Property(5, String.class, "oznaka_pp", false, "OZNAKA_PP");
        public final static Property Oznaka_npu = new Property(6, String.class, "oznaka_npu", false, "OZNAKA_NPU");
        /**
         * Long, stored in an INTEGER column and read back with getLong, so the full 64-bit range
         * is kept.
         */
        public final static Property Oznaka_prvog_racuna = new Property(7, Long.class, "oznaka_prvog_racuna", false, "OZNAKA_PRVOG_RACUNA");
        public final static Property Oznaka_slijednosti = new Property(8, String.class, "oznaka_slijednosti", false, "OZNAKA_SLIJEDNOSTI");
        public final static Property Radno_vrijeme = new Property(9, String.class, "radno_vrijeme", false, "RADNO_VRIJEME");
        public final static Property Adresa_je_fizicka = new Property(10, Boolean.class, "adresa_je_fizicka", false, "ADRESA_JE_FIZICKA");
        public final static Property Adresa_ostalo = new Property(11, String.class, "adresa_ostalo", false, "ADRESA_OSTALO");
        public final static Property Adresa_ulica = new Property(12, String.class, "adresa_ulica", false, "ADRESA_ULICA");
        public final static Property Adresa_kbr = new Property(13, String.class, "adresa_kbr", false, "ADRESA_KBR");
        public final static Property Adresa_dodatak_kbr = new Property(14, String.class, "adresa_dodatak_kbr", false, "ADRESA_DODATAK_KBR");
        public final static Property Adresa_naselje = new Property(15, String.class, "adresa_naselje", false, "ADRESA_NASELJE");
        public final static Property Adresa_opcina = new Property(16, String.class, "adresa_opcina", false, "ADRESA_OPCINA");
        public final static Property Adresa_ptt = new Property(17, String.class, "adresa_ptt", false, "ADRESA_PTT");
        /**
         * The three adresa_Building and adresa_Cadastral properties are Double, use REAL columns,
         * and are bound with bindDouble and read with getDouble.
         */
        public final static Property Adresa_BuildingNumber = new Property(18, Double.class, "adresa_BuildingNumber", false, "ADRESA_BUILDING_NUMBER");
        public final static Property Adresa_BuildingSectionNumber = new Property(19, Double.class, "adresa_BuildingSectionNumber", false, "ADRESA_BUILDING_SECTION_NUMBER");
        public final static Property Adresa_CadastralNumber = new Property(20, Double.class, "adresa_CadastralNumber", false, "ADRESA_CADASTRAL_NUMBER");
        /**
         * Long stored as a plain number; no Date conversion is applied here, unlike
         * KopijeRacunaDao's datum.
         */
        public final static Property Datum_pocetka_primjene = new Property(21, Long.class, "datum_pocetka_primjene", false, "DATUM_POCETKA_PRIMJENE");
        public final static Property Default_printer_racuna = new Property(22, String.class, "default_printer_racuna", false, "DEFAULT_PRINTER_RACUNA");
        public final static Property Default_printer_racuna2 = new Property(23, String.class, "default_printer_racuna2", false, "DEFAULT_PRINTER_RACUNA2");
        public final static Property Racun_header = new Property(24, String.class, "racun_header", false, "RACUN_HEADER");
        public final static Property Racun_footer = new Property(25, String.class, "racun_footer", false, "RACUN_FOOTER");
        public final static Property Period_sati = new Property(26, Boolean.class, "period_sati", false, "PERIOD_SATI");
        public final static Property Period_operateri = new Property(27, Boolean.class, "period_operateri", false, "PERIOD_OPERATERI");
        public final static Property Period_grupe = new Property(28, Boolean.class, "period_grupe", false, "PERIOD_GRUPE");
        public final static Property Period_artikli = new Property(29, Boolean.class, "period_artikli", false, "PERIOD_ARTIKLI");
        public final static Property Dnevno_sati = new Property(30, Boolean.class, "dnevno_sati", false, "DNEVNO_SATI");
        public final static Property Dnevno_artikli = new Property(31, Boolean.class, "dnevno_artikli", false, "DNEVNO_ARTIKLI");
        public final static Property Dnevno_operateri = new Property(32, Boolean.class, "dnevno_operateri", false, "DNEVNO_OPERATERI");
        public final static Property Dnevno_grupe = new Property(33, Boolean.class, "dnevno_grupe", false, "DNEVNO_GRUPE");
        public final static Property Artikli_kao_tipke = new Property(34, String.class, "artikli_kao_tipke", false, "ARTIKLI_KAO_TIPKE");
        public final static Property Broj_stolova = new Property(35, String.class, "broj_stolova", false, "BROJ_STOLOVA");
        /**
         * Both timeout values are held as String in TEXT columns; this DAO does not parse them
         * into numbers.
         */
        public final static Property ConnectionTimeOutSec = new Property(36, String.class, "connectionTimeOutSec", false, "CONNECTION_TIME_OUT_SEC");
        public final static Property SocketTimeoutSec = new Property(37, String.class, "socketTimeoutSec", false, "SOCKET_TIMEOUT_SEC");
        public final static Property R1r2 = new Property(38, String.class, "r1r2", false, "R1R2");
        public final static Property EmailPoduzetnika = new Property(39, String.class, "emailPoduzetnika", false, "EMAIL_PODUZETNIKA");
        public final static Property Google_login = new Property(40, Boolean.class, "google_login", false, "GOOGLE_LOGIN");
        public final static Property Refresh_token = new Property(41, String.class, "refresh_token", false, "REFRESH_TOKEN");
        public final static Property Expiration_time = new Property(42, Long.class, "expiration_time", false, "EXPIRATION_TIME");
        /**
         * zprinter1, zprinter2 and zmobitel1 are plain Strings with nullable TEXT columns at
         * ordinals 43 to 45.
         */
        public final static Property Zprinter1 = new Property(43, String.class, "zprinter1", false, "ZPRINTER1");
        public final static Property Zprinter2 = new Property(44, String.class, "zprinter2", false, "ZPRINTER2");
        public final static Property Zmobitel1 = new Property(45, String.class, "zmobitel1", false, "ZMOBITEL1");
        public final static Property FiskalizirajTransakcijski = new Property(46, Boolean.class, "fiskalizirajTransakcijski", false, "FISKALIZIRAJ_TRANSAKCIJSKI");
        /**
         * The only Integer property: bound with bindLong, which widens the int, and read back with
         * getInt.
         */
        public final static Property SortiranjeArtikala = new Property(47, Integer.class, "sortiranjeArtikala", false, "SORTIRANJE_ARTIKALA");
        public final static Property Radni_nalog_footer = new Property(48, String.class, "radni_nalog_footer", false, "RADNI_NALOG_FOOTER");
        public final static Property Radni_nalog_naslov = new Property(49, String.class, "radni_nalog_naslov", false, "RADNI_NALOG_NASLOV");
        public final static Property Broj_kopija_racuna = new Property(50, String.class, "broj_kopija_racuna", false, "BROJ_KOPIJA_RACUNA");
        public final static Property Zemails = new Property(51, String.class, "zemails", false, "ZEMAILS");
        /**
         * Last ordinal, 52; a new property would take ordinal 53, bind index 54 and a new column
         * at the end of createTable.
         */
        public final static Property Naziv_poduzetnika = new Property(52, String.class, "naziv_poduzetnika", false, "NAZIV_PODUZETNIKA");
    };


    public PostavkeDao(DaoConfig config) {
        // Builds a DAO without a session; the two constructors differ only in whether a DaoSession
        // is handed to AbstractDao.
        super(config);
    }
    
    public PostavkeDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // POSTAVKE has no _id column and no index, so this prefix applies to the table statement
        // only.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // No column is declared PRIMARY KEY, so SQLite keys rows only by its implicit rowid, which
        // this DAO never reads; nothing in the schema limits the table to a single row.
        db.execSQL("CREATE TABLE " + constraint + "'POSTAVKE' (" + //
                "'FISKALIZACIJA' INTEGER," + // 0: fiskalizacija
                "'DEMO_CERT' INTEGER," + // 1: demo_cert
                "'PASSWORD' TEXT," + // 2: password
                "'OIB_PODUZETNIKA' TEXT," + // 3: oib_poduzetnika
                "'PDV_JE_U_SUSTAVU' INTEGER," + // 4: pdv_je_u_sustavu
                "'OZNAKA_PP' TEXT," + // 5: oznaka_pp
                "'OZNAKA_NPU' TEXT," + // 6: oznaka_npu
                "'OZNAKA_PRVOG_RACUNA' INTEGER," + // 7: oznaka_prvog_racuna
                "'OZNAKA_SLIJEDNOSTI' TEXT," + // 8: oznaka_slijednosti
                "'RADNO_VRIJEME' TEXT," + // 9: radno_vrijeme
                "'ADRESA_JE_FIZICKA' INTEGER," + // 10: adresa_je_fizicka
                "'ADRESA_OSTALO' TEXT," + // 11: adresa_ostalo
                "'ADRESA_ULICA' TEXT," + // 12: adresa_ulica
                "'ADRESA_KBR' TEXT," + // 13: adresa_kbr
                "'ADRESA_DODATAK_KBR' TEXT," + // 14: adresa_dodatak_kbr
                "'ADRESA_NASELJE' TEXT," + // 15: adresa_naselje
                "'ADRESA_OPCINA' TEXT," + // 16: adresa_opcina
                "'ADRESA_PTT' TEXT," + // 17: adresa_ptt
                "'ADRESA_BUILDING_NUMBER' REAL," + // 18: adresa_BuildingNumber
                "'ADRESA_BUILDING_SECTION_NUMBER' REAL," + // 19: adresa_BuildingSectionNumber
                "'ADRESA_CADASTRAL_NUMBER' REAL," + // 20: adresa_CadastralNumber
                "'DATUM_POCETKA_PRIMJENE' INTEGER," + // 21: datum_pocetka_primjene
                "'DEFAULT_PRINTER_RACUNA' TEXT," + // 22: default_printer_racuna
                "'DEFAULT_PRINTER_RACUNA2' TEXT," + // 23: default_printer_racuna2
                "'RACUN_HEADER' TEXT," + // 24: racun_header
                "'RACUN_FOOTER' TEXT," + // 25: racun_footer
                "'PERIOD_SATI' INTEGER," + // 26: period_sati
                "'PERIOD_OPERATERI' INTEGER," + // 27: period_operateri
                "'PERIOD_GRUPE' INTEGER," + // 28: period_grupe
                "'PERIOD_ARTIKLI' INTEGER," + // 29: period_artikli
                "'DNEVNO_SATI' INTEGER," + // 30: dnevno_sati
                "'DNEVNO_ARTIKLI' INTEGER," + // 31: dnevno_artikli
                "'DNEVNO_OPERATERI' INTEGER," + // 32: dnevno_operateri
                "'DNEVNO_GRUPE' INTEGER," + // 33: dnevno_grupe
                "'ARTIKLI_KAO_TIPKE' TEXT," + // 34: artikli_kao_tipke
                "'BROJ_STOLOVA' TEXT," + // 35: broj_stolova
                "'CONNECTION_TIME_OUT_SEC' TEXT," + // 36: connectionTimeOutSec
                "'SOCKET_TIMEOUT_SEC' TEXT," + // 37: socketTimeoutSec
                "'R1R2' TEXT," + // 38: r1r2
                "'EMAIL_PODUZETNIKA' TEXT," + // 39: emailPoduzetnika
                "'GOOGLE_LOGIN' INTEGER," + // 40: google_login
                "'REFRESH_TOKEN' TEXT," + // 41: refresh_token
                "'EXPIRATION_TIME' INTEGER," + // 42: expiration_time
                "'ZPRINTER1' TEXT," + // 43: zprinter1
                "'ZPRINTER2' TEXT," + // 44: zprinter2
                "'ZMOBITEL1' TEXT," + // 45: zmobitel1
                "'FISKALIZIRAJ_TRANSAKCIJSKI' INTEGER," + // 46: fiskalizirajTransakcijski
                "'SORTIRANJE_ARTIKALA' INTEGER," + // 47: sortiranjeArtikala
                "'RADNI_NALOG_FOOTER' TEXT," + // 48: radni_nalog_footer
                "'RADNI_NALOG_NASLOV' TEXT," + // 49: radni_nalog_naslov
                "'BROJ_KOPIJA_RACUNA' TEXT," + // 50: broj_kopija_racuna
                "'ZEMAILS' TEXT," + // 51: zemails
                "'NAZIV_PODUZETNIKA' TEXT);"); // 52: naziv_poduzetnika
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // Dropping discards every stored setting; with ifExists false the statement fails if the
        // table is absent.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'POSTAVKE'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Postavke entity) {
        // Resets all 53 parameters to NULL first, since each null field below is skipped rather
        // than bound and would otherwise keep the value bound for the previous entity.
        stmt.clearBindings();
 
        Boolean fiskalizacija = entity.getFiskalizacija();
        if (fiskalizacija != null) {
            // Booleans are stored as 1L or 0L; the null check comes before the unboxing in the
            // ternary, which would otherwise throw on a null Boolean.
            stmt.bindLong(1, fiskalizacija ? 1L: 0L);
        }
 
        Boolean demo_cert = entity.getDemo_cert();
        if (demo_cert != null) {
            stmt.bindLong(2, demo_cert ? 1L: 0L);
        }
 
        String password = entity.getPassword();
        if (password != null) {
            // Strings are bound unchanged; only null becomes SQL NULL, so an unset field and a
            // stored value stay distinguishable.
            stmt.bindString(3, password);
        }
 
        String oib_poduzetnika = entity.getOib_poduzetnika();
        if (oib_poduzetnika != null) {
            stmt.bindString(4, oib_poduzetnika);
        }
 
        Boolean pdv_je_u_sustavu = entity.getPdv_je_u_sustavu();
        if (pdv_je_u_sustavu != null) {
            stmt.bindLong(5, pdv_je_u_sustavu ? 1L: 0L);
        }
 
        String oznaka_pp = entity.getOznaka_pp();
        if (oznaka_pp != null) {
            stmt.bindString(6, oznaka_pp);
        }
 
        String oznaka_npu = entity.getOznaka_npu();
        if (oznaka_npu != null) {
            stmt.bindString(7, oznaka_npu);
        }
 
        Long oznaka_prvog_racuna = entity.getOznaka_prvog_racuna();
        if (oznaka_prvog_racuna != null) {
            // Long values bind directly with bindLong; bind index 8 matches column
            // OZNAKA_PRVOG_RACUNA at ordinal 7.
            stmt.bindLong(8, oznaka_prvog_racuna);
        }
 
        String oznaka_slijednosti = entity.getOznaka_slijednosti();
        if (oznaka_slijednosti != null) {
            stmt.bindString(9, oznaka_slijednosti);
        }
 
        String radno_vrijeme = entity.getRadno_vrijeme();
        if (radno_vrijeme != null) {
            stmt.bindString(10, radno_vrijeme);
        }
 
        Boolean adresa_je_fizicka = entity.getAdresa_je_fizicka();
        if (adresa_je_fizicka != null) {
            stmt.bindLong(11, adresa_je_fizicka ? 1L: 0L);
        }
 
        String adresa_ostalo = entity.getAdresa_ostalo();
        if (adresa_ostalo != null) {
            stmt.bindString(12, adresa_ostalo);
        }
 
        String adresa_ulica = entity.getAdresa_ulica();
        if (adresa_ulica != null) {
            stmt.bindString(13, adresa_ulica);
        }
 
        String adresa_kbr = entity.getAdresa_kbr();
        if (adresa_kbr != null) {
            stmt.bindString(14, adresa_kbr);
        }
 
        String adresa_dodatak_kbr = entity.getAdresa_dodatak_kbr();
        if (adresa_dodatak_kbr != null) {
            stmt.bindString(15, adresa_dodatak_kbr);
        }
 
        String adresa_naselje = entity.getAdresa_naselje();
        if (adresa_naselje != null) {
            stmt.bindString(16, adresa_naselje);
        }
 
        String adresa_opcina = entity.getAdresa_opcina();
        if (adresa_opcina != null) {
            stmt.bindString(17, adresa_opcina);
        }
 
        String adresa_ptt = entity.getAdresa_ptt();
        if (adresa_ptt != null) {
            stmt.bindString(18, adresa_ptt);
        }
 
        Double adresa_BuildingNumber = entity.getAdresa_BuildingNumber();
        if (adresa_BuildingNumber != null) {
            // Double values go through bindDouble into REAL columns, so they keep floating-point
            // form rather than being rounded to integers.
            stmt.bindDouble(19, adresa_BuildingNumber);
        }
 
        Double adresa_BuildingSectionNumber = entity.getAdresa_BuildingSectionNumber();
        if (adresa_BuildingSectionNumber != null) {
            stmt.bindDouble(20, adresa_BuildingSectionNumber);
        }
 
        Double adresa_CadastralNumber = entity.getAdresa_CadastralNumber();
        if (adresa_CadastralNumber != null) {
            stmt.bindDouble(21, adresa_CadastralNumber);
        }
 
        Long datum_pocetka_primjene = entity.getDatum_pocetka_primjene();
        if (datum_pocetka_primjene != null) {
            // Bound as a raw long with no Date conversion.
            stmt.bindLong(22, datum_pocetka_primjene);
        }
 
        String default_printer_racuna = entity.getDefault_printer_racuna();
        if (default_printer_racuna != null) {
            stmt.bindString(23, default_printer_racuna);
        }
 
        String default_printer_racuna2 = entity.getDefault_printer_racuna2();
        if (default_printer_racuna2 != null) {
            stmt.bindString(24, default_printer_racuna2);
        }
 
        String racun_header = entity.getRacun_header();
        if (racun_header != null) {
            stmt.bindString(25, racun_header);
        }
 
        String racun_footer = entity.getRacun_footer();
        if (racun_footer != null) {
            stmt.bindString(26, racun_footer);
        }
 
        Boolean period_sati = entity.getPeriod_sati();
        if (period_sati != null) {
            // Parameters 27 to 34 are the eight period_ and dnevno_ flags, bound in the same order
            // createTable lists their columns.
            stmt.bindLong(27, period_sati ? 1L: 0L);
        }
 
        Boolean period_operateri = entity.getPeriod_operateri();
        if (period_operateri != null) {
            stmt.bindLong(28, period_operateri ? 1L: 0L);
        }
 
        Boolean period_grupe = entity.getPeriod_grupe();
        if (period_grupe != null) {
            stmt.bindLong(29, period_grupe ? 1L: 0L);
        }
 
        Boolean period_artikli = entity.getPeriod_artikli();
        if (period_artikli != null) {
            stmt.bindLong(30, period_artikli ? 1L: 0L);
        }
 
        Boolean dnevno_sati = entity.getDnevno_sati();
        if (dnevno_sati != null) {
            stmt.bindLong(31, dnevno_sati ? 1L: 0L);
        }
 
        Boolean dnevno_artikli = entity.getDnevno_artikli();
        if (dnevno_artikli != null) {
            stmt.bindLong(32, dnevno_artikli ? 1L: 0L);
        }
 
        Boolean dnevno_operateri = entity.getDnevno_operateri();
        if (dnevno_operateri != null) {
            stmt.bindLong(33, dnevno_operateri ? 1L: 0L);
        }
 
        Boolean dnevno_grupe = entity.getDnevno_grupe();
        if (dnevno_grupe != null) {
            stmt.bindLong(34, dnevno_grupe ? 1L: 0L);
        }
 
        String artikli_kao_tipke = entity.getArtikli_kao_tipke();
        if (artikli_kao_tipke != null) {
            // From here to parameter 46 the fields are mostly Strings; a bind index that drifted
            // from its column would store values in the wrong column rather than fail, since
            // SQLite accepts text in INTEGER columns.
            stmt.bindString(35, artikli_kao_tipke);
        }
 
        String broj_stolova = entity.getBroj_stolova();
        if (broj_stolova != null) {
            stmt.bindString(36, broj_stolova);
        }
 
        String connectionTimeOutSec = entity.getConnectionTimeOutSec();
        if (connectionTimeOutSec != null) {
            stmt.bindString(37, connectionTimeOutSec);
        }
 
        String socketTimeoutSec = entity.getSocketTimeoutSec();
        if (socketTimeoutSec != null) {
            stmt.bindString(38, socketTimeoutSec);
        }
 
        String r1r2 = entity.getR1r2();
        if (r1r2 != null) {
            stmt.bindString(39, r1r2);
        }
 
        String emailPoduzetnika = entity.getEmailPoduzetnika();
        if (emailPoduzetnika != null) {
            stmt.bindString(40, emailPoduzetnika);
        }
 
        Boolean google_login = entity.getGoogle_login();
        if (google_login != null) {
            stmt.bindLong(41, google_login ? 1L: 0L);
        }
 
        String refresh_token = entity.getRefresh_token();
        if (refresh_token != null) {
            stmt.bindString(42, refresh_token);
        }
 
        Long expiration_time = entity.getExpiration_time();
        if (expiration_time != null) {
            stmt.bindLong(43, expiration_time);
        }
 
        String zprinter1 = entity.getZprinter1();
        if (zprinter1 != null) {
            stmt.bindString(44, zprinter1);
        }
 
        String zprinter2 = entity.getZprinter2();
        if (zprinter2 != null) {
            stmt.bindString(45, zprinter2);
        }
 
        String zmobitel1 = entity.getZmobitel1();
        if (zmobitel1 != null) {
            stmt.bindString(46, zmobitel1);
        }
 
        Boolean fiskalizirajTransakcijski = entity.getFiskalizirajTransakcijski();
        if (fiskalizirajTransakcijski != null) {
            // Parameter 47 uses the same true to 1, false to 0 encoding as parameter 1.
            stmt.bindLong(47, fiskalizirajTransakcijski ? 1L: 0L);
        }
 
        Integer sortiranjeArtikala = entity.getSortiranjeArtikala();
        if (sortiranjeArtikala != null) {
            // The Integer is widened to long for bindLong and readEntity narrows it back with
            // getInt, so 3 is bound as 3L and read back as 3.
            stmt.bindLong(48, sortiranjeArtikala);
        }
 
        String radni_nalog_footer = entity.getRadni_nalog_footer();
        if (radni_nalog_footer != null) {
            stmt.bindString(49, radni_nalog_footer);
        }
 
        String radni_nalog_naslov = entity.getRadni_nalog_naslov();
        if (radni_nalog_naslov != null) {
            stmt.bindString(50, radni_nalog_naslov);
        }
 
        String broj_kopija_racuna = entity.getBroj_kopija_racuna();
        if (broj_kopija_racuna != null) {
            stmt.bindString(51, broj_kopija_racuna);
        }
 
        String zemails = entity.getZemails();
        if (zemails != null) {
            stmt.bindString(52, zemails);
        }
 
        String naziv_poduzetnika = entity.getNaziv_poduzetnika();
        if (naziv_poduzetnika != null) {
            // Parameter 53 is the last; bind indexes run from 1 to 53 with no gaps, one per
            // column.
            stmt.bindString(53, naziv_poduzetnika);
        }
    }

    /** @inheritdoc */
    @Override
    public Void readKey(Cursor cursor, int offset) {
        // With no key column there is nothing to read, so every call returns null and no row can
        // be looked up by key.
        return null;
    }    

    /** @inheritdoc */
    @Override
    public Postavke readEntity(Cursor cursor, int offset) {
        // Builds a new Postavke from columns offset+0 to offset+52; every column is checked with
        // isNull first, because getShort, getLong, getInt or getDouble on NULL could yield 0
        // instead of null and turn an unset flag into false.
        Postavke entity = new Postavke( //
            cursor.isNull(offset + 0) ? null : cursor.getShort(offset + 0) != 0, // fiskalizacija
            cursor.isNull(offset + 1) ? null : cursor.getShort(offset + 1) != 0, // demo_cert
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // password
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // oib_poduzetnika
            cursor.isNull(offset + 4) ? null : cursor.getShort(offset + 4) != 0, // pdv_je_u_sustavu
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // oznaka_pp
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // oznaka_npu
            cursor.isNull(offset + 7) ? null : cursor.getLong(offset + 7), // oznaka_prvog_racuna
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // oznaka_slijednosti
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // radno_vrijeme
            cursor.isNull(offset + 10) ? null : cursor.getShort(offset + 10) != 0, // adresa_je_fizicka
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // adresa_ostalo
            cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // adresa_ulica
            cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13), // adresa_kbr
            cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14), // adresa_dodatak_kbr
            cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15), // adresa_naselje
            cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16), // adresa_opcina
            cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17), // adresa_ptt
            cursor.isNull(offset + 18) ? null : cursor.getDouble(offset + 18), // adresa_BuildingNumber
            cursor.isNull(offset + 19) ? null : cursor.getDouble(offset + 19), // adresa_BuildingSectionNumber
            cursor.isNull(offset + 20) ? null : cursor.getDouble(offset + 20), // adresa_CadastralNumber
            cursor.isNull(offset + 21) ? null : cursor.getLong(offset + 21), // datum_pocetka_primjene
            cursor.isNull(offset + 22) ? null : cursor.getString(offset + 22), // default_printer_racuna
            cursor.isNull(offset + 23) ? null : cursor.getString(offset + 23), // default_printer_racuna2
            cursor.isNull(offset + 24) ? null : cursor.getString(offset + 24), // racun_header
            cursor.isNull(offset + 25) ? null : cursor.getString(offset + 25), // racun_footer
            cursor.isNull(offset + 26) ? null : cursor.getShort(offset + 26) != 0, // period_sati
            cursor.isNull(offset + 27) ? null : cursor.getShort(offset + 27) != 0, // period_operateri
            cursor.isNull(offset + 28) ? null : cursor.getShort(offset + 28) != 0, // period_grupe
            cursor.isNull(offset + 29) ? null : cursor.getShort(offset + 29) != 0, // period_artikli
            cursor.isNull(offset + 30) ? null : cursor.getShort(offset + 30) != 0, // dnevno_sati
            cursor.isNull(offset + 31) ? null : cursor.getShort(offset + 31) != 0, // dnevno_artikli
            cursor.isNull(offset + 32) ? null : cursor.getShort(offset + 32) != 0, // dnevno_operateri
            cursor.isNull(offset + 33) ? null : cursor.getShort(offset + 33) != 0, // dnevno_grupe
            cursor.isNull(offset + 34) ? null : cursor.getString(offset + 34), // artikli_kao_tipke
            cursor.isNull(offset + 35) ? null : cursor.getString(offset + 35), // broj_stolova
            cursor.isNull(offset + 36) ? null : cursor.getString(offset + 36), // connectionTimeOutSec
            cursor.isNull(offset + 37) ? null : cursor.getString(offset + 37), // socketTimeoutSec
            cursor.isNull(offset + 38) ? null : cursor.getString(offset + 38), // r1r2
            cursor.isNull(offset + 39) ? null : cursor.getString(offset + 39), // emailPoduzetnika
            cursor.isNull(offset + 40) ? null : cursor.getShort(offset + 40) != 0, // google_login
            cursor.isNull(offset + 41) ? null : cursor.getString(offset + 41), // refresh_token
            cursor.isNull(offset + 42) ? null : cursor.getLong(offset + 42), // expiration_time
            cursor.isNull(offset + 43) ? null : cursor.getString(offset + 43), // zprinter1
            cursor.isNull(offset + 44) ? null : cursor.getString(offset + 44), // zprinter2
            cursor.isNull(offset + 45) ? null : cursor.getString(offset + 45), // zmobitel1
            cursor.isNull(offset + 46) ? null : cursor.getShort(offset + 46) != 0, // fiskalizirajTransakcijski
            cursor.isNull(offset + 47) ? null : cursor.getInt(offset + 47), // sortiranjeArtikala
            cursor.isNull(offset + 48) ? null : cursor.getString(offset + 48), // radni_nalog_footer
            cursor.isNull(offset + 49) ? null : cursor.getString(offset + 49), // radni_nalog_naslov
            cursor.isNull(offset + 50) ? null : cursor.getString(offset + 50), // broj_kopija_racuna
            cursor.isNull(offset + 51) ? null : cursor.getString(offset + 51), // zemails
            cursor.isNull(offset + 52) ? null : cursor.getString(offset + 52) // naziv_poduzetnika
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Postavke entity, int offset) {
        // Refreshes an existing Postavke in place with the same mapping as the constructor
        // overload; every field is overwritten, so a NULL column resets its field to null.
        entity.setFiskalizacija(cursor.isNull(offset + 0) ? null : cursor.getShort(offset + 0) != 0);
        entity.setDemo_cert(cursor.isNull(offset + 1) ? null : cursor.getShort(offset + 1) != 0);
        entity.setPassword(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setOib_poduzetnika(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setPdv_je_u_sustavu(cursor.isNull(offset + 4) ? null : cursor.getShort(offset + 4) != 0);
        entity.setOznaka_pp(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setOznaka_npu(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        // Long columns like this one come back through getLong, keeping values beyond the int
        // range.
        entity.setOznaka_prvog_racuna(cursor.isNull(offset + 7) ? null : cursor.getLong(offset + 7));
        entity.setOznaka_slijednosti(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setRadno_vrijeme(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setAdresa_je_fizicka(cursor.isNull(offset + 10) ? null : cursor.getShort(offset + 10) != 0);
        entity.setAdresa_ostalo(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setAdresa_ulica(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setAdresa_kbr(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setAdresa_dodatak_kbr(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
        entity.setAdresa_naselje(cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15));
        entity.setAdresa_opcina(cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16));
        entity.setAdresa_ptt(cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17));
        // REAL columns are read with getDouble; SQL NULL still maps to null, not 0.0.
        entity.setAdresa_BuildingNumber(cursor.isNull(offset + 18) ? null : cursor.getDouble(offset + 18));
        entity.setAdresa_BuildingSectionNumber(cursor.isNull(offset + 19) ? null : cursor.getDouble(offset + 19));
        entity.setAdresa_CadastralNumber(cursor.isNull(offset + 20) ? null : cursor.getDouble(offset + 20));
        entity.setDatum_pocetka_primjene(cursor.isNull(offset + 21) ? null : cursor.getLong(offset + 21));
        entity.setDefault_printer_racuna(cursor.isNull(offset + 22) ? null : cursor.getString(offset + 22));
        entity.setDefault_printer_racuna2(cursor.isNull(offset + 23) ? null : cursor.getString(offset + 23));
        entity.setRacun_header(cursor.isNull(offset + 24) ? null : cursor.getString(offset + 24));
        entity.setRacun_footer(cursor.isNull(offset + 25) ? null : cursor.getString(offset + 25));
        // Boolean columns decode as nonzero to true, so a stored 1 gives true, 0 gives false and
        // NULL gives null.
        entity.setPeriod_sati(cursor.isNull(offset + 26) ? null : cursor.getShort(offset + 26) != 0);
        entity.setPeriod_operateri(cursor.isNull(offset + 27) ? null : cursor.getShort(offset + 27) != 0);
        entity.setPeriod_grupe(cursor.isNull(offset + 28) ? null : cursor.getShort(offset + 28) != 0);
        entity.setPeriod_artikli(cursor.isNull(offset + 29) ? null : cursor.getShort(offset + 29) != 0);
        entity.setDnevno_sati(cursor.isNull(offset + 30) ? null : cursor.getShort(offset + 30) != 0);
        entity.setDnevno_artikli(cursor.isNull(offset + 31) ? null : cursor.getShort(offset + 31) != 0);
        entity.setDnevno_operateri(cursor.isNull(offset + 32) ? null : cursor.getShort(offset + 32) != 0);
        entity.setDnevno_grupe(cursor.isNull(offset + 33) ? null : cursor.getShort(offset + 33) != 0);
        entity.setArtikli_kao_tipke(cursor.isNull(offset + 34) ? null : cursor.getString(offset + 34));
        entity.setBroj_stolova(cursor.isNull(offset + 35) ? null : cursor.getString(offset + 35));
        entity.setConnectionTimeOutSec(cursor.isNull(offset + 36) ? null : cursor.getString(offset + 36));
        entity.setSocketTimeoutSec(cursor.isNull(offset + 37) ? null : cursor.getString(offset + 37));
        entity.setR1r2(cursor.isNull(offset + 38) ? null : cursor.getString(offset + 38));
        entity.setEmailPoduzetnika(cursor.isNull(offset + 39) ? null : cursor.getString(offset + 39));
        entity.setGoogle_login(cursor.isNull(offset + 40) ? null : cursor.getShort(offset + 40) != 0);
        entity.setRefresh_token(cursor.isNull(offset + 41) ? null : cursor.getString(offset + 41));
        entity.setExpiration_time(cursor.isNull(offset + 42) ? null : cursor.getLong(offset + 42));
        entity.setZprinter1(cursor.isNull(offset + 43) ? null : cursor.getString(offset + 43));
        entity.setZprinter2(cursor.isNull(offset + 44) ? null : cursor.getString(offset + 44));
        entity.setZmobitel1(cursor.isNull(offset + 45) ? null : cursor.getString(offset + 45));
        entity.setFiskalizirajTransakcijski(cursor.isNull(offset + 46) ? null : cursor.getShort(offset + 46) != 0);
        // Read with getInt to match the Integer field; bindValues only ever binds an Integer here,
        // so the value fits.
        entity.setSortiranjeArtikala(cursor.isNull(offset + 47) ? null : cursor.getInt(offset + 47));
        entity.setRadni_nalog_footer(cursor.isNull(offset + 48) ? null : cursor.getString(offset + 48));
        entity.setRadni_nalog_naslov(cursor.isNull(offset + 49) ? null : cursor.getString(offset + 49));
        entity.setBroj_kopija_racuna(cursor.isNull(offset + 50) ? null : cursor.getString(offset + 50));
        entity.setZemails(cursor.isNull(offset + 51) ? null : cursor.getString(offset + 51));
        // Offset 52 is the last column, so the cursor must hold all 53 columns starting at offset.
        entity.setNaziv_poduzetnika(cursor.isNull(offset + 52) ? null : cursor.getString(offset + 52));
     }
    
    /** @inheritdoc */
    @Override
    protected Void updateKeyAfterInsert(Postavke entity, long rowId) {
        // Unsupported or missing PK type
        return null;
    }
    
    /** @inheritdoc */
    @Override
    public Void getKey(Postavke entity) {
        // No key exists, so each entity reports a null key, including right after it was inserted.
        return null;
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Reports that Postavke entities may be updated, the same answer the keyed DAOs in this
        // package give.
        return true;
    }
    
}
