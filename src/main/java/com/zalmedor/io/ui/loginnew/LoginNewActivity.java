/*
 * Runs the login screen, where a QR code is read either from the camera scanner or from a picked
 * image, then validated and sent down a path chosen by its type. Most paths encode a JSON payload
 * with Fin, post it to the API and, on a success flag, open the next screen; failures go through
 * showError. Other paths only open a verification or registration screen. onCreate must run
 * initData before initComponent, because the footers read the relogin strings that initData loads.
 * mQrType and mDeviceImei are set earlier and read by the later request and navigation methods.
 */
package com.zalmedor.io.ui.loginnew;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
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
import com.zalmedor.io.data.model.DataUser;
import com.zalmedor.io.data.remote.FinService;
import com.zalmedor.io.ui.base.BaseActivity;
import com.zalmedor.io.ui.desktop.auth.DesktopVerificationPinPasswordActivity;
import com.zalmedor.io.ui.main.MainActivity;
import com.zalmedor.io.ui.modules.scanme.ScanMeLoginActivity;
import com.zalmedor.io.ui.registernew.RegisterNewActivity;
import com.zalmedor.io.ui.registernew.RegisterNewLandingActivity;
import com.zalmedor.io.ui.registernew.RegisterNewWRActivity;
import com.zalmedor.io.ui.splash.SplashActivity;
import com.zalmedor.io.ui.wr.auth.WRVerificationPinPasswordActivity;
import com.zalmedor.io.util.AlerterHelper;
import com.zalmedor.io.util.DeviceInformation;
import com.zalmedor.io.util.DialogFactory;
import com.zalmedor.io.util.Fin;
import com.zalmedor.io.util.SamplingAndRotationBitmap;
import com.zalmedor.io.util.Tools;
import com.zalmedor.io.util.UnsafeOkHttpClient;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every network helper follows the same pattern. It shows mProgressDialog first, and each outcome
 * then either calls a showSuccessful method or calls showError. Both of these dismiss the dialog.
 */
public class LoginNewActivity extends BaseActivity {

    private static final String TAG = LoginNewActivity.class.getSimpleName();
    /**
     * Request codes for the camera scan and the image picker; onActivityResult uses them to tell
     * the two results apart.
     */
    public final int REQUEST_CODE_SCANME = 101;
    public final int REQUEST_CODE_SCANME_FILE = 102;
    private FinService finService;
    private MaterialRippleLayout
            btnRelogin,
            btnReloginDesktop,
            btnReloginWR;
    private LinearLayout
            lytCreateAccount,
            lytSkipLogin,
            lytFooter,
            lytFooterDesktop,
            lytFooterWR,
            lytLoginPromo,
            lytLoginRegister;
    private LinearLayout
            lytReadQr,
            lytScanQr;
    private TextView
            tvReloginInfo,
            tvSkipLogin,
            tvSignUp,
            tvCreateAccount,
            tvLoginPromo;
    private boolean isLoggedIn;
    private ProgressDialog mProgressDialog;
    private DataUser mDataUser;
    private PreferencesHelper mPreferencesHelper;
    private TelephonyManager mTelephonyManager;
    private EditText etEmail, etPassword;
    /**
     * Relogin payloads read from PreferencesHelper. The value "DEFAULT" hides the matching footer
     * in initComponent.
     */
    private String mReLoginData;
    private String mReLoginDataDektop;
    private String mReLoginDataWR;
    /**
     * Source of the stored relogin. When it is 2, initComponent shows the second relogin info
     * text.
     */
    private int mReLoginSource = 1;
    /**
     * Starts empty and is filled by getDeviceImei, or by the Android ID when READ_PHONE_STATE is
     * denied. It stays empty until one of those runs, so a request built earlier sends "".
     */
    private String mDeviceImei = "";
    /**
     * Type of the last QR code that passed validation. It is attached as qr_type by bypassOwner,
     * showSuccessfulCheckCompany and the two open-verification methods. It stays 0 if nothing was
     * scanned this session.
     */
    private int mQrType;
    /**
     * Only the value "in" selects mLoginPromoTextIn in checkPromoRegisterLayout; any other value
     * shows the En text.
     */
    private String mLang = Tools.getLanguage();
    /**
     * Defaults used until setupIoRemoteConfig overwrites them from the remote config JSON.
     */
    private boolean mLoginPromo = false;
    private String mLoginPromoTextEn = "";
    private String mLoginPromoTextIn = "";
    private boolean mLoginRegister = false;
    private boolean mLoginRegisterLanding = false;
    private static final int PERMISSIONS_REQUEST_READ_PHONE_STATE = 999;
    final int defaultLoginSource = 1;
    private FirebaseRemoteConfig mFirebaseRemoteConfig;

