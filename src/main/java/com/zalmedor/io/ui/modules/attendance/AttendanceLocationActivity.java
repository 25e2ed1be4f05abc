package com.zalmedor.io.ui.modules.attendance;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.zalmedor.io.ZalmedorApplication;
import com.zalmedor.io.R;
import com.zalmedor.io.data.local.PreferencesHelper;
import com.zalmedor.io.data.model.Attlog;
import com.zalmedor.io.data.model.DataUser;
import com.zalmedor.io.data.model.LogTypeData;
import com.zalmedor.io.ui.base.BaseActivity;
import com.zalmedor.io.ui.modules.camerakit.CamerakitActivity;
import com.zalmedor.io.ui.modules.camerakit.ResultHolder;
import com.zalmedor.io.util.AlerterHelper;
import com.zalmedor.io.util.DialogFactory;
import com.zalmedor.io.util.Fin;
import com.zalmedor.io.util.Tools;
import com.zalmedor.io.util.UnsafeOkHttpClient;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Attendance at a company location, started from a scanned location QR (type 101) with the decoded
 * QR JSON in extra "data". Like AttendanceSpotActivity: current position, log type, front/rear photo
 * and note, then attendance/store; RESULT_OK when the server saved it. The target is the location
 * the QR names (location_id, location_name, latitude, longitude, radius), else the employee's own
 * location; inside its radius the record is approved at once.
 */
public class AttendanceLocationActivity extends BaseActivity implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, LocationListener {

    private static final String TAG = AttendanceLocationActivity.class.getSimpleName();
    private static final int CAMERAKIT_REQUEST = 2;

    protected TextView tvTitle, tvSubtitle, tvCurrentLocation, tvType;
    protected EditText etNote;
    protected ImageView imgFrontPhoto, imgRearPhoto;
    protected Button btnProcess;
    ProgressDialog progressDialog;

    protected PreferencesHelper mPreferencesHelper;
    protected DataUser mDataUser;
    protected JSONObject mQrData = new JSONObject();
    protected Attlog mAttlog = new Attlog();

    protected int mLocationId = 0;
    protected String mLocationName = "";
    protected double mLocationLatitude = 0;
    protected double mLocationLongitude = 0;
    protected double mLocationRadius = 100;
    protected int mLogTypeIdDefault = 0;
    protected int mLogSource = 4;

    private int UPDATE_INTERVAL = 30000;
    private int FASTEST_INTERVAL = 10000;
    private int DISPLACEMENT = 10;
    private int mAppScanNote = 0;
    private int mAppScanNoteMin = 0;
    private String mStrFrontPhoto = "";
    private String mStrRearPhoto = "";
    private String mStrAddressLine = "-";
    private List<LogTypeData> mLogTypeData = new ArrayList<>();
    private int mLogTypeId = 0;
    private final String lang = Tools.getLanguage();

    GoogleApiClient googleApiClient;
    Location currentLocation;

    final int initialState = 1;
    final String[] requiredPermissions = new String[]{
            Manifest.permission.CAMERA,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION
    };

