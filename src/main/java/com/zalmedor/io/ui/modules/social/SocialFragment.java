/*
 * Shows the signed-in user's social records in a paged RecyclerView, loaded page by page from a
 * remote service. When the view is created, initData loads the user from preferences, then
 * initComponent binds the views, sets up the floating menu and the list, and requests page one.
 * Scrolling near the end makes the scroll listener advance currentPage and fetch the next page
 * after a delay. The fields currentPage, isLoading, isLastPage and TOTAL_PAGES are shared by the
 * listener, both loaders and refreshData, which resets them. Tapping a record opens a detail
 * screen, and that screen's result can show an alert, reload the list or start a scan.
 */
package com.zalmedor.io.ui.modules.social;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.zalmedor.io.ZalmedorApplication;
import com.zalmedor.io.R;
import com.zalmedor.io.data.local.PreferencesHelper;
import com.zalmedor.io.data.model.DataUser;
import com.zalmedor.io.data.model.SocialRecords;
import com.zalmedor.io.data.model.SocialRecordsData;
import com.zalmedor.io.data.remote.FinService;
import com.zalmedor.io.ui.modules.attendance.AttendanceActivity;
import com.zalmedor.io.ui.modules.scanme.ScanMeActivity;
import com.zalmedor.io.ui.modules.social.detail.SocialDetailActivity;
import com.zalmedor.io.util.AlerterHelper;
import com.zalmedor.io.util.DialogFactory;
import com.zalmedor.io.util.Fin;
import com.zalmedor.io.util.PaginationScrollListener;
import com.zalmedor.io.util.ViewAnimation;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.zxing.integration.android.IntentIntegrator;

import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Owns all list, loading and menu state itself; the view-bound fields are only valid once
 * onViewCreated has run initComponent.
 */
public class SocialFragment extends Fragment {

    View rootView;
    public static String TITLE = "";
    private static final String TAG = SocialFragment.class.getSimpleName();

    /**
     * The framework re-creates fragments through a public no-argument constructor, so this must
     * stay.
     */
    public SocialFragment() {
    }

    private DataUser mDataUser;
    private PreferencesHelper mPreferencesHelper;
    private ProgressDialog mProgressDialog;
    private FinService finService;

    private SwipeRefreshLayout mSwipeRefresh;
    private RecyclerView mRecyclerView;
    private ProgressBar mProgressBar;
    private LinearLayout lytNoData, lytNoInternet;
    private Button btnRetry;
    private SocialListAdapter mAdapter;
    private LinearLayoutManager mLayoutManager;
    private TextView tvNoDataTitle;
    /**
     * Only REQUEST_CODE_SOCIAL_DETAIL is matched in this fragment's onActivityResult. The other
     * two codes go to launches made through the host activity.
     */
    public final int REQUEST_CODE_SCANME = 65535, REQUEST_CODE_ATTENDANCE = 1, REQUEST_CODE_SOCIAL_DETAIL = 4000;
    /**
     * Stays 2 until initData reads the stored user. A value of 5 changes the empty-list title in
     * setLytNoData.
     */
    private int userType = 2;

    // pagination
    private boolean isLoading = false;
    /**
     * Once true, the scroll listener stops requesting pages until refreshData clears it.
     */
    private boolean isLastPage = false;
    /**
     * The page count reported by the server, read by the scroll listener through
     * getTotalPageCount.
     */
    private int TOTAL_PAGES = 0;
    private static final int PAGE_START = 1;
    /**
     * The page number sent in the next request. Callers must update it before calling
     * callSocialRecordsApi, because the value is read when the body is built.
     */
    private int currentPage = PAGE_START;
    private int TOTAL_DATA = 0;
    /**
     * Sent as items_per_page. loadFirstPage also compares it with TOTAL_DATA to detect a
     * single-page result.
     */
    private int itemPerPage = 100;

    // fab menu
    private View backDrop, lytMoreAbout, lytMoreRefresh;
    /**
     * True while the floating menu is open. It holds the value returned by
     * ViewAnimation.rotateFab.
     */
    private boolean rotate = false;

