/*
 * Lists one employee's geofence records for a single day, read live from Firestore. onCreate reads
 * the EmployeeRecordsData extra and the date-history limit from stored config, then sets up the
 * toolbar and views and ends in initFirestore. initFirestore resets the filter to today, builds
 * mQuery and creates the adapter once. Picking a date in the dialog only stores the date and sets
 * mClickDate; closing the dialog then reloads. Each reload builds a new mQuery and hands it to the
 * same adapter. The adapter listens only between onStart and onStop.
 */
package com.zalmedor.io.ui.modules.employeelist;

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
import com.zalmedor.io.data.model.DataUser;
import com.zalmedor.io.data.model.EmployeeRecordsData;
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

public class EmployeeGeofencesActivity extends BaseActivity {

    private static final String TAG = EmployeeGeofencesActivity.class.getSimpleName();
    /**
     * The extra key under which navigate stores the employee record and initData reads it back.
     */
    public static String KEY_DATA = "com.zalmedor.io.data.KEY_DATA";

    // Preferences
    private PreferencesHelper mPreferencesHelper;

    // Data User
    private DataUser mDataUser;
    /**
     * Kept only if reading the stored user fails before the assignment in initData.
     */
    private int mUserType = 2;
    /**
     * Passed to the date dialog through setLastDateMinus. It is replaced by the config value when
     * the matching key is present.
     */
    private int mFilterDateHistoryLimitGpsTracking = -59;

    // Firestore
    private FirebaseFirestore mFirestore;
    private Query mQuery;

    // Adapter
    private EmployeeGeofencesAdapter mAdapter;

    // Data
    private EmployeeRecordsData mData;

    // Declare Component
    private AppBarLayout appBarLayout;
    private Toolbar toolbar;
    private ActionBar actionBar;

    private RecyclerView mRecyclerView;
    private ProgressBar mProgressBar;
    private LinearLayout lytNoData;
    private LinearLayout lytNoInternet;
    private Button btnRetry;

    // Transaction
    private FragmentTransaction transaction;
    private FragmentManager fragmentManager;

    // Date Format
    private Date mSelectedDate = new Date();

    // Filter
    private TextView tvFilter;
    private ImageView imgClearFilter;
    private ImageView imgFilter;
    private ImageView imgFilterDetail;

    /**
     * 1 while a picked date is shown in the filter bar, 0 while the bar shows today.
     */
    private Integer mFilter = 0;
    private String mDate = "";
    private String mStrDate = "";

    /**
     * Set to 1 when a date is picked. dismissFragment then reloads once and resets it, so closing
     * the dialog without picking a date does not reload.
     */
    private Integer mClickDate = 0;

    // Progress Dialog
    ProgressDialog progressDialog;

    /**
     * The record is passed as a Serializable extra, matching getSerializableExtra in initData.
     */
    public static void navigate(Activity activity, EmployeeRecordsData mData, int requestCode) {
        Intent intent = new Intent(activity, EmployeeGeofencesActivity.class);
        intent.putExtra(KEY_DATA, mData);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        activityComponent().inject(this);
        // The layout must be set before initToolbar and initComponent look up views. initData runs
        // first because initComponent ends in initFirestore, which builds the query from mData.
        setContentView(R.layout.activity_employee_geofences);

        // Init Data
        initData();

        // Init Toolbar
        initToolbar();

        // Init Component
        initComponent();
    }

