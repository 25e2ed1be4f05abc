package com.zalmedor.io.dev;

import android.content.Intent;

import com.zalmedor.io.ui.splash.SplashActivity;
import com.zalmedor.io.util.Fin;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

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
        System.out.println("[host] desktop QR data: " + servers.desktop.qrJson());
        System.out.println("[host] WR QR data: " + servers.wr.qrJson());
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
                    default: System.out.println("commands: tree | click ID-or-text | text ID VALUE | back | wait MS"
                            + " | allow | deny | photo FILE | pick FILE | cancel | scan QR-TEXT | location LAT LNG | quit");
                }
            } catch (RuntimeException e) {
                System.out.println("[host] " + e);
            }
            System.out.println("> " + line);
            System.out.println(host.top() == null ? "[no activity]" : host.tree());
        }
    }
}
