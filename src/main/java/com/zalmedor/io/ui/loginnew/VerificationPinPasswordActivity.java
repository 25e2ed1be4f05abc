/*
 * Second login step. It receives a JSON string extra named data holding company_name, company_id
 * and qr_type, shows the company name, and asks for a PIN and password. After the PIN is checked
 * locally, company_id, qr_type, PIN and password are encoded with Fin.encodeData and posted to
 * login/check_employee. A true success flag forwards the response's data object, with qr_type
 * added, to VerificationDataActivity and closes this screen; any other outcome shows an alert by
 * error code. onCreate also requests a fixed permission list when any is missing, and must run
 * initData before initComponent, because initComponent reads mData.
 */
package com.zalmedor.io.ui.loginnew;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.zalmedor.io.ZalmedorApplication;
import com.zalmedor.io.R;
import com.zalmedor.io.data.local.PreferencesHelper;
import com.zalmedor.io.data.remote.FinService;
import com.zalmedor.io.ui.base.BaseActivity;
import com.zalmedor.io.util.AlerterHelper;
import com.zalmedor.io.util.DialogFactory;
import com.zalmedor.io.util.Fin;
import com.zalmedor.io.util.Tools;

import org.json.JSONException;
import org.json.JSONObject;

public class VerificationPinPasswordActivity extends BaseActivity {

    private static final String TAG = VerificationPinPasswordActivity.class.getSimpleName();
    private Bundle mBundle;
    /**
     * Parsed from the data extra in initData, then read later for company_name and company_id.
     */
    private JSONObject mData;

    private FinService finService;
    /**
     * Copied from the extra's qr_type, then sent with the verify request and passed on to the next
     * screen. It stays 0 if parsing throws first.
     */
    private int mQrType;
    private Button btnVerify;
    private EditText etPin;
    private EditText etPassword;
    private TextView tvCompanyName;
    private TextView tvCompanyVerificationMessage;
    private ActionBar actionBar;
    private ProgressDialog mProgressDialog;
    private PreferencesHelper mPreferencesHelper;

    final int permissionRequestCode = 1;
    /**
     * Requested together, as one list, whenever hasPermissions finds any of them not granted.
     */
    final String permissions[] = new String[]{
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
     * Returns true below API 23, where runtime permissions don't exist, and also when context or
     * permissions is null. Otherwise it returns false at the first permission not granted, so a
     * single denied CAMERA permission makes the whole check fail.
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

    private void initComponent(Bundle savedInstanceState) {
        DialogFactory dialogFactory = new DialogFactory();
        mProgressDialog = dialogFactory.createProgressDialog(this, getString(R.string.loading));

        tvCompanyName = findViewById(R.id.tv_company_name);
        tvCompanyVerificationMessage = findViewById(R.id.tv_company_verification_message);

        etPin = findViewById(R.id.et_pin);
        etPassword = findViewById(R.id.et_password);

        btnVerify = findViewById(R.id.btn_verify);

        try {
            // Both setText calls share this try, so a missing company_name leaves the name view as
            // the layout set it and also skips the verification message.
            tvCompanyName.setText(mData.getString("company_name"));
            tvCompanyVerificationMessage.setText(getString(R.string.verification_company_message));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        btnVerify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String pin = etPin.getText().toString();
                String password= etPassword.getText().toString();
                // The values are passed untrimmed; verifyPinPassword validates them before
                // sending.
                verifyPinPassword(pin, password);
            }
        });

