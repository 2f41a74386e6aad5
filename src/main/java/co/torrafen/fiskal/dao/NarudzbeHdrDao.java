/*
 * Maps NarudzbeHdr entities to and from the NARUDZBE_HDR table for the greenDAO AbstractDao base
 * class. Column n in createTable is Property ordinal n, bound at position n + 1 in bindValues and
 * read at offset + n by both readEntity methods. Adding or moving a column therefore means
 * changing all four places together. attachEntity gives each entity the session that its
 * relationship getters, update and delete rely on.
 */
package co.torrafen.fiskal.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.internal.DaoConfig;
import de.greenrobot.dao.Property;

/**
 * DAO for table "NARUDZBE_HDR".
 */
public class NarudzbeHdrDao extends AbstractDao<NarudzbeHdr, Long> {

    public static final String TABLENAME = "NARUDZBE_HDR";

    /**
     * Properties of entity NarudzbeHdr.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The ordinals 0 to 10 fix the column order that createTable, bindValues and readEntity
         * use.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Napomena = new Property(1, String.class, "napomena", false, "NAPOMENA");
        public final static Property IdPartneri = new Property(2, Long.class, "idPartneri", false, "ID_PARTNERI");
        public final static Property IdOperateri = new Property(3, Long.class, "idOperateri", false, "ID_OPERATERI");
        public final static Property PopustPosto = new Property(4, double.class, "popustPosto", false, "POPUST_POSTO");
        public final static Property BrojStola = new Property(5, Integer.class, "brojStola", false, "BROJ_STOLA");
        public final static Property RokPlacanja = new Property(6, int.class, "rokPlacanja", false, "ROK_PLACANJA");
        public final static Property TransactionId = new Property(7, String.class, "transactionId", false, "TRANSACTION_ID");
        public final static Property Token = new Property(8, String.class, "token", false, "TOKEN");
        public final static Property IdMoneta = new Property(9, Long.class, "idMoneta", false, "ID_MONETA");
        public final static Property ReverseCharge = new Property(10, boolean.class, "reverseCharge", false, "REVERSE_CHARGE");
    }

    /**
     * Passed to every entity in attachEntity.
     */
    private DaoSession daoSession;

    public NarudzbeHdrDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true, the statement becomes CREATE TABLE IF NOT EXISTS. Repeated calls
        // on an existing table then succeed and change nothing.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "'NARUDZBE_HDR' (" + //
                "'_id' INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "'NAPOMENA' TEXT," + // 1: napomena
                "'ID_PARTNERI' INTEGER," + // 2: idPartneri
                "'ID_OPERATERI' INTEGER," + // 3: idOperateri
                "'POPUST_POSTO' REAL NOT NULL ," + // 4: popustPosto
                "'BROJ_STOLA' INTEGER," + // 5: brojStola
                "'ROK_PLACANJA' INTEGER NOT NULL ," + // 6: rokPlacanja
                "'TRANSACTION_ID' TEXT," + // 7: transactionId
                "'TOKEN' TEXT," + // 8: token
                "'ID_MONETA' INTEGER," + // 9: idMoneta
                "'REVERSE_CHARGE' INTEGER NOT NULL );"); // 10: reverseCharge
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'NARUDZBE_HDR'";
        db.execSQL(sql);
    }

    protected void bindValues(SQLiteStatement stmt, NarudzbeHdr entity) {
        // Clears earlier bindings so each nullable value skipped below is stored as NULL.
        stmt.clearBindings();

        Long id = entity.getId();
        // A null id stays unbound, and SQLite assigns the AUTOINCREMENT key on insert.
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String napomena = entity.getNapomena();
        if (napomena != null) {
            stmt.bindString(2, napomena);
        }
 
        Long idPartneri = entity.getIdPartneri();
        if (idPartneri != null) {
            stmt.bindLong(3, idPartneri);
        }
 
        Long idOperateri = entity.getIdOperateri();
        if (idOperateri != null) {
            stmt.bindLong(4, idOperateri);
        }
        // getGlobalDiscount returns the popustPosto field. It is primitive, so it is always bound,
        // which matches the NOT NULL column.
        stmt.bindDouble(5, entity.getGlobalDiscount());
 
        Integer brojStola = entity.getBrojStola();
        if (brojStola != null) {
            stmt.bindLong(6, brojStola);
        }
        // rokPlacanja is an int widened to long for binding. readEntity reads it back with getInt.
        stmt.bindLong(7, entity.getRokPlacanja());
 
        String transactionId = entity.getTransactionId();
        if (transactionId != null) {
            stmt.bindString(8, transactionId);
        }
 
        String token = entity.getToken();
        if (token != null) {
            stmt.bindString(9, token);
        }
 
        Long idMoneta = entity.getIdMoneta();
        if (idMoneta != null) {
            stmt.bindLong(10, idMoneta);
        }
        // reverseCharge is stored as 1 or 0. Example: true binds 1L at position 11, and reading
        // any non-zero value gives true again.
        stmt.bindLong(11, entity.isReverseCharge() ? 1L: 0L);
    }

    protected void attachEntity(NarudzbeHdr entity) {
        super.attachEntity(entity);
        entity.setDaoSession(daoSession);
    }

    public Long readKey(Cursor cursor, int offset) {
        // The key is the first column of this entity's block, at offset + 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /**
     * Builds a new entity from the columns starting at offset. Nullable columns are tested with
     * isNull first so SQL NULL maps to Java null, and NOT NULL columns go straight into
     * primitives.
     */
    public NarudzbeHdr readEntity(Cursor cursor, int offset) {
        NarudzbeHdr entity = new NarudzbeHdr( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // napomena
            cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2), // idPartneri
            cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3), // idOperateri
            cursor.getDouble(offset + 4), // popustPosto
            cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5), // brojStola
            cursor.getInt(offset + 6), // rokPlacanja
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // transactionId
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // token
            cursor.isNull(offset + 9) ? null : cursor.getLong(offset + 9), // idMoneta
            cursor.getShort(offset + 10) != 0 // reverseCharge
        );
        return entity;
    }
     
    /**
     * Refills an existing instance with the same mapping. The cached partner and item list are
     * left as they are, and getPartneri loads again only if idPartneri changed.
     */
    public void readEntity(Cursor cursor, NarudzbeHdr entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setNapomena(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setIdPartneri(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
        entity.setIdOperateri(cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3));
        entity.setPopustPosto(cursor.getDouble(offset + 4));
        entity.setBrojStola(cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5));
        entity.setRokPlacanja(cursor.getInt(offset + 6));
        entity.setTransactionId(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setToken(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setIdMoneta(cursor.isNull(offset + 9) ? null : cursor.getLong(offset + 9));
        entity.setReverseCharge(cursor.getShort(offset + 10) != 0);
     }
    
    /**
     * Writes the new SQLite row id into the entity and returns it as the key.
     */
    protected Long updateKeyAfterInsert(NarudzbeHdr entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }
    
    /**
     * Returns null for a null entity rather than throwing.
     */
    public Long getKey(NarudzbeHdr entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override    
    protected boolean isEntityUpdateable() {
        // True lets the base class refill existing instances through the three-argument
        // readEntity.
        return true;
    }
    
}
