package com.zalmedor.io.ui.modules.offlinemode.attendance;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.zalmedor.io.R;
import com.zalmedor.io.data.local.PreferencesHelper;
import com.zalmedor.io.data.model.Attlog;
import com.zalmedor.io.data.model.DataUser;
import com.zalmedor.io.data.model.LogTypeData;
import com.zalmedor.io.data.model.OfflineAttendance;
import com.zalmedor.io.ui.base.BaseActivity;
import com.zalmedor.io.util.AlerterHelper;
import com.zalmedor.io.util.Fin;
import com.zalmedor.io.util.Tools;
import com.google.firebase.Timestamp;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

/**
 * Attendance while the server cannot be reached (MainOfflineModeActivity's add tab). The record is
 * stored on the device as an OfflineAttendance in the Firestore collection "offlineAttendances"
 * (kept locally by Firestore until it syncs), which MyAttendanceOfflineModeActivity lists. Its
 * "data" is the encoded attendance/store payload (log source 6, offline) for the later upload;
 * status 0 = not yet uploaded. Log types come from the user's stored data_log_type, those used in attendance (used_in holds 1).
 */
public class AttendanceOfflineModeActivity extends BaseActivity {

    private static final String TAG = AttendanceOfflineModeActivity.class.getSimpleName();

    private PreferencesHelper mPreferencesHelper;
    private DataUser mDataUser;
    private List<LogTypeData> mLogTypeData = new ArrayList<>();
    private LogTypeData mLogType;
    private Location mLocation;
    private final String lang = Tools.getLanguage();

    private TextView tvName, tvDateTime, tvType, tvCurrentLocation;
    private EditText etNote;
    private Button btnProcess;

    public static void navigate(Activity activity, int requestCode) {
        activity.startActivityForResult(new Intent(activity, AttendanceOfflineModeActivity.class), requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activityComponent().inject(this);
        setContentView(R.layout.activity_attendance_offline_mode);
        initData();
        initToolbar();
        initComponent();
    }

    private void initData() {
        try {
            mPreferencesHelper = new PreferencesHelper(getApplicationContext());
            mDataUser = Fin.getDataUser(mPreferencesHelper);
            if (mDataUser.getDataLogType() != null) {
                for (LogTypeData t : mDataUser.getDataLogType()) {
                    if (("," + t.getUsedIn() + ",").contains(",1,")) mLogTypeData.add(t);
                }
            }
            if (mLogTypeData.size() > 0) mLogType = mLogTypeData.get(0);
        } catch (Exception e) {
            e.printStackTrace();
            baseAutoLogoutLocal(mPreferencesHelper);
        }
    }

    private void initToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(getString(R.string.screens_attendance_offline_mode_title));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        Tools.setSystemBarColor(this);
    }

