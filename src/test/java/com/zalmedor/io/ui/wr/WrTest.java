package com.zalmedor.io.ui.wr;

import static org.junit.Assert.assertEquals;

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
public class WrTest {

    static String qr(int type, String json) throws Exception {
        return new JSONObject().put("type", type).put("data", Fin.encodeDataQr(json)).toString();
    }

    @Test
    public void loginByWrQrReachesTheWrHome() throws Exception {
        
        Servers s = Servers.start();
        Host h = new Host();
        h.start(SplashActivity.class, new Intent(Intent.ACTION_MAIN));
        h.waitMs(3000);
        h.click("lyt_scan_qr");
        h.scan(qr(801, s.wr.qrJson()));
        h.waitFor("btn_verify", 20000);
        h.type("et_pin", "1");
        h.type("et_password", "1111");
        h.click("btn_verify");
        h.waitMs(4000);
        for (String st : "w1 tree lyt_qrcode w1000 tree back lyt_services_log w3000 tree back lyt_services_user w3000 tree back lyt_services_report w2000 tree back navigation_account tree lyt_view_profile tree back lyt_about tree back lyt_logout w2000 tree".split(" ")) t(h, st);
        assertEquals("WRMainActivity", h.top().getClass().getSimpleName());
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
