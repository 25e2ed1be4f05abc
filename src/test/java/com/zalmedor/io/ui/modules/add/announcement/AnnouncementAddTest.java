package com.zalmedor.io.ui.modules.add.announcement;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.zalmedor.io.R;
import com.zalmedor.io.dev.Forms;
import com.zalmedor.io.dev.Host;
import com.zalmedor.io.dev.Servers;
import com.zalmedor.io.ui.splash.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AnnouncementAddTest {

    @Test
    public void supervisorAnnouncesToOneEmployee() throws Exception {
        Servers s = Servers.start();
        s.loginEmployee("2");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.CAMERA);
        Host h = new Host();
        h.start(SplashActivity.class, new Intent(Intent.ACTION_MAIN));
        h.waitMs(3000);
        Forms.openAdd(h, "Add announcement");
        int posts = s.hr.table("social").size();
        h.click("et_type");
        h.click(h.top().getString(R.string.add_announcement_type_4));
        h.click("et_allocation");
        h.click(h.top().getString(R.string.add_announcement_allocation_2));
        h.click("et_target_employee");
        h.click(h.top().getString(R.string.add_announcement_target_employee_2));
        h.waitMs(1500);
        h.click("et_employee");
        h.click("Dina Putri (3)");
        h.type("et_subject", "Stock count");
        h.type("et_description", "Friday after closing");
        // The detail is left empty: refused.
        h.click("btn_submit");
        assertEquals(h.top().getString(R.string.validation_cant_empty), ((TextView) h.find("et_detail")).getError());
        assertEquals(posts, s.hr.table("social").size());
        h.type("et_detail", "Bring the scanners.");
        Forms.submit(h);
        assertEquals("MainActivityNew", h.top().getClass().getSimpleName());
        JsonObject p = s.hr.table("social").get(s.hr.table("social").size() - 1);
        assertEquals("[\"3\",\"2\"]", p.get("visible_to").toString());
    }
}
