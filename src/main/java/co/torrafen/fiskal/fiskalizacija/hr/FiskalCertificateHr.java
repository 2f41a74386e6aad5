/*
 * Talks to the hr fiscal service using this certificate. Echo, premises registration and bill
 * fiscalization each build a new OkHttpClient through MySSLTrust, authenticated with this
 * certificate and pointed at test or prod by the country setting, then wrap it in a CisRestClient.
 * Registration and bill requests are signed with this certificate before they are sent. Results go
 * out as events, premises results on the application bus and echo and bill results on tracker. A
 * fiscalized bill gets the returned JIR and response time before onFiskalized runs. The class also
 * reads the OIB from the certificate subject, detects demo issuers and computes the ZKI from bill
 * fields.
 */
package co.torrafen.fiskal.fiskalizacija.hr;

import android.content.Context;

import co.torrafen.fiskal.FiskalApplicationBase;
import co.torrafen.fiskal.FiskalException;
import co.torrafen.fiskal.FiskalPhoneApplication;
import co.torrafen.fiskal.FiskalPreferences;
import co.torrafen.fiskal.R;
import co.torrafen.fiskal.dao.DaoSession;
import co.torrafen.fiskal.dao.PrijavePp;
import co.torrafen.fiskal.dao.Racuni;
import co.torrafen.fiskal.fiskalizacija.FiskalCertificate;
import co.torrafen.fiskal.fiskalizacija.RacunIspisNakonFiskalizacije;
import co.torrafen.fiskal.fiskalizacija.events.EchoResponseEventHr;
import co.torrafen.fiskal.fiskalizacija.events.FiskalizacijaResponseEventHr;
import co.torrafen.fiskal.fiskalizacija.events.PrijavaPoslovnogProstoraResponseEventHr;
import co.torrafen.fiskal.fiskalizacija.hr.api.CisRestClient;
import co.torrafen.fiskal.fiskalizacija.hr.xml.Zaglavlje;
import co.torrafen.fiskal.fiskalizacija.hr.xml.ZahtjevEnvelope;
import co.torrafen.fiskal.fiskalizacija.hr.xml.echo.EchoResponseEnvelope;
import co.torrafen.fiskal.fiskalizacija.hr.xml.poslovni_prostor.Adresa;
import co.torrafen.fiskal.fiskalizacija.hr.xml.poslovni_prostor.AdresniPodatak;
import co.torrafen.fiskal.fiskalizacija.hr.xml.poslovni_prostor.PoslovniProstor;
import co.torrafen.fiskal.fiskalizacija.hr.xml.poslovni_prostor.PoslovniProstorOdgovorEnvelope;
import co.torrafen.fiskal.fiskalizacija.hr.xml.poslovni_prostor.PoslovniProstorZahtjev;
import co.torrafen.fiskal.fiskalizacija.hr.xml.racun.Racun;
import co.torrafen.fiskal.fiskalizacija.hr.xml.racun.RacunOdgovor;
import co.torrafen.fiskal.fiskalizacija.hr.xml.racun.RacunOdgovorEnvelope;
import co.torrafen.fiskal.fiskalizacija.hr.xml.racun.RacunZahtjev;

import com.squareup.otto.Bus;
import com.squareup.okhttp.OkHttpClient;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.security.KeyStoreException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.joda.time.LocalDate;
import org.apache.commons.codec.binary.Hex;
import org.apache.commons.codec.digest.DigestUtils;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.OkClient;
import retrofit.client.Response;

public class FiskalCertificateHr extends FiskalCertificate {

    /**
     * isDemo matches these against the whole issuer name, so the leading and trailing ".*" turn
     * each into a substring test.
     */
    public static final String PATTERN1_DEMO = ".*DEMO.*";
    public static final String PATTERN2_DEMO = ".*Fina Demo CA 2014.*";

    public FiskalCertificateHr(Context context, InputStream file, String keystorePassword, String keyAlias, String keyPassword) throws FiskalCertificateException, IOException {
        super(context, file, keystorePassword, keyAlias, keyPassword);
    }

