/*
 * Collects a feedback form (a smiley rating, a yes/no publish choice, a subject, a detail text and
 * an optional photo) and posts it to the server's feedback/store endpoint. In the background a
 * Google API client feeds fused location fixes into PreferencesHelper, and validateSubmit later
 * reads the last stored latitude and longitude from there rather than from the live fields. A
 * photo picked through EasyImage, or one handed back from CamerakitActivity through ResultHolder,
 * is previewed and encoded into mStrPhoto only after the photo area has been tapped. On a
 * successful response the screen returns RESULT_OK to its caller and closes; other responses go
 * through showError.
 */
package com.zalmedor.io.ui.modules.account.feedback;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.balysv.materialripple.MaterialRippleLayout;
import com.zalmedor.io.ZalmedorApplication;
import com.zalmedor.io.R;
import com.zalmedor.io.data.local.PreferencesHelper;
import com.zalmedor.io.data.model.DataUser;
import com.zalmedor.io.ui.base.BaseActivity;
import com.zalmedor.io.ui.modules.attendance.ImagesAdapter;
import com.zalmedor.io.ui.modules.camerakit.CamerakitActivity;
import com.zalmedor.io.ui.modules.camerakit.ResultHolder;
import com.zalmedor.io.util.AlerterHelper;
import com.zalmedor.io.util.DialogFactory;
import com.zalmedor.io.util.Fin;
import com.zalmedor.io.util.SamplingAndRotationBitmap;
import com.zalmedor.io.util.Tools;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.material.appbar.AppBarLayout;
import com.hsalf.smileyrating.SmileyRating;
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
 * Acts as its own connection and location listener, so the client built in buildGoogleApiClient
 * calls back into onConnected and onLocationChanged on this instance.
 */
