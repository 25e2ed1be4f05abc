/*
 * Shows the signed-in user's payslip records in a paged list loaded from a remote service, with
 * retry, refresh and an expandable floating menu. onCreate loads the user from preferences, builds
 * the toolbar, then wires the views and the RecyclerView and requests page one. Each request sends
 * a JSON object with company, employee, user, device id, page and page size, passed through
 * Fin.encodeData and posted as plain text. The paging fields currentPage, TOTAL_PAGES, isLoading
 * and isLastPage are shared by the scroll listener, both response callbacks, failureData and
 * refreshData. refreshData resets them and clears the adapter before reloading page one, and later
 * pages are requested one second after the scroll listener asks for them.
 */
package com.zalmedor.io.ui.modules.payslip;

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
import com.zalmedor.io.data.model.PayslipRecords;
import com.zalmedor.io.data.model.PayslipRecordsData;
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

import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Extends BaseActivity, whose activityComponent() performs the injection in onCreate.
 */
public class PayslipActivity extends BaseActivity {

    private static final String TAG = PayslipActivity.class.getSimpleName();

    /**
     * Set in initData and used by autoLogout in both response callbacks; it stays null if initData
     * fails.
     */
    private PreferencesHelper mPreferencesHelper;

    private FinService finService;
    /**
     * Read by setupData, the adapter and every request body, so it must be loaded before
     * initComponent runs.
     */
    private DataUser mDataUser;
    public static String KEY_DATA = "KEY_DATA";
    private Toolbar toolbar;
    private ActionBar actionBar;
    private RecyclerView mRecyclerView;
    private ProgressBar mProgressBar;
    private LinearLayout lytNoData;
    private View lytMoreRefresh, lytMoreAbout, lytMoreFilter, backDrop;
    private CardView cvPackageInfo;
    private TextView tvPackageInfoTitle, tvPackageInfoDesc;
    /**
     * Set from the "source" extra in onNewIntent, which defaults to 1 there when the key is
     * absent.
     */
    private int mSource = 0;
    private Bundle mBundle;
    private ProgressDialog mProgressDialog;
    private int mRefreshFrom = 1;
    private Button btnRetry;
    private LinearLayout lytNoInternet;
    private AppBarLayout appBarLayout;

    private PayslipListAdapter mAdapter;
    private LinearLayoutManager mLayoutManager;
    private boolean isLoading = false;
    private boolean isLastPage = false;
    /**
     * Holds the delayed next-page requests; refreshData clears its pending callbacks.
     */
    private final Handler mPageHandler = new Handler();
    /**
     * Total page count reported by the server, refreshed on every successful response; it is 0
     * until the first response.
     */
    private int TOTAL_PAGES = 0;
    private static final int PAGE_START = 1;
    /**
     * Incremented before the delayed next-page request and decremented again by failureData(2), so
     * it always names the page being requested or last loaded.
     */
    private int currentPage = PAGE_START;
    private int TOTAL_DATA = 0;
    /**
     * Sent as items_per_page and also compared with TOTAL_DATA on the first page to decide whether
     * everything fits in one page.
     */
    private int itemPerPage = 100;

    private static final int DETAIL_REQUEST = 1;
    /**
     * True while the floating menu is expanded; toggleFabMode flips it.
     */
    private boolean rotate = false;


