/*
 * Shows a paged, searchable and filterable list of employees fetched from the remote service.
 * onCreate loads the user and page size from preferences, wires the views, resets the filter and
 * requests page 1; scrolling then asks for further pages, while refresh, search and filter changes
 * clear the list and start again from page 1. Each request is a JSON object of user identity,
 * search text, filter object and paging values, encoded by Fin.encodeData and sent as a plain-text
 * body. The paging fields, the search text and the filter object are shared state read by every
 * request, so they must be set before loadFirstPage or loadNextPage runs.
 */
package com.zalmedor.io.ui.modules.employeelist;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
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
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zalmedor.io.ZalmedorApplication;
import com.zalmedor.io.R;
import com.zalmedor.io.data.local.PreferencesHelper;
import com.zalmedor.io.data.model.DataUser;
import com.zalmedor.io.data.model.EmployeeRecords;
import com.zalmedor.io.data.model.EmployeeRecordsData;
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

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Screen that owns the list state; it is opened through navigate, and results from the detail and
 * filter screens come back to onActivityResult under DETAIL_REQUEST and FILTER_REQUEST.
 */
public class EmployeeListActivity extends BaseActivity {

    private static final String TAG = EmployeeListActivity.class.getSimpleName();

    /**
     * DETAIL_REQUEST has the value 1, the same value refreshData treats as a full refresh, so
     * returning from a saved detail also clears the search text.
     */
    private static final int DETAIL_REQUEST = 1;
    private static final int FILTER_REQUEST = 2;

    // PICK BUNDLE
    private Bundle mBundle;
    private ProgressDialog mProgressDialog;
    private PreferencesHelper mPreferencesHelper;
    private DataUser mDataUser;
    private LinearLayoutManager mLayoutManager;
    private FinService finService;
    private EmployeeListAdapter mAdapter;
    /**
     * Taken from the "source" extra in onNewIntent, defaulting to 1; in this class it is only
     * logged.
     */
    private int mSource = 0;
    /**
     * Selects how refreshData treats the search text: 1 clears it, FILTER_REQUEST keeps it. The
     * refresh options in the floating menu do not set it, so they reuse whatever value the last
     * refresh left.
     */
    private int mRefreshFrom = 1;
    private PositionData mPositionChoosen;
    private LocationData mLocationCoosen;
    private String mStartDate;
    private String mEndDate;
    private String mSearch = "";
    private List<Date> mDates;
    private ActionBar actionBar;
    private SearchView search;
    /**
     * Filter object sent under "filter" in every request and saved to preferences by checkFilter;
     * it is first built at the end of initComponent, so no request may run before that.
     */
    private JSONObject jsonObjectFilter;
    private View backDrop;
    /**
     * True while the floating menu is open; it always holds the value returned by
     * ViewAnimation.rotateFab.
     */
    private boolean rotate = false;
    private View lytMoreRefresh;
    private View lytMoreFilter;
    private View lytMoreAbout;
    private User mUser;


    // PAGINATION
    private static final int PAGE_START = 1;
    /**
     * Set when a next-page request is scheduled and cleared when it answers or fails; the scroll
     * listener reads it through isLoading().
     */
    private boolean isLoading = false;
    /**
     * Set once the server reports no further pages; reset by refreshData and searchData.
     */
    private boolean isLastPage = false;
    /**
     * Total page count from the latest response; 0 until the first page answers.
     */
    private int TOTAL_PAGES = 0;
    /**
     * Page number sent in the next request; the scroll listener increments it before loading, and
     * failureData decrements it after a failed next-page call so the same page is asked for again.
     */
    private int currentPage = PAGE_START;
    /**
     * Total record count from the first-page response; 0 shows the no-data layout.
     */
    private int TOTAL_DATA = 0;
    /**
     * Default page size of 100, replaced in initData by the remote config value when present.
     */
    private int itemPerPage = 100;

