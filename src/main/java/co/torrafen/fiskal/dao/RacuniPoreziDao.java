/*
 * Maps RacuniPorezi objects to RACUNI_POREZI rows for greenDAO. This table adds a nullable NAZIV
 * text column ahead of OSNOVICA and STOPA, so those columns and ID_RACUNI sit one position later
 * than in the two-value tax tables. bindValues and both readEntity overloads rely on that
 * five-column order. An insert writes its rowid back into the entity. findByIdRacuni filters rows
 * on ID_RACUNI through a query built once and copied per thread.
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
 * DAO for table "RACUNI_POREZI".
*/
public class RacuniPoreziDao extends AbstractDao<RacuniPorezi, Long> {

    /**
     * Used by greenDAO's generic code; the SQL below repeats the name as a literal.
     */
    public static final String TABLENAME = "RACUNI_POREZI";

    /**
     * Properties of entity RacuniPorezi.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The ordinals 0 to 4 are the cursor offsets. Adding one gives the bind indexes, so
         * IdRacuni with ordinal 4 binds at index 5.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        /**
         * Nullable, which is why NAZIV is declared TEXT without NOT NULL.
         */
        public final static Property Naziv = new Property(1, String.class, "naziv", false, "NAZIV");
        public final static Property Osnovica = new Property(2, long.class, "osnovica", false, "OSNOVICA");
        public final static Property Stopa = new Property(3, long.class, "stopa", false, "STOPA");
        public final static Property IdRacuni = new Property(4, Long.class, "idRacuni", false, "ID_RACUNI");
    }

    /**
     * Passed on to each entity in attachEntity.
     */
    private DaoSession daoSession;

    public RacuniPoreziDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true, an existing table is left untouched instead of raising an error.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "'RACUNI_POREZI' (" + //
                "'_id' INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "'NAZIV' TEXT," + // 1: naziv
                "'OSNOVICA' INTEGER NOT NULL ," + // 2: osnovica
                "'STOPA' INTEGER NOT NULL ," + // 3: stopa
                "'ID_RACUNI' INTEGER);"); // 4: idRacuni
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists false, dropping a missing table raises an SQL error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'RACUNI_POREZI'";
        db.execSQL(sql);
    }

    protected void bindValues(SQLiteStatement stmt, RacuniPorezi entity) {
        // Clearing matters because null naziv, id or idRacuni are skipped, and skipped parameters
        // must bind as NULL and not as the previous entity's values.
        stmt.clearBindings();
 
        Long id = entity.getId();
        // A missing id leaves parameter 1 NULL, so SQLite assigns one on insert.
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String naziv = entity.getNaziv();
        // A null name is left unbound and stored as NULL.
        if (naziv != null) {
            stmt.bindString(2, naziv);
        }
        // NAZIV sits at index 2, so base and rate move to indexes 3 and 4.
        stmt.bindLong(3, entity.getTaxBase());
        stmt.bindLong(4, entity.getTaxRate());
 
        Long idRacuni = entity.getIdRacuni();
        if (idRacuni != null) {
            stmt.bindLong(5, idRacuni);
        }
    }

    protected void attachEntity(RacuniPorezi entity) {
        super.attachEntity(entity);
        entity.setDaoSession(daoSession);
    }

    public Long readKey(Cursor cursor, int offset) {
        // Only the key column, at the start of this entity's columns.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    public RacuniPorezi readEntity(Cursor cursor, int offset) {
        // Three columns can be NULL (id, NAZIV and ID_RACUNI), so each is checked with isNull. The
        // NOT NULL base and rate are read directly at offsets 2 and 3.
        RacuniPorezi entity = new RacuniPorezi( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // naziv
            cursor.getLong(offset + 2), // osnovica
            cursor.getLong(offset + 3), // stopa
            cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4) // idRacuni
        );
        return entity;
    }
     
    public void readEntity(Cursor cursor, RacuniPorezi entity, int offset) {
        // Refills an existing instance with the same five offsets the constructing overload uses.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setNaziv(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setOsnovica(cursor.getLong(offset + 2));
        entity.setStopa(cursor.getLong(offset + 3));
        entity.setIdRacuni(cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4));
     }
    
    protected Long updateKeyAfterInsert(RacuniPorezi entity, long rowId) {
        // Stores the rowid SQLite assigned, so later updates and deletes find the row.
        entity.setId(rowId);
        return rowId;
    }
    
    public Long getKey(RacuniPorezi entity) {
        // Tolerates a null entity by returning a null key.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Returning true enables updates and refreshes.
        return true;
    }

    /** Returns the rows whose ID_RACUNI equals the given receipt id. */
    public List<RacuniPorezi> findByIdRacuni(Long idRacuni) {
        // Synchronizing on the DAO makes the lazy build happen once even under concurrent first
        // calls.
        synchronized (this) {
            if (racuniQuery  == null) {
                QueryBuilder<RacuniPorezi> queryBuilder = queryBuilder();
                // The null here only reserves parameter 0, which is set on each call.
                queryBuilder.where(Properties.IdRacuni.eq(null));
                racuniQuery = queryBuilder.build();
            }
        }
        // The per-thread copy keeps the parameter set below private to this call's thread.
        Query<RacuniPorezi> query = racuniQuery.forCurrentThread();
        query.setParameter(0, idRacuni);
        return query.list();
    }
    /**
     * Created by the first findByIdRacuni call and reused after that.
     */
    private Query<RacuniPorezi> racuniQuery;

}
