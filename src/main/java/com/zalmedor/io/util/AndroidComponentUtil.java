package com.zalmedor.io.util;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Contains useful helper methods for Android application components
 * ({@link android.app.Service}, {@link android.content.BroadcastReceiver}, etc...).
 */
public final class AndroidComponentUtil {

    /**
     * Check if a particular service is currently running
     *
     * @param serviceClass Class of service to be checked
     * @return true if the service is currently running, otherwise false
     */
    public static boolean isServiceRunning(Context context, Class serviceClass) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Integer.MAX_VALUE leaves the list uncapped; on newer Android versions the list holds
        // only this app's own services.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            // Compares fully qualified class names only; the package of the running component is
            // not checked.
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Toggle particular package component management
     *
     * @param className Component class
     * @param enable    true to enable, false to disable
     */
    public static void toggleComponent(Context context, Class className, boolean enable) {
        ComponentName receiver = new ComponentName(context, className);
        PackageManager pm = context.getPackageManager();

        // DONT_KILL_APP keeps the process running after the change, and the setting persists
        // across app restarts.
        pm.setComponentEnabledSetting(receiver,
                enable ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED : PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                PackageManager.DONT_KILL_APP);
    }
}
