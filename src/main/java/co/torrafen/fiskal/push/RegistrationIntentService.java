package co.torrafen.fiskal.push;

import android.app.IntentService;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import co.torrafen.fiskal.R;

import com.google.android.gms.iid.InstanceID;
import com.microsoft.windowsazure.a.i;

public class RegistrationIntentService extends IntentService {

    public RegistrationIntentService() {
        super(RegistrationIntentService.class.getSimpleName());
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);

        try {
            InstanceID instanceID = InstanceID.getInstance(this);
            // getToken does network work, which is why it runs on the IntentService worker thread.
            String token = instanceID.getToken(getString(R.string.push_gcm_sender_id), "GCM");

            h.a.a_2.a("Got GCM Registration Token: " + token);

            // The hub is registered only while no ID is stored. Once an ID exists, later token
            // refreshes reuse it and skip the hub.
            String regID = sharedPreferences.getString("registrationID", null);

            if (regID == null) {
                i hub = new i(getString(R.string.push_hub_name), getString(R.string.push_hub_listen_connection_string), this);
                h.a.a_2.a("Attempting to register with NH using token : " + token);

                // Registers with no tags.
                String[] tags = {};
                regID = hub.a(token, tags).e();

                h.a.a_2.a("Registered Successfully - RegId : " + regID);

                sharedPreferences.edit().putString("registrationID", regID).apply();

            } else {
                String message = "Previously Registered Successfully - RegId : " + regID;
            }

        } catch (Exception e) {
            // Failures are only logged. Since no ID is stored, the next run tries again.
            h.a.a_2.c("Failed to complete token refresh", e);
        }
    }

}
