/*
 * Serializes database entities through one XmlPull serializer that the constructor binds to the
 * caller's stream. writeAll emits the four master-data lists. writeZ emits one closing: its total,
 * the open orders and its receipts with their lines and taxes. Each write* helper opens a tag name
 * chosen by the caller, so one entity layout serves both as a list item and as a nested reference.
 * Scalars go through value, which skips nulls, and dates go through date. Each public method
 * starts, ends and flushes its own document but never closes the stream.
 */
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
import co.torrafen.fiskal.dao.Narudzbe;
import co.torrafen.fiskal.dao.NarudzbeHdr;
import co.torrafen.fiskal.dao.PorezneGrupe;
import co.torrafen.fiskal.dao.Racuni;
import co.torrafen.fiskal.dao.RacuniDao;
import co.torrafen.fiskal.dao.RacuniPdv;
import co.torrafen.fiskal.dao.RacuniPnp;
import co.torrafen.fiskal.dao.RacuniPorezi;
import co.torrafen.fiskal.dao.RacuniStavke;
import co.torrafen.fiskal.dao.Z;

import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.xmlpull.v1.XmlSerializer;

/**
 * Writes the database as XML in the shape the model classes read back: writeAll the master data
 * (ElementMaticni), writeZ one closing (ElementZ). Element names are the model's field names, and
 * deleted rows are left out.
 */
public class Dao2Xml {

    /**
     * All helpers write into this one serializer, so the element order in the output is exactly
     * the order of the calls.
     */
    private final XmlSerializer xml;

    /**
     * Output is UTF-8, and the stream stays owned by the caller, who must close it after the
     * write.
     */
    public Dao2Xml(OutputStream outputStream) throws IOException {
        xml = Xml.newSerializer();
        xml.setOutput(outputStream, "UTF-8");
    }

    /**
     * Each of the four wrapper elements is written even when its table is empty, giving an empty
     * element such as artikli.
     */
    public void writeAll(DaoSession daoSession) throws IOException {
        xml.startDocument("UTF-8", null);
        xml.startTag(null, "elementMaticni");

        xml.startTag(null, "artikli");
        // Each article carries its group and tax group nested in full, via writeArtikl.
        for (Artikli a : daoSession.getArtikliDao().queryBuilder().where(ArtikliDao.Properties.Deleted.notEq(true)).list()) {
            writeArtikl(a, "elementArtikl");
        }
        xml.endTag(null, "artikli");

        xml.startTag(null, "nacini_placanja");
        for (NaciniPlacanja n : daoSession.getNaciniPlacanjaDao().queryBuilder().where(NaciniPlacanjaDao.Properties.Deleted.notEq(true)).list()) {
            writeNacinPlacanja(n, "elementNacinPlacanja");
        }
        xml.endTag(null, "nacini_placanja");

        xml.startTag(null, "operateri");
        for (Operateri o : daoSession.getOperateriDao().queryBuilder().where(OperateriDao.Properties.Deleted.notEq(true)).list()) {
            writeOperater(o, "elementOperater");
        }
        xml.endTag(null, "operateri");

        xml.startTag(null, "partneri");
        for (Partneri p : daoSession.getPartneriDao().queryBuilder().where(PartneriDao.Properties.Deleted.notEq(true)).list()) {
            writePartner(p, "elementPartner");
        }
        xml.endTag(null, "partneri");

        xml.endTag(null, "elementMaticni");
        xml.endDocument();
        xml.flush();
    }

