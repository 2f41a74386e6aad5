package co.torrafen.fiskal.test;

import co.torrafen.fiskal.R;
import co.torrafen.fiskal.dao.RacuniDao;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class TestActivityTest {
    @Test
    public void emptyReceiptButtonAddsAReceipt() {
        TestActivity activity = Robolectric.buildActivity(TestActivity.class).setup().get();
        RacuniDao racuni = activity.mDaoSession.getRacuniDao();
        long before = racuni.count();
        activity.findViewById(R.id.buttonTest1).performClick();
        assertEquals(before + 1, racuni.count());
    }
}
