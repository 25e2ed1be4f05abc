/*
 * Shows one employee record passed in by the caller and lets the user replace that employee's
 * photo and save it to the server. It also opens related screens: timeline, GPS tracking and
 * attendance reports. onCreate reads the record and the signed-in user, sets up Remote Config and
 * fills the views; onResume refreshes Remote Config. A new photo arrives through onActivityResult,
 * either from EasyImage or from the CameraKit screen. It is shown in a preview and kept as an
 * encoded string in mStrChangePhoto. Saving posts that string with the employee's ids, and a
 * successful reply finishes the activity with RESULT_OK.
 */
package com.zalmedor.io.ui.modules.employeelist;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.androidnetworking.interfaces.UploadProgressListener;
import com.balysv.materialripple.MaterialRippleLayout;
import com.zalmedor.io.ZalmedorApplication;
import com.zalmedor.io.R;
import com.zalmedor.io.data.local.PreferencesHelper;
import com.zalmedor.io.data.model.DataUser;
import com.zalmedor.io.data.model.EmployeeRecordsData;
import com.zalmedor.io.ui.base.BaseActivity;
import com.zalmedor.io.ui.modules.attendance.ImagesAdapter;
import com.zalmedor.io.ui.modules.camerakit.CamerakitActivity;
import com.zalmedor.io.ui.modules.camerakit.ResultHolder;
import com.zalmedor.io.ui.modules.report.ReportAttendanceDetailActivity;
import com.zalmedor.io.ui.modules.report.ReportAttendanceSummaryActivity;
import com.zalmedor.io.util.AlerterHelper;
import com.zalmedor.io.util.DialogFactory;
import com.zalmedor.io.util.Fin;
import com.zalmedor.io.util.SamplingAndRotationBitmap;
import com.zalmedor.io.util.Tools;
import com.zalmedor.io.util.ViewAnimation;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.mikhaellopez.circularimageview.CircularImageView;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import pl.aprilapps.easyphotopicker.DefaultCallback;
import pl.aprilapps.easyphotopicker.EasyImage;

public class EmployeeDetailActivity extends BaseActivity {

    private static final String TAG = EmployeeDetailActivity.class.getSimpleName();
    /**
     * Intent extra key under which navigate stores the EmployeeRecordsData and initData reads it
     * back; both sides must use this same key.
     */
    public static String KEY_DATA = "com.zalmedor.io.data.KEY_DATA";

    /**
     * Request codes for activities started from here. onActivityResult checks only
     * CAMERAKIT_REQUEST; every result, whatever its code, is also forwarded to EasyImage.
     */
    private static final int TIMELINE_REQUEST = 1;
    private static final int CAMERAKIT_REQUEST = 2;
    private static final int GPS_TRACKING_REQUEST = 3;
    private static final int REPORT_ATTENDANCE_DETAIL_REQUEST = 201;
    private static final int REPORT_ATTENDANCE_SUMMARY_REQUEST = 202;

