/*
 * Shows a page-by-page list of staff attendance records from a remote service, with search, a
 * filter screen and refresh. onCreate requests permissions, loads the user and page size, wires
 * the views, resets the filter and loads page one. Every request is built by
 * callAttendanceRecordApi from shared fields: search text, filter object, current page and page
 * size. Scrolling moves currentPage forward and fetches the next page after a delay. refreshData
 * and searchData reset the paging fields before reloading page one. The filter screen returns its
 * JSON through onActivityResult, and checkFilter shows it in the header and stores it in
 * preferences.
 */
package com.zalmedor.io.ui.modules.staffattendance;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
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

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.SearchView;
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
import com.zalmedor.io.ui.modules.myattendance.AttendanceDetailAppActivity;
import com.zalmedor.io.ui.modules.myattendance.AttendanceDetailDeviceActivity;
import com.zalmedor.io.ui.modules.myattendance.AttendanceFilterActivity;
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
 * Paging, filter and search state live in fields, and each request reads them when it is built, so
 * they must be set before loadFirstPage or loadNextPage runs.
 */
public class StaffAttendanceActivity extends BaseActivity {

    private static final String TAG = StaffAttendanceActivity.class.getSimpleName();

    /**
     * Request codes that onActivityResult compares against; FILTER_REQUEST is also passed to the
     * filter screen so its result comes back here.
     */
    private static final int DETAIL_REQUEST = 1;
    private static final int FILTER_REQUEST = 2;

    private Bundle mBundle;
    private PreferencesHelper mPreferencesHelper;
    private User mUser;
    private DataUser mDataUser;

    private RecyclerView recyclerView;
    private LinearLayout lytNoData;
    private LinearLayout lytNoInternet;
    private LinearLayoutManager mLayoutManager;
    private Button btnRetry;
    private TextView tvFilter;
    private ImageView imgClearFilter;
    private ImageView imgFilter;
    private ImageView imgFilterDetail;
    private ActionBar actionBar;
    private SearchView search;
    private ProgressBar progressBar;
    private ProgressDialog mProgressDialog;

    private StaffAttendanceListAdapter mAdapter;
    private FinService finService;
    /**
     * When this is 1, refreshData clears mSearch before reloading; any other value, such as the 2
     * set after filter changes, keeps the current search text.
     */
    private int mRefreshFrom = 1;
    private String mSearch = "";

    /**
     * currentPage starts at 1. The scroll listener raises it before each next-page request, and
     * failureData lowers it again when that request fails. TOTAL_PAGES and TOTAL_DATA come from
     * each response.
     */
    private static final int PAGE_START = 1;
    private boolean isLoading = false;
    private boolean isLastPage = false;
    private int TOTAL_PAGES = 0;
    private int currentPage = PAGE_START;
    private int TOTAL_DATA = 0;
    /**
     * Default page size; initData replaces it from the stored remote config when that key is
     * present.
     */
    private int itemPerPage = 100;

    /**
     * Flags written into the reset filter object by checkFilter(0); mFilter is also set from the
     * "filter" key of a returned filter.
     */
    private Integer mFilter = 0;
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

    /**
     * Sent as the nested "filter" object of every request; replaced either by a fresh all-zero
     * object or by the filter screen's result.
     */
    private JSONObject jsonObjectFilter;
    private PositionData mPositionChoosen;
    private LocationData mLocationCoosen;
    private List<Date> mDates;
    private String mStartDate;
    private String mEndDate;

    private View lytMoreFilter, lytMoreRefresh, lytMoreAbout;
    private View backDrop;
    private boolean rotate = false;

    // Runtime permissions requested when the screen opens
    final int permissionRequestCode = 1;
    /**
     * Checked in onCreate; if any one is not granted, the whole array is requested together with
     * code 1.
     */
    final String[] requiredPermissions = new String[]{"android.permission.INTERNET", "android.permission.ACCESS_NETWORK_STATE",
            "android.permission.ACCESS_WIFI_STATE", "android.permission.CHANGE_WIFI_STATE",
            "android.permission.VIBRATE", "android.permission.RECEIVE_BOOT_COMPLETED",
            "android.permission.READ_PHONE_STATE", "android.permission.WRITE_EXTERNAL_STORAGE",
            "android.permission.WAKE_LOCK", "android.permission.CAMERA",
            "android.permission.ACCESS_COARSE_LOCATION", "android.permission.ACCESS_FINE_LOCATION",
            "android.permission.RECORD_AUDIO"};

