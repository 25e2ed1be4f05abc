/*
 * Shows the signed-in employee's overtime records as a paged list fetched from a remote service,
 * with filter, refresh and detail screens around it. onCreate loads the stored user, sets up the
 * toolbar, then initComponent binds views, resets the filter and requests page 1. Each request is
 * built fresh from the user's identifiers, the current filter object, the page number and the page
 * size; the JSON text is passed through Fin.encodeData and sent as a text/plain body. Scrolling
 * advances currentPage and fetches the next page after a delay, while refreshData resets the
 * shared paging fields and clears the adapter before reloading page 1. The filter lives in
 * jsonObjectFilter: it is rebuilt by checkFilter(0), replaced by the filter screen's result, and
 * saved to preferences on every change.
 */
package com.zalmedor.io.ui.modules.overtime;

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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zalmedor.io.ZalmedorApplication;
import com.zalmedor.io.R;
import com.zalmedor.io.data.local.PreferencesHelper;
import com.zalmedor.io.data.model.DataUser;
import com.zalmedor.io.data.model.OvertimeRecords;
import com.zalmedor.io.data.model.OvertimeRecordsData;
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

public class OvertimeActivity
        extends BaseActivity {

    private static final String TAG = OvertimeActivity.class.getSimpleName();
    /**
     * Request codes passed to the detail and filter screens; onActivityResult uses them to tell
     * the two results apart.
     */
    private static final int DETAIL_REQUEST = 1;
    private static final int FILTER_REQUEST = 2;

    public static String KEY_DATA = "KEY_DATA";

    private Bundle mBundle;

    private PreferencesHelper mPreferencesHelper;
    private DataUser mDataUser;
    private FinService finService;

    /**
     * Starts at 0 and is only overwritten in onNewIntent, from the "source" extra with a default
     * of 1.
     */
    private int mSource = 0;
    /**
     * Set to 1 before reloads from retry, menu, detail result or a new intent, and to 2 before the
     * reload that follows a filter result.
     */
    private int mRefreshFrom = 1;

    private AppBarLayout appBarLayout;
    private ActionBar actionBar;
    private Toolbar toolbar;

    private RecyclerView mRecyclerView;
    private ProgressDialog mProgressDialog;
    private ProgressBar mProgressBar;
    private LinearLayout lytNoData, lytNoInternet;

    private Button btnRetry;
    private TextView tvFilter, tvPackageInfoTitle, tvPackageInfoDesc;
    private CardView cvPackageInfo;
    private ImageView imgClearFilter, imgFilter, imgFilterDetail;
    private LinearLayoutManager mLayoutManager;

    private OvertimeListAdapter mAdapter;
    private List<Date> mDates;
    private String mStartDate, mEndDate;
    /**
     * mFilterDate and mFilterApproveStatus stay 0 here and are written into the default filter
     * object; mFilter takes the "filter" value of whichever filter object is current.
     */
    private Integer mFilter = 0, mFilterDate = 0, mFilterApproveStatus = 0;
    private List<Integer> mApproveStatus = new ArrayList<>();
    /**
     * Sent as the nested "filter" object in every request, so it must be non-null before the first
     * request is built.
     */
    private JSONObject jsonObjectFilter;

    private static final int PAGE_START = 1;
    /**
     * isLoading and isLastPage are what the scroll listener sees through its overridden getters.
     */
    private boolean isLoading = false;
    /**
     * Delays each next-page request by 1000 ms; refreshData clears its queue so a delayed request
     * cannot run after paging has been reset.
     */
    private final Handler mNextPageHandler = new Handler();
    private boolean isLastPage = false;
    /**
     * Taken from getTotalPage of the latest successful response and reset to 0 by refreshData.
     */
    private int TOTAL_PAGES = 0;
    /**
     * One-based page number. It is incremented before a next-page request and decremented again if
     * that request fails, so the next scroll retries the same page.
     */
    private int currentPage = 1;
    private int TOTAL_DATA = 0;
    /**
     * Sent as items_per_page and also compared with the total record count to decide whether one
     * page holds everything.
     */
    private int itemPerPage = 100;

    private View backDrop, lytMoreAbout, lytMoreFilter, lytMoreRefresh;
    /**
     * True while the floating menu is expanded; it holds the value returned by
     * ViewAnimation.rotateFab.
     */
    private boolean rotate = false;

    /**
     * With CLEAR_TOP and SINGLE_TOP, an instance already at the top of the task receives
     * onNewIntent instead of a new instance being created, and onNewIntent reloads the list.
     */
    public static void navigate(Activity activity, int source) {
        Intent intent = new Intent(activity, OvertimeActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("source", source);
        activity.startActivity(intent);
    }

    /**
     * Order matters. Views are bound before the setup methods use them. setupRecyclerView creates
     * the adapter that loadFirstPage fills. checkFilter(0) builds jsonObjectFilter, which
     * callOvertimeRecordsApi puts into the first request.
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
        cvPackageInfo = findViewById(R.id.cv_package_info);
        tvPackageInfoTitle = findViewById(R.id.tv_package_info_title);
        tvPackageInfoDesc = findViewById(R.id.tv_package_info_desc);

        // Hidden by default; setupData shows it only for low package ids.
        isShowCardView(cvPackageInfo, false);
        setupData();
        setupRecyclerView();
        setupClearFilter();
        setupFilterDetail();
        setupFabMore();
        checkFilter(0);
        loadFirstPage();

    }

    /**
     * Shows the package card when the company's package id is below 5, with the id formatted into
     * the title: id 3 shows it, id 5 leaves it hidden. Any exception here, including a null user,
     * is caught and leaves the card hidden.
     */
    private void setupData() {
        Log.d(TAG, "setupData");
        try {
            int mPackageId = mDataUser.getDataCompany().getPackageId();
            Log.d(TAG, "packageId => " + mPackageId);
            if (mPackageId < 5) {
                isShowCardView(cvPackageInfo, true);
                String title = getString(R.string.package_info_title, mPackageId);
                tvPackageInfoTitle.setText(title);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setupRecyclerView() {
        mLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setHasFixedSize(true);
        mAdapter = new OvertimeListAdapter(this, mDataUser);
        mRecyclerView.setAdapter(mAdapter);
        // The anonymous listener exposes the activity's paging fields through the getters it
        // overrides, and its loadNextPage schedules the real request.
        mRecyclerView.addOnScrollListener(new PaginationScrollListener(mLayoutManager) {
            @Override
            protected void loadNextPage() {

                // isLoading stops the listener from requesting another page while this one is
                // pending. loadNextPage's callbacks and refreshData set it back to false.
                isLoading = true;
                // Advanced before the delayed call so that callOvertimeRecordsApi sends the new
                // page number.
                currentPage += 1;

                mNextPageHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Qualified with OvertimeActivity.this because the listener has its own
                        // loadNextPage; without it the call would go back into the listener.
                        OvertimeActivity.this.loadNextPage();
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

        // Opens the tapped record's detail screen with DETAIL_REQUEST so its result comes back to
        // onActivityResult.
        mAdapter.setOnItemClickListenerDetail(new OvertimeListAdapter.OnItemClickListenerDetail() {
            @Override
            public void onItemClick(View view, OvertimeRecordsData data, int pos) {
                openOvertimeDetail(data);
            }
        });

        // Shown inside the no-internet layout; it reloads from page 1.
        btnRetry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mRefreshFrom = 1;
                refreshData();
            }
        });

    }

    /**
     * Runs before initToolbar and initComponent in onCreate, because setupData, the adapter, every
     * request and checkFilter read mDataUser or mPreferencesHelper.
     */
    private void initData() {
        try {
            mPreferencesHelper = new PreferencesHelper(getApplicationContext());
            mDataUser = Fin.getDataUser(mPreferencesHelper);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns a new, unsent Call built from the current values of currentPage and
     * jsonObjectFilter, so callers must set both before calling.
     */
    private Call<OvertimeRecords> callOvertimeRecordsApi() {

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("company_id", mDataUser.getDataCompany().getCompanyId());
            jsonObject.put("emp_id", mDataUser.getDataEmp().getEmpId());
            jsonObject.put("emp_pin", mDataUser.getDataEmp().getEmpPin());
            jsonObject.put("user_id", mDataUser.getUserId());
            jsonObject.put("imei", mDataUser.getAppImei());
            jsonObject.put("filter", jsonObjectFilter);
            jsonObject.put("page", currentPage);
            jsonObject.put("items_per_page", itemPerPage);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // JSONObject.length() counts keys, so this logs 8 (the eight fields above), not a
        // character count.
        Log.d(TAG, "data original length => " + jsonObject.length());
        String encryptedData = Fin.encodeData(jsonObject.toString());
        Log.d(TAG, "data encoded => length " + encryptedData.length());

        // The encoded string is sent as plain text rather than as a JSON body.
        RequestBody data = RequestBody.create(MediaType.parse("text/plain"), encryptedData);
        Call<OvertimeRecords> call = finService.getOvertimeList(
                data
        );
        return call;
    }

    /**
     * With from == 1, reads "filter" from the object that onActivityResult already stored: a value
     * of 1 shows the filtered label, reveals the clear icon and tints the filter icon brown; any
     * other value shows the all-data state. Any other from rebuilds the default object {filter:0,
     * filter_date, filter_approve_status}. If "filter" is missing, getInt throws, the UI keeps its
     * previous state, and the object is still saved below.
     */
    private void checkFilter(int from) {

        if (from == 1) {
            Log.d(TAG, "jsonObjectFilter FILTER_REQUEST => " + jsonObjectFilter.toString());
            try {
                mFilter = jsonObjectFilter.getInt("filter");
                if (mFilter == 1) {
                    tvFilter.setText(getString(R.string.filtered_data));
                    imgClearFilter.setVisibility(View.VISIBLE);
                    imgFilter.setColorFilter(ContextCompat.getColor(this, R.color.brown_800));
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
                jsonObjectFilter.put("filter_date", mFilterDate);
                jsonObjectFilter.put("filter_approve_status", mFilterApproveStatus);
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        Log.d(TAG, "checkFilter => " + jsonObjectFilter.toString());

        // Both branches end here, so preferences always hold the filter that was last applied or
        // reset.
        mPreferencesHelper.setFilterOvertimeList(jsonObjectFilter.toString());
        Log.d(TAG, "setFilterOvertimeList => " + mPreferencesHelper.getFilterOvertimeList());

    }

    /**
     * Both kinds of failure show the error message, and showError also stops the dialog. Input 1
     * (first page) also shows the no-internet layout; input 2 (next page) leaves the rows already
     * shown in place.
     */
    private void failureData(Integer input) {
        showError("IO_APK_0");
        if (input.equals(1)) {
            ZalmedorApplication.getInstance().stopProgressDialog(this, mProgressDialog);
            setLytNoInternet(true);
            setProgressBar(false);
        }
    }

    /**
     * Shows both the blocking dialog and the inline progress bar, then fills the empty adapter
     * asynchronously.
     */
    private void loadFirstPage() {
        Log.d(TAG, "loadFirstPage: ");

        ZalmedorApplication.getInstance().showProgressDialog(mProgressDialog);
        setProgressBar(true);

        callOvertimeRecordsApi().enqueue(new Callback<OvertimeRecords>() {
            @Override
            public void onResponse(Call<OvertimeRecords> call, Response<OvertimeRecords> response) {

                // Both indicators are hidden first, so they go away whatever the response holds.
                ZalmedorApplication.getInstance().stopProgressDialog(OvertimeActivity.this, mProgressDialog);
                setProgressBar(false);

                if (response.code() == 200 && response.body() != null) {

                    // A logout flag triggers autoLogout, but the response is still processed
                    // below.
                    if (response.body().getLogout() == 1) {
                        ZalmedorApplication.getInstance().autoLogout(mPreferencesHelper);
                    }

                    TOTAL_PAGES = response.body().getTotalPage();
                    TOTAL_DATA = response.body().getTotalData();
                    // A zero total shows the empty layout; the result list is still handed to the
                    // adapter.
                    if (TOTAL_DATA == 0) {
                        setLytNoData(true);
                    }
                    List<OvertimeRecordsData> results = fetchData(response);
                    mAdapter.addAll(results);

                    // Example: 250 records at 100 per page gives 3 pages, so page 1 keeps the
                    // loading footer and isLastPage stays false. With 80 records the footer is
                    // added and then removed, and isLastPage is set. A page count of 0 skips the
                    // footer and marks the last page at once.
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
                    failureData(1);
                }

            }

            @Override
            public void onFailure(Call<OvertimeRecords> call, Throwable t) {
                t.printStackTrace();
                failureData(1);
            }
        });

    }

    /**
     * Runs from the handler after currentPage has already been incremented; isLoading is still
     * true until a callback clears it.
     */
    private void loadNextPage() {
        Log.d(TAG, "loadNextPage: " + currentPage);
        callOvertimeRecordsApi().enqueue(new Callback<OvertimeRecords>() {
            @Override
            public void onResponse(Call<OvertimeRecords> call, Response<OvertimeRecords> response) {

                if (response.code() == 200 && response.body() != null) {

                    if (response.body().getLogout() == 1) {
                        ZalmedorApplication.getInstance().autoLogout(mPreferencesHelper);
                    }

                    TOTAL_PAGES = response.body().getTotalPage();
                    // Removes the footer left by the previous page before appending the new rows.
                    mAdapter.removeLoadingFooter();
                    isLoading = false;
                    List<OvertimeRecordsData> results = fetchData(
                            response
                    );

                    mAdapter.addAll(results);

                    // With 3 pages, page 2 adds a footer for page 3, and page 3 sets isLastPage so
                    // scrolling stops asking for more.
                    if (currentPage != TOTAL_PAGES) {
                        mAdapter.addLoadingFooter();
                    } else {
                        isLastPage = true;
                    }

                } else {
                    // Rolls back the increment made by the scroll listener so the page is
                    // requested again on the next scroll.
                    isLoading = false;
                    currentPage -= 1;
                    failureData(2);
                }

            }

            @Override
            public void onFailure(Call<OvertimeRecords> call, Throwable t) {
                t.printStackTrace();
                isLoading = false;
                currentPage -= 1;
                failureData(2);
            }
        });
    }

    /**
     * Callers check for a non-null body before calling, so getData is read directly.
     */
    private List<OvertimeRecordsData> fetchData(Response<OvertimeRecords> response) {
        OvertimeRecords mmOvertimeRecords = response.body();
        return mmOvertimeRecords.getData();
    }

    /**
     * The extras are read inside try because data can be null, for example when a screen finishes
     * without a result intent; both flags then stay false.
     */
    @Override
    public void onActivityResult(
            int requestCode,
            int resultCode,
            Intent data
    ) {
        Log.d(TAG, "requestCode => " + requestCode);
        Log.d(TAG, "resultCode => " + resultCode);
        Log.d(TAG, "data => " + data);
        boolean isAlert = false;
        boolean isRefresh = false;
        try {
            isAlert = data.getBooleanExtra("isAlert", false);
            isRefresh = data.getBooleanExtra("isRefresh", false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.d(TAG, "isAlert => " + isAlert);
        Log.d(TAG, "isRefresh => " + isRefresh);

        // Replaces the filter with the screen's JSON and applies it through checkFilter(1). The
        // list is reloaded even if parsing fails, in which case the previous filter is kept.
        if (requestCode == FILTER_REQUEST && resultCode == RESULT_OK) {
            String jsons = data.getStringExtra("filter");
            try {
                jsonObjectFilter = new JSONObject(jsons);
                Log.d(TAG, "FILTER_REQUEST => " + jsonObjectFilter.toString());
                checkFilter(1);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            mRefreshFrom = 2;
            refreshData();
        }

        // A detail result shows a saved message only when isAlert is set, and reloads the list
        // only when isRefresh is set.
        if (requestCode == DETAIL_REQUEST && resultCode == Activity.RESULT_OK) {
            mRefreshFrom = 1;

            if (isAlert) {
                AlerterHelper.showSuccess(this, getString(R.string.data_saved));
            }

            if (isRefresh) {
                refreshData();
            }

        }

    }

    /**
     * Started with DETAIL_REQUEST so that onActivityResult can handle the saved and refresh flags
     * it returns.
     */
    private void openOvertimeDetail(OvertimeRecordsData dataEmp) {
        Log.d(TAG, "openOvertimeDetail");
        OvertimeDetailActivity.navigate(this, dataEmp, 1, DETAIL_REQUEST);
    }

    /**
     * Started with FILTER_REQUEST; its result carries the new filter JSON under the "filter"
     * extra.
     */
    private void openOvertimeFilter() {
        Log.d(TAG, "openLeaveFilter");
        OvertimeFilterActivity.navigate(this, FILTER_REQUEST, 1);
    }

    /**
     * Cancels any pending next-page request first, then resets every paging field and hides both
     * status layouts. It clears the adapter before loading page 1, so rows from the old filter or
     * session are not mixed with the new ones.
     */
    private void refreshData() {
        mNextPageHandler.removeCallbacksAndMessages(null);
        isLoading = false;
        isLastPage = false;
        TOTAL_PAGES = 0;
        currentPage = 1;
        setLytNoData(false);
        setLytNoInternet(false);
        mAdapter.refreshEvents();
        loadFirstPage();
    }


    /**
     * Injection and setContentView come first because initComponent looks up views; initData must
     * come before initComponent because setup and the first request read the user.
     */
    @Override
    protected void onCreate(
            Bundle savedInstanceState
    ) {
        super.onCreate(savedInstanceState);
        activityComponent().inject(this);
        setContentView(R.layout.activity_overtime);
        initData();
        initToolbar();
        initComponent();
    }

    /**
     * Sets the brown bar colors and the title, and enables the up button that
     * onOptionsItemSelected turns into a back press.
     */
    public void initToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setBackgroundColor(getResources().getColor(R.color.brown_400));
        setSupportActionBar(toolbar);
        actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setTitle(getString(R.string.overtime_title));
        Tools.setSystemBarColor(this, R.color.brown_500);
    }

    /**
     * Reached when navigate finds this instance already on top. The intent is stored with
     * setIntent so getIntent returns it. Null or empty extras leave the list untouched, and any
     * exception closes the screen.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        Log.d(TAG, "onNewIntent");
        try {

            mBundle = getIntent().getExtras();
            if (mBundle != null && mBundle.size() > 0) {
                mSource = mBundle.getInt("source", 1);
                Log.d(TAG, "onNewIntent source => " + mSource);
                mRefreshFrom = 1;
                refreshData();
            }

        } catch (Exception e) {
            e.printStackTrace();
            finish();
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_activity_overtime, menu);
        return true;
    }

    /**
     * Home acts as back and action_refresh reloads from page 1; other ids go to the superclass.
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
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Showing or hiding either status layout also hides the progress bar, since both mean loading
     * has ended.
     */
    public void setLytNoInternet(boolean show) {
        setProgressBar(false);
        lytNoInternet.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public void setLytNoData(boolean show) {
        setProgressBar(false);
        lytNoData.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public void setProgressBar(boolean show) {
        mProgressBar.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * Resets the filter to its defaults, which also saves it, and then reloads the list.
     */
    public void setupClearFilter() {
        Log.d(TAG, "setupClearFilter");

        imgClearFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkFilter(0);
                refreshData();
            }
        });

    }

    public void setupFilterDetail() {
        Log.d(TAG, "setupFilterDetail");

        imgFilterDetail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "imgFilterDetail clicked");
                openOvertimeFilter();
            }
        });

    }

    /**
     * Binds the expandable floating menu. Each action has both a button and a card label that do
     * the same thing and then collapse the menu. The option rows start hidden through initShowOut,
     * and the backdrop starts gone.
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

        // Tapping the backdrop outside the options collapses the menu through the same toggle.
        backDrop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleFabMode(fab_more);
            }
        });

        fab_refresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refreshData();
                toggleFabMode(fab_more);
            }
        });

        cv_refresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refreshData();
                toggleFabMode(fab_more);
            }
        });

        fab_filter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openOvertimeFilter();
                toggleFabMode(fab_more);
            }
        });

        cv_filter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openOvertimeFilter();
                toggleFabMode(fab_more);
            }
        });

        fab_about.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ZalmedorApplication.showDialogAboutMenu(OvertimeActivity.this, getString(R.string.overtime_title), TAG);
                toggleFabMode(fab_more);
            }
        });

        cv_about.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ZalmedorApplication.showDialogAboutMenu(OvertimeActivity.this, getString(R.string.overtime_title), TAG);
                toggleFabMode(fab_more);
            }
        });

    }

    /**
     * rotateFab receives the opposite of the current state and its return value becomes the new
     * state. When it is true, the three option rows and the backdrop are shown; when it is false,
     * they are hidden.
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
     * Returns true below API 23 or when context or permissions is null, and true for an empty
     * list. Otherwise it returns false at the first permission that is not granted.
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

    final int permissionRequestCode = 1;
    final String permissions[] = {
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
     * Looks up the display text for the given key through getMessage and stops the progress
     * dialog, so every error display also ends the blocking dialog.
     */
    public void showError(String msg) {
        AlerterHelper.showError(this, ZalmedorApplication.getInstance().getMessage(msg));
        ZalmedorApplication.getInstance().stopProgressDialog(this, mProgressDialog);
    }


}
