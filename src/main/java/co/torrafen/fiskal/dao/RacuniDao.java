/*
 * Maps Racuni objects to rows of the SQLite table RACUNI for greenDAO's AbstractDao, which calls
 * the methods here whenever it writes, loads or refreshes a row. Each field has one fixed ordinal,
 * declared in Properties. That ordinal is its column position in createTable, its bind index minus
 * one in bindValues, and its cursor offset in both readEntity methods, so these four places must
 * change together. Booleans are stored as 1 or 0 and dates as epoch milliseconds. After an insert
 * the generated row id is written back into the entity, and attached entities receive this DAO's
 * DaoSession.
 */
package co.torrafen.fiskal.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.internal.DaoConfig;
import de.greenrobot.dao.Property;

/**
 * DAO for table "RACUNI".
*/
public class RacuniDao extends AbstractDao<Racuni, Long> {

    /**
     * The SQL in createTable, dropTable and the index statements spells the name out instead of
     * using this constant, so a rename has to touch every one of those strings as well.
     */
    public static final String TABLENAME = "RACUNI";

    /**
     * Properties of entity Racuni.<br/>
     * Can be used for referencing column names.
    */
    public static class Properties {
        /**
         * Arguments are ordinal, Java type, field name, primary-key flag and column name. Only Id
         * sets the primary-key flag, and it maps to the _id column.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Uuid = new Property(1, String.class, "uuid", false, "UUID");
        public final static Property ZastitniKod = new Property(2, String.class, "zastitniKod", false, "ZASTITNI_KOD");
        public final static Property Jir = new Property(3, String.class, "jir", false, "JIR");
        public final static Property Fiskaliziran = new Property(4, boolean.class, "fiskaliziran", false, "FISKALIZIRAN");
        public final static Property Greske = new Property(5, String.class, "greske", false, "GRESKE");
        public final static Property Storniran = new Property(6, boolean.class, "storniran", false, "STORNIRAN");
        public final static Property NaknadnoDostavljen = new Property(7, boolean.class, "naknadnoDostavljen", false, "NAKNADNO_DOSTAVLJEN");
        /**
         * A primitive type such as long here marks a NOT NULL column that is bound and read
         * without null checks. A boxed type such as Long at ordinal 9 may be null and is then left
         * unbound.
         */
        public final static Property UkupanIznos = new Property(8, long.class, "ukupanIznos", false, "UKUPAN_IZNOS");
        public final static Property IznosKojiNePodlijeze = new Property(9, Long.class, "iznosKojiNePodlijeze", false, "IZNOS_KOJI_NE_PODLIJEZE");
        public final static Property IznosOslobodjenPdv = new Property(10, Long.class, "iznosOslobodjenPdv", false, "IZNOS_OSLOBODJEN_PDV");
        public final static Property IznosMarze = new Property(11, Long.class, "iznosMarze", false, "IZNOS_MARZE");
        public final static Property OznakaParagon = new Property(12, String.class, "oznakaParagon", false, "OZNAKA_PARAGON");
        public final static Property SpecificnaNamjena = new Property(13, String.class, "specificnaNamjena", false, "SPECIFICNA_NAMJENA");
        public final static Property OznakaRacuna = new Property(14, Long.class, "oznakaRacuna", false, "OZNAKA_RACUNA");
        public final static Property OznakaPP = new Property(15, String.class, "oznakaPP", false, "OZNAKA_PP");
        public final static Property OznakaNpu = new Property(16, Long.class, "oznakaNpu", false, "OZNAKA_NPU");
        public final static Property NacinPlacanja = new Property(17, String.class, "nacinPlacanja", false, "NACIN_PLACANJA");
        /**
         * Both Date properties are kept in INTEGER columns as milliseconds since the epoch, not as
         * text.
         */
        public final static Property DatumVrijeme = new Property(18, java.util.Date.class, "datumVrijeme", false, "DATUM_VRIJEME");
        public final static Property DatumVrijemeFiskalizacije = new Property(19, java.util.Date.class, "datumVrijemeFiskalizacije", false, "DATUM_VRIJEME_FISKALIZACIJE");
        public final static Property PdvJeUsustavu = new Property(20, boolean.class, "pdvJeUsustavu", false, "PDV_JE_USUSTAVU");
        public final static Property R1r2 = new Property(21, Integer.class, "r1r2", false, "R1R2");
        public final static Property PopustPosto = new Property(22, double.class, "popustPosto", false, "POPUST_POSTO");
        public final static Property OdgodaPlacanja = new Property(23, long.class, "odgodaPlacanja", false, "ODGODA_PLACANJA");
        public final static Property PovratnaNaknada = new Property(24, Long.class, "povratnaNaknada", false, "POVRATNA_NAKNADA");
        public final static Property ReverseCharge = new Property(25, boolean.class, "reverseCharge", false, "REVERSE_CHARGE");
        public final static Property RazlogStorna = new Property(26, String.class, "razlogStorna", false, "RAZLOG_STORNA");
        public final static Property Napomena2 = new Property(27, String.class, "napomena2", false, "NAPOMENA2");
        public final static Property IzdanihKopija = new Property(28, int.class, "izdanihKopija", false, "IZDANIH_KOPIJA");
        public final static Property UkupanIznosZaPlatiti = new Property(29, long.class, "ukupanIznosZaPlatiti", false, "UKUPAN_IZNOS_ZA_PLATITI");
        /**
         * IdZ is primitive, so ID_Z is NOT NULL and always bound. IdOperateri and the Id fields
         * after it are boxed and may be stored as NULL.
         */
        public final static Property IdZ = new Property(30, long.class, "idZ", false, "ID_Z");
        public final static Property IdOperateri = new Property(31, Long.class, "idOperateri", false, "ID_OPERATERI");
        public final static Property IdPartneri = new Property(32, Long.class, "idPartneri", false, "ID_PARTNERI");
        public final static Property IdNaciniPlacanja = new Property(33, Long.class, "idNaciniPlacanja", false, "ID_NACINI_PLACANJA");
        public final static Property IdStorna = new Property(34, Long.class, "idStorna", false, "ID_STORNA");
        public final static Property Format_racuna = new Property(35, int.class, "format_racuna", false, "FORMAT_RACUNA");
        public final static Property IdMoneta = new Property(36, Long.class, "idMoneta", false, "ID_MONETA");
        public final static Property IdStorniranog = new Property(37, Long.class, "idStorniranog", false, "ID_STORNIRANOG");
        public final static Property OznakaNpuString = new Property(38, String.class, "oznakaNpuString", false, "OZNAKA_NPU_STRING");
        public final static Property UkupanIznosZaPlatitiValuta2 = new Property(39, long.class, "ukupanIznosZaPlatitiValuta2", false, "UKUPAN_IZNOS_ZA_PLATITI_VALUTA2");
        /**
         * The field name starts with a capital V, unlike the others. This is the only TEXT column
         * declared NOT NULL, so it has no null fallback on write or read.
         */
        public final static Property Valuta2 = new Property(40, String.class, "Valuta2", false, "VALUTA2");
    }

