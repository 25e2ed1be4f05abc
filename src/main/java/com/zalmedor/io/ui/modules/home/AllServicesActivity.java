/*
 * Shows a set of service entries and, when one is tapped, decides whether the user may open it
 * before launching the matching screen. onCreate injects dependencies, inflates the layout, loads
 * the DataUser from preferences and sets up the toolbar. actionServices reads that DataUser later,
 * so initData must have run before any tap. actionServices maps the tapped view id to a service
 * key and a set of requirement flags, then checks device state and user permissions in a fixed
 * order. It either shows one warning or calls the open method for that key, and each open method
 * starts one screen through its navigate helper or an explicit Intent.
 */
package com.zalmedor.io.ui.modules.home;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

import com.zalmedor.io.R;
import com.zalmedor.io.data.local.PreferencesHelper;
import com.zalmedor.io.data.model.DataUser;
import com.zalmedor.io.ui.base.BaseActivity;
import com.zalmedor.io.ui.modules.elearning.ElearningActivity;
import com.zalmedor.io.ui.modules.employeelist.EmployeeListActivity;
import com.zalmedor.io.ui.modules.geofences.GeofencesActivity;
import com.zalmedor.io.ui.modules.mealcoupon.MealCouponActivity;
import com.zalmedor.io.ui.modules.myattendance.MyAttendanceActivity;
import com.zalmedor.io.ui.modules.myleave.MyLeaveActivity;
import com.zalmedor.io.ui.modules.myspot.MySpotActivity;
import com.zalmedor.io.ui.modules.overtime.OvertimeActivity;
import com.zalmedor.io.ui.modules.payslip.PayslipActivity;
import com.zalmedor.io.ui.modules.scanid.ScanIdActivity;
import com.zalmedor.io.ui.modules.smartdoor.SmartDoorActivity;
import com.zalmedor.io.ui.modules.sos.SosActivity;
import com.zalmedor.io.ui.modules.staffattendance.StaffAttendanceActivity;
import com.zalmedor.io.util.AlerterHelper;
import com.zalmedor.io.util.Fin;
import com.zalmedor.io.util.Tools;

public class AllServicesActivity extends BaseActivity {

    private static final String TAG = AllServicesActivity.class.getSimpleName();

    /**
     * Filled once by initData and read on every tap for the user type and the SOS and geofence
     * allow flags.
     */
    private DataUser mDataUser;
    private PreferencesHelper mPreferencesHelper;

    public final int REQUEST_CODE_OPEN_THE_DOOR = 1;

