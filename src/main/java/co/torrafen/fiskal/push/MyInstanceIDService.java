package co.torrafen.fiskal.push;

import android.content.Intent;

import com.google.android.gms.iid.InstanceIDListenerService;

import h.a.a_2;

public class MyInstanceIDService extends InstanceIDListenerService {

    @Override
    public void onTokenRefresh() {
        a_2.a("Refreshing GCM Registration Token");
        // Token refresh work is handed to RegistrationIntentService, which handles it off the main
        // thread.
        Intent intent = new Intent(this, RegistrationIntentService.class);
        startService(intent);
    }
}