    public FiskalCertificateHr(Context context, String path, String keystorePassword, String keyAlias, String keyPassword) throws FiskalCertificateException, IOException {
        super(context, path, keystorePassword, keyAlias, keyPassword);
    }

    /**
     * Sends only an echo request with a fixed text. It posts EchoResponseEventHr(true) on success
     * or one carrying the RetrofitError on failure.
     */
    @Override
    public void markPending(final DaoSession session) throws FiskalException {
        String env = FiskalPhoneApplication.mCountry.isTestEnvironment() ? "test" : "prod";

        // The client is built before any request, so a key store or TLS setup failure throws
        // FiskalException from this method instead of arriving as an event.
        OkHttpClient httpClient = MySSLTrust.createHttpClient(FiskalPhoneApplication.mCountry.isTestEnvironment(), context, this);
        CisRestClient cisRestClientWithCertificate = new CisRestClient(env, new OkClient(httpClient));
        cisRestClientWithCertificate.sendEcho(
                "Veza uspostavljena",
                new Callback<EchoResponseEnvelope>() {
                    @Override
                    public void success(EchoResponseEnvelope echoResponseEnvelope, Response response) {
                        onEchoResponse(echoResponseEnvelope, response);
                    }

                    public void onEchoResponse(EchoResponseEnvelope echoResponseEnvelope, Response response) {
                        tracker.post(new EchoResponseEventHr(true));
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        tracker.post(new EchoResponseEventHr(error));
                    }
                }
        );
    }

    /**
     * Submits a signed premises request for prijavePp. On either outcome it calls finishPp, with
     * null on success or the error on failure, and then posts
     * PrijavaPoslovnogProstoraResponseEventHr on the application bus.
     */
    @Override
    public void registerPp(final DaoSession session, final PrijavePp prijavePp) throws FiskalException {
        final Bus bus = FiskalApplicationBase.getBus();

        String oibPoduzetnika = FiskalPreferences.getInstance(context).getString(R.string.key_oib_poduzetnika, null);

        String env = FiskalPhoneApplication.mCountry.isTestEnvironment() ? "test" : "prod";

        OkHttpClient httpClient = MySSLTrust.createHttpClient(FiskalPhoneApplication.mCountry.isTestEnvironment(), context, this);
        CisRestClient cisRestClientWithCertificate = new CisRestClient(env, new OkClient(httpClient));

        // The key_adresa_je_fizicka preference decides between a street address built from the
        // record's fields and the free text from getOstaliTipoviPp.
        AdresniPodatak adresa = preferences.getBoolean(R.string.key_adresa_je_fizicka, R.string.default_adresa_je_fizicka) ?
                new AdresniPodatak(new Adresa(prijavePp.getUlica(), prijavePp.getKucniBroj(), prijavePp.getKucniBrojDodatak(), prijavePp.getBrojPoste(), prijavePp.getNaselje(), prijavePp.getOpcina())) :
                new AdresniPodatak(prijavePp.getOstaliTipoviPp());

        // "Z" marks the closing of the business premises
        PoslovniProstor poslovniProstor = new PoslovniProstor(oibPoduzetnika,
                prijavePp.getOznakaPoslProstora(), adresa, prijavePp.getRadnoVrijeme(), LocalDate.fromDateFields(prijavePp.getDatumPocetkaPrimjene()),
                prijavePp.getSpecificnaNamjena(),
                PoslovniProstor.OZNAKA_ZATVARANJA.equals(prijavePp.getOznakaZatvaranja()));
        // Signing happens on the calling thread with this certificate's key before anything goes
        // over the network.
        PoslovniProstorZahtjev zahtjev = new PoslovniProstorZahtjev(Zaglavlje.newInstance(), poslovniProstor);
        ZahtjevEnvelope envelope = new ZahtjevEnvelope(zahtjev.sign(this));
        cisRestClientWithCertificate.prijaviPoslovniProstor(
                envelope,
                new Callback<PoslovniProstorOdgovorEnvelope>() {
                    @Override
                    public void success(PoslovniProstorOdgovorEnvelope poslovniProstorOdgovorEnvelope, Response response) {
                        onPoslovniProstorResponse(poslovniProstorOdgovorEnvelope, response);
                    }

                    public void onPoslovniProstorResponse(PoslovniProstorOdgovorEnvelope poslovniProstorOdgovorEnvelope, Response response) {
                        finishPp(session, prijavePp, null);
                        // confirmed is computed again from the record, so only a closing
                        // submission is reported as confirmed.
                        bus.post(new PrijavaPoslovnogProstoraResponseEventHr(prijavePp, poslovniProstorOdgovorEnvelope.poslovniProstorOdgovor,
                                PoslovniProstor.OZNAKA_ZATVARANJA.equals(prijavePp.getOznakaZatvaranja())));
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        PrijavaPoslovnogProstoraResponseEventHr evt = new PrijavaPoslovnogProstoraResponseEventHr(prijavePp, error);
                        finishPp(session, prijavePp, error);
                        bus.post(evt);
                    }
                }
        );
    }

