/*
 * Shows the login screen, where the user types an app id into a pin field and passes it to
 * LoginPresenter, which calls back through the LoginMvpView methods here. Setup in onCreate runs
 * in a fixed order: injection, layout, view binding, presenter attach, then listeners. On success,
 * the returned data object and a logged-in flag are written through PreferencesHelper, and
 * MainActivity replaces this screen. Errors appear as alerts whose text is looked up by code. The
 * progress dialog and the login button are toggled together, so the button can't be pressed again
 * while the dialog shows.
 */
package com.zalmedor.io.ui.login;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.chaos.view.PinView;
import com.zalmedor.io.ZalmedorApplication;
import com.zalmedor.io.R;
import com.zalmedor.io.data.local.PreferencesHelper;
import com.zalmedor.io.ui.base.BaseActivity;
import com.zalmedor.io.ui.main.MainActivity;
import com.zalmedor.io.ui.register.RegisterActivity;
import com.zalmedor.io.util.AlerterHelper;
import com.zalmedor.io.util.DialogFactory;
import com.zalmedor.io.util.Tools;

import java.util.Locale;

import javax.inject.Inject;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity implements LoginMvpView {

    private static final String EXTRA_TRIGGER_SYNC_FLAG = "";
    private static final String TAG = LoginActivity.class.getSimpleName();
    /**
     * Request code used when the register screen is launched for a result.
     */
    private static final int REQUEST_SIGNUP = 1;

    @Inject
    LoginPresenter loginPresenter;
    @BindView(R.id.btn_login)
    Button _loginButton;
    @BindView(R.id.link_register)
    TextView _registerLink;

    private PinView mAppId;
    ProgressDialog progressDialog;
    private PreferencesHelper mPreferencesHelper;

    /**
     * Builds an intent for this screen that carries the sync flag as a boolean extra under
     * EXTRA_TRIGGER_SYNC_FLAG.
     */
    public static Intent getStartIntent(Context context, boolean triggerDataSyncFlag) {
        Intent intent = new Intent(context, LoginActivity.class);
        intent.putExtra(EXTRA_TRIGGER_SYNC_FLAG, triggerDataSyncFlag);
        return intent;
    }

    /**
     * Depends on ButterKnife.bind having run, because it attaches listeners to _loginButton and
     * _registerLink; onCreate calls it last for that reason.
     */
    public void initComponent() {
        DialogFactory dialogFactory = new DialogFactory();
        progressDialog = dialogFactory.createProgressDialog(this, getString(R.string.authenticating));
        mPreferencesHelper = new PreferencesHelper(getApplicationContext());

        mAppId = findViewById(R.id.pinView);

        _loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String appId = mAppId.getText().toString().toUpperCase(Locale.ROOT);
                loginPresenter.doLogin(appId);
            }
        });

        _registerLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Start the Signup activity
                Intent intent = new Intent(getApplicationContext(), RegisterActivity.class);
                // The slide animation pair has to be set right after the start call to apply to
                // this transition.
                startActivityForResult(intent, REQUEST_SIGNUP);
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
            }
        });

        //method to change statusbar color ...
        Tools.changeStatusBarColor(this);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection must come before attachView below; otherwise loginPresenter is still null.
        activityComponent().inject(this);
        setContentView(R.layout.activity_login);
        // Binding needs the layout set just above, because it looks views up by id in that layout.
        ButterKnife.bind(this);

        loginPresenter.attachView(this);

        initComponent();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismisses a dialog that is still showing, so it isn't left attached to the destroyed
        // window.
        loginPresenter.detachView();
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void showError(String error_code) {
        // Maps the error code to a message through the application, then stops the progress
        // dialog, which also re-enables the login button.
        AlerterHelper.showError(this, ZalmedorApplication.getInstance().getMessage(error_code));
        stopProgressDialog();
    }

    @Override
    public void showLoginSuccessful(JSONObject response) {
        try {
            // Read first, so a response without a data object jumps to the catch before anything
            // is stored or announced.
            JSONObject jsonObject = response.getJSONObject("data");
            AlerterHelper.showInfo(this, getString(R.string.login_success));
            mPreferencesHelper.setLogin(true);
            mPreferencesHelper.setAppData(jsonObject.toString());
            stopProgressDialog();
            // Finishing before starting MainActivity keeps the login screen off the back stack.
            finish();
            startActivity(new Intent(this, MainActivity.class));
        } catch (JSONException e) {
            showError("IO_APK_2");
        }

    }

    @Override
    public void showProgressDialog() {
        progressDialog.show();
        // Disabling the button while the dialog shows blocks a second login request;
        // stopProgressDialog reverses both.
        _loginButton.setEnabled(false);
    }

    @Override
    public void stopProgressDialog() {
        progressDialog.dismiss();
        _loginButton.setEnabled(true);
    }

    @Override
    public boolean validateLogin(String appId) {
        boolean valid = true;

        // Any id shorter than eight characters, including an empty one, is rejected. For example,
        // "ABC1234" (7 chars) shows the warning and returns false, so doLogin stops before any
        // request, while "ABC12345" passes.
        if (appId.isEmpty() || appId.length() < 8) {
            AlerterHelper.showWarning(this, getString(R.string.validation_6));
            valid = false;
        }

        return valid;
    }

    @Override
    public void onBackPressed() {
        // Moves the whole task to the background instead of finishing, so this screen stays alive
        // and the default back behaviour is skipped.
        moveTaskToBack(true);
    }
}
