/*
 * Maps Npu objects to and from the NPU SQLite table for the greenDAO framework. createTable and
 * dropTable manage a twelve-column schema. bindValues writes an entity's fields into a prepared
 * statement by 1-based parameter index. Both readEntity methods read the fields back from a cursor
 * in the same column order, shifted by offset. The Properties ordinals, the CREATE TABLE column
 * order, the bind indices (ordinal + 1) and the cursor positions (offset + ordinal) must stay in
 * step, so adding or moving a column means changing all four together. After an insert, the row ID
 * that SQLite assigns is written back into the entity's id.
 */
package co.torrafen.fiskal.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.internal.DaoConfig;
import de.greenrobot.dao.Property;

public class NpuDao extends AbstractDao<Npu, Long> {
    /**
     * This is the table name, but the CREATE and DROP statements below spell 'NPU' out again, so a
     * rename has to change those literals too.
     */
    public final static String TABLENAME = "NPU";

    /**
     * Each Property's first argument is its column ordinal. That ordinal is also its cursor
     * position relative to offset and one less than its bind index. Only Id is marked as the
     * primary key, and it maps to the column _id.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property OznakaRacuna = new Property(1, Integer.TYPE, "oznakaRacuna", false, "OZNAKA_RACUNA");
        public final static Property Neaktivan = new Property(2, Boolean.TYPE, "neaktivan", false, "NEAKTIVAN");
        public final static Property Opis = new Property(3, String.class, "opis", false, "OPIS");
        public final static Property FormatRacuna = new Property(4, Integer.TYPE, "formatRacuna", false, "FORMAT_RACUNA");
        public final static Property BrojKopija = new Property(5, Integer.TYPE, "brojKopija", false, "BROJ_KOPIJA");
        public final static Property NazivDokumenta = new Property(6, String.class, "nazivDokumenta", false, "NAZIV_DOKUMENTA");
        public final static Property Header = new Property(7, String.class, "header", false, "HEADER");
        public final static Property Footer = new Property(8, String.class, "footer", false, "FOOTER");
        public final static Property DefaultPrinter = new Property(9, Long.class, "defaultPrinter", false, "DEFAULT_PRINTER");
        public final static Property DozvoljeniTipoviPlacanja = new Property(10, String.class, "dozvoljeniTipoviPlacanja", false, "DOZVOLJENI_TIPOVI_PLACANJA");
        public final static Property OznakaNpu = new Property(11, String.class, "oznakaNpu", false, "OZNAKA_NPU");
    }

    public NpuDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS 'NPU', so running
        // it against an existing schema does nothing instead of failing with an SQL error.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // The NOT NULL columns are the int and boolean properties plus opis and nazivDokumenta.
        // The five nullable columns after them are the ones that bindValues binds and readEntity
        // reads only when they hold a value.
        db.execSQL("CREATE TABLE " + constraint + "'NPU' (" +
                "'_id' INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "'OZNAKA_RACUNA' INTEGER NOT NULL ," + // 1: oznakaRacuna
                "'NEAKTIVAN' INTEGER NOT NULL ," + // 2: neaktivan
                "'OPIS' TEXT NOT NULL ," + // 3: opis
                "'FORMAT_RACUNA' INTEGER NOT NULL ," + // 4: formatRacuna
                "'BROJ_KOPIJA' INTEGER NOT NULL ," + // 5: brojKopija
                "'NAZIV_DOKUMENTA' TEXT NOT NULL ," + // 6: nazivDokumenta
                "'HEADER' TEXT," + // 7: header
                "'FOOTER' TEXT," + // 8: footer
                "'DEFAULT_PRINTER' INTEGER," + // 9: defaultPrinter
                "'DOZVOLJENI_TIPOVI_PLACANJA' TEXT," + // 10: dozvoljeniTipoviPlacanja
                "'OZNAKA_NPU' TEXT);"); // 11: oznakaNpu
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists false, dropping a table that does not exist makes execSQL throw an
        // SQLException.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'NPU'";
        db.execSQL(sql);
    }

    /**
     * @inheritdoc
     */
    @Override
    protected void bindValues(SQLiteStatement stmt, Npu entity) {
        // Clearing first matters because the statement may be reused. Any parameter left unbound
        // below, such as a null id or header, then stays NULL instead of keeping the previous
        // entity's value.
        stmt.clearBindings();

        Long id = entity.getId();
        // A null id leaves parameter 1 NULL, so SQLite assigns a new key to the AUTOINCREMENT
        // column.
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getOznakaRacuna());
        // Booleans are stored as 1 or 0, and readEntity turns any non-zero value back into true.
        stmt.bindLong(3, entity.getNeaktivan() ? 1L: 0L);
        // opis here and nazivDokumenta below are bound without a null check, so they must be
        // non-null: SQLiteStatement.bindString rejects null with IllegalArgumentException, and
        // their columns are NOT NULL as well.
        stmt.bindString(4, entity.getOpis());
        stmt.bindLong(5, entity.getFormatRacuna());
        stmt.bindLong(6, entity.getBrojKopija());
        stmt.bindString(7, entity.getNazivDokumenta());

