// Stand-in for the Moneta mobile-payment SOAP service (e-pos-t.moneta.si, HTTPS on 127.0.0.3:443;
// the hosts file maps the name here). It requires a client certificate issued by its test CA
// (src/test/resources/moneta: server.p12, trust.p12, and the merchant's merchant.p12, password
// "moneta"); starting it makes this JVM's default trust store its CA. It keeps the transactions
// and answers LogIn, GetToken, GetTransactionStatus, CancelTransaction, GetTransactionList and
// Reverse from them; the buyer's side (paid or declined) is told with pay() and decline(). A paid
// transaction carries its issuer, acquirer, card type, the merchant's terminal id, the virtual card
// number issued for it and the payer's mobile payment code.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsParameters;
import com.sun.net.httpserver.HttpsServer;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.security.KeyStore;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.time.OffsetDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.TrustManagerFactory;
import javax.xml.parsers.DocumentBuilderFactory;

public class MonetaServer {
    public static final String PASSWORD = "moneta";
    private static final String NS = "http://www.mpay.si/mgw/ekanali/public/2007/03/29";
    public static final String ISSUER = "Stand-in Issuer", ACQUIRER = "Stand-in Acquirer", CARD_TYPE = "MONETA";
    /** the mobile payment code of the one payer who pays here */
    public static final String PAYER_MP_CODE = "3860401234567890";

    /** One payment: its token, amount, external reference and status code. */
    public static class Transaction {
        public String id, token, referenceId, extReferenceId, amount, merchant, vcn;
        public int status;
        public Date lastAccess = new Date();
    }

    private final HttpsServer server;
    private final String pin;
    private final AtomicInteger counter = new AtomicInteger(1000);
    public final Map<String, Transaction> transactions = new HashMap<>();

