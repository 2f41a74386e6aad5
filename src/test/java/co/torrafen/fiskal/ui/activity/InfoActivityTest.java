/*
 * Checks that the help entry on the home screen opens the info screen. That screen must show the
 * stored premises label and OIB, a licence summary starting with "Nevažeća (0)" and a non-empty
 * version. Its EULA entry must open the EULA screen with POKAZI_PRIHVATI set to false.
 */
package co.torrafen.fiskal.ui.activity;

import android.content.Intent;

import co.torrafen.fiskal.BlagajnaActivity;
import co.torrafen.fiskal.FiskalPreferences;
import co.torrafen.fiskal.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class InfoActivityTest {

    private FiskalPreferences prefs;

    @Before
    public void eula() {
        // mOperater is static, so it is cleared before each test; the EULA flag is set so it
        // counts as accepted before the home screen starts.
        BazniActivity.mOperater = null;
        prefs = FiskalPreferences.getInstance(RuntimeEnvironment.getApplication());
        prefs.setBoolean(R.string.key_eula_prihvacena, true);
    }

    @Test
    public void infoShowsCompanyVersionAndLicenceAndOpensTheEula() {
        prefs.setString(R.string.key_oib_poduzetnika, "12345678903");
        prefs.setString(R.string.key_oznaka_pp, "PP1");
        // With the demo certificate turned off, the licence summary asserted below is expected to
        // begin with "Nevažeća (0)".
        prefs.setBoolean(R.string.key_demo_cert, false);
        BlagajnaActivity home = Robolectric.setupActivity(BlagajnaActivity.class);
        shadowOf(home).clickMenuItem(R.id.menu_pomoc);
        Intent pomoc = shadowOf(home).getNextStartedActivity();
        assertEquals(InfoActivity.class.getName(), pomoc.getComponent().getClassName());
        InfoActivity info = Robolectric.buildActivity(InfoActivity.class, pomoc).setup().get();
        assertEquals("PP1", info.findPreference(info.getString(R.string.key_oznaka_pp)).getSummary().toString());
        assertEquals("12345678903", info.findPreference(info.getString(R.string.key_oib_poduzetnika)).getSummary().toString());
        assertTrue(info.findPreference(info.getString(R.string.key_licenca_tip)).getSummary().toString().startsWith("Nevažeća (0)"));
        assertTrue(info.findPreference(info.getString(R.string.key_version_app)).getSummary().length() > 0);

        info.onPreferenceClick(info.findPreference(info.getString(R.string.key_eula)));
        Intent eula = shadowOf(info).getNextStartedActivity();
        assertEquals(EulaActivity.class.getName(), eula.getComponent().getClassName());
        // The default here is true, so a missing extra fails the assert instead of passing it.
        assertFalse(eula.getBooleanExtra("POKAZI_PRIHVATI", true));
    }
}
