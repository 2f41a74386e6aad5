/*
 * Signs and sends fiscal messages to the tax service's REST API with the certificate held by the
 * base class. Invoice and business-premise records become JSON request objects, serializeAndSign
 * turns them into a compact JWS signed through sign2, and restClient posts it. Echoes, premise
 * registrations and test-mode invoices run on the single-thread executor2, so they run one at a
 * time in submission order. Their results are handed back to the main looper and reported as bus
 * events, and invoice results also pass through onFiskalized. Both constructors call
 * initRestClient, which must run before any request method. Static helpers build the unique
 * invoice id and a QR code bitmap.
 */
package co.torrafen.fiskal.fiskalizacija.si;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import co.torrafen.fiskal.FiskalApplicationBase;
import co.torrafen.fiskal.FiskalException;
import co.torrafen.fiskal.FiskalPreferences;
import co.torrafen.fiskal.R;
import co.torrafen.fiskal.dao.DaoSession;
import co.torrafen.fiskal.dao.PrijavePp;
import co.torrafen.fiskal.dao.Racuni;
import co.torrafen.fiskal.dao.RacuniPdv;
import co.torrafen.fiskal.dao.RacuniPnp;
import co.torrafen.fiskal.dao.RacuniPorezi;
import co.torrafen.fiskal.fiskalizacija.FiskalCertificate;
import co.torrafen.fiskal.fiskalizacija.RacunIspisNakonFiskalizacije;
import co.torrafen.fiskal.fiskalizacija.events.EchoResponseEventSi;
import co.torrafen.fiskal.fiskalizacija.events.FiskalizacijaResponseEventSi;
import co.torrafen.fiskal.fiskalizacija.events.PrijavaPoslovnogProstoraResponseEventSi;
import co.torrafen.fiskal.fiskalizacija.si.JWS.Base64URL;
import co.torrafen.fiskal.fiskalizacija.si.JWS.Jws;
import co.torrafen.fiskal.fiskalizacija.si.JWS.ProtectedHeader;
import co.torrafen.fiskal.fiskalizacija.si.api.FuRestClient;
import co.torrafen.fiskal.fiskalizacija.si.api.FuService;
import co.torrafen.fiskal.fiskalizacija.si.json.Address;
import co.torrafen.fiskal.fiskalizacija.si.json.BPIdentifier;
import co.torrafen.fiskal.fiskalizacija.si.json.BusinessPremise;
import co.torrafen.fiskal.fiskalizacija.si.json.BusinessPremiseRequest;
import co.torrafen.fiskal.fiskalizacija.si.json.BusinessPremiseResponse;
import co.torrafen.fiskal.fiskalizacija.si.json.Header;
import co.torrafen.fiskal.fiskalizacija.si.json.Input;
import co.torrafen.fiskal.fiskalizacija.si.json.Invoice;
import co.torrafen.fiskal.fiskalizacija.si.json.InvoiceIdentifier;
import co.torrafen.fiskal.fiskalizacija.si.json.InvoiceRequest;
import co.torrafen.fiskal.fiskalizacija.si.json.InvoiceResponse;
import co.torrafen.fiskal.fiskalizacija.si.json.PropertyID;
import co.torrafen.fiskal.fiskalizacija.si.json.RealEstateBP;
import co.torrafen.fiskal.fiskalizacija.si.json.ReferenceInvoice;
import co.torrafen.fiskal.fiskalizacija.si.json.SoftwareSupplier;
import co.torrafen.fiskal.fiskalizacija.si.json.TaxesPerSeller;
import co.torrafen.fiskal.fiskalizacija.si.json.VAT;
import co.torrafen.fiskal.util.Common;

import com.squareup.otto.Bus;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.math.BigInteger;
import java.security.KeyStoreException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import net.glxn.qrgen.QRCode;

import org.joda.time.LocalDate;
import org.apache.commons.codec.binary.Hex;
import org.apache.commons.codec.digest.DigestUtils;

import retrofit.client.OkClient;

public class FiskalCertificateSi extends FiskalCertificate {

