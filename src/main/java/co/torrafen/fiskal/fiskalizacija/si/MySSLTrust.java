/*
 * Builds the OkHttp client for the fiscal service: server trust comes from a BKS keystore in the
 * app assets, the test or production one depending on the demo flag, and client keys come from the
 * fiscal certificate's key managers.
 */
package co.torrafen.fiskal.fiskalizacija.si;

import android.content.Context;

import co.torrafen.fiskal.fiskalizacija.FiskalCertificate;

import com.squareup.okhttp.OkHttpClient;

import java.io.IOException;
import java.io.InputStream;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

public class MySSLTrust {

    /**
     * If any of the listed exceptions is thrown, the stack trace is printed and the client is
     * returned without the custom socket factory.
     */
    public static OkHttpClient createHttpClient(boolean demo, Context ctx,
                                                    FiskalCertificate certificate) {

        OkHttpClient httpClient = new OkHttpClient();

        try {
            KeyStore privateKS = KeyStore.getInstance("BKS");
            try (InputStream keyStoreStream =
                         ctx.getAssets().open(demo ? "mykeystoretest.bks" : "mykeystore.bks")) {
                privateKS.load(keyStoreStream, "lozinka".toCharArray());
            }

            // Trust managers built from the asset keystore decide which server certificates are
            // accepted.
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(
                    TrustManagerFactory.getDefaultAlgorithm());
            tmf.init(privateKS);
            KeyManagerFactory keyManagerFactory = KeyManagerFactory.getInstance(
                    KeyManagerFactory.getDefaultAlgorithm());
            keyManagerFactory.init(privateKS, "lozinka".toCharArray());

            SSLContext context = SSLContext.getInstance("TLS");
            // Client authentication uses the fiscal certificate's key managers; a null
            // SecureRandom selects the default source.
            context.init(certificate.getKeyManagers(), tmf.getTrustManagers(), null);

            // the HTTP client uses the socket factory of this SSLContext
            httpClient.setSslSocketFactory(context.getSocketFactory());
        } catch (KeyStoreException | IOException | NoSuchAlgorithmException
                | CertificateException | KeyManagementException | UnrecoverableKeyException e) {
            e.printStackTrace();
        }

        return httpClient;
    }
}
