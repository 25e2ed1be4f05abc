/*
 * Receives Firebase Cloud Messaging tokens and data messages for the app. onCreate reads the login
 * flag and stored user from PreferencesHelper. onNewToken saves each new token and, when logged
 * in, posts it with the user's ids to the login/update_token endpoint. onMessageReceived routes on
 * the first character of the "code" field: "C" goes to showNotification, which either runs
 * autoLogout for C999 or rebroadcasts code and body inside the app, and "X" goes to commandX,
 * whose only case, X1, logs stored user and location values. isLoggedIn and mDataUser are instance
 * fields that each entry point re-reads from preferences before use.
 */
package com.zalmedor.io.data.firebase;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.zalmedor.io.ZalmedorApplication;
import com.zalmedor.io.data.local.PreferencesHelper;
import com.zalmedor.io.data.model.DataUser;
import com.zalmedor.io.ui.splash.SplashActivity;
import com.zalmedor.io.util.Fin;
import com.zalmedor.io.util.Tools;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import org.json.JSONException;
import org.json.JSONObject;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    /**
     * cancelAllWorkByTag in autoLogout only reaches WorkManager work that was enqueued under these
     * exact tag strings.
     */
    private static final String NOTIFICATION_GLOBAL_WORKER_ID = "NotificationGlobalWorker";
    private static final String GPS_TRACKING_WORKER_ID = "GPSTrackingWorker";
    private static final String GPS_SCAN_REMINDER_WORKER_ID = "GPSScanReminderWorker";

    private PreferencesHelper mPreferencesHelper;

    private DataUser mDataUser;

    private static final String TAG = MyFirebaseMessagingService.class.getSimpleName();
    private boolean isLoggedIn;

    @Override
    public void onCreate() {
        // Injection and preference reads come before super.onCreate, so the cached fields are set
        // before any message or token callback runs.
        ZalmedorApplication.get(this).getComponent().inject(this);
        mPreferencesHelper = new PreferencesHelper(getApplicationContext());

        // These cached values can go stale while the service lives, so each callback reloads them
        // instead of trusting this snapshot.
        isLoggedIn = mPreferencesHelper.isLoggedIn();
        mDataUser = Fin.getDataUser(mPreferencesHelper);

        super.onCreate();
    }

    @Override
    public void onNewToken(String s) {
        isLoggedIn = mPreferencesHelper.isLoggedIn();

        Log.d(TAG, "Refreshed token");
        Log.d(TAG, "Firebase Token refreshed");

        // The token is stored even when logged out; it is sent to the server only when a user is
        // logged in.
        mPreferencesHelper.setFcmToken(s);

        if(isLoggedIn){
            // The user is reloaded so the registration payload carries the current ids, not those
            // cached in onCreate.
            mDataUser = Fin.getDataUser(mPreferencesHelper);

            sendRegistrationToServer(s);
        }
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        isLoggedIn = mPreferencesHelper.isLoggedIn();

        String strFrom = remoteMessage.getFrom();
        String strData = remoteMessage.getData().toString();
        String dataCode = remoteMessage.getData().get("code");
        String dataEncoded = remoteMessage.getData().get("body");
        // The decoded text is only logged; showNotification receives the still-encoded body.
        String dataDecoded = Fin.decodeData(dataEncoded);

        Log.d(TAG, "FCM ORIGINAL!");

        Log.d(TAG, "MY SDK VERSION: "+Build.VERSION.SDK_INT);

        Log.d(TAG, "Notification Message Information");
        Log.d(TAG, "From: " + strFrom);
        Log.d(TAG, "Data: " + strData);
        Log.d(TAG, "Data Code: " + dataCode);
        Log.d(TAG, "Data Encoded: " + dataEncoded);
        Log.d(TAG, "Data Decoded: " + dataDecoded);
        Log.d(TAG, "####################################################################################################");

        try{
            // A null or empty code throws here and the catch below swallows it, so the message is
            // dropped. Codes starting with any letter other than C or X fall through with no
            // action. For example, "C999" gives "C" and goes to showNotification.
            String commandType = dataCode.substring(0, 1);
            Log.d(TAG, "commandType");

            /*
            C -> notification command, handled by showNotification

            X -> background command, handled by commandX
             */
            if(commandType.equals("C")){
                Log.d(TAG, "C COMMAND!");
                showNotification(dataCode, dataEncoded);

                Log.d(TAG, "####################################################################################################");
            }
            else if(commandType.equals("X")){
                Log.d(TAG, "X COMMAND!");

                // The full code, such as "X1", is passed on, not just its first letter.
                commandX(dataCode);

                Log.d(TAG, "####################################################################################################");
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Builds a JSON object with user type, user, company and employee ids, the PIN and the token,
     * encodes it with Fin.encodeData and posts it as a raw string body. mDataUser and its company
     * and employee objects must be non-null, because only JSONException is caught.
     */
    public void sendRegistrationToServer(final String paramFcm) {
        Log.d(TAG, "sendRegistrationToServer");

        JSONObject jsonData = new JSONObject();
        try {
            jsonData.put("user_type", mDataUser.getUserType());
            jsonData.put("user_id", mDataUser.getUserId());
            jsonData.put("company_id", mDataUser.getDataCompany().getCompanyId());
            jsonData.put("emp_id", mDataUser.getDataEmp().getEmpId());
            jsonData.put("emp_pin", mDataUser.getDataEmp().getEmpPin());
            jsonData.put("token", paramFcm);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Log.d(TAG, "data original sendRegistrationToServer prepared");

        String dataEncode = Fin.encodeData(jsonData.toString());

        AndroidNetworking.post(Fin.ENDPOINT_API + "login/update_token")
                .addStringBody(dataEncode)
                .setTag("updateToken")
                .setPriority(Priority.HIGH)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d(TAG, "response => " + response.toString());

                        // The token is saved again only on a successful response; on error the
                        // value stored by onNewToken is kept.
                        mPreferencesHelper.setFcmToken(paramFcm);
                    }

                    @Override
                    public void onError(ANError anError) {
                        Log.d(TAG, "response error => " + anError.getResponse());
                    }
                });
    }

    public void commandX(String commandx){
        Log.d(TAG, "commandX");
        // This uses isLoggedIn as last set by onMessageReceived, so X commands that arrive while
        // logged out are ignored.
        if (isLoggedIn) {

            //get current mDataUser
            mDataUser = Fin.getDataUser(mPreferencesHelper);

            // X1 is the only handled command; any other X code does nothing.
            switch (commandx){
                case "X1":
                    Log.d(TAG, "commandX => " + commandx);
                    callCommandX1();
                    break;
                default:
                    break;
            }
        }
    }

    public void callCommandX1(){
        Log.d(TAG, "commandX");

        try{
            // A null user, company or employee throws inside this try and is only printed. The
            // values are logged and are neither sent nor stored.
            int userId = mDataUser.getUserId();
            int companyId = mDataUser.getDataCompany().getCompanyId();
            String empPin = mDataUser.getDataEmp().getEmpPin();
            // The pattern yields a local time of the form year-month-day hour:minute:second.
            String timeNow = Tools.getLocalDateTime().toString("yyyy-MM-dd HH:mm:ss");

            String lastLatitude = mPreferencesHelper.getLastLatitude();
            String lastLongitude = mPreferencesHelper.getLastLongitude();

            String lastActivity = mPreferencesHelper.getLastActivity();

            Log.d(TAG, "userId => " + userId);
            Log.d(TAG, "companyId => " + companyId);
            Log.d(TAG, "empPin present => " + (empPin != null && !empPin.isEmpty()));
            Log.d(TAG, "receive command at => " + timeNow);
            Log.d(TAG, "lastLatitude when using zalmedor.io => " + lastLatitude);
            Log.d(TAG, "lastLongitude when using zalmedor.io => " + lastLongitude);
            Log.d(TAG, "lastActivity when using zalmedor.io => " + lastActivity);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private void showNotification(String dataCode, String dataBody) {
        isLoggedIn = mPreferencesHelper.isLoggedIn();

        Log.d(TAG, "showNotification dataCode => " + dataCode);
        Log.d(TAG, "showNotification dataBody => " + dataBody);
        Log.d(TAG, "showNotification isLoggedIn => " + isLoggedIn);

        if(isLoggedIn){
            mDataUser = Fin.getDataUser(mPreferencesHelper);

            // C999 is the only code that logs out; every other C code is rebroadcast. A user who
            // is not logged in gets neither.
            if (dataCode.equals("C999")) {
                autoLogout();
            } else{
                Log.d(TAG, "showNotification callBroad");

                callBroad(dataCode, dataBody);
            }
        }
    }

    public void autoLogout(){
        try {
            // Sign-out and cancelling the background work come first, so no tracking or reminder
            // job keeps running for the session being closed.
            FirebaseAuth.getInstance().signOut();
            ZalmedorApplication.getInstance().cancelAllWorkByTag(GPS_TRACKING_WORKER_ID);
            ZalmedorApplication.getInstance().cancelAllWorkByTag(NOTIFICATION_GLOBAL_WORKER_ID);
            ZalmedorApplication.getInstance().cancelAllWorkByTag(GPS_SCAN_REMINDER_WORKER_ID);

            //backup this data before user logged out
            String reLogin = mPreferencesHelper.getReLogin();
            String scanInterval = mPreferencesHelper.getScanInterval();
            String scanQuota = mPreferencesHelper.getScanQuota();
            String scanHistory = mPreferencesHelper.getScanHistory();
            String dataUserDesktop = mPreferencesHelper.getDataUserDesktop();
            String dataCompanyDesktop = mPreferencesHelper.getDataCompanyDesktop();
            String dataCompanyWR = mPreferencesHelper.getDataCompanyWR();
            String dataDeviceWR = mPreferencesHelper.getDataDeviceWR();
            String dataUserWR = mPreferencesHelper.getDataUserWR();
            //end backup data before user logged out

            mPreferencesHelper.clear();

            mPreferencesHelper.setReLogin(reLogin);
            // Unlike the other values, relogin source is not restored; it is set to 1.
            mPreferencesHelper.setReloginSource(1);
            mPreferencesHelper.setScanInterval(scanInterval);
            mPreferencesHelper.setScanQuota(scanQuota);
            mPreferencesHelper.setScanHistory(scanHistory);
            mPreferencesHelper.setDataUserDesktop(dataUserDesktop);
            mPreferencesHelper.setDataCompanyDesktop(dataCompanyDesktop);
            mPreferencesHelper.setDataCompanyWR(dataCompanyWR);
            mPreferencesHelper.setDataDeviceWR(dataDeviceWR);
            mPreferencesHelper.setDataUserWR(dataUserWR);

            Intent intent = new Intent(getApplicationContext(), SplashActivity.class);
            ComponentName componentName = intent.getComponent();
            // makeRestartActivityTask sets the new-task and clear-task flags. SplashActivity
            // therefore starts as the root of a fresh task, which a service needs, and no screen
            // from the ended session stays on the back stack.
            Intent mainIntent = Intent.makeRestartActivityTask(componentName);
            startActivity(mainIntent);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public void callBroad(String pDataCode, String pDataBody){

        ZalmedorApplication mInstance = ZalmedorApplication.getInstance();
        Intent intent = new Intent();
        intent.putExtra("code", pDataCode);
        intent.putExtra("message", pDataBody);
        // Receivers must register for this exact action and read the "code" and "message" extras.
        // setPackage limits delivery to receivers in this app.
        intent.setAction("fingerspotio.NOTIFICATION");
        intent.setPackage(getPackageName());
        mInstance.context.sendBroadcast(intent);
    }
}
