/*
 * Shared fixture for the report tests, rebuilt before each test. It inserts two tax groups and a
 * second operator, then two articles, and saves three receipts through Common.saveRacun at fixed
 * local times on two days of one month. It then clears the DAO session so that later reads come
 * from the database. Prices are in hundredths of the currency unit and quantities in hundredths of
 * a piece: Kava 1250 is 12.50 and quantity 200 is 2 pieces. That gives totals of 57.50 on the
 * first day, 20.00 on the second and 77.50 overall. Subclasses use the static helpers to idle the
 * looper, format amounts and build timestamps.
 */
package co.torrafen.fiskal.reports;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import co.torrafen.fiskal.FiskalApplicationBase;
import co.torrafen.fiskal.dao.Artikli;
import co.torrafen.fiskal.dao.DaoSession;
import co.torrafen.fiskal.dao.Narudzbe;
import co.torrafen.fiskal.dao.Npu;
import co.torrafen.fiskal.dao.Operateri;
import co.torrafen.fiskal.dao.PorezneGrupe;
import co.torrafen.fiskal.dao.Racuni;
import co.torrafen.fiskal.fiskalizacija.FiskalCertificate;
import co.torrafen.fiskal.util.Common;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.NumberFormat;
import java.util.Calendar;
import java.util.Arrays;
import java.util.Date;

/**
 * Receipts of a known day saved by Common.saveRacun, which the report tests read: on 2 March admin
 * sells 2 x Kava in cash and ana Sok + Kava by card, on 3 March admin sells Sok in cash.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class KnownDayReceipts {

    /**
     * The fields are set in receiptsOfAKnownDay and shared with the subclass tests; kava and sok
     * are the inserted articles, and npu carries the premises code read from the preferences.
     */
    FiskalApplicationBase app;
    DaoSession s;
    FiskalCertificate cert;
    String oznakaNpu;
    Artikli kava, sok;
    Npu npu;

    @Before
    public void receiptsOfAKnownDay() throws Exception {
        app = (FiskalApplicationBase) RuntimeEnvironment.getApplication();
        s = app.getDaoSession();
        cert = FiskalCertificate.forMode(app, true);
        oznakaNpu = FiskalApplicationBase.getPreferences().getOznakaNpu();
        npu = new Npu();
        npu.setOznakaNpu(oznakaNpu);

        // Rates are stored in hundredths of a percent, so the first stored group becomes 25% and
        // the new group below is 13%.
        PorezneGrupe pdv25 = s.getPorezneGrupeDao().loadAll().get(0);
        pdv25.setStopaPdv(2500);
        s.getPorezneGrupeDao().update(pdv25);
        PorezneGrupe pdv13 = new PorezneGrupe(null, "PDV 13", "", 1300, 0, false, null, false, false, "13");
        s.getPorezneGrupeDao().insert(pdv13);
        // Operator 2 is "ana", who sells by card; operator 1 already exists and appears as "admin"
        // in the operator report.
        s.getOperateriDao().insert(new Operateri(2L, false, "", "ana", false, true, true, false, false, 0, null, false, false, false, "2"));
        kava = artikl("Kava", 1250, pdv25);
        sok = artikl("Sok", 2000, pdv13);

        // 2 March: admin 2 x Kava in cash, ana Sok + Kava by card; 3 March: admin Sok in cash
        racun(day(2, 9), 1L, 1L, narudzba(kava, 200));
        racun(day(2, 18), 2L, 2L, narudzba(sok, 100), narudzba(kava, 100));
        racun(day(3, 10), 1L, 1L, narudzba(sok, 100));
        // Clearing the session's cached entities makes the tests read reports and entities as the
        // database holds them.
        s.clear();
    }

    /**
     * Runs every task posted to the main looper and hands the activity back, so a call can be
     * chained as idle(a).findViewById(...).
     */
    static <T extends android.app.Activity> T idle(T activity) {
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * Uses the default locale with exactly two decimals, so an expected total such as 77.5 matches
     * the report's text in whatever locale the test runs, for example "77.50" or "77,50".
     */
    static String amount(double value) {
        NumberFormat f = NumberFormat.getNumberInstance();
        f.setMinimumFractionDigits(2);
        f.setMaximumFractionDigits(2);
        return f.format(value);
    }

    /**
     * clear() also zeroes the milliseconds, so day(2, 9) is exactly 09:00:00.000 local time on the
     * 2nd; tests rely on this to compare against stored receipt dates.
     */
    static long day(int dayOfMonth, int hour) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(2026, Calendar.MARCH, dayOfMonth, hour, 0, 0);
        return c.getTimeInMillis();
    }

    Artikli artikl(String naziv, long cijena, PorezneGrupe pg) {
        Artikli a = new Artikli();
        a.setNaziv(naziv);
        a.setCijena(cijena);
        a.setIdPorezneGrupe(pg.getId());
        s.getArtikliDao().insert(a);
        return a;
    }

    /**
     * The order line copies the article's price, name, ID and tax group; it is read back by its
     * generated ID after the insert.
     */
    Narudzbe narudzba(Artikli a, long kolicina) {
        Narudzbe n = new Narudzbe(null, kolicina, a.getCijena(), 1, 0, a.getNaziv(), true, 1L, a.getId(), a.getIdPorezneGrupe(), 0, 0);
        s.getNarudzbeDao().insert(n);
        return s.getNarudzbeDao().load(n.getId());
    }

    /**
     * Everything except time, operator, payment method and lines is fixed, so the three receipts
     * differ only in those four values.
     */
    Racuni racun(long when, long operater, long nacinPlacanja, Narudzbe... stavke) throws Exception {
        return Common.saveRacun(app, cert, s, Arrays.asList(stavke), operater, nacinPlacanja,
                new Date(when), null, 0, 0, oznakaNpu, false, Common.FormatRacuna.Maloprodajni, null, null, false);
    }
}
