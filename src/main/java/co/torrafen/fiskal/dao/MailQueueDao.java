/*
 * Maps MailQueue entities to the MAIL_QUEUE SQLite table for greenDAO's AbstractDao. createTable
 * and dropTable manage the schema, bindValues writes an entity into a statement, and the two
 * readEntity methods rebuild an entity from a cursor row. All of them share one column order, so
 * bind index n carries the column that the cursor reads at offset + n - 1. The id is optional on
 * insert: when it is null, the AUTOINCREMENT key assigns one and updateKeyAfterInsert stores it
 * back on the entity. Timestamps are stored as epoch milliseconds in an INTEGER column.
 */
package co.torrafen.fiskal.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.internal.DaoConfig;
import de.greenrobot.dao.Property;

/**
 * DAO for table "MAIL_QUEUE".
 */
public class MailQueueDao extends AbstractDao<MailQueue, Long> {

    /**
     * Same name that createTable and dropTable write literally into their SQL, so renaming the
     * table means changing all three.
     */
    public static final String TABLENAME = "MAIL_QUEUE";

    /**
     * Properties of entity MailQueue.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The leading numbers match the column order in createTable and the cursor offsets in
         * readEntity; adding or moving a column means changing these, createTable, bindValues,
         * both readEntity methods together.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Body = new Property(1, String.class, "body", false, "BODY");
        public final static Property MimeType = new Property(2, String.class, "mimeType", false, "MIME_TYPE");
        public final static Property Subject = new Property(3, String.class, "subject", false, "SUBJECT");
        public final static Property Recipients = new Property(4, String.class, "recipients", false, "RECIPIENTS");
        /**
         * Typed Date here but stored as an INTEGER holding milliseconds; see bindValues.
         */
        public final static Property Timestamp = new Property(5, java.util.Date.class, "timestamp", false, "TIMESTAMP");
        /**
         * Attachment path and name are the only nullable columns besides the key.
         */
        public final static Property AttachmentPath = new Property(6, String.class, "attachmentPath", false, "ATTACHMENT_PATH");
        public final static Property AttachmentName = new Property(7, String.class, "attachmentName", false, "ATTACHMENT_NAME");
    }

    /**
     * Config and session go to AbstractDao unchanged; the base class holds the database handle and
     * statements this class fills.
     */
    public MailQueueDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true the SQL becomes CREATE TABLE IF NOT EXISTS, so calling it on a
        // database that already has the table does nothing instead of raising an SQLite error.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "'MAIL_QUEUE' (" +
                "'_id' INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "'BODY' TEXT NOT NULL ," + // 1: body
                "'MIME_TYPE' TEXT NOT NULL ," + // 2: mimeType
                "'SUBJECT' TEXT NOT NULL ," + // 3: subject
                "'RECIPIENTS' TEXT NOT NULL ," + // 4: recipients
                "'TIMESTAMP' INTEGER NOT NULL ," + // 5: timestamp
                "'ATTACHMENT_PATH' TEXT," + // 6: attachmentPath
                "'ATTACHMENT_NAME' TEXT);"); // 7: attachmentName
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // Without ifExists, dropping a table that is not there is an SQLite error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'MAIL_QUEUE'";
        db.execSQL(sql);
    }

    /** Binds the entity's values to the insert statement. */
    protected void bindValues(SQLiteStatement stmt, MailQueue entity) {
        // The statement is reused across entities, so clearing first makes every index skipped
        // below (null id or attachment) bind as NULL rather than keep the previous entity's value.
        stmt.clearBindings();
 
        Long id = entity.getId();
        // A null id leaves index 1 NULL, so SQLite assigns the next AUTOINCREMENT key.
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // These four columns are NOT NULL, and Android's bindString throws
        // IllegalArgumentException for a null value, so body, mime type, subject and recipients
        // must all be set before the entity is stored.
        stmt.bindString(2, entity.getBody());
        stmt.bindString(3, entity.getMimeType());
        stmt.bindString(4, entity.getSubject());
        stmt.bindString(5, entity.getRecipients());
        // Timestamp is required as well, since a null Date throws NullPointerException here; new
        // Date(1500) binds 1500.
        stmt.bindLong(6, entity.getTimestamp().getTime());
 
        String attachmentPath = entity.getAttachmentPath();
        // Bind index is the Properties ordinal plus one: AttachmentPath (6) goes to index 7 and
        // AttachmentName (7) to index 8.
        if (attachmentPath != null) {
            stmt.bindString(7, attachmentPath);
        }
 
        String attachmentName = entity.getAttachmentName();
        if (attachmentName != null) {
            stmt.bindString(8, attachmentName);
        }
    }

    public Long readKey(Cursor cursor, int offset) {
        // Reads only the key column; a NULL key comes back as null rather than as a number.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    public MailQueue readEntity(Cursor cursor, int offset) {
        // Only the key and the two attachment columns are checked with isNull, because the schema
        // makes the rest NOT NULL; columns are read from offset through offset + 7, so the row may
        // start anywhere in the cursor.
        MailQueue entity = new MailQueue(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getString(offset + 1), // body
            cursor.getString(offset + 2), // mimeType
            cursor.getString(offset + 3), // subject
            cursor.getString(offset + 4), // recipients
            new java.util.Date(cursor.getLong(offset + 5)), // timestamp
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // attachmentPath
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7) // attachmentName
        );
        return entity;
    }
     
    /** Reads the cursor row into an existing entity. */
    public void readEntity(Cursor cursor, MailQueue entity, int offset) {
        // Overwrites every field, including id, so a reused entity takes on this row completely;
        // null handling matches the constructor-based reader.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setBody(cursor.getString(offset + 1));
        entity.setMimeType(cursor.getString(offset + 2));
        entity.setSubject(cursor.getString(offset + 3));
        entity.setRecipients(cursor.getString(offset + 4));
        entity.setTimestamp(new java.util.Date(cursor.getLong(offset + 5)));
        entity.setAttachmentPath(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setAttachmentName(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
     }
    
    protected Long updateKeyAfterInsert(MailQueue entity, long rowId) {
        // Called after an insert with SQLite's row id, which equals _id for an INTEGER PRIMARY
        // KEY; writing it back lets the entity be updated or deleted by key later.
        entity.setId(rowId);
        return rowId;
    }
    
    public Long getKey(MailQueue entity) {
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
        // Tells AbstractDao that entities of this class may be modified, so it can write the
        // generated key back through updateKeyAfterInsert.
        return true;
    }
    
}
