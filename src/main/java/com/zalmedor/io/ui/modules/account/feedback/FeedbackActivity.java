/*
 * Shows a paged list of the signed-in user's feedback records fetched from a remote service, with
 * menu actions to refresh or add an entry. onCreate loads the user from preferences, sets up the
 * toolbar, then initComponent builds the service, dialog, views and list before requesting page
 * one. A scroll listener moves currentPage forward and schedules loadNextPage; each response
 * appends rows to the adapter and updates TOTAL_PAGES, isLoading and isLastPage, which the
 * listener reads back to decide whether to ask for more. The menu refresh, the retry button and
 * results from the add and detail screens all go through refreshData, which resets that paging
 * state and reloads page one.
 */
package com.zalmedor.io.ui.modules.account.feedback;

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
import com.zalmedor.io.data.model.FeedbackRecords;
import com.zalmedor.io.data.model.FeedbackRecordsData;
import com.zalmedor.io.data.remote.FinService;
import com.zalmedor.io.ui.base.BaseActivity;
import com.zalmedor.io.util.AlerterHelper;
import com.zalmedor.io.util.DialogFactory;
import com.zalmedor.io.util.Fin;
import com.zalmedor.io.util.PaginationScrollListener;
import com.zalmedor.io.util.Tools;
import com.google.android.material.appbar.AppBarLayout;

