/*
 * Shows the signed-in employee's spot records as a paged list fetched from the server, and runs
 * actions on each record. onCreate loads the user from preferences, sets up the toolbar and views,
 * resets the filter and requests page 1. The paging fields (currentPage, TOTAL_PAGES, isLoading,
 * isLastPage) are shared by the scroll listener, loadFirstPage, loadNextPage and the reset paths
 * refreshData and searchData. Scan and history actions first ask the server's check_data endpoint;
 * a scan then passes the device and role gates in checkMenu before the attendance screen opens.
 * Results from the filter, scan and transfer screens return through onActivityResult, which resets
 * the list and reloads it.
 */
package com.zalmedor.io.ui.modules.myspot;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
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
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.zalmedor.io.ZalmedorApplication;
import com.zalmedor.io.R;
import com.zalmedor.io.data.local.PreferencesHelper;
import com.zalmedor.io.data.model.DataUser;
import com.zalmedor.io.data.model.ElearningCategoryData;
import com.zalmedor.io.data.model.SpotRecords;
import com.zalmedor.io.data.model.SpotRecordsData;
import com.zalmedor.io.data.remote.FinService;
import com.zalmedor.io.ui.base.BaseActivity;
import com.zalmedor.io.ui.modules.attendance.AttendanceSpotActivity;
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
 * Search text, filter JSON and paging position live in fields, so every reload path and every page
 * request reads the current values at the moment it runs.
 */
public class MySpotActivity extends BaseActivity {
    /**
     * Extra key under which actionHistory passes the selected SpotRecordsData to the history
     * screen.
     */
    public static String KEY_DATA = "KEY_DATA";
    private static final String TAG = MySpotActivity.class.getSimpleName();

