/*
 * Checks that ProcessMailQueueIntentService sends queued mail through the Gmail API of the started
 * Google server and empties the queue. One row is valid, with two recipients and an attached file.
 * The other row's recipient is not an address. The service intent is taken from the application
 * and run on the test thread.
 */
package co.torrafen.fiskal.uvoz_izvoz;

import android.app.Application;
import android.content.Intent;

import co.torrafen.fiskal.FiskalApplicationBase;
import co.torrafen.fiskal.dao.MailQueue;
import co.torrafen.fiskal.dao.MailQueueDao;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Date;

import standin.GoogleApis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ProcessMailQueueIntentServiceTest {
    private Application app;
    private GoogleApis google;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        google = StandIns.signedInGoogle();
    }

    @After
    public void tearDown() {
        google.stop();
    }

    @Test
    public void queuedMailsGoOutThroughGmailAndLeaveTheQueue() throws Exception {
        File prilog = new File(app.getCacheDir(), "z5.xml");
        try (FileOutputStream out = new FileOutputStream(prilog)) {
            out.write("<elementZ/>".getBytes("UTF-8"));
        }
        MailQueueDao queue = ((FiskalApplicationBase) app).getDaoSession().getMailQueueDao();
        // The two recipients are separated by two spaces, and the sent message lists them joined
        // by a comma and a space. Subject Z 5 and attachment name Z-5.xml must also appear in it.
        queue.insert(new MailQueue(null, "Zaključak blagajne", "text/plain", "Z 5", "ured@primjer.hr  knjigovodja@primjer.hr",
                new Date(), prilog.getAbsolutePath(), "Z-5.xml"));
        // This row must not produce a message, which is why exactly one sent mail is expected
        // below.
        queue.insert(new MailQueue(null, "tijelo", "text/plain", "krivo", "nije adresa", new Date(), null, null));

        ProcessMailQueueIntentService.start(app);
        Intent intent = shadowOf(app).getNextStartedService();
        ProcessMailQueueIntentService service = Robolectric.buildService(ProcessMailQueueIntentService.class, intent).create().get();
        service.onHandleIntent(intent);

        assertEquals(1, google.sentMail.size());
        // The single sent message is read as text and searched for its header lines.
        String poslano = google.sentMail.values().iterator().next();
        assertTrue(poslano, poslano.contains("To: ured@primjer.hr, knjigovodja@primjer.hr"));
        assertTrue(poslano.contains("Subject: Z 5"));
        assertTrue(poslano.contains("filename=Z-5.xml"));
        // the invalid recipient is dropped, the sent one removed with its attachment
        assertEquals(0, queue.count());
        assertFalse(prilog.exists());
    }
}
