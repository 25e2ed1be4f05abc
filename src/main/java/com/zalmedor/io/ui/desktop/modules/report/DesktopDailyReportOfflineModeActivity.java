/*
 * Shows one employee's daily report entries for a single day, read live from a Firestore
 * subcollection whose path is built from the app code, company id, employee PIN and the chosen
 * day. onCreate runs initData, then initToolbar, then initComponent. initComponent binds the views
 * and calls initFirestore, which resets the day to today, builds mQuery in loadData and only then
 * creates the adapter with that query. Picking a day in the date dialog updates mSelectedDate and
 * sets mClickDate. Closing the dialog then rebuilds the query and hands it to the adapter. The
 * adapter's data-changed and error hooks hide the progress views and switch between the list,
 * empty and no-connection layouts, and listening follows onStart/onStop.
 */
package com.zalmedor.io.ui.desktop.modules.report;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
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
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zalmedor.io.ZalmedorApplication;
import com.zalmedor.io.R;
import com.zalmedor.io.data.local.PreferencesHelper;
import com.zalmedor.io.data.model.DataCompanyDesktop;
import com.zalmedor.io.data.model.DataUserDesktop;
import com.zalmedor.io.ui.base.BaseActivity;
import com.zalmedor.io.ui.fragment.FragmentDialogDate;
import com.zalmedor.io.util.AlerterHelper;
import com.zalmedor.io.util.DialogFactory;
import com.zalmedor.io.util.Fin;
import com.zalmedor.io.util.Tools;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.Timestamp;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.Query;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

public class DesktopDailyReportOfflineModeActivity extends BaseActivity {

    private static final String TAG = DesktopDailyReportOfflineModeActivity.class.getSimpleName();
    public static String KEY_DATA = "com.zalmedor.io.data.KEY_DATA";
    private FirebaseFirestore mFirestore;
    private Query mQuery;
    /**
     * Chooses which config keys initData reads: 2 selects the monthly keys, any other value the
     * weekly ones.
     */
    private int mType = 0;
    private PreferencesHelper mPreferencesHelper;

    String appCode = "";
    String companyId = "";
    String employeePin = "";

    private DataCompanyDesktop mDataCompanyDesktop;

    private DataUserDesktop mDataUserDesktop;

    private int mUserType = 2;

    private int mDateOption = 0;
    /**
     * Defaults used when the weekly config key is absent or the config cannot be parsed; initData
     * may overwrite both.
     */
    private int mFilterDateRangeMaxLimitDesktop = 7;
    /**
     * Passed to the date dialog through setLastDateMinus when it opens.
     */
    private int mFilterDateHistoryLimitDesktop = -6;
    /**
     * The one day whose reports are queried: loadData derives both the day bounds and the period
     * document id ("yyyy-MM-dd") from it.
     */
    private Date mSelectedDate = new Date();
    /**
     * 1 while a user-picked day is active, 0 while the view shows today.
     */
    private Integer mFilter = 0;
    private String mDate = "";
    /**
     * Label such as "dd MMM yyyy" shown in tvFilter while mFilter is 1.
     */
    private String mStrDate = "";
    /**
     * Set to 1 when a day is picked in the dialog; dismissFragment reloads only when it is 1 and
     * then clears it, so closing the dialog without a pick does not reload.
     */
    private Integer mClickDate = 0;
    private FragmentTransaction transaction;
    private FragmentManager fragmentManager;

    private ActionBar actionBar;
    private Toolbar toolbar;
    private AppBarLayout appBarLayout;
    private Button btnRetry;
    private ImageView imgClearFilter;
    private ImageView imgFilter;
    private ImageView imgFilterDetail;
    private LinearLayout lytNoData;
    private LinearLayout lytNoInternet;
    private TextView tvFilter;

    private RecyclerView mRecyclerView;
    private ProgressBar mProgressBar;
    private DesktopDailyReportOfflineModeAdapter mAdapter;

    ProgressDialog progressDialog;

    /**
     * With 1, shows the picked-day label, reveals the clear icon and tints the filter icon with
     * the primary color. Any other value resets mSelectedDate to now, so the next loadData queries
     * the current day. Callers pass literals; a null argument would fail on equals.
     */
    private void checkFilter(Integer isFilter) {
        if (isFilter.equals(1)) {
            mFilter = 1;
            tvFilter.setText(mStrDate);
            imgClearFilter.setVisibility(View.VISIBLE);
            imgFilter.setColorFilter(ContextCompat.getColor(this, R.color.colorPrimary));
        } else {
            mFilter = 0;
            mSelectedDate = new Date();
            tvFilter.setText(getString(R.string.today));
            imgClearFilter.setVisibility(View.GONE);
            imgFilter.setColorFilter(ContextCompat.getColor(this, R.color.background_holo_light));
        }
    }

