package co.torrafen.fiskal.fiskalizacija.si.api;

import co.torrafen.fiskal.fiskalizacija.si.JWS.Jws;

import retrofit.http.Body;
import retrofit.http.POST;

/**
 * The FURS cash register endpoints. Invoices and premises go out and come back as JWS tokens; the
 * echo is plain JSON.
 */
public interface FuService {

    @POST("/v1/cash_registers/invoices")
    Jws sendInvoice(@Body Jws invoiceRequest);

    @POST("/v1/cash_registers/invoices/register")
    Jws registerBusinessPremise(@Body Jws businessPremiseRequest);

    @POST("/v1/cash_registers/echo")
    EchoResponse sendEcho(@Body EchoRequest echoRequest);

    class EchoRequest {
        public String EchoRequest;
    }

    class EchoResponse {
        public String EchoResponse;
    }
}
