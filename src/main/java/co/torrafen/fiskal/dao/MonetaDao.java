/*
 * Maps Moneta entities to the MONETA table for greenDAO's AbstractDao. The static methods create
 * and drop the table, bindValues writes an entity into a statement, and readKey and the two
 * readEntity methods rebuild the key and the entity from a cursor row. Every column except the key
 * is nullable, so each value is bound only when it is non-null and each read is guarded by isNull.
 * Dates are stored in an INTEGER column as epoch milliseconds, and the two Integer fields are
 * stored in INTEGER columns.
 */
package co.torrafen.fiskal.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.internal.DaoConfig;
import de.greenrobot.dao.Property;

/**
 * DAO for table "MONETA".
 */
public class MonetaDao extends AbstractDao<Moneta, Long> {

    /**
     * Same name that createTable and dropTable write literally into their SQL.
     */
    public static final String TABLENAME = "MONETA";

    /**
     * Properties of entity Moneta.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The leading numbers match the column order in createTable and the cursor offsets in
         * both readEntity methods; a new column has to be added consistently in all of them and
         * in bindValues.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property TransactionId = new Property(1, String.class, "transactionId", false, "TRANSACTION_ID");
        public final static Property IssuerName = new Property(2, String.class, "issuerName", false, "ISSUER_NAME");
        /**
         * Typed Date here but stored as INTEGER milliseconds.
         */
        public final static Property LastAccess = new Property(3, java.util.Date.class, "lastAccess", false, "LAST_ACCESS");
        public final static Property MpCode = new Property(4, String.class, "mpCode", false, "MP_CODE");
        public final static Property CardType = new Property(5, String.class, "cardType", false, "CARD_TYPE");
        public final static Property Vcn = new Property(6, String.class, "vcn", false, "VCN");
        /**
         * Integer rather than int, so both the column and the entity can hold NULL.
         */
        public final static Property Tid = new Property(7, Integer.class, "tid", false, "TID");
        public final static Property AcquirerName = new Property(8, String.class, "acquirerName", false, "ACQUIRER_NAME");
        public final static Property ReferenceId = new Property(9, String.class, "referenceId", false, "REFERENCE_ID");
        public final static Property Amount = new Property(10, String.class, "amount", false, "AMOUNT");
        public final static Property Status = new Property(11, Integer.class, "status", false, "STATUS");
    }

    /**
     * Passes config and session to AbstractDao unchanged.
     */
    public MonetaDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // An empty prefix gives a plain CREATE TABLE, which fails if MONETA already exists.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "'MONETA' (" +
                "'_id' INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "'TRANSACTION_ID' TEXT," + // 1: transactionId
                "'ISSUER_NAME' TEXT," + // 2: issuerName
                "'LAST_ACCESS' INTEGER," + // 3: lastAccess
                "'MP_CODE' TEXT," + // 4: mpCode
                "'CARD_TYPE' TEXT," + // 5: cardType
                "'VCN' TEXT," + // 6: vcn
                "'TID' INTEGER," + // 7: tid
                "'ACQUIRER_NAME' TEXT," + // 8: acquirerName
                "'REFERENCE_ID' TEXT," + // 9: referenceId
                "'AMOUNT' TEXT," + // 10: amount
                "'STATUS' INTEGER);"); // 11: status
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // Without ifExists, dropping a table that does not exist is an SQLite error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'MONETA'";
        db.execSQL(sql);
    }

    /** Binds the entity's values to the insert statement. */
    protected void bindValues(SQLiteStatement stmt, Moneta entity) {
        // Here every index below may be skipped, and clearing first makes a skipped index bind
        // NULL rather than the previous entity's value.
        stmt.clearBindings();
 
        Long id = entity.getId();
        // A null id lets SQLite pick the next AUTOINCREMENT value, which updateKeyAfterInsert then
        // copies onto the entity.
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String transactionId = entity.getTransactionId();
        if (transactionId != null) {
            stmt.bindString(2, transactionId);
        }
 
        String issuerName = entity.getIssuerName();
        if (issuerName != null) {
            stmt.bindString(3, issuerName);
        }
 
        java.util.Date lastAccess = entity.getLastAccess();
        if (lastAccess != null) {
            // Stores milliseconds since the epoch: a Date 2000 ms after the epoch binds 2000, and
            // readEntity turns it back into a Date.
            stmt.bindLong(4, lastAccess.getTime());
        }
 
        // mpCode, vcn and referenceId come through the MonetaBase overrides of the same names.
        String mpCode = entity.getMpCode();
        if (mpCode != null) {
            stmt.bindString(5, mpCode);
        }
 
        String cardType = entity.getCardType();
        if (cardType != null) {
            stmt.bindString(6, cardType);
        }
 
        String vcn = entity.getVcn();
        if (vcn != null) {
            stmt.bindString(7, vcn);
        }
 
        Integer tid = entity.getTid();
        if (tid != null) {
            // The Integer is unboxed and widened to long for bindLong; readEntity reads it back
            // with getInt, which holds because the value started as an int.
            stmt.bindLong(8, tid);
        }
 
        String acquirerName = entity.getAcquirerName();
        if (acquirerName != null) {
            stmt.bindString(9, acquirerName);
        }
 
        String referenceId = entity.getReferenceId();
        if (referenceId != null) {
            stmt.bindString(10, referenceId);
        }
 
        String amount = entity.getAmount();
        if (amount != null) {
            // Bound as a string, so the TEXT column keeps exactly the characters given; for
            // example, "12.50" keeps its trailing zero.
            stmt.bindString(11, amount);
        }
 
        Integer status = entity.getStatus();
        if (status != null) {
            // Bind index 12 is Status's ordinal 11 plus one; a column added after it would take
            // bind index 13 and cursor offset + 12.
            stmt.bindLong(12, status);
        }
    }

    public Long readKey(Cursor cursor, int offset) {
        // A NULL key is returned as null rather than as getLong's result.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    public Moneta readEntity(Cursor cursor, int offset) {
        // Every column is checked with isNull before it is read, so NULL stays null instead of
        // becoming a number such as 0; for example, a row with only _id 5 and STATUS 1 yields a
        // Moneta whose other ten fields are null.
        Moneta entity = new Moneta(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // transactionId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // issuerName
            cursor.isNull(offset + 3) ? null : new java.util.Date(cursor.getLong(offset + 3)), // lastAccess
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // mpCode
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // cardType
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // vcn
            cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7), // tid
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // acquirerName
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // referenceId
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // amount
            cursor.isNull(offset + 11) ? null : cursor.getInt(offset + 11) // status
        );
        return entity;
    }
     
    /** Reads the cursor row into an existing entity. */
    public void readEntity(Cursor cursor, Moneta entity, int offset) {
        // Sets all twelve fields, so stale values in a reused entity are replaced even where the
        // row holds NULL.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setTransactionId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setIssuerName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setLastAccess(cursor.isNull(offset + 3) ? null : new java.util.Date(cursor.getLong(offset + 3)));
        entity.setMpCode(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setCardType(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setVcn(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        // Read with getInt to match the Integer field, which bindValues wrote from an int.
        entity.setTid(cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7));
        entity.setAcquirerName(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setReferenceId(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setAmount(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setStatus(cursor.isNull(offset + 11) ? null : cursor.getInt(offset + 11));
     }
    
    protected Long updateKeyAfterInsert(Moneta entity, long rowId) {
        // Receives SQLite's row id, which equals _id because _id is an INTEGER PRIMARY KEY, and
        // stores it on the entity.
        entity.setId(rowId);
        return rowId;
    }
    
    public Long getKey(Moneta entity) {
        // A null entity gives a null key rather than an exception.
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
