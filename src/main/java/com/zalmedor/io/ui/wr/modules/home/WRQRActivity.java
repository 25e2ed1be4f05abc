/*
 * Shows a QR code built from the stored company and device settings and lets the user save the
 * whole page as a JPEG. onCreate loads the stored company, device and user data, sets up the
 * toolbar and views, and draws the QR code only if company data was loaded. The QR content is a
 * JSON object with a fixed type number and a data field that holds the company fields after they
 * pass through Fin.encodeDataQr. Tapping the download button renders the main layout to a bitmap
 * and writes it under the public Pictures folder. It then asks the media scanner to index the file
 * and opens it in a viewer two seconds later.
 */
package com.zalmedor.io.ui.wr.modules.home;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;

import com.balysv.materialripple.MaterialRippleLayout;
import com.zalmedor.io.R;
import com.zalmedor.io.data.local.PreferencesHelper;
import com.zalmedor.io.data.model.DataCompanyWR;
import com.zalmedor.io.data.model.DataDeviceWR;
import com.zalmedor.io.data.model.DataUserWR;
import com.zalmedor.io.ui.base.BaseActivity;
import com.zalmedor.io.util.AlerterHelper;
import com.zalmedor.io.util.DialogFactory;
import com.zalmedor.io.util.Fin;
import com.zalmedor.io.util.Tools;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.journeyapps.barcodescanner.BarcodeEncoder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class WRQRActivity extends BaseActivity {

    private static final String TAG = WRQRActivity.class.getSimpleName();

    private ActionBar actionBar;
    private LinearLayout lytMain;
    private ImageView imgQrCode;
    private ImageView imgQrCodeCenter;
    private MaterialRippleLayout btnDownloadJpg;
    private DataCompanyWR mDataCompanyWR;
    private DataDeviceWR mDataDeviceWR;
    private DataUserWR mDataUserWR;
    private PreferencesHelper mPreferencesHelper;

    /**
     * Connection defaults, such as port 8001, stay in place until initData overwrites them with
     * the stored company values.
     */
    private int appId = 1;
    private String ipAddress = "";
    private int port = 8001;
    private String endPoint = "";
    private String ipAddressWifi = "";
    private boolean connectionStatus = false;

    /**
     * Copies of the connection values that initData fills from the same loaded company data.
     */
    private String ipAddressTemp = "";
    private int portTemp = 8001;
    private String endPointTemp = "";
    private String ipAddressWifiTemp = "";
    private boolean connectionStatusTemp = false;

    private String mSerialNumber = "";
    private String mCloudId = "";

    ProgressDialog progressDialog;

    /**
     * Method to capture screen
     */
    private Bitmap getBitmapFromView(View v) {
        //Define a bitmap with the same size as the view
        Bitmap returnedBitmap = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        //Bind a canvas to it
        Canvas canvas = new Canvas(returnedBitmap);
        //Get the view's background
        Drawable bgDrawable = v.getBackground();
        // The background is drawn first so that v.draw paints the content on top of it. Without a
        // background the canvas is filled white, so areas the view leaves transparent come out
        // white in the image. The bitmap takes the view's current width and height, so the view
        // must already be laid out, because Bitmap.createBitmap throws on a zero size.
        if (bgDrawable != null) {
            //has background drawable, then draw it on the canvas
            bgDrawable.draw(canvas);
        } else {
            //does not have background drawable, then draw white background on the canvas
            canvas.drawColor(Color.WHITE);
        }
        // draw the view on the canvas
        v.draw(canvas);
        //return the bitmap
        return returnedBitmap;
    }

    /**
     * Method to navigate to this activity
     */
    public static void navigate(Activity activity) {
        // No extras are passed, because the activity reads everything it needs from preferences in
        // initData.
        Intent i = new Intent(activity, WRQRActivity.class);
        activity.startActivity(i);
    }

    final int permissionRequestCode = 1;
    final String[] requiredPermissions = {
            "android.permission.INTERNET",
            "android.permission.ACCESS_NETWORK_STATE",
            "android.permission.ACCESS_WIFI_STATE",
            "android.permission.CHANGE_WIFI_STATE",
            "android.permission.VIBRATE",
            "android.permission.RECEIVE_BOOT_COMPLETED",
            "android.permission.READ_PHONE_STATE",
            "android.permission.WRITE_EXTERNAL_STORAGE",
            "android.permission.WAKE_LOCK",
            "android.permission.CAMERA",
            "android.permission.ACCESS_COARSE_LOCATION",
            "android.permission.ACCESS_FINE_LOCATION",
            "android.permission.RECORD_AUDIO",
    };


    /**
     * Method to save qrcode page to bitmap
     */
    private File saveBitMap(Context context, View layout) {

        // The target is a subfolder of the shared public Pictures directory, so the gallery and
        // other apps can see the saved file. If the folder cannot be created, an error alert is
        // shown and null is returned before any bitmap is made.
        File pictureFileDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "fio_screenshots");

        if (!pictureFileDir.exists()) {
            boolean isDirectoryCreated = pictureFileDir.mkdirs();
            if (!isDirectoryCreated) {
                AlerterHelper.showError(this, getString(R.string.payslip_detail_btn_jpg_error_1));
                return null;
            }
        }
        // The file name is the current time in milliseconds, so a save at 1234567 ms becomes
        // fio_screenshots/1234567.jpg. Two saves in the same millisecond would share a name.
        String filename = pictureFileDir.getPath() + File.separator + System.currentTimeMillis() + ".jpg";
        final File image = new File(filename);
        Bitmap bmp = getBitmapFromView(layout);
        try {

            // The boolean result is ignored; if the file already exists, FileOutputStream
            // truncates it anyway.
            image.createNewFile();
            FileOutputStream fos = new FileOutputStream(image);
            // The inner finally closes the stream even when compress or flush throws, and the
            // IOException still reaches the outer catch. Quality 100 is the highest JPEG quality
            // setting.
            try {
                bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                fos.flush();
            } finally {
                fos.close();
            }

            AlerterHelper.showSuccess(this,getString(R.string.payslip_detail_btn_jpg_success));

            // The Handler is bound to the calling thread's looper, which is the main thread when
            // this runs from the click listener. The viewer therefore opens on that thread about
            // 2000 ms after the success alert.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        Uri uriParse = Uri.parse(image.getAbsolutePath());
                        Uri uriFile = Uri.fromFile(image);

                        Log.d(TAG, "uriParse = > " + uriParse);
                        Log.d(TAG, "uriFile = > " + uriFile);

                        Intent i = new Intent(android.content.Intent.ACTION_VIEW).setDataAndType((Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) ? FileProvider.getUriForFile(getApplicationContext(), getPackageName() + ".provider", image) :uriFile, "image/*").addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        startActivity(i);
                    }catch (Exception e){
                        e.getMessage();
                        e.printStackTrace();
                    }
                }
            }, 2000);

        } catch (IOException exception) {
            // On a write failure, the method returns null and skips the gallery scan.
            exception.printStackTrace();
            AlerterHelper.showError(this,getString(R.string.payslip_detail_btn_jpg_error_2));
            return null;
        }
        // The scan starts right away and does not wait for the delayed viewer.
        scanGallery(context, image.getAbsolutePath());
        return image;
    }

    /**
     * Method to scan view / gallery
     */
    private void scanGallery(Context cntx, String path) {
        try {
            // A null MIME type array lets the scanner infer the type from the .jpg extension. The
            // empty listener means the scan result is never observed.
            MediaScannerConnection.scanFile(cntx, new String[]{path}, null, new MediaScannerConnection.OnScanCompletedListener() {
                @Override
                public void onScanCompleted(String path, Uri uri) {
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Method to initialize component
     *
     * @param savedInstanceState bundle
     */
    public void initComponent(Bundle savedInstanceState) {

        DialogFactory dialogFactory = new DialogFactory();
        progressDialog = DialogFactory.createProgressDialog(this, getString(R.string.loading));
        lytMain = findViewById(R.id.lyt_main);
        imgQrCode = findViewById(R.id.img_qrcode);
        imgQrCodeCenter = findViewById(R.id.img_qrcode_center);
        btnDownloadJpg = findViewById(R.id.btn_download_jpg);
        // The click saves lytMain, the whole page rather than only the QR image. The returned File
        // is discarded, because user feedback comes from the alerts inside saveBitMap.
        btnDownloadJpg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "btnDownloadJpg clicked");
                saveBitMap(getApplicationContext(), lytMain);
            }
        });
    }

    /**
     * Method to init data
     */
    public void initData() {
        try {
            // Any exception while loading triggers the local logout. For example, if
            // getDataCompanyWR returns null, getAppId throws and mDataCompanyWR stays null, which
            // makes onCreate skip the QR code.
            mPreferencesHelper = new PreferencesHelper(getApplicationContext());

            // Fill from preference
            mDataCompanyWR = Fin.getDataCompanyWR(mPreferencesHelper);
            mDataDeviceWR = Fin.getDataDeviceWR(mPreferencesHelper);
            mDataUserWR = Fin.getDataUserWR(mPreferencesHelper);

            appId = mDataCompanyWR.getAppId();
            ipAddress = mDataCompanyWR.getIpAddress();
            port = mDataCompanyWR.getPort();
            endPoint = "http://" + ipAddress + ":" + port + "/";

            Log.d(TAG, "appId => " + appId);
            Log.d(TAG, "ipAddress => " + ipAddress);
            Log.d(TAG, "port => " + port);
            Log.d(TAG, "endPoint => " + endPoint);

            //for temporary
            ipAddressTemp = ipAddress;
            portTemp = port;
            endPointTemp = "http://" + ipAddressTemp + ":" + portTemp + "/";

        } catch (Exception e) {
            e.printStackTrace();
            baseAutoLogoutLocal(mPreferencesHelper);
        }
    }

    /**
     * Method to init qrcode
     */
    public void initQrCode() {
        // The final content has the shape {"type":801,"data":"<encoded string>"}.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("type", 801);
            JSONObject jsonObjectData = new JSONObject();
            // The company values are copied as stored. JSONObject.put with a null value removes
            // the key, so missing fields are simply absent.
            jsonObjectData.put("app_id", mDataCompanyWR.getAppId());
            jsonObjectData.put("company_id", mDataCompanyWR.getCompanyId());
            jsonObjectData.put("company_name", mDataCompanyWR.getCompanyName());
            jsonObjectData.put("company_email", mDataCompanyWR.getCompanyEmail());
            jsonObjectData.put("company_address", mDataCompanyWR.getCompanyAddress());
            jsonObjectData.put("contact_name", mDataCompanyWR.getContactName());
            jsonObjectData.put("contact_phone", mDataCompanyWR.getContactPhone());
            jsonObjectData.put("cloud_id", mDataCompanyWR.getCloudId());
            jsonObjectData.put("serial_number", mDataCompanyWR.getSerialNumber());
            jsonObjectData.put("device_name", mDataCompanyWR.getDeviceName());
            jsonObjectData.put("ip_address", mDataCompanyWR.getIpAddress());
            jsonObjectData.put("port", mDataCompanyWR.getPort());
            jsonObjectData.put("status", mDataCompanyWR.getStatus());
            // Logged before the secret key is added so it never reaches the log
            Log.d(TAG, "jsonObjectData => " + jsonObjectData);
            jsonObjectData.put("secret_key", "SAOAxx=");
            // data holds the string that Fin.encodeDataQr returns for the serialized inner object,
            // not a nested JSON object.
            jsonObject.put("data", Fin.encodeDataQr(jsonObjectData.toString()));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String myData = jsonObject.toString();
        Log.d(TAG, "data qrcode => " + myData);

        // The bitmap is 350 by 350 pixels; the ImageView handles any scaling on screen.
        int size = 350;
        try {
            BarcodeEncoder encoder = new BarcodeEncoder();
            // encodeBitmap throws WriterException when the content cannot be encoded, for example
            // when it is too long for a QR code. In that case the ImageView is left unchanged.
            Bitmap bitmap = encoder.encodeBitmap(myData, BarcodeFormat.QR_CODE, size, size);
            imgQrCode.setImageBitmap(bitmap);

        } catch (WriterException e) {
            e.printStackTrace();
        }
    }

    /**
     * Method to initialize toolbar
     */
    public void initToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        actionBar = getSupportActionBar();
        // The up arrow is handled in onOptionsItemSelected through android.R.id.home.
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setTitle(getString(R.string.qrcode));
        Tools.systemBarLolipop(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Injection runs before any init method so that injected members are ready when they run.
        activityComponent().inject(this);

        setContentView(R.layout.activity_wr_qrcode);

        // initData must run before initQrCode, which reads mDataCompanyWR. The null check below
        // covers the case where loading failed and the catch block logged the user out.
        initData();
        initToolbar();
        initComponent(savedInstanceState);
        if (mDataCompanyWR != null) {
            initQrCode();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar up button acts like the back button and leaves this screen.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
