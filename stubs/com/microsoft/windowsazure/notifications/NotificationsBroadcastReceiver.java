// Stand-in for the Azure notifications receiver (not served): a push broadcast is handed to the
// handler class that the app gave NotificationsManager.handleNotifications.
package com.microsoft.windowsazure.notifications;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;

public class NotificationsBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String handler = PreferenceManager.getDefaultSharedPreferences(context).getString(NotificationsManager.KEY_HANDLER, null);
        if (handler == null) {
            return;
        }
        try {
            ((NotificationsHandler) Class.forName(handler).newInstance()).onReceive(context, intent.getExtras());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
