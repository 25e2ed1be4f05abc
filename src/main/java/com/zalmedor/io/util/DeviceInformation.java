package com.zalmedor.io.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.util.DisplayMetrics;

/**
 * A readable summary of the device and the app version, sent with login and verification.
 */
public class DeviceInformation {

    public static String getInfosAboutDevice(Context ctx) {
        StringBuilder s = new StringBuilder();
        try {
            PackageInfo pInfo = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
            s.append("APP Package Name: ").append(ctx.getPackageName()).append("\n");
            s.append("APP Version Name: ").append(pInfo.versionName).append("\n");
            s.append("APP Version Code: ").append(pInfo.versionCode).append("\n");
        } catch (Exception e) {
            e.printStackTrace();
        }
        DisplayMetrics dm = ctx.getResources().getDisplayMetrics();
        s.append("OS Version: ").append(System.getProperty("os.version")).append(" (").append(Build.VERSION.INCREMENTAL).append(")\n");
        s.append("OS API Level: ").append(Build.VERSION.SDK_INT).append("\n");
        s.append("Android Version: ").append(Build.VERSION.RELEASE).append("\n");
        s.append("Device: ").append(Build.DEVICE).append("\n");
        s.append("Model (and Product): ").append(Build.MODEL).append(" (").append(Build.PRODUCT).append(")\n");
        s.append("Manufacturer: ").append(Build.MANUFACTURER).append("\n");
        s.append("Brand: ").append(Build.BRAND).append("\n");
        s.append("Screen: ").append(dm.widthPixels).append("x").append(dm.heightPixels).append(" @").append(dm.densityDpi).append("dpi");
        return s.toString();
    }
}
