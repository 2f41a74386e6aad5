/*
 * Reacts to connectivity broadcasts by starting three services once a network is actually
 * connected: NaknadnoFiskalizirajService, PrintSpooler with the Google Cloud printer driver ID,
 * and CheckLicenseIntentService. The first two are asked for a 10-second delay.
 */
package co.torrafen.fiskal;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import co.torrafen.fiskal.fiskalizacija.NaknadnoFiskalizirajService;
import co.torrafen.fiskal.print.PrintSpooler;
import co.torrafen.fiskal.util.Common;
import co.torrafen.fiskal.webservice.CheckLicenseIntentService;

public class NetworkStateChangedReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        // Other actions delivered to this receiver are ignored; the comparison ignores letter
        // case.
        if (ConnectivityManager.CONNECTIVITY_ACTION.equalsIgnoreCase(intent.getAction())) {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService
                    (Context.CONNECTIVITY_SERVICE);

            NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
            // With no active network there is nothing to start, and this check keeps the later
            // calls off a null NetworkInfo.
            if (activeNetInfo == null) {
                return;
            }
            Log.i("FiskalPhone", "NetworkChangedReceiver isConnectedOrConnecting= " +
                    activeNetInfo.isConnectedOrConnecting());

            // Only a finished connection triggers the work; the connecting state is logged above
            // but not acted on.
            if (activeNetInfo.isConnected()) {
                Intent submitIntent = new Intent(context, NaknadnoFiskalizirajService.class);
                // Passes 10 under a literal "DELAY_SEC" key, while the spooler below gets its
                // delay under its own EXTRA_DELAY_SEC constant.
                submitIntent.putExtra("DELAY_SEC", 10);
                context.startService(submitIntent);

                Intent printSpooler = new Intent(context, PrintSpooler.class);
                printSpooler.putExtra(PrintSpooler.EXTRA_DELAY_SEC, 10);
                printSpooler.putExtra(PrintSpooler.EXTRA_ID_DRIVER,
                        Common.DriverPrinterTip.GOOGLE_CLOUD.getDriverId());
                context.startService(printSpooler);

                // Started through the service's own static helper rather than an explicit intent.
                CheckLicenseIntentService.start(context);
            }
        }
    }
}
