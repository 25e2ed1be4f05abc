/*
 * Shows the signed-in employee's attendance records as a paged list loaded from a remote service,
 * with refresh, filtering and links to detail screens. onCreate asks for permissions and then runs
 * initData, which reads the stored user and the remote config (page size and the Firebase
 * setting). It then runs initToolbar and initComponent, which wire the views, scroll paging and
 * listeners and reset the filter, and finally loadFirstPage. Each request is built by
 * callAttendanceRecordApi from the user's identity, the current filter JSON, currentPage and
 * itemPerPage. The paging fields are shared by the scroll listener, the two load callbacks,
 * failureData and refreshData. A filter chosen on the filter screen comes back through
 * onActivityResult, is applied by checkFilter and saved to preferences.
 */
package com.zalmedor.io.ui.modules.myattendance;

import android.Manifest;
import android.app.Activity;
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

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zalmedor.io.ZalmedorApplication;
import com.zalmedor.io.R;
import com.zalmedor.io.data.local.PreferencesHelper;
import com.zalmedor.io.data.model.AttendanceRecords;
import com.zalmedor.io.data.model.AttendanceRecordsData;
import com.zalmedor.io.data.model.DataUser;
import com.zalmedor.io.data.model.LocationData;
import com.zalmedor.io.data.model.PositionData;
import com.zalmedor.io.data.model.User;
import com.zalmedor.io.data.remote.FinService;
import com.zalmedor.io.ui.base.BaseActivity;
import com.zalmedor.io.util.AlerterHelper;
import com.zalmedor.io.util.DialogFactory;
import com.zalmedor.io.util.Fin;
import com.zalmedor.io.util.PaginationScrollListener;
import com.zalmedor.io.util.PicassoTrustAll;
import com.zalmedor.io.util.Tools;
import com.zalmedor.io.util.ViewAnimation;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.joda.time.DateTime;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Methods such as activityComponent, autoLogout and baseAutoLogoutLocal are called here without
 * being defined, so they are inherited.
 */
public class MyAttendanceActivity extends BaseActivity {

    private static final String TAG = MyAttendanceActivity.class.getSimpleName();

    private ActionBar actionBar;
    private ProgressDialog mProgressDialog;
    private PreferencesHelper mPreferencesHelper;
    private FinService finService;
    private DataUser mDataUser;

    private ProgressBar progressBar;
    private RecyclerView recyclerView;
    private LinearLayout lytNoData;
    private LinearLayout lytNoInternet;
    private Button btnRetry;
    private TextView tvFilter;

    private LinearLayoutManager mLayoutManager;
    private MyAttendanceListAdapter mAdapter;

    private Bundle mBundle;
    private User mUser;
    private LocationData mLocationCoosen;
    private PositionData mPositionChoosen;
    private List<Date> mDates;

    private String mStartDate;
    private String mEndDate;

    private boolean isLoading = false;
    private boolean isLastPage = false;
    /**
     * Page count reported by the server. It stays 0 until the first response arrives and is reset
     * to 0 by refreshData.
     */
    private int TOTAL_PAGES = 0;
    /**
     * One-based page sent in each request. The scroll listener increments it before the delayed
     * load, and failureData(2) steps it back when that load fails.
     */
    private int currentPage = 1;
    private int TOTAL_DATA = 0;
    /**
     * Default page size of 100. initData replaces it with the remote config value when one is
     * present.
     */
    private int itemPerPage = 100;
    /**
     * Delays each next-page request by 1000 ms. refreshData removes any pending post so an old
     * page is not appended after a reset.
     */
    private final Handler mPageHandler = new Handler();

    /**
     * Sent as the "filter" field of every request. checkFilter(0) rebuilds it, and
     * onActivityResult replaces it with the filter screen's result.
     */
    private JSONObject jsonObjectFilter;
    /**
     * 1 means a filter is active and 0 means all data, as read in checkFilter.
     */
    private Integer mFilter = 0;
    private ImageView imgClearFilter;
    private ImageView imgFilter;
    private ImageView imgFilterDetail;
    private CardView cvFirebaseInfo;
    private ImageView imgFirebaseDetail;

    /**
     * This file never assigns these filter values after initialisation, so checkFilter(0) always
     * writes 0 for each of them.
     */
    private Integer mFilterPosition = 0;
    private Integer mFilterLocation = 0;
    private Integer mFilterDate = 0;

