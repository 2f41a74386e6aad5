package co.torrafen.fiskal;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Handler;

import co.torrafen.fiskal.dao.DaoMaster;
import co.torrafen.fiskal.dao.DaoSession;
import co.torrafen.fiskal.db.FiskalOpenHelper;
import co.torrafen.fiskal.fiskalizacija.FiskalCertificate;
import co.torrafen.fiskal.util.AnalyticsFiskalphone;
import co.torrafen.fiskal.util.Common;
import co.torrafen.fiskal.versions.Country;
import co.torrafen.fiskal.versions.Flavours;

import com.squareup.otto.Bus;

import net.openid.appauth.AuthorizationService;

/**
 * The application: preferences, the database of the current work mode, the event bus, the
 * analytics tracker, the country of the build flavour and string lookups for code without a
 * Context.
 */
public abstract class FiskalApplicationBase extends Application {

    /**
     * The build flavour, one setting "country[,price[,partner]]" read once at start from the
     * system property fiskal.flavour; Croatia when unset.
     */
    public static Flavours.Country flavourCountry = Flavours.Country.hr;
    public static Flavours.Price flavourPrice = Flavours.Price.free;
    public static Flavours.Partner flavourPartner = Flavours.Partner.demo;
    public static Country mCountry;
    public static FiskalPreferences mPrefs;

    private static FiskalApplicationBase instance;
    private static final Bus bus = new Bus();
    private static AnalyticsFiskalphone tracker;

    private FiskalOpenHelper openHelper;
    private DaoSession daoSession;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        String[] flavour = System.getProperty("fiskal.flavour", "hr").split(",");
        flavourCountry = Flavours.Country.valueOf(flavour[0]);
        flavourPrice = Flavours.Price.valueOf(flavour.length > 1 ? flavour[1] : "free");
        flavourPartner = Flavours.Partner.valueOf(flavour.length > 2 ? flavour[2] : "demo");
        mCountry = flavourCountry.createCountry();
        // one process holds one application; the preferences follow its context
        FiskalPreferences.instance = null;
        mPrefs = FiskalPreferences.getInstance(this);
        openDatabase(mPrefs.getString(R.string.key_mode, R.string.default_mode));
    }

    public static FiskalPreferences getPreferences() {
        return mPrefs;
    }

    public static Bus getBus() {
        return bus;
    }

    public static AnalyticsFiskalphone getTracker() {
        if (tracker == null) {
            tracker = new AnalyticsFiskalphone(instance);
        }
        return tracker;
    }

    public static AuthorizationService createAuthService(Context context) {
        return new AuthorizationService(context);
    }

    public static String getResourceString(int resId) {
        return instance.getString(resId);
    }

    /**
     * Looks a string resource up by its name; an unknown name gives null.
     */
    public static String getStringByName(String name) {
        int resId = instance.getResources().getIdentifier(name, "string", instance.getPackageName());
        return resId == 0 ? null : instance.getString(resId);
    }

    public static String[] getStringArray(int resId) {
        return instance.getResources().getStringArray(resId);
    }

    public DaoSession getDaoSession() {
        return daoSession;
    }

    /**
     * The certificate of the current work mode: the demo certificate outside the normal mode.
     */
    public FiskalCertificate getCertificate() throws FiskalCertificate.FiskalCertificateException {
        return FiskalCertificate.forCurrentMode(this);
    }

    /**
     * Nothing in the app reads the current activity back; screens announce themselves here.
     */
    public void setCurrentActivity(Activity activity) {
    }

    /**
     * Closes the database of the current work mode and opens the one of mode (created and seeded
     * on first use). The handler gets what 1 with the new DaoSession, or what 0 with the exception.
     */
    public void switchDatabase(String mode, Handler handler) {
        android.os.Message msg = handler.obtainMessage();
        try {
            openDatabase(mode);
            msg.what = 1;
            msg.obj = daoSession;
        } catch (Exception e) {
            msg.what = 0;
            msg.obj = e;
        }
        msg.sendToTarget();
    }

    /**
     * The normal mode works on Common.DBNAME; each other mode has a database of its own.
     */
    private void openDatabase(String mode) {
        if (openHelper != null) {
            openHelper.close();
        }
        String name = Common.MODE_NORMAL.equals(mode) ? Common.DBNAME : mode + "_" + Common.DBNAME;
        openHelper = new FiskalOpenHelper(this, name, null);
        daoSession = new DaoMaster(openHelper.getWritableDatabase()).newSession();
    }
}
