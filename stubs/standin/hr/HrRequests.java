// Stands in for the HR backend's requests and their approval workflow: leave, overtime, submission forms, e-learning
// access, attendance approvals, and the to-do lists, details and decisions over them (API.md 3.3-3.5, 3.7, 3.11).
package standin.hr;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.LocalTime;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.List;

import static standin.hr.HrApiServer.*;

class HrRequests {
    private final HrApiServer s;
    /** todo_type (1 leave, 2 submission form, 3 e-learning, 4/5 attendance, 6 overtime) to its name in paths and error codes. */
    static final String[] KIND = {"", "leave", "submission_form", "elearning", "attendance", "attendance", "overtime"};

    HrRequests(HrApiServer s) { this.s = s; }

    void register() {
        s.route("leave/type", this::leaveTypes);
        s.route("master_data/target_employee", this::targetEmployees);
        s.route("leave/store", this::leaveStore);
        s.list("leave/my_leave_list", this::myLeaveList);
        s.route("report/leave_allowance", this::leaveAllowance);
        s.route("overtime/type", r -> { s.me(r.b); return data(arr(s.where("overtime_types", t -> num(t, "active") == 1))); });
        s.route("overtime/store", this::overtimeStore);
        s.list("overtime/list", this::overtimeList);
        s.route("overtime/update", this::overtimeUpdate);
        s.route("submission_form/type", r -> { s.me(r.b); return data(arr(s.where("submission_form_types", t -> num(t, "active") == 1))); });
        s.route("submission_form/store", this::formStore);
        s.list("elearning/list", this::elearningList);
        s.route("filter_data/elearning", r -> data(obj("category", s.table("elearning_categories"))));
        s.route("elearning/store", this::elearningStore);
        s.route("todo/check_date_list", this::todoDates);
        s.list("todo/list", this::todoList);
        s.list("todo/list_other", this::todoListOther);
        for (String k : new String[]{"leave", "submission_form", "elearning", "attendance", "overtime"}) {
            s.route("todo/check_" + k + "_data_as_sender", this::asSender);
            s.route("todo/check_" + k + "_data_as_receiver", this::asReceiver);
            s.route("todo/store_" + k + "_data_as_receiver", this::decide);
        }
        s.page("doc/form/", r -> formPage(r, "Submission form"));
        s.page("doc/delivery_order/", r -> formPage(r, "Delivery order"));
        s.page("doc/invoice/", r -> formPage(r, "Invoice"));
    }

    // ---- the approval engine -----------------------------------------------------------------------------------

    /** Opens an approval on a stored request: the sender's approvers (supervisor, then owner) become its levels. */
    static void open(HrApiServer s, JsonObject req, int todoType, JsonObject sender, Object... fields) {
        JsonObject f = obj(fields);
        for (java.util.Map.Entry<String, JsonElement> e : f.entrySet()) req.add(e.getKey(), e.getValue());
        JsonArray approvers = sender.getAsJsonArray("approvers").deepCopy();
        req.addProperty("todo_type", todoType);
        req.addProperty("todo_type_id", s.nextId());
        req.addProperty("company_id", num(s.company(), "company_id"));
        req.addProperty("sender_pin", str(sender, "emp_pin"));
        req.addProperty("sender_name", str(sender, "emp_name"));
        req.addProperty("sender_photo", str(sender, "emp_photo"));
        req.addProperty("created_at", now());
        req.addProperty("publish_date", str(req, "created_at"));
        req.addProperty("updated_at", str(req, "created_at"));
        req.add("approvers", approvers);
        req.addProperty("total_level", approvers.size());
        req.addProperty("current_level", 1);
        req.addProperty("approve_status", approvers.size() == 0 ? 1 : 0);
        req.addProperty("receiver_note", "");
        req.add("decisions", new JsonArray());
        if (approvers.size() == 0) settle(req);
        s.table("todo").add(req);
    }

    /** Applies a final decision to what the request stands for. */
    static void settle(JsonObject req) {
        int st = num(req, "approve_status");
        if (num(req, "todo_type") == 4) req.addProperty("log_approved", st == 1 ? 1 : 2);
        if (num(req, "todo_type") == 6) req.addProperty("status", st);
    }

