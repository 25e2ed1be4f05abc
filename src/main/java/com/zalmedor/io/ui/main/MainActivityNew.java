package com.zalmedor.io.ui.main;

import android.Manifest;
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
import android.os.Handler;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.work.Data;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;

import com.zalmedor.io.R;
import com.zalmedor.io.data.local.PreferencesHelper;
import com.zalmedor.io.data.model.DataUser;
import com.zalmedor.io.ui.base.BaseActivity;
import com.zalmedor.io.ui.modules.account.AccountFragmentNew;
import com.zalmedor.io.ui.modules.add.AddFragment;
import com.zalmedor.io.ui.modules.additional.WebViewActivity;
import com.zalmedor.io.ui.modules.attendance.AttendanceLocationActivity;
import com.zalmedor.io.ui.modules.attendance.AttendanceOtherEmployeeActivity;
import com.zalmedor.io.ui.modules.attendance.AttendanceSpotActivity;
import com.zalmedor.io.ui.modules.home.HomeFragmentNew;
import com.zalmedor.io.ui.modules.mealcoupon.MealCouponActivity;
import com.zalmedor.io.ui.modules.myattendance.MyAttendanceActivity;
import com.zalmedor.io.ui.modules.reminder.activities.ReminderActivity;
import com.zalmedor.io.ui.modules.social.SocialFragment;
import com.zalmedor.io.ui.modules.staffattendance.StaffAttendanceActivity;
import com.zalmedor.io.ui.modules.todo.TodoFragment;
import com.zalmedor.io.ui.modules.worker.GPSTrackingWorker;
import com.zalmedor.io.ui.modules.worker.NotificationGlobalWorker;
import com.zalmedor.io.ui.modules.worker.NotificationGlobalWorkerDetailActivity;
import com.zalmedor.io.util.AlerterHelper;
import com.zalmedor.io.util.DialogFactory;
import com.zalmedor.io.util.Fin;
import com.zalmedor.io.util.Tools;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import org.joda.time.DateTime;
import org.joda.time.Minutes;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The logged-in employee's main screen: bottom tabs home, add, todo, social and account. It routes
 * the QR scans its fragments start with getActivity(), shows the results of the screens they open,
 * opens what a tapped notification points at, copies the remote config into preferences and
 * enqueues the notification-global and GPS-scan-reminder workers.
 */
public class MainActivityNew extends BaseActivity {

    private static final String TAG = MainActivityNew.class.getSimpleName();
    private static final String NOTIFICATION_GLOBAL_WORKER_ID = "NotificationGlobalWorker";
    private static final String GPS_TRACKING_WORKER_ID = "GPSTrackingWorker";

    public final int REQUEST_CODE_SCANME = 65535;
    public final int REQUEST_CODE_ATTENDANCE = 1;
    public final int REQUEST_CODE_FACE_VERIFICATION = 2;
    /** Request codes of the add forms started by AddFragment. */
    private static final int[] REQUEST_CODES_ADD = {20, 30, 40, 50, 60};
    /** Request codes of the todo screens started by TodoFragment; their results go back to it. */
    private static final int[] REQUEST_CODES_TODO = {200, 210, 220, 410, 420, 510, 520, 610, 620, 710, 720, 810, 820};

    private BottomNavigationView navigation;
    private AppBarLayout appBarLayout;
    private Toolbar toolbar;
    private ActionBar actionBar;

    private HomeFragmentNew f_home;
    private AddFragment f_add;
    private TodoFragment f_todo;
    private SocialFragment f_social;
    private AccountFragmentNew f_account;

    private PreferencesHelper mPreferencesHelper;
    private DataUser mDataUser;
    private Bundle mBundle;
    private Dialog mDialogUpdateApp;
    private FirebaseRemoteConfig mFirebaseRemoteConfig;
    ProgressDialog progressDialog;

    private long exitTime = 0;
    private int onResume = 0;
    private long mAppVersion = -1;
    private String mAppVersionName = "";

