package com.zalmedor.io.ui.modules.phoneverification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.zalmedor.io.data.local.PreferencesHelper;
import com.zalmedor.io.dev.Host;
import com.zalmedor.io.dev.Servers;
import com.zalmedor.io.ui.splash.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@RunWith(RobolectricTestRunner.class)
public class PhoneVerificationTest {

    @Test
    public void anEmployeeVerifiesTheirPhoneWithTheTextedCode() throws Exception {
        Servers s = Servers.start();
        s.loginEmployee("3");
        Host h = new Host();
        h.start(SplashActivity.class, new Intent(Intent.ACTION_MAIN));
        assertNotNull(h.waitFor("lyt_phone_verification", 10000));
        h.click("lyt_phone_verification");
        h.type("et_full_name", "Dina Putri");
        h.type("et_user_name", "dinap");
        h.type("et_phone_number", "81234567890");
        h.click("btn_get_verified");
        assertNotNull(h.waitFor("et_code", 10000));
        h.waitMs(500);
        List<ShadowLog.LogItem> sms = ShadowLog.getLogsForTag("PhoneAuthProvider");
        Matcher code = Pattern.compile("verification code (\\d{6})").matcher(sms.get(sms.size() - 1).msg);
        assertTrue(code.find());
        h.type("et_code", code.group(1));
        h.click("bt_continue");
        assertNotNull(h.waitFor("navigation", 10000));
        assertEquals(1, new PreferencesHelper(RuntimeEnvironment.getApplication()).getUserPhoneVerified());
        assertEquals("81234567890", s.hr.employee("3").get("user_phone").getAsString());
    }
}
