// Stand-in for Firebase Analytics (not served on the registries reached here): writes the user id,
// the user properties and the logged events to the device log.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

public final class FirebaseAnalytics {
    private static FirebaseAnalytics instance;

    private FirebaseAnalytics() {
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    public void setUserId(String id) {
        Log.i("FirebaseAnalytics", "user " + id);
    }

    public void setUserProperty(String name, String value) {
        Log.i("FirebaseAnalytics", "property " + name + "=" + value);
    }

    public void logEvent(String name, Bundle params) {
        Log.i("FirebaseAnalytics", "event " + name + " " + params);
    }
}
