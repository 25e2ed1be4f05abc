package com.zalmedor.io.ui.modules.todo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.gson.JsonObject;
import com.ncorti.slidetoact.SlideToActView;
import com.zalmedor.io.R;
import com.zalmedor.io.data.local.PreferencesHelper;
import com.zalmedor.io.dev.Host;
import com.zalmedor.io.dev.Servers;
import com.zalmedor.io.ui.splash.SplashActivity;
import com.zalmedor.io.util.Fin;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDate;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

/** The to-do tab: Dina (3) sends requests to Samuel (2, level 1) and Olivia (1, owner, level 2). */
@RunWith(RobolectricTestRunner.class)
public class TodoTest {

    private static final String TODAY = LocalDate.now().toString();

    /** Calls the server as an employee would, with the app's encoded body (submits and decisions made outside the test's screen). */
    private static void post(Servers s, String path, Object... kv) throws Exception {
        JSONObject b = new JSONObject().put("company_id", 7001);
        for (int i = 0; i < kv.length; i += 2) b.put((String) kv[i], kv[i + 1]);
        Request req = new Request.Builder().url(s.hr.baseUrl() + "api/" + path)
                .post(RequestBody.create(MediaType.parse("text/plain"), Fin.encodeData(b.toString()))).build();
        try (okhttp3.Response r = new OkHttpClient().newCall(req).execute()) {
            String reply = r.body().string();
            assertTrue(reply, new JSONObject(reply).getBoolean("success"));
        }
    }

    /** The server's record of the (only) request of a to-do type. */
    private static JsonObject request(Servers s, int type) {
        return s.hr.table("todo").stream().filter(t -> t.get("todo_type").getAsInt() == type).findFirst().get();
    }

    private static void decideOnServer(Servers s, String pin, int type, String key, int status, String note) throws Exception {
        JsonObject q = request(s, type);
        post(s, "todo/store_" + new String[]{"", "leave", "submission_form", "elearning", "attendance", "", "overtime"}[type] + "_data_as_receiver",
                "emp_pin", pin, "sender_pin", "3", "todo_type", type, "todo_type_id", q.get("todo_type_id").getAsInt(),
                "created_at", q.get("created_at").getAsString(), key, status, "note", note);
    }

    private static Host todoTab(Servers s, String pin) throws Exception {
        s.loginEmployee(pin);
        Host h = new Host();
        h.start(SplashActivity.class, new Intent(Intent.ACTION_MAIN));
        waitFor(h, "navigation_todo");
        h.click("navigation_todo");
        return h;
    }

    /** Lets the app run until the view (id name or text) shows, as a user waits for a screen to load. */
    private static View waitFor(Host h, String idOrText) {
        for (int i = 0; i < 80 && h.find(idOrText) == null; i++) {
            h.waitMs(250);
        }
        return h.find(idOrText);
    }

    /** Taps the list row that shows the text (the last such text on screen). */
    private static void tapRow(Host h, String text) {
        waitFor(h, text);
        View found = last(h.top().getWindow().getDecorView(), text);
        while (found != null && !found.hasOnClickListeners()) {
            found = (View) found.getParent();
        }
        assertNotNull("no row " + text, found);
        found.performClick();
        h.settle();
    }