    /**
     * Kept so attachEntity can hand the same session to each entity. The base class receives it
     * separately through super.
     */
    private DaoSession daoSession;

    public RacuniDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // This is empty unless ifNotExists is set. The same prefix is reused in every index
        // statement, so a repeated call with true succeeds instead of failing on the existing
        // table or an existing index.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // The column order here fixes the offsets that both readEntity methods read by
        // position, so a new column goes at the end in every mapping. Columns marked NOT NULL
        // match the values bindValues always binds and the read methods take without an isNull
        // check. AUTOINCREMENT keeps SQLite from reusing the id of a deleted row.
        db.execSQL("CREATE TABLE " + constraint + "'RACUNI' (" + //
                "'_id' INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "'UUID' TEXT," + // 1: uuid
                "'ZASTITNI_KOD' TEXT," + // 2: zastitniKod
                "'JIR' TEXT," + // 3: jir
                "'FISKALIZIRAN' INTEGER NOT NULL ," + // 4: fiskaliziran
                "'GRESKE' TEXT," + // 5: greske
                "'STORNIRAN' INTEGER NOT NULL ," + // 6: storniran
                "'NAKNADNO_DOSTAVLJEN' INTEGER NOT NULL ," + // 7: naknadnoDostavljen
                "'UKUPAN_IZNOS' INTEGER NOT NULL ," + // 8: ukupanIznos
                "'IZNOS_KOJI_NE_PODLIJEZE' INTEGER," + // 9: iznosKojiNePodlijeze
                "'IZNOS_OSLOBODJEN_PDV' INTEGER," + // 10: iznosOslobodjenPdv
                "'IZNOS_MARZE' INTEGER," + // 11: iznosMarze
                "'OZNAKA_PARAGON' TEXT," + // 12: oznakaParagon
                "'SPECIFICNA_NAMJENA' TEXT," + // 13: specificnaNamjena
                "'OZNAKA_RACUNA' INTEGER," + // 14: oznakaRacuna
                "'OZNAKA_PP' TEXT," + // 15: oznakaPP
                "'OZNAKA_NPU' INTEGER," + // 16: oznakaNpu
                "'NACIN_PLACANJA' TEXT," + // 17: nacinPlacanja
                "'DATUM_VRIJEME' INTEGER," + // 18: datumVrijeme
                "'DATUM_VRIJEME_FISKALIZACIJE' INTEGER," + // 19: datumVrijemeFiskalizacije
                "'PDV_JE_USUSTAVU' INTEGER NOT NULL ," + // 20: pdvJeUsustavu
                "'R1R2' INTEGER," + // 21: r1r2
                "'POPUST_POSTO' REAL NOT NULL ," + // 22: popustPosto
                "'ODGODA_PLACANJA' INTEGER NOT NULL ," + // 23: odgodaPlacanja
                "'POVRATNA_NAKNADA' INTEGER," + // 24: povratnaNaknada
                "'REVERSE_CHARGE' INTEGER NOT NULL ," + // 25: reverseCharge
                "'RAZLOG_STORNA' TEXT," + // 26: razlogStorna
                "'NAPOMENA2' TEXT," + // 27: napomena2
                "'IZDANIH_KOPIJA' INTEGER NOT NULL ," + // 28: izdanihKopija
                "'UKUPAN_IZNOS_ZA_PLATITI' INTEGER NOT NULL ," + // 29: ukupanIznosZaPlatiti
                "'ID_Z' INTEGER NOT NULL ," + // 30: idZ
                "'ID_OPERATERI' INTEGER," + // 31: idOperateri
                "'ID_PARTNERI' INTEGER," + // 32: idPartneri
                "'ID_NACINI_PLACANJA' INTEGER," + // 33: idNaciniPlacanja
                "'ID_STORNA' INTEGER," + // 34: idStorna
                "'FORMAT_RACUNA' INTEGER NOT NULL ," + // 35: format_racuna
                "'ID_MONETA' INTEGER," + // 36: idMoneta
                "'ID_STORNIRANOG' INTEGER," + // 37: idStorniranog
                "'OZNAKA_NPU_STRING' TEXT," + // 38: oznakaNpuString
                "'UKUPAN_IZNOS_ZA_PLATITI_VALUTA2' INTEGER NOT NULL ," + // 39: ukupanIznosZaPlatitiValuta2
                "'VALUTA2' TEXT NOT NULL );"); // 40: Valuta2
        // Creating indexes
        db.execSQL("CREATE INDEX " + constraint + "IDX_RACUNI_FISKALIZIRAN ON RACUNI" +
                " (FISKALIZIRAN);");
        // Each index statement covers a single column, so queries that filter or sort by
        // FISKALIZIRAN, DATUM_VRIJEME, ID_Z, ID_OPERATERI or OZNAKA_NPU_STRING can avoid a full
        // table scan. In exchange, each index adds work to every insert and update of RACUNI.
        db.execSQL("CREATE INDEX " + constraint + "IDX_RACUNI_DATUM_VRIJEME ON RACUNI" +
                " (DATUM_VRIJEME);");
        db.execSQL("CREATE INDEX " + constraint + "IDX_RACUNI_ID_Z ON RACUNI" +
                " (ID_Z);");
        db.execSQL("CREATE INDEX " + constraint + "IDX_RACUNI_ID_OPERATERI ON RACUNI" +
                " (ID_OPERATERI);");
        db.execSQL("CREATE INDEX " + constraint + "IDX_RACUNI_OZNAKA_NPU_STRING ON RACUNI" +
                " (OZNAKA_NPU_STRING);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists false, dropping a table that is not there raises an SQLite error. SQLite
        // also removes the indexes built in createTable together with the table.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'RACUNI'";
        db.execSQL(sql);
    }

