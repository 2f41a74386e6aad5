/*
 * Loads a PKCS12 keystore and holds its key and certificate for fiscalizing bills, while concrete
 * subclasses supply the signature algorithm, OIB, protective code and the doFiskalize step itself.
 * forMode picks either the demo asset or the user's stored file, builds the certificate through
 * the current country, and caches its OIB and demo flag in preferences. fiskalize, fiskalizeLater
 * and fiskalizeById all lead into doFiskalize or straight to onFiskalized, the shared tail that
 * records success or failure on the bill, notifies, saves and dispatches it. Static helpers number
 * and mark bills, sharing one analytics parameter map under its own lock.
 */
package co.torrafen.fiskal.fiskalizacija;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import co.torrafen.fiskal.FiskalApplicationBase;
import co.torrafen.fiskal.FiskalException;
import co.torrafen.fiskal.FiskalPreferences;
import co.torrafen.fiskal.R;
import co.torrafen.fiskal.dao.DaoSession;
import co.torrafen.fiskal.dao.PrijavePp;
import co.torrafen.fiskal.dao.Racuni;
import co.torrafen.fiskal.dao.RacuniDao;
import co.torrafen.fiskal.ui.activity.KontrolnaTrakaActivity;
import co.torrafen.fiskal.util.Common;
import co.torrafen.fiskal.util.Notifikacije;
import co.torrafen.fiskal.util.SimpleProtector;
import co.torrafen.fiskal.webservice.NewVersion;

import com.squareup.otto.Bus;
import com.flurry.android.FlurryAgent;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.Key;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.UnrecoverableKeyException;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;

public abstract class FiskalCertificate {

    private static final String TAG = FiskalCertificate.class.getSimpleName();
    protected final Context context;
    protected final FiskalPreferences preferences;
    private KeyStore keyStore;
    private String alias;
    private String keyPassword;
    private String keyStorePassword;
    /**
     * Shared by the static markSuccess and markFailure across all instances and threads; each
     * write and the event that reads it happen inside synchronized(params), so one call's JIR flag
     * cannot change under another's event.
     */
    static HashMap<String, String> params = new HashMap<String, String>();
    /**
     * Single background thread used by onFiskalized for version checks, so those checks run one
     * after another and off the caller's thread.
     */
    protected ExecutorService executor = Executors.newSingleThreadExecutor();
    protected final Bus tracker = FiskalApplicationBase.getBus();


    public static class FiskalCertificateException extends Exception {

        public FiskalCertificateException(Exception cause) {
            super(cause);
        }

        public FiskalCertificateException(String error) {
            super(error);
        }

        public FiskalCertificateException(String error, Exception cause) {
            super(error, cause);
        }
    }

    public FiskalCertificate(Context context, InputStream keyStore, String keyStorePassword, String keyAlias, String keyPassword) throws FiskalCertificateException, IOException {
        this.context = context;
        preferences = FiskalPreferences.getInstance(context);
        loadKeyStore(keyStore, keyStorePassword, keyAlias, keyPassword);
    }

    public FiskalCertificate(Context context, String certificateFile, String keystorePassword, String keyAlias, String keyPassword) throws FiskalCertificateException, IOException {
        this.context = context;
        preferences = FiskalPreferences.getInstance(context);
        loadFromAssets(context, certificateFile, keystorePassword, keyAlias, keyPassword);
    }


    /**
     * Synchronous path: passes fiskalizeLater=false to the subclass and returns its result
     * unchanged.
     */
    public boolean fiskalize(DaoSession daoSession, Racuni racun, RacunIspisNakonFiskalizacije.RacunOdrediste racunOdrediste, String racunMailPrimatelj) throws FiskalException {
        return doFiskalize(false, daoSession, racun, racunOdrediste, racunMailPrimatelj);
    }

    public void fiskalizeLater(DaoSession daoSession, Racuni racun, RacunIspisNakonFiskalizacije.RacunOdrediste racunOdrediste, String racunMailPrimatelj) throws FiskalException {
        doFiskalize(true, daoSession, racun, racunOdrediste, racunMailPrimatelj);
    }

