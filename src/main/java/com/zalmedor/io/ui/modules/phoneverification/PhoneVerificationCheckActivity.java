/*
 * Confirms the user's phone number through Firebase phone authentication and then records the
 * confirmation with the app's backend. onCreate runs initData first to parse the JSON passed in
 * the intent extra "data", then the toolbar, then initComponent, which binds views and calls
 * setupPhoneNumber. setupPhoneNumber builds desiredPhoneNumber and asks Firebase to send an SMS
 * code, and a 60-second countdown gates the resend button. The Firebase callbacks store
 * phoneVerificationId and resendToken, and verifyCode and resendCode later read them. A successful
 * sign-in stores the Firebase uid, and processVerification adds it, with the country code, to the
 * parsed JSON and posts the encoded result to the backend. A successful reply marks the user as
 * verified and restarts the app.
 */
package com.zalmedor.io.ui.modules.phoneverification;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.Toolbar;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.zalmedor.io.ZalmedorApplication;
import com.zalmedor.io.R;
import com.zalmedor.io.data.local.PreferencesHelper;
import com.zalmedor.io.data.model.DataUser;
import com.zalmedor.io.ui.base.BaseActivity;
import com.zalmedor.io.util.AlerterHelper;
import com.zalmedor.io.util.DialogFactory;
import com.zalmedor.io.util.Fin;
import com.zalmedor.io.util.Tools;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseException;
import com.google.firebase.FirebaseTooManyRequestsException;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseAuthInvalidCredentialsException;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.PhoneAuthCredential;
import com.google.firebase.auth.PhoneAuthProvider;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class PhoneVerificationCheckActivity extends BaseActivity {

    /**
     * Replaced by the country-code field's text in setupPhoneNumber; this initial value remains
     * only if that method fails before the assignment.
     */
    private String countryCode = "+62";
    private String phoneNumber = "";
    private String desiredPhoneNumber = "";
    /**
     * Set in onCodeSent and paired with the typed code in verifyCode to build the credential.
     */
    private String phoneVerificationId;
    /**
     * Firebase user id from a successful sign-in, sent to the backend as user_phone_uid.
     */
    private String uid;

    private AppCompatButton btContinue;
    private AppCompatButton btResendCode;
    private Bundle mBundle;
    private DataUser mDataUser;
    private EditText etCountryCode;
    private EditText etPhoneNumber;
    private EditText etCode;
    private FirebaseAuth fbAuth;
    /**
     * The JSON object parsed from the "data" extra; it is read for user_phone and then extended
     * with the phone code and uid before upload.
     */
    private JSONObject mData;
    /**
     * Token from onCodeSent, passed to verifyPhoneNumber in resendCode.
     */
    private PhoneAuthProvider.ForceResendingToken resendToken;
    private PhoneAuthProvider.OnVerificationStateChangedCallbacks verificationCallbacks;
    private PreferencesHelper mPreferencesHelper;
    private ProgressDialog mProgressDialog;
    private String mLang = Tools.getLanguage();
    private TextView tvCountDown;
    private CountDownTimer countDownTimer;

    private static final String TAG = PhoneVerificationCheckActivity.class.getSimpleName();

    private void countDownTimer() {

        Log.d(TAG, "countDownTimer");

        // Counts down 60 seconds and updates once per second. For example, 45000 ms remaining
        // gives 0 minutes and 45 seconds, shown as "00:45". Each call creates and starts a new
        // timer and overwrites the field.
        countDownTimer = new CountDownTimer(60000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                String time = String.format(Locale.getDefault(), "%02d:%02d",
                        TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished) % 60,
                        TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) % 60);
                tvCountDown.setText(time);
            }

            @Override
            public void onFinish() {
                tvCountDown.setText("00:00");
                // The resend button appears only once the countdown has run out.
                btResendCode.setVisibility(View.VISIBLE);
            }
        }.start();
    }

    private void initComponent() {
        new DialogFactory();
        mProgressDialog = DialogFactory.createProgressDialog(this, getString(R.string.loading));

        fbAuth = FirebaseAuth.getInstance();
        // The app language "in" maps to the Firebase language code "id"; any other value uses
        // "en", which sets the language of Firebase's verification messages.
        fbAuth.setLanguageCode(mLang.equals("in") ? "id" : "en");
        etCountryCode = findViewById(R.id.et_country_code);
        etPhoneNumber = findViewById(R.id.et_phone_number);
        etCode = findViewById(R.id.et_code);
        tvCountDown = findViewById(R.id.tv_countdown);
        btContinue = findViewById(R.id.bt_continue);
        btResendCode = findViewById(R.id.bt_resend_code);

        // setupPhoneNumber needs both the views found above and mData from initData, which
        // onCreate runs first; it may start the SMS request at once.
        setupPhoneNumber();
        setupContinue();
        setupResendCode();
        // The countdown starts even when no code was sent because the number was invalid or the
        // device was offline.
        countDownTimer();
    }

    private void initData() {
        try {
            mPreferencesHelper = new PreferencesHelper(getApplicationContext());
            mDataUser = Fin.getDataUser(mPreferencesHelper);
            // If the extra is absent, the outer catch absorbs the failure and mData stays null.
            // setupPhoneNumber then fails inside its own try, so no code is sent.
            mBundle = getIntent().getExtras();
            try {
                mData = new JSONObject(mBundle.getString("data"));
                Log.d(TAG, "mData length => " + mData.length());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(null);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        Tools.setSystemBarColor(this);
    }

    /**
     * The data string must be JSON that holds a "user_phone" entry, which setupPhoneNumber reads.
     */
    public static void navigate(Activity activity, String data) {
        Intent i = new Intent(activity, PhoneVerificationCheckActivity.class);
        i.putExtra("data", data);
        activity.startActivity(i);
    }

    private void processVerification() {
        Log.d(TAG, "processGetVerified");
        ZalmedorApplication.getInstance().showProgressDialog(mProgressDialog);

        try {
            // Extends the object received at launch, so every field it already held is sent along
            // with these two.
            mData.put("user_phone_code", countryCode);
            mData.put("user_phone_uid", uid);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Log.d(TAG, "data original length => " + mData.length());
        // The whole JSON text is encoded with Fin.encodeData and sent as the raw string body of
        // the POST.
        String data = Fin.encodeData(mData.toString());
        Log.d(TAG, "data encoded => length " + data.length());

        AndroidNetworking.post(Fin.ENDPOINT_API + "phone_verification/store")
                .addStringBody(data)
                .setTag("processVerification")
                .setPriority(Priority.HIGH)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d(TAG, "response => " + response.toString());
                        try {
                            // A reply with "success" set to false must carry "error_code". A reply
                            // missing either key falls into the catch and shows IO_APK_2, and a
                            // network failure shows IO_APK_1.
                            Boolean success = response.getBoolean("success");
                            if (success) {
                                showSuccessfulProcessVerification(response);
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

    private void setUpVerificatonCallbacks() {
        // A new callback object is built before each verifyPhoneNumber call; all of them write to
        // the same activity fields.
        this.verificationCallbacks = new PhoneAuthProvider.OnVerificationStateChangedCallbacks() {
            @Override
            public void onCodeSent(String verificationId, PhoneAuthProvider.ForceResendingToken token) {
                stopProgressDialog(PhoneVerificationCheckActivity.this, mProgressDialog);
                Log.d(TAG, "verificationId => " + verificationId);
                Log.d(TAG, "token => " + token);
                phoneVerificationId = verificationId;
                resendToken = token;
                // Continue is made visible here, once Firebase reports that the code was sent and
                // phoneVerificationId is set.
                btContinue.setVisibility(View.VISIBLE);
            }

            @Override
            public void onVerificationCompleted(PhoneAuthCredential credential) {
                Log.d(TAG, "PhoneAuthCredential => " + credential);
                etCode.setText("");
                signInWithPhoneAuthCredential(credential);
            }

            @Override
            public void onVerificationFailed(FirebaseException e) {
                stopProgressDialog(PhoneVerificationCheckActivity.this, mProgressDialog);
                Log.d(TAG, "FirebaseException => " + e);
                if (e instanceof FirebaseAuthInvalidCredentialsException) {
                    // Invalid request
                    Toast.makeText(PhoneVerificationCheckActivity.this, "Invalid credential", Toast.LENGTH_SHORT).show();
                } else if (e instanceof FirebaseTooManyRequestsException) {
                    // The SMS quota for the project has been exceeded
                    Toast.makeText(PhoneVerificationCheckActivity.this, "Limit Reached Try Again In a few Hours", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(PhoneVerificationCheckActivity.this, getString(R.string.IO_APK_1), Toast.LENGTH_SHORT).show();
                }
            }
        };
    }

    private void setupContinue() {
        btContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "btContinue clicked");
                verifyCode();
            }
        });
    }

    private void setupPhoneNumber() {
        try {
            String phoneNumberFull = mData.getString("user_phone");
            // Strips one leading zero from the stored number. For example, "081234567890" becomes
            // "81234567890", and with "+62" in the country field desiredPhoneNumber is
            // "+6281234567890". An empty stored number makes substring throw, the catch absorbs it
            // and nothing is sent.
            String phoneNumberCheckZero = phoneNumberFull.substring(0, 1);
            String phoneNumberEdit = phoneNumberCheckZero.equals("0") ? phoneNumberFull.substring(1) : phoneNumberFull;
            countryCode = etCountryCode.getText().toString();
            phoneNumber = phoneNumberEdit;
            desiredPhoneNumber = countryCode + phoneNumber;

            Log.d(TAG, "countryCode => " + countryCode);
            Log.d(TAG, "phoneNumberFull => " + phoneNumberFull);
            Log.d(TAG, "phoneNumberCheckZero => " + phoneNumberCheckZero);
            Log.d(TAG, "phoneNumberEdit => " + phoneNumberEdit);
            Log.d(TAG, "phoneNumber => " + phoneNumber);
            Log.d(TAG, "desiredPhoneNumber => " + desiredPhoneNumber);

            etPhoneNumber.setText(phoneNumber);
            // The SMS request is sent only when Tools.isConnect reports a connection; otherwise a
            // toast is shown and the user has only the resend button once the countdown ends.
            if (Tools.isConnect(this)) {
                sendCode();
            } else {
                Toast.makeText(this, getString(R.string.IO_APK_1), Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setupResendCode() {
        // INVISIBLE keeps the button's space in the layout while it is hidden, until the
        // countdown's onFinish shows it.
        btResendCode.setVisibility(View.INVISIBLE);
        btResendCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "btResendCode clicked");
                resendCode();
            }
        });
    }

    private void showError(String errorCode) {
        Log.d(TAG, "showError");
        // IO_SER_99 hands off to the base activity's local logout. Any other code is turned into a
        // message by the application's getMessage, shown as an alert, and the progress dialog is
        // closed.
        if (errorCode.equals("IO_SER_99")) {
            baseAutoLogoutLocal(mPreferencesHelper);
        } else {
            AlerterHelper.showError(this, ZalmedorApplication.getInstance().getMessage(errorCode));
            stopProgressDialog(this, mProgressDialog);
        }
    }

    private void showSuccessfulProcessVerification(JSONObject response) {
        Log.d(TAG, "showSuccessfulProcessVerification");
        ZalmedorApplication.getInstance().stopProgressDialog(this, mProgressDialog);
        // Stores the verified flag locally before the activity finishes and the app restarts.
        mPreferencesHelper.setUserPhoneVerified(1);
        finish();
        restartApp();
    }

    private void signInWithPhoneAuthCredential(PhoneAuthCredential credential) {
        // Passing the activity scopes the listener to it, as the Tasks API does for activity-bound
        // listeners. The dialog is closed first on both outcomes.
        fbAuth.signInWithCredential(credential)
                .addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {
                        stopProgressDialog(PhoneVerificationCheckActivity.this, mProgressDialog);
                        if (task.isSuccessful()) {
                            // Sign in success, update UI with the signed-in user's information
                            etCode.setText("");

                            FirebaseUser user = task.getResult().getUser();
                            uid = user.getUid();
                            // processVerification shows the progress dialog again for the backend
                            // request.
                            processVerification();
                        } else {
                            // Sign in failed, display a message
                            if (task.getException() instanceof FirebaseAuthInvalidCredentialsException) {
                                // The verification code entered was invalid
                                Toast.makeText(PhoneVerificationCheckActivity.this, getString(R.string.phone_verification_code_invalid), Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activityComponent().inject(this);
        setContentView(R.layout.activity_phone_verification_check);

        initData();
        initToolbar();
        initComponent();
    }

    @Override
    protected void onDestroy() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id != android.R.id.home) {
            return super.onOptionsItemSelected(item);
        } else {
            onBackPressed();
            return true;
        }
    }

    /**
     * Uses the same number and 60-second auto-retrieval timeout as sendCode, plus resendToken. It
     * shows no progress dialog, hides the resend button and starts a fresh countdown.
     */
    public void resendCode() {
        setUpVerificatonCallbacks();
        PhoneAuthProvider.getInstance().verifyPhoneNumber(
                desiredPhoneNumber,
                60,
                TimeUnit.SECONDS,
                this,
                verificationCallbacks,
                resendToken
        );
        btResendCode.setVisibility(View.INVISIBLE);
        countDownTimer();
    }

    /**
     * The length check covers the whole string including the country code. For example, "+62" plus
     * "8123" gives 7 characters and is rejected, while "+62" plus "81234" gives 8 and goes ahead.
     */
    public void sendCode() {
        // Validation phone number
        if (desiredPhoneNumber.length() > 7) {
            setUpVerificatonCallbacks();
            PhoneAuthProvider.getInstance().verifyPhoneNumber(
                    desiredPhoneNumber,
                    60,
                    TimeUnit.SECONDS,
                    this,
                    verificationCallbacks
            );
            // The dialog is shown after the request starts and is closed by onCodeSent or
            // onVerificationFailed.
            showProgressDialog(mProgressDialog);
        } else {
            Toast.makeText(this, getString(R.string.phone_verification_phone_number_invalid), Toast.LENGTH_SHORT).show();
        }
    }

    public void verifyCode() {
        String code = etCode.getText().toString();
        // Only rejects an empty entry; whether the code is correct is left to Firebase. A wrong
        // code shows the invalid-code toast in the sign-in handler.
        if (!code.isEmpty()) {
            signInWithPhoneAuthCredential(PhoneAuthProvider.getCredential(phoneVerificationId, code));
            showProgressDialog(mProgressDialog);
        } else {
            Toast.makeText(this, getString(R.string.phone_verification_code_cant_empty), Toast.LENGTH_SHORT).show();
        }
    }
}
