/*
 * Lets a signed-in employee fill in and send a submission form. The form has a type fetched from
 * the server, a date, an optional extra parameter and note, and up to two photos, and is tagged
 * with the last stored position. On creation the activity reads location settings and user data,
 * wires the views and requests the form types; the chosen type's flags decide which inputs
 * validateSubmit requires. Photos come from the EasyImage chooser or from CamerakitActivity, and
 * mStatePickImage tells the result handlers which slot to fill. A location client keeps writing
 * fixes into PreferencesHelper, and the submit payload reads those stored coordinates.
 */
package com.zalmedor.io.ui.modules.add.submissionform;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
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
import com.bigkoo.pickerview.view.TimePickerView;
import com.zalmedor.io.ZalmedorApplication;
import com.zalmedor.io.R;
import com.zalmedor.io.data.local.PreferencesHelper;
import com.zalmedor.io.data.model.DataUser;
import com.zalmedor.io.data.model.SubmissionFormTypeData;
import com.zalmedor.io.ui.base.BaseActivity;
import com.zalmedor.io.ui.fragment.FragmentDialogDate;
import com.zalmedor.io.ui.fragment.FragmentDialogSubmissionFormType;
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

public class SubmissionFormAddActivity
        extends BaseActivity
        implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener,
        LocationListener {

    private static final String TAG = SubmissionFormAddActivity.class.getSimpleName();

    /**
     * Assigned first in initData and read by the location callbacks, the two server requests and
     * showError, so initData has to run before any of them.
     */
    private PreferencesHelper mPreferencesHelper;

    private EditText etSubmissionFormDate;
    private EditText etSubmissionFormExtraParams;
    private EditText etSubmissionFormNote;
    private EditText etSubmissionFormType;

    private TextView tvAdditionalPhoto;
    private TextView tvFrontPhoto;

    private BottomNavigationView navigation;

    private ActionBar actionBar;
    private AppBarLayout appBarLayout;
    private FragmentManager fragmentManager;

    private Toolbar toolbar;

    private TimePickerView pvTime;

    private TimePickerView pvTimeRange;

    private FragmentTransaction transaction;

    private MaterialRippleLayout btnRemoveAdditionalPhoto;

    private MaterialRippleLayout btnRemoveFrontPhoto;

    private MaterialRippleLayout btnSubmit;

    private LinearLayout lytAdditionalPhoto;

    private LinearLayout lytFrontPhoto;

    private LinearLayout lytRemoveAdditionalPhoto;

    private LinearLayout lytRemoveFrontPhoto;

    private LinearLayout lytSubmissionFormDate;

    private LinearLayout lytSubmissionFormExtraParams;

    private CircularImageView imgAdditionalPhoto;

    private CircularImageView imgFrontPhoto;

    // googleApi
    GoogleApiClient googleApiClient;
    LocationRequest locationRequest;
    Location location;

    /**
     * Requested as one set in onCreate and again in onConnected under permissionRequestCode;
     * hasPermissions treats the set as granted only when every entry is granted.
     */
    final String[] permissions = new String[] { Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.ACCESS_WIFI_STATE, Manifest.permission.CHANGE_WIFI_STATE, Manifest.permission.VIBRATE, Manifest.permission.RECEIVE_BOOT_COMPLETED, Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.WAKE_LOCK, Manifest.permission.CAMERA, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.RECORD_AUDIO };
    final int permissionRequestCode = 1;

    // default interval
    // edit di frc config
    private int UPDATE_INTERVAL = 30000;        // 30 seconds
    private int FASTEST_INTERVAL = 10000;       // 10 seconds
    private int DISPLACEMENT = 10;              // 10 meters

    /**
     * Kept as a field and refilled on each valid submit; put replaces a key's old value, so a
     * second submit sends the latest inputs rather than extra copies.
     */
    private JSONObject mData = new JSONObject();

    // easyimage
    private static final String PHOTOS_KEY = "easy_image_photos_list";
    protected RecyclerView recyclerView;
    private ImagesAdapter imagesAdapter;
    private final static String[] LEGACY_WRITE_PERMISSIONS = new String[]{
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };
    private static final int LEGACY_EXTERNAL_STORAGE_PERMISSION_REQUEST_CODE = 456;
    private DataUser mDataUser;

    private static final int BROWSE_REQUEST = 1;
    private static final int CAMERAKIT_REQUEST = 2;
    /**
     * The fields from here to mNoteRequired are copied from the type chosen in the type dialog;
     * each flag counts as set only when it equals 1.
     */
    private int mSubmissionFormId = 0;
    private String mSubmissionFormName = "";
    private int mFrontPhotoRequired = 0;
    private int mAdditionalPhotoRequired = 0;
    private int mHaveExtraParams = 0;
    private String mExtraParamsLabel = "";
    private int mNoteRequired = 0;
    /**
     * Slot for the next returned photo: 1 is the front photo, 2 the additional photo, and 0,
     * before any tap, fills neither slot.
     */
    private int mStatePickImage = 0;
    /**
     * Hold the encoded photo text that is sent in the payload; an empty string means no photo,
     * which is what validateSubmit checks for required photos.
     */
    private String mStrFrontPhoto = "";
    private String mStrAdditionalPhoto = "";
    private List< SubmissionFormTypeData > mSubmissionFormTypeData = new ArrayList<>();
    private SubmissionFormTypeData mSubmissionFormTypeChoosed = new SubmissionFormTypeData();
    private String mXtraParams = "0";
    /**
     * The chosen date in yyyy-MM-dd form for the server; it is emptied whenever the form type
     * changes, so a date must be picked again after each type change.
     */
    private String mDate = "";
    /**
     * Shown in the RecyclerView and saved in onSaveInstanceState, so photos survive the activity
     * being recreated.
     */
    private ArrayList<File> photos = new ArrayList<>();
    /**
     * Holds the Intent of the last activity result, so the EasyImage callback can see whether the
     * camera result came back with data.
     */
    private Intent mPickSourceIntent = null;

    ProgressDialog progressDialog;

    /**
     * Starts this screen for a result; the caller receives RESULT_OK after a successful submit.
     */
    public static void navigate(Activity activity, int requestCode) {
        Intent intent = new Intent(activity, SubmissionFormAddActivity.class);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection runs before any view or helper use, so that fields filled by the component
        // exist for the rest of onCreate.
        activityComponent().inject(this);
        setContentView(R.layout.activity_add_submission_form);
        // If every permission is already granted, hasPermissions builds and connects the location
        // client as a side effect; otherwise the null check at the end of onCreate builds it, so
        // here the client is built once either way.
        if (!hasPermissions(this, permissions)) {
            ActivityCompat.requestPermissions(this, permissions, permissionRequestCode);
        }
        if (googleApiClient != null && googleApiClient.isConnected()) {
            LocationServices.FusedLocationApi.removeLocationUpdates(googleApiClient, this);
        }
        // initData comes before initComponent because the type request started at the end of
        // initComponent reads mDataUser and mPreferencesHelper.
        initData();
        initToolbar();
        initComponent(savedInstanceState);
        if (googleApiClient == null) {
            buildGoogleApiClient();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Stored for every result, including ones that are not photo results, before EasyImage's
        // callback reads it below.
        mPickSourceIntent = data;
        Log.d(TAG, "requestCode => " + requestCode);
        Log.d(TAG, "resultCode => " + resultCode);
        Log.d(TAG, "data => " + data);
        Log.d(TAG, "mPickSourceIntent => " + mPickSourceIntent);
        // CamerakitActivity hands its image over as bytes in ResultHolder rather than in the
        // Intent; the act and order extras are only logged here.
        if (requestCode == CAMERAKIT_REQUEST && resultCode == RESULT_OK) {
            String act = data.getStringExtra("act");
            int order = data.getIntExtra("order", 1);
            Log.d(TAG, "CAMERAKIT_REQUEST resultCode act => " + act);
            Log.d(TAG, "CAMERAKIT_REQUEST resultCode order => " + order);
            final byte[] data1 = ResultHolder.getImage();
            if (data1 != null) {
                try {
                    // The bytes are downsampled, written out to get a Uri, then read back through
                    // SamplingAndRotationBitmap, so the encoded photo and the Picasso preview come
                    // from the same saved image.
                    final Bitmap decodedBitmap = Tools.getSampledBitmap(data1);
                    Uri resultUri = Tools.getImageUri(getApplicationContext(), decodedBitmap);
                    Log.d(TAG, "getImageUri => " + resultUri);
                    try {
                        Bitmap bitmap = SamplingAndRotationBitmap.handleSamplingAndRotationBitmap(SubmissionFormAddActivity.this, resultUri);

                        // The slot set by the tapped layout decides which preview, error label and
                        // encoded field change; the remove button of that slot is shown so the
                        // photo can be cleared.
                        if (mStatePickImage == 1) {
                            tvFrontPhoto.setError(null);
                            Picasso.with(this).load(resultUri).into(imgFrontPhoto);
                            mStrFrontPhoto = Tools.encodeImage(bitmap);
                            isShowLinearLayout(lytRemoveFrontPhoto, true);
                        }
                        else if (mStatePickImage == 2){
                            tvAdditionalPhoto.setError(null);
                            Picasso.with(this).load(resultUri).into(imgAdditionalPhoto);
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

        // Runs for every result as well, so EasyImage can handle the chooser results it started;
        // the CameraKit branch above has already finished by then.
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
                // Only camera images are accepted, compared by the source enum's name; gallery and
                // document picks always get the camera-only warning.
                if (source.toString().equals("CAMERA") || source.toString().equals("CAMERA_IMAGE")) {
                    // A camera result is taken only when the returned Intent was null; a camera
                    // pick that came back with data is refused with the same warning.
                    if (mPickSourceIntent == null) {
                        onPhotosReturned(imageFiles);
                    } else {
                        AlerterHelper.showWarning(SubmissionFormAddActivity.this,
                                getString(R.string.pick_from_camera_only));
                    }
                } else {
                    AlerterHelper.showWarning(SubmissionFormAddActivity.this,
                            getString(R.string.pick_from_camera_only));
                }
            }

            @Override
            public void onCanceled(EasyImage.ImageSource source, int type) {
                //Cancel handling, you might wanna remove taken photo if it was canceled
                if (source == EasyImage.ImageSource.CAMERA_IMAGE) {
                    File photoFile = EasyImage.lastlyTakenButCanceledPhoto(SubmissionFormAddActivity.this);
                    if (photoFile != null) photoFile.delete();
                }
            }
        });
    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {
        // Location updates start only when at least one of fine or coarse location is granted.
        // Otherwise the full permission set is asked again under code 1, and
        // onRequestPermissionsResult reruns this once a location permission is granted.
        if(ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED){
            ActivityCompat.requestPermissions(this, permissions, 1);
        }else {
            Log.d(TAG, "onConnected");

            // Built only here, so locationRequest stays null until the first successful connect
            // with a location permission, and onResume cannot request updates before then.
            locationRequest = new LocationRequest();

            locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

            // Set the update interval
            locationRequest.setInterval(UPDATE_INTERVAL);

            // Set the fastest update interval
            locationRequest.setFastestInterval(FASTEST_INTERVAL);

            // Set the minimum displacement
            locationRequest.setSmallestDisplacement(DISPLACEMENT);

            // The last known fix, when there is one, is stored right away, so a submit made before
            // the first update still carries recent coordinates.
            location = LocationServices.FusedLocationApi.getLastLocation(googleApiClient);
            if (location != null) {
                Double latitude = location.getLatitude();
                Double longitude = location.getLongitude();
                Log.d(TAG, "latitude => " + latitude);
                Log.d(TAG, "longitude => " + longitude);

                // Coordinates are kept as strings in preferences; validateSubmit sends these same
                // strings as latitude and longitude.
                mPreferencesHelper.setLastLatitude(Double.toString(latitude));
                mPreferencesHelper.setLastLongitude(Double.toString(longitude));
            }

            // kalau setiap pindah lokasi ingin tau posisi lat lng berapa
            if (googleApiClient != null && googleApiClient.isConnected()) {
                LocationServices.FusedLocationApi.requestLocationUpdates(googleApiClient, locationRequest, this);
            }
        }
    }

    @Override
    public void onConnectionSuspended(int i) {
        Log.d(TAG, "onConnectionSuspended");
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        Log.d(TAG, "onConnectionSuspended");
    }

    @Override
    public void onLocationChanged(Location locationNew) {
        // Each new fix overwrites the stored pair, so the submit payload always carries the most
        // recent position received; with no fix ever, whatever preferences already held is sent.
        location = locationNew;
        if (location != null) {
            Double latitude = location.getLatitude();
            Double longitude = location.getLongitude();
            Log.d(TAG, "latitude => " + latitude);
            Log.d(TAG, "longitude => " + longitude);
            mPreferencesHelper.setLastLatitude(Double.toString(latitude));
            mPreferencesHelper.setLastLongitude(Double.toString(longitude));
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        if (googleApiClient != null) {
            // Reconnects the client that onStop disconnected; the connect result arrives
            // asynchronously in onConnected or onConnectionFailed.
            googleApiClient.connect();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // On first resume locationRequest is still null and the client is usually still
        // connecting, so updates then start from onConnected instead.
        if (googleApiClient != null && googleApiClient.isConnected() && locationRequest != null) {
            LocationServices.FusedLocationApi.requestLocationUpdates(googleApiClient, locationRequest, this);
        }
    }

    @Override
    public void onStop() {
        // Disconnecting the client invalidates it.
        if (googleApiClient != null && googleApiClient.isConnected()) {
            googleApiClient.disconnect();
        }
        super.onStop();
    }

    /**
     * Registers this activity for both connection callbacks and the location API, then starts the
     * asynchronous connect.
     */
    protected synchronized void buildGoogleApiClient() {
        googleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();
        googleApiClient.connect();
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Restored in setupEasyImage, which swaps the restored list in before the adapter is
        // created.
        outState.putSerializable(PHOTOS_KEY, photos);
    }

    @Override
    protected void onDestroy() {
        // Drops the EasyImage configuration set in setupEasyImage when the activity goes away.
        EasyImage.clearConfiguration(this);
        super.onDestroy();
    }

    /**
     * actionCode and orderCode are passed on only to CamerakitActivity; the slot to fill is
     * already in mStatePickImage, which the click listeners set before calling this.
     */
    private void changePhoto(final int actionCode, final int orderCode) {
        Log.d(TAG, "changePhoto");
        // A true whitelist result uses the EasyImage chooser; false sends the user to
        // CamerakitActivity.
        boolean check = Tools.checkCameraWhitelistV2(mPreferencesHelper.getFrcCameraWhitelist());
        Log.d(TAG, "check => " +  check);
        if (check){
            Log.d(TAG, "open EasyImage");
            // Below Android Q the chooser needs write storage access, so the permission is asked
            // first and the chooser opens from onRequestPermissionsResult once it is granted.
            if (isLegacyExternalStoragePermissionRequired()) {
                requestLegacyWriteExternalStoragePermission();
            } else {
                EasyImage.openChooserWithGallery(this, getString(R.string.pick_source), 0);
            }
        }
        else {
            Log.d(TAG, "open CameraKit");
            CamerakitActivity.navigate(this, CAMERAKIT_REQUEST, actionCode, orderCode);
        }
    }

    /**
     * Called after each form type choice: clears all field errors and the date and extra parameter
     * values, shows the date row, and shows the extra parameter row, labelled with the type's
     * label as hint, only when the type has extra parameters.
     */
    private void checkAnotherInput(){
        Log.d(TAG, "checkExtraParamsInput");
        try {
            // Both values are reset, so the new type starts with no date and an empty extra
            // parameter; validateSubmit reads the extra parameter from the EditText, not from
            // mXtraParams.
            mXtraParams = "0";
            mDate = "";
            tvFrontPhoto.setError(null);
            tvAdditionalPhoto.setError(null);
            etSubmissionFormType.setError(null);
            etSubmissionFormDate.setError(null);
            etSubmissionFormNote.setError(null);

            isShowLinearLayout(lytSubmissionFormExtraParams, false);
            isShowLinearLayout(lytSubmissionFormDate, true);

            etSubmissionFormExtraParams.setHint(R.string.dummy_string);
            etSubmissionFormDate.setText(R.string.add_submission_form_date_hint);

            etSubmissionFormExtraParams.setText("");
            if (mHaveExtraParams == 1){
                etSubmissionFormExtraParams.setHint(mExtraParamsLabel);
                isShowLinearLayout(lytSubmissionFormExtraParams, true);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Returns false when no dialog was ever shown, since fragmentManager is set only by the show
     * methods, or when it holds no fragments; otherwise it queues one pop for each back-stack
     * entry and detaches the first fragment in the list.
     */
    private boolean dismissFragment(){
        List< Fragment > listFragments = null;
        if (fragmentManager == null) {
            return false;
        }
        listFragments = fragmentManager.getFragments();
        if (listFragments == null || listFragments.size() == 0) {
            return false;
        }
        int mCurBackStackCount = fragmentManager.getBackStackEntryCount();
        for (int i = 0; i < mCurBackStackCount; i++) {
            // popBackStack only queues the pop, so the loop runs for the count read before it
            // rather than until the stack is empty.
            fragmentManager.popBackStack();
        }
        transaction = fragmentManager.beginTransaction();
        transaction.setCustomAnimations(R.anim.anim_dialog_in, R.anim.anim_dialog_out);
        transaction.detach(listFragments.get(0)).commit();
        return true;
    }

    /**
     * Creates the progress dialog first because setupSubmissionFormTypeData, called last, shows it
     * straight away.
     */
    private void initComponent(Bundle savedInstanceState) {
        DialogFactory dialogFactory = new DialogFactory();
        progressDialog = dialogFactory.createProgressDialog(this, getString(R.string.loading));

        lytFrontPhoto = (LinearLayout) findViewById(R.id.lyt_front_photo);
        lytAdditionalPhoto = (LinearLayout) findViewById(R.id.lyt_additional_photo);
        lytRemoveFrontPhoto = (LinearLayout) findViewById(R.id.lyt_remove_front_photo);
        lytRemoveAdditionalPhoto = (LinearLayout) findViewById(R.id.lyt_remove_additional_photo);
        etSubmissionFormType = (EditText) findViewById(R.id.et_submission_form_type);
        etSubmissionFormExtraParams = (EditText) findViewById(R.id.et_submission_form_extra_params);
        etSubmissionFormDate = (EditText) findViewById(R.id.et_submission_form_date);
        etSubmissionFormNote = (EditText) findViewById(R.id.et_note);
        btnSubmit = (MaterialRippleLayout) findViewById(R.id.btn_submit);
        btnRemoveFrontPhoto = (MaterialRippleLayout) findViewById(R.id.btn_remove_front_photo);
        btnRemoveAdditionalPhoto = (MaterialRippleLayout) findViewById(R.id.btn_remove_additional_photo);
        lytSubmissionFormExtraParams = (LinearLayout) findViewById(R.id.lyt_submission_form_extra_params);
        lytSubmissionFormDate = (LinearLayout) findViewById(R.id.lyt_submission_form_date);
        tvFrontPhoto = (TextView) findViewById(R.id.tv_front_photo);
        tvAdditionalPhoto = (TextView) findViewById(R.id.tv_additional_photo);
        imgFrontPhoto = (CircularImageView) findViewById(R.id.img_front_photo);
        imgAdditionalPhoto = (CircularImageView) findViewById(R.id.img_additional_photo);

        // The remove buttons stay hidden until a photo is set, and the date and extra parameter
        // rows stay hidden until a form type is chosen in checkAnotherInput.
        isShowLinearLayout(lytRemoveFrontPhoto, false);
        isShowLinearLayout(lytRemoveAdditionalPhoto, false);
        isShowLinearLayout(lytSubmissionFormExtraParams, false);
        isShowLinearLayout(lytSubmissionFormDate, false);

        // Must run before the photo listeners can fire, since onPhotosReturned uses the adapter
        // and RecyclerView set up there.
        setupEasyImage(savedInstanceState);
        setupFrontPhoto();
        setupAdditionalPhoto();
        setupRemoveFrontPhoto();
        setupRemoveAdditionalPhoto();
        setupEditTextSubmissionFormType();
        setupEditTextSubmissionFormDate();
        setupButtonSubmit();
        setupSubmissionFormTypeData();
    }

    private void initData() {
        try {
            mPreferencesHelper = new PreferencesHelper(getApplicationContext());
            // The user data is read before the config is parsed, so a missing or broken config
            // still leaves mDataUser set for the server requests.
            mDataUser = Fin.getDataUser(mPreferencesHelper);
            String strFrcConfig = mPreferencesHelper.getFrcConfig();
            JSONObject jsonObjectFrcConfig = new JSONObject(strFrcConfig);
            Log.d(TAG, "jsonObjectFrcConfig => " + jsonObjectFrcConfig);
            Log.d(TAG, "UPDATE_INTERVAL => " + UPDATE_INTERVAL);
            Log.d(TAG, "FASTEST_INTERVAL => " + FASTEST_INTERVAL);
            Log.d(TAG, "DISPLACEMENT => " + DISPLACEMENT);
            Log.d(TAG, "##############################");

            // All three keys are read before anything is assigned, so a missing key throws and
            // leaves all three defaults in place.
            int locationRequestUpdateInterval = jsonObjectFrcConfig.getInt("location_request_update_interval");
            int locationRequestFastestInterval = jsonObjectFrcConfig.getInt("location_request_fastest_interval");
            int locationRequestDisplacement = jsonObjectFrcConfig.getInt("location_request_displacement");
            // Only a smaller value replaces a default: a config update interval of 15000 gives
            // 15000, while 60000 keeps 30000; the fastest interval and displacement follow the
            // same rule.
            if (locationRequestUpdateInterval < UPDATE_INTERVAL){
                UPDATE_INTERVAL = locationRequestUpdateInterval;
            }
            if (locationRequestFastestInterval < FASTEST_INTERVAL){
                FASTEST_INTERVAL = locationRequestFastestInterval;
            }
            if (locationRequestDisplacement < DISPLACEMENT){
                DISPLACEMENT = locationRequestDisplacement;
            }

            Log.d(TAG, "UPDATE_INTERVAL 2 => " + UPDATE_INTERVAL);
            Log.d(TAG, "FASTEST_INTERVAL 2 => " + FASTEST_INTERVAL);
            Log.d(TAG, "DISPLACEMENT 2 => " + DISPLACEMENT);
            Log.d(TAG, "##############################");
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Below Android M the loop is skipped and the method returns true; from M on, the first
     * permission not granted returns false before the client is built.
     */
    public boolean hasPermissions(Context context, String... permissions) {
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

    /**
     * True only below Android Q when write storage is not granted: API 28 without the grant gives
     * true, while API 30 gives false either way.
     */
    private boolean isLegacyExternalStoragePermissionRequired() {
        boolean writeExternalStoragePermissionGranted = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.Q && !writeExternalStoragePermissionGranted;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        Log.d(TAG, "onRequestPermissionsResult");
        Log.d(TAG, "requestCode => " + requestCode);
        Log.d(TAG, "permissions => " + permissions);
        Log.d(TAG, "grantResults => " + grantResults);

        // A legacy storage grant opens the chooser; an empty grantResults, as when the request is
        // interrupted, opens nothing. For permissionRequestCode, location setup reruns once a
        // location permission is held.
        if (requestCode == LEGACY_EXTERNAL_STORAGE_PERMISSION_REQUEST_CODE) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                EasyImage.openChooserWithGallery(this, getString(R.string.pick_source), 0);
            }
        } else if (requestCode == permissionRequestCode && googleApiClient != null && googleApiClient.isConnected()
                && (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)) {
            onConnected(null);
        }
    }

    /**
     * Enables the home-as-up arrow, which onOptionsItemSelected turns into a back press.
     */
    public void initToolbar() {
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setTitle(getString(R.string.add_submission_form));

        Tools.systemBarLolipop(this);
    }

    private void onPhotosReturned(List<File> returnedPhotos) {
        // The new files are appended to the list shown in the RecyclerView, and the view scrolls
        // to the newest one.
        photos.addAll(returnedPhotos);
        imagesAdapter.notifyDataSetChanged();
        recyclerView.scrollToPosition(photos.size() - 1);

        // Only the first returned file is used; setupEasyImage disables multiple picks in the
        // gallery.
        File strFrontPhotoFile = new File(returnedPhotos.get(0).getPath());
        Uri resultUri = Uri.fromFile(strFrontPhotoFile);
        try {
            Bitmap bitmap = SamplingAndRotationBitmap.handleSamplingAndRotationBitmap(SubmissionFormAddActivity.this, resultUri);
            // As in the CameraKit path, the slot chosen before the pick decides which preview and
            // encoded photo field get the image.
            if (mStatePickImage == 1){
                tvFrontPhoto.setError(null);
                Picasso.with(this).load(strFrontPhotoFile).into(imgFrontPhoto);
                mStrFrontPhoto = Tools.encodeImage(bitmap);
                isShowLinearLayout(lytRemoveFrontPhoto, true);
            }
            else if (mStatePickImage == 2){
                tvAdditionalPhoto.setError(null);
                Picasso.with(this).load(strFrontPhotoFile).into(imgAdditionalPhoto);
                mStrAdditionalPhoto = Tools.encodeImage(bitmap);
                isShowLinearLayout(lytRemoveAdditionalPhoto, true);
            }
        } catch (IOException e) {
            e.printStackTrace();
            Log.d(TAG, "onPhotosReturned printStackTrace => " + e.toString());
        }
    }

    /**
     * Sends the encoded payload as a single multipart part named data; the progress dialog shown
     * here is stopped by the success handler or by showError.
     */
    private void processSubmitSubmissionForm(final String encodedData) {
        Log.d(TAG, "processSubmitSubmissionForm");
        showProgressDialog(progressDialog);
        AndroidNetworking.upload(Fin.ENDPOINT_API + "submission_form/store")
                .addMultipartParameter("data", encodedData)
                .setTag("processSubmitSubmissionForm")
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
                            // A true success value leads to the success handler; otherwise the
                            // server's error_code is shown, and a missing key or unparsable JSON
                            // is reported as IO_APK_2.
                            if (Boolean.valueOf(response.getBoolean("success"))) {
                                showSuccessfulSubmitSubmissionForm(response);
                            } else {
                                String errorCode = response.getString("error_code");
                                showError(errorCode);
                            }

                        } catch (JSONException ex) {
                            showError("IO_APK_2");
                        }
                    }

                    @Override
                    public void onError(ANError error) {
                        // Any network or HTTP failure is reported as IO_APK_1; the response body
                        // is only logged.
                        showError("IO_APK_1");
                        Log.d(TAG, "response error => " + error.getResponse());
                    }
                });
    }

    private void requestLegacyWriteExternalStoragePermission() {
        ActivityCompat.requestPermissions(this, LEGACY_WRITE_PERMISSIONS, LEGACY_EXTERNAL_STORAGE_PERMISSION_REQUEST_CODE);
    }

    private void setupAdditionalPhoto(){
        lytAdditionalPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d(TAG, "lytAdditionalPhoto clicked");
                // Sets the slot before opening the picker, since the result handlers read
                // mStatePickImage only when the photo returns.
                mStatePickImage = 2;
                changePhoto(2, 0);
            }
        });
    }

    private void setupButtonSubmit(){
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d(TAG, "btnSubmit clicked");
                validateSubmit();
            }
        });
    }

    private void setupEasyImage(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // The restored list replaces the empty field before the adapter is built, so the
            // adapter shows the saved photos.
            photos = (ArrayList<File>) savedInstanceState.getSerializable(PHOTOS_KEY);
        }
        recyclerView = (RecyclerView) findViewById(R.id.rv_easyimage);
        imagesAdapter = new ImagesAdapter(this, photos);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(imagesAdapter);

        // Limits gallery picks to one image and copies taken and picked photos into a public
        // gallery folder named for the app.
        EasyImage.configuration(this)
                .setImagesFolderName("Zalmedor.IO")
                .setCopyTakenPhotosToPublicGalleryAppFolder(true)
                .setCopyPickedImagesToPublicGalleryAppFolder(true)
                .setAllowMultiplePickInGallery(false);
    }

    private void setupEditTextSubmissionFormDate() {
        etSubmissionFormDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "etSubmissionFormDate clicked");
                showDialogDate();
            }
        });
    }

    private void setupEditTextSubmissionFormType() {
        etSubmissionFormType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "etSubmissionFormType clicked");
                // The list stays empty until the type request succeeds, so a tap before that, or
                // after a failed request, only shows a warning.
                if (mSubmissionFormTypeData.size() > 0){
                    showDialogSubmissionFormType();
                }
                else {
                    AlerterHelper.showWarning(SubmissionFormAddActivity.this,
                            getString(R.string.choose_empty_data));
                }
            }
        });
    }

    private void setupFrontPhoto(){
        lytFrontPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d(TAG, "lytFrontPhoto clicked");
                mStatePickImage = 1;
                changePhoto(1, 1);
            }
        });
    }

    private void setupRemoveAdditionalPhoto(){
        btnRemoveAdditionalPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d(TAG, "btnRemoveAdditionalPhoto clicked");
                // Clearing the encoded text makes a required additional photo fail validateSubmit
                // again, and the preview goes back to the placeholder with a white border.
                mStrAdditionalPhoto = "";
                imgAdditionalPhoto.setImageResource(R.drawable.avatar_additional_photo);
                imgAdditionalPhoto.setBorderColor(getResources().getColor(R.color.white));
                isShowLinearLayout(lytRemoveAdditionalPhoto, false);
            }
        });
    }

    private void setupRemoveFrontPhoto(){
        btnRemoveFrontPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d(TAG, "btnRemoveFrontPhoto clicked");
                // Clearing the encoded text makes a required front photo fail validateSubmit
                // again, and the preview goes back to the placeholder with a white border.
                mStrFrontPhoto = "";
                imgFrontPhoto.setImageResource(R.drawable.avatar_general);
                imgFrontPhoto.setBorderColor(getResources().getColor(R.color.white));
                isShowLinearLayout(lytRemoveFrontPhoto, false);
            }
        });
    }

    /**
     * Posts the company, employee and user identifiers as one encoded string body; a successful
     * answer fills mSubmissionFormTypeData, which the type field needs before its dialog can open.
     */
    private void setupSubmissionFormTypeData(){
        JSONObject data = new JSONObject();
        try{
            data.put("company_id", mDataUser.getDataCompany().getCompanyId());
            data.put("emp_id", mDataUser.getDataEmp().getEmpId());
            data.put("emp_pin", mDataUser.getDataEmp().getEmpPin());
            data.put("user_id", mDataUser.getUserId());
        }catch (JSONException e){
            e.printStackTrace();
        }
        // Only the field count and encoded length are logged, not the identifiers or the PIN.
        Log.d(TAG, "data original => " + data.length() + " fields");
        String encodeData = Fin.encodeData(data.toString());
        Log.d(TAG, "data encoded => length " + encodeData.length());

        showProgressDialog(progressDialog);
        AndroidNetworking.post(Fin.ENDPOINT_API + "submission_form/type")
                .addStringBody(encodeData)
                .setTag("setupSubmissionFormTypeData")
                .setPriority(Priority.HIGH)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d(TAG, "response => " + response.toString());
                        try {
                            if (Boolean.valueOf(response.getBoolean("success"))) {
                                showSuccessfulSetupSubmissionFormTypeData(response);
                            } else {
                                String errorCode = response.getString("error_code");
                                showError(errorCode);
                            }

                        } catch (JSONException ex) {
                            showError("IO_APK_2");
                        }
                    }

                    @Override
                    public void onError(ANError error) {
                        Log.d(TAG, "response error => " + error.getResponse());
                        showError("IO_APK_1");

                    }
                });
    }

    private void showDialogDate() {
        fragmentManager = getSupportFragmentManager();
        // Empties the whole back stack at once, so any dialog still on it is removed before this
        // one is added.
        fragmentManager.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);

        FragmentDialogDate dialogFragment = new FragmentDialogDate();
        dialogFragment.setTitle(getString(R.string.choose_date));
        dialogFragment.setRequestCode(0);
        dialogFragment.setType(3);
        dialogFragment.setMode(3);
        dialogFragment.setLastDateMinus(0);
        dialogFragment.setNextDatePlus(365);
        dialogFragment.setSelectedToday(false);
        transaction = fragmentManager.beginTransaction();
        transaction.setCustomAnimations(R.anim.anim_dialog_in, R.anim.anim_dialog_out);
        transaction.add(android.R.id.content, dialogFragment).addToBackStack(null).commit();

        dialogFragment.setOnCallbackResult(new FragmentDialogDate.CallbackResult() {
            @Override
            public void sendResult(int requestCode, Date selectedDate) {
                // Request code 0 matches the setRequestCode call above; the date is kept in
                // yyyy-MM-dd form for the payload and shown as dd MMM yyyy.
                if (requestCode == 0) {
                    mDate = Tools.getFormattedDate(selectedDate, "yyyy-MM-dd");
                    String strSelectedDate = Tools.getFormattedDate(selectedDate, "dd MMM yyyy");
                    etSubmissionFormDate.setError(null);
                    etSubmissionFormDate.setText(strSelectedDate);
                }
            }
        });

        dialogFragment.setOnCallbackDismiss(new FragmentDialogDate.CallbackDismiss() {
            @Override
            public void dismiss() {
                dismissFragment();
            }
        });
    }

    private void showDialogSubmissionFormType() {
        Log.d(TAG, "showDialogSubmissionFormType");
        fragmentManager = getSupportFragmentManager();
        FragmentDialogSubmissionFormType dialogFragment = new FragmentDialogSubmissionFormType();
        // Code 100 is checked in sendResult below, so only this dialog's answer updates the chosen
        // type.
        dialogFragment.setRequestCode(100);
        dialogFragment.setData(mSubmissionFormTypeData);
        transaction = fragmentManager.beginTransaction();
        transaction.setCustomAnimations(R.anim.anim_dialog_in, R.anim.anim_dialog_out);
        transaction.add(android.R.id.content, dialogFragment).addToBackStack(null).commit();

        dialogFragment.setOnCallbackResult(new FragmentDialogSubmissionFormType.CallbackResult() {
            @Override
            public void sendResult(int requestCode, SubmissionFormTypeData result) {
                if (requestCode == 100) {
                    // The chosen type's id and flags are copied into the fields validateSubmit
                    // reads, and checkAnotherInput then resets the date and extra parameter for
                    // the new type.
                    mSubmissionFormTypeChoosed = result;
                    mSubmissionFormId = mSubmissionFormTypeChoosed.getSubmissionFormId();
                    mSubmissionFormName = mSubmissionFormTypeChoosed.getSubmissionFormName();
                    mFrontPhotoRequired = mSubmissionFormTypeChoosed.getFrontPhotoRequired();
                    mAdditionalPhotoRequired = mSubmissionFormTypeChoosed.getAdditionalPhotoRequired();
                    mHaveExtraParams = mSubmissionFormTypeChoosed.getHaveExtraParams();
                    mExtraParamsLabel = mSubmissionFormTypeChoosed.getExtraParamsLabel();
                    mNoteRequired = mSubmissionFormTypeChoosed.getNoteRequired();
                    Log.d(TAG, "mSubmissionFormId => " + mSubmissionFormId);
                    Log.d(TAG, "mSubmissionFormName => " + mSubmissionFormName);
                    Log.d(TAG, "mFrontPhotoRequired => " + mFrontPhotoRequired);
                    Log.d(TAG, "mAdditionalPhotoRequired => " + mAdditionalPhotoRequired);
                    Log.d(TAG, "mHaveExtraParams => " + mHaveExtraParams);
                    Log.d(TAG, "mExtraParamsLabel => " + mExtraParamsLabel);
                    Log.d(TAG, "mNoteRequired => " + mNoteRequired);
                    etSubmissionFormType.setText(mSubmissionFormTypeChoosed.getSubmissionFormName());
                    checkAnotherInput();
                }
            }
        });
        dialogFragment.setOnCallbackDismiss(new FragmentDialogSubmissionFormType.CallbackDismiss() {
            @Override
            public void dismiss() {
                dismissFragment();
            }
        });
    }

    private void showError(String errorCode) {
        Log.d(TAG, "showError");
        // IO_SER_99 logs the user out locally instead of showing an alert; every other code is
        // turned into a message by the application and shown, and the progress dialog is stopped.
        if (errorCode.equals("IO_SER_99")){
            baseAutoLogoutLocal(mPreferencesHelper);
        }
        else {
            AlerterHelper.showError(this, ZalmedorApplication.getInstance().getMessage(errorCode));
            stopProgressDialog(this,progressDialog);
        }
    }

    private void showSuccessfulSetupSubmissionFormTypeData(JSONObject response){
        Log.d(TAG, "showSuccessfulAetupLeaveTypeData");
        stopProgressDialog(this,progressDialog);
        try {
            // Gson maps the data array into the type list, replacing the empty one; a missing data
            // key is reported as IO_APK_2.
            JSONArray arrData = response.getJSONArray("data");
            Log.d(TAG, "arrData => " + arrData);

            Gson gson = new Gson();
            Type listType = new TypeToken<List<SubmissionFormTypeData>>() {}.getType();
            mSubmissionFormTypeData = gson.fromJson(arrData.toString(), listType);
            Log.d(TAG, "listType => " + listType);
            Log.d(TAG, "mSubmissionFormTypeData => " + mSubmissionFormTypeData);
        } catch (JSONException ex) {
            showError("IO_APK_2");
        }
    }

    private void showSuccessfulSubmitSubmissionForm(JSONObject response){
        Log.d(TAG, "showSuccessfulSubmitSubmissionForm");
        stopProgressDialog(this,progressDialog);
        try {
            JSONObject data = response.getJSONObject("data");
            String submissionFormUrl = data.getString("google_form_url");
            Log.d(TAG, "data => " + data);

            // The returned form URL is opened in a browser with a fixed package first; if that app
            // is not present, the package is cleared so any app that handles the URL can open it.
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(submissionFormUrl));
            browserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            browserIntent.setPackage("com.android.chrome");
            try {
                startActivity(browserIntent);
            } catch (ActivityNotFoundException ex) {
                // Chrome browser presumably not installed so allow user to choose instead
                browserIntent.setPackage(null);
                startActivity(browserIntent);
            }
        } catch (JSONException ex) {
            showError("IO_APK_2");
        }

        // Runs even when data or the URL is missing and an error was shown, so a successful submit
        // always ends the screen with RESULT_OK.
        Intent intent = new Intent();
        setResult(RESULT_OK, intent);
        finish();
    }

    private void validateSubmit(){
        Log.d(TAG, "validateSubmit");
        // Every check below runs even after an earlier one fails, so all missing inputs show their
        // errors at once.
        String xParam = etSubmissionFormExtraParams.getText().toString();
        String note = etSubmissionFormNote.getText().toString();
        boolean isValidData = true;

        // Photos and the note are checked only when the chosen type sets their flag to 1; with the
        // flag 1 and no front photo taken, the front label gets the error and nothing is sent.
        if (mFrontPhotoRequired == 1){
            if (mStrFrontPhoto.isEmpty()){
                isValidData = false;
                tvFrontPhoto.setFocusable(true);
                tvFrontPhoto.setFocusableInTouchMode(true);
                tvFrontPhoto.setError(getString(R.string.validation_cant_empty));
            }
            else {
                tvFrontPhoto.setError(null);
            }
        }
        if (mAdditionalPhotoRequired == 1){
            if (mStrAdditionalPhoto.isEmpty()){
                isValidData = false;
                tvAdditionalPhoto.setFocusable(true);
                tvAdditionalPhoto.setFocusableInTouchMode(true);
                tvAdditionalPhoto.setError(getString(R.string.validation_cant_empty));
            }
            else {
                tvAdditionalPhoto.setError(null);
            }
        }

        // A chosen type with id 0, as in the default object before any choice, counts as no type
        // chosen.
        if (mSubmissionFormTypeData != null && mSubmissionFormTypeChoosed.getSubmissionFormId() == 0){
            isValidData = false;
            etSubmissionFormType.setFocusable(true);
            etSubmissionFormType.setFocusableInTouchMode(true);
            etSubmissionFormType.setError(getString(R.string.validation_cant_empty));
        }
        else {
            etSubmissionFormType.setError(null);
        }

        // The date is always required, and checkAnotherInput empties it on every type change.
        if (mDate.isEmpty()){
            isValidData = false;
            etSubmissionFormDate.setFocusable(true);
            etSubmissionFormDate.setFocusableInTouchMode(true);
            etSubmissionFormDate.setError(getString(R.string.validation_cant_empty));
        }
        else {
            etSubmissionFormDate.setError(null);
        }

        if (mNoteRequired == 1){
            if (note.isEmpty()){
                isValidData = false;
                etSubmissionFormNote.setFocusable(true);
                etSubmissionFormNote.setFocusableInTouchMode(true);
                etSubmissionFormNote.setError(getString(R.string.validation_cant_empty));
            }
            else {
                etSubmissionFormNote.setError(null);
            }
        }

        if (isValidData){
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
                // Latitude and longitude are the strings last stored by onConnected or
                // onLocationChanged, not a fresh fix taken at submit time.
                mData.put("latitude", mPreferencesHelper.getLastLatitude());
                mData.put("longitude", mPreferencesHelper.getLastLongitude());
                mData.put("front_photo", mStrFrontPhoto);
                mData.put("additional_photo", mStrAdditionalPhoto);
                mData.put("submission_form_id", mSubmissionFormId);
                mData.put("extra_params", xParam);
                mData.put("date", mDate);
                mData.put("note", note);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            Log.d(TAG, "data original => " + mData.length() + " fields");
            // The whole JSON payload, photos included, is encoded into one string, and only its
            // field count and encoded length are logged.
            String encodeData = Fin.encodeData(mData.toString());
            Log.d(TAG, "data encoded => length " + encodeData.length());
            processSubmitSubmissionForm(encodeData);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow, enabled in initToolbar, acts as a back press.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();

        // stop location updates
        if (googleApiClient != null && googleApiClient.isConnected()) {
            // Updates stop on pause and restart in onResume, or through onStart, connect and
            // onConnected.
            LocationServices.FusedLocationApi.removeLocationUpdates(googleApiClient, this);
        }
    }
}