public class FeedbackAddActivity extends BaseActivity implements
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener,
        LocationListener {

    public static String KEY_DATA = "KEY_DATA";

    private static final String TAG = FeedbackAddActivity.class.getSimpleName();

    private ImagesAdapter imagesAdapter;
    private FragmentManager fragmentManager;
    private FragmentTransaction transaction;

    private SmileyRating mSmileyRating;
    private ImageView imgPhoto;
    private LinearLayout lytRemovePhoto, lytPhoto;
    private MaterialRippleLayout btnRemovePhoto, btnSubmit;

    private TextView tvPhoto;

    private EditText etAsk, etSubject, etDescription, etDetail;

    // Google Api
    GoogleApiClient googleApiClient;
    LocationRequest locationRequest;
    Location lastLocation;

    private Bundle mBundle;
    /**
     * A value of 1 makes showSuccessfulSubmit add isRestart=true to the result; any other value,
     * including the default 0, returns a plain RESULT_OK.
     */
    private int mSource;

    ProgressDialog progressDialog;
    private DataUser mDataUser;
    private PreferencesHelper mPreferencesHelper;

    /**
     * Request body kept across submit attempts. JSONObject.put replaces a key's value, so a second
     * tap on submit overwrites the fields from the first attempt.
     */
    private JSONObject mData = new JSONObject();
    /**
     * Stays 0 until the photo area is tapped, then 1. Both photo result paths preview and encode
     * an image only when it is 1.
     */
    private int mStatePickImage = 0;
    /**
     * Encoded image sent as "photo"; the empty string means no photo and is what the remove button
     * restores.
     */
    private String mStrPhoto = "";
    /**
     * -1 means no choice yet, which validateSubmit rejects; showAskDialog sets it to 1 or 0.
     */
    private int mAsk = -1;

    private AppBarLayout appBarLayout;
    private ActionBar actionBar;
    private Toolbar toolbar;

    // Easy Image
    private static final String PHOTOS_KEY = "easy_image_photos_list";

    /**
     * Restored from the saved state in setupEasyImage before the adapter is built, so the list
     * survives activity recreation.
     */
    private ArrayList<File> photos = new ArrayList<>();
    private Intent mPickSourceIntent = null;
    private static final int BROWSE_REQUEST = 1;
    private static final int LEGACY_EXTERNAL_STORAGE_PERMISSION_REQUEST_CODE = 456;
    /**
     * Asked for alone when the device is below Android Q and the write grant is missing; the
     * answer comes back under LEGACY_EXTERNAL_STORAGE_PERMISSION_REQUEST_CODE.
     */
    private static final String[] LEGACY_WRITE_PERMISSIONS = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};

    // CameraKit
    private static final int CAMERAKIT_REQUEST = 2;

    /**
     * Location request bounds in milliseconds and meters. initData only ever lowers them from the
     * remote config, never raises them.
     */
    private int UPDATE_INTERVAL = 30000;  /* 30 secs */
    private int FASTEST_INTERVAL = 10000; /* 10 secs */
    private int DISPLACEMENT = 10; /* 10 meters */

    /**
     * Code for the broad permission request. onRequestPermissionsResult reruns location setup for
     * it once a location permission is held.
     */
    final int requestCode = 1;
    /**
     * hasPermissions checks every entry, so a single missing one, such as RECORD_AUDIO, makes
     * onCreate request the whole list. onConnected requests the same list again when neither
     * location permission is held.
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
            Manifest.permission.RECORD_AUDIO};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activityComponent().inject(this);
        setContentView(R.layout.activity_feedback_add);

        // The request is asynchronous; onCreate carries on and builds the UI while the system
        // dialog is up.
        if (!hasPermissions(this, permissions)) { // cek permission
            ActivityCompat.requestPermissions(this, permissions, requestCode);
        }

        // The client can exist here only if hasPermissions just built it, and updates are removed
        // only if it has already connected.
        if (googleApiClient != null) {
            if (googleApiClient.isConnected()) {
                LocationServices.FusedLocationApi.removeLocationUpdates(googleApiClient, FeedbackAddActivity.this);

            }
        }

        // initData must come first: it creates mPreferencesHelper and may lower the location
        // bounds that onConnected later puts into the request.
        initData();
        initToolbar();
        initComponent(savedInstanceState);

        // Also reached from hasPermissions when every permission is held, in which case the client
        // built there is disconnected and replaced.
        buildGoogleApiClient();

    }

    @Override
    protected void onDestroy() {
        // Drops the EasyImage configuration set in setupEasyImage for this activity.
        EasyImage.clearConfiguration(FeedbackAddActivity.this);
        super.onDestroy();
    }

    /**
     * Tools.checkCameraWhitelistV2 decides on the stored whitelist string: true leads to the
     * EasyImage chooser (after the legacy storage grant if one is needed), false opens
     * CamerakitActivity, whose result comes back in onActivityResult under CAMERAKIT_REQUEST. The
     * type and source arguments are only forwarded to CamerakitActivity.
     */
    private void changePhoto(int type, int source) {
        Log.d(TAG, "changePhoto");
        boolean checkRestrict = false;
        String frc = mPreferencesHelper.getFrcCameraWhitelist();
        checkRestrict = Tools.checkCameraWhitelistV2(frc);
        Log.d(TAG, "check => " + checkRestrict);
        if (checkRestrict) {
            Log.d(TAG, "open EasyImage");
            if(isLegacyExternalStoragePermissionRequired())
                requestLegacyWriteExternalStoragePermission();
            else
                EasyImage.openChooserWithGallery(FeedbackAddActivity.this, getString(R.string.pick_source), 0);
        } else {
            Log.d(TAG, "open CameraKit");
            CamerakitActivity.navigate(FeedbackAddActivity.this, CAMERAKIT_REQUEST, type, source);
        }
    }

    private void initComponent(Bundle savedInstanceState) {
        DialogFactory dialogFactory = new DialogFactory();
        // Created once here and reused by processSubmit, showError and showSuccessfulSubmit.
        progressDialog = dialogFactory.createProgressDialog(this,
                this.getString(R.string.loading));

        mSmileyRating = findViewById(R.id.smiley);

        etAsk = findViewById(R.id.et_ask);
        etSubject = findViewById(R.id.et_subject);
        etDescription = findViewById(R.id.et_description);
        etDetail = findViewById(R.id.et_detail);
        btnSubmit = findViewById(R.id.btn_submit);

        lytPhoto = findViewById(R.id.lyt_photo);
        tvPhoto = findViewById(R.id.tv_photo);
        imgPhoto = findViewById(R.id.img_photo);
        lytRemovePhoto = findViewById(R.id.lyt_remove_photo);
        btnRemovePhoto = findViewById(R.id.btn_remove_photo);

        // Hidden until a photo has been previewed; setupRemovePhoto hides it again.
        isShowLinearLayout(lytRemovePhoto, false);

        // Must run before any result can arrive, since onPhotosReturned uses imagesAdapter and
        // recyclerView set up here.
        setupEasyImage(savedInstanceState);
        setupPhoto();
        setupRemovePhoto();
        setupSmiley();
        setupEditTextAsk();
        setupButtonSubmit();

    }

    /**
     * The whole body shares one try. A missing config pref, a missing key (getInt throws) or
     * absent extras skips everything after the failure, leaving the defaults. mSource is read
     * before the try, so it is 0 only when no "source" extra was given. The
     * preferences helper is created first so later code has it even when parsing fails.
     */
    private void initData() {
        mSource = getIntent().getIntExtra("source", 0);
        try {
            mPreferencesHelper = new PreferencesHelper(getApplicationContext());
            mDataUser = Fin.getDataUser(mPreferencesHelper);

            JSONObject jsonObjectFrcConfig = new JSONObject(mPreferencesHelper.getFrcConfig());
            Log.d(TAG, "jsonObjectFrcConfig => " + jsonObjectFrcConfig);
            Log.d(TAG, "UPDATE_INTERVAL => " + UPDATE_INTERVAL);
            Log.d(TAG, "FASTEST_INTERVAL => " + FASTEST_INTERVAL);
            Log.d(TAG, "DISPLACEMENT => " + DISPLACEMENT);
            Log.d(TAG, "##############################");

            int tmp_UPDATE_INTERVAL = jsonObjectFrcConfig.getInt("location_request_update_interval");
            int tmp_FASTEST_INTERVAL = jsonObjectFrcConfig.getInt("location_request_fastest_interval");
            int tmp_DISPLACEMENT = jsonObjectFrcConfig.getInt("location_request_displacement");

            // Example: a config value of 5000 for the update interval gives 5000 ms; a value of
            // 60000 is ignored and the interval stays 30000 ms.
            if (tmp_UPDATE_INTERVAL < UPDATE_INTERVAL)
                UPDATE_INTERVAL = tmp_UPDATE_INTERVAL;
            if (tmp_FASTEST_INTERVAL < FASTEST_INTERVAL)
                FASTEST_INTERVAL = tmp_FASTEST_INTERVAL;
            if (tmp_DISPLACEMENT < DISPLACEMENT)
                DISPLACEMENT = tmp_DISPLACEMENT;

            Log.d(TAG, "UPDATE_INTERVAL 2 => " + UPDATE_INTERVAL);
            Log.d(TAG, "FASTEST_INTERVAL 2 => " + FASTEST_INTERVAL);
            Log.d(TAG, "DISPLACEMENT 2 => " + DISPLACEMENT);
            Log.d(TAG, "##############################");

            mBundle = getIntent().getExtras();
            // Reads the same "source" extra as the first line, so on success the value is
            // unchanged; if getExtras returned null this throws and the earlier value stays.
            mSource = mBundle.getInt("source", 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private boolean isLegacyExternalStoragePermissionRequired() {
        int permissionCheck = ContextCompat.checkSelfPermission(FeedbackAddActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        boolean writePermissionGranted = permissionCheck == PackageManager.PERMISSION_GRANTED;

        // True only below Android Q (API 29) without the write grant. Example: API 28 without the
        // grant gives true; API 30 gives false whatever the grant.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.Q && !writePermissionGranted;
    }

    /**
     * Starts this screen for a result; the caller sees RESULT_OK under mRequestCode after a
     * successful submit, and source 1 adds the isRestart flag.
     */
    public static void navigate(Activity activity, int mRequestCode, int source) {
        Intent intent = new Intent(activity, FeedbackAddActivity.class);
        intent.putExtra("source", source);
        activity.startActivityForResult(intent, mRequestCode);
    }

    /**
     * Every returned file is added to the list shown in the recycler, but only the first one is
     * previewed and encoded.
     */
    private void onPhotosReturned(List<File> returnedPhotos) {
        photos.addAll(returnedPhotos);
        imagesAdapter.notifyDataSetChanged();
        recyclerView.scrollToPosition(photos.size() - 1);

        File imgFile = new File(returnedPhotos.get(0).getPath());

        Uri uri = Uri.fromFile(imgFile);

        try {
            Bitmap bitmap = SamplingAndRotationBitmap.handleSamplingAndRotationBitmap(FeedbackAddActivity.this, uri);
            // Photos that arrive while the photo area has not been tapped are listed but not
            // attached to the form.
            if (mStatePickImage == 1) {
                tvPhoto.setError(null);
                Picasso.with(this).load(imgFile).into(imgPhoto);
                // The encoded string, not the file, is what validateSubmit sends as "photo".
                mStrPhoto = Tools.encodeImageCustom(bitmap, 640, 100);
                isShowLinearLayout(lytRemovePhoto, true);
            }

        } catch (IOException e) {
            e.printStackTrace();
            Log.d(TAG, "onPhotosReturned printStackTrace => " + e.toString());
        }
    }

    private void processSubmit(String data) {
        Log.d(TAG, "processSubmit");

        // Every later path dismisses this dialog except the IO_SER_99 branch of showError, which
        // hands over to the local auto logout.
        showProgressDialog(progressDialog);

        // The body is the encoded string from validateSubmit, sent as a raw string rather than
        // form fields.
        AndroidNetworking.post(Fin.ENDPOINT_API + "feedback/store")
                .addStringBody(data)
                .setTag("processSubmit")
                .setPriority(Priority.HIGH)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d(TAG, "response => " + response.toString());
                        try {
                            // getBoolean throws when "success" is missing or not a boolean, which
                            // lands in the IO_APK_2 branch.
                            Boolean success = response.getBoolean("success");
                            if (success) {
                                showSuccessfulSubmit(response);
                            } else {
                                // A false result without an "error_code" key also throws and ends
                                // in IO_APK_2.
                                String error_code = response.getString("error_code");
                                showError(error_code);
                            }
                        } catch (JSONException e) {
                            showError("IO_APK_2");
                        }
                    }

                    @Override
                    public void onError(ANError anError) {
                        Log.d(TAG, "response error => " + anError.getResponse());
                        // Any failure that yields no parsed JSON object, such as a network error
                        // or an error status, maps to IO_APK_1.
                        showError("IO_APK_1");
                    }
                });
    }

    private void requestLegacyWriteExternalStoragePermission() {
        ActivityCompat.requestPermissions(
                FeedbackAddActivity.this,
                LEGACY_WRITE_PERMISSIONS,
                LEGACY_EXTERNAL_STORAGE_PERMISSION_REQUEST_CODE);
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Paired with the restore in setupEasyImage; only the photo list is saved, not mStrPhoto,
        // mAsk or the preview.
        outState.putSerializable(PHOTOS_KEY, photos);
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

    protected RecyclerView recyclerView;

    private void setupEasyImage(Bundle savedInstanceState) {
        if (savedInstanceState != null)
            photos = (ArrayList<File>) savedInstanceState.getSerializable(PHOTOS_KEY);
        recyclerView = (RecyclerView) findViewById(R.id.rv_easyimage);
        imagesAdapter = new ImagesAdapter(this, photos);

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(imagesAdapter);

        // Taken and picked images are copied into a public gallery folder, and the gallery picker
        // allows one image per pick.
        EasyImage.configuration(FeedbackAddActivity.this)
                .setImagesFolderName("Zalmedor.IO")
                .setCopyTakenPhotosToPublicGalleryAppFolder(true)
                .setCopyPickedImagesToPublicGalleryAppFolder(true)
                .setAllowMultiplePickInGallery(false);
    }

    private void setupEditTextAsk() {
        etAsk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "etType clicked");
                showAskDialog();
            }
        });
    }

    private void setupPhoto() {
        lytPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "lytPhoto clicked");
                // Set before the chooser opens so the returned image is previewed and encoded.
                mStatePickImage = 1;
                // When the grant is missing, the chooser is not opened now;
                // onRequestPermissionsResult opens it after the user grants.
                if(isLegacyExternalStoragePermissionRequired())
                    requestLegacyWriteExternalStoragePermission();
                else
                    EasyImage.openChooserWithGallery(FeedbackAddActivity.this, getString(R.string.pick_source), 0);
            }
        });

    }

    private void setupRemovePhoto() {
        btnRemovePhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "btnRemoveFrontPhoto clicked");
                // reset photo;
                mStrPhoto = "";
                imgPhoto.setImageResource(R.drawable.avatar_additional_photo);
                isShowLinearLayout(lytRemovePhoto, false);
            }
        });
    }

    private void setupSmiley() {
        mSmileyRating.setTitle(SmileyRating.Type.TERRIBLE, getString(R.string.feedback_rate_1));
        mSmileyRating.setTitle(SmileyRating.Type.BAD, getString(R.string.feedback_rate_2));
        mSmileyRating.setTitle(SmileyRating.Type.OKAY, getString(R.string.feedback_rate_3));
        mSmileyRating.setTitle(SmileyRating.Type.GOOD, getString(R.string.feedback_rate_4));
        mSmileyRating.setTitle(SmileyRating.Type.GREAT, getString(R.string.feedback_rate_5));
        // Queued on the view's message queue so the initial rating is applied after the current
        // setup work has finished.
        mSmileyRating.post(new Runnable() {
            @Override
            public void run() {
                mSmileyRating.setRating(5, true);
            }
        });
    }

    private void showAskDialog() {
        final String[] items = {
                getString(R.string.feedback_ask_1),
                getString(R.string.feedback_ask_0),
        };
        // Parallel to items: the first label maps to 1 and the second to 0. Example: picking the
        // second entry sets mAsk to 0, which passes validation and is sent as confirm_publish 0.
        final Integer[] values = {
                1,
                0
        };
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.feedback_ask_hint));
        // The -1 leaves no entry checked when the dialog opens, even after an earlier choice.
        builder.setSingleChoiceItems(items, -1, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                etAsk.setText(items[item]);
                mAsk = values[item];
                etAsk.setError(null);
                dialog.dismiss();
            }
        });
        builder.show();
    }

    private void showError(String errorCode) {
        Log.d(TAG, "showError");
        //IMPLEMENTASI AUTO LOGOUT LOCAL
        if (errorCode.equals("IO_SER_99")) {
            baseAutoLogoutLocal(mPreferencesHelper);
        } else {
            ZalmedorApplication zalmedorApplication = ZalmedorApplication.getInstance();
            // The code is turned into a user-facing message by the application's lookup before it
            // is shown.
            AlerterHelper.showError(
                    FeedbackAddActivity.this,
                    zalmedorApplication.getMessage(errorCode));
            stopProgressDialog(FeedbackAddActivity.this, progressDialog);
        }
    }

    private void showSuccessfulSubmit(JSONObject response) {
        Log.d(TAG, "showSuccessfulSubmit");
        stopProgressDialog(FeedbackAddActivity.this, progressDialog);

        Intent intent = new Intent();
        // The response body is not read; only the stored source decides the extra.
        if (mSource == 1)
            intent.putExtra("isRestart", true);
        setResult(RESULT_OK, intent);
        this.finish();
    }

    private void validateSubmit() {
        Log.d(TAG, "validateSubmit");

        // The smiley is set to 5 in setupSmiley, so an untouched form submits a rating of 5.
        int rating = mSmileyRating.getSelectedSmiley().getRating();
        String subject = etSubject.getText().toString();
        String detail = etDetail.getText().toString();

        // All three checks run without an early return, so every empty field shows its error in
        // the same pass.
        Boolean isValid = true;

        // validation ask
        if (mAsk < 0) {
            // Making the field focusable lets the error popup show on a field that normally opens
            // a dialog on tap.
            etAsk.setFocusable(true);
            etAsk.setFocusableInTouchMode(true);
            etAsk.setError(getString(R.string.validation_cant_empty));
            isValid = false;
        } else {
            etAsk.setError(null);
        }

        // validation etSubject
        if (subject.isEmpty()) {
            etSubject.setFocusable(true);
            etSubject.setFocusableInTouchMode(true);
            etSubject.setError(getString(R.string.validation_cant_empty));
            isValid = false;
        } else {
            etSubject.setError(null);
        }

        // validation etDetail
        if (detail.isEmpty()) {
            etDetail.setFocusable(true);
            etDetail.setFocusableInTouchMode(true);
            etDetail.setError(getString(R.string.validation_cant_empty));
            isValid = false;
        } else {
            etDetail.setError(null);
        }

        // jika valid
        if (isValid) {
            try {
                // Needs mDataUser from initData; these values come from the stored user record,
                // not from the form.
                mData.put("company_id", mDataUser.getDataCompany().getCompanyId());
                mData.put("emp_id", mDataUser.getDataEmp().getEmpId());
                mData.put("emp_pin", mDataUser.getDataEmp().getEmpPin());
                mData.put("emp_name", mDataUser.getDataEmp().getEmpName());
                mData.put("emp_photo", mDataUser.getDataEmp().getEmpPhoto());
                mData.put("location_id", mDataUser.getDataEmp().getLocationId());
                mData.put("position_id", mDataUser.getDataEmp().getPositionId());
                mData.put("user_id", mDataUser.getUserId());
                mData.put("imei", mDataUser.getAppImei());
                // These are the strings last written by onConnected or onLocationChanged, so they
                // may predate this screen if no fix has arrived yet.
                String mLatitude = mPreferencesHelper.getLastLatitude();
                String mLongitude = mPreferencesHelper.getLastLongitude();
                mData.put("latitude", mLatitude);
                mData.put("longitude", mLongitude);

                mData.put("rating", rating);
                mData.put("confirm_publish", mAsk);
                mData.put("subject", subject);
                mData.put("detail", detail);
                mData.put("photo", mStrPhoto);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            Log.d(TAG, "data original => " + mData.length() + " fields");

            // Encoded
            String encodedData = Fin.encodeData(mData.toString());

            Log.d(TAG, "data encoded => length " + encodedData.length());

            processSubmit(encodedData);
        }
    }

    public boolean hasPermissions(Context context, String... permissions) {
        // Below Android M, or with a null context or array, the loop is skipped and the method
        // reports true.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M && context != null && permissions != null) {
            for (String permission : permissions) {
                if (ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        // Reached only when nothing is missing, so a true result always comes with a freshly built
        // and connecting client.
        buildGoogleApiClient();
        return true;
    }

    public void initToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        actionBar = getSupportActionBar();
        // The up button is handled in onOptionsItemSelected, which routes it to onBackPressed.
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setTitle(getString(R.string.feedback_title));
        Tools.systemBarLolipop(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        mPickSourceIntent = data;

        Log.d(TAG, "requestCode => " + requestCode);
        Log.d(TAG, "resultCode => " + resultCode);
        Log.d(TAG, "data => " + data);
        Log.d(TAG, "mPickSourceIntent => " + mPickSourceIntent);

        // CameraKit results are handled only on RESULT_OK; a cancelled camera screen falls through
        // to the EasyImage handler below.
        if (requestCode == CAMERAKIT_REQUEST && resultCode == RESULT_OK) {
            // act and order are read only for logging.
            String act = data.getStringExtra("act");
            int order = data.getIntExtra("order", 1);

            Log.d(TAG, "CAMERAKIT_REQUEST resultCode act => " + act);
            Log.d(TAG, "CAMERAKIT_REQUEST resultCode order => " + order);

            // The image bytes come from the static ResultHolder rather than from the intent; a
            // null array skips the photo handling.
            byte[] byteRawCameraKit = ResultHolder.getImage();
            if (byteRawCameraKit != null) {
                try {
                    Bitmap bm = Tools.getSampledBitmap(byteRawCameraKit);
                    // The sampled bitmap is saved to get a Uri, so the same sampling and rotation
                    // path as EasyImage photos can then read it.
                    Uri uri = Tools.getImageUri(getApplicationContext(), bm);

                    Log.d(TAG, "getImageUri => " + uri);

                    try {
                        Bitmap bitmap = SamplingAndRotationBitmap.handleSamplingAndRotationBitmap(FeedbackAddActivity.this, uri);
                        // As in onPhotosReturned, the preview and the encoded string are set only
                        // after the photo area was tapped.
                        if (mStatePickImage == 1) {
                            tvPhoto.setError(null);
                            Picasso.with(this).load(uri).into(imgPhoto);
                            mStrPhoto = Tools.encodeImageCustom(bitmap, 640, 100);
                            isShowLinearLayout(lytRemovePhoto, true);
                        }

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


        // Runs for every result, including CameraKit ones, and EasyImage acts on the results of
        // the chooser it opened.
        EasyImage.handleActivityResult(requestCode, resultCode, data, this, new DefaultCallback() {
            @Override
            public void onImagePickerError(Exception e, EasyImage.ImageSource source, int type) {
                e.printStackTrace();
            }

            @Override
            public void onImagesPicked(List<File> imageFiles, EasyImage.ImageSource source, int type) {
                Log.d(TAG, "imageFiles => " + imageFiles.toString());
                Log.d(TAG, "source => " + source.toString());
                Log.d(TAG, "type => " + type);

                onPhotosReturned(imageFiles);
            }

            @Override
            public void onCanceled(EasyImage.ImageSource source, int type) {
                if (source == EasyImage.ImageSource.CAMERA_IMAGE) {
                    // A cancelled camera capture can leave an empty file behind; it is deleted
                    // here.
                    File photoFile = EasyImage.lastlyTakenButCanceledPhoto(FeedbackAddActivity.this);
                    if (photoFile != null) photoFile.delete();
                }
            }
        });
    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {

        // Only when both location permissions are missing is the full list requested again with
        // code 1, whose result calls this method back through onRequestPermissionsResult.
        if ((ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) &&
                (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)) {
            ActivityCompat.requestPermissions(this, permissions, 1);
        } else {
            Log.d(TAG, "onConnected");

            // Uses the bounds from initData. Example: with no config overrides, updates come every
            // 30000 ms, no faster than every 10000 ms, and only after 10 meters of movement.
            locationRequest = new LocationRequest();
            locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
            locationRequest.setInterval(UPDATE_INTERVAL);
            locationRequest.setFastestInterval(FASTEST_INTERVAL);
            locationRequest.setSmallestDisplacement(DISPLACEMENT);

            // Null when the provider has no known fix yet; the stored coordinates are then left as
            // they were.
            lastLocation = LocationServices.FusedLocationApi.getLastLocation(googleApiClient);
            if (lastLocation != null) {
                Double latitude = lastLocation.getLatitude();
                Double longitude = lastLocation.getLongitude();
                Log.d(TAG, "latitude => " + latitude);
                Log.d(TAG, "longitude => " + longitude);
                // Stored as strings in preferences, which is where validateSubmit reads them.
                mPreferencesHelper.setLastLatitude(Double.toString(latitude));
                mPreferencesHelper.setLastLongitude(Double.toString(longitude));
            }

            // Updates need a connected client. They stop in onPause and resume in onResume, or
            // when onStart reconnects and this callback runs again.
            if (null != googleApiClient && googleApiClient.isConnected()) {
                LocationServices.FusedLocationApi.requestLocationUpdates(googleApiClient, locationRequest, this);
            }
        }
    }

    @Override
    public void onConnectionSuspended(int cause) {
        Log.d(TAG, "onConnectionSuspended");
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        Log.d(TAG, "onConnectionSuspended");
    }

    @Override
    public void onLocationChanged(Location location) {
        // Each fix overwrites the stored coordinates, so the submit carries the most recent one.
        lastLocation = location;
        if (lastLocation != null) {
            Double latitude = lastLocation.getLatitude();
            Double longitude = lastLocation.getLongitude();
            Log.d(TAG, "latitude => " + latitude);
            Log.d(TAG, "longitude => " + longitude);
            mPreferencesHelper.setLastLatitude(Double.toString(latitude));
            mPreferencesHelper.setLastLongitude(Double.toString(longitude));
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar's up arrow behaves like the back button; other items go to the
            // superclass.
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Stops updates while the screen is not in the foreground; onResume starts them again.
        // onStop then disconnects the client.
        if (googleApiClient != null) {
            if (googleApiClient.isConnected()) {
                LocationServices.FusedLocationApi.removeLocationUpdates(googleApiClient, FeedbackAddActivity.this);

            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Log.d(TAG, "onRequestPermissionsResult");
        Log.d(TAG, "requestCode => " + requestCode);
        Log.d(TAG, "permissions => " + permissions);
        Log.d(TAG, "grantResults => " + grantResults);

        // A legacy storage grant opens the chooser that the earlier tap could not open. For the
        // broad request, location setup reruns once a location permission is held.
        if (requestCode == LEGACY_EXTERNAL_STORAGE_PERMISSION_REQUEST_CODE) {
            // If request is cancelled, the result arrays are empty.
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                EasyImage.openChooserWithGallery(FeedbackAddActivity.this, getString(R.string.pick_source), 0);
            }
        } else if (requestCode == this.requestCode && googleApiClient != null && googleApiClient.isConnected()
                && (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)) {
            // onConnected does not read its Bundle, so passing null is enough to rerun the
            // location setup.
            onConnected(null);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // locationRequest exists only after onConnected ran with a location permission; before
        // that, onConnected itself starts the updates.
        if (googleApiClient != null && googleApiClient.isConnected() && locationRequest != null) {
            LocationServices.FusedLocationApi.requestLocationUpdates(googleApiClient, locationRequest, this);
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        if (googleApiClient != null) {
            // Paired with the disconnect in onStop; a successful connect calls onConnected again,
            // which restarts updates.
            googleApiClient.connect();
        }
    }

    @Override
    public void onStop() {

        // The disconnect runs before super.onStop, and only on a connected client.
        if (googleApiClient != null) {
            if (googleApiClient.isConnected()) {
                googleApiClient.disconnect();
            }
        }

        super.onStop();
    }

    /**
     * Each call disconnects any previous client, builds a new client, connects it and replaces the
     * field. The lifecycle methods act only on the current instance.
     */
    protected synchronized void buildGoogleApiClient() {
        if (googleApiClient != null) {
            googleApiClient.disconnect();
        }
        googleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();
        googleApiClient.connect();
    }


}
