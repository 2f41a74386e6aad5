/*
 * Maps Printeri objects to and from the PRINTERI table on top of greenDAO's AbstractDao.
 * createTable and dropTable manage the schema, bindValues writes an entity into an insert or
 * update statement, and the readEntity methods rebuild one from a cursor row, all in the same
 * column order as Properties. Unlike PrintJobsDao, it keeps no session field and does not override
 * attachEntity, since Printeri has no relations or active-entity methods.
 */
package co.torrafen.fiskal.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table PRINTERI.
*/
public class PrinteriDao extends AbstractDao<Printeri, Long> {

    public static final String TABLENAME = "PRINTERI";

    /**
     * Properties of entity Printeri.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Ordinals double as cursor offsets and are one less than bind indexes; for example,
         * SirinaZnakova is ordinal 4, bound at index 5 and read at offset+4.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Naziv = new Property(1, String.class, "naziv", false, "NAZIV");
        public final static Property Driver = new Property(2, int.class, "driver", false, "DRIVER");
        public final static Property Adresa = new Property(3, String.class, "adresa", false, "ADRESA");
        public final static Property SirinaZnakova = new Property(4, int.class, "sirinaZnakova", false, "SIRINA_ZNAKOVA");
        public final static Property MozeHtml = new Property(5, boolean.class, "mozeHtml", false, "MOZE_HTML");
        public final static Property Aktivan = new Property(6, boolean.class, "aktivan", false, "AKTIVAN");
        public final static Property Codepage = new Property(7, int.class, "codepage", false, "CODEPAGE");
        public final static Property EndLines = new Property(8, int.class, "endLines", false, "END_LINES");
        public final static Property PrinterModel = new Property(9, String.class, "printerModel", false, "PRINTER_MODEL");
    };


    public PrinteriDao(DaoConfig config) {
        super(config);
    }
    
    public PrinteriDao(DaoConfig config, DaoSession daoSession) {
        // The session goes only to the base class; no field here keeps it.
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Every column except _id and PRINTER_MODEL is NOT NULL, and the boolean columns MOZE_HTML
        // and AKTIVAN are declared INTEGER.
        db.execSQL("CREATE TABLE " + constraint + "'PRINTERI' (" + //
                "'_id' INTEGER PRIMARY KEY AUTOINCREMENT," + // 0: id
                "'NAZIV' TEXT NOT NULL," + // 1: naziv
                "'DRIVER' INTEGER NOT NULL," + // 2: driver
                "'ADRESA' TEXT NOT NULL," + // 3: adresa
                "'SIRINA_ZNAKOVA' INTEGER NOT NULL," + // 4: sirinaZnakova
                "'MOZE_HTML' INTEGER NOT NULL," + // 5: mozeHtml
                "'AKTIVAN' INTEGER NOT NULL," + // 6: aktivan
                "'CODEPAGE' INTEGER NOT NULL," + // 7: codepage
                "'END_LINES' INTEGER NOT NULL," + // 8: endLines
                "'PRINTER_MODEL' TEXT);"); // 9: printerModel
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'PRINTERI'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Printeri entity) {
        // Clearing first means a null printerModel, which is skipped below, is written as NULL
        // rather than as the previous entity's value.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // naziv and adresa are bound without a null check since their columns are NOT NULL; a null
        // string makes Android's bindString throw IllegalArgumentException.
        stmt.bindString(2, entity.getNaziv());
        stmt.bindLong(3, entity.getDriver());
        stmt.bindString(4, entity.getAdresa());
        stmt.bindLong(5, entity.getSirinaZnakova());
        // Booleans become 1 or 0, because SQLite has no boolean type.
        stmt.bindLong(6, entity.getMozeHtml() ? 1L: 0L);
        stmt.bindLong(7, entity.getAktivan() ? 1L: 0L);
        stmt.bindLong(8, entity.getCodepage());
        stmt.bindLong(9, entity.getEndLines());
 
        String printerModel = entity.getPrinterModel();
        if (printerModel != null) {
            stmt.bindString(10, printerModel);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // A NULL _id in the cursor maps to a null key.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Printeri readEntity(Cursor cursor, int offset) {
        // Any nonzero stored value reads back as true, so a stored 2 also gives true; only _id and
        // PRINTER_MODEL are checked for NULL.
        Printeri entity = new Printeri( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getString(offset + 1), // naziv
            cursor.getInt(offset + 2), // driver
            cursor.getString(offset + 3), // adresa
            cursor.getInt(offset + 4), // sirinaZnakova
            cursor.getShort(offset + 5) != 0, // mozeHtml
            cursor.getShort(offset + 6) != 0, // aktivan
            cursor.getInt(offset + 7), // codepage
            cursor.getInt(offset + 8), // endLines
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9) // printerModel
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Printeri entity, int offset) {
        // Fills an existing instance in place, field by field in column order.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setNaziv(cursor.getString(offset + 1));
        entity.setDriver(cursor.getInt(offset + 2));
        entity.setAdresa(cursor.getString(offset + 3));
        entity.setSirinaZnakova(cursor.getInt(offset + 4));
        entity.setMozeHtml(cursor.getShort(offset + 5) != 0);
        entity.setAktivan(cursor.getShort(offset + 6) != 0);
        entity.setCodepage(cursor.getInt(offset + 7));
        entity.setEndLines(cursor.getInt(offset + 8));
        entity.setPrinterModel(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(Printeri entity, long rowId) {
        // Writes the id SQLite generated for the inserted row back into the entity.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(Printeri entity) {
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
