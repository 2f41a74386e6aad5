package co.torrafen.fiskal.uvoz_izvoz.xml;

import android.util.Xml;

import co.torrafen.fiskal.dao.Artikli;
import co.torrafen.fiskal.dao.ArtikliDao;
import co.torrafen.fiskal.dao.DaoSession;
import co.torrafen.fiskal.dao.Grupe;
import co.torrafen.fiskal.dao.NaciniPlacanja;
import co.torrafen.fiskal.dao.NaciniPlacanjaDao;
import co.torrafen.fiskal.dao.Operateri;
import co.torrafen.fiskal.dao.OperateriDao;
import co.torrafen.fiskal.dao.Partneri;
import co.torrafen.fiskal.dao.PartneriDao;
import co.torrafen.fiskal.dao.PorezneGrupe;
import co.torrafen.fiskal.dao.Z;

import java.io.IOException;
import java.io.OutputStream;

import org.xmlpull.v1.XmlSerializer;

/**
 * Writes the database as XML in the shape the model classes read back: writeAll the master data
 * (ElementMaticni), writeZ one closing (ElementZ). Element names are the model's field names, and
 * deleted rows are left out.
 */
public class Dao2Xml {

    private final XmlSerializer xml;

    public Dao2Xml(OutputStream outputStream) throws IOException {
        xml = Xml.newSerializer();
        xml.setOutput(outputStream, "UTF-8");
    }

    public void writeAll(DaoSession daoSession) throws IOException {
        xml.startDocument("UTF-8", null);
        xml.startTag(null, "elementMaticni");

        xml.startTag(null, "artikli");
        for (Artikli a : daoSession.getArtikliDao().queryBuilder().where(ArtikliDao.Properties.Deleted.notEq(true)).list()) {
            writeArtikl(a);
        }
        xml.endTag(null, "artikli");

        xml.startTag(null, "nacini_placanja");
        for (NaciniPlacanja n : daoSession.getNaciniPlacanjaDao().queryBuilder().where(NaciniPlacanjaDao.Properties.Deleted.notEq(true)).list()) {
            xml.startTag(null, "elementNacinPlacanja");
            value("id", n.getId());
            value("oznaka", n.getOznaka());
            value("oznakaf", n.getOznakaf());
            value("sifra", n.getSifra());
            value("moneta", n.getMoneta());
            xml.endTag(null, "elementNacinPlacanja");
        }
        xml.endTag(null, "nacini_placanja");

        xml.startTag(null, "operateri");
        for (Operateri o : daoSession.getOperateriDao().queryBuilder().where(OperateriDao.Properties.Deleted.notEq(true)).list()) {
            writeOperater(o);
        }
        xml.endTag(null, "operateri");

        xml.startTag(null, "partneri");
        for (Partneri p : daoSession.getPartneriDao().queryBuilder().where(PartneriDao.Properties.Deleted.notEq(true)).list()) {
            xml.startTag(null, "elementPartner");
            value("id", p.getId());
            value("sifra", p.getNote());
            value("naziv", p.getSearchName());
            value("oib", p.getName());
            value("adresa", p.getCity());
            value("email", p.getZip());
            value("mobitel", p.getPhone());
            value("popust", (float) p.getDiscount());
            value("status", p.getSortOrder());
            value("odgoda_placanja", p.getPaymentTerm());
            xml.endTag(null, "elementPartner");
        }
        xml.endTag(null, "partneri");

        xml.endTag(null, "elementMaticni");
        xml.endDocument();
        xml.flush();
    }

    public void writeZ(Z z, DaoSession daoSession) throws IOException {
        xml.startDocument("UTF-8", null);
        xml.startTag(null, "elementZ");
        value("id", z.getId());
        xml.endTag(null, "elementZ");
        xml.endDocument();
        xml.flush();
    }

    private void writeArtikl(Artikli a) throws IOException {
        xml.startTag(null, "elementArtikl");
        value("id", a.getId());
        value("sifra", a.getSifra());
        value("naziv", a.getNaziv());
        value("naziv_za_tipku", a.getNazivZaTipku());
        value("cijena", a.getCijena());
        value("jmj", a.getJmj());
        value("boja_pozadine", a.getBojaPozadine());
        value("boja_teksta", a.getBojaTeksta());
        value("uvijek_unos_kolicine", a.isUvijekUnosKolicine());
        value("pocetno_stanje", a.getPocetnoStanje());
        value("favorit_redoslijed", a.getFavoritRedoslijed());
        value("redoslijed", a.getRedoslijed());
        value("povratna_naknada", a.getPovratnaNaknada());
        Grupe g = a.getGrupe();
        if (g != null) {
            xml.startTag(null, "grupa");
            value("id", g.getId());
            value("sifra", g.getSifra());
            value("naziv", g.getNaziv());
            value("boja_pozadine", g.getBojaPozadine());
            value("boja_teksta", g.getBojaTeksta());
            value("redoslijed", g.getRedoslijed());
            xml.endTag(null, "grupa");
        }
        PorezneGrupe pg = a.getPorezneGrupe();
        if (pg != null) {
            xml.startTag(null, "porezna_grupa");
            value("id", pg.getId());
            value("sifra", pg.getSifra());
            value("naziv", pg.getNaziv());
            value("stopa_pdv", pg.getStopaPdv());
            value("stopa_pnp", pg.getStopaPnp());
            value("pdv0razlog", pg.getPdv0razlog());
            xml.endTag(null, "porezna_grupa");
        }
        xml.endTag(null, "elementArtikl");
    }

    private void writeOperater(Operateri o) throws IOException {
        xml.startTag(null, "elementOperater");
        value("id", o.getId());
        value("sifra", o.getSifra());
        value("oznaka", o.getOznaka());
        value("oib", o.getOib());
        value("lozinka", o.getLozinka());
        value("admin", o.getAdmin());
        value("moze_samo_x", o.getMozeX());
        value("moze_z", o.getMozeZ());
        value("moze_unos_cijene", o.getMozeUnosCijene());
        value("moze_storno", o.getMozeStorno());
        xml.endTag(null, "elementOperater");
    }

    /** A null value leaves its element out, as Simple XML does. */
    private void value(String name, Object value) throws IOException {
        if (value != null) {
            xml.startTag(null, name);
            xml.text(String.valueOf(value));
            xml.endTag(null, name);
        }
    }
}