import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FeedbackActivity extends BaseActivity {
    private static final String TAG = FeedbackActivity.class.getSimpleName();

    public static String KEY_DATA = "KEY_DATA";
    public final int REQUEST_CODE_FEEDBACK_ADD = 1111;

    private int mSource = 0;
    private int mRefreshFrom = 1;
    /**
     * Set by the scroll listener as soon as a next page is requested, and cleared only by that
     * page's response or failure, so the listener cannot fire again while a request is pending.
     */
    private boolean isLoading = false;
    private boolean isLastPage = false;

    /**
     * Stays 0 until a response reports the total; both loaders overwrite it from each response.
     */
    private int TOTAL_PAGES = 0;
    private int currentPage = PAGE_START;
    private int TOTAL_DATA = 0;
    /**
     * Sent as items_per_page and also compared against the total count on page one to decide
     * whether a single page already holds everything.
     */
    private int itemPerPage = 100;

    private DataUser mDataUser;
    private Bundle mBundle;
    private ActionBar actionBar;
    private ProgressDialog mProgressDialog;
    private FeedbackListAdapter mAdapter;
    private LinearLayoutManager mLayoutManager;
    private PreferencesHelper mPreferencesHelper;

    private FinService finService;

    // ui component
    private RecyclerView mRecyclerView;
    private Toolbar toolbar;
    private AppBarLayout appBarLayout;
    private ProgressBar mProgressBar;
    private CardView cvPackageInfo;
    private TextView tvPackageInfoTitle, tvPackageInfoDesc;
    private LinearLayout lytNoData, lytNoInternet;
    private Button btnRetry;

    final int defaultPage = 1;
    /**
     * Created with the activity, so it posts to the thread that built the activity; refreshData
     * clears it so a delayed page request cannot fire after a reset.
     */
    private final Handler mPageHandler = new Handler();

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

    private static final int PAGE_START = 1;
    /**
     * Distinct from REQUEST_CODE_FEEDBACK_ADD, so onActivityResult can tell a return from the
     * detail screen apart from a return from the add screen.
     */
    private static final int DETAIL_REQUEST = 1;

    /**
     * Needs mDataUser from initData. The request carries the company, employee, user and device
     * identifiers plus the current page and page size, and the whole JSON string is passed through
     * Fin.encodeData and sent as a text/plain body. currentPage is read here, so callers must move
     * it to the wanted page before calling.
     */
    private Call<FeedbackRecords> callFeedbackRecordsApi() {

        JSONObject mJsonObject = new JSONObject();

        try {

            mJsonObject.put("company_id", mDataUser.getDataCompany().getCompanyId());
            mJsonObject.put("emp_id", mDataUser.getDataEmp().getEmpId());
            mJsonObject.put("emp_pin", mDataUser.getDataEmp().getEmpPin());
            mJsonObject.put("user_id", mDataUser.getUserId());
            mJsonObject.put("imei", mDataUser.getAppImei());
            mJsonObject.put("page", currentPage);
            mJsonObject.put("items_per_page", itemPerPage);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.d(TAG, "data original => page " + currentPage);

        String encodeData = Fin.encodeData(mJsonObject.toString());

        Log.d(TAG, "data encoded => length " + encodeData.length());
        RequestBody _itemData = RequestBody.create(MediaType.parse("text/plain"), encodeData);

        return finService.getFeedbackList(_itemData);
    }

    /**
     * Source 1 is the first page: it also dismisses the dialog and shows the no-internet layout
     * with its retry button. Source 2 is a later page: it shows the alert, which also dismisses
     * the dialog, and steps paging back so the next scroll asks for that page again.
     */
    private void failureData(Integer source) {
        showError("IO_APK_0");

        if (source.equals(1)) {
            ZalmedorApplication.getInstance().stopProgressDialog(this, mProgressDialog);
            setLytNoInternet(true);
            setProgressBar(false);
        } else {
            isLoading = false;
            // Example: the listener moved currentPage from 2 to 3 and page 3 failed; it drops back
            // to 2, and with isLoading cleared the next scroll increments it to 3 again.
            currentPage--;
        }
    }

    /**
     * Callers only use this after checking the response body is not null.
     */
    private List<FeedbackRecordsData> fetchData(Response<FeedbackRecords> response) {
        FeedbackRecords mFeedbackRecords = response.body();

        return mFeedbackRecords.getData();
    }

    private void initComponent() {
        finService = FinService.Creator.newFinService();

        // The resulting object is not kept; the dialog comes from the static factory on the next
        // line.
        new DialogFactory();
        mProgressDialog = DialogFactory.createProgressDialog(this, getString(R.string.loading));
        mRecyclerView = findViewById(R.id.recyclerView);
        mProgressBar = findViewById(R.id.progressBar);
        lytNoData = findViewById(R.id.lyt_no_data);
        lytNoInternet = findViewById(R.id.lyt_no_internet);
        btnRetry = findViewById(R.id.btn_retry);

        // Runs after the views and the service exist, because the list setup wires btnRetry and
        // loadFirstPage calls finService.
        setupRecyclerView();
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
     * Shows both the blocking dialog and the inline progress bar; the response hides both, and any
     * failure goes through failureData(1).
     */
    private void loadFirstPage() {

        Log.d(TAG, "loadFirstPage: ");
        ZalmedorApplication.getInstance().showProgressDialog(mProgressDialog);
        setProgressBar(true);

        Call<FeedbackRecords> call = callFeedbackRecordsApi();

        call.enqueue(new Callback<FeedbackRecords>() {
            @Override
            public void onResponse(Call<FeedbackRecords> call, Response<FeedbackRecords> response) {

                ZalmedorApplication.getInstance().stopProgressDialog(FeedbackActivity.this, mProgressDialog);
                setProgressBar(false);

                if (response.code() == 200 && response.body() != null) {

                    // After the logout hook runs, the response is still processed and shown.
                    if (response.body().getLogout() == 1) {
                        ZalmedorApplication.getInstance().autoLogout(mPreferencesHelper);
                    }

                    TOTAL_PAGES = response.body().getTotalPage();
                    TOTAL_DATA = response.body().getTotalData();

                    if (TOTAL_DATA == 0) {
                        setLytNoData(true);
                    }

                    List<FeedbackRecordsData> listData = fetchData(response);
                    mAdapter.addAll(listData);

                    // Examples with 100 items per page: 80 records and 1 page adds the footer and
                    // then removes it at once, marking the last page; 250 records and 3 pages keep
                    // the footer for further scrolling; 0 records and 0 pages skip the footer and
                    // mark the last page.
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
            public void onFailure(Call<FeedbackRecords> call, Throwable t) {
                t.printStackTrace();

                failureData(1);
            }
        });
    }

    /**
     * Runs after the listener has already incremented currentPage, and it appends to the rows
     * already loaded. Unlike page one, it shows no dialog, and its failures go through
     * failureData(2).
     */
    private void loadNextPage() {

        Log.d(TAG, "loadNextPage: " + currentPage);

        Call<FeedbackRecords> call = callFeedbackRecordsApi();
        call.enqueue(new Callback<FeedbackRecords>() {
            @Override
            public void onResponse(Call<FeedbackRecords> call, Response<FeedbackRecords> response) {

                if (response.code() == 200 && response.body() != null) {
                    if (response.body().getLogout() == 1) {
                        ZalmedorApplication.getInstance().autoLogout(mPreferencesHelper);
                    }

                    TOTAL_PAGES = response.body().getTotalPage();
                    // The footer added after the previous page is removed before the new rows
                    // arrive, so it ends up after them again only if more pages remain.
                    mAdapter.removeLoadingFooter();
                    isLoading = false;

                    List<FeedbackRecordsData> listData = fetchData(response);
                    mAdapter.addAll(listData);

                    // Example with 3 pages: after page 2 the footer is added back, and after page
                    // 3 isLastPage stops further requests.
                    if (currentPage != TOTAL_PAGES) {
                        mAdapter.addLoadingFooter();
                    } else {
                        isLastPage = true;
                    }
                } else {
                    failureData(2);
                }
            }

            @Override
            public void onFailure(Call<FeedbackRecords> call, Throwable t) {
                t.printStackTrace();

                failureData(2);
            }
        });
    }

    public static void navigate(Activity activity, int source) {
        Intent mIntent = new Intent(activity, FeedbackActivity.class);
        // If this screen is already in the task, the activities above it are cleared and the
        // existing instance is reused instead of a new one being stacked.
        mIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        mIntent.putExtra("source", source);
        activity.startActivity(mIntent);
    }

    private void openFeedbackDetail(FeedbackRecordsData mFeedbackRecordsData) {

        Log.d(TAG, "openFeedbackDetail");

        // Started with DETAIL_REQUEST, so coming back from the detail screen refreshes the list
        // whatever result it returns.
        FeedbackDetailActivity.navigate(this, mFeedbackRecordsData, 1, DETAIL_REQUEST);
    }

    /**
     * Any queued next-page request is dropped first, then paging goes back to page one, both
     * status layouts are hidden, and the adapter's refreshEvents runs before page one is requested
     * again.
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
        mAdapter = new FeedbackListAdapter(this, mDataUser);
        mRecyclerView.setAdapter(mAdapter);

        mRecyclerView.addOnScrollListener(new PaginationScrollListener(mLayoutManager) {
            @Override
            protected void loadNextPage() {
                // Both steps happen before the 1000 ms delay, so during the wait the listener
                // already sees a load in progress, and the request uses the new page number.
                isLoading = true;
                currentPage++;

                mPageHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        FeedbackActivity.this.loadNextPage();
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

        mAdapter.setOnItemClickListenerDetail(new FeedbackListAdapter.OnItemClickListenerDetail() {
            @Override
            public void onItemClick(View view, FeedbackRecordsData feedbackRecordsData, int position) {
                openFeedbackDetail(feedbackRecordsData);
            }
        });

        btnRetry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry uses the same reset and reload as the menu refresh.
                mRefreshFrom = 1;
                refreshData();
            }
        });
    }

    /**
     * Returns true below API 23, or when the context or the permission array is null, and also for
     * an empty array. Otherwise it returns false at the first permission that has not been
     * granted.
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
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setTitle(getString(R.string.menu_feedback));

        Tools.systemBarLolipop(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // A successful add shows a confirmation and reloads. Any return from the detail screen
        // reloads as well, and since the two request codes differ, at most one reload runs.
        if (requestCode == REQUEST_CODE_FEEDBACK_ADD && resultCode == RESULT_OK) {
            AlerterHelper.showSuccess(this, getString(R.string.data_saved));
            refreshData();
        }

        if (requestCode == DETAIL_REQUEST) {
            refreshData();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activityComponent().inject(this);
        setContentView(R.layout.activity_feedback);
        // initData must come first because the list adapter and the first request both read
        // mDataUser.
        initData();
        initToolbar();
        initComponent();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_activity_feedback, menu);
        return true;
    }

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

            case R.id.action_add:
                // Started for a result with REQUEST_CODE_FEEDBACK_ADD, so onActivityResult reloads
                // the list when the add screen returns RESULT_OK.
                FeedbackAddActivity.navigate(this, REQUEST_CODE_FEEDBACK_ADD, 3);
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Both layout setters also hide the inline progress bar, so showing or hiding a status layout
     * always ends any visible loading state.
     */
    public void setLytNoData(boolean status) {
        setProgressBar(false);
        lytNoData.setVisibility(status ? View.VISIBLE : View.GONE);
    }

    public void setLytNoInternet(boolean status) {
        setProgressBar(false);
        lytNoInternet.setVisibility(status ? View.VISIBLE : View.GONE);
    }

    public void setProgressBar(boolean status) {
        mProgressBar.setVisibility(status ? View.VISIBLE : View.GONE);
    }

    /**
     * Looks up the user-facing text for the given code and also dismisses the blocking dialog,
     * which is why failures on later pages never need to dismiss it themselves.
     */
    public void showError(String code) {
        AlerterHelper.showError(this, ZalmedorApplication.getInstance().getMessage(code));
        ZalmedorApplication.getInstance().stopProgressDialog(this, mProgressDialog);
    }

}
