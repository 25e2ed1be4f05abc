// Stands in for the HR backend's sign-in, device binding and registration endpoints (API.md 3.1, 3.17), and the
// legacy app-id login.
package standin.hr;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.List;

import static standin.hr.HrApiServer.*;

class HrLogin {
    private final HrApiServer s;

    HrLogin(HrApiServer s) { this.s = s; }

    void register() {
        s.route("login", this::legacyLogin);
        s.route("login/check_company", this::checkCompany);
        s.route("login/check_employee", this::checkEmployee);
        s.route("login/upload_face_photo", this::uploadFacePhoto);
        s.route("login/verification_data", this::verificationData);
        s.route("login/check_device", this::checkDevice);
        s.route("login/check_face_template", this::checkFaceTemplate);
        s.route("login/check_face_template_verification", this::checkFaceTemplate);
        s.route("login/update_token", this::updateToken);
        s.route("login/logout", this::logout);
        s.route("login/register", this::registerCompany);
        s.route("login/register_wr", this::registerWr);
        s.route("login/login_wr_device_data", this::wrDeviceData);
        s.route("login/login_wr_owner_data", this::wrOwnerData);
        s.route("phone_verification/check", this::phoneCheck);
        s.route("phone_verification/store", this::phoneStore);
        s.route("print/idcard", this::idCard);
        s.route("master_data/province", r -> data(arr(s.where("provinces", p -> true))));
        s.route("master_data/city", r -> data(arr(s.where("cities", c -> str(c, "province").equals(str(r.b, "kode"))))));
        s.route("master_data/showroom", r -> data(arr(s.where("showrooms", x -> num(x, "active") == 1))));
        s.page("doc/idcard/", this::idCardPage);
        s.page("customer/register", r -> html("Device registration", "<p>Cloud ID: " + r.query.getOrDefault("cloud_id", "")
                + "</p><p>Registered checks: " + s.where("device_checks", d -> str(d, "cloud_id").equals(r.query.get("cloud_id"))).size() + "</p>"));
    }

    /** Legacy LoginActivity: an employee's app id (8+ characters); the login data (as verification_data) plus the old fields. */
    JsonObject legacyLogin(Req r) {
        String appId = str(r.b, "app_id");
        JsonObject e = appId.length() < 8 ? null : s.first("employees", x -> str(x, "app_id").equals(appId));
        if (e == null) throw new Refusal("IO_SER_LOGIN_SCAN_2");
        JsonObject u = dataUser(e, str(r.b, "app_imei"));
        for (java.util.Map.Entry<String, JsonElement> x : s.empView(e).entrySet()) u.add(x.getKey(), x.getValue());
        JsonObject l = s.location(num(e, "location_id"));
        u.addProperty("account_id", num(e, "user_id"));
        u.addProperty("app_id", appId);
        u.addProperty("app_imei", str(r.b, "app_imei"));
        u.addProperty("app_android_id", str(r.b, "app_android_id"));
        u.addProperty("app_is_logged_in", 1);
        u.addProperty("location_latitude", dbl(l, "latitude"));
        u.addProperty("location_longitude", dbl(l, "longitude"));
        u.addProperty("location_radius", num(l, "radius"));
        u.addProperty("zone_name", str(s.company(), "zone_name"));
        for (java.util.Map.Entry<String, JsonElement> x : flags(e).entrySet()) u.add(x.getKey(), x.getValue());
        return data(u);
    }

    JsonObject checkCompany(Req r) {
        JsonObject c = s.company();
        if (!str(c, "company_id").equals(str(r.b, "company_id").trim()) || num(c, "billing_status") == 2)
            throw new Refusal("IO_SER_LOGIN_SCAN_1");
        return data(pick(c, "company_id", "company_name", "company_address", "logo_app"));
    }

