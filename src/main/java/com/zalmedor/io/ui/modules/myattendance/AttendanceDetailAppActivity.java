package com.zalmedor.io.ui.modules.myattendance;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.zalmedor.io.R;
import com.zalmedor.io.data.local.PreferencesHelper;
import com.zalmedor.io.data.model.AttendanceRecordsData;
import com.zalmedor.io.data.model.DataUser;
import com.zalmedor.io.ui.base.BaseActivity;
import com.zalmedor.io.util.Fin;
import com.zalmedor.io.util.PicassoTrustAll;
import com.zalmedor.io.util.Tools;
import com.mikhaellopez.circularimageview.CircularImageView;

/**
 * Detail of an attendance record made in the app (log source other than 1, the devices; those go
 * to AttendanceDetailDeviceActivity): employee, time, log type, verify/source/approval, where it was
 * made, the front and rear photos, the note and the GPS, radius, face, network and time-zone flags.
 * Source 0 = own list (MyAttendanceActivity), 1 = staff or spot history.
 */
public class AttendanceDetailAppActivity extends BaseActivity {

    private static final String TAG = AttendanceDetailAppActivity.class.getSimpleName();

    public static String KEY_DATA = "com.zalmedor.io.data.KEY_DATA";

    private PreferencesHelper mPreferencesHelper;
    private DataUser mDataUser;
    private AttendanceRecordsData mData;
    private int mSource = 0;

    public static void navigate(Activity activity, AttendanceRecordsData data, int requestCode, int source) {
        Intent intent = new Intent(activity, AttendanceDetailAppActivity.class);
        intent.putExtra(KEY_DATA, data);
        intent.putExtra("source", source);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activityComponent().inject(this);
        setContentView(R.layout.activity_attendance_detail_app);
        initData();
        initToolbar();
        initComponent();
    }

    private void initData() {
        try {
            mPreferencesHelper = new PreferencesHelper(getApplicationContext());
            mDataUser = Fin.getDataUser(mPreferencesHelper);
            mData = (AttendanceRecordsData) getIntent().getSerializableExtra(KEY_DATA);
            mSource = getIntent().getIntExtra("source", 0);
        } catch (Exception e) {
            e.printStackTrace();
            baseAutoLogoutLocal(mPreferencesHelper);
        }
    }

