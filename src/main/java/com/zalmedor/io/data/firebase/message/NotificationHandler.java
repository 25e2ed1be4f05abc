/*
 * Turns a broadcast carrying a "code" extra and an encoded "message" extra into a system
 * notification. onReceive stores the context, a preferences helper and the stored user in fields.
 * It drops the broadcast when either extra is absent and otherwise calls createNotification, which
 * reads those fields and so depends on onReceive setting them first. createNotification decodes
 * the message into a JSON array, reads its first element as an object, and uses a chain of code
 * checks to pick the title, text, channel name and screen to open. It then derives sound,
 * vibration and lights from the JSON settings kept in preferences, registers a channel whose id is
 * the code on Android O and later, and posts the notification unless those settings, or a per-type
 * setting for C12, turn it off.
 */
package com.zalmedor.io.data.firebase.message;

import android.annotation.SuppressLint;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.AudioAttributes;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.zalmedor.io.R;
import com.zalmedor.io.data.local.PreferencesHelper;
import com.zalmedor.io.data.model.DataUser;
import com.zalmedor.io.ui.main.MainActivityNew;
import com.zalmedor.io.ui.modules.employeelist.EmployeeListActivity;
import com.zalmedor.io.ui.modules.myattendance.MyAttendanceActivity;
import com.zalmedor.io.ui.modules.myleave.MyLeaveActivity;
import com.zalmedor.io.ui.modules.myspot.MySpotActivity;
import com.zalmedor.io.ui.modules.overtime.OvertimeActivity;
import com.zalmedor.io.ui.modules.payslip.PayslipActivity;
import com.zalmedor.io.ui.modules.staffattendance.StaffAttendanceActivity;
import com.zalmedor.io.util.Fin;
import com.zalmedor.io.util.Tools;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * All three instance fields are reassigned at the start of every onReceive before
 * createNotification reads them, so values from an earlier broadcast are never used.
 */
public class NotificationHandler extends BroadcastReceiver {

    /**
     * Log tag taken from the simple class name, shared by every log line in this receiver.
     */
    private static final String TAG = NotificationHandler.class.getSimpleName();
    /**
     * Assigned by onReceive and read by createNotification for resources, the notification manager
     * and the explicit activity intents. It is package-private, unlike the two fields below.
     */
    Context context;
    /**
     * Rebuilt from the receiver's context on each broadcast. It supplies both the stored user and
     * the notification settings JSON read before posting.
     */
    private PreferencesHelper mPreferencesHelper;
    /**
     * The stored user, read only by the C1 branch to compare the logged-in employee's pin with the
     * payload's pin.
     */
    private DataUser mDataUser;


    /**
     * Reads the two string extras, turning a missing one into the sentinel "failed", and forwards
     * the pair only when both are real values. Example: code "C2" with no message extra gives
     * message "failed", so nothing is built or shown.
     */
    @Override
    public void onReceive(final Context context, Intent intent) {

        // Must run before createNotification, which takes only code and message as arguments and
        // reads everything else from these fields.
        this.context = context;
        mPreferencesHelper = new PreferencesHelper(context);
        // Loaded on every broadcast, although only the C1 branch reads the user.
        mDataUser = Fin.getDataUser(mPreferencesHelper);

        // getStringExtra returns null for an absent extra, and the sentinel lets a single equals
        // check cover that case. A sender that literally sends the text "failed" is filtered
        // exactly like one that omits the extra.
        String code = intent.getStringExtra("code") == null ? "failed" : intent.getStringExtra("code");
        String message = intent.getStringExtra("message") == null ? "failed" : intent.getStringExtra("message");

        Log.d(TAG, "code => " + code);
        Log.d(TAG, "message => " + message);

        // This is the only check before building. Codes that no branch below matches still reach
        // createNotification and get the default content.
        if (!code.equals("failed") && !message.equals("failed")) {
            createNotification(code, message);
        }

    }