    /**
     * Builds the request for the current page from the stored user's company, employee, user and
     * device fields and returns an unstarted Call. Both loaders enqueue it. A JSONException is
     * only printed, and the body is still sent with the fields put so far.
     */
    private Call<SocialRecords> callSocialRecordsApi() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("company_id", mDataUser.getDataCompany().getCompanyId());
            jsonObject.put("emp_id", mDataUser.getDataEmp().getEmpId());
            jsonObject.put("emp_pin", mDataUser.getDataEmp().getEmpPin());
            jsonObject.put("user_id", mDataUser.getUserId());
            jsonObject.put("user_type", mDataUser.getUserType());
            jsonObject.put("imei", mDataUser.getAppImei());
            jsonObject.put("page", currentPage);
            jsonObject.put("items_per_page", itemPerPage);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        Log.d(TAG, "data page => " + currentPage);
        // The JSON text is passed through Fin.encodeData and sent as a plain-text body, not as
        // JSON.
        String dataEncrypt = Fin.encodeData(jsonObject.toString());
        RequestBody dataBody = RequestBody.create(MediaType.parse("text/plain"), dataEncrypt);
        return finService.getSocialList(dataBody);
    }

    /**
     * Compares the employee's own PIN with the record's sender PIN, then opens the detail screen
     * for the record. Any exception, such as a null PIN, is printed and nothing opens.
     */
    private void checkSocial(SocialRecordsData socialRecordsData) {
        Log.d(TAG, "checkSocial");
        try {
            boolean isSender = mDataUser.getDataEmp().getEmpPin()
                    .equals(socialRecordsData.getSenderPin());
            socialRecordsData.getReceiverStatus();

            if (isSender) {
                openSocialDetail(socialRecordsData);

            } else {

                openSocialDetail(socialRecordsData);


            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Source 1 means the first-page load and source 2 means a next-page load. Both show the error
     * message and stop the swipe indicator. Only source 1 also closes the dialog, shows the
     * no-internet layout and hides the progress bar, so rows already shown stay visible after a
     * next-page failure.
     */
    private void failureData(Integer source) {
        showError("IO_APK_0");

        if (source.equals(1)) {
            ZalmedorApplication.getInstance()
                    .stopProgressDialog(getActivity(), mProgressDialog);

            setLytNoInternet(true);
            setProgressBar(false);
        }

        swipeProgress(false);
    }

    /**
     * Assumes a non-null body; both callers check response.body() before calling it.
     */
    private List<SocialRecordsData> fetchData(Response<SocialRecords> response) {
        return response.body().getData();
    }

    /**
     * Views must be found before setupFabMore and setupRecyclerView use them. setupRecyclerView
     * must create mAdapter before loadFirstPage adds rows to it.
     */
    private void initComponent() {
        finService = FinService.Creator.newFinService();
        // One dialog is created here and reused by every later load and error.
        mProgressDialog = new DialogFactory().createProgressDialog(getContext(), getString(R.string.loading));
        mSwipeRefresh = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_refresh_layout);
        mRecyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView);
        mProgressBar = (ProgressBar) rootView.findViewById(R.id.progressBar);
        lytNoData = (LinearLayout) rootView.findViewById(R.id.lyt_no_data);
        lytNoInternet = (LinearLayout) rootView.findViewById(R.id.lyt_no_internet);
        btnRetry = (Button) rootView.findViewById(R.id.btn_retry);
        tvNoDataTitle = (TextView) rootView.findViewById(R.id.tv_no_data_title);

        setupFabMore();
        setupRecyclerView();
        loadFirstPage();
    }

    /**
     * If reading the stored user fails, the exception is printed, mDataUser stays unset and
     * userType keeps its default of 2.
     */
    private void initData() {
        try {
            mPreferencesHelper = new PreferencesHelper(getContext());
            mDataUser = Fin.getDataUser(mPreferencesHelper);
            userType = mDataUser.getUserType();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the blocking dialog and the progress bar, then fetches currentPage (1 after a
     * refresh). Every response clears both indicators and the swipe spinner.
     */
    private void loadFirstPage() {
        Log.d(TAG, "loadFirstPage: ");
        ZalmedorApplication.getInstance().showProgressDialog(mProgressDialog);
        setProgressBar(true);
        callSocialRecordsApi().enqueue(new Callback<SocialRecords>() {
            @Override
            public void onResponse(Call<SocialRecords> call, Response<SocialRecords> response) {
                ZalmedorApplication.getInstance().stopProgressDialog(getActivity(), mProgressDialog);
                setProgressBar(false);
                swipeProgress(false);

                // Only HTTP 200 with a body counts as success; any other status is handled like a
                // network failure.
                if (response.code() == 200 && response.body() != null) {
                    // A logout flag of 1 triggers the automatic logout, but the rest of the
                    // response is still applied.
                    if (response.body().getLogout() == 1)
                        ZalmedorApplication.getInstance().autoLogout(mPreferencesHelper);

                    TOTAL_PAGES = response.body().getTotalPage();
                    TOTAL_DATA = response.body().getTotalData();
                    // An empty result shows the no-data layout, and the empty list is still passed
                    // to the adapter.
                    if (TOTAL_DATA == 0) setLytNoData(true);

                    List<SocialRecordsData> newData = fetchData(response);
                    mAdapter.addAll(newData);

                    // For example, with 250 records the server reports 3 pages: page 1 is at most
                    // 3, so a footer is added and kept because 250 exceeds 100. With 80 records
                    // and 1 page, the footer is added and then removed, and isLastPage becomes
                    // true. With 0 pages, the else branch marks the last page.
                    if (currentPage <= TOTAL_PAGES) {
                        mAdapter.addLoadingFooter();
                        if (TOTAL_DATA <= itemPerPage) {
                            isLastPage = true;
                            mAdapter.removeLoadingFooter();
                        }
                    } else isLastPage = true;

                } else failureData(1);
            }

            @Override
            public void onFailure(Call<SocialRecords> call, Throwable t) {
                t.printStackTrace();
                failureData(1);
            }
        });
    }

    /**
     * Runs after the scroll listener has already raised currentPage and set isLoading. No dialog
     * is shown here, only the footer row.
     */
    private void loadNextPage() {
        Log.d(TAG, "loadNextPage: " + currentPage);
        callSocialRecordsApi().enqueue(new Callback<SocialRecords>() {
            @Override
            public void onResponse(Call<SocialRecords> call, Response<SocialRecords> response) {
                if (response.code() == 200 && response.body() != null) {
                    if (response.body().getLogout() == 1)
                        ZalmedorApplication.getInstance().autoLogout(mPreferencesHelper);

                    TOTAL_PAGES = response.body().getTotalPage();
                    // The old footer is removed before new rows are added, so the footer stays the
                    // last row.
                    mAdapter.removeLoadingFooter();
                    isLoading = false;

                    List<SocialRecordsData> newData = fetchData(response);
                    mAdapter.addAll(newData);

                    // For example, with 3 pages, page 2 gets a new footer, and page 3 marks the
                    // last page and leaves no footer.
                    if (currentPage != TOTAL_PAGES) mAdapter.addLoadingFooter();
                    else isLastPage = true;

                } else failureNextPage();
            }

            @Override
            public void onFailure(Call<SocialRecords> call, Throwable t) {
                t.printStackTrace();
                failureNextPage();
            }
        });
    }

    /**
     * Clears the loading flag and steps back to the failed page, so the next scroll asks for it again.
     */
    private void failureNextPage() {
        isLoading = false;
        currentPage -= 1;
        // Failure code 2 only shows the error and stops the swipe spinner, keeping the rows
        // already loaded.
        failureData(2);
    }

    /**
     * Opens the attendance screen only when the user's scan-GPS setting equals 1; any other value
     * does nothing.
     */
    private void openScan() {
        try {
            mDataUser.getUserType();
            int scanGps = mDataUser.getAppScanGps();

            if (scanGps == 1) AttendanceActivity.navigate(getActivity(), REQUEST_CODE_ATTENDANCE);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The zxing integrator is built on the host activity, so the scan result goes to the
     * activity's onActivityResult, not this fragment's.
     */
    private void openScanQr() {
        try {
            IntentIntegrator integrator = new IntentIntegrator(getActivity());
            integrator.setCaptureActivity(ScanMeActivity.class);
            integrator.setRequestCode(REQUEST_CODE_SCANME);
            integrator.initiateScan();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The record travels under KEY_DATA with source 1. Because the launch goes through the
     * fragment, the result returns to this fragment with REQUEST_CODE_SOCIAL_DETAIL.
     */
    private void openSocialDetail(SocialRecordsData socialRecordsData) {
        Log.d(TAG, "openSocialDetail");
        Intent intent = new Intent(getActivity(), SocialDetailActivity.class);
        intent.putExtra("KEY_DATA", socialRecordsData);
        intent.putExtra("source", 1);
        startActivityForResult(intent, REQUEST_CODE_SOCIAL_DETAIL);
    }

    private void pullAndRefresh() {
        // The spinner is shown first, because refreshData alone never turns it on; the load
        // callbacks turn it off.
        swipeProgress(true);
        refreshData();

    }

    /**
     * Resets paging to the first page and hides both message layouts. The adapter is cleared
     * before loading, so old rows are not kept alongside the new first page.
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

    private void setupRecyclerView() {
        mLayoutManager = new LinearLayoutManager(getContext());
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setHasFixedSize(true);
        // The adapter gets the stored user and the mode value 1.
        mAdapter = new SocialListAdapter(getContext(), mDataUser, 1);
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.addOnScrollListener(new PaginationScrollListener(mLayoutManager) {
            @Override
            protected void loadNextPage() {
                // isLoading is set at once so that further scrolls during the 1000 ms delay do not
                // queue extra pages. currentPage is raised before the call because
                // callSocialRecordsApi reads it.
                isLoading = true;
                currentPage += 1;
                // load the next page after a short delay
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        SocialFragment.this.loadNextPage();
                    }
                }, 1000);
            }

            // The listener reads these three values to decide whether reaching the end of the list
            // should request more.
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

        mAdapter.setOnItemClickListenerDetail(new SocialListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, SocialRecordsData socialRecordsData, int position) {
                checkSocial(socialRecordsData);
            }
        });

        btnRetry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Retry reloads from page one, not from the page that failed.
                refreshData();
            }
        });

        mSwipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                pullAndRefresh();
            }
        });
    }

    /**
     * Hiding takes effect immediately. Showing is posted to the view's queue so that it runs after
     * the layout pass; otherwise setRefreshing(true) during early setup may not display.
     */
    private void swipeProgress(final boolean show) {
        if (!show) {
            mSwipeRefresh.setRefreshing(show);
            return;
        }

        mSwipeRefresh.post(new Runnable() {
            @Override
            public void run() {
                mSwipeRefresh.setRefreshing(show);
            }
        });
    }

    private void toggleFabMode(View v) {
        // rotateFab returns the new open state, which is stored and used to show or hide the two
        // menu rows and the backdrop together.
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

    //region OVERRIDE METHOD

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        Log.d(TAG, "requestCode => " + requestCode);
        Log.d(TAG, "resultCode => " + resultCode);
        Log.d(TAG, "data => " + intent);

        // All flags default to false so that a result without data triggers nothing.
        boolean isAlert = false;
        boolean isRefresh = false;
        boolean isActionScanQr = false;
        boolean isActionScan = false;

        // The intent is null when the launched screen returns without data; the resulting
        // exception is caught and all flags stay false.
        try {
            isAlert = intent.getBooleanExtra("isAlert", false);
            isRefresh = intent.getBooleanExtra("isRefresh", false);
            isActionScanQr = intent.getBooleanExtra("isActionScanQr", false);
            isActionScan = intent.getBooleanExtra("isActionScan", false);

        } catch (Exception e) {
            e.printStackTrace();
        }

        Log.d(TAG, "isAlert => " + isAlert);
        Log.d(TAG, "isRefresh => " + isRefresh);
        Log.d(TAG, "isActionScanQr => " + isActionScanQr);
        Log.d(TAG, "isActionScan => " + isActionScan);

        // Flags act only on an OK result from the detail screen, in this order: alert, reload, QR
        // scan, then attendance scan.
        if (requestCode == REQUEST_CODE_SOCIAL_DETAIL && resultCode == Activity.RESULT_OK) {
            if (isAlert) AlerterHelper.showSuccess(getContext(), getString(R.string.data_saved));
            if (isRefresh) refreshData();
            if (isActionScanQr) openScanQr();
            if (isActionScan) openScan();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only inflation happens here; the wiring waits for onViewCreated, when rootView exists.
        rootView = inflater.inflate(R.layout.fragment_social, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // initData must run first, because the adapter and every request read mDataUser.
        initData();
        initComponent();
    }

    //endregion

    //region PUBLIC METHOD

    public void setLytNoData(boolean show) {
        // The isAdded check matters because network callbacks can arrive after the fragment is
        // detached, when getString would throw. The progress bar is hidden either way.
        try {
            if (isAdded()) {
                setProgressBar(false);
                lytNoData.setVisibility(show ? View.VISIBLE : View.GONE);
                String title = getString(R.string.no_data_yet);
                // For userType 5, the title changes to the message saying the app owner cannot use
                // this menu, with the social menu name filled in.
                title = userType == 5
                        ? getString(R.string.menu_app_owner_cant_use_this_menu, getString(R.string.bottom_navigation_social))
                        : title;
                tvNoDataTitle.setText(title);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void setLytNoInternet(boolean show) {
        try {
            // Uses the same attachment guard as setLytNoData, since the failure callbacks call
            // this.
            if (isAdded()) {
                setProgressBar(false);
                lytNoInternet.setVisibility(show ? View.VISIBLE : View.GONE);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void setProgressBar(boolean show) {
        mProgressBar.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public void setupFabMore() {
        // All menu views are looked up from rootView, so this must run after inflation.
        // initComponent calls it first.
        backDrop = rootView.findViewById(R.id.back_drop);
        FloatingActionButton fabRefresh = rootView.findViewById(R.id.fab_refresh);
        FloatingActionButton fabAbout = rootView.findViewById(R.id.fab_about);
        FloatingActionButton fabMore = rootView.findViewById(R.id.fab_more);
        CardView cvRefresh = rootView.findViewById(R.id.cv_refresh);
        CardView cvAbout = rootView.findViewById(R.id.cv_about);
        lytMoreRefresh = rootView.findViewById(R.id.lyt_more_refresh);
        lytMoreAbout = rootView.findViewById(R.id.lyt_more_about);

        // Both menu rows start hidden and the backdrop gone, matching rotate being false.
        ViewAnimation.initShowOut(lytMoreRefresh);
        ViewAnimation.initShowOut(lytMoreAbout);
        backDrop.setVisibility(View.GONE);

        fabMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleFabMode(v);
            }
        });

        // Tapping the backdrop closes the menu by passing fabMore, so the main button's rotation
        // is reversed too.
        backDrop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleFabMode(fabMore);
            }
        });

        // Each fab and its card share one action, and each closes the menu after acting.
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

        fabAbout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ZalmedorApplication.showDialogAboutMenu(getActivity(), getString(R.string.bottom_navigation_social), TAG);
                toggleFabMode(fabMore);
            }
        });

        cvAbout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ZalmedorApplication.showDialogAboutMenu(getActivity(), getString(R.string.bottom_navigation_social), TAG);
                toggleFabMode(fabMore);
            }
        });
    }

    public void showError(String message) {
        // The string is a message code that the application turns into display text. The dialog is
        // closed here as well, so every error path ends any blocking load.
        AlerterHelper.showError(getContext(), ZalmedorApplication.getInstance().getMessage(message));
        ZalmedorApplication.getInstance().stopProgressDialog(getActivity(), mProgressDialog);
    }

    //endregion
}
