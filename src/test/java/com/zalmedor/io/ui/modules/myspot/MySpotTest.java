package com.zalmedor.io.ui.modules.myspot;

import static org.junit.Assert.*;

import android.view.View;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.zalmedor.io.R;
import com.zalmedor.io.dev.Device;
import com.zalmedor.io.dev.Host;
import com.zalmedor.io.dev.Servers;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MySpotTest {

    static Host mySpot(Servers s, String pin) throws Exception {
        Host h = Device.home(s, pin);
        h.click("lyt_services_see_all");
        h.click("lyt_services_my_spot");
        h.waitMs(1500);
        return h;
    }

    @Test
    public void browseScanAndHistory() throws Exception {
        Servers s = Servers.start();
        s.hr.table("spots").get(0).addProperty("spot_last_visit_at", "2026-12-01 08:00:00");
        FirebaseRemoteConfig.CONSOLE.put("zalmedor_io_config", ""); // the config fetch brought no config
        Host h = mySpot(s, "3");
        FirebaseRemoteConfig.CONSOLE.remove("zalmedor_io_config");
        assertNotNull(h.waitFor("North gate", 10000));
        h.click("lyt_action_history");
        h.waitMs(1500);
        assertEquals("MySpotHistoryActivity", h.top().getClass().getSimpleName());
        h.back();
        h.click("lyt_action_scan");
        h.waitMs(1500);
        assertEquals("AttendanceSpotActivity", h.top().getClass().getSimpleName());
    }

    @Test
    public void transferToAColleagueButNotToNobody() throws Exception {
        Servers s = Servers.start();
        Host h = mySpot(s, "2");
        assertNull(h.find("lyt_action_scan"));
        h.click("lyt_action_transfer");
        h.waitMs(1500);
        assertEquals("MySpotTransferActivity", h.top().getClass().getSimpleName());
        Device.slide(h, "btn_swipe_approve");
        h.waitMs(500);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.validation_cant_empty),
                String.valueOf(((android.widget.TextView) h.find("et_target_employee")).getError()));
        h.click("et_target_employee");
        h.waitMs(500);
        h.click("Rudi Santoso (4)");
        Device.slide(h, "btn_swipe_approve");
        h.waitFor(() -> h.top().getClass().getSimpleName().equals("MySpotActivity"), 10000);
        assertEquals("4", s.hr.table("spots").get(0).get("spot_used_by").getAsString());
        assertEquals("MySpotActivity", h.top().getClass().getSimpleName());
    }
}
