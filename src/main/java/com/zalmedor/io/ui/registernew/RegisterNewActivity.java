/*
 * Runs a sign-up form for a new company account. On start it asks for permissions, reads a device
 * identifier, loads the province list and wires up the form fields. Picking a province loads the
 * matching city list, and the photo comes either from EasyImage or from CamerakitActivity,
 * becoming a Base64-style string in mStrPhoto through Tools.encodeImageCustom. On submit,
 * validateCreateAccount checks every field, builds a JSON payload, encodes it with Fin.encodeData
 * and posts it to login/register; success opens RegisterNewSuccessActivity. Every network call
 * shows mProgressDialog first and relies on the success or showError handler to stop it, and
 * mDestroyed keeps late error callbacks from touching a destroyed screen.
 */
package com.zalmedor.io.ui.registernew;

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
import android.telephony.TelephonyManager;
import android.util.Log;
import android.util.Patterns;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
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
import com.balysv.materialripple.MaterialRippleLayout;
import com.zalmedor.io.ZalmedorApplication;
import com.zalmedor.io.R;
import com.zalmedor.io.data.local.PreferencesHelper;
import com.zalmedor.io.data.model.WilayahData;
import com.zalmedor.io.ui.base.BaseActivity;
import com.zalmedor.io.ui.fragment.FragmentDialogWilayah;
import com.zalmedor.io.ui.modules.attendance.ImagesAdapter;
import com.zalmedor.io.ui.modules.camerakit.CamerakitActivity;
import com.zalmedor.io.ui.modules.camerakit.ResultHolder;
import com.zalmedor.io.util.AlerterHelper;
import com.zalmedor.io.util.DialogFactory;
import com.zalmedor.io.util.Fin;
import com.zalmedor.io.util.SamplingAndRotationBitmap;
import com.zalmedor.io.util.Tools;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mikhaellopez.circularimageview.CircularImageView;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pl.aprilapps.easyphotopicker.DefaultCallback;
import pl.aprilapps.easyphotopicker.EasyImage;

public class RegisterNewActivity extends BaseActivity {

    /**
     * Log tag for every message in this activity, taken from the simple class name.
     */
    private static final String TAG = RegisterNewActivity.class.getSimpleName();

    /**
     * Request code for the READ_PHONE_STATE prompt. onRequestPermissionsResult checks it to tell
     * that prompt from the bulk permission request and the legacy storage request.
     */
    private static final int PERMISSIONS_REQUEST_READ_PHONE_STATE = 999;
    /**
     * Bundle key under which onSaveInstanceState stores the picked-photo list and setupEasyImage
     * restores it.
     */
    private static final String PHOTOS_KEY = "easy_image_photos_list";

    /**
     * Request code passed to CamerakitActivity.navigate; onActivityResult reads the captured image
     * only when this code comes back with RESULT_OK.
     */
    private static final int CAMERAKIT_REQUEST = 1;

    /**
     * Request code for the WRITE_EXTERNAL_STORAGE prompt that changePhoto raises below Android Q.
     * A grant under this code opens the EasyImage chooser from onRequestPermissionsResult.
     */
    private static final int LEGACY_EXTERNAL_STORAGE_PERMISSION_REQUEST_CODE = 456;
    /**
     * Single-permission array for requestLegacyWriteExternalStoragePermission; only
     * grantResults[0] is checked when the answer arrives.
     */
    private static final String[] LEGACY_WRITE_PERMISSIONS = new String[]{
            Manifest.permission.WRITE_EXTERNAL_STORAGE};

    // LifeCycle Methods
    //******************************************************************************************************************************************

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection must run before anything else in the activity uses injected members, so it
        // comes right after super.onCreate.
        activityComponent().inject(this);
        setContentView(R.layout.activity_register_new);

        // Requests the whole requiredPermissions list with code 1 if any entry is missing. Its
        // answer reaches the first branch of onRequestPermissionsResult, which replaces
        // mDeviceImei with the Android ID.
        if (!hasPermissions(this, requiredPermissions)) {
            ActivityCompat.requestPermissions(this, requiredPermissions,
                    permissionsRequestCode);
        }