    /** PERMISSIONS **/
    public boolean hasPermissions(Context context, String... permissions) {
        // Below API 23, or with a null context or array, no check runs and the result is true;
        // otherwise the first permission not granted returns false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && context != null && permissions != null) {
            for (String permission : permissions) {
                if (ContextCompat.checkSelfPermission(context, permission)
                        != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }

    final int constantOne = 1;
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
    /** END OF PERMISSIONS **/

    public void initToolbar() {

        /** Add actionbar **/
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setBackgroundColor(getResources().getColor(R.color.green_400));
        setSupportActionBar(toolbar);

        // Not null here because setSupportActionBar was just given the toolbar.
        actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setTitle(getString(R.string.payslip_title));
        Tools.setSystemBarColor(this,R.color.green_500);
    }

    private void initData() {
        // Any exception is printed and swallowed, leaving mPreferencesHelper or mDataUser null for
        // the later setup steps.
        try {
            mPreferencesHelper = new PreferencesHelper(getApplicationContext());
            mDataUser = Fin.getDataUser(mPreferencesHelper);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Hiding the progress bar here means any call that shows or hides the no-data layout also ends
     * the loading indicator.
     */
    public void setLytNoData(boolean isVisible){
        setProgressBar(false);
        lytNoData.setVisibility(isVisible?View.VISIBLE:View.GONE);
    }

    public void setLytNoInternet(boolean isVisible){
        setProgressBar(false);
        lytNoInternet.setVisibility(isVisible?View.VISIBLE:View.GONE);
    }

    public void setProgressBar(boolean isVisible){
        mProgressBar.setVisibility(isVisible?View.VISIBLE:View.GONE);
    }

    private void refreshData() {
        // Clearing the handler first stops a next-page request queued before the reset from
        // running once currentPage is back at PAGE_START.
        mPageHandler.removeCallbacksAndMessages(null);
        isLoading = false;
        isLastPage = false;
        TOTAL_PAGES = 0;
        currentPage = PAGE_START;
        setLytNoData(false);
        setLytNoInternet(false);
        // The adapter is cleared before loadFirstPage so page one is not appended after the old
        // rows.
        mAdapter.refreshEvents();
        loadFirstPage();
    }

    private void setupData(){
        Log.d(TAG,"setupData");
        try {
            // A package id below 6 shows the info card with the id formatted into the title; for
            // example, id 3 puts 3 into the package_info_title string. An exception, such as a
            // missing company, leaves the card hidden as initComponent set it.
            int packageID = mDataUser.getDataCompany().getPackageId();
            Log.d(TAG,"packageId => " + packageID);
            if(packageID < 6) {
                isShowCardView(cvPackageInfo, true);
                String packageTitle = getString(R.string.package_info_title,packageID);
                tvPackageInfoTitle.setText(packageTitle);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private void setupRecyclerView() {
        /** Setup RecyclerView **/
        mLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setHasFixedSize(true);

        /** Add item data to adapter **/
        mAdapter = new PayslipListAdapter(this,mDataUser);

        mRecyclerView.setAdapter(mAdapter);
        // These overrides expose this activity's paging fields to the listener, which reads them
        // to decide when to call loadNextPage.
        mRecyclerView.addOnScrollListener(new PaginationScrollListener(mLayoutManager) {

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

            @Override
            protected void loadNextPage() {
                // isLoading is raised and the page advanced at once, before the one-second delay,
                // so the listener sees a load in progress straight away.
                isLoading = true;
                currentPage += 1;
                mPageHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The outer class is named explicitly because an unqualified loadNextPage
                        // here would call this anonymous override again.
                        PayslipActivity.this.loadNextPage();
                    }
                }, 1000);
            }
        });

        mAdapter.setOnItemClickListenerDetail(new PayslipListAdapter.OnItemClickListenerDetail() {
            @Override
            public void onItemClick(View view, PayslipRecordsData obj, int position) {
                openPaySlipDetail(obj);
            }
        });



        btnRetry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry reloads from page one, clearing the no-internet layout through
                // refreshData.
                mRefreshFrom = 1;
                refreshData();
            }
        });
    }

    /**
     * Builds the request for the current currentPage, so callers must set the page before calling.
     * A JSONException is printed and the request goes out with the keys put before it.
     */
    private Call<PayslipRecords> callPayslipRecordsApi() {

        JSONObject mJSONObject = new JSONObject();
        try {
            mJSONObject.put("company_id", mDataUser.getDataCompany().getCompanyId());
            mJSONObject.put("emp_id", mDataUser.getDataEmp().getEmpId());
            mJSONObject.put("emp_pin", mDataUser.getDataEmp().getEmpPin());
            mJSONObject.put("user_id", mDataUser.getUserId());
            mJSONObject.put("imei",mDataUser.getAppImei());
            mJSONObject.put("page", currentPage);
            mJSONObject.put("items_per_page", itemPerPage);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // These logs print only the page number and the encoded length.
        Log.d(TAG,"data original => page " + currentPage);
        String data = Fin.encodeData(mJSONObject.toString());
        Log.d(TAG,"data encoded => length " + data.length());

        // The encoded text is sent as a text/plain body rather than as JSON.
        RequestBody requestBody = RequestBody.create(MediaType.parse("text/plain"), data);

        // The returned Call has not yet been enqueued; loadFirstPage and loadNextPage enqueue it.
        return finService.getPayslipList(requestBody);
    }

    /** DATA RETRIEVE SERVICE **/
    private void loadFirstPage() {

        Log.d(TAG,"loadFirstPage: ");

        // The first page shows both the progress dialog and the progress bar; later pages rely on
        // the adapter's loading footer.
        ZalmedorApplication.getInstance().showProgressDialog(mProgressDialog);
        setProgressBar(true);

        Call<PayslipRecords> call = callPayslipRecordsApi();
        call.enqueue(new Callback<PayslipRecords>() {
            @Override
            public void onResponse(Call<PayslipRecords> call, Response<PayslipRecords> response) {
                // Retrofit delivers these callbacks on the main thread, so views can be changed
                // directly here.
                ZalmedorApplication.getInstance().stopProgressDialog(PayslipActivity.this,mProgressDialog);
                setProgressBar(false);

                if (response.code() == 200 && response.body() != null) {

                    // A logout flag triggers autoLogout, but the response is still processed
                    // below.
                    if (response.body().getLogout() == 1) {
                        ZalmedorApplication.getInstance().autoLogout(mPreferencesHelper);
                    }

                    // Example: 250 records and 3 pages keep the footer and leave isLastPage false;
                    // 80 records and 1 page add and then remove the footer and set isLastPage; 0
                    // pages gives 1 > 0, so isLastPage is set with no footer.
                    TOTAL_PAGES = response.body().getTotalPage();
                    TOTAL_DATA = response.body().getTotalData();

                    // The no-data layout is shown, but the empty result is still passed to the
                    // adapter.
                    if (TOTAL_DATA == 0) setLytNoData(true);

                    List<PayslipRecordsData> results = fetchData(response);
                    mAdapter.addAll(results);

                    if (currentPage <= TOTAL_PAGES){
                        mAdapter.addLoadingFooter();
                        if(TOTAL_DATA <= itemPerPage){
                            isLastPage = true;
                            mAdapter.removeLoadingFooter();
                        }
                    }
                    else isLastPage = true;

                } else {
                    // A non-200 code or an empty body is treated like a network failure on the
                    // first page.
                    failureData(1);
                }
            }

            @Override
            public void onFailure(Call<PayslipRecords> call, Throwable t) {
                t.printStackTrace();
                failureData(1);
            }
        });
    }

    private List<PayslipRecordsData> fetchData(Response<PayslipRecords> response) {
        // Callers have already checked that the body is not null.
        return response.body().getData();
    }

    /**
     * Runs after the listener has advanced currentPage; it shows no dialog, so the footer is the
     * only loading sign.
     */
    private void loadNextPage() {
        Log.d(TAG, "loadNextPage: " + currentPage);
        Call<PayslipRecords> call = callPayslipRecordsApi();
        call.enqueue(new Callback<PayslipRecords>() {
            @Override
            public void onResponse(Call<PayslipRecords> call, Response<PayslipRecords> response) {
                if (response.code() == 200 && response.body() != null) {

                    if (response.body().getLogout() == 1) {
                        ZalmedorApplication.getInstance().autoLogout(mPreferencesHelper);
                    }

                    TOTAL_PAGES = response.body().getTotalPage();
                    // The footer is removed before the new rows are added and re-added afterwards,
                    // so it stays at the end of the list.
                    mAdapter.removeLoadingFooter();
                    isLoading = false;

                    List<PayslipRecordsData> results = fetchData(response);
                    mAdapter.addAll(results);

                    // Example: with 3 pages, page 2 adds the footer again and page 3 sets
                    // isLastPage, which stops further requests.
                    if (currentPage != TOTAL_PAGES) mAdapter.addLoadingFooter();
                    else isLastPage = true;
                }else{
                    failureData(2);
                }
            }

            @Override
            public void onFailure(Call<PayslipRecords> call, Throwable t) {
                t.printStackTrace();
                failureData(2);
            }
        });
    }

    /**
     * Mode 1 is a failed first page: it also stops the dialog and shows the no-internet layout
     * with its retry button. Mode 2 is a failed later page: it shows the error message and lets
     * the same page be requested again on the next scroll.
     */
    private void failureData(Integer mode){
        // showError also stops the progress dialog, so mode 2 needs no separate dismissal.
        showError("IO_APK_0");
        if(mode.equals(1)) {
            ZalmedorApplication.getInstance().stopProgressDialog(this, mProgressDialog);
            setLytNoInternet(true);
            setProgressBar(false);
        } else {
            isLoading = false;
            currentPage -= 1;
        }
    }

    private void openPaySlipDetail(PayslipRecordsData payslipRecordsData){
        Log.d(TAG,"openPaySlipDetail");
        // DETAIL_REQUEST is passed as both the request code and the following argument.
        PayslipDetailActivity.navigate(this,payslipRecordsData,DETAIL_REQUEST,DETAIL_REQUEST);
    }

    public void setupFabMore() {
        backDrop = findViewById(R.id.back_drop);
        FloatingActionButton fabRefresh = findViewById(R.id.fab_refresh);
        FloatingActionButton fabAbout = findViewById(R.id.fab_about);
        FloatingActionButton fabMore = findViewById(R.id.fab_more);
        CardView cvRefresh = findViewById(R.id.cv_refresh);
        CardView cvAbout = findViewById(R.id.cv_about);
        lytMoreRefresh = findViewById(R.id.lyt_more_refresh);
        lytMoreAbout = findViewById(R.id.lyt_more_about);

        // The sub-options start hidden, matching rotate being false.
        ViewAnimation.initShowOut(lytMoreRefresh);
        ViewAnimation.initShowOut(lytMoreAbout);

        backDrop.setVisibility(View.GONE);
        fabMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleFabMode(v);
            }
        });

