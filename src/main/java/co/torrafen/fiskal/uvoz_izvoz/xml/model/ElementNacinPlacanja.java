package co.torrafen.fiskal.uvoz_izvoz.xml.model;

import android.database.sqlite.SQLiteConstraintException;
import android.text.TextUtils;

import co.torrafen.fiskal.dao.NaciniPlacanja;
import co.torrafen.fiskal.dao.NaciniPlacanjaDao;
import co.torrafen.fiskal.util.Common;

import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;

/**
 * One payment method, where only oznaka is required. A missing oznakaf is stored as
 * Common.NACINP_TIP_OSTALO.
 */
public class ElementNacinPlacanja {

    @Element
    String oznaka;
    @Element(required = false)
    String oznakaf;
    @Element(required = false)
    Long id;
    @Element(required = false)
    String sifra;
    @Element(required = false)
    boolean moneta;

    @Attribute(required = false)
    private boolean inserted;
    @Attribute(required = false)
    private boolean changed;
    @Element(required = false)
    private boolean deleted;

    /**
     * Looks up the stored payment method by sifra, or by the id as text when sifra is empty, and
     * overwrites it with the file's values; a row that cannot be changed is kept, flagged deleted.
     */
    public static void updateNaciniPlacanja(NaciniPlacanjaDao dao, ElementNacinPlacanja r) {
        NaciniPlacanja nacin = null;

        String s = TextUtils.isEmpty(r.sifra) && r.id != null
                ? r.id.toString()
                : r.sifra;
        if (!TextUtils.isEmpty(s)) {
            List<NaciniPlacanja> list = dao.queryBuilder().where(NaciniPlacanjaDao.Properties.Sifra.eq(s)).list();
            if (list.size() > 0) {
                nacin = list.get(0);
            }
        }

        if (nacin == null) {
            nacin = new NaciniPlacanja();
        }

        nacin.setDeleted(false);
        nacin.setSifra(s);
        nacin.setOznaka(r.oznaka);
        nacin.setOznakaf(r.oznakaf == null ? Common.NACINP_TIP_OSTALO : r.oznakaf);
        nacin.setMoneta(r.moneta);
        nacin.setInserted(false);
        nacin.setChanged(false);

        if (nacin.getId() == null) {
            dao.insert(nacin);
        } else {
            try {
                dao.update(nacin);
            } catch (SQLiteConstraintException ce) {
                // the row cannot be changed: store the data as a new row and mark the old one deleted
                long staraId = nacin.getId();

                nacin.setId(null);
                dao.insert(nacin);

                nacin.setId(staraId);
                dao.refresh(nacin);

                nacin.setDeleted(true);
                dao.update(nacin);
            }
        }
    }

    public Long getId() {
        return id;
    }

    public String getOznaka() {
        return oznaka;
    }
}
