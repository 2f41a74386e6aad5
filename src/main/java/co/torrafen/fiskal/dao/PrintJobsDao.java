/*
 * Maps PrintJobs objects to and from the PRINT_JOBS table on top of greenDAO's AbstractDao.
 * createTable and dropTable manage the schema, bindValues writes an entity's fields into an insert
 * or update statement, and the two readEntity methods rebuild one from a cursor row. The same
 * column order appears in Properties, the CREATE TABLE text, the bind indexes and the cursor
 * offsets, so adding or reordering a column means changing all four. attachEntity hands each
 * entity this DAO's session, which makes its lazy printer lookup and its delete, update and
 * refresh work.
 */
package co.torrafen.fiskal.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table PRINT_JOBS.
*/
public class PrintJobsDao extends AbstractDao<PrintJobs, Long> {

    public static final String TABLENAME = "PRINT_JOBS";

    /**
     * Properties of entity PrintJobs.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Each Property's first argument is its ordinal, equal to its cursor offset from the
         * entity's first column and one less than its bind index; for example MimeType is ordinal
         * 7, bound at index 8 and read at offset+7, with column MIMETYPE for field mimeType.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property JobName = new Property(1, String.class, "jobName", false, "JOB_NAME");
        public final static Property FilePath = new Property(2, String.class, "filePath", false, "FILE_PATH");
        public final static Property CreatedAt = new Property(3, java.util.Date.class, "createdAt", false, "CREATED_AT");
        public final static Property Prefix = new Property(4, String.class, "prefix", false, "PREFIX");
        public final static Property Title = new Property(5, String.class, "title", false, "TITLE");
        public final static Property Description = new Property(6, String.class, "description", false, "DESCRIPTION");
        public final static Property MimeType = new Property(7, String.class, "mimeType", false, "MIMETYPE");
        public final static Property Subfolder = new Property(8, String.class, "subfolder", false, "SUBFOLDER");
        public final static Property IdPrinteri = new Property(9, Long.class, "idPrinteri", false, "ID_PRINTERI");
    };

    /**
     * Stays null when the single-argument constructor is used, and attachEntity then gives
     * entities a null session, leaving them detached.
     */
    private DaoSession daoSession;


    public PrintJobsDao(DaoConfig config) {
        super(config);
    }
    
    public PrintJobsDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With IF NOT EXISTS, SQLite skips an existing table instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Because _id is INTEGER PRIMARY KEY AUTOINCREMENT, an insert that leaves it NULL gets a
        // new row id from SQLite. CREATED_AT holds a Date as milliseconds, and ID_PRINTERI holds a
        // Printeri _id with no declared foreign-key constraint.
        db.execSQL("CREATE TABLE " + constraint + "'PRINT_JOBS' (" + //
                "'_id' INTEGER PRIMARY KEY AUTOINCREMENT," + // 0: id
                "'JOB_NAME' TEXT," + // 1: jobName
                "'FILE_PATH' TEXT NOT NULL," + // 2: filePath
                "'CREATED_AT' INTEGER," + // 3: createdAt
                "'PREFIX' TEXT," + // 4: prefix
                "'TITLE' TEXT," + // 5: title
                "'DESCRIPTION' TEXT," + // 6: description
                "'MIMETYPE' TEXT," + // 7: mimeType
                "'SUBFOLDER' TEXT," + // 8: subfolder
                "'ID_PRINTERI' INTEGER);"); // 9: idPrinteri
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'PRINT_JOBS'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, PrintJobs entity) {
        // The statement is reused between entities; clearing it first makes every null field
        // skipped below go in as SQL NULL instead of keeping the previous entity's value.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String jobName = entity.getJobName();
        if (jobName != null) {
            stmt.bindString(2, jobName);
        }
        // Bound without a null check because the column is NOT NULL; Android's bindString rejects
        // null with IllegalArgumentException, so a PrintJobs without filePath fails here.
        stmt.bindString(3, entity.getFilePath());
 
        java.util.Date createdAt = entity.getCreatedAt();
        if (createdAt != null) {
            // Stored as epoch milliseconds; for example, a Date 1000 ms after the epoch is stored
            // as 1000.
            stmt.bindLong(4, createdAt.getTime());
        }
 
        String prefix = entity.getPrefix();
        if (prefix != null) {
            stmt.bindString(5, prefix);
        }
 
        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(6, title);
        }
 
        String description = entity.getDescription();
        if (description != null) {
            stmt.bindString(7, description);
        }
 
        String mimeType = entity.getMimeType();
        if (mimeType != null) {
            stmt.bindString(8, mimeType);
        }
 
        String subfolder = entity.getSubfolder();
        if (subfolder != null) {
            stmt.bindString(9, subfolder);
        }
 
        Long idPrinteri = entity.getIdPrinteri();
        if (idPrinteri != null) {
            stmt.bindLong(10, idPrinteri);
        }
    }

    @Override
    protected void attachEntity(PrintJobs entity) {
        super.attachEntity(entity);
        // Runs after the base class has attached the entity; the session gives the entity its
        // printer lookup and its active delete, update and refresh.
        entity.setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is the cursor index of this entity's first column, so the id is read at offset+0,
        // and a NULL id maps to null.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public PrintJobs readEntity(Cursor cursor, int offset) {
        // filePath is read without a NULL check because its column is NOT NULL; every other
        // nullable column becomes a null field.
        PrintJobs entity = new PrintJobs( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // jobName
            cursor.getString(offset + 2), // filePath
            cursor.isNull(offset + 3) ? null : new java.util.Date(cursor.getLong(offset + 3)), // createdAt
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // prefix
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // title
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // description
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // mimeType
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // subfolder
            cursor.isNull(offset + 9) ? null : cursor.getLong(offset + 9) // idPrinteri
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, PrintJobs entity, int offset) {
        // Overwrites every field of an existing instance and keeps its object identity. The cached
        // printeri is not touched, but getPrinteri reloads it once idPrinteri differs from the key
        // it was cached for.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setJobName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setFilePath(cursor.getString(offset + 2));
        entity.setCreatedAt(cursor.isNull(offset + 3) ? null : new java.util.Date(cursor.getLong(offset + 3)));
        entity.setPrefix(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setTitle(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setDescription(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setMimeType(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setSubfolder(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setIdPrinteri(cursor.isNull(offset + 9) ? null : cursor.getLong(offset + 9));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(PrintJobs entity, long rowId) {
        // rowId is the id SQLite generated for the new row; writing it into the entity lets later
        // update and delete calls find that row.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(PrintJobs entity) {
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
