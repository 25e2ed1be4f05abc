/*
 * Shows a paged list of to-do records fetched from a remote service, lets the user filter it, and
 * opens a detail or action screen for a tapped record. onCreate reads the stored user and the
 * intent extras, sets up the toolbar, then builds the views, resets the filter and requests page
 * one. Scrolling near the end of the list requests further pages until the page count from the
 * server is reached. Each request body is built from the shared fields mDataUser, mType,
 * jsonObjectFilter, currentPage and itemPerPage, so these must be set before any call. Screens
 * started from here report back through onActivityResult, which may show a saved alert and reload
 * from page one through refreshData.
 */
package com.zalmedor.io.ui.modules.todo;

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
import com.zalmedor.io.data.model.TodoRecords;
import com.zalmedor.io.data.model.TodoRecordsData;
import com.zalmedor.io.data.remote.FinService;
import com.zalmedor.io.ui.base.BaseActivity;
import com.zalmedor.io.ui.modules.todo.action.TodoAttendanceActionActivity;
import com.zalmedor.io.ui.modules.todo.action.TodoElearningActionActivity;
import com.zalmedor.io.ui.modules.todo.action.TodoLeaveActionActivity;
import com.zalmedor.io.ui.modules.todo.action.TodoOvertimeActionActivity;
import com.zalmedor.io.ui.modules.todo.action.TodoSubmissionFormActionActivity;
import com.zalmedor.io.ui.modules.todo.detail.TodoAttendanceDetailActivity;
import com.zalmedor.io.ui.modules.todo.detail.TodoElearningDetailActivity;
import com.zalmedor.io.ui.modules.todo.detail.TodoLeaveDetailActivity;
import com.zalmedor.io.ui.modules.todo.detail.TodoOvertimeDetailActivity;
import com.zalmedor.io.ui.modules.todo.detail.TodoSubmissionFormDetailActivity;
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

/**
 * Extends BaseActivity, whose activityComponent() injects this instance in onCreate before the
 * layout is set.
 */
public class TodoOtherActivity extends BaseActivity {


    /* LOG */
    private static final String TAG = TodoOtherActivity.class.getSimpleName();

    /**
     * Request codes come in pairs per record kind: action screens end in 10 and detail screens in
     * 20. onActivityResult handles every pair the same way, so a new kind needs its own pair here,
     * a branch there and a launcher below.
     */
    public final int REQUEST_CODE_TODO_LEAVE_ACTION = 210;
    public final int REQUEST_CODE_TODO_LEAVE_DETAIL = 220;

    public final int REQUEST_CODE_TODO_SUBMISSION_FORM_ACTION = 410;
    public final int REQUEST_CODE_TODO_SUBMISSION_FORM_DETAIL = 420;

    public final int REQUEST_CODE_TODO_ELEARNING_ACTION = 510;
    public final int REQUEST_CODE_TODO_ELEARNING_DETAIL = 520;

    public final int REQUEST_CODE_TODO_ATTENDANCE_4_ACTION = 610;
    public final int REQUEST_CODE_TODO_ATTENDANCE_4_DETAIL = 620;

    public final int REQUEST_CODE_TODO_ATTENDANCE_5_ACTION = 710;
    public final int REQUEST_CODE_TODO_ATTENDANCE_5_DETAIL = 720;

    public final int REQUEST_CODE_TODO_OVERTIME_ACTION = 810;
    public final int REQUEST_CODE_TODO_OVERTIME_DETAIL = 820;


    private View backDrop;
    private View lytMoreRefresh;
    private View lytMoreAbout;
    private View lytMoreFilter;

    /**
     * True while the floating option rows are shown; toggleFabMode flips it, and each option click
     * calls toggleFabMode again to close the menu.
     */
    private boolean rotate = false;

    private static final int DETAIL_REQUEST = 1;
    /**
     * FILTER_REQUEST is the request code for the filter screen. It must stay distinct from the 210
     * to 820 codes, because onActivityResult checks it first and parses a filter from the result.
     */
    private static final int FILTER_REQUEST = 2;
    private static final int PAGE_START = 1;
    private DataUser mDataUser;
    private Bundle mBundle;
    private List<Date> mDates;
    private String mStartDate;
    private String mEndDate;
    /**
     * mSource, mType and mTitle come from the intent extras in initData; if the extras are missing
     * they keep 0, 0 and the empty string. mType is sent as "type" and passed to the filter
     * screen, and mTitle fills the toolbar and the no-data message.
     */
    private int mSource = 0;
    private int mType = 0;
    private String mTitle = "";

