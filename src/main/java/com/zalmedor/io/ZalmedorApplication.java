/*
 * Holds process-wide state and shared helpers for the app. onCreate records the singleton, loads
 * the province and city lists, prepares the geofencing client and helper, and starts the BLE lock
 * SDK; the logout methods later rely on those geofence fields. The Dagger component is built
 * lazily on first request. Four logout methods run one shared sequence: sign out of Firebase,
 * cancel three tagged WorkManager jobs, clear preferences while carrying selected values across,
 * stop the foreground service and geofences, then restart at the splash screen. The remaining
 * methods are UI helpers: progress dialogs, visibility toggles, a key-to-string message lookup,
 * and a static full-screen web dialog.
 */
package com.zalmedor.io;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.work.WorkManager;

import com.minedex.blelock.BleLockController;
import com.zalmedor.io.data.Constant;
import com.zalmedor.io.data.ForegroundService;
import com.zalmedor.io.data.local.PreferencesHelper;
import com.zalmedor.io.injection.component.ApplicationComponent;
import com.zalmedor.io.injection.component.DaggerApplicationComponent;
import com.zalmedor.io.injection.module.ApplicationModule;
import com.zalmedor.io.ui.modules.geofences.GeofencesHelper;
import com.zalmedor.io.ui.splash.SplashActivity;
import com.zalmedor.io.util.Fin;
import com.zalmedor.io.util.Tools;
import com.google.android.gms.location.GeofencingClient;
import com.google.android.gms.location.LocationServices;
import com.google.firebase.auth.FirebaseAuth;

import java.util.ArrayList;
import java.util.List;

/**
 * get() casts the application context to this class, so that cast only succeeds when this is the
 * process's Application subclass.
 */
public class ZalmedorApplication extends Application {
    private static final String TAG = ZalmedorApplication.class.getSimpleName();

    /**
     * Set at the start of onCreate; getInstance returns null for any call made before that point.
     */
    private static ZalmedorApplication mInstance;
    /**
     * Always the same object as this once onCreate has run; it is null before then.
     */
    public Context context;

    /**
     * Built on first use by getComponent, or replaced through setComponent.
     */
    ApplicationComponent component;

    /**
     * These tags must match the tags used when the workers were enqueued, otherwise
     * cancelAllWorkByTag matches nothing and the jobs keep running after logout.
     */
    private static final String GPS_TRACKING_WORKER_ID = "GPSTrackingWorker";
    private static final String NOTIFICATION_GLOBAL_WORKER_ID = "NotificationGlobalWorker";
    private static final String GPS_SCAN_REMINDER_WORKER_ID = "GPSScanReminderWorker";

    /**
     * The empty lists are only visible before onCreate; onCreate replaces both with the loaded
     * data.
     */
    private List<String> provinces = new ArrayList<>();
    private List<String> cities = new ArrayList<>();

    /**
     * Both geofence fields are assigned in onCreate and read by stopGeofencesOnLogout, which
     * throws if it runs before onCreate.
     */
    private GeofencingClient geofencingClient;
    private GeofencesHelper geofencesHelper;


    /**
     * Works from any Context, because every context in the process shares this application
     * context; a ClassCastException follows if the application is a different class.
     */
    public static ZalmedorApplication get(Context context) {
        return (ZalmedorApplication) context.getApplicationContext();
    }

    /**
     * Reads the static set in onCreate; it is not lazily created, so a caller running before
     * onCreate gets null.
     */
    public static synchronized ZalmedorApplication getInstance() {
        return mInstance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The singleton is stored before the data loads below, so code reached from those loads
        // can already call getInstance.
        mInstance = this;
        context = this;

        // Init Constant
        provinces = Constant.getProvinceData(this);
        // Both lists are loaded once per process and kept for its lifetime; the getters hand out
        // these same list objects.
        cities = Constant.getCityData(this);

        geofencingClient = LocationServices.getGeofencingClient(this);
        // The helper supplies the PendingIntent that stopGeofencesOnLogout uses to remove every
        // geofence registered under it.
        geofencesHelper = new GeofencesHelper(this);

        // Init SDK
        BleLockController.init("YOUR_BLELOCK_APP_KEY");
    }

