package com.zalmedor.io.ui.modules.add.submissionform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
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

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class SubmissionFormAddTest {

    @Test
    public void staffSubmitsAReimbursementAndItsFormOpensInTheBrowser() throws Exception {
        Servers s = Servers.start();
        s.loginEmployee("3");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.CAMERA);
        Host h = new Host();
        h.start(SplashActivity.class, new Intent(Intent.ACTION_MAIN));
        h.waitMs(3000);
        Forms.openAdd(h, "Add submission form");
        h.click("et_submission_form_type");
        h.click("Reimbursement");
        h.type("et_submission_form_extra_params", "250000");
        h.click("et_submission_form_date");
        Forms.tapDay(h, 1);
        // The type requires a note: refused without one.
        h.click("btn_submit");
        assertEquals(h.top().getString(R.string.validation_cant_empty), ((TextView) h.find("et_note")).getError());
        assertEquals(0, s.hr.table("submission_form").size());
        h.type("et_note", "Taxi to the client");
        Forms.submit(h);
        assertEquals("MainActivityNew", h.top().getClass().getSimpleName());
        JsonObject q = s.hr.table("submission_form").get(0);
        assertEquals("250000", q.get("extra_params").getAsString());
        assertEquals(Intent.ACTION_VIEW, h.opened.getAction());
        String url = h.opened.getDataString();
        assertTrue(url.endsWith("doc/form/" + q.get("todo_type_id").getAsInt()));
        try (InputStream in = new URL(url).openStream()) {
            String page = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            assertTrue(page.contains("Reimbursement") && page.contains("Taxi to the client"));
        }
    }
}