    /**
     * Builds and posts one notification. Any failure inside is caught at the bottom, logged, and
     * leaves no notification: a message that does not decode to a JSON array, an empty array, a
     * first element that is not an object, a non-numeric id string or a missing settings key. A
     * code that matches no branch keeps the defaults: title and text "-", a channel named after
     * the code, and no tap action.
     */
    private void createNotification(String code, String message) {
        Log.d(TAG, "createNotification code => " + code);
        Log.d(TAG, "createNotification message => " + message);

        try {
            NotificationCompat.Builder mBuilder;
            NotificationChannel channel;

            // The decoded message must be a JSON array. Every branch reads only index 0, so any
            // further elements are ignored.
            JSONArray jsonArray = new JSONArray(Fin.decodeData(message));
            Log.d(TAG, "createNotification decodeData message => " + jsonArray);
            // Integer.parseInt throws NumberFormatException if the generated string is not a
            // decimal integer or falls outside the int range, and the catch then drops the
            // notification. The same number serves as the notification id, as the PendingIntent
            // request code and as the "notificationId" extra the opened screen receives.
            int notificationId = Integer.parseInt(Tools.generateDateTimeNotif());
            // Fetched once and used both to register the channel and to post the notification.
            NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);


//            T:Ticker text
//            I:Title
//            D:Description
            String title = "-";
            // Defaults that stay in place when a branch leaves title or description untouched. "-"
            // is also the fallback for missing JSON keys in most branches.
            String description = "-";
            // The ticker is the same string resource for every code and is never taken from the
            // payload.
            String ticker = context.getResources().getString(R.string.set_ticker_message);
            // Starts as the raw code, so an unmatched code still gets a channel with a readable
            // name on O and later.
            String channelTitle = code;
            // Both stay null for C0 and for unmatched codes, and the builder only receives a
            // content intent when contentIntent is non-null.
            Intent resultIntent = null;
            PendingIntent contentIntent = null;
            // Only the C12 branch fills this, with the payload's type_code, for the extra filter
            // applied just before posting.
            String extraParams1 = "";

            // Codes are matched by exact, case-sensitive string equality in a fixed order, and
            // each branch parses element 0 into its own local JSONObject. C0 is the only matched
            // code that builds no tap intent, so tapping its notification opens nothing.
            if (code.equals("C0")) {
                Log.d(TAG, "createNotification C0");

                // Calling get(0).toString() and then re-parsing accepts either a nested JSON
                // object or a string holding JSON object text. An empty array makes get(0) throw
                // JSONException.
                JSONObject data = new JSONObject(jsonArray.get(0).toString());
                Log.d(TAG, "createNotificationdata => " + data);

                channelTitle = "Zalmedor.IO Test";
                // The payload's title and body keys are used verbatim when present. Otherwise the
                // "-" defaults remain.
                title = data.has("title") ? data.getString("title") : "-";
                description = data.has("body") ? data.getString("body") : description;

            } else if (code.equals("C1")) {
                Log.d(TAG, "createNotification C1");

                JSONObject data = new JSONObject(jsonArray.get(0).toString());
                Log.d(TAG, "createNotificationdata => " + data);

                // This is the channel name shown in system settings on O and later. The channel id
                // used below stays the code itself.
                channelTitle = "Attendance Monitoring";
                // The logged-in user's pin, compared below with the payload's emp_pin to choose
                // which attendance screen opens.
                String myspin = mDataUser.getDataEmp().getEmpPin();

                String empName = data.has("emp_name") ? data.getString("emp_name") : "-";
                String empPin = data.has("emp_pin") ? data.getString("emp_pin") : "-";
                title = context.getResources().getString(R.string.attendance_monitoring);
                // Example: emp_name "N" and emp_pin "77" give "N (77)". If both keys are missing,
                // the text becomes "- (-)".
                description = empName + " (" + empPin + ")";

                // Equal pins mean the event concerns the user's own attendance, so
                // MyAttendanceActivity opens. Any other pin opens StaffAttendanceActivity,
                // including the "-" fallback.
                if (myspin.equals(empPin)) {
                    resultIntent = new Intent(context, MyAttendanceActivity.class);
                    Log.d(TAG, "resultIntent => " + resultIntent);
                } else {
                    resultIntent = new Intent(context, StaffAttendanceActivity.class);
                    Log.d(TAG, "resultIntent => " + resultIntent);
                }

                // CLEAR_TOP with SINGLE_TOP reuses an existing instance of the target in the task
                // instead of stacking a new one, and delivers this intent to it. Every later
                // branch sets the same pair.
                resultIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                // C1 marks its origin with the string extra "clickFrom" = "notification". The
                // later branches use the int extra "source" = 2 instead, so a screen reading one
                // key will not find the other.
                resultIntent.putExtra("clickFrom", "notification");
                resultIntent.putExtra("notificationId", notificationId);
                // The first array element is passed on as JSON text, so the opened screen can read
                // the same fields the notification used.
                resultIntent.putExtra("data", data.toString());
                // From API 31 a PendingIntent must declare FLAG_MUTABLE or FLAG_IMMUTABLE,
                // otherwise getActivity throws IllegalArgumentException. This branch passes
                // FLAG_IMMUTABLE with FLAG_UPDATE_CURRENT. Every later branch repeats the same
                // SDK split.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S) {
                    // Using notificationId as the request code keeps PendingIntents from separate
                    // notifications apart. If an equal one still exists, FLAG_UPDATE_CURRENT
                    // replaces its extras with these.
                    @SuppressLint("UnspecifiedImmutableFlag") PendingIntent resultPendingIntent = PendingIntent.getActivity(
                            context,
                            notificationId,
                            resultIntent,
                            PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
                    contentIntent = resultPendingIntent;
                } else {
                    @SuppressLint("UnspecifiedImmutableFlag") PendingIntent resultPendingIntent = PendingIntent.getActivity(
                            context,
                            notificationId,
                            resultIntent,
                            PendingIntent.FLAG_UPDATE_CURRENT);
                    contentIntent = resultPendingIntent;
                }
            } else if (code.equals("C2")) {
                Log.d(TAG, "createNotification C2");

                JSONObject data = new JSONObject(jsonArray.get(0).toString());
                Log.d(TAG, "createNotificationdata => " + data);

                // C2 opens the leave screen. Its channel name differs from C210, which also
                // concerns leave but opens MainActivityNew.
                channelTitle = "Leave Monitoring";

                String empName = data.has("sender_name") ? data.getString("sender_name") : "-";
                String empPin = data.has("sender_pin") ? data.getString("sender_pin") : "-";
                String todoName = data.has("todo_name") ? data.getString("todo_name") : "-";
                title = context.getResources().getString(R.string.notification_C2_title);
                description = empName + " (" + empPin + ") " + todoName;
                // Always MyLeaveActivity, whoever the sender is; there is no pin comparison here,
                // unlike C1.
                resultIntent = new Intent(context, MyLeaveActivity.class);
                resultIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                // "source" 2 tags the launch origin. C2 is the only source-tagged branch that
                // omits the "code" and "body" extras.
                resultIntent.putExtra("source", 2);
                resultIntent.putExtra("notificationId", notificationId);
                resultIntent.putExtra("data", data.toString());
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S) {
                    @SuppressLint("UnspecifiedImmutableFlag") PendingIntent resultPendingIntent = PendingIntent.getActivity(
                            context,
                            notificationId,
                            resultIntent,
                            PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
                    contentIntent = resultPendingIntent;
                } else {
                    @SuppressLint("UnspecifiedImmutableFlag") PendingIntent resultPendingIntent = PendingIntent.getActivity(
                            context,
                            notificationId,
                            resultIntent,
                            PendingIntent.FLAG_UPDATE_CURRENT);
                    contentIntent = resultPendingIntent;
                }
            } else if (code.equals("C4")) {
                Log.d(TAG, "createNotification C4");

                JSONObject data = new JSONObject(jsonArray.get(0).toString());
                Log.d(TAG, "createNotificationdata => " + data);

                // Uses the same payload fields and description layout as C2, but a different title
                // resource and target screen.
                channelTitle = "Submission Form Monitoring";

                String empName = data.has("sender_name") ? data.getString("sender_name") : "-";
                String empPin = data.has("sender_pin") ? data.getString("sender_pin") : "-";
                String todoName = data.has("todo_name") ? data.getString("todo_name") : "-";
                title = context.getResources().getString(R.string.notification_C4_title);
                description = empName + " (" + empPin + ") " + todoName;
                // Many codes open the same MainActivityNew intent and differ only in extras, so
                // the "code" extra is what tells them apart there.
                resultIntent = new Intent(context, MainActivityNew.class);
                resultIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                resultIntent.putExtra("source", 2);
                resultIntent.putExtra("notificationId", notificationId);
                resultIntent.putExtra("data", data.toString());
                resultIntent.putExtra("code", code);
                // "body" carries the message extra exactly as received, before decodeData, not the
                // decoded array. The decoded first element travels separately in "data".
                resultIntent.putExtra("body", message);
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S) {
                    @SuppressLint("UnspecifiedImmutableFlag") PendingIntent resultPendingIntent = PendingIntent.getActivity(
                            context,
                            notificationId,
                            resultIntent,
                            PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
                    contentIntent = resultPendingIntent;
                } else {
                    @SuppressLint("UnspecifiedImmutableFlag") PendingIntent resultPendingIntent = PendingIntent.getActivity(
                            context,
                            notificationId,
                            resultIntent,
                            PendingIntent.FLAG_UPDATE_CURRENT);
                    contentIntent = resultPendingIntent;
                }
            } else if (code.equals("C5")) {
                Log.d(TAG, "createNotification C5");

                JSONObject data = new JSONObject(jsonArray.get(0).toString());
                Log.d(TAG, "createNotificationdata => " + data);
                channelTitle = "Social Monitoring";
                // The payload's title wins and the resource title is the fallback. The description
                // falls back to "-", whereas C12 falls back to a resource string.
                title = data.has("title") ? data.getString("title") : context.getResources().getString(R.string.notification_C5_title);
                description = data.has("description") ? data.getString("description") : description;

                String name = data.has("todo_name") ? data.getString("todo_name") : "-";

                resultIntent = new Intent(context, MainActivityNew.class);
                resultIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                resultIntent.putExtra("source", 2);
                resultIntent.putExtra("notificationId", notificationId);
                resultIntent.putExtra("data", data.toString());
                resultIntent.putExtra("code", code);
                resultIntent.putExtra("body", message);
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S) {
                    @SuppressLint("UnspecifiedImmutableFlag") PendingIntent resultPendingIntent = PendingIntent.getActivity(
                            context,
                            notificationId,
                            resultIntent,
                            PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
                    contentIntent = resultPendingIntent;
                } else {
                    @SuppressLint("UnspecifiedImmutableFlag") PendingIntent resultPendingIntent = PendingIntent.getActivity(
                            context,
                            notificationId,
                            resultIntent,
                            PendingIntent.FLAG_UPDATE_CURRENT);
                    contentIntent = resultPendingIntent;
                }
            } else if (code.equals("C6")) {
                Log.d(TAG, "createNotification C6");

                JSONObject data = new JSONObject(jsonArray.get(0).toString());
                Log.d(TAG, "createNotificationdata => " + data);
                channelTitle = "Spot Monitoring";
                // For C6, C10 and C11 only the title may come from the payload. The text is always
                // the fixed resource string, and any payload description reaches the screen only
                // through the "data" extra.
                title = data.has("title") ? data.getString("title") : context.getResources().getString(R.string.notification_C6_title);
                description = context.getResources().getString(R.string.notification_C6_text);

                // C6 opens MySpotActivity; the extras follow the same layout as C4.
                resultIntent = new Intent(context, MySpotActivity.class);
                resultIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                resultIntent.putExtra("source", 2);
                resultIntent.putExtra("notificationId", notificationId);
                resultIntent.putExtra("data", data.toString());
                resultIntent.putExtra("code", code);
                resultIntent.putExtra("body", message);
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S) {
                    @SuppressLint("UnspecifiedImmutableFlag") PendingIntent resultPendingIntent = PendingIntent.getActivity(
                            context,
                            notificationId,
                            resultIntent,
                            PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
                    contentIntent = resultPendingIntent;
                } else {
                    @SuppressLint("UnspecifiedImmutableFlag") PendingIntent resultPendingIntent = PendingIntent.getActivity(
                            context,
                            notificationId,
                            resultIntent,
                            PendingIntent.FLAG_UPDATE_CURRENT);
                    contentIntent = resultPendingIntent;
                }
            } else if (code.equals("C10")) {
                Log.d(TAG, "createNotification C10");

                JSONObject data = new JSONObject(jsonArray.get(0).toString());
                Log.d(TAG, "createNotificationdata => " + data);
                channelTitle = "Payslip Monitoring";
                title = data.has("title") ? data.getString("title") : context.getResources().getString(R.string.notification_C10_title);
                description = context.getResources().getString(R.string.notification_C10_text);

                // C10 opens PayslipActivity with the same extras.
                resultIntent = new Intent(context, PayslipActivity.class);
                resultIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                resultIntent.putExtra("source", 2);
                resultIntent.putExtra("notificationId", notificationId);
                resultIntent.putExtra("data", data.toString());
                resultIntent.putExtra("code", code);
                resultIntent.putExtra("body", message);
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S) {
                    @SuppressLint("UnspecifiedImmutableFlag") PendingIntent resultPendingIntent = PendingIntent.getActivity(
                            context,
                            notificationId,
                            resultIntent,
                            PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
                    contentIntent = resultPendingIntent;
                } else {
                    @SuppressLint("UnspecifiedImmutableFlag") PendingIntent resultPendingIntent = PendingIntent.getActivity(
                            context,
                            notificationId,
                            resultIntent,
                            PendingIntent.FLAG_UPDATE_CURRENT);
                    contentIntent = resultPendingIntent;
                }
            } else if (code.equals("C11")) {
                Log.d(TAG, "createNotification C11");

                JSONObject data = new JSONObject(jsonArray.get(0).toString());
                Log.d(TAG, "createNotificationdata => " + data);
                channelTitle = "Overtime Monitoring";
                title = data.has("title") ? data.getString("title") : context.getResources().getString(R.string.notification_C11_title);
                description = context.getResources().getString(R.string.notification_C11_text);

                // C11 opens OvertimeActivity with the same extras.
                resultIntent = new Intent(context, OvertimeActivity.class);
                resultIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                resultIntent.putExtra("source", 2);
                resultIntent.putExtra("notificationId", notificationId);
                resultIntent.putExtra("data", data.toString());
                resultIntent.putExtra("code", code);
                resultIntent.putExtra("body", message);
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S) {
                    @SuppressLint("UnspecifiedImmutableFlag") PendingIntent resultPendingIntent = PendingIntent.getActivity(
                            context,
                            notificationId,
                            resultIntent,
                            PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
                    contentIntent = resultPendingIntent;
                } else {
                    @SuppressLint("UnspecifiedImmutableFlag") PendingIntent resultPendingIntent = PendingIntent.getActivity(
                            context,
                            notificationId,
                            resultIntent,
                            PendingIntent.FLAG_UPDATE_CURRENT);
                    contentIntent = resultPendingIntent;
                }
            } else if (code.equals("C12")) {
                Log.d(TAG, "createNotification C12");

                JSONObject data = new JSONObject(jsonArray.get(0).toString());
                Log.d(TAG, "createNotificationdata => " + data);
                channelTitle = "History Data Monitoring";
                // C12 takes its title and description from the payload, with resource fallbacks
                // for each.
                title = data.has("title") ? data.getString("title") : context.getResources().getString(R.string.notification_C12_title);
                description = data.has("description") ? data.getString("description") : context.getResources().getString(R.string.notification_C12_text);
                // Kept for the posting filter at the end. It stays empty when type_code is absent.
                extraParams1 = data.has("type_code") ? data.getString("type_code") : "";

                // C12 opens EmployeeListActivity, even though the posting filter below may still
                // suppress the notification.
                resultIntent = new Intent(context, EmployeeListActivity.class);
                resultIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                resultIntent.putExtra("source", 2);
                resultIntent.putExtra("notificationId", notificationId);
                resultIntent.putExtra("data", data.toString());
                resultIntent.putExtra("code", code);
                resultIntent.putExtra("body", message);
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S) {
                    @SuppressLint("UnspecifiedImmutableFlag") PendingIntent resultPendingIntent = PendingIntent.getActivity(
                            context,
                            notificationId,
                            resultIntent,
                            PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
                    contentIntent = resultPendingIntent;
                } else {
                    @SuppressLint("UnspecifiedImmutableFlag") PendingIntent resultPendingIntent = PendingIntent.getActivity(
                            context,
                            notificationId,
                            resultIntent,
                            PendingIntent.FLAG_UPDATE_CURRENT);
                    contentIntent = resultPendingIntent;
                }
            } else if (code.equals("C210")) {
                Log.d(TAG, "createNotification C210");

                JSONObject data = new JSONObject(jsonArray.get(0).toString());
                Log.d(TAG, "createNotificationdata => " + data);
                channelTitle = "Leave Approval";

                String senderName = data.has("sender_name") ? data.getString("sender_name") : "-";
                String senderPin = data.has("sender_pin") ? data.getString("sender_pin") : "-";
                // The title is a fixed resource, and senderName and senderPin are the format
                // arguments for the text resource. C410, C510, C610, C710 and C810 follow the same
                // pattern with their own resources.
                title = context.getResources().getString(R.string.notification_C210_title);
                description = context.getResources().getString(R.string.notification_C210_text, senderName, senderPin);

                resultIntent = new Intent(context, MainActivityNew.class);
                resultIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                resultIntent.putExtra("source", 2);
                resultIntent.putExtra("notificationId", notificationId);
                resultIntent.putExtra("data", data.toString());
                resultIntent.putExtra("code", code);
                resultIntent.putExtra("body", message);
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S) {
                    @SuppressLint("UnspecifiedImmutableFlag") PendingIntent resultPendingIntent = PendingIntent.getActivity(
                            context,
                            notificationId,
                            resultIntent,
                            PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
                    contentIntent = resultPendingIntent;
                } else {
                    @SuppressLint("UnspecifiedImmutableFlag") PendingIntent resultPendingIntent = PendingIntent.getActivity(
                            context,
                            notificationId,
                            resultIntent,
                            PendingIntent.FLAG_UPDATE_CURRENT);
                    contentIntent = resultPendingIntent;
                }
            } else if (code.equals("C410")) {
                Log.d(TAG, "createNotification C410");

                JSONObject data = new JSONObject(jsonArray.get(0).toString());
                Log.d(TAG, "createNotificationdata => " + data);

                String senderName = data.has("sender_name") ? data.getString("sender_name") : "-";
                String senderPin = data.has("sender_pin") ? data.getString("sender_pin") : "-";
                title = context.getResources().getString(R.string.notification_C410_title);
                // Setting the channel name after the title makes no difference, because
                // channelTitle is not read until the channel is built after the chain.
                channelTitle = "Form Submission Approval";
                description = context.getResources().getString(R.string.notification_C410_text, senderName, senderPin);

                resultIntent = new Intent(context, MainActivityNew.class);
                resultIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                resultIntent.putExtra("source", 2);
                resultIntent.putExtra("notificationId", notificationId);
                resultIntent.putExtra("data", data.toString());
                resultIntent.putExtra("code", code);
                resultIntent.putExtra("body", message);
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S) {
                    @SuppressLint("UnspecifiedImmutableFlag") PendingIntent resultPendingIntent = PendingIntent.getActivity(
                            context,
                            notificationId,
                            resultIntent,
                            PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
                    contentIntent = resultPendingIntent;
                } else {
                    @SuppressLint("UnspecifiedImmutableFlag") PendingIntent resultPendingIntent = PendingIntent.getActivity(
                            context,
                            notificationId,
                            resultIntent,
                            PendingIntent.FLAG_UPDATE_CURRENT);
                    contentIntent = resultPendingIntent;
                }
            } else if (code.equals("C510")) {
                Log.d(TAG, "createNotification C510");

                JSONObject data = new JSONObject(jsonArray.get(0).toString());
                Log.d(TAG, "createNotificationdata => " + data);

                String senderName = data.has("sender_name") ? data.getString("sender_name") : "-";
                String senderPin = data.has("sender_pin") ? data.getString("sender_pin") : "-";
                title = context.getResources().getString(R.string.notification_C510_title);
                // C510 opens MainActivityNew with the same extras as C410, told apart there only
                // by the "code" extra.
                channelTitle = "E-Learning Approval";
                description = context.getResources().getString(R.string.notification_C510_text, senderName, senderPin);

                resultIntent = new Intent(context, MainActivityNew.class);
                resultIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                resultIntent.putExtra("source", 2);
                resultIntent.putExtra("notificationId", notificationId);
                resultIntent.putExtra("data", data.toString());
                resultIntent.putExtra("code", code);
                resultIntent.putExtra("body", message);
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S) {
                    @SuppressLint("UnspecifiedImmutableFlag") PendingIntent resultPendingIntent = PendingIntent.getActivity(
                            context,
                            notificationId,
                            resultIntent,
                            PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
                    contentIntent = resultPendingIntent;
                } else {
                    @SuppressLint("UnspecifiedImmutableFlag") PendingIntent resultPendingIntent = PendingIntent.getActivity(
                            context,
                            notificationId,
                            resultIntent,
                            PendingIntent.FLAG_UPDATE_CURRENT);
                    contentIntent = resultPendingIntent;
                }
            } else if (code.equals("C610")) { //ATTENDANCE APPROVAL
                Log.d(TAG, "createNotification C610");

                JSONObject data = new JSONObject(jsonArray.get(0).toString());
                Log.d(TAG, "createNotificationdata => " + data);

                String senderName = data.has("sender_name") ? data.getString("sender_name") : "-";
                String senderPin = data.has("sender_pin") ? data.getString("sender_pin") : "-";
                title = context.getResources().getString(R.string.notification_C610_title);
                channelTitle = "Attendance Approval";
                description = context.getResources().getString(R.string.notification_C610_text, senderName, senderPin);

                resultIntent = new Intent(context, MainActivityNew.class);
                resultIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                resultIntent.putExtra("source", 2);
                resultIntent.putExtra("notificationId", notificationId);
                resultIntent.putExtra("data", data.toString());
                resultIntent.putExtra("code", code);
                resultIntent.putExtra("body", message);
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S) {
                    @SuppressLint("UnspecifiedImmutableFlag") PendingIntent resultPendingIntent = PendingIntent.getActivity(
                            context,
                            notificationId,
                            resultIntent,
                            PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
                    contentIntent = resultPendingIntent;
                } else {
                    @SuppressLint("UnspecifiedImmutableFlag") PendingIntent resultPendingIntent = PendingIntent.getActivity(
                            context,
                            notificationId,
                            resultIntent,
                            PendingIntent.FLAG_UPDATE_CURRENT);
                    contentIntent = resultPendingIntent;
                }
            } else if (code.equals("C620")) { //ATTENDANCE APPROVAL MONITORING
                Log.d(TAG, "createNotification C620");

                JSONObject data = new JSONObject(jsonArray.get(0).toString());
                Log.d(TAG, "createNotificationdata => " + data);
                // C620 reads the sender fields, but its description is a resource string taken
                // without format arguments. The sender values reach the screen only through
                // "data".
                channelTitle = "Attendance Approval Monitoring";
                String senderName = data.has("sender_name") ? data.getString("sender_name") : "-";
                String senderPin = data.has("sender_pin") ? data.getString("sender_pin") : "-";
                title = context.getResources().getString(R.string.notification_C620_title);
                description = context.getResources().getString(R.string.notification_C620_text);


                resultIntent = new Intent(context, MainActivityNew.class);
                resultIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                resultIntent.putExtra("source", 2);
                resultIntent.putExtra("notificationId", notificationId);
                resultIntent.putExtra("data", data.toString());
                resultIntent.putExtra("code", code);
                resultIntent.putExtra("body", message);
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S) {
                    @SuppressLint("UnspecifiedImmutableFlag") PendingIntent resultPendingIntent = PendingIntent.getActivity(
                            context,
                            notificationId,
                            resultIntent,
                            PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
                    contentIntent = resultPendingIntent;
                } else {
                    @SuppressLint("UnspecifiedImmutableFlag") PendingIntent resultPendingIntent = PendingIntent.getActivity(
                            context,
                            notificationId,
                            resultIntent,
                            PendingIntent.FLAG_UPDATE_CURRENT);
                    contentIntent = resultPendingIntent;
                }
            } else if (code.equals("C710")) {
                Log.d(TAG, "createNotification C710");

                JSONObject data = new JSONObject(jsonArray.get(0).toString());
                Log.d(TAG, "createNotificationdata => " + data);

                String senderName = data.has("sender_name") ? data.getString("sender_name") : "-";
                String senderPin = data.has("sender_pin") ? data.getString("sender_pin") : "-";
                title = context.getResources().getString(R.string.notification_C710_title);
                channelTitle = "Attendance Assessment";
                description = context.getResources().getString(R.string.notification_C710_text, senderName, senderPin);

                resultIntent = new Intent(context, MainActivityNew.class);
                resultIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                resultIntent.putExtra("source", 2);
                resultIntent.putExtra("notificationId", notificationId);
                resultIntent.putExtra("data", data.toString());
                resultIntent.putExtra("code", code);
                resultIntent.putExtra("body", message);
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S) {
                    @SuppressLint("UnspecifiedImmutableFlag") PendingIntent resultPendingIntent = PendingIntent.getActivity(
                            context,
                            notificationId,
                            resultIntent,
                            PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
                    contentIntent = resultPendingIntent;
                } else {
                    @SuppressLint("UnspecifiedImmutableFlag") PendingIntent resultPendingIntent = PendingIntent.getActivity(
                            context,
                            notificationId,
                            resultIntent,
                            PendingIntent.FLAG_UPDATE_CURRENT);
                    contentIntent = resultPendingIntent;
                }
            } else if (code.equals("C720")) {
                Log.d(TAG, "createNotification C720");

                JSONObject data = new JSONObject(jsonArray.get(0).toString());
                Log.d(TAG, "createNotificationdata => " + data);
                // Same layout as C620: a fixed title and text, with sender details carried only
                // inside the "data" extra.
                channelTitle = "Attendance Assessment Monitoring";
                String senderName = data.has("sender_name") ? data.getString("sender_name") : "-";
                String senderPin = data.has("sender_pin") ? data.getString("sender_pin") : "-";
                title = context.getResources().getString(R.string.notification_C720_title);
                description = context.getResources().getString(R.string.notification_C720_text);

                resultIntent = new Intent(context, MainActivityNew.class);
                resultIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                resultIntent.putExtra("source", 2);
                resultIntent.putExtra("notificationId", notificationId);
                resultIntent.putExtra("data", data.toString());
                resultIntent.putExtra("code", code);
                resultIntent.putExtra("body", message);
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S) {
                    @SuppressLint("UnspecifiedImmutableFlag") PendingIntent resultPendingIntent = PendingIntent.getActivity(
                            context,
                            notificationId,
                            resultIntent,
                            PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
                    contentIntent = resultPendingIntent;
                } else {
                    @SuppressLint("UnspecifiedImmutableFlag") PendingIntent resultPendingIntent = PendingIntent.getActivity(
                            context,
                            notificationId,
                            resultIntent,
                            PendingIntent.FLAG_UPDATE_CURRENT);
                    contentIntent = resultPendingIntent;
                }
            } else if (code.equals("C810")) {
                Log.d(TAG, "createNotification C810");

                JSONObject data = new JSONObject(jsonArray.get(0).toString());
                Log.d(TAG, "createNotificationdata => " + data);

                String senderName = data.has("sender_name") ? data.getString("sender_name") : "-";
                String senderPin = data.has("sender_pin") ? data.getString("sender_pin") : "-";
                title = context.getResources().getString(R.string.notification_C810_title);
                channelTitle = "Overtime Approval";
                description = context.getResources().getString(R.string.notification_C810_text, senderName, senderPin);

                resultIntent = new Intent(context, MainActivityNew.class);
                resultIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                resultIntent.putExtra("source", 2);
                resultIntent.putExtra("notificationId", notificationId);
                resultIntent.putExtra("data", data.toString());
                resultIntent.putExtra("code", code);
                resultIntent.putExtra("body", message);
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S) {
                    @SuppressLint("UnspecifiedImmutableFlag") PendingIntent resultPendingIntent = PendingIntent.getActivity(
                            context,
                            notificationId,
                            resultIntent,
                            PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
                    contentIntent = resultPendingIntent;
                } else {
                    @SuppressLint("UnspecifiedImmutableFlag") PendingIntent resultPendingIntent = PendingIntent.getActivity(
                            context,
                            notificationId,
                            resultIntent,
                            PendingIntent.FLAG_UPDATE_CURRENT);
                    contentIntent = resultPendingIntent;
                }
            }

            // The channel id is given both in the constructor and through setChannelId, and both
            // equal the code, so the notification lands in the channel registered below.
            // PRIORITY_DEFAULT governs before O; from O the channel's IMPORTANCE_HIGH decides.
            // Auto-cancel removes the notification when it is tapped.
            mBuilder = new NotificationCompat.Builder(context, code)
                    .setContentTitle(title)
                    .setContentText(description)
                    .setTicker(ticker)
                    .setSmallIcon(R.drawable.ic_notification_logo)
                    .setColor(context.getResources().getColor(R.color.colorPrimary))
                    .setWhen(System.currentTimeMillis())
                    .setAutoCancel(true)
                    .setChannelId(code)
                    .setPriority(NotificationCompat.PRIORITY_DEFAULT);

            // Without an intent (C0 or unmatched codes), the notification is still posted but
            // tapping it opens nothing.
            if (contentIntent != null) {
                mBuilder.setContentIntent(contentIntent);
                Log.d(TAG, "contentintent => " + contentIntent);
            }

            // NotificationChannel exists only from API 26. Below that the channel stays null, and
            // every channel call below is guarded by the same SDK check.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // Each code gets its own channel, with the code as id and channelTitle as the
                // visible name. Calling createNotificationChannel again with an existing id does
                // not change that channel's sound, vibration or lights, so on O and later those
                // keep the values from when the channel was first created.
                channel = new NotificationChannel(code, channelTitle, NotificationManager.IMPORTANCE_HIGH);
            } else {
                channel = null;
            }

