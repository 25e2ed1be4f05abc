/*
 * Collects a full name, username and phone number, checks them on the device, and posts an encoded
 * payload to the phone verification check endpoint. onCreate loads the stored user from
 * preferences, then sets up the toolbar and binds the views, pre-filling the full name. A button
 * click runs validation; if every field passes and a stored user exists, it builds a JSON payload
 * from account, device, location and form values, encodes it and sends it. On success the activity
 * finishes and opens the check screen with the unencoded payload; on failure a message looked up
 * by error code is shown, or one code triggers a local logout.
 */
package com.zalmedor.io.ui.modules.phoneverification;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.widget.Toolbar;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.balysv.materialripple.MaterialRippleLayout;
import com.zalmedor.io.ZalmedorApplication;
import com.zalmedor.io.R;
import com.zalmedor.io.data.local.PreferencesHelper;
import com.zalmedor.io.data.model.DataUser;
import com.zalmedor.io.ui.base.BaseActivity;
import com.zalmedor.io.util.AlerterHelper;
import com.zalmedor.io.util.DialogFactory;
import com.zalmedor.io.util.Fin;
import com.zalmedor.io.util.Tools;

import org.json.JSONException;
import org.json.JSONObject;

public class PhoneVerificationLandingActivity extends BaseActivity {

    private static final String TAG = PhoneVerificationLandingActivity.class.getSimpleName();

    private String mLang = Tools.getLanguage();

    private DataUser mDataUser;
    /**
     * Holds the unencoded payload of the latest valid submission; showSuccessfulProcessGetVerified
     * reads it, so it is always set before a request goes out.
     */
    private JSONObject mData;
    private PreferencesHelper mPreferencesHelper;
    private ProgressDialog mProgressDialog;

    private EditText etFullName,
            etUserName,
            etPhoneNumber;
    private MaterialRippleLayout btnGetVerified;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        activityComponent().inject(this);
        setContentView(R.layout.activity_phone_verification_landing);

