package co.torrafen.fiskal.uvoz_izvoz;

import android.content.Context;

import co.torrafen.fiskal.FiskalPreferences;
import co.torrafen.fiskal.R;

import org.mockftpserver.fake.FakeFtpServer;
import org.mockftpserver.fake.UserAccount;
import org.mockftpserver.fake.filesystem.DirectoryEntry;
import org.mockftpserver.fake.filesystem.UnixFakeFileSystem;
import org.robolectric.RuntimeEnvironment;

import standin.GoogleApis;

/**
 * Starts the servers the import and export jobs talk to: the Google stand-in, signed in as the app's user, and an FTP
 * server with the app's FTP account (R.string.ftp_*, on the port the app uses).
 */
public final class StandIns {

    private StandIns() {
    }

    public static GoogleApis signedInGoogle() throws Exception {
        GoogleApis google = GoogleApis.start();
        FiskalPreferences.getInstance(RuntimeEnvironment.getApplication())
                .setString(R.string.key_access_token, google.issueAccessToken());
        return google;
    }

    public static FakeFtpServer ftp() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        UnixFakeFileSystem files = new UnixFakeFileSystem();
        files.add(new DirectoryEntry("/"));
        FakeFtpServer ftp = new FakeFtpServer();
        ftp.setServerControlPort(context.getResources().getInteger(R.integer.ftp_port));
        ftp.addUserAccount(new UserAccount(context.getString(R.string.ftp_user), context.getString(R.string.ftp_password), "/"));
        ftp.setFileSystem(files);
        ftp.start();
        while (!ftp.isStarted()) {
            Thread.sleep(10);
        }
        return ftp;
    }

    /** The FTP folder of this company, premises and device, as Export and the FTP import use it. */
    public static String ftpFolder() {
        FiskalPreferences prefs = FiskalPreferences.getInstance(RuntimeEnvironment.getApplication());
        return "/" + prefs.getString(R.string.key_oib_poduzetnika, "OIB") + "-DEMO/"
                + prefs.getString(R.string.key_oznaka_pp, "PP").replace('/', '_').replace(' ', '_') + "/" + prefs.getOznakaNpu();
    }
}
