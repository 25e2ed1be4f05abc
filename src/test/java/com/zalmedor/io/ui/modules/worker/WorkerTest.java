package com.zalmedor.io.ui.modules.worker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.zalmedor.io.dev.Host;
import com.zalmedor.io.dev.Servers;
import com.zalmedor.io.ui.splash.SplashActivity;

import org.joda.time.LocalDateTime;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;
import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class WorkerTest {

    private Host host;

    @After
    public void unpublish() {
        FirebaseRemoteConfig.CONSOLE.clear();
    }

    private Host startLoggedIn(Servers servers) throws Exception {
        servers.loginEmployee("3");
        host = new Host();
        host.start(SplashActivity.class, new Intent(Intent.ACTION_MAIN));
        host.waitMs(3000);
        assertEquals("MainActivityNew", host.top().getClass().getSimpleName());
        host.waitMs(3000); // the enqueued workers run
        return host;
    }

    private List<Notification> notifications(String channel) {
        return shadowOf((NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications().stream().filter(n -> channel.equals(n.getChannelId())).collect(Collectors.toList());
    }

    @Test
    public void theGlobalNotificationConfiguredRemotelyOpensItsDetail() throws Exception {
        FirebaseRemoteConfig.CONSOLE.put("zalmedor_io_notification_global", "{\"active\":true,\"start_time\":\"00:00\","
                + "\"end_time\":\"23:59\",\"notification_title_en\":\"Town hall\",\"notification_title_in\":\"Rapat\","
                + "\"notification_desc_en\":\"Town hall at 3 pm\",\"notification_desc_in\":\"Rapat jam 3\","
                + "\"notification_icon\":\"ic_notification_logo\",\"notification_color\":\"#1565C0\"}");
        startLoggedIn(Servers.start());
        host.waitFor(() -> !notifications("W2").isEmpty(), 10000);
        List<Notification> shown = notifications("W2");
        assertEquals(1, shown.size());
        assertEquals("Town hall", shown.get(0).extras.getString(Notification.EXTRA_TITLE));
        shown.get(0).contentIntent.send();
        host.waitMs(500);
        assertEquals("NotificationGlobalWorkerDetailActivity", host.top().getClass().getSimpleName());
    }

    /** Today's schedule starts now: the scan-in reminder is due, unless today is a day off. */
    private Servers scheduleStartingNow(boolean dayOff) throws Exception {
        Servers servers = Servers.start();
        servers.hr.company().addProperty("reminder_scan_gps", 1);
        JsonObject schedule = servers.hr.schedule();
        int today = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
        for (JsonElement d : schedule.getAsJsonArray("detail")) {
            if (d.getAsJsonObject().get("day_nr").getAsInt() == today) {
                d.getAsJsonObject().addProperty("holiday", 0);
                d.getAsJsonObject().addProperty("start_time", LocalDateTime.now().toString("HH:mm"));
                d.getAsJsonObject().addProperty("end_time", "23:59");
            }
        }
        if (dayOff) {
            JsonObject off = new JsonObject();
            off.addProperty("cdate", LocalDateTime.now().toString("yyyy-MM-dd"));
            off.addProperty("title", "Company anniversary");
            off.addProperty("paid_holidays", 1);
            schedule.getAsJsonArray("day_off").add(off);
        }
        return servers;
    }

    @Test
    public void theScanReminderIsPostedWhenTheScanInIsDue() throws Exception {
        startLoggedIn(scheduleStartingNow(false));
        host.waitFor(() -> !notifications("W3").isEmpty(), 10000);
        assertEquals(1, notifications("W3").size());
    }

    @Test
    public void theScanReminderSkipsADayOff() throws Exception {
        startLoggedIn(scheduleStartingNow(true));
        assertTrue(notifications("W3").isEmpty());
    }
}
