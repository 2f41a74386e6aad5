/*
 * Exercises ExportIntentService against a Google API server started and signed in through
 * StandIns, and against a fake FTP server. Each test writes a small XML file into the cache dir,
 * calls startExport and then runs the queued service intent by hand. A successful upload deletes
 * the local file and leaves no PrintJobs row. A failed one keeps both, and a later startExport
 * with the job's id retries and clears them.
 */
package co.torrafen.fiskal.uvoz_izvoz;

import android.app.Application;
import android.content.Intent;

import co.torrafen.fiskal.FiskalApplicationBase;
import co.torrafen.fiskal.FiskalPreferences;
import co.torrafen.fiskal.R;
import co.torrafen.fiskal.dao.PrintJobs;
import co.torrafen.fiskal.dao.PrintJobsDao;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mockftpserver.fake.FakeFtpServer;
import org.mockftpserver.fake.filesystem.FileEntry;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

import standin.GoogleApis;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ExportIntentServiceTest {
    private static final byte[] SADRZAJ = "<elementZ><id>1</id></elementZ>".getBytes(StandardCharsets.UTF_8);

    private Application app;
    private PrintJobsDao jobs;
    private GoogleApis google;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        jobs = ((FiskalApplicationBase) app).getDaoSession().getPrintJobsDao();
        FiskalPreferences prefs = FiskalPreferences.getInstance(app);
        prefs.setString(R.string.key_oib_poduzetnika, "12345678903");
        prefs.setString(R.string.key_oznaka_pp, "PP 1");
        google = StandIns.signedInGoogle();
    }

    @After
    public void tearDown() {
        google.stop();
    }

    /**
     * Every file holds the same SADRZAJ bytes, so uploads can be compared byte for byte.
     */
    private File file(String name) throws Exception {
        File f = new File(app.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(SADRZAJ);
        }
        return f;
    }

    /** Runs the upload the app started, as Android runs an IntentService. */
    private void runStartedUpload() {
        // startExport only queues a service intent. Here that intent is taken from the
        // application, a service is created from it, and onHandleIntent runs on the test thread,
        // so the upload has finished when this returns.
        Intent intent = shadowOf(app).getNextStartedService();
        ExportIntentService service = Robolectric.buildService(ExportIntentService.class, intent).create().get();
        service.onHandleIntent(intent);
    }

    @Test
    public void uploadGoesToThePremisesFolderOnDrive() throws Exception {
        File z = file("z1.xml");
        ExportIntentService.startExport(app, z, "z1.xml", "Z 1", null, Export.MIMETYPE_XML, Export.FOLDER_Z);
        runStartedUpload();

        List<GoogleApis.DriveFile> found = google.findFiles("z1.xml");
        assertEquals(1, found.size());
        String npu = FiskalPreferences.getInstance(app).getOznakaNpu();
        // The path is built in order from the root folder, then the OIB with an optional -DEMO and
        // the premises label, then the device label, Z and the file name. The space in the
        // premises label becomes an underscore, so PP 1 gives PP_1.
        assertTrue(google.pathOf(found.get(0)), google.pathOf(found.get(0)).matches(
                app.getString(R.string.gd_root_folder) + "/12345678903(-DEMO)?-PP_1-" + npu + "/Z/z1.xml"));
        assertArrayEquals(SADRZAJ, found.get(0).content);
        // The description is the title, followed by a line carrying the device's ANDROID_ID.
        assertTrue(found.get(0).description.startsWith("Z 1\nANDROID_ID="));
        assertFalse(z.exists());
        assertEquals(0, jobs.count());
    }

    @Test
    public void uploadWhileDriveIsDownIsKeptAndRetriedLater() throws Exception {
        // Stopping the server before the upload makes it fail, so the job is kept for a retry.
        google.stop();
        File z = file("z2.xml");
        ExportIntentService.startExport(app, z, "z2.xml", "Z 2", null, Export.MIMETYPE_XML, Export.FOLDER_Z);
        runStartedUpload();

        assertEquals(1, jobs.count());
        PrintJobs job = jobs.loadAll().get(0);
        assertEquals(z.getAbsolutePath(), job.getFilePath());
        assertEquals(Export.FOLDER_Z, job.getSubfolder());
        assertTrue(z.exists());

        google = StandIns.signedInGoogle();
        // The retry passes the stored job's id and fields. On success the job row and the file are
        // both gone.
        ExportIntentService.startExport(app, new File(job.getFilePath()), job.getTitle(), "Z 2", job.getId(), job.getMimeType(), job.getSubfolder());
        runStartedUpload();

        assertEquals(1, google.findFiles("z2.xml").size());
        assertEquals(0, jobs.count());
        assertFalse(z.exists());
    }

    @Test
    public void uploadToFtpLandsInTheZFolderOfThePremises() throws Exception {
        FakeFtpServer ftp = StandIns.ftp();
        try {
            File z = file("z3.xml");
            ExportIntentService.startExport(app, z, "z3.xml", "Z 3", null, Export.MIMETYPE_XML, Export.FOLDER_FTP);
            runStartedUpload();

            // The FTP target is StandIns.ftpFolder(), that is OIB-DEMO, then PP_1, then the device
            // label, followed by Z, even though the export was sent to FOLDER_FTP.
            FileEntry stored = (FileEntry) ftp.getFileSystem().getEntry(StandIns.ftpFolder() + "/Z/z3.xml");
            assertArrayEquals(SADRZAJ, stored.createInputStream().readAllBytes());
            assertEquals(0, jobs.count());
        } finally {
            // The server is stopped even when an assertion fails, so the port is free for the next
            // test.
            ftp.stop();
        }
    }
}