    /**
     * mFilter holds the "filter" value of the last filter object read by checkFilter, and 1 marks
     * the list as filtered. mFilterDate and mFilterApproveStatus are assigned only here, so a
     * reset filter always sends 0 for both.
     */
    private Integer mFilter = 0;
    private Integer mFilterDate = 0;
    private Integer mFilterApproveStatus = 0;
    private List<Integer> mApproveStatus = new ArrayList<>();


    private AppBarLayout appBarLayout;
    private Toolbar toolbar;
    private ActionBar actionBar;

    /**
     * finService and mProgressDialog are created in initComponent. The dialog is shown by
     * loadFirstPage and stopped by its callback, by failureData(1) and by showError.
     */
    private FinService finService;
    private ProgressDialog mProgressDialog;

    private PreferencesHelper mPreferencesHelper;

    /* UI */
    private RecyclerView mRecyclerView;
    private LinearLayoutManager mLayoutManager;
    private TodoListAdapter mAdapter;
    private ProgressBar mProgressBar;
    private LinearLayout lytNoData;
    private LinearLayout lytNoInternet;
    private TextView tvNoDataTitle;
    private TextView tvFilter;
    private ImageView imgClearFilter;
    private ImageView imgFilter;
    private ImageView imgFilterDetail;

    private Button btnRetry;
    /**
     * Defaults to 2 and is replaced by the stored user's type in initData; the value 5 switches
     * the message in setLytNoData.
     */
    private int userType = 2;

    // Pagination
    private boolean isLoading = false;
    /**
     * The scroll listener reads isLoading, isLastPage and TOTAL_PAGES. callTodoRecordsApi reads
     * currentPage when it builds the body. refreshData puts all four back to their start values.
     */
    private boolean isLastPage = false;
    private int TOTAL_PAGES = 0;
    private int currentPage = 1;
    private int TOTAL_DATA = 0;
    /**
     * Sent as "items_per_page"; loadFirstPage compares TOTAL_DATA with it to decide whether one
     * page holds every record.
     */
    private int itemPerPage = 100;
    final int startPage = 1;

    final String[] requiredPermissions = new String[]{"android.permission.INTERNET", "android.permission.ACCESS_NETWORK_STATE",
            "android.permission.ACCESS_WIFI_STATE", "android.permission.CHANGE_WIFI_STATE",
            "android.permission.VIBRATE", "android.permission.RECEIVE_BOOT_COMPLETED",
            "android.permission.READ_PHONE_STATE", "android.permission.WRITE_EXTERNAL_STORAGE",
            "android.permission.WAKE_LOCK", "android.permission.CAMERA",
            "android.permission.ACCESS_COARSE_LOCATION", "android.permission.ACCESS_FINE_LOCATION",
            "android.permission.RECORD_AUDIO"};


    /**
     * Embedded as the "filter" entry of every request and saved to preferences by checkFilter.
     * checkFilter(0) replaces it with a reset object, and a filter screen result replaces it with
     * the returned JSON.
     */
    private JSONObject jsonObjectFilter;

    /**
     * Builds the call for the current page. The JSON body carries the user identity, mType, the
     * filter object, currentPage and itemPerPage; it is passed through Fin.encodeData and sent as
     * a text/plain body. The call is returned unstarted, and loadFirstPage and loadNextPage
     * enqueue it.
     */
    private Call<TodoRecords> callTodoRecordsApi() {

        JSONObject jsonObject = new JSONObject();

        // A JSONException stops filling at the failing key and is only printed; the request is
        // still built from the keys put so far.
        try {
            jsonObject.put("company_id", mDataUser.getDataCompany().getCompanyId());
            jsonObject.put("emp_id", mDataUser.getDataEmp().getEmpId());
            jsonObject.put("emp_pin", mDataUser.getDataEmp().getEmpPin());
            jsonObject.put("user_id", mDataUser.getUserId());
            jsonObject.put("user_type", mDataUser.getUserType());
            jsonObject.put("imei", mDataUser.getAppImei());
            jsonObject.put("type", mType);
            jsonObject.put("filter", jsonObjectFilter);
            jsonObject.put("page", currentPage);
            jsonObject.put("items_per_page", itemPerPage);
            jsonObject.put("lang", Tools.getLanguage());

        } catch (JSONException e) {
            e.printStackTrace();
        }

        String jsonString = Fin.encodeData(jsonObject.toString());
        // Logs only the length of the encoded payload, not its content.
        Log.d(TAG, "data encoded => length " + jsonString.length());

        RequestBody postData = RequestBody.create(MediaType.parse("text/plain"), jsonString);

        return finService.getTodoListOther(postData);
    }


