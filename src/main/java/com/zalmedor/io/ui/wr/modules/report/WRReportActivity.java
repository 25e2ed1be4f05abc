/*
 * Lets the user pick a month (the current one or the one before), a start day and an end day, then
 * fetches a report for that range from a server at the stored IP address and port over a plain TCP
 * socket, stores it in Firestore, writes it as an .xls file and opens it in a viewer. The exchange
 * has four steps, each sent on a new connection built by checkPing: generate the file, check its
 * status, fetch its base64 content, then delete it on the server. Thread2 reads reply lines and,
 * on the UI thread, calls checkPing for the next step. The socket, the connected flag, the pending
 * command cmdObject and the reply objects are fields shared by the UI thread and the connect, read
 * and write threads. initData must run before initComponent, because the countdown that bounds the
 * whole exchange takes its length from the timeout initData picks by the device's user count.
 */
package com.zalmedor.io.ui.wr.modules.report;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.os.StrictMode;
import android.util.Base64;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.balysv.materialripple.MaterialRippleLayout;
import com.zalmedor.io.ZalmedorApplication;
import com.zalmedor.io.R;
import com.zalmedor.io.data.local.PreferencesHelper;
import com.zalmedor.io.data.model.DataCompanyWR;
import com.zalmedor.io.data.model.DataDeviceWR;
import com.zalmedor.io.data.model.DataUserWR;
import com.zalmedor.io.ui.base.BaseActivity;
import com.zalmedor.io.util.AlerterHelper;
import com.zalmedor.io.util.DialogFactory;
import com.zalmedor.io.util.Fin;
import com.zalmedor.io.util.Tools;
import com.google.firebase.Timestamp;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.FieldValue;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.SetOptions;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.ConnectException;
import java.net.NoRouteToHostException;
import java.net.Socket;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.joda.time.DateTime;
import org.joda.time.LocalDateTime;
import org.joda.time.base.AbstractDateTime;
import org.json.JSONException;
import org.json.JSONObject;

public class WRReportActivity extends BaseActivity {

    private static final String TAG = WRReportActivity.class.getSimpleName();

    private PreferencesHelper mPreferencesHelper;
    private Bundle mBundle;
    private ActionBar actionBar;

    private LinearLayout lytMonth;
    private EditText etMonth;
    private LinearLayout lytStartDate;
    private EditText etStartDate;
    private LinearLayout lytEndDate;
    private EditText etEndDate;
    private MaterialRippleLayout btnProcess;
    private View viewLineMonth;
    private Integer mFilterDate = 0;
    /**
     * Full range ends as "yyyy-MM-dd" strings, built only when an end day is chosen and cleared
     * whenever the month or start day changes; both are sent as start_date and end_date and appear
     * in the saved file name.
     */
    private String mStartDate = "";
    private String mEndDate = "";
    private String mStrSelectedDate = "";
    /**
     * Chosen month as "yyyy-MM", empty until picked; the day dialogs compare it with the current
     * month to decide whether the day list stops at today or at the month's last day.
     */
    private String mStrSelectedMonth = "";
    /**
     * Chosen day numbers as unpadded strings such as "7"; validateProcess parses them to measure
     * the span.
     */
    private String mStrSelectedStartDate = "";
    private String mStrSelectedEndDate = "";
    private List<Date> mDates;
    private FragmentManager fragmentManager;
    private FragmentTransaction transaction;
    private DataCompanyWR mDataCompanyWR;
    private DataUserWR mDataUserWR;
    private DataDeviceWR mDataDeviceWR;
    private Query mQuery;
    String cloudAppName = "";
    String companyIdText = "";
    String cloudDeviceId = "";
    private int mType = 0;
    private int mUserType = 2;
    private int mDateOption = 0;
    /**
     * Defaults, each replaced in initData when the remote config JSON has the matching key.
     */
    private int mFilterDateRangeMaxLimitWR = 31; //default 31 day
    private int mFilterDateHistoryLimitWR = -44;
    /**
     * Countdown length in milliseconds. initData ends by setting it to the tier's timeout, and
     * initComponent reads it afterwards when it builds the timer.
     */
    private int mSocketTimeoutWR = 300000; //5 menit
    /**
     * Three tiers keyed by the device's user count: Limit is the highest user count in the tier,
     * Max the largest day span allowed, Rto the timeout in milliseconds. With the defaults, 200
     * users falls in tier 2: 14 days and 900000 ms.
     */
    private int mCluster1Limit = 150;
    private int mCluster1Max = 31; //default 31 day
    private int mCluster1Rto = 300000; //5 menit
    private int mCluster2Limit = 300;
    private int mCluster2Max = 14;
    private int mCluster2Rto = 900000; //15 menit
    private int mCluster3Limit = 1000;
    private int mCluster3Max = 7; //default 7 day
    private int mCluster3Rto = 1800000; //30 menit
    /**
     * Largest inclusive day span validateProcess accepts; set from the chosen tier, and stays 31
     * if initData fails before the tier step.
     */
    private int mSocketMaxDate = 31;

    /**
     * Connection settings copied from the stored company data in initData.
     */
    private int appId = 1;
    private String ipAddress = "";
    private int port = 8001;
    private String endPoint = "";
    private String ipAddressWifi = "";
    private boolean connectionStatus = false;
    private String ipAddressTemp = "";
    private int portTemp = 8001;
    private String endPointTemp = "";
    private String ipAddressWifiTemp = "";
    private boolean connectionStatusTemp = false;
    private String mSerialNumber = "";
    private String mCloudId = "";

    private FirebaseFirestore db;
    ProgressDialog progressDialog;
    /**
     * Last Firestore document written by syncData.
     */
    DocumentReference reportDocument;

