package com.zalmedor.io.ui.modules.facerecognition;

import static org.junit.Assert.*;

import com.google.gson.JsonObject;
import com.zalmedor.io.data.local.PreferencesHelper;
import com.zalmedor.io.dev.Host;
import com.zalmedor.io.dev.HostCamera;
import com.zalmedor.io.dev.Servers;
import com.zalmedor.io.ui.modules.attendance.AttendanceTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = HostCamera.class)
public class FaceVerificationTest {

    /** face.enrol from the Home entry: twelve slots photographed and saved, then verified; too few saved is refused. */
    @Test
    public void twelveSavedFacesEnrolTheEmployee() throws Exception {
        Servers s = Servers.start();
        JsonObject flags = new JsonObject();
        flags.addProperty("app_scan_face_recognition", 1);
        s.hr.employee("3").add("app", flags);
        Host h = AttendanceTest.home(s, "3");
        h.click("lyt_face_verification");
        h.waitMs(1000);
        for (int i = 1; i <= 12; i++) {
            h.click("lyt_face_photo_" + i);
            h.click("btn_face_scan");
            h.click("btn_camerakit_capture");
            h.click("btn_camerakit_use");
            h.click("lyt_save_face_photo_" + i);
            h.waitMs(500);
            if (i == 1) {
                h.click("btn_verification");
                h.waitMs(500);
                assertNotNull(h.find("Make sure all photos are saved"));
            }
        }
        assertEquals(12, s.hr.table("faces").size());
        h.click("btn_verification");
        h.waitMs(1500);
        assertEquals("MainActivityNew", h.top().getClass().getSimpleName());
        assertNotNull(h.find("Data saved"));
        assertEquals(1, new PreferencesHelper(h.top()).getAppHaveFace());
    }
}