    // Activity View
    private RecyclerView recyclerView;
    private ProgressBar progressBar;
    private LinearLayout lytNoData;
    private LinearLayout lytNoInternet;
    private Button btnRetry;
    private ImageView imgClearFilter;
    private TextView tvFilter;
    private ImageView imgFilterDetail;
    private ImageView imgFilter;

    // Variabel Filtering
    private Integer mFilter = 0;
    /**
     * These criteria fields are not reassigned anywhere in this class, so checkFilter(0) writes 0
     * for every filter key.
     */
    private Integer mFilterPosition = 0;
    private Integer mFilterLocation = 0;
    private Integer mFilterDate = 0;

    private Integer mFilterDevicePrivilege = 0;
    private List<Integer> mDevicePrivilege = new ArrayList<>();

    private Integer mFilterDeviceFingerprint = 0;
    private List<Integer> mDeviceFingerprint = new ArrayList<>();

    private Integer mFilterDevicePassword = 0;
    private List<Integer> mDevicePassword = new ArrayList<>();

    private Integer mFilterDeviceCard = 0;
    private List<Integer> mDeviceCard = new ArrayList<>();

    private Integer mFilterDeviceFace = 0;
    private List<Integer> mDeviceFace = new ArrayList<>();

    private Integer mFilterDeviceVein = 0;
    private List<Integer> mDeviceVein = new ArrayList<>();

    /**
     * Builds the request for page currentPage. It reads mDataUser, so initData must have loaded
     * the user. A JSONException from put is only printed and the request is still built with the
     * keys added so far. The returned Call is not executed here; callers enqueue it.
     */
    private Call<EmployeeRecords> callEmployeeRecordsApi() {

        JSONObject param = new JSONObject();

        try {
            param.put("user_id", mDataUser.getUserId());
            param.put("user_type", mDataUser.getUserType());
            param.put("company_id", mDataUser.getDataCompany().getCompanyId());
            param.put("emp_id", mDataUser.getDataEmp().getEmpId());
            param.put("emp_pin", mDataUser.getDataEmp().getEmpPin());
            param.put("imei", mDataUser.getAppImei());
            param.put("search", mSearch);
            // The filter object is nested as it stands, so any change to jsonObjectFilter shows up
            // in the next request.
            param.put("filter", jsonObjectFilter);
            param.put("page", currentPage);
            param.put("items_per_page", itemPerPage);
        } catch (JSONException e) {
            e.printStackTrace();
        }
/*================================= DATA ORIGINAL =================================*/
        Log.d(TAG, "data original => page " + currentPage);

/*================================= ENCODE DATA =================================*/
        String dataEncrypt = Fin.encodeData(param.toString());
        Log.d(TAG, "data encoded => length " + dataEncrypt.length());

        RequestBody data = RequestBody.create(MediaType.parse("text/plain"), dataEncrypt);
        return finService.getEmployeeList(data);
    }

