/*
 * Shows, in a list, the log records that one user stored in Firestore for a single day, and lets
 * the viewer pick another day. onCreate runs initData, which reads the stored company, device and
 * user data, the record passed under KEY_DATA and limits from a remote-config JSON. It then runs
 * initToolbar and initComponent, and initComponent ends in initFirestore. initFirestore resets the
 * day to today, builds mQuery in loadData and then hands that query to an adapter that listens
 * only between onStart and onStop. Picking a date stores it in mSelectedDate and sets mClickDate.
 * When the dialog closes, dismissFragment calls refreshData, which rebuilds mQuery for that day
 * and passes it to the adapter.
 */
package com.zalmedor.io.ui.wr.modules.log;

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
import com.zalmedor.io.data.model.DataCompanyWR;
import com.zalmedor.io.data.model.DataDeviceWR;
import com.zalmedor.io.data.model.DataUserWR;
import com.zalmedor.io.data.model.WRUserRecordsData;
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

public class WRLogOfflineModeEmpActivity extends BaseActivity {
    private static final String TAG = WRLogOfflineModeEmpActivity.class.getSimpleName();
    /**
     * Created in initComponent and shown by loadData. It is stopped by onDataChanged, showError or
     * failureData, whichever runs first.
     */
    ProgressDialog progressDialog;

    /**
     * Path segments of the Firestore query; loadData recomputes all three on every load.
     */
    String appDocument = "";
    String companyDocument = "";
    String deviceDocument = "";

    private Bundle mBundle;
    /**
     * Extra key under which the caller must put a serializable WRUserRecordsData; without it
     * onCreate finishes the activity.
     */
    public static String KEY_DATA = "com.zalmedor.io.data.KEY_DATA";

    private PreferencesHelper mPreferencesHelper;
    private DataUserWR mDataUserWR;
    private DataUserWR mDataUserWRTemp;
    private DataCompanyWR mDataCompanyWR;
    private DataDeviceWR mDataDeviceWR;
    private WRUserRecordsData mData;

    /**
     * initData reads the monthly config keys, with wider fallbacks, only when this equals 2.
     */
    private int mType = 0;
    private int mUserType = 2;
    private int mDateOption = 0;
    /**
     * These three defaults stay in force when the config JSON lacks the matching key or cannot be
     * parsed. For example, a config containing filter_date_history_limit_wr of -7 makes the
     * history limit -7, and that value is later passed to the date dialog's setLastDateMinus.
     */
    private int mFilterDateRangeMaxLimitWR = 3;
    private int mFilterDateHistoryLimitWR = -2;
    private int mPagingItemPerPageWR = 100;
    /**
     * The day whose logs are shown: checkFilter(0) resets it to now, and the date dialog's
     * callback sets it.
     */
    private Date mSelectedDate = new Date();
    private Integer mFilter = 0;
    private String mDate = "";
    private String mStrDate = "";
    /**
     * Set to 1 when a date is picked in the dialog; dismissFragment reloads only then and resets
     * it to 0, so closing the dialog without picking keeps the current list.
     */
    private Integer mClickDate = 0;
    private String mUserId = "0";

    private FragmentManager fragmentManager;
    private FragmentTransaction transaction;
    private ActionBar actionBar;
    private Toolbar toolbar;
    private AppBarLayout appBarLayout;
    private Button btnRetry;
    private FirebaseFirestore db;
    private Query mQuery;
    private RecyclerView mRecyclerView;
    private WRLogOfflineModeEmpAdapter mAdapter;
    private ProgressBar mProgressBar;
    private LinearLayout lytNoData;
    private LinearLayout lytNoInternet;
    private TextView tvFilter;
    private ImageView imgClearFilter;
    private ImageView imgFilter;
    private ImageView imgFilterDetail;

