// Stand-in for the crash-reporting SDK (not served): one class for the names the code used for it
// (ErrorReporter, Reporter, CrashReporter, ErrorLogger, AppLog, Logger, f_2); reports go to the
// device log with the user, e-mail and keys set before.
package com.crash.report;

import android.util.Log;

import java.util.Map;
import java.util.TreeMap;

public final class ErrorReporter {

    private static final String TAG = "ErrorReporter";
    private static String user;
    private static String email;
    private static final Map<String, String> keys = new TreeMap<String, String>();

    private ErrorReporter() {
    }

    public static synchronized void setUser(String id) {
        user = id;
    }

    public static synchronized void setEmail(String address) {
        email = address;
    }

    public static synchronized void setCustomKey(String key, String value) {
        keys.put(key, value);
    }

    public static synchronized void logMessage(String message) {
        Log.i(TAG, context() + message);
    }

    public static synchronized void logException(Throwable e) {
        Log.e(TAG, context() + e, e);
    }

    private static String context() {
        return "[" + user + " " + email + " " + keys + "] ";
    }
}
