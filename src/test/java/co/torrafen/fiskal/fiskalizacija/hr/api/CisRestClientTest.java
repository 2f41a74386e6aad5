package co.torrafen.fiskal.fiskalizacija.hr.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;

import co.torrafen.fiskal.FiskalException;
import co.torrafen.fiskal.fiskalizacija.hr.xml.BaseXml;
import co.torrafen.fiskal.fiskalizacija.hr.xml.ZahtjevEnvelope;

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
 * The error handler of the CIS client: what the service answers to a request it can't read
 * (a SOAP fault) and to one it refuses (the reply's error list) reaches the caller as the
 * FiskalException text.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class CisRestClientTest {

    private CisServer cis;
    private CisRestClient client;

    @Before
    public void setUp() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        char[] password = "demo1234".toCharArray();
        KeyStore taxpayers = KeyStore.getInstance("PKCS12");
        try (InputStream in = context.getAssets().open("demo_cert.pfx")) {
            taxpayers.load(in, password);
        }
        cis = new CisServer(8449, taxpayers, password);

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
    public void faultAndRefusalReachTheCallerAsTheirText() throws Exception {
        assertEquals("Veza uspostavljena", client.sendEcho("Veza uspostavljena").text);
        try {
            client.sendEcho("<nezatvoreno");
            fail();
        } catch (FiskalException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("nezatvoreno"));
        }
        try {
            client.prijaviPoslovniProstor(new ZahtjevEnvelope(new BaseXml() {
                @Override
                public void writeXml(StringBuilder sb) {
                    sb.append("<f73:PoslovniProstorZahtjev xmlns:f73=\"" + NAMESPACE + "\" Id=\"PoslovniProstorZahtjev\">"
                            + "<f73:Zaglavlje><f73:IdPoruke>1</f73:IdPoruke></f73:Zaglavlje>"
                            + "<f73:PoslovniProstor><f73:Oib>12345678903</f73:Oib></f73:PoslovniProstor></f73:PoslovniProstorZahtjev>");
                }
            }));
            fail();
        } catch (FiskalException e) {
            assertEquals("s004 Neispravan digitalni potpis", e.getMessage());
        }
    }
}
