// Stands in for the HR backend (Fin.ENDPOINT_API, with Fin.ENDPOINT and Fin.ENDPOINT_S3 for static files), which can't
// be had: a small in-memory server on 127.0.0.1 that reads the app's encoded requests (API.md) and keeps their effects.
package standin.hr;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Predicate;

public class HrApiServer {

    /** One endpoint: reads the decoded request, returns the reply object (success is added) or throws Refusal. */
    interface Handler { JsonObject handle(Req r); }

    /** A request as the handlers see it: the decoded JSON body, multipart files, the query string. */
    static class Req {
        JsonObject b = new JsonObject();
        final Map<String, byte[]> files = new HashMap<>();
        final Map<String, String> fileNames = new HashMap<>();
        final Map<String, String> query = new HashMap<>();
        String path;
    }

    /** A business refusal: HTTP 200 with success false and the error code the app maps. */
    static class Refusal extends RuntimeException {
        final String code; final JsonObject extra;
        Refusal(String code) { this(code, null); }
        Refusal(String code, JsonObject extra) { super(code); this.code = code; this.extra = extra; }
    }

    static final Gson GSON = new Gson();
    static final String SESSION_LOST = "IO_SER_99";

    final JsonObject seed;
    final Map<String, List<JsonObject>> tables = new LinkedHashMap<>();
    final Map<String, byte[]> files = new HashMap<>();
    final Map<String, Handler> routes = new LinkedHashMap<>();
    final Map<String, Handler> pages = new LinkedHashMap<>();
    final java.util.Set<String> lists = new java.util.HashSet<>();
    final AtomicInteger ids = new AtomicInteger(1000);
    private HttpServer http;
    private java.util.concurrent.ExecutorService pool;
    private String base;

    HrApiServer(JsonObject seed) { this.seed = seed; }

    public static HrApiServer start() {
        try (java.io.InputStream in = HrApiServer.class.getResourceAsStream("seed.json")) {
            HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            String base = "http://127.0.0.1:" + http.getAddress().getPort() + "/";
            // URLs in the seed are written "{base}..." and point at this server
            String text = new String(in.readAllBytes(), StandardCharsets.UTF_8).replace("{base}", base);
            HrApiServer s = new HrApiServer(JsonParser.parseString(text).getAsJsonObject());
            s.http = http;
            s.base = base;
            s.load();
            s.serve();
            return s;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private void serve() {
        http.createContext("/", this::exchange);
        pool = java.util.concurrent.Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "hr-api");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        http.start();
    }

    /** Answers again, on the same address and with what it holds, after {@link #stop()}. */
    public void restart() throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", java.net.URI.create(base).getPort()), 0);
        serve();
    }

    public String baseUrl() { return base; }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    /** Starts it standalone and prints where the app should point Fin.ENDPOINT_API, ENDPOINT and ENDPOINT_S3. */
    public static void main(String[] args) throws InterruptedException {
        HrApiServer s = start();
        System.out.println("ENDPOINT=" + s.base + " ENDPOINT_API=" + s.base + "api/ ENDPOINT_S3=" + s.base + "s3/");
        Thread.currentThread().join();
    }

    // ---- state, readable by tests ----------------------------------------------------------------------------

    /** A table of the in-memory store: employees, attendance, leave, overtime, social, feedback ... (live list). */
    public synchronized List<JsonObject> table(String name) { return tables.computeIfAbsent(name, k -> new ArrayList<>()); }

    public synchronized JsonObject company() { return table("company").get(0); }
    public synchronized JsonObject schedule() { return seed.getAsJsonObject("schedule"); }

    public synchronized JsonObject employee(String pin) { return first("employees", e -> str(e, "emp_pin").equals(pin)); }

    /** The QR payloads a company would print, as scanned text, by name (company, owner, location_..., merchant_...). */
    public synchronized Map<String, String> qrCodes() {
        Map<String, String> m = new LinkedHashMap<>();
        for (JsonObject q : table("qr")) m.put(str(q, "name"), str(q, "text"));
        return m;
    }

    /** Ends an employee's session on the server: the app's next request answers IO_SER_99 / logout 1. */
    public synchronized void forceLogout(String pin) { employee(pin).addProperty("session_imei", ""); }