    static JsonObject decisionAt(JsonObject req, int level) {
        for (JsonElement d : req.getAsJsonArray("decisions")) if (num(d.getAsJsonObject(), "level") == level) return d.getAsJsonObject();
        return null;
    }

    /** The approval level a pin holds on a request (1-based), or 0. */
    static int levelOf(JsonObject req, String pin) {
        JsonArray a = req.getAsJsonArray("approvers");
        for (int i = 0; i < a.size(); i++) if (a.get(i).getAsString().equals(pin)) return i + 1;
        return 0;
    }

    /** Records one approver's decision (1 approve, 2 decline) and advances or closes the request. */
    void apply(JsonObject req, JsonObject approver, int level, int status, String note, JsonObject b) {
        String code = "IO_SER_TODO_" + KIND[num(req, "todo_type")].toUpperCase() + "_ACTION_";
        if (status != 1 && status != 2) throw new Refusal(code + "1");
        if (level == 0 || levelOf(req, str(approver, "emp_pin")) != level) throw new Refusal(code + "2");
        if (num(req, "approve_status") != 0 || decisionAt(req, level) != null || num(req, "current_level") != level) throw new Refusal(code + "3");
        req.getAsJsonArray("decisions").add(obj("level", level, "receiver_pin", str(approver, "emp_pin"), "receiver_name", str(approver, "emp_name"),
                "approve_status", status, "note", note, "done_at", now(), "done_lat", dbl(b, "latitude"), "done_lng", dbl(b, "longitude")));
        req.addProperty("receiver_note", note);
        req.addProperty("updated_at", now());
        if (status == 2) req.addProperty("approve_status", 2);
        else if (level >= num(req, "total_level")) req.addProperty("approve_status", 1);
        else req.addProperty("current_level", level + 1);
        if (num(req, "approve_status") != 0) settle(req);
    }

    /** One to-do item of a request, as its sender (level 0) or as the approver at a level sees it. */
    static JsonObject item(JsonObject req, int level) {
        JsonObject o = pick(req, "approve_status", "company_id", "created_at", "current_level", "due_date", "start_time", "end_time",
                "publish_date", "receiver_note", "sender_additional_photo", "sender_front_photo", "sender_lat", "sender_lng",
                "sender_name", "sender_note", "sender_photo", "sender_pin", "todo_name", "todo_type", "todo_type_id", "total_level", "updated_at");
        int done = req.getAsJsonArray("decisions").size();
        o.addProperty("document_id", num(req, "todo_type") + "-" + num(req, "todo_type_id") + "-" + level);
        o.addProperty("receiver_level", level);
        o.addProperty("receiver_status", level > 0 && decisionAt(req, level) != null ? 2 : 0);
        o.addProperty("receiver_total", num(req, "total_level"));
        o.addProperty("read_done_total", done);
        o.addProperty("sender_done", 1);
        o.addProperty("final_done", num(req, "approve_status") != 0 ? 1 : 0);
        return o;
    }

