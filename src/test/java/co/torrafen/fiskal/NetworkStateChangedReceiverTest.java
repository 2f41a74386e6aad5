/*
 * Tests of NetworkStateChangedReceiver called directly with a connectivity broadcast. When the
 * active network is connected, the receiver must start three services: later fiscalization, the
 * print spooler and the licence check, in that order. With no active network it must start none.
 */
package co.torrafen.fiskal;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import co.torrafen.fiskal.fiskalizacija.NaknadnoFiskalizirajService;
import co.torrafen.fiskal.print.PrintSpooler;
import co.torrafen.fiskal.webservice.CheckLicenseIntentService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NetworkStateChangedReceiverTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Takes the next queued started service and returns its class name, or null when the queue is
     * empty; each call consumes one entry, so successive calls read the starts in order.
     */
    private String nextStartedService() {
        Intent intent = shadowOf(app).getNextStartedService();
        return intent == null ? null : intent.getComponent().getClassName();
    }

    @Test
    public void connectingStartsLaterFiscalizationSpoolerAndLicenceCheck() {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A connected Wi-Fi network as the active one.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        new NetworkStateChangedReceiver().onReceive(app, new Intent(ConnectivityManager.CONNECTIVITY_ACTION));

        // The three assertions also fix the order in which the receiver starts the services.
        assertEquals(NaknadnoFiskalizirajService.class.getName(), nextStartedService());
        assertEquals(PrintSpooler.class.getName(), nextStartedService());
        assertEquals(CheckLicenseIntentService.class.getName(), nextStartedService());
    }

    @Test
    public void offlineStartsNothing() {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network stands for being offline.
        shadowOf(cm).setActiveNetworkInfo(null);
        new NetworkStateChangedReceiver().onReceive(app, new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        assertNull(nextStartedService());
    }
}