    /**
     * Lazy initialisation with no locking: the first caller builds the component from an
     * ApplicationModule bound to this application, and later callers reuse it. Concurrent first
     * calls from different threads could each build one.
     */
    public ApplicationComponent getComponent() {
        if (component == null) {
            component = DaggerApplicationComponent.builder()
                    .applicationModule(new ApplicationModule(this))
                    .build();
        }
        return component;
    }

    /**
     * Replaces the cached component, so the next getComponent returns it. Passing null makes the
     * next getComponent build a fresh one.
     */
    public void setComponent(ApplicationComponent component) {
        this.component = component;
    }

    /**
     * The STOP command is sent only while the service's static running flag is set, so a logout
     * with no running service sends nothing.
     */
    public void stopForegroundServiceOnLogout() {
        if (ForegroundService.IS_ACTIVITY_RUNNING) {
            Intent serviceIntent = new Intent(this, ForegroundService.class);
            serviceIntent.putExtra("inputExtra", "STOP");
            // startForegroundService is the delivery path for the stop command: the service
            // receives this intent with inputExtra equal to "STOP".
            ContextCompat.startForegroundService(this, serviceIntent);
        }
    }

    /**
     * Returns the live list rather than a copy, so a caller that changes it changes what every
     * other caller sees.
     */
    public List<String> getCities() {
        return cities;
    }

    public List<String> getProvinces() {
        return provinces;
    }

    /**
     * makeRestartActivityTask adds the new-task and clear-task flags, so SplashActivity becomes
     * the root of a fresh task and every existing activity is removed. The new-task flag is also
     * what allows starting an activity from the application context.
     */
    public void restartApp() {
        Intent mStartActivity = new Intent(this, SplashActivity.class);
        ComponentName mainActivityName = mStartActivity.getComponent();
        startActivity(Intent.makeRestartActivityTask(mainActivityName));
    }