    private void initComponent() {
        tvName = findViewById(R.id.tv_name);
        tvDateTime = findViewById(R.id.tv_date_time);
        tvType = findViewById(R.id.tv_type);
        tvCurrentLocation = findViewById(R.id.tv_current_location);
        etNote = findViewById(R.id.et_note);
        btnProcess = findViewById(R.id.btn_process);
        try {
            tvName.setText(mDataUser.getDataEmp().getEmpName() + " (" + mDataUser.getDataEmp().getEmpPin() + ")");
        } catch (Exception e) {
            e.printStackTrace();
        }
        tvDateTime.setText(Tools.getLocalDateTime().toString("dd MMM yyyy HH:mm"));
        if (mLogType != null) tvType.setText(logTypeName(mLogType));
        readLocation();
        findViewById(R.id.lyt_type).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDialogLogType();
            }
        });
        btnProcess.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveAttendance();
            }
        });
    }

    private String logTypeName(LogTypeData logType) {
        return lang.equals("in") ? logType.getLogTypeNameId() : logType.getLogTypeNameEn();
    }

    /** The last fix the device knows (GPS, then network), else the last one the app stored. */
    @SuppressLint("MissingPermission")
    private void readLocation() {
        try {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                    || ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
                mLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                if (mLocation == null) mLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            }
            if (mLocation == null && !mPreferencesHelper.getLastLatitude().equals("DEFAULT")) {
                mLocation = new Location("prefs");
                mLocation.setLatitude(Double.parseDouble(mPreferencesHelper.getLastLatitude()));
                mLocation.setLongitude(Double.parseDouble(mPreferencesHelper.getLastLongitude()));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (mLocation != null) {
            tvCurrentLocation.setText(mLocation.getLatitude() + ", " + mLocation.getLongitude());
        }
    }

    private void showDialogLogType() {
        if (mLogTypeData.size() == 0) {
            AlerterHelper.showWarning(this, getString(R.string.choose_empty_data));
            return;
        }
        String[] names = new String[mLogTypeData.size()];
        for (int i = 0; i < names.length; i++) names[i] = logTypeName(mLogTypeData.get(i));
        new AlertDialog.Builder(this).setItems(names, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                mLogType = mLogTypeData.get(which);
                tvType.setText(logTypeName(mLogType));
            }
        }).show();
    }

    private void saveAttendance() {
        if (mLogType == null) {
            AlerterHelper.showWarning(this, getString(R.string.choose_empty_data));
            return;
        }
        try {
            Date now = new Date();
            Attlog attlog = new Attlog();
            attlog.setCompanyId(mDataUser.getDataEmp().getCompanyId());
            attlog.setEmpId(mDataUser.getDataEmp().getEmpId());
            attlog.setEmpPin(mDataUser.getDataEmp().getEmpPin());
            attlog.setCreatedBy(mDataUser.getDataEmp().getEmpPin());
            attlog.setAppDateTime(Tools.getFormattedDate(now, "yyyy-MM-dd HH:mm:ss"));
            attlog.setLocationId(mDataUser.getDataEmp().getLocationId());
            attlog.setAppTimezone(Tools.getTimeZoneInfo());
            attlog.setAppGpsStatus(mLocation != null ? 1 : 0);
            if (mLocation != null) {
                attlog.setAppLatitude(mLocation.getLatitude());
                attlog.setAppLongitude(mLocation.getLongitude());
            }
            attlog.setAppAddressLine("-");
            attlog.setAppFacePath("-");
            attlog.setAppFrontPhotoPath("");
            attlog.setAppRearPhotoPath("");
            attlog.setAppAttachmentPath("-");
            attlog.setAppNetworkStatus(0);
            attlog.setAppBuildInfo(Tools.getAppBuildInfo());
            attlog.setLogType(mLogType.getLogTypeId());
            attlog.setLogVerify(5);
            attlog.setLogSource(6);
            attlog.setNote(etNote.getText().toString());
            JSONObject param = new JSONObject(new Gson().toJson(attlog));
            param.put("user_id", mDataUser.getUserId());
            param.put("imei", mDataUser.getAppImei());
            Log.d(TAG, "data original => " + param.length() + " fields");

            OfflineAttendance offlineAttendance = new OfflineAttendance(new Timestamp(now),
                    mDataUser.getDataEmp().getCompanyId(), mDataUser.getDataEmp().getEmpPin(),
                    mLogType.getLogTypeId(), 0, Fin.encodeData(param.toString()));
            // Firestore keeps the write on the device and sends it when a connection is back, so
            // the screen does not wait for the server.
            FirebaseFirestore.getInstance().collection("offlineAttendances").document().set(offlineAttendance);

            Intent intent = new Intent();
            intent.putExtra("isAlert", true);
            intent.putExtra("isRefresh", true);
            setResult(RESULT_OK, intent);
            finish();
        } catch (Exception e) {
            e.printStackTrace();
            AlerterHelper.showError(this, getString(R.string.screens_please_try_again));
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
