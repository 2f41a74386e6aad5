/*
 * Checks receipt saving and cancelling through Common against a fresh database, then the digest
 * and rounding helpers. The receipt test stores one article and one order row on the first tax
 * group. It saves them as a receipt with a 10 % document discount, reloads the receipt from the
 * database and issues a storno against it.
 */
package co.torrafen.fiskal.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import co.torrafen.fiskal.FiskalApplicationBase;
import co.torrafen.fiskal.dao.Artikli;
import co.torrafen.fiskal.dao.DaoSession;
import co.torrafen.fiskal.dao.Narudzbe;
import co.torrafen.fiskal.dao.PorezneGrupe;
import co.torrafen.fiskal.dao.Racuni;
import co.torrafen.fiskal.fiskalizacija.FiskalCertificate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.Date;

/**
 * Saving and cancelling a receipt, the request signature of the licence server and rounding.
 */
@RunWith(RobolectricTestRunner.class)
public class CommonTest {

    @Test
    public void receiptIsSavedWithItsTaxesAndCancelledByAStorno() throws Exception {
        FiskalApplicationBase app = (FiskalApplicationBase) RuntimeEnvironment.getApplication();
        DaoSession s = app.getDaoSession();
        // The tax lines asserted below rely on the first tax group in the table being the 25 %
        // one.
        PorezneGrupe pdv25 = s.getPorezneGrupeDao().loadAll().get(0);
        Artikli kava = new Artikli();
        kava.setNaziv("Kava");
        kava.setCijena(1250);
        kava.setIdPorezneGrupe(pdv25.getId());
        s.getArtikliDao().insert(kava);
        Narudzbe n = new Narudzbe(null, 200, 1250, 1, 0, "Kava", true, 1L, kava.getId(), pdv25.getId(), 0, 0);
        s.getNarudzbeDao().insert(n);
        FiskalCertificate cert = FiskalCertificate.forMode(app, true);

        // 2 x 12.50 less 10 % on the document; the price holds 25 % VAT
        Racuni r = Common.saveRacun(app, cert, s, Collections.singletonList(s.getNarudzbeDao().load(n.getId())), 1L, 1L,
                new Date(), null, 10, 0, "1", false, Common.FormatRacuna.Maloprodajni, null, null, false);
        // clear() drops the session's cached entities, so the load reads the stored rows back.
        // With 25 % included in 2250, the base is 2250 / 1.25 = 1800 and the tax is 450.
        s.clear();
        Racuni saved = s.getRacuniDao().load(r.getId());
        assertEquals(2250, saved.getUkupanIznos());
        assertEquals(1, saved.getRacuniStavkeList().size());
        assertEquals(1800, saved.getRacuniPdvList().get(0).getTaxBase());
        assertEquals(450, saved.getRacuniPdvList().get(0).getTaxAmount());
        assertNotNull(saved.getZastitniKod());

        Racuni storno = Common.createStorno(app, cert, s, 1L, new Date(), saved, "greska");
        // The storno takes the next receipt number, negates the total to -2250 and flags the
        // original storniran.
        assertEquals(saved.getOznakaRacuna() + 1, (long) storno.getOznakaRacuna());
        assertEquals(-2250, storno.getUkupanIznos());
        assertTrue(s.getRacuniDao().load(saved.getId()).getStorniran());
    }

    @Test
    public void md5IsLowerCaseHex() {
        assertEquals("900150983cd24fb0d6963f7d28e17f72", Common.md5("abc"));
    }

    @Test
    public void amountsRoundHalfUpToCents() {
        // 2.345 is not exact as a double, yet both signs must round half away from zero to the
        // cent.
        assertEquals(2.35, Common.roundCents(2.345), 0);
        assertEquals(-2.35, Common.roundCents(-2.345), 0);
        // a storno's amounts are the original's negated, to the cent
        assertEquals(-1801, Common.roundToLong(-1800.5));
        // The second argument is the number of decimals, so 12.499 to one place is 12.5.
        assertEquals(12.5, Common.roundTo(12.499, 1), 0);
    }
}
