/*
 * Sends requests to the tax service over HTTPS through a Retrofit 1 REST adapter whose XML
 * converter reads and writes Joda dates with the transforms in this package. The constructor fixes
 * the endpoint, converter, error handler and SOAP content type once. After that, each public
 * method picks the production or test variant of the same service call from the mode string. There
 * are synchronous and callback overloads for echo, racun and poslovni prostor requests. Error
 * replies whose XML body parses are turned into FiskalException carrying the service's own error
 * text.
 */
package co.torrafen.fiskal.fiskalizacija.hr.api;

import co.torrafen.fiskal.FiskalException;
import co.torrafen.fiskal.fiskalizacija.hr.xml.BaseOdgovor;
import co.torrafen.fiskal.fiskalizacija.hr.xml.BaseOdgovorEnvelope;
import co.torrafen.fiskal.fiskalizacija.hr.xml.FaultEnvelope;
import co.torrafen.fiskal.fiskalizacija.hr.xml.ZahtjevEnvelope;
import co.torrafen.fiskal.fiskalizacija.hr.xml.echo.EchoRequestEnvelope;
import co.torrafen.fiskal.fiskalizacija.hr.xml.echo.EchoResponseEnvelope;
import co.torrafen.fiskal.fiskalizacija.hr.xml.poslovni_prostor.PoslovniProstorOdgovorEnvelope;
import co.torrafen.fiskal.fiskalizacija.hr.xml.racun.RacunOdgovorEnvelope;

import org.joda.time.LocalDate;
import org.joda.time.LocalDateTime;
import org.simpleframework.xml.convert.AnnotationStrategy;
import org.simpleframework.xml.transform.RegistryMatcher;

import retrofit.Callback;
import retrofit.ErrorHandler;
import retrofit.RequestInterceptor;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Client;
import retrofit.converter.ConversionException;
import retrofit.converter.SimpleXMLConverter;

public class CisRestClient {

    /**
     * Only MODE_PRODUCTION is ever compared, so any other string, MODE_TEST included, selects the
     * test host and the ...Test service methods.
     */
    public static final String MODE_TEST = "test";
    public static final String MODE_PRODUCTION = "prod";

    /**
     * Its only use is the boolean flag passed to SimpleXMLConverter, which is false while this
     * stays 0.
     */
    private static final int XML_INDENT = 0;
    /**
     * Retrofit proxy built once in the constructor; every send method delegates to it.
     */
    private CisService service;

    private String mode;

    /**
     * Builds the whole REST stack eagerly. The mode must be non-null because the endpoint choice
     * calls mode.equals, and the supplied client carries the actual HTTP transport.
     */
    public CisRestClient(@Mode String mode, Client client) {
        this.mode = mode;

        // Binds Joda LocalDate and LocalDateTime to the transforms, so the persister reads and
        // writes them in BaseXml's patterns.
        RegistryMatcher rm = new RegistryMatcher();
        rm.bind(LocalDate.class, LocalDateTransform.class);
        rm.bind(LocalDateTime.class, LocalDateTimeTransform.class);

        CisPersister persister = new CisPersister(new AnnotationStrategy(), rm);
        // Final so the anonymous error handler can reuse the same converter, with its date
        // bindings, for 500 bodies.
        final SimpleXMLConverter converter = new SimpleXMLConverter(persister, XML_INDENT != 0);

        // Logs headers and arguments of each call. The host is the production one only when mode
        // equals MODE_PRODUCTION, otherwise the test one.
        RestAdapter.Builder builder = new RestAdapter.Builder()
                .setLogLevel(RestAdapter.LogLevel.HEADERS_AND_ARGS)
                .setEndpoint(mode.equals(MODE_PRODUCTION) ? "https://cis.porezna-uprava.hr:8449" : "https://cistest.apis-it.hr:8449")
                .setConverter(converter)
                .setClient(client)
                .setErrorHandler(new ErrorHandler() {

                    @Override
                    public Throwable handleError(RetrofitError cause) {
                        // Defaults to the original RetrofitError, which is returned unchanged for
                        // other statuses, missing responses and bodies that fail to parse.
                        Throwable e = cause;

                        // handle 500 fault errors
                        // the error response is part of a successful response class - "PoslovniProstorOdgovorEnvelope" or "RacunOdgovorEnvelope"
                        if (cause != null && cause.getResponse() != null) {
                            // internal server error
                            if (cause.getResponse().getStatus() == 500) {
                                try {
                                    BaseOdgovor odgovor;
                                    // Only the two envelope types that carry greske are parsed; an
                                    // echo 500 leaves odgovor null and falls through to the
                                    // original error.
                                    if (cause.getSuccessType() == PoslovniProstorOdgovorEnvelope.class) {
                                        odgovor = ((BaseOdgovorEnvelope)converter.fromBody(cause.getResponse().getBody(), PoslovniProstorOdgovorEnvelope.class)).getOdgovor();
                                    }
                                    else if (cause.getSuccessType() == RacunOdgovorEnvelope.class) {
                                        odgovor = ((BaseOdgovorEnvelope)converter.fromBody(cause.getResponse().getBody(), RacunOdgovorEnvelope.class)).getOdgovor();
                                    }
                                    else {
                                        odgovor = null;
                                    }

                                    // Only the first error is reported: code A with message B
                                    // becomes the message "A B".
                                    if (odgovor != null && odgovor.greske.size() > 0) {
                                        e = new FiskalException(odgovor.greske.get(0).sifraGreske + " " + odgovor.greske.get(0).porukaGreske, cause);
                                    }
                                } catch (ConversionException ce) {
                                    // ignore if parsing error is encountered
                                }
                            }
                            // bad request
                            else if (cause.getResponse().getStatus() == 400) {
                                try {
                                    // A fresh plain converter without the Joda bindings reads the
                                    // fault envelope, and its text becomes the exception message.
                                    FaultEnvelope fe = (FaultEnvelope)(new SimpleXMLConverter(false)).fromBody(cause.getResponse().getBody(), FaultEnvelope.class);
                                    e = new FiskalException(fe.text, cause);
                                } catch (ConversionException ce) {
                                    // ignore if parsing error is encountered
                                }
                            }
                        }

                        return e;
                    }
                })
                .setRequestInterceptor(new RequestInterceptor() {

                    @Override
                    public void intercept(RequestFacade request) {
                        // Set on every request so the server receives the body as a SOAP 1.2
                        // message in UTF-8.
                        request.addHeader("Content-Type", "application/soap+xml;charset=UTF-8");
                    }
                });

        // create returns a dynamic proxy implementing CisService whose calls use the settings
        // above.
        this.service = builder.build().create(CisService.class);
    }