    /** Signs an employee in from a device, as the app's PIN login does; returns the reply the app stores. */
    public synchronized JsonObject signIn(String pin, String imei) {
        Req r = new Req();
        r.path = "login/verification_data";
        r.b = obj("company_id", num(company(), "company_id"), "emp_id", num(employee(pin), "emp_id"), "imei", imei, "qr_type", 101);
        JsonObject reply = routes.get(r.path).handle(r);
        reply.addProperty("success", true);
        return reply;
    }

    /** A stored file (photo, attachment) by the URL this server gave out, or null. */
    public synchronized byte[] file(String url) { return files.get(url.substring(url.lastIndexOf('/') + 1)); }

    private void load() {
        for (Map.Entry<String, JsonElement> e : seed.entrySet()) {
            if (!e.getValue().isJsonArray()) continue;
            List<JsonObject> t = table(e.getKey());
            for (JsonElement x : e.getValue().getAsJsonArray()) t.add(x.getAsJsonObject().deepCopy());
        }
        for (JsonObject i : table("images")) files.put(str(i, "name"), Base64.getDecoder().decode(str(i, "b64")));
        for (JsonObject q : table("qr")) {
            JsonObject data = q.getAsJsonObject("data");
            String text = "{\"type\":" + num(q, "type") + ",\"data\":\"" + encodeQr(data.toString()) + "\"}";
            q.addProperty("text", text);
        }
        new HrLogin(this).register();
        new HrAttendance(this).register();
        new HrRequests(this).register();
        new HrMisc(this).register();
    }

    // ---- the one routing table --------------------------------------------------------------------------------

    /** API path (after "api/") to its handler. */
    void route(String path, Handler h) { routes.put(path, h); }

    /** A paged list (Retrofit): a lost session answers logout 1 instead of IO_SER_99. */
    void list(String path, Handler h) { routes.put(path, h); lists.add(path); }

    /** A static page or file under the base URL, matched by path prefix. */
    void page(String prefix, Handler h) { pages.put(prefix, h); }

