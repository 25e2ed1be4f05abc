package com.zalmedor.io.ui.modules.employeelist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.work.WorkManager;

import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.GeoPoint;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.zalmedor.io.R;
import com.zalmedor.io.dev.Forms;
import com.zalmedor.io.dev.Host;
import com.zalmedor.io.dev.HostCamera;
import com.zalmedor.io.dev.Servers;
import com.zalmedor.io.ui.modules.geofences.GeofencesBroadcastReceiver;
import com.zalmedor.io.ui.splash.SplashActivity;
import com.zalmedor.io.util.Fin;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = HostCamera.class)
public class EmployeeListTest {

    /** Home → Employee list as the given login; with a search, the found employee's detail. */
    private static Host list(String pin, String search) throws Exception {
        Host h = new Host();
        h.start(SplashActivity.class, new Intent(Intent.ACTION_MAIN));
        h.waitMs(3000);
        h.click("lyt_services_employee_list");
        h.waitMs(1500);
        if (search != null) {
            h.click("action_search");
            first(h.top().getWindow().getDecorView(), SearchView.class).setQuery(search, true);
            h.waitMs(1500);
            assertEquals(search, ((TextView) h.find("tv_name")).getText().toString());
            h.click("tv_name");
            h.waitMs(1500);
        }
        return h;
    }