        // From Android M, READ_PHONE_STATE is a runtime permission. If it is missing the activity
        // asks for it and reads the identifier later in onRequestPermissionsResult; otherwise it
        // reads it right away. The older branch uses the compat check and ends the same way.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.READ_PHONE_STATE},
                        PERMISSIONS_REQUEST_READ_PHONE_STATE);
            } else {
                getDeviceImei();
            }
        } else if (ContextCompat.checkSelfPermission(getApplicationContext(),
                Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.READ_PHONE_STATE},
                    PERMISSIONS_REQUEST_READ_PHONE_STATE);
        } else {
            getDeviceImei();
        }

        // Order matters: initData creates mPreferencesHelper, which changePhoto reads.
        // initComponent creates mProgressDialog before setupProvinceData shows it and starts the
        // first request.
        initData();
        initToolbar();
        initComponent(savedInstanceState);

    }

    @Override
    protected void onDestroy() {
        // Sets mDestroyed before cancelling the three tagged requests. Any callback that still
        // arrives then skips showError instead of alerting on a dead activity. The progress dialog
        // is dismissed here so its window does not outlive the activity.
        EasyImage.clearConfiguration(this);
        mDestroyed = true;
        AndroidNetworking.cancel("provinceData");
        AndroidNetworking.cancel("cityData");
        AndroidNetworking.cancel("processCreateAccount");
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        Log.d(TAG, "onRequestPermissionsResult");
        Log.d(TAG, "requestCode => " + requestCode);
        Log.d(TAG, "permissions => " + permissions);
        Log.d(TAG, "grantResults => " + grantResults);

        // Every request code except the phone-state one, including the bulk code 1 and the legacy
        // storage code 456, falls back to the Android ID and defers to the base class. Whichever
        // permission answer arrives last decides mDeviceImei. validateCreateAccount calls
        // getDeviceImei again before sending, so the submitted value is recomputed anyway.
        if (requestCode != PERMISSIONS_REQUEST_READ_PHONE_STATE) {
            mDeviceImei = Tools.getAndroidID(RegisterNewActivity.this);
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        } else if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            // Permission granted: read the real device identifier. A denial or an empty result
            // array falls back to the Android ID in the branch below.
            Log.d(TAG, "PERMISSIONS_REQUEST_READ_PHONE_STATE Permission Granted");
            getDeviceImei();
        } else {
            Log.d(TAG, "PERMISSIONS_REQUEST_READ_PHONE_STATE Permission Denied");
            mDeviceImei = Tools.getAndroidID(RegisterNewActivity.this);
        }

        // After the first branch has run for code 456, a granted storage permission resumes what
        // changePhoto started by opening the EasyImage chooser. A denial does nothing, so the user
        // has to tap the photo again.
        if (requestCode == LEGACY_EXTERNAL_STORAGE_PERMISSION_REQUEST_CODE && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            EasyImage.openChooserWithGallery(this, getString(R.string.pick_source), 0);
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the toolbar's home arrow is handled, and it behaves like the back button. Other
        // items go to the base class.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Keeps the most recent result Intent, whatever the request code, even when it is null.
        mPickSourceIntent = data;
        Log.d(TAG, "requestCode => " + requestCode);
        Log.d(TAG, "resultCode => " + resultCode);
        Log.d(TAG, "data => " + data);
        Log.d(TAG, "mPickSourceIntent => " + mPickSourceIntent);

        // CameraKit path. The camera screen hands the image back through the static ResultHolder,
        // not through the Intent; the "act" and "order" extras are only logged.
        if (requestCode == CAMERAKIT_REQUEST && resultCode == RESULT_OK) {

            String act = data.getStringExtra("act");
            int order = data.getIntExtra("order", 1);
            Log.d(TAG, "CAMERAKIT_REQUEST resultCode act => " + act);
            Log.d(TAG, "CAMERAKIT_REQUEST resultCode order => " + order);

            // handle result here
            byte[] captured = ResultHolder.getImage();
            // A null byte array means nothing was captured, so the avatar and mStrPhoto stay as
            // they were.
            if (captured != null) {
                try {
                    // The captured bytes are downsampled, written out through Tools.getImageUri,
                    // then reloaded through SamplingAndRotationBitmap. The encoded photo therefore
                    // comes from the rotation-corrected bitmap, while Picasso shows the saved Uri.
                    Bitmap bitmap = Tools.getSampledBitmap(captured);
                    Uri uri = Tools.getImageUri(getApplicationContext(), bitmap);
                    Log.d(TAG, "getImageUri => " + uri);
                    try {
                        Bitmap finalBitmap = SamplingAndRotationBitmap.handleSamplingAndRotationBitmap(this, uri);
                        Picasso.with(this).load(uri).into(imgPhoto);
                        // mStrPhoto is what validateCreateAccount later sends as "photo". If any
                        // step above throws, the exception is only logged and the previous photo
                        // string is kept.
                        mStrPhoto = Tools.encodeImageCustom(finalBitmap, 640, 100);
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

        // Every activity result is also passed to EasyImage, because the gallery and camera
        // chooser opened by changePhoto returns here as well. Picked files go to onPhotosReturned.
        EasyImage.handleActivityResult(requestCode, resultCode, data, this, new DefaultCallback() {

            @Override
            public void onImagePickerError(@NonNull Exception e, @NonNull EasyImage.ImageSource source, int type) {
                e.printStackTrace();
            }

            @Override
            public void onImagesPicked(@NonNull List<File> imageFiles, @NonNull EasyImage.ImageSource source, int type) {
                Log.d(TAG, "imageFiles => " + imageFiles.toString());
                Log.d(TAG, "source => " + source.toString());
                Log.d(TAG, "type => " + type);

                onPhotosReturned(imageFiles);
            }

            // A cancelled camera capture can leave an empty photo file behind, so it is fetched
            // and deleted. A cancelled gallery pick leaves nothing to clean up.
            @Override
            public void onCanceled(@NonNull EasyImage.ImageSource source, int type) {
                // remove the photo taken by a canceled camera capture
                if (source == EasyImage.ImageSource.CAMERA_IMAGE) {
                    File photoFile = EasyImage.lastlyTakenButCanceledPhoto(RegisterNewActivity.this);
                    if (photoFile != null) photoFile.delete();
                }
            }

        });
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // Saves the picked files so setupEasyImage can rebuild the list after the activity is
        // recreated.
        savedInstanceState.putSerializable(PHOTOS_KEY, photos);
    }


    // Public Methods
    //******************************************************************************************************************************************

    public void getDeviceImei() {
        // Sets mDeviceImei by platform level. Without READ_PHONE_STATE it returns early and leaves
        // the previous value, which starts as "". Android Q and later always use the Android ID. O
        // to P use getImei(), and older releases use getDeviceId().
        mTelephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            return;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                mDeviceImei = Tools.getAndroidID(RegisterNewActivity.this);
            } else {
                mDeviceImei = mTelephonyManager.getImei();
            }
        } else {
            mDeviceImei = mTelephonyManager.getDeviceId();
        }

        // Telephony can return null, for example on devices without a phone radio, so the Android
        // ID is used instead and the field is never left null.
        if (mDeviceImei == null) {
            mDeviceImei = Tools.getAndroidID(RegisterNewActivity.this);
        }

        // Logs only whether an identifier is present, not its value.
        Log.d(TAG, "mDeviceImei present => " + (mDeviceImei != null && !mDeviceImei.isEmpty()));
    }

    /**
     * Entry point for other screens. It starts this activity and applies the push-left slide
     * animation.
     */
    public static void navigate(Activity activity) {
        Intent intent = new Intent(activity, RegisterNewActivity.class);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }


    // Private Methods
    //******************************************************************************************************************************************

    private void changePhoto(final int maxFile, final int order) {
        Log.d(TAG, "changePhoto");
        // The preference string from mPreferencesHelper decides the photo source. When
        // Tools.checkCameraWhitelistV2 returns true, EasyImage's gallery/camera chooser is used;
        // otherwise the custom CamerakitActivity is used.
        boolean useCamera = Tools.checkCameraWhitelistV2(mPreferencesHelper.getFrcCameraWhitelist());
        Log.d(TAG, "check => " + useCamera);

        if (useCamera) {
            Log.d(TAG, "open EasyImage");
            // Below Android Q without storage permission, the chooser is not opened yet. The
            // permission prompt is raised, and onRequestPermissionsResult opens the chooser once
            // it is granted.
            if (isLegacyExternalStoragePermissionRequired()) {
                requestLegacyWriteExternalStoragePermission();
            } else {
                EasyImage.openChooserWithGallery(this, getString(R.string.pick_source), 0);
            }
        } else {
            Log.d(TAG, "open CameraKit");
            // maxFile and order are passed through unchanged to the camera screen, which returns
            // an "order" extra that is only logged.
            CamerakitActivity.navigate(this, CAMERAKIT_REQUEST, maxFile, order);
        }

    }

    /**
     * Closes the region picker dialog. It returns false when no dialog was ever shown
     * (fragmentManager is still null) or no fragments are attached.
     */
    private boolean dismissFragment() {

        if (fragmentManager == null) {
            return false;
        }

        List<Fragment> fragmentList = fragmentManager.getFragments();

        if (fragmentList == null || fragmentList.size() == 0) {
            return false;
        }

        // popBackStack is asynchronous, so the entry count does not change inside the loop and one
        // pop is queued for each back-stack entry. For example, two stacked dialogs queue two
        // pops.
        for (int i = 0; i < fragmentManager.getBackStackEntryCount(); i++) {
            fragmentManager.popBackStack();
        }

        transaction = fragmentManager.beginTransaction();
        transaction.setCustomAnimations(R.anim.anim_dialog_in, R.anim.anim_dialog_out);
        // Also detaches the first listed fragment directly with the dialog exit animation, so the
        // dialog leaves the screen even before the queued pops run.
        Fragment f = fragmentList.get(0);
        transaction.detach(f).commit();

        return true;
    }

    /**
     * Posts the already-encoded form payload. The success flag in the JSON reply chooses between
     * the success screen and showError with the server's error_code.
     */
    private void processCreateAccount(final String data) {
        Log.d(TAG, "processCreateAccount");

        showProgressDialog(mProgressDialog);
        // The "processCreateAccount" tag is what onDestroy cancels.
        AndroidNetworking.post(Fin.ENDPOINT_API + "login/register")
                .addStringBody(data)
                .setTag("processCreateAccount")
                .setPriority(Priority.HIGH)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d(TAG, "response => " + response.toString());

                        try {
                            Boolean success = response.getBoolean("success");
                            if (success) {
                                showSuccessfulCreateAccount(response);
                            } else {
                                String error_code = response.getString("error_code");
                                showError(error_code);
                            }
                        } catch (JSONException e) {
                            // A reply without a readable success or error_code key is reported as
                            // IO_APK_2. Transport failures in onError below use IO_APK_1.
                            showError("IO_APK_2");
                        }
                    }

                    @Override
                    public void onError(ANError anError) {
                        Log.d(TAG, "response error => " + anError.getResponse());
                        showError("IO_APK_1");
                    }
                });
    }

    /**
     * Loads the cities for the chosen province by sending {"kode": <province kode>} through
     * Fin.encodeData to master_data/city. A reply with success true replaces mCityData in
     * showSuccessfulSetupCityData.
     */
    private void setupCityData() {
        JSONObject data = new JSONObject();

        // request with kode_provinsi
        try {
            // JSONObject.put only throws for non-finite numbers, so a string value here is not
            // expected to reach the catch.
            data.put("kode", mProvinceChoosed.getKode());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.d(TAG, "data original => " + data.toString());
        String encode = Fin.encodeData(data.toString());
        Log.d(TAG, "data encoded => length " + encode.length());

        // The dialog shown here is stopped either by showSuccessfulSetupCityData or by showError.
        showProgressDialog(mProgressDialog);
        AndroidNetworking.post(Fin.ENDPOINT_API + "master_data/city")
                .addStringBody(encode)
                .setTag("cityData")
                .setPriority(Priority.HIGH)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d(TAG, "response => " + response.toString());

                        try {
                            Boolean success = response.getBoolean("success");
                            if (success) {
                                showSuccessfulSetupCityData(response);
                            } else {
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
                        showError("IO_APK_1");
                    }
                });
    }

    private void setupCreateAccountMaterialRippleLayout() {
        // The create-account button only runs validation, and validateCreateAccount decides
        // whether a request is sent.
        btCreateAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "btCreateAccount clicked");
                validateCreateAccount();
            }
        });
    }

    private void setupEasyImage(Bundle savedInstanceState) {
        // Restores the saved photo list before the adapter is built, because the adapter receives
        // this list reference. onPhotosReturned later appends to the same list and only notifies
        // the adapter.
        if (savedInstanceState != null) {
            //noinspection unchecked
            photos = (ArrayList<File>) savedInstanceState.getSerializable(PHOTOS_KEY);
        }

        rvEasyImage = findViewById(R.id.rv_easyimage);
        imagesAdapter = new ImagesAdapter(this, photos);
        rvEasyImage.setLayoutManager(new LinearLayoutManager(this));
        rvEasyImage.setHasFixedSize(true);
        rvEasyImage.setAdapter(imagesAdapter);

        // Sets up EasyImage for this activity (cleared again in onDestroy). Photos go to the named
        // folder and are copied to the public gallery, and only one image may be picked from the
        // gallery at a time, which onPhotosReturned relies on.
        EasyImage.configuration(this)
                .setImagesFolderName("Zalmedor.IO")
                .setCopyTakenPhotosToPublicGalleryAppFolder(true)
                .setCopyPickedImagesToPublicGalleryAppFolder(true)
                .setAllowMultiplePickInGallery(false);
    }

    private void setupEditTextCity() {
        etCity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "etCity clicked");
                // The city picker opens only once a city list has been loaded, which happens after
                // a province is chosen; otherwise a warning is shown.
                if (mCityData.size() > 0) {
                    showDialogCity();
                } else {
                    AlerterHelper.showWarning(RegisterNewActivity.this, getString(R.string.choose_empty_data));
                }
            }
        });

    }

    private void setupEditTextProvince() {
        etProvince.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "etProvince clicked");
                // The province list is filled by setupProvinceData at startup. Until that reply
                // arrives, or when it fails, tapping shows the empty-data warning.
                if (mProvinceData.size() > 0) {
                    showDialogProvince();
                } else {
                    AlerterHelper.showWarning(RegisterNewActivity.this, getString(R.string.choose_empty_data));
                }
            }
        });
    }

    private void setupPhoto() {
        lytPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Fixed arguments for changePhoto: maxFile 2 and order 0, which only matter on the
                // CameraKit path.
                int maxFile = 2;
                int order = 0;
                changePhoto(maxFile, order);
            }
        });
    }

    /**
     * Loads the full province list by sending {"kode": ""} through Fin.encodeData to
     * master_data/province. It runs once, from initComponent.
     */
    private void setupProvinceData() {
        JSONObject data = new JSONObject();

        try {
            data.put("kode", "");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.d(TAG, "data original => " + data.toString());
        String encode = Fin.encodeData(data.toString());
        Log.d(TAG, "data encoded => length " + encode.length());

        showProgressDialog(mProgressDialog);
        // The "provinceData" tag lets onDestroy cancel this request if the user leaves before it
        // completes.
        AndroidNetworking.post(Fin.ENDPOINT_API + "master_data/province")
                .addStringBody(encode)
                .setTag("provinceData")
                .setPriority(Priority.HIGH)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d(TAG, "response => " + response.toString());

                        try {
                            Boolean success = response.getBoolean("success");
                            if (success) {
                                showSuccessfulSetupProvinceData(response);
                            } else {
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
                        showError("IO_APK_1");
                    }
                });
    }

    private void setupSignInTextView() {
        tvSignIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "tvSignIn clicked");
                // Going back to sign in just closes this screen, returning to whatever started it.
                finish();
            }
        });
    }

    /**
     * Opens the region picker over the whole content area with the city list. The picker is added
     * to the back stack so back can close it, and the callbacks are set after the commit on the
     * same dialog instance.
     */
    private void showDialogCity() {

        fragmentManager = getSupportFragmentManager();
        FragmentDialogWilayah dialog = new FragmentDialogWilayah();
        // Both pickers use request code 100, and each callback checks it. They are told apart by
        // being separate dialog instances with their own callbacks.
        dialog.setRequestCode(100);
        dialog.setData(mCityData);
        transaction = fragmentManager.beginTransaction();
        transaction.setCustomAnimations(R.anim.anim_dialog_in, R.anim.anim_dialog_out);
        transaction.add(android.R.id.content, dialog)
                .addToBackStack(null)
                .commit();

        dialog.setOnCallbackResult(new FragmentDialogWilayah.CallbackResult() {

            @Override
            public void sendResult(int requestCode, WilayahData data) {
                if (requestCode == 100) {
                    mCityChoosed = data;
                    etCity.setError(null);
                    etCity.setText(mCityChoosed.getNama());
                }
            }

        });

        // Closing the picker from inside goes through dismissFragment, which pops the back stack
        // and detaches the dialog.
        dialog.setOnCallbackDismiss(new FragmentDialogWilayah.CallbackDismiss() {

            @Override
            public void dismiss() {
                dismissFragment();
            }
        });
    }

    private void showDialogProvince() {

        // Same picker as showDialogCity, but loaded with mProvinceData; choosing an item cascades
        // into the city field.
        fragmentManager = getSupportFragmentManager();
        FragmentDialogWilayah dialog = new FragmentDialogWilayah();
        dialog.setRequestCode(100);
        dialog.setData(mProvinceData);
        transaction = fragmentManager.beginTransaction();
        transaction.setCustomAnimations(R.anim.anim_dialog_in, R.anim.anim_dialog_out);
        transaction.add(android.R.id.content, dialog)
                .addToBackStack(null)
                .commit();

        dialog.setOnCallbackResult(new FragmentDialogWilayah.CallbackResult() {

            @Override
            public void sendResult(int requestCode, WilayahData data) {
                if (requestCode == 100) {
                    // A new province invalidates any chosen city. The city field is reset to its
                    // hint text, and mCityChoosed becomes a fresh WilayahData so validation treats
                    // it as unchosen until a city is picked again.
                    mProvinceChoosed = data;
                    etProvince.setError(null);
                    etProvince.setText(mProvinceChoosed.getNama());

                    // empty etCity
                    etCity.setError(null);
                    etCity.setText(R.string.choose_city_regency);
                    mCityChoosed = new WilayahData();

                    // Requests the cities for the newly chosen province. The old mCityData stays
                    // in place until the reply replaces it.
                    setupCityData();
                }
            }

        });

        dialog.setOnCallbackDismiss(new FragmentDialogWilayah.CallbackDismiss() {

            @Override
            public void dismiss() {
                dismissFragment();
            }
        });
    }

    private void showError(final String errorCode) {
        Log.d(TAG, "showError");
        // After onDestroy nothing is shown and the dialog is left alone, since onDestroy has
        // already dismissed it.
        if (mDestroyed) {
            return;
        }
        // The error code is mapped to a user message by ZalmedorApplication.getMessage. The
        // progress dialog is stopped afterwards, which is how every failed request ends its
        // loading state.
        AlerterHelper.showError(RegisterNewActivity.this, ZalmedorApplication.getInstance().getMessage(errorCode));
        stopProgressDialog(RegisterNewActivity.this, mProgressDialog);
    }

    private void showSuccessfulCreateAccount(final JSONObject response) {
        Log.d(TAG, "showSuccessfulCreateAccount");
        // The reply body is not read, because a success flag is enough. The form is closed before
        // the success screen starts, so back from there does not return to it.
        stopProgressDialog(RegisterNewActivity.this, mProgressDialog);

        finish();
        RegisterNewSuccessActivity.navigate(RegisterNewActivity.this);
    }

    private void showSuccessfulSetupCityData(final JSONObject response) {
        stopProgressDialog(RegisterNewActivity.this, mProgressDialog);
        // Closes the province picker once its cities arrive, so the user goes straight to the city
        // field.
        dismissFragment();

        try {
            JSONArray arrCity = response.getJSONArray("data");
            Log.d(TAG, "arrCity => " + arrCity);

            Gson gson = new Gson();
            @SuppressWarnings("all")
            Type listTypeCity = new TypeToken<List<WilayahData>>() {
            }.getType();
            // Gson fills a List<WilayahData> from the "data" array. A reply without "data" keeps
            // the previous list and reports IO_APK_2.
            mCityData = gson.fromJson(arrCity.toString(), listTypeCity);
            Log.d(TAG, "listTypeCity => " + listTypeCity);
            Log.d(TAG, "mCityData => " + mCityData);

        } catch (JSONException e) {
            showError("IO_APK_2");
        }
    }

    private void showSuccessfulSetupProvinceData(final JSONObject response) {
        // Unlike the city reply, this does not close any fragment, because it runs at startup
        // before any picker is open.
        stopProgressDialog(RegisterNewActivity.this, mProgressDialog);

        try {
            JSONArray arrProvince = response.getJSONArray("data");
            Log.d(TAG, "arrProvince => " + arrProvince);

            Gson gson = new Gson();
            @SuppressWarnings("all")
            Type listTypeProvince = new TypeToken<List<WilayahData>>() {
            }.getType();
            // This list backs the province picker. Until it arrives, the province field only shows
            // a warning when tapped.
            mProvinceData = gson.fromJson(arrProvince.toString(), listTypeProvince);
            Log.d(TAG, "listTypeProvince => " + listTypeProvince);
            Log.d(TAG, "mProvinceData => " + mProvinceData);

        } catch (JSONException e) {
            showError("IO_APK_2");
        }
    }

    private void validateCreateAccount() {
        Log.d(TAG, "validateCreateAccount");

        // Text fields are read as-is without trimming, so input made only of spaces passes the
        // empty checks.
        final String companyName = etCompanyName.getText().toString();
        final String companyPhoneNumber = etCompanyPhoneNumber.getText().toString();
        final String companyAddress = etCompanyAddress.getText().toString();
        final String fullName = etFullName.getText().toString();
        final String email = etEmail.getText().toString();
        final String notes = etNote.getText().toString();

        // Every check runs even after one fails, so all invalid fields show their errors together,
        // and each valid field has its earlier error cleared.
        boolean cancel = false;

        // check for company name field
        if (companyName.isEmpty()) {
            cancel = true;
            etCompanyName.setError(getString(R.string.validation_cant_empty));
        } else {
            etCompanyName.setError(null);
        }

        // check for company phone field
        if (companyPhoneNumber.isEmpty()) {
            cancel = true;
            etCompanyPhoneNumber.setError(getString(R.string.validation_cant_empty));
        } else {
            etCompanyPhoneNumber.setError(null);
        }

        // check for company address field
        if (companyAddress.isEmpty()) {
            cancel = true;
            etCompanyAddress.setError(getString(R.string.validation_cant_empty));
        } else {
            etCompanyAddress.setError(null);
        }

        // check for user full name field
        if (fullName.isEmpty()) {
            cancel = true;
            etFullName.setError(getString(R.string.validation_cant_empty));
        } else {
            etFullName.setError(null);
        }

        // check for user email field
        if (email.isEmpty()) {
            cancel = true;
            etEmail.setError(getString(R.string.validation_cant_empty));
        } else {
            // A non-empty email must also match Android's Patterns.EMAIL_ADDRESS; for example,
            // "a@b" fails and shows the format message.
            if (Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
                etEmail.setError(null);
            } else {
                cancel = true;
                etEmail.setError(getString(R.string.validation_email_format));
            }
        }

        // check for province field
        if (mProvinceChoosed != null && mProvinceChoosed.getKode() == null) {
            // A selection counts as missing when its getKode() is null, which is how a freshly
            // created WilayahData is treated here before the user picks from the picker.
            cancel = true;
            etProvince.setError(getString(R.string.validation_cant_empty));
        } else {
            etProvince.setError(null);
        }

        // check for city field
        if (mCityChoosed != null && mCityChoosed.getKode() == null) {
            cancel = true;
            etCity.setError(getString(R.string.validation_cant_empty));
        } else {
            etCity.setError(null);
        }

        // check for notes field
        if (notes.isEmpty()) {
            cancel = true;
            etNote.setError(getString(R.string.validation_cant_empty));
        } else {
            etNote.setError(null);
        }

        // The request is sent only when every check passed. The photo is not checked, so mStrPhoto
        // may still be the empty default.
        if (!cancel) {
            // get device imei
            getDeviceImei();

            // post data
            mData = new JSONObject();

            try {
                // The device identifier is re-read just before this payload is built, so the
                // latest permission state decides the "imei" value.
                mData.put("photo", mStrPhoto);
                mData.put("company_name", companyName);
                mData.put("company_phone", companyPhoneNumber);
                mData.put("company_address", companyAddress);
                mData.put("user_full_name", fullName);
                mData.put("user_email", email);
                // Province and city are sent as both getKode() and getNama() taken from the chosen
                // WilayahData objects.
                mData.put("province_code", mProvinceChoosed.getKode());
                mData.put("province_name", mProvinceChoosed.getNama());
                mData.put("city_code", mCityChoosed.getKode());
                mData.put("city_name", mCityChoosed.getNama());
                mData.put("note", notes);
                mData.put("imei", mDeviceImei);
                // "source" is always the fixed number 2 for registrations from this screen.
                mData.put("source", 2);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            Log.d(TAG, "data original => " + mData.length() + " fields");
            // The whole JSON payload is turned into one string by Fin.encodeData and sent as the
            // raw request body, matching the province and city requests.
            String encode = Fin.encodeData(mData.toString());
            Log.d(TAG, "data encoded => length " + encode.length());
            processCreateAccount(encode);
        }
    }

    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The toolbar becomes the action bar, and its home arrow is handled in
        // onOptionsItemSelected.
        getSupportActionBar().setTitle(getString(R.string.register_landing_service_cloud_title));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        Tools.setSystemBarColor(this);
    }

    private void initComponent(Bundle savedInstanceState) {
        DialogFactory dialogFactory = new DialogFactory();
        // The single shared progress dialog must exist before setupProvinceData runs below, since
        // every request shows it and every handler stops it.
        mProgressDialog = dialogFactory.createProgressDialog(this, getString(R.string.loading));

        lytPhoto = (LinearLayout) findViewById(R.id.lyt_photo);
        imgPhoto = (CircularImageView) findViewById(R.id.img_photo);
        etCompanyName = (EditText) findViewById(R.id.et_company_name);
        etCompanyPhoneNumber = (EditText) findViewById(R.id.et_company_phone_number);
        etCompanyAddress = (EditText) findViewById(R.id.et_company_address);
        etFullName = (EditText) findViewById(R.id.et_full_name);
        etEmail = (EditText) findViewById(R.id.et_email);
        etProvince = (EditText) findViewById(R.id.et_province);
        etCity = (EditText) findViewById(R.id.et_city);
        etNote = (EditText) findViewById(R.id.et_note);
        tvSignIn = (TextView) findViewById(R.id.tv_sign_up);
        btCreateAccount = (MaterialRippleLayout) findViewById(R.id.bt_create_account);

        // View lookups come first because each setup method attaches listeners to those fields.
        // The province request comes last, once the province field can already react to taps.
        setupEasyImage(savedInstanceState);
        setupPhoto();
        setupEditTextProvince();
        setupEditTextCity();
        setupSignInTextView();
        setupCreateAccountMaterialRippleLayout();
        setupProvinceData();
    }

    private void initData() {

        try {
            // If PreferencesHelper fails to build, the error is only printed and
            // mPreferencesHelper stays null for changePhoto.
            mPreferencesHelper = new PreferencesHelper(getApplicationContext());
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    // below Android Q, the image picker needs WRITE_EXTERNAL_STORAGE
    private boolean isLegacyExternalStoragePermissionRequired() {
        // Returns true only below Android Q when WRITE_EXTERNAL_STORAGE is still denied. From Q
        // onward it is always false, so no storage prompt is raised.
        boolean permissionGranted = ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
        ) == PackageManager.PERMISSION_GRANTED;
        return (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q)
                && !permissionGranted;
    }


    private void requestLegacyWriteExternalStoragePermission() {
        // The answer comes back to onRequestPermissionsResult under code 456.
        ActivityCompat.requestPermissions(
                this,
                LEGACY_WRITE_PERMISSIONS,
                LEGACY_EXTERNAL_STORAGE_PERMISSION_REQUEST_CODE);
    }

    private void onPhotosReturned(List<File> returnedPhotos) {
        // Adds the picked files to the shared list, refreshes the adapter and scrolls so the
        // newest file is visible.
        photos.addAll(returnedPhotos);
        imagesAdapter.notifyDataSetChanged();
        rvEasyImage.scrollToPosition(photos.size() - 1);

        // setup photo
        File file = new File(returnedPhotos.get(0).getPath());
        // Only the first returned file becomes the avatar and the encoded photo. With multiple
        // gallery picks disabled, a pick returns one file.
        Uri uri = Uri.fromFile(file);
        Bitmap finalBitmap;

        try {
            finalBitmap = SamplingAndRotationBitmap.handleSamplingAndRotationBitmap(this, uri);
            Picasso.with(this).load(file).into(imgPhoto);
            // Rotation-corrected and encoded the same way as the CameraKit path, so either source
            // fills mStrPhoto in the same form.
            mStrPhoto = Tools.encodeImageCustom(finalBitmap, 640, 100);
        } catch (IOException e) {
            e.printStackTrace();
            Log.d(TAG, "onPhotosReturned printStackTrace => " + e.toString());
        }
    }


    // Private Fields
    //******************************************************************************************************************************************

    final int permissionsRequestCode = 1;
    /**
     * The bulk permission list requested in onCreate with permissionsRequestCode. It includes
     * READ_PHONE_STATE and WRITE_EXTERNAL_STORAGE, which are also requested on their own
     * elsewhere.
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
     * Returns false at the first permission that is not granted.
     */
    public static boolean hasPermissions(Context context, String... permissions) {
        // Below Android M, or with a null context or array, nothing is checked and the method
        // reports true, so onCreate makes no bulk request.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && context != null && permissions != null) {
            for (String permission : permissions) {
                if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }

    private MaterialRippleLayout btCreateAccount;
    private CircularImageView imgPhoto;
    private EditText etCompanyName;
    private EditText etCompanyPhoneNumber;
    private EditText etCompanyAddress;
    private EditText etFullName;
    private EditText etEmail;
    private EditText etProvince;
    private EditText etCity;
    private EditText etNote;
    private FragmentManager fragmentManager;
    private FragmentTransaction transaction;
    private JSONObject mData;
    private LinearLayout lytPhoto;
    private PreferencesHelper mPreferencesHelper;
    private ProgressDialog mProgressDialog;
    /**
     * Device identifier sent as "imei". It starts empty and is filled by getDeviceImei or the
     * Android ID fallbacks.
     */
    private String mDeviceImei = "";
    /**
     * Encoded photo sent as "photo". It stays "" until a photo is taken or picked.
     */
    private String mStrPhoto = "";
    private TelephonyManager mTelephonyManager;
    private TextView tvSignIn;

    /**
     * Files picked through EasyImage. The adapter shares this list, and it is saved across
     * recreation under PHOTOS_KEY.
     */
    private ArrayList<File> photos = new ArrayList<>();
    private ImagesAdapter imagesAdapter;
    protected RecyclerView rvEasyImage;
    private Intent mPickSourceIntent = null;
    /**
     * Set only in onDestroy and checked by showError, so late network callbacks do nothing.
     */
    private boolean mDestroyed = false;

    /**
     * Province list filled from the master_data/province reply. The picker and the empty-data
     * check in setupEditTextProvince read it.
     */
    private List<WilayahData> mProvinceData = new ArrayList<>();
    /**
     * Current province choice. Its getKode() is sent to the city request and, after validation, in
     * the registration payload.
     */
    private WilayahData mProvinceChoosed = new WilayahData();

    private List<WilayahData> mCityData = new ArrayList<>();
    /**
     * Current city choice. It is replaced by the picker and reset to a fresh WilayahData whenever
     * the province changes.
     */
    private WilayahData mCityChoosed = new WilayahData();

}
