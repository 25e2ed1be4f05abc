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
        assertEquals("ReportAttendanceDetailActivity", h.top().getClass().getSimpleName());
        assertNotNull(h.waitFor("cv_package_info", 10000));
        h.click("img_filter_detail");
        h.click("lyt_date_option");
        h.click(h.top().getString(com.zalmedor.io.R.string.filter_date_option_1));
        h.click("lyt_date");
        h.waitMs(500);
        String picked = tapDay(h.top().getWindow().getDecorView());
        h.click("btn_apply_filter");
        h.waitMs(1500);
        assertEquals("ReportAttendanceDetailActivity", h.top().getClass().getSimpleName());
        assertEquals(picked, ((android.widget.TextView) h.find("tv_selected_date")).getText().toString());
        // the extra report cards and no package card only from package 5, raised by the server in the test
        s = Servers.start();
        s.hr.company().addProperty("package_id", 5);
        h = profile(s);
        h.click("lyt_action_report_attendance_detail");
        h.waitMs(1500);
        assertNotNull(h.find("tv_selected_date"));
        assertNull(h.find("cv_package_info"));
    }

    @Test
    public void summaryAndLeaveAllowance() throws Exception {
        Servers s = Servers.start();
        Host h = profile(s);
        h.click("lyt_action_report_attendance_summary");
        h.waitMs(1000);
        assertEquals("ReportAttendanceSummaryActivity", h.top().getClass().getSimpleName());
        h.back();
        h.click("lyt_action_report_leave_allowance");
        assertEquals("ReportLeaveAllowanceActivity", h.top().getClass().getSimpleName());
        assertNotNull(h.waitFor("cv_package_info", 10000));
    }

    /** The user taps the first day the calendar dialog offers; returns it as the report writes dates. */
    static String tapDay(android.view.View v) throws Exception {
        if (v instanceof com.squareup.timessquare.CalendarCellView) {
            com.squareup.timessquare.CalendarCellView cell = (com.squareup.timessquare.CalendarCellView) v;
            if (cell.isSelectable() && cell.isCurrentMonth()) {
                android.view.View month = (android.view.View) cell.getParent().getParent().getParent();
                String title = ((android.widget.TextView) month.findViewById(
                        month.getResources().getIdentifier("title", "id", month.getContext().getPackageName()))).getText().toString();
                java.util.Locale en = java.util.Locale.ENGLISH;
                java.util.Date date = new java.text.SimpleDateFormat("d MMMM yyyy", en).parse(cell.getDayOfMonthTextView().getText() + " " + title);
                cell.performClick();
                return new java.text.SimpleDateFormat("dd MMM yyyy", en).format(date);
            }
        } else if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                String picked = tapDay(((android.view.ViewGroup) v).getChildAt(i));
                if (picked != null) return picked;
            }
        }
        return null;
    }
}
