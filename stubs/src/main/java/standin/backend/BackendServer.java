// Backend stand-in, written for this project: one HTTPS server for every https://*.example host
// the app calls (the hosts file stubs/backend/hosts points them all at 127.0.0.1).
package standin.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Answers by path, whatever the host:
 * <ul>
 * <li>{@code /tables/{table}[/{id}]}: the Azure Mobile Apps table protocol of the client stand-in
 * (see MobileServiceClient): GET list ($filter, $orderby, $top, $skip), GET by id, POST (409 when
 * the id exists), PATCH (If-Match; 412 with the current row), DELETE. A user profile or team
 * member row that is written without a referral "code" gets one, unique among both tables.</li>
 * <li>{@code *.asmx/{method}} (form posts): accounts, report numbers, checklists, fuel tanks,
 * schedules and billing, answered from the row store (tables named by the constants below).</li>
 * <li>{@code /upload/*.php} (multipart part "pdf" with "email" and "name"): the file is kept and
 * served at {@code GET /upload/{kind}/{email}/{name}.{extension of the sent file}}.</li>
 * <li>{@code /otp/otp.php}, {@code /notification/*.php}, {@code /firebase/*.php}: recorded in
 * {@link #calls()} and answered "OK". Billing actions are refused with 403. {@code *.html} and
 * {@code /} answer a small page.</li>
 * </ul>
 * Listens with TLS on 127.0.0.1 port {@code standin.backend.port} (443), with the key store
 * {@code standin.backend.keystore} (PKCS12, password {@code standin.backend.password}, "changeit"),
 * which the build makes in stubs/target/backend/ (stubs/backend/make-cert.sh).
 */
public class BackendServer {
    /** Sign-ups (insertLogin1), one row per account, id = the lower-cased email. */
    public static final String LOGINS = "login";
    /** Report numbers, one row per account, id = the lower-cased email; daily, inspection, workorder, schedule. */
    public static final String INDEX = "hvi_index";
    /** Paid subscriptions, matched by "user" (the account's email). Only tests add rows. */
    public static final String SUBSCRIPTIONS = "subscription";
    /** Fuel tanks (id, master_email, location_id, tank_id, fuel_level, unit, source ...). The app writes none. */
    public static final String FUEL_TANKS = "fuel_bunker";
    /** OTP codes sent, id = the phone number; code. */
    public static final String OTP = "otp";
    /** The app's tables the answers read. */
    public static final String TEAM = "HVI_AccessControl";
    public static final String PROFILES = "HVI_UserProfile";
    public static final String CHECKLIST_MASTER = "HVI_Checklist_Master";
    public static final String SCHEDULES = "HVI_Schedule";

    /** One request other than the table protocol and file downloads. */
    public static final class Call {
        public final String method;
        public final String host;
        public final String path;
        public final Map<String, String> params;

        Call(String method, String host, String path, Map<String, String> params) {
            this.method = method;
            this.host = host;
            this.path = path;
            this.params = Collections.unmodifiableMap(params);
        }

        @Override
        public String toString() {
            return method + " " + host + path + " " + params;
        }
    }

    private static final class Upload {
        final byte[] data;
        final String type;

        Upload(byte[] data, String type) {
            this.data = data;
            this.type = type;
        }
    }

    private static final Map<String, String> UPLOAD_KINDS = Map.of(
            "logo.php", "logo", "uploadreport.php", "report", "daily.php", "daily",
            "uploadwo.php", "workorder", "fuel.php", "fuel", "fuel_sign.php", "fuel",
            "vehicle_attachment.php", "vehicle_attachment", "meeting.php", "meeting",
            "uploadincident.php", "incident", "attachment.php", "attachment");
    private static final List<String> INDEX_KINDS = List.of("daily", "inspection", "workorder", "schedule");
    /** A 1x1 PNG, served for the default logos the app names when no logo was uploaded there. */
    private static final byte[] PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAQAAAC1HAwCAAAAC0lEQVR42mNkYAAAAAYAAjCB0C8AAAAASUVORK5CYII=");
    private static final Pattern TABLE_PATH = Pattern.compile("/tables/([^/]+)(?:/([^/]+))?/?");
    private static final Pattern ASMX_PATH = Pattern.compile(".*\\.asmx/([^/]+)/?", Pattern.CASE_INSENSITIVE);

    private final RowStore store = new RowStore();
    private final List<Call> calls = Collections.synchronizedList(new ArrayList<>());
    private final Map<String, Upload> uploads = new ConcurrentHashMap<>();
    private final SecureRandom random = new SecureRandom();
    private HttpsServer server;
    private ExecutorService executor;

    /** The server's rows: the app's tables and the server's own (constants above). */
    public RowStore rows() {
        return store;
    }

    /** Every recorded call (alerts, pushes, OTP, uploads, asmx methods, pages), oldest first. */
    public List<Call> calls() {
        synchronized (calls) {
            return new ArrayList<>(calls);
        }
    }

    /** The recorded calls whose path ends with the given text, e.g. "notification/wo_assign_alert.php". */
    public List<Call> calls(String pathEnd) {
        List<Call> out = new ArrayList<>();
        for (Call c : calls()) {
            if (c.path.endsWith(pathEnd)) {
                out.add(c);
            }
        }
        return out;
    }

    /** The bytes uploaded to that path (e.g. "/upload/report/abccom/HVI1001_17000.pdf"), or null. */
    public byte[] upload(String path) {
        Upload u = uploads.get(path);
        return u == null ? null : u.data.clone();
    }

    /** The uploaded paths. */
    public List<String> uploads() {
        return new ArrayList<>(uploads.keySet());
    }

    public synchronized void start() throws IOException {
        if (server != null) {
            return;
        }
        int port = Integer.getInteger("standin.backend.port", 443);
        SSLContext tls = tls();
        String address = System.getProperty("standin.backend.address", "127.0.0.1");
        HttpsServer s = HttpsServer.create(new InetSocketAddress(address, port), 50);
        s.setHttpsConfigurator(new HttpsConfigurator(tls));
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "backend-standin");
            t.setDaemon(true);
            return t;
        });
        s.setExecutor(executor);
        s.createContext("/", this::handle);
        s.start();
        server = s;
    }

    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            executor.shutdownNow();
            server = null;
        }
    }

    /** Runs the server until the process ends. */
    public static void main(String[] args) throws Exception {
        BackendServer s = new BackendServer();
        s.start();
        System.out.println("backend stand-in listening on https://127.0.0.1:" + Integer.getInteger("standin.backend.port", 443));
        Thread.currentThread().join();
    }

    private static SSLContext tls() throws IOException {
        String path = System.getProperty("standin.backend.keystore");
        if (path == null) {
            for (String p : new String[]{"stubs/target/backend/backend.p12", "../stubs/target/backend/backend.p12"}) {
                if (new File(p).isFile()) {
                    path = p;
                }
            }
        }
        if (path == null) {
            throw new IOException("no key store: set standin.backend.keystore (the build makes stubs/target/backend/backend.p12)");
        }
        char[] password = System.getProperty("standin.backend.password", "changeit").toCharArray();
        try (InputStream in = new FileInputStream(path)) {
            KeyStore keys = KeyStore.getInstance("PKCS12");
            keys.load(in, password);
            KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
            kmf.init(keys, password);
            SSLContext tls = SSLContext.getInstance("TLS", tlsProvider());
            tls.init(kmf.getKeyManagers(), null, null);
            return tls;
        } catch (GeneralSecurityException e) {
            throw new IOException("cannot use the key store " + path, e);
        }
    }

    /**
     * The JDK's SunJSSE, unless Conscrypt was put first (Robolectric's default ConscryptMode.ON):
     * SunJSSE's TLS then fails (its EC set-up gets Conscrypt's ECParameters), so Conscrypt serves.
     */
    private static String tlsProvider() {
        java.security.Provider first = java.security.Security.getProviders()[0];
        return first.getName().equals("Conscrypt") ? "Conscrypt" : "SunJSSE";
    }

    // ---- dispatch ----

    private static final class Reply {
        final int status;
        final String type;
        final byte[] body;

        Reply(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }
    }

    private static Reply json(int status, JsonElement body) {
        return new Reply(status, "application/json; charset=utf-8", body.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** A JSON string, which both Volley (text) and Retrofit's Gson converter (Call<String>) take. */
    private static Reply text(int status, String message) {
        return json(status, new JsonPrimitive(message));
    }

    private static Reply ok() {
        return text(200, "OK");
    }

    private void handle(HttpExchange ex) throws IOException {
        Reply reply;
        try {
            reply = route(ex);
        } catch (IllegalArgumentException | JsonParseException | IllegalStateException e) {
            reply = text(400, String.valueOf(e.getMessage()));
        } catch (RuntimeException e) {
            reply = text(500, e.toString());
        }
        if (reply.type != null) {
            ex.getResponseHeaders().set("Content-Type", reply.type);
        }
        boolean empty = reply.body == null || reply.body.length == 0 || ex.getRequestMethod().equals("HEAD");
        ex.sendResponseHeaders(reply.status, empty ? -1 : reply.body.length);
        if (!empty) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(reply.body);
            }
        }
        ex.close();
    }

    private Reply route(HttpExchange ex) throws IOException {
        String method = ex.getRequestMethod().toUpperCase(Locale.ROOT);
        String path = ex.getRequestURI().getPath();
        byte[] body = ex.getRequestBody().readAllBytes();
        String host = ex.getRequestHeaders().getFirst("Host");
        host = host == null ? "" : host.replaceFirst(":\\d+$", "");

        // Apart from Host, If-Match and Content-Type, no request header is read, so the table
        // routes accept any API version header or none. An Azure Mobile Apps backend answers 400
        // when the ZUMO-API-VERSION header is missing.
        Matcher table = TABLE_PATH.matcher(path);
        if (table.matches()) {
            return table(method, table.group(1), table.group(2), query(ex.getRequestURI().getRawQuery()), body,
                    ex.getRequestHeaders().getFirst("If-Match"));
        }
        if ((method.equals("GET") || method.equals("HEAD")) && path.startsWith("/upload/") && !path.endsWith(".php")) {
            return download(path);
        }

        String type = ex.getRequestHeaders().getFirst("Content-Type");
        Map<String, String> params = query(ex.getRequestURI().getRawQuery());
        Map<String, Upload> files = new LinkedHashMap<>();
        if (type != null && type.toLowerCase(Locale.ROOT).startsWith("multipart/form-data")) {
            multipart(body, type, params, files);
        } else if (body.length > 0) {
            params.putAll(query(new String(body, StandardCharsets.ISO_8859_1)));
        }
        calls.add(new Call(method, host, path, params));

        Matcher asmx = ASMX_PATH.matcher(path);
        if (asmx.matches()) {
            return asmx(asmx.group(1), params);
        }
        String name = path.substring(path.lastIndexOf('/') + 1);
        if (path.startsWith("/upload/") && UPLOAD_KINDS.containsKey(name)) {
            return upload(UPLOAD_KINDS.get(name), params, files.get("pdf"));
        }
        if (path.equals("/otp/otp.php")) {
            return otp(params);
        }
        if (path.startsWith("/notification/") || path.startsWith("/firebase/")) {
            return ok();
        }
        if (path.endsWith(".html") || path.equals("/")) {
            String page = "<!DOCTYPE html><html><head><title>" + host + "</title></head><body><h1>" + host
                    + "</h1><p>" + path.replace("<", "&lt;") + "</p></body></html>";
            return new Reply(200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
        }
        if (path.startsWith("/stripe/") || name.equals("createSubscription.php") || name.equals("getSetupIntent.php")) {
            return text(403, "payments are not available");
        }
        return text(404, "no such path: " + path);
    }

    // ---- the table protocol ----

    private Reply table(String method, String name, String id, Map<String, String> query, byte[] body, String ifMatch) {
        RowStore.Table t = store.table(name);
        try {
            switch (method) {
                case "GET":
                    if (id != null) {
                        JsonObject row = t.get(id);
                        return row == null ? text(404, "no row " + id) : json(200, row);
                    }
                    JsonArray list = new JsonArray();
                    ODataQuery.apply(t.find(r -> true), query).forEach(list::add);
                    return json(200, list);
                case "POST":
                    if (id != null) {
                        return text(405, "POST takes no id");
                    }
                    return json(201, t.insert(withReferralCode(name, object(body), null)));
                case "PATCH":
                    if (id == null) {
                        return text(405, "PATCH needs an id");
                    }
                    JsonObject changes = withReferralCode(name, object(body), t.get(id));
                    String version = ifMatch == null ? null : ifMatch.trim().replaceFirst("^W/", "").replace("\"", "");
                    JsonObject row = t.update(id, changes, version);
                    return row == null ? text(404, "no row " + id) : json(200, row);
                case "DELETE":
                    if (id == null) {
                        return text(405, "DELETE needs an id");
                    }
                    return t.delete(id) ? new Reply(204, null, null) : text(404, "no row " + id);
                default:
                    return text(405, method + " is not supported");
            }
        } catch (RowStore.Conflict c) {
            return json(method.equals("POST") ? 409 : 412, c.current);
        }
    }

    /** Gives a profile or team row that has no code, neither sent nor stored, a new unique one. */
    private synchronized JsonObject withReferralCode(String table, JsonObject row, JsonObject stored) {
        if ((table.equals(PROFILES) || table.equals(TEAM)) && !hasCode(row) && !hasCode(stored)) {
            String letters = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
            String code;
            do {
                StringBuilder b = new StringBuilder();
                for (int i = 0; i < 8; i++) {
                    b.append(letters.charAt(random.nextInt(letters.length())));
                }
                code = b.toString();
            } while (codeTaken(PROFILES, code) || codeTaken(TEAM, code));
            row.addProperty("code", code);
        }
        return row;
    }

    private static boolean hasCode(JsonObject row) {
        String code = row == null ? null : ODataQuery.value(row, "code");
        return code != null && !code.isBlank();
    }

    private boolean codeTaken(String table, String code) {
        return !store.table(table).find(r -> code.equals(ODataQuery.value(r, "code"))).isEmpty();
    }

    private static JsonObject object(byte[] body) {
        JsonElement e = JsonParser.parseString(new String(body, StandardCharsets.UTF_8));
        if (!e.isJsonObject()) {
            throw new IllegalArgumentException("the body is not a JSON object");
        }
        return e.getAsJsonObject();
    }

    // ---- asmx methods ----

    private Reply asmx(String method, Map<String, String> p) {
        String m = method.toLowerCase(Locale.ROOT);
        Matcher update = Pattern.compile("update(\\w+)index").matcher(m);
        if (update.matches()) {
            return updateIndex(update.group(1), p);
        }
        switch (m) {
            case "insertlogin1":
                return insertLogin(p);
            case "getloginbyemail":
                return getLogin(p);
            case "getemployeenew":
                return employees(r -> same(r, "emailid", p.get("user_name")) && p.get("password") != null
                        && p.get("password").equals(ODataQuery.value(r, "password")));
            case "getblockedandassigneduser":
                return employees(r -> same(r, "master_email", p.get("master_email")) && same(r, "emailid", p.get("user_name")));
            case "inserthvi_index":
                return insertIndex(p);
            case "gethviindex":
                return getIndex(p);
            case "get_checklist_master":
                return rows(CHECKLIST_MASTER, r -> same(r, "master_email", p.get("master_email")));
            case "get_fuel_bunker_2":
                return tanks(r -> same(r, "master_email", p.get("master_email")));
            case "get_fuel_bunker_3":
                return tanks(r -> same(r, "master_email", p.get("master_email"))
                        && (p.get("location_id") == null || same(r, "location_id", p.get("location_id"))));
            case "getupdatefuelbunker":
                return fillFrom(p);
            case "getschedule":
                return rows(SCHEDULES, r -> p.get("id") != null && p.get("id").equals(ODataQuery.value(r, "id")));
            case "getsubscription":
                return rows(SUBSCRIPTIONS, r -> same(r, "user", p.get("user")));
            case "insertsubscription":
            case "updatesubscriptionaftercancel":
                return text(403, "subscriptions are not available");
            default:
                return text(404, "no such method: " + method);
        }
    }

    /** Field equals value, ignoring case (emails and user names); false when either is missing. */
    private static boolean same(JsonObject row, String field, String value) {
        String v = ODataQuery.value(row, field);
        return v != null && value != null && v.trim().equalsIgnoreCase(value.trim());
    }

    private Reply rows(String table, java.util.function.Predicate<JsonObject> filter) {
        JsonArray out = new JsonArray();
        store.table(table).find(filter).forEach(out::add);
        return json(200, out);
    }

    private static String key(String email) {
        if (email == null || email.isBlank()) {
            throw new IllegalArgumentException("email is missing");
        }
        return email.trim().toLowerCase(Locale.ROOT);
    }

    private Reply insertLogin(Map<String, String> p) {
        String email = key(p.get("email") != null ? p.get("email") : p.get("id"));
        JsonObject row = new JsonObject();
        p.forEach(row::addProperty);
        row.addProperty("id", email);
        row.addProperty("email", email);
        if (!row.has("blocked")) {
            row.addProperty("blocked", "No");
        }
        if (!row.has("checklist")) {
            row.addProperty("checklist", "");
        }
        try {
            store.table(LOGINS).insert(row);
        } catch (RowStore.Conflict c) {
            return text(500, "an account for " + email + " exists");
        }
        return ok();
    }

    private Reply getLogin(Map<String, String> p) {
        JsonArray out = new JsonArray();
        JsonObject row = store.get(LOGINS, key(p.get("email")));
        if (row != null) {
            for (String f : new String[]{"blocked", "checklist", "password"}) {
                if (!row.has(f) || row.get(f).isJsonNull()) {
                    row.addProperty(f, f.equals("blocked") ? "No" : "");
                }
            }
            row.addProperty("__createdAt", row.get(RowStore.CREATED_AT).getAsString());
            out.add(row);
        }
        return json(200, out);
    }

    /** Team members (HVI_AccessControl rows) as the login answers give them: id = the admin's email. */
    private Reply employees(java.util.function.Predicate<JsonObject> filter) {
        JsonArray out = new JsonArray();
        for (JsonObject r : store.table(TEAM).find(filter)) {
            JsonObject e = new JsonObject();
            e.addProperty("id", ODataQuery.value(r, "master_email"));
            e.addProperty("row_id", ODataQuery.value(r, "id"));
            for (String f : new String[]{"emailid", "password", "name", "user_block", "user_access", "assign_vehicle",
                    "location_id", "role", "approver", "mobile", "notification_email", "assign_checklist"}) {
                String v = ODataQuery.value(r, f);
                e.addProperty(f, v != null ? v : f.equals("approver") ? "0" : f.equals("user_block") ? "No" : "");
            }
            out.add(e);
        }
        return json(200, out);
    }

    private Reply insertIndex(Map<String, String> p) {
        JsonObject row = new JsonObject();
        row.addProperty("id", key(p.get("email")));
        row.addProperty("email", key(p.get("email")));
        for (String kind : INDEX_KINDS) {
            row.addProperty(kind, p.getOrDefault(kind, "0"));
        }
        store.put(INDEX, row);
        return ok();
    }

    private Reply getIndex(Map<String, String> p) {
        JsonArray out = new JsonArray();
        JsonObject row = store.get(INDEX, key(p.get("email")));
        if (row != null) {
            out.add(row);
        }
        return json(200, out);
    }

    /** update{kind}index: sets the kind's number to the value sent under the kind's name. */
    private Reply updateIndex(String kind, Map<String, String> p) {
        String value = p.get(kind);
        if (value == null || !value.trim().matches("-?\\d+")) {
            throw new IllegalArgumentException(kind + " must be a whole number");
        }
        String email = key(p.get("email"));
        synchronized (store) {
            JsonObject row = store.get(INDEX, email);
            if (row == null) {
                row = new JsonObject();
                row.addProperty("id", email);
                row.addProperty("email", email);
                for (String k : INDEX_KINDS) {
                    row.addProperty(k, "0");
                }
            }
            row.addProperty(kind, value.trim());
            store.put(INDEX, row);
        }
        return ok();
    }

    private Reply tanks(java.util.function.Predicate<JsonObject> filter) {
        JsonArray out = new JsonArray();
        for (JsonObject r : store.table(FUEL_TANKS).find(filter)) {
            for (String f : new String[]{"tank_id", "fuel_level", "unit_cost", "unit", "capacity", "location",
                    "description", "filling_date", "source"}) {
                if (!r.has(f) || r.get(f).isJsonNull()) {
                    r.addProperty(f, "");
                }
            }
            out.add(r);
        }
        return json(200, out);
    }

    /** getUpdateFuelBunker: lowers the tank's fuel_level by filling_qty; answers the new level. */
    private Reply fillFrom(Map<String, String> p) {
        BigDecimal qty;
        try {
            qty = new BigDecimal(p.getOrDefault("filling_qty", "").trim());
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException("filling_qty must be a number");
        }
        synchronized (store) {
            JsonObject tank = p.get("id") == null ? null : store.get(FUEL_TANKS, p.get("id"));
            if (tank == null || !same(tank, "master_email", p.get("master_email"))) {
                return text(404, "no such tank");
            }
            String level = ODataQuery.value(tank, "fuel_level");
            BigDecimal now;
            try {
                now = level == null || level.isBlank() ? BigDecimal.ZERO : new BigDecimal(level.trim());
            } catch (NumberFormatException e) {
                now = BigDecimal.ZERO;
            }
            String left = now.subtract(qty).stripTrailingZeros().toPlainString();
            tank.addProperty("fuel_level", left);
            store.put(FUEL_TANKS, tank);
            return text(200, left);
        }
    }

    // ---- OTP, uploads and downloads ----

    /** Without code: makes and keeps a 6-digit code for the phone. With code: 200 when it matches, else 400. */
    private Reply otp(Map<String, String> p) {
        String phone = p.get("phone");
        if (phone == null || phone.isBlank()) {
            throw new IllegalArgumentException("phone is missing");
        }
        if (p.get("code") == null) {
            JsonObject row = new JsonObject();
            row.addProperty("id", phone.trim());
            row.addProperty("src", p.get("src"));
            row.addProperty("code", String.format("%06d", random.nextInt(1_000_000)));
            store.put(OTP, row);
            return text(200, "sent");
        }
        JsonObject row = store.get(OTP, phone.trim());
        if (row != null && p.get("code").trim().equals(ODataQuery.value(row, "code"))) {
            store.table(OTP).delete(phone.trim());
            return text(200, "verified");
        }
        return text(400, "invalid code");
    }

    private Reply upload(String kind, Map<String, String> p, Upload file) {
        String name = p.get("name");
        if (file == null || name == null || name.isBlank()) {
            throw new IllegalArgumentException("an upload needs the part \"pdf\" and \"name\"");
        }
        String email = p.get("email");
        String sent = p.getOrDefault("pdf.filename", "");
        int dot = sent.lastIndexOf('.');
        String ext = dot < 0 || dot < sent.lastIndexOf('/') ? "" : sent.substring(dot).toLowerCase(Locale.ROOT);
        String path = "/upload/" + kind + "/" + (kind.equals("logo") || email == null ? "" : email.trim() + "/")
                + name.trim() + (name.trim().endsWith(ext) ? "" : ext);
        // The app labels every file "image"; the extension says what it is.
        String type = Map.of(".pdf", "application/pdf", ".png", "image/png", ".jpg", "image/jpeg",
                ".jpeg", "image/jpeg").getOrDefault(ext, file.type.contains("/") ? file.type : "application/octet-stream");
        uploads.put(path, new Upload(file.data, type));
        return text(200, path);
    }

    private Reply download(String path) {
        Upload u = uploads.get(path);
        if (u != null) {
            return new Reply(200, u.type, u.data);
        }
        if (path.matches("/upload/logo/(logo|heavylogo|default_logo|company_logo)\\.png")) {
            return new Reply(200, "image/png", PNG);
        }
        return text(404, "no file " + path);
    }

    // ---- request parsing ----

    /** Decodes a=b&c=d (null gives an empty map). */
    private static Map<String, String> query(String raw) {
        Map<String, String> out = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) {
            return out;
        }
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            out.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return out;
    }

    /** Text parts go to params; file parts to files, with "part.filename" in params. */
    private static void multipart(byte[] body, String type, Map<String, String> params, Map<String, Upload> files) {
        Matcher b = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(type);
        if (!b.find()) {
            throw new IllegalArgumentException("multipart without boundary");
        }
        byte[] delimiter = ("\r\n--" + b.group(1)).getBytes(StandardCharsets.ISO_8859_1);
        byte[] data = new byte[body.length + 2];
        data[0] = '\r';
        data[1] = '\n';
        System.arraycopy(body, 0, data, 2, body.length);
        int at = indexOf(data, delimiter, 0);
        while (at >= 0) {
            int start = at + delimiter.length;
            if (start + 1 < data.length && data[start] == '-' && data[start + 1] == '-') {
                break;
            }
            int next = indexOf(data, delimiter, start);
            if (next < 0) {
                throw new IllegalArgumentException("multipart body ends early");
            }
            int headersEnd = indexOf(data, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (headersEnd < 0 || headersEnd > next) {
                throw new IllegalArgumentException("multipart part without headers");
            }
            String headers = new String(data, start, headersEnd - start, StandardCharsets.UTF_8);
            byte[] content = java.util.Arrays.copyOfRange(data, headersEnd + 4, next);
            Matcher name = Pattern.compile("(?i)content-disposition:[^\r\n]*?\\bname=\"([^\"]*)\"").matcher(headers);
            Matcher file = Pattern.compile("(?i)content-disposition:[^\r\n]*?\\bfilename=\"([^\"]*)\"").matcher(headers);
            Matcher ct = Pattern.compile("(?i)content-type:\\s*([^\r\n]+)").matcher(headers);
            if (name.find()) {
                if (file.find()) {
                    files.put(name.group(1), new Upload(content, ct.find() ? ct.group(1).trim() : "application/octet-stream"));
                    params.put(name.group(1) + ".filename", file.group(1));
                } else {
                    params.put(name.group(1), new String(content, StandardCharsets.UTF_8));
                }
            }
            at = next;
        }
    }

    private static int indexOf(byte[] data, byte[] what, int from) {
        outer:
        for (int i = from; i <= data.length - what.length; i++) {
            for (int j = 0; j < what.length; j++) {
                if (data[i + j] != what[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
