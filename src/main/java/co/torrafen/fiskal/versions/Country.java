/*
 * Defines what the app asks of each country: id and tax number formatting and checks, locale,
 * printer permission, certificate loading and fiscal mode flags. Subclasses supply the abstract
 * parts and override the defaults where a country differs.
 */
package co.torrafen.fiskal.versions;

import android.content.Context;
import android.text.TextUtils;

import co.torrafen.fiskal.FiskalApplicationBase;
import co.torrafen.fiskal.dao.Printeri;
import co.torrafen.fiskal.fiskalizacija.FiskalCertificate;

import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.regex.Pattern;

public abstract class Country {

    /**
     * Static, so every subclass and caller shares these two instances; changing the pattern or
     * time zone on a returned object affects all users.
     */
    static SimpleDateFormat shortDateFormat = new SimpleDateFormat("dd.MM.yy");
    static SimpleDateFormat dateTimeFormat = new SimpleDateFormat("dd.MM.yy HH:mm:ss");

    /**
     * Matches a whole string that starts with two ASCII letters, such as HR123 or de, and rejects
     * 123 or H1.
     */
    Pattern countryCodePattern = Pattern.compile("[a-zA-Z]{2}.*");

    public SimpleDateFormat getShortDateFormat() {
        return shortDateFormat;
    }

    public SimpleDateFormat getDateTimeFormat() {
        return dateTimeFormat;
    }

    public abstract String formatIdNumber(long number);

    public abstract boolean isValidTaxNumber(String number);

    /**
     * The whole string must match: 12 passes, while 0, 007, -5 and null fail; there is no length
     * limit, so a passing string may exceed the long range.
     */
    public boolean isPositiveNumber(String number) {
        return number != null && number.matches("[1-9][0-9]*");
    }

    /**
     * Null and the empty string count as empty, but a string of spaces counts as not empty.
     */
    public boolean isNotEmpty(String value) {
        return !TextUtils.isEmpty(value);
    }

    public boolean requiresConfirmation() {
        return false;
    }

    public abstract boolean isFiscalizationEnabled();

    public abstract boolean isOnlineMode();

    /**
     * The demo decision comes from the global FiskalApplicationBase.mCountry, while the zero id is
     * formatted by this object's formatIdNumber.
     */
    public String formatTaxNumber(String taxNumber, boolean includeCountryCode) {
        // with the demo certificate a zero id number is used instead of the real one
        String formatted = FiskalApplicationBase.mCountry.usesDemoCertificate() ? formatIdNumber(0L) : taxNumber;
        // The prefix is always HR, whatever the subclass, and a value that already starts with two
        // letters, such as HR123, is kept as it is. Example: with the demo flag set on a
        // CountryHr, formatIdNumber(0) gives 00000000000, and the result is HR00000000000.
        if (includeCountryCode && !startsWithCountryCode(formatted)) {
            formatted = "HR" + formatted;
        }
        return formatted;
    }

    public Locale getLocale() {
        return new Locale("hr", "hr");
    }

    public boolean requiresLicense() {
        return false;
    }

    public abstract boolean isPrinterAllowed(Printeri printer);

    public boolean supportsOffline() {
        return false;
    }

    public abstract boolean usesDemoCertificate();

    public boolean hasSpecialFiscalRules() {
        return false;
    }

    public abstract boolean isTestEnvironment();

    public abstract int getDefaultTaxRate();

    public boolean isSupported() {
        return true;
    }

    public abstract FiskalCertificate loadCertificate(Context ctx, String path, String keystorePassword, String keyAlias, String keyPassword) throws FiskalCertificate.FiskalCertificateException, IOException;

    public abstract FiskalCertificate loadCertificate(Context ctx, InputStream input, String keystorePassword, String keyAlias, String keyPassword) throws FiskalCertificate.FiskalCertificateException, IOException;

    protected boolean startsWithCountryCode(String number) {
        return countryCodePattern.matcher(number).matches();
    }
}
