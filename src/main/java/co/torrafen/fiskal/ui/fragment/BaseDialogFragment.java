/*
 * Gives dialog fragments an AuthorizationService that lives from onCreate to onDestroy.
 */
package co.torrafen.fiskal.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import co.torrafen.fiskal.FiskalApplicationBase;

import net.openid.appauth.AuthorizationService;

/**
 * Dialog fragment with the Google authorization service its subclasses build credentials from.
 */
public class BaseDialogFragment extends DialogFragment {

    protected AuthorizationService authService;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created after super.onCreate and released in onDestroy; subclasses may use it only
        // between these two calls.
        authService = FiskalApplicationBase.createAuthService(getActivity());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Disposed after super.onDestroy, so subclass teardown that runs before it can still use
        // the service.
        authService.dispose();
    }
}
