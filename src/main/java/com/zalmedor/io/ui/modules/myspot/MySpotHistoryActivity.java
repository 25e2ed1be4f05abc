/*
 * Shows a paged list of attendance records for one spot, which arrives as a SpotRecordsData extra,
 * and fetches each page from FinService. Each request is an encoded JSON body that carries the
 * user identity, the current filter and the page number. The scroll listener, loadFirstPage,
 * loadNextPage, failureData and refreshData all share the paging fields (currentPage, TOTAL_PAGES,
 * isLoading, isLastPage), so any change to one of them must stay consistent with the others.
 * onCreate must run initData, then initComponent (which builds the default filter in
 * jsonObjectFilter), before loadFirstPage, because the request reads mDataUser, mData and
 * jsonObjectFilter.
 */
package com.zalmedor.io.ui.modules.myspot;

import android.Manifest;
import android.app.Activity;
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
import com.zalmedor.io.data.model.SpotRecordsData;
import com.zalmedor.io.data.model.User;
import com.zalmedor.io.data.remote.FinService;
import com.zalmedor.io.ui.base.BaseActivity;
import com.zalmedor.io.ui.modules.myattendance.AttendanceDetailAppActivity;
import com.zalmedor.io.ui.modules.myattendance.AttendanceDetailDeviceActivity;
import com.zalmedor.io.ui.modules.myattendance.AttendanceFilterActivity;
import com.zalmedor.io.ui.modules.myattendance.MyAttendanceListAdapter;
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

public class MySpotHistoryActivity extends BaseActivity {

    private static final String TAG = MySpotHistoryActivity.class.getSimpleName();

    /**
     * Intent extra key under which callers pass the SpotRecordsData; initData and onNewIntent read
     * it into mData.
     */
    public static String KEY_DATA = "KEY_DATA";

    private ActionBar actionBar;
    private ProgressBar progressBar;
    private LinearLayout lytNoData;
    private LinearLayout lytNoInternet;
    private Button btnRetry;
    private RecyclerView recyclerView;
    private MyAttendanceListAdapter mAdapter;
    private LinearLayoutManager mLayoutManager;
    private DataUser mDataUser;
    private ProgressDialog mProgressDialog;
    private User mUser;
    private Bundle mBundle;
    private PreferencesHelper mPreferencesHelper;
    private List<Date> mDates;

    private ImageView imgFilterDetail;

    private TextView tvFilter;
    private ImageView imgClearFilter;
    private ImageView imgFilter;


    // Pagination
    private boolean isLoading = false;
    private boolean isLastPage = false;


    /**
     * Page count reported by the server; each response overwrites it, and refreshData resets it to
     * 0.
     */
    private int TOTAL_PAGES = 0;
    /**
     * One-based page number that goes into every request. It is incremented before a next-page
     * request and decremented again by failureData(2) when that request fails.
     */
    private int currentPage = PAGE_START;
    /**
     * Runs the delayed next-page load. refreshData clears its queue so that a load posted before a
     * refresh cannot fire against the reset page counter.
     */
    private final Handler mPageHandler = new Handler();
    private static final int PAGE_START = 1;
    private int TOTAL_DATA = 0;
    /**
     * Default page size, replaced in initData by the remote config value
     * "paging_item_per_page_my_attendance" when that key is present.
     */
    private int itemPerPage = 100;

    // API
    private FinService finService;
    /**
     * Filter sent as the "filter" field of every request. checkFilter(0) rebuilds it from the
     * mFilter* fields, and onActivityResult replaces it with the JSON returned by the filter
     * screen.
     */
    private JSONObject jsonObjectFilter;
    private SpotRecordsData mData;
    private LocationData mLocationCoosen;
    private PositionData mPositionChoosen;
    private String mStartDate, mEndDate;

    // Activity Codes
    private static final int DETAIL_REQUEST = 1;
    private static final int FILTER_REQUEST = 2;

