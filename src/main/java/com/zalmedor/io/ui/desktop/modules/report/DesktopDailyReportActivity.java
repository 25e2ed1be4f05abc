/*
 * Shows a paged list of daily report records fetched from a desktop server on the local network,
 * and copies each fetched page into Firestore. onCreate runs initData (stored user and company,
 * endPoint, anonymous Firebase sign-in), initToolbar and initComponent (views, adapter, scroll
 * paging, default filter), then checkPing(2). checkPing posts encoded credentials to the server's
 * ping route; on success action 2 loads the first page and action 3 resets paging and reloads.
 * Each page request carries the filter dates and currentPage, the decoded reply is parsed by Gson
 * into the adapter, and syncData writes the records under the Firestore path built by
 * initFirestore. The fields currentPage, TOTAL_PAGES, isLoading and isLastPage are shared between
 * the load callbacks and the scroll listener.
 */
package com.zalmedor.io.ui.desktop.modules.report;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.OkHttpResponseListener;
import com.zalmedor.io.ZalmedorApplication;
import com.zalmedor.io.R;
import com.zalmedor.io.data.local.PreferencesHelper;
import com.zalmedor.io.data.model.DataCompanyDesktop;
import com.zalmedor.io.data.model.DataUserDesktop;
import com.zalmedor.io.data.model.DesktopDailyReportRecordsData;
import com.zalmedor.io.data.remote.FinService;
import com.zalmedor.io.ui.base.BaseActivity;
import com.zalmedor.io.ui.desktop.modules.scanlog.DesktopFilterActivity;
import com.zalmedor.io.util.AlerterHelper;
import com.zalmedor.io.util.DialogFactory;
import com.zalmedor.io.util.Fin;
import com.zalmedor.io.util.PaginationScrollListener;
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
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.joda.time.DateTime;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class DesktopDailyReportActivity extends BaseActivity {
    /**
     * Request code checked in onActivityResult; a RESULT_OK reply under it shows a saved message
     * and reloads the list through checkPing(3).
     */
    private static final int DETAIL_REQUEST = 1;
    private static final String TAG = DesktopDailyReportActivity.class.getSimpleName();

    private ActionBar actionBar;
    private ProgressBar progressBar;
    private RecyclerView recyclerView;

    /**
     * The same layout manager is handed to PaginationScrollListener, so the listener measures
     * scrolling on the list the adapter fills.
     */
    LinearLayoutManager mLayoutManager;
    DesktopDailyReportListAdapter mAdapter;

    private ImageView imgClearFilter, imgFilter, imgFilterDetail;
    private LinearLayout lytNoData, lytNoInternet;
    private TextView tvFilter;
    private FirebaseFirestore db;

    private FirebaseAuth mAuth;

    DocumentReference reportRef;

    private Button btnRetry;

    private FinService finService;
    /**
     * Set true by the scroll listener before a next-page fetch and set false again when that page
     * succeeds or when paging is reset, so the listener is not fired twice for one page.
     */
    private boolean isLoading = false;
    private boolean isLastPage = false;
    /**
     * Filled from the server's total_page field on each successful page; 0 until the first reply
     * arrives.
     */
    private int TOTAL_PAGES = 0;
    private static final int PAGE_START = 1;
    private int currentPage = PAGE_START;

    private int TOTAL_DATA = 0;
    /**
     * Page size sent as items_per_page; 100 unless the remote config JSON read in initData
     * supplies paging_item_per_page_desktop.
     */
    private int itemPerPage = 100;

    private static final int FILTER_REQUEST = 2;
    /**
     * mFilter is 1 when the filter screen returned a date range and 0 for the default view;
     * mStartDate and mEndDate are sent as start_date and end_date with every page request.
     */
    private Integer mFilter = 0, mFilterDate = 0;
    private String mStartDate, mEndDate;
    /**
     * Holds the current filter as JSON; it is written to preferences by checkFilter every time the
     * filter changes.
     */
    private JSONObject jsonObjectFilter;

    // Fab
    private View backDrop;
    /**
     * True while the floating menu is expanded; toggleFabMode flips it through
     * ViewAnimation.rotateFab.
     */
    private boolean rotate = false;
    private View lytMoreRefresh;
    private View lytMoreFilter;
    private View lytMoreAbout;

    // Firebase Info
    private CardView cvFirebaseInfo;
    private TextView tvFirebaseInfo;
    private ImageView imgFirebaseDetail;

    private ProgressDialog mProgressDialog;

    /**
     * These defaults stay in force only if initData fails before reading the stored company data;
     * an empty ipAddress makes checkPing skip all network work.
     */
    private int appId = 1;
    private String ipAddress = "";
    private int port = 80;
    private String endPoint = "";
    private String ipAddressWifi = "";

    /**
     * Reset to false at the start of every checkPing and set true only after the ping reply
     * reports success.
     */
    private boolean connectionStatus = false;

    private List<Date> mDates;

    private Bundle mBundle;

    private PreferencesHelper mPreferencesHelper;
    private DataUserDesktop mDataUserDesktop;
    private DataCompanyDesktop mDataCompanyDesktop;

    final int permissionRequestCode = 1;
    /**
     * Requested together in onCreate when any one of them is not yet granted.
     */
    final String[] permissions = new String[]{"android.permission.INTERNET", "android.permission.ACCESS_NETWORK_STATE",
            "android.permission.ACCESS_WIFI_STATE", "android.permission.CHANGE_WIFI_STATE",
            "android.permission.VIBRATE", "android.permission.RECEIVE_BOOT_COMPLETED",
            "android.permission.READ_PHONE_STATE", "android.permission.WRITE_EXTERNAL_STORAGE",
            "android.permission.WAKE_LOCK", "android.permission.CAMERA",
            "android.permission.ACCESS_COARSE_LOCATION", "android.permission.ACCESS_FINE_LOCATION",
            "android.permission.RECORD_AUDIO"};

    /**
     * Builds the request for one page: credentials, device id, the active date range, currentPage
     * and itemPerPage go into a JSON object, which Fin.encodeData turns into a text/plain body.
     * The Call is returned unexecuted so loadFirstPage and loadNextPage can enqueue it with their
     * own callbacks. currentPage is read here, so the scroll listener must increment it before
     * this runs; for example after the listener fires on page 1 the body carries page 2 with
     * items_per_page 100. mDataUserDesktop must already be loaded by initData.
     */
    private Call<ResponseBody> callDesktopDailyReportRecordApi() {
        JSONObject jsonObjectSend = new JSONObject();
        try {
            jsonObjectSend.put("app_id", appId);
            jsonObjectSend.put("pin", mDataUserDesktop.getPin());
            // Both the imei and android_id fields receive the same Android ID value.
            jsonObjectSend.put("imei", Tools.getAndroidID(this));
            jsonObjectSend.put("android_id", Tools.getAndroidID(this));
            jsonObjectSend.put("start_date", mStartDate);
            jsonObjectSend.put("end_date", mEndDate);
            jsonObjectSend.put("page", currentPage);
            jsonObjectSend.put("items_per_page", itemPerPage);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Only the field count and encoded length are logged, not the credential values.
        Log.d(TAG, "data original => " + jsonObjectSend.length() + " fields");
        String dataEncoded = Fin.encodeData(jsonObjectSend.toString());
        Log.d(TAG, "data encoded => length " + dataEncoded.length());
        RequestBody data = RequestBody.create(MediaType.parse("text/plain"), dataEncoded);
        return finService.getDesktopDailyReportList(data);
    }

    /**
     * clickFrom 1 applies the filter that onActivityResult has just parsed into jsonObjectFilter;
     * any other value resets to the unfiltered view. In both cases the start and end dates are set
     * and the filter JSON is saved to preferences. clickFrom must not be null, because it is
     * compared with equals. Example: a filter reply with filter 0 gives the label for all data and
     * start and end dates that both equal today's local date in yyyy-MM-dd format.
     */
    private void checkFilter(Integer clickFrom) {
        if (clickFrom.equals(1)) {
            Log.d(TAG, "jsonObjectFilter FILTER_REQUEST => " + jsonObjectFilter.toString());
            try {
                // If filter, start_date or end_date is missing, the JSONException is only logged
                // and the earlier date range stays in use for the next request.
                mFilter = jsonObjectFilter.getInt("filter");
                if (mFilter.equals(1)) {
                    tvFilter.setText(getString(R.string.filtered_data));
                    imgClearFilter.setVisibility(View.VISIBLE);
                    imgFilter.setColorFilter(ContextCompat.getColor(this, R.color.colorPrimary));
                    Log.d(TAG, "mFilter => " + mFilter);
                    mStartDate = jsonObjectFilter.getString("start_date");
                    mEndDate = jsonObjectFilter.getString("end_date");
                } else {
                    tvFilter.setText(getString(R.string.all_data));
                    imgClearFilter.setVisibility(View.GONE);
                    // The filter icon tint is a visible cue: primary colour while a filter is
                    // active, light grey otherwise.
                    imgFilter.setColorFilter(ContextCompat.getColor(this, R.color.background_holo_light));
                    Log.d(TAG, "mFilter => " + mFilter);
                    mStartDate = Tools.getLocalDateTime().toString("yyyy-MM-dd");
                    mEndDate = Tools.getLocalDateTime().toString("yyyy-MM-dd");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            // The reset path rebuilds jsonObjectFilter from scratch, so start and end dates from
            // an earlier filter are not kept in the saved JSON.
            mFilter = 0;
            tvFilter.setText(getString(R.string.all_data));
            imgClearFilter.setVisibility(View.GONE);
            imgFilter.setColorFilter(ContextCompat.getColor(this, R.color.background_holo_light));
            jsonObjectFilter = new JSONObject();
            try {
                jsonObjectFilter.put("filter", mFilter);
                jsonObjectFilter.put("filter_date", mFilterDate);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // With no filter, both bounds are today, so the default list holds only today's
            // records.
            mStartDate = Tools.getLocalDateTime().toString("yyyy-MM-dd");
            mEndDate = Tools.getLocalDateTime().toString("yyyy-MM-dd");
        }
        Log.d(TAG, "checkFilter => " + jsonObjectFilter.toString());
        // The filter is stored under the attendance-list filter key of PreferencesHelper and read
        // back only for logging.
        mPreferencesHelper.setFilterAttendanceList(jsonObjectFilter.toString());
        Log.d(TAG, "setFilterAttendanceList => " + mPreferencesHelper.getFilterAttendanceList());
    }

    /**
     * Shared failure handler keyed by caller: 1 is a failed first page (error, dialog closed,
     * no-internet layout, progress bar hidden), 2 is a failed next page (error only, the list
     * stays as it is), 3 is a failed ping (paging reset to page 1, adapter reset, no-internet
     * layout). Every action ends by showing the Firebase info card, which links to offline mode.
     */
    private void failureData(Integer action) {
        if (action.equals(1)) {
            showError("IO_APK_0");
            stopProgressDialog();
            setLytNoInternet(true);
            setProgressBar(false);
        } else if (action.equals(2)) {
            // showError already closes the progress dialog and shows the info card, so no other
            // step is taken for a failed next page.
            showError("IO_APK_0");
        } else if (action.equals(3)) {
            stopProgressDialog();
            isLoading = false;
            isLastPage = false;
            TOTAL_PAGES = 0;
            currentPage = PAGE_START;
            setLytNoData(false);
            setLytNoInternet(true);
            setProgressBar(false);
            // Uses the adapter's refreshEvents, the same reset refreshData performs before a
            // reload, so a failed ping leaves paging and adapter at their starting state.
            mAdapter.refreshEvents();
        }
        isShowCardView(cvFirebaseInfo, true);
    }

    private void filterDetail() {
        // The chosen filter comes back through onActivityResult under FILTER_REQUEST.
        DesktopFilterActivity.navigate(this, FILTER_REQUEST, 1);
    }

    /**
     * Returns true below API 23, where permissions are granted at install. A null context or null
     * array is also treated as granted. Otherwise it returns false at the first permission not
     * granted; for example, if CAMERA is denied the loop stops there and onCreate requests the
     * whole list again.
     */
    public static boolean hasPermissions(Context context, String... permissions) {
        // Below API 23, permissions are granted at install time
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        if (context != null && permissions != null) {
            for (String permission : permissions) {
                if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Must run after initData: the service is built from endPoint, and checkFilter(0) at the end
     * needs mPreferencesHelper. The savedInstanceState parameter is not read here.
     */
    private void initComponent(Bundle savedInstanceState) {
        finService = FinService.Creator.newFinServiceDesktop(endPoint);
        mProgressDialog = DialogFactory.createProgressDialog(this, getString(R.string.loading));

        progressBar = findViewById(R.id.progressBar);
        recyclerView = findViewById(R.id.recyclerView);
        lytNoData = findViewById(R.id.lyt_no_data);
        lytNoInternet = findViewById(R.id.lyt_no_internet);
        btnRetry = findViewById(R.id.btn_retry);
        tvFilter = findViewById(R.id.tv_filter);
        imgClearFilter = findViewById(R.id.img_clear_filter);
        imgFilter = findViewById(R.id.img_filter);
        imgFilterDetail = findViewById(R.id.img_filter_detail);
        cvFirebaseInfo = findViewById(R.id.cv_firebase_info);
        tvFirebaseInfo = findViewById(R.id.tv_firebase_info);
        imgFirebaseDetail = findViewById(R.id.img_firebase_detail);

        tvFirebaseInfo.setText(getString(R.string.desktop_firebase_info_1, getString(R.string.desktop_services_daily_report)));
        // The info card starts hidden and is shown by showError or failureData when loading fails.
        isShowCardView(cvFirebaseInfo, false);

        mLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setHasFixedSize(true);
        mAdapter = new DesktopDailyReportListAdapter(this);
        recyclerView.setAdapter(mAdapter);
        // Pagination hooks: the listener reads isLoading, isLastPage and TOTAL_PAGES through the
        // overrides below and calls loadNextPage here. isLoading is set and currentPage
        // incremented at once, before the one second delay, so the request built later carries the
        // new page number and the listener is held off meanwhile.
        recyclerView.addOnScrollListener(new PaginationScrollListener(mLayoutManager) {
            @Override
            protected void loadNextPage() {
                isLoading = true;
                currentPage += 1;
                // The Handler is created on the thread running the scroll callback, so the delayed
                // fetch is started from the main thread.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Qualified with the activity name so it calls the activity's loadNextPage
                        // and not this listener method, which has the same name.
                        DesktopDailyReportActivity.this.loadNextPage();
                    }
                }, 1000);
            }

            @Override
            public int getTotalPageCount() {
                return TOTAL_PAGES;
            }

            @Override
            public boolean isLastPage() {
                return isLastPage;
            }

            @Override
            public boolean isLoading() {
                return isLoading;
            }
        });

        btnRetry.setOnClickListener(v -> {
            // Action 3 means a successful ping resets paging and reloads from page 1.
            checkPing(3);
        });

        // A plain row click does nothing; only the detail click below opens a screen.
        mAdapter.setOnItemClickListener(new DesktopDailyReportListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View v, DesktopDailyReportRecordsData obj, int position) {

            }
        });

        mAdapter.setOnItemClickListenerDetail(new DesktopDailyReportListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View v, DesktopDailyReportRecordsData obj, int position) {
                DesktopDailyReportDetailActivity.navigate(DesktopDailyReportActivity.this, obj, 0);
            }
        });

        imgClearFilter.setOnClickListener(v -> {
            // Clearing the filter restores today's dates before the reload, so the refreshed list
            // uses the default range.
            checkFilter(0);
            checkPing(3);
        });

        imgFilterDetail.setOnClickListener(v -> filterDetail());

        // Setup Fab More
        setupFabMore();

        // The detail icon on the info card opens the offline mode screen.
        imgFirebaseDetail.setOnClickListener(v -> openDesktopDailyReportOfflineMode());

        // Sets mStartDate and mEndDate before checkPing(2) in onCreate starts the first load;
        // without it the first request would send null dates. It also overwrites any saved filter
        // on every start.
        checkFilter(0);
    }

    /**
     * Loads the signed-in desktop user and company from preferences, takes an optional page size
     * from the remote config JSON, builds endPoint, lifts StrictMode thread checks and gets
     * Firebase ready. Any exception is caught and only logged, so later steps may run with the
     * field defaults.
     */
    private void initData() {
        try {
            mPreferencesHelper = new PreferencesHelper(getApplicationContext());
            mDataUserDesktop = Fin.getDataUserDesktop(mPreferencesHelper);
            mDataCompanyDesktop = Fin.getDataCompanyDesktop(mPreferencesHelper);
            JSONObject jsonObjectFrcConfig = mPreferencesHelper.getFrcConfigJson();
            Log.d(TAG, "jsonObjectFrcConfig => " + jsonObjectFrcConfig);
            Log.d(TAG, "itemPerPage => " + itemPerPage);
            Log.d(TAG, "##############################");
            // Example: config with paging_item_per_page_desktop 50 gives itemPerPage 50; without
            // the key it stays 100.
            itemPerPage = jsonObjectFrcConfig.has("paging_item_per_page_desktop") ? jsonObjectFrcConfig.getInt("paging_item_per_page_desktop") : itemPerPage;
            Log.d(TAG, "itemPerPage 2 => " + itemPerPage);
            Log.d(TAG, "##############################");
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

            // permitAll turns off all StrictMode thread checks for the main thread, so blocking
            // disk or network calls made there are not reported.
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);

            mAuth = FirebaseAuth.getInstance();

            db = FirebaseFirestore.getInstance();

            // Anonymous sign-in happens only when no Firebase user exists. On completion
            // initFirestore gets the new user, or null on failure, and with null it writes
            // nothing. With a user already present, onStart calls initFirestore instead.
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

    private void initToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        actionBar = getSupportActionBar();
        // The up button this enables is handled as android.R.id.home in onOptionsItemSelected.
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setTitle(getString(R.string.desktop_services_daily_report));
        Tools.systemBarLolipop(this);
    }

    /**
     * Fetches the page in currentPage, PAGE_START after a reset, with the progress dialog and bar
     * showing. A successful decoded reply may trigger auto logout, stores the totals, shows the
     * empty layout when total_data is 0, appends and syncs the records, then sets up the footer or
     * marks the last page.
     */
    private void loadFirstPage() {
        Log.d(TAG, "loadFirstPage: ");
        showProgressDialog();
        setProgressBar(true);
        callDesktopDailyReportRecordApi().enqueue(new Callback<ResponseBody>() {
            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                t.printStackTrace();
                failureData(1);
                Log.d(TAG, "onFailure => " + call.toString());
            }

            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                Log.d(TAG, "response => " + response.toString());
                // The dialog and bar are hidden as soon as any HTTP reply arrives, before the
                // status is checked.
                stopProgressDialog();
                setProgressBar(false);
                // A non-200 status or empty body is handled like a network failure through
                // failureData(1).
                if (response.code() == 200 && response.body() != null) {
                    String dataApi = null;
                    try {
                        dataApi = response.body().string();
                    } catch (IOException e) {
                        // A read failure on the body is rethrown as RuntimeException, not routed
                        // to failureData.
                        throw new RuntimeException(e);
                    }
                    Log.d(TAG, "response.body => " + dataApi);
                    try {
                        String dataDecode = Fin.decodeData(dataApi);
                        JSONObject jsonResDecoded = new JSONObject(dataDecode);
                        Log.d(TAG, "jsonResDecoded => " + jsonResDecoded.toString());
                        if (jsonResDecoded.getBoolean("success")) {
                            // A logout flag of "1" calls autoLogout, but the page is still parsed
                            // and shown afterwards.
                            if (jsonResDecoded.getString("logout").equals("1")) {
                                autoLogout(mPreferencesHelper);
                            }
                            TOTAL_PAGES = jsonResDecoded.getInt("total_page");
                            TOTAL_DATA = jsonResDecoded.getInt("total_data");
                            if (TOTAL_DATA == 0) {
                                setLytNoData(true);
                            }
                            Gson gson = new Gson();
                            Type listType = new TypeToken<List<DesktopDailyReportRecordsData>>() {
                            }.getType();
                            List<DesktopDailyReportRecordsData> records = gson.fromJson(jsonResDecoded.getJSONArray("data").toString(), listType);
                            mAdapter.addAll(records);
                            syncData(records);
                            // Example: total_data 250 with itemPerPage 100 and total_page 3 on
                            // page 1 adds a footer and leaves paging open. total_data 80 adds the
                            // footer and removes it again, marking the last page. total_page 0
                            // with currentPage 1 goes to the else branch and marks the last page.
                            if (currentPage <= TOTAL_PAGES) {
                                mAdapter.addLoadingFooter();
                                if (TOTAL_DATA <= itemPerPage) {
                                    isLastPage = true;
                                    mAdapter.removeLoadingFooter();
                                }
                            } else {
                                isLastPage = true;
                            }
                        } else {
                            // With success false the server's error_code is shown through the
                            // application's message lookup.
                            String errorCode = jsonResDecoded.getString("error_code");
                            showError(errorCode);
                        }
                    } catch (JSONException e1) {
                        showError("IO_APK_2");
                    }
                } else {
                    failureData(1);
                }
            }
        });
    }

    /**
     * Fetches the page already advanced by the scroll listener, without the progress dialog. On
     * success it removes the loading footer, clears isLoading, appends and syncs the records, and
     * adds a new footer unless currentPage equals TOTAL_PAGES.
     */
    private void loadNextPage() {
        Log.d(TAG, "loadNextPage: " + currentPage);
        callDesktopDailyReportRecordApi().enqueue(new Callback<ResponseBody>() {
            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                t.printStackTrace();
                failureData(2);
                Log.d(TAG, "onFailure => " + call.toString());
            }

            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                Log.d(TAG, "response => " + response.toString());
                if (response.code() == 200 && response.body() != null) {
                    String dataApi = null;
                    try {
                        dataApi = response.body().string();
                    } catch (IOException e) {
                        throw new RuntimeException(e);
                    }
                    try {
                        String dataDecode = Fin.decodeData(dataApi);
                        JSONObject jsonResDecoded = new JSONObject(dataDecode);
                        Log.d(TAG, "jsonResDecoded => " + jsonResDecoded.toString());
                        if (jsonResDecoded.getBoolean("success")) {
                            if (jsonResDecoded.getString("logout").equals("1")) {
                                autoLogout(mPreferencesHelper);
                            }
                            // TOTAL_PAGES is refreshed from each reply, so the end test below uses
                            // the server's latest count.
                            TOTAL_PAGES = jsonResDecoded.getInt("total_page");
                            mAdapter.removeLoadingFooter();
                            isLoading = false;
                            Gson gson = new Gson();
                            Type listType = new TypeToken<List<DesktopDailyReportRecordsData>>() {
                            }.getType();
                            List<DesktopDailyReportRecordsData> records = gson.fromJson(jsonResDecoded.getJSONArray("data").toString(), listType);
                            mAdapter.addAll(records);
                            syncData(records);
                            // Example: with total_page 3, page 2 gets a new footer and page 3 sets
                            // isLastPage. The test is equality, so only an exact match ends
                            // paging.
                            if (currentPage != TOTAL_PAGES) {
                                mAdapter.addLoadingFooter();
                            } else {
                                isLastPage = true;
                            }
                        } else {
                            String errorCode = jsonResDecoded.getString("error_code");
                            showError(errorCode);
                        }
                    } catch (JSONException e1) {
                        showError("IO_APK_2");
                    }
                } else {
                    failureData(2);
                }
            }
        });
    }

    /**
     * Used after a successful ping with action 3: clears paging state, hides the empty and
     * no-internet layouts, resets the adapter and loads page 1. The order matters because
     * loadFirstPage reads currentPage when it builds the request.
     */
    private void refreshData() {
        isLoading = false;
        isLastPage = false;
        TOTAL_PAGES = 0;
        currentPage = PAGE_START;
        setLytNoData(false);
        setLytNoInternet(false);
        mAdapter.refreshEvents();
        loadFirstPage();
    }

    /**
     * Builds a cancelable, untitled dialog with a transparent background that shows the record's
     * name and shift date; the close button dismisses it.
     */
    private void showDialogImageFull(DesktopDailyReportRecordsData obj) {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_image);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setCancelable(true);

        String nama = obj.getNama();
        String tanggalShift = obj.getTanggalShift();

        ImageButton btnClose = dialog.findViewById(R.id.img_btn_close);
        ImageView imgEmpPhoto = dialog.findViewById(R.id.img_emp_photo);
        TextView tvEmpName = dialog.findViewById(R.id.tv_emp_name);
        TextView tvDate = dialog.findViewById(R.id.tv_date);

        btnClose.setOnClickListener(v -> dialog.dismiss());

        tvEmpName.setText(nama);
        tvDate.setText(tanggalShift);

        dialog.show();
    }

    private void toggleFabMode(View v) {
        // rotateFab returns the new expanded state, which decides whether the three sub-menus and
        // the backdrop are shown or hidden.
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
     * Checks that the desktop server answers before any list load. An empty ipAddress makes it
     * return with no request and no message. A device outside the server's network gets a warning
     * and failureData(3). Otherwise encoded credentials are posted to the ping route, and a
     * successful reply runs loadFirstPage for action 2 or refreshData for action 3; any other
     * action only closes the dialog. Every error path ends in failureData(3).
     */
    public void checkPing(int action) {
        Log.d(TAG, "checkPing");
        connectionStatus = false;
        // The info card is hidden for each new attempt and shown again only if this attempt fails.
        isShowCardView(cvFirebaseInfo, false);
        if (!ipAddress.isEmpty()) {
            boolean checkSameNetworkDesktop = Tools.checkSameNetworkDesktop(this, ipAddress);
            Log.d(TAG, "checkSameNetworkDesktop => " + checkSameNetworkDesktop);
            if (checkSameNetworkDesktop) {
                JSONObject jsonObjectSend = new JSONObject();
                try {
                    jsonObjectSend.put("app_id", appId);
                    jsonObjectSend.put("pin", mDataUserDesktop.getPin());
                    jsonObjectSend.put("imei", Tools.getAndroidID(this));
                    jsonObjectSend.put("android_id", Tools.getAndroidID(this));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Log.d(TAG, "data original checkPing => " + jsonObjectSend.length() + " fields");
                String data = Fin.encodeData(jsonObjectSend.toString());
                Log.d(TAG, "data encoded checkPing => length " + data.length());

                // The application-level helper shows the same dialog instance that loadFirstPage
                // and stopProgressDialog use.
                ZalmedorApplication.getInstance().showProgressDialog(mProgressDialog);

                AndroidNetworking.post(endPoint + "ping")
                        .addStringBody(data)
                        .setOkHttpClient(UnsafeOkHttpClient.getUnsafeOkHttpClientCustom(2, 2, 2))
                        .setTag("checkPing")
                        .setPriority(Priority.HIGH)
                        .build()
                        .getAsOkHttpResponse(new OkHttpResponseListener() {
                            @Override
                            public void onError(ANError anError) {
                                showError("IO_DESKTOP_1");
                                Log.d(TAG, "response error => " + anError.getResponse());
                                failureData(3);
                            }

                            @Override
                            public void onResponse(okhttp3.Response response) {
                                Log.d(TAG, "response => " + response.toString());
                                String dataApi = null;
                                try {
                                    dataApi = response.body().string();
                                } catch (IOException e) {
                                    // A body read failure is shown as IO_DESKTOP_1, the same code
                                    // used for request errors.
                                    showError("IO_DESKTOP_1");
                                    failureData(3);
                                    return;
                                }
                                Log.d(TAG, "response.body => " + dataApi);
                                try {
                                    String dataDecode = Fin.decodeData(dataApi);
                                    JSONObject jsonResDecoded = new JSONObject(dataDecode);
                                    Log.d(TAG, "jsonResDecoded => " + jsonResDecoded.toString());
                                    if (jsonResDecoded.getBoolean("success")) {
                                        // The dialog is closed before loading; loadFirstPage shows
                                        // it again while the first page is fetched.
                                        ZalmedorApplication.getInstance().stopProgressDialog(DesktopDailyReportActivity.this, mProgressDialog);
                                        connectionStatus = true;
                                        if (action == 2) {
                                            loadFirstPage();
                                        } else if (action == 3) {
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
                        });
            } else {
                AlerterHelper.showWarning(this, getString(R.string.desktop_network_not_the_same));
                failureData(3);
            }
        }
    }

    /**
     * Firestore path parts written by initFirestore and read by syncData; they stay empty until
     * initFirestore receives a signed-in user.
     */
    DocumentReference companyRef, employeeRef;
    String appCollection = "";
    String companyId = "", employeePin = "";

    /**
     * With a null user it does nothing. Otherwise it picks the app collection from the company
     * appId, 2 for personnel, 3 for fone and any other value for ftm, then writes the company
     * document and the employee document under
     * desktops/{collection}/companys/{companyId}/employees/{pin}. Both writes use
     * SetOptions.merge, so stored fields missing from these maps are kept. It runs from onStart
     * and after anonymous sign-in, so the same data may be written more than once.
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
            // String.valueOf turns the numeric ids into document ids; companyId and employeePin
            // also form the paths syncData writes to.
            companyId = String.valueOf(mDataCompanyDesktop.getCompanyId());
            employeePin = String.valueOf(mDataUserDesktop.getPin());

            companyRef = db.collection("desktops").document(appCollection).collection("companys").document(companyId);
            Map<String, Object> dataCompany = new HashMap<>();
            dataCompany.put("company_id", mDataCompanyDesktop.getCompanyId());
            dataCompany.put("company_name", mDataCompanyDesktop.getCompanyName());
            dataCompany.put("company_email", mDataCompanyDesktop.getCompanyEmail());
            dataCompany.put("company_address", mDataCompanyDesktop.getCompanyAddress());
            dataCompany.put("contact_name", mDataCompanyDesktop.getContactName());
            dataCompany.put("emp_count", mDataCompanyDesktop.getEmpCount());
            dataCompany.put("payroll", mDataCompanyDesktop.getPayroll());
            companyRef.set(dataCompany, SetOptions.merge());

            employeeRef = db.collection("desktops").document(appCollection).collection("companys")
                    .document(companyId).collection("employees").document(employeePin);
            Map<String, Object> dataEmployee = new HashMap<>();
            dataEmployee.put("pin", mDataUserDesktop.getPin());
            dataEmployee.put("nik", mDataUserDesktop.getNik());
            dataEmployee.put("nama", mDataUserDesktop.getNama());
            dataEmployee.put("jabatan", mDataUserDesktop.getJabatan());
            dataEmployee.put("departemen", mDataUserDesktop.getDepartemen());
            dataEmployee.put("kantor", mDataUserDesktop.getKantor());
            dataEmployee.put("jadwal_kerja", mDataUserDesktop.getJadwalKerja());
            dataEmployee.put("status_pegawai", mDataUserDesktop.getStatusPegawai());
            dataEmployee.put("tanggal_mulai_kerja", mDataUserDesktop.getTanggalMulaiKerja());
            dataEmployee.put("privilege", mDataUserDesktop.getPrivilege());
            dataEmployee.put("tempat_lahir", mDataUserDesktop.getTempatLahir());
            dataEmployee.put("tgl_lahir", mDataUserDesktop.getTglLahir());
            dataEmployee.put("no_telp", mDataUserDesktop.getNoTelp());
            dataEmployee.put("pendidikan_terakhir", mDataUserDesktop.getPendidikanTerakhir());
            dataEmployee.put("jenis_kelamin", mDataUserDesktop.getJenisKelamin());
            dataEmployee.put("golongan_darah", mDataUserDesktop.getGolonganDarah());
            dataEmployee.put("status_pernikahan", mDataUserDesktop.getStatusPernikahan());
            dataEmployee.put("nama_bank", mDataUserDesktop.getNamaBank());
            dataEmployee.put("nama_rekening", mDataUserDesktop.getNamaRekening());
            dataEmployee.put("no_rekening", mDataUserDesktop.getNoRekening());
            employeeRef.set(dataEmployee, SetOptions.merge());
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // After a detail screen saves with RESULT_OK, the user sees a confirmation and the list is
        // reloaded from page 1.
        if (requestCode == DETAIL_REQUEST && resultCode == RESULT_OK) {
            AlerterHelper.showSuccess(this, getString(R.string.data_saved));
            checkPing(3);
        }
        if (requestCode == FILTER_REQUEST && resultCode == RESULT_OK) {
            // The filter screen returns its choice as a JSON string in the filter extra. If it
            // cannot be parsed, checkFilter is skipped, but the reload below still runs with the
            // previous dates.
            String result = data.getStringExtra("filter");
            try {
                jsonObjectFilter = new JSONObject(result);
                Log.d(TAG, "FILTER_REQUEST => " + jsonObjectFilter.toString());
                checkFilter(1);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The reload runs after checkFilter so the new dates go into the page 1 request.
            checkPing(3);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Order matters: initData supplies the user, company and endPoint that initComponent and
     * checkPing need, and checkPing(2) starts the first load. The permission request is
     * asynchronous; the code carries on without waiting for the answer.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activityComponent().inject(this);
        setContentView(R.layout.activity_desktop_daily_report);

        if (!hasPermissions(this, permissions)) {
            ActivityCompat.requestPermissions(this, permissions, permissionRequestCode);
        }

        initData();
        initToolbar();
        initComponent(savedInstanceState);

        checkPing(2);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Reuses the attendance menu layout; its action_refresh item is handled in
        // onOptionsItemSelected.
        getMenuInflater().inflate(R.menu.menu_activity_my_attendance, menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        // Closes a showing dialog before the activity is destroyed, so it is not left attached to
        // a dead window.
        stopProgressDialog();
        super.onDestroy();
    }

    /**
     * Replaces the stored intent so getIntent returns the new one; the list is reloaded only when
     * the new intent carries extras.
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
        //handle presses on the action bar items
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            case R.id.action_refresh:
                checkPing(3);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Runs after onCreate, so mAuth is set whenever initData got that far. On the first start the
     * anonymous sign-in may still be pending and the user null, which makes initFirestore do
     * nothing; the sign-in callback then calls it with the new user.
     */
    @Override
    public void onStart() {
        super.onStart();
        FirebaseUser currentUser = mAuth.getCurrentUser();
        initFirestore(currentUser);
    }

    public void openDesktopDailyReportOfflineMode() {
        Log.d(TAG, "openDesktopDailyReportOfflineMode");
        DesktopDailyReportOfflineModeActivity.navigate(this, 1);
    }

    /**
     * Hiding the progress bar here means showing or hiding the empty layout always ends any
     * visible loading state.
     */
    public void setLytNoData(boolean flag) {
        setProgressBar(false);
        lytNoData.setVisibility(!flag ? View.GONE : View.VISIBLE);
    }

    public void setLytNoInternet(boolean flag) {
        setProgressBar(false);
        lytNoInternet.setVisibility(!flag ? View.GONE : View.VISIBLE);
    }

    public void setProgressBar(boolean flag) {
        progressBar.setVisibility(flag ? View.VISIBLE : View.GONE);
    }

    /**
     * Wires the expandable floating menu: refresh, filter and about each have a button and a card
     * label with the same action, and each action also collapses the menu through
     * toggleFabMode(fabMore). Tapping the backdrop collapses it too.
     */
    public void setupFabMore() {
        backDrop = findViewById(R.id.back_drop);
        final FloatingActionButton fabRefresh = findViewById(R.id.fab_refresh);
        final FloatingActionButton fabFilter = findViewById(R.id.fab_filter);
        final FloatingActionButton fabAbout = findViewById(R.id.fab_about);
        final FloatingActionButton fabMore = findViewById(R.id.fab_more);
        final CardView cvRefresh = findViewById(R.id.cv_refresh);
        final CardView cvFilter = findViewById(R.id.cv_filter);
        final CardView cvAbout = findViewById(R.id.cv_about);
        lytMoreRefresh = findViewById(R.id.lyt_more_refresh);
        lytMoreFilter = findViewById(R.id.lyt_more_filter);
        lytMoreAbout = findViewById(R.id.lyt_more_about);

        // Sub-menus start hidden and the backdrop gone, which matches rotate starting false.
        ViewAnimation.initShowOut(lytMoreRefresh);
        ViewAnimation.initShowOut(lytMoreFilter);
        ViewAnimation.initShowOut(lytMoreAbout);
        backDrop.setVisibility(View.GONE);

        fabMore.setOnClickListener(v -> toggleFabMode(v));
        backDrop.setOnClickListener(v -> toggleFabMode(fabMore));
        fabRefresh.setOnClickListener(view -> {
            checkPing(3);
            toggleFabMode(fabMore);
        });
        cvRefresh.setOnClickListener(view -> {
            checkPing(3);
            toggleFabMode(fabMore);
        });
        fabFilter.setOnClickListener(view -> {
            filterDetail();
            toggleFabMode(fabMore);
        });
        cvFilter.setOnClickListener(view -> {
            filterDetail();
            toggleFabMode(fabMore);
        });
        fabAbout.setOnClickListener(view -> {
            ZalmedorApplication.showDialogAboutMenu(this, getString(R.string.desktop_services_daily_report), TAG);
            toggleFabMode(fabMore);
        });
        cvAbout.setOnClickListener(view -> {
            ZalmedorApplication.showDialogAboutMenu(this, getString(R.string.desktop_services_daily_report), TAG);
            toggleFabMode(fabMore);
        });
    }

    /**
     * Maps an error code to a message through the application, closes the progress dialog and
     * shows the Firebase info card, which offers the offline mode.
     */
    public void showError(String errorCode) {
        AlerterHelper.showError(this, ZalmedorApplication.getInstance().getMessage(errorCode));
        stopProgressDialog();
        isShowCardView(cvFirebaseInfo, true);
    }

    public void showProgressDialog() {
        // Null check needed because this can run before initComponent creates the dialog.
        if (mProgressDialog != null) {
            mProgressDialog.show();
        }
    }

    public void stopProgressDialog() {
        // Dismisses only a dialog that is showing, so repeated calls from several failure paths
        // are harmless.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    /**
     * Writes each record of a page to Firestore, but only while a Firebase user is signed in. The
     * path is
     * desktops/{collection}/companys/{companyId}/employees/{pin}/reports/{date}/dailyreports/{shift
     * date#shift name}, and each document holds a server timestamp, the device's local time and
     * the record as encoded JSON. The write uses merge, so fetching the same page again overwrites
     * the same documents and adds no new ones.
     */
    public void syncData(List<DesktopDailyReportRecordsData> records) {
        Log.d(TAG, "syncData");
        FirebaseUser currentUser = mAuth.getCurrentUser();
        Log.d(TAG, "currentUser => " + currentUser);
        if (currentUser != null) {
            for (int i = 0; i < records.size(); i++) {
                // The shift date string is converted to a local date time, turned into a DateTime
                // and parsed back, so the report document id is the shift day formatted as
                // yyyy-MM-dd.
                DateTime convertDateTimeToLocalDateTime = Tools.convertDateTimeToLocalDateTime(records.get(i).getTanggalShift(), "yyyy-MM-dd").toDateTime();
                DateTime dateTime = DateTime.parse(convertDateTimeToLocalDateTime.toString());

                String docId1 = dateTime.toString("yyyy-MM-dd");
                // Example: shift date D and shift name Pagi give the id D#Pagi, so two shifts on
                // the same day get separate documents.
                String docId2 = records.get(i).getTanggalShift() + "#" + records.get(i).getNamaShift();
                String dataDateTime = Tools.getLocalDateTime().toString("yyyy-MM-dd HH:mm:ss");

                // The device's local time is formatted to a string and parsed back into a Date for
                // the Firestore Timestamp, while created_at is filled by the server.
                Timestamp dataDateTimeTimeStamp = new Timestamp(Tools.stringToDate(dataDateTime));

                JSONObject jsonObject = new JSONObject();
                String dataEncoded = "";
                try {
                    String json = new Gson().toJson(records.get(i));
                    jsonObject = new JSONObject(json);
                    // If the Gson output cannot be parsed as JSON, the exception is only logged
                    // and the document is written with an empty data field.
                    dataEncoded = Fin.encodeData(jsonObject.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Log.d(TAG, "docId1 => " + docId1);
                Log.d(TAG, "docId2 => " + docId2);
                Log.d(TAG, "dataDateTime => " + dataDateTimeTimeStamp);
                Log.d(TAG, "jsonObject => " + jsonObject);
                Log.d(TAG, "dataEncoded => " + dataEncoded);

                // reportRef is reassigned on each pass, so after the loop it points to the last
                // record's document only.
                reportRef = db.collection("desktops").document(appCollection)
                        .collection("companys").document(companyId)
                        .collection("employees").document(employeePin)
                        .collection("reports").document(docId1)
                        .collection("dailyreports").document(docId2);
                Map<String, Object> datas = new HashMap<>();
                datas.put("created_at", FieldValue.serverTimestamp());
                datas.put("data_date_time", dataDateTimeTimeStamp);
                datas.put("data", dataEncoded);
                reportRef.set(datas, SetOptions.merge());
            }
        }
    }
}