    public void fiskalizeById(DaoSession daoSession, long racunId, RacunIspisNakonFiskalizacije.RacunOdrediste racunOdrediste, String racunMailPrimatelj) throws FiskalException {
        Racuni racun = daoSession.getRacuniDao().load(racunId);
        // PITAJ_SVAKI_PUT is rejected before anything is sent, since onFiskalized later dispatches
        // to the destination as given.
        if(racunOdrediste == RacunIspisNakonFiskalizacije.RacunOdrediste.PITAJ_SVAKI_PUT) {
            throw new FiskalException(context.getString(R.string.errNeispravno_odrediste_racuna));
        }

        // A bill is sent only when the country has fiscalization enabled and either its payment
        // method is not transakcijski or key_fiskaliziraj_transakcijske is on (default true); e.g.
        // a transakcijski bill with that preference off skips the server and goes straight to
        // onFiskalized with no exception, so it takes the success path.
        boolean bezFiskal = !(FiskalApplicationBase.mCountry.isFiscalizationEnabled() && (
                !racun.getNaciniPlacanja().getOznakaf().equalsIgnoreCase(Common.NACINP_TIP_TRANSAKCIJSKI) || preferences.getBoolean(R.string.key_fiskaliziraj_transakcijske, true)
        ));

        if(bezFiskal) {
            Log.i("FiskalPhone", "račun bez fiskalizacije");
            onFiskalized(daoSession, racun, racunOdrediste, racunMailPrimatelj, null);
        } else {
            fiskalizeLater(daoSession, racun, racunOdrediste, racunMailPrimatelj);
        }
    }

    public void loadFromAssets(Context context, String certificateFile, String keystorePassword, String keyAlias, String keyPassword) throws FiskalCertificateException, IOException {
        // The stream is closed in finally even when loading throws, so a wrong password does not
        // leave the asset open.
        InputStream is = context.getAssets().open(certificateFile);
        try {
            loadKeyStore(is, keystorePassword, keyAlias, keyPassword);
        } finally {
            is.close();
        }
    }

    /**
     * Stores alias and passwords first so getPrivateKey and getKeyManagers can use them later.
     * With a null alias it walks the aliases in order and takes the first key entry; any failure,
     * including running out of aliases, is rethrown as FiskalCertificateException.
     */
    private void loadKeyStore(InputStream keyStore, String keyStorePassword, String keyAlias, String keyPassword) throws FiskalCertificateException {
        this.alias = keyAlias;
        this.keyPassword = keyPassword;
        this.keyStorePassword = keyStorePassword;
        try {
            this.keyStore = KeyStore.getInstance("PKCS12");
            this.keyStore.load(keyStore, keyStorePassword.toCharArray());

            if(alias == null) {
                Enumeration<String> e = this.keyStore.aliases();
                do {
                    alias = e.nextElement();
                } while (!this.keyStore.isKeyEntry(alias));
            }
        } catch (Exception e) {
            throw new FiskalCertificateException(e);
        }

        if(alias == null) {
            throw new FiskalCertificateException("key alias not found in the keystore");
        }
    }

    public X509Certificate getCertificate() throws KeyStoreException {
        // Both accessors throw IllegalStateException until a constructor has loaded the store.
        if(keyStore == null) {
            throw new IllegalStateException("keystore not loaded");
        }

        return (X509Certificate) keyStore.getCertificate(alias);
    }


    public Key getPrivateKey() throws UnrecoverableKeyException, NoSuchAlgorithmException, KeyStoreException {
        if(keyStore == null) {
            throw new IllegalStateException("keystore not loaded");
        }

        // A null key password means the store's: a PKCS12 file has one password for the store and
        // its keys (getKeyManagers relies on that too).
        return keyPassword != null ? keyStore.getKey(alias, keyPassword.toCharArray()) : keyStore.getKey(alias, keyStorePassword.toCharArray());
    }

    abstract protected String getSignatureAlgorithm();

    /**
     * Signs with the subclass's algorithm and the stored private key; any JCA failure, including a
     * key that is not a PrivateKey, comes back as FiskalCertificateException.
     */
    public byte[] sign2(byte[] data) throws FiskalCertificateException {
        try {
            Signature sig = Signature.getInstance(getSignatureAlgorithm());
            sig.initSign((PrivateKey) getPrivateKey());
            sig.update(data);
            return sig.sign();
        } catch (Exception e) {
            throw new FiskalCertificateException(e);
        }
    }

    public static FiskalCertificate forCurrentMode(Context context) throws FiskalCertificateException {
        // Any mode other than MODE_NORMAL, including the MODE_TRAINING default when nothing is
        // saved, counts as demo.
        boolean demoMode = !Common.MODE_NORMAL.equals(FiskalPreferences.getInstance(context).getString(R.string.key_mode, Common.MODE_TRAINING));

        return forMode(context, demoMode);
    }

