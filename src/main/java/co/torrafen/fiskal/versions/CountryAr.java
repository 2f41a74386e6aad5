/*
 * Country variant with an Arabic locale and a dummy certificate: tax numbers are never rejected,
 * ids print as plain decimals, and printer permission depends only on the current time compared
 * with a fixed cutoff day.
 */
package co.torrafen.fiskal.versions;

import android.content.Context;

import co.torrafen.fiskal.dao.Printeri;
import co.torrafen.fiskal.fiskalizacija.DummyFiskalCertificate;
import co.torrafen.fiskal.fiskalizacija.FiskalCertificate;

import java.io.IOException;
import java.io.InputStream;
import java.util.Calendar;
import java.util.Locale;

public class CountryAr extends Country {

    final boolean active = true;

    public CountryAr() {
    }

    @Override
    public boolean usesDemoCertificate() {
        // Always true, so when this is the global country, formatTaxNumber yields 0, or HR0 with
        // the country code, because formatIdNumber(0) is just 0 and does not start with two
        // letters.
        return true;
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
        Calendar c = Calendar.getInstance();
        // Calendar months count from zero, so 6 is the seventh month; c keeps the current time of
        // day, and the printer argument is ignored.
        c.set(2017, 6, 30);
        return Calendar.getInstance().before(c);
    }

    @Override
    public Locale getLocale() {
        return new Locale("ar");
    }

    @Override
    public int getDefaultTaxRate() {
        return 1900;
    }

    @Override
    public FiskalCertificate loadCertificate(Context ctx, String path, String keystorePassword, String keyAlias, String keyPassword) throws FiskalCertificate.FiskalCertificateException, IOException {
        return new DummyFiskalCertificate(ctx, path, keystorePassword, keyAlias, keyPassword);
    }

    @Override
    public FiskalCertificate loadCertificate(Context ctx, InputStream inputStream, String keystorePassword, String keyAlias, String keyPassword) throws FiskalCertificate.FiskalCertificateException, IOException {
        return new DummyFiskalCertificate(ctx, inputStream, keystorePassword, keyAlias, keyPassword);
    }


}
