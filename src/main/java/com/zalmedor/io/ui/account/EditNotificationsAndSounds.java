package com.zalmedor.io.ui.account;

import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.widget.CompoundButton;

import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;

import com.zalmedor.io.R;
import com.zalmedor.io.data.local.PreferencesHelper;
import com.zalmedor.io.ui.base.BaseActivity;
import com.zalmedor.io.util.Tools;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Notification settings of the older account tab: the "status", "tone", "vibrate" and "light" keys
 * ("on"/"off") of the JSON kept in PreferencesHelper.setNotificationSound, which NotificationHandler
 * reads (NotificationsAndSoundsActivityNew edits the EH1..EH7 keys of the same object). Each toggle
 * saves the whole object at once; tone, vibrate and light only apply while status is on.
 */
public class EditNotificationsAndSounds extends BaseActivity {

    private static final String TAG = EditNotificationsAndSounds.class.getSimpleName();
    private static final String[] KEYS = {"status", "tone", "vibrate", "light"};
    private static final int[] IDS = {R.id.sc_notification_status, R.id.sc_notification_tone,
            R.id.sc_notification_vibrate, R.id.sc_notification_light};

    private PreferencesHelper mPreferencesHelper;
    private JSONObject mSettings;
    private final SwitchCompat[] switches = new SwitchCompat[KEYS.length];

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activityComponent().inject(this);
        setContentView(R.layout.activity_edit_notifications_and_sounds);

        mPreferencesHelper = new PreferencesHelper(getApplicationContext());
        try {
            mSettings = new JSONObject(mPreferencesHelper.getNotificationSound());
        } catch (JSONException e) {
            // nothing stored yet: the login defaults, everything on
            mSettings = new JSONObject();
        }

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(getString(R.string.fa_notifications_and_sounds_title));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        Tools.setSystemBarColor(this);

        for (int i = 0; i < KEYS.length; i++) {
            switches[i] = findViewById(IDS[i]);
            switches[i].setChecked(!mSettings.optString(KEYS[i], "on").equals("off"));
        }
        // listeners after the initial state, so loading the screen does not save
        for (int i = 0; i < KEYS.length; i++) {
            final String key = KEYS[i];
            switches[i].setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    save(key, isChecked);
                }
            });
        }
        updateEnabled();
    }

    private void save(String key, boolean on) {
        try {
            for (int i = 0; i < KEYS.length; i++) {
                if (!mSettings.has(KEYS[i])) mSettings.put(KEYS[i], switches[i].isChecked() ? "on" : "off");
            }
            mSettings.put(key, on ? "on" : "off");
            mPreferencesHelper.setNotificationSound(mSettings.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.d(TAG, "notificationSound => " + mPreferencesHelper.getNotificationSound());
        updateEnabled();
    }

    private void updateEnabled() {
        for (int i = 1; i < KEYS.length; i++) switches[i].setEnabled(switches[0].isChecked());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
