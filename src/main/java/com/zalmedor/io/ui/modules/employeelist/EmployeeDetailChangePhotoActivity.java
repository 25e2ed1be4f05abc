/*
 * Lets a user pick or capture one new photo for an employee record received as an intent extra,
 * preview it, and upload it to the server's employee change_photo endpoint. A tap on the photo
 * area sends the user either to CamerakitActivity or to EasyImage's chooser, depending on a
 * configured camera type and a camera whitelist check. Both routes come back through
 * onActivityResult, which scales the image, shows it with Picasso and stores its encoded form in
 * mStrPhoto. Submit refuses an empty mStrPhoto; otherwise it packs company, employee id, PIN and
 * photo into JSON, encodes it with Fin.encodeData and posts it as a multipart field. On success
 * the activity returns RESULT_OK to its caller and finishes, while failures either show a message
 * looked up by error code or trigger a local logout.
 */
package com.zalmedor.io.ui.modules.employeelist;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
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
import com.zalmedor.io.util.AlerterHelper;
import com.zalmedor.io.util.DialogFactory;
import com.zalmedor.io.util.Fin;
import com.zalmedor.io.util.SamplingAndRotationBitmap;
import com.zalmedor.io.util.Tools;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import pl.aprilapps.easyphotopicker.DefaultCallback;
import pl.aprilapps.easyphotopicker.EasyImage;

/**
 * activityComponent, showProgressDialog, stopProgressDialog, isShowLinearLayout and
 * baseAutoLogoutLocal are called unqualified, so they come from BaseActivity or its ancestors.
 */
public class EmployeeDetailChangePhotoActivity extends BaseActivity {

    /**
     * Request code for the startup permission request. onRequestPermissionsResult acts only on the
     * legacy storage code, so the outcome of this request is not handled in this class.
     */
    final int permissionRequestCode = 1;

    /**
     * Requested all at once in onCreate if any one of them is missing, because hasPermissions
     * stops at the first entry that is not granted.
     */
    final String[] requiredPermissions = new String[] {
            Manifest.permission.INTERNET,
            Manifest.permission.ACCESS_NETWORK_STATE,
            Manifest.permission.ACCESS_WIFI_STATE,
            Manifest.permission.CHANGE_WIFI_STATE,
            Manifest.permission.VIBRATE,
            Manifest.permission.RECEIVE_BOOT_COMPLETED,
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.WAKE_LOCK,
            Manifest.permission.CAMERA,//permission Android M or high
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.RECORD_AUDIO,
    };

    /**
     * Intent extra key under which navigate stores, and initData reads back, the serializable
     * EmployeeRecordsData.
     */
    public static String KEY_DATA = "KEY_DATA";
    private static final String TAG = EmployeeDetailChangePhotoActivity.class.getSimpleName();
    private static final int BROWSE_REQUEST = 1;
    /**
     * Passed to CamerakitActivity.navigate and matched in onActivityResult to recognise the
     * CameraKit result.
     */
    private static final int CAMERAKIT_REQUEST = 2;
    /**
     * Bundle key for the photos list that onSaveInstanceState saves and setupEasyImage restores.
     */
    private static final String PHOTOS_KEY = "easy_image_photos_list";
    /**
     * Differs from the other request codes, so onRequestPermissionsResult can tell the storage
     * request apart.
     */
    private static final int LEGACY_EXTERNAL_STORAGE_PERMISSION_REQUEST_CODE = 456;
    private final static String[] LEGACY_WRITE_PERMISSIONS = new String[]{
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
    };

    ProgressDialog progressDialog;
    protected RecyclerView photoRecyclerView;
    private ActionBar actionBar;

    private PreferencesHelper mPreferencesHelper;
    private DataUser mDataUser;
    private EmployeeRecordsData mData;

    /**
     * Reused across submissions. JSONObject.put replaces existing keys, so a second submit
     * overwrites the same four fields rather than adding more.
     */
    private JSONObject mDatas = new JSONObject();

    // widget
    private LinearLayout lytPhoto, lytRemovePhoto;
    private MaterialRippleLayout btnRemovePhoto, btnSubmit;
    private TextView tvPhoto;
    private ImageView imgPhoto;

    // variables
    private int mStatePickImage = 0;
    /**
     * Encoded form of the chosen photo. An empty string means no photo, and validateSubmit then
     * refuses to submit.
     */
    private String mStrPhoto = "";
    /**
     * A value of 1 routes taps through changePhoto, and any other value opens EasyImage directly.
     * It stays 1 if initData cannot read the config.
     */
    private int mPhotoCameraType = 1;
    /**
     * Appended to by onPhotosReturned and given to imagesAdapter, which is refreshed after each
     * append.
     */
    private ArrayList<File> photos = new ArrayList<>();
    private ImagesAdapter imagesAdapter;
    private Intent mPickSourceIntent = null;