    /**
     * Sends only company_id to login/check_company. If the key is missing, getString throws before
     * the put, so an empty object is encoded and posted. A success flag leads to
     * showSuccessfulCheckCompany.
     */
    private void checkCompany(JSONObject jsonObject) {
        String id = "0";
        JSONObject jsonObjectData = new JSONObject();
        try {
            id = jsonObject.getString("company_id");
            jsonObjectData.put("company_id", id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.d(TAG, "data original checkCompany => " + jsonObjectData.toString());

        String data = Fin.encodeData(jsonObjectData.toString());
        Log.d(TAG, "data encoded checkCompany => length " + data.length());

        showProgressDialog();

        AndroidNetworking.post(Fin.ENDPOINT_API + "login/check_company")
                .addStringBody(data)
                .setOkHttpClient(UnsafeOkHttpClient.getUnsafeOkHttpClient())
                .setTag("checkCompany")
                .setPriority(Priority.HIGH)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d(TAG, "response => " + response.toString());
                        try {
                            // A response without a boolean success field throws here and lands in
                            // the IO_APK_2 branch, not the IO_APK_1 network-error branch.
                            Boolean success = response.getBoolean("success");
                            if (success) {
                                showSuccessfulCheckCompany(response);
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
                        showError("IO_APK_1");
                        Log.d(TAG, "response error => " + error.getResponse());
                    }
                });
    }

    private void checkDesktop(JSONObject jsonObject, int loginSource) {
        Log.d(TAG, "checkDesktop");
        JSONObject jsonObjectData = new JSONObject();
        int appId = 0;
        String ipAdress = "";
        int port = 0;
        String endPoint = "";
        try {
            appId = jsonObject.getInt("app_id");
            ipAdress = jsonObject.getString("ip_address");
            port = jsonObject.getInt("port");
            endPoint = ipAdress + ":" + port + "/";
            Log.d(TAG, "ipAddress => " + ipAdress);
            Log.d(TAG, "port => " + port);
            Log.d(TAG, "endPoint => " + endPoint);
            jsonObjectData.put("app_id", appId);
            jsonObjectData.put("pin", "0");
            jsonObjectData.put("imei", mDeviceImei);
            jsonObjectData.put("android_id", Tools.getAndroidID(LoginNewActivity.this));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.d(TAG, "data original checkDesktop => " + jsonObjectData.length() + " fields");
        String data = Fin.encodeData(jsonObjectData.toString());
        Log.d(TAG, "data encoded checkDesktop => length " + data.length());
        // When ip_address is missing or empty, the method returns without any message. Otherwise
        // the desktop must be on the same network as the phone, and the original scanned object,
        // not jsonObjectData, is passed on.
        if (!ipAdress.isEmpty()) {
            Boolean checkSameNetworkDesktop = Tools.checkSameNetworkDesktop(LoginNewActivity.this, ipAdress);
            Log.d(TAG, "checkSameNetworkDesktop => " + checkSameNetworkDesktop);
            if (checkSameNetworkDesktop) {
                openDesktopVerification(jsonObject, loginSource);
            } else {
                AlerterHelper.showWarning(LoginNewActivity.this, getString(R.string.desktop_network_not_the_same));
            }
        }
    }

    /**
     * Applies the remote-config flags to the promo and register layouts. initComponent hides both
     * layouts first, so they appear only after a config read succeeds.
     */
    private void checkPromoRegisterLayout() {
        try {
            if (mLoginPromo) {
                isShowLinearLayout(lytLoginPromo, true);
                if (mLang.equals("in")) {
                    tvLoginPromo.setText(mLoginPromoTextIn);
                } else {
                    tvLoginPromo.setText(mLoginPromoTextEn);
                }
            } else {
                isShowLinearLayout(lytLoginPromo, false);
            }
            if (mLoginRegister) {
                isShowLinearLayout(lytLoginRegister, true);
            } else {
                isShowLinearLayout(lytLoginRegister, false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only status 2 is refused. A missing status leaves 0 and still opens verification.
     * loginSource 1 marks a scan, which shows the invalid-QR warning, and 2 marks the relogin
     * button, which shows IO_WR_1.
     */
    private void checkWR(JSONObject jsonObject, int loginSource) {
        Log.d(TAG, "checkWR");
        JSONObject jsonObjectData = new JSONObject();
        int status = 0;
        try {
            status = jsonObject.getInt("status");
            Log.d(TAG, "status => " + status);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (status != 2) {
            openWRVerification(jsonObject, loginSource);
        } else {
            if (loginSource == 1) {
                AlerterHelper.showWarning(LoginNewActivity.this, getString(R.string.invalid_qrcode));
            } else {
                AlerterHelper.showWarning(LoginNewActivity.this, getString(R.string.IO_WR_1));
            }
        }
    }

    // Check if the user has given permission. Return 'true' if already granted.
    public static boolean hasPermissions(Context context, String... permissions) {
        // Before API 23 permissions are granted at install, so the method returns true there. It
        // also returns true for a null context or a null array, and false as soon as any one
        // permission is missing.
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
     * Must run after initData, because the "DEFAULT" checks below call equals on the relogin
     * strings. A null there, left by initData not running or failing early, would throw.
     */
    private void initComponent(Bundle savedInstanceState) {
        mProgressDialog = new DialogFactory().createProgressDialog(this, getString(R.string.loading));
        lytScanQr = findViewById(R.id.lyt_scan_qr);
        lytSkipLogin = findViewById(R.id.lyt_skip_login);
        tvSkipLogin = findViewById(R.id.tv_skip_login);
        btnRelogin = findViewById(R.id.btn_relogin);
        tvSignUp = findViewById(R.id.tv_sign_up);
        lytLoginPromo = findViewById(R.id.lyt_login_promo);
        lytLoginRegister = findViewById(R.id.lyt_login_register);
        tvLoginPromo = findViewById(R.id.tv_login_promo);
        lytFooter = findViewById(R.id.lyt_footer);
        tvReloginInfo = findViewById(R.id.tv_relogin_info);
        lytFooterDesktop = findViewById(R.id.lyt_footer_desktop);
        btnReloginDesktop = findViewById(R.id.btn_relogin_desktop);
        lytFooterWR = findViewById(R.id.lyt_footer_wr);
        btnReloginWR = findViewById(R.id.btn_relogin_wr);
        lytScanQr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Despite its name, the flag stays true only when developer mode is off, and it is
                // the flag that lets the scan start. With developer mode on, a warning is shown
                // and the development settings open after 2000 ms.
                boolean isDevMode = true;
                if (Tools.isDevMode(LoginNewActivity.this)) {
                    isDevMode = false;
                    AlerterHelper.showWarning(LoginNewActivity.this, getString(R.string.turn_off_developer_mode));
                    // The runnable fires even if the user leaves the screen. A device with no
                    // settings screen for this action throws, which is only logged.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                startActivity(new Intent(android.provider.Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS));
                            } catch (Exception e) {
                                Log.d(TAG, "Exception => android.provider.Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS");
                                e.printStackTrace();
                            }
                        }
                    }, 2000L);
                }
                if (isDevMode) {
                    IntentIntegrator integrator = new IntentIntegrator(LoginNewActivity.this);
                    integrator.setCaptureActivity(ScanMeLoginActivity.class);
                    integrator.setRequestCode(REQUEST_CODE_SCANME);
                    integrator.initiateScan();
                }
            }
        });
        lytReadQr = findViewById(R.id.lyt_read_qr);
        lytReadQr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any image type may be picked. The result comes back to onActivityResult with
                // REQUEST_CODE_SCANME_FILE and is decoded there.
                Intent intent = new Intent();
                intent.setType("image/*");
                intent.setAction(Intent.ACTION_GET_CONTENT);
                startActivityForResult(Intent.createChooser(intent,
                        getString(R.string.action_select_picture)), REQUEST_CODE_SCANME_FILE);
            }
        });
        tvSkipLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Finishing first keeps the login screen out of the back stack, so returning from
                // the main screen does not land here.
                finish();
                Intent mainMenuIntent = new Intent(getApplicationContext(), MainActivity.class);
                startActivity(mainMenuIntent);
            }
        });
        tvSignUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The remote-config flag login_register_landing chooses which registration screen
                // opens.
                if (mLoginRegisterLanding) {
                    RegisterNewLandingActivity.navigate(LoginNewActivity.this);
                } else {
                    RegisterNewActivity.navigate(LoginNewActivity.this);
                }
            }
        });
        btnRelogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                verifyData();
            }
        });
        btnReloginDesktop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Replays the stored desktop company data with loginSource 2. Stored text that is
                // not valid JSON is only logged.
                try {
                    String reloginDataDesktop = mPreferencesHelper.getDataCompanyDesktop();
                    Log.d(TAG, "dataCompanyDesktop => " + reloginDataDesktop);
                    JSONObject jsonObject = new JSONObject(reloginDataDesktop);
                    checkDesktop(jsonObject, 2);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        btnReloginWR.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same pattern for WR: the stored company JSON goes to checkWR with source 2, so a
                // status of 2 shows IO_WR_1.
                try {
                    String reloginDataCompanyWR = mPreferencesHelper.getDataCompanyWR();
                    Log.d(TAG, "dataCompanyWR => " + reloginDataCompanyWR);
                    JSONObject jsonObject = new JSONObject(reloginDataCompanyWR);
                    checkWR(jsonObject, 2);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        // Every footer starts hidden and is shown only when its stored relogin value differs from
        // "DEFAULT".
        isShowLinearLayout(lytFooter, false);
        tvReloginInfo.setText(getString(R.string.relogin_info_1));
        if (!mReLoginData.equals("DEFAULT")) {
            isShowLinearLayout(lytFooter, true);
            if (mReLoginSource == 2) {
                tvReloginInfo.setText(getString(R.string.relogin_info_2));
            }
        }
        isShowLinearLayout(lytFooterDesktop, false);
        if (!mReLoginDataDektop.equals("DEFAULT")) {
            isShowLinearLayout(lytFooterDesktop, true);
        }
        isShowLinearLayout(lytFooterWR, false);
        if (!mReLoginDataWR.equals("DEFAULT")) {
            isShowLinearLayout(lytFooterWR, true);
        }
        isShowLinearLayout(lytLoginPromo, false);
        isShowLinearLayout(lytLoginRegister, false);

        // The device information is built and logged here only. verifyData and bypassOwner collect
        // it again when they build a request.
        String deviceInformation = DeviceInformation.getInfosAboutDevice(this);
        Log.d(TAG, "xxx => " + deviceInformation);
    }

    /**
     * Loads login state, relogin payloads and the FCM token. The token arrives asynchronously and
     * is written to preferences, so a request sent before it arrives reads whatever token was
     * stored before.
     */
    private void initData() {
        try {
            mPreferencesHelper = new PreferencesHelper(getApplicationContext());
            isLoggedIn = mPreferencesHelper.isLoggedIn();
            mReLoginData = mPreferencesHelper.getReLogin();
            mReLoginSource = mPreferencesHelper.getReloginSource();
            Log.d(TAG, "mReLoginData => " + mReLoginData);
            Log.d(TAG, "mReLoginSource => " + mReLoginSource);
            mReLoginDataDektop = mPreferencesHelper.getDataCompanyDesktop();
            Log.d(TAG, "mReLoginDataDektop => " + mReLoginDataDektop);
            mReLoginDataWR = mPreferencesHelper.getDataCompanyWR();
            Log.d(TAG, "mReLoginDataWR => " + mReLoginDataWR);
            FirebaseMessaging.getInstance().getToken()
                    .addOnCompleteListener(new OnCompleteListener<String>() {
                        @Override
                        public void onComplete(@NonNull Task<String> task) {
                            if (!task.isSuccessful()) {
                                Log.w(TAG, "Fetching FCM registration token failed", task.getException());
                                return;
                            }

                            // Get new FCM registration token
                            String token = task.getResult();

                            String msg = "Firebase Token : " + token;
                            Log.d(TAG, msg);
                            mPreferencesHelper.setFcmToken(token);
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A missing key or non-JSON config throws at the first failing read. Fields read before it
     * keep their new values and the later ones keep their old values. Storing the camera whitelist
     * and refreshing the layouts are also skipped. For example, if login_promo_text_en is absent,
     * mLoginPromo updates but the layouts are not refreshed.
     */
    private void setupIoRemoteConfig() {
        Log.d(TAG, "setupIoRemoteConfig");
        try {
            String zalmedorIoConfig = mFirebaseRemoteConfig.getString("zalmedor_io_config");
            Log.d(TAG, "zalmedorIoConfig => " + zalmedorIoConfig);
            JSONObject jsonObject = new JSONObject(zalmedorIoConfig);
            Log.d(TAG, "jsonObject => " + jsonObject);
            Log.d(TAG, "mLoginPromo => " + mLoginPromo);
            Log.d(TAG, "mLoginPromoTextEn => " + mLoginPromoTextEn);
            Log.d(TAG, "mLoginPromoTextIn => " + mLoginPromoTextIn);
            Log.d(TAG, "mLoginRegister => " + mLoginRegister);
            Log.d(TAG, "mLoginRegisterLanding => " + mLoginRegisterLanding);
            Log.d(TAG, "##############################");
            mLoginPromo = jsonObject.getBoolean("login_promo");
            mLoginPromoTextEn = jsonObject.getString("login_promo_text_en");
            mLoginPromoTextIn = jsonObject.getString("login_promo_text_in");
            mLoginRegister = jsonObject.getBoolean("login_register");
            mLoginRegisterLanding = jsonObject.getBoolean("login_register_landing");
            Log.d(TAG, "mLoginPromo Update => " + mLoginPromo);
            Log.d(TAG, "mLoginPromoTextEn Update => " + mLoginPromoTextEn);
            Log.d(TAG, "mLoginPromoTextIn Update => " + mLoginPromoTextIn);
            Log.d(TAG, "mLoginRegister Update => " + mLoginRegister);
            Log.d(TAG, "mLoginRegisterLanding Update => " + mLoginRegisterLanding);
            Log.d(TAG, "##############################");

            // Stored only after all five login keys have parsed, because it sits inside the same
            // try block.
            String zalmedorIoCameraWhitelist = mFirebaseRemoteConfig.getString("zalmedor_io_camera_whitelist");
            Log.d(TAG, "zalmedorIoCameraWhitelist => " + zalmedorIoCameraWhitelist);
            mPreferencesHelper.setFrcCameraWhitelist(zalmedorIoCameraWhitelist);

            checkPromoRegisterLayout();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Decodes the stored relogin payload, adds the current FCM token, installed-app list and
     * device information, re-encodes it and posts it. If the decode fails, only the fields put
     * before the exception are sent, possibly none.
     */
    private void verifyData() {
        String data = mPreferencesHelper.getReLogin();
        JSONObject jsonObjectData = new JSONObject();
        showProgressDialog();
        try {
            String originalData = Fin.decodeData(data);
            jsonObjectData = new JSONObject(originalData);
            Log.d(TAG, "jsonObjectData => " + jsonObjectData.length() + " fields");
            jsonObjectData.put("fcm_token", mPreferencesHelper.getFcmToken());
            jsonObjectData.put("installed_app", Tools.getArrayInstalledApp(this).toString());
            jsonObjectData.put("device_information", DeviceInformation.getInfosAboutDevice(this));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.d(TAG, "data original verify data => " + jsonObjectData.length() + " fields");
        String dataEncoded = Fin.encodeData(jsonObjectData.toString());
        Log.d(TAG, "data encoded verify data => length " + dataEncoded.length());
        AndroidNetworking.post(Fin.ENDPOINT_API + "login/verification_data")
                .addStringBody(dataEncoded)
                .setOkHttpClient(UnsafeOkHttpClient.getUnsafeOkHttpClient())
                .setTag("verificationData")
                .setPriority(Priority.HIGH)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d(TAG, "response => " + response.toString());
                        try {
                            Boolean success = response.getBoolean("success");
                            if (success) {
                                showSuccessfulVerifyData(response);
                                // This runs after showSuccessfulVerifyData has already called
                                // finish and started the splash screen. finish does not stop the
                                // method, so the payload is still saved and becomes the next
                                // relogin data.
                                mPreferencesHelper.setReLogin(dataEncoded);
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
                        showError("IO_APK_1");
                        Log.d(TAG, "response error => " + error.getResponse());
                    }
                });
    }

    /**
     * Calls getDeviceImei first so that a newly granted permission is reflected. Key user_id is
     * renamed emp_id, and qr_type is taken from mQrType, which was set during the scan.
     */
    public void bypassOwner(JSONObject jsonObject) {
        JSONObject jsonObjectData = new JSONObject();
        getDeviceImei();
        String imei = mDeviceImei;
        int qrType = 0;
        int companyId = 0;
        int empId = 0;
        try {
            qrType = mQrType;
            jsonObjectData.put("qr_type", qrType);
            companyId = jsonObject.getInt("company_id");
            jsonObjectData.put("company_id", companyId);
            empId = jsonObject.getInt("user_id");
            jsonObjectData.put("emp_id", empId);
            jsonObjectData.put("imei", imei);
            jsonObjectData.put("android_id", Tools.getAndroidID(this));
            jsonObjectData.put("api_level", Build.VERSION.SDK_INT);
            jsonObjectData.put("fcm_token", mPreferencesHelper.getFcmToken());
            jsonObjectData.put("device_information", DeviceInformation.getInfosAboutDevice(this));
            jsonObjectData.put("installed_app", Tools.getArrayInstalledApp(this).toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.d(TAG, "data original bypassOwner => " + jsonObjectData.length() + " fields");
        String dataEncoded = Fin.encodeData(jsonObjectData.toString());
        Log.d(TAG, "data encoded  bypassOwner => length " + dataEncoded.length());
        showProgressDialog();
        // Same endpoint and success handling as verifyData. A successful owner login therefore
        // stores its encoded payload as relogin data, and the relogin button later replays it.
        AndroidNetworking.post(Fin.ENDPOINT_API + "login/verification_data")
                .addStringBody(dataEncoded)
                .setOkHttpClient(UnsafeOkHttpClient.getUnsafeOkHttpClient())
                .setTag("bypassOwner")
                .setPriority(Priority.HIGH)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d(TAG, "response => " + response.toString());
                        try {
                            Boolean success = response.getBoolean("success");
                            if (success) {
                                showSuccessfulVerifyData(response);
                                mPreferencesHelper.setReLogin(dataEncoded);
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
                        showError("IO_APK_1");
                        Log.d(TAG, "response error => " + error.getResponse());
                    }
                });
    }

    /**
     * The scanned serial is sent as cloud_id with the device identifiers. On success,
     * showSuccessfulCheckDevice opens the registration page in a browser.
     */
    public void checkDevice(String data) {
        getDeviceImei();
        JSONObject jsonObjectData = new JSONObject();
        String cloudId = data;
        String imei = mDeviceImei;
        try {
            jsonObjectData.put("cloud_id", cloudId);
            jsonObjectData.put("imei", imei);
            jsonObjectData.put("android_id", Tools.getAndroidID(this));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.d(TAG, "data original checkDevice => " + jsonObjectData.length() + " fields");
        String dataEncoded = Fin.encodeData(jsonObjectData.toString());
        Log.d(TAG, "data encoded checkDevice => length " + dataEncoded.length());

        showProgressDialog();

        AndroidNetworking.post(Fin.ENDPOINT_API + "login/check_device")
                .addStringBody(dataEncoded)
                .setOkHttpClient(UnsafeOkHttpClient.getUnsafeOkHttpClient())
                .setTag("checkDevice")
                .setPriority(Priority.HIGH)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d(TAG, "response => " + response.toString());
                        try {
                            Boolean success = response.getBoolean("success");
                            if (success) {
                                showSuccessfulCheckDevice(response);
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
                        showError("IO_APK_1");
                        Log.d(TAG, "response error => " + error.getResponse());
                    }
                });
    }

    /**
     * Leaves mDeviceImei unchanged when READ_PHONE_STATE is not granted. Otherwise the source
     * depends on the API level: 29 and above use the Android ID, 26 to 28 use getImei, and earlier
     * levels use getDeviceId. For example, API 27 reads getImei, and a null result falls back to
     * the Android ID.
     */
    public void getDeviceImei() {
        int ver = 0;
        mTelephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE)
                != PackageManager.PERMISSION_GRANTED) {
            return;
        } else {
            ver = Build.VERSION.SDK_INT;
            if (ver >= 26) {
                if (ver >= 29) {
                    mDeviceImei = Tools.getAndroidID(this);
                } else {
                    mDeviceImei = mTelephonyManager.getImei();
                }
            } else {
                mDeviceImei = mTelephonyManager.getDeviceId();
            }
            if (mDeviceImei == null) {
                mDeviceImei = Tools.getAndroidID(this);
            }
            Log.d(TAG, "mDeviceImei present => " + (mDeviceImei != null && !mDeviceImei.isEmpty()));
        }
    }

    /**
     * setupIoRemoteConfig runs whether the fetch succeeded or failed. A failed fetch therefore
     * still applies the previously activated values.
     */
    public void getFirebaseRemoteConfigData() {
        Log.d(TAG, "getFirebaseRemoteConfigData");
        mFirebaseRemoteConfig.fetchAndActivate()
                .addOnCompleteListener(this, new OnCompleteListener<Boolean>() {
                    @Override
                    public void onComplete(@NonNull Task<Boolean> task) {
                        if (task.isSuccessful()) {
                            boolean updated = task.getResult();
                            Log.d(TAG, "Config params updated: " + updated);
                            Log.d(TAG, "Fetch and activate succeeded");
                        } else {
                            Log.d(TAG, "Fetch failed");
                        }
                        // Runs on the completion callback, which is bound to this activity.
                        // onResume triggers it each time the screen returns to the foreground.
                        setupIoRemoteConfig();
                    }
                });
    }

    /**
     * Must run before the first onResume, because getFirebaseRemoteConfigData uses
     * mFirebaseRemoteConfig. With the 3600 second interval, fetches within an hour reuse cached
     * values.
     */
    public void initFirebaseRemoteConfig() {
        Log.d(TAG, "initFirebaseRemoteConfig");
        mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                .setMinimumFetchIntervalInSeconds(3600)
                .build();
        mFirebaseRemoteConfig.setConfigSettingsAsync(configSettings);
    }

    /**
     * Handles both scan results with the same validation. The outer JSON needs "type" and "data".
     * The data, decoded by Fin.decodeDataQr, must be JSON whose secret_key equals a fixed value.
     * Anything that fails is treated as a device serial instead.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (requestCode == REQUEST_CODE_SCANME_FILE && resultCode == Activity.RESULT_OK) {
            Log.e(TAG, "REQUEST_CODE_SCANME_FILE");
            // Returning here shows IO_APK_0. The scanner handling below runs only when a non-null
            // image was picked.
            if (intent == null || intent.getData() == null) {
                Log.e(TAG, "The uri is null, probably the user cancelled the image selection process using the back button.");
                AlerterHelper.showWarning(LoginNewActivity.this, getString(R.string.IO_APK_0));
                return;
            }

            Uri uri = intent.getData();
            try {
                // a file that is not an image throws IOException: the catch below shows IO_APK_0
                Bitmap bMap = SamplingAndRotationBitmap.handleSamplingAndRotationBitmap(this, uri);

                // The pixels are copied into the array before recycle, so ZXing works on the copy.
                // A 1000 by 800 image needs an int array of 800000 entries.
                int width = bMap.getWidth(), height = bMap.getHeight();
                int[] pixels = new int[width * height];
                bMap.getPixels(pixels, 0, width, 0, 0, width, height);
                bMap.recycle();
                RGBLuminanceSource source = new RGBLuminanceSource(width, height, pixels);
                BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(source));

                MultiFormatReader reader = new MultiFormatReader();
                try {
                    // Throws NotFoundException when no barcode is found anywhere in the image,
                    // which shows the invalid-QR warning.
                    Result result = reader.decode(bitmap);
                    Log.e(TAG, "The content of the QR image is: " + result.getText());
                    String originalData = result.getText();
                    Log.d(TAG, "originalQrData => " + originalData);
                    String decodedData = "";
                    int type = 0;
                    JSONObject jsonObjectData = new JSONObject();
                    boolean isValidQr = true;
                    try {
                        JSONObject jsonObject = new JSONObject(originalData);
                        if (!jsonObject.has("type")) {
                            isValidQr = false;
                        } else {
                            type = jsonObject.getInt("type");
                            if (!jsonObject.has("data")) {
                                isValidQr = false;
                            } else {
                                decodedData = Fin.decodeDataQr(jsonObject.getString("data"));
                                try {
                                    jsonObjectData = new JSONObject(decodedData);
                                    if (!jsonObjectData.has("secret_key")) {
                                        isValidQr = false;
                                    } else {
                                        if (!jsonObjectData.getString("secret_key").equals("SAOAxx=")) {
                                            isValidQr = false;
                                        }
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    isValidQr = false;
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        isValidQr = false;
                    }
                    // Type 0 counts as invalid even after the checks pass. A valid code with a
                    // type outside the listed ones, such as 999, does nothing and shows no
                    // message.
                    if (isValidQr && type != 0) {
                        Log.d(TAG, "decodedQrData => " + decodedData);
                        mQrType = type;
                        Log.d(TAG, "mQrType => " + mQrType);
                        if (type == 101) {
                            checkCompany(jsonObjectData);
                        } else if (type == 401) {
                            bypassOwner(jsonObjectData);
                        } else if (type == 501) {
                            checkDesktop(jsonObjectData, 1);
                        } else if (type == 601) {
                            checkDesktop(jsonObjectData, 1);
                        } else if (type == 801) {
                            checkWR(jsonObjectData, 1);
                        } else if (type == 802) {
                            openWRRegister();
                        }
                    } else {
                        // Fallback for any text that failed validation. After trimming it must be
                        // 10 to 30 ASCII letters or digits. "AB12CD34EF" (10 characters) goes to
                        // checkDevice, while "AB12-CD34EF" fails the pattern and shows the
                        // invalid-QR warning.
                        String sn = originalData.trim();
                        Boolean isAlphanumerik = sn.matches("[A-Za-z0-9]+");
                        if (sn.length() < 10 || sn.length() > 30 || !isAlphanumerik) {
                            AlerterHelper.showWarning(LoginNewActivity.this, getString(R.string.invalid_qrcode));
                        } else {
                            checkDevice(sn);
                        }
                    }
                } catch (NotFoundException e) {
                    Log.e(TAG, "decode exception", e);
                    AlerterHelper.showWarning(LoginNewActivity.this, getString(R.string.invalid_qrcode));
                }
            } catch (IOException e) {
                Log.e(TAG, "can not open file" + uri.toString(), e);
                AlerterHelper.showWarning(LoginNewActivity.this, getString(R.string.IO_APK_0));
            }
        }
        // The file path also reaches this point. Its request code matches neither scan code, so it
        // ends in the super call.
        IntentResult result = IntentIntegrator.parseActivityResult(resultCode, intent);
        if (requestCode == REQUEST_CODE_SCANME
                || requestCode == IntentIntegrator.REQUEST_CODE) {
            if (requestCode == REQUEST_CODE_SCANME) {
                // A cancelled or empty scan leaves the contents null, and then nothing happens.
                if (result.getContents() != null) {
                    String originalData = result.getContents();
                    Log.d(TAG, "originalQrData => " + originalData);
                    String decodedData = "";
                    int type = 0;
                    JSONObject jsonObjectData = new JSONObject();
                    boolean isValidQr = true;
                    try {
                        JSONObject jsonObject = new JSONObject(originalData);
                        if (!jsonObject.has("type")) {
                            isValidQr = false;
                        } else {
                            type = jsonObject.getInt("type");
                            if (!jsonObject.has("data")) {
                                isValidQr = false;
                            } else {
                                decodedData = Fin.decodeDataQr(jsonObject.getString("data"));
                                try {
                                    jsonObjectData = new JSONObject(decodedData);
                                    if (!jsonObjectData.has("secret_key")) {
                                        isValidQr = false;
                                    } else {
                                        if (!jsonObjectData.getString("secret_key").equals("SAOAxx=")) {
                                            isValidQr = false;
                                        }
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    isValidQr = false;
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        isValidQr = false;
                    }
                    // Same type dispatch as the file path. Types 501 and 601 both go to
                    // checkDesktop with loginSource 1.
                    if (isValidQr && type != 0) {
                        Log.d(TAG, "decodedQrData => " + decodedData);
                        mQrType = type;
                        Log.d(TAG, "mQrType => " + mQrType);
                        if (type == 101) {
                            checkCompany(jsonObjectData);
                        } else if (type == 401) {
                            bypassOwner(jsonObjectData);
                        } else if (type == 501) {
                            checkDesktop(jsonObjectData, 1);
                        } else if (type == 601) {
                            checkDesktop(jsonObjectData, 1);
                        } else if (type == 801) {
                            checkWR(jsonObjectData, 1);
                        } else if (type == 802) {
                            openWRRegister();
                        }
                    } else {
                        // Same serial rule as the file path: 10 to 30 letters or digits after
                        // trimming, otherwise the invalid-QR warning.
                        String sn = originalData.trim();
                        Boolean isAlphanumerik = sn.matches("[A-Za-z0-9]+");
                        if (sn.length() < 10 || sn.length() > 30 || !isAlphanumerik) {
                            AlerterHelper.showWarning(LoginNewActivity.this, getString(R.string.invalid_qrcode));
                        } else {
                            checkDevice(sn);
                        }
                    }
                }
            }
        } else {
            super.onActivityResult(requestCode, resultCode, intent);
        }
    }

    @Override
    public void onBackPressed() {
        // Moving the task back instead of finishing keeps this activity alive, so reopening the
        // app returns to the login screen.
        moveTaskToBack(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activityComponent().inject(this);
        setContentView(R.layout.activity_login_new);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
                // request permission
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.POST_NOTIFICATIONS}, 101);
            }
        }

        // requiredPermissions is declared further down, but as an instance field initializer it is
        // filled at construction, before onCreate runs.
        if (!hasPermissions(this, requiredPermissions)) {
            ActivityCompat.requestPermissions(this, requiredPermissions, 1);
        }

        // The phone-state identifier is read now only if already granted. Otherwise it is read in
        // onRequestPermissionsResult once the user answers.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                // Permission is not granted
                requestPermissions(new String[]{Manifest.permission.READ_PHONE_STATE},
                        PERMISSIONS_REQUEST_READ_PHONE_STATE);
            } else {
                getDeviceImei();
            }
        } else {
            if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.READ_PHONE_STATE},
                        PERMISSIONS_REQUEST_READ_PHONE_STATE);
            } else {
                getDeviceImei();
            }
        }

        // This order matters. initData loads the relogin strings that initComponent compares, and
        // the remote config object must exist before onResume fetches.
        initData();
        initFirebaseRemoteConfig();
        initComponent(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        // Dismisses the dialog before teardown, unless isFinishing is already true, in which case
        // stopProgressDialog leaves it as is.
        stopProgressDialog();
        super.onDestroy();
    }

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
     * Only READ_PHONE_STATE gets its own branch. Every other request code just makes sure
     * mDeviceImei is not empty, then defers to the superclass.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        Log.d(TAG, "onRequestPermissionsResult");
        Log.d(TAG, "requestCode => " + requestCode);
        Log.d(TAG, "permissions => " + permissions);
        Log.d(TAG, "grantResults => " + grantResults);
        switch (requestCode) {
            case PERMISSIONS_REQUEST_READ_PHONE_STATE: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Log.d(TAG, "PERMISSIONS_REQUEST_READ_PHONE_STATE Permission Granted");
                    getDeviceImei();
                } else {
                    Log.d(TAG, "PERMISSIONS_REQUEST_READ_PHONE_STATE Permission Denied");
                    mDeviceImei = Tools.getAndroidID(this);
                }
                return;
            }
            default: {
                if (mDeviceImei == null || mDeviceImei.isEmpty()) {
                    mDeviceImei = Tools.getAndroidID(this);
                }
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Every return to the screen refetches the remote config and reapplies the promo and
        // register layout flags.
        getFirebaseRemoteConfigData();
    }

    /**
     * jsonObjectData points at the caller's object, so the qr_type put also changes the caller's
     * object. On the relogin path mQrType may still be 0, in which case that value is sent.
     */
    public void openDesktopVerification(JSONObject jsonObject, int loginSource) {
        Log.d(TAG, "openDesktopVerification");
        stopProgressDialog();
        JSONObject jsonObjectData = new JSONObject();
        try {
            jsonObjectData = jsonObject;
            jsonObjectData.put("qr_type", mQrType);
            Intent intent = new Intent(LoginNewActivity.this, DesktopVerificationPinPasswordActivity.class);
            intent.putExtra("data", jsonObjectData.toString());
            intent.putExtra("source", loginSource);
            this.startActivity(intent);
        } catch (Exception e) {
            showError("IO_APK_2");
        }
    }

    public void openWRRegister() {
        Log.d(TAG, "openWRRegister");
        // Opens WR registration with argument 2, without any network check.
        RegisterNewWRActivity.navigate(this, 2);
    }

    /**
     * Same shape as openDesktopVerification: the caller's object gains qr_type and travels as the
     * "data" extra with the source.
     */
    public void openWRVerification(JSONObject jsonObject, int loginSource) {
        Log.d(TAG, "openWRVerification");
        stopProgressDialog();
        JSONObject jsonObjectData = new JSONObject();
        try {
            jsonObjectData = jsonObject;
            jsonObjectData.put("qr_type", mQrType);
            Intent intent = new Intent(LoginNewActivity.this, WRVerificationPinPasswordActivity.class);
            intent.putExtra("data", jsonObjectData.toString());
            intent.putExtra("source", loginSource);
            this.startActivity(intent);
        } catch (Exception e) {
            showError("IO_APK_2");
        }
    }

    /**
     * The code is mapped to a user message by the application, and the dialog is closed. Every
     * request failure path, and the JSON-parse path, ends with the dialog dismissed.
     */
    public void showError(String errorCode) {
        AlerterHelper.showError(this, ZalmedorApplication.getInstance().getMessage(errorCode));
        stopProgressDialog();
    }

    /**
     * Safe to call before initComponent creates the dialog, because it is skipped while null.
     */
    public void showProgressDialog() {
        if (mProgressDialog != null) {
            mProgressDialog.show();
        }
    }

    /**
     * The response's "data" object, plus qr_type, is passed as a string extra. A response without
     * "data" shows IO_APK_2 instead.
     */
    public void showSuccessfulCheckCompany(JSONObject jsonObject) {
        stopProgressDialog();
        try {
            JSONObject jsonObjectData = jsonObject.getJSONObject("data");
            jsonObjectData.put("qr_type", mQrType);
            Log.d(TAG, "showSuccessfulCheckCompany data => " + jsonObjectData);
            Intent intent = new Intent(this, VerificationPinPasswordActivity.class);
            intent.putExtra("data", jsonObjectData.toString());
            this.startActivity(intent);
        } catch (JSONException e) {
            showError("IO_APK_2");
        }
    }

    /**
     * Opens the customer registration page for the returned cloud_id. Chrome is tried first, and
     * if it is not installed the package is cleared so any browser can open it.
     */
    public void showSuccessfulCheckDevice(JSONObject jsonObject) {
        stopProgressDialog();
        try {
            JSONObject jsonObjectData = jsonObject.getJSONObject("data");
            String cloudId = jsonObjectData.getString("cloud_id");
            Log.d(TAG, "data => " + jsonObjectData);
            Log.d(TAG, "cloudId => " + cloudId);
            // For example, cloud_id AB12CD34EF gives Fin.ENDPOINT followed by
            // customer/register?cloud_id=AB12CD34EF.
            String urlCloud = Fin.ENDPOINT + "customer/register?cloud_id=" + cloudId;
            Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlCloud));
            myIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            myIntent.setPackage("com.android.chrome");
            try {
                startActivity(myIntent);
            } catch (ActivityNotFoundException ex) {
                myIntent.setPackage(null);
                startActivity(myIntent);
            }
        } catch (JSONException e) {
            showError("IO_APK_2");
        }
    }

    /**
     * Marks the user logged in and stores the user data. It resets every notification option to
     * "on" and stores the schedule only when the response has one, then restarts at the splash
     * screen.
     */
    public void showSuccessfulVerifyData(JSONObject jsonObject) {
        stopProgressDialog();
        try {
            JSONObject jsonObjectData = jsonObject.getJSONObject("data");
            mPreferencesHelper.setLogin(true);
            mPreferencesHelper.setDataUser(jsonObjectData.toString());
            JSONObject jsonNotificationSound = new JSONObject();
            jsonNotificationSound.put("status", "on");
            jsonNotificationSound.put("tone", "on");
            jsonNotificationSound.put("vibrate", "on");
            jsonNotificationSound.put("light", "on");
            jsonNotificationSound.put("EH1", "on");
            jsonNotificationSound.put("EH2", "on");
            jsonNotificationSound.put("EH3", "on");
            jsonNotificationSound.put("EH4", "on");
            jsonNotificationSound.put("EH5", "on");
            jsonNotificationSound.put("EH6", "on");
            jsonNotificationSound.put("EH7", "on");
            mPreferencesHelper.setNotificationSound(jsonNotificationSound.toString());
            if (jsonObject.has("schedule")) {
                JSONObject jsonObjectSchedule = jsonObject.getJSONObject("schedule");
                mPreferencesHelper.setSchedule(jsonObjectSchedule.toString());
            }
            // makeRestartActivityTask clears the task, so the new splash screen starts a fresh
            // stack and nothing leads back to this login screen.
            finish();
            Intent i = new Intent(this, SplashActivity.class);
            ComponentName cn = i.getComponent();
            Intent mainIntent = Intent.makeRestartActivityTask(cn);
            startActivity(mainIntent);
        } catch (JSONException e) {
            showError("IO_APK_2");
        }
    }

    /**
     * Dismisses only a visible dialog on an activity that is not finishing. Every success and
     * error path routes through here.
     */
    public void stopProgressDialog() {
        if (mProgressDialog != null &&
                mProgressDialog.isShowing() &&
                !isFinishing()) {
            mProgressDialog.dismiss();
        }
    }
}