    @SuppressWarnings("unchecked")
    static <T> T first(View v, Class<T> type) {
        if (type.isInstance(v) && v.getVisibility() == View.VISIBLE) return (T) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T t = first(((ViewGroup) v).getChildAt(i), type);
                if (t != null) return t;
            }
        }
        return null;
    }

    static int rows(Host h) {
        RecyclerView list = first(h.top().getWindow().getDecorView(), RecyclerView.class);
        return list == null || list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
    }

    @Test
    public void aSupervisorSearchesAnEmployeeAndOpensTheDetail() throws Exception {
        Servers.start().loginEmployee("2");
        Host h = list("2", "Dina Putri");
        assertEquals("EmployeeDetailNewActivity", h.top().getClass().getSimpleName());
        assertNotNull(h.find("Dina Putri"));
    }

    @Test
    public void theServerAppliesTheLocationFilter() throws Exception {
        Servers.start().loginEmployee("1");
        FirebaseRemoteConfig.CONSOLE.put("zalmedor_io_config", ""); // the config fetch brought no config
        Host h = list("1", null);
        FirebaseRemoteConfig.CONSOLE.remove("zalmedor_io_config");
        h.waitFor(() -> rows(h) == 4, 10000);
        assertEquals(4, rows(h));
        h.click("img_filter_detail");
        h.waitMs(1500);
        h.click("lyt_location");
        h.waitMs(500);
        h.click("Warehouse Cakung");
        h.click("btn_apply_filter");
        h.waitFor(() -> rows(h) == 1 && h.find("Rudi Santoso") != null, 10000);
        assertEquals(1, rows(h));
        assertNotNull(h.find("Rudi Santoso"));
    }

    @Test
    public void aSupervisorChangesAnEmployeePhoto() throws Exception {
        Servers s = Servers.start();
        s.loginEmployee("2");
        String before = s.hr.employee("3").get("emp_photo").getAsString();
        Host h = list("2", "Dina Putri");
        h.click("lyt_action_change_photo");
        h.click("btn_submit");
        assertEquals(h.top().getString(R.string.validation_cant_empty), ((TextView) h.find("tv_photo")).getError().toString());
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        HostCamera.picture = jpeg.toByteArray();
        h.click("lyt_photo");
        h.click("btn_camerakit_capture");
        h.click("btn_camerakit_use");
        h.waitMs(1000);
        h.click("btn_submit");
        h.waitFor(() -> h.top().getClass().getSimpleName().equals("EmployeeListActivity"), 10000);
        // the detail hands the change back to the list, which reloads
        assertEquals("EmployeeListActivity", h.top().getClass().getSimpleName());
        assertNotEquals(before, s.hr.employee("3").get("emp_photo").getAsString());
    }

    @Test
    public void theOwnerCantChangeAPhoto() throws Exception {
        Servers s = Servers.start();
        s.loginEmployee("1");
        String before = s.hr.employee("3").get("emp_photo").getAsString();
        Host h = list("1", "Dina Putri");
        h.click("lyt_action_change_photo");
        assertEquals("EmployeeDetailNewActivity", h.top().getClass().getSimpleName());
        assertEquals(before, s.hr.employee("3").get("emp_photo").getAsString());
    }

    @Test
    public void theTimelineAndItsMapShowTheEmployeeScans() throws Exception {
        Servers s = Servers.start();
        s.loginEmployee("3");
        clockIn(s, "3");
        s.loginEmployee("2");
        FirebaseRemoteConfig.CONSOLE.put("zalmedor_io_config", ""); // the config fetch brought no config
        Host h = list("2", "Dina Putri");
        FirebaseRemoteConfig.CONSOLE.remove("zalmedor_io_config");
        h.click("lyt_action_timeline");
        h.waitFor("Check in", 10000);
        assertEquals(1, rows(h));
        assertNotNull(h.find("Check in"));
        h.click("action_map_view");
        h.waitMs(1500);
        Object map = field(h.top(), "mMap");
        assertEquals(1, ((java.util.List<?>) field(map, "markers")).size());
    }

    /** Firestore is a server: a test that counts its documents starts it from its seed, without what earlier tests wrote. */
    static void firestoreFromSeed() throws Exception {
        Field documents = FirebaseFirestore.class.getDeclaredField("documents");
        documents.setAccessible(true);
        ((Map<?, ?>) documents.get(FirebaseFirestore.getInstance())).clear();
        Field seeded = FirebaseFirestore.class.getDeclaredField("seeded");
        seeded.setAccessible(true);
        seeded.set(FirebaseFirestore.getInstance(), false);
    }

    @Test
    public void gpsTrackingListsWhereTheWorkerFoundTheEmployeeToday() throws Exception {
        Servers s = Servers.start();
        firestoreFromSeed();
        s.loginEmployee("3");
        Host dina = new Host();
        dina.location(-6.2297, 106.829);
        dina.start(SplashActivity.class, new Intent(Intent.ACTION_MAIN));
        assertNotNull(dina.waitFor("navigation", 10000));
        assertFalse(WorkManager.getInstance(RuntimeEnvironment.getApplication())
                .getWorkInfosForUniqueWork("GPSTrackingWorker").get().get(0).getState().isFinished());
        com.google.firebase.firestore.Query worker = FirebaseFirestore.getInstance().collection("gpsTrackings")
                .whereEqualTo("location", new GeoPoint(-6.2297, 106.829));
        dina.waitFor(() -> !worker.get().getResult().isEmpty(), 10000);
        List<DocumentSnapshot> stored = worker.get().getResult().getDocuments();
        assertEquals("3", stored.get(0).getString("empPin"));
        s.loginEmployee("2");
        Host h = list("2", "Dina Putri");
        h.click("lyt_action_gps_tracking");
        h.waitFor(() -> rows(h) == 4, 10000);
        assertEquals(4, rows(h));
        assertTrue(Forms.lists(h, h.top().getString(R.string.unknown_location)));
    }

    @Test
    public void theGeofenceLogShowsWhatTheReceiverWrote() throws Exception {
        Servers s = Servers.start();
        firestoreFromSeed();
        s.loginEmployee("3");
        Location at = new Location("gps");
        at.setLatitude(-6.18202);
        at.setLongitude(106.94865);
        ArrayList<String> fences = new ArrayList<>();
        fences.add("2###Warehouse Cakung###-6.18202###106.94865");
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(RuntimeEnvironment.getApplication(), GeofencesBroadcastReceiver.class)
                .putExtra("com.google.android.location.intent.extra.transition", 1)
                .putStringArrayListExtra("com.google.android.location.intent.extra.geofence_list", fences)
                .putExtra("com.google.android.location.intent.extra.triggering_location", at));
        org.robolectric.shadows.ShadowLooper.idleMainLooper(); // delivered while 3 is signed in
        s.loginEmployee("2");
        Host h = list("2", "Dina Putri");
        h.click("lyt_action_geofences");
        h.waitFor(() -> rows(h) == 1, 10000);
        assertEquals(1, rows(h));
    }

    @Test
    public void dataHistoryListsTheEmployeeChanges() throws Exception {
        Servers.start().loginEmployee("2");
        Host h = list("2", "Dina Putri");
        h.click("lyt_action_data_history");
        h.waitFor("Moved to Head Office", 10000);
        assertEquals(2, rows(h));
        assertNotNull(h.find("Moved to Head Office"));
    }

    public static Object field(Object o, String name) throws Exception {
        for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass()) {
            try {
                java.lang.reflect.Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(o);
            } catch (NoSuchFieldException e) {
                // look further up
            }
        }
        throw new NoSuchFieldException(name);
    }

    /** The employee clocks in through the API, as the attendance screen submits it. */
    static void clockIn(Servers s, String pin) throws Exception {
        JSONObject b = new JSONObject().put("company_id", 7001).put("emp_pin", pin).put("imei", Servers.IMEI)
                .put("log_type", 1).put("location_id", 1).put("app_latitude", -6.175392).put("app_longitude", 106.827153)
                .put("note", "").put("app_date_time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()));
        HttpURLConnection c = (HttpURLConnection) new URL(Fin.ENDPOINT_API + "attendance/store").openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "text/plain");
        try (OutputStream out = c.getOutputStream()) {
            out.write(Fin.encodeData(b.toString()).getBytes(StandardCharsets.UTF_8));
        }
        assertTrue(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8).contains("true"));
    }
}
