/*
 * Wraps one Google Analytics tracker and one Firebase Analytics instance, both created in the
 * constructor from the application context. sendEvent sends Google Analytics event hits tagged
 * with the work-mode and demo-certificate dimensions, read from preferences on each call.
 * reportSettings collects settings, the default printer and entity counts into a screen-view hit's
 * custom dimensions and metrics, and also into Firebase user properties. logFirebaseEvent sends a
 * named Firebase event with string parameters. The constants are event texts and the index numbers
 * of the custom dimensions and metrics.
 */
package co.torrafen.fiskal.util;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;

import co.torrafen.fiskal.FiskalApplicationBase;
import co.torrafen.fiskal.R;
import co.torrafen.fiskal.dao.DaoSession;
import co.torrafen.fiskal.dao.Printeri;
import co.torrafen.fiskal.uvoz_izvoz.SyncData;
import co.torrafen.fiskal.webservice.License;

import com.crash.report.ErrorReporter;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Logger;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.analytics.FirebaseAnalytics;

public class AnalyticsFiskalphone {
    /**
     * Category, action and label texts are sent exactly as written and show up as such in the
     * reports.
     */
    public static final String CATEGORY_REDOVNI_RAD = "rad";
    public static final String CATEGORY_SETTINGS = "postavke";
    public static final String ACTION_RACUN_KREIRAN = "Račun kreiran";
    public static final String RACUN_KREIRAN_FISKALIZIRAN = "Fiskaliziran";
    public static final String RACUN_KREIRAN_NIJE_FISKALIZIRAN = "JIR nedostupan";
    public static final String ACTION_IZVJESCE = "Izvješće";
    public static final String IZVJESCE_PROMET_PO_DANIMA = "Promet po danima";
    public static final String IZVJESCE_ZAKLJUCCI_PO_DANIMA = "Zaključci po danima";
    public static final String IZVJESCE_Z = "Zaključak (Z)";
    public static final String IZVJESCE_KONTROLNA = "Kontrolna traka";
    public static final String IZVJESCE_ZALIHE = "Zalihe";
    public static final String IZVJESCE_ZAKLJUCCI_PERIOD = "Zaključci za period";
    public static final String ACTION_PROMJENA_NACINA_RADA = "Promjena načina rada";
    public static final String ACTION_UVOZ_CERTIFIKATA = "Uvoz certifikata";
    public static final String UVOZ_CERTIFIKATA_LOKALNA_DATOTEKA = "Lokalna datoteka";
    public static final String UVOZ_CERTIFIKATA_GD = "Google disk";
    public static final String ACTION_UREDJIVANJE_PODATAKA = "Uređivanje podataka";
    public static final String UREDJIVANJE_PODATAKA_ARTIKLI = "Artikli";
    public static final String UREDJIVANJE_PODATAKA_PARTNERI = "Partneri";
    public static final String UREDJIVANJE_PODATAKA_PG = "Porezne grupe";
    public static final String UREDJIVANJE_PODATAKA_NP = "Načini plaćanja";
    public static final String UREDJIVANJE_PODATAKA_OPERATERI = "Operateri";
    public static final String UREDJIVANJE_PODATAKA_GRUPE = "Grupe";
    public static final String UREDJIVANJE_PODATAKA_BRZI_UNOS = "Brzi unos";
    public static final String ACTION_UVOZ_PODATAKA_LOKALNA_DATOTEKA = "Uvoz lokalna datoteka";
    public static final String ACTION_UVOZ_PODATAKA_GD_TABLICA = "Uvoz Google disk tablica";
    public static final String ACTION_UVOZ_PODATAKA_GD_DATOTEKA = "Uvoz Google disk datoteka";

    private final Tracker tracker;
    private final FirebaseAnalytics firebaseAnalytics;

    /**
     * Google Analytics matches these index numbers to the dimensions configured in the property;
     * changing a number moves the data into a different dimension.
     */
    public static final int CUSTOM_DIMENSION_NACIN_RADA = 1;
    public static final int CUSTOM_DIMENSION_IS_DEMO_CERT = 2;
    public static final int CUSTOM_DIMENSION_GOOGLE_LOGGED_IN = 3;
    public static final int CUSTOM_DIMENSION_FORMAT_RACUNA = 4;
    public static final int CUSTOM_DIMENSION_PRINTER_1_NAME = 5;
    public static final int CUSTOM_DIMENSION_PRINTER_1_DRIVER = 6;

    /**
     * Metrics have their own numbering, separate from dimensions, so both start at 1.
     */
    public static final int CUSTOM_METRIC_BROJ_ARTIKALA = 1;
    public static final int CUSTOM_METRIC_BROJ_PARTNERA = 2;
    public static final int CUSTOM_METRIC_BROJ_OPERATERA = 3;

