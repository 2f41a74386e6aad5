/*
 * Maps Operateri objects to and from the OPERATERI SQLite table for the greenDAO framework.
 * createTable builds a fifteen-column table plus an index on SIFRA. bindValues copies an entity
 * into an insert or update statement, and the two readEntity methods copy a cursor row back,
 * either into a new object or into an existing one. Property ordinals, the column order in CREATE
 * TABLE, the bind indices (ordinal + 1) and the cursor positions (offset + ordinal) are kept in
 * step, so any column change must touch all of them. The nine boolean flags are stored as INTEGER
 * 0 or 1.
 */
package co.torrafen.fiskal.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.internal.DaoConfig;
import de.greenrobot.dao.Property;

public class OperateriDao extends AbstractDao<Operateri, Long> {
    public final static String TABLENAME = "OPERATERI";

    /**
     * Each Property's first argument is its column position in the row. Only Id is the primary key
     * and maps to _id, while every other property uses its own column name.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Deleted = new Property(1, Boolean.TYPE, "deleted", false, "DELETED");
        public final static Property Oib = new Property(2, String.class, "oib", false, "OIB");
        public final static Property Oznaka = new Property(3, String.class, "oznaka", false, "OZNAKA");
        public final static Property Admin = new Property(4, Boolean.TYPE, "admin", false, "ADMIN");
        public final static Property MozeX = new Property(5, Boolean.TYPE, "mozeX", false, "MOZE_X");
        public final static Property MozeZ = new Property(6, Boolean.TYPE, "mozeZ", false, "MOZE_Z");
        public final static Property MozeUnosCijene = new Property(7, Boolean.TYPE, "mozeUnosCijene", false, "MOZE_UNOS_CIJENE");
        public final static Property MozeStorno = new Property(8, Boolean.TYPE, "mozeStorno", false, "MOZE_STORNO");
        public final static Property ZadnjiStol = new Property(9, Integer.class, "zadnjiStol", false, "ZADNJI_STOL");
        public final static Property Lozinka = new Property(10, String.class, "lozinka", false, "LOZINKA");
        public final static Property Inserted = new Property(11, Boolean.TYPE, "inserted", false, "INSERTED");
        public final static Property Changed = new Property(12, Boolean.TYPE, "changed", false, "CHANGED");
        public final static Property Neaktivan = new Property(13, Boolean.TYPE, "neaktivan", false, "NEAKTIVAN");
        public final static Property Sifra = new Property(14, String.class, "sifra", false, "SIFRA");
    }

    public OperateriDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }
    /**
     * Creates the underlying database table.
     */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // The same prefix is reused for the SIFRA index, so with ifNotExists true both the table
        // and the index statements do nothing when their objects already exist.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // NOT NULL covers all nine booleans plus oib and oznaka. zadnjiStol, lozinka and sifra may
        // be NULL.
        db.execSQL("CREATE TABLE " + constraint + "'OPERATERI' (" +
                "'_id' INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "'DELETED' INTEGER NOT NULL ," + // 1: deleted
                "'OIB' TEXT NOT NULL ," + // 2: oib
                "'OZNAKA' TEXT NOT NULL ," + // 3: oznaka
                "'ADMIN' INTEGER NOT NULL ," + // 4: admin
                "'MOZE_X' INTEGER NOT NULL ," + // 5: mozeX
                "'MOZE_Z' INTEGER NOT NULL ," + // 6: mozeZ
                "'MOZE_UNOS_CIJENE' INTEGER NOT NULL ," + // 7: mozeUnosCijene
                "'MOZE_STORNO' INTEGER NOT NULL ," + // 8: mozeStorno
                "'ZADNJI_STOL' INTEGER," + // 9: zadnjiStol
                "'LOZINKA' TEXT," + // 10: lozinka
                "'INSERTED' INTEGER NOT NULL ," + // 11: inserted
                "'CHANGED' INTEGER NOT NULL ," + // 12: changed
                "'NEAKTIVAN' INTEGER NOT NULL ," + // 13: neaktivan
                "'SIFRA' TEXT);"); // 14: sifra
        // Add Indexes
        db.execSQL("CREATE INDEX " + constraint + "IDX_OPERATERI_SIFRA ON OPERATERI" +
                " (SIFRA);");
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // In SQLite, dropping the table also removes IDX_OPERATERI_SIFRA. With ifExists false, a
        // missing table makes execSQL throw.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'OPERATERI'";
        db.execSQL(sql);
    }

    /**
     * @inheritdoc
     */
    @Override
    protected void bindValues(SQLiteStatement stmt, Operateri entity) {
        // Clearing first matters because the statement may be reused. Any parameter skipped below
        // because its value is null then stays NULL instead of carrying the previous entity's
        // value.
        stmt.clearBindings();

        Long id = entity.getId();
        // A null id leaves parameter 1 NULL, so SQLite assigns a new key to the AUTOINCREMENT
        // column.
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // Each boolean becomes 1 or 0, and readEntity maps any non-zero value back to true.
        stmt.bindLong(2, entity.getDeleted() ? 1L: 0L);
        // oib and oznaka are bound unconditionally, so a null in either makes
        // SQLiteStatement.bindString throw IllegalArgumentException before the statement runs.
        stmt.bindString(3, entity.getOib());
        stmt.bindString(4, entity.getOznaka());
        stmt.bindLong(5, entity.getAdmin() ? 1L: 0L);
        stmt.bindLong(6, entity.getMozeX() ? 1L: 0L);
        stmt.bindLong(7, entity.getMozeZ() ? 1L: 0L);
        stmt.bindLong(8, entity.getMozeUnosCijene() ? 1L: 0L);
        stmt.bindLong(9, entity.getMozeStorno() ? 1L: 0L);

        Integer zadnjiStol = entity.getZadnjiStol();
        // zadnjiStol is widened from Integer to long for binding. When it is null, parameter 10
        // stays NULL because of the earlier clearBindings.
        if (zadnjiStol != null) {
            stmt.bindLong(10, zadnjiStol);
        }

        String lozinka = entity.getLozinka();
        if (lozinka != null) {
            stmt.bindString(11, lozinka);
        }
        stmt.bindLong(12, entity.getInserted() ? 1L: 0L);
        stmt.bindLong(13, entity.getChanged() ? 1L: 0L);
        stmt.bindLong(14, entity.getNeaktivan() ? 1L: 0L);

        String sifra = entity.getSifra();
        if (sifra != null) {
            stmt.bindString(15, sifra);
        }
    }

    /**
     * The key is the _id column at offset + 0, and a NULL there yields null rather than a number.
     */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /**
     * @inheritdoc
     */
    @Override
    public Operateri readEntity(Cursor cursor, int offset) {
        // Builds a new Operateri with constructor arguments in column order. Nullable columns are
        // checked with isNull first so that NULL becomes null. With offset 3, for example, deleted
        // comes from column 4 and sifra from column 17.
        Operateri entity = new Operateri(
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.getShort(offset + 1) != 0, // deleted
                cursor.getString(offset + 2), // oib
                cursor.getString(offset + 3), // oznaka
                cursor.getShort(offset + 4) != 0, // admin
                cursor.getShort(offset + 5) != 0, // mozeX
                cursor.getShort(offset + 6) != 0, // mozeZ
                cursor.getShort(offset + 7) != 0, // mozeUnosCijene
                cursor.getShort(offset + 8) != 0, // mozeStorno
                cursor.isNull(offset + 9) ? null : cursor.getInt(offset + 9), // zadnjiStol
                cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // lozinka
                cursor.getShort(offset + 11) != 0, // inserted
                cursor.getShort(offset + 12) != 0, // changed
                cursor.getShort(offset + 13) != 0, // neaktivan
                cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14) // sifra
        );
        return entity;
    }

    /**
     * @inheritdoc
     */
    @Override
    public void readEntity(Cursor cursor, Operateri entity, int offset) {
        // Overwrites every field of an existing entity with the same mapping as the constructor
        // form, so no earlier value survives.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setDeleted(cursor.getShort(offset + 1) != 0);
        entity.setOib(cursor.getString(offset + 2));
        entity.setOznaka(cursor.getString(offset + 3));
        entity.setAdmin(cursor.getShort(offset + 4) != 0);
        entity.setMozeX(cursor.getShort(offset + 5) != 0);
        entity.setMozeZ(cursor.getShort(offset + 6) != 0);
        entity.setMozeUnosCijene(cursor.getShort(offset + 7) != 0);
        entity.setMozeStorno(cursor.getShort(offset + 8) != 0);
        entity.setZadnjiStol(cursor.isNull(offset + 9) ? null : cursor.getInt(offset + 9));
        entity.setLozinka(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setInserted(cursor.getShort(offset + 11) != 0);
        entity.setChanged(cursor.getShort(offset + 12) != 0);
        entity.setNeaktivan(cursor.getShort(offset + 13) != 0);
        entity.setSifra(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
    }

    /**
     * @inheritdoc
     */
    @Override
    protected Long updateKeyAfterInsert(Operateri entity, long rowId) {
        // For an INTEGER PRIMARY KEY column, SQLite's row ID equals _id, so it becomes the
        // entity's id and the returned key.
        entity.setId(rowId);
        return rowId;
    }

    /**
     * @inheritdoc
     */
    @Override
    public Long getKey(Operateri entity) {
        // A null entity gives a null key instead of throwing. An entity that has not been inserted
        // gives null through its null id.
        return entity != null? entity.getId(): null;
    }

    /** @inheritdoc */
    @Override
    protected boolean isEntityUpdateable() {
        // Tells the framework that rows of this table may be updated in place.
        return true;
    }

}
