/*
 * Maps NaciniPlacanja entities to the NACINI_PLACANJA table for greenDAO's AbstractDao, and
 * creates an index on SIFRA together with the table. bindValues and both readEntity methods share
 * one column order, so bind index n matches cursor offset + n - 1. The four boolean fields are
 * stored as INTEGER 1 or 0, because SQLite has no boolean type. oznaka and oznakaf are required,
 * while id and sifra may be null.
 */
package co.torrafen.fiskal.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.internal.DaoConfig;
import de.greenrobot.dao.Property;

/**
 * DAO for table "NACINI_PLACANJA".
 */
public class NaciniPlacanjaDao extends AbstractDao<NaciniPlacanja, Long> {

    /**
     * Same name that createTable and dropTable write literally into their SQL.
     */
    public static final String TABLENAME = "NACINI_PLACANJA";

    /**
     * Properties of entity NaciniPlacanja.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinals double as cursor offsets and, plus one, as bind indices, so they must stay in
         * step with createTable, bindValues and readEntity.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Oznaka = new Property(1, String.class, "oznaka", false, "OZNAKA");
        public final static Property Oznakaf = new Property(2, String.class, "oznakaf", false, "OZNAKAF");
        public final static Property Deleted = new Property(3, boolean.class, "deleted", false, "DELETED");
        public final static Property Inserted = new Property(4, boolean.class, "inserted", false, "INSERTED");
        public final static Property Changed = new Property(5, boolean.class, "changed", false, "CHANGED");
        public final static Property Sifra = new Property(6, String.class, "sifra", false, "SIFRA");
        /**
         * Boolean property stored in an INTEGER column, like Deleted, Inserted and Changed.
         */
        public final static Property Moneta = new Property(7, boolean.class, "moneta", false, "MONETA");
    }

    public NaciniPlacanjaDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // The same prefix is reused for CREATE INDEX, so with ifNotExists true neither statement
        // fails when the table or index already exists.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "'NACINI_PLACANJA' (" +
                "'_id' INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "'OZNAKA' TEXT NOT NULL ," + // 1: oznaka
                "'OZNAKAF' TEXT NOT NULL ," + // 2: oznakaf
                "'DELETED' INTEGER NOT NULL ," + // 3: deleted
                "'INSERTED' INTEGER NOT NULL ," + // 4: inserted
                "'CHANGED' INTEGER NOT NULL ," + // 5: changed
                "'SIFRA' TEXT," + // 6: sifra
                "'MONETA' INTEGER NOT NULL );"); // 7: moneta
        // Add Indexes
        db.execSQL("CREATE INDEX " + constraint + "IDX_NACINI_PLACANJA_SIFRA ON NACINI_PLACANJA" +
                " (SIFRA);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // SQLite drops a table's indexes with it, so this also removes IDX_NACINI_PLACANJA_SIFRA.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'NACINI_PLACANJA'";
        db.execSQL(sql);
    }

    /** Binds the entity's values to the insert statement. */
    protected void bindValues(SQLiteStatement stmt, NaciniPlacanja entity) {
        // Clearing ensures that a skipped id or sifra binds NULL rather than a previous entity's
        // value.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // oznaka and oznakaf are NOT NULL, and bindString throws IllegalArgumentException for
        // null, so both must be set before the entity is stored.
        stmt.bindString(2, entity.getOznaka());
        stmt.bindString(3, entity.getOznakaf());
        // Each flag becomes 1 for true and 0 for false; for example, deleted true binds 1 at index
        // 4.
        stmt.bindLong(4, entity.getDeleted() ? 1L: 0L);
        stmt.bindLong(5, entity.getInserted() ? 1L: 0L);
        stmt.bindLong(6, entity.getChanged() ? 1L: 0L);
 
        String sifra = entity.getSifra();
        if (sifra != null) {
            stmt.bindString(7, sifra);
        }
        // moneta binds at index 8, its ordinal 7 plus one.
        stmt.bindLong(8, entity.getMoneta() ? 1L: 0L);
    }

    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    public NaciniPlacanja readEntity(Cursor cursor, int offset) {
        // Flags are read as getShort != 0, so any non-zero stored value, such as 2, reads as true;
        // only id and sifra are checked for NULL.
        NaciniPlacanja entity = new NaciniPlacanja(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getString(offset + 1), // oznaka
            cursor.getString(offset + 2), // oznakaf
            cursor.getShort(offset + 3) != 0, // deleted
            cursor.getShort(offset + 4) != 0, // inserted
            cursor.getShort(offset + 5) != 0, // changed
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // sifra
            cursor.getShort(offset + 7) != 0 // moneta
        );
        return entity;
    }
     
    /** Reads the cursor row into an existing entity. */
    public void readEntity(Cursor cursor, NaciniPlacanja entity, int offset) {
        // Overwrites every field with the same null checks and flag decoding as the constructor
        // form.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setOznaka(cursor.getString(offset + 1));
        entity.setOznakaf(cursor.getString(offset + 2));
        entity.setDeleted(cursor.getShort(offset + 3) != 0);
        entity.setInserted(cursor.getShort(offset + 4) != 0);
        entity.setChanged(cursor.getShort(offset + 5) != 0);
        entity.setSifra(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setMoneta(cursor.getShort(offset + 7) != 0);
     }
    
    protected Long updateKeyAfterInsert(NaciniPlacanja entity, long rowId) {
        // Stores SQLite's new row id, which equals _id here, on the entity.
        entity.setId(rowId);
        return rowId;
    }
    
    public Long getKey(NaciniPlacanja entity) {
        // Returns null for a null entity rather than throwing.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Lets AbstractDao write the generated key back through updateKeyAfterInsert.
        return true;
    }
    
}
