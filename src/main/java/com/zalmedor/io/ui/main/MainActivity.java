/*
 * Hosts the main screen: a toolbar, a bottom navigation that switches between home and account
 * fragments, and a QR scan result handler that validates scanned payloads and routes them to
 * attendance, company check or meal coupon screens. onCreate must run initData first, because the
 * toolbar, the navigation listener and notification handling all read the login flag, the stored
 * user and the launch extras that it loads. On each onResume the activity counts resumes for the
 * restriction warning, then fetches remote config. When that fetch completes, location settings
 * are stored in preferences and the installed version code is compared with the remote one to show
 * or hide a non-cancelable update dialog. Network calls and error messages share one progress
 * dialog, which showError dismisses.
 */
package com.zalmedor.io.ui.main;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import butterknife.ButterKnife;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.BitmapRequestListener;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.zalmedor.io.ZalmedorApplication;
import com.zalmedor.io.R;
import com.zalmedor.io.data.local.PreferencesHelper;
import com.zalmedor.io.data.model.DataUser;
import com.zalmedor.io.data.model.Ribot;
import com.zalmedor.io.data.remote.FinService;
import com.zalmedor.io.ui.account.AccountFragment;
import com.zalmedor.io.ui.base.BaseActivity;
import com.zalmedor.io.ui.home.HomeFragment;
import com.zalmedor.io.ui.loginnew.LoginNewActivity;
import com.zalmedor.io.ui.loginnew.VerificationPinPasswordActivity;
import com.zalmedor.io.ui.modules.attendance.AttendanceLocationActivity;
import com.zalmedor.io.ui.modules.attendance.AttendanceOtherEmployeeActivity;
import com.zalmedor.io.ui.modules.attendance.AttendanceSpotActivity;
import com.zalmedor.io.ui.modules.mealcoupon.MealCouponActivity;
import com.zalmedor.io.ui.modules.myattendance.MyAttendanceActivity;
import com.zalmedor.io.ui.modules.staffattendance.StaffAttendanceActivity;
import com.zalmedor.io.util.AlerterHelper;
import com.zalmedor.io.util.DialogFactory;
import com.zalmedor.io.util.Fin;
import com.zalmedor.io.util.Tools;
import com.zalmedor.io.util.UnsafeOkHttpClient;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

import javax.inject.Inject;