        // initData must run before initComponent, because setupData reads mDataUser to pre-fill
        // the full name; if loading failed, setupData's catch absorbs the resulting exception.
        initData();
        initToolbar();
        initComponent();

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()) {
            // The toolbar's up arrow behaves the same as the back button.
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private void initComponent() {
        // One dialog instance is created here and shared by the request and both result paths.
        mProgressDialog = new DialogFactory().createProgressDialog(PhoneVerificationLandingActivity.this, getString(R.string.loading));

        etFullName = findViewById(R.id.et_full_name);
        etUserName = findViewById(R.id.et_user_name);
        etPhoneNumber = findViewById(R.id.et_phone_number);
        btnGetVerified = findViewById(R.id.btn_get_verified);

        setupData();
        setupButton();
    }

    private void initData() {
        try {
            // If either call throws, mDataUser stays null, and validateGetVerified will then send
            // nothing without telling the user.
            mPreferencesHelper = new PreferencesHelper(getApplicationContext());
            mDataUser = Fin.getDataUser(mPreferencesHelper);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(getString(R.string.phone_verification_home));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        Tools.setSystemBarColor(this);
    }

    public static void navigate(Activity activity) {
        Intent i = new Intent(activity, PhoneVerificationLandingActivity.class);
        activity.startActivity(i);
    }

    private void processGetVerified(String encryptedData) {
        Log.d(TAG, "processGetVerified");
        ZalmedorApplication.getInstance().showProgressDialog(mProgressDialog);
        AndroidNetworking
                .post(Fin.ENDPOINT_API + "phone_verification/check")
                .addStringBody(encryptedData)
                .setTag("processGetVerified")
                .setPriority(Priority.HIGH)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d(TAG, "response => " + response.toString());
                        try {
                            // A missing or non-boolean "success" key throws JSONException and is
                            // reported as IO_APK_2, as is a failed response with no "error_code".
                            Boolean success = response.getBoolean("success");
                            if (success) {
                                showSuccessfulProcessGetVerified(response);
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
                        // Network failures and error HTTP responses both map to IO_APK_1.
                        showError("IO_APK_1");
                    }
                });
    }

    private void setupButton() {
        Log.d(TAG, "setupButton");
        btnGetVerified.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d(TAG, "btnGetVerified clicked");
                validateGetVerified();
            }
        });
    }

    private void setupData() {
        Log.d(TAG, "setupData");
        try {
            String userFullName = mDataUser.getUserFullName();
            etFullName.setText(userFullName);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showError(String errorCode) {
        Log.d(TAG, "showError");
        // IO_SER_99 logs the user out locally through baseAutoLogoutLocal instead of showing an
        // alert.
        if (errorCode.equals("IO_SER_99")) {
            baseAutoLogoutLocal(mPreferencesHelper);
        } else {
            AlerterHelper.showError(this, ZalmedorApplication.getInstance().getMessage(errorCode));
            stopProgressDialog(this, mProgressDialog);
        }
    }

    private void showSuccessfulProcessGetVerified(JSONObject response) {
        Log.d(TAG, "showSuccessfulProcessGetVerified");
        ZalmedorApplication.getInstance().stopProgressDialog(this, mProgressDialog);
        // The check screen receives mData's JSON text, not the encoded string that was posted.
        finish();
        PhoneVerificationCheckActivity.navigate(this, mData.toString());
    }

    private void validateGetVerified() {
        Log.d(TAG, "validateGetVerified");
        String userFullName = etFullName.getText().toString();
        String userName = etUserName.getText().toString();
        String userPhoneNumber = etPhoneNumber.getText().toString();

        // Only the full-name check can set isError to false; the later checks set it to true or
        // leave it unchanged, so any failing field blocks sending. For example, full name "Ana"
        // with username "ab" still ends with isError true.
        boolean isError;
        if (userFullName.isEmpty()) {
            isError = true;
            etFullName.setError(getString(R.string.validation_cant_empty));
        } else {
            isError = false;
            etFullName.setError(null);
        }
        if (userName.isEmpty()) {
            isError = true;
            etUserName.setError(getString(R.string.validation_cant_empty));
        } else if (!userName.isEmpty() && (userName.length() < 4 || userName.length() > 15)) {
            isError = true;
            etUserName.setError(getString(R.string.min_max_characters_error_hint, 4, 15));
        } else {
            etUserName.setError(null);
        }
        if (userPhoneNumber.isEmpty()) {
            isError = true;
            etPhoneNumber.setError(getString(R.string.validation_cant_empty));
        } else if (!userPhoneNumber.isEmpty() && (userPhoneNumber.length() < 8 || userPhoneNumber.length() > 15)) {
            isError = true;
            etPhoneNumber.setError(getString(R.string.min_max_characters_error_hint, 8, 15));
        } else {
            etPhoneNumber.setError(null);
        }

        // Even when all fields are valid, a null mDataUser means no request and no message.
        if (!isError && mDataUser != null) {
            mData = new JSONObject();
            // userPhoneNumber is non-empty here because empty input was rejected above, so taking
            // its first character cannot throw.
            String userPhoneNumberCorrect = "";

            // drop the leading zero, the country code is sent separately
            if(userPhoneNumber.substring(0, 1).equals("0")) {
                userPhoneNumberCorrect = userPhoneNumber.substring(1);
            } else {
                userPhoneNumberCorrect = userPhoneNumber;
            }

            try {
                // If any put throws, filling stops at that key, but the partly filled object is
                // still encoded and sent.
                mData.put("company_id", mDataUser.getDataCompany().getCompanyId());
                mData.put("emp_id", mDataUser.getDataEmp().getEmpId());
                mData.put("emp_pin", mDataUser.getDataEmp().getEmpPin());
                mData.put("user_id", mDataUser.getUserId());
                mData.put("imei", mDataUser.getAppImei());
                mData.put("lang", Tools.getLanguage());
                mData.put("latitude", mPreferencesHelper.getLastLatitude());
                mData.put("longitude", mPreferencesHelper.getLastLongitude());
                mData.put("user_full_name", userFullName);
                mData.put("user_name", userName);
                mData.put("user_phone", userPhoneNumberCorrect);
                // The country code is the fixed value "+62" for every submission.
                mData.put("user_phone_code", "+62");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            Log.d(TAG, "data original prepared");
            // The encoded string becomes the raw POST body; only its length is logged.
            String encodedData = Fin.encodeData(mData.toString());
            Log.d(TAG, "data encoded => length " + encodedData.length());

            processGetVerified(encodedData);
        }
    }
}
