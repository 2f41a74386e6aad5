/*
 * Base activity that the app's screens extend. onCreate sets up, in order, the auth service, the
 * preferences, the error-report identity, the DAO session and the action bar. It then removes
 * cache entries older than a week, and in normal mode also orphaned spool files. Finally it
 * resolves the active operator through login(). The resolved operator sits in a static field that
 * every subclass shares, and onStart runs login again whenever that field is null. Subclasses can
 * use mPrefs, mDaoSession and mOperater only after super.onCreate has returned.
 */
package co.torrafen.fiskal.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MenuItem;
import android.widget.Toast;

import butterknife.ButterKnife;

import co.torrafen.fiskal.FiskalApplicationBase;
import co.torrafen.fiskal.FiskalException;
import co.torrafen.fiskal.FiskalPreferences;
import co.torrafen.fiskal.R;
import co.torrafen.fiskal.dao.DaoSession;
import co.torrafen.fiskal.dao.Operateri;
import co.torrafen.fiskal.dao.OperateriDao;
import co.torrafen.fiskal.push.MyHandler;
import co.torrafen.fiskal.push.RegistrationIntentService;
import co.torrafen.fiskal.ui.fragment.OperaterLoginFragment;
import co.torrafen.fiskal.util.Common;

import com.crash.report.ErrorReporter;
import com.squareup.otto.Bus;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.microsoft.windowsazure.notifications.NotificationsManager;


import java.util.Calendar;
import java.util.List;

import net.openid.appauth.AuthorizationService;

public class BazniActivity extends AppCompatActivity implements OperaterLoginFragment.OnOperaterLoginListener {

    /**
     * Static, so every activity built on this class sees the same operator. It is written by
     * login, promijeniOperatera and onOperaterSeLogirao, and null means none is resolved yet.
     */
    public static Operateri  mOperater;
    public volatile DaoSession mDaoSession;
    /**
     * Mirrors the id stored under key_operater_aktivni_id, where -1 means no operator.
     */
    public long mIdOperatera;

    protected AuthorizationService authService;
    protected FiskalPreferences mPrefs;

    /**
     * Registered in onResume and unregistered in onPause, so bus events reach this activity only
     * while it is in the foreground.
     */
    private Bus bus = FiskalApplicationBase.getBus();

