/*
 * Wraps an Apache Commons Net FTPClient for transfers under a per-account folder tree. login must
 * come first: it creates the client, connects, authenticates and remembers three folder names.
 * upload and download then create /oibFolder/ppFolder/npuFolder/folder one level at a time, change
 * into it, and transfer in passive mode. logout ends the session.
 */
package co.torrafen.fiskal.uvoz_izvoz;

import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPReply;

public class Ftp {
    private FTPClient client;
    private final String password;
    private final String user;
    private final int port;
    private final String server;
    private String oibFolder;
    private String ppFolder;
    private String npuFolder;

    public Ftp(String server, int port, String user, String password) {
        this.server = server;
        this.port = port;
        this.user = user;
        this.password = password;
    }

    /**
     * Throws a bare IOException when the server rejects the credentials or the login reply is not
     * a positive completion; in both cases the connection is closed first.
     */
    public void login(String oibFolder, String ppFolder, String npuFolder) throws IOException {
        client = new FTPClient();
        this.oibFolder = oibFolder;
        this.ppFolder = ppFolder;
        this.npuFolder = npuFolder;

        client.connect(server, port);
        if (!client.login(user, password)) {
            client.logout();
            client.disconnect();
            throw new IOException();
        }
        if (!FTPReply.isPositiveCompletion(client.getReplyCode())) {
            client.disconnect();
            throw new IOException();
        }
    }

    public void logout() throws IOException {
        if (client.isConnected()) {
            client.logout();
            client.disconnect();
        }
    }

    /**
     * The results of makeDirectory are ignored, so folders that already exist cause no error. Only
     * the reply to the final changeWorkingDirectory is checked, and an empty folder leaves the
     * working directory at the npu level.
     */
    private void ensureFolder(String folder) throws IOException {
        client.makeDirectory("/" + oibFolder);
        client.makeDirectory("/" + oibFolder + "/" + ppFolder);
        client.makeDirectory("/" + oibFolder + "/" + ppFolder + "/" + npuFolder);
        if (!TextUtils.isEmpty(folder)) {
            client.makeDirectory("/" + oibFolder + "/" + ppFolder + "/" + npuFolder + "/" + folder);
            client.changeWorkingDirectory("/" + oibFolder + "/" + ppFolder + "/" + npuFolder + "/" + folder);
        } else {
            client.changeWorkingDirectory("/" + oibFolder + "/" + ppFolder + "/" + npuFolder);
        }

        if (!FTPReply.isPositiveCompletion(client.getReplyCode())) {
            throw new IOException(client.getReplyString());
        }
    }

    public boolean upload(String folder, File file, boolean delete) throws Exception {
        ensureFolder(folder);

        client.enterLocalPassiveMode();
        client.setFileType(2);
        FileInputStream inputStream = new FileInputStream(file);
        try {
            // The boolean returned by storeFile is not used. The reply code below decides success,
            // so the method either returns true or throws.
            client.storeFile(file.getName(), inputStream);
        } finally {
            inputStream.close();
        }
        if (FTPReply.isPositiveCompletion(client.getReplyCode())) {
        } else {
            throw new IOException(client.getReplyString());
        }
        if (FTPReply.isPositiveCompletion(client.getReplyCode()) && delete) {
            file.delete();
        }
        return true;
    }

    public boolean download(String folder, String source, File destination) throws Exception {
        ensureFolder(folder);

        boolean ok;
        client.enterLocalPassiveMode();
        client.setFileType(2);
        // Opening the stream creates or truncates destination, even when the retrieval then fails.
        FileOutputStream outputStream = new FileOutputStream(destination);
        try {
            ok = client.retrieveFile(source, outputStream);
        } finally {
            outputStream.close();
        }
        // Unlike upload, a failed transfer here returns false instead of throwing.
        return ok && FTPReply.isPositiveCompletion(client.getReplyCode());
    }
}
