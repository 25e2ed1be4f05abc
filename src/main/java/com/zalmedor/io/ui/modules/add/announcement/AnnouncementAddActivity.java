/*
 * Runs a form that composes an announcement and sends it to the announcement/store endpoint, while
 * also keeping the device's last location in PreferencesHelper. The user picks a type, an
 * allocation and, when needed, a target employee and a specific employee through dialogs, then
 * types a subject, description and detail and may attach a photo. The choices live in integer
 * fields where 0 means not chosen, and each dialog resets the fields below it, so a later pick can
 * never outlive an earlier one it depends on. validateSubmit checks these fields, builds a JSON
 * object from the user's identity, the stored coordinates and the form, encodes it with
 * Fin.encodeData and posts it; a successful reply finishes the activity with RESULT_OK. Meanwhile
 * a Google API client connects to the fused location provider, and each fix is written to
 * preferences, which is where both network requests read latitude and longitude.
 */
package com.zalmedor.io.ui.modules.add.announcement;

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
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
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
import com.zalmedor.io.data.model.DataUser;
import com.zalmedor.io.data.model.TargetEmployeeData;
import com.zalmedor.io.ui.base.BaseActivity;
import com.zalmedor.io.ui.fragment.FragmentDialogTargetEmployee;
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
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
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

/**
 * The activity is its own connection callback, failure listener and location listener, so it
 * passes itself to the client builder and to requestLocationUpdates and removeLocationUpdates.
 */
public class AnnouncementAddActivity extends BaseActivity implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener {

