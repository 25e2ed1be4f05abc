/*
 * Shows the current user's offline attendance records for one day, read live from the Firestore
 * collection offlineAttendances. onCreate runs initData (user and date-limit config from
 * preferences), then initToolbar, then initComponent, which binds the views and calls
 * initFirestore. initFirestore resets the filter to today, builds mQuery in loadData, and only
 * then creates the adapter from that query. Picking a date in the dialog sets mSelectedDate and
 * mClickDate, and dismissing the dialog calls refreshData, which rebuilds the query and hands it
 * to the adapter. The adapter's callbacks switch between the list, empty and error layouts, and
 * onStart/onStop start and stop its listening.
 */
package com.zalmedor.io.ui.modules.offlinemode.myattendance;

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

public class MyAttendanceOfflineModeActivity extends BaseActivity {
    private static final String TAG = MyAttendanceOfflineModeActivity.class.getSimpleName();
    public static String KEY_DATA = "com.zalmedor.io.data.KEY_DATA";

    private DataUser mDataUser;
    /**
     * Replaced by the user's type in initData; this default stays only if initData fails before
     * that assignment.
     */
    private int mUserType = 2;
    private PreferencesHelper mPreferencesHelper;

    private FirebaseFirestore mFirestore;

    private MyAttendanceOfflineModeAdapter mAdapter;
    private Query mQuery;

    private FragmentManager fragmentManager;
    private FragmentTransaction transaction;

    /**
     * Passed to the date dialog through setLastDateMinus. It keeps this default when the config
     * JSON lacks the key for the user's type or cannot be read.
     */
    private int mFilterDateHistoryLimitGpsTracking = -59;

    /**
     * 1 means a date was picked; 0 means the list shows today.
     */
    private Integer mFilter = 0;
    private String mDate = "";
    private String mStrDate = "";
    /**
     * Set to 1 when a date is picked and cleared in dismissFragment, so the list reloads once per
     * pick rather than on every dismiss.
     */
    private Integer mClickDate = 0;

    /**
     * The day that loadData queries. It starts as now, so the first load shows today.
     */
    private Date mSelectedDate = new Date();

    private Toolbar toolbar;
    private ActionBar actionBar;

    private RecyclerView mRecyclerView;
    private ProgressBar mProgressBar;
    private Button btnRetry;


    private LinearLayout lytNoData;
    private LinearLayout lytNoInternet;
    private AppBarLayout appBarLayout;


    private TextView tvFilter;
    private ImageView imgClearFilter;
    private ImageView imgFilter;
    private ImageView imgFilterDetail;

    ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activityComponent().inject(this);
        setContentView(R.layout.activity_my_attendance_offline_mode);

