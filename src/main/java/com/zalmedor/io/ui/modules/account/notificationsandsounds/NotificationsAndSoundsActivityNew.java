/*
 * Shows seven on/off switches whose states live as "on"/"off" values under keys EH1 to EH7 in one
 * JSON string kept in preferences, plus a package card shown only for low package ids. onCreate
 * calls initData, initToolbar and initComponent in that order. initData parses the stored string
 * into mSettings. initComponent binds the views, sets the switches from mSettings in setupData,
 * and only then attaches listeners in setupSc. Each listener edits the shared mSettings object and
 * writes the whole object back to preferences, so every save carries the current state of all
 * seven keys.
 */
package com.zalmedor.io.ui.modules.account.notificationsandsounds;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;

import com.zalmedor.io.R;
import com.zalmedor.io.data.local.PreferencesHelper;
import com.zalmedor.io.data.model.DataUser;
import com.zalmedor.io.ui.base.BaseActivity;
import com.zalmedor.io.util.DialogFactory;
import com.zalmedor.io.util.Fin;
import com.zalmedor.io.util.Tools;

import org.json.JSONException;
import org.json.JSONObject;

public class NotificationsAndSoundsActivityNew extends BaseActivity {
    private static final String TAG = NotificationsAndSoundsActivityNew.class.getSimpleName();
    //Preference
    private PreferencesHelper mPreferencesHelper;
    /**
     * Current user, loaded from preferences in initData; setupData reads its company's package id.
     */
    private DataUser mDataUser;
    /**
     * Parsed copy of the stored settings string, shared by setupData and every switch listener; it
     * stays null if the stored string does not parse as JSON.
     */
    private JSONObject mSettings;

    private String mLang = Tools.getLanguage();
    ProgressDialog loadingDialog;

    // Switch Component
    private SwitchCompat scNasEmp1;
    private SwitchCompat scNasEmp2;
    private SwitchCompat scNasEmp3;
    private SwitchCompat scNasEmp4;
    private SwitchCompat scNasEmp5;
    private SwitchCompat scNasEmp6;
    private SwitchCompat scNasEmp7;

    // Package Info
    private CardView cvPackageInfo;
    private TextView tvPackageInfoTitle;
    private TextView tvPackageInfoDesc;

