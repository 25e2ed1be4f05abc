/*
 * Shows the users stored in Firestore for the current company and device, and refreshes that store
 * from a TCP server whose address and port come from the saved company data. onCreate reads the
 * saved company, device and user data, binds the views and builds a Firestore query ordered by
 * user_id, which feeds a live list adapter. Two seconds later checkPing opens a socket on a
 * background thread; a writer thread sends a get_userlist command and a reader thread hands each
 * reply line to the UI thread. syncData writes each reply to Firestore and counts the users
 * received against the device's user total; while the count is short it asks again, and once the
 * total is reached it deletes stored users that were not received. A 15-second countdown covers
 * each attempt, and the socket, threads, timer and handler callbacks are torn down on back press
 * and in onDestroy.
 */
package com.zalmedor.io.ui.wr.modules.user;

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

import androidx.annotation.NonNull;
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
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.Timestamp;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.FieldValue;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;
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
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.joda.time.DateTime;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WRUserOfflineModeActivity extends BaseActivity {
    private static final String TAG = WRUserOfflineModeActivity.class.getSimpleName();
    public static String KEY_DATA = "com.zalmedor.io.data.KEY_DATA";


    /**
     * loadData fills these three path parts, and syncData reuses them to build the same Firestore
     * path, so loadData must run before any reply is synced.
     */
    String appRoot = "";
    String companyDocId = "";
    String deviceCloudId = "";

    /**
     * Set by initData to the local day parsed back from its yyyy-MM-dd form.
     */
    DateTime today;

    private Toolbar toolbar;
    private ActionBar actionBar;
    private AppBarLayout appBarLayout;
    private FragmentTransaction transaction;
    private FragmentManager fragmentManager;
    ProgressDialog progressDialog;

    private int mType = 0;
    private int mUserType = 2;
    private int mDateOption = 0;
    private RecyclerView mRecyclerView;
    private WRUserOfflineModeAdapter mAdapter;
    private ProgressBar mProgressBar;
    private LinearLayout lytNoData;
    private LinearLayout lytNoInternet;
    private Button btnRetry;
    private Bundle mBundle;

    private Query mQuery;
    private FirebaseFirestore db;
    private PreferencesHelper mPreferencesHelper;
    private DataCompanyWR mDataCompanyWR;
    private DataDeviceWR mDataDeviceWR;
    private DataUserWR mDataUserWR;
    private int mFilterDateRangeMaxLimitWR = 3;
    /**
     * Passed to the date dialog through setLastDateMinus.
     */
    private int mFilterDateHistoryLimitWR = -2;
    private int mPagingItemPerPageWR = 100;
    /**
     * The day that loadData turns into day bounds; checkFilter(0) resets it to the current moment.
     */
    private Date mSelectedDate = new Date();
    private Integer mFilter = 0;
    private String mDate = "";
    private String mStrDate = "";
    /**
     * Set to 1 when a date is picked, so the list refreshes once the date dialog is dismissed;
     * dismissFragment sets it back to 0.
     */
    private Integer mClickDate = 0;
    private TextView tvFilter;
    private ImageView imgClearFilter;
    private ImageView imgFilter;
    private ImageView imgFilterDetail;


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
    private String mSerialNumber = "";
    private String mCloudId = "";

    /**
     * Milliseconds allowed for socket.connect only; no read timeout is set, so readLine blocks
     * until a line arrives or the socket closes.
     */
    int socketTimeout = 2000;
    Socket socket;
    InetSocketAddress serverAddress;

    Thread connectThread = null;
    Thread readThread = null;
    Thread writeThread = null;

    TextView countdownView;

    private BufferedReader input;
    private PrintWriter output;
    String serverIp;
    int serverPort;
    /**
     * Shared by the UI thread and the reader thread: the read loop runs while it is true, and a
     * stream that ends while it is still true triggers a reconnect.
     */
    boolean connected = false;

    /**
     * Created in initComponent; each checkPing restarts it, and a get_userlist reply, breakSocket
     * or leaving the screen cancels it.
     */
    CountDownTimer connectionTimer;

    /**
     * Command sent right after a connection opens; it is sent only when it is not the empty object
     * "{}", and it is cleared after sending or on disconnect.
     */
    JSONObject pendingCommand = new JSONObject();
    /**
     * Holds the last get_userlist reply; every line the reader handles first resets it to an empty
     * object.
     */
    JSONObject serverResponse = new JSONObject();
    /**
     * 1 is the only value used here; it makes checkPing build get_userlist, lets a reply reach
     * syncData and lets a timeout retry.
     */
    int requestType = 1;

    DocumentReference userDocument;
    Handler handler = new Handler();
    /**
     * totalRecord is the device's user count from initData, and currentRecord counts user entries
     * synced so far; neither is reset here, so retries stop for good once currentRecord reaches
     * totalRecord.
     */
    int totalRecord = 0;
    int currentRecord = 0;
    /**
     * Every user_id written during this screen's life; the cleanup in syncData keeps only stored
     * documents whose user_id is in it.
     */
    private final Set<String> syncedUserIds = new HashSet<>();

    public WRUserOfflineModeActivity() {
    }

    /**
     * 1 shows the picked date text (mStrDate), shows the clear icon and tints the filter icon; any
     * other value drops the filter, resets mSelectedDate to now and shows the "today" text.
     */
    private void checkFilter(Integer filter) {
        Integer filterOn = 1;
        if (filter.equals(filterOn)) {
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
     * Called when the date dialog is dismissed: returns false when no fragment manager was set up
     * by showDialogDate or no fragment is attached, otherwise clears the back stack and detaches
     * the first fragment.
     */
    private boolean dismissFragment() {
        if (fragmentManager == null) {
            return false;
        }

        List<Fragment> fragments = fragmentManager.getFragments();
        if (fragments == null || fragments.size() == 0) {
            return false;
        }

        // Queues one pop for each back stack entry present when the loop starts.
        for (int i = 0; i < fragmentManager.getBackStackEntryCount(); i++) {
            fragmentManager.popBackStack();
        }
        transaction = fragmentManager.beginTransaction();
        transaction.setCustomAnimations(R.anim.anim_dialog_in, R.anim.anim_dialog_out);
        // Detaches the first fragment in the manager's list, which is the dialog added in
        // showDialogDate when it is the only one.
        transaction.detach(fragments.get(0)).commit();

        // A date chosen in the dialog only takes effect here, after the dialog closes; the flag is
        // cleared so the next dismiss without a new pick does not reload.
        if (mClickDate.equals(1)) {
            refreshData();
            mClickDate = 0;
        }

        return true;
    }

    /**
     * Always shows the error for code "IO_APK_0"; state 1 also stops the progress dialog and swaps
     * the list area for the no-internet layout with its retry button.
     */
    private void failureData(Integer state) {
        showError("IO_APK_0");

        if (state.equals(1)) {
            ZalmedorApplication.getInstance().stopProgressDialog(this, progressDialog);
            setLytNoInternet(true);
            setProgressBar(false);
        }
    }

    private void filterDetail() {
        showDialogDate();
    }

    private void initComponent() {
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
        countdownView = findViewById(R.id.tv_countdown);
        countdownView.setText("");
        countdownView.setVisibility(View.GONE);

        // Runs 15000 ms with a tick every 1000 ms, so about 15 ticks per connection attempt.
        connectionTimer = new CountDownTimer(15000, 1000) {

            public void onTick(long millisUntilFinished) {
                // Example: 14000 ms left gives 0 minutes and 14 seconds, so "(00:14)"; this text
                // is only logged, and the view shows the fixed processing string set below.
                String text = String.format(Locale.getDefault(), "(%02d:%02d)",
                        TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished) % 60,
                        TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) % 60);
                Log.d(TAG, "onTick => " + text);
                try {
                    text = getString(R.string.wr_connection_processing);
                    countdownView.setText(text);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // A timeout closes the socket with connected cleared first, so the reader does not
            // treat the close as a stream end and reconnect.
            public void onFinish() {
                Log.d(TAG, "Timeout");
                try {
                    if (socket != null) {
                        connected = false;
                        socket.close();
                        Log.d(TAG, "Disconnected");
                    }
                    countdownView.setText("");
                    countdownView.setVisibility(View.GONE);

                    // Retries two seconds later only for user-list requests that have not yet
                    // received every user; for example, with totalRecord 250 and currentRecord 100
                    // a new checkPing(1) is posted.
                    if (requestType == 1 && currentRecord < totalRecord) {
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                checkPing(1);
                            }
                        }, 2000);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        };

        btnRetry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refreshData();
            }
        });

        imgClearFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Drops the date filter first, so the reload below uses today's date.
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

        // Called last, because it loads data into the adapter and starts the connection, both of
        // which use the views bound above.
        initFirestore();
    }

    /**
     * Reads the saved company, device and user data and copies the connection settings into
     * fields; any exception is only printed, so fields it did not reach keep their defaults, such
     * as an empty ipAddress that makes checkPing skip connecting.
     */
    private void initData() {
        try {
            mPreferencesHelper = new PreferencesHelper(getApplicationContext());
            // Manage Company WR
            // -----------------
            mDataCompanyWR = Fin.getDataCompanyWR(mPreferencesHelper);
            // Manage Device WR
            // ----------------
            mDataDeviceWR = Fin.getDataDeviceWR(mPreferencesHelper);
            // Manage User WR
            // --------------
            mDataUserWR = Fin.getDataUserWR(mPreferencesHelper);

            // region GET BUNDLE
            // -----------------

            mBundle = getIntent().getExtras();

            if (mBundle != null && mBundle.size() > 0) {
                String clickFrom = mBundle.getString("clickFrom");
                Log.d(TAG, "initData clickFrom => " + clickFrom);
            }
            // endregion

            // region CONFIG
            appId = mDataCompanyWR.getAppId();
            ipAddress = mDataCompanyWR.getIpAddress();
            port = mDataCompanyWR.getPort();
            endPoint = "http://" + ipAddress + ":" + port + "/";

            Log.d(TAG, "appId => " + appId);
            Log.d(TAG, "ipAddress => " + ipAddress);
            Log.d(TAG, "port => " + port);
            Log.d(TAG, "endPoint => " + endPoint);

            ipAddressTemp = ipAddress;
            portTemp = port;
            endPointTemp = "http://" + ipAddressTemp + ":" + portTemp + "/";

            // The socket always connects to serverIp and serverPort, which start as the company
            // address and port; checkPing(1) sets them again to the same values.
            serverIp = ipAddress;
            serverPort = port;

            Log.d(TAG, "SERVER_IP => " + serverIp);
            Log.d(TAG, "SERVER_PORT => " + serverPort);

            // Null serial number or cloud id become empty strings so later string use does not
            // meet null.
            mSerialNumber = mDataCompanyWR.getSerialNumber() == null? "" : mDataCompanyWR.getSerialNumber();
            mCloudId = mDataCompanyWR.getCloudId() == null? "" : mDataCompanyWR.getCloudId();
            Log.d(TAG, "mSerialNumber => " + mSerialNumber);
            Log.d(TAG, "mCloudId => " + mCloudId);

            // The number of users the device is expected to hold; syncData compares its running
            // count against it to decide between asking again and cleaning up.
            totalRecord = mDataDeviceWR.getUsers();
            Log.d(TAG, "totalRecord => " + totalRecord);

            DateTime dtToday = Tools.getLocalDateTime();
            today = DateTime.parse(Tools.convertDateTimeToLocalDateTime(dtToday.toString("yyyy-MM-dd"), "yyyy-MM-dd").toString());
            Log.d(TAG, "dtToday => " + today);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The order matters: checkFilter(0) resets the date, loadData builds mQuery, and
     * setupRecyclerView needs that query for the adapter; the first connection is then posted two
     * seconds later on the handler, which onBackPressed and onDestroy clear.
     */
    private void initFirestore() {
        // Initialize Firestore
        db = FirebaseFirestore.getInstance();
        checkFilter(0);
        loadData();
        setupRecyclerView();

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                checkPing(1);
            }
        }, 2000);
    }

    /**
     * Shows progress, then builds mQuery; any failure, such as a null company record or an
     * unparsable date, ends in failureData(1), which shows the no-internet layout.
     */
    private void loadData() {
        ZalmedorApplication.getInstance().showProgressDialog(progressDialog);
        setProgressBar(true);
        String lessDate = Tools.getFormattedDate(mSelectedDate, "dd/MM/yyyy");
        String greaterDate = Tools.getFormattedDate(mSelectedDate, "dd/MM/yyyy");

        // Both day strings are the same selected day; adding 00:00:00 and 23:59:59 gives its first
        // and last second in the device's time zone.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.getDefault());

        Log.d(TAG, "lessDate => " + lessDate);
        Log.d(TAG, "greaterDate => " + greaterDate);

        try {
            Date lDate = simpleDateFormat.parse(lessDate + " 00:00:00");
            Date gDate = simpleDateFormat.parse(greaterDate + " 23:59:59");

            Log.d(TAG, "lDate => " + lDate);
            Log.d(TAG, "gDate => " + gDate);

            Timestamp tLDate = new Timestamp(lDate);
            Timestamp tGDate = new Timestamp(gDate);

            Log.d(TAG, "tLDate => " + tLDate);
            Log.d(TAG, "tGDate => " + tGDate);
            Log.d(TAG, "tLDate.toDate() => " + tLDate.toDate());
            Log.d(TAG, "tGDate.toDate() => " + tGDate.toDate());

            appRoot = "revo";
            if (mDataCompanyWR.getAppId() == 1) {
                appRoot = "revo";
            }

            companyDocId = String.valueOf(mDataCompanyWR.getCompanyId());
            deviceCloudId = mDataCompanyWR.getCloudId();
            mDataUserWR.getUserId();
            Tools.getFormattedDate(mSelectedDate, "yyyy-MM-dd");

            // Path wrs/{appRoot}/companys/{companyId}/devices/{cloudId}/users, ordered by user_id
            // ascending with no date condition; syncData writes into this same collection, so the
            // live list shows synced users as they arrive.
            mQuery = db.collection("wrs")
                    .document(appRoot)
                    .collection("companys")
                    .document(companyDocId)
                    .collection("devices")
                    .document(deviceCloudId)
                    .collection("users")
                    .orderBy("user_id", Query.Direction.ASCENDING);

            Log.d(TAG, "mQuery => " + mQuery);

        } catch (Exception e) {
            e.printStackTrace();
            failureData(1);
        }
    }

    /**
     * Starts this screen for a result under the caller's request code; the activity returns no
     * result data itself.
     */
    public static void navigate(Activity activity, int requestCode) {
        Intent intent = new Intent(activity, WRUserOfflineModeActivity.class);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Hides the empty and no-internet layouts, rebuilds mQuery, then hands it to the adapter;
     * mAdapter must already exist, which initFirestore ensures before any button or menu can
     * trigger this.
     */
    private void refreshData() {
        Log.d(TAG, "refreshData");
        setLytNoData(false);
        setLytNoInternet(false);
        loadData();
        // Must follow loadData, since loadData replaces mQuery with a new object and the adapter
        // would otherwise keep the old query.
        mAdapter.setQuery(mQuery);
    }

    /**
     * Overrides the adapter's data and error hooks so the progress dialog, progress bar and empty
     * layout follow the query results.
     */
    private void setupRecyclerView() {
        mAdapter = new WRUserOfflineModeAdapter(mQuery, this, mDataUserWR, mDataDeviceWR, mDataCompanyWR) {
            @Override
            protected void onDataChanged() {
                ZalmedorApplication.getInstance().stopProgressDialog(WRUserOfflineModeActivity.this, progressDialog);
                setProgressBar(false);

                // An empty result hides the list and shows the no-data layout; any item shows the
                // list again.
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
                // A query error shows a short Snackbar and then the same failure layout as a load
                // failure.
                Snackbar.make(findViewById(android.R.id.content), "Error: check logs for info.", Snackbar.LENGTH_LONG).show();
                failureData(1);
            }
        };

        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.setAdapter(mAdapter);
        // Tapping a user row opens the detail screen with that row's record; sourceId is not used
        // here.
        mAdapter.setOnItemClickListenerDetail(new WRUserOfflineModeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, WRUserRecordsData wr, int sourceId) {
                WRUserOfflineModeDetailActivity.navigate(WRUserOfflineModeActivity.this, wr);
            }
        });
    }

    /**
     * Opens the date picker as a fragment over the whole content view; the picked date is applied
     * only when the dialog is dismissed, through dismissFragment.
     */
    private void showDialogDate() {
        Integer requestCode = 0;
        Integer dateModeEqualOrLessThanToday = 2;
        Integer dateTypeOfDate = 3;

        fragmentManager = getSupportFragmentManager();
        // Pops every back stack entry at once, so at most one date dialog is on the stack.
        fragmentManager.popBackStackImmediate((String)null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        FragmentDialogDate fdd = new FragmentDialogDate();
        fdd.setTitle(getString(R.string.choose_date));
        fdd.setType(dateTypeOfDate);
        fdd.setMode(dateModeEqualOrLessThanToday);
        fdd.setRequestCode(requestCode);
        // mFilterDateHistoryLimitWR is -2, passed unchanged to the dialog.
        fdd.setLastDateMinus(mFilterDateHistoryLimitWR);
        transaction = fragmentManager.beginTransaction();
        transaction.setCustomAnimations(R.anim.anim_dialog_in, R.anim.anim_dialog_out);
        transaction.add(android.R.id.content, fdd).addToBackStack((String)null).commit();
        // The callback is set after commit; commit runs later on the main thread, so the dialog
        // has both callbacks before it is shown.
        fdd.setOnCallbackResult(new FragmentDialogDate.CallbackResult() {
            public void sendResult(int requestCode, Date date) {
                Integer responseSuccess = 0;

                // Result code 0 means a date was chosen; the date is kept in three forms (Date,
                // yyyy-MM-dd and dd MMM yyyy) and mClickDate marks that a reload is due.
                if (requestCode == responseSuccess) {
                    mSelectedDate = date;
                    mFilter = 1;
                    mDate = Tools.getFormattedDate(date, "yyyy-MM-dd");
                    mStrDate = Tools.getFormattedDate(date,"dd MMM yyyy");
                    checkFilter(1);
                    mClickDate = 1;
                }
            }
        });
        // Dismissing always goes through dismissFragment, which removes the fragment and reloads
        // if a date was picked.
        fdd.setOnCallbackDismiss(new FragmentDialogDate.CallbackDismiss() {
            public void dismiss() {
                dismissFragment();
            }
        });
    }

    /**
     * Called from the connect thread when a connection fails; the work runs on the UI thread
     * because it touches countdownView and connectionTimer.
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
                    // Cancelling the timer here means onFinish does not run, so a failed connect
                    // posts no retry of its own.
                    connectionTimer.cancel();
                    countdownView.setText("");
                    countdownView.setVisibility(View.GONE);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Starts one request cycle: for type 1 it sets the target to the company address and the
     * command to get_userlist, then restarts the countdown and connects on a new thread.
     */
    public void checkPing(int requestType) {
        Log.d(TAG, "checkPing");
        this.requestType = requestType;

        if (this.requestType == 1) {
            serverIp = ipAddress;
            serverPort = port;

            try {
                pendingCommand = new JSONObject();
                pendingCommand.put("command", "get_userlist");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            Log.d(TAG, "cmdObject => " + pendingCommand.toString());
        }

        // With an empty address nothing connects and no timer starts, so no retry is scheduled
        // either.
        if (!ipAddress.isEmpty()) {
            // cancel before start makes a second checkPing restart the countdown from 15 seconds
            // instead of starting a second timer.
            connectionTimer.cancel();
            connectionTimer.start();
            countdownView.setVisibility(View.VISIBLE);
            // The connect runs on its own thread because Android does not allow network calls on
            // the main thread.
            connectThread = new Thread(new WRUserOfflineModeActivity.ConnectRunnable());
            connectThread.start();
        }
    }

    /**
     * Home-as-up is enabled, and onOptionsItemSelected maps that button to onBackPressed.
     */
    public void initToolbar() {
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(this.toolbar);
        this.actionBar = this.getSupportActionBar();
        this.actionBar.setDisplayHomeAsUpEnabled(true);
        this.actionBar.setHomeButtonEnabled(true);
        this.actionBar.setTitle(this.getString(R.string.wr_services_user));
        Tools.systemBarLolipop(this);
    }

    /**
     * Tears down in order: timer, socket, the three threads and pending handler callbacks; if
     * socket.close throws, the remaining steps in the try are skipped, but the adapter still stops
     * listening before the activity finishes.
     */
    public void onBackPressed() {
        Log.d(TAG, "onBackPressed");
        try {
            if (this.connectionTimer != null) {
                this.connectionTimer.cancel();
            }

            if (this.socket != null) {
                this.connected = false;
                // connected is cleared before close so the reader, whose readLine then fails,
                // exits without reconnecting.
                this.socket.close();
                this.pendingCommand = new JSONObject();
                Log.d(TAG, "Disconnected");
            }

            if (this.connectThread != null && this.connectThread.isAlive()) {
                this.connectThread.interrupt();
            }

            if (this.readThread != null && this.readThread.isAlive()) {
                this.readThread.interrupt();
            }

            if (this.writeThread != null && this.writeThread.isAlive()) {
                this.writeThread.interrupt();
            }

            // Removes any checkPing posted two seconds ahead, so no connection starts after
            // leaving.
            handler.removeCallbacksAndMessages(null);
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (this.mAdapter != null) {
            this.mAdapter.stopListening();
        }

        this.finish();
    }

    /**
     * initData must run before initComponent, because initComponent loads data and connects using
     * the company, device and user data read by initData; the layout must be set before
     * initToolbar and initComponent look up views.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.activityComponent().inject(this);
        this.setContentView(R.layout.activity_wr_user_offline_mode);
        this.initData();
        this.initToolbar();
        this.initComponent();
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        this.getMenuInflater().inflate(R.menu.menu_activity_offline_mode, menu);
        return true;
    }

    /**
     * Repeats the teardown of onBackPressed for the case where the activity ends without a back
     * press.
     */
    protected void onDestroy() {
        Log.d(TAG, "onDestroy");
        try {
            if (this.connectionTimer != null) {
                this.connectionTimer.cancel();
            }

            if (this.socket != null) {
                this.connected = false;
                this.socket.close();
                this.pendingCommand = new JSONObject();
                Log.d(TAG, "Disconnected");
            }

            if (this.connectThread != null && this.connectThread.isAlive()) {
                this.connectThread.interrupt();
            }

            if (this.readThread != null && this.readThread.isAlive()) {
                this.readThread.interrupt();
            }

            if (this.writeThread != null && this.writeThread.isAlive()) {
                this.writeThread.interrupt();
            }

            handler.removeCallbacksAndMessages(null);
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (this.mAdapter != null) {
            this.mAdapter.stopListening();
        }

        super.onDestroy();
    }

    /**
     * Home behaves like back; the refresh action reloads the Firestore list only and does not
     * contact the server.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()) {
            case android.R.id.home:
                this.onBackPressed();
                return true;
            case R.id.action_refresh:
                refreshData();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * The adapter exists after onCreate, so on a normal start it begins listening to mQuery here;
     * onStop stops it again.
     */
    public void onStart() {
        Log.d(TAG, "onStart");
        super.onStart();
        if (this.mAdapter != null) {
            this.mAdapter.startListening();
        }
    }

    public void onStop() {
        Log.d(TAG, "onStop");
        super.onStop();
        if (this.mAdapter != null) {
            this.mAdapter.stopListening();
        }
    }

    /**
     * Both layout setters hide the progress bar first, so a result state never shows next to the
     * spinner.
     */
    public void setLytNoData(boolean isNoData) {
        this.setProgressBar(false);
        this.lytNoData.setVisibility(isNoData ? View.VISIBLE : View.GONE);
    }

    public void setLytNoInternet(boolean isNoInternet) {
        this.setProgressBar(false);
        this.lytNoInternet.setVisibility(isNoInternet ? View.VISIBLE : View.GONE);
    }

    public void setProgressBar(boolean active) {
        this.mProgressBar.setVisibility(active ? View.VISIBLE : View.GONE);
    }

    /**
     * Message is a code looked up through the application's message table before it is shown; the
     * progress dialog is stopped as well.
     */
    public void showError(String Message) {
        AlerterHelper.showError(this, ZalmedorApplication.getInstance().getMessage(Message));
        ZalmedorApplication.getInstance().stopProgressDialog(this, progressDialog);
    }

    /**
     * Stores each user from the last get_userlist reply under its user_id in Firestore, then,
     * once all replies are in, removes stored users missing from them.
     */
    public void syncData() {
        Log.d(TAG, "syncData");

        try {
            // A reply without user_list throws here, and the catch below skips the whole write and
            // cleanup; the retry check after the catch still runs.
            JSONArray userList = serverResponse.getJSONArray("user_list");
            JSONObject data;

            int card;
            int fingers;
            int pwd;
            String sUserId;
            String userName;
            String encodedData;

            for (int i = 0; i < userList.length(); i++) {
                data = userList.getJSONObject(i);
                Log.d(TAG, "data => " + data);

                // Missing card, fingers or pwd counts are stored as 0, and a missing user_name as
                // an empty string.
                card = data.has("card") ? data.getInt("card") : 0;
                fingers = data.has("fingers") ? data.getInt("fingers") : 0;
                pwd = data.has("pwd") ? data.getInt("pwd") : 0;
                // user_id is required: if an entry lacks it, getString throws, the loop stops, and
                // that entry and the ones after it are neither written nor counted.
                sUserId = data.getString("user_id");
                userName = data.has("user_name") ? data.getString("user_name") : "";
                // The whole entry, as JSON text, is stored in encoded form under "data" next to
                // the separate fields.
                encodedData = Fin.encodeData(data.toString());

                // The document id is the user_id, so the same user arriving in a later reply
                // overwrites the same document instead of adding a new one.
                userDocument = db.collection("wrs")
                        .document(appRoot)
                        .collection("companys")
                        .document(companyDocId)
                        .collection("devices")
                        .document(deviceCloudId)
                        .collection("users")
                        .document(sUserId);

                Map<String, Object> dataUserDocument = new HashMap<>();
                // The server sets this timestamp at write time; because it is in every merge, each
                // sync replaces it with the latest write time.
                dataUserDocument.put("created_at", FieldValue.serverTimestamp());
                dataUserDocument.put("card", card);
                dataUserDocument.put("fingers", fingers);
                dataUserDocument.put("pwd", pwd);
                dataUserDocument.put("user_id", sUserId);
                dataUserDocument.put("user_name", userName);
                dataUserDocument.put("data", encodedData);
                // Merge writes only the fields listed and keeps any other fields already in the
                // document; the write is not awaited.
                userDocument.set(dataUserDocument, SetOptions.merge());
                // The set ignores repeat user_ids, but currentRecord counts every entry, so a user
                // sent twice counts twice toward totalRecord.
                syncedUserIds.add(sUserId);
                currentRecord++;
            }

            // Delete stored users that are no longer in the device's user list
            if (currentRecord >= totalRecord) {
            // Runs once the count reaches the total; for example, with totalRecord 250 and replies
            // of 100, the third reply makes currentRecord 300, which is at least 250, so the
            // stored users are read and the ones not received are deleted.
            db.collection("wrs")
                    .document(appRoot)
                    .collection("companys")
                    .document(companyDocId)
                    .collection("devices")
                    .document(deviceCloudId)
                    .collection("users")
                    .get()
                    .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                        @Override
                        public void onComplete(@NonNull Task<QuerySnapshot> task) {
                            if (task.isSuccessful()) {
                                for (QueryDocumentSnapshot document : task.getResult()) {
                                    // A document is kept if its user_id is in syncedUserIds from
                                    // any reply or in the current reply's list.
                                    String sUserId = document.getString("user_id");
                                    boolean isRemoved = !syncedUserIds.contains(sUserId);
                                    String sServerUserId;

                                    try {
                                        // A stored document is kept only when its user_id came
                                        // in one of the replies. A document with no user_id never
                                        // matches and is deleted.
                                        for (int i = 0; i < userList.length(); i++) {
                                            sServerUserId = userList.getJSONObject(i).getString("user_id");
                                            if (sUserId != null && sUserId.equals(sServerUserId)) {
                                                isRemoved = false;
                                            }
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }

                                    // The delete is started without waiting for or checking its
                                    // result.
                                    if (isRemoved) {
                                        document.getReference().delete();
                                    }
                                }
                            }
                        }
                    });
            }
        } catch (JSONException e) {
            // JSON errors are only printed; entries written before the error stay written and
            // counted.
            e.printStackTrace();
        }

        Log.d(TAG, "totalRecord => " + totalRecord);
        Log.d(TAG, "currentRecord => " + currentRecord);

        // While users are still missing, the same get_userlist command is sent again two seconds
        // later; for example, 100 of 250 received leads to another request.
        if (currentRecord < totalRecord) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    checkPing(1);
                }
            }, 2000);
        }
    }

    /**
     * Opens the socket to serverIp and serverPort, then starts the writer for pendingCommand and a
     * reader for replies; every failure goes to breakSocket.
     */
    class ConnectRunnable implements Runnable {
        ConnectRunnable() {
        }

        public void run() {
            try {
                Log.d(TAG, "SERVER_IP => " + serverIp);
                Log.d(TAG, "SERVER_PORT => " + serverPort);
                serverAddress = new InetSocketAddress(serverIp, serverPort);
                socket = new Socket();
                // Linger on with 0 seconds makes close drop unsent data and reset the connection
                // at once instead of waiting.
                socket.setSoLinger(true, 0);
                // Waits at most socketTimeout (2000 ms) for the connection.
                socket.connect(serverAddress, socketTimeout);
                output = new PrintWriter(socket.getOutputStream());
                input = new BufferedReader(new InputStreamReader(socket.getInputStream()));
                connected = true;
                // The command is read on the UI thread, where checkPing, WriteRunnable and
                // breakSocket also change pendingCommand.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Log.d(TAG, "Connected");
                        String message = pendingCommand.toString();
                        Log.d(TAG, "message => " + message);
                        // An empty JSONObject prints as "{}", so only a command with content is
                        // sent.
                        if (!message.isEmpty() && !message.equals("{}")) {
                            writeThread = new Thread(new WRUserOfflineModeActivity.WriteRunnable(message));
                            writeThread.start();
                        }
                    }
                });
                // The reader starts right after the write is posted, so it may begin waiting
                // before the command is sent.
                readThread = new Thread(new WRUserOfflineModeActivity.ReadRunnable());
                readThread.start();
            } catch (ConnectException connectException) {
                Log.d(TAG, "ConnectException: " + connectException.toString());
                breakSocket();
                connectException.printStackTrace();
            } catch (UnknownHostException unknownHostException) {
                Log.d(TAG, "UnknownHostException: " + unknownHostException.toString());
                breakSocket();
                unknownHostException.printStackTrace();
            } catch (NoRouteToHostException noRouteException) {
                Log.d(TAG, "NoRouteToHostException: " + noRouteException.toString());
                breakSocket();
                noRouteException.printStackTrace();
            } catch (SocketException socketException) {
                Log.d(TAG, "SocketException: Sorry Fail to connect " + socketException.toString());
                breakSocket();
                socketException.printStackTrace();
            } catch (IOException ioException) {
                Log.d(TAG, "IOException: " + ioException.toString());
                breakSocket();
                ioException.printStackTrace();
            } catch (Exception e) {
                Log.d(TAG, "Exception: " + e.toString());
                breakSocket();
                e.printStackTrace();
            }

        }
    }

    /**
     * Reads reply lines from the current socket on its own thread and handles each line on the UI
     * thread; a get_userlist reply stops the timer, is synced and closes the connection.
     */
    class ReadRunnable implements Runnable {
        ReadRunnable() {
        }

        public void run() {
            // The loop runs until another thread clears connected and closes the socket. Closing
            // makes the blocked readLine throw, the catch below logs it, and the reader then
            // exits.
            while (connected) {
                try {
                    // Blocks until the server sends a line ending in a line break, closes the
                    // stream, or the socket is closed.
                    String line = input.readLine();
                    if (line != null) {
                        // Parsing and syncing run on the UI thread, so serverResponse, requestType
                        // and the Firestore calls are only touched there.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Log.d(TAG, "server: " + line);
                                try {
                                    boolean isSynchronize = false;
                                    JSONObject dataServer = new JSONObject(line);
                                    String command = "";
                                    if (dataServer.has("command")) {
                                        command = dataServer.getString("command");
                                    }

                                    // Cleared for every line, so a line with another command
                                    // leaves an empty response and changes nothing else; the timer
                                    // keeps running for it.
                                    serverResponse = new JSONObject();

                                    // Only a reply whose command field is get_userlist ends the
                                    // request; the whole line is kept as serverResponse.
                                    if (!command.isEmpty() && command.equals("get_userlist")) {
                                        isSynchronize = true;

                                        try {
                                            serverResponse = new JSONObject(line);
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }

                                    if (isSynchronize) {
                                        // A full reply ends the attempt, so the countdown is
                                        // stopped before it can close the socket and retry on its
                                        // own.
                                        connectionTimer.cancel();
                                        countdownView.setText("");
                                        countdownView.setVisibility(View.GONE);

                                        // syncData reads serverResponse, so it must run after the
                                        // line is stored above.
                                        if (requestType == 1) {
                                            syncData();
                                        }

                                        // Clearing connected before close makes this reader exit
                                        // and keeps the stream-end branch from reconnecting;
                                        // syncData may already have posted the next checkPing.
                                        if (socket != null) {
                                            connected = false;
                                            socket.close();
                                            Log.d(TAG, "Disconnected");
                                        }
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    } else {
                        // Stream ended: close it and reconnect unless the reply was already handled
                        final Socket endedSocket = socket;
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    endedSocket.close();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                                // readLine returning null means the peer closed the stream. A new
                                // connection is opened while connected is still set, and this
                                // reader exits, so only the new ReadRunnable keeps reading.
                                if (connected) {
                                    connectThread = new Thread(new WRUserOfflineModeActivity.ConnectRunnable());
                                    connectThread.start();
                                }
                            }
                        });
                        // This reader ends here in all cases; if a reconnect happens, its own
                        // ConnectRunnable starts the next reader.
                        return;
                    }
                } catch (IOException ioException) {
                    ioException.printStackTrace();
                    return;
                }
            }
        }
    }

    /**
     * Sends one message on its own thread and then clears pendingCommand on the UI thread, so a
     * reconnect made later has nothing to send.
     */
    class WriteRunnable implements Runnable {
        private String message;

        WriteRunnable(String message) {
            this.message = message;
        }

        public void run() {
            // The message is written exactly as given, with no line break added, and flushed at
            // once.
            output.write(message);
            output.flush();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Log.d(TAG, "client: " + message);
                    pendingCommand = new JSONObject();
                }
            });

        }
    }
}
