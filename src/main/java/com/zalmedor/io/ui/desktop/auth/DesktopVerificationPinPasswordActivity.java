/*
 * Shows a pin-and-password screen that links the phone to a desktop service on the local network,
 * using the address given in a JSON "data" extra. onCreate requests permissions, resolves a device
 * identifier, parses the extra into the endpoint and then wires the views. onResume pings the
 * desktop, and only a successful ping sets connectionStatus. That flag decides whether tapping
 * verify posts the login at once or pings first with source 2 to resume it afterwards. Both
 * requests send a JSON body passed through Fin.encodeData, decode replies with Fin.decodeData and
 * read "success" and "error_code". A successful login stores user, company and notification data
 * in preferences and restarts the task at SplashActivity.
 */
package com.zalmedor.io.ui.desktop.auth;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.OkHttpResponseListener;
import com.zalmedor.io.ZalmedorApplication;
import com.zalmedor.io.R;
import com.zalmedor.io.data.local.PreferencesHelper;
import com.zalmedor.io.data.remote.FinService;
import com.zalmedor.io.ui.base.BaseActivity;
import com.zalmedor.io.ui.splash.SplashActivity;
import com.zalmedor.io.util.AlerterHelper;
import com.zalmedor.io.util.DialogFactory;
import com.zalmedor.io.util.Fin;
import com.zalmedor.io.util.Tools;
import com.zalmedor.io.util.UnsafeOkHttpClient;

import java.io.IOException;

import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

import pl.aprilapps.easyphotopicker.EasyImage;

public class DesktopVerificationPinPasswordActivity extends BaseActivity {

    private static final String TAG = DesktopVerificationPinPasswordActivity.class.getSimpleName();

    /**
     * Request code for the single READ_PHONE_STATE prompt; onRequestPermissionsResult branches on
     * it to read the identifier on a grant or fall back to the Android ID on a denial.
     */
    private static final int PERMISSIONS_REQUEST_READ_PHONE_STATE = 999;

    private static final String[] LEGACY_WRITE_PERMISSIONS = new String[] {
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };
    /**
     * Only compared in onRequestPermissionsResult, where a granted result with this code opens the
     * EasyImage chooser.
     */
    private static final int LEGACY_EXTERNAL_STORAGE_PERMISSION_REQUEST_CODE = 456;

    /**
     * Request code for the bulk request of requiredPermissions in onCreate; its results fall into
     * the default branch of onRequestPermissionsResult.
     */
    final int permissionRequestCode = 1;
    /**
     * Checked as a whole by hasPermissions: one missing entry triggers a request for the full
     * list, not just for the missing ones.
     */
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

    private ProgressDialog mProgressDialog;
    /**
     * Taken from the "source" extra; 2 means a saved desktop user's pin is prefilled in
     * initComponent. It stays 1 if parsing in initData fails before this key is read.
     */
    private int mSource = 1;
    private ActionBar actionBar;
    private Bundle mBundle;
    private PreferencesHelper mPreferencesHelper;
    private TelephonyManager mTelephonyManager;

    /**
     * Sent as "imei" in both ping and login bodies. It stays empty until getDeviceImei or the
     * permission callback fills it, so a ping fired before then sends an empty value.
     */
    private String mDeviceImei = "";
    /**
     * Echoed back unchanged as "qr_type" in the login body.
     */
    private int mQrType;
    private JSONObject mData;
    private FinService finService;
    /**
     * These defaults remain when the "data" extra lacks the keys; with ipAddress left empty,
     * checkPing sends nothing and changes no label.
     */
    private int appId = 1;
    private String ipAddress = "";
    private int port = 80;
    private String endPoint = "";
    private String ipAddressWifi = "";
    /**
     * Set true only by a successful ping reply and reset to false at the start of every checkPing.
     * A verify tap made between a ping's start and its reply therefore takes the ping-first path.
     */
    private boolean connectionStatus = false;