            // getNotificationSound must return JSON object text. JSONObject.get throws for a
            // missing key, so tone, vibrate and light must all exist whenever status is "on".
            // Example: {"status":"on","tone":"off","vibrate":"on","light":"off"} gives no sound,
            // vibration of 1000 ms after a 1000 ms wait, and no lights.
            JSONObject mSettings = new JSONObject(mPreferencesHelper.getNotificationSound());
            Log.d(TAG, "mSettings => " + mSettings);
            boolean showNotif;

            // Each setting is compared through toString, so only the text "on" enables it. Any
            // other value, such as "off" or true, counts as off.
            if (mSettings.get("status").toString().equals("on")) {
                if (mSettings.get("tone").toString().equals("on")) {
                    // The builder's sound applies before O. The channel's sound, with notification
                    // usage attributes, covers O and later.
                    Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                    mBuilder.setSound(defaultSoundUri);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        channel.setSound(defaultSoundUri, new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_NOTIFICATION).build());
                    }
                } else {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        // A null channel sound makes the channel silent on O and later. Before O
                        // the builder simply gets no sound.
                        channel.setSound(null, null);
                    }
                }

                if (mSettings.get("vibrate").toString().equals("on")) {
                    // The pattern alternates wait and vibrate times: wait 1000 ms, then vibrate
                    // 1000 ms.
                    mBuilder.setVibrate(new long[]{1000, 1000});
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        channel.setVibrationPattern(new long[]{1000, 1000});
                        channel.enableVibration(true);
                    }
                } else {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        // A one-element pattern holds only a zero wait and no vibrating segment,
                        // while vibration itself stays enabled on the channel.
                        channel.setVibrationPattern(new long[]{0});
                        channel.enableVibration(true);
                    }
                }

                if (mSettings.get("light").toString().equals("on")) {
                    // Blue light, on for 3000 ms and off for 3000 ms, applies before O. From O the
                    // channel's enableLights decides.
                    mBuilder.setLights(Color.BLUE, 3000, 3000);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        channel.enableLights(true);
                    }
                } else {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        channel.enableLights(false);
                    }
                }

                // showNotif gates only the notify call. The channel below is still registered on O
                // and later when status is not "on".
                showNotif = true;
            } else {
                showNotif = false;
            }

            // The channel is registered on every delivery that reaches this point. Registering an
            // id that already exists does not create a second channel.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                if (mNotificationManager != null) {
                    mNotificationManager.createNotificationChannel(channel);
                }
            }

            if (showNotif) {
                // C12 passes through one more check before posting. Every other code posts as soon
                // as status is "on".
                if (code.equals("C12")) {
                    Log.d(TAG, "extraParams1 => " + extraParams1);

                    // type_code "EH0" always passes. Any other type_code shows only if the
                    // settings hold that key with the value "on". Example: "EH3" with {"EH3":"on"}
                    // is shown; with that key missing or set to "off" it is suppressed. get
                    // returns the stored object, so only a string "on" matches here.
                    boolean checkDataHistory = extraParams1.equals("EH0") || (mSettings.has(extraParams1) && mSettings.get(extraParams1).equals("on"));

                    Log.d(TAG, "checkDataHistory => " + checkDataHistory);
                    if (checkDataHistory) {
                        // Posting with an id that is already showing replaces that notification
                        // instead of adding a second one.
                        mNotificationManager.notify(notificationId, mBuilder.build());
                    }
                } else {
                    // All codes other than C12 are posted here, including unmatched codes with
                    // their "-" defaults.
                    mNotificationManager.notify(notificationId, mBuilder.build());
                }
            }

        } catch (Exception e) {
            // Every exception in the method ends here. The stack trace is the only record, and no
            // notification is posted.
            e.printStackTrace();
        }
        // Runs after both success and a caught exception, marking the end of one handled broadcast
        // in the log.
        Log.d(TAG, "####################################################################################################");
    }

}
