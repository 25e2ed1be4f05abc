/*
 * Shows one employee's attendance summary, fetched from a desktop server on the local network,
 * copies the result into Firestore, and can save the rendered report as a JPEG. onCreate reads the
 * stored company and user data to build the server base URL, signs in to Firebase anonymously when
 * no user exists, wires the views and then pings the server. Only a successful ping leads to
 * loadData, which posts the encoded date range to summary_report/list; showSuccessfulLoadData then
 * fills the summary card, hiding leave rows that have no value, and syncData writes the same
 * record under the company and employee documents that initFirestore upserts. The filter state
 * lives in jsonObjectFilter, mStartDate and mEndDate, starts at today, and is saved to preferences
 * each time checkFilter runs. Each failure path goes through showError and failureData, which hide
 * the report and show the card that opens the offline-mode screen.
 */
package com.zalmedor.io.ui.desktop.modules.report;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.StrictMode;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.OkHttpResponseListener;
import com.balysv.materialripple.MaterialRippleLayout;
import com.zalmedor.io.ZalmedorApplication;
import com.zalmedor.io.R;
import com.zalmedor.io.data.local.PreferencesHelper;
import com.zalmedor.io.data.model.DataCompanyDesktop;
import com.zalmedor.io.data.model.DataUserDesktop;
import com.zalmedor.io.data.model.DesktopSummaryReportRecordsData;
import com.zalmedor.io.data.remote.FinService;
import com.zalmedor.io.ui.base.BaseActivity;
import com.zalmedor.io.ui.desktop.modules.scanlog.DesktopFilterActivity;
import com.zalmedor.io.util.AlerterHelper;
import com.zalmedor.io.util.DialogFactory;
import com.zalmedor.io.util.Fin;
import com.zalmedor.io.util.Tools;
import com.zalmedor.io.util.UnsafeOkHttpClient;
import com.zalmedor.io.util.ViewAnimation;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.firebase.Timestamp;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.FieldValue;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.SetOptions;
import com.google.gson.Gson;
import com.mikhaellopez.circularimageview.CircularImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Response;

import org.joda.time.DateTime;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All state is held in instance fields that the click handlers, activity results and network
 * callbacks read and change, so the setup order in onCreate decides which fields are ready when
 * each of them runs.
 */
public class DesktopSummaryReportActivity extends BaseActivity {

    /**
     * Request code used when opening the offline-mode screen; onActivityResult treats RESULT_OK
     * for it as saved data, shows a success alert and reloads with checkPing(3).
     */
    private static final int DETAIL_REQUEST = 1;
    /**
     * Request code for the filter screen; its RESULT_OK reply carries the filter JSON as a string
     * under the "filter" extra.
     */
    private static final int FILTER_REQUEST = 2;

    private static final String TAG = DesktopSummaryReportActivity.class.getSimpleName();
    /**
     * Whether the more-options menu is open; toggleFabMode stores the value returned by
     * ViewAnimation.rotateFab here and shows or hides the option rows and the backdrop to match.
     */
    private boolean rotate = false;
    /**
     * Request code passed with the startup permission request.
     */
    final int defaultCode = 1;
    /**
     * Requested together in onCreate when hasPermissions reports that any one of them is not
     * granted.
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
            Manifest.permission.RECORD_AUDIO,
    };
    private View lytMoreFilter, lytMoreAbout, lytMoreRefresh, backDrop;
    private LinearLayout lytNoData, lytNoInternet, lytMain, lytAction;
    private Button btnRetry;

    private CircularImageView mPhoto;
    /**
     * Summary card texts, all filled in one pass by showSuccessfulLoadData.
     */
    private TextView tvName, tvJobTitleLocation, tvPinNik, tvDate, tvAttendance, tvComeLate, tvHomeEarly, tvOverBreak, tvOvertime, tvHoliday;
    /**
     * One text and one row per leave category, numbered 1 to 19 in the same order as the izin
     * values of the report data; row N is hidden when value N is empty or "0".
     */
    private TextView tvLeave1, tvLeave2, tvLeave3, tvLeave4, tvLeave5, tvLeave6, tvLeave7, tvLeave8, tvLeave9, tvLeave10,
            tvLeave11, tvLeave12, tvLeave13, tvLeave14, tvLeave15, tvLeave16, tvLeave17, tvLeave18, tvLeave19;
    /**
     * Wraps the whole leave section; hidden only when all 19 leave rows were hidden for the
     * current result.
     */
    private LinearLayout lytLeaveData;
    private LinearLayout lytLeave1, lytLeave2, lytLeave3, lytLeave4, lytLeave5, lytLeave6, lytLeave7, lytLeave8, lytLeave9, lytLeave10,
            lytLeave11, lytLeave12, lytLeave13, lytLeave14, lytLeave15, lytLeave16, lytLeave17, lytLeave18, lytLeave19;
    /**
     * cvFirebaseInfo is shown on the error paths and its detail icon opens offline mode; cvMain
     * holds the report and is shown only after a reply with a non-empty data object.
     */
    private CardView cvFirebaseInfo, cvMain;
    private TextView tvFirebaseInfo, tvFilter;
    private ImageView imgClearFilter, imgFilterDetail, imgFilter, imgFirebaseDetail;
    /**
     * Saves lytMain as a JPEG through saveBitMap.
     */
    private MaterialRippleLayout btnDownloadJpg;

    /**
     * Server settings copied from the stored company data in initData; endPoint is built from
     * ipAddress and port and must be set before initComponent creates finService.
     */
    private int appId = 1;
    private String ipAddress = "", endPoint = "", ipAddressWifi = "";
    private int port = 80;
    /**
     * Reset to false at the start of each checkPing and set to true only when the ping reply
     * reports success.
     */
    private boolean connectionStatus = false;

    private PreferencesHelper mPreferencesHelper;
    private Bundle mBundle;
    private ActionBar actionBar;
    private ProgressDialog mProgressDialog;

    private FinService finService;
    /**
     * Current filter as JSON with at least a filter key; replaced by the filter screen's reply or
     * rebuilt by checkFilter(0), and written to preferences on every checkFilter call.
     */
    private JSONObject jsonObjectFilter;

    /**
     * mFilter is 1 when a custom range from the filter screen is active and 0 when the report
     * covers today; mFilterDate is written as filter_date into the default filter JSON.
     */
    private Integer mFilter = 0, mFilterDate = 0;
    /**
     * Range bounds as yyyy-MM-dd strings; sent to summary_report/list, stored with the Firestore
     * copy and parsed by DateTime.parse for the date label.
     */
    private String mStartDate, mEndDate;
    private DesktopSummaryReportRecordsData mData;
    /**
     * User and company records read from preferences in initData; the PIN, company id and app id
     * taken from them key both the server requests and the Firestore paths.
     */
    private DataUserDesktop mDataUserDesktop;
    private DataCompanyDesktop mDataCompanyDesktop;

    private FirebaseAuth mAuth;
    private FirebaseFirestore db;
    /**
     * Built by initFirestore and syncData from appCollection, companyId and pin.
     */
    DocumentReference companyDoc, employeeDoc, summaryReportDoc;
    private List<Date> mDates;
    /**
     * Firestore path segments; they stay empty until initFirestore runs with a signed-in user, and
     * syncData reuses them for the report document.
     */
    String appCollection = "", companyId = "", pin = "";