    private TextView tvCompanyName,
            tvCompanyVerificationMessage,
            tvAppId,
            tvIpAddress,
            tvIpAddressWifi,
            tvConnectionStatus;

    private ImageView imgConnectionRefresh;

    private EditText etPin,
            etPassword;

    private Button btnVerify;

    /**
     * Must run after initData, because it reads mData and mPreferencesHelper. A null mData or a
     * missing "company_name" throws inside the outer try and is caught, leaving the company texts
     * unset, but the listeners below are still attached.
     */
    private void initComponent(Bundle savedInstanceState) {
        DialogFactory dialogFactory = new DialogFactory();
        mProgressDialog = DialogFactory.createProgressDialog(this, getString(R.string.loading));

        tvCompanyName = findViewById(R.id.tv_company_name);
        tvCompanyVerificationMessage = findViewById(R.id.tv_company_verification_message);
        tvAppId = findViewById(R.id.tv_app_id);
        tvIpAddress = findViewById(R.id.tv_ip_address);
        tvIpAddressWifi = findViewById(R.id.tv_ip_address_wifi);
        tvConnectionStatus = findViewById(R.id.tv_connection_status);
        imgConnectionRefresh = findViewById(R.id.img_connection_refresh);

        etPin = findViewById(R.id.et_pin);
        etPassword = findViewById(R.id.et_password);

        btnVerify = findViewById(R.id.btn_verify);

        try {
            String companyName = !mData.getString("company_name").isEmpty() ? mData.getString("company_name") : getString(R.string.not_available_initial);
            tvCompanyName.setText(companyName);
            tvCompanyVerificationMessage.setText(getString(R.string.verification_company_message));

            String dataUserDesktop = mPreferencesHelper.getDataUserDesktop();
            Log.d(TAG, "dataUserDesktop => " + dataUserDesktop.length() + " chars");
            // The pin is prefilled only when preferences hold a saved desktop user (anything other
            // than the "DEFAULT" marker) and the caller passed source 2. A saved value that is not
            // JSON, or that lacks "pin", is caught locally.
            if (!dataUserDesktop.equals("DEFAULT") && mSource == 2) {
                try {
                    JSONObject dataUser = new JSONObject(dataUserDesktop);
                    etPin.setText(dataUser.getString("pin"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        imgConnectionRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Source 1 only refreshes the connection status; it does not retry a login.
                checkPing(1);
            }
        });

        btnVerify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String pin = etPin.getText().toString();
                String password = etPassword.getText().toString();
                verifyPinPassword(pin, password);
            }
        });