    /**
     * Chooses the capture route when the camera type is 1. If the whitelist check on the stored
     * camera whitelist passes, EasyImage's chooser opens, after the storage permission on old
     * Android versions. Otherwise CamerakitActivity starts with cameraType and camera, and its
     * result arrives in onActivityResult under CAMERAKIT_REQUEST.
     */
    private void changePhoto(int cameraType, int camera) {
        Log.d(TAG, "changePhoto");
        // check frc camera_whitelist
        boolean check = Tools.checkCameraWhitelistV2(mPreferencesHelper.getFrcCameraWhitelist());
        Log.d(TAG, "check => " + check);

        if (check) {
            Log.d(TAG, "open EasyImage");
            if (isLegacyExternalStoragePermissionRequired()) {
                // The chooser is not opened here; onRequestPermissionsResult opens it once the
                // permission is granted.
                requestLegacyWriteExternalStoragePermission();
            } else {
                EasyImage.openChooserWithGallery(this, getString(R.string.pick_source), 0);
            }
        } else {
            Log.d(TAG, "open CameraKit");
            CamerakitActivity.navigate(EmployeeDetailChangePhotoActivity.this, CAMERAKIT_REQUEST, cameraType, camera);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activityComponent().inject(this);
        // The layout must be set before initToolbar and initComponent, because both look up views
        // by id.
        setContentView(R.layout.activity_employee_detail_change_photo);

        // The request is asynchronous, so initialisation continues without waiting for the user's
        // answer.
        if (!hasPermissions(this, requiredPermissions)){
            ActivityCompat.requestPermissions(this, requiredPermissions, permissionRequestCode);
        }

        initData();
        initToolbar();
        initComponent(savedInstanceState);
    }

    /**
     * Returns false at the first permission that is not granted. Below API 23, where permissions
     * are granted at install time, or with a null context or array, it returns true without
     * checking anything.
     */
    public boolean hasPermissions(Context context, String... permissions) {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M && context != null && permissions != null) {
            for (String permission : permissions) {
                if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar's up arrow behaves like the back button.
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        mPickSourceIntent = data;
        Log.d(TAG, "requestCode => " + requestCode);
        Log.d(TAG, "resultCode => " + resultCode);
        Log.d(TAG, "data => " + data);
        Log.d(TAG, "mPickSourceIntent => " + mPickSourceIntent);

        // CameraKit hands the image back through ResultHolder rather than the intent; the act and
        // order extras are only logged.
        if (requestCode == CAMERAKIT_REQUEST) {
            // compressed image from camera kit
            if (resultCode == Activity.RESULT_OK) {

                String act = data.getStringExtra("act");
                int camera = data.getIntExtra("order", 1);

                Log.d(TAG, "CAMERAKIT_REQUEST resultCode act => " + act);
                Log.d(TAG, "CAMERAKIT_REQUEST resultCode order => " + camera);

                byte[] imageByte = ResultHolder.getImage();

                if (imageByte != null) {
                    try {
                        // The bytes are sampled into a bitmap and saved to obtain a Uri. The image
                        // is then decoded again from that Uri with SamplingAndRotationBitmap, and
                        // that second bitmap is the one that gets encoded.
                        Bitmap imageBitmap = Tools.getSampledBitmap(imageByte);
                        final Uri uri = Tools.getImageUri(getApplicationContext(), imageBitmap);
                        Log.d(TAG, "getImageUri => " + uri);

                        // show pic
                        try {
                            final Bitmap bitmap = SamplingAndRotationBitmap.handleSamplingAndRotationBitmap(EmployeeDetailChangePhotoActivity.this, uri);
                            // Results are applied only after a tap on the photo area has set
                            // mStatePickImage to 1. It starts at 0 and nothing resets it.
                            if (mStatePickImage == 1) {
                                tvPhoto.setError(null);
                                Picasso.with(EmployeeDetailChangePhotoActivity.this).load(uri).into(imgPhoto);
                                // mStrPhoto is what validateSubmit later sends. Showing the remove
                                // layout lets the user clear it again.
                                mStrPhoto = Tools.encodeImageCustom(bitmap, 640, 100);
                                isShowLinearLayout(lytRemovePhoto, true);
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                            Log.d(TAG, "IOException printStackTrace => " + e.toString());
                        }
                    } catch (Exception e) {
                        // Any other failure while sampling or saving is logged and leaves the
                        // current preview and mStrPhoto unchanged.
                        e.printStackTrace();
                        Log.d(TAG, "Exception printStackTrace => " + e.toString());
                    }
                }
            }
        }

        // Called for every result, including the CameraKit one, so EasyImage's callbacks below
        // fire for chooser and camera results.
        EasyImage.handleActivityResult(requestCode, resultCode, data, this, new DefaultCallback() {
            @Override
            public void onImagePickerError(Exception e, EasyImage.ImageSource source, int type) {
                e.printStackTrace();
            }

            @Override
            public void onCanceled(EasyImage.ImageSource source, int type) {
                // Only a camera capture leaves a file behind when cancelled, and that file is
                // deleted so abandoned shots are not kept.
                if (source == EasyImage.ImageSource.CAMERA_IMAGE) {
                    File photoFile = EasyImage.lastlyTakenButCanceledPhoto(EmployeeDetailChangePhotoActivity.this);
                    if (photoFile != null) photoFile.delete();
                }
            }

            @Override
            public void onImagesPicked(List<File> imageFiles, EasyImage.ImageSource source, int type) {
                Log.d(TAG, "imageFiles => " + imageFiles.toString());
                Log.d(TAG, "source => " + source.toString());
                Log.d(TAG, "type => " + type);
                // Multiple pick is disabled in setupEasyImage, and onPhotosReturned uses only the
                // first file.
                onPhotosReturned(imageFiles);
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Clears the EasyImage settings made in setupEasyImage before the activity is torn down.
        EasyImage.clearConfiguration(this);
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Log.d(TAG, "onRequestPermissionsResult");
        Log.d(TAG, "requestCode => " + requestCode);
        Log.d(TAG, "permissions => " + permissions);
        Log.d(TAG, "grantResults => " + grantResults);

        // Only the storage request leads to further work. If it is granted, the chooser that
        // changePhoto or the photo tap deferred is opened now; if it is denied, nothing opens and
        // the user stays on the screen.
        if (requestCode == LEGACY_EXTERNAL_STORAGE_PERMISSION_REQUEST_CODE) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                EasyImage.openChooserWithGallery(this, getString(R.string.pick_source), 0);
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The File list is serializable, so it survives recreation and is read back in
        // setupEasyImage.
        outState.putSerializable(PHOTOS_KEY, photos);
    }

    /**
     * For example, API 28 without WRITE_EXTERNAL_STORAGE gives true. API 29 or later gives false
     * whether or not the permission is granted, so the chooser opens directly there.
     */
    private boolean isLegacyExternalStoragePermissionRequired() {
        boolean hasWritePermission = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
        return Build.VERSION.SDK_INT < 29 && !hasWritePermission;
    }

    /**
     * Starts this screen for a result under the caller's request code. The caller receives
     * RESULT_OK only after a successful upload.
     */
    public static void navigate(Activity context, EmployeeRecordsData mData, int REQUEST_CAMERA) {
        Intent intent = new Intent(context, EmployeeDetailChangePhotoActivity.class);
        intent.putExtra(KEY_DATA, mData);
        context.startActivityForResult(intent, REQUEST_CAMERA);
    }

    /**
     * Appends the picked files to the list, refreshes the adapter and scrolls to the newest entry,
     * then previews and encodes only the first returned file. Expects returnedPhotos to hold at
     * least one file.
     */
    private void onPhotosReturned(List<File> returnedPhotos) {
        photos.addAll(returnedPhotos);
        imagesAdapter.notifyDataSetChanged();
        photoRecyclerView.scrollToPosition(photos.size() - 1);

        File file = new File(returnedPhotos.get(0).getPath());
        final Uri uri = Uri.fromFile(file);
        try {
            // Same handling as the CameraKit branch: applied only when mStatePickImage is 1. A
            // decoding failure is logged and leaves mStrPhoto as it was.
            final Bitmap bitmap = SamplingAndRotationBitmap.handleSamplingAndRotationBitmap(EmployeeDetailChangePhotoActivity.this, uri);
            if (mStatePickImage == 1) {
                tvPhoto.setError(null);
                Picasso.with(EmployeeDetailChangePhotoActivity.this).load(file).into(imgPhoto);
                mStrPhoto = Tools.encodeImageCustom(bitmap, 640, 100);
                isShowLinearLayout(lytRemovePhoto, true);
            }
        } catch (IOException e) {
            e.printStackTrace();
            Log.d(TAG, "onPhotosReturned printStackTrace => " + e.toString());
        }
    }

    /**
     * Creates the progress dialog used by processSubmit and binds the views. It hides the
     * remove-photo layout until a photo exists, then wires EasyImage and the three click handlers.
     */
    private void initComponent(Bundle savedInstanceState) {
        new DialogFactory();
        progressDialog = DialogFactory.createProgressDialog(this, getString(R.string.loading));
        lytPhoto = (LinearLayout) findViewById(R.id.lyt_photo);
        tvPhoto = (TextView) findViewById(R.id.tv_photo);
        imgPhoto = (ImageView) findViewById(R.id.img_photo);

        lytRemovePhoto = (LinearLayout) findViewById(R.id.lyt_remove_photo);

        btnRemovePhoto = (MaterialRippleLayout) findViewById(R.id.btn_remove_photo);
        btnSubmit = (MaterialRippleLayout) findViewById(R.id.btn_submit);

        // Hidden at start because mStrPhoto begins empty.
        isShowLinearLayout(lytRemovePhoto, false);
        setupEasyImage(savedInstanceState);
        setupPhoto();
        setupRemovePhoto();
        setupButtonSubmit();
    }

    /**
     * Loads the user data, the employee record passed by navigate, and the camera type from the
     * stored config JSON. Everything sits in one try block, so a failure at any step skips the
     * rest. For instance, a config without employee_detail_change_photo_camera_type leaves
     * mPhotoCameraType at 1 while mData is already set.
     */
    private void initData() {
        try {
            mPreferencesHelper = new PreferencesHelper(getApplicationContext());
            mDataUser = Fin.getDataUser(mPreferencesHelper);
            mData = (EmployeeRecordsData) getIntent().getSerializableExtra(KEY_DATA);
            // mPhotoCameraType
            JSONObject jsonObjectFrcConfig = new JSONObject(mPreferencesHelper.getFrcConfig());
            Log.d(TAG, "jsonObjectFrcConfig => " + jsonObjectFrcConfig);
            mPhotoCameraType = jsonObjectFrcConfig.getInt("employee_detail_change_photo_camera_type");

            Log.d(TAG, "mPhotoCameraType => " + mPhotoCameraType);
            Log.d(TAG, "##############################");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        actionBar = getSupportActionBar();
        // Enabling home-as-up makes the toolbar deliver android.R.id.home, which
        // onOptionsItemSelected handles.
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setTitle(getString(R.string.employee_detail_change_photo_title));
        Tools.systemBarLolipop(this);
    }

    /**
     * The answer arrives in onRequestPermissionsResult under
     * LEGACY_EXTERNAL_STORAGE_PERMISSION_REQUEST_CODE.
     */
    private void requestLegacyWriteExternalStoragePermission() {
        ActivityCompat.requestPermissions(this, LEGACY_WRITE_PERMISSIONS, LEGACY_EXTERNAL_STORAGE_PERMISSION_REQUEST_CODE);
    }
    /* SET UP */

    private void setupEasyImage(Bundle savedInstanceState) {
        // Restored before the adapter is created, so the adapter is built with the restored list
        // rather than the empty initial one.
        if (savedInstanceState != null) {
            photos = (ArrayList<File>) savedInstanceState.getSerializable(PHOTOS_KEY);
        }
        photoRecyclerView = findViewById(R.id.rv_easyimage);

        imagesAdapter = new ImagesAdapter(this, photos);
        photoRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        photoRecyclerView.setHasFixedSize(true);
        photoRecyclerView.setAdapter(imagesAdapter);

        EasyImage.configuration(this)
                .setImagesFolderName("Zalmedor.IO") // ubah name folder image disini
                .setCopyTakenPhotosToPublicGalleryAppFolder(true) // set photo masuk ke gallery other installation
                .setCopyPickedImagesToPublicGalleryAppFolder(true) // set photo masuk ke gallery other installation
                .setAllowMultiplePickInGallery(false);
    }

    /**
     * Sets mStatePickImage to 1, which both result handlers require before applying an image, then
     * routes by mPhotoCameraType. A value of 1 goes through changePhoto with camera type 1 and
     * camera 0. Any other value opens EasyImage, requesting the storage permission first on old
     * Android versions.
     */
    private void setupPhoto() {
        lytPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d(TAG, "lytPhoto clicked");
                mStatePickImage = 1;

                if (mPhotoCameraType == 1) { // open camera kit
                    changePhoto(1, 0);
                } else { // open easy image
                    if (isLegacyExternalStoragePermissionRequired()) {
                        requestLegacyWriteExternalStoragePermission();
                    } else {
                        EasyImage.openChooserWithGallery(EmployeeDetailChangePhotoActivity.this, getString(R.string.pick_source), 0);
                    }
                }

            }
        });
    }

    /**
     * Clearing mStrPhoto makes validateSubmit reject the next submit until a new photo is picked.
     * The photo list in the recycler view is left unchanged.
     */
    private void setupRemovePhoto() {
        btnRemovePhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d(TAG, "btnRemoveFrontPhoto clicked");
                mStrPhoto = "";
                imgPhoto.setImageResource(R.drawable.avatar_general);
                isShowLinearLayout(lytRemovePhoto, false);
            }
        });
    }

    private void setupButtonSubmit() {
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "btnSubmit clicked");
                validateSubmit();
            }
        });
    }

    /**
     * With no photo, an error is set on tvPhoto and nothing is sent. Otherwise company id,
     * employee id, PIN and the encoded photo go into mDatas, and the JSON text is encoded with
     * Fin.encodeData and handed to processSubmit.
     */
    private void validateSubmit() {
        Log.d(TAG, "validateSubmit");
        // define
        boolean cancel = false;

        // check for required condition
        // check photo
        if (mStrPhoto.isEmpty()) {
            tvPhoto.setFocusable(true);
            tvPhoto.setFocusableInTouchMode(true);
            tvPhoto.setError(getString(R.string.validation_cant_empty));
            cancel = true;
        } else {
            tvPhoto.setError(null);
        }

        if (!cancel) {
            // add data
            try {
                mDatas.put("company_id", mData.getCompanyId());
                mDatas.put("emp_id", mData.getEmpId());
                mDatas.put("emp_pin", mData.getEmpPin());
                mDatas.put("emp_photo", mStrPhoto);
            } catch (JSONException e) {
                // The exception is only logged, and submission still proceeds with whichever
                // fields were put.
                e.printStackTrace();
            }

            Log.d(TAG, "data original => " + mDatas.length() + " fields");
            final String dataEncoded = Fin.encodeData(mDatas.toString());
            Log.d(TAG, "data encoded => length " + dataEncoded.length());
            processSubmit(dataEncoded);
        }
    }

    /* PROCESS */
    private void processSubmit(String data) {
        // Shows the progress dialog, then posts the encoded payload as the single multipart field
        // data to employee/change_photo under Fin.ENDPOINT_API. The dialog is dismissed later by
        // showSuccessfulSubmit or, for most codes, by showError.
        Log.d(TAG, "processSubmit");
        showProgressDialog(progressDialog);
        AndroidNetworking.upload(Fin.ENDPOINT_API + "employee/change_photo")
                .addMultipartParameter("data", data)
                .setTag("processSubmit")
                .setPriority(Priority.HIGH)
                .build()
                .setUploadProgressListener(new UploadProgressListener() {
                    @Override
                    public void onProgress(long bytesUploaded, long totalBytes) {
                        // Upload progress is only logged.
                        Log.d(TAG, "bytesUploaded => " + bytesUploaded);
                        Log.d(TAG, "totalBytes => " + totalBytes);
                    }
                })
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d(TAG, "response => " + response.toString());
                        try {
                            // get boolean success
                            Boolean success = response.getBoolean("success");
                            // A true success field finishes the screen, while false passes the
                            // server's error_code string to showError.
                            if (success) {
                                showSuccessfulSubmit(response);
                            } else {
                                String data = response.getString("error_code");
                                showError(data);
                            }
                        } catch (JSONException e) {
                            // A response without a readable success or error_code field is
                            // reported with the local code IO_APK_2.
                            showError("IO_APK_2");
                        }
                    }

                    @Override
                    public void onError(ANError anError) {
                        Log.d(TAG, "response error => " + anError.getResponse());
                        // Network or HTTP failures are reported with the local code IO_APK_1.
                        showError("IO_APK_1");
                    }
                });
    }

    /* SHOW */
    private void showSuccessfulSubmit(JSONObject response) {
        // Returns RESULT_OK with an empty intent, so the caller gets no data back, only the signal
        // that the upload succeeded.
        Log.d(TAG, "showSuccessfulSubmit");
        stopProgressDialog(this, progressDialog);
        Intent intent = new Intent();
        setResult(RESULT_OK, intent);
        finish();
    }

    private void showError(String code) {
        Log.d(TAG, "showError");
        // IO_SER_99 triggers the base class's local logout instead of a message, and the progress
        // dialog is stopped only in the other branch. Any other code is turned into text by
        // ZalmedorApplication's getMessage and shown as an alert.
        if (code.equals("IO_SER_99")) {
            baseAutoLogoutLocal(mPreferencesHelper);
        } else {
            AlerterHelper.showError(this, ZalmedorApplication.getInstance().getMessage(code));
            stopProgressDialog(this, progressDialog);
        }
    }
}
