// Stand-in for the Azure notifications manager (not served): remembers which handler class of the
// app receives push messages; NotificationsBroadcastReceiver hands each message to it.
package com.microsoft.windowsazure.notifications;

import android.content.Context;
import android.preference.PreferenceManager;

public class NotificationsManager {
    static final String KEY_HANDLER = "notifications_handler_class";

    public static void handleNotifications(Context context, String gcmSenderId, Class<? extends NotificationsHandler> notificationsHandlerClass) {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString(KEY_HANDLER, notificationsHandlerClass.getName()).apply();
    }
}