    private static final String logTag = FiskalCertificateSi.class.getSimpleName();
    /**
     * Created by initRestClient; its host and TLS setup are fixed by the demo preference read at
     * construction time.
     */
    private FuRestClient restClient;


    public FiskalCertificateSi(Context ctx, String path, String keystorePassword, String keyAlias, String keyPassword)
            throws FiskalCertificateException, IOException {
        super(ctx, path, keystorePassword, keyAlias, keyPassword);
        initRestClient(ctx);
    }

    public FiskalCertificateSi(Context ctx, InputStream inputStream, String keystorePassword, String keyAlias,
                               String keyPassword) throws FiskalCertificateException, IOException {
        super(ctx, inputStream, keystorePassword, keyAlias, keyPassword);
        initRestClient(ctx);
    }

    /**
     * Single-thread executor, so queued echoes, premise registrations and test-mode invoices run
     * strictly one after another and off the main thread.
     */
    ExecutorService executor2;
    void initRestClient(Context ctx) {

        executor2 = Executors.newSingleThreadExecutor();
        // The demo flag is read from preferences, defaulting to true, and not from isDemo(); it
        // picks both the test or production host and the matching asset keystore in MySSLTrust.
        boolean demo = preferences.getBoolean(R.string.key_demo_cert, true);
        restClient = new FuRestClient(demo ? "https://blagajne-test.fu.gov.si:9002" :
                "https://blagajne.fu.gov.si:9003",
                new OkClient(MySSLTrust.createHttpClient(demo, ctx, this)));
    }

    /**
     * Identifies the signing certificate by issuer name, subject name and serial number;
     * BigInteger.longValue keeps only the low 64 bits of the serial.
     */
    public ProtectedHeader createProtectedHeader() throws KeyStoreException {
        ProtectedHeader jwsHdr = new ProtectedHeader();
        jwsHdr.issuer_name = getCertificate().getIssuerX500Principal().getName();
        jwsHdr.subject_name = getCertificate().getSubjectX500Principal().getName();
        jwsHdr.serial = getCertificate().getSerialNumber().longValue();
        return jwsHdr;
    }

    /**
     * The signature covers the ASCII text of the base64url header, a dot and the base64url
     * payload, not the raw JSON; the result is those two parts and the base64url signature joined
     * by dots, and the encoding exception is wrapped in FiskalCertificateException.
     */
    public Jws buildJws(String header, String payload) throws KeyStoreException, FiskalCertificateException {
        String jws;
        try {
            String b64Header = Base64URL.encode(header.getBytes("UTF-8"));
            String b64Payload = Base64URL.encode(payload.getBytes("UTF-8"));
            jws = b64Header + '.' + b64Payload + '.' + Base64URL.encode(sign2(
                    (b64Header + '.' + b64Payload).getBytes("UTF-8")));
        } catch (UnsupportedEncodingException e) {
            throw new FiskalCertificateException(e);
        }
        return new Jws(jws);
    }

    /**
     * The header and the payload go through the same Gson. java.util.Date values are written as
     * yyyy-MM-dd'T'HH:mm:ss, with no zone or milliseconds. LocalDate values are written as
     * yyyy-MM-dd only.
     */
    public Jws serializeAndSign(Input request)
            throws KeyStoreException, FiskalCertificateException {
        // A new Gson is built on each call; serializeNulls writes every null field as JSON null
        // instead of omitting it, so fields that other methods set to null are still sent.
        com.google.gson.Gson gson = new com.google.gson.GsonBuilder()
                .serializeNulls().setDateFormat("yyyy-MM-dd'T'HH:mm:ss")
                .registerTypeAdapter(LocalDate.class, new com.google.gson.JsonSerializer<LocalDate>() {
                    @Override
                    public com.google.gson.JsonElement serialize(LocalDate date, Type type,
                                                       com.google.gson.JsonSerializationContext jsonSerializationContext) {
                        return new com.google.gson.JsonPrimitive(
                                date.toString("yyyy-MM-dd"));
                    }
                })
                .create();
        String jsonProtectedHeader = gson.toJson(createProtectedHeader());
        String jsonPayload = gson.toJson(request);
        Log.v(logTag, "jsonProtectedHeader " + jsonProtectedHeader);
        Log.v(logTag, "jsonPayload " + jsonPayload);
        return buildJws(jsonProtectedHeader, jsonPayload);
    }

