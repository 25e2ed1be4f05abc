/*
 * Posts one notification each time WorkManager runs this job, but only if the JSON in the input
 * key "data" marks it active and the current clock time falls strictly between its start and end
 * times. doWork first takes the title, text, icon and color from resources. It then overwrites
 * them from the JSON, checks the time window and, when inside it, creates channel W2 and posts a
 * notification whose tap opens MainActivityNew carrying the same JSON. The start and end times are
 * static fields, so values parsed in one run stay in place for later runs in the same process.
 */
package com.zalmedor.io.ui.modules.worker;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.SystemClock;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.zalmedor.io.R;
import com.zalmedor.io.ui.main.MainActivityNew;
import com.zalmedor.io.util.Tools;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;

public class NotificationGlobalWorker extends Worker {
    private static final String TAG = "NotificationGlobalWorker";
    private Context mContext;
    /**
     * Starts as an empty object, so when the input is "DEFAULT" or empty the tap intent's "data"
     * extra is "{}".
     */
    private JSONObject mData = new JSONObject();

    /**
     * Read once when the worker is built and appended to JSON key names, so a language code X
     * selects keys such as "notification_title_X".
     */
    String language = Tools.getLanguage();

    /**
     * These are static and reassigned by doWork, so they hold the defaults only until some run
     * parses a JSON with start and end times.
     */
    private static String DEFAULT_START_TIME = "08:00";
    private static String DEFAULT_END_TIME = "17:00";

    public NotificationGlobalWorker(@NonNull Context appContext, @NonNull WorkerParameters workerParams) {
       super(appContext, workerParams);
        mContext = appContext;
    }

