/*
 * Maps Narudzbe entities to and from the NARUDZBE table for the greenDAO AbstractDao base class.
 * The Properties ordinals, the column order in createTable, the bind positions in bindValues and
 * the cursor offsets in both readEntity methods all follow one numbering. Column n is bound at n +
 * 1 and read at offset + n, so adding or moving a column means editing all four places together.
 * attachEntity hands the session to each entity so its lazy relationship getters work.
 * findByNarudzbeHdrId supplies the item list that NarudzbeHdr.getOrderItems loads.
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
 * DAO for table "NARUDZBE".
 */
public class NarudzbeDao extends AbstractDao<Narudzbe, Long> {

    public static final String TABLENAME = "NARUDZBE";

    /**
     * Properties of entity Narudzbe.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Arguments are the ordinal, Java type, property name, primary-key flag and column name.
         * The ordinal must equal the column's position in createTable and in readEntity.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Kolicina = new Property(1, long.class, "kolicina", false, "KOLICINA");
        public final static Property Cijena = new Property(2, long.class, "cijena", false, "CIJENA");
        public final static Property BrojStola = new Property(3, Integer.class, "brojStola", false, "BROJ_STOLA");
        public final static Property Redoslijed = new Property(4, long.class, "redoslijed", false, "REDOSLIJED");
        public final static Property Opis = new Property(5, String.class, "opis", false, "OPIS");
        public final static Property Naruceno = new Property(6, Boolean.class, "naruceno", false, "NARUCENO");
        public final static Property IdOperateri = new Property(7, Long.class, "idOperateri", false, "ID_OPERATERI");
        public final static Property IdArtikli = new Property(8, Long.class, "idArtikli", false, "ID_ARTIKLI");
        public final static Property IdPorezneGrupe = new Property(9, Long.class, "idPorezneGrupe", false, "ID_POREZNE_GRUPE");
        public final static Property PopustPosto = new Property(10, double.class, "popustPosto", false, "POPUST_POSTO");
        public final static Property IdNarudzbeHdr = new Property(11, long.class, "idNarudzbeHdr", false, "ID_NARUDZBE_HDR");
    }

    /**
     * Kept so attachEntity can pass it to every entity this DAO attaches.
     */
    private DaoSession daoSession;

    /**
     * Built once on first use and then reused. Access is guarded by synchronizing on this DAO.
     */
    private Query<Narudzbe> hdrQuery;

