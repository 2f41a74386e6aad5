// Stand-in for Google's servers that the app and the Google client libraries call: OAuth (authorization
// endpoint that consents at once, token endpoint), Drive v3 (files list with a query, get, media download,
// create, resumable upload), Sheets v4 (spreadsheet and values get) and Gmail v1 (messages send and get).
// Tests and the start command run it on 127.0.0.1:443; the hosts file maps Google's host names here.
// Starting it makes this JVM's HTTPS connections trust its test key (standin/google.p12).
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

public class GoogleApis {
    public static final String FOLDER = "application/vnd.google-apps.folder";
    public static final String SPREADSHEET = "application/vnd.google-apps.spreadsheet";

    /** A Drive file; a spreadsheet keeps its worksheets (title -> rows) instead of content. */
    public static class DriveFile {
        public String id, name, mimeType, description;
        public List<String> parents = new ArrayList<>();
        public long modified = System.currentTimeMillis();
        public byte[] content;
        public Map<String, List<List<Object>>> worksheets = new LinkedHashMap<>();
    }

    private final HttpsServer server;
    private final Gson gson = new Gson();
    public final Map<String, DriveFile> files = new LinkedHashMap<>();
    /** raw MIME text of every message sent through Gmail, by message id */
    public final Map<String, String> sentMail = new LinkedHashMap<>();
    private final Map<String, Map<String, String>> codes = new HashMap<>();
    private final Map<String, String> refreshTokens = new HashMap<>();
    private final List<String> accessTokens = new ArrayList<>();
    private final Map<String, JsonObject> uploads = new HashMap<>();

    private GoogleApis(int port) throws Exception {
        KeyStore ks = KeyStore.getInstance("PKCS12");
        ks.load(GoogleApis.class.getResourceAsStream("/standin/google.p12"), "standin".toCharArray());
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, "standin".toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(ks);
        SSLContext trust = SSLContext.getInstance("TLS");
        trust.init(null, tmf.getTrustManagers(), null);
        HttpsURLConnection.setDefaultSSLSocketFactory(trust.getSocketFactory());
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", this::handle);
        DriveFile root = new DriveFile();
        root.id = "root";
        root.name = "My Drive";
        root.mimeType = FOLDER;
        files.put(root.id, root);
        server.start();
    }

    public static GoogleApis start() throws Exception {
        return new GoogleApis(443);
    }

    public void stop() {
        server.stop(0);
    }

    /** Signs a user in without the browser step, as the authorization and token endpoints would. */
    public synchronized String issueAccessToken() {
        // Each token issued here stays valid until the server stops, although the token endpoint
        // reports expires_in 3600. Google's access tokens expire.
        String token = "ya29." + UUID.randomUUID();
        accessTokens.add(token);
        return token;
    }

    public synchronized DriveFile putFile(String name, String mimeType, String parentId, byte[] content) {
        DriveFile f = new DriveFile();
        f.id = UUID.randomUUID().toString().replace("-", "");
        f.name = name;
        f.mimeType = mimeType;
        f.content = content;
        f.parents.add(parentId);
        files.put(f.id, f);
        return f;
    }

    /** The files whose name is given, in every folder. */
    public synchronized List<DriveFile> findFiles(String name) {
        List<DriveFile> found = new ArrayList<>();
        for (DriveFile f : files.values()) {
            if (f.name.equals(name)) found.add(f);
        }
        return found;
    }