    /**
     * Builds the preferences helper from the application context and reads the DataUser through
     * Fin.getDataUser; any exception is printed and swallowed, so the fields keep whatever they
     * held before.
     */
    private void initData() {
        try {
            Context context = getApplicationContext();
            mPreferencesHelper = new PreferencesHelper(context);
            mDataUser = Fin.getDataUser(mPreferencesHelper);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Must run after setContentView, because the toolbar is looked up in the inflated layout, and
     * setSupportActionBar must come before getSupportActionBar or there is no bar to configure.
     * Turning on the up arrow is what makes android.R.id.home reach onOptionsItemSelected.
     */
    private void initToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setTitle(getString(R.string.services_all_title));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        Tools.setSystemBarColor(this);
    }

    /**
     * Starts this screen from the given activity with no extras or flags; nothing here reads
     * intent data.
     */
    public static void navigate(Activity activity) {
        Intent i = new Intent(activity, AllServicesActivity.class);
        activity.startActivity(i);
    }

    /**
     * Every requirement starts true and each case clears the ones its service does not need, so
     * geofences, my spot and SOS, whose cases set only the key, get every check. A view id is
     * first mapped to a key, and the key is later mapped to an open method, so adding a service
     * means adding a case to both switches.
     */
    public void actionServices(View view) {
        boolean needDevMode = true;
        boolean needInternet = true;
        boolean needLocation = true;
        boolean needAutoTime = true;
        boolean needAutoTimeZone = true;
        boolean needBlockOwner = true;

        String nameServices = "";
        String errorMsg = "";
        // An id not listed here also matches no case in the key switch below, so nothing opens for
        // it. Only the first three cases clear needBlockOwner, which makes them the only services
        // userType 5 can pass; my QR skips only the internet check.
        switch (view.getId()) {
            case R.id.lyt_services_employee_attendance:
                needDevMode = false;
                needInternet = false;
                needLocation = false;
                needAutoTime = false;
                needAutoTimeZone = false;
                needBlockOwner = false;

                nameServices = "services_employee_attendance";
                break;
            case R.id.lyt_services_employee_list:
                needDevMode = false;
                needInternet = false;
                needLocation = false;
                needAutoTime = false;
                needAutoTimeZone = false;
                needBlockOwner = false;

                nameServices = "services_employee_list";
                break;
            case R.id.lyt_services_employee_leave:
                needDevMode = false;
                needInternet = false;
                needLocation = false;
                needAutoTime = false;
                needAutoTimeZone = false;
                needBlockOwner = false;
                nameServices = "services_employee_leave";
                break;
            case R.id.lyt_services_elearning:
                nameServices = "services_elearning";

                needDevMode = false;
                needInternet = false;
                needLocation = false;
                needAutoTime = false;
                needAutoTimeZone = false;
                break;
            case R.id.lyt_services_geofences:
                nameServices = "services_geofences";
                break;
            case R.id.lyt_services_meal_coupon:
                nameServices = "services_meal_coupon";

                needDevMode = false;
                needInternet = false;
                needLocation = false;
                needAutoTime = false;
                needAutoTimeZone = false;
                break;
            case R.id.lyt_services_my_attendance:
                nameServices = "services_my_attendance";

                needDevMode = false;
                needInternet = false;
                needLocation = false;
                needAutoTime = false;
                needAutoTimeZone = false;
                break;
            case R.id.lyt_services_my_leave:
                nameServices = "services_my_leave";

                needDevMode = false;
                needInternet = false;
                needLocation = false;
                needAutoTime = false;
                needAutoTimeZone = false;
                break;
            case R.id.lyt_services_my_qr:
                nameServices = "services_my_qr";
                needInternet = false;
                break;
            case R.id.lyt_services_my_spot:
                nameServices = "services_my_spot";
                break;
            case R.id.lyt_services_overtime:
                nameServices = "services_overtime";

                needDevMode = false;
                needInternet = false;
                needLocation = false;
                needAutoTime = false;
                needAutoTimeZone = false;
                break;
            case R.id.lyt_services_payslip:
                nameServices = "services_payslip";

                needDevMode = false;
                needInternet = false;
                needLocation = false;
                needAutoTime = false;
                needAutoTimeZone = false;
                break;
            case R.id.lyt_services_smart_door:
                nameServices = "services_smart_door";

                needDevMode = false;
                needInternet = false;
                needLocation = false;
                needAutoTime = false;
                needAutoTimeZone = false;
                break;
            case R.id.lyt_services_sos:
                nameServices = "services_sos";
                break;
        }

        // The display name comes from a string resource named by the key and goes into the default
        // denial message, which is still the message used for the SOS and geofence denials further
        // down.
        String nameServicesStr = Tools.getStringResourceByName(this, nameServices);
        errorMsg = getString(R.string.menu_app_employee_cant_use_this_menu, nameServicesStr);

        // All device and user state is read up front, whichever flags the tapped service actually
        // needs.
        boolean isDevMode = Tools.isDevMode(this);
        boolean connect = Tools.isConnect(this);
        boolean locationEnable = Tools.isLocationEnabled(this);
        boolean timeAuto = Tools.isTimeAutomatic(this);
        boolean timeZoneAuto = Tools.isTimeZoneAutomatic(this);
        int userType = mDataUser.getUserType();
        mDataUser.getAppScanGps();
        mDataUser.getAppAllowScanOther();
        int appSos = mDataUser.getAppAllowSos();
        int appGeofences = mDataUser.getAppAllowGeofences();

        // The checks below run in order and stop at the first failure, so one tap shows one
        // message. Example: a geofences tap with developer mode on and no connection reports only
        // developer mode; once that is off, the next tap reports the connection.
        boolean isAllowed = true;


        // This comes before the device checks, so userType 5 gets the message from
        // menu_app_owner_cant_use_this_menu even when device settings would also fail.
        if (userType == 5 && needBlockOwner) {
            isAllowed = false;
            errorMsg = getString(R.string.menu_app_owner_cant_use_this_menu, nameServicesStr);
        } else if (needDevMode && isDevMode) {
            isAllowed = false;
            errorMsg = getString(R.string.turn_off_developer_mode);
            // The Handler is created on the UI thread and the settings screen opens 2000 ms later,
            // after the warning below has already been shown; the tap handler itself returns at
            // once. startActivity throws when no activity resolves the intent, and the catch logs
            // that instead of crashing.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS);
                        startActivity(intent);
                    } catch (Exception e) {
                        Log.d(TAG, "Exception => android.provider.Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS");
                        e.printStackTrace();
                    }
                }
            }, 2000);
        } else if (needInternet && !connect) {
            isAllowed = false;
            errorMsg = getString(R.string.menu_app_turn_on_internet_connection);
            // Opens the general wireless settings rather than network operator settings.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        Intent intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
                        startActivity(intent);
                    } catch (Exception e) {
                        Log.d(TAG, "Exception => Settings.ACTION_WIRELESS_SETTINGS");
                        e.printStackTrace();
                    }
                }
            }, 2000);

        } else if (needLocation && !locationEnable) {
            isAllowed = false;
            errorMsg = getString(R.string.menu_app_turn_on_location_service);
            // Same delayed pattern as the developer mode branch, opening the location source
            // settings.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        startActivity(intent);
                    } catch (Exception e) {
                        Log.d(TAG, "Exception => android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS");
                        e.printStackTrace();
                    }
                }
            }, 2000);

        }
        else if (needAutoTime && !timeAuto) {
            isAllowed = false;
            errorMsg = getString(R.string.menu_app_turn_on_auto_time);
            // Both the auto time and the auto time zone failures open the same
            // ACTION_DATE_SETTINGS screen after the same 2000 ms delay.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        Intent intent = new Intent(Settings.ACTION_DATE_SETTINGS);
                        startActivity(intent);
                    } catch (Exception e) {
                        Log.d(TAG, "Exception => android.provider.Settings.ACTION_DATE_SETTINGS");
                        e.printStackTrace();
                    }
                }
            }, 2000);
        }
        else if (needAutoTimeZone && !timeZoneAuto) {
            isAllowed = false;
            errorMsg = getString(R.string.menu_app_turn_on_auto_time_zone);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        Intent intent = new Intent(Settings.ACTION_DATE_SETTINGS);
                        startActivity(intent);
                    } catch (Exception e) {
                        Log.d(TAG, "Exception => android.provider.Settings.ACTION_DATE_SETTINGS");
                        e.printStackTrace();
                    }
                }
            }, 2000);
        } else {
            // Reached only when every device check passed. The allow flags are compared to exactly
            // 1, so any other value denies SOS or geofences with the default denial message built
            // above.
            if (nameServices.equals("services_sos") && appSos != 1) {
                isAllowed = false;
            } else if (nameServices.equals("services_geofences") && appGeofences != 1) {
                isAllowed = false;
            }
        }

        // A denial returns before the key switch, so no screen opens, while any settings screen
        // scheduled above still opens after its delay.
        if (!isAllowed) {
            AlerterHelper.showWarning(this, errorMsg);
            return;
        }

        switch (nameServices) {
            case "services_employee_attendance":
                openEmployeeAttendance();
                break;
            case "services_employee_list":
                openEmployeeList();
                break;
            case "services_employee_leave":
                openEmployeeLeave();
                break;
            case "services_elearning":
                openElearning();
                break;
            case "services_geofences":
                openGeofences();
                break;
            case "services_meal_coupon":
                openMealCoupon();
                break;
            case "services_my_attendance":
                openMyAttendance();
                break;
            case "services_my_leave":
                openMyLeave();
                break;
            case "services_my_qr":
                openMyQr();
                break;
            case "services_my_spot":
                openMySpot();
                break;
            case "services_overtime":
                openOvertime();
                break;
            case "services_payslip":
                openPayslip();
                break;
            case "services_smart_door":
                openSmartDoor();
                break;
            case "services_sos":
                openSos();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Injection runs before the layout and data setup, and initData runs here so that
        // mDataUser is set before actionServices can dereference it.
        super.onCreate(savedInstanceState);
        activityComponent().inject(this);
        setContentView(R.layout.activity_all_services);
        initData();
        initToolbar();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow enabled in initToolbar arrives as android.R.id.home and is handled as back,
        // returning to whatever started this screen.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public void openElearning() {
        Log.d(TAG, "openElearning");
        ElearningActivity.navigate(this, 1);
    }
    public void openEmployeeAttendance() {
        Log.d(TAG, "openEmployeeAttendance");
        // CLEAR_TOP with SINGLE_TOP reuses an instance already in the task: screens above it are
        // removed and this intent goes to its onNewIntent instead of creating a second copy. The
        // clickFrom extra is set to "home".
        Intent i = new Intent(this, StaffAttendanceActivity.class);
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        i.putExtra("clickFrom", "home");
        this.startActivity(i);
    }
    public void openEmployeeLeave() {
        Log.d(TAG, "openEmployeeLeave");
    }
    public void openEmployeeList() {
        Log.d(TAG, "openEmployeeList");
        EmployeeListActivity.navigate(this, 1);
    }
    public void openGeofences() {
        Log.d(TAG, "openGeofences");
        GeofencesActivity.navigate(this, 1);
    }
    public void openMealCoupon() {
        Log.d(TAG, "openMealCoupon");
        MealCouponActivity.navigate(this, "", 2);
    }
    public void openMyAttendance() {
        Log.d(TAG, "openMyAttendance");
        // Same reuse flags and clickFrom extra as openEmployeeAttendance.
        Intent i = new Intent(this, MyAttendanceActivity.class);
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        i.putExtra("clickFrom", "home");
        this.startActivity(i);
    }
    public void openMyLeave() {
        Log.d(TAG, "openMyLeave");
        MyLeaveActivity.navigate(this, 1);
    }
    public void openMyQr() {
        Log.d(TAG, "openMyQr");
        // The my QR key opens ScanIdActivity.
        ScanIdActivity.navigate(this);
    }
    public void openMySpot() {
        Log.d(TAG, "openMySpot");
        MySpotActivity.navigate(this, 1);
    }
    public void openOvertime() {
        Log.d(TAG, "openOvertime");
        OvertimeActivity.navigate(this, 1);
    }
    public void openPayslip() {
        Log.d(TAG, "openPayslip");
        PayslipActivity.navigate(this, 1);
    }
    public void openSmartDoor() {
        Log.d(TAG, "openSmartDoor");
        SmartDoorActivity.navigate(this, 1);
    }
    public void openSos() {
        Log.d(TAG, "openSos");
        SosActivity.navigate(this);
    }
}
