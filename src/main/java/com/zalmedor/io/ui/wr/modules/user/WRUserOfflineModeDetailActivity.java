/*
 * Shows one user record passed in the launching intent (name, id, privilege, and whether
 * fingerprint, password and card are enrolled), then asks a device over a raw TCP socket for fresh
 * user info and merges the result into a Firestore document. onCreate runs initData (company
 * settings from preferences plus the intent record), initToolbar, then initComponent, which builds
 * the 15-second countdown and calls setupData; setupData fills the views and calls checkPing(1).
 * checkPing puts a get_user_info command into commandObject and starts ConnectTask, which opens
 * the socket, hands the command to SendTask and starts ReceiveTask. ReceiveTask passes each line
 * to the UI thread, where a get_user_info reply stops the countdown, runs syncData and closes the
 * socket. The socket, its streams, commandObject and isConnected are fields shared by the UI
 * thread and the worker threads; the countdown, breakSocket, onBackPressed and onDestroy each
 * close the socket and reset that state.
 */
package com.zalmedor.io.ui.wr.modules.user;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.zalmedor.io.R;
import com.zalmedor.io.data.local.PreferencesHelper;
import com.zalmedor.io.data.model.DataCompanyWR;
import com.zalmedor.io.data.model.DataDeviceWR;
import com.zalmedor.io.data.model.DataUserWR;
import com.zalmedor.io.data.model.WRUserRecordsData;
import com.zalmedor.io.ui.base.BaseActivity;
import com.zalmedor.io.ui.wr.modules.log.WRLogOfflineModeEmpActivity;
import com.zalmedor.io.util.AlerterHelper;
import com.zalmedor.io.util.Fin;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.SetOptions;
import com.google.gson.Gson;
import com.mikhaellopez.circularimageview.CircularImageView;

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
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class WRUserOfflineModeDetailActivity extends BaseActivity {
    private static final String TAG = WRUserOfflineModeDetailActivity.class.getSimpleName();
    /**
     * Intent extra key for the serializable WRUserRecordsData; navigate and openLog put the record
     * under it and initData reads it back.
     */
    public static String KEY_DATA = "com.zalmedor.io.data.KEY_DATA";

    // pref
    private PreferencesHelper mPreferencesHelper;

    // tool
    private ActionBar actionBar;

    // ui
    private LinearLayout lytMain;
    private TextView tvName;
    private TextView tvDeviceFingerprint;
    private ImageView imgDeviceFingerprint;
    private TextView tvDevicePassword;
    private ImageView imgDevicePasssword;
    private TextView tvDeviceCard;
    private ImageView imgDeviceCard;
    private TextView tvDevicePrivilege;
    private TextView tvPinNik;

    private CircularImageView mPhoto;

    // intent
    private Bundle mBundle;

    // firestore
    private FirebaseFirestore db;

    // var extras
    String appName = "";
    String companyId = "";
    String deviceId = "";
    /**
     * Defaults that initData overwrites from the stored company data; if that read throws before
     * they are set, ipAddress stays empty and checkPing opens no connection.
     */
    private int appId = 1;
    private String ipAddress = "";
    private int port = 8001;
    private String endPoint = "";
    private String ipAddressWifi = "";
    private boolean connectionStatus = false;
    DocumentReference documentRef;
    private Query mQuery;

    // var temp
    private String ipAddressTemp = "";
    private int portTemp = 8001;
    private String endPointTemp = "";
    private String ipAddressWifiTemp = "";
    private boolean connectionStatusTemp = false;
    /**
     * Both are normalised to an empty string when the stored company value is null.
     */
    private String mSerialNumber = "";
    private String mCloudId = "";

    // data
    private DataUserWR mDataUserWR;
    /**
     * User parsed from the device reply in syncData, kept apart from the stored user in
     * mDataUserWR.
     */
    private DataUserWR mDataUserWRTemp;
    private DataCompanyWR mDataCompanyWR;
    private DataDeviceWR mDataDeviceWR;
    /**
     * Record shown on this screen, taken from the intent; setupData, checkPing and openLog all
     * read it.
     */
    private WRUserRecordsData mData;

    // var
    private BufferedReader input;
    private PrintWriter output;
    /**
     * Host and port used by ConnectTask, copied from ipAddress and port by initData and again by
     * checkPing(1).
     */
    String serverIp;
    int serverPort;
    /**
     * Milliseconds that Socket.connect may block before failing with a timeout.
     */
    int connectTimeout = 2000;
    Thread threadConnect = null;
    Thread threadReceive = null;
    Thread threadSend = null;
    /**
     * Set true by ConnectTask only after both streams exist and cleared before every close;
     * ReceiveTask loops while it is true and openLog refuses to leave while it is true.
     */
    boolean isConnected = false;
    /**
     * Pending command: ConnectTask sends it only when it is not "{}", and SendTask resets it after
     * writing so a reconnect does not send it again.
     */
    JSONObject commandObject = new JSONObject();
    /**
     * Last get_user_info reply from the device, read by syncData.
     */
    JSONObject userInfoObject = new JSONObject();
    Socket socket;
    InetSocketAddress socketAddress;
    /**
     * Set by checkPing; only the value 1 makes a reply trigger syncData.
     */
    int pingType = 1;

    // countdown
    TextView tvCountdown;
    /**
     * Bounds each ping to 15 seconds; onFinish closes whatever socket is current.
     */
    CountDownTimer countdownTimer;

    // handler
    Handler handler = new Handler();

    /**
     * Must run after initData, because setupData reads mData and checkPing reads ipAddress, and
     * the countdown must exist before setupData since checkPing restarts it.
     */
    private void initComponent(Bundle savedInstanceState) {
        // main
        lytMain = findViewById(R.id.lyt_main);

        // detail
        mPhoto = findViewById(R.id.img_photo);
        tvName = findViewById(R.id.tv_name);
        tvPinNik = findViewById(R.id.tv_pin_nik);
        tvDevicePrivilege = findViewById(R.id.tv_device_privilege);
        tvDeviceFingerprint = findViewById(R.id.tv_device_fingerprint);
        tvDevicePassword = findViewById(R.id.tv_device_password);
        tvDeviceCard = findViewById(R.id.tv_device_card);
        imgDeviceFingerprint = findViewById(R.id.img_device_fingerprint);
        imgDevicePasssword = findViewById(R.id.img_device_password);
        imgDeviceCard = findViewById(R.id.img_device_card);

        tvCountdown = findViewById(R.id.tv_countdown);
        tvCountdown.setText("");
        tvCountdown.setVisibility(View.GONE);

        // 15000 ms total with a tick every 1000 ms, so about fifteen ticks before onFinish.
        countdownTimer = new CountDownTimer(15000, 1000) {
            @Override
            public void onFinish() {
                Log.d(TAG, "Timeout");
                try {
                    // isConnected is cleared before closing so ReceiveTask, whose pending readLine
                    // then throws, ends instead of reconnecting.
                    if(socket != null) {
                        isConnected = false;
                        socket.close();
                        Log.d(TAG, "Disconnected");
                    };

                    tvCountdown.setText("");
                    tvCountdown.setVisibility(View.GONE);
                } catch (IOException e) {
                    e.printStackTrace();
                }

            }
            @Override
            public void onTick(long millisUntilFinished) {
                // For 14000 ms left this gives "(00:14)"; the string is only logged, while the
                // label shows a fixed processing message.
                String s = String.format(Locale.getDefault(), "(%02d:%02d)",
                        TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished) % 60,
                        TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) % 60);
                Log.d(TAG, "onTick => " + s);

                try {
                    String msgCheckingConnection = getString(R.string.wr_connection_processing);
                    tvCountdown.setText(msgCheckingConnection);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };

        // helper
        initFirestore();

        // setup
        setupData();
    }

    /**
     * All steps share one try, so an exception (for example null company data) skips the rest and
     * leaves the later fields at their defaults.
     */
    private void initData() {
        try {
            mPreferencesHelper = new PreferencesHelper(getApplicationContext());

            // data
            mDataCompanyWR = Fin.getDataCompanyWR(mPreferencesHelper);
            mDataDeviceWR = Fin.getDataDeviceWR(mPreferencesHelper);
            mDataUserWR = Fin.getDataUserWR(mPreferencesHelper);

            mData = (WRUserRecordsData) getIntent().getSerializableExtra(KEY_DATA);

            // get intent
            mBundle = getIntent().getExtras();
            // clickFrom is only logged here.
            if(mBundle != null) {
                // check size
                if(mBundle.size() > 0) {
                    String clickFrom = mBundle.getString("clickFrom");
                    Log.d(TAG, "initData clickFrom => " + clickFrom);
                }
            }

            // default
            appId = mDataCompanyWR.getAppId();
            ipAddress = mDataCompanyWR.getIpAddress();
            port = mDataCompanyWR.getPort();
            endPoint = "http://" + ipAddress + ":" + port + "/";
            Log.d(TAG, "appId => " + appId);
            Log.d(TAG, "ipAddress => " + ipAddress);
            Log.d(TAG, "port => " + port);
            Log.d(TAG, "endPoint => " + endPoint);

            // default temp
            ipAddressTemp = ipAddress;
            portTemp = port;
            endPointTemp = "http://" + ipAddressTemp + ":" + portTemp + "/";

            // socket
            String SERVER_IP = ipAddress;
            int SERVER_PORT = port;
            serverIp = SERVER_IP;
            serverPort = SERVER_PORT;
            Log.d(TAG, "SERVER_IP => " + serverIp);
            Log.d(TAG, "SERVER_PORT => " + serverPort);

            // serial number and cloud id
            mSerialNumber = mDataCompanyWR.getSerialNumber() == null ? "" : mDataCompanyWR.getSerialNumber();
            mCloudId = mDataCompanyWR.getCloudId() == null ? "" : mDataCompanyWR.getCloudId();
            Log.d(TAG, "mSerialNumber => " + mSerialNumber);
            Log.d(TAG, "mCloudId => " + mCloudId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initFirestore() {
        db = FirebaseFirestore.getInstance();
    }

    private void initToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(null);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    public static void navigate(Activity activity, WRUserRecordsData obj) {
        Intent intent = new Intent(activity, WRUserOfflineModeDetailActivity.class);
        intent.putExtra(KEY_DATA, obj);
        activity.startActivity(intent);
    }

    /**
     * Counts above zero mark a credential as enrolled (green tint and yes), zero or less shows the
     * light tint and no. A null or empty name or privilege shows the not-available string. If
     * anything throws, for example with a null record, the catch leaves the layout defaults and no
     * ping is started.
     */
    private void setupData() {
        Log.d(TAG, "setupData");
        try {
            int userFinger = mData.getFingers();
            int userPassword = mData.getPwd();
            int userCard = mData.getCard();

            String userIdValue = mData.getUserId();
            String userNameValue = (mData.getUserName() != null) ? mData.getUserName() : "";
            String userPrivilegeValue = (mData.getUserPriv() != null) ? mData.getUserPriv() : "";

            // fill empty
            if(userNameValue.equals("")) {
                userNameValue = getString(R.string.not_available_initial);
            }

            // fill empty
            if(userPrivilegeValue.equals("")) {
                userPrivilegeValue = getString(R.string.not_available_initial);
            } else {
                String role = "";

                // Matching is exact and case-sensitive: "SUPERVISOR" shows the supervisor role,
                // while "manager" or "ADMIN" falls to the plain user role.
                if(userPrivilegeValue.equals("MANAGER")) {
                    role = getString(R.string.wr_user_role_manager);
                } else if(userPrivilegeValue.equals("SUPERVISOR")) {
                    role = getString(R.string.wr_user_role_supervisor);
                } else if(userPrivilegeValue.equals("OPERATOR")) {
                    role = getString(R.string.wr_user_role_operator);
                } else {
                    role = getString(R.string.wr_user_role_user);
                }
                userPrivilegeValue = role;
            }

            if(userFinger > 0) {
                imgDeviceFingerprint.setColorFilter(getResources().getColor(R.color.green_400));
                tvDeviceFingerprint.setText(getString(R.string.yes));
            } else {
                imgDeviceFingerprint.setColorFilter(getResources().getColor(R.color.background_holo_light));
                tvDeviceFingerprint.setText(getString(R.string.no));
            }

            if(userPassword > 0) {
                imgDevicePasssword.setColorFilter(getResources().getColor(R.color.green_400));
                tvDevicePassword.setText(getString(R.string.yes));
            } else {
                imgDevicePasssword.setColorFilter(getResources().getColor(R.color.background_holo_light));
                tvDevicePassword.setText(getString(R.string.no));
            }

            if(userCard > 0) {
                imgDeviceCard.setColorFilter(getResources().getColor(R.color.green_400));
                tvDeviceCard.setText(getString(R.string.yes));
            } else {
                imgDeviceCard.setColorFilter(getResources().getColor(R.color.background_holo_light));
                tvDeviceCard.setText(getString(R.string.no));
            }

            tvName.setText(userNameValue);
            tvPinNik.setText(userIdValue);
            tvDevicePrivilege.setText(userPrivilegeValue);

            // ping
            checkPing(1);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only the lyt_action_log id does anything; clicks from any other view are ignored.
     */
    public void actionGeneral(View view) {
        Log.d(TAG, "actionGeneral");
        if(view.getId() == R.id.lyt_action_log) {
            openLog();
        }
    }

    /**
     * Called from ConnectTask's catch blocks on the worker thread, so the work is posted to the UI
     * thread, where the countdown label may be changed. The timer is cancelled and the label
     * hidden even when no socket exists.
     */
    public void breakSocket() {
        Log.d(TAG, "breakSocket");
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if(socket != null) {
                        isConnected = false;
                        socket.close();
                        commandObject = new JSONObject();
                        Log.d(TAG, "Disconnected");
                    }

                    countdownTimer.cancel();
                    tvCountdown.setText("");
                    tvCountdown.setVisibility(View.GONE);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Each call starts a new ConnectTask without waiting for an earlier one. A type other than 1
     * keeps whatever command commandObject already holds.
     */
    public void checkPing(int type) {
        Log.d(TAG, "checkPing");
        pingType = type;

        if(type == 1) {
            // socket
            String SERVER_IP = ipAddress;
            int SERVER_PORT = port;
            serverIp = SERVER_IP;
            serverPort = SERVER_PORT;

            try {
                // Produces a JSON object with command get_user_info, the record's user id and
                // backup_number -1, which SendTask writes as one string.
                commandObject = new JSONObject();
                commandObject.put("command", "get_user_info");
                commandObject.put("user_id", mData.getUserId());
                commandObject.put("backup_number", -1);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            Log.d(TAG, "cmdObject => " + commandObject.toString());
        }

        // cancel followed by start resets the countdown to the full 15 seconds; with an empty
        // ipAddress nothing is sent and the label stays hidden.
        if(!ipAddress.isEmpty()) {
            countdownTimer.cancel();
            countdownTimer.start();
            tvCountdown.setVisibility(View.VISIBLE);
            // thread
            threadConnect = new Thread(new ConnectTask());
            threadConnect.start();
        }
    }

    /**
     * Closing the socket makes a blocked readLine throw, which ends ReceiveTask; the live threads
     * are then interrupted. If close throws, the later steps are skipped but finish still runs.
     */
    @Override
    public void onBackPressed() {
        Log.d(TAG, "onBackPressed");
        try {
            if(countdownTimer != null) {
                countdownTimer.cancel();
            }

            if(socket != null) {
                isConnected = false;
                socket.close();
                commandObject = new JSONObject();
                Log.d(TAG, "Disconnected");
            }

            if(threadConnect != null && threadConnect.isAlive()) {
                threadConnect.interrupt();
            }
            if(threadReceive != null && threadReceive.isAlive()) {
                threadReceive.interrupt();
            }
            if(threadSend != null && threadSend.isAlive()) {
                threadSend.interrupt();
            }
            handler.removeCallbacksAndMessages(null);
        } catch (IOException e) {
            e.printStackTrace();
        }

        finish();
    }

    /**
     * Injection runs before setContentView, and initData before initComponent, because setupData
     * depends on the record and address initData loads.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activityComponent().inject(this);
        setContentView(R.layout.activity_wr_user_offline_mode_detail);
        initData();
        initToolbar();
        initComponent(savedInstanceState);
    }

    /**
     * Repeats the onBackPressed cleanup; if both run, closing an already closed Socket has no
     * effect.
     */
    @Override
    protected void onDestroy() {
        Log.d(TAG, "onDestroy");
        try {
            if(countdownTimer != null) {
                countdownTimer.cancel();
            }

            if(socket != null) {
                isConnected = false;
                socket.close();
                commandObject = new JSONObject();
                Log.d(TAG, "Disconnected");
            }

            if(threadConnect != null && threadConnect.isAlive()) {
                threadConnect.interrupt();
            }
            if(threadReceive != null && threadReceive.isAlive()) {
                threadReceive.interrupt();
            }
            if(threadSend != null && threadSend.isAlive()) {
                threadSend.interrupt();
            }

            handler.removeCallbacksAndMessages(null);
        } catch (IOException e) {
            e.printStackTrace();
        }

        super.onDestroy();
    }

    /**
     * The Up arrow goes through onBackPressed so it gets the same socket and timer cleanup.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * While a query is in flight the user gets a warning instead. CLEAR_TOP with SINGLE_TOP reuses
     * an existing log screen in the task, clearing those above it, and passes it the same record.
     */
    public void openLog() {
        Log.d(TAG, "openLog");
        if(!isConnected) {
            Intent intent = new Intent(this, WRLogOfflineModeEmpActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.putExtra("clickFrom", "home");
            intent.putExtra(KEY_DATA, mData);
            startActivity(intent);
        } else {
            AlerterHelper.showWarning(this, getString(R.string.wr_connection_please_wait));
        }
    }

    /**
     * Runs on the UI thread after a get_user_info reply. Gson maps the whole reply onto
     * DataUserWR, and only name and privilege are refreshed; the id and enrollment icons keep the
     * intent values. A reply without a privilege throws at equals, and the catch leaves views and
     * Firestore unchanged.
     */
    public void syncData() {
        Log.d(TAG, "syncData");

        try {
            Gson gson = new Gson();
            mDataUserWRTemp = gson.fromJson(userInfoObject.toString(), DataUserWR.class);

            String userIdValue = mDataUserWRTemp.getUserId();
            String userNameValue = mDataUserWRTemp.getUserName();
            String userPrivilegeValue = mDataUserWRTemp.getUserPriv();

            String role = "";

            if(userPrivilegeValue.equals("MANAGER")) {
                role = getString(R.string.wr_user_role_manager);
            } else if(userPrivilegeValue.equals("SUPERVISOR")) {
                role = getString(R.string.wr_user_role_supervisor);
            } else if(userPrivilegeValue.equals("OPERATOR")) {
                role = getString(R.string.wr_user_role_operator);
            } else {
                role = getString(R.string.wr_user_role_user);
            }

            tvName.setText(userNameValue);
            tvDevicePrivilege.setText(role);

            // variable firestore
            appName = "revo";
            if(mDataCompanyWR.getAppId() == 1) {
                appName = "revo";
            }

            // The device document id is the stored cloud id and the user document id is the user
            // id from the reply.
            companyId = String.valueOf(mDataCompanyWR.getCompanyId());
            deviceId = mDataCompanyWR.getCloudId();

            // Path wrs/appName/companys/companyId/devices/deviceId/users/userId; for company 7 and
            // user 12 the last segments are companys/7/.../users/12.
            documentRef = db.collection("wrs")
                    .document(appName)
                    .collection("companys")
                    .document(companyId)
                    .collection("devices")
                    .document(deviceId)
                    .collection("users")
                    .document(userIdValue);

            // upsert
            Map<String, Object> data = new HashMap<>();
            data.put("user_name", userNameValue);
            data.put("user_priv", userPrivilegeValue);
            // Merge overwrites only these two fields, keeps any others and creates the document if
            // absent; the raw privilege code is stored, not the localized role. The returned task
            // has no listener, so the write finishes or fails in the background.
            documentRef.set(data, SetOptions.merge());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs on its own thread because Android forbids network writes on the main thread.
     */
    class SendTask implements Runnable {
        private String message;

        SendTask(String message) {
            this.message = message;
        }
        @Override
        public void run() {
            // No newline is appended; the message goes out exactly as commandObject serialized it.
            // PrintWriter does not throw on write errors, it only sets its error flag.
            output.write(message);
            output.flush();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Log.d(TAG, "client: " + message);
                    // Cleared on the UI thread so a later reconnect in ReceiveTask finds "{}" and
                    // sends nothing.
                    commandObject = new JSONObject();
                }
            });
        }
    }

    /**
     * Reads until isConnected is cleared or the stream ends, and each line is handed to the UI
     * thread.
     */
    class ReceiveTask implements Runnable {
        @Override
        public void run() {
            while(isConnected) {
                try {
                    // readLine() blocks until a newline-terminated line arrives, so the device
                    // must end each reply with a newline. A null result means the peer ended the
                    // stream. Closing the socket makes the pending read throw instead, and the
                    // catch below ends the loop.
                    String line = input.readLine();
                    if(line != null) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Only the length is logged, not the content.
                                Log.d(TAG, "server: " + line.length() + " chars");

                                /* parsing */
                                boolean isParsing = false;
                                String command = "";
                                try {
                                    try {
                                        // A line that is not JSON is logged and ignored; a JSON
                                        // line with another command only resets userInfoObject.
                                        JSONObject lineJson = new JSONObject(line);

                                        if(lineJson.has("command")) {
                                            command = lineJson.getString("command");
                                        }

                                        // reset
                                        userInfoObject = new JSONObject();

                                        if(!command.isEmpty()) {
                                            if(command.equals("get_user_info")) {
                                                isParsing = true;
                                                userInfoObject = new JSONObject(line);
                                            }
                                        }
                                    } catch (JSONException err){
                                        err.printStackTrace();
                                    }
                                    /* end parsing */

                                    /* result */
                                    if(isParsing) {
                                        // reset handler and view
                                        countdownTimer.cancel();
                                        tvCountdown.setText("");
                                        tvCountdown.setVisibility(View.GONE);

                                        // ping
                                        if(pingType == 1) {
                                            syncData();
                                        }

                                        if(socket != null) {
                                            // Cleared before closing so the loop ends once its
                                            // blocked read throws.
                                            isConnected = false;
                                            socket.close();
                                            Log.d(TAG, "Disconnected");
                                        }
                                    }
                                    /* end result */
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    } else {
                        // stream ended, close it and reconnect unless the reply was already handled
                        final Socket endedSocket = socket;
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    endedSocket.close();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                                // Reconnects only if no reply was handled and no timeout or
                                // breakSocket happened; the still-running countdown covers the
                                // retries, and since commandObject is "{}" after sending, the new
                                // connection just waits for a line.
                                if(isConnected) {
                                    threadConnect = new Thread(new ConnectTask());
                                    threadConnect.start();
                                }
                            }
                        });
                        // Ends this thread; a reconnect starts its own ReceiveTask.
                        return;
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    return;
                }
            }
        }
    }

    /**
     * Runs off the UI thread. Any failure calls breakSocket, which stops the countdown and hides
     * the label; no retry is made here.
     */
    class ConnectTask implements Runnable {
        @Override
        public void run() {
            try {
                Log.d(TAG, "SERVER_IP => " + serverIp);
                Log.d(TAG, "SERVER_PORT => " + serverPort);
                socketAddress = new InetSocketAddress(serverIp, serverPort);
                socket = new Socket();
                // Linger on with a zero timeout makes close reset the connection at once,
                // discarding unsent data instead of a graceful shutdown.
                socket.setSoLinger(true, 0);
                // Fails after connectTimeout (2000 ms) if the device does not accept.
                socket.connect(socketAddress, connectTimeout);
                output = new PrintWriter(socket.getOutputStream());
                input = new BufferedReader(new InputStreamReader(socket.getInputStream()));
                isConnected = true;

                // The send is started from the UI thread so it reads commandObject on that thread,
                // while receiving starts at once from here.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Log.d(TAG, "Connected");
                        String message = commandObject.toString();
                        Log.d(TAG, "message => " + message);

                        if(!message.isEmpty() && !message.equals("{}")) {
                            threadSend = new Thread(new SendTask(message));
                            threadSend.start();
                        }
                    }
                });

                threadReceive = new Thread(new ReceiveTask());
                threadReceive.start();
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
}