    /**
     * ---
     * Init Data
     * ---
     */
    private void initData() {
        mData = (EmployeeRecordsData) getIntent().getSerializableExtra(KEY_DATA);

        // One try block covers every step. If the config is not valid JSON, mUserType has already
        // been read but the limit stays at -59.
        try {
            mPreferencesHelper = new PreferencesHelper(getApplicationContext());
            mDataUser = Fin.getDataUser(mPreferencesHelper);
            mUserType = mDataUser.getUserType();
            JSONObject jsonObjectFrcConfig = new JSONObject(mPreferencesHelper.getFrcConfig());
            Log.d(TAG, "jsonObjectFrcConfig => " + jsonObjectFrcConfig);
            Log.d(TAG, "mFilterDateHistoryLimitGpsTracking => " + mFilterDateHistoryLimitGpsTracking);
            Log.d(TAG, "##############################");
            // User type 5 reads the owner key and every other type reads the plain key. A missing
            // key keeps the current value.
            if (mUserType == 5) {
                mFilterDateHistoryLimitGpsTracking = (jsonObjectFrcConfig.has("filter_date_history_limit_gps_tracking_owner"))
                        ? jsonObjectFrcConfig.getInt("filter_date_history_limit_gps_tracking_owner")
                        : mFilterDateHistoryLimitGpsTracking;
            } else {
                mFilterDateHistoryLimitGpsTracking = (jsonObjectFrcConfig.has("filter_date_history_limit_gps_tracking"))
                        ? jsonObjectFrcConfig.getInt("filter_date_history_limit_gps_tracking")
                        : mFilterDateHistoryLimitGpsTracking;
            }
            Log.d(TAG, "mFilterDateHistoryLimitGpsTracking 2 => " + mFilterDateHistoryLimitGpsTracking);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * ---
     * Init Component
     * ---
     */
    private void initComponent() {
        // Progress Dialog
        DialogFactory dialogFactory = new DialogFactory();
        // This one dialog is shown by loadData and stopped by onDataChanged, failureData and
        // showError.
        progressDialog = dialogFactory.createProgressDialog(this, getString(R.string.loading));

        // Set Component
        mRecyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        mProgressBar = (ProgressBar) findViewById(R.id.progressBar);
        lytNoData = (LinearLayout) findViewById(R.id.lyt_no_data);
        lytNoInternet = (LinearLayout) findViewById(R.id.lyt_no_internet);
        btnRetry = (Button) findViewById(R.id.btn_retry);
        tvFilter = (TextView) findViewById(R.id.tv_filter);
        imgClearFilter = (ImageView) findViewById(R.id.img_clear_filter);
        imgFilter = (ImageView) findViewById(R.id.img_filter);
        imgFilterDetail = (ImageView) findViewById(R.id.img_filter_detail);

        btnRetry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refreshData();
            }
        });

