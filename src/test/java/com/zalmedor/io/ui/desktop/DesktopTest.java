package com.zalmedor.io.ui.desktop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Environment;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.zalmedor.io.R;
import com.zalmedor.io.dev.Forms;
import com.zalmedor.io.dev.Host;
import com.zalmedor.io.dev.Servers;
import com.zalmedor.io.ui.splash.SplashActivity;

import java.io.File;
import java.time.LocalDate;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DesktopTest {

    private Servers s;
    private final Host h = new Host();

    /** From the launcher to the desktop PIN screen by scanning the desktop QR. */
    private void toPinScreen() throws Exception {
        s = Servers.start();
        h.start(SplashActivity.class, new Intent(Intent.ACTION_MAIN));
        h.waitMs(3000);
        h.click("lyt_scan_qr");
        h.scanned(Servers.qr(501, s.desktop.qrJson()));
        h.waitFor("btn_verify", 15000);
    }

    private void login(String pin, String password) throws Exception {
        toPinScreen();
        h.type("et_pin", pin);
        h.type("et_password", password);
        h.click("btn_verify");
        h.waitMs(1500);
    }

    /** Signed in as 1001, on the desktop home. */
    private void home() throws Exception {
        login("1001", "1234");
        h.waitFor("lyt_services_scanlog", 15000);
    }

    private String text(String id) {
        return ((TextView) h.find(id)).getText().toString();
    }

    @Test
    public void loginByDesktopQrReachesTheDesktopHome() throws Exception {
        login("1001", "1234");
        h.waitFor("tv_emp_name", 15000);
        assertEquals("DesktopMainActivity", h.top().getClass().getSimpleName());
        assertEquals("Hi, Andi Pratama", text("tv_emp_name"));
        assertNotNull(s.desktop.session("1001"));
    }

    @Test
    public void aWrongPasswordAnEmptyPinAndAnotherNetworkAreRefused() throws Exception {
        login("1002", "9999");
        assertEquals("DesktopVerificationPinPasswordActivity", h.top().getClass().getSimpleName());
        assertNull(s.desktop.session("1002"));
        h.type("et_pin", "");
        h.click("btn_verify");
        assertNotNull(((TextView) h.find("et_pin")).getError());
        // Back at the login screen on another network: the desktop QR is refused before any traffic.
        h.back();
        h.wifi("127.0.1.5");
        h.click("lyt_scan_qr");
        h.scanned(Servers.qr(501, s.desktop.qrJson()));
        h.waitMs(500);
        assertEquals("LoginNewActivity", h.top().getClass().getSimpleName());
    }

    @Test
    public void homeShowsTheConnectionToTheDesktop() throws Exception {
        home();
        h.waitFor("Connected", 10000);
        assertEquals("127.0.0.1:" + s.desktop.port(), text("tv_ip_address"));
        assertEquals(Host.WIFI_IP, text("tv_ip_address_wifi"));
        assertEquals("Connected", text("tv_connection_status"));
    }

    @Test
    public void scanlogListsTheDesktopScanLogs() throws Exception {
        home();
        h.click("lyt_services_scanlog");
        h.waitFor("Break out", 10000);
        assertTrue(text("tv_date").endsWith(" 12:01:33"));
        assertEquals("Break out", text("tv_log_type"));
        assertEquals("1001, 3174010101900001", text("tv_pin_nik"));
    }

    @Test
    public void dailyReportOpensADayAndSavesItAsAnImage() throws Exception {
        FirebaseRemoteConfig.CONSOLE.put("zalmedor_io_config", ""); // no config fetched (a local network without internet)
        home();
        FirebaseRemoteConfig.CONSOLE.remove("zalmedor_io_config");
        h.click("lyt_services_daily_report");
        h.waitFor("Andi Pratama", 10000);
        assertEquals("Andi Pratama", text("tv_name"));
        h.waitMs(2000);
        pickRange(-2, -1);
        h.click("btn_apply_filter");
        h.waitMs(2000);
        assertEquals(LocalDate.now().minusDays(2).toString(), lastDailyReportStart());
        h.click("img_filter_detail");
        h.click("btn_clear_filter"); // unfiltered again: today
        h.waitMs(2000);
        assertEquals(LocalDate.now().toString(), lastDailyReportStart());
        h.click("lyt_parent");
        h.waitMs(500);
        assertEquals("DesktopDailyReportDetailActivity", h.top().getClass().getSimpleName());
        h.click("btn_download_jpg");
        h.waitFor(() -> savedImages() == 1, 10000);
        assertEquals(1, savedImages());
    }

    private String lastDailyReportStart() {
        java.util.List<com.google.gson.JsonObject> asked = s.desktop.requests("daily_report/list");
        return asked.get(asked.size() - 1).get("start_date").getAsString();
    }

    private static int savedImages() {
        String[] files = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "fio_screenshots").list();
        return files == null ? 0 : files.length;
    }

    @Test
    public void summaryReportCountsTheDay() throws Exception {
        home();
        h.click("lyt_services_summary_report");
        h.waitFor("1 (00:00)", 10000);
        assertEquals("1 (00:00)", text("tv_attendance"));
        assertNull(h.find("lyt_no_internet"));
        h.waitMs(500); // the report's card, shown with the data, is laid out before the picture is taken from it
        h.click("btn_download_jpg");
        h.waitFor(() -> savedImages() == 1, 10000);
        assertEquals(1, savedImages());
    }

    @Test
    public void offlineScreensReadTheCopyTheOnlineScreensStored() throws Exception {
        home();
        for (String screen : new String[]{"lyt_services_scanlog", "lyt_services_daily_report", "lyt_services_summary_report"}) {
            h.click(screen);
            h.waitMs(2000);
            h.back();
        }
        // the offline copy is offered when the desktop server cannot be reached
        s.desktop.stop();
        h.click("lyt_services_scanlog");
        h.waitFor("Break out", 10000);
        h.click("img_firebase_detail");
        h.waitMs(1500);
        assertEquals("DesktopScanlogOfflineModeActivity", h.top().getClass().getSimpleName());
        assertEquals("Break out", text("tv_log_type"));
        h.back();
        h.back();
        h.click("lyt_services_daily_report");
        h.waitFor("Andi Pratama", 10000);
        h.click("img_firebase_detail");
        h.waitMs(1500);
        assertEquals("DesktopDailyReportOfflineModeActivity", h.top().getClass().getSimpleName());
        assertEquals("Regular 08-17", text("tv_shift_name"));
        h.back();
        h.back();
        h.click("lyt_services_summary_report");
        h.waitFor("1 (00:00)", 10000);
        assertNotNull(h.find("lyt_no_internet"));
        h.click("img_firebase_detail");
        h.waitMs(1500);
        assertEquals("DesktopSummaryReportOfflineModeActivity", h.top().getClass().getSimpleName());
        assertEquals("1 (00:00)", text("tv_attendance"));
        assertNull(h.find("lyt_no_internet"));
    }

    @Test
    public void profileAndAboutShowTheDesktopAccount() throws Exception {
        home();
        h.click("navigation_account");
        h.waitMs(300);
        h.click("lyt_view_profile");
        assertEquals("1001", text("tv_emp_pin"));
        assertEquals("Sentosa Makmur Desktop Co", text("tv_company_name"));
        h.waitMs(500);
        h.back();
        h.click("lyt_about");
        h.waitMs(500);
        assertEquals("DesktopAboutAppActivity", h.top().getClass().getSimpleName());
    }

    @Test
    public void logoutEndsTheDesktopSession() throws Exception {
        home();
        h.click("navigation_account");
        h.waitMs(300);
        h.click("lyt_logout");
        h.waitFor(() -> h.top().getClass().getSimpleName().equals("LoginNewActivity"), 10000);
        assertNull(s.desktop.session("1001"));
        assertEquals("LoginNewActivity", h.top().getClass().getSimpleName());
    }

    /** On a desktop list: the filter, its date-range option, and the two days tapped in the calendar. */
    private void pickRange(int fromDays, int toDays) throws Exception {
        h.click("img_filter_detail");
        h.click("lyt_date_option");
        h.click(h.top().getString(R.string.filter_date_option_2));
        h.click("lyt_date");
        Forms.tapDay(h, fromDays);
        Forms.tapDay(h, toDays);
    }

    private int rows() {
        return ((RecyclerView) h.find("recyclerView")).getAdapter().getItemCount();
    }

    @Test
    public void scanlogFilterKeepsTheRangeWithinTheWeeklyLimit() throws Exception {
        home();
        h.click("lyt_services_scanlog");
        h.waitMs(2000);
        pickRange(-8, -1); // 8 days, the weekly limit is 7: refused, the calendar stays open
        assertNotNull(h.find(h.top().getString(R.string.validation_date_range_max_limit, 7)));
        assertNotNull(h.find("calendar_view"));
        Forms.tapDay(h, -6);
        Forms.tapDay(h, -5); // 2 days: taken, the calendar closes
        h.waitMs(300);
        assertNull(h.find("calendar_view"));
        h.click("btn_apply_filter");
        h.waitFor(() -> rows() == 8 && h.find("tv_date") != null, 10000);
        assertEquals(h.top().getString(R.string.filtered_data), text("tv_filter"));
        assertEquals(8, rows()); // the seeded scans of those two days, newest first
        assertTrue(text("tv_date").startsWith(LocalDate.now().minusDays(5) + " "));
    }

    @Test
    public void scanlogLoadsTheNextPageAtTheEndOfTheList() throws Exception {
        home();
        h.click("lyt_services_scanlog");
        h.waitMs(2000);
        pickRange(-6, 0); // the whole week: 22 seeded scans, in pages of 10
        h.click("btn_apply_filter");
        h.waitFor(() -> rows() == 11, 10000);
        assertEquals(11, rows()); // page 1 and the loading footer
        ((RecyclerView) h.find("recyclerView")).scrollBy(0, 100000);
        h.waitFor(() -> rows() == 21, 10000);
        java.util.List<com.google.gson.JsonObject> asked = s.desktop.requests("scanlog/list");
        assertEquals(2, asked.get(asked.size() - 1).get("page").getAsInt());
        assertEquals(21, rows()); // pages 1 and 2, and the footer while page 3 is still to come
    }
}