    public void writeZ(Z z, DaoSession daoSession) throws IOException {
        // Receipts of this Z only, sorted by id so the output order is stable; the list is loaded
        // once and used both for the total and for the racuni section.
        List<Racuni> racuni = daoSession.getRacuniDao().queryBuilder()
                .where(RacuniDao.Properties.IdZ.eq(z.getId())).orderAsc(RacuniDao.Properties.Id).list();
        // Summed as a long in the unit getUkupanIznos returns: receipts of 1250 and 800 give
        // ukupno_racuna 2050, and a Z with no receipts writes 0.
        long ukupno = 0;
        for (Racuni r : racuni) {
            ukupno += r.getUkupanIznos();
        }
        xml.startDocument("UTF-8", null);
        xml.startTag(null, "elementZ");
        value("id", z.getId());
        value("za_datum", date(z.getZaDatum()));
        value("ukupno_racuna", ukupno);
        value("od_datuma", date(z.getOdDatum()));
        value("do_datuma", date(z.getDoDatum()));

        xml.startTag(null, "otvorene_naruzdbe");
        // loadAll has no filter, so every open order header in the table is written, not only
        // orders linked to this Z.
        for (NarudzbeHdr n : daoSession.getNarudzbeHdrDao().loadAll()) {
            xml.startTag(null, "elementOtvorenaNarudzba");
            value("id", n.getId());
            value("broj_stola", n.getBrojStola());
            xml.startTag(null, "stavke");
            for (Narudzbe s : n.getOrderItems()) {
                xml.startTag(null, "elementStavkaNarudzbe");
                value("id", s.getId());
                value("kolicina", s.getQuantity());
                value("cijena", s.getPrice());
                value("broj_stola", s.getBrojStola());
                value("opis", s.getOpis());
                // Optional references are nested only when present; a missing article or operator
                // just leaves the element out.
                if (s.getArticle() != null) writeArtikl(s.getArticle(), "artikl");
                if (s.getOperateri() != null) writeOperater(s.getOperateri(), "operater");
                xml.endTag(null, "elementStavkaNarudzbe");
            }
            xml.endTag(null, "stavke");
            xml.endTag(null, "elementOtvorenaNarudzba");
        }
        xml.endTag(null, "otvorene_naruzdbe");

        xml.startTag(null, "racuni");
        for (Racuni r : racuni) {
            xml.startTag(null, "elementRacun");
            value("id", r.getId());
            value("uuid", r.getUuid());
            value("storniran", r.getStorniran());
            value("naknadno_dostavljen", r.getNaknadnoDostavljen());
            value("oznaka_paragon", r.getOznakaParagon());
            value("odgoda_placanja", r.getOdgodaPlacanja());
            value("specificna_namjena", r.getSpecificnaNamjena());
            // The NPU mark is written through its string form, not the raw field.
            value("ozn_npu", r.getOznakaNpuString());
            value("ozn_pp", r.getOznakaPP());
            value("ozn_racuna", r.getOznakaRacuna());
            value("ne_podlijeze", r.getIznosKojiNePodlijeze());
            value("oslobodjeno_pdv", r.getIznosOslobodjenPdv());
            value("marza", r.getIznosMarze());
            value("datum_vrijeme", date(r.getDatumVrijeme()));
            value("datum_vrijeme_fiskalizacije", date(r.getDatumVrijemeFiskalizacije()));
            if (r.getNaciniPlacanja() != null) writeNacinPlacanja(r.getNaciniPlacanja(), "nacin_placanja");
            if (r.getOperateri() != null) writeOperater(r.getOperateri(), "operater");
            value("jir", r.getJir());
            value("zki", r.getZastitniKod());
            // The discount is cast to float, so the text is float formatting, such as 10.0 for ten
            // percent.
            value("popust", (float) r.getPopustPosto());
            value("u_sustavu_pdv", r.getPdvJeUsustavu());
            value("r1_r2", r.getR1r2());
            if (r.getPartneri() != null) writePartner(r.getPartneri(), "partner");
            xml.startTag(null, "stavke");
            // Lines are written in the order the entity's list returns them, with no sorting here.
            for (RacuniStavke s : r.getRacuniStavkeList()) {
                xml.startTag(null, "elementStavka");
                value("sifra", s.getSifra());
                value("opis", s.getOpis());
                value("kolicina", s.getQuantity());
                value("cijena", s.getPrice());
                value("stopa_pdv", s.getTaxRate());
                value("stopa_pnp", s.getSurchargeRate());
                value("popust", (float) s.getDiscountPercent());
                if (s.getArticle() != null) writeArtikl(s.getArticle(), "artikl");
                xml.endTag(null, "elementStavka");
            }
            xml.endTag(null, "stavke");
            xml.startTag(null, "porezi_pdv");
            for (RacuniPdv t : r.getRacuniPdvList()) {
                // VAT and PNP entries have no description, so opis is null and value drops that
                // element; only the other taxes carry a name.
                writePorez(t.getTaxBase(), t.getTaxRate(), null);
            }
            xml.endTag(null, "porezi_pdv");
            xml.startTag(null, "porezi_pnp");
            for (RacuniPnp t : r.getRacuniPnpList()) {
                writePorez(t.getTaxBase(), t.getTaxRate(), null);
            }
            xml.endTag(null, "porezi_pnp");
            xml.startTag(null, "porezi_ostali");
            for (RacuniPorezi t : r.getRacuniPoreziList()) {
                writePorez(t.getTaxBase(), t.getTaxRate(), t.getNaziv());
            }
            xml.endTag(null, "porezi_ostali");
            xml.endTag(null, "elementRacun");
        }
        xml.endTag(null, "racuni");

        xml.endTag(null, "elementZ");
        xml.endDocument();
        xml.flush();
    }