    // View, FAB
    private View backDrop;
    private boolean rotate = false;
    private View lytMoreRefresh, lytMoreFilter, lytMoreAbout;

    // FILTER
    private Integer mFilter = 0;
    private Integer mFilterPosition = 0, mFilterLocation = 0, mFilterDate = 0;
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

    final int permissionRequestCode = 1;
    /**
     * Requested together in onCreate whenever hasPermissions reports that at least one of them is
     * not yet granted.
     */
    final String[] permissions = new String[]{Manifest.permission.INTERNET,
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
            Manifest.permission.RECORD_AUDIO};


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activityComponent().inject(this);
        setContentView(R.layout.activity_my_attendance);
        // The permission request is asynchronous, so loading continues immediately and does not
        // wait for the user's answer.
        if (!hasPermissions(this, permissions)) {
            ActivityCompat.requestPermissions(this, permissions, permissionRequestCode);
        }
        initData();
        initToolbar();
        initComponent(savedInstanceState);
        loadFirstPage();
    }

    /**
     * Loads the stored user and the spot passed in the intent, then reads the page size from the
     * stored config. An exception anywhere in this block, including a missing user or config, ends
     * in a local auto-logout.
     */
    private void initData() {
        try {
            mPreferencesHelper = new PreferencesHelper(getApplicationContext());
            mDataUser = Fin.getDataUser(mPreferencesHelper);

            mBundle = getIntent().getExtras();
            // mData is only set when the intent carries extras, and callAttendanceRecordApi reads
            // its location id and spot user.
            if (mBundle != null && mBundle.size() > 0) {
                Log.d(TAG, "initData clickFrom => " + mBundle.getString("clickFrom"));
                mData = (SpotRecordsData) getIntent().getSerializableExtra(KEY_DATA);
            }

            JSONObject jsonObjectFrcConfig = mPreferencesHelper.getFrcConfigJson();
            Log.d(TAG, "jsonObjectFrcConfig => " + jsonObjectFrcConfig);
            Log.d(TAG, "itemPerPage => " + itemPerPage);
            Log.d(TAG, "##############################");
            // optInt keeps the current itemPerPage when the key is absent or not numeric, so the
            // default of 100 survives an incomplete config.
            itemPerPage = jsonObjectFrcConfig.optInt("paging_item_per_page_my_attendance", itemPerPage);
            Log.d(TAG, "itemPerPage 2 => " + itemPerPage);
            Log.d(TAG, "##############################");
        }catch (Exception e) {
            e.printStackTrace();
            baseAutoLogoutLocal(mPreferencesHelper);
        }

    }

    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setTitle(getString(R.string.my_spot_history_title));
        Tools.systemBarLolipop(this);
    }

    /**
     * Wires up the views, the list adapter with its paging listener, the click handlers and the
     * FAB menu. It ends by installing the default filter, which loadFirstPage needs.
     */
    private void initComponent(Bundle savedInstanceState) {

        finService = FinService.Creator.newFinService();
        new DialogFactory();
        mProgressDialog = DialogFactory.createProgressDialog(this, getString(R.string.loading));

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        lytNoData = (LinearLayout) findViewById(R.id.lyt_no_data);
        lytNoInternet = (LinearLayout) findViewById(R.id.lyt_no_internet);
        btnRetry = (Button) findViewById(R.id.btn_retry);


        tvFilter = (TextView) findViewById(R.id.tv_filter);
        imgClearFilter = (ImageView) findViewById(R.id.img_clear_filter);
        imgFilter = (ImageView) findViewById(R.id.img_filter);
        imgFilterDetail = (ImageView) findViewById(R.id.img_filter_detail);


        mLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setHasFixedSize(true);
        mAdapter = new MyAttendanceListAdapter(this);
        recyclerView.setAdapter(mAdapter);

        // Scroll-driven paging. The listener's override marks a load in progress, advances
        // currentPage, and schedules the activity's own loadNextPage one second later on
        // mPageHandler. The other three overrides expose the shared paging fields to the listener.
        recyclerView.addOnScrollListener(new PaginationScrollListener(mLayoutManager) {
            @Override
            protected void loadNextPage() {
                // isLoading is set right away, before the delayed request starts, and loadNextPage
                // or failureData(2) clears it.
                isLoading = true;
                currentPage += 1;
                mPageHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        MySpotHistoryActivity.this.loadNextPage();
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
                refreshData();
            }
        });

        mAdapter.setOnItemClickListener(new MyAttendanceListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, AttendanceRecordsData obj, int pos) {
                showDialogImageFull(obj);
            }
        });

        mAdapter.setOnItemClickListenerDetail(new MyAttendanceListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, AttendanceRecordsData obj, int pos) {
                // Records with log source 1 open the device detail screen, and all other sources
                // open the app detail screen.
                if (obj.getLogSource() == 1) {
                    AttendanceDetailDeviceActivity.navigate(MySpotHistoryActivity.this, obj);
                } else {
                    AttendanceDetailAppActivity.navigate(MySpotHistoryActivity.this, obj, 1, 1);
                }
            }
        });


        imgClearFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the filter rebuilds the default filter before the reload, so the new
                // first page is requested without filtering.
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


        // Installs the default filter and stores it in preferences; loadFirstPage in onCreate
        // depends on jsonObjectFilter being non-null by this point.
        checkFilter(0);


    }

    /**
     * Builds a fresh Retrofit call for the current page. The body holds user, company and employee
     * identity, the filter, the page number and size, and the spot's location and user. It is
     * serialized, passed through Fin.encodeData, and sent as a text/plain body. A new call is
     * created each time because a Retrofit Call can only be enqueued once.
     */
    private Call<AttendanceRecords> callAttendanceRecordApi() {
        // CALL API REST
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("user_id", mDataUser.getUserId());
            jsonObject.put("company_id", mDataUser.getDataCompany().getCompanyId());
            jsonObject.put("emp_id", mDataUser.getDataEmp().getEmpId());
            jsonObject.put("emp_pin", mDataUser.getDataEmp().getEmpPin());
            jsonObject.put("imei", mDataUser.getAppImei());
            jsonObject.put("filter", jsonObjectFilter);
            jsonObject.put("page", currentPage);
            jsonObject.put("items_per_page", itemPerPage);
            jsonObject.put("source", 2);
            jsonObject.put("spot_location_id", mData.getLocationId());
            jsonObject.put("spot_emp_pin", mData.getSpotUsedBy());

        } catch (JSONException e) {
            e.printStackTrace();
        }

        Log.d(TAG, "data original length => " + jsonObject.length());
        String text = jsonObject.toString();
        text = Fin.encodeData(text);
        Log.d(TAG, "data encoded => length " + text.length());

        MediaType MEDIA_TYPE_TEXT = MediaType.parse("text/plain");
        RequestBody requestBody = RequestBody.create(MEDIA_TYPE_TEXT, text);
        return finService.getMyAttendanceList(requestBody);
    }

    /**
     * Requests the first page with the dialog and progress bar showing, then sets the paging
     * fields from the response totals. A logout flag of 1 in the response triggers autoLogout, but
     * the rest of the response is still processed.
     */
    private void loadFirstPage() {
        Log.d(TAG, "loadFirstPage: ");

        showProgressDialog();
        setProgressBar(true);
        callAttendanceRecordApi().enqueue(new Callback<AttendanceRecords>() {
            @Override
            public void onResponse(Call<AttendanceRecords> call, Response<AttendanceRecords> response) {
                stopProgressDialog();
                setProgressBar(false);

                if (response.code() == 200 && response.body() != null) {

                    if (response.body().getLogout() == 1) {
                        autoLogout(mPreferencesHelper);
                    }

                    TOTAL_PAGES = response.body().getTotalPage();
                    TOTAL_DATA = response.body().getTotalData();
                    // A total of zero shows the empty layout. The results are still passed to the
                    // adapter after that.
                    if (TOTAL_DATA == 0) {
                        setLytNoData(true);
                    }

                    List<AttendanceRecordsData> results = fetchData(response);
                    mAdapter.addAll(results);
                    // Decides whether more pages exist. For example, with currentPage 1,
                    // TOTAL_PAGES 3, TOTAL_DATA 250 and itemPerPage 100, the footer stays and
                    // paging continues. With TOTAL_DATA 80, the footer is added and then removed,
                    // and isLastPage becomes true. With TOTAL_PAGES 0, the else branch marks the
                    // last page.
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
                    // A non-200 status or an empty body is handled the same way as a network
                    // failure, which shows the no-internet layout.
                    failureData(1);
                }
            }

            @Override
            public void onFailure(Call<AttendanceRecords> call, Throwable t) {
                t.printStackTrace();
                failureData(1);
            }
        });

    }

    /**
     * Requests the page that currentPage already points to, because the scroll listener
     * incremented it. On success, it swaps the loading footer for the new rows and clears
     * isLoading.
     */
    private void loadNextPage() {
        Log.d(TAG, "loadNextPage: " + currentPage);
        // request next page data here
        callAttendanceRecordApi().enqueue(new Callback<AttendanceRecords>() {
            @Override
            public void onResponse(Call<AttendanceRecords> call, Response<AttendanceRecords> response) {

                if (response.code() == 200 && response.body() != null) {

                    if (response.body().getLogout() == 1) {
                        autoLogout(mPreferencesHelper);
                    }

                    TOTAL_PAGES = response.body().getTotalPage();
                    mAdapter.removeLoadingFooter();
                    isLoading = false;

                    List<AttendanceRecordsData> results = fetchData(response);
                    mAdapter.addAll(results);

                    // The footer is re-added until currentPage equals the reported TOTAL_PAGES.
                    // For example, on page 2 of 3 the footer returns, and on page 3 isLastPage
                    // becomes true.
                    if (currentPage != TOTAL_PAGES) mAdapter.addLoadingFooter();
                    else isLastPage = true;
                } else {
                    // failureData(2) rolls currentPage back, so the next scroll requests the same
                    // page again.
                    failureData(2);
                }

            }

            @Override
            public void onFailure(Call<AttendanceRecords> call, Throwable t) {
                t.printStackTrace();
                failureData(2);
            }
        });
    }

    /**
     * Sets the filter label and icon state and persists jsonObjectFilter to preferences. Code 1
     * means jsonObjectFilter was just replaced by the filter screen and only its "filter" flag is
     * read. Any other code resets to an unfiltered object built from the mFilter* fields, which
     * start at 0.
     */
    private void checkFilter(Integer requestCode) {
        if (requestCode.equals(1)) {
            Log.d(TAG, "jsonObjectFilter FILTER_REQUEST => " + jsonObjectFilter.toString());
            try {
                mFilter = jsonObjectFilter.getInt("filter");
                // A filter flag of 1 shows the filtered label, the clear button and the
                // primary-coloured filter icon. Any other value shows the all-data state.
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
        // Runs for both branches, so the stored filter always matches the one the next request
        // sends.
        mPreferencesHelper.setFilterAttendanceList(jsonObjectFilter.toString());
        Log.d(TAG, "setFilterAttendanceList => " + mPreferencesHelper.getFilterAttendanceList());
    }

    @Override
    protected void onDestroy() {
        // Dismisses the progress dialog before the activity goes away, so it is not left attached
        // to a destroyed window.
        stopProgressDialog();
        super.onDestroy();
    }

    private void filterDetail() {
        // Opens the filter screen with FILTER_REQUEST, and onActivityResult handles its answer.
        AttendanceFilterActivity.navigate(this, FILTER_REQUEST, 1);
    }

    /**
     * Shows the generic error message, then reacts by caller. Code 1 (a first-page failure) shows
     * the no-internet layout with its retry button. Any other code (a next-page failure) clears
     * isLoading and steps currentPage back by one, for example from 3 to 2, so that paging can
     * retry.
     */
    private void failureData(Integer initiateBy) {
        showError("IO_APK_0");
        if (initiateBy.equals(1)) {
            stopProgressDialog();
            setLytNoInternet(true);
            setProgressBar(false);
        } else {
            isLoading = false;
            currentPage -= 1;
        }
    }


    /**
     * Resets all paging state to the first page, hides the empty and error layouts, clears the
     * adapter, and loads page 1 again. Retry, refresh, filter changes, a new intent and a
     * successful detail result all use it.
     */
    private void refreshData() {
        // Passing null removes every pending callback and message, which drops any delayed
        // next-page load that is still queued.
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

    private List<AttendanceRecordsData> fetchData(Response<AttendanceRecords> response) {
        AttendanceRecords localEntryRecords = response.body();
        // Returns the body's list as is. The caller passes it straight to mAdapter.addAll.
        List<AttendanceRecordsData> listData = localEntryRecords.getData();
        return listData;
    }


    public void showProgressDialog() {
        if (mProgressDialog != null) {
            mProgressDialog.show();
        }
    }

    public void stopProgressDialog() {
        // Only dismisses a dialog that is showing and whose activity is not finishing, so late
        // network callbacks can call this freely.
        if (mProgressDialog != null && mProgressDialog.isShowing() && !isFinishing()) {
            mProgressDialog.dismiss();
        }
    }

    /**
     * Resolves the error code to a message through the application instance and shows it as an
     * alert, then closes any progress dialog.
     */
    public void showError(String code_err) {
        ZalmedorApplication appCallback = ZalmedorApplication.getInstance();
        AlerterHelper.showError(MySpotHistoryActivity.this, appCallback.getMessage(code_err));
        stopProgressDialog();
    }

    /**
     * Both layout toggles also hide the progress bar, so an empty or error state never appears
     * with the spinner still running.
     */
    public void setLytNoData(boolean val) {
        setProgressBar(false);
        lytNoData.setVisibility(val ? View.VISIBLE : View.GONE);
    }

    public void setLytNoInternet(boolean val) {
        setProgressBar(false);
        lytNoInternet.setVisibility(val ? View.VISIBLE : View.GONE);
    }

    public void setProgressBar(boolean val) {
        progressBar.setVisibility(val ? View.VISIBLE : View.GONE);
    }


    /**
     * Shows the employee photo, name and local log time in a dialog.
     */
    private void showDialogImageFull(AttendanceRecordsData obj) {

        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_image);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.setCancelable(true);

        final String photoImg = obj.getEmpPhoto();
        String name = obj.getEmpName();

        // The record time is read with the pattern "yyyy-MM-dd HH:mm:ss" and converted to local
        // time by Tools. It is then written out in ISO form, parsed back, and formatted with the
        // day, short month name, year, hours and minutes.
        String serverDateTime = obj.getAppDateTime();
        String strFormat = "yyyy-MM-dd HH:mm:ss";
        DateTime dt = Tools.convertDateTimeToLocalDateTime(serverDateTime, strFormat).toDateTime();
        String localDate = dt.toString();
        String strFormatTemp = "dd MMM yyyy HH:mm";
        DateTime formatter = DateTime.parse(localDate);
        String date = formatter.toString(strFormatTemp);

        ImageButton btnClose = (ImageButton) dialog.findViewById(R.id.img_btn_close);
        ImageView imgPhoto = (ImageView) dialog.findViewById(R.id.img_emp_photo);
        TextView tvName = (TextView) dialog.findViewById(R.id.tv_emp_name);
        TextView tvDate = (TextView) dialog.findViewById(R.id.tv_date);

        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        // The photo is only loaded when the value is non-empty and is neither "-" nor
        // "no-image.png". Otherwise the image view keeps whatever the dialog layout provides.
        if (photoImg != null && !photoImg.isEmpty() && !photoImg.equals("-") && !photoImg.equals("no-image.png")) {
            PicassoTrustAll.getInstance(this)
                    .load(photoImg)
                    .into(imgPhoto);
        }

        tvName.setText(name);
        tvDate.setText(date);

        dialog.show();  //Display the dialog
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Both result branches need RESULT_OK, so a cancelled filter or detail screen leaves the
        // current list and filter unchanged.
        if (requestCode == DETAIL_REQUEST && resultCode == Activity.RESULT_OK) {
            AlerterHelper.showSuccess(this, getString(R.string.data_saved));
            refreshData();
        }
        if (requestCode == FILTER_REQUEST && resultCode == Activity.RESULT_OK) {
            // The filter screen returns its filter as a JSON string under "filter". It replaces
            // jsonObjectFilter before checkFilter(1) reads its flag.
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

    // Returns false if any of the given permissions is not granted yet
    public static boolean hasPermissions(Context context, String... permissions) {
        // Before Android M, or when context or permissions is null, the check is skipped and the
        // method returns true. Otherwise it stops at the first permission that is not granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && context != null
                && permissions != null) {
            for (String permission : permissions) {
                if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_activity_my_attendance, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            // The toolbar refresh action reloads from page 1, the same as the retry button and the
            // FAB refresh entry.
            case R.id.action_refresh:
                refreshData();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Handles a relaunch while the activity is already open. The intent is stored through
     * setIntent so that later getIntent calls see it. A new spot is loaded only when the intent
     * has extras, and without them the current list stays.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        // get intent with new data
        Log.d(TAG, "onNewIntent");
        mBundle = getIntent().getExtras();
        if (mBundle != null && mBundle.size() > 0) {
            Log.d(TAG, "onNewIntent clickFrom => " + mBundle.getString("clickFrom"));
            mData = (SpotRecordsData) getIntent().getSerializableExtra(KEY_DATA);
            refreshData();
        }
    }


    /**
     * Builds the expandable FAB menu. The three option rows start hidden, and each option, whether
     * tapped on its FAB or its card, performs its action and then collapses the menu through
     * toggleFabMode.
     */
    public void setupFabMore() {

        backDrop = (View) findViewById(R.id.back_drop);
        FloatingActionButton fabRefresh = (FloatingActionButton) findViewById(R.id.fab_refresh);
        FloatingActionButton fabFilter = (FloatingActionButton) findViewById(R.id.fab_filter);
        FloatingActionButton fabAbout = (FloatingActionButton) findViewById(R.id.fab_about);
        FloatingActionButton fabMore = (FloatingActionButton) findViewById(R.id.fab_more);

        CardView cvRefresh = (CardView) findViewById(R.id.cv_refresh);
        CardView cvFilter = (CardView) findViewById(R.id.cv_filter);
        CardView cvAbout = (CardView) findViewById(R.id.cv_about);

        lytMoreRefresh = (View) findViewById(R.id.lyt_more_refresh);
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

        // Tapping the backdrop while the menu is open collapses it, using the same button whose
        // rotation tracks the menu state.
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
                ZalmedorApplication.showDialogAboutMenu(MySpotHistoryActivity.this, getString(R.string.my_spot_history_title), TAG);
                toggleFabMode(fabMore);
            }
        });

        cvAbout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ZalmedorApplication.showDialogAboutMenu(MySpotHistoryActivity.this, getString(R.string.my_spot_history_title), TAG);
                toggleFabMode(fabMore);
            }
        });

    }

    /**
     * Flips the menu between open and closed. rotate stores what ViewAnimation.rotateFab returns
     * for the requested state, and that value then decides whether the option rows and the
     * backdrop are shown or hidden.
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