    /**
     * Request code for the runtime permission request in initComponent. Permission results come
     * back on their own callback, separate from activity results, so sharing the value 1 with
     * TIMELINE_REQUEST does not mix them.
     */
    final int permissionRequest = 1;
    /**
     * Permissions requested together when write-storage access is missing. Android prompts only
     * for the dangerous ones in this list; normal permissions such as INTERNET are granted at
     * install.
     */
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
            Manifest.permission.RECORD_AUDIO,
    };

    /**
     * Bundle key for the photos list. It is written in onSaveInstanceState and read in
     * initComponent before the adapter is built.
     */
    private static final String PHOTOS_KEY = "employee_photos_list";

    CircularImageView imgPhoto;

    TextView tvName;

    TextView tvJobTitleLocation;

    TextView tvPinNik;

    TextView tvDevicePrivilege;

    TextView tvDeviceFingerprint;

    TextView tvDevicePassword;

    TextView tvDeviceCard;

    TextView tvDeviceFace;

    TextView tvDeviceVein;

    TextView tvYos;

    ImageView imgDeviceFingerprint;

    ImageView imgDevicePassword;

    ImageView imgDeviceCard;

    ImageView imgDeviceFace;

    ImageView imgDeviceVein;

    LinearLayout lytFabMenu;

    LinearLayout lytChangePhoto;

    LinearLayout lytAction;

    ImageView imgChangePhoto;

    MaterialRippleLayout btnDeletePhoto;

    MaterialRippleLayout btnChangePhoto;

    MaterialRippleLayout btnSave;

    protected RecyclerView recyclerView;

    /**
     * Files returned by EasyImage. The list is shared with imagesAdapter, so every change here
     * must be followed by notifyDataSetChanged.
     */
    private ArrayList<File> photos = new ArrayList<>();
    private ImagesAdapter imagesAdapter;

    private EmployeeRecordsData mData;
    private DataUser mDataUser;
    ProgressDialog progressDialog;
    private PreferencesHelper mPreferencesHelper;
    private FirebaseRemoteConfig mFirebaseRemoteConfig;

    /**
     * Last Intent handed to onActivityResult; onImagesPicked accepts camera images only while this
     * is null.
     */
    private Intent mPickSourceIntent = null;
    /**
     * Encoded form of the chosen photo from Tools.encodeImage, sent as emp_photo by
     * sendDataToServer. The empty string means no new photo, and the delete button resets it to
     * that.
     */
    private String mStrChangePhoto = "";

    /**
     * Position and location text built in initComponent, reused as target_position_location by
     * both report launchers.
     */
    private String mStrPositionLocation = "";

    private ActionBar actionBar;

    // variables for card view reports
    private CardView cvReports;
    private ImageButton bt_toggle_reports;
    private Button bt_hide_reports;

    /**
     * Expandable body of the reports card. It starts collapsed and is expanded or collapsed only
     * through toggleSectionReports.
     */
    private View lyt_expand_reports;

    /**
     * Opens the timeline for the same record; its result returns under TIMELINE_REQUEST and
     * reaches only the EasyImage handler.
     */
    private void fabTimeline() {
        EmployeeTimelineActivity.navigate(this, mData, TIMELINE_REQUEST);
    }

    private void fabChangePhoto() {
        String strOwnerCantUseThisMenu = getString(R.string.owner_cant_use_this_menu);
        // Any user type other than 5 may change the photo; type 5 only gets a warning. mDataUser
        // is set in initData, so this needs that step to have succeeded.
        boolean boolCheckEmpData = (mDataUser.getUserType() != 5);
        if (boolCheckEmpData) {
            openCameraKit();
        } else {
            AlerterHelper.showWarning(this, strOwnerCantUseThisMenu);
        }
    }

    private void fabGpsTracking() {
        EmployeeGPSTrackingActivity.navigate(this, mData, GPS_TRACKING_REQUEST);
    }

    /**
     * Binds the views, restores photos and configures EasyImage when storage access is already
     * granted. It then fills the views from mData and puts the photo and reports controls into
     * their start state. mData is read without a null check, so onCreate calls this only after
     * confirming mData is set.
     */
    private void initComponent(Bundle savedInstanceState) {
        DialogFactory mDialogFactory = new DialogFactory();
        progressDialog = mDialogFactory.createProgressDialog(this, getString(R.string.loading));

        imgPhoto = findViewById(R.id.img_photo);
        tvName = findViewById(R.id.tv_name);
        tvJobTitleLocation = findViewById(R.id.tv_job_title_location);
        tvPinNik = findViewById(R.id.tv_pin_nik);
        tvDevicePrivilege = findViewById(R.id.tv_device_privilege);
        tvDeviceFingerprint = findViewById(R.id.tv_device_fingerprint);
        tvDevicePassword = findViewById(R.id.tv_device_password);
        tvDeviceCard = findViewById(R.id.tv_device_card);
        tvDeviceFace = findViewById(R.id.tv_device_face);
        tvDeviceVein = findViewById(R.id.tv_device_vein);
        tvYos = findViewById(R.id.tv_yos);

        imgDeviceFingerprint = findViewById(R.id.img_device_fingerprint);
        imgDevicePassword = findViewById(R.id.img_device_password);
        imgDeviceCard = findViewById(R.id.img_device_card);
        imgDeviceFace = findViewById(R.id.img_device_face);
        imgDeviceVein = findViewById(R.id.img_device_vein);
        lytFabMenu = findViewById(R.id.lyt_fab_menu);
        lytChangePhoto = findViewById(R.id.lyt_change_photo);
        lytAction = findViewById(R.id.lyt_action);
        imgChangePhoto = findViewById(R.id.img_change_photo);
        btnDeletePhoto = findViewById(R.id.btn_delete_photo);
        btnChangePhoto = findViewById(R.id.btn_change_photo);
        btnSave = findViewById(R.id.btn_save);

        // On recreation, the saved list replaces the empty one before the adapter takes its
        // reference, so the adapter shows the restored files.
        if (savedInstanceState != null) {
            photos = (ArrayList<File>) savedInstanceState.getSerializable(PHOTOS_KEY);
        }

        recyclerView = findViewById(R.id.recycler_view);
        imagesAdapter = new ImagesAdapter(this, photos);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(imagesAdapter);

        // Only write-storage access is tested, although the whole array is requested. EasyImage is
        // configured only in the granted branch, so while permission is still being asked this
        // instance skips that configuration call.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, permissions, permissionRequest);
        } else {
            EasyImage.configuration(this)
                    .setImagesFolderName("Zalmedor.IO")
                    .setCopyTakenPhotosToPublicGalleryAppFolder(true)
                    .setCopyPickedImagesToPublicGalleryAppFolder(true)
                    .setAllowMultiplePickInGallery(true);
        }

        String empPhoto = mData.getEmpPhoto();
        String empName = mData.getEmpName();
        String positionName = mData.getPositionName();
        String locationName = mData.getLocationName();
        String empPin = mData.getEmpPin();
        String empNik = mData.getEmpNik();
        String devicePassword = mData.getDevicePassword();
        String joinDate = mData.getJoinDate();
        String strYearJoin = Tools.getJoinDatePeriod(this, joinDate);

        Integer devicePrivilege = mData.getDevicePrivilege();
        Integer deviceFinger = mData.getDeviceFinger();
        Integer deviceRfid = mData.getDeviceRfid();
        Integer deviceFace = mData.getDeviceFace();
        Integer deviceVein = mData.getDeviceVein();

        mData.getStatus();

        // Example: position Manager and location Head Office give the text Manager, Head Office;
        // the pin and NIK line is joined the same way.
        String strPositionLocation = positionName + ", " + locationName;
        String strPinNik = empPin + ", " + empNik;
        mStrPositionLocation = strPositionLocation;

        // Privilege values 1, 2 and 3 map to their own strings; any other value, 0 included, keeps
        // the dash.
        String strDevicePrivilege = "-";

        if (devicePrivilege.equals(1)) {
            strDevicePrivilege = getString(R.string.privilege_1);
        } else if (devicePrivilege.equals(2)) {
            strDevicePrivilege = getString(R.string.privilege_2);
        } else if (devicePrivilege.equals(3)) {
            strDevicePrivilege = getString(R.string.privilege_3);
        }

        // Fingerprint
        if (deviceFinger > 0) {
            // A fingerprint count above zero, say 2, turns the icon green and shows yes. Zero or a
            // negative count shows the light background colour and no.
            imgDeviceFingerprint.setColorFilter(getResources().getColor(R.color.green_400));
            tvDeviceFingerprint.setText(getString(R.string.yes));
        } else {
            imgDeviceFingerprint.setColorFilter(getResources().getColor(R.color.background_holo_light));
            tvDeviceFingerprint.setText(getString(R.string.no));
        }

        // Password
        if (devicePassword.equals("") || devicePassword.equals("0")) {
            // The password counts as absent when it is empty or the text 0; any other text, such
            // as 1234, counts as set.
            imgDevicePassword.setColorFilter(getResources().getColor(R.color.background_holo_light));
            tvDevicePassword.setText(getString(R.string.no));
        } else {
            imgDevicePassword.setColorFilter(getResources().getColor(R.color.green_400));
            tvDevicePassword.setText(getString(R.string.yes));
        }

        // RFID
        if (deviceRfid.equals(0)) {
            // RFID and face test for exactly 0, unlike fingerprint and vein, which test for above
            // 0. A value such as -1 therefore shows yes here.
            imgDeviceCard.setColorFilter(getResources().getColor(R.color.background_holo_light));
            tvDeviceCard.setText(getString(R.string.no));
        } else {
            imgDeviceCard.setColorFilter(getResources().getColor(R.color.green_400));
            tvDeviceCard.setText(getString(R.string.yes));
        }

        // Face
        if (deviceFace.equals(0)) {
            imgDeviceFace.setColorFilter(getResources().getColor(R.color.background_holo_light));
            tvDeviceFace.setText(getString(R.string.no));
        } else {
            imgDeviceFace.setColorFilter(getResources().getColor(R.color.green_400));
            tvDeviceFace.setText(getString(R.string.yes));
        }

        // Vein
        if (deviceVein > 0) {
            // Vein uses grey_very_hard for the absent state, instead of the light colour the other
            // four flags use.
            imgDeviceVein.setColorFilter(getResources().getColor(R.color.green_400));
            tvDeviceVein.setText(getString(R.string.yes));
        } else {
            imgDeviceVein.setColorFilter(getResources().getColor(R.color.grey_very_hard));
            tvDeviceVein.setText(getString(R.string.no));
        }

        // Null, empty, a dash or no-image.png all count as no photo and show the bundled avatar.
        // Anything else is handed to Picasso as the image to load.
        if (empPhoto == null || empPhoto.isEmpty() || empPhoto.equals("-") || empPhoto.equals("no-image.png")) {
            imgPhoto.setImageResource(R.drawable.avatar_general);
        } else {
            Picasso
                    .with(this)
                    .load(empPhoto)
                    .into(imgPhoto);
        }

        tvName.setText(empName);
        tvJobTitleLocation.setText(strPositionLocation);
        tvPinNik.setText(strPinNik);
        tvDevicePrivilege.setText(strDevicePrivilege);
        tvYos.setText(strYearJoin);

        // Returns the screen to its start state: FAB menu shown, preview and action row hidden. It
        // deletes any camera file EasyImage reports as taken but canceled and empties the picked
        // list. It also clears mStrChangePhoto, so a later save sends an empty photo.
        btnDeletePhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setLytVisible(lytFabMenu, true);
                setLytVisible(lytChangePhoto, false);
                setLytVisible(lytAction, false);

                File lastlyTakenButCanceled = EasyImage.lastlyTakenButCanceledPhoto(EmployeeDetailActivity.this);
                if (lastlyTakenButCanceled != null) {
                    lastlyTakenButCanceled.delete();
                }
                photos.clear();
                imagesAdapter.notifyDataSetChanged();

                mStrChangePhoto = "";
            }
        });

        btnChangePhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fabChangePhoto();
            }
        });

        // Save sends whatever mStrChangePhoto holds at the moment of the click.
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendDataToServer();
            }
        });

        // Start state: preview, delete button and action row hidden. They are shown together once
        // a photo is set in onPhotosReturned or onActivityResult.
        setLytVisible(lytChangePhoto, false);
        setMrlVisible(btnDeletePhoto, false);

        setLytVisible(lytAction, false);

        cvReports = (CardView) findViewById(R.id.cv_reports);
        bt_toggle_reports = (ImageButton) findViewById(R.id.bt_toggle_reports);
        bt_hide_reports = (Button) findViewById(R.id.bt_hide_reports);
        lyt_expand_reports = (View) findViewById(R.id.lyt_expand_reports);
        isShowCardView(cvReports, true);
        // The card is visible but its body starts collapsed; the arrow state kept by
        // Tools.toggleArrow decides each later expand or collapse.
        setupToggleReports();

        // set initial state
        ViewAnimation.collapse(lyt_expand_reports);
    }

    /**
     * Loads the preferences helper, the signed-in user and the record from the launching Intent.
     * Any exception triggers baseAutoLogoutLocal and leaves mData unset, which makes onCreate
     * finish.
     */
    private void initData() {
        try {
            mPreferencesHelper = new PreferencesHelper(getApplicationContext());
            mDataUser = Fin.getDataUser(mPreferencesHelper);
            mData = (EmployeeRecordsData) getIntent().getSerializableExtra(KEY_DATA);
        } catch (Exception e) {
            e.printStackTrace();
            baseAutoLogoutLocal(mPreferencesHelper);
        }
    }

    private void initToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // getSupportActionBar returns this toolbar's action bar only because the toolbar was just
        // set as the support action bar.
        actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setTitle(getString(R.string.employee_detail));

        Tools.systemBarLolipop(this);
    }

    /**
     * Starts this screen for a result, with the record as a Serializable extra. The caller's
     * returnCode comes back with RESULT_OK after a successful save, or with the default result
     * when the user leaves by back or up.
     */
    public static void navigate(Activity activity, EmployeeRecordsData data, int returnCode) {
        Intent i = new Intent(activity, EmployeeDetailActivity.class);
        i.putExtra(KEY_DATA, data);
        activity.startActivityForResult(i, returnCode);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activityComponent().inject(this);

        setContentView(R.layout.activity_employee_detail);

        // initData must come first because every later step reads mData, mDataUser or
        // mPreferencesHelper. Finishing inside onCreate skips onStart and onResume, so the Remote
        // Config fetch in onResume does not run without a client.
        initData();
        if (mData == null) {
            finish();
            return;
        }
        // Remote Config is set up here so that onResume and openCameraKit both find
        // mFirebaseRemoteConfig already assigned.
        initFirebaseRemoteConfig();
        initToolbar();
        initComponent(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        // Undoes the EasyImage configuration from initComponent and dismisses the loading dialog
        // when stopProgressDialog's conditions allow.
        EasyImage.clearConfiguration(this);
        stopProgressDialog();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar up arrow behaves like back: the activity finishes without setting a
            // result.
            case android.R.id.home:
                onBackPressed();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        getFirebaseRemoteConfigData();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the file list is saved. It must stay an ArrayList of File so the cast on restore in
        // initComponent succeeds.
        outState.putSerializable(PHOTOS_KEY, photos);
    }

    /**
     * Packs the record's ids, name and position text into JSON and passes it as a string to the
     * detail report screen. A JSON error is only logged, and nothing opens.
     */
    public void openReportAttendanceDetail() {
        Log.d(TAG, "openReportAttendanceDetail");

        try {
            JSONObject data = new JSONObject();
            data.put("target_emp_id", mData.getEmpId());
            data.put("target_emp_pin", mData.getEmpPin());
            data.put("target_user_id", mData.getUserId());
            data.put("target_emp_name", mData.getEmpName());
            data.put("target_position_location", mStrPositionLocation);

            ReportAttendanceDetailActivity.navigate(this, data.toString(), REPORT_ATTENDANCE_DETAIL_REQUEST, 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same payload as openReportAttendanceDetail, sent to the summary report screen under its own
     * request code.
     */
    public void openReportAttendanceSummary() {
        Log.d(TAG, "openReportAttendanceSummary");

        try {
            JSONObject data = new JSONObject();
            data.put("target_emp_id", mData.getEmpId());
            data.put("target_emp_pin", mData.getEmpPin());
            data.put("target_user_id", mData.getUserId());
            data.put("target_emp_name", mData.getEmpName());
            data.put("target_position_location", mStrPositionLocation);

            ReportAttendanceSummaryActivity.navigate(this, data.toString(), REPORT_ATTENDANCE_SUMMARY_REQUEST, 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the update payload, encodes it with Fin.encodeData and uploads it as the single
     * multipart field data, showing the loading dialog until a reply. A reply with success true
     * finishes the screen with RESULT_OK; success false shows the server's error_code. A reply
     * missing those fields, and a network failure, each map to a fixed local code. Every path
     * except success dismisses the dialog through showError.
     */
    public void sendDataToServer() {
        JSONObject data = new JSONObject();

        try {
            data.put("company_id", mData.getCompanyId());
            data.put("emp_id", mData.getEmpId());
            data.put("emp_pin", mData.getEmpPin());
            // emp_photo holds the encoded preview image, or the empty string when no photo was
            // chosen or the delete button was used.
            data.put("emp_photo", mStrChangePhoto);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String dataEncoded = Fin.encodeData(data.toString());
        // Only the length of the encoded payload is logged, not its content.
        Log.d(TAG, "data encoded approval => length " + dataEncoded.length());

        showProgressDialog();
        AndroidNetworking.upload(Fin.ENDPOINT_API + "employee/update")
                .addMultipartParameter("data", dataEncoded)
                .setTag("employeeUpdate")
                .setPriority(Priority.HIGH)
                .build()
                .setUploadProgressListener(new UploadProgressListener() {
                    // Upload progress is only logged; the dialog does not reflect it.
                    @Override
                    public void onProgress(long bytesUploaded, long totalBytes) {
                        Log.d(TAG, "bytesUploaded => " + bytesUploaded);
                        Log.d(TAG, "totalBytes => " + totalBytes);
                    }
                })
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d(TAG, "response => " + response.toString());
                        try {
                            // getBoolean throws when success is missing or not a boolean, which
                            // falls into the catch below.
                            Boolean status = response.getBoolean("success");
                            if (status) {
                                showSuccessful(response);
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
                        showError("IO_APK_1");
                        Log.d(TAG, "response error => " + error.getResponse());
                    }
                });
    }

    /**
     * Fetches and activates Remote Config on each resume. Success and failure are only logged;
     * openCameraKit later reads whatever values are active at that time.
     */
    public void getFirebaseRemoteConfigData() {
        Log.d(TAG, "getFirebaseRemoteConfigData");
        mFirebaseRemoteConfig.fetchAndActivate()
                .addOnCompleteListener(this, new OnCompleteListener<Boolean>() {
                    @Override
                    public void onComplete(@NonNull Task<Boolean> task) {
                        if (task.isSuccessful()) {
                            boolean updated = task.getResult();
                            Log.d(TAG, "Config params updated: " + updated);
                            Log.d(TAG, "Fetch and activate succeeded");
                        } else {
                            Log.d(TAG, "Fetch failed");
                        }
                    }
                });
    }

    public void initFirebaseRemoteConfig() {
        Log.d(TAG, "initFirebaseRemoteConfig");
        mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
        // With a minimum fetch interval of 3600 seconds, calling fetchAndActivate on every resume
        // reaches the server at most once an hour and otherwise uses cached values.
        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                .setMinimumFetchIntervalInSeconds(3600)
                .build();
        mFirebaseRemoteConfig.setConfigSettingsAsync(configSettings);
    }

    /**
     * Appends the new files, scrolls to the newest entry and uses the first file of this batch as
     * the preview and encoded photo. Example: with 2 files listed and 1 returned, the list holds 3
     * and scrolls to index 2. A failed decode leaves the layouts unchanged, so the action row
     * stays hidden.
     */
    private void onPhotosReturned(List<File> returnedPhotos) {

        photos.addAll(returnedPhotos);
        imagesAdapter.notifyDataSetChanged();
        recyclerView.scrollToPosition(photos.size() - 1);

        // returnedPhotos must not be empty; with several files, only the first becomes the new
        // photo.
        File filePhoto = returnedPhotos.get(0);

        Uri uri = Uri.fromFile(new File(filePhoto.getPath()));
        try {

            // The bitmap from SamplingAndRotationBitmap is both shown and encoded, so the preview
            // and the uploaded image come from the same decode.
            Bitmap bitmap = SamplingAndRotationBitmap.handleSamplingAndRotationBitmap(this, uri);

            imgChangePhoto.setImageBitmap(bitmap);
            mStrChangePhoto = Tools.encodeImage(bitmap);

            setLytVisible(lytFabMenu, false);
            setLytVisible(lytChangePhoto, true);
            setMrlVisible(btnDeletePhoto, true);
            setLytVisible(lytAction, true);

        } catch (IOException e) {
            e.printStackTrace();
            Log.d(TAG, "printStackTrace => " + e.toString());
        }
    }

    /**
     * Picks the photo source from Remote Config. When Tools.checkCameraWhitelist returns true,
     * EasyImage's chooser with gallery opens; otherwise the CameraKit screen starts under
     * CAMERAKIT_REQUEST. Both paths return through onActivityResult.
     */
    private void openCameraKit() {
        boolean boolCameraWhitelist = Tools.checkCameraWhitelist(mFirebaseRemoteConfig);
        Log.d(TAG, "open camera check => " + boolCameraWhitelist);
        if (boolCameraWhitelist) {
            Log.d(TAG, "open EasyImage");
            EasyImage.openChooserWithGallery(this, getString(R.string.pick_source), 0);
        } else {
            Log.d(TAG, "open CameraKit");
            CamerakitActivity.navigate(this, CAMERAKIT_REQUEST, 1, 0);
        }
    }

    /**
     * Both the arrow button and the hide button pass bt_toggle_reports, so the arrow's state stays
     * the single record of whether the section is open.
     */
    private void setupToggleReports() {
        bt_toggle_reports.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleSectionReports(bt_toggle_reports);
            }
        });
        bt_hide_reports.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleSectionReports(bt_toggle_reports);
            }
        });
    }

    private void toggleSectionReports(View view) {
        // toggleArrow flips the arrow and returns the new state; true expands the section and
        // false collapses it.
        boolean show = Tools.toggleArrow(view);
        if (show) {
            ViewAnimation.expand(lyt_expand_reports);
        } else {
            ViewAnimation.collapse(lyt_expand_reports);
        }
    }

    /**
     * Takes a View in the shape of an XML onClick handler and picks the report by the clicked
     * view's id; other ids do nothing. No code in this class registers it as a listener.
     */
    public void actionReports(View view) {
        Log.d(TAG, "actionDetail");
        switch (view.getId()) {
            case R.id.lyt_action_report_attendance_detail:
                openReportAttendanceDetail();
                break;
            case R.id.lyt_action_report_attendance_summary:
                openReportAttendanceSummary();
                break;
        }
    }

    /**
     * Same dispatch for the FAB menu: change photo, GPS tracking and timeline. Unknown ids are
     * ignored.
     */
    public void btFabClick(View view) {
        switch (view.getId()) {
            case R.id.fab_change_photo: {
                fabChangePhoto();
                break;
            }
            case R.id.fab_gps_tracking: {
                fabGpsTracking();
                break;
            }
            case R.id.fab_timeline: {
                fabTimeline();
                break;
            }

        }
    }

    /**
     * Handles a CameraKit result first, then hands every result, CameraKit ones included, to
     * EasyImage. data is stored in mPickSourceIntent before that call so onImagesPicked can check
     * whether the result carried an Intent.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == CAMERAKIT_REQUEST && resultCode == RESULT_OK) {
            String actResult = data.getStringExtra("act");
            int orderResult = data.getIntExtra("order", 1);

            Log.d(TAG, "CAMERAKIT_REQUEST resultCode act => " + actResult);
            Log.d(TAG, "CAMERAKIT_REQUEST resultCode order => " + orderResult);

            // CameraKit passes the captured image through the static ResultHolder rather than the
            // Intent. A null means nothing to show, and the layouts stay unchanged.
            byte[] finalImageBytes = ResultHolder.getImage();
            if (finalImageBytes != null) {
                try {
                    Bitmap finalImage = Tools.getSampledBitmap(finalImageBytes);
                    // The bitmap is turned into a Uri because the decoder below and Picasso both
                    // take a Uri.
                    Uri finalUri = Tools.getImageUri(getApplicationContext(), finalImage);
                    Log.d(TAG, "getImageUri => " + finalUri);

                    try {
                        Bitmap bitmap = SamplingAndRotationBitmap.handleSamplingAndRotationBitmap(this, finalUri);

                        Picasso.with(this)
                                .load(finalUri)
                                .into(imgChangePhoto);

                        // Here Picasso fills the preview from the Uri, while the encoded string
                        // comes from the separately decoded bitmap.
                        mStrChangePhoto = Tools.encodeImage(bitmap);

                        setLytVisible(lytFabMenu, false);
                        setLytVisible(lytChangePhoto, true);
                        setMrlVisible(btnDeletePhoto, true);
                        setLytVisible(lytAction, true);

                    } catch (IOException e) {
                        e.printStackTrace();
                        Log.d(TAG, "IOException printStackTrace => " + e.toString());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.d(TAG, "Exception printStackTrace => " + e.toString());
                }
            }
        }

        // Assigned before EasyImage dispatches, so the callback sees this call's Intent rather
        // than an older one.
        mPickSourceIntent = data;
        Log.d(TAG, "requestCode => " + requestCode);
        Log.d(TAG, "resultCode => " + resultCode);
        Log.d(TAG, "data => " + data);
        Log.d(TAG, "mPickSourceIntent => " + mPickSourceIntent);
        EasyImage.handleActivityResult(requestCode, resultCode, data, this, new DefaultCallback() {
            @Override
            public void onCanceled(EasyImage.ImageSource source, int type) {
                // Only a canceled camera capture leads to deleting the file EasyImage reports for
                // it; canceled gallery picks are ignored.
                if (source == EasyImage.ImageSource.CAMERA_IMAGE) {
                    File photoFile = EasyImage.lastlyTakenButCanceledPhoto(EmployeeDetailActivity.this);
                    if (photoFile != null) photoFile.delete();
                }
            }

            @Override
            public void onImagePickerError(Exception e, EasyImage.ImageSource source, int type) {
                e.printStackTrace();
            }

            @Override
            public void onImagesPicked(List<File> imageFiles, EasyImage.ImageSource source, int type) {
                Log.d(TAG, "imageFiles => " + imageFiles.toString());
                Log.d(TAG, "source => " + source.toString());
                Log.d(TAG, "type => " + type);
                // Camera images are accepted only when the returned Intent was null. Gallery
                // picks, and any result that came with an Intent, show the camera-only warning and
                // are dropped.
                if ((source.toString().equals("CAMERA") || source.toString().equals("CAMERA_IMAGE"))
                        && mPickSourceIntent == null) {
                    onPhotosReturned(imageFiles);
                } else {
                    AlerterHelper.showWarning(EmployeeDetailActivity.this, getString(R.string.pick_from_camera_only));
                }
            }
        });
    }

    /**
     * false maps to GONE, not INVISIBLE, so a hidden layout also gives up its space.
     */
    public void setLytVisible(LinearLayout lyt, boolean bol) {
        lyt.setVisibility(bol ? View.VISIBLE : View.GONE);
    }

    public void setMrlVisible(MaterialRippleLayout btn, boolean bol) {
        btn.setVisibility(bol ? View.VISIBLE : View.GONE);
    }

    /**
     * Looks up the message for the error code through the application instance, then dismisses the
     * loading dialog, which also ends any upload wait.
     */
    public void showError(String error_code) {
        AlerterHelper.showError(this, ZalmedorApplication.getInstance().getMessage(error_code));
        stopProgressDialog();
    }

    public void showProgressDialog() {
        if (progressDialog != null) progressDialog.show();
    }

    /**
     * Dismisses only when the dialog exists, is showing and the activity is not finishing.
     */
    public void stopProgressDialog() {
        if (progressDialog != null) {
            if (progressDialog.isShowing() && !isFinishing()) {
                progressDialog.dismiss();
            }
        }
    }

    /**
     * Dismisses the dialog before finish. The response body is not read, and the caller receives
     * RESULT_OK with no data.
     */
    public void showSuccessful(JSONObject response) {
        stopProgressDialog();
        EmployeeDetailActivity.this.setResult(RESULT_OK, null);
        EmployeeDetailActivity.this.finish();
    }
}
