/*
 * Keeps the app's session state and settings in one private SharedPreferences file, with a typed
 * getter and setter for each key. Getters never return null for a missing entry: strings fall back
 * to the text "DEFAULT", flags to false and ints to fixed numbers. Callers therefore check for
 * absence by comparing against those values. Every setter writes through the one editor created in
 * the constructor, applies it at once and logs a debug line, while clear wipes the whole file
 * through a fresh editor. Two key constants share the same name, so the app-data and user-data
 * accessors read and write one stored value.
 */
package com.zalmedor.io.data.local;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.zalmedor.io.injection.ApplicationContext;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance per injection scope owns the file handle and the shared editor. Both are created in
 * the constructor, so every getter and setter works as soon as injection finishes.
 */
@Singleton
public class PreferencesHelper {
    /**
     * Public so other code can open the same file by name. Changing it makes every value saved
     * earlier unreachable, because those values stay in the file with the old name.
     */
    public static final String PREF_FILE_NAME = "zalmedor_io_pref_file";

    /**
     * Each key string is the entry's name on disk. Renaming one orphans the value already saved
     * under the old name, and its getter falls back to its default.
     */
    private static final String KEY_FCM_TOKEN = "fcmToken";
    private static final String KEY_IS_LOGGED_IN = "isLoggedIn";
    private static final String KEY_IS_LOGGED_IN_WR = "isLoggedInWR";
    private static final String KEY_IS_LOGGED_IN_DESKTOP = "isLoggedInDesktop";
    /**
     * Stored as an int rather than a boolean, so getUserPhoneVerified returns 0 until a value is
     * set.
     */
    private static final String KEY_USER_PHONE_VERIFIED = "userPhoneVerified";
    /**
     * reLogin is a string entry and reLoginSource an int entry. They are separate, so writing one
     * never changes the other.
     */
    private static final String KEY_RE_LOGIN = "reLogin";
    private static final String KEY_RE_LOGIN_SOURCE = "reLoginSource";
    private static final String KEY_IS_MENU_APP_ACCESS_GRANTED = "isMenuAppAccessGranted";
    private static final String KEY_MENU_APP_INITIAL_SELECTED = "menuAppInitialSelected";
    private static final String KEY_LAST_ACTIVITY = "lastActivity";
    /** The old login screen's app data is the login data the shells read (Fin.getDataUser). */
    private static final String KEY_APP_DATA = "dataUser";
    private static final String KEY_APP_HAVE_FACE = "appHaveFace";
    private static final String KEY_INIT_FACE_TEMPLATE = "initFaceTemplate";
    /**
     * Same key string as KEY_APP_DATA, so setDataUser and setAppData overwrite each other, and
     * getDataUser and getAppData always return the same stored text.
     */
    private static final String KEY_DATA_USER = "dataUser";
    private static final String KEY_DATA_USER_WR = "dataUserWR";
    private static final String KEY_DATA_USER_DESKTOP = "dataUserDesktop";
    private static final String KEY_DATA_DEVICE_WR = "dataDeviceWR";
    private static final String KEY_DATA_COMPANY_WR = "dataCompanyWR";
    private static final String KEY_DATA_COMPANY_DESKTOP = "dataCompanyDesktop";
    /**
     * Scan interval, SOS interval and scan quota are kept as strings, so callers must parse them.
     * A missing entry yields "DEFAULT", which is not a number.
     */
    private static final String KEY_SCAN_INTERVAL = "scanInterval";
    private static final String KEY_SOS_INTERVAL = "sosInterval";
    private static final String KEY_SCAN_QUOTA = "scanQuota";
    private static final String KEY_SCAN_HISTORY = "scanHistory";
    private static final String KEY_DATA_DAILY_REPORT = "dataDailyReport";
    private static final String KEY_DATA_DAILY_REPORT_LAST_CHECK = "dataDailyReportLastCheck";
    private static final String KEY_SCHEDULE = "schedule";
    private static final String KEY_NOTIFICATION_SOUND = "notificationSound";
    private static final String KEY_SCAN_FROM_SOCIAL = "scanFromSocial";
    private static final String KEY_SCAN_SPOT_FROM_SOCIAL = "scanSpotFromSocial";

