/*
 * Collects a leave request and posts it to the leave/store endpoint. The user first says whether
 * the leave is their own or another employee's, then picks a leave type fetched from the server,
 * then a single date or a date range, an optional single time or a start and end time, photos and
 * a note. Each choice clears the choices after it, and the chosen leave type's flags decide which
 * rows show and which inputs validateSubmit requires. Photos come from EasyImage (camera captures
 * only) or from CamerakitActivity, and both end as encoded strings in the front or additional slot
 * that mStatePickImage names. A fused location client follows the activity's start and stop and
 * stores the latest coordinates in preferences, and the network payloads read them from there.
 */
package com.zalmedor.io.ui.modules.add.leave;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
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
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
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
import com.androidnetworking.interfaces.UploadProgressListener;
import com.balysv.materialripple.MaterialRippleLayout;
import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.listener.OnTimeSelectChangeListener;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bigkoo.pickerview.view.TimePickerView;
import com.zalmedor.io.ZalmedorApplication;
import com.zalmedor.io.R;
import com.zalmedor.io.data.local.PreferencesHelper;
import com.zalmedor.io.data.model.DataUser;
import com.zalmedor.io.data.model.LeaveTypeData;
import com.zalmedor.io.data.model.TargetEmployeeData;
import com.zalmedor.io.ui.base.BaseActivity;
import com.zalmedor.io.ui.fragment.FragmentDialogDate;
import com.zalmedor.io.ui.fragment.FragmentDialogDateRange;
import com.zalmedor.io.ui.fragment.FragmentDialogLeaveType;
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
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mikhaellopez.circularimageview.CircularImageView;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pl.aprilapps.easyphotopicker.DefaultCallback;
import pl.aprilapps.easyphotopicker.EasyImage;

public class LeaveAddActivity extends BaseActivity implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener {

    /**
     * Location request settings, in milliseconds and meters. initData can lower each one from the
     * remote config but never raise it. onConnected reads them when it builds the LocationRequest.
     */
    private int UPDATE_INTERVAL = 30 * 1000;  // 30 sec
    private int FASTEST_INTERVAL = 10 * 1000; // 10 sec
    private int DISPLACEMENT = 10; // 10 meters

    private static final String TAG = LeaveAddActivity.class.getSimpleName();

    /**
     * onCreate requests the whole permissions array when any entry is missing, and onConnected
     * requests it again when neither location permission is held. Both use defaultRequestCode, and
     * onRequestPermissionsResult matches on it to rerun location setup.
     */
    final int defaultRequestCode = 1;
    final String[] permissions = {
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
     * Submit payload, kept across submits. Each submit puts the same keys again, so a second
     * attempt overwrites the earlier values instead of adding to them.
     */
    private JSONObject mData = new JSONObject();
    /**
     * These settings are copied from the chosen LeaveTypeData in showDialogLeaveType and zeroed by
     * resetLeaveTypeInput. mInputHour 1 asks for one time and 2 for a start and end time.
     * mLimitOneRequest 1 forces a single date, and any value above 1 offers the plan choice and
     * caps the range length. A required flag of 1 makes validateSubmit demand the matching input.
     * mQuotaAvailable is compared with the number of days requested.
     */
    private int mLeaveId = 0;
    private String mLeaveName = "";
    private int mInputHour = 0;
    private int mLimitOneRequest = 0;
    private int mFrontPhotoRequired = 0;
    private int mAdditionalPhotoRequired = 0;
    private int mNoteRequired = 0;
    private int mQuotaAvailable = 0;
    /**
     * 1 sends the next photo result to the front slot and 2 to the additional slot. The click
     * handlers set it before calling changePhoto, and both result paths read it.
     */
    private int mStatePickImage = 0;

    /**
     * Encoded photo strings, empty when no photo is set. validateSubmit tests them for emptiness,
     * and the remove buttons reset them to empty.
     */
    private String mStrFrontPhoto = "";
    private String mStrAdditionalPhoto = "";

    private List<LeaveTypeData> mLeaveTypeData = new ArrayList<>();
    private LeaveTypeData mLeaveTypeChoosed = new LeaveTypeData();

    /**
     * mDatePlan is 0 when unset, 1 for a single date and 2 for a range. With plan 1, mDate holds
     * one yyyy-MM-dd value. With plan 2, it holds every day of the range joined by commas, and the
     * size of mDates is the day count used in validateSubmit. Times are stored as HH:mm.
     */
    private int mDatePlan = 0;
    private String mDate = "";
    private List<Date> mDates = new ArrayList<>();
    private String mStartDate = "";
    private String mEndDate = "";
    private String mTime = "";
    private String mStartTime = "";
    private String mEndTime = "";

    /**
     * photos is the list shown by imagesAdapter. It is saved under PHOTOS_KEY in
     * onSaveInstanceState and read back in setupEasyImage.
     */
    private static final String PHOTOS_KEY = "easy_image_photos_list";
    private static final String[] LEGACY_WRITE_PERMISSIONS = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
    private static final int LEGACY_EXTERNAL_STORAGE_PERMISSION_REQUEST_CODE = 456;
    private ArrayList<File> photos = new ArrayList<>();
    private static final int BROWSE_REQUEST = 1;
    /**
     * Request code passed to CamerakitActivity and matched in onActivityResult before the image
     * bytes are read from ResultHolder.
     */
    private static final int CAMERAKIT_REQUEST = 2;
    /**
     * The last result intent from onActivityResult. The EasyImage callback accepts a camera image
     * only when this is null.
     */
    private Intent mPickSourceIntent = null;

    /**
     * mLeaveRequirement is 0 when unset, 1 for the user's own leave and 2 for another employee.
     * The target fields describe the employee the leave is for: they start as the signed-in user
     * and change in the requirement and employee dialogs. The source fields are set once in
     * initData to the signed-in user and are sent unchanged.
     */
    private int mLeaveRequirement = 0;
    private int targetEmpId = 0;
    private String targetEmpPin = "0";
    private String targetEmpName = "";
    private String targetEmpPhoto = "";
    private int targetLocationId = 0;
    private int targetPositionId = 0;
    private String targetJoinDate = "";
    private int sourceEmpId = 0;
    private String sourceEmpPin = "0";
    private String sourceEmpName = "";
    private String sourceEmpPhoto = "";
    /**
     * Filled from the master_data/target_employee response. validateSubmit treats an emp id of 0
     * on the chosen entry as no employee picked.
     */
    private List<TargetEmployeeData> mTargetEmployeeData = new ArrayList<>();
    private TargetEmployeeData mTargetEmployeeDataChoosed = new TargetEmployeeData();

    private AppBarLayout appBarLayout;
    private BottomNavigationView navigation;
    private ActionBar actionBar;
    private Toolbar toolbar;

    /**
     * Shared by every dialog method and by dismissFragment. fragmentManager stays null until the
     * first dialog opens, and until then dismissFragment returns false.
     */
    private FragmentTransaction transaction;
    private FragmentManager fragmentManager;

    private DataUser mDataUser;
    private PreferencesHelper mPreferencesHelper;
    ProgressDialog progressDialog;

    private LinearLayout lytFrontPhoto;
    private LinearLayout lytAdditionalPhoto;
    private LinearLayout lytRemoveFrontPhoto;
    private LinearLayout lytRemoveAdditionalPhoto;
    private LinearLayout lytLeaveDatePlan;
    private LinearLayout lytLeaveDate;
    private LinearLayout lytLeaveTime;
    private LinearLayout lytLeaveStartTimeEndTime;
    private LinearLayout lytLeaveRequirement;
    private LinearLayout lytEmployee;
    private LinearLayout lytLeaveType;

    private EditText etLeaveType;
    private EditText etLeaveDatePlan;
    private EditText etLeaveDate;
    private EditText etLeaveTime;
    private EditText etLeaveStartTime;
    private EditText etLeaveEndTime;
    private EditText etLeaveNote;
    private EditText etEmployee;

    private EditText etLeaveRequirement;
    private MaterialRippleLayout btnSubmit;
    private MaterialRippleLayout btnRemoveFrontPhoto;
    private MaterialRippleLayout btnRemoveAdditionalPhoto;
    private TextView tvFrontPhoto;
    private TextView tvAdditionalPhoto;
    private CircularImageView imgFrontPhoto;
    private CircularImageView imgAdditionalPhoto;
    /**
     * Both pickers are rebuilt each time a time row is clicked, so each field holds only the most
     * recent picker.
     */
    private TimePickerView pvTime;
    private TimePickerView pvTimeRange;

    Location currentLocation;
    GoogleApiClient googleApiClient;
    LocationRequest locationRequest;

    /**
     * Lists the files in photos. onPhotosReturned adds to that same list and notifies the adapter.
     */
    private ImagesAdapter imagesAdapter;
    protected RecyclerView recyclerView;

    /**
     * changePhoto
     * grpcPreProcessing 1 = front photo
     * grpcPreProcessing 2 = additional photo
     */
    private void changePhoto(final int grpcPreProcessing, final int value) {
        // Tools.checkCameraWhitelistV2, given the stored whitelist, picks the capture route. If it
        // returns true, the EasyImage chooser opens; below API 29 without storage permission, the
        // permission is requested first and onRequestPermissionsResult opens the chooser after a
        // grant. If it returns false, CamerakitActivity starts with grpcPreProcessing and value,
        // and its result comes back under CAMERAKIT_REQUEST. Callers must set mStatePickImage
        // before calling.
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
            CamerakitActivity.navigate(this, CAMERAKIT_REQUEST, grpcPreProcessing, value);
        }
    }

