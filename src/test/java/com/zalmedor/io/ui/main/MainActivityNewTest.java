package com.zalmedor.io.ui.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.appcompat.app.AppCompatActivity;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.zalmedor.io.R;
import com.zalmedor.io.data.local.PreferencesHelper;
import com.zalmedor.io.dev.Host;
import com.zalmedor.io.dev.Servers;
import com.zalmedor.io.ui.splash.SplashActivity;
import com.zalmedor.io.util.Fin;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class MainActivityNewTest {

    private final Host h = new Host();

    private void startAs(Servers s, String pin) throws Exception {
        s.loginEmployee(pin);
        h.start(SplashActivity.class, new Intent(Intent.ACTION_MAIN));
        assertNotNull(h.waitFor("navigation", 10000));
    }

    private void tab(int id) {
        ((BottomNavigationView) h.find("navigation")).setSelectedItemId(id);
        h.waitMs(1500);
    }

    private String title() {
        return ((AppCompatActivity) h.top()).getSupportActionBar().getTitle().toString();
    }

    private static PreferencesHelper prefs() {
        return new PreferencesHelper(RuntimeEnvironment.getApplication());
    }

    @Test
    public void theShellOpensEachTab() throws Exception {
        startAs(Servers.start(), "2");
        tab(R.id.navigation_add);
        assertEquals(h.top().getString(R.string.bottom_navigation_add), title());
        tab(R.id.navigation_todo);
        assertEquals(h.top().getString(R.string.bottom_navigation_todo), title());
        tab(R.id.navigation_account);
        assertNotNull(h.find("lyt_logout"));
    }

    @Test
    public void theUpdateDialogShowsOnlyWhenTheInstalledVersionIsOlder() throws Exception {
        startAs(Servers.start(), "3");
        assertNull(h.find("bt_open_ps"));
        // the installed build one below the Remote Config app_version
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName()).versionCode = 0;
        ((MainActivityNew) h.top()).checkAppVersion();
        h.settle();
        assertNotNull(h.find("bt_open_ps"));
        assertNotNull(h.find(h.top().getString(R.string.latest_app_version) + " 5.4.0"));
    }

    @Test
    public void anEmployeeSignsOutFromTheAccountTab() throws Exception {
        Servers s = Servers.start();
        prefs().setReLogin("FIN-relogin-SPOT");
        startAs(s, "3");
        tab(R.id.navigation_account);
        h.click("lyt_logout");
        assertNotNull(h.waitFor("btn_relogin", 10000));
        assertEquals("LoginNewActivity", h.top().getClass().getSimpleName());
        assertFalse(prefs().isLoggedIn());
        assertEquals(2, prefs().getReloginSource());
        assertEquals("", s.hr.employee("3").get("session_imei").getAsString());
        // the GPS tracking that the sign-in enqueued is cancelled
        assertEquals(List.of(WorkInfo.State.CANCELLED), WorkManager.getInstance(RuntimeEnvironment.getApplication())
                .getWorkInfosByTag("GPSTrackingWorker").get().stream().map(WorkInfo::getState).distinct().collect(Collectors.toList()));
    }

    @Test
    public void aLostSessionSignsTheEmployeeOutButKeepsTheReloginData() throws Exception {
        Servers s = Servers.start();
        // a paged list answering logout 1
        prefs().setReLogin("FIN-relogin-SPOT");
        startAs(s, "3");
        s.hr.forceLogout("3");
        tab(R.id.navigation_social);
        assertNotNull(h.waitFor("btn_relogin", 10000));
        assertFalse(prefs().isLoggedIn());
        assertEquals("FIN-relogin-SPOT", prefs().getReLogin());
        assertEquals(1, prefs().getReloginSource());
        // an action answering IO_SER_99 (the phone check sends the device's id)
        startAs(s, "3");
        s.hr.forceLogout("3");
        assertNotNull(h.waitFor("lyt_phone_verification", 10000));
        h.click("lyt_phone_verification");
        h.type("et_full_name", "Dina Putri");
        h.type("et_user_name", "dinap");
        h.type("et_phone_number", "81234567890");
        h.click("btn_get_verified");
        assertNotNull(h.waitFor("btn_relogin", 10000));
        assertFalse(prefs().isLoggedIn());
        assertEquals("DEFAULT", prefs().getDataUser());
        assertEquals("FIN-relogin-SPOT", prefs().getReLogin());
        // a tapped notification with code C999, forwarded by the launcher
        s.loginEmployee("3");
        h.start(SplashActivity.class, new Intent(Intent.ACTION_MAIN).putExtra("code", "C999")
                .putExtra("body", Fin.encodeData("[{\"emp_pin\":\"3\"}]")));
        assertNotNull(h.waitFor("btn_relogin", 10000));
        assertFalse(prefs().isLoggedIn());
        assertEquals("FIN-relogin-SPOT", prefs().getReLogin());
    }
}