    /**
     * The bind index is the ordinal plus one because SQLiteStatement counts from 1: uuid, ordinal
     * 1, goes to index 2, and Valuta2, ordinal 40, goes to index 41. Nullable fields are skipped
     * when null instead of being bound, so those parameters stay NULL.
     */
    protected void bindValues(SQLiteStatement stmt, Racuni entity) {
        // The compiled statement is reused for many entities. Without clearing it, a null field
        // that is skipped here would keep the previous entity's bound value instead of becoming
        // NULL.
        stmt.clearBindings();
 
        Long id = entity.getId();
        // A null id leaves index 1 unbound, so the insert passes NULL for _id and SQLite assigns
        // the next AUTOINCREMENT value; updateKeyAfterInsert then copies that value back into the
        // entity.
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String uuid = entity.getUuid();
        if (uuid != null) {
            stmt.bindString(2, uuid);
        }
 
        String zastitniKod = entity.getZastitniKod();
        if (zastitniKod != null) {
            stmt.bindString(3, zastitniKod);
        }
 
        String jir = entity.getJir();
        if (jir != null) {
            stmt.bindString(4, jir);
        }
        // Booleans are written as 1 or 0; for example, getFiskaliziran() returning true stores 1.
        // readEntity turns any nonzero value back into true.
        stmt.bindLong(5, entity.getFiskaliziran() ? 1L: 0L);
 
        String greske = entity.getGreske();
        if (greske != null) {
            stmt.bindString(6, greske);
        }
        stmt.bindLong(7, entity.getStorniran() ? 1L: 0L);
        stmt.bindLong(8, entity.getNaknadnoDostavljen() ? 1L: 0L);
        // Primitive getters are bound unconditionally, which satisfies the NOT NULL constraint on
        // their columns. A value of 0 is stored as 0, never as NULL.
        stmt.bindLong(9, entity.getUkupanIznos());
 
        Long iznosKojiNePodlijeze = entity.getIznosKojiNePodlijeze();
        if (iznosKojiNePodlijeze != null) {
            stmt.bindLong(10, iznosKojiNePodlijeze);
        }
 
        Long iznosOslobodjenPdv = entity.getIznosOslobodjenPdv();
        if (iznosOslobodjenPdv != null) {
            stmt.bindLong(11, iznosOslobodjenPdv);
        }
 
        Long iznosMarze = entity.getIznosMarze();
        if (iznosMarze != null) {
            stmt.bindLong(12, iznosMarze);
        }
 
        String oznakaParagon = entity.getOznakaParagon();
        if (oznakaParagon != null) {
            stmt.bindString(13, oznakaParagon);
        }
 
        String specificnaNamjena = entity.getSpecificnaNamjena();
        if (specificnaNamjena != null) {
            stmt.bindString(14, specificnaNamjena);
        }
 
        Long oznakaRacuna = entity.getOznakaRacuna();
        if (oznakaRacuna != null) {
            stmt.bindLong(15, oznakaRacuna);
        }
 
        String oznakaPP = entity.getOznakaPP();
        if (oznakaPP != null) {
            stmt.bindString(16, oznakaPP);
        }
 
        Long oznakaNpu = entity.getOznakaNpu();
        if (oznakaNpu != null) {
            stmt.bindLong(17, oznakaNpu);
        }
 
        String nacinPlacanja = entity.getNacinPlacanja();
        if (nacinPlacanja != null) {
            stmt.bindString(18, nacinPlacanja);
        }
 
        java.util.Date datumVrijeme = entity.getDatumVrijeme();
        if (datumVrijeme != null) {
            // The Date is stored as its getTime() milliseconds. For example, new Date(0) is stored
            // as 0, and readEntity rebuilds it as the same instant.
            stmt.bindLong(19, datumVrijeme.getTime());
        }
 
        java.util.Date datumVrijemeFiskalizacije = entity.getDatumVrijemeFiskalizacije();
        if (datumVrijemeFiskalizacije != null) {
            stmt.bindLong(20, datumVrijemeFiskalizacije.getTime());
        }
        stmt.bindLong(21, entity.getPdvJeUsustavu() ? 1L: 0L);
 
        Integer r1r2 = entity.getR1r2();
        if (r1r2 != null) {
            // The Integer is unboxed and widened to long for binding. readEntity narrows it back
            // with getInt.
            stmt.bindLong(22, r1r2);
        }
        // POPUST_POSTO is the only REAL column, so it is the only field bound with bindDouble and
        // read with getDouble.
        stmt.bindDouble(23, entity.getPopustPosto());
        stmt.bindLong(24, entity.getOdgodaPlacanja());
 
        Long povratnaNaknada = entity.getPovratnaNaknada();
        if (povratnaNaknada != null) {
            stmt.bindLong(25, povratnaNaknada);
        }
        stmt.bindLong(26, entity.getReverseCharge() ? 1L: 0L);
 
        String razlogStorna = entity.getRazlogStorna();
        if (razlogStorna != null) {
            stmt.bindString(27, razlogStorna);
        }
 
        String napomena2 = entity.getNapomena2();
        if (napomena2 != null) {
            stmt.bindString(28, napomena2);
        }
        stmt.bindLong(29, entity.getIzdanihKopija());
        stmt.bindLong(30, entity.getUkupanIznosZaPlatiti());
        // Bound without a null check; a Racuni with idZ 0 stores 0 in ID_Z.
        stmt.bindLong(31, entity.getIdZ());
 
        Long idOperateri = entity.getIdOperateri();
        if (idOperateri != null) {
            stmt.bindLong(32, idOperateri);
        }
 
        Long idPartneri = entity.getIdPartneri();
        if (idPartneri != null) {
            stmt.bindLong(33, idPartneri);
        }
 
        Long idNaciniPlacanja = entity.getIdNaciniPlacanja();
        if (idNaciniPlacanja != null) {
            stmt.bindLong(34, idNaciniPlacanja);
        }
 
        Long idStorna = entity.getIdStorna();
        if (idStorna != null) {
            stmt.bindLong(35, idStorna);
        }
        stmt.bindLong(36, entity.getFormat_racuna());
 
        Long idMoneta = entity.getIdMoneta();
        if (idMoneta != null) {
            stmt.bindLong(37, idMoneta);
        }
 
        Long idStorniranog = entity.getIdStorniranog();
        if (idStorniranog != null) {
            stmt.bindLong(38, idStorniranog);
        }
 
        String oznakaNpuString = entity.getOznakaNpuString();
        if (oznakaNpuString != null) {
            stmt.bindString(39, oznakaNpuString);
        }
        stmt.bindLong(40, entity.getUkupanIznosZaPlatitiValuta2());
        // Android's bindString rejects a null argument with IllegalArgumentException. A Racuni
        // whose getValuta2() returns null therefore cannot pass through this method, matching the
        // NOT NULL column.
        stmt.bindString(41, entity.getValuta2());
    }

