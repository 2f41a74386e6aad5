/*
 * Maps RacuniPdv objects to rows of RACUNI_PDV for greenDAO. createTable and dropTable manage the
 * table and its ID_RACUNI index. bindValues writes an entity into a statement by column position,
 * and readKey/readEntity rebuild it from a cursor starting at a given column offset. After an
 * insert, the generated rowid goes back into the entity. Entities the base class attaches receive
 * this DAO's session. findByIdRacuni lists the rows linked to one ID_RACUNI value through a query
 * that is built once and then copied per thread.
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
 * DAO for table "RACUNI_PDV".
*/
public class RacuniPdvDao extends AbstractDao<RacuniPdv, Long> {

    /**
     * The SQL strings below spell the table name out literally, so a rename has to change them as
     * well.
     */
    public static final String TABLENAME = "RACUNI_PDV";

    /**
     * Properties of entity RacuniPdv.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The ordinal is the cursor offset used in readEntity, and ordinal plus one is the bind
         * index used in bindValues. The true flag marks _id as the primary key.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Osnovica = new Property(1, long.class, "osnovica", false, "OSNOVICA");
        public final static Property Stopa = new Property(2, long.class, "stopa", false, "STOPA");
        public final static Property IdRacuni = new Property(3, Long.class, "idRacuni", false, "ID_RACUNI");
    }

    /**
     * Kept so attachEntity can hand the same session to every entity it attaches.
     */
    private DaoSession daoSession;

    public RacuniPdvDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // The same prefix goes on the index statement, so calling again with ifNotExists true
        // skips both the table and the index instead of failing on either.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "'RACUNI_PDV' (" + //
                "'_id' INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "'OSNOVICA' INTEGER NOT NULL ," + // 1: osnovica
                "'STOPA' INTEGER NOT NULL ," + // 2: stopa
                "'ID_RACUNI' INTEGER);"); // 3: idRacuni
        // Add Indexes
        db.execSQL("CREATE INDEX " + constraint + "IDX_RACUNI_PDV_ID_RACUNI " +
                "ON RACUNI_PDV" +
                " (ID_RACUNI);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // In SQLite, dropping the table also removes IDX_RACUNI_PDV_ID_RACUNI.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'RACUNI_PDV'";
        db.execSQL(sql);
    }

    protected void bindValues(SQLiteStatement stmt, RacuniPdv entity) {
        // The statement is reused from one entity to the next. Without clearing, a null id or
        // idRacuni would keep the previous entity's value instead of binding NULL.
        stmt.clearBindings();
 
        Long id = entity.getId();
        // A null id leaves parameter 1 as NULL, so SQLite picks the AUTOINCREMENT key on insert.
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // Bind index is property ordinal plus one: Osnovica has ordinal 1 and goes to index 2, and
        // Stopa has ordinal 2 and goes to index 3.
        stmt.bindLong(2, entity.getTaxBase());
        stmt.bindLong(3, entity.getTaxRate());
 
        Long idRacuni = entity.getIdRacuni();
        if (idRacuni != null) {
            stmt.bindLong(4, idRacuni);
        }
    }

    protected void attachEntity(RacuniPdv entity) {
        super.attachEntity(entity);
        entity.setDaoSession(daoSession);
    }

    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns begin in the row. It is 0 for a plain query and
        // larger when another table's columns come first.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    public RacuniPdv readEntity(Cursor cursor, int offset) {
        // OSNOVICA and STOPA are NOT NULL, so they are read directly. The nullable id and
        // ID_RACUNI go through isNull so that SQL NULL stays Java null.
        RacuniPdv entity = new RacuniPdv( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getLong(offset + 1), // osnovica
            cursor.getLong(offset + 2), // stopa
            cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3) // idRacuni
        );
        return entity;
    }
     
    public void readEntity(Cursor cursor, RacuniPdv entity, int offset) {
        // Overwrites an existing instance in place, using the same offsets and null handling as
        // the constructing overload.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setOsnovica(cursor.getLong(offset + 1));
        entity.setStopa(cursor.getLong(offset + 2));
        entity.setIdRacuni(cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3));
     }
    
    protected Long updateKeyAfterInsert(RacuniPdv entity, long rowId) {
        // Copies the rowid SQLite assigned into the entity, so after an insert that produced rowid
        // 42, getId() returns 42.
        entity.setId(rowId);
        return rowId;
    }
    
    public Long getKey(RacuniPdv entity) {
        // A null entity yields a null key instead of throwing.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Returning true lets the base class run updates and refreshes for this entity type.
        return true;
    }
    

    /** Returns the rows whose ID_RACUNI equals the given receipt id. */
    public List<RacuniPdv> findByIdRacuni(Long idRacuni) {
        // Locking on the DAO lets only one thread build and store the shared query.
        synchronized (this) {
            if (racuniQuery  == null) {
                QueryBuilder<RacuniPdv> queryBuilder = queryBuilder();
                // eq(null) only sets up the placeholder. The actual value is set on each call at
                // parameter 0.
                queryBuilder.where(Properties.IdRacuni.eq(null));
                racuniQuery = queryBuilder.build();
            }
        }
        // forCurrentThread gives this thread its own copy, so setting the parameter cannot disturb
        // a concurrent call on another thread.
        Query<RacuniPdv> query = racuniQuery.forCurrentThread();
        query.setParameter(0, idRacuni);
        return query.list();
    }
    /**
     * Built on the first findByIdRacuni call and reused after that.
     */
    private Query<RacuniPdv> racuniQuery;

}