    public NarudzbeDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true, the statement becomes CREATE TABLE IF NOT EXISTS 'NARUDZBE'
        // (...). Running it against an existing table then leaves the table as it is instead of
        // failing.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "'NARUDZBE' (" + //
                "'_id' INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "'KOLICINA' INTEGER NOT NULL ," + // 1: kolicina
                "'CIJENA' INTEGER NOT NULL ," + // 2: cijena
                "'BROJ_STOLA' INTEGER," + // 3: brojStola
                "'REDOSLIJED' INTEGER NOT NULL ," + // 4: redoslijed
                "'OPIS' TEXT," + // 5: opis
                "'NARUCENO' INTEGER," + // 6: naruceno
                "'ID_OPERATERI' INTEGER," + // 7: idOperateri
                "'ID_ARTIKLI' INTEGER," + // 8: idArtikli
                "'ID_POREZNE_GRUPE' INTEGER," + // 9: idPorezneGrupe
                "'POPUST_POSTO' REAL NOT NULL ," + // 10: popustPosto
                "'ID_NARUDZBE_HDR' INTEGER NOT NULL );"); // 11: idNarudzbeHdr
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'NARUDZBE'";
        db.execSQL(sql);
    }

    protected void bindValues(SQLiteStatement stmt, Narudzbe entity) {
        // Clearing first means a nullable field skipped below is stored as NULL, not as a value
        // left bound from an earlier entity.
        stmt.clearBindings();

        Long id = entity.getId();
        // A null id is left unbound, so the AUTOINCREMENT column assigns the key on insert.
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // The bind position is the Property ordinal plus one. Example: Kolicina has ordinal 1, so
        // the value from getQuantity binds at 2.
        stmt.bindLong(2, entity.getQuantity());
        stmt.bindLong(3, entity.getPrice());
 
        Integer brojStola = entity.getBrojStola();
        if (brojStola != null) {
            stmt.bindLong(4, brojStola);
        }
        stmt.bindLong(5, entity.getRedoslijed());
 
        String opis = entity.getOpis();
        if (opis != null) {
            stmt.bindString(6, opis);
        }
 
        Boolean naruceno = entity.getNaruceno();
        if (naruceno != null) {
            // Booleans are written as 1 or 0. readEntity turns any non-zero value back into true.
            stmt.bindLong(7, naruceno ? 1L: 0L);
        }
 
        Long idOperateri = entity.getIdOperateri();
        if (idOperateri != null) {
            stmt.bindLong(8, idOperateri);
        }
 
        Long idArtikli = entity.getIdArtikli();
        if (idArtikli != null) {
            stmt.bindLong(9, idArtikli);
        }
 
        Long idPorezneGrupe = entity.getIdPorezneGrupe();
        if (idPorezneGrupe != null) {
            stmt.bindLong(10, idPorezneGrupe);
        }
        stmt.bindDouble(11, entity.getDiscountPercent());
        stmt.bindLong(12, entity.getIdNarudzbeHdr());
    }

    protected void attachEntity(Narudzbe entity) {
        super.attachEntity(entity);
        entity.setDaoSession(daoSession);
    }

    public Long readKey(Cursor cursor, int offset) {
        // The key is the first of this entity's columns, so it sits at offset + 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /**
     * Builds a new entity from the columns starting at offset. Offset is non-zero when these
     * columns follow another table's columns in the same row. Nullable columns are checked with
     * isNull first so that SQL NULL becomes Java null, and NOT NULL columns are read straight into
     * primitives.
     */
    public Narudzbe readEntity(Cursor cursor, int offset) {
        Narudzbe entity = new Narudzbe( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getLong(offset + 1), // kolicina
            cursor.getLong(offset + 2), // cijena
            cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3), // brojStola
            cursor.getLong(offset + 4), // redoslijed
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // opis
            cursor.isNull(offset + 6) ? null : cursor.getShort(offset + 6) != 0, // naruceno
            cursor.isNull(offset + 7) ? null : cursor.getLong(offset + 7), // idOperateri
            cursor.isNull(offset + 8) ? null : cursor.getLong(offset + 8), // idArtikli
            cursor.isNull(offset + 9) ? null : cursor.getLong(offset + 9), // idPorezneGrupe
            cursor.getDouble(offset + 10), // popustPosto
            cursor.getLong(offset + 11) // idNarudzbeHdr
        );
        return entity;
    }
     
    /**
     * Uses the same mapping as the method above, but overwrites an existing instance instead of
     * creating one. The cached relation objects and their keys are not touched, so a to-one getter
     * loads again only if the matching foreign key changed.
     */
    public void readEntity(Cursor cursor, Narudzbe entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setKolicina(cursor.getLong(offset + 1));
        entity.setCijena(cursor.getLong(offset + 2));
        entity.setBrojStola(cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3));
        entity.setRedoslijed(cursor.getLong(offset + 4));
        entity.setOpis(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setNaruceno(cursor.isNull(offset + 6) ? null : cursor.getShort(offset + 6) != 0);
        entity.setIdOperateri(cursor.isNull(offset + 7) ? null : cursor.getLong(offset + 7));
        entity.setIdArtikli(cursor.isNull(offset + 8) ? null : cursor.getLong(offset + 8));
        entity.setIdPorezneGrupe(cursor.isNull(offset + 9) ? null : cursor.getLong(offset + 9));
        entity.setPopustPosto(cursor.getDouble(offset + 10));
        entity.setIdNarudzbeHdr(cursor.getLong(offset + 11));
     }
    
    /**
     * Copies the SQLite row id into the entity after insert and returns it as the key.
     */
    protected Long updateKeyAfterInsert(Narudzbe entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }
    
    /**
     * A null entity gives a null key instead of throwing.
     */
    public Long getKey(Narudzbe entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override    
    protected boolean isEntityUpdateable() {
        // Returning true tells the base class that existing instances may be refilled in place
        // through the three-argument readEntity.
        return true;
    }
    
    /** Internal query to resolve the "orderItems" to-many relationship of NarudzbeHdr. */
    public List<Narudzbe> findByNarudzbeHdrId(long idNarudzbeHdr) {
        // The query is built lazily under the lock so two threads cannot both create hdrQuery. The
        // eq(null) is a placeholder for parameter 0, which each call fills below.
        synchronized (this) {
            if (hdrQuery == null) {
                QueryBuilder<Narudzbe> queryBuilder = queryBuilder();
                queryBuilder.where(Properties.IdNarudzbeHdr.eq(null));
                hdrQuery = queryBuilder.build();
            }
        }
        // forCurrentThread gives this thread its own query instance, so setting parameter 0 cannot
        // change the value another thread runs with. Example: findByNarudzbeHdrId(42) lists the
        // rows whose ID_NARUDZBE_HDR is 42, or returns an empty list if there are none.
        Query<Narudzbe> query = hdrQuery.forCurrentThread();
        query.setParameter(0, idNarudzbeHdr);
        return query.list();
    }

}
