/*
 * Builds an OkHttpClient for the fiscal service with its own TLS setup. Server trust comes only
 * from the CA certificates in a BKS asset, the demo or the production one depending on isTest.
 * Client authentication uses the given certificate's key managers. Any failure while loading the
 * store or setting up TLS becomes a FiskalException, and each call returns a new client.
 */
package co.torrafen.fiskal.fiskalizacija.hr;

import android.content.Context;

import co.torrafen.fiskal.FiskalException;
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
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

public class MySSLTrust {

    public static OkHttpClient createHttpClient(boolean isTest, Context context, final FiskalCertificate certificate) throws FiskalException {
        OkHttpClient ret = new OkHttpClient();

        try {
            // trust store with the CA certificates bundled in the assets
            char[] password = "prepelica85$".toCharArray();
            // BKS is the key store type the bundled asset files are stored in. try-with-resources
            // closes the asset stream even when load throws.
            KeyStore keyStore = KeyStore.getInstance("BKS");
            try (InputStream in = context.getAssets().open(isTest ? "democacert.bks" : "cacert.bks")) {
                keyStore.load(in, password);
            }

            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            tmf.init(keyStore);

            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(keyStore, password);

            // client authentication uses the key managers of the fiscal certificate
            SSLContext ctx = SSLContext.getInstance("TLSv1.2");
            // These trust managers replace the system defaults, so server certificates chaining to
            // anything outside the bundled store are rejected.
            ctx.init(certificate.getKeyManagers(), tmf.getTrustManagers(), null);
            SSLSocketFactory sf = ctx.getSocketFactory();
            ret.setSslSocketFactory(sf);
        } catch (KeyStoreException | IOException | NoSuchAlgorithmException | CertificateException |
                KeyManagementException | UnrecoverableKeyException e) {
            throw new FiskalException(e);
        }

        return ret;
    }

}
