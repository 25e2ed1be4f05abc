/*
 * Hosts the offline-mode screen: a toolbar plus a bottom navigation bar that swaps a home fragment
 * and an add fragment into one content frame. onCreate requests runtime permissions, then reads
 * the stored user and remote config, sets up the toolbar, and finally wires navigation, whose
 * default selection loads the home fragment. This order matters because the navigation listener
 * uses the action bar and the user data prepared earlier. When a launched attendance screen
 * returns with request code 1 and RESULT_OK, it plays a language-specific sound and shows a saved
 * alert. Each resume obtains the Firestore instance and its offlineAttendances collection
 * reference.
 */
package com.zalmedor.io.ui.modules.offlinemode;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.zalmedor.io.R;
import com.zalmedor.io.data.local.PreferencesHelper;
import com.zalmedor.io.data.model.DataUser;
import com.zalmedor.io.ui.base.BaseActivity;
import com.zalmedor.io.ui.modules.home.HomeFragmentNew;
import com.zalmedor.io.ui.modules.offlinemode.add.AddOfflineModeFragment;
import com.zalmedor.io.ui.modules.offlinemode.home.HomeOfflineModeFragment;
import com.zalmedor.io.util.AlerterHelper;
import com.zalmedor.io.util.DialogFactory;
import com.zalmedor.io.util.Fin;
import com.zalmedor.io.util.Tools;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.FirebaseFirestore;

import org.json.JSONObject;

public class MainOfflineModeActivity extends BaseActivity {
    private static final String TAG = MainOfflineModeActivity.class.getSimpleName();
    private Toolbar toolbar;

    private String mCompanyLogo = "";
    private HomeOfflineModeFragment f_home;
    private AddOfflineModeFragment f_add;

    private ActionBar actionBar;

    /**
     * Location request defaults in milliseconds and meters; initData can only lower them, taking
     * the remote config value when it is smaller.
     */
    private int UPDATE_INTERVAL = 30 * 1000;  /* 30 secs default */
    private int FASTEST_INTERVAL = 10000; /* 10 sec default */
    private int DISPLACEMENT = 10; /* 10 meters default */

    private PreferencesHelper mPreferencesHelper;

    private DataUser mDataUser;

    private BottomNavigationView navigation;
    ProgressDialog progressDialog;

    private AppBarLayout appBarLayout;

    private FirebaseFirestore db;
    /**
     * Reference to the offlineAttendances collection, fetched again on every resume by
     * syncFirestore.
     */
    private CollectionReference colRefOfflineAttendances;

    /**
     * Request code for the offline attendance screen; the add fragment launches it with the same
     * value 1, which onActivityResult compares against.
     */
    public final int REQUEST_CODE_ATTENDANCE_OFFLINE_MODE = 1;

    /**
     * Must run after initToolbar, because selecting the default navigation item fires the
     * selection listener, which uses actionBar and appBarLayout.
     */
    private void initComponent() {
        // progress dialog
        progressDialog = DialogFactory.createProgressDialog(this, getString(R.string.loading));

        navigation = findViewById(R.id.navigation);
        setupBottomNavigationView();
    }

    /**
     * Loads the logged-in user and the remote config JSON from preferences. Any failure, such as
     * an unparsable config or a missing key, is caught, and the remaining steps, including reading
     * the company logo, are skipped.
     */
    private void initData() {
        try {
            mPreferencesHelper = new PreferencesHelper(getApplicationContext());

            mDataUser = Fin.getDataUser(mPreferencesHelper);

            JSONObject jsonObjectFrcConfig = new JSONObject(mPreferencesHelper.getFrcConfig());
            Log.d(TAG, "jsonObjectFrcConfig => " + jsonObjectFrcConfig);
            Log.d(TAG, "UPDATE_INTERVAL => " + UPDATE_INTERVAL);
            Log.d(TAG, "FASTEST_INTERVAL => " + FASTEST_INTERVAL);
            Log.d(TAG, "DISPLACEMENT => " + DISPLACEMENT);
            Log.d(TAG, "##############################");

            // getInt throws JSONException when a key is absent, which jumps straight to the catch
            // block and leaves all three defaults unchanged.
            int location_request_update_interval = jsonObjectFrcConfig.getInt("location_request_update_interval");
            int location_request_fastest_interval = jsonObjectFrcConfig.getInt("location_request_fastest_interval");
            int location_request_displacement = jsonObjectFrcConfig.getInt("location_request_displacement");

            // Example: a config value of 15000 replaces the 30000 default, while 60000 leaves it
            // at 30000.
            if (location_request_update_interval < UPDATE_INTERVAL) {
                UPDATE_INTERVAL = location_request_update_interval;
            }

            if (location_request_fastest_interval < FASTEST_INTERVAL) {
                FASTEST_INTERVAL = location_request_fastest_interval;
            }

            if (location_request_displacement < DISPLACEMENT) {
                DISPLACEMENT = location_request_displacement;
            }

            Log.d(TAG, "UPDATE_INTERVAL 2 => " + UPDATE_INTERVAL);
            Log.d(TAG, "FASTEST_INTERVAL 2 => " + FASTEST_INTERVAL);
            Log.d(TAG, "DISPLACEMENT 2 => " + DISPLACEMENT);
            Log.d(TAG, "##############################");

            mCompanyLogo = mDataUser.getDataCompany().getLogoApp();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The toolbar becomes the support action bar, so actionBar is non-null only after this runs;
     * the navigation listener and setHomeData both depend on it.
     */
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

    /**
     * Starts this screen as a plain activity with no extras and no result expected.
     */
    public static void navigate(Activity activity) {
        Intent intent = new Intent(activity, MainOfflineModeActivity.class);
        activity.startActivity(intent);
    }

    /**
     * Replaces the section title with the company name; when the user or company data is null, the
     * exception is caught and the title already set by the caller stays.
     */
    private void setHomeData() {
        try {
            actionBar.setTitle(mDataUser.getDataCompany().getCompanyName());
        } catch (Exception e) {
            e.printStackTrace();
            Log.d(TAG, "Exception setHomeData");
        }
    }

    private void setupBottomNavigationView() {
        navigation.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                Bundle args = new Bundle();
                switch (item.getItemId()) {
                    case R.id.navigation_home:
                        // A new fragment instance is created on every selection, and f_home keeps
                        // it so actionServices can forward clicks to the current home fragment.
                        Fragment fragmentHome = f_home = new HomeOfflineModeFragment();
                        args.putString(HomeFragmentNew.TITLE, getString(R.string.bottom_navigation_home));
                        actionBar.setTitle(getString(R.string.bottom_navigation_home));
                        appBarLayout.setExpanded(true, true);
                        switchFragment(fragmentHome, args);
                        // Runs after the title is set to the home label, so the company name
                        // replaces it when it is available.
                        setHomeData();
                        return true;
                    case R.id.navigation_add:
                        Fragment fragmentAdd = f_add = new AddOfflineModeFragment();
                        args.putString(HomeFragmentNew.TITLE, getString(R.string.bottom_navigation_add));
                        actionBar.setTitle(getString(R.string.bottom_navigation_add));
                        appBarLayout.setExpanded(true, true);
                        switchFragment(fragmentAdd, args);
                        return true;
                }
                return false;
            }
        });