    /**
     * Returns false when the dialog was never opened (no manager yet) or no fragments are
     * attached. popBackStack only queues a pop, so the loop count stays fixed while it runs. The
     * first fragment the manager reports is then detached with the dialog animation, followed by a
     * reload if a day was picked.
     */
    private boolean dismissFragment() {
        if (fragmentManager == null) return false;

        List<Fragment> stack = fragmentManager.getFragments();
        if (stack == null || stack.size() == 0) {
            return false;
        }
        for (int i = 0; i < fragmentManager.getBackStackEntryCount(); i++) {
            fragmentManager.popBackStack();
        }
        transaction = fragmentManager.beginTransaction();
        transaction.setCustomAnimations(R.anim.anim_dialog_in, R.anim.anim_dialog_out);
        transaction.detach(stack.get(0)).commit();
        if (mClickDate.equals(1)) {
            refreshData();
            mClickDate = 0;
        }
        return true;
    }

    /**
     * Always shows the IO_APK_0 alert, which also stops the progress dialog. Status 1 additionally
     * shows the no-connection layout and hides the progress bar.
     */
    private void failureData(Integer status) {
        showError("IO_APK_0");
        if (status.equals(1)) {
            ZalmedorApplication.getInstance().stopProgressDialog(this, progressDialog);
            setLytNoInternet(true);
            setProgressBar(false);
        }
    }

    private void filterDetail() {
        showDialogDate();
    }

    /**
     * Views must be bound before initFirestore, because checkFilter writes to tvFilter and the
     * filter icons.
     */
    private void initComponent() {
        // progress dialog
        progressDialog = new DialogFactory().createProgressDialog(this, getString(R.string.loading));

        mRecyclerView = findViewById(R.id.recyclerView);
        mProgressBar = findViewById(R.id.progressBar);
        lytNoData = findViewById(R.id.lyt_no_data);
        lytNoInternet = findViewById(R.id.lyt_no_internet);
        btnRetry = findViewById(R.id.btn_retry);
        tvFilter = findViewById(R.id.tv_filter);
        imgClearFilter = findViewById(R.id.img_clear_filter);
        imgFilter = findViewById(R.id.img_filter);
        imgFilterDetail = findViewById(R.id.img_filter_detail);

        // Retry rebuilds the query for the current mSelectedDate and swaps it into the adapter.
        btnRetry.setOnClickListener(view -> refreshData());
        // checkFilter(0) resets the day to now before the reload, so clearing the filter returns
        // to today's reports.
        imgClearFilter.setOnClickListener(view -> {
            checkFilter(0);
            refreshData();
        });

        imgFilterDetail.setOnClickListener(view -> filterDetail());

        initFirestore();
    }