    @Override
    protected void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        activityComponent().inject(this);
        setContentView(R.layout.activity_wr_log_offline_mode_emp);
        initData();
        // mData stays null when extras are absent or empty, or when the cast fails; returning here
        // keeps initToolbar from dereferencing it.
        if (mData == null) {
            finish();
            return;
        }
        initToolbar();
        initComponent();
    }

    private void initData() {
        try {
            mPreferencesHelper = new PreferencesHelper(getApplicationContext());
            mDataCompanyWR = Fin.getDataCompanyWR(mPreferencesHelper);
            mDataDeviceWR = Fin.getDataDeviceWR(mPreferencesHelper);
            mDataUserWR = Fin.getDataUserWR(mPreferencesHelper);

            mBundle = getIntent().getExtras();
            if (mBundle != null) {
                if (mBundle.size() > 0) {
                    String clickFrom = mBundle.getString("clickFrom");
                    Log.d(TAG, "initData clickFrom => " + clickFrom);

                    try {
                        // A missing extra gives null, and the following getUserName call then
                        // throws. The inner catch absorbs that, so mData stays null and the config
                        // parsing below still runs.
                        mData = (WRUserRecordsData) getIntent().getSerializableExtra(KEY_DATA);
                        Log.d(TAG, "mData => " + mData.getUserName());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            // This runs after the extra is read, so if the JSON fails to parse, the outer catch
            // leaves mData set and the limits at their defaults.
            JSONObject jsonObjectFrcConfig = new JSONObject(mPreferencesHelper.getFrcConfig());
            Log.d(TAG, "jsonObjectFrcConfig => " + jsonObjectFrcConfig);
            Log.d(TAG, "mFilterDateRangeMaxLimitWR => " + mFilterDateRangeMaxLimitWR);
            Log.d(TAG, "mFilterDateHistoryLimitWR => " + mFilterDateHistoryLimitWR);
            Log.d(TAG, "mPagingItemPerPageWR => " + mPagingItemPerPageWR);
            if (mType == 2) {
                Log.d(TAG, "##############################");
                // In the monthly branch, 31 and -44 replace the defaults first and act as
                // fallbacks when the monthly keys are absent.
                mFilterDateRangeMaxLimitWR = 31;
                mFilterDateHistoryLimitWR = -44;
                mFilterDateRangeMaxLimitWR = jsonObjectFrcConfig.has("filter_date_range_max_limit_wr_monthly") ? jsonObjectFrcConfig.getInt("filter_date_range_max_limit_wr_monthly") : mFilterDateRangeMaxLimitWR;
                mFilterDateHistoryLimitWR = jsonObjectFrcConfig.has("filter_date_history_limit_wr_monthly") ? jsonObjectFrcConfig.getInt("filter_date_history_limit_wr_monthly") : mFilterDateHistoryLimitWR;
                // Paging uses the same key in both branches; only the two date limits differ by
                // mode.
                mPagingItemPerPageWR = jsonObjectFrcConfig.has("paging_item_per_page_wr") ? jsonObjectFrcConfig.getInt("paging_item_per_page_wr") : mPagingItemPerPageWR;
            } else {
                mFilterDateRangeMaxLimitWR = jsonObjectFrcConfig.has("filter_date_range_max_limit_wr") ? jsonObjectFrcConfig.getInt("filter_date_range_max_limit_wr") : mFilterDateRangeMaxLimitWR;
                mFilterDateHistoryLimitWR = jsonObjectFrcConfig.has("filter_date_history_limit_wr") ? jsonObjectFrcConfig.getInt("filter_date_history_limit_wr") : mFilterDateHistoryLimitWR;
                mPagingItemPerPageWR = jsonObjectFrcConfig.has("paging_item_per_page_wr") ? jsonObjectFrcConfig.getInt("paging_item_per_page_wr") : mPagingItemPerPageWR;
            }
            Log.d(TAG, "mFilterDateRangeMaxLimitWRp 2 => " + mFilterDateRangeMaxLimitWR);
            Log.d(TAG, "mFilterDateHistoryLimitWR 2 => " + mFilterDateHistoryLimitWR);
            Log.d(TAG, "mPagingItemPerPageWR 2 => " + mPagingItemPerPageWR);
            Log.d(TAG, "##############################");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void initToolbar() {
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        // This needs mData, which initData reads from the KEY_DATA extra, so initData must run
        // first. If the extra is absent, onCreate finishes the activity before this runs.
        actionBar.setTitle(getString(R.string.wr_services_log) + " (" + mData.getUserId() + ")");
        Tools.systemBarLolipop(this);
    }

    private void initComponent() {
        progressDialog = DialogFactory.createProgressDialog(this, getString(R.string.loading));
        mRecyclerView = findViewById(R.id.recyclerView);
        mProgressBar = findViewById(R.id.progressBar);
        lytNoData = findViewById(R.id.lyt_no_data);
        lytNoInternet = findViewById(R.id.lyt_no_internet);
        btnRetry = findViewById(R.id.btn_retry);
        tvFilter = findViewById(R.id.tv_filter);
        imgClearFilter = findViewById(R.id.img_clear_filter);
        imgFilter = findViewById(R.id.img_filter);
        imgFilterDetail = findViewById(R.id.img_filter_detail);
        // Retry rebuilds the query for the current day and hands it to the adapter.
        btnRetry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refreshData();
            }
        });
        imgClearFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // checkFilter(0) must run first because it resets mSelectedDate to now, which
                // loadData inside refreshData then reads.
                checkFilter(0);
                refreshData();
            }
        });
        imgFilterDetail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the dialog does not reload anything; the reload happens in
                // dismissFragment after a date is picked.
                filterDetail();
            }
        });
        initFirestore();
    }

    private void filterDetail() {
        showDialogDate();
    }

    /**
     * Status 1 expects mStrDate to be set already, which the date callback does before calling
     * here; any other value returns the screen to today's unfiltered state.
     */
    private void checkFilter(Integer status) {
        if (status.equals(1)) {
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

    private void initFirestore() {
        db = FirebaseFirestore.getInstance();
        // The filter is reset before loadData so the first query targets today, and loadData runs
        // before setupRecyclerView because the adapter is built with mQuery.
        checkFilter(0);
        loadData();
        setupRecyclerView();
    }

    private void loadData() {
        ZalmedorApplication.getInstance().showProgressDialog(progressDialog);
        setProgressBar(true);
        // Both strings come from mSelectedDate, so the bounds below span 00:00:00 to 23:59:59 of
        // that one day in the default time zone. They are only logged; the query selects the day
        // by document id instead.
        String lessDate = Tools.getFormattedDate(mSelectedDate, "dd/MM/yyyy");
        String greaterDate = Tools.getFormattedDate(mSelectedDate, "dd/MM/yyyy");
        SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.getDefault());
        Log.d(TAG, "lessDate => " + lessDate);
        Log.d(TAG, "greaterDate => " + greaterDate);
        try {
            // A parse failure, or any exception while building the path, reaches the catch and
            // shows the no-internet layout through failureData(1).
            Date lDate = formatter.parse(lessDate + " 00:00:00");
            Date gDate = formatter.parse(greaterDate + " 23:59:59");
            Log.d(TAG, "lDate => " + lDate);
            Log.d(TAG, "gDate => " + gDate);
            Timestamp tLDate = new Timestamp(lDate);
            Timestamp tGDate = new Timestamp(gDate);
            Log.d(TAG, "tLDate => " + tLDate);
            Log.d(TAG, "tGDate => " + tGDate);
            Log.d(TAG, "tLDate.toDate() => " + tLDate.toDate());
            Log.d(TAG, "tGDate.toDate() => " + tGDate.toDate());

            appDocument = "revo";
            // appDocument is "revo" whatever getAppId returns.
            if (mDataCompanyWR.getAppId() == 1) {
                appDocument = "revo";
            }

            companyDocument = String.valueOf(mDataCompanyWR.getCompanyId());
            deviceDocument = mDataCompanyWR.getCloudId();
            String userId = mData.getUserId();
            // The day's document id is mSelectedDate formatted as yyyy-MM-dd, and it must match
            // how the logs are stored under the user.
            String currentDateString = Tools.getFormattedDate(mSelectedDate, "yyyy-MM-dd");
            // Path: wrs/app/companys/company id/devices/cloud id/users/user id/logs/day/data, with
            // the newest data_date_time first. mQuery is assigned last, so a failure anywhere
            // above leaves the previous query in place.
            mQuery = db.collection("wrs").document(appDocument)
                    .collection("companys").document(companyDocument)
                    .collection("devices").document(deviceDocument)
                    .collection("users").document(userId)
                    .collection("logs").document(currentDateString)
                    .collection("data").orderBy("data_date_time", Query.Direction.DESCENDING);
            Log.d(TAG, "mQuery => " + mQuery);
        } catch (Exception e) {
            e.printStackTrace();
            failureData(1);
        }
    }

    /**
     * Every call shows the error, and showError also stops the dialog; only type 1 additionally
     * swaps in the no-internet layout and hides the progress bar.
     */
    private void failureData(Integer type) {
        showError("IO_APK_0");
        if (type.equals(1)) {
            ZalmedorApplication.getInstance().stopProgressDialog(this, progressDialog);
            setLytNoInternet(true);
            setProgressBar(false);
        }
    }

    public void showError(String message) {
        AlerterHelper.showError(this, ZalmedorApplication.getInstance().getMessage(message));
        ZalmedorApplication.getInstance().stopProgressDialog(this, progressDialog);
    }

    private void setupRecyclerView() {
        // The anonymous subclass reacts to the adapter's own callbacks. onDataChanged clears the
        // loaders and shows either the list or the empty layout, based on getItemCount.
        mAdapter = new WRLogOfflineModeEmpAdapter(mQuery, this, mDataUserWRTemp, mDataDeviceWR, mDataCompanyWR, mData) {
            @Override
            protected void onDataChanged() {
                ZalmedorApplication.getInstance().stopProgressDialog(WRLogOfflineModeEmpActivity.this, progressDialog);
                setProgressBar(false);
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
                // A Firestore listener error shows a generic snackbar and then the same
                // no-internet state as a failed query build.
                Snackbar.make(findViewById(android.R.id.content),
                        "Error: check logs for info.", Snackbar.LENGTH_LONG).show();
                failureData(1);
            }
        };
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.setAdapter(mAdapter);
    }

    @Override
    public void onStart() {
        Log.d(TAG, "onStart");
        super.onStart();
        // The null check covers an onCreate that finished early, before initComponent could create
        // the adapter.
        if (mAdapter != null) {
            mAdapter.startListening();
        }
    }

    @Override
    public void onStop() {
        Log.d(TAG, "onStop");
        super.onStop();
        if (mAdapter != null) {
            mAdapter.stopListening();
        }
    }

    public void setProgressBar(boolean status) {
        mProgressBar.setVisibility(status ? View.VISIBLE : View.GONE);
    }

    public void setLytNoData(boolean status) {
        // Each overlay hides the progress bar first, so showing either state also ends the loading
        // indicator.
        setProgressBar(false);
        lytNoData.setVisibility(status ? View.VISIBLE : View.GONE);
    }

    public void setLytNoInternet(boolean status) {
        setProgressBar(false);
        lytNoInternet.setVisibility(status ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void onDestroy() {
        Log.d(TAG, "onDestroy");
        // Stops the Firestore listener if onStop has not already done so; mAdapter is null when
        // onCreate finished early.
        if (mAdapter != null) {
            mAdapter.stopListening();
        }
        super.onDestroy();
    }

    public static void navigate(Activity activity, int requestCode) {
        Intent intent = new Intent(activity, WRLogOfflineModeEmpActivity.class);
        // Starts this screen for a result under requestCode; the intent built here carries no
        // extras of its own.
        activity.startActivityForResult(intent, requestCode);
    }

    private void refreshData() {
        Log.d(TAG, "refreshData");
        // Both overlays are hidden before loadData so a successful reload starts from a clean
        // state; mQuery is read after loadData so the adapter receives the rebuilt query.
        setLytNoData(false);
        setLytNoInternet(false);
        loadData();
        mAdapter.setQuery(mQuery);
    }

    @Override
    public void onBackPressed() {
        Log.d(TAG, "onBackPressed");
        // Stops listening and finishes directly, without calling the superclass's back handling;
        // the toolbar's home item routes here too.
        if (mAdapter != null) {
            mAdapter.stopListening();
        }
        finish();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_activity_offline_mode, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                onBackPressed();
                return true;
            case R.id.action_refresh:
                refreshData();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void showDialogDate() {
        fragmentManager = getSupportFragmentManager();
        // The whole back stack is popped before adding, so at most one date dialog sits on the
        // stack.
        fragmentManager.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        FragmentDialogDate mFragment = new FragmentDialogDate();
        mFragment.setTitle(getString(R.string.choose_date));
        mFragment.setType(3);
        mFragment.setMode(2);
        mFragment.setRequestCode(0);
        // Passes the history limit from initData, the config value or its default, to the dialog's
        // setLastDateMinus.
        mFragment.setLastDateMinus(mFilterDateHistoryLimitWR);
        transaction = fragmentManager.beginTransaction();
        transaction.setCustomAnimations(R.anim.anim_dialog_in, R.anim.anim_dialog_out);
        // The dialog is added over the content view with a back-stack entry, which dismissFragment
        // later pops.
        transaction.add(android.R.id.content, mFragment).addToBackStack(null).commit();
        mFragment.setOnCallbackResult(new FragmentDialogDate.CallbackResult() {
            @Override
            public void sendResult(int requestCode, Date date) {
                // Matches setRequestCode(0) above; results with any other code are ignored.
                if (requestCode == 0) {
                    mSelectedDate = date;
                    mFilter = 1;
                    // mDate keeps the yyyy-MM-dd form and mStrDate the label form; checkFilter(1)
                    // then shows mStrDate and highlights the filter icon.
                    mDate = Tools.getFormattedDate(date, "yyyy-MM-dd");
                    mStrDate = Tools.getFormattedDate(date, "dd MMM yyyy");
                    checkFilter(1);
                    mClickDate = 1;
                }
            }
        });
        mFragment.setOnCallbackDismiss(new FragmentDialogDate.CallbackDismiss() {
            @Override
            public void dismiss() {
                dismissFragment();
            }
        });
    }

    /**
     * Returns false without changes when there is no manager or no fragment. Otherwise it pops
     * each back-stack entry, detaches the first fragment in the list and returns true.
     */
    private boolean dismissFragment() {
        if (fragmentManager == null) {
            return false;
        }
        List<Fragment> mFragments = fragmentManager.getFragments();
        if (null == mFragments) {
            return false;
        }
        if (mFragments.size() == 0) {
            return false;
        }
        // The count is read each pass, but popBackStack is asynchronous, so the count stays the
        // same and the loop queues one pop per entry.
        for (int i = 0; i < fragmentManager.getBackStackEntryCount(); i++) {
            fragmentManager.popBackStack();
        }
        transaction = fragmentManager.beginTransaction();
        transaction.setCustomAnimations(R.anim.anim_dialog_in, R.anim.anim_dialog_out);
        transaction.detach(mFragments.get(0)).commit();
        // The reload runs only after a pick, so the list switches to the chosen day once the
        // dialog closes, and the flag is cleared for the next opening.
        if (mClickDate.equals(1)) {
            refreshData();
            mClickDate = 0;
        }
        return true;
    }

}