    public static FiskalCertificate forMode(Context context, boolean demoMode) throws FiskalCertificateException {
        FiskalPreferences preferences = FiskalPreferences.getInstance(context);
        try {
            FiskalCertificate certificate;

            // Demo loads the bundled demo_cert.pfx with a resource password; normal mode reads the
            // certificate file from the app's files directory, which must already exist.
            if (demoMode) {
                String demoCertPwd = context.getString(R.string.password_demo_cert);
                certificate = FiskalApplicationBase.mCountry.loadCertificate(context, "demo_cert.pfx", demoCertPwd, null, null);
            } else {
                String certificateFile = context.getFilesDir() + File.separator + Common.CERTIFIKAT_FILE_NAME;
                FileInputStream fis = new FileInputStream(certificateFile);
                try {
                    // The password is held encrypted in preferences and decrypted only here, just
                    // before the store is opened.
                    String certPassword = SimpleProtector.decrypt(preferences.getString(R.string.key_password, null));
                    certificate = FiskalApplicationBase.mCountry.loadCertificate(context, fis, certPassword, null, null);
                } finally {
                    fis.close();
                }
            }
            //spremi podatke o certifikatu
            if (certificate != null) {
                // Overwrites the cached OIB and demo flag each time a certificate is built, in
                // either mode; a null certificate from the country skips this and is returned as
                // null.
                preferences.setString(R.string.key_oib_poduzetnika, certificate.getOib());
                preferences.setBoolean(R.string.key_demo_cert, certificate.isDemo());
            }
            return certificate;
        } catch (Exception e) {
            // Every failure, from a missing file to a wrong password, becomes one
            // FiskalCertificateException whose message is the localized prefix followed by the
            // exception's toString and message.
            throw new FiskalCertificateException(context.getString(R.string.errNeispravan_ili_nepostojeci_certifikat_) + e.toString() + " " + e.getMessage(), e);
        }
    }


    public abstract String getIssuerCode();

    public abstract String getOib() throws KeyStoreException;

    public abstract boolean isDemo() throws KeyStoreException;

    public abstract String buildZastitniKod(Racuni racun, FiskalPreferences prefs) throws FiskalCertificateException;

    abstract public void markPending(DaoSession session) throws FiskalException;

    public abstract void registerPp(DaoSession daoSession, PrijavePp prijavePp) throws FiskalException;

    protected abstract boolean doFiskalize(boolean fiskalizeLater, DaoSession daoSession, Racuni racun, RacunIspisNakonFiskalizacije.RacunOdrediste racunOdrediste, String racunMailPrimatelj) throws FiskalException;

    /**
     * Persists the registration only when there was no exception, stamped with the current time;
     * otherwise nothing is written.
     */
    protected void finishPp(DaoSession session, PrijavePp prijavePp, Exception e) {
        if(e == null) {
            prijavePp.setDatumVrijemePrijave(Calendar.getInstance().getTime());
            session.insert(prijavePp);
        }
    }

    /**
     * Calls are serialized on the class lock. Looks at the newest bill with the same oznaka by
     * DatumVrijeme; with none it returns brojRacuna unchanged. A device clock earlier than that
     * bill throws IllegalStateException. Otherwise the result restarts at 1 when the bill's
     * Date.getYear() is below godina, else it is that bill's number plus one, e.g. 41 gives 42.
     */
    public static synchronized long nextRacunBroj(DaoSession session, long brojRacuna, String oznaka, int godina) {
        List<Racuni> zadnjiRacun = session.getRacuniDao().queryBuilder().where(RacuniDao.Properties.OznakaNpuString.eq(oznaka)).orderDesc(RacuniDao.Properties.DatumVrijeme).limit(1).build().list();

        if (zadnjiRacun.size() > 0) {
            Racuni racun = zadnjiRacun.get(0);

            Date now = Calendar.getInstance().getTime();
            if (now.before(racun.getDatumVrijeme())) {
                throw new IllegalStateException(FiskalApplicationBase.getResourceString(R.string.datum_vrijeme_prije_zadnjeg_racuna));
            }

            // u novoj godini numeracija kreće od 1
            if (racun.getDatumVrijeme().getYear() < godina) {
                brojRacuna = 1;
            } else {
                brojRacuna = racun.getOznakaRacuna() + 1;
            }
        }

        return brojRacuna;
    }


