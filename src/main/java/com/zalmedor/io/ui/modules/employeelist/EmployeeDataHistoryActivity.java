/*
 * Shows a paged list of history records for one target employee, fetched from a remote service.
 * onCreate reads the signed-in user from preferences and the target ids from a JSON string in the
 * intent, builds the toolbar and views, then requests page one. Each request packs the user's
 * credentials, the target ids, the language, currentPage and itemPerPage into JSON, encodes it and
 * posts it as plain text. Scrolling advances currentPage and fetches the next page after a
 * one-second delay, appending rows to the adapter. The scroll listener and the response callbacks
 * share isLoading, isLastPage, currentPage and TOTAL_PAGES. Refresh, retry and a new intent reset
 * that state and reload from page one.
 */
package com.zalmedor.io.ui.modules.employeelist;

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
import com.zalmedor.io.data.model.EmployeeDataHistoryRecords;
import com.zalmedor.io.data.model.EmployeeDataHistoryRecordsData;
import com.zalmedor.io.data.remote.FinService;
import com.zalmedor.io.ui.base.BaseActivity;
import com.zalmedor.io.util.AlerterHelper;
import com.zalmedor.io.util.DialogFactory;
import com.zalmedor.io.util.Fin;
import com.zalmedor.io.util.PaginationScrollListener;
import com.zalmedor.io.util.Tools;
import com.google.android.material.appbar.AppBarLayout;

