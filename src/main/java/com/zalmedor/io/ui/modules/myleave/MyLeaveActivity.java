/*
 * Shows the signed-in user's leave records in a list that loads page by page and can be filtered.
 * onCreate reads the stored user, then sets up the views and resets the filter, which is saved to
 * preferences, before requesting page 1. Each request is built by callMyLeaveRecordsApi from the
 * user, the current filter JSON and currentPage, and is sent encoded as a plain-text body.
 * Scrolling near the end moves currentPage forward and fetches the next page after a delay, with
 * isLoading and isLastPage stopping overlapping or extra requests. Refresh, filter results,
 * clearing the filter, retry and a new launch intent all reset the paging state through
 * refreshData and start again from page 1.
 */
package com.zalmedor.io.ui.modules.myleave;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zalmedor.io.ZalmedorApplication;
import com.zalmedor.io.R;
import com.zalmedor.io.data.local.PreferencesHelper;
import com.zalmedor.io.data.model.DataUser;
import com.zalmedor.io.data.model.LeaveRecords;
import com.zalmedor.io.data.model.LeaveRecordsData;
import com.zalmedor.io.data.remote.FinService;
import com.zalmedor.io.ui.base.BaseActivity;
import com.zalmedor.io.util.AlerterHelper;
import com.zalmedor.io.util.DialogFactory;
import com.zalmedor.io.util.Fin;
import com.zalmedor.io.util.PaginationScrollListener;
import com.zalmedor.io.util.Tools;
import com.zalmedor.io.util.ViewAnimation;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MyLeaveActivity extends BaseActivity {
    private static final String TAG = MyLeaveActivity.class.getSimpleName();
    /**
     * Request code for the detail screen; onActivityResult acts only on FILTER_REQUEST results, so
     * results from the detail screen are ignored.
     */
    private static final int DETAIL_REQUEST = 1;
    private static final int FILTER_REQUEST = 2;
    /**
     * Paging is 1-based, and failureData treats page 1 as the first-load case.
     */
    private static final int PAGE_START = 1;

    private RecyclerView mRecyclerView;
    private ProgressBar mProgressBar;
    private LinearLayout lytNoData;
    private LinearLayout lytNoInternet;
    private Button btnRetry;
    private TextView tvFilter;
    private ImageView imgClearFilter;
    private ImageView imgFilter;
    private ImageView imgFilterDetail;

    private int mSource = 0;

    private ProgressDialog mProgressDialog;
    private Bundle mBundle;

    /**
     * Mirrors the "filter" key of jsonObjectFilter: 1 means the list is filtered, which sets the
     * filtered label and clear icon; any other value shows all data.
     */
    private Integer mFilter = 0;
    private Integer mFilterDate = 0;
    private List<Date> mDates;
    private String mStartDate;
    private String mEndDate;
    private Integer mFilterApproveStatus = 0;
    private List<Integer> mApproveStatus = new ArrayList<>();
    /**
     * Filter sent as the "filter" field of every request; it is never null once initComponent has
     * run checkFilter(0), and it is replaced by the JSON the filter screen returns.
     */
    private JSONObject jsonObjectFilter;

    //paggination variable
    private MyLeaveListAdapter mAdapter;
    private LinearLayoutManager mLayoutManager;
    /**
     * Set when a next-page request is scheduled and cleared when it ends, so the scroll listener
     * doesn't start a second page load meanwhile.
     */
    private boolean isLoading = false;
    private boolean isLastPage = false;
    /**
     * Page count reported by the server on each response; the scroll listener reads it through
     * getTotalPageCount.
     */
    private int TOTAL_PAGES = 0;
    private int currentPage = PAGE_START;
    private int TOTAL_DATA = 0;
    /**
     * Delays next-page loads; refreshData clears its queue so a load scheduled for the old list
     * can't run after a reset.
     */
    private final Handler mPageHandler = new Handler();

    private DataUser mDataUser;
    private PreferencesHelper mPreferencesHelper;
    private FinService finService;

    //ui related
    private AppBarLayout appBarLayout;
    private Toolbar toolbar;
    private ActionBar actionBar;

    private View lytMoreRefresh;
    private View lytMoreFilter;
    private View lytMoreAbout;
    private View backDrop;
    private boolean rotate = false;

    /**
     * Sent as items_per_page, and loadFirstPage compares it with the server's total count to
     * decide whether one page holds everything.
     */
    private int itemPerPage = 100;

    final int defaultPage = PAGE_START;

    final String[] requiredPermissions = new String[]{
            Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.ACCESS_WIFI_STATE, Manifest.permission.CHANGE_WIFI_STATE,
            Manifest.permission.VIBRATE, Manifest.permission.RECEIVE_BOOT_COMPLETED, Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.WAKE_LOCK, Manifest.permission.CAMERA, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.RECORD_AUDIO
    };

    /**
     * Builds a new Call each time, because a Retrofit Call can be enqueued only once. The page
     * sent is whatever currentPage holds at this moment, so callers must move currentPage before
     * calling. If a put fails, the exception is only printed and the remaining keys are skipped,
     * yet the request is still sent.
     */
    private Call<LeaveRecords> callMyLeaveRecordsApi() {
        JSONObject joDataSource = new JSONObject();
        try {
            joDataSource.put("company_id", mDataUser.getDataCompany().getCompanyId());
            joDataSource.put("emp_id", mDataUser.getDataEmp().getEmpId());
            joDataSource.put("emp_pin", mDataUser.getDataEmp().getEmpPin());
            joDataSource.put("user_id", mDataUser.getUserId());
            joDataSource.put("imei", mDataUser.getAppImei());
            joDataSource.put("filter", jsonObjectFilter);
            joDataSource.put("page", currentPage);
            joDataSource.put("items_per_page", itemPerPage);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Logs only the paging values and the encoded length, not the JSON that holds the user and
        // employee fields.
        Log.d(TAG, "data original => page " + currentPage + ", items_per_page " + itemPerPage);

        String data = Fin.encodeData(joDataSource.toString());
        Log.d(TAG, "data encoded => length " + data.length());

        final RequestBody dataBody = RequestBody.create(MediaType.parse("text/plain"), data);
        return finService.getMyLeaveList(dataBody);
    }

    /**
     * Index 1 applies the filter already stored in jsonObjectFilter to the header views. Any other
     * index resets to an unfiltered filter built from mFilterDate and mFilterApproveStatus. In
     * both cases the resulting JSON is saved to preferences. If "filter" is missing in index-1
     * mode, getInt throws, the header keeps its old state, and the JSON is still saved.
     */
    private void checkFilter(int index) {
        if (index == 1) {
            Log.d(TAG, "jsonObjectFilter FILTER_REQUEST => " + jsonObjectFilter.toString());
            try {
                mFilter = jsonObjectFilter.getInt("filter");
                if (mFilter == 1) {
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

            // Rebuilt rather than edited so that keys left by an earlier filter-screen result are
            // dropped.
            jsonObjectFilter = new JSONObject();
            try {
                jsonObjectFilter.put("filter", mFilter);
                jsonObjectFilter.put("filter_date", mFilterDate);
                jsonObjectFilter.put("filter_approve_status", mFilterApproveStatus);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        Log.d(TAG, "checkFilter => " + jsonObjectFilter.toString());
        mPreferencesHelper.setFilterLeaveList(jsonObjectFilter.toString());
        Log.d(TAG, "setFilterLeaveList => " + mPreferencesHelper.getFilterLeaveList());
    }

    /**
     * Any page other than 1 shows the alert and steps paging back so that page can be asked for
     * again, and rows already loaded stay on screen. A
     * first-page failure also replaces the list with the no-internet layout and its retry button.
     */
    private void failureData(Integer page) {
        showError("IO_APK_0");
        if (page == 1) {
            ZalmedorApplication.getInstance().stopProgressDialog(this, mProgressDialog);
            setLytNoInternet(true);
            setProgressBar(false);
        } else {
            isLoading = false;
            currentPage -= 1;
        }
    }

    /**
     * Callers call this only after checking that the body is not null; the list is passed straight
     * to the adapter.
     */
    private List<LeaveRecordsData> fetchData(Response<LeaveRecords> response) {
        return response.body().getData();
    }

    /**
     * Views must be found before the setup methods attach listeners to them. checkFilter(0) must
     * run before loadFirstPage because the request reads jsonObjectFilter. As a result, every new
     * creation starts unfiltered.
     */
    private void initComponent() {
        finService = FinService.Creator.newFinService();

        new DialogFactory();
        mProgressDialog = DialogFactory.createProgressDialog(this, getString(R.string.loading));

        mRecyclerView = findViewById(R.id.recyclerView);
        mProgressBar = findViewById(R.id.progressBar);
        lytNoData = findViewById(R.id.lyt_no_data);
        lytNoInternet = findViewById(R.id.lyt_no_internet);
        btnRetry = findViewById(R.id.btn_retry);
        tvFilter = findViewById(R.id.tv_filter);
        imgClearFilter = findViewById(R.id.img_clear_filter);
        imgFilter = findViewById(R.id.img_filter);
        imgFilterDetail = findViewById(R.id.img_filter_detail);

        setupRecyclerView();
        setupClearFilter();
        setupFilterDetail();
        setupFabMore();
        checkFilter(0);

        loadFirstPage();
    }

    private void initData() {
        try {
            mPreferencesHelper = new PreferencesHelper(getApplicationContext());
            mDataUser = Fin.getDataUser(mPreferencesHelper);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Callers reset currentPage to PAGE_START first, through the field's initial value or
     * refreshData. Both the progress dialog and the inline progress bar are shown, and the
     * response handlers hide them.
     */
    private void loadFirstPage() {
        Log.d(TAG, "loadFirstPage: ");
        ZalmedorApplication.getInstance().showProgressDialog(mProgressDialog);
        setProgressBar(true);

        callMyLeaveRecordsApi().enqueue(new Callback<LeaveRecords>() {
            @Override
            public void onFailure(Call<LeaveRecords> call, Throwable t) {
                t.printStackTrace();
                // defaultPage is 1, so a network failure here shows the no-internet layout instead
                // of stepping paging back.
                failureData(defaultPage);
            }

            @Override
            public void onResponse(Call<LeaveRecords> call, Response<LeaveRecords> response) {
                ZalmedorApplication.getInstance().stopProgressDialog(MyLeaveActivity.this, mProgressDialog);
                setProgressBar(false);

                if (response.code() == 200 && response.body() != null) {
                    // A logout flag triggers auto-logout, but the response is still processed
                    // below.
                    if (response.body().getLogout() == 1) {
                        ZalmedorApplication.getInstance().autoLogout(mPreferencesHelper);
                    }

                    TOTAL_PAGES = response.body().getTotalPage();
                    TOTAL_DATA = response.body().getTotalData();
                    if (TOTAL_DATA == 0) {
                        setLytNoData(true);
                    }
                    List<LeaveRecordsData> leaveRecordsData = fetchData(response);

                    mAdapter.addAll(leaveRecordsData);
                    // Decides whether more pages exist. Example: 250 records with TOTAL_PAGES 3
                    // gives 1 <= 3 and 250 > 100, so the footer stays. Example: 80 records in 1
                    // page adds the footer and then removes it, and isLastPage becomes true.
                    // Example: 0 records, where the server reports 0 pages, skips to the else
                    // branch, so no footer is added.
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
                    failureData(defaultPage);
                }
            }
        });
    }

    /**
     * Runs after the scroll listener has already advanced currentPage, so the request asks for the
     * new page. Failures pass 2 so that failureData steps currentPage back instead of replacing
     * the list.
     */
    private void loadNextPage() {
        Log.d(TAG, "loadNextPage: " + currentPage);

        callMyLeaveRecordsApi().enqueue(new Callback<LeaveRecords>() {
            @Override
            public void onFailure(Call<LeaveRecords> call, Throwable t) {
                t.printStackTrace();
                failureData(2);
            }

            @Override
            public void onResponse(Call<LeaveRecords> call, Response<LeaveRecords> response) {
                if (response.code() == 200 && response.body() != null) {
                    if (response.body().getLogout() == 1) {
                        ZalmedorApplication.getInstance().autoLogout(mPreferencesHelper);
                    }

                    TOTAL_PAGES = response.body().getTotalPage();
                    // The loading footer is removed before appending so that it stays below the
                    // new rows when it is added again.
                    mAdapter.removeLoadingFooter();
                    isLoading = false;

                    List<LeaveRecordsData> leaveRecordsData = fetchData(response);
                    mAdapter.addAll(leaveRecordsData);

                    // Uses an exact match, so paging stops only when currentPage equals
                    // TOTAL_PAGES. Example: with 3 pages, page 2 keeps the footer and page 3 sets
                    // isLastPage.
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
     * CLEAR_TOP with SINGLE_TOP reuses a running instance through onNewIntent, which then reloads
     * the list, instead of creating a new one. "from" is stored as the "source" extra.
     */
    public static void navigate(Activity activity, int from) {
        Intent intent = new Intent(activity, MyLeaveActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("source", from);
        activity.startActivity(intent);
    }

    private void openLeaveDetail(LeaveRecordsData leaveRecordsData) {
        Log.d(TAG, "openLeaveDetail");
        // The detail screen's result comes back under DETAIL_REQUEST, which onActivityResult does
        // not act on.
        LeaveDetailActivity.navigate(this, leaveRecordsData, 1, DETAIL_REQUEST);
    }

    private void openLeaveFilter() {
        Log.d(TAG, "openLeaveFilter");
        LeaveFilterActivity.navigate(this, FILTER_REQUEST, 1);
    }

    /**
     * Pending delayed page loads are dropped first. Then the paging flags and counters are reset
     * and the adapter is emptied before page 1 is requested, so old rows and a stale currentPage
     * can't mix with the new results.
     */
    private void refreshData() {
        mPageHandler.removeCallbacksAndMessages(null);
        isLoading = false;
        isLastPage = false;
        TOTAL_PAGES = 0;
        currentPage = PAGE_START;

        setLytNoData(false);
        setLytNoInternet(false);
        mAdapter.refreshEvents();

        loadFirstPage();
    }

    private void setupRecyclerView() {
        mLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setHasFixedSize(true);
        mAdapter = new MyLeaveListAdapter(this);
        mRecyclerView.setAdapter(mAdapter);

        mRecyclerView.addOnScrollListener(new PaginationScrollListener(mLayoutManager) {
            @Override
            protected void loadNextPage() {
                // isLoading is set at once so further scroll events are ignored during the
                // one-second delay. currentPage moves forward now, because callMyLeaveRecordsApi
                // reads it when the request is built.
                isLoading = true;
                currentPage += 1;

                mPageHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        MyLeaveActivity.this.loadNextPage();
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

        mAdapter.setOnItemClickListenerDetail(new MyLeaveListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View v, LeaveRecordsData leaveRecordsData, int pos) {
                openLeaveDetail(leaveRecordsData);
            }
        });

        // Retry appears only after a first-page failure and restarts from page 1.
        btnRetry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                refreshData();
            }
        });
    }

    /**
     * rotate stores whether the mini-action menu is open. rotateFab receives the requested new
     * state and returns the state it applied, which then decides whether the three option rows and
     * the backdrop are shown or hidden.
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
     * Returns true without checking anything below API 23 or when context or permissions is null.
     * Otherwise it returns false at the first permission that has not been granted.
     */
    public boolean hasPermissions(Context context, String... permissions) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && context != null && permissions != null) {
            for (String permission : permissions) {
                if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }

    public void initToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setTitle(getString(R.string.my_leave_title));
        Tools.systemBarLolipop(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == FILTER_REQUEST) {
            if (resultCode == Activity.RESULT_OK) {
                String filter = data.getStringExtra("filter");
                try {
                    jsonObjectFilter = new JSONObject(filter);
                    Log.d(TAG, "FILTER_REQUEST => " + jsonObjectFilter.toString());
                    checkFilter(1);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                refreshData();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activityComponent().inject(this);
        setContentView(R.layout.activity_my_leave);
        // User data and preferences must be loaded before initComponent, because the first request
        // and checkFilter use them. If initData fails, the exception is only printed.
        initData();
        initToolbar();
        initComponent();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_activity_my_leave, menu);
        return true;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        Log.d(TAG, "onNewIntent");

        try {
            mBundle = getIntent().getExtras();
            if (mBundle != null) {
                if (mBundle.size() > 0) {
                    mSource = mBundle.getInt("source", 1);
                    Log.d(TAG, "onNewIntent source => " + mSource);
                    refreshData();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            finish();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_refresh) {
            refreshData();
            return true;
        }

        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Both layout toggles also hide the inline progress bar so it never shows over the empty or
     * error state.
     */
    public void setLytNoData(boolean b) {
        setProgressBar(false);
        lytNoData.setVisibility(b ? View.VISIBLE : View.GONE);
    }

    public void setLytNoInternet(boolean b) {
        setProgressBar(false);
        lytNoInternet.setVisibility(b ? View.VISIBLE : View.GONE);
    }

    public void setProgressBar(boolean b) {
        mProgressBar.setVisibility(b ? View.VISIBLE : View.GONE);
    }

    /**
     * Clearing resets the filter to unfiltered, saves it to preferences and reloads from page 1.
     */
    public void setupClearFilter() {
        Log.d(TAG, "setupClearFilter");
        imgClearFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                checkFilter(0);
                refreshData();
            }
        });
    }

    /**
     * The option rows start hidden through initShowOut and the backdrop starts gone, which matches
     * rotate's initial false. Each option, whether tapped on its button or its card, runs its
     * action and then closes the menu by toggling with fabMore, so the rotation stays in step.
     */
    public void setupFabMore() {
        backDrop = findViewById(R.id.back_drop);

        final FloatingActionButton fabRefresh = findViewById(R.id.fab_refresh);
        final FloatingActionButton fabFilter = findViewById(R.id.fab_filter);
        final FloatingActionButton fabAbout = findViewById(R.id.fab_about);
        final FloatingActionButton fabMore = findViewById(R.id.fab_more);

        final FrameLayout cvRefresh = findViewById(R.id.cv_refresh);
        final FrameLayout cvFilter = findViewById(R.id.cv_filter);
        final FrameLayout cvAbout = findViewById(R.id.cv_about);

        lytMoreRefresh = findViewById(R.id.lyt_more_refresh);
        lytMoreFilter = findViewById(R.id.lyt_more_filter);
        lytMoreAbout = findViewById(R.id.lyt_more_about);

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

        backDrop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the backdrop closes the open menu; it is visible only while the menu is
                // open.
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
                openLeaveFilter();
                toggleFabMode(fabMore);
            }
        });

        cvFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openLeaveFilter();
                toggleFabMode(fabMore);
            }
        });

        fabAbout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ZalmedorApplication.showDialogAboutMenu(MyLeaveActivity.this, getString(R.string.my_leave_title), TAG);
                toggleFabMode(fabMore);
            }
        });

        cvAbout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ZalmedorApplication.showDialogAboutMenu(MyLeaveActivity.this, getString(R.string.my_leave_title), TAG);
                toggleFabMode(fabMore);
            }
        });
    }

    public void setupFilterDetail() {
        Log.d(TAG, "setupFilterDetail");
        imgFilterDetail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d(TAG, "imgFilterDetail clicked");
                openLeaveFilter();
            }
        });
    }

    /**
     * Maps the error code to a message through the application, shows it as an alert and closes
     * the progress dialog. failureData depends on this for its later-page case, which does not
     * close the dialog itself.
     */
    public void showError(String errorCode) {
        AlerterHelper.showError(this, ZalmedorApplication.getInstance().getMessage(errorCode));
        ZalmedorApplication.getInstance().stopProgressDialog(this, mProgressDialog);
    }
}
