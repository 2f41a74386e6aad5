/*
 * Runs on the IntentService worker thread to fetch the device's GCM token and register it with a
 * notification hub. It keeps the resulting registration ID and the token in default shared
 * preferences, so later runs can skip the hub call while the token is unchanged.
 */
package co.torrafen.fiskal.push;

import android.app.IntentService;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import co.torrafen.fiskal.R;

import com.google.android.gms.iid.InstanceID;
import com.microsoft.windowsazure.messaging.NotificationHub;

import timber.log.Timber;

public class RegistrationIntentService extends IntentService {

    public RegistrationIntentService() {
        super(RegistrationIntentService.class.getSimpleName());
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);

        try {
            InstanceID instanceID = InstanceID.getInstance(this);
            // Asks for a token scoped to the sender ID from resources; getToken blocks, which this
            // background thread allows.
            String token = instanceID.getToken(getString(R.string.push_gcm_sender_id), "GCM");

            Timber.d("Got GCM Registration Token: " + token);

            // The hub is registered while no ID is stored or the token differs from the one last
            // registered. Otherwise the stored ID is reused and the hub is skipped.
            String regID = sharedPreferences.getString("registrationID", null);

            if (regID == null || !token.equals(sharedPreferences.getString("registrationToken", null))) {
                NotificationHub hub = new NotificationHub(getString(R.string.push_hub_name), getString(R.string.push_hub_listen_connection_string), this);
                Timber.d("Attempting to register with NH using token : " + token);

                String[] tags = {};
                regID = hub.register(token, tags).getRegistrationId();

                Timber.d("Registered Successfully - RegId : " + regID);

                // Both keys are written only after register returns, so a failed registration
                // leaves the old values and the next run tries again.
                sharedPreferences.edit().putString("registrationID", regID).putString("registrationToken", token).apply();

            } else {
                String message = "Previously Registered Successfully - RegId : " + regID;
            }

        } catch (Exception e) {
            // A failure in the token fetch or the hub registration is only logged; the service
            // itself does not retry.
            Timber.e(e, "Failed to complete token refresh");
        }
    }

}