    /**
     * Loads the user and company records used to build the query path, then reads the date limits
     * from the stored config JSON. Any exception, such as unparsable config, is only printed, and
     * the limits then keep their defaults of 7 and -6.
     */
    private void initData() {
        try {
            mPreferencesHelper = new PreferencesHelper(getApplicationContext());

            mDataUserDesktop = Fin.getDataUserDesktop(mPreferencesHelper);
            mDataCompanyDesktop = Fin.getDataCompanyDesktop(mPreferencesHelper);
            JSONObject jsonObjectFrcConfig = new JSONObject(mPreferencesHelper.getFrcConfig());
            Log.d(TAG, "jsonObjectFrcConfig => " + jsonObjectFrcConfig);
            Log.d(TAG, "mFilterDateRangeMaxLimitDesktop => " + mFilterDateRangeMaxLimitDesktop);
            Log.d(TAG, "mFilterDateHistoryLimitDesktop => " + mFilterDateHistoryLimitDesktop);

            // Monthly mode first sets fallbacks of 31 and -44. Each config key overrides its own
            // value only when present, so a config with only the monthly range key yields that
            // range with a history limit of -44.
            if (mType == 2) {
                Log.d(TAG, "##############################");
                mFilterDateRangeMaxLimitDesktop = 31;
                mFilterDateHistoryLimitDesktop = -44;

                mFilterDateRangeMaxLimitDesktop = jsonObjectFrcConfig.has("filter_date_range_max_limit_desktop_monthly") ? jsonObjectFrcConfig.getInt("filter_date_range_max_limit_desktop_monthly") : mFilterDateRangeMaxLimitDesktop;
                mFilterDateHistoryLimitDesktop = jsonObjectFrcConfig.has("filter_date_history_limit_desktop_monthly") ? jsonObjectFrcConfig.getInt("filter_date_history_limit_desktop_monthly") : mFilterDateHistoryLimitDesktop;
            } else {
                // Weekly mode falls back to the field defaults of 7 and -6 for any missing key.
                mFilterDateRangeMaxLimitDesktop = jsonObjectFrcConfig.has("filter_date_range_max_limit_desktop_weekly") ? jsonObjectFrcConfig.getInt("filter_date_range_max_limit_desktop_weekly") : mFilterDateRangeMaxLimitDesktop;
                mFilterDateHistoryLimitDesktop = jsonObjectFrcConfig.has("filter_date_history_limit_desktop_weekly") ? jsonObjectFrcConfig.getInt("filter_date_history_limit_desktop_weekly") : mFilterDateHistoryLimitDesktop;
            }
            Log.d(TAG, "mFilterDateRangeMaxLimitDesktop 2 => " + mFilterDateRangeMaxLimitDesktop);
            Log.d(TAG, "mFilterDateHistoryLimitDesktop 2 => " + mFilterDateHistoryLimitDesktop);
            Log.d(TAG, "##############################");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * The order matters: checkFilter(0) fixes the day, loadData builds mQuery, and
     * setupRecyclerView passes that query to the adapter constructor. Creating the adapter first
     * would give it no query.
     */
    private void initFirestore() {
        // Enable verbose Firestore logging
        FirebaseFirestore.setLoggingEnabled(true);

        // Firestore
        mFirestore = FirebaseFirestore.getInstance();

        checkFilter(0);
        loadData();
        setupRecyclerView();
    }



    /**
     * Shows both progress indicators; they are hidden again by the adapter's data-changed or error
     * hook. The selected day is formatted as dd/MM/yyyy and parsed back with 00:00:00 and 23:59:59
     * appended, giving the first and last second of that day in the device time zone.
     */
    private void loadData() {
        ZalmedorApplication.getInstance().showProgressDialog(progressDialog);
        setProgressBar(true);

        String lessDate = Tools.getFormattedDate(mSelectedDate, "dd/MM/yyyy");
        String greaterDate = Tools.getFormattedDate(mSelectedDate, "dd/MM/yyyy");

        SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.getDefault());

        Log.d(TAG, "lessDate => " + lessDate);
        Log.d(TAG, "greaterDate => " + greaterDate);

        try {
            Date lDate = dateFormat.parse(lessDate + " 00:00:00");
            Date gDate = dateFormat.parse(greaterDate + " " + "23:59:59");

            Log.d(TAG, "lDate => " + lDate);
            Log.d(TAG, "gDate => " + gDate);

            Timestamp tLDate = new Timestamp(lDate);
            Timestamp tGDate = new Timestamp(gDate);

            Log.d(TAG, "tLDate => " + tLDate);
            Log.d(TAG, "tGDate => " + tGDate);

            Log.d(TAG, "tLDate.toDate() => " + tLDate.toDate());
            Log.d(TAG, "tGDate.toDate() => " + tGDate.toDate());

            // App ids other than 1, 2 or 3 keep the "ftm" default.
            appCode = "ftm";
            if (mDataCompanyDesktop.getAppId() == 1) {
                appCode = "ftm";
            } else if (mDataCompanyDesktop.getAppId() == 2) {
                appCode = "personnel";
            } else if (mDataCompanyDesktop.getAppId() == 3) {
                appCode = "fone";
            }

            companyId = String.valueOf(mDataCompanyDesktop.getCompanyId());
            employeePin = String.valueOf(mDataUserDesktop.getPin());
            // The selected day formatted as yyyy-MM-dd names the report document, so each day's
            // entries live under their own document.
            String period = Tools.getFormattedDate(mSelectedDate, "yyyy-MM-dd");

            // Path:
            // desktops/<appCode>/companys/<companyId>/employees/<pin>/reports/<yyyy-MM-dd>/dailyreports,
            // newest data_date_time first.
            mQuery = mFirestore.collection("desktops")
                    .document(appCode).collection("companys")
                    .document(companyId).collection("employees")
                    .document(employeePin).collection("reports")
                    .document(period).collection("dailyreports")
                    .orderBy("data_date_time", Query.Direction.DESCENDING);

            Log.d(TAG, "mQuery => " + mQuery);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Opens this screen for a result, using the caller's request code.
     */
    public static void navigate(Activity activity, int requestCode) {
        Intent intent = new Intent(activity, DesktopDailyReportOfflineModeActivity.class);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Clears the empty and no-connection layouts, rebuilds mQuery from the current mSelectedDate
     * and swaps it into the adapter. This requires setupRecyclerView to have created mAdapter.
     */
    private void refreshData() {
        Log.d(TAG, "refreshData");
        setLytNoData(false);
        setLytNoInternet(false);

        loadData();
        mAdapter.setQuery(mQuery);
    }

    /**
     * Creates the adapter as an anonymous subclass so its Firestore callbacks can drive this
     * screen's layouts.
     */
    private void setupRecyclerView() {
        mAdapter = new DesktopDailyReportOfflineModeAdapter(mQuery, this, mDataUserDesktop) {
            @Override
            protected void onDataChanged() {
                // Show/hide content if the query returned empty.
                ZalmedorApplication.getInstance().stopProgressDialog(DesktopDailyReportOfflineModeActivity.this, progressDialog);
                setProgressBar(false);
                // An empty result hides the list and shows the no-data layout instead.
                if (getItemCount() == 0) {
                    mRecyclerView.setVisibility(View.GONE);
                    setLytNoData(true);
                } else {
                    mRecyclerView.setVisibility(View.VISIBLE);
                    setLytNoData(false);
                }
            }

            @Override
            protected void onError(FirebaseFirestoreException e) {
                // Show a snackbar on errors
                Snackbar.make(findViewById(android.R.id.content), "Error: check logs for info.", Snackbar.LENGTH_LONG).show();
                // Besides the snackbar, shows the IO_APK_0 alert and the no-connection layout.
                failureData(1);
            }
        };

        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.setAdapter(mAdapter);

        // Tapping a row opens the detail screen for that parsed record, with request code 1.
        mAdapter.setOnItemClickListenerDetail((view, obj, position) -> DesktopDailyReportDetailActivity.navigate(DesktopDailyReportOfflineModeActivity.this, obj, 1));
    }

    /**
     * Clears any earlier dialog from the back stack immediately, then adds a fresh date dialog
     * over the content view and records it on the back stack. The history limit from initData
     * bounds how far back a day can be chosen.
     */
    private void showDialogDate() {
        fragmentManager = getSupportFragmentManager();
        fragmentManager.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);

        FragmentDialogDate fragmentDate = new FragmentDialogDate();
        fragmentDate.setTitle(getString(R.string.choose_date));
        fragmentDate.setType(3);
        fragmentDate.setMode(2);
        fragmentDate.setRequestCode(0);
        fragmentDate.setLastDateMinus(mFilterDateHistoryLimitDesktop);
        transaction = fragmentManager.beginTransaction();
        transaction.setCustomAnimations(R.anim.anim_dialog_in, R.anim.anim_dialog_out);
        transaction.add(android.R.id.content, fragmentDate).addToBackStack(null).commit();

        // Result 0 is taken as a pick: it stores the day and its labels and updates the filter UI.
        // The query is not rebuilt here; that happens when the dialog is dismissed and mClickDate
        // is 1.
        fragmentDate.setOnCallbackResult((result, date) -> {
            if (result == 0) {
                mSelectedDate = date;
                mFilter = 1;
                mDate = Tools.getFormattedDate(date, "yyyy-MM-dd");
                mStrDate = Tools.getFormattedDate(date, "dd MMM yyyy");

                checkFilter(1);
                mClickDate = 1;
            }
        });

        // Dismissal goes through dismissFragment, which detaches the dialog and performs any
        // pending reload.
        fragmentDate.setOnCallbackDismiss(this::dismissFragment);
    }


    public void initToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        // Sets the screen title and applies the system bar styling through Tools.
        actionBar.setTitle(getString(R.string.desktop_services_daily_report_history));
        Tools.systemBarLolipop(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Dependencies are injected before any views or data are set up.
        activityComponent().inject(this);

        setContentView(R.layout.activity_desktop_daily_report_offline_mode);

        // initData must run before initComponent, because loadData reads the user and company
        // records it loads.
        initData();
        initToolbar();
        initComponent();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_activity_offline_mode, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case android.R.id.home:
                // The toolbar's up arrow behaves like the back button.
                onBackPressed();
                return true;
            case R.id.action_refresh:
                // Refresh reloads the current day without changing the filter.
                refreshData();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onStart() {
        super.onStart();

        // Start listening for Firestore updates
        if (mAdapter != null) {
            mAdapter.startListening();
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        // Stop listening for Firestore updates
        if (mAdapter != null) {
            mAdapter.stopListening();
        }
    }

    /**
     * use to set visibility View Group RecyclerView if data empty
     *
     * @param show
     */
    public void setLytNoData(boolean show) {
        // Also hides the progress bar, so showing or hiding either status layout ends the loading
        // indicator.
        setProgressBar(false);
        lytNoData.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * use to set visibility View Group RecyclerView if no internet
     *
     * @param show
     */
    public void setLytNoInternet(boolean show) {
        setProgressBar(false);
        lytNoInternet.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * use to set visibility View Progress Bar
     *
     * @param show
     */
    public void setProgressBar(boolean show) {
        mProgressBar.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * The alert text is looked up from the application by the given code; the progress dialog is
     * stopped as well.
     */
    public void showError(String strCode) {
        AlerterHelper.showError(this, ZalmedorApplication.getInstance().getMessage(strCode));
        ZalmedorApplication.getInstance().stopProgressDialog(this, progressDialog);
    }
}