    /**
     * Request code for the bulk permission prompt, matched in onRequestPermissionsResult; as a
     * final int with a constant initializer it is a constant expression, which is what lets it
     * serve as a case label there.
     */
    final int permissionRequestCode = 1;
    /**
     * Asked for as one batch from onCreate when hasPermissions finds any entry missing, and again
     * from onConnected when neither location permission is granted, so a single missing entry
     * brings up the prompt for the whole list.
     */
    final String[] requiredPermissions = {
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
     * Single-entry list for the storage prompt that the photo flow raises below Android 10 before
     * it opens the EasyImage chooser.
     */
    private static final String[] LEGACY_WRITE_PERMISSIONS = new String[]{
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    // CONSTANTA
    private static final int BROWSE_REQUEST = 1;
    private static final int CAMERAKIT_REQUEST = 2;
    /**
     * Keeps the storage prompt apart from the bulk prompt in onRequestPermissionsResult, so only a
     * storage grant reopens the chooser.
     */
    private static final int LEGACY_EXTERNAL_STORAGE_PERMISSION_REQUEST_CODE = 456;
    /**
     * Bundle key under which onSaveInstanceState stores the photo list and setupEasyImage reads it
     * back after recreation.
     */
    private static final String PHOTOS_KEY = "easy_image_photos_list";
    private static final String TAG = AnnouncementAddActivity.class.getSimpleName();
    public static String KEY_DATA = "KEY_DATA";
    ProgressDialog progressDialog;
    LocationRequest locationRequest;
    Location lastLocation;
    GoogleApiClient googleApiClient;
    /**
     * These three are defaults that initData can only lower, never raise: a configured update
     * interval of 60000 keeps 30000, while 5000 replaces it. onConnected copies them into the
     * LocationRequest.
     */
    private int UPDATE_INTERVAL = 30000;  /* 30 secs */
    private int FASTEST_INTERVAL = 10000; /* 10 secs */
    private int DISPLACEMENT = 10; /* 10 meters */
    /**
     * Filled by validateSubmit on each valid submit; because it is a field, a second submit
     * replaces the same keys instead of starting from an empty object.
     */
    private JSONObject mData = new JSONObject();
    /**
     * Set to 1 when the photo area is tapped and not reset anywhere here; both photo result paths
     * update the preview and mStrPhoto only when it is 1.
     */
    private int mStatePickImage = 0;
    /**
     * Encoded image sent as the photo field of the submit payload; the remove button sets it back
     * to an empty string, and validation does not require it.
     */
    private String mStrPhoto = "";
    /**
     * Shared with ImagesAdapter by reference, so onPhotosReturned appends to it and then tells the
     * adapter to redraw; it is saved and restored across recreation.
     */
    private ArrayList<File> photos = new ArrayList<>();
    private ImagesAdapter imagesAdapter;
    private Intent mPickSourceIntent = null;
    private ActionBar actionBar;
    private AppBarLayout appBarLayout;
    private Toolbar toolbar;
    private LinearLayout lytPhoto, lytRemovePhoto, lytTargetEmployee, lytEmployee;
    protected RecyclerView recyclerEasyImage;
    private EditText etType, etAllocation, etTargetEmployee, etEmployee, etSubject, etDescription, etDetail;
    private TextView tvPhoto;
    private ImageView imgPhoto;
    private MaterialRippleLayout btnRemovePhoto, btnSubmit;
    /**
     * Selection codes chosen in the dialogs, with 0 meaning not chosen; validateSubmit rejects 0
     * only where the current allocation and target selections make the field required.
     */
    private int mType = 0, mAllocation = 0, mTargetEmployee = 0, mEmployeeId = 0;
    /**
     * Replaced wholesale by each successful master_data/target_employee reply; the employee field
     * refuses to open its picker while this list is empty.
     */
    private List<TargetEmployeeData> mTargetEmployeeData = new ArrayList<>();
    private TargetEmployeeData mTargetEmployeeDataChoosed = new TargetEmployeeData();
    private DataUser mDataUser;
    private PreferencesHelper mPreferencesHelper;
    private FragmentManager fragmentManager;
    private FragmentTransaction transaction;

    /**
     * Opens the form for a result; the caller gets RESULT_OK only after the server accepts the
     * announcement.
     */
    public static void navigate(Activity activity, int REQUEST_CODE) {
        Intent i = new Intent(activity, AnnouncementAddActivity.class);
        activity.startActivityForResult(i, REQUEST_CODE);
    }

    private void changePhoto(int type, int state) {
        Log.d(TAG, "changePhoto");
        boolean check = Tools.checkCameraWhitelistV2(mPreferencesHelper.getFrcCameraWhitelist());
        Log.d(TAG, "check => " + check);
        if (check) {
            Log.d(TAG, "open EasyImage");
            if (isLegacyExternalStoragePermissionRequired()) {
                requestLegacyWriteExternalStoragePermission();
            } else {
                EasyImage.openChooserWithGallery(this, getString(R.string.pick_source), 0);
            }
        } else {
            Log.d(TAG, "open CameraKit");
            CamerakitActivity.navigate(AnnouncementAddActivity.this, CAMERAKIT_REQUEST, type, state);
        }
    }

    /**
     * Called from the picker's dismiss callback. Returns false when fragmentManager is still null,
     * which is the case until showDialogEmployee first runs, or when no fragments exist.
     * popBackStack is asynchronous, so the entry count read on each pass stays the same and one
     * pop is queued per entry; the first fragment is then detached with the same animations used
     * to add it.
     */
    private boolean dismissFragment() {
        if (fragmentManager == null) {
            return false;
        }
        List<Fragment> fragments = fragmentManager.getFragments();
        if (fragments == null || fragments.size() == 0) return false;

        for (int i = 0; i < fragmentManager.getBackStackEntryCount(); ++i) {
            fragmentManager.popBackStack();
        }
        transaction = fragmentManager.beginTransaction();
        transaction.setCustomAnimations(R.anim.anim_dialog_in, R.anim.anim_dialog_out);
        transaction.detach(fragments.get(0)).commit();

        return true;
    }

    /**
     * Must run after setContentView, because every view is looked up here. The remove-photo,
     * target and employee rows start hidden and are only revealed by a photo result or by the
     * matching dialog choice.
     */
    private void initComponent(Bundle savedInstanceState) {
        progressDialog = DialogFactory.createProgressDialog(this, getString(R.string.loading));
        etType = findViewById(R.id.et_type);
        etAllocation = findViewById(R.id.et_allocation);
        lytTargetEmployee = findViewById(R.id.lyt_target_employee);
        etTargetEmployee = findViewById(R.id.et_target_employee);
        lytEmployee = findViewById(R.id.lyt_employee);
        etEmployee = findViewById(R.id.et_employee);
        etSubject = findViewById(R.id.et_subject);
        etDescription = findViewById(R.id.et_description);
        etDetail = findViewById(R.id.et_detail);
        btnSubmit = findViewById(R.id.btn_submit);
        lytPhoto = findViewById(R.id.lyt_photo);
        tvPhoto = findViewById(R.id.tv_photo);
        imgPhoto = findViewById(R.id.img_photo);
        lytRemovePhoto = findViewById(R.id.lyt_remove_photo);
        btnRemovePhoto = findViewById(R.id.btn_remove_photo);
        isShowLinearLayout(lytRemovePhoto, false);
        isShowLinearLayout(lytTargetEmployee, false);
        isShowLinearLayout(lytEmployee, false);
        setupEasyImage(savedInstanceState);
        setupPhoto();
        setupRemovePhoto();
        setupEditTextType();
        setupEditTextAllocation();
        setupEditTextTargetEmployee();
        setupEditTextEmployee();
        setupButtonSubmit();
    }

    /**
     * Runs before initComponent because the click handlers and requests use mPreferencesHelper and
     * mDataUser. All three getInt calls come before any assignment, so if the stored config lacks
     * any key or fails to parse, the exception is caught and all three intervals keep their
     * defaults.
     */
    private void initData() {
        try {
            mPreferencesHelper = new PreferencesHelper(getApplicationContext());
            mDataUser = Fin.getDataUser(mPreferencesHelper);

            JSONObject jsonObjectFrcConfig = new JSONObject(mPreferencesHelper.getFrcConfig());
            Log.d(TAG, "jsonObjectFrcConfig => " + jsonObjectFrcConfig);
            Log.d(TAG, "UPDATE_INTERVAL => " + UPDATE_INTERVAL);
            Log.d(TAG, "FASTEST_INTERVAL => " + FASTEST_INTERVAL);
            Log.d(TAG, "DISPLACEMENT => " + DISPLACEMENT);
            Log.d(TAG, "##############################");
            int UPDATE_INTERVAL_TEMP = jsonObjectFrcConfig.getInt("location_request_update_interval");
            int FASTEST_INTERVAL_TEMP = jsonObjectFrcConfig.getInt("location_request_fastest_interval");
            int DISPLACEMENT_TEMP = jsonObjectFrcConfig.getInt("location_request_displacement");
            // Each value is the smaller of the default and the configured one: a displacement of 5
            // replaces 10, while 25 leaves 10.
            if (UPDATE_INTERVAL_TEMP < UPDATE_INTERVAL) UPDATE_INTERVAL = UPDATE_INTERVAL_TEMP;
            if (FASTEST_INTERVAL_TEMP < FASTEST_INTERVAL) FASTEST_INTERVAL = FASTEST_INTERVAL_TEMP;
            if (DISPLACEMENT_TEMP < DISPLACEMENT) DISPLACEMENT = DISPLACEMENT_TEMP;
            Log.d(TAG, "UPDATE_INTERVAL 2 => " + UPDATE_INTERVAL);
            Log.d(TAG, "FASTEST_INTERVAL 2 => " + FASTEST_INTERVAL);
            Log.d(TAG, "DISPLACEMENT 2 => " + DISPLACEMENT);
            Log.d(TAG, "##############################");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * True only below Android 10 when write-storage is not yet granted; on Android 10 and later it
     * is false whatever the grant state.
     */
    private boolean isLegacyExternalStoragePermissionRequired() {
        boolean granted = ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED;
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.Q && !granted;
    }

    /**
     * Every returned file is appended to the list and the list scrolls to the newest entry, but
     * only the first file is decoded for the preview and upload; the chooser is configured for
     * single picks.
     */
    private void onPhotosReturned(List<File> returnedPhotos) {
        this.photos.addAll(returnedPhotos);
        imagesAdapter.notifyDataSetChanged();
        recyclerEasyImage.scrollToPosition(this.photos.size() - 1);

        File imageFile = new File(returnedPhotos.get(0).getPath());
        Uri filePath = Uri.fromFile(imageFile);
        try {
            // Loads the image through SamplingAndRotationBitmap, and the encoding below works on
            // that result; an IOException here is logged and leaves the previous preview and
            // mStrPhoto as they were.
            Bitmap bitmap = SamplingAndRotationBitmap.handleSamplingAndRotationBitmap(this,
                    filePath);
            if (mStatePickImage == 1) {
                tvPhoto.setError(null);
                Picasso.with(this).load(imageFile).into(imgPhoto);
                mStrPhoto = Tools.encodeImageCustom(bitmap, 640, 100);
                isShowLinearLayout(lytRemovePhoto, true);
            }
        } catch (IOException e) {
            e.printStackTrace();
            Log.d(TAG, "onPhotosReturned printStackTrace => " + e.toString());
        }
    }

    /**
     * Expects data that is already encoded. A reply with success true goes to
     * showSuccessfulSubmit; a reply with success false passes its own error_code to showError, a
     * reply missing the expected keys passes IO_APK_2, and a transport failure passes IO_APK_1.
     */
    private void processSubmit(String data){
        Log.d(TAG, "processSubmit");
        showProgressDialog(progressDialog);
        AndroidNetworking.post(Fin.ENDPOINT_API + "announcement/store")
                .addStringBody(data)
                .setTag("processSubmit")
                .setPriority(Priority.HIGH)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d(TAG, "response => " + response.toString());
                        try {
                            boolean success = response.getBoolean("success");
                            if (success) {
                                showSuccessfulSubmit(response);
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
                        Log.d(TAG, "response error => " + anError.getResponse());
                        showError("IO_APK_1");
                    }
                });
    }

    /**
     * The result arrives in onRequestPermissionsResult under
     * LEGACY_EXTERNAL_STORAGE_PERMISSION_REQUEST_CODE, where a grant opens the chooser.
     */
    private void requestLegacyWriteExternalStoragePermission() {
        ActivityCompat.requestPermissions(this,
                LEGACY_WRITE_PERMISSIONS,
                LEGACY_EXTERNAL_STORAGE_PERMISSION_REQUEST_CODE);
    }

    private void setupButtonSubmit() {
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "btnSubmit clicked");
                // All checks and payload building happen in validateSubmit, which sends nothing
                // unless every required field passes.
                validateSubmit();
            }
        });
    }

    /**
     * The saved list replaces the field before the adapter is created, so the adapter is built on
     * the restored list; swapping the field after this point would leave the adapter holding the
     * old one.
     */
    private void setupEasyImage(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            ArrayList<File> savedPhotos = (ArrayList<File>) savedInstanceState.getSerializable(PHOTOS_KEY);
            if (savedPhotos != null) {
                this.photos = savedPhotos;
            }
        }

        recyclerEasyImage = findViewById(R.id.rv_easyimage);
        imagesAdapter = new ImagesAdapter(this, photos);
        recyclerEasyImage.setLayoutManager(new LinearLayoutManager(this));
        recyclerEasyImage.setHasFixedSize(true);
        recyclerEasyImage.setAdapter(imagesAdapter);

        // Multiple picking is turned off here, which is what onPhotosReturned relies on when it
        // uses only the first file.
        EasyImage.configuration(this)
                .setImagesFolderName("Zalmedor.IO")
                .setCopyTakenPhotosToPublicGalleryAppFolder(true)
                .setCopyPickedImagesToPublicGalleryAppFolder(true)
                .setAllowMultiplePickInGallery(false);
    }

    private void setupEditTextAllocation() {
        etAllocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "etAllocation clicked");
                showAllocationDialog();
            }
        });
    }

    /**
     * The list is only filled by the target-employee request, so on the first load a tap made
     * before that reply lands shows the empty-data warning instead of an empty picker.
     */
    private void setupEditTextEmployee() {
        etEmployee.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "etEmployee clicked");
                if(mTargetEmployeeData.size() > 0) {
                    showDialogEmployee();
                } else {
                    AlerterHelper.showWarning(AnnouncementAddActivity.this, getString(R.string.choose_empty_data));
                }
            }
        });
    }

    private void setupEditTextTargetEmployee() {
        etTargetEmployee.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "etTargetEmployee clicked");
                showTargetEmployeeDialog();
            }
        });
    }

    private void setupEditTextType() {
        etType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "etType clicked");
                showTypeDialog();
            }
        });
    }

    /**
     * mStatePickImage is set before the permission check, so when the storage prompt interrupts
     * the pick, the chooser opened later from onRequestPermissionsResult still updates the
     * preview.
     */
    private void setupPhoto() {
        lytPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "lytPhoto clicked");
                mStatePickImage = 1;
                if (isLegacyExternalStoragePermissionRequired()) {
                    requestLegacyWriteExternalStoragePermission();
                } else {
                    EasyImage.openChooserWithGallery(AnnouncementAddActivity.this, getString(R.string.pick_source), 0);
                }
            }
        });
    }

    /**
     * Clears only the encoded photo and the preview image; the photo list and its adapter keep the
     * picked files.
     */
    private void setupRemovePhoto() {
        btnRemovePhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "btnRemoveFrontPhoto clicked");
                mStrPhoto = "";
                imgPhoto.setImageResource(R.drawable.avatar_additional_photo);
                isShowLinearLayout(lytRemovePhoto, false);
            }
        });
    }

    /**
     * Sends the user's identity and the stored coordinates to master_data/target_employee and, on
     * success, loads the reply into mTargetEmployeeData. Each time the specific-employee option is
     * picked a fresh request is made; a JSONException while building the body is only logged and
     * the request still goes out.
     */
    private void setupTargetEmployeeData() {
        JSONObject data = new JSONObject();
        try {
            data.put("company_id", mDataUser.getDataCompany().getCompanyId());
            data.put("emp_id", mDataUser.getDataEmp().getEmpId());
            data.put("emp_pin", mDataUser.getDataEmp().getEmpPin());
            data.put("user_id", mDataUser.getUserId());
            data.put("imei", mDataUser.getAppImei());
            data.put("latitude", mPreferencesHelper.getLastLatitude());
            data.put("longitude", mPreferencesHelper.getLastLongitude());

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Only the field count and the encoded length are logged, not the values.
        Log.d(TAG, "data original => " + data.length() + " fields");
        String encodeData = Fin.encodeData(data.toString());
        Log.d(TAG, "data encoded => length " + encodeData.length());

        showProgressDialog(progressDialog);
        AndroidNetworking.post(Fin.ENDPOINT_API + "master_data/target_employee")
                .addStringBody(encodeData)
                .setTag("setupTargetEmployeeData")
                .setPriority(Priority.HIGH)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d(TAG, "response => " + response.toString());
                        try {
                            boolean success = response.getBoolean("success");
                            if (success) {
                                showSuccessfulSetupTargetEmployeeData(response);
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
                        Log.d(TAG, "response error => " + anError.getResponse());
                        showError("IO_APK_1");
                    }
                });
    }

    /**
     * The tapped index maps through value, so index 0 gives allocation 1 and index 1 gives 2. Any
     * pick clears the target and employee choices, hides both rows and resets their texts to the
     * hints, and only allocation 2 shows the target row again.
     */
    private void showAllocationDialog(){
        final Integer[] value = {1, 2};
        final String[] choice = {getString(R.string.add_announcement_allocation_1), getString(R.string.add_announcement_allocation_2)};
        AlertDialog.Builder builder = new AlertDialog.Builder(AnnouncementAddActivity.this);
        builder.setTitle(getString(R.string.add_announcement_allocation_hint));
        builder.setSingleChoiceItems(choice, -1, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                etAllocation.setText(choice[which]);
                mAllocation = value[which];
                mTargetEmployee = 0;
                mEmployeeId = 0;
                isShowLinearLayout(lytTargetEmployee, false);
                isShowLinearLayout(lytEmployee, false);
                etAllocation.setError(null);
                etTargetEmployee.setError(null);
                etEmployee.setError(null);
                if(mAllocation == 1) {
                    isShowLinearLayout(lytTargetEmployee, false);
                } else if(mAllocation == 2) {
                    isShowLinearLayout(lytTargetEmployee, true);
                }
                etTargetEmployee.setText(R.string.add_announcement_target_employee_hint);
                etEmployee.setText(R.string.add_announcement_employee_hint);
                dialog.dismiss();
            }
        });
        builder.show();
    }

    /**
     * Adds the picker over android.R.id.content on the back stack and keeps the manager in
     * fragmentManager, which dismissFragment later uses to close it. The 100 set here is checked
     * in sendResult so that only this picker's result fills the employee field.
     */
    private void showDialogEmployee() {
        fragmentManager = getSupportFragmentManager();
        FragmentDialogTargetEmployee fragmentDialogEmployee = new FragmentDialogTargetEmployee();
        fragmentDialogEmployee.setRequestCode(100);
        fragmentDialogEmployee.setData(mTargetEmployeeData);
        transaction = fragmentManager.beginTransaction();
        transaction.setCustomAnimations(R.anim.anim_dialog_in, R.anim.anim_dialog_out);
        transaction.add(android.R.id.content, fragmentDialogEmployee)
                .addToBackStack(null)
                .commit();

        fragmentDialogEmployee.setOnCallbackResult(new FragmentDialogTargetEmployee.CallbackResult() {
            @Override
            public void sendResult(int requestCode, TargetEmployeeData result) {
                if (requestCode == 100) {
                    mTargetEmployeeDataChoosed = result;
                    Log.d(TAG, "mTargetEmployeeDataChoosed => " + mTargetEmployeeDataChoosed);
                    // mEmployeeId becomes non-zero here, which is what lets validateSubmit pass
                    // the employee check when the target is 2.
                    mEmployeeId = mTargetEmployeeDataChoosed.getEmpId();
                    etEmployee.setError(null);
                    etEmployee.setText(mTargetEmployeeDataChoosed.getEmpNameWithPin());
                }
            }
        });
        fragmentDialogEmployee.setOnCallbackDismiss(new FragmentDialogTargetEmployee.CallbackDismiss() {
            @Override
            public void dismiss() {
                dismissFragment();
            }
        });
    }

    /**
     * IO_SER_99 goes to baseAutoLogoutLocal in place of an alert; any other code is turned into
     * text by the application's getMessage, shown as an alert, and the progress dialog is closed.
     */
    private void showError(String errorCode){
        Log.d(TAG, "showError");
        if (errorCode.equals("IO_SER_99")) {
            baseAutoLogoutLocal(mPreferencesHelper);
        } else {
            AlerterHelper.showError(AnnouncementAddActivity.this,
                    ZalmedorApplication.getInstance().getMessage(errorCode));
            stopProgressDialog(AnnouncementAddActivity.this, progressDialog);
        }
    }

    /**
     * The dialog is closed before parsing; the "data" array is converted by Gson into a new list
     * that replaces the old one, and a reply without that array goes to showError with IO_APK_2.
     */
    private void showSuccessfulSetupTargetEmployeeData(JSONObject response){
        stopProgressDialog(AnnouncementAddActivity.this, progressDialog);
        try {
            JSONArray arrData = response.getJSONArray("data");
            Log.d(TAG, "arrData => " + arrData);
            Gson gson = new Gson();
            // The anonymous TypeToken subclass keeps the List<TargetEmployeeData> element type,
            // which erasure would otherwise lose, so Gson builds TargetEmployeeData objects and
            // not generic maps.
            Type listType = new TypeToken<List<TargetEmployeeData>>() {
            }.getType();
            mTargetEmployeeData = gson.fromJson(arrData.toString(), listType);
            Log.d(TAG, "listType => " + listType);
            Log.d(TAG, "mTargetEmployeeData => " + mTargetEmployeeData);
        } catch (JSONException e) {
            showError("IO_APK_2");
        }
    }

    /**
     * The reply body is not read; the caller only learns of success through RESULT_OK with an
     * empty intent.
     */
    private void showSuccessfulSubmit(JSONObject response){
        Log.d(TAG, "showSuccessfulSubmit");
        stopProgressDialog(AnnouncementAddActivity.this, progressDialog);
        Intent data = new Intent();
        setResult(Activity.RESULT_OK, data);
        finish();
    }

    /**
     * Index 0 maps to target 1 and index 1 to target 2; any pick clears the employee choice and
     * resets its text. Only target 2 fetches the employee list and shows the employee row.
     */
    private void showTargetEmployeeDialog(){
        final Integer[] value = {1, 2};
        final String[] choice = {getString(R.string.add_announcement_target_employee_1), getString(R.string.add_announcement_target_employee_2)};
        AlertDialog.Builder builder = new AlertDialog.Builder(AnnouncementAddActivity.this);
        builder.setTitle(getString(R.string.add_announcement_target_employee_hint));
        builder.setSingleChoiceItems(choice, -1, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                etTargetEmployee.setText(choice[which]);
                mTargetEmployee = value[which];
                mEmployeeId = 0;
                isShowLinearLayout(lytEmployee, false);
                etTargetEmployee.setError(null);
                etEmployee.setError(null);
                if(mTargetEmployee == 1) {
                    isShowLinearLayout(lytEmployee, false);
                } else if(mTargetEmployee == 2) {
                    // The request is asynchronous, so the row appears before the list arrives, and
                    // until the reply lands the picker works with whatever list is already held.
                    setupTargetEmployeeData();
                    isShowLinearLayout(lytEmployee, true);
                }
                etEmployee.setText(R.string.add_announcement_employee_hint);
                dialog.dismiss();
            }
        });
        builder.show();
    }

    /**
     * The order is reversed compared with the other dialogs: index 0 maps to type 4 and index 1 to
     * type 3, so tapping the second item sets mType to 3. Any type pick resets allocation, target
     * and employee to 0, hides their rows and restores their hint texts.
     */
    private void showTypeDialog(){
        final Integer[] value = {4, 3};
        final String[] choice = {getString(R.string.add_announcement_type_4), getString(R.string.add_announcement_type_3)};
        AlertDialog.Builder builder = new AlertDialog.Builder(AnnouncementAddActivity.this);
        builder.setTitle(getString(R.string.add_announcement_type_hint));
        builder.setSingleChoiceItems(choice, -1, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                etType.setText(choice[which]);
                mType = value[which];
                mAllocation = 0;
                mTargetEmployee = 0;
                mEmployeeId = 0;
                isShowLinearLayout(lytTargetEmployee, false);
                isShowLinearLayout(lytEmployee, false);
                etType.setError(null);
                etAllocation.setError(null);
                etTargetEmployee.setError(null);
                etEmployee.setError(null);
                etAllocation.setText(R.string.add_announcement_allocation_hint);
                etTargetEmployee.setText(R.string.add_announcement_target_employee_hint);
                etEmployee.setText(R.string.add_announcement_employee_hint);
                dialog.dismiss();
            }
        });
        builder.show();
    }

    /**
     * Every rule is checked without stopping early, so all failing fields show their errors at
     * once. The target is required only when allocation is 2, and the employee only when the
     * target is also 2; for example, allocation 2 with target 1 and employee 0 passes. Text fields
     * fail only when empty, so whitespace counts as content, and the photo is not checked at all.
     */
    private void validateSubmit() {
        Log.d(TAG, "validateSubmit");
        String subject = etSubject.getText().toString();
        String description = etDescription.getText().toString();
        String detail = etDetail.getText().toString();

        boolean allValid = true;
        if (mType == 0) {
            allValid = false;
            etType.setFocusable(true);
            etType.setFocusableInTouchMode(true);
            etType.setError(getString(R.string.validation_cant_empty));
        } else {
            etType.setError(null);
        }

        if (mAllocation == 0) {
            allValid = false;
            etAllocation.setFocusable(true);
            etAllocation.setFocusableInTouchMode(true);
            etAllocation.setError(getString(R.string.validation_cant_empty));
        } else {
            etAllocation.setError(null);
        }

        if(mAllocation == 2) {
            if (mTargetEmployee == 0) {
                allValid = false;
                etTargetEmployee.setFocusable(true);
                etTargetEmployee.setFocusableInTouchMode(true);
                etTargetEmployee.setError(getString(R.string.validation_cant_empty));
            } else {
                etTargetEmployee.setError(null);
            }

            if (mTargetEmployee == 2) {
                if (mEmployeeId == 0) {
                    allValid = false;
                    etEmployee.setFocusable(true);
                    etEmployee.setFocusableInTouchMode(true);
                    etEmployee.setError(getString(R.string.validation_cant_empty));
                } else {
                    etEmployee.setError(null);
                }
            }
        }

        if (subject.isEmpty()) {
            allValid = false;
            etSubject.setFocusable(true);
            etSubject.setFocusableInTouchMode(true);
            etSubject.setError(getString(R.string.validation_cant_empty));
        } else {
            etSubject.setError(null);
        }

        if (description.isEmpty()) {
            allValid = false;
            etDescription.setFocusable(true);
            etDescription.setFocusableInTouchMode(true);
            etDescription.setError(getString(R.string.validation_cant_empty));
        } else {
            etDescription.setError(null);
        }

        if (detail.isEmpty()) {
            allValid = false;
            etDetail.setFocusable(true);
            etDetail.setFocusableInTouchMode(true);
            etDetail.setError(getString(R.string.validation_cant_empty));
        } else {
            etDetail.setError(null);
        }


        // The payload combines identity from mDataUser, the coordinates last stored in preferences
        // and the form values; it is encoded with Fin.encodeData before processSubmit posts it.
        if (allValid) {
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
                // These are the strings written by onConnected or onLocationChanged, so they hold
                // whatever fix was stored last, which may predate this screen if no new fix has
                // arrived.
                mData.put("latitude", mPreferencesHelper.getLastLatitude());
                mData.put("longitude", mPreferencesHelper.getLastLongitude());
                mData.put("type", mType);
                mData.put("allocation", mAllocation);
                mData.put("target_employee", mTargetEmployee);
                mData.put("employee_id", mEmployeeId);
                mData.put("subject", subject);
                mData.put("description", description);
                mData.put("detail", detail);
                mData.put("photo", mStrPhoto);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            Log.d(TAG, "data original => " + mData.length() + " fields");
            String encodeData = Fin.encodeData(mData.toString());
            Log.d(TAG, "data encoded => length " + encodeData.length());
            processSubmit(encodeData);
        }
    }

    //koneksi client API ke google
    protected synchronized void connectGoogleApi() {
        // The client is built once and reused; later calls only call connect again, and connect on
        // a client that is already connected or connecting has no further effect.
        if (googleApiClient == null) {
            googleApiClient = new GoogleApiClient.Builder(this)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .addApi(LocationServices.API)
                    .build();
        }
        googleApiClient.connect();
    }

    /**
     * Below API 23 it skips the checks and reports true, since permissions there are granted at
     * install. It connects the location client whenever it returns true; on false it returns
     * before connecting, and onCreate connects later anyway.
     */
    public boolean hasPermissions(Context context, String... permissions) {
        if (Build.VERSION.SDK_INT >= 23 && context != null && permissions != null) {
            for (String permission : permissions) {
                if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        connectGoogleApi();
        return true;
    }

    /**
     * Needs the layout to contain a toolbar; the home arrow enabled here is handled in
     * onOptionsItemSelected.
     */
    public void initToolbar() {
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setTitle(getString(R.string.add_announcement));
        Tools.systemBarLolipop(this);
    }

    /**
     * A camera kit result is read from ResultHolder, downsampled, saved to get a Uri and then goes
     * through the same sampling, preview and encoding steps as a chooser pick, again only when
     * mStatePickImage is 1. Every result, including camera kit ones, is then handed to EasyImage
     * so chooser picks reach onPhotosReturned through its callback.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        this.mPickSourceIntent = data;
        Log.d(TAG, "requestCode => " + requestCode);
        Log.d(TAG, "resultCode => " + resultCode);
        Log.d(TAG, "data => " + data);
        Log.d(TAG, "mPickSourceIntent => " + mPickSourceIntent);
        if (requestCode == CAMERAKIT_REQUEST && resultCode == RESULT_OK) {
            String act = data.getStringExtra("act");
            // Defaults to 1 when the extra is absent and is only logged.
            int order = data.getIntExtra("order", 1);
            Log.d(TAG, "CAMERAKIT_REQUEST resultCode act => " + act);
            Log.d(TAG, "CAMERAKIT_REQUEST resultCode order => " + order);

            byte[] image = ResultHolder.getImage();
            if (image != null) {
                try {
                    Bitmap bitmap = Tools.getSampledBitmap(image);
                    Uri filePath = Tools.getImageUri(getApplicationContext(), bitmap);
                    Log.d(TAG, "getImageUri => " + filePath);
                    try {
                        Bitmap bitmapFinal = SamplingAndRotationBitmap.handleSamplingAndRotationBitmap(this, filePath);
                        if (mStatePickImage == 1) {
                            tvPhoto.setError(null);
                            Picasso.with(this).load(filePath).into(imgPhoto);
                            mStrPhoto = Tools.encodeImageCustom(bitmapFinal, 640, 100);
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
        EasyImage.handleActivityResult(requestCode, resultCode, data, this, new DefaultCallback() {
            @Override
            public void onImagePickerError(Exception e, EasyImage.ImageSource source, int type) {
                e.printStackTrace();
            }

            @Override
            public void onImagesPicked(@NonNull List<File> imageFiles, EasyImage.ImageSource source, int type) {
                Log.d(TAG, "imageFiles => " + imageFiles.toString());
                Log.d(TAG, "source => " + source.toString());
                Log.d(TAG, "type => " + type);
                onPhotosReturned(imageFiles);
            }

            @Override
            public void onCanceled(EasyImage.ImageSource source, int type) {
                // When a camera capture is cancelled, the file EasyImage reserved for it is
                // deleted; cancelled gallery picks leave no file behind.
                if (source == EasyImage.ImageSource.CAMERA_IMAGE) {
                    File photoFile = EasyImage.lastlyTakenButCanceledPhoto(AnnouncementAddActivity.this);
                    if (photoFile != null) photoFile.delete();
                }
            }
        });
    }

    /**
     * Without fine or coarse location it asks for the whole list again, and a grant calls back
     * into this method through onRequestPermissionsResult. With either permission it builds the
     * request from the intervals chosen in initData, stores the cached fix if any, and registers
     * for updates.
     */
    @Override
    public void onConnected(Bundle connectionHint) {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, requiredPermissions, permissionRequestCode);
        } else {
            Log.d(TAG, "onConnected");
            locationRequest = new LocationRequest();
            locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
            locationRequest.setInterval(UPDATE_INTERVAL);
            locationRequest.setFastestInterval(FASTEST_INTERVAL);
            locationRequest.setSmallestDisplacement(DISPLACEMENT);
            // getLastLocation returns null when no fix is cached, in which case the stored
            // coordinates are left as they were.
            lastLocation = LocationServices.FusedLocationApi.getLastLocation(googleApiClient);
            if (lastLocation != null) {
                Double latitude = lastLocation.getLatitude();
                Double longitude = lastLocation.getLongitude();
                Log.d(TAG, "latitude => " + latitude);
                Log.d(TAG, "longitude => " + longitude);
                mPreferencesHelper.setLastLatitude(Double.toString(latitude));
                mPreferencesHelper.setLastLongitude(Double.toString(longitude));
            }
            // Updates are registered here on every connect, so they resume after onStop
            // disconnects and onStart reconnects. A pause that does not reach onStop removes them
            // until onResume.
            if (googleApiClient != null && googleApiClient.isConnected()) {
                LocationServices.FusedLocationApi.requestLocationUpdates(googleApiClient, locationRequest, this);
            }
        }
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        // Failures are only logged; nothing here retries, so the stored coordinates stay at their
        // last values.
        Log.d(TAG, "onConnectionSuspended");
    }

    @Override
    public void onConnectionSuspended(int arg0) {
        Log.d(TAG, "onConnectionSuspended");
    }

    /**
     * The order matters: injection and setContentView come before initComponent looks up views,
     * and initData runs before the handlers that use preferences and mDataUser. The client
     * connects last, and onStart, which follows, calls connect again on the same client.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activityComponent().inject(this);
        setContentView(R.layout.activity_add_announcement);
        if (!hasPermissions(this, requiredPermissions)) {
            ActivityCompat.requestPermissions(this, requiredPermissions, permissionRequestCode);
        }
        if (googleApiClient != null && googleApiClient.isConnected()) {
            LocationServices.FusedLocationApi.removeLocationUpdates(googleApiClient, this);
        }
        initData();
        initToolbar();
        initComponent(savedInstanceState);
        connectGoogleApi();
    }

    @Override
    protected void onDestroy() {
        // Undoes the EasyImage configuration set up in setupEasyImage for this activity.
        EasyImage.clearConfiguration(this);
        super.onDestroy();
    }

    /**
     * Each fix is stored as strings in preferences, overwriting the previous one; the submit and
     * target-employee requests read these values.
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
        switch (item.getItemId()) {
            // The home arrow behaves like back, so the activity finishes without setResult and the
            // caller receives RESULT_CANCELED.
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Updates are removed while paused and registered again in onResume.
        if (googleApiClient != null && googleApiClient.isConnected()) {
            LocationServices.FusedLocationApi.removeLocationUpdates(googleApiClient, this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // locationRequest is created only in onConnected after a location permission is found, so
        // before that this registers nothing.
        if (googleApiClient != null && googleApiClient.isConnected() && locationRequest != null) {
            LocationServices.FusedLocationApi.requestLocationUpdates(googleApiClient, locationRequest, this);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Log.d(TAG, "onRequestPermissionsResult");
        Log.d(TAG, "requestCode => " + requestCode);
        Log.d(TAG, "permissions => " + permissions);
        Log.d(TAG, "grantResults => " + grantResults);

        // For the storage request a grant resumes the pick that was interrupted to ask, and a
        // denial leaves the chooser closed. For permissionRequestCode a location grant starts
        // location updates on a connected client.
        switch (requestCode) {
            case LEGACY_EXTERNAL_STORAGE_PERMISSION_REQUEST_CODE:
                // grantResults can be empty when the prompt is interrupted, which is why its
                // length is checked before reading the first entry.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    EasyImage.openChooserWithGallery(this, getString(R.string.pick_source), 0);
                }
                break;
            case permissionRequestCode:
                // The current grant state is checked, not grantResults, because the bulk request
                // covers many permissions and either location permission alone is enough to start
                // updates.
                if (googleApiClient != null && googleApiClient.isConnected()
                        && (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                        || ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)) {
                    onConnected(null);
                }
                break;
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // ArrayList and File are both Serializable, which is why the list can go into the bundle
        // as it is.
        outState.putSerializable(PHOTOS_KEY, photos);
    }

    @Override
    public void onStart() {
        super.onStart();
        // After onCreate the client already exists and is connecting, so this mostly matters when
        // the activity returns from onStop.
        if (googleApiClient != null) {
            googleApiClient.connect();
        }
    }

    @Override
    public void onStop() {
        // Disconnecting before super.onStop drops the update registration along with the
        // connection.
        if (googleApiClient != null && googleApiClient.isConnected()) {
            googleApiClient.disconnect();
        }
        super.onStop();
    }
}
