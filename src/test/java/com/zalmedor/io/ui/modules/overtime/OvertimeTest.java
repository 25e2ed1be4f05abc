package com.zalmedor.io.ui.modules.overtime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.ncorti.slidetoact.SlideToActView;
import com.zalmedor.io.R;
import com.zalmedor.io.dev.Forms;
import com.zalmedor.io.dev.Host;
import com.zalmedor.io.dev.Servers;
import com.zalmedor.io.ui.splash.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class OvertimeTest {

    private Servers s;
    private Host h;

    private void start(String pin) throws Exception {
        s.loginEmployee(pin);
        h = new Host();
        h.start(SplashActivity.class, new Intent(Intent.ACTION_MAIN));
        h.waitMs(3000);
    }

    private static String day(int fromToday) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, fromToday);
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(c.getTime());
    }

    /** An overtime request Dina filed elsewhere for that day. */
    private void filed(int fromToday, int form, String note) throws Exception {
        JsonObject b = new JsonObject();
        b.addProperty("company_id", 7001);
        b.addProperty("emp_pin", "3");
        b.addProperty("overtime_form_id", form);
        b.addProperty("date", day(fromToday));
        b.addProperty("start_time", "17:00");
        b.addProperty("end_time", "19:30");
        b.addProperty("note", note);
        assertEquals(true, Forms.post("overtime/store", b).get("success").getAsBoolean());
    }

    @Test
    public void staffFilesOvertimeWithDateAndTimes() throws Exception {
        s = Servers.start();
        start("3");
        Forms.openAdd(h, "Add overtime");
        h.click("et_overtime_form_type");
        h.waitMs(500);
        h.click("Overtime request");
        h.click("et_overtime_form_date");
        Forms.tapDay(h, 8);
        h.click("et_overtime_form_start_time");
        h.click(h.top().getString(R.string.dialog_action_confirm));
        h.click("et_overtime_form_end_time");
        Forms.turn(h, 0, 2);
        h.click(h.top().getString(R.string.dialog_action_confirm));
        // The type requires a note: refused without one.
        h.click("btn_submit");
        assertEquals(h.top().getString(R.string.validation_cant_empty), ((TextView) h.find("et_note")).getError());
        h.type("et_note", "Stock count");
        Forms.submit(h);
        assertEquals("MainActivityNew", h.top().getClass().getSimpleName());
        JsonObject q = s.hr.table("overtime").get(0);
        assertEquals(day(8), q.get("due_date").getAsString());
        // both time pickers open at the current time, which may move on a minute between the two picks
        java.time.LocalTime start = java.time.LocalTime.parse(q.get("start_time").getAsString());
        long moved = Math.floorMod(java.time.temporal.ChronoUnit.MINUTES.between(start.plusHours(2),
                java.time.LocalTime.parse(q.get("end_time").getAsString())), 24 * 60);
        assertTrue(moved <= 1);
        assertEquals(120 + moved, q.get("approve_minutes").getAsInt());
        assertEquals("Stock count", q.get("note").getAsString());
    }

    @Test
    public void staffFiltersHerOvertimeListOnTheServerAndOpensOne() throws Exception {
        s = Servers.start();
        filed(2, 1, "Inventory");
        filed(30, 2, "Year end closing");
        start("3");
        h.click("See all");
        h.click("lyt_services_overtime");
        h.waitMs(2000);
        assertTrue(Forms.lists(h, "Overtime request"));
        assertTrue(Forms.lists(h, "Overtime assignment"));
        h.click("fab_more");
        h.click("fab_filter");
        h.click("lyt_date");
        Forms.tapDay(h, 0);
        Forms.tapDay(h, 7);
        h.click("btn_apply_filter");
        h.waitMs(2000);
        assertTrue(Forms.lists(h, "Overtime request"));
        assertFalse(Forms.lists(h, "Overtime assignment"));
        h.click("Overtime request");
        h.waitMs(1000);
        assertEquals("OvertimeDetailActivity", h.top().getClass().getSimpleName());
        assertEquals("Inventory", ((TextView) h.find("tv_overtime_note")).getText().toString());
        assertNull(h.find("et_confirm_overtime"));
    }

    @Test
    public void supervisorConfirmsTheOvertimeAssignedToHimWithANote() throws Exception {
        s = Servers.start();
        filed(2, 1, "Inventory");
        start("2");
        h.click("See all");
        h.click("lyt_services_overtime");
        h.waitMs(2000);
        h.click("Overtime request");
        h.waitMs(1000);
        h.click("et_confirm_overtime");
        h.click(h.top().getString(R.string.overtime_detail_approve_hint));
        SlideToActView slide = (SlideToActView) h.find("btn_swipe_approve");
        slide.completeSlider();
        h.waitMs(1500);
        assertEquals(h.top().getString(R.string.validation_cant_empty), ((TextView) h.find("et_note")).getError());
        assertEquals(0, s.hr.table("overtime").get(0).getAsJsonArray("decisions").size());
        h.type("et_note", "Go ahead");
        slide.completeSlider();
        h.waitFor(() -> h.top().getClass().getSimpleName().equals("OvertimeActivity"), 10000);
        assertEquals("OvertimeActivity", h.top().getClass().getSimpleName());
        JsonObject d = s.hr.table("overtime").get(0).getAsJsonArray("decisions").get(0).getAsJsonObject();
        assertEquals(1, d.get("approve_status").getAsInt());
        assertEquals("Go ahead", d.get("note").getAsString());
    }
}