    @Override
    protected String getSignatureAlgorithm() {
        // Algorithm name this subclass reports to the base class.
        return "SHA256withRSA";
    }

    @Override
    public String getIssuerCode() {
        return "Z";
    }

    @Override
    public String getOib() throws KeyStoreException {
        // With DOTALL and a greedy leading .*, the last OU= followed by eight digits wins; e.g.
        // "CN=Shop,OU=12345678,O=Co" yields "12345678", and a nine-digit OU yields its first eight
        // digits. matches() must cover the whole name, and null is returned when no such OU
        // exists.
        String matchOu = ".*OU=(\\d{8}).*";
        String subject = getCertificate().getSubjectX500Principal().getName();
        Matcher matcher = Pattern.compile(matchOu, Pattern.DOTALL)
                .matcher(subject);
        return matcher.matches() ? matcher.group(1) : null;
    }

    @Override
    public boolean isDemo() throws KeyStoreException {
        // Test certificates are recognized by "CN=Tax CA Test" anywhere in the issuer name, since
        // find is used rather than matches.
        String subject = getCertificate().getIssuerX500Principal().getName();
        Matcher matcher = Pattern.compile("CN=Tax CA Test")
                .matcher(subject);
        return matcher.find();
    }

    @Override
    public String buildZastitniKod(Racuni r, FiskalPreferences preferences)
            throws FiskalCertificateException {

        // The tax number comes from preferences, and a missing value defaults to "0", which is
        // rejected below; non-numeric text throws NumberFormatException, which is not wrapped.
        int oib = Integer.parseInt(preferences.getString(R.string.key_oib_poduzetnika, "0"));
        if (oib == 0) {
            throw new FiskalCertificateException("tax number is not set");
        }
        // Concatenates the tax number zero-padded to eight digits, the issue time as
        // dd.MM.yyyy'T'HH:mm:ss, the invoice number, premise mark, device mark and total. The
        // total is stored in cents, so 1234 becomes "12.34", and Locale.ROOT keeps the decimal
        // point a dot.
        String unsigned = String.format("%08d", oib) +
                new java.text.SimpleDateFormat("dd.MM.yyyy'T'HH:mm:ss").format(r.getDatumVrijeme()) +
                r.getOznakaRacuna().longValue() + r.getOznakaPP() + r.getOznakaNpuString() +
                String.format(Locale.ROOT, "%.2f", r.getUkupanIznos() / 100.0);

        try {
            // The signature is hashed with MD5 and hex-encoded into 32 lowercase characters; any
            // failure, including signing, is wrapped in FiskalCertificateException.
            byte[] signature = sign2(unsigned.getBytes("UTF-8"));
            return new String(Hex.encodeHex(DigestUtils.md5(signature)));
        } catch (Exception e) {
            throw new FiskalCertificateException(e);
        }
    }

