/*
 * Sends SOAP requests to a payment web service over HTTPS using client-certificate authentication.
 * createSslSocketFactory, called directly or through the background variant, must succeed first.
 * It picks the test or production endpoint from the country's test flag and builds a socket
 * factory from a PKCS#12 file. Both results are kept in static fields that every instance shares.
 * Each send method wraps the request's XML in the same SOAP envelope and passes it, with its
 * SOAPAction, to postSoap. postSoap returns the raw response text for the response classes to
 * parse, and a send made before setup throws instead of connecting.
 */
package co.torrafen.fiskal.moneta;

import android.content.Context;
import android.content.res.Resources;
import android.util.Log;

import co.torrafen.fiskal.FiskalApplicationBase;
import co.torrafen.fiskal.R;
import co.torrafen.fiskal.moneta.request.CancelTransactionRequest;
import co.torrafen.fiskal.moneta.request.GetTokenRequest;
import co.torrafen.fiskal.moneta.request.GetTransactionListRequest;
import co.torrafen.fiskal.moneta.request.GetTransactionStatusRequest;
import co.torrafen.fiskal.moneta.request.LoginRequest;
import co.torrafen.fiskal.moneta.request.ReverseRequest;
import co.torrafen.fiskal.util.Common;
import co.torrafen.fiskal.util.SimpleProtector;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Enumeration;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

public class Service {
	/**
	 * Shared by all instances. It is set only by createSslSocketFactory and stays null until that
	 * succeeds.
	 */
	private static SSLSocketFactory sslSocketFactory;
	/**
	 * Set at the very start of createSslSocketFactory, so it holds a value even when the key store
	 * fails to load afterwards.
	 */
	private static URL serviceUrl;

	Context context = null;

	public Service(Context context) {
		this.context = context;
	}

	/**
	 * Selects the service URL and builds the SSL socket factory from the PKCS#12 client certificate.
	 * 
	 * @param filename
	 * @param password
	 * @throws CertificateException
	 * @throws NoSuchAlgorithmException
	 * @throws KeyStoreException
	 * @throws KeyManagementException
	 * @throws Resources.NotFoundException
	 * @throws IOException
	 * @throws UnrecoverableKeyException
	 */
	public static SSLSocketFactory createSslSocketFactory(Context context, String filename, String password) throws KeyManagementException, KeyStoreException, NoSuchAlgorithmException, CertificateException, Resources.NotFoundException, IOException, UnrecoverableKeyException {
		// The endpoint is chosen again on each call, so rebuilding the factory also picks up a
		// change of the test flag.
		if (FiskalApplicationBase.mCountry.isTestEnvironment())
			serviceUrl = new URL("https://e-pos-t.moneta.si/mpay.mgw.public/public.asmx");
		else
			serviceUrl = new URL("https://eterminal.moneta.si/mpay.mgw.public/public.asmx");
		
		// The debug log records the certificate path and URL, not the password.
		Log.d("FiskalPhone", "createSSLSocket cert="+  filename + " URL="+serviceUrl );
	
		// The key store is read from the file with the given password. The stream is closed in
		// finally, even when load throws for a wrong password or a corrupt file.
		KeyStore keyStore = KeyStore.getInstance("pkcs12");
		FileInputStream keyStoreStream = new FileInputStream(filename);
		try {
			keyStore.load(keyStoreStream, password.toCharArray());
		} finally {
			keyStoreStream.close();
		}
		
		KeyStore trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
		trustStore.load(null);

		for (Enumeration<String> eAlias = keyStore.aliases(); eAlias.hasMoreElements();) {
			String strAlias = eAlias.nextElement();
			if (keyStore.isKeyEntry(strAlias)) {
				Certificate[] certChain = keyStore.getCertificateChain(strAlias);
				for (int i = 0; i < certChain.length; ++i) {
					X509Certificate cert = (X509Certificate) certChain[i];
					
					
					if (i > 0) {
						trustStore.setCertificateEntry(cert.getSubjectDN().toString(), cert);
					}
				}
			}
		}
		// The same password unlocks the private key, so the key entry must be protected by the
		// file's password.
		KeyManagerFactory keyFactory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		keyFactory.init(keyStore, password.toCharArray());

		// server certificates are checked against the platform's default trust store
		TrustManagerFactory trustFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		trustFactory.init((KeyStore) null);
		TrustManager[] trustManagers = trustFactory.getTrustManagers();

		SSLContext sslContext = SSLContext.getInstance("TLS");
		// A null SecureRandom makes the context use the platform default source.
		sslContext.init(keyFactory.getKeyManagers(), trustManagers, null);
			

		// Stored statically, so later Service instances in any thread use it; a rebuild replaces
		// it for new connections.
		sslSocketFactory = sslContext.getSocketFactory();

		return sslSocketFactory;
	}

