package com.zalmedor.io.ui.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.zalmedor.io.R;
import com.zalmedor.io.data.local.PreferencesHelper;
import com.zalmedor.io.dev.Host;
import com.zalmedor.io.dev.Servers;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @Test
    public void anEmployeeSignsInWithTheirAppIdOnTheOldLoginScreen() throws Exception {
        Servers.start();
        Host h = new Host();
        h.start(LoginActivity.class, LoginActivity.getStartIntent(RuntimeEnvironment.getApplication(), false));
        h.type("pinView", "abc");
        h.click("btn_login");
        assertNotNull(h.waitFor(h.top().getString(R.string.validation_6), 3000));
        h.type("pinView", "staffapp03");
        h.click("btn_login");
        assertNotNull(h.waitFor("navigation", 10000));
        assertEquals("MainActivity", h.top().getClass().getSimpleName());
        PreferencesHelper prefs = new PreferencesHelper(RuntimeEnvironment.getApplication());
        assertTrue(prefs.isLoggedIn());
        assertTrue(prefs.getAppData().contains("STAFFAPP03"));
    }
}