    /**
     * Builds and signs the bill request, then sends it. With runAsync the call returns at once,
     * and the callback stores the result, calls onFiskalized and posts
     * FiskalizacijaResponseEventHr. Without it the call blocks until the reply, no event is
     * posted, and a failure reaches onFiskalized as its error argument. The method returns true on
     * every path that reaches the end, and errors from client creation propagate as
     * FiskalException.
     */
    @Override
    public boolean doFiskalize(final boolean runAsync, final DaoSession session, final Racuni racuni, final RacunIspisNakonFiskalizacije.RacunOdrediste odrediste, final String defaultPrinter) throws FiskalException {
        FiskalApplicationBase.getTracker().logFirebaseEvent("RACUN_FISKALIZACIJA_START");

        String oibPoduzetnika = FiskalPreferences.getInstance(context).getString(R.string.key_oib_poduzetnika, null);

        String env = FiskalPhoneApplication.mCountry.isTestEnvironment() ? "test" : "prod";
        OkHttpClient httpClient = MySSLTrust.createHttpClient(FiskalPhoneApplication.mCountry.isTestEnvironment(), context, this);

        CisRestClient cisRestClientWithCertificate = new CisRestClient(env, new OkClient(httpClient));
        Racun racun = Racun.from(oibPoduzetnika, racuni);
        ZahtjevEnvelope envelope = new ZahtjevEnvelope(new RacunZahtjev(Zaglavlje.newInstance(), racun).sign(this));
        if (runAsync) {
            cisRestClientWithCertificate.sendRacun(
                    envelope,
                    new Callback<RacunOdgovorEnvelope>() {
                        @Override
                        public void success(RacunOdgovorEnvelope racunOdgovorEnvelope, Response response) {
                            onRacunResponse(racunOdgovorEnvelope, response);
                        }

                        public void onRacunResponse(RacunOdgovorEnvelope envelope, Response response) {
                            handleRacunResponse(envelope, racuni, session, odrediste, defaultPrinter);
                            tracker.post(new FiskalizacijaResponseEventHr(racuni, null));
                        }

                        @Override
                        public void failure(RetrofitError error) {
                            onFiskalized(session, racuni, odrediste, defaultPrinter, error);
                            tracker.post(new FiskalizacijaResponseEventHr(racuni, error));
                        }

                    }
            );
        } else {
            // The catch also covers exceptions thrown inside handleRacunResponse, which are then
            // passed to onFiskalized like transport errors.
            try {
                RacunOdgovorEnvelope response = cisRestClientWithCertificate.sendRacun(envelope);
                handleRacunResponse(response, racuni, session, odrediste, defaultPrinter);
            } catch (Exception ex) {
                onFiskalized(session, racuni, odrediste, defaultPrinter, ex);
            }
        }

        return true;
    }

