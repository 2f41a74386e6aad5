/*
 * Simple XML mapping of one partner element, plus the static merge that writes it into Partneri.
 * updatePartneri finds an existing row by sifra, falling back to the id as text, or starts a new
 * Partneri. It overwrites the fields and then inserts a new row or updates the found one. If the
 * update hits a constraint, the data goes into a new row and the old one is flagged deleted.
 */
package co.torrafen.fiskal.uvoz_izvoz.xml.model;

import android.database.sqlite.SQLiteConstraintException;
import android.text.TextUtils;
import android.util.Log;

import co.torrafen.fiskal.dao.Partneri;
import co.torrafen.fiskal.dao.PartneriDao;

import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;

public class ElementPartner {

    @Element
    String naziv;

    @Element(required=false)
    Long id;

    @Element(required=false)
    String oib;

    @Element(required=false)
    String adresa;

    @Element(required=false)
    String email;

    @Element(required=false)
    String mobitel;

    @Element(required=false)
    boolean privatni;

    @Element(required=false)
    float popust;

    @Element(required=false)
    String sifra;

    @Element(required=false)
    int status;

    @Element(required=false)
    int odgoda_placanja;

    @Attribute(required = false)
    private boolean inserted;
    @Attribute(required = false)
    private boolean changed;
    @Element(required = false)
    private boolean deleted;

    /**
     * Reads the element's fields directly rather than through getters. Only naziv is required, so
     * the other strings may be null here.
     */
    public static void updatePartneri(PartneriDao dao, ElementPartner r) {

        List<Partneri> list;
        Partneri partner = null;

        Log.v("FiskalPhone", r.getNaziv());

        // The key is sifra when it is non-empty, otherwise the id as text; for example, sifra ""
        // with id 12 gives "12". When the key is empty, no lookup is made and a new partner is
        // created.
        String s = TextUtils.isEmpty(r.sifra) && r.id != null
                ? r.id.toString()
                : r.sifra;
        if (!TextUtils.isEmpty(s)) {
            list = dao.queryBuilder().where(PartneriDao.Properties.Sifra.eq(s)).list();
            // If several rows share the same sifra, the first one returned is used.
            if (list.size() > 0) {
                partner = list.get(0);
            }
        }

        if (partner==null) {
            partner = new Partneri();
        }

        partner.setSifra(s);
        partner.setDeleted(false);
        // Missing adresa, email and mobitel are stored as "", while oib below is copied as it is,
        // null included.
        if (r.adresa == null) {
            partner.setAdresa("");
        } else {
            partner.setAdresa(r.adresa);
        }
        if (r.email == null) {
            partner.setEmail("");
        } else {
            partner.setEmail(r.email);
        }
        if (r.mobitel == null) {
            partner.setMobitel("");
        } else {
            partner.setMobitel(r.mobitel);
        }
        // The name goes through updateName rather than a plain setter.
        partner.updateName(r.naziv);
        partner.setOib(r.oib);
        partner.setPopust(r.popust);
        partner.setOdgodaPlacanja(r.odgoda_placanja);
        partner.setStatus(r.status);
        // Both flags are reset to false for every imported partner.
        partner.setInserted(false);
        partner.setChanged(false);

        // A partner without an id came from the new Partneri above, so it is inserted. One found
        // by sifra is updated.
        if (partner.getId() == null) {
            partner.setDeleted(false);
            dao.insert(partner);

        } else {
            try {
                dao.update(partner);

            } catch (SQLiteConstraintException ce) {
                // the row cannot be changed: store the data as a new row and flag the old one

                long staraId = partner.getId();

                // Inserts the imported data as a new row. The old id is then put back and the
                // entity refreshed, so the final update changes only the old row's deleted flag.
                partner.setId(null);
                dao.insert(partner);

                partner.setId(staraId);
                dao.refresh(partner);

                partner.setDeleted(true);
                dao.update(partner);

            }
        }
    }

    public Long getId() {
        return id;
    }

    public String getOib() {
        return oib;
    }

    public String getNaziv() {
        return naziv;
    }

    public String getAdresa() {
        return adresa;
    }

    public String getEmail() {
        return email;
    }

    public String getMobitel() {
        return mobitel;
    }

    public boolean isPrivatni() {
        return privatni;
    }

    public float getPopust() {
        return popust;
    }
}