    /**
     * Reads the stored user and the launch extras. Everything sits in one try, so a failure, for
     * example a null mBundle when there are no extras, leaves the remaining fields at their
     * defaults: mSource and mType 0 and mTitle empty. Must run before initToolbar and
     * initComponent, which read mTitle, mDataUser and mPreferencesHelper.
     */
    private void initData() {
        try {
            mPreferencesHelper = new PreferencesHelper(getApplicationContext());
            mDataUser = Fin.getDataUser(mPreferencesHelper);
            userType = mDataUser.getUserType();
            mBundle = getIntent().getExtras();
            mSource = mBundle.getInt("source", 1);
            mType = mBundle.getInt("type", 1);
            mTitle = mBundle.getString("title");
        } catch (Exception exception) {
            exception.printStackTrace();
        }


    }


    /**
     * Wires the views and listeners, then starts the first load. setupRecyclerView runs before
     * loadFirstPage because the response callback appends to mAdapter. checkFilter(0) runs before
     * it too, because callTodoRecordsApi embeds jsonObjectFilter in the request body.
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
        tvNoDataTitle = findViewById(R.id.tv_no_data_title);

        setupRecyclerView();
        setupClearFilter();
        setupFilterDetail();
        setupFabMore();

        checkFilter(0);
        loadFirstPage();
    }

    /**
     * Applies a filter state to the header and persists it. With 1 it relies on jsonObjectFilter
     * already set by onActivityResult and reads its "filter" key: 1 shows the filtered text, the
     * clear icon and the primary tint, and any other value shows the all-data state. With any
     * other argument it resets mFilter to 0 and rebuilds jsonObjectFilter as filter 0, filter_date
     * 0, filter_approve_status 0.
     */
    private void checkFilter(int filter) {

        if (filter == 1) {
            Log.d(TAG, "jsonObjectFilter FILTER_REQUEST => " + jsonObjectFilter.toString());
            try {
                // If the returned object has no integer "filter" key, getInt throws, the header
                // stays as it was and mFilter keeps its old value, yet the object is still saved
                // below.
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

        // Saved in both branches, so preferences hold the same filter that the next request will
        // send.
        mPreferencesHelper.setFilterTodoList(jsonObjectFilter.toString());
        Log.d(TAG, "getFilterTodoList => " + mPreferencesHelper.getFilterTodoList());
    }

    /**
     * Clearing resets the filter and then reloads from page one, in that order, so the new request
     * carries the reset filter object.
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
                openTodoOtherFilter();
            }
        });
    }

    /**
     * Sets up the expanding floating menu. The more button and the backdrop toggle it. Refresh,
     * filter and about each have a button and a card with the same handler, and each handler
     * closes the menu after its action.
     */
    public void setupFabMore() {
        backDrop = findViewById(R.id.back_drop);
        ImageButton fabRefresh = (FloatingActionButton) findViewById(R.id.fab_refresh);
        ImageButton fabFilter = (FloatingActionButton) findViewById(R.id.fab_filter);
        ImageButton fabAbout = (FloatingActionButton) findViewById(R.id.fab_about);
        final FloatingActionButton fabMore = (FloatingActionButton) findViewById(R.id.fab_more);
        FrameLayout cvRefresh = (CardView) findViewById(R.id.cv_refresh);
        FrameLayout cvFilter = (CardView) findViewById(R.id.cv_filter);
        FrameLayout cvAbout = (CardView) findViewById(R.id.cv_about);

        lytMoreRefresh = findViewById(R.id.lyt_more_refresh);
        lytMoreFilter = findViewById(R.id.lyt_more_filter);
        lytMoreAbout = findViewById(R.id.lyt_more_about);

        // initShowOut puts the option rows into their hidden state and the backdrop is hidden,
        // matching rotate starting as false.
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
                // The backdrop passes fabMore rather than itself, because toggleFabMode rotates
                // the view it is given.
                toggleFabMode(fabMore);
            }
        });


        fabRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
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


        fabFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openTodoOtherFilter();
                toggleFabMode(fabMore);
            }
        });

        cvFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openTodoOtherFilter();
                toggleFabMode(fabMore);
            }
        });


        fabAbout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The about title is the class tag with a prefix chosen by mType: 1 gives
                // "PastTodoOtherActivity", 2 gives "UpcomingTodoOtherActivity", and any other
                // value gives the bare tag.
                String title = TAG;
                if (mType == 1) {
                    title = "Past" + title;
                } else if (mType == 2) {
                    title = "Upcoming" + title;
                }

                ZalmedorApplication.showDialogAboutMenu(TodoOtherActivity.this, mTitle, title);
                toggleFabMode(fabMore);
            }
        });

        cvAbout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String title = TAG;
                if (mType == 1) {
                    title = "Past" + title;
                } else if (mType == 2) {
                    title = "Upcoming" + title;
                }

                ZalmedorApplication.showDialogAboutMenu(TodoOtherActivity.this, mTitle, title);
                toggleFabMode(fabMore);
            }
        });
    }

    /**
     * Stores what ViewAnimation.rotateFab returns as the new rotate state. When it is true the
     * three option rows and the backdrop are shown; when false they are hidden.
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

    private void setupRecyclerView() {
        mLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setHasFixedSize(true);
        mAdapter = new TodoListAdapter(this, mDataUser, 2);
        mRecyclerView.setAdapter(mAdapter);
        // onLoadMore raises isLoading and advances currentPage before the delayed call, because
        // callTodoRecordsApi reads currentPage when it builds the body. isLoading keeps the
        // listener from firing again until loadNextPage gets a response; a failed page is undone
        // so it can be requested again. refreshData resets both values.
        mRecyclerView.addOnScrollListener(new PaginationScrollListener(mLayoutManager) {
            @Override
            protected void loadNextPage() {
                isLoading = true;
                currentPage = currentPage + 1;
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        TodoOtherActivity.this.loadNextPage();
                    }
                }, 1000);
            }

            @Override
            public int getTotalPageCount() {
                // TOTAL_PAGES is 0 until the first response arrives and is updated by each page
                // response.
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


        mAdapter.setOnItemClickListenerDetail(new TodoListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, TodoRecordsData obj, int pos) {
                checkTodo(obj);
            }
        });

        // Retry on the no-internet layout runs refreshData, which hides that layout and reloads
        // page one.
        btnRetry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refreshData();
            }
        });


    }

    private void checkTodo(TodoRecordsData obj) {
        Log.d(TAG, "checkTodo");
        try {
            String empPin = mDataUser.getDataEmp().getEmpPin();
            int todoType = obj.getTodoType();
            obj.getApproveStatus();
            obj.getSenderDone();
            obj.getReceiverStatus();
            String senderPin = obj.getSenderPin();

            switch (todoType) {
                case 1:
                    Log.d(TAG, "openTodo 1");
                    if (empPin.equals(senderPin)) {
                        openTodoLeaveDetail(obj);
                    } else {
                        openTodoLeaveAction(obj);
                    }
                    break;

                case 2:
                    Log.d(TAG, "openTodo 2");
                    if (empPin.equals(senderPin)) {
                        openTodoSubmissionFormDetail(obj);
                    } else {
                        openTodoSubmissionFormAction(obj);
                    }
                    break;

                case 3:
                    Log.d(TAG, "openTodo 3");
                    if (empPin.equals(senderPin)) {
                        openTodoElearningDetail(obj);
                    } else {
                        openTodoElearningAction(obj);
                    }
                    break;

                // Types 4 and 5 share one pair of launchers, which take the type so that the
                // result comes back under a type-specific request code.
                case 4:
                    Log.d(TAG, "openTodo 4");
                    if (empPin.equals(senderPin)) {
                        openTodoAttendanceDetail(obj, 4);
                    } else {
                        openTodoAttendanceAction(obj, 4);
                    }
                    break;

                case 5:
                    Log.d(TAG, "openTodo 5");
                    if (empPin.equals(senderPin)) {
                        openTodoAttendanceDetail(obj, 5);
                    } else {
                        openTodoAttendanceAction(obj, 5);
                    }
                    break;

                case 6:
                    Log.d(TAG, "openTodo 6");
                    if (empPin.equals(senderPin)) {
                        openTodoOvertimeDetail(obj);
                    } else {
                        openTodoOvertimeAction(obj);
                    }
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Requests page one with the progress dialog and bar visible, and hides both when a response
     * arrives. A transport failure, a non-200 status or an empty body goes to failureData(1),
     * which shows the no-internet layout.
     */
    private void loadFirstPage() {
        Log.d(TAG, "loadFirstPage: ");

        ZalmedorApplication.getInstance().showProgressDialog(mProgressDialog);
        setProgressBar(true);

        callTodoRecordsApi().enqueue(new Callback<TodoRecords>() {
            @Override
            public void onResponse(Call<TodoRecords> call, Response<TodoRecords> response) {
                ZalmedorApplication.getInstance().stopProgressDialog(TodoOtherActivity.this, mProgressDialog);
                setProgressBar(false);

                if (response.code() == 200 && response.body() != null) {
                    // A logout flag of 1 triggers the auto logout, but the rest of the body is
                    // still processed.
                    if (response.body().getLogout() == 1) {
                        ZalmedorApplication.getInstance().autoLogout(mPreferencesHelper);
                    }

                    TOTAL_PAGES = response.body().getTotalPage();
                    TOTAL_DATA = response.body().getTotalData();

                    // A total of 0 shows the no-data layout; the empty result is still passed to
                    // addAll below.
                    if (TOTAL_DATA == 0) {
                        setLytNoData(true);
                    }

                    List<TodoRecordsData> results = fetchData(response);
                    mAdapter.addAll(results);

                    // Worked example with itemPerPage 100. Totals of 3 pages and 250 records keep
                    // the loading footer and leave isLastPage false. 1 page and 80 records add the
                    // footer, remove it again and set isLastPage. 0 pages means currentPage 1
                    // exceeds the total, so isLastPage is set at once.
                    if (currentPage <= TOTAL_PAGES) {
                        mAdapter.addLoadingFooter();
                        if (TOTAL_DATA <= itemPerPage) {
                            isLastPage = true;
                            mAdapter.removeLoadingFooter();
                        }
                    } else isLastPage = true;
                } else {
                    failureData(1);
                }

            }

            @Override
            public void onFailure(Call<TodoRecords> call, Throwable t) {
                t.printStackTrace();
                failureData(1);

            }

        });
    }

    /**
     * Requests the page already stored in currentPage by the scroll listener. It shows no progress
     * dialog; the loading footer marks progress instead.
     */
    private void loadNextPage() {
        Log.d(TAG, "loadNextPage: " + currentPage);

        callTodoRecordsApi().enqueue(new Callback<TodoRecords>() {
            @Override
            public void onResponse(Call<TodoRecords> call, Response<TodoRecords> response) {
                if (response.code() == 200 && response.body() != null) {
                    if (response.body().getLogout() == 1) {
                        ZalmedorApplication.getInstance().autoLogout(mPreferencesHelper);
                    }

                    // Only the page count is refreshed here; TOTAL_DATA keeps the value from page
                    // one.
                    TOTAL_PAGES = response.body().getTotalPage();

                    // The footer is removed and isLoading is cleared before the new rows are
                    // appended. This way the new rows follow the old ones directly, and the
                    // listener may fire again.
                    mAdapter.removeLoadingFooter();
                    isLoading = false;

                    List<TodoRecordsData> results = fetchData(response);
                    mAdapter.addAll(results);

                    // Example with TOTAL_PAGES 3: after page 2 a footer is added again; after page
                    // 3 isLastPage becomes true and the listener stops asking.
                    if (currentPage != TOTAL_PAGES) mAdapter.addLoadingFooter();
                    else isLastPage = true;
                } else {
                    // A non-200 status or an empty body is handled like a transport failure: the
                    // page is stepped back and the rows already shown stay.
                    failureData(2);
                }

            }

            @Override
            public void onFailure(Call<TodoRecords> call, Throwable t) {
                t.printStackTrace();
                failureData(2);
            }
        });
    }

    /**
     * Source 1 is the first page. Its failure also closes the dialog and shows the no-internet
     * layout with the retry button. For source 2, a later page, the error alert is shown, the page
     * is stepped back so scrolling requests it again, and the rows already loaded stay.
     */
    private void failureData(Integer source) {
        showError("IO_APK_0");
        if (source.equals(1)) {
            ZalmedorApplication.getInstance().stopProgressDialog(TodoOtherActivity.this, mProgressDialog);
            setLytNoInternet(true);
            setProgressBar(false);
        } else {
            isLoading = false;
            currentPage = currentPage - 1;
        }
    }

    /**
     * Returns the body's data list as is; both callers reach this only after checking that the
     * body is non-null.
     */
    private List<TodoRecordsData> fetchData(Response<TodoRecords> response) {
        TodoRecords todoRecords = response.body();
        List<TodoRecordsData> results = todoRecords.getData();
        return results;
    }

    /**
     * Must run after initData, because the toolbar title is mTitle; with missing extras the title
     * is empty.
     */
    public void initToolbar() {
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setTitle(mTitle);
        Tools.systemBarLolipop(this);
    }

    /**
     * Returns true when every listed permission is granted and stops at the first missing one.
     * Below API 23, or with a null context or array, it returns true without checking.
     */
    public boolean hasPermissions(Context context, String... permissions) {
        if (Build.VERSION.SDK_INT >= 23 && context != null && permissions != null) {
            for (String permission : permissions) {
                if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }


    /**
     * Returns RESULT_OK with isRefresh true and isAlert false, so the launching screen is told to
     * reload without showing an alert.
     */
    @Override
    public void onBackPressed() {
        Intent output = new Intent();
        output.putExtra("isAlert", false);
        output.putExtra("isRefresh", true);
        setResult(RESULT_OK, output);
        finish();
    }

    /**
     * Order matters: injection comes before the layout, and initData comes before initToolbar and
     * initComponent, which read what it sets.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activityComponent().inject(this);
        setContentView(R.layout.activity_todo_other);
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

    /**
     * With the CLEAR_TOP and SINGLE_TOP flags set by navigate, an existing instance receives the
     * new intent here. Only "source" is read again before the list reloads; mType and mTitle stay
     * as they were at the first launch. Missing or empty extras do nothing, and an exception
     * closes the screen.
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
                refreshData();
            }
        } catch (Exception e) {
            e.printStackTrace();
            finish();
        }
    }

    /**
     * Home acts like back and returns the same refresh result to the caller.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case android.R.id.home:
                onBackPressed();
                return true;


            case R.id.action_refresh:
                refreshData();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }

    }

    /**
     * Both extras are read up front. If data is null the lookup throws, the exception is printed,
     * and both flags stay false.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "requestCode => " + requestCode);
        Log.d(TAG, "resultCode => " + resultCode);
        Log.d(TAG, "data => " + data);

        Boolean isRefresh = false;
        Boolean isAlert = false;

        try {
            isAlert = data.getBooleanExtra("isAlert", false);
            isRefresh = data.getBooleanExtra("isRefresh", false);
        } catch (Exception e) {
            e.printStackTrace();
        }

        Log.d(TAG, "isAlert => " + isAlert);
        Log.d(TAG, "isRefresh => " + isRefresh);

        // A filter result replaces jsonObjectFilter with the returned JSON and updates the header
        // through checkFilter(1). If parsing fails the old filter is kept; the list reloads either
        // way.
        if (requestCode == FILTER_REQUEST) {
            if (resultCode == Activity.RESULT_OK) {
                String dataFilter = data.getStringExtra("filter");
                try {
                    jsonObjectFilter = new JSONObject(dataFilter);
                    Log.d(TAG, "FILTER_REQUEST => " + jsonObjectFilter.toString());
                    checkFilter(1);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                refreshData();
            }
        } else if (requestCode == REQUEST_CODE_TODO_LEAVE_ACTION) {
            if (resultCode == Activity.RESULT_OK) {

                if (isAlert) {
                    AlerterHelper.showSuccess(this, getString(R.string.data_saved));
                }

                if (isRefresh) {
                    refreshData();
                }
            }
        } else if (requestCode == REQUEST_CODE_TODO_LEAVE_DETAIL) {
            if (resultCode == Activity.RESULT_OK) {

                if (isAlert) {
                    AlerterHelper.showSuccess(this, getString(R.string.data_saved));
                }

                if (isRefresh) {
                    refreshData();
                }
            }
        } else if (requestCode == REQUEST_CODE_TODO_SUBMISSION_FORM_ACTION) {
            if (resultCode == Activity.RESULT_OK) {

                if (isAlert) {
                    AlerterHelper.showSuccess(this, getString(R.string.data_saved));
                }

                if (isRefresh) {
                    refreshData();
                }
            }
        } else if (requestCode == REQUEST_CODE_TODO_SUBMISSION_FORM_DETAIL) {
            if (resultCode == Activity.RESULT_OK) {

                if (isAlert) {
                    AlerterHelper.showSuccess(this, getString(R.string.data_saved));
                }

                if (isRefresh) {
                    refreshData();
                }
            }
        } else if (requestCode == REQUEST_CODE_TODO_ELEARNING_ACTION) {
            if (resultCode == Activity.RESULT_OK) {

                if (isAlert) {
                    AlerterHelper.showSuccess(this, getString(R.string.data_saved));
                }

                if (isRefresh) {
                    refreshData();
                }
            }
        } else if (requestCode == REQUEST_CODE_TODO_ELEARNING_DETAIL) {
            if (resultCode == Activity.RESULT_OK) {

                if (isAlert) {
                    AlerterHelper.showSuccess(this, getString(R.string.data_saved));
                }

                if (isRefresh) {
                    refreshData();
                }
            }
        } else if (requestCode == REQUEST_CODE_TODO_ATTENDANCE_4_ACTION) {
            if (resultCode == Activity.RESULT_OK) {

                if (isAlert) {
                    AlerterHelper.showSuccess(this, getString(R.string.data_saved));
                }
                if (isRefresh) {
                    refreshData();
                }
            }
        } else if (requestCode == REQUEST_CODE_TODO_ATTENDANCE_4_DETAIL) {
            if (resultCode == Activity.RESULT_OK) {

                if (isAlert) {
                    AlerterHelper.showSuccess(this, getString(R.string.data_saved));
                }

                if (isRefresh) {
                    refreshData();
                }
            }
        } else if (requestCode == REQUEST_CODE_TODO_ATTENDANCE_5_ACTION) {
            if (resultCode == Activity.RESULT_OK) {

                if (isAlert) {
                    AlerterHelper.showSuccess(this, getString(R.string.data_saved));
                }
                if (isRefresh) {
                    refreshData();
                }
            }
        } else if (requestCode == REQUEST_CODE_TODO_ATTENDANCE_5_DETAIL) {
            if (resultCode == Activity.RESULT_OK) {

                if (isAlert) {
                    AlerterHelper.showSuccess(this, getString(R.string.data_saved));
                }

                if (isRefresh) {
                    refreshData();
                }
            }
        } else if (requestCode == REQUEST_CODE_TODO_OVERTIME_ACTION) {
            if (resultCode == Activity.RESULT_OK) {

                if (isAlert) {
                    AlerterHelper.showSuccess(this, getString(R.string.data_saved));
                }

                if (isRefresh) {
                    refreshData();
                }
            }
        } else if (requestCode == REQUEST_CODE_TODO_OVERTIME_DETAIL) {
            if (resultCode == Activity.RESULT_OK) {

                if (isAlert) {
                    AlerterHelper.showSuccess(this, getString(R.string.data_saved));
                }

                if (isRefresh) {
                    refreshData();
                }
            }
        }
    }

    /**
     * Resets paging to page one and hides both empty-state layouts, then calls refreshEvents on
     * the adapter and loads the first page. currentPage must be 1 before loadFirstPage runs,
     * because the request body reads it.
     */
    private void refreshData() {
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
     * Also hides the progress bar. The message is chosen on each call, and for user type 5 it is a
     * formatted string that includes mTitle.
     */
    public void setLytNoData(boolean isVisible) {
        setProgressBar(false);
        lytNoData.setVisibility(isVisible ? View.VISIBLE : View.GONE);

        String noData = getString(R.string.no_data_yet);

        if (userType == 5) {
            noData = getString(R.string.menu_app_owner_cant_use_this_menu, mTitle);
        }

        tvNoDataTitle.setText(noData);

    }

    /**
     * Also hides the progress bar, so the spinner and the error layout are never shown together.
     */
    public void setLytNoInternet(boolean isVisible) {
        setProgressBar(false);
        lytNoInternet.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    public void setProgressBar(boolean isVisible) {
        mProgressBar.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    /**
     * Each launcher passes the record under "KEY_DATA" with source 1 and starts the screen for a
     * result under its own request code, which onActivityResult checks.
     */
    private void openTodoLeaveAction(TodoRecordsData model) {
        Log.d(TAG, "openTodoLeaveAction");

        Intent intent = new Intent(this, TodoLeaveActionActivity.class);
        intent.putExtra("KEY_DATA", model);
        intent.putExtra("source", 1);
        startActivityForResult(intent, REQUEST_CODE_TODO_LEAVE_ACTION);
    }

    private void openTodoLeaveDetail(TodoRecordsData model) {
        Log.d(TAG, "openTodoLeaveDetail");

        Intent intent = new Intent(this, TodoLeaveDetailActivity.class);
        intent.putExtra("KEY_DATA", model);
        intent.putExtra("source", 1);
        startActivityForResult(intent, REQUEST_CODE_TODO_LEAVE_DETAIL);
    }

    private void openTodoSubmissionFormAction(TodoRecordsData model) {
        Log.d(TAG, "openTodoSubmissionFormAction");

        Intent intent = new Intent(this, TodoSubmissionFormActionActivity.class);
        intent.putExtra("KEY_DATA", model);
        intent.putExtra("source", 1);
        startActivityForResult(intent, REQUEST_CODE_TODO_SUBMISSION_FORM_ACTION);
    }


    private void openTodoSubmissionFormDetail(TodoRecordsData model) {
        Log.d(TAG, "openTodoSubmissionFormDetail");

        Intent intent = new Intent(this, TodoSubmissionFormDetailActivity.class);
        intent.putExtra("KEY_DATA", model);
        intent.putExtra("source", 1);
        startActivityForResult(intent, REQUEST_CODE_TODO_SUBMISSION_FORM_DETAIL);
    }

    private void openTodoElearningAction(TodoRecordsData model) {
        Log.d(TAG, "openTodoElearningAction");

        Intent intent = new Intent(this, TodoElearningActionActivity.class);
        intent.putExtra("KEY_DATA", model);
        intent.putExtra("source", 1);
        startActivityForResult(intent, REQUEST_CODE_TODO_ELEARNING_ACTION);
    }


    private void openTodoElearningDetail(TodoRecordsData model) {
        Log.d(TAG, "openTodoElearningDetail");

        Intent intent = new Intent(this, TodoElearningDetailActivity.class);
        intent.putExtra("KEY_DATA", model);
        intent.putExtra("source", 1);
        startActivityForResult(intent, REQUEST_CODE_TODO_ELEARNING_DETAIL);
    }


    /**
     * Types 4 and 5 start the same action activity and differ only in the request code, 610 or
     * 710; any other type starts nothing.
     */
    private void openTodoAttendanceAction(TodoRecordsData model, int todoType) {
        if (todoType == 4) {
            Log.d(TAG, "openTodoAttendanceActionAction 4");

            Intent intent = new Intent(this, TodoAttendanceActionActivity.class);
            intent.putExtra("KEY_DATA", model);
            intent.putExtra("source", 1);
            startActivityForResult(intent, REQUEST_CODE_TODO_ATTENDANCE_4_ACTION);

        } else if (todoType == 5) {
            Log.d(TAG, "openTodoAttendanceActionAction 5");

            Intent intent = new Intent(this, TodoAttendanceActionActivity.class);
            intent.putExtra("KEY_DATA", model);
            intent.putExtra("source", 1);
            startActivityForResult(intent, REQUEST_CODE_TODO_ATTENDANCE_5_ACTION);
        }
    }

    /**
     * Same pattern for the detail screen, with request codes 620 and 720.
     */
    private void openTodoAttendanceDetail(TodoRecordsData model, int todoType) {
        if (todoType == 4) {
            Log.d(TAG, "openTodoAttendanceDetail 5");

            Intent intent = new Intent(this, TodoAttendanceDetailActivity.class);
            intent.putExtra("KEY_DATA", model);
            intent.putExtra("source", 1);
            startActivityForResult(intent, REQUEST_CODE_TODO_ATTENDANCE_4_DETAIL);

        } else if (todoType == 5) {
            Log.d(TAG, "openTodoAttendanceDetail 5");

            Intent intent = new Intent(this, TodoAttendanceDetailActivity.class);
            intent.putExtra("KEY_DATA", model);
            intent.putExtra("source", 1);
            startActivityForResult(intent, REQUEST_CODE_TODO_ATTENDANCE_5_DETAIL);
        }
    }

    private void openTodoOvertimeAction(TodoRecordsData model) {
        Log.d(TAG, "openTodoOvertimeAction");

        Intent intent = new Intent(this, TodoOvertimeActionActivity.class);
        intent.putExtra("KEY_DATA", model);
        intent.putExtra("source", 1);
        startActivityForResult(intent, REQUEST_CODE_TODO_OVERTIME_ACTION);
    }

    private void openTodoOvertimeDetail(TodoRecordsData model) {
        Log.d(TAG, "openTodoOvertimeDetail");

        Intent intent = new Intent(this, TodoOvertimeDetailActivity.class);
        intent.putExtra("KEY_DATA", model);
        intent.putExtra("source", 1);
        startActivityForResult(intent, REQUEST_CODE_TODO_OVERTIME_DETAIL);
    }

    /**
     * Opens the filter screen under FILTER_REQUEST with mType; its result arrives in
     * onActivityResult.
     */
    private void openTodoOtherFilter() {
        Log.d(TAG, "openLeaveFilter");
        TodoOtherFilterActivity.navigate(TodoOtherActivity.this, FILTER_REQUEST, mType);
    }

    /**
     * Looks up the alert text for the key through the application singleton and shows it. It also
     * stops the progress dialog, so every failureData call closes any open dialog.
     */
    public void showError(String messageError) {
        String alertMessage = ZalmedorApplication.getInstance().getMessage(messageError);
        AlerterHelper.showError(this, alertMessage);
        ZalmedorApplication.getInstance().stopProgressDialog(TodoOtherActivity.this, mProgressDialog);
    }


    /**
     * Starts this screen for a result with the source, type and title extras that initData reads.
     * With CLEAR_TOP and SINGLE_TOP, an instance already in the task has the screens above it
     * cleared and receives onNewIntent instead of a new instance being created.
     */
    public static void navigate(Activity activity, int requestCode, int source, int type, String title) {
        Intent intent = new Intent(activity, TodoOtherActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("source", source);
        intent.putExtra("type", type);
        intent.putExtra("title", title);
        activity.startActivityForResult(intent, requestCode);
    }
}