    final int permissionRequestCode = 1;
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

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activityComponent().inject(this);
        setContentView(R.layout.activity_main_new);

        String[] requested = permissions;
        if (Build.VERSION.SDK_INT >= 33 && ContextCompat.checkSelfPermission(this, "android.permission.POST_NOTIFICATIONS") != PackageManager.PERMISSION_GRANTED) {
            requested = Arrays.copyOf(permissions, permissions.length + 1);
            requested[permissions.length] = "android.permission.POST_NOTIFICATIONS";
        }
        if (!hasPermissions(this, requested)) {
            ActivityCompat.requestPermissions(this, requested, permissionRequestCode);
        }

        // initToolbar must come before initComponent: selecting the default tab uses the action bar.
        initData();
        initToolbar();
        initComponent();
        initFirebaseRemoteConfig();
        enqueueWorkers(false);
        checkNotification();
    }

    /** Notifications open this screen with CLEAR_TOP|SINGLE_TOP, so a running instance gets the extras here. */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        mBundle = intent.getExtras();
        checkNotification();
    }

    @Override
    protected void onResume() {
        super.onResume();
        checkRestrictionApp();
        getFirebaseRemoteConfigData();
    }

    @Override
    protected void onDestroy() {
        stopProgressDialog(this, progressDialog);
        hideDialogUpdateApp();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        doExitApp();
    }

    private void initData() {
        try {
            mPreferencesHelper = new PreferencesHelper(getApplicationContext());
            mDataUser = Fin.getDataUser(mPreferencesHelper);
            mBundle = getIntent().getExtras();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initToolbar() {
        toolbar = findViewById(R.id.toolbar);
        appBarLayout = findViewById(R.id.appbar);
        setSupportActionBar(toolbar);
        actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setDisplayUseLogoEnabled(true);
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        Tools.setSystemBarColor(this);
    }

    private void initComponent() {
        progressDialog = DialogFactory.createProgressDialog(this, getString(R.string.loading));
        navigation = findViewById(R.id.navigation);
        setupBottomNavigationView();
        setupDialogUpdateApp();
    }

    private void initFirebaseRemoteConfig() {
        try {
            mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
            FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                    .setMinimumFetchIntervalInSeconds(3600)
                    .build();
            mFirebaseRemoteConfig.setConfigSettingsAsync(configSettings);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setupBottomNavigationView() {
        navigation.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                Bundle args = new Bundle();
                int id = item.getItemId();
                if (id == R.id.navigation_home) {
                    f_home = new HomeFragmentNew();
                    args.putString(HomeFragmentNew.TITLE, getString(R.string.bottom_navigation_home));
                    showTab(f_home, args, getString(R.string.bottom_navigation_home));
                    setHomeData();
                    return true;
                } else if (id == R.id.navigation_add) {
                    f_add = new AddFragment();
                    args.putString(AddFragment.TITLE, getString(R.string.bottom_navigation_add));
                    showTab(f_add, args, getString(R.string.bottom_navigation_add));
                    return true;
                } else if (id == R.id.navigation_todo) {
                    f_todo = new TodoFragment();
                    args.putString(TodoFragment.TITLE, getString(R.string.bottom_navigation_todo));
                    showTab(f_todo, args, getString(R.string.bottom_navigation_todo));
                    return true;
                } else if (id == R.id.navigation_social) {
                    f_social = new SocialFragment();
                    args.putString(SocialFragment.TITLE, getString(R.string.bottom_navigation_social));
                    showTab(f_social, args, getString(R.string.bottom_navigation_social));
                    return true;
                } else if (id == R.id.navigation_account) {
                    f_account = new AccountFragmentNew();
                    args.putString(AccountFragmentNew.TITLE, getString(R.string.bottom_navigation_account));
                    showTab(f_account, args, getString(R.string.bottom_navigation_account));
                    return true;
                }
                return false;
            }
        });
        navigation.setSelectedItemId(R.id.navigation_home);
        navigation.setOnNavigationItemReselectedListener(new BottomNavigationView.OnNavigationItemReselectedListener() {
            @Override
            public void onNavigationItemReselected(@NonNull MenuItem item) {
                Log.d(TAG, "onNavigationItemReselected");
            }
        });
    }

    private void showTab(Fragment fragment, Bundle args, String title) {
        actionBar.setTitle(title);
        appBarLayout.setExpanded(true, true);
        fragment.setArguments(args);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.frame_content, fragment);
        transaction.commit();
    }

    private void setHomeData() {
        try {
            actionBar.setTitle(mDataUser.getDataCompany().getCompanyName());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Home's schedule scan-in/out shortcut: switches to the add tab. */
    public void openAddFragmentFromHome() {
        navigation.setSelectedItemId(R.id.navigation_add);
    }

    /** android:onClick of the home service tiles. */
    public void actionServices(View view) {
        if (f_home != null) f_home.actionServices(view);
    }

    /** android:onClick of the account rows. */
    public void actionAccount(View view) {
        if (f_account != null) f_account.actionAccount(view);
    }

    // NOTIFICATION ---->---->---->---->

    /**
     * Extras: source (1 NotificationGlobalWorker, 2 push), notificationId, data (decoded JSON of the
     * push element or the notification-global config), code, body (still encoded), url (deep link).
     */
    public void checkNotification() {
        if (mBundle == null || mBundle.size() == 0) return;
        String code = mBundle.getString("code");
        String body = mBundle.getString("body");
        String data = mBundle.getString("data");
        String url = mBundle.getString("url");
        int source = mBundle.getInt("source", 0);
        int notificationId = mBundle.getInt("notificationId", -1);
        Log.d(TAG, "checkNotification code => " + code + ", source => " + source + ", url => " + url);
        // consumed once: a recreated activity must not open the target again
        getIntent().replaceExtras(new Bundle());
        mBundle = null;

        if (notificationId != -1) {
            NotificationManagerCompat.from(this).cancel(notificationId);
        }
        if (url != null && (url.startsWith("http://") || url.startsWith("https://"))) {
            WebViewActivity.navigate(this, 2, getString(R.string.app_name), url);
        }
        if (code == null) return;
        try {
            JSONObject jsonData = new JSONObject();
            if (data != null && !data.isEmpty()) {
                jsonData = new JSONObject(data);
            } else if (body != null) {
                JSONArray jsonArray = new JSONArray(Fin.decodeData(body));
                jsonData = new JSONObject(jsonArray.get(0).toString());
            }
            switch (code) {
                case "W2":
                    NotificationGlobalWorkerDetailActivity.navigate(this, source, jsonData.toString());
                    break;
                case "C1":
                    Intent intent;
                    if (jsonData.has("emp_pin") && mDataUser.getDataEmp().getEmpPin().equals(jsonData.getString("emp_pin"))) {
                        intent = new Intent(this, MyAttendanceActivity.class);
                    } else {
                        intent = new Intent(this, StaffAttendanceActivity.class);
                    }
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    intent.putExtra("clickFrom", "notification_home");
                    startActivity(intent);
                    break;
                case "C5":
                    navigation.setSelectedItemId(R.id.navigation_social);
                    break;
                case "C4":
                case "C210":
                case "C410":
                case "C510":
                case "C610":
                case "C620":
                case "C710":
                case "C720":
                case "C810":
                    navigation.setSelectedItemId(R.id.navigation_todo);
                    break;
                case "C999":
                    autoLogout(mPreferencesHelper);
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // RESULTS ---->---->---->---->

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results of screens a fragment started itself come back to that fragment through super.
        super.onActivityResult(requestCode, resultCode, data);
        Log.d(TAG, "requestCode => " + requestCode + ", resultCode => " + resultCode);

        if (requestCode == REQUEST_CODE_SCANME) {
            IntentResult intentResult = IntentIntegrator.parseActivityResult(resultCode, data);
            if (intentResult != null && intentResult.getContents() != null) {
                routeQr(intentResult.getContents());
            }
        } else if (requestCode == REQUEST_CODE_ATTENDANCE) {
            if (resultCode == RESULT_OK) {
                String sound = Tools.getLanguage().equals("in") ? "success_scan_in.mp3" : "success_scan_en.mp3";
                Tools.playSound(this, sound);
                AlerterHelper.showSuccess(this, getString(R.string.data_saved));
            }
        } else if (contains(REQUEST_CODES_ADD, requestCode) || requestCode == REQUEST_CODE_FACE_VERIFICATION) {
            if (resultCode == RESULT_OK) {
                AlerterHelper.showSuccess(this, getString(R.string.data_saved));
            }
        } else if (contains(REQUEST_CODES_TODO, requestCode)) {
            if (f_todo != null && f_todo.isAdded()) {
                f_todo.onActivityResult(requestCode, resultCode, data);
            } else if (resultCode == RESULT_OK) {
                AlerterHelper.showSuccess(this, getString(R.string.data_saved));
            }
        }
    }

    private static boolean contains(int[] codes, int code) {
        for (int c : codes) if (c == code) return true;
        return false;
    }

    /**
     * QR = {"type": int, "data": Fin.encodeDataQr(json)}; the decoded json must carry the secret key
     * and the user's company. 101 location, 102 spot, 201 a colleague (allowed by app_allow_scan_other,
     * or by the add tab's granted "add_attendance_employee" item, see AddFragment), 301 meal coupon.
     */
    private void routeQr(String originalQrData) {
        Log.d(TAG, "originalQrData => " + originalQrData);
        JSONObject jsonData = null;
        int qrType = 0;
        try {
            JSONObject jsonQr = new JSONObject(originalQrData);
            qrType = jsonQr.getInt("type");
            JSONObject decoded = new JSONObject(Fin.decodeDataQr(jsonQr.getString("data")));
            if (decoded.has("secret_key") && decoded.getString("secret_key").equals("SAOAxx=")
                    && decoded.has("company_id")
                    && decoded.getInt("company_id") == mDataUser.getDataCompany().getCompanyId()) {
                jsonData = decoded;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        String menu = mPreferencesHelper.getMenuAppInitialSelected();
        boolean accessGranted = mPreferencesHelper.isMenuAppAccessGranted();
        if (jsonData == null || qrType == 0) {
            AlerterHelper.showWarning(this, getString(R.string.invalid_scanid));
            return;
        }
        Log.d(TAG, "decodedQrData => " + jsonData);
        if (qrType == 101) {
            AttendanceLocationActivity.navigate(this, jsonData.toString(), REQUEST_CODE_ATTENDANCE);
        } else if (qrType == 102) {
            AttendanceSpotActivity.navigate(this, jsonData.toString(), REQUEST_CODE_ATTENDANCE);
        } else if (qrType == 201) {
            boolean granted = accessGranted && "add_attendance_employee".equals(menu);
            if (mDataUser.getAppAllowScanOther() == 1 || granted) {
                attendanceOtherEmployee(jsonData);
            } else {
                AlerterHelper.showWarning(this, getString(R.string.cant_scan_other_employee));
            }
        } else if (qrType == 301) {
            MealCouponActivity.navigate(this, jsonData.toString(), REQUEST_CODE_ATTENDANCE);
        } else {
            AlerterHelper.showWarning(this, getString(R.string.invalid_scanid));
        }
    }

    /** The colleague's QR is valid for app_scan_timeout minutes after it was shown. */
    private void attendanceOtherEmployee(JSONObject jsonData) {
        try {
            DateTime appScanDateTime = DateTime.parse(jsonData.getString("app_date_time"));
            Minutes age = Minutes.minutesBetween(appScanDateTime, Tools.getLocalDateTime());
            int timeout = mDataUser.getAppScanTimeout() == 0 ? 3 : mDataUser.getAppScanTimeout();
            if (age.getMinutes() < timeout) {
                AttendanceOtherEmployeeActivity.navigate(this, jsonData.toString(), REQUEST_CODE_ATTENDANCE);
            } else {
                AlerterHelper.showWarning(this, getString(R.string.invalid_scanid));
            }
        } catch (Exception e) {
            e.printStackTrace();
            AlerterHelper.showWarning(this, getString(R.string.invalid_scanid));
        }
    }

    // REMOTE CONFIG ---->---->---->---->

    private void getFirebaseRemoteConfigData() {
        try {
            mFirebaseRemoteConfig.fetchAndActivate().addOnCompleteListener(this, new OnCompleteListener<Boolean>() {
                @Override
                public void onComplete(@NonNull Task<Boolean> task) {
                    Log.d(TAG, "fetchAndActivate successful => " + task.isSuccessful());
                    setupIoRemoteConfig();
                    checkAppVersion();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies the remote config into preferences, where the fragments and screens read it. Nothing
     * is stored unless zalmedor_io_config parses with its version keys.
     */
    private void setupIoRemoteConfig() {
        try {
            String config = mFirebaseRemoteConfig.getString("zalmedor_io_config");
            JSONObject jsonConfig = new JSONObject(config);
            mAppVersion = jsonConfig.getLong("app_version");
            mAppVersionName = jsonConfig.getString("app_version_name");

            mPreferencesHelper.setFrcConfig(config);
            mPreferencesHelper.setFrcCameraWhitelist(mFirebaseRemoteConfig.getString("zalmedor_io_camera_whitelist"));
            mPreferencesHelper.setFrcHomeVideo(mFirebaseRemoteConfig.getString("zalmedor_io_home_video"));
            mPreferencesHelper.setFrcHomeWhatsNew(mFirebaseRemoteConfig.getString("zalmedor_io_home_whats_new"));
            mPreferencesHelper.setFrcHomeWhatsNewOfflineMode(mFirebaseRemoteConfig.getString("zalmedor_io_home_whats_new_offline_mode"));
            mPreferencesHelper.setFrcReportAttendance(mFirebaseRemoteConfig.getString("zalmedor_io_report_attendance"));

            // the notification-global worker is enqueued again only when its config changed
            String notificationGlobal = mFirebaseRemoteConfig.getString("zalmedor_io_notification_global");
            boolean changed = !notificationGlobal.equals(mPreferencesHelper.getFrcNotificationGlobal());
            mPreferencesHelper.setFrcNotificationGlobal(notificationGlobal);

            if (jsonConfig.has("location_request_update_interval")) {
                mPreferencesHelper.setLocationRequestUpdateInterval(jsonConfig.getInt("location_request_update_interval"));
                mPreferencesHelper.setLocationRequestFastestInterval(jsonConfig.getInt("location_request_fastest_interval"));
                mPreferencesHelper.setLocationRequestDisplacement(jsonConfig.getInt("location_request_displacement"));
            }
            enqueueWorkers(changed);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // WORKERS ---->---->---->---->

    /**
     * NotificationGlobalWorker gets the notification-global config (prefs) as "data";
     * GPSScanReminderWorker gets {"schedule": stored schedule} while the company has reminder_scan_gps
     * and the user has not switched it off in ReminderActivity; GPSTrackingWorker every app_gps_tracking_interval
     * minutes (WorkManager raises a shorter one to its 15-minute minimum) while the company has app_gps_tracking.
     * All are cancelled at logout.
     */
    private void enqueueWorkers(boolean replaceNotificationGlobal) {
        WorkManager workManager = WorkManager.getInstance(getApplicationContext());
        String notificationGlobal = mPreferencesHelper.getFrcNotificationGlobal();
        if (!notificationGlobal.equals("DEFAULT") && !notificationGlobal.isEmpty()) {
            PeriodicWorkRequest request = new PeriodicWorkRequest.Builder(NotificationGlobalWorker.class, 1, TimeUnit.HOURS)
                    .setInputData(new Data.Builder().putString("data", notificationGlobal).build())
                    .addTag(NOTIFICATION_GLOBAL_WORKER_ID)
                    .build();
            workManager.enqueueUniquePeriodicWork(NOTIFICATION_GLOBAL_WORKER_ID,
                    replaceNotificationGlobal ? ExistingPeriodicWorkPolicy.REPLACE : ExistingPeriodicWorkPolicy.KEEP, request);
        }
        if (mDataUser.getDataCompany().getReminderScanGps() == 1 && ReminderActivity.isReminderOn(this)) {
            ReminderActivity.enqueueReminder(this, mPreferencesHelper);
        }
        if (mDataUser.getDataCompany().getAppGpsTracking() == 1) {
            PeriodicWorkRequest request = new PeriodicWorkRequest.Builder(GPSTrackingWorker.class,
                    mDataUser.getDataCompany().getAppGpsTrackingInterval(), TimeUnit.MINUTES)
                    .addTag(GPS_TRACKING_WORKER_ID)
                    .build();
            workManager.enqueueUniquePeriodicWork(GPS_TRACKING_WORKER_ID, ExistingPeriodicWorkPolicy.KEEP, request);
        }
    }

    // CHECKS ---->---->---->---->

    public void checkRestrictionApp() {
        onResume += 1;
        boolean isDevMode = Tools.isDevMode(this);
        String message = getString(R.string.IO_APK_3);
        boolean isInstalled = Tools.isPackageInstalled(this, mDataUser, getPackageManager());
        boolean check = false;
        if (isDevMode) {
            message = getString(R.string.turn_off_developer_mode);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        startActivity(new Intent(android.provider.Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, 2000);
        } else if (!isInstalled) {
            check = true;
        }
        if (onResume > 1 && !check) {
            AlerterHelper.showWarning(this, message);
        }
    }

    public void checkAppVersion() {
        int versionCode;
        try {
            versionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            versionCode = -1;
        }
        if (versionCode < mAppVersion) {
            showDialogUpdateApp(mAppVersionName);
        } else {
            hideDialogUpdateApp();
        }
    }

    private void setupDialogUpdateApp() {
        mDialogUpdateApp = new Dialog(this);
        mDialogUpdateApp.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialogUpdateApp.setContentView(R.layout.dialog_update_app);
        mDialogUpdateApp.setCancelable(false);
        mDialogUpdateApp.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mDialogUpdateApp.findViewById(R.id.bt_open_ps).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.zalmedor.io")));
            }
        });
        mDialogUpdateApp.findViewById(R.id.bt_open_url).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.zalmedor.io")));
            }
        });
        mDialogUpdateApp.findViewById(R.id.bt_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideDialogUpdateApp();
            }
        });
    }

    public void showDialogUpdateApp(String versionName) {
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(mDialogUpdateApp.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        TextView tvVersion = mDialogUpdateApp.findViewById(R.id.tv_version);
        tvVersion.setText(getString(R.string.latest_app_version) + " " + versionName);
        if (!mDialogUpdateApp.isShowing()) {
            mDialogUpdateApp.show();
            mDialogUpdateApp.getWindow().setAttributes(lp);
        }
    }

    public void hideDialogUpdateApp() {
        if (mDialogUpdateApp != null && mDialogUpdateApp.isShowing()) {
            mDialogUpdateApp.dismiss();
        }
    }

    public void doExitApp() {
        if ((System.currentTimeMillis() - exitTime) > 2000) {
            Toast.makeText(this, R.string.app_exit, Toast.LENGTH_SHORT).show();
            exitTime = System.currentTimeMillis();
        } else {
            finish();
        }
    }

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
}
