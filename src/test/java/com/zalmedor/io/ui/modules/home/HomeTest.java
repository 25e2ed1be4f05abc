package com.zalmedor.io.ui.modules.home;

import static org.junit.Assert.*;

import android.content.Intent;

import com.zalmedor.io.R;
import com.zalmedor.io.dev.Device;
import com.zalmedor.io.dev.Host;
import com.zalmedor.io.dev.Servers;
import com.zalmedor.io.ui.splash.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    static String str(int id, Object... args) {
        return RuntimeEnvironment.getApplication().getString(id, args);
    }

    @Test
    public void dashboardShowsTheDayAndTheShortcutsOpenTheirScreens() throws Exception {
        Servers s = Servers.start();
        Host h = Device.home(s, "3");
        h.click("lyt_services_see_all");
        h.back();
        assertNotNull(h.find("Hi, Dina Putri"));
        assertNotNull(h.find("cv_phone_verification"));
        assertNull(h.find("cv_due_date"));
        assertNotNull(h.find("lyt_ewa"));
        h.click("lyt_services_my_attendance");
        assertEquals("MyAttendanceActivity", h.top().getClass().getSimpleName());
    }

    @Test
    public void allServicesOpensATile() throws Exception {
        Servers s = Servers.start();
        Host h = Device.home(s, "3");
        h.click("lyt_services_see_all");
        h.click("lyt_services_my_leave");
        assertEquals("MyLeaveActivity", h.top().getClass().getSimpleName());
    }

    @Test
    public void dailyReportListsTodayAndOpensADetail() throws Exception {
        Servers s = Servers.start();
        Host h = Device.home(s, "2");
        h.click("bt_toggle_daily_report");
        h.click("lyt_daily_report_check");
        assertNotNull(h.waitFor("Not present yet", 10000));
        h.click("Not present yet");
        h.waitMs(500);
        assertEquals("HomeDailyReportDetailActivity", h.top().getClass().getSimpleName());
        assertNotNull(h.find("Dina Putri"));
    }

    @Test
    public void sosFromHomeOutlivesATurnBeforeItsAnswer() throws Exception {
        Servers s = Servers.start();
        Host h = Device.home(s, "3");
        h.find("lyt_sos").performLongClick(); // the answer comes after the screen was turned
        h.rotate();
        h.waitFor(() -> s.hr.table("sos").size() == 1, 10000);
        h.waitMs(1000);
        assertEquals(1, s.hr.table("sos").size());
        assertEquals("MainActivityNew", h.top().getClass().getSimpleName());
    }

    @Test
    public void ewaBannerOpensThePartnerPage() throws Exception {
        Servers s = Servers.start();
        Host h = Device.home(s, "3");
        h.click("lyt_services_see_all");
        h.back();
        h.click("lyt_ewa");
        h.waitFor(() -> h.top().getClass().getSimpleName().equals("EwaWebView"), 10000);
        assertEquals("EwaWebView", h.top().getClass().getSimpleName());
        String url = org.robolectric.Shadows.shadowOf((android.webkit.WebView) h.find("webview")).getLastLoadedUrl();
        assertTrue(url, url.startsWith(s.hr.baseUrl() + "ewa/?pin=3"));
    }

    @Test
    public void menuGateWarnsForTheFirstFailingCheckOnly() throws Exception {
        Servers s = Servers.start();
        Host h = Device.home(s, "1");
        h.click("lyt_services_see_all");
        Device.set(true, false, false, false, false);
        h.click("lyt_services_my_spot");
        assertNotNull(h.find(str(R.string.menu_app_owner_cant_use_this_menu, "My spot")));
        s = Servers.start();
        h = Device.home(s, "3");
        h.click("lyt_services_see_all");
        String[] warnings = {str(R.string.turn_off_developer_mode), str(R.string.menu_app_turn_on_internet_connection),
                str(R.string.menu_app_turn_on_location_service), str(R.string.menu_app_turn_on_auto_time),
                str(R.string.menu_app_turn_on_auto_time_zone)};
        for (int i = 0; i < warnings.length; i++) {
            boolean[] f = new boolean[5];
            for (int j = 0; j < 5; j++) f[j] = j >= i;
            Device.set(f[0], !f[1], !f[2], !f[3], !f[4]);
            h.click("lyt_services_my_spot");
            assertNotNull(warnings[i], h.find(warnings[i]));
            assertEquals("AllServicesActivity", h.top().getClass().getSimpleName());
        }
        Device.normal();
        h.click("lyt_services_my_spot");
        assertEquals("MySpotActivity", h.top().getClass().getSimpleName());
    }

    @Test
    public void dueDateAndPackageTierDecideTheCards() throws Exception {
        Servers s = Servers.start();
        s.hr.company().addProperty("due_date", "2020-01-31");
        Host h = Device.home(s, "3");
        assertNotNull(h.find("cv_due_date"));
        assertNotNull(h.find(str(R.string.IO_SER_DUE_DATE, "31 Jan 2020")));
        assertNull(h.find("lyt_schedule"));
        assertNull(h.find("lyt_schedule_scan_in"));
        s = Servers.start();
        s.hr.company().addProperty("package_id", 6);
        h = Device.home(s, "3");
        assertNull(h.find("cv_due_date"));
        assertNotNull(h.find("lyt_schedule"));
    }
}
