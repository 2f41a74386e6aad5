/*
 * Maps PrijavePp objects to the SQLite table PRIJAVE_PP through greenDAO's AbstractDao, keyed by a
 * Long. Properties lists each column with its ordinal, Java type, property name and column name;
 * createTable and dropTable manage the schema; bindValues copies an entity into a prepared
 * statement; readKey and both readEntity methods turn cursor rows back into objects. Four
 * orderings must agree for data to land in the right column: the column order in createTable, the
 * Property ordinals, the 0-based cursor offsets in readEntity, and the 1-based statement indices
 * in bindValues, which are always ordinal plus one. Dates travel as millisecond longs, Doubles as
 * REAL, and nulls as SQL NULL.
 */
package co.torrafen.fiskal.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table PRIJAVE_PP.
*/
public class PrijavePpDao extends AbstractDao<PrijavePp, Long> {

    /**
     * createTable and dropTable spell out the table name literally instead of using this constant,
     * so a rename has to change all three places.
     */
    public static final String TABLENAME = "PRIJAVE_PP";

    /**
     * Properties of entity PrijavePp.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * The true flag marks this as the primary key, the only property with it, and its column
         * is "_id" rather than an upper-cased name like the others.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Oib = new Property(1, String.class, "oib", false, "OIB");
        public final static Property OznakaPoslProstora = new Property(2, String.class, "oznakaPoslProstora", false, "OZNAKA_POSL_PROSTORA");
        public final static Property Ulica = new Property(3, String.class, "ulica", false, "ULICA");
        public final static Property KucniBroj = new Property(4, String.class, "kucniBroj", false, "KUCNI_BROJ");
        public final static Property KucniBrojDodatak = new Property(5, String.class, "kucniBrojDodatak", false, "KUCNI_BROJ_DODATAK");
        public final static Property BrojPoste = new Property(6, String.class, "brojPoste", false, "BROJ_POSTE");
        public final static Property Naselje = new Property(7, String.class, "naselje", false, "NASELJE");
        public final static Property Opcina = new Property(8, String.class, "opcina", false, "OPCINA");
        public final static Property OstaliTipoviPp = new Property(9, String.class, "ostaliTipoviPp", false, "OSTALI_TIPOVI_PP");
        public final static Property RadnoVrijeme = new Property(10, String.class, "radnoVrijeme", false, "RADNO_VRIJEME");
        /**
         * Declared as java.util.Date although the column is INTEGER; the conversion through
         * getTime() and new Date(long) is done by hand in bindValues and readEntity.
         */
        public final static Property DatumPocetkaPrimjene = new Property(11, java.util.Date.class, "datumPocetkaPrimjene", false, "DATUM_POCETKA_PRIMJENE");
        public final static Property SpecificnaNamjena = new Property(12, String.class, "specificnaNamjena", false, "SPECIFICNA_NAMJENA");
        public final static Property OznakaZatvaranja = new Property(13, String.class, "oznakaZatvaranja", false, "OZNAKA_ZATVARANJA");
        public final static Property DatumVrijemeSlanja = new Property(14, java.util.Date.class, "datumVrijemeSlanja", false, "DATUM_VRIJEME_SLANJA");
        public final static Property DatumVrijemePrijave = new Property(15, java.util.Date.class, "datumVrijemePrijave", false, "DATUM_VRIJEME_PRIJAVE");
        public final static Property BuildingNumber = new Property(16, Double.class, "buildingNumber", false, "BUILDING_NUMBER");
        public final static Property BuildingSectionNumber = new Property(17, Double.class, "buildingSectionNumber", false, "BUILDING_SECTION_NUMBER");
        public final static Property CadastralNumber = new Property(18, Double.class, "cadastralNumber", false, "CADASTRAL_NUMBER");
    };


    /**
     * Builds the DAO without a session.
     */
    public PrijavePpDao(DaoConfig config) {
        super(config);
    }
    
    /**
     * Same as the one-argument form but also hands the DaoSession to AbstractDao.
     */
    public PrijavePpDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true the SQL becomes "CREATE TABLE IF NOT EXISTS 'PRIJAVE_PP' (...",
        // which does nothing when the table already exists; with false, SQLite rejects the
        // statement if the table is present.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // The declared column order here is what gives the cursor offsets and statement indices
        // used below their meaning; '_id' is INTEGER PRIMARY KEY AUTOINCREMENT, so SQLite
        // generates the key when it is inserted as NULL.
        db.execSQL("CREATE TABLE " + constraint + "'PRIJAVE_PP' (" + //
                "'_id' INTEGER PRIMARY KEY AUTOINCREMENT," + // 0: id
                "'OIB' TEXT," + // 1: oib
                "'OZNAKA_POSL_PROSTORA' TEXT," + // 2: oznakaPoslProstora
                "'ULICA' TEXT," + // 3: ulica
                "'KUCNI_BROJ' TEXT," + // 4: kucniBroj
                "'KUCNI_BROJ_DODATAK' TEXT," + // 5: kucniBrojDodatak
                "'BROJ_POSTE' TEXT," + // 6: brojPoste
                "'NASELJE' TEXT," + // 7: naselje
                "'OPCINA' TEXT," + // 8: opcina
                "'OSTALI_TIPOVI_PP' TEXT," + // 9: ostaliTipoviPp
                "'RADNO_VRIJEME' TEXT," + // 10: radnoVrijeme
                "'DATUM_POCETKA_PRIMJENE' INTEGER," + // 11: datumPocetkaPrimjene
                "'SPECIFICNA_NAMJENA' TEXT," + // 12: specificnaNamjena
                "'OZNAKA_ZATVARANJA' TEXT," + // 13: oznakaZatvaranja
                "'DATUM_VRIJEME_SLANJA' INTEGER," + // 14: datumVrijemeSlanja
                "'DATUM_VRIJEME_PRIJAVE' INTEGER," + // 15: datumVrijemePrijave
                "'BUILDING_NUMBER' REAL," + // 16: buildingNumber
                "'BUILDING_SECTION_NUMBER' REAL," + // 17: buildingSectionNumber
                "'CADASTRAL_NUMBER' REAL);"); // 18: cadastralNumber
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists false the SQL is "DROP TABLE 'PRIJAVE_PP'", which SQLite rejects when the
        // table does not exist.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'PRIJAVE_PP'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, PrijavePp entity) {
        // The statement is reused across entities, and null fields below are skipped rather than
        // bound explicitly. Clearing first resets every index to NULL, so a null field cannot keep
        // the previous entity's value.
        stmt.clearBindings();
 
        // A null id leaves index 1 as NULL, which lets the AUTOINCREMENT key produce a new id on
        // insert.
        Long id = entity.getId();
        if (id != null) {
            // Each index is the Property ordinal plus one, for example Oib with ordinal 1 goes to
            // index 2 and CadastralNumber with ordinal 18 goes to index 19.
            stmt.bindLong(1, id);
        }
 
        String oib = entity.getOib();
        if (oib != null) {
            stmt.bindString(2, oib);
        }
 
        String oznakaPoslProstora = entity.getOznakaPoslProstora();
        if (oznakaPoslProstora != null) {
            stmt.bindString(3, oznakaPoslProstora);
        }
 
        String ulica = entity.getUlica();
        if (ulica != null) {
            stmt.bindString(4, ulica);
        }
 
        String kucniBroj = entity.getKucniBroj();
        if (kucniBroj != null) {
            stmt.bindString(5, kucniBroj);
        }
 
        String kucniBrojDodatak = entity.getKucniBrojDodatak();
        if (kucniBrojDodatak != null) {
            stmt.bindString(6, kucniBrojDodatak);
        }
 
        String brojPoste = entity.getBrojPoste();
        if (brojPoste != null) {
            stmt.bindString(7, brojPoste);
        }
 
        String naselje = entity.getNaselje();
        if (naselje != null) {
            stmt.bindString(8, naselje);
        }
 
        String opcina = entity.getOpcina();
        if (opcina != null) {
            stmt.bindString(9, opcina);
        }
 
        String ostaliTipoviPp = entity.getOstaliTipoviPp();
        if (ostaliTipoviPp != null) {
            stmt.bindString(10, ostaliTipoviPp);
        }
 
        String radnoVrijeme = entity.getRadnoVrijeme();
        if (radnoVrijeme != null) {
            stmt.bindString(11, radnoVrijeme);
        }
 
        java.util.Date datumPocetkaPrimjene = entity.getDatumPocetkaPrimjene();
        if (datumPocetkaPrimjene != null) {
            // Stored as milliseconds since the epoch, for example a Date whose getTime() is 1000
            // is bound as the long 1000.
            stmt.bindLong(12, datumPocetkaPrimjene.getTime());
        }
 
        String specificnaNamjena = entity.getSpecificnaNamjena();
        if (specificnaNamjena != null) {
            stmt.bindString(13, specificnaNamjena);
        }
 
        String oznakaZatvaranja = entity.getOznakaZatvaranja();
        if (oznakaZatvaranja != null) {
            stmt.bindString(14, oznakaZatvaranja);
        }
 
        java.util.Date datumVrijemeSlanja = entity.getDatumVrijemeSlanja();
        if (datumVrijemeSlanja != null) {
            stmt.bindLong(15, datumVrijemeSlanja.getTime());
        }
 
        java.util.Date datumVrijemePrijave = entity.getDatumVrijemePrijave();
        if (datumVrijemePrijave != null) {
            stmt.bindLong(16, datumVrijemePrijave.getTime());
        }
 
        Double buildingNumber = entity.getBuildingNumber();
        if (buildingNumber != null) {
            // bindDouble takes a primitive, so the Double is unboxed here, which is why the null
            // check must come first.
            stmt.bindDouble(17, buildingNumber);
        }
 
        Double buildingSectionNumber = entity.getBuildingSectionNumber();
        if (buildingSectionNumber != null) {
            stmt.bindDouble(18, buildingSectionNumber);
        }
 
        Double cadastralNumber = entity.getCadastralNumber();
        if (cadastralNumber != null) {
            stmt.bindDouble(19, cadastralNumber);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The offset is where this entity's columns start in the cursor row, so the key is the
        // first of them; a NULL there yields null instead of the 0 that getLong would give.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public PrijavePp readEntity(Cursor cursor, int offset) {
        // Arguments are passed positionally in constructor order, with cursor column offset+k
        // matching Property ordinal k. For example, at offset 0, column 1 becomes oib and column
        // 11 is turned from a long into a new Date. Each value is checked with isNull, because
        // getLong and getDouble would return 0 and getString would not signal a NULL the same way.
        PrijavePp entity = new PrijavePp( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // oib
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // oznakaPoslProstora
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // ulica
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // kucniBroj
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // kucniBrojDodatak
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // brojPoste
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // naselje
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // opcina
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // ostaliTipoviPp
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // radnoVrijeme
            cursor.isNull(offset + 11) ? null : new java.util.Date(cursor.getLong(offset + 11)), // datumPocetkaPrimjene
            cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // specificnaNamjena
            cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13), // oznakaZatvaranja
            cursor.isNull(offset + 14) ? null : new java.util.Date(cursor.getLong(offset + 14)), // datumVrijemeSlanja
            cursor.isNull(offset + 15) ? null : new java.util.Date(cursor.getLong(offset + 15)), // datumVrijemePrijave
            cursor.isNull(offset + 16) ? null : cursor.getDouble(offset + 16), // buildingNumber
            cursor.isNull(offset + 17) ? null : cursor.getDouble(offset + 17), // buildingSectionNumber
            cursor.isNull(offset + 18) ? null : cursor.getDouble(offset + 18) // cadastralNumber
        );
        // Always a new object; use the three-argument readEntity to refill an existing one
        // instead.
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, PrijavePp entity, int offset) {
        // Overwrites every field of the given entity in place, using the same offsets as the
        // constructor-based readEntity. NULL columns set the field to null, so no value from the
        // entity's earlier state survives.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setOib(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setOznakaPoslProstora(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setUlica(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setKucniBroj(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setKucniBrojDodatak(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setBrojPoste(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setNaselje(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setOpcina(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setOstaliTipoviPp(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setRadnoVrijeme(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        // Rebuilds the Date from its stored millisecond long, the reverse of the getTime() binding
        // in bindValues.
        entity.setDatumPocetkaPrimjene(cursor.isNull(offset + 11) ? null : new java.util.Date(cursor.getLong(offset + 11)));
        entity.setSpecificnaNamjena(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setOznakaZatvaranja(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setDatumVrijemeSlanja(cursor.isNull(offset + 14) ? null : new java.util.Date(cursor.getLong(offset + 14)));
        entity.setDatumVrijemePrijave(cursor.isNull(offset + 15) ? null : new java.util.Date(cursor.getLong(offset + 15)));
        entity.setBuildingNumber(cursor.isNull(offset + 16) ? null : cursor.getDouble(offset + 16));
        entity.setBuildingSectionNumber(cursor.isNull(offset + 17) ? null : cursor.getDouble(offset + 17));
        entity.setCadastralNumber(cursor.isNull(offset + 18) ? null : cursor.getDouble(offset + 18));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(PrijavePp entity, long rowId) {
        // Writes the row id SQLite returned into the entity, so it can be found again by key for
        // later updates or deletes. Because '_id' is INTEGER PRIMARY KEY, the row id and the key
        // column are the same value.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(PrijavePp entity) {
        // A null entity gives a null key instead of throwing.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Always returns true; the base class reads this flag to decide whether it may modify
        // PrijavePp instances in place, which the setters here allow.
        return true;
    }
    
}
