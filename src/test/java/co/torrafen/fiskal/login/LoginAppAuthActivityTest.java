/*
 * Robolectric tests of LoginAppAuthActivity's sign-in through AppAuth. The first test registers a
 * browser package so AppAuth has somewhere to open the sign-in page. It starts the activity with
 * start_auth, takes the serialized AuthorizationRequest from the intents it started, and asks the
 * GoogleApis server for the request URI, expecting a redirect that resolves to
 * RedirectUriReceiverActivity. It then hands the built AuthorizationResponse back through
 * newIntent, polls until the activity finishes, and checks what FiskalPreferences holds. The
 * second test launches the cancel action and checks that the stored login is cleared.
 */
package co.torrafen.fiskal.login;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Looper;

import co.torrafen.fiskal.FiskalPreferences;
import co.torrafen.fiskal.R;

import net.openid.appauth.AuthState;
import net.openid.appauth.AuthorizationRequest;
import net.openid.appauth.AuthorizationResponse;
import net.openid.appauth.RedirectUriReceiverActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPackageManager;

import java.net.HttpURLConnection;
import java.net.URL;

import standin.GoogleApis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginAppAuthActivityTest {

    /** A browser on the device, which AppAuth opens Google's sign-in page in. */
    private static void installBrowser(Application app) {
        // The package is installed with a version and a signature, and its resolve entry points
        // back at the same ApplicationInfo. Browser lookups that describe a browser from its
        // PackageInfo then find a complete package.
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        PackageInfo browser = new PackageInfo();
        browser.packageName = "org.example.browser";
        browser.versionName = "1";
        browser.signatures = new Signature[]{new Signature(new byte[]{1, 2, 3})};
        browser.applicationInfo = new ApplicationInfo();
        browser.applicationInfo.packageName = browser.packageName;
        pm.installPackage(browser);
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = browser.packageName;
        info.activityInfo.name = "org.example.browser.Browser";
        info.activityInfo.applicationInfo = browser.applicationInfo;
        // The filter carries VIEW, BROWSABLE and both http and https. These are the parts a
        // browser query inspects in the ResolveInfo's filter.
        info.filter = new IntentFilter(Intent.ACTION_VIEW);
        info.filter.addCategory(Intent.CATEGORY_BROWSABLE);
        info.filter.addDataScheme("http");
        info.filter.addDataScheme("https");
        // The entry is returned only for queries matching this plain http VIEW intent. That is the
        // kind of intent used to ask which apps can browse.
        pm.addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.example.com")), info);
    }

    @Test
    public void signInThroughGoogleStoresTheAuthState() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        installBrowser(app);
        // The server is stopped in the finally block even when an assertion fails, so a later test
        // can start it again.
        GoogleApis google = GoogleApis.start();
        try {
            // setup() runs create, start and resume. The start_auth extra makes the activity
            // launch the authorization during that pass.
            ActivityController<LoginAppAuthActivity> controller = Robolectric.buildActivity(LoginAppAuthActivity.class,
                    new Intent(app, LoginAppAuthActivity.class).putExtra("start_auth", true)).setup();
            LoginAppAuthActivity activity = controller.get();

            Intent authorization = shadowOf(activity).getNextStartedActivity();
            // Started intents that lack the "authRequest" extra are skipped. If none carries it,
            // authorization ends as null and the next line throws.
            while (authorization != null && authorization.getStringExtra("authRequest") == null) {
                authorization = shadowOf(activity).getNextStartedActivity();
            }
            AuthorizationRequest request = AuthorizationRequest.jsonDeserialize(authorization.getStringExtra("authRequest"));
            // the user consents in the browser and Google sends the browser back to the app
            HttpURLConnection consent = (HttpURLConnection) new URL(request.toUri().toString()).openConnection();
            // Redirects are not followed, so the 302 and its Location header can be read directly.
            // That header is the redirect URI carrying the authorization result.
            consent.setInstanceFollowRedirects(false);
            assertEquals(302, consent.getResponseCode());
            Uri redirect = Uri.parse(consent.getHeaderField("Location"));
            Intent back = new Intent(Intent.ACTION_VIEW, redirect).addCategory(Intent.CATEGORY_BROWSABLE);
            // The redirect must resolve to AppAuth's receiver activity, which only happens if the
            // app's manifest filter matches the redirect's scheme.
            assertEquals(RedirectUriReceiverActivity.class.getName(),
                    app.getPackageManager().resolveActivity(back, 0).activityInfo.name);
            // Instead of running the receiver activity, the response is built from the redirect
            // and sent to LoginAppAuthActivity with ACTION_HANDLE_AUTHORIZATION, the same action
            // its completion path uses.
            Intent response = new AuthorizationResponse.Builder(request)
                    .fromUri(redirect).build().toIntent()
                    .setClass(app, LoginAppAuthActivity.class).setAction(LoginAppAuthActivity.ACTION_HANDLE_AUTHORIZATION);
            controller.newIntent(response);
            // The token exchange finishes asynchronously. Up to 500 rounds of 20 ms (about 10
            // seconds) are allowed, idling the main looper each round so posted results run; the
            // loop stops as soon as the activity finishes.
            for (int i = 0; i < 500 && !activity.isFinishing(); i++) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idle();
            }

            assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
            FiskalPreferences prefs = FiskalPreferences.getInstance(app);
            assertTrue(prefs.getBoolean(R.string.key_google_login, false));
            // The stored state must deserialize and be authorized. The separately stored access
            // token must equal the state's own, and a refresh token must also be stored.
            AuthState state = AuthState.jsonDeserialize(prefs.getString(R.string.key_auth_state, null));
            assertTrue(state.isAuthorized());
            assertEquals(state.getAccessToken(), prefs.getString(R.string.key_access_token, null));
            assertNotNull(prefs.getString(R.string.key_refresh_token, null));
        } finally {
            google.stop();
        }
    }

    @Test
    public void cancelledSignInSignsTheAppOut() {
        Application app = RuntimeEnvironment.getApplication();
        FiskalPreferences prefs = FiskalPreferences.getInstance(app);
        // The preferences start signed in with a token so the test can see both values cleared.
        prefs.setBoolean(R.string.key_google_login, true);
        prefs.setString(R.string.key_access_token, "ya29.star");

        // The cancel action comes in the launch intent itself, together with start_auth. The
        // activity must finish during setup with RESULT_CANCELED rather than start a new
        // authorization.
        LoginAppAuthActivity activity = Robolectric.buildActivity(LoginAppAuthActivity.class,
                new Intent(app, LoginAppAuthActivity.class).putExtra("start_auth", true)
                        .setAction(LoginAppAuthActivity.ACTION_HANDLE_AUTHORIZATION_CANCEL)).setup().get();

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        // The default is true, so a removed key would also fail. The flag must be stored as false.
        assertFalse(prefs.getBoolean(R.string.key_google_login, true));
        assertNull(prefs.getString(R.string.key_access_token, null));
    }
}