    /**
     * Applies a filter choice to the header and persists it. With 1 the filter object has already
     * been replaced from the filter screen, and only its "filter" flag is read: 1 shows the
     * filtered label, coloured icon and clear button, anything else shows the all-data state. Any
     * other argument resets the header and builds a fresh object with "filter" 0 and every
     * criterion key. Either way the object is written to preferences, so mPreferencesHelper must
     * already exist.
     */
    private void checkFilter(Integer aFilterRequest) {
        if (aFilterRequest.equals(1)) {
            Log.d(TAG, "jsonObjectFilter FILTER_REQUEST => " + jsonObjectFilter.toString());
            try {
                // getInt throws if the key is missing or not numeric; the catch then leaves the
                // header unchanged, but the object is still saved below.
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
                jsonObjectFilter.put("filter_device_privilege", mFilterDevicePrivilege);
                jsonObjectFilter.put("filter_device_fingerprint", mFilterDeviceFingerprint);
                jsonObjectFilter.put("filter_device_password", mFilterDevicePassword);
                jsonObjectFilter.put("filter_device_card", mFilterDeviceCard);
                jsonObjectFilter.put("filter_device_face", mFilterDeviceFace);
                jsonObjectFilter.put("filter_device_vein", mFilterDeviceVein);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        Log.d(TAG, "checkFilter => " + jsonObjectFilter.toString());
        mPreferencesHelper.setFilterEmployeeList(jsonObjectFilter.toString());
        Log.d(TAG, "getFilterEmployeeList => " + mPreferencesHelper.getFilterEmployeeList());
    }

    /**
     * Handles a failed or rejected request. From 1 (the first page) the list area shows the
     * no-internet layout with its retry button. Otherwise a next-page call failed: loading is
     * cleared and currentPage goes back by one, undoing the scroll listener's increment, e.g. a
     * failed page 3 leaves currentPage at 2 so the next scroll asks for page 3 again.
     */
    private void failureData(final Integer aFrom) {
        // showError also dismisses the progress dialog, so both branches end with it closed.
        showError("IO_APK_0");
        if (aFrom.equals(1)) {
            stopProgressDialog();
            setLytNoInternet(true);
            setProgressBar(false);
        } else {
            isLoading = false;
            currentPage -= 1;
        }
    }

    /**
     * Callers check for a 200 status and a non-null body before calling this.
     */
    private List<EmployeeRecordsData> fetchData(Response<EmployeeRecords> response) {
        EmployeeRecords employeeRecords = response.body();
        return employeeRecords.getData();
    }

    /**
     * The filter screen's answer comes back to onActivityResult under FILTER_REQUEST.
     */
    private void filterDetail() {
        EmployeeFilterActivity.navigate(EmployeeListActivity.this, FILTER_REQUEST);
    }

    /**
     * Creates the service client, binds the views and attaches the adapter, paging listener and
     * click handlers. It ends with checkFilter(0), which builds the initial filter object and uses
     * mPreferencesHelper, so it has to run after initData and before the first request.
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

        // init list
        mLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setHasFixedSize(true);

        mAdapter = new EmployeeListAdapter(this);
        recyclerView.setAdapter(mAdapter);
        // When the listener decides to load more, this override marks loading and advances the
        // page at once, then calls the activity's loadNextPage one second later through a Handler.
        recyclerView.addOnScrollListener(new PaginationScrollListener(mLayoutManager) {
            @Override
            protected void loadNextPage() {
                // The flag and page change before the delayed call, so isLoading() already reports
                // true during the one-second wait and the request uses the new page number.
                isLoading = true;
                currentPage += 1;
                // A Handler built without a Looper binds to the current thread's looper, here the
                // UI thread that delivers scroll callbacks.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        EmployeeListActivity.this.loadNextPage();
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
                // 1 makes refreshData clear the search text before reloading.
                mRefreshFrom = 1;
                refreshData();
            }
        });

        mAdapter.setOnItemClickListener(new EmployeeListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, EmployeeRecordsData obj, int position) {
                // A row tap opens the photo dialog; the separate detail listener below opens the
                // detail screen, whose RESULT_OK triggers a reload.
                showDialogImageFull(obj);
            }
        });

        mAdapter.setOnItemClickListenerDetail(new EmployeeListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, EmployeeRecordsData obj, int position) {
                EmployeeDetailNewActivity.navigate(EmployeeListActivity.this, obj, DETAIL_REQUEST);
            }
        });

        imgClearFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Resets to the default filter and saves it, then reloads with FILTER_REQUEST so
                // the current search text is kept.
                checkFilter(0);
                mRefreshFrom = FILTER_REQUEST;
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
        checkFilter(0);
    }

    /**
     * Loads the signed-in user and the page size. Any exception here is printed and passed to
     * baseAutoLogoutLocal with the helper as far as it was created, which is null if the
     * PreferencesHelper constructor itself failed.
     */
    private void initData() {
        // USER DATA
        try {
            mPreferencesHelper = new PreferencesHelper(getApplicationContext());
            mDataUser = Fin.getDataUser(mPreferencesHelper);

            // ITEM PER PAGE, RETRIEVE FROM FRC_CONFIG
            JSONObject jsonObjectFrcConfig = mPreferencesHelper.getFrcConfigJson();
            Log.d(TAG, "jsonObjectFrcConfig => " + jsonObjectFrcConfig);

            Log.d(TAG, "itemPerPage => " + itemPerPage);
            Log.d(TAG, "##############################");
            // optInt keeps the current 100 when the key is missing or not a number; a config value
            // of 50 would make every request ask for 50 items.
            itemPerPage = jsonObjectFrcConfig.optInt("paging_item_per_page_employee_list", itemPerPage);
            Log.d(TAG, "itemPerPage 2 => " + itemPerPage);
            Log.d(TAG, "##############################");

        } catch (Exception e) {
            e.printStackTrace();
            baseAutoLogoutLocal(mPreferencesHelper);
        }
    }

    /**
     * setSupportActionBar must run before getSupportActionBar so the returned bar belongs to this
     * toolbar.
     */
    private void initToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setTitle(getString(R.string.menu_employee_list));

        Tools.systemBarLolipop(this);
    }

    /**
     * Requests the first page with both the progress dialog and the inline progress bar shown, and
     * hides both when the reply arrives. On success it stores the totals, fills the adapter and
     * decides whether more pages exist; otherwise failureData(1) shows the no-internet layout.
     */
    private void loadFirstPage() {

        Log.d(TAG, "loadFirstPage: ");

        showProgressDialog();
        setProgressBar(true);

        callEmployeeRecordsApi().enqueue(new Callback<EmployeeRecords>() {

            @Override
            public void onResponse(Call<EmployeeRecords> call, Response<EmployeeRecords> response) {
                stopProgressDialog();
                setProgressBar(false);
                if (response.code() == 200 && response.body() != null) {
/*==============================================================================================================
 *= AUTO LOGOUT ================================================================================================
 *============================================================================================================*/
                    if (response.body().getLogout() == 1) {
                        autoLogout(mPreferencesHelper);
                    }
/*==============================================================================================================
 *= DATA =======================================================================================================
 *============================================================================================================*/
                    TOTAL_PAGES = response.body().getTotalPage();
                    TOTAL_DATA = response.body().getTotalData();
                    // Zero records shows the no-data layout; the result list is still passed to
                    // the adapter.
                    if (TOTAL_DATA == 0) setLytNoData(true);

                    List<EmployeeRecordsData> results = fetchData(response);
                    mAdapter.addAll(results);

                    // Decides whether a loading footer is needed. With 100 items per page: 250
                    // records over 3 pages keeps the footer and leaves paging open; 80 records
                    // over 1 page adds then removes the footer and marks the last page; 0 records
                    // and 0 pages gives 1 > 0, so it is the last page at once.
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
            public void onFailure(Call<EmployeeRecords> call, Throwable t) {
                t.printStackTrace();
                failureData(1);
            }
        });

    }

    /**
     * Requests currentPage, already advanced by the scroll listener, without the progress dialog
     * or progress bar. On success it appends rows; on any failure failureData(2) rolls the page
     * back.
     */
    private void loadNextPage() {

        Log.d(TAG, "loadNextPage: " + currentPage);

        callEmployeeRecordsApi().enqueue(new Callback<EmployeeRecords>() {

            @Override
            public void onResponse(Call<EmployeeRecords> call, Response<EmployeeRecords> response) {
                if (response.code() == 200 && response.body() != null) {
/*==============================================================================================================
 *= AUTO LOGOUT ================================================================================================
 *============================================================================================================*/
                    if (response.body().getLogout() == 1) {
                        autoLogout(mPreferencesHelper);
                    }
/*==============================================================================================================
 *= DATA =======================================================================================================
 *============================================================================================================*/
                    TOTAL_PAGES = response.body().getTotalPage();
                    // The footer is removed before new rows are appended and re-added below only
                    // when more pages remain, so it ends up after the new rows.
                    mAdapter.removeLoadingFooter();
                    isLoading = false;

                    List<EmployeeRecordsData> results = fetchData(response);
                    mAdapter.addAll(results);

                    // Uses != rather than <, so page 3 of 3 ends paging while page 2 of 3 adds the
                    // footer again.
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
            public void onFailure(Call<EmployeeRecords> call, Throwable t) {
                t.printStackTrace();
                failureData(2);
            }
        });
    }

    /**
     * Starts this screen with the given source. CLEAR_TOP together with SINGLE_TOP reuses an
     * instance already at the top of the task, which then receives onNewIntent instead of
     * onCreate.
     */
    public static void navigate(Activity activity, int aSource) {
        Intent intent = new Intent(activity, EmployeeListActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("source", aSource);
        activity.startActivity(intent);
    }

    /**
     * Full reload from page 1. clearFocus is guarded because search stays null until the options
     * menu is created, and the resulting exception is only logged. With mRefreshFrom 1 the search
     * text is dropped; FILTER_REQUEST keeps it. Paging flags, placeholder layouts and adapter rows
     * are reset before the request so old rows and flags do not mix with the new first page.
     */
    private void refreshData() {

        try {
            search.clearFocus();
        } catch (Exception e) {
            Log.d(TAG, "Exception => search.clearFocus()");
        }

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
     * Same reset as refreshData for a new query, but it keeps mSearch, which the submit handler
     * has just set, and leaves the search view's focus alone.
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
     * Shows the employee's photo in a cancelable dialog with the name as its title. The image
     * loads only for a non-null, non-empty URL other than "-" and "no-image.png"; otherwise the
     * image view is left untouched.
     */
    private void showDialogImageFull(EmployeeRecordsData dataEvents) {
        final Dialog dialog = new Dialog(EmployeeListActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_image_general);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setCancelable(true);

        final String imgUrl = dataEvents.getEmpPhoto();
        final String empName = dataEvents.getEmpName();

        final ImageButton imgBtnClose = dialog.findViewById(R.id.img_btn_close);
        final ImageView imgEmp = dialog.findViewById(R.id.img_emp_photo);
        final TextView tvEmpName = dialog.findViewById(R.id.tv_emp_name);
        final TextView tvTitle = dialog.findViewById(R.id.tv_title);

        imgBtnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        if (imgUrl != null && !imgUrl.isEmpty() && !(imgUrl.equals("-")) && !imgUrl.equals("no-image.png")) {

            // Picasso's into() loads in the background, so the dialog can appear before the photo
            // does.
            PicassoTrustAll.getInstance(EmployeeListActivity.this)
                    .load(imgUrl)
                    .into(imgEmp);
        }

        tvTitle.setText(empName);
        dialog.show();
    }

    /**
     * Opens or closes the floating menu. rotate takes the value returned by rotateFab for the
     * requested state, and the three option rows and the backdrop follow it; every option handler
     * calls this again to close the menu after acting.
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
     * DETAIL_REQUEST with RESULT_OK means the detail screen saved changes: a success alert is
     * shown and the list reloads, clearing the search because DETAIL_REQUEST is 1. FILTER_REQUEST
     * with RESULT_OK carries the new filter as a JSON string under "filter".
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == DETAIL_REQUEST && resultCode == RESULT_OK) {
            mRefreshFrom = DETAIL_REQUEST;
            AlerterHelper.showSuccess(EmployeeListActivity.this, getString(R.string.data_saved));

            refreshData();
        }

        if (requestCode == FILTER_REQUEST && resultCode == RESULT_OK) {
            String result = data.getStringExtra("filter");
            try {
                // If parsing fails the previous filter object stays in place and checkFilter is
                // skipped, yet the list still reloads below with FILTER_REQUEST.
                jsonObjectFilter = new JSONObject(result);
                Log.d(TAG, "FILTER_REQUEST => " + jsonObjectFilter.toString());
                checkFilter(1);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            mRefreshFrom = FILTER_REQUEST;
            refreshData();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Order matters: initData supplies the user, preferences and page size, initComponent builds
     * the service, views and filter object, and only then can loadFirstPage send a request.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activityComponent().inject(this);
        setContentView(R.layout.activity_employee_list);
        initData();
        initToolbar();
        initComponent(savedInstanceState);
        loadFirstPage();
    }

    /**
     * Sets up the search action. Submitting a query stores it in mSearch and reloads from page 1,
     * while typing alone does nothing. Returning false from submit leaves the SearchView's default
     * submit handling in place.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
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
        // Collapses the view right after setIconified(false), so the screen opens with the search
        // action closed.
        search.onActionViewCollapsed();

        return true;
    }

    /**
     * Dismisses the progress dialog so it is not left attached to the destroyed window.
     */
    @Override
    protected void onDestroy() {
        stopProgressDialog();
        super.onDestroy();
    }

    /**
     * Delivered when navigate reaches an instance already on top. setIntent makes getIntent return
     * the new extras; a non-empty bundle triggers a full refresh with the search cleared, and any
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
            this.finish();
        }
    }

    /**
     * The toolbar refresh clears the search text; the home button behaves like back.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_refresh:
                mRefreshFrom = 1;
                refreshData();
                return true;
            case android.R.id.home:
                onBackPressed();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Showing or hiding either placeholder layout also hides the progress bar.
     */
    public void setLytNoData(final boolean aShow) {
        setProgressBar(false);
        lytNoData.setVisibility(aShow ? View.VISIBLE : View.GONE);
    }

    public void setLytNoInternet(final boolean aShow) {
        setProgressBar(false);
        lytNoInternet.setVisibility(aShow ? View.VISIBLE : View.GONE);
    }

    public void setProgressBar(final boolean aShow) {
        progressBar.setVisibility(aShow ? View.VISIBLE : View.GONE);
    }

    /**
     * Builds the expandable floating menu. The three option rows start hidden through initShowOut
     * and the backdrop is hidden; each option has a button and a card that do the same thing and
     * then close the menu.
     */
    public void setupFabMore() {

        backDrop = findViewById(R.id.back_drop);

        FloatingActionButton fab_refresh = findViewById(R.id.fab_refresh);
        FloatingActionButton fab_filter = findViewById(R.id.fab_filter);
        FloatingActionButton fab_about = findViewById(R.id.fab_about);
        final FloatingActionButton fab_more = findViewById(R.id.fab_more);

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

        // Tapping the backdrop closes the menu; the backdrop is only visible while the menu is
        // open.
        backDrop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleFabMode(fab_more);
            }
        });

        // This refresh does not set mRefreshFrom, so whether the search text is cleared depends on
        // the previous refresh.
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
                filterDetail();
                toggleFabMode(fab_more);
            }
        });


        cv_filter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                filterDetail();
                toggleFabMode(fab_more);
            }
        });


        fab_about.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                ZalmedorApplication.showDialogAboutMenu(EmployeeListActivity.this, getString(R.string.menu_employee_list), TAG);

                toggleFabMode(fab_more);
            }
        });

        cv_about.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                ZalmedorApplication.showDialogAboutMenu(EmployeeListActivity.this, getString(R.string.menu_employee_list), TAG);

                toggleFabMode(fab_more);
            }
        });
    }

    /**
     * Looks up the user-facing text for the code through the application instance, shows it as an
     * error alert and dismisses the progress dialog.
     */
    public void showError(String code) {
        AlerterHelper.showError(this, ZalmedorApplication.getInstance().getMessage(code));
        stopProgressDialog();
    }

    /**
     * Does nothing if the dialog has not been created yet.
     */
    public void showProgressDialog() {
        if (mProgressDialog != null) {
            mProgressDialog.show();
        }
    }

    /**
     * Only dismisses a dialog that is showing, so repeated calls, e.g. from showError and then
     * failureData, have no further effect.
     */
    public void stopProgressDialog() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }
}
