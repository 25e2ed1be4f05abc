package com.zalmedor.io.ui.modules.reminder.activities;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.work.Data;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;

import com.zalmedor.io.R;
import com.zalmedor.io.data.local.PreferencesHelper;
import com.zalmedor.io.data.model.DataUser;
import com.zalmedor.io.ui.modules.worker.GPSScanReminderWorker;
import com.zalmedor.io.util.Fin;
import com.zalmedor.io.util.Tools;

import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

/**
 * Attendance reminders: switches the GPS scan reminder on or off. While on (and the company has
 * reminder_scan_gps), GPSScanReminderWorker runs every 15 minutes with {"schedule": stored schedule}
 * and posts a reminder when a scan in or out is due. The choice is kept in this screen's own
 * preferences file, which logout does not clear; logout cancels the work.
 */
public class ReminderActivity extends AppCompatActivity {

    private static final String PREFS = "reminder";
    private static final String KEY_GPS_SCAN_REMINDER = "gps_scan_reminder";
    private static final String GPS_SCAN_REMINDER_WORKER_ID = "GPSScanReminderWorker";

    public static boolean isReminderOn(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getBoolean(KEY_GPS_SCAN_REMINDER, true);
    }

    /** Enqueues the reminder worker (kept if already enqueued) when a schedule is stored. */
    public static void enqueueReminder(Context context, PreferencesHelper preferencesHelper) {
        try {
            String schedule = preferencesHelper.getSchedule();
            if (schedule.equals("DEFAULT") || schedule.isEmpty()) return;
            JSONObject data = new JSONObject();
            data.put("schedule", schedule);
            PeriodicWorkRequest request = new PeriodicWorkRequest.Builder(GPSScanReminderWorker.class, 15, TimeUnit.MINUTES)
                    .setInputData(new Data.Builder().putString("data", data.toString()).build())
                    .addTag(GPS_SCAN_REMINDER_WORKER_ID)
                    .build();
            WorkManager.getInstance(context.getApplicationContext())
                    .enqueueUniquePeriodicWork(GPS_SCAN_REMINDER_WORKER_ID, ExistingPeriodicWorkPolicy.KEEP, request);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reminder);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(getString(R.string.screens_reminder_title));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        Tools.setSystemBarColor(this);

        final PreferencesHelper preferencesHelper = new PreferencesHelper(getApplicationContext());
        boolean companyReminder = false;
        try {
            DataUser dataUser = Fin.getDataUser(preferencesHelper);
            companyReminder = dataUser.getDataCompany().getReminderScanGps() == 1;
        } catch (Exception e) {
            e.printStackTrace();
        }
        TextView tvInfo = findViewById(R.id.tv_reminder_info);
        tvInfo.setText(companyReminder ? R.string.screens_reminder_desc : R.string.screens_reminder_not_available);

        SwitchCompat scReminder = findViewById(R.id.sc_gps_scan_reminder);
        scReminder.setEnabled(companyReminder);
        scReminder.setChecked(companyReminder && isReminderOn(this));
        scReminder.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SharedPreferences.Editor editor = getSharedPreferences(PREFS, MODE_PRIVATE).edit();
                editor.putBoolean(KEY_GPS_SCAN_REMINDER, isChecked).apply();
                if (isChecked) {
                    enqueueReminder(ReminderActivity.this, preferencesHelper);
                } else {
                    WorkManager.getInstance(getApplicationContext()).cancelAllWorkByTag(GPS_SCAN_REMINDER_WORKER_ID);
                }
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
