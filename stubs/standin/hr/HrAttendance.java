// Stands in for the HR backend's attendance endpoints (API.md 3.2), the employee timelines built on them (3.10), and
// the S3 copy of a company's log types (API.md 6).
package standin.hr;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static standin.hr.HrApiServer.*;

class HrAttendance {
    private final HrApiServer s;

    HrAttendance(HrApiServer s) { this.s = s; }

    void register() {
        s.route("attendance/store", this::store);
        s.list("attendance/my_attendance_list", this::myList);
        s.list("attendance/staff_attendance_list", this::staffList);
        s.route("master_data/log_type", r -> { s.me(r.b); return data(arr(logTypes(s, num(r.b, "source") == 0 ? 1 : num(r.b, "source")))); });
        s.route("filter_data/attendance", r -> data(obj("position", s.table("positions"), "location", locations(s), "log_type", logTypes(s, 0))));
        s.list("employee/timeline", this::timeline);
        s.route("employee/timeline_map_view", r -> data(arr(ofDay(r))));
        s.route("ping", r -> new JsonObject());
        s.page("s3/company/log_type/", r -> r.path.equals("s3/company/log_type/" + num(s.company(), "company_id") + "/log_type_1.json")
                ? obj("type", "application/json", "text", obj("success", true, "data", logTypes(s, 1)).toString()) : null);
    }

    /** Active log types offered for a source (1 GPS attendance, 4 spot; 0 = all). */
    static List<JsonObject> logTypes(HrApiServer s, int source) {
        return s.where("log_types", t -> num(t, "active") == 1 && (source == 0 || ("," + str(t, "used_in") + ",").contains("," + source + ",")));
    }

