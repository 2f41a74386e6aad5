/*
 * Maps Partneri objects to rows of the PARTNERI table through greenDAO's AbstractDao. The library
 * calls bindValues to fill its insert and update statements, readEntity and readKey to turn cursor
 * rows back into objects, and updateKeyAfterInsert to copy the SQLite row id into a newly saved
 * entity. Column order is what ties these together: each Property ordinal, its column position in
 * createTable, its cursor offset in readEntity and its bind index minus one must all agree.
 * createTable has to run on the database before any instance method touches the table.
 */
package co.torrafen.fiskal.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.internal.DaoConfig;
import de.greenrobot.dao.Property;

/**
 * DAO for table "PARTNERI".
*/
public class PartneriDao extends AbstractDao<Partneri, Long> {

    public static final String TABLENAME = "PARTNERI";

    /**
     * Properties of entity Partneri.
    */
    public static class Properties {
        /**
         * Ordinals run 0 to 13 in column order. For example, Popust has ordinal 7, is bound at
         * parameter 8 and is read at offset + 7. Inserting a property in the middle therefore
         * shifts every later index in all four places.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Oib = new Property(1, String.class, "oib", false, "OIB");
        public final static Property Naziv = new Property(2, String.class, "naziv", false, "NAZIV");
        public final static Property Naziv_upper = new Property(3, String.class, "naziv_upper", false, "NAZIV_UPPER");
        public final static Property Adresa = new Property(4, String.class, "adresa", false, "ADRESA");
        public final static Property Email = new Property(5, String.class, "email", false, "EMAIL");
        public final static Property Mobitel = new Property(6, String.class, "mobitel", false, "MOBITEL");
        public final static Property Popust = new Property(7, double.class, "popust", false, "POPUST");
        public final static Property Deleted = new Property(8, boolean.class, "deleted", false, "DELETED");
        public final static Property OdgodaPlacanja = new Property(9, int.class, "odgodaPlacanja", false, "ODGODA_PLACANJA");
        public final static Property Sifra = new Property(10, String.class, "sifra", false, "SIFRA");
        public final static Property Inserted = new Property(11, boolean.class, "inserted", false, "INSERTED");
        public final static Property Changed = new Property(12, boolean.class, "changed", false, "CHANGED");
        public final static Property Status = new Property(13, int.class, "status", false, "STATUS");
    }

    public PartneriDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // The same prefix is reused for both CREATE INDEX statements. With ifNotExists false, a
        // second call fails at CREATE TABLE before the indexes are reached.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Only _id, OIB and SIFRA accept NULL. Every other column is NOT NULL, which is why
        // bindValues binds those fields without a null check.
        db.execSQL("CREATE TABLE " + constraint + "'PARTNERI' (" + //
                "'_id' INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "'OIB' TEXT," + // 1: oib
                "'NAZIV' TEXT NOT NULL ," + // 2: naziv
                "'NAZIV_UPPER' TEXT NOT NULL ," + // 3: naziv_upper
                "'ADRESA' TEXT NOT NULL ," + // 4: adresa
                "'EMAIL' TEXT NOT NULL ," + // 5: email
                "'MOBITEL' TEXT NOT NULL ," + // 6: mobitel
                "'POPUST' REAL NOT NULL ," + // 7: popust
                "'DELETED' INTEGER NOT NULL ," + // 8: deleted
                "'ODGODA_PLACANJA' INTEGER NOT NULL ," + // 9: odgodaPlacanja
                "'SIFRA' TEXT," + // 10: sifra
                "'INSERTED' INTEGER NOT NULL ," + // 11: inserted
                "'CHANGED' INTEGER NOT NULL ," + // 12: changed
                "'STATUS' INTEGER NOT NULL );"); // 13: status
        // Add Indexes
        db.execSQL("CREATE INDEX " + constraint + "IDX_PARTNERI_SIFRA ON PARTNERI" +
                " (SIFRA);");
        // SIFRA and OIB each get their own single-column index, so queries filtering on either can
        // use it. Filters on NAZIV or NAZIV_UPPER have no index here.
        db.execSQL("CREATE INDEX " + constraint + "IDX_PARTNERI_OIB ON PARTNERI" +
                " (OIB);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // SQLite drops a table's indexes together with the table, so a later createTable can
        // recreate both indexes without a separate DROP INDEX.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'PARTNERI'";
        db.execSQL(sql);
    }

    protected void bindValues(SQLiteStatement stmt, Partneri entity) {
        // The statement is reused across entities. Clearing first makes every optional parameter
        // skipped below NULL instead of the previous entity's value. For example, a new entity
        // with a null id leaves parameter 1 NULL, so AUTOINCREMENT assigns the next _id.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String oib = entity.getOib();
        if (oib != null) {
            stmt.bindString(2, oib);
        }
        // These five fields go to NOT NULL columns and are bound unchecked. Android's bindString
        // throws IllegalArgumentException for a null String, so naziv, nazivUpper, adresa, email
        // and mobitel must all be set before saving.
        stmt.bindString(3, entity.getNaziv());
        stmt.bindString(4, entity.getNazivUpper());
        stmt.bindString(5, entity.getAdresa());
        stmt.bindString(6, entity.getEmail());
        stmt.bindString(7, entity.getMobitel());
        stmt.bindDouble(8, entity.getPopust());
        // Booleans are stored as 1 or 0 in INTEGER columns, and readEntity turns any nonzero value
        // back into true.
        stmt.bindLong(9, entity.getDeleted() ? 1L: 0L);
        stmt.bindLong(10, entity.getOdgodaPlacanja());
 
        String sifra = entity.getSifra();
        if (sifra != null) {
            stmt.bindString(11, sifra);
        }
        stmt.bindLong(12, entity.getInserted() ? 1L: 0L);
        stmt.bindLong(13, entity.getChanged() ? 1L: 0L);
        stmt.bindLong(14, entity.getStatus());
    }

    public Long readKey(Cursor cursor, int offset) {
        // The NULL check comes first so that a missing key is returned as null rather than as 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    public Partneri readEntity(Cursor cursor, int offset) {
        // offset is the position of this entity's first column in the cursor, normally 0. With
        // offset 14, id is read from column 14 and status from column 27. Only the three nullable
        // columns are checked with isNull; the others are read directly.
        Partneri entity = new Partneri( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // oib
            cursor.getString(offset + 2), // naziv
            cursor.getString(offset + 3), // naziv_upper
            cursor.getString(offset + 4), // adresa
            cursor.getString(offset + 5), // email
            cursor.getString(offset + 6), // mobitel
            cursor.getDouble(offset + 7), // popust
            cursor.getShort(offset + 8) != 0, // deleted
            cursor.getInt(offset + 9), // odgodaPlacanja
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // sifra
            cursor.getShort(offset + 11) != 0, // inserted
            cursor.getShort(offset + 12) != 0, // changed
            cursor.getInt(offset + 13) // status
        );
        return entity;
    }
     
    /**
     * Reads the same columns as the method above, but into an existing instance instead of a new
     * one. Both methods must change together when a column is added.
     */
    public void readEntity(Cursor cursor, Partneri entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setOib(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setNaziv(cursor.getString(offset + 2));
        entity.setNazivUpper(cursor.getString(offset + 3));
        entity.setAdresa(cursor.getString(offset + 4));
        entity.setEmail(cursor.getString(offset + 5));
        entity.setMobitel(cursor.getString(offset + 6));
        entity.setPopust(cursor.getDouble(offset + 7));
        entity.setDeleted(cursor.getShort(offset + 8) != 0);
        entity.setOdgodaPlacanja(cursor.getInt(offset + 9));
        entity.setSifra(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setInserted(cursor.getShort(offset + 11) != 0);
        entity.setChanged(cursor.getShort(offset + 12) != 0);
        entity.setStatus(cursor.getInt(offset + 13));
     }
    
    protected Long updateKeyAfterInsert(Partneri entity, long rowId) {
        // Writing the row id back lets getKey return it, so later updates and deletes of this
        // entity target the same row.
        entity.setId(rowId);
        return rowId;
    }
    
    public Long getKey(Partneri entity) {
        // A null entity yields a null key instead of a NullPointerException.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /**
     * greenDAO checks this before writing the new row id back into an inserted entity. Returning
     * false would leave saved entities with a null id.
     */
    @Override    
    protected boolean isEntityUpdateable() {
        return true;
    }
    
}