    private Integer mFilterLogTypeFilter = 0;
    private List<Integer> mLogTypeFilter = new ArrayList<>();
    private StringBuilder mLogTypeFilterName = new StringBuilder();

    private Integer mFilterLogType = 0;
    private List<Integer> mLogType = new ArrayList<>();
    private Integer mFilterLogVerify = 0;
    private List<Integer> mLogVerify = new ArrayList<>();
    private Integer mFilterLogSource = 0;
    private List<Integer> mLogSource = new ArrayList<>();
    private Integer mFilterRadiusStatus = 0;
    private List<Integer> mRadiusStatus = new ArrayList<>();

    private Integer mFilterLogApproved = 0;
    private List<Integer> mLogApproved = new ArrayList<>();

    private View lytMoreRefresh;
    private View lytMoreFilter;
    private View lytMoreAbout;
    private View backDrop;
    /**
     * True while the floating action menu is expanded. toggleFabMode flips it.
     */
    private boolean rotate = false;

    private static final int DETAIL_REQUEST = 1;
    private static final int FILTER_REQUEST = 2;
    private static final int PAGE_START = 1;

    /** Firebase */
    boolean checkUsingFirebase = false;
    /**
     * Raw config value, which checkMyAttendanceUsingFirebase passes to Tools together with the
     * company id to set checkUsingFirebase.
     */
    String myAttendanceUsingFirebase = "";
    /** End Firebase */


    /** Permission */
    final int permissionRequestCode = 1;
    /**
     * onCreate requests the whole array in one call when hasPermissions finds any entry not
     * granted.
     */
    final String[] requiredPermissions = new String[]{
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
     * Api
     */
    private Call<AttendanceRecords> callAttendanceRecordApi() {
        // Builds the request body from the stored user's identity, the active filter and the
        // paging fields as they are when this runs, so currentPage must already hold the page
        // wanted.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("user_id", mDataUser.getUserId());
            jsonObject.put("company_id", mDataUser.getDataCompany().getCompanyId());
            jsonObject.put("emp_id", mDataUser.getDataEmp().getEmpId());
            jsonObject.put("emp_pin", mDataUser.getDataEmp().getEmpPin());
            jsonObject.put("imei", mDataUser.getAppImei());
            // jsonObjectFilter is set by checkFilter(0) in initComponent before onCreate makes the
            // first load.
            jsonObject.put("filter", jsonObjectFilter);
            jsonObject.put("page", currentPage);
            jsonObject.put("items_per_page", itemPerPage);
        } catch (JSONException e) {
            // A JSONException is only printed, and the request is still sent with whatever fields
            // were added before it.
            e.printStackTrace();
        }
        // Only the field count and the encoded length are logged, not the content.
        Log.d(TAG, "data original => " + jsonObject.length() + " fields");
        String input = Fin.encodeData(jsonObject.toString());
        Log.d(TAG, "data encoded => length " + input.length());
        // The string returned by Fin.encodeData is sent as a text/plain body.
        RequestBody data = RequestBody.create(MediaType.parse("text/plain"), input);
        // The Call is returned without being executed, so each load enqueues a new one.
        Call<AttendanceRecords> call = finService.getMyAttendanceList(data);
        return call;
    }

    private List<AttendanceRecordsData> fetchData(Response<AttendanceRecords> response) {
        // Assumes a non-null body. Both callers check response.body() before calling this.
        List<AttendanceRecordsData> attendances = response.body().getData();
        return attendances;
    }

