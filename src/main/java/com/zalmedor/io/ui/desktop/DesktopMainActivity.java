/*
 * Hosts the desktop main screen: a toolbar, a bottom navigation bar that swaps a home fragment and
 * an account fragment into one container, and a blocking dialog that asks the user to update when
 * the installed version code is below the one set in Firebase Remote Config. onCreate asks for any
 * missing runtime permissions, loads stored user and company data, builds the toolbar, navigation
 * and dialog, then configures Remote Config. Each onResume fetches and activates Remote Config.
 * When that task finishes, whether or not it succeeded, the config JSON is parsed into fields, the
 * remote strings are stored in preferences and the version check runs. Back must be pressed twice
 * within two seconds to close the screen.
 */
package com.zalmedor.io.ui.desktop;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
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
import androidx.fragment.app.FragmentTransaction;

import com.zalmedor.io.R;
import com.zalmedor.io.data.local.PreferencesHelper;
import com.zalmedor.io.data.model.DataCompanyDesktop;
import com.zalmedor.io.data.model.DataUserDesktop;
import com.zalmedor.io.ui.base.BaseActivity;
import com.zalmedor.io.ui.desktop.modules.account.DesktopAccountFragment;
import com.zalmedor.io.ui.desktop.modules.home.DesktopHomeFragment;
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

public class DesktopMainActivity extends BaseActivity {

    private static final String TAG = DesktopMainActivity.class.getSimpleName();

    private BottomNavigationView navigation;
    private AppBarLayout appBarLayout;
    private Toolbar toolbar;
    private ActionBar actionBar;

    /**
     * Time in milliseconds of the last back press that showed the exit toast; zero makes the first
     * press always show the toast.
     */
    private long exitTime = 0;
    private int onResume = 0;

    private DesktopHomeFragment f_home;
    private DesktopAccountFragment f_account;

    private Bundle mBundle;
    private PreferencesHelper mPreferencesHelper;
    private Dialog mDialogUpdateApp;
    private Dialog mDialogLocationPermission;
    private Dialog mDialogLocationPermissionDenied;

    private Bundle mSavedInstanceState;

    private DataUserDesktop mDataUserDesktop;
    private DataCompanyDesktop mDataCompanyDesktop;

    /**
     * A value of -1 means no remote version has been parsed yet; checkAppVersion then never shows
     * the update dialog, because no version code is below -1.
     */
    private long mAppVersion = -1;
    private String mAppVersionName = "";
    private String mCompanyLogo = "";

    private boolean xRemoteConfig = false;
    private int xRemoteConfigValue = 0;

    /**
     * These feedback defaults apply until setupIoRemoteConfig parses the remote config, which
     * overwrites them.
     */
    private boolean mFeedback = true;
    private int mFeedbackLaunchesDelay = 10;
    private int mFeedbackDaysDelay = 7;
    private String mFeedbackEmail = "feedback@app.example";
    private String mFeedbackSubject = "Feedback App app.example";
    private String mFeedbackContent = "write a description";
    private boolean changeFragment = false;