        Tools.systemBarLolipop(this);
    }

    private void initData() {
        mPreferencesHelper = new PreferencesHelper(getApplicationContext());
        mBundle = getIntent().getExtras();

        String data = mBundle.getString("data");
        Log.d(TAG, "getExtras => " + data);
        try {
            mData = new JSONObject(mBundle.getString("data"));
            mQrType = mData.getInt("qr_type");
            // Read after "qr_type", so a missing "qr_type" also leaves mSource at 1.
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

            // Reached only when every key above parsed, and it lets any operation run on the
            // current thread under StrictMode.
            StrictMode.ThreadPolicy threadPolicy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(threadPolicy);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns false only for an empty pin, marking the pin field with an error; a non-empty pin
     * clears that error. The password argument is not inspected, so an empty password passes.
     */
    private boolean validateVerify(String pin, String password) {
        boolean valid = true;

        if (pin.isEmpty()) {
            etPin.setError(getString(R.string.validation_7));
            valid = false;
        } else {
            etPin.setError(null);
        }

        return valid;
    }

    /**
     * Checks the pin, builds the login JSON and posts it if the last ping succeeded. Otherwise it
     * calls checkPing(2), whose successful reply reads the fields again and calls back here, so a
     * login tap resumes once the desktop answers.
     */
    private void verifyPinPassword(String pin, String password) {
        Log.d(TAG, "verifyPinPassword");

        if (!validateVerify(pin, password)) {
            return;
        }

        JSONObject dataVerifyPinPassword = new JSONObject();

        // A JSONException stops filling at the failing key, but the partly built object is still
        // encoded and sent.
        try {
            dataVerifyPinPassword.put("qr_type", mQrType);
            dataVerifyPinPassword.put("app_id", mData.getInt("app_id"));
            dataVerifyPinPassword.put("pin", pin);
            dataVerifyPinPassword.put("password", password);
            dataVerifyPinPassword.put("imei", mDeviceImei);
            dataVerifyPinPassword.put("android_id", Tools.getAndroidID(DesktopVerificationPinPasswordActivity.this));
            dataVerifyPinPassword.put("api_level", android.os.Build.VERSION.SDK_INT);
            dataVerifyPinPassword.put("fcm_token", mPreferencesHelper.getFcmToken());
            dataVerifyPinPassword.put("app_version_code", 78);
            dataVerifyPinPassword.put("app_software_version", 1);
            dataVerifyPinPassword.put("device_name", Tools.getAppBuildInfo());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // the plain payload holds the pin and password, so it is not logged
        Log.d(TAG, "data original verify pin password prepared");
        String dataVerifyPinPasswordEncoded = Fin.encodeData(dataVerifyPinPassword.toString());
        Log.d(TAG, "data encoded verify pin password => length " + dataVerifyPinPasswordEncoded.length());

        // Reflects only the most recent ping reply, not the network state at this moment.
        if (connectionStatus) {

            showProgressDialog();
            // The client is built with values 15, 15, 15, where the ping uses 2, 2, 2.
            AndroidNetworking.post(endPoint + "login")
                    .addStringBody(dataVerifyPinPasswordEncoded)
                    .setOkHttpClient(UnsafeOkHttpClient.getUnsafeOkHttpClientCustom(15, 15, 15))
                    .setTag("checkLogin")
                    .setPriority(Priority.HIGH)
                    .build()
                    .getAsOkHttpResponse(new OkHttpResponseListener() {
                        @Override
                        public void onResponse(Response response) {
                            Log.d(TAG, "response => " + response.toString());
                            String responseData = "";
                            try {
                                // An OkHttp body can be read only once, so it is copied into
                                // responseData before decoding.
                                responseData = response.body().string();
                            } catch (IOException e) {
                                // Every failure path in this callback shows the error and then
                                // pings with source 1, refreshing the status label without
                                // repeating the login.
                                showError("IO_DESKTOP_1");
                                checkPing(1);
                                return;
                            }

                            Log.d(TAG, "response.body => " + responseData);
                            try {
                                // A reply that does not decode to JSON, or that lacks "success"
                                // (or "error_code" when it fails), lands in the JSONException
                                // branch as "IO_APK_2".
                                String responseDecoded = Fin.decodeData(responseData);
                                JSONObject jsonResDecoded = new JSONObject(responseDecoded);
                                Log.d(TAG, "jsonResDecoded => " + jsonResDecoded.toString());
                                boolean success = jsonResDecoded.getBoolean("success");
                                if (success) {
                                    showSuccessfulVerifyPinPassword(jsonResDecoded);
                                } else {
                                    String errorCode = jsonResDecoded.getString("error_code");
                                    showError(errorCode);
                                    checkPing(1);
                                }
                            } catch (JSONException e) {
                                showError("IO_APK_2");
                                checkPing(1);
                            }
                        }

                        @Override
                        public void onError(ANError error) {
                            showError("IO_DESKTOP_1");
                            Log.d(TAG, "response error => " + error.getResponse());

                            checkPing(1);
                        }
                    });
        } else {
            checkPing(2);
        }
    }

    /**
     * Redraws the status area from the fields. An appId of 1 to 3 picks a label, and any other
     * value leaves the old text. The address shows as "ip:port" when known, and the Wi-Fi address
     * is read fresh on each call. The refresh icon is hidden when connected and shown when
     * disconnected, so it can only be tapped while disconnected.
     */
    public void checkLabel() {

        Log.d(TAG, "checkLabel");

        try {
            if (appId == 1) {
                tvAppId.setText(R.string.desktop_app_id_1);
            } else if (appId == 2) {
                tvAppId.setText(R.string.desktop_app_id_2);
            } else if (appId == 3) {
                tvAppId.setText(R.string.desktop_app_id_3);
            }

            if (!ipAddress.isEmpty()) {
                tvIpAddress.setText(ipAddress + ":" + port);
            }

            ipAddressWifi = Tools.getIpAddressWifi(DesktopVerificationPinPasswordActivity.this);
            Log.d(TAG, "ipAddressWifi => " + ipAddressWifi);
            if (!ipAddressWifi.isEmpty()) {
                tvIpAddressWifi.setText(ipAddressWifi);
            } else {
                tvIpAddressWifi.setText(getString(R.string.not_available_initial));
            }

            if (connectionStatus) {
                tvConnectionStatus.setText(getString(R.string.desktop_connection_status_connected));
                tvConnectionStatus.setTextColor(getResources().getColor(R.color.green_400));

                imgConnectionRefresh.setVisibility(View.GONE);
            } else {
                tvConnectionStatus.setText(getString(R.string.desktop_connection_status_disconnect));
                tvConnectionStatus.setTextColor(getResources().getColor(R.color.red_400));

                imgConnectionRefresh.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Pings the desktop and records the result in connectionStatus. If
     * Tools.checkSameNetworkDesktop rejects the address, a warning is shown and the labels show
     * disconnected. Source 2 marks a call made from a login attempt; a successful ping then
     * resumes that login with the current field contents.
     */
    public void checkPing(int source) {

        Log.d(TAG, "checkPing");
        // Cleared first, so every exit except a successful reply leaves the screen marked
        // disconnected.
        connectionStatus = false;

        if (!ipAddress.isEmpty()) {
            boolean checkSameNetworkDesktop = Tools.checkSameNetworkDesktop(DesktopVerificationPinPasswordActivity.this, ipAddress);
            Log.d(TAG, "checkSameNetworkDesktop => " + checkSameNetworkDesktop);
            if (checkSameNetworkDesktop) {
                JSONObject dataPing = new JSONObject();
                try {
                    // The ping body carries a fixed pin of "0", not the typed pin.
                    dataPing.put("pin", "0");
                    dataPing.put("imei", mDeviceImei);
                    dataPing.put("android_id", Tools.getAndroidID(DesktopVerificationPinPasswordActivity.this));
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                Log.d(TAG, "data original checkPing prepared");
                String dataPingEncoded = Fin.encodeData(dataPing.toString());
                Log.d(TAG, "data encoded checkPing => length " + dataPingEncoded.length());

                showProgressDialog();
                AndroidNetworking.post(endPoint + "ping")
                        .addStringBody(dataPingEncoded)
                        .setOkHttpClient(UnsafeOkHttpClient.getUnsafeOkHttpClientCustom(2, 2, 2))
                        .setTag("checkPing")
                        .setPriority(Priority.HIGH)
                        .build()
                        .getAsOkHttpResponse(new OkHttpResponseListener() {
                            @Override
                            public void onResponse(Response response) {
                                Log.d(TAG, "response => " + response.toString());
                                String responseData = "";
                                try {
                                    responseData = response.body().string();
                                } catch (IOException e) {
                                    // Ping failures do not ping again, unlike the login flow,
                                    // which keeps a failing desktop from causing an endless retry
                                    // loop. showError still dismisses the dialog and redraws the
                                    // labels as disconnected.
                                    showError("IO_DESKTOP_1");
                                    return;
                                }

                                Log.d(TAG, "response.body => " + responseData);
                                try {
                                    String responseDecoded = Fin.decodeData(responseData);
                                    JSONObject jsonResDecoded = new JSONObject(responseDecoded);
                                    Log.d(TAG, "jsonResDecoded => " + jsonResDecoded.toString());
                                    boolean success = jsonResDecoded.getBoolean("success");
                                    if (success) {
                                        // The dialog is dismissed before checkLabel runs and
                                        // before a resumed login shows it again.
                                        stopProgressDialog();
                                        connectionStatus = true;

                                        checkLabel();

                                        if (source == 2) {
                                            // The fields are read when the reply arrives, so text
                                            // typed while the ping was pending is what gets sent.
                                            String pin = etPin.getText().toString();
                                            String password = etPassword.getText().toString();
                                            verifyPinPassword(pin, password);
                                        }
                                    } else {
                                        String errorCode = jsonResDecoded.getString("error_code");
                                        showError(errorCode);
                                    }
                                } catch (JSONException e) {
                                    showError("IO_APK_2");
                                }
                            }

                            @Override
                            public void onError(ANError error) {
                                showError("IO_DESKTOP_1");
                                Log.d(TAG, "response error => " + error.getResponse());
                            }
                        });
            } else {
                AlerterHelper.showWarning(DesktopVerificationPinPasswordActivity.this, getString(R.string.desktop_network_not_the_same));
                checkLabel();
            }
        }
    }

    /**
     * Returns true below API 23, or when context or permissions is null, and for an empty list.
     * Otherwise it returns false at the first permission that is not granted.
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
     * Fetches mTelephonyManager first, then leaves mDeviceImei unchanged if READ_PHONE_STATE is
     * not granted. From API 29 it uses the Android ID, on API 26 to 28 getImei, and below that
     * getDeviceId. A null result falls back to the Android ID.
     */
    public void getDeviceImei() {
        mTelephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);

        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            return;
        }

        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                mDeviceImei = Tools.getAndroidID(DesktopVerificationPinPasswordActivity.this);
            } else {
                mDeviceImei = mTelephonyManager.getImei();
            }
        } else {
            mDeviceImei = mTelephonyManager.getDeviceId();
        }

        if (mDeviceImei == null) {
            mDeviceImei = Tools.getAndroidID(DesktopVerificationPinPasswordActivity.this);
        }

        Log.d(TAG, "mDeviceImei present => " + (mDeviceImei != null && !mDeviceImei.isEmpty()));
    }

    /**
     * Expects a toolbar in the layout; the up arrow it enables is routed through
     * onOptionsItemSelected to onBackPressed.
     */
    public void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        actionBar = getSupportActionBar();

        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activityComponent().inject(this);
        setContentView(R.layout.activity_desktop_login_verification_pin_password);

        if (!hasPermissions(DesktopVerificationPinPasswordActivity.this, requiredPermissions)) {
            ActivityCompat.requestPermissions(DesktopVerificationPinPasswordActivity.this, requiredPermissions, permissionRequestCode);
        }

        // Both branches do the same thing through different APIs: they ask for READ_PHONE_STATE,
        // or read the identifier at once if it is already granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.READ_PHONE_STATE},
                        PERMISSIONS_REQUEST_READ_PHONE_STATE);
            } else {
                getDeviceImei();
            }
        } else {
            if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(DesktopVerificationPinPasswordActivity.this, new String[]{Manifest.permission.READ_PHONE_STATE}, PERMISSIONS_REQUEST_READ_PHONE_STATE);
            } else {
                getDeviceImei();
            }
        }

        initData();
        initToolbar();
        initComponent(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        // Dismissing here keeps a visible dialog from outliving the activity's window.
        stopProgressDialog();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        int id = menuItem.getItemId();

        // Only the toolbar up arrow is handled here; every other item goes to the superclass.
        switch (id) {
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(menuItem);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        Log.d(TAG, "onRequestPermissionsResult");
        Log.d(TAG, "requestCode => " + requestCode);
        Log.d(TAG, "permissions => " + permissions);
        Log.d(TAG, "grantResults => " + grantResults);

        switch (requestCode) {
            case PERMISSIONS_REQUEST_READ_PHONE_STATE: {

                // An empty grantResults, as when the prompt is dismissed, counts as denied.
                if ((grantResults.length > 0)
                        && (grantResults[0]
                        == PackageManager.PERMISSION_GRANTED)) {
                    Log.d(TAG, "PERMISSIONS_REQUEST_READ_PHONE_STATE Permission Granted");
                    getDeviceImei();
                } else {
                    Log.d(TAG, "PERMISSIONS_REQUEST_READ_PHONE_STATE Permission Denied");
                    mDeviceImei = Tools.getAndroidID(DesktopVerificationPinPasswordActivity.this);
                }
                break;

            }
            default: {
                if (mDeviceImei == null || mDeviceImei.isEmpty()) {
                    mDeviceImei = Tools.getAndroidID(DesktopVerificationPinPasswordActivity.this);
                }

                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }

        // check external storage permission
        if (requestCode == LEGACY_EXTERNAL_STORAGE_PERMISSION_REQUEST_CODE && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            EasyImage.openChooserWithGallery(DesktopVerificationPinPasswordActivity.this, getString(R.string.pick_source), 0);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d(TAG, "onResume");

        try {
            // Pings with source 1 on every resume, so returning to the screen refreshes the
            // connection state; any exception is logged and ignored.
            checkPing(1);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shared failure exit for both requests: it maps the code to text through the application's
     * getMessage, shows it, dismisses the dialog and redraws the labels from the current
     * connectionStatus.
     */
    public void showError(String errorCode) {
        AlerterHelper.showError(DesktopVerificationPinPasswordActivity.this, ZalmedorApplication.getInstance().getMessage(errorCode));
        stopProgressDialog();

        checkLabel();
    }

    public void showProgressDialog() {
        // Guards against calls made before initComponent creates the dialog.
        if (mProgressDialog != null) {
            mProgressDialog.show();
        }
    }

    /**
     * Stores the reply's "data" object as the desktop user, the original QR payload as the company
     * data, and a settings object with every key set to "on", then restarts the task. A reply
     * without a "data" object stores nothing and shows "IO_APK_2".
     */
    public void showSuccessfulVerifyPinPassword(JSONObject jsonRes) {
        stopProgressDialog();

        try {
            JSONObject jsonData = jsonRes.getJSONObject("data");

            mPreferencesHelper.setLoginDesktop(true);
            mPreferencesHelper.setDataUserDesktop(jsonData.toString());
            mPreferencesHelper.setDataCompanyDesktop(mData.toString());

            JSONObject dataNotificationSound = new JSONObject();
            dataNotificationSound.put("status", "on");
            dataNotificationSound.put("tone", "on");
            dataNotificationSound.put("vibrate", "on");
            dataNotificationSound.put("light", "on");
            dataNotificationSound.put("EH1", "on");
            dataNotificationSound.put("EH2", "on");
            dataNotificationSound.put("EH3", "on");
            dataNotificationSound.put("EH4", "on");
            dataNotificationSound.put("EH5", "on");
            dataNotificationSound.put("EH6", "on");
            dataNotificationSound.put("EH7", "on");

            mPreferencesHelper.setNotificationSound(dataNotificationSound.toString());

            // login success
            finish();
            // makeRestartActivityTask builds an intent that clears the current task and starts
            // SplashActivity as its root, so no earlier screen remains on the back stack.
            Intent mainIntent = new Intent(DesktopVerificationPinPasswordActivity.this, SplashActivity.class);
            ComponentName mainActivity = mainIntent.getComponent();
            Intent mainIntentRestart = Intent.makeRestartActivityTask(mainActivity);
            startActivity(mainIntentRestart);
        } catch (JSONException e) {
            showError("IO_APK_2");
        }
    }

    /**
     * Dismisses only a dialog that exists and is showing, so calling it twice, or before
     * initComponent, does nothing.
     */
    public void stopProgressDialog() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }
}