    private MonetaServer(String pin) throws Exception {
        this.pin = pin;
        char[] pass = PASSWORD.toCharArray();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        keys.load(resource("server.p12"), pass);
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, pass);
        KeyStore trust = KeyStore.getInstance("PKCS12");
        trust.load(resource("trust.p12"), pass);
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(trust);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);

        // the app checks the server against the default trust store
        File trustFile = File.createTempFile("moneta-trust", ".p12");
        trustFile.deleteOnExit();
        Files.copy(resource("trust.p12"), trustFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
        System.setProperty("javax.net.ssl.trustStore", trustFile.getAbsolutePath());
        System.setProperty("javax.net.ssl.trustStorePassword", PASSWORD);
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");

        server = HttpsServer.create(new InetSocketAddress("127.0.0.3", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl) {
            @Override
            public void configure(HttpsParameters params) {
                SSLParameters p = getSSLContext().getDefaultSSLParameters();
                p.setNeedClientAuth(true);
                params.setSSLParameters(p);
            }
        });
        server.createContext("/mpay.mgw.public/public.asmx", this::handle);
        server.start();
    }

    /** Starts the service; pin is the merchant's PIN that a request may carry. */
    public static MonetaServer start(String pin) throws Exception {
        return new MonetaServer(pin);
    }

    public void stop() {
        server.stop(0);
    }

    private static InputStream resource(String name) {
        return MonetaServer.class.getResourceAsStream("/moneta/" + name);
    }

    /** The buyer paid the transaction of this token. */
    public synchronized void pay(String token) {
        Transaction t = byToken(token);
        t.status = 3;
        // a virtual card number for this transaction only
        t.vcn = String.format("9705%015d", counter.incrementAndGet());
    }

    /** The buyer declined the transaction of this token. */
    public synchronized void decline(String token) {
        byToken(token).status = 13;
    }

    private Transaction byToken(String token) {
        for (Transaction t : transactions.values()) {
            if (t.token.equals(token)) {
                t.lastAccess = new Date();
                return t;
            }
        }
        throw new IllegalArgumentException("no transaction for token " + token);
    }

    private void handle(HttpExchange ex) throws IOException {
        String merchant;
        try {
            X509Certificate client = (X509Certificate) ((HttpsExchange) ex).getSSLSession().getPeerCertificates()[0];
            merchant = client.getSubjectX500Principal().getName();
        } catch (Exception e) {
            reply(ex, 403, "client certificate required");
            return;
        }
        String action = ex.getRequestHeaders().getFirst("SOAPAction");
        String operation = action == null ? "" : action.substring(action.lastIndexOf('/') + 1);
        Element request;
        try {
            byte[] body = ex.getRequestBody().readAllBytes();
            DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
            f.setNamespaceAware(true);
            Document doc = f.newDocumentBuilder().parse(new ByteArrayInputStream(body));
            request = (Element) doc.getElementsByTagNameNS(NS, operation).item(0);
        } catch (Exception e) {
            reply(ex, 400, "bad request");
            return;
        }
        if (request == null) {
            reply(ex, 400, "no " + operation + " in the body");
            return;
        }
        String result;
        synchronized (this) {
            String sentPin = child(request, "pin");
            if (sentPin != null && !sentPin.equals(pin)) {
                result = error(12, "Invalid PIN");
            } else {
                result = answer(operation, request, merchant);
            }
        }
        reply(ex, 200, "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>"
                + "<" + operation + "Response xmlns=\"" + NS + "\"><" + operation + "Result>" + result + "</" + operation + "Result></"
                + operation + "Response></soap:Body></soap:Envelope>");
    }

    private String answer(String operation, Element request, String merchant) {
        switch (operation) {
            case "LogIn":
                return "<Mid>" + merchant.hashCode() + "</Mid><Pid>1</Pid><Name>" + merchant + "</Name><CustomName>"
                        + merchant.replaceAll(".*CN=([^,]*).*", "$1") + "</CustomName><UniqueId>" + Math.abs(merchant.hashCode())
                        + "</UniqueId><ActiveCashier>true</ActiveCashier>" + ok();
            case "GetToken": {
                String amount = child(request, "amount");
                if (amount == null || !amount.matches("\\d+\\.\\d{2} EUR")) {
                    return error(21, "Invalid amount");
                }
                Transaction t = new Transaction();
                t.id = "T" + counter.incrementAndGet();
                t.token = String.valueOf(100000 + counter.get());
                t.amount = amount;
                t.extReferenceId = child(request, "externalReferenceId");
                t.merchant = merchant;
                t.status = 11;
                transactions.put(t.id, t);
                return "<Token>" + t.token + "</Token><TransactionId>" + t.id + "</TransactionId><ValidUntil>"
                        + time(new Date(System.currentTimeMillis() + 5 * 60000)) + "</ValidUntil><ValidMinutes>5</ValidMinutes>" + ok();
            }
            case "GetTransactionStatus": {
                Transaction t = transactions.get(child(request, "transactionId"));
                if (t == null || !t.merchant.equals(merchant)) {
                    return error(31, "Unknown transaction");
                }
                return transaction(t) + ok();
            }
            case "CancelTransaction": {
                Transaction t = transactions.get(child(request, "transactionId"));
                if (t == null || !t.merchant.equals(merchant) || t.status == 3) {
                    return error(41, "Transaction can not be cancelled");
                }
                t.status = 7;
                t.lastAccess = new Date();
                return "<TransactionId>" + t.id + "</TransactionId><Status>7</Status>" + ok();
            }
            case "GetTransactionList": {
                String date = child(request, "date");
                StringBuilder sb = new StringBuilder("<List>");
                for (Transaction t : transactions.values()) {
                    if (t.merchant.equals(merchant) && new SimpleDateFormat("dd.MM.yyyy").format(t.lastAccess).equals(date)) {
                        sb.append("<Transactions>").append(transaction(t)).append("<ErrorCode>0</ErrorCode><ErrorDescription/></Transactions>");
                    }
                }
                return sb.append("</List>").append(ok()).toString();
            }
            case "Reverse": {
                String reference = child(request, "referenceId");
                for (Transaction t : transactions.values()) {
                    if (t.merchant.equals(merchant) && reference != null && reference.equals(t.referenceId)) {
                        if (t.status != 3) {
                            return error(51, "Only completed transactions can be reversed");
                        }
                        t.status = 14;
                        t.lastAccess = new Date();
                        return "<TransactionId>" + t.id + "</TransactionId><Status>14</Status>" + ok();
                    }
                }
                return error(52, "Unknown reference");
            }
            default:
                return error(1, "Unknown operation " + operation);
        }
    }

    private static String transaction(Transaction t) {
        if (t.status == 3 && t.referenceId == null) {
            t.referenceId = "R" + t.id;
        }
        return "<TransactionId>" + t.id + "</TransactionId><TokenId>" + t.token + "</TokenId><Status>" + t.status + "</Status>"
                + (t.referenceId == null ? "" : "<ReferenceId>" + t.referenceId + "</ReferenceId>")
                + "<ExtReferenceId>" + (t.extReferenceId == null ? "" : t.extReferenceId) + "</ExtReferenceId><Amount>" + t.amount
                + "</Amount><LastAccess>" + time(t.lastAccess) + "</LastAccess>"
                + (t.vcn == null ? "" : "<VCN>" + t.vcn + "</VCN><MPCode>" + PAYER_MP_CODE + "</MPCode><CardType>" + CARD_TYPE
                + "</CardType><IssuerName>" + ISSUER + "</IssuerName><AcquirerName>" + ACQUIRER + "</AcquirerName><TID>"
                + (t.merchant.hashCode() & 0x7fffffff) % 100000000 + "</TID>");
    }

    /** .NET's round-trip form with seven fraction digits, on whole seconds: 2026-12-17T14:30:00.0000000+01:00, never "Z" */
    private static String time(Date d) {
        return OffsetDateTime.ofInstant(d.toInstant(), ZoneId.systemDefault())
                .format(DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss'.0000000'xxx"));
    }

    private static String ok() {
        return "<ErrorCode>0</ErrorCode><ErrorDescription/>";
    }

    private static String error(int code, String description) {
        return "<ErrorCode>" + code + "</ErrorCode><ErrorDescription>" + description + "</ErrorDescription>";
    }

    private static String child(Element parent, String name) {
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element && name.equals(n.getLocalName())) {
                return n.getTextContent();
            }
        }
        return null;
    }

    private static void reply(HttpExchange ex, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