    @NonNull
    @Override
    public Result doWork() {
        Log.d(TAG, "doWork: Done");
        Log.d(TAG, "onStartJob: STARTING JOB..");

        // The current time goes through the same "HH:mm" format and is parsed back later, so it
        // shares a date with the parsed start and end times and only the clock time is compared.
        // Seconds are dropped, so 08:00:45 counts as exactly 08:00.
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm", Locale.getDefault());
        Date date = Calendar.getInstance().getTime();
        String currentTime = sdf.format(date);
        // The day name only appears in log messages; it does not affect whether a notification is
        // posted.
        String dayName = new SimpleDateFormat("EEEE", Locale.ENGLISH).format(date.getTime());

        // A null value makes data.equals below throw; the catch handles it and checkActive stays
        // false, so nothing is posted.
        String data = getInputData().getString("data");
        Log.d(TAG, "data => " + data);

        boolean checkActive = false;
        Log.d(TAG, "checkActive => " + checkActive);
        String appName = mContext.getString(R.string.app_name);
        String notificationTitle = mContext.getString(R.string.notification_W2_title);
        String notificationDescription = mContext.getString(R.string.notification_W2_text);
        String notificationTicker = mContext.getResources().getString(R.string.set_ticker_message);
        int icon = mContext.getResources().getIdentifier("ic_notification_logo", "drawable", mContext.getPackageName());
        int color = mContext.getResources().getColor(R.color.colorPrimary);

        try {
            if(data.equals("DEFAULT") || data.equals("")) {
                checkActive = false;
            } else {
                // Keys are read in order, and a missing key throws and stops the block at that
                // point, keeping everything assigned before it. For example, a JSON without
                // "end_time" still sets checkActive and the new start time, but it keeps the
                // previous end time and the resource title and text.
                mData = new JSONObject(data);
                Log.d(TAG, "mData => " + mData);
                checkActive = mData.getBoolean("active");

                DEFAULT_START_TIME = mData.getString("start_time");
                DEFAULT_END_TIME = mData.getString("end_time");

                notificationTitle   = mData.getString("notification_title_" + language);
                notificationDescription   = mData.getString("notification_desc_" + language);
                int dataIcon = mContext.getResources().getIdentifier(mData.getString("notification_icon"), "drawable", mContext.getPackageName());
                // getIdentifier returns 0 when no drawable has that name, and in that case the
                // resource icon is kept.
                if (dataIcon != 0) {
                    icon = dataIcon;
                }
                // parseColor throws IllegalArgumentException for an unrecognised color string; the
                // catch then leaves colorPrimary in place, with the title, text and icon already
                // updated.
                color = Color.parseColor(mData.getString("notification_color"));
            }
        }  catch (Exception e) {
            e.printStackTrace();
        }

        Log.d(TAG, "DEFAULT_START_TIME => " + DEFAULT_START_TIME);
        Log.d(TAG, "DEFAULT_END_TIME => " + DEFAULT_END_TIME);
        Log.d(TAG, "checkActive => " + checkActive);
        try {
            if(checkActive) {
                Log.d(TAG, dayName + " is active for notification global.");
                Date currentTimeDate = sdf.parse(currentTime);
                Date startDate = sdf.parse(DEFAULT_START_TIME);
                Date endDate = sdf.parse(DEFAULT_END_TIME);
                // Both comparisons are strict. For a window of 08:00 to 17:00, a run at 12:30
                // posts, but runs at 08:00 or 17:00 do not. If the end is earlier than the start,
                // as in 22:00 to 06:00, no time passes both tests.
                if (currentTimeDate.after(startDate) && currentTimeDate.before(endDate)) {
                    NotificationManagerCompat notificationManager;

                    // From API 26 a notification is only shown on an existing channel. Creating a
                    // channel whose id already exists does not reset the importance the user chose
                    // for it.
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                        String CHANNEL_ID = "W2";// The id of the channel.
                        CharSequence channelName = "Notification Global";// The user-visible name of the channel.
                        int importance = NotificationManager.IMPORTANCE_HIGH;
                        NotificationChannel mChannel = new NotificationChannel(CHANNEL_ID, channelName, importance);
                        mChannel.setDescription(appName);

                        NotificationManager mNotificationManager = mContext.getSystemService(NotificationManager.class);
                        mNotificationManager.createNotificationChannel(mChannel);
                    }

                    // On API 26 and later the importance comes from the channel, while setPriority
                    // only affects older versions.
                    NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(mContext, "W2")
                            .setSmallIcon(icon)
                            .setColor(color)
                            .setContentTitle(notificationTitle)
                            .setContentText(notificationDescription)
                            .setTicker(notificationTicker)
                            .setWhen(System.currentTimeMillis())
                            .setAutoCancel(true)
                            .setChannelId("W2")
                            .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                            .setStyle(new NotificationCompat.BigTextStyle().bigText(notificationDescription));

                    notificationManager = NotificationManagerCompat.from(mContext);

                    // The modulo keeps the value below Integer.MAX_VALUE before the int cast. For
                    // example, an uptime of 123456789012 ms gives 56790246.
                    long time = SystemClock.uptimeMillis() % 99999999L;
                    // This id serves as both the notification id and the PendingIntent request
                    // code, so each posted notification keeps its own intent extras.
                    int notifyId = (int) time;

                     Intent intent = new Intent();
                     intent = new Intent(mContext, MainActivityNew.class);
                     intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    intent.putExtra("source", 1);
                    intent.putExtra("notificationId", notifyId);
                    intent.putExtra("data", mData.toString());
                    intent.putExtra("code", "W2");

                     PendingIntent contentIntent = null;

                    // From API 31 a PendingIntent must state whether it is mutable, so the newer
                    // branch passes FLAG_MUTABLE.
                    if(Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
                        contentIntent = PendingIntent.getActivity(mContext, notifyId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                    } else {
                        contentIntent = PendingIntent.getActivity(mContext, notifyId, intent, PendingIntent.FLAG_MUTABLE);
                    }

                     if(contentIntent != null) {
                         notificationBuilder.setContentIntent(contentIntent);
                         Log.d(TAG, "contentintent => " + contentIntent);
                     }

                    // Because the id changes with uptime, each run adds a new notification instead
                    // of replacing the previous one.
                    notificationManager.notify(notifyId, notificationBuilder.build());
                } else {
                    Log.d(TAG, "Time up to get notification global. Your time is : " + DEFAULT_START_TIME + " to " + DEFAULT_END_TIME);
                }
            } else {
                Log.d(TAG, "STOP!, " + dayName + " is not active for notification global.");
            }
        } catch (ParseException e) {
            // Invalid date was entered
        }

        // Success is returned both when the job posts and when it skips, so WorkManager does not
        // retry a skipped run.
        return Result.success ();
    }
}