        //method to change statusBar color ...
        Tools.systemBarLolipop(this);
    }

    private void initData() {
        mPreferencesHelper = new PreferencesHelper(getApplicationContext());

        mBundle = getIntent().getExtras();
        Log.d(TAG, "getExtras => " + mBundle.getString("data"));

        try {
            // If the string doesn't parse or lacks qr_type, the exception is only printed and
            // mQrType keeps 0.
            mData = new JSONObject(mBundle.getString("data"));
            mQrType = mData.getInt("qr_type");

            Log.d(TAG, "mData => " + mData);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Only the PIN is checked, so an empty password is accepted. Clearing the error on success
     * removes a warning left over from an earlier tap.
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

    private void verifyPinPassword(String PIN, String Password) {

        // Validation runs before anything is built or shown, so a rejected PIN never opens the
        // dialog.
        if (!validateVerify(PIN, Password)) {
            return;
        }

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("qr_type", mQrType);
            // company_id comes from the intent data, not from user input.
            jsonObject.put("company_id", mData.getInt("company_id"));
            jsonObject.put("pin", PIN);
            jsonObject.put("password", Password);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String requestBody = Fin.encodeData(jsonObject.toString());

        // Shown only after the body is built, just before the request is sent.
        showProgressDialog();

        AndroidNetworking.post(Fin.ENDPOINT_API + "login/check_employee")
                .addStringBody(requestBody)
                .setTag("checkEmployee")
                .setPriority(Priority.HIGH)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // do anything with response
                        Log.d(TAG, "response => " + response.toString());

                        try {
                            boolean success = response.getBoolean("success");

                            // Same response contract as the first login step: true goes to the
                            // success handler, false must carry error_code, and a missing key
                            // reports IO_APK_2.
                            if (success) {
                                showSuccessfulVerifyPinPassword(response);
                            } else {
                                String error_code = response.getString("error_code");
                                showError(error_code);
                            }

                        } catch (JSONException jsonEx) {
                            showError("IO_APK_2");
                        }


                    }

                    @Override
                    public void onError(ANError error) {
                        // handle error
                        showError("IO_APK_1");
                        // On a request failure, showError displays IO_APK_1 and also closes the
                        // dialog.
                        Log.d(TAG, "response error => " + error.getResponse());
                    }

                });
    }

    public void initToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        actionBar = getSupportActionBar();
        // setSupportActionBar with the toolbar found above makes getSupportActionBar return it.
        // The up arrow then reaches onOptionsItemSelected as android.R.id.home.
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
    }

    @Override
    public void onBackPressed() {
        // Finishes without other handling, returning to whatever screen is below.
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activityComponent().inject(this);
        setContentView(R.layout.activity_login_verification_pin_password);

        // The permission request is asynchronous, so the setup below continues without waiting for
        // the user's answer.
        if (!hasPermissions(this, permissions)) {
            ActivityCompat.requestPermissions(this, permissions, permissionRequestCode);
        }

        // initData must come first, because initComponent reads mData for the company name.
        initData();
        initToolbar();
        initComponent(savedInstanceState);
    }


    @Override
    protected void onDestroy() {
        // Runs before super.onDestroy; whether a dismiss actually happens is decided by
        // stopProgressDialog's own checks.
        stopProgressDialog();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        // Returning true marks the home tap as handled; other items fall through to the
        // superclass.
        return true;
    }

    /**
     * Looks up the message for the code through the application and then stops the dialog, so
     * every failure path also clears the progress display.
     */
    public void showError(String error_code) {
        AlerterHelper.showError(this, ZalmedorApplication.getInstance().getMessage(error_code));
        stopProgressDialog();
    }

    public void showProgressDialog() {
        if (mProgressDialog != null) {
            mProgressDialog.show();
        }
    }

    /**
     * Stops the dialog before parsing, so it is gone even when the data object is missing.
     */
    public void showSuccessfulVerifyPinPassword(JSONObject response) {
        stopProgressDialog();

        try {
            JSONObject jsonObject = response.getJSONObject("data");
            // Adds qr_type to the server's data object, so VerificationDataActivity receives it
            // alongside whatever the server returned.
            jsonObject.put("qr_type", mQrType);
            Log.d(TAG, "showSuccessfulVerifyPinPassword data => " + jsonObject);

            Intent intent = new Intent(this, VerificationDataActivity.class);
            intent.putExtra("data", jsonObject.toString());
            startActivity(intent);
            // Finishing after the start keeps this screen out of the back stack.
            finish();

        } catch (JSONException e) {
            showError("IO_APK_2");
        }

    }

    public void stopProgressDialog() {
        // Dismisses only when the dialog exists, is showing and the activity isn't finishing;
        // otherwise the call does nothing.
        if (mProgressDialog != null && mProgressDialog.isShowing() && !isFinishing()) {
            mProgressDialog.dismiss();
        }
    }


}
