/*
 * Maps the fields of a Postavke object to and from the app's default SharedPreferences. Every key,
 * and many defaults, come from string resources looked up by resource ID. One instance is created
 * lazily on the application context and is shared by all callers through getInstance. savePostavke
 * and saveFiscalSettings each queue one group of fields on a single editor and write it in one
 * commit, while loadPostavke fills a Postavke from the stored values in one pass. Every typed read
 * goes through getAll() and the string form of the stored value, so a number or boolean saved as a
 * String can still be read back with a typed getter.
 */
package co.torrafen.fiskal;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import co.torrafen.fiskal.dao.Postavke;

/**
 * Getters take a key resource ID plus either a literal default or a default resource ID, and each
 * setter commits its single change at once.
 */
public class FiskalPreferences {

    /**
     * Shared instance, set on the first getInstance call and never cleared in this class.
     */
    static FiskalPreferences instance = null;
    /**
     * Turns key and default resource IDs into strings on every call.
     */
    private Resources resources;
    /**
     * The app's default shared preferences, the only store this class reads or writes.
     */
    private SharedPreferences preferences;

    /**
     * Later calls ignore their context and return the first instance. Only the application context
     * is kept, so the cached object does not hold on to the caller's activity or service.
     */
    public static FiskalPreferences getInstance(Context context) {
        if (instance == null) {
            instance = new FiskalPreferences(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Deletes one key by resource ID; commit writes synchronously before returning.
     */
    public void removePreference(int prefResId) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.remove(resources.getString(prefResId));
        editor.commit();
    }

    /**
     * A null string field removes its key, so a later loadPostavke returns its load default
     * (mostly an empty string) instead of a stale value. A null Boolean field instead writes an
     * explicit value taken from a default resource. Some fields are left untouched when null: the
     * two receipt printers, the password and zprinter2. All changes go into one editor and land
     * together in the final commit.
     */
    public void savePostavke(Postavke postavke) {
        SharedPreferences.Editor editor = preferences.edit();
        if (postavke.getAdresa_dodatak_kbr() != null) {
            editor.putString(resources.getString(R.string.key_adresa_dodatak_kbr), postavke.getAdresa_dodatak_kbr());
        } else {
            editor.remove(resources.getString(R.string.key_adresa_dodatak_kbr));
        }
        if (postavke.getAdresa_je_fizicka() != null) {
            editor.putBoolean(resources.getString(R.string.key_adresa_je_fizicka), postavke.getAdresa_je_fizicka());
        } else {
            // Boolean.parseBoolean gives true only for the text "true" in any letter case; any
            // other resource text gives false.
            editor.putBoolean(resources.getString(R.string.key_adresa_je_fizicka),
                    Boolean.parseBoolean(resources.getString(R.string.default_adresa_je_fizicka, false)));
        }
        if (postavke.getAdresa_kbr() != null) {
            editor.putString(resources.getString(R.string.key_adresa_kbr), postavke.getAdresa_kbr());
        } else {
            editor.remove(resources.getString(R.string.key_adresa_kbr));
        }
        if (postavke.getAdresa_naselje() != null) {
            editor.putString(resources.getString(R.string.key_adresa_naselje), postavke.getAdresa_naselje());
        } else {
            editor.remove(resources.getString(R.string.key_adresa_naselje));
        }
        if (postavke.getAdresa_opcina() != null) {
            editor.putString(resources.getString(R.string.key_adresa_opcina), postavke.getAdresa_opcina());
        } else {
            editor.remove(resources.getString(R.string.key_adresa_opcina));
        }
        if (postavke.getAdresa_ostalo() != null) {
            editor.putString(resources.getString(R.string.key_adresa_ostalo), postavke.getAdresa_ostalo());
        } else {
            editor.remove(resources.getString(R.string.key_adresa_ostalo));
        }
        if (postavke.getAdresa_ptt() != null) {
            editor.putString(resources.getString(R.string.key_adresa_ptt), postavke.getAdresa_ptt());
        } else {
            editor.remove(resources.getString(R.string.key_adresa_ptt));
        }
        if (postavke.getAdresa_ulica() != null) {
            editor.putString(resources.getString(R.string.key_adresa_ulica), postavke.getAdresa_ulica());
        } else {
            editor.remove(resources.getString(R.string.key_adresa_ulica));
        }
        // The building and cadastral numbers are narrowed to float here, so digits beyond float
        // precision are not kept. loadPostavke reads them back as double through the float's
        // string form, e.g. 12.5 is stored as 12.5f, read as "12.5" and parsed to 12.5.
        if (postavke.getAdresa_BuildingNumber() != null) {
            editor.putFloat(resources.getString(R.string.key_adresa_BuildingNumber), postavke.getAdresa_BuildingNumber().floatValue());
        } else {
            editor.remove(resources.getString(R.string.key_adresa_BuildingNumber));
        }
        if (postavke.getAdresa_BuildingSectionNumber() != null) {
            editor.putFloat(resources.getString(R.string.key_adresa_BuildingSectionNumber), postavke.getAdresa_BuildingSectionNumber().floatValue());
        } else {
            editor.remove(resources.getString(R.string.key_adresa_BuildingSectionNumber));
        }
        if (postavke.getAdresa_CadastralNumber() != null) {
            editor.putFloat(resources.getString(R.string.key_adresa_CadastralNumber), postavke.getAdresa_CadastralNumber().floatValue());
        } else {
            editor.remove(resources.getString(R.string.key_adresa_CadastralNumber));
        }
        // There is no null check here; Android's putString with a null value acts like remove for
        // this key.
        editor.putString(resources.getString(R.string.key_artikli_tipke), postavke.getArtikli_kao_tipke());
        if (postavke.getBroj_stolova() != null) {
            editor.putString(resources.getString(R.string.key_broj_stolova), postavke.getBroj_stolova());
        } else {
            editor.remove(resources.getString(R.string.key_broj_stolova));
        }
        // TextUtils.isEmpty is true for both null and "", so an empty copy count also removes the
        // key, and loadPostavke then falls back to "1".
        if (!TextUtils.isEmpty(postavke.getBroj_kopija_racuna())) {
            editor.putString(resources.getString(R.string.key_broj_kopija), postavke.getBroj_kopija_racuna());
        } else {
            editor.remove(resources.getString(R.string.key_broj_kopija));
        }

        if (postavke.getConnectionTimeOutSec() != null) {
            editor.putString(resources.getString(R.string.key_connectionTimeOutSec), postavke.getConnectionTimeOutSec());
        } else {
            editor.remove(resources.getString(R.string.key_connectionTimeOutSec));
        }

        // Null leaves any previously saved printer in place rather than removing it.
        if (postavke.getDefault_printer_racuna() != null) {
            editor.putString(resources.getString(R.string.key_default_printer_racuna), postavke.getDefault_printer_racuna());
        }
        if (postavke.getDefault_printer_racuna2() != null) {
            editor.putString(resources.getString(R.string.key_default_printer_racuna2), postavke.getDefault_printer_racuna2());
        }
        if (postavke.getDnevno_artikli() != null) {
            editor.putBoolean(resources.getString(R.string.key_dnevno_artikli), postavke.getDnevno_artikli());
        } else {
            editor.putBoolean(resources.getString(R.string.key_dnevno_artikli),
                    Boolean.parseBoolean(resources.getString(R.string.default_dnevno_artikli, false)));
        }
        if (postavke.getDnevno_grupe() != null) {
            editor.putBoolean(resources.getString(R.string.key_dnevno_grupe), postavke.getDnevno_grupe());
        } else {
            editor.putBoolean(resources.getString(R.string.key_dnevno_grupe),
                    Boolean.parseBoolean(resources.getString(R.string.default_dnevno_grupe, false)));
        }
        if (postavke.getDnevno_operateri() != null) {
            editor.putBoolean(resources.getString(R.string.key_dnevno_operateri), postavke.getDnevno_operateri());
        } else {
            editor.putBoolean(resources.getString(R.string.key_dnevno_operateri),
                    Boolean.parseBoolean(resources.getString(R.string.default_dnevno_operateri, false)));
        }
        if (postavke.getDnevno_sati() != null) {
            editor.putBoolean(resources.getString(R.string.key_dnevno_sati), postavke.getDnevno_sati());
        } else {
            editor.putBoolean(resources.getString(R.string.key_dnevno_sati),
                    Boolean.parseBoolean(resources.getString(R.string.default_dnevno_sati, false)));
        }
        if (postavke.getEmailPoduzetnika() != null) {
            editor.putString(resources.getString(R.string.key_email), postavke.getEmailPoduzetnika());
        } else {
            editor.remove(resources.getString(R.string.key_email));
        }
        // Unlike the other flags, a null here writes a hard-coded false rather than a resource
        // default.
        if (postavke.getFiskalizirajTransakcijski() != null) {
            editor.putBoolean(resources.getString(R.string.key_fiskaliziraj_transakcijske), postavke.getFiskalizirajTransakcijski());
        } else {
            editor.putBoolean(resources.getString(R.string.key_fiskaliziraj_transakcijske), false);
        }
        // The password is only overwritten when non-null; a null never clears it.
        if (postavke.getPassword() != null) {
            editor.putString(resources.getString(R.string.key_password), postavke.getPassword());
        }
        if (postavke.getPeriod_artikli() != null) {
            editor.putBoolean(resources.getString(R.string.key_period_artikli), postavke.getPeriod_artikli());
        } else {
            editor.putBoolean(resources.getString(R.string.key_period_artikli),
                    Boolean.parseBoolean(resources.getString(R.string.default_period_artikli, false)));
        }
        if (postavke.getPeriod_grupe() != null) {
            editor.putBoolean(resources.getString(R.string.key_period_grupe), postavke.getPeriod_grupe());
        } else {
            editor.putBoolean(resources.getString(R.string.key_period_grupe),
                    Boolean.parseBoolean(resources.getString(R.string.default_period_grupe, false)));
        }
        if (postavke.getPeriod_operateri() != null) {
            editor.putBoolean(resources.getString(R.string.key_period_operateri), postavke.getPeriod_operateri());
        } else {
            editor.putBoolean(resources.getString(R.string.key_period_operateri),
                    Boolean.parseBoolean(resources.getString(R.string.default_period_operateri, false)));
        }
        if (postavke.getPeriod_sati() != null) {
            editor.putBoolean(resources.getString(R.string.key_period_sati), postavke.getPeriod_sati());
        } else {
            editor.putBoolean(resources.getString(R.string.key_period_sati),
                    Boolean.parseBoolean(resources.getString(R.string.default_period_sati, false)));
        }
        if (postavke.getRadni_nalog_naslov() != null) {
            editor.putString(resources.getString(R.string.key_radni_nalog_naslov), postavke.getRadni_nalog_naslov());
        } else {
            editor.remove(resources.getString(R.string.key_radni_nalog_naslov));
        }
        if (postavke.getRadni_nalog_footer() != null) {
            editor.putString(resources.getString(R.string.key_radni_nalog_footer), postavke.getRadni_nalog_footer());
        } else {
            editor.remove(resources.getString(R.string.key_radni_nalog_footer));
        }
        if (postavke.getRacun_footer() != null) {
            editor.putString(resources.getString(R.string.key_racun_footer), postavke.getRacun_footer());
        } else {
            editor.remove(resources.getString(R.string.key_racun_footer));
        }
        if (postavke.getRacun_header() != null) {
            editor.putString(resources.getString(R.string.key_racun_header), postavke.getRacun_header());
        } else {
            editor.remove(resources.getString(R.string.key_racun_header));
        }
        if (postavke.getRadno_vrijeme() != null) {
            editor.putString(resources.getString(R.string.key_radno_vrijeme), postavke.getRadno_vrijeme());
        } else {
            editor.remove(resources.getString(R.string.key_radno_vrijeme));
        }
        if (postavke.getSocketTimeoutSec() != null) {
            editor.putString(resources.getString(R.string.key_socketTimeoutSec), postavke.getSocketTimeoutSec());
        } else {
            editor.remove(resources.getString(R.string.key_socketTimeoutSec));
        }
        // Stored as its decimal string, e.g. 2 becomes "2", which loadPostavke parses back with
        // Integer.parseInt.
        if (postavke.getSortiranjeArtikala() != null) {
            editor.putString(resources.getString(R.string.key_artikli_sort), String.valueOf(postavke.getSortiranjeArtikala()));
        } else {
            editor.remove(resources.getString(R.string.key_artikli_sort));
        }
        if (postavke.getZmobitel1() != null) {
            editor.putString(resources.getString(R.string.key_mobitel_z1), postavke.getZmobitel1());
        } else {
            editor.remove(resources.getString(R.string.key_mobitel_z1));
        }
        if (postavke.getZemails() != null) {
            editor.putString(resources.getString(R.string.key_mail_z1), postavke.getZemails());
        } else {
            editor.remove(resources.getString(R.string.key_mail_z1));
        }
        if (postavke.getZprinter2() != null) {
            // As with the printers above, a null zprinter2 keeps whatever was saved before.
            editor.putString(resources.getString(R.string.key_printer_z2), postavke.getZprinter2());
        }
        // Applies every put and remove queued above in one step, writing synchronously on the
        // calling thread.
        editor.commit();
    }

    /**
     * Writes a second group of fields with one rule throughout: a null field removes its key, so
     * loadPostavke then uses its fallback, e.g. true for demo_cert and 1 for oznaka_prvog_racuna.
     */
    public void saveFiscalSettings(Postavke postavke) {
        SharedPreferences.Editor editor = preferences.edit();
        if (postavke.getDatum_pocetka_primjene() != null) {
            // The date is kept as a long; loadPostavke reads it back with 0 when the key is
            // absent.
            editor.putLong(resources.getString(R.string.key_datum_pocetka_primjene), postavke.getDatum_pocetka_primjene());
        } else {
            editor.remove(resources.getString(R.string.key_datum_pocetka_primjene));
        }
        if (postavke.getDemo_cert() != null) {
            editor.putBoolean(resources.getString(R.string.key_demo_cert), postavke.getDemo_cert());
        } else {
            editor.remove(resources.getString(R.string.key_demo_cert));
        }
        if (postavke.getFiskalizacija() != null) {
            editor.putBoolean(resources.getString(R.string.key_fiskalizacija), postavke.getFiskalizacija());
        } else {
            editor.remove(resources.getString(R.string.key_fiskalizacija));
        }
        if (postavke.getOib_poduzetnika() != null) {
            editor.putString(resources.getString(R.string.key_oib_poduzetnika), postavke.getOib_poduzetnika());
        } else {
            editor.remove(resources.getString(R.string.key_oib_poduzetnika));
        }
        if (postavke.getOznaka_npu() != null) {
            editor.putString(resources.getString(R.string.key_oznaka_npu), postavke.getOznaka_npu());
        } else {
            editor.remove(resources.getString(R.string.key_oznaka_npu));
        }
        if (postavke.getOznaka_pp() != null) {
            editor.putString(resources.getString(R.string.key_oznaka_pp), postavke.getOznaka_pp());
        } else {
            editor.remove(resources.getString(R.string.key_oznaka_pp));
        }
        if (postavke.getOznaka_prvog_racuna() != null) {
            editor.putLong(resources.getString(R.string.key_oznaka_prvog_racuna), postavke.getOznaka_prvog_racuna());
        } else {
            editor.remove(resources.getString(R.string.key_oznaka_prvog_racuna));
        }
        if (postavke.getPdv_je_u_sustavu() != null) {
            editor.putBoolean(resources.getString(R.string.key_pdv_je_u_sustavu), postavke.getPdv_je_u_sustavu());
        } else {
            editor.remove(resources.getString(R.string.key_pdv_je_u_sustavu));
        }
        if (postavke.getR1r2() != null) {
            editor.putString(resources.getString(R.string.key_r1r2), postavke.getR1r2());
        } else {
            editor.remove(resources.getString(R.string.key_r1r2));
        }
        if (postavke.getOib_poduzetnika() != null) {
            editor.putString(resources.getString(R.string.key_oib_poduzetnika), postavke.getOib_poduzetnika());
        } else {
            editor.remove(resources.getString(R.string.key_oib_poduzetnika));
        }
        if (postavke.getNaziv_poduzetnika() != null) {
            editor.putString(resources.getString(R.string.key_tvrtka), postavke.getNaziv_poduzetnika());
        } else {
            editor.remove(resources.getString(R.string.key_tvrtka));
        }
        editor.commit();
    }

    /**
     * Fills the given object in place, or a new one when null, and returns it. Every field set
     * here is overwritten, and each fallback applies only when the key is missing. A stored value
     * of the wrong shape can throw, e.g. a non-numeric sort value makes Integer.parseInt throw
     * NumberFormatException.
     */
    public Postavke loadPostavke(Postavke postavke) {
        if (postavke == null) {
            postavke = new Postavke();
        }
        postavke.setAdresa_dodatak_kbr(getString(R.string.key_adresa_dodatak_kbr, ""));
        // The int overload reads the default text from a resource and parses it as a boolean.
        postavke.setAdresa_je_fizicka(getBoolean(R.string.key_adresa_je_fizicka, R.string.default_adresa_je_fizicka));
        postavke.setAdresa_kbr(getString(R.string.key_adresa_kbr, ""));
        postavke.setAdresa_naselje(getString(R.string.key_adresa_naselje, ""));
        postavke.setAdresa_opcina(getString(R.string.key_adresa_opcina, ""));
        postavke.setAdresa_ostalo(getString(R.string.key_adresa_ostalo, ""));
        postavke.setAdresa_ptt(getString(R.string.key_adresa_ptt, ""));
        postavke.setAdresa_ulica(getString(R.string.key_adresa_ulica, ""));
        postavke.setArtikli_kao_tipke(getString(R.string.key_artikli_tipke, ""));
        // 0D is used when the float key is absent; a stored 3.5f comes back as 3.5.
        postavke.setAdresa_BuildingNumber(getDouble(R.string.key_adresa_BuildingNumber, 0D));
        postavke.setAdresa_BuildingSectionNumber(getDouble(R.string.key_adresa_BuildingSectionNumber, 0D));
        postavke.setAdresa_CadastralNumber(getDouble(R.string.key_adresa_CadastralNumber, 0D));
        // The defaults "0" and "1" apply only to a missing key; a stored empty string is returned
        // as is.
        postavke.setBroj_stolova(getString(R.string.key_broj_stolova, "0"));
        postavke.setBroj_kopija_racuna(getString(R.string.key_broj_kopija, "1"));
        postavke.setConnectionTimeOutSec(getString(R.string.key_connectionTimeOutSec,
                R.string.default_connectionTimeOutSec));
        // Passing 0 as the default resource ID makes getLongResDefault skip the resource lookup
        // and use 0.
        postavke.setDatum_pocetka_primjene(getLongResDefault(R.string.key_datum_pocetka_primjene, 0));
        postavke.setDefault_printer_racuna(getString(R.string.key_default_printer_racuna, ""));
        postavke.setDefault_printer_racuna2(getString(R.string.key_default_printer_racuna2, ""));
        // Uses the boolean overload, so a missing key means true here, unlike the other flags.
        postavke.setDemo_cert(getBoolean(R.string.key_demo_cert, true));
        postavke.setDnevno_artikli(getBoolean(R.string.key_dnevno_artikli, false));
        postavke.setDnevno_grupe(getBoolean(R.string.key_dnevno_grupe, false));
        postavke.setDnevno_operateri(getBoolean(R.string.key_dnevno_operateri, false));
        postavke.setDnevno_sati(getBoolean(R.string.key_dnevno_sati, false));
        // A null default leaves the field null when nothing is saved, matching savePostavke's
        // removal of the key on null.
        postavke.setEmailPoduzetnika(getString(R.string.key_email, null));
        postavke.setFiskalizacija(getBoolean(R.string.key_fiskalizacija, false));
        postavke.setFiskalizirajTransakcijski(getBoolean(R.string.key_fiskaliziraj_transakcijske, false));
        postavke.setNaziv_poduzetnika(getString(R.string.key_tvrtka, ""));
        postavke.setOib_poduzetnika(getString(R.string.key_oib_poduzetnika, ""));
        postavke.setOznaka_npu(getOznakaNpu());
        postavke.setOznaka_pp(getString(R.string.key_oznaka_pp, "1"));
        postavke.setOznaka_prvog_racuna(getLong(R.string.key_oznaka_prvog_racuna, 1L));
        // oznaka_slijednosti, google_login, refresh_token and expiration_time are read here, but
        // neither save method in this class writes them.
        postavke.setOznaka_slijednosti(getString(R.string.key_oznaka_slijednosti,
                R.string.default_oznaka_sijednosti));
        postavke.setPdv_je_u_sustavu(getBoolean(R.string.key_pdv_je_u_sustavu, R.string.default_pdv_je_u_sustavu));
        postavke.setPeriod_artikli(getBoolean(R.string.key_period_artikli, false));
        postavke.setPeriod_grupe(getBoolean(R.string.key_period_grupe, false));
        postavke.setPeriod_operateri(getBoolean(R.string.key_period_operateri, false));
        postavke.setPeriod_sati(getBoolean(R.string.key_period_sati, false));
        postavke.setRadni_nalog_naslov(getString(R.string.key_radni_nalog_naslov, ""));
        postavke.setRadni_nalog_footer(getString(R.string.key_radni_nalog_footer, ""));
        postavke.setRacun_footer(getString(R.string.key_racun_footer, ""));
        postavke.setRacun_header(getString(R.string.key_racun_header, ""));
        postavke.setRadno_vrijeme(getString(R.string.key_radno_vrijeme, ""));
        postavke.setR1r2(getString(R.string.key_r1r2, R.string.default_r1r2));
        postavke.setSocketTimeoutSec(getString(R.string.key_socketTimeoutSec, R.string.default_socketTimeoutSec));
        // The string lookup happens before parsing, so the resource default must also hold a valid
        // integer.
        postavke.setSortiranjeArtikala(Integer.parseInt(getString(R.string.key_artikli_sort, R.string.default_artikli_sort)));
        postavke.setZprinter2(getString(R.string.key_printer_z2, null));
        postavke.setZmobitel1(getString(R.string.key_mobitel_z1, null));
        postavke.setZemails(getString(R.string.key_mail_z1, null));
        postavke.setGoogle_login(getBoolean(R.string.key_google_login, false));
        postavke.setRefresh_token(getString(R.string.key_refresh_token, null));
        postavke.setExpiration_time(getLongResDefault(R.string.key_expiration_time, 0));
        return postavke;
    }

    /**
     * Private, so instances come only from getInstance, which passes in the application context.
     */
    private FiskalPreferences(Context context) {
        resources = context.getResources();
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * Gives callers direct access to the same store, without the resource-ID key lookup.
     */
    public SharedPreferences getPreferences() {
        return preferences;
    }

    /**
     * Key and default both come from resources; the stored value, whatever its type, is returned
     * in string form.
     */
    public String getString(int prefResId, int defaultResId) {
        return getStringValue(resources.getString(prefResId), resources.getString(defaultResId));
    }

    public String getString(int prefResId, String defaultValue) {
        return getStringValue(resources.getString(prefResId), defaultValue);
    }

    /**
     * Writing null through this setter removes the key, as Editor.putString does.
     */
    public void setString(int prefResId, String value) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(resources.getString(prefResId), value);
        editor.commit();
    }

    /**
     * The default resource text is parsed on each call; only "true", in any letter case, yields
     * true.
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
     * A defaultResId of 0 means no resource and a default of 0. Otherwise the resource must hold
     * an integer, or Integer.parseInt throws.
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
     * Same rule as getIntResDefault, with Long.parseLong for the resource default.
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

    /**
     * There is no float getter. A float written by setFloat or savePostavke comes back through its
     * string form, e.g. 0.1f gives "0.1" and parses to 0.1, not to the widened binary value of the
     * float.
     */
    public double getDouble(int prefResId, double defaultValue) {
        return getDoubleValue(resources.getString(prefResId), defaultValue);
    }

    /**
     * Narrows the double to float before storing; getDouble reads it back through the float's
     * string form.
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
        // Fetches the whole map on each read; an absent key gives the default.
        Object val = preferences.getAll().get(key);
        return val != null ? String.valueOf(val) : defaultValue;
    }

    protected int getIntValue(String key, int defaultValue) {
        Object val = preferences.getAll().get(key);
        // Parsing follows String.valueOf, so a String "42" and an Integer 42 both read as 42. A
        // Float 42.0 becomes "42.0", which makes Integer.parseInt throw NumberFormatException.
        return val != null ? Integer.parseInt(String.valueOf(val)) : defaultValue;
    }

    protected long getLongValue(String key, long defaultValue) {
        Object val = preferences.getAll().get(key);
        // A stored Integer 7 reads as 7L; a non-integral string throws NumberFormatException.
        return val != null ? Long.parseLong(String.valueOf(val)) : defaultValue;
    }

    protected boolean getBooleanValue(String key, boolean defaultValue) {
        Object val = preferences.getAll().get(key);
        // Anything other than Boolean true or text equal to "true" (ignoring case) reads as false,
        // e.g. a String "1" gives false.
        return val != null ? Boolean.parseBoolean(String.valueOf(val)) : defaultValue;
    }

    protected double getDoubleValue(String key, double defaultValue) {
        Object val = preferences.getAll().get(key);
        // Accepts a stored Float, Integer, Long or numeric String; a stored Boolean becomes "true"
        // or "false", which makes Double.parseDouble throw.
        return val != null ? Double.parseDouble(String.valueOf(val)) : defaultValue;
    }

    /**
     * True when the key exists, whatever the type of its value.
     */
    public boolean hasPreference(int prefResId) {
        return preferences.contains(resources.getString(prefResId));
    }

    /**
     * oznaka_npu defaults to "1" when unsaved; loadPostavke reads it through this same getter.
     */
    public String getOznakaNpu() {
        return getString(R.string.key_oznaka_npu, "1");
    }

    /**
     * Commits at once under the same key that saveFiscalSettings writes.
     */
    public void setOznakaNpu(String value) {
        setString(R.string.key_oznaka_npu, value);
    }
}
