/*
 * Maps Artikli entities to the SQLite table ARTIKLI for the greenDAO base class, which calls these
 * hooks during insert, update and load. Each of the 21 properties has an ordinal that is, at the
 * same time, its cursor column offset and, plus one, its statement bind index. createTable,
 * bindValues and both readEntity methods must keep that one column order. After a load or insert
 * the base class calls attachEntity, which hands the entity this DAO's session so its lazy
 * relations can resolve. The key is the auto-increment _id column, and a newly inserted entity
 * gets its id written back from the SQLite row id.
 */
package co.torrafen.fiskal.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "ARTIKLI".
*/
public class ArtikliDao extends AbstractDao<Artikli, Long> {

    /**
     * Table name as used in queries; it must match the name in createTable and dropTable.
     */
    public static final String TABLENAME = "ARTIKLI";

    /**
     * Properties of entity Artikli.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * The first argument is both the cursor offset in readEntity and one less than the bind
         * index in bindValues, so ordinals must stay 0..20 with no gaps.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Naziv = new Property(1, String.class, "naziv", false, "NAZIV");
        public final static Property NazivZaTipku = new Property(2, String.class, "nazivZaTipku", false, "NAZIV_ZA_TIPKU");
        /**
         * The property name string is "naziv_upper", while the entity accessors are getNazivUpper
         * and setNazivUpper; the column is NAZIV_UPPER either way.
         */
        public final static Property Naziv_upper = new Property(3, String.class, "naziv_upper", false, "NAZIV_UPPER");
        public final static Property Cijena = new Property(4, long.class, "cijena", false, "CIJENA");
        public final static Property Jmj = new Property(5, String.class, "jmj", false, "JMJ");
        public final static Property Sifra = new Property(6, String.class, "sifra", false, "SIFRA");
        public final static Property FavoritRedoslijed = new Property(7, int.class, "favoritRedoslijed", false, "FAVORIT_REDOSLIJED");
        public final static Property Deleted = new Property(8, boolean.class, "deleted", false, "DELETED");
        public final static Property UvijekUnosKolicine = new Property(9, boolean.class, "uvijekUnosKolicine", false, "UVIJEK_UNOS_KOLICINE");
        public final static Property Redoslijed = new Property(10, long.class, "redoslijed", false, "REDOSLIJED");
        public final static Property BojaTeksta = new Property(11, Integer.class, "bojaTeksta", false, "BOJA_TEKSTA");
        public final static Property BojaPozadine = new Property(12, Integer.class, "bojaPozadine", false, "BOJA_POZADINE");
        public final static Property Inserted = new Property(13, boolean.class, "inserted", false, "INSERTED");
        public final static Property Changed = new Property(14, boolean.class, "changed", false, "CHANGED");
        public final static Property PovratnaNaknada = new Property(15, long.class, "povratnaNaknada", false, "POVRATNA_NAKNADA");
        public final static Property IdGrupe = new Property(16, long.class, "idGrupe", false, "ID_GRUPE");
        public final static Property IdPorezneGrupe = new Property(17, long.class, "idPorezneGrupe", false, "ID_POREZNE_GRUPE");
        public final static Property IdPrinteri = new Property(18, Long.class, "idPrinteri", false, "ID_PRINTERI");
        public final static Property PocetnoStanje = new Property(19, double.class, "pocetnoStanje", false, "POCETNO_STANJE");
        public final static Property Neaktivan = new Property(20, boolean.class, "neaktivan", false, "NEAKTIVAN");
    }

    /**
     * Kept so attachEntity can give each loaded or inserted entity this session for its relation
     * getters.
     */
    private DaoSession daoSession;


    public ArtikliDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // One prefix is shared by the table and both index statements, so ifNotExists applies to
        // all three.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Column order here must match the Properties ordinals; booleans are stored as INTEGER and
        // the primitive fields as NOT NULL.
        db.execSQL("CREATE TABLE " + constraint + "'ARTIKLI' (" +
                "'_id' INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "'NAZIV' TEXT NOT NULL ," + // 1: naziv
                "'NAZIV_ZA_TIPKU' TEXT," + // 2: nazivZaTipku
                "'NAZIV_UPPER' TEXT," + // 3: naziv_upper
                "'CIJENA' INTEGER NOT NULL ," + // 4: cijena
                "'JMJ' TEXT," + // 5: jmj
                "'SIFRA' TEXT," + // 6: sifra
                "'FAVORIT_REDOSLIJED' INTEGER NOT NULL ," + // 7: favoritRedoslijed
                "'DELETED' INTEGER NOT NULL ," + // 8: deleted
                "'UVIJEK_UNOS_KOLICINE' INTEGER NOT NULL ," + // 9: uvijekUnosKolicine
                "'REDOSLIJED' INTEGER NOT NULL ," + // 10: redoslijed
                "'BOJA_TEKSTA' INTEGER," + // 11: bojaTeksta
                "'BOJA_POZADINE' INTEGER," + // 12: bojaPozadine
                "'INSERTED' INTEGER NOT NULL ," + // 13: inserted
                "'CHANGED' INTEGER NOT NULL ," + // 14: changed
                "'POVRATNA_NAKNADA' INTEGER NOT NULL ," + // 15: povratnaNaknada
                "'ID_GRUPE' INTEGER NOT NULL ," + // 16: idGrupe
                "'ID_POREZNE_GRUPE' INTEGER NOT NULL ," + // 17: idPorezneGrupe
                "'ID_PRINTERI' INTEGER," + // 18: idPrinteri
                "'POCETNO_STANJE' REAL NOT NULL ," + // 19: pocetnoStanje
                "'NEAKTIVAN' INTEGER NOT NULL );"); // 20: neaktivan
        // Add Indexes
        db.execSQL("CREATE INDEX " + constraint + "IDX_ARTIKLI__id ON ARTIKLI" +
                " (_id);");
        // Index on SIFRA so lookups by article code avoid a full table scan.
        db.execSQL("CREATE INDEX " + constraint + "IDX_ARTIKLI_SIFRA ON ARTIKLI" +
                " (SIFRA);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists false the statement fails if the table does not exist.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'ARTIKLI'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Artikli entity) {
        // Nullable columns are skipped below when null, so clearing first makes them bind as NULL
        // rather than keep a value from the previous entity bound on this reused statement.
        stmt.clearBindings();
 
        Long id = entity.getId();
        // An unsaved entity has a null id, which leaves parameter 1 as NULL so SQLite assigns the
        // next row id.
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // Bound without a null check because the column is NOT NULL; on Android bindString throws
        // IllegalArgumentException for a null value.
        stmt.bindString(2, entity.getNaziv());
 
        String nazivZaTipku = entity.getNazivZaTipku();
        if (nazivZaTipku != null) {
            stmt.bindString(3, nazivZaTipku);
        }
 
        String naziv_upper = entity.getNazivUpper();
        if (naziv_upper != null) {
            stmt.bindString(4, naziv_upper);
        }
        // Bind indices are ordinal + 1, e.g. cijena has ordinal 4 and bind index 5.
        stmt.bindLong(5, entity.getCijena());
 
        String jmj = entity.getJmj();
        if (jmj != null) {
            stmt.bindString(6, jmj);
        }
 
        String sifra = entity.getSifra();
        if (sifra != null) {
            stmt.bindString(7, sifra);
        }
        stmt.bindLong(8, entity.getFavoritRedoslijed());
        // Booleans are written as 1 or 0 and read back as any non-zero value meaning true.
        stmt.bindLong(9, entity.isDeleted() ? 1L: 0L);
        stmt.bindLong(10, entity.isUvijekUnosKolicine() ? 1L: 0L);
        stmt.bindLong(11, entity.getRedoslijed());
 
        Integer bojaTeksta = entity.getBojaTeksta();
        if (bojaTeksta != null) {
            stmt.bindLong(12, bojaTeksta);
        }
 
        Integer bojaPozadine = entity.getBojaPozadine();
        if (bojaPozadine != null) {
            stmt.bindLong(13, bojaPozadine);
        }
        stmt.bindLong(14, entity.isInserted() ? 1L: 0L);
        stmt.bindLong(15, entity.isChanged() ? 1L: 0L);
        stmt.bindLong(16, entity.getPovratnaNaknada());
        stmt.bindLong(17, entity.getIdGrupe());
        stmt.bindLong(18, entity.getIdPorezneGrupe());
 
        Long idPrinteri = entity.getIdPrinteri();
        if (idPrinteri != null) {
            stmt.bindLong(19, idPrinteri);
        }
        // pocetnoStanje is the only REAL column and the only value bound with bindDouble.
        stmt.bindDouble(20, entity.getPocetnoStanje());
        stmt.bindLong(21, entity.isNeaktivan() ? 1L: 0L);
    }

    @Override
    protected void attachEntity(Artikli entity) {
        // The base class runs first, and then the entity gets the session it needs for getGrupe
        // and getPorezneGrupe.
        super.attachEntity(entity);
        entity.attach(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns begin in the cursor, e.g. 0 for a plain query and
        // later for a joined one.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Artikli readEntity(Cursor cursor, int offset) {
        // Nullable columns are checked with isNull first, because reading a NULL with getLong or
        // getInt yields 0 and would turn a missing value into a real one.
        Artikli entity = new Artikli(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getString(offset + 1), // naziv
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // nazivZaTipku
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // naziv_upper
            cursor.getLong(offset + 4), // cijena
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // jmj
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // sifra
            cursor.getInt(offset + 7), // favoritRedoslijed
            cursor.getShort(offset + 8) != 0, // deleted
            cursor.getShort(offset + 9) != 0, // uvijekUnosKolicine
            cursor.getLong(offset + 10), // redoslijed
            cursor.isNull(offset + 11) ? null : cursor.getInt(offset + 11), // bojaTeksta
            cursor.isNull(offset + 12) ? null : cursor.getInt(offset + 12), // bojaPozadine
            cursor.getShort(offset + 13) != 0, // inserted
            cursor.getShort(offset + 14) != 0, // changed
            cursor.getLong(offset + 15), // povratnaNaknada
            cursor.getLong(offset + 16), // idGrupe
            cursor.getLong(offset + 17), // idPorezneGrupe
            cursor.isNull(offset + 18) ? null : cursor.getLong(offset + 18), // idPrinteri
            cursor.getDouble(offset + 19), // pocetnoStanje
            cursor.getShort(offset + 20) != 0 // neaktivan
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Artikli entity, int offset) {
        // Refreshes an existing instance in place with the same column order and null handling as
        // the constructor version above.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setNaziv(cursor.getString(offset + 1));
        entity.setNazivZaTipku(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setNazivUpper(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setCijena(cursor.getLong(offset + 4));
        entity.setJmj(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setSifra(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setFavoritRedoslijed(cursor.getInt(offset + 7));
        entity.setDeleted(cursor.getShort(offset + 8) != 0);
        entity.setUvijekUnosKolicine(cursor.getShort(offset + 9) != 0);
        entity.setRedoslijed(cursor.getLong(offset + 10));
        entity.setBojaTeksta(cursor.isNull(offset + 11) ? null : cursor.getInt(offset + 11));
        entity.setBojaPozadine(cursor.isNull(offset + 12) ? null : cursor.getInt(offset + 12));
        entity.setInserted(cursor.getShort(offset + 13) != 0);
        entity.setChanged(cursor.getShort(offset + 14) != 0);
        entity.setPovratnaNaknada(cursor.getLong(offset + 15));
        entity.setIdGrupe(cursor.getLong(offset + 16));
        entity.setIdPorezneGrupe(cursor.getLong(offset + 17));
        entity.setIdPrinteri(cursor.isNull(offset + 18) ? null : cursor.getLong(offset + 18));
        entity.setPocetnoStanje(cursor.getDouble(offset + 19));
        entity.setNeaktivan(cursor.getShort(offset + 20) != 0);
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(Artikli entity, long rowId) {
        // Copies the row id returned by the insert into the entity, e.g. an insert that yields row
        // 57 leaves getId() returning 57.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(Artikli entity) {
        // Returns null both for a null entity and for an entity not yet inserted.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Tells the base class that rows of this table can be updated as well as inserted and
        // deleted.
        return true;
    }
    
}
