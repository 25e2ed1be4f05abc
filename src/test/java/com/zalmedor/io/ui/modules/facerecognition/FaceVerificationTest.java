package com.zalmedor.io.ui.modules.facerecognition;

import static org.junit.Assert.*;

import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.zalmedor.io.R;
import com.zalmedor.io.data.local.PreferencesHelper;
import com.zalmedor.io.dev.Host;
import com.zalmedor.io.dev.HostCamera;
import com.zalmedor.io.dev.Servers;
import com.zalmedor.io.ui.loginnew.LoginNewTest;
import com.zalmedor.io.ui.modules.attendance.AttendanceTest;
import com.zalmedor.io.ui.splash.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = HostCamera.class)
public class FaceVerificationTest {

    /** A face photo: dark left half (pattern A) or dark top half (pattern B), the rest light. */
    static byte[] face(boolean a) {
        int[] px = new int[64 * 64];
        for (int i = 0; i < px.length; i++) {
            px[i] = (a ? i % 64 : i / 64) < 32 ? 0xff202020 : 0xffe0e0e0;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Bitmap.createBitmap(px, 64, 64, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    /** Employee 3 with face recognition on. */
    static Servers servers() throws Exception {
        Servers s = Servers.start();
        JsonObject flags = new JsonObject();
        flags.addProperty("app_scan_face_recognition", 1);
        s.hr.employee("3").add("app", flags);
        return s;
    }

    /** Photographs the face (pattern A) in the twelve slots and saves each; the submit button is then tapped. */
    public static void enrol(Host h, String submit) {
        HostCamera.picture = face(true);
        for (int i = 1; i <= 12; i++) {
            h.click("lyt_face_photo_" + i);
            if (h.find("btn_face_scan") != null) { // the registration screen, with face recognition on
                h.click("btn_face_scan");
            }
            h.click("btn_camerakit_capture");
            h.click("btn_camerakit_use");
            String save = "save_" + i;
            h.click(save);
            h.waitFor(() -> h.find(save) == null, 30000);
        }
        h.click(submit);
        h.waitMs(1500);
    }

    /** Takes a face photo on the face recognition screen. */
    static void scanFace(Host h, boolean a) {
        HostCamera.picture = face(a);
        h.click("btn_face_scan");
        h.click("btn_camerakit_capture");
        h.click("btn_camerakit_use");
    }

    /** face.enrol from the Home entry (too few saved is refused), then the GPS clock-in refuses another face and takes the enrolled one. */
    @Test
    public void theEnrolledFaceAloneClocksIn() throws Exception {
        Servers s = servers();
        Host h = AttendanceTest.home(s, "3");
        h.click("lyt_face_verification");
        h.waitMs(1000);
        h.click("btn_verification");
        h.waitMs(500);
        assertNotNull(h.find("Make sure all photos are saved"));
        enrol(h, "btn_verification");
        assertNotNull(h.waitFor("Data saved", 10000));
        assertEquals(12, s.hr.table("faces").size());
        assertEquals("MainActivityNew", h.top().getClass().getSimpleName());
        assertEquals(1, new PreferencesHelper(h.top()).getAppHaveFace());

        h.click("navigation_add");
        h.waitMs(2000);
        h.click("Attendance");
        h.permissions(true);
        h.waitMs(1500);
        h.click("lyt_front_photo");
        assertEquals("FaceRecognitionActivity", h.top().getClass().getSimpleName());
        scanFace(h, false);
        assertEquals("FaceRecognitionActivity", h.top().getClass().getSimpleName());
        assertTrue(((TextView) h.find("tv_face_status")).getText().toString().startsWith("Face not recognised"));
        scanFace(h, true);
        assertEquals("AttendanceActivity", h.top().getClass().getSimpleName());
        h.click("btn_process");
        assertNotNull(h.waitFor("Data saved", 10000));
        JsonObject a = s.hr.table("attendance").get(0);
        assertEquals(1, a.get("app_face_recognized").getAsInt());
        assertEquals(12, a.get("face_recognized_count").getAsInt());
        assertEquals(0f, a.get("face_recognized_distance").getAsFloat(), 0.01f);
        assertTrue(a.get("app_front_photo_path").getAsString().endsWith(".jpg"));
    }

    /** face.enrol as the PIN login's step, then the hidden Home entries (face.recognition_test) match against the server's templates. */
    @Test
    public void theLoginEnrolsTheFaceAndTheHiddenEntriesRecogniseIt() throws Exception {
        Servers s = servers();
        Host h = new Host();
        h.start(SplashActivity.class, new Intent(Intent.ACTION_MAIN));
        h.waitMs(3000);
        h.permissions(true);
        h.click("lyt_scan_qr");
        h.scanned(s.hr.qrCodes().get("company"));
        LoginNewTest.verifyPin(h);
        enrol(h, "bt_login");
        assertNotNull(h.waitFor("Hi, Dina Putri", 15000));
        assertEquals(12, s.hr.table("faces").stream().filter(f -> f.get("template").getAsString().contains("\"" + f.get("index_nr") + "_3\"")).count());

        h.top().findViewById(R.id.lyt_face_recognition).performClick();
        h.waitMs(1500);
        scanFace(h, true);
        assertEquals("MainActivityNew", h.top().getClass().getSimpleName());
        h.top().findViewById(R.id.lyt_face_recognition_sample).performClick();
        h.settle();
        scanFace(h, false);
        assertTrue(((TextView) h.find("tv_face_status")).getText().toString().startsWith("Not recognised"));
    }
}
