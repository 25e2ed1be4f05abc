// Stands in for the rest of the HR backend (API.md 3.6, 3.8-3.10, 3.12-3.19: payslips, spots, employees, reports,
// social feed and announcements, feedback, smart doors, SOS, geofences, EWA, daily report, meal coupons) and its static
// pages (API.md 6: about pages, the EWA page, generated documents, the S3 guide).
package standin.hr;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

import static standin.hr.HrApiServer.*;

class HrMisc {
    private final HrApiServer s;

    HrMisc(HrApiServer s) { this.s = s; }

    void register() {
        s.list("payslip/list", this::payslipList);
        s.route("payslip/detail", this::payslipDetail);
        s.list("my_spot/list", this::spotList);
        s.route("filter_data/my_spot", r -> data(obj("category", s.table("spot_categories"))));
        s.route("my_spot/check_data", r -> { spot(r.b, s.me(r.b)); return new JsonObject(); });
        s.route("my_spot/store_transfer", this::spotTransfer);
        s.list("employee/list", this::employeeList);
        s.route("filter_data/employee", r -> data(obj("position", s.table("positions"), "location", HrAttendance.locations(s))));
        s.list("employee/data_history", this::dataHistory);
        s.route("employee/update", this::changePhoto);
        s.route("employee/change_photo", this::changePhoto);
        s.route("report/attendance_detail", this::attendanceReport);
        s.list("social/list", this::socialList);
        s.route("social/check_data", r -> data(socialDetail(post(r.b), s.me(r.b))));
        s.route("social/store_comment", this::comment);
        s.route("social/store_like", this::like);
        s.route("announcement/store", this::announce);
        s.list("feedback/list", r -> { JsonObject e = s.me(r.b);
            return paged(newestFirst(s.where("feedback", f -> str(f, "emp_pin").equals(str(e, "emp_pin"))), "created_at"), r.b); });
        s.route("feedback/store", this::feedback);
        s.list("smart_door/list", this::doorList);
        s.route("smart_door/store", this::doorOpened);
        s.route("master_data/sos_type", r -> { s.me(r.b); JsonObject o = data(arr(s.where("sos_types", t -> num(t, "active") == 1)));
            o.addProperty("data_sos_phone", str(s.seed, "sos_phone")); return o; });
        s.route("sos/store", this::sos);
        s.route("geofences/schedule", r -> { s.me(r.b); return data(arr(geofences(num(r.b, "day_nr")))); });
        s.route("ewa/check", this::ewaCheck);
        s.route("daily_report/check", this::dailyReport);
        s.route("meal_coupon/list", this::couponList);
        s.route("meal_coupon/check", r -> data(pick(merchant(r.b), "merchant_id", "merchant_name", "merchant_photo", "description")));
        s.route("meal_coupon/confirmation", this::couponTake);
        s.route("meal_coupon/activated", this::couponUse);
        s.page("doc/payslip/", this::payslipPdf);
        s.page("doc/elearning/", this::elearningDoc);
        s.page("ewa/", this::ewaPage);
        s.page("fio/about_menu/", r -> { String[] p = r.path.split("/");
            return html(p.length > 3 ? p[3].replaceAll("([a-z])([A-Z])", "$1 $2") : "About", "<p>" + str(s.company(), "company_name")
                    + " &middot; help for this screen (" + (p.length > 2 ? p[2] : "en") + ").</p>"); });
        s.page("meetroom/", r -> html("Meeting room " + r.path.substring(9), "<p>" + r.query.get("display_name") + " (" + r.query.get("pin") + ")</p>"));
        s.page("s3/wrr/general/wireless_report_quide.pdf", r -> pdf("Wireless report guide", "1. Connect the phone to the device network.",
                "2. Scan the device QR code.", "3. Sign in with your PIN and password."));
    }

    // ---- payslips ----------------------------------------------------------------------------------------------

