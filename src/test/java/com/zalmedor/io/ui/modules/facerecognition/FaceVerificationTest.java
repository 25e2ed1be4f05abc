package com.zalmedor.io.ui.modules.facerecognition;

import static org.junit.Assert.*;

import com.google.gson.JsonObject;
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

    @Test
    public void explore() throws Exception {
        Servers s = Servers.start();
        JsonObject flags = new JsonObject();
        flags.addProperty("app_scan_face_recognition", 1);
        s.hr.employee("3").add("app", flags);
        Host h = AttendanceTest.home(s, "3");
        System.out.println("HOME " + h.tree());
        for (String c : new String[]{"lyt_face_verification", "W", "lyt_face_photo_1", "W", "btn_face_scan", "btn_camerakit_capture", "btn_camerakit_use", "W", "lyt_save_face_photo_1", "W", "btn_verification", "W"}) {
            try {
                if (c.equals("W")) h.waitMs(1000); else h.click(c);
            } catch (RuntimeException e) { System.out.println("!! " + e); }
            System.out.println("> " + c + "\n" + h.tree());
        }
        System.out.println("FACES " + s.hr.table("faces"));
    }
}