    /**
     * Runs after each leave type change. It clears every date and time value and error, hides all
     * four date and time rows, then shows the one date row that fits mLimitOneRequest. With a
     * limit of 1, mDatePlan becomes 1 and the date row shows. With a limit of 3, the plan row
     * shows and the user chooses. With a limit of 0, neither row shows. The time rows stay hidden
     * until a date is picked and checkTimeInput runs.
     */
    private void checkDateInput() {
        Log.d(TAG, "checkDateInput");
        try {
            mDatePlan = 0;
            mDate = "";
            mStartDate = "";
            mEndDate = "";
            mTime = "";
            mStartTime = "";
            mEndTime = "";
            tvFrontPhoto.setError(null);
            tvAdditionalPhoto.setError(null);
            etLeaveType.setError(null);
            etLeaveDatePlan.setError(null);
            etLeaveDate.setError(null);
            etLeaveTime.setError(null);
            etLeaveStartTime.setError(null);
            etLeaveEndTime.setError(null);
            etLeaveNote.setError(null);

            isShowLinearLayout(lytLeaveDatePlan, false);
            isShowLinearLayout(lytLeaveDate, false);
            isShowLinearLayout(lytLeaveTime, false);
            isShowLinearLayout(lytLeaveStartTimeEndTime, false);

            if (mLimitOneRequest == 1) {
                mDatePlan = 1;
                isShowLinearLayout(lytLeaveDate, true);
            } else if (mLimitOneRequest > 1) {
                isShowLinearLayout(lytLeaveDatePlan, true);
            }
            // Resets the visible text to the hints so a label from an earlier leave type does not
            // stay on screen.
            etLeaveDatePlan.setText(R.string.add_leave_date_plan_hint);
            etLeaveDate.setText(R.string.add_leave_date_hint);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs after a date or range is picked. It shows the time row or rows that match mInputHour
     * but never hides any, because checkDateInput has already hidden both. With mInputHour 0
     * nothing shows, and validateSubmit then skips the time checks.
     */
    private void checkTimeInput() {
        Log.d(TAG, "checkTimeInput");
        try {
            mTime = "";
            mStartTime = "";
            mEndTime = "";
            etLeaveTime.setError(null);
            etLeaveStartTime.setError(null);
            etLeaveEndTime.setError(null);
            if (mInputHour == 1) {
                isShowLinearLayout(lytLeaveTime, true);
            } else if (mInputHour == 2) {
                isShowLinearLayout(lytLeaveStartTimeEndTime, true);
            }
            etLeaveTime.setText(getString(R.string.add_leave_time_hint));
            etLeaveStartTime.setText(getString(R.string.add_leave_start_time_hint));
            etLeaveEndTime.setText(getString(R.string.add_leave_end_time_hint));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns false when no dialog has opened yet or no fragment is attached.
     */
    private boolean dismissFragment() {

        boolean checkRemoveFragment = false;
        if (fragmentManager == null)
            return false;
        List<Fragment> fragments = fragmentManager.getFragments();
        if (fragments == null || (fragments != null && fragments.size() == 0)) {
            return false;
        }
        // popBackStack only queues a pop, so the entry count in the loop condition does not drop
        // while the loop runs, and one pop is queued for each entry.
        for (int i = 0; i < fragmentManager.getBackStackEntryCount(); i++) {
            fragmentManager.popBackStack();
            checkRemoveFragment = true;
        }

        // Also detaches the first fragment in the manager's list, so the method returns true
        // whenever any fragment exists.
        transaction = fragmentManager.beginTransaction();
        transaction.setCustomAnimations(R.anim.anim_dialog_in, R.anim.anim_dialog_out);
        transaction.detach((Fragment) fragments.get(0)).commit();
        checkRemoveFragment = true;

        return checkRemoveFragment;
    }

    /**
     * Binds the views, hides every optional row and wires the listeners. The employee and leave
     * type rows stay hidden until a requirement is chosen. The date and time rows stay hidden
     * until a leave type is chosen, and the remove-photo rows until a photo is set.
     */
    private void initComponent(Bundle savedInstanceState) {

        DialogFactory dialogFactory = new DialogFactory();
        progressDialog = dialogFactory.createProgressDialog(this, getString(R.string.loading));
        lytFrontPhoto = findViewById(R.id.lyt_front_photo);
        lytAdditionalPhoto = findViewById(R.id.lyt_additional_photo);
        lytRemoveFrontPhoto = findViewById(R.id.lyt_remove_front_photo);
        lytRemoveAdditionalPhoto = findViewById(R.id.lyt_remove_additional_photo);
        lytLeaveDatePlan = findViewById(R.id.lyt_leave_date_plan);
        lytLeaveDate = findViewById(R.id.lyt_leave_date);
        lytLeaveTime = findViewById(R.id.lyt_leave_time);
        lytLeaveStartTimeEndTime = findViewById(R.id.lyt_leave_start_time_end_time);

        etLeaveType = findViewById(R.id.et_leave_type);
        etLeaveDatePlan = findViewById(R.id.et_leave_date_plan);
        etLeaveDate = findViewById(R.id.et_leave_date);
        etLeaveTime = findViewById(R.id.et_leave_time);
        etLeaveStartTime = findViewById(R.id.et_leave_start_time);
        etLeaveEndTime = findViewById(R.id.et_leave_end_time);
        etLeaveNote = findViewById(R.id.et_note);
        btnSubmit = findViewById(R.id.btn_submit);
        btnRemoveFrontPhoto = findViewById(R.id.btn_remove_front_photo);
        btnRemoveAdditionalPhoto = findViewById(R.id.btn_remove_additional_photo);
        tvFrontPhoto = findViewById(R.id.tv_front_photo);
        tvAdditionalPhoto = findViewById(R.id.tv_additional_photo);
        imgFrontPhoto = findViewById(R.id.img_front_photo);
        imgAdditionalPhoto = findViewById(R.id.img_additional_photo);

        isShowLinearLayout(lytRemoveFrontPhoto, false);
        isShowLinearLayout(lytRemoveAdditionalPhoto, false);
        isShowLinearLayout(lytLeaveDatePlan, false);
        isShowLinearLayout(lytLeaveDate, false);
        isShowLinearLayout(lytLeaveTime, false);
        isShowLinearLayout(lytLeaveStartTimeEndTime, false);

        lytLeaveRequirement = findViewById(R.id.lyt_leave_requirement);
        lytEmployee = findViewById(R.id.lyt_employee);
        lytLeaveType = findViewById(R.id.lyt_leave_type);
        etLeaveRequirement = findViewById(R.id.et_leave_requirement);
        etEmployee = findViewById(R.id.et_employee);
        isShowLinearLayout(lytEmployee, false);
        isShowLinearLayout(lytLeaveType, false);

        setupEditTextLeaveRequirement();
        setupEditTextLeaveEmployee();
        // setupEasyImage restores photos from savedInstanceState before it builds the adapter, so
        // the adapter is built on the restored list.
        setupEasyImage(savedInstanceState);
        setupFrontPhoto();
        setupAdditionalPhoto();
        setupRemoveFrontPhoto();
        setupRemoveAdditionalPhoto();
        setupEditTextLeaveType();
        setupEditTextDatePlan();
        setupEditTextLeaveDate();
        setupEditTextLeaveTime();
        setupButtonSubmit();
    }

    private void initData() {
        try {
            // mPreferencesHelper is created only here. initData must therefore run before any code
            // that reads preferences, such as changePhoto, onConnected, the location callbacks and
            // the payload builders.
            mPreferencesHelper = new PreferencesHelper(getApplicationContext());
            mDataUser = Fin.getDataUser(mPreferencesHelper);

            JSONObject jsonObjectFrcConfig = new JSONObject(mPreferencesHelper.getFrcConfig());
            Log.d(TAG, "jsonObjectFrcConfig => " + jsonObjectFrcConfig);
            Log.d(TAG, "UPDATE_INTERVAL => " + UPDATE_INTERVAL);
            Log.d(TAG, "FASTEST_INTERVAL => " + FASTEST_INTERVAL);
            Log.d(TAG, "DISPLACEMENT => " + DISPLACEMENT);
            Log.d(TAG, "##############################");
            // A missing key keeps its default. An unparsable config skips every later step, and the
            // target and source employee fields then keep their initial 0, "0" and empty values.
            int intLocationRequestUpdateInterval = jsonObjectFrcConfig.optInt("location_request_update_interval", UPDATE_INTERVAL);
            int intLocationRequestFastestInterval = jsonObjectFrcConfig.optInt("location_request_fastest_interval", FASTEST_INTERVAL);
            int intLocationRequestDisplacement = jsonObjectFrcConfig.optInt("location_request_displacement", DISPLACEMENT);
            // Config values can only shorten these settings. For example,
            // location_request_update_interval 20000 gives 20000, while 60000 leaves 30000. The
            // fastest interval and the displacement work the same way.
            if (intLocationRequestUpdateInterval < UPDATE_INTERVAL) {
                UPDATE_INTERVAL = intLocationRequestUpdateInterval;
            }
            if (intLocationRequestFastestInterval < FASTEST_INTERVAL) {
                FASTEST_INTERVAL = intLocationRequestFastestInterval;
            }
            if (intLocationRequestDisplacement < DISPLACEMENT) {
                DISPLACEMENT = intLocationRequestDisplacement;
            }
            Log.d(TAG, "UPDATE_INTERVAL 2 => " + UPDATE_INTERVAL);
            Log.d(TAG, "FASTEST_INTERVAL 2 => " + FASTEST_INTERVAL);
            Log.d(TAG, "DISPLACEMENT 2 => " + DISPLACEMENT);
            Log.d(TAG, "##############################");


            // The target starts as the signed-in user, which matches requirement 1, before the
            // user chooses anything.
            targetEmpId = mDataUser.getDataEmp().getEmpId();
            targetEmpPin = mDataUser.getDataEmp().getEmpPin();
            targetEmpName = mDataUser.getDataEmp().getEmpName();
            targetEmpPhoto = mDataUser.getDataEmp().getEmpPhoto();
            targetLocationId = mDataUser.getDataEmp().getLocationId();
            targetPositionId = mDataUser.getDataEmp().getPositionId();
            targetJoinDate = mDataUser.getDataEmp().getJoinDate();

            // The source fields copy the target here and are not assigned anywhere else, so they
            // always name the signed-in user in the submit payload.
            sourceEmpId = targetEmpId;
            sourceEmpPin = targetEmpPin;
            sourceEmpName = targetEmpName;
            sourceEmpPhoto = targetEmpPhoto;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private boolean isLegacyExternalStoragePermissionRequired() {
        // When this returns true, changePhoto requests WRITE_EXTERNAL_STORAGE instead of opening
        // the chooser.
        boolean isGranted = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
        return
                // only needed below Android 10
                Build.VERSION.SDK_INT < 29 &&
                        !isGranted;
    }

    /**
     * Starts the form for a result. The caller gets RESULT_OK with an empty intent after a
     * successful submit; leaving any other way sets no result.
     */
    public static void navigate(Activity activity, int requestCode) {
        Intent intent = new Intent(activity, LeaveAddActivity.class);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Needs a non-empty list, because get(0) is read. All returned files are appended to the shown
     * list, but only the first is decoded. Its sampled and rotation-corrected bitmap is encoded
     * with Tools.encodeImage into the slot chosen by mStatePickImage, and Picasso shows the file
     * itself. An IOException leaves both slots unchanged.
     */
    private void onPhotosReturned(List<File> returnedPhotos) {
        photos.addAll(returnedPhotos);
        imagesAdapter.notifyDataSetChanged();
        recyclerView.scrollToPosition(photos.size() - 1);

        File photo = new File(returnedPhotos.get(0).getPath());
        Uri myImageFileUri = Uri.fromFile(photo);
        try {
            Bitmap bitmap = SamplingAndRotationBitmap.handleSamplingAndRotationBitmap(this, myImageFileUri);
            if (mStatePickImage == 1) {
                tvFrontPhoto.setError(null);
                Picasso.with(this)
                        .load(photo)
                        .into(imgFrontPhoto);
                mStrFrontPhoto = Tools.encodeImage(bitmap);
                isShowLinearLayout(lytRemoveFrontPhoto, true);
            } else if (mStatePickImage == 2) {
                tvAdditionalPhoto.setError(null);
                Picasso.with(this)
                        .load(photo)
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
     * Sends the encoded payload as a single multipart part named data. The progress dialog shown
     * here is closed by showSuccessfulSubmitLeave or by showError.
     */
    private void processSubmitLeave(String data) {
        Log.d(TAG, "processSubmitLeave");
        showProgressDialog(progressDialog);
        String url = Fin.ENDPOINT_API + "leave/store";
        AndroidNetworking.upload(url)
                .addMultipartParameter("data", data)
                .setTag("processSubmitLeave")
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
                    public void onError(ANError error) {
                        showError("IO_APK_1");
                        Log.d(TAG, "response error => " + error.getResponse());
                    }

                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d(TAG, "response => " + response.toString());

                        try {
                            // The same response handling as the other two requests. A success of
                            // true continues. A success of false passes the server's error_code to
                            // showError. A missing key throws JSONException and gives IO_APK_2,
                            // and a transport failure gives IO_APK_1.
                            Boolean success = response.getBoolean("success");
                            if (success) {
                                showSuccessfulSubmitLeave(response);
                            } else {
                                String errorCode = response.getString("error_code");
                                showError(errorCode);
                            }
                        } catch (JSONException e) {
                            showError("IO_APK_2");
                        }
                    }
                });
    }

    private void requestLegacyWriteExternalStoragePermission() {
        ActivityCompat.requestPermissions(this, LEGACY_WRITE_PERMISSIONS, LEGACY_EXTERNAL_STORAGE_PERMISSION_REQUEST_CODE);
    }

    /**
     * Called whenever the target employee changes. It empties the leave type list, the choice and
     * every flag copied from it, shows the leave type row with its hint, and calls checkDateInput
     * so the date and time state is cleared too. Until setupLeaveTypeData's response refills the
     * list, clicking the row only shows a warning.
     */
    private void resetLeaveTypeInput() {
        try {
            mLeaveTypeData = new ArrayList<>();
            mLeaveTypeChoosed = new LeaveTypeData();
            mLeaveId = 0;
            mLeaveName = "";
            mInputHour = 0;
            mLimitOneRequest = 0;
            mFrontPhotoRequired = 0;
            mAdditionalPhotoRequired = 0;
            mNoteRequired = 0;
            mQuotaAvailable = 0;
            etLeaveType.setError(null);
            etLeaveType.setText(R.string.add_leave_type_hint);
            isShowLinearLayout(lytLeaveType, true);
            checkDateInput();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setupAdditionalPhoto() {
        lytAdditionalPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "lytAdditionalPhoto clicked");
                // Marks the additional slot before changePhoto, so whichever result path runs
                // stores the image there.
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
     * photos must be reassigned before the adapter is created, because the adapter is given this
     * list. EasyImage is set to copy taken and picked images into a public gallery folder and to
     * allow only one pick from the gallery.
     */
    private void setupEasyImage(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            photos = (ArrayList<File>) savedInstanceState.getSerializable(PHOTOS_KEY);
        }
        recyclerView = findViewById(R.id.rv_easyimage);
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

    private void setupEditTextDatePlan() {
        etLeaveDatePlan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "etLeaveDatePlan clicked");
                showDatePlanDialog();
            }
        });
    }

    private void setupEditTextLeaveDate() {
        etLeaveDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "etLeaveDate clicked");
                // Plan 1 opens the single-date dialog, and any other plan value opens the range
                // dialog. The row is shown only when mLimitOneRequest is 1 or a plan has been
                // picked.
                if (mDatePlan == 1) {
                    showDialogDate();
                } else {
                    showDialogDateRange();
                }
            }
        });
    }

    private void setupEditTextLeaveEmployee() {
        etEmployee.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "etEmployee clicked");
                // The list is empty until the target employee request succeeds, so a click before
                // then only warns.
                if (mTargetEmployeeData.size() > 0) {
                    showDialogEmployee();
                } else {
                    AlerterHelper.showWarning(LeaveAddActivity.this, getString(R.string.choose_empty_data));
                }
            }
        });
    }

    private void setupEditTextLeaveRequirement() {
        etLeaveRequirement.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "etLeaveRequirement clicked");
                showLeaveRequirementDialog();
            }
        });
    }

    private void setupEditTextLeaveTime() {
        etLeaveTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "etLeaveTime clicked");
                showDialogTime();
            }
        });
        etLeaveStartTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "etLeaveStartTime clicked");
                // State 0 makes showDialogTimeRange write the start time, and state 1 the end
                // time.
                int state = 0;
                showDialogTimeRange(state);
            }
        });
        etLeaveEndTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "etLeaveEndTime clicked");
                int state = 1;
                showDialogTimeRange(state);
            }
        });
    }

    private void setupEditTextLeaveType() {
        etLeaveType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "etLeaveType clicked");
                // The list is empty until the leave type request for the current target succeeds.
                if (mLeaveTypeData.size() > 0) {
                    showDialogLeaveType();
                } else {
                    AlerterHelper.showWarning(LeaveAddActivity.this, getString(R.string.choose_empty_data));
                }
            }
        });
    }

    private void setupFrontPhoto() {
        lytFrontPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "lytFrontPhoto clicked");
                // Marks the front slot and passes 1 and 1 to changePhoto, while the additional
                // photo passes 2 and 0.
                mStatePickImage = 1;
                changePhoto(1, 1);
            }
        });
    }

    private void setupLeaveTypeData() {
        JSONObject data = new JSONObject();

        // count year of service
        int intPeriodType = 2;
        // targetJoinDate belongs to the current target, so choosing another employee changes the
        // count sent below.
        String dateStart = targetJoinDate;
        int intCount = Tools.getDiffDatePeriod(this, dateStart, intPeriodType);

        try {
            // The request carries the target employee's id and pin, not the signed-in user's,
            // together with the requirement value.
            data.put("company_id", mDataUser.getDataCompany().getCompanyId());
            data.put("emp_id", targetEmpId);
            data.put("emp_pin", targetEmpPin);
            data.put("user_id", mDataUser.getUserId());
            data.put("year_of_service", intCount);
            data.put("requirement", mLeaveRequirement);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Log.d(TAG, "data original => " + data.length() + " fields");
        // The JSON text goes through Fin.encodeData and is sent as the raw string body. Only the
        // field count and the encoded length are logged.
        String dataEncoded = Fin.encodeData(data.toString());
        Log.d(TAG, "data encoded => length " + dataEncoded.length());

        showProgressDialog(progressDialog);
        String url = Fin.ENDPOINT_API + "leave/type";
        AndroidNetworking.post(url)
                .addStringBody(dataEncoded)
                .setTag("setupLeaveTypeData")
                .setPriority(Priority.HIGH)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onError(ANError error) {
                        Log.d(TAG, "response error => " + error.getResponse());
                        showError("IO_APK_1");
                    }

                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d(TAG, "response => " + response.toString());

                        try {
                            Boolean success = response.getBoolean("success");
                            if (success) {
                                showSuccessfulSetupLeaveTypeData(response);
                            } else {
                                String errorCode = response.getString("error_code");
                                showError(errorCode);
                            }
                        } catch (JSONException e) {
                            showError("IO_APK_2");
                        }
                    }
                });
    }

    private void setupRemoveAdditionalPhoto() {
        btnRemoveAdditionalPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "btnRemoveAdditionalPhoto clicked");
                // Clears only the encoded string and the preview. The file stays in the photos
                // list, and validateSubmit then treats the slot as empty.
                mStrAdditionalPhoto = "";
                imgAdditionalPhoto.setImageResource(R.drawable.avatar_additional_photo);
                imgAdditionalPhoto.setBorderColor(getResources().getColor(R.color.white));
                isShowLinearLayout(lytRemoveAdditionalPhoto, false);
            }
        });
    }

    private void setupRemoveFrontPhoto() {
        btnRemoveFrontPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "btnRemoveFrontPhoto clicked");
                // Restores the front placeholder and white border and hides the remove row. Any
                // file stays in the photos list.
                mStrFrontPhoto = "";
                imgFrontPhoto.setImageResource(R.drawable.avatar_general);
                imgFrontPhoto.setBorderColor(getResources().getColor(R.color.white));
                isShowLinearLayout(lytRemoveFrontPhoto, false);
            }
        });
    }

    private void setupTargetEmployeeData() {
        JSONObject data = new JSONObject();
        try {
            // Unlike setupLeaveTypeData, this always sends the signed-in user's own employee
            // fields, with the last latitude and longitude stored in preferences by the location
            // callbacks.
            data.put("company_id", mDataUser.getDataCompany().getCompanyId());
            data.put("emp_id", mDataUser.getDataEmp().getEmpId());
            data.put("emp_pin", mDataUser.getDataEmp().getEmpPin());
            data.put("user_id", mDataUser.getUserId());
            data.put("imei", mDataUser.getAppImei());
            data.put("latitude", mPreferencesHelper.getLastLatitude());
            data.put("longitude", mPreferencesHelper.getLastLongitude());
            data.put("source", 3);

            // Sent as the user's own location id, whatever target was chosen before.
            data.put("target_location_id", mDataUser.getDataEmp().getLocationId());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Log.d(TAG, "data original => " + data.length() + " fields");
        String dataEncoded = Fin.encodeData(data.toString());
        Log.d(TAG, "data encoded => length " + dataEncoded.length());

        showProgressDialog(progressDialog);
        String url = Fin.ENDPOINT_API + "master_data/target_employee";
        AndroidNetworking.post(url)
                .addStringBody(dataEncoded)
                .setTag("setupTargetEmployeeData")
                .setPriority(Priority.HIGH)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onError(ANError error) {
                        Log.d(TAG, "response error => " + error.getResponse());
                        showError("IO_APK_1");
                    }

                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d(TAG, "response => " + response.toString());

                        try {
                            Boolean success = response.getBoolean("success");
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
                });
    }

    private void showDatePlanDialog() {
        String[] datePlanValues = new String[2];
        // Position 0 maps to plan 1 (single date) and position 1 to plan 2 (range). itemSelected
        // -1 opens the list with nothing checked.
        final Integer[] datePlanEntryValues = {1, 2};
        datePlanValues[0] = getString(R.string.add_leave_date_plan_1);
        datePlanValues[1] = getString(R.string.add_leave_date_plan_2);
        final String[] finalDatePlanValues = datePlanValues;
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle(getString(R.string.add_leave_date_plan_hint));
        int itemSelected = -1;
        dialog.setSingleChoiceItems(finalDatePlanValues, itemSelected, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                etLeaveDatePlan.setText(finalDatePlanValues[item]);
                // Changing the plan clears every picked date and shows the date row with its hint,
                // so a date from the other plan cannot carry over.
                mDatePlan = datePlanEntryValues[item];
                mDate = "";
                mStartDate = "";
                mEndDate = "";
                etLeaveDatePlan.setError(null);
                etLeaveDate.setError(null);
                isShowLinearLayout(lytLeaveDate, true);
                etLeaveDate.setText(R.string.add_leave_date_hint);
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    private void showDialogDate() {

        fragmentManager = getSupportFragmentManager();
        // Pops every back stack entry at once before adding the new dialog, so an earlier date
        // dialog is not left underneath.
        fragmentManager.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        FragmentDialogDate fragmentDialogDate = new FragmentDialogDate();
        fragmentDialogDate.setTitle(getString(R.string.choose_date));
        fragmentDialogDate.setRequestCode(0);
        fragmentDialogDate.setType(3);
        fragmentDialogDate.setMode(3);
        // The picker's range settings come from the chosen leave type's scheduled value and a
        // fixed 365.
        fragmentDialogDate.setLastDateMinus(mLeaveTypeChoosed.getScheduled());
        fragmentDialogDate.setNextDatePlus(365);
        fragmentDialogDate.setSelectedToday(false);
        transaction = fragmentManager.beginTransaction();
        transaction.setCustomAnimations(R.anim.anim_dialog_in, R.anim.anim_dialog_out);
        transaction.add(android.R.id.content, fragmentDialogDate).addToBackStack(null).commit();
        fragmentDialogDate.setOnCallbackResult(new FragmentDialogDate.CallbackResult() {
            @Override
            public void sendResult(int requestCode, Date date) {
                // Request code 0 matches setRequestCode above. The date is stored as yyyy-MM-dd
                // for the payload and shown as dd MMM yyyy. checkTimeInput then reveals the time
                // rows.
                if (requestCode == 0) {
                    String formattedDate;
                    formattedDate = Tools.getFormattedDate(date, "yyyy-MM-dd");
                    mDate = formattedDate;
                    formattedDate = Tools.getFormattedDate(date, "dd MMM yyyy");
                    etLeaveDate.setError(null);
                    etLeaveDate.setText(formattedDate);

                    checkTimeInput();
                }
            }
        });
        fragmentDialogDate.setOnCallbackDismiss(new FragmentDialogDate.CallbackDismiss() {
            @Override
            public void dismiss() {
                dismissFragment();
            }
        });

    }

    private void showDialogDateRange() {

        fragmentManager = getSupportFragmentManager();
        FragmentDialogDateRange fragmentDialogDateRange = new FragmentDialogDateRange();
        fragmentDialogDateRange.setTitle(getString(R.string.choose_date_range));
        fragmentDialogDateRange.setRequestCode(0);
        fragmentDialogDateRange.setType(3);
        fragmentDialogDateRange.setMode(3);
        fragmentDialogDateRange.setLastDateMinus(mLeaveTypeChoosed.getScheduled());
        fragmentDialogDateRange.setNextDatePlus(365);
        transaction = fragmentManager.beginTransaction();
        transaction.setCustomAnimations(R.anim.anim_dialog_in, R.anim.anim_dialog_out);
        transaction.add(android.R.id.content, fragmentDialogDateRange).addToBackStack(null).commit();
        fragmentDialogDateRange.setOnCallbackResult(new FragmentDialogDateRange.CallbackResult() {
            @Override
            public void sendResult(int requestCode, List<Date> dates) {
                if (requestCode == 0) {

                    mDates = dates;
                    String formattedStartDate;
                    String formattedEndDate;
                    // dates.get(0) needs at least one date. The first entry is taken as the start
                    // and the last as the end.
                    Date startDate = dates.get(0);
                    Date endDate = dates.get(dates.size() - 1);
                    formattedStartDate = Tools.getFormattedDate(startDate, "yyyy-MM-dd");
                    formattedEndDate = Tools.getFormattedDate(endDate, "yyyy-MM-dd");
                    mStartDate = formattedStartDate;
                    mEndDate = formattedEndDate;

                    // fill edit text leave date
                    String displayDate;
                    formattedStartDate = Tools.getFormattedDate(startDate, "dd MMM yyyy");
                    formattedEndDate = Tools.getFormattedDate(endDate, "dd MMM yyyy");
                    displayDate = formattedStartDate + " - " + formattedEndDate;
                    etLeaveDate.setError(null);
                    etLeaveDate.setText(displayDate);
                    mDate = "";
                    // Joins every day with commas and no trailing comma, so a three-day range
                    // gives A,B,C, with each part a yyyy-MM-dd string. For plan 2, mDate therefore
                    // lists the days while mStartDate and mEndDate hold only the two ends.
                    for (int i = 0; i < mDates.size(); i++) {
                        String dateValue = Tools.getFormattedDate(mDates.get(i), "yyyy-MM-dd");
                        if ((i + 1) < mDates.size()) {
                            mDate += dateValue + ",";
                        } else {
                            mDate += dateValue;
                        }
                    }

                    checkTimeInput();

                }
            }
        });
        fragmentDialogDateRange.setOnCallbackDismiss(new FragmentDialogDateRange.CallbackDismiss() {
            @Override
            public void dismiss() {
                dismissFragment();
            }
        });

    }

    private void showDialogEmployee() {
        fragmentManager = getSupportFragmentManager();
        FragmentDialogTargetEmployee fragmentDialogTargetEmployee = new FragmentDialogTargetEmployee();
        // Request code 100 must match the check in sendResult, or the choice is dropped.
        fragmentDialogTargetEmployee.setRequestCode(100);
        fragmentDialogTargetEmployee.setData(mTargetEmployeeData);
        transaction = fragmentManager.beginTransaction();
        transaction.setCustomAnimations(R.anim.anim_dialog_in, R.anim.anim_dialog_out);
        transaction.add(android.R.id.content, fragmentDialogTargetEmployee).addToBackStack(null).commit();
        fragmentDialogTargetEmployee.setOnCallbackResult(new FragmentDialogTargetEmployee.CallbackResult() {
            @Override
            public void sendResult(int requestCode, TargetEmployeeData targetEmployeeData) {
                if (requestCode == 100) {
                    mTargetEmployeeDataChoosed = targetEmployeeData;
                    Log.d(TAG, "mTargetEmployeeDataChoosed => " + mTargetEmployeeDataChoosed);
                    // Every target field, join date included, is replaced from the chosen entry.
                    // The leave types are then cleared and fetched again for the new target,
                    // because the quotas and the year-of-service count depend on the employee.
                    targetEmpId = mTargetEmployeeDataChoosed.getEmpId();
                    targetEmpPin = mTargetEmployeeDataChoosed.getEmpPin();
                    targetEmpName = mTargetEmployeeDataChoosed.getEmpName();
                    targetEmpPhoto = mTargetEmployeeDataChoosed.getEmpPhoto();
                    targetLocationId = mTargetEmployeeDataChoosed.getLocationId();
                    targetPositionId = mTargetEmployeeDataChoosed.getPositionId();
                    targetJoinDate = mTargetEmployeeDataChoosed.getJoinDate();

                    etEmployee.setError(null);
                    etEmployee.setText(mTargetEmployeeDataChoosed.getEmpNameWithPin());

                    resetLeaveTypeInput();
                    setupLeaveTypeData();
                }
            }
        });
        fragmentDialogTargetEmployee.setOnCallbackDismiss(new FragmentDialogTargetEmployee.CallbackDismiss() {
            @Override
            public void dismiss() {
                dismissFragment();
            }
        });
    }

    private void showDialogLeaveType() {
        Log.d(TAG, "showDialogLeaveType");
        fragmentManager = getSupportFragmentManager();
        FragmentDialogLeaveType fragmentDialogLeaveType = new FragmentDialogLeaveType();
        fragmentDialogLeaveType.setRequestCode(100);
        fragmentDialogLeaveType.setData(mLeaveTypeData);
        transaction = fragmentManager.beginTransaction();
        transaction.setCustomAnimations(R.anim.anim_dialog_in, R.anim.anim_dialog_out);
        transaction.add(android.R.id.content, fragmentDialogLeaveType).addToBackStack(null).commit();
        fragmentDialogLeaveType.setOnCallbackResult(new FragmentDialogLeaveType.CallbackResult() {
            @Override
            public void sendResult(int requestCode, LeaveTypeData leaveTypeData) {
                if (requestCode == 100) {
                    mLeaveTypeChoosed = leaveTypeData;
                    // Copies every flag that drives the form. checkDateInput then clears any date
                    // and time picked under the previous type and shows the rows the new type
                    // needs.
                    mLeaveId = mLeaveTypeChoosed.getLeaveId();
                    mLeaveName = mLeaveTypeChoosed.getLeaveName();
                    mInputHour = mLeaveTypeChoosed.getInputHour();
                    mLimitOneRequest = mLeaveTypeChoosed.getLimitOneRequest();
                    mFrontPhotoRequired = mLeaveTypeChoosed.getFrontPhotoRequired();
                    mAdditionalPhotoRequired = mLeaveTypeChoosed.getAdditionalPhotoRequired();
                    mNoteRequired = mLeaveTypeChoosed.getNoteRequired();
                    mQuotaAvailable = mLeaveTypeChoosed.getQuotaAvailable();

                    Log.d(TAG, "mInputHour => " + mInputHour);
                    Log.d(TAG, "mLimitOneRequest => " + mLimitOneRequest);
                    Log.d(TAG, "mFrontPhotoRequired => " + mFrontPhotoRequired);
                    Log.d(TAG, "mAdditionalPhotoRequired => " + mAdditionalPhotoRequired);
                    Log.d(TAG, "mNoteRequired => " + mNoteRequired);

                    etLeaveType.setText(mLeaveTypeChoosed.getLeaveName());

                    checkDateInput();
                }
            }
        });
        fragmentDialogLeaveType.setOnCallbackDismiss(new FragmentDialogLeaveType.CallbackDismiss() {
            @Override
            public void dismiss() {
                dismissFragment();
            }
        });
    }

    private void showDialogTime() {
        //Dialog 时间选择器
        pvTime = new TimePickerBuilder(this, new OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {
                Log.i(TAG, " pvTimeonTimeSelect");
                Log.i(TAG, "pvTime date => " + date);

                String formattedDate;
                String value;
                // Only the hour and minute are kept, as HH:mm.
                formattedDate = Tools.getFormattedDate(date, "HH:mm");
                value = formattedDate;
                mTime = value;
                etLeaveTime.setText(mTime);

                etLeaveTime.setError(null);

            }
        }).setTimeSelectChangeListener(new OnTimeSelectChangeListener() {
            @Override
            public void onTimeSelectChanged(Date date) {
                Log.i(TAG, "pvTime onTimeSelectChanged");
            }
        })
                .setType(new boolean[]{false, false, false, true, true, false})
                .isDialog(true)
                .addOnCancelClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Log.i(TAG, "pvTime onCancelClickListener");
                    }
                })
                .setItemVisibleCount(5) //Number of wheel items shown
                .setLineSpacingMultiplier(2.0f)
                .isAlphaGradient(true)
                .setLabel("", "", "", "", "", "")
                .setCancelText(getString(R.string.dialog_action_cancel))
                .setCancelColor(getResources().getColor(R.color.orange_400))
                .setSubmitText(getString(R.string.dialog_action_confirm))
                .setSubmitColor(getResources().getColor(R.color.colorPrimary))
                .build();

        // Puts the dialog's container at the bottom, full width, with a slide animation and a 0.3
        // dim. This is skipped when the picker is not in dialog mode.
        Dialog mDialog = pvTime.getDialog();
        if (mDialog != null) {

            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT,
                    Gravity.BOTTOM);

            params.leftMargin = 0;
            params.rightMargin = 0;
            pvTime.getDialogContainerLayout().setLayoutParams(params);

            Window dialogWindow = mDialog.getWindow();
            if (dialogWindow != null) {
                dialogWindow.setWindowAnimations(R.style.picker_view_slide_anim);//修改动画样式
                dialogWindow.setGravity(Gravity.BOTTOM);
                dialogWindow.setDimAmount(0.3f);
            }
        }
        // Cancel only logs, so the previous time value and text stay as they were.
        pvTime.show();
    }

    private void showDialogTimeRange(final int state) {
        //Dialog 时间选择器
        pvTimeRange = new TimePickerBuilder(this, new OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {
                Log.i(TAG, " pvTimeRange onTimeSelect");
                Log.i(TAG, "pvTimeRange date => " + date);

                String formattedDate;
                String value;
                formattedDate = Tools.getFormattedDate(date, "HH:mm");
                value = formattedDate;

                // state comes from the clicked field, 0 for start and anything else for end.
                // Picking writes only that one field, so the start and end times are set
                // separately.
                if (state == 0) {
                    mStartTime = value;
                    etLeaveStartTime.setText(mStartTime);
                    etLeaveStartTime.setError(null);
                } else {
                    mEndTime = value;
                    etLeaveEndTime.setText(mEndTime);
                    etLeaveEndTime.setError(null);
                }

            }
        }).setTimeSelectChangeListener(new OnTimeSelectChangeListener() {
            @Override
            public void onTimeSelectChanged(Date date) {
                Log.i(TAG, "pvTimeRange onTimeSelectChanged");
            }
        })
                .setType(new boolean[]{false, false, false, true, true, false})
                .isDialog(true)
                .addOnCancelClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Log.i(TAG, "pvTimeRange onCancelClickListener");
                    }
                })
                .setItemVisibleCount(5) //Number of wheel items shown
                .setLineSpacingMultiplier(2.0f)
                .isAlphaGradient(true)
                .setLabel("", "", "", "", "", "")
                .setCancelText(getString(R.string.dialog_action_cancel))
                .setCancelColor(getResources().getColor(R.color.orange_400))
                .setSubmitText(getString(R.string.dialog_action_confirm))
                .setSubmitColor(getResources().getColor(R.color.colorPrimary))
                .build();

        Dialog mDialog = pvTimeRange.getDialog();
        if (mDialog != null) {

            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT,
                    Gravity.BOTTOM);

            params.leftMargin = 0;
            params.rightMargin = 0;
            pvTimeRange.getDialogContainerLayout().setLayoutParams(params);

            Window dialogWindow = mDialog.getWindow();
            if (dialogWindow != null) {
                dialogWindow.setWindowAnimations(R.style.picker_view_slide_anim);//修改动画样式
                dialogWindow.setGravity(Gravity.BOTTOM);
                dialogWindow.setDimAmount(0.3f);
            }
        }
        pvTimeRange.show();
    }

    private void showError(String errorCode) {
        Log.d(TAG, "showError");
        // IO_SER_99 goes to baseAutoLogoutLocal instead of a message, and this branch does not
        // stop the progress dialog. Any other code, including the local IO_APK_1 and IO_APK_2, is
        // shown as the application instance's message for that code, and then the dialog is
        // stopped.
        if (errorCode.equals("IO_SER_99")) {
            baseAutoLogoutLocal(mPreferencesHelper);
        } else {
            AlerterHelper.showError(this, ZalmedorApplication.getInstance().getMessage(errorCode));
            stopProgressDialog(this, progressDialog);
        }
    }

    private void showLeaveRequirementDialog() {
        String[] datePlanValues = new String[2];
        // Position 0 maps to requirement 1 (own leave) and position 1 to requirement 2 (another
        // employee).
        final Integer[] datePlanEntryValues = {1, 2};
        datePlanValues[0] = getString(R.string.add_leave_requirement_1);
        datePlanValues[1] = getString(R.string.add_leave_requirement_2);
        final String[] finalDatePlanValues = datePlanValues;
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle(getString(R.string.add_leave_requirement_hint));
        int itemSelected = -1;
        dialog.setSingleChoiceItems(finalDatePlanValues, itemSelected, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                etLeaveRequirement.setText(finalDatePlanValues[item]);
                mLeaveRequirement = datePlanEntryValues[item];

                // The target is cleared and both dependent rows are hidden before either branch
                // runs, so a switch never keeps the previous employee.
                targetEmpId = 0;
                targetEmpPin = "0";
                targetEmpName = "";
                targetEmpPhoto = "";
                targetLocationId = 0;
                targetPositionId = 0;
                isShowLinearLayout(lytEmployee, false);
                isShowLinearLayout(lytLeaveType, false);
                etLeaveRequirement.setError(null);
                etEmployee.setError(null);
                // Own leave puts the signed-in user back as the target and fetches that user's
                // leave types. For another employee, the employee list and choice are emptied and
                // refetched, the employee row is shown, and the leave type row stays hidden until
                // an employee is picked in showDialogEmployee.
                if (mLeaveRequirement == 1) {
                    targetEmpId = mDataUser.getDataEmp().getEmpId();
                    targetEmpPin = mDataUser.getDataEmp().getEmpPin();
                    targetEmpName = mDataUser.getDataEmp().getEmpName();
                    targetEmpPhoto = mDataUser.getDataEmp().getEmpPhoto();
                    targetLocationId = mDataUser.getDataEmp().getLocationId();
                    targetPositionId = mDataUser.getDataEmp().getPositionId();
                    targetJoinDate = mDataUser.getDataEmp().getJoinDate();

                    resetLeaveTypeInput();
                    setupLeaveTypeData();

                    isShowLinearLayout(lytEmployee, false);
                } else if (mLeaveRequirement == 2) { // Leave for other employee
                    mTargetEmployeeData = new ArrayList<>();
                    mTargetEmployeeDataChoosed = new TargetEmployeeData();
                    setupTargetEmployeeData();
                    isShowLinearLayout(lytEmployee, true);
                }
                etEmployee.setText(R.string.add_leave_employee_hint);
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    private void showSuccessfulSetupLeaveTypeData(JSONObject response) {
        Log.d(TAG, "showSuccessfulSetupLeaveTypeData");
        // Stops the dialog before parsing, so it closes even when the data array is missing; that
        // case then reaches showError.
        stopProgressDialog(LeaveAddActivity.this, progressDialog);
        try {
            JSONArray arrData = response.getJSONArray("data");
            Log.d(TAG, "arrData => " + arrData);
            Gson gson = new Gson();
            Type listType = new TypeToken<List<LeaveTypeData>>() {
            }.getType();
            // Gson maps each array element to a LeaveTypeData, and the list replaces the old one.
            mLeaveTypeData = gson.fromJson(arrData.toString(), listType);
            Log.d(TAG, "listType => " + listType);
            Log.d(TAG, "mLeaveTypeData => " + mLeaveTypeData);
        } catch (JSONException e) {
            showError("IO_APK_2");
        }
    }

    private void showSuccessfulSetupTargetEmployeeData(JSONObject response) {
        stopProgressDialog(LeaveAddActivity.this, progressDialog);
        try {
            JSONArray arrData = response.getJSONArray("data");
            Log.d(TAG, "arrData => " + arrData);
            Gson gson = new Gson();
            Type listType = new TypeToken<List<TargetEmployeeData>>() {
            }.getType();
            // Same mapping for TargetEmployeeData entries, replacing the old list.
            mTargetEmployeeData = gson.fromJson(arrData.toString(), listType);
            Log.d(TAG, "listType => " + listType);
            Log.d(TAG, "mTargetEmployeeData => " + mTargetEmployeeData);
        } catch (JSONException e) {
            showError("IO_APK_2");
        }
    }

    private void showSuccessfulSubmitLeave(JSONObject response) {
        Log.d(TAG, "showSuccessfulSubmitLeave");
        stopProgressDialog(LeaveAddActivity.this, progressDialog);
        Intent mIntent = new Intent();
        // The caller of navigate receives RESULT_OK, then this screen closes.
        setResult(RESULT_OK, mIntent);
        finish();
    }

    /**
     * Checks every input and marks each failure with setError instead of stopping at the first, so
     * all the errors show at once. Nothing is sent unless check stays true.
     */
    private void validateSubmit() {
        Log.d(TAG, "validateSubmit");

        String note = etLeaveNote.getText().toString();
        boolean check = true;
        // Stays 1 for a single date or no date plan, and becomes the number of range days for plan
        // 2. The quota check below subtracts it.
        int totalDay = 1;
        if (mFrontPhotoRequired == 1) {
            if (mStrFrontPhoto.isEmpty()) {
                check = false;
                tvFrontPhoto.setFocusable(true);
                tvFrontPhoto.setFocusableInTouchMode(true);
                tvFrontPhoto.setError(getString(R.string.validation_cant_empty));
            } else {
                tvFrontPhoto.setError(null);
            }
        }

        if (mAdditionalPhotoRequired == 1) {
            if (mStrAdditionalPhoto.isEmpty()) {
                check = false;
                tvAdditionalPhoto.setFocusable(true);
                tvAdditionalPhoto.setFocusableInTouchMode(true);
                tvAdditionalPhoto.setError(getString(R.string.validation_cant_empty));
            } else {
                tvAdditionalPhoto.setError(null);
            }
        }

        // Requirement 0 means none chosen. For requirement 2, a chosen employee with emp id 0
        // counts as missing.
        if (mLeaveRequirement == 0) {
            check = false;
            etLeaveRequirement.setFocusable(true);
            etLeaveRequirement.setFocusableInTouchMode(true);
            etLeaveRequirement.setError(getString(R.string.validation_cant_empty));
        } else if (mLeaveRequirement == 2) {
            if (mTargetEmployeeData != null && mTargetEmployeeDataChoosed.getEmpId() == 0) {
                check = false;
                etEmployee.setFocusable(true);
                etEmployee.setFocusableInTouchMode(true);
                etEmployee.setError(getString(R.string.validation_cant_empty));
            } else {
                etEmployee.setError(null);
            }
        } else {
            etLeaveRequirement.setError(null);
        }

        // A leave type counts as chosen only when its leave id is not 0. resetLeaveTypeInput puts
        // back a fresh LeaveTypeData, so changing the employee forces a new choice.
        if (mLeaveTypeData != null && mLeaveTypeChoosed.getLeaveId() == 0) {
            check = false;
            etLeaveType.setFocusable(true);
            etLeaveType.setFocusableInTouchMode(true);
            etLeaveType.setError(getString(R.string.validation_cant_empty));
        } else {
            etLeaveType.setError(null);
        }

        // A plan is required only when the type allows more than one day. With a limit of 1,
        // checkDateInput has already set plan 1.
        if (mLimitOneRequest > 1 && mDatePlan == 0) {
            check = false;
            etLeaveDatePlan.setFocusable(true);
            etLeaveDatePlan.setFocusableInTouchMode(true);
            etLeaveDatePlan.setError(getString(R.string.validation_cant_empty));
        } else {
            etLeaveDatePlan.setError(null);
        }

        if (mDatePlan == 1) {
            if (mDate.isEmpty()) {
                check = false;
                etLeaveDate.setFocusable(true);
                etLeaveDate.setFocusableInTouchMode(true);
                etLeaveDate.setError(getString(R.string.validation_cant_empty));
            } else {
                etLeaveDate.setError(null);
            }
        } else if (mDatePlan == 2) {
            if (mStartDate.isEmpty() && mEndDate.isEmpty()) {
                check = false;
                etLeaveDate.setFocusable(true);
                etLeaveDate.setFocusableInTouchMode(true);
                etLeaveDate.setError(getString(R.string.validation_cant_empty));
            } else {
                totalDay = mDates.size();
                // The range length is capped by mLimitOneRequest. For example, a limit of 3 and a
                // range of 5 days fails with a message built from the leave name and the limit.
                if (totalDay > mLimitOneRequest) {
                    check = false;
                    etLeaveDate.setFocusable(true);
                    etLeaveDate.setFocusableInTouchMode(true);
                    etLeaveDate.setError(getString(R.string.add_leave_validate_limit_one_request, mLeaveName, mLimitOneRequest));
                } else {
                    etLeaveDate.setError(null);
                }
            }
        }

        if (mInputHour == 1) {
            if (mTime.isEmpty()) {
                check = false;
                etLeaveTime.setFocusable(true);
                etLeaveTime.setFocusableInTouchMode(true);
                etLeaveTime.setError(getString(R.string.validation_cant_empty));
            } else {
                etLeaveTime.setError(null);
            }
        } else if (mInputHour == 2) {
            if (mStartTime.isEmpty()) {
                check = false;
                etLeaveStartTime.setFocusable(true);
                etLeaveStartTime.setFocusableInTouchMode(true);
                etLeaveStartTime.setError(getString(R.string.validation_cant_empty));
            } else {
                etLeaveStartTime.setError(null);
            }

            if (mEndTime.isEmpty()) {
                check = false;
                etLeaveEndTime.setFocusable(true);
                etLeaveEndTime.setFocusableInTouchMode(true);
                etLeaveEndTime.setError(getString(R.string.validation_cant_empty));
            } else {
                etLeaveEndTime.setError(null);
            }
        }

        if (mNoteRequired == 1) {
            if (note.isEmpty()) {
                check = false;
                etLeaveNote.setFocusable(true);
                etLeaveNote.setFocusableInTouchMode(true);
                etLeaveNote.setError(getString(R.string.validation_cant_empty));
            } else {
                etLeaveNote.setError(null);
            }
        }

        if (check) {

            int leaveBalance = 0;
            boolean checkBalance = true;
            String errorMessage = "";
            // For example, a quota of 2 and a range of 3 days gives -1, so a warning built from
            // the leave name, 3 and 2 is shown and nothing is sent. A single date with a quota of
            // 0 is rejected the same way.
            leaveBalance = mQuotaAvailable - totalDay;
            Log.d(TAG, "mQuotaAvailable => " + mQuotaAvailable);
            Log.d(TAG, "totalRequest => " + totalDay);
            Log.d(TAG, "quotaBalance => " + leaveBalance);
            if (leaveBalance < 0) {
                checkBalance = false;
                errorMessage = getString(R.string.add_leave_validate_quota_available, mLeaveName, totalDay, mQuotaAvailable);
            }

            Log.d(TAG, "check => " + checkBalance);
            if (checkBalance) {
                try {
                    mData.put("company_id", mDataUser.getDataCompany().getCompanyId());

                    // emp fields describe the target, while user_id, imei and the source fields
                    // always describe the signed-in user. latitude and longitude are the last
                    // coordinates stored in preferences.
                    mData.put("emp_id", targetEmpId);
                    mData.put("emp_pin", targetEmpPin);
                    mData.put("emp_name", targetEmpName);
                    mData.put("emp_photo", targetEmpPhoto);
                    mData.put("location_id", targetLocationId);
                    mData.put("position_id", targetPositionId);

                    mData.put("user_id", mDataUser.getUserId());
                    mData.put("imei", mDataUser.getAppImei());
                    mData.put("latitude", mPreferencesHelper.getLastLatitude());
                    mData.put("longitude", mPreferencesHelper.getLastLongitude());
                    mData.put("front_photo", mStrFrontPhoto);
                    mData.put("additional_photo", mStrAdditionalPhoto);
                    mData.put("leave_id", mLeaveId);
                    mData.put("date_plan", mDatePlan);
                    mData.put("date", mDate);
                    mData.put("start_date", mStartDate);
                    mData.put("end_date", mEndDate);
                    mData.put("input_hour", mInputHour);
                    mData.put("time", mTime);
                    mData.put("start_time", mStartTime);
                    mData.put("end_time", mEndTime);
                    mData.put("note", note);
                    mData.put("requirement", mLeaveRequirement);
                    mData.put("source_emp_id", sourceEmpId);
                    mData.put("source_emp_pin", sourceEmpPin);
                    mData.put("source_emp_name", sourceEmpName);
                    mData.put("source_emp_photo", sourceEmpPhoto);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Log.d(TAG, "data original => " + mData.length() + " fields");
                // Encoded the same way as the lookup requests, then sent as the data multipart
                // part.
                String data = Fin.encodeData(mData.toString());
                Log.d(TAG, "data encoded => length " + data.length());

                processSubmitLeave(data);

            } else {

                AlerterHelper.showWarning(this, errorMessage);
            }
        }
    }

    /**
     * Registers this activity for the connection and failure callbacks with the location API.
     * connect() returns at once, and onConnected runs later.
     */
    protected synchronized void buildGoogleApiClient() {
        googleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();
        googleApiClient.connect();
    }

    public boolean hasPermissions(final Context context, final String... permissions) {
        // Returns false at the first missing permission on API 23 and above. Only when every
        // permission is held, or below API 23, or with a null argument, does it build the location
        // client. onCreate then builds the client only if it is still null, so the client is built
        // once either way.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && context != null && permissions != null) {
            for (String permission : permissions) {
                if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        buildGoogleApiClient();
        return true;
    }

    public void initToolbar() {
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        actionBar = getSupportActionBar();
        // The home button is handled in onOptionsItemSelected.
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setTitle(getString(R.string.add_leave));

        // for system bar in lollipop
        Tools.systemBarLolipop(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Stored before the EasyImage callback runs, because onImagesPicked rejects a camera image
        // whenever the result carried an intent.
        mPickSourceIntent = data;

        Log.d(TAG, "requestCode => " + requestCode);
        Log.d(TAG, "resultCode => " + resultCode);
        Log.d(TAG, "data => " + data);
        Log.d(TAG, "mPickSourceIntent => " + mPickSourceIntent);

        // act and order are only logged. The image itself is read from ResultHolder, and null
        // bytes skip the whole branch.
        if (requestCode == CAMERAKIT_REQUEST && resultCode == Activity.RESULT_OK) {

            String strAct = data.getStringExtra("act");
            int intOrder = data.getIntExtra("order", 1);
            Log.d(TAG, "CAMERAKIT_REQUEST resultCode act => " + strAct);
            Log.d(TAG, "CAMERAKIT_REQUEST resultCode order => " + intOrder);
            byte[] byteArray = ResultHolder.getImage();
            if (byteArray != null) {
                try {

                    // The bytes are sampled into a bitmap and written out through
                    // Tools.getImageUri, then reread with rotation handling. The corrected bitmap
                    // is encoded into the slot chosen by mStatePickImage, and Picasso shows the
                    // saved Uri.
                    Bitmap bmp = Tools.getSampledBitmap(byteArray);

                    Uri myImageFileUri = Tools.getImageUri(getApplicationContext(), bmp);
                    Log.d(TAG, "getImageUri => " + myImageFileUri);

                    try {
                        bmp = SamplingAndRotationBitmap.handleSamplingAndRotationBitmap(this, myImageFileUri);
                        if (mStatePickImage == 1) {
                            tvFrontPhoto.setError(null);
                            Picasso.with(this)
                                    .load(myImageFileUri)
                                    .into(imgFrontPhoto);
                            mStrFrontPhoto = Tools.encodeImage(bmp);
                            isShowLinearLayout(lytRemoveFrontPhoto, true);
                        } else if (mStatePickImage == 2) {
                            tvAdditionalPhoto.setError(null);
                            Picasso.with(this)
                                    .load(myImageFileUri)
                                    .into(imgAdditionalPhoto);
                            mStrAdditionalPhoto = Tools.encodeImage(bmp);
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

        // Called for every result, including a CameraKit one already handled above.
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
                // Only the CAMERA and CAMERA_IMAGE sources, compared by name, reach
                // onPhotosReturned. A gallery or document pick, or a camera pick whose result
                // carried an intent, only shows the camera-only warning.
                if (source.toString().equals("CAMERA") || source.toString().equals("CAMERA_IMAGE")) {
                    if (mPickSourceIntent == null) {
                        onPhotosReturned(imageFiles);
                    } else {
                        AlerterHelper.showWarning(LeaveAddActivity.this, getString(R.string.pick_from_camera_only));
                    }
                } else {
                    // not from camera
                    AlerterHelper.showWarning(LeaveAddActivity.this, getString(R.string.pick_from_camera_only));
                }
            }

            @Override
            public void onCanceled(EasyImage.ImageSource source, int type) {
                // A cancelled camera capture leaves the file EasyImage created, so it is deleted
                // here.
                if (source == EasyImage.ImageSource.CAMERA_IMAGE) {
                    File photoFile = EasyImage.lastlyTakenButCanceledPhoto(LeaveAddActivity.this);
                    if (photoFile != null) photoFile.delete();
                }
            }
        });
    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {
        // Location updates start only if fine or coarse location is granted. Otherwise the full
        // permission list is requested again, and onRequestPermissionsResult reruns this once a
        // location permission is granted.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, permissions, defaultRequestCode);
        } else {
            Log.d(TAG, "onConnected");
            // The request uses high accuracy with the interval, fastest interval and displacement
            // fields settled in initData.
            locationRequest = new LocationRequest();
            locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
            locationRequest.setInterval(UPDATE_INTERVAL);
            locationRequest.setFastestInterval(FASTEST_INTERVAL);
            locationRequest.setSmallestDisplacement(DISPLACEMENT);

            // The last known fix is stored at once, so preferences hold a position before the
            // first update arrives. A null fix leaves the stored values unchanged.
            currentLocation = LocationServices.FusedLocationApi.getLastLocation(googleApiClient);
            if (currentLocation != null) {
                Double latitude = currentLocation.getLatitude();
                Double longitude = currentLocation.getLongitude();
                Log.d(TAG, "latitude => " + latitude);
                Log.d(TAG, "longitude => " + longitude);

                // Stored as text. The payload builders read these back with getLastLatitude and
                // getLastLongitude.
                mPreferencesHelper.setLastLatitude(Double.toString(latitude));
                mPreferencesHelper.setLastLongitude(Double.toString(longitude));
            }

            if (googleApiClient != null && googleApiClient.isConnected()) {
                LocationServices.FusedLocationApi.requestLocationUpdates(googleApiClient, locationRequest, this);
            }
        }
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        Log.d(TAG, "onConnectionSuspended");
    }

    @Override
    public void onConnectionSuspended(int i) {
        Log.d(TAG, "onConnectionSuspended");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection and setContentView come first, because the permission check and
        // initComponent's findViewById calls need the activity ready and the layout set.
        activityComponent().inject(this);
        setContentView(R.layout.activity_add_leave);

        if (!hasPermissions(this, permissions)) {
            ActivityCompat.requestPermissions(this, permissions, defaultRequestCode);
        }

        // Removes updates only when the client already exists and is connected at this point.
        if (googleApiClient != null && googleApiClient.isConnected()) {
            LocationServices.FusedLocationApi.removeLocationUpdates(googleApiClient, this);
        }

        // initData runs before the views are wired, so mDataUser and mPreferencesHelper exist
        // before any click handler or location callback uses them.
        initData();
        initToolbar();
        initComponent(savedInstanceState);
        if (googleApiClient == null) {
            buildGoogleApiClient();
        }
    }

    @Override
    protected void onDestroy() {
        // Drops the EasyImage configuration set in setupEasyImage.
        EasyImage.clearConfiguration(this);
        super.onDestroy();
    }

    @Override
    public void onLocationChanged(Location location) {

        currentLocation = location;
        if (currentLocation != null) {
            Double latitude = currentLocation.getLatitude();
            Double longitude = currentLocation.getLongitude();
            Log.d(TAG, "latitude => " + latitude);
            Log.d(TAG, "longitude => " + longitude);

            // Each update overwrites the stored coordinates, so the next request payload uses the
            // newest fix.
            mPreferencesHelper.setLastLatitude(Double.toString(latitude));
            mPreferencesHelper.setLastLongitude(Double.toString(longitude));

        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            default:
                return super.onOptionsItemSelected(item);
            // The toolbar's up arrow behaves like the back button.
            case android.R.id.home:
                onBackPressed();
                return true;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Updates stop whenever the activity is paused. onResume starts them again, and so does
        // onConnected after the client reconnects in onStart.
        if (googleApiClient != null && googleApiClient.isConnected()) {
            LocationServices.FusedLocationApi.removeLocationUpdates(googleApiClient, this);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] strings, int[] grantResults) {
        Log.d(TAG, "onRequestPermissionsResult");
        Log.d(TAG, "requestCode => " + requestCode);
        Log.d(TAG, "permissions => " + strings);
        Log.d(TAG, "grantResults => " + grantResults);

        // Only a grant on the legacy storage request opens the chooser. For defaultRequestCode,
        // location setup reruns once a location permission is held.
        if (requestCode == LEGACY_EXTERNAL_STORAGE_PERMISSION_REQUEST_CODE && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            EasyImage.openChooserWithGallery(this, getString(R.string.pick_source), 0);
        } else if (requestCode == defaultRequestCode && googleApiClient != null && googleApiClient.isConnected()
                && (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)) {
            onConnected(null);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Restarts updates only after onConnected has built locationRequest, which needs a
        // location permission.
        if (googleApiClient != null && googleApiClient.isConnected() && locationRequest != null) {
            LocationServices.FusedLocationApi.requestLocationUpdates(googleApiClient, locationRequest, this);
        }
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // ArrayList and File are both Serializable, so the list survives recreation and
        // setupEasyImage reads it back.
        outState.putSerializable(PHOTOS_KEY, photos);
    }

    @Override
    public void onStart() {
        super.onStart();
        if (googleApiClient != null) {
            // Reconnects each time the activity becomes visible, which triggers onConnected and
            // starts location updates again.
            googleApiClient.connect();
        }
    }

    @Override
    public void onStop() {
        // Disconnecting the client also ends the location updates while the activity is not
        // visible.
        if (googleApiClient != null && googleApiClient.isConnected()) {
            googleApiClient.disconnect();
        }
        super.onStop();
    }

}