    /**
     * Cancels every WorkManager job carrying the given tag. Any exception, for example WorkManager
     * not being initialised, is printed and swallowed so the logout sequence carries on.
     */
    public void cancelAllWorkByTag(String WORKER_ID){
        try {
            WorkManager workManager = WorkManager.getInstance();
            workManager.cancelAllWorkByTag(WORKER_ID);
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }


    /**
     * Logout with relogin source 1; the three manual variants below run the same steps but record
     * source 2. Any exception stops the remaining steps, including the restart, and is only
     * printed. If it happens after prefs.clear(), the values not yet written back are lost.
     */
    public void autoLogout(PreferencesHelper prefs) {
        try {
            FirebaseAuth.getInstance().signOut();
            // Workers are cancelled before preferences are cleared, which keeps a scheduled job
            // from running against half-cleared state in the middle of this sequence.
            cancelAllWorkByTag(GPS_TRACKING_WORKER_ID);
            cancelAllWorkByTag(NOTIFICATION_GLOBAL_WORKER_ID);
            cancelAllWorkByTag(GPS_SCAN_REMINDER_WORKER_ID);

            // Every value that must survive logout is read here, before clear() wipes them;
            // reading them afterwards would return whatever the cleared store yields.
            String relogin = prefs.getReLogin();
            String scanInterval = prefs.getScanInterval();
            String scanQuota = prefs.getScanQuota();
            String scanHistory = prefs.getScanHistory();
            String userDesktop = prefs.getDataUserDesktop();
            String companyDesktop = prefs.getDataCompanyDesktop();
            String companyWR = prefs.getDataCompanyWR();
            String deviceWR = prefs.getDataDeviceWR();
            String userWR = prefs.getDataUserWR();

            prefs.clear();

            prefs.setReLogin(relogin);
            // Records why the session ended: 1 here for an automatic logout, 2 in the manual
            // variants.
            prefs.setReloginSource(1);
            prefs.setScanInterval(scanInterval);
            prefs.setScanQuota(scanQuota);
            prefs.setScanHistory(scanHistory);
            prefs.setDataUserDesktop(userDesktop);
            prefs.setDataCompanyDesktop(companyDesktop);
            prefs.setDataCompanyWR(companyWR);
            prefs.setDataDeviceWR(deviceWR);
            prefs.setDataUserWR(userWR);
            stopForegroundServiceOnLogout();
            stopGeofencesOnLogout();
            // Restarting last means the splash screen starts with preferences already reset and
            // background work stopped.
            restartApp();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Manual logout. Same sequence as autoLogout, but it records relogin source 2.
     */
    public void manualLogout(PreferencesHelper prefs) {
        try {
            FirebaseAuth.getInstance().signOut();
            cancelAllWorkByTag(GPS_TRACKING_WORKER_ID);
            cancelAllWorkByTag(NOTIFICATION_GLOBAL_WORKER_ID);
            cancelAllWorkByTag(GPS_SCAN_REMINDER_WORKER_ID);

            String relogin = prefs.getReLogin();
            String scanInterval = prefs.getScanInterval();
            String scanQuota = prefs.getScanQuota();
            String scanHistory = prefs.getScanHistory();
            String userDesktop = prefs.getDataUserDesktop();
            String companyDesktop = prefs.getDataCompanyDesktop();
            String companyWR = prefs.getDataCompanyWR();
            String deviceWR = prefs.getDataDeviceWR();
            String userWR = prefs.getDataUserWR();

            prefs.clear();

            prefs.setReLogin(relogin);
            prefs.setReloginSource(2);
            prefs.setScanInterval(scanInterval);
            prefs.setScanQuota(scanQuota);
            prefs.setScanHistory(scanHistory);
            prefs.setDataUserDesktop(userDesktop);
            prefs.setDataCompanyDesktop(companyDesktop);
            prefs.setDataCompanyWR(companyWR);
            prefs.setDataDeviceWR(deviceWR);
            prefs.setDataUserWR(userWR);
            stopForegroundServiceOnLogout();
            stopGeofencesOnLogout();
            restartApp();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Step for step identical to manualLogout, including source 2.
     */
    public void manualLogoutWR(PreferencesHelper prefs) {
        try {
            FirebaseAuth.getInstance().signOut();
            cancelAllWorkByTag(GPS_TRACKING_WORKER_ID);
            cancelAllWorkByTag(NOTIFICATION_GLOBAL_WORKER_ID);
            cancelAllWorkByTag(GPS_SCAN_REMINDER_WORKER_ID);

            String relogin = prefs.getReLogin();
            String scanInterval = prefs.getScanInterval();
            String scanQuota = prefs.getScanQuota();
            String scanHistory = prefs.getScanHistory();
            String userDesktop = prefs.getDataUserDesktop();
            String companyDesktop = prefs.getDataCompanyDesktop();
            String companyWR = prefs.getDataCompanyWR();
            String deviceWR = prefs.getDataDeviceWR();
            String userWR = prefs.getDataUserWR();

            prefs.clear();

            prefs.setReLogin(relogin);
            prefs.setReloginSource(2);
            prefs.setScanInterval(scanInterval);
            prefs.setScanQuota(scanQuota);
            prefs.setScanHistory(scanHistory);
            prefs.setDataUserDesktop(userDesktop);
            prefs.setDataCompanyDesktop(companyDesktop);
            prefs.setDataCompanyWR(companyWR);
            prefs.setDataDeviceWR(deviceWR);
            prefs.setDataUserWR(userWR);
            stopForegroundServiceOnLogout();
            stopGeofencesOnLogout();
            restartApp();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Also identical to manualLogout, with source 2; the preference carry-over list is the same,
     * so desktop and WR data both survive.
     */
    public void manualLogoutDesktop(PreferencesHelper prefs) {
        try {
            FirebaseAuth.getInstance().signOut();
            cancelAllWorkByTag(GPS_TRACKING_WORKER_ID);
            cancelAllWorkByTag(NOTIFICATION_GLOBAL_WORKER_ID);
            cancelAllWorkByTag(GPS_SCAN_REMINDER_WORKER_ID);

            String relogin = prefs.getReLogin();
            String scanInterval = prefs.getScanInterval();
            String scanQuota = prefs.getScanQuota();
            String scanHistory = prefs.getScanHistory();
            String userDesktop = prefs.getDataUserDesktop();
            String companyDesktop = prefs.getDataCompanyDesktop();
            String companyWR = prefs.getDataCompanyWR();
            String deviceWR = prefs.getDataDeviceWR();
            String userWR = prefs.getDataUserWR();

            // Everything not read above is discarded here; a new preference that must survive
            // logout needs its own read and write in all four methods.
            prefs.clear();

            prefs.setReLogin(relogin);
            prefs.setReloginSource(2);
            prefs.setScanInterval(scanInterval);
            prefs.setScanQuota(scanQuota);
            prefs.setScanHistory(scanHistory);
            prefs.setDataUserDesktop(userDesktop);
            prefs.setDataCompanyDesktop(companyDesktop);
            prefs.setDataCompanyWR(companyWR);
            prefs.setDataDeviceWR(deviceWR);
            prefs.setDataUserWR(userWR);
            stopForegroundServiceOnLogout();
            stopGeofencesOnLogout();
            restartApp();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Removes every geofence registered with the helper's PendingIntent. The removal only matches
     * if that PendingIntent is equivalent to the one used at registration. The returned Task is
     * ignored, so a failed removal goes unnoticed here.
     */
    public void stopGeofencesOnLogout() {
        PendingIntent geofencePendingIntent = geofencesHelper.getPendingIntent();
        geofencingClient.removeGeofences(geofencePendingIntent);
    }

    /**
     * Dismisses only a dialog that is showing and only while the activity is not finishing, so a
     * dialog belonging to a finishing activity is left alone. If the finishing check throws, for
     * example on a null act, the catch still attempts one dismiss and prints any second failure.
     */
    public void stopProgressDialog(Activity act, ProgressDialog pd) {
        if (pd != null && pd.isShowing()) {
            try {
                if (!act.isFinishing()) {
                    pd.dismiss();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                try {
                    pd.dismiss();
                } catch (Exception ex2) {
                    ex2.printStackTrace();
                }
            }
        }
    }

    /**
     * A null dialog is ignored; a non-null dialog is shown without checking whether its activity
     * is still alive.
     */
    public void showProgressDialog(ProgressDialog pd) {
        if (pd != null) {
            pd.show();
        }
    }

    /**
     * The three isShow helpers map true to VISIBLE and false to GONE, so a hidden view also gives
     * up its space in the layout. Passing a null view throws.
     */
    public void isShowCardView(CardView cv, boolean val) {
        cv.setVisibility(val ? View.VISIBLE : View.GONE);
    }

    public void isShowTextView(TextView text, boolean val) {
        text.setVisibility(val ? View.VISIBLE : View.GONE);
    }

    public void isShowLinearLayout(LinearLayout linearLayout, boolean val) {
        linearLayout.setVisibility(val ? View.VISIBLE : View.GONE);
    }

    /**
     * Maps a message code to its localized string from resources; matching is exact and
     * case-sensitive. For example "IO_SER_3" returns R.string.IO_SER_3, while "io_ser_3" or
     * "IO_SER_11" returns the IO_APK_0 text. A null key throws NullPointerException, as every
     * switch on a String does.
     */
    public String getMessage(String key) {
        // Every path through the switch assigns value, so the initial value is never returned.
        String value = "";
        switch (key) {
            // Unknown keys, including IO_APK_0, fall back to the generic message
            default:
                // Placing default first does not change matching: Java tries every case label
                // before falling to default, and the break stops it falling into IO_APK_1.
                value = getString(R.string.IO_APK_0);
                break;
            case "IO_APK_1":
                value = getString(R.string.IO_APK_1);
                break;
            case "IO_APK_2":
                value = getString(R.string.IO_APK_2);
                break;
            case "IO_SER_1":
                value = getString(R.string.IO_SER_1);
                break;
            case "IO_SER_2":
                value = getString(R.string.IO_SER_2);
                break;
            case "IO_SER_3":
                value = getString(R.string.IO_SER_3);
                break;
            case "IO_SER_4":
                value = getString(R.string.IO_SER_4);
                break;
            case "IO_SER_5":
                value = getString(R.string.IO_SER_5);
                break;
            case "IO_SER_6":
                value = getString(R.string.IO_SER_6);
                break;
            case "IO_SER_7":
                value = getString(R.string.IO_SER_7);
                break;
            case "IO_SER_8":
                value = getString(R.string.IO_SER_8);
                break;
            case "IO_SER_9":
                value = getString(R.string.IO_SER_9);
                break;
            case "IO_SER_10":
                value = getString(R.string.IO_SER_10);
                break;
            // The LOGIN_SCAN codes are grouped by origin: SER, DESKTOP and WR each have their own
            // set. A new code needs both a case here and a matching string resource, otherwise it
            // falls to the generic text.
            case "IO_SER_LOGIN_SCAN_1":
                value = getString(R.string.IO_SER_LOGIN_SCAN_1);
                break;
            case "IO_SER_LOGIN_SCAN_2":
                value = getString(R.string.IO_SER_LOGIN_SCAN_2);
                break;
            case "IO_SER_LOGIN_SCAN_3":
                value = getString(R.string.IO_SER_LOGIN_SCAN_3);
                break;
            case "IO_SER_LOGIN_SCAN_4":
                value = getString(R.string.IO_SER_LOGIN_SCAN_4);
                break;
            case "IO_SER_LOGIN_SCAN_5":
                value = getString(R.string.IO_SER_LOGIN_SCAN_5);
                break;
            case "IO_SER_LOGIN_SCAN_6":
                value = getString(R.string.IO_SER_LOGIN_SCAN_6);
                break;
            case "IO_DESKTOP_1":
                value = getString(R.string.IO_DESKTOP_1);
                break;
            case "IO_DESKTOP_LOGIN_SCAN_1":
                value = getString(R.string.IO_DESKTOP_LOGIN_SCAN_1);
                break;
            case "IO_DESKTOP_LOGIN_SCAN_2":
                value = getString(R.string.IO_DESKTOP_LOGIN_SCAN_2);
                break;
            case "IO_DESKTOP_LOGIN_SCAN_3":
                value = getString(R.string.IO_DESKTOP_LOGIN_SCAN_3);
                break;
            case "IO_WR_1":
                value = getString(R.string.IO_WR_1);
                break;
            case "IO_WR_LOGIN_SCAN_1":
                value = getString(R.string.IO_WR_LOGIN_SCAN_1);
                break;
            case "IO_WR_LOGIN_SCAN_2":
                value = getString(R.string.IO_WR_LOGIN_SCAN_2);
                break;
            case "IO_WR_LOGIN_SCAN_3":
                value = getString(R.string.IO_WR_LOGIN_SCAN_3);
                break;
            case "IO_SER_LOGIN_FIREBASE_1":
                value = getString(R.string.IO_SER_LOGIN_FIREBASE_1);
                break;
            case "IO_SER_LOGIN_SCAN_DEVICE_1":
                value = getString(R.string.IO_SER_LOGIN_SCAN_DEVICE_1);
                break;
            case "IO_SER_LOGIN_SCAN_DEVICE_2":
                value = getString(R.string.IO_SER_LOGIN_SCAN_DEVICE_2);
                break;
            case "IO_SER_TODO_ELEARNING_DETAIL_1":
                value = getString(R.string.IO_SER_TODO_ELEARNING_DETAIL_1);
                break;
            case "IO_SER_TODO_ELEARNING_DETAIL_2":
                value = getString(R.string.IO_SER_TODO_ELEARNING_DETAIL_2);
                break;
            case "IO_SER_TODO_ELEARNING_ACTION_1":
                value = getString(R.string.IO_SER_TODO_ELEARNING_ACTION_1);
                break;
            case "IO_SER_TODO_ELEARNING_ACTION_2":
                value = getString(R.string.IO_SER_TODO_ELEARNING_ACTION_2);
                break;
            case "IO_SER_TODO_ELEARNING_ACTION_3":
                value = getString(R.string.IO_SER_TODO_ELEARNING_ACTION_3);
                break;
            case "IO_SER_TODO_LEAVE_DETAIL_1":
                value = getString(R.string.IO_SER_TODO_LEAVE_DETAIL_1);
                break;
            case "IO_SER_TODO_LEAVE_DETAIL_2":
                value = getString(R.string.IO_SER_TODO_LEAVE_DETAIL_2);
                break;
            case "IO_SER_TODO_LEAVE_ACTION_1":
                value = getString(R.string.IO_SER_TODO_LEAVE_ACTION_1);
                break;
            case "IO_SER_TODO_LEAVE_ACTION_2":
                value = getString(R.string.IO_SER_TODO_LEAVE_ACTION_2);
                break;
            case "IO_SER_TODO_LEAVE_ACTION_3":
                value = getString(R.string.IO_SER_TODO_LEAVE_ACTION_3);
                break;
            case "IO_SER_TODO_LEAVE_ACTION_4":
                value = getString(R.string.IO_SER_TODO_LEAVE_ACTION_4);
                break;
            case "IO_SER_TODO_LEAVE_ACTION_5":
                value = getString(R.string.IO_SER_TODO_LEAVE_ACTION_5);
                break;
            case "IO_SER_TODO_LEAVE_ACTION_6":
                value = getString(R.string.IO_SER_TODO_LEAVE_ACTION_6);
                break;
            case "IO_SER_TODO_LEAVE_ACTION_7":
                value = getString(R.string.IO_SER_TODO_LEAVE_ACTION_7);
                break;
            case "IO_SER_TODO_SUBMISSION_FORM_DETAIL_1":
                value = getString(R.string.IO_SER_TODO_SUBMISSION_FORM_DETAIL_1);
                break;
            case "IO_SER_TODO_SUBMISSION_FORM_DETAIL_2":
                value = getString(R.string.IO_SER_TODO_SUBMISSION_FORM_DETAIL_2);
                break;
            case "IO_SER_TODO_SUBMISSION_FORM_ACTION_1":
                value = getString(R.string.IO_SER_TODO_SUBMISSION_FORM_ACTION_1);
                break;
            case "IO_SER_TODO_SUBMISSION_FORM_ACTION_2":
                value = getString(R.string.IO_SER_TODO_SUBMISSION_FORM_ACTION_2);
                break;
            case "IO_SER_TODO_SUBMISSION_FORM_ACTION_3":
                value = getString(R.string.IO_SER_TODO_SUBMISSION_FORM_ACTION_3);
                break;
            case "IO_SER_TODO_OVERTIME_DETAIL_1":
                value = getString(R.string.IO_SER_TODO_OVERTIME_DETAIL_1);
                break;
            case "IO_SER_TODO_OVERTIME_DETAIL_2":
                value = getString(R.string.IO_SER_TODO_OVERTIME_DETAIL_2);
                break;
            case "IO_SER_TODO_OVERTIME_ACTION_1":
                value = getString(R.string.IO_SER_TODO_OVERTIME_ACTION_1);
                break;
            case "IO_SER_TODO_OVERTIME_ACTION_2":
                value = getString(R.string.IO_SER_TODO_OVERTIME_ACTION_2);
                break;
            case "IO_SER_TODO_OVERTIME_ACTION_3":
                value = getString(R.string.IO_SER_TODO_OVERTIME_ACTION_3);
                break;
            case "IO_SER_TODO_ATTENDANCE_DETAIL_1":
                value = getString(R.string.IO_SER_TODO_ATTENDANCE_DETAIL_1);
                break;
            case "IO_SER_TODO_ATTENDANCE_DETAIL_2":
                value = getString(R.string.IO_SER_TODO_ATTENDANCE_DETAIL_2);
                break;
            case "IO_SER_TODO_ATTENDANCE_ACTION_1":
                value = getString(R.string.IO_SER_TODO_ATTENDANCE_ACTION_1);
                break;
            case "IO_SER_TODO_ATTENDANCE_ACTION_2":
                value = getString(R.string.IO_SER_TODO_ATTENDANCE_ACTION_2);
                break;
            case "IO_SER_TODO_ATTENDANCE_ACTION_3":
                value = getString(R.string.IO_SER_TODO_ATTENDANCE_ACTION_3);
                break;
            case "IO_SER_SOCIAL_DETAIL_1":
                value = getString(R.string.IO_SER_SOCIAL_DETAIL_1);
                break;
            case "IO_SER_SOCIAL_DETAIL_ADD_LIKE_1":
                value = getString(R.string.IO_SER_SOCIAL_DETAIL_ADD_LIKE_1);
                break;
            case "IO_SER_SOCIAL_DETAIL_ADD_COMMENT_1":
                value = getString(R.string.IO_SER_SOCIAL_DETAIL_ADD_COMMENT_1);
                break;
            case "IO_SER_SOCIAL_DETAIL_ADD_COMMENT_2":
                value = getString(R.string.IO_SER_SOCIAL_DETAIL_ADD_COMMENT_2);
                break;
            case "IO_APK_SD_1":
                value = getString(R.string.IO_APK_SD_1);
                break;
            case "IO_APK_SD_2":
                value = getString(R.string.IO_APK_SD_2);
                break;
            case "IO_APK_SD_3":
                value = getString(R.string.IO_APK_SD_3);
                break;
            case "IO_SER_REGISTER_WR_1":
                value = getString(R.string.IO_SER_REGISTER_WR_1);
                break;
            case "IO_SER_REGISTER_WR_2":
                value = getString(R.string.IO_SER_REGISTER_WR_2);
                break;
            case "IO_SER_REGISTER_WR_3":
                value = getString(R.string.IO_SER_REGISTER_WR_3);
                break;
            case "IO_SER_ELEARNING_ADD_1":
                value = getString(R.string.IO_SER_ELEARNING_ADD_1);
                break;
            case "IO_SER_ELEARNING_ADD_2":
                value = getString(R.string.IO_SER_ELEARNING_ADD_2);
                break;
            case "IO_SER_ELEARNING_ADD_3":
                value = getString(R.string.IO_SER_ELEARNING_ADD_3);
                break;
            case "IO_SER_LEAVE_ADD_1":
                value = getString(R.string.IO_SER_LEAVE_ADD_1);
                break;
            case "IO_SER_LEAVE_ADD_2":
                value = getString(R.string.IO_SER_LEAVE_ADD_2);
                break;
            case "IO_SER_LEAVE_ADD_3":
                value = getString(R.string.IO_SER_LEAVE_ADD_3);
                break;
            case "IO_SER_LEAVE_ADD_4":
                value = getString(R.string.IO_SER_LEAVE_ADD_4);
                break;
            case "IO_SER_LEAVE_ADD_5":
                value = getString(R.string.IO_SER_LEAVE_ADD_5);
                break;
            case "IO_SER_SUBMISSION_FORM_ADD_1":
                value = getString(R.string.IO_SER_SUBMISSION_FORM_ADD_1);
                break;
            case "IO_SER_OVERTIME_ADD_1":
                value = getString(R.string.IO_SER_OVERTIME_ADD_1);
                break;
            case "IO_SER_OVERTIME_ADD_2":
                value = getString(R.string.IO_SER_OVERTIME_ADD_2);
                break;
            case "IO_SER_MY_SPOT_DETAIL_1":
                value = getString(R.string.IO_SER_MY_SPOT_DETAIL_1);
                break;
            case "IO_SER_MC_1":
                value = getString(R.string.IO_SER_MC_1);
                break;
            case "IO_SER_MC_2":
                value = getString(R.string.IO_SER_MC_2);
                break;
            case "IO_SER_MC_3":
                value = getString(R.string.IO_SER_MC_3);
                break;
            case "IO_SER_EWA_1":
                value = getString(R.string.IO_SER_EWA_1);
                break;
            case "IO_SER_EWA_2":
                value = getString(R.string.IO_SER_EWA_2);
                break;
            case "IO_SER_EWA_3":
                value = getString(R.string.IO_SER_EWA_3);
                break;
            case "IO_SER_PHONE_VERIFICATION_1":
                value = getString(R.string.IO_SER_PHONE_VERIFICATION_1);
                break;
            case "IO_SER_PHONE_VERIFICATION_2":
                value = getString(R.string.IO_SER_PHONE_VERIFICATION_2);
                break;
            case "IO_SER_PHONE_VERIFICATION_3":
                value = getString(R.string.IO_SER_PHONE_VERIFICATION_3);
                break;
        }
        // The result is always a resource string, never null, for any non-null key.
        return value;
    }

    /**
     * Builds and shows a full-screen dialog containing a WebView that loads the about page for the
     * given tag in the current language. Any failure while building the dialog is printed and no
     * dialog appears.
     */
    public static void showDialogAboutMenu(Activity activity, String title, String tag) {
        try {
            Button closeButton;
            ImageButton closeTopButton;
            TextView titleText;
            WebView wv;
            String url;

            Dialog dialog = new Dialog(activity);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.dialog_about_menu);
            // Cancelable, so back or an outside tap closes it, as well as the two close buttons.
            dialog.setCancelable(true);

            // The layout params start as a copy of the window's current attributes, so only width
            // and height change, both set to MATCH_PARENT.
            WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
            lp.copyFrom(dialog.getWindow().getAttributes());
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.MATCH_PARENT;

            titleText = dialog.findViewById(R.id.tv_title);
            wv = dialog.findViewById(R.id.webview);
            closeTopButton = dialog.findViewById(R.id.bt_close);
            closeButton = dialog.findViewById(R.id.bt_close_down);

            closeTopButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            titleText.setText(title);
            String lang = Tools.getLanguage();
            // URL shape: ENDPOINT, then "fio/about_menu/", the language, a slash and the tag. With
            // lang "en" and tag "faq" the URL ends in "fio/about_menu/en/faq". Neither part is
            // encoded, so a tag containing a slash adds path segments.
            url = Fin.ENDPOINT + "fio/about_menu/"+lang+"/"+tag;
            Log.d(TAG, "lang => "+lang);
            Log.d(TAG, "tag => "+tag);
            Log.d(TAG, "url => "+url);

            // A separate try, so a WebView setup failure is printed but the dialog still opens,
            // just without the page.
            try {
                // JavaScript is enabled so that pages relying on scripts render inside the dialog.
                wv.getSettings().setJavaScriptEnabled(true);
                wv.getSettings().setPluginState(WebSettings.PluginState.ON);
                wv.loadUrl(url);
                // The client is attached after loadUrl, but it still governs the links the user
                // follows later, which load inside this WebView instead of an external browser.
                wv.setWebViewClient(new WebViewClient() {
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        view.loadUrl(url);
                        return false;
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The full-screen params are applied only after show(), once the dialog's window is
            // set up, so the MATCH_PARENT size takes effect.
            dialog.show();
            dialog.getWindow().setAttributes(lp);

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
