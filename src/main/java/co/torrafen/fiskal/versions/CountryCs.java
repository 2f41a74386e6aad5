/*
 * Country variant with a Czech locale: ids print as plain decimals, every tax number is accepted,
 * the demo certificate is always on, and printer permission depends on the licence type and mode
 * read from the app preferences.
 */
package co.torrafen.fiskal.versions;

import android.content.Context;

import co.torrafen.fiskal.FiskalApplicationBase;
import co.torrafen.fiskal.FiskalPreferences;
import co.torrafen.fiskal.R;
import co.torrafen.fiskal.dao.Printeri;
import co.torrafen.fiskal.fiskalizacija.FiskalCertificate;
import co.torrafen.fiskal.util.Common;
import co.torrafen.fiskal.webservice.License;

import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

public class CountryCs extends Country {

    final boolean active = true;

    public CountryCs() {
    }

    @Override
    public String formatIdNumber(long number) {
        return String.valueOf(number);
    }

    @Override
    public boolean isValidTaxNumber(String number) {
        return true;
    }

    @Override
    public boolean isTestEnvironment() {
        return false;
    }

    @Override
    public boolean isFiscalizationEnabled() {
        return true;
    }

    @Override
    public boolean isOnlineMode() {
        return false;
    }

    @Override
    public boolean isPrinterAllowed(Printeri printer) {
        boolean allow = false;
        FiskalPreferences mPrefs = FiskalApplicationBase.mPrefs;
        // When the preferences are missing, the values fall back to the demo licence and normal
        // mode, and that combination denies every printer.
        int licIdx = mPrefs.getInt(R.string.key_licenca_tip, License.TIP_LICENCE_DEMO);
        String mode = mPrefs.getString(R.string.key_mode, Common.MODE_NORMAL);
        // Checked first, so a plus licence or any mode other than normal allows every printer,
        // even a null one.
        if (licIdx == License.TIP_LICENCE_PLUS || !mode.equals(Common.MODE_NORMAL)) {
            allow = true;
        } else if (licIdx == License.TIP_LICENCE_FREE && printer != null) {
            // the free licence only allows a 32-column Google Cloud printer
            if (printer.getDriver() == Common.DriverPrinterTip.GOOGLE_CLOUD.getDriverId() && printer.getSirinaZnakova() == 32) {
                allow = true;
            }
        }
        // Any other licence type in normal mode, a null printer, or a free-licence printer that
        // fails either test leaves allow false.
        return allow;
    }

    @Override
    public Locale getLocale() {
        return new Locale("cs", "cz");
    }

    @Override
    public int getDefaultTaxRate() {
        return 2100;
    }

    @Override
    public boolean usesDemoCertificate() {
        // Always true, so formatTaxNumber uses formatIdNumber(0) and gives 0, or HR0 when the
        // country code is requested.
        return true;
    }

    @Override
    public FiskalCertificate loadCertificate(Context ctx, String path, String keystorePassword, String keyAlias, String keyPassword) throws FiskalCertificate.FiskalCertificateException, IOException  {
        throw new UnsupportedOperationException("not supported yet");
    }

    @Override
    public FiskalCertificate loadCertificate(Context ctx, InputStream inputStream, String keystorePassword, String keyAlias, String keyPassword) throws FiskalCertificate.FiskalCertificateException, IOException {
        throw new UnsupportedOperationException("not supported yet");
    }
}
