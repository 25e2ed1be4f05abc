package com.zalmedor.io.dev;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.Context;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.provider.Settings;

import org.robolectric.RuntimeEnvironment;

/** The device settings the app's menu gates read: developer mode, network, location service, automatic time and zone. */
public class Device {

    /** Logs the employee in, keeps the device as asked, starts the app from the launcher and answers its first asks. */
    public static Host home(Servers s, String pin) throws Exception {
        s.loginEmployee(pin);
        normal();
        Host h = new Host();
        h.start(com.zalmedor.io.ui.splash.SplashActivity.class, new android.content.Intent(android.content.Intent.ACTION_MAIN));
        h.waitMs(3000);
        try {
            h.permissions(true);
        } catch (NullPointerException notAsked) {
            // the app asked for nothing
        }
        h.location(-6.175392, 106.827153);
        return h;
    }

    /** The user slides a slide-to-act control to its end. */
    public static void slide(Host h, String id) {
        com.ncorti.slidetoact.SlideToActView v = (com.ncorti.slidetoact.SlideToActView) h.find(id);
        v.getOnSlideCompleteListener().onSlideComplete(v);
        h.settle();
    }

    /** A device as an employee is asked to keep it: developer mode off, online, location on, automatic time and zone. */
    public static void normal() {
        set(false, true, true, true, true);
    }

    public static void set(boolean devMode, boolean online, boolean location, boolean autoTime, boolean autoZone) {
        Context app = RuntimeEnvironment.getApplication();
        ContentResolver cr = app.getContentResolver();
        Settings.Global.putInt(cr, Settings.Global.DEVELOPMENT_SETTINGS_ENABLED, devMode ? 1 : 0);
        Settings.Global.putInt(cr, Settings.Global.AUTO_TIME, autoTime ? 1 : 0);
        Settings.Global.putInt(cr, Settings.Global.AUTO_TIME_ZONE, autoZone ? 1 : 0);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm.getActiveNetworkInfo()).setConnectionStatus(online);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, location);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, location);
    }
}
