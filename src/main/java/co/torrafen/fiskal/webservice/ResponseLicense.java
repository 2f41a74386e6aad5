/*
 * Gson target for the licence server's answer with one-letter JSON keys, plus the step that copies
 * it into preferences. success has no JSON key; WebService.checkLicense sets it after parsing or
 * on failure.
 */
package co.torrafen.fiskal.webservice;

import android.util.Log;

import co.torrafen.fiskal.FiskalApplicationBase;
import co.torrafen.fiskal.FiskalException;
import co.torrafen.fiskal.FiskalPreferences;
import co.torrafen.fiskal.R;

import com.crash.report.ErrorReporter;
import com.google.gson.annotations.SerializedName;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ResponseLicense {
	protected static final int MAX_DAYS_WITHOUT_CHECK = 7;

	public boolean success;

	@SerializedName("t")
	public int tipLicence;

	@SerializedName("a")
	public String urlZaAkciju;

	@SerializedName("m")
	public String message;

	@SerializedName("e")
	public String expireDate;


	/**
	 * The pattern carries no zone, so expiry text is read in the device's default time zone.
	 */
	static SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS");

	public void saveLicenseToLocalStorage(FiskalPreferences prefs) {
		if (success) {
			// With the demo certificate or a demo mode nothing is stored, so such setups leave the
			// saved licence data untouched.
			if (!FiskalApplicationBase.mCountry.usesDemoCertificate()) {
				prefs.setInt(R.string.key_licenca_tip, tipLicence);
				prefs.setString(R.string.key_licenca_poruka, message);
				prefs.setString(R.string.key_licenca_akcija, urlZaAkciju);
				prefs.setLong(R.string.key_licenca_last_check, System.currentTimeMillis());
				// Stays 0 when the expiry is absent or unparseable, which License reads as no
				// expiry date.
				long expireTime = 0;
				try {
					if (getExpireDate() != null) {
						expireTime = getExpireDate().getTime();
					}
				} catch (ParseException e) {
					e.printStackTrace();
					ErrorReporter.logException(e);
				}
				prefs.setLong(R.string.key_licenca_expires_time, expireTime);
			}
		} else {
			long nowMs = System.currentTimeMillis();
			long lastCheck = prefs.getLongResDefault(R.string.key_licenca_last_check, 0);
			long msElapsed = nowMs - lastCheck;
			// Whole days since the last successful check, truncated; with no stored check time the
			// count starts at 0, so the first failure resets at once. More than 7 days, meaning 8
			// or more, drops the type to demo.
			long days  = msElapsed / (1000 * 60 * 60 * 24);
			int d = (int) days;
			if (d > MAX_DAYS_WITHOUT_CHECK) {
				Log.i("CashRegisterApp", "License Check failed, reset to DEMO");
				prefs.setInt(R.string.key_licenca_tip, License.TIP_LICENCE_DEMO);
			}
			String s = "License Check failed: " + message;
			ErrorReporter.logException(new FiskalException(s));
			Log.e("CashRegisterApp", s);
		}
	}

	public Date getExpireDate() throws ParseException {
		if (expireDate != null) {
			return sdf.parse(expireDate);
		}
		return null;
	}
}
