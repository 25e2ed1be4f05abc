/*
 * Shows one day of the signed-in employee's attendance records, read live from Firestore, with a
 * date filter that defaults to today. onCreate loads the user and a remote-config history limit,
 * binds the views, then builds the day-range query and hands it to a listening adapter. The
 * adapter's data and error callbacks drive the progress, empty and no-connection layouts. Picking
 * a date in the dialog only stores it and raises mClickDate; the query is rebuilt and swapped into
 * the adapter when the dialog is dismissed, and also on retry, clear filter and the refresh menu
 * item.
 */
package com.zalmedor.io.ui.modules.myattendance;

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

public class MyAttendanceOfflineModeV2Activity extends BaseActivity {
    private static final String TAG = MyAttendanceOfflineModeV2Activity.class.getSimpleName();

    public static String KEY_DATA = "com.zalmedor.io.data.KEY_DATA";

    /**
     * Day-range query rebuilt by loadData; null until the first successful build, and passed both
     * to the adapter constructor and to setQuery on refresh.
     */
    private Query mQuery;
    /**
     * Holds 2 until initData reads the stored user; only the value 5 changes which config key sets
     * the history limit.
     */
    private int mUserType = 2;
    /**
     * Passed to the date dialog as its last-date offset; this negative default stays whenever the
     * config lacks the key for the user's type or initData fails.
     */
    private int mFilterDateHistoryLimitGpsTracking = -59;
    private Integer mFilter = 0;
    private FirebaseFirestore mFirestore;
    private DataUser mDataUser;
    /**
     * Day whose records are queried; only its calendar date matters, since loadData reformats it
     * to dd/MM/yyyy before adding fixed times.
     */
    private Date mSelectedDate = new Date();
    private String mDate = "", mStrDate = "";
    /**
     * Set to 1 when a date is picked and cleared after the deferred refresh in dismissFragment, so
     * closing the dialog without a choice reloads nothing.
     */
    private Integer mClickDate = 0;
    /**
     * Shown at the start of each loadData and stopped by onDataChanged, failureData or showError.
     */
    ProgressDialog progressDialog;

    private AppBarLayout appBarLayout;
    private Toolbar toolbar;
    private ActionBar actionBar;
    private FragmentManager fragmentManager;
    private FragmentTransaction transaction;

    private PreferencesHelper mPreferencesHelper;

    private RecyclerView mRecyclerView;
    private MyAttendanceOfflineModeV2Adapter mAdapter;
    private ProgressBar mProgressBar;
    private LinearLayout lytNoData, lytNoInternet;
    private Button btnRetry;
    private TextView tvFilter;
    private ImageView imgClearFilter, imgFilter, imgFilterDetail;

