/*
 * Lets a user file an overtime request and send it to the server. The form types come from the
 * server, and choosing one drives the rest of the form: its type code decides whether the request
 * targets the signed-in employee or someone picked from a fetched list, and its flags decide which
 * photos and whether a note are required. Photos come either from EasyImage or from
 * CamerakitActivity. The mStatePickImage value set at click time routes each photo into the front
 * or the additional slot, where it is kept as an encoded string. A GoogleApiClient saves the
 * latest coordinates into preferences, and the employee-list and submit payloads read them from
 * there. When the submit succeeds, the activity returns RESULT_OK and finishes.
 */
package com.zalmedor.io.ui.modules.add.overtime;

import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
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
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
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
import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.listener.OnTimeSelectChangeListener;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bigkoo.pickerview.view.TimePickerView;
import com.zalmedor.io.ZalmedorApplication;
import com.zalmedor.io.R;
import com.zalmedor.io.data.local.PreferencesHelper;
import com.zalmedor.io.data.model.DataUser;
import com.zalmedor.io.data.model.OvertimeFormTypeData;
import com.zalmedor.io.data.model.TargetEmployeeData;
import com.zalmedor.io.ui.base.BaseActivity;
import com.zalmedor.io.ui.fragment.FragmentDialogDate;
import com.zalmedor.io.ui.fragment.FragmentDialogOvertimeFormType;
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

/**
 * The activity itself is the connection callback, the failure listener and the location listener.
 * That is why `this` is passed when building the client and when requesting or removing location
 * updates.
 */
public class OvertimeAddActivity extends BaseActivity implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, LocationListener {

    private static final int BROWSE_REQUEST = 1;
    /**
     * Request code passed to CamerakitActivity.navigate and matched in onActivityResult. The
     * captured bytes are then read from ResultHolder rather than from the returned intent.
     */
    private static final int CAMERAKIT_REQUEST = 2;
    private static final String TAG = OvertimeAddActivity.class.getSimpleName();
    private LinearLayout
            lytFrontPhoto, lytAdditionalPhoto,
            lytRemoveFrontPhoto, lytRemoveAdditionalPhoto,
            lytEmployee,
            lytOvertimeFormDate,
            lytOvertimeFormStartTimeEndTime;
    private EditText
            etOvertimeFormType,
            etEmployee,
            etOvertimeFormDate,
            etOvertimeFormStartTime,
            etOvertimeFormEndTime,
            etOvertimeFormNote;
    private MaterialRippleLayout
            btnSubmit,
            btnRemoveFrontPhoto,
            btnRemoveAdditionalPhoto;
    private Toolbar toolbar;
    private AppBarLayout appBarLayout;
    private ActionBar actionBar;
    private BottomNavigationView navigation;
    ProgressDialog progressDialog;
    private DataUser mDataUser;
    private PreferencesHelper mPreferencesHelper;
    private FragmentManager fragmentManager;
    private FragmentTransaction transaction;
    private TimePickerView pvTime, pvTimeRange;
    private TextView tvFrontPhoto, tvAdditionalPhoto, tvOvertimeFormType;
    private CircularImageView imgFrontPhoto, imgAdditionalPhoto;
    /**
     * A single payload object is reused across submits. Each valid submit overwrites the same keys
     * with put, so a retry after a failed upload resends the current field values.
     */
    private JSONObject mData = new JSONObject();
    /**
     * Copied from the chosen form type in showDialogOvertimeFormType. A required flag counts only
     * when it equals 1. A type of 1 makes the request target the signed-in employee; any other
     * value, including the initial 0, expects a picked employee.
     */
    private int mOvertimeFormId = 0;
    private int mOvertimeFormType = 0;
    private String mOvertimeFormName = "";
    private int mFrontPhotoRequired = 0;
    private int mAdditionalPhotoRequired = 0;
    private int mNoteRequired = 0;
    /**
     * Selects which slot the next image fills: 1 is the front photo, 2 is the additional photo,
     * and 0 fills neither. The click handlers set it before any picker opens, and both result
     * paths read it when the image arrives.
     */
    private int mStatePickImage = 0;
    /**
     * Encoded images sent as front_photo and additional_photo. An empty string means no photo,
     * which validateSubmit rejects only when the matching required flag is 1.
     */
    private String mStrFrontPhoto = "";
    private String mStrAdditionalPhoto = "";
    private List<OvertimeFormTypeData> mOvertimeFormTypeData = new ArrayList<>();
    /**
     * validateSubmit treats a form id of 0 as no type chosen. showDialogDate also reads
     * getScheduled from this object, so before any choice that value comes from this default
     * instance.
     */
    private OvertimeFormTypeData mOvertimeFormTypeChoosed = new OvertimeFormTypeData();
    /**
     * Holds the date as yyyy-MM-dd and the times as HH:mm, the forms sent to the server. They stay
     * empty until picked, and they are emptied again whenever an earlier choice changes.
     */
    private String mDate = "";
    private String mStartTime = "";
    private String mEndTime = "";
    /**
     * The target fields start as the signed-in employee in initData. They are replaced by the
     * picked employee when the type is not 1, and validateSubmit sends them as the employee the
     * request is about.
     */
    private int targetUserId = 0;
    private int targetEmpId = 0;
    private String targetEmpPin = "0";
    private String targetEmpName = "";
    private String targetEmpPhoto = "";
    private int targetLocationId = 0;
    private int targetPositionId = 0;
    private String targetJoinDate = "";
    /**
     * Source fields copy the signed-in employee once in initData and are not assigned anywhere
     * else. They therefore keep naming that employee even when the target is someone else.
     */
    private int sourceEmpId = 0;
    private String sourceEmpPin = "0";
    private String sourceEmpName = "";
    private String sourceEmpPhoto = "";
    private List<TargetEmployeeData> mTargetEmployeeData = new ArrayList<>();
    private TargetEmployeeData mTargetEmployeeDataChoosed = new TargetEmployeeData();
    /**
     * Stays null until connectGoogleApiClient first runs; each later call replaces it with a newly
     * built client.
     */
    GoogleApiClient googleApiClient;
    LocationRequest locationRequest;
    Location location;
    /**
     * Defaults in milliseconds for the two intervals and metres for the displacement. initData may
     * lower them from the stored config before onConnected copies them into the LocationRequest.
     */
    private int UPDATE_INTERVAL = 30000;
    private int FASTEST_INTERVAL = 10000;
    private int DISPLACEMENT = 10;
    protected RecyclerView recyclerView;
    private ImagesAdapter imagesAdapter;
    /**
     * Requested only below Android Q while storage write is not granted, just before the EasyImage
     * chooser would open.
     */
    private static final String[] LEGACY_WRITE_PERMISSIONS = new String[]{
            WRITE_EXTERNAL_STORAGE
    };
    private static final int LEGACY_EXTERNAL_STORAGE_PERMISSION_REQUEST_CODE = 456;
    /**
     * Bundle key for the picked photo files: onSaveInstanceState writes them and setupEasyImage
     * reads them back.
     */
    private static final String PHOTOS_KEY = "easy_image_photos_list";
    /**
     * Files from accepted EasyImage picks, shown in the recycler list. Every accepted pick appends
     * to this list, and the remove buttons do not take anything out of it.
     */
    private ArrayList<File> photos = new ArrayList<>();

