/*
 * Simple XML mapping of one operator element, plus the static merge that writes it into Operateri.
 * updateOperateri finds an existing row by sifra, falling back to the id as text, or starts a new
 * Operateri. It copies every imported field and then inserts or updates. An update that hits a
 * constraint stores the data as a new row and marks the old one deleted.
 */
package co.torrafen.fiskal.uvoz_izvoz.xml.model;

import android.database.sqlite.SQLiteConstraintException;
import android.text.TextUtils;
import android.util.Log;

import co.torrafen.fiskal.dao.Operateri;
import co.torrafen.fiskal.dao.OperateriDao;

import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;

public class ElementOperater {

    @Element
    String oznaka;
    /**
     * parseStream reads this through isAdmin to decide whether a reset may delete the existing
     * operators.
     */
    @Element(required = false)
    public boolean admin;
    @Element(required = false)
    boolean moze_samo_x;
    @Element(required = false)
    boolean moze_z;
    @Element(required = false)
    boolean moze_unos_cijene;
    @Element(required = false)
    boolean moze_storno;
    @Element(required = false)
    Long id;
    @Element(required = false)
    String oib;
    @Element(required = false)
    String sifra;
    @Element(required = false)
    String lozinka;

    @Attribute(required = false)
    private boolean inserted;
    @Attribute(required = false)
    private boolean changed;
    @Element(required = false)
    private boolean deleted;

    public static void updateOperateri(OperateriDao dao, ElementOperater r) {

        List<Operateri> list;
        Operateri operater = null;

        Log.v("FiskalPhone", r.getOznaka());

        // The key is sifra when it is non-empty, otherwise the id as text; for example, sifra null
        // with id 4 gives "4". When both are empty the query is skipped and a new operator is
        // created.
        String s = TextUtils.isEmpty(r.getSifra()) && r.getId() != null
                ? r.getId().toString()
                : r.getSifra();
        if (!TextUtils.isEmpty(s)) {
            list = dao.queryBuilder().where(OperateriDao.Properties.Sifra.eq(s)).list();
            // If several rows share the same sifra, only the first returned one is updated.
            if (list.size() > 0) {
                operater = list.get(0);
            }
        }

        if (operater==null) {
            operater = new Operateri();
        }

        operater.setDeleted(false);
        operater.setSifra(s);
        operater.setLozinka(r.getLozinka());
        operater.setAdmin(r.isAdmin());
        operater.setMozeStorno(r.isMoze_storno());
        operater.setMozeUnosCijene(r.isMoze_unos_cijene());
        operater.setMozeX(r.isMoze_samo_x());
        operater.setMozeZ(r.isMoze_z());
        // A missing oib is stored as "" rather than null.
        operater.setOib(r.getOib() ==null ? "" : r.getOib());
        operater.setOznaka(r.getOznaka());
        // Imported rows are stored with inserted and changed false, whatever those attributes said
        // in the file.
        operater.setInserted(false);
        operater.setChanged(false);

        // A row without an id came from the new Operateri above, so it is inserted. A row found by
        // sifra is updated.
        if (operater.getId() == null) {
            operater.setDeleted(false);
            dao.insert(operater);
        } else {

            try {


                dao.update(operater);

            } catch (SQLiteConstraintException ce) {
                // the row cannot be changed: store the data as a new row and mark the old one deleted

                long staraId = operater.getId();

                // The data goes into a new row. The old id is then put back and the refresh
                // reloads the stored values, so the final update sets only the old row's deleted
                // flag.
                operater.setId(null);
                dao.insert(operater);

                operater.setId(staraId);
                dao.refresh(operater);

                operater.setDeleted(true);
                dao.update(operater);

            }
        }
    }


    public Long getId() {
        return id;
    }

    public String getOib() {
        return oib;
    }

    public String getOznaka() {
        return oznaka;
    }

    public String getSifra() {
        return sifra;
    }

    public boolean isAdmin() {
        return admin;
    }

    public boolean isMoze_samo_x() {
        return moze_samo_x;
    }

    public boolean isMoze_z() {
        return moze_z;
    }

    public boolean isMoze_unos_cijene() {
        return moze_unos_cijene;
    }

    public boolean isMoze_storno() {
        return moze_storno;
    }

    public String getLozinka() {
        return lozinka;
    }

    public boolean isDeleted() {
        return deleted;
    }

    public boolean isInserted() {
        return inserted;
    }

    public boolean isChanged() {
        return changed;
    }
}
