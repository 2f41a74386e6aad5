/*
 * Talks to the fiscal service through one Retrofit FuService proxy, built in the constructor from
 * the given endpoint URL and HTTP client. Invoice and premise calls pass a Jws to the proxy and
 * get a Jws back. They Base64URL-decode its payload segment, parse that into Input and return the
 * one nested reply. The echo call does no JWS handling.
 */
package co.torrafen.fiskal.fiskalizacija.si.api;

import co.torrafen.fiskal.fiskalizacija.si.JWS.Base64URL;
import co.torrafen.fiskal.fiskalizacija.si.JWS.Jws;
import co.torrafen.fiskal.fiskalizacija.si.json.BusinessPremiseResponse;
import co.torrafen.fiskal.fiskalizacija.si.json.Input;
import co.torrafen.fiskal.fiskalizacija.si.json.InvoiceResponse;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.io.IOException;
import java.lang.reflect.Type;
import java.math.BigDecimal;

import retrofit.RestAdapter;
import retrofit.client.Client;
import retrofit.converter.GsonConverter;

public class FuRestClient {

    static final String TAG = FuRestClient.class.getSimpleName();

    public static enum Mode {Production, Test};

    private FuService service;

    public FuRestClient(String fuUrl, Client apacheHttpClient) {
        Gson gson = new GsonBuilder()
                .serializeNulls()
                .setDateFormat("yyyy-MM-dd'T'HH:mm:ss")
                // amounts are sent rounded to two decimals
                .registerTypeAdapter(Double.class, new JsonSerializer<Double>() {

                    @Override
                    public JsonElement serialize(Double aDouble, Type type, JsonSerializationContext jsonSerializationContext) {
                        // Takes the exact binary value of the Double and rounds half up to two
                        // places, so 3.14159 is written as 3.14 and 7.0 as 7.00; the result stays
                        // a JSON number, not a string.
                        return new JsonPrimitive(new BigDecimal(aDouble).setScale(2, BigDecimal.ROUND_HALF_UP));
                    }
                })
                .create();

        // Built once here and reused by every call, so construction must finish before any send;
        // HEADERS_AND_ARGS logs request and response headers plus method arguments.
        service = new RestAdapter.Builder()
                .setLogLevel(RestAdapter.LogLevel.HEADERS_AND_ARGS)
                .setEndpoint(fuUrl)
                .setConverter(new GsonConverter(gson))
                .setClient(apacheHttpClient)
                .build()
                .create(FuService.class);
    }

    public InvoiceResponse sendInvoice(Jws invoiceRequestJws) throws IOException {
        Jws jws = service.sendInvoice(invoiceRequestJws);
        // A separate Gson for reading the payload; it has no Double adapter, which only matters
        // for writing, and reply dates must match the same pattern.
        Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").serializeNulls().create();
        Input invoiceRequest = gson.fromJson(getPayload(jws), Input.class);
        // Null when the decoded payload has no InvoiceResponse key.
        return invoiceRequest.InvoiceResponse;
    }

    public BusinessPremiseResponse registerBusinessPremise(Jws businessPremiseRequestJws) throws IOException {
        Jws jws = service.registerBusinessPremise(businessPremiseRequestJws);
        Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").serializeNulls().create();
        Input businessPremiseResponse = gson.fromJson(getPayload(jws), Input.class);
        return businessPremiseResponse.BusinessPremiseResponse;
    }

    /**
     * Sends a fixed text and returns the service's reply as is, with no JWS decoding.
     */
    public FuService.EchoResponse sendEcho() throws IOException {
        FuService.EchoRequest echoRequest = new FuService.EchoRequest();
        echoRequest.EchoRequest = "test echo request";
        return service.sendEcho(echoRequest);
    }

    private String getPayload(Jws jws) throws IOException {
        String token = jws.getToken();
        // A compact token is header.payload.signature, so index 1 is the payload; a token with no
        // dot throws ArrayIndexOutOfBoundsException.
        String base64payload = token.split("\\.")[1];

        return new String(Base64URL.decode(base64payload));
    }
}
