/*
 * Runs the main screen of the WR section. It checks runtime permissions, loads stored company,
 * device and user data and the cached config, then sets up the toolbar, a bottom navigation that
 * swaps a home or account fragment into frame_content, and an update dialog that the user cannot
 * cancel. Each onResume fetches and activates Firebase Remote Config. When that finishes, whether
 * it succeeded or failed, setupIoRemoteConfig copies the active values into fields and
 * preferences, and checkAppVersion then shows or hides the update dialog. initFirebaseRemoteConfig
 * must run in onCreate before onResume uses mFirebaseRemoteConfig.
 */
package com.zalmedor.io.ui.wr;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.zalmedor.io.R;
import com.zalmedor.io.data.local.PreferencesHelper;
import com.zalmedor.io.data.model.DataCompanyWR;
import com.zalmedor.io.data.model.DataDeviceWR;
import com.zalmedor.io.data.model.DataUserWR;
import com.zalmedor.io.ui.base.BaseActivity;
import com.zalmedor.io.ui.wr.modules.account.WRAccountFragment;
import com.zalmedor.io.ui.wr.modules.home.WRHomeFragment;
import com.zalmedor.io.util.DialogFactory;
import com.zalmedor.io.util.Fin;
import com.zalmedor.io.util.Tools;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

import org.json.JSONException;
import org.json.JSONObject;

public class WRMainActivity extends BaseActivity {

    private static final String TAG = WRMainActivity.class.getSimpleName();

    /**
     * Time of the last back press that showed the exit toast. At 0, the first press always shows
     * the toast, because the current time minus 0 is far above the 2000 ms window.
     */
    private long exitTime = 0;

    private Bundle mBundle, mSavedInstanceState;
    private PreferencesHelper mPreferencesHelper;
    private DataCompanyWR mDataCompanyWR;
    private DataDeviceWR mDataDeviceWR;
    private DataUserWR mDataUserWR;

    private Dialog mDialogUpdateApp,
            mDialogLocationPermission,
            mDialogLocationPermissionDenied;

    private Toolbar toolbar;
    private AppBarLayout appBarLayout;
    private ActionBar actionBar;
    private BottomNavigationView navigation;

    private WRHomeFragment f_home;
    private WRAccountFragment f_account;

    private FirebaseRemoteConfig mFirebaseRemoteConfig;
    private FirebaseFirestore db;

    private int onResume = 0;

    /**
     * Until a config parse sets it, -1 makes checkAppVersion compare versionCode < -1, which is
     * false for any real version code, so the dialog stays hidden. If the package lookup fails,
     * versionCode also stays -1, and -1 < -1 is false as well.
     */
    private long mAppVersion = -1;
    private String mAppVersionName = "";
    private String mCompanyLogo = "";
    /**
     * Set, and the counter raised, only after every JSON key parses and all preference writes
     * finish, so the counter holds the number of full successful applications in this activity
     * instance.
     */
    private boolean xRemoteConfig = false;
    private int xRemoteConfigValue = 0;
    private boolean mFeedback = true;
    /**
     * These feedback defaults stay in force until a parse reaches and overwrites each one in turn.
     */
    private int mFeedbackLaunchesDelay = 10;
    private int mFeedbackDaysDelay = 7;
    private String mFeedbackEmail = "info@app.example";
    private String mFeedbackSubject = "Feedback App app.example";
    private String mFeedbackContent = "write a description";
    private boolean changeFragment = false;

    private int sdkVersion = Build.VERSION.SDK_INT;

    /**
     * PERMISSION
     */
    final int permissionRequestCode = 1;
    /**
     * Checked as one group: if any single entry is not granted, the whole array is requested again
     * under request code 1.
     */
    final String[] requiredPermissions = {
            Manifest.permission.INTERNET,
            Manifest.permission.ACCESS_NETWORK_STATE,
            Manifest.permission.ACCESS_WIFI_STATE,
            Manifest.permission.CHANGE_WIFI_STATE,
            Manifest.permission.VIBRATE,
            Manifest.permission.RECEIVE_BOOT_COMPLETED,
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.WAKE_LOCK,
            Manifest.permission.CAMERA,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.RECORD_AUDIO
    };
    ProgressDialog progressDialog;


