/*
 * Shows one day of a desktop user's scan-log records from Firestore in a list, with today as the
 * default day and a date picker to choose another. onCreate reads the saved user, company and
 * remote config, then builds the first query and creates the adapter. loadData rebuilds mQuery
 * from the selected day and company, and refreshData passes it to the adapter. The date dialog
 * stores the picked day at once but waits until the dialog is dismissed before reloading. The
 * adapter's callbacks switch between the list, the empty layout and the no-internet layout, and
 * they close the progress indicators.
 */
package com.zalmedor.io.ui.desktop.modules.scanlog;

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

public class DesktopScanlogOfflineModeActivity extends BaseActivity {

    private static final String TAG = DesktopScanlogOfflineModeActivity.class.getSimpleName();
    public static String KEY_DATA = "com.zalmedor.io.data.KEY_DATA";

    private Toolbar toolbar;
    private ActionBar actionBar;
    private AppBarLayout appBarLayout;

    private RecyclerView mRecyclerView;
    private LinearLayout lytNoData;
    private LinearLayout lytNoInternet;
    private Button btnRetry;
    private TextView tvFilter;
    private ImageView imgClearFilter;
    private ImageView imgFilter;
    private ImageView imgFilterDetail;

    private PreferencesHelper mPreferencesHelper;
    private DataCompanyDesktop mDataCompanyDesktop;
    private DataUserDesktop mDataUserDesktop;

    private Query mQuery;
    private FirebaseFirestore mFirestore;
    private DesktopScanlogOfflineModeAdapter mAdapter;
    ProgressDialog progressDialog;

    private ProgressBar mProgressBar;

    String appName = "";
    String companyId = "";
    String userPin = "";

    private FragmentTransaction transaction;
    private FragmentManager fragmentManager;

    /**
     * Picks which remote-config keys initData reads: 2 selects the monthly keys, and any other
     * value selects the weekly keys.
     */
    private int mType = 0;
    private int mUserType = 2;
    private int mDateOption = 0;
    /**
     * Weekly default of 7, replaced by 31 when the monthly keys are used, and then by the
     * remote-config value if that key exists.
     */
    private int mFilterDateRangeMaxLimitDesktop = 7;
    /**
     * Passed to the date dialog as its last-date offset, so with the weekly default of -6 the
     * picker reaches six days back.
     */
    private int mFilterDateHistoryLimitDesktop = -6;
    /**
     * The single day the query covers; checkFilter(0) resets it to now and the date dialog
     * callback replaces it.
     */
    private Date mSelectedDate = new Date();
    private Integer mFilter = 0;
    private String mDate = "";
    private String mStrDate = "";
    /**
     * Set to 1 when a date is picked and cleared after dismissFragment reloads, so one pick causes
     * one reload.
     */
    private Integer mClickDate = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initData must run before initComponent because loadData reads the user and company that
        // initData loads, and initToolbar needs the layout set first.
        super.onCreate(savedInstanceState);
        activityComponent().inject(this);
        setContentView(R.layout.activity_desktop_scanlog_offline_mode);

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

