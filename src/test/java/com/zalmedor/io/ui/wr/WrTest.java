package com.zalmedor.io.ui.wr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.zalmedor.io.dev.Forms;
import com.zalmedor.io.dev.Host;
import com.zalmedor.io.dev.Servers;
import com.zalmedor.io.ui.splash.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

@RunWith(RobolectricTestRunner.class)
public class WrTest {

    private Servers s;
    private final Host h = new Host();

    /** From the launcher to the WR PIN screen by scanning the device QR (plain JSON given), connected. */
    private void toPinScreen(String qrJson) throws Exception {
        h.start(SplashActivity.class, new Intent(Intent.ACTION_MAIN));
        h.waitMs(3000);
        h.click("lyt_scan_qr");
        h.scanned(Servers.qr(801, qrJson));
        h.waitFor("btn_verify", 15000);
    }

    private void login(String pin, String password) throws Exception {
        s = Servers.start();
        toPinScreen(s.wr.qrJson());
        h.type("et_pin", pin);
        h.type("et_password", password);
        h.click("btn_verify");
        h.waitMs(2500);
    }

    /** Signed in as device user pin, on the WR home, connected. */
    private void home(String pin, String password) throws Exception {
        login(pin, password);
        h.waitFor("lyt_services_user", 15000);
        h.waitMs(2500);
    }

    private String text(String id) {
        return ((TextView) h.find(id)).getText().toString();
    }

    /** Picks a line of the open choice dialog. */
    private void choose(int index) {
        ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        list.performItemClick(list.getAdapter().getView(index, null, list), index, list.getAdapter().getItemId(index));
        h.settle();
    }

    @Test
    public void loginWithADeviceUserReachesTheWrHome() throws Exception {
        home("1", "1111");
        assertEquals("WRMainActivity", h.top().getClass().getSimpleName());
        assertEquals("Hi, Rudi Hartono", text("tv_emp_name"));
        assertEquals("Connected", text("tv_connection_status"));
        assertEquals("38", text("tv_connection_total_log"));
        // The owner's login (the device's live replies) is kept by the cloud for the owner path.
        assertTrue(s.hr.table("wr_registrations").get(0).get("owner_cmd_device").getAsString().contains("\"time\""));
    }

    @Test
    public void aWrongPinAWrongPasswordAndAnEmptyPinAreRefused() throws Exception {
        login("9", "1111");
        assertEquals("WRVerificationPinPasswordActivity", h.top().getClass().getSimpleName());
        assertNotNull(h.waitFor("User not found on the wireless report device.", 10000));
        h.waitFor("btn_verify", 15000);
        h.type("et_pin", "2");
        h.type("et_password", "9999");
        h.click("btn_verify");
        assertNotNull(h.waitFor("Wrong password.", 10000));
        assertEquals("WRVerificationPinPasswordActivity", h.top().getClass().getSimpleName());
        h.waitFor("btn_verify", 15000);
        h.type("et_pin", "");
        h.click("btn_verify");
        assertNotNull(((TextView) h.find("et_pin")).getError());
    }

    @Test
    public void aDeviceWhoseSerialDiffersIsRefused() throws Exception {
        s = Servers.start();
        toPinScreen(s.wr.qrJson().replace("WRD8A21F0457", "WRD8A21F0999"));
        assertEquals("Disconnected", text("tv_connection_status"));
        assertEquals(null, h.find("btn_verify"));
    }