	/**
	 * Builds the socket factory from the saved certificate file and the decrypted password on a
	 * separate thread. Failures are only printed.
	 */
	public static void createSslSocketFactoryInBackground(final Context context) {
		// File reading and key parsing run on a new thread. The caller is not told when or whether
		// the build finished, so a send started before it completes finds no factory and throws.
		new Thread(new Runnable(){
			@Override
			public void run() {
				try {
					File certificateFile = new File(context.getFilesDir(), Common.MONETA_FILE_NAME);
					// The certificate password is kept encrypted in preferences, with an empty
					// string as the default when it is absent.
					String certificatePass = SimpleProtector.decrypt(FiskalApplicationBase.getPreferences().getString(R.string.key_moneta_pass, ""));
					createSslSocketFactory(context, certificateFile.getAbsolutePath(), certificatePass);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * Fails fast with IllegalStateException when no factory has been built yet. postSoap reaches
	 * this only after a URL was chosen.
	 */
	protected SSLSocketFactory getSslSocketFactory() {
		if (sslSocketFactory == null) {
			throw new IllegalStateException("SSLsocket not initialized");
		}
		return sslSocketFactory;
	}

	public String sendGetToken(GetTokenRequest request) throws IOException {
		// All six send methods build this same envelope around request.toXml() and differ only in
		// the SOAPAction they pass. Each returns postSoap's raw text, which is empty for a non-200
		// status.
		String requestXML = "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:ns=\"http://www.mpay.si/mgw/ekanali/public/2007/03/29\">" + 
								"<soapenv:Header/>" +
								"<soapenv:Body>" +
									request.toXml() +
								"</soapenv:Body>" +
								"</soapenv:Envelope>";

		String response = postSoap(requestXML, "http://www.mpay.si/mgw/ekanali/public/2007/03/29/GetToken");
		
		return response;
	}

	public String sendReverse(ReverseRequest request) throws IOException {
		String requestXML = "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:ns=\"http://www.mpay.si/mgw/ekanali/public/2007/03/29\">" + 
								"<soapenv:Header/>" +
								"<soapenv:Body>" +
									request.toXml() +
								"</soapenv:Body>" +
								"</soapenv:Envelope>";

		String response = postSoap(requestXML, "http://www.mpay.si/mgw/ekanali/public/2007/03/29/Reverse");

		return response;
	}

	public String sendGetTransactionStatus(GetTransactionStatusRequest request) throws IOException {
		String requestXML = "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:ns=\"http://www.mpay.si/mgw/ekanali/public/2007/03/29\">" + 
								"<soapenv:Header/>" +
								"<soapenv:Body>" +
									request.toXml() +
								"</soapenv:Body>" +
								"</soapenv:Envelope>";

		String response = postSoap(requestXML, "http://www.mpay.si/mgw/ekanali/public/2007/03/29/GetTransactionStatus");

		return response;
	}

	public String sendCancelTransaction(CancelTransactionRequest request) throws IOException {
		String requestXML = "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:ns=\"http://www.mpay.si/mgw/ekanali/public/2007/03/29\">" + 
								"<soapenv:Header/>" +
								"<soapenv:Body>" +
									request.toXml() +
								"</soapenv:Body>" +
								"</soapenv:Envelope>";

		String response = postSoap(requestXML, "http://www.mpay.si/mgw/ekanali/public/2007/03/29/CancelTransaction");

		return response;
	}

	public String sendGetTransactionList(GetTransactionListRequest request) throws IOException {
		String requestXML = "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:ns=\"http://www.mpay.si/mgw/ekanali/public/2007/03/29\">" + 
								"<soapenv:Header/>" +
								"<soapenv:Body>" +
									request.toXml() +
								"</soapenv:Body>" +
								"</soapenv:Envelope>";

		String response = postSoap(requestXML, "http://www.mpay.si/mgw/ekanali/public/2007/03/29/GetTransactionList");
		
		return response;
	}

	public String sendLogin(LoginRequest request) throws IOException {
		String requestXML = "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:ns=\"http://www.mpay.si/mgw/ekanali/public/2007/03/29\">" + 
								"<soapenv:Header/>" +
								"<soapenv:Body>" +
									request.toXml() +
								"</soapenv:Body>" +
								"</soapenv:Envelope>";

		String response = postSoap(requestXML, "http://www.mpay.si/mgw/ekanali/public/2007/03/29/LogIn");
		
		return response;
	}

	/**
	 * Posts the SOAP envelope and returns the response body, or an empty string if the status is not 200.
	 * 
	 * @param soapMessage
	 * @param action
	 * @return
	 * @throws IOException
	 */
	private String postSoap(String soapMessage, String action) throws IOException {
		Log.v("FiskalPhone", "soapAction : " + action);
		HttpsURLConnection conn = null;
		OutputStreamWriter writer = null;
		BufferedReader reader = null;
		String ret = "";
		try {
			// The cast to HttpsURLConnection is needed to attach the client-certificate socket
			// factory below.
			conn = (HttpsURLConnection) serviceUrl.openConnection();
			conn.setSSLSocketFactory(getSslSocketFactory());
			conn.setRequestProperty("SOAPAction", action);
			conn.setDoOutput(true);
			conn.setDoInput(true);
			conn.setRequestProperty("Content-Type", "text/xml");
			conn.setRequestProperty("Connection", "Keep-Alive");
			conn.setAllowUserInteraction(true);
			// Only the connect timeout (30 000 ms) is set; the read timeout keeps the platform
			// default.
			conn.setConnectTimeout(30 * 1000);
			conn.setRequestMethod("POST");

			// The body is encoded as UTF-8. Writing and closing the stream before getResponseCode
			// sends the full request.
			writer = new OutputStreamWriter(conn.getOutputStream(), "UTF-8");
			writer.write(soapMessage);
			writer.flush();
			writer.close();

			// Any status other than 200 leaves ret empty, and the error stream is not read.
			// Callers therefore get "" rather than the server's error body.
			if (conn.getResponseCode() == 200) {
				reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"), 8192);

				String line;
				// readLine drops line terminators, so the lines are joined without newlines. For
				// example, "<a>" and "</a>" become "<a></a>".
				while ((line = reader.readLine()) != null) {
					ret += line;
				}
			}
			
			conn.disconnect();
		} finally {
			// Cleanup failures are only printed, so they neither replace the result nor mask an
			// exception thrown in the try block.
			try {
				if (conn != null) {
					conn.disconnect();
				}
				if (writer != null) {
					writer.close();
				}
				if (reader != null) {
					reader.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		Log.v("FiskalPhone", "response : " + ret);
		return ret;
	}
}
