// Stand-in for the desktop attendance software on the local network that the app's desktop mode reads
// (http://ip:port/, every request and reply body in the app's Fin encoding): ping, login, logout,
// scanlog/list, daily_report/list and summary_report/list, computed from the seeded scan logs in seed.json.
// Listens on 127.0.0.1 only, on a free port.
package standin.desktop;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

public class DesktopServer {

    private final JsonObject seed;
    /** Logins the server holds, by PIN: the login request as the app sent it, less the password (logout removes it). */
    private final Map<String, JsonObject> sessions = new ConcurrentHashMap<>();
    /** Every request the server answered, by path, as the app sent it (decoded). */
    private final Map<String, List<JsonObject>> requests = new ConcurrentHashMap<>();
    private HttpServer server;
    private int port;

    public DesktopServer() {
        this(JsonParser.parseReader(new InputStreamReader(
                DesktopServer.class.getResourceAsStream("seed.json"), StandardCharsets.UTF_8)).getAsJsonObject());
    }

    public DesktopServer(JsonObject seed) {
        this.seed = seed;
    }

    public void start() throws IOException {
        listen(0);
    }

    /** Answers again, on the same port and with the sessions it holds, after {@link #stop()}. */
    public void restart() throws IOException {
        listen(port);
    }

    private void listen(int on) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), on), 0);
        port = server.getAddress().getPort();
        server.createContext("/", this::handle);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "desktop-standin");
            t.setDaemon(true);
            return t;
        }));
        server.start();
    }

    public int port() {
        return port;
    }

    public void stop() {
        if (server != null) server.stop(0);
    }

    /** The desktop QR's plain JSON (types 501/601), pointing at this server. */
    public String qrJson() {
        JsonObject qr = seed.getAsJsonObject("qr").deepCopy();
        qr.addProperty("ip_address", "127.0.0.1");
        qr.addProperty("port", port());
        return qr.toString();
    }

    public JsonObject session(String pin) {
        return sessions.get(pin);
    }

    /** The requests made to that path so far, oldest first. */
    public List<JsonObject> requests(String path) {
        return requests.getOrDefault(path, new ArrayList<>());
    }

    public static String encode(String text) {
        String b = Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8));
        return "FIN" + b.substring(b.length() - 4) + b.substring(4, b.length() - 4) + b.substring(0, 4) + "SPOT";
    }

    public static String decode(String data) {
        String b = data.trim();
        b = b.substring(3, b.length() - 4);
        b = b.substring(b.length() - 4) + b.substring(4, b.length() - 4) + b.substring(0, 4);
        return new String(Base64.getDecoder().decode(b), StandardCharsets.UTF_8);
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().replaceAll("^/+|/+$", "");
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        JsonObject reply;
        try {
            JsonObject req = JsonParser.parseString(decode(body)).getAsJsonObject();
            requests.computeIfAbsent(path, k -> new java.util.concurrent.CopyOnWriteArrayList<>()).add(req);
            switch (path) {
                case "ping": reply = ok(); break;
                case "login": reply = login(req); break;
                case "logout": sessions.remove(str(req, "pin")); reply = ok(); break;
                case "scanlog/list": reply = page(req, scanlogs(str(req, "pin"), from(req), to(req))); break;
                case "daily_report/list": reply = page(req, daily(str(req, "pin"), from(req), to(req))); break;
                case "summary_report/list": reply = summary(req); break;
                default: reply = null;
            }
        } catch (RuntimeException e) {
            reply = error("IO_APK_2");
        }
        byte[] out = reply == null ? new byte[0] : encode(reply.toString()).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
        ex.sendResponseHeaders(reply == null ? 404 : 200, out.length == 0 ? -1 : out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private JsonObject login(JsonObject req) {
        JsonObject user = user(str(req, "pin"));
        if (user == null) return error("IO_DESKTOP_LOGIN_SCAN_1");
        if (!str(user, "password").equals(str(req, "password"))) return error("IO_DESKTOP_LOGIN_SCAN_2");
        if (req.has("app_id") && req.get("app_id").getAsInt() != seed.getAsJsonObject("qr").get("app_id").getAsInt()) {
            return error("IO_DESKTOP_LOGIN_SCAN_3");
        }
        JsonObject session = req.deepCopy();
        session.remove("password");
        sessions.put(str(user, "pin"), session);
        JsonObject data = user.deepCopy();
        data.remove("password");
        JsonObject r = ok();
        r.add("data", data);
        return r;
    }

    /** The user's scans between the dates, newest first. */
    private List<JsonObject> scanlogs(String pin, LocalDate from, LocalDate to) {
        List<JsonObject> list = new ArrayList<>();
        JsonObject user = user(pin);
        if (user == null) return list;
        for (JsonElement e : seed.getAsJsonArray("scanlogs")) {
            JsonObject s = e.getAsJsonObject();
            LocalDate d = LocalDate.now().minusDays(s.get("days_ago").getAsInt());
            if (!str(s, "pin").equals(pin) || d.isBefore(from) || d.isAfter(to)) continue;
            JsonObject row = new JsonObject();
            row.addProperty("scan_date", d + " " + str(s, "time"));
            for (String k : new String[]{"pin", "nama", "nik", "jabatan", "departemen", "kantor"}) row.addProperty(k, str(user, k));
            row.addProperty("sn", str(s, "sn"));
            row.addProperty("device_name", "");
            for (JsonElement dev : seed.getAsJsonArray("devices")) {
                if (str(dev.getAsJsonObject(), "sn").equals(str(s, "sn"))) row.addProperty("device_name", str(dev.getAsJsonObject(), "device_name"));
            }
            row.addProperty("verify_mode", str(s, "verify_mode"));
            row.addProperty("io_mode", str(s, "io_mode"));
            list.add(row);
        }
        list.sort(Comparator.comparing((JsonObject o) -> str(o, "scan_date")).reversed());
        return list;
    }

    /** One row per day from the end date (at most today) back to the start date. */
    private List<JsonObject> daily(String pin, LocalDate from, LocalDate to) {
        List<JsonObject> rows = new ArrayList<>();
        JsonObject user = user(pin);
        if (user == null) return rows;
        JsonObject shift = seed.getAsJsonObject("shift");
        for (LocalDate d = to.isAfter(LocalDate.now()) ? LocalDate.now() : to; !d.isBefore(from); d = d.minusDays(1)) {
            boolean workday = false;
            for (JsonElement w : shift.getAsJsonArray("work_days")) workday |= w.getAsInt() == d.getDayOfWeek().getValue();
            String in = null, out = null, breakOut = null, breakIn = null, otIn = null, otOut = null;
            List<JsonObject> scans = scanlogs(pin, d, d);
            for (int i = scans.size() - 1; i >= 0; i--) {
                String t = str(scans.get(i), "scan_date").substring(11, 16), io = str(scans.get(i), "io_mode");
                if (io.equals("0") && in == null) in = t;
                if (io.equals("1")) out = t;
                if (io.equals("2") && breakOut == null) breakOut = t;
                if (io.equals("3")) breakIn = t;
                if (io.equals("4") && otIn == null) otIn = t;
                if (io.equals("5")) otOut = t;
            }
            JsonObject permit = null;
            for (JsonElement p : seed.getAsJsonArray("permits")) {
                JsonObject o = p.getAsJsonObject();
                if (str(o, "pin").equals(pin) && LocalDate.now().minusDays(o.get("days_ago").getAsInt()).equals(d)) permit = o;
            }
            String clockIn = str(shift, "jam_masuk"), clockOut = str(shift, "jam_pulang");
            int rest = breakOut != null && breakIn != null ? min(breakIn) - min(breakOut) : 0;
            JsonObject r = new JsonObject();
            for (String k : new String[]{"pin", "nama", "nik", "jabatan", "departemen", "kantor"}) r.addProperty(k, str(user, k));
            r.addProperty("tanggal_shift", d.toString());
            r.addProperty("nama_shift", workday ? str(shift, "nama_shift") : "");
            r.addProperty("jam_masuk", workday ? clockIn : "");
            r.addProperty("jam_pulang", workday ? clockOut : "");
            r.addProperty("scan_masuk", in == null ? "" : in);
            r.addProperty("scan_pulang", out == null ? "" : out);
            r.addProperty("terlambat", workday && in != null && min(in) > min(clockIn) ? hhmm(min(in) - min(clockIn)) : "");
            r.addProperty("pulang_cepat", workday && out != null && min(out) < min(clockOut) ? hhmm(min(clockOut) - min(out)) : "");
            r.addProperty("durasi_kerja", in != null && out != null ? hhmm(min(out) - min(in) - rest) : "");
            r.addProperty("istirahat", rest > 0 ? hhmm(rest) : "");
            int breakMinutes = shift.get("istirahat_menit").getAsInt();
            r.addProperty("istirahat_lebih", rest > breakMinutes ? hhmm(rest - breakMinutes) : "");
            r.addProperty("istirahat_lembur", "");
            r.addProperty("lembur_diluar_shift", otIn != null && otOut != null ? hhmm(min(otOut) - min(otIn)) : "");
            r.addProperty("lembur_shift", "0");
            r.addProperty("libur_rutin", workday ? "0" : "1");
            r.addProperty("libur_umum", "0");
            r.addProperty("libur", workday ? "0" : "1");
            r.addProperty("hadir", in != null || out != null ? "1" : "0");
            r.addProperty("tidak_hadir", workday && in == null && out == null && permit == null ? "1" : "0");
            r.addProperty("izin", permit != null ? "1" : "0");
            r.addProperty("jenis_izin", permit != null ? str(permit, "jenis_izin") : "");
            r.addProperty("keterangan", permit != null ? str(permit, "keterangan") : "");
            r.addProperty("kode_izin", permit != null ? str(permit, "izin") : "");
            rows.add(r);
        }
        return rows;
    }

    private JsonObject summary(JsonObject req) {
        String pin = str(req, "pin");
        List<JsonObject> rows = daily(pin, from(req), to(req));
        JsonObject r = ok();
        r.addProperty("logout", user(pin) == null ? "1" : "0");
        JsonObject s = new JsonObject();
        if (!rows.isEmpty()) {
            JsonObject user = user(pin);
            for (String k : new String[]{"pin", "nama", "nik", "jabatan", "departemen", "kantor"}) s.addProperty(k, str(user, k));
            int workdays = 0, present = 0, work = 0, late = 0, lateMin = 0, early = 0, earlyMin = 0, overBreak = 0, overBreakMin = 0,
                    overtime = 0, off = 0, absent = 0, noIn = 0, noOut = 0, permits = 0;
            Map<String, Integer> byType = new java.util.LinkedHashMap<>();
            for (JsonElement k : seed.getAsJsonArray("izin_keys")) byType.put(k.getAsString(), 0);
            for (JsonObject d : rows) {
                if (str(d, "libur").equals("0")) workdays++;
                if (str(d, "hadir").equals("1")) {
                    present++;
                    if (str(d, "scan_masuk").isEmpty()) noIn++;
                    if (str(d, "scan_pulang").isEmpty()) noOut++;
                }
                work += min(str(d, "durasi_kerja"));
                if (!str(d, "terlambat").isEmpty()) { late++; lateMin += min(str(d, "terlambat")); }
                if (!str(d, "pulang_cepat").isEmpty()) { early++; earlyMin += min(str(d, "pulang_cepat")); }
                if (!str(d, "istirahat_lebih").isEmpty()) { overBreak++; overBreakMin += min(str(d, "istirahat_lebih")); }
                overtime += min(str(d, "lembur_diluar_shift"));
                if (str(d, "libur").equals("1")) off++;
                if (str(d, "tidak_hadir").equals("1")) absent++;
                if (str(d, "izin").equals("1")) { permits++; byType.merge(str(d, "kode_izin"), 1, Integer::sum); }
            }
            s.addProperty("hadir_kerja", String.valueOf(workdays));
            s.addProperty("total_kehadiran", String.valueOf(present));
            s.addProperty("durasi_hadir_kerja", hhmm(work));
            s.addProperty("terlambat", String.valueOf(late));
            s.addProperty("durasi_terlambat", hhmm(lateMin));
            s.addProperty("pulang_awal", String.valueOf(early));
            s.addProperty("durasi_pulang_awal", hhmm(earlyMin));
            s.addProperty("istirahat_lebih", String.valueOf(overBreak));
            s.addProperty("durasi_istirahat_lebih", hhmm(overBreakMin));
            s.addProperty("durasi_lembur", hhmm(overtime));
            s.addProperty("libur", String.valueOf(off));
            s.addProperty("tidak_hadir", String.valueOf(absent));
            s.addProperty("tidak_scan_masuk", String.valueOf(noIn));
            s.addProperty("tidak_scan_pulang", String.valueOf(noOut));
            s.addProperty("izin", String.valueOf(permits));
            byType.forEach((k, v) -> s.addProperty(k, String.valueOf(v)));
        }
        r.add("data", s);
        return r;
    }

    private JsonObject page(JsonObject req, List<JsonObject> all) {
        int perPage = Math.max(1, req.has("items_per_page") ? req.get("items_per_page").getAsInt() : 20);
        int page = Math.max(1, req.has("page") ? req.get("page").getAsInt() : 1);
        JsonArray data = new JsonArray();
        for (int i = (page - 1) * perPage; i < Math.min(all.size(), page * perPage); i++) data.add(all.get(i));
        JsonObject r = ok();
        r.addProperty("logout", user(str(req, "pin")) == null ? "1" : "0");
        r.add("app_id", seed.getAsJsonObject("qr").get("app_id"));
        r.addProperty("page", page);
        r.addProperty("total_page", (all.size() + perPage - 1) / perPage);
        r.addProperty("total_data", all.size());
        r.add("data", data);
        return r;
    }

    private JsonObject user(String pin) {
        for (JsonElement e : seed.getAsJsonArray("users")) {
            if (str(e.getAsJsonObject(), "pin").equals(pin)) return e.getAsJsonObject();
        }
        return null;
    }

    private static LocalDate from(JsonObject req) {
        return str(req, "start_date").isEmpty() ? LocalDate.now() : LocalDate.parse(str(req, "start_date"));
    }

    private static LocalDate to(JsonObject req) {
        return str(req, "end_date").isEmpty() ? LocalDate.now() : LocalDate.parse(str(req, "end_date"));
    }

    private static String str(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }

    /** "HH:mm" or "HH:mm:ss" to minutes; "" is 0. */
    private static int min(String t) {
        if (t.isEmpty()) return 0;
        String[] p = t.split(":");
        return Integer.parseInt(p[0]) * 60 + Integer.parseInt(p[1]);
    }

    private static String hhmm(int minutes) {
        return String.format("%02d:%02d", minutes / 60, minutes % 60);
    }

    private static JsonObject ok() {
        JsonObject r = new JsonObject();
        r.addProperty("success", true);
        return r;
    }

    private static JsonObject error(String code) {
        JsonObject r = new JsonObject();
        r.addProperty("success", false);
        r.addProperty("error_code", code);
        return r;
    }

    /** Standalone: starts on a free port of 127.0.0.1 and prints the port and the QR's plain JSON. */
    public static void main(String[] args) throws Exception {
        DesktopServer s = new DesktopServer();
        s.start();
        System.out.println("desktop stand-in on 127.0.0.1:" + s.port() + "\nQR 501/601 data: " + s.qrJson());
        Thread.currentThread().join();
    }
}
