/*
 * Shows a paged, searchable and filterable e-learning list for the signed-in user and routes item
 * taps to a detail screen or a request form. Every load goes through one request builder that
 * packs the user identity, search text, filter object, pending log object and page number into an
 * encoded plain-text body. The first page is loaded on create, on refresh, on search and on return
 * from the filter, detail or request screens; later pages are loaded by a scroll listener after a
 * one-second delay. The paging fields (current page, total pages, loading and last-page flags) are
 * shared between the scroll listener, the two load callbacks and the reset paths, and each reset
 * path clears them before the next first-page load.
 */
package com.zalmedor.io.ui.modules.elearning;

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
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zalmedor.io.ZalmedorApplication;
import com.zalmedor.io.R;
import com.zalmedor.io.data.local.PreferencesHelper;
import com.zalmedor.io.data.model.DataUser;
import com.zalmedor.io.data.model.ElearningCategoryData;
import com.zalmedor.io.data.model.ElearningRecords;
import com.zalmedor.io.data.model.ElearningRecordsData;
import com.zalmedor.io.data.remote.FinService;
import com.zalmedor.io.ui.base.BaseActivity;
import com.zalmedor.io.ui.modules.add.elearning.ElearningAddActivity;
import com.zalmedor.io.util.AlerterHelper;
import com.zalmedor.io.util.DialogFactory;
import com.zalmedor.io.util.Fin;
import com.zalmedor.io.util.PaginationScrollListener;
import com.zalmedor.io.util.Tools;
import com.zalmedor.io.util.ViewAnimation;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ElearningActivity extends BaseActivity {

    private static final String TAG = ElearningActivity.class.getSimpleName();

    /**
     * Request codes passed to the detail, filter and request screens; onActivityResult tells the
     * results apart by these values.
     */
    private static final int DETAIL_REQUEST = 1;
    private static final int FILTER_REQUEST = 2;
    private static final int PAGE_START = 1;
    private static final int TODO_REQUEST = 3;

    private FinService finService;

    private Bundle mBundle;
    /**
     * Set from the "source" extra in onNewIntent, with 1 as the default when the extra is absent.
     */
    private int mSource = 0;
    /**
     * Chooses how refreshData treats the search text: 1 clears it and 2 keeps it. Filter changes
     * use 2 so a filtered reload keeps the current search.
     */
    private int mRefreshFrom = 1;
    private PreferencesHelper mPreferencesHelper;
    private DataUser mDataUser;

    private String mSearch = "";
    /**
     * Category, content type and allocation stay 0 here and are only written into the default
     * filter object that checkFilter(0) builds.
     */
    private Integer mFilter = 0;
    private Integer mFilterCategory = 0;
    private Integer mFilterContentType = 0;
    private List<Integer> mContentType = new ArrayList<>();
    private Integer mFilterAllocation = 0;
    private List<Integer> mAllocation = new ArrayList<>();

    private RecyclerView mRecyclerView;
    private ProgressBar mProgressBar;
    private LinearLayout lytNoData;
    private LinearLayout lytNoInternet;
    private ElearningListAdapter mAdapter;
    private LinearLayoutManager mLayoutManager;
    private ProgressDialog mProgressDialog;
    private View lytMoreRefresh, lytMoreFilter, lytMoreAbout, backDrop;

    /**
     * jsonObjectFilter stays null until checkFilter(0) runs in initComponent, which happens before
     * the first request is built. jsonObjectLog starts empty and carries a log object returned by
     * the detail screen into the next first-page request.
     */
    private JSONObject jsonObjectFilter, jsonObjectLog = new JSONObject();
    private boolean isLoading = false;
    private boolean isLastPage = false;
    /**
     * Page count as reported by the server; 0 means no response has set it since the last reset.
     */
    private int TOTAL_PAGES = 0;
    private int currentPage = 1;
    private int TOTAL_DATA = 0;
    /**
     * Sent as items_per_page and also compared with the server's total to tell whether one page
     * holds everything.
     */
    private int itemPerPage = 100;
    /**
     * True while the extra FAB menu is open; it holds the value returned by
     * ViewAnimation.rotateFab.
     */
    private boolean rotate = false;

    private ElearningCategoryData mCategoryChoosen;

    private ActionBar actionBar;
    private Toolbar toolbar;
    private SearchView search;
    private AppBarLayout appBarLayout;
    private Button btnRetry;
    private TextView tvFilter;
    private ImageView imgClearFilter, imgFilter, imgFilterDetail;
    final int initialPage = 1;
    /**
     * Runs the delayed next-page loads. The reset paths clear this handler so a load queued before
     * a refresh cannot fire against the new list.
     */
    private final Handler mPageHandler = new Handler();

    /**
     * FLAG_ACTIVITY_CLEAR_TOP with SINGLE_TOP reuses a running instance: the instance gets
     * onNewIntent with the new source instead of a fresh onCreate.
     */
    public static void navigate(Activity from, int source) {
        Intent mIntent = new Intent(from, ElearningActivity.class);
        mIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        mIntent.putExtra("source", source);
        from.startActivity(mIntent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection and the layout come first because everything below looks up views or injected
        // members.
        activityComponent().inject(this);
        setContentView(R.layout.activity_elearning);
        // initData must run before initComponent, because checkFilter stores into
        // mPreferencesHelper and the first request reads mDataUser.
        initData();
        initToolbar();
        initComponent();
    }

    /**
     * Loads the preferences helper and the stored user. Any exception is only printed, so both
     * fields can remain null.
     */
    private void initData() {
        try {
            mPreferencesHelper = new PreferencesHelper(getApplicationContext());
            mDataUser = Fin.getDataUser(mPreferencesHelper);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initComponent() {
        finService = FinService.Creator.newFinService();
        new DialogFactory();
        // The dialog is created once here and is reused by every first-page load and error path.
        mProgressDialog = DialogFactory.createProgressDialog(this, getString(R.string.loading));

        mRecyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        mProgressBar = (ProgressBar) findViewById(R.id.progressBar);
        lytNoData = (LinearLayout) findViewById(R.id.lyt_no_data);
        lytNoInternet = (LinearLayout) findViewById(R.id.lyt_no_internet);
        btnRetry = (Button) findViewById(R.id.btn_retry);

        tvFilter = (TextView) findViewById(R.id.tv_filter);
        imgClearFilter = (ImageView) findViewById(R.id.img_clear_filter);
        imgFilter = (ImageView) findViewById(R.id.img_filter);
        imgFilterDetail = (ImageView) findViewById(R.id.img_filter_detail);

        // The views above must be found before these setup calls attach listeners to them.
        setupRecyclerView();
        setupClearFilter();
        setupFilterDetail();
        setupFabMore();

        // Builds the default filter object before the first request, which puts jsonObjectFilter
        // into the request body.
        checkFilter(0);
        loadFirstPage();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_activity_elearning, menu);
        MenuItem searchItem = menu.findItem(R.id.action_search);
        search = (SearchView) searchItem.getActionView();
        // The view is opened and then collapsed straight away, so the search field starts as an
        // icon in the toolbar.
        search.setIconified(false);
        search.setQueryHint(getString(R.string.elearning_search));
        search.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Searches only on submit. Returning false lets the SearchView run its own submit
                // handling as well.
                mSearch = query;
                searchData();
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Returning true consumes each keystroke, so typing alone never reloads the list.
                return true;
            }
        });
        search.onActionViewCollapsed();

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            case R.id.action_refresh:
                // A toolbar refresh clears the search text before reloading.
                mRefreshFrom = 1;
                refreshData();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == DETAIL_REQUEST) {
            if (resultCode == Activity.RESULT_OK) {
                mRefreshFrom = 1;
                // The detail screen returns a "log" JSON string. It is kept in jsonObjectLog and
                // sent with the refresh below, and refreshData empties it afterwards.
                String dataLog = data.getStringExtra("log");
                try {
                    jsonObjectLog = new JSONObject(dataLog);
                    Log.d(TAG, "DETAIL_REQUEST => " + jsonObjectFilter.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                refreshData();
            }
        }

        if (requestCode == FILTER_REQUEST) {
            if (resultCode == Activity.RESULT_OK) {
                // The filter screen returns the whole filter object as a JSON string.
                // checkFilter(1) reads its "filter" flag to update the header and saves it to
                // preferences.
                String dataFilter = data.getStringExtra("filter");
                try {
                    jsonObjectFilter = new JSONObject(dataFilter);
                    Log.d(TAG, "FILTER_REQUEST => " + jsonObjectFilter.toString());
                    checkFilter(1);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Mode 2 keeps the current search text while the list reloads with the new filter.
                mRefreshFrom = 2;
                refreshData();
            }
        }

        if (requestCode == TODO_REQUEST) {
            if (resultCode == Activity.RESULT_OK) {
                mRefreshFrom = 1;
                // Returning from the request form confirms the save and reloads with the search
                // cleared.
                AlerterHelper.showSuccess(ElearningActivity.this, getString(R.string.add_elearning_saved));
                refreshData();
            }
        }
    }

    /**
     * Builds the list request from the current fields, so currentPage must be set before this is
     * called. A JSONException is only printed, and the request is still sent with whatever keys
     * were added before it.
     */
    private Call<ElearningRecords> callElearningRecordsApi() {
        JSONObject parameters = new JSONObject();
        try {
            parameters.put("company_id", mDataUser.getDataCompany().getCompanyId());
            parameters.put("emp_id", mDataUser.getDataEmp().getEmpId());
            parameters.put("emp_pin", mDataUser.getDataEmp().getEmpPin());
            parameters.put("user_id", mDataUser.getUserId());
            parameters.put("imei", mDataUser.getAppImei());

            parameters.put("search", mSearch);
            parameters.put("filter", jsonObjectFilter);
            parameters.put("log", jsonObjectLog);
            parameters.put("page", currentPage);
            parameters.put("items_per_page", itemPerPage);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.d(TAG, "data original => page " + currentPage);
        // The JSON is passed through Fin.encodeData and sent as a text/plain body, not as JSON.
        String data = Fin.encodeData(parameters.toString());
        Log.d(TAG, "data encoded => length " + data.length());
        RequestBody bodyParam = RequestBody.create(MediaType.parse("text/plain"), data);
        return finService.getElearningList(bodyParam);
    }

    /**
     * Returns the records list from the body. Callers call this only after checking that the body
     * is not null.
     */
    private List<ElearningRecordsData> fetchData(Response<ElearningRecords> response) {
        ElearningRecords records = response.body();
        return records.getData();
    }

    /**
     * Loads page currentPage into an adapter that the caller has already cleared. The progress
     * dialog and the inline progress bar stay visible until a response or a failure arrives.
     */
    private void loadFirstPage() {
        Log.d(TAG, "loadFirstPage: ");

        ZalmedorApplication.getInstance().showProgressDialog(mProgressDialog);
        setProgressBar(true);

        callElearningRecordsApi().enqueue(new Callback<ElearningRecords>() {
            @Override
            public void onResponse(@NonNull Call<ElearningRecords> call, @NonNull Response<ElearningRecords> response) {
                ZalmedorApplication.getInstance().stopProgressDialog(ElearningActivity.this, mProgressDialog);
                setProgressBar(false);
                if (response.code() == 200 && response.body() != null) {
                    // A logout flag of 1 starts the automatic logout, but the records in this
                    // response are still added below.
                    int logoutFlag = response.body().getLogout();
                    if (logoutFlag == 1) {
                        ZalmedorApplication.getInstance().autoLogout(mPreferencesHelper);
                    }

                    TOTAL_PAGES = response.body().getTotalPage();
                    TOTAL_DATA = response.body().getTotalData();
                    // A total of 0 shows the empty layout. The empty result list is still passed
                    // to the adapter.
                    if (TOTAL_DATA == 0) {
                        setLytNoData(true);
                    }

                    List<ElearningRecordsData> results = fetchData(response);
                    mAdapter.addAll(results);

                    // Example with itemPerPage 100: a total of 250 over 3 pages gives 1 <= 3, so
                    // the footer stays and more pages can load. A total of 80 adds the footer and
                    // removes it at once, marking the last page. With 0 pages, 1 > 0 marks the
                    // last page without any footer.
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
                    // A non-200 code or an empty body is handled the same way as a network
                    // failure.
                    failureData(1);
                }
            }

            @Override
            public void onFailure(Call<ElearningRecords> call, Throwable t) {
                t.printStackTrace();
                failureData(1);
            }
        });
    }

    /**
     * Runs after the scroll listener has already set isLoading and advanced currentPage, so the
     * request asks for the new page.
     */
    private void loadNextPage() {
        Log.d(TAG, "loadNextPage: " + currentPage);

        callElearningRecordsApi().enqueue(new Callback<ElearningRecords>() {
            @Override
            public void onResponse(@NonNull Call<ElearningRecords> call, @NonNull Response<ElearningRecords> response) {
                if (response.code() == 200 && response.body() != null) {
                    int logoutFlag = response.body().getLogout();
                    if (logoutFlag == 1) {
                        ZalmedorApplication.getInstance().autoLogout(mPreferencesHelper);
                    }
                    TOTAL_PAGES = response.body().getTotalPage();
                    // The footer is removed before the new rows are added, so it can be added
                    // again at the end of the list.
                    mAdapter.removeLoadingFooter();
                    isLoading = false;
                    List<ElearningRecordsData> results = fetchData(response);
                    mAdapter.addAll(results);
                    // Example: on page 2 of 3 the footer is added again. On page 3 of 3 the page
                    // is marked last and no footer remains.
                    if (currentPage != TOTAL_PAGES){
                        mAdapter.addLoadingFooter();
                    } else {
                        isLastPage = true;
                    }
                } else {
                    failureData(2);
                }
            }

            @Override
            public void onFailure(Call<ElearningRecords> call, Throwable t) {
                t.printStackTrace();
                failureData(2);
            }
        });
    }

    /**
     * type 1 is a first-page failure: it hides the dialog and shows the no-internet layout with
     * its retry button. type 2 is a next-page failure: the error alert is shown, the loaded rows
     * and the footer stay, and paging steps back so the next scroll asks for that page again.
     */
    private void failureData(Integer type) {
        // The alert is shown for both failure types. showError also closes the progress dialog.
        showError("IO_APK_0");
        if (type.equals(1)) {
            ZalmedorApplication.getInstance().stopProgressDialog(this, mProgressDialog);
            setLytNoInternet(true);
            setProgressBar(false);
        } else {
            isLoading = false;
            // currentPage was advanced by the scroll listener before the request, so stepping it
            // back undoes that advance.
            currentPage -= 1;
        }
    }

    /**
     * Resets paging and reloads from the first page. Mode 1 also clears the search text.
     */
    private void refreshData() {
        try {
            // search is only set once the options menu exists, so a refresh that runs earlier
            // throws here and is only logged.
            search.clearFocus();
        } catch (Exception e) {
            Log.d(TAG, "Exception => search.clearFocus()");
        }

        if (mRefreshFrom == 1) {
            mSearch = "";
        }
        mPageHandler.removeCallbacksAndMessages(null);
        isLoading = false;
        isLastPage = false;
        TOTAL_PAGES = 0;
        // currentPage must return to 1 before loadFirstPage builds its request, and the adapter is
        // cleared so the first page does not append to stale rows.
        currentPage = initialPage;
        setLytNoData(false);
        setLytNoInternet(false);

        mAdapter.refreshEvents();
        loadFirstPage();

        // The log object was already written into the request body inside loadFirstPage, so it is
        // sent once and then emptied for later loads.
        jsonObjectLog = new JSONObject();
    }

    /**
     * Same reset as refreshData, except that it keeps mSearch, which the submit handler has just
     * set, and keeps the search focus.
     */
    private void searchData() {
        mPageHandler.removeCallbacksAndMessages(null);
        isLoading = false;
        isLastPage = false;
        TOTAL_PAGES = 0;
        currentPage = initialPage;
        setLytNoData(false);
        setLytNoInternet(false);

        mAdapter.refreshEvents();
        loadFirstPage();
    }

    private void setupRecyclerView() {
        mLayoutManager = new LinearLayoutManager(this);

        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setHasFixedSize(true);
        mAdapter = new ElearningListAdapter(this);
        mRecyclerView.setAdapter(mAdapter);

        // The PaginationScrollListener asks the isLoading and isLastPage overrides below before
        // calling loadNextPage, so these flags gate every next-page request.
        mRecyclerView.addOnScrollListener(new PaginationScrollListener(mLayoutManager) {
            @Override
            protected void loadNextPage() {
                // The flag and the page number change right away, while the request is posted to
                // run one second later. A refresh or search in that second removes the pending
                // request from the handler.
                isLoading = true;
                currentPage += 1;
                mPageHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ElearningActivity.this.loadNextPage();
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

        mAdapter.setOnItemClickListenerDetail(new ElearningListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, ElearningRecordsData obj, int position) {
                // checkDetail chooses whether a tap opens the detail screen or the request form.
                checkDetail(obj);
            }
        });

        btnRetry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry on the no-internet layout reloads with the search cleared.
                mRefreshFrom = 1;
                refreshData();
            }
        });
    }

    /**
     * Clearing rebuilds the default filter object, resets the header and reloads while keeping the
     * search text.
     */
    public void setupClearFilter() {
        Log.d(TAG, "setupClearFilter");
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

    /**
     * Wires the expandable FAB menu. The main FAB and the backdrop toggle it, and each option runs
     * its action and then closes the menu.
     */
    public void setupFabMore() {
        backDrop = findViewById(R.id.back_drop);

        final FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab_more);
        ImageButton fabRefresh = (FloatingActionButton) findViewById(R.id.fab_refresh);
        ImageButton fabFilter = (FloatingActionButton) findViewById(R.id.fab_filter);
        ImageButton fabAbout = (FloatingActionButton) findViewById(R.id.fab_about);
        FrameLayout cardViewRefresh = (CardView) findViewById(R.id.cv_refresh);
        FrameLayout cardViewfilter = (CardView) findViewById(R.id.cv_filter);
        FrameLayout cardViewAbout = (CardView) findViewById(R.id.cv_about);
        lytMoreRefresh = findViewById(R.id.lyt_more_refresh);
        lytMoreFilter = findViewById(R.id.lyt_more_filter);
        lytMoreAbout = findViewById(R.id.lyt_more_about);

        // The three option rows start hidden and the backdrop starts gone, to match rotate being
        // false.
        ViewAnimation.initShowOut(lytMoreRefresh);
        ViewAnimation.initShowOut(lytMoreFilter);
        ViewAnimation.initShowOut(lytMoreAbout);
        backDrop.setVisibility(View.GONE);

        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleFabMode(view);
            }
        });

        backDrop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleFabMode(fab);
            }
        });

        fabRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This refresh leaves mRefreshFrom unchanged, so whether the search text is
                // cleared depends on the last mode that was set.
                refreshData();
                toggleFabMode(fab);
            }
        });

        cardViewRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                refreshData();
                toggleFabMode(fab);
            }
        });

        fabFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openFilter();
                toggleFabMode(fab);
            }
        });

        cardViewfilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openFilter();
                toggleFabMode(fab);
            }
        });

        fabAbout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ZalmedorApplication.showDialogAboutMenu(ElearningActivity.this, getString(R.string.elearning_title), TAG);
                toggleFabMode(fab);
            }
        });

        cardViewAbout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ZalmedorApplication.showDialogAboutMenu(ElearningActivity.this, getString(R.string.elearning_title), TAG);
                toggleFabMode(fab);
            }
        });
    }

    /**
     * Flips the menu state. The rows and the backdrop are shown or hidden to match the rotation
     * state returned by ViewAnimation.rotateFab.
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

    private void openFilter() {
        Log.d(TAG, "openFilter");
        // Opened with FILTER_REQUEST, so its result returns through onActivityResult.
        ElearningFilterActivity.navigate(this, FILTER_REQUEST, 1);
    }

    /**
     * Code 1 applies a filter object returned by the filter screen. Any other code builds a
     * default object with every field set to 0. Both paths update the header text, the clear icon
     * and the icon tint, and then save the object to preferences.
     */
    private void checkFilter(int requestCode) {
        if (requestCode == 1) {
            Log.d(TAG, "jsonObjectFilter FILTER_REQUEST => " + jsonObjectFilter.toString());
            try {
                mFilter = jsonObjectFilter.getInt("filter");
                // Only the "filter" flag decides the filtered look: 1 shows the filtered label,
                // the clear button and the indigo tint, and any other value shows the unfiltered
                // state.
                if (mFilter == 1) {
                    tvFilter.setText(getString(R.string.filtered_data));
                    imgClearFilter.setVisibility(View.VISIBLE);
                    imgFilter.setColorFilter(ContextCompat.getColor(this, R.color.indigo_800));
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
                jsonObjectFilter.put("filter_content_type", mFilterContentType);
                jsonObjectFilter.put("filter_allocation", mFilterAllocation);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        Log.d(TAG, "checkFilter => " + jsonObjectFilter.toString());
        // The current filter object is saved as a string on every call, so the preferences always
        // hold the filter last applied or cleared.
        mPreferencesHelper.setFilterElearningList(jsonObjectFilter.toString());
        Log.d(TAG, "setFilterElearningList => " + mPreferencesHelper.getFilterElearningList());
    }

    /**
     * Looks up the message for the error code through the application, shows it as an alert and
     * closes the progress dialog.
     */
    public void showError(String errorCode) {
        AlerterHelper.showError(ElearningActivity.this, ZalmedorApplication.getInstance().getMessage(errorCode));
        ZalmedorApplication.getInstance().stopProgressDialog(this, mProgressDialog);
    }

    public void setProgressBar(boolean status) {
        mProgressBar.setVisibility(status ? View.VISIBLE : View.GONE);
    }

    /**
     * Each of these layout toggles also hides the progress bar, so showing or hiding a state
     * layout always ends the inline loading indicator.
     */
    public void setLytNoData(boolean isi) {
        setProgressBar(false);
        lytNoData.setVisibility(isi ? View.VISIBLE : View.GONE);
    }

    public void setLytNoInternet(boolean isi) {
        setProgressBar(false);
        lytNoInternet.setVisibility(isi ? View.VISIBLE : View.GONE);
    }

    /**
     * Methods for handiling User's Permissions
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
     * Returns true below Android M, or when the context or the array is null, because no runtime
     * check is done then. Otherwise it returns false on the first permission that is not granted.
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

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes getIntent return this new intent, so the extras read below are the ones
        // just delivered.
        setIntent(intent);
        Log.d(TAG, "onNewIntent");
        try {
            mBundle = getIntent().getExtras();
            if (mBundle != null && mBundle.size() > 0) {
                // An intent with any extras triggers a refresh with the search cleared. An intent
                // with no extras leaves the list as it is, and any exception closes the screen.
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

    private void openElearningRequestTodo(ElearningRecordsData dataRecords) {
        Log.d(TAG, "openElearningRequestTodo");
        ElearningAddActivity.navigate(this, dataRecords, TODO_REQUEST);
    }

    private void openDetail(ElearningRecordsData dataRecords) {
        Log.d(TAG, "openDetail");
        // The detail screen is opened with DETAIL_REQUEST, and its returned log is forwarded on
        // the next load.
        ElearningDetailActivity.navigate(this, dataRecords, 1, DETAIL_REQUEST);
    }

    /**
     * Allocation 1 or request status 1 opens the detail screen, and any other combination opens
     * the request form. For example, allocation 0 with status 0 goes to the form, and allocation 0
     * with status 1 goes to the detail screen. Exceptions are only printed, so the tap then does
     * nothing.
     */
    private void checkDetail(ElearningRecordsData dataRecords) {
        Log.d(TAG, "checkDetail");
        try {
            int allocation = dataRecords.getAllocation();
            int requestStatus = dataRecords.getRequestStatus();

            if (allocation == 1) {
                openDetail(dataRecords);
            } else {
                if (requestStatus == 1) {
                    openDetail(dataRecords);
                } else {
                    openElearningRequestTodo(dataRecords);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setBackgroundColor(getResources().getColor(R.color.indigo_400));
        // The toolbar must become the support action bar before getSupportActionBar returns it for
        // the up button and the title.
        setSupportActionBar(toolbar);

        actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setTitle(getString(R.string.elearning_title));

        Tools.setSystemBarColor(this, R.color.indigo_500);
    }

}