    /**
     * Blocks until the reply is decoded; the overload below builds the same envelope but hands the
     * result to the callback instead.
     */
    public EchoResponseEnvelope sendEcho(String text) throws Exception {
        EchoRequestEnvelope requestEnvelope = new EchoRequestEnvelope();
        requestEnvelope.setText(text);

        return isProduction() ? service.sendEcho(requestEnvelope) :
                service.sendEchoTest(requestEnvelope);
    }

    public void sendEcho(String text, Callback<EchoResponseEnvelope> responseCallback) {
        EchoRequestEnvelope requestEnvelope = new EchoRequestEnvelope();
        requestEnvelope.setText(text);

        if (isProduction()) {
            service.sendEcho(requestEnvelope, responseCallback);
        } else {
            service.sendEchoTest(requestEnvelope, responseCallback);
        }

    }

    /**
     * The envelope is sent as given. Where a 500 or 400 body parses, the error handler above turns
     * the failure into FiskalException.
     */
    public RacunOdgovorEnvelope sendRacun(ZahtjevEnvelope envelope) throws FiskalException {
        return isProduction() ? service.sendRacun(envelope) :
                service.sendRacunTest(envelope);
    }

    public void sendRacun(ZahtjevEnvelope envelope, Callback<RacunOdgovorEnvelope> responseCallback) {
        if (isProduction()) {
            service.sendRacun(envelope, responseCallback);
        } else {
            service.sendRacunTest(envelope, responseCallback);
        }
    }

    public PoslovniProstorOdgovorEnvelope prijaviPoslovniProstor(ZahtjevEnvelope envelope) throws Exception {
        return isProduction() ? service.prijaviPoslovniProstor(envelope) :
                service.prijaviPoslovniProstorTest(envelope);
    }

    public void prijaviPoslovniProstor(ZahtjevEnvelope envelope, Callback<PoslovniProstorOdgovorEnvelope> responseCallback) {
        if (isProduction()) {
            service.prijaviPoslovniProstor(envelope, responseCallback);
        } else {
            service.prijaviPoslovniProstorTest(envelope, responseCallback);
        }
    }

    /**
     * Compares constant-first, so a null mode gives false here, though the constructor would
     * already have failed on null.
     */
    boolean isProduction() {
        return MODE_PRODUCTION.equals(mode);
    }

    /**
     * Marker with no members; it does not check the value, so mode strings are only ever compared
     * against MODE_PRODUCTION.
     */
    @interface Mode {
    }
}