    /** PIN and password check: unknown company 1, unknown PIN 2, wrong password 3, inactive employee 4. */
    JsonObject checkEmployee(Req r) {
        JsonObject c = s.company();
        if (num(r.b, "company_id") != num(c, "company_id")) throw new Refusal("IO_SER_LOGIN_SCAN_1");
        JsonObject e = s.empOr(str(r.b, "pin").trim(), "IO_SER_LOGIN_SCAN_2");
        if (!str(e, "password").equals(str(r.b, "password"))) throw new Refusal("IO_SER_LOGIN_SCAN_3");
        if (num(e, "status") != 1) throw new Refusal("IO_SER_LOGIN_SCAN_4");
        JsonObject d = new JsonObject();
        d.addProperty("user_id", num(e, "user_id"));
        d.addProperty("app_scan_face_recognition", num(flags(e), "app_scan_face_recognition"));
        d.add("data_company", pick(c, "company_id", "company_name", "company_address"));
        d.add("data_emp", pick(s.empView(e), "emp_id", "emp_pin", "emp_nik", "emp_name", "position_name", "location_name"));
        d.add("data_face", faces(num(e, "user_id"), false));
        return data(d);
    }

    JsonArray faces(int userId, boolean templates) {
        List<JsonObject> l = s.where("faces", f -> num(f, "user_id") == userId);
        l.sort((a, b) -> num(a, "index_nr") - num(b, "index_nr"));
        JsonArray a = new JsonArray();
        for (JsonObject f : l) {
            JsonObject o = pick(f, "index_nr", "file_name", "full_path", "created_at");
            if (templates) o.addProperty("full_path_template", str(f, "template").isEmpty() ? "{}" : str(f, "template"));
            a.add(o);
        }
        return a;
    }

    JsonObject uploadFacePhoto(Req r) {
        int user = num(r.b, "user_id"), index = num(r.b, "index_nr");
        if (s.first("employees", e -> num(e, "user_id") == user) == null) throw new Refusal("IO_SER_LOGIN_SCAN_2");
        if (index < 1 || index > 12) throw new Refusal("IO_SER_2");
        String url = s.storePhoto(str(r.b, "photo"));
        if (url.isEmpty()) throw new Refusal("IO_SER_3");
        s.table("faces").removeIf(f -> num(f, "user_id") == user && num(f, "index_nr") == index);
        s.table("faces").add(obj("user_id", user, "index_nr", index, "file_name", url.substring(url.lastIndexOf('/') + 1),
                "full_path", url, "template", str(r.b, "template"), "source", num(r.b, "source"), "created_at", now()));
        return data(faces(user, false));
    }

    JsonObject checkFaceTemplate(Req r) {
        JsonObject e = s.me(r.b);
        return data(faces(num(e, "user_id"), r.path.endsWith("verification")));
    }

    /** Completes a sign-in (PIN flow by emp_id, owner QR 401 by user_id, relogin): binds the device, returns DataUser. */
    JsonObject verificationData(Req r) {
        JsonObject c = s.company();
        if (num(r.b, "company_id") != num(c, "company_id")) throw new Refusal("IO_SER_LOGIN_SCAN_1");
        boolean owner = num(r.b, "qr_type") == 401;
        int id = num(r.b, "emp_id");
        JsonObject e = s.first("employees", x -> num(x, owner ? "user_id" : "emp_id") == id);
        if (e == null) throw new Refusal("IO_SER_LOGIN_SCAN_2");
        if (owner && num(e, "user_type") != 5) throw new Refusal("IO_SER_LOGIN_SCAN_5");
        if (num(e, "status") != 1) throw new Refusal("IO_SER_LOGIN_SCAN_4");
        String imei = str(r.b, "imei");
        if (imei.isEmpty()) throw new Refusal("IO_SER_LOGIN_SCAN_DEVICE_2");
        if (num(c, "lock_device") == 1 && !str(e, "device_imei").isEmpty() && !str(e, "device_imei").equals(imei))
            throw new Refusal("IO_SER_LOGIN_SCAN_DEVICE_1");
        e.addProperty("device_imei", imei);
        e.addProperty("session_imei", imei);
        e.addProperty("fcm_token", str(r.b, "fcm_token"));
        e.addProperty("last_login", now());
        s.table("logins").add(obj("emp_pin", str(e, "emp_pin"), "imei", imei, "qr_type", num(r.b, "qr_type"),
                "android_id", str(r.b, "android_id"), "created_at", now()));
        JsonObject out = data(dataUser(e, imei));
        if (s.seed.has("schedule")) out.add("schedule", s.seed.get("schedule"));
        return out;
    }

