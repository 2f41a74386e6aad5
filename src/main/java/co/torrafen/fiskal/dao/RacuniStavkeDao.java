/*
 * Maps rows of the RACUNI_STAVKE table to RacuniStavke objects and back for greenDAO's
 * AbstractDao. createTable and dropTable manage the schema. bindValues writes one entity into the
 * statement the superclass reuses, and the two readEntity methods rebuild an entity from a cursor
 * row. All three depend on one column order, the one recorded in Properties. findByIdRacuni lists
 * rows with a given ID_RACUNI through one cached query, and attachEntity hands the shared
 * DaoSession to each entity this DAO attaches.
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
import de.greenrobot.dao.query.WhereCondition;

import java.util.List;

/** 
 * DAO for table "RACUNI_STAVKE".
*/
public class RacuniStavkeDao extends AbstractDao<RacuniStavke, Long> {

    public static final String TABLENAME = "RACUNI_STAVKE";

    /**
     * Properties of entity RacuniStavke.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Each ordinal is the column's position: bindValues binds ordinal k at statement index k +
         * 1 and readEntity reads it at offset + k, so this list must stay in step with the column
         * order in createTable. Id is the only key property and maps to the _id column.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Kolicina = new Property(1, long.class, "kolicina", false, "KOLICINA");
        public final static Property Cijena = new Property(2, long.class, "cijena", false, "CIJENA");
        public final static Property StopaPdv = new Property(3, int.class, "stopaPdv", false, "STOPA_PDV");
        public final static Property StopaPnp = new Property(4, int.class, "stopaPnp", false, "STOPA_PNP");
        public final static Property Jmj = new Property(5, String.class, "jmj", false, "JMJ");
        public final static Property Sifra = new Property(6, String.class, "sifra", false, "SIFRA");
        public final static Property Opis = new Property(7, String.class, "opis", false, "OPIS");
        /**
         * PopustPosto is the only double property; it maps to the table's only REAL column and is
         * bound with bindDouble and read with getDouble.
         */
        public final static Property PopustPosto = new Property(8, double.class, "popustPosto", false, "POPUST_POSTO");
        public final static Property PovratnaNaknada = new Property(9, long.class, "povratnaNaknada", false, "POVRATNA_NAKNADA");
        /**
         * These three ids and Pdv0razlog are boxed types so they can be null; their columns carry
         * no NOT NULL, and the three id columns are indexed.
         */
        public final static Property IdRacuni = new Property(10, Long.class, "idRacuni", false, "ID_RACUNI");
        public final static Property IdArtikli = new Property(11, Long.class, "idArtikli", false, "ID_ARTIKLI");
        public final static Property IdPorezneGrupe = new Property(12, Long.class, "idPorezneGrupe", false, "ID_POREZNE_GRUPE");
        public final static Property Pdv0razlog = new Property(13, Integer.class, "pdv0razlog", false, "PDV0RAZLOG");
        public final static Property ListCijena = new Property(14, long.class, "listCijena", false, "LIST_CIJENA");
    }

    /**
     * Kept so attachEntity can pass it to each attached entity; the superclass receives the same
     * session in the constructor.
     */
    private DaoSession daoSession;

    /**
     * Built on the first findByIdRacuni call and reused after that; its creation is guarded by
     * synchronized (this).
     */
    private Query<RacuniStavke> racuniStavkeQuery;

    public RacuniStavkeDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // The same prefix goes into the table statement and all three index statements, so calling
        // with ifNotExists true on an existing schema fails on none of them.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Primitive entity fields map to NOT NULL columns, and boxed and String fields map to
        // nullable ones. AUTOINCREMENT on _id keeps SQLite from reusing the id of a deleted row.
        db.execSQL("CREATE TABLE " + constraint + "'RACUNI_STAVKE' (" + //
                "'_id' INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "'KOLICINA' INTEGER NOT NULL ," + // 1: kolicina
                "'CIJENA' INTEGER NOT NULL ," + // 2: cijena
                "'STOPA_PDV' INTEGER NOT NULL ," + // 3: stopaPdv
                "'STOPA_PNP' INTEGER NOT NULL ," + // 4: stopaPnp
                "'JMJ' TEXT," + // 5: jmj
                "'SIFRA' TEXT," + // 6: sifra
                "'OPIS' TEXT," + // 7: opis
                "'POPUST_POSTO' REAL NOT NULL ," + // 8: popustPosto
                "'POVRATNA_NAKNADA' INTEGER NOT NULL ," + // 9: povratnaNaknada
                "'ID_RACUNI' INTEGER," + // 10: idRacuni
                "'ID_ARTIKLI' INTEGER," + // 11: idArtikli
                "'ID_POREZNE_GRUPE' INTEGER," + // 12: idPorezneGrupe
                "'PDV0RAZLOG' INTEGER," + // 13: pdv0razlog
                "'LIST_CIJENA' INTEGER NOT NULL );"); // 14: listCijena
        // Indexes on the three id columns; the ID_RACUNI index serves the lookup in
        // findByIdRacuni.
        db.execSQL("CREATE INDEX " + constraint + "IDX_RACUNI_STAVKE_ID_RACUNI ON RACUNI_STAVKE" +
                " (ID_RACUNI);");
        db.execSQL("CREATE INDEX " + constraint + "IDX_RACUNI_STAVKE_ID_ARTIKLI ON RACUNI_STAVKE" +
                " (ID_ARTIKLI);");
        db.execSQL("CREATE INDEX " + constraint + "IDX_RACUNI_STAVKE_ID_POREZNE_GRUPE ON RACUNI_S" +
                "TAVKE (ID_POREZNE_GRUPE);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // SQLite removes a table's indexes along with it, so no separate DROP INDEX is needed.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'RACUNI_STAVKE'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, RacuniStavke entity) {
        // The statement is reused from call to call, so old values are cleared first. Any nullable
        // field skipped below is then bound as NULL rather than keeping the previous entity's
        // value.
        stmt.clearBindings();
 
        Long id = entity.getId();
        // With a null id, column 1 stays NULL and SQLite assigns the rowid, which
        // updateKeyAfterInsert then copies into the entity.
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // Bind indexes are 1-based, one above the Properties ordinal: the getQuantity() value goes
        // to index 2, the KOLICINA column.
        stmt.bindLong(2, entity.getQuantity());
        stmt.bindLong(3, entity.getPrice());
        stmt.bindLong(4, entity.getTaxRate());
        stmt.bindLong(5, entity.getSurchargeRate());
 
        String jmj = entity.getJmj();
        if (jmj != null) {
            stmt.bindString(6, jmj);
        }
 
        String sifra = entity.getSifra();
        if (sifra != null) {
            stmt.bindString(7, sifra);
        }
 
        String opis = entity.getOpis();
        if (opis != null) {
            stmt.bindString(8, opis);
        }
        // Bound as a double because POPUST_POSTO is the REAL column.
        stmt.bindDouble(9, entity.getDiscountPercent());
        stmt.bindLong(10, entity.getPovratnaNaknada());
 
        Long idRacuni = entity.getIdRacuni();
        if (idRacuni != null) {
            stmt.bindLong(11, idRacuni);
        }
 
        Long idArtikli = entity.getIdArtikli();
        if (idArtikli != null) {
            stmt.bindLong(12, idArtikli);
        }
 
        Long idPorezneGrupe = entity.getIdPorezneGrupe();
        if (idPorezneGrupe != null) {
            stmt.bindLong(13, idPorezneGrupe);
        }
 
        Integer pdv0razlog = entity.getPdv0razlog();
        if (pdv0razlog != null) {
            stmt.bindLong(14, pdv0razlog);
        }
        // LIST_CIJENA, ordinal 14, is the last column and takes index 15.
        stmt.bindLong(15, entity.getListCijena());
    }

    @Override
    protected void attachEntity(RacuniStavke entity) {
        // The superclass attaches the entity first; after that the entity receives this DAO's
        // session.
        super.attachEntity(entity);
        entity.setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Only the _id column at offset + 0 is read; a NULL there yields a null key.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public RacuniStavke readEntity(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the cursor row, so the reads stay correct
        // when they don't begin at column 0. For example, with offset 3, LIST_CIJENA is read from
        // column 17. Nullable columns are checked with isNull so they come back as null; NOT NULL
        // columns are read directly into primitives.
        RacuniStavke entity = new RacuniStavke( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getLong(offset + 1), // kolicina
            cursor.getLong(offset + 2), // cijena
            cursor.getInt(offset + 3), // stopaPdv
            cursor.getInt(offset + 4), // stopaPnp
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // jmj
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // sifra
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // opis
            cursor.getDouble(offset + 8), // popustPosto
            cursor.getLong(offset + 9), // povratnaNaknada
            cursor.isNull(offset + 10) ? null : cursor.getLong(offset + 10), // idRacuni
            cursor.isNull(offset + 11) ? null : cursor.getLong(offset + 11), // idArtikli
            cursor.isNull(offset + 12) ? null : cursor.getLong(offset + 12), // idPorezneGrupe
            cursor.isNull(offset + 13) ? null : cursor.getInt(offset + 13), // pdv0razlog
            cursor.getLong(offset + 14) // listCijena
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, RacuniStavke entity, int offset) {
        // Refills an existing entity from the same column layout as the constructor-based
        // readEntity, overwriting every field including the id.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setKolicina(cursor.getLong(offset + 1));
        entity.setCijena(cursor.getLong(offset + 2));
        entity.setStopaPdv(cursor.getInt(offset + 3));
        entity.setStopaPnp(cursor.getInt(offset + 4));
        entity.setJmj(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setSifra(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setOpis(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setPopustPosto(cursor.getDouble(offset + 8));
        entity.setPovratnaNaknada(cursor.getLong(offset + 9));
        entity.setIdRacuni(cursor.isNull(offset + 10) ? null : cursor.getLong(offset + 10));
        entity.setIdArtikli(cursor.isNull(offset + 11) ? null : cursor.getLong(offset + 11));
        entity.setIdPorezneGrupe(cursor.isNull(offset + 12) ? null : cursor.getLong(offset + 12));
        entity.setPdv0razlog(cursor.isNull(offset + 13) ? null : cursor.getInt(offset + 13));
        entity.setListCijena(cursor.getLong(offset + 14));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(RacuniStavke entity, long rowId) {
        // Stores the rowid SQLite assigned so the entity can later be updated or deleted by key;
        // the returned value becomes the entity's key.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(RacuniStavke entity) {
        // A null entity gives a null key instead of an exception; an entity not yet inserted also
        // yields null through its null id.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // true lets update operations run for this entity type.
        return true;
    }
    
    /** Returns the items whose ID_RACUNI equals the given id; the query is built once and reused. */
    public List<RacuniStavke> findByIdRacuni(Long idRacuni) {
        // Only the lazy creation is synchronized, so two threads calling at the same moment still
        // build the query once.
        synchronized (this) {
            if (racuniStavkeQuery == null) {
                QueryBuilder<RacuniStavke> queryBuilder = queryBuilder();
                // Builds a WHERE ID_RACUNI = ? condition whose compared value is set on each call
                // by setParameter(0, ...), index 0 being this single condition.
                queryBuilder.where(Properties.IdRacuni.eq((Object)null), new WhereCondition[0]);
                racuniStavkeQuery = queryBuilder.build();
            }
        }
        // forCurrentThread returns an instance owned by the calling thread, so setting the
        // parameter here does not change a query another thread is running.
        Query<RacuniStavke> query = racuniStavkeQuery.forCurrentThread();
        query.setParameter(0, idRacuni);
        // The list is empty when no row has that ID_RACUNI.
        return query.list();
    }

}