    @Override
    protected void onResume() {
        super.onResume();
        bus.register(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        bus.unregister(this);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A failing dispose is reported rather than thrown, so destruction still completes.
        try {
            authService.dispose();
        } catch (Exception e) {
            ErrorReporter.logException(e);
        }
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        ButterKnife.bind(this);
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {

        ((FiskalApplicationBase) getApplication()).setCurrentActivity(this);
        super.onCreate(savedInstanceState);

        authService = FiskalApplicationBase.createAuthService(this);

        mPrefs = FiskalPreferences.getInstance(getApplicationContext());
        // The reported user is "oib/pp/npu". Each preference that is missing shows up as "?", for
        // example "?/?/" followed by the device label on a fresh install.
        ErrorReporter.setUser(
                mPrefs.getString(R.string.key_oib_poduzetnika, "?")+
                        "/"+mPrefs.getString(R.string.key_oznaka_pp,"?")+"/"
                        +mPrefs.getOznakaNpu()
        );
        ErrorReporter.setEmail(mPrefs.getString(R.string.key_email,"?"));
        ErrorReporter.setCustomKey("način rada",mPrefs.getString(R.string.key_mode,"?"));

        Log.d("FiskalPhone", "BazniActivity onCreate");
        // With readAgain false, the defaults from pref_sve are written only if they have never
        // been applied before, so user changes are kept.
        PreferenceManager.setDefaultValues(this, R.xml.pref_sve, false);

        mDaoSession = ((FiskalApplicationBase) this.getApplication()).getDaoSession();


        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setLogo(R.mipmap.ic_launcher);
            actionBar.setDisplayHomeAsUpEnabled(false);
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayUseLogoEnabled(true);

        }

        // The cutoff is now minus 168 hours. Any exception from the cleanup or the analytics id is
        // shown to the user but does not stop login below.
        try {
            Calendar aWeekAgo = Calendar.getInstance();
            aWeekAgo.add(Calendar.HOUR,-7*24);
            Common.cleanCache(this, mDaoSession, aWeekAgo.getTimeInMillis());
            // The mode defaults to training here, so a missing mode preference skips the orphan
            // spool cleanup.
            if (FiskalApplicationBase.getPreferences().getString(R.string.key_mode,Common.MODE_TRAINING).equals(Common.MODE_NORMAL)) {
                Common.cleanOrphanSpoolFiles(this, mDaoSession); // samo ne u trening modu!!!
            }
            FlurryAgent.setUserId(mPrefs.getString(R.string.key_oib_poduzetnika,"?"));
        } catch (Exception e) {
            Common.showError(this,e);
        }

        // onStart follows and calls login again while mOperater is still null, for example when
        // the selection dialog is open.
        login();
    }

    @Override
    protected void onStart() {
        super.onStart();
        FlurryAgent.onStartSession(this);
        if (mOperater==null) {
            login();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        FlurryAgent.onEndSession(this);
    }

    /**
     * Logs the event and clears the active operator, which also stores -1, so the next login has
     * to resolve an operator again.
     */
    protected void logout(int trajanje) {
        FiskalApplicationBase.getTracker().logFirebaseEvent("OPERATER_LOGOUT ");

        promijeniOperatera(null);
    }

    /**
     * Resolves the operator in this order. First, a non-deleted operator whose id matches the
     * stored id. Failing that, with two or more non-deleted operators a selection dialog is shown;
     * with exactly one, that operator is adopted and its id persisted; with none, an error is
     * shown. Example: stored id -1 and three operators gives the dialog, and mOperater stays null
     * until onOperaterSeLogirao.
     */
    protected void login() {

        mIdOperatera = mPrefs.getLong(R.string.key_operater_aktivni_id, -1L);

        List<Operateri> lista = mDaoSession.getOperateriDao().queryBuilder()
                .where(OperateriDao.Properties.Deleted.eq(false),OperateriDao.Properties.Id.eq(mIdOperatera))
                .limit(1)
                .build()
                .list();
        if (!lista.isEmpty()) {
            // operater je u postavkama

            mOperater = lista.get(0);

        } else {

            List<Operateri> operateri = mDaoSession.getOperateriDao().queryBuilder()
                    .where(OperateriDao.Properties.Deleted.eq(false))
                    .build().list();
            if (operateri.size()>1) {

                // The tag check keeps a dialog already in the fragment manager from being shown a
                // second time.
                if (getSupportFragmentManager().findFragmentByTag("dialog")==null) {
                    DialogFragment login = OperaterLoginFragment.newInstance();
                    login.show(getSupportFragmentManager(), "dialog");
                }
            }
            else {
                if (operateri.size()>0) {
                    mOperater = operateri.get(0);
                    mIdOperatera = mOperater.getId();
                    // Persisting the id lets the next login match it in the first query.
                    mPrefs.setLong(R.string.key_operater_aktivni_id,mIdOperatera);
                } else {
                    Common.showError(this,new FiskalException(getString(R.string.errNema_nijednog_operatera)));
                }
            }
        }
    }


    /**
     * A null operator is stored as id -1. The preference is written before the static field, so
     * both describe the same operator.
     */
    private void promijeniOperatera(Operateri o) {
        mIdOperatera = -1;
        if (o!=null) mIdOperatera = o.getId();
        mPrefs.setLong(R.string.key_operater_aktivni_id,mIdOperatera);
        mOperater = o;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The home button is enabled but not shown as Up, so tapping the logo closes this activity
        // instead of navigating to a parent.
        if (id == android.R.id.home) {
            // Respond to the action bar's Up/Home button
            this.finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onOperaterSeLogirao(Operateri operater) {
        mOperater = operater;

        promijeniOperatera(operater);

    }

    @Override
    public void onPogresnaLozina() {

    }

    /**
     * Returns true and shows one toast when work must be blocked. That happens in normal mode when
     * the country requires fiscalization and it is not set up, or otherwise in normal mode when
     * the active operator's tax number is invalid. Outside normal mode it returns false. The
     * second check reads mOperater, so an operator must be resolved whenever the mode is normal.
     */
    protected boolean zabraniRadAkoNemaUvjeta() {
        boolean zabraniRad  =  false;

        if (
                mPrefs.getString(R.string.key_mode,R.string.default_mode).equals(Common.MODE_NORMAL)
                        && FiskalApplicationBase.mCountry.isFiscalizationEnabled()
                        &&  !mPrefs.getBoolean(R.string.key_fiskalizacija,false))
        {
            zabraniRad = true;
            Toast.makeText(BazniActivity.this, getString(R.string.BlagajnaActivityBase_fiskalizacijaNijePodesena_toast), Toast.LENGTH_SHORT).show();
        } else
        if (mPrefs.getString(R.string.key_mode,R.string.default_mode).equals(Common.MODE_NORMAL)
                && !FiskalApplicationBase.mCountry.isValidTaxNumber(mOperater.getOib())) {
            zabraniRad = true;
            Toast.makeText(BazniActivity.this, getString(R.string.BlagajnaActivityBase_aktivni_operater_nema_ispravan_oib_toast), Toast.LENGTH_SHORT).show();
        }

        return zabraniRad;
    }


    private boolean checkPlayServices() {
        boolean result;
        GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
        int resultCode = apiAvailability.isGooglePlayServicesAvailable(this);
        // Any result other than SUCCESS counts as unavailable; the failure is only logged and the
        // user is not prompted.
        if (resultCode != ConnectionResult.SUCCESS) {
            ErrorReporter.logMessage("This device is not supported by Google Play Services.");
            ErrorReporter.logMessage("This device is not supported by Google Play Services.");
            result = false;
        } else
            result = true;

        return result;
    }

    /**
     * Does nothing without Play Services. Otherwise it registers MyHandler for incoming
     * notifications using the configured sender id, then starts RegistrationIntentService to
     * register the device.
     */
    public void registerWithNotificationHubs() {

        ErrorReporter.logMessage("Registering with Notification Hubs");

        if (checkPlayServices()) {
            NotificationsManager.handleNotifications(this, getString(R.string.push_gcm_sender_id), MyHandler.class);
            Intent location = new Intent(this, RegistrationIntentService.class);
            startService(location);
        }
    }



}
