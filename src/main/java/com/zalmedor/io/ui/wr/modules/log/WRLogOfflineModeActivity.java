/*
 * Shows the Firestore log entries stored for one chosen day and, at the same time, pulls records
 * off a device over a raw TCP socket and writes them into Firestore. onCreate runs initData, which
 * reads company, device and user data plus the remote paging and date limits, and then
 * initComponent, which builds the Firestore query, the list adapter and a delayed first checkPing.
 * Each sync round runs checkPing, then ConnectTask and WriteTask to send a JSON command, and
 * ReadTask to wait for the reply, which syncData stores before it schedules the next round. The
 * rounds share the paging fields currentRecord and limitSync, and a 15-second countdown acts as
 * the timeout for each round. Back navigation and onDestroy close the socket, interrupt the worker
 * threads and drop queued callbacks.
 */
package com.zalmedor.io.ui.wr.modules.log;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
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
import com.zalmedor.io.ui.base.BaseActivity;
import com.zalmedor.io.ui.fragment.FragmentDialogDate;
import com.zalmedor.io.util.AlerterHelper;
import com.zalmedor.io.util.DialogFactory;
import com.zalmedor.io.util.Fin;
import com.zalmedor.io.util.Tools;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.Timestamp;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.FieldValue;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.SetOptions;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.ConnectException;
import java.net.InetSocketAddress;
import java.net.NoRouteToHostException;
import java.net.Socket;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.joda.time.DateTime;
import org.joda.time.LocalDateTime;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WRLogOfflineModeActivity extends BaseActivity {

    public static String KEY_DATA = "com.zalmedor.io.data.KEY_DATA";
    private static final String TAG = WRLogOfflineModeActivity.class.getSimpleName();

    ProgressDialog progressDialog;
    //firestore
    private FirebaseFirestore db;
    /**
     * Built by loadData for the selected day. It is handed to the adapter when the adapter is
     * created and again by refreshData.
     */
    private Query mQuery;

    DocumentReference docRef;
    String appName = "";
    String companyIdStr = "";
    String deviceCloudId = "";
    private WRLogOfflineModeAdapter mAdapter;
    //view
    private Toolbar toolbar;
    private ActionBar actionBar;
    private AppBarLayout appBarLayout;
    private ProgressBar mProgressBar;
    private RecyclerView mRecyclerView;
    private LinearLayout lytNoData;
    private LinearLayout lytNoInternet;
    private Button btnRetry;
    private ImageView imgClearFilter;
    private ImageView imgFilter;
    private ImageView imgFilterDetail;
    private TextView tvFilter;
    //object prepare
    private Bundle mBundle;
    //preferences
    private PreferencesHelper mPreferencesHelper;
    private DataCompanyWR mDataCompanyWR;
    private DataDeviceWR mDataDeviceWR;
    private DataUserWR mDataUserWR;
    // variable
    private int mType = 0;
    private int mUserType = 2;
    private int mDateOption = 0;
    /**
     * Defaults that initData may replace from the remote config. The history limit is a day count
     * stored as a negative number: initData uses only its absolute value for dateLimit, and
     * showDialogDate passes it unchanged to the date dialog.
     */
    private int mFilterDateRangeMaxLimitWR = 3;
    private int mFilterDateHistoryLimitWR = -2;
    private int mPagingItemPerPageWR = 100;
    /**
     * The day whose logs the query reads. checkFilter(0) resets it to the current time.
     */
    private Date mSelectedDate = new Date();
    private Integer mFilter = 0;
    private String mDate = "";
    private String mStrDate = "";
    /**
     * Set to 1 when a date is picked. dismissFragment uses it to refresh the list once after the
     * dialog closes, then clears it.
     */
    private Integer mClickDate = 0;
    private FragmentManager fragmentManager;
    private FragmentTransaction transaction;

    private int appId = 1;
    private String ipAddress = "";
    private int port = 8001;
    private String endPoint = "";
    private String ipAddressWifi = "";
    private boolean connectionStatus = false;

    private String ipAddressTemp = "";
    private int portTemp = 8001;
    private String endPointTemp = "";
    private String ipAddressWifiTemp = "";
    private boolean connectionStatusTemp = false;

    /**
     * Replaced by every ConnectTask. It is closed by the timeout, by a handled reply, by
     * breakSocket and by the teardown in onBackPressed and onDestroy.
     */
    Socket socket;
    private PrintWriter output;
    private BufferedReader input;
    String serverIp;
    int serverPort;
    InetSocketAddress socketAddress;
    private String mSerialNumber = "";
    private String mCloudId = "";
    TextView tvCountdown;
    CountDownTimer countDownTimer;
    /**
     * Connect timeout in milliseconds, used by socket.connect in ConnectTask.
     */
    int connectTimeout = 2000;

    Thread connectThread = null;
    Thread readThread = null;
    Thread writeThread = null;

    /**
     * Set to true once both streams are open, and ReadTask loops while it stays true. It is
     * cleared before each deliberate close, so a stream end that follows a handled reply does not
     * open a new connection.
     */
    boolean connected = false;
    /**
     * Command built by checkPing and sent once per connection. WriteTask, breakSocket and the
     * teardown code reset it to an empty object, which ConnectTask treats as nothing to send.
     */
    JSONObject pendingCommand = new JSONObject();
    /**
     * The last reply whose command was get_record_info. syncData reads its logs array.
     */
    JSONObject responseObject = new JSONObject();

    /**
     * Only mode 1 builds a command, syncs the reply and retries after a timeout. Every caller in
     * this class passes 1.
     */
    int pingMode = 1;
    /**
     * totalRecord is the device record count. currentRecord is the start index of the next page,
     * counting down to 0. limitSync is the remaining number of rounds, and both a reply and a
     * timeout use one up.
     */
    int totalRecord = 0;
    int currentRecord = 0;
    int limitSync = 0;

    DateTime dtToday;
    DateTime dtLimit;
    /**
     * Midnight of today and of the history cutoff. syncData keeps only logs dated on or after
     * dateLimit.
     */
    Date dateToday;
    Date dateLimit;

    /**
     * Created when the activity is constructed on the main thread, so posted checkPing calls run
     * there. The teardown methods clear it.
     */
    Handler handler = new Handler();

    public WRLogOfflineModeActivity() {
    }

    /**
     * 1 shows the picked date and the clear icon and tints the filter icon. Any other value resets
     * the selected date to now and shows the today label.
     */
    private void checkFilter(Integer value) {
        if (value.equals(1)) {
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
     * Returns false and does nothing when no dialog was ever opened or no fragment is attached.
     * Otherwise it closes the date dialog.
     */
    private boolean dismissFragment() {
        if (fragmentManager == null) return false;
        List<Fragment> fragments = fragmentManager.getFragments();
        if (fragments == null || fragments.size() == 0) return false;
        // popBackStack only queues a pop, so the count does not shrink during the loop, and one
        // pop is queued for each entry.
        for (int i = 0; i < fragmentManager.getBackStackEntryCount(); ++i) {
            fragmentManager.popBackStack();
        }
        transaction = fragmentManager.beginTransaction();
        // animation enter, exit
        transaction.setCustomAnimations(R.anim.anim_dialog_in, R.anim.anim_dialog_out);
        // Detaches only the first fragment the manager lists.
        transaction.detach(fragments.get(0)).commit();
        // The refresh waits until the dialog is dismissed, because sendResult only records the
        // date.
        if (mClickDate.equals(1)) {
            refreshData();
            mClickDate = 0;
        }
        return true;
    }

    /**
     * The error alert is shown for every type. Type 1 also stops the progress dialog and swaps the
     * list for the no-internet layout.
     */
    private void failureData(Integer type) {

        showError("IO_APK_0");

        if (type == 1) {
            ZalmedorApplication.getInstance().stopProgressDialog(this, progressDialog);
            setLytNoInternet(true);
            setProgressBar(false);
        }
    }

    private void filterDetail() {
        showDialogDate();
    }

    /**
     * Binds the views and sets up the progress dialog, the countdown timer and the click handlers.
     * It then calls initFirestore, which needs these views because checkFilter and setProgressBar
     * touch them.
     */
    private void initComponent() {
        DialogFactory mDialogFactory = new DialogFactory();
        progressDialog = mDialogFactory.createProgressDialog(this, getString(R.string.loading));
        mRecyclerView = findViewById(R.id.recyclerView);
        mProgressBar = findViewById(R.id.progressBar);
        lytNoData = findViewById(R.id.lyt_no_data);
        lytNoInternet = findViewById(R.id.lyt_no_internet);
        btnRetry = findViewById(R.id.btn_retry);

        tvFilter = findViewById(R.id.tv_filter);
        imgClearFilter = findViewById(R.id.img_clear_filter);
        imgFilter = findViewById(R.id.img_filter);
        imgFilterDetail = findViewById(R.id.img_filter_detail);

        tvCountdown = findViewById(R.id.tv_countdown);
        tvCountdown.setText("");
        tvCountdown.setVisibility(View.GONE);
        // 15-second timeout for one sync round, ticking every second. checkPing restarts it and a
        // handled reply or breakSocket cancels it.
        countDownTimer = new CountDownTimer(15000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // The mm:ss text is only logged. The label always shows the fixed processing
                // string.
                String text = String.format(
                        Locale.getDefault(),
                        "(%02d:%02d)",
                        TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished) % 60,
                        TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) % 60
                );
                Log.d(TAG, "onTick => " + text);
                try {
                    String strConnectionProcessing = getString(R.string.wr_connection_processing);
                    tvCountdown.setText(strConnectionProcessing);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            @Override
            public void onFinish() {
                // A timeout closes the current socket, and ReadTask's blocked read then fails and
                // ends its loop.
                Log.d(TAG, "Timeout");
                try {
                    if (socket != null) {
                        connected = false;
                        socket.close();
                        Log.d(TAG, "Disconnected");
                    }
                    tvCountdown.setText("");
                    tvCountdown.setVisibility(View.GONE);

                    // A retry asks for the same page again because currentRecord is unchanged. It
                    // uses up one limitSync, so with a limit of 2 one timeout leaves a single
                    // retry.
                    if (pingMode == 1) {
                        limitSync--;
                        if (currentRecord >= 0 && limitSync > 0) {
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    checkPing(1);
                                }
                            }, 2000);
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        };

        // Retry rebuilds the query from the current date and hides the empty and no-internet
        // layouts.
        btnRetry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refreshData();
            }
        });

        imgClearFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Going back to today's logs resets mSelectedDate before the query is rebuilt.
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

    private void initData() {

        try {
            // Any exception below, including null data from preferences, jumps to the catch. The
            // rest of the setup is then skipped and the fields keep the values they already had.
            mPreferencesHelper = new PreferencesHelper(getApplicationContext());
            mDataCompanyWR = Fin.getDataCompanyWR(mPreferencesHelper);
            mDataDeviceWR = Fin.getDataDeviceWR(mPreferencesHelper);
            mDataUserWR = Fin.getDataUserWR(mPreferencesHelper);
            mBundle = getIntent().getExtras();

            if (mBundle != null && mBundle.size() > 0) {
                String clickFrom = mBundle.getString("clickFrom");
                Log.d(TAG, "initData clickFrom => " + clickFrom);
            }

            appId = mDataCompanyWR.getAppId();
            ipAddress = mDataCompanyWR.getIpAddress();
            port = mDataCompanyWR.getPort();
            // The address and port of the device come from the company data. ConnectTask later
            // uses serverIp and serverPort.
            endPoint = "http://" + ipAddress + ":" + port + "/";
            Log.d(TAG, "appId => " + appId);
            Log.d(TAG, "ipAddress => " + ipAddress);
            Log.d(TAG, "port => " + port);
            Log.d(TAG, "endPoint => " + endPoint);

            ipAddressTemp = ipAddress;
            portTemp = port;
            endPointTemp = "http://" + ipAddressTemp + ":" + portTemp + "/";
            serverIp = ipAddress;
            serverPort = port;
            Log.d(TAG, "SERVER_IP => " + serverIp);
            Log.d(TAG, "SERVER_PORT => " + serverPort);
            // A null serial number or cloud id becomes an empty string.
            mSerialNumber = mDataCompanyWR.getSerialNumber() == null ? "" : mDataCompanyWR.getSerialNumber();
            mCloudId = mDataCompanyWR.getCloudId() != null ? mDataCompanyWR.getCloudId() : "";

            Log.d(TAG, "mSerialNumber => " + mSerialNumber);
            Log.d(TAG, "mCloudId => " + mCloudId);

            String frcConfig = mPreferencesHelper.getFrcConfig();
            JSONObject jsonObjectFrcConfig = parseFrcConfig(frcConfig);
            // A null or unparsable config gives an empty object, so the limits keep their
            // defaults.
            Log.d(TAG, "jsonObjectFrcConfig => " + jsonObjectFrcConfig);
            Log.d(TAG, "mFilterDateRangeMaxLimitWR => " + mFilterDateRangeMaxLimitWR);
            Log.d(TAG, "mFilterDateHistoryLimitWR => " + mFilterDateHistoryLimitWR);
            Log.d(TAG, "mPagingItemPerPageWR => " + mPagingItemPerPageWR);
            // Type 2 reads the monthly keys and starts from the wider defaults, a 31-day range and
            // 44 days of history. Any other type keeps the field defaults unless the config holds
            // the plain keys.
            if (mType == 2) {
                Log.d(TAG, "##############################");
                mFilterDateRangeMaxLimitWR = 31;
                mFilterDateHistoryLimitWR = -44;
                if (jsonObjectFrcConfig.has("filter_date_range_max_limit_wr_monthly"))
                    mFilterDateRangeMaxLimitWR = jsonObjectFrcConfig.getInt("filter_date_range_max_limit_wr_monthly");
                if (jsonObjectFrcConfig.has("filter_date_history_limit_wr_monthly"))
                    mFilterDateHistoryLimitWR = jsonObjectFrcConfig.getInt("filter_date_history_limit_wr_monthly");
                // The page size key is the same in both branches.
                if (jsonObjectFrcConfig.has("paging_item_per_page_wr"))
                    mPagingItemPerPageWR = jsonObjectFrcConfig.getInt("paging_item_per_page_wr");
            } else {
                if (jsonObjectFrcConfig.has("filter_date_range_max_limit_wr"))
                    mFilterDateRangeMaxLimitWR = jsonObjectFrcConfig.getInt("filter_date_range_max_limit_wr");
                if (jsonObjectFrcConfig.has("filter_date_history_limit_wr"))
                    mFilterDateHistoryLimitWR = jsonObjectFrcConfig.getInt("filter_date_history_limit_wr");
                if (jsonObjectFrcConfig.has("paging_item_per_page_wr"))
                    mPagingItemPerPageWR = jsonObjectFrcConfig.getInt("paging_item_per_page_wr");
            }
            Log.d(TAG, "mFilterDateRangeMaxLimitWRp 2 => " + mFilterDateRangeMaxLimitWR);
            Log.d(TAG, "mFilterDateHistoryLimitWR 2 => " + mFilterDateHistoryLimitWR);
            Log.d(TAG, "mPagingItemPerPageWR 2 => " + mPagingItemPerPageWR);
            Log.d(TAG, "##############################");
            // Sets the paging budget: the device record count, divided by the page size in int
            // arithmetic before ceil, then doubled. For example 250 records at 100 per page gives
            // 2, so limitSync is 4, which leaves room for timeouts as well as replies.
            totalRecord = mDataDeviceWR.getRecord();
            currentRecord = totalRecord;
            double checkLimitSync = Math.ceil(totalRecord / mPagingItemPerPageWR);
            limitSync = (int) checkLimitSync;
            // Fewer records than one page, including none, still allow 2 rounds.
            if (limitSync == 0) {
                limitSync = 2;
            } else {
                limitSync = limitSync * 2;
            }
            Log.d(TAG, "totalRecord => " + totalRecord);
            Log.d(TAG, "currentRecord => " + currentRecord);
            Log.d(TAG, "checkLimitSync => " + checkLimitSync);
            Log.d(TAG, "limitSync => " + limitSync);

            // Today is truncated to the day. The cutoff is that day minus the absolute history
            // limit, so the default -2 on the 10th gives the 8th.
            String strDtToday = Tools.getLocalDateTime().toString("yyyy-MM-dd");
            LocalDateTime ldtToday = Tools.convertDateTimeToLocalDateTime(strDtToday, "yyyy-MM-dd");
            dtToday = DateTime.parse(ldtToday.toString());
            dtLimit = DateTime.parse(ldtToday.toString()).minusDays(Math.abs(mFilterDateHistoryLimitWR));
            Log.d(TAG, "dtToday => " + dtToday);
            Log.d(TAG, "dtLimit => " + dtLimit);

            // Both are parsed back through the same day pattern that syncData uses for each log
            // date, so after and equals compare whole days.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
            dateToday = sdf.parse(dtToday.toString("yyyy-MM-dd"));
            dateLimit = sdf.parse(dtLimit.toString("yyyy-MM-dd"));
            Log.d(TAG, "dateToday => " + dateToday);
            Log.d(TAG, "dateLimit => " + dateLimit);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Returns an empty object when the string is null or is not valid JSON, so has() checks simply
     * fail and the defaults stay.
     */
    private JSONObject parseFrcConfig(String frcConfig) {
        if (frcConfig == null) return new JSONObject();
        try {
            return new JSONObject(frcConfig);
        } catch (JSONException ex) {
            ex.printStackTrace();
            return new JSONObject();
        }
    }

    private void initFirestore() {
        // initialization firestore
        db = FirebaseFirestore.getInstance();
        // checkFilter must run before loadData because it resets mSelectedDate to now.
        checkFilter(0);
        // loadData has to come before setupRecyclerView, because the adapter is created with
        // mQuery. The first sync round starts 2 seconds later.
        loadData();
        setupRecyclerView();

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                checkPing(1);
            }
        }, 2000);

    }

    private void loadData() {

        // Both indicators stay on until the adapter reports data in onDataChanged or an error in
        // onError.
        ZalmedorApplication.getInstance().showProgressDialog(progressDialog);
        setProgressBar(true);

        // Both bounds come from the same selected day, spanning 00:00:00 to 23:59:59. They are
        // logged but not used in the query.
        String lessDate = Tools.getFormattedDate(mSelectedDate, "dd/MM/yyyy");
        String greaterDate = Tools.getFormattedDate(mSelectedDate, "dd/MM/yyyy");
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.getDefault());
        Log.d(TAG, "lessDate => " + lessDate);
        Log.d(TAG, "greaterDate => " + greaterDate);
        try {
            Date lDate = sdf.parse(lessDate + " 00:00:00");
            Date gDate = sdf.parse(greaterDate + " 23:59:59");
            Log.d(TAG, "lDate => " + lDate);
            Log.d(TAG, "gDate => " + gDate);

            Timestamp tLDate = new Timestamp(lDate);
            Timestamp tGDate = new Timestamp(gDate);
            Log.d(TAG, "tLDate => " + tLDate);
            Log.d(TAG, "tGDate => " + tGDate);
            Log.d(TAG, "tLDate.toDate() => " + tLDate.toDate());
            Log.d(TAG, "tGDate.toDate() => " + tGDate.toDate());

            // appName, companyIdStr and deviceCloudId are fields because syncData builds its write
            // paths from them. They are only set here, so sync writes rely on loadData having run.
            appName = "revo";
            if (mDataCompanyWR.getAppId() == 1) {
                appName = "revo";
            }

            companyIdStr = String.valueOf(mDataCompanyWR.getCompanyId());
            deviceCloudId = (mDataCompanyWR.getCloudId());
            // The query reads the signed-in user's logs. syncData instead writes under the user_id
            // carried by each device record.
            String userIdStr = mDataUserWR.getUserId();
            String logDate = Tools.getFormattedDate(mSelectedDate, "yyyy-MM-dd");

            // logs of the selected day, newest first by data_date_time
            mQuery = db.collection("wrs").document(appName)
                    .collection("companys").document(companyIdStr)
                    .collection("devices").document(deviceCloudId)
                    .collection("users").document(userIdStr)
                    .collection("logs").document(logDate)
                    .collection("data")
                    .orderBy("data_date_time", Query.Direction.DESCENDING);

            Log.d(TAG, "mQuery => " + mQuery);
        } catch (Exception ex) {
            ex.printStackTrace();
            failureData(1);
        }
    }

    /**
     * Starts the screen for a result without extras, so initData finds no clickFrom.
     */
    public static void navigate(Activity activity, int requestCode) {
        Intent mIntentDetail = new Intent(activity, WRLogOfflineModeActivity.class);
        activity.startActivityForResult(mIntentDetail, requestCode);
    }

    private void refreshData() {
        Log.d(TAG, "refreshData");
        setLytNoData(false);
        setLytNoInternet(false);
        loadData();
        // The query is rebuilt for the current mSelectedDate and swapped into the adapter.
        mAdapter.setQuery(mQuery);
    }

    private void setupRecyclerView() {
        mAdapter = new WRLogOfflineModeAdapter(mQuery, this, mDataUserWR, mDataDeviceWR, mDataCompanyWR) {
            @Override
            protected void onDataChanged() {
                ZalmedorApplication.getInstance().stopProgressDialog(WRLogOfflineModeActivity.this, progressDialog);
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
                Snackbar.make(findViewById(android.R.id.content), "Error: check logs for info.",
                        Snackbar.LENGTH_LONG).show();
                failureData(1);
            }
        };

        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.setAdapter(mAdapter);
    }

    private void showDialogDate() {
        fragmentManager = getSupportFragmentManager();
        // Clears every earlier back-stack entry, so only one date dialog is ever stacked.
        fragmentManager.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);

        FragmentDialogDate mDialogFragment = new FragmentDialogDate();
        // set title
        mDialogFragment.setTitle(getString(R.string.choose_date));
        mDialogFragment.setType(3);
        mDialogFragment.setMode(2);
        mDialogFragment.setRequestCode(0);
        // Passes the same history limit that sets dateLimit for syncing.
        mDialogFragment.setLastDateMinus(mFilterDateHistoryLimitWR);
        transaction = fragmentManager.beginTransaction();
        // animation enter, exit
        transaction.setCustomAnimations(R.anim.anim_dialog_in, R.anim.anim_dialog_out);
        transaction.add(android.R.id.content, mDialogFragment).addToBackStack(null).commit();
        mDialogFragment.setOnCallbackResult(new FragmentDialogDate.CallbackResult() {
            @Override
            public void sendResult(int requestCode, Date result) {
                // Only request code 0, the code set above, updates the filter.
                if (requestCode == 0) {
                    mSelectedDate = result;
                    mFilter = 1;
                    mDate = Tools.getFormattedDate(result, "yyyy-MM-dd");
                    mStrDate = Tools.getFormattedDate(result, "dd MMM yyyy");
                    checkFilter(1);
                    // The list is not reloaded here. dismissFragment reloads it when this flag is
                    // 1.
                    mClickDate = 1;
                }
            }
        });
        mDialogFragment.setOnCallbackDismiss(new FragmentDialogDate.CallbackDismiss() {
            @Override
            public void dismiss() {
                dismissFragment();
            }
        });
    }

    /**
     * ConnectTask calls this from its own thread, so the work is posted to the UI thread.
     * Cancelling the countdown means onFinish never runs, so after a failed connect no further
     * round is scheduled.
     */
    public void breakSocket() {
        Log.d(TAG, "breakSocket");
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (socket != null) {
                        connected = false;
                        socket.close();
                        pendingCommand = new JSONObject();
                        Log.d(TAG, "Disconnected");
                    }
                    countDownTimer.cancel();
                    tvCountdown.setText("");
                    tvCountdown.setVisibility(View.GONE);
                } catch (IOException e) {
                    e.printStackTrace();
                }

            }
        });
    }

    /**
     * Starts one sync round. Mode 1 sets the target and the page command, then a fresh ConnectTask
     * sends it, with the countdown as the timeout.
     */
    public void checkPing(final int mode) {
        Log.d(TAG, "checkPing");
        pingMode = mode;
        if (pingMode == 1) {
            serverIp = ipAddress;
            serverPort = port;
            // Only the first round steps back one page from the end. For example 250 records at
            // 100 per page gives index 150, then syncData moves on to 50 and 0.
            if (totalRecord == currentRecord) {
                currentRecord = currentRecord - mPagingItemPerPageWR;
            }
            // Fewer records than a page give a negative start, which is clamped to 0. For example
            // 50 records gives index 0 with count 100.
            if (currentRecord <= 0) {
                currentRecord = 0;
            }
            Log.d(TAG, "currentRecord => " + currentRecord);

            try {
                pendingCommand = new JSONObject();
                pendingCommand.put("command", "get_record_info");
                pendingCommand.put("user_id", "");
                pendingCommand.put("start_date", "");
                pendingCommand.put("end_date", "");
                pendingCommand.put("index", currentRecord);
                pendingCommand.put("count", mPagingItemPerPageWR);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            Log.d(TAG, "cmdObject => " + pendingCommand.toString());
        }

        // With no address, no timer or connection starts, so the round chain ends here.
        if (!ipAddress.isEmpty()) {
            // Cancelling first restarts the countdown at the full 15 seconds, even if a previous
            // round was still counting.
            countDownTimer.cancel();
            countDownTimer.start();
            tvCountdown.setVisibility(View.VISIBLE);
            connectThread = new Thread(new ConnectTask());
            connectThread.start();
        }
    }

    public void initToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setTitle(getString(R.string.wr_services_log));
        Tools.systemBarLolipop(this);
    }

    /**
     * Same teardown as onDestroy, followed by finish.
     */
    @Override
    public void onBackPressed() {
        Log.d(TAG, "onBackPressed");
        try {
            if (countDownTimer != null) {
                countDownTimer.cancel();
            }
            if (socket != null) {
                connected = false;
                // Closing the socket makes a blocked readLine fail, which ends ReadTask's loop.
                socket.close();
                pendingCommand = new JSONObject();
                Log.d(TAG, "Disconnected");
            }
            if (connectThread != null) {
                if (connectThread.isAlive()) {
                    connectThread.interrupt();
                }
            }

            if (readThread != null) {
                if (readThread.isAlive()) {
                    readThread.interrupt();
                }
            }

            if (writeThread != null) {
                if (writeThread.isAlive()) {
                    writeThread.interrupt();
                }
            }

            // Drops any queued checkPing, so no new connection starts after the screen is left.
            handler.removeCallbacksAndMessages(null);
        } catch (IOException e) {
            e.printStackTrace();
        }

        // stopListening detaches the query listener so no more updates reach the list.
        if (mAdapter != null) {
            mAdapter.stopListening();
        }
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The order matters: initData must fill the company and paging fields before initComponent
        // builds the query and schedules the first round.
        activityComponent().inject(this);
        setContentView(R.layout.activity_wr_log_offline_mode);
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

    /**
     * Closes the socket, stops the timer and workers, and removes queued callbacks, so no
     * checkPing or connection outlives the activity.
     */
    @Override
    protected void onDestroy() {
        Log.d(TAG, "onDestroy");
        try {
            if (countDownTimer != null) {
                countDownTimer.cancel();
            }
            if (socket != null) {
                connected = false;
                socket.close();
                pendingCommand = new JSONObject();
                Log.d(TAG, "Disconnected");
            }
            if (connectThread != null) {
                if (connectThread.isAlive()) {
                    connectThread.interrupt();
                }
            }

            if (readThread != null) {
                if (readThread.isAlive()) {
                    readThread.interrupt();
                }
            }

            if (writeThread != null) {
                if (writeThread.isAlive()) {
                    writeThread.interrupt();
                }
            }

            handler.removeCallbacksAndMessages(null);
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (mAdapter != null) {
            mAdapter.stopListening();
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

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

    /**
     * On the first start the adapter already exists, because onCreate builds it through
     * initComponent.
     */
    @Override
    public void onStart() {
        Log.d(TAG, "onStart");
        super.onStart();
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


    /**
     * Hiding the spinner comes first, so the empty layout never shows next to it.
     */
    public void setLytNoData(boolean empty) {
        setProgressBar(false);
        lytNoData.setVisibility(empty ? View.VISIBLE : View.GONE);
    }

    public void setLytNoInternet(boolean internet) {
        setProgressBar(false);
        lytNoInternet.setVisibility(internet ? View.VISIBLE : View.GONE);
    }

    public void setProgressBar(boolean loading) {
        mProgressBar.setVisibility(loading ? View.VISIBLE : View.GONE);
    }

    /**
     * The code is translated through the application's message lookup, and the progress dialog is
     * always stopped.
     */
    public void showError(String message) {
        AlerterHelper.showError(this, ZalmedorApplication.getInstance().getMessage(message));
        ZalmedorApplication.getInstance().stopProgressDialog(this, progressDialog);
    }

    /**
     * Runs off the UI thread. It opens the socket, sends the pending command and starts the
     * reader, and any failure hands off to breakSocket.
     */
    class ConnectTask implements Runnable {
        @Override
        public void run() {
            try {
                Log.d(TAG, "SERVER_IP => " + serverIp);
                Log.d(TAG, "SERVER_PORT => " + serverPort);
                socketAddress = new InetSocketAddress(serverIp, serverPort);
                socket = new Socket();
                // SO_LINGER with a zero timeout makes close reset the connection at once rather
                // than wait for unsent data.
                socket.setSoLinger(true, 0);
                // Blocks for at most connectTimeout milliseconds, 2000 by default.
                socket.connect(socketAddress, connectTimeout);

                output = new PrintWriter(socket.getOutputStream());
                input = new BufferedReader(new InputStreamReader(socket.getInputStream()));
                // Set before the reader starts, so its loop runs at least once.
                connected = true;

                // pendingCommand is read on the UI thread, where checkPing and the reset code
                // change it.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Log.d(TAG, "Connected");
                        String message = pendingCommand.toString();
                        Log.d(TAG, "message => " + message);
                        if (!message.isEmpty()) {
                            // An empty object serializes as {}. This is the case on a reconnect
                            // after a stream end, so that connection only reads.
                            if (!message.equals("{}")) {
                                writeThread = new Thread(new WriteTask(message));
                                writeThread.start();
                            }
                        }
                    }
                });

                // The reader starts right after the write is posted and may begin waiting before
                // the command is sent.
                readThread = new Thread(new ReadTask());
                readThread.start();
            } catch (ConnectException e) {
                Log.d(TAG, "ConnectException: " + e.toString());
                breakSocket();
                e.printStackTrace();
            } catch (UnknownHostException e) {
                Log.d(TAG, "UnknownHostException: " + e.toString());
                breakSocket();
                e.printStackTrace();
            } catch (NoRouteToHostException e) {
                Log.d(TAG, "NoRouteToHostException: " + e.toString());
                breakSocket();
                e.printStackTrace();
            } catch (SocketException e) {
                Log.d(TAG, "SocketException: Sorry Fail to connect " + e.toString());
                breakSocket();
                e.printStackTrace();
            } catch (IOException e) {
                Log.d(TAG, "IOException: " + e.toString());
                breakSocket();
                e.printStackTrace();
            } catch (Exception e) {
                Log.d(TAG, "Exception: " + e.toString());
                breakSocket();
                e.printStackTrace();
            }
        }

    }

    /**
     * Sends one command string on a separate thread, then clears the pending command on the UI
     * thread.
     */
    class WriteTask implements Runnable {
        private String message;

        WriteTask(String message) {
            this.message = message;
        }

        @Override
        public void run() {
            // Writes the JSON text as it is, without adding a line terminator, and flush pushes it
            // to the socket.
            output.write(message);
            output.flush();

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Log.d(TAG, "client: " + message);
                    // Clearing it means any later reconnect in this round sends nothing again.
                    pendingCommand = new JSONObject();
                }
            });
        }
    }

    /**
     * Reads replies line by line until connected is cleared, the stream ends or a read fails.
     */
    class ReadTask implements Runnable {

        @Override
        public void run() {
            while (connected) {
                try {
                    final String line = input.readLine();
                    // null means the device closed the stream. This reader opens a new connection
                    // unless the reply was already handled, and exits, leaving currentRecord and
                    // pingMode unchanged.
                    if (line != null) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Log.d(TAG, "server: " + line);

                                boolean validated = false;
                                try {
                                    // Text that is not JSON, or JSON with another command, is
                                    // ignored and the countdown keeps running.
                                    JSONObject responseObjectCheck = new JSONObject(line);
                                    String command = "";
                                    if (responseObjectCheck.has("command")) {
                                        command = responseObjectCheck.getString("command");
                                    }
                                    // Reset before the check, so syncData never sees a stale
                                    // reply.
                                    responseObject = new JSONObject();
                                    if (!command.isEmpty()) {
                                        if (command.equals("get_record_info")) {
                                            responseObject = new JSONObject(line);
                                            validated = true;
                                        }
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                                try {
                                    // A handled reply stops the timeout, stores the page and
                                    // closes the socket. The close then ends this reader's
                                    // readLine with an exception.
                                    if (validated) {
                                        countDownTimer.cancel();
                                        tvCountdown.setText("");
                                        tvCountdown.setVisibility(View.GONE);

                                        if (pingMode == 1) {
                                            syncData();
                                        }

                                        if (socket != null) {
                                            connected = false;
                                            socket.close();
                                            Log.d(TAG, "Disconnected");
                                        }
                                    }
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    } else {
                        // connection closed by the device: close it and reconnect unless the reply
                        // was already handled
                        final Socket endedSocket = socket;
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // Closes the socket captured when the stream ended, not one a
                                    // newer connection may have set.
                                    endedSocket.close();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                                // connected is false after a handled reply or a teardown, so only
                                // an unexpected end reconnects.
                                if (connected) {
                                    connectThread = new Thread(new ConnectTask());
                                    connectThread.start();
                                }
                            }
                        });
                        break;
                    }
                } catch (IOException e) {
                    // Any read failure, including the one a close from another thread causes, ends
                    // this reader.
                    e.printStackTrace();
                    break;
                }
            }
        }
    }

    /**
     * Stores one page of device logs in Firestore, moves the paging index back one page and
     * schedules the next round while budget remains.
     */
    public void syncData() {
        Log.d(TAG, "syncData");
        // Each handled reply uses up one unit of the round budget, the same as a timeout does.
        limitSync--;
        try {
            // A reply without a logs array stores nothing, but paging still advances below.
            JSONArray data = responseObject.getJSONArray("logs");
            // Walks the page from the last entry to the first. A malformed entry is skipped on its
            // own.
            for (int i = data.length() - 1; i >= 0; i--) {
                try {
                    JSONObject object = data.getJSONObject(i);
                    String logTime = object.getString("log_time");
                    String userId = object.getString("user_id");

                    // log_time is read with the pattern yyyyMMddHHmmss. That gives the day that
                    // names the Firestore document and the full timestamp stored as
                    // data_date_time.
                    DateTime date = DateTime.parse(Tools.convertDateTimeToLocalDateTime(logTime, "yyyyMMddHHmmss").toString());
                    String logDate = date.toString("yyyy-MM-dd");
                    String strDateTime = date.toString("yyyy-MM-dd HH:mm:ss");

                    SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                    Date logDateChecking = formatter.parse(logDate);

                    if (logDateChecking != null) {
                        // Keeps only logs dated on or after the cutoff. With the default -2, logs
                        // from three or more days ago are dropped.
                        if (((logDateChecking.after(dateLimit)) || logDateChecking.equals(dateLimit))) {
                            Date date1 = Tools.stringToDate(strDateTime);
                            Timestamp tDate = new Timestamp(date1);
                            String dataEncrypt = Fin.encodeData(object.toString());
                            // insert
                            docRef = db.collection("wrs").document(appName)
                                    .collection("companys").document(companyIdStr)
                                    .collection("devices").document(deviceCloudId)
                                    .collection("users").document(userId)
                                    .collection("logs").document(logDate)
                                    .collection("data").document(logTime);
                            // The document id is log_time and the write merges, so a record sent
                            // twice updates the same document. The path has the same shape as the
                            // one loadData queries.
                            Map<String, Object> mapObject = new HashMap<>();
                            mapObject.put("created_at", FieldValue.serverTimestamp());
                            mapObject.put("data_date_time", tDate);
                            mapObject.put("data", dataEncrypt);
                            // The write is not awaited and its result is not checked.
                            docRef.set(mapObject, SetOptions.merge());
                        }
                    }
                } catch (JSONException | ParseException e) {
                    e.printStackTrace();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Continuing the 250-record example: 150 becomes 50, then 50 becomes -50.
        currentRecord = currentRecord - mPagingItemPerPageWR;
        Log.d(TAG, "currentRecord 1 => " + currentRecord);
        // A start of -100 or lower means the first record was already covered by a page that
        // started at 0.
        if ((currentRecord) < 0) {
            // A remainder under one page, such as -50, becomes 0 so the last request starts at the
            // first record.
            if ((currentRecord + mPagingItemPerPageWR) > 0) {
                currentRecord = 0;
            }
        }
        Log.d(TAG, "currentRecord 2 => " + currentRecord);
        // The chain stops once the index is negative or the budget is spent. For example, after
        // the page at 0 the index becomes -100 and no further round is posted.
        if (currentRecord >= 0 && limitSync > 0) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    checkPing(1);
                }
            }, 2000);
        }
    }
}
