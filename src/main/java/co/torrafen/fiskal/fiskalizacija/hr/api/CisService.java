/*
 * Retrofit builds the implementation of this interface. Three operations appear here: echo,
 * receipt and premises registration. Each is declared four times: blocking or with a callback, on
 * PATH or on PATH_TEST. All are POSTs whose bodies the configured converter writes, and whose
 * replies it reads into the declared envelope type.
 */
package co.torrafen.fiskal.fiskalizacija.hr.api;

import co.torrafen.fiskal.FiskalException;
import co.torrafen.fiskal.fiskalizacija.hr.xml.ZahtjevEnvelope;
import co.torrafen.fiskal.fiskalizacija.hr.xml.echo.EchoRequestEnvelope;
import co.torrafen.fiskal.fiskalizacija.hr.xml.echo.EchoResponseEnvelope;
import co.torrafen.fiskal.fiskalizacija.hr.xml.poslovni_prostor.PoslovniProstorOdgovorEnvelope;
import co.torrafen.fiskal.fiskalizacija.hr.xml.racun.RacunOdgovorEnvelope;

import retrofit.Callback;
import retrofit.http.Body;
import retrofit.http.POST;

/**
 * The CIS SOAP service; each call has a production and a test endpoint. The synchronous calls
 * throw what CisRestClient's error handler makes of a fault.
 */
interface CisService {

    /**
     * Both paths are relative to the adapter's endpoint; production versus test is chosen only by
     * which method a caller invokes.
     */
    String PATH = "/FiskalizacijaService";
    String PATH_TEST = "/FiskalizacijaServiceTest";

    @POST(PATH)
    EchoResponseEnvelope sendEcho(@Body EchoRequestEnvelope envelope) throws FiskalException;

    /**
     * A void return plus a trailing Callback makes Retrofit run the call off the caller's thread
     * and hand either the parsed envelope or a RetrofitError to the callback.
     */
    @POST(PATH)
    void sendEcho(@Body EchoRequestEnvelope envelope, Callback<EchoResponseEnvelope> callback);

    @POST(PATH_TEST)
    EchoResponseEnvelope sendEchoTest(@Body EchoRequestEnvelope envelope) throws FiskalException;

    @POST(PATH_TEST)
    void sendEchoTest(@Body EchoRequestEnvelope envelope, Callback<EchoResponseEnvelope> callback);

    /**
     * Receipt and premises requests share the ZahtjevEnvelope body type and the same path; only
     * the declared reply envelope differs, so the wrapped request must match the method it is sent
     * through.
     */
    @POST(PATH)
    RacunOdgovorEnvelope sendRacun(@Body ZahtjevEnvelope envelope) throws FiskalException;

    @POST(PATH)
    void sendRacun(@Body ZahtjevEnvelope envelope, Callback<RacunOdgovorEnvelope> callback);

    @POST(PATH_TEST)
    RacunOdgovorEnvelope sendRacunTest(@Body ZahtjevEnvelope envelope) throws FiskalException;

    @POST(PATH_TEST)
    void sendRacunTest(@Body ZahtjevEnvelope envelope, Callback<RacunOdgovorEnvelope> callback);

    @POST(PATH)
    PoslovniProstorOdgovorEnvelope prijaviPoslovniProstor(@Body ZahtjevEnvelope envelope) throws FiskalException;

    @POST(PATH)
    void prijaviPoslovniProstor(@Body ZahtjevEnvelope envelope, Callback<PoslovniProstorOdgovorEnvelope> callback);

    @POST(PATH_TEST)
    PoslovniProstorOdgovorEnvelope prijaviPoslovniProstorTest(@Body ZahtjevEnvelope envelope) throws FiskalException;

    @POST(PATH_TEST)
    void prijaviPoslovniProstorTest(@Body ZahtjevEnvelope envelope, Callback<PoslovniProstorOdgovorEnvelope> callback);
}