    /**
     * Returns false at the first permission that is not granted. Below Android M, or when context
     * or permissions is null, the loop is skipped and the result is true, because runtime grants
     * only exist from M on; an empty list also gives true.
     */
    public static boolean hasPermissions(Context context, String... permissions) {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M && context != null && permissions != null) {
            for (String permission : permissions) {
                if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * With filterFlag 1 it reads jsonObjectFilter as set by onActivityResult: a filter value of 1
     * takes start_date and end_date from it and marks the filter as active, any other value falls
     * back to today for both bounds. Any other flag rebuilds jsonObjectFilter as the default with
     * filter 0 and filter_date. Either way the JSON is saved with setFilterAttendanceList, so
     * mPreferencesHelper must already exist.
     */
    private void checkFilter(Integer filterFlag) {
        if (filterFlag.equals(1)) {
            Log.d(TAG, "jsonObjectFilter FILTER_REQUEST => " + jsonObjectFilter.toString());
            try {
                mFilter = jsonObjectFilter.getInt("filter");
                if (mFilter.equals(1)) {
                    tvFilter.setText(getString(R.string.filtered_data));
                    imgClearFilter.setVisibility(View.VISIBLE);
                    imgFilter.setColorFilter(ContextCompat.getColor(this, R.color.colorPrimary));
                    Log.d(TAG, "mFilter => " + mFilter);
                    // If start_date or end_date is missing, getString throws and the catch only
                    // prints, after the label and icons have already switched to the filtered
                    // look; a missing end_date leaves mEndDate at its earlier value while
                    // mStartDate is updated.
                    mStartDate = jsonObjectFilter.getString("start_date");
                    mEndDate = jsonObjectFilter.getString("end_date");
                } else {
                    tvFilter.setText(getString(R.string.today));
                    imgClearFilter.setVisibility(View.GONE);
                    imgFilter.setColorFilter(ContextCompat.getColor(this, R.color.background_holo_light));
                    Log.d(TAG, "mFilter => " + mFilter);
                    // Both bounds are today's local date, so the request covers a single day and
                    // the date label shows just that one day.
                    mStartDate = Tools.getLocalDateTime().toString("yyyy-MM-dd");
                    mEndDate = Tools.getLocalDateTime().toString("yyyy-MM-dd");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            mFilter = 0;
            tvFilter.setText(getString(R.string.today));
            imgClearFilter.setVisibility(View.GONE);
            imgFilter.setColorFilter(ContextCompat.getColor(this, R.color.background_holo_light));
            // A new object is built rather than the old one edited, so clearing the filter also
            // drops any earlier start_date and end_date keys.
            jsonObjectFilter = new JSONObject();
            try {
                jsonObjectFilter.put("filter", mFilter);
                jsonObjectFilter.put("filter_date", mFilterDate);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            mStartDate = Tools.getLocalDateTime().toString("yyyy-MM-dd");
            mEndDate = Tools.getLocalDateTime().toString("yyyy-MM-dd");
        }
        Log.d(TAG, "checkFilter => " + jsonObjectFilter.toString());
        // Saved on every path, including the filtered one, so the stored filter always matches the
        // dates used by the next load.
        mPreferencesHelper.setFilterAttendanceList(jsonObjectFilter.toString());
        Log.d(TAG, "setFilterAttendanceList => " + mPreferencesHelper.getFilterAttendanceList());
    }

    /**
     * Code 1 shows the generic error, closes the dialog and shows the no-internet view; code 2
     * only shows the error; code 3 closes the dialog, hides the no-data view and shows the
     * no-internet view. Every code, including any other value, then shows the offline-mode card
     * and hides the report and its action row. Each call in this class passes 3, right after its
     * own showError or warning, so no second message is shown.
     */
    private void failureData(Integer code) {
        if (code.equals(1)) {
            showError("IO_APK_0");
            stopProgressDialog();
            setLytNoInternet(true);
        } else if (code.equals(2)) {
            showError("IO_APK_0");
        } else if (code.equals(3)) {
            stopProgressDialog();
            setLytNoData(false);
            setLytNoInternet(true);
        }
        isShowCardView(cvFirebaseInfo, true);
        isShowCardView(cvMain, false);
        isShowLinearLayout(lytAction, false);
    }

    /**
     * Opens the filter screen for FILTER_REQUEST; its reply comes back through onActivityResult,
     * which applies it and reloads.
     */
    private void filterDetail() {
        DesktopFilterActivity.navigate(this, 2, FILTER_REQUEST);
    }

    /**
     * Renders the view into a new ARGB_8888 bitmap of its current size: the view's background
     * first, or plain white when it has none so the image gets an opaque base, then the view
     * itself on top. The view must already be laid out, because createBitmap rejects a width or
     * height of 0.
     */
    private Bitmap getBitmapFromView(View v) {
        Bitmap returnedBitmap = Bitmap.createBitmap(
                v.getWidth(),
                v.getHeight(),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(returnedBitmap);

        Drawable bgDrawable = v.getBackground();
        if (bgDrawable != null)
            bgDrawable.draw(canvas);
        else
            canvas.drawColor(Color.WHITE);
        v.draw(canvas);
        return returnedBitmap;
    }


    /**
     * Needs endPoint from initData, since finService is built from it straight away, and
     * mPreferencesHelper, since checkFilter saves to it. It looks up every view, hides the offline
     * card, the report card and the action row until a load decides what to show, wires the retry,
     * clear-filter, filter, menu, offline-mode and download controls, and ends with checkFilter(0)
     * so the first load asks for today.
     */
    private void initComponent(Bundle savedInstanceState) {
        finService = FinService.Creator.newFinServiceDesktop(endPoint);
        DialogFactory dialogFactory = new DialogFactory();
        mProgressDialog = DialogFactory.createProgressDialog(this, getString(R.string.loading));
        lytNoData = findViewById(R.id.lyt_no_data);
        lytNoInternet = findViewById(R.id.lyt_no_internet);
        btnRetry = findViewById(R.id.btn_retry);
        cvMain = findViewById(R.id.cv_main);
        lytMain = findViewById(R.id.lyt_main);
        lytAction = findViewById(R.id.lyt_action);
        tvFilter = findViewById(R.id.tv_filter);
        imgClearFilter = findViewById(R.id.img_clear_filter);
        imgFilter = findViewById(R.id.img_filter);
        imgFilterDetail = findViewById(R.id.img_filter_detail);
        cvFirebaseInfo = findViewById(R.id.cv_firebase_info);
        tvFirebaseInfo = findViewById(R.id.tv_firebase_info);
        imgFirebaseDetail = findViewById(R.id.img_firebase_detail);
        mPhoto = findViewById(R.id.img_photo);
        tvName = findViewById(R.id.tv_name);
        tvJobTitleLocation = findViewById(R.id.tv_job_title_location);
        tvPinNik = findViewById(R.id.tv_pin_nik);
        tvDate = findViewById(R.id.tv_date);
        tvAttendance = findViewById(R.id.tv_attendance);
        tvComeLate = findViewById(R.id.tv_come_late);
        tvHomeEarly = findViewById(R.id.tv_home_early);
        tvOverBreak = findViewById(R.id.tv_over_break);
        tvOvertime = findViewById(R.id.tv_overtime);
        tvHoliday = findViewById(R.id.tv_holiday);
        lytLeaveData = findViewById(R.id.lyt_leave_data);
        lytLeave1 = findViewById(R.id.lyt_leave_1);
        lytLeave2 = findViewById(R.id.lyt_leave_2);
        lytLeave3 = findViewById(R.id.lyt_leave_3);
        lytLeave4 = findViewById(R.id.lyt_leave_4);
        lytLeave5 = findViewById(R.id.lyt_leave_5);
        lytLeave6 = findViewById(R.id.lyt_leave_6);
        lytLeave7 = findViewById(R.id.lyt_leave_7);
        lytLeave8 = findViewById(R.id.lyt_leave_8);
        lytLeave9 = findViewById(R.id.lyt_leave_9);
        lytLeave10 = findViewById(R.id.lyt_leave_10);
        lytLeave11 = findViewById(R.id.lyt_leave_11);
        lytLeave12 = findViewById(R.id.lyt_leave_12);
        lytLeave13 = findViewById(R.id.lyt_leave_13);
        lytLeave14 = findViewById(R.id.lyt_leave_14);
        lytLeave15 = findViewById(R.id.lyt_leave_15);
        lytLeave16 = findViewById(R.id.lyt_leave_16);
        lytLeave17 = findViewById(R.id.lyt_leave_17);
        lytLeave18 = findViewById(R.id.lyt_leave_18);
        lytLeave19 = findViewById(R.id.lyt_leave_19);
        tvLeave1 = findViewById(R.id.tv_leave_1);
        tvLeave2 = findViewById(R.id.tv_leave_2);
        tvLeave3 = findViewById(R.id.tv_leave_3);
        tvLeave4 = findViewById(R.id.tv_leave_4);
        tvLeave5 = findViewById(R.id.tv_leave_5);
        tvLeave6 = findViewById(R.id.tv_leave_6);
        tvLeave7 = findViewById(R.id.tv_leave_7);
        tvLeave8 = findViewById(R.id.tv_leave_8);
        tvLeave9 = findViewById(R.id.tv_leave_9);
        tvLeave10 = findViewById(R.id.tv_leave_10);
        tvLeave11 = findViewById(R.id.tv_leave_11);
        tvLeave12 = findViewById(R.id.tv_leave_12);
        tvLeave13 = findViewById(R.id.tv_leave_13);
        tvLeave14 = findViewById(R.id.tv_leave_14);
        tvLeave15 = findViewById(R.id.tv_leave_15);
        tvLeave16 = findViewById(R.id.tv_leave_16);
        tvLeave17 = findViewById(R.id.tv_leave_17);
        tvLeave18 = findViewById(R.id.tv_leave_18);
        tvLeave19 = findViewById(R.id.tv_leave_19);
        btnDownloadJpg = findViewById(R.id.btn_download_jpg);

        // The info card text embeds the screen's own title string through the format resource.
        tvFirebaseInfo.setText(getString(R.string.desktop_firebase_info_1, getString(R.string.desktop_services_summary_report)));

        // Everything starts hidden; later either showSuccessfulLoadData or failureData reveals the
        // matching views.
        isShowCardView(cvFirebaseInfo, false);
        isShowCardView(cvMain, false);
        isShowLinearLayout(lytAction, false);

        btnRetry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Retry pings first; code 3 makes a successful ping reset the views through
                // refreshData before loading.
                checkPing(3);
            }
        });

        imgClearFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The default filter and today's dates are set and saved before the reload, so the
                // request uses the cleared range.
                checkFilter(0);
                checkPing(3);
            }
        });

        imgFilterDetail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                filterDetail();
            }
        });

        setupFabMore();

        imgFirebaseDetail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openDesktopSummaryReportOfflineMode();
            }
        });

        setupButton();

        // Sets today's range and the default filter before onCreate's first checkPing, because
        // loadData sends mStartDate and mEndDate.
        checkFilter(0);
    }

    /**
     * Loads the stored user and company data, builds endPoint from the company's IP address and
     * port, and starts anonymous Firebase sign-in when there is no current user. Any exception is
     * printed and swallowed, so later steps run with whatever fields were set; a failed company
     * read, for example, leaves ipAddress empty, and checkPing then sends nothing.
     */
    private void initData() {
        try {
            mPreferencesHelper = new PreferencesHelper(getApplicationContext());

            mDataUserDesktop = Fin.getDataUserDesktop(mPreferencesHelper);
            mDataCompanyDesktop = Fin.getDataCompanyDesktop(mPreferencesHelper);

            try {
                // The stored remote config is parsed only to be logged; a malformed value is
                // printed and otherwise ignored.
                JSONObject jsonObjectFrcConfig = new JSONObject(mPreferencesHelper.getFrcConfig());
                Log.d(TAG, "jsonObjectFrcConfig => " + jsonObjectFrcConfig);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            mBundle = getIntent().getExtras();
            if (mBundle != null && mBundle.size() > 0) {
                Log.d(TAG, "initData clickFrom => " + mBundle.getString("clickFrom"));
            }

            appId = mDataCompanyDesktop.getAppId();
            ipAddress = mDataCompanyDesktop.getIpAddress();
            port = mDataCompanyDesktop.getPort();
            endPoint = "http://" + ipAddress + ":" + port + "/";

            Log.d(TAG, "appId => " + appId);
            Log.d(TAG, "ipAddress => " + ipAddress);
            Log.d(TAG, "port => " + port);
            Log.d(TAG, "endPoint => " + endPoint);

            // Sets a StrictMode policy for the calling thread that permits every operation, which
            // lifts the default checks, including the one on network access from the main thread.
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);

            mAuth = FirebaseAuth.getInstance();
            db = FirebaseFirestore.getInstance();

            // Signs in only when no user exists; both outcomes call initFirestore, which writes
            // nothing when given null. When a user already exists, the onStart call to
            // initFirestore does the Firestore setup instead.
            if (mAuth.getCurrentUser() == null) {
                mAuth.signInAnonymously()
                        .addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
                            @Override
                            public void onComplete(@NonNull Task<AuthResult> task) {
                                if (task.isSuccessful()) {
                                    Log.d(TAG, "signInAnonymously:success");
                                    FirebaseUser firebaseUser = mAuth.getCurrentUser();
                                    initFirestore(firebaseUser);
                                } else {
                                    Log.w(TAG, "signInAnonymously:failure", task.getException());
                                    initFirestore(null);
                                }
                            }
                        });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The up arrow enabled here is handled in onOptionsItemSelected as a back press.
     */
    private void initToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setTitle(getString(R.string.desktop_services_summary_report));
        Tools.systemBarLolipop(this);
    }

    /**
     * Posts the app id, PIN, device id and current range as one JSON string, passed through
     * Fin.encodeData, to summary_report/list, using a client built with 15, 60 and 60 as its
     * timeout arguments. A body that cannot be read or parsed, or a reply whose success is false,
     * ends in showError followed by failureData(3); a successful reply goes to
     * showSuccessfulLoadData.
     */
    private void loadData() {
        Log.d(TAG, "loadData");
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("app_id", appId);
            jsonObject.put("pin", mDataUserDesktop.getPin());
            // The same Android ID fills both the imei and the android_id keys.
            jsonObject.put("imei", Tools.getAndroidID(this));
            jsonObject.put("android_id", Tools.getAndroidID(this));
            jsonObject.put("start_date", mStartDate);
            jsonObject.put("end_date", mEndDate);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.d(TAG, "data original prepared");
        String dataValue = Fin.encodeData(jsonObject.toString());
        Log.d(TAG, "data encoded => length " + dataValue.length());

        // The dialog stays up until a reply path closes it, through showSuccessfulLoadData,
        // showError or failureData.
        ZalmedorApplication.getInstance().showProgressDialog(mProgressDialog);

        AndroidNetworking.post(endPoint + "summary_report/list")
                .addStringBody(dataValue)
                .setOkHttpClient(UnsafeOkHttpClient.getUnsafeOkHttpClientCustom(15, 60, 60))
                .setTag("checkSummaryReport")
                .setPriority(Priority.HIGH)
                .build()
                .getAsOkHttpResponse(new OkHttpResponseListener() {
                    @Override
                    public void onResponse(Response response) {
                        Log.d(TAG, "response => " + response.toString());
                        String resString = null;
                        try {
                            // An OkHttp body can be consumed only once, so the text is kept in
                            // resString for both logging and decoding.
                            resString = response.body().string();
                        } catch (IOException e) {
                            showError("IO_DESKTOP_1");
                            failureData(3);
                            return;
                        }
                        Log.d(TAG, "response.body => " + resString);
                        try {
                            // The reply is decoded the same way the request was encoded before it
                            // is parsed; a missing success, logout or error_code key throws
                            // JSONException and ends as IO_APK_2.
                            String dataResDecoded = Fin.decodeData(resString);
                            JSONObject jsonResDecoded = new JSONObject(dataResDecoded);
                            Log.d(TAG, "jsonResDecoded => " + jsonResDecoded.toString());
                            boolean success = jsonResDecoded.getBoolean("success");

                            if (success) {
                                // A logout value of "1" starts autoLogout, but the data is still
                                // shown right after it.
                                if (jsonResDecoded.getString("logout").equals("1")) {
                                    autoLogout(mPreferencesHelper);
                                }
                                showSuccessfulLoadData(jsonResDecoded);
                            } else {
                                // The server's own error code is looked up and shown instead of a
                                // local one.
                                String errorCode = jsonResDecoded.getString("error_code");
                                showError(errorCode);
                                failureData(3);
                            }
                        } catch (JSONException e) {
                            showError("IO_APK_2");
                            failureData(3);
                        }
                    }

                    @Override
                    public void onError(ANError anError) {
                        showError("IO_DESKTOP_1");
                        Log.d(TAG, "response error => " + anError.getResponse());
                        failureData(3);
                    }
                });
    }

    /**
     * Resets every visibility before loading: status views hidden, report hidden, and the leave
     * section plus all 19 rows shown again. This is needed because showSuccessfulLoadData only
     * ever hides rows, so without it rows hidden for one result would stay hidden for the next.
     */
    private void refreshData() {
        setLytNoData(false);
        setLytNoInternet(false);

        isShowCardView(cvFirebaseInfo, false);
        isShowCardView(cvMain, false);
        isShowLinearLayout(lytAction, false);

        isShowLinearLayout(lytLeaveData, true);
        isShowLinearLayout(lytLeave1, true);
        isShowLinearLayout(lytLeave2, true);
        isShowLinearLayout(lytLeave3, true);
        isShowLinearLayout(lytLeave4, true);
        isShowLinearLayout(lytLeave5, true);
        isShowLinearLayout(lytLeave6, true);
        isShowLinearLayout(lytLeave7, true);
        isShowLinearLayout(lytLeave8, true);
        isShowLinearLayout(lytLeave9, true);
        isShowLinearLayout(lytLeave10, true);
        isShowLinearLayout(lytLeave11, true);
        isShowLinearLayout(lytLeave12, true);
        isShowLinearLayout(lytLeave13, true);
        isShowLinearLayout(lytLeave14, true);
        isShowLinearLayout(lytLeave15, true);
        isShowLinearLayout(lytLeave16, true);
        isShowLinearLayout(lytLeave17, true);
        isShowLinearLayout(lytLeave18, true);
        isShowLinearLayout(lytLeave19, true);

        loadData();
    }

    /**
     * Writes v as a JPEG named after the current time in milliseconds into a fio_screenshots
     * folder under the public Pictures directory, then opens it in a viewer two seconds later.
     * Returns null only when the folder cannot be created; after a write error it still returns
     * the File and still passes its path to the media scanner.
     */
    private File saveBitMap(Context context, View v) {
        File imageFile = null;
        File myDir = new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES), "fio_screenshots");
        if (!myDir.exists()) {
            boolean mkdirs = myDir.mkdirs();
            if (!mkdirs) {
                AlerterHelper.showError(this, getString(R.string.payslip_detail_btn_jpg_error_1));
                return null;
            }
        }
        // Millisecond names keep repeated saves from overwriting each other unless two happen
        // within the same millisecond.
        String path = myDir.getPath() + File.separator + System.currentTimeMillis() + ".jpg";
        imageFile = new File(path);
        Bitmap b = getBitmapFromView(v);
        try {
            imageFile.createNewFile();
            try (FileOutputStream fileOutputStream = new FileOutputStream(imageFile)) {
                // Quality 100 is the highest JPEG setting; try-with-resources closes the stream
                // after the flush.
                b.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
                fileOutputStream.flush();
            }

            AlerterHelper.showSuccess(this, getString(R.string.payslip_detail_btn_jpg_success));

            final File finalImageFile = imageFile;
            // A no-argument Handler binds to the calling thread's looper, which is the main thread
            // here because this runs from a click; the 2000 ms delay lets the success alert show
            // before the viewer opens.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        // uriParse is only logged; the intent uses either the FileProvider URI or
                        // uriFile.
                        Uri uriParse = Uri.parse(finalImageFile.getAbsolutePath());
                        Uri uriFile = Uri.fromFile(finalImageFile);
                        Log.d(TAG, "uriParse = > " + uriParse);
                        Log.d(TAG, "uriFile = > " + uriFile);

                        Intent shareFileIntent = new Intent(Intent.ACTION_VIEW)
                                .setDataAndType(
                                        Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ?
                                                FileProvider.getUriForFile(getApplicationContext(),
                                                        getPackageName() + ".provider", finalImageFile)
                                                : uriFile,
                                        "image/*"
                                )
                                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                        startActivity(shareFileIntent);

                    } catch (Exception e) {
                        e.getMessage();
                        e.printStackTrace();
                    }
                }
            }, 2000);
        } catch (IOException e) {
            e.printStackTrace();
            AlerterHelper.showError(this, getString(R.string.payslip_detail_btn_jpg_error_2));
        }
        // Runs after both success and a write error, so the scanner is asked about the path either
        // way.
        scanGallery(context, imageFile.getAbsolutePath());
        return imageFile;
    }

    /**
     * Asks the media scanner to index the file so gallery apps list it; the completion callback
     * does nothing and any exception is printed.
     */
    private void scanGallery(Context cntx, String path) {
        try {
            MediaScannerConnection.scanFile(cntx, new String[]{path}, null,
                    new MediaScannerConnection.OnScanCompletedListener() {
                        public void onScanCompleted(String path, Uri uri) {
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Captures lytMain rather than the whole window, so the saved image holds only the report
     * layout and what it contains.
     */
    private void setupButton() {
        Log.d(TAG, "setupButton");
        btnDownloadJpg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "btnDownloadJpg clicked");
                saveBitMap(getApplicationContext(), lytMain);
            }
        });
    }

    /**
     * rotateFab is given the opposite of the current state and its return value becomes the new
     * state; when open, the three option rows animate in and the backdrop catches outside taps,
     * and when closed they animate out and the backdrop is removed.
     */
    private void toggleFabMode(View v) {
        rotate = ViewAnimation.rotateFab(v, !rotate);
        if (rotate) {
            ViewAnimation.showIn(lytMoreRefresh);
            ViewAnimation.showIn(lytMoreFilter);
            ViewAnimation.showIn(lytMoreAbout);
            backDrop.setVisibility(View.VISIBLE);
        } else {
            ViewAnimation.showOut(lytMoreRefresh);
            ViewAnimation.showOut(lytMoreFilter);
            ViewAnimation.showOut(lytMoreAbout);
            backDrop.setVisibility(View.GONE);
        }
    }

    /**
     * Checks that the phone is on the same network as the desktop server, then posts the encoded
     * app id, PIN and device id to ping with a client built with 2, 2 and 2 as timeout arguments.
     * On success, code 2 calls loadData directly and code 3 calls refreshData, which resets the
     * views and then loads; any other code only closes the dialog. When ipAddress is empty nothing
     * is sent and failureData is not called, so the screen keeps its current state.
     */
    public void checkPing(int code) {
        Log.d(TAG, "checkPing");

        connectionStatus = false;
        // The offline card is hidden up front; every failure path below shows it again.
        isShowCardView(cvFirebaseInfo, false);

        if (!ipAddress.isEmpty()) {
            boolean checkSameNetworkDesktop = Tools.checkSameNetworkDesktop(this, ipAddress);
            Log.d(TAG, "checkSameNetworkDesktop => " + checkSameNetworkDesktop);

            if (checkSameNetworkDesktop) {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("app_id", appId);
                    jsonObject.put("pin", mDataUserDesktop.getPin());
                    jsonObject.put("imei", Tools.getAndroidID(this));
                    jsonObject.put("android_id", Tools.getAndroidID(this));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Log.d(TAG, "data original checkPing prepared");
                String dataValue = Fin.encodeData(jsonObject.toString());
                Log.d(TAG, "data encoded checkPing => length " + dataValue.length());

                ZalmedorApplication.getInstance().showProgressDialog(mProgressDialog);

                AndroidNetworking.post(endPoint + "ping")
                        .addStringBody(dataValue)
                        .setOkHttpClient(UnsafeOkHttpClient.getUnsafeOkHttpClientCustom(2, 2, 2))
                        .setTag("checkPing")
                        .setPriority(Priority.HIGH)
                        .build()
                        .getAsOkHttpResponse(new OkHttpResponseListener() {
                            @Override
                            public void onResponse(Response response) {
                                Log.d(TAG, "response => " + response.toString());
                                String resString = null;
                                try {
                                    resString = response.body().string();
                                } catch (IOException e) {
                                    showError("IO_DESKTOP_1");
                                    failureData(3);
                                    return;
                                }
                                Log.d(TAG, "response.body => " + resString);
                                try {
                                    String dataResDecoded = Fin.decodeData(resString);
                                    JSONObject jsonResDecoded = new JSONObject(dataResDecoded);
                                    Log.d(TAG, "jsonResDecoded => " + jsonResDecoded.toString());
                                    boolean success = jsonResDecoded.getBoolean("success");

                                    if (success) {
                                        // Closed here because loadData and refreshData open the
                                        // same dialog again straight away.
                                        ZalmedorApplication.getInstance().stopProgressDialog(DesktopSummaryReportActivity.this, mProgressDialog);
                                        connectionStatus = true;
                                        if (code == 2) {
                                            loadData();
                                        } else if (code == 3) {
                                            refreshData();
                                        }
                                    } else {
                                        String errorCode = jsonResDecoded.getString("error_code");
                                        showError(errorCode);
                                        failureData(3);
                                    }
                                } catch (JSONException e) {
                                    showError("IO_APK_2");
                                    failureData(3);
                                }
                            }

                            @Override
                            public void onError(ANError anError) {
                                showError("IO_DESKTOP_1");
                                Log.d(TAG, "response error => " + anError.getResponse());
                                failureData(3);
                            }
                        });
            } else {
                // On a different network the server is not contacted; the warning replaces
                // showError and failureData shows the offline state.
                AlerterHelper.showWarning(this, getString(R.string.desktop_network_not_the_same));
                failureData(3);
            }
        }

    }

    /**
     * Does nothing when firebaseUser is null. Otherwise it picks the app collection from the app
     * id, with 1, 2 and 3 mapped and any other id keeping the default set first, and upserts the
     * company and employee records under desktops, companys and employees with merge, so fields
     * absent from the maps keep their stored values. It also sets appCollection, companyId and
     * pin, which syncData needs for the report path.
     */
    public void initFirestore(FirebaseUser firebaseUser) {
        Log.d(TAG, "initFirestore");
        Log.d(TAG, "firebaseUser => " + firebaseUser);

        if (firebaseUser != null) {
            appCollection = "ftm";
            if (mDataCompanyDesktop.getAppId() == 1) {
                appCollection = "ftm";
            } else if (mDataCompanyDesktop.getAppId() == 2) {
                appCollection = "personnel";
            } else if (mDataCompanyDesktop.getAppId() == 3) {
                appCollection = "fone";
            }

            // The ids are turned into strings because Firestore document ids are strings.
            companyId = String.valueOf(mDataCompanyDesktop.getCompanyId());
            pin = String.valueOf(mDataUserDesktop.getPin());
            companyDoc = db.collection("desktops").document(appCollection)
                    .collection("companys").document(companyId);
            Map<String, Object> dataCompanyDesktop = new HashMap<>();
            dataCompanyDesktop.put("company_id", mDataCompanyDesktop.getCompanyId());
            dataCompanyDesktop.put("company_name", mDataCompanyDesktop.getCompanyName());
            dataCompanyDesktop.put("company_email", mDataCompanyDesktop.getCompanyEmail());
            dataCompanyDesktop.put("company_address", mDataCompanyDesktop.getCompanyAddress());
            dataCompanyDesktop.put("contact_name", mDataCompanyDesktop.getContactName());
            dataCompanyDesktop.put("emp_count", mDataCompanyDesktop.getEmpCount());
            dataCompanyDesktop.put("payroll", mDataCompanyDesktop.getPayroll());
            // The write is not awaited and its result is not observed here.
            companyDoc.set(dataCompanyDesktop, SetOptions.merge());

            employeeDoc = db.collection("desktops").document(appCollection)
                    .collection("companys").document(companyId)
                    .collection("employees").document(pin);
            Map<String, Object> dataUserDesktop = new HashMap<>();

            dataUserDesktop.put("pin", mDataUserDesktop.getPin());
            dataUserDesktop.put("nik", mDataUserDesktop.getNik());
            dataUserDesktop.put("nama", mDataUserDesktop.getNama());
            dataUserDesktop.put("jabatan", mDataUserDesktop.getJabatan());
            dataUserDesktop.put("departemen", mDataUserDesktop.getDepartemen());
            dataUserDesktop.put("kantor", mDataUserDesktop.getKantor());
            dataUserDesktop.put("jadwal_kerja", mDataUserDesktop.getJadwalKerja());
            dataUserDesktop.put("status_pegawai", mDataUserDesktop.getStatusPegawai());
            dataUserDesktop.put("tanggal_mulai_kerja", mDataUserDesktop.getTanggalMulaiKerja());
            dataUserDesktop.put("privilege", mDataUserDesktop.getPrivilege());
            dataUserDesktop.put("tempat_lahir", mDataUserDesktop.getTempatLahir());
            dataUserDesktop.put("tgl_lahir", mDataUserDesktop.getTglLahir());
            dataUserDesktop.put("no_telp", mDataUserDesktop.getNoTelp());
            dataUserDesktop.put("pendidikan_terakhir", mDataUserDesktop.getPendidikanTerakhir());
            dataUserDesktop.put("jenis_kelamin", mDataUserDesktop.getJenisKelamin());
            dataUserDesktop.put("golongan_darah", mDataUserDesktop.getGolonganDarah());
            dataUserDesktop.put("status_pernikahan", mDataUserDesktop.getStatusPernikahan());
            dataUserDesktop.put("nama_bank", mDataUserDesktop.getNamaBank());
            dataUserDesktop.put("nama_rekening", mDataUserDesktop.getNamaRekening());
            dataUserDesktop.put("no_rekening", mDataUserDesktop.getNoRekening());

            // Like the company write, this one is neither awaited nor checked.
            employeeDoc.set(dataUserDesktop, SetOptions.merge());
        }
    }

    /**
     * Both branches reload through checkPing(3), so the results of a detail save or a new filter
     * are fetched from the server again.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == DETAIL_REQUEST && resultCode == RESULT_OK) {
            AlerterHelper.showSuccess(this, getString(R.string.data_saved));
            checkPing(3);
        }

        if (requestCode == FILTER_REQUEST && resultCode == RESULT_OK) {
            // The filter screen returns its filter as a JSON string; it replaces jsonObjectFilter
            // before checkFilter(1) reads it. If the string is not valid JSON, the catch prints
            // it, checkFilter is skipped and the reload below runs with the previous range.
            String filter = data.getStringExtra("filter");
            try {
                jsonObjectFilter = new JSONObject(filter);
                Log.d(TAG, "FILTER_REQUEST => " + jsonObjectFilter.toString());
                checkFilter(1);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            checkPing(3);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

    }

    /**
     * Injection and the layout come first so that findViewById works. The permission request does
     * not block, so setup and the first ping continue while its dialog may be on screen. initData
     * must precede initComponent because of endPoint and the preferences, and checkPing(2) runs
     * last because it needs the views, the PIN and the default range.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activityComponent().inject(this);
        setContentView(R.layout.activity_desktop_summary_report);

        if (!hasPermissions(this, permissions)) {
            ActivityCompat.requestPermissions(this, permissions, defaultCode);
        }

        initData();
        initToolbar();
        initComponent(savedInstanceState);

        checkPing(2);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Only action_refresh from this menu is handled below; other items fall through to the
        // superclass.
        getMenuInflater().inflate(R.menu.menu_activity_my_attendance, menu);
        return true;
    }

    /**
     * Dismisses the progress dialog before the window goes away so it is not left attached to a
     * destroyed activity.
     */
    @Override
    protected void onDestroy() {
        stopProgressDialog();
        super.onDestroy();
    }

    /**
     * setIntent replaces the stored intent so that getIntent returns the new extras; a reload only
     * happens when those extras are non-empty.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        Log.d(TAG, "onNewIntent");

        mBundle = getIntent().getExtras();
        if (mBundle != null && mBundle.size() > 0) {
            Log.d(TAG, "onNewIntent clickFrom => " + mBundle.getString("clickFrom"));
            checkPing(3);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                onBackPressed();
                return true;
            case R.id.action_refresh:
                // A menu refresh takes the same ping-then-refreshData path as the retry button.
                checkPing(3);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Runs after onCreate each time the activity becomes visible, so the company and employee
     * records are rewritten on every start; while anonymous sign-in is still pending there is no
     * user, nothing is written, and the sign-in callback does it instead.
     */
    @Override
    public void onStart() {
        super.onStart();
        // Check auth on Activity start
        FirebaseUser currentUser = mAuth.getCurrentUser();
        initFirestore(currentUser);
    }

    /**
     * Opens offline mode for DETAIL_REQUEST; a RESULT_OK reply triggers a reload.
     */
    public void openDesktopSummaryReportOfflineMode() {
        Log.d(TAG, "openDesktopSummaryReportOfflineMode");
        DesktopSummaryReportOfflineModeActivity.navigate(DesktopSummaryReportActivity.this, DETAIL_REQUEST);
    }

    /**
     * GONE rather than INVISIBLE, so the hidden view also gives up its layout space.
     */
    public void setLytNoData(boolean show) {
        lytNoData.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public void setLytNoInternet(boolean show) {
        lytNoInternet.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * Finds the menu views, starts the three option rows hidden with the backdrop gone, and wires
     * each option. Each option's button and its card run the same action and then close the menu
     * through toggleFabMode(fab_more); tapping the backdrop closes it too. It must run before any
     * toggleFabMode call, because that method uses the row and backdrop fields set here.
     */
    public void setupFabMore() {
        backDrop = findViewById(R.id.back_drop);
        FloatingActionButton fab_refresh = findViewById(R.id.fab_refresh);
        FloatingActionButton fab_filter = findViewById(R.id.fab_filter);
        FloatingActionButton fab_about = findViewById(R.id.fab_about);
        FloatingActionButton fab_more = findViewById(R.id.fab_more);
        CardView cv_refresh = findViewById(R.id.cv_refresh);
        CardView cv_filter = findViewById(R.id.cv_filter);
        CardView cv_about = findViewById(R.id.cv_about);
        lytMoreRefresh = findViewById(R.id.lyt_more_refresh);
        lytMoreFilter = findViewById(R.id.lyt_more_filter);
        lytMoreAbout = findViewById(R.id.lyt_more_about);

        ViewAnimation.initShowOut(lytMoreRefresh);
        ViewAnimation.initShowOut(lytMoreFilter);
        ViewAnimation.initShowOut(lytMoreAbout);
        backDrop.setVisibility(View.GONE);

        fab_more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleFabMode(view);
            }
        });

        backDrop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // fab_more is passed rather than the backdrop, so the rotation animates the main
                // button.
                toggleFabMode(fab_more);
            }
        });

        fab_refresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                checkPing(3);
                toggleFabMode(fab_more);
            }
        });

        cv_refresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                checkPing(3);
                toggleFabMode(fab_more);
            }
        });

        fab_filter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                filterDetail();
                toggleFabMode(fab_more);
            }
        });

        cv_filter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                filterDetail();
                toggleFabMode(fab_more);
            }
        });

        fab_about.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The about dialog receives the screen title and TAG from this activity.
                ZalmedorApplication.showDialogAboutMenu(DesktopSummaryReportActivity.this, getString(R.string.desktop_services_summary_report), TAG);
                toggleFabMode(fab_more);
            }
        });

        cv_about.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ZalmedorApplication.showDialogAboutMenu(DesktopSummaryReportActivity.this, getString(R.string.desktop_services_summary_report), TAG);
                toggleFabMode(fab_more);
            }
        });
    }

    /**
     * Looks up the message text for the code through the application, closes the dialog and shows
     * the offline-mode card; callers follow with failureData to hide the report.
     */
    public void showError(String messageCode) {
        AlerterHelper.showError(this, ZalmedorApplication.getInstance().getMessage(messageCode));
        stopProgressDialog();
        isShowCardView(cvFirebaseInfo, true);
    }

    /**
     * The load and ping paths use the application's showProgressDialog instead; this variant only
     * shows the dialog when it has been created.
     */
    public void showProgressDialog() {
        if (mProgressDialog != null) {
            mProgressDialog.show();
        }
    }

    /**
     * Reads data from the reply as a JSON string; an empty object shows the no-data view,
     * otherwise Gson maps it to mData, syncData copies it to Firestore and the card is filled. Any
     * exception, such as a field Gson left null reaching an equals call or a date DateTime.parse
     * rejects, shows IO_APK_2 and the failure state.
     */
    public void showSuccessfulLoadData(JSONObject jsonResDecoded) {
        Log.d(TAG, "showSuccessfulLoadData");
        stopProgressDialog();

        try {
            // getString also accepts a nested object and returns its JSON text; length then counts
            // its keys, so an empty object gives 0.
            JSONObject jsonObjectData = new JSONObject(jsonResDecoded.getString("data"));
            Log.d(TAG, "jsonObjectData");

            if (jsonObjectData.length() != 0) {
                setLytNoData(false);
                isShowCardView(cvMain, true);
                isShowLinearLayout(lytAction, true);

                mData = new Gson().fromJson(jsonResDecoded.getString("data"), DesktopSummaryReportRecordsData.class);
                Log.d(TAG, "mData => " + mData.toString());

                // The sync runs before the views are filled, so the Firestore write is queued even
                // if filling the views later throws.
                syncData(mData);

                String nama = mData.getNama();
                String jabatan = mData.getJabatan();
                String kantor = mData.getKantor();
                String pin = mData.getPin();
                String nik = mData.getNik();
                String hadirKerja = mData.getHadirKerja();
                String durasiHadirKerja = mData.getDurasiHadirKerja();
                String totalKehadiran = mData.getTotalKehadiran();
                String terlambat = mData.getTerlambat();
                String durasiTerlambat = mData.getDurasiTerlambat();
                String pulangAwal = mData.getPulangAwal();
                String durasiPulangAwal = mData.getDurasiPulangAwal();
                String istirahatLebih = mData.getIstirahatLebih();
                String durasiIstirahatLebih = mData.getDurasiIstirahatLebih();
                String durasiLembur = mData.getDurasiLembur();
                String libur = mData.getLibur();
                String izin1TidakMasukPribadi = mData.getIzin1TidakMasukPribadi();
                String izin2PulangAwalPribadi = mData.getIzin2PulangAwalPribadi();
                String izin3DatangTerlambatPribadi = mData.getIzin3DatangTerlambatPribadi();
                String izin4SakitDenganSuratDokter = mData.getIzin4SakitDenganSuratDokter();
                String izin5SakitTanpaSuratDokter = mData.getIzin5SakitTanpaSuratDokter();
                String izin6MeninggalkanTempatKerja = mData.getIzin6MeninggalkanTempatKerja();
                String izin7DinasKantor = mData.getIzin7DinasKantor();
                String izin8DatangTerlambatKantor = mData.getIzin8DatangTerlambatKantor();
                String izin9PulangAwalKantor = mData.getIzin9PulangAwalKantor();
                String izin10CutiNormatif = mData.getIzin10CutiNormatif();
                String izin11CutiPribadi = mData.getIzin11CutiPribadi();
                String izin12TidakScanMasuk = mData.getIzin12TidakScanMasuk();
                String izin13TidakScanPulang = mData.getIzin13TidakScanPulang();
                String izin14TidakScanMulaiIstirahat = mData.getIzin14TidakScanMulaiIstirahat();
                String izin15TidakScanSelesaiIstirahat = mData.getIzin15TidakScanSelesaiIstirahat();
                String izin16TidakScanMulaiLembur = mData.getIzin16TidakScanMulaiLembur();
                String izin17TidakScanSelesaiLembur = mData.getIzin17TidakScanSelesaiLembur();
                String izin18LainLain = mData.getIzin18LainLain();
                String izin19Libur = mData.getIzin19Libur();

                // Empty summary values show the not-available text; durasiLembur and libur are
                // shown exactly as received.
                if (hadirKerja.equals("")) {
                    hadirKerja = getString(R.string.not_available_initial);
                }

                if (durasiHadirKerja.equals("")) {
                    durasiHadirKerja = getString(R.string.not_available_initial);
                }

                if (totalKehadiran.equals("")) {
                    totalKehadiran = getString(R.string.not_available_initial);
                }

                if (terlambat.equals("")) {
                    terlambat = getString(R.string.not_available_initial);
                }

                if (durasiTerlambat.equals("")) {
                    durasiTerlambat = getString(R.string.not_available_initial);
                }

                if (pulangAwal.equals("")) {
                    pulangAwal = getString(R.string.not_available_initial);
                }

                if (durasiPulangAwal.equals("")) {
                    durasiPulangAwal = getString(R.string.not_available_initial);
                }

                if (istirahatLebih.equals("")) {
                    istirahatLebih = getString(R.string.not_available_initial);
                }

                if (durasiIstirahatLebih.equals("")) {
                    durasiIstirahatLebih = getString(R.string.not_available_initial);
                }

                // Number of leave rows that have data; the leave section is hidden when none do
                int leaveFlag = 19;

                // A leave value counts as empty when it is "" or "0"; it then gets the
                // not-available text, its row is hidden and leaveFlag drops by one. For example,
                // with 17 empty values leaveFlag ends at 2 and the section stays visible, while
                // all 19 empty bring it to 0.
                if (izin1TidakMasukPribadi.equals("") || izin1TidakMasukPribadi.equals("0")) {
                    izin1TidakMasukPribadi = getString(R.string.not_available_initial);
                    leaveFlag--;
                    isShowLinearLayout(lytLeave1, false);
                }

                if (izin2PulangAwalPribadi.equals("") || izin2PulangAwalPribadi.equals("0")) {
                    izin2PulangAwalPribadi = getString(R.string.not_available_initial);
                    leaveFlag--;
                    isShowLinearLayout(lytLeave2, false);
                }

                if (izin3DatangTerlambatPribadi.equals("") || izin3DatangTerlambatPribadi.equals("0")) {
                    izin3DatangTerlambatPribadi = getString(R.string.not_available_initial);
                    leaveFlag--;
                    isShowLinearLayout(lytLeave3, false);
                }

                if (izin4SakitDenganSuratDokter.equals("") || izin4SakitDenganSuratDokter.equals("0")) {
                    izin4SakitDenganSuratDokter = getString(R.string.not_available_initial);
                    leaveFlag--;
                    isShowLinearLayout(lytLeave4, false);
                }

                if (izin5SakitTanpaSuratDokter.equals("") || izin5SakitTanpaSuratDokter.equals("0")) {
                    izin5SakitTanpaSuratDokter = getString(R.string.not_available_initial);
                    leaveFlag--;
                    isShowLinearLayout(lytLeave5, false);
                }

                if (izin6MeninggalkanTempatKerja.equals("") || izin6MeninggalkanTempatKerja.equals("0")) {
                    izin6MeninggalkanTempatKerja = getString(R.string.not_available_initial);
                    leaveFlag--;
                    isShowLinearLayout(lytLeave6, false);
                }

                if (izin7DinasKantor.equals("") || izin7DinasKantor.equals("0")) {
                    izin7DinasKantor = getString(R.string.not_available_initial);
                    leaveFlag--;
                    isShowLinearLayout(lytLeave7, false);
                }

                if (izin8DatangTerlambatKantor.equals("") || izin8DatangTerlambatKantor.equals("0")) {
                    izin8DatangTerlambatKantor = getString(R.string.not_available_initial);
                    leaveFlag--;
                    isShowLinearLayout(lytLeave8, false);
                }

                if (izin9PulangAwalKantor.equals("") || izin9PulangAwalKantor.equals("0")) {
                    izin9PulangAwalKantor = getString(R.string.not_available_initial);
                    leaveFlag--;
                    isShowLinearLayout(lytLeave9, false);
                }

                if (izin10CutiNormatif.equals("") || izin10CutiNormatif.equals("0")) {
                    izin10CutiNormatif = getString(R.string.not_available_initial);
                    leaveFlag--;
                    isShowLinearLayout(lytLeave10, false);
                }

                if (izin11CutiPribadi.equals("") || izin11CutiPribadi.equals("0")) {
                    izin11CutiPribadi = getString(R.string.not_available_initial);
                    leaveFlag--;
                    isShowLinearLayout(lytLeave11, false);
                }

                if (izin12TidakScanMasuk.equals("") || izin12TidakScanMasuk.equals("0")) {
                    izin12TidakScanMasuk = getString(R.string.not_available_initial);
                    leaveFlag--;
                    isShowLinearLayout(lytLeave12, false);
                }

                if (izin13TidakScanPulang.equals("") || izin13TidakScanPulang.equals("0")) {
                    izin13TidakScanPulang = getString(R.string.not_available_initial);
                    leaveFlag--;
                    isShowLinearLayout(lytLeave13, false);
                }

                if (izin14TidakScanMulaiIstirahat.equals("") || izin14TidakScanMulaiIstirahat.equals("0")) {
                    izin14TidakScanMulaiIstirahat = getString(R.string.not_available_initial);
                    leaveFlag--;
                    isShowLinearLayout(lytLeave14, false);
                }

                if (izin15TidakScanSelesaiIstirahat.equals("") || izin15TidakScanSelesaiIstirahat.equals("0")) {
                    izin15TidakScanSelesaiIstirahat = getString(R.string.not_available_initial);
                    leaveFlag--;
                    isShowLinearLayout(lytLeave15, false);
                }

                if (izin16TidakScanMulaiLembur.equals("") || izin16TidakScanMulaiLembur.equals("0")) {
                    izin16TidakScanMulaiLembur = getString(R.string.not_available_initial);
                    leaveFlag--;
                    isShowLinearLayout(lytLeave16, false);
                }

                if (izin17TidakScanSelesaiLembur.equals("") || izin17TidakScanSelesaiLembur.equals("0")) {
                    izin17TidakScanSelesaiLembur = getString(R.string.not_available_initial);
                    leaveFlag--;
                    isShowLinearLayout(lytLeave17, false);
                }

                if (izin18LainLain.equals("") || izin18LainLain.equals("0")) {
                    izin18LainLain = getString(R.string.not_available_initial);
                    leaveFlag--;
                    isShowLinearLayout(lytLeave18, false);
                }

                if (izin19Libur.equals("") || izin19Libur.equals("0")) {
                    izin19Libur = getString(R.string.not_available_initial);
                    leaveFlag--;
                    isShowLinearLayout(lytLeave19, false);
                }

                // All 19 rows were hidden, so the section header is hidden too.
                if (leaveFlag == 0) {
                    isShowLinearLayout(lytLeaveData, false);
                }

                // Joined as "jabatan, kantor" and "pin, nik"; a null part is printed as the text
                // null by string concatenation.
                String jabatanKantor = jabatan + ", " + kantor;
                String pinNik = pin + ", " + nik;

                // The yyyy-MM-dd bounds are reformatted as day, short month name and year; when
                // both strings are equal the label shows only the start date instead of the range
                // text.
                String startDate = DateTime.parse(mStartDate).toString("dd MMM yyyy");
                String endDate = DateTime.parse(mEndDate).toString("dd MMM yyyy");
                String date = getString(R.string.desktop_sr_date_value, startDate, endDate);

                if (mStartDate.equals(mEndDate)) {
                    date = startDate;
                }

                // Each line combines a count with its duration through the same format string,
                // using the not-available text for any empty part.
                String attendance = getString(R.string.desktop_sr_attendance_value, totalKehadiran, durasiHadirKerja);
                String comeLate = getString(R.string.desktop_sr_attendance_value, terlambat, durasiTerlambat);
                String homeEarly = getString(R.string.desktop_sr_attendance_value, pulangAwal, durasiPulangAwal);
                String overBreak = getString(R.string.desktop_sr_attendance_value, istirahatLebih, durasiIstirahatLebih);

                tvName.setText(nama);
                tvJobTitleLocation.setText(jabatanKantor);
                tvPinNik.setText(pinNik);
                tvDate.setText(date);
                tvAttendance.setText(attendance);
                tvComeLate.setText(comeLate);
                tvHomeEarly.setText(homeEarly);
                tvOverBreak.setText(overBreak);
                tvOvertime.setText(durasiLembur);
                tvHoliday.setText(libur);
                tvLeave1.setText(izin1TidakMasukPribadi);
                tvLeave2.setText(izin2PulangAwalPribadi);
                tvLeave3.setText(izin3DatangTerlambatPribadi);
                tvLeave4.setText(izin4SakitDenganSuratDokter);
                tvLeave5.setText(izin5SakitTanpaSuratDokter);
                tvLeave6.setText(izin6MeninggalkanTempatKerja);
                tvLeave7.setText(izin7DinasKantor);
                tvLeave8.setText(izin8DatangTerlambatKantor);
                tvLeave9.setText(izin9PulangAwalKantor);
                tvLeave10.setText(izin10CutiNormatif);
                tvLeave11.setText(izin11CutiPribadi);
                tvLeave12.setText(izin12TidakScanMasuk);
                tvLeave13.setText(izin13TidakScanPulang);
                tvLeave14.setText(izin14TidakScanMulaiIstirahat);
                tvLeave15.setText(izin15TidakScanSelesaiIstirahat);
                tvLeave16.setText(izin16TidakScanMulaiLembur);
                tvLeave17.setText(izin17TidakScanSelesaiLembur);
                tvLeave18.setText(izin18LainLain);
                tvLeave19.setText(izin19Libur);
            } else {
                Log.d(TAG, "Empty data");
                setLytNoData(true);
                isShowCardView(cvMain, false);
                isShowLinearLayout(lytAction, false);
            }
        } catch (Exception e) {
            e.printStackTrace();
            showError("IO_APK_2");
            failureData(3);
        }
    }

    /**
     * Does nothing when the dialog is missing or not showing, so several failure paths can call it
     * in a row.
     */
    public void stopProgressDialog() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    /**
     * Skips the write when no Firebase user is signed in. Otherwise it encodes the report with
     * Fin.encodeData and writes it, together with the range and a local capture time, to the fixed
     * document reports/latest/summaryreports/1 under the employee, so each load overwrites the
     * same document and only the latest result is kept.
     */
    public void syncData(DesktopSummaryReportRecordsData data) {
        Log.d(TAG, "syncData");

        FirebaseUser currentUser = mAuth.getCurrentUser();
        Log.d(TAG, "currentUser => " + currentUser);

        if (currentUser != null) {
            // Local time is formatted and then parsed back through Tools into a Date for the
            // Firestore Timestamp, while created_at is set by the server.
            String dateTime = Tools.getLocalDateTime().toString("yyyy-MM-dd HH:mm:ss");
            String docId1 = "latest";
            int docId2 = 1;
            String dataEncoded = "";
            Timestamp dataDateTime = new Timestamp(Tools.stringToDate(dateTime));
            JSONObject jsonObject = new JSONObject();

            try {
                Gson gson = new Gson();
                // Round-trips through Gson and JSONObject before encoding; if that fails,
                // dataEncoded stays empty and an empty data field is still written.
                String json = gson.toJson(data);
                jsonObject = new JSONObject(json);
                dataEncoded = Fin.encodeData(jsonObject.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }

            Log.d(TAG, "docId1 => " + docId1);
            Log.d(TAG, "docId2 => " + docId2);
            Log.d(TAG, "dataDateTime => " + dataDateTime);
            Log.d(TAG, "jsonObject => " + jsonObject);
            Log.d(TAG, "dataEncoded => " + dataEncoded);

            // Relies on appCollection, companyId and pin as set by initFirestore.
            summaryReportDoc = db.collection("desktops").document(appCollection)
                    .collection("companys").document(companyId)
                    .collection("employees").document(pin)
                    .collection("reports").document(docId1)
                    .collection("summaryreports").document(String.valueOf(docId2));

            Map<String, Object> mapData = new HashMap<>();
            mapData.put("created_at", FieldValue.serverTimestamp());
            mapData.put("start_date", mStartDate);
            mapData.put("end_date", mEndDate);
            mapData.put("data_date_time", dataDateTime);
            mapData.put("data", dataEncoded);

            // With merge, fields not in mapData keep their stored values; the write is not
            // awaited.
            summaryReportDoc.set(mapData, SetOptions.merge());
        }
    }
}
