// Stand-in for a WR (wireless report) attendance device on the local network: a TCP socket that takes a
// JSON command (written with no line end) and answers with one JSON object on one line, as the app's WR
// screens expect. Answers get_dev_info, get_user_info, get_userlist, get_record_info and the report file
// steps (generate_ssr_file, check_status, get_ssr_file, delete_ssr_file) from the device seeded in seed.json.
// Listens on 127.0.0.1 only, on the device's port 8001 when it is free (a free port otherwise); a connection stays
// open until the app closes it.
package standin.wr;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.Writer;
import java.io.OutputStreamWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class WrDevice {

    private final JsonObject seed;
    /** Report files the device holds, by name; lastFile is the one check_status tells of. */
    private final Map<String, byte[]> files = new ConcurrentHashMap<>();
    private final Set<Socket> open = ConcurrentHashMap.newKeySet();
    private volatile String lastFile;
    private ServerSocket server;
    private Thread acceptor;

    public WrDevice() {
        this(JsonParser.parseReader(new InputStreamReader(
                WrDevice.class.getResourceAsStream("seed.json"), StandardCharsets.UTF_8)).getAsJsonObject());
    }

    public WrDevice(JsonObject seed) {
        this.seed = seed;
    }

    public void start() throws IOException {
        try {
            server = new ServerSocket(8001, 50, InetAddress.getByName("127.0.0.1"));
        } catch (IOException taken) {
            server = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        }
        accept();
    }

    /** Answers again, on the same port and with the files it holds, after {@link #stop()}. */
    public void restart() throws IOException {
        server = new ServerSocket(server.getLocalPort(), 50, InetAddress.getByName("127.0.0.1"));
        accept();
    }

    private void accept() {
        ServerSocket server = this.server;
        acceptor = new Thread(() -> {
            while (!server.isClosed()) {
                try {
                    Socket s = server.accept();
                    open.add(s);
                    Thread c = new Thread(() -> serve(s), "wr-standin-conn");
                    c.setDaemon(true);
                    c.start();
                } catch (IOException e) {
                    // closed by stop()
                }
            }
        }, "wr-standin");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    public int port() {
        return server.getLocalPort();
    }

    public void stop() {
        try {
            if (server != null) server.close();
            for (Socket s : open) s.close();
            if (acceptor != null) acceptor.join(2000);
        } catch (IOException | InterruptedException e) {
            // already closed
        }
    }

    /** The device QR's plain JSON (type 801), pointing at this device. */
    public String qrJson() {
        JsonObject qr = seed.getAsJsonObject("qr").deepCopy();
        qr.addProperty("ip_address", "127.0.0.1");
        qr.addProperty("port", port());
        return qr.toString();
    }

    /** Reads JSON objects off the stream by brace matching and answers each with one line. */
    private void serve(Socket s) {
        try (s) {
            s.setSoTimeout(300_000);
            Reader in = new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8);
            Writer out = new OutputStreamWriter(s.getOutputStream(), StandardCharsets.UTF_8);
            StringBuilder sb = new StringBuilder();
            int depth = 0, c;
            boolean inString = false, escaped = false;
            while ((c = in.read()) != -1) {
                char ch = (char) c;
                if (depth == 0 && ch != '{') continue;
                sb.append(ch);
                if (inString) {
                    if (escaped) escaped = false;
                    else if (ch == '\\') escaped = true;
                    else if (ch == '"') inString = false;
                } else if (ch == '"') {
                    inString = true;
                } else if (ch == '{') {
                    depth++;
                } else if (ch == '}' && --depth == 0) {
                    try {
                        out.write(answer(JsonParser.parseString(sb.toString()).getAsJsonObject()) + "\n");
                        out.flush();
                    } catch (RuntimeException e) {
                        // not a command: no answer
                    }
                    sb.setLength(0);
                }
            }
        } catch (IOException e) {
            // peer gone or idle too long
        } finally {
            open.remove(s);
        }
    }

    private JsonObject answer(JsonObject cmd) {
        String command = str(cmd, "command");
        JsonObject r = new JsonObject();
        r.addProperty("command", command);
        switch (command) {
            case "get_dev_info":
                r.addProperty("dev_sn", str(seed, "serial_number"));
                r.addProperty("dev_bs_sn", str(seed, "cloud_id"));
                r.addProperty("fw", str(seed, "fw"));
                r.addProperty("record", seed.getAsJsonArray("records").size());
                r.addProperty("users", seed.getAsJsonArray("users").size());
                r.addProperty("time", LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyyMMddHHmmss")));
                return r;
            case "get_user_info": {
                JsonObject u = user(str(cmd, "user_id"));
                if (u == null) return fail(r, "user not found");
                int backup = cmd.has("backup_number") ? cmd.get("backup_number").getAsInt() : -1;
                for (String k : new String[]{"user_id", "user_name", "user_priv", "enable_flag"}) r.addProperty(k, str(u, k));
                JsonArray data = new JsonArray();
                JsonArray fingers = u.getAsJsonArray("fingers");
                for (int i = 0; i < fingers.size(); i++) template(data, backup, i, fingers.get(i).getAsString());
                if (!str(u, "password").isEmpty()) template(data, backup, 10, str(u, "password"));
                if (!str(u, "card").isEmpty()) template(data, backup, 11, str(u, "card"));
                r.add("data", data);
                return r;
            }
            case "get_userlist": {
                JsonArray list = new JsonArray();
                for (JsonElement e : seed.getAsJsonArray("users")) {
                    JsonObject u = e.getAsJsonObject(), o = new JsonObject();
                    o.addProperty("user_id", str(u, "user_id"));
                    o.addProperty("user_name", str(u, "user_name"));
                    o.addProperty("card", str(u, "card").isEmpty() ? 0 : 1);
                    o.addProperty("fingers", u.getAsJsonArray("fingers").size());
                    o.addProperty("pwd", str(u, "password").isEmpty() ? 0 : 1);
                    o.addProperty("user_priv", str(u, "user_priv"));
                    list.add(o);
                }
                r.add("user_list", list);
                return r;
            }
            case "get_record_info": {
                List<JsonObject> logs = logs(str(cmd, "user_id"), str(cmd, "start_date"), str(cmd, "end_date"));
                int index = Math.max(0, cmd.has("index") ? cmd.get("index").getAsInt() : 0);
                int count = cmd.has("count") ? cmd.get("count").getAsInt() : logs.size();
                JsonArray page = new JsonArray();
                for (int i = index; i < Math.min(logs.size(), index + count); i++) page.add(logs.get(i));
                r.add("logs", page);
                return r;
            }
            case "generate_ssr_file": {
                LocalDate from, to;
                try {
                    from = LocalDate.parse(str(cmd, "start_date"));
                    to = LocalDate.parse(str(cmd, "end_date"));
                } catch (RuntimeException e) {
                    lastFile = null;
                    return fail(r, "invalid date");
                }
                if (to.isBefore(from)) {
                    lastFile = null;
                    return fail(r, "invalid date");
                }
                String name = "SSR_" + from.toString().replace("-", "") + "_" + to.toString().replace("-", "") + ".xls";
                files.put(name, report(from, to));
                lastFile = name;
                r.addProperty("result", true);
                return r;
            }
            case "check_status": {
                String name = lastFile;
                if (name == null || !files.containsKey(name)) {
                    r.addProperty("status", "no file");
                    return r;
                }
                r.addProperty("status", "has been generated");
                r.addProperty("file_name", name);
                r.addProperty("file_size", files.get(name).length);
                return r;
            }
            case "get_ssr_file": {
                byte[] file = files.get(str(cmd, "file_name"));
                if (file == null) return fail(r, "file not found");
                int index = Math.min(file.length, Math.max(0, cmd.has("index") ? cmd.get("index").getAsInt() : 0));
                int count = cmd.has("count") ? cmd.get("count").getAsInt() : file.length;
                int end = Math.min(file.length, index + Math.max(0, count));
                r.addProperty("file_name", str(cmd, "file_name"));
                r.addProperty("file_content", Base64.getEncoder().encodeToString(java.util.Arrays.copyOfRange(file, index, end)));
                return r;
            }
            case "delete_ssr_file": {
                String name = str(cmd, "file_name");
                if (files.remove(name) == null) return fail(r, "file not found");
                if (name.equals(lastFile)) lastFile = null;
                r.addProperty("result", true);
                return r;
            }
            default:
                return fail(r, "unknown command");
        }
    }

    /** The device's attendance records, oldest first, for one user ("" = all) and dates ("" = open). */
    private List<JsonObject> logs(String userId, String start, String end) {
        String from = start.replace("-", ""), to = end.replace("-", "");
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : seed.getAsJsonArray("records")) {
            JsonObject rec = e.getAsJsonObject();
            String day = LocalDate.now().minusDays(rec.get("days_ago").getAsInt()).toString().replace("-", "");
            if (!userId.isEmpty() && !userId.equals(str(rec, "user_id"))) continue;
            if ((!from.isEmpty() && day.compareTo(from) < 0) || (!to.isEmpty() && day.compareTo(to) > 0)) continue;
            JsonObject o = new JsonObject();
            o.addProperty("user_id", str(rec, "user_id"));
            o.addProperty("log_time", day + str(rec, "time").replace(":", ""));
            o.addProperty("verify_mode", str(rec, "verify_mode"));
            o.addProperty("io_mode", str(rec, "io_mode"));
            list.add(o);
        }
        list.sort(Comparator.comparing(o -> str(o, "log_time")));
        return list;
    }

    /** A tab-separated sheet: per user and day in the range, the first and last scan and the scan count. */
    private byte[] report(LocalDate from, LocalDate to) {
        StringBuilder sb = new StringBuilder("Attendance report\t" + str(seed, "serial_number") + "\t" + from + "\t" + to + "\n");
        sb.append("User ID\tName\tDate\tFirst scan\tLast scan\tScans\n");
        for (JsonElement e : seed.getAsJsonArray("users")) {
            JsonObject u = e.getAsJsonObject();
            for (LocalDate d = from; !d.isAfter(to); d = d.plusDays(1)) {
                List<JsonObject> day = logs(str(u, "user_id"), d.toString(), d.toString());
                if (day.isEmpty()) continue;
                sb.append(str(u, "user_id")).append('\t').append(str(u, "user_name")).append('\t').append(d).append('\t')
                        .append(clock(day.get(0))).append('\t').append(clock(day.get(day.size() - 1))).append('\t')
                        .append(day.size()).append('\n');
            }
        }
        return sb.toString().getBytes(StandardCharsets.UTF_8);
    }

    private static String clock(JsonObject log) {
        String t = str(log, "log_time");
        return t.substring(8, 10) + ":" + t.substring(10, 12) + ":" + t.substring(12, 14);
    }

    private static void template(JsonArray data, int backup, int number, String enroll) {
        if (backup >= 0 && backup != number) return;
        JsonObject t = new JsonObject();
        t.addProperty("backup_number", number);
        t.addProperty("enroll_data", enroll);
        data.add(t);
    }

    private JsonObject user(String userId) {
        for (JsonElement e : seed.getAsJsonArray("users")) {
            if (str(e.getAsJsonObject(), "user_id").equals(userId)) return e.getAsJsonObject();
        }
        return null;
    }

    private static JsonObject fail(JsonObject r, String reason) {
        r.addProperty("result", false);
        r.addProperty("reason", reason);
        return r;
    }

    private static String str(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }

    /** Standalone: starts on 127.0.0.1 (port 8001 when free) and prints the port and the QR's plain JSON. */
    public static void main(String[] args) throws Exception {
        WrDevice d = new WrDevice();
        d.start();
        System.out.println("WR device stand-in on 127.0.0.1:" + d.port() + "\nQR 801 data: " + d.qrJson());
        Thread.currentThread().join();
    }
}