    /**
     * Shared tail after a fiscalization attempt; a null exception means the bill already holds its
     * JIR and fiscal time, set by the caller.
     */
    protected void onFiskalized(final DaoSession daoSession, final Racuni racun, RacunIspisNakonFiskalizacije.RacunOdrediste racunOdrediste, String racunMailPrimatelj, Exception exception) {
        // The version check is queued on the single-thread executor so it does not hold up saving
        // and dispatching the bill.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                new NewVersion(context).checkVersionAndDownloadIfRequired();
            }
        });

        String notificationMessage = context.getString(R.string.notifcation_racun_fiskaliziran_prefix) + " " + racun.buildDisplayNumber();
        if (exception == null) {
            // racun je fiskaliziran i primljen je JIR bez greške
            FiskalApplicationBase.getTracker().logFirebaseEvent("RACUN_FISKALIZACIJA_SUCCESS");
            // Re-marks the bill with its own JIR and date, which sets fiskaliziran and saves it;
            // the broadcast then tells listeners to refresh.
            markSuccess(racun, racun.getJir(), racun.getDatumVrijemeFiskalizacije());

            Notifikacije.showReceiptNotification(context, racun, notificationMessage, racun.getJir());

            Intent intent = new Intent();
            intent.setAction(context.getString(R.string.key_broadcast_action_fiskalizacija_refresh));
            context.sendBroadcast(intent);

        } else {
            // JIR nije dobiven i poslana je obavijest
            FiskalApplicationBase.getTracker().logFirebaseEvent("RACUN_FISKALIZACIJA_FAILURE");
            Notifikacije.showReceiptNotification(context, racun, notificationMessage, context.getString(R.string.Fiskalizacija_jir_nedostupan_notification));

            // The JIR is replaced by the unavailable text and the error stored. Notification id 7
            // below is the same id NaknadnoFiskalizirajService uses for its progress notice, so
            // each replaces the other.
            markFailure(racun, exception.getMessage());

            Notifikacije notifikacije = new Notifikacije(context);
            Intent intent = new Intent(context, KontrolnaTrakaActivity.class);
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);

            notifikacije.showNotification(7,
                    context.getString(R.string.Fiskalizacija_naknadnaFiskalizacija_notification),
                    context.getString(R.string.Fiskalizacija_naknadnaFiskalizacija_text_notification),
                    R.drawable.ic_stat_jir_error, false, pendingIntent, true);
        }

        // Saved through the session after either branch, in addition to the entity update inside
        // markSuccess or markFailure.
        daoSession.update(racun);

        // A null destination, as the background service passes, saves the bill without printing or
        // mailing it.
        if (racunOdrediste != null) {
            final RacunIspisNakonFiskalizacije racunIspisNakonFiskalizacije = new RacunIspisNakonFiskalizacije(context, daoSession, racun);
            racunIspisNakonFiskalizacije.dispatchRacun(racunOdrediste, racunMailPrimatelj);
        }
    }

    /**
     * Logs the date in the country's locale, or "-" when null, sends analytics events with the JIR
     * flag set to true, then sets JIR, fiskaliziran=true and the fiscal date, and saves the bill.
     */
    public static void markSuccess(Racuni racun, String jir, Date fiskalDatum) {
        // račun je fiskaliziran i primljen je JIR bez greške
        Log.i("FiskalPhone", "Jir: " + jir + " Datum:" + (fiskalDatum == null ? "-" : SimpleDateFormat.getDateTimeInstance(SimpleDateFormat.MEDIUM, SimpleDateFormat.MEDIUM, FiskalApplicationBase.mCountry.getLocale()).format(fiskalDatum)));
        synchronized (params) {
            params.put(Common.EVENT_PARAM_FISKALIZACIJA_JIR_DOBIVEN, "true");
            FlurryAgent.logEvent(Common.EVENT_RACUN_FISKALIZIRAN, params);
        }

        FiskalApplicationBase.getTracker().sendEvent("rad", "Račun kreiran", "Fiskaliziran");

        racun.setJir(jir);
        racun.setFiskaliziran(true);
        racun.setDatumVrijemeFiskalizacije(fiskalDatum);
        racun.update();
    }

    /**
     * Mirror of markSuccess: the flag is false, the JIR becomes the localized unavailable text,
     * fiskaliziran is cleared, and the message is kept in greske.
     */
    public static void markFailure(Racuni racun, String errorMessage) {
        // JIR nije dobiven i poslana je obavijest
        Log.w("FiskalPhone", "neuspješna fiskalizacija " + errorMessage);

        synchronized (params) {
            params.put(Common.EVENT_PARAM_FISKALIZACIJA_JIR_DOBIVEN, "false");
            FlurryAgent.logEvent(Common.EVENT_RACUN_FISKALIZIRAN, params);
        }
        FiskalApplicationBase.getTracker().sendEvent("rad", "Račun kreiran", "JIR nedostupan");

        racun.setJir(FiskalApplicationBase.getResourceString(R.string.Fiskalizacija_jir_nedostupan_jir_replacement_text));
        racun.setFiskaliziran(false);
        racun.setGreske(errorMessage);
        racun.update();

    }

    /**
     * Initializes the X509 factory with the store password as the key password; a separately set
     * key password is not used here.
     */
    public KeyManager[] getKeyManagers() throws NoSuchAlgorithmException, UnrecoverableKeyException, KeyStoreException {
        KeyManagerFactory keyFactory = KeyManagerFactory.getInstance("X509");
        keyFactory.init(keyStore, keyStorePassword.toCharArray());
        return keyFactory.getKeyManagers();
    }
}
