/*
 * Gives list fragments an AuthorizationService, named authConfig, that lives from onCreate to
 * onDestroy.
 */
package co.torrafen.fiskal.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.ListFragment;

import co.torrafen.fiskal.FiskalApplicationBase;

import net.openid.appauth.AuthorizationService;

/**
 * List fragment with the Google authorization service its subclasses build credentials from.
 */
public class BaseListFragment extends ListFragment {

    protected AuthorizationService authConfig;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created once per fragment instance in onCreate; subclasses use it only until onDestroy.
        authConfig = FiskalApplicationBase.createAuthService(getActivity());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Disposed after super.onDestroy, so the field must not be used afterwards.
        authConfig.dispose();
    }
}
