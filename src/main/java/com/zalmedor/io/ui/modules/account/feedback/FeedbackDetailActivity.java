/*
 * Shows the details of one feedback record handed over in the launching intent. navigate puts the
 * record and a source code into an intent and starts this screen for a result. onCreate asks for
 * any permissions not yet granted, then runs initData, initToolbar and initComponent in that
 * order. initComponent binds the views, hides the response card and calls setupData. setupData
 * fills the views from mData, so initData has to run before initComponent.
 */
package com.zalmedor.io.ui.modules.account.feedback;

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
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.zalmedor.io.R;
import com.zalmedor.io.data.local.PreferencesHelper;
import com.zalmedor.io.data.model.DataUser;
import com.zalmedor.io.data.model.FeedbackRecordsData;
import com.zalmedor.io.ui.base.BaseActivity;
import com.zalmedor.io.util.DialogFactory;
import com.zalmedor.io.util.Fin;
import com.zalmedor.io.util.Tools;
import com.google.android.material.appbar.AppBarLayout;

import org.joda.time.DateTime;
import org.joda.time.LocalDateTime;
import org.json.JSONObject;

public class FeedbackDetailActivity extends BaseActivity {
    private static final String TAG = FeedbackDetailActivity.class.getSimpleName();

    public static String KEY_DATA = "KEY_DATA";

    /**
     * Stays an empty JSONObject here; setupData only writes it to the log.
     */
    private JSONObject mDatas = new JSONObject();
    private String mUrlPdf = "";
    ProgressDialog progressDialog;

    private ActionBar actionBar;
    private Toolbar toolbar;
    private AppBarLayout appBarLayout;

    private TextView tvSubject;
    private TextView tvDetail;
    private TextView tvRespond;
    private TextView tvCreatedAt;
    private TextView tvUpdatedAt;
    private CardView cvRespond;

    private PreferencesHelper mPreferencesHelper;
    private DataUser mDataUser;
    private Bundle mBundle;
    private FeedbackRecordsData mData;

    private int mSource;

    /**
     * The request code passed with the permission request in onCreate.
     */
    final int permissionRequestCode = 1;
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

    private void initComponent() {
        // The progress dialog is built here but never shown anywhere on this screen.
        new DialogFactory();
        progressDialog = DialogFactory.createProgressDialog(this, getString(R.string.loading));

        tvSubject = findViewById(R.id.tv_subject);
        tvDetail = findViewById(R.id.tv_detail);
        tvCreatedAt = findViewById(R.id.tv_created_at);
        tvRespond = findViewById(R.id.tv_respond);
        tvUpdatedAt = findViewById(R.id.tv_updated_at);
        
        cvRespond = findViewById(R.id.cv_respond);
        // The response card starts hidden; setupData shows it only for answered feedback.
        isShowCardView(cvRespond, false);

        setupData();

    }

    /**
     * If anything here throws, the exception is printed and mData can stay null. setupData then
     * fails inside its own try block, so the screen still opens with the views as inflated.
     */
    private void initData() {
        try {
            mPreferencesHelper = new PreferencesHelper(getApplicationContext());
            mDataUser = Fin.getDataUser(mPreferencesHelper);

            mData = (FeedbackRecordsData) getIntent().getSerializableExtra(KEY_DATA);
            mBundle = getIntent().getExtras();
            // Missing "source" extras default to 1. This value is stored but not read anywhere on
            // this screen.
            mSource = mBundle.getInt("source", 1);

        } catch (Exception x) {
            x.printStackTrace();
        }
    }

    private void initToolbar() {
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));

        actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setTitle(getString(R.string.feedback_detail));
        // Tools.systemBarLolipop is called after the action bar is set up, while the toolbar is in
        // place.
        Tools.systemBarLolipop(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activityComponent().inject(this);
        setContentView(R.layout.activity_feedback_detail);

        // The request does not wait for the user's answer; the screen is built straight away
        // either way.
        if (!hasPermissions(this, permissions)) {
            ActivityCompat.requestPermissions(this, permissions, permissionRequestCode);
        }

        initData();
        initToolbar();
        initComponent();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private void setupData() {
        Log.d(TAG, "setupData");
        try{

            Log.d(TAG, "mData => " + mData);
            Log.d(TAG, "mDatas => " + mDatas);

            // Parses the stored text with the pattern "yyyy-MM-dd HH:mm:ss", then reparses its ISO
            // string as a DateTime so it can be formatted as "dd MMM yyyy HH:mm".
            LocalDateTime createdAt = Tools.convertDateTimeToLocalDateTime(mData.getCreatedAt(), "yyyy-MM-dd HH:mm:ss");
            DateTime dateCreatedAt = DateTime.parse(createdAt.toString());
            String sCreatedAt = dateCreatedAt.toString("dd MMM yyyy HH:mm");

            LocalDateTime updatedAt = Tools.convertDateTimeToLocalDateTime(mData.getUpdatedAt(), "yyyy-MM-dd HH:mm:ss");
            // A record with no readable update time shows its creation time in the updated field.
            DateTime dateUpdatedAt = DateTime.parse((updatedAt != null ? updatedAt : createdAt).toString());
            String sUpdatedAt = dateUpdatedAt.toString("dd MMM yyyy HH:mm");

            tvSubject.setText(mData.getSubject());
            tvDetail.setText(mData.getDetail());
            tvCreatedAt.setText(sCreatedAt);
            tvRespond.setText(mData.getRespond());
            tvUpdatedAt.setText(sUpdatedAt);

            // Only status 1 shows the response card; any other status keeps it hidden.
            if(mData.getStatus() == 1){
                isShowCardView(cvRespond, true);
            }

        }catch (Exception x){
            x.printStackTrace();
        }
    }

    /**
     * The record goes in under KEY_DATA and mUserAction under "source", which is what initData
     * reads back. The caller gets the result through its own request code req.
     */
    public static void navigate(Activity activity, FeedbackRecordsData mData, int req, int mUserAction) {
        Intent i = new Intent(activity, FeedbackDetailActivity.class);
        i.putExtra(KEY_DATA, mData);
        i.putExtra("source", mUserAction);
        activity.startActivityForResult(i, req);
    }

    public boolean hasPermissions(Context context, String... permissions) {
        // Returns true below API 23, because permissions there are granted at install time. It
        // also returns true when context or permissions is null. Otherwise it returns false at the
        // first permission that is not granted.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && context != null && permissions != null) {
            for (String permission : permissions) {
                if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