    public MyAttendanceOfflineModeV2Activity() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activityComponent().inject(this);
        setContentView(R.layout.activity_my_attendance_offline_mode_v2);
        // initData must run before initComponent, because the query built there reads mDataUser's
        // company id and employee pin.
        initData();
        initToolbar();
        // Runs last since it binds the views that checkFilter and the adapter callbacks touch, and
        // then starts the Firestore load.
        initComponent();
    }

    /**
     * Starts this screen for a result, so the caller's onActivityResult is matched by requestCode
     * when it finishes.
     */
    public static void navigate(Activity activity, int requestCode) {
        Intent intent = new Intent(activity, MyAttendanceOfflineModeV2Activity.class);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Reads the stored user and the remote-config JSON from preferences and picks the date-dialog
     * history limit for this user type.
     */
    private void initData() {
        try {
            mPreferencesHelper = new PreferencesHelper(getApplicationContext());
            mDataUser = Fin.getDataUser(mPreferencesHelper);
            mUserType = mDataUser.getUserType();
            // The stored config must be valid JSON; otherwise the catch below skips everything
            // after this point and the default limit is kept.
            JSONObject jsonObjectFrcConfig = new JSONObject(mPreferencesHelper.getFrcConfig());
            Log.d(TAG, "jsonObjectFrcConfig => " + jsonObjectFrcConfig);
            Log.d(TAG, "mFilterDateHistoryLimitGpsTracking => " + mFilterDateHistoryLimitGpsTracking);
            Log.d(TAG, "##############################");
            // user type 5 is the owner
            if (mUserType == 5) {
                // A key that is present but not an integer makes getInt throw, which also ends in
                // the catch with the default kept.
                mFilterDateHistoryLimitGpsTracking = jsonObjectFrcConfig.has("filter_date_history_limit_gps_tracking_owner") ?
                        jsonObjectFrcConfig.getInt("filter_date_history_limit_gps_tracking_owner") : mFilterDateHistoryLimitGpsTracking;
            } else {
                mFilterDateHistoryLimitGpsTracking = jsonObjectFrcConfig.has("filter_date_history_limit_gps_tracking") ?
                        jsonObjectFrcConfig.getInt("filter_date_history_limit_gps_tracking") : mFilterDateHistoryLimitGpsTracking;
            }
            Log.d(TAG, "mFilterDateHistoryLimitGpsTracking 2 => " + mFilterDateHistoryLimitGpsTracking);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initComponent() {
        DialogFactory dialogFactory = new DialogFactory();
        progressDialog = dialogFactory.createProgressDialog (this, getString (R.string.loading));
        mRecyclerView = findViewById(R.id.recyclerView);
        mProgressBar = findViewById(R.id.progressBar);
        lytNoData = findViewById(R.id.lyt_no_data);
        lytNoInternet = findViewById(R.id.lyt_no_internet);
        btnRetry = findViewById(R.id.btn_retry);
        tvFilter = findViewById(R.id.tv_filter);
        imgClearFilter = findViewById(R.id.img_clear_filter);
        imgFilter = findViewById(R.id.img_filter);
        imgFilterDetail = findViewById(R.id.img_filter_detail);

        // Retry, clear-filter and the refresh menu item all go through refreshData, which rebuilds
        // the query from the current mSelectedDate.
        btnRetry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                refreshData();
            }
        });

        imgClearFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // checkFilter(0) resets mSelectedDate to now, so the refresh that follows queries
                // today.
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

        // Called after every findViewById above because checkFilter writes to tvFilter and the
        // filter icons.
        initFirestore();
    }

    private void initFirestore() {
        // Turns on verbose Firestore SDK logging for the whole process, not just this screen.
        FirebaseFirestore.setLoggingEnabled(true);
        mFirestore = FirebaseFirestore.getInstance();
        // Order matters: the reset sets mSelectedDate, loadData builds mQuery from it, and only
        // then is the adapter created with that query.
        checkFilter(0);
        loadData();
        setupRecyclerView();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Listening starts here and stops in onStop, tying adapter updates to the activity's
        // started state.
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
     * Shows the loading indicators and rebuilds mQuery for the whole calendar day of
     * mSelectedDate; it does not attach the query, callers do that.
     */
    private void loadData() {
        ZalmedorApplication.getInstance().showProgressDialog(progressDialog);
        setProgressBar(true);

        // Both bounds start from the same day string; formatting and reparsing drops the time of
        // day held in mSelectedDate.
        String lessDate = Tools.getFormattedDate(mSelectedDate, "dd/MM/yyyy");
        String greaterDate = Tools.getFormattedDate(mSelectedDate, "dd/MM/yyyy");

        // SimpleDateFormat parses in the device's default time zone, so the day boundaries are
        // local midnight.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.getDefault());
        Date lDate;
        Date gDate;
        Log.d(TAG, "lessDate => " + lessDate);
        Log.d(TAG, "greaterDate => " + greaterDate);
        try {
            lDate = simpleDateFormat.parse(lessDate + " " + "00:00:00");
            gDate = simpleDateFormat.parse(greaterDate + " " + "23:59:59");
            Log.d(TAG, "lDate => " + lDate);
            Log.d(TAG, "gDate => " + gDate);
            Timestamp tLDate = new Timestamp(lDate);
            // The extra 1000 ms turns 23:59:59.000 into the next day's 00:00:00.000, so an event
            // at 23:59:59.500 still falls inside the range.
            Timestamp tGDate = new Timestamp(new Date(gDate.getTime() + 1000));

            Log.d(TAG, "tLDate => " + tLDate);
            Log.d(TAG, "tGDate => " + tGDate);
            Log.d(TAG, "tLDate.toDate() => " + tLDate.toDate());
            Log.d(TAG, "tGDate.toDate() => " + tGDate.toDate());

            // The lower bound is inclusive; the upper bound is the start of the next day, exclusive.
            // Firestore requires the first orderBy field to be the one used in the range filters.
            mQuery = mFirestore.collection("companys")
                    .document(String.valueOf(mDataUser.getDataCompany().getCompanyId()))
                    .collection("attendances")
                    .whereEqualTo("emp_pin", mDataUser.getDataEmp().getEmpPin())
                    .whereGreaterThanOrEqualTo("app_date_time", tLDate)
                    .whereLessThan("app_date_time", tGDate)
                    .orderBy("app_date_time", Query.Direction.DESCENDING);
            Log.d(TAG, "mQuery => " + mQuery);
        } catch (Exception e) {
            // A parse failure is only printed; mQuery keeps whatever it held before, so
            // refreshData would hand the adapter the previous query.
            e.printStackTrace();
        }
    }

    /**
     * Value 1 shows the picked date text and the clear icon and tints the filter icon; any other
     * value returns to today and resets mSelectedDate to now. value must not be null, since equals
     * is called on it.
     */
    private void checkFilter(Integer value) {
        if (value.equals(1)) {
            mFilter = 1;
            // mStrDate must already be filled, as the dialog callback does before calling with 1.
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
     * Hides the empty and no-connection layouts so an old state does not linger, then hands the
     * new query to mAdapter, which setupRecyclerView creates during onCreate.
     */
    private void refreshData() {
        Log.d(TAG, "refreshData");
        setLytNoData(false);
        setLytNoInternet(false);
        loadData();
        mAdapter.setQuery(mQuery);
    }

    private void setupRecyclerView() {
        // Anonymous subclass so the adapter's data and error callbacks can update this activity's
        // views.
        mAdapter = new MyAttendanceOfflineModeV2Adapter(mQuery, this, mDataUser) {
            @Override
            protected void onDataChanged() {
                // Show/hide content if the query returns empty.
                ZalmedorApplication.getInstance().stopProgressDialog(MyAttendanceOfflineModeV2Activity.this, progressDialog);
                setProgressBar(false);
                // getItemCount reflects the snapshot just delivered, so an empty day hides the
                // list and shows the no-data layout.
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
                // Tag 1 selects the no-connection layout in failureData.
                failureData(1);
            }
        };

        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.setAdapter(mAdapter);
    }

    /**
     * showError runs for every tag; only tag 1 also switches to the no-connection layout and hides
     * the progress bar, and other values add nothing more.
     */
    private void failureData(Integer tag) {
        showError("IO_APK_0");
        switch (tag) {
            case 1:
                ZalmedorApplication.getInstance().stopProgressDialog(MyAttendanceOfflineModeV2Activity.this, progressDialog);
                setLytNoInternet(true);
                setProgressBar(false);
                break;
        }
    }

    private void filterDetail() {
        showDialogDate();
    }

    private void showDialogDate() {
        fragmentManager = getSupportFragmentManager();
        // Pops every back-stack entry first, so a dialog left from an earlier tap is removed
        // before a new one is added.
        fragmentManager.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        FragmentDialogDate dialogFragment = new FragmentDialogDate();
        dialogFragment.setTitle(getString(R.string.choose_date));
        dialogFragment.setType(3);
        dialogFragment.setMode(2);
        dialogFragment.setRequestCode(0);
        // Limits how far back the dialog offers dates, using the value chosen in initData.
        dialogFragment.setLastDateMinus(mFilterDateHistoryLimitGpsTracking);

        transaction = fragmentManager.beginTransaction();
        transaction.setCustomAnimations(R.anim.anim_dialog_in, R.anim.anim_dialog_out);
        // Added over android.R.id.content so it covers the whole screen, and onto the back stack
        // so the back button removes it.
        transaction.add(android.R.id.content, dialogFragment).addToBackStack(null).commit();

        // Callbacks are attached after commit, which is asynchronous, so they are set on the main
        // thread before the transaction runs.
        dialogFragment.setOnCallbackResult(new FragmentDialogDate.CallbackResult() {
            @Override
            public void sendResult(int requestCode, Date date) {
                switch (requestCode) {
                    // Matches the request code 0 set above; any other code is ignored.
                    case 0:
                        mSelectedDate = date;
                        mFilter = 1;
                        mDate = Tools.getFormattedDate(date, "yyyy-MM-dd");
                        mStrDate = Tools.getFormattedDate(date, "dd MMM yyyy");
                        checkFilter(1);
                        // Only this flag is raised here; the reload waits until dismissFragment
                        // runs when the dialog closes.
                        mClickDate = 1;
                        break;
                }
            }
        });

        dialogFragment.setOnCallbackDismiss(new FragmentDialogDate.CallbackDismiss() {
            @Override
            public void dismiss() {
                dismissFragment();
            }
        });
    }

    /**
     * Returns false without acting when no dialog was ever shown or no fragment is attached;
     * otherwise pops the back stack, detaches the first fragment in the manager's list and reloads
     * if a date was picked.
     */
    private boolean dismissFragment() {
        if (fragmentManager == null) return false;
        List<Fragment> fragments = fragmentManager.getFragments();
        if (fragments == null || fragments.size() == 0) return false;
        // popBackStack is asynchronous, so the entry count does not shrink while looping and one
        // pop is queued per entry.
        for (int i = 0; i < fragmentManager.getBackStackEntryCount(); ++i) {
            fragmentManager.popBackStack();
        }
        transaction = fragmentManager.beginTransaction();
        transaction.setCustomAnimations(R.anim.anim_dialog_in, R.anim.anim_dialog_out);
        transaction.detach(fragments.get(0)).commit();
        // Clearing mClickDate after the refresh makes a later dismiss without a new pick skip the
        // reload.
        if (mClickDate.equals(1)) {
            refreshData();
            mClickDate = 0;
        }
        return true;
    }

    public void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        actionBar = getSupportActionBar();
        // The up arrow shown here is handled in onOptionsItemSelected as a back press.
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setTitle(getString(R.string.home_attendance_history_title));
        Tools.systemBarLolipop(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_activity_attendance_offline_mode, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The refresh item rebuilds the query for the current filter date without resetting the
        // filter.
        int i = item.getItemId();
        switch (i) {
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

    public void setProgressBar(boolean visibility) {
        mProgressBar.setVisibility(visibility ? View.VISIBLE : View.GONE);
    }

    /**
     * Both layout setters hide the progress bar first, so showing either state also ends the
     * loading display.
     */
    public void setLytNoData(boolean visibility) {
        setProgressBar(false);
        lytNoData.setVisibility(visibility ? View.VISIBLE : View.GONE);
    }

    public void setLytNoInternet(boolean visibility) {
        setProgressBar(false);
        lytNoInternet.setVisibility(visibility ? View.VISIBLE : View.GONE);
    }

    public void showError(String tag) {
        // The message is looked up by tag through the application object; the progress dialog is
        // also stopped so it does not stay up behind the alert.
        AlerterHelper.showError(this, ZalmedorApplication.getInstance().getMessage(tag));
        ZalmedorApplication.getInstance().stopProgressDialog(MyAttendanceOfflineModeV2Activity.this, progressDialog);
    }
}
