/*
 * Exercises the test screen's buttons against its DAO session. One button must add exactly one
 * receipt, and a days dialog confirmed with no number must add none. A CSV import must go through
 * the file picker and store each article with its price scaled to hundredths and with its tax
 * group.
 */
package co.torrafen.fiskal.test;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;

import co.torrafen.fiskal.R;
import co.torrafen.fiskal.dao.Artikli;
import co.torrafen.fiskal.dao.ArtikliDao;
import co.torrafen.fiskal.dao.RacuniDao;
import co.torrafen.fiskal.ui.activity.FilePickerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TestActivityTest {
    @Test
    public void emptyReceiptButtonAddsAReceipt() {
        TestActivity activity = Robolectric.buildActivity(TestActivity.class).setup().get();
        RacuniDao racuni = activity.mDaoSession.getRacuniDao();
        // Counting before the click makes the assert hold however many receipts the database
        // already had.
        long before = racuni.count();
        activity.findViewById(R.id.buttonTest1).performClick();
        assertEquals(before + 1, racuni.count());
    }

    @Test
    public void daysDialogConfirmedWithoutANumberGeneratesNothing() {
        TestActivity activity = Robolectric.buildActivity(TestActivity.class).setup().get();
        long before = activity.mDaoSession.getRacuniDao().count();
        activity.findViewById(R.id.buttonTest4).performClick();
        // Idles so the dialog opened by the click is actually shown before getLatestDialog reads
        // it.
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(before, activity.mDaoSession.getRacuniDao().count());
    }

    @Test
    public void csvImportStoresEachArticleWithItsTaxGroup() throws Exception {
        TestActivity activity = Robolectric.buildActivity(TestActivity.class).setup().get();
        // The first seeded tax group's id, so the CSV line refers to a group that exists.
        long taxId = activity.mDaoSession.getPorezneGrupeDao().loadAll().get(0).getId();
        File csv = File.createTempFile("artikli", ".csv");
        // One line with semicolon-separated name, price in whole units and tax group id; "12" must
        // come back as 1200.
        Files.write(csv.toPath(), ("Pivo;12;" + taxId + "\n").getBytes(StandardCharsets.UTF_8));
        activity.findViewById(R.id.buttonImportCsv).performClick();
        Intent pick = shadowOf(activity).getNextStartedActivity();
        assertEquals(FilePickerActivity.class.getName(), pick.getComponent().getClassName());
        // The result is delivered the way the picker returns it, with the chosen path under
        // "chosenFile", and the import runs from it.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("chosenFile", csv.getPath()));

        // unique() throws if more than one "Pivo" matches, so this also checks the import stored
        // the line only once.
        Artikli pivo = activity.mDaoSession.getArtikliDao().queryBuilder().where(ArtikliDao.Properties.Naziv.eq("Pivo")).unique();
        assertEquals(1200, pivo.getCijena());
        assertEquals(taxId, pivo.getIdPorezneGrupe());
    }
}
