/*
 * Shows the full details of one attendance record, which another screen passes in through navigate
 * as an intent extra. onCreate runs the setup in a fixed order: injection, layout, initData,
 * initToolbar and then initComponent. initData reads the signed-in user from preferences and the
 * record from the intent. initComponent fills the views from that record, turning the integer
 * codes for log type, verification and approval into strings and icons. It also builds a device
 * line of at most 29 characters, from either a shortened device serial with its location or the
 * app build info.
 */
package com.zalmedor.io.ui.modules.myattendance;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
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

import org.joda.time.DateTime;

public class AttendanceDetailDeviceActivity extends BaseActivity {

    private static final String TAG = AttendanceDetailDeviceActivity.class.getSimpleName();

    /**
     * Intent extra key under which navigate stores the record and initData reads it back, so both
     * sides must use this same key.
     */
    public static String KEY_DATA = "com.zalmedor.io.data.KEY_DATA";

    private ActionBar actionBar;
    private PreferencesHelper mPreferencesHelper;
    private DataUser mDataUser;
    /**
     * Record shown on this screen, read from the launching intent in initData; every value
     * initComponent displays comes from it.
     */
    private AttendanceRecordsData mData;

    CircularImageView photo;
    TextView name;
    TextView jobTitleLocation;
    TextView pinNik;
    TextView date;
    TextView deviceSnLocation;
    ImageView logVerifyImage;
    TextView logType;
    TextView logVerifyText;
    ImageView logSourceImage;
    ImageView logApprovedImage;
    TextView status;