    /**
     * Must run after initToolbar. setupBottomNavigationView selects the home item at once, and its
     * listener calls actionBar.setTitle and appBarLayout, which would be null before initToolbar.
     */
    private void initComponent() {
        new DialogFactory();
        progressDialog = DialogFactory.createProgressDialog(this, getString(R.string.loading));
        navigation = findViewById(R.id.navigation);
        setupBottomNavigationView();
        setupDialogUpdateApp();
    }

    /**
     * All steps share one try block, so a parse failure skips reading the intent extras and
     * setting the thread policy. PreferencesHelper is built first because every Fin getter reads
     * from it.
     */
    private void initData() {
        try {
            mPreferencesHelper = new PreferencesHelper(getApplicationContext());
            mDataCompanyWR = Fin.getDataCompanyWR(mPreferencesHelper);
            mDataDeviceWR = Fin.getDataDeviceWR(mPreferencesHelper);
            mDataUserWR = Fin.getDataUserWR(mPreferencesHelper);
            JSONObject jsonObjectFrcConfig = new JSONObject();

            String frcConfig = mPreferencesHelper.getFrcConfig();
            Log.d(TAG, "frcConfig => " + frcConfig);
            // "DEFAULT" marks that no config has been stored yet. A stored value is the raw JSON
            // string that setupIoRemoteConfig saved on an earlier run. It is parsed here only for
            // logging.
            if (!frcConfig.equals("DEFAULT")) {
                jsonObjectFrcConfig = new JSONObject(frcConfig);
                Log.d(TAG, "jsonObjectFrcConfig => " + jsonObjectFrcConfig);
            }

            mBundle = getIntent().getExtras();
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
                    .permitAll().build();
            StrictMode.setThreadPolicy(policy);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * setConfigSettingsAsync is not awaited. The fetch in onResume goes through the same instance
     * afterwards.
     */
    private void initFirebaseRemoteConfig() {
        Log.d(TAG, "initFirebaseRemoteConfig");
        mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
        FirebaseRemoteConfigSettings configSettings =
                new FirebaseRemoteConfigSettings.Builder()
                        // Minimum interval between fetches in seconds
                        .setMinimumFetchIntervalInSeconds(3600) // 1 hour
                        .build();
        mFirebaseRemoteConfig.setConfigSettingsAsync(configSettings);
    }

    private void initToolbar() {
        toolbar = findViewById(R.id.toolbar);
        appBarLayout = findViewById(R.id.appbar);
        // setSupportActionBar must come first, or getSupportActionBar returns null and the setters
        // below throw.
        setSupportActionBar(toolbar);
        actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setDisplayUseLogoEnabled(true);
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setHomeButtonEnabled(true);

        Tools.setSystemBarColor(this);
    }

    /**
     * Starts a fresh instance from the given activity with a plain intent and no flags or extras.
     */
    public static void navigate(Activity act) {
        Intent intent = new Intent(act, WRMainActivity.class);
        act.startActivity(intent);
    }

    /**
     * Any exception from the home fragment is caught and only printed, so switching tabs never
     * fails on it.
     */
    private void setAccountData() {
        try {
            f_home.cancelCountDownTimer();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs after the navigation listener set the title to the home label, so the title ends as the
     * not_available_initial string. The timer cancelled belongs to the home fragment that was just
     * created.
     */
    private void setHomeData() {
        try {
            actionBar.setTitle(getString(R.string.not_available_initial));
            f_home.cancelCountDownTimer();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setupBottomNavigationView() {
        navigation.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem menuItem) {
                // Returning true marks the item as selected in the bar. The default case returns
                // false and leaves the selection unchanged.
                Bundle args = new Bundle();
                switch (menuItem.getItemId()) {
                    case R.id.navigation_home:
                        // A new fragment is built on every selection, so no state from an earlier
                        // home fragment carries over. f_home is replaced, and actionServices
                        // forwards to the new instance.
                        f_home = new WRHomeFragment();
                        args.putString(WRHomeFragment.TITLE, getString(R.string.bottom_navigation_home));
                        actionBar.setTitle(getString(R.string.bottom_navigation_home));
                        appBarLayout.setExpanded(true, true);
                        switchFragment(f_home, args);
                        setHomeData();
                        return true;
                    case R.id.navigation_account:
                        f_account = new WRAccountFragment();
                        args.putString(WRAccountFragment.TITLE, getString(R.string.bottom_navigation_account));
                        actionBar.setTitle(getString(R.string.bottom_navigation_account));
                        appBarLayout.setExpanded(true, true);
                        switchFragment(f_account, args);
                        setAccountData();
                        return true;
                    default:
                        break;
                }

                return false;
            }
        });
        // The reselected listener is attached only after this call. Selecting the item that is
        // already checked therefore reaches the selected listener above and builds and shows the
        // first home fragment during onCreate.
        navigation.setSelectedItemId(R.id.navigation_home);
        navigation.setOnNavigationItemReselectedListener(new BottomNavigationView.OnNavigationItemReselectedListener() {
            @Override
            public void onNavigationItemReselected(@NonNull MenuItem menuItem) {
                Log.d(TAG, "onNavigationItemReselected");
            }
        });
    }

    /**
     * Built once per activity. Because setCancelable is false, back and outside touches do not
     * dismiss it. Only the close button, hideDialogUpdateApp or onDestroy do. The transparent
     * window background lets the layout's own shape show.
     */
    private void setupDialogUpdateApp() {
        mDialogUpdateApp = new Dialog(this);
        mDialogUpdateApp.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialogUpdateApp.setContentView(R.layout.dialog_update_app);
        mDialogUpdateApp.setCancelable(false);
        mDialogUpdateApp.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // One button opens the store listing through the market scheme, the other through the web
        // page, for devices without a market handler.
        mDialogUpdateApp.findViewById(R.id.bt_open_ps).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent goToMarket = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.zalmedor.io"));
                startActivity(goToMarket);
            }
        });

        mDialogUpdateApp.findViewById(R.id.bt_open_url).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent goToMarket = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.zalmedor.io"));
                startActivity(goToMarket);
            }
        });

        ImageButton bt_close = mDialogUpdateApp.findViewById(R.id.bt_close);
        bt_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideDialogUpdateApp();
            }
        });
    }

    /**
     * Every key of "zalmedor_io_config" is read with a throwing getter. One missing or mistyped
     * key raises JSONException, and all later fields keep their earlier values. Because the
     * preference writes come after all the reads, a malformed config writes nothing.
     */
    private void setupIoRemoteConfig() {
        // The keys after the JSON block use FirebaseRemoteConfig.getString, which does not throw
        // for missing keys, so only the JSON getters can stop this method early. Only
        // JSONException is caught here.
        Log.d(TAG, "setupIoRemoteConfig");
        try {
            String zalmedorIoConfig = mFirebaseRemoteConfig.getString("zalmedor_io_config");
            Log.d(TAG, "zalmedorIoConfig => " + zalmedorIoConfig);
            JSONObject jsonObjectConfig = new JSONObject(zalmedorIoConfig);
            Log.d(TAG, "jsonObjectConfig => " + jsonObjectConfig);
            mAppVersion = jsonObjectConfig.getLong("app_version");
            mAppVersionName = jsonObjectConfig.getString("app_version_name");

            mFeedback = jsonObjectConfig.getBoolean("feedback");
            mFeedbackLaunchesDelay = jsonObjectConfig.getInt("feedback_launches_delay");
            mFeedbackDaysDelay = jsonObjectConfig.getInt("feedback_days_delay");
            mFeedbackEmail = jsonObjectConfig.getString("feedback_email");
            mFeedbackSubject = jsonObjectConfig.getString("feedback_email_subject");
            mFeedbackContent = jsonObjectConfig.getString("feedback_email_content");

            String zalmedorIoCameraWhitelist = mFirebaseRemoteConfig.getString("zalmedor_io_camera_whitelist");
            Log.d(TAG, "zalmedorIoCameraWhitelist => " + zalmedorIoCameraWhitelist);

            String zalmedorIoHomeVideo = mFirebaseRemoteConfig.getString("zalmedor_io_home_video");
            Log.d(TAG, "zalmedorIoHomeVideo => " + zalmedorIoHomeVideo);

            String zalmedorIoNotificationGlobal = mFirebaseRemoteConfig.getString("zalmedor_io_notification_global");
            Log.d(TAG, "zalmedorIoNotificationGlobal => " + zalmedorIoNotificationGlobal);

            String zalmedorIoWhatsNew = mFirebaseRemoteConfig.getString("zalmedor_io_home_whats_new");
            Log.d(TAG, "zalmedorIoWhatsNew => " + zalmedorIoWhatsNew);

            String zalmedorIoWhatsNewOfflineMode = mFirebaseRemoteConfig.getString("zalmedor_io_home_whats_new_offline_mode");
            Log.d(TAG, "zalmedorIoWhatsNewOfflineMode => " + zalmedorIoWhatsNewOfflineMode);

            String zalmedorIoReportAttendance = mFirebaseRemoteConfig.getString("zalmedor_io_report_attendance");
            Log.d(TAG, "zalmedorIoReportAttendance => " + zalmedorIoReportAttendance);

            String zalmedorIoWhatsNewDesktop = mFirebaseRemoteConfig.getString("zalmedor_io_home_whats_new_desktop");
            Log.d(TAG, "zalmedorIoWhatsNewDesktop => " + zalmedorIoWhatsNewDesktop);

            String zalmedorIoWhatsNewWR = mFirebaseRemoteConfig.getString("zalmedor_io_home_whats_new_wr");
            Log.d(TAG, "zalmedorIoWhatsNewWR => " + zalmedorIoWhatsNewWR);

            String zalmedorIoHomeVideoDesktop = mFirebaseRemoteConfig.getString("zalmedor_io_home_video_desktop");
            Log.d(TAG, "zalmedorIoHomeVideoDesktop => " + zalmedorIoHomeVideoDesktop);

            String zalmedorIoHomeVideoWR = mFirebaseRemoteConfig.getString("zalmedor_io_home_video_wr");
            Log.d(TAG, "zalmedorIoHomeVideoWR => " + zalmedorIoHomeVideoWR);

            // The raw config string saved here is what initData parses on the next onCreate.
            mPreferencesHelper.setFrcConfig(zalmedorIoConfig);
            mPreferencesHelper.setFrcCameraWhitelist(zalmedorIoCameraWhitelist);
            mPreferencesHelper.setFrcHomeVideo(zalmedorIoHomeVideo);
            mPreferencesHelper.setFrcHomeWhatsNew(zalmedorIoWhatsNew);
            mPreferencesHelper.setFrcHomeWhatsNewOfflineMode(zalmedorIoWhatsNewOfflineMode);
            mPreferencesHelper.setFrcReportAttendance(zalmedorIoReportAttendance);
            mPreferencesHelper.setFrcHomeWhatsNewDesktop(zalmedorIoWhatsNewDesktop);
            mPreferencesHelper.setFrcHomeWhatsNewWR(zalmedorIoWhatsNewWR);
            mPreferencesHelper.setFrcHomeVideoDesktop(zalmedorIoHomeVideoDesktop);
            mPreferencesHelper.setFrcHomeVideoWR(zalmedorIoHomeVideoWR);
            mPreferencesHelper.getFrcNotificationGlobal();
            mPreferencesHelper.setFrcNotificationGlobal(zalmedorIoNotificationGlobal);

            xRemoteConfig = true;
            xRemoteConfigValue = xRemoteConfigValue + 1;
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Every caller passes a newly built fragment, so in practice the replace branch runs. It
     * removes whatever fragment sits in frame_content. commit() schedules the change rather than
     * running it at once.
     */
    private void switchFragment(Fragment fragment, Bundle args) {
        fragment.setArguments(args);
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction ft = manager.beginTransaction();
        if (fragment.isAdded()) {
            ft.show(fragment);
        } else {
            ft.replace(R.id.frame_content, fragment);
            ft.commit();
        }
    }

    /**
     * Layout click handler forwarded to the account fragment. f_account is set only once the
     * account tab has been selected, so that must happen before this click arrives.
     */
    public void actionAccount(View v) {
        f_account.actionAccount(v);
    }

    /**
     * Layout click handler forwarded to the current home fragment. That fragment is set during
     * onCreate through the initial navigation selection.
     */
    public void actionServices(View v) {
        f_home.actionServices(v);
    }

    /**
     * Example: installed version code 41 and config app_version 42 gives 41 < 42, so the dialog
     * shows the configured version name. With 42 against 42, the dialog is hidden. Runs after
     * setupIoRemoteConfig so that mAppVersion holds the newest parsed value.
     */
    public void checkAppVersion() {
        Log.d(TAG, "checkAppVersion");
        int versionCode = -1;

        try {
            PackageInfo pInfo = this.getPackageManager().getPackageInfo(getPackageName(), 0);
            versionCode = pInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        Log.d(TAG, "versionCode => " + versionCode);
        Log.d(TAG, "mAppVersion => " + mAppVersion);
        Log.d(TAG, "mAppVersionName => " + mAppVersionName);

        if (versionCode < mAppVersion) {
            Log.d(TAG, "please update app to latest version");
            showDialogUpdateApp(mAppVersionName);
        } else {
            hideDialogUpdateApp();
        }
    }

    /**
     * Example: a press at 10000 ms with exitTime 0 shows the toast and stores 10000. A press at
     * 11500 differs by 1500, which is not above 2000, so the activity finishes. A press at 12500
     * would instead show the toast again and reset the timer.
     */
    public void doExitApp() {
        if ((System.currentTimeMillis() - exitTime) > 2000) {
            Toast.makeText(this, R.string.app_exit, Toast.LENGTH_SHORT).show();
            exitTime = System.currentTimeMillis();
        } else {
            finish();
        }
    }

    /**
     * Below API 23, or with a null context or array, this returns true because runtime grants do
     * not apply. An empty array also returns true. Otherwise it stops at the first permission not
     * granted.
     */
    public boolean hasPermissions(Context context, String... permissions) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && context != null && permissions != null) {
            for (String permission : permissions) {
                if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }

    public void hideDialogUpdateApp() {
        if (mDialogUpdateApp != null && mDialogUpdateApp.isShowing()) {
            // Skipped while the activity is finishing. onDestroy dismisses the dialog in that
            // case.
            if (!isFinishing()) {
                Log.d(TAG, "hideDialogUpdateApp");
                mDialogUpdateApp.dismiss();
            }
        }
    }

    @Override
    public void onBackPressed() {
        doExitApp();
    }

    /**
     * Injection runs before anything uses injected members, and setContentView runs before the
     * init methods call findViewById. The permission request is asynchronous, so setup continues
     * without waiting for the user's answer.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activityComponent().inject(this);
        setContentView(R.layout.activity_wr_main);
        mSavedInstanceState = savedInstanceState;

        if (!hasPermissions(this, requiredPermissions)) {
            ActivityCompat.requestPermissions(this, requiredPermissions, permissionRequestCode);
        }

        initData();
        initToolbar();
        initComponent();
        initFirebaseRemoteConfig();
    }

    /**
     * Runs after every onCreate and on each return to the screen, so config and version are
     * checked again each time.
     */
    @Override
    protected void onResume() {
        super.onResume();
        getFirebaseRemoteConfigData();
    }

    /**
     * Dismissing before super.onDestroy keeps the dialog window from staying attached to the
     * destroyed activity's window.
     */
    @Override
    protected void onDestroy() {
        if (mDialogUpdateApp != null && mDialogUpdateApp.isShowing()) {
            mDialogUpdateApp.dismiss();
        }
        super.onDestroy();
    }

    /**
     * Passing the activity to addOnCompleteListener scopes the callback to it. The listener is
     * removed when the activity stops, so setup does not run on a stopped screen.
     */
    private void getFirebaseRemoteConfigData() {
        Log.d(TAG, "getFirebaseRemoteConfigData");

        mFirebaseRemoteConfig.fetchAndActivate()
                .addOnCompleteListener(this, new OnCompleteListener<Boolean>() {
                    @Override
                    public void onComplete(@NonNull Task<Boolean> task) {
                        if (task.isSuccessful()) {
                            boolean updated = task.getResult();
                            Log.d(TAG, "Config params updated: " + updated);
                            Log.d(TAG, "Fetch and activate succeeded");
                        } else {
                            Log.d(TAG, "Fetch failed");
                        }
                        // Runs on failure too, so whatever values are currently active, earlier
                        // fetched or defaults, are still applied and checked.
                        setupIoRemoteConfig();
                        checkAppVersion();
                    }
                });

    }

    /**
     * The version text is set even when the dialog is already showing, so a later check refreshes
     * it. The copied WRAP_CONTENT attributes are applied only after show(), and only when the
     * dialog was not already visible.
     */
    public void showDialogUpdateApp(String str_app_version) {
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.copyFrom(mDialogUpdateApp.getWindow().getAttributes());
        layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;

        TextView tv_app_version = mDialogUpdateApp.findViewById(R.id.tv_version);
        String text_app_version = getString(R.string.latest_app_version) + " " + str_app_version;
        tv_app_version.setText(text_app_version);
        if (mDialogUpdateApp != null && !mDialogUpdateApp.isShowing()) {
            Log.d(TAG, "showDialogUpdateApp");
            mDialogUpdateApp.show();
            mDialogUpdateApp.getWindow().setAttributes(layoutParams);
        }
    }

}
