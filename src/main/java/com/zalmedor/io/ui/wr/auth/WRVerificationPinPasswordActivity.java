/*
 * Verifies a user's PIN and password against a networked device reached over a raw TCP socket,
 * using the address, serial number and cloud id from a JSON intent extra. On each resume it
 * connects and sends get_dev_info, and accepts the device only if the reply's serial number or
 * cloud id matches. The Verify button then sends get_user_info and compares the returned user id
 * and backup-10 enrollment value with the typed input. ConnectTask, ReadTask and WriteTask run on
 * their own threads, share the socket, the socketConnected flag and pendingCommand, and post every
 * result to the UI thread, where requestType picks the handling. On success, owner data may be
 * posted to the cloud API, the login is stored in preferences and the app restarts at the splash
 * screen.
 */
package com.zalmedor.io.ui.wr.auth;

import android.Manifest;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.StrictMode;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.balysv.materialripple.MaterialRippleLayout;
import com.zalmedor.io.ZalmedorApplication;
import com.zalmedor.io.R;
import com.zalmedor.io.data.local.PreferencesHelper;
import com.zalmedor.io.data.remote.FinService;
import com.zalmedor.io.ui.base.BaseActivity;
import com.zalmedor.io.ui.main.WRSampleActivity;
import com.zalmedor.io.ui.splash.SplashActivity;
import com.zalmedor.io.util.AlerterHelper;
import com.zalmedor.io.util.DialogFactory;
import com.zalmedor.io.util.Fin;
import com.zalmedor.io.util.Tools;
import com.google.android.material.textfield.TextInputEditText;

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
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pl.aprilapps.easyphotopicker.EasyImage;

public class WRVerificationPinPasswordActivity extends BaseActivity {