    private static View last(View v, String text) {
        View found = v instanceof TextView && text.contentEquals(((TextView) v).getText()) ? v : null;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = last(((ViewGroup) v).getChildAt(i), text);
                found = f != null ? f : found;
            }
        }
        return found;
    }

    /** Taps a day of the open calendar picker. */
    private static void tapDay(Host h, View v, LocalDate day) throws Exception {
        if (v instanceof com.squareup.timessquare.CalendarCellView && v.getTag() != null) {
            java.lang.reflect.Method m = v.getTag().getClass().getMethod("getDate");
            m.setAccessible(true);
            if (new java.text.SimpleDateFormat("yyyy-MM-dd").format(m.invoke(v.getTag())).equals(day.toString())
                    && ((com.squareup.timessquare.CalendarCellView) v).isSelectable()) {
                v.performClick();
                h.settle();
            }
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                tapDay(h, ((ViewGroup) v).getChildAt(i), day);
            }
        }
    }

    /** Picks an item of the open single-choice dialog by its label. */
    private static void choose(Host h, String label) {
        Dialog d = ShadowDialog.getLatestDialog();
        ListView list = d instanceof androidx.appcompat.app.AlertDialog
                ? ((androidx.appcompat.app.AlertDialog) d).getListView() : ((android.app.AlertDialog) d).getListView();
        for (int i = 0; i < list.getCount(); i++) {
            if (label.equals(String.valueOf(list.getItemAtPosition(i)))) {
                list.performItemClick(list, i, i);
                h.settle();
                return;
            }
        }
        throw new IllegalArgumentException("no choice " + label);
    }

    /** Completes a swipe button as the user's slide does; when the app accepts, waits until the decision is stored. */
    private static void slide(Host h, String id, boolean accepted) {
        SlideToActView v = (SlideToActView) h.find(id);
        v.getOnSlideCompleteListener().onSlideComplete(v);
        for (int i = 0; accepted && i < 80 && h.top().getClass().getSimpleName().startsWith("Todo"); i++) {
            h.waitMs(250);
        }
    }

    /** Opens the only to-do of the day of an approver and picks the decision. */
    private static Host decide(Servers s, String pin, String confirmId, Object choice) throws Exception {
        Host h = todoTab(s, pin);
        tapRow(h, "Dina Putri");
        waitFor(h, "Dina Putri");
        h.click(confirmId);
        choose(h, choice instanceof Integer ? h.top().getString((Integer) choice) : (String) choice);
        return h;
    }

    @Test
    public void theDayListShowsTodaysRequestsAndPastOnesCanBeFilteredByStatus() throws Exception {
        Servers s = Servers.start();
        post(s, "leave/store", "emp_pin", "3", "leave_id", 1, "date_plan", 1, "date", TODAY, "note", "family");
        post(s, "submission_form/store", "emp_pin", "3", "submission_form_id", 3, "date", LocalDate.now().minusDays(2).toString(), "note", "trip");
        Host h = todoTab(s, "2");
        assertNotNull(waitFor(h, "Annual leave"));
        assertNotNull(h.find("Leave"));
        assertNull(h.find("Business trip"));

        h.click("lyt_past");
        waitFor(h, "Business trip");
        assertEquals("TodoOtherActivity", h.top().getClass().getSimpleName());
        assertNotNull(h.find("Business trip"));
        assertNull(h.find("Annual leave"));

        h.click("img_filter_detail");
        h.click("btn_approve_status_2");
        h.click("Apply filter");
        h.waitMs(2000);
        assertEquals("TodoOtherActivity", h.top().getClass().getSimpleName());
        assertNull(h.find("Business trip"));
    }

    @Test
    public void aDeclineWithoutTheRequiredNoteIsRefusedAndWithANoteDeclinesTheLeave() throws Exception {
        Servers s = Servers.start();
        post(s, "leave/store", "emp_pin", "3", "leave_id", 1, "date_plan", 1, "date", TODAY, "note", "family");
        Host h = decide(s, "2", "et_confirm_leave", R.string.todo_leave_action_sub_4_confirm_leave_decline_hint);
        slide(h, "btn_swipe_decline", false);
        assertEquals("TodoLeaveActionActivity", h.top().getClass().getSimpleName());
        assertEquals(h.top().getString(R.string.validation_cant_empty), String.valueOf(((TextView) h.find("et_note")).getError()));
        assertEquals(0, request(s, 1).get("approve_status").getAsInt());

        h.type("et_note", "stock count that day");
        slide(h, "btn_swipe_decline", true);
        assertEquals("MainActivityNew", h.top().getClass().getSimpleName());
        JsonObject q = request(s, 1);
        assertEquals(2, q.get("approve_status").getAsInt());
        assertEquals("stock count that day", q.getAsJsonArray("decisions").get(0).getAsJsonObject().get("note").getAsString());
    }

    @Test
    public void theFinalApproverChangesTheLeaveTypeDayAndTimeOnApprovalAndTheChangesAreStored() throws Exception {
        Servers s = Servers.start();
        post(s, "leave/store", "emp_pin", "3", "leave_id", 1, "date_plan", 1, "date", TODAY, "note", "family");
        decideOnServer(s, "2", 1, "confirm_leave", 1, "ok");
        Host h = decide(s, "1", "et_confirm_leave", R.string.todo_leave_action_sub_4_confirm_leave_approve_hint);
        h.waitMs(1000);
        h.click("et_change_leave_type");
        choose(h, h.top().getString(R.string.todo_leave_action_sub_4_change_leave_type_yes_hint));
        h.click("et_new_leave_type");
        h.waitMs(1000);
        tapRow(h, "Late arrival permit");
        h.click("et_change_leave_date");
        choose(h, h.top().getString(R.string.todo_leave_action_sub_4_change_leave_date_yes_hint));
        h.click("et_new_leave_date");
        h.waitMs(500);
        LocalDate tomorrow = LocalDate.now().plusDays(1);
        tapDay(h, h.top().getWindow().getDecorView(), tomorrow);
        h.click("et_change_leave_time");
        choose(h, h.top().getString(R.string.todo_leave_action_sub_4_change_leave_time_yes_hint));
        h.click("et_new_leave_time");
        h.click(h.top().getString(R.string.dialog_action_confirm));
        String time = ((TextView) h.find("et_new_leave_time")).getText().toString();
        slide(h, "btn_swipe_approve", true);

        assertEquals("MainActivityNew", h.top().getClass().getSimpleName());
        JsonObject q = request(s, 1);
        assertEquals(1, q.get("approve_status").getAsInt());
        assertEquals(3, q.get("leave_id").getAsInt());
        assertEquals("Late arrival permit", q.get("todo_name").getAsString());
        assertEquals(tomorrow.toString(), q.get("due_date").getAsString());
        assertEquals(time + ":00", q.get("start_time").getAsString());
    }

    @Test
    public void anApprovedOvertimeKeepsTheMinutesTheApproverTyped() throws Exception {
        Servers s = Servers.start();
        post(s, "overtime/store", "emp_pin", "3", "overtime_form_id", 1, "date", TODAY, "start_time", "17:00", "end_time", "19:00", "note", "audit");
        FirebaseRemoteConfig.CONSOLE.put("zalmedor_io_config", ""); // the config fetch failed: no stored config
        Host h = decide(s, "2", "et_confirm_overtime", R.string.todo_overtime_action_sub_3_confirm_overtime_approve_hint);
        FirebaseRemoteConfig.CONSOLE.remove("zalmedor_io_config");
        h.type("et_approve_minutes", "90");
        slide(h, "btn_swipe_approve", true);

        assertEquals("MainActivityNew", h.top().getClass().getSimpleName());
        JsonObject q = request(s, 6);
        assertEquals(90, q.get("approve_minutes").getAsInt());
        assertEquals(2, q.get("current_level").getAsInt());
        assertEquals(1, q.getAsJsonArray("decisions").get(0).getAsJsonObject().get("approve_status").getAsInt());
    }

    @Test
    public void anAttendanceOutsideTheRulesIsApprovedByTheSupervisor() throws Exception {
        Servers s = Servers.start();
        post(s, "attendance/store", "emp_pin", "3", "log_type", 1, "app_date_time", TODAY + " 08:00:00", "note", "site visit");
        Host h = decide(s, "2", "et_confirm_attendance", "Approve");
        slide(h, "btn_swipe_approve", true);
        assertEquals("MainActivityNew", h.top().getClass().getSimpleName());
        assertEquals(2, request(s, 4).get("current_level").getAsInt());
        // the day list is loaded again, so the row shows the supervisor's decision
        h.waitMs(2000);
        assertEquals(R.drawable.ic_done_all, shadowOf(((ImageView) h.find("img_todo_status_icon")).getDrawable()).getCreatedFromResId());
    }

    /** Before the home screen has stored the Remote Config (the preference still unset), the approval still works. */
    @Test
    public void anAttendanceIsApprovedBeforeTheRemoteConfigIsStored() throws Exception {
        Servers s = Servers.start();
        post(s, "attendance/store", "emp_pin", "3", "log_type", 1, "app_date_time", TODAY + " 08:00:00", "note", "site visit");
        Host h = todoTab(s, "2");
        new PreferencesHelper(h.top()).setFrcConfig("DEFAULT");
        tapRow(h, "Dina Putri");
        waitFor(h, "Dina Putri");
        h.click("et_confirm_attendance");
        choose(h, "Approve");
        slide(h, "btn_swipe_approve", true);
        assertEquals("MainActivityNew", h.top().getClass().getSimpleName());
        assertEquals(2, request(s, 4).get("current_level").getAsInt());
    }

    @Test
    public void anElearningAccessRequestIsApproved() throws Exception {
        Servers s = Servers.start();
        post(s, "elearning/store", "emp_pin", "3", "elearning_id", 2, "date", TODAY, "note", "new forklift");
        Host h = decide(s, "2", "et_confirm_elearning", R.string.todo_elearning_action_sub_3_confirm_elearning_approve_hint);
        h.click("et_change_elearning_time");
        choose(h, h.top().getString(R.string.todo_elearning_action_sub_3_change_elearning_time_no_hint));
        slide(h, "btn_swipe_approve", true);
        assertEquals("MainActivityNew", h.top().getClass().getSimpleName());
        assertEquals(2, request(s, 3).get("current_level").getAsInt());
    }

    @Test
    public void aSubmissionFormIsApproved() throws Exception {
        Servers s = Servers.start();
        post(s, "submission_form/store", "emp_pin", "3", "submission_form_id", 3, "date", TODAY, "note", "client meeting");
        Host h = decide(s, "2", "et_confirm_submission_form", R.string.todo_submission_form_action_sub_3_confirm_submission_form_approve_hint);
        slide(h, "btn_swipe_approve", true);
        assertEquals("MainActivityNew", h.top().getClass().getSimpleName());
        assertEquals(2, request(s, 2).get("current_level").getAsInt());
    }

    @Test
    public void theSenderOnlySeesTheDecisionOfTheirOwnRequest() throws Exception {
        Servers s = Servers.start();
        post(s, "leave/store", "emp_pin", "3", "leave_id", 1, "date_plan", 1, "date", TODAY, "note", "family");
        decideOnServer(s, "2", 1, "confirm_leave", 2, "stock count that day");
        Host h = todoTab(s, "3");
        tapRow(h, "Dina Putri");
        waitFor(h, "Declined");
        assertEquals("TodoLeaveDetailActivity", h.top().getClass().getSimpleName());
        assertNull(h.find("btn_swipe_approve"));
        assertEquals(h.top().getString(R.string.todo_leave_detail_sub_1_leave_approve_status_2),
                ((TextView) h.find("tv_leave_approve_status")).getText().toString());
        String history = shadowOf((WebView) h.find("webview")).getLastLoadDataWithBaseURL().data;
        assertTrue(history, history.contains("Samuel Wijaya") && history.contains("declined") && history.contains("stock count that day"));
    }
}
