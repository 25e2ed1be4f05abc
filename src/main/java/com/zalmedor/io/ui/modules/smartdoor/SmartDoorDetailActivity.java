/*
 * Shows one smart door record passed in through the intent, scans for a nearby Bluetooth lock
 * whose address matches that record, and opens it on request. onCreate asks for any missing
 * permissions, reads the record and the signed-in user, binds the views and starts a scan. The
 * scan callback fills mDevice and mStatus, and the button acts only once mStatus is true. A lock
 * result comes back through showResult on the UI thread. On success, processStore posts an encoded
 * record to the server and the activity finishes with RESULT_OK; every failure path ends in
 * showError.
 */
package com.zalmedor.io.ui.modules.smartdoor;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.balysv.materialripple.MaterialRippleLayout;
import com.minedex.blelock.BleCallback;
import com.minedex.blelock.BleLockController;
import com.zalmedor.io.ZalmedorApplication;
import com.zalmedor.io.R;
import com.zalmedor.io.data.local.PreferencesHelper;
import com.zalmedor.io.data.model.DataUser;
import com.zalmedor.io.data.model.SmartDoorRecordsData;
import com.zalmedor.io.ui.base.BaseActivity;
import com.zalmedor.io.util.AlerterHelper;
import com.zalmedor.io.util.CircleTransform;
import com.zalmedor.io.util.DialogFactory;
import com.zalmedor.io.util.Fin;
import com.zalmedor.io.util.PicassoTrustAll;
import com.zalmedor.io.util.Tools;
import com.mikhaellopez.circularimageview.CircularImageView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SmartDoorDetailActivity extends BaseActivity {
    private static final String TAG = SmartDoorDetailActivity.class.getSimpleName();
    /**
     * Intent extra key shared by navigate, which writes the record, and initData, which reads it
     * back.
     */
    public static String KEY_DATA = "com.zalmedor.io.data.KEY_DATA";
    private ActionBar actionBar;

    private CircularImageView mPhoto;
    private TextView tvName;
    private TextView tvLocationName;
    private TextView tvLabelStatus;
    private TextView tvStatus;

    private MaterialRippleLayout btnOpenTheDoor;

    /**
     * Set only by the scan callback when the matching lock is seen, so it stays null until then;
     * onLockOpen dereferences it.
     */
    private Device mDevice;
    private SmartDoorRecordsData mData;
    private DataUser mDataUser;
    private PreferencesHelper mPreferencesHelper;
    /**
     * True once a scan has seen the lock with the record's MAC address. It is cleared whenever a
     * new scan starts successfully, and it gates the open-door button.
     */
    private boolean mStatus = false;

    ProgressDialog progressDialog;

    /**
     * Request code passed to the single combined permission request in onCreate, which may also
     * carry the Bluetooth permissions.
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

    /**
     * Returns false at the first permission not granted. Below API 23 (M), or with a null context
     * or array, it returns true without checking, because runtime grants start at M.
     */
    public static boolean hasPermissions(Context context, String... permissions) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && context != null && permissions != null) {
            for (String permission : permissions) {
                if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }

    final int bluetoothRequestCode = 1;
    /**
     * Bluetooth scan and connect permissions only exist as runtime grants from API 31 (S), so
     * hasPermissionsBluetooth reports true on older devices.
     */
    final String[] bluetoothPermissions = new String[]{
            Manifest.permission.BLUETOOTH_SCAN,
            Manifest.permission.BLUETOOTH_CONNECT,
    };

    public static boolean hasPermissionsBluetooth(Context context, String... permissions) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && context != null && permissions != null) {
            for (String permission : permissions) {
                if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Reads mData, so initData must run first. The progress dialog created here is the one shown
     * and dismissed throughout the activity.
     */
    private void initComponent(Bundle savedInstanceState) {
        DialogFactory dialogFactory = new DialogFactory();
        progressDialog = dialogFactory.createProgressDialog(this, getString(R.string.loading));

        mPhoto = findViewById(R.id.img_photo);
        tvName = findViewById(R.id.tv_name);
        tvLocationName = findViewById(R.id.tv_location_name);
        tvLabelStatus = findViewById(R.id.tv_label_status);
        tvStatus = findViewById(R.id.tv_status);
        btnOpenTheDoor = findViewById(R.id.btn_open_the_door);

        String photo = mData.getPhoto();
        String nickName = mData.getNickName();
        String locationName = mData.getLocationName();

        // The placeholder icon covers a null, empty, "-" or "no-image.png" photo; any other value
        // is loaded by Picasso and cropped to a circle.
        if (photo == null || photo.isEmpty() || photo.equals("-") || photo.equals("no-image.png")) {
            mPhoto.setImageResource(R.drawable.menu_smart_door);
        } else {
            PicassoTrustAll.getInstance(this)
                    .load(photo)
                    .transform(new CircleTransform())
                    .into(mPhoto);
        }

        tvName.setText(nickName);
        tvLocationName.setText(locationName);

        btnOpenTheDoor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Taps do nothing until a scan has found the lock. The record's user id is boxed
                // to Long for the lock library, and its password goes along unchanged.
                if (mStatus) {
                    Log.d(TAG, "mStatus => " + mStatus);
                    onLockOpen(
                            mDevice,
                            new Long(mData.getUserId()),
                            mData.getPassword()
                    );
                }
            }
        });
    }

    /**
     * Expects the activity to have been started through navigate, so the KEY_DATA extra holds a
     * SmartDoorRecordsData; otherwise mData is null when initComponent reads it.
     */
    private void initData() {
        mPreferencesHelper = new PreferencesHelper(getApplicationContext());
        mDataUser = Fin.getDataUser(mPreferencesHelper);
        mData = (SmartDoorRecordsData) getIntent().getSerializableExtra(KEY_DATA);

        Log.d(TAG, "initData => " + mData);
    }

    private void initToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setTitle(getString(R.string.smart_door_detail));
        Tools.systemBarLolipop(this);
    }

    /**
     * Starts the screen for a result; the caller's requestCode comes back with RESULT_OK only
     * after the server accepts the open-door record.
     */
    public static void navigate(Activity activity, SmartDoorRecordsData smartDoorRecordsData, int requestCode) {
        Intent intent = new Intent(activity, SmartDoorDetailActivity.class);
        intent.putExtra(KEY_DATA, smartDoorRecordsData);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * The lock callback can arrive off the main thread, so the dialog and alert work is posted
     * with runOnUiThread. Codes other than 0, 2 and 4 fall to the generic error; for example, 1
     * gives IO_APK_SD_3. Each error string is a message key resolved by showError.
     */
    private void showResult(int resultCode, final String key) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Lock result codes: 0 opened, 2 wrong password, 4 lock was reset
                if (resultCode == 0) {
                    showSuccessfulOpenTheDoor();
                } else if (resultCode == 2) {
                    Log.d(TAG, "Kata sandi salah");
                    showError("IO_APK_SD_1");
                } else if (resultCode == 4) {
                    Log.d(TAG, "Perangkat telah disetel ulang, harap ikat kembali");
                    showError("IO_APK_SD_2");
                } else {
                    Log.d(TAG, "FAILED");
                    showError("IO_APK_SD_3");
                }
            }
        });
    }

    /**
     * Dismisses the open-lock dialog before processStore shows it again for the network call.
     */
    public void showSuccessfulOpenTheDoor() {
        stopProgressDialog();
        processStore();
    }

    /**
     * Builds a JSON body with company id, door id, serial number, employee PIN and the local time
     * as yyyy-MM-dd HH:mm:ss. If a put throws, the rest are skipped and the partial object is
     * still sent. The body is encoded by Fin.encodeData and posted as a raw string to the
     * smart_door/store endpoint.
     */
    public void processStore() {
        JSONObject data = new JSONObject();
        try {
            data.put("company_id", mDataUser.getDataCompany().getCompanyId());
            data.put("smartdoor_id", mData.getSmartdoorId());
            data.put("sn", mData.getSn());
            data.put("emp_pin", mDataUser.getDataEmp().getEmpPin());
            data.put("app_date_time", Tools.getLocalDateTime().toString("yyyy-MM-dd HH:mm:ss"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String encodedData = Fin.encodeData(data.toString());

        Log.d(TAG, "data encoded => length " + encodedData.length());

        // The dialog stays up until a listener callback reaches showSuccessful or showError, both
        // of which dismiss it.
        showProgressDialog();
        AndroidNetworking.post(Fin.ENDPOINT_API + "smart_door/store")
                .addStringBody(encodedData)
                .setTag("couponActivated")
                .setPriority(Priority.HIGH)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d(TAG, "response => " + response.toString());

                        try {
                            // Throws JSONException if "success" is missing or not a boolean, which
                            // lands in the IO_APK_2 branch; so does a false result with no
                            // error_code.
                            Boolean success = response.getBoolean("success");

                            if (success) {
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
                        // Transport or HTTP failures map to the fixed key IO_APK_1 rather than a
                        // server-supplied code.
                        showError("IO_APK_1");
                        Log.d(TAG, "response error => " + error.getResponse());
                    }
                });
    }

    /**
     * Resolves the code to a message through the application instance, shows it as an alert and
     * dismisses any progress dialog. It serves both lock and server errors.
     */
    public void showError(String errorCode) {
        String apiError = ZalmedorApplication.getInstance().getMessage(errorCode);
        AlerterHelper.showError(this, apiError);

        stopProgressDialog();
    }

    /**
     * Returns RESULT_OK with an empty intent and closes the screen, so the caller learns only that
     * the store succeeded.
     */
    public void showSuccessful(JSONObject response) {
        stopProgressDialog();

        Intent intent = new Intent();
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    /**
     * Callers show the progress dialog and reset mStatus only when this returns true; the dialog
     * is dismissed in the callback's onFinish.
     */
    private boolean startScan() {
        if (BLEManager.self().startScan(mLeScanCallback, 4000)) {
            return true;
        }
        return false;
    }

    /**
     * onLeScan runs for each device seen during the scan, and onFinish gets the collected list
     * when it ends. The two share mStatus and mDevice with the click handler.
     */
    private BLEManager.BleScanner mLeScanCallback = new BLEManager.BleScanner(new BLEManager.BleScanner.Callback() {

        @Override
        public void onLeScan(BluetoothDevice bluetoothDevice, int i, byte[] bytes) {
            Log.d(TAG, "---BindDevFragment---find a ble device, name=" + bluetoothDevice.getName() + ", addr=" + bluetoothDevice.getAddress() + "rssi=" + i);
            String name = bluetoothDevice.getName();

            String mac = bluetoothDevice.getAddress();

            // A device qualifies when its name contains the fixed model string in any letter case
            // (e.g. "NORDIC_BLEM822-A") and its address equals the record's MAC by exact,
            // case-sensitive String.equals.
            if (name != null && name.toLowerCase().contains("Nordic_BLEM822".toLowerCase())) {
                if (mac.equals(mData.getMacAddress())) {
                    // A later sighting of the same lock replaces the earlier one, keeping the
                    // newest signal strength passed in i.
                    mDevice = new Device(bluetoothDevice.getName(), bluetoothDevice.getAddress());
                    mDevice.setBluetoothDevice(bluetoothDevice, i);
                    mStatus = true;
                }
            } else {
                Log.d(TAG, "---BindDevFragment---find a ble device, but is not our device----");
            }
        }

        @Override
        public void onFinish(List<BluetoothDevice> deviceList) {
            Log.d(TAG, "---BindDevFragment--onFinish----isFinishing=" + isFinishing() + "---deviceList=" + deviceList.size());

            Log.d(TAG, "mStatus => " + mStatus);
            // Colors the status label, text and button primary when found and red when not, so the
            // button look matches whether a tap will act.
            if (mStatus) {
                tvLabelStatus.setTextColor(getResources().getColor(R.color.colorPrimary));
                tvStatus.setTextColor(getResources().getColor(R.color.colorPrimary));
                tvStatus.setText(R.string.connected);
                btnOpenTheDoor.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
            } else {
                tvLabelStatus.setTextColor(getResources().getColor(R.color.red_400));
                tvStatus.setTextColor(getResources().getColor(R.color.red_400));
                tvStatus.setText(R.string.disconnected);
                btnOpenTheDoor.setBackgroundColor(getResources().getColor(R.color.red_400));
            }


            stopProgressDialog();
        }
    });

    /**
     * mStatus is cleared only when the scan actually starts, so a failed start leaves the previous
     * status and colors in place.
     */
    public void refreshData() {
        if (startScan()) {
            mStatus = false;
            Log.d(TAG, "Mencari ...");
            showProgressDialog();
        }
    }

    /**
     * device must be non-null; the click handler ensures this by checking mStatus. The dialog
     * shown here is dismissed through showResult, by either showSuccessfulOpenTheDoor or
     * showError.
     */
    public void onLockOpen(Device device, Long uid, String pwd) {
        Log.d(TAG, "Membuka pintu ...");
        showProgressDialog();

        BleCallback callback = new BleCallback() {
            @Override
            public void onResult(int resultCode) {
                showResult(resultCode, getString(R.string.open_the_door));
                Log.d(TAG, "onLockOpen----resultCode=" + resultCode);
            }
        };

        BleLockController.openLock(this, device.getBluetoothDevice(), uid, pwd, callback);
    }

    /**
     * Null check covers calls made before initComponent has created the dialog.
     */
    public void showProgressDialog() {
        if (progressDialog != null) {
            progressDialog.show();
        }
    }

    public void stopProgressDialog() {
        if (progressDialog != null) {
            // Skips dismiss while the activity is finishing or the dialog is already hidden, so
            // repeated calls from several paths are harmless.
            if (progressDialog.isShowing() && !isFinishing()) {
                progressDialog.dismiss();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activityComponent().inject(this);
        setContentView(R.layout.activity_smart_door_detail);

        // If any permission in a group is missing, the whole group is requested again, and both
        // groups go in one request.
        List<String> missingPermissions = new ArrayList<>();
        if (!hasPermissions(this, permissions)) {
            missingPermissions.addAll(Arrays.asList(permissions));
        }

        if (! hasPermissionsBluetooth(this, bluetoothPermissions)) {
            missingPermissions.addAll(Arrays.asList(bluetoothPermissions));
        }

        if (!missingPermissions.isEmpty()) {
            ActivityCompat.requestPermissions(this, missingPermissions.toArray(new String[0]), permissionRequestCode);
        }

        // Initialization and the first scan proceed without waiting for the permission result, so
        // the first scan can run before the user answers.
        initData();                       // initialize the data
        initToolbar();                  // initialize the app bar
        initComponent(savedInstanceState);                     // initialize the UI
        refreshData();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_activity_open_smart_door_detail, menu);
        return true;
    }

    /**
     * Refresh starts a new scan; the toolbar home arrow behaves like the back key.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_refresh) {
            refreshData();
            return true;
        } else if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Starts another scan each time the screen returns to the foreground, so the lock status
     * reflects the current surroundings.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (startScan()) {
            mStatus = false;
            Log.d(TAG, "Mencari ...");
            showProgressDialog();
        }
    }

    @Override
    protected void onDestroy() {
        // Dismisses the dialog before the window goes away.
        stopProgressDialog();
        super.onDestroy();
    }
}
