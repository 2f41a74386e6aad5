/*
 * Drives the report activities through the known-day receipts. The X report lists every receipt
 * not yet closed by a Z. It refuses a Z while unfiscalized receipts exist, and once they are
 * fiscalized the Z is confirmed in a dialog, queues a mail and appears in the Z list. Further
 * tests cover daily turnover and a period narrowed by the date pickers. Each report is rendered
 * asynchronously into a WebView, so every check reads the page through shown(), which polls until
 * content arrives.
 */
package co.torrafen.fiskal.reports;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.ListView;

import co.torrafen.fiskal.FiskalApplicationBase;
import co.torrafen.fiskal.FiskalPreferences;
import co.torrafen.fiskal.R;
import co.torrafen.fiskal.dao.MailQueue;
import co.torrafen.fiskal.dao.Racuni;
import co.torrafen.fiskal.dao.Z;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

/**
 * The report screens opened from the home screen: X report and the refused Z, Z with mail and the
 * Z list, daily turnover, period and stock.
 */
public class ReportScreensTest extends KnownDayReceipts {

    @Test
    public void xReportScreenShowsTheOpenReceiptsAndRefusesTheZWhileSomeAreUnfiscalized() {
        // Z ID 0 means no closed Z is selected, so the X report covers all three open receipts and
        // shows 25.00 + 32.50 + 20.00 = 77.50.
        DnevniIzvjestajActivity x = screen(DnevniIzvjestajActivity.enumIzvjestaj.X, 0);
        assertTrue(shown(x).contains(amount(77.50)));

        // The menu item is passed straight to onOptionsItemSelected instead of tapping a real
        // menu.
        x.onOptionsItemSelected(new RoboMenu(x).add(0, R.id.menu_z, 0, ""));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.DnevniIzvjestajActivity_nije_dozvoljen_zakljucak_blagajne_toast),
                ShadowToast.getTextOfLatestToast());
        // Because the Z is refused, neither the confirmation dialog nor a Z row may appear.
        assertNull(x.getSupportFragmentManager().findFragmentByTag("dialog"));
        assertEquals(0, s.getZDao().count());
    }

    @Test
    public void zFromTheXReportClosesTheRegisterQueuesTheMailAndIsReopenedFromTheZList() {
        // The Z is allowed only once every receipt is fiscalized, so all three are marked before
        // the screen opens.
        for (Racuni r : s.getRacuniDao().loadAll()) {
            r.setFiskaliziran(true);
            s.getRacuniDao().update(r);
        }
        FiskalPreferences prefs = FiskalApplicationBase.getPreferences();
        // The Google login and mail preferences make the Z queue a mail, and turning off both Z
        // backups keeps the test to the mail path.
        prefs.setBoolean(R.string.key_google_login, true);
        prefs.setString(R.string.key_mail_z1, "vlasnik@example.com");
        prefs.setBoolean(R.string.key_backup_txt_export_z, false);
        prefs.setBoolean(R.string.key_backup_sql_baze_z, false);
        DnevniIzvjestajActivity x = screen(DnevniIzvjestajActivity.enumIzvjestaj.X, 0);
        // The report must finish loading before the Z is requested.
        shown(x);
        x.onOptionsItemSelected(new RoboMenu(x).add(0, R.id.menu_z, 0, ""));
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(x.getSupportFragmentManager().findFragmentByTag("dialog"));
        // This answers the dialog with "yes", which closes the register.
        x.onDaNeOdgovor(0, true);

        shadowOf(Looper.getMainLooper()).idle();
        // The latest toast is the failure message, so an error the activity reports is visible
        // when the screen does not finish.
        assertTrue(ShadowToast.getTextOfLatestToast(), x.isFinishing());
        Z z = s.getZDao().loadAll().get(0);
        MailQueue mail = s.getMailQueueDao().loadAll().get(0);
        assertEquals("vlasnik@example.com", mail.getRecipients());
        // The mailed Z covers all three receipts, so its body carries the 77.50 total.
        assertTrue(mail.getBody().contains(amount(77.50)));

        // the Z list shows the Z and opens its report again
        ZizvjestajiListActivity lista = Robolectric.setupActivity(ZizvjestajiListActivity.class);
        ListView list = idle(lista).findViewById(android.R.id.list);
        assertEquals(1, list.getAdapter().getCount());
        // The row's ID argument is the Z's ID, and the list hands it on to the report activity it
        // opens.
        list.performItemClick(null, 0, z.getId());
        Intent otvori = shadowOf(lista).getNextStartedActivity();
        assertEquals(z.getId().longValue(), otvori.getLongExtra(DnevniIzvjestajActivity.EXTRA_Z_ID, 0));
        // Reopening with EXTRA_Z_ID set shows the stored Z's report, which carries the same 77.50.
        DnevniIzvjestajActivity ponovo = Robolectric.buildActivity(DnevniIzvjestajActivity.class, otvori).setup().get();
        assertTrue(shown(ponovo).contains(amount(77.50)));
    }

    @Test
    public void dailyTurnoverListOpensTheReportOfOneDay() {
        ZizvjestajiListActivity promet = Robolectric.buildActivity(ZizvjestajiListActivity.class,
                new Intent(app, ZizvjestajiListActivity.class).putExtra(ZizvjestajiListActivity.EXTRA_PROMET, true)).setup().get();
        ListView list = idle(promet).findViewById(android.R.id.list);
        assertEquals(2, list.getAdapter().getCount());
        // newest day first; the second row is 2 March
        list.performItemClick(null, 1, list.getAdapter().getItemId(1));
        DnevniIzvjestajActivity dan = Robolectric.buildActivity(DnevniIzvjestajActivity.class,
                shadowOf(promet).getNextStartedActivity()).setup().get();
        String html = shown(dan);
        // The 2nd alone totals 57.50; the 77.50 that spans both days must not appear.
        assertTrue(html.contains(amount(57.50)));
        assertTrue(!html.contains(amount(77.50)));
    }

    @Test
    public void periodReportCoversThePickedDaysAndStockReportShowsTheArticles() {
        DnevniIzvjestajActivity period = screen(DnevniIzvjestajActivity.enumIzvjestaj.periodicki, 0);
        shown(period);
        // Both ends are set to the 3rd, which leaves only the single Sok receipt of 20.00.
        period.onDatePicked(R.id.datumOd, null, 2026, Calendar.MARCH, 3);
        period.onDatePicked(R.id.datumDo, null, 2026, Calendar.MARCH, 3);
        ((WebView) period.findViewById(R.id.webview)).loadData("", "text/html", "utf-8");
        period.findViewById(R.id.refresh).performClick();
        String html = shown(period);
        assertTrue(html, html.contains(amount(20.00)));
        assertTrue(!html.contains(amount(57.50)));

        // The stock report ignores the Z ID and lists the articles by name.
        assertTrue(shown(screen(DnevniIzvjestajActivity.enumIzvjestaj.zalihe, 0)).contains("Kava"));
    }

    /**
     * Makes operator 1 the active operator, then opens the report kind given by its ordinal with
     * the given Z ID.
     */
    DnevniIzvjestajActivity screen(DnevniIzvjestajActivity.enumIzvjestaj vrsta, long zId) {
        FiskalApplicationBase.getPreferences().setLong(R.string.key_operater_aktivni_id, 1L);
        return Robolectric.buildActivity(DnevniIzvjestajActivity.class, new Intent(app, DnevniIzvjestajActivity.class)
                .putExtra(DnevniIzvjestajActivity.EXTRA_IZVJESTAJ, vrsta.ordinal())
                .putExtra(DnevniIzvjestajActivity.EXTRA_Z_ID, zId)).setup().get();
    }

    /** The report's page once the report task has loaded it into the web view. */
    static String shown(DnevniIzvjestajActivity activity) {
        // Polls up to 1000 times with a 20 ms pause, about 20 seconds in all. Each pass idles the
        // looper so the report task's result is delivered, then looks the web view up again.
        WebView web = null;
        for (int i = 0; i < 1000 && (web == null || shadowOf(web).getLastLoadData() == null
                || shadowOf(web).getLastLoadData().data.isEmpty()); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            web = activity.findViewById(R.id.webview);
            // a real pause: Robolectric's SystemClock.sleep only moves its own clock
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // The loaded data is percent-decoded so that the plain-text amounts can be searched in it.
        return Uri.decode(shadowOf(web).getLastLoadData().data);
    }
}
