/*
 * Drives the master-data list screens and their editors end to end under Robolectric, then checks
 * the outcome in the application's database session. Each test opens an EditListActivity from an
 * intent naming its editor and list fragment classes. It asks that activity for a new or an
 * existing item, builds the EditActivity it started, fills the fields and presses the action bar's
 * done button. The editor's result is handed back to the list by hand, and that is what makes the
 * list refresh. A group is added before any article, because the article editor refuses to save
 * without one.
 */
package co.torrafen.fiskal.ui.maticni;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;

import co.torrafen.fiskal.FiskalApplicationBase;
import co.torrafen.fiskal.FiskalPreferences;
import co.torrafen.fiskal.R;
import co.torrafen.fiskal.dao.Artikli;
import co.torrafen.fiskal.dao.DaoSession;
import co.torrafen.fiskal.dao.Grupe;
import co.torrafen.fiskal.ui.activity.BazniActivity;
import co.torrafen.fiskal.wizard.QuickSetupActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class EditListActivityTest {

    /**
     * Runs before every test. The static operator field outlives a single test in the same JVM, so
     * it is cleared, and the EULA flag is stored as accepted before any activity is built.
     */
    @Before
    public void eula() {
        BazniActivity.mOperater = null;
        FiskalPreferences.getInstance(RuntimeEnvironment.getApplication()).setBoolean(R.string.key_eula_prihvacena, true);
    }

    private static DaoSession session() {
        return ((FiskalApplicationBase) RuntimeEnvironment.getApplication()).getDaoSession();
    }

    /** The list screen as SettingsActivity.startEditList opens it. */
    private static EditListActivity openList(Class<? extends EditFragmentBase> edit, Class<? extends EditListFragmentBase> list) {
        // Both fragment classes travel as Serializable extras. setup() takes the activity through
        // create, start and resume, so its list fragment exists when the test reads it.
        Intent i = new Intent(RuntimeEnvironment.getApplication(), EditListActivity.class);
        i.putExtra(EditListActivity.EXTRA_EDIT_FRAGMENT_CLASS, edit);
        i.putExtra(EditListActivity.EXTRA_LIST_FRAGMENT_CLASS, list);
        return Robolectric.buildActivity(EditListActivity.class, i).setup().get();
    }

    private static EditListFragmentBase fragment(EditListActivity list) {
        // The list fragment sits in the activity's content view, so it is found by
        // android.R.id.content and cast to the common base.
        return (EditListFragmentBase) list.getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

    /** The editor the list opened last, its form filled by the caller, then its done button pressed. */
    private static EditActivity editor(Activity list) {
        // Builds a fully set up EditActivity from the intent the list activity started. Call it
        // once after each onInsertRequested or onItemChosen.
        return Robolectric.buildActivity(EditActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
    }

    private static void set(Activity editor, int id, String text) {
        ((EditText) editor.findViewById(id)).setText(text);
    }

    private static Intent done(EditActivity editor) {
        // Idling the main looper lets the work posted by the click run before the result is read.
        // The returned intent carries the saved row's id under EditActivity.EXTRA_ID.
        editor.getSupportActionBar().getCustomView().findViewById(R.id.actionbar_done).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(editor).getResultIntent();
    }

    /** A group added through its list's editor, as articles need one; the editor's result. */
    private static Intent addGroup(String naziv) {
        // Runs the whole group flow on its own list activity, so callers only pass the name. The
        // id in the result is positive once the row is stored.
        EditListActivity grupe = openList(GrupeEditFragment.class, GrupeEditListFragment.class);
        grupe.onInsertRequested();
        EditActivity grupa = editor(grupe);
        set(grupa, R.id.naziv, naziv);
        return done(grupa);
    }

    @Test
    public void articlesAreListedSearchedAddedEditedAndDeleted() {
        // The article editor needs a group, so one is saved first through its own list screen.
        assertTrue(addGroup("Pića").getLongExtra(EditActivity.EXTRA_ID, -1) > 0);

        EditListActivity artikli = openList(ArtikliEditFragment.class, ArtikliEditListFragment.class);
        assertEquals(0, fragment(artikli).getListAdapter().getCount());
        artikli.onInsertRequested();
        EditActivity unos = editor(artikli);
        set(unos, R.id.naziv1, "Kava");
        set(unos, R.id.vijednost, "12,50");
        set(unos, R.id.jmj, "kom");
        Intent novi = done(unos);
        // If the editor refused the form it stays open, and the latest toast then explains why in
        // the failure message.
        assertTrue(ShadowToast.getTextOfLatestToast(), unos.isFinishing());
        // The list does not get the editor's result by itself here. receiveResult delivers it with
        // RESULT_OK for the request the list started, and only then does the adapter show the new
        // row.
        shadowOf(artikli).receiveResult(shadowOf(artikli).getNextStartedActivityForResult().intent, Activity.RESULT_OK, novi);
        assertEquals(1, fragment(artikli).getListAdapter().getCount());
        Artikli kava = session().getArtikliDao().load(novi.getLongExtra(EditActivity.EXTRA_ID, -1));
        // A price typed with a decimal comma is stored in hundredths: 12,50 becomes 1250.
        assertEquals(1250, kava.getCijena());
        Grupe pica = session().getGrupeDao().loadAll().get(0);
        // The new article took the only group in the table.
        assertEquals((long) pica.getId(), kava.getIdGrupe());

        // The search ignores case, since lower-case kav finds Kava. The returned cursor is closed
        // once counted.
        Cursor nadjeno = fragment(artikli).runQuery("kav");
        assertEquals(1, nadjeno.getCount());
        nadjeno.close();

        // Choosing the row by its id opens the same editor on the stored article. The price 13,
        // typed without decimals, is stored as 1300.
        artikli.onItemChosen(kava.getId(), 0);
        EditActivity izmjena = editor(artikli);
        set(izmjena, R.id.vijednost, "13");
        Intent izmijenjen = done(izmjena);
        shadowOf(artikli).receiveResult(shadowOf(artikli).getNextStartedActivityForResult().intent, Activity.RESULT_OK, izmijenjen);
        assertEquals(1300, ((Artikli) fragment(artikli).getListAdapter().getItem(0)).getCijena());

        EditListFragmentBase lista = fragment(artikli);
        // A long click on the first row asks for deletion. Answering yes to REQ_DELETE empties the
        // adapter and removes the row itself, since count() counts every row.
        lista.onItemLongClick(lista.getListView(), lista.getListView().getChildAt(0), 0, kava.getId());
        artikli.onDaNeOdgovor(EditListFragmentBase.REQ_DELETE, true);
        assertEquals(0, lista.getListAdapter().getCount());
        assertEquals(0, session().getArtikliDao().count());
    }

    @Test
    public void anArticleOpenedAndSavedUnchangedKeepsItsPriceAndThePaymentMethodsListOpens() {
        addGroup("Pića");
        EditListActivity artikli = openList(ArtikliEditFragment.class, ArtikliEditListFragment.class);
        artikli.onInsertRequested();
        EditActivity unos = editor(artikli);
        set(unos, R.id.naziv1, "Vino");
        set(unos, R.id.vijednost, "1234,50");
        // 1234,50 is stored as 123450. The id is read straight from the editor's result, because
        // the list does not have to refresh for the next step.
        long id = done(unos).getLongExtra(EditActivity.EXTRA_ID, -1);
        artikli.onItemChosen(id, 0);
        // The editor is saved without touching any field. The price shown in the form is parsed
        // back on save and must still give 123450.
        done(editor(artikli));
        assertEquals(123450, session().getArtikliDao().load(id).getCijena());

        EditListActivity nacini = openList(NaciniPlacanjaEditFragment.class, NaciniPlacanjaEditListFragment.class);
        // The payment methods list shows every row the fresh database holds, whatever it was
        // created with.
        assertEquals(session().getNaciniPlacanjaDao().count(), fragment(nacini).getListAdapter().getCount());
    }

    @Test
    public void editsTheEditorsRefuseKeepTheFormOpen() {
        // No group is added in this test, so the article editor refuses to save, stays open and
        // shows errGrupaMoraBitiOdabrana.
        EditListActivity artikli = openList(ArtikliEditFragment.class, ArtikliEditListFragment.class);
        artikli.onInsertRequested();
        EditActivity bezGrupe = editor(artikli);
        set(bezGrupe, R.id.naziv1, "Kava");
        set(bezGrupe, R.id.vijednost, "1");
        done(bezGrupe);
        assertFalse(bezGrupe.isFinishing());
        assertEquals(bezGrupe.getString(R.string.errGrupaMoraBitiOdabrana), ShadowToast.getTextOfLatestToast());

        // A partner with only a mobile number and no name is refused too, and nothing reaches the
        // table.
        EditListActivity partneri = openList(PartneriEditFragment.class, PartneriEditListFragment.class);
        partneri.onInsertRequested();
        EditActivity bezNaziva = editor(partneri);
        set(bezNaziva, R.id.mobitel, "091");
        done(bezNaziva);
        assertFalse(bezNaziva.isFinishing());
        assertEquals(bezNaziva.getString(R.string.errNijeUnesenNazivPartnera), ShadowToast.getTextOfLatestToast());
        assertEquals(0, session().getPartneriDao().count());

        EditListActivity operateri = openList(OperateriEditFragment.class, OperateriEditListFragment.class);
        // Operator 1 is treated as the only administrator. Unchecking its box is undone at once:
        // the box stays checked and errMoraPostojatiAdmin is shown.
        operateri.onItemChosen(1L, 0);
        EditActivity admin = editor(operateri);
        CheckBox administrator = (CheckBox) admin.findViewById(R.id.administrator);
        administrator.setChecked(false);
        assertTrue(administrator.isChecked());
        assertEquals(admin.getString(R.string.errMoraPostojatiAdmin), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void quickEntrySavesArticlesWithTheirTaxGroup() {
        // Quick setup is opened with EXTRA_BRISATI false. One press on dalje saves the typed
        // article.
        Intent brzi = new Intent(RuntimeEnvironment.getApplication(), QuickSetupActivity.class);
        brzi.putExtra(QuickSetupActivity.EXTRA_BRISATI, false);
        QuickSetupActivity quick = Robolectric.buildActivity(QuickSetupActivity.class, brzi).setup().get();
        set(quick, R.id.naziv1, "Sok");
        set(quick, R.id.vijednost, "2,50");
        set(quick, R.id.pdv, "13");
        set(quick, R.id.pnp, "0");
        quick.findViewById(R.id.dalje).performClick();

        List<Artikli> artikli = session().getArtikliDao().loadAll();
        assertEquals(1, artikli.size());
        assertEquals(250, artikli.get(0).getCijena());
        // Rates are stored in hundredths of a percent as well, so a typed 13 gives a tax group
        // with 1300. The article lands in the group named by QuickSetupActivity_grupa.
        assertEquals(1300, artikli.get(0).getPorezneGrupe().getStopaPdv());
        assertEquals(quick.getString(R.string.QuickSetupActivity_grupa), artikli.get(0).getGrupe().getNaziv());
    }
}
