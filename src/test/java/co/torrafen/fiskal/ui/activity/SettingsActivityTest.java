/*
 * Tests the settings screen in three ways. It must open from the home screen menu and open the
 * partner list editor from its entry. It must disable the article and tax group editors once the
 * first XML import has succeeded. Switching work mode must keep each mode's database and settings
 * apart. The shared setup clears the static operator and marks the EULA accepted before any
 * activity starts.
 */
package co.torrafen.fiskal.ui.activity;

import android.content.Intent;
import android.os.Looper;
import android.preference.Preference;

import co.torrafen.fiskal.BlagajnaActivity;
import co.torrafen.fiskal.FiskalApplicationBase;
import co.torrafen.fiskal.FiskalPreferences;
import co.torrafen.fiskal.R;
import co.torrafen.fiskal.dao.Artikli;
import co.torrafen.fiskal.dao.DaoSession;
import co.torrafen.fiskal.ui.maticni.EditListActivity;
import co.torrafen.fiskal.ui.maticni.PartneriEditListFragment;
import co.torrafen.fiskal.util.Common;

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
public class SettingsActivityTest {

    private FiskalPreferences prefs;

    @Before
    public void eula() {
        BazniActivity.mOperater = null;
        prefs = FiskalPreferences.getInstance(RuntimeEnvironment.getApplication());
        prefs.setBoolean(R.string.key_eula_prihvacena, true);
    }

    /**
     * Fetched again on each call because switching mode replaces the application's DAO session.
     */
    private static DaoSession session() {
        return ((FiskalApplicationBase) RuntimeEnvironment.getApplication()).getDaoSession();
    }

    @Test
    public void settingsOpenFromTheHomeScreenMenu() {
        BlagajnaActivity home = Robolectric.setupActivity(BlagajnaActivity.class);
        shadowOf(home).clickMenuItem(R.id.menu_postavke);
        Intent postavke = shadowOf(home).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), postavke.getComponent().getClassName());

        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, postavke).setup().get();
        Preference partneri = settings.findPreference(settings.getString(R.string.key_mat_partneri));
        settings.onPreferenceClick(partneri);
        Intent lista = shadowOf(settings).getNextStartedActivity();
        assertEquals(EditListActivity.class.getName(), lista.getComponent().getClassName());
        // The list activity is told which editor to show through the fragment class passed as a
        // serializable extra.
        assertEquals(PartneriEditListFragment.class, lista.getSerializableExtra(EditListActivity.EXTRA_LIST_FRAGMENT_CLASS));
    }

    @Test
    public void editorsAreLockedAfterTheFirstXmlImportAsTheFlagsSay() {
        // Set before the activity starts, so the editors are already disabled when the screen is
        // built.
        prefs.setBoolean(R.string.key_prvi_xml_import_uspjesan, true);
        SettingsActivity settings = Robolectric.setupActivity(SettingsActivity.class);
        assertFalse(settings.findPreference(settings.getString(R.string.key_mat_artikli)).isEnabled());
        assertFalse(settings.findPreference(settings.getString(R.string.key_mat_porezne_grupe)).isEnabled());
        // Only the article and tax group editors are locked; partners stay editable.
        assertTrue(settings.findPreference(settings.getString(R.string.key_mat_partneri)).isEnabled());
    }

    @Test
    public void modeChangeKeepsEachModesDataAndSettingsApart() {
        SettingsActivity settings = Robolectric.setupActivity(SettingsActivity.class);
        // Header text saved in normal mode, expected back after the round trip through demo mode.
        prefs.setString(R.string.key_racun_header, "Normalni");
        // Normal mode's article count, used to check that the demo article does not show up there.
        long articlesNormal = session().getArtikliDao().count();
        Preference mode = settings.findPreference(settings.getString(R.string.key_mode));

        // true means the change is accepted; the switch itself lands only once the main looper is
        // idled.
        assertTrue(settings.onPreferenceChange(mode, Common.MODE_DEMO_KAFIC));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Common.MODE_DEMO_KAFIC, prefs.getString(R.string.key_mode, ""));
        assertEquals("Primjer: kafić", mode.getSummary().toString());
        // Choosing the café demo turns the demo certificate on.
        assertTrue(prefs.getBoolean(R.string.key_demo_cert, false));
        Artikli kava = new Artikli();
        kava.setNazivAndUpper("Kava");
        kava.setJmj("kom");
        // Inserted into the demo database only, with just the fields the insert needs.
        session().getArtikliDao().insert(kava);
        prefs.setString(R.string.key_racun_header, "Kafić");

        settings.onPreferenceChange(mode, Common.MODE_NORMAL);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Common.MODE_NORMAL, prefs.getString(R.string.key_mode, ""));
        // Back in normal mode, the article count and header are as they were before the demo.
        assertEquals(articlesNormal, session().getArtikliDao().count());
        assertEquals("Normalni", prefs.getString(R.string.key_racun_header, ""));

        // Switching back through the static method finds the demo data kept: the single article
        // and the "Kafić" header.
        SettingsActivity.switchWorkMode(settings, Common.MODE_DEMO_KAFIC, false);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, session().getArtikliDao().count());
        assertEquals("Kafić", prefs.getString(R.string.key_racun_header, ""));
    }
}
