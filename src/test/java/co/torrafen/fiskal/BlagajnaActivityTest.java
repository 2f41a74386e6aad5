/*
 * Robolectric tests of the main cash-register screen and the two screens it opens (EULA and legal
 * text). They cover startup with the seeded admin, logging in again on a refresh broadcast, the
 * first-start EULA and work-mode flow, the operator chooser with logout, the menu targets and
 * choosing a table for an order. The logged-in operator lives in the static
 * BazniActivity.mOperater and the active operator id lives in the preferences, so both outlive an
 * activity and are reset before each test. After setup or a click, the tests idle the main looper
 * so that work posted to the main thread has run before the assertions read its results.
 */
package co.torrafen.fiskal;

import android.app.Activity;
import android.content.Intent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.ListView;
import android.widget.TextView;

import co.torrafen.fiskal.dao.DaoSession;
import co.torrafen.fiskal.dao.NarudzbeHdr;
import co.torrafen.fiskal.dao.Operateri;
import co.torrafen.fiskal.ui.activity.BazniActivity;
import co.torrafen.fiskal.ui.activity.EulaActivity;
import co.torrafen.fiskal.ui.activity.NarudzbaActivity;
import co.torrafen.fiskal.ui.activity.LegalActivity;
import co.torrafen.fiskal.util.Common;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BlagajnaActivityTest {

    /**
     * Runs before every test. It clears the static operator so one test's login cannot leak into
     * the next. It also marks the EULA as accepted, so only firstStartAsksForTheEulaOnce, which
     * sets the flag back to false, ever sees the EULA screen.
     */
    @Before
    public void odjava() {
        BazniActivity.mOperater = null;
        FiskalPreferences.getInstance(RuntimeEnvironment.getApplication()).setBoolean(R.string.key_eula_prihvacena, true);
    }

    /**
     * Reads the id of the stored active operator, giving -1 when none is stored; after logout the
     * tests expect exactly -1.
     */
    private static long aktivniOperater() {
        return FiskalPreferences.getInstance(RuntimeEnvironment.getApplication()).getLong(R.string.key_operater_aktivni_id, -1L);
    }

    @Test
    public void startsToHomeScreenWithSeededAdmin() {
        // The seeded admin is the only operator here, so the tests expect startup to log in
        // directly, with no "dialog" fragment and no activity started on top.
        BlagajnaActivity activity = Robolectric.setupActivity(BlagajnaActivity.class);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("admin", BazniActivity.mOperater.getOznaka());
        assertEquals((long) BazniActivity.mOperater.getId(), aktivniOperater());
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("dialog"));
        assertEquals("Operater: admin", ((TextView) activity.findViewById(R.id.operater)).getText().toString());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void refreshBroadcastLogsInTheStoredOperatorAgain() {
        BlagajnaActivity activity = Robolectric.setupActivity(BlagajnaActivity.class);
        DaoSession session = ((FiskalApplicationBase) RuntimeEnvironment.getApplication()).getDaoSession();
        // The insert fills in the new operator's id, which is then stored as the active operator,
        // so only a fresh read of the preferences can switch the login away from admin.
        Operateri blagajnik = new Operateri(null, false, "", "blagajnik", false, true, false, false, false, null, null, true, true, false, null);
        session.getOperateriDao().insert(blagajnik);
        FiskalPreferences.getInstance(activity).setLong(R.string.key_operater_aktivni_id, blagajnik.getId());

        // The broadcast has to reach the activity's receiver; the idle runs it before the operator
        // and its label are checked.
        activity.sendBroadcast(new Intent(activity.getString(R.string.key_broadcast_action_blagajna_refresh)));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("blagajnik", BazniActivity.mOperater.getOznaka());
        assertEquals("Operater: blagajnik", ((TextView) activity.findViewById(R.id.operater)).getText().toString());
    }

    @Test
    public void firstStartAsksForTheEulaOnce() {
        FiskalPreferences prefs = FiskalPreferences.getInstance(RuntimeEnvironment.getApplication());
        prefs.setBoolean(R.string.key_eula_prihvacena, false);
        // First start with the EULA not accepted: the EULA screen starts, and a cancelled result
        // finishes the cash-register activity.
        BlagajnaActivity odbijeno = Robolectric.setupActivity(BlagajnaActivity.class);
        Intent eula = shadowOf(odbijeno).getNextStartedActivity();
        assertEquals(EulaActivity.class.getName(), eula.getComponent().getClassName());
        shadowOf(odbijeno).receiveResult(eula, Activity.RESULT_CANCELED, null);
        assertTrue(odbijeno.isFinishing());

        // A new activity gets RESULT_OK for its EULA. The test expects the accepted flag to be
        // stored and the activity to stay open.
        BlagajnaActivity prihvaceno = Robolectric.setupActivity(BlagajnaActivity.class);
        shadowOf(prihvaceno).receiveResult(shadowOf(prihvaceno).getNextStartedActivity(), Activity.RESULT_OK, null);
        assertTrue(prefs.getBoolean(R.string.key_eula_prihvacena, false));
        assertTrue(!prihvaceno.isFinishing());

        // then the work mode: normal work or an example; the second row is the café
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment nacinRada = (DialogFragment) prihvaceno.getSupportFragmentManager().findFragmentByTag("nacin_rada");
        ((ListView) shadowOf((android.app.AlertDialog) nacinRada.getDialog()).getView()).performItemClick(null, 1, 1);
        // Clicking position 1 of the work-mode list must have been handled before the mode
        // preference is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Common.MODE_DEMO_KAFIC, prefs.getString(R.string.key_mode, (String) null));
        // the example keeps the seller in the VAT system
        assertTrue(prefs.getBoolean(R.string.key_pdv_je_u_sustavu, false));
    }

    @Test
    public void severalOperatorsOpenTheChooserAndStoreTheChoice() {
        DaoSession session = ((FiskalApplicationBase) RuntimeEnvironment.getApplication()).getDaoSession();
        // With a second operator present, startup shows the chooser instead of logging anyone in.
        // "12" is the value the test later types as its password.
        Operateri blagajnik = new Operateri(null, false, "", "blagajnik", false, true, false, false, false, null, "12", true, true, false, null);
        session.getOperateriDao().insert(blagajnik);

        BlagajnaActivity activity = Robolectric.setupActivity(BlagajnaActivity.class);
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment login = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("dialog");
        assertNotNull(login);
        assertNull(BazniActivity.mOperater);

        ListView lista = (ListView) login.getView().findViewById(R.id.operateri);
        // Two rows, one for the seeded admin and one for the new operator; position 1 is the new
        // operator.
        assertEquals(2, lista.getCount());
        // bez lozinke nema prijave, dijalog ostaje
        lista.performItemClick(null, 1, 1);
        // With the password field still empty, the click logs nobody in and the dialog stays open.
        assertNull(BazniActivity.mOperater);
        ((EditText) login.getView().findViewById(R.id.lozinka)).setText("12");
        // The same click, now with "12" typed in, logs the operator in, stores its id and closes
        // the dialog.
        lista.performItemClick(null, 1, 1);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("blagajnik", BazniActivity.mOperater.getOznaka());
        assertEquals((long) blagajnik.getId(), aktivniOperater());
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("dialog"));

        // odjava: ponovo izbornik operatera
        activity.onOptionsItemSelected(new RoboMenu(activity).add(0, R.id.menu_odjava, 0, ""));
        // Logout clears both the static operator and the stored id (back to -1), and the chooser
        // opens again.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(BazniActivity.mOperater);
        assertEquals(-1L, aktivniOperater());
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("dialog"));
    }

    @Test
    public void menuOpensScreensDeclaredInTheManifest() {
        BlagajnaActivity activity = Robolectric.setupActivity(BlagajnaActivity.class);
        Menu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        int otvoreno = 0;
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            if (item.getItemId() == R.id.menu_odjava) continue;
            activity.onOptionsItemSelected(item);
            Intent intent = shadowOf(activity).getNextStartedActivity();
            // The item title is the failure message, so a failing assertion names the item that
            // did not resolve.
            assertNotNull(item.getTitle().toString(), activity.getPackageManager().resolveActivity(intent, 0));
            otvoreno++;
        }
        assertEquals(11, otvoreno);

        // narudžba bez stola prijavljenog operatera
        activity.onOptionsItemSelected(menu.findItem(R.id.menu_narudzba));
        // With no tables configured, the order item creates an order header and passes its id as
        // an extra. The header gets table 0 and the logged-in operator's id.
        long id = shadowOf(activity).getNextStartedActivity().getLongExtra(NarudzbaActivity.EXTRA_ID_NARUDZBE, -1);
        NarudzbeHdr hdr = activity.mDaoSession.getNarudzbeHdrDao().load(id);
        assertEquals(0, (int) hdr.getBrojStola());
        assertEquals(BazniActivity.mOperater.getId(), hdr.getIdOperateri());
    }

    @Test
    public void withTablesTheOrderOfTheChosenTableOpens() {
        // Three tables make the order item open a table chooser instead of an order.
        FiskalPreferences.getInstance(RuntimeEnvironment.getApplication()).setString(R.string.key_broj_stolova, "3");
        BlagajnaActivity activity = Robolectric.setupActivity(BlagajnaActivity.class);
        activity.onOptionsItemSelected(new RoboMenu(activity).add(0, R.id.menu_narudzba, 0, ""));
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment stolovi = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("dialog");
        ListView lista = (ListView) stolovi.getView();
        // Three tables give four rows. The click at position 2 opens an order whose header has
        // table 2.
        assertEquals(4, lista.getCount());
        lista.performItemClick(null, 2, 2);

        long id = shadowOf(activity).getNextStartedActivity().getLongExtra(NarudzbaActivity.EXTRA_ID_NARUDZBE, -1);
        assertEquals(2, (int) activity.mDaoSession.getNarudzbeHdrDao().load(id).getBrojStola());
    }

    @Test
    public void legalTextIsShown() {
        LegalActivity activity = Robolectric.setupActivity(LegalActivity.class);
        ScrollView scroller = (ScrollView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        // The WebView sits inside the ScrollView that is the first child of the content view. Its
        // loaded data is passed through Uri.decode before the prefix check.
        String html = Uri.decode(shadowOf((WebView) scroller.getChildAt(0)).getLastLoadData().data);

        assertEquals("Pravne napomene", activity.getSupportActionBar().getTitle());
        assertTrue(html.startsWith("Pravne napomene"));
    }

    @Test
    public void eulaAcceptReturnsOk() {
        EulaActivity activity = Robolectric.setupActivity(EulaActivity.class);
        // Pressing the accept button sets RESULT_OK and finishes the activity; this is the result
        // the cash-register screen waits for on first start.
        activity.findViewById(R.id.prihvacam).performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }
}
