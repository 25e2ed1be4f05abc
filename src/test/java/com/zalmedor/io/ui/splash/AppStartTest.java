package com.zalmedor.io.ui.splash;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.zalmedor.io.dev.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void withNobodyLoggedInTheLauncherReachesTheLoginScreen() {
        Host host = new Host();
        host.start(SplashActivity.class, new Intent(Intent.ACTION_MAIN));
        host.waitMs(3000);
        assertEquals("LoginNewActivity", host.top().getClass().getSimpleName());
    }
}