    /**
     * Loads page one into an adapter that refreshData has reset, or that onCreate has just
     * created. It blocks with a progress dialog and the progress bar until the callback arrives.
     */
    private void loadFirstPage() {
        Log.d(TAG, "loadFirstPage: ");
        showProgressDialog();
        setProgressBar(true);
        callAttendanceRecordApi().enqueue(new Callback<AttendanceRecords>() {
            @Override
            public void onFailure(Call<AttendanceRecords> call, Throwable t) {
                t.printStackTrace();
                // Key 1 takes the first-page failure path: indicators are hidden and the
                // no-internet layout with its retry button is shown.
                failureData(1);
            }

            @Override
            public void onResponse(Call<AttendanceRecords> call, Response<AttendanceRecords> response) {
                // Both indicators are hidden before the body is checked, so they also close on a
                // non-200 reply.
                stopProgressDialog();
                setProgressBar(false);

                if (response.code() == 200 && response.body() != null) {

                    // A logout flag of 1 starts autoLogout, but the rest of the response is still
                    // processed.
                    if (response.body().getLogout() == 1) {
                        autoLogout(mPreferencesHelper);
                    }

                    TOTAL_PAGES = response.body().getTotalPage();
                    TOTAL_DATA = response.body().getTotalData();
                    // An empty result shows the no-data layout, and the empty list is still passed
                    // to the adapter.
                    if (TOTAL_DATA == 0) {
                        setLytNoData(true);
                    }
                    List<AttendanceRecordsData> attendances = fetchData(response);

                    mAdapter.addAll(attendances);

                    // With currentPage 1 and TOTAL_PAGES 3, a loading footer is added for
                    // scrolling. If TOTAL_DATA is 40 with itemPerPage 100, everything fits on this
                    // page, so the footer is removed again and paging stops. With TOTAL_PAGES 0, 1
                    // <= 0 fails and isLastPage is set straight away.
                    if (currentPage <= TOTAL_PAGES) {
                        mAdapter.addLoadingFooter();
                        // jika total data (AttendanceRecords.total_data)
                        // belum melebihi atau sama dengan jumlah data yang di-itemPerPage (behubung)
                        if (TOTAL_DATA <= itemPerPage) {
                            isLastPage = true;
                            mAdapter.removeLoadingFooter();
                        }
                    } else {
                        isLastPage = true;
                    }
                } else {
                    failureData(1);
                }
            }
        });
    }

    /**
     * Runs from the handler after the scroll listener has set isLoading and incremented
     * currentPage, so the request asks for the new page.
     */
    private void loadNextPage() {
        Log.d(TAG, "loadNextPage: " + currentPage);
        callAttendanceRecordApi().enqueue(new Callback<AttendanceRecords>() {
            @Override
            public void onFailure(Call<AttendanceRecords> call, Throwable t) {
                t.printStackTrace();
                // Key 2 takes the next-page failure path, which clears isLoading and steps
                // currentPage back.
                failureData(2);
            }

            @Override
            public void onResponse(Call<AttendanceRecords> call, Response<AttendanceRecords> response) {
                if (response.code() == 200 && response.body() != null) {

                    if (response.body().getLogout() == 1) {
                        autoLogout(mPreferencesHelper);
                    }

                    // manipulate total pages
                    TOTAL_PAGES = response.body().getTotalPage();
                    // The footer is removed before the new rows are added so that it stays at the
                    // end when it is added again below.
                    mAdapter.removeLoadingFooter();
                    // isLoading is cleared so the scroll listener can ask for the following page.
                    isLoading = false;
                    List<AttendanceRecordsData> events = fetchData(response);
                    mAdapter.addAll(events);

                    // With TOTAL_PAGES 3, loading page 2 adds the footer again, and page 3 sets
                    // isLastPage so no further page is requested.
                    if (currentPage != TOTAL_PAGES) {
                        mAdapter.addLoadingFooter();
                    } else {
                        isLastPage = true;
                    }
                } else {
                    failureData(2);
                }
            }
        });
    }

    /**
     * Shows the error message for code IO_APK_0, then undoes state by key. Key 1 is a first-page
     * failure and shows the no-internet layout. Any other key is a next-page failure: for example,
     * if page 3 fails, currentPage goes back to 2 and the next scroll tries page 3 again.
     */
    private void failureData(Integer key) {
        showError("IO_APK_0");
        if (key.equals(1)) {
            stopProgressDialog();
            setLytNoInternet(true);
            setProgressBar(false);
        } else {
            isLoading = false;
            currentPage -= 1;
        }
    }

    /**
     * Resets all paging state and the list, then loads page one with whatever jsonObjectFilter
     * holds at that moment.
     */
    private void refreshData() {
        // Passing null removes every pending callback and message, including a delayed
        // loadNextPage.
        mPageHandler.removeCallbacksAndMessages(null);
        isLoading = false;
        isLastPage = false;
        TOTAL_PAGES = 0;
        currentPage = 1;
        setLytNoData(false);
        setLytNoInternet(false);
        // The adapter is reset through refreshEvents before loadFirstPage adds the new first page.
        mAdapter.refreshEvents();
        loadFirstPage();
    }

