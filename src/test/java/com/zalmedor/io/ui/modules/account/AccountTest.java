package com.zalmedor.io.ui.modules.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.zalmedor.io.R;
import com.zalmedor.io.data.firebase.message.NotificationHandler;
import com.zalmedor.io.dev.Host;
import com.zalmedor.io.dev.Servers;
import com.zalmedor.io.ui.splash.SplashActivity;
import com.zalmedor.io.util.Fin;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    /** The app started with that login, on the given tab. */
    public static Host tab(Servers s, String pin, int tab) throws Exception {
        s.loginEmployee(pin);
        Host h = new Host();
        h.start(SplashActivity.class, new Intent(Intent.ACTION_MAIN));
        for (int i = 0; i < 10 && h.find("navigation") == null; i++) h.waitMs(1000);
        ((BottomNavigationView) h.find("navigation")).setSelectedItemId(tab);
        h.waitMs(1000);
        return h;
    }

    /** A row the Account tab keeps hidden (GONE), pressed as its click handler would take it. */
    static void pressHidden(Host h, int id) {
        h.top().findViewById(id).performClick();
        h.settle();
    }

    @Test
    public void theProfileShowsTheEmployeeAndPrintsTheIdCard() throws Exception {
        Host h = tab(Servers.start(), "3", R.id.navigation_account);
        h.click("lyt_view_profile");
        h.waitMs(1500);
        assertEquals("ViewProfileActivity", h.top().getClass().getSimpleName());
        assertNotNull(h.waitFor("Dina Putri", 10000));
        h.click("action_print");
        h.waitFor(() -> h.opened != null, 10000);
        assertEquals(Intent.ACTION_VIEW, h.opened.getAction());
        assertTrue(h.opened.getDataString(), h.opened.getDataString().contains("doc/idcard/"));
    }

    @Test
    public void withoutAStoredConfigTheTabAndAboutShowTheirOwnTexts() throws Exception {
        FirebaseRemoteConfig.CONSOLE.put("zalmedor_io_config", ""); // the config fetch brought no config
        Host h = tab(Servers.start(), "3", R.id.navigation_account);
        FirebaseRemoteConfig.CONSOLE.remove("zalmedor_io_config");
        assertEquals("Dina Putri", ((TextView) h.find("tv_emp_name")).getText().toString());
        h.click("lyt_about");
        assertEquals("5.4.0", ((TextView) h.find("tv_version")).getText().toString());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.about_app_desc),
                ((TextView) h.find("tv_about_app_desc")).getText().toString());
    }

    @Test
    public void theOwnerGetsNoIdCard() throws Exception {
        Host h = tab(Servers.start(), "1", R.id.navigation_account);
        h.click("lyt_view_profile");
        h.waitMs(1500);
        h.click("action_print");
        h.waitMs(1000);
        assertEquals("ViewProfileActivity", h.top().getClass().getSimpleName());
        assertNull(h.opened);
    }

    @Test
    public void aboutShowsTheRemoteTextAndTheScreenHelpDialog() throws Exception {
        Host h = tab(Servers.start(), "3", R.id.navigation_account);
        h.click("lyt_about");
        assertEquals("Attendance and HR for employees.", ((TextView) h.find("tv_about_app_desc")).getText().toString());
        h.back();
        ((BottomNavigationView) h.find("navigation")).setSelectedItemId(R.id.navigation_social);
        h.waitMs(1000);
        h.click("fab_more");
        h.click("fab_about");
        WebView help = ShadowDialog.getLatestDialog().findViewById(R.id.webview);
        assertTrue(shadowOf(help).getLastLoadedUrl().startsWith(Fin.ENDPOINT + "fio/about_menu/"));
    }

    @Test
    public void aDataHistoryTypeSwitchedOnIsReadBackByTheNotificationHandler() throws Exception {
        Host h = tab(Servers.start(), "3", R.id.navigation_account);
        pressHidden(h, R.id.lyt_notifications_and_sounds);
        assertEquals("NotificationsAndSoundsActivityNew", h.top().getClass().getSimpleName());
        assertNotNull(h.find("cv_package_info"));
        NotificationManager nm = (NotificationManager) h.top().getSystemService(Context.NOTIFICATION_SERVICE);
        Intent message = new Intent().putExtra("code", "C12")
                .putExtra("message", Fin.encodeData("[{\"type_code\":\"EH1\",\"title\":\"Position changed\",\"description\":\"Dina Putri\"}]"));
        new NotificationHandler().onReceive(RuntimeEnvironment.getApplication(), message);
        assertEquals(0, shadowOf(nm).size());
        h.click("sc_nas_emp_1");
        new NotificationHandler().onReceive(RuntimeEnvironment.getApplication(), message);
        assertEquals(1, shadowOf(nm).size());
    }

    @Test
    public void theReminderScreenTellsWhetherTheCompanyOffersIt() throws Exception {
        Host h = tab(Servers.start(), "3", R.id.navigation_account);
        pressHidden(h, R.id.lyt_reminder);
        assertEquals("ReminderActivity", h.top().getClass().getSimpleName());
        assertEquals(h.top().getString(R.string.screens_reminder_not_available), ((TextView) h.find("tv_reminder_info")).getText().toString());
    }
}