    /**
     * Coordinates are kept as text, so the stored digits come back exactly as written.
     */
    private static final String KEY_LAST_LATITUDE = "lastLatitude";
    private static final String KEY_LAST_LONGITUDE = "lastLongitude";
    /**
     * lastGeofencesRunning holds a string and isGeofencesRunning a boolean. They are two distinct
     * entries written by different setters.
     */
    private static final String KEY_LAST_GEOFENCES_RUNNING = "lastGeofencesRunning";
    private static final String KEY_IS_GEOFENCES_RUNNING = "isGeofencesRunning";

    /**
     * When these were never set, the getters fall back to 30000 for the update interval, 10000 for
     * the fastest interval and 10 for displacement.
     */
    private static final String KEY_LOCATION_REQUEST_UPDATE_INTERVAL = "locationRequestUpdateInterval";
    private static final String KEY_LOCATION_REQUEST_FASTEST_INTERVAL = "locationRequestFastestInterval";
    private static final String KEY_LOCATION_REQUEST_DISPLACEMENT = "locationRequestDisplacement";

    /**
     * The frc keys each hold raw text. Only frcConfig is also parsed, as JSON, by
     * getFrcConfigJson.
     */
    private static final String KEY_FRC_CONFIG = "frcConfig";
    private static final String KEY_FRC_CAMERA_WHITELIST = "frcCameraWhitelist";
    private static final String KEY_FRC_HOME_VIDEO = "frcHomeVideo";
    private static final String KEY_FRC_HOME_VIDEO_WR = "frcHomeVideoWR";
    private static final String KEY_FRC_HOME_VIDEO_DESKTOP = "frcHomeVideoDesktop";
    private static final String KEY_FRC_HOME_WHATS_NEW = "frcWhatsNew";
    private static final String KEY_FRC_HOME_WHATS_NEW_WR = "frcWhatsNewWR";
    private static final String KEY_FRC_HOME_WHATS_NEW_DESKTOP = "frcWhatsNewDesktop";
    private static final String KEY_FRC_HOME_PHONE_VERIFICATION = "frcHomePhoneVerification";
    private static final String KEY_FRC_REPORT_ATTENDANCE = "frcReportAttendance";
    private static final String KEY_FRC_NOTIFICATION_GLOBAL = "frcNotificationGlobal";
    private static final String KEY_FRC_HOME_WHATS_NEW_OFFLINE_MODE = "frcWhatsNewOfflineMode";

    /**
     * The filter keys hold filter state as text per list screen. Each reads back as "DEFAULT"
     * until a filter is saved.
     */
    private static final String KEY_FILTER_ATTENDANCE_LIST = "filterAttendanceList";
    private static final String KEY_FILTER_REPORT_ATTENDANCE_DETAIL = "filterReportAttendanceDetail";
    private static final String KEY_FILTER_LEAVE_LIST = "filterLeaveList";
    private static final String KEY_FILTER_OVERTIME_LIST = "filterOvertimeList";
    private static final String KEY_FILTER_TODO_LIST = "filterTodoList";
    private static final String KEY_FILTER_ELEARNING_LIST = "filterElearningList";
    private static final String KEY_FILTER_EMPLOYEE_LIST = "filterEmployeeList";
    private static final String KEY_FILTER_MY_SPOT_LIST = "filterMySpotList";

    /**
     * Opened once with MODE_PRIVATE, so only this app can read the file. Every getter reads from
     * this one instance.
     */
    private final SharedPreferences mPref;
    private static String TAG = "PreferencesHelper";
    /**
     * Created once and reused by every setter. Each setter puts exactly one value and then calls
     * apply, so nothing staged here waits for a later call. clear uses its own editor instead.
     */
    SharedPreferences.Editor editor;

