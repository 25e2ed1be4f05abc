package com.zalmedor.io.ui.modules.geofences;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.zalmedor.io.R;

import java.util.Random;

/**
 * Posts the geofence transition notifications on their own high-importance channel.
 */
public class GeofencesNotificationHelper extends ContextWrapper {

    private static final String CHANNEL_ID = "geofences_high_priority";

    public GeofencesNotificationHelper(Context base) {
        super(base);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createChannels();
        }
    }

    private void createChannels() {
        NotificationChannel channel = new NotificationChannel(CHANNEL_ID,
                getString(R.string.base_geofences_channel_name), NotificationManager.IMPORTANCE_HIGH);
        channel.enableLights(true);
        channel.enableVibration(true);
        channel.setDescription(getString(R.string.base_geofences_channel_desc));
        channel.setLockscreenVisibility(android.app.Notification.VISIBILITY_PUBLIC);
        getSystemService(NotificationManager.class).createNotificationChannel(channel);
    }

    /** Shows title and body; a tap opens activityName. */
    public void sendHighPriorityNotification(String title, String body, Class<?> activityName) {
        Intent intent = new Intent(this, activityName);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 267, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_notification_logo)
                .setContentTitle(title)
                .setContentText(body)
                .setStyle(new NotificationCompat.BigTextStyle().setBigContentTitle(title).bigText(body))
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setContentIntent(pendingIntent)
                .setAutoCancel(true);

        try {
            NotificationManagerCompat.from(this).notify(new Random().nextInt(), builder.build());
        } catch (SecurityException e) {
            // Android 13+ without the notification permission: nothing is shown.
            e.printStackTrace();
        }
    }
}
