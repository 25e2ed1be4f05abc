/*
 * Records one attendance entry at a fixed spot whose coordinates, radius and optional network
 * values arrive as a JSON string in the "data" extra. Fused location updates keep the map, the
 * address and the inside-radius flag on the shared Attlog up to date, while the form collects
 * photos, an attachment, a log type from the server and a note. The process button runs an
 * optional biometric prompt, then checkData and setDataAttendance, which apply the photo and note
 * rules and the per-day quota and per-type interval kept as JSON arrays in preferences.
 * sendDataToServer then uploads the encoded record and, when enabled, mirrors it into Firestore
 * after the server answers. Remote Config is fetched on every resume and sets the interval, note
 * and attachment limits; the resume checks and a timer can close the screen at any point.
 */
package com.zalmedor.io.ui.modules.attendance;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.an.biometric.BiometricCallback;
import com.an.biometric.BiometricManager;
import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.androidnetworking.interfaces.UploadProgressListener;
import com.balysv.materialripple.MaterialRippleLayout;
import com.zalmedor.io.ZalmedorApplication;
import com.zalmedor.io.R;
import com.zalmedor.io.data.local.PreferencesHelper;
import com.zalmedor.io.data.model.AttendanceType;
import com.zalmedor.io.data.model.Attlog;
import com.zalmedor.io.data.model.DataUser;
import com.zalmedor.io.data.model.LogTypeData;
import com.zalmedor.io.data.model.User;
import com.zalmedor.io.ui.base.BaseActivity;
import com.zalmedor.io.ui.fragment.FragmentDialogAttendanceType;
import com.zalmedor.io.ui.fragment.FragmentDialogLogType;
import com.zalmedor.io.ui.modules.camerakit.CamerakitActivity;
import com.zalmedor.io.ui.modules.camerakit.ResultHolder;
import com.zalmedor.io.ui.modules.facerecognition.FaceRecognitionActivity;
import com.zalmedor.io.util.AlerterHelper;
import com.zalmedor.io.util.AppExecutors;
import com.zalmedor.io.util.CircleTransform;
import com.zalmedor.io.util.DialogFactory;
import com.zalmedor.io.util.FileUtil;
import com.zalmedor.io.util.Fin;
import com.zalmedor.io.util.NetworkConnectivity;
import com.zalmedor.io.util.SamplingAndRotationBitmap;
import com.zalmedor.io.util.Tools;
import com.zalmedor.io.util.UnsafeOkHttpClient;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.textfield.TextInputEditText;
import com.google.firebase.Timestamp;
import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.FieldValue;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.WriteBatch;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mikhaellopez.circularimageview.CircularImageView;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.joda.time.DateTime;
import org.joda.time.Minutes;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pl.aprilapps.easyphotopicker.DefaultCallback;
import pl.aprilapps.easyphotopicker.EasyImage;

/**
 * Acts as its own Google API client connection callback, fused-location listener and biometric
 * callback. Connecting the client leads to onConnected, fixes arrive in onLocationChanged, and the
 * successful and unsupported biometric outcomes route back into checkData.
 */
public class AttendanceSpotActivity extends BaseActivity implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener, BiometricCallback {

    private static final String TAG = AttendanceSpotActivity.class.getSimpleName();

    /**
     * Bundle key for the EasyImage photo list. onSaveInstanceState writes photos under it, and
     * initComponent reads it back before building the adapter when the activity is recreated.
     */
    private static final String PHOTOS_KEY = "attendance_spot_photos_list";
    /**
     * Request code for the document picker opened by the attachment layout. A result counts as an
     * attachment only when this code comes back with RESULT_OK and non-null data.
     */
    private static final int BROWSE_REQUEST = 1;
    /**
     * Request code passed to CamerakitActivity.navigate. The result branch reads the image bytes
     * from ResultHolder, not from the returned Intent.
     */
    private static final int CAMERAKIT_REQUEST = 2;
    /**
     * Compared in onActivityResult for the face-recognition screen. openFaceRecognition passes the
     * literal 3, so the two values must stay equal.
     */
    public final int REQUEST_CODE_FACE_RECOGNITION = 3;

    /**
     * Request code for the write-storage request made before opening EasyImage on older releases.
     * onRequestPermissionsResult opens the chooser only when this code comes back granted.
     */
    private static final int LEGACY_EXTERNAL_STORAGE_PERMISSION_REQUEST_CODE = 456;
    private static final String[] LEGACY_WRITE_PERMISSIONS = {
            android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
    };

    /**
     * Layouts of the form. lytFooter is hidden with GONE while an upload runs and when a
     * requirement check fails, and shown again on the error paths. The lytRemove* layouts are
     * shown only while their photo or attachment is set.
     */
    private LinearLayout lytFooter, lytFrontPhoto, lytRearPhoto, lytAttachment, lytRemoveFrontPhoto,
            lytRemoveRearPhoto, lytMainAttachment, lytType, lytNote, lytClock, lytRemoveAttachment;

    private CircularImageView imgFrontPhoto, imgRearPhoto, imgAttachmentPhoto;

    private TextView tvCurrentLocation, tvTargetLocation, tvType, tvNote, tvClock;

    private MaterialRippleLayout btnProcess, btnRemoveFrontPhoto, btnRemoveRearPhoto, btnRemoveAttachmet;

    protected RecyclerView recyclerView;
    private ImagesAdapter imagesAdapter;
    private FragmentManager fragmentManager;
    private FragmentTransaction transaction;
    ProgressDialog progressDialog;

    /**
     * Files returned by EasyImage and shown in recyclerView through imagesAdapter. Entries are
     * only appended, and the list survives recreation through PHOTOS_KEY.
     */
    private ArrayList<File> photos = new ArrayList<>();
    private ActionBar actionBar;
    private AttendanceType attendanceType;

    /**
     * Holds the Intent of the most recent onActivityResult call, null included. The EasyImage
     * callback accepts a camera photo only while it is null.
     */
    private Intent mPickSourceIntent = null;
    /**
     * Location request tuning: update and fastest interval in milliseconds, displacement in
     * meters. initData may lower these from the remote config JSON but never raises them, and
     * onConnected reads them when it builds the request.
     */
    private int UPDATE_INTERVAL = 30000;
    private int FASTEST_INTERVAL = 10000;
    private int DISPLACEMENT = 10;
    /**
     * Set by onLocationChanged to 1 when the latest fix lies strictly inside the target circle,
     * otherwise 0. The same value goes into mAttlog's radius status and approval flag.
     */
    private Integer mAppRadiusStatus = 0;  //1=within radius, 0=outside radius
    /**
     * checkRestrictionApp increments this before either resume check reads it, so it is already 2
     * during the first onResume. From that first resume on, checkRestrictionApp and
     * checkRequirementSettings can both close the screen.
     */
    private int onResume = 1;   // 1=onCreate, 2=onResume 2nd, N=onResume Nth
    /**
     * Which slot an image pick fills: 1 is the front photo, 2 the rear photo, 3 the attachment.
     * onPhotosReturned reads it to decide where an EasyImage result goes.
     */
    private int mStatePickImage = 0;
    /**
     * Encoded front photo, rear photo and attachment strings. An empty string means no photo:
     * setDataAttendance tests for it in the photo rule, and the remove buttons restore it.
     */
    private String mStrFrontPhoto = "";
    private String mStrRearPhoto = "";
    private String mStrAttachmentPhoto = "";
    /**
     * Attachment picked through BROWSE_REQUEST that passed both size limits, or null when none. It
     * is sent as the multipart "file" part of the upload and cleared by the remove button.
     */
    private File mFileAttachment = null;
    /**
     * Resolved address of the latest fix. It stays "-" until onConnected or onLocationChanged
     * resolves one, and setDataAttendance copies it into mAttlog.
     */
    private String mStrAddressLine = "-";
    private PreferencesHelper mPreferencesHelper;
    /**
     * Logged-in user data loaded in initData. The quota, note mode, photo mode, biometric flag,
     * timeout, face flags and the ids sent to the server all come from here.
     */
    private DataUser mDataUser;
    /**
     * mAttlog is the record being built: onLocationChanged writes radius and approval into it and
     * setDataAttendance fills the rest. mLastAttlog is pointed at the same object just before the
     * interval check, and sendDataToServer and the rollback in showErrorAttlog read it.
     */
    private Attlog mAttlog;
    private Attlog mLastAttlog;
    /**
     * Defaults until overwritten. mAppScanQuota and mAppScanNote come from mDataUser in initData;
     * the interval, note-length and attachment-size limits come from setupIoRemoteConfig once the
     * remote config fetch completes.
     */
    private int mAppScanQuota = 10;
    private int mAppScanInterval = 5;
    private int mAppScanIntervalOther = 1;
    private int mAppScanNote = 0;
    private int mAppScanNoteMin = 0;
    /**
     * Upper note length. showDialogAddNote applies it as the LengthFilter and as the counter
     * limit.
     */
    private int mAppScanNoteMax = 300;
    /**
     * Attachment limits checked together in onActivityResult; a file is accepted only when both
     * hold.
     */
    private int mAppScanAttachmentMaxMb = 1;
    private int mAppScanAttachmentMaxKb = 1024;
    private Bundle mBundle;
    /**
     * mQrData is parsed from the "data" extra. mSocialData starts as an empty object and is
     * replaced only when the social preference holds a non-empty value; it is sent as
     * "social_data".
     */
    private JSONObject mQrData, mSocialData = new JSONObject();

    /**
     * Formats the on-screen clock as hours and minutes. initComponent sets it once and the
     * minute-tick receiver refreshes it.
     */
    private final SimpleDateFormat _sdfWatchTime = new SimpleDateFormat("HH:mm");
    /**
     * Target spot read from mQrData. The latitude and longitude center the map circle and are sent
     * as the target coordinates of the record.
     */
    private Integer mLocationId = 0;
    private String mLocationName = "";
    private double mLocationLatitude = 0;
    private double mLocationLongitude = 0;
    /**
     * Radius of the target circle in meters. drawCircle copies it into circleOptions, whose radius
     * onLocationChanged compares against the measured distance.
     */
    private double mLocationRadius = 100;
    /**
     * Log type id preferred when the server list arrives. mQrData may override it with
     * "log_type_id_default", and the first list entry is used when no entry matches.
     */
    private int mLogTypeIdDefault = 101;
    /**
     * Sent as "log_requirement". initData sets it to 1 when social data is present.
     */
    private Integer mLogRequirement = 0;
    /**
     * Language code used to choose between the En and Id log type names and note templates; "in"
     * selects the Id variants.
     */
    private String lang = Tools.getLanguage();

    /**
     * Log types returned by the server. While this list is empty, the type layout shows a warning
     * instead of the dialog.
     */
    private List<LogTypeData> mLogTypeData = new ArrayList<>();
    private LogTypeData mLogTypeDataChoosed = new LogTypeData();

    /**
     * Fields of the chosen log type. mLogTypeId goes into mAttlog, the En and Id names and the
     * color are stored in each scan interval and history entry, and mLogTypeName is what tvType
     * shows.
     */
    private int mLogTypeId = 0;
    private String mLogTypeName = "";
    private String mLogTypeNoteTemplate = "";
    private String mLogTypeNameEn = "";
    private String mLogTypeNameId = "";
    private String mLogTypeColor = "#000000";

    // Biometric
    int appAllowBiometric = 0;
    /**
     * Becomes 1 only after onAuthenticationSuccessful in the current attempt. checkBiometric
     * resets it to 0, and the value is sent as "biometric_status".
     */
    int biometricStatus = 0;
    /**
     * Counts unsupported or unavailable biometric callbacks within one attempt, so that only the
     * first of them falls through to checkData. checkBiometric resets it.
     */
    int biometricErrorCount = 0;
    BiometricManager biometricManager;

    // Wifi
    String wifiSsid = "";
    /**
     * Expected network values from mQrData, empty when absent. checkWifi passes them to Tools and
     * stores its result in wifiValidation and its description in wifiInfo, which default to 0 and
     * "-".
     */
    String wifiMacAddress = "";
    int wifiValidation = 0;
    String wifiInfo = "-";

    // CameraKit or Face Recognition
    private int mAppScanFaceRecognition = 0; // allow face recognition to scan
    /**
     * Starts from the user data and is raised to 1 when the local preference says a face is
     * stored. With mAppScanFaceRecognition also 1, the front photo opens face recognition instead
     * of the camera.
     */
    private int mAppHaveFace = 0; // indicated data face is ready
    /**
     * Values returned by the face-recognition screen. mAppFaceRecognized is 1 only after a status
     * 1 result, and returns to 0 when that result fails or the front photo is removed in face
     * mode.
     */
    private int mFaceRecognizedCount = 0;
    private String mFaceRecognizedDistance = "";
    private int mAppFaceRecognized = 0; // indicated there is face image fro face recognition

    // Firebase
    String attendanceUsingFirebaseConfig = "";
    /**
     * Set by checkAttendanceUsingFirebase. When true, sendDataToServer also writes a Firestore
     * document and showErrorAttlog skips the local rollback.
     */
    boolean attendanceUsingFirebase = false;
    /**
     * Initial "sync" and "calculate" value in the Firestore document. It is 1 only when the ping
     * started by checkServerStatus has reported success before the send.
     */
    private int mSync = 0;
    /**
     * Document references are created on each send in the attendance and report collections. The
     * response callbacks set them once the server has answered.
     */
    DocumentReference attendanceDocument;
    private CollectionReference colRefCompanysAttendances;
    String attendanceReportUsingFirebaseConfig = "";
    boolean attendanceReportUsingFirebase = false;
    DocumentReference reportDocument;
    private CollectionReference colRefCompanysReports;
    private FirebaseFirestore db;
    WriteBatch writeBatch;

    /**
     * Remote Config instance created in initFirebaseRemoteConfig. It is fetched on every onResume
     * and read by setupIoRemoteConfig and openCameraKit.
     */
    private FirebaseRemoteConfig mFirebaseRemoteConfig;
    /**
     * Built once in connectGoogleApiClient and reused. onStart connects it and onStop disconnects
     * it.
     */
    GoogleApiClient googleApiClient;
    LocationRequest locationRequest;
    private GoogleMap mMap;
    /**
     * Latest fix. checkData refuses to build a record while it is null, and setDataAttendance
     * reads the coordinates from it.
     */
    Location currentLocation;
    private Marker positionMarker, targetMarker;
    /**
     * Minute-tick receiver, registered in onStart and unregistered in onStop.
     */
    BroadcastReceiver clockReceiver;
    /**
     * Last circle built by drawCircle. onLocationChanged measures the distance from its center and
     * compares it with its radius, so drawCircle must run before that check.
     */
    CircleOptions circleOptions;
    private NetworkConnectivity networkConnectivity;
    private User mUser;

