package com.zalmedor.io.ui.modules.report;

import static org.junit.Assert.*;

import com.zalmedor.io.dev.Device;
import com.zalmedor.io.dev.Host;
import com.zalmedor.io.dev.Servers;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ReportTest {

    static Host profile(Servers s) throws Exception {
        Host h = Device.home(s, "3");
        ((com.google.android.material.bottomnavigation.BottomNavigationView) h.find("navigation")).setSelectedItemId(com.zalmedor.io.R.id.navigation_account);
        h.waitMs(1500);
        h.click("lyt_view_profile");
        h.waitMs(1000);
        h.click("bt_toggle_reports");
        return h;
    }

    @Test
    public void attendanceDetailWithItsFilter() throws Exception {
        Servers s = Servers.start();
        Host h = profile(s);
        h.click("lyt_action_report_attendance_detail");
        h.waitMs(1500);
        System.out.println(h.tree());
        assertEquals("ReportAttendanceDetailActivity", h.top().getClass().getSimpleName());
        assertNotNull(h.find("cv_package_info"));
    }

    @Test
    public void summaryAndLeaveAllowance() throws Exception {
        Servers s = Servers.start();
        Host h = profile(s);
        h.click("lyt_action_report_attendance_summary");
        h.waitMs(1000);
        System.out.println(h.tree());
        assertEquals("ReportAttendanceSummaryActivity", h.top().getClass().getSimpleName());
        h.back();
        h.click("lyt_action_report_leave_allowance");
        h.waitMs(1500);
        System.out.println(h.tree());
        assertEquals("ReportLeaveAllowanceActivity", h.top().getClass().getSimpleName());
    }
}
