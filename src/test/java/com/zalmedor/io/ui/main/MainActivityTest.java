package com.zalmedor.io.ui.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.widget.TextView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.zalmedor.io.R;
import com.zalmedor.io.dev.Host;
import com.zalmedor.io.dev.Servers;
import com.zalmedor.io.ui.loginnew.LoginNewTest;
import com.zalmedor.io.ui.splash.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void skippingTheLoginOpensTheOldShellWhoseAccountTabAsksForALogin() throws Exception {
        Servers s = Servers.start();
        Host h = new Host();
        h.start(SplashActivity.class, new Intent(Intent.ACTION_MAIN));
        h.waitMs(3000);
        h.permissions(true);
        h.click("tv_skip_login");
        assertNotNull(h.waitFor("navigation", 10000));
        assertEquals("MainActivity", h.top().getClass().getSimpleName());
        assertEquals(h.top().getString(R.string.app_name), h.top().getTitle().toString());
        assertNull(h.find("btn_menu_2"));
        h.click("action_scanme");
        h.scanned(s.hr.qrCodes().get("company_legacy"));
        LoginNewTest.verifyPin(h);
        assertEquals("Sinar Maju Logistics", ((TextView) h.find("tv_company_name")).getText().toString());
        assertEquals("Dina Putri", ((TextView) h.find("tv_emp_name")).getText().toString());
        h.back();
        ((BottomNavigationView) h.find("navigation")).setSelectedItemId(R.id.navigation_account);
        h.settle();
        assertEquals("LoginNewActivity", h.top().getClass().getSimpleName());
    }
}