        // set default
        navigation.setSelectedItemId(R.id.navigation_home);

        // Reselecting the active tab only logs, so the current fragment is not rebuilt.
        navigation.setOnNavigationItemReselectedListener(new BottomNavigationView.OnNavigationItemReselectedListener() {
            @Override
            public void onNavigationItemReselected(@NonNull MenuItem item) {
                Log.d(TAG, "onNavigationItemReselected");
            }
        });
    }

    /**
     * Each selection passes a freshly created fragment, so isAdded is false for those calls and
     * the replace path commits the transaction.
     */
    private void switchFragment(Fragment fragment, Bundle args) {
        fragment.setArguments(args);
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        if (fragment.isAdded()) {
            fragmentTransaction.show(fragment);
        } else {
            fragmentTransaction.replace(R.id.frame_content, fragment);
            fragmentTransaction.commit();
        }
    }

    /**
     * Click handler for a view in the home fragment's layout; it needs the home tab to have been
     * selected at least once so that f_home is set.
     */
    public void actionServices(View view) {
        f_home.actionServices(view);
    }

    final int permissionRequestCode = 1;
    /**
     * Requested together at startup when any one of them is not yet granted.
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

    /**
     * Returns true if the Context has access to all the given permissions.
     */
    public boolean hasPermissions(Context context, String... permissions) {
        // Before API 23 permissions are granted at install time, so the check returns true; a null
        // context or null array also yields true.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && context != null && permissions != null) {
            for (String permission : permissions) {
                // Stops at the first denied permission; an empty array grants nothing to check and
                // returns true.
                if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "requestCode => " + requestCode);
        Log.d(TAG, "resultCode => " + resultCode);
        Log.d(TAG, "data => " + data);

        boolean isAlert = false, isRefresh = false, isRestart = false;

        // When the returned intent is null, the NullPointerException is caught and all three flags
        // stay false.
        try {
            isAlert = data.getBooleanExtra("isAlert", false);
            isRefresh = data.getBooleanExtra("isRefresh", false);
            isRestart = data.getBooleanExtra("isRestart", false);
        } catch (Exception e) {
            e.printStackTrace();
        }

        Log.d(TAG, "isAlert => " + isAlert);
        Log.d(TAG, "isRefresh => " + isRefresh);
        Log.d(TAG, "isRestart => " + isRestart);

        // Only this request code together with RESULT_OK gives feedback; cancelled or other
        // results are just logged.
        if (requestCode == REQUEST_CODE_ATTENDANCE_OFFLINE_MODE
                && resultCode == Activity.RESULT_OK) {
            // play sound
            String file;
            // Picks the "in" clip when Tools.getLanguage returns "in", otherwise the English clip.
            if (Tools.getLanguage().equals("in")) {
                file = "success_scan_in.mp3";
            } else {
                file = "success_scan_en.mp3";
            }
            Tools.playSound(this, file);
            AlerterHelper.showSuccess(this, getString(R.string.data_saved));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activityComponent().inject(this);
        setContentView(R.layout.activity_main_offline_mode);

        // tanya permission
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !hasPermissions(this, permissions)) {
            // The request is asynchronous; initialization continues immediately without waiting
            // for the user's answer.
            ActivityCompat.requestPermissions(this, permissions, permissionRequestCode);
        }

        initData();
        initToolbar();
        initComponent();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the foreground, fetching the Firestore instance and collection
        // reference again.
        syncFirestore();
    }

    /***
     * Firestore
     */
    public void syncFirestore() {
        db = FirebaseFirestore.getInstance();
        colRefOfflineAttendances = db.collection("offlineAttendances");
    }
}