    //Socket
    Socket socket;
    /**
     * Writer and reader for the current socket; each Thread1 run replaces both. The writer has no
     * autoflush, so Thread3 flushes after each write.
     */
    private PrintWriter output;
    private BufferedReader input;
    String serverIp;
    int serverPort;
    int retryDelay = 2000;
    Thread connectThread = null;
    Thread readThread = null;
    Thread writeThread = null;
    /**
     * Keeps Thread2 reading; set true only when step 1 starts, cleared before every deliberate
     * socket close.
     */
    boolean connected = false;
    /**
     * Command waiting to be sent. Thread1 sends it once connected unless it is empty, and Thread3
     * empties it after sending so a reconnect does not resend it.
     */
    JSONObject cmdObject = new JSONObject();
    JSONObject cmdHolder = new JSONObject();
    /**
     * Step number of the last checkPing call, 1 to 4.
     */
    int pingCommand = 1;
    CountDownTimer countdownTimer;
    TextView countdownText;
    /**
     * Built while the activity is created on the main thread, so its posts run on the main thread;
     * the delayed viewer launch goes through it and teardown clears it.
     */
    Handler uiHandler = new Handler();
    /**
     * Replies to the four steps, in order; process empties all four before a new run.
     */
    JSONObject generateResponse = new JSONObject();
    JSONObject fileInfo = new JSONObject();
    JSONObject fileResponse = new JSONObject();
    JSONObject deleteResponse = new JSONObject();

    /**
     * Pops the back stack and detaches the first attached fragment, returning false when there is
     * no manager or no fragment. popBackStack is asynchronous, so the entry count does not fall
     * during the loop and one pop is queued per entry.
     */
    private boolean dismissFragment() {
        List<Fragment> fragments = null;
        if (fragmentManager == null) {
            return false;
        } else {
            fragments = fragmentManager.getFragments();
        }
        if (fragments == null || fragments.size() == 0) {
            return false;
        } else {
            for (int i = 0; i < fragmentManager.getBackStackEntryCount(); i++) {
                fragmentManager.popBackStack();
            }
            transaction = fragmentManager.beginTransaction();
            transaction.setCustomAnimations(R.anim.anim_dialog_in, R.anim.anim_dialog_out);
            transaction.detach(fragments.get(0)).commit();
            return true;
        }
    }

    /**
     * Binds the form, hides the start and end rows until a month is chosen, and builds the
     * countdown. It relies on initData having already set mSocketTimeoutWR.
     */
    private void initComponent(Bundle savedInstanceState) {
        DialogFactory dialogFactory = new DialogFactory();
        progressDialog = dialogFactory.createProgressDialog(WRReportActivity.this, getString(R.string.loading));

        etMonth = (EditText) findViewById(R.id.et_month);
        lytMonth = (LinearLayout) findViewById(R.id.lyt_month);

        etStartDate = (EditText) findViewById(R.id.et_start_date);
        lytStartDate = (LinearLayout) findViewById(R.id.lyt_start_date);

        etEndDate = (EditText) findViewById(R.id.et_end_date);
        lytEndDate = (LinearLayout) findViewById(R.id.lyt_end_date);

        btnProcess = (MaterialRippleLayout) findViewById(R.id.btn_process);

        viewLineMonth = (View) findViewById(R.id.view_line_month);

        isShowLinearLayout(lytStartDate, false);
        isShowLinearLayout(lytEndDate, false);
        viewLineMonth.setVisibility(View.GONE);

        countdownText = findViewById(R.id.tv_countdown);
        countdownText.setText("");
        countdownText.setVisibility(View.GONE);
        // Ticks once a second for mSocketTimeoutWR ms, e.g. 300000 ms gives five minutes. When it
        // runs out it drops the connection, hides the dialog and warns that the download failed.
        countdownTimer = new CountDownTimer(mSocketTimeoutWR, 1000) {
            @Override
            public void onFinish() {
                Log.d(TAG, "Timeout");
                try {
                    if (socket != null) {
                        // connected is cleared before the close so the read loop in Thread2 stops.
                        // If the flag were still true, the closed socket would make readLine
                        // throw, which also ends the loop.
                        connected = false;
                        socket.close();
                        Log.d(TAG, "Disconnected");
                    }
                    ZalmedorApplication.getInstance().stopProgressDialog(WRReportActivity.this, progressDialog);
                    AlerterHelper.showWarning(WRReportActivity.this, getString(R.string.wr_report_download_failed));

                    countdownText.setText("");
                    countdownText.setVisibility(View.GONE);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onTick(long millisUntilFinished) {

                // Remaining time as minutes and seconds, e.g. 125000 ms gives "(02:05)"; it is
                // only logged, while the label shows a fixed processing text.
                String mTime = String.format(Locale.getDefault(), "(%02d:%02d)", TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished) % 60, TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) % 60);
                Log.d(TAG, "onTick => " + mTime);

                try {
                    // getString can throw once the activity is gone, so the label update is
                    // guarded.
                    String descText = getString(R.string.wr_connection_processing);
                    countdownText.setText(descText);
                } catch (Exception e) {
                    e.printStackTrace();
                }


            }
        };

        initFirestore();
        setupButton();
    }