    /**
     * init component UI to view
     *
     * @param savedInstanceState состояния
     */
    private void initComponent(Bundle savedInstanceState) {

        // Views are looked up here, so this must run after setContentView in onCreate.
        logVerifyImage=findViewById(R.id.img_log_verify);
        logSourceImage=findViewById(R.id.img_log_source);
        logApprovedImage=findViewById(R.id.img_log_approved);

        photo=findViewById(R.id.img_photo);
        name=findViewById(R.id.tv_name);
        jobTitleLocation=findViewById(R.id.tv_job_title_location);
        pinNik=findViewById(R.id.tv_pin_nik);
        date=findViewById(R.id.tv_date);
        deviceSnLocation=findViewById(R.id.tv_device_sn_location);
        logType=findViewById(R.id.tv_log_type);
        logVerifyText=findViewById(R.id.tv_log_verify);
        status=findViewById(R.id.tv_status);


        /* load data from entity */
        String empPhoto=mData.getEmpPhoto();
        String empInfo1=mData.getEmpName();
        // The stored timestamp goes through Tools.convertDateTimeToLocalDateTime with the pattern
        // yyyy-MM-dd HH:mm:ss, then the result's text is parsed again by Joda and printed as dd
        // MMM yyyy HH:mm.
        String empInfo2=DateTime.parse(Tools.convertDateTimeToLocalDateTime(mData.getAppDateTime(),"yyyy-MM-dd HH:mm:ss").toString()).toString("dd MMM yyyy HH:mm");
        String empInfo3=(mData.getEmpPositionName()+", "+mData.getEmpLocationName());
        String empInfo4=(mData.getEmpPin()+", "+mData.getEmpNik());
        String cloudId=mData.getCloudId();
        String deviceLocationName=mData.getDeviceLocationName();
        String empInfo6=(mData.getAppBuildInfo());

        Integer timeZoneStatus=mData.getAppTimezoneStatus();
        Integer gpsStatus=mData.getAppGpsStatus();
        Integer radiusStatus=mData.getAppRadiusStatus();
        Integer faceRecognized=mData.getAppFaceRecognized();
        Integer networkStatus=mData.getAppNetworkStatus();
        String note=mData.getNote();

        Integer logType=mData.getLogType();
        Integer logVerify=mData.getLogVerify();
        Integer logSource=mData.getLogSource();
        Integer logApproved=mData.getLogApproved();

        String fullData="";
        // Upper limit for the device line; longer text is cut to its first 26 characters plus
        // "...", so a shortened line is exactly 29 characters.
        int maxCount=29;
        String totalDevice="";

        // Log source 1 shows a shortened device serial followed by the device location; every
        // other source shows the app build info instead.
        if(logSource.equals(1)){
            /* shorten the device serial to its first two and last three characters */
            String prevDeviceIcon = "";
            String truncatedDeviceSN = "";
            // A null serial or one shorter than two characters throws here; the exception is
            // caught and prevDeviceIcon stays empty, so only ", " and the location remain.
            try {
                prevDeviceIcon = cloudId.substring(0, 2);
                prevDeviceIcon = prevDeviceIcon+"..";
                // The last three characters are added only for serials longer than five, e.g.
                // ABCDEFGH becomes AB..FGH while ABCDE becomes AB.. alone.
                if (cloudId.length() > 5) {
                    int i = cloudId.length() - 3;
                    truncatedDeviceSN = cloudId.substring(i);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            String deviceSN = prevDeviceIcon+truncatedDeviceSN+", ";
            fullData = deviceSN + deviceLocationName;
            // Example: "AB..FGH, " (9 characters) plus a 25-character location gives 34, above 29,
            // so the first 26 characters plus "..." are shown.
            if (fullData.length() > maxCount) {
                totalDevice = fullData.substring(0, maxCount - 3) + "...";
            } else {
                totalDevice = fullData;
            }



        }else {

            fullData=empInfo6;
            if(fullData.length()>maxCount){
                totalDevice=fullData.substring(0, maxCount - 3)+"...";
            }else {
                totalDevice=fullData;
            }
        }

        // A null, empty, "-" or "no-image.png" value means no photo: the bundled avatar is shown
        // with a grey border; otherwise Picasso loads the value and the border takes the primary
        // color.
        if(empPhoto == null || empPhoto.isEmpty() || empPhoto.equals("-")||empPhoto.equals("no-image.png")){
            photo.setImageResource(R.drawable.avatar_general);
            photo.setBorderColor(getResources().getColor(R.color.grey_20));
        }else {
            PicassoTrustAll.getInstance(AttendanceDetailDeviceActivity.this)
                    .load(empPhoto).into(photo);
            photo.setBorderColor(getResources().getColor(R.color.colorPrimary));
        }

        name.setText(empInfo1);
        jobTitleLocation.setText(empInfo3);
        pinNik.setText(empInfo4);
        date.setText(empInfo2);

        deviceSnLocation.setText(totalDevice);

        // Log type codes 0 to 9 each have their own string; any other code falls back to
        // log_type_99.
        if(logType.equals(0)){
            this.logType.setText(R.string.log_type_0);
        }else if(logType.equals(1)){
            this.logType.setText(R.string.log_type_1);
        }else if(logType.equals(2)){
            this.logType.setText(R.string.log_type_2);
        }else if(logType.equals(3)){
            this.logType.setText(R.string.log_type_3);
        }else if(logType.equals(4)){
            this.logType.setText(R.string.log_type_4);
        }else if(logType.equals(5)){
            this.logType.setText(R.string.log_type_5);
        }else if(logType.equals(6)){
            this.logType.setText(R.string.log_type_6);
        }else if(logType.equals(7)){
            this.logType.setText(R.string.log_type_7);
        }else if(logType.equals(8)){
            this.logType.setText(R.string.log_type_8);
        }else if(logType.equals(9)){
            this.logType.setText(R.string.log_type_9);
        }else {
            this.logType.setText(R.string.log_type_99);
        }

        // Verification codes 1 to 6 and 99 set both icon and label; any other code leaves both
        // views as the layout defines them.
        if(logVerify.equals(1)){
            logVerifyImage.setImageResource(R.drawable.ic_log_fingerprint);
            logVerifyText.setText(R.string.log_verify_1);
        }else if(logVerify.equals(2)){
            logVerifyImage.setImageResource(R.drawable.ic_log_password);
            logVerifyText.setText(R.string.log_verify_2);
        }else if(logVerify.equals(3)){
            logVerifyImage.setImageResource(R.drawable.ic_log_card);
            logVerifyText.setText(R.string.log_verify_3);
        }else if(logVerify.equals(4)){
            logVerifyImage.setImageResource(R.drawable.ic_log_face);
            logVerifyText.setText(R.string.log_verify_4);
        }else if(logVerify.equals(5)){
            logVerifyImage.setImageResource(R.drawable.ic_log_gps);
            logVerifyText.setText(R.string.log_verify_5);
        }else if(logVerify.equals(6)){
            logVerifyImage.setImageResource(R.drawable.ic_pan_tool);
            logVerifyText.setText(R.string.log_verify_6);
        }else if(logVerify.equals(99)){
            logVerifyImage.setImageResource(R.drawable.ic_apps_outage);
            logVerifyText.setText(R.string.log_verify_99);
        }

        // Approval codes 0, 1 and 2 map to the need-approval, approved and declined texts; other
        // codes leave the icon and status text unchanged.
        if(logApproved.equals(0)){
            logApprovedImage.setImageResource(R.drawable.ic_help);
            status.setText(R.string.need_approval);
        }else if(logApproved.equals(1)){
            logApprovedImage.setImageResource(R.drawable.ic_done);
            status.setText(R.string.approved);
        }else if(logApproved.equals(2)){
            logApprovedImage.setImageResource(R.drawable.ic_cancel);
            status.setText(R.string.declined);
        }

    }

    /**
     * Loads the signed-in user from preferences and the record from the intent; if any step
     * throws, the stack trace is printed and baseAutoLogoutLocal is called with the preferences
     * helper.
     */
    private void initData() {
        try {
            mPreferencesHelper = new PreferencesHelper(getApplicationContext());
            mDataUser = Fin.getDataUser(mPreferencesHelper);
            mData = (AttendanceRecordsData) getIntent().getSerializableExtra(KEY_DATA);

        } catch (Exception e) {
            e.printStackTrace();
            baseAutoLogoutLocal(mPreferencesHelper);
        }
    }

    /**
     * Installs the layout's toolbar as the action bar with an up arrow and the detail title;
     * onOptionsItemSelected handles taps on that arrow.
     */
    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setTitle(getString(R.string.attendance_detail));
        Tools.systemBarLolipop(this);
    }

    /**
     * Entry point for other screens: puts the record into the intent under KEY_DATA and starts
     * this activity from the given one.
     */
    public static void navigate(final Activity activity, final AttendanceRecordsData mData) {
        final Intent intent = new Intent(activity, AttendanceDetailDeviceActivity.class);
        intent.putExtra(KEY_DATA, mData);
        activity.startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setContentView must come before initToolbar and initComponent because both look up
        // views, and initData must come before initComponent because it fills mData.
        activityComponent().inject(this);
        setContentView(R.layout.activity_attendance_detail_device);
        initData();
        initToolbar();
        initComponent(savedInstanceState);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_activity_attendance_detail, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home) {
            // The toolbar's up arrow behaves like the back button and closes this screen.
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
