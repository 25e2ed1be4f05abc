/*
 * Runs the sign-up screen for a wireless report device. The user fills in company, contact and
 * region fields, picks a showroom, and must prove the device can be reached on the local network
 * before the account can be created. At startup the province list is requested, and its success
 * handler chains the showroom request; picking a province then fetches its cities. The connection
 * check opens a TCP socket on worker threads, sends a get_dev_info command, and waits up to 15
 * seconds for a reply whose serial number or cloud id matches the typed one. A match sets
 * connectionStatus, which validateCreateAccount requires before posting the encoded form. The
 * socket, threads, timer and handler are shared fields touched by the UI thread, the connect, read
 * and write threads, and both teardown paths.
 */
package com.zalmedor.io.ui.registernew;

import android.Manifest;
import android.app.Activity;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.os.StrictMode;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.util.Patterns;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.balysv.materialripple.MaterialRippleLayout;
import com.zalmedor.io.ZalmedorApplication;
import com.zalmedor.io.R;
import com.zalmedor.io.data.local.PreferencesHelper;
import com.zalmedor.io.data.model.ShowroomData;
import com.zalmedor.io.data.model.WilayahData;
import com.zalmedor.io.ui.base.BaseActivity;
import com.zalmedor.io.ui.fragment.FragmentDialogShowroom;
import com.zalmedor.io.ui.fragment.FragmentDialogWilayah;
import com.zalmedor.io.util.AlerterHelper;
import com.zalmedor.io.util.DialogFactory;
import com.zalmedor.io.util.Fin;
import com.zalmedor.io.util.Tools;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.lang.reflect.Type;
import java.net.ConnectException;
import java.net.InetSocketAddress;
import java.net.NoRouteToHostException;
import java.net.Socket;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds both the REST-backed form and the socket probe. Other screens open it through navigate,
 * which passes the source value.
 */
public class RegisterNewWRActivity extends BaseActivity {
    private static final String TAG = RegisterNewWRActivity.class.getSimpleName();

    /**
     * Set only when a picker dialog is shown. dismissFragment treats a null manager as no dialog
     * ever opened and returns false.
     */
    private FragmentManager fragmentManager;
    private FragmentTransaction transaction;

    private Bundle mBundle;
    private TelephonyManager mTelephonyManager;
    /**
     * Starts empty and is replaced by getDeviceImei only when READ_PHONE_STATE is granted, so the
     * registration can carry an empty imei if permission was refused.
     */
    private String mDeviceImei = "";

    private ProgressDialog mProgressDialog;

    private PreferencesHelper mPreferencesHelper;

    private EditText etCompanyName;
    private EditText etCompanyPhoneNumber;
    private EditText etCompanyAddress;
    private EditText etFullName;
    private EditText etEmail;
    private EditText etProvince;
    private EditText etCity;
    private EditText etCloudIdSerialNumber;
    private EditText etIpAddress;
    private EditText etShowroom;
    private ImageView imgWhatsapp;
    private ImageView imgTelegram;
    private ImageView imgConnectionRefresh;
    private MaterialRippleLayout lytConnectionRefresh;
    private MaterialRippleLayout btCreateAccount;
    private LinearLayout lytAction;

    /**
     * Lists are filled from the server by Gson. The chosen items start as empty objects so their
     * getters can be called before any pick; validateCreateAccount treats a null code or a
     * negative branch id as not chosen.
     */
    private List<WilayahData> mProvinceData = new ArrayList<>();
    private WilayahData mProvinceChoosed = new WilayahData();
    private List<WilayahData> mCityData = new ArrayList<>();
    private WilayahData mCityChoosed = new WilayahData();
    private List<ShowroomData> mShowroomData = new ArrayList<>();
    private ShowroomData mShowroomChoosed = new ShowroomData();
    /**
     * Form payload, built in validateCreateAccount right before it is encoded and posted.
     */
    private JSONObject mData;

    /**
     * Taken from the source extra, default 1, and sent as visit_source.
     */
    private int mSource = 1;
    private int appId = 1;

    /**
     * Host typed by the user, copied here only after validateCheckConnection passes. The port
     * stays 8001 and is used both for the socket and as the port field in the registration.
     */
    private String ipAddress = "";
    private int port = 8001;
    private String endPoint = "";
    private String ipAddressWifi = "";
    /**
     * True only after a matching get_dev_info reply. checkPing clears it at the start of each
     * check, and validateCreateAccount refuses to submit while it is false.
     */
    private boolean connectionStatus = false;
    /**
     * Set in onDestroy so late network callbacks that reach showError do nothing.
     */
    private boolean mDestroyed = false;

    private String ipAddressTemp = "";
    private int portTemp = 8001;
    private String endPointTemp = "";
    private String ipAddressWifiTemp = "";
    private boolean connectionStatusTemp = false;

    /**
     * Both hold the same upper-cased input, because the device reply may identify itself by dev_sn
     * or by dev_bs_sn.
     */
    private String mSerialNumber = "";
    private String mCloudId = "";

    private TextView tvIpAddressWifi;
    private TextView tvConnectionStatus;

    //Check Connection
    int connectTimeout = 2000;
    String serverIp;
    int serverPort;
    Socket socket;
    InetSocketAddress socketAddress;
    /**
     * Handles to the current worker threads. Teardown interrupts any that are alive, and ReadTask
     * replaces connectThread when it redials.
     */
    Thread connectThread = null;
    Thread readThread = null;
    Thread writeThread = null;
    private BufferedReader input;
    private PrintWriter output;
    /**
     * Loop flag for ReadTask. It is written by the UI thread, the connect thread and the teardown
     * code, and read by the read thread.
     */
    boolean running = false;
    /**
     * Command text sent once the socket connects. An empty object serialises to {} and is skipped,
     * and WriteTask resets this after sending.
     */
    JSONObject pendingCommand = new JSONObject();
    /**
     * Reset for every line read; receivedResponse keeps the last matching device info reply.
     */
    JSONObject receivedResponse = new JSONObject();
    JSONObject responseBuffer = new JSONObject();
    /**
     * Built in initComponent, so checkPing and breakSocket must not run before it exists.
     */
    CountDownTimer timeoutTimer;
    TextView tvCountdown;
    /**
     * Mode passed to checkPing. Only mode 1 fills the command, sets connectionStatus on a match
     * and shows the timeout error.
     */
    int checkMode = 1;
    String initialValue = "0";
    String lastMessage = "";

    /**
     * Created as a field, so it binds to the thread constructing the activity, the main thread. It
     * carries the 2-second delayed label updates and is cleared in both teardown paths.
     */
    Handler uiHandler = new Handler();

