/*
 * Seeds a new database with defaults: five payment methods, one operator, one tax group and a
 * settings row built from device preferences. runInitialSetup runs these steps in that order on
 * the session passed to the constructor. Each insert step first empties its table with deleteAll,
 * so a second run replaces the rows with the same fixed ids instead of adding duplicates. The
 * first exception stops the remaining steps and is reported through Common.showError with the
 * stored context.
 */
package co.torrafen.fiskal.db;

import android.content.Context;

import co.torrafen.fiskal.FiskalApplicationBase;
import co.torrafen.fiskal.FiskalPreferences;
import co.torrafen.fiskal.R;
import co.torrafen.fiskal.dao.DaoSession;
import co.torrafen.fiskal.dao.NaciniPlacanja;
import co.torrafen.fiskal.dao.NaciniPlacanjaDao;
import co.torrafen.fiskal.dao.Operateri;
import co.torrafen.fiskal.dao.OperateriDao;
import co.torrafen.fiskal.dao.PorezneGrupe;
import co.torrafen.fiskal.dao.PorezneGrupeDao;
import co.torrafen.fiskal.dao.Postavke;
import co.torrafen.fiskal.util.Common;

public class InicijalniSetupBaze {

    private DaoSession daoSession;

    private final Context context;

    public InicijalniSetupBaze(Context context, DaoSession daoSession) {

        this.context = context;
        this.daoSession = daoSession;
    }

    public void runInitialSetup() {

        try {
            insertPaymentMethods();
            insertOperators();
            insertTaxGroups();

            FiskalPreferences preferences = FiskalPreferences.getInstance(context);
            // Settings come from the preferences object rather than from fixed values. They are
            // inserted as a new row only after the three tables above have been filled.
            Postavke PostavkeNaUredjaju = preferences.loadPostavke(null);

            daoSession.getPostavkeDao().insert(PostavkeNaUredjaju);

        } catch (Exception e) {
            Common.showError(context, e);
        }
    }

    private void insertPaymentMethods() {
        NaciniPlacanjaDao dao = daoSession.getNaciniPlacanjaDao();
        dao.deleteAll();

        // Ids 1 to 5 go with the codes "1" to "5". Names come from string resources, so they are
        // stored in the device language in use when the database is created.
        dao.insert(new NaciniPlacanja(1L, context.getString(R.string.fiskalizacija_nacinPacanjaGotovina),
                Common.NACINP_TIP_GOTOVINA, Boolean.FALSE,true,true,"1", Boolean.FALSE));
        dao.insert(new NaciniPlacanja(2L, context.getString(R.string.fiskalizacija_nacinPacanjaKartice),
                Common.NACINP_TIP_KARTICE, Boolean.FALSE,true,true,"2", Boolean.FALSE));
        dao.insert(new NaciniPlacanja(3L, context.getString(R.string.fiskalizacija_nacinPacanjaTransakcijski),
                Common.NACINP_TIP_TRANSAKCIJSKI, Boolean.FALSE,true,true,"3", Boolean.FALSE));
        dao.insert(new NaciniPlacanja(4L, context.getString(R.string.fiskalizacija_nacinPacanjaCekovi),
                Common.NACINP_TIP_CEKOVI, Boolean.FALSE,true,true,"4", Boolean.FALSE));
        dao.insert(new NaciniPlacanja(5L, context.getString(R.string.fiskalizacija_nacinPacanjaOstalo),
                Common.NACINP_TIP_OSTALO,  Boolean.FALSE,true,true,"5", Boolean.FALSE));
    }

    private void insertOperators() {
        OperateriDao dao = daoSession.getOperateriDao();
        dao.deleteAll();

        // Leaves exactly one operator, with id 1, the string "admin" and code "1".
        dao.insert(new Operateri(1L, Boolean.FALSE,"","admin",true,true,
                true,true,true, 0, null, true,
                true, Boolean.FALSE, "1"));
    }

    private void insertTaxGroups() {
        PorezneGrupeDao dao = daoSession.getPorezneGrupeDao();
        dao.deleteAll();

        // The single tax group gets id 4 and code "4". Its rate is the default of
        // FiskalApplicationBase.mCountry, so the seeded rate depends on that country being set
        // before the database is created.
        dao.insert(new PorezneGrupe(4L, FiskalApplicationBase.getResourceString(R.string.QuickSetupActivity_pdv_naziv),
                "", FiskalApplicationBase.mCountry.getDefaultTaxRate(), 0, false, null, true, true, "4"));
    }
}