    /** The path of folder names from the root down to the file, e.g. "a/b/c.xml". */
    public synchronized String pathOf(DriveFile f) {
        String path = f.name;
        while (!f.parents.isEmpty() && !f.parents.get(0).equals("root")) {
            f = files.get(f.parents.get(0));
            path = f.name + "/" + path;
        }
        return path;
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String host = ex.getRequestHeaders().getFirst("Host");
            host = host == null ? "" : host.replaceAll(":\\d+$", "");
            String path = ex.getRequestURI().getRawPath();
            Map<String, String> query = form(ex.getRequestURI().getRawQuery());
            byte[] body = read(ex);
            synchronized (this) {
                if (host.equals("accounts.google.com") && path.equals("/o/oauth2/v2/auth")) {
                    authorize(ex, query);
                } else if (path.equals("/oauth2/v4/token") || path.equals("/o/oauth2/token")) {
                    token(ex, form(new String(body, StandardCharsets.UTF_8)));
                } else if (!accessTokens.contains(bearer(ex))) {
                    error(ex, 401, "Invalid Credentials");
                } else if (host.equals("sheets.googleapis.com") && path.startsWith("/v4/spreadsheets/")) {
                    sheets(ex, path.substring("/v4/spreadsheets/".length()));
                } else if (path.startsWith("/gmail/v1/users/")) {
                    gmail(ex, path.substring("/gmail/v1/users/".length()), body);
                } else if (path.matches("/(upload/|download/)?drive/v3/files.*")) {
                    drive(ex, path, query, body);
                } else {
                    error(ex, 404, "Not Found");
                }
            }
        } catch (Exception e) {
            error(ex, 400, String.valueOf(e));
        }
    }

    private void authorize(HttpExchange ex, Map<String, String> q) throws IOException {
        if (!"code".equals(q.get("response_type")) || q.get("client_id") == null || q.get("redirect_uri") == null) {
            error(ex, 400, "invalid_request");
            return;
        }
        String code = "4/" + UUID.randomUUID();
        codes.put(code, q);
        String location = q.get("redirect_uri") + "?code=" + URLEncoder.encode(code, "UTF-8")
                + (q.get("state") == null ? "" : "&state=" + URLEncoder.encode(q.get("state"), "UTF-8"));
        ex.getResponseHeaders().set("Location", location);
        ex.sendResponseHeaders(302, -1);
        ex.close();
    }

    private void token(HttpExchange ex, Map<String, String> f) throws Exception {
        JsonObject res = new JsonObject();
        // This stub never reads client_secret, and the refresh grant ignores client_id. Google's
        // token endpoint checks the client's credentials.
        if ("authorization_code".equals(f.get("grant_type"))) {
            Map<String, String> req = codes.remove(f.get("code"));
            if (req == null || !req.get("client_id").equals(f.get("client_id"))
                    || !req.get("redirect_uri").equals(f.get("redirect_uri")) || !pkce(req, f.get("code_verifier"))) {
                json(ex, 400, "{\"error\":\"invalid_grant\"}");
                return;
            }
            String refresh = "1/" + UUID.randomUUID();
            refreshTokens.put(refresh, req.get("scope"));
            res.addProperty("refresh_token", refresh);
            res.addProperty("scope", req.get("scope"));
        } else if (!("refresh_token".equals(f.get("grant_type")) && refreshTokens.containsKey(f.get("refresh_token")))) {
            json(ex, 400, "{\"error\":\"invalid_grant\"}");
            return;
        }
        res.addProperty("access_token", issueAccessToken());
        res.addProperty("token_type", "Bearer");
        res.addProperty("expires_in", 3600);
        json(ex, 200, res.toString());
    }

    private static boolean pkce(Map<String, String> req, String verifier) throws Exception {
        String challenge = req.get("code_challenge");
        if (challenge == null) return true;
        if (verifier == null) return false;
        if ("S256".equals(req.get("code_challenge_method"))) {
            byte[] hash = MessageDigest.getInstance("SHA-256").digest(verifier.getBytes(StandardCharsets.US_ASCII));
            verifier = Base64.getUrlEncoder().withoutPadding().encodeToString(hash);
        }
        return challenge.equals(verifier);
    }

    private void sheets(HttpExchange ex, String rest) throws IOException {
        String[] parts = rest.split("/", 3);
        DriveFile f = files.get(parts[0]);
        if (f == null || !SPREADSHEET.equals(f.mimeType)) {
            error(ex, 404, "Requested entity was not found.");
            return;
        }
        JsonObject res = new JsonObject();
        if (parts.length == 1) {
            res.addProperty("spreadsheetId", f.id);
            JsonObject props = new JsonObject();
            props.addProperty("title", f.name);
            res.add("properties", props);
            JsonArray sheets = new JsonArray();
            int i = 0;
            for (String title : f.worksheets.keySet()) {
                JsonObject p = new JsonObject();
                // Here sheetId is simply the worksheet's position, so it changes order with the
                // map. Sheets assigns each sheet its own id, which need not follow the order.
                p.addProperty("sheetId", i);
                p.addProperty("title", title);
                p.addProperty("index", i++);
                JsonObject sheet = new JsonObject();
                sheet.add("properties", p);
                sheets.add(sheet);
            }
            res.add("sheets", sheets);
        } else if (parts.length == 3 && parts[1].equals("values")) {
            // the range is a worksheet title, with or without a cell range after "!"
            String range = URLDecoder.decode(parts[2], "UTF-8");
            // Any cell range after "!" is dropped, so the whole worksheet is returned and the
            // range is echoed as sent. For example, "Data!A1:B2" gives every row of Data. Sheets
            // limits the values to the cells asked for and reports the range it used.
            List<List<Object>> rows = f.worksheets.get(range.replaceAll("!.*$", "").replaceAll("^'|'$", ""));
            if (rows == null) {
                error(ex, 400, "Unable to parse range: " + range);
                return;
            }
            res.addProperty("range", range);
            res.addProperty("majorDimension", "ROWS");
            JsonArray values = new JsonArray();
            for (List<Object> row : rows) {
                JsonArray r = new JsonArray();
                int last = row.size();
                while (last > 0 && (row.get(last - 1) == null || row.get(last - 1).toString().isEmpty())) last--;
                for (int i = 0; i < last; i++) r.add(row.get(i) == null ? "" : row.get(i).toString());
                values.add(r);
            }
            res.add("values", values);
        } else {
            error(ex, 404, "Not Found");
            return;
        }
        json(ex, 200, res.toString());
    }

    private void gmail(HttpExchange ex, String rest, byte[] body) throws IOException {
        String[] parts = rest.split("/");
        if (parts.length == 3 && parts[1].equals("messages") && parts[2].equals("send") && ex.getRequestMethod().equals("POST")) {
            JsonObject msg = JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
            String raw = new String(Base64.getUrlDecoder().decode(msg.get("raw").getAsString()), StandardCharsets.UTF_8);
            if (!raw.matches("(?s)(.*\\n)?To: *[^\\s@]+@[^\\s@]+.*")) {
                error(ex, 400, "Invalid To header");
                return;
            }
            String id = Long.toHexString(System.nanoTime());
            sentMail.put(id, raw);
            json(ex, 200, "{\"id\":\"" + id + "\",\"threadId\":\"" + id + "\",\"labelIds\":[\"SENT\"]}");
        } else if (parts.length == 3 && parts[1].equals("messages") && sentMail.containsKey(parts[2])) {
            // This stub always returns the raw form, whatever format parameter is sent. Gmail's
            // default format is full, which gives a parsed payload instead of raw.
            JsonObject res = new JsonObject();
            res.addProperty("id", parts[2]);
            res.addProperty("raw", Base64.getUrlEncoder().encodeToString(sentMail.get(parts[2]).getBytes(StandardCharsets.UTF_8)));
            json(ex, 200, res.toString());
        } else {
            error(ex, 404, "Not Found");
        }
    }

    private void drive(HttpExchange ex, String path, Map<String, String> q, byte[] body) throws IOException {
        String method = ex.getRequestMethod();
        String id = path.replaceAll("^/(upload/|download/)?drive/v3/files/?", "");
        if (path.startsWith("/upload/")) {
            if (method.equals("POST") && "resumable".equals(q.get("uploadType"))) {
                String uploadId = UUID.randomUUID().toString();
                uploads.put(uploadId, body.length == 0 ? new JsonObject() : JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject());
                ex.getResponseHeaders().set("Location", "https://www.googleapis.com/upload/drive/v3/files?uploadType=resumable&upload_id=" + uploadId);
                ex.sendResponseHeaders(200, -1);
                ex.close();
            } else if (method.equals("PUT") && uploads.containsKey(q.get("upload_id"))) {
                // The PUT stores its whole body as the file in one step and ignores Content-Range.
                // Drive accepts chunked uploads and answers 308 until the last chunk arrives.
                DriveFile f = create(uploads.remove(q.get("upload_id")), ex.getRequestHeaders().getFirst("Content-Type"));
                f.content = body;
                json(ex, 200, fileJson(f).toString());
            } else {
                error(ex, 400, "Invalid upload request");
            }
        } else if (method.equals("POST") && id.isEmpty()) {
            json(ex, 200, fileJson(create(JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject(), null)).toString());
        } else if (method.equals("GET") && id.isEmpty()) {
            JsonArray list = new JsonArray();
            for (DriveFile f : files.values()) {
                // Every match comes back in one response with no nextPageToken, and pageSize,
                // orderBy and fields are ignored, so each entry always carries parents and
                // modifiedTime. Drive pages its results and by default returns only a few fields
                // per file.
                if (!f.id.equals("root") && (q.get("q") == null || new Query(q.get("q"), f).matches())) list.add(fileJson(f));
            }
            JsonObject res = new JsonObject();
            res.addProperty("kind", "drive#fileList");
            res.add("files", list);
            json(ex, 200, res.toString());
        } else if (method.equals("GET") && files.containsKey(id)) {
            DriveFile f = files.get(id);
            if ("media".equals(q.get("alt"))) {
                if (f.content == null) {
                    error(ex, 403, "Only files with binary content can be downloaded.");
                    return;
                }
                ex.getResponseHeaders().set("Content-Type", f.mimeType == null ? "application/octet-stream" : f.mimeType);
                ex.sendResponseHeaders(200, f.content.length == 0 ? -1 : f.content.length);
                ex.getResponseBody().write(f.content);
                ex.close();
            } else {
                json(ex, 200, fileJson(f).toString());
            }
        } else {
            error(ex, 404, "File not found: " + id);
        }
    }

    private DriveFile create(JsonObject meta, String contentType) {
        DriveFile f = new DriveFile();
        f.id = UUID.randomUUID().toString().replace("-", "");
        f.name = meta.has("name") ? meta.get("name").getAsString() : "Untitled";
        f.mimeType = meta.has("mimeType") ? meta.get("mimeType").getAsString() : contentType;
        f.description = meta.has("description") ? meta.get("description").getAsString() : null;
        if (meta.has("parents")) {
            for (JsonElement p : meta.getAsJsonArray("parents")) {
                if (!files.containsKey(p.getAsString())) throw new IllegalArgumentException("File not found: " + p);
                f.parents.add(p.getAsString());
            }
        }
        if (f.parents.isEmpty()) f.parents.add("root");
        files.put(f.id, f);
        return f;
    }

    private JsonObject fileJson(DriveFile f) {
        JsonObject o = new JsonObject();
        o.addProperty("kind", "drive#file");
        o.addProperty("id", f.id);
        o.addProperty("name", f.name);
        o.addProperty("mimeType", f.mimeType);
        if (f.description != null) o.addProperty("description", f.description);
        o.add("parents", gson.toJsonTree(f.parents));
        SimpleDateFormat rfc3339 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        rfc3339.setTimeZone(TimeZone.getTimeZone("UTC"));
        o.addProperty("modifiedTime", rfc3339.format(new Date(f.modified)));
        return o;
    }

    /** Drive's search language: terms joined by and/or, with parentheses. */
    private static class Query {
        private final String q;
        private final DriveFile f;
        private int pos;

        Query(String q, DriveFile f) {
            this.q = q;
            this.f = f;
        }

        boolean matches() {
            boolean r = or();
            if (pos < q.trim().length() && !q.substring(pos).trim().isEmpty()) throw new IllegalArgumentException("Invalid Value: " + q);
            return r;
        }

        private boolean or() {
            boolean r = and();
            while (word("or")) r |= and();
            return r;
        }

        private boolean and() {
            boolean r = term();
            while (word("and")) r &= term();
            return r;
        }

        private boolean term() {
            if (word("not")) return !term();
            if (symbol("(")) {
                boolean r = or();
                if (!symbol(")")) throw new IllegalArgumentException("Invalid Value: " + q);
                return r;
            }
            if (peek() == '\'') {
                String value = string();
                if (!word("in")) throw new IllegalArgumentException("Invalid Value: " + q);
                String field = name();
                if (field.equals("parents")) return f.parents.contains(value);
                // Any value other than "me" fails for every file, and "me" matches every file.
                // Drive compares the value with the file's actual owners.
                if (field.equals("owners")) return value.equals("me");
                throw new IllegalArgumentException("Invalid Value: " + q);
            }
            String field = name();
            if (word("contains")) {
                // Contains tests the name, the description and, for fullText, the content,
                // whatever field is named. For example, "name contains 'x'" also matches a file
                // whose description holds x. Drive searches only the named field.
                String value = string().toLowerCase();
                String text = field.equals("fullText") && f.content != null ? new String(f.content, StandardCharsets.UTF_8) : "";
                return f.name.toLowerCase().contains(value) || text.toLowerCase().contains(value)
                        || (f.description != null && f.description.toLowerCase().contains(value));
            }
            boolean not = symbol("!=");
            if (!not && !symbol("=")) throw new IllegalArgumentException("Invalid Value: " + q);
            Object actual;
            switch (field) {
                case "name": actual = f.name; break;
                case "mimeType": actual = f.mimeType; break;
                // Every file counts as not trashed here. For example, "trashed = true" matches
                // nothing and "trashed != true" matches everything. Drive compares the value with
                // each file's trash state.
                case "trashed": actual = "false"; break;
                default: throw new IllegalArgumentException("Invalid Value: " + q);
            }
            String value = peek() == '\'' ? string() : name();
            return value.equals(actual) != not;
        }

        private char peek() {
            while (pos < q.length() && q.charAt(pos) == ' ') pos++;
            return pos < q.length() ? q.charAt(pos) : 0;
        }

        private boolean symbol(String s) {
            peek();
            if (q.startsWith(s, pos)) {
                pos += s.length();
                return true;
            }
            return false;
        }

        private boolean word(String w) {
            peek();
            int end = pos + w.length();
            if (q.regionMatches(true, pos, w, 0, w.length()) && (end == q.length() || !Character.isLetterOrDigit(q.charAt(end)))) {
                pos = end;
                return true;
            }
            return false;
        }

        private String name() {
            peek();
            int start = pos;
            while (pos < q.length() && Character.isLetterOrDigit(q.charAt(pos))) pos++;
            if (start == pos) throw new IllegalArgumentException("Invalid Value: " + q);
            return q.substring(start, pos);
        }

        private String string() {
            symbol("'");
            StringBuilder sb = new StringBuilder();
            while (pos < q.length() && q.charAt(pos) != '\'') {
                if (q.charAt(pos) == '\\') pos++;
                sb.append(q.charAt(pos++));
            }
            pos++;
            return sb.toString();
        }
    }

    private static String bearer(HttpExchange ex) {
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        return auth != null && auth.startsWith("Bearer ") ? auth.substring(7) : "";
    }

    private static Map<String, String> form(String s) throws IOException {
        Map<String, String> map = new HashMap<>();
        if (s != null && !s.isEmpty()) {
            for (String pair : s.split("&")) {
                int i = pair.indexOf('=');
                map.put(URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), "UTF-8"), i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
            }
        }
        return map;
    }

    private static byte[] read(HttpExchange ex) throws IOException {
        InputStream in = ex.getRequestBody();
        if ("gzip".equalsIgnoreCase(ex.getRequestHeaders().getFirst("Content-Encoding"))) in = new GZIPInputStream(in);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static void error(HttpExchange ex, int code, String message) throws IOException {
        JsonObject err = new JsonObject();
        err.addProperty("code", code);
        err.addProperty("message", message);
        JsonObject res = new JsonObject();
        res.add("error", err);
        json(ex, code, res.toString());
    }

    private static void json(HttpExchange ex, int code, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        ex.sendResponseHeaders(code, bytes.length);
        OutputStream out = ex.getResponseBody();
        out.write(bytes);
        out.close();
    }
}
