// Stand-in for the FURS cash register service (blagajne-test.fu.gov.si:9002): checks signed requests, answers with an EOR, a confirmation, an echo or an error.
package furs;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsParameters;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.TrustManagerFactory;

/**
 * HTTPS with client certificates. Invoices and premises come as {"token": compact JWS}; the JWS
 * header must name the client certificate of the connection, and its signature must verify with
 * that certificate's key. Replies are JWS tokens signed with the server's key.
 */
public class FursServer {

    public static final int PORT = 9002;
    private static final String KEYSTORE = "/furs-server.p12";
    private static final char[] PASSWORD = "furspass".toCharArray();

    private final HttpsServer server;
    private final PrivateKey key;
    private final X509Certificate certificate;

    public FursServer() throws Exception {
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = FursServer.class.getResourceAsStream(KEYSTORE)) {
            keyStore.load(in, PASSWORD);
        }
        key = (PrivateKey) keyStore.getKey("furs", PASSWORD);
        certificate = (X509Certificate) keyStore.getCertificate("furs");
        KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509");
        kmf.init(keyStore, PASSWORD);
        TrustManagerFactory tmf = TrustManagerFactory.getInstance("PKIX");
        tmf.init(keyStore);
        SSLContext context = SSLContext.getInstance("TLSv1.2");
        context.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);

        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(context) {
            @Override
            public void configure(HttpsParameters params) {
                SSLParameters parameters = getSSLContext().getDefaultSSLParameters();
                parameters.setNeedClientAuth(true);
                params.setSSLParameters(parameters);
            }
        });
        server.createContext("/v1/cash_registers/echo", this::echo);
        server.createContext("/v1/cash_registers/invoices", exchange -> signed(exchange, "InvoiceRequest"));
        server.createContext("/v1/cash_registers/invoices/register", exchange -> signed(exchange, "BusinessPremiseRequest"));
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    private void echo(HttpExchange exchange) throws java.io.IOException {
        JsonObject request = JsonParser.parseString(read(exchange)).getAsJsonObject();
        JsonObject response = new JsonObject();
        response.addProperty("EchoResponse", request.get("EchoRequest").getAsString());
        send(exchange, response);
    }

    private void signed(HttpExchange exchange, String expected) throws java.io.IOException {
        String responseName = expected.replace("Request", "Response");
        JsonObject answer = new JsonObject();
        JsonObject header = new JsonObject();
        header.addProperty("MessageID", UUID.randomUUID().toString());
        try {
            X509Certificate client = (X509Certificate) ((HttpsExchange) exchange).getSSLSession().getPeerCertificates()[0];
            String token = JsonParser.parseString(read(exchange)).getAsJsonObject().get("token").getAsString();
            JsonObject message = verify(token, client).getAsJsonObject(expected);
            check(message != null, "S001", "Sporočilo ni " + expected);
            JsonObject requestHeader = message.getAsJsonObject("Header");
            check(requestHeader != null && requestHeader.has("MessageID") && requestHeader.has("DateTime"), "S001", "Manjka glava");
            header.add("MessageID", requestHeader.get("MessageID"));
            Matcher taxNumber = Pattern.compile("OU=(\\d{8})").matcher(client.getSubjectX500Principal().getName());
            check(taxNumber.find(), "S004", "Potrdilo nima davčne številke");
            if (expected.equals("InvoiceRequest")) {
                checkInvoice(message.getAsJsonObject("Invoice"), taxNumber.group(1));
                answer.addProperty("UniqueInvoiceID", UUID.randomUUID().toString());
            } else {
                checkPremise(message.getAsJsonObject("BusinessPremise"), taxNumber.group(1));
            }
        } catch (Exception e) {
            JsonObject error = new JsonObject();
            error.addProperty("ErrorCode", e instanceof FursError ? ((FursError) e).code : "S001");
            error.addProperty("ErrorMessage", String.valueOf(e.getMessage()));
            answer.add("Error", error);
        }
        header.addProperty("DateTime", new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(new Date()));
        answer.add("Header", header);
        JsonObject payload = new JsonObject();
        payload.add(responseName, answer);
        JsonObject body = new JsonObject();
        body.addProperty("token", sign(payload));
        send(exchange, body);
    }

    /** Checks the header against the connection's certificate and the signature with its key. */
    private JsonObject verify(String token, X509Certificate client) throws Exception {
        String[] parts = token.split("\\.");
        check(parts.length == 3, "S001", "JWS nima treh delov");
        JsonObject header = JsonParser.parseString(decode(parts[0])).getAsJsonObject();
        check("RS256".equals(header.get("alg").getAsString()), "S003", "Algoritem ni RS256");
        check(client.getSubjectX500Principal().getName().equals(header.get("subject_name").getAsString())
                        && client.getIssuerX500Principal().getName().equals(header.get("issuer_name").getAsString())
                        && client.getSerialNumber().longValue() == header.get("serial").getAsLong(),
                "S004", "Glava ne ustreza potrdilu");
        Signature signature = Signature.getInstance("SHA256withRSA");
        signature.initVerify(client.getPublicKey());
        signature.update((parts[0] + "." + parts[1]).getBytes(StandardCharsets.UTF_8));
        check(signature.verify(Base64.getUrlDecoder().decode(parts[2])), "S003", "Podpis ni veljaven");
        return JsonParser.parseString(decode(parts[1])).getAsJsonObject();
    }

    private void checkInvoice(JsonObject invoice, String taxNumber) throws FursError {
        check(invoice != null, "S002", "Manjka račun");
        check(taxNumber.equals(text(invoice, "TaxNumber")), "S005", "Davčna številka ne ustreza potrdilu");
        JsonObject id = invoice.getAsJsonObject("InvoiceIdentifier");
        check(id != null && !text(id, "BusinessPremiseID").isEmpty() && !text(id, "ElectronicDeviceID").isEmpty()
                && text(id, "InvoiceNumber").matches("\\d+"), "S002", "Oznaka računa ni popolna");
        check(!text(invoice, "IssueDateTime").isEmpty() && invoice.has("InvoiceAmount") && invoice.has("PaymentAmount"),
                "S002", "Manjkajo datum ali zneski");
        check(text(invoice, "ProtectedID").matches("[0-9a-f]{32}"), "S002", "ZOI ni veljaven");
        check(text(invoice, "OperatorTaxNumber").matches("\\d{8}"), "S002", "Davčna številka operaterja ni veljavna");
        check(invoice.getAsJsonArray("TaxesPerSeller").size() > 0, "S002", "Manjkajo davki");
    }

    private void checkPremise(JsonObject premise, String taxNumber) throws FursError {
        check(premise != null, "S002", "Manjka poslovni prostor");
        check(taxNumber.equals(text(premise, "TaxNumber")), "S005", "Davčna številka ne ustreza potrdilu");
        check(text(premise, "BusinessPremiseID").matches("[0-9a-zA-Z]{1,20}"), "S002", "Oznaka prostora ni veljavna");
        JsonObject identifier = premise.getAsJsonObject("BPIdentifier");
        check(identifier != null && text(identifier, "PremiseType").isEmpty() != (identifier.get("RealEstateBP") == null || identifier.get("RealEstateBP").isJsonNull()),
                "S002", "Prostor je določen s tipom ali z nepremičnino");
        check(text(premise, "ValidityDate").matches("\\d{4}-\\d{2}-\\d{2}"), "S002", "Datum veljavnosti ni veljaven");
        check(premise.getAsJsonArray("SoftwareSupplier").size() > 0, "S002", "Manjka dobavitelj programa");
    }

    private static String text(JsonObject object, String name) {
        JsonElement element = object.get(name);
        return element == null || element.isJsonNull() ? "" : element.getAsString();
    }

    private String sign(JsonObject payload) {
        JsonObject header = new JsonObject();
        header.addProperty("alg", "RS256");
        header.addProperty("subject_name", certificate.getSubjectX500Principal().getName());
        header.addProperty("issuer_name", certificate.getIssuerX500Principal().getName());
        header.addProperty("serial", certificate.getSerialNumber().longValue());
        try {
            String signed = encode(header.toString()) + "." + encode(payload.toString());
            Signature signature = Signature.getInstance("SHA256withRSA");
            signature.initSign(key);
            signature.update(signed.getBytes(StandardCharsets.UTF_8));
            return signed + "." + Base64.getUrlEncoder().withoutPadding().encodeToString(signature.sign());
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String encode(String text) {
        return Base64.getUrlEncoder().withoutPadding().encodeToString(text.getBytes(StandardCharsets.UTF_8));
    }

    private static String decode(String part) {
        return new String(Base64.getUrlDecoder().decode(part), StandardCharsets.UTF_8);
    }

    private static String read(HttpExchange exchange) throws java.io.IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        exchange.getRequestBody().transferTo(out);
        return out.toString(StandardCharsets.UTF_8);
    }

    private static void send(HttpExchange exchange, JsonObject body) throws java.io.IOException {
        byte[] bytes = new Gson().toJson(body).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static void check(boolean condition, String code, String message) throws FursError {
        if (!condition) {
            throw new FursError(code, message);
        }
    }

    private static class FursError extends Exception {
        final String code;

        FursError(String code, String message) {
            super(message);
            this.code = code;
        }
    }
}