        // Clearing the filter resets mSelectedDate to now through checkFilter(0) before reloading,
        // so today's records are queried.
        imgClearFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkFilter(0);
                refreshData();
            }
        });

        imgFilterDetail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                filterDetail();
            }
        });

        // Setup Data
        setupData();

        // Setup Firestore
        initFirestore();

    }

    /**
     * ---
     * Set Progress Bar
     * ---
     */
    public void setProgressBar(boolean isVisible) {
        mProgressBar.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    /**
     * ---
     * Set Lyt No Data
     * ---
     */
    public void setLytNoData(boolean isVisible) {
        // Showing or hiding either status panel also hides the progress bar.
        setProgressBar(false);
        lytNoData.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    /**
     * ---
     * Set Lyt No Internet
     * ---
     */
    public void setLytNoInternet(boolean isVisible) {
        setProgressBar(false);
        lytNoInternet.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    /**
     * ---
     * Init Toolbar
     * ---
     */
    public void initToolbar() {
        // The toolbar must be installed first, otherwise getSupportActionBar returns null.
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));

        actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);

        actionBar.setTitle(getString(R.string.employee_geofences_title));
        Tools.systemBarLolipop(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_activity_employee_gps_tracking, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        switch (item.getItemId()) {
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
     * The order matters: loadData builds the new mQuery, and setQuery then hands it to the
     * adapter. If loadData throws, mQuery keeps its previous value and that query is passed again.
     */
    private void refreshData() {
        Log.d(TAG, "refreshData");
        setLytNoData(false);
        setLytNoInternet(false);
        loadData();

        mAdapter.setQuery(mQuery);
    }

    /**
     * Every call shows the IO_APK_0 error, which also stops the progress dialog. Type 1
     * additionally shows the no-internet panel with its retry button.
     */
    private void failureData(Integer type) {
        showError("IO_APK_0");

        if (type.equals(1)) {

            ZalmedorApplication.getInstance().stopProgressDialog(this, progressDialog);
            setLytNoInternet(true);

            setProgressBar(false);
        }
    }

    private void setupData() {
        Log.d(TAG, "setupData");
    }

    /**
     * Must run after loadData so the adapter is created with a built mQuery. The anonymous
     * subclass ties the adapter's data and error callbacks to this screen's views.
     */
    private void setupRecyclerView() {
        mAdapter = new EmployeeGeofencesAdapter(mQuery, this) {
            @Override
            protected void onDataChanged() {
                // Show/hide content if the query returns empty.
                ZalmedorApplication.getInstance().stopProgressDialog(EmployeeGeofencesActivity.this, progressDialog);

                setProgressBar(false);

                // A zero item count hides the list and shows the no-data panel. Otherwise the list
                // is shown and the panel hidden.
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
                Snackbar.make(findViewById(android.R.id.content),
                        "Error: check logs for info.", Snackbar.LENGTH_LONG).show();

                // Any Firestore listen error leads to the no-internet panel, whose retry button
                // calls refreshData.
                failureData(1);
            }
        };

        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.setAdapter(mAdapter);
    }

    /**
     * The adapter is created only here. Later reloads swap the query through setQuery, and
     * listening begins in onStart, which runs after onCreate has set mAdapter.
     */
    private void initFirestore() {
        // Turns on Firestore's debug logging for the whole process, not just this screen.
        FirebaseFirestore.setLoggingEnabled(true);
        mFirestore = FirebaseFirestore.getInstance();

        checkFilter(0);
        loadData();

        // Init adapter
        setupRecyclerView();
    }

    /**
     * Builds the query for the whole selected day in the device time zone. Day D gives bounds D
     * 00:00:00, included, and the next day's 00:00:00, excluded.
     */
    private void loadData() {
        // Loading
        ZalmedorApplication.getInstance().showProgressDialog(progressDialog);

        setProgressBar(true);

        // Filter Date
        String lessDate = Tools.getFormattedDate(mSelectedDate, "dd/MM/yyyy");
        // Both bounds start from the same day string, so the range always covers exactly one day.
        String greaterDate = Tools.getFormattedDate(mSelectedDate, "dd/MM/yyyy");

        SimpleDateFormat smdf = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.getDefault());

        Log.d(TAG, "lessDate => " + lessDate);
        Log.d(TAG, "greaterDate => " + greaterDate);

        try {

            Date mLDate = smdf.parse(lessDate + " 00:00:00");
            // Adding 1000 ms to 23:59:59 gives the next midnight. With whereLessThan below, a
            // record at 23:59:59.500 is included, while one at the next midnight belongs to the
            // next day.
            Date mGDate = new Date(smdf.parse(greaterDate + " 23:59:59").getTime() + 1000);

            Log.d(TAG, "lDate => " + mLDate);
            Log.d(TAG, "gDate => " + mGDate);

            Timestamp tLDate = new Timestamp(mLDate);
            Timestamp tGDate = new Timestamp(mGDate);

            Log.d(TAG, "tLDate => " + tLDate);
            Log.d(TAG, "tGDate => " + tGDate);

            Log.d(TAG, "tLDate.toDate() => " + tLDate.toDate());
            Log.d(TAG, "tGDate.toDate() => " + tGDate.toDate());

            // Integer.valueOf throws NumberFormatException for a non-numeric company id, which the
            // catch turns into failureData(1). The range filters and the orderBy use the same
            // field, appDateTime, as Firestore requires for an inequality query, and give newest
            // records first.
            mQuery = mFirestore.collection("geofencesTrackings")
                    .whereEqualTo("companyId", Integer.valueOf(mData.getCompanyId()))
                    .whereEqualTo("empPin", mData.getEmpPin())
                    .whereGreaterThanOrEqualTo("appDateTime", tLDate)
                    .whereLessThan("appDateTime", tGDate)
                    .orderBy("appDateTime", Query.Direction.DESCENDING);

            Log.d(TAG, "mQuery => " + mQuery);

        } catch (Exception e) {
            e.printStackTrace();
            failureData(1);
        }
    }

    /**
     * The null checks keep these lifecycle calls harmless if they run before setupRecyclerView has
     * created the adapter.
     */
    @Override
    public void onStart() {
        super.onStart();

        if (mAdapter != null) {
            mAdapter.startListening();
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        if (mAdapter != null) {
            mAdapter.stopListening();
        }
    }

    /**
     * Returns false when no dialog was ever opened, since fragmentManager is only set in
     * showDialogDate, or when the manager holds no fragments. Otherwise it pops every back stack
     * entry, detaches the first listed fragment with the dialog animation, and reloads if a date
     * was picked.
     */
    private boolean dismissFragment() {
        if (fragmentManager == null) {
            return false;
        }
        List<Fragment> fragList = fragmentManager.getFragments();
        if (fragList == null || fragList.size() == 0) {
            return false;
        }
        // popBackStack is asynchronous, so this loop queues one pop for each entry counted at the
        // start.
        for (int i = 0; i < fragmentManager.getBackStackEntryCount(); i++) {
            fragmentManager.popBackStack();
        }
        transaction = fragmentManager.beginTransaction();
        transaction.setCustomAnimations(R.anim.anim_dialog_in, R.anim.anim_dialog_out);
        transaction.detach(fragList.get(0)).commit();
        if (mClickDate.equals(1)) {
            refreshData();
            mClickDate = 0;
        }
        return true;
    }

    /**
     * Any value other than 1 resets to today, which also sets mSelectedDate to now. That is why
     * initFirestore and the clear button call it before loadData.
     */
    private void checkFilter(Integer filter) {
        if (filter.equals(1)) {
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

    private void filterDetail() {
        showDialogDate();
    }

    /**
     * Clears any earlier back stack, then adds the date dialog over the content view. The request
     * code 0 set here is the one sendResult checks.
     */
    private void showDialogDate() {
        fragmentManager = getSupportFragmentManager();
        fragmentManager.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        final FragmentDialogDate fragmentDateDialog = new FragmentDialogDate();
        fragmentDateDialog.setTitle(getString(R.string.choose_date));
        fragmentDateDialog.setType(3);
        fragmentDateDialog.setMode(2);
        fragmentDateDialog.setRequestCode(0);
        // The config-derived limit is passed to the dialog, as read in initData for this user
        // type.
        fragmentDateDialog.setLastDateMinus(mFilterDateHistoryLimitGpsTracking);
        transaction = fragmentManager.beginTransaction();
        transaction.setCustomAnimations(R.anim.anim_dialog_in, R.anim.anim_dialog_out);
        transaction.add(android.R.id.content, fragmentDateDialog).addToBackStack(null).commit();
        fragmentDateDialog.setOnCallbackResult(new FragmentDialogDate.CallbackResult() {
            @Override
            public void sendResult(int requestCode, Date date) {
                // Only records the date and updates the filter label. The reload waits for the
                // dialog to close, through mClickDate and dismissFragment.
                if (requestCode == 0) {
                    mSelectedDate = date;
                    mFilter = 1;
                    mDate = Tools.getFormattedDate(date, "yyyy-MM-dd");
                    mStrDate = Tools.getFormattedDate(date, "dd MMM yyyy");
                    checkFilter(1);
                    mClickDate = 1;
                }
            }
        });
        fragmentDateDialog.setOnCallbackDismiss(new FragmentDialogDate.CallbackDismiss() {
            @Override
            public void dismiss() {
                dismissFragment();
            }
        });
    }

    /**
     * Turns the code into a message through the application's getMessage, then stops the progress
     * dialog, so callers need not stop it themselves.
     */
    public void showError(String sMessage) {
        AlerterHelper.showError(this,
                ZalmedorApplication.getInstance().getMessage(sMessage));
        // Stop Progress Dialog
        ZalmedorApplication.getInstance().stopProgressDialog(this, progressDialog);
    }

}
