package com.zalmedor.io.ui.modules.geofences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.location.Geofence;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.zalmedor.io.data.ForegroundService;
import com.zalmedor.io.data.local.PreferencesHelper;
import com.zalmedor.io.data.model.GeofencesTracking;
import com.zalmedor.io.dev.Device;
import com.zalmedor.io.dev.Host;
import com.zalmedor.io.dev.Servers;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class GeofencesBackgroundTest {

    /** Warehouse Cakung, a geofence of every weekday in the seed. */
    private static final double LAT = -6.18202, LNG = 106.94865;

    private Host openGeofences() throws Exception {
        Host host = Device.home(Servers.start(), "3");
        PreferencesHelper prefs = new PreferencesHelper(RuntimeEnvironment.getApplication());
        for (int i = 0; i < 60 && prefs.getFrcConfig().equals("DEFAULT"); i++) {
            host.waitMs(500); // the home screen has fetched the remote config the geofences screen reads
        }
        host.click("lyt_services_see_all");
        host.click("lyt_services_geofences");
        host.waitMs(1500);
        assertEquals("GeofencesActivity", host.top().getClass().getSimpleName());
        return host;
    }

    private static List<DocumentSnapshot> trackings() {
        return FirebaseFirestore.getInstance().collection("geofencesTrackings").get().getResult().getDocuments();
    }

    @Test
    public void theGeofencesScreenKeepsTheForegroundServiceRunning() throws Exception {
        openGeofences();
        Intent asked = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals("START", asked.getStringExtra("inputExtra"));
        // Android runs the service the app started
        Robolectric.buildService(ForegroundService.class, asked).create().startCommand(0, 1);
        assertTrue(ForegroundService.IS_ACTIVITY_RUNNING);
        Notification ongoing = shadowOf((NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
        assertEquals("FS1", ongoing.getChannelId());
        assertTrue((ongoing.flags & Notification.FLAG_ONGOING_EVENT) != 0);
    }

    /** The trackings of geofence 2 stored since {@code before} (listed by id, not in order of writing), once the receiver's ping is answered (at most maxMs). */
    private static List<GeofencesTracking> warehouseTrackings(Host host, List<DocumentSnapshot> before, long maxMs) {
        List<String> old = before.stream().map(DocumentSnapshot::getId).collect(Collectors.toList());
        List<GeofencesTracking> added = List.of();
        for (long end = System.currentTimeMillis() + maxMs; added.isEmpty() && System.currentTimeMillis() < end; ) {
            host.waitMs(500);
            added = trackings().stream().filter(d -> !old.contains(d.getId())).map(d -> d.toObject(GeofencesTracking.class))
                    .filter(x -> x.getGeofencesId() == 2).collect(Collectors.toList());
        }
        return added;
    }

    @Test
    public void enteringAGeofenceIsTrackedInFirestore() throws Exception {
        Host host = openGeofences();
        Device.slide(host, "btn_swipe_start");
        host.waitMs(1500);
        List<DocumentSnapshot> before = trackings();
        host.location(LAT, LNG);
        // leaving Head Office (where the device was) is tracked too: the warehouse's is the one of geofence 2
        List<GeofencesTracking> added = warehouseTrackings(host, before, 30000);
        assertEquals(1, added.size());
        GeofencesTracking t = added.get(0);
        assertEquals(7001, t.getCompanyId());
        assertEquals("3", t.getEmpPin());
        assertEquals(Geofence.GEOFENCE_TRANSITION_ENTER, t.getStatus());
    }

    @Test
    public void anEventOfALoginWithNoCompanyIsNotTracked() throws Exception {
        Host host = openGeofences();
        PreferencesHelper prefs = new PreferencesHelper(RuntimeEnvironment.getApplication());
        JSONObject user = new JSONObject(prefs.getDataUser());
        user.getJSONObject("data_company").put("company_id", 0);
        prefs.setDataUser(user.toString());
        Device.slide(host, "btn_swipe_start");
        host.waitMs(1500);
        List<DocumentSnapshot> before = trackings();
        host.location(LAT, LNG);
        assertTrue(warehouseTrackings(host, before, 5000).isEmpty());
    }
}
