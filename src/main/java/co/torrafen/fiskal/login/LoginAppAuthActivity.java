/*
 * Runs an OAuth authorization-code login against Google accounts through the AppAuth library and
 * returns the resulting tokens to the caller as an activity result. A caller starts it with launch
 * and start_auth set, so onCreate passes the launch intent to handleIntent, which opens the
 * authorization request. The answer arrives as an intent with one of two custom actions, which
 * onNewIntent also hands to handleIntent. A returned code is exchanged for tokens; these are
 * stored in preferences with the serialized AuthState before the activity finishes, while every
 * failure path clears the stored tokens instead. buildCredential later rebuilds a Google API
 * credential from those stored values.
 */
package co.torrafen.fiskal.login;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import co.torrafen.fiskal.FiskalPreferences;
import co.torrafen.fiskal.R;
import co.torrafen.fiskal.print.PrinteriRefresh;
import co.torrafen.fiskal.ui.activity.BazniActivity;

import com.google.api.client.auth.oauth2.Credential;
import com.google.api.client.googleapis.auth.oauth2.GoogleCredential;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.json.jackson2.JacksonFactory;

import com.crash.report.ErrorReporter;

import timber.log.Timber;

import java.util.Arrays;

import net.openid.appauth.AuthState;
import net.openid.appauth.AuthorizationException;
import net.openid.appauth.AuthorizationRequest;
import net.openid.appauth.AuthorizationResponse;
import net.openid.appauth.AuthorizationService;
import net.openid.appauth.AuthorizationServiceConfiguration;
import net.openid.appauth.TokenResponse;

import org.json.JSONException;

public class LoginAppAuthActivity extends BazniActivity {


    /**
     * Starts the login for a result under request code loginResult; onCreate only begins
     * authorization when startAuth is true, otherwise the activity opens and does nothing.
     */
    public static void launch(Activity fiskalniActivity, boolean startAuth, int loginResult) {
        Intent gal = new Intent(fiskalniActivity, LoginAppAuthActivity.class);
        gal.putExtra("start_auth", startAuth);
        fiskalniActivity.startActivityForResult(gal, loginResult);
    }



    /**
     * Actions set on the two PendingIntents built in startAuth, so handleIntent can tell a
     * completed authorization from a canceled one when the answer comes back.
     */
    public static final String ACTION_HANDLE_AUTHORIZATION = "com.fiskalphone.HANDLE_AUTHORIZATION_RESPONSE";
    public static final String ACTION_HANDLE_AUTHORIZATION_CANCEL = "com.fiskalphone.HANDLE_AUTHORIZATION_CANCEL_RESPONSE";

