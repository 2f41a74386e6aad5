// Stand-in for the Azure notifications handler (not served): the push library hands each
// received message to the app's subclass.
package com.microsoft.windowsazure.notifications;

import android.content.Context;
import android.os.Bundle;

public class NotificationsHandler {

    public void onReceive(Context context, Bundle bundle) {
    }
}