    private void filterDetail() {
        // FILTER_REQUEST makes the filter screen's result come back to onActivityResult. The third
        // argument, 1, is passed on unchanged.
        AttendanceFilterActivity.navigate(this, FILTER_REQUEST, 1);
    }

    /**
     * Method 1 applies a filter object that onActivityResult has already stored. Any other value
     * rebuilds the default unfiltered object. Both paths update the filter label and icons and
     * save the final JSON to preferences.
     */
    private void checkFilter(Integer method) {
        if (method.equals(1)) {
            Log.d(TAG, "jsonObjectFilter FILTER_REQUEST => " + jsonObjectFilter.toString());
            try {
                // getInt throws if "filter" is missing or not numeric. The UI is then left as it
                // was, but the object is still saved below.
                mFilter = jsonObjectFilter.getInt("filter");
                if (mFilter.equals(1)) {
                    // Active filter: the label says the data is filtered, the clear icon is shown
                    // and the filter icon takes the primary colour.
                    tvFilter.setText(getString(R.string.filtered_data));
                    imgClearFilter.setVisibility(View.VISIBLE);
                    imgFilter.setColorFilter(ContextCompat.getColor(this, R.color.colorPrimary));
                    Log.d(TAG, "mFilter => " + mFilter);
                } else {
                    tvFilter.setText(getString(R.string.all_data));
                    imgClearFilter.setVisibility(View.GONE);
                    imgFilter.setColorFilter(ContextCompat.getColor(this, R.color.background_holo_light));
                    Log.d(TAG, "mFilter => " + mFilter);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {

            mFilter = 0; // 0 = fitur filter tidak diaktifkan
            tvFilter.setText(getString(R.string.all_data));
            imgClearFilter.setVisibility(View.GONE);
            imgFilter.setColorFilter(ContextCompat.getColor(this, R.color.background_holo_light));


            // A new object replaces any earlier filter, so nothing from a previous selection
            // carries over.
            jsonObjectFilter = new JSONObject();
            try {
                jsonObjectFilter.put("filter", mFilter); // 0 = fitur filter tidak diaktifkan
                jsonObjectFilter.put("filter_position", mFilterPosition);
                jsonObjectFilter.put("filter_location", mFilterLocation);
                jsonObjectFilter.put("filter_date", mFilterDate);

                jsonObjectFilter.put("filter_log_type", mFilterLogType);
                jsonObjectFilter.put("filter_log_type_new", mFilterLogTypeFilter);

                jsonObjectFilter.put("filter_log_verify", mFilterLogVerify);
                jsonObjectFilter.put("filter_log_source", mFilterLogSource);
                jsonObjectFilter.put("filter_radius_status", mFilterRadiusStatus);
                jsonObjectFilter.put("filter_log_approved", mFilterLogApproved);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }


        Log.d(TAG, "checkFilter => " + jsonObjectFilter.toString());
        // Runs on both paths, so the saved preference always matches jsonObjectFilter after this
        // call.
        mPreferencesHelper.setFilterAttendanceList(jsonObjectFilter.toString());
        Log.d(TAG, "setFilterAttendanceList => " + mPreferencesHelper.getFilterAttendanceList());
    }

    private void initComponent(Bundle savedInstanceState) {
        // Created here, before any load, because callAttendanceRecordApi uses it.
        finService = FinService.Creator.newFinService();

        /** Progress Dialog */
        DialogFactory dialogFactory = new DialogFactory();
        mProgressDialog = dialogFactory.createProgressDialog(this, getString(R.string.loading));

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
        imgFirebaseDetail = (ImageView) findViewById(R.id.img_firebase_detail);
        // The Firebase info card starts hidden. checkMyAttendanceUsingFirebase shows it only when
        // its check succeeds.
        isShowCardView(cvFirebaseInfo, false);

        mLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setHasFixedSize(true);

        mAdapter = new MyAttendanceListAdapter(this);
        recyclerView.setAdapter(mAdapter);

        // The listener's own code decides when to call loadNextPage. These overrides give it the
        // activity's page count and flags.
        recyclerView.addOnScrollListener(new PaginationScrollListener(mLayoutManager) {
            @Override
            protected void loadNextPage() {
                // isLoading is set at once, before the 1000 ms delay, so isLoading() already
                // returns true while the request is pending.
                isLoading = true;
                currentPage++;

                mPageHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The call is qualified with the activity so it runs the activity's
                        // loadNextPage. Unqualified, it would call this override again.
                        MyAttendanceActivity.this.loadNextPage();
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
            public void onClick(View view) {
                refreshData();
            }
        });

        mAdapter.setOnItemClickListener(new MyAttendanceListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, AttendanceRecordsData obj, int position) {
                showDialogImageFull(obj);
            }
        });

        mAdapter.setOnItemClickListenerDetail(new MyAttendanceListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, AttendanceRecordsData obj, int position) {
                // Records with log source 1 open the device detail screen. All other sources open
                // the app detail screen with the extra arguments 1 and 0.
                if (obj.getLogSource() == 1) {
                    AttendanceDetailDeviceActivity.navigate(MyAttendanceActivity.this, obj);
                } else {
                    AttendanceDetailAppActivity.navigate(MyAttendanceActivity.this, obj, 1, 0);
                }
            }
        });

        imgClearFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The filter is reset before the refresh so the new first page is requested
                // without it.
                checkFilter(0);
                refreshData();
            }
        });

        imgFilterDetail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                filterDetail();
            }
        });

        setupFabMore();
        // Needs mDataUser and myAttendanceUsingFirebase from initData and the card view found
        // above.
        checkMyAttendanceUsingFirebase();

        imgFirebaseDetail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openMyAttendanceOfflineModeV2();
            }
        });

        // Makes jsonObjectFilter non-null before the first load and overwrites any filter already
        // saved in preferences with the unfiltered default.
        checkFilter(0);
    }

    private void initData() {
        try {
            mPreferencesHelper = new PreferencesHelper(getApplicationContext());
            // The user is read from preferences and is needed by every request body.
            mDataUser = Fin.getDataUser(mPreferencesHelper);

            JSONObject jsonObjectFrcConfig = mPreferencesHelper.getFrcConfigJson();
            Log.d(TAG, "jsonObjectFrcConfig => " + jsonObjectFrcConfig);
            Log.d(TAG, "itemPerPage => " + itemPerPage);
            Log.d(TAG, "##############################");
            // optInt keeps the current value of 100 when the key is absent or cannot be read as an
            // int.
            itemPerPage = jsonObjectFrcConfig.optInt("paging_item_per_page_my_attendance", itemPerPage);
            Log.d(TAG, "itemPerPage 2 => " + itemPerPage);
            Log.d(TAG, "##############################");

            /** Bundle */
            mBundle = getIntent().getExtras();
            // clickFrom is only logged here and does not change what is loaded.
            if (mBundle != null && mBundle.size() > 0) {
                String clickFrom = mBundle.getString("clickFrom");
                Log.d(TAG, "initData clickFrom => " + clickFrom);
            }

            /** Firebase */
            if (jsonObjectFrcConfig.has("my_attendance_using_firebase")) {
                myAttendanceUsingFirebase = jsonObjectFrcConfig.getString("my_attendance_using_firebase");

            } else {
                myAttendanceUsingFirebase = "";
            }
            Log.d(TAG, "mMyAttendanceUsingFirebase => " + myAttendanceUsingFirebase);

        } catch (Exception e) {
            e.printStackTrace();
            baseAutoLogoutLocal(mPreferencesHelper);
        }
    }

    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        actionBar = getSupportActionBar();
        // The home arrow is handled in onOptionsItemSelected, which passes it to onBackPressed.
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setTitle(this.getString(R.string.menu_my_attendance));

        Tools.systemBarLolipop(this);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        stopProgressDialog();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The menu's refresh action reloads page one with the current filter.
        if (id == R.id.action_refresh) {
            refreshData();
            return true;
        } else if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_activity_my_attendance, menu);
        return true;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // setIntent makes later getIntent calls return this intent's extras.
        super.onNewIntent(intent);

        // pastikan untuk menerapkan intentnya
        setIntent(intent);
        Log.d(TAG, "onNewIntent");

        mBundle = getIntent().getExtras();
        // The list is reloaded only when the new intent carries at least one extra.
        if (mBundle != null && mBundle.size() > 0) {
            String clickFrom = mBundle.getString("clickFrom");
            Log.d(TAG, "onNewIntent clickFrom => " + clickFrom);

            refreshData();
        }

    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // A successful detail screen shows a saved message and reloads the list.
        if (requestCode == DETAIL_REQUEST && resultCode == Activity.RESULT_OK) {
            AlerterHelper.showSuccess(MyAttendanceActivity.this, getString(R.string.data_saved));
            refreshData();
        }

        if (requestCode == FILTER_REQUEST && resultCode == Activity.RESULT_OK) {
            // The filter screen returns its filter as a JSON string. If parsing fails, the
            // previous jsonObjectFilter stays, checkFilter is skipped and the list is still
            // refreshed.
            String requestResult = data.getStringExtra("filter");
            try {
                jsonObjectFilter = new JSONObject(requestResult);
                Log.d(TAG, "FILTER_REQUEST => " + jsonObjectFilter.toString());
                checkFilter(1);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            refreshData();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection runs first, before any setup that might use injected members.
        activityComponent().inject(this);

        setContentView(R.layout.activity_my_attendance);

        // Permissions are requested asynchronously. Data setup and the first load continue without
        // waiting for the user's answer.
        if (!hasPermissions(this, requiredPermissions)) {
            ActivityCompat.requestPermissions(this, requiredPermissions, permissionRequestCode);
        }

        /** Data */
        initData();

        /** Toolbar */
        initToolbar();

        /** Init */
        initComponent(savedInstanceState);

        // Loading comes last because it needs the user, the service, the adapter and the filter
        // set up above.
        loadFirstPage();
    }

    /**
     * Opens a cancelable dialog with no title and a transparent background, showing the record's
     * employee photo, name and formatted app time.
     */
    private void showDialogImageFull(AttendanceRecordsData obj) {
        Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_image);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setCancelable(true);

        String empPhoto = obj.getEmpPhoto();
        String empName = obj.getEmpName();
        // The app time is converted with the pattern yyyy-MM-dd HH:mm:ss, then parsed by Joda and
        // formatted as dd MMM yyyy HH:mm.
        String date = DateTime.parse(Tools.convertDateTimeToLocalDateTime(obj.getAppDateTime(), "yyyy-MM-dd HH:mm:ss")
                .toString()).toString("dd MMM yyyy HH:mm");

        ImageButton imgBtnClose = (ImageButton) dialog.findViewById(R.id.img_btn_close);
        ImageView imgEmpPhoto = (ImageView) dialog.findViewById(R.id.img_emp_photo);
        TextView tvEmpName = (TextView) dialog.findViewById(R.id.tv_emp_name);
        TextView tvDate = (TextView) dialog.findViewById(R.id.tv_date);

        imgBtnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        // The photo is loaded only when the value is non-null, non-empty and neither "-" nor
        // "no-image.png". Otherwise the image view keeps its layout default.
        if (empPhoto != null) {
            if (!empPhoto.isEmpty() && !empPhoto.equals("-") && !empPhoto.equals("no-image.png")) {
                PicassoTrustAll.getInstance(this)
                        .load(empPhoto)
                        .into(imgEmpPhoto);
            }
        }
        tvEmpName.setText(empName);
        tvDate.setText(date);

        dialog.show();
    }

    /** Firebase */
    private void checkMyAttendanceUsingFirebase() {
        Log.d(TAG, "checkMyAttendanceUsingFirebase");
        try {
            checkUsingFirebase = Tools.checkAttendanceUsingFirebase(mDataUser.getDataCompany().getCompanyId(), myAttendanceUsingFirebase);
            Log.d(TAG, "mCheckMyAttendanceUsingFirebase => " + checkUsingFirebase);

            if (checkUsingFirebase) {
                isShowCardView(cvFirebaseInfo, true);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the offline mode screen, passing 1.
     */
    public void openMyAttendanceOfflineModeV2() {
        Log.d(TAG, "openMyAttendanceOfflineModeV2");
        MyAttendanceOfflineModeV2Activity.navigate(this, 1);
    }

    /**
     * Permission - Bagian Awal
     */
    public static boolean hasPermissions(Context context, String... permissions) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && context != null && permissions != null) {
            for (String permission : permissions) {
                if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }

    public void setProgressBar(boolean statusProgressBar) {
        progressBar.setVisibility(statusProgressBar ? View.VISIBLE : View.GONE);
    }

    /**
     * The progress bar is also hidden, so the empty-state layout never shows together with it.
     */
    public void setLytNoData(boolean statusNoData) {
        setProgressBar(false);
        lytNoData.setVisibility(statusNoData ? View.VISIBLE : View.GONE);
    }

    /**
     * The progress bar is hidden here as well, before the no-internet layout is shown or hidden.
     */
    public void setLytNoInternet(boolean statusNoInternet) {
        setProgressBar(false);
        lytNoInternet.setVisibility(statusNoInternet ? View.VISIBLE : View.GONE);
    }

    public void showProgressDialog() {
        // The dialog is created in initComponent. Until then this does nothing.
        if (mProgressDialog != null) {
            mProgressDialog.show();
        }
    }

    public void stopProgressDialog() {
        // The dialog is dismissed only when it exists, is showing and the activity is not
        // finishing.
        if (mProgressDialog != null && mProgressDialog.isShowing() && !isFinishing()) {
            mProgressDialog.dismiss();
        }
    }

    /**
     * The message text is looked up from the error code through the application instance, and the
     * progress dialog is closed too.
     */
    public void showError(String errorCode) {
        AlerterHelper.showError(MyAttendanceActivity.this, ZalmedorApplication.getInstance().getMessage(errorCode));
        stopProgressDialog();
    }

    /**
     * Each action (refresh, filter, about) can be triggered from its small button or from its
     * card. Every one then collapses the menu by toggling through the main button.
     */
    public void setupFabMore() {
        backDrop = findViewById(R.id.back_drop);
        FloatingActionButton fab1 = (FloatingActionButton) findViewById(R.id.fab_refresh);
        FloatingActionButton fab2 = (FloatingActionButton) findViewById(R.id.fab_filter);
        FloatingActionButton fab3 = (FloatingActionButton) findViewById(R.id.fab_about);
        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab_more);

        CardView cvRefresh = (CardView) findViewById(R.id.cv_refresh);
        CardView cvFilter = (CardView) findViewById(R.id.cv_filter);
        CardView cvAbout = (CardView) findViewById(R.id.cv_about);

        //find linear layout
        lytMoreRefresh = findViewById(R.id.lyt_more_refresh);
        lytMoreFilter = findViewById(R.id.lyt_more_filter);
        lytMoreAbout = findViewById(R.id.lyt_more_about);

        //default state
        ViewAnimation.initShowOut(lytMoreRefresh);
        ViewAnimation.initShowOut(lytMoreFilter);
        ViewAnimation.initShowOut(lytMoreAbout);
        backDrop.setVisibility(View.GONE);

        //set listener on fabs
        //click event fab main
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyAttendanceActivity.this.toggleFabMode(v);
            }
        });


        //click event backdrop
        backDrop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyAttendanceActivity.this.toggleFabMode(fab);
            }
        });

        //click event fab 1
        fab1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refreshData();
                MyAttendanceActivity.this.toggleFabMode(fab);
            }
        });
        cvRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refreshData();
                MyAttendanceActivity.this.toggleFabMode(fab);
            }
        });

        //click event fab 2
        fab2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                filterDetail();
                MyAttendanceActivity.this.toggleFabMode(fab);
            }
        });
        cvFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                filterDetail();
                MyAttendanceActivity.this.toggleFabMode(fab);
            }
        });

        //click event fab3
        fab3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ZalmedorApplication.showDialogAboutMenu(MyAttendanceActivity.this, MyAttendanceActivity.this.getString(R.string.menu_my_attendance), TAG);
                MyAttendanceActivity.this.toggleFabMode(fab);
            }
        });
        cvAbout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ZalmedorApplication.showDialogAboutMenu(MyAttendanceActivity.this, MyAttendanceActivity.this.getString(R.string.menu_my_attendance), TAG);
                MyAttendanceActivity.this.toggleFabMode(fab);
            }
        });
    }

    /**
     * rotateFab is asked for the opposite of rotate, and its return value becomes the new rotate.
     * True shows the three rows and the backdrop, and false hides them.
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
}
