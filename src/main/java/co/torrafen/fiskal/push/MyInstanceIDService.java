/*
 * When the instance ID token is refreshed, starts RegistrationIntentService so a new token is
 * fetched and registered again.
 */
package co.torrafen.fiskal.push;

import android.content.Intent;

import com.google.android.gms.iid.InstanceIDListenerService;

import timber.log.Timber;

public class MyInstanceIDService extends InstanceIDListenerService {

    @Override
    public void onTokenRefresh() {
        Timber.d("Refreshing GCM Registration Token");
        Intent intent = new Intent(this, RegistrationIntentService.class);
        startService(intent);
    }
}
