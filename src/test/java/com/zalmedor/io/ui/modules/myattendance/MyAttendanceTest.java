package com.zalmedor.io.ui.modules.myattendance;

import static org.junit.Assert.*;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.zalmedor.io.dev.Host;
import com.zalmedor.io.dev.Servers;
import com.zalmedor.io.ui.modules.attendance.AttendanceTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MyAttendanceTest {

    static String top(Host h) {
        return h.top().getClass().getSimpleName();
    }

    @Test
    public void myHistoryListsMyRecordsWithFilterAndBothDetails() throws Exception {
        Servers s = Servers.start();
        s.hr.table("attendance").add(AttendanceTest.row(5));
        Host h = AttendanceTest.home(s, "3");
        h.click("lyt_services_my_attendance");
        h.waitFor("tv_log_type", 10000);
        assertNull(h.find("lyt_no_data"));
        h.click("tv_log_type");
        assertEquals("AttendanceDetailAppActivity", top(h));
        assertNotNull(h.find("Dina Putri"));
        h.back();
        s.hr.table("attendance").add(AttendanceTest.row(1));
        h.click("action_refresh");
        h.waitMs(1500);
        h.click("tv_log_type");
        assertEquals("AttendanceDetailDeviceActivity", top(h));
        h.back();
        h.click("img_filter_detail");
        h.waitMs(1500);
        assertEquals("AttendanceFilterActivity", top(h));
        h.click("btn_apply_filter");
        assertEquals("MyAttendanceActivity", top(h));
        assertNotNull(h.waitFor("tv_log_type", 10000));
    }

    @Test
    public void staffHistoryShowsTheSupervisorsStaff() throws Exception {
        Servers s = Servers.start();
        for (int i = 0; i < 12; i++) {
            s.hr.table("attendance").add(AttendanceTest.row(5));
        }
        Host h = AttendanceTest.home(s, "2");
        h.click("lyt_services_employee_attendance");
        assertEquals("StaffAttendanceActivity", top(h));
        assertNotNull(h.waitFor("Dina Putri", 10000));
        // page 2 fails while offline, and the next scroll to the end asks for it again
        RecyclerView list = (RecyclerView) h.find("recyclerView");
        s.stop();
        list.scrollBy(0, 100000);
        h.waitMs(2000);
        s.restart();
        list.scrollBy(0, -100000);
        list.scrollBy(0, 100000);
        h.waitFor(() -> list.getAdapter().getItemCount() == 12, 10000);
        assertEquals(12, list.getAdapter().getItemCount());
    }

    @Test
    public void ownAndStaffHistoryOpenBeforeTheRemoteConfigIsStored() throws Exception {
        Servers s = Servers.start();
        s.hr.table("attendance").add(AttendanceTest.row(5));
        FirebaseRemoteConfig.CONSOLE.put("zalmedor_io_config", ""); // the config fetch brought no config
        Host h = AttendanceTest.home(s, "2");
        FirebaseRemoteConfig.CONSOLE.remove("zalmedor_io_config");
        h.click("lyt_services_my_attendance");
        assertEquals("MyAttendanceActivity", top(h));
        assertNotNull(h.waitFor("lyt_no_data", 10000)); // the supervisor has no own records
        h.back();
        h.click("lyt_services_employee_attendance");
        assertEquals("StaffAttendanceActivity", top(h));
        assertNotNull(h.waitFor("Dina Putri", 10000));
    }
}
