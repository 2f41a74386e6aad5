/*
 * Tests of the application's database as it is opened on start. They check the seeded rows in a
 * new database, that a receipt with its items and taxes survives a reload, that order lines can be
 * updated and deleted, that a failed upgrade keeps the old version, and that DeleteStoMozes only
 * sets a flag. Most tests use the application's shared DaoSession and call clear() before
 * reloading, so that rows come from the database and not from the session's cache of loaded
 * objects.
 */
package co.torrafen.fiskal.db;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Date;
import java.util.List;

import co.torrafen.fiskal.FiskalApplicationBase;
import co.torrafen.fiskal.dao.DaoSession;
import co.torrafen.fiskal.dao.NaciniPlacanja;
import co.torrafen.fiskal.dao.NaciniPlacanjaDao;
import co.torrafen.fiskal.dao.Narudzbe;
import co.torrafen.fiskal.dao.NarudzbeHdr;
import co.torrafen.fiskal.dao.Operateri;
import co.torrafen.fiskal.dao.PorezneGrupe;
import co.torrafen.fiskal.dao.Racuni;
import co.torrafen.fiskal.dao.RacuniDao;
import co.torrafen.fiskal.dao.RacuniPorezi;
import co.torrafen.fiskal.dao.RacuniStavke;
import co.torrafen.fiskal.util.Common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * The database as the application opens it on start: created through FiskalOpenHelper, seeded by
 * InicijalniSetupBaze, used through the DaoSession.
 */
@RunWith(RobolectricTestRunner.class)
public class FiskalDatabaseTest {

    /**
     * The session is the one the application opened, so seeding and the schema are exactly those
     * of a normal start.
     */
    private DaoSession session() {
        return ((FiskalApplicationBase) RuntimeEnvironment.getApplication()).getDaoSession();
    }

    @Test
    public void newDatabaseIsCreatedAndSeeded() {
        DaoSession s = session();
        assertTrue(new File(s.getDatabase().getPath()).exists());

        // Five payment methods are seeded; ordered by id, the first is cash and the last is
        // "other".
        List<NaciniPlacanja> placanja = s.getNaciniPlacanjaDao().queryBuilder().orderAsc(NaciniPlacanjaDao.Properties.Id).list();
        assertEquals(5, placanja.size());
        assertEquals(Common.NACINP_TIP_GOTOVINA, placanja.get(0).getOznakaf());
        assertEquals(Common.NACINP_TIP_OSTALO, placanja.get(4).getOznakaf());

        Operateri admin = s.getOperateriDao().load(1L);
        assertEquals("admin", admin.getOznaka());
        assertTrue(admin.getAdmin());

        // Tax group 4 is seeded with the country's default VAT rate; the stavka helper below
        // points items at this group.
        PorezneGrupe pdv = s.getPorezneGrupeDao().load(4L);
        assertEquals(FiskalApplicationBase.mCountry.getDefaultTaxRate(), pdv.getStopaPdv());

        assertFalse(s.getPostavkeDao().loadAll().isEmpty());
    }

    @Test
    public void receiptIsSavedAndReloadedWithItsItemsAndTaxes() {
        DaoSession s = session();
        Racuni racun = new Racuni();
        racun.setIdOperateri(1L);
        racun.setIdNaciniPlacanja(1L);
        racun.setNacinPlacanja(Common.NACINP_TIP_GOTOVINA);
        racun.setOznakaRacuna(7L);
        racun.setOznakaPP("PP1");
        racun.setOznakaNpuString("1");
        racun.setUkupanIznos(2500);
        racun.setDatumVrijeme(new Date());
        racun.setValuta2("");
        // insert returns the new row id, which the items and the tax row use as their receipt id.
        long id = s.insert(racun);
        s.insert(stavka(id, 200, 1000));
        s.insert(stavka(id, 100, 500));
        // The tax row is built with 2000 and 2500, and after the reload it must report a tax
        // amount of 500.
        s.insert(new RacuniPorezi(null, "PDV", 2000, 2500, id));

        // Without clear() the load could return the cached object; assertNotSame confirms it is a
        // new one.
        s.clear();
        Racuni loaded = s.getRacuniDao().load(id);
        assertNotSame(racun, loaded);
        assertEquals(2, loaded.getRacuniStavkeList().size());
        // An item's receipt resolves to the same object as the loaded receipt, through the
        // session's identity scope.
        assertSame(loaded, loaded.getRacuniStavkeList().get(0).getReceipt());
        assertEquals(500, loaded.getRacuniPoreziList().get(0).getTaxAmount());
        assertEquals("admin", loaded.getOperateri().getOznaka());
        assertTrue(loaded.isPaidInCash());
        // The display number joins receipt number 7, premises "PP1" and device "1" with slashes.
        assertEquals("7/PP1/1", loaded.buildDisplayNumber());
        // A newly saved receipt counts as not fiscalized, and this test's receipt is the only such
        // row.
        assertEquals(1, s.getRacuniDao().queryBuilder().where(RacuniDao.Properties.Fiskaliziran.eq(false)).count());

        // A receipt keeps its lines: the schema refuses to delete it while they exist.
        try {
            s.delete(loaded);
            fail();
        } catch (SQLiteException expected) {
        }
    }