    private void writePorez(long osnovica, long stopa, String opis) throws IOException {
        xml.startTag(null, "elementPorez");
        value("osnovica", osnovica);
        value("stopa", stopa);
        value("opis", opis);
        xml.endTag(null, "elementPorez");
    }

    /**
     * Null in gives null out, so value omits the element. Otherwise the date is formatted in the
     * device's default time zone with a numeric offset such as +0100, and a fresh formatter is
     * made per call.
     */
    private static String date(Date date) {
        return date == null ? null : new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ").format(date);
    }

    /**
     * Group and tax group are copied inline rather than referenced by id, so every receipt line
     * repeats them in full.
     */
    private void writeArtikl(Artikli a, String tag) throws IOException {
        xml.startTag(null, tag);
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
        xml.endTag(null, tag);
    }

    /**
     * Every operator field is written as the entity holds it, under the tag the caller passes.
     */
    private void writeOperater(Operateri o, String tag) throws IOException {
        xml.startTag(null, tag);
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
        xml.endTag(null, tag);
    }

    private void writeNacinPlacanja(NaciniPlacanja n, String tag) throws IOException {
        xml.startTag(null, tag);
        value("id", n.getId());
        value("oznaka", n.getOznaka());
        value("oznakaf", n.getOznakaf());
        value("sifra", n.getSifra());
        value("moneta", n.getMoneta());
        xml.endTag(null, tag);
    }

    private void writePartner(Partneri p, String tag) throws IOException {
        xml.startTag(null, tag);
        value("id", p.getId());
        value("sifra", p.getSifra());
        value("naziv", p.getNaziv());
        value("oib", p.getOib());
        value("adresa", p.getAdresa());
        value("email", p.getEmail());
        value("mobitel", p.getMobitel());
        // Cast to float like the other percentages, so 5 becomes 5.0 in the text.
        value("popust", (float) p.getPopust());
        value("status", p.getStatus());
        value("odgoda_placanja", p.getOdgodaPlacanja());
        xml.endTag(null, tag);
    }

    /** A null value leaves its element out, as Simple XML does. */
    private void value(String name, Object value) throws IOException {
        // Arguments are boxed, so primitive fields are never null and are always written; only
        // null objects, such as a missing string or date, are skipped.
        if (value != null) {
            xml.startTag(null, name);
            // String.valueOf gives forms such as true, 1500 or 12.5, and the serializer escapes
            // characters like & and < in the text.
            xml.text(String.valueOf(value));
            xml.endTag(null, name);
        }
    }
}
