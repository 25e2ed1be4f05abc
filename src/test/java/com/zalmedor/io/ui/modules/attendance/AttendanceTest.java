package com.zalmedor.io.ui.modules.attendance;

import static org.junit.Assert.*;

import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.zalmedor.io.dev.Host;
import com.zalmedor.io.dev.HostCamera;
import com.zalmedor.io.dev.Servers;
import com.zalmedor.io.ui.splash.SplashActivity;
import com.zalmedor.io.util.Fin;

import org.joda.time.DateTime;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = HostCamera.class)
public class AttendanceTest {

    /** The home tab of a stored employee login, permissions granted, the device at the head office. */
    public static Host home(Servers s, String pin) throws Exception {
        s.loginEmployee(pin);
        Host h = new Host();
        h.start(SplashActivity.class, new Intent(Intent.ACTION_MAIN));
        h.waitMs(3000);
        h.permissions(true);
        h.location(-6.175392, 106.827153);
        Bitmap b = Bitmap.createBitmap(32, 32, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        b.compress(Bitmap.CompressFormat.JPEG, 90, out);
        HostCamera.picture = out.toByteArray();
        return h;
    }

    static void scan(Host h, String text) {
        h.click("lyt_services_scan_qr");
        assertEquals("ScanMeActivity", h.top().getClass().getSimpleName());
        h.scanned(text);
        h.permissions(true);
        h.waitMs(1000);
    }

    static void photo(Host h, String slot) {
        h.click(slot);
        h.click("btn_camerakit_capture");
        h.click("btn_camerakit_use");
    }

    static void pickItem(Host h, int position) {
        ListView l = ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        l.performItemClick(l.getChildAt(position), position, position);
        h.settle();
    }

    static String qr(int type, JSONObject data) throws Exception {
        return new JSONObject().put("type", type).put("data", Fin.encodeDataQr(data.put("secret_key", "SAOAxx=").toString())).toString();
    }

    static List<JsonObject> stored(Servers s) {
        return s.hr.table("attendance");
    }

    @Test
    public void aSpotQrClocksInAtTheSpot() throws Exception {
        Servers s = Servers.start();
        Host h = home(s, "3");
        scan(h, s.hr.qrCodes().get("location_head_office"));
        assertEquals("AttendanceSpotActivity", h.top().getClass().getSimpleName());
        photo(h, "lyt_front_photo");
        h.click("btn_process");
        h.waitMs(1500);
        assertEquals("MainActivityNew", h.top().getClass().getSimpleName());
        assertNotNull(h.find("Data saved"));
        JsonObject a = stored(s).get(0);
        assertEquals(101, a.get("log_type").getAsInt());
        assertEquals(1, a.get("location_id").getAsInt());
        assertEquals("3", a.get("emp_pin").getAsString());
        assertTrue(a.get("app_front_photo_path").getAsString().endsWith(".jpg"));
    }

    @Test
    public void aCompanyQrClocksInAtTheLocation() throws Exception {
        Servers s = Servers.start();
        Host h = home(s, "3");
        scan(h, s.hr.qrCodes().get("company"));
        System.out.println(h.tree());
        h.click("lyt_type");
        pickItem(h, 0);
        photo(h, "img_front_photo");
        System.out.println(h.tree());
        h.click("btn_process");
        h.waitMs(1500);
        System.out.println(h.tree());
        assertNotNull(h.find("Data saved"));
        assertEquals(1, stored(s).get(0).get("log_type").getAsInt());
    }

    @Test
    public void aColleaguesQrClocksTheColleagueIn() throws Exception {
        Servers s = Servers.start();
        Host h = home(s, "3");
        JSONObject rudi = new JSONObject().put("company_id", 7001).put("emp_id", 104).put("emp_pin", "4").put("emp_name", "Rudi Santoso")
                .put("app_date_time", DateTime.now().toString("yyyy-MM-dd HH:mm:ss"));
        scan(h, qr(201, rudi));
        System.out.println(h.tree());
        assertNotNull(h.find("Rudi Santoso (4)"));
        h.click("lyt_type");
        pickItem(h, 0);
        photo(h, "img_front_photo");
        h.click("btn_process");
        h.waitMs(1500);
        assertNotNull(h.find("Data saved"));
        JsonObject a = stored(s).get(0);
        assertEquals("4", a.get("emp_pin").getAsString());
        assertEquals("3", a.get("created_by").getAsString());
    }

    @Test
    public void theScannerRefusesBadQrs() throws Exception {
        Servers s = Servers.start();
        Host h = home(s, "3");
        scan(h, "hello");
        assertNotNull(h.find("Invalid scan ID"));
        scan(h, qr(102, new JSONObject().put("company_id", 9999).put("location_id", 1)));
        assertEquals("MainActivityNew", h.top().getClass().getSimpleName());
        JSONObject old = new JSONObject().put("company_id", 7001).put("emp_id", 104).put("emp_pin", "4")
                .put("app_date_time", DateTime.now().minusMinutes(10).toString("yyyy-MM-dd HH:mm:ss"));
        scan(h, qr(201, old));
        assertEquals("MainActivityNew", h.top().getClass().getSimpleName());
        assertNotNull(h.find("Invalid scan ID"));
    }

    @Test
    public void explore() throws Exception {
        Servers s = Servers.start();
        Host h = home(s, "3");
        for (String c : new String[]{"navigation_add", "WAIT", "Attendance", "WAIT", "PERM", "lyt_type", "WAIT", "Check out", "lyt_front_photo", "btn_camerakit_capture", "btn_camerakit_use", "lyt_note", "et_note", "bt_submit", "btn_process", "WAIT", "navigation_home", "lyt_services_my_qr", "WAIT"}) {
            try {
                if (c.equals("WAIT")) h.waitMs(1500); else if (c.equals("PERM")) h.permissions(true); else if (c.equals("et_note")) h.type(c, "Morning shift"); else if (c.equals("back")) h.back(); else h.click(c);
            } catch (RuntimeException e) { System.out.println("!! " + e); }
            System.out.println("> " + c + "\n" + h.tree());
        }
    }
}