    /**
     * Runs the base class's attach step first, then passes this DAO's session to the entity
     * through setDaoSession.
     */
    protected void attachEntity(Racuni entity) {
        super.attachEntity(entity);
        entity.setDaoSession(daoSession);
    }

    /**
     * Reads only column offset + 0, the _id column. isNull is checked first, so a NULL id comes
     * back as null rather than as a number.
     */
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /**
     * offset is added to every ordinal, so the RACUNI columns can start anywhere in the cursor.
     * With offset 0, uuid comes from column 1; with five other columns in front, it comes from
     * column 6.
     */
    public Racuni readEntity(Cursor cursor, int offset) {
        // The arguments follow the all-fields constructor's parameter order, which must match the
        // ordinals. NOT NULL columns are read without isNull, and booleans use getShort != 0, so 1
        // or any other nonzero value becomes true.
        Racuni entity = new Racuni( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // uuid
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // zastitniKod
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // jir
            cursor.getShort(offset + 4) != 0, // fiskaliziran
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // greske
            cursor.getShort(offset + 6) != 0, // storniran
            cursor.getShort(offset + 7) != 0, // naknadnoDostavljen
            cursor.getLong(offset + 8), // ukupanIznos
            cursor.isNull(offset + 9) ? null : cursor.getLong(offset + 9), // iznosKojiNePodlijeze
            cursor.isNull(offset + 10) ? null : cursor.getLong(offset + 10), // iznosOslobodjenPdv
            cursor.isNull(offset + 11) ? null : cursor.getLong(offset + 11), // iznosMarze
            cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // oznakaParagon
            cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13), // specificnaNamjena
            cursor.isNull(offset + 14) ? null : cursor.getLong(offset + 14), // oznakaRacuna
            cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15), // oznakaPP
            cursor.isNull(offset + 16) ? null : cursor.getLong(offset + 16), // oznakaNpu
            cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17), // nacinPlacanja
            cursor.isNull(offset + 18) ? null : new java.util.Date(cursor.getLong(offset + 18)), // datumVrijeme
            cursor.isNull(offset + 19) ? null : new java.util.Date(cursor.getLong(offset + 19)), // datumVrijemeFiskalizacije
            cursor.getShort(offset + 20) != 0, // pdvJeUsustavu
            cursor.isNull(offset + 21) ? null : cursor.getInt(offset + 21), // r1r2
            cursor.getDouble(offset + 22), // popustPosto
            cursor.getLong(offset + 23), // odgodaPlacanja
            cursor.isNull(offset + 24) ? null : cursor.getLong(offset + 24), // povratnaNaknada
            cursor.getShort(offset + 25) != 0, // reverseCharge
            cursor.isNull(offset + 26) ? null : cursor.getString(offset + 26), // razlogStorna
            cursor.isNull(offset + 27) ? null : cursor.getString(offset + 27), // napomena2
            cursor.getInt(offset + 28), // izdanihKopija
            cursor.getLong(offset + 29), // ukupanIznosZaPlatiti
            cursor.getLong(offset + 30), // idZ
            cursor.isNull(offset + 31) ? null : cursor.getLong(offset + 31), // idOperateri
            cursor.isNull(offset + 32) ? null : cursor.getLong(offset + 32), // idPartneri
            cursor.isNull(offset + 33) ? null : cursor.getLong(offset + 33), // idNaciniPlacanja
            cursor.isNull(offset + 34) ? null : cursor.getLong(offset + 34), // idStorna
            cursor.getInt(offset + 35), // format_racuna
            cursor.isNull(offset + 36) ? null : cursor.getLong(offset + 36), // idMoneta
            cursor.isNull(offset + 37) ? null : cursor.getLong(offset + 37), // idStorniranog
            cursor.isNull(offset + 38) ? null : cursor.getString(offset + 38), // oznakaNpuString
            cursor.getLong(offset + 39), // ukupanIznosZaPlatitiValuta2
            cursor.getString(offset + 40) // Valuta2
        );
        return entity;
    }
     
    /**
     * Refreshes an existing instance in place with the same column mapping as the
     * constructor-based readEntity. A change to one mapping must be mirrored in the other, or
     * reloaded and refreshed entities will differ.
     */
    public void readEntity(Cursor cursor, Racuni entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUuid(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setZastitniKod(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setJir(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setFiskaliziran(cursor.getShort(offset + 4) != 0);
        entity.setGreske(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setStorniran(cursor.getShort(offset + 6) != 0);
        entity.setNaknadnoDostavljen(cursor.getShort(offset + 7) != 0);
        entity.setUkupanIznos(cursor.getLong(offset + 8));
        entity.setIznosKojiNePodlijeze(cursor.isNull(offset + 9) ? null : cursor.getLong(offset + 9));
        entity.setIznosOslobodjenPdv(cursor.isNull(offset + 10) ? null : cursor.getLong(offset + 10));
        entity.setIznosMarze(cursor.isNull(offset + 11) ? null : cursor.getLong(offset + 11));
        entity.setOznakaParagon(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setSpecificnaNamjena(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setOznakaRacuna(cursor.isNull(offset + 14) ? null : cursor.getLong(offset + 14));
        entity.setOznakaPP(cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15));
        entity.setOznakaNpu(cursor.isNull(offset + 16) ? null : cursor.getLong(offset + 16));
        entity.setNacinPlacanja(cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17));
        entity.setDatumVrijeme(cursor.isNull(offset + 18) ? null : new java.util.Date(cursor.getLong(offset + 18)));
        entity.setDatumVrijemeFiskalizacije(cursor.isNull(offset + 19) ? null : new java.util.Date(cursor.getLong(offset + 19)));
        entity.setPdvJeUsustavu(cursor.getShort(offset + 20) != 0);
        entity.setR1r2(cursor.isNull(offset + 21) ? null : cursor.getInt(offset + 21));
        entity.setPopustPosto(cursor.getDouble(offset + 22));
        entity.setOdgodaPlacanja(cursor.getLong(offset + 23));
        entity.setPovratnaNaknada(cursor.isNull(offset + 24) ? null : cursor.getLong(offset + 24));
        entity.setReverseCharge(cursor.getShort(offset + 25) != 0);
        entity.setRazlogStorna(cursor.isNull(offset + 26) ? null : cursor.getString(offset + 26));
        entity.setNapomena2(cursor.isNull(offset + 27) ? null : cursor.getString(offset + 27));
        entity.setIzdanihKopija(cursor.getInt(offset + 28));
        entity.setUkupanIznosZaPlatiti(cursor.getLong(offset + 29));
        entity.setIdZ(cursor.getLong(offset + 30));
        entity.setIdOperateri(cursor.isNull(offset + 31) ? null : cursor.getLong(offset + 31));
        entity.setIdPartneri(cursor.isNull(offset + 32) ? null : cursor.getLong(offset + 32));
        entity.setIdNaciniPlacanja(cursor.isNull(offset + 33) ? null : cursor.getLong(offset + 33));
        entity.setIdStorna(cursor.isNull(offset + 34) ? null : cursor.getLong(offset + 34));
        entity.setFormat_racuna(cursor.getInt(offset + 35));
        entity.setIdMoneta(cursor.isNull(offset + 36) ? null : cursor.getLong(offset + 36));
        entity.setIdStorniranog(cursor.isNull(offset + 37) ? null : cursor.getLong(offset + 37));
        entity.setOznakaNpuString(cursor.isNull(offset + 38) ? null : cursor.getString(offset + 38));
        entity.setUkupanIznosZaPlatitiValuta2(cursor.getLong(offset + 39));
        // The value is read without an isNull check, relying on VALUTA2 being NOT NULL as enforced
        // by createTable and bindValues.
        entity.setValuta2(cursor.getString(offset + 40));
     }
    
    /**
     * Because _id is an INTEGER PRIMARY KEY, SQLite's rowId is that key. It is set on the entity
     * and also returned as the key for the base class.
     */
    protected Long updateKeyAfterInsert(Racuni entity, long rowId) {
        entity.setId(Long.valueOf(rowId));
        return rowId;
    }
    
    /**
     * Gives null both for a null entity and for one whose id has not been assigned yet by an
     * insert.
     */
    public Long getKey(Racuni entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Returning true lets the base class's update operations run for Racuni rows.
        return true;
    }
    
}
