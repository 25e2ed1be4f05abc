/*
 * Shows the signed-in employee's ID screen and closes it after a set number of minutes. initData
 * loads the stored user into mDataUser. initComponent fills the four text views from it, and
 * initQrCode renders a QR code from a JSON payload built from the same data. initTimeoutActivity
 * then posts a delayed finish. onCreate runs initData first because every later step reads
 * mDataUser. onDestroy clears the pending finish.
 */
package com.zalmedor.io.ui.modules.scanid;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.zalmedor.io.ZalmedorApplication;
import com.zalmedor.io.R;
import com.zalmedor.io.data.local.PreferencesHelper;
import com.zalmedor.io.data.model.DataUser;
import com.zalmedor.io.data.model.User;
import com.zalmedor.io.ui.base.BaseActivity;
import com.zalmedor.io.util.DialogFactory;
import com.zalmedor.io.util.Fin;
import com.zalmedor.io.util.Tools;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.journeyapps.barcodescanner.BarcodeEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class ScanIdActivity extends BaseActivity {

    // DECLARE TAG
    private static final String TAG = ScanIdActivity.class.getSimpleName();

    // DECLARE VIEWS
    ProgressDialog progressDialog;

    // DECLARE COMPONENT
    private ActionBar actionBar;

    private ImageView imgQrCode;
    private ImageView imgQrCodeCenter;

    private TextView tvPinNik;
    private TextView tvName;
    private TextView tvPositionName;
    private TextView tvLocationName;

    // DECLARE DATA
    private User mUser;
    /**
     * Set only by initData. If loading throws, this stays null: initComponent then sets no text,
     * initTimeoutActivity keeps its default of 3 minutes, and initQrCode encodes a payload with
     * only the "type" field.
     */
    private DataUser mDataUser;
    private PreferencesHelper mPreferencesHelper;
    /**
     * Created while the activity is constructed, so it posts to the main thread; it holds only the
     * delayed finish from initTimeoutActivity, which onDestroy removes.
     */
    private final Handler mTimeoutHandler = new Handler();

    // DECLARE PERMISSIONS
    final int requestPermissionCode = 1;
    final String[] permissions = new String[]{"android.permission.INTERNET", "android.permission.ACCESS_NETWORK_STATE",
            "android.permission.ACCESS_WIFI_STATE", "android.permission.CHANGE_WIFI_STATE",
            "android.permission.VIBRATE", "android.permission.RECEIVE_BOOT_COMPLETED",
            "android.permission.READ_PHONE_STATE", "android.permission.WRITE_EXTERNAL_STORAGE",
            "android.permission.WAKE_LOCK", "android.permission.CAMERA",
            "android.permission.ACCESS_COARSE_LOCATION", "android.permission.ACCESS_FINE_LOCATION",
            "android.permission.RECORD_AUDIO"};

    /**
     * Passes no extras; the screen reads everything it shows from stored preferences.
     */
    public static void navigate(Activity activity) {
        Intent intent = new Intent(activity, ScanIdActivity.class);
        activity.startActivity(intent);
    }

    /*
     * Function:
     *  Give reference to view components
     * */
    public void initComponent(Bundle savedInstanceState) {
        DialogFactory factory = new DialogFactory();
        progressDialog = factory.createProgressDialog(ScanIdActivity.this, getString(R.string.loading));

        imgQrCode = findViewById(R.id.img_qrcode);
        imgQrCodeCenter = findViewById(R.id.img_qrcode_center);

        tvPinNik = findViewById(R.id.tv_pin_nik);
        tvName = findViewById(R.id.tv_name);
        tvPositionName = findViewById(R.id.tv_position_name);
        tvLocationName = findViewById(R.id.tv_location_name);

        // All reads come before any setText, so a missing field or a null mDataUser leaves all
        // four views at their layout text; the exception is only printed.
        try {
            String empName = mDataUser.getDataEmp().getEmpName();
            String empPin = mDataUser.getDataEmp().getEmpPin();
            String empNik = mDataUser.getDataEmp().getEmpNik();
            String empPositionName = mDataUser.getDataEmp().getPositionName();
            String empLocationName = mDataUser.getDataEmp().getLocationName();

            // Generate PIN and NIK
            String empPinNik = empPin + ", " + empNik;

            // Generate name employee if long strings
            final int maxLength = 29;
            // Names over 29 characters are cut to 26 plus "...", keeping the shown text at 29; a
            // 35-character name becomes its first 26 characters and "...", while one of exactly 29
            // is left whole.
            String rName = empName;
            if (empName.length() > maxLength) {
                rName = empName.substring(0, maxLength - 3) + "...";
            }

            // Generate position name if long strings
            String rPositionName = empPositionName;
            // Same 29-character cut as the name.
            if (empPositionName.length() > maxLength) {
                rPositionName = empPositionName.substring(0, maxLength - 3) + "...";
            }

            // Generate location name if long strings
            String rLocationName = empLocationName;
            if (empLocationName.length() > maxLength) {
                rLocationName = empLocationName.substring(0, maxLength - 3) + "...";
            }

            tvPinNik.setText(empPinNik);
            tvName.setText(rName);
            tvPositionName.setText(rPositionName);
            tvLocationName.setText(rLocationName);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*
     * Function:
     *  Setup toolbar
     * */
    public void initToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        actionBar = getSupportActionBar();
        // The up arrow enabled here is handled in onOptionsItemSelected as a back press.
        actionBar.setDisplayHomeAsUpEnabled(true); // Back button on toolbar
        actionBar.setHomeButtonEnabled(true);
        actionBar.setTitle(getString(R.string.menu_scanid)); // Title of toolbar
        Tools.systemBarLolipop(ScanIdActivity.this);
    }

    /*
     * Function:
     *  Get data from local storage
     * */
    public void initData() {
        // If the PreferencesHelper constructor itself throws, mPreferencesHelper is still null
        // when baseAutoLogoutLocal is called.
        try {
            mPreferencesHelper = new PreferencesHelper(getApplicationContext());
            mDataUser = Fin.getDataUser(mPreferencesHelper);
        } catch (Exception e) {
            e.printStackTrace();

            // Auto logout
            baseAutoLogoutLocal(mPreferencesHelper);
        }
    }

    public void initQrCode() {
        // Generate data employees
        JSONObject jsonObjectQrCode = new JSONObject();
        try {
            // The top level holds only this type number and the encoded "data" string; the
            // employee fields never appear in plain form.
            jsonObjectQrCode.put("type", 201);

            JSONObject jsonObjectData = new JSONObject();
            jsonObjectData.put("company_id", mDataUser.getDataCompany().getCompanyId());
            jsonObjectData.put("emp_id", mDataUser.getDataEmp().getEmpId());
            jsonObjectData.put("emp_name", mDataUser.getDataEmp().getEmpName());
            jsonObjectData.put("emp_pin", mDataUser.getDataEmp().getEmpPin());
            jsonObjectData.put("emp_nik", mDataUser.getDataEmp().getEmpNik());
            // Time and network status are taken once, when the screen opens; the QR code is not
            // regenerated while the screen stays open.
            jsonObjectData.put("app_date_time", Tools.getLocalDateTime());
            jsonObjectData.put("app_network_status", Tools.isConnect(ScanIdActivity.this));
            jsonObjectData.put("secret_key", "SAOAxx=");
            jsonObjectData.put("emp_location_id", mDataUser.getDataEmp().getLocationId());
            jsonObjectData.put("emp_location_name", mDataUser.getDataEmp().getLocationName());
            jsonObjectData.put("emp_position_id", mDataUser.getDataEmp().getPositionId());
            jsonObjectData.put("emp_position_name", mDataUser.getDataEmp().getPositionName());
            jsonObjectData.put("emp_photo", mDataUser.getDataEmp().getEmpPhoto());

            // The plain data holds the secret key, so only its size is logged
            Log.d(TAG, "jsonObjectData => " + jsonObjectData.length() + " fields");

            // Encode employee data
            String dataEncode = Fin.encodeDataQr(jsonObjectData.toString());
            // Put only if every earlier put and the encoding succeeded; otherwise the catch below
            // leaves the payload without "data".
            jsonObjectQrCode.put("data", dataEncode);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Even after a failure above, this still holds whatever was put before it, for example
        // just {"type":201}.
        final String dataEmp = jsonObjectQrCode.toString();
        Log.d(TAG, "data qrcode => " + dataEmp);

        try {
            BarcodeEncoder barcodeEncoder = new BarcodeEncoder();
            // The code is drawn as a 350 by 350 pixel bitmap; on a WriterException the image view
            // keeps its layout content.
            Bitmap bitmap = barcodeEncoder.encodeBitmap(dataEmp, BarcodeFormat.QR_CODE, 350, 350);
            imgQrCode.setImageBitmap(bitmap);
        } catch (WriterException e) {
            e.printStackTrace();
        }
    }

    public void initTimeoutActivity() {
        // The timeout is stored in minutes and converted here, so the default of 3 gives 3 × 60000
        // = 180000 ms.
        Integer ONE_MINUTE = 60 * 1000;
        Integer appScanTimeout = 3; // Default
        try {
            // If mDataUser is null, this line throws before assigning, so the default of 3 stays;
            // a stored 0 is also replaced by 3 below.
            appScanTimeout = mDataUser.getAppScanTimeout();

            if (appScanTimeout.equals(0)) {
                // Default
                appScanTimeout = 3;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Close the activity after the timeout
        mTimeoutHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Only closes the screen. No later work depends on this callback, and onDestroy
                // removes it if the user leaves first.
                finish();
            }
        }, appScanTimeout * ONE_MINUTE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        activityComponent().inject(this);
        setContentView(R.layout.activity_scanid);

        // Initialize data
        initData();

        // Initialize toolbar
        initToolbar();

        // Initialize XML layout component
        initComponent(savedInstanceState);

        // Initialize qrcode
        initQrCode();

        // initialize timer activity timeout
        initTimeoutActivity();
    }

    @Override
    protected void onDestroy() {
        // Removing the pending finish stops it from running on an activity that is already
        // destroyed, and drops the handler's reference to it.
        mTimeoutHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_activity_scanid, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The toolbar's up arrow acts the same as the system back button.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }

        if (id == R.id.action_info) {
            openAboutMenu();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /*
     * Function:
     *  Dialog about information
     * */
    public void openAboutMenu() {
        // TAG, the class's simple name, is passed along with the localized title of this screen.
        ZalmedorApplication.showDialogAboutMenu(ScanIdActivity.this, getString(R.string.menu_scanid), TAG);
    }
}
