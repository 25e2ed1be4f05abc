/*
 * Shows a paged list of scan log records fetched from a desktop server on the local network, and
 * copies each fetched record into Firestore. onCreate loads the stored user and company data and
 * the server endpoint, builds the views, then calls checkPing(2), whose successful reply starts
 * loadFirstPage; after that, the scroll listener pulls further pages through loadNextPage. Every
 * request and reply is JSON passed through Fin.encodeData and Fin.decodeData. The paging fields
 * currentPage, TOTAL_PAGES, isLoading and isLastPage are shared by the scroll listener and the
 * network callbacks, and refreshData or failureData(3) resets them. The filter screen returns a
 * date range through onActivityResult, and each error path reveals a card that opens an offline
 * mode screen.
 */
package com.zalmedor.io.ui.desktop.modules.scanlog;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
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
import android.widget.FrameLayout;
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
import com.zalmedor.io.data.model.DesktopScanlogRecordsData;
import com.zalmedor.io.data.remote.FinService;
import com.zalmedor.io.ui.base.BaseActivity;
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

/**
 * One instance holds all state for the screen; its fields are written by UI click handlers as well
 * as by the Retrofit and networking-library callbacks.
 */
public class DesktopScanlogActivity extends BaseActivity {
    private static final String TAG = DesktopScanlogActivity.class.getSimpleName();

    /**
     * Checked in onActivityResult: an OK result for this code shows a saved message and reloads
     * through checkPing(3).
     */
    private static final int DETAIL_REQUEST = 1;
    /**
     * Passed to DesktopFilterActivity.navigate; the result carries the filter JSON under the
     * "filter" extra.
     */
    private static final int FILTER_REQUEST = 2;
    private View backDrop;
    /**
     * Whether the more-actions FAB menu is expanded; only toggleFabMode changes it, storing
     * whatever ViewAnimation.rotateFab returns.
     */
    private boolean rotate = false;
    private Bundle mBundle;

    private Button btnRetry;
    private TextView tvFilter;
    private ImageView imgClearFilter, imgFilter, imgFilterDetail;
    private LinearLayout lytNoData, lytNoInternet;

    /**
     * Reset to false at the start of each checkPing and set true only when the ping reply reports
     * success.
     */
    private boolean connectionStatus;
    /**
     * True while a next-page request is pending. The scroll listener sets it before incrementing
     * the page, and it is cleared on success or by resetNextPageLoading, so the same page is not
     * requested twice.
     */
    private boolean isLoading = false;
    private boolean isLastPage = false;
    private static final int PAGE_START = 1;
    /**
     * Page count from the last server reply; it is zero until the first page arrives and the
     * scroll listener reports it as the total.
     */
    private int TOTAL_PAGES = 0;
    private int currentPage = PAGE_START;
    /**
     * Record count from the first-page reply; zero switches on the no-data layout.
     */
    private int TOTAL_DATA = 0;
    /**
     * Sent as items_per_page; the default of 100 is replaced in initData when remote config has
     * "paging_item_per_page_desktop".
     */
    private int itemPerPage = 100;

    private ActionBar actionBar;
    private DesktopScanlogListAdapter mAdapter;
    private ProgressBar progressBar;
    private RecyclerView recyclerView;
    private LinearLayoutManager mLayoutManager;

    private ProgressDialog mProgressDialog;
    /**
     * Filter settings as JSON. They are replaced from the filter screen result or rebuilt with
     * filter 0 by checkFilter(0), and saved to preferences each time checkFilter runs.
     */
    private JSONObject jsonObjectFilter;
    private Integer mFilter = 0, mFilterDate = 0;
    private List<Date> mDates;

    private int appId = 1;
    /**
     * Filled from the stored company data in initData. An empty ipAddress makes checkPing return
     * without sending any request, so nothing loads.
     */
    private String ipAddress = "", endPoint = "", ipAddressWifi = "";
    private int port = 80;

    private View lytMoreFilter, lytMoreAbout, lytMoreRefresh;
    private FinService finService;
    private PreferencesHelper mPreferencesHelper;
    private DataUserDesktop mDataUserDesktop;
    private DataCompanyDesktop mDataCompanyDesktop;
    /**
     * Sent as start_date and end_date in yyyy-MM-dd form; checkFilter sets both to today's local
     * date unless an active filter supplies them.
     */
    private String mStartDate, mEndDate;

    // firebase
    private FirebaseAuth mAuth;
    private FirebaseFirestore db;
    private CardView cvFirebaseInfo;
    private ImageView imgFirebaseDetail;
    private TextView tvFirebaseInfo;
    /**
     * Firestore path keys set by initFirestore; syncData builds every document path from them.
     */
    String appCollection = "";
    String companyIdKey = "";
    String pinKey = "";
    DocumentReference companyDocRef;
    DocumentReference employeeDocRef;
    DocumentReference scanlogDocRef;