    @Override
    public void markPending(DaoSession daoSession) throws FiskalException {

        // Results are posted to the main looper so that bus subscribers run on the UI thread.
        final Handler handler = new Handler(Looper.getMainLooper());
        final Bus bus = FiskalApplicationBase.getBus();

        executor2.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // The event reports true when the echo reply text is non-empty and false when
                    // it is empty or null; any exception, network errors included, is posted as an
                    // error event instead.
                    final FuService.EchoResponse response = restClient.sendEcho();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (TextUtils.isEmpty(response.EchoResponse)) {
                                bus.post(new EchoResponseEventSi(false));
                            } else {
                                bus.post(new EchoResponseEventSi(true));
                            }
                        }
                    });
                } catch (Exception e) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            bus.post(new EchoResponseEventSi(e));
                        }
                    });
                }
            }
        });
    }

    @Override
    public void registerPp(final DaoSession daoSession, final PrijavePp prijavaPp) throws FiskalException {

        final Handler handler = new Handler(Looper.getMainLooper());
        final Bus bus = FiskalApplicationBase.getBus();

        executor2.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    BusinessPremiseRequest request = new BusinessPremiseRequest();

                    request.Header = new Header();
                    // Each registration gets a fresh random message id and the current time, so a
                    // retry is sent as a new message.
                    request.Header.MessageID = UUID.randomUUID().toString();
                    final Date dt = Calendar.getInstance().getTime();
                    request.Header.DateTime = dt;

                    request.BusinessPremise = new BusinessPremise();
                    // Integer.valueOf throws for a non-numeric tax number; the catch below turns
                    // that into an error event.
                    request.BusinessPremise.TaxNumber = Integer.valueOf(prijavaPp.getOib());
                    request.BusinessPremise.BusinessPremiseID = prijavaPp.getOznakaPoslProstora();
                    request.BusinessPremise.BPIdentifier = new BPIdentifier();

                    // The closing tag is set only when the record has a closing mark, and that
                    // same mark flags the success event as a closing.
                    if (!TextUtils.isEmpty(prijavaPp.getOznakaZatvaranja())) {
                        request.BusinessPremise.ClosingTag =
                                request.BusinessPremise.ClosingTag.fromValue(prijavaPp.getOznakaZatvaranja());
                    }

                    // The premise is described either by a premise type, when the other-types
                    // field is set, or by a real-estate address and property id, never both. Null
                    // address fields stay null, and other values are trimmed.
                    if (!TextUtils.isEmpty(prijavaPp.getOstaliTipoviPp())) {
                        request.BusinessPremise.BPIdentifier.PremiseType =
                                BPIdentifier.PremiseTypeEnum.fromValue(prijavaPp.getOstaliTipoviPp());
                    } else {
                        request.BusinessPremise.BPIdentifier.RealEstateBP =
                                new RealEstateBP();
                        request.BusinessPremise.BPIdentifier.RealEstateBP.Address =
                                new Address();
                        request.BusinessPremise.BPIdentifier.RealEstateBP.Address.PostalCode =
                                prijavaPp.getBrojPoste() == null ? null : prijavaPp.getBrojPoste().trim();
                        request.BusinessPremise.BPIdentifier.RealEstateBP.Address.Community =
                                prijavaPp.getOpcina() == null ? null : prijavaPp.getOpcina().trim();
                        request.BusinessPremise.BPIdentifier.RealEstateBP.Address.City =
                                prijavaPp.getNaselje() == null ? null : prijavaPp.getNaselje().trim();
                        request.BusinessPremise.BPIdentifier.RealEstateBP.Address.Street =
                                prijavaPp.getUlica() == null ? null : prijavaPp.getUlica().trim();
                        request.BusinessPremise.BPIdentifier.RealEstateBP.Address.HouseNumber =
                                prijavaPp.getKucniBroj() == null ? null : prijavaPp.getKucniBroj().trim();
                        // The additional house number is set only when non-empty.
                        if (!TextUtils.isEmpty(prijavaPp.getKucniBrojDodatak())) {
                            request.BusinessPremise.BPIdentifier
                                    .RealEstateBP.Address.HouseNumberAdditional = prijavaPp.getKucniBrojDodatak().trim();
                        }

                        request.BusinessPremise.BPIdentifier
                                .RealEstateBP.PropertyID = new PropertyID();
                        request.BusinessPremise.BPIdentifier.RealEstateBP.PropertyID.BuildingNumber =
                                prijavaPp.getBuildingNumber();
                        request.BusinessPremise.BPIdentifier.RealEstateBP.PropertyID.BuildingSectionNumber =
                                prijavaPp.getBuildingSectionNumber();
                        request.BusinessPremise.BPIdentifier.RealEstateBP.PropertyID.CadastralNumber =
                                prijavaPp.getCadastralNumber();
                    }

                    // ValidityDate is written as yyyy-MM-dd by the LocalDate adapter in
                    // serializeAndSign.
                    request.BusinessPremise.ValidityDate = LocalDate.fromDateFields(prijavaPp.getDatumPocetkaPrimjene());

                    SoftwareSupplier supplier = new SoftwareSupplier();
                    // The supplier tax number comes from a string resource; a non-numeric value
                    // throws into the catch below.
                    supplier.TaxNumber = Integer.parseInt(context.getString(R.string.developer_id));
                    request.BusinessPremise.SoftwareSupplier.add(supplier);

                    Input input = new Input();
                    input.BusinessPremiseRequest = request;

                    // Signing and the network call both run on executor2; the response is examined
                    // on the main thread.
                    final BusinessPremiseResponse response = restClient
                            .registerBusinessPremise(serializeAndSign(input));
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // On success finishPp receives null; on a service error it receives a
                            // FiskalException whose message is the error code, a space and the
                            // error message.
                            if (response.Error == null) {
                                finishPp(daoSession, prijavaPp, null);
                                bus.post(new PrijavaPoslovnogProstoraResponseEventSi(
                                        prijavaPp, response, !TextUtils.isEmpty(prijavaPp.getOznakaZatvaranja())));
                            } else {
                                FiskalException e = new FiskalException(
                                        response.Error.ErrorCode + " " + response.Error.ErrorMessage);
                                finishPp(daoSession, prijavaPp, e);
                                bus.post(new PrijavaPoslovnogProstoraResponseEventSi(prijavaPp, e));
                            }
                        }
                    });

                } catch (final Exception e) {
                    // Failures while building, signing or sending only post the error event, and
                    // finishPp is not called, unlike a service error reply.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            bus.post(new PrijavaPoslovnogProstoraResponseEventSi(prijavaPp, e));
                        }
                    });
                }
            }
        });
    }

    @Override
    protected boolean doFiskalize(boolean isTest, final DaoSession daoSession, final Racuni r,
                                  final RacunIspisNakonFiskalizacije.RacunOdrediste odr, final String oznakaSlanja)
            throws FiskalException {

        // Runs on the main looper: what 2 carries the exception, and any other what carries the
        // InvoiceResponse. On success the JIR and fiscalization time are copied from the response
        // before onFiskalized and the tracker event.
        final Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message m) {
                super.handleMessage(m);

                if (m.what == 2) {
                    Exception e = (Exception) m.obj;
                    onFiskalized(daoSession, r, odr, oznakaSlanja, e);
                    tracker.post(new FiskalizacijaResponseEventSi(r, e));
                } else {
                    InvoiceResponse response = (InvoiceResponse) m.obj;
                    r.setJir(response.UniqueInvoiceID);
                    r.setDatumVrijemeFiskalizacije(response.Header.DateTime);
                    onFiskalized(daoSession, r, odr, oznakaSlanja, null);
                    tracker.post(new FiskalizacijaResponseEventSi(r, null));
                }
            }
        };

        // In test mode the request is queued on executor2 and true is returned before the outcome
        // is known. Otherwise it runs on the calling thread and its result is returned, while the
        // handler still reports the outcome later on the main thread.
        if (isTest) {
            executor2.execute(new Runnable() {
                @Override
                public void run() {
                    performInvoiceRequest(r, daoSession, handler);
                }
            });
            return true;
        } else {
            return performInvoiceRequest(r, daoSession, handler);
        }
    }

    private boolean performInvoiceRequest(final Racuni r, DaoSession daoSession,
                                          final Handler handler) {
        InvoiceRequest request = new InvoiceRequest();

        try {
            // Reloads the invoice from the database so the request uses its current values.
            r.refresh();

            final Date dt = Calendar.getInstance().getTime();
            request.Header = new Header();
            request.Invoice = new Invoice();
            // The message id is the invoice's stored uuid, so resending the same invoice reuses
            // it.
            request.Header.MessageID = r.getUuid();
            request.Header.DateTime = dt;
            // Same preference and "0" default as buildZastitniKod, which throws for zero when the
            // protected id is built below.
            int oib = Integer.parseInt(preferences.getString(R.string.key_oib_poduzetnika, "0"));
            request.Invoice.TaxNumber = oib;

            request.Invoice.IssueDateTime = r.getDatumVrijeme();
            request.Invoice.NumberingStructure = request.Invoice.NumberingStructure.B;
            request.Invoice.InvoiceIdentifier = new InvoiceIdentifier();
            request.Invoice.InvoiceIdentifier.BusinessPremiseID = r.getOznakaPP();
            request.Invoice.InvoiceIdentifier.ElectronicDeviceID = r.getOznakaNpuString();
            request.Invoice.InvoiceIdentifier.InvoiceNumber = String.valueOf(r.getOznakaRacuna());
            // Amounts are stored in cents, e.g. 12345 becomes 123.45.
            request.Invoice.InvoiceAmount = r.getUkupanIznos() / 100.0;
            request.Invoice.PaymentAmount = r.getUkupanIznosZaPlatiti() / 100.0;

            // A customer VAT number is sent only for a partner that is not private and has a
            // non-empty tax number.
            if (r.getPartneri() != null && r.getPartneri().getStatus() != Common.PartnerStatus.Privatni.ordinal() &&
                    !TextUtils.isEmpty(r.getPartneri().getOib())) {
                request.Invoice.CustomerVATNumber = r.getPartneri().getOib();
            }

            request.Invoice.TaxesPerSeller = new ArrayList<>();
            request.Invoice.TaxesPerSeller.add(buildTaxesPerSeller(r));

            // A missing operator or a non-numeric operator tax number throws into the catch and is
            // reported as message 2.
            int operatorOib = Integer.parseInt(r.getOperateri().getOib());
            request.Invoice.OperatorTaxNumber = operatorOib;
            request.Invoice.ProtectedID = buildZastitniKod(r, preferences);

            // When getIdStorniranog is set, the referenced invoice's premise, device, invoice
            // number and issue time identify it; otherwise ReferenceInvoice is sent as null.
            if (r.getIdStorniranog() != null) {
                ReferenceInvoice referenceInvoice = new ReferenceInvoice();

                referenceInvoice.ReferenceInvoiceIdentifier = new InvoiceIdentifier();
                referenceInvoice.ReferenceInvoiceIdentifier.BusinessPremiseID =
                        daoSession.getRacuniDao().load(r.getIdStorniranog()).getOznakaPP();
                referenceInvoice.ReferenceInvoiceIdentifier.ElectronicDeviceID =
                        daoSession.getRacuniDao().load(r.getIdStorniranog()).getOznakaNpuString();
                referenceInvoice.ReferenceInvoiceIdentifier.InvoiceNumber =
                        String.valueOf(daoSession.getRacuniDao().load(r.getIdStorniranog()).getOznakaRacuna());
                referenceInvoice.ReferenceInvoiceIssueDateTime =
                        daoSession.getRacuniDao().load(r.getIdStorniranog()).getDatumVrijeme();
                request.Invoice.ReferenceInvoice.add(referenceInvoice);
            } else {
                request.Invoice.ReferenceInvoice = null;
            }
            request.Invoice.ReferenceSalesBook = null;

            Input input = new Input();
            input.InvoiceRequest = request;
            Jws jws = serializeAndSign(input);

            // A response carrying Error becomes a FiskalException thrown into the single catch,
            // which reports it through message 2 and returns false.
            final InvoiceResponse response = restClient.sendInvoice(jws);
            if (response.Error == null) {
                handler.sendMessage(handler.obtainMessage(1, response));
            } else {
                FiskalException e = new FiskalException(response.Error.ErrorCode
                        + " " + response.Error.ErrorMessage);
                throw e;
            }
            return true;
        } catch (final Exception exception) {
            handler.sendMessage(handler.obtainMessage(2, exception));
            return false;
        }
    }

    /**
     * The four fields are explicitly nulled so they are sent as null unless a branch below fills
     * them.
     */
    private TaxesPerSeller buildTaxesPerSeller(Racuni r) {
        TaxesPerSeller taxesPerSeller = new TaxesPerSeller();
        taxesPerSeller.ReverseVATTaxableAmount = null;
        taxesPerSeller.FlatRateCompensation = null;
        taxesPerSeller.SellerTaxNumber = null;
        taxesPerSeller.VAT = null;

        if (r.getPdvJeUsustavu()) {

            List<RacuniPdv> itemsPdv = r.getRacuniPdvList();
            if (itemsPdv.size() > 0) {
                for (RacuniPdv item : itemsPdv) {
                    // Rows with a zero rate are skipped, and the VAT list is created lazily, so it
                    // stays null when no row has a positive rate. Rate, base and amount are stored
                    // in hundredths and divided by 100.
                    if (item.getTaxRate() > 0) {
                        VAT vat = new VAT();
                        vat.TaxRate = item.getTaxRate() / 100.0;
                        vat.TaxableAmount = item.getTaxBase() / 100.0;
                        vat.TaxAmount = item.getTaxAmount() / 100.0;
                        if (taxesPerSeller.VAT == null) {
                            taxesPerSeller.VAT = new ArrayList<>();
                        }
                        taxesPerSeller.VAT.add(vat);
                    }
                }
            }
            // Each of these optional amounts is set only when it is present and non-zero.
            if (r.getIznosKojiNePodlijeze() != null && r.getIznosKojiNePodlijeze() != 0) {
                taxesPerSeller.NontaxableAmount = r.getIznosKojiNePodlijeze() / 100.0;
            }
            if (r.getIznosOslobodjenPdv() != null && r.getIznosOslobodjenPdv() != 0) {
                taxesPerSeller.ExemptVATTaxableAmount = r.getIznosOslobodjenPdv() / 100.0;
            }
            if (r.getIznosMarze() != null && r.getIznosMarze() != 0) {
                taxesPerSeller.SpecialTaxRulesAmount = r.getIznosMarze() / 100.0;
            }

            // With reverse charge the whole invoice total is reported as the reverse VAT taxable
            // amount.
            if (r.getReverseCharge()) {
                taxesPerSeller.ReverseVATTaxableAmount = r.getUkupanIznos() / 100.0;
            }

        } else {
            // Outside the VAT system the whole payable amount is reported as exempt.
            taxesPerSeller.ExemptVATTaxableAmount = r.getUkupanIznosZaPlatiti() / 100.0;
        }

        // Sums the tax amounts of the porezi and pnp rows in cents; e.g. 150 + 50 = 200 gives
        // OtherTaxesAmount 2.0, and a zero total leaves the field unset.
        long taxAmount = 0;
        List<RacuniPorezi> racuniPorezi = r.getRacuniPoreziList();
        for (RacuniPorezi r1 : racuniPorezi) {
            taxAmount += r1.getTaxAmount();
        }
        for (RacuniPnp racuniPnp : r.getRacuniPnpList()) {
            taxAmount += racuniPnp.getTaxAmount();
        }

        if (taxAmount != 0) {
            double taxAmountD = taxAmount / 100.0;
            taxesPerSeller.OtherTaxesAmount = taxAmountD;
        }
        return taxesPerSeller;
    }

    /**
     * Returns a decimal digit string; new BigInteger(zoi, 16) throws NumberFormatException when
     * zoi is not hexadecimal.
     */
    public static String buildUniqueInvoiceId(String zoi, String invoiceNumber, Date invoiceDate) {
        StringBuilder sb = new StringBuilder();

        // ZOI: base 16 value written as a decimal number, left-padded to 39 digits
        sb.append(Common.padLeft(new BigInteger(zoi, 16).toString(), 39, '0'));
        // invoice number: left-padded to 8 digits
        sb.append(Common.padLeft(invoiceNumber, 8, '0'));
        // date of issue: 12-digit number, format YYMMDDhhmmss

        sb.append(new SimpleDateFormat("yyMMddHHmmss").format(invoiceDate));
        // check digit: sum of all preceding digits modulo 10

        char[] ch = sb.toString().toCharArray();

        // Character.digit reads each character as a decimal digit; e.g. a digit sum of 187 gives
        // check digit 7.
        int sum = 0;
        for (char c : ch) {
            sum += Character.digit(c, 10);
        }
        int ver = sum % 10;
        sb.append(ver);

        return sb.toString();
    }

    public static Bitmap createQrCode(String content) {
        // The QR image is a fixed 250 by 250 pixels.
        int width = 250;
        int height = 250;

        // generate the QR code image and decode it into a bitmap
        byte[] byteArray = QRCode.from(content)
                .withSize(width, height)
                .withErrorCorrection(ErrorCorrectionLevel.M)
                .stream()
                .toByteArray();

        // BitmapFactory.decodeByteArray returns null when the bytes cannot be decoded.
        return BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length);
    }
}