    /** Every to-do item a pin sees: its own requests, and the levels it approves once the request has reached them. */
    List<JsonObject> itemsFor(String pin) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject req : s.table("todo")) {
            if (str(req, "sender_pin").equals(pin)) l.add(item(req, 0));
            int level = levelOf(req, pin);
            if (level > 0 && (level <= num(req, "current_level") || decisionAt(req, level) != null)) l.add(item(req, level));
        }
        return newestFirst(l, "created_at");
    }

    /** The request a detail or decision names by its key (sender_pin, todo_type, todo_type_id, created_at). */
    JsonObject find(JsonObject b, String suffix) {
        JsonObject req = s.first("todo", t -> num(t, "todo_type") == num(b, "todo_type") && num(t, "todo_type_id") == num(b, "todo_type_id")
                && str(t, "sender_pin").equals(str(b, "sender_pin")) && str(t, "created_at").equals(str(b, "created_at")));
        if (req == null) throw new Refusal("IO_SER_TODO_" + KIND[Math.max(0, Math.min(6, num(b, "todo_type")))].toUpperCase() + suffix);
        return req;
    }

    /** What both sides see of a request: the sender, the photos, the dates, the status. */
    JsonObject senderView(JsonObject req) {
        JsonObject d = pick(req, "sender_front_photo", "sender_additional_photo", "todo_name", "due_date", "start_time", "end_time",
                "sender_note", "receiver_note", "sender_lat", "sender_lng", "approve_status", "created_at", "todo_type", "todo_type_id");
        d.add("data_emp", s.empView(s.employee(str(req, "sender_pin"))));
        int type = num(req, "todo_type");
        if (type == 2) d.addProperty("result_file", s.baseUrl() + "doc/form/" + num(req, "todo_type_id"));
        if (type == 4 || type == 5) d.add("data_log_type", obj("todo_decision", s.seed.get("todo_decision")));
        return d;
    }

    String chainHtml(JsonObject req) {
        StringBuilder h = new StringBuilder("<table border=\"1\" cellpadding=\"4\">");
        JsonArray a = req.getAsJsonArray("approvers");
        for (int i = 1; i <= a.size(); i++) {
            JsonObject d = decisionAt(req, i);
            JsonObject e = s.employee(a.get(i - 1).getAsString());
            String st = d == null ? (i == num(req, "current_level") && num(req, "approve_status") == 0 ? "waiting" : "-")
                    : num(d, "approve_status") == 1 ? "approved " + str(d, "done_at") : "declined " + str(d, "done_at");
            h.append("<tr><td>").append(i).append("</td><td>").append(str(e, "emp_name")).append("</td><td>").append(st)
                    .append("</td><td>").append(d == null ? "" : str(d, "note")).append("</td></tr>");
        }
        return h.append("</table>").toString();
    }

    JsonObject asSender(Req r) {
        JsonObject me = s.me(r.b);
        JsonObject req = find(r.b, "_DETAIL_1");
        if (!str(req, "sender_pin").equals(str(me, "emp_pin")) && levelOf(req, str(me, "emp_pin")) == 0 && num(me, "user_type") != 5)
            throw new Refusal("IO_SER_TODO_" + KIND[num(req, "todo_type")].toUpperCase() + "_DETAIL_2");
        JsonObject out = data(senderView(req));
        out.addProperty("approver_status", num(req, "total_level") > 0);
        out.addProperty("approver_detail", chainHtml(req));
        return out;
    }

    JsonObject asReceiver(Req r) {
        JsonObject me = s.me(r.b);
        JsonObject req = find(r.b, "_DETAIL_1");
        int level = levelOf(req, str(me, "emp_pin"));
        if (level == 0 || level != num(r.b, "receiver_level"))
            throw new Refusal("IO_SER_TODO_" + KIND[num(req, "todo_type")].toUpperCase() + "_DETAIL_2");
        JsonObject d = senderView(req);
        d.add("data_receiver", req.getAsJsonArray("decisions").deepCopy());
        d.add("data_approval", s.seed.get("data_approval"));
        d.addProperty("total_level", num(req, "total_level"));
        d.addProperty("current_level", num(req, "current_level"));
        switch (num(req, "todo_type")) {
            case 1: d.add("data_history", leaveHistory(req)); break;
            case 2:
                JsonObject form = s.first("submission_form_types", t -> num(t, "submission_form_id") == num(req, "submission_form_id"));
                JsonArray down = req.getAsJsonArray("approvers").deepCopy();
                d.addProperty("downloader", down.toString());
                d.addProperty("have_delivery_order", num(form, "have_delivery_order"));
                d.addProperty("have_invoice", num(form, "have_invoice"));
                d.addProperty("url_delivery_order", s.baseUrl() + "doc/delivery_order/" + num(req, "todo_type_id"));
                d.addProperty("url_invoice", s.baseUrl() + "doc/invoice/" + num(req, "todo_type_id"));
                break;
            case 6:
                d.add("data_detail", obj("approve_minutes", num(req, "approve_minutes"), "html_detail", "<p>" + str(req, "overtime_form_name") + ": "
                        + str(req, "due_date") + " " + str(req, "start_time") + " - " + str(req, "end_time") + " (" + num(req, "approve_minutes") + " min)</p>"));
                break;
            default:
        }
        return data(d);
    }

    JsonObject decide(Req r) {
        JsonObject me = s.me(r.b);
        JsonObject req = find(r.b, "_ACTION_1");
        int type = num(req, "todo_type");
        String key = type == 1 ? "confirm_leave" : type == 2 ? "confirm_submission_form" : type == 3 ? "confirm_elearning" : type == 6 ? "confirm" : "confirm_attendance";
        int status = num(r.b, key);
        // the app's decision bodies carry no receiver_level: the approver's own level on the request stands for it
        int level = r.b.has("receiver_level") ? num(r.b, "receiver_level") : levelOf(req, str(me, "emp_pin"));
        if (status == 1 && type == 1) changeLeave(req, r.b, level);
        if (status == 1 && type == 3 && num(r.b, "change_time") == 1) {
            req.addProperty("start_time", str(r.b, "new_start_time") + ":00");
            req.addProperty("end_time", str(r.b, "new_end_time") + ":00");
        }
        if (status == 1 && type == 6 && !str(r.b, "approve_minutes").trim().isEmpty()) req.addProperty("approve_minutes", num(r.b, "approve_minutes"));
        apply(req, me, level, status, str(r.b, "note"), r.b);
        return new JsonObject();
    }

    // ---- leave -------------------------------------------------------------------------------------------------

    static int days(String from, String to) {
        try {
            return (int) ChronoUnit.DAYS.between(LocalDate.parse(from), LocalDate.parse(to.isEmpty() ? from : to)) + 1;
        } catch (RuntimeException e) { return 0; }
    }

    /** Leave types for an employee, with this year's quota use (pending and approved requests count). */
    List<JsonObject> leaveTypesFor(JsonObject e) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject t : s.table("leave_types")) {
            if (num(t, "active") != 1 || (num(t, "gender") != 0 && num(t, "gender") != num(e, "emp_gender"))) continue;
            JsonObject o = t.deepCopy();
            int used = 0;
            for (JsonObject q : s.where("todo", q -> num(q, "todo_type") == 1 && num(q, "leave_id") == num(t, "leave_id")
                    && str(q, "sender_pin").equals(str(e, "emp_pin")) && num(q, "approve_status") != 2 && str(q, "due_date").startsWith(today().substring(0, 4))))
                used += num(q, "days");
            o.addProperty("quota_used", used);
            o.addProperty("quota_available", Math.max(0, num(t, "quota") - used));
            l.add(o);
        }
        return l;
    }

    JsonObject leaveTypes(Req r) {
        s.companyOf(r.b);
        JsonObject e = s.empOr(str(r.b, "emp_pin"), "IO_SER_2");
        return data(arr(leaveTypesFor(e)));
    }

    JsonArray leaveHistory(JsonObject req) {
        JsonArray a = new JsonArray();
        LocalDate now = LocalDate.now();
        for (JsonObject t : s.table("leave_types")) {
            int[] c = new int[4];
            for (JsonObject q : s.where("todo", q -> num(q, "todo_type") == 1 && num(q, "approve_status") == 1 && num(q, "leave_id") == num(t, "leave_id")
                    && str(q, "sender_pin").equals(str(req, "sender_pin")))) {
                LocalDate d = LocalDate.parse(str(q, "due_date"));
                if (d.getYear() == now.getYear() && d.getMonth() == now.getMonth()) c[0] += num(q, "days");
                if (d.withDayOfMonth(1).equals(now.withDayOfMonth(1).minusMonths(1))) c[1] += num(q, "days");
                if (d.getYear() == now.getYear()) c[2] += num(q, "days");
                if (d.getYear() == now.getYear() - 1) c[3] += num(q, "days");
            }
            a.add(obj("leave_id", num(t, "leave_id"), "leave_name", str(t, "leave_name"), "this_month", c[0], "last_month", c[1],
                    "this_year", c[2], "last_year", c[3], "same_with_current", num(t, "leave_id") == num(req, "leave_id") ? 1 : 0));
        }
        return a;
    }

    /** The requester signs the request; the body's emp_* name the employee it is for. */
    JsonObject requester(JsonObject b) {
        JsonObject id = b.deepCopy();
        if (!str(b, "source_emp_pin").isEmpty()) { id.addProperty("emp_pin", str(b, "source_emp_pin")); id.remove("emp_id"); }
        return s.me(id);
    }

    JsonObject targetEmployees(Req r) {
        JsonObject me = s.me(r.b);
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject e : s.where("employees", e -> num(e, "status") == 1 && num(e, "user_type") != 5 && HrAttendance.sees(me, e)
                && !(num(r.b, "source") == 2 && str(e, "emp_pin").equals(str(r.b, "spot_used_by")))))
            l.add(pick(s.empView(e), "emp_id", "emp_name", "emp_name_with_pin", "emp_photo", "emp_pin", "full_name", "join_date", "location_id", "position_id", "user_id"));
        return data(arr(l));
    }

    JsonObject leaveStore(Req r) {
        requester(r.b);
        JsonObject e = s.empOr(str(r.b, "emp_pin"), "IO_SER_LEAVE_ADD_1");
        JsonObject t = null;
        for (JsonObject x : leaveTypesFor(e)) if (num(x, "leave_id") == num(r.b, "leave_id")) t = x;
        if (t == null) throw new Refusal("IO_SER_LEAVE_ADD_1");
        boolean range = num(r.b, "date_plan") == 2;
        String from = range ? str(r.b, "start_date") : str(r.b, "date"), to = range ? str(r.b, "end_date") : from;
        int n = days(from, to);
        if (n <= 0) throw new Refusal("IO_SER_LEAVE_ADD_2");
        if (num(t, "limit_one_request") > 0 && n > num(t, "limit_one_request")) throw new Refusal("IO_SER_LEAVE_ADD_3");
        if (num(t, "quota") > 0 && n > num(t, "quota_available")) throw new Refusal("IO_SER_LEAVE_ADD_4");
        String front = s.storePhoto(str(r.b, "front_photo")), extra = s.storePhoto(str(r.b, "additional_photo"));
        if ((num(t, "front_photo_required") == 1 && front.isEmpty()) || (num(t, "additional_photo_required") == 1 && extra.isEmpty())
                || (num(t, "note_required") == 1 && str(r.b, "note").trim().isEmpty())) throw new Refusal("IO_SER_LEAVE_ADD_5");
        int hour = num(t, "input_hour");
        String start = hour == 0 ? "00:00:00" : (hour == 1 ? str(r.b, "time") : str(r.b, "start_time")) + ":00";
        String end = hour == 0 ? "23:59:00" : (hour == 1 ? str(r.b, "time") : str(r.b, "end_time")) + ":00";
        JsonObject req = obj("leave_id", num(t, "leave_id"), "date_plan", range ? 2 : 1, "start_date", from, "end_date", to, "days", n,
                "input_hour", hour, "requirement", num(r.b, "requirement"), "source_emp_pin", str(r.b, "source_emp_pin"),
                "source_emp_name", str(r.b, "source_emp_name"));
        open(s, req, 1, e, "todo_name", str(t, "leave_name"), "due_date", from, "start_time", start, "end_time", end,
                "sender_note", str(r.b, "note"), "sender_front_photo", front, "sender_additional_photo", extra,
                "sender_lat", dbl(r.b, "latitude"), "sender_lng", dbl(r.b, "longitude"));
        s.table("leave").add(req);
        return new JsonObject();
    }

    /** The final approver may change a leave's type, date and time when approving. */
    void changeLeave(JsonObject req, JsonObject b, int level) {
        if (level != num(req, "total_level")) return;
        if (num(b, "change_type") == 1) {
            JsonObject t = s.first("leave_types", x -> num(x, "leave_id") == num(b, "new_type"));
            if (t == null) throw new Refusal("IO_SER_TODO_LEAVE_ACTION_4");
            req.addProperty("leave_id", num(t, "leave_id"));
            req.addProperty("todo_name", str(t, "leave_name"));
        }
        if (num(b, "change_date") == 1) {
            if (days(str(b, "new_date"), "") <= 0) throw new Refusal("IO_SER_TODO_LEAVE_ACTION_5");
            req.addProperty("due_date", str(b, "new_date"));
            req.addProperty("start_date", str(b, "new_date"));
            req.addProperty("end_date", str(b, "new_date"));
            req.addProperty("days", 1);
        }
        if (num(b, "change_time") == 1) {
            boolean single = num(b, "input_hour") == 1;
            req.addProperty("start_time", (single ? str(b, "new_time") : str(b, "new_start_time")) + ":00");
            req.addProperty("end_time", (single ? str(b, "new_time") : str(b, "new_end_time")) + ":00");
        }
    }

    JsonObject myLeaveList(Req r) {
        JsonObject me = s.me(r.b);
        JsonObject f = filter(r.b);
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject q : s.where("todo", q -> num(q, "todo_type") == 1 && str(q, "sender_pin").equals(str(me, "emp_pin"))
                && inDates(f, str(q, "due_date")) && inSet(f, "filter_approve_status", "approve_status", num(q, "approve_status"))))
            l.add(item(q, 0));
        return paged(newestFirst(l, "created_at"), r.b);
    }

    JsonObject leaveAllowance(Req r) {
        s.me(r.b);
        JsonObject e = s.empOr(str(r.b, "target_emp_pin"), "IO_SER_2");
        List<JsonObject> types = leaveTypesFor(e);
        StringBuilder h = new StringBuilder("<table border=\"1\" cellpadding=\"4\"><tr><th>Leave</th><th>Quota</th><th>Used</th><th>Available</th></tr>");
        for (JsonObject t : types)
            h.append("<tr><td>").append(str(t, "leave_name")).append("</td><td>").append(num(t, "quota")).append("</td><td>")
                    .append(num(t, "quota_used")).append("</td><td>").append(num(t, "quota_available")).append("</td></tr>");
        JsonObject out = data(arr(types));
        out.addProperty("html_detail", h.append("</table>").toString());
        return out;
    }

    // ---- overtime ----------------------------------------------------------------------------------------------

    JsonObject overtimeStore(Req r) {
        requester(r.b);
        JsonObject e = s.empOr(str(r.b, "emp_pin"), "IO_SER_OVERTIME_ADD_1");
        JsonObject t = s.first("overtime_types", x -> num(x, "overtime_form_id") == num(r.b, "overtime_form_id") && num(x, "active") == 1);
        if (t == null) throw new Refusal("IO_SER_OVERTIME_ADD_1");
        int minutes;
        try {
            minutes = (int) ChronoUnit.MINUTES.between(LocalTime.parse(str(r.b, "start_time")), LocalTime.parse(str(r.b, "end_time")));
            if (minutes < 0) minutes += 24 * 60;
            LocalDate.parse(str(r.b, "date"));
        } catch (RuntimeException x) { throw new Refusal("IO_SER_OVERTIME_ADD_2"); }
        if (minutes == 0) throw new Refusal("IO_SER_OVERTIME_ADD_2");
        String front = s.storePhoto(str(r.b, "front_photo")), extra = s.storePhoto(str(r.b, "additional_photo"));
        JsonObject req = obj("overtime_form_id", num(t, "overtime_form_id"), "overtime_form_name", str(t, "overtime_form_name"),
                "overtime_form_type", num(t, "overtime_form_type"), "description", str(t, "description"), "approve_minutes", minutes,
                "front_photo", front, "additional_photo", extra, "note", str(r.b, "note"), "latitude", dbl(r.b, "latitude"),
                "longitude", dbl(r.b, "longitude"), "sender_user_id", num(e, "user_id"), "status", 0, "source_emp_pin", str(r.b, "source_emp_pin"));
        open(s, req, 6, e, "todo_name", str(t, "overtime_form_name"), "due_date", str(r.b, "date"), "start_time", str(r.b, "start_time") + ":00",
                "end_time", str(r.b, "end_time") + ":00", "sender_note", str(r.b, "note"), "sender_front_photo", front, "sender_additional_photo", extra,
                "sender_lat", dbl(r.b, "latitude"), "sender_lng", dbl(r.b, "longitude"));
        req.addProperty("overtime_form_request_id", num(req, "todo_type_id"));
        s.table("overtime").add(req);
        return new JsonObject();
    }

    /** An overtime request as its sender or one of its approvers sees it (OvertimeRecordsData). */
    JsonObject overtimeView(JsonObject q, int level) {
        JsonObject o = pick(q, "additional_photo", "approve_minutes", "approve_status", "company_id", "created_at", "description", "due_date",
                "end_time", "front_photo", "latitude", "longitude", "note", "overtime_form_id", "overtime_form_name", "overtime_form_request_id",
                "overtime_form_type", "sender_name", "sender_photo", "sender_pin", "sender_user_id", "start_time", "updated_at");
        int at = level > 0 ? level : Math.min(num(q, "current_level"), num(q, "total_level"));
        JsonObject d = decisionAt(q, at);
        JsonObject receiver = at > 0 ? s.employee(q.getAsJsonArray("approvers").get(at - 1).getAsString()) : null;
        o.addProperty("action", level > 0 ? "receiver" : "sender");
        o.addProperty("status", d == null ? 0 : num(d, "approve_status"));
        o.addProperty("status_note", d == null ? "" : str(d, "note"));
        o.addProperty("approve_note", str(q, "receiver_note"));
        o.addProperty("done_at", d == null ? "" : str(d, "done_at"));
        o.addProperty("receiver_pin", str(receiver, "emp_pin"));
        o.addProperty("receiver_name", str(receiver, "emp_name"));
        o.addProperty("receiver_photo", str(receiver, "emp_photo"));
        o.addProperty("receiver_user_id", num(receiver, "user_id"));
        return o;
    }

    JsonObject overtimeList(Req r) {
        JsonObject me = s.me(r.b);
        String pin = str(me, "emp_pin");
        JsonObject f = filter(r.b);
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject q : s.where("todo", q -> num(q, "todo_type") == 6 && inDates(f, str(q, "due_date"))
                && inSet(f, "filter_approve_status", "approve_status", num(q, "approve_status")))) {
            if (str(q, "sender_pin").equals(pin)) l.add(overtimeView(q, 0));
            int level = levelOf(q, pin);
            if (level > 0 && (level <= num(q, "current_level") || decisionAt(q, level) != null)) l.add(overtimeView(q, level));
        }
        return paged(newestFirst(l, "created_at"), r.b);
    }

    JsonObject overtimeUpdate(Req r) {
        JsonObject me = s.me(r.b);
        JsonObject q = s.first("todo", x -> num(x, "todo_type") == 6 && num(x, "overtime_form_request_id") == num(r.b, "overtime_form_request_id"));
        if (q == null) throw new Refusal("IO_SER_TODO_OVERTIME_ACTION_1");
        apply(q, me, levelOf(q, str(me, "emp_pin")), num(r.b, "status"), str(r.b, "note"), r.b);
        return new JsonObject();
    }

    // ---- submission forms and e-learning access ----------------------------------------------------------------

    JsonObject formStore(Req r) {
        JsonObject e = s.me(r.b);
        JsonObject t = s.first("submission_form_types", x -> num(x, "submission_form_id") == num(r.b, "submission_form_id") && num(x, "active") == 1);
        if (t == null || days(str(r.b, "date"), "") <= 0) throw new Refusal("IO_SER_SUBMISSION_FORM_ADD_1");
        JsonObject req = obj("submission_form_id", num(t, "submission_form_id"), "extra_params", str(r.b, "extra_params"));
        open(s, req, 2, e, "todo_name", str(t, "submission_form_name"), "due_date", str(r.b, "date"), "start_time", "00:00:00", "end_time", "23:59:00",
                "sender_note", str(r.b, "note"), "sender_front_photo", s.storePhoto(str(r.b, "front_photo")),
                "sender_additional_photo", s.storePhoto(str(r.b, "additional_photo")), "sender_lat", dbl(r.b, "latitude"), "sender_lng", dbl(r.b, "longitude"));
        s.table("submission_form").add(req);
        return data(obj("google_form_url", s.baseUrl() + "doc/form/" + num(req, "todo_type_id")));
    }

    JsonObject formPage(Req r, String title) {
        String id = r.path.substring(r.path.lastIndexOf('/') + 1);
        JsonObject q = s.first("todo", x -> num(x, "todo_type") == 2 && str(x, "todo_type_id").equals(id));
        if (q == null) return null;
        String status = num(q, "approve_status") == 0 ? "waiting" : num(q, "approve_status") == 1 ? "approved" : "declined";
        return html(title + " " + id, "<p>" + str(q, "todo_name") + " &middot; " + str(q, "sender_name") + " (" + str(q, "sender_pin") + ")</p><p>Date "
                + str(q, "due_date") + "</p><p>" + str(q, "extra_params") + "</p><p>" + str(q, "sender_note") + "</p><p>Status: " + status + "</p>" + chainHtml(q));
    }

    /** 1 when the employee may open the item: open items, or an approved access request. */
    int access(JsonObject item, String pin) {
        if (num(item, "allocation") != 2) return 1;
        for (JsonObject q : s.where("todo", q -> num(q, "todo_type") == 3 && num(q, "elearning_id") == num(item, "elearning_id")
                && str(q, "sender_pin").equals(pin) && num(q, "approve_status") == 1))
            return 1;
        return 0;
    }

    JsonObject elearningList(Req r) {
        JsonObject me = s.me(r.b);
        JsonObject f = filter(r.b);
        if (r.b.has("log") && r.b.get("log").isJsonObject() && r.b.getAsJsonObject("log").size() > 0) {
            JsonObject log = r.b.getAsJsonObject("log").deepCopy();
            log.addProperty("emp_pin", str(me, "emp_pin"));
            log.addProperty("created_at", now());
            s.table("elearning_logs").add(log);
        }
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject x : s.where("elearnings", x -> num(x, "active") == 1 && matches(r.b, x, "elearning_name", "elearning_category_name")
                && (num(f, "filter_category") != 1 || num(f, "category_id") == num(x, "elearning_category_id"))
                && inSet(f, "filter_content_type", "content_type", num(x, "content_type"))
                && inSet(f, "filter_allocation", "allocation", num(x, "allocation")))) {
            JsonObject o = x.deepCopy();
            o.addProperty("request_status", access(x, str(me, "emp_pin")));
            l.add(o);
        }
        return paged(l, r.b);
    }

    JsonObject elearningStore(Req r) {
        JsonObject e = s.me(r.b);
        JsonObject x = s.first("elearnings", i -> num(i, "elearning_id") == num(r.b, "elearning_id") && num(i, "active") == 1);
        if (x == null || num(x, "allocation") != 2) throw new Refusal("IO_SER_ELEARNING_ADD_1");
        if (access(x, str(e, "emp_pin")) == 1 || s.first("todo", q -> num(q, "todo_type") == 3 && num(q, "elearning_id") == num(x, "elearning_id")
                && str(q, "sender_pin").equals(str(e, "emp_pin")) && num(q, "approve_status") == 0) != null)
            throw new Refusal("IO_SER_ELEARNING_ADD_2");
        if (days(str(r.b, "date"), "") <= 0) throw new Refusal("IO_SER_ELEARNING_ADD_3");
        JsonObject req = obj("elearning_id", num(x, "elearning_id"));
        open(s, req, 3, e, "todo_name", str(x, "elearning_name"), "due_date", str(r.b, "date"), "start_time", "00:00:00", "end_time", "23:59:00",
                "sender_note", str(r.b, "note"), "sender_front_photo", s.storePhoto(str(r.b, "front_photo")),
                "sender_additional_photo", s.storePhoto(str(r.b, "additional_photo")), "sender_lat", dbl(r.b, "latitude"), "sender_lng", dbl(r.b, "longitude"));
        s.table("elearning_request").add(req);
        return new JsonObject();
    }

    // ---- to-do lists -------------------------------------------------------------------------------------------

    JsonObject todoDates(Req r) {
        JsonObject me = s.me(r.b);
        java.util.TreeSet<String> days = new java.util.TreeSet<>();
        for (JsonObject i : itemsFor(str(me, "emp_pin"))) days.add(str(i, "due_date"));
        JsonArray a = new JsonArray();
        for (String d : days) a.add(obj("due_date", d));
        return data(a);
    }

    JsonObject todoList(Req r) {
        JsonObject me = s.me(r.b);
        String day = str(r.b, "date").isEmpty() ? today() : str(r.b, "date");
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject i : itemsFor(str(me, "emp_pin"))) if (str(i, "due_date").equals(day)) l.add(i);
        return paged(l, r.b);
    }

    JsonObject todoListOther(Req r) {
        JsonObject me = s.me(r.b);
        JsonObject f = filter(r.b);
        boolean past = num(r.b, "type") == 1;
        String today = today();
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject i : itemsFor(str(me, "emp_pin"))) {
            int c = str(i, "due_date").compareTo(today);
            if ((past ? c < 0 : c > 0) && inDates(f, str(i, "due_date")) && inSet(f, "filter_approve_status", "approve_status", num(i, "approve_status")))
                l.add(i);
        }
        return paged(l, r.b);
    }
}
