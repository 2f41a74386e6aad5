/*
 * Maps KopijeRacuna objects to the KOPIJE_RACUNA SQLite table through greenDAO's AbstractDao,
 * keyed by the Long _id column. bindValues writes id, idRacuna and datum to parameters 1 to 3. The
 * readEntity overloads read them from cursor columns offset+0 to offset+2, and
 * updateKeyAfterInsert puts the new row id back into the entity. All three columns are nullable,
 * so each is bound only when non-null and read back as null from SQL NULL.
 */
package co.torrafen.fiskal.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table KOPIJE_RACUNA.
*/
public class KopijeRacunaDao extends AbstractDao<KopijeRacuna, Long> {

    public static final String TABLENAME = "KOPIJE_RACUNA";

    /**
     * Properties of entity KopijeRacuna.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property IdRacuna = new Property(1, Long.class, "idRacuna", false, "ID_RACUNA");
        public final static Property Datum = new Property(2, java.util.Date.class, "datum", false, "DATUM");
    };


    public KopijeRacunaDao(DaoConfig config) {
        super(config);
    }
    
    public KopijeRacunaDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // Applied to the index as well, so calling twice with ifNotExists true does not fail on
        // IDX_KOPIJE_RACUNA_ID_RACUNA.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "'KOPIJE_RACUNA' (" + //
                "'_id' INTEGER PRIMARY KEY AUTOINCREMENT," + // 0: id
                "'ID_RACUNA' INTEGER," + // 1: idRacuna
                "'DATUM' INTEGER);"); // 2: datum
        // Add Indexes
        db.execSQL("CREATE INDEX " + constraint + "IDX_KOPIJE_RACUNA_ID_RACUNA ON KOPIJE_RACUNA" +
                " (ID_RACUNA);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'KOPIJE_RACUNA'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, KopijeRacuna entity) {
        // Resets all parameters to NULL so fields skipped below are stored as NULL rather than
        // keeping the previous entity's values.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        Long idRacuna = entity.getIdRacuna();
        if (idRacuna != null) {
            stmt.bindLong(2, idRacuna);
        }
 
        java.util.Date datum = entity.getDatum();
        if (datum != null) {
            // Dates are stored as epoch milliseconds: new Date(1500) is bound as 1500 and
            // readEntity rebuilds new Date(1500), so millisecond precision survives the round
            // trip.
            stmt.bindLong(3, datum.getTime());
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public KopijeRacuna readEntity(Cursor cursor, int offset) {
        KopijeRacuna entity = new KopijeRacuna( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // idRacuna
            cursor.isNull(offset + 2) ? null : new java.util.Date(cursor.getLong(offset + 2)) // datum
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, KopijeRacuna entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setIdRacuna(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        // Same mapping as the constructor-based readEntity, but updates an existing object in
        // place, so a NULL column resets its field to null.
        entity.setDatum(cursor.isNull(offset + 2) ? null : new java.util.Date(cursor.getLong(offset + 2)));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(KopijeRacuna entity, long rowId) {
        // Copies SQLite's assigned row id into the entity so later updates and deletes by key can
        // address the row.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(KopijeRacuna entity) {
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
