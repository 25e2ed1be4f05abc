package com.zalmedor.io.ui.registernew;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;

import com.google.gson.JsonObject;
import com.zalmedor.io.R;
import com.zalmedor.io.dev.Host;
import com.zalmedor.io.dev.Servers;
import com.zalmedor.io.ui.splash.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RegisterNewTest {

    private final Host h = new Host();

    /** "Sign up" on the login screen, then the landing's choice. */
    private void signUp(String service) {
        h.start(SplashActivity.class, new Intent(Intent.ACTION_MAIN));
        h.waitMs(3000);
        h.permissions(true);
        h.click("tv_sign_up");
        h.click(service);
    }

    private void fillCompany() {
        h.type("et_company_name", "Cahaya Abadi");
        h.type("et_company_phone_number", "0215550199");
        h.type("et_company_address", "Jl. Sudirman 1");
        h.type("et_full_name", "Budi Cahaya");
        h.type("et_email", "budi@cahaya.example");
        h.click("et_province");
        h.click("DKI Jakarta");
        h.waitMs(1500);
        h.click("et_city");
        h.click("Kota Jakarta Pusat");
    }

    @Test
    public void aCompanySignsUpForACloudAccount() throws Exception {
        Servers s = Servers.start();
        signUp("btn_service_cloud");
        assertNotNull(h.waitFor("et_company_name", 15000));
        h.waitMs(1500);
        fillCompany();
        h.type("et_note", "50 staff");
        h.click("bt_create_account");
        h.waitFor(() -> h.top().getClass().getSimpleName().equals("RegisterNewSuccessActivity"), 10000);
        assertEquals("RegisterNewSuccessActivity", h.top().getClass().getSimpleName());
        JsonObject reg = s.hr.table("registrations").get(0);
        assertEquals("Cahaya Abadi", reg.get("company_name").getAsString());
        assertEquals("31.71", reg.get("city_code").getAsString());
    }

    @Test
    public void aWrDeviceIsCheckedOnTheNetworkAndRegistered() throws Exception {
        Servers s = Servers.start();
        signUp("btn_service_wr");
        assertNotNull(h.waitFor("et_cloud_id_serial_number", 15000));
        h.waitMs(2000);
        h.type("et_cloud_id_serial_number", "wrd8a21f0457");
        h.type("et_ip_address", "127.0.0.1");
        h.click("lyt_connection_refresh");
        assertNotNull(h.waitFor(h.top().getString(R.string.wr_connection_status_connected), 15000));
        h.waitMs(2500);
        fillCompany();
        h.click("et_showroom");
        h.waitFor("Jakarta showroom", 15000);
        h.click("Jakarta showroom");
        h.click("bt_create_account");
        h.waitFor(() -> h.top().getClass().getSimpleName().equals("RegisterNewWRSuccessActivity"), 10000);
        assertEquals("RegisterNewWRSuccessActivity", h.top().getClass().getSimpleName());
        List<JsonObject> regs = s.hr.table("wr_registrations");
        assertEquals("WRD8A21F0457", regs.get(regs.size() - 1).get("cloud_id").getAsString());
        assertEquals("Cahaya Abadi", regs.get(regs.size() - 1).get("company_name").getAsString());
    }
}