    static List<JsonObject> locations(HrApiServer s) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject x : s.table("locations")) l.add(pick(x, "location_id", "location_name"));
        return l;
    }

    /** Whether a viewer may see an employee's records: owners see everyone, others themselves and who reports to them. */
    static boolean sees(JsonObject viewer, JsonObject emp) {
        if (num(viewer, "user_type") == 5 || str(viewer, "emp_pin").equals(str(emp, "emp_pin"))) return true;
        for (JsonElement a : emp.getAsJsonArray("approvers")) if (a.getAsString().equals(str(viewer, "emp_pin"))) return true;
        return false;
    }

    JsonObject store(Req r) {
        // the session is the submitter's (created_by: a colleague's record is made from the scanner's device)
        JsonObject session = r.b.deepCopy();
        if (!str(r.b, "created_by").isEmpty()) session.addProperty("emp_pin", str(r.b, "created_by"));
        JsonObject me = s.me(session);
        JsonObject e = s.empOr(str(r.b, "emp_pin"), "IO_SER_2");
        JsonObject c = s.company();
        int logType = num(r.b, "log_type");
        JsonObject lt = s.first("log_types", t -> num(t, "log_type_id") == logType && num(t, "active") == 1);
        if (lt == null) throw new Refusal("IO_SER_2");
        String when = str(r.b, "app_date_time");
        if (when.length() < 10) throw new Refusal("IO_SER_3");
        int quota = num(c, "app_scan_quota");
        String pin = str(e, "emp_pin");
        if (quota > 0 && s.where("attendance", a -> str(a, "emp_pin").equals(pin) && str(a, "app_date_time").startsWith(when.substring(0, 10))).size() >= quota)
            throw new Refusal("IO_SER_5");
        JsonObject a = r.b.deepCopy();
        a.remove("imei");
        a.addProperty("attendance_id", s.nextId());
        a.addProperty("company_id", num(c, "company_id"));
        JsonObject v = s.empView(e);
        for (String k : new String[]{"emp_id", "emp_pin", "emp_name", "emp_nik", "emp_photo", "emp_gender", "position_id"}) a.add(k, v.get(k));
        a.addProperty("emp_location_name", str(v, "location_name"));
        a.addProperty("emp_position_name", str(v, "position_name"));
        a.addProperty("created_by", str(r.b, "created_by").isEmpty() ? pin : str(r.b, "created_by"));
        a.addProperty("created_by_name", str(me, "emp_name"));
        a.addProperty("created_at", now());
        JsonObject place = s.location(num(r.b, "location_id"));
        if (place == null) place = s.first("spots", x -> num(x, "location_id") == num(r.b, "location_id"));
        a.addProperty("device_location_name", str(place, "location_name"));
        a.addProperty("log_type_name_en", str(lt, "log_type_name_en"));
        a.addProperty("log_type_name_id", str(lt, "log_type_name_id"));
        a.addProperty("color", str(lt, "color"));
        a.addProperty("app_front_photo_path", s.storePhoto(str(r.b, "app_front_photo_path")));
        a.addProperty("app_rear_photo_path", s.storePhoto(str(r.b, "app_rear_photo_path")));
        String attachment = "-";
        if (r.files.containsKey("file")) {
            String name = r.fileNames.get("file");
            attachment = s.storeFile(r.files.get("file"), name.contains(".") ? name.substring(name.lastIndexOf('.') + 1) : "bin");
        }
        a.addProperty("app_attachment_path", attachment);
        if (num(c, "app_scan_auto_approved") == 1) a.addProperty("log_approved", 1);
        s.table("attendance").add(a);
        JsonObject spot = s.first("spots", x -> num(x, "location_id") == num(r.b, "location_id"));
        if (spot != null) spot.addProperty("spot_last_visit_at", when);
        if (num(a, "log_approved") == 0) {
            String day = when.substring(0, 10);
            HrRequests.open(s, a, 4, e, "todo_name", str(lt, "log_type_name_en"), "due_date", day,
                    "start_time", when.length() >= 19 ? when.substring(11, 19) : "00:00:00", "end_time", when.length() >= 19 ? when.substring(11, 19) : "23:59:00",
                    "sender_note", str(r.b, "note"), "sender_front_photo", str(a, "app_front_photo_path"),
                    "sender_additional_photo", str(a, "app_rear_photo_path"), "sender_lat", dbl(r.b, "app_latitude"), "sender_lng", dbl(r.b, "app_longitude"));
        }
        return new JsonObject();
    }

    /** The attendance filter of API.md 3.2 (position, location, dates, log type, verify, source, radius, approval). */
    static boolean passes(JsonObject f, JsonObject a) {
        if (num(f, "filter_position") == 1 && num(f, "position_id") != num(a, "position_id")) return false;
        if (num(f, "filter_location") == 1 && num(f, "location_id") != num(a, "location_id")) return false;
        return inDates(f, str(a, "app_date_time"))
                && inSet(f, "filter_log_type_new", "log_type_new", num(a, "log_type"))
                && inSet(f, "filter_log_type", "log_type", num(a, "log_type"))
                && inSet(f, "filter_log_verify", "log_verify", num(a, "log_verify"))
                && inSet(f, "filter_log_source", "log_source", num(a, "log_source"))
                && inSet(f, "filter_radius_status", "radius_status", num(a, "app_radius_status"))
                && inSet(f, "filter_log_approved", "log_approved", num(a, "log_approved"));
    }

    JsonObject myList(Req r) {
        JsonObject e = s.me(r.b);
        JsonObject f = filter(r.b);
        boolean spot = num(r.b, "source") == 2;
        List<JsonObject> l = s.where("attendance", a -> (spot
                ? num(a, "location_id") == num(r.b, "spot_location_id") && (str(r.b, "spot_emp_pin").isEmpty() || str(a, "emp_pin").equals(str(r.b, "spot_emp_pin")))
                : str(a, "emp_pin").equals(str(e, "emp_pin"))) && passes(f, a));
        return paged(newestFirst(l, "app_date_time"), r.b);
    }

    JsonObject staffList(Req r) {
        JsonObject me = s.me(r.b);
        JsonObject f = filter(r.b);
        List<JsonObject> l = s.where("attendance", a -> {
            JsonObject e = s.employee(str(a, "emp_pin"));
            return e != null && sees(me, e) && passes(f, a) && matches(r.b, a, "emp_name", "emp_pin", "emp_nik");
        });
        return paged(newestFirst(l, "app_date_time"), r.b);
    }

    /** One employee's records (timeline, map view): the body names the viewed employee, not the viewer. */
    List<JsonObject> ofDay(Req r) {
        s.companyOf(r.b);
        JsonObject target = s.employee(str(r.b, "emp_pin"));
        if (target == null) throw new Refusal("IO_SER_2");
        String day = str(r.b, "date");
        return newestFirst(s.where("attendance", a -> str(a, "emp_pin").equals(str(target, "emp_pin"))
                && (day.isEmpty() || str(a, "app_date_time").startsWith(day))), "app_date_time");
    }

    JsonObject timeline(Req r) { return paged(ofDay(r), r.b); }
}
