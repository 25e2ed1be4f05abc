/*
 * Opens a screen that receives a JSON string through navigate, parses it into mDatas and only logs
 * it, under a toolbar with an up button. onCreate asks for the listed permissions when any is
 * missing, then runs initData, initToolbar and initComponent in that order. initComponent builds
 * the loading dialog and calls setupData, which reads the parsed data, so initData must come
 * first. Parsing failures are caught and printed, and the screen stays open with whatever defaults
 * remain.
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

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.zalmedor.io.R;
import com.zalmedor.io.data.local.PreferencesHelper;
import com.zalmedor.io.data.model.DataUser;
import com.zalmedor.io.ui.base.BaseActivity;
import com.zalmedor.io.util.DialogFactory;
import com.zalmedor.io.util.Fin;
import com.zalmedor.io.util.Tools;
import com.google.android.material.appbar.AppBarLayout;

import org.json.JSONObject;

public class ReportAttendanceSummaryActivity extends BaseActivity {

    private static final String TAG = ReportAttendanceSummaryActivity.class.getSimpleName();
    private Toolbar toolbar;
    private ActionBar actionBar;
    private DataUser mDataUser;
    private PreferencesHelper mPreferencesHelper;
    private Bundle mBundle;
    /**
     * Caller-chosen origin value, read with a default of 1; it stays 0 when parsing fails before
     * it is read.
     */
    private int mSource;
    /**
     * Starts as an empty object so setupData still has something to log when the extras cannot be
     * parsed.
     */
    private JSONObject mDatas = new JSONObject();
    public static String KEY_DATA = "KEY_DATA";
    public static String KEY_DATAS = "KEY_DATAS";

    /**
     * Request code passed to requestPermissions in onCreate.
     */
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
    ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activityComponent().inject(this);
        setContentView(R.layout.activity_report_attendance_summary);
        if (!hasPermissions(this, permissions)) {
            // The request is asynchronous, so onCreate carries on with setup without waiting for
            // the user's answer.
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
            // An absent key yields "", which JSONObject rejects, and the exception skips the next
            // line. For example, a launch without KEY_DATAS leaves mDatas empty and mSource at 0;
            // missing extras altogether make mBundle null and end the block earlier in the same
            // way.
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
        actionBar.setTitle(getString(R.string.report_attendance_summary_title_inside));
        Tools.systemBarLolipop(this);
    }

    private void initComponent() {
        DialogFactory dialogFactory = new DialogFactory();
        progressDialog = dialogFactory.createProgressDialog(this, getString(R.string.loading));

        setupData();
    }

    /**
     * Pairs with initData: the JSON travels under KEY_DATAS and the source under "source", and the
     * result returns to the caller's onActivityResult with the given request code.
     */
    public static void navigate(Activity activity, String dataJson, int requestCode, int source) {
        Intent i = new Intent(activity, ReportAttendanceSummaryActivity.class);
        i.putExtra(KEY_DATAS, dataJson);
        i.putExtra("source", source);
        activity.startActivityForResult(i, requestCode);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            // The toolbar's up arrow behaves like the back button.
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void setupData() {
        Log.d(TAG, "setupData");
        try {
            Log.d(TAG, "mDatas => " + mDatas);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean hasPermissions(Context context, String... permissions) {
        // Below API 23 permissions are granted at install, so the method answers true; a null
        // context or array also yields true.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && context != null && permissions != null) {
            for (String permission : permissions) {
                // Stops at the first permission not yet granted; true means every listed one is
                // held.
                if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }


}
