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

    /**
     * FCM delivers a data message to the app's messaging service: the JSON's keys are its data; an object or array
     * value goes as the HR API sends a push body, Fin-encoded.
     */
    public static void push(Host h, String json) {
        android.os.Bundle b = new android.os.Bundle();
        b.putString("from", "1234567890");
        com.google.gson.JsonParser.parseString(json).getAsJsonObject().entrySet().forEach(e -> b.putString(e.getKey(),
                e.getValue().isJsonPrimitive() ? e.getValue().getAsString() : com.zalmedor.io.util.Fin.encodeData(e.getValue().toString())));
        org.robolectric.Robolectric.setupService(com.zalmedor.io.data.firebase.MyFirebaseMessagingService.class)
                .onMessageReceived(new com.google.firebase.messaging.RemoteMessage(b));
        h.waitMs(500);
    }

    /** The device's network is up or down. */
    public static void online(boolean online) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm.getActiveNetworkInfo()).setConnectionStatus(online);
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
        online(online);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, location);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, location);
    }
}
