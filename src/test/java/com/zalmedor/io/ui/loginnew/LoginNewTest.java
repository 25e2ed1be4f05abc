package com.zalmedor.io.ui.loginnew;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;

import com.zalmedor.io.R;
import com.zalmedor.io.ZalmedorApplication;
import com.zalmedor.io.data.local.PreferencesHelper;
import com.zalmedor.io.dev.Host;
import com.zalmedor.io.dev.HostCamera;
import com.zalmedor.io.dev.Servers;
import com.zalmedor.io.ui.modules.facerecognition.FaceVerificationTest;
import com.zalmedor.io.ui.splash.SplashActivity;
import com.zalmedor.io.util.Fin;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = HostCamera.class)
public class LoginNewTest {

    private final Servers s;
    private final Host h = new Host();

    public LoginNewTest() throws Exception {
        s = Servers.start();
    }

    /** The login screen as the launcher reaches it with nobody logged in. */
    private void startAtLogin() {
        h.start(SplashActivity.class, new Intent(Intent.ACTION_MAIN));
        h.waitMs(3000);
        h.permissions(true);
        assertEquals("LoginNewActivity", h.top().getClass().getSimpleName());
    }

    /** "Scan QR" on the login screen, the scanner reading the given text. */
    private void scan(String qr) {
        h.click("lyt_scan_qr");
        assertEquals("ScanMeLoginActivity", h.top().getClass().getSimpleName());
        h.scanned(qr);
    }

    /** Dina's PIN and password on the PIN screen that the company QR opens; ends at the face photo step. */
    public static void verifyPin(Host h) {
        assertNotNull(h.waitFor("et_pin", 10000));
        h.type("et_pin", "3");
        h.type("et_password", "staff123");
        h.click("btn_verify");
        assertNotNull(h.waitFor("lyt_skip_login", 10000));
    }

    private static PreferencesHelper prefs() {
        return new PreferencesHelper(RuntimeEnvironment.getApplication());
    }

    @Test
    public void anEmployeeSignsInWithTheCompanyQrPinAndPassword() {
        startAtLogin();
        assertNull(h.find("btn_relogin"));
        scan(s.hr.qrCodes().get("company"));
        verifyPin(h);
        FaceVerificationTest.enrol(h, "bt_login");
        assertNotNull(h.waitFor("Hi, Dina Putri", 15000));
        assertEquals(12, s.hr.table("faces").stream().map(f -> f.get("index_nr")).distinct().count());
        assertEquals("MainActivityNew", h.top().getClass().getSimpleName());
        assertTrue(prefs().isLoggedIn());
        assertEquals(Servers.IMEI, s.hr.employee("3").get("session_imei").getAsString());
        assertTrue(Fin.decodeData(prefs().getReLogin()).contains("\"emp_id\":103"));
    }

    @Test
    public void theOwnerSignsInWithTheOwnerQr() {
        startAtLogin();
        scan(s.hr.qrCodes().get("owner"));
        assertNotNull(h.waitFor("Hi, Olivia Hartono", 15000));
        assertEquals("MainActivityNew", h.top().getClass().getSimpleName());
        assertEquals(401, s.hr.table("logins").get(0).get("qr_type").getAsInt());
        assertEquals(Servers.IMEI, s.hr.employee("1").get("session_imei").getAsString());
    }

    @Test
    public void aSignedOutEmployeeSignsBackInWithOneTap() {
        prefs().setReLogin(Fin.encodeData("{\"qr_type\":101,\"company_id\":7001,\"emp_id\":103,\"imei\":\"" + Servers.IMEI + "\"}"));
        prefs().setReloginSource(2);
        startAtLogin();
        assertNotNull(h.find(RuntimeEnvironment.getApplication().getString(R.string.relogin_info_2)));
        h.click("btn_relogin");
        assertNotNull(h.waitFor("Hi, Dina Putri", 15000));
        assertTrue(prefs().isLoggedIn());
        assertEquals(Servers.IMEI, s.hr.employee("3").get("session_imei").getAsString());
    }

    @Test
    public void aDeviceSerialQrOpensItsCloudRegistration() {
        startAtLogin();
        scan("FIO2024ABC123");
        for (int i = 0; i < 100 && h.opened == null; i++) {
            h.waitMs(100);
        }
        assertEquals(Fin.ENDPOINT + "customer/register?cloud_id=FIO2024ABC123", h.opened.getDataString());
        assertEquals("FIO2024ABC123", s.hr.table("device_checks").get(0).get("cloud_id").getAsString());
    }

    @Test
    public void theVerificationCatchesAnEmptyPinAndRefusesAWrongPassword() {
        startAtLogin();
        scan(s.hr.qrCodes().get("company"));
        assertNotNull(h.waitFor("et_pin", 10000));
        h.click("btn_verify");
        assertEquals(h.top().getString(R.string.validation_7), ((EditText) h.find("et_pin")).getError().toString());
        h.type("et_pin", "3");
        h.type("et_password", "wrong");
        h.click("btn_verify");
        assertNotNull(h.waitFor(ZalmedorApplication.getInstance().getMessage("IO_SER_LOGIN_SCAN_3"), 10000));
        assertEquals("VerificationPinPasswordActivity", h.top().getClass().getSimpleName());
        assertEquals(0, s.hr.table("logins").size());
    }

    @Test
    public void anInvalidQrIsRefused() {
        startAtLogin();
        String invalid = h.top().getString(R.string.invalid_qrcode);
        // another key than the app's, a type without data, and text that is no device serial
        for (String qr : new String[] {s.hr.qrCodes().get("company_legacy"), "{\"type\":101}", "hello world"}) {
            scan(qr);
            assertNotNull(qr, h.waitFor(invalid, 5000));
            assertEquals("LoginNewActivity", h.top().getClass().getSimpleName());
            h.waitMs(4000);
        }
        assertEquals(0, s.hr.table("device_checks").size());
    }
}
