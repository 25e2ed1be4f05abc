package com.zalmedor.io.dev;

import com.google.gson.JsonObject;
import com.zalmedor.io.data.local.PreferencesHelper;
import com.zalmedor.io.util.Fin;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import standin.desktop.DesktopServer;
import standin.hr.HrApiServer;
import standin.wr.WrDevice;

/** The stand-in servers on 127.0.0.1, fresh from their seeds, with the app's endpoints pointed at the HR API. */
public class Servers {

    private static Servers current;

    public final HrApiServer hr;
    public final DesktopServer desktop = new DesktopServer();
    public final WrDevice wr = new WrDevice();
    private boolean down;

    private Servers() throws Exception {
        hr = HrApiServer.start();
        desktop.start();
        wr.start();
        Fin.ENDPOINT = hr.baseUrl();
        Fin.ENDPOINT_API = hr.baseUrl() + "api/";
        Fin.ENDPOINT_S3 = hr.baseUrl() + "s3/";
    }

    /** The device id every stored login of the tests uses. */
    public static final String IMEI = "357000000000001";

    /**
     * Stores an employee's login as the app does after a successful PIN login (LoginNewActivity.showSuccessfulVerifyData),
     * with the session bound on the server; the app then starts from SplashActivity as that employee.
     */
    public JsonObject loginEmployee(String pin) throws Exception {
        JSONObject reply = new JSONObject(hr.signIn(pin, IMEI).toString());
        PreferencesHelper prefs = new PreferencesHelper(RuntimeEnvironment.getApplication());
        prefs.setLogin(true);
        prefs.setDataUser(reply.getJSONObject("data").toString());
        prefs.setNotificationSound(new JSONObject().put("status", "on").put("tone", "on").put("vibrate", "on").put("light", "on").toString());
        if (reply.has("schedule")) {
            prefs.setSchedule(reply.getJSONObject("schedule").toString());
        }
        return hr.employee(pin);
    }

    /** The QR a server or device shows, as the scanner reads it: its type and the plain JSON in the app's QR encoding. */
    public static String qr(int type, String json) {
        try {
            return new JSONObject().put("type", type).put("data", Fin.encodeDataQr(json)).toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** All three stop answering, as when the device has no network; again while stopped, nothing changes. */
    public void stop() {
        if (down) {
            return;
        }
        down = true;
        hr.stop();
        desktop.stop();
        wr.stop();
    }

    /** All three answer again, on the same ports; while they answer, nothing changes. */
    public void restart() throws Exception {
        if (!down) {
            return;
        }
        down = false;
        hr.restart();
        desktop.restart();
        wr.restart();
    }

    public static Servers start() throws Exception {
        if (current != null) {
            current.stop();
        }
        current = new Servers();
        return current;
    }
}
