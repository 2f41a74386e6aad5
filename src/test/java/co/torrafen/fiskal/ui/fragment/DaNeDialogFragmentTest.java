/*
 * Checks where a yes/no dialog sends its answer. Without a target fragment, both answers go to the
 * host activity's listener as id and choice. With a target fragment, only a yes arrives, as
 * onActivityResult with the target's request code, and the activity hears nothing.
 */
package co.torrafen.fiskal.ui.fragment;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * A plain Application is configured, so the app's own application class is not started for these
 * tests.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DaNeDialogFragmentTest {

    /**
     * Records each answer as "id:value" in the order received.
     */
    public static class Host extends FragmentActivity implements DaNeDialogFragment.OnDaNeDialogListener {
        List<String> odgovori = new ArrayList<String>();

        @Override
        public void onDaNeOdgovor(int id, boolean vrijednost) {
            odgovori.add(id + ":" + vrijednost);
        }
    }

    public static class Cilj extends Fragment {
        /**
         * Records the request code of each result in the order received.
         */
        List<Integer> rezultati = new ArrayList<Integer>();

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            rezultati.add(requestCode);
        }
    }

    private static void odgovori(Host host, DaNeDialogFragment dialog, int gumb) {
        dialog.show(host.getSupportFragmentManager(), "dialog");
        // Runs the show transaction at once, so getDialog returns the built dialog before its
        // button is clicked.
        host.getSupportFragmentManager().executePendingTransactions();
        ((AlertDialog) dialog.getDialog()).getButton(gumb).performClick();
        // Idles so any work posted by the click has run before the asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void answerGoesToTheActivityOrOnlyDaToTheTargetFragment() {
        Host host = Robolectric.setupActivity(Host.class);
        odgovori(host, DaNeDialogFragment.newInstance("Naslov", "Pitanje", 5), DialogInterface.BUTTON_POSITIVE);
        odgovori(host, DaNeDialogFragment.newInstance("Naslov", "Pitanje", 6), DialogInterface.BUTTON_NEGATIVE);
        assertEquals("[5:true, 6:false]", host.odgovori.toString());

        // storno u RacunFragment: "Ne" ne smije stići do cilja
        Cilj cilj = new Cilj();
        // commitNow attaches the target immediately, before it is set as the dialog's target.
        host.getSupportFragmentManager().beginTransaction().add(cilj, "cilj").commitNow();
        DaNeDialogFragment ne = DaNeDialogFragment.newInstance("Naslov", "Pitanje", 1);
        ne.setTargetFragment(cilj, 1);
        odgovori(host, ne, DialogInterface.BUTTON_NEGATIVE);
        DaNeDialogFragment da = DaNeDialogFragment.newInstance("Naslov", "Pitanje", 1);
        da.setTargetFragment(cilj, 1);
        odgovori(host, da, DialogInterface.BUTTON_POSITIVE);
        assertEquals("[1]", cilj.rezultati.toString());
        // Both answers sent with a target skipped the activity, which still holds only the two
        // from the first part.
        assertEquals(2, host.odgovori.size());
    }
}
