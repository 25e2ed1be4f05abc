/*
 * Shows one employee's GPS tracking records for a single day, read live from the Firestore
 * "gpsTrackings" collection, along with a card listing the employee's active tracking schedule.
 * onCreate runs initData, which reads the employee from the intent and the user type and
 * date-history limit from preferences, then initToolbar, then initComponent, which binds views,
 * builds the schedule text and starts Firestore. initFirestore resets the filter to today, builds
 * mQuery in loadData and only then creates the adapter around that query. Picking a date in the
 * dialog stores mSelectedDate and raises mClickDate, and closing the dialog rebuilds the query and
 * hands it to the adapter. The adapter listens only between onStart and onStop.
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
import androidx.cardview.widget.CardView;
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
import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class EmployeeGPSTrackingActivity extends BaseActivity {

    private static final String TAG = EmployeeGPSTrackingActivity.class.getSimpleName();
    /**
     * Intent extra key shared by navigate, which writes the employee record, and initData, which
     * reads it back as a Serializable.
     */
    public static String KEY_DATA = "com.zalmedor.io.data.KEY_DATA";

    /**
     * Created in initComponent, shown by loadData, and hidden again by onDataChanged, onError,
     * failureData or showError.
     */
    ProgressDialog progressDialog;

    private Toolbar toolbar;
    private ActionBar actionBar;
    private AppBarLayout appBarLayout;
    private RecyclerView mRecyclerView;
    private ProgressBar mProgressBar;
    private LinearLayout lytNoData;
    private LinearLayout lytNoInternet;
    private Button btnRetry;
    private TextView tvFilter;
    private ImageView imgClearFilter;
    private ImageView imgFilter;
    private ImageView imgFilterDetail;

    private CardView cvScheduleInfo;
    private TextView tvScheduleInfoTitle;
    private TextView tvScheduleInfoDesc;

    /**
     * Rebuilt by every loadData call; when building it throws, it keeps the previous query, which
     * is null before the first success.
     */
    private Query mQuery;

    private EmployeeGPSTrackingAdapter mAdapter;
    private EmployeeRecordsData mData;
    private PreferencesHelper mPreferencesHelper;
    private DataUser mDataUser;
    private FirebaseFirestore mFirestore;
    private FragmentTransaction transaction;
    private FragmentManager fragmentManager;
    /**
     * Default used when initData cannot read the stored user; only the value 5 selects the owner
     * config key.
     */
    private int mUserType = 2;
    /**
     * Fallback limit kept when the config lacks the matching key or cannot be read; it is passed
     * as is to the date dialog.
     */
    private int mFilterDateHistoryLimitGpsTracking = -59;
    private Integer mFilter = 0;
    /**
     * Only its calendar day is used: loadData formats it to dd/MM/yyyy, so the time of day is
     * dropped.
     */
    private Date mSelectedDate = new Date();
    private String mDate = "";
    private String mStrDate = "";
    /**
     * Set to 1 when the dialog returns a date and back to 0 by dismissFragment after reloading, so
     * closing the dialog without a pick does not query again.
     */
    private Integer mClickDate = 0;

    /**
     * Starts the screen for a result, passing the employee record that loadData needs for
     * companyId and empPin.
     */
    public static void navigate(Activity activity, EmployeeRecordsData extra, int requestCode) {
        Intent intent = new Intent(activity, EmployeeGPSTrackingActivity.class);
        intent.putExtra(KEY_DATA, extra);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * fragment transaction
     */
    private boolean dismissFragment() {
        // Returns false when no dialog was ever shown (fragmentManager is still null) or no
        // fragment is attached; otherwise it clears the back stack, detaches the first listed
        // fragment and returns true.
        boolean status = false;
        if (fragmentManager == null) {
            return false;
        }
        List<Fragment> fragments = fragmentManager.getFragments();
        if (fragments == null || fragments.size() == 0) {
            return false;
        }

        for (int i = 0; i < fragmentManager.getBackStackEntryCount(); i++) {
            fragmentManager.popBackStack();
        }

        status = true;
        transaction = fragmentManager.beginTransaction();
        transaction.setCustomAnimations(R.anim.anim_dialog_in, R.anim.anim_dialog_out);
        transaction.detach(fragments.get(0)).commit();

        // A date was chosen while the dialog was open, so the query is rebuilt for mSelectedDate
        // and the flag is reset so the next plain dismiss skips the reload.
        if (mClickDate.equals(1)) {
            refreshData();
            mClickDate = 0;
        }

        return status;
    }

    private void refreshData() {
        Log.d(TAG, "refreshData");
        // Both status layouts are hidden before reloading so a stale "no data" or "no internet"
        // view does not stay over the new results.
        setLytNoData(false);
        setLytNoInternet(false);
        loadData();
        // Must follow loadData, which replaces mQuery; passing the field earlier would give the
        // adapter the previous day's query.
        mAdapter.setQuery(mQuery);
    }

    // Instantiate the Adapter class
    private void setupRecyclerView() {
        // The anonymous subclass links Firestore results to this screen's progress and empty-state
        // views.
        mAdapter = new EmployeeGPSTrackingAdapter(mQuery, this) {
            @Override
            protected void onDataChanged() {
                // Each result batch ends the loading state that loadData started.
                ZalmedorApplication.getInstance().stopProgressDialog(EmployeeGPSTrackingActivity.this, progressDialog);
                setProgressBar(false);
                // Show/hide content if the query returns empty.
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
                // Treats any listener error as a connectivity failure, so the no-internet layout
                // and its retry button appear.
                failureData(1);
            }
        };

        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.setAdapter(mAdapter);
    }

    /**
     * Shows the error and, for error type 1, the no-internet layout.
     */
    private void failureData(Integer errorType) {
        // The message is looked up by key in the application; showError also closes the progress
        // dialog, so every error path ends loading.
        showError("IO_APK_0");
        // Only type 1 also hides the progress bar and shows the no-internet layout; any other
        // value just shows the alert.
        if (errorType.equals(1)) {
            ZalmedorApplication.getInstance().stopProgressDialog(this, progressDialog);
            setLytNoInternet(true);
            setProgressBar(false);
        }
    }

    public void initToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setTitle(getString(R.string.employee_gps_tracking_title));
        // Called after setSupportActionBar so the bar it styles already exists.
        Tools.systemBarLolipop(this);
    }

    private void initData() {
        try {
            // When the extra is missing, mData stays null and the later query build in loadData
            // fails into failureData(1).
            mData = (EmployeeRecordsData) getIntent().getSerializableExtra(EmployeeGPSTrackingActivity.KEY_DATA);
            mPreferencesHelper = new PreferencesHelper(getApplicationContext());
            // If the stored user cannot be read, the exception skips the remaining lines, so
            // mUserType stays 2 and the limit stays -59.
            mDataUser = Fin.getDataUser(mPreferencesHelper);
            mUserType = mDataUser.getUserType();
            JSONObject jsonObjectFrcConfig = new JSONObject(mPreferencesHelper.getFrcConfig());
            Log.d(TAG, "jsonObjectFrcConfig => " + jsonObjectFrcConfig);
            Log.d(TAG, "mFilterDateHistoryLimitGpsTracking => " + mFilterDateHistoryLimitGpsTracking);
            Log.d(TAG, "##############################");
            if (mUserType == 5) {
                // User type 5 reads the "_owner" config key. When the key is absent, the -59
                // default stays. A non-int value throws into the catch.
                mFilterDateHistoryLimitGpsTracking = (jsonObjectFrcConfig.has("filter_date_history_limit_gps_tracking_owner")) ? jsonObjectFrcConfig.getInt("filter_date_history_limit_gps_tracking_owner") : mFilterDateHistoryLimitGpsTracking;
            } else {
                // Other user types read the key without the "_owner" suffix, again keeping the
                // current value when it is absent.
                mFilterDateHistoryLimitGpsTracking = (jsonObjectFrcConfig.has("filter_date_history_limit_gps_tracking")) ? jsonObjectFrcConfig.getInt("filter_date_history_limit_gps_tracking") : mFilterDateHistoryLimitGpsTracking;
            }
            Log.d(TAG, "mFilterDateHistoryLimitGpsTracking 2 => " + mFilterDateHistoryLimitGpsTracking);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initComponent() {
        DialogFactory dialogFactory = new DialogFactory();
        progressDialog = dialogFactory.createProgressDialog(this, getString(R.string.loading));

        mRecyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        mProgressBar = (ProgressBar) findViewById(R.id.progressBar);
        lytNoData = (LinearLayout) findViewById(R.id.lyt_no_data);
        lytNoInternet = (LinearLayout) findViewById(R.id.lyt_no_internet);
        btnRetry = (Button) findViewById(R.id.btn_retry);
        tvFilter = (TextView) findViewById(R.id.tv_filter);
        imgClearFilter = (ImageView) findViewById(R.id.img_clear_filter);
        imgFilter = (ImageView) findViewById(R.id.img_filter);
        imgFilterDetail = (ImageView) findViewById(R.id.img_filter_detail);
        cvScheduleInfo = (CardView) findViewById(R.id.cv_schedule_info);
        tvScheduleInfoTitle = (TextView) findViewById(R.id.tv_schedule_info_title);
        tvScheduleInfoDesc = (TextView) findViewById(R.id.tv_schedule_info_desc);

        // Hidden first so the card stays hidden if setupData throws before it reaches
        // isShowCardView(true).
        isShowCardView(cvScheduleInfo, false);

        btnRetry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry rebuilds the query for the current mSelectedDate and reattaches it to the
                // adapter.
                refreshData();
            }
        });

        imgClearFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing resets mSelectedDate to now inside checkFilter, so the refresh that
                // follows loads today's records.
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

        // setupData runs before initFirestore, so the schedule card is filled independently of the
        // Firestore query.
        setupData();
        initFirestore();
    }

    private void setupData() {
        String strDay;
        Log.d(TAG, "setupData");
        try {
            // Serializes the user's schedule to JSON text so org.json can walk it; a value that
            // does not parse as a JSON array falls back to the built-in week below.
            String scheduleGPSTracking = new Gson().toJson(mDataUser.getDataGpsTrackingSchedule());
            String strActive = "";
            JSONArray jsonArraySchedule;
            try {
                Log.d(TAG, "schedule from data");
                jsonArraySchedule = new JSONArray(scheduleGPSTracking);
            } catch (Exception e) {
                Log.d(TAG, "schedule from default");
                jsonArraySchedule = new JSONArray("[{\"day_nr\":1,\"day_name\":\"Sunday\",\"start_time\":\"08:00\",\"end_time\":\"17:00\",\"active\":0},{\"day_nr\":2,\"day_name\":\"Monday\",\"start_time\":\"08:00\",\"end_time\":\"17:00\",\"active\":1},{\"day_nr\":3,\"day_name\":\"Tuesday\",\"start_time\":\"08:00\",\"end_time\":\"17:00\",\"active\":1},{\"day_nr\":4,\"day_name\":\"Wednesday\",\"start_time\":\"08:00\",\"end_time\":\"17:00\",\"active\":1},{\"day_nr\":5,\"day_name\":\"Thursday\",\"start_time\":\"08:00\",\"end_time\":\"17:00\",\"active\":1},{\"day_nr\":6,\"day_name\":\"Friday\",\"start_time\":\"08:00\",\"end_time\":\"17:00\",\"active\":1},{\"day_nr\":7,\"day_name\":\"Saturday\",\"start_time\":\"08:00\",\"end_time\":\"17:00\",\"active\":0}]");
                e.printStackTrace();
            }

            // First pass only counts active days, so the second pass knows which active day is the
            // last one and can leave out the trailing separator.
            int numOfActive = 0;
            for (int i = 0; i < jsonArraySchedule.length(); i++) {
                JSONObject jsonObject = jsonArraySchedule.getJSONObject(i);
                int dayNr = jsonObject.getInt("day_nr");
                String dayName = jsonObject.getString("day_name");
                String startTime = jsonObject.getString("start_time");
                String endTime = jsonObject.getString("end_time");
                // A missing key or a non-numeric value here throws into the outer catch, leaving
                // the card hidden.
                int active = jsonObject.getInt("active");

                Log.d(TAG, "i => " + i);
                Log.d(TAG, "dayNr => " + dayNr);
                Log.d(TAG, "dayName => " + dayName);
                Log.d(TAG, "startTime => " + startTime);
                Log.d(TAG, "endTime => " + endTime);
                Log.d(TAG, "active => " + active);

                if (active == 1) {
                    numOfActive++;
                }
            }

            int numActive = 0;
            for (int i = 0; i < jsonArraySchedule.length(); i++) {
                JSONObject jsonObject = jsonArraySchedule.getJSONObject(i);
                int dayNr = jsonObject.getInt("day_nr");
                String dayName = jsonObject.getString("day_name");
                String startTime = jsonObject.getString("start_time");
                String endTime = jsonObject.getString("end_time");
                int active = jsonObject.getInt("active");

                Log.d(TAG, "i => " + i);
                Log.d(TAG, "dayNr => " + dayNr);
                Log.d(TAG, "dayName => " + dayName);
                Log.d(TAG, "startTime => " + startTime);
                Log.d(TAG, "endTime => " + endTime);
                Log.d(TAG, "active => " + active);

                if (active == 1) {
                    numActive++;
                    // The day label comes from a string resource named "day_" plus the day number,
                    // e.g. "day_2" for day_nr 2.
                    strDay = Tools.getStringResourceByName(this, "day_" + dayNr);
                    // Drops a seconds part: "08:00:00" has length 8, more than 5, so substring(0,
                    // 5) gives "08:00"; a value already "08:00" is kept.
                    startTime = (startTime.length()>5) ? startTime.substring(0, startTime.length() - 3) : startTime;
                    endTime = (endTime.length()>5) ? endTime.substring(0, endTime.length() - 3) : endTime;
                    strActive += strDay + " (" + startTime + " - " + endTime + ")";
                    // With five active days the first four get ", " after them and the fifth does
                    // not, giving e.g. "Mon (08:00 - 17:00), Tue (08:00 - 17:00), …".
                    if (numActive < numOfActive) {
                        strActive += ", ";
                    }
                }
            }

            // Reached even when no day is active, in which case the card shows an empty
            // description.
            isShowCardView(cvScheduleInfo, true);
            tvScheduleInfoDesc.setText(strActive);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initFirestore() {
        // Enable Firestore logging
        FirebaseFirestore.setLoggingEnabled(true);

        mFirestore = FirebaseFirestore.getInstance();
        // Sets mSelectedDate to now and the filter label to "today" before the first loadData, so
        // the first query covers the current day.
        checkFilter(0);

        loadData();
        // The adapter is built after loadData because it takes mQuery in its constructor;
        // reversing these would hand it a null query.
        setupRecyclerView();
    }

    private void loadData() {
        String lTime = " 00:00:00";
        String gTime = " 23:59:59";
        // Both bounds start from the same day; the time is added separately so that the parse
        // yields that day's local midnight.
        String lDate = Tools.getFormattedDate(mSelectedDate, "dd/MM/yyyy");
        String gDate = Tools.getFormattedDate(mSelectedDate, "dd/MM/yyyy");
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.getDefault());
        Log.d(TAG, "lessDate => " + lDate);
        Log.d(TAG, "greaterDate => " + gDate);

        // Loading indicators are shown here and cleared by onDataChanged or by failureData on
        // error.
        ZalmedorApplication.getInstance().showProgressDialog(progressDialog);
        setProgressBar(true);

        try {
            Date date1 = simpleDateFormat.parse(lDate + lTime);
            // For a selected day D, date1 is D 00:00:00 and date2 is D 23:59:59 plus 1000 ms,
            // which is the next midnight in the device time zone.
            Date date2 = new Date(simpleDateFormat.parse(gDate + gTime).getTime() + 1000);

            Log.d(TAG, "lDate => " + date1);
            Log.d(TAG, "gDate => " + date2);

            Timestamp tLDate = new Timestamp(date1);
            Timestamp tGDate = new Timestamp(date2);

            Log.d(TAG, "tLDate => " + tLDate);
            Log.d(TAG, "tGDate => " + tGDate);
            Log.d(TAG, "tLDate.toDate() => " + tLDate.toDate());
            Log.d(TAG, "tGDate.toDate() => " + tGDate.toDate());

            // The range runs from 00:00:00, included, to the first instant after 23:59:59,
            // excluded. The orderBy uses the same field as the inequality filters, which Firestore
            // requires when ordering a range query. companyId is compared as an Integer, so a
            // non-numeric id throws here and mQuery keeps its previous value.
            mQuery = mFirestore.collection("gpsTrackings")
                    .whereEqualTo("companyId", Integer.valueOf(mData.getCompanyId()))
                    .whereEqualTo("empPin", mData.getEmpPin())
                    .whereGreaterThanOrEqualTo("appDateTime", tLDate)
                    .whereLessThan("appDateTime", tGDate)
                    .orderBy("appDateTime", Query.Direction.DESCENDING);

            Log.d(TAG, "mQuery => " + mQuery);

        } catch (Exception e) {
            e.printStackTrace();
            // Any parse or query-building error is reported as type 1, showing the no-internet
            // layout.
            failureData(1);
        }
    }

    private void checkFilter(Integer type) {
        // Type 1 shows the chosen date label in mStrDate, which must be set before this call, as
        // the dialog callback does; any other value resets the selection to today.
        if (type.equals(1)) {
            mFilter = 1;
            tvFilter.setText(mStrDate);
            imgClearFilter.setVisibility(View.VISIBLE);
            imgFilter.setColorFilter(ContextCompat.getColor(this, R.color.colorPrimary));
        } else {
            mFilter = 0;
            // Resetting the date here means every call with type 0 also moves the next query back
            // to the current day.
            mSelectedDate = new Date();
            tvFilter.setText(getString(R.string.today));
            imgClearFilter.setVisibility(View.GONE);
            imgFilter.setColorFilter(ContextCompat.getColor(this, R.color.background_holo_light));
        }
    }

    private void filterDetail() {
        showDialogDate();
    }

    private void showDialogDate() {

        fragmentManager = getSupportFragmentManager();
        // Clears any earlier back-stack entries so only one date dialog is stacked at a time.
        fragmentManager.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);

        final FragmentDialogDate dialogFragment = new FragmentDialogDate();
        dialogFragment.setTitle(getString(R.string.choose_date));
        // Type, mode and request code are passed through as is; request code 0 is the one
        // sendResult below accepts.
        dialogFragment.setType(3);
        dialogFragment.setMode(2);
        dialogFragment.setRequestCode(0);
        dialogFragment.setLastDateMinus(mFilterDateHistoryLimitGpsTracking);

        transaction = fragmentManager.beginTransaction();
        transaction.setCustomAnimations(R.anim.anim_dialog_in, R.anim.anim_dialog_out);
        // Added to the back stack so dismissFragment can pop it, and placed over
        // android.R.id.content rather than a dedicated container.
        transaction.add(android.R.id.content, dialogFragment).addToBackStack(null).commit();

        dialogFragment.setOnCallbackResult(new FragmentDialogDate.CallbackResult() {
            @Override
            public void sendResult(int requestCode, Date date) {
                // Only stores the pick; the reload waits until the dialog is dismissed and
                // dismissFragment sees mClickDate equal to 1.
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

        dialogFragment.setOnCallbackDismiss(new FragmentDialogDate.CallbackDismiss() {
            @Override
            public void dismiss() {
                dismissFragment();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection runs before any init step so injected members exist when initData and
        // initComponent use them.
        activityComponent().inject(this);
        setContentView(R.layout.activity_employee_gps_tracking);
        // initData must run before initComponent, because setupData reads mDataUser and loadData
        // reads mData.
        initData();
        initToolbar();
        initComponent();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_activity_employee_gps_tracking, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        final int itemId = item.getItemId();
        switch (itemId) {
            case R.id.action_refresh: {
                // Rebuilds the query for the current date, the same path as the retry button.
                refreshData();
                return true;
            }
            case android.R.id.home: {
                onBackPressed();
                return true;
            }
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // Start listening for Firestore updates
        if (mAdapter != null) {
            // Starts the Firestore listener on each start, including the first one right after
            // onCreate has created the adapter.
            mAdapter.startListening();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (mAdapter != null) {
            // Stopped on every stop so the listener does not keep delivering updates while the
            // screen is not visible.
            mAdapter.stopListening();
        }
    }

    public void showError(String messageKey) {
        AlerterHelper.showError(this, ZalmedorApplication.getInstance().getMessage(messageKey));
        ZalmedorApplication.getInstance().stopProgressDialog(this, progressDialog);
    }

    public void setLytNoData(boolean isVisible) {
        // Hiding the progress bar first means the bar never stays visible under an empty-state
        // layout.
        setProgressBar(false);
        lytNoData.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    public void setLytNoInternet(boolean isVisible) {
        setProgressBar(false);
        lytNoInternet.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    public void setProgressBar(boolean isVisible) {
        mProgressBar.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }
}
