package co.torrafen.fiskal;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import co.torrafen.fiskal.dao.Postavke;

/**
 * Wraps the app's default SharedPreferences. Every key is the text of a string resource. Renaming
 * a resource string changes the stored key and orphans the value saved under the old text.
 */
public class FiskalPreferences {

    static FiskalPreferences instance = null;
    private Resources resources;
    private SharedPreferences preferences;

    /**
     * Returns one shared instance. It is built from the application context, so it never keeps an
     * Activity alive.
     */
    public static FiskalPreferences getInstance(Context context) {
        if (instance == null) {
            instance = new FiskalPreferences(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Deletes the key, so later reads return their default. commit() writes to disk synchronously
     * on the calling thread.
     */
    public void removePreference(int prefResId) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.remove(resources.getString(prefResId));
        editor.commit();
    }

    /**
     * Writes every setting through one editor and one commit, so they land together. For most text
     * and number fields, null removes the key, and loadPostavke then falls back to its default.
     * Boolean fields are never removed: null writes the default from resources, or false. Fields
     * saved only when non-null (printer name, printer port, company name and the last one) keep
     * their earlier stored value when null.
     */
    public void savePostavke(Postavke postavke) {
        SharedPreferences.Editor editor = preferences.edit();
        if (postavke.getReceiptFooter() != null) {
            editor.putString(resources.getString(R.string.key_adresa_dodatak_kbr), postavke.getReceiptFooter());
        } else {
            editor.remove(resources.getString(R.string.key_adresa_dodatak_kbr));
        }
        if (postavke.getAutoLogout() != null) {
            editor.putBoolean(resources.getString(R.string.key_adresa_je_fizicka), postavke.getAutoLogout());
        } else {
            editor.putBoolean(resources.getString(R.string.key_adresa_je_fizicka),
                    Boolean.parseBoolean(resources.getString(R.string.default_adresa_je_fizicka, false)));
        }
        if (postavke.getUserPhone() != null) {
            editor.putString(resources.getString(R.string.key_adresa_kbr), postavke.getUserPhone());
        } else {
            editor.remove(resources.getString(R.string.key_adresa_kbr));
        }
        if (postavke.getReceiptHeader() != null) {
            editor.putString(resources.getString(R.string.key_adresa_naselje), postavke.getReceiptHeader());
        } else {
            editor.remove(resources.getString(R.string.key_adresa_naselje));
        }
        if (postavke.getCurrency() != null) {
            editor.putString(resources.getString(R.string.key_adresa_opcina), postavke.getCurrency());
        } else {
            editor.remove(resources.getString(R.string.key_adresa_opcina));
        }
        if (postavke.getUsername() != null) {
            editor.putString(resources.getString(R.string.key_adresa_ostalo), postavke.getUsername());
        } else {
            editor.remove(resources.getString(R.string.key_adresa_ostalo));
        }
        if (postavke.getLocale() != null) {
            editor.putString(resources.getString(R.string.key_adresa_ptt), postavke.getLocale());
        } else {
            editor.remove(resources.getString(R.string.key_adresa_ptt));
        }
        if (postavke.getUserEmail() != null) {
            editor.putString(resources.getString(R.string.key_adresa_ulica), postavke.getUserEmail());
        } else {
            editor.remove(resources.getString(R.string.key_adresa_ulica));
        }
        if (postavke.getTaxRate() != null) {
            // Stored as float, so the double loses precision: 0.123456789 is kept as 0.12345679.
            // Reads go through the Float's string form, so a short value like 0.1 comes back as
            // exactly 0.1, not 0.10000000149.
            editor.putFloat(resources.getString(R.string.key_adresa_BuildingNumber), postavke.getTaxRate().floatValue());
        } else {
            editor.remove(resources.getString(R.string.key_adresa_BuildingNumber));
        }
        if (postavke.getDiscountRate() != null) {
            editor.putFloat(resources.getString(R.string.key_adresa_BuildingSectionNumber), postavke.getDiscountRate().floatValue());
        } else {
            editor.remove(resources.getString(R.string.key_adresa_BuildingSectionNumber));
        }
        if (postavke.getRoundingRate() != null) {
            editor.putFloat(resources.getString(R.string.key_adresa_CadastralNumber), postavke.getRoundingRate().floatValue());
        } else {
            editor.remove(resources.getString(R.string.key_adresa_CadastralNumber));
        }
        editor.putString(resources.getString(R.string.key_artikli_tipke), postavke.getLoyaltyCode());
        if (postavke.getPromoCode() != null) {
            editor.putString(resources.getString(R.string.key_broj_stolova), postavke.getPromoCode());
        } else {
            editor.remove(resources.getString(R.string.key_broj_stolova));
        }
        // Unlike the other fields, an empty string also counts as absent here. So "" removes the
        // key, and a later load gets "1".
        if (!TextUtils.isEmpty(postavke.getThemeName())) {
            editor.putString(resources.getString(R.string.key_broj_kopija), postavke.getThemeName());
        } else {
            editor.remove(resources.getString(R.string.key_broj_kopija));
        }

        if (postavke.getGiftCardCode() != null) {
            editor.putString(resources.getString(R.string.key_connectionTimeOutSec), postavke.getGiftCardCode());
        } else {
            editor.remove(resources.getString(R.string.key_connectionTimeOutSec));
        }

        if (postavke.getPrinterName() != null) {
            editor.putString(resources.getString(R.string.key_default_printer_racuna), postavke.getPrinterName());
        }
        if (postavke.getPrinterPort() != null) {
            editor.putString(resources.getString(R.string.key_default_printer_racuna2), postavke.getPrinterPort());
        }
        if (postavke.getEnableKitchen() != null) {
            editor.putBoolean(resources.getString(R.string.key_dnevno_artikli), postavke.getEnableKitchen());
        } else {
            editor.putBoolean(resources.getString(R.string.key_dnevno_artikli),
                    Boolean.parseBoolean(resources.getString(R.string.default_dnevno_artikli, false)));
        }
        if (postavke.getEnableLoyalty() != null) {
            editor.putBoolean(resources.getString(R.string.key_dnevno_grupe), postavke.getEnableLoyalty());
        } else {
            editor.putBoolean(resources.getString(R.string.key_dnevno_grupe),
                    Boolean.parseBoolean(resources.getString(R.string.default_dnevno_grupe, false)));
        }
        if (postavke.getEnableTips() != null) {
            editor.putBoolean(resources.getString(R.string.key_dnevno_operateri), postavke.getEnableTips());
        } else {
            editor.putBoolean(resources.getString(R.string.key_dnevno_operateri),
                    Boolean.parseBoolean(resources.getString(R.string.default_dnevno_operateri, false)));
        }
        if (postavke.getEnableBarcode() != null) {
            editor.putBoolean(resources.getString(R.string.key_dnevno_sati), postavke.getEnableBarcode());
        } else {
            editor.putBoolean(resources.getString(R.string.key_dnevno_sati),
                    Boolean.parseBoolean(resources.getString(R.string.default_dnevno_sati, false)));
        }
        if (postavke.getServerUrl() != null) {
            editor.putString(resources.getString(R.string.key_email), postavke.getServerUrl());
        } else {
            editor.remove(resources.getString(R.string.key_email));
        }
        if (postavke.getEnableBackup() != null) {
            editor.putBoolean(resources.getString(R.string.key_fiskaliziraj_transakcijske), postavke.getEnableBackup());
        } else {
            editor.putBoolean(resources.getString(R.string.key_fiskaliziraj_transakcijske), false);
        }
        if (postavke.getCompanyName() != null) {
            editor.putString(resources.getString(R.string.key_password), postavke.getCompanyName());
        }
        if (postavke.getEnableDisplay() != null) {
            editor.putBoolean(resources.getString(R.string.key_period_artikli), postavke.getEnableDisplay());
        } else {
            editor.putBoolean(resources.getString(R.string.key_period_artikli),
                    Boolean.parseBoolean(resources.getString(R.string.default_period_artikli, false)));
        }
        if (postavke.getEnableScale() != null) {
            editor.putBoolean(resources.getString(R.string.key_period_grupe), postavke.getEnableScale());
        } else {
            editor.putBoolean(resources.getString(R.string.key_period_grupe),
                    Boolean.parseBoolean(resources.getString(R.string.default_period_grupe, false)));
        }
        if (postavke.getEnableCashDrawer() != null) {
            editor.putBoolean(resources.getString(R.string.key_period_operateri), postavke.getEnableCashDrawer());
        } else {
            editor.putBoolean(resources.getString(R.string.key_period_operateri),
                    Boolean.parseBoolean(resources.getString(R.string.default_period_operateri, false)));
        }
        if (postavke.getEnablePrinter() != null) {
            editor.putBoolean(resources.getString(R.string.key_period_sati), postavke.getEnablePrinter());
        } else {
            editor.putBoolean(resources.getString(R.string.key_period_sati),
                    Boolean.parseBoolean(resources.getString(R.string.default_period_sati, false)));
        }
        if (postavke.getFontFamily() != null) {
            editor.putString(resources.getString(R.string.key_radni_nalog_naslov), postavke.getFontFamily());
        } else {
            editor.remove(resources.getString(R.string.key_radni_nalog_naslov));
        }
        if (postavke.getFontName() != null) {
            editor.putString(resources.getString(R.string.key_radni_nalog_footer), postavke.getFontName());
        } else {
            editor.remove(resources.getString(R.string.key_radni_nalog_footer));
        }
        if (postavke.getPrinterMode() != null) {
            editor.putString(resources.getString(R.string.key_racun_footer), postavke.getPrinterMode());
        } else {
            editor.remove(resources.getString(R.string.key_racun_footer));
        }
        if (postavke.getPrinterModel() != null) {
            editor.putString(resources.getString(R.string.key_racun_header), postavke.getPrinterModel());
        } else {
            editor.remove(resources.getString(R.string.key_racun_header));
        }
        if (postavke.getSyncUrl() != null) {
            editor.putString(resources.getString(R.string.key_radno_vrijeme), postavke.getSyncUrl());
        } else {
            editor.remove(resources.getString(R.string.key_radno_vrijeme));
        }
        if (postavke.getDeviceName() != null) {
            editor.putString(resources.getString(R.string.key_socketTimeoutSec), postavke.getDeviceName());
        } else {
            editor.remove(resources.getString(R.string.key_socketTimeoutSec));
        }
        // Kept as text because loadPostavke parses it with Integer.parseInt. A stored value that
        // is not a whole number makes that load throw NumberFormatException.
        if (postavke.getPageSize() != null) {
            editor.putString(resources.getString(R.string.key_artikli_sort), String.valueOf(postavke.getPageSize()));
        } else {
            editor.remove(resources.getString(R.string.key_artikli_sort));
        }
        if (postavke.getBackupPassword() != null) {
            editor.putString(resources.getString(R.string.key_mobitel_z1), postavke.getBackupPassword());
        } else {
            editor.remove(resources.getString(R.string.key_mobitel_z1));
        }
        if (postavke.getLanguageCode() != null) {
            editor.putString(resources.getString(R.string.key_mail_z1), postavke.getLanguageCode());
        } else {
            editor.remove(resources.getString(R.string.key_mail_z1));
        }
        if (postavke.getBackupFolder() != null) {
            editor.putString(resources.getString(R.string.key_printer_z2), postavke.getBackupFolder());
        }
        // The edits above become visible only here, all at once. commit() writes them to disk on
        // the calling thread.
        editor.commit();
    }

    /**
     * Saves only this group of fields, in its own single commit, and leaves other keys untouched.
     * Here a null value removes the key even for booleans, unlike savePostavke.
     */
    public void saveFiscalSettings(Postavke postavke) {
        SharedPreferences.Editor editor = preferences.edit();
        if (postavke.getDefaultPartnerId() != null) {
            editor.putLong(resources.getString(R.string.key_datum_pocetka_primjene), postavke.getDefaultPartnerId());
        } else {
            editor.remove(resources.getString(R.string.key_datum_pocetka_primjene));
        }
        if (postavke.getPrintHeader() != null) {
            editor.putBoolean(resources.getString(R.string.key_demo_cert), postavke.getPrintHeader());
        } else {
            editor.remove(resources.getString(R.string.key_demo_cert));
        }
        if (postavke.getShowLogo() != null) {
            editor.putBoolean(resources.getString(R.string.key_fiskalizacija), postavke.getShowLogo());
        } else {
            editor.remove(resources.getString(R.string.key_fiskalizacija));
        }
        if (postavke.getCompanyAddress() != null) {
            editor.putString(resources.getString(R.string.key_oib_poduzetnika), postavke.getCompanyAddress());
        } else {
            editor.remove(resources.getString(R.string.key_oib_poduzetnika));
        }
        if (postavke.getCardNumber() != null) {
            editor.putString(resources.getString(R.string.key_oznaka_npu), postavke.getCardNumber());
        } else {
            editor.remove(resources.getString(R.string.key_oznaka_npu));
        }
        if (postavke.getCardType() != null) {
            editor.putString(resources.getString(R.string.key_oznaka_pp), postavke.getCardType());
        } else {
            editor.remove(resources.getString(R.string.key_oznaka_pp));
        }
        if (postavke.getLastSyncId() != null) {
            editor.putLong(resources.getString(R.string.key_oznaka_prvog_racuna), postavke.getLastSyncId());
        } else {
            editor.remove(resources.getString(R.string.key_oznaka_prvog_racuna));
        }
        if (postavke.getUseCards() != null) {
            editor.putBoolean(resources.getString(R.string.key_pdv_je_u_sustavu), postavke.getUseCards());
        } else {
            editor.remove(resources.getString(R.string.key_pdv_je_u_sustavu));
        }
        if (postavke.getDeviceId() != null) {
            editor.putString(resources.getString(R.string.key_r1r2), postavke.getDeviceId());
        } else {
            editor.remove(resources.getString(R.string.key_r1r2));
        }
        if (postavke.getCompanyAddress() != null) {
            editor.putString(resources.getString(R.string.key_oib_poduzetnika), postavke.getCompanyAddress());
        } else {
            editor.remove(resources.getString(R.string.key_oib_poduzetnika));
        }
        if (postavke.getNote() != null) {
            editor.putString(resources.getString(R.string.key_tvrtka), postavke.getNote());
        } else {
            editor.remove(resources.getString(R.string.key_tvrtka));
        }
        editor.commit();
    }

    /**
     * Fills every field from storage and overwrites what the passed object held. With null, a new
     * object is created and returned. A missing key gets the literal or resource default given on
     * its line.
     */
    public Postavke loadPostavke(Postavke postavke) {
        if (postavke == null) {
            postavke = new Postavke();
        }
        postavke.setReceiptFooter(getString(R.string.key_adresa_dodatak_kbr, ""));
        postavke.setAutoLogout(getBoolean(R.string.key_adresa_je_fizicka, R.string.default_adresa_je_fizicka));
        postavke.setUserPhone(getString(R.string.key_adresa_kbr, ""));
        postavke.setReceiptHeader(getString(R.string.key_adresa_naselje, ""));
        postavke.setCurrency(getString(R.string.key_adresa_opcina, ""));
        postavke.setUsername(getString(R.string.key_adresa_ostalo, ""));
        postavke.setLocale(getString(R.string.key_adresa_ptt, ""));
        postavke.setUserEmail(getString(R.string.key_adresa_ulica, ""));
        postavke.setLoyaltyCode(getString(R.string.key_artikli_tipke, ""));
        postavke.setTaxRate(getDouble(R.string.key_adresa_BuildingNumber, 0D));
        postavke.setDiscountRate(getDouble(R.string.key_adresa_BuildingSectionNumber, 0D));
        postavke.setRoundingRate(getDouble(R.string.key_adresa_CadastralNumber, 0D));
        postavke.setPromoCode(getString(R.string.key_broj_stolova, "0"));
        postavke.setThemeName(getString(R.string.key_broj_kopija, "1"));
        postavke.setGiftCardCode(getString(R.string.key_connectionTimeOutSec,
                R.string.default_connectionTimeOutSec));
        // Passing 0 as the resource id means no default resource, so a missing key gives 0.
        postavke.setDefaultPartnerId(getLongResDefault(R.string.key_datum_pocetka_primjene, 0));
        postavke.setPrinterName(getString(R.string.key_default_printer_racuna, ""));
        postavke.setPrinterPort(getString(R.string.key_default_printer_racuna2, ""));
        postavke.setPrintHeader(getBoolean(R.string.key_demo_cert, true));
        postavke.setEnableKitchen(getBoolean(R.string.key_dnevno_artikli, false));
        postavke.setEnableLoyalty(getBoolean(R.string.key_dnevno_grupe, false));
        postavke.setEnableTips(getBoolean(R.string.key_dnevno_operateri, false));
        postavke.setEnableBarcode(getBoolean(R.string.key_dnevno_sati, false));
        postavke.setServerUrl(getString(R.string.key_email, null));
        postavke.setShowLogo(getBoolean(R.string.key_fiskalizacija, false));
        postavke.setEnableBackup(getBoolean(R.string.key_fiskaliziraj_transakcijske, false));
        postavke.setNote(getString(R.string.key_tvrtka, ""));
        postavke.setCompanyAddress(getString(R.string.key_oib_poduzetnika, ""));
        postavke.setCardNumber(getOznakaNpu());
        postavke.setCardType(getString(R.string.key_oznaka_pp, "1"));
        postavke.setLastSyncId(getLong(R.string.key_oznaka_prvog_racuna, 1L));
        postavke.setLastSyncTime(getString(R.string.key_oznaka_slijednosti,
                R.string.default_oznaka_sijednosti));
        postavke.setUseCards(getBoolean(R.string.key_pdv_je_u_sustavu, R.string.default_pdv_je_u_sustavu));
        postavke.setEnableDisplay(getBoolean(R.string.key_period_artikli, false));
        postavke.setEnableScale(getBoolean(R.string.key_period_grupe, false));
        postavke.setEnableCashDrawer(getBoolean(R.string.key_period_operateri, false));
        postavke.setEnablePrinter(getBoolean(R.string.key_period_sati, false));
        postavke.setFontFamily(getString(R.string.key_radni_nalog_naslov, ""));
        postavke.setFontName(getString(R.string.key_radni_nalog_footer, ""));
        postavke.setPrinterMode(getString(R.string.key_racun_footer, ""));
        postavke.setPrinterModel(getString(R.string.key_racun_header, ""));
        postavke.setSyncUrl(getString(R.string.key_radno_vrijeme, ""));
        postavke.setDeviceId(getString(R.string.key_r1r2, R.string.default_r1r2));
        postavke.setDeviceName(getString(R.string.key_socketTimeoutSec, R.string.default_socketTimeoutSec));
        // Throws NumberFormatException if the stored text, or the default text, is not a whole
        // number.
        postavke.setPageSize(Integer.parseInt(getString(R.string.key_artikli_sort, R.string.default_artikli_sort)));
        postavke.setBackupFolder(getString(R.string.key_printer_z2, null));
        postavke.setBackupPassword(getString(R.string.key_mobitel_z1, null));
        postavke.setLanguageCode(getString(R.string.key_mail_z1, null));
        // The save methods of this class do not write these three keys.
        postavke.setUseOffline(getBoolean(R.string.key_google_login, false));
        postavke.setBackupPath(getString(R.string.key_refresh_token, null));
        postavke.setBackupId(getLongResDefault(R.string.key_expiration_time, 0));
        return postavke;
    }

    /**
     * Private, so instances come only from getInstance.
     */
    private FiskalPreferences(Context context) {
        resources = context.getResources();
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public SharedPreferences getPreferences() {
        return preferences;
    }

    /**
     * Both resource ids are resolved on every call. An unknown id throws
     * Resources.NotFoundException.
     */
    public String getString(int prefResId, int defaultResId) {
        return getStringValue(resources.getString(prefResId), resources.getString(defaultResId));
    }

    public String getString(int prefResId, String defaultValue) {
        return getStringValue(resources.getString(prefResId), defaultValue);
    }

    public void setString(int prefResId, String value) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(resources.getString(prefResId), value);
        editor.commit();
    }

    /**
     * The default resource text goes through Boolean.parseBoolean. Only "true", in any case, gives
     * true; any other text gives false.
     */
    public boolean getBoolean(int prefResId, int defaultResId) {
        return getBooleanValue(resources.getString(prefResId),
                Boolean.parseBoolean(resources.getString(defaultResId)));
    }

    public boolean getBoolean(int prefResId, boolean defaultValue) {
        return getBooleanValue(resources.getString(prefResId), defaultValue);
    }

    public void setBoolean(int prefResId, boolean value) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(resources.getString(prefResId), value);
        editor.commit();
    }

    /**
     * A defaultResId of 0 means no default resource and gives 0, since 0 is never a valid resource
     * id. Otherwise the resource text must be a whole number, or parseInt throws.
     */
    public int getIntResDefault(int prefResId, int defaultResId) {
        int def = 0;
        if (defaultResId != 0) {
            def = Integer.parseInt(resources.getString(defaultResId));
        }
        return getIntValue(resources.getString(prefResId), def);
    }

    public int getInt(int prefResId, int defaultValue) {
        return getIntValue(resources.getString(prefResId), defaultValue);
    }

    public void setInt(int prefResId, int value) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(resources.getString(prefResId), value);
        editor.commit();
    }

