/*
 * Shows one employee record that arrives in the launching Intent as a serialized
 * EmployeeRecordsData, filling a profile header, yes/no device enrollment indicators and up to
 * twelve face photo slots. onCreate requests permissions, then initData loads the stored user and
 * a JSON config from preferences, and initComponent binds views before setupData and
 * setupZoomPhoto run. setupData also fills mDataFace, mEmpPhoto, mEmpName and
 * mStrPositionLocation, which the click handlers read later, so it must run before any click. The
 * handlers dispatch by view id and start child screens for a result, passing either the record
 * itself or a JSON string of target fields. A RESULT_OK from the change-photo screen closes this
 * screen with RESULT_OK as well.
 */
package com.zalmedor.io.ui.modules.employeelist;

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
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.zalmedor.io.R;
import com.zalmedor.io.data.local.PreferencesHelper;
import com.zalmedor.io.data.model.DataUser;
import com.zalmedor.io.data.model.EmployeeRecordsData;
import com.zalmedor.io.data.model.EmployeeRecordsDataFace;
import com.zalmedor.io.ui.base.BaseActivity;
import com.zalmedor.io.ui.modules.report.ReportAttendanceDetailActivity;
import com.zalmedor.io.ui.modules.report.ReportAttendanceSummaryActivity;
import com.zalmedor.io.ui.modules.report.ReportLeaveAllowanceActivity;
import com.zalmedor.io.util.AlerterHelper;
import com.zalmedor.io.util.DialogFactory;
import com.zalmedor.io.util.Fin;
import com.zalmedor.io.util.PicassoTrustAll;
import com.zalmedor.io.util.Tools;
import com.mikhaellopez.circularimageview.CircularImageView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class EmployeeDetailNewActivity extends BaseActivity {

    private static final String TAG = EmployeeDetailNewActivity.class.getSimpleName();
    /**
     * Intent extra key under which navigate stores the record and initData reads it back with
     * getSerializableExtra.
     */
    public static String KEY_DATA = "KEY_DATA";

    /**
     * Request codes given to the child screens; onActivityResult checks only CHANGE_PHOTO_REQUEST.
     */
    private static final int TIMELINE_REQUEST = 1;
    private static final int CHANGE_PHOTO_REQUEST = 2;
    private static final int GPS_TRACKING_REQUEST = 3;
    private static final int DATA_HISTORY_REQUEST = 4;
    private static final int GEOFENCES_REQUEST = 5;

    /**
     * Report request codes sit in their own 201-203 range, apart from the 1-5 codes above.
     */
    private static final int REPORT_ATTENDANCE_DETAIL_REQUEST = 201;
    private static final int REPORT_ATTENDANCE_SUMMARY_REQUEST = 202;
    private static final int REPORT_LEAVE_ALLOWANCE_REQUEST = 203;

    private EmployeeRecordsData mData;
    private DataUser mDataUser;
    private PreferencesHelper mPreferencesHelper;

    /**
     * Default of 2 is kept only if reading the stored user fails; openChangePhoto compares this
     * value with 5.
     */
    private int mUserType = 2;
    /**
     * Starts as an empty list, so zoomFacePhoto finds nothing if setupData stops before it
     * reassigns this field.
     */
    private List<EmployeeRecordsDataFace> mDataFace = new ArrayList<>();
    /**
     * Read from the "employee_detail_change_photo_used_by" config key; it stays 0 when the config
     * cannot be read, and 0 never blocks the change-photo action.
     */
    private int mPhotoUsedBy = 0;

    /**
     * Cached copies for the header photo click listener; they stay "" unless setupData reaches its
     * last statements.
     */
    private String mEmpPhoto = "";
    private String mEmpName = "";
    private String mStrPositionLocation = "";

    private CircularImageView mPhoto;
    private TextView tvName, tvJobTitleLocation, tvPinNik;
    private TextView tvDeviceFingerprint, tvDevicePassword, tvDeviceCard, tvDeviceFace, tvDeviceVein;
    private TextView tvDevicePrivilege, tvYos;
    private ImageView imgDeviceFingerprint, imgDevicePasssword, imgDeviceCard, imgDeviceFace, imgDeviceVein;
    private ImageView imgChangePhoto;

    /**
     * Face photo slots, matched to entries by their indexNr of 1 to 12.
     */
    private ImageView imgPhotos1, imgPhotos2, imgPhotos3,
            imgPhotos4, imgPhotos5, imgPhotos6,
            imgPhotos7, imgPhotos8, imgPhotos9,
            imgPhotos10, imgPhotos11, imgPhotos12;

    ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activityComponent().inject(this);

        setContentView(R.layout.activity_employee_detail_new);

        // Asks only when some permission is missing, and does not wait for the answer: setup below
        // continues either way.
        if (!hasPermissions(this, permissions))
            ActivityCompat.requestPermissions(this,
                    permissions, permissionRequestCode);

        initData();
        initToolbar();
        initComponent();
    }

    private void initData() {
        // One try block covers every step, so the first failure skips the rest. mData is read
        // before the user type and the config, so a failed user lookup still leaves the record set
        // but skips the config.
        try {
            mPreferencesHelper = new PreferencesHelper(getApplicationContext());
            mDataUser = Fin.getDataUser(mPreferencesHelper);

            // Null when the activity is started without this extra; setupData then throws on its
            // first getter and catches it, leaving the views empty.
            mData = (EmployeeRecordsData) getIntent().getSerializableExtra(KEY_DATA);

            mUserType = mDataUser.getUserType();

            String jsonStringFrcConfig = mPreferencesHelper.getFrcConfig();
            JSONObject jsonObjectFrcConfig = new JSONObject(jsonStringFrcConfig);
            Log.d(TAG, "jsonObjectFrcConfig => "+jsonObjectFrcConfig);
            // getInt throws when the key is missing or not numeric; the catch below leaves
            // mPhotoUsedBy at 0.
            mPhotoUsedBy = jsonObjectFrcConfig.getInt("employee_detail_change_photo_used_by");
            Log.d(TAG, "mPhotoUsedBy => "+mPhotoUsedBy);
            Log.d(TAG, "##############################");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Title is cleared; the up arrow enabled here is handled by onOptionsItemSelected.
        getSupportActionBar().setTitle(null);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    /**
     * Builds the progress dialog, then looks up every view; setupData and setupZoomPhoto are
     * called last because they write to and attach listeners on these views.
     */
    private void initComponent() {
        DialogFactory dialogFactory = new DialogFactory();
        progressDialog = dialogFactory.createProgressDialog(this,
                getString(R.string.loading));

        mPhoto = (CircularImageView) findViewById(R.id.img_photo);
        tvName = (TextView) findViewById(R.id.tv_name);
        tvJobTitleLocation = (TextView) findViewById(R.id.tv_job_title_location);
        tvPinNik = (TextView) findViewById(R.id.tv_pin_nik);
        tvDevicePrivilege = (TextView) findViewById(R.id.tv_device_privilege);
        tvDeviceFingerprint = (TextView) findViewById(R.id.tv_device_fingerprint);
        tvDevicePassword = (TextView) findViewById(R.id.tv_device_password);
        tvDeviceCard = (TextView) findViewById(R.id.tv_device_card);
        tvDeviceFace = (TextView) findViewById(R.id.tv_device_face);
        tvDeviceVein = (TextView) findViewById(R.id.tv_device_vein);
        tvYos = (TextView) findViewById(R.id.tv_yos);

        imgDeviceFingerprint = (ImageView) findViewById(R.id.img_device_fingerprint);
        imgDevicePasssword = (ImageView) findViewById(R.id.img_device_password);
        imgDeviceCard = (ImageView) findViewById(R.id.img_device_card);
        imgDeviceFace = (ImageView) findViewById(R.id.img_device_face);
        imgDeviceVein = (ImageView) findViewById(R.id.img_device_vein);

        imgPhotos1 = (ImageView) findViewById(R.id.img_photos_1);
        imgPhotos2 = (ImageView) findViewById(R.id.img_photos_2);
        imgPhotos3 = (ImageView) findViewById(R.id.img_photos_3);
        imgPhotos4 = (ImageView) findViewById(R.id.img_photos_4);
        imgPhotos5 = (ImageView) findViewById(R.id.img_photos_5);
        imgPhotos6 = (ImageView) findViewById(R.id.img_photos_6);
        imgPhotos7 = (ImageView) findViewById(R.id.img_photos_7);
        imgPhotos8 = (ImageView) findViewById(R.id.img_photos_8);
        imgPhotos9 = (ImageView) findViewById(R.id.img_photos_9);
        imgPhotos10 = (ImageView) findViewById(R.id.img_photos_10);
        imgPhotos11 = (ImageView) findViewById(R.id.img_photos_11);
        imgPhotos12 = (ImageView) findViewById(R.id.img_photos_12);

        setupData();
        setupZoomPhoto();
    }

    /**
     * Copies the record's fields into the views. All of it runs in one try block, so an exception
     * stops everything after it. For example, a null privilege throws at equals, which leaves the
     * name, photos and cached fields unset.
     */
    private void setupData() {
        try {
            String strEmpPhoto = mData.getEmpPhoto();
            String strEmpName = mData.getEmpName();
            String strPositionName = mData.getPositionName();
            String strLocationName = mData.getLocationName();
            // Joins position and location with a comma, e.g. "Manager" and "Head Office" give
            // "Manager, Head Office"; a null part is printed as "null".
            String strPositionLocation = strPositionName + ", " + strLocationName;

            String strEmpPin = mData.getEmpPin();
            String strEmpNik = mData.getEmpNik();
            String strPinNik = strEmpPin + ", " + strEmpNik;

            String strPassword = mData.getDevicePassword();
            // Formats the join date into the period text shown in tvYos.
            String strJoinDate = Tools.getJoinDatePeriod(this, mData.getJoinDate());

            Integer privilege = mData.getDevicePrivilege();
            Integer finger = mData.getDeviceFinger();
            Integer card = mData.getDeviceRfid();
            Integer face = mData.getDeviceFace();
            Integer vein = mData.getDeviceVein();
            // The getter is called but its value is not kept.
            mData.getStatus();
            mDataFace = mData.getDataFace();

            mStrPositionLocation = strPositionLocation;

            // Privilege values 1, 2 and 3 map to their string resources; any other value shows
            // "-".
            String strPrivilege = "-";

            if (privilege.equals(1)) {
                strPrivilege = getString(R.string.privilege_1);
            } else if (privilege.equals(2)) {
                strPrivilege = getString(R.string.privilege_2);
            } else if (privilege.equals(3)) {
                strPrivilege = getString(R.string.privilege_3);
            }

            // Each indicator turns green with "yes" when enrolled. Finger and vein count as
            // enrolled only when positive, while card and face count when nonzero, so a value of
            // -1 reads "yes" for card but "no" for finger.
            if (finger > 0) {
                imgDeviceFingerprint.setColorFilter(getResources().getColor(R.color.green_400));
                tvDeviceFingerprint.setText(getString(R.string.yes));
            } else {
                imgDeviceFingerprint.setColorFilter(getResources().getColor(R.color.background_holo_light));
                tvDeviceFingerprint.setText(getString(R.string.no));
            }

            // A password counts as set unless it is "" or "0"; a null password throws
            // NullPointerException here.
            if (!strPassword.equals("") && !strPassword.equals("0")) {
                imgDevicePasssword.setColorFilter(getResources().getColor(R.color.green_400));
                tvDevicePassword.setText(getString(R.string.yes));
            } else {
                imgDevicePasssword.setColorFilter(getResources().getColor(R.color.background_holo_light));
                tvDevicePassword.setText(getString(R.string.no));
            }

            if (!card.equals(0)) {
                imgDeviceCard.setColorFilter(getResources().getColor(R.color.green_400));
                tvDeviceCard.setText(getString(R.string.yes));
            } else {
                imgDeviceCard.setColorFilter(getResources().getColor(R.color.background_holo_light));
                tvDeviceCard.setText(getString(R.string.no));
            }

            if (!face.equals(0)) {
                imgDeviceFace.setColorFilter(getResources().getColor(R.color.green_400));
                tvDeviceFace.setText(getString(R.string.yes));
            } else {
                imgDeviceFace.setColorFilter(getResources().getColor(R.color.background_holo_light));
                tvDeviceFace.setText(getString(R.string.no));
            }

            if (vein > 0) {
                imgDeviceVein.setColorFilter(getResources().getColor(R.color.green_400));
                tvDeviceVein.setText(getString(R.string.yes));
            } else {
                // Unenrolled vein uses the grey_very_hard tint instead of background_holo_light
                // used by the other indicators.
                imgDeviceVein.setColorFilter(getResources().getColor(R.color.grey_very_hard));
                tvDeviceVein.setText(getString(R.string.no));
            }

            // null, "", "-" and "no-image.png" all mean no photo and show the default avatar; face
            // photos use the same test in this method and in zoomFacePhoto.
            if (strEmpPhoto != null && !strEmpPhoto.isEmpty() && !strEmpPhoto.equals("-") && !strEmpPhoto.equals("no-image.png")) {
                PicassoTrustAll.getInstance(this)
                        .load(strEmpPhoto)
                        .into(mPhoto);
            } else {
                mPhoto.setImageResource(R.drawable.avatar_general);
            }

            tvName.setText(strEmpName);
            tvJobTitleLocation.setText(strPositionLocation);
            tvPinNik.setText(strPinNik);
            tvDevicePrivilege.setText(strPrivilege);
            tvYos.setText(strJoinDate);

            // Each face entry is routed to the slot named by its indexNr. Values outside 1-12 are
            // ignored, and slots with no entry keep whatever the layout shows. If two entries
            // share an index, the later one loads into the same view last.
            for (int i = 0; i < mDataFace.size(); i++) {
                int indexNr = mDataFace.get(i).getIndexNr();
                String fileName = mDataFace.get(i).getFileName();
                String fullPath = mDataFace.get(i).getFullPath();
                String createdAd = mDataFace.get(i).getCreatedAt();

                Log.d(TAG, "indexNr => "+indexNr);
                Log.d(TAG, "fileName => "+fileName);
                Log.d(TAG, "fullPath => "+fullPath);
                Log.d(TAG, "createdAt => "+createdAd);
                Log.d(TAG, "##########");

                if (fullPath != null && !fullPath.isEmpty() && !fullPath.equals("-") && !fullPath.equals("no-image.png")) {
                    if (indexNr == 1) {
                        PicassoTrustAll.getInstance(this)
                                .load(fullPath)
                                .into(imgPhotos1);
                    } else if (indexNr == 2) {
                        PicassoTrustAll.getInstance(this)
                                .load(fullPath)
                                .into(imgPhotos2);
                    } else if (indexNr == 3) {
                        PicassoTrustAll.getInstance(this)
                                .load(fullPath)
                                .into(imgPhotos3);
                    } else if (indexNr == 4) {
                        PicassoTrustAll.getInstance(this)
                                .load(fullPath)
                                .into(imgPhotos4);
                    } else if (indexNr == 5) {
                        PicassoTrustAll.getInstance(this)
                                .load(fullPath)
                                .into(imgPhotos5);
                    } else if (indexNr == 6) {
                        PicassoTrustAll.getInstance(this)
                                .load(fullPath)
                                .into(imgPhotos6);
                    } else if (indexNr == 7) {
                        PicassoTrustAll.getInstance(this)
                                .load(fullPath)
                                .into(imgPhotos7);
                    } else if (indexNr == 8) {
                        PicassoTrustAll.getInstance(this)
                                .load(fullPath)
                                .into(imgPhotos8);
                    } else if (indexNr == 9) {
                        PicassoTrustAll.getInstance(this)
                                .load(fullPath)
                                .into(imgPhotos9);
                    } else if (indexNr == 10) {
                        PicassoTrustAll.getInstance(this)
                                .load(fullPath)
                                .into(imgPhotos10);
                    } else if (indexNr == 11) {
                        PicassoTrustAll.getInstance(this)
                                .load(fullPath)
                                .into(imgPhotos11);
                    } else if (indexNr == 12) {
                        PicassoTrustAll.getInstance(this)
                                .load(fullPath)
                                .into(imgPhotos12);
                    }
                }
            }

            // Stored only after everything above succeeds, so the header click shows "" when setup
            // failed part way.
            mEmpPhoto = strEmpPhoto;
            mEmpName = strEmpName;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Tapping the header photo opens the full-size image dialog with the employee name as its
     * title.
     */
    private void setupZoomPhoto() {
        mPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "mPhoto clicked");
                showDialogImageFullGlobalCustom(mEmpPhoto, mEmpName, 1);
            }
        });
    }

    /**
     * Routes the action rows by view id; an id without a case does nothing.
     */
    public void actionGeneral(View v) {
        Log.d(TAG, "actionGeneral");

        switch (v.getId()) {
            case R.id.lyt_action_timeline:
                openTimeline();
                break;
            case R.id.lyt_action_change_photo:
                openChangePhoto();
                break;
            case R.id.lyt_action_gps_tracking:
                openGpsTracking();
                break;
            case R.id.lyt_action_data_history:
                openDataHistory();
                break;
            case R.id.lyt_action_geofences:
                openGeofences();
                break;
        }
    }

    /**
     * Maps each face photo view to its 1-based slot number, the same numbering setupData uses for
     * indexNr.
     */
    public void actionFacePhoto(View v) {
        Log.d(TAG, "actionFacePhoto");

        switch (v.getId()) {
            case R.id.img_photos_1:
                zoomFacePhoto(1);
                break;
            case R.id.img_photos_2:
                zoomFacePhoto(2);
                break;
            case R.id.img_photos_3:
                zoomFacePhoto(3);
                break;
            case R.id.img_photos_4:
                zoomFacePhoto(4);
                break;
            case R.id.img_photos_5:
                zoomFacePhoto(5);
                break;
            case R.id.img_photos_6:
                zoomFacePhoto(6);
                break;
            case R.id.img_photos_7:
                zoomFacePhoto(7);
                break;
            case R.id.img_photos_8:
                zoomFacePhoto(8);
                break;
            case R.id.img_photos_9:
                zoomFacePhoto(9);
                break;
            case R.id.img_photos_10:
                zoomFacePhoto(10);
                break;
            case R.id.img_photos_11:
                zoomFacePhoto(11);
                break;
            case R.id.img_photos_12:
                zoomFacePhoto(12);
                break;
        }
    }

    /**
     * Routes the three report rows by view id; other ids do nothing.
     */
    public void actionReports(View v) {
        Log.d(TAG, "actionReports");

        switch (v.getId()) {
            case R.id.lyt_action_report_attendance_detail:
                openReportAttendanceDetail();
                break;
            case R.id.lyt_action_report_attendance_summary:
                openReportAttendanceSummary();
                break;
            case R.id.lyt_action_report_leave_allowance:
                openReportLeaveAllowance();
                break;
        }
    }

    public void openTimeline() {
        Log.d(TAG, "openTimeline");
        EmployeeTimelineActivity.navigate(this, mData, TIMELINE_REQUEST);
    }

    /**
     * The change-photo screen is blocked only when the config value is 1 and the user type is 5.
     * For example, config 1 with type 5 shows the warning, while config 2 with type 5 still opens
     * the screen.
     */
    public void openChangePhoto() {
        String strMenuTitle = "";
        boolean check = true;

        Log.d(TAG, "openChangePhoto");

        // The warning text takes the menu title, looked up by resource name, as the argument of
        // menu_app_owner_cant_use_this_menu.
        strMenuTitle = Tools.getStringResourceByName(this, "employee_detail_change_photo_title");
        strMenuTitle = getString(R.string.menu_app_owner_cant_use_this_menu, strMenuTitle);

        if (mPhotoUsedBy != 0) {
            if (mPhotoUsedBy == 1) {
                if (mUserType == 5) {
                    check = false;
                }
            }
        }

        Log.d(TAG, "mPhotoUsedBy => "+mPhotoUsedBy);
        Log.d(TAG, "mUserType => "+mUserType);
        Log.d(TAG, "check => "+check);

        if (check) {
            EmployeeDetailChangePhotoActivity.navigate(this, mData, CHANGE_PHOTO_REQUEST);
        } else {
            AlerterHelper.showWarning(this, strMenuTitle);
        }
    }

    public void openGpsTracking() {
        Log.d(TAG, "openTimeline");
        EmployeeGPSTrackingActivity.navigate(this, mData, GPS_TRACKING_REQUEST);
    }

    /**
     * Passes the target employee as a JSON string with five keys. The final argument is 1 here,
     * where the three report screens pass 2. A JSON failure is caught and nothing opens.
     */
    public void openDataHistory() {
        Log.d(TAG, "openDataHistory");
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("target_emp_id", mData.getEmpId());
            jsonObject.put("target_emp_pin", mData.getEmpPin());
            jsonObject.put("target_user_id", mData.getUserId());
            jsonObject.put("target_emp_name", mData.getEmpName());
            jsonObject.put("target_position_location", mStrPositionLocation);

            EmployeeDataHistoryActivity.navigate(this, jsonObject.toString(), DATA_HISTORY_REQUEST, 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void openGeofences() {
        Log.d(TAG, "openGeofences");
        EmployeeGeofencesActivity.navigate(this, mData, GEOFENCES_REQUEST);
    }

    /**
     * Builds the same five-key JSON as openDataHistory; mStrPositionLocation is "" if setupData
     * failed before assigning it.
     */
    public void openReportAttendanceDetail() {
        Log.d(TAG, "openReportAttendanceDetail");
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("target_emp_id", mData.getEmpId());
            jsonObject.put("target_emp_pin", mData.getEmpPin());
            jsonObject.put("target_user_id", mData.getUserId());
            jsonObject.put("target_emp_name", mData.getEmpName());
            jsonObject.put("target_position_location", mStrPositionLocation);

            ReportAttendanceDetailActivity.navigate(this, jsonObject.toString(), REPORT_ATTENDANCE_DETAIL_REQUEST, 2);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same payload as the other report actions, sent to the attendance summary screen.
     */
    public void openReportAttendanceSummary() {
        Log.d(TAG, "openReportAttendanceSummary");
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("target_emp_id", mData.getEmpId());
            jsonObject.put("target_emp_pin", mData.getEmpPin());
            jsonObject.put("target_user_id", mData.getUserId());
            jsonObject.put("target_emp_name", mData.getEmpName());
            jsonObject.put("target_position_location", mStrPositionLocation);

            ReportAttendanceSummaryActivity.navigate(this, jsonObject.toString(), REPORT_ATTENDANCE_SUMMARY_REQUEST, 2);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same payload again, sent to the leave allowance screen.
     */
    public void openReportLeaveAllowance() {
        Log.d(TAG, "openReportLeaveAllowance");
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("target_emp_id", mData.getEmpId());
            jsonObject.put("target_emp_pin", mData.getEmpPin());
            jsonObject.put("target_user_id", mData.getUserId());
            jsonObject.put("target_emp_name", mData.getEmpName());
            jsonObject.put("target_position_location", mStrPositionLocation);

            ReportLeaveAllowanceActivity.navigate(this, jsonObject.toString(), REPORT_LEAVE_ALLOWANCE_REQUEST, 2);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Finds the first entry with a real photo path whose indexNr equals the requested slot and
     * shows it full size, titled with the slot number, e.g. "3". When no entry matches, or the
     * match holds a placeholder path, nothing is shown.
     */
    public void zoomFacePhoto(int facePhotoOrder) {
        Log.d(TAG, "zoomFacePhoto");
        Log.d(TAG, "order => " + facePhotoOrder);

        try {
            boolean imgValid = false;
            String facePhotoFullPath = "";

            for (int i = 0; i < mDataFace.size(); i++) {
                int indexNr = mDataFace.get(i).getIndexNr();
                String fileName = mDataFace.get(i).getFileName();
                String fullPath = mDataFace.get(i).getFullPath();
                String createdAd = mDataFace.get(i).getCreatedAt();

                Log.d(TAG, "indexNr => "+indexNr);
                Log.d(TAG, "fileName => "+fileName);
                Log.d(TAG, "fullPath => "+fullPath);
                Log.d(TAG, "createdAt => "+createdAd);
                Log.d(TAG, "##########");

                if (fullPath != null && !fullPath.isEmpty() && !fullPath.equals("-") && !fullPath.equals("no-image.png")) {
                    if (indexNr == facePhotoOrder) {
                        imgValid = true;
                        facePhotoFullPath = fullPath;
                        break;
                    }
                }
            }

            if (imgValid) {
                showDialogImageFullGlobalCustom(facePhotoFullPath, String.valueOf(facePhotoOrder), 1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts this screen for a result with the record under KEY_DATA. The record must be
     * Serializable, because initData reads it back with getSerializableExtra.
     */
    public static void navigate(Activity activity, EmployeeRecordsData data, int requestCode) {
        Intent intent = new Intent(activity, EmployeeDetailNewActivity.class);
        intent.putExtra(KEY_DATA, data);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a successful photo change is passed back: this screen sets RESULT_OK and finishes,
        // so its own caller receives the result. Other results leave this screen open.
        if (requestCode == CHANGE_PHOTO_REQUEST && resultCode == Activity.RESULT_OK) {
            setResult(Activity.RESULT_OK, null);
            finish();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            default:
                return super.onOptionsItemSelected(item);
            case android.R.id.home:
                onBackPressed();
                return true;
        }
    }

    /**
     * Field initializers run when the activity object is constructed, so these are already set
     * when onCreate uses them, even though they are declared at the end of the class.
     */
    final int permissionRequestCode = 1;

    final String[] permissions = {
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
     * Returns true below API 23, or when context or permissions is null, without checking
     * anything; otherwise returns false at the first permission that is not granted.
     */
    public boolean hasPermissions(Context context, String... permissions) {
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && context != null && permissions != null) {
            for (String permission : permissions) {
                if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }
}
