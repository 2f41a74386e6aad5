/*
 * Converts between RacuniPnp objects and RACUNI_PNP rows for greenDAO, with the same layout as the
 * other tax tables: key, OSNOVICA, STOPA and an indexed ID_RACUNI. Writing goes through
 * bindValues, and reading goes through readKey and the two readEntity overloads, all keyed to the
 * same column positions. An insert returns its rowid to the entity through updateKeyAfterInsert.
 * findByIdRacuni keeps one lazily built query, and each thread works on its own copy of it.
 */
package co.torrafen.fiskal.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;
import de.greenrobot.dao.query.Query;
import de.greenrobot.dao.query.QueryBuilder;

import java.util.List;

/**
 * DAO for table "RACUNI_PNP".
*/
public class RacuniPnpDao extends AbstractDao<RacuniPnp, Long> {

    /**
     * Used by greenDAO's generic code; the SQL below repeats the name as a literal.
     */
    public static final String TABLENAME = "RACUNI_PNP";

    /**
     * Properties of entity RacuniPnp.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The ordinals 0–3 must match the column order in createTable and the offsets used in
         * both readEntity methods. Keep them in step.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Osnovica = new Property(1, long.class, "osnovica", false, "OSNOVICA");
        public final static Property Stopa = new Property(2, long.class, "stopa", false, "STOPA");
        public final static Property IdRacuni = new Property(3, Long.class, "idRacuni", false, "ID_RACUNI");
    }

    /**
     * Passed on to each entity in attachEntity.
     */
    private DaoSession daoSession;

    public RacuniPnpDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // Applies to both the table and the index, so a repeated call with ifNotExists true leaves
        // an existing schema untouched.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "'RACUNI_PNP' (" + //
                "'_id' INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "'OSNOVICA' INTEGER NOT NULL ," + // 1: osnovica
                "'STOPA' INTEGER NOT NULL ," + // 2: stopa
                "'ID_RACUNI' INTEGER);"); // 3: idRacuni
        // Add Indexes
        db.execSQL("CREATE INDEX " + constraint + "IDX_RACUNI_PNP_ID_RACUNI " +
                "ON RACUNI_PNP" +
                " (ID_RACUNI);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // The index on ID_RACUNI goes away together with the table in SQLite.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'RACUNI_PNP'";
        db.execSQL(sql);
    }

    protected void bindValues(SQLiteStatement stmt, RacuniPnp entity) {
        // Clearing first matters because skipped parameters must be NULL and not left over from
        // the last bound entity.
        stmt.clearBindings();
 
        Long id = entity.getId();
        // With no id, parameter 1 stays NULL and SQLite generates the key.
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // Base and rate come through the RacuniPoreziBase getters, and their bind positions are 2
        // and 3.
        stmt.bindLong(2, entity.getTaxBase());
        stmt.bindLong(3, entity.getTaxRate());
 
        Long idRacuni = entity.getIdRacuni();
        // A null link leaves ID_RACUNI NULL in the row.
        if (idRacuni != null) {
            stmt.bindLong(4, idRacuni);
        }
    }

    protected void attachEntity(RacuniPnp entity) {
        super.attachEntity(entity);
        entity.setDaoSession(daoSession);
    }

    public Long readKey(Cursor cursor, int offset) {
        // Reads only the key column at offset, for example offset 5 when five columns of a joined
        // table come first.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    public RacuniPnp readEntity(Cursor cursor, int offset) {
        // The nullable columns are checked with isNull. The two NOT NULL columns are read as they
        // are.
        RacuniPnp entity = new RacuniPnp( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getLong(offset + 1), // osnovica
            cursor.getLong(offset + 2), // stopa
            cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3) // idRacuni
        );
        return entity;
    }
     
    public void readEntity(Cursor cursor, RacuniPnp entity, int offset) {
        // Refreshes an existing instance in place, with the same offsets as the constructing
        // overload.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setOsnovica(cursor.getLong(offset + 1));
        entity.setStopa(cursor.getLong(offset + 2));
        entity.setIdRacuni(cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3));
     }
    
    protected Long updateKeyAfterInsert(RacuniPnp entity, long rowId) {
        // The new rowid becomes the entity's id, so the object can later be updated or deleted by
        // that key.
        entity.setId(rowId);
        return rowId;
    }
    
    public Long getKey(RacuniPnp entity) {
        // Null in, null out.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Returning true allows updates and refreshes on this entity.
        return true;
    }

    /** Returns the rows whose ID_RACUNI equals the given receipt id. */
    public List<RacuniPnp> findByIdRacuni(Long idRacuni) {
        // The lock on the DAO guards the one-time build, so concurrent first calls do not each
        // build a query.
        synchronized (this) {
            if (racuniQuery  == null) {
                QueryBuilder<RacuniPnp> queryBuilder = queryBuilder();
                // The null is only a placeholder, replaced by setParameter(0, ...) on each call.
                queryBuilder.where(Properties.IdRacuni.eq(null));
                racuniQuery = queryBuilder.build();
            }
        }
        // Each thread gets its own copy, so the setParameter below affects only this call's
        // thread.
        Query<RacuniPnp> query = racuniQuery.forCurrentThread();
        query.setParameter(0, idRacuni);
        return query.list();
    }
    /**
     * Shared across calls once built, and read through forCurrentThread.
     */
    private Query<RacuniPnp> racuniQuery;

}