    final int initialPage = 1;
    /**
     * Requested as one batch in onCreate when any of them is not granted yet.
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
     * Returns true without checking when the API level is below 23 or either argument is null.
     * Otherwise it returns false at the first permission whose check result is not 0, which is
     * PackageManager.PERMISSION_GRANTED. An empty array yields true.
     */
    public static boolean hasPermissions(Context context, String... permissions) {
        String[] permissionArray;
        if (Build.VERSION.SDK_INT >= 23 && context != null && permissions != null) {
            permissionArray = permissions;
            int count = permissions.length;

            for (int index = 0; index < count; ++index) {
                String permission = permissionArray[index];
                if (ContextCompat.checkSelfPermission(context, permission) != 0) {
                    return false;
                }
            }
        }

        return true;
    }

    /**
     * Fetches currentPage, which is PAGE_START after a reset, and sets up paging from the reply.
     * It shows both the dialog and the inline progress bar. The response path clears them
     * directly, and a transport failure clears them through failureData(1).
     */
    private void loadFirstPage() {
        Log.d(TAG, "loadFirstPage: ");
        showProgressDialog();
        setProgressBar(true);

        Call<ResponseBody> call = callDesktopScanlogRecordApi();
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onFailure(@NonNull Call<ResponseBody> call, Throwable t) {
                t.printStackTrace();
                failureData(1);
                Log.d(TAG, "onFailure => " + call.toString());
            }

            @Override
            public void onResponse(@NonNull Call<ResponseBody> call, @NonNull Response<ResponseBody> response) {
                Log.d(TAG, "response => " + response.toString());

                stopProgressDialog();
                setProgressBar(false);

                // A non-200 status or a missing body is handled like a network failure, so the
                // no-internet layout is shown.
                if (response.code() == 200 && response.body() != null) {
                    String responEnc;
                    try {
                        // ResponseBody.string() can be read only once. A read failure here is
                        // rethrown unchecked instead of going to showError.
                        responEnc = response.body().string();
                    } catch (IOException e) {
                        throw new RuntimeException(e);
                    }
                    Log.d(TAG, "response.body => " + responEnc);

                    String errorCode, logout;

                    // receive data
                    try {
                        // The body is an encoded string that Fin.decodeData turns back into JSON
                        // text; text that does not parse ends in the IO_APK_2 message.
                        String responDec = Fin.decodeData(responEnc);
                        JSONObject jsonResDecoded = new JSONObject(responDec);
                        Log.d(TAG, "jsonResDecoded => " + jsonResDecoded.toString());

                        if (jsonResDecoded.getBoolean("success")) {
                            logout = jsonResDecoded.getString("logout");
                            // A logout value of "1" triggers autoLogout, but the records in the
                            // same reply are still shown and synced.
                            if (logout.equals("1")) {
                                autoLogout(mPreferencesHelper);
                            }

                            // Both totals come from this first reply; loadNextPage later refreshes
                            // only total_page.
                            TOTAL_PAGES = jsonResDecoded.getInt("total_page");
                            TOTAL_DATA = jsonResDecoded.getInt("total_data");
                            if (TOTAL_DATA == 0) {
                                setLytNoData(true);
                            }

                            // json ke pojo
                            Gson gson = new Gson();
                            Type type = new TypeToken<List<DesktopScanlogRecordsData>>() {
                            }.getType();
                            // The "data" array becomes the model list, which is both shown in the
                            // adapter and copied to Firestore.
                            List<DesktopScanlogRecordsData> mv1 = gson.fromJson(jsonResDecoded.getJSONArray("data").toString(), type);

                            mAdapter.addAll(mv1);
                            syncData(mv1);

                            // Example: total_data 250, itemPerPage 100 and total_page 3 keep the
                            // footer, so scrolling loads page 2. total_data 40 with total_page 1
                            // adds the footer and removes it at once, marking the only page as
                            // last. total_page 0 goes straight to isLastPage.
                            if (currentPage <= TOTAL_PAGES) {
                                mAdapter.addLoadingFooter();
                                if (TOTAL_DATA <= itemPerPage) {
                                    isLastPage = true;
                                    mAdapter.removeLoadingFooter();
                                }
                            } else {
                                isLastPage = true;
                            }
                        }
                        else {
                            // Server-reported failure; the application object maps error_code to
                            // the message text.
                            errorCode = jsonResDecoded.getString("error_code");
                            showError(errorCode);
                        }

                    } catch (JSONException e) {
                        showError("IO_APK_2");
                    }
                }
                else {
                    failureData(1);
                }
            }
        });
    }

    /**
     * Fetches currentPage, which the scroll listener has already incremented, and appends the
     * result. Unlike loadFirstPage it shows no progress dialog; the adapter's loading footer
     * serves as the indicator.
     */
    private void loadNextPage() {
        Log.d(TAG, "loadNextPage: " + currentPage);
        Call<ResponseBody> call = callDesktopScanlogRecordApi();
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onFailure(@NonNull Call<ResponseBody> call, Throwable t) {
                t.printStackTrace();
                failureData(2);
                Log.d(TAG, "onFailure => " + call.toString());
            }

            @Override
            public void onResponse(@NonNull Call<ResponseBody> call, @NonNull Response<ResponseBody> response) {
                Log.d(TAG, "response => " + response.toString());

                if (response.code() == 200 && response.body() != null) {
                    String responEnc;
                    try {
                        responEnc = response.body().string();
                    } catch (IOException e) {
                        throw new RuntimeException(e);
                    }

                    String errorCode, logout;

                    // receive data
                    try {
                        String responDec = Fin.decodeData(responEnc);
                        JSONObject jsonResDecoded = new JSONObject(responDec);
                        Log.d(TAG, "jsonResDecoded => " + jsonResDecoded.toString());

                        if (jsonResDecoded.getBoolean("success")) {
                            logout = jsonResDecoded.getString("logout");
                            if (logout.equals("1")) {
                                autoLogout(mPreferencesHelper);
                            }

                            // The page count is read again on each page, so a changed total from
                            // the server moves the end point.
                            TOTAL_PAGES = jsonResDecoded.getInt("total_page");
                            // The footer is removed before appending so the new rows follow the
                            // existing ones; it is added again below if more pages remain.
                            mAdapter.removeLoadingFooter();
                            isLoading = false;

                            // json ke pojo
                            Gson gson = new Gson();
                            Type type = new TypeToken<List<DesktopScanlogRecordsData>>() {
                            }.getType();
                            List<DesktopScanlogRecordsData> mv1 = gson.fromJson(jsonResDecoded.getJSONArray("data").toString(), type);

                            mAdapter.addAll(mv1);
                            syncData(mv1);

                            // Example: with total_page 3, page 2 adds the footer back and page 3
                            // sets isLastPage, which stops the scroll listener from asking again.
                            if (currentPage != TOTAL_PAGES) {
                                mAdapter.addLoadingFooter();
                            } else {
                                isLastPage = true;
                            }
                        }
                        else {
                            errorCode = jsonResDecoded.getString("error_code");
                            showError(errorCode);
                            // Rolls currentPage back so the next scroll retries the same page
                            // instead of skipping it.
                            resetNextPageLoading();
                        }

                    } catch (JSONException e) {
                        showError("IO_APK_2");
                        resetNextPageLoading();
                    }
                }
                else {
                    // A non-200 reply also rolls the page back, through failureData(2).
                    failureData(2);
                }
            }
        });
    }

    /**
     * Builds the request shared by both loaders from the app id, the user pin, the Android ID
     * (under both imei and android_id), the date range and the paging fields. It reads currentPage
     * at call time, so callers must update that field first. If a put throws, the fields already
     * added are still sent.
     */
    private Call<ResponseBody> callDesktopScanlogRecordApi() {
        JSONObject jsonObjectData = new JSONObject();
        try {
            jsonObjectData.put("app_id", appId);
            jsonObjectData.put("pin", mDataUserDesktop.getPin());
            jsonObjectData.put("imei", Tools.getAndroidID(this));
            jsonObjectData.put("android_id", Tools.getAndroidID(this));
            jsonObjectData.put("start_date", mStartDate);
            jsonObjectData.put("end_date", mEndDate);
            jsonObjectData.put("page", currentPage);
            jsonObjectData.put("items_per_page", itemPerPage);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.d(TAG, "data original prepared");

        // The whole JSON text is encoded into one string and sent as a text/plain body; only its
        // length is logged.
        String dataEncoded = Fin.encodeData(jsonObjectData.toString());
        Log.d(TAG, "data encoded => length " + dataEncoded.length());
        RequestBody req_params = RequestBody.create(MediaType.parse("text/plain"), dataEncoded);
        return finService.getDesktopScanlogList(req_params);
    }

    /**
     * Must run after initData: finService is built from endPoint, and the checkFilter(0) call at
     * the end writes through mPreferencesHelper. Wires the views, the paging scroll listener and
     * the click handlers; the Firebase info card starts hidden and the error paths reveal it.
     */
    private void initComponent(Bundle savedInstanceState) {
        finService = FinService.Creator.newFinServiceDesktop(endPoint);
        DialogFactory dialogFactory = new DialogFactory();
        mProgressDialog = DialogFactory.createProgressDialog(this, getString(R.string.loading));

        // initializing the views
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        lytNoData = (LinearLayout) findViewById(R.id.lyt_no_data);
        lytNoInternet = (LinearLayout) findViewById(R.id.lyt_no_internet);
        btnRetry = (Button) findViewById(R.id.btn_retry);
        tvFilter = (TextView) findViewById(R.id.tv_filter);
        imgClearFilter = (ImageView) findViewById(R.id.img_clear_filter);
        imgFilter = (ImageView) findViewById(R.id.img_filter);
        imgFilterDetail = (ImageView) findViewById(R.id.img_filter_detail);
        cvFirebaseInfo = (CardView) findViewById(R.id.cv_firebase_info);
        tvFirebaseInfo = (TextView) findViewById(R.id.tv_firebase_info);
        imgFirebaseDetail = (ImageView) findViewById(R.id.img_firebase_detail);

        // The card text names this service, and its detail icon opens the offline scan log screen.
        tvFirebaseInfo.setText(getString(R.string.desktop_firebase_info_1, getString(R.string.desktop_services_scanlog)));
        isShowCardView(cvFirebaseInfo, false);

        mLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setHasFixedSize(true);

        mAdapter = new DesktopScanlogListAdapter(this);
        recyclerView.setAdapter(mAdapter);

        // PaginationScrollListener checks isLoading and isLastPage before it calls loadNextPage,
        // so the callbacks must keep both flags accurate.
        recyclerView.addOnScrollListener(new PaginationScrollListener(mLayoutManager) {
            @Override
            protected void loadNextPage() {
                // The flag and page change at once, before the delayed request, so scroll events
                // during the one-second wait do not trigger another load.
                isLoading = true;
                currentPage += 1;

                // load the next page after a short delay
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The qualified call reaches the activity's loadNextPage rather than the
                        // listener's own method of the same name.
                        DesktopScanlogActivity.this.loadNextPage();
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

        btnRetry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry goes through a new ping and, if it succeeds, a full refresh.
                checkPing(3);
            }
        });

        mAdapter.setOnItemClickListener(new DesktopScanlogListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, DesktopScanlogRecordsData obj, int pos) {
            }
        });

        mAdapter.setOnItemClickListenerDetail(new DesktopScanlogListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, DesktopScanlogRecordsData obj, int pos) {
            }
        });

        imgClearFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears the filter back to today's range before the full refresh, so the reload
                // uses the reset dates.
                checkFilter(0);
                checkPing(3);
            }
        });

        imgFilterDetail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                filterDetail();
            }
        });

        setupFabMore();

        imgFirebaseDetail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openDesktopScanlogOfflineMode();
            }
        });

        // The initial state is unfiltered with today as both start and end date.
        checkFilter(0);
    }

    /**
     * Loads the stored user and company data, the page size, the server endpoint and the Firebase
     * handles. Everything runs in one try block, so a failure part-way leaves the later fields at
     * their defaults; for example, an empty ipAddress makes checkPing do nothing.
     */
    private void initData() {
        try {
            mPreferencesHelper = new PreferencesHelper(getApplicationContext());
            mDataUserDesktop = Fin.getDataUserDesktop(mPreferencesHelper);
            mDataCompanyDesktop = Fin.getDataCompanyDesktop(mPreferencesHelper);

            //frc
            JSONObject jsonObjectFrcConfig = mPreferencesHelper.getFrcConfigJson();
            Log.d(TAG, "jsonObjectFrcConfig => " + jsonObjectFrcConfig);
            Log.d(TAG, "itemPerPage => " + itemPerPage);
            Log.d(TAG, "##############################");
            // Remote config may override the page size; without the key the default of 100 stays.
            itemPerPage = jsonObjectFrcConfig.has("paging_item_per_page_desktop") ? jsonObjectFrcConfig.getInt("paging_item_per_page_desktop") : itemPerPage;
            Log.d(TAG, "itemPerPage 2 => " + itemPerPage);
            Log.d(TAG, "##############################");

            // get data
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

            // Relaxes the thread policy so that StrictMode does not flag disk or network access on
            // this thread.
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);

            // firebase
            mAuth = FirebaseAuth.getInstance();
            db = FirebaseFirestore.getInstance();

            // Anonymous sign-in happens only when no user exists, and either outcome calls
            // initFirestore, which writes nothing for a null user. An already signed-in user is
            // handled by onStart instead.
            if (mAuth.getCurrentUser() == null) {
                // Sign in anonymous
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
     * Enables up navigation, which onOptionsItemSelected routes to onBackPressed.
     */
    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setTitle(getString(R.string.desktop_services_scanlog));
        Tools.systemBarLolipop(this);
    }

    /**
     * Shows a dismissible dialog with the record's getNama value and scan date; the transparent
     * window background leaves only the layout's own shape visible.
     */
    private void showDialogImageFull(DesktopScanlogRecordsData obj) {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_image);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setCancelable(true);

        String empName = obj.getNama();
        String date = obj.getScanDate();

        ((ImageButton) dialog.findViewById(R.id.img_btn_close)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        ((TextView) dialog.findViewById(R.id.tv_emp_name)).setText(empName);
        ((TextView) dialog.findViewById(R.id.tv_date)).setText(date);

        dialog.show();
    }

    /**
     * Opens the filter screen for a result under FILTER_REQUEST, which onActivityResult handles.
     */
    private void filterDetail() {
        DesktopFilterActivity.navigate(this, FILTER_REQUEST, 1);
    }

    /**
     * clickFrom 1 applies jsonObjectFilter, which onActivityResult has just parsed, so it must be
     * non-null. Any other value resets to an unfiltered, today-only range and rebuilds
     * jsonObjectFilter. In both cases the JSON is saved to preferences, so mPreferencesHelper must
     * already exist.
     */
    private void checkFilter(Integer clickFrom) {
        if (clickFrom.equals(1)) {
            // FILTER_REQUEST
            Log.d(TAG, "jsonObjectFilter FILTER_REQUEST => " + jsonObjectFilter.toString());
            try {
                mFilter = jsonObjectFilter.getInt("filter");

                // Filter 1 uses the chosen dates. Any other value shows the all-data state but
                // still limits the range to today.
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
                    imgFilter.setColorFilter(ContextCompat.getColor(this, R.color.background_holo_light));
                    Log.d(TAG, "mFilter => " + mFilter);
                    mStartDate = Tools.getLocalDateTime().toString("yyyy-MM-dd");
                    mEndDate = Tools.getLocalDateTime().toString("yyyy-MM-dd");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            mFilter = 0;
            tvFilter.setText(getString(R.string.all_data));
            imgClearFilter.setVisibility(View.GONE);
            imgFilter.setColorFilter(ContextCompat.getColor(this, R.color.background_holo_light));

            jsonObjectFilter = new JSONObject();
            try {
                jsonObjectFilter.put("filter", mFilter);
                // filter_date is written from mFilterDate, which keeps its initial value of 0 in
                // this class.
                jsonObjectFilter.put("filter_date", mFilterDate);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            mStartDate = Tools.getLocalDateTime().toString("yyyy-MM-dd");
            mEndDate = Tools.getLocalDateTime().toString("yyyy-MM-dd");
        }

        Log.d(TAG, "checkFilter => " + jsonObjectFilter.toString());
        mPreferencesHelper.setFilterAttendanceList(jsonObjectFilter.toString());
        Log.d(TAG, "setFilterAttendanceList => " + mPreferencesHelper.getFilterAttendanceList());
    }

    /**
     * Clears all paging state, both status layouts and the adapter, then reloads from PAGE_START;
     * it runs after a successful ping made with clickFrom 3.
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
     * Undoes the scroll listener's increment only while a next-page load is pending, so two calls
     * for the same failure cannot decrement twice. Example: page 3 fails, currentPage goes back to
     * 2, and the next scroll asks for page 3 again.
     */
    private void resetNextPageLoading() {
        if (isLoading) {
            isLoading = false;
            currentPage -= 1;
        }
    }

    /**
     * Handles a failure by its origin. 1 is the first page: show the message and the no-internet
     * layout. 2 is a next page: show the message and roll the page back. 3 is the ping or network
     * check: fully reset paging and the list without a message, since those callers show their
     * own. Every value, including unknown ones, ends by revealing the offline card.
     */
    private void failureData(Integer clickFrom) {
        if (clickFrom.equals(1)) {
            showError("IO_APK_0");
            stopProgressDialog();
            setLytNoInternet(true);
            setProgressBar(false);
        } else if (clickFrom.equals(2)) {
            showError("IO_APK_0");
            resetNextPageLoading();
        }
        else if (clickFrom.equals(3)) {
            stopProgressDialog();
            isLoading = false;
            isLastPage = false;
            TOTAL_PAGES = 0;
            currentPage = PAGE_START;
            setLytNoData(false);
            setLytNoInternet(true);
            setProgressBar(false);
            mAdapter.refreshEvents();
        }
        isShowCardView(cvFirebaseInfo, true);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * initData must come first because it supplies the endpoint and stored data that initComponent
     * uses. checkPing(2) then loads the first page once the server answers. The permission request
     * is asynchronous, and loading does not wait for its answer.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activityComponent().inject(this);
        setContentView(R.layout.activity_desktop_scanlog);

        // request the permissions that are not granted yet
        if (!hasPermissions(this, permissions)) {
            ActivityCompat.requestPermissions(this, permissions, 1);
        }

        initData();
        initToolbar();
        initComponent(savedInstanceState);

        checkPing(2);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_activity_my_attendance, menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        stopProgressDialog();
        super.onDestroy();
    }

    /**
     * Keeps the new intent as current so getIntent returns it, and reloads only when that intent
     * has non-empty extras.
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

    /**
     * The up button acts as back; the refresh action pings and then fully reloads.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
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
     * Both layout setters also hide the progress bar, so showing either state ends the loading
     * indicator.
     */
    public void setLytNoData(boolean isNoData) {
        setProgressBar(false);
        lytNoData.setVisibility(isNoData ? View.VISIBLE : View.GONE);
    }

    public void setLytNoInternet(boolean isNoInternet) {
        setProgressBar(false);
        lytNoInternet.setVisibility(isNoInternet ? View.VISIBLE : View.GONE);
    }

    public void setProgressBar(boolean isShow) {
        progressBar.setVisibility(isShow ? View.VISIBLE : View.GONE);
    }

    public void showProgressDialog() {
        if (mProgressDialog != null)
            mProgressDialog.show();
    }

    /**
     * Confirms the desktop server is reachable before loading. The device must be on the same
     * network as ipAddress; then an encoded ping with the identity fields is posted. On a success
     * reply, clickFrom 2 loads the first page, 3 runs refreshData, and any other value only closes
     * the dialog. Every failure ends in failureData(3); with an empty ipAddress the method returns
     * without a request or message.
     */
    public void checkPing(final int clickFrom) {
        Log.d(TAG, "checkPing");
        connectionStatus = false;
        // The card is hidden at the start, and each failure path shows it again.
        isShowCardView(cvFirebaseInfo, false);

        if (!ipAddress.isEmpty()) {
            boolean isConnected = Tools.checkSameNetworkDesktop(this, ipAddress);
            Log.d(TAG, "checkSameNetworkDesktop => " + isConnected);
            if (isConnected) {
                JSONObject jsonObjectData = new JSONObject();
                try {
                    jsonObjectData.put("app_id", appId);
                    jsonObjectData.put("pin", mDataUserDesktop.getPin());
                    jsonObjectData.put("imei", Tools.getAndroidID(this));
                    jsonObjectData.put("android_id", Tools.getAndroidID(this));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Log.d(TAG, "data original checkPing prepared");

                String dataEncoded = Fin.encodeData(jsonObjectData.toString());
                Log.d(TAG, "data encoded checkPing => length " + dataEncoded.length());

                // show loading progress
                ZalmedorApplication.getInstance().showProgressDialog(mProgressDialog);
                AndroidNetworking.post(endPoint + "ping")
                        .addStringBody(dataEncoded)
                        .setOkHttpClient(UnsafeOkHttpClient.getUnsafeOkHttpClientCustom(2, 2, 2))
                        .setTag("checkPing")
                        .setPriority(Priority.HIGH).build()
                        .getAsOkHttpResponse(new OkHttpResponseListener() {
                           @Override
                           public void onError(ANError error) {
                               showError("IO_DESKTOP_1");
                               Log.d(TAG, "response error => " + error.getResponse());
                               failureData(3);
                           }

                           @Override
                           public void onResponse(okhttp3.Response response) {
                               Log.d(TAG, "response => " + response.toString());

                               String responEnc;
                               try {
                                   // Unlike in the page loaders, a body read failure here is
                                   // reported and ends in failureData(3).
                                   responEnc = response.body().string();
                               } catch (IOException e) {
                                   showError("IO_DESKTOP_1");
                                   failureData(3);
                                   return;
                               }
                               Log.d(TAG, "response.body => " + responEnc);

                               String errorCode;

                               // receive data
                               try {
                                   String responDec = Fin.decodeData(responEnc);
                                   JSONObject jsonResDecoded = new JSONObject(responDec);
                                   Log.d(TAG, "jsonResDecoded => " + jsonResDecoded.toString());

                                   if (jsonResDecoded.getBoolean("success")) {
                                       ZalmedorApplication.getInstance().stopProgressDialog(DesktopScanlogActivity.this, mProgressDialog);
                                       connectionStatus = true;
                                       // clickFrom 2 comes only from onCreate; 3 comes from
                                       // refresh, retry, clear-filter, filter results and new
                                       // intents.
                                       if (clickFrom == 2) {
                                           loadFirstPage();
                                       } else if (clickFrom == 3) {
                                           refreshData();
                                       }
                                   }
                                   else {
                                       errorCode = jsonResDecoded.getString("error_code");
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
                // The device is not on the same network as the configured server, so a warning is
                // shown and all state is reset.
                AlerterHelper.showWarning(DesktopScanlogActivity.this, getString(R.string.desktop_network_not_the_same));
                failureData(3);
            }
        }
    }

    /**
     * Shows the message for the code, closes the dialog and reveals the offline card. All error
     * paths call it, so any error leaves offline mode reachable.
     */
    public void showError(String errorCode) {
        AlerterHelper.showError(this, ZalmedorApplication.getInstance().getMessage(errorCode));
        stopProgressDialog();
        isShowCardView(cvFirebaseInfo, true);
    }

    public void stopProgressDialog() {
        if (mProgressDialog != null && mProgressDialog.isShowing())
            mProgressDialog.dismiss();
    }

    private FrameLayout cardRefresh, cardFilter, cardAbout;
    private FloatingActionButton fabMore, fabRefresh, fabFilter, fabAbout;

    /**
     * Finds the more-actions views, starts the three sub-menus hidden and wires each action. Each
     * action has both a FAB and a card that do the same thing, and each collapses the menu after
     * running.
     */
    public void setupFabMore() {
        backDrop = (View) findViewById(R.id.back_drop);
        fabRefresh =  (FloatingActionButton) findViewById(R.id.fab_refresh);
        fabFilter =  (FloatingActionButton) findViewById(R.id.fab_filter);
        fabAbout =  (FloatingActionButton) findViewById(R.id.fab_about);
        fabMore =  (FloatingActionButton) findViewById(R.id.fab_more);
        // These fields are declared as FrameLayout but hold CardView instances, which CardView's
        // FrameLayout parent type allows.
        cardRefresh = (CardView) findViewById(R.id.cv_refresh);
        cardFilter = (CardView) findViewById(R.id.cv_filter);
        cardAbout = (CardView) findViewById(R.id.cv_about);
        lytMoreRefresh = (View) findViewById(R.id.lyt_more_refresh);
        lytMoreFilter = (View) findViewById(R.id.lyt_more_filter);
        lytMoreAbout = (View) findViewById(R.id.lyt_more_about);

        // Sub-menus and backdrop start hidden to match rotate being false.
        ViewAnimation.initShowOut(lytMoreRefresh);
        ViewAnimation.initShowOut(lytMoreFilter);
        ViewAnimation.initShowOut(lytMoreAbout);
        backDrop.setVisibility(View.GONE);

        fabMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleFabMode(v);
            }
        });

        // Tapping the backdrop collapses the menu, since it is visible only while the menu is
        // expanded.
        backDrop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleFabMode(fabMore);
            }
        });

        fabRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkPing(3);
                toggleFabMode(fabMore);
            }
        });

        cardRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkPing(3);
                toggleFabMode(fabMore);
            }
        });

        fabFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                filterDetail();
                toggleFabMode(fabMore);
            }
        });

        cardFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                filterDetail();
                toggleFabMode(fabMore);
            }
        });

        fabAbout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ZalmedorApplication.showDialogAboutMenu(DesktopScanlogActivity.this, getString(R.string.desktop_services_scanlog), TAG);
                toggleFabMode(fabMore);
            }
        });

        cardAbout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ZalmedorApplication.showDialogAboutMenu(DesktopScanlogActivity.this, getString(R.string.desktop_services_scanlog), TAG);
                toggleFabMode(fabMore);
            }
        });
    }

    /**
     * rotateFab receives the wanted state and returns the new one, which decides whether the
     * sub-menus and backdrop are shown. Example: when collapsed, rotate is false, so true is
     * passed and the three layouts appear.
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
     * A filter result is parsed and applied, then the list reloads even if parsing failed, in
     * which case the previous range is used.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == DETAIL_REQUEST && resultCode == Activity.RESULT_OK) {
            AlerterHelper.showSuccess(this, getString(R.string.data_saved));
            checkPing(3);
        }

        if (requestCode == FILTER_REQUEST && resultCode == Activity.RESULT_OK) {
            // An OK filter result is expected to carry an intent holding the "filter" string.
            String jsonFilter = data.getStringExtra("filter");

            // handle response json disini.
            try {
                jsonObjectFilter = new JSONObject(jsonFilter);
                Log.d(TAG, "FILTER_REQUEST => " + jsonObjectFilter.toString());
                checkFilter(1);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            checkPing(3);
        }
    }

    /**
     * Copies each record to Firestore under desktops, appCollection, companys, companyIdKey,
     * employees, pinKey, reports, the local scan day, datascanlogs and the local scan second.
     * Nothing is written when no Firebase user is signed in. Writes are merged and not awaited, so
     * syncing the same record again overwrites its document instead of adding another.
     */
    public void syncData(List<DesktopScanlogRecordsData> dataListFinal) {
        Log.d(TAG, "syncData");

        FirebaseUser firebaseUser = mAuth.getCurrentUser();
        Log.d(TAG, "currentUser => " + firebaseUser);
        if (firebaseUser != null) {
            for (int i = 0; i < dataListFinal.size(); i++) {
                // The scan date is converted to local time and parsed back into a DateTime so both
                // document ids can be formatted from it.
                DateTime dateTimeLocal = DateTime.parse(Tools.convertDateTimeToLocalDateTime(dataListFinal.get(i).getScanDate(), "yyyy-MM-dd HH:mm:ss").toString());

                String docId1 = dateTimeLocal.toString("yyyy-MM-dd");
                // This id has one-second resolution, so two records in the same local second share
                // one document and the later write merges over the earlier.
                String docId2 = dateTimeLocal.toString("yyyyMMddHHmmss");
                String created_at = Tools.getLocalDateTime().toString("yyyy-MM-dd HH:mm:ss");
                // data_date_time comes from the raw scan date through Tools.stringToDate, not from
                // the local-time conversion used for the ids.
                Timestamp dataDateTime = new Timestamp(Tools.stringToDate(dataListFinal.get(i).getScanDate()));
                JSONObject jsonObject = new JSONObject();
                String dataEncoded = "";

                try {
                    Gson gson = new Gson();
                    String json = gson.toJson(dataListFinal.get(i));
                    jsonObject = new JSONObject(json);
                    // The whole record is serialized with Gson and encoded. On a JSONException,
                    // data stays an empty string and the document is still written.
                    dataEncoded = Fin.encodeData(jsonObject.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                Log.d(TAG, "docId1 => " + docId1);
                Log.d(TAG, "docId2 => " + docId2);
                Log.d(TAG, "dataDateTime => " + dataDateTime);
                Log.d(TAG, "jsonObject => " + jsonObject);
                Log.d(TAG, "dataEncoded => " + dataEncoded);

                scanlogDocRef = db.collection("desktops").document(appCollection)
                        .collection("companys").document(companyIdKey)
                        .collection("employees").document(pinKey)
                        .collection("reports").document(docId1)
                        .collection("datascanlogs").document(docId2);

                // Create
                Map<String, Object> scanlog = new HashMap<>();
                // created_at is filled in by the Firestore server clock when the write is applied.
                scanlog.put("created_at", FieldValue.serverTimestamp());
                scanlog.put("data_date_time", dataDateTime);
                scanlog.put("data", dataEncoded);

                // Merge keeps any fields already in the document that are not in this map.
                scanlogDocRef.set(scanlog, SetOptions.merge());
            }
        }
    }

    /**
     * Runs on every start, so the company and employee documents are merged again each time the
     * screen becomes visible with a user signed in.
     */
    @Override
    public void onStart() {
        super.onStart();
        FirebaseUser firebaseUser = mAuth.getCurrentUser();
        initFirestore(firebaseUser);
    }

    /**
     * Chooses the app collection from the company's app id, falling back to the id-1 name for
     * other ids. It then sets the company and pin keys that syncData uses and merges the company
     * and employee profile documents. A null user leaves the keys unchanged and writes nothing.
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

            companyIdKey = String.valueOf(mDataCompanyDesktop.getCompanyId());
            pinKey = String.valueOf(mDataUserDesktop.getPin());

            companyDocRef = db.collection("desktops").document(appCollection)
                    .collection("companys").document(companyIdKey);

            Map<String, Object> company = new HashMap<>();
            company.put("company_id", mDataCompanyDesktop.getCompanyId());
            company.put("company_name", mDataCompanyDesktop.getCompanyName());
            company.put("company_email", mDataCompanyDesktop.getCompanyEmail());
            company.put("company_address", mDataCompanyDesktop.getCompanyAddress());
            company.put("contact_name", mDataCompanyDesktop.getContactName());
            company.put("emp_count", mDataCompanyDesktop.getEmpCount());
            company.put("payroll", mDataCompanyDesktop.getPayroll());
            companyDocRef.set(company, SetOptions.merge());

            employeeDocRef = db.collection("desktops").document(appCollection)
                    .collection("companys").document(companyIdKey)
                    .collection("employees").document(pinKey);

            Map<String, Object> datauser = new HashMap<>();
            datauser.put("pin", mDataUserDesktop.getPin());
            datauser.put("nik", mDataUserDesktop.getNik());
            datauser.put("nama", mDataUserDesktop.getNama());
            datauser.put("jabatan", mDataUserDesktop.getJabatan());
            datauser.put("departemen", mDataUserDesktop.getDepartemen());
            datauser.put("kantor", mDataUserDesktop.getKantor());
            datauser.put("jadwal_kerja", mDataUserDesktop.getJadwalKerja());
            datauser.put("status_pegawai", mDataUserDesktop.getStatusPegawai());
            datauser.put("tanggal_mulai_kerja", mDataUserDesktop.getTanggalMulaiKerja());
            datauser.put("privilege", mDataUserDesktop.getPrivilege());
            datauser.put("tempat_lahir", mDataUserDesktop.getTempatLahir());
            datauser.put("tgl_lahir", mDataUserDesktop.getTglLahir());
            datauser.put("no_telp", mDataUserDesktop.getNoTelp());
            datauser.put("pendidikan_terakhir", mDataUserDesktop.getPendidikanTerakhir());
            datauser.put("jenis_kelamin", mDataUserDesktop.getJenisKelamin());
            datauser.put("golongan_darah", mDataUserDesktop.getGolonganDarah());
            datauser.put("status_pernikahan", mDataUserDesktop.getStatusPernikahan());
            datauser.put("nama_bank", mDataUserDesktop.getNamaBank());
            datauser.put("nama_rekening", mDataUserDesktop.getNamaRekening());
            datauser.put("no_rekening", mDataUserDesktop.getNoRekening());
            employeeDocRef.set(datauser, SetOptions.merge());
        }
    }

    /**
     * Reached from the Firebase info card's detail icon, which the error paths reveal.
     */
    public void openDesktopScanlogOfflineMode() {
        Log.d(TAG, "openDesktopScanlogOfflineMode");
        DesktopScanlogOfflineModeActivity.navigate(this, 1);
    }

}