        String header = entity.getHeader();
        if (header != null) {
            stmt.bindString(8, header);
        }

        String footer = entity.getFooter();
        if (footer != null) {
            stmt.bindString(9, footer);
        }

        Long defaultPrinter = entity.getDefaultPrinter();
        if (defaultPrinter != null) {
            stmt.bindLong(10, defaultPrinter);
        }

        String dozvoljeniTipoviPlacanja = entity.getDozvoljeniTipoviPlacanja();
        if (dozvoljeniTipoviPlacanja != null) {
            stmt.bindString(11, dozvoljeniTipoviPlacanja);
        }

        String oznakaNpu = entity.getOznakaNpu();
        if (oznakaNpu != null) {
            stmt.bindString(12, oznakaNpu);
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
    public Npu readEntity(Cursor cursor, int offset) {
        // Builds a new Npu with the constructor arguments in column order. Nullable columns are
        // checked with isNull first, so a NULL gives null instead of a number or string. Offset
        // lets the row start anywhere in a wider cursor: with offset 5, id comes from column 5,
        // opis from column 8 and oznakaNpu from column 16.
        return new Npu(
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.getInt(offset + 1), // oznakaRacuna
                cursor.getShort(offset + 2) != 0, // neaktivan
                cursor.getString(offset + 3), // opis
                cursor.getInt(offset + 4), // formatRacuna
                cursor.getInt(offset + 5), // brojKopija
                cursor.getString(offset + 6), // nazivDokumenta
                cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // header
                cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // footer
                cursor.isNull(offset + 9) ? null : cursor.getLong(offset + 9), // defaultPrinter
                cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // dozvoljeniTipoviPlacanja
                cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11) // oznakaNpu
        );
    }

    /**
     * @inheritdoc
     */
    @Override
    public void readEntity(Cursor cursor, Npu entity, int offset) {
        // Fills an existing entity in place with the same column mapping as the constructor form.
        // Every field is overwritten, so nothing from the entity's earlier state survives, and
        // nullable columns that are NULL set their fields back to null.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setOznakaRacuna(cursor.getInt(offset + 1));
        entity.setNeaktivan(cursor.getShort(offset + 2) != 0);
        entity.setOpis(cursor.getString(offset + 3));
        entity.setFormatRacuna(cursor.getInt(offset + 4));
        entity.setBrojKopija(cursor.getInt(offset + 5));
        entity.setNazivDokumenta(cursor.getString(offset + 6));
        entity.setHeader(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setFooter(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setDefaultPrinter(cursor.isNull(offset + 9) ? null : cursor.getLong(offset + 9));
        entity.setDozvoljeniTipoviPlacanja(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setOznakaNpu(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
    }

    /**
     * @inheritdoc
     */
    @Override
    protected Long updateKeyAfterInsert(Npu entity, long rowId) {
        // For an INTEGER PRIMARY KEY column, SQLite's row ID is the _id value, so it is stored as
        // the entity's id and also returned as its key.
        entity.setId(rowId);
        return rowId;
    }

    /**
     * @inheritdoc
     */
    @Override
    public Long getKey(Npu entity) {
        // A null entity gives a null key rather than throwing. An entity that has not been
        // inserted yet also gives null, through its null id.
        return (entity != null)? entity.getId(): null;
    }

    /** @inheritdoc */
    @Override
    protected boolean isEntityUpdateable() {
        // Tells the framework that rows of this table may be updated in place.
        return true;
    }
}
