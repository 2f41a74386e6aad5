/*
 * Maps Grupe objects to and from the GRUPE SQLite table through greenDAO's AbstractDao, keyed by
 * the Long _id column. createTable and dropTable manage the schema. bindValues writes the fields
 * into a reused statement at 1-based positions 1 to 9, and both readEntity overloads read them
 * back from cursor columns offset+0 to offset+8 in the same order. After an insert,
 * updateKeyAfterInsert copies the new row id into the entity, and getKey and readKey expose it to
 * the base class. Column order, Properties ordinals, bind indexes and cursor offsets must stay in
 * step.
 */
package co.torrafen.fiskal.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table GRUPE.
*/
public class GrupeDao extends AbstractDao<Grupe, Long> {

    public static final String TABLENAME = "GRUPE";

    /**
     * Properties of entity Grupe.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Ordinal 0 with the key flag marks _id as the primary key; each ordinal equals the cursor
         * offset in readEntity and is one less than the bind index in bindValues.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Naziv = new Property(1, String.class, "naziv", false, "NAZIV");
        public final static Property Redoslijed = new Property(2, long.class, "redoslijed", false, "REDOSLIJED");
        public final static Property BojaTeksta = new Property(3, Integer.class, "bojaTeksta", false, "BOJA_TEKSTA");
        public final static Property BojaPozadine = new Property(4, Integer.class, "bojaPozadine", false, "BOJA_POZADINE");
        public final static Property Deleted = new Property(5, boolean.class, "deleted", false, "DELETED");
        public final static Property Inserted = new Property(6, boolean.class, "inserted", false, "INSERTED");
        public final static Property Changed = new Property(7, boolean.class, "changed", false, "CHANGED");
        public final static Property Sifra = new Property(8, String.class, "sifra", false, "SIFRA");
    };


    public GrupeDao(DaoConfig config) {
        super(config);
    }
    
    public GrupeDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // The same prefix goes on the index below, so a repeated call with ifNotExists true skips
        // both the table and IDX_GRUPE_SIFRA instead of failing on either.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "'GRUPE' (" + //
                "'_id' INTEGER PRIMARY KEY AUTOINCREMENT," + // 0: id
                "'NAZIV' TEXT NOT NULL," + // 1: naziv
                "'REDOSLIJED' INTEGER NOT NULL," + // 2: redoslijed
                "'BOJA_TEKSTA' INTEGER," + // 3: bojaTeksta
                "'BOJA_POZADINE' INTEGER," + // 4: bojaPozadine
                "'DELETED' INTEGER NOT NULL," + // 5: deleted
                "'INSERTED' INTEGER NOT NULL," + // 6: inserted
                "'CHANGED' INTEGER NOT NULL," + // 7: changed
                "'SIFRA' TEXT);"); // 8: sifra
        // Add Indexes
        db.execSQL("CREATE INDEX " + constraint + "IDX_GRUPE_SIFRA ON GRUPE" +
                " (SIFRA);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // SQLite removes IDX_GRUPE_SIFRA along with the table, so no separate DROP INDEX is
        // issued.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'GRUPE'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Grupe entity) {
        // The statement is reused across entities; clearing resets every parameter to NULL so a
        // null id, colour value or sifra below does not keep the previous entity's value.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            // A null id leaves parameter 1 NULL, and SQLite then assigns the next AUTOINCREMENT
            // value for _id.
            stmt.bindLong(1, id);
        }
        // No null check here: Android's bindString rejects null, and the NAZIV column is NOT NULL.
        stmt.bindString(2, entity.getNaziv());
        stmt.bindLong(3, entity.getRedoslijed());
 
        Integer bojaTeksta = entity.getBojaTeksta();
        if (bojaTeksta != null) {
            stmt.bindLong(4, bojaTeksta);
        }
 
        Integer bojaPozadine = entity.getBojaPozadine();
        if (bojaPozadine != null) {
            stmt.bindLong(5, bojaPozadine);
        }
        // Booleans become 1 or 0; readEntity turns any nonzero value back into true, so true
        // becomes 1 and reads back as true.
        stmt.bindLong(6, entity.getDeleted() ? 1L: 0L);
        stmt.bindLong(7, entity.getInserted() ? 1L: 0L);
        stmt.bindLong(8, entity.getChanged() ? 1L: 0L);
 
        String sifra = entity.getSifra();
        if (sifra != null) {
            stmt.bindString(9, sifra);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Grupe readEntity(Cursor cursor, int offset) {
        // naziv, redoslijed and the three flags are read without isNull checks because their
        // columns are NOT NULL; the nullable columns map SQL NULL to Java null.
        Grupe entity = new Grupe( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getString(offset + 1), // naziv
            cursor.getLong(offset + 2), // redoslijed
            cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3), // bojaTeksta
            cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4), // bojaPozadine
            cursor.getShort(offset + 5) != 0, // deleted
            cursor.getShort(offset + 6) != 0, // inserted
            cursor.getShort(offset + 7) != 0, // changed
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8) // sifra
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Grupe entity, int offset) {
        // Overwrites every field of an existing entity in place, using the same column mapping as
        // the constructor-based overload.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setNaziv(cursor.getString(offset + 1));
        entity.setRedoslijed(cursor.getLong(offset + 2));
        entity.setBojaTeksta(cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3));
        entity.setBojaPozadine(cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4));
        entity.setDeleted(cursor.getShort(offset + 5) != 0);
        entity.setInserted(cursor.getShort(offset + 6) != 0);
        entity.setChanged(cursor.getShort(offset + 7) != 0);
        entity.setSifra(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(Grupe entity, long rowId) {
        // Stores the row id SQLite assigned, so an entity inserted with a null id holds its key
        // afterwards; inserting into a table that has never held a row sets id to 1.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(Grupe entity) {
        // A null entity yields a null key rather than an exception.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        return true;
    }
    
}
