package co.torrafen.fiskal.fiskalizacija.hr.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;

import co.torrafen.fiskal.FiskalException;

import com.squareup.okhttp.OkHttpClient;

import java.io.InputStream;
import java.security.KeyStore;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import cis.CisServer;
import retrofit.client.OkClient;

/**
 * The error handler of the CIS client: the SOAP fault that the service answers to a request it
 * can't read reaches the caller as the FiskalException text. (A refused request's error list is
 * tested through the receipt job, FiskalizacijaHrTest.)
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class CisRestClientTest {

    private CisServer cis;
    private CisRestClient client;

    @Before
    public void setUp() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        cis = CisServer.start(context);

        // the test trust store that the app's MySSLTrust loads
        KeyStore trust = KeyStore.getInstance("BKS");
        try (InputStream in = context.getAssets().open("democacert.bks")) {
            trust.load(in, "prepelica85$".toCharArray());
        }
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(trust);
        SSLContext ssl = SSLContext.getInstance("TLSv1.2");
        ssl.init(null, tmf.getTrustManagers(), null);
        OkHttpClient http = new OkHttpClient();
        http.setSslSocketFactory(ssl.getSocketFactory());
        client = new CisRestClient(CisRestClient.MODE_TEST, new OkClient(http));
    }

    @After
    public void tearDown() {
        cis.stop();
    }

    @Test
    public void faultReachesTheCallerAsItsText() throws Exception {
        assertEquals("Veza uspostavljena", client.sendEcho("Veza uspostavljena").text);
        try {
            client.sendEcho("<nezatvoreno");
            fail();
        } catch (FiskalException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("nezatvoreno"));
        }
    }
}