    /**
     * Same rule as getIntResDefault, for long values.
     */
    public long getLongResDefault(int prefResId, int defaultResId) {
        long def = 0;
        if (defaultResId != 0) {
            def = Long.parseLong(resources.getString(defaultResId));
        }
        return getLongValue(resources.getString(prefResId), def);
    }

    public long getLong(int prefResId, long defaultValue) {
        return getLongValue(resources.getString(prefResId), defaultValue);
    }

    public double getDouble(int prefResId, double defaultValue) {
        return getDoubleValue(resources.getString(prefResId), defaultValue);
    }

    /**
     * The double is narrowed to float before storing, so precision beyond about seven significant
     * digits is lost.
     */
    public void setFloat(int prefResId, double doubleValue) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putFloat(resources.getString(prefResId), (float) doubleValue);
        editor.commit();
    }

    public void setLong(int prefResId, long value) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong(resources.getString(prefResId), value);
        editor.commit();
    }

    // Stored values are read through their string form, whatever type they were saved with.
    protected String getStringValue(String key, String defaultValue) {
        Object val = preferences.getAll().get(key);
        return val != null ? String.valueOf(val) : defaultValue;
    }

    /**
     * Parses the stored value's text. A String "42" or an Integer 42 gives 42, but a stored Float
     * such as 1.5, or a Long beyond int range, throws NumberFormatException.
     */
    protected int getIntValue(String key, int defaultValue) {
        Object val = preferences.getAll().get(key);
        return val != null ? Integer.parseInt(String.valueOf(val)) : defaultValue;
    }

    /**
     * Same parsing for long. "12" gives 12, but a stored Float's text such as "1.0" throws
     * NumberFormatException.
     */
    protected long getLongValue(String key, long defaultValue) {
        Object val = preferences.getAll().get(key);
        return val != null ? Long.parseLong(String.valueOf(val)) : defaultValue;
    }

    /**
     * Any stored value whose text is not "true", ignoring case, reads as false. For example, the
     * String "yes" or "1" gives false.
     */
    protected boolean getBooleanValue(String key, boolean defaultValue) {
        Object val = preferences.getAll().get(key);
        return val != null ? Boolean.parseBoolean(String.valueOf(val)) : defaultValue;
    }

    /**
     * Float, Integer, Long and numeric String values all parse. A String like "abc" throws
     * NumberFormatException.
     */
    protected double getDoubleValue(String key, double defaultValue) {
        Object val = preferences.getAll().get(key);
        return val != null ? Double.parseDouble(String.valueOf(val)) : defaultValue;
    }

    /**
     * Checks only that the key exists, whatever type its value was stored as.
     */
    public boolean hasPreference(int prefResId) {
        return preferences.contains(resources.getString(prefResId));
    }

    /**
     * A missing key reads as "1". saveFiscalSettings writes this same key from the card number
     * field.
     */
    public String getOznakaNpu() {
        return getString(R.string.key_oznaka_npu, "1");
    }

    public void setOznakaNpu(String value) {
        setString(R.string.key_oznaka_npu, value);
    }
}