    private void initToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setTitle(getString(R.string.attendance_detail));
        Tools.systemBarLolipop(this);
    }

    private void initComponent() {
        if (mData == null) return;
        CircularImageView photo = findViewById(R.id.img_photo);
        String empPhoto = mData.getEmpPhoto();
        if (isEmptyImage(empPhoto)) {
            photo.setImageResource(R.drawable.avatar_general);
            photo.setBorderColor(getResources().getColor(R.color.grey_20));
        } else {
            PicassoTrustAll.getInstance(this).load(empPhoto).into(photo);
            photo.setBorderColor(getResources().getColor(R.color.colorPrimary));
        }
        ((TextView) findViewById(R.id.tv_name)).setText(mData.getEmpName());
        ((TextView) findViewById(R.id.tv_job_title_location)).setText(mData.getEmpPositionName() + ", " + mData.getEmpLocationName());
        ((TextView) findViewById(R.id.tv_pin_nik)).setText(mData.getEmpPin() + ", " + mData.getEmpNik());
        String date = mData.getAppDateTime();
        try {
            date = Tools.getFormattedDate(Tools.stringToDate(mData.getAppDateTime()), "dd MMM yyyy HH:mm");
        } catch (Exception e) {
            e.printStackTrace();
        }
        ((TextView) findViewById(R.id.tv_date)).setText(date);
        ((TextView) findViewById(R.id.tv_device_sn_location)).setText(mData.getDeviceLocationName() + ", " + mData.getAppBuildInfo());
        ((TextView) findViewById(R.id.tv_address)).setText(mData.getAppAddressLine());
        String note = mData.getNote();
        ((TextView) findViewById(R.id.tv_note)).setText(note == null || note.isEmpty() ? "-" : note);

        TextView tvLogType = findViewById(R.id.tv_log_type);
        tvLogType.setText(Tools.getLanguage().equals("in") ? mData.getLogTypeNameId() : mData.getLogTypeNameEn());
        try {
            tvLogType.setTextColor(Color.parseColor(mData.getColor()));
        } catch (Exception e) {
            e.printStackTrace();
        }

        ImageView logVerifyImage = findViewById(R.id.img_log_verify);
        TextView logVerifyText = findViewById(R.id.tv_log_verify);
        switch (mData.getLogVerify()) {
            case 1: logVerifyImage.setImageResource(R.drawable.ic_log_fingerprint); logVerifyText.setText(R.string.log_verify_1); break;
            case 2: logVerifyImage.setImageResource(R.drawable.ic_log_password); logVerifyText.setText(R.string.log_verify_2); break;
            case 3: logVerifyImage.setImageResource(R.drawable.ic_log_card); logVerifyText.setText(R.string.log_verify_3); break;
            case 4: logVerifyImage.setImageResource(R.drawable.ic_log_face); logVerifyText.setText(R.string.log_verify_4); break;
            case 5: logVerifyImage.setImageResource(R.drawable.ic_log_gps); logVerifyText.setText(R.string.log_verify_5); break;
            case 6: logVerifyImage.setImageResource(R.drawable.ic_pan_tool); logVerifyText.setText(R.string.log_verify_6); break;
            default: logVerifyImage.setImageResource(R.drawable.ic_apps_outage); logVerifyText.setText(R.string.log_verify_99); break;
        }

        ImageView logSourceImage = findViewById(R.id.img_log_source);
        switch (mData.getLogSource()) {
            case 1: logSourceImage.setImageResource(R.drawable.ic_devices); break;
            case 2:
            case 3: logSourceImage.setImageResource(R.drawable.ic_log_other_location); break;
            case 4: logSourceImage.setImageResource(R.drawable.ic_log_location_spot); break;
            case 5: logSourceImage.setImageResource(R.drawable.ic_store_mall_directory); break;
            default: logSourceImage.setImageResource(R.drawable.ic_cloud_off); break;
        }

        ImageView logApprovedImage = findViewById(R.id.img_log_approved);
        TextView status = findViewById(R.id.tv_status);
        if (mData.getLogApproved() == 1) {
            logApprovedImage.setImageResource(R.drawable.ic_done);
            status.setText(R.string.approved);
        } else if (mData.getLogApproved() == 2) {
            logApprovedImage.setImageResource(R.drawable.ic_cancel);
            status.setText(R.string.declined);
        } else {
            logApprovedImage.setImageResource(R.drawable.ic_help);
            status.setText(R.string.need_approval);
        }

        ((TextView) findViewById(R.id.tv_flags)).setText(getString(R.string.screens_attendance_flags,
                yesNo(mData.getAppGpsStatus()), yesNo(mData.getAppRadiusStatus()), yesNo(mData.getAppFaceRecognized()),
                yesNo(mData.getAppNetworkStatus()), yesNo(mData.getAppTimezoneStatus())));

        showPhoto((ImageView) findViewById(R.id.img_front_photo), mData.getAppFrontPhotoPath());
        showPhoto((ImageView) findViewById(R.id.img_rear_photo), mData.getAppRearPhotoPath());
    }

    private String yesNo(int flag) {
        return getString(flag == 1 ? R.string.screens_yes : R.string.screens_no);
    }

    private static boolean isEmptyImage(String url) {
        return url == null || url.isEmpty() || url.equals("-") || url.equals("no-image.png");
    }

    private void showPhoto(ImageView imageView, String url) {
        if (isEmptyImage(url)) {
            imageView.setVisibility(View.GONE);
        } else {
            PicassoTrustAll.getInstance(this).load(url).into(imageView);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_activity_attendance_detail, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
