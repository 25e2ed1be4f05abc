/*
 * Screen for adding an e-learning record. It prefills the e-learning name and id from the record
 * passed in the intent, then lets the user pick a date, a front photo, an additional photo and a
 * note, and posts them as one encoded multipart parameter to the elearning/store endpoint,
 * finishing with RESULT_OK on success. Photos come either from the EasyImage chooser or from
 * CamerakitActivity, depending on a camera whitelist check, and mStatePickImage, set by the tapped
 * slot, decides which slot a returned image fills. A Google API client runs alongside and stores
 * each fused location in PreferencesHelper, and validateSubmit later reads those stored
 * coordinates into the payload.
 */
package com.zalmedor.io.ui.modules.add.elearning;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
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
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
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
import com.zalmedor.io.data.model.ElearningRecordsData;
import com.zalmedor.io.ui.base.BaseActivity;
import com.zalmedor.io.ui.fragment.FragmentDialogDate;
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
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.mikhaellopez.circularimageview.CircularImageView;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import pl.aprilapps.easyphotopicker.DefaultCallback;
import pl.aprilapps.easyphotopicker.EasyImage;

public class ElearningAddActivity extends BaseActivity implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, LocationListener {

    /**
     * Bundle key under which onSaveInstanceState saves the photos list and setupEasyImage reads it
     * back after recreation.
     */
    private static final String PHOTOS_KEY = "easy_image_photos_list";
    private static final String TAG = ElearningAddActivity.class.getSimpleName();
    /**
     * Extra key that navigate uses to put the record into the intent and initData uses to read it
     * back.
     */
    public static String KEY_DATA = "KEY_DATA";
    /**
     * Request code for the full requiredPermissions prompt made by onCreate and onConnected;
     * onRequestPermissionsResult reruns location setup for this code once fine or coarse location
     * is held.
     */
    final int permissionRequestCode = 1;
    /**
     * Request code for the write-storage prompt made before the EasyImage chooser on API levels
     * below 29; its grant opens the chooser from onRequestPermissionsResult.
     */
    private static final int LEGACY_EXTERNAL_STORAGE_PERMISSION_REQUEST_CODE = 456;
    private static final String[] LEGACY_WRITE_PERMISSIONS = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };
    /**
     * Location request defaults, in milliseconds for the two intervals and meters for the
     * displacement. initData can only lower them, because it keeps the smaller of each default and
     * remote value: a config interval of 60000 keeps 30000, while 5000 replaces it.
     */
    private int UPDATE_INTERVAL = 30000;
    private int FASTEST_INTERVAL = 10000;
    private int DISPLACEMENT = 10;
    private static final int BROWSE_REQUEST = 1;
    /**
     * Request code for CamerakitActivity; only a RESULT_OK under this code makes onActivityResult
     * read the captured bytes from ResultHolder.
     */
    private static final int CAMERAKIT_REQUEST = 2;
    private BottomNavigationView navigation;
    GoogleApiClient googleApiClient;
    Location lastLocation;
    LocationRequest locationRequest;
    ProgressDialog loadingDialog;
    protected RecyclerView recyclerView;
    private PreferencesHelper mPreferencesHelper;
    private ActionBar actionBar;
    private Toolbar toolbar;
    private AppBarLayout appBarLayout;
    private DataUser mDataUser;
    /**
     * Payload built by validateSubmit. JSONObject.put replaces an existing key, so a repeated
     * submit overwrites the earlier values instead of adding to them.
     */
    private JSONObject mData = new JSONObject();
    /**
     * Requirement flags read by validateSubmit; a field is checked for emptiness only when its
     * flag equals 1.
     */
    private int mFrontPhotoRequired = 0;
    private int mAdditionalPhotoRequired = 0;
    private int mNoteRequired = 0;
    /**
     * Target slot for the next returned image: 1 is the front photo, 2 the additional one. The
     * slot click listeners set it before changePhoto, and both image paths read it when the result
     * arrives; any other value fills neither slot.
     */
    private int mStatePickImage = 0;
    /**
     * Encoded photo strings sent as front_photo and additional_photo. An empty string means no
     * photo, which is the start state and the state the remove buttons restore.
     */
    private String mStrFrontPhoto = "";
    private String mStrAdditionalPhoto = "";
    /**
     * Date as sent to the server, in yyyy-MM-dd. It stays empty until the calendar dialog returns,
     * and validateSubmit refuses to submit while it is empty.
     */
    private String mDate = "";
    private int mElarningId = 0;
    private LinearLayout lytFrontPhoto, lytAdditionalPhoto;
    private LinearLayout lytRemoveFrontPhoto, lytRemoveAdditionalPhoto;
    private CircularImageView imgFrontPhoto, imgAdditionalPhoto;
    private TextView tvFrontPhoto, tvAdditionalPhoto;
    private EditText etElearning, etElearningDate, etNote;
    private MaterialRippleLayout btnSubmit;
    private MaterialRippleLayout btnRemoveFrontPhoto;
    private MaterialRippleLayout btnRemoveAdditionalPhoto;
    private LinearLayout lytElearningDate;
    private ImagesAdapter imagesAdapter;
    private ElearningRecordsData mDatas;
    private FragmentManager fragmentManager;
    private FragmentTransaction transaction;
    /**
     * Result intent of the most recent onActivityResult. The EasyImage callback accepts a pick
     * only when this is null, alongside a camera source.
     */
    private Intent mPickSourceIntent = null;
    /**
     * Files returned through EasyImage, shown in the recycler view and saved across recreation.
     */
    private ArrayList<File> photos = new ArrayList<>();
    /**
     * Permissions that hasPermissions checks and that onCreate and onConnected request together in
     * one prompt.
     */
    final String[] requiredPermissions = new String[]{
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
     * Opens a photo source for one slot. When the whitelist check passes, the EasyImage chooser
     * opens; below API 29 without write-storage permission it asks for that permission first, and
     * the chooser then opens from onRequestPermissionsResult only after a grant. Otherwise
     * CamerakitActivity starts with act and order as given (front passes 1,1, additional 2,0), and
     * its result comes back through onActivityResult under CAMERAKIT_REQUEST.
     */
    private void changePhoto(int act, int order) {
        Log.d(TAG, "changePhoto");
        String frcCameraWhiteList = mPreferencesHelper.getFrcCameraWhitelist();
        boolean checkCamera = Tools.checkCameraWhitelistV2(frcCameraWhiteList);
        Log.d(TAG, "check => " + checkCamera);
        if (checkCamera) {
            Log.d(TAG, "open EasyImage");
            if (isLegacyExternalStoragePermissionRequired()) {
                requestLegacyWriteExternalStoragePermission();
            } else {
                EasyImage.openChooserWithGallery(ElearningAddActivity.this, getString(R.string.pick_source), 0);
            }
        } else {
            Log.d(TAG, "open CameraKit");
            CamerakitActivity.navigate(this, CAMERAKIT_REQUEST, act, order);
        }
    }

    /**
     * Closes the calendar dialog. It returns false when showDialogDate has never run, so
     * fragmentManager is null, or when the manager holds no fragments. Otherwise it queues one pop
     * per current back stack entry and detaches the first listed fragment with the dialog
     * animation, then returns true.
     */
    private boolean dismissFragment() {
        if (fragmentManager == null) return false;
        List<Fragment> fragments = fragmentManager.getFragments();
        if (fragments != null && fragments.size() != 0) {
            for (int i = 0; i < fragmentManager.getBackStackEntryCount(); i++) {
                fragmentManager.popBackStack();
            }
            transaction = fragmentManager.beginTransaction();
            transaction.setCustomAnimations(R.anim.anim_dialog_in, R.anim.anim_dialog_out);
            transaction.detach(fragments.get(0)).commit();
            return true;
        }
        return false;
    }

    /**
     * Binds the views and wires every listener. Both remove rows start hidden and appear only once
     * a photo fills their slot. setupEasyImage must run here because onPhotosReturned uses the
     * adapter and recycler view it creates, and setupDatas runs after the fields are bound so it
     * can fill the name.
     */
    private void initComponent(Bundle savedInstanceState) {
        DialogFactory dialogFactory = new DialogFactory();
        loadingDialog = dialogFactory.createProgressDialog(this, getString(R.string.loading));
        lytFrontPhoto = (LinearLayout) findViewById(R.id.lyt_front_photo);
        lytAdditionalPhoto = (LinearLayout) findViewById(R.id.lyt_additional_photo);
        lytRemoveFrontPhoto = (LinearLayout) findViewById(R.id.lyt_remove_front_photo);
        lytRemoveAdditionalPhoto = (LinearLayout) findViewById(R.id.lyt_remove_additional_photo);
        etElearning = (EditText) findViewById(R.id.et_elearning);
        etElearningDate = (EditText) findViewById(R.id.et_elearning_date);
        etNote = (EditText) findViewById(R.id.et_note);
        btnSubmit = (MaterialRippleLayout) findViewById(R.id.btn_submit);
        btnRemoveFrontPhoto = (MaterialRippleLayout) findViewById(R.id.btn_remove_front_photo);
        btnRemoveAdditionalPhoto = (MaterialRippleLayout) findViewById(R.id.btn_remove_additional_photo);
        tvFrontPhoto = (TextView) findViewById(R.id.tv_front_photo);
        tvAdditionalPhoto = (TextView) findViewById(R.id.tv_additional_photo);
        imgFrontPhoto = (CircularImageView) findViewById(R.id.img_front_photo);
        imgAdditionalPhoto = (CircularImageView) findViewById(R.id.img_additional_photo);
        isShowLinearLayout(lytRemoveFrontPhoto, false);
        isShowLinearLayout(lytRemoveAdditionalPhoto, false);
        setupEasyImage(savedInstanceState);
        setupFrontPhoto();
        setupAdditionalPhoto();
        setupRemoveFrontPhoto();
        setupRemoveAdditionalPhoto();
        setupEditTextElearningDate();
        setupButtonSubmit();
        setupDatas();
    }

    /**
     * Loads the record passed in the intent, then the user and the remote location config. Any
     * exception skips every line after it. For example, a missing config key leaves the defaults.
     */
    private void initData() {
        // Read outside the try block. A missing extra leaves mDatas null, and setupDatas then
        // catches the resulting exception, leaving the id at 0.
        mDatas = (ElearningRecordsData) getIntent().getSerializableExtra(KEY_DATA);
        try {
            mPreferencesHelper = new PreferencesHelper(getApplicationContext());
            mDataUser = Fin.getDataUser(mPreferencesHelper);

            String frcConfig = mPreferencesHelper.getFrcConfig();
            // A malformed stored config string throws here, and the catch below leaves all three
            // location defaults unchanged.
            JSONObject jsonObjectFrcConfig = new JSONObject(frcConfig);

            Log.d(TAG, "jsonObjectFrcConfig => " + jsonObjectFrcConfig);
            Log.d(TAG, "UPDATE_INTERVAL => " + UPDATE_INTERVAL);
            Log.d(TAG, "FASTEST_INTERVAL => " + FASTEST_INTERVAL);
            Log.d(TAG, "DISPLACEMENT => " + DISPLACEMENT);
            Log.d(TAG, "##############################");

            // All three values are read before any assignment, so a missing or non-numeric key
            // throws before any field changes; either all three limits apply or none does.
            int updateInterval = jsonObjectFrcConfig.getInt("location_request_update_interval");
            int fastestInterval = jsonObjectFrcConfig.getInt("location_request_fastest_interval");
            int displacement = jsonObjectFrcConfig.getInt("location_request_displacement");

            // Each assignment keeps the smaller value: a remote update interval of 15000 against
            // the default 30000 gives 15000, while 45000 leaves 30000.
            UPDATE_INTERVAL = updateInterval < UPDATE_INTERVAL ? updateInterval : UPDATE_INTERVAL;
            FASTEST_INTERVAL = fastestInterval < FASTEST_INTERVAL ? fastestInterval : FASTEST_INTERVAL;
            DISPLACEMENT = displacement < DISPLACEMENT ? displacement : DISPLACEMENT;

            Log.d(TAG, "UPDATE_INTERVAL 2 => " + UPDATE_INTERVAL);
            Log.d(TAG, "FASTEST_INTERVAL 2 => " + FASTEST_INTERVAL);
            Log.d(TAG, "DISPLACEMENT 2 => " + DISPLACEMENT);
            Log.d(TAG, "##############################");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * True only below API 29 when write storage is not yet granted. From API 29 on, the chooser
     * opens without asking.
     */
    private boolean isLegacyExternalStoragePermissionRequired() {
        boolean isLegacyExternalPermissionGiven = (ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
        ) == PackageManager.PERMISSION_GRANTED);
        return (Build.VERSION.SDK_INT < 29) && !isLegacyExternalPermissionGiven;
    }

    /**
     * Starts this screen for a result; the caller receives RESULT_OK with an empty intent only
     * after the server reports success.
     */
    public static void navigate(Activity activity, ElearningRecordsData mDatas, int requestCode) {
        Intent intent = new Intent(activity, ElearningAddActivity.class);
        intent.putExtra(KEY_DATA, mDatas);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Appends every returned file to the list and scrolls to the last one, but decodes and encodes
     * only the first file into the current slot. Multiple picking is turned off in setupEasyImage,
     * so the chooser returns one file per pick.
     */
    private void onPhotosReturned(List<File> returnedPhotos) {
        photos.addAll(returnedPhotos);
        imagesAdapter.notifyDataSetChanged();
        recyclerView.scrollToPosition(photos.size() - 1);
        File outputFile = new File(returnedPhotos.get(0).getPath());
        Uri imageUri = Uri.fromFile(outputFile);
        try {
            // The rotated, sampled bitmap is what gets encoded, while Picasso shows the original
            // file. An IOException here leaves the slot string and its preview unchanged.
            Bitmap bitmap = SamplingAndRotationBitmap.handleSamplingAndRotationBitmap(this, imageUri);

            // Clears any error that validateSubmit placed on the slot label and shows the slot's
            // remove row so the photo can be cleared again.
            if (mStatePickImage == 1) {
                tvFrontPhoto.setError(null);
                Picasso.with(this)
                        .load(outputFile)
                        .into(imgFrontPhoto);
                mStrFrontPhoto = Tools.encodeImage(bitmap);
                isShowLinearLayout(lytRemoveFrontPhoto, true);
            } else if (mStatePickImage == 2) {
                tvAdditionalPhoto.setError(null);
                Picasso.with(this)
                        .load(outputFile)
                        .into(imgAdditionalPhoto);
                mStrAdditionalPhoto = Tools.encodeImage(bitmap);
                isShowLinearLayout(lytRemoveAdditionalPhoto, true);
            }
        } catch (IOException e) {
            e.printStackTrace();
            Log.d(TAG, "onPhotosReturned printStackTrace => " + e.toString());
        }
    }

    /**
     * Posts the encoded payload as the multipart parameter data to Fin.ENDPOINT_API plus
     * elearning/store. The progress dialog opened here is closed by showSuccessfulElearning on
     * success and by showError on failure, except for the logout code.
     */
    private void processElearning(String data) {
        Log.d(TAG, "processSubmitElearning");
        showProgressDialog(loadingDialog);
        AndroidNetworking.upload(Fin.ENDPOINT_API + "elearning/store")
                .addMultipartParameter("data", data)
                .setTag("processElearning")
                .setPriority(Priority.HIGH)
                .build()
                .setUploadProgressListener(new UploadProgressListener() {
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
                            // success true finishes the screen with RESULT_OK; false reports the
                            // server's error_code. A missing success or error_code key lands in
                            // the catch and is reported as IO_APK_2, and a network or HTTP failure
                            // as IO_APK_1.
                            Boolean success = response.getBoolean("success");
                            if (success) {
                                showSuccessfulElearning(response);
                            } else {
                                String errorCode = response.getString("error_code");
                                showError(errorCode);
                            }
                        } catch (JSONException e) {
                            showError("IO_APK_2");
                        }
                    }

                    @Override
                    public void onError(ANError anError) {
                        showError("IO_APK_1");
                        Log.d(TAG, "response error => " + anError.getResponse());
                    }
                });
    }

    /**
     * The answer arrives in onRequestPermissionsResult under
     * LEGACY_EXTERNAL_STORAGE_PERMISSION_REQUEST_CODE, which opens the chooser only if the first
     * result is a grant.
     */
    private void requestLegacyWriteExternalStoragePermission() {
        ActivityCompat.requestPermissions(
                this,
                LEGACY_WRITE_PERMISSIONS,
                LEGACY_EXTERNAL_STORAGE_PERMISSION_REQUEST_CODE
        );
    }

    /**
     * Sets the target slot to 2 before changePhoto, so the result from either image path fills the
     * additional photo.
     */
    private void setupAdditionalPhoto() {
        lytAdditionalPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "lytAdditionalPhoto clicked");
                mStatePickImage = 2;
                changePhoto(2, 0);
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
     * Copies the passed record's name into the read-only display field and its id into mElarningId
     * for the payload. With no record, the exception is caught, the name stays blank and
     * elearning_id is sent as 0.
     */
    private void setupDatas() {
        try {
            int elearningId = mDatas.getElearningId();
            String elearningName = mDatas.getElearningName();
            etElearning.setText(elearningName);
            mElarningId = elearningId;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Restores the saved photos list before the adapter is built with it, then sets up the list
     * view. EasyImage is set to a named folder, to copy both taken and picked images to the public
     * gallery, and to single selection.
     */
    private void setupEasyImage(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            photos = (ArrayList<File>) savedInstanceState.getSerializable(PHOTOS_KEY);
        }

        recyclerView = (RecyclerView) findViewById(R.id.rv_easyimage);
        imagesAdapter = new ImagesAdapter(this, photos);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(imagesAdapter);

        EasyImage.configuration(this)
                .setImagesFolderName("Zalmedor.IO")
                .setCopyTakenPhotosToPublicGalleryAppFolder(true)
                .setCopyPickedImagesToPublicGalleryAppFolder(true)
                .setAllowMultiplePickInGallery(false);
    }

    /**
     * Tapping the date field opens the calendar dialog; the field's text is set only from that
     * dialog's result.
     */
    private void setupEditTextElearningDate() {
        etElearningDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "etElearningDate clicked");
                showDialogDate();
            }
        });
    }

    /**
     * Sets the target slot to 1 before changePhoto, so the returned image fills the front photo.
     */
    private void setupFrontPhoto() {
        lytFrontPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "lytFrontPhoto clicked");
                mStatePickImage = 1;
                changePhoto(1, 1);
            }
        });
    }

    /**
     * Clears the encoded string, so validateSubmit treats the slot as empty and the payload sends
     * an empty additional_photo. It also restores the placeholder and white border and hides the
     * remove row; the file stays in the photos list.
     */
    private void setupRemoveAdditionalPhoto() {
        btnRemoveAdditionalPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "btnRemoveAdditionalPhoto clicked");
                mStrAdditionalPhoto = "";
                imgAdditionalPhoto.setImageResource(R.drawable.avatar_additional_photo);
                imgAdditionalPhoto.setBorderColor(getResources().getColor(R.color.white));
                isShowLinearLayout(lytRemoveAdditionalPhoto, false);
            }
        });
    }

    /**
     * Same reset as the additional slot, for the front photo with its own placeholder.
     */
    private void setupRemoveFrontPhoto() {
        btnRemoveFrontPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "btnRemoveFrontPhoto clicked");
                mStrFrontPhoto = "";
                imgFrontPhoto.setImageResource(R.drawable.avatar_general);
                imgFrontPhoto.setBorderColor(getResources().getColor(R.color.white));
                isShowLinearLayout(lytRemoveFrontPhoto, false);
            }
        });
    }

    private void showDialogDate() {
        // Clears the whole back stack immediately before adding, so only one calendar dialog is on
        // screen at a time.
        fragmentManager = getSupportFragmentManager();
        fragmentManager.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);

        final FragmentDialogDate calendarFragment = new FragmentDialogDate();
        calendarFragment.setTitle(getString(R.string.choose_date));
        // Request code 0 here is the value that sendResult checks before accepting a date.
        calendarFragment.setRequestCode(0);
        calendarFragment.setType(3);
        calendarFragment.setMode(3);
        calendarFragment.setLastDateMinus(0);
        calendarFragment.setNextDatePlus(365);
        calendarFragment.setSelectedToday(false);

        transaction = fragmentManager.beginTransaction();
        transaction.setCustomAnimations(R.anim.anim_dialog_in, R.anim.anim_dialog_out);
        // Added over android.R.id.content with a back stack entry, which dismissFragment later
        // pops.
        transaction.add(android.R.id.content, calendarFragment).addToBackStack(null).commit();

        calendarFragment.setOnCallbackResult(new FragmentDialogDate.CallbackResult() {

            @Override
            public void sendResult(int requestCode, Date date) {
                if (requestCode == 0) {
                    // The server receives the yyyy-MM-dd form held in mDate, while the field shows
                    // the same date as dd MMM yyyy; setting both together keeps validation and
                    // display in step.
                    mDate = Tools.getFormattedDate(date, "yyyy-MM-dd");
                    String dateEdittext = Tools.getFormattedDate(date, "dd MMM yyyy");
                    etElearningDate.setError(null);
                    etElearningDate.setText(dateEdittext);
                }
            }
        });

        // A dismiss from the dialog pops the back stack and detaches the fragment through
        // dismissFragment.
        calendarFragment.setOnCallbackDismiss(new FragmentDialogDate.CallbackDismiss() {

            @Override
            public void dismiss() {
                dismissFragment();
            }
        });
    }

    /**
     * The error code IO_SER_99 logs the user out locally and does not stop the progress dialog
     * here. Any other code shows the message looked up for that code and then stops the dialog.
     */
    private void showError(String errorCode) {
        Log.d(TAG, "showError");
        if (errorCode.equals("IO_SER_99")) {
            baseAutoLogoutLocal(mPreferencesHelper);
        } else {
            AlerterHelper.showError(this, ZalmedorApplication.getInstance().getMessage(errorCode));
            stopProgressDialog(ElearningAddActivity.this, loadingDialog);
        }
    }

    /**
     * The response body is not read. The screen closes the dialog, returns RESULT_OK with an empty
     * intent and finishes.
     */
    private void showSuccessfulElearning(JSONObject response) {
        Log.d(TAG, "showSuccessfulElearning");
        stopProgressDialog(ElearningAddActivity.this, loadingDialog);
        Intent intent = new Intent();
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Checks every field without stopping at the first failure, so every empty field shows its
     * error at once. The date is always required, while photos and note are required only when
     * their flags are 1. Only when all checks pass does it build the payload, encode it and post
     * it.
     */
    private void validateSubmit() {
        Log.d(TAG, "validateSubmit");
        String note = etNote.getText().toString();

        boolean cancel = false;

        if (mFrontPhotoRequired == 1) {
            if (mStrFrontPhoto.isEmpty()) {
                tvFrontPhoto.setFocusable(true);
                tvFrontPhoto.setFocusableInTouchMode(true);
                tvFrontPhoto.setError(getString(R.string.validation_cant_empty));
                cancel = true;
            } else {
                tvFrontPhoto.setError(null);
            }
        }

        if (mAdditionalPhotoRequired == 1) {
            if (mStrAdditionalPhoto.isEmpty()) {
                tvAdditionalPhoto.setFocusable(true);
                tvAdditionalPhoto.setFocusableInTouchMode(true);
                tvAdditionalPhoto.setError(getString(R.string.validation_cant_empty));
                cancel = true;
            } else {
                tvAdditionalPhoto.setError(null);
            }
        }

        if (mDate.isEmpty()) {
            etElearningDate.setFocusable(true);
            etElearningDate.setFocusableInTouchMode(true);
            etElearningDate.setError(getString(R.string.validation_cant_empty));
            cancel = true;
        } else {
            etElearningDate.setError(null);
        }

        if (mNoteRequired == 1) {
            if (note.isEmpty()) {
                etNote.setFocusable(true);
                etNote.setFocusableInTouchMode(true);
                etNote.setError(getString(R.string.validation_cant_empty));
                cancel = true;
            } else {
                etNote.setError(null);
            }
        }

        if (cancel) {
            return;
        }

        // Fills the payload from the stored user. A JSONException stops filling at that key, but
        // the request below is still encoded and sent with whatever was put.
        try {
            mData.put("company_id", mDataUser.getDataCompany().getCompanyId());
            mData.put("emp_id", mDataUser.getDataEmp().getEmpId());
            mData.put("emp_pin", mDataUser.getDataEmp().getEmpPin());
            mData.put("emp_name", mDataUser.getDataEmp().getEmpName());
            mData.put("emp_photo", mDataUser.getDataEmp().getEmpPhoto());
            mData.put("location_id", mDataUser.getDataEmp().getLocationId());
            mData.put("position_id", mDataUser.getDataEmp().getPositionId());
            mData.put("user_id", mDataUser.getUserId());
            mData.put("imei", mDataUser.getAppImei());
            // Coordinates come from the last values written by onConnected or onLocationChanged,
            // not from a fresh reading at submit time.
            mData.put("latitude", mPreferencesHelper.getLastLatitude());
            mData.put("longitude", mPreferencesHelper.getLastLongitude());
            mData.put("front_photo", mStrFrontPhoto);
            mData.put("additional_photo", mStrAdditionalPhoto);
            mData.put("elearning_id", mElarningId);
            mData.put("date", mDate);
            mData.put("note", note);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // length counts keys, not characters: 16 after a full fill, fewer if any value was null,
        // since put with a null value removes the key.
        Log.d(TAG, "data original length => " + mData.length());
        // The whole JSON text passes through Fin.encodeData, and that result is the only field
        // sent.
        String data = Fin.encodeData(mData.toString());
        Log.d(TAG, "data encoded => length " + data.length());

        processElearning(data);
    }

    /**
     * On API 23 and above with non-null arguments, it returns false at the first permission not
     * granted; below API 23, or with a null argument, the check is skipped. A true return also
     * rebuilds and connects the location client first, while a false return builds nothing.
     */
    public boolean hasPermissions(Context context, String... permissions) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && context != null && permissions != null) {
            for (String permission : permissions) {
                if (ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        buildGoogleApiClient();
        return true;
    }

    /**
     * The up arrow enabled here is handled in onOptionsItemSelected, which routes
     * android.R.id.home to onBackPressed.
     */
    public void initToolbar() {
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setTitle(getString(R.string.add_elearning));
        Tools.systemBarLolipop(this);
    }

    @Override
    protected void onActivityResult(final int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Stored before anything else so the EasyImage callback below can check whether this
        // result carried an intent.
        mPickSourceIntent = data;

        Log.d(TAG, "requestCode => " + requestCode);
        Log.d(TAG, "resultCode => " + resultCode);
        Log.d(TAG, "data => " + data);
        Log.d(TAG, "mPickSourceIntent => " + mPickSourceIntent);

        if (requestCode == CAMERAKIT_REQUEST && resultCode == RESULT_OK) {
            String act = data.getStringExtra("act");
            // act and order echo what changePhoto passed, but they are only logged; the target
            // slot still comes from mStatePickImage.
            int order = data.getIntExtra("order", 1);

            Log.d(TAG, "CAMERAKIT_REQUEST resultCode act => " + act);
            Log.d(TAG, "CAMERAKIT_REQUEST resultCode order => " + order);

            // Captured bytes are held in ResultHolder rather than the intent; null bytes skip the
            // CameraKit branch entirely.
            byte[] image = ResultHolder.getImage();

            if (image != null) {
                try {
                    // The bytes are sampled into a bitmap and written out through
                    // Tools.getImageUri to get a Uri, which is then decoded again with rotation
                    // handling before encoding, mirroring the EasyImage path.
                    Bitmap imgf = Tools.getSampledBitmap(image);
                    Uri imageUri = Tools.getImageUri(getApplicationContext(), imgf);
                    Log.d(TAG, "getImageUri => " + imageUri);

                    try {
                        Bitmap bitmap = SamplingAndRotationBitmap.handleSamplingAndRotationBitmap(this, imageUri);

                        if (mStatePickImage == 1) {
                            tvFrontPhoto.setError(null);
                            Picasso.with(this)
                                    .load(imageUri)
                                    .into(imgFrontPhoto);
                            mStrFrontPhoto = Tools.encodeImage(bitmap);
                            isShowLinearLayout(lytRemoveFrontPhoto, true);
                        } else if (mStatePickImage == 2) {
                            tvAdditionalPhoto.setError(null);
                            Picasso.with(this)
                                    .load(imageUri)
                                    .into(imgAdditionalPhoto);
                            mStrAdditionalPhoto = Tools.encodeImage(bitmap);
                            isShowLinearLayout(lytRemoveAdditionalPhoto, true);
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

        // Every result is also passed to EasyImage, including CameraKit ones, and its callbacks
        // decide what to do with images it recognises.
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
                // A pick is accepted only when the source name is CAMERA or CAMERA_IMAGE and the
                // result carried no intent; gallery picks and any other source get a camera-only
                // warning and fill no slot.
                if ((source.toString().equals("CAMERA") || source.toString().equals("CAMERA_IMAGE")) && mPickSourceIntent == null) {
                    onPhotosReturned(imageFiles);
                } else {
                    AlerterHelper.showWarning(ElearningAddActivity.this, getString(R.string.pick_from_camera_only));
                }
            }

            @Override
            public void onCanceled(EasyImage.ImageSource source, int type) {
                // A canceled camera capture can leave its file behind, so it is deleted here.
                if (source == EasyImage.ImageSource.CAMERA_IMAGE) {
                    File photoFile = EasyImage.lastlyTakenButCanceledPhoto(ElearningAddActivity.this);
                    if (photoFile != null) photoFile.delete();
                }
            }
        });
    }

    /**
     * Without either fine or coarse location it requests the full permission list, and
     * onRequestPermissionsResult calls back here with null once one is granted. With either one it
     * builds the request from the current limits, stores the last known location, and subscribes
     * this activity to updates.
     */
    @Override
    public void onConnected(Bundle bundle) {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, requiredPermissions, permissionRequestCode);
        } else {
            Log.d(TAG, "onConnected");
            locationRequest = new LocationRequest();
            locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
            locationRequest
                    .setInterval(UPDATE_INTERVAL)
                    .setFastestInterval(FASTEST_INTERVAL)
                    .setSmallestDisplacement(DISPLACEMENT);

            // getLastLocation can return null, for example before any fix; the stored coordinates
            // then stay as they were.
            lastLocation = LocationServices.FusedLocationApi.getLastLocation(googleApiClient);
            if (lastLocation != null) {
                Double latitude = lastLocation.getLatitude();
                Double longitude = lastLocation.getLongitude();
                Log.d(TAG, "latitude => " + latitude);
                Log.d(TAG, "longitude => " + longitude);

                mPreferencesHelper.setLastLatitude(Double.toString(latitude));
                mPreferencesHelper.setLastLongitude(Double.toString(longitude));
            }

            // The client is checked again here because requestLocationUpdates needs a connected
            // client.
            if (googleApiClient == null || !googleApiClient.isConnected()) {
                return;
            }

            LocationServices.FusedLocationApi.requestLocationUpdates(googleApiClient, locationRequest, this);
        }
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        Log.d(TAG, "onConnectionSuspended");
    }

    @Override
    public void onConnectionSuspended(int i) {
        Log.d(TAG, "onConnectionSuspended");
    }

    /**
     * Injection runs before setContentView and the init calls. initData must precede
     * initComponent, since the photo flow and setupDatas use the helper and record it loads. The
     * final buildGoogleApiClient disconnects any client that hasPermissions built and connects a
     * new one.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activityComponent().inject(this);
        setContentView(R.layout.activity_add_elearning);

        if (!hasPermissions(this, requiredPermissions)) {
            ActivityCompat.requestPermissions(this, requiredPermissions, permissionRequestCode);
        }

        if (googleApiClient != null && googleApiClient.isConnected()) {
            LocationServices.FusedLocationApi.removeLocationUpdates(googleApiClient, this);
        }

        initData();
        initToolbar();
        initComponent(savedInstanceState);
        buildGoogleApiClient();
    }

    @Override
    protected void onDestroy() {
        // Drops the EasyImage configuration set in setupEasyImage when the screen is destroyed.
        EasyImage.clearConfiguration(this);
        super.onDestroy();
    }

    /**
     * Each update overwrites the stored coordinates that validateSubmit reads at submit time.
     */
    @Override
    public void onLocationChanged(Location location) {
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
        final int itemId_ = item.getItemId();
        switch (itemId_) {
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Stops updates while paused. They are requested again in onResume, or in onConnected
        // after the next connect.
        if (googleApiClient != null && googleApiClient.isConnected()) {
            LocationServices.FusedLocationApi.removeLocationUpdates(googleApiClient, this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // locationRequest exists only after onConnected has run its granted branch once, so before
        // that nothing is re-subscribed here.
        if (googleApiClient != null && googleApiClient.isConnected() && locationRequest != null) {
            LocationServices.FusedLocationApi.requestLocationUpdates(googleApiClient, locationRequest, this);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        Log.d(TAG, "onRequestPermissionsResult");
        Log.d(TAG, "requestCode => " + requestCode);
        Log.d(TAG, "permissions => " + permissions);
        Log.d(TAG, "grantResults => " + grantResults);
        // For permissionRequestCode, location setup reruns once a location permission is held.
        if (requestCode == permissionRequestCode && googleApiClient != null && googleApiClient.isConnected()
                && (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)) {
            onConnected(null);
        }
        // Everything below applies only to the legacy storage prompt. Only the first result is
        // checked because that prompt asks for a single permission.
        if (requestCode != LEGACY_EXTERNAL_STORAGE_PERMISSION_REQUEST_CODE) return;

        if (grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            EasyImage.openChooserWithGallery(ElearningAddActivity.this, getString(R.string.pick_source), 0);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (googleApiClient != null) {
            googleApiClient.connect();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the photos list so setupEasyImage can restore it after recreation.
        outState.putSerializable(PHOTOS_KEY, photos);
    }

    /**
     * Disconnecting on stop also ends the location updates until onStart connects again.
     */
    @Override
    public void onStop() {
        if (googleApiClient != null && googleApiClient.isConnected()) {
            googleApiClient.disconnect();
        }

        super.onStop();
    }

    /**
     * Disconnects any previous client so only the newest stays connected, then registers this
     * activity for connection and failure callbacks and starts connecting. connect returns at
     * once, and onConnected arrives later.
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
