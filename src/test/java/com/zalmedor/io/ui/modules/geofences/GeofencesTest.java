package com.zalmedor.io.ui.modules.geofences;

import static org.junit.Assert.*;

import com.zalmedor.io.data.local.PreferencesHelper;
import com.zalmedor.io.dev.Device;
import com.zalmedor.io.dev.Host;
import com.zalmedor.io.dev.Servers;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GeofencesTest {

    @Test
    public void startThenStopTracking() throws Exception {
        Servers s = Servers.start();
        Host h = Device.home(s, "3");
        // away from every geofence: no transition is logged (the Firestore stand-in outlives the test)
        h.location(-6.30, 106.60);
        h.click("lyt_services_see_all");
        h.click("lyt_services_geofences");
        h.waitMs(1500);
        assertEquals("GeofencesActivity", h.top().getClass().getSimpleName());
        assertNull(h.find("btn_swipe_stop"));
        Device.slide(h, "btn_swipe_start");
        h.waitMs(1500);
        PreferencesHelper prefs = new PreferencesHelper(RuntimeEnvironment.getApplication());
        assertTrue(prefs.isGeofencesRunning());
        h.click("lyt_services_geofences");
        h.waitMs(1500);
        assertNull(h.find("btn_swipe_start"));
        Device.slide(h, "btn_swipe_stop");
        h.waitMs(1500);
        assertFalse(prefs.isGeofencesRunning());
    }
}
