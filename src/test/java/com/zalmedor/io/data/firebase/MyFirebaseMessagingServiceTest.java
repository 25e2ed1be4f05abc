package com.zalmedor.io.data.firebase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.zalmedor.io.data.local.PreferencesHelper;
import com.zalmedor.io.dev.Device;
import com.zalmedor.io.dev.Host;
import com.zalmedor.io.dev.Servers;
import com.zalmedor.io.ui.splash.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MyFirebaseMessagingServiceTest {

    private Servers servers;
    private Host host;

    private void startLoggedIn() throws Exception {
        servers = Servers.start();
        servers.loginEmployee("3");
        host = new Host();
        host.start(SplashActivity.class, new Intent(Intent.ACTION_MAIN));
        host.waitMs(3000);
        assertEquals("MainActivityNew", host.top().getClass().getSimpleName());
    }

    /** A push as FCM delivers it: data {code, body = Fin.encodeData(JSON array text)} to the app's service. */
    private void push(String code, String element) {
        Device.push(host, "{" + (code == null ? "" : "\"code\":\"" + code + "\",") + "\"body\":[" + element + "]}");
    }

    private List<Notification> notifications() {
        return shadowOf((NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    @Test
    public void aNewTokenIsStoredAndSentToTheServerWhileLoggedIn() throws Exception {
        startLoggedIn();
        Robolectric.setupService(MyFirebaseMessagingService.class).onNewToken("token-42");
        host.waitFor(() -> String.valueOf(servers.hr.employee("3").get("fcm_token")).contains("token-42"), 10000);
        assertEquals("token-42", servers.hr.employee("3").get("fcm_token").getAsString());
        assertEquals("token-42", new PreferencesHelper(RuntimeEnvironment.getApplication()).getFcmToken());
    }

    @Test
    public void aLeavePushPostsANotificationThatOpensMyLeave() throws Exception {
        startLoggedIn();
        push("C2", "{\"sender_name\":\"Samuel Wijaya\",\"sender_pin\":\"2\",\"todo_name\":\"Annual leave\"}");
        List<Notification> shown = notifications();
        assertEquals(1, shown.size());
        assertEquals("C2", shown.get(0).getChannelId());
        assertEquals("Leave", shown.get(0).extras.getString(Notification.EXTRA_TITLE));
        shown.get(0).contentIntent.send();
        host.settle();
        assertEquals("MyLeaveActivity", host.top().getClass().getSimpleName());
    }

    @Test
    public void c999LogsOutAndSoundOffOrNoCodeSuppressesNotifications() throws Exception {
        startLoggedIn();
        push(null, "{\"title\":\"Test\",\"body\":\"Hello\"}"); // a push without a code is dropped
        assertTrue(notifications().isEmpty());
        PreferencesHelper prefs = new PreferencesHelper(RuntimeEnvironment.getApplication());
        prefs.setNotificationSound("{\"status\":\"off\",\"tone\":\"on\",\"vibrate\":\"on\",\"light\":\"on\"}");
        push("C0", "{\"title\":\"Test\",\"body\":\"Hello\"}");
        assertTrue(notifications().isEmpty());

        push("C999", "{}");
        host.waitMs(3000);
        assertFalse(prefs.isLoggedIn());
        assertEquals("LoginNewActivity", host.top().getClass().getSimpleName());
    }
}