        // Tapping the backdrop collapses the menu, since the backdrop is visible only while the
        // menu is expanded.
        backDrop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleFabMode(fabMore);
            }
        });
        fabRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each refresh option reloads from page one and then collapses the menu.
                refreshData();
                toggleFabMode(fabMore);
            }
        });

        cvRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refreshData();
                toggleFabMode(fabMore);
            }
        });

        fabAbout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ZalmedorApplication.showDialogAboutMenu(PayslipActivity.this,getString(R.string.payslip_title),TAG);
                toggleFabMode(fabMore);
            }
        });

        cvAbout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ZalmedorApplication.showDialogAboutMenu(PayslipActivity.this,getString(R.string.payslip_title),TAG);
                toggleFabMode(fabMore);
            }
        });
    }

    private void toggleFabMode(View v) {
        // rotateFab returns the new state, which becomes rotate; for example, a collapsed menu
        // passes true and expands, showing both sub-options and the backdrop.
        rotate = ViewAnimation.rotateFab(v, !rotate);
        if (rotate) {
            ViewAnimation.showIn(lytMoreRefresh);
            ViewAnimation.showIn(lytMoreAbout);
            backDrop.setVisibility(View.VISIBLE);
        } else {
            ViewAnimation.showOut(lytMoreRefresh);
            ViewAnimation.showOut(lytMoreAbout);
            backDrop.setVisibility(View.GONE);
        }
    }

    private void initComponent() {

        // The service must exist before loadFirstPage, the last step below, builds a request.
        finService = FinService.Creator.newFinService();

        /** Setup ProgressDialog **/
        DialogFactory mDialogFactory = new DialogFactory();
        mProgressDialog = mDialogFactory.createProgressDialog(this, getString(R.string.loading));

        mRecyclerView = findViewById(R.id.recyclerView);
        mProgressBar = findViewById(R.id.progressBar);
        lytNoData = findViewById(R.id.lyt_no_data);
        lytNoInternet = findViewById(R.id.lyt_no_internet);
        btnRetry = findViewById(R.id.btn_retry);
        cvPackageInfo = findViewById(R.id.cv_package_info);
        tvPackageInfoTitle = findViewById(R.id.tv_package_info_title);
        tvPackageInfoDesc = findViewById(R.id.tv_package_info_desc);

        // The card is hidden first so that setupData only has to show it for qualifying packages.
        isShowCardView(cvPackageInfo,false);

        // setupRecyclerView creates mAdapter, which refreshData and loadFirstPage use, so the
        // first load has to come after it.
        setupData();
        setupRecyclerView();
        setupFabMore();
        loadFirstPage();
    }

    /**
     * The argument is a message key resolved through getMessage, not the displayed text.
     */
    public void showError(String newToken) {
        AlerterHelper.showError(this, ZalmedorApplication.getInstance().getMessage(newToken));
        ZalmedorApplication.getInstance().stopProgressDialog(this,mProgressDialog);
    }

    public static void navigate(Activity source,int mSource) {
        Intent intent = new Intent(source, PayslipActivity.class);
        // With these flags, an instance already at the top of the stack receives the intent in
        // onNewIntent instead of a new instance being created.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("source",mSource);
        source.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Injection runs before the layout and data setup that follow.
        activityComponent().inject(this);

        setContentView(R.layout.activity_payslip);

        // initData must run before initComponent, because setupData and the adapter read
        // mDataUser.
        initData();
        initToolbar();
        initComponent();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes the getIntent call below return the new intent rather than the one that
        // started the activity.
        setIntent(intent);
        Log.d(TAG,"onNewIntent");

        try{
            mBundle = getIntent().getExtras();
            // Only an intent with extras triggers a refresh; navigate always adds "source", so its
            // intents qualify.
            if(mBundle != null && mBundle.size() >0){
                mSource = mBundle.getInt("source",1);
                Log.d(TAG,"onNewIntent source => " + mSource);
                mRefreshFrom = 1;
                refreshData();
            }
        }catch (Exception e){
            e.printStackTrace();
            // Any exception while reading the extras closes the activity.
            finish();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_activity_payslip, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The toolbar refresh action reloads from page one, the same as the retry button.
        if (id == R.id.action_refresh) {
            mRefreshFrom = 1;
            refreshData();
            return true;
        }else if (id == android.R.id.home) {
            // The toolbar home button behaves like the system back button.
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
