/*
 * Country rules for the si flavour: the 8-digit tax number is checked with a mod-11 check digit
 * and can be given an SI prefix. Preferences decide whether the demo certificate and test
 * environment are in use, and that in turn decides which licence types may use printers. Offline
 * work and confirmation are on, online mode and special fiscal rules are off, and certificates
 * load through FiskalCertificateSi.
 */
package co.torrafen.fiskal.versions;

import android.content.Context;

import co.torrafen.fiskal.FiskalApplicationBase;
import co.torrafen.fiskal.R;
import co.torrafen.fiskal.dao.Printeri;
import co.torrafen.fiskal.fiskalizacija.FiskalCertificate;
import co.torrafen.fiskal.fiskalizacija.si.FiskalCertificateSi;
import co.torrafen.fiskal.util.Common;
import co.torrafen.fiskal.webservice.License;

import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

public class CountrySi extends Country {

	@Override
	public boolean isPositiveNumber(String oznakaNpu) {
		if(oznakaNpu ==null){
			return false;
		}
		// Null is rejected before matching; otherwise the whole string must be 1 to 20 ASCII
		// letters or digits, so an empty string or one containing a dash fails.
		return oznakaNpu.matches("[a-zA-Z0-9]{1,20}");
	}

	@Override
	public boolean usesDemoCertificate() {
		// Demo counts when the demo-certificate preference is set (true when absent) or when the
		// stored mode, compared case-insensitively, is anything but normal.
		return FiskalApplicationBase.mPrefs.getBoolean(R.string.key_demo_cert, true) || !Common.MODE_NORMAL.equalsIgnoreCase(FiskalApplicationBase.mPrefs.getString(R.string.key_mode, Common.MODE_NORMAL));
	}

	@Override
	public boolean isOnlineMode() {
		return false;
	}

	@Override
	public String formatTaxNumber(String oib, boolean upper) {
		// The SI prefix is added only for the upper form and only when startsWithCountryCode finds
		// none, so an already prefixed number comes back unchanged.
		if (!upper || startsWithCountryCode(oib)) {
			return oib;
		}
		return "SI" + oib;
	}

	@Override
	public String formatIdNumber(long number) {
		// Zero-pads to eight digits, e.g. 1234 becomes 00001234.
		return String.format("%08d", number);
	}

	@Override
	public boolean isValidTaxNumber(String oib) {
		if(oib == null || oib.length() != 8){
			return false;
		}
		
		try{
			Long.parseLong(oib);
		}catch(Exception e){
			return false;
		}

		// mod 11 control digit, weights 8..2
		char[] nums1 = ("" + oib).toCharArray();
		int mnozitelj = 8;
		int number = 0;
		// The first seven digits get weights 8 down to 2; e.g. 1234567x sums to 112, 112 % 11 = 2,
		// so the check digit is 9 and 12345679 passes.
		for (int a = 0; a < nums1.length - 1; a++) {
			number += Character.digit(nums1[a], 10) * mnozitelj;
			mnozitelj--;
		}
		int kontrolni = 11 - (number % 11);
		// Remainder 0 gives 11, which no digit can match, so such numbers fail; remainder 1 gives
		// 10, which maps to check digit 0.
		if (kontrolni == 11) {
			return false;
		}
		if (kontrolni == 10) {
			kontrolni = 0;
		}
		if (Character.digit(nums1[7], 10) == kontrolni) {
			return true;
		}

		return false;
	}

	@Override
	public boolean hasSpecialFiscalRules() {
		return false;
	}

	@Override
	public Locale getLocale() {
		return new Locale("sl", "si");
	}

	@Override
	public boolean supportsOffline() {
		return true;
	}

	@Override
	public boolean requiresConfirmation() {
		return true;
	}

	@Override
	public boolean isPrinterAllowed(Printeri printer) {
		// The printer argument is not consulted: any printer is allowed in a demo setup, otherwise
		// only with a stored plus licence, demo being assumed when unset.
		return FiskalApplicationBase.mCountry.usesDemoCertificate() || FiskalApplicationBase.mPrefs.getInt(R.string.key_licenca_tip, License.TIP_LICENCE_DEMO) == License.TIP_LICENCE_PLUS;
	}

	@Override
	public int getDefaultTaxRate() {
		return 2200;
	}

	@Override
	public FiskalCertificate loadCertificate(Context ctx, String key, String keystorePassword, String keyAlias, String keyPassword)
			throws FiskalCertificate.FiskalCertificateException, IOException {
		// the key names the certificate file in the assets.
		return new FiskalCertificateSi(ctx, key, keystorePassword, keyAlias, keyPassword);
	}

	@Override
	public FiskalCertificate loadCertificate(Context ctx, InputStream inputStream, String keystorePassword, String keyAlias, String keyPassword)
			throws FiskalCertificate.FiskalCertificateException, IOException {
		return new FiskalCertificateSi(ctx, inputStream, keystorePassword, null, null);
	}

	@Override
	public boolean requiresLicense() { return true; }

	@Override
	public boolean isFiscalizationEnabled() { return true; }

	/** the test server of FURS goes with the demo certificate or a demo mode */
	@Override
	public boolean isTestEnvironment() { return usesDemoCertificate(); }
}