import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class EmployeeDataHistoryActivity extends BaseActivity {

    private final static String TAG = EmployeeDataHistoryActivity.class.getSimpleName();

    private ActionBar actionBar;
    public static String KEY_DATA = "KEY_DATA";
    /**
     * Extra key under which navigate stores the JSON string that initData parses into mDatas.
     */
    public static String KEY_DATAS = "KEY_DATAS";

    final int defaultPage;
    final String[] requiredPermissions;
    /**
     * Expected to hold target_emp_id, target_emp_pin and target_user_id, which every request
     * copies into its parameters.
     */
    private JSONObject mDatas = new JSONObject();
    private DataUser mDataUser;
    private FinService finService;

    private ProgressDialog mProgressDialog;

    private Bundle mBundle;

    /**
     * Read from the "source" extra, which defaults to 1 when absent; it stays 0 if initData throws
     * before reaching that read.
     */
    private int mSource = 0;
    private int mRefreshFrom = 1;

    private Integer mFilterApproveStatus = 0;
    private List<Integer> mApproveStatus = new ArrayList<Integer>();

    private EmployeeDataHistoryAdapter mAdapter;
    private LinearLayoutManager mLayoutManager;

    private Button btnRetry;
    private RecyclerView mRecyclerView;
    private ProgressBar mProgressBar;

    private PreferencesHelper mPreferencesHelper;

    private Toolbar toolbar;
    private AppBarLayout appBarLayout;

    private LinearLayout lytNoData;
    private LinearLayout lytNoInternet;

    private CardView cvPackageInfo;
    private TextView tvPackageInfoTitle;
    private TextView tvPackageInfoDesc;

    private TextView tvFilter;
    private ImageView imgClearFilter;

    private ImageView imgFilter;
    private ImageView imgFilterDetail;

    /**
     * Both flags are read by the scroll listener through its isLoading and isLastPage overrides,
     * and are written by the response callbacks and failureData.
     */
    private boolean isLoading = false;
    private boolean isLastPage = false;

    /**
     * Pages are 1-based; TOTAL_PAGES comes from the server on each response, and itemPerPage is
     * sent as items_per_page.
     */
    private int TOTAL_PAGES = 0;
    private int currentPage = 1;
    private int TOTAL_DATA = 0;
    private int itemPerPage = 100;

    private static final int PAGE_START = 1;

    public EmployeeDataHistoryActivity() {
        defaultPage = 1;
        requiredPermissions = new String[]{"android.permission.INTERNET", "android.permission.ACCESS_NETWORK_STATE",
                "android.permission.ACCESS_WIFI_STATE", "android.permission.CHANGE_WIFI_STATE",
                "android.permission.VIBRATE", "android.permission.RECEIVE_BOOT_COMPLETED",
                "android.permission.READ_PHONE_STATE", "android.permission.WRITE_EXTERNAL_STORAGE",
                "android.permission.WAKE_LOCK", "android.permission.CAMERA",
                "android.permission.ACCESS_COARSE_LOCATION", "android.permission.ACCESS_FINE_LOCATION",
                "android.permission.RECORD_AUDIO"};
    }

    /**
     * Builds the call but does not run it; callers enqueue it. The page sent is whatever
     * currentPage holds at this moment, so the scroll listener must increment it before
     * loadNextPage runs.
     */
    private Call<EmployeeDataHistoryRecords> callEmployeeDataHistoryRecordsApi() {
        JSONObject params = new JSONObject();
        try {
            params.put("company_id", mDataUser.getDataCompany().getCompanyId());
            params.put("emp_id", mDataUser.getDataEmp().getEmpId());
            params.put("emp_pin", mDataUser.getDataEmp().getEmpPin());
            params.put("user_id", mDataUser.getUserId());
            params.put("imei", mDataUser.getAppImei());

            // If mDatas lacks one of these keys, get throws and the catch skips every later put,
            // including lang, page and items_per_page.
            params.put("target_emp_id", mDatas.get("target_emp_id"));
            params.put("target_emp_pin", mDatas.get("target_emp_pin"));
            params.put("target_user_id", mDatas.get("target_user_id"));
            params.put("lang", Tools.getLanguage());

            params.put("page", currentPage);
            params.put("items_per_page", itemPerPage);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Only the page number and the encoded length are logged, not the parameter values.
        Log.d(TAG, "data original => page " + currentPage);
        String dataEncoded = Fin.encodeData(params.toString());
        Log.d(TAG, "data encoded => length " + dataEncoded.length());
        RequestBody requestBody = RequestBody.create(MediaType.parse("text/plain"), dataEncoded);
        return finService.getEmployeeDataHistoryList(requestBody);
    }

    /**
     * Status 1 is a first-page failure and swaps the list for the no-internet layout. Status 2
     * comes from loadNextPage, shows the error and lets the same page be requested again, keeping
     * the rows already loaded.
     */
    private void failureData(Integer status) {
        // showError also stops the progress dialog, so the status 2 path closes it as well.
        showError("IO_APK_0");
        if (status.equals(1)) {
            ZalmedorApplication.getInstance().stopProgressDialog(this, mProgressDialog);
            setLytNoInternet(true);
            setProgressBar(false);
        } else if (status.equals(2)) {
            // The scroll listener raised currentPage before this request, so undoing it means the
            // next scroll asks for the same page; for example, a failure on page 3 sets
            // currentPage back to 2, and the next scroll requests 3 again.
            currentPage -= 1;
            isLoading = false;
        }
    }

    /**
     * Dereferences the body without a check, so callers call this only after confirming code 200
     * and a non-null body.
     */
    private List<EmployeeDataHistoryRecordsData> fetchData(Response<EmployeeDataHistoryRecords> response) {
        List<EmployeeDataHistoryRecordsData> employeeDataHistoryRecordsDataList = response.body().getData();
        return employeeDataHistoryRecordsDataList;
    }

    /**
     * Views are looked up before setupData and setupRecyclerView use them, and mAdapter must exist
     * before loadFirstPage appends rows to it.
     */
    private void initComponent() {
        finService = FinService.Creator.newFinService();

        new DialogFactory();
        mProgressDialog = DialogFactory.createProgressDialog(this, getString(R.string.loading));

        mRecyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        mProgressBar = (ProgressBar) findViewById(R.id.progressBar);

        lytNoData = (LinearLayout) findViewById(R.id.lyt_no_data);
        lytNoInternet = (LinearLayout) findViewById(R.id.lyt_no_internet);
        btnRetry = (Button) findViewById(R.id.btn_retry);

        cvPackageInfo = (CardView) findViewById(R.id.cv_package_info);
        tvPackageInfoTitle = (TextView) findViewById(R.id.tv_package_info_title);
        tvPackageInfoDesc = (TextView) findViewById(R.id.tv_package_info_desc);

        tvFilter = (TextView) findViewById(R.id.tv_filter);
        imgClearFilter = (ImageView) findViewById(R.id.img_clear_filter);

        imgFilter = (ImageView) findViewById(R.id.img_filter);
        imgFilterDetail = (ImageView) findViewById(R.id.img_filter_detail);

        // The package card starts hidden; setupData shows it only for package ids below 7.
        isShowCardView(cvPackageInfo, false);

        setupData();
        setupRecyclerView();
        loadFirstPage();
    }

    /**
     * Any exception, such as missing extras or invalid JSON, is caught and printed, and leaves
     * mDatas empty.
     */
    private void initData() {
        try {
            mPreferencesHelper = new PreferencesHelper(getApplicationContext());
            mDataUser = Fin.getDataUser(mPreferencesHelper);
            mBundle = getIntent().getExtras();

            // When the extra is absent, the empty default string makes the JSONObject constructor
            // throw, which lands in the catch.
            mDatas = new JSONObject(mBundle.getString(KEY_DATAS, ""));
            mSource = mBundle.getInt("source", 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows both the blocking dialog and the inline progress bar; the response and failure paths
     * each hide them again.
     */
    private void loadFirstPage() {
        Log.d(TAG, "loadFirstPage: ");

        ZalmedorApplication.getInstance().showProgressDialog(mProgressDialog);
        setProgressBar(true);
        Call<EmployeeDataHistoryRecords> call = callEmployeeDataHistoryRecordsApi();
        call.enqueue(new Callback<EmployeeDataHistoryRecords>() {
            @Override
            public void onFailure(Call<EmployeeDataHistoryRecords> call, Throwable t) {
                t.printStackTrace();
                failureData(1);
            }

            @Override
            public void onResponse(Call<EmployeeDataHistoryRecords> call, Response<EmployeeDataHistoryRecords> response) {
                ZalmedorApplication.getInstance().stopProgressDialog(EmployeeDataHistoryActivity.this, mProgressDialog);
                setProgressBar(false);
                if (response.code() == 200 && response.body() != null) {
                    // A logout flag triggers autoLogout, but the response is still processed and
                    // its rows are shown.
                    if (response.body().getLogout() == 1) {
                        ZalmedorApplication.getInstance().autoLogout(mPreferencesHelper);
                    }
                    TOTAL_PAGES = response.body().getTotalPage();
                    TOTAL_DATA = response.body().getTotalData();

                    // With no data the no-data layout is shown, but the possibly empty list is
                    // still passed to the adapter below.
                    if (TOTAL_DATA == 0) {
                        setLytNoData(true);
                    }

                    List<EmployeeDataHistoryRecordsData> employeeDataHistoryRecordsDataList = fetchData(response);

                    mAdapter.addAll(employeeDataHistoryRecordsDataList);
                    // Example: with 250 records, TOTAL_PAGES 3 and currentPage 1, a footer is
                    // added and kept because 250 exceeds 100. With 80 records the footer is added
                    // and then removed, and isLastPage is set. When TOTAL_PAGES is 0, 1 is greater
                    // than 0, so only isLastPage is set.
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
        });
    }

    /**
     * Shows no progress dialog; the scroll listener has already set isLoading and advanced
     * currentPage.
     */
    private void loadNextPage() {
        Log.d(TAG, "loadNextPage: " + currentPage);
        Call<EmployeeDataHistoryRecords> call = callEmployeeDataHistoryRecordsApi();
        call.enqueue(new Callback<EmployeeDataHistoryRecords>() {
            @Override
            public void onFailure(Call<EmployeeDataHistoryRecords> call, Throwable t) {
                t.printStackTrace();
                failureData(2);
            }

            @Override
            public void onResponse(Call<EmployeeDataHistoryRecords> call, Response<EmployeeDataHistoryRecords> response) {
                if (response.code() == 200 && response.body() != null) {
                    if (response.body().getLogout() == 1) {
                        ZalmedorApplication.getInstance().autoLogout(mPreferencesHelper);
                    }
                    TOTAL_PAGES = response.body().getTotalPage();

                    // Removing the footer before appending, then re-adding it, keeps the footer
                    // after the new rows.
                    mAdapter.removeLoadingFooter();
                    isLoading = false;
                    List<EmployeeDataHistoryRecordsData> employeeDataHistoryRecordsDataList = fetchData(response);

                    mAdapter.addAll(employeeDataHistoryRecordsDataList);
                    // Example: with TOTAL_PAGES 3, page 2 re-adds the footer and page 3 marks the
                    // list finished, so the listener stops paging.
                    if (currentPage != TOTAL_PAGES)
                        mAdapter.addLoadingFooter();
                    else
                        isLastPage = true;
                } else {
                    failureData(2);
                }
            }
        });
    }

    /**
     * datas must be a JSON string holding the target keys that the request reads; the caller
     * receives the result under requestCode.
     */
    public static void navigate(Activity activity, String datas, int requestCode, int source) {
        Intent intent = new Intent(activity, EmployeeDataHistoryActivity.class);
        intent.putExtra(KEY_DATAS, datas);
        intent.putExtra("source", source);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Paging state is reset before loadFirstPage because the request reads currentPage; the
     * adapter is cleared so the first page does not append to old rows.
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
     * Package ids below 7 show the card, with the id formatted into its title. An exception such
     * as missing company data leaves the card hidden.
     */
    private void setupData() {
        Log.d(TAG, "setupData");

        try {
            int packageInfo = mDataUser.getDataCompany().getPackageId();
            Log.d(TAG, "packageId => " + packageInfo);

            if (packageInfo < 7) {
                isShowCardView(cvPackageInfo, true);
                String title = getString(R.string.package_info_title, packageInfo);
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

        mAdapter = new EmployeeDataHistoryAdapter(this, mDataUser);
        mRecyclerView.setAdapter(mAdapter);

        // loadNextPage sets isLoading and increments the page at once, so the listener sees a load
        // in progress during the one-second delay and does not trigger again.
        mRecyclerView.addOnScrollListener(new PaginationScrollListener(mLayoutManager) {
            @Override
            protected void loadNextPage() {
                isLoading = true;
                currentPage += 1;

                // load the next page after a one-second delay
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        EmployeeDataHistoryActivity.this.loadNextPage();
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
                // mRefreshFrom is set to 1 here, in the menu refresh and in onNewIntent before
                // each reload.
                mRefreshFrom = 1;
                refreshData();
            }
        });

    }

    /**
     * Returns true below API 23 or when context or permissions is null; otherwise it returns false
     * at the first permission not granted, so one missing camera grant is enough to fail.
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

    /**
     * Needs the layout already set so the toolbar can be found; onCreate calls setContentView
     * first.
     */
    public void initToolbar() {
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setTitle(getString(R.string.employee_data_history_title));
        Tools.systemBarLolipop(this);
    }

    /**
     * The order matters: initData must load mDataUser and mDatas before initComponent builds the
     * adapter and sends the first request.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activityComponent().inject(this);
        setContentView(R.layout.activity_employee_data_history);
        initData();
        initToolbar();
        initComponent();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_activity_employee_data_history, menu);
        return true;
    }

    /**
     * setIntent makes getIntent return the new intent; a reload happens only when it carries
     * extras. mDatas is not re-parsed, so the target employee stays the same, and an exception
     * closes the activity.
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
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            // Refresh from the menu goes through the same reset path as the retry button.
            case R.id.action_refresh:
                mRefreshFrom = 1;
                refreshData();
                return true;
            default:
                return super.onOptionsItemSelected(menuItem);
        }
    }

    /**
     * Both layout toggles also hide the inline progress bar.
     */
    public void setLytNoData(boolean show) {
        setProgressBar(false);
        lytNoData.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public void setLytNoInternet(boolean show) {
        setProgressBar(false);
        lytNoInternet.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public void setProgressBar(boolean show) {
        mProgressBar.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * Looks up the message text for the id through the application, shows it as an alert, and
     * closes the progress dialog.
     */
    public void showError(String errorId) {
        AlerterHelper.showError(this, ZalmedorApplication.getInstance().getMessage(errorId));
        ZalmedorApplication.getInstance().stopProgressDialog(this, mProgressDialog);
    }
}