    /**
     * Loads the stored company, device and user data, derives the server address, reads the tier
     * settings from the remote config and picks the tier. Everything sits in one try, so a failure
     * at any step skips the rest and leaves the remaining fields at their defaults.
     */
    private void initData() {
        try {
            mPreferencesHelper = new PreferencesHelper(getApplicationContext());
            mDataCompanyWR = Fin.getDataCompanyWR(mPreferencesHelper);
            mDataDeviceWR = Fin.getDataDeviceWR(mPreferencesHelper);
            mDataUserWR = Fin.getDataUserWR(mPreferencesHelper);
            mBundle = getIntent().getExtras();
            if (mBundle != null && mBundle.size() > 0) {
                Log.d(TAG, "initData clickFrom => " + mBundle.getString("clickFrom"));
            }

            appId = mDataCompanyWR.getAppId();
            ipAddress = mDataCompanyWR.getIpAddress();
            port = mDataCompanyWR.getPort();
            // HTTP base URL built from the same host and port; the socket itself uses serverIp and
            // serverPort.
            endPoint = "http://" + ipAddress + ":" + port + "/";
            Log.d(TAG, "appId => " + appId);
            Log.d(TAG, "ipAddress => " + ipAddress);
            Log.d(TAG, "port => " + port);
            Log.d(TAG, "endPoint => " + endPoint);

            ipAddressTemp = ipAddress;
            portTemp = port;
            endPointTemp = "http://" + ipAddressTemp + ":" + portTemp + "/";

            // Host and port that every Thread1 run connects to.
            serverIp = ipAddress;
            serverPort = port;

            Log.d(TAG, "SERVER_IP => " + serverIp);
            Log.d(TAG, "SERVER_PORT => " + serverPort);

            // Null values become empty strings so later logging and the file name never show
            // "null".
            mSerialNumber = mDataCompanyWR.getSerialNumber() != null ? mDataCompanyWR.getSerialNumber() : "";
            mCloudId = mDataCompanyWR.getCloudId() != null ? mDataCompanyWR.getCloudId() : "";

            Log.d(TAG, "mSerialNumber => " + mSerialNumber);
            Log.d(TAG, "mCloudId => " + mCloudId);

            // Lifts StrictMode checks for the main thread, so disk or network calls made there are
            // not flagged.
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);

            // Remote config arrives as a JSON string. If it does not parse, the catch below skips
            // the tier step and the 31-day, 300000 ms defaults stay.
            JSONObject jsonObjectFrcConfig = new JSONObject(mPreferencesHelper.getFrcConfig());
            Log.d(TAG, "jsonObjectFrcConfig => " + jsonObjectFrcConfig);

            Log.d(TAG, "mFilterDateRangeMaxLimitWR => " + mFilterDateRangeMaxLimitWR);
            Log.d(TAG, "mFilterDateHistoryLimitWR => " + mFilterDateHistoryLimitWR);
            Log.d(TAG, "mSocketTimeoutWR => " + mSocketTimeoutWR);
            // Each key overrides its default only when present; a present but non-numeric value
            // makes getInt throw and stops initData.
            mFilterDateRangeMaxLimitWR = jsonObjectFrcConfig.has("filter_date_range_max_limit_wr_monthly") ? jsonObjectFrcConfig.getInt("filter_date_range_max_limit_wr_monthly") : mFilterDateRangeMaxLimitWR;
            mFilterDateHistoryLimitWR = jsonObjectFrcConfig.has("filter_date_history_limit_wr_monthly") ? jsonObjectFrcConfig.getInt("filter_date_history_limit_wr_monthly") : mFilterDateHistoryLimitWR;
            mSocketTimeoutWR = jsonObjectFrcConfig.has("socket_timeout_wr_report") ? jsonObjectFrcConfig.getInt("socket_timeout_wr_report") : mSocketTimeoutWR;
            Log.d(TAG, "mFilterDateRangeMaxLimitWRp 2 => " + mFilterDateRangeMaxLimitWR);
            Log.d(TAG, "mFilterDateHistoryLimitWR 2 => " + mFilterDateHistoryLimitWR);
            Log.d(TAG, "mSocketTimeoutWR 2 => " + mSocketTimeoutWR);

            // Per-tier overrides, read the same way.
            mCluster1Limit = jsonObjectFrcConfig.has("wr_report_cluster_1_limit") ? jsonObjectFrcConfig.getInt("wr_report_cluster_1_limit") : mCluster1Limit;
            mCluster1Max = jsonObjectFrcConfig.has("wr_report_cluster_1_max") ? jsonObjectFrcConfig.getInt("wr_report_cluster_1_max") : mCluster1Max;
            mCluster1Rto = jsonObjectFrcConfig.has("wr_report_cluster_1_rto") ? jsonObjectFrcConfig.getInt("wr_report_cluster_1_rto") : mCluster1Rto;
            Log.d(TAG, "mCluster1Limit => " + mCluster1Limit);
            Log.d(TAG, "mCluster1Max => " + mCluster1Max);
            Log.d(TAG, "mCluster1Rto => " + mCluster1Rto);

            mCluster2Limit = jsonObjectFrcConfig.has("wr_report_cluster_2_limit") ? jsonObjectFrcConfig.getInt("wr_report_cluster_2_limit") : mCluster2Limit;
            mCluster2Max = jsonObjectFrcConfig.has("wr_report_cluster_2_max") ? jsonObjectFrcConfig.getInt("wr_report_cluster_2_max") : mCluster2Max;
            mCluster2Rto = jsonObjectFrcConfig.has("wr_report_cluster_2_rto") ? jsonObjectFrcConfig.getInt("wr_report_cluster_2_rto") : mCluster2Rto;
            Log.d(TAG, "mCluster2Limit => " + mCluster2Limit);
            Log.d(TAG, "mCluster2Max => " + mCluster2Max);
            Log.d(TAG, "mCluster2Rto => " + mCluster2Rto);

            mCluster3Limit = jsonObjectFrcConfig.has("wr_report_cluster_3_limit") ? jsonObjectFrcConfig.getInt("wr_report_cluster_3_limit") : mCluster3Limit;
            mCluster3Max = jsonObjectFrcConfig.has("wr_report_cluster_3_max") ? jsonObjectFrcConfig.getInt("wr_report_cluster_3_max") : mCluster3Max;
            mCluster3Rto = jsonObjectFrcConfig.has("wr_report_cluster_3_rto") ? jsonObjectFrcConfig.getInt("wr_report_cluster_3_rto") : mCluster3Rto;
            Log.d(TAG, "mCluster3Limit => " + mCluster3Limit);
            Log.d(TAG, "mCluster3Max => " + mCluster3Max);
            Log.d(TAG, "mCluster3Rto => " + mCluster3Rto);

            // User count of the device chooses the tier below.
            int totalUser = mDataDeviceWR.getUsers();
            Log.d(TAG, "totalUser => " + totalUser);

            // Limits are inclusive. With the defaults, 150 users is tier 1 (31 days, 300000 ms),
            // 151 is tier 2 (14 days, 900000 ms), and 301 is tier 3 (7 days, 1800000 ms). The tier
            // sets both the day cap and the timeout, replacing any timeout read from the config
            // above.
            if (totalUser <= mCluster1Limit) {
                mSocketMaxDate = mCluster1Max;
                mSocketTimeoutWR = mCluster1Rto;
            } else if (totalUser <= mCluster2Limit) {
                mSocketMaxDate = mCluster2Max;
                mSocketTimeoutWR = mCluster2Rto;
            } else {
                mSocketMaxDate = mCluster3Max;
                mSocketTimeoutWR = mCluster3Rto;
            }

            Log.d(TAG, "mSocketMaxDate => " + mSocketMaxDate);
            Log.d(TAG, "mSocketTimeoutWR => " + mSocketTimeoutWR);
            Log.d(TAG, "##############################");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initFirestore() {
        db = FirebaseFirestore.getInstance();
    }

    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setTitle(getString(R.string.wr_services_report));

        Tools.systemBarLolipop(WRReportActivity.this);
    }

