package com.zalmedor.io.ui.modules.attendance;

import static org.junit.Assert.*;

import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.ListView;

import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.Query;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.gson.JsonObject;
import com.zalmedor.io.data.local.PreferencesHelper;
import com.zalmedor.io.dev.Host;
import com.zalmedor.io.dev.HostCamera;
import com.zalmedor.io.dev.Servers;
import com.zalmedor.io.ui.splash.SplashActivity;

import org.joda.time.DateTime;
import org.json.JSONObject;
import org.junit.After;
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

    @After
    public void unpublish() {
        FirebaseRemoteConfig.CONSOLE.clear();
    }

    /** The home tab of a stored employee login, permissions granted, the device at the head office. */
    public static Host home(Servers s, String pin) throws Exception {
        s.loginEmployee(pin);
        com.zalmedor.io.dev.Device.normal();
        Host h = new Host();
        h.start(SplashActivity.class, new Intent(Intent.ACTION_MAIN));
        h.waitMs(3000);
        h.permissions(true);
        h.location(-6.175392, 106.827153);
        // the shell copies Remote Config into the prefs once its fetch completes
        PreferencesHelper prefs = new PreferencesHelper(h.top());
        for (int i = 0; i < 300 && prefs.getFrcConfig().equals("DEFAULT"); i++) {
            h.waitMs(100);
        }
        Bitmap b = Bitmap.createBitmap(32, 32, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        b.compress(Bitmap.CompressFormat.JPEG, 90, out);
        HostCamera.picture = out.toByteArray();
        return h;
    }

    static void scan(Host h, String text) {
        h.click("lyt_services_scan_qr");
        assertEquals("ScanMeActivity", h.top().getClass().getSimpleName());
        h.scan(text);
        h.permissions(true);
        h.waitMs(1000);
    }

    static void photo(Host h, String slot) {
        h.click(slot);
        h.click("btn_camerakit_capture");
        h.click("btn_camerakit_use");
    }

    public static void pickItem(Host h, int position) {
        ListView l = ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        l.performItemClick(l.getChildAt(position), position, position);
        h.settle();
    }

    static String qr(int type, JSONObject data) throws Exception {
        return Servers.qr(type, data.put("secret_key", "SAOAxx=").toString());
    }

    public static JsonObject row(int source) {
        JsonObject a = new JsonObject();
        for (String[] kv : new String[][]{{"emp_pin", "3"}, {"emp_name", "Dina Putri"}, {"app_date_time", DateTime.now().minusHours(source).toString("yyyy-MM-dd HH:mm:ss")},
                {"log_type_name_en", "Check in"}, {"log_type_name_id", "Masuk"}, {"color", "#2E7D32"}, {"device_location_name", "Head Office"}, {"emp_position_name", "Staff"},
                {"emp_nik", "3171000000000003"}, {"emp_location_name", "Head Office"}, {"app_build_info", "Pixel 7 (Android 14)"},
                {"device_sn", "FP0012345678"}, {"cloud_id", "CLD0012345678"}, {"device_name", "Main door"}}) {
            a.addProperty(kv[0], kv[1]);
        }
        a.addProperty("attendance_id", 900 + source);
        a.addProperty("emp_id", 103);
        a.addProperty("company_id", 7001);
        a.addProperty("log_type", 1);
        a.addProperty("log_source", source);
        a.addProperty("log_verify", 1);
        a.addProperty("location_id", 1);
        a.addProperty("position_id", 3);
        return a;
    }

    static List<JsonObject> stored(Servers s) {
        return s.hr.table("attendance");
    }

    @Test
    public void aSpotQrClocksInAtTheSpot() throws Exception {
        Servers s = Servers.start();
        Host h = home(s, "3");
        assertNull(h.find("cv_attendance_history")); // no scan on this device yet
        scan(h, s.hr.qrCodes().get("location_head_office"));
        assertEquals("AttendanceSpotActivity", h.top().getClass().getSimpleName());
        photo(h, "lyt_front_photo");
        h.click("btn_process");
        assertNotNull(h.waitFor("Data saved", 10000));
        assertEquals("MainActivityNew", h.top().getClass().getSimpleName());
        assertNotNull(h.find("cv_attendance_history"));
        JsonObject a = stored(s).get(0);
        assertEquals(101, a.get("log_type").getAsInt());
        assertEquals(1, a.get("location_id").getAsInt());
        assertEquals("3", a.get("emp_pin").getAsString());
        assertTrue(a.get("app_front_photo_path").getAsString().endsWith(".jpg"));
        assertEquals(1, a.get("app_radius_status").getAsInt());
    }

    /** Outside the spot's circle the visit is still stored, marked outside and left for approval. */
    @Test
    public void aSpotVisitOutsideTheRadiusIsMarkedOutside() throws Exception {
        Servers s = Servers.start();
        Host h = home(s, "3");
        h.location(-6.18202, 106.94865);
        scan(h, s.hr.qrCodes().get("location_head_office"));
        photo(h, "lyt_front_photo");
        h.click("btn_process");
        assertNotNull(h.waitFor("Data saved", 10000));
        JsonObject a = stored(s).get(0);
        assertEquals(0, a.get("app_radius_status").getAsInt());
        assertEquals(0, a.get("log_approved").getAsInt());
    }

    @Test
    public void aCompanyQrClocksInAtTheLocation() throws Exception {
        Servers s = Servers.start();
        Host h = home(s, "3");
        scan(h, s.hr.qrCodes().get("company"));
        h.click("lyt_type");
        pickItem(h, 0);
        photo(h, "img_front_photo");
        h.click("btn_process");
        assertNotNull(h.waitFor("Data saved", 10000));
        assertEquals(1, stored(s).get(0).get("log_type").getAsInt());
    }

    @Test
    public void aColleaguesQrClocksTheColleagueIn() throws Exception {
        Servers s = Servers.start();
        Host h = home(s, "3");
        JSONObject rudi = new JSONObject().put("company_id", 7001).put("emp_id", 104).put("emp_pin", "4").put("emp_name", "Rudi Santoso")
                .put("app_date_time", DateTime.now().toString());
        scan(h, qr(201, rudi));
        assertNotNull(h.find("Rudi Santoso (4)"));
        h.click("lyt_type");
        pickItem(h, 0);
        photo(h, "img_front_photo");
        h.click("btn_process");
        assertNotNull(h.waitFor("Data saved", 10000));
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
                .put("app_date_time", DateTime.now().minusMinutes(10).toString());
        scan(h, qr(201, old));
        assertEquals("MainActivityNew", h.top().getClass().getSimpleName());
        assertNotNull(h.find("Invalid scan ID"));
    }

    @Test
    public void gpsAttendanceFromTheAddTabStoresTypePhotoNoteAndPlace() throws Exception {
        Servers s = Servers.start();
        FirebaseRemoteConfig.CONSOLE.put("zalmedor_io_config", ""); // the config fetch brought no config
        Host h = home(s, "3");
        FirebaseRemoteConfig.CONSOLE.remove("zalmedor_io_config");
        h.click("navigation_add");
        h.waitMs(2000);
        h.click("Attendance");
        h.permissions(true);
        h.waitMs(1500);
        assertEquals("AttendanceActivity", h.top().getClass().getSimpleName());
        h.click("lyt_type");
        h.waitMs(300);
        h.click("Check out");
        photo(h, "lyt_front_photo");
        photo(h, "lyt_rear_photo");
        h.click("lyt_note");
        h.type("et_note", "Leaving after the audit");
        h.click("bt_submit");
        h.click("btn_process");
        assertNotNull(h.waitFor("Data saved", 10000));
        JsonObject a = stored(s).get(0);
        assertEquals(2, a.get("log_type").getAsInt());
        assertEquals("Leaving after the audit", a.get("note").getAsString());
        assertEquals(-6.175392, a.get("app_latitude").getAsDouble(), 1e-6);
        assertTrue(a.get("app_front_photo_path").getAsString().endsWith(".jpg"));
        assertTrue(a.get("app_rear_photo_path").getAsString().endsWith(".jpg"));
    }

    /** Photo and note rules, a refused store rolled back (the retry is not held by the interval), then the interval. */
    @Test
    public void spotChecksPhotoNoteRollbackAndInterval() throws Exception {
        Servers s = Servers.start();
        Host h = home(s, "3");
        // the rollback is the rule outside Firebase mode (in it, a refused store stays in Firestore unsynced and reads as saved);
        // published too, since the home screen copies the Remote Config again each time it resumes
        PreferencesHelper prefs = new PreferencesHelper(h.top());
        prefs.setFrcConfig(new JSONObject(prefs.getFrcConfig()).put("attendance_using_firebase", "").toString());
        FirebaseRemoteConfig.CONSOLE.put("zalmedor_io_config", prefs.getFrcConfig());
        scan(h, s.hr.qrCodes().get("location_head_office"));
        h.click("btn_process");
        assertNotNull(h.find("A front or rear photo is required"));
        photo(h, "lyt_front_photo");
        photo(h, "lyt_rear_photo");
        h.click("lyt_note");
        h.type("et_note", "abc");
        h.click("bt_submit");
        h.click("btn_process");
        assertNotNull(h.find("The note needs at least 5 characters"));
        h.click("lyt_note");
        h.type("et_note", "All doors locked");
        h.click("bt_submit");
        JsonObject visit = s.hr.table("log_types").stream().filter(t -> t.get("log_type_id").getAsInt() == 101).findFirst().get();
        visit.addProperty("active", 0);
        h.click("btn_process");
        assertNotNull(h.waitFor("Request failed on the server (code IO_SER_2).", 10000));
        assertTrue(stored(s).isEmpty());
        visit.addProperty("active", 1);
        h.click("btn_process");
        h.waitFor(() -> !stored(s).isEmpty(), 10000);
        assertEquals("All doors locked", stored(s).get(0).get("note").getAsString());
        assertTrue(stored(s).get(0).get("app_rear_photo_path").getAsString().endsWith(".jpg"));
        scan(h, s.hr.qrCodes().get("location_head_office"));
        photo(h, "lyt_front_photo");
        h.click("btn_process");
        assertNotNull(h.find("You scanned a moment ago. Please wait before scanning again."));
        assertEquals(1, stored(s).size());
    }

    @Test
    public void theDailyQuotaStopsTheNextScan() throws Exception {
        Servers s = Servers.start();
        JsonObject flags = new JsonObject();
        flags.addProperty("app_scan_quota", 1);
        s.hr.employee("3").add("app", flags);
        Host h = home(s, "3");
        scan(h, s.hr.qrCodes().get("location_head_office"));
        photo(h, "lyt_front_photo");
        h.click("btn_process");
        h.waitMs(1500);
        scan(h, s.hr.qrCodes().get("location_head_office"));
        photo(h, "lyt_front_photo");
        h.click("btn_process");
        assertNotNull(h.find("You have reached your scan quota of 1 for today."));
        assertEquals(1, stored(s).size());
    }

    @Test
    public void myQrShowsMyCard() throws Exception {
        Servers s = Servers.start();
        Host h = home(s, "3");
        h.click("lyt_services_my_qr");
        h.waitMs(500);
        assertEquals("ScanIdActivity", h.top().getClass().getSimpleName());
        assertNotNull(h.find("Dina Putri"));
    }

    /** The seed's Remote Config lists the company for Firebase mode: the clock-in is mirrored to Firestore, listed from it. */
    @Test
    public void withFirebaseModeTheClockInIsMirroredToFirestoreAndListedFromIt() throws Exception {
        Servers s = Servers.start();
        Host h = home(s, "3");
        // Firestore is a server that outlives the test: other clock-ins of the company lie there too
        CollectionReference mirror = FirebaseFirestore.getInstance().collection("companys").document("7001").collection("attendances");
        int before = mirror.get().getResult().size();
        // a spot visit is mirrored too, and listed by its own log type's name
        scan(h, s.hr.qrCodes().get("location_head_office"));
        photo(h, "lyt_front_photo");
        h.click("btn_process");
        assertNotNull(h.waitFor("Data saved", 10000));
        h.click("navigation_add");
        h.waitMs(2000);
        h.click("Attendance");
        h.permissions(true);
        h.waitMs(1500);
        photo(h, "lyt_front_photo");
        h.click("btn_process");
        assertNotNull(h.waitFor("Data saved", 10000));
        List<DocumentSnapshot> docs = mirror.orderBy("created_at", Query.Direction.DESCENDING).get().getResult().getDocuments();
        assertEquals(before + 2, docs.size());
        assertEquals("3", String.valueOf(docs.get(0).get("emp_pin")));
        assertEquals("1", String.valueOf(docs.get(0).get("sync")));
        assertNotNull(docs.get(0).get("log_approved"));
        assertNotNull(docs.get(1).get("log_approved"));
        assertEquals(2, stored(s).size());
        // firebase.my_attendance: the Firebase card lists it from Firestore
        h.click("navigation_home");
        h.waitMs(500);
        h.click("lyt_services_my_attendance");
        h.waitMs(1500);
        h.click("img_firebase_detail");
        assertEquals("MyAttendanceOfflineModeV2Activity", h.top().getClass().getSimpleName());
        assertNotNull(h.waitFor("Spot visit", 10000));
        assertNotNull(h.find("Check in"));
        // leaving the list stops its Firestore listener, which later tests' clock-ins would otherwise reach
        h.back();
    }
}
