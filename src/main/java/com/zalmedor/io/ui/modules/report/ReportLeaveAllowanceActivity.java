/*
 * Shows one employee's leave allowance report. The target employee's name and job/location come
 * from a JSON string passed through navigate, and the report body is HTML fetched from the server
 * and rendered in a WebView. onCreate requests missing permissions, then runs initData,
 * initToolbar and initComponent. initComponent binds the views and hides the package card before
 * setupData fills the header, shows the card for packages below 5 and starts the request. getData
 * posts an encoded JSON body to report/leave_allowance while a progress dialog is shown, and
 * showSuccessfulGetData or showError closes that dialog.
 */
package com.zalmedor.io.ui.modules.report;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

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
import com.google.android.material.appbar.AppBarLayout;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReportLeaveAllowanceActivity extends BaseActivity {

    private static final String TAG = ReportLeaveAllowanceActivity.class.getSimpleName();
    private Toolbar toolbar;
    private ActionBar actionBar;
    private DataUser mDataUser;
    private PreferencesHelper mPreferencesHelper;
    private Bundle mBundle;
    private int mSource;
    /**
     * Holds the target employee fields; it stays empty if the extras could not be parsed, which
     * later makes setupData stop before any request.
     */
    private JSONObject mDatas = new JSONObject();
    public static String KEY_DATA = "KEY_DATA";
    public static String KEY_DATAS = "KEY_DATAS";

    final int requestCode = 1;
    final String[] permissions = new String[]{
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

    private AppBarLayout appBarLayout;
    private TextView tvName;
    private TextView tvJobTitleLocation;
    private WebView mWebView;
    private CardView cvPackageInfo;
    private TextView tvPackageInfoTitle;
    private TextView tvPackageInfoDesc;
    ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activityComponent().inject(this);
        setContentView(R.layout.activity_report_leave_allowance);
        // Does not block: the rest of onCreate, and the report request with it, proceeds whatever
        // the user answers.
        if (!hasPermissions(this, permissions)) {
            ActivityCompat.requestPermissions(this, permissions, requestCode);
        }
        initData();
        initToolbar();
        initComponent();
    }

    private void initData() {
        try {
            mPreferencesHelper = new PreferencesHelper(this.getApplicationContext());
            mDataUser = Fin.getDataUser(mPreferencesHelper);
            mBundle = getIntent().getExtras();
            // A missing KEY_DATAS gives "", which JSONObject rejects; the catch then skips reading
            // the source, leaving mSource at 0 rather than the default 1.
            mDatas = new JSONObject(mBundle.getString(KEY_DATAS, ""));
            mSource = mBundle.getInt("source", 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setTitle(getString(R.string.report_leave_allowance_title_inside));
        Tools.systemBarLolipop(this);
    }

    private void initComponent() {
        DialogFactory dialogFactory = new DialogFactory();
        progressDialog = dialogFactory.createProgressDialog(this, getString(R.string.loading));

        tvName = (TextView) findViewById(R.id.tv_name);
        tvJobTitleLocation = (TextView) findViewById(R.id.tv_job_title_location);
        mWebView = findViewById(R.id.webview);
        cvPackageInfo = (CardView) findViewById(R.id.cv_package_info);
        tvPackageInfoTitle = (TextView) findViewById(R.id.tv_package_info_title);
        tvPackageInfoDesc = (TextView) findViewById(R.id.tv_package_info_desc);

        // Hidden up front so the card appears only when setupData finds a package id below 5.
        isShowCardView(cvPackageInfo, false);

        setupData();
    }

    /**
     * Callers must put target_emp_name, target_position_location, target_emp_id, target_emp_pin
     * and target_user_id in dataJson, because setupData and getData read those keys.
     */
    public static void navigate(Activity activity, String dataJson, int requestCode, int source) {
        Intent i = new Intent(activity, ReportLeaveAllowanceActivity.class);
        i.putExtra(KEY_DATAS, dataJson);
        i.putExtra("source", source);
        activity.startActivityForResult(i, requestCode);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Single entry point for reloading the report; it only delegates to getData.
     */
    private void refreshData() {
        Log.d(TAG, "getData");
        getData();
    }

    private void getData() {
        Log.d(TAG, "getData");

        // Combines the signed-in user's identity from mDataUser with the target employee's ids
        // from mDatas, plus the app language.
        JSONObject requestData = new JSONObject();
        try {
            requestData.put("company_id", mDataUser.getDataCompany().getCompanyId());
            requestData.put("emp_id", mDataUser.getDataEmp().getEmpId());
            requestData.put("emp_pin", mDataUser.getDataEmp().getEmpPin());
            requestData.put("user_id", mDataUser.getUserId());
            requestData.put("imei", mDataUser.getAppImei());
            // JSONObject.get throws when the key is absent; the catch below then leaves the
            // remaining fields out, and the request is still sent with what was added.
            requestData.put("target_emp_id", mDatas.get("target_emp_id"));
            requestData.put("target_emp_pin", mDatas.get("target_emp_pin"));
            requestData.put("target_user_id", mDatas.get("target_user_id"));
            requestData.put("lang", Tools.getLanguage());

        } catch (JSONException e) {
            e.printStackTrace();
        }


        // Only the field count and the encoded length are logged, not the values.
        Log.d(TAG, "data original => " + requestData.length() + " fields");

        String input = requestData.toString();
        // The server receives Fin.encodeData's output as a raw string body, not the JSON itself.
        String data = Fin.encodeData(input);
        Log.d(TAG, "data encoded => length " + data.length());

        // Shown here and closed only in showSuccessfulGetData or showError, one of which every
        // path in the listener below reaches.
        this.showProgressDialog(progressDialog);
        AndroidNetworking.post(Fin.ENDPOINT_API + "report/leave_allowance")
                .addStringBody(data)
                .setTag("getData")
                .setPriority(Priority.HIGH)
                .build().getAsJSONObject(new JSONObjectRequestListener() {
            @Override
            public void onResponse(JSONObject response) {
                Log.d(TAG, "response => " + response.toString());
                try {
                    // A missing or non-boolean success key throws and is reported as IO_APK_2, as
                    // is a failure reply without error_code.
                    Boolean success = Boolean.valueOf(response.getBoolean("success"));
                    if (success.booleanValue()) {
                        showSuccessfulGetData(response);
                    } else {
                        String error_code = response.getString("error_code");
                        showError(error_code);
                    }

                } catch (JSONException e) {
                    showError("IO_APK_2");
                }
            }

            @Override
            public void onError(ANError error) {
                // Network or HTTP failures carry no server error code, so a fixed local code
                // selects the message.
                showError("IO_APK_1");
                Log.d(TAG, "response error => " + error.getResponse());
            }

        });
    }

    public void showSuccessfulGetData(JSONObject response) {
        // Closed before parsing so the dialog goes away even when the reply lacks data or
        // html_detail.
        this.stopProgressDialog(ReportLeaveAllowanceActivity.this, progressDialog);
        try {
            // Both keys are required; if either is missing, the catch below skips rendering. The
            // array itself is only logged.
            JSONArray jsonArray = response.getJSONArray("data");
            String htmlDetail = response.getString("html_detail");
            Log.d(TAG, "jsonArray => " + jsonArray);
            Log.d(TAG, "htmlDetail => " + htmlDetail);
            Log.d(TAG, "##################################################");

            // An empty html_detail leaves the WebView as it was.
            if (!htmlDetail.equals("")) {
                mWebView.setWebViewClient(new WebViewClient());
                mWebView.getSettings().setJavaScriptEnabled(true);
                mWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
                mWebView.getSettings().setPluginState(WebSettings.PluginState.ON);
                mWebView.getSettings().setMediaPlaybackRequiresUserGesture(false);
                mWebView.setWebChromeClient(new WebChromeClient());

                // No base URL is given, so relative links in the markup have nothing to resolve
                // against.
                mWebView.loadDataWithBaseURL(null, htmlDetail, "text/html", "UTF-8", null);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void showError(String error_code) {
        // The application object turns the code into display text before the alert shows; the
        // dialog is closed afterwards.
        String errorMessage = ZalmedorApplication.getInstance().getMessage(error_code);
        AlerterHelper.showError(this, errorMessage);
        this.stopProgressDialog(ReportLeaveAllowanceActivity.this, progressDialog);
    }

    private void setupData() {
        Log.d(TAG, "setupData");
        try {
            Log.d(TAG, "mDatas => " + mDatas);
            // getString throws when either key is missing, and the catch then skips the header,
            // the package card and the request.
            String target_emp_name = mDatas.getString("target_emp_name");
            String target_position_location = mDatas.getString("target_position_location");

            tvName.setText(target_emp_name);
            tvJobTitleLocation.setText(target_position_location);

            int packageId = mDataUser.getDataCompany().getPackageId();
            Log.d(TAG, "packageId => " + packageId);
            // Package ids below 5 show the card, with the id formatted into the title. For
            // example, id 3 fills package_info_title with 3, while 5 and above keep the card
            // hidden.
            if (packageId < 5) {
                isShowCardView(cvPackageInfo, true);
                String packageInfoTitle = getString(R.string.package_info_title, packageId);
                tvPackageInfoTitle.setText(packageInfoTitle);
            }

            // The request starts only after the header is filled, so a failure above means the
            // report is never fetched.
            refreshData();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean hasPermissions(Context context, String... permissions) {
        // Returns true below API 23, or when context or permissions is null; otherwise it returns
        // false at the first permission not yet granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && context != null && permissions != null) {
            for (String permission : permissions) {
                if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }


}