        // initData must run first because loadData, reached through initComponent, reads mDataUser
        // to build the query.
        initData();
        initToolbar();
        initComponent();

    }

    /**
     * Only updates filter state and header views; callers reload afterwards. A value of 1 shows
     * mStrDate with the clear icon and a primary-coloured filter icon, and any other value resets
     * to today.
     */
    private void checkFilter(Integer filter) {

        if (filter.equals(1)) {

            mFilter = 1;
            tvFilter.setText(mStrDate);

            //Set img delete filter tampil
            imgClearFilter.setVisibility(View.VISIBLE);

            //Ganti warna icon filter ke biru/primary
            imgFilter.setColorFilter(ContextCompat.getColor(MyAttendanceOfflineModeActivity.this, R.color.colorPrimary));

        } else {

            mFilter = 0;

            // Resetting the date here is what makes the clear icon return the list to today.
            mSelectedDate = new Date();
            tvFilter.setText(getString(R.string.today));

            //Set img delete filter sembunyi
            imgClearFilter.setVisibility(View.GONE);

            //Ganti warna icon filter ke putih
            imgFilter.setColorFilter(ContextCompat.getColor(MyAttendanceOfflineModeActivity.this, R.color.background_holo_light));

        }

    }

    /**
     * Returns false when the date dialog was never opened (fragmentManager is set only in
     * showDialogDate) or no fragments exist. Otherwise it pops the back stack, detaches the first
     * fragment with the dialog animation and reloads if a date was picked.
     */
    private boolean dismissFragment() {

        if (fragmentManager == null) return false;

        List<Fragment> fragmentList = fragmentManager.getFragments();

        if (fragmentList == null || fragmentList.size() == 0) return false;

        for (int i = 0; i < fragmentManager.getBackStackEntryCount(); ++i) {
            fragmentManager.popBackStack();
        }

        transaction = fragmentManager.beginTransaction();
        transaction.setCustomAnimations(R.anim.anim_dialog_in, R.anim.anim_dialog_out);
        transaction.detach(fragmentList.get(0)).commit();

        // Dismissing without picking keeps the current list. The flag is reset so a later plain
        // dismiss does not reload.
        if (mClickDate.equals(1)) {
            refreshData();
            mClickDate = 0;
        }

        return true;

    }


    /**
     * Type 1 comes from the adapter's onError and also swaps in the no-internet layout, whose
     * retry button calls refreshData. Other types only show the alert.
     */
    private void failureData(final Integer type) {

        showError("IO_APK_0");

        if (type.equals(1)) {
            ZalmedorApplication.getInstance().stopProgressDialog(MyAttendanceOfflineModeActivity.this, progressDialog);
            setLytNoInternet(true);
            setProgressBar(false);
        }
    }


    private void filterDetail() {
        showDialogDate();
    }

    /**
     * The progress dialog and views must exist before initFirestore, because checkFilter writes
     * tvFilter and loadData shows progressDialog.
     */
    private void initComponent() {

        DialogFactory df = new DialogFactory();
        progressDialog = df.createProgressDialog(MyAttendanceOfflineModeActivity.this, getString(R.string.loading));

        mRecyclerView = findViewById(R.id.recyclerView);
        mProgressBar = findViewById(R.id.progressBar);
        lytNoData = findViewById(R.id.lyt_no_data);
        lytNoInternet = findViewById(R.id.lyt_no_internet);
        btnRetry = findViewById(R.id.btn_retry);


        tvFilter = findViewById(R.id.tv_filter);
        imgClearFilter = findViewById(R.id.img_clear_filter);
        imgFilter = findViewById(R.id.img_filter);
        imgFilterDetail = findViewById(R.id.img_filter_detail);

        btnRetry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refreshData();
            }
        });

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


        initFirestore();

    }

    /**
     * Reads the user and the remote config JSON from preferences. Any exception, such as malformed
     * JSON or a missing user, is caught and the defaults are kept.
     */
    private void initData() {

        try {
            mPreferencesHelper = new PreferencesHelper(getApplicationContext());
            mDataUser = Fin.getDataUser(mPreferencesHelper);
            mUserType = mDataUser.getUserType();

            JSONObject jsonObjectFrcConfig = new JSONObject(mPreferencesHelper.getFrcConfig());
            Log.d(TAG, "jsonObjectFrcConfig => " + jsonObjectFrcConfig);
            Log.d(TAG, "mFilterDateHistoryLimitGpsTracking => " + mFilterDateHistoryLimitGpsTracking);
            Log.d(TAG, "##############################");

            // Type 5 reads the _owner key and every other type reads the plain key. For example,
            // type 2 with {"filter_date_history_limit_gps_tracking": -30} gives -30, and a missing
            // key keeps -59. If getInt cannot read the value as an int it throws, and the catch
            // keeps the earlier value.
            if (mUserType == 5) {
                mFilterDateHistoryLimitGpsTracking = jsonObjectFrcConfig.has("filter_date_history_limit_gps_tracking_owner") ? jsonObjectFrcConfig.getInt("filter_date_history_limit_gps_tracking_owner") : mFilterDateHistoryLimitGpsTracking;

            } else {
                mFilterDateHistoryLimitGpsTracking = jsonObjectFrcConfig.has("filter_date_history_limit_gps_tracking") ? jsonObjectFrcConfig.getInt("filter_date_history_limit_gps_tracking") : mFilterDateHistoryLimitGpsTracking;

            }

            Log.d(TAG, "mFilterDateHistoryLimitGpsTracking 2 => " + mFilterDateHistoryLimitGpsTracking);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Order matters: checkFilter(0) sets today, loadData builds mQuery, and setupRecyclerView
     * passes that mQuery to the adapter constructor.
     */
    private void initFirestore() {

        FirebaseFirestore.setLoggingEnabled(true);

        // Initialize Firestore
        mFirestore = FirebaseFirestore.getInstance();

        checkFilter(0);
        loadData();

        setupRecyclerView();

    }

    /**
     * Only shows progress and builds mQuery; nothing is fetched here. Results arrive through the
     * adapter once it gets the query through its constructor or setQuery.
     */
    private void loadData() {

        ZalmedorApplication.getInstance().showProgressDialog(progressDialog);
        setProgressBar(true);

        // Formatting to "dd/MM/yyyy" and re-parsing drops the time of day. For example, 5 Mar
        // 14:30 gives the range from 05/03/yyyy 00:00:00 up to, but excluding, 06/03/yyyy 00:00:00.
        String lessDate = Tools.getFormattedDate(mSelectedDate, "dd/MM/yyyy");
        String greaterDate = Tools.getFormattedDate(mSelectedDate, "dd/MM/yyyy");

        // Parsing uses the default time zone, so the bounds are local midnights.
        SimpleDateFormat fortmatter = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.getDefault());

        Log.d(TAG, "lessDate => " + lessDate);
        Log.d(TAG, "greaterDate => " + greaterDate);
        try {
            Date lDate = fortmatter.parse(lessDate + " 00:00:00");
            // Adding 1000 ms to 23:59:59 lands exactly on the next midnight, which serves as the
            // exclusive upper bound.
            Date gDate = new Date(fortmatter.parse(greaterDate + " 23:59:59").getTime() + 1000);
            Log.d(TAG, "lDate => " + lDate);
            Log.d(TAG, "gDate => " + gDate);

            // Wrapped as Firestore Timestamps so the range filters compare against the appDateTime
            // timestamp field.
            Timestamp tLDate = new com.google.firebase.Timestamp(lDate);
            Timestamp tGDate = new com.google.firebase.Timestamp(gDate);
            Log.d(TAG, "tLDate => " + tLDate);
            Log.d(TAG, "tGDate => " + tGDate);
            Log.d(TAG, "tLDate.toDate() => " + tLDate.toDate());
            Log.d(TAG, "tGDate.toDate() => " + tGDate.toDate());

            // companyId is converted to Integer because Firestore equality is type-sensitive, and
            // the string "12" does not match the number 12. The lower bound is inclusive and the
            // upper bound is exclusive.
            // Firestore requires the first orderBy to be on the field used in the range filters,
            // so appDateTime is ordered here.
            mQuery = mFirestore.collection("offlineAttendances")
                    .whereEqualTo("companyId", Integer.valueOf(mDataUser.getDataEmp().getCompanyId()))
                    .whereEqualTo("empPin", mDataUser.getDataEmp().getEmpPin())
                    .whereGreaterThanOrEqualTo("appDateTime", tLDate)
                    .whereLessThan("appDateTime", tGDate)
                    .orderBy("appDateTime", Query.Direction.DESCENDING);
            Log.d(TAG, "mQuery => " + mQuery);

        } catch (Exception e) {
            e.printStackTrace();
        }


    }


    /**
     * Starts this activity for a result.
     *
     * @param activity the activity
     * @param REQ_CODE the request code
     */
    public static void navigate(Activity activity, int REQ_CODE) {
        // No extras are put on the intent; the caller receives any result under REQ_CODE.
        Intent intent = new Intent(activity, MyAttendanceOfflineModeActivity.class);
        activity.startActivityForResult(intent, REQ_CODE);
    }

    /**
     * Needs mAdapter, which exists because every caller is a listener or menu action that runs
     * after setupRecyclerView. loadData must come before setQuery, or the adapter would get the
     * previous query.
     */
    private void refreshData() {

        Log.d(TAG, "refreshData");

        setLytNoData(false);
        setLytNoInternet(false);

        loadData();

        mAdapter.setQuery(mQuery);
    }

    /**
     * An anonymous subclass lets the adapter's callbacks reach this activity's views.
     */
    private void setupRecyclerView() {

        mAdapter = new MyAttendanceOfflineModeAdapter(mQuery, MyAttendanceOfflineModeActivity.this, mDataUser) {
            @Override
            protected void onDataChanged() {

                ZalmedorApplication.getInstance().stopProgressDialog(MyAttendanceOfflineModeActivity.this, progressDialog);
                MyAttendanceOfflineModeActivity.this.setProgressBar(false);

                // Show/hide content if the query returns empty.
                if (getItemCount() == 0) {
                    mRecyclerView.setVisibility(View.GONE);
                    MyAttendanceOfflineModeActivity.this.setLytNoData(true);

                } else {
                    mRecyclerView.setVisibility(View.VISIBLE);
                    MyAttendanceOfflineModeActivity.this.setLytNoData(false);
                }
            }

            @Override
            protected void onError(FirebaseFirestoreException e) {
                Snackbar.make(MyAttendanceOfflineModeActivity.this.findViewById(android.R.id.content),
                        "Error: check logs for info.", Snackbar.LENGTH_SHORT).show();

                MyAttendanceOfflineModeActivity.this.failureData(1);
            }
        };

        mRecyclerView.setLayoutManager(new LinearLayoutManager(MyAttendanceOfflineModeActivity.this));
        mRecyclerView.setAdapter(mAdapter);
    }

    private void showDialogDate() {

        // Stored in the field that dismissFragment relies on. Popping with flag 1
        // (POP_BACK_STACK_INCLUSIVE) clears any earlier dialog entries first.
        fragmentManager = this.getSupportFragmentManager();
        fragmentManager.popBackStackImmediate(null, 1);

        FragmentDialogDate fragmentDialogDate = new FragmentDialogDate();

        fragmentDialogDate.setTitle(getString(R.string.choose_date));
        fragmentDialogDate.setType(3);
        fragmentDialogDate.setMode(2);
        // Request code 0 matches the check in sendResult below.
        fragmentDialogDate.setRequestCode(0);
        // Limit from initData, chosen by user type.
        fragmentDialogDate.setLastDateMinus(mFilterDateHistoryLimitGpsTracking);

        transaction = fragmentManager.beginTransaction();
        transaction.setCustomAnimations(R.anim.anim_dialog_in, R.anim.anim_dialog_out);
        transaction.add(android.R.id.content, fragmentDialogDate).addToBackStack(null).commit();

        // commit only schedules the transaction, so these callbacks are attached before the dialog
        // can deliver a result.
        fragmentDialogDate.setOnCallbackResult(new FragmentDialogDate.CallbackResult() {
            @Override
            public void sendResult(int requestCode, Date date) {

                if (requestCode == 0) {

                    // Picking only records the date; the reload waits until dismissal, triggered
                    // by mClickDate.
                    mSelectedDate = date;
                    mFilter = 1;
                    mDate = Tools.getFormattedDate(date, "yyyy-MM-dd");
                    mStrDate = Tools.getFormattedDate(date, "dd MMM yyyy");

                    checkFilter(1);

                    mClickDate = 1;

                }

            }
        });

        fragmentDialogDate.setOnCallbackDismiss(new FragmentDialogDate.CallbackDismiss() {
            @Override
            public void dismiss() {
                dismissFragment();
            }
        });

    }

    /**
     * Method for Initializing the ActionBar and passing the toolbar as
     * ActionBar
     */
    public void initToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);

        setSupportActionBar(toolbar);
        actionBar = getSupportActionBar();

        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        // The title is menu_my_attendance followed by the offline string in parentheses.
        actionBar.setTitle(getString(R.string.menu_my_attendance) + " (" + getString(R.string.offline) + ")");

        Tools.systemBarLolipop(this);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Inflate the options menu
        getMenuInflater().inflate(R.menu.menu_activity_attendance_offline_mode, menu);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Home acts as back; refresh reloads the currently selected date.
        switch (item.getItemId()) {

            case android.R.id.home:
                onBackPressed();
                return true;

            case R.id.action_refresh:
                refreshData();
                return true;

        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The adapter listens only between onStart and onStop. The null check covers the case
        // where the adapter has not been created yet.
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
     * Also hides the progress bar, so this marks the end of loading.
     */
    public void setLytNoData(boolean show) {
        setProgressBar(false);
        lytNoData.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public void setLytNoInternet(boolean show) {
        setProgressBar(false);
        lytNoInternet.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public void setProgressBar(boolean show) {
        mProgressBar.setVisibility(show ? View.VISIBLE : View.GONE);
    }


    /**
     * titleRes is a message key such as "IO_APK_0", resolved through getMessage. The progress
     * dialog is stopped as well.
     */
    public void showError(String titleRes) {
        AlerterHelper.showError(MyAttendanceOfflineModeActivity.this, ZalmedorApplication.getInstance().getMessage(titleRes));
        ZalmedorApplication.getInstance().stopProgressDialog(MyAttendanceOfflineModeActivity.this, progressDialog);
    }


}