    private void exchange(HttpExchange x) throws IOException {
        try {
            String path = x.getRequestURI().getPath().substring(1);
            Req r = new Req();
            r.path = path;
            String q = x.getRequestURI().getRawQuery();
            if (q != null) for (String kv : q.split("&")) {
                int i = kv.indexOf('=');
                if (i > 0) r.query.put(kv.substring(0, i), URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
            }
            byte[] body = x.getRequestBody().readAllBytes();
            if (path.startsWith("api/")) {
                String api = path.substring(4);
                readBody(r, body, x.getRequestHeaders().getFirst("Content-Type"));
                send(x, 200, "application/json", answer(api, r).toString().getBytes(StandardCharsets.UTF_8));
                return;
            }
            if (path.startsWith("files/") && files.containsKey(path.substring(6))) {
                send(x, 200, mime(path), files.get(path.substring(6)));
                return;
            }
            for (Map.Entry<String, Handler> p : pages.entrySet()) {
                if (path.startsWith(p.getKey())) {
                    JsonObject out;
                    synchronized (this) { out = p.getValue().handle(r); }
                    if (out != null) {
                        send(x, 200, str(out, "type"), out.has("bytes") ? Base64.getDecoder().decode(str(out, "bytes"))
                                : str(out, "text").getBytes(StandardCharsets.UTF_8));
                        return;
                    }
                }
            }
            send(x, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(x, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private JsonObject answer(String api, Req r) {
        Handler h = routes.get(api);
        if (h == null) return fail("IO_SER_1");
        try {
            JsonObject out;
            synchronized (this) { out = h.handle(r); }
            JsonObject env = new JsonObject();
            env.addProperty("success", true);
            for (Map.Entry<String, JsonElement> e : out.entrySet()) env.add(e.getKey(), e.getValue());
            return env;
        } catch (Refusal f) {
            if (lists.contains(api) && f.code.equals(SESSION_LOST)) {
                JsonObject env = paged(new ArrayList<>(), r.b);
                env.addProperty("logout", 1);
                return env;
            }
            JsonObject env = fail(f.code);
            if (f.extra != null) for (Map.Entry<String, JsonElement> e : f.extra.entrySet()) env.add(e.getKey(), e.getValue());
            return env;
        }
    }

    static JsonObject fail(String code) {
        JsonObject o = new JsonObject();
        o.addProperty("success", false);
        o.addProperty("error_code", code);
        return o;
    }

    private static void send(HttpExchange x, int status, String type, byte[] bytes) throws IOException {
        x.getResponseHeaders().set("Content-Type", type);
        x.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream o = x.getResponseBody()) { o.write(bytes); }
    }

    // ---- the app's request encoding (API.md 1.1, 1.2) ----------------------------------------------------------

    /** Reads Fin.encodeData's scheme: "FIN" + b64[last 4] + b64[4..len-4] + b64[first 4] + "SPOT". */
    static String decode(String data) { return unswap(data, 3, 4); }

    /** The QR scheme (Fin.encodeDataQr): the same swap between the markers "SAO" and "Axx=". */
    static String encodeQr(String text) {
        String b = Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8));
        return "SAO" + b.substring(b.length() - 4) + b.substring(4, b.length() - 4) + b.substring(0, 4) + "Axx=";
    }

    private static String unswap(String data, int head, int tail) {
        String d = data.trim();
        d = d.substring(head, d.length() - tail);
        d = d.substring(d.length() - 4) + d.substring(4, d.length() - 4) + d.substring(0, 4);
        return new String(Base64.getDecoder().decode(d), StandardCharsets.UTF_8);
    }

    private void readBody(Req r, byte[] body, String contentType) {
        String encoded;
        if (contentType != null && contentType.startsWith("multipart/")) {
            String boundary = contentType.substring(contentType.indexOf("boundary=") + 9).replace("\"", "");
            encoded = multipart(r, body, boundary);
        } else {
            encoded = new String(body, StandardCharsets.UTF_8);
        }
        if (encoded == null || encoded.trim().length() < 15) return;
        try {
            r.b = JsonParser.parseString(decode(encoded)).getAsJsonObject();
        } catch (RuntimeException e) {
            throw new Refusal("IO_SER_1");
        }
    }

    /** Splits a multipart body: the "data" part is returned, file parts are kept in r.files. */
    private static String multipart(Req r, byte[] body, String boundary) {
        byte[] sep = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        String data = null;
        int at = indexOf(body, sep, 0);
        while (at >= 0) {
            int start = at + sep.length + 2;
            int next = indexOf(body, sep, start);
            if (next < 0 || start >= body.length) break;
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            String head = new String(body, start, headEnd - start, StandardCharsets.ISO_8859_1);
            byte[] content = java.util.Arrays.copyOfRange(body, headEnd + 4, next - 2);
            String name = attr(head, "name");
            String fileName = attr(head, "filename");
            if (fileName != null) {
                r.files.put(name, content);
                r.fileNames.put(name, fileName);
            } else if ("data".equals(name)) {
                data = new String(content, StandardCharsets.UTF_8);
            }
            at = next;
        }
        return data;
    }

    private static String attr(String head, String key) {
        int i = head.indexOf(" " + key + "=\"");
        if (i < 0) i = head.indexOf(";" + key + "=\"");
        if (i < 0) return null;
        int s = i + key.length() + 3;
        return head.substring(s, head.indexOf('"', s));
    }

    private static int indexOf(byte[] a, byte[] b, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= a.length - b.length; i++) {
            for (int j = 0; j < b.length; j++) if (a[i + j] != b[j]) continue outer;
            return i;
        }
        return -1;
    }

    // ---- helpers shared by the handlers ----------------------------------------------------------------------

    static String str(JsonObject o, String k) {
        if (o == null || !o.has(k) || o.get(k).isJsonNull()) return "";
        JsonElement e = o.get(k);
        return e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static int num(JsonObject o, String k) {
        String s = str(o, k).trim();
        try { return s.isEmpty() ? 0 : (int) Double.parseDouble(s); } catch (NumberFormatException e) { return 0; }
    }

    static double dbl(JsonObject o, String k) {
        try { return Double.parseDouble(str(o, k).trim()); } catch (NumberFormatException e) { return 0; }
    }

    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) o.add((String) kv[i], GSON.toJsonTree(kv[i + 1]));
        return o;
    }

    static JsonObject data(JsonElement d) { JsonObject o = new JsonObject(); o.add("data", d); return o; }

    static JsonArray arr(List<JsonObject> l) { JsonArray a = new JsonArray(); for (JsonObject o : l) a.add(o); return a; }

    /** Copies the named keys from one object to another (absent keys as ""). */
    static JsonObject pick(JsonObject from, String... keys) {
        JsonObject o = new JsonObject();
        for (String k : keys) o.add(k, from.has(k) ? from.get(k).deepCopy() : GSON.toJsonTree(""));
        return o;
    }

