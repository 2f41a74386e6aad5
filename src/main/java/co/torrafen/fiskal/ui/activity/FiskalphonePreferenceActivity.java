package co.torrafen.fiskal.ui.activity;

import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatDelegate;

import co.torrafen.fiskal.FiskalApplicationBase;

import net.openid.appauth.AuthorizationService;

/**
 * Base of the settings and info screens: a PreferenceActivity with the support library's action bar
 * through an AppCompatDelegate (the subclasses install its view factory and create it in onCreate,
 * and stop it in onStop), and the authorization service that their Google calls use.
 */
public class FiskalphonePreferenceActivity extends PreferenceActivity {

    protected AuthorizationService accountName;

    private AppCompatDelegate delegate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        accountName = FiskalApplicationBase.createAuthService(this);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        getDelegate().onPostCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        getDelegate().onDestroy();
        accountName.dispose();
    }

    /** The preference list goes into the delegate's content frame, below its action bar. */
    @Override
    public void setContentView(int layoutResID) {
        getDelegate().setContentView(layoutResID);
    }

    public AppCompatDelegate getDelegate() {
        if (delegate == null) {
            delegate = AppCompatDelegate.create(this, null);
        }
        return delegate;
    }

    public AppCompatDelegate getAB() {
        return getDelegate();
    }

    public ActionBar getSupportActionBar() {
        return getDelegate().getSupportActionBar();
    }

    /** A nested preference screen was opened; it opens as a dialog of its own. */
    protected void onNestedScreenClick() {
    }
}