    /**
     * Offers end days from the chosen start day through the last allowed day of the chosen month,
     * so the end can never come before the start.
     */
    private void showDialogEndDate() {
        // Today is formatted and parsed back, which yields a date at the start of the day.
        String today = Tools.getLocalDateTime().toString("yyyy-MM-dd");
        LocalDateTime todayLocalDateTime = Tools.convertDateTimeToLocalDateTime(today, "yyyy-MM-dd");

        DateTime dtToday = DateTime.parse(todayLocalDateTime.toString());
        DateTime dtLastMonth = DateTime.parse(todayLocalDateTime.toString());
        // Month before today. Only its year and month matter, since the number of days comes from
        // getActualMaximum below.
        DateTime dtLimit = dtLastMonth.minusMonths(1);
        Log.d(TAG, "today => " + today);
        Log.d(TAG, "dtToday => " + dtToday);
        Log.d(TAG, "dtLimit => " + dtLimit);

        String thisYearMonth = dtToday.toString("yyyy-MM");
        String lastYearMonth = dtLimit.toString("yyyy-MM");
        Log.d(TAG, "thisYearMonth => " + thisYearMonth);
        Log.d(TAG, "lastYearMonth => " + lastYearMonth);

        Log.d(TAG, "mStrSelectedMonth => " + mStrSelectedMonth);

        boolean isCurrentMonth = false;
        int iYear = Integer.parseInt(dtToday.toString("yyyy"));
        // GregorianCalendar months are zero-based, hence the minus one.
        int iMonth = Integer.parseInt(dtToday.toString("MM")) - 1;
        int iDay = Integer.parseInt(dtToday.toString("dd"));

        if (thisYearMonth.equals(mStrSelectedMonth)) {
            iYear = Integer.parseInt(dtToday.toString("yyyy"));
            iMonth = Integer.parseInt(dtToday.toString("MM")) - 1;
            iDay = Integer.parseInt(dtToday.toString("dd"));

            isCurrentMonth = true;

        } else {
            iYear = Integer.parseInt(dtLimit.toString("yyyy"));
            iMonth = Integer.parseInt(dtLimit.toString("MM")) - 1;
            iDay = Integer.parseInt(dtLimit.toString("dd"));

            isCurrentMonth = false;
        }
        Log.d(TAG, "iYear => " + iYear);
        Log.d(TAG, "iMonth => " + iMonth);
        Log.d(TAG, "iDay => " + iDay);

        // Days in the chosen month, e.g. 30 for a 30-day month; the day field does not change the
        // result.
        Calendar calendarDate = new GregorianCalendar(iYear, iMonth, iDay);
        int counterDay = calendarDate.getActualMaximum(Calendar.DATE);
        Log.d(TAG, "daysInMonth => " + counterDay);

        // current month ends at today, a past month at its last day
        int index = isCurrentMonth ? iDay : counterDay;

        // With the current month and today being the 10th, index is 10. For a past 30-day month it
        // is 30.
        Log.d(TAG, "index => " + index);

        // A start day must already be chosen; the end row is only shown after one is picked.
        int iStart = Integer.parseInt(mStrSelectedStartDate);

        // Inclusive count: index 10 and start 4 give 10 + 1 - 4 = 7 labels, "4" through "10".
        String[] dayLabels = new String[index + 1 - iStart];
        for (int i = 0; i < dayLabels.length; i++) {
            dayLabels[i] = String.valueOf(iStart);
            iStart++;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.end_date));
        // No item is preselected (-1). The listener reads the tapped label and rebuilds both full
        // dates.
        builder.setSingleChoiceItems(dayLabels, -1, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The picked label becomes the end day.
                mStrSelectedEndDate = dayLabels[which];

                int iStart = Integer.parseInt(mStrSelectedStartDate);
                int iEnd = Integer.parseInt(mStrSelectedEndDate);

                //parse to string
                String strStartDay = String.valueOf(iStart);
                // Days below 10 are padded to two digits so the dates read as "yyyy-MM-dd", e.g. 4
                // gives "04" while 12 stays "12".
                String strEndDay = String.valueOf(iEnd);

                //set preceding zero on start date
                if (iStart < 10) {
                    strStartDay = "0" + iStart;
                }

                //set preceding zero on end date
                if (iEnd < 10) {
                    strEndDay = "0" + iEnd;
                }

                //set mStartDate
                mStartDate = mStrSelectedMonth + "-" + strStartDay;
                // e.g. month "yyyy-MM" and start 4 give "yyyy-MM-04".
                Log.d(TAG, "mStartDate " + mStartDate);

                //set mEndDate
                mEndDate = mStrSelectedMonth + "-" + strEndDay;
                Log.d(TAG, "mEndDate => " + mEndDate);

                etEndDate.setText(mStrSelectedEndDate);

                etStartDate.setError(null);
                etEndDate.setError(null);

                dialog.dismiss();
            }
        });

        builder.show();
    }

    /**
     * Offers exactly two months, the current one and the one before, shown as "MMMM yyyy" in the
     * default locale and stored as "yyyy-MM".
     */
    private void showDialogMonth() {
        String today = Tools.getLocalDateTime().toString("yyyy-MM-dd");
        LocalDateTime todayLocalDateTime = Tools.convertDateTimeToLocalDateTime(today, "yyyy-MM-dd");

        DateTime dtToday = DateTime.parse(todayLocalDateTime.toString());
        DateTime dtLastMonth = DateTime.parse(todayLocalDateTime.toString());
        final DateTime dtLimit = dtLastMonth.minusMonths(1);
        Log.d(TAG, "today => " + today);
        Log.d(TAG, "dtToday => " + dtToday);
        Log.d(TAG, "dtLimit => " + dtLimit);


        final String thisYearMonth = dtToday.toString("yyyy-MM");
        final String lastYearMonth = dtLimit.toString("yyyy-MM");
        // Values and labels share positions, so the tapped index picks both.
        final String[] monthValues = new String[]{thisYearMonth, lastYearMonth};

        final String[] labels = new String[]{dtToday.toString("MMMM yyyy"), dtLimit.toString("MMMM yyyy")};

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.choose_month));
        builder.setSingleChoiceItems(labels, -1, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // A new month clears every day choice and hides the end row, so the user must pick
                // a start day and then an end day again.
                mStrSelectedMonth = monthValues[which];
                mStartDate = "";
                mEndDate = "";
                mStrSelectedStartDate = "";
                mStrSelectedEndDate = "";

                // Start row appears and end row hides, forcing the month, start, end order.
                isShowLinearLayout(lytStartDate, true);
                etStartDate.setText(R.string.start_date);

                isShowLinearLayout(lytEndDate, false);
                etEndDate.setText(R.string.end_date);

                viewLineMonth.setVisibility(View.VISIBLE);
                etMonth.setText(labels[which]);

                etMonth.setError(null);
                etStartDate.setError(null);
                etEndDate.setError(null);

                dialog.dismiss();
            }
        });

        builder.show();
    }

    /**
     * Offers start days from 1 to the last allowed day of the chosen month: today for the current
     * month, otherwise the month's last day.
     */
    private void showDialogStartDate() {
        String today = Tools.getLocalDateTime().toString("yyyy-MM-dd");
        LocalDateTime todayLocalDateTime = Tools.convertDateTimeToLocalDateTime(today, "yyyy-MM-dd");

        DateTime dtToday = DateTime.parse(todayLocalDateTime.toString());
        DateTime dtLastMonth = DateTime.parse(todayLocalDateTime.toString());
        DateTime dtLimit = dtLastMonth.minusMonths(1);
        Log.d(TAG, "today => " + today);
        Log.d(TAG, "dtToday => " + dtToday);
        Log.d(TAG, "dtLimit => " + dtLimit);

        String thisYearMonth = dtToday.toString("yyyy-MM");
        String lastYearMonth = dtLimit.toString("yyyy-MM");
        Log.d(TAG, "thisYearMonth => " + thisYearMonth);
        Log.d(TAG, "lastYearMonth => " + lastYearMonth);

        Log.d(TAG, "mStrSelectedMonth => " + mStrSelectedMonth);

        boolean isCurrentMonth = false;
        int iYear = Integer.parseInt(dtToday.toString("yyyy"));
        int iMonth = Integer.parseInt(dtToday.toString("MM")) - 1;
        int iDay = Integer.parseInt(dtToday.toString("dd"));

        if (thisYearMonth.equals(mStrSelectedMonth)) {
            iYear = Integer.parseInt(dtToday.toString("yyyy"));
            iMonth = Integer.parseInt(dtToday.toString("MM")) - 1;
            iDay = Integer.parseInt(dtToday.toString("dd"));

            isCurrentMonth = true;

        } else {
            iYear = Integer.parseInt(dtLimit.toString("yyyy"));
            iMonth = Integer.parseInt(dtLimit.toString("MM")) - 1;
            iDay = Integer.parseInt(dtLimit.toString("dd"));

            isCurrentMonth = false;
        }
        Log.d(TAG, "iYear => " + iYear);
        Log.d(TAG, "iMonth => " + iMonth);
        Log.d(TAG, "iDay => " + iDay);

        Calendar calendarDate = new GregorianCalendar(iYear, iMonth, iDay);
        int counterDay = calendarDate.getActualMaximum(Calendar.DATE);
        Log.d(TAG, "daysInMonth => " + counterDay);

        int index = isCurrentMonth ? iDay : counterDay;
        Log.d(TAG, "index => " + index);

        // e.g. current month with today the 10th gives "1" through "10".
        String[] dayLabels = new String[index];
        for (int i = 0; i < dayLabels.length; i++) {
            dayLabels[i] = String.valueOf(i + 1);
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.start_date));
        builder.setSingleChoiceItems(dayLabels, -1, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // A new start day invalidates any earlier end day and both full dates, since the
                // end list depends on the start.
                mStrSelectedStartDate = dayLabels[which];

                mStartDate = "";
                mEndDate = "";
                mStrSelectedEndDate = "";

                // End row appears only now, which guarantees showDialogEndDate finds a start day
                // to parse.
                isShowLinearLayout(lytEndDate, true);
                etEndDate.setText(R.string.end_date);
                etStartDate.setText(mStrSelectedStartDate);

                etStartDate.setError(null);
                etEndDate.setError(null);

                dialog.dismiss();
            }
        });

        builder.show();
    }

    /**
     * Checks the three picks and the day span, marks the failing fields, and starts the download
     * only when all checks pass; otherwise it shows the last message set.
     */
    private void validateProcess() {
        Log.d(TAG, "validateProcess");

        String msgValidation = getString(R.string.validation_cant_empty);
        boolean isValidated = true;
        // Each empty pick sets the "can't be empty" error on its own field.
        if (mStrSelectedMonth.isEmpty()) {
            isValidated = false;
            etMonth.setError(msgValidation);
        } else {
            etMonth.setError(null);
        }

        if (mStrSelectedStartDate.isEmpty()) {
            isValidated = false;
            etStartDate.setError(msgValidation);
        } else {
            etStartDate.setError(null);
        }

        if (mStrSelectedEndDate.isEmpty()) {
            isValidated = false;
            etEndDate.setError(msgValidation);
        } else {
            etEndDate.setError(null);
        }

        // Both full dates are non-empty only after an end day was chosen for the current start
        // day, so the span is measured only then.
        if (!mStartDate.isEmpty() && !mEndDate.isEmpty()) {
            int checkStart = Integer.parseInt(mStrSelectedStartDate);
            int checkEnd = Integer.parseInt(mStrSelectedEndDate);
            // Inclusive span: start 1 and end 20 give 20 days, which fails when the tier allows
            // 14.
            int checkSelected = (checkEnd - checkStart) + 1;

            Log.d(TAG, "checkStart " + checkStart);
            Log.d(TAG, "checkEnd " + checkEnd);
            Log.d(TAG, "checkSelected " + checkSelected);
            Log.d(TAG, "mSocketMaxDate " + mSocketMaxDate);

            // On failure the warning text changes to the range message with the tier's limit.
            if (checkSelected > mSocketMaxDate) {
                isValidated = false;
                msgValidation = getString(R.string.validation_date_range_max_limit, mSocketMaxDate);

                etStartDate.setError(msgValidation);
                etEndDate.setError(msgValidation);
            } else {
                etStartDate.setError(null);
                etEndDate.setError(null);
            }
        }

        // Passing checks start step 1 through process.
        if (isValidated) {
            process();
        } else {
            AlerterHelper.showWarning(WRReportActivity.this, msgValidation);
        }
    }

    /**
     * Called from Thread1 on a background thread when a connection fails; the teardown runs on the
     * UI thread because it touches views and the timer.
     */
    public void breakSocket() {
        Log.d(TAG, "breakSocket");
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // socket is null only if no connection was ever made; the error is shown
                    // either way.
                    if (socket != null) {
                        connected = false;
                        socket.close();
                        cmdObject = new JSONObject();
                        Log.d(TAG, "Disconnected");
                    }
                    // Error text is looked up by this code and the progress dialog is closed.
                    showError("IO_WR_1");

                    countdownTimer.cancel();

                    countdownText.setText("");
                    countdownText.setVisibility(View.GONE);
                } catch (IOException e) {
                    e.printStackTrace();

                }
            }
        });
    }

    /**
     * Builds the command for a step (1 generate, 2 check status, 3 get file, 4 delete) and opens a
     * new connection that sends it. An empty ipAddress sends nothing and leaves the command
     * pending.
     */
    public void checkPing(int commandType) {
        Log.d(TAG, "checkPing");

        pingCommand = commandType;

        // Step 1 sends the chosen date range.
        if (commandType == 1) {
            try {
                cmdObject = new JSONObject();
                cmdObject.put("command", "generate_ssr_file");
                cmdObject.put("start_date", mStartDate);
                cmdObject.put("end_date", mEndDate);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            Log.d(TAG, "cmdObject => " + cmdObject.toString());

        } else if (commandType == 2) {
            try {
                cmdObject = new JSONObject();
                cmdObject.put("command", "check_status");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            Log.d(TAG, "cmdObject => " + cmdObject.toString());

        } else if (commandType == 3) {
            try {
                cmdObject = new JSONObject();
                cmdObject.put("command", "get_ssr_file");
                // Step 3 reads file_name and file_size from the check_status reply. If a key is
                // missing, the throw is logged and the command keeps only the fields already put.
                cmdObject.put("file_name", fileInfo.getString("file_name"));
                // Index 0 with count equal to the file size asks for the whole file in one reply.
                cmdObject.put("index", 0);
                cmdObject.put("count", fileInfo.getInt("file_size"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            Log.d(TAG, "cmdObject => " + cmdObject.toString());

        } else if (commandType == 4) {
            try {
                cmdObject = new JSONObject();
                cmdObject.put("command", "delete_ssr_file");
                cmdObject.put("file_name", fileInfo.getString("file_name"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            Log.d(TAG, "cmdObject => " + cmdObject.toString());
        }

        // Each step opens its own connection; Thread1 closes the previous socket once the new one
        // is up.
        if (!ipAddress.isEmpty()) {

            // Only step 1 restarts the countdown, so one timeout covers all four steps.
            if (pingCommand == 1) {
                connected = true;
                countdownTimer.cancel();
                countdownTimer.start();

                countdownText.setVisibility(View.VISIBLE);
            }

            // Dialog stays up until a final reply, a failure or the timeout closes it.
            ZalmedorApplication.getInstance().showProgressDialog(progressDialog);
            connectThread = new Thread(new Thread1());
            connectThread.start();

        }

    }

    /**
     * Connects on a background thread, swaps the new socket in, hands the pending command to
     * Thread3 through the UI thread, then starts a reader for this connection.
     */
    class Thread1 implements Runnable {
        @Override
        public void run() {
            try {

                // New socket opens before the previous one closes. Closing the old one makes its
                // reader's readLine throw, which ends that reader.
                Socket previousSocket = socket;
                // Blocks this background thread until the connection is made or fails; any failure
                // goes to breakSocket.
                socket = new Socket(serverIp, serverPort);
                if (previousSocket != null) {
                    try {
                        previousSocket.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                // Fresh streams replace the shared fields; Thread2 copies input when it is
                // constructed just below, so it reads this connection.
                output = new PrintWriter(socket.getOutputStream());
                input = new BufferedReader(new InputStreamReader(socket.getInputStream()));

                // Command is read and sent from the UI thread, the same thread that sets it in
                // checkPing.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Log.d(TAG, "Connected");

                        String messageString = cmdObject.toString();
                        // An empty command ("{}" once serialized) is not sent, e.g. after Thread3
                        // or a disconnect cleared it.
                        if (!messageString.isEmpty() && !messageString.equals("{}")) {
                            writeThread = new Thread(new Thread3(messageString));
                            writeThread.start();
                        }
                    }
                });
                // Reader starts right after the send is posted; order between the two does not
                // matter because the reader already holds this connection's stream.
                readThread = new Thread(new Thread2());
                readThread.start();
            } catch (ConnectException exception) {
                Log.d(TAG, "ConnectException: " + exception.toString());
                breakSocket();
                exception.printStackTrace();
            } catch (UnknownHostException exception) {
                Log.d(TAG, "UnknownHostException: " + exception.toString());
                breakSocket();
                exception.printStackTrace();
            } catch (NoRouteToHostException exception) {
                Log.d(TAG, "NoRouteToHostException: " + exception.toString());
                breakSocket();
                exception.printStackTrace();
            } catch (SocketException exception) {
                Log.d(TAG, "SocketException: Sorry Fail to connect " + exception.toString());
                breakSocket();
                exception.printStackTrace();
            } catch (IOException exception) {
                Log.d(TAG, "IOException: " + exception.toString());
                breakSocket();
                exception.printStackTrace();
            } catch (Exception exception) {
                Log.d(TAG, "Exception: " + exception.toString());
                breakSocket();
                exception.printStackTrace();
            }
        }
    }

    /**
     * Writes one command string to the current writer with no line terminator, while replies are
     * read as lines.
     */
    class Thread3 implements Runnable {

        private String message;

        Thread3(String message) {
            this.message = message;
        }

        @Override
        public void run() {
            // Uses whatever output is current when this runs, which is the writer of the
            // connection just opened.
            output.write(message);
            output.flush();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Log.d(TAG, "client: " + message);
                    // Clearing the pending command stops a later reconnect from resending it.
                    cmdObject = new JSONObject();
                }
            });

        }
    }

    /**
     * Reads reply lines until connected is cleared, the stream ends or a read throws, and handles
     * each line on the UI thread.
     */
    class Thread2 implements Runnable {
        // Each reader keeps the stream of the connection it was started for.
        private final BufferedReader reader = input;

        @Override
        public void run() {
            while (connected) {
                try {
                    // This blocks until a full line arrives. Closing the socket elsewhere makes it
                    // throw; the throw is caught and the loop ends.
                    final String message = reader.readLine();
                    // A null line means the server closed the stream; a new connection is opened
                    // and this reader ends.
                    if (message != null) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Log.d(TAG, "server: " + message);
                                // disconnect unless another request follows on this exchange
                                boolean dcSocket = true;
                                try {

                                    // A line that is not a JSON object throws here and is only
                                    // logged.
                                    JSONObject jsonObject = new JSONObject(message);
                                    // Missing command counts as empty, which keeps the connection
                                    // open.
                                    String command = jsonObject.has("command") ? jsonObject.getString("command") : "";

                                    if (!command.isEmpty()) {
                                        // Generate reply leads to step 2, a status check.
                                        if (command.equals("generate_ssr_file")) {
                                            generateResponse = new JSONObject(message);
                                            checkPing(2);
                                            dcSocket = false;
                                        } else if (command.equals("check_status")) {
                                            String status = jsonObject.has("status") ? jsonObject.getString("status") : "";
                                            Log.d(TAG, "status => " + status);
                                            // Only the exact status "has been generated" moves on
                                            // to step 3. Any other status sends nothing further,
                                            // so the exchange waits for another line or for the
                                            // countdown to finish.
                                            if (status.equals("has been generated")) {
                                                fileInfo = new JSONObject(message);
                                                checkPing(3);
                                            }
                                            dcSocket = false;
                                        } else if (command.equals("get_ssr_file")) {
                                            // Once the file arrives, the delete request goes out
                                            // on a fresh connection and the file is saved. After
                                            // that, the code below stops the timer and the dialog;
                                            // the delete connection closes this socket.
                                            fileResponse = new JSONObject(message);
                                            checkPing(4);

                                            syncData();
                                        } else if (command.equals("delete_ssr_file")) {
                                            // Delete reply ends the exchange and falls through to
                                            // the teardown below.
                                            deleteResponse = new JSONObject(message);
                                        }
                                    } else {
                                        dcSocket = false;
                                    }

                                    Log.d(TAG, "dcSocket => " + dcSocket);
                                    // Teardown stops the countdown and hides the countdown text
                                    // and the dialog.
                                    if (dcSocket) {

                                        countdownTimer.cancel();

                                        countdownText.setText("");
                                        countdownText.setVisibility(View.GONE);

                                        ZalmedorApplication.getInstance().stopProgressDialog(WRReportActivity.this, progressDialog);

                                        try {
                                            // Of the four replies, only delete_ssr_file reaches
                                            // this close; get_ssr_file is excluded here and the
                                            // other two clear dcSocket.
                                            if (socket != null && !command.equals("get_ssr_file")) {
                                                connected = false;
                                                socket.close();
                                                Log.d(TAG, "Disconnected");
                                            }
                                        } catch (IOException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    } else {
                        // Thread3 empties cmdObject after each send, so this reconnect only sends
                        // a command set since then.
                        connectThread = new Thread(new Thread1());
                        connectThread.start();
                        return;
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    return;
                }
            }
        }
    }

    /**
     * True when the string parses as a JSON object; arrays, plain text and malformed input give
     * false.
     */
    public boolean isJSONValid(String string) {
        try {
            new JSONObject(string);
        } catch (JSONException ex) {
            return false;
        }
        return true;
    }

    /**
     * Stops the countdown, closes the socket, interrupts the worker threads and drops pending
     * posts before finishing. Interrupting does not wake a blocked socket read, so closing the
     * socket is what ends Thread2.
     */
    @Override
    public void onBackPressed() {
        Log.d(TAG, "onBackPressed");

        try {

            if (countdownTimer != null) {
                countdownTimer.cancel();
            }

            // connected is cleared before the close so the reader exits instead of treating the
            // closed stream as a reconnect case.
            if (socket != null) {
                connected = false;
                socket.close();
                cmdObject = new JSONObject();
                Log.d(TAG, "Disconnected");
            }

            if (connectThread != null) {
                if (connectThread.isAlive()) {
                    connectThread.interrupt();
                }
            }

            if (readThread != null) {
                if (readThread.isAlive()) {
                    readThread.interrupt();
                }
            }

            if (writeThread != null) {
                if (writeThread.isAlive()) {
                    writeThread.interrupt();
                }
            }

            // Removes the delayed viewer launch so it does not fire after leaving.
            uiHandler.removeCallbacksAndMessages(null);

        } catch (IOException e) {
            e.printStackTrace();
        }
        finish();
    }

    /**
     * Order matters: initData sets the tier and timeout, then initComponent builds the countdown
     * from that timeout.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activityComponent().inject(this);
        setContentView(R.layout.activity_wr_report);
        initData();
        initToolbar();
        initComponent(savedInstanceState);
    }

    /**
     * Same teardown as the back button, so leaving by any route stops the connection, threads and
     * pending posts.
     */
    @Override
    protected void onDestroy() {
        Log.d(TAG, "onDestroy");

        try {

            if (countdownTimer != null) {
                countdownTimer.cancel();
            }

            if (socket != null) {
                connected = false;
                socket.close();
                cmdObject = new JSONObject();
                Log.d(TAG, "Disconnected");
            }

            if (connectThread != null) {
                if (connectThread.isAlive()) {
                    connectThread.interrupt();
                }
            }

            if (readThread != null) {
                if (readThread.isAlive()) {
                    readThread.interrupt();
                }
            }

            if (writeThread != null) {
                if (writeThread.isAlive()) {
                    writeThread.interrupt();
                }
            }

            uiHandler.removeCallbacksAndMessages(null);

        } catch (IOException e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    /**
     * Toolbar up arrow runs the same teardown as the back button.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Empties the four replies so nothing from an earlier download is reused, then starts step 1.
     */
    public void process() {
        Log.d(TAG, "process");

        generateResponse = new JSONObject();
        fileInfo = new JSONObject();
        fileResponse = new JSONObject();
        deleteResponse = new JSONObject();

        checkPing(1);
    }

    /**
     * Each form field opens its picker dialog; the process button runs the validation.
     */
    public void setupButton() {
        Log.d(TAG, "setupButton");

        etMonth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDialogMonth();
            }
        });

        etStartDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDialogStartDate();
            }
        });

        etEndDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDialogEndDate();
            }
        });

        btnProcess.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                validateProcess();
            }
        });
    }

    /**
     * Shows the message for the code and closes the progress dialog.
     */
    public void showError(String code) {
        AlerterHelper.showError(WRReportActivity.this, ZalmedorApplication.getInstance().getMessage(code));
        ZalmedorApplication.getInstance().stopProgressDialog(WRReportActivity.this, progressDialog);
    }

    /**
     * Runs on the UI thread after the file content arrives. It stores the base64 content in
     * Firestore, decodes it to an .xls file in public Documents, opens it two seconds later and
     * resets the form. Any exception ends the method and leaves the form as it was.
     */
    public void syncData() {
        Log.d(TAG, "syncData");
        try {

            // First segment of the Firestore path.
            cloudAppName = "revo";
            if (mDataCompanyWR.getAppId() == 1) {
                cloudAppName = "revo";
            }

            // Company, device and user ids become path segments below.
            companyIdText = String.valueOf(mDataCompanyWR.getCompanyId());
            cloudDeviceId = mDataCompanyWR.getCloudId();
            String cloudUserId = mDataUserWR.getUserId();

            // One clock reading feeds all three formats, so the day document, the data document id
            // and the file name stamp agree.
            AbstractDateTime dateTime = Tools.getLocalDateTime();
            String dateYmd = dateTime.toString("yyyy-MM-dd");
            String dateYmdHis = dateTime.toString("yyyyMMddHHmmss");
            String dataDateTime = dateTime.toString("yyyy-MM-dd HH:mm:ss");

            // Device time at download, stored next to the server's timestamp.
            Timestamp dataDateAndTimestamp = new Timestamp(Tools.stringToDate(dataDateTime));


            // A reply without file_content throws here, so nothing is stored or written.
            String fileContent = fileResponse.getString("file_content");

            // Path wrs/{app}/companys/{company}/devices/{cloud
            // id}/users/{user}/reports/{yyyy-MM-dd}/data/{yyyyMMddHHmmss}, one document per
            // download, grouped by day.
            reportDocument = db
                    .collection("wrs")
                    .document(cloudAppName)
                    .collection("companys")
                    .document(companyIdText)
                    .collection("devices")
                    .document(cloudDeviceId)
                    .collection("users")
                    .document(cloudUserId)
                    .collection("reports")
                    .document(dateYmd)
                    .collection("data")
                    .document(dateYmdHis);
            Map<String, Object> reportMapSettings = new HashMap<>();
            // Server time is set by Firestore on write; set with merge is asynchronous and the
            // file below is written without waiting for it.
            reportMapSettings.put("created_at", FieldValue.serverTimestamp());
            reportMapSettings.put("data_date_time", dataDateAndTimestamp);
            reportMapSettings.put("file_content", fileContent);
            reportDocument.set(reportMapSettings, SetOptions.merge());

            // FioWirelessReport folder under the shared Documents directory.
            File wrReportDir = new File(
                    Environment.getExternalStoragePublicDirectory(
                            Environment.DIRECTORY_DOCUMENTS), "FioWirelessReport");

            if (!wrReportDir.exists()) {
                // A failed mkdirs only warns; the write below then fails and shows the
                // download-failed warning.
                if (!wrReportDir.mkdirs()) {
                    AlerterHelper.showWarning(WRReportActivity.this, getString(R.string.wr_report_download_directory_error));
                }
            }

            //file name
            String fileNameString = mSerialNumber + "_" + mStartDate + "_" + mEndDate + "_" + getString(R.string.wr_report_file_name) + "_" + dateYmdHis + ".xls";
            String fileNameStringOld = "reports_" + dateYmdHis + ".xls";
            // Name is serial, start date, end date, a localized label and the second-level stamp,
            // e.g. "S1_<start>_<end>_<label>_<stamp>.xls".
            final File reportFile = new File(wrReportDir, fileNameString);

            // Same name recurs only within the same second; the older file is removed first.
            if (reportFile.exists()) {
                reportFile.delete();
            }

            // Try-with-resources closes the stream. Invalid base64 makes decode throw; the catch
            // warns and returns before the viewer and the form reset.
            try (FileOutputStream fileOutputStream = new FileOutputStream(reportFile)) {
                byte[] decodedString = Base64.decode(fileContent, Base64.DEFAULT);
                fileOutputStream.write(decodedString);
                fileOutputStream.flush();

                AlerterHelper.showSuccess(WRReportActivity.this, getString(R.string.wr_report_download_success));

            } catch (Exception e) {
                e.printStackTrace();
                AlerterHelper.showWarning(WRReportActivity.this, getString(R.string.wr_report_download_failed));
                return;
            }
            // Opens the saved file two seconds later through uiHandler; leaving the screen removes
            // this post.
            uiHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        Uri uriParse = Uri.parse(reportFile.getAbsolutePath());
                        Uri uriFile = Uri.fromFile(reportFile);

                        Log.d(TAG, "uriParse = > " + uriParse);
                        Log.d(TAG, "uriFile = > " + uriFile);

                        Intent backInt = new Intent(Intent.ACTION_VIEW);
                        backInt.setDataAndType(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? FileProvider.getUriForFile(getApplicationContext(), getPackageName() + ".provider", reportFile) : uriFile, "application/*").addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                        // Starts only if some installed app can handle the intent, so a missing
                        // viewer causes no crash.
                        if (backInt.resolveActivity(getPackageManager()) != null) {
                            startActivity(backInt);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }, 2000);


            // Returns the form to its starting state, as in initComponent, so the next report
            // needs fresh picks.
            isShowLinearLayout(lytStartDate, false);
            isShowLinearLayout(lytEndDate, false);
            viewLineMonth.setVisibility(View.GONE);
            etMonth.setText(R.string.choose_month);
            etStartDate.setText(R.string.start_date);
            etEndDate.setText(R.string.end_date);

            mDateOption = 0;
            mStartDate = "";
            mEndDate = "";
            mStrSelectedMonth = "";
            mStrSelectedStartDate = "";
            mStrSelectedEndDate = "";


        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }
}
