package com.zalmedor.io.ui.modules.add.leave;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.zalmedor.io.R;
import com.zalmedor.io.dev.Forms;
import com.zalmedor.io.dev.Host;
import com.zalmedor.io.dev.HostCamera;
import com.zalmedor.io.dev.Servers;
import com.zalmedor.io.ui.splash.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = HostCamera.class)
public class LeaveAddTest {

    private Servers s;
    private Host h;

    private void openForm(String pin) throws Exception {
        s = Servers.start();
        s.loginEmployee(pin);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        h = new Host();
        h.start(SplashActivity.class, new Intent(Intent.ACTION_MAIN));
        h.waitMs(3000);
        Forms.openAdd(h, "Add leave");
        h.permissions(true);
        assertEquals("LeaveAddActivity", h.top().getClass().getSimpleName());
    }

    private String text(int id, Object... args) {
        return h.top().getString(id, args);
    }

    private CharSequence error(String id) {
        return ((TextView) h.find(id)).getError();
    }

    private void chooseType(String requirement, String type) {
        h.click("et_leave_requirement");
        h.click(requirement);
        h.waitMs(1500);
        h.click("et_leave_type");
        h.click(type);
    }

    /** Leave types are scheduled 7 days ahead: the calendar starts a week from today. */
    private void range(int from, int to) throws Exception {
        h.click("et_leave_date_plan");
        h.click(text(R.string.add_leave_date_plan_2));
        h.click("et_leave_date");
        Forms.tapDay(h, from);
        Forms.tapDay(h, to);
    }

    private static String day(int fromToday) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, fromToday);
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(c.getTime());
    }

    private List<JsonObject> stored() {
        return s.hr.table("leave");
    }

    @Test
    public void staffRequestsAnnualLeaveForARangeOfDays() throws Exception {
        openForm("3");
        chooseType(text(R.string.add_leave_requirement_1), "Annual leave");
        range(8, 10);
        h.type("et_note", "Family visit");
        Forms.submit(h);
        assertEquals("MainActivityNew", h.top().getClass().getSimpleName());
        assertEquals(1, stored().size());
        JsonObject q = stored().get(0);
        assertEquals(day(8), q.get("start_date").getAsString());
        assertEquals(day(10), q.get("end_date").getAsString());
        assertEquals(3, q.get("days").getAsInt());
        assertEquals("3", q.get("sender_pin").getAsString());
        assertEquals("Family visit", q.get("sender_note").getAsString());
    }

    @Test
    public void supervisorRequestsATimedPermitForAnEmployeeOnOneDate() throws Exception {
        openForm("2");
        h.click("et_leave_requirement");
        h.click(text(R.string.add_leave_requirement_2));
        h.waitMs(1500);
        h.click("et_employee");
        h.click("Rudi Santoso (4)");
        h.waitMs(1500);
        h.click("et_leave_type");
        h.click("Late arrival permit");
        h.click("et_leave_date");
        Forms.tapDay(h, 9);
        h.click("et_leave_time");
        h.click(text(R.string.dialog_action_confirm));
        String time = ((TextView) h.find("et_leave_time")).getText().toString();
        h.type("et_note", "Doctor in the morning");
        Forms.submit(h);
        assertEquals(1, stored().size());
        JsonObject q = stored().get(0);
        assertEquals("4", q.get("sender_pin").getAsString());
        assertEquals("2", q.get("source_emp_pin").getAsString());
        assertEquals(day(9), q.get("due_date").getAsString());
        assertEquals(time + ":00", q.get("start_time").getAsString());
    }

    @Test
    public void theFormRefusesWhatTheTypeDoesNotAllow() throws Exception {
        openForm("3");
        chooseType(text(R.string.add_leave_requirement_1), "Annual leave");
        // An empty note where the type requires one.
        range(8, 9);
        h.click("btn_submit");
        assertEquals(text(R.string.validation_cant_empty), error("et_note"));
        // A range longer than the type allows per request (5 days).
        range(8, 13);
        h.type("et_note", "Long trip");
        h.click("btn_submit");
        assertEquals(text(R.string.add_leave_validate_limit_one_request, "Annual leave", 5), error("et_leave_date"));
        h.waitMs(1000);
        assertEquals(0, stored().size());
        // A type that requires a photo is refused without one, then sent with one from the camera.
        chooseType(text(R.string.add_leave_requirement_1), "Sick leave");
        range(8, 9);
        h.click("btn_submit");
        assertEquals(text(R.string.validation_cant_empty), error("tv_additional_photo"));
        HostCamera.picture = Forms.jpeg();
        h.click("lyt_additional_photo");
        h.click("btn_camerakit_capture");
        h.click("btn_camerakit_use");
        h.waitMs(500);
        Forms.submit(h);
        assertEquals(1, stored().size());
        assertTrue(stored().get(0).get("sender_additional_photo").getAsString().length() > 0);
    }

    @Test
    public void moreDaysThanTheQuotaLeftAreWarnedAndNotSent() throws Exception {
        s = Servers.start();
        s.hr.table("leave_types").get(0).addProperty("quota", 2);
        openFormKeepingServers("3");
        chooseType(text(R.string.add_leave_requirement_1), "Annual leave");
        range(8, 10);
        h.type("et_note", "Trip");
        h.click("btn_submit");
        assertNotNull(h.waitFor(text(R.string.add_leave_validate_quota_available, "Annual leave", 3, 2), 10000));
        assertEquals(0, stored().size());
    }

    private void openFormKeepingServers(String pin) throws Exception {
        Servers kept = s;
        kept.loginEmployee(pin);
        h = new Host();
        h.start(SplashActivity.class, new Intent(Intent.ACTION_MAIN));
        h.waitMs(3000);
        Forms.openAdd(h, "Add leave");
    }
}
