/*
 * Posts notifications through the system NotificationManager. The instance method reuses one
 * builder and sets all six properties it uses on every call. The static method builds a receipt
 * notification that opens RacunActivity for the given receipt.
 */
package co.torrafen.fiskal.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import co.torrafen.fiskal.R;
import co.torrafen.fiskal.dao.Racuni;
import co.torrafen.fiskal.ui.activity.RacunActivity;

/**
 * Utilsko sučelje za slanje notifikacija
 */
public class Notifikacije
{
    private NotificationManager notificationManager;
    /**
     * Reused across showNotification calls; since each call sets the same six properties, no value
     * from an earlier call carries over.
     */
    private NotificationCompat.Builder builder;

    public Notifikacije(Context context)
    {
        this.notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        this.builder = new NotificationCompat.Builder(context.getApplicationContext());
    }

    public void showNotification(int notificationId, CharSequence contentTitle, CharSequence contentText, int resourceId, boolean autoCancel, PendingIntent pendingIntent, boolean ongoing)
    {
        builder.setOngoing(ongoing)
                .setSmallIcon(resourceId)
                .setContentTitle(contentTitle)
                .setContentText(contentText)
                .setAutoCancel(autoCancel)
                .setContentIntent(pendingIntent);

        Notification notification = builder.build();
        // Posting with an id that is already shown replaces that notification.
        notificationManager.notify(notificationId, notification);
    }

    public static void showReceiptNotification(Context context, Racuni racun, String title, String msg)
    {
        NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);

        Intent notificationIntent = new Intent(context, RacunActivity.class);
        notificationIntent.putExtra(RacunActivity.EXTRA_IDRACUNA, racun.getId());
        // Request code 0 with FLAG_CANCEL_CURRENT cancels the previous receipt's pending intent,
        // so only the latest receipt id can be opened.
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);

        NotificationCompat.Builder builder2 = new NotificationCompat.Builder(context.getApplicationContext());
        Notification notification = builder2
                .setSmallIcon(R.drawable.ic_stat_racun_preview)
                .setContentTitle(title)
                .setContentText(msg)
                .setAutoCancel(true)
                .setContentIntent(contentIntent)
                .build();

        // The fixed id 8 makes each receipt notification replace the previous one.
        notificationManager.notify(8, notification);
    }
}
