/*
 * Maps rows of the Z table to Z objects and back for greenDAO's AbstractDao. createTable builds
 * the table with an index on ZA_DATUM. bindValues writes an entity into the reused statement and
 * the readEntity methods read it back, all in the column order recorded in Properties. Date fields
 * are kept as INTEGER milliseconds, and every field is an object type, so each value is
 * null-checked on both write and read. Unlike the item DAO, it keeps no DaoSession and does not
 * override attachEntity.
 */
package co.torrafen.fiskal.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Date;

/** 
 * DAO for table "Z".
*/
public class ZDao extends AbstractDao<Z, Long> {

    public static final String TABLENAME = "Z";

    /**
     * Properties of entity Z.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Ordinal k is bound at statement index k + 1 and read at offset + k; the three Date
         * properties map to INTEGER columns.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property ZaDatum = new Property(1, Date.class, "zaDatum", false, "ZA_DATUM");
        public final static Property OdDatum = new Property(2, Date.class, "odDatum", false, "OD_DATUM");
        public final static Property DoDatum = new Property(3, Date.class, "doDatum", false, "DO_DATUM");
        public final static Property OdRacunId = new Property(4, Long.class, "odRacunId", false, "OD_RACUN_ID");
        public final static Property DoRacunId = new Property(5, Long.class, "doRacunId", false, "DO_RACUN_ID");
    }


    /**
     * The session goes only to the superclass; no copy is kept here.
     */
    public ZDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // Used in both the table and index statements, so a repeated call with ifNotExists true
        // succeeds.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // No column is NOT NULL, so any field may be stored as NULL.
        db.execSQL("CREATE TABLE " + constraint + "'Z' (" + //
                "'_id' INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "'ZA_DATUM' INTEGER," + // 1: zaDatum
                "'OD_DATUM' INTEGER," + // 2: odDatum
                "'DO_DATUM' INTEGER," + // 3: doDatum
                "'OD_RACUN_ID' INTEGER," + // 4: odRacunId
                "'DO_RACUN_ID' INTEGER);"); // 5: doRacunId
        // Only ZA_DATUM is indexed; the other columns have no index.
        db.execSQL("CREATE INDEX " + constraint + "IDX_Z_ZA_DATUM ON Z" +
                " (ZA_DATUM);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // SQLite drops the ZA_DATUM index together with the table.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'Z'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Z entity) {
        // Clears values left from the previous entity, so each field skipped below ends up NULL.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        Date zaDatum = entity.getZaDatum();
        if (zaDatum != null) {
            // getTime() gives milliseconds since the epoch: a date with getTime() 86400000 is
            // stored as 86400000 and later read back as new Date(86400000).
            stmt.bindLong(2, zaDatum.getTime());
        }
 
        Date odDatum = entity.getOdDatum();
        if (odDatum != null) {
            stmt.bindLong(3, odDatum.getTime());
        }
 
        Date doDatum = entity.getDoDatum();
        if (doDatum != null) {
            stmt.bindLong(4, doDatum.getTime());
        }
 
        Long odRacunId = entity.getOdRacunId();
        if (odRacunId != null) {
            stmt.bindLong(5, odRacunId);
        }
 
        Long doRacunId = entity.getDoRacunId();
        if (doRacunId != null) {
            stmt.bindLong(6, doRacunId);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads only the _id column at offset + 0; NULL gives a null key.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Z readEntity(Cursor cursor, int offset) {
        // Each date column becomes a Date only when it is not NULL, so a NULL column yields a null
        // field; offset is where these six columns start in the row.
        Z entity = new Z( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : new Date(cursor.getLong(offset + 1)), // zaDatum
            cursor.isNull(offset + 2) ? null : new Date(cursor.getLong(offset + 2)), // odDatum
            cursor.isNull(offset + 3) ? null : new Date(cursor.getLong(offset + 3)), // doDatum
            cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4), // odRacunId
            cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5) // doRacunId
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Z entity, int offset) {
        // Overwrites all six fields of an existing entity from the same layout the
        // constructor-based readEntity uses.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setZaDatum(cursor.isNull(offset + 1) ? null : new Date(cursor.getLong(offset + 1)));
        entity.setOdDatum(cursor.isNull(offset + 2) ? null : new Date(cursor.getLong(offset + 2)));
        entity.setDoDatum(cursor.isNull(offset + 3) ? null : new Date(cursor.getLong(offset + 3)));
        entity.setOdRacunId(cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4));
        entity.setDoRacunId(cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(Z entity, long rowId) {
        // Writes the assigned rowid back into the entity so later updates and deletes can find it
        // by key.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(Z entity) {
        // Returns null both for a null entity and for one whose id is still unset.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // true allows update operations on Z rows.
        return true;
    }
    
}