    /**
     * The injected context is used only to open the file; no reference to it is kept.
     */
    @Inject
    public PreferencesHelper(@ApplicationContext Context context) {
        mPref = context.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE);
        editor = mPref.edit();
    }

    /**
     * Removes every key in the file, including login flags and tokens. Afterwards each getter
     * returns its default: for example, isLoggedIn gives false and
     * getLocationRequestUpdateInterval gives 30000. apply updates the in-memory copy at once, so
     * the next read already sees the empty file even before the disk write ends.
     */
    public void clear() {
        mPref.edit().clear().apply();
    }

    /**
     * Reads the string entry written by setLastGeofencesRunning, not the boolean behind
     * isGeofencesRunning. It returns "DEFAULT" when nothing was stored.
     */
    public String geLastGeofencesRunning() {
        return mPref.getString(KEY_LAST_GEOFENCES_RUNNING, "DEFAULT");
    }

    /**
     * Returns "DEFAULT" until either setAppData or setDataUser has stored text, because both write
     * this same entry.
     */
    public String getAppData() {
        return mPref.getString(KEY_APP_DATA, "DEFAULT");
    }

    /**
     * Returns 0 when unset. setAppHaveFace accepts any int, so callers decide what a nonzero value
     * means.
     */
    public int getAppHaveFace() {
        return mPref.getInt(KEY_APP_HAVE_FACE, 0);
    }

    /**
     * The desktop and WR company data live under separate keys; setting one leaves the other
     * untouched.
     */
    public String getDataCompanyDesktop() {
        return mPref.getString(KEY_DATA_COMPANY_DESKTOP, "DEFAULT");
    }

    public String getDataCompanyWR() {
        return mPref.getString(KEY_DATA_COMPANY_WR, "DEFAULT");
    }

    public String getDataDailyReport() {
        return mPref.getString(KEY_DATA_DAILY_REPORT, "DEFAULT");
    }

    /**
     * Holds whatever text setDataDailyReportLastCheck stored, with no parsing here. Callers
     * comparing it against a later check must handle "DEFAULT" first.
     */
    public String getDataDailyReportLastCheck() {
        return mPref.getString(KEY_DATA_DAILY_REPORT_LAST_CHECK, "DEFAULT");
    }

    public String getDataDeviceWR() {
        return mPref.getString(KEY_DATA_DEVICE_WR, "DEFAULT");
    }

    /**
     * Also returns whatever setAppData stored last, since the two keys are identical.
     */
    public String getDataUser() {
        return mPref.getString(KEY_DATA_USER, "DEFAULT");
    }

    public String getDataUserDesktop() {
        return mPref.getString(KEY_DATA_USER_DESKTOP, "DEFAULT");
    }

    public String getDataUserWR() {
        return mPref.getString(KEY_DATA_USER_WR, "DEFAULT");
    }

    /**
     * Returns "DEFAULT" until setFcmToken runs. Passing null to that setter removes the entry, so
     * this getter reverts to "DEFAULT".
     */
    public String getFcmToken() {
        return mPref.getString(KEY_FCM_TOKEN, "DEFAULT");
    }

    /**
     * Each filter getter returns the saved text unchanged, or "DEFAULT" before the first save and
     * after clear.
     */
    public String getFilterAttendanceList() {
        return mPref.getString(KEY_FILTER_ATTENDANCE_LIST, "DEFAULT");
    }

    public String getFilterElearningList() {
        return mPref.getString(KEY_FILTER_ELEARNING_LIST, "DEFAULT");
    }

    public String getFilterEmployeeList() {
        return mPref.getString(KEY_FILTER_EMPLOYEE_LIST, "DEFAULT");
    }

    public String getFilterLeaveList() {
        return mPref.getString(KEY_FILTER_LEAVE_LIST, "DEFAULT");
    }

    public String getFilterMySpotList() {
        return mPref.getString(KEY_FILTER_MY_SPOT_LIST, "DEFAULT");
    }

    public String getFilterOvertimeList() {
        return mPref.getString(KEY_FILTER_OVERTIME_LIST, "DEFAULT");
    }

    public String getFilterReportAttendanceDetail() {
        return mPref.getString(KEY_FILTER_REPORT_ATTENDANCE_DETAIL, "DEFAULT");
    }

    public String getFilterTodoList() {
        return mPref.getString(KEY_FILTER_TODO_LIST, "DEFAULT");
    }

    public String getFrcCameraWhitelist() {
        return mPref.getString(KEY_FRC_CAMERA_WHITELIST, "DEFAULT");
    }

    /**
     * Raw text behind getFrcConfigJson. It still returns the stored text even when that text is
     * not valid JSON.
     */
    public String getFrcConfig() {
        return mPref.getString(KEY_FRC_CONFIG, "DEFAULT");
    }

    /** The stored Remote Config as JSON; empty while none was fetched, so callers keep their defaults. */
    public JSONObject getFrcConfigJson() {
        // Before setFrcConfig has run, getFrcConfig returns "DEFAULT", which is not a JSON object,
        // so the constructor throws and the catch supplies an empty object. The same happens for
        // any stored text that is not a JSON object, such as a JSON array.
        try {
            // Parses anew on every call, so edits to the returned object are never written back to
            // the file.
            return new JSONObject(getFrcConfig());
        } catch (JSONException e) {
            e.printStackTrace();
            // The failure is printed as a stack trace rather than rethrown, and callers get a new
            // empty object each time.
            return new JSONObject();
        }
    }

    public String getFrcHomePhoneVerification() {
        return mPref.getString(KEY_FRC_HOME_PHONE_VERIFICATION, "DEFAULT");
    }

    public String getFrcHomeVideo() {
        return mPref.getString(KEY_FRC_HOME_VIDEO, "DEFAULT");
    }

    public String getFrcHomeVideoDesktop() {
        return mPref.getString(KEY_FRC_HOME_VIDEO_DESKTOP, "DEFAULT");
    }

    public String getFrcHomeVideoWR() {
        return mPref.getString(KEY_FRC_HOME_VIDEO_WR, "DEFAULT");
    }

    public String getFrcNotificationGlobal() {
        return mPref.getString(KEY_FRC_NOTIFICATION_GLOBAL, "DEFAULT");
    }

    public String getFrcReportAttendance() {
        return mPref.getString(KEY_FRC_REPORT_ATTENDANCE, "DEFAULT");
    }

    /**
     * Paired with setFrcHomeWhatsNew: both use the key "frcWhatsNew" despite the different method
     * names.
     */
    public String getFrcWhatsNew() {
        return mPref.getString(KEY_FRC_HOME_WHATS_NEW, "DEFAULT");
    }

    /**
     * Paired with setFrcHomeWhatsNewDesktop, which writes the same key.
     */
    public String getFrcWhatsNewDesktop() {
        return mPref.getString(KEY_FRC_HOME_WHATS_NEW_DESKTOP, "DEFAULT");
    }

    /**
     * Paired with setFrcHomeWhatsNewOfflineMode, which writes the same key.
     */
    public String getFrcWhatsNewOfflineMode() {
        return mPref.getString(KEY_FRC_HOME_WHATS_NEW_OFFLINE_MODE, "DEFAULT");
    }

    /**
     * Paired with setFrcHomeWhatsNewWR, which writes the same key.
     */
    public String getFrcWhatsNewWR() {
        return mPref.getString(KEY_FRC_HOME_WHATS_NEW_WR, "DEFAULT");
    }

    /**
     * Returns 0 until setInitFaceTemplate stores a value, and again after clear.
     */
    public int getInitFaceTemplate() {
        return mPref.getInt(KEY_INIT_FACE_TEMPLATE, 0);
    }

    public String getLastActivity() {
        return mPref.getString(KEY_LAST_ACTIVITY, "DEFAULT");
    }

    /**
     * Callers must test for "DEFAULT" before converting. For example,
     * Double.parseDouble("DEFAULT") throws NumberFormatException.
     */
    public String getLastLatitude() {
        return mPref.getString(KEY_LAST_LATITUDE, "DEFAULT");
    }

    public String getLastLongitude() {
        return mPref.getString(KEY_LAST_LONGITUDE, "DEFAULT");
    }

    /**
     * On a fresh or cleared file the three location getters return 10, 10000 and 30000. Any value
     * stored through the matching setter replaces that default.
     */
    public int getLocationRequestDisplacement() {
        return mPref.getInt(KEY_LOCATION_REQUEST_DISPLACEMENT, 10);
    }

    public int getLocationRequestFastestInterval() {
        return mPref.getInt(KEY_LOCATION_REQUEST_FASTEST_INTERVAL, 10000);
    }

    public int getLocationRequestUpdateInterval() {
        return mPref.getInt(KEY_LOCATION_REQUEST_UPDATE_INTERVAL, 30000);
    }

    public String getMenuAppInitialSelected() {
        return mPref.getString(KEY_MENU_APP_INITIAL_SELECTED, "DEFAULT");
    }

    public String getNotificationSound() {
        return mPref.getString(KEY_NOTIFICATION_SOUND, "DEFAULT");
    }

    public String getReLogin() {
        return mPref.getString(KEY_RE_LOGIN, "DEFAULT");
    }

    /**
     * Defaults to 1, unlike the other int keys that default to 0, so a fresh or cleared file
     * reports source 1.
     */
    public int getReloginSource() {
        return mPref.getInt(KEY_RE_LOGIN_SOURCE, 1);
    }

    public String getScanFromSocial() {
        return mPref.getString(KEY_SCAN_FROM_SOCIAL, "DEFAULT");
    }

    public String getScanHistory() {
        return mPref.getString(KEY_SCAN_HISTORY, "DEFAULT");
    }

    /**
     * The interval comes back as text; "DEFAULT" must be handled before parsing it as a number.
     */
    public String getScanInterval() {
        return mPref.getString(KEY_SCAN_INTERVAL, "DEFAULT");
    }

    /**
     * The quota is stored as text, so any arithmetic on it happens after the caller parses it.
     */
    public String getScanQuota() {
        return mPref.getString(KEY_SCAN_QUOTA, "DEFAULT");
    }

    public String getScanSpotFromSocial() {
        return mPref.getString(KEY_SCAN_SPOT_FROM_SOCIAL, "DEFAULT");
    }

    public String getSchedule() {
        return mPref.getString(KEY_SCHEDULE, "DEFAULT");
    }

    public String getSosInterval() {
        return mPref.getString(KEY_SOS_INTERVAL, "DEFAULT");
    }

    public int getUserPhoneVerified() {
        return mPref.getInt(KEY_USER_PHONE_VERIFIED, 0);
    }

    /**
     * All boolean getters default to false. Each login flag (main, WR, desktop) is a separate
     * entry, so being logged in to one says nothing about the others.
     */
    public boolean isGeofencesRunning() {
        return mPref.getBoolean(KEY_IS_GEOFENCES_RUNNING, false);
    }

    public boolean isLoggedIn() {
        return mPref.getBoolean(KEY_IS_LOGGED_IN, false);
    }

    public boolean isLoggedInDesktop() {
        return mPref.getBoolean(KEY_IS_LOGGED_IN_DESKTOP, false);
    }

    public boolean isLoggedInWR() {
        return mPref.getBoolean(KEY_IS_LOGGED_IN_WR, false);
    }

    public boolean isMenuAppAccessGranted() {
        return mPref.getBoolean(KEY_IS_MENU_APP_ACCESS_GRANTED, false);
    }

    /**
     * Writes the "dataUser" entry, the same one as setDataUser, so a later call to either replaces
     * the other's value.
     */
    public void setAppData(String appData) {
        editor.putString(KEY_APP_DATA, appData);
        editor.apply();
        Log.d(TAG, "User app data session modified!");
    }

    public void setAppHaveFace(int appHaveFace) {
        editor.putInt(KEY_APP_HAVE_FACE, appHaveFace);
        editor.apply();
        Log.d(TAG, "User app have face session modified!");
    }

    public void setDataCompanyDesktop(String dataCompanyDesktop) {
        editor.putString(KEY_DATA_COMPANY_DESKTOP, dataCompanyDesktop);
        editor.apply();
        Log.d(TAG, "User app data company desktop session modified!");
    }

    public void setDataCompanyWR(String dataCompanyWR) {
        editor.putString(KEY_DATA_COMPANY_WR, dataCompanyWR);
        editor.apply();
        Log.d(TAG, "User app data company wr session modified!");
    }

    public void setDataDailyReport(String dataDailyReport) {
        editor.putString(KEY_DATA_DAILY_REPORT, dataDailyReport);
        editor.apply();
        Log.d(TAG, "User app data daily report session modified!");
    }

    public void setDataDailyReportLastCheck(String dataDailyReportLastCheck) {
        editor.putString(KEY_DATA_DAILY_REPORT_LAST_CHECK, dataDailyReportLastCheck);
        editor.apply();
        Log.d(TAG, "User app data daily report last check session modified!");
    }

    public void setDataDeviceWR(String dataDeviceWR) {
        editor.putString(KEY_DATA_DEVICE_WR, dataDeviceWR);
        editor.apply();
        Log.d(TAG, "User app data device wr session modified!");
    }

    /**
     * Shares its entry with setAppData; see KEY_DATA_USER.
     */
    public void setDataUser(String dataUser) {
        editor.putString(KEY_DATA_USER, dataUser);
        editor.apply();
        Log.d(TAG, "User app data user session modified!");
    }

    public void setDataUserDesktop(String dataUserDesktop) {
        editor.putString(KEY_DATA_USER_DESKTOP, dataUserDesktop);
        editor.apply();
        Log.d(TAG, "User app data user desktop session modified!");
    }

    public void setDataUserWR(String dataUserWr) {
        editor.putString(KEY_DATA_USER_WR, dataUserWr);
        editor.apply();
        Log.d(TAG, "User app data user wr session modified!");
    }

    /**
     * A null token removes the entry rather than storing null, so getFcmToken then returns
     * "DEFAULT".
     */
    public void setFcmToken(String fcmToken) {
        editor.putString(KEY_FCM_TOKEN, fcmToken);
        editor.apply();
        Log.d(TAG, "User app fcm token session modified!");
    }

    /**
     * The filter setters store whatever text they receive without checking it; getters return it
     * unchanged.
     */
    public void setFilterAttendanceList(String filterAttendanceList) {
        editor.putString(KEY_FILTER_ATTENDANCE_LIST, filterAttendanceList);
        editor.apply();
        Log.d(TAG, "User filter attendance list session modified!");
    }

    public void setFilterElearningList(String filterElearningList) {
        editor.putString(KEY_FILTER_ELEARNING_LIST, filterElearningList);
        editor.apply();
        Log.d(TAG, "User filter elearning list session modified!");
    }

    public void setFilterEmployeeList(String filterEmployeeList) {
        editor.putString(KEY_FILTER_EMPLOYEE_LIST, filterEmployeeList);
        editor.apply();
        Log.d(TAG, "User filter employee list session modified!");
    }

    public void setFilterLeaveList(String filterLeaveList) {
        editor.putString(KEY_FILTER_LEAVE_LIST, filterLeaveList);
        editor.apply();
        Log.d(TAG, "User filter leave list session modified!");
    }

    public void setFilterMySpotList(String filterMySpotList) {
        editor.putString(KEY_FILTER_MY_SPOT_LIST, filterMySpotList);
        editor.apply();
        Log.d(TAG, "User filter my spot list session modified!");
    }

    public void setFilterOvertimeList(String filterOvertimeList) {
        editor.putString(KEY_FILTER_OVERTIME_LIST, filterOvertimeList);
        editor.apply();
        Log.d(TAG, "User filter overtime list session modified!");
    }

    public void setFilterReportAttendanceDetail(String filterReportAttendanceDetail) {
        editor.putString(KEY_FILTER_REPORT_ATTENDANCE_DETAIL, filterReportAttendanceDetail);
        editor.apply();
        Log.d(TAG, "User filter report attendance detail session modified!");
    }

    public void setFilterTodoList(String filterTodoList) {
        editor.putString(KEY_FILTER_TODO_LIST, filterTodoList);
        editor.apply();
        Log.d(TAG, "User filter todo list session modified!");
    }

    public void setFrcCameraWhitelist(String frcCameraWhitelist) {
        editor.putString(KEY_FRC_CAMERA_WHITELIST, frcCameraWhitelist);
        editor.apply();
        Log.d(TAG, "User app firebase remote config 'camera whitelist' session modified!");
    }

    /**
     * The text should be a JSON object for getFrcConfigJson to expose its contents. Anything else
     * reads back there as an empty object, while getFrcConfig still returns the raw text.
     */
    public void setFrcConfig(String frcConfig) {
        editor.putString(KEY_FRC_CONFIG, frcConfig);
        editor.apply();
        Log.d(TAG, "User app firebase remote config 'config' session modified!");
    }

    public void setFrcHomePhoneVerification(String frcHomePhoneVerification) {
        editor.putString(KEY_FRC_HOME_PHONE_VERIFICATION, frcHomePhoneVerification);
        editor.apply();
        Log.d(TAG, "User app firebase remote config 'home phone verification' session modified!");
    }

    public void setFrcHomeVideo(String frcHomeVideo) {
        editor.putString(KEY_FRC_HOME_VIDEO, frcHomeVideo);
        editor.apply();
        Log.d(TAG, "User app firebase remote config 'home video' session modified!");
    }

    public void setFrcHomeVideoDesktop(String frcHomeVideoDesktop) {
        editor.putString(KEY_FRC_HOME_VIDEO_DESKTOP, frcHomeVideoDesktop);
        editor.apply();
        Log.d(TAG, "User app firebase remote config 'home video desktop' session modified!");
    }

    public void setFrcHomeVideoWR(String frcHomeVideoWR) {
        editor.putString(KEY_FRC_HOME_VIDEO_WR, frcHomeVideoWR);
        editor.apply();
        Log.d(TAG, "User app firebase remote config 'home video wr' session modified!");
    }

    /**
     * Writes "frcWhatsNew", the entry read by getFrcWhatsNew.
     */
    public void setFrcHomeWhatsNew(String frcHomeWhatsNew) {
        editor.putString(KEY_FRC_HOME_WHATS_NEW, frcHomeWhatsNew);
        editor.apply();
        Log.d(TAG, "User app firebase remote config 'whats new' session modified!");
    }

    public void setFrcHomeWhatsNewDesktop(String frcHomeWhatsNewDesktop) {
        editor.putString(KEY_FRC_HOME_WHATS_NEW_DESKTOP, frcHomeWhatsNewDesktop);
        editor.apply();
        Log.d(TAG, "User app firebase remote config 'whats new desktop' session modified!");
    }

    public void setFrcHomeWhatsNewOfflineMode(String frcHomeWhatsNewOfflineMode) {
        editor.putString(KEY_FRC_HOME_WHATS_NEW_OFFLINE_MODE, frcHomeWhatsNewOfflineMode);
        editor.apply();
        Log.d(TAG, "User app firebase remote config 'whats new offline mode' session modified!");
    }

    public void setFrcHomeWhatsNewWR(String frcHomeWhatsNewWR) {
        editor.putString(KEY_FRC_HOME_WHATS_NEW_WR, frcHomeWhatsNewWR);
        editor.apply();
        Log.d(TAG, "User app firebase remote config 'whats new wr' session modified!");
    }

    public void setFrcNotificationGlobal(String frcNotificationGlobal) {
        editor.putString(KEY_FRC_NOTIFICATION_GLOBAL, frcNotificationGlobal);
        editor.apply();
        Log.d(TAG, "User app firebase remote config 'notification global' session modified!");
    }

    public void setFrcReportAttendance(String frcReportAttendance) {
        editor.putString(KEY_FRC_REPORT_ATTENDANCE, frcReportAttendance);
        editor.apply();
        Log.d(TAG, "User app firebase remote config 'report attendance' session modified!");
    }

    public void setInitFaceTemplate(int initFaceTemplate) {
        editor.putInt(KEY_INIT_FACE_TEMPLATE, initFaceTemplate);
        editor.apply();
        Log.d(TAG, "User init face template session modified!");
    }

    /**
     * Writes the boolean entry only, whatever the parameter's name. It does not touch the string
     * read by geLastGeofencesRunning.
     */
    public void setIsGeofencesRunning(boolean lastGeofencesRunning) {
        editor.putBoolean(KEY_IS_GEOFENCES_RUNNING, lastGeofencesRunning);
        editor.apply();
        Log.d(TAG, "User geofences session modified!");
    }

    public void setIsMenuAppAccessGranted(boolean menuAppAccessGranted) {
        editor.putBoolean(KEY_IS_MENU_APP_ACCESS_GRANTED, menuAppAccessGranted);
        editor.apply();
        Log.d(TAG, "User app menu app access granted session modified!");
    }

    public void setLastActivity(String lastActivity) {
        editor.putString(KEY_LAST_ACTIVITY, lastActivity);
        editor.apply();
        Log.d(TAG, "User last activity session modified!");
    }

    /**
     * Writes the string entry read by geLastGeofencesRunning.
     */
    public void setLastGeofencesRunning(String lastGeofencesRunning) {
        editor.putString(KEY_LAST_GEOFENCES_RUNNING, lastGeofencesRunning);
        editor.apply();
        Log.d(TAG, "User app last geofences session modified!");
    }

    /**
     * Stores the text as given, with no check that it is numeric.
     */
    public void setLastLatitude(String lastLatitude) {
        editor.putString(KEY_LAST_LATITUDE, lastLatitude);
        editor.apply();
        Log.d(TAG, "User app latitude session modified!");
    }

    public void setLastLongitude(String lastLongitude) {
        editor.putString(KEY_LAST_LONGITUDE, lastLongitude);
        editor.apply();
        Log.d(TAG, "User app longitude session modified!");
    }

    /**
     * No range check is made, so zero or negative values are stored and returned exactly as given.
     */
    public void setLocationRequestDisplacement(int locationRequestDisplacement) {
        editor.putInt(KEY_LOCATION_REQUEST_DISPLACEMENT, locationRequestDisplacement);
        editor.apply();
        Log.d(TAG, "User app location request displacement used session modified!");
    }

    public void setLocationRequestFastestInterval(int locationRequestFastestInterval) {
        editor.putInt(KEY_LOCATION_REQUEST_FASTEST_INTERVAL, locationRequestFastestInterval);
        editor.apply();
        Log.d(TAG, "User app location request fastest interval used session modified!");
    }

    public void setLocationRequestUpdateInterval(int locationRequestUpdateInterval) {
        editor.putInt(KEY_LOCATION_REQUEST_UPDATE_INTERVAL, locationRequestUpdateInterval);
        editor.apply();
        Log.d(TAG, "User app location request update interval used session modified!");
    }

    /**
     * Only changes the flag; stored user data stays until it is overwritten or clear runs.
     */
    public void setLogin(boolean login) {
        editor.putBoolean(KEY_IS_LOGGED_IN, login);
        editor.apply();
        Log.d(TAG, "User login session modified!");
    }

    /**
     * Independent of the main and WR login flags.
     */
    public void setLoginDesktop(boolean loginDesktop) {
        editor.putBoolean(KEY_IS_LOGGED_IN_DESKTOP, loginDesktop);
        editor.apply();
        Log.d(TAG, "User login desktop session modified!");
    }

    public void setLoginWR(boolean loginWR) {
        editor.putBoolean(KEY_IS_LOGGED_IN_WR, loginWR);
        editor.apply();
        Log.d(TAG, "User login wr session modified!");
    }

    public void setMenuAppInitialSelected(String menuAppInitialSelected) {
        editor.putString(KEY_MENU_APP_INITIAL_SELECTED, menuAppInitialSelected);
        editor.apply();
        Log.d(TAG, "User app menu app initial session modified!");
    }

    public void setNotificationSound(String notificationSound) {
        editor.putString(KEY_NOTIFICATION_SOUND, notificationSound);
        editor.apply();
        Log.d(TAG, "User app notification sound session modified!");
    }

    public void setReLogin(String reLogin) {
        editor.putString(KEY_RE_LOGIN, reLogin);
        editor.apply();
        Log.d(TAG, "User app re-login session modified!");
    }

    /**
     * Logs the same message as setReLogin, so the two writes look alike in the debug log.
     */
    public void setReloginSource(int reloginSource) {
        editor.putInt(KEY_RE_LOGIN_SOURCE, reloginSource);
        editor.apply();
        Log.d(TAG, "User app re-login session modified!");
    }

    public void setScanFromSocial(String scanFromSocial) {
        editor.putString(KEY_SCAN_FROM_SOCIAL, scanFromSocial);
        editor.apply();
        Log.d(TAG, "User scan from social session modified!");
    }

    public void setScanHistory(String scanHistory) {
        editor.putString(KEY_SCAN_HISTORY, scanHistory);
        editor.apply();
        Log.d(TAG, "User app scan history session modified!");
    }

    /**
     * Stored as text with no validation; the getter hands it back unparsed.
     */
    public void setScanInterval(String scanInterval) {
        editor.putString(KEY_SCAN_INTERVAL, scanInterval);
        editor.apply();
        Log.d(TAG, "User app scan interval session modified!");
    }

    public void setScanQuota(String scanQuota) {
        editor.putString(KEY_SCAN_QUOTA, scanQuota);
        editor.apply();
        Log.d(TAG, "User app scan quota session modified!");
    }

    public void setScanSpotFromSocial(String scanSpotFromSocial) {
        editor.putString(KEY_SCAN_SPOT_FROM_SOCIAL, scanSpotFromSocial);
        editor.apply();
        Log.d(TAG, "User scan spot from social session modified!");
    }

    public void setSchedule(String schedule) {
        editor.putString(KEY_SCHEDULE, schedule);
        editor.apply();
        Log.d(TAG, "User app schedule session modified!");
    }

    /**
     * Same handling as the scan interval: text in, text out, with "DEFAULT" when unset.
     */
    public void setSosInterval(String sosInterval) {
        editor.putString(KEY_SOS_INTERVAL, sosInterval);
        editor.apply();
        Log.d(TAG, "User app sos interval session modified!");
    }

    /**
     * Any int is accepted; getUserPhoneVerified returns it as stored, or 0 when unset.
     */
    public void setUserPhoneVerified(int userPhoneVerified) {
        editor.putInt(KEY_USER_PHONE_VERIFIED, userPhoneVerified);
        editor.apply();
        Log.d(TAG, "User phone verified session modified!");
    }
}