    final int initialState = 1;
    /**
     * Permissions requested with request code initialState. hasPermissions checks all of them at
     * once.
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
     * The order matters. initData loads mDataUser, the spot and the preferences that initComponent
     * and the timeout use. initComponent needs the layout set above, and it starts the log type
     * request, the Firestore check and the server ping.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activityComponent().inject(this);
        setContentView(R.layout.activity_attendance_spot);

        // check permissions
        if (!hasPermissions(this, requiredPermissions)) {
            // When every permission is already granted, hasPermissions itself initializes the map
            // fragment and connects the client, so the null check further down avoids building a
            // second client.
            ActivityCompat.requestPermissions(AttendanceSpotActivity.this, requiredPermissions, initialState);
        }

        // always use latest location
        if (googleApiClient != null && googleApiClient.isConnected()) {
            // Drops the updates of a client that is already connected, so the request made in
            // onConnected starts fresh.
            LocationServices.FusedLocationApi.removeLocationUpdates(googleApiClient, this);
        }

        // init data
        initData();

        // init firebase
        initFirebaseRemoteConfig();

        // init toolbar
        initToolbar();

        // init map
        initMapFragment();

        // init component
        initComponent(savedInstanceState);

        // google api client, unless the permission check has already connected one
        if (googleApiClient == null) {
            connectGoogleApiClient();
        }

        // close this activity when exceeded the timeout
        initTimeoutActivity();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_activity_attendance, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Recenters on the last fix at zoom 17. Without a fix the item is still consumed and the
        // camera does not move.
        if (id == R.id.action_current_location) {
            if (currentLocation != null)
                mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(currentLocation.getLatitude(), currentLocation.getLongitude()), 17));
            return true;
        }

        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Handles the results of the CameraKit screen, face recognition and the document picker, then
     * passes every result to EasyImage, which acts only on its own request codes.
     */
    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // handle result of CameraKit
        if (requestCode == CAMERAKIT_REQUEST) {
            // The camera screen returns "act" and "order" extras. Order 1 fills the front slot, 2
            // the rear slot, and any other value only logs.
            if (resultCode == Activity.RESULT_OK) {

                // get the photo
                final String act = data.getStringExtra("act");
                final int order = data.getIntExtra("order", 1);
                Log.d(TAG, "CAMERAKIT_REQUEST resultCode act => " + act);
                Log.d(TAG, "CAMERAKIT_REQUEST resultCode order => " + order);

                // show the photo
                byte[] imgByteArray = ResultHolder.getImage();

                // The image bytes come from the shared ResultHolder rather than from the Intent; a
                // null value leaves both slots unchanged.
                if (imgByteArray != null) {
                    try {
                        // The bytes are sampled into a bitmap and turned into a Uri, so that
                        // Picasso and the rotation helper can load the same image.
                        final Bitmap bitmap = Tools.getSampledBitmap(imgByteArray);
                        final Uri uri = Tools.getImageUri(getApplicationContext(), bitmap);
                        Log.d(TAG, "getImageUri => " + uri);

                        try {
                            Bitmap bmpSample = SamplingAndRotationBitmap.handleSamplingAndRotationBitmap(this, uri);

                            if (order == 1) {
                                // Picasso shows a 100x100 circular preview. The stored string is
                                // encoded from the sampled and rotated bitmap, not from the
                                // preview.
                                Picasso.with(this).load(uri)
                                        .resize(100, 100).transform(new CircleTransform())
                                        .into(imgFrontPhoto);
                                imgFrontPhoto.setBorderColor(getResources().getColor(R.color.colorPrimary));

                                // save the string
                                mStrFrontPhoto = Tools.encodeImage(bmpSample);

                                // show photo remover
                                setLytVisible(lytRemoveFrontPhoto, true);

                            } else if (order == 2) {
                                Picasso.with(this).load(uri)
                                        .resize(100, 100).transform(new CircleTransform())
                                        .into(imgRearPhoto);
                                imgRearPhoto.setBorderColor(getResources().getColor(R.color.colorPrimary));

                                // save the string
                                mStrRearPhoto = Tools.encodeImage(bmpSample);

                                // show photo remover
                                setLytVisible(lytRemoveRearPhoto, true);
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
        } else if (requestCode == REQUEST_CODE_FACE_RECOGNITION) {
            if (resultCode == Activity.RESULT_OK) {
                Log.d(TAG, "REQUEST_CODE_FACE_RECOGNITION");

                // A status of 1 means the screen returned a face; the other extras are read only
                // in that case.
                int status = data.getIntExtra("status", 0);

                Log.d(TAG, "status => " + status);

                if (status == 1) {
                    String uriFace = data.getStringExtra("uriFace");
                    int faceRecognizedCount = data.getIntExtra("faceRecognizedCount", 0);
                    String faceRecognizedDistance = data.getStringExtra("faceRecognizedDistance");

                    Log.d(TAG, "uriFace => " + uriFace);
                    Log.d(TAG, "faceRecognizedCount => " + faceRecognizedCount);
                    Log.d(TAG, "faceRecognizedDistance => " + faceRecognizedDistance);

                    final Uri uri = Uri.parse(uriFace);
                    Log.d(TAG, "uri => " + uri);

                    // An IOException while loading the face image leaves the preview and
                    // mStrFrontPhoto unchanged, but the recognition values below are still stored.
                    // Face images use encodeImageCustom with explicit arguments instead of the
                    // encodeImage used for camera photos.
                    try {
                        Bitmap bmpSample = SamplingAndRotationBitmap.handleSamplingAndRotationBitmap(this, uri);

                        Picasso.with(this).load(uri)
                                .resize(100, 100).transform(new CircleTransform())
                                .into(imgFrontPhoto);
                        imgFrontPhoto.setBorderColor(getResources().getColor(R.color.colorPrimary));

                        // save the string
                        mStrFrontPhoto = Tools.encodeImageCustom(bmpSample,500,100);

                        // show photo remover
                        setLytVisible(lytRemoveFrontPhoto, true);

                    } catch (IOException e) {
                        e.printStackTrace();
                        Log.d(TAG, "IOException printStackTrace => " + e.toString());
                    }

                    mFaceRecognizedCount = faceRecognizedCount;
                    mFaceRecognizedDistance = faceRecognizedDistance;
                    mAppFaceRecognized = 1;

                } else {
                    // A result without status 1 clears the recognition values, so an earlier match
                    // is not sent.
                    mFaceRecognizedCount = 0;
                    mFaceRecognizedDistance = "";
                    mAppFaceRecognized = 0;
                }
                Log.d(TAG, "mFaceRecognizedCount => " + mFaceRecognizedCount);
                Log.d(TAG, "mFaceRecognizedDistance => " + mFaceRecognizedDistance);
                Log.d(TAG, "mAppFaceRecognized => " + mAppFaceRecognized);
            }
        }

        // Saved for every result, including null data from a cancelled request; the EasyImage
        // callback below checks it.
        mPickSourceIntent = data;

        Log.d(TAG, "requestCode => " + requestCode);
        Log.d(TAG, "resultCode => " + resultCode);
        Log.d(TAG, "data => " + data);
        Log.d(TAG, "mPickSourceIntent => " + mPickSourceIntent);

        if (requestCode == BROWSE_REQUEST && resultCode == Activity.RESULT_OK && data != null) {
            Log.d(TAG, "data => " + data);

            Uri uri = data.getData();
            Log.d(TAG, "uri => " + uri);

            try {
                // FileUtil.from turns the picked content Uri into a File whose length can be
                // measured.
                File myFile = FileUtil.from(this, uri);

                Log.d(TAG, "File...:::: uti - " +
                        myFile.getPath() +
                        " file -" + myFile + " : " + myFile.exists());

                // Each step is an integer division and truncates. Example with limits of 1 MB and
                // 1024 KB: a 1,572,864-byte file gives 1536 KB and 1 MB. The MB test passes (1 ≤
                // 1) but the KB test fails (1536 > 1024), so the KB limit is what rejects files
                // between whole megabytes.
                final long lengthInBytes = myFile.length();
                final long lengthInKb = lengthInBytes / 1024;
                final long lengthInMb = lengthInKb / 1024;

                Log.d(TAG, "fileSizeInBytes =>" + lengthInBytes);
                Log.d(TAG, "fileSizeInKB => " + lengthInKb);
                Log.d(TAG, "fileSizeInMB => " + lengthInMb);

                if (lengthInMb <= mAppScanAttachmentMaxMb && lengthInKb <= mAppScanAttachmentMaxKb) {
                    mFileAttachment = myFile;

                    imgAttachmentPhoto.setImageResource(R.drawable.attachment);
                    imgAttachmentPhoto.setBorderColor(getResources().getColor(R.color.colorPrimary));

                    // show attachment remover
                    setLytVisible(lytRemoveAttachment, true);
                } else {
                    // A rejected file is not stored, and mFileAttachment keeps its previous value.
                    AlerterHelper.showWarning(this,
                            getString(R.string.attendance_max_attachment_rev, mAppScanAttachmentMaxMb));
                }

            } catch (IOException e) {
                e.printStackTrace();
            }

        }

        // Runs for every result; EasyImage ignores request codes it did not issue.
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

                // Only camera sources are accepted, and only when the result came with null data.
                // Gallery picks, and camera results that carry an Intent, show the camera-only
                // warning.
                if (source.toString().equals("CAMERA") || source.toString().equals("CAMERA_IMAGE")) {
                    if (mPickSourceIntent == null) {
                        onPhotosReturned(imageFiles);
                    } else {
                        AlerterHelper.showWarning(AttendanceSpotActivity.this, getString(R.string.pick_from_camera_only));
                    }

                } else {
                    AlerterHelper.showWarning(AttendanceSpotActivity.this, getString(R.string.pick_from_camera_only));
                }
            }

            @Override
            public void onCanceled(EasyImage.ImageSource source, int type) {
                // A cancelled camera capture can leave a file behind; it is deleted here.
                if (source == EasyImage.ImageSource.CAMERA_IMAGE) {
                    File photoFile = EasyImage.lastlyTakenButCanceledPhoto(AttendanceSpotActivity.this);
                    if (photoFile != null) photoFile.delete();
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Clears the social flag so that the next opening of this screen does not reuse the social
        // data read in initData.
        mPreferencesHelper.setScanSpotFromSocial("");
        super.onBackPressed();
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        Log.d(TAG, "onConnectionSuspended");
    }

    @Override
    public void onConnected(Bundle bundle) {

        // Updates start only when fine or coarse location is granted. Otherwise the full
        // permission set is requested again and nothing else happens here.
        if (ContextCompat.checkSelfPermission(AttendanceSpotActivity.this,
                Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(AttendanceSpotActivity.this,
                        Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(AttendanceSpotActivity.this, requiredPermissions, initialState);
        } else {
            Log.d(TAG, "onConnected");
            // Uses the intervals and displacement after initData may have lowered them.
            locationRequest = new LocationRequest();

            // priority
            locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

            locationRequest.setInterval(UPDATE_INTERVAL);
            locationRequest.setFastestInterval(FASTEST_INTERVAL);
            locationRequest.setSmallestDisplacement(DISPLACEMENT);

            // force to use this location
            currentLocation = LocationServices.FusedLocationApi.getLastLocation(googleApiClient);

            // The last known fix can be null right after connecting; the address and markers then
            // wait for onLocationChanged.
            if (currentLocation != null) {

                // the map may still be loading: onLocationChanged draws once it is set
                if (mMap != null) {
                    // draw circle on target location
                    LatLng targetloc = new LatLng(mLocationLatitude,
                            mLocationLongitude);
                    drawCircle(mMap, targetloc);

                    // move marker to target location
                    displayMarker(new LatLng(mLocationLatitude, mLocationLongitude), false);

                    // move marker to position location
                    displayMarker(new LatLng(currentLocation.getLatitude(), currentLocation.getLongitude()), true);
                }

                // read address
                mStrAddressLine = Tools.getAddressByLocation(this, currentLocation);
                // The address is also resolved here, so tvCurrentLocation is filled before the
                // first update arrives.
                tvCurrentLocation.setText(mStrAddressLine);

                // save the last location
                mPreferencesHelper.setLastLatitude(Double.toString(currentLocation.getLatitude()));
                mPreferencesHelper.setLastLongitude(Double.toString(currentLocation.getLongitude()));
            }
            // Registers this activity for updates; each delivered fix goes to onLocationChanged.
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
    protected void onDestroy() {
        // Clears the social flag and the EasyImage configuration, and dismisses the progress
        // dialog before the window goes away.
        mPreferencesHelper.setScanSpotFromSocial("");
        EasyImage.clearConfiguration(this);
        stopProgressDialog();
        super.onDestroy();
    }

    @Override
    public void onLocationChanged(Location location) {

        // Every fix redraws the whole map: clear, target circle, target marker, position marker.
        // Any exception, such as the map not being ready yet, is logged and leaves the previous
        // radius status in place, because the distance check comes last.
        try {

            currentLocation = location;

            // save the last location
            mPreferencesHelper.setLastLatitude(Double.toString(currentLocation.getLatitude()));
            mPreferencesHelper.setLastLongitude(Double.toString(currentLocation.getLongitude()));

            // remove all markers & polygons
            mMap.clear();

            // draw circle
            drawCircle(mMap, new LatLng(mLocationLatitude, mLocationLongitude));

            // move marker
            displayMarker(new LatLng(mLocationLatitude, mLocationLongitude), false);

            // move marker to position location
            displayMarker(new LatLng(currentLocation.getLatitude(), currentLocation.getLongitude()), true);

            // read address
            mStrAddressLine = Tools.getAddressByLocation(this, currentLocation);
            tvCurrentLocation.setText(mStrAddressLine);

            Log.d(TAG, "lat: " + location.getLatitude() + " lng: " + location.getLongitude());
            // distanceBetween writes the distance in meters to index 0 and the initial bearing to
            // index 1.
            float[] distance = new float[2];

            // check validity by distance
            Location.distanceBetween(location.getLatitude(), location.getLongitude(),
                    circleOptions.getCenter().latitude, circleOptions.getCenter().longitude,
                    distance);

            // The comparison with the circle radius is strict. Example with a radius of 100: a
            // distance of 87.5 gives status 1 and approval 1, while exactly 100.0 gives 0 for
            // both.
            if (distance[0] < circleOptions.getRadius()) {
                mAppRadiusStatus = 1;
                mAttlog.setAppRadiusStatus(1);
                mAttlog.setLogApproved(1);
            } else {
                mAppRadiusStatus = 0;
                mAttlog.setAppRadiusStatus(0);
                mAttlog.setLogApproved(0);
            }

        } catch (Exception e) {
            Log.d(TAG, "Exception => " + "onLocationChanged");
            e.printStackTrace();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Stops updates while paused; onStart reconnects the client and onConnected registers the
        // request again.
        if (googleApiClient != null && googleApiClient.isConnected()) {
            LocationServices.FusedLocationApi.removeLocationUpdates(googleApiClient, this);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        Log.d(TAG, "onRequestPermissionsResult");
        Log.d(TAG, "requestCode => " + requestCode);
        Log.d(TAG, "permissions => " + permissions);
        Log.d(TAG, "grantResults => " + grantResults);

        // Only the legacy storage request is handled here: once it is granted, the EasyImage
        // chooser that was waiting for it opens.
        if (requestCode == LEGACY_EXTERNAL_STORAGE_PERMISSION_REQUEST_CODE
                && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

            EasyImage.openChooserWithGallery(this, getString(R.string.pick_source), 0);

        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The remote config fetch is asynchronous and applies its limits later through
        // setupIoRemoteConfig. The restriction check must run before the settings check, because
        // it increments the onResume counter that both of them read.
        getFirebaseRemoteConfigData();
        checkRestrictionApp();
        checkRequirementSettings();
        initMapFragment();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);

        // Keeps the EasyImage file list across recreation.
        savedInstanceState.putSerializable(PHOTOS_KEY, photos);
    }

    @Override
    public void onStart() {
        super.onStart();

        // Connects on each start; onConnected follows asynchronously when the connection succeeds.
        if (googleApiClient != null) {
            googleApiClient.connect();
        }

        // broadcast receiver to handle the tick time
        clockReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getAction().compareTo(Intent.ACTION_TIME_TICK) == 0) {
                    tvClock.setText(_sdfWatchTime.format(new Date()));
                }
            }
        };
        // ACTION_TIME_TICK arrives once a minute, keeping tvClock at the current HH:mm.
        registerReceiver(clockReceiver, new IntentFilter(Intent.ACTION_TIME_TICK));
    }

    @Override
    public void onStop() {
        // Disconnecting stops location delivery until onStart connects again.
        googleApiClient.disconnect();
        super.onStop();

        if (clockReceiver != null)
            unregisterReceiver(clockReceiver);
    }

    @Override
    public void onAuthenticationSuccessful() {
        // Marks biometric success for the payload, then continues along the same path a device
        // without biometrics takes.
        biometricStatus = 1;
        Toast.makeText(getApplicationContext(), getString(R.string.attendance_biometric_success), Toast.LENGTH_LONG).show();

        // redo check data
        checkData();
    }

    @Override
    public void onAuthenticationCancelled() {
        // A cancelled or failed prompt does not call checkData, so nothing is sent until the
        // process button is pressed again.
        Toast.makeText(getApplicationContext(), getString(R.string.attendance_biometric_cancelled), Toast.LENGTH_LONG).show();
    }

    @Override
    public void onAuthenticationError(int errorCode, CharSequence errString) {

    }

    @Override
    public void onAuthenticationFailed() {
        Toast.makeText(getApplicationContext(), getString(R.string.attendance_biometric_failure), Toast.LENGTH_LONG).show();
    }

    @Override
    public void onAuthenticationHelp(int helpCode, CharSequence helpString) {

    }

    @Override
    public void onSdkVersionNotSupported() {
        // The three unsupported or unavailable callbacks share biometricErrorCount, so when
        // several fire in one attempt only the first proceeds to checkData. Example: SDK not
        // supported and then hardware not supported give counts 1 and 2, and checkData runs once.
        biometricErrorCount++;
        Toast.makeText(getApplicationContext(), getString(R.string.attendance_biometric_error_sdk_not_supported), Toast.LENGTH_LONG).show();

        if(biometricErrorCount == 1){
            checkData();
        }
    }

    @Override
    public void onBiometricAuthenticationNotSupported() {
        biometricErrorCount++;
        Toast.makeText(getApplicationContext(), getString(R.string.attendance_biometric_error_hardware_not_supported), Toast.LENGTH_LONG).show();

        if(biometricErrorCount == 1){
            checkData();
        }
    }

    @Override
    public void onBiometricAuthenticationNotAvailable() {
        biometricErrorCount++;
        Toast.makeText(getApplicationContext(), getString(R.string.attendance_biometric_error_fingerprint_not_available), Toast.LENGTH_LONG).show();

        if(biometricErrorCount == 1){
            checkData();
        }
    }

    @Override
    public void onBiometricAuthenticationPermissionNotGranted() {
        Toast.makeText(getApplicationContext(), getString(R.string.attendance_biometric_error_permission_not_granted), Toast.LENGTH_LONG).show();
    }

    @Override
    public void onBiometricAuthenticationInternalError(String error) {
        Toast.makeText(getApplicationContext(), error, Toast.LENGTH_LONG).show();
    }

    /**
     * The data string must be JSON with location_id, location_name, latitude, longitude and
     * radius, which initData reads. The result returns to the calling activity under requestCode.
     */
    public static void navigate(Activity activity, String data, int requestCode) {
        Intent i = new Intent(activity, AttendanceSpotActivity.class);
        i.putExtra("data", data);
        activity.startActivityForResult(i, requestCode);
    }

    /**
     * Callback of the ping started by checkServerStatus; its boolean becomes mSync.
     */
    public void actionCheckServerStatus(boolean isSuccess) {
        Log.d(TAG, "actionCheckServerStatus");

        if (isSuccess) {
            mSync = 1;
        } else {
            mSync = 0;
        }

        Log.d(TAG, "mSync => " + mSync);
    }

    /**
     * Tools decides from the company id and the remote config string whether to use Firestore, and
     * only then are the collection references built. An exception leaves the flags at their
     * earlier values, so a failure in the first call keeps attendanceUsingFirebase false.
     */
    public void checkAttendanceUsingFirebase() {
        Log.d(TAG, "checkAttendanceUsingFirebase");

        try {

            this.attendanceUsingFirebase = Tools.checkAttendanceUsingFirebase(mDataUser.getDataCompany().getCompanyId(), attendanceUsingFirebaseConfig);
            Log.d(TAG, "mCheckAttendanceUsingFirebase => " + this.attendanceUsingFirebase);

            if (this.attendanceUsingFirebase) {

                final String companyId = String.valueOf(mDataUser.getDataCompany().getCompanyId());

                db = FirebaseFirestore.getInstance();
                // Attendances go to companys/{companyId}/attendances. Reports, when enabled, go to
                // companys/{companyId}/employees/{empPin}/attendances.
                colRefCompanysAttendances = db
                        .collection("companys")
                        .document(companyId)
                        .collection("attendances");

                /************************************************
                 * Initialize firebase firestore Attendance reports
                 **************************************************/
                try {
                    attendanceReportUsingFirebase = Tools.checkAttendanceReportUsingFirebase(mDataUser.getDataCompany().getCompanyId(), attendanceReportUsingFirebaseConfig);
                    Log.d(TAG, "mCheckAttendanceReportUsingFirebase => " + attendanceReportUsingFirebase);

                    if (attendanceReportUsingFirebase) {
                        final String empPin = String.valueOf(mDataUser.getDataEmp().getEmpPin());
                        colRefCompanysReports = db.collection("companys").document(companyId).collection("employees").document(empPin).collection("attendances");
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Entry point of the process button. It resets the biometric state, then either shows the
     * prompt, whose callbacks continue the flow, or calls checkData directly when biometrics are
     * off or the SDK is below M.
     */
    public void checkBiometric() {
        Log.d(TAG, "checkBiometric");

        biometricStatus = 0;
        biometricErrorCount = 0;

        try {

            final int sdkVersion = Build.VERSION.SDK_INT;
            Log.d(TAG, "sdkVersion => " + sdkVersion);
            Log.d(TAG, "mAppAllowBiometric => " + appAllowBiometric);

            if (sdkVersion >= Build.VERSION_CODES.M && appAllowBiometric == 1) {
                biometricManager = new BiometricManager.BiometricBuilder(AttendanceSpotActivity.this)
                        .setTitle(getString(R.string.attendance_biometric_title))
                        .setSubtitle(getString(R.string.attendance_biometric_subtitle))
                        .setDescription(getString(R.string.attendance_biometric_description))
                        .setNegativeButtonText(getString(R.string.attendance_biometric_negative_button_text))
                        .build();
                biometricManager.authenticate(AttendanceSpotActivity.this);
            } else {
                checkData();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void checkData() {
        Log.d(TAG, "checkData");

        // A record needs both user data and a fix. Missing permissions are requested again with a
        // warning. When every permission is granted but there is no fix yet, nothing visible
        // happens, although hasPermissions still reinitializes the map and reconnects the client.
        if (mDataUser == null || currentLocation == null) {
            // request permission again
            if (!hasPermissions(this, requiredPermissions)) {
                ActivityCompat.requestPermissions(AttendanceSpotActivity.this, requiredPermissions, initialState);
                AlerterHelper.showWarning(this, getString(R.string.make_sure_app_permission));
            }
        } else {
            setDataAttendance();
        }
    }

    /**
     * The first failed condition, in this order, chooses the message: developer mode,
     * connectivity, location service, automatic time, automatic time zone.
     */
    public void checkRequirementSettings() {
        final boolean check = Tools.isDevMode(this);
        final boolean isConnect = Tools.isConnect(this);
        final boolean isLocationEnabled = Tools.isLocationEnabled(this);
        final boolean isTimeAutomatic = Tools.isTimeAutomatic(this);
        final boolean isTimeZoneAutomatic = Tools.isTimeZoneAutomatic(this);


        String warningMessage = getString(R.string.cant_use_this_menu);

        boolean isValid = false;

        Log.d(TAG, "checkDevMode => " + check);
        Log.d(TAG, "isConnect => " + isConnect);
        Log.d(TAG, "isLocationEnabled => " + isLocationEnabled);
        Log.d(TAG, "isTimeAutomatic => " + isTimeAutomatic);
        Log.d(TAG, "isTimeZoneAutomatic => " + isTimeZoneAutomatic);

        if (check) {
            warningMessage = getString(R.string.turn_off_developer_mode);
        } else if (!isConnect) {
            warningMessage = getString(R.string.turn_on_internet_connection);
        } else if (!isLocationEnabled) {
            warningMessage = getString(R.string.turn_on_location_service);
        } else if (!isTimeAutomatic) {
            warningMessage = getString(R.string.turn_on_auto_time);
        } else if (!isTimeZoneAutomatic) {
            warningMessage = getString(R.string.turn_on_auto_time_zone);
        } else {
            isValid = true;
        }

        // From the first resume on, a failed check hides the footer, shows the warning and closes
        // the screen after 3 seconds; a passing check shows the footer again.
        if (onResume > 1 && !isValid) {
            Log.d(TAG, "checkRequirementSettings => " + isValid);

            // block the menu
            setLytVisible(lytFooter, false);

            AlerterHelper.showWarning(this, warningMessage);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    finish();
                }
            }, 3000);
        } else {
            setLytVisible(lytFooter, true);
        }
    }

    /**
     * Increments the resume counter, then lets the screen continue only when developer mode is off
     * and Tools.isPackageInstalled reports false. Any other state shows a warning and closes the
     * screen after 3 seconds.
     */
    public void checkRestrictionApp() {
        onResume++;

        final boolean isDevMode = Tools.isDevMode(this);
        String warningMessage = getString(R.string.IO_APK_3);
        final boolean isInstalled = Tools.isPackageInstalled(this, mDataUser, getPackageManager());

        // only a clean state (no developer mode, restricted package not installed) is allowed
        boolean check = false;
        if (isDevMode) {
            warningMessage = getString(R.string.turn_off_developer_mode);

            // With developer mode on, the developer settings open after 2 seconds, ahead of the
            // 3-second finish below.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS);
                        startActivity(intent);
                    } catch (Exception e) {
                        Log.d(TAG, "Exception => " + "android.provider.Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS");
                        e.printStackTrace();
                    }
                }
            }, 2000);
        } else if (!isInstalled) {
            check = true;
        }

        Log.d(TAG, "onResume => " + onResume);
        Log.d(TAG, "check => " + check);
        Log.d(TAG, "isInstalled => " + isInstalled);

        if (onResume > 1 && !check) {
            Log.d(TAG, "checkRestrictionApp => " + check);
            AlerterHelper.showWarning(this, warningMessage);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    finish();
                }
            }, 3000);
        }
    }

    /**
     * Compares the new record with the stored entries for the same emp_pin and log type. When the
     * record is accepted, the new interval and history entries are written right away, before the
     * upload, and showErrorAttlog removes them again on failure without Firestore.
     */
    public boolean checkScanInterval(Attlog mAttlog) {
        Log.d(TAG, "checkScanInterval mAttlog => " + mAttlog);

        boolean validate = true;
        JSONArray arrScanInterval = new JSONArray();

        String scanInterval = mPreferencesHelper.getScanInterval();
        Log.d(TAG, "scanInterval => " + scanInterval);

        try {

            // get last scan interval
            if (!scanInterval.equals("DEFAULT")) {
                arrScanInterval = new JSONArray(scanInterval);
            }
            Log.d(TAG, "arrScanInterval 1 => " + arrScanInterval);

            // Every matching entry is checked, so any single one inside the interval rejects the
            // scan.
            if (arrScanInterval.length() > 0) {
                for (int i = 0; i < arrScanInterval.length(); i++) {

                    JSONObject jsonObject_temp = new JSONObject(arrScanInterval.get(i).toString());

                    final String xEmpId = jsonObject_temp.getString("emp_id");
                    final String xEmpPin = jsonObject_temp.getString("emp_pin");
                    final Integer xLogType = jsonObject_temp.getInt("log_type");
                    final String xDateTime = jsonObject_temp.getString("date_time");

                    Log.d(TAG, "i => " + i);
                    Log.d(TAG, "xEmpId => " + xEmpId);
                    Log.d(TAG, "xEmpPin present => " + (xEmpPin != null && !xEmpPin.isEmpty()));
                    Log.d(TAG, "xLogType => " + xLogType);
                    Log.d(TAG, "xDateTime => " + xDateTime);

                    // check based on this user
                    if (xEmpPin.equals(mAttlog.getEmpPin())) {

                        // check same log type
                        if (mAttlog.getLogType() == xLogType) {

                            // Interval in minutes: the user's value, 5 when the user value is 0,
                            // and mAppScanIntervalOther for log types 99 and above, which includes
                            // the default 101. If reading the user value throws, mAppScanInterval
                            // is kept and the type rule is skipped.
                            Integer appScanInterval = mAppScanInterval;
                            // check appScanInterval from server
                            try {
                                appScanInterval = mDataUser.getAppScanInterval();

                                if (appScanInterval.equals(0)) {
                                    appScanInterval = 5; // default 5 minute
                                }

                                // use the other scan interval if log type >= 99
                                if (xLogType >= 99) {
                                    appScanInterval = mAppScanIntervalOther;
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            // Both times are converted to local time and compared in whole
                            // minutes, rounded down. Example with an interval of 5: a last entry
                            // at 08:00:00 and a new scan at 08:04:59 give 4 minutes and are
                            // rejected; 08:05:00 gives 5 and passes.
                            final DateTime oldDateTime = DateTime.parse(Tools.convertDateTimeToLocalDateTime(xDateTime, "yyyy-MM-dd HH:mm:ss").toString());
                            final DateTime newDateTime = DateTime.parse(Tools.convertDateTimeToLocalDateTime(mAttlog.getAppDateTime(), "yyyy-MM-dd HH:mm:ss").toString());
                            final int diffMinutes = Minutes.minutesBetween(oldDateTime, newDateTime).getMinutes();
                            Log.d(TAG, "appScanInterval => " + appScanInterval);
                            Log.d(TAG, "oldDateTime => " + oldDateTime);
                            Log.d(TAG, "newDateTime => " + newDateTime);
                            Log.d(TAG, "diffMinutes => " + diffMinutes);

                            if (diffMinutes < appScanInterval) {
                                validate = false;
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            // A parse error anywhere leaves validate true, so the scan is accepted and recorded.
            e.printStackTrace();
        }

        // if validate, save scan interval and scan history
        if (validate) {
            insertScanInterval(mAttlog);
            insertScanHistory(mAttlog);
        }

        return validate;
    }

    /**
     * Reads the per-user daily counter, treating entries dated before today as 0 used. Example
     * with a quota of 10: 10 used today is rejected, and 10 used on an earlier date is accepted.
     * The counter is not changed here; increaseScanQuotaUsed does that after the interval check.
     */
    public boolean checkScanQuota() {
        Log.d(TAG, "checkScanQuota");
        Log.d(TAG, "##############################");
        Log.d(TAG, "mAppScanQuota => " + mAppScanQuota);
        Log.d(TAG, "##############################");

        boolean validate = true;
        JSONArray arrScanQuota = new JSONArray();

        String scanQuota = mPreferencesHelper.getScanQuota();
        Log.d(TAG, "scanQuota => " + scanQuota);
        Log.d(TAG, "##############################");

        try {

            // get last scan quota
            if (!scanQuota.equals("DEFAULT")) {
                arrScanQuota = new JSONArray(scanQuota);
            }

            String today = Tools.getLocalDateTime().toString("yyyy-MM-dd");
            Log.d(TAG, "today => " + today);
            Log.d(TAG, "##############################");
            Log.d(TAG, "arrScanQuota => " + arrScanQuota);
            Log.d(TAG, "##############################");

            if (arrScanQuota.length() > 0) {
                for (int i = 0; i < arrScanQuota.length(); i++) {

                    JSONObject jsonObject_temp = new JSONObject(arrScanQuota.get(i).toString());

                    final int xUserId = jsonObject_temp.getInt("user_id");
                    final String xDate = jsonObject_temp.getString("date");
                    int xUsed = jsonObject_temp.getInt("used");

                    Log.d(TAG, "xUserId => " + xUserId);
                    Log.d(TAG, "xDate => " + xDate);
                    Log.d(TAG, "xUsed => " + xUsed);
                    Log.d(TAG, "##############################");

                    // check based on this user
                    if (xUserId == mDataUser.getUserId()) {
                        if (!xDate.equals(today)) {
                            xUsed = 0;  // have new day, reset used
                        }
                        Log.d(TAG, "xUsed 2 => " + xUsed);
                        Log.d(TAG, "##############################");

                        if (xUsed >= mAppScanQuota) {
                            validate = false;
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return validate;
    }

    /**
     * Pings the API only when Firestore is in use. The answer arrives later through
     * actionCheckServerStatus, and mSync stays 0 until then.
     */
    public void checkServerStatus() {
        Log.d(TAG, "checkServerStatus");

        if (attendanceUsingFirebase) {
            try {
                networkConnectivity.checkInternetConnectionCustom(Fin.ENDPOINT_API + "ping", this::actionCheckServerStatus);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void checkWifi() {
        Log.d(TAG, "checkWifi");

        // Reset first, so a failure inside Tools leaves 0 and "-" rather than values from an
        // earlier call.
        wifiValidation = 0;
        wifiInfo = "-";

        try {
            wifiValidation = Tools.getAppWifiValidation(this, wifiSsid, wifiMacAddress);
            wifiInfo = Tools.getAppWifiInfo(this);

            Log.d(TAG, "mAppWifiValidation => " + wifiValidation);
            Log.d(TAG, "mAppWifiInfo => " + wifiInfo);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Called from the map callback. Until it runs, mMap is null and map drawing is skipped or
     * fails.
     */
    public void configureMap(GoogleMap googleMap) {
        mMap = Tools.configBasicGoogleMap(googleMap);

        // enable map toolbar
        mMap.getUiSettings().setMapToolbarEnabled(true);

        // set zoom
        mMap.getUiSettings().setZoomControlsEnabled(true);
    }

    /**
     * Undoes increaseScanQuotaUsed after a failed upload. The last entry for this user is removed,
     * and a new entry dated today is appended with the count lowered by one; for example, 3 used
     * today becomes 2.
     */
    public void decreaseScanQuotaUsed() {
        Log.d(TAG, "decreaseScanQuota");
        Log.d(TAG, "##############################");

        JSONArray arrScanQuota = new JSONArray();

        String scanQuota = mPreferencesHelper.getScanQuota();
        Log.d(TAG, "scanQuota => " + scanQuota);
        Log.d(TAG, "##############################");

        try {
            if (!scanQuota.equals("DEFAULT")) {
                arrScanQuota = new JSONArray(scanQuota);
            }

            String today = Tools.getLocalDateTime().toString("yyyy-MM-dd");
            Log.d(TAG, "today => " + today);
            Log.d(TAG, "##############################");
            Log.d(TAG, "arrScanQuota => " + arrScanQuota);
            Log.d(TAG, "##############################");

            boolean xxx = false;
            String _xDate = today;
            int _xUsed = 0, xIndex = 0;

            if (arrScanQuota.length() > 0) {
                for (int i = 0; i < arrScanQuota.length(); i++) {

                    JSONObject jsonObject_temp = new JSONObject(arrScanQuota.get(i).toString());

                    final int xUserId = jsonObject_temp.getInt("user_id");
                    final String xDate = jsonObject_temp.getString("date");
                    final int xUsed = jsonObject_temp.getInt("used");

                    Log.d(TAG, "xUserId => " + xUserId);
                    Log.d(TAG, "xDate => " + xDate);
                    Log.d(TAG, "xUsed => " + xUsed);
                    Log.d(TAG, "##############################");

                    // check based on this user
                    if (xUserId == mDataUser.getUserId()) {
                        // When several entries belong to this user, the last one wins, and only
                        // that one is removed.
                        xxx = true;
                        xIndex = i;
                        _xDate = xDate;
                        _xUsed = xUsed;
                    }
                }
            }

            Log.d(TAG, "xxx => " + xxx);
            Log.d(TAG, "##############################");


            // if user available, remove
            if (xxx) {
                arrScanQuota.remove(xIndex);
            }

            // if have new day, reset used
            if (!_xDate.equals(today)) {
                _xUsed = 0;
            }
            Log.d(TAG, "xCurrentQuotaUsed => " + _xUsed);
            Log.d(TAG, "##############################");

            // decrease the quota used
            _xUsed--;
            Log.d(TAG, "xCurrentQuotaUsed 2 => " + _xUsed);
            Log.d(TAG, "##############################");

            // create jsonobject quota
            JSONObject jsonObject_quota = new JSONObject();
            jsonObject_quota.put("user_id", mDataUser.getUserId());
            jsonObject_quota.put("date", today);
            jsonObject_quota.put("used", _xUsed);

            arrScanQuota.put(jsonObject_quota);
            Log.d(TAG, "arrScanQuota 2 => " + arrScanQuota);
            Log.d(TAG, "##############################");

            mPreferencesHelper.setScanQuota(arrScanQuota.toString());

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes the last history entry with the same emp_pin, log type and exact date_time string,
     * which is the entry insertScanHistory added for this record. With no match, the list is saved
     * back unchanged.
     */
    public void deleteScanHistory(Attlog mAttlog) {
        Log.d(TAG, "deleteScanHistory mAttlog => " + mAttlog);
        JSONArray arrScanHistory = new JSONArray();

        String scanHistory = mPreferencesHelper.getScanHistory();
        Log.d(TAG, "scanHistory => " + scanHistory);

        try {

            // get last scan history
            if (!scanHistory.equals("DEFAULT")) {
                arrScanHistory = new JSONArray(scanHistory);
            }
            Log.d(TAG, "arrScanHistory 1 => " + arrScanHistory);


            boolean xxx = false;
            int xIndex = 0;

            if (arrScanHistory.length() > 0) {
                for (int i = 0; i < arrScanHistory.length(); i++) {

                    JSONObject jsonObject_temp = new JSONObject(arrScanHistory.get(i).toString());

                    final String xEmpId = jsonObject_temp.getString("emp_id");
                    final String xEmpPin = jsonObject_temp.getString("emp_pin");
                    final Integer xLogType = jsonObject_temp.getInt("log_type");
                    final String xDateTime = jsonObject_temp.getString("date_time");

                    Log.d(TAG, "i => " + i);
                    Log.d(TAG, "xEmpId => " + xEmpId);
                    Log.d(TAG, "xEmpPin present => " + (xEmpPin != null && !xEmpPin.isEmpty()));
                    Log.d(TAG, "xLogType => " + xLogType);
                    Log.d(TAG, "xDateTime => " + xDateTime);

                    // check based on this user
                    if (xEmpPin.equals(mAttlog.getEmpPin()) && mAttlog.getLogType() == xLogType && xDateTime.equals(mAttlog.getAppDateTime())) {
                        xxx = true;
                        xIndex = i;
                    }
                }
            }

            Log.d(TAG, "xxx => " + xxx);

            if (xxx) {
                arrScanHistory.remove(xIndex);
            }
            Log.d(TAG, "arrScanHistory 2 => " + arrScanHistory);

            mPreferencesHelper.setScanHistory(arrScanHistory.toString());

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes the last interval entry for this emp_pin and log type, the one insertScanInterval
     * wrote, so a failed attempt does not block the next one.
     */
    public void deleteScanInterval(Attlog mAttlog) {
        Log.d(TAG, "deleteScanInterval mAttlog => " + mAttlog);
        JSONArray arrScanInterval = new JSONArray();
        String scanInterval = mPreferencesHelper.getScanInterval();
        Log.d(TAG, "scanInterval => " + scanInterval);

        try {

            // get last scan interval
            if (!scanInterval.equals("DEFAULT")) {
                arrScanInterval = new JSONArray(scanInterval);
            }
            Log.d(TAG, "arrScanInterval 1 => " + arrScanInterval);

            boolean xxx = false;
            int xIndex = 0;

            if (arrScanInterval.length() > 0) {
                for (int i = 0; i < arrScanInterval.length(); i++) {

                    JSONObject jsonObject_temp = new JSONObject(arrScanInterval.get(i).toString());

                    final String xEmpId = jsonObject_temp.getString("emp_id");
                    final String xEmpPin = jsonObject_temp.getString("emp_pin");
                    final Integer xLogType = jsonObject_temp.getInt("log_type");
                    final String xDateTime = jsonObject_temp.getString("date_time");

                    Log.d(TAG, "i => " + i);
                    Log.d(TAG, "xEmpId => " + xEmpId);
                    Log.d(TAG, "xEmpPin present => " + (xEmpPin != null && !xEmpPin.isEmpty()));
                    Log.d(TAG, "xLogType => " + xLogType);
                    Log.d(TAG, "xDateTime => " + xDateTime);

                    // check based on this user
                    if (xEmpPin.equals(mAttlog.getEmpPin()) && mAttlog.getLogType() == xLogType) {
                        xxx = true;
                        xIndex = i;
                    }
                }
            }

            Log.d(TAG, "xxx => " + xxx);

            if (xxx) {
                arrScanInterval.remove(xIndex);
            }
            Log.d(TAG, "arrScanInterval 2 => " + arrScanInterval);

            mPreferencesHelper.setScanInterval(arrScanInterval.toString());

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * fetchAndActivate respects the one-hour minimum fetch interval set in
     * initFirebaseRemoteConfig. setupIoRemoteConfig runs after both success and failure and reads
     * whatever values are active.
     */
    public void getFirebaseRemoteConfigData() {
        Log.d(TAG, "getFirebaseRemoteConfigData");

        mFirebaseRemoteConfig.fetchAndActivate().addOnCompleteListener(this, new OnCompleteListener<Boolean>() {
            @Override
            public void onComplete(@NonNull Task<Boolean> task) {
                if (task.isSuccessful()) {
                    final boolean updated = task.getResult();
                    Log.d(TAG, "Config params updated: " + updated);
                    Log.d(TAG, "Fetch and activate succeeded");
                } else {
                    Log.d(TAG, "Fetch failed");
                }
                setupIoRemoteConfig();
            }
        });
    }

    /**
     * Returns false at the first missing permission, and true below Android M. A true result also
     * initializes the map fragment and connects the client, so each call has those side effects.
     */
    public boolean hasPermissions(Context context, String... permissions) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && context != null && permissions != null) {
            for (String permission : permissions) {
                if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        Log.d(TAG, "hasPermissions end");
        initMapFragment();
        connectGoogleApiClient();
        return true;
    }

    /**
     * Uses the same lookup as decreaseScanQuotaUsed: the last entry for this user is replaced by
     * one dated today. Example: 4 used yesterday resets to 0 and becomes 1, while 4 used today
     * becomes 5.
     */
    public void increaseScanQuotaUsed() {
        Log.d(TAG, "increaseScanQuota");
        Log.d(TAG, "##############################");

        JSONArray arrScanQuota = new JSONArray();

        String scanQuota = mPreferencesHelper.getScanQuota();
        Log.d(TAG, "scanQuota => " + scanQuota);
        Log.d(TAG, "##############################");

        try {

            // get last scan quota
            if (!scanQuota.equals("DEFAULT")) {
                arrScanQuota = new JSONArray(scanQuota);
            }

            String today = Tools.getLocalDateTime().toString("yyyy-MM-dd");
            Log.d(TAG, "today => " + today);
            Log.d(TAG, "##############################");
            Log.d(TAG, "arrScanQuota => " + arrScanQuota);
            Log.d(TAG, "##############################");

            boolean xxx = false;
            String _xDate = today;
            int _xUsed = 0;
            int xIndex = 0;

            if (arrScanQuota.length() > 0) {
                for (int i = 0; i < arrScanQuota.length(); i++) {

                    JSONObject jsonObject_temp = new JSONObject(arrScanQuota.get(i).toString());

                    final int xUserId = jsonObject_temp.getInt("user_id");
                    final String xDate = jsonObject_temp.getString("date");
                    final int xUsed = jsonObject_temp.getInt("used");

                    Log.d(TAG, "xUserId => " + xUserId);
                    Log.d(TAG, "xDate => " + xDate);
                    Log.d(TAG, "xUsed => " + xUsed);
                    Log.d(TAG, "##############################");

                    // check based on this user
                    if (xUserId == mDataUser.getUserId()) {
                        xxx = true;
                        xIndex = i;
                        _xDate = xDate;
                        _xUsed = xUsed;
                    }
                }
            }

            Log.d(TAG, "xxx => " + xxx);
            Log.d(TAG, "##############################");


            // if user available, remove
            if (xxx) {
                arrScanQuota.remove(xIndex);
            }

            // if have new day, reset used
            if (!_xDate.equals(today)) {
                _xUsed = 0;
            }
            Log.d(TAG, "xCurrentQuotaUsed => " + _xUsed);
            Log.d(TAG, "##############################");

            // increase the quota used
            _xUsed++;
            Log.d(TAG, "xCurrentQuotaUsed 2 => " + _xUsed);
            Log.d(TAG, "##############################");

            // create jsonobject quota
            JSONObject jsonObject_quota = new JSONObject();
            jsonObject_quota.put("user_id", mDataUser.getUserId());
            jsonObject_quota.put("date", today);
            jsonObject_quota.put("used", _xUsed);

            arrScanQuota.put(jsonObject_quota);
            Log.d(TAG, "arrScanQuota 2 => " + arrScanQuota);
            Log.d(TAG, "##############################");

            mPreferencesHelper.setScanQuota(arrScanQuota.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads preferences, user data, location tuning, the spot from the intent and the feature
     * flags. An exception outside the inner JSON block, such as missing extras or missing user
     * data, reaches the outer catch, which logs the user out locally.
     */
    public void initData() {
        try {
            // creating preference instance
            mPreferencesHelper = new PreferencesHelper(getApplicationContext());

            mDataUser = Fin.getDataUser(mPreferencesHelper);

            mAttlog = new Attlog();

            mAppScanQuota = mDataUser.getAppScanQuota();
            mAppScanNote = mDataUser.getAppScanNote();
            appAllowBiometric = mDataUser.getAppAllowBiometric();

            // get frc parameters
            Log.d(TAG, "UPDATE_INTERVAL => " + UPDATE_INTERVAL);
            Log.d(TAG, "FASTEST_INTERVAL => " + FASTEST_INTERVAL);
            Log.d(TAG, "DISPLACEMENT => " + DISPLACEMENT);
            Log.d(TAG, "##############################");

            final JSONObject jsonObjectFrcConfig = mPreferencesHelper.getFrcConfigJson();
            Log.d(TAG, "jsonObjectFrcConfig => " + jsonObjectFrcConfig);

            // Remote values can only lower the defaults. Example: an update interval of 15000
            // replaces 30000, while 60000 leaves 30000 in place.
            final int mUPDATE_INTERVAL = jsonObjectFrcConfig.optInt("location_request_update_interval", UPDATE_INTERVAL);
            final int mFASTEST_INTERVAL = jsonObjectFrcConfig.optInt("location_request_fastest_interval", FASTEST_INTERVAL);
            final int mDISPLACEMENT = jsonObjectFrcConfig.optInt("location_request_displacement", DISPLACEMENT);

            Log.d(TAG, "mUPDATE_INTERVAL => " + mUPDATE_INTERVAL);
            Log.d(TAG, "mFASTEST_INTERVAL => " + mFASTEST_INTERVAL);
            Log.d(TAG, "mDISPLACEMENT => " + mDISPLACEMENT);
            Log.d(TAG, "##############################");

            if (mUPDATE_INTERVAL < UPDATE_INTERVAL) {
                UPDATE_INTERVAL = mUPDATE_INTERVAL;
            }

            if (mFASTEST_INTERVAL < FASTEST_INTERVAL) {
                FASTEST_INTERVAL = mFASTEST_INTERVAL;
            }

            if (mDISPLACEMENT < DISPLACEMENT) {
                DISPLACEMENT = mDISPLACEMENT;
            }

            Log.d(TAG, "UPDATE_INTERVAL 2 => " + UPDATE_INTERVAL);
            Log.d(TAG, "FASTEST_INTERVAL 2 => " + FASTEST_INTERVAL);
            Log.d(TAG, "DISPLACEMENT 2 => " + DISPLACEMENT);
            Log.d(TAG, "##############################");

            // initialize building
            mBundle = getIntent().getExtras();

            try {
                // getInt, getString and getDouble throw when a key is missing, which ends this
                // block at that key. The later fields, including the Firestore config strings and
                // networkConnectivity, then stay unset.
                mQrData = new JSONObject(mBundle.getString("data"));
                Log.d(TAG, "mQrData => " + mQrData);

                mLocationId = mQrData.getInt("location_id");
                mLocationName = mQrData.getString("location_name");
                mLocationLatitude = mQrData.getDouble("latitude");
                mLocationLongitude = mQrData.getDouble("longitude");
                mLocationRadius = mQrData.getDouble("radius");
                mLogTypeIdDefault = (mQrData.has("log_type_id_default") ? mQrData.getInt("log_type_id_default") : mLogTypeIdDefault);
                wifiSsid = (mQrData.has("wifi_ssid") ? mQrData.getString("wifi_ssid") : "");
                wifiMacAddress = (mQrData.has("wifi_mac_address") ? mQrData.getString("wifi_mac_address") : "");

                Log.d(TAG, "mLocationId => " + mLocationId);
                Log.d(TAG, "mLocationName => " + mLocationName);
                Log.d(TAG, "mLocationLatitude => " + mLocationLatitude);
                Log.d(TAG, "mLocationLongitude => " + mLocationLongitude);
                Log.d(TAG, "mLocationRadius => " + mLocationRadius);
                Log.d(TAG, "mLogTypeIdDefault => " + mLogTypeIdDefault);
                Log.d(TAG, "mLocationWifiSsid => " + wifiSsid);
                Log.d(TAG, "mLocationWifiMacAddress => " + wifiMacAddress);

                // check the scan from social app or not
                final String scanSpotFromSocial = mPreferencesHelper.getScanSpotFromSocial();
                Log.d(TAG, "scanSpotFromSocial => " + scanSpotFromSocial);

                // The social value counts only when it is neither "DEFAULT" nor empty.
                if (!scanSpotFromSocial.equals("DEFAULT") && !scanSpotFromSocial.equals("")) {
                    mSocialData = new JSONObject(scanSpotFromSocial);
                    // force to enable log type
                    mLogRequirement = 1;
                }
                Log.d(TAG, "mSocialData => " + mSocialData);

                // camerakit
                this.mAppScanFaceRecognition = mDataUser.getAppScanFaceRecognition();
                this.mAppHaveFace = mDataUser.getAppHaveFace();

                final int localAppHaveFace = mPreferencesHelper.getAppHaveFace();

                Log.d(TAG, "mAppScanFaceRecognition => " + mAppScanFaceRecognition);
                Log.d(TAG, "mAppHaveFace => " + mAppHaveFace);
                Log.d(TAG, "localAppHaveFace => " + localAppHaveFace);

                // if this user have face data but there is an error when update the user, then use localAppHaveFace
                if (mAppHaveFace == 0 && localAppHaveFace == 1) {
                    // The local flag can raise mAppHaveFace to 1 but never lowers it.
                    mAppHaveFace = 1;
                }
                Log.d(TAG, "mAppHaveFace => " + mAppHaveFace);

                // face recognition
                if (mAppScanFaceRecognition == 1 && mAppHaveFace == 1) {
                    // In face mode the front photo label changes to face recognition, matching
                    // what selectorCamera opens.
                    final TextView tvFrontPhoto = findViewById(R.id.tv_front_photo);
                    tvFrontPhoto.setText(getString(R.string.face_recognition));
                }

                // attendance using firebase
                attendanceUsingFirebaseConfig = jsonObjectFrcConfig.has("attendance_using_firebase") ? jsonObjectFrcConfig.getString("attendance_using_firebase") : "";

                // attendance report using firebase
                attendanceReportUsingFirebaseConfig = jsonObjectFrcConfig.has("attendance_report_using_firebase") ? jsonObjectFrcConfig.getString("attendance_report_using_firebase") : "";

                Log.d(TAG, "mAttendanceUsingFirebase => " + attendanceUsingFirebaseConfig);
                Log.d(TAG, "mAttendanceReportUsingFirebase => " + attendanceReportUsingFirebaseConfig);

                // Used by checkServerStatus for the ping.
                networkConnectivity = new NetworkConnectivity(new AppExecutors(), this);
            } catch (JSONException e) {
                e.printStackTrace();
            }

        } catch (Exception ex) {
            ex.printStackTrace();

            // auto logout local apk from system
            baseAutoLogoutLocal(mPreferencesHelper);
        }
    }

    /**
     * Sets a minimum fetch interval of 3600 seconds, so fetches in getFirebaseRemoteConfigData
     * within an hour of the last one use the cached values.
     */
    public void initFirebaseRemoteConfig() {
        Log.d(TAG, "initFirebaseRemoteConfig");

        this.mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();

        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                .setMinimumFetchIntervalInSeconds(3600 * 1)
                .build();
        this.mFirebaseRemoteConfig.setConfigSettingsAsync(configSettings);
    }

    /**
     * The timeout in minutes comes from the user data, with 3 used when it is 0. Example: 3 gives
     * 3 * 60 * 1000 = 180000 ms before finish is called.
     */
    public void initTimeoutActivity() {

        // set default is 3 minutes
        Integer timeout = 3;

        // check appScanTimeout from server
        try {
            timeout = mDataUser.getAppScanTimeout();

            if (timeout.equals(0)) {
                // use default value
                timeout = 3; // default 3 minute
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        final long milisTimeout = timeout * 60 * 1000;

        // finish this activity once the timeout has passed
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }, milisTimeout);
    }

    /**
     * Enables the up arrow, which onOptionsItemSelected routes through android.R.id.home to
     * onBackPressed.
     */
    public void initToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setTitle(getString(R.string.attendance_spot_title));

        Tools.systemBarLolipop(this);
    }

    /**
     * Appends without checking for duplicates; deleteScanHistory later removes the last match.
     */
    public void insertScanHistory(Attlog mAttlog) {
        Log.d(TAG, "insertScanHistory mAttlog => " + mAttlog);
        JSONArray arrScanHistory = new JSONArray();

        String scanHistory = mPreferencesHelper.getScanHistory();
        Log.d(TAG, "scanHistory => " + scanHistory);

        try {

            // get last scan history
            if (!scanHistory.equals("DEFAULT")) {
                arrScanHistory = new JSONArray(scanHistory);
            }
            Log.d(TAG, "insertScanHistory 1 => " + arrScanHistory);

            // set the data
            JSONObject jsonObject_scan = new JSONObject();
            jsonObject_scan.put("emp_id", mAttlog.getEmpId());
            jsonObject_scan.put("emp_pin", mAttlog.getEmpPin());
            jsonObject_scan.put("log_type", mAttlog.getLogType());
            jsonObject_scan.put("date_time", mAttlog.getAppDateTime());
            jsonObject_scan.put("log_type_name_en", mLogTypeNameEn);
            jsonObject_scan.put("log_type_name_id", mLogTypeNameId);
            jsonObject_scan.put("log_type_color", mLogTypeColor);

            // insert to array
            arrScanHistory.put(jsonObject_scan);

            Log.d(TAG, "arrScanHistory 2 => " + arrScanHistory);

            mPreferencesHelper.setScanHistory(arrScanHistory.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes the last entry for this emp_pin and log type before appending the new one, so each
     * pair keeps a single current entry.
     */
    public void insertScanInterval(Attlog mAttlog) {
        Log.d(TAG, "insertScanInterval mAttlog => " + mAttlog);
        JSONArray arrScanInterval = new JSONArray();

        String scanInterval = mPreferencesHelper.getScanInterval();
        Log.d(TAG, "scanInterval => " + scanInterval);

        try {

            // get last scan interval
            if (!scanInterval.equals("DEFAULT")) {
                arrScanInterval = new JSONArray(scanInterval);
            }
            Log.d(TAG, "insertScanInterval 1 => " + arrScanInterval);

            boolean xxx = false;
            int xIndex = 0;

            if (arrScanInterval.length() > 0) {
                for (int i = 0; i < arrScanInterval.length(); i++) {

                    JSONObject jsonObject_temp = new JSONObject(arrScanInterval.get(i).toString());

                    final String xEmpId = jsonObject_temp.getString("emp_id");
                    final String xEmpPin = jsonObject_temp.getString("emp_pin");
                    final Integer xLogType = jsonObject_temp.getInt("log_type");
                    final String xDateTime = jsonObject_temp.getString("date_time");

                    Log.d(TAG, "i => " + i);
                    Log.d(TAG, "xEmpId => " + xEmpId);
                    Log.d(TAG, "xEmpPin present => " + (xEmpPin != null && !xEmpPin.isEmpty()));
                    Log.d(TAG, "xLogType => " + xLogType);
                    Log.d(TAG, "xDateTime => " + xDateTime);

                    if (xEmpPin.equals(mAttlog.getEmpPin())) {
                        // check same log type
                        if (mAttlog.getLogType() == xLogType) {
                            xxx = true;
                            xIndex = i;
                        }
                    }
                }
            }

            Log.d(TAG, "xxx => " + xxx);

            // delete the store data
            if (xxx) {
                arrScanInterval.remove(xIndex);
            }

            // set the data
            JSONObject jsonObject_scan = new JSONObject();
            jsonObject_scan.put("emp_id", mAttlog.getEmpId());
            jsonObject_scan.put("emp_pin", mAttlog.getEmpPin());
            jsonObject_scan.put("log_type", mAttlog.getLogType());
            jsonObject_scan.put("date_time", mAttlog.getAppDateTime());
            jsonObject_scan.put("log_type_name_en", mLogTypeNameEn);
            jsonObject_scan.put("log_type_name_id", mLogTypeNameId);
            jsonObject_scan.put("log_type_color", mLogTypeColor);

            // insert to array
            arrScanInterval.put(jsonObject_scan);

            Log.d(TAG, "arrScanInterval 2 => " + arrScanInterval);

            mPreferencesHelper.setScanInterval(arrScanInterval.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Serializes mAttlog with Gson, adds the user and verification fields, and uploads the encoded
     * result together with the attachment. With Firestore enabled, a document is also prepared,
     * and it is written only after the server answers.
     */
    public void sendDataToServer() {
        String strJson = (new Gson()).toJson(mAttlog);
        // merge
        JSONObject param = new JSONObject();
        try {
            param = new JSONObject(strJson);
            param.put("user_id", mDataUser.getUserId());
            param.put("imei", mDataUser.getAppImei());
            param.put("log_requirement", mLogRequirement);
            param.put("social_data", mSocialData);
            param.put("app_allow_biometric", appAllowBiometric);
            param.put("biometric_status", biometricStatus);
            param.put("app_scan_face_recognition", mAppScanFaceRecognition);
            param.put("face_recognized_count", mFaceRecognizedCount);
            param.put("face_recognized_distance", mFaceRecognizedDistance);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Log.d(TAG, "data original => " + param.length() + " fields");
        final String encodedData = Fin.encodeData(param.toString());
        Log.d(TAG, "data encoded => length " + encodedData.length());

        final Map<String, Object> docData = new HashMap<>();

        // initialize timeout
        int _defaultConnectTimeout = 30;
        // Timeouts passed to the HTTP client: 30/120/120 without Firestore and 15/60/60 with it.
        int _defaultReadTimeout = 60;
        int _defaultWriteTimeout = 120;

        // firebase
        if (attendanceUsingFirebase) {
            // set timeout
            _defaultConnectTimeout = 15;
            _defaultWriteTimeout = 60;

            writeBatch = db.batch();

            // attendance
            attendanceDocument = colRefCompanysAttendances.document();

            // Firestore stores app_date_time as a Timestamp parsed from the record's date-time
            // string, while created_at takes the server time of the write.
            final Timestamp appDateTime = new Timestamp(Tools.stringToDate(mLastAttlog.getAppDateTime()));

            docData.put("company_id", mLastAttlog.getCompanyId());
            docData.put("emp_id", mLastAttlog.getEmpId());
            docData.put("emp_pin", mLastAttlog.getEmpPin());
            docData.put("app_date_time", appDateTime);
            docData.put("created_at", FieldValue.serverTimestamp());
            docData.put("location_id", mLastAttlog.getLocationId());
            docData.put("created_by", mLastAttlog.getCreatedBy());
            docData.put("created_by_name", mDataUser.getDataEmp().getEmpName());
            docData.put("log_type", mLastAttlog.getLogType());
            docData.put("log_verify", mLastAttlog.getLogVerify());
            docData.put("log_source", mLastAttlog.getLogSource());
            docData.put("log_approved", mLastAttlog.getLogApproved());
            docData.put("app_radius_status", mLastAttlog.getAppRadiusStatus());

            docData.put("emp_nik", mDataUser.getDataEmp().getEmpNik());
            docData.put("emp_name", mDataUser.getDataEmp().getEmpName());
            docData.put("emp_photo", mDataUser.getDataEmp().getEmpPhoto());
            docData.put("emp_location_id", mDataUser.getDataEmp().getLocationId());
            docData.put("emp_location_name", mDataUser.getDataEmp().getLocationName());
            docData.put("emp_position_id", mDataUser.getDataEmp().getPositionId());
            docData.put("emp_position_name", mDataUser.getDataEmp().getPositionName());
            docData.put("device_location_name", mLocationName);

            docData.put("sync", mSync);
            // calculate starts equal to sync; the response callbacks overwrite both.
            docData.put("calculate", mSync);   // initial, the calculate status will be as same as sync
            docData.put("version", 1);
            // The document keeps the same encoded payload that is sent to the API.
            docData.put("data", encodedData);

            Log.d(TAG, "docData => " + docData.size() + " fields");

            if (attendanceReportUsingFirebase) {

                // report
                reportDocument = colRefCompanysReports.document();

                // The schedule preference is encoded into the document only when it is set.
                // Because docData is shared, it is written to both documents.
                final String schedule = mPreferencesHelper.getSchedule();
                Log.d(TAG, "schedule => " + schedule);

                try {
                    if (!schedule.equals("DEFAULT")) {
                        final String encodedDataSchedule = Fin.encodeData(schedule);
                        docData.put("schedule", encodedDataSchedule);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            _defaultReadTimeout = 120;
        }

        // The footer stays hidden until showErrorAttlog shows it again or showSuccessful closes
        // the screen.
        setLytVisible(lytFooter, false);
        showProgressDialog();

        AndroidNetworking.upload(Fin.ENDPOINT_API + "attendance/store")
                .addMultipartFile("file", mFileAttachment)
                .addMultipartParameter("data", encodedData)
                .setOkHttpClient(UnsafeOkHttpClient.getUnsafeOkHttpClientCustom(_defaultConnectTimeout, _defaultReadTimeout, _defaultWriteTimeout))
                .setTag("attendanceStore")
                .setPriority(Priority.HIGH)
                .build()
                .setUploadProgressListener(new UploadProgressListener() {
                    @Override
                    public void onProgress(long bytesUploaded, long totalBytes) {
                        // do anything with progress
                        Log.d(TAG, "bytesUploaded => " + bytesUploaded);
                        Log.d(TAG, "totalBytes => " + totalBytes);
                    }
                })
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // do anything with response
                        Log.d(TAG, "response => " + response.toString());
                        try {
                            boolean success = response.getBoolean("success");

                            // On success, both documents get sync and calculate set to 1, and the
                            // screen finishes with RESULT_OK.
                            if (success) {
                                // firebase
                                if (attendanceUsingFirebase) {
                                    // attendance
                                    docData.put("sync", 1);
                                    docData.put("calculate", 1);
                                    attendanceDocument.set(docData);

                                    if (attendanceReportUsingFirebase) {
                                        reportDocument.set(docData);
                                    }
                                }

                                // show successul
                                showSuccessful(response);

                            } else {
                                // firebase
                                if (attendanceUsingFirebase) {
                                    // A record the server refused is still written to Firestore,
                                    // with sync and calculate set to 0, before showErrorAttlog
                                    // receives the server's error_code.
                                    docData.put("sync", 0);
                                    docData.put("calculate", 0);
                                    attendanceDocument.set(docData);

                                    if (attendanceReportUsingFirebase) {
                                        reportDocument.set(docData);
                                    }
                                }

                                String error_code = response.getString("error_code");
                                showErrorAttlog(error_code);
                            }
                        } catch (JSONException e) {
                            // firebase
                            if (attendanceUsingFirebase) {
                                // An unreadable response counts as a failure and is reported with
                                // the code IO_APK_2.
                                docData.put("sync", 0);
                                docData.put("calculate", 0);
                                attendanceDocument.set(docData);

                                if (attendanceReportUsingFirebase) {
                                    reportDocument.set(docData);
                                }
                            }
                            showErrorAttlog("IO_APK_2");
                        }
                    }

                    @Override
                    public void onError(ANError error) {
                        // firebase
                        if (attendanceUsingFirebase) {
                            // Network errors write the documents with 0 and report IO_APK_1.
                            docData.put("sync", 0);
                            docData.put("calculate", 0);
                            attendanceDocument.set(docData);

                            if (attendanceReportUsingFirebase) {
                                reportDocument.set(docData);
                            }
                        }

                        showErrorAttlog("IO_APK_1");

                        // handle error
                        Log.d(TAG, "response error => " + error.getResponse());
                    }
                });
    }

    /**
     * Fills mAttlog from the user data, the fix and the form, then applies the photo rule, the
     * note rule, the quota and the interval in that order. Each failure stops with a warning; only
     * when all of them pass is the quota raised and the upload started.
     */
    public void setDataAttendance() {
        mAttlog.setCompanyId(mDataUser.getDataEmp().getCompanyId());
        mAttlog.setEmpId(mDataUser.getDataEmp().getEmpId());
        mAttlog.setEmpPin(mDataUser.getDataEmp().getEmpPin());
        mAttlog.setAppDateTime(Tools.getLocalDateTime().toString("yyyy-MM-dd HH:mm:ss"));
        mAttlog.setLocationId(mLocationId);
        mAttlog.setCreatedBy(mDataUser.getDataEmp().getEmpPin());
        // client info
        mAttlog.setAppTimezone(Tools.getTimeZoneInfo());

        // The timezone status is 1 when the employee's zone name matches the device's, compared
        // after trimming both.
        if (mDataUser.getDataEmp().getZoneName().trim().equals(Tools.getTimeZoneName().trim())) {
            mAttlog.setAppTimezoneStatus(1);
        } else {
            mAttlog.setAppTimezoneStatus(0);
        }

        mAttlog.setAppGpsStatus(1);
        // currentLocation is non-null here, because checkData calls this method only when a fix
        // exists.
        mAttlog.setAppLatitude(currentLocation.getLatitude());
        mAttlog.setAppLongitude(currentLocation.getLongitude());
        mAttlog.setAppAddressLine(mStrAddressLine);
        mAttlog.setAppTargetLatitude(mLocationLatitude);
        mAttlog.setAppTargetLongitude(mLocationLongitude);
        mAttlog.setAppFaceRecognized(mAppFaceRecognized);
        mAttlog.setAppFacePath("-");
        mAttlog.setAppFrontPhotoPath(mStrFrontPhoto);
        mAttlog.setAppRearPhotoPath(mStrRearPhoto);
        mAttlog.setAppAttachmentPath("-");
        mAttlog.setAppNetworkStatus(1);
        mAttlog.setAppBuildInfo(Tools.getAppBuildInfo());

        // set log type
        mAttlog.setLogType(mLogTypeId);

        // set app wifi validation
        checkWifi();
        mAttlog.setAppWifiValidation(wifiValidation);
        mAttlog.setAppWifiInfo(wifiInfo);

        // set default for company options
        mAttlog.setLogVerify(5);
        mAttlog.setLogSource(5);

        // check requirement
        boolean isValidated;

        // check photo
        String _strMessage = "";

        // Photo rule chosen by getAppScanPhoto: 1 needs the front or the rear photo, 2 needs both,
        // and any other value needs neither.
        if (mDataUser.getAppScanPhoto() == 1) {

            // check required front photo or rear photo
            if (mStrFrontPhoto.equals("") && mStrRearPhoto.equals("")) {
                _strMessage = getString(R.string.front_or_rear_photo_required);
                isValidated = false;
            } else {
                isValidated = true;
            }

        } else if (mDataUser.getAppScanPhoto() == 2) {

            // check required front photo and rear photo
            if (mStrFrontPhoto.equals("") || mStrRearPhoto.equals("")) {
                _strMessage = getString(R.string.front_and_rear_photo_required);
                isValidated = false;
            } else {
                isValidated = true;
            }
        } else {
            isValidated = true;
        }

        if (!isValidated) {
            AlerterHelper.showWarning(this, _strMessage);
        } else {
            String xNote = tvNote.getText().toString();

            // Note rule chosen by mAppScanNote. Mode 1 allows an empty note, but a non-empty one
            // must reach mAppScanNoteMin characters; mode 2 requires a note of at least that
            // length; other values skip the check. Example with a minimum of 10: "ok" fails in
            // both modes, and an empty note passes only in mode 1.
            Log.d(TAG, "mAppScanNote => " + mAppScanNote);
            Log.d(TAG, "note => " + xNote);

            // check note
            if (mAppScanNote == 1) {

                if (xNote.isEmpty()) {
                    isValidated = true;
                } else {
                    if (xNote.length() >= mAppScanNoteMin) {
                        isValidated = true;
                    } else {
                        isValidated = false;
                        _strMessage = getString(R.string.note_required_min, mAppScanNoteMin);
                    }
                }

            } else if (mAppScanNote == 2) {
                if (xNote.isEmpty()) {
                    isValidated = false;
                    _strMessage = getString(R.string.note_required);
                } else {
                    if (xNote.length() >= mAppScanNoteMin) {
                        isValidated = true;
                    } else {
                        isValidated = false;
                        _strMessage = getString(R.string.note_required_min, mAppScanNoteMin);
                    }
                }
            } else {
                isValidated = true;
            }

            // The note is stored in mAttlog before the result is known, so a rejected note stays
            // in the record until the next attempt overwrites it.
            mAttlog.setNote(xNote);

            if (!isValidated) {
                AlerterHelper.showWarning(this, _strMessage);
            } else {

                // check quota
                if (!checkScanQuota()) {
                    AlerterHelper.showWarning(this, getString(R.string.app_scan_quota_msg, mAppScanQuota));
                } else {
                    // check interval
                    mLastAttlog = mAttlog;
                    // From this point mLastAttlog and mAttlog are the same object. The quota is
                    // raised before the upload, and showErrorAttlog lowers it again on failure
                    // without Firestore.
                    if (checkScanInterval(mLastAttlog)) {

                        // increase quota for this user
                        increaseScanQuotaUsed();

                        // send data to server
                        sendDataToServer();
                    } else {
                        AlerterHelper.showWarning(this, getString(R.string.app_scan_interval_msg));
                    }
                }
            }
        }
    }

    /**
     * GONE removes the layout from measurement, so a hidden footer takes no space.
     */
    public void setLytVisible(LinearLayout layout, boolean param) {
        if (param) {
            layout.setVisibility(View.VISIBLE);
        } else {
            layout.setVisibility(View.GONE);
        }
    }

    /**
     * Same as setLytVisible, for ripple layouts.
     */
    public void setMaterialRippleLayout(MaterialRippleLayout layout, boolean param) {
        if (param) {
            layout.setVisibility(View.VISIBLE);
        } else {
            layout.setVisibility(View.GONE);
        }
    }

    /**
     * Error path of the log type request. IO_SER_99 logs the user out locally; any other code
     * plays a retry sound chosen by device language and shows the message the application maps to
     * that code.
     */
    public void showError(String errorCode) {
        setLytVisible(lytFooter, true);
        stopProgressDialog();
        if (errorCode.equals("IO_SER_99")) {
            baseAutoLogoutLocal(mPreferencesHelper);
        } else {
            String language = Locale.getDefault().getLanguage();
            String logUpdateFile = "please_try_again_en.mp3";
            if (language.equals("in")) {
                logUpdateFile = "please_try_again_in.mp3";
            }
            Tools.playSound(this, logUpdateFile);
            AlerterHelper.showError(this, ZalmedorApplication.getInstance().getMessage(errorCode));
        }
    }

    /**
     * Error path of the upload. Without Firestore, the quota, interval and history are rolled
     * back. With Firestore the record already sits in a document with sync 0, so non-logout errors
     * finish the screen through showSuccessful instead of showing an error.
     */
    public void showErrorAttlog(String errorCode) {
        JSONObject data = new JSONObject();

        if (!attendanceUsingFirebase) {
            // attlog not success, so reduce the quota
            decreaseScanQuotaUsed();

            // attlog not success, so delete this interval
            deleteScanInterval(mLastAttlog);

            // attlog not success, so delete this history
            deleteScanHistory(mLastAttlog);
        }

        setLytVisible(lytFooter, true);
        stopProgressDialog();
        if (errorCode.equals("IO_SER_99")) {
            baseAutoLogoutLocal(mPreferencesHelper);
        } else {

            if (attendanceUsingFirebase) {
                showSuccessful(data);
            } else {
                String language = Locale.getDefault().getLanguage();
                String logUpdateFile = "please_try_again_en.mp3";
                if (language.equals("in")) {
                    logUpdateFile = "please_try_again_in.mp3";
                }
                Tools.playSound(this, logUpdateFile);
                AlerterHelper.showError(this, ZalmedorApplication.getInstance().getMessage(errorCode));
            }
        }
    }

    /**
     * Shows the dialog only after initComponent has created it.
     */
    public void showProgressDialog() {
        if (progressDialog != null) {
            progressDialog.show();
        }
    }

    /**
     * Clears the social flag and returns RESULT_OK to the calling activity.
     */
    public void showSuccessful(JSONObject response) {
        stopProgressDialog();

        // erase social data
        mPreferencesHelper.setScanSpotFromSocial("");

        Intent returnIntent = new Intent();
        setResult(Activity.RESULT_OK, returnIntent);
        finish();
    }

    /**
     * Skips the dismissal when the dialog is not showing or the activity is finishing.
     */
    public void stopProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing() && !isFinishing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Pops every back-stack entry, then detaches the first fragment in the manager's list using
     * the dialog animations. Returns false when there is no manager or no fragment.
     */
    private boolean dismissFragment() {
        if (fragmentManager == null) {
            return false;
        }
        List<Fragment> list = fragmentManager.getFragments();
        if (list == null || list.size() == 0) {
            return false;
        }
        int size = fragmentManager.getBackStackEntryCount();
        for (int i = 0; i < size; i++) {
            fragmentManager.popBackStack();
        }
        transaction = fragmentManager.beginTransaction();
        transaction.setCustomAnimations(R.anim.anim_dialog_in, R.anim.anim_dialog_out);
        Fragment fragment = list.get(0);
        transaction.detach(fragment).commit();

        return true;
    }

    /**
     * Builds the client once, with location services and this activity as the callbacks, then
     * connects on every call; synchronized so that concurrent calls cannot build two clients.
     */
    protected synchronized void connectGoogleApiClient() {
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
     * With addCircle true, places the position marker with the location icon and moves the camera
     * there at zoom 17. With false, places the target marker, whose icon is the inflated
     * maps_marker view drawn to a bitmap.
     */
    private void displayMarker(LatLng latLng, boolean addCircle) {
        MarkerOptions markerOptions = new MarkerOptions();
        markerOptions.position(new LatLng(latLng.latitude, latLng.longitude));
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View umlMarker = inflater.inflate(R.layout.maps_marker, null);
        ImageView marker = (ImageView) umlMarker.findViewById(R.id.marker);
        ImageView marker_large = (ImageView) umlMarker.findViewById(R.id.marker_large);
        if (addCircle) {
            marker.setImageResource(R.drawable.ic_current_location_pin);
            markerOptions.icon(Tools.vectorToBitmap(this, R.drawable.ic_location, getResources().getColor(R.color.colorPrimary)));
            positionMarker = mMap.addMarker(markerOptions);
            mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 17));
        } else {
            marker_large.setImageResource(R.drawable.marker_spot);
            markerOptions.icon(BitmapDescriptorFactory.fromBitmap(Tools.createBitmapFromView(this, umlMarker)));
            targetMarker = mMap.addMarker(markerOptions);
        }
    }

    /**
     * Replaces circleOptions on each call, even when the map is null, so the distance check in
     * onLocationChanged uses the latest target and mLocationRadius.
     */
    private void drawCircle(GoogleMap mapSingapore, LatLng param) {
        // INSTANTIATE THE CIRCLE FOR ITS SPECIFICATION
        circleOptions = new CircleOptions();

        double _radius = mLocationRadius;

        // Set the center of the circle to the target location
        circleOptions.center(param);

        // Set the radius of the Circle
        circleOptions.radius(_radius);

        // Specifies the color of the border of a circle
        circleOptions.strokeColor(Color.parseColor("#008ba3"));

        // SET THE FILL COLOR OF THE CIRCLE
        circleOptions.fillColor(Color.parseColor("#3000bcd4"));

        // Specify the width of the circle
        circleOptions.strokeWidth(2);

        // add the circle to the map
        if (mapSingapore != null) {
            mapSingapore.addCircle(circleOptions);
        }
    }

    /**
     * Creates the progress dialog first, because setupLogTypeData, called at the end, shows it.
     * The views are bound, saved photos restored, EasyImage configured and click handlers attached
     * before the network requests start.
     */
    private void initComponent(Bundle savedInstanceState) {
        DialogFactory dialogFactory = new DialogFactory();
        progressDialog = dialogFactory.createProgressDialog(this, getString(R.string.loading));

        // set layout
        lytFooter = findViewById(R.id.lyt_footer);
        lytFrontPhoto = findViewById(R.id.lyt_front_photo);
        lytRearPhoto = findViewById(R.id.lyt_rear_photo);
        lytAttachment = findViewById(R.id.lyt_attachment);
        lytRemoveFrontPhoto = findViewById(R.id.lyt_remove_front_photo);
        lytRemoveRearPhoto = findViewById(R.id.lyt_remove_rear_photo);
        lytRemoveAttachment = findViewById(R.id.lyt_remove_attachment);
        lytMainAttachment = findViewById(R.id.lyt_main_attachment);

        // set photo
        imgFrontPhoto = findViewById(R.id.img_front_photo);
        imgRearPhoto = findViewById(R.id.img_rear_photo);
        imgAttachmentPhoto = findViewById(R.id.img_attachment_photo);

        // set layout type
        lytType = findViewById(R.id.lyt_type);

        // set layout note
        lytNote = findViewById(R.id.lyt_note);

        // set layout clock
        lytClock = findViewById(R.id.lyt_clock);

        // set text veiw
        tvCurrentLocation = findViewById(R.id.tv_current_location);
        tvTargetLocation = findViewById(R.id.tv_target_location);
        tvType = findViewById(R.id.tv_type);
        tvNote = findViewById(R.id.tv_note);
        tvClock = findViewById(R.id.tv_clock);

        // set button
        btnProcess = findViewById(R.id.btn_process);
        btnRemoveFrontPhoto = findViewById(R.id.btn_remove_front_photo);
        btnRemoveRearPhoto = findViewById(R.id.btn_remove_rear_photo);
        btnRemoveAttachmet = findViewById(R.id.btn_remove_attachment);

        // check for saved data
        if (savedInstanceState != null) {
            photos = (ArrayList<File>) savedInstanceState.getSerializable(PHOTOS_KEY);
        }

        // set photo adapter
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        imagesAdapter = new ImagesAdapter(this, photos);

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(imagesAdapter);

        // Taken and picked images are copied to a public gallery folder, and the gallery allows
        // only a single pick.
        EasyImage.configuration(this)
                .setImagesFolderName("Zalmedor.IO")
                .setCopyTakenPhotosToPublicGalleryAppFolder(true)
                .setCopyPickedImagesToPublicGalleryAppFolder(true)
                .setAllowMultiplePickInGallery(false);

        // The front photo goes through selectorCamera, which may open face recognition, while the
        // rear photo goes straight to openCameraKit with order 2.
        lytFrontPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mStatePickImage = 1;
                selectorCamera(1, 1);
            }
        });

        lytRearPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mStatePickImage = 2;
                openCameraKit(2, 2);
            }
        });

        lytAttachment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Attachments can be picked only when the user is allowed to attach. Before KitKat
                // a GET_CONTENT chooser is used; later releases use OPEN_DOCUMENT limited to the
                // listed MIME families.
                if (mDataUser.getAppScanAttachment() == 1) {

                    mStatePickImage = 3;

                    Intent intent = new Intent();
                    intent.setType("*/*");

                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                        intent.setAction(Intent.ACTION_GET_CONTENT);
                        Intent chooser = Intent.createChooser(intent, getString(R.string.select_file));
                        startActivityForResult(chooser, BROWSE_REQUEST);
                    } else {
                        intent.setAction(Intent.ACTION_OPEN_DOCUMENT);
                        intent.addCategory(Intent.CATEGORY_OPENABLE);
                        String[] mimeTypes = {"audio/*", "video/*", "image/*", "application/*", "text/*"};
                        intent.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes);
                        startActivityForResult(intent, BROWSE_REQUEST);
                    }

                } else {
                    AlerterHelper.showWarning(AttendanceSpotActivity.this, getString(R.string.cant_add_attachment));
                }
            }
        });

        btnRemoveFrontPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mStrFrontPhoto = "";
                imgFrontPhoto.setImageResource(R.drawable.avatar_general);
                imgFrontPhoto.setBorderColor(getResources().getColor(R.color.grey_20));
                setLytVisible(lytRemoveFrontPhoto, false);

                // In face mode, removing the front photo also drops the recognition result, so it
                // is not sent without the photo.
                if (mAppScanFaceRecognition == 1 && mAppHaveFace == 1) {
                    mFaceRecognizedCount = 0;
                    mFaceRecognizedDistance = "";
                    mAppFaceRecognized = 0;
                }
            }
        });

        btnRemoveRearPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mStrRearPhoto = "";
                imgRearPhoto.setImageResource(R.drawable.avatar_other_image);
                imgRearPhoto.setBorderColor(getResources().getColor(R.color.grey_20));
                setLytVisible(lytRemoveRearPhoto, false);
            }
        });

        btnRemoveAttachmet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mFileAttachment = null;
                imgAttachmentPhoto.setImageResource(R.drawable.attach_file);
                imgAttachmentPhoto.setBorderColor(getResources().getColor(R.color.grey_20));
                setLytVisible(lytRemoveAttachment, false);
            }
        });

        lytNote.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Notes open only when mAppScanNote is not 0.
                if (mAppScanNote == 0) {
                    AlerterHelper.showWarning(AttendanceSpotActivity.this, getString(R.string.cant_add_notes));
                } else {
                    showDialogAddNote();
                }
            }
        });

        btnProcess.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkBiometric();
            }
        });

        tvTargetLocation.setText(mLocationName);

        // set clock
        tvClock.setText(_sdfWatchTime.format(new Date()));

        // hide remover
        setLytVisible(lytRemoveFrontPhoto, false);
        setLytVisible(lytRemoveRearPhoto, false);
        setLytVisible(lytRemoveAttachment, false);

        // Defaults to log type 101 until the server list arrives and
        // showSuccessfulSetupLogTypeData picks one.
        mLogTypeId = 101; // visit spot
        mLogTypeName = getString(R.string.log_type_101);
        mLogTypeNameEn = "Visit Spot";
        mLogTypeNameId = "Kunjungan Lokasi";

        // checkServerStatus reads the flag set by checkAttendanceUsingFirebase, so the two calls
        // must stay in this order.
        setupLytLogType();
        setupLogTypeData();
        checkAttendanceUsingFirebase();
        checkServerStatus();
    }

    /**
     * The map arrives asynchronously. This runs from onCreate, onResume and hasPermissions, each
     * time requesting the map again and reconfiguring it.
     */
    private void initMapFragment() {
        Tools.checkInternetConnection(this);
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
        mapFragment.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                configureMap(googleMap);
            }
        });
    }

    /**
     * Every returned file joins the list, but only the first one becomes the preview and the
     * encoded photo. mStatePickImage selects the slot, and a value of 3 fills neither slot.
     */
    private void onPhotosReturned(List<File> returnedPhotos) {
        photos.addAll(returnedPhotos);
        imagesAdapter.notifyDataSetChanged();
        recyclerView.scrollToPosition(photos.size() - 1);

        Uri uri = Uri.fromFile(new File(returnedPhotos.get(0).getPath()));
        try {
            Bitmap bmpSample = SamplingAndRotationBitmap.handleSamplingAndRotationBitmap(this, uri);

            // == front photo
            if (mStatePickImage == 1) {
                imgFrontPhoto.setImageBitmap(bmpSample);
                imgFrontPhoto.setBorderColor(getResources().getColor(R.color.colorPrimary));

                // save the string
                mStrFrontPhoto = Tools.encodeImage(bmpSample);

                // show photo remover
                setLytVisible(lytRemoveFrontPhoto, true);

                // == rear photo
            } else if (mStatePickImage == 2) {
                imgRearPhoto.setImageBitmap(bmpSample);
                imgRearPhoto.setBorderColor(getResources().getColor(R.color.colorPrimary));

                // save the string
                mStrRearPhoto = Tools.encodeImage(bmpSample);

                // show photo remover
                setLytVisible(lytRemoveRearPhoto, true);
            }

        } catch (IOException e) {
            e.printStackTrace();
            Log.d(TAG, "printStackTrace => " + e.toString());
        }

    }

    /**
     * When the remote config whitelist check passes, EasyImage is used, with storage permission
     * requested first on older releases. Otherwise the CameraKit screen opens with act and order.
     */
    private void openCameraKit(int act, int order) {

        // Load remote config
        final boolean camera = Tools.checkCameraWhitelist(mFirebaseRemoteConfig);
        Log.d(TAG, "open camera check => " + camera);

        if (camera) {

            // open easy image
            Log.d(TAG, "open EasyImage");
            if (isLegacyExternalStoragePermissionRequired()) {
                requestLegacyWriteExternalStoragePermission();
            } else {
                EasyImage.openChooserWithGallery(AttendanceSpotActivity.this, getString(R.string.pick_source), 0);
            }

        } else {

            // open camerakit
            Log.d(TAG, "open CameraKit");
            CamerakitActivity.navigate(AttendanceSpotActivity.this, CAMERAKIT_REQUEST, act, order);
        }
    }

    private void openFaceRecognition() {
        FaceRecognitionActivity.navigate(AttendanceSpotActivity.this, 3, 5);
    }

    /**
     * True only below Android Q when write storage has not been granted.
     */
    private boolean isLegacyExternalStoragePermissionRequired() {
        boolean wasPermissionGranted = ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.Q && !wasPermissionGranted;
    }

    private void requestLegacyWriteExternalStoragePermission() {
        ActivityCompat.requestPermissions(this, LEGACY_WRITE_PERMISSIONS, LEGACY_EXTERNAL_STORAGE_PERMISSION_REQUEST_CODE);
    }

    /**
     * Face recognition opens only when it is enabled and face data exists; otherwise the camera
     * path is used.
     */
    private void selectorCamera(int act, int order) {
        // open face recognition or camerakit
        if (mAppScanFaceRecognition == 1 && mAppHaveFace == 1) {
            openFaceRecognition();
        } else {
            openCameraKit(act, order);
        }
    }

    /**
     * getInt throws on a missing key, stopping at that key: limits read before it are updated, and
     * later ones keep their previous values. A missing or non-JSON config string leaves all of
     * them unchanged.
     */
    private void setupIoRemoteConfig() {
        Log.d(TAG, "setupIoRemoteConfig");

        try {
            final String zalmedorIoConfig = mFirebaseRemoteConfig.getString("zalmedor_io_config");

            Log.d(TAG, "zalmedorIoConfig => " + zalmedorIoConfig);

            final JSONObject jsonObject = new JSONObject(zalmedorIoConfig);
            Log.d(TAG, "jsonObject => " + jsonObject);

            this.mAppScanInterval = jsonObject.getInt("app_scan_interval");
            this.mAppScanIntervalOther = jsonObject.getInt("app_scan_interval_other");

            this.mAppScanNoteMin = jsonObject.getInt("app_scan_note_min");
            this.mAppScanNoteMax = jsonObject.getInt("app_scan_note_max");

            this.mAppScanAttachmentMaxMb = jsonObject.getInt("app_scan_attachment_max_mb");
            this.mAppScanAttachmentMaxKb = jsonObject.getInt("app_scan_attachment_max_kb");

            Log.d(TAG, "mAppScanInterval => " + mAppScanInterval);
            Log.d(TAG, "mAppScanIntervalOther => " + mAppScanIntervalOther);
            Log.d(TAG, "mAppScanNoteMin => " + mAppScanNoteMin);
            Log.d(TAG, "mAppScanNoteMax => " + mAppScanNoteMax);
            Log.d(TAG, "mAppScanAttachmentMaxMb => " + mAppScanAttachmentMaxMb);
            Log.d(TAG, "mAppScanAttachmentMaxKb => " + mAppScanAttachmentMaxKb);
            Log.d(TAG, "##############################");


        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Requests the log types for this user and spot, sending the last stored coordinates rather
     * than the live fix. Success goes to showSuccessfulSetupLogTypeData and failures go to
     * showError.
     */
    private void setupLogTypeData() {
        Log.d(TAG, "setupLogTypeData");

        JSONObject data = new JSONObject();

        try {
            data.put("company_id", mDataUser.getDataCompany().getCompanyId());
            data.put("emp_id", mDataUser.getDataEmp().getEmpId());
            data.put("emp_pin", mDataUser.getDataEmp().getEmpPin());
            data.put("user_id", mDataUser.getUserId());
            data.put("imei", mDataUser.getAppImei());
            data.put("latitude", mPreferencesHelper.getLastLatitude());
            data.put("longitude", mPreferencesHelper.getLastLongitude());
            data.put("source", 4); // io.apk
            data.put("location_id", mLocationId);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Log.d(TAG, "data original => " + data.length() + " fields");
        String encodedData = Fin.encodeData(data.toString());
        Log.d(TAG, "data encoded => length " + encodedData.length());

        showProgressDialog(progressDialog);

        AndroidNetworking.post(Fin.ENDPOINT_API + "master_data/log_type")
                .addStringBody(encodedData)
                .setOkHttpClient(UnsafeOkHttpClient.getUnsafeOkHttpClient())
                .setTag("setupLogTypeData")
                .setPriority(Priority.HIGH)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d(TAG, "response => " + response.toString());
                        try {
                            Boolean success = response.getBoolean("success");

                            if (success) {
                                showSuccessfulSetupLogTypeData(response);
                            } else {
                                String error_code = response.getString("error_code");
                                showError(error_code);
                            }
                        } catch (JSONException e) {
                            showError("IO_APK_2");
                        }
                    }

                    @Override
                    public void onError(ANError error) {
                        // handle error
                        Log.d(TAG, "response error => " + error.getResponse());
                        showError("IO_APK_1");
                    }
                });
    }


    /**
     * Opens the log type dialog only when the list is non-empty.
     */
    private void setupLytLogType() {
        lytType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d(TAG, "lytType clicked");

                if (mLogTypeData.size() > 0) {
                    showDialogLogType();
                } else {
                    AlerterHelper.showWarning(AttendanceSpotActivity.this, getString(R.string.choose_empty_data));
                }
            }
        });
    }

    /**
     * Full-screen note editor. The LengthFilter caps input at mAppScanNoteMax, the counter updates
     * on every change, and submit trims the text into tvNote.
     */
    private void showDialogAddNote() {

        Dialog dialog = new Dialog(AttendanceSpotActivity.this);
        dialog.setContentView(R.layout.dialog_add_note);
        dialog.setCancelable(true);

        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;

        // init
        EditText note = dialog.findViewById(R.id.et_note);
        TextView tvNoteCount = dialog.findViewById(R.id.tv_note_count);

        tvNoteCount.setText(getString(R.string.dialog_note_count_hint, 0, mAppScanNoteMax));

        // Set maximum characters
        note.setFilters(new InputFilter[]{new InputFilter.LengthFilter(mAppScanNoteMax)});

        String currentNote = tvNote.getText().toString();
        if (!currentNote.equals("")) {
            note.setText(currentNote);
            tvNoteCount.setText(getString(R.string.dialog_note_count_hint, currentNote.length(), mAppScanNoteMax));
        }

        Button btn_cancel = (AppCompatButton) dialog.findViewById(R.id.bt_cancel);

        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        Button btn_submit = (AppCompatButton) dialog.findViewById(R.id.bt_submit);

        // Looks up the same id as note above, so the watcher is attached to the same field.
        EditText et_note = dialog.findViewById(R.id.et_note);
        et_note.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                tvNoteCount.setText(getString(R.string.dialog_note_count_hint, s.length(), mAppScanNoteMax));
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        btn_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String strNote = note.getText().toString().trim();

                if (strNote.equals("")) {
                    tvNote.setText("");
                } else {
                    tvNote.setText(strNote);
                }

                dialog.dismiss();

            }
        });

        dialog.show();
        dialog.getWindow().setAttributes(lp);

    }

    /**
     * Adds the log type dialog as a fragment over the content with a back-stack entry; its dismiss
     * callback goes through dismissFragment, which pops that entry.
     */
    private void showDialogLogType() {
        fragmentManager = getSupportFragmentManager();
        FragmentDialogLogType newFragment = new FragmentDialogLogType();
        final int LOG_TYPE_REQUEST = 100;
        newFragment.setRequestCode(LOG_TYPE_REQUEST);
        newFragment.setData(mLogTypeData);
        newFragment.setBaseColor(R.color.colorPrimary);

        transaction = fragmentManager.beginTransaction();
        transaction.setCustomAnimations(R.anim.anim_dialog_in, R.anim.anim_dialog_out);
        transaction.add(android.R.id.content, newFragment).addToBackStack(null).commit();

        newFragment.setOnCallbackResult(new FragmentDialogLogType.CallbackResult() {
            @Override
            public void sendResult(int requestCode, LogTypeData logTypeData) {

                // The choice updates the fields used for the record and for the stored entries.
                // With note mode 1, the type's template replaces the current note.
                if (requestCode == LOG_TYPE_REQUEST) {
                    mLogTypeDataChoosed = logTypeData;
                    Log.d(TAG, "mLogTypeDataChoosed => " + mLogTypeDataChoosed);

                    mLogTypeId = mLogTypeDataChoosed.getLogTypeId();
                    mLogTypeName = mLogTypeDataChoosed.getLogTypeNameEn();
                    mLogTypeNoteTemplate = mLogTypeDataChoosed.getNoteTemplateEn();
                    mLogTypeNameEn = mLogTypeDataChoosed.getLogTypeNameEn();
                    mLogTypeNameId = mLogTypeDataChoosed.getLogTypeNameId();
                    mLogTypeNoteTemplate = mLogTypeDataChoosed.getNoteTemplateEn();
                    mLogTypeColor = mLogTypeDataChoosed.getColor();

                    // check current app language
                    if (lang.equals("in")) {
                        mLogTypeName = mLogTypeDataChoosed.getLogTypeNameId();
                        mLogTypeNoteTemplate = mLogTypeDataChoosed.getNoteTemplateId();
                    }

                    tvType.setText(mLogTypeName);

                    // if enabled, automatically insert notes
                    if (mAppScanNote == 1) {
                        tvNote.setText(mLogTypeNoteTemplate);
                    }
                }
            }
        });

        newFragment.setOnCallbackDismiss(new FragmentDialogLogType.CallbackDismiss() {
            @Override
            public void dismiss() {
                dismissFragment();
            }
        });

    }

    /**
     * Note dialog variant that treats "-" as no note. The clear button empties the field, confirm
     * trims the text into tvNote, and the dialog is shown only while the activity is not
     * finishing.
     */
    private void showDialogNote() {

        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_note);
        dialog.setCancelable(true);

        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;

        // init component
        final TextInputEditText etSearch = (TextInputEditText) dialog.findViewById(R.id.et_note);
        final String currentNote = tvNote.getText().toString();

        if (!currentNote.equals("-")) {
            etSearch.setText(currentNote);
        }

        dialog.findViewById(R.id.lyt_clear).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                etSearch.setText("");
            }
        });

        Button btn_cancel = (Button) dialog.findViewById(R.id.bt_cancel);

        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        Button btn_confirm = (Button) dialog.findViewById(R.id.bt_confirm);

        btn_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String strSearch = etSearch.getText().toString().trim();

                if (strSearch.equals("")) {
                    tvNote.setText("");
                } else {
                    tvNote.setText(strSearch);
                }

                dialog.dismiss();

            }
        });

        if (!isFinishing()) {
            dialog.show();
            dialog.getWindow().setAttributes(lp);
        }
    }

    /**
     * Shows the attendance type dialog as a DialogFragment after removing any earlier instance by
     * tag; the chosen type updates attendanceType and tvType.
     */
    private void showDialogType() {
        fragmentManager = getSupportFragmentManager();
        this.transaction = fragmentManager.beginTransaction();
        // Remove the dialogs if showed before
        Fragment prev = getSupportFragmentManager().findFragmentByTag(FragmentDialogAttendanceType.class.getName());
        if (prev != null) {
            transaction.remove(prev);
        }
        transaction.addToBackStack(null);
        // Create and show the dialog

        FragmentDialogAttendanceType newFragment = new FragmentDialogAttendanceType();
        final int LOG_TYPE_REQUEST = 2000;
        newFragment.setRequestCode(LOG_TYPE_REQUEST);
        newFragment.setAttendanceType(this.attendanceType);
        newFragment.setMode(2);

        newFragment.setOnCallbackResult(new FragmentDialogAttendanceType.CallbackResult() {
            @Override
            public void sendResult(int requestCode, AttendanceType attendanceType) {

                switch (requestCode) {
                    case LOG_TYPE_REQUEST:
                        AttendanceSpotActivity.this.attendanceType = attendanceType;
                        tvType.setText(attendanceType.type);
                        break;
                }

            }
        });
        newFragment.show(transaction, FragmentDialogAttendanceType.class.getName());
    }

    /**
     * Parses the log type list. With entries, it picks the one matching mLogTypeIdDefault, or else
     * the first, fills the shared fields and runs checkWifi; an empty list keeps the 101 defaults
     * from initComponent.
     */
    private void showSuccessfulSetupLogTypeData(JSONObject response) {
        stopProgressDialog(this, progressDialog);

        try {
            JSONArray arrData = response.getJSONArray("data");
            Log.d(TAG, "arrData => " + arrData);

            Gson gson = new Gson();
            Type listType = new TypeToken<List<LogTypeData>>() {
            }.getType();
            mLogTypeData = gson.fromJson(arrData.toString(), listType);

            Log.d(TAG, "listType => " + listType);
            Log.d(TAG, "mLogTypeData => " + mLogTypeData);

            if (mLogTypeData.size() > 0) {

                // set default data for log type
                boolean found = false;

                for (int i = 0; i < mLogTypeData.size(); i++) {

                    if (mLogTypeData.get(i).getLogTypeId() == mLogTypeIdDefault) {
                        mLogTypeDataChoosed = mLogTypeData.get(i);
                        found = true;
                        break;
                    }
                }

                // default to first record
                if (!found) {
                    mLogTypeDataChoosed = mLogTypeData.get(0);
                }

                Log.d(TAG, "mLogTypeDataChoosed => " + mLogTypeDataChoosed);

                mLogTypeId = mLogTypeDataChoosed.getLogTypeId();
                mLogTypeName = mLogTypeDataChoosed.getLogTypeNameEn();
                mLogTypeNameEn = mLogTypeDataChoosed.getLogTypeNameEn();
                mLogTypeNameId = mLogTypeDataChoosed.getLogTypeNameId();
                mLogTypeNoteTemplate = mLogTypeDataChoosed.getNoteTemplateEn();
                mLogTypeColor = mLogTypeDataChoosed.getColor();

                // check current app language
                if (lang.equals("in")) {
                    mLogTypeName = mLogTypeDataChoosed.getLogTypeNameId();
                    mLogTypeNoteTemplate = mLogTypeDataChoosed.getNoteTemplateId();
                }

                tvType.setText(mLogTypeName);

                // if enabled, automatically insert notes
                if (mAppScanNote == 1) {
                    tvNote.setText(mLogTypeNoteTemplate);
                }

                // check current wifi available or not
                checkWifi();
            }
        } catch (JSONException e) {
            showError("IO_APK_2");
        }
    }
}