    /** The feature flags of an employee: the company's defaults, then the employee's own. */
    JsonObject flags(JsonObject e) {
        JsonObject f = s.seed.getAsJsonObject("app_defaults").deepCopy();
        if (e.has("app")) for (java.util.Map.Entry<String, JsonElement> x : e.getAsJsonObject("app").entrySet()) f.add(x.getKey(), x.getValue());
        return f;
    }

    JsonObject dataUser(JsonObject e, String imei) {
        JsonObject u = new JsonObject();
        u.addProperty("user_id", num(e, "user_id"));
        u.addProperty("user_type", num(e, "user_type"));
        u.addProperty("user_full_name", str(e, "emp_name"));
        u.addProperty("user_phone", str(e, "user_phone"));
        u.addProperty("user_phone_code", str(e, "user_phone_code"));
        u.addProperty("app_imei", imei);
        u.addProperty("firebase_email", "-");
        u.addProperty("firebase_password", "-");
        u.addProperty("app_have_face", s.where("faces", f -> num(f, "user_id") == num(e, "user_id")).size() >= 12 ? 1 : 0);
        for (java.util.Map.Entry<String, JsonElement> x : flags(e).entrySet()) u.add(x.getKey(), x.getValue());
        JsonObject c = s.company().deepCopy();
        c.remove("zone_name");
        u.add("data_company", c);
        JsonObject d = s.empView(e);
        JsonObject l = s.location(num(e, "location_id"));
        d.addProperty("location_latitude", dbl(l, "latitude"));
        d.addProperty("location_longitude", dbl(l, "longitude"));
        d.addProperty("location_radius", num(l, "radius"));
        d.addProperty("location_wifi_ssid", str(l, "wifi_ssid"));
        d.addProperty("location_wifi_mac_address", str(l, "wifi_mac_address"));
        d.addProperty("zone_name", str(s.company(), "zone_name"));
        d.addProperty("app_allow_ewa", num(flags(e), "app_allow_ewa"));
        u.add("data_emp", d);
        u.add("data_log_type", arr(HrAttendance.logTypes(s, 0)));
        JsonArray menu = new JsonArray(), offline = new JsonArray();
        for (JsonObject m : s.table("menu_app")) {
            JsonObject item = m.deepCopy();
            String allowed = str(m, "user_types");
            item.remove("user_types");
            item.addProperty("access_granted", ("," + allowed + ",").contains("," + num(e, "user_type") + ",") ? 1 : 0);
            (num(m, "offline") == 1 ? offline : menu).add(item);
        }
        u.add("data_menu_app", menu);
        u.add("data_menu_app_offline", offline);
        u.add("data_gps_tracking_schedule", s.seed.has("gps_tracking_schedule") ? s.seed.get("gps_tracking_schedule") : new JsonArray());
        return u;
    }

    JsonObject checkDevice(Req r) {
        String id = str(r.b, "cloud_id").trim();
        if (!id.matches("[A-Za-z0-9]{10,30}")) throw new Refusal("IO_SER_2");
        s.table("device_checks").add(obj("cloud_id", id, "imei", str(r.b, "imei"), "android_id", str(r.b, "android_id"), "created_at", now()));
        return data(obj("cloud_id", id));
    }

    JsonObject updateToken(Req r) {
        JsonObject e = s.me(r.b);
        e.addProperty("fcm_token", str(r.b, "token"));
        return new JsonObject();
    }

    JsonObject logout(Req r) {
        JsonObject e = s.employee(str(r.b, "emp_pin"));
        if (e == null || num(e, "user_id") != num(r.b, "user_id")) throw new Refusal("IO_SER_2");
        e.addProperty("session_imei", "");
        return new JsonObject();
    }

    private static void required(JsonObject b, String... keys) {
        for (String k : keys) if (str(b, k).trim().isEmpty()) throw new Refusal("IO_SER_2");
    }

    JsonObject registerCompany(Req r) {
        required(r.b, "company_name", "company_phone", "user_full_name", "user_email", "province_code", "city_code");
        JsonObject reg = pick(r.b, "company_name", "company_phone", "company_address", "user_full_name", "user_email",
                "province_code", "province_name", "city_code", "city_name", "note", "imei", "source");
        reg.addProperty("photo", s.storePhoto(str(r.b, "photo")));
        reg.addProperty("created_at", now());
        s.table("registrations").add(reg);
        return new JsonObject();
    }

