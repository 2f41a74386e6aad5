/*
 * Handles an incoming push message by opening PushActivity with the whole received payload bundle
 * as its extra; the context given to onReceive is kept in a field so launchPushActivity can use
 * it.
 */
package co.torrafen.fiskal.push;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.microsoft.windowsazure.notifications.NotificationsHandler;

public class MyHandler extends NotificationsHandler {

    public static final int NOTIFICATION_ID = 1;

    Context context;

    @Override
    public void onReceive(Context context, Bundle bundle) {
        this.context = context;

        launchPushActivity(bundle);
    }

    private void launchPushActivity(Bundle bundle) {
        Intent intent = new Intent(context, PushActivity.class);
        intent.putExtra(PushActivity.EXTRA_DATA, bundle);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }
}