    /**
     * Request code for the phone-state prompt; the pre-M branch passes the same literal 999.
     */
    private static final int PERMISSIONS_REQUEST_READ_PHONE_STATE = 999;
    final int initialMode = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection runs before setContentView and before any helper that relies on injected
        // members.
        activityComponent().inject(this);
        setContentView(R.layout.activity_register_new_wr);

        // Asks for the whole requiredPermissions list in one prompt with request code 1 when any
        // entry is missing. The outcome does not gate the rest of onCreate.
        if (!hasPermissions(this, requiredPermissions)) {
            ActivityCompat.requestPermissions(this, requiredPermissions, 1);
        }

        // Phone state is requested separately so the IMEI is read at once when already granted.
        // Otherwise mDeviceImei stays empty until validateCreateAccount calls getDeviceImei again.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.READ_PHONE_STATE}, PERMISSIONS_REQUEST_READ_PHONE_STATE);
            } else {
                getDeviceImei();
            }
        } else {
            if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_PHONE_STATE}, 999);
            } else {
                getDeviceImei();
            }
        }

        // Order matters: initData reads the intent and relaxes StrictMode, initToolbar needs the
        // inflated layout, and initComponent binds views, builds the timer, wires listeners and
        // starts the province fetch.
        initData();
        initToolbar();
        initComponent(savedInstanceState);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_activity_wr_login_register, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Help opens the guide PDF, and the home arrow runs the same teardown as the back key.
        int id = item.getItemId();

        switch (id) {
            case R.id.action_help:
                openHelp();
                return true;
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onBackPressed() {
        Log.d(TAG, "onBackPressed");
        try {
            // Teardown cancels the 15-second timer so onFinish cannot fire. It clears running and
            // closes the socket so ReadTask's blocked readLine throws and its loop ends, then
            // interrupts any live worker thread.
            if (timeoutTimer != null) {
                timeoutTimer.cancel();
            }
            if (socket != null) {
                running = false;
                socket.close();
                // Dropping the pending command means a ConnectTask that connects after this point
                // sends nothing.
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

            // Removes the delayed label and error runnables posted by checkLabel and breakSocket,
            // which would otherwise touch views after finish.
            uiHandler.removeCallbacksAndMessages(null);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // finish runs even when closing the socket threw, because the catch only logs.
        finish();
    }

    @Override
    protected void onDestroy() {
        Log.d(TAG, "onDestroy");
        // Set first so any callback already queued finds showError disabled.
        mDestroyed = true;
        // Only the province and city requests are cancelled by tag here.
        AndroidNetworking.cancel("provinceData");
        AndroidNetworking.cancel("cityData");
        // Dismissing the progress dialog keeps its window from outliving the activity when a
        // request is still running.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
        // Same socket and thread teardown as onBackPressed, repeated because onDestroy can be
        // reached without the back key.
        try {
            if (timeoutTimer != null) {
                timeoutTimer.cancel();
            }
            if (socket != null) {
                running = false;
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

            uiHandler.removeCallbacksAndMessages(null);
        } catch (IOException e) {
            e.printStackTrace();
        }

        super.onDestroy();
    }

    private void initData() {
        try {
            mPreferencesHelper = new PreferencesHelper(getApplicationContext());
            mBundle = getIntent().getExtras();
            // If the intent has no extras, mBundle is null and getInt throws. The catch swallows
            // it, mSource stays 1, and the StrictMode change below is skipped.
            mSource = mBundle.getInt("source", 1);
            Log.d(TAG, "mSource => " + mSource);
            if (android.os.Build.VERSION.SDK_INT > 9) {
                // permitAll lifts StrictMode checks on this thread. Network or disk work done on
                // the UI thread, such as the socket closes posted by breakSocket and ReadTask, is
                // therefore not flagged.
                StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
                StrictMode.setThreadPolicy(policy);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(getString(R.string.register_landing_service_wr_title));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        Tools.setSystemBarColor(this);
    }

    private void initComponent(Bundle savedInstanceState) {
        new DialogFactory();
        // One dialog instance is shared by every request, and each success and error path stops
        // it.
        mProgressDialog = DialogFactory.createProgressDialog(this, getString(R.string.loading));
        etCompanyName = (EditText) findViewById(R.id.et_company_name);
        etCompanyPhoneNumber = (EditText) findViewById(R.id.et_company_phone_number);
        etCompanyAddress = (EditText) findViewById(R.id.et_company_address);
        etFullName = (EditText) findViewById(R.id.et_full_name);
        etEmail = (EditText) findViewById(R.id.et_email);
        etProvince = (EditText) findViewById(R.id.et_province);
        etCity = (EditText) findViewById(R.id.et_city);
        btCreateAccount = (MaterialRippleLayout) findViewById(R.id.bt_create_account);
        etCloudIdSerialNumber = (EditText) findViewById(R.id.et_cloud_id_serial_number);
        etIpAddress = (EditText) findViewById(R.id.et_ip_address);
        lytAction = (LinearLayout) findViewById(R.id.lyt_action);
        etShowroom = (EditText) findViewById(R.id.et_showroom);
        imgWhatsapp = (ImageView) findViewById(R.id.img_whatsapp);
        imgTelegram = (ImageView) findViewById(R.id.img_telegram);
        // Chat icons stay hidden until a showroom that offers that channel is picked.
        imgWhatsapp.setVisibility(View.GONE);
        imgTelegram.setVisibility(View.GONE);

        imgConnectionRefresh = (ImageView) findViewById(R.id.img_connection_refresh);
        lytConnectionRefresh = (MaterialRippleLayout) findViewById(R.id.lyt_connection_refresh);

        tvIpAddressWifi = (TextView) findViewById(R.id.tv_ip_address_wifi);
        tvConnectionStatus = (TextView) findViewById(R.id.tv_connection_status);
        tvCountdown = (TextView) findViewById(R.id.tv_countdown);
        // The countdown label stays hidden until checkPing starts a check.
        tvCountdown.setText("");
        tvCountdown.setVisibility(View.GONE);

        // Runs 15 000 ms with a tick every 1 000 ms, so about 15 ticks before onFinish. checkPing
        // restarts it, and a matching reply or breakSocket cancels it.
        timeoutTimer = new CountDownTimer(15000, 1000) {
            public void onTick(long millisUntilFinished) {
                // hms is only logged. For 14 000 ms left, minutes 0 and seconds 14 give (00:14);
                // the label shows a fixed wait text instead.
                String hms = String.format(Locale.getDefault(), "(%02d:%02d)",
                        TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished) % TimeUnit.HOURS.toMinutes(1),
                        TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) % TimeUnit.MINUTES.toSeconds(1));

                Log.d(TAG, "onTick => " + hms);
                try{
                    tvCountdown.setText(getString(R.string.wr_connection_please_wait));
                }catch (Exception e){
                    e.printStackTrace();
                }

            }

            // Fires when no matching reply came in time. The socket is closed, which ends
            // ReadTask's loop, then mode 1 shows the timeout error and the labels switch to their
            // after-check state.
            public void onFinish() {
                Log.d(TAG, "Timeout");
                try {
                    if (socket != null) {
                        running = false;
                        socket.close();
                        Log.d(TAG, "Disconnected");
                    }

                    tvCountdown.setText("");
                    tvCountdown.setVisibility(View.GONE);

                    if(checkMode == 1){
                        showError("IO_WR_1");
                    }
                    checkLabel(2);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        };

        // Listeners are wired before setupProvinceData starts the first request. checkLabel(1)
        // draws the starting disconnected state with the refresh controls visible at once.
        setupButton();
        setupEditTextProvince();
        setupEditTextCity();
        setupEditTextShowroom();
        setupCreateAccountMaterialRippleLayout();
        setupProvinceData();

        checkLabel(1);
    }

    /**
     * Passes the caller's value as the source extra that initData reads, and slides the new screen
     * in.
     */
    public static void navigate(Activity activity, int source) {
        Intent intent = new Intent(activity, RegisterNewWRActivity.class);
        intent.putExtra("source", source);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }

    private boolean dismissFragment() {
        if (fragmentManager == null) {
            return false;
        } else {
            // A null or empty fragment list means there is nothing to close, so false is returned.
            List<Fragment> fragments = fragmentManager.getFragments();
            if (fragments != null && fragments.size() != 0) {
                // popBackStack is asynchronous, so the entry count does not fall inside the loop
                // and one pop is queued per current entry.
                for (int i = 0; i < fragmentManager.getBackStackEntryCount(); i++) {
                    fragmentManager.popBackStack();
                }
                transaction = fragmentManager.beginTransaction();
                transaction.setCustomAnimations(R.anim.anim_dialog_in, R.anim.anim_dialog_out);
                // Then the first listed fragment is detached with the dialog exit animation, and
                // true tells the caller something was closed.
                transaction.detach(fragments.get(0)).commit();
                return true;
            } else {
                return false;
            }

        }
    }

    /**
     * Field initialiser, so it is ready before onCreate reads it. Normal permissions such as
     * INTERNET are granted at install, and only dangerous ones lead to a prompt.
     */
    final String[] requiredPermissions = {Manifest.permission.INTERNET,
        Manifest.permission.ACCESS_NETWORK_STATE,
        Manifest.permission.ACCESS_WIFI_STATE,
        Manifest.permission.CHANGE_WIFI_STATE,
        Manifest.permission.VIBRATE,
        Manifest.permission.RECEIVE_BOOT_COMPLETED,
        Manifest.permission.READ_PHONE_STATE,
        Manifest.permission.WRITE_EXTERNAL_STORAGE,
        Manifest.permission.WAKE_LOCK,
        Manifest.permission.CAMERA,
        Manifest.permission.ACCESS_COARSE_LOCATION,
        Manifest.permission.ACCESS_FINE_LOCATION,
        Manifest.permission.RECORD_AUDIO};

    /**
     * Returns false at the first permission not granted. Below Android M, or with a null context
     * or null array, it skips the loop and returns true.
     */
    public static boolean hasPermissions(Context context, String... permissions) {
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && context != null && permissions != null) {
            for (String permission : permissions) {
                if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Builds a wa.me link from the chosen showroom's number and tries Chrome first. Clearing the
     * package on ActivityNotFoundException lets the system pick any app that handles the URL.
     */
    private void openWhatsapp() {
        Log.d(TAG, "openWhatsapp");
        String url = "https://wa.me/"+mShowroomChoosed.getWhatsapp();
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse(url));
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.setPackage("com.android.chrome");
        try {
            startActivity(i);
        } catch (ActivityNotFoundException e) {
            i.setPackage(null);
            startActivity(i);
        }
    }

    /**
     * Same Chrome-first fallback as openWhatsapp, with a telegram.me link built from the
     * showroom's handle.
     */
    private void openTelegram() {
        Log.d(TAG, "openTelegram");
        String url = "https://telegram.me/"+mShowroomChoosed.getTelegram();
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse(url));
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.setPackage("com.android.chrome");
        try {
            startActivity(i);
        } catch (ActivityNotFoundException e) {
            i.setPackage(null);
            startActivity(i);
        }
    }

    /**
     * Opens the guide PDF under Fin.ENDPOINT_S3 with the same Chrome-then-any-app fallback.
     */
    public void openHelp(){
        Log.d(TAG, "openHelp");
        String url = Fin.ENDPOINT_S3 +"wrr/general/wireless_report_quide.pdf";
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse(url));
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.setPackage("com.android.chrome");
        try {
            startActivity(i);
        } catch (ActivityNotFoundException e) {
            i.setPackage(null);
            startActivity(i);
        }
    }

    /**
     * Posts the already encoded form to login/register_wr. success true moves to the success
     * screen, and success false passes the server's error_code to showError. A reply missing those
     * keys gives IO_APK_2, and a transport failure gives IO_APK_1.
     */
    private void processCreateAccount(String data){
        Log.d(TAG, "processCreateAccount");
        // The dialog stays up until showError or showSuccessfulCreateAccount stops it.
        showProgressDialog(mProgressDialog);
        AndroidNetworking.post(Fin.ENDPOINT_API + "login/register_wr")
                .addStringBody(data)
                .setTag("processCreateAccountWR")
                .setPriority(Priority.HIGH)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d(TAG, "response => " + response.toString());
                        try {
                            boolean success = response.getBoolean("success");
                            if (success) {
                                showSuccessfulCreateAccount(response);
                            } else {
                                String errorCode = response.getString("error_code");
                                showError(errorCode);
                            }
                        } catch (JSONException e) {
                            showError("IO_APK_2");
                        }
                    }

                    @Override
                    public void onError(ANError error) {
                        Log.d(TAG, "response error => " + error.getResponse());
                        showError("IO_APK_1");
                    }
                });
    }

    private void setupCreateAccountMaterialRippleLayout(){
        btCreateAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "btCreateAccount clicked");
                // Every press re-runs the full validation, and nothing is sent unless it passes.
                validateCreateAccount();
            }
        });
    }

    private void setupEditTextCity(){
        etCity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "etCity clicked");
                // The city list is empty until a province is chosen and its city request succeeds,
                // so an earlier tap only warns.
                if(mCityData.size() > 0) {
                    showDialogCity();
                }else{
                    AlerterHelper.showWarning(RegisterNewWRActivity.this, getString(R.string.choose_empty_data));
                }
            }
        });
    }

    private void setupEditTextProvince(){
        etProvince.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "etProvince clicked");
                // Empty until the startup province request succeeds.
                if(mProvinceData.size() > 0) {
                    showDialogProvince();
                }else{
                    AlerterHelper.showWarning(RegisterNewWRActivity.this, getString(R.string.choose_empty_data));
                }
            }
        });
    }

    private void setupEditTextShowroom(){
        etShowroom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "etShowroom clicked");
                // Filled only after the province list arrives, since that success handler chains
                // the showroom request.
                if(mShowroomData.size() > 0) {
                    showDialogShowroom();
                }else{
                    AlerterHelper.showWarning(RegisterNewWRActivity.this, getString(R.string.choose_empty_data));
                }
            }
        });
        imgWhatsapp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "imgWhatsapp clicked");
                // Guarded on the list being loaded rather than on a pick. The icons are hidden
                // until a pick shows them, so taps in practice come after one.
                if(mShowroomData.size() > 0) {
                    openWhatsapp();
                }else{
                    AlerterHelper.showWarning(RegisterNewWRActivity.this, getString(R.string.choose_empty_data));
                }
            }
        });
        imgTelegram.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "imgTelegram clicked");
                if(mShowroomData.size() > 0) {
                    openTelegram();
                }else{
                    AlerterHelper.showWarning(RegisterNewWRActivity.this, getString(R.string.choose_empty_data));
                }
            }
        });
    }

    private void setupButton(){
        Log.d(TAG, "setupButton");
        // The icon and its ripple wrapper both start the same validated check.
        imgConnectionRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                validateCheckConnection();
            }
        });

        lytConnectionRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                validateCheckConnection();
            }
        });
    }

    private void setupProvinceData(){
        JSONObject data = new JSONObject();
        try {
            // The province request carries an empty kode; the city request later sends the chosen
            // province's kode in the same field.
            data.put("kode", "");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.d(TAG, "data original => " + data.toString());
        // The JSON text goes through Fin.encodeData, and that string is the raw request body; only
        // its length is logged.
        String encodeData = Fin.encodeData(data.toString());
        Log.d(TAG, "data encoded => length " + encodeData.length());

        showProgressDialog(mProgressDialog);
        // Tagged provinceData so onDestroy can cancel it. Success stores the list and chains
        // setupShowroomData, and other outcomes go through showError.
        AndroidNetworking.post(Fin.ENDPOINT_API + "master_data/province")
                .addStringBody(encodeData)
                .setTag("provinceData")
                .setPriority(Priority.HIGH)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d(TAG, "response => " + response.toString());
                        try {
                            boolean success = response.getBoolean("success");
                            if (success) {
                                showSuccessfulSetupProvinceData(response);
                            } else {
                                String errorCode = response.getString("error_code");
                                showError(errorCode);
                            }
                        } catch (JSONException e) {
                            showError("IO_APK_2");
                        }
                    }

                    @Override
                    public void onError(ANError error) {
                        Log.d(TAG, "response error => " + error.getResponse());
                        showError("IO_APK_1");
                    }
                });
    }

    private void setupShowroomData(){
        JSONObject data = new JSONObject();
        try {
            data.put("source", 1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.d(TAG, "data original => " + data.toString());
        String encodeData = Fin.encodeData(data.toString());
        Log.d(TAG, "data encoded => length " + encodeData.length());

        showProgressDialog(mProgressDialog);
        // Tagged showroomData. It runs only from the province success handler, so a failed
        // province fetch leaves the showroom list empty.
        AndroidNetworking.post(Fin.ENDPOINT_API + "master_data/showroom")
                .addStringBody(encodeData)
                .setTag("showroomData")
                .setPriority(Priority.HIGH)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d(TAG, "response => " + response.toString());
                        try {
                            boolean success = response.getBoolean("success");
                            if (success) {
                                showSuccessfulSetupShowroomData(response);
                            } else {
                                String errorCode = response.getString("error_code");
                                showError(errorCode);
                            }
                        } catch (JSONException e) {
                            showError("IO_APK_2");
                        }
                    }

                    @Override
                    public void onError(ANError error) {
                        Log.d(TAG, "response error => " + error.getResponse());
                        showError("IO_APK_1");
                    }
                });
    }

    private void setupCityData(){
        JSONObject data = new JSONObject();
        try {
            // Uses the province just picked in the dialog callback, which reset mCityChoosed
            // before calling this.
            data.put("kode", mProvinceChoosed.getKode());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.d(TAG, "data original => " + data.toString());
        String encodeData = Fin.encodeData(data.toString());
        Log.d(TAG, "data encoded => length " + encodeData.length());

        showProgressDialog(mProgressDialog);
        // Tagged cityData. On success the province dialog is dismissed and mCityData replaced.
        AndroidNetworking.post(Fin.ENDPOINT_API + "master_data/city")
                .addStringBody(encodeData)
                .setTag("cityData")
                .setPriority(Priority.HIGH)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d(TAG, "response => " + response.toString());
                        try {
                            boolean success = response.getBoolean("success");
                            if (success) {
                                showSuccessfulSetupCityData(response);
                            } else {
                                String errorCode = response.getString("error_code");
                                showError(errorCode);
                            }
                        } catch (JSONException e) {
                            showError("IO_APK_2");
                        }
                    }

                    @Override
                    public void onError(ANError error) {
                        Log.d(TAG, "response error => " + error.getResponse());
                        showError("IO_APK_1");
                    }
                });
    }

    private void showDialogProvince() {
        fragmentManager = getSupportFragmentManager();
        FragmentDialogWilayah fragment = new FragmentDialogWilayah();
        // Request code 100 is checked again in sendResult; every picker here uses the same value.
        fragment.setRequestCode(100);
        fragment.setData(mProvinceData);
        transaction = fragmentManager.beginTransaction();
        transaction.setCustomAnimations(R.anim.anim_dialog_in, R.anim.anim_dialog_out);
        // Added over android.R.id.content with a back stack entry, which is what dismissFragment
        // pops.
        transaction.add(android.R.id.content, fragment).addToBackStack(null).commit();

        // set callback
        fragment.setOnCallbackResult(new FragmentDialogWilayah.CallbackResult() {
            @Override
            public void sendResult(int requestCode, WilayahData data) {
                if (requestCode == 100) {
                    // Choosing a province clears the old city pick and text so a city from another
                    // province cannot be submitted, then fetches the new city list.
                    mProvinceChoosed = data;
                    etProvince.setError(null);
                    etProvince.setText(mProvinceChoosed.getNama());

                    etCity.setError(null);
                    etCity.setText(R.string.choose_city_regency);
                    mCityChoosed = new WilayahData();

                    setupCityData();
                }
            }
        });
        fragment.setOnCallbackDismiss(new FragmentDialogWilayah.CallbackDismiss() {
            @Override
            public void dismiss() {
                // Closing the dialog goes through dismissFragment, which pops the stack and
                // detaches the first fragment.
                dismissFragment();
            }
        });
    }

    private void showDialogCity() {
        fragmentManager = getSupportFragmentManager();
        FragmentDialogWilayah fragment = new FragmentDialogWilayah();
        fragment.setRequestCode(100);
        fragment.setData(mCityData);
        transaction = fragmentManager.beginTransaction();
        transaction.setCustomAnimations(R.anim.anim_dialog_in, R.anim.anim_dialog_out);
        transaction.add(android.R.id.content, fragment).addToBackStack(null).commit();

        // set callback
        fragment.setOnCallbackResult(new FragmentDialogWilayah.CallbackResult() {
            @Override
            public void sendResult(int requestCode, WilayahData data) {
                if (requestCode == 100) {
                    // Only the chosen city changes; the list stays until a new province is chosen.
                    mCityChoosed = data;
                    etCity.setError(null);
                    etCity.setText(mCityChoosed.getNama());
                }
            }
        });
        fragment.setOnCallbackDismiss(new FragmentDialogWilayah.CallbackDismiss() {
            @Override
            public void dismiss() {
                dismissFragment();
            }
        });
    }

    private void showDialogShowroom() {
        fragmentManager = getSupportFragmentManager();
        FragmentDialogShowroom fragment = new FragmentDialogShowroom();
        fragment.setRequestCode(100);
        fragment.setData(mShowroomData);
        transaction = fragmentManager.beginTransaction();
        transaction.setCustomAnimations(R.anim.anim_dialog_in, R.anim.anim_dialog_out);
        transaction.add(android.R.id.content, fragment).addToBackStack(null).commit();

        // set callback
        fragment.setOnCallbackResult(new FragmentDialogShowroom.CallbackResult() {
            @Override
            public void sendResult(int requestCode, ShowroomData data) {
                if (requestCode == 100) {
                    // Both icons are hidden first, then shown only where the new showroom's flag
                    // equals 1, so a previous showroom's icons do not linger.
                    mShowroomChoosed = data;
                    imgWhatsapp.setVisibility(View.GONE);
                    imgTelegram.setVisibility(View.GONE);
                    etShowroom.setError(null);
                    etShowroom.setText(mShowroomChoosed.getName());
                    if(mShowroomChoosed.getUseWhatsapp() == 1){
                        imgWhatsapp.setVisibility(View.VISIBLE);
                    }
                    if(mShowroomChoosed.getUseTelegram() == 1){
                        imgTelegram.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
        fragment.setOnCallbackDismiss(new FragmentDialogShowroom.CallbackDismiss() {
            @Override
            public void dismiss() {
                dismissFragment();
            }
        });
    }

    private void showError(String errorCode) {
        Log.d(TAG, "showError");
        // After onDestroy, callbacks still arriving return here without touching the UI.
        if (mDestroyed) {
            return;
        }
        // The code is turned into text by ZalmedorApplication.getMessage, so server codes and
        // local ones such as IO_APK_1, IO_APK_2 and IO_WR_1 go through the same lookup.
        AlerterHelper.showError(
                RegisterNewWRActivity.this,
                ZalmedorApplication.getInstance().getMessage(errorCode));
        // Stops the shared progress dialog so a failed request does not leave it spinning.
        stopProgressDialog(RegisterNewWRActivity.this, mProgressDialog);
    }

    private void showSuccessfulCreateAccount(JSONObject response){
        try {
            String attachment = "";
            // Each key is optional: attachment defaults to empty, total_device to 1 and data to
            // empty.
            if (response.has("attachment")) {
                attachment = response.getString("attachment");
            }

            int totalDevice = 1;
            if (response.has("total_device")) {
                totalDevice = response.getInt("total_device");
            }

            String data = "";
            if (response.has("data")) {
                data = response.getString("data");
            }

            Log.d(TAG, "attachment => " + attachment);
            Log.d(TAG, "totalDevice => " + totalDevice);
            Log.d(TAG, "data => " + data);

            // An empty attachment or the value - skips the download.
            if(!attachment.isEmpty() && !attachment.equals("-")) {
                Uri uri = Uri.parse(attachment);
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath();

                // Only logged; the saved name comes from the URL.
                String generateFileName = UUID.randomUUID().toString();

                // The file name is built from the last path segment, taking the part before the
                // first dot and the part after the last dot. For a URL ending in report.v2.pdf the
                // saved name is report.pdf; a segment with no dot, such as report, becomes
                // report.report.
                String[] arrAttachment = attachment.split("/");
                String originalFileName = arrAttachment[arrAttachment.length - 1];

                String[] arrAttachment2 = originalFileName.split("\\.");
                String generateFileName2 = arrAttachment2[0];
                String newFileName = generateFileName2+"."+arrAttachment2[arrAttachment2.length - 1];

                Log.d(TAG, "attachment => " + attachment);
                Log.d(TAG, "uri => " + uri);
                Log.d(TAG, "originalFileName => " + originalFileName);
                Log.d(TAG, "generateFileName => " + generateFileName);
                Log.d(TAG, "generateFileName2 => " + generateFileName2);
                Log.d(TAG, "newFileName => " + newFileName);

                try {
                    // DownloadManager runs the download in the system and notifies on completion.
                    // Any failure to queue is caught and logged, so the success screen still
                    // opens.
                    DownloadManager.Request mRequest = new DownloadManager.Request(uri);
                    mRequest.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, newFileName);
                    mRequest.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED); //Set if download is complete shows notification
                    mRequest.allowScanningByMediaScanner();
                    DownloadManager mManager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
                    mManager.enqueue(mRequest);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            Log.d(TAG, "showSuccessfulCreateAccount");
            stopProgressDialog(RegisterNewWRActivity.this, mProgressDialog);
            // finish only schedules the close, so the activity can still start the success screen
            // with the device count and data string.
            finish();
            RegisterNewWRSuccessActivity.navigate(
                    RegisterNewWRActivity.this, totalDevice, data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void showSuccessfulSetupProvinceData(JSONObject response){
        // The dialog is stopped before parsing, and setupShowroomData shows it again for its own
        // request.
        stopProgressDialog(RegisterNewWRActivity.this, mProgressDialog);

        try {
            JSONArray arrProvince = response.getJSONArray("data");
            Log.d(TAG, "arrProvince => " + arrProvince);

            Gson gson = new Gson();
            Type listTypeProvince = new TypeToken<List<WilayahData>>(){}.getType();
            // Gson maps each element of data to WilayahData through the TypeToken. The old list is
            // replaced, not merged.
            mProvinceData = gson.fromJson(arrProvince.toString(), listTypeProvince);
            Log.d(TAG, "listTypeProvince => " + listTypeProvince);
            Log.d(TAG, "mProvinceData => " + mProvinceData);

            // Showroom data is fetched only after the provinces parse without error.
            setupShowroomData();
        } catch (JSONException e) {
            showError("IO_APK_2");
        }
    }

    private void showSuccessfulSetupShowroomData(JSONObject response){
        stopProgressDialog(RegisterNewWRActivity.this, mProgressDialog);

        try {
            JSONArray arrShowroom = response.getJSONArray("data");
            Log.d(TAG, "arrShowroom => " + arrShowroom);

            Gson gson = new Gson();
            Type listTypeTypeShowroom = new TypeToken<List<ShowroomData>>(){}.getType();
            // Same Gson mapping as the provinces, into ShowroomData, replacing any earlier list.
            mShowroomData = gson.fromJson(arrShowroom.toString(), listTypeTypeShowroom);
            Log.d(TAG, "listTypeShowroom => " + listTypeTypeShowroom);
            Log.d(TAG, "mShowroomData => " + mShowroomData);
        } catch (JSONException e) {
            showError("IO_APK_2");
        }
    }

    private void showSuccessfulSetupCityData(JSONObject response){
        stopProgressDialog(RegisterNewWRActivity.this, mProgressDialog);
        // Closes the province dialog once the cities arrive rather than at the moment of the pick.
        dismissFragment();

        try {
            JSONArray arrCity = response.getJSONArray("data");
            Log.d(TAG, "arrCity => " + arrCity);

            Gson gson = new Gson();
            Type listTypeCity = new TypeToken<List<WilayahData>>(){}.getType();
            mCityData = gson.fromJson(arrCity.toString(), listTypeCity);
            Log.d(TAG, "listTypeCity => " + listTypeCity);
            Log.d(TAG, "mCityData => " + mCityData);
        } catch (JSONException e) {
            showError("IO_APK_2");
        }
    }

    private void validateCheckConnection(){
        Log.d(TAG, "validateCheckConnection");
        boolean error = false;
        String sn = etCloudIdSerialNumber.getText().toString();
        String ip = etIpAddress.getText().toString();

        // Here error ends true only when both the serial field and the IP field are filled; an
        // empty IP turns it back to false.
        if (sn.isEmpty()) {
            error = false;
            etCloudIdSerialNumber.setError(getString(R.string.validation_cant_empty));
        } else {
            error = true;
            etCloudIdSerialNumber.setError(null);
        }

        if (ip.isEmpty()) {
            error = false;
            etIpAddress.setError(getString(R.string.validation_cant_empty));
        } else {
            etIpAddress.setError(null);
        }

        if (error) {
            // The same typed text goes to mSerialNumber and mCloudId, upper-cased, because the
            // reply may identify the device by either field. For ab12, both become AB12.
            ipAddress = ip;
            mSerialNumber = sn.toUpperCase();
            mCloudId = sn.toUpperCase();
            // Mode 1 is the interactive check that sets connectionStatus and reports timeouts.
            checkPing(1);
        }
    }

    private void validateCreateAccount(){
        Log.d(TAG, "validateCreateAccount");
        boolean error = false;
        String companyName = etCompanyName.getText().toString();
        String companyPhoneNumber = etCompanyPhoneNumber.getText().toString();
        String companyAddress = etCompanyAddress.getText().toString();
        String fullName = etFullName.getText().toString();
        String email = etEmail.getText().toString();
        String cloudIdSerialNumber = etCloudIdSerialNumber.getText().toString();
        // This local ipAddress shadows the field of the same name, so the value sent below is the
        // current field text.
        String ipAddress = etIpAddress.getText().toString();

        // error works as a pass flag. Only a filled company name sets it true, and every later
        // failing check sets it false, so the request goes out only when the company name and all
        // later checks pass.
        if (companyName.isEmpty()) {
            error = false;
            etCompanyName.setError(getString(R.string.validation_cant_empty));
        } else {
            error = true;
            etCompanyName.setError(null);
        }
        if (companyPhoneNumber.isEmpty()) {
            error = false;
            etCompanyPhoneNumber.setError(getString(R.string.validation_cant_empty));
        } else {
            etCompanyPhoneNumber.setError(null);
        }
        if (companyAddress.isEmpty()) {
            error = false;
            etCompanyAddress.setError(getString(R.string.validation_cant_empty));
        } else {
            etCompanyAddress.setError(null);
        }
        if (fullName.isEmpty()) {
            error = false;
            etFullName.setError(getString(R.string.validation_cant_empty));
        } else {
            etFullName.setError(null);
        }
        // An empty email and a badly formed one get different messages; Patterns.EMAIL_ADDRESS is
        // Android's built-in address pattern.
        if (email.isEmpty()) {
            error = false;
            etEmail.setError(getString(R.string.validation_cant_empty));
        } else if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            error = false;
            etEmail.setError(getString(R.string.validation_email_format));
        } else {
            etEmail.setError(null);
        }
        // A selection whose kode is null counts as not chosen.
        if (mProvinceChoosed != null && mProvinceChoosed.getKode() == null) {
            error = false;
            etProvince.setError(getString(R.string.validation_cant_empty));
        } else {
            etProvince.setError(null);
        }
        if (mCityChoosed != null && mCityChoosed.getKode() == null) {
            error = false;
            etCity.setError(getString(R.string.validation_cant_empty));
        } else {
            etCity.setError(null);
        }
        // A negative branch id counts as no showroom.
        if (mShowroomChoosed != null && mShowroomChoosed.getBranchId() < 0) {
            error = false;
            etShowroom.setError(getString(R.string.validation_cant_empty));
        } else {
            etShowroom.setError(null);
        }
        if (cloudIdSerialNumber.isEmpty()) {
            error = false;
            etCloudIdSerialNumber.setError(getString(R.string.validation_cant_empty));
        } else {
            etCloudIdSerialNumber.setError(null);
        }
        if (ipAddress.isEmpty()) {
            error = false;
            etIpAddress.setError(getString(R.string.validation_cant_empty));
        } else {
            etIpAddress.setError(null);
        }
        // A passing connection check is also required; no field error is set for this case.
        if(!connectionStatus){
            error = false;
        }

        if (error) {
            // Re-reads the device id in case phone-state permission was granted after onCreate.
            getDeviceImei();
            mData = new JSONObject();
            try {
                mData.put("company_name", companyName);
                mData.put("company_phone", companyPhoneNumber);
                mData.put("company_address", companyAddress);
                mData.put("user_full_name", fullName);
                mData.put("user_email", email);
                mData.put("province_code", mProvinceChoosed.getKode());
                mData.put("province_name", mProvinceChoosed.getNama());
                mData.put("city_code", mCityChoosed.getKode());
                mData.put("city_name", mCityChoosed.getNama());
                mData.put("imei", mDeviceImei);
                // source is fixed at 2, while visit_source carries where the screen was opened
                // from.
                mData.put("source", 2);
                mData.put("visit_source", mSource); //register from
                mData.put("ip_address", ipAddress);
                mData.put("port", port);
                mData.put("cloud_id_sn", cloudIdSerialNumber);
                mData.put("showroom_id", mShowroomChoosed.getBranchId());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Only the field count is logged, not the values.
            Log.d(TAG, "data original => " + mData.length() + " fields");
            String encodeData = Fin.encodeData(mData.toString());
            Log.d(TAG, "data encoded => length " + encodeData.length());
            processCreateAccount(encodeData);
        }
    }

    // Check Connection

    public void getDeviceImei() {
        mTelephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        // Without phone-state permission nothing is read, and mDeviceImei keeps its previous
        // value.
        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            return;
        }

        // Android Q and later use the Android ID from Tools.getAndroidID, O to P use getImei, and
        // older versions use getDeviceId. A null from the telephony calls also falls back to the
        // Android ID.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                mDeviceImei = Tools.getAndroidID(this);
            }else {
                mDeviceImei = mTelephonyManager.getImei();
            }
        } else {
            mDeviceImei = mTelephonyManager.getDeviceId();
        }

        if (mDeviceImei == null) {
            mDeviceImei = Tools.getAndroidID(this);
        }
        // Logs only whether an id is present, not the id itself.
        Log.d(TAG, "mDeviceImei present => " + (mDeviceImei != null && !mDeviceImei.isEmpty()));
    }

    public void breakSocket() {
        Log.d(TAG, "breakSocket");
        // Called from ConnectTask's catch blocks on the connect thread. The work is posted to the
        // UI thread because it touches views, the timer and the handler.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (socket != null) {
                        running = false;
                        socket.close();
                        pendingCommand = new JSONObject();
                        Log.d(TAG, "Disconnected");
                    }

                    // Cancelling the timer keeps onFinish from reporting the same timeout a second
                    // time.
                    timeoutTimer.cancel();
                    tvCountdown.setText("");
                    tvCountdown.setVisibility(View.GONE);

                    // The error and label refresh wait 2 000 ms, and checkLabel(2) then waits
                    // another 2 000 ms before re-showing the refresh controls, so a retry is
                    // offered about 4 s after a failed connect.
                    uiHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if(checkMode == 1){
                                showError("IO_WR_1");
                            }
                            checkLabel(2);
                        }
                    }, 2000);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * lo 1 is the idle state drawn at start, and lo 2 is the state after a check ends.
     */
    public void checkLabel(int lo){
        Log.d(TAG, "checkLabel");
        // Everything is hidden first, then shown again according to the state.
        imgConnectionRefresh.setVisibility(View.GONE);
        lytConnectionRefresh.setVisibility(View.GONE);
        lytAction.setVisibility(View.GONE);

        try {
            // Copies to serverIp and serverPort only once an address has been validated.
            if(!ipAddress.isEmpty()){
                serverIp = ipAddress;
                serverPort = port;
            }

            // Shows the phone's own Wi-Fi address, or the not-available text when
            // Tools.getIpAddressWifi returns empty.
            ipAddressWifi = Tools.getIpAddressWifi(this);
            Log.d(TAG, "ipAddressWifi => " + ipAddressWifi);
            if(!ipAddressWifi.isEmpty()) {
                tvIpAddressWifi.setText(ipAddressWifi);
            }else{
                tvIpAddressWifi.setText(getString(R.string.not_available_initial));
            }

            if(connectionStatus){
                tvConnectionStatus.setText(getString(R.string.wr_connection_status_connected));
                tvConnectionStatus.setTextColor(getResources().getColor(R.color.green_100));

                imgConnectionRefresh.setVisibility(View.GONE);
                // After a successful check the submit area appears 2 000 ms later. With lo 1 and a
                // connection, nothing is shown.
                if (lo == 2) {
                    uiHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            lytAction.setVisibility(View.VISIBLE);
                            lytConnectionRefresh.setVisibility(View.GONE);
                        }
                    }, 2000);
                }
            }else{
                tvConnectionStatus.setText(getString(R.string.wr_connection_status_disconnect));
                tvConnectionStatus.setTextColor(getResources().getColor(R.color.red_100));

                // When disconnected, the refresh controls show at once for lo 1 and after 2 000 ms
                // for lo 2.
                if(lo == 1){
                    imgConnectionRefresh.setVisibility(View.VISIBLE);
                    lytConnectionRefresh.setVisibility(View.VISIBLE);
                }else if(lo == 2){
                    uiHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            imgConnectionRefresh.setVisibility(View.VISIBLE);
                            lytConnectionRefresh.setVisibility(View.VISIBLE);
                        }
                    }, 2000);
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public void checkPing(int _mode){
        Log.d(TAG, "checkPing");
        checkMode = _mode;
        // Clearing the status first means each new check must succeed again before registration is
        // allowed.
        connectionStatus = false;
        imgConnectionRefresh.setVisibility(View.GONE);
        lytConnectionRefresh.setVisibility(View.GONE);
        lytAction.setVisibility(View.GONE);

        if(checkMode == 1) {
            serverIp = ipAddress;
            serverPort = port;

            JSONObject cmdObject = new JSONObject();
            // The field points at cmdObject before the put, so it holds the get_dev_info command
            // once this block ends.
            pendingCommand = cmdObject;
            try {
                cmdObject.put("command", "get_dev_info");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            Log.d(TAG, "cmdObject => " + cmdObject.toString());
        }

        // Without an address no thread starts and the timer is not started, leaving the controls
        // hidden.
        if(!ipAddress.isEmpty()) {
            // Cancel then start restarts the 15-second window from the top even while a previous
            // check is still counting.
            timeoutTimer.cancel();
            timeoutTimer.start();
            tvCountdown.setVisibility(View.VISIBLE);

            // Connecting runs off the UI thread because Socket.connect blocks for up to
            // connectTimeout.
            connectThread = new Thread(new ConnectTask());
            connectThread.start();
        }
    }

    /**
     * Runs on connectThread. It opens the socket, hands the pending command to a WriteTask through
     * the UI thread, and starts ReadTask on its own thread.
     */
    class ConnectTask  implements Runnable{
        @Override
        public void run() {
            try {
                Log.d(TAG, "SERVER_IP => "+serverIp);
                Log.d(TAG, "SERVER_PORT => "+serverPort);

                socketAddress = new InetSocketAddress(serverIp, serverPort);

                socket = new Socket();
                // Linger on with 0 seconds makes close reset the connection at once instead of a
                // graceful shutdown, so the closes from timeouts and matches do not wait.
                socket.setSoLinger(true, 0);
                // Waits at most connectTimeout, 2 000 ms, for the TCP handshake. A refused or
                // unreachable host throws into the catches below.
                socket.connect(socketAddress, connectTimeout);

                // The PrintWriter buffers text until WriteTask flushes it.
                output = new PrintWriter(socket.getOutputStream());
                input = new BufferedReader(new InputStreamReader(socket.getInputStream()));
                // Set before ReadTask starts so its loop runs at least once.
                running = true;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Log.d(TAG, "Connected");
                        // pendingCommand is read on the UI thread, where checkPing wrote it. An
                        // empty object gives {} and nothing is sent.
                        String message = pendingCommand.toString();
                        Log.d(TAG, "message => " + message);
                        if(!message.isEmpty() && !message.equals("{}")){
                            writeThread = new Thread(new WriteTask(message));
                            writeThread.start();
                        }
                    }
                });

                // Reading starts right away on its own thread, alongside the write.
                readThread = new Thread(new ReadTask());
                readThread.start();

            } catch (ConnectException e) {
                // The catch order follows the exception hierarchy: ConnectException and
                // NoRouteToHostException extend SocketException, which, like UnknownHostException,
                // extends IOException. Each path only logs a different label and calls
                // breakSocket.
                Log.d(TAG, "ConnectException: " + e.toString());
                breakSocket();
                e.printStackTrace();
            } catch (UnknownHostException e) {
                Log.d(TAG, "UnknownHostException: " + e.toString());
                breakSocket();
                e.printStackTrace();
            } catch (NoRouteToHostException e){
                Log.d(TAG, "NoRouteToHostException: " + e.toString());
                breakSocket();
                e.printStackTrace();
            } catch (SocketException e) {
                Log.d(TAG, "SocketException: Sorry Fail to connect "+e.toString());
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
     * Sends one message on writeThread, then clears pendingCommand on the UI thread so a later
     * redial does not send it again.
     */
    class WriteTask  implements Runnable{
        private String message;

        WriteTask(String msg) {
            message = msg;
        }

        @Override
        public void run() {
            output.write(message);
            // flush is needed because the PrintWriter buffers; without it the command would stay
            // in the buffer.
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

    /**
     * Runs on readThread, reading line-terminated replies and handing each one to the UI thread
     * for matching.
     */
    class ReadTask  implements Runnable{
        @Override
        public void run() {
            // The loop runs until running is cleared. Closing the socket from another thread makes
            // the blocked readLine throw, and the catch below ends the loop.
            while (running) {
                try {
                    // readLine blocks until a full line arrives, the stream ends, or another
                    // thread closes the socket.
                    String line = input.readLine();
                    // A null line means the device closed its side of the stream. The task then
                    // closes it, starts a fresh ConnectTask and leaves this loop, so a dropped link
                    // is redialled rather than ending the check. The countdown keeps running across
                    // the redial.
                    if (line != null) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Log.d(TAG, "server: " + line);
                                // needRestart marks a matching reply. It triggers the end of the
                                // check, not a reconnect.
                                boolean needRestart = false;

                                try {
                                    try{
                                        String command = "";
                                        // A line that is not valid JSON throws JSONException,
                                        // which is logged and leaves needRestart false, so the
                                        // check keeps waiting.
                                        JSONObject jsonObjectCmd = new JSONObject(line);
                                        if (jsonObjectCmd.has("command")) {
                                            command = jsonObjectCmd.getString("command");
                                        }

                                        Log.d(TAG, "jsonObjectCmd => " + jsonObjectCmd);

                                        receivedResponse = new JSONObject();
                                        responseBuffer = new JSONObject();

                                        // only a device info reply that matches the entered serial number or cloud id counts
                                        if (!command.isEmpty()) {
                                            if (command.equals("get_dev_info")) {
                                                String cmdDevSn = "";
                                                String cmdDevBsSn = "";
                                                if (jsonObjectCmd.has("dev_sn")) {
                                                    cmdDevSn = jsonObjectCmd.getString("dev_sn").toUpperCase();
                                                }
                                                if (jsonObjectCmd.has("dev_bs_sn")) {
                                                    cmdDevBsSn = jsonObjectCmd.getString("dev_bs_sn").toUpperCase();
                                                }

                                                Log.d(TAG, "cmdDevSn => " + cmdDevSn);
                                                Log.d(TAG, "mSerialNumber => " + mSerialNumber);
                                                Log.d(TAG, "cmdDevBsSn => " + cmdDevBsSn);
                                                Log.d(TAG, "mCloudId => " + mCloudId);
                                                boolean checkSn = false;
                                                boolean checkCloudId = false;
                                                // dev_sn takes precedence: a reply with a non-empty
                                                // dev_sn is judged only on it, and dev_bs_sn is
                                                // checked only when dev_sn is missing or empty. With
                                                // input AB12, dev_sn ab12 matches, while dev_sn X
                                                // plus dev_bs_sn AB12 does not.
                                                if (!cmdDevSn.equals("")) {
                                                    if (cmdDevSn.equals(mSerialNumber)) {
                                                        checkSn = true;
                                                    }
                                                } else if (!cmdDevBsSn.equals("")) {
                                                    if (cmdDevBsSn.equals(mCloudId)) {
                                                        checkCloudId = true;
                                                    }
                                                }

                                                Log.d(TAG, "checkSn => " + checkSn);
                                                Log.d(TAG, "checkCloudId => " + checkCloudId);
                                                if (checkSn || checkCloudId) {
                                                    needRestart = true;
                                                    // Keeps the matching reply.
                                                    receivedResponse = new JSONObject(line);
                                                }
                                            }
                                        }
                                    }catch (JSONException e){
                                        e.printStackTrace();
                                    }
                                    if(needRestart) {
                                        // A match ends the check. Cancelling the timer keeps
                                        // onFinish from reporting a timeout afterwards.
                                        timeoutTimer.cancel();
                                        tvCountdown.setText("");
                                        tvCountdown.setVisibility(View.GONE);


                                        // Only mode 1 records the success and schedules the submit
                                        // area.
                                        if(checkMode == 1){
                                            connectionStatus = true;
                                            checkLabel(2);
                                        }

                                        // Closing here makes the read thread's readLine throw,
                                        // which ends its loop; running is cleared first for the
                                        // same reason.
                                        if (socket != null) {
                                            running = false;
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
                        // The new ConnectTask overwrites socket, input and output. If WriteTask
                        // already cleared pendingCommand, the redial sends nothing and only
                        // listens for a reply.
                        socket.close();
                        connectThread =  new Thread(new ConnectTask());
                        connectThread.start();
                        // break ends this ReadTask; the redial starts its own.
                        break;
                    }
                } catch (IOException e) {
                    // Any read error, including the one caused by closing the socket from another
                    // thread, ends the loop.
                    e.printStackTrace();
                    break;
                }
            }
        }
    }
}
