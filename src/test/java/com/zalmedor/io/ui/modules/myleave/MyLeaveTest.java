package com.zalmedor.io.ui.modules.myleave;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.google.gson.JsonObject;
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
public class MyLeaveTest {

    private static String day(int fromToday) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, fromToday);
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(c.getTime());
    }

    /** Dina files an annual leave and a late-arrival permit; her supervisor declines the permit. */
    private static void twoRequests(Servers s) throws Exception {
        JsonObject a = new JsonObject();
        a.addProperty("company_id", 7001);
        a.addProperty("emp_pin", "3");
        a.addProperty("leave_id", 1);
        a.addProperty("date_plan", 1);
        a.addProperty("date", day(9));
        a.addProperty("note", "Family visit");
        assertEquals(true, Forms.post("leave/store", a).get("success").getAsBoolean());
        JsonObject b = a.deepCopy();
        b.addProperty("leave_id", 3);
        b.addProperty("date", day(40));
        b.addProperty("time", "09:30");
        b.addProperty("note", "Dentist");
        assertEquals(true, Forms.post("leave/store", b).get("success").getAsBoolean());
        JsonObject q = s.hr.table("leave").get(1);
        JsonObject d = new JsonObject();
        d.addProperty("company_id", 7001);
        d.addProperty("emp_pin", "2");
        d.addProperty("todo_type", 1);
        d.addProperty("todo_type_id", q.get("todo_type_id").getAsInt());
        d.addProperty("sender_pin", "3");
        d.addProperty("created_at", q.get("created_at").getAsString());
        d.addProperty("receiver_level", 1);
        d.addProperty("confirm_leave", 2);
        d.addProperty("note", "Busy week");
        assertEquals(true, Forms.post("todo/store_leave_data_as_receiver", d).get("success").getAsBoolean());
    }

    @Test
    public void staffSeesHerLeaveRequestsFiltersThemAndOpensOne() throws Exception {
        Servers s = Servers.start();
        s.loginEmployee("3");
        twoRequests(s);
        Host h = new Host();
        h.start(SplashActivity.class, new Intent(Intent.ACTION_MAIN));
        h.waitMs(3000);
        h.click("See all");
        h.click("lyt_services_my_leave");
        h.waitMs(2000);
        assertTrue(Forms.lists(h, "Annual leave"));
        assertTrue(Forms.lists(h, "Late arrival permit"));
        // Status filter: declined only, applied by the server.
        h.click("fab_more");
        h.click("fab_filter");
        h.click("btn_approve_status_2");
        h.click("btn_apply_filter");
        h.waitMs(2000);
        assertFalse(Forms.lists(h, "Annual leave"));
        assertTrue(Forms.lists(h, "Late arrival permit"));
        // Detail of the declined request.
        h.click("Late arrival permit");
        h.waitMs(1000);
        assertEquals("LeaveDetailActivity", h.top().getClass().getSimpleName());
        assertEquals("Busy week", ((TextView) h.find("tv_leave_declined_reason")).getText().toString());
        h.back();
        // Date filter instead: the next two weeks hold only the annual leave.
        h.click("fab_more");
        h.click("fab_filter");
        h.click("btn_approve_status_2");
        h.click("lyt_date");
        Forms.tapDay(h, 0);
        Forms.tapDay(h, 14);
        h.click("btn_apply_filter");
        h.waitMs(2000);
        assertTrue(Forms.lists(h, "Annual leave"));
        assertFalse(Forms.lists(h, "Late arrival permit"));
    }
}
