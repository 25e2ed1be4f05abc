package com.zalmedor.io.ui.splash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;

import com.zalmedor.io.R;
import com.zalmedor.io.dev.Host;
import com.zalmedor.io.dev.Servers;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void withNobodyLoggedInTheLauncherReachesTheLoginScreen() throws Exception {
        Servers.start();
        Host host = new Host();
        host.start(SplashActivity.class, new Intent(Intent.ACTION_MAIN));
        host.waitMs(3000);
        assertEquals("LoginNewActivity", host.top().getClass().getSimpleName());
    }

    @Test
    public void withAStoredEmployeeLoginTheLauncherReachesTheHomeTab() throws Exception {
        Servers.start().loginEmployee("3");
        Host host = new Host();
        host.start(SplashActivity.class, new Intent(Intent.ACTION_MAIN));
        host.waitMs(3000);
        assertEquals("MainActivityNew", host.top().getClass().getSimpleName());
        assertEquals(R.id.navigation_home,
                ((BottomNavigationView) host.find("navigation")).getSelectedItemId());
        assertNotNull(host.waitFor("Hi, Dina Putri", 10000));
    }
}