import org.joda.time.DateTime;
import org.joda.time.Minutes;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends BaseActivity implements MainMvpView {

    private static final String EXTRA_TRIGGER_SYNC_FLAG = "";
    private static final String TAG = MainActivity.class.getSimpleName();
    private ActionBar actionBar;
    private AppBarLayout appBarLayout;
    /**
     * Set only when the account tab is selected while logged in; actionClick relies on it being
     * non-null by then.
     */
    private AccountFragment f_account;
    private FinService finService;
    private boolean isLoggedIn;

    @Inject
    MainPresenter presenter;

    @Inject
    RibotsAdapter ribotsAdapter;
    private Bundle mBundle;
    private DataUser mDataUser;
    private Dialog mDialogUpdateApp;
    private FirebaseRemoteConfig mFirebaseRemoteConfig;
    private PreferencesHelper mPreferencesHelper;
    private ProgressDialog mProgressDialog;

    private BottomNavigationView navigation;
    private Toolbar toolbar;

    /**
     * Scan results are processed only for this request code, while IntentIntegrator.REQUEST_CODE
     * is consumed in onActivityResult without being processed.
     */
    public final int REQUEST_CODE_SCANME = 65535;
    /**
     * Shared by the location, spot, other-employee and meal-coupon screens, so an OK result from
     * any of them plays the success sound and shows the saved message.
     */
    public final int REQUEST_CODE_ATTENDANCE = 1;
    /**
     * Time of the last back press that showed the exit toast; zero makes the first press always
     * show it.
     */
    private long exitTime = 0;
    /**
     * Counts onResume calls; checkRestrictionApp increments it before testing it, so the first
     * resume after creation never shows the warning.
     */
    private int onResume = 0;
    /**
     * Stays at -1 until remote config supplies app_version, and while it is -1 no installed
     * version code can be lower, so the update dialog is never shown.
     */
    private long mAppVersion = -1;
    private String mAppVersionName = "";

    final int permissionRequestCode = 1;
    /**
     * Requested together in onCreate when any one of them is missing; the result of the request is
     * not waited for.
     */
    final String[] permissions = new String[]{
            android.Manifest.permission.INTERNET,
            android.Manifest.permission.ACCESS_NETWORK_STATE,
            android.Manifest.permission.ACCESS_WIFI_STATE,
            android.Manifest.permission.CHANGE_WIFI_STATE,
            android.Manifest.permission.VIBRATE,
            android.Manifest.permission.RECEIVE_BOOT_COMPLETED,
            android.Manifest.permission.READ_PHONE_STATE,
            android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
            android.Manifest.permission.WAKE_LOCK,
            android.Manifest.permission.CAMERA,
            android.Manifest.permission.ACCESS_COARSE_LOCATION,
            android.Manifest.permission.ACCESS_FINE_LOCATION,
            android.Manifest.permission.RECORD_AUDIO,
    };

    /**
     * Passes the decoded QR payload as a JSON string to the location attendance screen; the caller
     * has already checked the secret key and the company.
     */
    private void attendanceLocation(JSONObject jsonDecodedQrData) {
        Log.d(TAG, "jsonDecodedQrData => " + jsonDecodedQrData);
        AttendanceLocationActivity.navigate(this, jsonDecodedQrData.toString(), REQUEST_CODE_ATTENDANCE);
    }

    /**
     * Accepts the scan only if the whole minutes between the QR's app_date_time and local time are
     * below the user's scan timeout. For example, with a timeout of 5, a code made 3 minutes ago
     * opens the screen and one made 5 minutes ago shows the invalid warning. A missing or
     * unparsable field only prints the exception, so the user sees nothing.
     */
    private void attendanceOtherEmployee(JSONObject jsonDecodedQrData) {
        Log.d(TAG, "jsonDecodedQrData => " + jsonDecodedQrData);
        try {
            DateTime appScanDateTime = DateTime.parse(jsonDecodedQrData.getString("app_date_time"));
            Minutes scanInterval = Minutes.minutesBetween(appScanDateTime, Tools.getLocalDateTime());
            if (scanInterval.getMinutes() < mDataUser.getAppScanTimeout()) {
                AttendanceOtherEmployeeActivity.navigate(this, jsonDecodedQrData.toString(), REQUEST_CODE_ATTENDANCE);
            } else {
                AlerterHelper.showWarning(this, getString(R.string.invalid_scanid));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void attendanceSpot(JSONObject jsonDecodedQrData) {
        Log.d(TAG, "jsonDecodedQrData => " + jsonDecodedQrData);
        AttendanceSpotActivity.navigate(this, jsonDecodedQrData.toString(), REQUEST_CODE_ATTENDANCE);
    }

    /**
     * Used for type 101 scans when no one is logged in: the company id from the QR is sent,
     * encoded, to the check_company endpoint before the PIN and password step. If company_id is
     * missing, the exception is printed and an empty object is still encoded and posted.
     */
    private void checkCompany(JSONObject jsonDecodedQrData) {
        JSONObject jsonIn = new JSONObject();
        try {
            jsonIn.put("company_id", jsonDecodedQrData.getString("company_id"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.d(TAG, "data original checkCompany => " + jsonIn.toString());

        String jsonInEncrypted = Fin.encodeData(jsonIn.toString());
        Log.d(TAG, "data encoded checkCompany => length " + jsonInEncrypted.length());

        // The dialog stays up until showError or showSuccessfulCheckCompany dismisses it, and
        // every outcome below reaches one of those.
        showProgressDialog();

        AndroidNetworking.post(Fin.ENDPOINT_API + "login/check_company")
                .addStringBody(jsonInEncrypted)
                .setOkHttpClient(UnsafeOkHttpClient.getUnsafeOkHttpClient())
                .setTag("login")
                .setPriority(Priority.HIGH)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {

                    @Override
                    public void onError(ANError error) {
                        // Transport failures map to the fixed key IO_APK_1, while server-side
                        // failures use the server's error_code.
                        showError("IO_APK_1");
                        Log.d(TAG, "response error => " + error.getResponse());
                    }

                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d(TAG, "response => " + response.toString());
                        try {
                            Boolean success = response.getBoolean("success");
                            if (success) {
                                showSuccessfulCheckCompany(response);
                            } else {
                                String errorCode = response.getString("error_code");
                                showError(errorCode);
                            }
                        } catch (JSONException e) {
                            // Covers a response without success or error_code, or a non-boolean
                            // success.
                            showError("IO_APK_2");
                        }
                    }
                });
    }

    /**
     * Wraps the sync flag as an extra; the activity shown here never reads it back.
     */
    public static Intent getStartIntent(Context context, boolean triggerSyncOnCreate) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra(EXTRA_TRIGGER_SYNC_FLAG, triggerSyncOnCreate);
        return intent;
    }

    /**
     * Returns true without checking below API 23, or when context or permissions is null;
     * otherwise it returns false at the first permission that is not granted.
     */
    public static boolean hasPermissions(Context context, String... permissions) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && context != null && permissions != null) {
            for (String permission : permissions) {
                if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }

        return true;
    }

    /**
     * Needs actionBar and appBarLayout from initToolbar, because setSelectedItemId below fires the
     * listener for the home tab at once.
     */
    private void initComponent(Bundle savedInstanceState) {
        DialogFactory dialogFactory = new DialogFactory();
        mProgressDialog = dialogFactory.createProgressDialog(this, getString(R.string.loading));
        navigation = findViewById(R.id.navigation);
        navigation.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                HomeFragment f_home;
                Bundle bundle = new Bundle();
                switch (item.getItemId()) {
                    case R.id.navigation_home:
                        f_home = new HomeFragment();
                        bundle.putString(HomeFragment.TITLE, getString(R.string.home));
                        // The company name comes from the stored user, so this branch needs
                        // initData to have loaded a logged-in user.
                        if (isLoggedIn) {
                            actionBar.setTitle(mDataUser.getDataCompany().getCompanyName());
                        } else {
                            actionBar.setTitle(getString(R.string.app_name));
                        }
                        appBarLayout.setExpanded(true, true);
                        switchFragment(f_home, bundle);
                        return true;
                    case R.id.navigation_account:
                        if (isLoggedIn) {
                            f_account = new AccountFragment();
                            bundle.putString(AccountFragment.TITLE, getString(R.string.account));
                            actionBar.setTitle(getString(R.string.account));
                            appBarLayout.setExpanded(true, true);
                            switchFragment(f_account, bundle);
                        } else {
                            // Selecting the account tab while logged out closes this screen and
                            // opens login instead of showing a fragment.
                            finish();
                            Intent login = new Intent(getApplicationContext(), LoginNewActivity.class);
                            startActivity(login);
                        }
                        return true;
                }
                return false;
            }
        });
        // Selecting the tab programmatically runs the listener above, which puts the first
        // HomeFragment into frame_content.
        navigation.setSelectedItemId(R.id.navigation_home);

        mDialogUpdateApp = new Dialog(this);
        mDialogUpdateApp.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialogUpdateApp.setContentView(R.layout.dialog_update_app);
        // The user cannot dismiss the dialog with back or an outside tap; it closes only through
        // bt_close or hideDialogUpdateApp.
        mDialogUpdateApp.setCancelable(false);
        mDialogUpdateApp.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        mDialogUpdateApp.findViewById(R.id.bt_open_ps).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The first button opens the store app through the market scheme; the second opens
                // the same listing over https for devices without a handler for that scheme.
                final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.zalmedor.io"));
                startActivity(intent);
            }
        });
        mDialogUpdateApp.findViewById(R.id.bt_open_url).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.zalmedor.io"));
                startActivity(intent);
            }
        });
        ((ImageButton) mDialogUpdateApp.findViewById(R.id.bt_close)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideDialogUpdateApp();
            }
        });

        // Runs last so that a notification tap can open its target screen after the home tab is in
        // place.
        checkNotification();
    }

    /**
     * Parses the zalmedor_io_config remote string as JSON. The three preference setters run only
     * after all five keys are read, so a missing or mistyped key leaves every stored location
     * value as it was. Version fields read before the failing key keep their new values.
     */
    private void setupIoRemoteConfig() {
        Log.d(TAG, "setupIoRemoteConfig");
        JSONObject jsonObject;
        int locationRequestUpdateInterval;
        int locationRequestFastestInterval;
        int locationRequestDisplacement;
        try {
            String zalmedorIoConfig = mFirebaseRemoteConfig.getString("zalmedor_io_config");
            Log.d(TAG, "zalmedorIoConfig => " + zalmedorIoConfig);
            jsonObject = new JSONObject(zalmedorIoConfig);
            Log.d(TAG, "jsonObject => " + jsonObject);
            mAppVersion = jsonObject.getLong("app_version");
            mAppVersionName = jsonObject.getString("app_version_name");
            locationRequestUpdateInterval = jsonObject.getInt("location_request_update_interval");
            locationRequestFastestInterval = jsonObject.getInt("location_request_fastest_interval");
            locationRequestDisplacement = jsonObject.getInt("location_request_displacement");

            mPreferencesHelper.setLocationRequestUpdateInterval(locationRequestUpdateInterval);
            mPreferencesHelper.setLocationRequestFastestInterval(locationRequestFastestInterval);
            mPreferencesHelper.setLocationRequestDisplacement(locationRequestDisplacement);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Attributes are copied from the dialog window, sized to wrap content, and applied after show;
     * the version text is updated each time even if the dialog is already open.
     */
    private void showDialogUpdateApp(String appVersionName) {
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(mDialogUpdateApp.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        TextView tv_version = (TextView) mDialogUpdateApp.findViewById(R.id.tv_version);
        tv_version.setText(getString(R.string.latest_app_version) + " " + appVersionName);
        if (mDialogUpdateApp != null && !mDialogUpdateApp.isShowing()) {
            Log.d(TAG, "showDialogUpdateApp");
            mDialogUpdateApp.show();
            mDialogUpdateApp.getWindow().setAttributes(lp);
        }
    }

    /**
     * Every caller passes a newly created fragment, so the replace-and-commit path is the one
     * taken and the previous tab's fragment is dropped from frame_content.
     */
    private void switchFragment(Fragment fragment, Bundle args) {
        fragment.setArguments(args);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (fragment.isAdded()) {
            transaction.show(fragment);
        } else {
            transaction.replace(R.id.frame_content, fragment);
            transaction.commit();
        }
    }

    /**
     * Forwards clicks to the current AccountFragment, so it must only fire after the account tab
     * has been shown.
     */
    public void actionClick(View view) {
        f_account.actionClick(view);
    }

    /**
     * Reads the installed version code, or -1 if the package cannot be found, and compares it with
     * the remote value. For example, installed 40 with remote 42 shows the dialog with the remote
     * version name; installed 42 with remote 42 hides it.
     */
    public void checkAppVersion() {
        Log.d(TAG, "checkAppVersion");

        int versionCode = -1;

        try {
            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            versionCode = packageInfo.versionCode;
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
     * Handles launch extras from a notification tap. The body is decoded with Fin.decodeData and
     * parsed as a JSON array whose first element is read as an object. Any exception, such as an
     * empty array or a missing emp_pin, is only printed.
     */
    public void checkNotification() {
        if (mBundle != null && mBundle.size() > 0) {
            String code = mBundle.getString("code");
            String body = mBundle.getString("body");
            Log.d(TAG, "bundle code => " + code);
            Log.d(TAG, "bundle body => " + body);
            if (code != null && body != null) {
                try {
                    JSONArray jsonArray = new JSONArray(Fin.decodeData(body));
                    Log.d(TAG, "checkNotification decodeData => " + jsonArray);
                    JSONObject jsonObject = new JSONObject(jsonArray.get(0).toString());
                    // For C1, a matching emp_pin means the notification concerns the user's own
                    // attendance; any other PIN opens the staff attendance view.
                    if (code.equals("C1")) {
                        if (mDataUser.getDataEmp().getEmpPin().equals(jsonObject.getString("emp_pin"))) {
                            Intent myAttendance = new Intent(this, MyAttendanceActivity.class);
                            // CLEAR_TOP with SINGLE_TOP reuses an existing instance of the target
                            // screen instead of stacking another copy.
                            myAttendance.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            myAttendance.putExtra("clickFrom", "notification_home");
                            startActivity(myAttendance);
                        } else {
                            Intent staffAttendance = new Intent(this, StaffAttendanceActivity.class);
                            staffAttendance.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            staffAttendance.putExtra("clickFrom", "notification_home");
                            startActivity(staffAttendance);
                        }
                    } else if (code.equals("C999")) {
                        // C999 logs the user out through the base activity's helper.
                        autoLogout(mPreferencesHelper);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Increments the resume counter, then chooses a message. In developer mode the text asks to
     * turn it off, and after 2000 ms the development settings screen is opened. Otherwise check
     * becomes true only when Tools.isPackageInstalled returns false. The warning appears only from
     * the second resume on, and only while check is false.
     */
    public void checkRestrictionApp() {
        onResume += 1;
        boolean isDebug = Tools.isDevMode(this);
        String message = getString(R.string.IO_APK_3);
        boolean isInstalled = Tools.isPackageInstalled(this, mDataUser, getPackageManager());
        boolean check = false;
        if (isDebug) {
            message = getString(R.string.turn_off_developer_mode);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS);
                        startActivity(intent);
                    } catch (Exception e) {
                        Log.d(TAG, "Exception => android.provider.Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS");
                        e.printStackTrace();
                    }
                }
            }, 2000);
        } else if (!isInstalled) {
            check = true;
        }
        Log.d(TAG, "onResume => " + onResume);
        Log.d(TAG, "check => " + check);
        Log.d(TAG, "isInstalled => " + isInstalled);
        if (onResume > 1 && !check) {
            Log.d(TAG, "checkRestrictionApp => " + check);
            AlerterHelper.showWarning(this, message);
        }
    }

    @Override
    public void doExitApp() {
        // Two presses within 2000 ms close the screen. For example, a press at 10000 ms with
        // exitTime 0 shows the toast and records 10000, and a press at 11500 ms gives a 1500 ms
        // gap, so finish runs.
        if ((System.currentTimeMillis() - exitTime) > 2000) {
            Toast.makeText(this, R.string.app_exit, Toast.LENGTH_SHORT).show();
            exitTime = System.currentTimeMillis();
        } else {
            finish();
        }
    }

    public void getFirebaseRemoteConfigData() {
        Log.d(TAG, "getFirebaseRemoteConfigData");

        // The listener is bound to this activity, so the Tasks API removes it when the activity
        // stops and a fetch that finishes in the background triggers no UI.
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
                        // Runs whether the fetch succeeded or not, so values already activated or
                        // defaults still drive the location settings and the version check.
                        setupIoRemoteConfig();
                        checkAppVersion();
                    }
                });
    }

    public void hideDialogUpdateApp() {
        // Skips dismissal while finishing, and also when the dialog was never shown.
        if (mDialogUpdateApp != null && mDialogUpdateApp.isShowing() && !isFinishing()) {
            Log.d(TAG, "hideDialogUpdateApp");
            mDialogUpdateApp.dismiss();
        }
    }

    /**
     * Must run first in onCreate: it loads the login flag, the stored user and the launch extras
     * that the toolbar, navigation and checkNotification read.
     */
    public void initData() {
        mPreferencesHelper = new PreferencesHelper(getApplicationContext());
        isLoggedIn = mPreferencesHelper.isLoggedIn();
        mDataUser = Fin.getDataUser(mPreferencesHelper);
        mBundle = getIntent().getExtras();
    }

    public void initFirebaseRemoteConfig() {
        Log.d(TAG, "initFirebaseRemoteConfig");
        // The instance must exist before onResume calls getFirebaseRemoteConfigData, which
        // onCreate's ordering guarantees.
        mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder().setMinimumFetchIntervalInSeconds(3600).build();
    }

    @SuppressWarnings("deprecation")
    public void initToolbar() {
        toolbar = findViewById(R.id.toolbar);
        appBarLayout = (AppBarLayout) findViewById(R.id.appbar);
        setSupportActionBar(toolbar);
        actionBar = getSupportActionBar();
        // A logo is set only for logged-in users; logged-out users get a toolbar without a logo.
        if (isLoggedIn) {
            String logoApp = mDataUser.getDataCompany().getLogoApp();
            Log.d(TAG, "logoApp => " + logoApp);
            // Values of null, empty, "-" or no-image.png mean the company has no logo, and the
            // bundled drawable is used instead.
            if (logoApp != null && !logoApp.isEmpty() && !logoApp.equals("-") && !logoApp.equals("no-image.png")) {
                AndroidNetworking.get(logoApp)
                        .setOkHttpClient(UnsafeOkHttpClient.getUnsafeOkHttpClient())
                        .setTag("logoApp")
                        .setPriority(Priority.HIGH)
                        .setBitmapMaxHeight(128)
                        .setBitmapMaxWidth(128)
                        .setBitmapConfig(Bitmap.Config.ARGB_8888)
                        .build()
                        .getAsBitmap(new BitmapRequestListener() {

                            @Override
                            public void onError(ANError error) {
                                // On failure the toolbar keeps no logo, because only the error is
                                // logged.
                                Log.d(TAG, "error => " + error);
                            }

                            @Override
                            public void onResponse(Bitmap bitmap) {
                                Log.d(TAG, "bitmap => " + bitmap);
                                // The download is capped at 128 by 128 and then scaled to 100 by
                                // 100 without filtering, which matches the size of the bundled
                                // fallback below.
                                bitmap = Bitmap.createScaledBitmap(bitmap, 100, 100, false);
                                BitmapDrawable bitmapDrawable = new BitmapDrawable(toolbar.getResources(), bitmap);
                                actionBar.setHomeAsUpIndicator(bitmapDrawable);
                                actionBar.setIcon(bitmapDrawable);
                                actionBar.setLogo(bitmapDrawable);
                            }
                        });
            } else {
                Bitmap bitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.zalmedor_palm_solid_mipmap);
                bitmap = Bitmap.createScaledBitmap(bitmap, 100, 100, false);
                BitmapDrawable bitmapDrawable = new BitmapDrawable(toolbar.getResources(), bitmap);
                actionBar.setHomeAsUpIndicator(bitmapDrawable);
                actionBar.setIcon(bitmapDrawable);
                actionBar.setLogo(bitmapDrawable);
            }
        }
        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setDisplayUseLogoEnabled(true);
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        // Applies the helper's system bar styling after the action bar is configured.
        Tools.systemBarLolipop(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Plays the Indonesian success sound when the default language code is "in", and the
        // English one otherwise.
        if (requestCode == REQUEST_CODE_ATTENDANCE && resultCode == RESULT_OK) {
            String sound = Locale.getDefault().getLanguage().equals("in") ? "success_scan_in.mp3" : "success_scan_en.mp3";
            Tools.playSound(this, sound);
            AlerterHelper.showSuccess(this, getString(R.string.data_saved));
        }
        IntentResult intentResult = IntentIntegrator.parseActivityResult(resultCode, data);
        // Both scanner request codes are consumed here and not passed to super, but only
        // REQUEST_CODE_SCANME with non-empty contents is processed.
        if (requestCode == REQUEST_CODE_SCANME || requestCode == IntentIntegrator.REQUEST_CODE) {
            if (requestCode == REQUEST_CODE_SCANME && intentResult.getContents() != null) {
                String originalQrData = intentResult.getContents();
                Log.d(TAG, "originalQrData => " + originalQrData);
                String decodedQrData = "";
                JSONObject jsonDecodedQrData = new JSONObject();
                boolean isJsonValid = false;
                // Zero marks a payload without a type and is rejected below, together with any
                // payload that failed validation.
                int qrType = 0;
                try {
                    JSONObject jsonQr = new JSONObject(originalQrData);
                    if (jsonQr.has("type")) {
                        qrType = jsonQr.getInt("type");
                        if (jsonQr.has("data")) {
                            // The outer JSON must hold an integer type and a data string, which is
                            // decoded with Fin.decodeDataQr and parsed again as JSON.
                            decodedQrData = Fin.decodeDataQr(jsonQr.getString("data"));
                            jsonDecodedQrData = new JSONObject(decodedQrData);
                            // The QR payload must carry the shared key and, when logged in, the user's company
                            if (jsonDecodedQrData.has("secret_key") && jsonDecodedQrData.getString("secret_key").equals("QR_SECRET_KEY_PLACEHOLDER")) {
                                if (isLoggedIn) {
                                    if (jsonDecodedQrData.has("company_id") && jsonDecodedQrData.getInt("company_id") == mDataUser.getDataCompany().getCompanyId()) {
                                        isJsonValid = true;
                                    }
                                } else {
                                    isJsonValid = true;
                                }
                            }
                        }
                    }
                } catch (JSONException jsone) {
                    jsone.printStackTrace();
                }
                // A JSON error part way through leaves isJsonValid false, so any malformed scan
                // ends here with the invalid warning.
                if (!isJsonValid || qrType == 0) {
                    AlerterHelper.showWarning(this, getString(R.string.invalid_scanid));
                    return;
                }
                Log.d(TAG, "decodedQrData => " + decodedQrData);
                // Type 101 opens location attendance when logged in, and when logged out it starts
                // the company check that leads to PIN and password verification. Types with no
                // branch here are ignored without a message.
                if (qrType == 101) {
                    if (isLoggedIn) {
                        attendanceLocation(jsonDecodedQrData);
                    } else {
                        checkCompany(jsonDecodedQrData);
                    }
                } else if (qrType == 102) {
                    attendanceSpot(jsonDecodedQrData);
                } else if (qrType == 201) {
                    // Scanning another employee needs both a login and the user's allow-scan-other
                    // flag equal to 1; for example, a flag of 0 shows the cant_scan_other_employee
                    // warning.
                    if (isLoggedIn && mDataUser.getAppAllowScanOther() == 1) {
                        attendanceOtherEmployee(jsonDecodedQrData);
                    } else {
                        AlerterHelper.showWarning(this, getString(R.string.cant_scan_other_employee));
                    }
                } else if (qrType == 301) {
                    // Meal coupons are routed for any valid payload, whether or not anyone is
                    // logged in.
                    MealCouponActivity.navigate(this, jsonDecodedQrData.toString(), REQUEST_CODE_ATTENDANCE);
                }
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        // Back never goes straight to the system; it needs a second press within the exit window.
        doExitApp();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection must come before presenter.attachView, and setContentView before ButterKnife
        // and every findViewById in the init methods.
        activityComponent().inject(this);
        setContentView(R.layout.activity_main);
        ButterKnife.bind(this);

        if (!hasPermissions(this, permissions)) {
            // The request runs in parallel with the setup below, so nothing here waits for the
            // user's answers.
            ActivityCompat.requestPermissions(this, permissions, permissionRequestCode);
        }

        presenter.attachView(this);

        initData();
        initToolbar();
        initComponent(savedInstanceState);
        initFirebaseRemoteConfig();
    }

    @Override
    protected void onDestroy() {
        // Asks both dialogs to close before the window is torn down; each helper skips dismissal
        // while the activity is finishing.
        stopProgressDialog();
        hideDialogUpdateApp();
        super.onDestroy();
        presenter.detachView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs before the config fetch, so the resume counter is already incremented when the
        // warning condition is tested.
        checkRestrictionApp();
        getFirebaseRemoteConfigData();
    }

    /**
     * Passing true restores a wrap-content height, and passing false sets a height of zero, which
     * collapses the app bar.
     */
    public void setVisibilityAppBar(boolean hide) {
        CoordinatorLayout.LayoutParams params = new CoordinatorLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        CoordinatorLayout.LayoutParams remove = new CoordinatorLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, 0);
        if (hide) {
            appBarLayout.setLayoutParams(params);
        } else {
            appBarLayout.setLayoutParams(remove);
        }
    }

    public void showError(String key) {
        // The key is resolved to text through the application's message lookup, and the progress
        // dialog is then dismissed so no loader stays on screen.
        AlerterHelper.showError(this, ZalmedorApplication.getInstance().getMessage(key));
        stopProgressDialog();
    }

    public void showProgressDialog() {
        // The dialog is created in initComponent, so a call before that point does nothing.
        if (mProgressDialog != null) mProgressDialog.show();
    }

    @Override
    public void showRibots(List<Ribot> ribots) {
        // Callbacks from the injected presenter, which refresh the injected adapter with the given
        // list.
        ribotsAdapter.setRibots(ribots);
        ribotsAdapter.notifyDataSetChanged();
    }

    @Override
    public void showRibotsEmpty() {
        // Clears the adapter with an empty list before the toast, so stale rows are not left
        // showing.
        ribotsAdapter.setRibots(Collections.<Ribot>emptyList());
        ribotsAdapter.notifyDataSetChanged();
        Toast.makeText(this, R.string.empty_ribots, Toast.LENGTH_LONG).show();
    }

    /**
     * Takes the server's data object, tags it with qr_type 101 and hands it to the PIN and
     * password screen as a string extra. A response without a data object shows IO_APK_2 instead.
     */
    public void showSuccessfulCheckCompany(JSONObject jsonObject) {
        stopProgressDialog();
        try {
            JSONObject jsonData = jsonObject.getJSONObject("data");
            jsonData.put("qr_type", 101);
            Intent verificationPinPassword = new Intent(this, VerificationPinPasswordActivity.class);
            verificationPinPassword.putExtra("data", jsonData.toString());
            startActivity(verificationPinPassword);
        } catch (JSONException e) {
            showError("IO_APK_2");
        }
    }

    public void stopProgressDialog() {
        // The isShowing and isFinishing guards keep dismiss from running on a dialog that is
        // hidden or on a window that is going away.
        if (mProgressDialog != null && mProgressDialog.isShowing() && !isFinishing()) {
            mProgressDialog.dismiss();
        }
    }

    @Override
    public void showError() {
        // The presenter's generic error, shown as a new dialog each time it is called.
        DialogFactory.createGenericErrorDialog(this,
                getString(R.string.error_loading_ribots))
                .show();
    }
}
