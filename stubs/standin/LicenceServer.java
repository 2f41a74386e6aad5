// Stand-in for the licence and update server (license.example and updates.example, plain HTTP on
// port 80; the hosts file maps both names here). It checks each request's signature (md5 of the
// app's signing text and the query) and then: always refuses the licence check and the
// registration (HTTP 403, no key, no licence data), and answers the version check with the version
// the app sent, so that no update is offered unless a test publishes a newer one with publish().
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;

public class LicenceServer {
    /** the signing text of WebService's requests */
    private static final String SIGNING_TEXT = "SIGNING_SECRET_PLACEHOLDER";

    private final HttpServer server;
    private int publishedVersion;
    private byte[] publishedApk;
    /** the query parameters of the last request, by name */
    public volatile Map<String, String> lastRequest;

    private LicenceServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static LicenceServer start() throws IOException {
        return new LicenceServer(80);
    }

    public void stop() {
        server.stop(0);
    }

    /** Makes a newer build available: the version check offers it and download.aspx serves it. */
    public synchronized void publish(int version, byte[] apk) {
        publishedVersion = version;
        publishedApk = apk;
    }

    private void handle(HttpExchange ex) throws IOException {
        String query = ex.getRequestURI().getRawQuery() == null ? "" : ex.getRequestURI().getRawQuery();
        String path = ex.getRequestURI().getPath();
        try {
            if (path.endsWith("/download.aspx")) {
                synchronized (this) {
                    reply(ex, publishedApk == null ? 404 : 200, publishedApk == null ? new byte[0] : publishedApk);
                }
                return;
            }
            if (path.endsWith("/changelog.aspx")) {
                reply(ex, 200, ("Verzija " + params(query).get("v")).getBytes(StandardCharsets.UTF_8));
                return;
            }
            int at = query.lastIndexOf("&s=");
            if (at < 0 || !md5(SIGNING_TEXT + query.substring(0, at)).equals(query.substring(at + 3))) {
                reply(ex, 400, "bad signature".getBytes(StandardCharsets.UTF_8));
                return;
            }
            Map<String, String> p = params(query.substring(0, at));
            lastRequest = p;
            if ("1".equals(p.get("m"))) {
                int given = Integer.parseInt(p.get("v"));
                int version;
                synchronized (this) {
                    version = Math.max(given, publishedVersion);
                }
                String base = "http://updates.example/";
                String json = "{\"v\":" + version + ",\"s\":" + (version > given ? 2 : 0)
                        + ",\"d\":\"" + base + "download.aspx?v=" + version + "\",\"c\":\"" + base + "changelog.aspx?v=" + version + "\"}";
                reply(ex, 200, json.getBytes(StandardCharsets.UTF_8));
            } else {
                // m=2 licence check, m=3 registration: always refused
                reply(ex, 403, "licence refused".getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            reply(ex, 400, String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static Map<String, String> params(String query) {
        Map<String, String> p = new HashMap<>();
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                p.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return p;
    }

    private static String md5(String s) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, d));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static void reply(HttpExchange ex, int status, byte[] body) throws IOException {
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
