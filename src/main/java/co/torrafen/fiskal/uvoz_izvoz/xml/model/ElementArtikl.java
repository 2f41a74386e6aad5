/*
 * Simple XML mapping of one article element, plus the static merge that writes it into Artikli
 * through ArtikliDao. naziv and cijena are required. Any other element may be absent, which leaves
 * boxed fields null and primitives at 0 or false. updateArtikli finds or creates the target row
 * through the SyncXmlNative context, overwrites its fields, and links the group and tax group
 * through context helpers. It then updates the row, and if the row refuses the change it stores
 * the data as a new row instead.
 */
package co.torrafen.fiskal.uvoz_izvoz.xml.model;

import android.database.sqlite.SQLiteConstraintException;
import android.text.TextUtils;
import android.util.Log;

import co.torrafen.fiskal.dao.Artikli;
import co.torrafen.fiskal.dao.ArtikliDao;
import co.torrafen.fiskal.uvoz_izvoz.xml.SyncXmlNative;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;

public class ElementArtikl {

    @Element
    String naziv;

    @Element
    long cijena;

    @Element(required=false)
    String jmj;

    @Element(required=false)
    Long boja_pozadine;

    @Element(required=false)
    Long boja_teksta;

    @Element(required=false)
    ElementGrupa grupa;

    @Element(required=false)
    boolean uvijek_unos_kolicine;

    @Element(required=false)
    Long id;

    @Element(required=false)
    String naziv_za_tipku;

    @Element(required=false)
    String sifra;

    @Element(required=false)
    Double pocetno_stanje;

    @Element(required=false)
    int favorit_redoslijed;

    @Element(required=false)
    long redoslijed;

    @Element(required=false)
    private long povratna_naknada;

    /**
     * inserted and changed come from attributes on the article tag, while deleted comes from a
     * child element; each is false when absent.
     */
    @Attribute(required = false)
    private boolean inserted;
    @Attribute(required = false)
    private boolean changed;
    @Element(required = false)
    private boolean deleted;

    @Element(required = false)
    ElementPoreznaGrupa porezna_grupa;


    /**
     * Called by parseStream once per article, with the same context whose helpers resolve the row,
     * group and tax group.
     */
    public static void updateArtikli(SyncXmlNative context, ArtikliDao dao, ElementArtikl r) {

            Artikli art = null;
            Log.v("FiskalPhone", r.getNaziv());

            // The key is sifra when it is non-empty, otherwise the id as text. For example, sifra
            // null with id 7 gives "7", and sifra "K9" with id 7 gives "K9".
            art = context.getOrCreateArticle(
                    TextUtils.isEmpty(r.getSifra()) && r.getId() != null
                            ? r.getId().toString()
                            : r.getSifra());

            // A missing colour clears the stored one. A present colour is unboxed and narrowed to
            // int, which keeps its low 32 bits.
            if (r.getBoja_pozadine() == null) {
                art.setBojaPozadine(null);
            } else {
                art.setBojaPozadine((int)(long)r.getBoja_pozadine());
            }
            if (r.getBoja_teksta() == null) {
                art.setBojaTeksta(null);
            } else {
                art.setBojaTeksta((int)(long)r.getBoja_teksta());
            }
            art.setCijena(r.getCijena());
            art.setFavoritRedoslijed(r.getFavorit_redoslijed());
            art.setJmj(r.getJmj());
            art.setNazivAndUpper(r.getNaziv());
            art.setNazivZaTipku(r.getNaziv_za_tipku());
            art.setRedoslijed(r.getRedoslijed());
            art.setUvijekUnosKolicine(r.isUvijek_unos_kolicine());
            art.setPovratnaNaknada(r.getPovratna_naknada());


            // When no group or tax group is given, the article's existing links are left as they
            // are, not cleared.
            if (r.getGrupa() != null) {
                art.setIdGrupe(context.saveGrupa(r.getGrupa()));
            }
            if (r.getPorezna_grupa() != null) {
                art.setIdPorezneGrupe(
                        context.getOrCreateTaxGroup(r.getPorezna_grupa().getNaziv(), r.getPorezna_grupa().getStopaPdv(), r.getPorezna_grupa().getStopaPnp(), r.getPorezna_grupa().getPdv0Razlog()));
            }

            // A missing pocetno_stanje is stored as 0.0 rather than null.
            if (r.getPocetno_stanje()!=null) {
                art.setPocetnoStanje(r.getPocetno_stanje());
            } else {
                art.setPocetnoStanje(0d);
            }

        try {
            dao.update(art);

        } catch (SQLiteConstraintException ce) {
            // the row cannot be changed: store the data as a new row and mark the old one deleted
            Log.i("FiskalPhone", ce.getMessage());
            long staraId = art.getId();

            // Clearing the id makes insert write the imported data as a new row with a new key.
            art.setId(null);
            dao.insert(art);

            // Putting back the old id and refreshing reloads that row's stored values into art.
            // The update below therefore changes only its deleted flag. For example, if row 5 is
            // blocked, the imported data lands in a new row, and row 5 keeps its old values with
            // deleted set to true.
            art.setId(staraId);
            dao.refresh(art);


            art.setDeleted(true);
            dao.update(art);
        }
    }

    public Long getId() {
        return id;
    }

    public String getNaziv() {
        return naziv;
    }

    public String getNaziv_za_tipku() {
        return naziv_za_tipku;
    }

    public long getCijena() {
        return cijena;
    }

    public long getPovratna_naknada() {
        return povratna_naknada;
    }

    public String getJmj() {
        return jmj;
    }

    public String getSifra() {
        return sifra;
    }

    public int getFavorit_redoslijed() {
        return favorit_redoslijed;
    }

    public boolean isUvijek_unos_kolicine() {
        return uvijek_unos_kolicine;
    }

    public long getRedoslijed() {
        return redoslijed;
    }

    public Long getBoja_teksta() {
        return boja_teksta;
    }

    public Long getBoja_pozadine() {
        return boja_pozadine;
    }

    public Double getPocetno_stanje() {
        return pocetno_stanje;
    }

    public ElementGrupa getGrupa() {
        return grupa;
    }

    public ElementPoreznaGrupa getPorezna_grupa() {
        return porezna_grupa;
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
