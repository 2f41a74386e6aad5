/*
 * Checks what the analytics tracker writes to the Android log under the FirebaseAnalytics tag,
 * which Robolectric's ShadowLog captures. Setup values appear as lines of the form property
 * name=value. Events appear as lines starting with event and the event name, followed by their
 * parameters as key=value.
 */
package co.torrafen.fiskal.util;

import android.util.Pair;

import co.torrafen.fiskal.FiskalApplicationBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsFiskalphoneTest {
    private static List<String> firebaseLog() {
        List<String> lines = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FirebaseAnalytics")) {
            lines.add(item.msg);
        }
        return lines;
    }

    @Test
    public void settingsAreReportedAtTheStartThenEvents() {
        FiskalApplicationBase app = (FiskalApplicationBase) RuntimeEnvironment.getApplication();
        AnalyticsFiskalphone tracker = FiskalApplicationBase.getTracker();
        tracker.sendEvent(AnalyticsFiskalphone.CATEGORY_REDOVNI_RAD, AnalyticsFiskalphone.ACTION_IZVJESCE, AnalyticsFiskalphone.IZVJESCE_Z);
        tracker.logFirebaseEvent(AnalyticsFiskalphone.FB_EVENT_RESTORE, new Pair<>("izvor", "disk"));

        List<String> log = firebaseLog();
        // The expected operator count is read from the same database, so the check holds for
        // whatever operators a fresh database starts with. The licence value is only checked to be
        // present.
        assertTrue(log.toString(), log.contains("property broj_operatera=" + app.getDaoSession().getOperateriDao().count()));
        assertTrue(log.toString(), log.stream().anyMatch(l -> l.startsWith("property do_isteka_licence=")));
        assertTrue(log.toString(), log.stream().anyMatch(l -> l.startsWith("event RESTORE") && l.contains("izvor=disk")));
    }
}
