/*
 * Client for the licence server: three request kinds share one URL base and differ by the m
 * parameter (1 version, 2 licence, 3 registration). Each getUrl* method builds a URL-encoded query
 * and appends an MD5 signature of a constant prefix plus that query. The public check methods
 * fetch the URL with getResponse, parse the JSON with Gson and turn any exception into a failure
 * result instead of throwing. checkLicense also writes its result into preferences, and
 * checkLicence runs it on a background task.
 */
package co.torrafen.fiskal.webservice;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import co.torrafen.fiskal.FiskalApplicationBase;
import co.torrafen.fiskal.FiskalConnectionException;
import co.torrafen.fiskal.FiskalPreferences;
import co.torrafen.fiskal.R;
import co.torrafen.fiskal.util.Common;

import com.google.gson.Gson;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.text.DateFormat;
import java.text.ParseException;
import java.util.Locale;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class WebService {
	/**
	 * Seconds; getResponse multiplies by 1000 for the HttpClient millisecond parameters.
	 */
	private static final int connectionTimeOutSec = 5;
	private static final int socketTimeoutSec = 5;

	/**
	 * The server versionCode goes in as the v query parameter.
	 */
	public static String defaultDownloadUrl(int serverVersion) {
		return "http://updates.example/download.aspx?v=" + serverVersion;
	}
	
	public static String defaultChangelogUrl(int serverVersion) {
		return "http://updates.example/changelog.aspx?v=" + serverVersion;
	}
	
	/**
	 * Ends in '?', so each getUrl* method appends its query directly.
	 */
	static String uriBase = "http://license.example/service.aspx?";

	/**
	 * Sends owner, premises, device and address details and returns the server's acknowledge flag.
	 * Any failure, such as a non-200 status, a timeout or an empty body for which Gson returns
	 * null, is caught and yields false.
	 */
	public static boolean register(FiskalPreferences prefs, Context context) {
		String oib = prefs.getString(R.string.key_oib_poduzetnika, "");
		String casu = prefs.getString(R.string.key_oznaka_pp, "");
		String npu = prefs.getOznakaNpu();
		
		String email = prefs.getString(R.string.key_email, "");
		String ptt = prefs.getString(R.string.key_adresa_ptt, "");
		boolean fizicka = prefs.getBoolean(R.string.key_adresa_je_fizicka, R.string.default_adresa_je_fizicka);
		String ostalo = prefs.getString(R.string.key_adresa_ostalo, "");

		boolean acknowledge = false;
		try {
			String androidVersion = Settings.Secure.getString((context).getContentResolver(),
					Settings.Secure.ANDROID_ID);

			PackageInfo pinfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			int version = pinfo.versionCode;
			String urlString = getUrlRegistration(oib, casu, npu,
			androidVersion, context.getPackageName(), version, email, fizicka, ptt, ostalo, Build.MANUFACTURER, Build.MODEL)
					.toString();
			InputStream inputStream = getResponse(urlString);
			ResponseRegistration responseRegistration;
			try {
				InputStreamReader reader = new InputStreamReader(inputStream);

				Gson gson = new Gson();
				responseRegistration = gson.fromJson(reader, ResponseRegistration.class);
			} finally {
				// Closed in finally so a parse error does not leave the response stream open.
				inputStream.close();
			}
			acknowledge = responseRegistration.acknowledge;
			Log.v("CashRegisterApp", "register acknowledge=" + responseRegistration.acknowledge);
		} catch (Exception exc) {
			exc.printStackTrace();
		}
		return acknowledge;
	}

	/**
	 * Never returns null: a parsed answer is marked success, and any exception yields a fresh
	 * object with success false and version and severity 0, which callers treat as no update.
	 */
	public static ResponseVersion checkVersion(Context context, FiskalPreferences prefs) {
		String oib = prefs.getString(R.string.key_oib_poduzetnika, "");
		String casu = prefs.getString(R.string.key_oznaka_pp, "");
		String npu = prefs.getOznakaNpu();

		ResponseVersion responseVersion;
		try {
			PackageInfo pinfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			int version = pinfo.versionCode;
			String androidId = Settings.Secure
					.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
			CharSequence urlString = getUrlVersion(oib, casu, npu, androidId, context.getPackageName(), version);
			InputStream inputStream = getResponse(urlString.toString());
			try {
				InputStreamReader reader = new InputStreamReader(inputStream);
				Gson gson = new Gson();
				responseVersion = gson.fromJson(reader, ResponseVersion.class);
				responseVersion.success = true;
			} finally {
				inputStream.close();
			}
		} catch (Exception exc) {
			responseVersion = new ResponseVersion();
			responseVersion.success = false;
		}
		Log.v("CashRegisterApp",
				"checkVersion success=" + responseVersion.success + " version=" + responseVersion.version + " severity="
						+ responseVersion.severity + " urlDownload=" + responseVersion.urlDownload + " urlChangelog="
						+ responseVersion.urlChangelog);
		return responseVersion;
	}

	/**
	 * Always hands the result to saveLicenseToLocalStorage, so a failed check can reset the stored
	 * type to demo once the last success is over 7 days old. On failure the exception text becomes
	 * message so it reaches that method's log.
	 */
	public static ResponseLicense checkLicense(final FiskalPreferences prefs, final Context context){
		ResponseLicense responseLicense;
		try {
			String oib = prefs.getString(R.string.key_oib_poduzetnika, "");
			String casu = prefs.getString(R.string.key_oznaka_pp, "");
			String npu = prefs.getOznakaNpu();
			String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
			PackageInfo pinfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			int version = pinfo.versionCode;
			CharSequence urlString = getUrlLicense(oib, casu, npu, androidId, context.getPackageName(), version, Build.MANUFACTURER, Build.MODEL);
			InputStream inputStream = getResponse(urlString.toString());
			InputStreamReader reader = new InputStreamReader(inputStream);

			Gson gson = new Gson();
			responseLicense = gson.fromJson(reader, ResponseLicense.class);
			responseLicense.success = true;
			inputStream.close();
		} catch (Exception exc) {
			responseLicense = new ResponseLicense();
			responseLicense.success = false;
			responseLicense.message = exc.getMessage();
		}

		// Only used for the log line; an unparseable expiry leaves it as ?.
		String expireDateText = "?";
		try {
			if (responseLicense.getExpireDate() != null) {
				expireDateText = DateFormat.getDateInstance(DateFormat.MEDIUM, FiskalApplicationBase.mCountry.getLocale()).format(responseLicense.getExpireDate());
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}

		// Prints description of the response
		Log.v("CashRegisterApp", "checkLicense success=" + responseLicense.success + " tipLicence="
				+ responseLicense.tipLicence + " urlZaAkciju=" + responseLicense.urlZaAkciju + " message="
				+ responseLicense.message + " expire date=" + expireDateText);

		responseLicense.saveLicenseToLocalStorage(prefs);
		return responseLicense;
	}

	/**
	 * The signature covers the exact query before &s is appended, so the server can recompute it
	 * only if parameter order and encoding match; reordering or re-encoding a parameter changes
	 * it. Locale.US keeps %d in ASCII digits whatever the device locale.
	 */
	public static CharSequence getUrlVersion(String oib, String casu, String npu, String androidId, String s, int version) {
		// URLEncoder turns spaces into + and escapes reserved characters, e.g. an npu of A B&1
		// becomes A+B%261.
		String query = String.format(Locale.US,
				"m=1&o=%s&p=%s&n=%s&a=%s&v=%d&pn=%s&api=%s", URLEncoder.encode(oib), URLEncoder.encode(casu),
				URLEncoder.encode(npu), androidId, version, URLEncoder.encode(s), URLEncoder.encode(Build.VERSION.SDK_INT + ""));

		// request signature
		String ts = "SIGNING_SECRET_PLACEHOLDER";
		String md5 = Common.md5(ts + query);
		query = query + String.format("&s=%s", md5);
		String ret = uriBase + query;
		Log.v("CashRegisterApp", "getUrlVersion:" + ret);
		return ret;
	}

	/**
	 * Same signing as getUrlVersion with m=2, adding device manufacturer and model.
	 */
	public static CharSequence getUrlLicense(String oib, String casu, String npu, String androidId, String s, int version, String  man, String mod) {
		String query = String.format(Locale.US,
				"m=2&o=%s&p=%s&n=%s&a=%s&pn=%s&v=%d&man=%s&mod=%s&api=%s", URLEncoder.encode(oib), URLEncoder.encode(casu),
				URLEncoder.encode(npu), URLEncoder.encode(androidId), URLEncoder.encode(s), version, URLEncoder.encode(man), URLEncoder.encode(mod), URLEncoder.encode(Build.VERSION.SDK_INT + ""));

		// request signature
		String ts = "SIGNING_SECRET_PLACEHOLDER";
		String md5 = Common.md5(ts + query);
		query = query + String.format("&s=%s", md5);
		String ret = uriBase + query;
		Log.v("CashRegisterApp", "getUrlLicense:" + ret);
		return ret;
	}

	/**
	 * Same signing with m=3; the boolean goes out as 1 or 0 and the contact fields are encoded
	 * like the rest.
	 */
	public static CharSequence getUrlRegistration(String oib, String casu, String npu, String androidId, String packageName,
			int version, String email, boolean fizicka, String ptt, String ostalo, String manufacturer, String model) {
		String query = String.format(Locale.US,
				"m=3&o=%s&p=%s&n=%s&a=%s&pn=%s&v=%d&email=%s&fizicka=%d&ptt=%s&ostalo=%s&man=%s&mod=%s&api=%s", URLEncoder.encode(oib), URLEncoder.encode(casu),
				URLEncoder.encode(npu), URLEncoder.encode(androidId), URLEncoder.encode(packageName), version, URLEncoder.encode(email), fizicka ? 1 : 0,
				URLEncoder.encode(ptt), URLEncoder.encode(ostalo), URLEncoder.encode(manufacturer), URLEncoder.encode(model), URLEncoder.encode(Build.VERSION.SDK_INT + ""));

		// request signature
		String ts = "SIGNING_SECRET_PLACEHOLDER";
		String md5 = Common.md5(ts + query);
		query = query + String.format("&s=%s", md5);
		String ret = uriBase + query;
		Log.v("CashRegisterApp", "getUrlRegistration:" + ret);
		return ret;
	}

	/**
	 * Get the response to an HTTP request
	 * 
	 * @param getUrl
	 * @return response content
	 * @throws ClientProtocolException
	 * @throws IOException
	 * @throws FiskalConnectionException if the status code is not 200
	 */
	private static InputStream getResponse(String getUrl) throws ClientProtocolException, IOException, FiskalConnectionException {
		// A new client per call, with connect and read timeouts of 5 seconds each.
		DefaultHttpClient client = new DefaultHttpClient();
		HttpParams params = client.getParams();
		HttpConnectionParams.setConnectionTimeout(params, connectionTimeOutSec * 1000); // Timeout
		HttpConnectionParams.setSoTimeout(params, socketTimeoutSec * 1000);
		HttpGet httpGet = new HttpGet(getUrl);
		HttpResponse response = client.execute(httpGet);
		int statusCode = response.getStatusLine().getStatusCode();
		// Any status other than 200 becomes a FiskalConnectionException carrying code and reason
		// phrase, so callers never parse an error page.
		if (statusCode != HttpURLConnection.HTTP_OK) {
			throw new FiskalConnectionException(statusCode + " " + response.getStatusLine().getReasonPhrase());
		}
		HttpEntity entity = response.getEntity();
		// The caller owns this stream and must close it.
		return entity.getContent();
	}
	
	/**
	 * Runs checkLicense on an AsyncTask and discards the result, so its only effect is what gets
	 * stored in preferences; preferences are fetched on the calling thread.
	 */
	public static void checkLicence(final Context context){
		final FiskalPreferences prefs = FiskalApplicationBase.getPreferences();
				new AsyncTask<Void, Void, Void>() {
					@Override
					protected Void doInBackground(Void... params) {
						checkLicense(prefs, context);
						return null;
					}
				}.execute();
	}

}