    /**
     * Copies jir and the response header's datumVrijeme onto the Racuni entity, then calls
     * onFiskalized with no error. No DAO call is made here.
     */
    private void handleRacunResponse(RacunOdgovorEnvelope envelope, Racuni racuni, DaoSession session, RacunIspisNakonFiskalizacije.RacunOdrediste odrediste, String defaultPrinter) {
        RacunOdgovor odgovor = envelope.racunOdgovor;
        racuni.setJir(odgovor.jir);
        racuni.setDatumVrijemeFiskalizacije(odgovor.zaglavlje.datumVrijeme.toDate());

        onFiskalized(session, racuni, odrediste, defaultPrinter, null);
    }

    /**
     * The base class asks for this algorithm name when it signs with this certificate.
     */
    @Override
    protected String getSignatureAlgorithm() {
        return "SHA1withRSA";
    }

    /**
     * The lazy prefix makes group 1 the first run of eleven consecutive digits in the subject
     * name, and DOTALL lets the match span line breaks. For a subject containing
     * "ABC123456789012345", the result is "12345678901". It returns null when no such run exists.
     */
    @Override
    public String getOib() throws KeyStoreException {
        String dn = getCertificate().getSubjectX500Principal().getName();
        Pattern oib = Pattern.compile(".*?(\\d{11}).*", Pattern.DOTALL);
        Matcher m = oib.matcher(dn);
        if (m.matches())
            return m.group(1);
        return null;
    }

    @Override
    public boolean isDemo() throws KeyStoreException {
        String dn = getCertificate().getIssuerX500Principal().getName();
        Pattern p1 = Pattern.compile(PATTERN1_DEMO);
        Pattern p2 = Pattern.compile(PATTERN2_DEMO);

        return p1.matcher(dn).matches() || p2.matcher(dn).matches();
    }

    /**
     * Builds the raw text as oib, then the date as dd.MM.yyyy'T'HH:mm:ss, then brojRacuna, the
     * premises mark, the device mark and the amount with two decimals. That UTF-8 text is signed
     * with sign2, the signature is reduced with MD5, and the 16-byte digest becomes 32 lowercase
     * hex characters.
     */
    public String computeZki(String oib, Date datumVrijeme, long brojRacuna,
                             String oznakaPoslovnogProstora, String oznakaNaplatnogUredjaja,
                             double iznos) throws FiskalCertificateException {
        String format = "dd.MM.yyyy'T'HH:mm:ss";
        // SimpleDateFormat formats in the device's default time zone, so the same Date can produce
        // different text under a different zone setting.
        DateFormat df = new SimpleDateFormat(format, Locale.US);
        String datumVrijemeStr = df.format(datumVrijeme);

        String rawData = oib;
        rawData += datumVrijemeStr;
        rawData += brojRacuna;
        rawData += oznakaPoslovnogProstora;
        rawData += oznakaNaplatnogUredjaja;
        // Locale.US keeps a dot as the decimal separator whatever the device locale, so 12.5
        // always becomes "12.50".
        rawData += String.format(Locale.US, "%.2f", iznos);

        byte[] signedData;
        try {
            signedData = sign2(rawData.getBytes("UTF-8"));
        } catch (FiskalCertificateException ex) {
            throw new FiskalCertificateException(ex);
        } catch (UnsupportedEncodingException e) {
            throw new FiskalCertificateException(e);
        }
        // the signature is digested and the digest hex-encoded
        byte[] digest = DigestUtils.md5(signedData);

        char[] encryptedData = Hex.encodeHex(digest);

        return new String(encryptedData);
    }

    /**
     * getUkupanIznos is divided by 100, so a stored 1250 becomes 12.5 and then "12.50" in
     * computeZki. The division is in float, which is then widened to double.
     */
    @Override
    public String buildZastitniKod(Racuni racun, FiskalPreferences prefs) throws FiskalCertificateException {
        return computeZki(
                prefs.getString(R.string.key_oib_poduzetnika, null),
                racun.getDatumVrijeme(),
                racun.getOznakaRacuna(),
                racun.getOznakaPP(),
                racun.getOznakaNpuString(),
                racun.getUkupanIznos() / 100.F
        );
    }

    @Override
    public String getIssuerCode() {
        return "Z";
    }

}