    @Test
    public void deviceQrShowsAndSavesTheLoginQr() throws Exception {
        home("1", "1111");
        h.click("lyt_qrcode");
        h.waitMs(500);
        assertEquals("WRQRActivity", h.top().getClass().getSimpleName());
        h.click("btn_download_jpg");
        h.waitMs(2500);
        assertEquals(1, new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "fio_screenshots").list().length);
    }

    @Test
    public void logsAreReadFromTheDevice() throws Exception {
        home("1", "1111");
        h.click("lyt_services_log");
        h.waitMs(3000);
        h.click("action_refresh");
        h.waitFor("Check in", 15000);
        assertEquals("WRLogOfflineModeActivity", h.top().getClass().getSimpleName());
        assertTrue(text("tv_date").endsWith(" 07:51:20"));
        assertEquals("Check in", text("tv_log_type"));
    }

    /** The sync reads all 38 device records, 10 a page: user 1's day 3 days back lies in records 10 to 17. */
    @Test
    public void logsSyncEveryDevicePage() throws Exception {
        home("1", "1111");
        h.click("lyt_services_log");
        h.waitMs(3000);
        h.click("img_filter_detail");
        Forms.tapDay(h, -3);
        String day = LocalDate.now().minusDays(3).format(DateTimeFormatter.ofPattern("dd/MM/yy"));
        assertNotNull(h.waitFor(day + " 16:58:20", 20000)); // records 16 and 13 come with the third page, pages 2 s apart
        assertTrue(Forms.lists(h, day + " 07:55:10"));
    }

    @Test
    public void usersAreReadFromTheDeviceWithTheirDetailAndLogs() throws Exception {
        home("2", "2222");
        h.click("lyt_services_user");
        h.waitMs(3000);
        h.click("action_refresh");
        h.waitFor("Maya Sari", 15000);
        assertEquals("WRUserOfflineModeActivity", h.top().getClass().getSimpleName());
        ((View) h.find("Maya Sari").getParent()).performClick();
        h.settle();
        h.waitMs(3000);
        assertEquals("WRUserOfflineModeDetailActivity", h.top().getClass().getSimpleName());
        h.click("lyt_action_log");
        h.waitMs(3000);
        assertEquals("WRLogOfflineModeEmpActivity", h.top().getClass().getSimpleName());
    }

    @Test
    public void reportIsGeneratedOnTheDeviceAndSaved() throws Exception {
        home("1", "1111");
        h.click("lyt_services_report");
        h.waitMs(500);
        h.click("btn_process");
        assertNotNull(((TextView) h.find("et_month")).getError());
        h.click("lyt_month");
        choose(1);
        h.click("lyt_start_date");
        choose(0);
        h.click("lyt_end_date");
        choose(19);
        h.click("btn_process");
        // Days 1 to 20 are over the device's 14-day limit: refused, nothing asked of the device.
        assertEquals("20", text("et_end_date"));
        assertNotNull(((TextView) h.find("et_end_date")).getError());
        h.click("lyt_end_date");
        choose(6);
        h.click("btn_process");
        h.waitMs(6000);
        File[] files = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS), "FioWirelessReport").listFiles();
        assertEquals(1, files.length);
        assertTrue(files[0].getName().startsWith("WRD8A21F0457_"));
        assertTrue(files[0].length() > 0);
    }

    @Test
    public void aUserPrivilegeLoginIsBarredFromUsersAndReport() throws Exception {
        home("4", "4444");
        h.click("lyt_services_user");
        h.waitMs(1500);
        assertEquals("WRMainActivity", h.top().getClass().getSimpleName());
        h.click("lyt_services_report");
        h.waitMs(1500);
        assertEquals("WRMainActivity", h.top().getClass().getSimpleName());
    }

    @Test
    public void profileAboutAndLogout() throws Exception {
        home("1", "1111");
        h.click("navigation_account");
        h.waitMs(300);
        h.click("lyt_view_profile");
        assertEquals("Manager, WR lobby", text("tv_emp_position_location"));
        h.back();
        h.click("navigation_account");
        h.waitMs(300);
        h.click("lyt_about");
        h.waitMs(500);
        assertEquals("WRAboutAppActivity", h.top().getClass().getSimpleName());
        h.back();
        h.back();
        h.click("navigation_account");
        h.waitMs(300);
        h.click("lyt_logout");
        h.waitFor(() -> h.top().getClass().getSimpleName().equals("LoginNewActivity"), 10000);
        assertEquals("LoginNewActivity", h.top().getClass().getSimpleName());
        assertNotNull(h.find("btn_relogin_wr"));
    }

    @Test
    public void anOwnerReloginWhileTheDeviceIsOffAsksForTheOwnersPassword() throws Exception {
        home("1", "1111");
        h.click("navigation_account");
        h.waitMs(300);
        h.click("lyt_logout");
        h.waitFor(() -> h.top().getClass().getSimpleName().equals("LoginNewActivity"), 10000);
        s.wr.stop();
        h.click("btn_relogin_wr");
        h.waitFor("lyt_connection_refresh", 15000);
        assertEquals("WRVerificationPinPasswordActivity", h.top().getClass().getSimpleName());
        h.type("et_password", "1111");
        h.click("lyt_connection_refresh");
        h.waitFor(() -> h.top().getClass().getSimpleName().equals("WRMainActivity"), 15000);
        assertEquals("WRMainActivity", h.top().getClass().getSimpleName());
    }

    @Test
    public void rawConsoleSendsACommandToTheDevice() throws Exception {
        s = Servers.start();
        toPinScreen(s.wr.qrJson());
        h.find("tv_company_name").performLongClick();
        h.settle();
        h.type("etIP", "127.0.0.1");
        h.type("etPort", String.valueOf(s.wr.port()));
        h.click("btnConnect");
        h.waitMs(1000);
        h.click("btnCmd1");
        h.click("btnSend");
        h.waitFor(() -> text("tvMessages").contains("WRD8A21F0457"), 10000);
        assertTrue(text("tvMessages"), text("tvMessages").contains("WRD8A21F0457"));
    }
}
