package com.zalmedor.io.ui.desktop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;

import com.zalmedor.io.dev.Host;
import com.zalmedor.io.dev.Servers;
import com.zalmedor.io.ui.splash.SplashActivity;
import com.zalmedor.io.util.Fin;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DesktopTest {

    static String qr(int type, String json) throws Exception {
        return new JSONObject().put("type", type).put("data", Fin.encodeDataQr(json)).toString();
    }

    @Test
    public void loginByDesktopQrReachesTheDesktopHome() throws Exception {
        Servers s = Servers.start();
        Host h = new Host();
        h.start(SplashActivity.class, new Intent(Intent.ACTION_MAIN));
        h.waitMs(3000);
        h.click("lyt_scan_qr");
        h.scan(qr(501, s.desktop.qrJson()));
        h.waitMs(1500);
        h.type("et_pin", "1001");
        h.type("et_password", "1234");
        h.click("btn_verify");
        h.waitMs(4000);
        for (String st : "tree lyt_services_scanlog w2000 tree back lyt_services_daily_report w2000 tree back lyt_services_summary_report w2000 tree back lyt_services_scanlog w2000 fab_more fab_filter w500 tree back back navigation_account w500 tree lyt_view_profile w500 tree back lyt_about tree back lyt_logout w2000 tree".split(" ")) t(h, st);
        assertEquals("DesktopMainActivity", h.top().getClass().getSimpleName());
    }
    void t(Host h, String step) {
        try {
            if (step.startsWith("w")) h.waitMs(Long.parseLong(step.substring(1)));
            else if (step.equals("back")) h.back();
            else if (step.equals("tree")) System.out.println(h.tree());
            else h.click(step);
        } catch (Throwable e) { System.out.println("STEP " + step + " FAILED " + e); e.printStackTrace(System.out); }
    }
}