    JsonObject payslipList(Req r) {
        JsonObject e = s.me(r.b);
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject p : s.where("payslips", p -> str(p, "emp_pin").equals(str(e, "emp_pin"))))
            l.add(pick(p, "slip_id", "slip_name", "slip_desc", "calculate_date", "start_date", "end_date", "payment_date", "payment_status", "status", "company_id"));
        return paged(newestFirst(l, "calculate_date"), r.b);
    }

    static long sum(JsonObject p, String key) {
        long t = 0;
        for (JsonElement c : p.getAsJsonArray(key)) t += num(c.getAsJsonObject(), "total");
        return t;
    }

    JsonObject payslipDetail(Req r) {
        JsonObject e = s.me(r.b);
        JsonObject p = s.first("payslips", x -> num(x, "slip_id") == num(r.b, "slip_id") && str(x, "calculate_date").equals(str(r.b, "calculate_date"))
                && str(x, "emp_pin").equals(str(e, "emp_pin")));
        if (p == null) throw new Refusal("IO_SER_2");
        JsonObject d = new JsonObject();
        for (String k : new String[]{"earnings", "deduction"}) {
            JsonArray a = new JsonArray();
            for (JsonElement c : p.getAsJsonArray(k)) a.add(obj("component_name", str(c.getAsJsonObject(), "component_name"), "total", str(c.getAsJsonObject(), "total")));
            d.add(k, a);
        }
        long earn = sum(p, "earnings"), ded = sum(p, "deduction");
        d.addProperty("earnings_total", String.valueOf(earn));
        d.addProperty("deduction_total", String.valueOf(ded));
        d.addProperty("gross_total", String.valueOf(earn));
        d.addProperty("net_total", String.valueOf(earn - ded));
        d.addProperty("url_pdf", s.baseUrl() + "doc/payslip/" + num(p, "slip_id") + ".pdf");
        return data(d);
    }

    JsonObject payslipPdf(Req r) {
        String id = r.path.substring("doc/payslip/".length()).replace(".pdf", "");
        JsonObject p = s.first("payslips", x -> str(x, "slip_id").equals(id));
        if (p == null) return null;
        JsonObject e = s.employee(str(p, "emp_pin"));
        List<String> lines = new ArrayList<>(List.of(str(s.company(), "company_name"), str(p, "slip_name"), str(e, "emp_name") + " (" + str(e, "emp_pin") + ")",
                str(p, "start_date") + " - " + str(p, "end_date"), ""));
        for (String k : new String[]{"earnings", "deduction"})
            for (JsonElement c : p.getAsJsonArray(k)) lines.add(k + ": " + str(c.getAsJsonObject(), "component_name") + " " + str(c.getAsJsonObject(), "total"));
        lines.add("Net: " + (sum(p, "earnings") - sum(p, "deduction")));
        return pdf(lines.toArray(new String[0]));
    }

    JsonObject elearningDoc(Req r) {
        String id = r.path.substring("doc/elearning/".length()).replace(".pdf", "");
        JsonObject x = s.first("elearnings", i -> str(i, "elearning_id").equals(id));
        if (x == null) return null;
        return r.path.endsWith(".pdf") ? pdf(str(x, "elearning_name"), str(x, "elearning_category_name"))
                : html(str(x, "elearning_name"), "<p>" + str(x, "elearning_category_name") + "</p><div style=\"width:100%;height:180px;background:#1565C0\"></div>");
    }

    // ---- spots -------------------------------------------------------------------------------------------------

    JsonObject spot(JsonObject b, JsonObject me) {
        JsonObject sp = s.first("spots", x -> num(x, "location_id") == num(b, "spot_location_id") && num(x, "active") == 1);
        JsonObject holder = sp == null ? null : s.employee(str(sp, "spot_used_by"));
        if (sp == null || !str(sp, "spot_used_by").equals(str(b, "spot_used_by")) || holder == null || !HrAttendance.sees(me, holder))
            throw new Refusal("IO_SER_MY_SPOT_DETAIL_1");
        return sp;
    }

    JsonObject spotList(Req r) {
        JsonObject me = s.me(r.b);
        JsonObject f = filter(r.b);
        List<JsonObject> l = s.where("spots", x -> {
            JsonObject holder = s.employee(str(x, "spot_used_by"));
            String visit = str(x, "spot_last_visit_at").isEmpty() ? str(x, "created_at") : str(x, "spot_last_visit_at");
            return num(x, "active") == 1 && holder != null && HrAttendance.sees(me, holder) && matches(r.b, x, "location_name", "spot_used_by_name", "address")
                    && (num(f, "filter_category") != 1 || num(f, "category_id") == num(x, "location_category_id")) && inDates(f, visit);
        });
        return paged(l, r.b);
    }

    JsonObject spotTransfer(Req r) {
        JsonObject me = s.me(r.b);
        JsonObject sp = s.first("spots", x -> num(x, "location_id") == num(r.b, "spot_location_id") && num(x, "active") == 1);
        JsonObject to = s.employee(str(r.b, "spot_used_by"));
        if (sp == null || to == null || num(to, "status") != 1) throw new Refusal("IO_SER_2");
        JsonObject holder = s.employee(str(sp, "spot_used_by"));
        if (!HrAttendance.sees(me, holder)) throw new Refusal("IO_SER_3");
        s.table("spot_transfers").add(obj("location_id", num(sp, "location_id"), "from", str(sp, "spot_used_by"), "to", str(to, "emp_pin"), "by", str(me, "emp_pin"), "created_at", now()));
        sp.addProperty("spot_used_by", str(to, "emp_pin"));
        sp.addProperty("spot_used_by_name", str(to, "emp_name"));
        sp.addProperty("spot_updated_by", str(me, "emp_pin"));
        sp.addProperty("spot_updated_at", now());
        return new JsonObject();
    }

    // ---- employees and reports ---------------------------------------------------------------------------------

    JsonObject employeeList(Req r) {
        JsonObject me = s.me(r.b);
        JsonObject f = filter(r.b);
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject e : s.table("employees")) {
            if (!HrAttendance.sees(me, e) || !matches(r.b, e, "emp_name", "emp_pin", "emp_nik") || !inDates(f, str(e, "join_date"))) continue;
            if (num(f, "filter_position") == 1 && num(f, "position_id") != num(e, "position_id")) continue;
            if (num(f, "filter_location") == 1 && num(f, "location_id") != num(e, "location_id")) continue;
            if (!inSet(f, "filter_device_privilege", "device_privilege", num(e, "device_privilege")) || !inSet(f, "filter_device_fingerprint", "device_fingerprint", num(e, "device_finger"))
                    || !inSet(f, "filter_device_password", "device_password", num(e, "device_password")) || !inSet(f, "filter_device_card", "device_card", num(e, "device_rfid"))
                    || !inSet(f, "filter_device_face", "device_face", num(e, "device_face")) || !inSet(f, "filter_device_vein", "device_vein", num(e, "device_vein"))) continue;
            JsonObject o = s.empView(e);
            o.addProperty("last_login", str(e, "last_login"));
            o.addProperty("resign_date", "");
            o.add("data_face", new HrLogin(s).faces(num(e, "user_id"), true));
            l.add(o);
        }
        return paged(l, r.b);
    }

    JsonObject dataHistory(Req r) {
        s.me(r.b);
        return paged(newestFirst(s.where("data_history", h -> str(h, "emp_pin").equals(str(r.b, "target_emp_pin"))), "created_at"), r.b);
    }

    JsonObject changePhoto(Req r) {
        s.companyOf(r.b);
        JsonObject e = s.empOr(str(r.b, "emp_pin"), "IO_SER_2");
        String url = s.storePhoto(str(r.b, "emp_photo"));
        if (url.isEmpty()) throw new Refusal("IO_SER_3");
        s.table("data_history").add(obj("emp_pin", str(e, "emp_pin"), "emp_id", num(e, "emp_id"), "company_id", num(s.company(), "company_id"), "type", 0,
                "type_code", "EH0", "description", "Photo changed", "old_data", str(e, "emp_photo"), "new_data", url, "created_from", 2, "created_by", num(e, "user_id"), "created_at", now()));
        e.addProperty("emp_photo", url);
        return new JsonObject();
    }

    JsonObject attendanceReport(Req r) {
        s.me(r.b);
        JsonObject e = s.empOr(str(r.b, "target_emp_pin"), "IO_SER_2");
        LocalDate from, to;
        try {
            from = LocalDate.parse(str(r.b, "start_date").isEmpty() ? today() : str(r.b, "start_date"));
            to = LocalDate.parse(str(r.b, "end_date").isEmpty() ? from.toString() : str(r.b, "end_date"));
        } catch (RuntimeException x) { throw new Refusal("IO_SER_3"); }
        JsonObject sched = s.seed.getAsJsonObject("schedule");
        int present = 0, late = 0, absent = 0, leave = 0;
        long minutes = 0;
        JsonArray indiscipline = new JsonArray();
        for (LocalDate d = from; !d.isAfter(to); d = d.plusDays(1)) {
            String day = d.toString();
            int dayNr = d.getDayOfWeek().getValue() % 7 + 1;
            JsonObject plan = null;
            for (JsonElement x : sched.getAsJsonArray("detail")) if (num(x.getAsJsonObject(), "day_nr") == dayNr) plan = x.getAsJsonObject();
            List<JsonObject> logs = s.where("attendance", a -> str(a, "emp_pin").equals(str(e, "emp_pin")) && str(a, "app_date_time").startsWith(day) && num(a, "log_approved") != 2);
            logs.sort((a, b) -> str(a, "app_date_time").compareTo(str(b, "app_date_time")));
            JsonObject onLeave = s.first("todo", q -> num(q, "todo_type") == 1 && num(q, "approve_status") == 1 && str(q, "sender_pin").equals(str(e, "emp_pin"))
                    && day.compareTo(str(q, "start_date")) >= 0 && day.compareTo(str(q, "end_date")) <= 0);
            if (onLeave != null) { leave++; indiscipline.add(obj("date", day, "label", "Leave", "permit", str(onLeave, "todo_name"))); continue; }
            if (logs.isEmpty()) {
                if (plan != null && num(plan, "holiday") == 0 && !d.isAfter(LocalDate.now())) { absent++; indiscipline.add(obj("date", day, "label", "Absent", "permit", "")); }
                continue;
            }
            present++;
            String in = str(logs.get(0), "app_date_time").substring(11, 16);
            if (plan != null && !str(plan, "in").isEmpty() && in.compareTo(str(plan, "in")) > 0) { late++; indiscipline.add(obj("date", day, "label", "Late " + in, "permit", "")); }
            if (logs.size() > 1) minutes += Duration.between(LocalDateTime.parse(str(logs.get(0), "app_date_time").replace(' ', 'T')),
                    LocalDateTime.parse(str(logs.get(logs.size() - 1), "app_date_time").replace(' ', 'T'))).toMinutes();
        }
        JsonArray period = new JsonArray();
        period.add(obj("label", "Present", "value", String.valueOf(present), "bg_color", "#E8F5E9", "text_color", "#1B5E20"));
        period.add(obj("label", "Late", "value", String.valueOf(late), "bg_color", "#FFF3E0", "text_color", "#E65100"));
        period.add(obj("label", "Absent", "value", String.valueOf(absent), "bg_color", "#FFEBEE", "text_color", "#B71C1C"));
        period.add(obj("label", "Leave", "value", String.valueOf(leave), "bg_color", "#E3F2FD", "text_color", "#0D47A1"));
        JsonObject d = obj("period", period, "presence", obj("duration", String.format("%d:%02d", minutes / 60, minutes % 60), "total", present),
                "indiscipline", indiscipline, "have_schedule", 1, "schedule", sched);
        return data(d);
    }

    // ---- social feed and announcements -------------------------------------------------------------------------

    boolean visible(JsonObject p, JsonObject me) {
        if (num(p, "active") != 1) return false;
        if (!p.has("visible_to")) return true;
        for (JsonElement x : p.getAsJsonArray("visible_to")) if (x.getAsString().equals(str(me, "emp_pin"))) return true;
        return num(me, "user_type") == 5;
    }

    JsonObject post(JsonObject b) {
        JsonObject p = s.first("social", x -> num(x, "social_type") == num(b, "social_type") && num(x, "social_type_id") == num(b, "social_type_id")
                && str(x, "sender_pin").equals(str(b, "sender_pin")) && str(x, "created_at").equals(str(b, "created_at")));
        if (p == null) throw new Refusal("IO_SER_SOCIAL_DETAIL_1");
        return p;
    }

    List<JsonObject> comments(JsonObject p) {
        return s.where("social_comments", c -> num(c, "social_type") == num(p, "social_type") && num(c, "social_type_id") == num(p, "social_type_id") && num(c, "active") == 1);
    }

    boolean liked(JsonObject p, JsonObject me) {
        return s.first("social_likes", l -> num(l, "social_type") == num(p, "social_type") && num(l, "social_type_id") == num(p, "social_type_id")
                && str(l, "emp_pin").equals(str(me, "emp_pin"))) != null;
    }

    JsonObject socialView(JsonObject p, JsonObject me) {
        JsonObject o = p.deepCopy();
        o.remove("visible_to");
        JsonObject sender = s.employee(str(p, "sender_pin"));
        o.addProperty("sender_name", str(sender, "emp_name"));
        o.addProperty("sender_photo", str(sender, "emp_photo"));
        o.addProperty("company_id", num(s.company(), "company_id"));
        o.addProperty("total_comment", comments(p).size());
        o.addProperty("total_give_like", s.where("social_likes", l -> num(l, "social_type") == num(p, "social_type") && num(l, "social_type_id") == num(p, "social_type_id")).size());
        o.addProperty("receiver_status", liked(p, me) ? 1 : 0);
        return o;
    }

    JsonObject socialDetail(JsonObject p, JsonObject me) {
        if (!visible(p, me)) throw new Refusal("IO_SER_SOCIAL_DETAIL_1");
        JsonObject o = socialView(p, me);
        o.add("data_receiver", obj("give_like", liked(p, me) ? 1 : 0));
        o.add("data_comment", arr(comments(p)));
        return o;
    }

    JsonObject socialList(Req r) {
        JsonObject me = s.me(r.b);
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject p : s.table("social")) if (visible(p, me)) l.add(socialView(p, me));
        return paged(newestFirst(l, "created_at"), r.b);
    }

    JsonObject comment(Req r) {
        JsonObject me = s.me(r.b);
        JsonObject p = post(r.b);
        if (!visible(p, me) || str(r.b, "comment").trim().isEmpty()) throw new Refusal("IO_SER_SOCIAL_DETAIL_ADD_COMMENT_1");
        if (num(p, "allow_comment") != 1 || comments(p).size() >= num(p, "max_comment")) throw new Refusal("IO_SER_SOCIAL_DETAIL_ADD_COMMENT_2");
        s.table("social_comments").add(obj("social_type", num(p, "social_type"), "social_type_id", num(p, "social_type_id"), "sender_pin", str(p, "sender_pin"),
                "comment_pin", str(me, "emp_pin"), "comment_name", str(me, "emp_name"), "comment_photo", str(me, "emp_photo"), "comment", str(r.b, "comment").trim(),
                "comment_at", now(), "comment_lat", dbl(r.b, "latitude"), "comment_lng", dbl(r.b, "longitude"), "company_id", num(s.company(), "company_id"),
                "created_at", now(), "active", 1));
        return data(arr(comments(p)));
    }

    JsonObject like(Req r) {
        JsonObject me = s.me(r.b);
        JsonObject p = post(r.b);
        if (!visible(p, me) || num(p, "allow_give_like") != 1 || liked(p, me)) throw new Refusal("IO_SER_SOCIAL_DETAIL_ADD_LIKE_1");
        s.table("social_likes").add(obj("social_type", num(p, "social_type"), "social_type_id", num(p, "social_type_id"), "emp_pin", str(me, "emp_pin"), "created_at", now()));
        return new JsonObject();
    }

    /** A new post on the feed (announcements, SOS alerts); visibleTo limits it to some pins (null: everyone). */
    JsonObject newPost(JsonObject sender, int type, String title, String description, String detail, String image, JsonArray visibleTo, JsonObject b) {
        JsonObject p = obj("social_type", type, "social_type_id", s.nextId(), "sender_pin", str(sender, "emp_pin"), "title", title, "description", description,
                "detail", detail, "image", image, "show_image", image.isEmpty() ? 0 : 1, "show_detail", detail.isEmpty() ? 0 : 1, "allow_comment", 1,
                "allow_give_like", 1, "max_comment", 50, "allocation", num(b, "allocation") == 0 ? 1 : num(b, "allocation"), "active", 1,
                "created_at", now(), "updated_at", now(), "sender_lat", dbl(b, "latitude"), "sender_lng", dbl(b, "longitude"));
        if (visibleTo != null) p.add("visible_to", visibleTo);
        s.table("social").add(p);
        return p;
    }

    JsonObject announce(Req r) {
        JsonObject me = s.me(r.b);
        if (str(r.b, "subject").trim().isEmpty() || str(r.b, "description").trim().isEmpty()) throw new Refusal("IO_SER_2");
        JsonArray to = null;
        if (num(r.b, "target_employee") == 2) {
            JsonObject t = s.first("employees", e -> num(e, "emp_id") == num(r.b, "employee_id"));
            if (t == null) throw new Refusal("IO_SER_3");
            to = new JsonArray();
            to.add(str(t, "emp_pin"));
            to.add(str(me, "emp_pin"));
        }
        newPost(me, num(r.b, "type") == 0 ? 4 : num(r.b, "type"), str(r.b, "subject").trim(), str(r.b, "description"), str(r.b, "detail"),
                s.storePhoto(str(r.b, "photo")), to, r.b);
        return new JsonObject();
    }

    // ---- feedback, smart doors, SOS, geofences -----------------------------------------------------------------

    JsonObject feedback(Req r) {
        JsonObject me = s.me(r.b);
        int rating = num(r.b, "rating");
        if (rating < 1 || rating > 5 || str(r.b, "subject").trim().isEmpty() || str(r.b, "detail").trim().isEmpty()) throw new Refusal("IO_SER_2");
        s.table("feedback").add(obj("feedback_id", s.nextId(), "emp_pin", str(me, "emp_pin"), "emp_id", num(me, "emp_id"), "user_id", num(me, "user_id"),
                "company_id", num(s.company(), "company_id"), "subject", str(r.b, "subject").trim(), "detail", str(r.b, "detail"), "rating", rating,
                "confirm_publish", num(r.b, "confirm_publish"), "photo", s.storePhoto(str(r.b, "photo")), "status", 0, "respond", "",
                "sender_name", str(me, "emp_name"), "sender_photo", str(me, "emp_photo"), "latitude", dbl(r.b, "latitude"), "longitude", dbl(r.b, "longitude"),
                "created_at", now(), "updated_at", now()));
        return new JsonObject();
    }

    boolean mayOpen(JsonObject door, JsonObject me) {
        if (num(me, "user_type") == 5) return true;
        for (JsonElement p : door.getAsJsonArray("pins")) if (p.getAsString().equals(str(me, "emp_pin"))) return true;
        return false;
    }

    JsonObject doorList(Req r) {
        JsonObject me = s.me(r.b);
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject d : s.where("smart_doors", d -> num(d, "active") == 1 && mayOpen(d, me))) {
            JsonObject o = d.deepCopy();
            o.remove("pins");
            o.addProperty("emp_pin", str(me, "emp_pin"));
            o.addProperty("user_id", num(me, "user_id"));
            l.add(o);
        }
        return paged(l, r.b);
    }

    JsonObject doorOpened(Req r) {
        s.companyOf(r.b);
        JsonObject me = s.empOr(str(r.b, "emp_pin"), "IO_SER_2");
        JsonObject d = s.first("smart_doors", x -> num(x, "smartdoor_id") == num(r.b, "smartdoor_id") && str(x, "sn").equals(str(r.b, "sn")));
        if (d == null || !mayOpen(d, me)) throw new Refusal("IO_SER_3");
        s.table("smart_door_log").add(obj("smartdoor_id", num(d, "smartdoor_id"), "sn", str(d, "sn"), "emp_pin", str(me, "emp_pin"),
                "app_date_time", str(r.b, "app_date_time"), "created_at", now()));
        return new JsonObject();
    }

    JsonObject sos(Req r) {
        JsonObject me = s.me(r.b);
        JsonObject t = s.first("sos_types", x -> num(x, "sos_type_id") == num(r.b, "sos_type_id") && num(x, "active") == 1);
        if (t == null) throw new Refusal("IO_SER_2");
        s.table("sos").add(obj("sos_type_id", num(t, "sos_type_id"), "emp_pin", str(me, "emp_pin"), "sos_source", num(r.b, "sos_source"),
                "app_date_time", str(r.b, "app_date_time"), "latitude", dbl(r.b, "latitude"), "longitude", dbl(r.b, "longitude"), "created_at", now()));
        if (num(t, "send_to_social") == 1)
            newPost(me, 6, "SOS: " + str(t, "sos_type_name_en"), str(me, "emp_name") + " needs help at " + str(r.b, "latitude") + ", " + str(r.b, "longitude"),
                    "", "", null, r.b);
        return new JsonObject();
    }

    List<JsonObject> geofences(int dayNr) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject g : s.table("geofences")) {
            boolean on = false;
            for (JsonElement d : g.getAsJsonArray("days")) on |= d.getAsInt() == dayNr;
            if (on) l.add(pick(g, "geofences_id", "title", "latitude", "longitude", "radius", "dwell_delay"));
        }
        return l;
    }

    // ---- home: EWA and daily report ----------------------------------------------------------------------------

    JsonObject ewaCheck(Req r) {
        JsonObject me = s.me(r.b);
        if (num(s.company(), "app_ewa") != 1 || num(new HrLogin(s).flags(me), "app_allow_ewa") != 1 || num(me, "user_type") == 5)
            throw new Refusal("IO_SER_EWA_1");
        return obj("redirect_url", s.baseUrl() + "ewa/?pin=" + str(me, "emp_pin") + "&lang=" + (str(r.b, "lang").isEmpty() ? "en" : str(r.b, "lang")));
    }

    /** The earned-wage page: shows what may be drawn, and takes a request through the app's JS bridge. */
    JsonObject ewaPage(Req r) {
        JsonObject e = s.employee(r.query.getOrDefault("pin", ""));
        if (e == null) return null;
        JsonObject ewa = s.seed.getAsJsonObject("ewa");
        long drawn = 0;
        for (JsonObject q : s.where("ewa_requests", q -> str(q, "emp_pin").equals(str(e, "emp_pin")))) drawn += num(q, "amount");
        long limit = (long) num(ewa, "salary") * num(ewa, "limit_percent") / 100 * LocalDate.now().getDayOfMonth() / LocalDate.now().lengthOfMonth() - drawn;
        String amount = r.query.getOrDefault("amount", "");
        String script;
        if (amount.isEmpty()) script = "";
        else if (!amount.matches("[0-9]{1,9}") || Long.parseLong(amount) <= 0 || Long.parseLong(amount) > limit) script = "Android.showError('Amount not available');";
        else {
            s.table("ewa_requests").add(obj("emp_pin", str(e, "emp_pin"), "amount", Long.parseLong(amount), "created_at", now()));
            limit -= Long.parseLong(amount);
            script = "Android.showSuccess('Request sent');Android.finishActivity();";
        }
        return html("Earned wage access", "<p>" + str(e, "emp_name") + "</p><p>Available now: IDR " + Math.max(0, limit) + "</p>"
                + "<form method=\"get\" action=\"\"><input type=\"hidden\" name=\"pin\" value=\"" + str(e, "emp_pin") + "\">"
                + "<input name=\"amount\" inputmode=\"numeric\"> <button type=\"submit\">Request</button></form>"
                + "<script>try{" + script + "}catch(x){}</script>");
    }

    JsonObject dailyReport(Req r) {
        JsonObject me = s.me(r.b);
        String day = str(r.b, "date").isEmpty() ? today() : str(r.b, "date");
        String[][] groups = {{"Present", "Hadir"}, {"Not present yet", "Belum hadir"}, {"On leave", "Cuti"}};
        List<List<JsonObject>> rows = new ArrayList<>();
        for (int i = 0; i < 3; i++) rows.add(new ArrayList<>());
        for (JsonObject e : s.table("employees")) {
            if (num(e, "status") != 1 || num(e, "user_type") == 5 || !HrAttendance.sees(me, e)) continue;
            JsonObject v = s.empView(e);
            List<JsonObject> logs = s.where("attendance", a -> str(a, "emp_pin").equals(str(e, "emp_pin")) && str(a, "app_date_time").startsWith(day));
            logs.sort((a, b) -> str(a, "app_date_time").compareTo(str(b, "app_date_time")));
            JsonObject onLeave = s.first("todo", q -> num(q, "todo_type") == 1 && num(q, "approve_status") == 1 && str(q, "sender_pin").equals(str(e, "emp_pin"))
                    && day.compareTo(str(q, "start_date")) >= 0 && day.compareTo(str(q, "end_date")) <= 0);
            int g = onLeave != null ? 2 : logs.isEmpty() ? 1 : 0;
            String en = g == 2 ? str(onLeave, "todo_name") : g == 1 ? "-" : str(logs.get(0), "log_type_name_en") + " " + str(logs.get(0), "app_date_time").substring(11, 16);
            String id = g == 2 ? str(onLeave, "todo_name") : g == 1 ? "-" : str(logs.get(0), "log_type_name_id") + " " + str(logs.get(0), "app_date_time").substring(11, 16);
            rows.get(g).add(obj("emp_name", str(v, "emp_name"), "emp_pin", str(v, "emp_pin"), "emp_photo", str(v, "emp_photo"),
                    "position_data", str(v, "position_name"), "location_data", str(v, "location_name"), "detail_en", en, "detail_id", id));
        }
        JsonArray a = new JsonArray();
        for (int i = 0; i < 3; i++)
            a.add(obj("id", i + 1, "name_en", groups[i][0], "name_id", groups[i][1], "description_en", groups[i][0] + " on " + day,
                    "description_id", groups[i][1] + " pada " + day, "total", rows.get(i).size(), "data", rows.get(i)));
        JsonObject out = data(a);
        out.addProperty("last_check", now());
        return out;
    }

    // ---- meal coupons ------------------------------------------------------------------------------------------

    JsonObject merchant(JsonObject b) {
        s.companyOf(b);
        JsonObject m = s.first("merchants", x -> num(x, "merchant_id") == num(b, "merchant_id"));
        if (m == null) throw new Refusal("IO_SER_MC_1");
        return m;
    }

    int countdown(JsonObject c) {
        JsonObject m = s.first("merchants", x -> num(x, "merchant_id") == num(c, "merchant_id"));
        long age = Duration.between(LocalDateTime.parse(str(c, "created_at"), DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")), LocalDateTime.now()).getSeconds();
        // minutes left, rounded up (the app counts down countdown * 60000 ms); 0 = expired
        return (int) Math.max(0, (num(m, "valid_seconds") - age + 59) / 60);
    }

    JsonObject couponView(JsonObject c) {
        JsonObject o = pick(c, "merchant_id", "merchant_name", "merchant_photo", "description", "created_at", "status");
        o.addProperty("countdown", countdown(c));
        return o;
    }

    JsonObject couponList(Req r) {
        s.companyOf(r.b);
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject c : newestFirst(s.where("meal_coupons", c -> str(c, "emp_pin").equals(str(r.b, "emp_pin"))), "created_at")) l.add(couponView(c));
        return data(arr(l));
    }

    JsonObject couponTake(Req r) {
        JsonObject m = merchant(r.b);
        JsonObject e = s.empOr(str(r.b, "emp_pin"), "IO_SER_MC_1");
        int hour = LocalDateTime.now().getHour();
        if (hour < num(m, "min_interval") || hour >= num(m, "max_interval"))
            throw new Refusal("IO_SER_MC_2", obj("min_interval", num(m, "min_interval"), "max_interval", num(m, "max_interval")));
        if (s.first("meal_coupons", c -> str(c, "emp_pin").equals(str(e, "emp_pin")) && num(c, "merchant_id") == num(m, "merchant_id")
                && str(c, "created_at").startsWith(today())) != null) throw new Refusal("IO_SER_MC_3");
        JsonObject c = pick(m, "merchant_id", "merchant_name", "merchant_photo", "description");
        c.addProperty("emp_pin", str(e, "emp_pin"));
        c.addProperty("created_at", now());
        c.addProperty("status", 0);
        s.table("meal_coupons").add(c);
        return data(couponView(c));
    }

    JsonObject couponUse(Req r) {
        JsonObject c = s.first("meal_coupons", x -> num(x, "merchant_id") == num(r.b, "merchant_id") && str(x, "emp_pin").equals(str(r.b, "emp_pin"))
                && str(x, "created_at").equals(str(r.b, "created_at")));
        if (c == null) throw new Refusal("IO_SER_MC_1");
        if (num(c, "status") == 1 || countdown(c) == 0) throw new Refusal("IO_SER_MC_3");
        int left = countdown(c);
        c.addProperty("status", 1);
        c.addProperty("used_at", now());
        return data(obj("countdown", left));
    }
}