    private int sdkVersion = Build.VERSION.SDK_INT;
    ProgressDialog progressDialog;
    final int permissionRequestCode = 1;
    /**
     * Checked in onCreate, and requested all together under permissionRequestCode if any one of
     * them is not granted.
     */
    final String[] permissions = new String[]{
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

    private FirebaseRemoteConfig mFirebaseRemoteConfig;

    private void getFirebaseRemoteConfigData() {
        Log.d(TAG, "getFirebaseRemoteConfigData");
        // The listener is bound to this activity, so the Tasks API drops it if the activity stops
        // before the fetch completes. Both branches fall through to the same two calls because
        // Remote Config still serves the last activated or default values after a failed fetch.
        // Parsing must come before checkAppVersion, since that check reads mAppVersion and
        // mAppVersionName.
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
                        setupIoRemoteConfig();
                        checkAppVersion();
                    }
                });
    }

    private FirebaseFirestore db;

    private void initComponent() {
        progressDialog = new DialogFactory().createProgressDialog(DesktopMainActivity.this, getString(R.string.loading));

        navigation = findViewById(R.id.navigation);
        setupBottomNavigationView();
        setupDialogUpdateApp();
    }

    private void initData() {
        try {
            // mPreferencesHelper is assigned first, so setupIoRemoteConfig can still write to it
            // even if a later step in this block throws.
            mPreferencesHelper = new PreferencesHelper(
                    getApplicationContext());
            mDataUserDesktop = Fin.getDataUserDesktop(mPreferencesHelper);
            mDataCompanyDesktop = Fin.getDataCompanyDesktop(mPreferencesHelper);

            JSONObject jsonObjectFrcConfig = new JSONObject();
            String frcConfig = mPreferencesHelper.getFrcConfig();
            Log.d(TAG, "frcConfig => " + frcConfig);
            // The stored string is parsed only when it differs from the DEFAULT marker. Invalid
            // stored JSON throws here, and the catch below then skips reading the intent extras
            // and setting the thread policy.
            if (!frcConfig.equals("DEFAULT")) {
                jsonObjectFrcConfig = new JSONObject(frcConfig);
                Log.d(TAG, "jsonObjectFrcConfig => " + jsonObjectFrcConfig);
            }

            mBundle = getIntent().getExtras();

            // permitAll disables StrictMode's thread checks, so disk or network access on the main
            // thread is no longer flagged.
            StrictMode.ThreadPolicy policy =
                    new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initFirebaseRemoteConfig() {
        Log.d(TAG, "initFirebaseRemoteConfig");
        mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
        // With a 3600-second minimum interval, a fetch made within an hour of the last one returns
        // cached values. The settings are applied asynchronously and are not awaited before the
        // first fetch in onResume.
        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                .setMinimumFetchIntervalInSeconds(3600)
                .build();
        mFirebaseRemoteConfig.setConfigSettingsAsync(configSettings);
    }

    private void initToolbar() {
        toolbar = findViewById(R.id.toolbar);
        appBarLayout = findViewById(R.id.appbar);

        setSupportActionBar(toolbar);
        // actionBar is only available after setSupportActionBar. It must be set before
        // initComponent runs, because selecting the home tab there sets the title through it.
        actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setDisplayUseLogoEnabled(true);
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setHomeButtonEnabled(true);

        Tools.setSystemBarColor(this);
    }

    /**
     * Starts this screen from the given activity with no extras, so mBundle is null in that case.
     */
    public static void navigate(Activity activity) {
        activity.startActivity(new Intent(activity, DesktopMainActivity.class));
    }

    private void setHomeData() {
        try {
            // Replaces the home title that the navigation listener sets just before calling this
            // method.
            actionBar.setTitle(getString(R.string.not_available_initial));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setupBottomNavigationView() {
        navigation.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {

                Bundle bundle = new Bundle();
                // Each selection builds a new fragment instance, so no state carries over between
                // tab switches, and f_home or f_account always points to the latest instance.
                // Returning true marks the item as selected; returning false for any other id
                // leaves the selection unchanged.
                switch (item.getItemId()) {
                    case R.id.navigation_home:
                        f_home = new DesktopHomeFragment();

                        Fragment fragment1 = f_home;
                        bundle.putString(DesktopHomeFragment.TITLE,
                                getString(R.string.bottom_navigation_home));
                        actionBar.setTitle(getString(R.string.bottom_navigation_home));
                        appBarLayout.setExpanded(true, true);
                        switchFragment(fragment1, bundle);

                        setHomeData();

                        return true;
                    case R.id.navigation_account:
                        f_account = new DesktopAccountFragment();

                        Fragment fragment5 = f_account;
                        bundle.putString(DesktopAccountFragment.TITLE,
                                getString(R.string.bottom_navigation_account));
                        actionBar.setTitle(getString(R.string.bottom_navigation_account));
                        appBarLayout.setExpanded(true, true);
                        switchFragment(fragment5, bundle);
                        return true;
                }
                return false;
            }
        });

        // Called after the listener is registered, so it fires the listener and loads the home
        // fragment as the initial content.
        navigation.setSelectedItemId(R.id.navigation_home);

        // Tapping the current tab again only logs, so the shown fragment is not rebuilt.
        navigation.setOnNavigationItemReselectedListener(new BottomNavigationView.OnNavigationItemReselectedListener() {
            @Override
            public void onNavigationItemReselected(@NonNull MenuItem item) {
                Log.d(TAG, "onNavigationItemReselected");
            }
        });
    }

    private void setupDialogUpdateApp() {
        mDialogUpdateApp = new Dialog(this);
        mDialogUpdateApp.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialogUpdateApp.setContentView(R.layout.dialog_update_app);
        // Non-cancelable, so the back key and outside touches cannot dismiss it; only the close
        // button or checkAppVersion can.
        mDialogUpdateApp.setCancelable(false);
        mDialogUpdateApp.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        mDialogUpdateApp.findViewById(R.id.bt_open_ps).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the store app through the market scheme. The dialog stays open, and the
                // next onResume re-runs the version check.
                Intent intent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("market://details?id=com.zalmedor.io"));
                startActivity(intent);
            }
        });

        mDialogUpdateApp.findViewById(R.id.bt_open_url).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the same listing as a web URL, as an alternative to the store app.
                Intent intent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/apps/details?id=com.zalmedor.io"));
                startActivity(intent);
            }
        });

        ((ImageButton) mDialogUpdateApp.findViewById(R.id.bt_close)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideDialogUpdateApp();
            }
        });
    }

    /**
     * Parses the zalmedor_io_config JSON into fields, then copies every remote string into
     * preferences. If that JSON is invalid or lacks any key, the fields assigned before the
     * failing key keep their new values, the rest keep their old ones, and nothing is written to
     * preferences.
     */
    private void setupIoRemoteConfig() {
        // Remote Config's getString returns a string for every key, so only the JSON parsing of
        // the main config can throw here.
        String LOG_TAG = TAG;
        Log.d(LOG_TAG, "setupIoRemoteConfig");
        try {
            String zalmedorIoConfig = mFirebaseRemoteConfig.getString("zalmedor_io_config");
            Log.d(LOG_TAG, "zalmedorIoConfig => " + zalmedorIoConfig);
            JSONObject jsonObjectConfig = new JSONObject(zalmedorIoConfig);
            Log.d(LOG_TAG, "jsonObjectConfig => " + jsonObjectConfig);
            mAppVersion = jsonObjectConfig.getLong("app_version");
            mAppVersionName = jsonObjectConfig.getString("app_version_name");

            mFeedback = jsonObjectConfig.getBoolean("feedback");
            mFeedbackLaunchesDelay = jsonObjectConfig.getInt("feedback_launches_delay");
            mFeedbackDaysDelay = jsonObjectConfig.getInt("feedback_days_delay");
            mFeedbackEmail = jsonObjectConfig.getString("feedback_email");
            mFeedbackSubject = jsonObjectConfig.getString("feedback_email_subject");
            mFeedbackContent = jsonObjectConfig.getString("feedback_email_content");

            String zalmedorIoCameraWhitelist = mFirebaseRemoteConfig.getString(
                    "zalmedor_io_camera_whitelist");
            Log.d(LOG_TAG, "zalmedorIoCameraWhitelist => " + zalmedorIoCameraWhitelist);

            String zalmedorIoHomeVideo = mFirebaseRemoteConfig.getString(
                    "zalmedor_io_home_video");
            Log.d(LOG_TAG, "zalmedorIoHomeVideo => " + zalmedorIoHomeVideo);

            String zalmedorIoNotificationGlobal = mFirebaseRemoteConfig.getString(
                    "zalmedor_io_notification_global");
            Log.d(LOG_TAG, "zalmedorIoNotificationGlobal => " + zalmedorIoNotificationGlobal);

            String zalmedorIoWhatsNew = mFirebaseRemoteConfig.getString(
                    "zalmedor_io_home_whats_new");
            Log.d(LOG_TAG, "zalmedorIoWhatsNew => " + zalmedorIoWhatsNew);

            String zalmedorIoWhatsNewOfflineMode = mFirebaseRemoteConfig.getString(
                    "zalmedor_io_home_whats_new_offline_mode");
            Log.d(LOG_TAG, "zalmedorIoWhatsNewOfflineMode => " + zalmedorIoWhatsNewOfflineMode);

            String zalmedorIoReportAttendance = mFirebaseRemoteConfig.getString(
                    "zalmedor_io_report_attendance");
            Log.d(LOG_TAG, "zalmedorIoReportAttendance => " + zalmedorIoReportAttendance);

            String zalmedorIoWhatsNewDesktop = mFirebaseRemoteConfig.getString(
                    "zalmedor_io_home_whats_new_desktop");
            Log.d(LOG_TAG, "zalmedorIoWhatsNewDesktop => " + zalmedorIoWhatsNewDesktop);

            String zalmedorIoWhatsNewWR = mFirebaseRemoteConfig.getString(
                    "zalmedor_io_home_whats_new_wr");
            Log.d(LOG_TAG, "zalmedorIoWhatsNewWR => " + zalmedorIoWhatsNewWR);

            String zalmedorIoHomeVideoDesktop = mFirebaseRemoteConfig.getString(
                    "zalmedor_io_home_video_desktop");
            Log.d(LOG_TAG, "zalmedorIoHomeVideoDesktop => " + zalmedorIoHomeVideoDesktop);

            String zalmedorIoHomeVideoWR = mFirebaseRemoteConfig.getString(
                    "zalmedor_io_home_video_wr");
            Log.d(LOG_TAG, "zalmedorIoHomeVideoWR => " + zalmedorIoHomeVideoWR);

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

            // Marks that at least one parse succeeded, and counts the successful passes across
            // resumes.
            xRemoteConfig = true;
            xRemoteConfigValue++;
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void switchFragment(Fragment targetFragment, Bundle bundle) {
        // Arguments are set before the fragment is attached. The navigation listener always passes
        // a new instance, which is never already added, so the replace branch runs and removes
        // whatever fragment frame_content held.
        targetFragment.setArguments(bundle);
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        if (targetFragment.isAdded()) {
            fragmentTransaction.show(targetFragment);
        } else {
            fragmentTransaction.replace(R.id.frame_content, targetFragment);
            fragmentTransaction.commit();
        }
    }

    /**
     * Delegates a click to the account fragment; f_account is only set after the account tab has
     * been selected.
     */
    public void actionAccount(View view) {
        f_account.actionAccount(view);
    }

    /**
     * Delegates a click to the home fragment; f_home is set by the initial selection of the home
     * tab in initComponent.
     */
    public void actionServices(View view) {
        f_home.actionServices(view);
    }

    public void checkAppVersion() {
        Log.d(TAG, "checkAppVersion");
        int versionCode;
        try {
            // If the package lookup fails, versionCode becomes -1, which is below any non-negative
            // remote version.
            versionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            versionCode = -1;
            e.printStackTrace();
        }
        Log.d(TAG, "versionCode => " + versionCode);
        Log.d(TAG, "mAppVersion => " + mAppVersion);
        Log.d(TAG, "mAppVersionName => " + mAppVersionName);
        // The dialog is shown only when the installed code is strictly lower, e.g. installed 12
        // against remote 15 shows it, while 15 against 15 or 16 against 15 hides it.
        if (!(versionCode < mAppVersion)) {
            hideDialogUpdateApp();
        } else {
            String message = "please update app to latest version";
            Log.d(TAG, message);
            showDialogUpdateApp(mAppVersionName);
        }
    }

    public void doExitApp() {
        // For example, a first press at t shows the toast and stores t. A second press at t+1500
        // finishes the activity, while one at t+2500 shows the toast again and restarts the
        // window.
        if ((System.currentTimeMillis() - exitTime) > 2000) {
            Toast.makeText(this, R.string.app_exit, Toast.LENGTH_SHORT).show();
            exitTime = System.currentTimeMillis();
        } else {
            finish();
        }
    }

    public boolean hasPermissions(Context context, String... permissions) {
        // Below API 23 permissions are granted at install, so this returns true. It also returns
        // true when context or permissions is null, and returns false at the first permission that
        // is not granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (context != null && permissions != null) {
                for (String permission : permissions) {
                    if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                        return false;
                    }
                }
            }
        }
        return true;
    }

    public void hideDialogUpdateApp() {
        // Dismisses only a dialog that is showing, and not while the activity is finishing.
        if (mDialogUpdateApp != null && mDialogUpdateApp.isShowing() && (!isFinishing())) {
            Log.d(TAG, "hideDialogUpdateApp");
            mDialogUpdateApp.dismiss();
        }
    }

    @Override
    public void onBackPressed() {
        // Replaces the default back behaviour, so a single press never closes the screen.
        doExitApp();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activityComponent().inject(this);
        setContentView(R.layout.activity_desktop_main);

        // Stored for later use; onCreate itself does not read it again.
        mSavedInstanceState = savedInstanceState;

        // The request is made without waiting for the result, so initialization continues whether
        // or not the user grants anything.
        if (!hasPermissions(DesktopMainActivity.this, permissions)) {
            ActivityCompat.requestPermissions(DesktopMainActivity.this,
                    permissions, permissionRequestCode);
        }

        initData();
        initToolbar();
        initComponent();

        // Must run before onResume, which calls getFirebaseRemoteConfigData on
        // mFirebaseRemoteConfig.
        initFirebaseRemoteConfig();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so returning from the store re-runs the version check and hides
        // the dialog once the installed version is current.
        getFirebaseRemoteConfigData();
    }

    public void showDialogUpdateApp(String versionName) {
        WindowManager.LayoutParams lpDialogUpdateApp = new WindowManager.LayoutParams();
        // Starts from the window's current attributes and overrides only the size, so the dialog
        // wraps its content.
        lpDialogUpdateApp.copyFrom(mDialogUpdateApp.getWindow().getAttributes());
        lpDialogUpdateApp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        lpDialogUpdateApp.height = WindowManager.LayoutParams.WRAP_CONTENT;

        TextView tvVersion = mDialogUpdateApp.findViewById(R.id.tv_version);
        // The version text is updated even when the dialog is already showing.
        tvVersion.setText(getString(R.string.latest_app_version) + " " + versionName);

        // Showing only when it is not already visible avoids a second show() when repeated resumes
        // fail the check. The size attributes are applied to the window after show().
        if (mDialogUpdateApp != null && (!mDialogUpdateApp.isShowing())) {
            Log.d(TAG, "showDialogUpdateApp");
            mDialogUpdateApp.show();
            mDialogUpdateApp.getWindow().setAttributes(lpDialogUpdateApp);
        }
    }
}