    /**
     * Names passed to logFirebaseEvent as the event name.
     */
    public static final String FB_EVENT_FISKALIZACIJA_SETUP_START = "FISKALIZACIJA_SETUP_START";
    public static final String FB_EVENT_FISKALIZACIJA_SETUP_END = "FISKALIZACIJA_SETUP_END";
    public static final String FB_EVENT_RACUN_START = "RACUN_FISKALIZACIJA_START";
    public static final String FB_EVENT_RACUN_FISKALIZACIJA_SUCCESS = "RACUN_FISKALIZACIJA_SUCCESS";
    public static final String FB_EVENT_RACUN_FISKALIZACIJA_FAILURE = "RACUN_FISKALIZACIJA_FAILURE";
    public static final String FB_EVENT_BRZI_UVOZ_PODATAKA = "BRZI_UVOZ_PODATAKA";
    public static final String FB_EVENT_UVOZ_PODATAKA_START = "UVOZ_PODATAKA_START";
    public static final String FB_EVENT_UVOZ_PODATAKA_END = "UVOZ_PODATAKA_END";
    public static final String FB_EVENT_SLANJE_PODRSCI_START = "SLANJE_PODRSCI_START";
    public static final String FB_EVENT_SLANJE_PODRSCI_END = "SLANJE_PODRSCI_END";
    public static final String FB_EVENT_GOOGLE_LOGIN_START = "GOOGLE_LOGIN_START";
    public static final String FB_EVENT_GOOGLE_LOGIN_END = "GOOGLE_LOGIN_END";
    public static final String FB_EVENT_BACKUP = "BACKUP";
    public static final String FB_EVENT_RESTORE = "RESTORE";
    public static final String FB_EVENT_STORNO = "STORNO";
    public static final String FB_EVENT_PROMJENA_NACINA_RADA = "PROMJENA_NACINA_RADA";
    public static final String FB_EVENT_OPERATER_LOGIN = "OPERATER_LOGIN ";
    public static final String FB_EVENT_OPERATER_LOGOUT = "OPERATER_LOGOUT ";
    public static final String FB_EVENT_BARCODE_SCAN = "BARCODE_SCAN ";
    public static final String FB_EVENT_IZVJESTAJ = "IZVJESTAJ";
    public static final String FB_EVENT_ZATVARANJE_PP = "ZATVARANJE_PP";
    public static final String FB_EVENT_ZATRAZI_PONUDU = "ZATRAZI_PONUDU";
    public AnalyticsFiskalphone(Context applicationContext) {
        GoogleAnalytics analytics = GoogleAnalytics.getInstance(applicationContext);
        // With dry run off, hits are really dispatched, and the library logger reports only
        // warnings and above.
        analytics.setDryRun(false);
        analytics.getLogger().setLogLevel(Logger.LogLevel.WARNING);
        tracker = analytics.newTracker(Common.GA_PROPERTY_ID);

        // Automatic activity tracking is off, so screen hits come only from explicit sends such as
        // reportSettings; advertising id collection is off and uncaught exceptions are reported.
        tracker.enableExceptionReporting(true);
        tracker.enableAdvertisingIdCollection(false);
        tracker.enableAutoActivityTracking(false);

        firebaseAnalytics = FirebaseAnalytics.getInstance(applicationContext);
    }

    public void sendEvent(String eventCategory, String eventAction, String eventLabel) {
        sendEvent(eventCategory, eventAction, eventLabel, null);
    }

    public void sendEvent(String eventCategory, String eventAction, String eventLabel, Long eventValue) {
        // Both dimensions are read fresh on every call, so a mode change shows on the next event;
        // the defaults are MODE_NORMAL and "true".
        HitBuilders.EventBuilder builder = new HitBuilders.EventBuilder()
                .setCustomDimension(CUSTOM_DIMENSION_NACIN_RADA, FiskalApplicationBase.getPreferences().getString(R.string.key_mode, Common.MODE_NORMAL))
                .setCustomDimension(CUSTOM_DIMENSION_IS_DEMO_CERT, String.valueOf(FiskalApplicationBase.getPreferences().getBoolean(R.string.key_demo_cert, true)));

        // An empty category becomes "default", while an empty action or label is simply left out.
        // For example, sendEvent(CATEGORY_REDOVNI_RAD, ACTION_IZVJESCE, IZVJESCE_Z) sends category
        // "rad", action "Izvješće", label "Zaključak (Z)" and no value.
        if (!TextUtils.isEmpty(eventCategory))
            builder.setCategory(eventCategory);
        else
            builder.setCategory("default");

        if (!TextUtils.isEmpty(eventAction))
            builder.setAction(eventAction);
        if (!TextUtils.isEmpty(eventLabel))
            builder.setLabel(eventLabel);
        if (eventValue != null)
            builder.setValue(eventValue);

        tracker.send(builder.build());
    }