    JsonObject registerWr(Req r) {
        required(r.b, "company_name", "user_full_name", "user_email", "ip_address", "cloud_id_sn");
        String sn = str(r.b, "cloud_id_sn").trim().toUpperCase();
        if (s.first("wr_registrations", x -> str(x, "cloud_id").equals(sn)) != null) throw new Refusal("IO_SER_REGISTER_WR_1");
        JsonObject d = obj("app_id", 1, "company_id", s.nextId(), "company_name", str(r.b, "company_name"),
                "company_email", str(r.b, "user_email"), "company_address", str(r.b, "company_address"),
                "contact_name", str(r.b, "user_full_name"), "contact_phone", str(r.b, "company_phone"),
                "device_name", "WR " + sn, "ip_address", str(r.b, "ip_address"), "port", num(r.b, "port") == 0 ? 8001 : num(r.b, "port"),
                "serial_number", sn, "cloud_id", sn, "status", 1, "qr_type", 801);
        JsonObject reg = d.deepCopy();
        reg.add("request", r.b);
        s.table("wr_registrations").add(reg);
        JsonObject out = data(d);
        out.addProperty("attachment", "");
        out.addProperty("total_device", 1);
        return out;
    }

    JsonObject wrDeviceData(Req r) {
        JsonObject reg = s.first("wr_registrations", x -> num(x, "company_id") == num(r.b, "company_id") && str(x, "cloud_id").equals(str(r.b, "cloud_id")));
        return data(reg == null ? new JsonObject() : pick(reg, "device_name", "owner_pin", "owner_cmd_device", "owner_cmd_user"));
    }

    JsonObject wrOwnerData(Req r) {
        JsonObject reg = s.first("wr_registrations", x -> num(x, "company_id") == num(r.b, "company_id") && str(x, "cloud_id").equals(str(r.b, "cloud_id")));
        if (reg == null) {
            reg = obj("company_id", num(r.b, "company_id"), "cloud_id", str(r.b, "cloud_id"), "device_name", "");
            s.table("wr_registrations").add(reg);
        }
        for (String k : new String[]{"owner_pin", "owner_cmd_device", "owner_cmd_user"}) reg.addProperty(k, str(r.b, k));
        return new JsonObject();
    }

    JsonObject phoneCheck(Req r) {
        s.me(r.b);
        if (!str(r.b, "user_phone").matches("[0-9]{6,15}")) throw new Refusal("IO_SER_PHONE_VERIFICATION_1");
        if (s.first("employees", e -> str(e, "user_phone").equals(str(r.b, "user_phone")) && !str(e, "emp_pin").equals(str(r.b, "emp_pin"))) != null)
            throw new Refusal("IO_SER_PHONE_VERIFICATION_2");
        return new JsonObject();
    }

    JsonObject phoneStore(Req r) {
        JsonObject e = s.me(r.b);
        phoneCheck(r);
        if (str(r.b, "user_phone_uid").isEmpty()) throw new Refusal("IO_SER_PHONE_VERIFICATION_3");
        e.addProperty("user_phone", str(r.b, "user_phone"));
        e.addProperty("user_phone_code", str(r.b, "user_phone_code"));
        e.addProperty("user_phone_uid", str(r.b, "user_phone_uid"));
        return new JsonObject();
    }

    JsonObject idCard(Req r) {
        JsonObject e = s.me(r.b);
        return data(obj("url", s.baseUrl() + "doc/idcard/" + str(e, "emp_pin")));
    }

    JsonObject idCardPage(Req r) {
        JsonObject e = s.employee(r.path.substring("doc/idcard/".length()));
        if (e == null) return null;
        JsonObject v = s.empView(e);
        return html("ID card", "<p>" + str(s.company(), "company_name") + "</p><p><b>" + str(v, "emp_name") + "</b></p><p>PIN "
                + str(v, "emp_pin") + " &middot; NIK " + str(v, "emp_nik") + "</p><p>" + str(v, "position_name") + ", " + str(v, "location_name") + "</p>");
    }
}
