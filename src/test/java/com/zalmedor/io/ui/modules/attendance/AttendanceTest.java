package com.zalmedor.io.ui.modules.attendance;

import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;

import com.google.zxing.client.android.Intents;
import com.zalmedor.io.dev.Host;
import com.zalmedor.io.dev.HostCamera;
import com.zalmedor.io.dev.Servers;
import com.zalmedor.io.ui.splash.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = HostCamera.class)
public class AttendanceTest {

    static Host home(Servers s, String pin) throws Exception {
        s.loginEmployee(pin);
        Host h = new Host();
        h.start(SplashActivity.class, new Intent(Intent.ACTION_MAIN));
        h.waitMs(3000);
        return h;
    }

    static void scan(Host h, String text) {
        h.click("lyt_services_scan_qr");
        assertEquals("ScanMeActivity", h.top().getClass().getSimpleName());
        h.scanned(text);
    }

    static byte[] jpeg() {
        Bitmap b = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        b.eraseColor(0xff336699);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        b.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    @Test
    public void explore() throws Exception {
        

        Servers s = Servers.start();
        Host h = home(s, "3");
        h.permissions(true);
        com.google.firebase.remoteconfig.FirebaseRemoteConfig.getInstance().fetchAndActivate().addOnCompleteListener(h.top(), x -> System.out.println("DONE1 " + x.isSuccessful()));
        com.google.firebase.remoteconfig.FirebaseRemoteConfig.getInstance().fetchAndActivate().addOnCompleteListener(x -> System.out.println("DONE2 " + x.isSuccessful()));
        h.waitMs(500);
        System.out.println("FRC " + new com.zalmedor.io.data.local.PreferencesHelper(h.top()).getFrcConfig());
        h.location(-6.175392, 106.827153);
        HostCamera.picture = jpeg();
        scan(h, s.hr.qrCodes().get("location_head_office"));
        System.out.println("SCANNED " + h.top());
        h.permissions(true);
        h.waitMs(2000);
        System.out.println(h.tree());
        for (String c : new String[]{"lyt_front_photo", "btn_camerakit_capture", "btn_camerakit_use", "btn_process", "WAIT", "WAIT", "lyt_services_my_attendance", "WAIT", "img_filter_detail", "WAIT", "back", "Spot visit", "WAIT", "back", "back", "lyt_services_employee_attendance", "WAIT", "lyt_services_my_qr", "WAIT"}) {
            try {
                if (c.equals("WAIT")) h.waitMs(1500); else if (c.equals("back")) h.back(); else h.click(c);
            } catch (RuntimeException e) { System.out.println("!! " + e); }
            System.out.println("> " + c + "\n" + h.tree());
        }
        System.out.println("TABLE " + s.hr.table("attendance"));
    }
}
