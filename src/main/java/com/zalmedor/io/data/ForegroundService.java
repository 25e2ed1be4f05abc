package com.zalmedor.io.data;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

import com.zalmedor.io.R;
import com.zalmedor.io.ui.modules.geofences.GeofencesActivity;

/**
 * Keeps the app in the foreground (location type) with an ongoing notification, so that the
 * geofences registered by GeofencesActivity keep firing in the background on Android 10 and above.
 * Extra "inputExtra": "START" runs it, "STOP" ends it. startForeground is called for both, since
 * it is always started with startForegroundService.
 */
public class ForegroundService extends Service {

    /**
     * True from a "START" until the service stops.
     */
    public static boolean IS_ACTIVITY_RUNNING = false;

    private static final String CHANNEL_ID = "FS1";
    private static final int NOTIFICATION_ID = 2608;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A sticky restart after the process was killed brings a null intent: run as "START".
        String input = intent != null ? intent.getStringExtra("inputExtra") : null;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(
                    CHANNEL_ID, "Geofences", NotificationManager.IMPORTANCE_LOW);
            getSystemService(NotificationManager.class).createNotificationChannel(channel);
        }
        Intent notificationIntent = new Intent(this, GeofencesActivity.class);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent,
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_notification_logo)
                .setColor(getResources().getColor(R.color.colorPrimary))
                .setContentTitle(getString(R.string.app_name))
                .setContentText(getString(R.string.foreground_service_text))
                .setContentIntent(pendingIntent)
                .setOngoing(true);
        startForeground(NOTIFICATION_ID, builder.build());

        if ("STOP".equals(input)) {
            IS_ACTIVITY_RUNNING = false;
            stopForeground(true);
            stopSelf();
            return START_NOT_STICKY;
        }
        IS_ACTIVITY_RUNNING = true;
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        IS_ACTIVITY_RUNNING = false;
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
