package co.torrafen.fiskal;

import co.torrafen.fiskal.moneta.Service;
import co.torrafen.fiskal.util.Common;

import com.flurry.android.FlurryAgent;

/**
 * The application class the manifest names.
 */
public class FiskalPhoneApplication extends FiskalApplicationBase {

    @Override
    public void onCreate() {
        super.onCreate();
        // the analytics key goes to the agent once; screens then start their sessions with
        // FlurryAgent.onStartSession(Context)
        new FlurryAgent.Builder().build(this, Common.FLURRY_DEMO_API_KEY);
        getTracker().reportSettings(getDaoSession());
        // the Moneta connection set up before the restart, built as SettingsActivity builds it
        if (getPreferences().getBoolean(R.string.key_moneta_set_up, false)) {
            Service.createSslSocketFactoryInBackground(getApplicationContext());
        }
    }
}