    @Test
    public void orderLinesAreUpdatedAndDeletedUnderTheirHeader() {
        DaoSession s = session();
        NarudzbeHdr hdr = new NarudzbeHdr();
        hdr.setBrojStola(3);
        // The header is inserted first so that it has an id for its lines.
        s.insert(hdr);
        Narudzbe first = narudzba(hdr.getId(), 100);
        Narudzbe second = narudzba(hdr.getId(), 200);
        s.insert(first);
        s.insert(second);
        assertEquals(2, hdr.getOrderItems().size());

        first.setKolicina(300);
        // The lines can be updated and deleted through their own methods because inserting them
        // attached them to the session.
        first.update();
        second.delete();

        s.clear();
        // After clear(), a query by header id shows that both changes reached the database: one
        // line with quantity 300.
        List<Narudzbe> lines = s.getNarudzbeDao().findByNarudzbeHdrId(hdr.getId());
        assertEquals(1, lines.size());
        assertEquals(300, lines.get(0).getQuantity());
    }

    @Test
    public void aFailedUpgradeIsReportedAndKeepsTheOldVersion() {
        // A separate file, so the application's own database is left alone.
        File file = RuntimeEnvironment.getApplication().getDatabasePath("staro.db");
        file.getParentFile().mkdirs();
        // a version-110 file without its tables: the step from 110 cannot alter RACUNI
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(file, null);
        old.setVersion(110);
        old.close();
        try {
            // Opening through the helper triggers the upgrade from version 110, which must throw.
            new FiskalOpenHelper(RuntimeEnvironment.getApplication(), "staro", null).getWritableDatabase();
            fail();
        } catch (SQLiteException expected) {
        }
        // Reopening the file shows version 110 still in place, so the failed upgrade did not mark
        // it as upgraded.
        old = SQLiteDatabase.openOrCreateDatabase(file, null);
        assertEquals(110, old.getVersion());
        old.close();
    }

    @Test
    public void deleteStoMozesOnlyFlagsTheRows() {
        DaoSession s = session();
        new DeleteStoMozes(s).deleteNaciniPlacanja();
        s.clear();
        List<NaciniPlacanja> placanja = s.getNaciniPlacanjaDao().loadAll();
        assertEquals(5, placanja.size());
        for (NaciniPlacanja n : placanja) {
            assertTrue(n.getDeleted());
        }
    }

    /**
     * Builds an item with rate 2500 and tax group 4, the group seeded with the default rate.
     */
    private static RacuniStavke stavka(long idRacuni, long kolicina, long cijena) {
        RacuniStavke stavka = new RacuniStavke();
        stavka.setIdRacuni(idRacuni);
        stavka.setKolicina(kolicina);
        stavka.setCijena(cijena);
        stavka.setStopaPdv(2500);
        stavka.setIdPorezneGrupe(4L);
        return stavka;
    }

    /**
     * Builds an order line with a fixed price of 1000; only the quantity varies between lines.
     */
    private static Narudzbe narudzba(long idNarudzbeHdr, long kolicina) {
        Narudzbe narudzba = new Narudzbe();
        narudzba.setIdNarudzbeHdr(idNarudzbeHdr);
        narudzba.setKolicina(kolicina);
        narudzba.setCijena(1000);
        return narudzba;
    }
}