    /**
     * The nested try lets a JSON parse failure leave mSettings null while mPreferencesHelper and
     * mDataUser are still set; the outer catch only logs any other failure and lets the activity
     * carry on.
     */
    private void initData() {
        try {
            mPreferencesHelper = new PreferencesHelper(getApplicationContext());
            mDataUser = Fin.getDataUser(mPreferencesHelper);
            try {
                mSettings = new JSONObject(mPreferencesHelper.getNotificationSound());
                Log.d(TAG, "mSettings => " + mSettings);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * The toolbar becomes the action bar, so the title and the up arrow set here appear on it, and
     * the up arrow reaches onOptionsItemSelected as android.R.id.home.
     */
    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(getString(R.string.fa_notifications_and_sounds_title));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        Tools.setSystemBarColor(this);
    }

    /**
     * The switches are bound before setupData and setupSc run, because both dereference these
     * fields.
     */
    private void initComponent() {
        loadingDialog = new DialogFactory().createProgressDialog(this, getString(R.string.loading));

        // Switch Component
        scNasEmp1 = (SwitchCompat) findViewById(R.id.sc_nas_emp_1);
        scNasEmp2 = (SwitchCompat) findViewById(R.id.sc_nas_emp_2);
        scNasEmp3 = (SwitchCompat) findViewById(R.id.sc_nas_emp_3);
        scNasEmp4 = (SwitchCompat) findViewById(R.id.sc_nas_emp_4);
        scNasEmp5 = (SwitchCompat) findViewById(R.id.sc_nas_emp_5);
        scNasEmp6 = (SwitchCompat) findViewById(R.id.sc_nas_emp_6);
        scNasEmp7 = (SwitchCompat) findViewById(R.id.sc_nas_emp_7);

        // Package Info
        cvPackageInfo = (CardView) findViewById(R.id.cv_package_info);
        tvPackageInfoTitle = (TextView) findViewById(R.id.tv_package_info_title);
        tvPackageInfoDesc = (TextView) findViewById(R.id.tv_package_info_desc);

        // The package card starts hidden, and only setupData can reveal it.
        isShowCardView(cvPackageInfo, false);

        // setupData must run before setupSc: CompoundButton.setChecked calls an attached listener
        // when the state changes, so reversing the order would make the initial loading rewrite
        // preferences.
        setupData();
        setupSc();
    }

    /**
     * Static entry point that other screens use to open this activity, with no extras.
     */
    public static void navigate(Activity activity) {
        activity.startActivity(new Intent(activity, NotificationsAndSoundsActivityNew.class));
    }

    private void setupData() {
        Log.d(TAG, "setupData");

        // Default
        scNasEmp1.setChecked(false);
        scNasEmp2.setChecked(false);
        scNasEmp3.setChecked(false);
        scNasEmp4.setChecked(false);
        scNasEmp5.setChecked(false);
        scNasEmp6.setChecked(false);
        scNasEmp7.setChecked(false);

        try {
            int packageId = mDataUser.getDataCompany().getPackageId();
            Log.d(TAG, "packageId => " + packageId);
            // A package id under 7 reveals the card, with the id formatted into the title: for
            // example, id 3 shows the card with 3 in package_info_title. An id of 7 or more leaves
            // the card hidden.
            if (packageId < 7){
                isShowCardView(cvPackageInfo, true);
                String packageTitle = getString(R.string.package_info_title, packageId);
                tvPackageInfoTitle.setText(packageTitle);
            }

            // Only the exact text "on" checks a switch. Any other value, such as "off", "ON" or a
            // boolean true (which toString turns into "true"), leaves it unchecked.
            if (mSettings.get("EH1").toString().equals("on")){
                scNasEmp1.setChecked(true);
            } else {
                scNasEmp1.setChecked(false);
            }

            if (mSettings.get("EH2").toString().equals("on")){
                scNasEmp2.setChecked(true);
            } else {
                scNasEmp2.setChecked(false);
            }

            if (mSettings.get("EH3").toString().equals("on")){
                scNasEmp3.setChecked(true);
            } else {
                scNasEmp3.setChecked(false);
            }

            if (mSettings.get("EH4").toString().equals("on")){
                scNasEmp4.setChecked(true);
            } else {
                scNasEmp4.setChecked(false);
            }

            if (mSettings.get("EH5").toString().equals("on")){
                scNasEmp5.setChecked(true);
            } else {
                scNasEmp5.setChecked(false);
            }

            if (mSettings.get("EH6").toString().equals("on")){
                scNasEmp6.setChecked(true);
            } else {
                scNasEmp6.setChecked(false);
            }

            if (mSettings.get("EH7").toString().equals("on")){
                scNasEmp7.setChecked(true);
            } else {
                scNasEmp7.setChecked(false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each of the seven listeners follows the same pattern for its own key and switch.
     */
    private void setupSc() {
        scNasEmp1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                try {
                    if (isChecked){
                        // put replaces any earlier value under EH1, so the key always holds the
                        // latest state.
                        mSettings.put("EH1", "on");
                    } else {
                        mSettings.put("EH1", "off");
                    }
                    // The whole object is serialized and saved, not just this key, so the stored
                    // string always matches mSettings after each toggle.
                    mPreferencesHelper.setNotificationSound(mSettings.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The value is read back from preferences here, so the log shows what was actually
                // stored.
                Log.d(TAG, "mSettings EH1 => " + mPreferencesHelper.getNotificationSound());
            }
        });

        // Same as the EH1 listener, bound to the second switch and key EH2.
        scNasEmp2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                try {
                    if (isChecked){
                        mSettings.put("EH2", "on");
                    } else {
                        mSettings.put("EH2", "off");
                    }
                    mPreferencesHelper.setNotificationSound(mSettings.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Log.d(TAG, "mSettings EH2 => " + mPreferencesHelper.getNotificationSound());
            }
        });

        // Same pattern for the third switch, key EH3.
        scNasEmp3.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                try {
                    if (isChecked){
                        mSettings.put("EH3", "on");
                    } else {
                        mSettings.put("EH3", "off");
                    }
                    mPreferencesHelper.setNotificationSound(mSettings.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Log.d(TAG, "mSettings EH3 => " + mPreferencesHelper.getNotificationSound());
            }
        });

        // Same pattern for the fourth switch, key EH4.
        scNasEmp4.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                try {
                    if (isChecked){
                        mSettings.put("EH4", "on");
                    } else {
                        mSettings.put("EH4", "off");
                    }
                    mPreferencesHelper.setNotificationSound(mSettings.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Log.d(TAG, "mSettings EH4 => " + mPreferencesHelper.getNotificationSound());
            }
        });

        // Same pattern for the fifth switch, key EH5.
        scNasEmp5.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                try {
                    if (isChecked){
                        mSettings.put("EH5", "on");
                    } else {
                        mSettings.put("EH5", "off");
                    }
                    mPreferencesHelper.setNotificationSound(mSettings.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Log.d(TAG, "mSettings EH5 => " + mPreferencesHelper.getNotificationSound());
            }
        });

        // Same pattern for the sixth switch, key EH6.
        scNasEmp6.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                try {
                    if (isChecked){
                        mSettings.put("EH6", "on");
                    } else {
                        mSettings.put("EH6", "off");
                    }
                    mPreferencesHelper.setNotificationSound(mSettings.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Log.d(TAG, "mSettings EH6 => " + mPreferencesHelper.getNotificationSound());
            }
        });

        // Last listener, for the seventh switch and key EH7; like the others, it saves mSettings
        // as a whole.
        scNasEmp7.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                try {
                    if (isChecked){
                        mSettings.put("EH7", "on");
                    } else {
                        mSettings.put("EH7", "off");
                    }
                    mPreferencesHelper.setNotificationSound(mSettings.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Log.d(TAG, "mSettings EH7 => " + mPreferencesHelper.getNotificationSound());
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Injection through the base activity's component runs before the layout is set and the
        // data is loaded.
        activityComponent().inject(this);
        setContentView(R.layout.activity_notifications_and_sounds_new);

        // initData must come before initComponent, because setupData reads mDataUser and
        // mSettings, which initData fills.
        initData();
        initToolbar();
        initComponent();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The up arrow enabled in initToolbar behaves like the back button. All other items fall
        // through to the superclass.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