    public static void navigate(Activity activity, String data, int requestCode) {
        Intent i = new Intent(activity, AttendanceLocationActivity.class);
        i.putExtra("data", data);
        activity.startActivityForResult(i, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activityComponent().inject(this);
        setContentView(R.layout.activity_attendance_location);

        if (!hasPermissions()) {
            ActivityCompat.requestPermissions(this, requiredPermissions, initialState);
        }
        initData();
        initToolbar();
        initComponent();
        connectGoogleApiClient();
        setupLogTypeData();
        initTimeoutActivity();
    }

    /** Title of the toolbar. */
    protected String getScreenTitle() {
        return getString(R.string.screens_attendance_location_title);
    }

    /** Reads the target from the QR, falling back to the employee's own location. */
    protected void readQrData() throws JSONException {
        mLocationId = mQrData.optInt("location_id", mDataUser.getDataEmp().getLocationId());
        mLocationName = mQrData.optString("location_name", mDataUser.getDataEmp().getLocationName());
        mLocationLatitude = mQrData.optDouble("latitude", mDataUser.getDataEmp().getLocationLatitude());
        mLocationLongitude = mQrData.optDouble("longitude", mDataUser.getDataEmp().getLocationLongitude());
        mLocationRadius = mQrData.optDouble("radius", mDataUser.getDataEmp().getLocationRadius());
        mLogTypeIdDefault = mQrData.optInt("log_type_id_default", 0);
    }

    /** Whose attendance it is: the logged-in employee, recorded by himself. */
    protected void setEmployee(Attlog attlog) {
        attlog.setCompanyId(mDataUser.getDataEmp().getCompanyId());
        attlog.setEmpId(mDataUser.getDataEmp().getEmpId());
        attlog.setEmpPin(mDataUser.getDataEmp().getEmpPin());
        attlog.setCreatedBy(mDataUser.getDataEmp().getEmpPin());
    }

    protected void showHeader() {
        tvTitle.setText(mDataUser.getDataEmp().getEmpName());
        tvSubtitle.setText(mLocationName);
    }

    private void initData() {
        try {
            mPreferencesHelper = new PreferencesHelper(getApplicationContext());
            mDataUser = Fin.getDataUser(mPreferencesHelper);
            mAppScanNote = mDataUser.getAppScanNote();
            mQrData = new JSONObject(getIntent().getStringExtra("data"));
            Log.d(TAG, "mQrData => " + mQrData);
            readQrData();
            try {
                JSONObject frcConfig = new JSONObject(mPreferencesHelper.getFrcConfig());
                UPDATE_INTERVAL = Math.min(UPDATE_INTERVAL, frcConfig.getInt("location_request_update_interval"));
                FASTEST_INTERVAL = Math.min(FASTEST_INTERVAL, frcConfig.getInt("location_request_fastest_interval"));
                DISPLACEMENT = Math.min(DISPLACEMENT, frcConfig.getInt("location_request_displacement"));
                mAppScanNoteMin = frcConfig.optInt("app_scan_note_min", mAppScanNoteMin);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            baseAutoLogoutLocal(mPreferencesHelper);
        }
    }

    private void initToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setTitle(getScreenTitle());
        Tools.systemBarLolipop(this);
    }

    private void initComponent() {
        progressDialog = DialogFactory.createProgressDialog(this, getString(R.string.loading));
        tvTitle = findViewById(R.id.tv_title);
        tvSubtitle = findViewById(R.id.tv_subtitle);
        tvCurrentLocation = findViewById(R.id.tv_current_location);
        tvType = findViewById(R.id.tv_type);
        etNote = findViewById(R.id.et_note);
        imgFrontPhoto = findViewById(R.id.img_front_photo);
        imgRearPhoto = findViewById(R.id.img_rear_photo);
        btnProcess = findViewById(R.id.btn_process);
        try {
            showHeader();
        } catch (Exception e) {
            e.printStackTrace();
        }
        findViewById(R.id.lyt_type).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDialogLogType();
            }
        });
        imgFrontPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CamerakitActivity.navigate(AttendanceLocationActivity.this, CAMERAKIT_REQUEST, 1, 1);
            }
        });
        imgRearPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CamerakitActivity.navigate(AttendanceLocationActivity.this, CAMERAKIT_REQUEST, 1, 2);
            }
        });
        btnProcess.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkData();
            }
        });
    }

    /** Closes the screen after app_scan_timeout minutes (default 3). */
    private void initTimeoutActivity() {
        int timeout = 3;
        try {
            if (mDataUser.getAppScanTimeout() != 0) timeout = mDataUser.getAppScanTimeout();
        } catch (Exception e) {
            e.printStackTrace();
        }
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }, timeout * 60L * 1000L);
    }

    private boolean hasPermissions() {
        for (String permission : requiredPermissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) return false;
        }
        return true;
    }

    // LOCATION ---->---->---->---->

    protected synchronized void connectGoogleApiClient() {
        googleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();
        googleApiClient.connect();
    }

    @Override
    public void onConnected(Bundle bundle) {
        if (!hasPermissions()) {
            ActivityCompat.requestPermissions(this, requiredPermissions, initialState);
            return;
        }
        LocationRequest locationRequest = new LocationRequest();
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        locationRequest.setInterval(UPDATE_INTERVAL);
        locationRequest.setFastestInterval(FASTEST_INTERVAL);
        locationRequest.setSmallestDisplacement(DISPLACEMENT);
        Location last = LocationServices.FusedLocationApi.getLastLocation(googleApiClient);
        if (last != null) onLocationChanged(last);
        if (googleApiClient.isConnected()) {
            LocationServices.FusedLocationApi.requestLocationUpdates(googleApiClient, locationRequest, this);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (hasPermissions() && googleApiClient != null && googleApiClient.isConnected()) onConnected(null);
    }

    @Override
    public void onConnectionSuspended(int i) {
        Log.d(TAG, "onConnectionSuspended");
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        Log.d(TAG, "onConnectionFailed");
    }

    @Override
    public void onLocationChanged(Location location) {
        try {
            currentLocation = location;
            mPreferencesHelper.setLastLatitude(Double.toString(location.getLatitude()));
            mPreferencesHelper.setLastLongitude(Double.toString(location.getLongitude()));
            mStrAddressLine = Tools.getAddressByLocation(this, location);
            tvCurrentLocation.setText(mStrAddressLine);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (googleApiClient != null && googleApiClient.isConnected()) {
            LocationServices.FusedLocationApi.removeLocationUpdates(googleApiClient, this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (googleApiClient != null && !googleApiClient.isConnected()) googleApiClient.connect();
        else if (googleApiClient != null && hasPermissions()) onConnected(null);
    }

    @Override
    protected void onDestroy() {
        stopProgressDialog(this, progressDialog);
        if (googleApiClient != null) googleApiClient.disconnect();
        super.onDestroy();
    }

    // PHOTOS ---->---->---->---->

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == CAMERAKIT_REQUEST && resultCode == RESULT_OK && data != null) {
            byte[] image = ResultHolder.getImage();
            if (image == null) return;
            try {
                Bitmap bitmap = Tools.getSampledBitmap(image);
                if (data.getIntExtra("order", 1) == 2) {
                    mStrRearPhoto = Tools.encodeImage(bitmap);
                    imgRearPhoto.setImageBitmap(bitmap);
                } else {
                    mStrFrontPhoto = Tools.encodeImage(bitmap);
                    imgFrontPhoto.setImageBitmap(bitmap);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    // LOG TYPE ---->---->---->---->

    /** master_data/log_type (source 1, GPS attendance); picks the QR's default or the first one. */
    private void setupLogTypeData() {
        JSONObject data = new JSONObject();
        try {
            data.put("company_id", mDataUser.getDataCompany().getCompanyId());
            data.put("emp_id", mDataUser.getDataEmp().getEmpId());
            data.put("emp_pin", mDataUser.getDataEmp().getEmpPin());
            data.put("user_id", mDataUser.getUserId());
            data.put("imei", mDataUser.getAppImei());
            data.put("latitude", mPreferencesHelper.getLastLatitude());
            data.put("longitude", mPreferencesHelper.getLastLongitude());
            data.put("source", 1);
            data.put("location_id", mLocationId);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        showProgressDialog(progressDialog);
        AndroidNetworking.post(Fin.ENDPOINT_API + "master_data/log_type")
                .addStringBody(Fin.encodeData(data.toString()))
                .setOkHttpClient(UnsafeOkHttpClient.getUnsafeOkHttpClient())
                .setTag("setupLogTypeData")
                .setPriority(Priority.HIGH)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            if (response.getBoolean("success")) {
                                stopProgressDialog(AttendanceLocationActivity.this, progressDialog);
                                mLogTypeData = new Gson().fromJson(response.getJSONArray("data").toString(),
                                        new TypeToken<List<LogTypeData>>() {}.getType());
                                LogTypeData chosen = null;
                                for (LogTypeData logType : mLogTypeData) {
                                    if (logType.getLogTypeId() == mLogTypeIdDefault) chosen = logType;
                                }
                                if (chosen == null && mLogTypeData.size() > 0) chosen = mLogTypeData.get(0);
                                if (chosen != null) setLogType(chosen);
                            } else {
                                showError(response.getString("error_code"));
                            }
                        } catch (JSONException e) {
                            showError("IO_APK_2");
                        }
                    }

                    @Override
                    public void onError(ANError error) {
                        showError("IO_APK_1");
                    }
                });
    }

    private void setLogType(LogTypeData logType) {
        mLogTypeId = logType.getLogTypeId();
        tvType.setText(lang.equals("in") ? logType.getLogTypeNameId() : logType.getLogTypeNameEn());
        if (mAppScanNote == 1) {
            etNote.setText(lang.equals("in") ? logType.getNoteTemplateId() : logType.getNoteTemplateEn());
        }
    }

    private void showDialogLogType() {
        if (mLogTypeData.size() == 0) {
            AlerterHelper.showWarning(this, getString(R.string.choose_empty_data));
            return;
        }
        String[] names = new String[mLogTypeData.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = lang.equals("in") ? mLogTypeData.get(i).getLogTypeNameId() : mLogTypeData.get(i).getLogTypeNameEn();
        }
        new AlertDialog.Builder(this).setItems(names, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                setLogType(mLogTypeData.get(which));
            }
        }).show();
    }

    // SUBMIT ---->---->---->---->

    private void checkData() {
        if (mDataUser == null || currentLocation == null) {
            if (!hasPermissions()) ActivityCompat.requestPermissions(this, requiredPermissions, initialState);
            AlerterHelper.showWarning(this, getString(R.string.make_sure_app_permission));
            return;
        }
        int appScanPhoto = mDataUser.getAppScanPhoto();
        if (appScanPhoto == 1 && mStrFrontPhoto.isEmpty() && mStrRearPhoto.isEmpty()) {
            AlerterHelper.showWarning(this, getString(R.string.front_or_rear_photo_required));
            return;
        }
        if (appScanPhoto == 2 && (mStrFrontPhoto.isEmpty() || mStrRearPhoto.isEmpty())) {
            AlerterHelper.showWarning(this, getString(R.string.front_and_rear_photo_required));
            return;
        }
        String note = etNote.getText().toString();
        if (mAppScanNote == 2 && note.isEmpty()) {
            AlerterHelper.showWarning(this, getString(R.string.note_required));
            return;
        }
        if ((mAppScanNote == 1 || mAppScanNote == 2) && !note.isEmpty() && note.length() < mAppScanNoteMin) {
            AlerterHelper.showWarning(this, getString(R.string.note_required_min, mAppScanNoteMin));
            return;
        }
        setDataAttendance(note);
        sendDataToServer();
    }

    private void setDataAttendance(String note) {
        setEmployee(mAttlog);
        mAttlog.setAppDateTime(Tools.getLocalDateTime().toString("yyyy-MM-dd HH:mm:ss"));
        mAttlog.setLocationId(mLocationId);
        mAttlog.setAppTimezone(Tools.getTimeZoneInfo());
        String zoneName = mDataUser.getDataEmp().getZoneName();
        mAttlog.setAppTimezoneStatus(zoneName != null && zoneName.trim().equals(Tools.getTimeZoneName().trim()) ? 1 : 0);
        mAttlog.setAppGpsStatus(1);
        mAttlog.setAppLatitude(currentLocation.getLatitude());
        mAttlog.setAppLongitude(currentLocation.getLongitude());
        mAttlog.setAppAddressLine(mStrAddressLine);
        mAttlog.setAppTargetLatitude(mLocationLatitude);
        mAttlog.setAppTargetLongitude(mLocationLongitude);
        float[] distance = new float[1];
        Location.distanceBetween(currentLocation.getLatitude(), currentLocation.getLongitude(), mLocationLatitude, mLocationLongitude, distance);
        int inside = distance[0] < mLocationRadius ? 1 : 0;
        mAttlog.setAppRadiusStatus(inside);
        mAttlog.setLogApproved(inside);
        mAttlog.setAppFaceRecognized(0);
        mAttlog.setAppFacePath("-");
        mAttlog.setAppFrontPhotoPath(mStrFrontPhoto);
        mAttlog.setAppRearPhotoPath(mStrRearPhoto);
        mAttlog.setAppAttachmentPath("-");
        mAttlog.setAppNetworkStatus(1);
        mAttlog.setAppBuildInfo(Tools.getAppBuildInfo());
        mAttlog.setLogType(mLogTypeId);
        mAttlog.setAppWifiValidation(0);
        mAttlog.setAppWifiInfo("-");
        mAttlog.setLogVerify(5);
        mAttlog.setLogSource(mLogSource);
        mAttlog.setNote(note);
    }

    /** Extra keys beside the Attlog ones. */
    protected void putExtraParams(JSONObject param) throws JSONException {
        param.put("user_id", mDataUser.getUserId());
        param.put("imei", mDataUser.getAppImei());
        param.put("log_requirement", 0);
        param.put("social_data", new JSONObject());
        param.put("app_allow_biometric", mDataUser.getAppAllowBiometric());
        param.put("biometric_status", 0);
        param.put("app_scan_face_recognition", 0);
        param.put("face_recognized_count", 0);
        param.put("face_recognized_distance", "");
    }

    private void sendDataToServer() {
        String encodedData;
        try {
            JSONObject param = new JSONObject(new Gson().toJson(mAttlog));
            putExtraParams(param);
            Log.d(TAG, "data original => " + param.length() + " fields");
            encodedData = Fin.encodeData(param.toString());
        } catch (JSONException e) {
            showError("IO_APK_2");
            return;
        }
        btnProcess.setEnabled(false);
        showProgressDialog(progressDialog);
        AndroidNetworking.upload(Fin.ENDPOINT_API + "attendance/store")
                .addMultipartParameter("data", encodedData)
                .setOkHttpClient(UnsafeOkHttpClient.getUnsafeOkHttpClientCustom(30, 120, 120))
                .setTag("attendanceStore")
                .setPriority(Priority.HIGH)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            if (response.getBoolean("success")) {
                                showSuccessful();
                            } else {
                                showError(response.getString("error_code"));
                            }
                        } catch (JSONException e) {
                            showError("IO_APK_2");
                        }
                    }

                    @Override
                    public void onError(ANError error) {
                        showError("IO_APK_1");
                    }
                });
    }

    private void showSuccessful() {
        stopProgressDialog(this, progressDialog);
        setResult(Activity.RESULT_OK, new Intent());
        finish();
    }

    public void showError(String errorCode) {
        btnProcess.setEnabled(true);
        stopProgressDialog(this, progressDialog);
        if (errorCode.equals("IO_SER_99")) {
            baseAutoLogoutLocal(mPreferencesHelper);
        } else {
            Tools.playSound(this, lang.equals("in") ? "please_try_again_in.mp3" : "please_try_again_en.mp3");
            AlerterHelper.showError(this, ZalmedorApplication.getInstance().getMessage(errorCode));
        }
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
