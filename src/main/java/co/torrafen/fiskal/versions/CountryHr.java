/*
 * Croatian country variant: ids are zero-padded to 11 digits, tax numbers must pass a check-digit
 * test, the demo-certificate flag comes from preferences, and certificates load through
 * FiskalCertificateHr. It keeps the base hr locale and HR prefix.
 */
package co.torrafen.fiskal.versions;

import android.content.Context;

import co.torrafen.fiskal.FiskalApplicationBase;
import co.torrafen.fiskal.FiskalPreferences;
import co.torrafen.fiskal.R;
import co.torrafen.fiskal.dao.Printeri;
import co.torrafen.fiskal.fiskalizacija.FiskalCertificate;
import co.torrafen.fiskal.fiskalizacija.hr.FiskalCertificateHr;
import co.torrafen.fiskal.util.Common;
import co.torrafen.fiskal.webservice.License;

import java.io.IOException;
import java.io.InputStream;

public class CountryHr extends Country {

    @Override
    public String formatIdNumber(long number) {
        // Pads to a width of 11 with leading zeros, so 123 gives 00000000123; longer numbers are
        // not cut.
        return String.format("%011d", number);
    }

    @Override
    public boolean isValidTaxNumber(String tax) {
        if (tax == null || tax.length() != 11) {
            return false;
        }
        try {
            // Parsing rejects letters and other non-digits but accepts a leading sign, so the next
            // test is needed to reject input such as +1234567890.
            Long.parseLong(tax);
            if (!Character.isDigit(tax.charAt(0))) {
                return false;
            }
        } catch (Exception e) {
            return false;
        }

        // ISO 7064 MOD 11,10 check digit
        int pi = 10;
        // Only the first ten digits feed the loop; pi stays between 1 and 10, so ctrl is between 1
        // and 10, and 10 becomes 0. Example: for ten zeros, pi goes from 10 through 9, 7, 3, 6, 1,
        // 2, 4, 8, 5 and back to 10, so ctrl is 1; 00000000001 passes, while the demo id
        // 00000000000 fails.
        for (int i = 0; i < 10; i++) {
            int t = (pi + Integer.parseInt(tax.substring(i, i + 1))) % 10;
            if (t == 0) {
                t = 10;
            }
            pi = (t * 2) % 11;
        }
        int ctrl = 11 - pi;
        if (ctrl == 10) {
            ctrl = 0;
        }
        return (ctrl == Integer.parseInt(tax.substring(tax.length() - 1)));
    }

    @Override
    public boolean isTestEnvironment() {
        return true;
    }

    @Override
    public boolean isFiscalizationEnabled() {
        return true;
    }

    @Override
    public boolean isOnlineMode() {
        return true;
    }

    @Override
    public boolean isPrinterAllowed(Printeri printer) {
        boolean allow = false;
        FiskalPreferences mPrefs = FiskalApplicationBase.mPrefs;
        // Same licence and mode rule as the Czech variant: a plus licence or any mode other than
        // normal allows every printer.
        int licIdx = mPrefs.getInt(R.string.key_licenca_tip, License.TIP_LICENCE_DEMO);
        String mode = mPrefs.getString(R.string.key_mode, Common.MODE_NORMAL);
        if (licIdx == License.TIP_LICENCE_PLUS || !mode.equals(Common.MODE_NORMAL)) {
            allow = true;
        } else if (licIdx == License.TIP_LICENCE_FREE && printer != null) {
            // the free licence only allows a 32-column Google Cloud printer
            if (printer.getDriver() == Common.DriverPrinterTip.GOOGLE_CLOUD.getDriverId() && printer.getSirinaZnakova() == 32) {
                allow = true;
            }
        }
        return allow;
    }

    @Override
    public int getDefaultTaxRate() {
        return 2500;
    }

    @Override
    public boolean usesDemoCertificate() {
        // Defaults to true when the preference has never been stored.
        return FiskalApplicationBase.mPrefs.getBoolean(R.string.key_demo_cert, true);
    }

    @Override
    public boolean hasSpecialFiscalRules() {
        return true;
    }

    @Override
    public FiskalCertificate loadCertificate(Context ctx, String path, String keystorePassword, String keyAlias, String keyPassword) throws FiskalCertificate.FiskalCertificateException, IOException {
        // the path names the certificate file in the assets.
        return new FiskalCertificateHr(ctx, path, keystorePassword, keyAlias, keyPassword);
    }

    @Override
    public FiskalCertificate loadCertificate(Context ctx, InputStream inputStream, String keystorePassword, String keyAlias, String keyPassword) throws FiskalCertificate.FiskalCertificateException, IOException {
       // the stream and keystore password are passed on, but the alias and key password are passed as null.
       return new FiskalCertificateHr(ctx, inputStream, keystorePassword, null, null);
    }
}