    /**
     * Request codes passed to the screens opened from here and matched in onActivityResult;
     * results are handled only for scan, filter and transfer, and only when the result is
     * RESULT_OK.
     */
    private static final int SCAN_REQUEST = 3;
    private static final int FILTER_REQUEST = 2;
    private static final int DETAIL_REQUEST = 1;
    private static final int TRANSFER_REQUEST = 4;
    private static final int PAGE_START = 1;
    /**
     * Read from the "source" extra in onNewIntent, with 1 as the default when the key is absent.
     */
    private int mSource = 0;
    /**
     * Chooses how refreshData treats the search text: 1 clears mSearch before reloading, and 2
     * (set after filter changes) keeps the current query.
     */
    private int mRefreshFrom = 1;
    /**
     * Sent as "search" in every page request; set only when a query is submitted and cleared by
     * refreshData when mRefreshFrom is 1.
     */
    private String mSearch = "";
    private Bundle mBundle;
    private ElearningCategoryData mCategoryChoosen;
    /**
     * Copied from the "filter" key of the filter JSON; a value of 1 switches the header to the
     * filtered label and shows the clear icon.
     */
    private Integer mFilter = 0;
    /**
     * Written into the reset filter JSON as "filter_category" by checkFilter(0).
     */
    private Integer mFilterCategory = 0;
    /**
     * True from the moment the scroll listener schedules a next-page fetch until its response or
     * failure clears it.
     */
    private boolean isLoading = false;
    /**
     * Once true, the scroll listener is told there is nothing more to fetch; every reset sets it
     * back to false.
     */
    private boolean isLastPage = false;
    /**
     * Page count reported by the server, replaced on every successful response and set to 0 on
     * reset.
     */
    private int TOTAL_PAGES = 0;
    /**
     * One-based page number sent with each request; the scroll listener raises it before the
     * fetch, and failureData(2) lowers it again when that fetch fails.
     */
    private int currentPage = PAGE_START;
    private int TOTAL_DATA = 0;
    /**
     * Sent as "items_per_page"; loadFirstPage also compares the total record count with it to
     * decide whether page 1 already holds everything.
     */
    private int itemPerPage = 100;
    /**
     * Tracks whether the floating "more" menu is open; toggleFabMode flips it on each call.
     */
    private boolean rotate = false;
    /**
     * Sent nested as "filter" in each page request; checkFilter(0) creates it during
     * initComponent, before the first page load reads it.
     */
    private JSONObject jsonObjectFilter;
    /**
     * Runs the delayed next-page fetch; the reset paths clear it, so a pending fetch cannot append
     * rows to a list that was just emptied.
     */
    private final Handler mPageHandler = new Handler();
    // init component
    private FinService finService;
    private PreferencesHelper mPreferencesHelper;
    private DataUser mDataUser;
    private MySpotListAdapter mAdapter;
    private LinearLayoutManager mLayoutManager;
    private ProgressDialog mProgressDialog;
    private ProgressBar mProgressBar;
    private LinearLayout lytNoData, lytNoInternet;
    private Button btnRetry;
    private RecyclerView mRecyclerView;
    private TextView tvFilter;
    private ImageView imgClearFilter, imgFilter, imgFilterDetail;
    private Toolbar toolbar;
    private ActionBar actionBar;
    private AppBarLayout appBarLayout;
    private SearchView search;
    private View lytMoreRefresh, lytMoreFilter, lytMoreAbout, backDrop;
    final int defaultLevel = 1;
    final String[] requiredPermissions = new String[]{Manifest.permission.INTERNET,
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
            Manifest.permission.RECORD_AUDIO,};
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order matters: the layout must be set before initToolbar and initComponent look up
        // views, and initData must run before initComponent, because the adapter receives
        // mDataUser and checkFilter writes through mPreferencesHelper.
        super.onCreate(savedInstanceState);
        activityComponent().inject(this);
        setContentView(R.layout.activity_my_spot);
        initData();
        initToolbar();
        initComponent();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_activity_my_spot, menu);
        MenuItem myActionMenuItem = menu.findItem(R.id.action_search);
        // The search field exists only after the menu is created, which is why refreshData wraps
        // search.clearFocus() in a try block.
        search = (SearchView) myActionMenuItem.getActionView();
        search.setIconified(false);
        search.setQueryHint(getString(R.string.my_spot_search));
        search.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // A submitted query resets paging and loads page 1 with the new text; returning
                // false leaves SearchView's default submit handling in place.
                mSearch = query;
                searchData();
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Returning true marks the change as handled, so typing alone never starts a
                // request; only a submit does.
                return true;
            }
        });
        search.onActionViewCollapsed();
        return true;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent is needed so the getIntent() call below reads the extras of this new intent
        // rather than the one the activity was first started with.
        setIntent(intent);
        Log.d(TAG, "onNewIntent");
        try {
            mBundle = getIntent().getExtras();
            if (mBundle != null) {
                // Only non-empty extras trigger a reset and reload, with the search cleared; any
                // exception here finishes the activity.
                if (mBundle.size() > 0) {
                    mSource = mBundle.getInt("source", 1);
                    Log.d(TAG, "onNewIntent source => " + mSource);
                    mRefreshFrom = 1;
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
        switch (id) {
            // The home arrow turned on in initToolbar behaves like the back key.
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

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "requestCode => " + requestCode);
        Log.d(TAG, "resultCode => " + resultCode);
        Log.d(TAG, "data => " + data);
        // Both flags stay false when data is null, because the resulting exception from
        // getBooleanExtra is caught below.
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
        // After a successful scan, a sound is chosen by language: code "in" plays the first file
        // and any other language plays the English one. A success alert follows, then a full
        // reload with the search text cleared.
        if (requestCode == SCAN_REQUEST && resultCode == RESULT_OK) {
            mRefreshFrom = 1;
            String url = Tools.getLanguage().equals("in") ? "success_scan_in.mp3" : "success_scan_en.mp3";
            Tools.playSound(this, url);
            String msgSucffessfully = getString(R.string.data_saved);
            AlerterHelper.showSuccess(this, msgSucffessfully);
            refreshData();
        } else if (requestCode == FILTER_REQUEST && resultCode == RESULT_OK) {
            // The filter screen returns its choice as a JSON string. checkFilter(1) updates the
            // header and stores it. If parsing fails, the previous filter stays, but the list is
            // still reloaded, keeping the search text because mRefreshFrom is 2.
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
        } else if (requestCode == TRANSFER_REQUEST && resultCode == RESULT_OK) {
            mRefreshFrom = 1;
            if (isAlert) {
                String msgSucffessfully = getString(R.string.data_saved);
                AlerterHelper.showSuccess(this, msgSucffessfully);
            }
            if (isRefresh)
                refreshData();
        }
    }

    public void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setBackgroundColor(getResources().getColor(R.color.teal_400));
        setSupportActionBar(toolbar);
        actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setTitle(getString(R.string.my_spot_title));
        Tools.setSystemBarColor(this, R.color.teal_500);
    }

    /**
     * Exceptions are swallowed here, so mDataUser stays null when the stored user cannot be read.
     */
    private void initData() {
        try {
            // Init User Info
            mPreferencesHelper = new PreferencesHelper(this.getApplicationContext());
            mDataUser = Fin.getDataUser(mPreferencesHelper);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Views must be found before the setup methods attach listeners to them. checkFilter(0) runs
     * before loadFirstPage so that jsonObjectFilter exists when the first request is built.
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

    /**
     * Each menu entry has a button and a card label wired to the same action, and every handler
     * ends with toggleFabMode(fabMore) so the menu closes after use.
     */
    public void setupFabMore() {
        backDrop = findViewById(R.id.back_drop);

        FloatingActionButton fabRefresh = findViewById(R.id.fab_refresh);
        FloatingActionButton fabFilter = findViewById(R.id.fab_filter);
        FloatingActionButton fabAbout = findViewById(R.id.fab_about);
        final FloatingActionButton fabMore = findViewById(R.id.fab_more);

        CardView cvRefresh = findViewById(R.id.cv_refresh);
        CardView cvFilter = findViewById(R.id.cv_filter);
        CardView cvAbout = findViewById(R.id.cv_about);

        lytMoreRefresh = findViewById(R.id.lyt_more_refresh);
        lytMoreFilter = findViewById(R.id.lyt_more_filter);
        lytMoreAbout = findViewById(R.id.lyt_more_about);

        // set initial state more menu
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
        // Tapping the backdrop closes the menu; fabMore is passed so the main button rotates back,
        // not the backdrop.
        backDrop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleFabMode(fabMore);
            }
        });
        fabRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // mRefreshFrom is not set here, so the last value applies: after a filter change
                // (2) the search text is kept, otherwise it is cleared.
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
                openFilter();
                toggleFabMode(fabMore);
            }
        });
        cvFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openFilter();
                toggleFabMode(fabMore);
            }
        });
        fabAbout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ZalmedorApplication.showDialogAboutMenu(MySpotActivity.this, getString(R.string.my_spot_title), TAG);
                toggleFabMode(fabMore);
            }
        });
        cvAbout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ZalmedorApplication.showDialogAboutMenu(MySpotActivity.this, getString(R.string.my_spot_title), TAG);
                toggleFabMode(fabMore);
            }
        });
    }

    /**
     * rotate takes whatever rotateFab returns for the requested state !rotate; when it is true the
     * three entries and the backdrop are shown, otherwise they are hidden.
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
     * The filter screen's answer comes back to onActivityResult under FILTER_REQUEST.
     */
    private void openFilter() {
        Log.d(TAG, "openFilter");
        MySpotFilterActivity.navigate(this, FILTER_REQUEST, 1);
    }

    /**
     * The spot details travel as a JSON string; a successful scan returns under SCAN_REQUEST and
     * triggers the sound, the alert and a reload.
     */
    private void openAddAttendanceSpot(JSONObject data) {
        Log.d(TAG, "openAddAttendanceSpot");
        AttendanceSpotActivity.navigate(this, data.toString(), SCAN_REQUEST);
    }

    /**
     * Source 1 reads "filter" from the JSON returned by the filter screen; any other source
     * replaces it with an all-data filter {filter: 0, filter_category: mFilterCategory}. Either
     * way the resulting JSON is saved to preferences. If the "filter" key is missing, getInt
     * throws, and mFilter and the header keep their old state while the new JSON is still saved.
     */
    private void checkFilter(int source) {
        if(source == 1) {
            Log.d(TAG, "jsonObjectFilter FILTER_REQUEST => " + jsonObjectFilter.toString());
            try {
                mFilter = jsonObjectFilter.getInt("filter");
                // Only the value 1 counts as filtered; for example 0 or 2 both show the all-data
                // label and hide the clear icon.
                if (mFilter == 1) {
                    tvFilter.setText(getString(R.string.filtered_data));
                    imgClearFilter.setVisibility(View.VISIBLE);
                    imgFilter.setColorFilter(ContextCompat.getColor(this, R.color.teal_800));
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
                jsonObjectFilter.put("filter_category", mFilterCategory);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        Log.d(TAG, "checkFilter => " + jsonObjectFilter.toString());
        mPreferencesHelper.setFilterMySpotList(jsonObjectFilter.toString());
        Log.d(TAG, "setFilterMySpotList => " + mPreferencesHelper.getFilterMySpotList());
    }

    public void setupClearFilter() {
        Log.d(TAG, "setupClearFilter");
        // Clearing resets to the all-data filter and reloads, keeping the current search text
        // because mRefreshFrom is 2.
        imgClearFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkFilter(0);
                mRefreshFrom = 2;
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
                openFilter();
            }
        });
    }

    private void setupRecyclerView() {
        mLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setHasFixedSize(true);
        mAdapter = new MySpotListAdapter(this, mDataUser);
        mRecyclerView.setAdapter(mAdapter);
        // The listener reads isLoading, isLastPage and TOTAL_PAGES through these overrides. Its
        // loadNextPage marks loading and advances currentPage right away, then fetches after 1000
        // ms on mPageHandler.
        mRecyclerView.addOnScrollListener(new PaginationScrollListener(mLayoutManager) {
            @Override
            protected void loadNextPage() {
                isLoading = true;
                currentPage += 1;
                mPageHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The call is qualified with the activity, so it runs the activity's fetch
                        // and not this listener's own loadNextPage, which would only schedule
                        // itself again.
                        MySpotActivity.this.loadNextPage();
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
        // Row actions arrive with a numeric code, and checkAction maps it to scan, transfer,
        // history, statistic or delete.
        mAdapter.setOnItemClickListenerAction(new MySpotListAdapter.OnItemClickListenerAction() {
            @Override
            public void onItemClick(View view, SpotRecordsData data, int position, int actionMenu) {
                checkAction(data, actionMenu);
            }
        });
        mAdapter.setOnItemClickListenerDetail(new MySpotListAdapter.OnItemClickListenerDetail() {
            @Override
            public void onItemClick(View view, SpotRecordsData data, int position) {
                checkDetail(data);
            }
        });
        // Retry clears the search text and loads page 1 again.
        btnRetry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mRefreshFrom = 1;
                refreshData();
            }
        });
    }

    /**
     * Returns false at the first permission not granted. Below API 23, or when the context or the
     * array is null, it returns true without checking.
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
     * Source 1 is a first-page load: it closes the dialog and shows the no-internet layout with
     * its retry button. Source 2 is a next-page load: it shows the error alert and steps paging
     * back so the next scroll asks for that page again.
     */
    private void failureData(Integer source) {
        showError("IO_APK_0");
        if (source.equals(1)) {
            ZalmedorApplication.getInstance().stopProgressDialog(this, mProgressDialog);
            setLytNoInternet(true);
            setProgressBar(false);
        } else {
            isLoading = false;
            currentPage -= 1;
        }
    }

    public void showError(String errorCode) {
        AlerterHelper.showError(this, ZalmedorApplication.getInstance().getMessage(errorCode));
        ZalmedorApplication.getInstance().stopProgressDialog(this, mProgressDialog);
    }

    private void showSuccessfulCheckData(JSONObject response, SpotRecordsData data, final int actionMenu) {
        Log.d(TAG, "showSuccessfulCheckData");
        // The response is not read; only actionMenu chooses the next step, with 1 for scan and 3
        // for history, and any other code does nothing after the dialog closes.
        stopProgressDialog(this, mProgressDialog);
        try {
            if (actionMenu == 1) {
                // scan
                actionScan(data);
            } else if (actionMenu == 3) {
                // history
                actionHistory(data);
            }
        } catch (Exception e) {
            e.printStackTrace();
            showError("IO_APK_2");
        }
    }

    /**
     * Codes: 1 scan, 2 transfer, 3 history, 4 statistic, 5 delete. Scan and history go through the
     * server check first, while transfer, statistic and delete act at once; any exception, for
     * example from a null user, is only printed.
     */
    private void checkAction(SpotRecordsData data, int actionMenu) {
        Log.d(TAG, "checkAction");
        try {
            String myPinEmp = mDataUser.getDataEmp().getEmpPin();
            String spotUsedBy = data.getSpotUsedBy();
            if (actionMenu == 1) {
                // scan
                if (myPinEmp.equals(spotUsedBy)) {
                    checkData(data, actionMenu);
                }
            } else if (actionMenu == 2) {
                // transfer
                actionTransfer(data);
            } else if (actionMenu == 3) {
                // history
                checkData(data, actionMenu);
            } else if (actionMenu == 4) {
                // statistic
                actionStatistic(data);
            } else if (actionMenu == 5) {
                // delete data
                actionDelete(data);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void actionDelete(SpotRecordsData data) {
        Log.d(TAG, "actionDelete");
        // The message is formatted with the spot's location name and the name of its current user;
        // setCancelable(false) means only the buttons can close the dialog.
        String msgDialog = getString(R.string.my_spot_action_delete_dialog_message, data.getLocationName(),
                data.getSpotUsedByName());
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.my_spot_action_delete_dialog_title);
        builder.setMessage(msgDialog);
        builder.setPositiveButton(R.string.dialog_yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                Log.d(TAG, "setPositiveButton");
            }
        });
        builder.setNegativeButton(R.string.dialog_no, null);
        builder.setCancelable(false);
        builder.show();
    }

    private void actionScan(SpotRecordsData data) {
        Log.d(TAG, "actionScan");
        try {
            // Spot location, coordinates, radius, default log type and Wi-Fi identifiers are
            // packed into the JSON that checkMenu forwards to the attendance screen.
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("location_id", data.getLocationId());
                jsonObject.put("location_name", data.getLocationName());
                jsonObject.put("latitude", data.getLatitude());
                jsonObject.put("longitude", data.getLongitude());
                jsonObject.put("radius", data.getRadius());
                jsonObject.put("log_type_id_default", data.getLogTypeIdDefault());
                jsonObject.put("wifi_ssid", data.getWifiSsid());
                jsonObject.put("wifi_mac_address", data.getWifiMacAddress());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Every restriction flag is 1, so each device check in checkMenu applies. bypassCheck
            // is the user's scan-GPS setting, so the scan opens only when all checks pass and that
            // setting is 1.
            String menuKey = "add_attendance_spot";
            int ownerRestricted = 1;
            int internetRequired = 1;
            int devModeRestricted = 1;
            int autoTimeRequired = 1;
            int autoTimeZoneRequired = 1;
            int locationRequired = 1;
            int bypassCheck = mDataUser.getAppScanGps();
            checkMenu(jsonObject, menuKey, ownerRestricted, devModeRestricted, internetRequired, locationRequired, autoTimeRequired, autoTimeZoneRequired, bypassCheck);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void actionTransfer(SpotRecordsData data) {
        Log.d(TAG, "actionTransfer");
        // The transfer screen reports isAlert and isRefresh back under TRANSFER_REQUEST.
        MySpotTransferActivity.navigate(this, data, TRANSFER_REQUEST, 1);
    }

    private void actionHistory(SpotRecordsData data) {
        Log.d(TAG, "actionHistory");
        Intent intent = new Intent(this, MySpotHistoryActivity.class);
        // CLEAR_TOP with SINGLE_TOP reuses a history screen already on top instead of stacking a
        // second one; "clickFrom" tells it which screen opened it.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("clickFrom", "my_spot");
        intent.putExtra(KEY_DATA, data);
        startActivity(intent);
    }

    private void actionStatistic(SpotRecordsData data) {
        Log.d(TAG, "actionStatistic");
    }

    /**
     * Builds the identity fields, the last stored coordinates and the spot's id and used-by value,
     * encodes them with Fin.encodeData, and posts the encoded string to my_spot/check_data. The
     * progress dialog opened below is closed on every path, by showSuccessfulCheckData or by
     * showError.
     */
    private void checkData(final SpotRecordsData data, final int actionMenu) {
        Log.d(TAG, "checkData");
        JSONObject object = new JSONObject();
        try {
            object.put("company_id", mDataUser.getDataCompany().getCompanyId());
            object.put("emp_id", mDataUser.getDataEmp().getEmpId());
            object.put("emp_pin", mDataUser.getDataEmp().getEmpPin());
            object.put("user_id", mDataUser.getUserId());
            object.put("imei", mDataUser.getAppImei());
            object.put("latitude", mPreferencesHelper.getLastLatitude());
            object.put("longitude", mPreferencesHelper.getLastLongitude());
            object.put("spot_location_id", data.getLocationId());
            object.put("spot_used_by", data.getSpotUsedBy());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.d(TAG, "data original length => " + object.length());
        String dataOriginal = object.toString();
        String dataEncoded = Fin.encodeData(dataOriginal);
        Log.d(TAG, "data encoded => length " + dataEncoded.length());
        showProgressDialog(mProgressDialog);
        AndroidNetworking.post(Fin.ENDPOINT_API + "my_spot/check_data")
                .addStringBody(dataEncoded)
                .setTag("checkData")
                .setPriority(Priority.HIGH)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d(TAG, "response => " + response.toString());
                        try {
                            // success or not
                            boolean success = Boolean.valueOf(response.getBoolean("success"));
                            if (success) {
                                showSuccessfulCheckData(response, data, actionMenu);
                            } else {
                                String errorCode = response.getString("error_code");
                                showError(errorCode);
                                // After a rejected check the list reloads, and the current
                                // mRefreshFrom decides whether the search text survives.
                                refreshData();
                            }
                        } catch (JSONException e) {
                            showError("IO_APK_2");
                        }
                    }

                    @Override
                    public void onError(ANError error) {
                        Log.d(TAG, "response error => " + error.getResponse());
                        showError("IO_APK_1");
                    }
                });
    }

    private void checkDetail(SpotRecordsData data) {
        Log.d(TAG, "checkDetail");
    }

    /**
     * Performs the same reset as refreshData but keeps mSearch and the search field's focus, since
     * it runs right after a query is submitted.
     */
    private void searchData() {
        mPageHandler.removeCallbacksAndMessages(null);
        isLoading = false;
        isLastPage = false;
        TOTAL_PAGES = 0;
        currentPage = 1;
        setLytNoData(false);
        setLytNoInternet(false);
        // The adapter is emptied before page 1 is requested, so the new results do not mix with
        // old rows.
        mAdapter.refreshEvents();
        loadFirstPage();
    }

    private void refreshData() {
        try {
            // search is null until onCreateOptionsMenu runs, so a reload before that lands in this
            // catch.
            search.clearFocus();
        } catch (Exception e) {
            Log.d(TAG, "Exception => search.clearFocus()");
        }
        if (mRefreshFrom == 1) mSearch = "";
        //Call to populate
        mPageHandler.removeCallbacksAndMessages(null);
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
     * Both layout setters also hide the spinner, so showing an empty or offline state always ends
     * the loading look.
     */
    public void setLytNoData(boolean state) {
        setProgressBar(false);
        lytNoData.setVisibility(state ? View.VISIBLE : View.GONE);
    }

    public void setLytNoInternet(boolean state) {
        setProgressBar(false);
        lytNoInternet.setVisibility(state ? View.VISIBLE : View.GONE);
    }

    public void setProgressBar(boolean state) {
        mProgressBar.setVisibility(state ? View.VISIBLE : View.GONE);
    }

    /**
     * The request carries identity fields, the search text, the nested filter object, currentPage
     * and items_per_page, encoded by Fin.encodeData and sent as text/plain. It reads currentPage
     * when called, so callers set the page first.
     */
    private Call<SpotRecords> callSpotRecordsApi() {
        JSONObject object = new JSONObject();
        try {
            object.put("company_id", mDataUser.getDataCompany().getCompanyId());
            object.put("emp_id", mDataUser.getDataEmp().getEmpId());
            object.put("emp_pin", mDataUser.getDataEmp().getEmpPin());
            object.put("user_id", mDataUser.getUserId());
            object.put("imei", mDataUser.getAppImei());
            object.put("search", mSearch);
            object.put("filter", jsonObjectFilter);
            object.put("page", currentPage);
            object.put("items_per_page", itemPerPage);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.d(TAG, "data original length => " + object.length());
        String dataOriginal = object.toString();
        String dataEncoded = Fin.encodeData(dataOriginal);
        Log.d(TAG, "data encoded => length " + dataEncoded.length());
        RequestBody dataRequest = RequestBody.create(MediaType.parse("text/plain"), dataEncoded);
        return finService.getSpotList(dataRequest);
    }

    private void loadFirstPage() {
        Log.d(TAG, "loadFirstPage: ");
        // Both the modal dialog and the inline spinner are shown for page 1; a next-page load
        // shows neither.
        ZalmedorApplication.getInstance().showProgressDialog(mProgressDialog);
        setProgressBar(true);
        callSpotRecordsApi().enqueue(new Callback<SpotRecords>() {
            @Override
            public void onResponse(Call<SpotRecords> call, Response<SpotRecords> response) {
                ZalmedorApplication.getInstance().stopProgressDialog(MySpotActivity.this, mProgressDialog);
                setProgressBar(false);
                // A non-200 code or an empty body is handled like a network failure: dialog closed
                // and the offline layout with retry shown.
                if (response.code() == 200 && response.body() != null) {
                    int logout = response.body().getLogout();
                    // A logout flag of 1 starts the automatic logout, yet the page is still
                    // processed below.
                    if(logout == 1) {
                        ZalmedorApplication.getInstance().autoLogout(mPreferencesHelper);
                    }
                    // Got data. Send it to adapter
                    TOTAL_PAGES = response.body().getTotalPage();
                    TOTAL_DATA = response.body().getTotalData();
                    if(TOTAL_DATA == 0)
                        setLytNoData(true);
                    List<SpotRecordsData> results = fetchData(response);
                    mAdapter.addAll(results);
                    // Example: 250 records over 3 pages give 1 ≤ 3, a loading footer, and 250 >
                    // 100 keeps it, so paging goes on. 40 records on 1 page add the footer and
                    // then remove it and mark the last page. An empty result reports 0 pages, so 1
                    // > 0 marks the last page at once.
                    if (currentPage <= TOTAL_PAGES) {
                        mAdapter.addLoadingFooter();
                        if(TOTAL_DATA <= itemPerPage) {
                            isLastPage = true;
                            mAdapter.removeLoadingFooter();
                        }
                    } else
                        isLastPage = true;
                } else {
                    failureData(1);
                }
            }

            @Override
            public void onFailure(Call<SpotRecords> call, Throwable throwable) {
                throwable.printStackTrace();
                failureData(1);
            }
        });
    }

    /**
     * currentPage was already raised by the scroll listener. On success the footer is removed,
     * loading ends and the rows are appended; the footer returns unless this page equals
     * TOTAL_PAGES. For example, with 3 pages, page 2 re-adds the footer and page 3 sets
     * isLastPage.
     */
    private void loadNextPage() {
        Log.d(TAG, "loadNextPage: " + currentPage);
        callSpotRecordsApi().enqueue(new Callback<SpotRecords>() {
            @Override
            public void onResponse(Call<SpotRecords> call, Response<SpotRecords> response) {
                if (response.code() == 200 && response.body() != null) {
                    int logout = response.body().getLogout();
                    if(logout == 1) {
                        ZalmedorApplication.getInstance().autoLogout(mPreferencesHelper);
                    }
                    // Got data. Send it to adapter
                    TOTAL_PAGES = response.body().getTotalPage();
                    mAdapter.removeLoadingFooter();
                    isLoading = false;
                    List<SpotRecordsData> results = fetchData(response);
                    mAdapter.addAll(results);
                    if (currentPage != TOTAL_PAGES) mAdapter.addLoadingFooter();
                    else isLastPage = true;
                } else {
                    // failureData(2) lowers currentPage again, so the next scroll asks for the
                    // same page.
                    failureData(2);
                }
            }

            @Override
            public void onFailure(Call<SpotRecords> call, Throwable throwable) {
                throwable.printStackTrace();
                failureData(2);
            }
        });
    }

    /**
     * Returns the body's data list as given; both callers check that the body is not null before
     * calling.
     */
    private List<SpotRecordsData> fetchData(Response<SpotRecords> response) {
        SpotRecords spotRecords = response.body();
        List<SpotRecordsData> results = spotRecords.getData();
        return results;
    }

    /**
     * With CLEAR_TOP and SINGLE_TOP, an instance already on top receives onNewIntent with the
     * "source" extra and reloads instead of starting again.
     */
    public static void navigate(Activity activity, int source) {
        Intent intent = new Intent(activity, MySpotActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("source", source);
        activity.startActivity(intent);
    }

    /**
     * Gates a menu in a fixed order: owner role, developer mode, internet, location, automatic
     * time, automatic time zone, then the per-menu allowance. The first failing gate sets the
     * warning and stops the later checks. The device gates also open the matching system settings
     * screen 2000 ms after the warning.
     */
    private void checkMenu(final JSONObject data, String menuKey, int ownerRestricted, int devModeRestricted, int internetRequired, int locationRequired, int autoTimeRequired, int autoTimeZoneRequired, int bypassCheck) {
        try {
            String toName = Tools.getStringResourceByName(this, menuKey);
            String msgApp;
            boolean isPermission = true;
            // This default message is shown only when the final allowance rule denies access.
            msgApp = getString(R.string.menu_app_employee_cant_use_this_menu, toName);
            boolean isDevMode = Tools.isDevMode(this);
            boolean isInternetConnect = Tools.isConnect(this);
            boolean isLocationEnabled = Tools.isLocationEnabled(this);
            boolean isTimeAutomatic = Tools.isTimeAutomatic(this);
            boolean isTimeZoneAutomatic = Tools.isTimeZoneAutomatic(this);
            int userType = mDataUser.getUserType();
            int allowScanGPS = mDataUser.getAppScanGps();
            int allowScanOtherDevice = mDataUser.getAppAllowScanOther();
            // The menu key is stored as the selected one before any check, so it is saved even
            // when access is denied.
            mPreferencesHelper.setMenuAppInitialSelected(menuKey);
            // User type 5 is refused whenever the menu is owner-restricted.
            if (userType == 5 && ownerRestricted == 1) {
                isPermission = false;
                msgApp = getString(R.string.menu_app_owner_cant_use_this_menu, toName);
            } else if (devModeRestricted == 1 && isDevMode) {
                isPermission = false;
                msgApp = getString(R.string.turn_off_developer_mode);
                Handler handler = new Handler();
                // The warning appears first; the settings screen opens 2000 ms later, and a
                // failure to open it is only logged.
                handler.postDelayed(new Runnable() {
                    public void run() {
                        try {
                            startActivity(new Intent(Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS));
                        } catch (Exception e) {
                            Log.d(TAG, "Exception => android.provider.Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS");
                            e.printStackTrace();
                        }
                    }
                }, 2000);
            } else if (internetRequired == 1 && !isInternetConnect) {
                isPermission = false;
                msgApp = getString(R.string.menu_app_turn_on_internet_connection);
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    public void run() {
                        try {
                            startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
                        } catch (Exception e) {
                            Log.d(TAG, "Exception => Settings.ACTION_WIRELESS_SETTINGS");
                            e.printStackTrace();
                        }
                    }
                }, 2000);
            } else if (locationRequired == 1 && !isLocationEnabled) {
                isPermission = false;
                msgApp = getString(R.string.menu_app_turn_on_location_service);
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    public void run() {
                        try {
                            startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                        } catch (Exception e) {
                            Log.d(TAG, "Exception => android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS");
                            e.printStackTrace();
                        }
                    }
                }, 2000);
            } else if (autoTimeRequired == 1 && !isTimeAutomatic) {
                isPermission = false;
                msgApp = getString(R.string.menu_app_turn_on_auto_time);
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    public void run() {
                        try {
                            startActivity(new Intent(Settings.ACTION_DATE_SETTINGS));
                        } catch (Exception e) {
                            Log.d(TAG, "Exception => android.provider.Settings.ACTION_DATE_SETTINGS");
                            e.printStackTrace();
                        }
                    }
                }, 2000);
            } else if (autoTimeZoneRequired == 1 && !isTimeZoneAutomatic) {
                isPermission = false;
                msgApp = getString(R.string.menu_app_turn_on_auto_time_zone);
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    public void run() {
                        try {
                            startActivity(new Intent(Settings.ACTION_DATE_SETTINGS));
                        } catch (Exception e) {
                            Log.d(TAG, "Exception => android.provider.Settings.ACTION_DATE_SETTINGS");
                            e.printStackTrace();
                        }
                    }
                }, 2000);
            } else if (((menuKey.equals("add_attendance") || menuKey.equals("add_attendance_location") || menuKey.equals("add_attendance_spot")) && allowScanGPS == 1) || (menuKey.equals("add_attendance_employee") && allowScanOtherDevice == 1) || bypassCheck == 1) {
                isPermission = true;
            } else isPermission = false;
            if (isPermission) {

                // Only the spot-scan key has an action here; any other allowed key shows nothing.
                switch (menuKey) {
                    case "add_attendance_spot":
                        openAddAttendanceSpot(data);
                        break;
                }
            } else {
                AlerterHelper.showWarning(this, msgApp);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