        switch (id){
            case R.id.action_refresh:
                refreshData();
                return true;
            case android.R.id.home:
                onBackPressed();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onStart() {
        super.onStart();

        // The adapter is created in onCreate, so it already exists on the first onStart; listening
        // stops again in onStop, so updates only arrive while the screen is visible.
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

    public void initToolbar() {
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setTitle(this.getString(R.string.desktop_services_scanlog_history));
        Tools.systemBarLolipop(this);
    }

    /**
     * If any step throws, the rest of the block is skipped and the limits keep whatever values
     * they had at that point, such as the defaults 7 and -6.
     */
    private void initData(){
        try {
            mPreferencesHelper = new PreferencesHelper(getApplicationContext());
            mDataUserDesktop = Fin.getDataUserDesktop(mPreferencesHelper);
            mDataCompanyDesktop = Fin.getDataCompanyDesktop(mPreferencesHelper);

            JSONObject jsonObjectFrcConfig = new JSONObject(mPreferencesHelper.getFrcConfig());
            Log.d(TAG, "jsonObjectFrcConfig => " + jsonObjectFrcConfig);

            Log.d(TAG, "mFilterDateRangeMaxLimitDesktop => " + mFilterDateRangeMaxLimitDesktop);
            Log.d(TAG, "mFilterDateHistoryLimitDesktop => " + mFilterDateHistoryLimitDesktop);

            // For each key, the config value is used when the key exists, and otherwise the
            // current value stays; in the monthly branch that current value has just been set to
            // 31 and -44.
            if (mType == 2) {
                Log.d(TAG, "##############################");
                mFilterDateRangeMaxLimitDesktop = 31;
                mFilterDateHistoryLimitDesktop = -44;
                mFilterDateRangeMaxLimitDesktop = jsonObjectFrcConfig.has("filter_date_range_max_limit_desktop_monthly") ? jsonObjectFrcConfig.getInt("filter_date_range_max_limit_desktop_monthly") : mFilterDateRangeMaxLimitDesktop;
                mFilterDateHistoryLimitDesktop = jsonObjectFrcConfig.has("filter_date_history_limit_desktop_monthly") ? jsonObjectFrcConfig.getInt("filter_date_history_limit_desktop_monthly") : mFilterDateHistoryLimitDesktop;
            } else {
                mFilterDateRangeMaxLimitDesktop = jsonObjectFrcConfig.has("filter_date_range_max_limit_desktop_weekly") ? jsonObjectFrcConfig.getInt("filter_date_range_max_limit_desktop_weekly") : mFilterDateRangeMaxLimitDesktop;
                mFilterDateHistoryLimitDesktop = jsonObjectFrcConfig.has("filter_date_history_limit_desktop_weekly") ? jsonObjectFrcConfig.getInt("filter_date_history_limit_desktop_weekly") : mFilterDateHistoryLimitDesktop;
            }
            Log.d(TAG, "mFilterDateRangeMaxLimitDesktop 2 => " + mFilterDateRangeMaxLimitDesktop);
            Log.d(TAG, "mFilterDateHistoryLimitDesktop 2 => " + mFilterDateHistoryLimitDesktop);
            Log.d(TAG, "##############################");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initComponent() {
        DialogFactory df = new DialogFactory();
        progressDialog = df.createProgressDialog(this, getString(R.string.loading));

        mRecyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        mProgressBar = (ProgressBar) findViewById(R.id.progressBar);
        lytNoData = (LinearLayout) findViewById(R.id.lyt_no_data);
        lytNoInternet = (LinearLayout) findViewById(R.id.lyt_no_internet);
        btnRetry = (Button) findViewById(R.id.btn_retry);
        tvFilter = (TextView) findViewById(R.id.tv_filter);
        imgClearFilter = (ImageView) findViewById(R.id.img_clear_filter);
        imgFilter = (ImageView) findViewById(R.id.img_filter);
        imgFilterDetail = (ImageView) findViewById(R.id.img_filter_detail);

        // Retry and clear-filter both go through refreshData; clearing first resets the selected
        // day to today, so the reload shows today again.
        btnRetry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                refreshData();
            }
        });

        imgClearFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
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

        initFirestore();
    }

    /**
     * The error alert is shown for every value, but only 1 also hides the list state behind the
     * no-internet layout and stops the spinner.
     */
    private void failureData(Integer param){
        showError("IO_APK_0");
        if (param.equals(1)) {
            ZalmedorApplication.getInstance().stopProgressDialog(this, progressDialog);
            setLytNoInternet(true);
            setProgressBar(false);
        }
    }

    /**
     * Both layout setters also hide the progress bar, so showing or clearing either state always
     * ends the loading indicator.
     */
    public void setLytNoData(boolean noData) {
        setProgressBar(false);
        lytNoData.setVisibility(noData ? View.VISIBLE : View.GONE);
    }

    public void setLytNoInternet(boolean noInternet) {
        setProgressBar(false);
        lytNoInternet.setVisibility(noInternet ? View.VISIBLE : View.GONE);
    }

    public void setProgressBar(boolean show) {
        mProgressBar.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * loadData has to finish before setQuery, because it replaces mQuery and the adapter would
     * otherwise get the previous query; mAdapter must already exist, which setupRecyclerView
     * ensures during onCreate.
     */
    private void refreshData(){
        Log.d(TAG, "refreshData");
        setLytNoData(false);
        setLytNoInternet(false);
        loadData();
        mAdapter.setQuery(mQuery);
    }

    private void initFirestore() {
        FirebaseFirestore.setLoggingEnabled(true);
        mFirestore = FirebaseFirestore.getInstance();
        // The filter is reset to today before loadData, and the query is built before
        // setupRecyclerView, because the adapter constructor takes mQuery.
        checkFilter(0);
        loadData();
        setupRecyclerView();
    }

    private void setupRecyclerView() {
        mAdapter = new DesktopScanlogOfflineModeAdapter(mQuery, this, mDataUserDesktop) {
            @Override
            protected void onDataChanged() {
                ZalmedorApplication.getInstance().stopProgressDialog(DesktopScanlogOfflineModeActivity.this, progressDialog);

                setProgressBar(false);

                // An empty result hides the list and shows the no-data layout; otherwise the list
                // is shown and that layout is hidden.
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
                Snackbar.make(findViewById(android.R.id.content),
                        "Error: check logs for info.", Snackbar.LENGTH_LONG).show();
                // Reuses the failure path with 1, so a query error also shows the no-internet
                // layout with its retry button.
                failureData(1);
            }
        };

        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.setAdapter(mAdapter);
    }

    private void loadData() {
        ZalmedorApplication.getInstance().showProgressDialog(progressDialog);
        setProgressBar(true);

        // Both bounds start from the same selected day and become 00:00:00 and 23:59:59 of it; the
        // query below selects the day through the document path.
        String sLessDate = Tools.getFormattedDate(mSelectedDate, "dd/MM/yyyy");
        String sGreaterDate = Tools.getFormattedDate(mSelectedDate, "dd/MM/yyyy");

        SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.getDefault());

        Date lessDate = null;
        Date greaterDate = null;

        Log.d(TAG, "lessDate => " + sLessDate);
        Log.d(TAG, "greaterDate => " + sGreaterDate);

        try {
            lessDate = dateFormat.parse(sLessDate + " 00:00:00");
            greaterDate = dateFormat.parse(sGreaterDate + " 23:59:59");

            Log.d(TAG, "lDate => " + lessDate);
            Log.d(TAG, "gDate => " + greaterDate);

            Timestamp tLDate = new Timestamp(lessDate);
            Timestamp tGDate = new Timestamp(greaterDate);

            Log.d(TAG, "tLDate => " + tLDate);
            Log.d(TAG, "tGDate => " + tGDate);
            Log.d(TAG, "tLDate.toDate() => " + tLDate.toDate());
            Log.d(TAG, "tGDate.toDate() => " + tGDate.toDate());

            // Maps the company's app id to the top-level document: 1 or any id outside 1 to 3
            // gives "ftm", 2 gives "personnel" and 3 gives "fone".
            appName = "ftm";
            if (mDataCompanyDesktop.getAppId() == 1) {
                appName = "ftm";
            }else if (mDataCompanyDesktop.getAppId() == 2) {
                appName = "personnel";
            }else if (mDataCompanyDesktop.getAppId() == 3) {
                appName = "fone";
            }

            companyId = String.valueOf(mDataCompanyDesktop.getCompanyId());

            userPin = String.valueOf(mDataUserDesktop.getPin());

            // The selected day formatted as yyyy-MM-dd is the reports document id, so each day's
            // scan logs live in their own subcollection, ordered newest first by data_date_time.
            String mDocument = Tools.getFormattedDate(mSelectedDate, "yyyy-MM-dd");

            mQuery = mFirestore.collection("desktops")
                    .document(appName)
                    .collection("companys")
                    .document(companyId)
                    .collection("employees")
                    .document(userPin)
                    .collection("reports")
                    .document(mDocument)
                    .collection("datascanlogs")
                    .orderBy("data_date_time", Query.Direction.DESCENDING);

            Log.d(TAG, "mQuery => " + mQuery);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void showError(String msg) {
        AlerterHelper.showError(this, ZalmedorApplication.getInstance().getMessage(msg));
        ZalmedorApplication.getInstance().stopProgressDialog(DesktopScanlogOfflineModeActivity.this, progressDialog);
    }

    /**
     * Any value other than 1 acts as a reset: it returns the filter to today, hides the clear icon
     * and switches the filter icon back to the light colour; with 1 it shows mStrDate and the
     * primary colour instead.
     */
    private void checkFilter(Integer check){
        if (check.equals(1)) {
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
     * Starts this screen for a result, so the caller receives requestCode back when it finishes.
     */
    public static void navigate(Activity activity, int requestCode) {
        Intent i = new Intent(activity, DesktopScanlogOfflineModeActivity.class);
        activity.startActivityForResult(i, requestCode);
    }

    private void filterDetail(){
        showDialogDate();
    }

    private void showDialogDate() {
        fragmentManager = getSupportFragmentManager();
        // Clears the whole back stack first, so an earlier dialog cannot stay under the new one.
        fragmentManager.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);

        FragmentDialogDate dialogFragment = new FragmentDialogDate();
        dialogFragment.setTitle(getString(R.string.choose_date));
        dialogFragment.setType(3);
        dialogFragment.setMode(2);
        dialogFragment.setRequestCode(0);
        dialogFragment.setLastDateMinus(mFilterDateHistoryLimitDesktop);

        transaction = fragmentManager.beginTransaction();
        transaction.setCustomAnimations(R.anim.anim_dialog_in, R.anim.anim_dialog_out);
        transaction.add(android.R.id.content, dialogFragment).addToBackStack(null).commit();
        dialogFragment.setOnCallbackResult(new FragmentDialogDate.CallbackResult() {
            @Override
            public void sendResult(int requestCode, Date date) {
                // Only requestCode 0, the code given to this dialog, is handled; the day is stored
                // and the label updated, but the reload is deferred to dismissal through
                // mClickDate.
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

    /**
     * Returns false without doing anything if the dialog was never opened or no fragments are
     * attached; otherwise it pops each back-stack entry and detaches the first attached fragment.
     */
    private boolean dismissFragment() {
        if (fragmentManager == null) return false;
        List<Fragment> fragments = fragmentManager.getFragments();
        if (fragments == null || fragments.size() == 0) return false;
        for (int i = 0; i < fragmentManager.getBackStackEntryCount(); ++i) {
            fragmentManager.popBackStack();
        }
        transaction = fragmentManager.beginTransaction();
        transaction.setCustomAnimations(R.anim.anim_dialog_in, R.anim.anim_dialog_out);
        transaction.detach(fragments.get(0)).commit();

        // A date was picked while the dialog was open: reload with it
        if (mClickDate.equals(1)){
            refreshData();
            mClickDate = 0;
        }
        return true;
    }
}