    /**
     * Request code for the full permissions request made from onCreate and onConnected.
     * onRequestPermissionsResult uses it to retry location setup.
     */
    final int defaultRequestCode = 1;
    /**
     * Requested all together. hasPermissions reports false as soon as any one of them is not
     * granted.
     */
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
    private Intent mPickSourceIntent = null;

    /**
     * Opens this screen for a result. The caller's requestCode later receives RESULT_OK once a
     * submit succeeds.
     */
    public static void navigate(Activity activity, int requestCode) {
        Intent i = new Intent(activity, OvertimeAddActivity.class);
        activity.startActivityForResult(i, requestCode);
    }

    /**
     * On API 23 and up with non-null arguments, it returns false at the first permission not
     * granted, before any connection is made. In every other case it connects a new Google API
     * client and returns true. On that path onCreate reaches connectGoogleApiClient twice, and the
     * second call disconnects and replaces the client the first one built.
     */
    public boolean hasPermissions(Context context, String... permissions) {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M && context != null && permissions != null) {
            for (String permission : permissions) {
                if (ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        connectGoogleApiClient();
        return true;
    }

    /**
     * Must run after setContentView, because it looks up the toolbar view. The up arrow enabled
     * here is what onOptionsItemSelected handles as android.R.id.home.
     */
    public void initToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setTitle(getString(R.string.add_overtime));
        Tools.systemBarLolipop(this);
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        Log.d(TAG, "onConnectionSuspended");
    }

    @Override
    public void onConnectionSuspended(int i) {
        Log.d(TAG, "onConnectionSuspended");
    }

    @Override
    public void onLocationChanged(Location location) {
        this.location = location;
        if (location != null) {
            Double myLatitude = location.getLatitude();
            Double myLongitude = this.location.getLongitude();
            Log.d(TAG, "latitude => " + myLatitude);
            Log.d(TAG, "longitude => " + myLongitude);

            mPreferencesHelper.setLastLatitude(Double.toString(myLatitude));
            mPreferencesHelper.setLastLongitude(Double.toString(myLongitude));
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    @Override
    protected void onDestroy() {
        EasyImage.clearConfiguration(this);
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Updates stop on pause. They start again in onResume, or in onConnected after onStart
        // reconnects.
        if (googleApiClient != null) {
            if (googleApiClient.isConnected()) {
                LocationServices.FusedLocationApi.removeLocationUpdates(googleApiClient, this);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (googleApiClient != null && googleApiClient.isConnected() && locationRequest != null) {
            LocationServices.FusedLocationApi.requestLocationUpdates(googleApiClient, locationRequest, this);
        }
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable(PHOTOS_KEY, photos);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, @NonNull int[] grantResults) {
        Log.d(TAG, "onRequestPermissionsResult");
        Log.d(TAG, "requestCode => " + requestCode);
        Log.d(TAG, "permissions => " + permissions);
        Log.d(TAG, "grantResults => " + grantResults);

        // The legacy storage request reopens the chooser when the single requested permission is
        // granted. For defaultRequestCode, location setup reruns once a location permission is held.
        if (requestCode == LEGACY_EXTERNAL_STORAGE_PERMISSION_REQUEST_CODE) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                EasyImage.openChooserWithGallery(this, getString(R.string.pick_source), 0);
            }
        } else if (requestCode == defaultRequestCode && googleApiClient != null && googleApiClient.isConnected()
                && (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)) {
            // Passing null is acceptable here because onConnected never reads its bundle argument.
            onConnected(null);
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
    public void onStop() {
        if (googleApiClient != null) {
            if (googleApiClient.isConnected()) {
                googleApiClient.disconnect();
            }
        }
        super.onStop();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Recorded before anything else so the EasyImage callback below can tell whether this
        // result carried an intent.
        mPickSourceIntent = data;
        Log.d(TAG, "requestCode => " + requestCode);
        Log.d(TAG, "resultCode => " + resultCode);
        Log.d(TAG, "data => " + data);
        Log.d(TAG, "mPickSourceIntent => " + mPickSourceIntent);
        if (requestCode == CAMERAKIT_REQUEST) {
            if (resultCode == Activity.RESULT_OK) {
                String act = data.getStringExtra("act");
                // Defaults to 1 when the extra is absent. Both extras are only logged; the slot
                // comes from mStatePickImage instead.
                int order = data.getIntExtra("order", 1);

                Log.d(TAG, "CAMERAKIT_REQUEST resultCode act => " + act);
                Log.d(TAG, "CAMERAKIT_REQUEST resultCode order => " + order);

                // A null image leaves both photo slots as they were.
                byte[] image = ResultHolder.getImage();
                if (image != null) {
                    try {
                        // The bytes are downsampled and written out to obtain a Uri.
                        // SamplingAndRotationBitmap then loads the image again from that Uri, the
                        // same loader onPhotosReturned uses, and the encoded string is made from
                        // that result.
                        Bitmap imageBM = Tools.getSampledBitmap(image);
                        Uri imageUri = Tools.getImageUri(this.getApplicationContext(), imageBM);
                        Log.d(TAG, "getImageUri => " + imageUri);
                        try {
                            Bitmap bitmap = SamplingAndRotationBitmap.handleSamplingAndRotationBitmap(this, imageUri);
                            // The slot chosen at click time decides where the image goes. Its
                            // error is cleared, the preview is loaded, the encoded string is
                            // stored and its remove button is shown.
                            if (mStatePickImage == 1) {
                                tvFrontPhoto.setError(null);
                                Picasso.with(this).load(imageUri).into(imgFrontPhoto);
                                mStrFrontPhoto = Tools.encodeImage(bitmap);
                                isShowLinearLayout(lytRemoveFrontPhoto, true);
                            } else if (mStatePickImage == 2) {
                                tvAdditionalPhoto.setError(null);
                                Picasso.with(this).load(imageUri).into(imgAdditionalPhoto);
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
        }

        // Runs for every result, including the camerakit one already handled above.
        EasyImage.handleActivityResult(requestCode, resultCode, data, this, new DefaultCallback() {
            @Override
            public void onCanceled(EasyImage.ImageSource source, int type) {
                // When a camera capture is cancelled, any leftover file reported by EasyImage is
                // deleted, so only photos the user kept stay on disk.
                if (source == EasyImage.ImageSource.CAMERA_IMAGE) {
                    File photoFile = EasyImage.lastlyTakenButCanceledPhoto(OvertimeAddActivity.this);
                    if (photoFile != null) photoFile.delete();
                }
            }

            @Override
            public void onImagePickerError(Exception e, EasyImage.ImageSource source, int type) {
                e.printStackTrace();
            }

            @Override
            public void onImagesPicked(List<File> imageFiles, EasyImage.ImageSource source, int type) {
                Log.d(TAG, "imageFiles => " + imageFiles.toString());
                Log.d(TAG, "source => " + source.toString());
                Log.d(TAG, "type => " + type);
                // Only a source named CAMERA or CAMERA_IMAGE is accepted. The chooser also offers
                // the gallery, but gallery picks get the camera-only warning.
                if (source.toString().equals("CAMERA") || source.toString().equals("CAMERA_IMAGE")) {
                    if (mPickSourceIntent == null) {
                        onPhotosReturned(imageFiles);
                    } else {
                        AlerterHelper.showWarning(OvertimeAddActivity.this, getString(R.string.pick_from_camera_only));
                    }
                } else {
                    AlerterHelper.showWarning(OvertimeAddActivity.this, getString(R.string.pick_from_camera_only));
                }
            }
        });

    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, permissions, defaultRequestCode);
        } else {
            Log.d(TAG, "onConnected");
            locationRequest = new LocationRequest();
            locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
            locationRequest.setInterval(UPDATE_INTERVAL);
            locationRequest.setFastestInterval(FASTEST_INTERVAL);
            locationRequest.setSmallestDisplacement(DISPLACEMENT);
            // Can return null, and in that case the saved coordinates stay as they were.
            location = LocationServices.FusedLocationApi.getLastLocation(googleApiClient);
            if (location != null) {
                Double myLatitude = location.getLatitude();
                Double myLongitude = location.getLongitude();
                Log.d(TAG, "latitude => " + myLatitude);
                Log.d(TAG, "longitude => " + myLongitude);

                mPreferencesHelper.setLastLatitude(Double.toString(myLatitude));
                mPreferencesHelper.setLastLongitude(Double.toString(myLongitude));
            }
            if (googleApiClient != null && googleApiClient.isConnected()) {
                LocationServices.FusedLocationApi.requestLocationUpdates(googleApiClient, locationRequest, this);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activityComponent().inject(this);
        setContentView(R.layout.activity_add_overtime_form);
        // When hasPermissions returns true, it has already connected a client, and the
        // connectGoogleApiClient call at the end of this method then replaces that client.
        if (!hasPermissions(this, permissions)) {
            ActivityCompat.requestPermissions(this, permissions, defaultRequestCode);
        }
        // Does nothing unless a client already exists and reports itself connected.
        if (googleApiClient != null && googleApiClient.isConnected()) {
            LocationServices.FusedLocationApi.removeLocationUpdates(googleApiClient, this);
        }
        initData();
        initToolbar();
        initComponent(savedInstanceState);
        connectGoogleApiClient();
    }

    /**
     * Chooses the capture path from the stored camera whitelist. When Tools.checkCameraWhitelistV2
     * returns true, the EasyImage chooser opens, after first asking for storage permission on
     * older Android when needed. Otherwise CamerakitActivity opens with the given order and act
     * values. Callers set mStatePickImage first, because both result paths read it.
     */
    private void changePhoto(int order, int act) {
        Log.d(TAG, "changePhoto");

        boolean check = Tools.checkCameraWhitelistV2(mPreferencesHelper.getFrcCameraWhitelist());
        Log.d(TAG, "check => " + check);
        if (check) {
            Log.d(TAG, "open EasyImage");
            if (isLegacyExternalStoragePermissionRequired()) {
                requestLegacyWriteExternalStoragePermission();
            } else {
                EasyImage.openChooserWithGallery(OvertimeAddActivity.this, getString(R.string.pick_source), 0);
            }
        } else {
            Log.d(TAG, "open CameraKit");
            CamerakitActivity.navigate(OvertimeAddActivity.this, CAMERAKIT_REQUEST, order, act);
        }
    }

    /**
     * Runs after every form type choice. It clears all validation errors and the date and times,
     * shows the date and time rows, and resets their texts to hints. Photos and the note text are
     * kept. Any exception is only logged and ends the reset where it happened.
     */
    private void checkEmployeeDateTimeInput() {
        Log.d(TAG, "checkDateTimeInput");
        try {

            mDate = "";
            mStartTime = "";
            mEndTime = "";

            tvFrontPhoto.setError(null);
            tvAdditionalPhoto.setError(null);
            etOvertimeFormType.setError(null);
            etEmployee.setError(null);
            etOvertimeFormDate.setError(null);
            etOvertimeFormStartTime.setError(null);
            etOvertimeFormEndTime.setError(null);
            etOvertimeFormNote.setError(null);

            isShowLinearLayout(lytOvertimeFormDate, true);
            isShowLinearLayout(lytOvertimeFormStartTimeEndTime, true);

            etEmployee.setText(R.string.add_leave_employee_hint);
            etOvertimeFormDate.setText(R.string.add_overtime_form_date_hint);
            etOvertimeFormStartTime.setText(R.string.add_overtime_start_time_hint);
            etOvertimeFormEndTime.setText(R.string.add_overtime_end_time_hint);

            // With type 1, the target goes back to the signed-in employee and the employee row is
            // hidden. For example, switching from type 2 with a picked employee to type 1 restores
            // the signed-in employee's ids in every target field.
            if (mOvertimeFormType == 1) {
                targetUserId = mDataUser.getUserId();
                targetEmpId = mDataUser.getDataEmp().getEmpId();
                targetEmpPin = mDataUser.getDataEmp().getEmpPin();
                targetEmpName = mDataUser.getDataEmp().getEmpName();
                targetEmpPhoto = mDataUser.getDataEmp().getEmpPhoto();

                targetLocationId = mDataUser.getDataEmp().getLocationId();
                targetPositionId = mDataUser.getDataEmp().getPositionId();
                targetJoinDate = mDataUser.getDataEmp().getJoinDate();

                isShowLinearLayout(lytEmployee, false);
            } else {
                // The list is emptied before the request goes out, so tapping the employee field
                // shows the empty-data warning until the new list arrives.
                mTargetEmployeeData = new ArrayList<>();
                mTargetEmployeeDataChoosed = new TargetEmployeeData();
                setupTargetEmployeeData();
                isShowLinearLayout(lytEmployee, true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Called after a new date is picked, so times chosen for an earlier date have to be picked
     * again.
     */
    private void checkTimeInput() {
        Log.d(TAG, "checkTimeInput");
        try {
            mStartTime = "";
            mEndTime = "";

            etOvertimeFormStartTime.setError(null);
            etOvertimeFormEndTime.setError(null);

            etOvertimeFormStartTime.setText(R.string.add_overtime_start_time_hint);
            etOvertimeFormEndTime.setText(R.string.add_overtime_end_time_hint);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns false when no dialog has set fragmentManager yet or no fragment is present, and true
     * otherwise. popBackStack is asynchronous, so the entry count stays fixed during the loop and
     * one pop is queued per entry. Afterward, the first fragment the manager lists is detached
     * with the dialog animations.
     */
    private boolean dismissFragment() {
        if (fragmentManager == null) {
            return false;
        }
        List<Fragment> fragments = fragmentManager.getFragments();
        if (fragments == null || fragments.size() == 0) {
            return false;
        }

        for (int i = 0; i < fragmentManager.getBackStackEntryCount(); i++) {
            fragmentManager.popBackStack();
        }


        transaction = fragmentManager.beginTransaction();
        transaction.setCustomAnimations(R.anim.anim_dialog_in, R.anim.anim_dialog_out);
        transaction.detach(fragments.get(0)).commit();


        return true;
    }

    /**
     * Must run after setContentView and initData. The remove buttons, the employee row, the date
     * and time rows and the type label all start hidden, and a form type choice reveals them. The
     * last step fetches the form types from the server.
     */
    private void initComponent(Bundle savedInstanceState) {
        DialogFactory dialogFactory = new DialogFactory();
        // A single progress dialog is shared by all three requests. Each success handler stops it,
        // and so does every error except the logout code handled in showError.
        progressDialog = dialogFactory.createProgressDialog(this, getString(R.string.loading));

        lytFrontPhoto = findViewById(R.id.lyt_front_photo);
        lytAdditionalPhoto = findViewById(R.id.lyt_additional_photo);
        lytRemoveFrontPhoto = findViewById(R.id.lyt_remove_front_photo);
        lytRemoveAdditionalPhoto = findViewById(R.id.lyt_remove_additional_photo);
        lytEmployee = findViewById(R.id.lyt_employee);
        lytOvertimeFormDate = findViewById(R.id.lyt_overtime_form_date);
        lytOvertimeFormStartTimeEndTime = findViewById(R.id.lyt_overtime_form_start_time_end_time);

        etOvertimeFormType = findViewById(R.id.et_overtime_form_type);
        etEmployee = findViewById(R.id.et_employee);
        etOvertimeFormDate = findViewById(R.id.et_overtime_form_date);
        etOvertimeFormStartTime = findViewById(R.id.et_overtime_form_start_time);
        etOvertimeFormEndTime = findViewById(R.id.et_overtime_form_end_time);
        etOvertimeFormNote = findViewById(R.id.et_note);

        btnSubmit = findViewById(R.id.btn_submit);
        btnRemoveFrontPhoto = findViewById(R.id.btn_remove_front_photo);
        btnRemoveAdditionalPhoto = findViewById(R.id.btn_remove_additional_photo);

        tvFrontPhoto = findViewById(R.id.tv_front_photo);
        tvAdditionalPhoto = findViewById(R.id.tv_additional_photo);
        imgFrontPhoto = findViewById(R.id.img_front_photo);
        imgAdditionalPhoto = findViewById(R.id.img_additional_photo);

        tvOvertimeFormType = findViewById(R.id.tv_overtime_form_type);

        isShowLinearLayout(lytRemoveFrontPhoto, false);
        isShowLinearLayout(lytRemoveAdditionalPhoto, false);

        isShowLinearLayout(lytEmployee, false);

        isShowLinearLayout(lytOvertimeFormDate, false);
        isShowLinearLayout(lytOvertimeFormStartTimeEndTime, false);

        isShowTextView(tvOvertimeFormType, false);

        // Runs before the other setup steps because it restores the saved photos and creates the
        // adapter that onPhotosReturned notifies.
        setupEasyImage(savedInstanceState);
        setupFrontPhoto();
        setupAdditionalPhoto();
        setupRemoveFrontPhoto();
        setupRemoveAdditionalPhoto();
        setupEditTextOvertimeFormType();
        setupEditTextLeaveEmployee();
        setupEditTextOvertimeFormDate();
        setupEditTextOvertimeFormTime();
        setupButtonSubmit();
        setupOvertimeFormTypeData();
    }

    /**
     * True only below Android Q while write permission is missing. From Q on, this permission is
     * never requested here.
     */
    private boolean isLegacyExternalStoragePermissionRequired() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.Q && ContextCompat.checkSelfPermission(this, WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED;
    }

    private void requestLegacyWriteExternalStoragePermission() {
        ActivityCompat.requestPermissions(this, LEGACY_WRITE_PERMISSIONS, LEGACY_EXTERNAL_STORAGE_PERMISSION_REQUEST_CODE);
    }

    /**
     * Adds every returned file to the list, but only the first file fills the selected slot, so at
     * least one file is expected. setupEasyImage turns off multiple picks.
     */
    private void onPhotosReturned(List<File> returnedPhotos) {
        photos.addAll(returnedPhotos);
        imagesAdapter.notifyDataSetChanged();
        recyclerView.scrollToPosition(photos.size() - 1);

        // Picasso loads the file directly for the preview, while the encoded string comes from a
        // file Uri loaded by SamplingAndRotationBitmap.
        File imageFile = new File(returnedPhotos.get(0).getPath());
        Uri uri = Uri.fromFile(imageFile);
        try {
            Bitmap bitmap = SamplingAndRotationBitmap.handleSamplingAndRotationBitmap(this, uri);

            if (mStatePickImage == 1) {
                tvFrontPhoto.setError(null);
                Picasso.with(this).load(imageFile).into(imgFrontPhoto);
                mStrFrontPhoto = Tools.encodeImage(bitmap);
                isShowLinearLayout(lytRemoveFrontPhoto, true);
            } else if (mStatePickImage == 2) {
                tvAdditionalPhoto.setError(null);
                Picasso.with(this).load(imageFile).into(imgAdditionalPhoto);
                mStrAdditionalPhoto = Tools.encodeImage(bitmap);
                isShowLinearLayout(lytRemoveAdditionalPhoto, true);
            }
        } catch (IOException e) {
            e.printStackTrace();
            Log.d(TAG, "onPhotosReturned printStackTrace => " + e.toString());
        }
    }

    /**
     * Loads the signed-in user and the stored config, lets the config lower the location defaults,
     * and then points both the target and the source fields at the signed-in employee.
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
            // optInt returns the current default when the key is missing or cannot be read as an
            // int.
            int UPDATE_INTERVAL2 = jsonObjectFrcConfig.optInt("location_request_update_interval", UPDATE_INTERVAL);
            int FASTEST_INTERVAL2 = jsonObjectFrcConfig.optInt("location_request_fastest_interval", FASTEST_INTERVAL);
            int DISPLACEMENT2 = jsonObjectFrcConfig.optInt("location_request_displacement", DISPLACEMENT);
            // Config values can only lower the defaults, never raise them. For example, a
            // configured update interval of 60000 keeps 30000, while 15000 replaces it. A missing
            // key keeps its default. Any exception here, such as an unparsable config, skips the rest of the
            // try, including the target and source employee fields, which then keep their field
            // defaults.
            if (UPDATE_INTERVAL2 < UPDATE_INTERVAL) {
                UPDATE_INTERVAL = UPDATE_INTERVAL2;
            }
            if (FASTEST_INTERVAL2 < FASTEST_INTERVAL) {
                FASTEST_INTERVAL = FASTEST_INTERVAL2;
            }
            if (DISPLACEMENT2 < DISPLACEMENT) {
                DISPLACEMENT = DISPLACEMENT2;
            }
            Log.d(TAG, "UPDATE_INTERVAL 2 => " + UPDATE_INTERVAL);
            Log.d(TAG, "FASTEST_INTERVAL 2 => " + FASTEST_INTERVAL);
            Log.d(TAG, "DISPLACEMENT 2 => " + DISPLACEMENT);
            Log.d(TAG, "##############################");

            targetUserId = mDataUser.getUserId();
            targetEmpId = mDataUser.getDataEmp().getEmpId();
            targetEmpPin = mDataUser.getDataEmp().getEmpPin();
            targetEmpName = mDataUser.getDataEmp().getEmpName();
            targetEmpPhoto = mDataUser.getDataEmp().getEmpPhoto();

            targetLocationId = mDataUser.getDataEmp().getLocationId();
            targetPositionId = mDataUser.getDataEmp().getPositionId();
            targetJoinDate = mDataUser.getDataEmp().getJoinDate();

            // Source values are copied from the target only here, before any employee dialog can
            // change the target.
            sourceEmpId = targetEmpId;
            sourceEmpPin = targetEmpPin;
            sourceEmpName = targetEmpName;
            sourceEmpPhoto = targetEmpPhoto;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the already encoded payload as the multipart field "data" and routes the reply. When
     * success is true, the screen finishes with RESULT_OK. When it is false, the server's
     * error_code is shown. A reply missing those keys shows IO_APK_2, and a transport failure
     * shows IO_APK_1.
     */
    private void processSubmitOvertimeForm(String data) {
        Log.d(TAG, "processSubmitOvertimeForm");
        showProgressDialog(progressDialog);
        AndroidNetworking.upload(Fin.ENDPOINT_API + "overtime/store")
                .addMultipartParameter("data", data)
                .setTag("processSubmitOvertimeForm")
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
                            // getBoolean throws when success is missing or cannot be read as a
                            // boolean, and that exception ends in the catch below.
                            if (Boolean.valueOf(response.getBoolean("success"))) {
                                showSuccessfulSubmitOvertimeForm(response);
                            } else {
                                String message = response.getString("error_code");
                                showError(message);
                            }
                        } catch (JSONException e) {
                            String message = "IO_APK_2";
                            showError(message);
                        }
                    }

                    @Override
                    public void onError(ANError anError) {
                        String error = "IO_APK_1";
                        showError(error);
                        Log.d(TAG, "response error => " + anError.getResponse());
                    }
                });
    }

    private void setupAdditionalPhoto() {
        // Sets slot 2 before the picker opens, so the result fills the additional photo.
        lytAdditionalPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d(TAG, "lytAdditionalPhoto clicked");
                mStatePickImage = 2;
                changePhoto(2, 0);
            }
        });
    }

    private void setupButtonSubmit() {
        // Every tap runs the full validation. The request is sent only if all checks pass.
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d(TAG, "btnSubmit clicked");
                validateSubmit();
            }
        });
    }

    /**
     * Restores the saved photo list before the adapter is created with it. EasyImage is configured
     * to copy photos into a public gallery folder and to allow one pick at a time.
     */
    private void setupEasyImage(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // This unchecked cast relies on onSaveInstanceState having stored an ArrayList of File
            // under PHOTOS_KEY.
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

    private void setupEditTextLeaveEmployee() {
        // The list is filled by setupTargetEmployeeData. Until it arrives, or when it arrives
        // empty, a warning shows instead of the dialog.
        etEmployee.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d(TAG, "etEmployee clicked");
                if (mTargetEmployeeData.size() > 0) {
                    showDialogEmployee();
                } else {
                    AlerterHelper.showWarning(OvertimeAddActivity.this, getString(R.string.choose_empty_data));
                }
            }
        });
    }

    private void setupEditTextOvertimeFormDate() {
        etOvertimeFormDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d(TAG, "etOvertimeFormDate clicked");
                showDialogDate();
            }
        });
    }

    private void setupEditTextOvertimeFormTime() {
        // Both fields share one picker builder: 0 writes the start time and 1 the end time.
        etOvertimeFormStartTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d(TAG, "etOvertimeFormStartTime clicked");
                showDialogTimeRange(0);
            }
        });
        etOvertimeFormEndTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d(TAG, "etOvertimeFormEndTime clicked");
                showDialogTimeRange(1);
            }
        });
    }

    private void setupEditTextOvertimeFormType() {
        // The list is filled by setupOvertimeFormTypeData. While it is empty, a warning shows
        // instead of the dialog.
        etOvertimeFormType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d(TAG, "etOvertimeFormType clicked");
                if (mOvertimeFormTypeData.size() > 0) {
                    showDialogOvertimeFormType();
                } else {
                    AlerterHelper.showWarning(OvertimeAddActivity.this, getString(R.string.choose_empty_data));
                }
            }
        });
    }

    private void setupFrontPhoto() {
        // Sets slot 1 before the picker opens, so the result fills the front photo.
        lytFrontPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d(TAG, "lytFrontPhoto clicked");
                mStatePickImage = 1;
                changePhoto(1, 1);
            }
        });
    }

    /**
     * Posts the company, employee and user ids as a single string produced by Fin.encodeData. On
     * success, the parsed data array replaces mOvertimeFormTypeData. The progress dialog shown
     * here stays up until a response handler stops it.
     */
    private void setupOvertimeFormTypeData() {
        JSONObject data = new JSONObject();
        try {
            data.put("company_id", mDataUser.getDataCompany().getCompanyId());
            data.put("emp_id", mDataUser.getDataEmp().getEmpId());
            data.put("emp_pin", mDataUser.getDataEmp().getEmpPin());
            data.put("user_id", mDataUser.getUserId());
        } catch (JSONException e) {
            // A failed put is only logged, and the request still goes out with the fields added so
            // far.
            e.printStackTrace();
        }
        Log.d(TAG, "data original => " + data.length() + " fields");
        String encodedData = Fin.encodeData(data.toString());
        Log.d(TAG, "data encoded => length " + encodedData.length());

        showProgressDialog(progressDialog);
        AndroidNetworking.post(Fin.ENDPOINT_API + "overtime/type")
                .addStringBody(encodedData)
                .setTag("setupOvertimeFormTypeData")
                .setPriority(Priority.HIGH)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d(TAG, "response => " + response.toString());
                        try {
                            if (Boolean.valueOf(response.getBoolean("success"))) {
                                showSuccessfulSetupOvertimeFormTypeData(response);
                            } else {
                                String message = response.getString("error_code");
                                showError(message);
                            }
                        } catch (JSONException e) {
                            String message = "IO_APK_2";
                            showError(message);
                        }
                    }

                    @Override
                    public void onError(ANError anError) {
                        Log.d(TAG, "response error => " + anError.getResponse());
                        String error = "IO_APK_1";
                        showError(error);
                    }
                });
    }

    private void setupRemoveAdditionalPhoto() {
        // Clearing the string is what validateSubmit checks, and the preview returns to its
        // placeholder. The file stays in the photos list.
        btnRemoveAdditionalPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d(TAG, "btnRemoveAdditionalPhoto clicked");

                mStrAdditionalPhoto = "";
                imgAdditionalPhoto.setImageResource(R.drawable.avatar_additional_photo);
                imgAdditionalPhoto.setBorderColor(getResources().getColor(R.color.white));
                isShowLinearLayout(lytRemoveAdditionalPhoto, false);
            }
        });
    }

    private void setupRemoveFrontPhoto() {
        // Clears the front photo string and preview in the same way. The file also stays in the
        // photos list.
        btnRemoveFrontPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d(TAG, "btnRemoveFrontPhoto clicked");

                mStrFrontPhoto = "";
                imgFrontPhoto.setImageResource(R.drawable.avatar_general);
                imgFrontPhoto.setBorderColor(getResources().getColor(R.color.white));
                isShowLinearLayout(lytRemoveFrontPhoto, false);
            }
        });
    }

    /**
     * Sends identity and device fields, the last saved coordinates and the signed-in employee's
     * location id. On success, the parsed data array replaces mTargetEmployeeData. A failed put is
     * only logged, and the request still goes out.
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
            data.put("source", 4);
            data.put("target_location_id", mDataUser.getDataEmp().getLocationId());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.d(TAG, "data original => " + data.length() + " fields");
        String encodedData = Fin.encodeData(data.toString());
        Log.d(TAG, "data encoded => length " + encodedData.length());

        showProgressDialog(progressDialog);
        AndroidNetworking.post(Fin.ENDPOINT_API + "master_data/target_employee")
                .addStringBody(encodedData)
                .setTag("setupTargetEmployeeData")
                .setPriority(Priority.HIGH)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d(TAG, "response => " + response.toString());
                        try {
                            if (Boolean.valueOf(response.getBoolean("success"))) {
                                showSuccessfulSetupTargetEmployeeData(response);
                            } else {
                                String message = response.getString("error_code");
                                showError(message);
                            }
                        } catch (JSONException e) {
                            String message = "IO_APK_2";
                            showError(message);
                        }
                    }

                    @Override
                    public void onError(ANError anError) {
                        Log.d(TAG, "response error => " + anError.getResponse());
                        String error = "IO_APK_1";
                        showError(error);
                    }
                });
    }

    /**
     * Clears the whole back stack before adding the date dialog over the content view. The chosen
     * type's getScheduled value goes to setLastDateMinus and 365 goes to setNextDatePlus. Picking
     * a date always resets both times.
     */
    private void showDialogDate() {
        fragmentManager = getSupportFragmentManager();
        fragmentManager.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        FragmentDialogDate fragmentDialog = new FragmentDialogDate();
        fragmentDialog.setTitle(getString(R.string.choose_date));
        fragmentDialog.setRequestCode(0);
        fragmentDialog.setType(3);
        fragmentDialog.setMode(3);
        fragmentDialog.setLastDateMinus(mOvertimeFormTypeChoosed.getScheduled());
        fragmentDialog.setNextDatePlus(365);
        fragmentDialog.setSelectedToday(false);

        transaction = fragmentManager.beginTransaction();
        transaction.setCustomAnimations(R.anim.anim_dialog_in, R.anim.anim_dialog_out);
        transaction.add(android.R.id.content, fragmentDialog).addToBackStack(null).commit();

        fragmentDialog.setOnCallbackResult(new FragmentDialogDate.CallbackResult() {
            @Override
            public void sendResult(int requestCode, Date date) {
                // Only request code 0, the code set above, is handled. The date is stored as
                // yyyy-MM-dd for the server and shown as dd MMM yyyy in the field.
                if (requestCode == 0) {
                    mDate = Tools.getFormattedDate(date, "yyyy-MM-dd");
                    String dateStr = Tools.getFormattedDate(date, "dd MMM yyyy");

                    etOvertimeFormDate.setError(null);
                    etOvertimeFormDate.setText(dateStr);
                    checkTimeInput();
                }
            }
        });

        fragmentDialog.setOnCallbackDismiss(new FragmentDialogDate.CallbackDismiss() {
            @Override
            public void dismiss() {
                dismissFragment();
            }
        });
    }

    private void showDialogEmployee() {
        // Unlike showDialogDate, this method does not clear the back stack before adding its
        // dialog.
        fragmentManager = getSupportFragmentManager();
        FragmentDialogTargetEmployee fragmentDialog = new FragmentDialogTargetEmployee();
        fragmentDialog.setRequestCode(100);
        fragmentDialog.setData(mTargetEmployeeData);

        transaction = fragmentManager.beginTransaction();
        transaction.setCustomAnimations(R.anim.anim_dialog_in, R.anim.anim_dialog_out);
        transaction.add(android.R.id.content, fragmentDialog).addToBackStack(null).commit();

        fragmentDialog.setOnCallbackResult(new FragmentDialogTargetEmployee.CallbackResult() {
            @Override
            public void sendResult(int requestCode, TargetEmployeeData data) {
                // The picked employee replaces every target field, and the field shows that
                // employee's name with pin. validateSubmit later checks the emp id of
                // mTargetEmployeeDataChoosed.
                if (requestCode == 100) {
                    mTargetEmployeeDataChoosed = data;
                    Log.d(TAG, "mTargetEmployeeDataChoosed => " + mTargetEmployeeDataChoosed);
                    targetUserId = mTargetEmployeeDataChoosed.getUserId();
                    targetEmpId = mTargetEmployeeDataChoosed.getEmpId();
                    targetEmpPin = mTargetEmployeeDataChoosed.getEmpPin();
                    targetEmpName = mTargetEmployeeDataChoosed.getEmpName();
                    targetEmpPhoto = mTargetEmployeeDataChoosed.getEmpPhoto();

                    targetLocationId = mTargetEmployeeDataChoosed.getLocationId();
                    targetPositionId = mTargetEmployeeDataChoosed.getPositionId();
                    targetJoinDate = mTargetEmployeeDataChoosed.getJoinDate();

                    etEmployee.setError(null);
                    etEmployee.setText(mTargetEmployeeDataChoosed.getEmpNameWithPin());
                }
            }
        });

        fragmentDialog.setOnCallbackDismiss(new FragmentDialogTargetEmployee.CallbackDismiss() {
            @Override
            public void dismiss() {
                dismissFragment();
            }
        });
    }

    /**
     * Opens the type list over the content view. On a choice, it copies the type's id, type code,
     * name and required flags into fields and shows the type's label. It then calls
     * checkEmployeeDateTimeInput, which resets the employee, date and times for the new type.
     */
    private void showDialogOvertimeFormType() {
        Log.d(TAG, "showDialogOvertimeFormType");
        fragmentManager = getSupportFragmentManager();
        FragmentDialogOvertimeFormType fragmentDialog = new FragmentDialogOvertimeFormType();
        fragmentDialog.setRequestCode(100);
        fragmentDialog.setData(mOvertimeFormTypeData);

        transaction = fragmentManager.beginTransaction();
        transaction.setCustomAnimations(R.anim.anim_dialog_in, R.anim.anim_dialog_out);
        transaction.add(android.R.id.content, fragmentDialog).addToBackStack(null).commit();

        fragmentDialog.setOnCallbackResult(new FragmentDialogOvertimeFormType.CallbackResult() {
            @Override
            public void sendResult(int requestCode, OvertimeFormTypeData data) {
                if (requestCode == 100) {
                    mOvertimeFormTypeChoosed = data;
                    mOvertimeFormId = mOvertimeFormTypeChoosed.getOvertimeFormId();
                    mOvertimeFormType = mOvertimeFormTypeChoosed.getOvertimeFormType();
                    mOvertimeFormName = mOvertimeFormTypeChoosed.getOvertimeFormName();
                    mFrontPhotoRequired = mOvertimeFormTypeChoosed.getFrontPhotoRequired();
                    mAdditionalPhotoRequired = mOvertimeFormTypeChoosed.getAdditionalPhotoRequired();
                    mNoteRequired = mOvertimeFormTypeChoosed.getNoteRequired();

                    Log.d(TAG, "mOvertimeFormId => " + mOvertimeFormId);
                    Log.d(TAG, "mOvertimeFormType => " + mOvertimeFormType);
                    Log.d(TAG, "mOvertimeFormName => " + mOvertimeFormName);
                    Log.d(TAG, "mFrontPhotoRequired => " + mFrontPhotoRequired);
                    Log.d(TAG, "mAdditionalPhotoRequired => " + mAdditionalPhotoRequired);
                    Log.d(TAG, "mNoteRequired => " + mNoteRequired);

                    etOvertimeFormType.setText(mOvertimeFormTypeChoosed.getOvertimeFormName());
                    isShowTextView(tvOvertimeFormType, true);

                    String typeString = "";
                    // Type codes 1, 2 and 3 each have a label; any other code leaves the label
                    // empty.
                    if (mOvertimeFormType == 1) {
                        typeString = getString(R.string.add_overtime_form_type_1);
                    } else if (mOvertimeFormType == 2) {
                        typeString = getString(R.string.add_overtime_form_type_2);
                    } else if (mOvertimeFormType == 3) {
                        typeString = getString(R.string.add_overtime_form_type_3);
                    }
                    tvOvertimeFormType.setText(typeString);

                    checkEmployeeDateTimeInput();
                }
            }
        });

        fragmentDialog.setOnCallbackDismiss(new FragmentDialogOvertimeFormType.CallbackDismiss() {
            @Override
            public void dismiss() {
                dismissFragment();
            }
        });
    }

    /**
     * Builds a new picker on every open, with only the hour and minute wheels enabled. The
     * selected time is formatted as HH:mm, so picking hour 9 and minute 5 gives 09:05.
     */
    private void showDialogTimeRange(int timeType) {
        pvTimeRange = new TimePickerBuilder(this, new OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {
                Log.i(TAG, " pvTimeRange onTimeSelect");
                Log.i(TAG, "pvTimeRange date => " + date);
                String timeString = Tools.getFormattedDate(date, "HH:mm");

                if (timeType == 0) {
                    mStartTime = timeString;
                    etOvertimeFormStartTime.setText(mStartTime);
                    etOvertimeFormStartTime.setError(null);
                } else {
                    mEndTime = timeString;
                    etOvertimeFormEndTime.setText(mEndTime);
                    etOvertimeFormEndTime.setError(null);
                }
            }
        })
                .setTimeSelectChangeListener(new OnTimeSelectChangeListener() {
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

                .setItemVisibleCount(5)
                .setLineSpacingMultiplier(2.0f)
                .isAlphaGradient(true)


                .setLabel("", "", "", "", "", "")
                .setCancelText(getString(R.string.dialog_action_cancel))
                .setCancelColor(getResources().getColor(R.color.orange_400))
                .setSubmitText(getString(R.string.dialog_action_confirm))
                .setSubmitColor(getResources().getColor(R.color.colorPrimary))

                .build();

        // When the picker is built as a dialog, its container is stretched to full width and
        // pinned to the bottom, and its window gets a slide animation and a light dim. Without a
        // dialog, it shows unchanged.
        Dialog mDialog = pvTimeRange.getDialog();
        if (mDialog != null) {

            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    Gravity.BOTTOM);

            params.leftMargin = 0;
            params.rightMargin = 0;
            pvTimeRange.getDialogContainerLayout().setLayoutParams(params);

            Window dialogWindow = mDialog.getWindow();
            if (dialogWindow != null) {
                dialogWindow.setWindowAnimations(R.style.picker_view_slide_anim);//修改动画样式
                dialogWindow.setGravity(Gravity.BOTTOM);//改成Bottom,底部显示
                dialogWindow.setDimAmount(0.3f);
            }
        }
        pvTimeRange.show();
    }

    /**
     * IO_SER_99 runs baseAutoLogoutLocal and leaves the progress dialog to that path. Every other
     * code is turned into text by the application's getMessage and shown as an alert, and the
     * dialog is stopped.
     */
    private void showError(String message) {
        Log.d(TAG, "showError");
        if (message.equals("IO_SER_99")) {
            baseAutoLogoutLocal(mPreferencesHelper);
        } else {
            AlerterHelper.showError(this, ZalmedorApplication.getInstance().getMessage(message));
            stopProgressDialog(this, progressDialog);
        }
    }

    /**
     * Gson fills the type list from the data array. A missing data array reports IO_APK_2. An
     * empty array leaves the list empty, so the type field keeps warning.
     */
    private void showSuccessfulSetupOvertimeFormTypeData(JSONObject response) {
        Log.d(TAG, "showSuccessfulAetupLeaveTypeData");
        stopProgressDialog(this, progressDialog);
        try {
            JSONArray arrData = response.getJSONArray("data");
            Log.d(TAG, "arrData => " + arrData);
            Gson gson = new Gson();
            Type listType = new TypeToken<List<OvertimeFormTypeData>>() {
            }.getType();
            mOvertimeFormTypeData = gson.fromJson(arrData.toString(), listType);
            Log.d(TAG, "listType => " + listType);
            Log.d(TAG, "mOvertimeFormTypeData => " + mOvertimeFormTypeData);
        } catch (JSONException e) {
            showError("IO_APK_2");
        }
    }

    /**
     * Works the same way for the employee list. When the array is empty, the employee field keeps
     * warning.
     */
    private void showSuccessfulSetupTargetEmployeeData(JSONObject response) {
        stopProgressDialog(this, progressDialog);
        try {
            JSONArray arrData = response.getJSONArray("data");
            Log.d(TAG, "arrData => " + arrData);
            Gson gson = new Gson();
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
     * The result intent carries no extras, so the caller learns only that a submit succeeded.
     */
    private void showSuccessfulSubmitOvertimeForm(JSONObject response) {
        Log.d(TAG, "showSuccessfulSubmitOvertimeForm");
        stopProgressDialog(this, progressDialog);

        Intent intent = new Intent();
        setResult(Activity.RESULT_OK, intent);
        OvertimeAddActivity.this.finish();
    }

    /**
     * Runs every check before deciding, so all failing fields show their errors at once rather
     * than only the first. The photo and note checks apply only when the chosen type's flag is 1,
     * and the employee check only when the type is not 1. The payload is built and sent only when
     * every check passes.
     */
    private void validateSubmit() {
        Log.d(TAG, "validateSubmit");

        boolean valid = true;
        String note = etOvertimeFormNote.getText().toString();

        if (mFrontPhotoRequired == 1) {
            if (mStrFrontPhoto.isEmpty()) {
                tvFrontPhoto.setFocusable(true);
                tvFrontPhoto.setFocusableInTouchMode(true);
                tvFrontPhoto.setError(getString(R.string.validation_cant_empty));
                valid = false;
            } else {
                tvFrontPhoto.setError(null);
            }
        }

        if (mAdditionalPhotoRequired == 1) {
            if (mStrAdditionalPhoto.isEmpty()) {
                tvAdditionalPhoto.setFocusable(true);
                tvAdditionalPhoto.setFocusableInTouchMode(true);
                tvAdditionalPhoto.setError(getString(R.string.validation_cant_empty));
                valid = false;
            } else {
                tvAdditionalPhoto.setError(null);
            }
        }

        // A form id of 0 on the chosen type means no type has been picked.
        if (mOvertimeFormTypeData != null && mOvertimeFormTypeChoosed.getOvertimeFormId() == 0) {
            etOvertimeFormType.setFocusable(true);
            etOvertimeFormType.setFocusableInTouchMode(true);
            etOvertimeFormType.setError(getString(R.string.validation_cant_empty));
            valid = false;
        } else {
            etOvertimeFormType.setError(null);
        }

        // Before any type is chosen, mOvertimeFormType is 0, so this check runs as well. An emp id
        // of 0 counts as no employee picked.
        if (mOvertimeFormType != 1) {
            if (mTargetEmployeeData != null && mTargetEmployeeDataChoosed.getEmpId() == 0) {
                etEmployee.setFocusable(true);
                etEmployee.setFocusableInTouchMode(true);
                etEmployee.setError(getString(R.string.validation_cant_empty));
                valid = false;
            } else {
                etEmployee.setError(null);
            }
        }

        // An empty date or time can also mean that a later type or date choice reset a value
        // picked earlier.
        if (mDate.isEmpty()) {
            etOvertimeFormDate.setFocusable(true);
            etOvertimeFormDate.setFocusableInTouchMode(true);
            etOvertimeFormDate.setError(getString(R.string.validation_cant_empty));
            valid = false;
        } else {
            etOvertimeFormDate.setError(null);
        }

        if (mStartTime.isEmpty()) {
            etOvertimeFormStartTime.setFocusable(true);
            etOvertimeFormStartTime.setFocusableInTouchMode(true);
            etOvertimeFormStartTime.setError(getString(R.string.validation_cant_empty));
            valid = false;
        } else {
            etOvertimeFormStartTime.setError(null);
        }

        if (mEndTime.isEmpty()) {
            etOvertimeFormEndTime.setFocusable(true);
            etOvertimeFormEndTime.setFocusableInTouchMode(true);
            etOvertimeFormEndTime.setError(getString(R.string.validation_cant_empty));
            valid = false;
        } else {
            etOvertimeFormEndTime.setError(null);
        }

        if (mNoteRequired == 1) {
            if (note.isEmpty()) {
                etOvertimeFormNote.setFocusable(true);
                etOvertimeFormNote.setFocusableInTouchMode(true);
                etOvertimeFormNote.setError(getString(R.string.validation_cant_empty));
                valid = false;
            } else {
                etOvertimeFormNote.setError(null);
            }
        }

        if (valid) {
            try {
                // The target fields describe whose overtime this is, while user_id is always the
                // signed-in user. The coordinates come from preferences as saved strings.
                mData.put("company_id", mDataUser.getDataCompany().getCompanyId());
                mData.put("emp_id", targetEmpId);
                mData.put("emp_pin", targetEmpPin);
                mData.put("emp_name", targetEmpName);
                mData.put("emp_photo", targetEmpPhoto);

                mData.put("location_id", targetLocationId);
                mData.put("position_id", targetPositionId);
                mData.put("target_user_id", targetUserId);
                mData.put("user_id", mDataUser.getUserId());
                mData.put("imei", mDataUser.getAppImei());
                mData.put("latitude", mPreferencesHelper.getLastLatitude());
                mData.put("longitude", mPreferencesHelper.getLastLongitude());


                // Photo strings are sent even when empty, as empty strings.
                mData.put("front_photo", mStrFrontPhoto);
                mData.put("additional_photo", mStrAdditionalPhoto);

                mData.put("overtime_form_id", mOvertimeFormId);

                mData.put("date", mDate);
                mData.put("start_time", mStartTime);
                mData.put("end_time", mEndTime);
                mData.put("note", note);
                mData.put("type", mOvertimeFormType);

                mData.put("source_emp_id", sourceEmpId);
                mData.put("source_emp_pin", sourceEmpPin);
                mData.put("source_emp_name", sourceEmpName);
                mData.put("source_emp_photo", sourceEmpPhoto);
            } catch (JSONException e) {
                // A failed put is only logged, and the partly filled payload is still encoded and
                // sent.
                e.printStackTrace();
            }
            Log.d(TAG, "data original => " + mData.length() + " fields");
            // The whole object is passed through Fin.encodeData and then sent as one multipart
            // field by processSubmitOvertimeForm.
            String encodedData = Fin.encodeData(mData.toString());
            Log.d(TAG, "data encoded => length " + encodedData.length());
            processSubmitOvertimeForm(encodedData);
        }
    }

    /**
     * Disconnects any earlier client, then builds a new one with this activity as its callback and
     * failure listener and starts connecting; onConnected runs once the connection is ready. The
     * method is synchronized on the activity, so two threads cannot interleave the replacement.
     */
    protected synchronized void connectGoogleApiClient() {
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