    /**
     * Builds a fresh Call on each invocation, so each result can be enqueued once. User identity
     * comes from mDataUser, followed by the current search, filter and paging values. The JSON
     * text is passed through Fin.encodeData and sent as a text/plain body. If a put throws, the
     * error is printed and the request still goes out with the fields added before it.
     */
    private Call<AttendanceRecords> callAttendanceRecordApi() {
        JSONObject jsonParams = new JSONObject();
        try {
            jsonParams.put("user_id", mDataUser.getUserId());
            jsonParams.put("user_type", mDataUser.getUserType());
            jsonParams.put("company_id", mDataUser.getDataCompany().getCompanyId());
            jsonParams.put("emp_id", mDataUser.getDataEmp().getEmpId());
            jsonParams.put("emp_pin", mDataUser.getDataEmp().getEmpPin());
            jsonParams.put("imei", mDataUser.getAppImei());
            jsonParams.put("search", mSearch);
            // Set before the first load, because initComponent calls checkFilter(0) ahead of
            // loadFirstPage in onCreate.
            jsonParams.put("filter", jsonObjectFilter);
            jsonParams.put("page", currentPage);
            jsonParams.put("items_per_page", itemPerPage);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Only the field count and encoded length are logged, not the content.
        Log.d(TAG, "data original => " + jsonParams.length() + " fields");
        String data = Fin.encodeData(jsonParams.toString());
        Log.d(TAG, "data encoded => length " + data.length());
        RequestBody bodyRequest = RequestBody.create(MediaType.parse("text/plain"), data);

        return finService.getStaffAttendanceList(bodyRequest);
    }

    /**
     * A requestCode of 1 means jsonObjectFilter was just replaced by the filter screen. Its
     * "filter" flag then picks the header label, the clear icon's visibility and the tint. Any
     * other value discards the current filter and builds a new one from the zero-valued flag
     * fields. Either way, the resulting object is saved to preferences. If the returned object
     * lacks an int "filter" key, getInt throws, the header stays unchanged, and the object is
     * still saved.
     */
    private void checkFilter(Integer requestCode) {

        if (requestCode.equals(1)) {
            Log.d(TAG, "jsonObjectFilter FILTER_REQUEST => " + jsonObjectFilter.toString());
            try {
                mFilter = jsonObjectFilter.getInt("filter");
                if (mFilter.equals(1)) {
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
            mFilter = 0;
            tvFilter.setText(getString(R.string.all_data));
            imgClearFilter.setVisibility(View.GONE);
            imgFilter.setColorFilter(ContextCompat.getColor(this, R.color.background_holo_light));

            jsonObjectFilter = new JSONObject();

            try {
                jsonObjectFilter.put("filter", mFilter);
                jsonObjectFilter.put("filter_position", mFilterPosition);
                jsonObjectFilter.put("filter_location", mFilterLocation);
                jsonObjectFilter.put("filter_date", mFilterDate);
                jsonObjectFilter.put("filter_log_type_new", mFilterLogTypeFilter);
                jsonObjectFilter.put("filter_log_type", mFilterLogType);
                jsonObjectFilter.put("filter_log_verify", mFilterLogVerify);
                jsonObjectFilter.put("filter_log_source", mFilterLogSource);
                jsonObjectFilter.put("filter_radius_status", mFilterRadiusStatus);
                jsonObjectFilter.put("filter_log_approved", mFilterLogApproved);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        Log.d(TAG, "checkFilter => " + jsonObjectFilter.toString());
        mPreferencesHelper.setFilterAttendanceList(jsonObjectFilter.toString());
        Log.d(TAG, "setFilterAttendanceList => " + mPreferencesHelper.getFilterAttendanceList());
    }

    /**
     * A page of 1 means the first load failed: the dialog and progress bar are hidden and the
     * no-internet layout is shown. Otherwise the step made by the scroll listener is undone. For
     * example, a failed request for page 3 sets currentPage back to 2 and clears isLoading, so the
     * next scroll asks for page 3 again.
     */
    private void failureData(Integer page) {
        showError("IO_APK_0");

        if (page.equals(1)) {
            stopProgressDialog();
            setLytNoInternet(true);
            setProgressBar(false);
        } else {
            isLoading = false;
            currentPage -= 1;
        }
    }

    /**
     * Callers check that the body is non-null before calling this.
     */
    private List<AttendanceRecordsData> fetchData(Response<AttendanceRecords> response) {
        AttendanceRecords attendanceData = response.body();
        return attendanceData.getData();
    }

    /**
     * Starts the filter screen with FILTER_REQUEST so its result arrives in onActivityResult; the
     * trailing 2 is passed on unchanged.
     */
    private void filterDetail() {
        AttendanceFilterActivity.navigate(this, FILTER_REQUEST, 2);
    }

    /**
     * Below API 23, or with a null context or array, it returns true without checking. Otherwise
     * it returns false at the first permission that is not granted.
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

    /**
     * Views are looked up before the adapter and listeners use them. checkFilter(0) runs last
     * because it writes to tvFilter, imgClearFilter and imgFilter and needs mPreferencesHelper
     * from initData.
     */
    private void initComponent(Bundle savedInstanceState) {
        finService = FinService.Creator.newFinService();

        new DialogFactory();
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

        mLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setHasFixedSize(Boolean.TRUE);
        mAdapter = new StaffAttendanceListAdapter(StaffAttendanceActivity.this);
        recyclerView.setAdapter(mAdapter);

        // The overrides give the listener this activity's isLoading, isLastPage and TOTAL_PAGES
        // values. The listener is what calls loadNextPage below.
        recyclerView.addOnScrollListener(new PaginationScrollListener(mLayoutManager) {
            @Override
            protected void loadNextPage() {
                // isLoading is set and the page number raised at once, so scroll events during the
                // delay see a load in progress. The real request is posted 1000 ms later on this
                // thread's Handler.
                isLoading = true;
                currentPage += 1;
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The qualified call is needed because an unqualified loadNextPage() here
                        // would call this listener's own method again instead of the activity's.
                        StaffAttendanceActivity.this.loadNextPage();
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
                // Retry clears the search text and reloads from page one.
                mRefreshFrom = 1;
                refreshData();
            }
        });

        mAdapter.setOnItemClickListener(new StaffAttendanceListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, AttendanceRecordsData obj, int position) {
                showDialogImageFull(obj);
            }
        });

        mAdapter.setOnItemClickListenerDetail(new StaffAttendanceListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, AttendanceRecordsData obj, int position) {

                // A log source of 1 opens the device detail screen; every other value opens the
                // app detail screen with the arguments 1 and 1.
                if (obj.getLogSource() == 1) {
                    AttendanceDetailDeviceActivity.navigate(StaffAttendanceActivity.this, obj);
                } else {
                    AttendanceDetailAppActivity.navigate(StaffAttendanceActivity.this, obj, 1, 1);
                }

            }
        });

        // Resets the filter, then reloads while keeping the current search text.
        imgClearFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkFilter(0);
                mRefreshFrom = 2;
                refreshData();
            }
        });

        imgFilterDetail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                filterDetail();
            }
        });
        setupFabMore();
        // The screen always starts unfiltered, and this overwrites whatever filter was stored in
        // preferences earlier.
        checkFilter(0);
    }

    /**
     * Any exception thrown while reading the stored user or config, including a null config
     * object, is printed and leads to baseAutoLogoutLocal.
     */
    private void initData() {
        try {
            mPreferencesHelper = new PreferencesHelper(getApplicationContext());
            mDataUser = Fin.getDataUser(mPreferencesHelper);

            JSONObject jsonObjectFrcConfig = mPreferencesHelper.getFrcConfigJson();
            Log.d(TAG, "jsonObjectFrcConfig => " + jsonObjectFrcConfig);

            Log.d(TAG, "itemPerPage => " + itemPerPage);
            Log.d(TAG, "##############################");
            // optInt falls back to the current value of 100 when the key is missing or cannot be
            // read as an int.
            itemPerPage = jsonObjectFrcConfig.optInt("paging_item_per_page_staff_attendance", itemPerPage);
            Log.d(TAG, "itemPerPage 2 => " + itemPerPage);
            Log.d(TAG, "##############################");

            // The launch extras are only logged here; onNewIntent is where extras trigger a
            // refresh.
            mBundle = getIntent().getExtras();
            if (mBundle != null) {
                if (mBundle.size() > 0) {
                    Log.d(TAG, "initData clickFrom => " + mBundle.getString("clickFrom"));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            baseAutoLogoutLocal(mPreferencesHelper);
        }
    }

    private void initToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setTitle(getString(R.string.menu_staff_attendance));
        Tools.systemBarLolipop(this);
    }

    /**
     * Shows both the progress dialog and the bar, and hides both when a response arrives. A
     * non-200 status or a null body is handled as a page-one failure.
     */
    private void loadFirstPage() {

        Log.d(TAG, "loadFirstPage: ");

        showProgressDialog();
        setProgressBar(true);

        callAttendanceRecordApi().enqueue(new Callback<AttendanceRecords>() {
            @Override
            public void onResponse(@NonNull Call<AttendanceRecords> call, @NonNull Response<AttendanceRecords> response) {
                stopProgressDialog();
                setProgressBar(false);

                if (response.code() != 200 || response.body() == null) {
                    failureData(1);
                } else {

                    // A logout flag of 1 starts autoLogout, but the rest of the response is still
                    // processed.
                    if (response.body().getLogout() == 1) {
                        autoLogout(mPreferencesHelper);
                    }

                    TOTAL_PAGES = response.body().getTotalPage();
                    TOTAL_DATA = response.body().getTotalData();

                    // The no-data layout is shown, but the results are still handed to the
                    // adapter.
                    if (TOTAL_DATA == 0) {
                        setLytNoData(true);
                    }

                    List<AttendanceRecordsData> results = fetchData(response);
                    mAdapter.addAll(results);

                    // With TOTAL_DATA 250, itemPerPage 100 and TOTAL_PAGES 3, the footer stays and
                    // isLastPage stays false. With TOTAL_DATA 80, the footer is removed and
                    // isLastPage becomes true. With TOTAL_PAGES 0, page 1 exceeds it, so
                    // isLastPage becomes true without a footer.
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
            }

            @Override
            public void onFailure(@NonNull Call<AttendanceRecords> call, @NonNull Throwable t) {
                t.printStackTrace();
                failureData(1);
            }
        });
    }

    /**
     * Runs without the progress dialog. The loading footer is removed before the new rows are
     * appended, and added again unless this was the last page. A failure goes to failureData(2),
     * which rolls back currentPage.
     */
    private void loadNextPage() {

        Log.d(TAG, "loadNextPage: " + currentPage);

        callAttendanceRecordApi().enqueue(new Callback<AttendanceRecords>() {
            @Override
            public void onResponse(@NonNull Call<AttendanceRecords> call, @NonNull Response<AttendanceRecords> response) {

                if (response.code() != 200 || response.body() == null) {
                    failureData(2);
                } else {

                    if (response.body().getLogout() == 1) {
                        autoLogout(mPreferencesHelper);
                    }

                    TOTAL_PAGES = response.body().getTotalPage();
                    mAdapter.removeLoadingFooter();
                    isLoading = false;

                    List<AttendanceRecordsData> results = fetchData(response);
                    mAdapter.addAll(results);

                    // With TOTAL_PAGES 3, loading page 2 adds the footer back, and loading page 3
                    // marks the last page instead.
                    if (currentPage != TOTAL_PAGES) mAdapter.addLoadingFooter();
                    else isLastPage = true;
                }
            }

            @Override
            public void onFailure(@NonNull Call<AttendanceRecords> call, @NonNull Throwable t) {
                t.printStackTrace();
                failureData(2);
            }
        });
    }

    /**
     * The search view is null until the options menu is created, so clearFocus is wrapped in a
     * try. The filter object is kept. Paging fields, layouts and adapter contents are reset before
     * page one is requested.
     */
    private void refreshData() {
        try {
            search.clearFocus();
        } catch (Exception e) {
            Log.d(TAG, "Exception => search.clearFocus()");
        }

        // Only the stored query is cleared; the text shown in the SearchView is not touched here.
        if (mRefreshFrom == 1) {
            mSearch = "";
        }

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
     * Same reset as refreshData, but it keeps the mSearch just set by the submit and leaves the
     * search view's focus alone.
     */
    private void searchData() {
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
     * The record's app time is converted to local time by Tools, parsed by Joda and formatted with
     * the pattern dd MMM yyyy HH:mm. The photo is loaded only when the URL is non-empty and is
     * neither "-" nor "no-image.png"; otherwise the image view keeps its layout default.
     */
    private void showDialogImageFull(AttendanceRecordsData obj) {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_image);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.setCancelable(Boolean.TRUE);

        String urlPhoto = obj.getEmpPhoto();
        String empName = obj.getEmpName();

        String date = DateTime.parse(Tools.convertDateTimeToLocalDateTime(obj.getAppDateTime(), "yyyy-MM-dd HH:mm:ss")
                .toString()).toString("dd MMM yyyy HH:mm");

        ImageButton btnClose = dialog.findViewById(R.id.img_btn_close);
        ImageView imgEmpPhoto = dialog.findViewById(R.id.img_emp_photo);
        TextView tvEmpName = dialog.findViewById(R.id.tv_emp_name);
        TextView tvDate = dialog.findViewById(R.id.tv_date);

        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        if (urlPhoto != null && !urlPhoto.isEmpty()) {
            if (!urlPhoto.equals("-") && !urlPhoto.equals("no-image.png")) {
                PicassoTrustAll.getInstance(this).load(urlPhoto).into(imgEmpPhoto);
            }
        }

        tvEmpName.setText(empName);
        tvDate.setText(date);
        dialog.show();
    }

    private void toggleFabMode(View v) {
        // rotateFab returns the new open state, which is stored in rotate. True shows the three
        // option rows and the backdrop; false hides them.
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
     * A successful detail result shows an alert and reloads with the search cleared. A successful
     * filter result is parsed, applied through checkFilter(1), and reloaded with the search kept.
     * If parsing fails, the previous filter object stays in place and the reload still runs.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == DETAIL_REQUEST) {
            if (resultCode == RESULT_OK) {
                mRefreshFrom = 1;
                AlerterHelper.showSuccess(this, getString(R.string.data_saved));
                refreshData();
            }
        }

        if (requestCode == FILTER_REQUEST) {
            if (resultCode == RESULT_OK) {
                String filter = data.getStringExtra("filter");

                try {
                    jsonObjectFilter = new JSONObject(filter);
                    Log.d(TAG, "FILTER_REQUEST => " + jsonObjectFilter.toString());
                    checkFilter(1);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                mRefreshFrom = 2;
                refreshData();
            }
        }
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * initData must run before initComponent, because checkFilter needs mPreferencesHelper.
     * loadFirstPage comes last, since it needs the service, adapter, filter and user. The
     * permission request does not block these steps.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activityComponent().inject(this);
        setContentView(R.layout.activity_staff_attendance);

        if (!hasPermissions(this, requiredPermissions)) {
            ActivityCompat.requestPermissions(this, requiredPermissions, permissionRequestCode);
        }

        initData();
        initToolbar();
        initComponent(savedInstanceState);
        loadFirstPage();
    }

    /**
     * Submitting a query stores it and reloads page one. Returning false lets the SearchView also
     * run its default submit handling. Text changes return true and do not trigger a search.
     * onActionViewCollapsed makes the view start collapsed even though setIconified(false) was
     * called first.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_activity_staff_attendance, menu);
        MenuItem searchItem = menu.findItem(R.id.action_search);
        search = (SearchView) searchItem.getActionView();
        search.setIconified(false);
        search.setQueryHint(getString(R.string.search_pin_name));
        search.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                mSearch = query;
                searchData();
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                return true;
            }
        });
        search.onActionViewCollapsed();
        return true;
    }

    @Override
    protected void onDestroy() {
        stopProgressDialog();
        super.onDestroy();
    }

    /**
     * setIntent makes later getIntent calls return this intent. Non-empty extras trigger a full
     * reload with the search cleared.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        Log.d(TAG, "onNewIntent");

        mBundle = getIntent().getExtras();
        if (mBundle != null) {
            if (mBundle.size() > 0) {
                Log.d(TAG, "onNewIntent clickFrom => " + mBundle.getString("clickFrom"));
                mRefreshFrom = 1;
                refreshData();
            }
        }
    }

    /**
     * Home acts as back; the refresh item clears the search and reloads from page one.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                onBackPressed();
                return true;

            case R.id.action_refresh:
                mRefreshFrom = 1;
                refreshData();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }


    /**
     * Both layout setters also hide the progress bar before changing their own view.
     */
    public void setLytNoData(boolean visible) {
        setProgressBar(false);
        lytNoData.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setLytNoInternet(boolean visible) {
        setProgressBar(false);
        lytNoInternet.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setProgressBar(boolean visible) {
        progressBar.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * The three option rows start hidden through initShowOut, and tapping the backdrop closes the
     * menu. Each option acts first and then closes the menu. The refresh options do not set
     * mRefreshFrom, so its last value decides whether the search is cleared.
     */
    public void setupFabMore() {
        backDrop = findViewById(R.id.back_drop);
        ImageButton fabRefresh = findViewById(R.id.fab_refresh);
        ImageButton fabFilter = findViewById(R.id.fab_filter);
        ImageButton fabAbout = findViewById(R.id.fab_about);
        FloatingActionButton fabMore = findViewById(R.id.fab_more);

        CardView cvRefresh = findViewById(R.id.cv_refresh);
        CardView cvFilter = findViewById(R.id.cv_filter);
        CardView cvAbout = findViewById(R.id.cv_about);

        lytMoreRefresh = findViewById(R.id.lyt_more_refresh);
        lytMoreFilter = findViewById(R.id.lyt_more_filter);
        lytMoreAbout = findViewById(R.id.lyt_more_about);

        ViewAnimation.initShowOut(lytMoreRefresh);
        ViewAnimation.initShowOut(lytMoreFilter);
        ViewAnimation.initShowOut(lytMoreAbout);

        backDrop.setVisibility(View.GONE);

        fabMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleFabMode(view);
            }
        });
        backDrop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleFabMode(fabMore);
            }
        });

        fabRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                refreshData();
                toggleFabMode(fabMore);
            }
        });
        cvRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                refreshData();
                toggleFabMode(fabMore);
            }
        });

        fabFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                filterDetail();
                toggleFabMode(fabMore);
            }
        });
        cvFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                filterDetail();
                toggleFabMode(fabMore);
            }
        });

        fabAbout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ZalmedorApplication.showDialogAboutMenu(StaffAttendanceActivity.this, getString(R.string.menu_staff_attendance), TAG);
                toggleFabMode(fabMore);
            }
        });
        cvAbout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ZalmedorApplication.showDialogAboutMenu(StaffAttendanceActivity.this, getString(R.string.menu_staff_attendance), TAG);
                toggleFabMode(fabMore);
            }
        });
    }

    /**
     * The message text is looked up by key from the application instance, and the progress dialog
     * is dismissed after the alert.
     */
    public void showError(String key) {
        AlerterHelper.showError(StaffAttendanceActivity.this, ZalmedorApplication.getInstance().getMessage(key));
        stopProgressDialog();
    }

    public void showProgressDialog() {
        if (mProgressDialog != null) mProgressDialog.show();
    }

    /**
     * Dismisses only when the dialog exists, is showing and the activity is not finishing.
     */
    public void stopProgressDialog() {
        if ((mProgressDialog != null) && mProgressDialog.isShowing() && !this.isFinishing())
            mProgressDialog.dismiss();
    }

}