    private static final String TAG = WRVerificationPinPasswordActivity.class.getSimpleName();
    /**
     * Request code for the separate READ_PHONE_STATE prompt; onRequestPermissionsResult matches it
     * to decide between the phone identifier and the Android ID.
     */
    private static final int PERMISSIONS_REQUEST_READ_PHONE_STATE = 999;
    /**
     * When a permission result arrives under this code with its first entry granted,
     * onRequestPermissionsResult opens the image chooser.
     */
    private static final int LEGACY_EXTERNAL_STORAGE_PERMISSION_REQUEST_CODE = 456;
    private static final String[] LEGACY_WRITE_PERMISSIONS = new String[]{
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    /**
     * Rebuilt on every open of the edit dialog and kept as a field so the check-and-save reply can
     * dismiss it and onResume can close a leftover one.
     */
    Dialog connectionEditDialog;
    TextView tvCountdown;
    /**
     * Fifteen-second watchdog for one connection attempt; checkPing restarts it, and an accepted
     * reply, breakSocket, back and onDestroy cancel it; if it runs out it closes the socket and
     * reports the timeout.
     */
    CountDownTimer countDownTimer;

    private Bundle mBundle;
    private ProgressDialog mProgressDialog;
    private ActionBar actionBar;
    private PreferencesHelper mPreferencesHelper;
    private FinService finService;
    /**
     * JSON parsed from the "data" extra; the cloud fetch, check-and-save and owner upload add to
     * it, and it is persisted as the company data on login.
     */
    private JSONObject mData;
    /**
     * Assigned mData itself in initData and reinitData, so both names refer to one object and a
     * put through either is seen through both; read for the owner PIN and the owner command
     * strings.
     */
    private JSONObject mDataFromCloud;
    private TelephonyManager mTelephonyManager;
    private int mQrType = 801;
    /**
     * Taken from the "source" extra: 2 enables the PIN prefill and the owner fallback in
     * showError, 3 skips the cloud fetch and always uploads owner data.
     */
    private int mSource = 1;
    /**
     * Filled by getDeviceImei, or by the Android ID when the phone permission is refused or the
     * lookup returns null.
     */
    private String mDeviceImei = "";

    private int appId = 1;
    /**
     * Saved device address; checkPing starts a connection only when it is non-empty, and
     * checkLabel copies it and port into serverIp and serverPort.
     */
    private String ipAddress = "";
    private int port = 8001;
    private String endPoint = "";
    private String ipAddressWifi = "";
    /**
     * Cleared by every checkPing and set when an accepted reply arrives for types 1 and 4, or for
     * type 3 when saving; checkLabel uses it to pick the status text and which controls appear.
     */
    private boolean connectionStatus = false;

    /**
     * Working copy of the address for the edit dialog; a successful check-and-save copies serverIp
     * and serverPort here, and reinitData then writes them into mData.
     */
    private String ipAddressTemp = "";
    private int portTemp = 8001;
    private String endPointTemp = "";
    private String ipAddressWifiTemp = "";
    private boolean connectionStatusTemp = false;

    private String mSerialNumber = "";
    private String mCloudId = "";

    /**
     * Set by checkOwnerData and never cleared, so once true every later successful verification in
     * this activity uploads owner data.
     */
    boolean needOwnerData = false;
    /**
     * Last accepted get_dev_info and get_user_info replies, sent as strings by checkOwnerData.
     */
    JSONObject ownerDeviceCmd = new JSONObject();
    JSONObject ownerUserCmd = new JSONObject();
    /**
     * Set once the cloud device-data request returns success.
     */
    boolean ownerCanBypassLogin = false;

    /**
     * Target of ConnectTask; set by checkPing(1), checkSaveConnectionEdit and checkLabel, and
     * connectTimeout bounds the connect call in milliseconds.
     */
    String serverIp;
    int serverPort;
    InetSocketAddress serverAddress;
    int connectTimeout = 2000;

    Socket socket;
    Thread connectThread = null;
    Thread readerThread = null;
    Thread writerThread = null;
    /**
     * Loop condition of ReadTask; every close path clears it before closing the socket so the
     * reader loop stops instead of reading again.
     */
    boolean socketConnected = false;
    private PrintWriter output;
    private BufferedReader input;

    /**
     * Command ConnectTask sends once connected; an empty object serializes to "{}", which means
     * nothing is sent, and it is reset after each write and on every close.
     */
    JSONObject pendingCommand = new JSONObject();
    /**
     * Filled from accepted replies and persisted by showSuccessfulVerifyPinPassword; the showError
     * fallback may replace them with the stored owner commands.
     */
    JSONObject deviceInfo = new JSONObject();
    JSONObject userInfo = new JSONObject();
    /**
     * Request code for the bulk permission prompt; its result falls into the default branch of
     * onRequestPermissionsResult.
     */
    final int permissionAll = 1;
    final String[] requiredPermissions = new String[]{
            Manifest.permission.INTERNET,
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
            Manifest.permission.RECORD_AUDIO
    };
    /**
     * Set by checkPing, checkSaveConnectionEdit and verifyPinPassword, and read later when a
     * reply, timeout or connect failure arrives to choose how it is reported.
     */
    int requestType = 1; // 1 = auto | 2 = check | 3 = check & save | 4 = verify pin password
    /**
     * Captured when Verify is pressed and compared with the device reply; showError also
     * overwrites usedPin from the PIN field.
     */
    String usedPin = "0";
    String usedPassword = "";

    private TextView tvCompanyName, tvCompanyVerificationMessage, tvAppId, tvIpAddress, tvIpAddressWifi, tvConnectionStatus, tvCloudId, tvSerialNumber;
    private ImageView imgConnectionRefresh, imgConnectionEdit;
    private MaterialRippleLayout lytConnectionEdit, lytConnectionRefresh;
    private CardView cvLegend, cvLegend2;
    private EditText etPin, etPassword;
    private Button btnVerify;

    /**
     * Created during activity construction on the main thread, so every 2-second delayed update
     * runs there; removeCallbacksAndMessages(null) on leave drops any still pending.
     */
    Handler uiHandler = new Handler();

    /**
     * Returns false at the first permission not granted; below API 23, or with a null context or
     * array, it returns true without checking, since grants there come with install.
     */
    public static boolean hasPermissions(Context context, String... permissions) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && context != null && permissions != null) {
            for (String permission : permissions) {
                if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Must run after initData because setupData reads mData; it builds the progress dialog, binds
     * views and creates the timer before filling labels and attaching listeners.
     */
    private void initComponent(Bundle savedInstanceState) {
        // DialogFactory is then used only through its static method; the instance created here is
        // discarded.
        new DialogFactory();
        mProgressDialog = DialogFactory.createProgressDialog(this, getString(R.string.loading));

        tvCompanyName = findViewById(R.id.tv_company_name);
        tvCompanyVerificationMessage = findViewById(R.id.tv_company_verification_message);
        tvAppId = findViewById(R.id.tv_app_id);
        tvIpAddress = findViewById(R.id.tv_ip_address);
        tvIpAddressWifi = findViewById(R.id.tv_ip_address_wifi);
        tvConnectionStatus = findViewById(R.id.tv_connection_status);
        imgConnectionRefresh = findViewById(R.id.img_connection_refresh);
        imgConnectionEdit = findViewById(R.id.img_connection_edit);
        tvCloudId = findViewById(R.id.tv_cloud_id);
        tvSerialNumber = findViewById(R.id.tv_serial_number);
        cvLegend = findViewById(R.id.cv_legend);
        cvLegend2 = findViewById(R.id.cv_legend_2);
        lytConnectionEdit = findViewById(R.id.lyt_connection_edit);
        lytConnectionRefresh = findViewById(R.id.lyt_connection_refresh);
        etPin = findViewById(R.id.et_pin);
        etPassword = findViewById(R.id.et_password);
        btnVerify = findViewById(R.id.btn_verify);
        tvCountdown = findViewById(R.id.tv_countdown);
        tvCountdown.setText("");
        tvCountdown.setVisibility(View.GONE);
        // Counts down 15 000 ms with a tick every 1 000 ms, so onTick runs about fifteen times
        // before onFinish.
        countDownTimer = new CountDownTimer(15 * 1000, 1000) {
            public void onTick(long millisUntilFinished) {
                // Formats remaining time as minutes and seconds, e.g. 14 300 ms gives toMinutes 0
                // % 60 = 0 and toSeconds 14 % 60 = 14, so "(00:14)"; it is only logged while the
                // label shows a fixed wait text.
                String hms = String.format(Locale.getDefault(), "(%02d:%02d)",
                        TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished) % TimeUnit.HOURS.toMinutes(1),
                        TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) % TimeUnit.MINUTES.toSeconds(1));
                Log.d(TAG, "onTick => " + hms);
                try {
                    String pleaseWaitText = getString(R.string.wr_connection_please_wait);
                    tvCountdown.setText(pleaseWaitText);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Runs on the UI thread after 15 s without an accepted reply; clearing the flag and
            // closing the socket makes ReadTask's blocked readLine fail and the loop end.
            public void onFinish() {
                Log.d(TAG, "Timeout");
                try {
                    // CLOSE THE CONNECTION AND SET STATUS TO FALSE
                    if (socket != null) {
                        socketConnected = false;
                        socket.close();
                        Log.d(TAG, "Disconnected");
                    }
                    tvCountdown.setText("");
                    tvCountdown.setVisibility(View.GONE);
                    // Types 1 and 4 report through showError, which for type 1 from source 2 may
                    // still log in from cloud owner data; types 2 and 3 only toast so the edit
                    // dialog stays usable.
                    if (requestType == 1) {
                        showError("IO_WR_1");
                    } else if (requestType == 2 || requestType == 3) {
                        showErrorToast("IO_WR_1");
                    } else if (requestType == 4) {
                        showError("IO_WR_1");
                    }
                    // connectionStatus is still false from checkPing, so level 2 brings back the
                    // refresh and, with Wi-Fi, the edit controls.
                    checkLabel(2);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        };
        setupData();
        setupButton();
    }

    /**
     * A missing key makes getInt or getString throw; the catch leaves every later field at its
     * default, e.g. without "port" the port stays 8001 and the serial number stays empty.
     */
    private void initData() {
        mPreferencesHelper = new PreferencesHelper(getApplicationContext());
        mBundle = getIntent().getExtras();
        Log.d(TAG, "getExtras => " + mBundle.getString("data"));
        try {
            mData = new JSONObject(mBundle.getString("data"));
            // qr_type is optional and falls back to the field's default; the other keys read here
            // are required.
            mQrType = (mData.has("qr_type") ? mData.getInt("qr_type") : 801);
            mSource = mBundle.getInt("source");
            Log.d(TAG, "mData => " + mData);
            appId = mData.getInt("app_id");
            ipAddress = mData.getString("ip_address");
            port = mData.getInt("port");
            endPoint = "http://" + ipAddress + ":" + port + "/";
            Log.d(TAG, "appId => " + appId);
            Log.d(TAG, "ipAddress => " + ipAddress);
            Log.d(TAG, "port => " + port);
            Log.d(TAG, "endPoint => " + endPoint);

            ipAddressTemp = ipAddress;
            portTemp = port;
            endPointTemp = "http://" + ipAddressTemp + ":" + portTemp + "/";

            // Seeds the connection target with the saved address so the first checkPing(1)
            // connects there.
            serverIp = ipAddress;
            serverPort = port;
            Log.d(TAG, "SERVER_IP => " + serverIp);
            Log.d(TAG, "SERVER_PORT => " + serverPort);

            mSerialNumber = mData.getString("serial_number");
            mCloudId = mData.getString("cloud_id");
            Log.d(TAG, "mSerialNumber => " + mSerialNumber);
            Log.d(TAG, "mCloudId => " + mCloudId);
            mDataFromCloud = mData;
            Log.d(TAG, "mDataFromCloud => " + mDataFromCloud);
            // Lifts StrictMode limits for the calling main thread, where the socket is closed from
            // the timer, breakSocket and reply callbacks.
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Both the refresh icon and its surrounding layout start an auto check, and both the edit icon
     * and its layout open the edit dialog; a long press on the company name opens the sample
     * screen.
     */
    private void setupButton() {
        Log.d(TAG, "setupButton");
        tvCompanyName.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                Intent intent = new Intent(WRVerificationPinPasswordActivity.this, WRSampleActivity.class);
                startActivity(intent);
                return true;
            }
        });
        imgConnectionRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                checkPing(1);
            }
        });
        imgConnectionEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showConnectionEditDialog();
            }
        });
        // Reads both fields when pressed, so edits made after a prefill are what gets checked.
        btnVerify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String cmdPin = etPin.getText().toString();
                String cmdPassword = etPassword.getText().toString();
                verifyPinPassword(cmdPin, cmdPassword);
            }
        });
        lytConnectionRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                checkPing(1);
            }
        });
        lytConnectionEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showConnectionEditDialog();
            }
        });
    }

    /**
     * Each label falls back to the not-available text when its value is empty; a missing key
     * throws, and the outer catch skips every label after it.
     */
    private void setupData() {
        Log.d(TAG, "setupData");
        try {
            String companyName = !mData.getString("company_name").isEmpty() ? mData.getString("company_name") : getString(R.string.not_available_initial);
            String deviceName = !mData.getString("device_name").isEmpty() ? mData.getString("device_name") : getString(R.string.not_available_initial);
            String cloudId = !mData.getString("cloud_id").isEmpty() ? mData.getString("cloud_id") : getString(R.string.not_available_initial);
            String serialNumber = !mData.getString("serial_number").isEmpty() ? mData.getString("serial_number") : getString(R.string.not_available_initial);
            tvCompanyName.setText(companyName);
            tvCompanyVerificationMessage.setText(getString(R.string.verification_company_message));
            tvAppId.setText(deviceName);
            tvCloudId.setText(cloudId);
            tvSerialNumber.setText(serialNumber);
            // When the screen is reached from source 2 and stored user data exists (anything but
            // "DEFAULT"), the PIN field is prefilled with its user_id.
            String dataUserWR = mPreferencesHelper.getDataUserWR();
            if (!dataUserWR.equals("DEFAULT") && mSource == 2) {
                try {
                    JSONObject dataUserObject = new JSONObject(dataUserWR);
                    etPin.setText(dataUserObject.getString("user_id"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a fresh full-screen dialog each time; its buttons feed checkSaveConnectionEdit or the
     * auto-IP search, and closing it re-runs the auto check.
     */
    private void showConnectionEditDialog() {
        connectionEditDialog = new Dialog(this);
        connectionEditDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        connectionEditDialog.setContentView(R.layout.dialog_wr_connection_edit);
        connectionEditDialog.setCancelable(true);

        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(connectionEditDialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;

        TextInputEditText etIpAddress = connectionEditDialog.findViewById(R.id.et_ip_address);
        TextInputEditText etPort = connectionEditDialog.findViewById(R.id.et_port);

        // The IP field shows the saved ipAddress and the port field portTemp, which equals port
        // after initData and reinitData.
        etIpAddress.setText(ipAddress);
        etPort.setText(String.valueOf(portTemp));

        ImageButton mgbClose = connectionEditDialog.findViewById(R.id.bt_close);
        mgbClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // checkPing(1) resets serverIp to the saved address, so closing undoes any target
                // a dialog check left behind.
                checkPing(1);
                connectionEditDialog.dismiss();
            }
        });
        Button mbtAutoIp = connectionEditDialog.findViewById(R.id.bt_auto_ip);
        mbtAutoIp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "Button Auto IP Clicked");
                String editedPort = "";
                if (etPort.getText() != null)
                    editedPort = etPort.getText().toString();
                // Only the port is validated here; a non-integer port shows the validation toast.
                if (!Tools.isInteger(editedPort)) {
                    Toast.makeText(WRVerificationPinPasswordActivity.this, getString(R.string.wr_connection_edit_ip_port_validation), Toast.LENGTH_SHORT).show();
                } else {
                    searchConnection(connectionEditDialog, Integer.valueOf(editedPort));
                }
            }
        });
        Button mbtCheck = connectionEditDialog.findViewById(R.id.bt_check);
        mbtCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "Button Check Clicked");
                String editedIpAddress = "";
                String editedPort = "";
                if (etIpAddress.getText() != null)
                    editedIpAddress = etIpAddress.getText().toString();
                if (etPort.getText() != null)
                    editedPort = etPort.getText().toString();
                // Check and Save share this validation (IP non-empty, port an integer) and differ
                // only in act: 1 checks, 2 checks and saves.
                if (editedIpAddress.equals("") || !Tools.isInteger(editedPort)) {
                    Toast.makeText(WRVerificationPinPasswordActivity.this, getString(R.string.wr_connection_edit_ip_port_validation), Toast.LENGTH_SHORT).show();
                } else {
                    checkSaveConnectionEdit(connectionEditDialog, 1, editedIpAddress, Integer.valueOf(editedPort));
                }
            }
        });
        Button mbtSave = connectionEditDialog.findViewById(R.id.bt_save);
        mbtSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "Button Check & Save Clicked");
                String editedIpAddress = "";
                String editedPort = "";
                if (etIpAddress.getText() != null)
                    editedIpAddress = etIpAddress.getText().toString();
                if (etPort.getText() != null)
                    editedPort = etPort.getText().toString();
                if (editedIpAddress.equals("") || !Tools.isInteger(editedPort)) {
                    Toast.makeText(WRVerificationPinPasswordActivity.this, getString(R.string.wr_connection_edit_ip_port_validation), Toast.LENGTH_SHORT).show();
                } else {
                    checkSaveConnectionEdit(connectionEditDialog, 2, editedIpAddress, Integer.valueOf(editedPort));
                }
            }
        });
        connectionEditDialog.show();
        // The full-screen size is applied to the window after show().
        connectionEditDialog.getWindow().setAttributes((WindowManager.LayoutParams) lp);
    }

    /**
     * Looks the message key up through the application and stops the progress dialog; the rest is
     * a login path used when the auto check fails.
     */
    private void showError(String message) {
        Log.d(TAG, "showError");
        AlerterHelper.showError(this, ZalmedorApplication.getInstance().getMessage(message));
        stopProgressDialog(this, mProgressDialog);
        // The fallback applies only to this key, only from source 2 and only when the failing
        // request was the auto check.
        if (message.equals("IO_WR_1")) {
            if (mSource == 2) {
                if (requestType == 1) {
                    Log.d(TAG, "mOwnerCanBypassLogin => " + ownerCanBypassLogin);
                    try {
                        // The PIN is taken from the field as it is now, not from the last Verify
                        // press.
                        usedPin = etPin.getText().toString();
                        String ownerPin = mDataFromCloud.has("owner_pin") ? mDataFromCloud.getString("owner_pin") : "";
                        String ownerCmdDevice = mDataFromCloud.has("owner_cmd_device") ? mDataFromCloud.getString("owner_cmd_device") : "";
                        String ownerCmdUser = mDataFromCloud.has("owner_cmd_user") ? mDataFromCloud.getString("owner_cmd_user") : "";
                        Log.d(TAG, "usedPin present => " + (usedPin != null && !usedPin.isEmpty()));
                        Log.d(TAG, "ownerPin present => " + (ownerPin != null && !ownerPin.isEmpty()));
                        Log.d(TAG, "ownerCmdDevice => " + ownerCmdDevice);
                        // Needs both the typed PIN and the cloud owner PIN to be non-empty;
                        // otherwise only the error stays on screen.
                        if (!usedPin.isEmpty() && !ownerPin.isEmpty()) {
                            // the owner's password is backup number 10 of the owner's stored user info, as on the device
                            JSONArray ownerData = new JSONObject(ownerCmdUser).optJSONArray("data");
                            String ownerPassword = "";
                            for (int i = 0; ownerData != null && i < ownerData.length(); i++) {
                                if (ownerData.getJSONObject(i).optInt("backup_number", -1) == 10) {
                                    ownerPassword = ownerData.getJSONObject(i).optString("enroll_data");
                                }
                            }
                            // On a match of both PIN and password, the stored owner command
                            // strings stand in as device and user info and the login completes;
                            // malformed strings throw and the catch leaves the error shown.
                            if (usedPin.equals(ownerPin) && etPassword.getText().toString().equals(ownerPassword)) {
                                deviceInfo = new JSONObject(ownerCmdDevice);
                                userInfo = new JSONObject(ownerCmdUser);
                                showSuccessfulVerifyPinPassword();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Only the PIN must be non-empty; an empty password passes and is compared as is, so it
     * matches when the device returns no backup-10 value.
     */
    private boolean validateVerify(String cmdPin, String cmdPassword) {
        boolean valid = true;
        if (cmdPin.isEmpty()) {
            etPin.setError(getString(R.string.validation_7));
            valid = false;
        } else {
            etPin.setError(null);
        }
        return valid;
    }

    /**
     * Stores the typed credentials, queues get_user_info for that user id with backup_number -1,
     * and starts a type-4 connection to serverIp as last set by checkLabel.
     */
    private void verifyPinPassword(String cmdPin, String cmdPassword) {
        Log.d(TAG, "verifyPinPassword");
        if (!validateVerify(cmdPin, cmdPassword)) return;
        requestType = 4; //  1 = auto | 2 = check | 3 = check & save | 4 = verify pin password
        JSONObject cmdObject = new JSONObject();
        try {
            usedPin = cmdPin;
            usedPassword = cmdPassword;
            cmdObject = new JSONObject();
            cmdObject.put("command", "get_user_info");
            cmdObject.put("user_id", usedPin);
            cmdObject.put("backup_number", -1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.d(TAG, "cmdObject => " + cmdObject.length() + " fields");
        pendingCommand = cmdObject;
        checkPing(requestType);
    }

    /**
     * Called from ConnectTask's thread on any connect failure; runOnUiThread moves the close, the
     * countdown stop and the error onto the main thread.
     */
    public void breakSocket() {
        Log.d(TAG, "breakSocket");
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // CLOSE THE CONNECTION AND SET STATUS TO FALSE
                    if (socket != null) {
                        socketConnected = false;
                        socket.close();
                        pendingCommand = new JSONObject();
                        Log.d(TAG, "Disconnected");
                    }

                    countDownTimer.cancel();
                    tvCountdown.setText("");
                    tvCountdown.setVisibility(View.GONE);

                    // The 2-second delay lets the countdown label clear before the error appears;
                    // the error form again depends on requestType.
                    uiHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (requestType == 1) {
                                showError("IO_WR_1");
                            } else if (requestType == 2 || requestType == 3) {
                                showErrorToast("IO_WR_1");
                            } else if (requestType == 4) {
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
     * Sent on its own thread so the write stays off the main thread; the text is written as given,
     * with no line terminator added.
     */
    class WriteTask implements Runnable {

        private String message;

        WriteTask(String message) {
            this.message = message;
        }

        @Override
        public void run() {
            output.write(message);
            output.flush();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Log.d(TAG, "client: " + message.length() + " chars");
                    // Clearing pendingCommand on the UI thread means a later connection without a
                    // new command sends nothing.
                    pendingCommand = new JSONObject();
                }
            });
        }
    }

    /**
     * Each non-null line goes to the UI thread for handling; a null line (peer closed the stream)
     * ends the task, and an IOException, such as the one from a close elsewhere, breaks the loop.
     */
    class ReadTask implements Runnable {

        @Override
        public void run() {
            while (socketConnected) {
                try {
                    final String line = input.readLine();
                    if (line != null) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Log.d(TAG, "server: " + line.length() + " chars");
                                try {
                                    // A line counts only if it is JSON with a known command and,
                                    // for device info, a matching identity; anything else leaves
                                    // the timer running until it times out.
                                    boolean checkJSON = false;
                                    JSONObject jsonObjectCmd = new JSONObject();
                                    jsonObjectCmd = new JSONObject(line);
                                    String cmdCommand = jsonObjectCmd.has("command") ? jsonObjectCmd.getString("command") : "";
                                    Log.d(TAG, "jsonObjectCmd => " + cmdCommand);
                                    // Both are reset for every line, so afterwards only the object
                                    // matching this reply's command holds data.
                                    deviceInfo = new JSONObject();
                                    userInfo = new JSONObject();
                                    if (cmdCommand.isEmpty()) {
                                        checkJSON = false;
                                    } else {
                                        if (cmdCommand.equals("get_dev_info")) {
                                            // Reply identifiers are upper-cased before comparison,
                                            // while mSerialNumber and mCloudId are compared as
                                            // stored.
                                            String cmdDevSn = jsonObjectCmd.has("dev_sn") ? jsonObjectCmd.getString("dev_sn").toUpperCase() : "";
                                            String cmdDevBsSn = jsonObjectCmd.has("dev_bs_sn") ? jsonObjectCmd.getString("dev_bs_sn").toUpperCase() : "";
                                            Log.d(TAG, "cmdDevSn => " + cmdDevSn);
                                            Log.d(TAG, "mSerialNumber => " + mSerialNumber);
                                            Log.d(TAG, "cmdDevBsSn => " + cmdDevBsSn);
                                            Log.d(TAG, "mCloudId => " + mCloudId);
                                            boolean checkSn = false;
                                            boolean checkCloudId = false;
                                            // The serial number takes priority: with dev_sn
                                            // present the cloud id is ignored; e.g. dev_sn "abc"
                                            // matches stored "ABC", empty dev_sn with dev_bs_sn
                                            // equal to mCloudId matches, and both empty is
                                            // rejected.
                                            if (!cmdDevSn.equals("")) {
                                                checkSn = cmdDevSn.equals(mSerialNumber) ? true : false;
                                            } else {
                                                checkCloudId = cmdDevBsSn.equals("") ? false : cmdDevBsSn.equals(mCloudId) ? true : false;
                                            }
                                            Log.d(TAG, "checkSn => " + checkSn);
                                            Log.d(TAG, "checkCloudId => " + checkCloudId);
                                            if (!checkSn && !checkCloudId) {
                                                checkJSON = false;
                                            } else {
                                                checkJSON = true;
                                                deviceInfo = new JSONObject(line);
                                                ownerDeviceCmd = deviceInfo;
                                            }
                                        } else if (cmdCommand.equals("get_user_info")) {
                                            checkJSON = true;
                                            userInfo = new JSONObject(line);
                                            ownerUserCmd = userInfo;
                                        } else {
                                            checkJSON = false;
                                        }
                                    }
                                    // An accepted reply stops the countdown, is handled by request
                                    // type and then closes the socket, so each check uses exactly
                                    // one reply.
                                    if (checkJSON) {
                                        countDownTimer.cancel();
                                        tvCountdown.setText("");
                                        tvCountdown.setVisibility(View.GONE);
                                        if (requestType == 1) {
                                            connectionStatus = true;
                                            checkLabel(2);
                                        } else if (requestType == 2 || requestType == 3) {
                                            // After 2 s it toasts success; only a save (type 3)
                                            // with the dialog still showing adopts the address,
                                            // while type 2 leaves connectionStatus false.
                                            uiHandler.postDelayed(new Runnable() {
                                                @Override
                                                public void run() {
                                                    Toast.makeText(WRVerificationPinPasswordActivity.this, getString(R.string.wr_connection_status_connected), Toast.LENGTH_SHORT).show();
                                                    stopProgressDialog(WRVerificationPinPasswordActivity.this, mProgressDialog);
                                                    if (connectionEditDialog != null) {
                                                        if (connectionEditDialog.isShowing()) {
                                                            if (requestType == 3) {
                                                                connectionStatus = true;
                                                                // serverIp must be copied before reinitData, because
                                                                // reinitData calls checkLabel, which resets serverIp
                                                                // from ipAddress.
                                                                ipAddressTemp = serverIp;
                                                                portTemp = serverPort;
                                                                reinitData();
                                                                connectionEditDialog.dismiss();
                                                            }
                                                        }
                                                    }
                                                }
                                            }, 2000);
                                        } else if (requestType == 4) {
                                            // Marks the device reachable before checking the
                                            // credentials, so the status turns green even when
                                            // they fail.
                                            connectionStatus = true;
                                            checkLabel(2);
                                            try {
                                                String cmdPin = userInfo.has("user_id") ? userInfo.getString("user_id") : "";
                                                boolean checkUser = true;
                                                JSONArray jsonArrayData = new JSONArray();
                                                String cmdPassword = "";
                                                Log.d(TAG, "usedPin present => " + (usedPin != null && !usedPin.isEmpty()));
                                                Log.d(TAG, "cmdPin present => " + (cmdPin != null && !cmdPin.isEmpty()));
                                                // The returned user id must equal the typed PIN
                                                // exactly as a string, e.g. "007" and "7" do not
                                                // match.
                                                if (!usedPin.equals(cmdPin)) {
                                                    checkUser = false;
                                                } else {
                                                    jsonArrayData = userInfo.has("data") ? userInfo.getJSONArray("data") : new JSONArray();
                                                    Log.d(TAG, "jsonArrayData received");
                                                    Log.d(TAG, "jsonArrayData.length() => " + jsonArrayData.length());
                                                    // Takes the first entry with backup number 10; if
                                                    // none exists cmdPassword stays "", which an empty
                                                    // typed password matches.
                                                    for (int i = 0; i < jsonArrayData.length(); i++) {
                                                        Log.d(TAG, "i => " + i);
                                                        JSONObject jsonObjectData = new JSONObject(jsonArrayData.get(i).toString());
                                                        int backupNumber = jsonObjectData.has("backup_number") ? jsonObjectData.getInt("backup_number") : -1;
                                                        String enrollData = jsonObjectData.has("enroll_data") ? jsonObjectData.getString("enroll_data") : "";
                                                        Log.d(TAG, "backupNumber => " + backupNumber);
                                                        // backup number 10 holds the user's password
                                                        if (backupNumber == 10) {
                                                            cmdPassword = enrollData;
                                                            break;
                                                        }
                                                    }
                                                }
                                                boolean checkPassword = usedPassword.equals(cmdPassword);
                                                Log.d(TAG, "checkUser => " + checkUser);
                                                Log.d(TAG, "checkPassword => " + checkPassword);
                                                // Passing both checks continues to checkOwnerData; a
                                                // wrong password and an unknown user show different
                                                // message keys.
                                                if (checkUser) {
                                                    if (checkPassword) {
                                                        checkOwnerData();
                                                    } else {
                                                        showError("IO_WR_LOGIN_SCAN_2");
                                                    }
                                                } else {
                                                    showError("IO_WR_LOGIN_SCAN_1");
                                                }
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                        // Closing after handling clears the flag first, so the
                                        // reader loop exits instead of reading again.
                                        if (socket != null) {
                                            socketConnected = false;
                                            socket.close();
                                            Log.d(TAG, "Disconnected");
                                        }
                                    }
                                } catch (IOException e) {
                                    e.printStackTrace();
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                            }
                        });
                    } else {
                        return;
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    break;
                }
            }
        }
    }

    /**
     * Runs on connectThread: connects, creates the streams, hands the pending command to a writer
     * and starts the reader; any failure ends in breakSocket.
     */
    class ConnectTask implements Runnable {

        @Override
        public void run() {
            try {
                Log.d(TAG, "SERVER_IP => " + serverIp);
                Log.d(TAG, "SERVER_PORT => " + serverPort);
                serverAddress = new InetSocketAddress(serverIp, serverPort);
                // A previous socket is closed first, so a new check replaces any old connection
                // and the old reader's loop ends.
                if (socket != null) {
                    socketConnected = false;
                    socket.close();
                }
                socket = new Socket();
                // SO_LINGER on with 0 s makes close discard unsent data and reset the connection
                // at once.
                socket.setSoLinger(true, 0);
                // Blocks for at most connectTimeout (2 000 ms); a refused or unreachable host
                // throws into the catches below.
                socket.connect(serverAddress, connectTimeout);
                output = new PrintWriter(socket.getOutputStream());
                input = new BufferedReader(new InputStreamReader(socket.getInputStream()));
                // Set only after both streams exist, so ReadTask never reads a null input.
                socketConnected = true;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // LOG "Connected" AND SEND THE PENDING COMMAND
                        Log.d(TAG, "Connected");
                        // pendingCommand is read on the UI thread, where it is also set; "{}"
                        // means no command, and the connection then only waits for device output.
                        String message = pendingCommand.toString();
                        Log.d(TAG, "message => " + message.length() + " chars");
                        if (!message.isEmpty()) {
                            if (!message.equals("{}")) {
                                writerThread = new Thread(new WriteTask(message));
                                writerThread.start();
                            }
                        }
                    }
                });
                // The reader starts right after the send is posted, so it may be waiting before
                // the command goes out.
                readerThread = new Thread(new ReadTask());
                readerThread.start();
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
     * Skipped for source 3; otherwise it posts company_id and cloud id, encoded by Fin.encodeData,
     * to fetch the device name and owner data.
     */
    public void checkDataFromCloud() {
        Log.d(TAG, "checkDataFromCloud");
        if (mSource != 3) {
            JSONObject data = new JSONObject();
            try {
                // A missing company_id throws before cloud_id is added, and the request is then
                // sent with neither field.
                data.put("company_id", mData.getInt("company_id"));
                data.put("cloud_id", mCloudId);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            Log.d(TAG, "data original => " + data.toString());
            String dataEncoded = Fin.encodeData(data.toString());
            Log.d(TAG, "data encoded => length " + dataEncoded.length());

            showProgressDialog(mProgressDialog);
            AndroidNetworking.post(Fin.ENDPOINT_API + "login/login_wr_device_data")
                    .addStringBody(dataEncoded)
                    .setTag("loginWrDeviceData")
                    .setPriority(Priority.HIGH)
                    .build()
                    .getAsJSONObject(new JSONObjectRequestListener() {
                        @Override
                        public void onResponse(JSONObject response) {
                            stopProgressDialog(WRVerificationPinPasswordActivity.this, mProgressDialog);
                            try {
                                boolean success = response.getBoolean("success");
                                // On success a non-empty device name replaces the label, and the
                                // owner PIN and both owner command strings are stored, empty when
                                // absent; failures and bad JSON leave the data unchanged.
                                if (success) {
                                    JSONObject dataObject = response.getJSONObject("data");
                                    String deviceName = dataObject.has("device_name") ? dataObject.getString("device_name") : "";
                                    String ownerPin = dataObject.has("owner_pin") ? dataObject.getString("owner_pin") : "";
                                    String ownerCmdDevice = dataObject.has("owner_cmd_device") ? dataObject.getString("owner_cmd_device") : "";
                                    String ownerCmdUser = dataObject.has("owner_cmd_user") ? dataObject.getString("owner_cmd_user") : "";
                                    if (!deviceName.isEmpty()) {
                                        mData.put("device_name", deviceName);
                                        mDataFromCloud.put("device_name", deviceName);
                                        tvAppId.setText(deviceName);
                                    }
                                    // mData and mDataFromCloud are the same object, so each pair
                                    // of puts stores one value.
                                    mData.put("owner_pin", ownerPin);
                                    mDataFromCloud.put("owner_pin", ownerPin);
                                    mDataFromCloud.put("owner_cmd_device", ownerCmdDevice);
                                    mDataFromCloud.put("owner_cmd_user", ownerCmdUser);
                                    ownerCanBypassLogin = true;
                                }
                            } catch (JSONException e) {
                            }
                        }

                        @Override
                        public void onError(ANError anError) {
                            stopProgressDialog(WRVerificationPinPasswordActivity.this, mProgressDialog);
                        }
                    });
        }
    }

    /**
     * Hides every action control, then reveals some after 2 s depending on connectionStatus; level
     * 1 only updates the text, level 2 also restores the controls.
     */
    public void checkLabel(int level) {
        Log.d(TAG, "checkLabel");
        imgConnectionRefresh.setVisibility(View.GONE);
        imgConnectionEdit.setVisibility(View.GONE);
        btnVerify.setVisibility(View.GONE);
        cvLegend2.setVisibility(View.GONE);
        lytConnectionEdit.setVisibility(View.GONE);
        lytConnectionRefresh.setVisibility(View.GONE);
        try {
            // Resyncs the connection target to the saved address, so any later ping uses it unless
            // the caller sets serverIp again.
            if (!ipAddress.isEmpty()) {
                serverIp = ipAddress;
                serverPort = port;
                tvIpAddress.setText(serverIp);
            }
            ipAddressWifi = Tools.getIpAddressWifi(this);
            Log.d(TAG, "ipAddressWifi => " + ipAddressWifi);
            if (!ipAddressWifi.isEmpty()) {
                tvIpAddressWifi.setText(ipAddressWifi);
                // The edit controls come back only with a Wi-Fi address, the link, and while
                // disconnected.
                if (level == 2) {
                    if (!connectionStatus) {
                        uiHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                imgConnectionEdit.setVisibility(View.VISIBLE);
                                cvLegend2.setVisibility(View.VISIBLE);
                                lytConnectionEdit.setVisibility(View.VISIBLE);
                            }
                        }, 2000);
                    }
                }
            } else {
                tvIpAddressWifi.setText(getString(R.string.not_available_initial));
            }
            if (connectionStatus) {
                tvConnectionStatus.setText(getString(R.string.wr_connection_status_connected));
                tvConnectionStatus.setTextColor(getResources().getColor(R.color.green_400));
                imgConnectionRefresh.setVisibility(View.GONE);
                // When connected, level 2 reveals Verify after 2 s and hides the recovery
                // controls.
                if (level == 2) {
                    uiHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            btnVerify.setVisibility(View.VISIBLE);
                            cvLegend2.setVisibility(View.GONE);
                            lytConnectionEdit.setVisibility(View.GONE);
                            lytConnectionRefresh.setVisibility(View.GONE);
                        }
                    }, 2000);
                }
            } else {
                tvConnectionStatus.setText(getString(R.string.wr_connection_status_disconnect));
                tvConnectionStatus.setTextColor(getResources().getColor(R.color.red_400));
                if (level == 2) {
                    uiHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            imgConnectionRefresh.setVisibility(View.VISIBLE);
                            cvLegend2.setVisibility(View.VISIBLE);
                            lytConnectionRefresh.setVisibility(View.VISIBLE);
                        }
                    }, 2000);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Decides whether to upload owner data before logging in, e.g. from source 1 with stored owner
     * PIN "1234": typed "1234" uploads, typed "5678" logs in directly, and no stored owner PIN
     * uploads.
     */
    public void checkOwnerData() {
        Log.d(TAG, "checkOwnerData");
        if (mSource == 3) {
            needOwnerData = true;
        } else {
            try {
                String ownerPin = mDataFromCloud.has("owner_pin") ? mDataFromCloud.getString("owner_pin") : "";
                if (ownerPin.equals(usedPin) || ownerPin.equals("")) {
                    needOwnerData = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (needOwnerData) {
            JSONObject data = new JSONObject();
            try {
                data.put("company_id", mData.getInt("company_id"));
                data.put("cloud_id", mCloudId);
                // The typed PIN is sent as the owner PIN together with the last accepted device
                // and user replies.
                data.put("owner_pin", usedPin);
                data.put("owner_cmd_device", ownerDeviceCmd.toString());
                data.put("owner_cmd_user", ownerUserCmd.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            String dataEncoded = Fin.encodeData(data.toString());
            Log.d(TAG, "data encoded => length " + dataEncoded.length());

            showProgressDialog(mProgressDialog);
            AndroidNetworking.post(Fin.ENDPOINT_API + "login/login_wr_owner_data")
                    .addStringBody(dataEncoded)
                    .setTag("loginWrOwnerData")
                    .setPriority(Priority.HIGH)
                    .build()
                    .getAsJSONObject(new JSONObjectRequestListener() {
                        @Override
                        public void onResponse(JSONObject response) {
                            stopProgressDialog(WRVerificationPinPasswordActivity.this, mProgressDialog);
                            Log.d(TAG, "response => " + response.toString());
                            try {
                                boolean success = response.getBoolean("success");
                                // Login proceeds in every outcome, including errors; only a
                                // success records the owner PIN in mData.
                                if (success) {
                                    mData.put("owner_pin", usedPin);
                                    showSuccessfulVerifyPinPassword();
                                } else {
                                    showSuccessfulVerifyPinPassword();
                                }
                            } catch (JSONException e) {
                                showSuccessfulVerifyPinPassword();
                            }
                        }

                        @Override
                        public void onError(ANError anError) {
                            stopProgressDialog(WRVerificationPinPasswordActivity.this, mProgressDialog);
                            showSuccessfulVerifyPinPassword();
                        }
                    });
        } else {
            showSuccessfulVerifyPinPassword();
        }
    }

    /**
     * Resets the status and hides controls; an attempt starts only when the saved ipAddress is
     * non-empty, even when serverIp was set from the dialog.
     */
    public void checkPing(int type) {
        Log.d(TAG, "checkPing");
        requestType = type;
        connectionStatus = false;
        imgConnectionRefresh.setVisibility(View.GONE);
        imgConnectionEdit.setVisibility(View.GONE);
        btnVerify.setVisibility(View.GONE);
        cvLegend2.setVisibility(View.GONE);
        lytConnectionEdit.setVisibility(View.GONE);
        lytConnectionRefresh.setVisibility(View.GONE);
        // Only the auto check resets the target and the command; other types keep the serverIp and
        // pendingCommand set by their caller.
        if (requestType == 1) {
            serverIp = ipAddress;
            serverPort = port;
            JSONObject cmdObject = new JSONObject();
            try {
                cmdObject = new JSONObject();
                cmdObject.put("command", "get_dev_info");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            Log.d(TAG, "cmdObject => " + cmdObject.toString());
            pendingCommand = cmdObject;
        }
        if (!ipAddress.isEmpty()) {
            // Cancel then start restarts a running countdown from the full 15 s.
            countDownTimer.cancel();
            countDownTimer.start();
            tvCountdown.setVisibility(View.VISIBLE);
            connectThread = new Thread(new ConnectTask());
            connectThread.start();
        }
    }

    /**
     * Points the target at the edited address and queues get_dev_info; act 1 maps to a check (type
     * 2), act 2 to check-and-save (type 3), and other values stay type 2.
     */
    public void checkSaveConnectionEdit(Dialog mConnectionEditDialog, int act, String editedIpAddress, int editedPort) {
        Log.d(TAG, "checkSaveConnectionEdit");
        Log.d(TAG, "act => " + act);
        Log.d(TAG, "editedIpAddress => " + editedIpAddress);
        Log.d(TAG, "editedPort => " + editedPort);

        if (!editedIpAddress.isEmpty()) {
            requestType = 2; // 1 = auto | 2 = check | 3 = check & save
            serverIp = editedIpAddress;
            serverPort = editedPort;
            JSONObject cmdObject = new JSONObject();
            try {
                cmdObject = new JSONObject();
                cmdObject.put("command", "get_dev_info");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            Log.d(TAG, "cmdObject => " + cmdObject.toString());
            pendingCommand = cmdObject;
            if (act == 1) {
                requestType = 2;
            } else if (act == 2) {
                requestType = 3;
            }
            // checkPing does not override serverIp for types 2 and 3, so the edited address is
            // what ConnectTask dials.
            showProgressDialog(mProgressDialog);
            checkPing(requestType);
        }
    }

    /**
     * Returns without a value when the phone permission is missing; onRequestPermissionsResult
     * fills the Android ID in that case.
     */
    public void getDeviceImei() {
        mTelephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        // From API 29 the Android ID is used, from 26 to 28 getImei, and below that getDeviceId.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                mDeviceImei = Tools.getAndroidID(this);
            } else {
                mDeviceImei = mTelephonyManager.getImei();
            }
        } else {
            mDeviceImei = mTelephonyManager.getDeviceId();
        }
        // A null identifier, e.g. on a device without telephony, also falls back to the Android
        // ID.
        if (mDeviceImei == null) {
            mDeviceImei = Tools.getAndroidID(this);
        }
        Log.d(TAG, "mDeviceImei present => " + (mDeviceImei != null && !mDeviceImei.isEmpty()));
    }

    /**
     * Enables the up arrow, whose press onOptionsItemSelected routes to onBackPressed's teardown.
     */
    public void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        Tools.systemBarLolipop(this);
    }

    /**
     * Tears everything down before finishing: closing the socket makes the reader's readLine fail,
     * interrupts stop the threads, and clearing the handler keeps delayed updates from touching
     * the finished screen.
     */
    @Override
    public void onBackPressed() {
        Log.d(TAG, "onBackPressed");
        try {
            if (countDownTimer != null) {
                countDownTimer.cancel();
            }
            if (socket != null) {
                socketConnected = false;
                socket.close();
                pendingCommand = new JSONObject();
                Log.d(TAG, "Disconnected");
            }
            if (connectThread != null && connectThread.isAlive()) {
                connectThread.interrupt();
            }
            if (readerThread != null && readerThread.isAlive()) {
                readerThread.interrupt();
            }
            if (writerThread != null && writerThread.isAlive()) {
                writerThread.interrupt();
            }
            uiHandler.removeCallbacksAndMessages(null);
        } catch (IOException e) {
            e.printStackTrace();
        }
        finish();
    }

    /**
     * Order matters: initData fills mData before initComponent reads it in setupData, and
     * checkDataFromCloud runs last because it shows the progress dialog that initComponent
     * creates.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activityComponent().inject(this);
        setContentView(R.layout.activity_wr_login_verification_pin_password);

        // READ_PHONE_STATE is also requested separately under its own code, so that result reaches
        // the identifier branch.
        if (!hasPermissions(this, requiredPermissions)) {
            ActivityCompat.requestPermissions(this, requiredPermissions, permissionAll);
        }

        // Both branches behave alike: fetch the identifier now if already granted, or wait for the
        // permission result.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.READ_PHONE_STATE}, PERMISSIONS_REQUEST_READ_PHONE_STATE);
            } else {
                getDeviceImei();
            }
        } else {
            if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_PHONE_STATE}, PERMISSIONS_REQUEST_READ_PHONE_STATE);
            } else {
                getDeviceImei();
            }
        }

        initData();
        initToolbar();
        initComponent(savedInstanceState);
        checkDataFromCloud();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_activity_wr_login_register, menu);
        return true;
    }

    /**
     * Same teardown as onBackPressed, covering a finish that does not come through the back
     * button.
     */
    @Override
    protected void onDestroy() {
        Log.d(TAG, "onDestroy");
        try {
            if (countDownTimer != null) {
                countDownTimer.cancel();
            }
            if (socket != null) {
                socketConnected = false;
                socket.close();
                pendingCommand = new JSONObject();
                Log.d(TAG, "Disconnected");
            }
            if (connectThread != null && connectThread.isAlive()) {
                connectThread.interrupt();
            }
            if (readerThread != null && readerThread.isAlive()) {
                readerThread.interrupt();
            }
            if (writerThread != null && writerThread.isAlive()) {
                writerThread.interrupt();
            }
            uiHandler.removeCallbacksAndMessages(null);
        } catch (IOException e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Home goes through onBackPressed so the socket and threads are closed; help opens the
        // guide.
        switch (id) {
            case android.R.id.home:
                onBackPressed();
                return true;
            case R.id.action_help:
                openHelp();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, String[] permissions, int[] grantResults) {
        Log.d(TAG, "onRequestPermissionsResult");
        Log.d(TAG, "requestCode => " + requestCode);
        Log.d(TAG, "permissions => " + permissions);
        Log.d(TAG, "grantResults => " + grantResults);

        // A phone-permission grant reads the identifier; a denial, an empty result or any other
        // request code stores the Android ID.
        switch (requestCode) {
            case PERMISSIONS_REQUEST_READ_PHONE_STATE:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Log.d(TAG, "PERMISSIONS_REQUEST_READ_PHONE_STATE Permission Granted");
                    getDeviceImei();
                } else {
                    Log.d(TAG, "PERMISSIONS_REQUEST_READ_PHONE_STATE Permission Denied");
                    mDeviceImei = Tools.getAndroidID(this);
                }
                break;
            // This branch also takes the bulk request and the legacy storage code, so both set the
            // Android ID.
            default:
                mDeviceImei = Tools.getAndroidID(this);
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
        // Checked after the switch, so a granted legacy storage result also opens the gallery
        // chooser.
        if (requestCode == LEGACY_EXTERNAL_STORAGE_PERMISSION_REQUEST_CODE && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            EasyImage.openChooserWithGallery(this, getString(R.string.pick_source), 0);
        }
    }

    /**
     * Runs on every return to the foreground: closes a leftover dialog, updates the labels only,
     * then after 2 s starts a fresh auto check.
     */
    @Override
    protected void onResume() {
        super.onResume();
        Log.d(TAG, "onResume");
        try {
            if (connectionEditDialog != null) {
                if (connectionEditDialog.isShowing()) {
                    connectionEditDialog.dismiss();
                }
            }
            checkLabel(1);
            uiHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    checkPing(1);
                }
            }, 2000);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Opens the help PDF under Fin.ENDPOINT_S3 as a view intent in a new task.
     */
    public void openHelp() {
        Log.d(TAG, "openHelp");
        String url = Fin.ENDPOINT_S3 + "wrr/general/wireless_report_quide.pdf";
        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Pinned to one browser package first; if it is missing, clearing the package lets the
        // system pick any viewer.
        i.setPackage("com.android.chrome");
        try {
            startActivity(i);
        } catch (ActivityNotFoundException ex) {
            i.setPackage(null);
            startActivity(i);
        }
    }

    /**
     * Commits the working address: writes it into mData, reloads every connection field from there
     * and refreshes the labels.
     */
    public void reinitData() {
        Log.d(TAG, "reinitData");
        try {
            try {
                // Writing into mData first means the new address is persisted with the company
                // data at login.
                mData.put("ip_address", ipAddressTemp);
                mData.put("port", portTemp);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            appId = mData.getInt("app_id");
            ipAddress = mData.getString("ip_address");
            port = mData.getInt("port");
            endPoint = "http://" + ipAddress + ":" + port + "/";
            Log.d(TAG, "appId => " + appId);
            Log.d(TAG, "ipAddress => " + ipAddress);
            Log.d(TAG, "port => " + port);
            Log.d(TAG, "endPoint => " + endPoint);

            ipAddressTemp = ipAddress;
            portTemp = port;
            endPointTemp = "http://" + ipAddressTemp + ":" + portTemp + "/";

            // Re-points mDataFromCloud at mData so the two stay one object.
            mDataFromCloud = mData;

            // Level 2 resyncs serverIp to the new address, and since the caller set
            // connectionStatus true, Verify appears after 2 s.
            checkLabel(2);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void searchConnection(Dialog dialog, int port) {
        Log.d(TAG, "searchConnection");
    }

    /**
     * Toast form of showError, used for the dialog checks so the edit dialog stays in front; it
     * also stops the progress dialog.
     */
    public void showErrorToast(String message) {
        Log.d(TAG, "showErrorToast");
        Toast.makeText(this, ZalmedorApplication.getInstance().getMessage(message), Toast.LENGTH_SHORT).show();
        stopProgressDialog(this, mProgressDialog);
    }

    /**
     * Shared end of every login path: persists the login flag, company, device and user data, sets
     * all notification options to "on", then finishes and restarts the task at the splash screen.
     */
    public void showSuccessfulVerifyPinPassword() {
        stopProgressDialog(this, mProgressDialog);
        try {
            mPreferencesHelper.setLoginWR(true);
            mPreferencesHelper.setDataCompanyWR(mData.toString());
            mPreferencesHelper.setDataDeviceWR(deviceInfo.toString());
            mPreferencesHelper.setDataUserWR(userInfo.toString());
            JSONObject object = new JSONObject();
            object.put("status", "on");
            object.put("tone", "on");
            object.put("vibrate", "on");
            object.put("light", "on");
            object.put("EH1", "on");
            object.put("EH2", "on");
            object.put("EH3", "on");
            object.put("EH4", "on");
            object.put("EH5", "on");
            object.put("EH6", "on");
            object.put("EH7", "on");
            mPreferencesHelper.setNotificationSound(object.toString());
            finish();
            // makeRestartActivityTask starts a new, cleared task with the splash screen at its
            // root, so back cannot return here.
            startActivity(Intent.makeRestartActivityTask(new Intent(getApplicationContext(), SplashActivity.class).getComponent()));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