    synchronized JsonObject first(String table, Predicate<JsonObject> p) {
        for (JsonObject o : table(table)) if (p.test(o)) return o;
        return null;
    }

    synchronized List<JsonObject> where(String table, Predicate<JsonObject> p) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject o : table(table)) if (p.test(o)) l.add(o);
        return l;
    }

    int nextId() { return ids.incrementAndGet(); }

    static String now() { return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()); }

    static String today() { return now().substring(0, 10); }

    JsonObject companyOf(JsonObject b) {
        JsonObject c = company();
        if (b.has("company_id") && num(b, "company_id") != num(c, "company_id")) throw new Refusal(SESSION_LOST);
        return c;
    }

    /** The signed-in employee a request speaks for; a lost session (logout, other device) refuses with IO_SER_99. */
    JsonObject me(JsonObject b) {
        companyOf(b);
        JsonObject e = null;
        if (!str(b, "emp_pin").isEmpty()) e = employee(str(b, "emp_pin"));
        if (e == null && b.has("emp_id")) e = first("employees", x -> num(x, "emp_id") == num(b, "emp_id"));
        if (e == null && b.has("user_id")) e = first("employees", x -> num(x, "user_id") == num(b, "user_id"));
        if (e == null || num(e, "status") != 1) throw new Refusal(SESSION_LOST);
        if (b.has("imei") && (str(e, "session_imei").isEmpty() || !str(e, "session_imei").equals(str(b, "imei")))) throw new Refusal(SESSION_LOST);
        return e;
    }

    /** An employee by pin, or a refusal with the given code. */
    JsonObject empOr(String pin, String code) {
        JsonObject e = employee(pin);
        if (e == null) throw new Refusal(code);
        return e;
    }

    JsonObject position(int id) { return first("positions", p -> num(p, "position_id") == id); }

    JsonObject location(int id) { return first("locations", p -> num(p, "location_id") == id); }

    /** An employee as the app's lists and details show one (data_emp, TargetEmployeeData, EmployeeRecordsData). */
    JsonObject empView(JsonObject e) {
        JsonObject o = pick(e, "emp_id", "emp_pin", "emp_name", "emp_nik", "emp_photo", "emp_gender", "emp_email",
                "emp_phone", "join_date", "company_id", "position_id", "location_id", "user_id", "status", "cloud_id",
                "device_finger", "device_face", "device_password", "device_privilege", "device_rfid", "device_vein");
        o.addProperty("company_id", num(company(), "company_id"));
        JsonObject p = position(num(e, "position_id")), l = location(num(e, "location_id"));
        o.addProperty("position_name", str(p, "position_name"));
        o.addProperty("location_name", str(l, "location_name"));
        o.addProperty("full_name", str(e, "emp_name"));
        o.addProperty("emp_name_with_pin", str(e, "emp_name") + " (" + str(e, "emp_pin") + ")");
        return o;
    }

    /** Stores a base64 photo (or "" / "-") and returns its absolute URL on this server, or "" for none. */
    String storePhoto(String b64) {
        if (b64 == null || b64.isEmpty() || b64.equals("-") || b64.startsWith("http")) return b64 == null ? "" : b64;
        String clean = b64.contains(",") ? b64.substring(b64.indexOf(',') + 1) : b64;
        byte[] bytes;
        try { bytes = Base64.getMimeDecoder().decode(clean); } catch (IllegalArgumentException e) { return ""; }
        return storeFile(bytes, "jpg");
    }

    String storeFile(byte[] bytes, String ext) {
        String name = "f" + nextId() + "." + ext;
        files.put(name, bytes);
        return base + "files/" + name;
    }

    static String mime(String name) {
        String n = name.toLowerCase();
        if (n.endsWith(".jpg") || n.endsWith(".jpeg")) return "image/jpeg";
        if (n.endsWith(".png")) return "image/png";
        if (n.endsWith(".pdf")) return "application/pdf";
        if (n.endsWith(".json")) return "application/json";
        if (n.endsWith(".html")) return "text/html; charset=utf-8";
        return "application/octet-stream";
    }

    // ---- lists: paging and filters shared by every list -------------------------------------------------------

    /** The paged envelope of API.md 1.4 over an already filtered list. */
    static JsonObject paged(List<JsonObject> all, JsonObject b) {
        int per = Math.max(1, num(b, "items_per_page") > 0 ? num(b, "items_per_page") : 10);
        int page = Math.max(1, num(b, "page"));
        int pages = (all.size() + per - 1) / per;
        JsonObject o = new JsonObject();
        o.addProperty("success", true);
        o.addProperty("logout", 0);
        o.addProperty("page", page);
        o.addProperty("total_page", pages);
        o.addProperty("total_data", all.size());
        o.add("data", arr(all.subList(Math.min(all.size(), (page - 1) * per), Math.min(all.size(), page * per))));
        return o;
    }

    static JsonObject filter(JsonObject b) {
        JsonElement f = b.get("filter");
        if (f != null && f.isJsonPrimitive()) {
            try { f = JsonParser.parseString(f.getAsString()); } catch (RuntimeException e) { return new JsonObject(); }
        }
        return f != null && f.isJsonObject() && num(f.getAsJsonObject(), "filter") == 1 ? f.getAsJsonObject() : new JsonObject();
    }

    /** True when the filter's date flag is off, or the value's day lies in start_date..end_date. */
    static boolean inDates(JsonObject f, String value) {
        if (num(f, "filter_date") != 1 || value.length() < 10) return true;
        String d = value.substring(0, 10), s = str(f, "start_date"), e = str(f, "end_date");
        if (e.isEmpty() || num(f, "date_option") == 1) e = s;
        return (s.isEmpty() || d.compareTo(s) >= 0) && (e.isEmpty() || d.compareTo(e) <= 0);
    }

    /** True when the filter's flag is off, or the record's int value is in the filter's array. */
    static boolean inSet(JsonObject f, String flag, String key, int value) {
        JsonElement set = f.get(key);
        // Android's org.json writes a java.util.List put into a JSONObject as its text, "[0, 2]"
        if (set != null && set.isJsonPrimitive()) try { set = JsonParser.parseString(set.getAsString()); } catch (RuntimeException e) { set = null; }
        if (num(f, flag) != 1 || set == null || !set.isJsonArray()) return true;
        for (JsonElement e : set.getAsJsonArray()) if (e.getAsInt() == value) return true;
        return false;
    }

    static boolean matches(JsonObject b, JsonObject rec, String... keys) {
        String s = str(b, "search").trim().toLowerCase();
        if (s.isEmpty()) return true;
        for (String k : keys) if (str(rec, k).toLowerCase().contains(s)) return true;
        return false;
    }

    static List<JsonObject> newestFirst(List<JsonObject> l, String key) {
        l.sort((a, c) -> str(c, key).compareTo(str(a, key)));
        return l;
    }

    /** A small HTML page (EWA, about pages, generated documents). */
    static JsonObject html(String title, String body) {
        return obj("type", "text/html; charset=utf-8", "text",
                "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h3>"
                        + title + "</h3>" + body + "</body></html>");
    }

    /** A one-page PDF with the given lines (payslips, guides). */
    static JsonObject pdf(String... lines) {
        StringBuilder text = new StringBuilder("BT /F1 12 Tf 50 780 Td 16 TL");
        for (String l : lines) text.append(" (").append(l.replace("(", "[").replace(")", "]")).append(") '");
        text.append(" ET");
        String[] objs = {"<< /Type /Catalog /Pages 2 0 R >>", "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Contents 4 0 R /Resources << /Font << /F1 5 0 R >> >> >>",
                "<< /Length " + text.length() + " >>\nstream\n" + text + "\nendstream",
                "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>"};
        StringBuilder p = new StringBuilder("%PDF-1.4\n");
        List<Integer> offs = new ArrayList<>();
        for (int i = 0; i < objs.length; i++) { offs.add(p.length()); p.append(i + 1).append(" 0 obj\n").append(objs[i]).append("\nendobj\n"); }
        int xref = p.length();
        p.append("xref\n0 ").append(objs.length + 1).append("\n0000000000 65535 f \n");
        for (int o : offs) p.append(String.format("%010d 00000 n \n", o));
        p.append("trailer\n<< /Size ").append(objs.length + 1).append(" /Root 1 0 R >>\nstartxref\n").append(xref).append("\n%%EOF\n");
        return obj("type", "application/pdf", "bytes", Base64.getEncoder().encodeToString(p.toString().getBytes(StandardCharsets.ISO_8859_1)));
    }

}
