/*
 * Checks the push path under Robolectric: a token refresh starts RegistrationIntentService, and
 * running that service stores a registration ID in the default shared preferences. A broadcast
 * shaped like a Play Services message then opens PushActivity, whose button starts a view intent
 * for the link in the payload. The second test installs the PlayServicesInstalled shadow so that
 * the activity's start-up behaves as it would on a device with Play Services. That test also
 * accepts the EULA before it creates BlagajnaActivity.
 */
package co.torrafen.fiskal.push;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.TextView;

import co.torrafen.fiskal.BlagajnaActivity;
import co.torrafen.fiskal.FiskalPreferences;
import co.torrafen.fiskal.R;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PushTest {
    /**
     * Robolectric's application for the running test; shadowOf(app) records the services and
     * activities started through it.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** The host has no Play Services; a device with them answers SUCCESS. */
    @Implements(GoogleApiAvailability.class)
    public static class PlayServicesInstalled {
        @Implementation
        public int isGooglePlayServicesAvailable(Context context) {
            return ConnectionResult.SUCCESS;
        }
    }

    @Test
    public void tokenRefreshRegistersWithTheHub() {
        // Calling onTokenRefresh directly should only queue a start of RegistrationIntentService,
        // which the next line reads back from the shadow.
        Robolectric.buildService(MyInstanceIDService.class).create().get().onTokenRefresh();
        Intent intent = shadowOf(app).getNextStartedService();
        assertEquals(RegistrationIntentService.class.getName(), intent.getComponent().getClassName());

        // Robolectric does not run the queued service by itself, so the test builds it with the
        // same intent and calls onHandleIntent synchronously.
        Robolectric.buildService(RegistrationIntentService.class, intent).create().get().onHandleIntent(intent);
        // The string only has to exist; the test does not check what it contains.
        assertNotNull(PreferenceManager.getDefaultSharedPreferences(app).getString("registrationID", null));
    }

    @Test
    @Config(shadows = PlayServicesInstalled.class)
    public void pushOpensItsScreenAndTheButtonItsLink() {
        Bundle bundle = new Bundle();
        // The payload travels as JSON in the "data_link" extra, and its message and button strings
        // are compared against the screen further down.
        bundle.putString("data_link", "{\"title\":\"Novo\",\"message\":\"Nova verzija\",\"button\":\"Otvori\",\"url\":\"http://updates.example/novo\"}");
        // the app's start registers its handler; the push arrives as the Play Services broadcast
        FiskalPreferences.getInstance(app).setBoolean(R.string.key_eula_prihvacena, true);
        Robolectric.buildActivity(BlagajnaActivity.class).create();
        // Creating the activity starts RegistrationIntentService, and that start sits in the queue
        // ahead of any activity the push opens.
        assertEquals(RegistrationIntentService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtras(bundle));
        // Registered receivers run on the main looper, so the broadcast is not handled until the
        // looper is idled.
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(PushActivity.class.getName(), started.getComponent().getClassName());

        // setup() takes the activity through create, start and resume, so its views hold the
        // payload's texts by the time they are read.
        PushActivity activity = Robolectric.buildActivity(PushActivity.class, started).setup().get();
        assertEquals("Nova verzija", ((TextView) activity.findViewById(R.id.push_message)).getText().toString());
        assertEquals("Otvori", ((TextView) activity.findViewById(R.id.push_button)).getText().toString());

        // ButterKnife's debouncing click flag is static and outlives the main looper of earlier tests,
        // so the bound click method is called as the button's listener calls it
        activity.onClick();
        // The click has to turn the payload's "url" into an ACTION_VIEW intent carrying that URL
        // as its data.
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://updates.example/novo", view.getDataString());
    }
}
