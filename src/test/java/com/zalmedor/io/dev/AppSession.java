package com.zalmedor.io.dev;

import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.zalmedor.io.ui.splash.SplashActivity;
import com.zalmedor.io.util.Fin;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.Iterator;

/**
 * The app as Android starts it, from the launcher activity, with the stand-in servers up on 127.0.0.1; then the
 * typed commands of the README, from -Dsession.commands (separated by ';') or else from standard input.
 * Not named *Test, so the suite skips it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = HostCamera.class)
public class AppSession {

    @Test
    public void run() throws Exception {
        Servers servers = Servers.start();
        System.out.println("[host] HR API " + Fin.ENDPOINT_API + ", desktop server port " + servers.desktop.port()
                + ", WR device port " + servers.wr.port());
        servers.hr.qrCodes().forEach((name, qr) -> System.out.println("[host] QR " + name + ": " + qr));
        String zone = servers.hr.company().get("zone_name").getAsString();
        java.util.TimeZone.setDefault(java.util.TimeZone.getTimeZone(zone));
        // Joda keeps the zone it read first, so the app's own "now" gets the company's zone as well
        org.joda.time.DateTimeZone.setDefault(org.joda.time.DateTimeZone.forID(zone));
        // the QRs the desktop server (501) and the WR device (801) show, as `scan` takes them
        System.out.println("[host] QR desktop: " + Servers.qr(501, servers.desktop.qrJson()));
        System.out.println("[host] QR wr: " + Servers.qr(801, servers.wr.qrJson()));
        Host host = new Host();
        host.start(SplashActivity.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        host.waitMs(3000);
        System.out.println(host.tree());
        String given = System.getProperty("session.commands", "");
        Iterator<String> commands = given.isBlank()
                ? new BufferedReader(new InputStreamReader(System.in)).lines().iterator()
                : Arrays.stream(given.split(";")).iterator();
        while (commands.hasNext()) {
            String line = commands.next().trim();
            if (line.isEmpty()) {
                continue;
            }
            String[] w = line.split("\\s+", 3);
            try {
                switch (w[0]) {
                    case "quit": return;
                    case "tree": break;
                    case "click": host.click(line.substring(6).trim()); break;
                    case "text": host.type(w[1], w.length > 2 ? w[2] : ""); break;
                    case "back": host.back(); break;
                    case "wait": host.waitMs(Long.parseLong(w[1])); break;
                    case "allow": host.permissions(true); break;
                    case "deny": host.permissions(false); break;
                    case "pick": host.answerOutside(new File(line.substring(5).trim())); break;
                    case "cancel": host.answerOutside(null); break;
                    case "scan": host.scan(line.substring(5).trim()); break;
                    case "photo":
                        HostCamera.picture = Files.readAllBytes(new File(line.substring(6).trim()).toPath());
                        host.answerOutsideIfAsked(new File(line.substring(6).trim()));
                        break;
                    case "location": host.location(Double.parseDouble(w[1]), Double.parseDouble(w[2])); break;
                    case "network":
                        Device.online(w[1].equals("on"));
                        if (w[1].equals("on")) servers.restart(); else servers.stop(); // the servers on its LAN too
                        break;
                    case "push": Device.push(host, line.substring(5).trim()); break;
                    case "slide": Device.slide(host, w[1]); break;
                    case "longclick": host.longClick(w[1]); break;
                    case "scroll": host.scroll(w[1]); break;
                    case "lock": // each seeded door's lock, with its own app id (42), not the app's key
                        for (com.google.gson.JsonObject door : servers.hr.table("smart_doors")) {
                            new BleLock(door.get("mac_address").getAsString(), 42, door.get("password").getAsString())
                                    .advertise(com.zalmedor.io.ui.modules.smartdoor.BLEManager.self().getBluetoothAdapter());
                        }
                        host.settle();
                        break;
                    default: System.out.println("commands: tree | click ID-or-text | text ID VALUE | back | wait MS"
                            + " | allow | deny | photo FILE | pick FILE | cancel | scan QR-TEXT | location LAT LNG"
                            + " | network off|on | push JSON | slide ID | longclick ID | scroll ID | lock | quit");
                }
            } catch (RuntimeException e) {
                System.out.println("[host] " + e);
            }
            System.out.println("> " + line);
            news();
            System.out.println(host.top() == null ? "[no activity]" : host.tree());
        }
    }

    private int toasts;
    private final java.util.Set<Notification> notifications = java.util.Collections.newSetFromMap(new java.util.IdentityHashMap<>());

    /** What the screen showed beside the views since the last command: the Toast and new notifications. */
    private void news() {
        if (ShadowToast.shownToastCount() > toasts) {
            toasts = ShadowToast.shownToastCount();
            System.out.println("[toast] " + ShadowToast.getTextOfLatestToast());
        }
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        for (Notification n : shadowOf(nm).getAllNotifications()) {
            if (notifications.add(n)) {
                System.out.println("[notification] " + n.extras.get(Notification.EXTRA_TITLE) + ": " + n.extras.get(Notification.EXTRA_TEXT));
            }
        }
    }
}
