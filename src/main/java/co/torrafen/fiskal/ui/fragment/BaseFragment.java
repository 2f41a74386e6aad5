/*
 * Gives fragments an AuthorizationService, named account, that lives from onCreate to onDestroy.
 */
package co.torrafen.fiskal.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import co.torrafen.fiskal.FiskalApplicationBase;

import net.openid.appauth.AuthorizationService;

/**
 * Fragment with the Google authorization service its subclasses build credentials from.
 */
public class BaseFragment extends Fragment {

    protected AuthorizationService account;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created once per fragment instance in onCreate; subclasses use it only until onDestroy.
        account = FiskalApplicationBase.createAuthService(getActivity());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Disposed after super.onDestroy, so the field must not be used afterwards.
        account.dispose();
    }
}
