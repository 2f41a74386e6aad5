/*
 * Maps PorezneGrupe objects to rows of POREZNE_GRUPE through greenDAO's AbstractDao. bindValues
 * fills the insert and update statements, readKey and the two readEntity methods turn cursor rows
 * back into objects, and updateKeyAfterInsert writes the new row id into the saved entity. The
 * Property ordinals, the column order in createTable, the cursor offsets and the bind indexes
 * minus one all describe the same ten-column layout, so they must change together.
 */
package co.torrafen.fiskal.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.internal.DaoConfig;
import de.greenrobot.dao.Property;

/** 
 * DAO for table "POREZNE_GRUPE".
*/
public class PorezneGrupeDao extends AbstractDao<PorezneGrupe, Long> {

    public static final String TABLENAME = "POREZNE_GRUPE";

    /**
     * Properties of entity PorezneGrupe.
    */
    public static class Properties {
        /**
         * Ordinals 0 to 9 follow column order. Pdv0razlog, for example, has ordinal 6, is bound at
         * parameter 7 and is read at offset + 6.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Naziv = new Property(1, String.class, "naziv", false, "NAZIV");
        public final static Property NazivKratko = new Property(2, String.class, "nazivKratko", false, "NAZIV_KRATKO");
        public final static Property StopaPdv = new Property(3, int.class, "stopaPdv", false, "STOPA_PDV");
        public final static Property StopaPnp = new Property(4, int.class, "stopaPnp", false, "STOPA_PNP");
        public final static Property Deleted = new Property(5, boolean.class, "deleted", false, "DELETED");
        public final static Property Pdv0razlog = new Property(6, Integer.class, "pdv0razlog", false, "PDV0RAZLOG");
        public final static Property Inserted = new Property(7, boolean.class, "inserted", false, "INSERTED");
        public final static Property Changed = new Property(8, boolean.class, "changed", false, "CHANGED");
        public final static Property Sifra = new Property(9, String.class, "sifra", false, "SIFRA");
    }

    public PorezneGrupeDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Only _id, PDV0RAZLOG and SIFRA accept NULL, and these are exactly the three fields that
        // bindValues and readEntity check for null.
        db.execSQL("CREATE TABLE " + constraint + "'POREZNE_GRUPE' (" + //
                "'_id' INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "'NAZIV' TEXT NOT NULL ," + // 1: naziv
                "'NAZIV_KRATKO' TEXT NOT NULL ," + // 2: nazivKratko
                "'STOPA_PDV' INTEGER NOT NULL ," + // 3: stopaPdv
                "'STOPA_PNP' INTEGER NOT NULL ," + // 4: stopaPnp
                "'DELETED' INTEGER NOT NULL ," + // 5: deleted
                "'PDV0RAZLOG' INTEGER," + // 6: pdv0razlog
                "'INSERTED' INTEGER NOT NULL ," + // 7: inserted
                "'CHANGED' INTEGER NOT NULL ," + // 8: changed
                "'SIFRA' TEXT);"); // 9: sifra
        // Add Indexes
        db.execSQL("CREATE INDEX " + constraint + "IDX_POREZNE_GRUPE_SIFRA ON POREZNE_GRUPE" +
                " (SIFRA);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // Dropping the table also removes IDX_POREZNE_GRUPE_SIFRA, so createTable can recreate
        // both afterwards.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'POREZNE_GRUPE'";
        db.execSQL(sql);
    }

    protected void bindValues(SQLiteStatement stmt, PorezneGrupe entity) {
        // Clearing first makes each skipped optional parameter NULL instead of the value bound for
        // the previous entity. An entity with a null sifra therefore stores NULL in SIFRA, not an
        // older code.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // naziv and nazivKratko go to NOT NULL columns and are bound unchecked. Android's
        // bindString throws IllegalArgumentException on a null String.
        stmt.bindString(2, entity.getNaziv());
        stmt.bindString(3, entity.getNazivKratko());
        stmt.bindLong(4, entity.getStopaPdv());
        stmt.bindLong(5, entity.getStopaPnp());
        // Flags are stored as 1 or 0, and readEntity maps any nonzero value back to true.
        stmt.bindLong(6, entity.isDeleted() ? 1L: 0L);
 
        Integer pdv0razlog = entity.getPdv0razlog();
        if (pdv0razlog != null) {
            // The Integer is unboxed and widened to long only after the null check, so null
            // becomes SQL NULL while 0 is stored as a real 0.
            stmt.bindLong(7, pdv0razlog);
        }
        stmt.bindLong(8, entity.isInserted() ? 1L: 0L);
        stmt.bindLong(9, entity.isChanged() ? 1L: 0L);
 
        String sifra = entity.getSifra();
        if (sifra != null) {
            stmt.bindString(10, sifra);
        }
    }

    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    public PorezneGrupe readEntity(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the cursor, normally 0. With offset 10,
        // id comes from column 10 and sifra from column 19.
        PorezneGrupe entity = new PorezneGrupe( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getString(offset + 1), // naziv
            cursor.getString(offset + 2), // nazivKratko
            cursor.getInt(offset + 3), // stopaPdv
            cursor.getInt(offset + 4), // stopaPnp
            cursor.getShort(offset + 5) != 0, // deleted
            cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6), // pdv0razlog
            cursor.getShort(offset + 7) != 0, // inserted
            cursor.getShort(offset + 8) != 0, // changed
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9) // sifra
        );
        return entity;
    }
     
    /**
     * Reads the same columns as the method above into an existing instance; the two must be kept
     * in step.
     */
    public void readEntity(Cursor cursor, PorezneGrupe entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setNaziv(cursor.getString(offset + 1));
        entity.setNazivKratko(cursor.getString(offset + 2));
        entity.setStopaPdv(cursor.getInt(offset + 3));
        entity.setStopaPnp(cursor.getInt(offset + 4));
        entity.setDeleted(cursor.getShort(offset + 5) != 0);
        entity.setPdv0razlog(cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6));
        entity.setInserted(cursor.getShort(offset + 7) != 0);
        entity.setChanged(cursor.getShort(offset + 8) != 0);
        entity.setSifra(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
     }
    
    protected Long updateKeyAfterInsert(PorezneGrupe entity, long rowId) {
        // Storing the row id on the entity makes getKey return it for later updates and deletes of
        // the same row.
        entity.setId(rowId);
        return rowId;
    }
    
    public Long getKey(PorezneGrupe entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /**
     * greenDAO checks this before writing the new row id back into an inserted entity. Without it,
     * saved entities would keep a null id.
     */
    @Override    
    protected boolean isEntityUpdateable() {
        return true;
    }
    
}