    /**
     * Extra keys of the result intent: finishWithTokens fills the first three with RESULT_OK, and
     * finishWithError fills KEY_ERROR_MESSAGE with RESULT_CANCELED.
     */
    public static final String KEY_ACCESS_TOKEN = "access_token";
    public static final String KEY_REFRESH_TOKEN = "refresh_token";
    public static final String KEY_EXPIRATION_TIME = "expiration_time";
    public static final String KEY_ERROR_MESSAGE = "error_message";


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Only on a fresh start: when the activity is recreated with saved state, skipping this
        // avoids opening a second authorization request.
        if (savedInstanceState == null) {
            Intent intent = getIntent();
            boolean startAuth = intent.getBooleanExtra("start_auth", false);
            if (startAuth) {
                // The launch intent carries no action, so handleIntent falls through to startAuth.
                handleIntent(getIntent());
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        handleIntent(intent);
    }

    private void handleIntent(Intent intent) {
        if (intent != null) {
            if (ACTION_HANDLE_AUTHORIZATION.equals(intent.getAction())) {
                handleAuthResponse(intent);
                return;
            } else if (ACTION_HANDLE_AUTHORIZATION_CANCEL.equals(intent.getAction())) {
                finishWithError(new Exception("Authorization canceled"));
                return;
            }
        }

        // If the request is not authorization or cancel, start authorization.
        startAuth();
    }

    private void startAuth() {
        // Removes every cookie in the WebView cookie store before a new authorization request is
        // built.
        CookieSyncManager.createInstance(this);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.removeAllCookie();
        // Google account service endpoints are fixed, so the configuration is built statically.
        AuthorizationServiceConfiguration serviceConfig = new AuthorizationServiceConfiguration(
                Uri.parse("https://accounts.google.com/o/oauth2/v2/auth"),
                Uri.parse("https://www.googleapis.com/oauth2/v4/token"),
                null);

        Uri redirectUri = Uri.parse("co.torrafen.fiskal.demo:/oauth2callback");


        // Response type "code" makes the redirect carry an authorization code, which
        // handleAuthResponse exchanges for tokens; all listed scopes are requested in one consent.
        AuthorizationRequest authRequest = new AuthorizationRequest.Builder(
                serviceConfig,
                getString(R.string.google_api_client_id),
                "code",
                redirectUri)
                .setScopes(Arrays.asList(new String[]{
                        "https://www.googleapis.com/auth/drive",
                        "https://spreadsheets.google.com/feeds",
                        "https://docs.google.com/feeds",
                        "https://www.googleapis.com/auth/cloudprint",
                        "https://mail.google.com",
                        "https://www.googleapis.com/auth/userinfo.email"
                })).build();

        // Both PendingIntents use request code 1 and no flags. They stay distinct because Intent
        // equality includes the action, so the cancel intent does not replace the completion
        // intent.
        Intent gal = new Intent(this, LoginAppAuthActivity.class).setAction(ACTION_HANDLE_AUTHORIZATION);
        Intent cancel = new Intent(this, LoginAppAuthActivity.class).setAction(ACTION_HANDLE_AUTHORIZATION_CANCEL);
        // Perform the auth request.
        authService.performAuthorizationRequest(authRequest,
                PendingIntent.getActivity(this, 1, gal, 0),
                PendingIntent.getActivity(this, 1, cancel, 0));
    }


    private void handleAuthResponse(Intent intent) {
        AuthorizationResponse authorizationResponse = AuthorizationResponse.fromIntent(intent);
        AuthorizationException authorizationException = AuthorizationException.fromIntent(intent);
        // Both halves of the answer go into the AuthState so the token response can be merged into
        // it later and the whole state serialized.
        final AuthState authState = new AuthState(authorizationResponse, authorizationException);

        if (authorizationException != null) {
            finishWithError(authorizationException);
        }
        // The redirect holds only a code; tokens arrive asynchronously in the callback below, and
        // that callback is where the activity finishes.
        if (authorizationResponse != null) {
            // Exchange the authorization code for a token.
            authService.performTokenRequest(authorizationResponse.createTokenExchangeRequest(), new AuthorizationService.TokenResponseCallback() {
                @Override
                public void onTokenRequestCompleted(TokenResponse tokenResponse, AuthorizationException exception) {
                    if (exception != null) {
                        Timber.w(exception, "Token Exchange failed");
                        finishWithError(exception);
                    } else if (tokenResponse != null) {
                        // Merges the tokens into the state so the serialized copy keeps the
                        // refresh token that buildCredential later uses to obtain fresh access
                        // tokens.
                        authState.update(tokenResponse, exception);

                        // Saving the state
                        mPrefs.setString(R.string.key_auth_state, authState.jsonSerializeString());

                        Timber.i("Token Exchange success");
                        // A missing expiration time is passed on as 0L, because both the extra and
                        // the preference hold a primitive long.
                        finishWithTokens(tokenResponse.accessToken, tokenResponse.refreshToken, tokenResponse.accessTokenExpirationTime == null ? 0L : tokenResponse.accessTokenExpirationTime);
                    } else {
                        Timber.w("Token Exchange failed");
                        finishWithError(new Exception("Token exchange failed"));
                    }
                }
            });
        }
    }

    /**
     * Returns the tokens to the caller and also persists them, sets the Google login flag and
     * starts the PrinteriRefresh service before closing.
     */
    private void finishWithTokens(String accessToken, String refreshToken,
                                  long expiration) {
        Intent intent = new Intent();

        intent.putExtra(KEY_ACCESS_TOKEN, accessToken);
        intent.putExtra(KEY_REFRESH_TOKEN, refreshToken);
        intent.putExtra(KEY_EXPIRATION_TIME, expiration);

        setResult(RESULT_OK, intent);
        mPrefs.setString(R.string.key_access_token, accessToken);
        mPrefs.setString(R.string.key_refresh_token, refreshToken);
        mPrefs.setLong(R.string.key_expiration_time, expiration);
        mPrefs.setBoolean(R.string.key_google_login, true);
        startService(new Intent(this, PrinteriRefresh.class));

        finish();
    }

    /**
     * Counterpart of finishWithTokens. It reports the exception, removes tokens stored by an
     * earlier login and clears the login flag. ex must be non-null because its message is read.
     */
    private void finishWithError(Exception ex) {
        ErrorReporter.logException(ex);
        mPrefs.removePreference(R.string.key_access_token);
        mPrefs.removePreference(R.string.key_refresh_token);
        mPrefs.removePreference(R.string.key_expiration_time);
        mPrefs.setBoolean(R.string.key_google_login, false);
        Intent intent = new Intent();
        intent.putExtra(KEY_ERROR_MESSAGE, ex.getMessage());
        setResult(RESULT_CANCELED, intent);
        finish();
    }

    /**
     * Builds a Google API credential from stored preferences. It takes any Context, so it can run
     * outside this activity, for example on the worker thread in MonetaSetupActivity.
     */
    public static Credential buildCredential(final Context context, AuthorizationService authService) {
        final FiskalPreferences prefs = FiskalPreferences.getInstance(context);
        String serializedAuthState = prefs.getString(R.string.key_auth_state, null);
        AuthState authState;
        try {
            // When no state is saved, or the JSON below cannot be read, the result is an empty
            // AuthState with no refresh token; the stored preference values are then used as they
            // are.
            if (serializedAuthState == null) {
                authState = new AuthState();
            } else {
                authState = AuthState.jsonDeserialize(serializedAuthState);
            }
        } catch (JSONException e) {
            Timber.e(e);
            authState = new AuthState();
        }

        // AppAuth hands the action a valid access token, refreshing it first when needed. Only a
        // successful result overwrites the stored access token; an error is only logged.
        authState.performActionWithFreshTokens(authService, new AuthState.AuthStateAction() {
            @Override
            public void execute(String accessToken, String idToken, AuthorizationException ex) {
                if (ex != null) {
                    Timber.e(ex);
                } else {
                    prefs.setString(R.string.key_access_token, accessToken);
                }
            }
        });
        // Reads whatever access token is stored at this moment, so a refresh whose callback has
        // not yet run is not reflected here; a missing preference yields an empty string.
        String accessToken = prefs.getString(R.string.key_access_token, "");
        String refreshToken = prefs.getString(R.string.key_refresh_token, "");
        NetHttpTransport mtransport = new NetHttpTransport();
        JacksonFactory jsonFactory = new JacksonFactory();
        // The client id and secret let the credential request a new access token with the refresh
        // token set below.
        GoogleCredential credential = new GoogleCredential.Builder()
                .setJsonFactory(jsonFactory)
                .setTransport(mtransport)
                .setClientSecrets(context.getString(R.string.google_api_client_id),
                        context.getString(R.string.google_api_client_secret))
                .build();
        credential.setAccessToken(accessToken);
        credential.setRefreshToken(refreshToken);
        return credential;
    }
}