    /**
     * Everything runs inside one try block, so the first failure logs the exception and skips all
     * later steps, including the Firebase properties. Possible failures include a stored format
     * index outside the enum (ArrayIndexOutOfBoundsException) and a non-numeric printer id
     * (NumberFormatException).
     */
    public void reportSettings(DaoSession session) {
        try {
            // The receipt format is stored as an enum ordinal, with Maloprodajni's ordinal as the
            // default.
            Common.FormatRacuna format = Common.FormatRacuna.values()[
                    FiskalApplicationBase.getPreferences().getInt(R.string.key_format_racuna, Common.FormatRacuna.Maloprodajni.ordinal())];
            String printerId = FiskalApplicationBase.getPreferences().getString(R.string.key_default_printer_racuna, null);

            // "Not set" means no id is stored. A stored id with no matching row reports its raw
            // value, for example "Unknown (id=12)" with driver "Unknown".
            String printerName = "Not set";
            String printerDriver = "Not set";
            if (!TextUtils.isEmpty(printerId)) {
                long id = Long.parseLong(printerId);
                Printeri defaultPrinter = null;
                defaultPrinter = session.getPrinteriDao().load(id);
                if (defaultPrinter != null) {
                    printerDriver = Common.DriverPrinterTip.fromId(defaultPrinter.getDriver()).toString();
                    printerName = defaultPrinter.getNaziv();
                } else {
                    printerName = "Unknown (id=" + printerId + ")";
                    printerDriver = "Unknown";
                }
            }
            // The screen-view hit only carries the dimensions and the three entity counts taken
            // from the DAOs.
            HitBuilders.ScreenViewBuilder setAllDimensionsHit = new HitBuilders.ScreenViewBuilder()
                    .setCustomDimension(CUSTOM_DIMENSION_GOOGLE_LOGGED_IN, String.valueOf(FiskalApplicationBase.getPreferences().getBoolean(R.string.key_google_login, false)))
                    .setCustomDimension(CUSTOM_DIMENSION_FORMAT_RACUNA, format.toString())
                    .setCustomDimension(CUSTOM_DIMENSION_PRINTER_1_NAME, printerName)
                    .setCustomDimension(CUSTOM_DIMENSION_PRINTER_1_DRIVER, printerDriver)
                    .setCustomMetric(CUSTOM_METRIC_BROJ_ARTIKALA, session.getArtikliDao().count())
                    .setCustomMetric(CUSTOM_METRIC_BROJ_PARTNERA, session.getPartneriDao().count())
                    .setCustomMetric(CUSTOM_METRIC_BROJ_OPERATERA, session.getOperateriDao().count());
            tracker.send(setAllDimensionsHit.build());

            // The virtual flag is true as soon as at least one Npu row exists.
            boolean virtualni = session.getNpuDao().count() > 0;
            long brojOperatera = session.getOperateriDao().count();
            // The Firebase user id is the stored OIB preference, an empty string by default.
            firebaseAnalytics.setUserId(FiskalApplicationBase.getPreferences().getString(R.string.key_oib_poduzetnika, ""));
            firebaseAnalytics.setUserProperty("google_logged_in", FiskalApplicationBase.getPreferences().getBoolean(R.string.key_google_login, false) + "");
            firebaseAnalytics.setUserProperty("format_racuna", format.toString());
            firebaseAnalytics.setUserProperty("printer_1_driver", printerDriver);
            firebaseAnalytics.setUserProperty("fiskalizacija", FiskalApplicationBase.getPreferences().getBoolean(R.string.key_fiskalizacija, false) + "");
            firebaseAnalytics.setUserProperty("zalihe", FiskalApplicationBase.getPreferences().getBoolean(R.string.key_zalihe_prati, false) + "");
            // valuta2_set is "true" only when key_valuta2 holds a non-empty string; export_format
            // is sent as the ordinal number in text form.
            firebaseAnalytics.setUserProperty("valuta2_set", (!TextUtils.isEmpty(FiskalApplicationBase.getPreferences().getString(R.string.key_valuta2, "")) + ""));
            firebaseAnalytics.setUserProperty("export_format", FiskalApplicationBase.getPreferences().getInt(R.string.key_export_format, SyncData.FileSetType.FISKALPHONE_NATIVE_XML.ordinal()) + "");
            firebaseAnalytics.setUserProperty("virtualni_npu", virtualni + "");
            firebaseAnalytics.setUserProperty("broj_operatera", "" + brojOperatera);
            firebaseAnalytics.setUserProperty("do_isteka_licence", "" + License.getExpirePeriodInDays());
        } catch (Exception e) {
            e.printStackTrace();
            ErrorReporter.logException(e);
        }
    }

    /**
     * Each Pair's first element is the key and its second the value. A repeated key keeps only the
     * last value, because putString replaces it, and no pairs sends an empty bundle.
     */
    public void logFirebaseEvent(String eventName, Pair<String, String>... params) {
        Bundle paramsBundle = new Bundle();
        for (Pair<String, String> param : params)
            paramsBundle.putString(param.first, param.second);
        firebaseAnalytics.logEvent(eventName, paramsBundle);
    }
}
