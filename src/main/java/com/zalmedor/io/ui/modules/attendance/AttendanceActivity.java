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
import androidx.annotation.Nullable;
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
import com.zalmedor.io.data.model.HomeAttendanceHistory;
import com.zalmedor.io.data.model.LogTypeData;
import com.zalmedor.io.data.model.ScheduleFlexibleAndNonShift;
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
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.joda.time.DateTime;
import org.joda.time.LocalDateTime;
import org.joda.time.Minutes;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pl.aprilapps.easyphotopicker.DefaultCallback;
import pl.aprilapps.easyphotopicker.EasyImage;

/**
 * The activity is its own Play services connection listener, its own location listener and its own
 * biometric callback, so onConnected, onLocationChanged and the onAuthentication and onBiometric
 * methods below all run on this instance and share its fields.
 */
public class AttendanceActivity extends BaseActivity implements
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener,
        LocationListener,
        BiometricCallback {

    private static final String TAG = AttendanceActivity.class.getSimpleName();

    /**
     * Bundle key used by onSaveInstanceState to store the photos list and by initComponent to read
     * it back after the activity is recreated.
     */
    private static final String PHOTOS_KEY = "attendance_photos_list";

    /**
     * Requested only through requestLegacyWriteExternalStoragePermission, which openCameraKit
     * calls below API 29 when this permission is missing.
     */
    private static final String[] LEGACY_WRITE_PERMISSIONS = new String[]{
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    /**
     * Result code checked in onRequestPermissionsResult. It is the only request code handled
     * there, and a grant opens the EasyImage chooser that was held back.
     */
    private static final int LEGACY_EXTERNAL_STORAGE_PERMISSION_REQUEST_CODE = 456;

    /**
     * Request code for the attachment picker started from the attachment tile; onActivityResult
     * checks the file size when this code returns RESULT_OK.
     */
    private static final int BROWSE_REQUEST = 1;
    /**
     * Request code for CamerakitActivity. onActivityResult compares against the literal 2 rather
     * than this constant, so the two must stay equal.
     */
    private static final int CAMERAKIT_REQUEST = 2;

    /**
     * Set in checkAttendanceUsingFirebase only when the Firestore flag holds, pointing at
     * companys/{companyId}/attendances. sendDataToServer creates one new auto-id document in it
     * per upload.
     */
    private CollectionReference colRefCompanysAttendances;
    WriteBatch writeBatch;
    /**
     * Fresh document reference for the current upload. It is written only in the upload callbacks,
     * with sync and calculate set to 1 on success or 0 on any failure.
     */
    DocumentReference attendanceDocument;

    /**
     * Per-employee mirror at companys/{companyId}/employees/{pin}/attendances. It exists only when
     * both the attendance and the report Firestore flags hold.
     */
    private CollectionReference colRefCompanysReports;
    DocumentReference reportDocument;

    /**
     * Request code for FaceRecognitionActivity; it must differ from BROWSE_REQUEST (1) and
     * CAMERAKIT_REQUEST (2) because all three share onActivityResult.
     */
    public final int REQUEST_CODE_FACE_RECOGNITION = 3;

    private FirebaseFirestore db;

    private ActionBar actionBar;

    /**
     * Created at the end of initData and used only by checkServerStatus. It stays null if initData
     * throws before reaching that line.
     */
    private NetworkConnectivity networkConnectivity;

    private PreferencesHelper mPreferencesHelper;
    /**
     * Created in initFirebaseRemoteConfig. setupIoRemoteConfig reads it after each fetch, and
     * openCameraKit reads the camera whitelist from it.
     */
    private FirebaseRemoteConfig mFirebaseRemoteConfig;
    private LinearLayout lytFooter;
    private LinearLayout lytFrontPhoto;
    private LinearLayout lytRearPhoto;
    private LinearLayout lytAttachment;
    private LinearLayout lytRemoveFrontPhoto;
    private LinearLayout lytRemoveRearPhoto;
    private LinearLayout lytRemoveAttachment;
    private LinearLayout lytMainAttachment;
    private CircularImageView imgFrontPhoto;
    private CircularImageView imgRearPhoto;
    private CircularImageView imgAttachmentPhoto;
    private LinearLayout lytType;
    private LinearLayout lytNote;
    private LinearLayout lytClock;
    private TextView tvCurrentLocation;
    private TextView tvTargetLocation;
    private TextView tvType;
    private TextView tvNote;
    private TextView tvClock;
    private MaterialRippleLayout btnProcess;
    private MaterialRippleLayout btnRemoveFrontPhoto;
    private MaterialRippleLayout btnRemoveRearPhoto;
    private MaterialRippleLayout btnRemoveAttachmet;
    /**
     * Assigned only when a dialog fragment is shown, so dismissFragment returns false until then.
     */
    private FragmentManager fragmentManager;
    private FragmentTransaction transaction;
    private AttendanceType attendanceType;
    private User mUser;
    private DataUser mDataUser;
    /**
     * Created once in initData and reused across submit attempts. onLocationChanged writes its
     * radius status and approval on every fix; setDataAttendance overwrites the rest on each
     * press.
     */
    private Attlog mAttlog;
    /**
     * Points at the same object as mAttlog once the note and quota checks pass. sendDataToServer
     * serialises it, and the rollback in showErrorAttlog uses it to find the stored entries to
     * remove.
     */
    private Attlog mLastAttlog;
    ProgressDialog progressDialog;
    /**
     * checkRestrictionApp increments this on every resume before either check reads it. After
     * onCreate's first resume it is already 2, so both `onResume > 1` guards pass from the start.
     */
    private int onResume = 1;

    private GoogleMap mMap;
    protected RecyclerView recyclerView;
    private ImagesAdapter imagesAdapter;
    /**
     * Files returned by EasyImage accumulate here. The same list object is handed to
     * ImagesAdapter, so it must be replaced (on restore) before the adapter is built, and only
     * mutated afterwards.
     */
    private ArrayList<File> photos = new ArrayList<>();
    /**
     * Overwritten with the result Intent on every onActivityResult. The EasyImage callback treats
     * a non-null value as a gallery pick and rejects the image, so only camera captures that
     * return no data Intent are accepted.
     */
    private Intent mPickSourceIntent = null;
    GoogleApiClient googleApiClient;
    LocationRequest locationRequest;
    CircleOptions circleOptions;
    /**
     * Set from the last known fix in onConnected and on every onLocationChanged. checkData refuses
     * to build a record while it is null.
     */
    Location currentLocation;
    private Marker positionMarker;
    private Marker targetMarker;
    /**
     * initData replaces each of these three tunables with the stored remote value only when that
     * value is smaller. Config can therefore lower them but never raise them; for example, 60000
     * leaves 30000, while 15000 gives 15000.
     */
    private int UPDATE_INTERVAL = 30000;    // Default value 30000;
    private int FASTEST_INTERVAL = 10000;   // Default value 10000;
    private int DISPLACEMENT = 10;          // Default value 10 meter;
    /**
     * 1 when the last fix fell inside the drawn circle, 0 otherwise. onLocationChanged copies it
     * into mAttlog together with the matching approval flag.
     */
    private Integer mAppRadiusStatus = 0;
    /**
     * Remembers which tile started the pick: 1 front, 2 rear, 3 attachment. onPhotosReturned fills
     * only slots 1 and 2, so other values leave both photos untouched.
     */
    private int mStatePickImage = 0;
    /**
     * Output of Tools.encodeImage for each slot. The empty string means the slot is empty, and the
     * photo rule in setDataAttendance tests exactly that.
     */
    private String mStrFrontPhoto = "";
    private String mStrRearPhoto = "";
    private String mStrAttachmentPhoto = "";
    /**
     * Null means no attachment. It is sent as the multipart "file" part and set only when the
     * picked file passes both size limits.
     */
    private File mFileAttachment = null;
    /**
     * Shown until the first geocoded address arrives. onConnected and onLocationChanged replace
     * it, and setDataAttendance stores it in the record.
     */
    private String mStrAddressLine = "-";


    /**
     * Daily scan limit per user. The default is replaced by the user profile value in initData,
     * and checkScanQuota compares stored usage against it.
     */
    private int mAppScanQuota = 10;
    /**
     * Fallback minutes between scans of one log type. checkScanInterval prefers the user profile
     * value, treating 0 as 5, and uses this only if reading that value throws.
     */
    private int mAppScanInterval = 5;
    /**
     * Minimum minutes between scans for log types 99 and above; set from remote config in
     * setupIoRemoteConfig.
     */
    private int mAppScanIntervalOther = 1;
    /**
     * Note mode from the user profile. 0 blocks the note editor, 1 allows an empty note or one of
     * at least mAppScanNoteMin characters, and 2 requires a note of at least that length.
     */
    private int mAppScanNote = 0;
    private int mAppScanNoteMin = 0;
    /**
     * Caps the note editor through an InputFilter length filter, and is also the maximum shown in
     * the character counter.
     */
    private int mAppScanNoteMax = 300;
    /**
     * An attachment must satisfy both limits. Each is compared after integer division, so 1 MB
     * still admits files whose KB count is at most mAppScanAttachmentMaxKb.
     */
    private int mAppScanAttachmentMaxMb = 1;
    private int mAppScanAttachmentMaxKb = 1024;

    /**
     * Formats the header clock. initComponent sets it once, then the ACTION_TIME_TICK receiver
     * registered in onStart refreshes it each minute.
     */
    private final SimpleDateFormat _sdfWatchTime = new SimpleDateFormat("HH:mm");
    BroadcastReceiver timeTickReceiver;

    /**
     * When this equals "in", the Indonesian language code, the Id-suffixed names, templates and
     * day names are shown instead of the English ones.
     */
    private String lang = Tools.getLanguage();
    /**
     * List returned by the log-type request; empty until showSuccessfulSetupLogTypeData fills it,
     * and the type tile refuses to open while it is empty.
     */
    private List<LogTypeData> mLogTypeData = new ArrayList<>();
    private LogTypeData mLogTypeDataChoosed = new LogTypeData();
    private int mLogTypeId = 0;
    private String mLogTypeName = "";
    private String mLogTypeNoteTemplate = "";
    private String mLogTypeNameEn = "";
    private String mLogTypeNameId = "";
    private String mLogTypeColor = "#000000";
    /**
     * Id preferred when the log-type list arrives. initData sets it to 36 when a social scan is
     * pending; otherwise it stays 0, and the first list entry is used if no entry has that id.
     */
    private int mLogTypeIdDefault = 0;

    /**
     * 1 when initData found stored social-scan data; sent with the upload as log_requirement next
     * to mSocialData.
     */
    private Integer mLogRequirement = 0;
    private JSONObject mSocialData = new JSONObject();
    /**
     * biometricStatus becomes 1 only after a successful prompt. biometricErrorCount makes sure
     * that, of the three "cannot use biometrics" callbacks, only the first per press goes on to
     * checkData.
     */
    int appAllowBiometric = 0, biometricStatus = 0, biometricErrorCount = 0;

    String pendingLogStatus = "", pendingLogNote = "";

    /**
     * Recomputed by checkWifi from the employee's configured SSID and MAC, then copied into the
     * record by setDataAttendance.
     */
    int appWifiValidation = 0;
    String appWifiInfo = "-";

    /**
     * Face recognition is used for the front photo only when mAppScanFaceRecognition and
     * mAppHaveFace are both 1. The recognised count, distance and flag come back from
     * FaceRecognitionActivity and are cleared when the front photo is removed.
     */
    private int mAppScanFaceRecognition = 0;
    private int mAppHaveFace = 0;
    private int mFaceRecognizedCount = 0;
    private String mFaceRecognizedDistance = "";
    private int mAppFaceRecognized = 0;

    /**
     * Raw config strings read in initData; Tools turns each, with the company id, into the boolean
     * flags below.
     */
    String logTypeUsingS3 = "";
    String attendanceUsingFirebase = "";
    boolean isAttendanceUsingFirebase = false;
    /**
     * 1 when the ping in checkServerStatus succeeded; copied into the initial Firestore document
     * as sync and calculate.
     */
    private int mSync = 0;
    String attendanceReportUsingFirebase = "";
    boolean isAttendanceReportUsingFirebase = false;

    BiometricManager biometricManager;

    /**
     * Request code used for every requiredPermissions request; onRequestPermissionsResult does not
     * act on it.
     */
    final int defaultMode = 1;
    /**
     * Checked as a whole by hasPermissions. A single missing entry makes checkData and onCreate
     * request the full list again.
     */
    final String[] requiredPermissions = new String[]{
            "android.permission.INTERNET", "android.permission.ACCESS_NETWORK_STATE",
            "android.permission.ACCESS_WIFI_STATE", "android.permission.CHANGE_WIFI_STATE",
            "android.permission.VIBRATE", "android.permission.RECEIVE_BOOT_COMPLETED",
            "android.permission.READ_PHONE_STATE", "android.permission.WRITE_EXTERNAL_STORAGE",
            "android.permission.WAKE_LOCK", "android.permission.CAMERA",
            "android.permission.ACCESS_COARSE_LOCATION", "android.permission.ACCESS_FINE_LOCATION",
            "android.permission.RECORD_AUDIO"
    };

    /**
     * Closes the log-type dialog. It schedules one popBackStack per back-stack entry (pops are
     * asynchronous, so the count in the loop does not shrink) and then detaches the last fragment
     * in the manager's list with the dialog animations. It returns false when no manager or no
     * fragment exists.
     */
    private boolean dismissFragment() {
        if (fragmentManager == null) {
            return false;
        }
        List<Fragment> fragments = fragmentManager.getFragments();
        if (fragments != null && fragments.size() != 0) {
            for (int i = 0; i < fragmentManager.getBackStackEntryCount(); i++) {
                fragmentManager.popBackStack();
            }
            transaction = fragmentManager.beginTransaction();
            transaction.setCustomAnimations(R.anim.anim_dialog_in, R.anim.anim_dialog_out);
            transaction.detach(fragments.get(fragments.size() - 1)).commit();
            return true;
        }
        return false;
    }

    /**
     * Builds a marker at latLng. The current position gets a primary-tinted vector icon and moves
     * the camera to zoom 17; the target gets a bitmap rendered from the inflated maps_marker view.
     * Earlier markers are removed only by the mMap.clear() in onLocationChanged, and mMap must
     * already be set.
     */
    private void displayMarker(LatLng latLng, boolean isCurrentPosition) {
        MarkerOptions markerOptions = new MarkerOptions();
        markerOptions.position(new LatLng(latLng.latitude, latLng.longitude));

        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);

        View markerView = inflater.inflate(R.layout.maps_marker, null);
        ImageView icon = markerView.findViewById(R.id.marker);
        ImageView iconLarge = markerView.findViewById(R.id.marker_large);

        if (isCurrentPosition) {
            // change marker icon
            icon.setImageResource(R.drawable.ic_current_location_pin);
            markerOptions.icon(Tools.vectorToBitmap(this, R.drawable.ic_location, getResources().getColor(R.color.colorPrimary)));
            // Only the newest marker reference is kept in each field, so redrawing replaces these
            // references without removing older markers from the map.
            positionMarker = mMap.addMarker(markerOptions);
            mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng,17));
        } else {
            iconLarge.setImageResource(R.drawable.marker_location);
            markerOptions.icon(BitmapDescriptorFactory.fromBitmap(Tools.createBitmapFromView(this, markerView)));
            targetMarker = mMap.addMarker(markerOptions);
        }
    }

    /**
     * Radius comes from the employee's location setting in metres, as CircleOptions expects.
     * circleOptions is stored even when googleMap is null, because onLocationChanged reads its
     * centre and radius for the inside test.
     */
    private void drawCircle(GoogleMap googleMap, LatLng center) {
        double radius = mDataUser.getDataEmp().getLocationRadius();

        // specifying the center of the circle
        circleOptions = new CircleOptions();
        circleOptions.center(center);

        // Radius of the circle
        circleOptions.radius(radius);

        // Border color of the circle
        circleOptions.strokeColor(Color.parseColor("#008ba3"));

        // Fill color of the Circle
        circleOptions.fillColor(Color.parseColor("#3000bcd4"));

        // Border of the circle
        circleOptions.strokeWidth(2);

        // Adding the circle in the google map object
        if (googleMap!=null){
            googleMap.addCircle(circleOptions);
        }
    }


    /**
     * Binds every view, restores saved photos, configures EasyImage and wires all click handlers,
     * then starts the log-type load, the Firestore check and the server ping. It reads mDataUser,
     * so initData must run first.
     */
    private void initComponent(Bundle savedInstanceState) {
        DialogFactory dialogFactory = new DialogFactory();
        // The only progress dialog. The data loaders and the upload show it, and showError,
        // showSuccessful and showErrorAttlog dismiss it.
        progressDialog = DialogFactory.createProgressDialog(this, getString(R.string.loading));

        lytFooter = (LinearLayout) findViewById(R.id.lyt_footer);
        lytFrontPhoto = (LinearLayout) findViewById(R.id.lyt_front_photo);
        lytRearPhoto = (LinearLayout) findViewById(R.id.lyt_rear_photo);
        lytAttachment = (LinearLayout) findViewById(R.id.lyt_attachment);
        lytRemoveFrontPhoto = (LinearLayout) findViewById(R.id.lyt_remove_front_photo);
        lytRemoveRearPhoto = (LinearLayout) findViewById(R.id.lyt_remove_rear_photo);
        lytRemoveAttachment = (LinearLayout) findViewById(R.id.lyt_remove_attachment);
        lytMainAttachment = (LinearLayout) findViewById(R.id.lyt_main_attachment);
        imgFrontPhoto = (CircularImageView) findViewById(R.id.img_front_photo);
        imgRearPhoto = (CircularImageView) findViewById(R.id.img_rear_photo);
        imgAttachmentPhoto = (CircularImageView) findViewById(R.id.img_attachment_photo);
        lytType = (LinearLayout) findViewById(R.id.lyt_type);
        lytNote = (LinearLayout) findViewById(R.id.lyt_note);
        lytClock = (LinearLayout) findViewById(R.id.lyt_clock);
        tvCurrentLocation = (TextView) findViewById(R.id.tv_current_location);
        tvTargetLocation = (TextView) findViewById(R.id.tv_target_location);
        tvType = (TextView) findViewById(R.id.tv_type);
        tvNote = (TextView) findViewById(R.id.tv_note);
        tvClock = (TextView) findViewById(R.id.tv_clock);
        btnProcess = (MaterialRippleLayout) findViewById(R.id.btn_process);
        btnRemoveFrontPhoto = (MaterialRippleLayout) findViewById(R.id.btn_remove_front_photo);
        btnRemoveRearPhoto = (MaterialRippleLayout) findViewById(R.id.btn_remove_rear_photo);
        btnRemoveAttachmet = (MaterialRippleLayout) findViewById(R.id.btn_remove_attachment);

        if (savedInstanceState != null) {
            // Restore activity photo, he will need it.
            photos = (ArrayList<File>) savedInstanceState.getSerializable(PHOTOS_KEY);
        }

        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);

        // The adapter keeps this list reference, so the restore above must come first.
        // onPhotosReturned later mutates the same list and calls notifyDataSetChanged.
        imagesAdapter = new ImagesAdapter(this, photos);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(imagesAdapter);

        // The chooser stores captures in a named folder and copies them to the public gallery
        // folder, with one image per pick. onDestroy clears this configuration.
        EasyImage.configuration(this)
                .setImagesFolderName("Zalmedor.IO")
                .setCopyTakenPhotosToPublicGalleryAppFolder(true)
                .setCopyPickedImagesToPublicGalleryAppFolder(true)
                .setAllowMultiplePickInGallery(false);

        // The front tile goes through selectorCamera, which uses face recognition when it is
        // enabled and a face is registered, and the camera otherwise.
        lytFrontPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mStatePickImage = 1;
                selectorCamera(1, 1);
            }
        });

        // The rear tile always uses the camera flow, never face recognition.
        lytRearPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mStatePickImage = 2;
                openCameraKit(2, 2);
            }
        });

        // Attachments are allowed only when the profile flag is 1. Below API 19 a plain
        // GET_CONTENT chooser is used; newer versions use OPEN_DOCUMENT limited to the listed MIME
        // families.
        lytAttachment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mDataUser.getAppScanAttachment() == 1) {
                    mStatePickImage = 3;
                    Intent intent = new Intent();
                    intent.setType("*/*");
                    if (Build.VERSION.SDK_INT < 19) {
                        intent.setAction(Intent.ACTION_GET_CONTENT);
                        intent = Intent.createChooser(intent, getString(R.string.select_file));
                    } else {
                        intent.setAction(Intent.ACTION_OPEN_DOCUMENT);
                        intent.addCategory(Intent.CATEGORY_OPENABLE);
                        String[] mimetypes = {"audio/*", "video/*", "image/*", "application/*", "text/*"};
                        intent.putExtra(Intent.EXTRA_MIME_TYPES, mimetypes);
                    }
                    startActivityForResult(intent, BROWSE_REQUEST);
                } else {
                    AlerterHelper.showWarning(AttendanceActivity.this, getString(R.string.cant_add_attachment));
                }
            }
        });

        // Clearing the encoded string is what makes the photo rule treat the slot as empty.
        // Face-recognition results are reset too, so a removed capture is not reported as
        // recognised.
        btnRemoveFrontPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mStrFrontPhoto = "";
                imgFrontPhoto.setImageResource(R.drawable.avatar_general);
                imgFrontPhoto.setBorderColor(getResources().getColor(R.color.grey_20));
                setLytVisible(lytRemoveFrontPhoto, false);

                if (mAppScanFaceRecognition == 1 && mAppHaveFace == 1) {
                    mFaceRecognizedCount = 0;
                    mFaceRecognizedDistance = "";
                    mAppFaceRecognized = 0;
                }
            }
        });

        btnRemoveRearPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mStrRearPhoto = "";
                imgRearPhoto.setImageResource(R.drawable.avatar_other_image);
                imgRearPhoto.setBorderColor(getResources().getColor(R.color.grey_20));
                setLytVisible(lytRemoveRearPhoto, false);
            }
        });

        // Nulling the file removes it from the next upload's "file" part; the picked file itself
        // is left on disk.
        btnRemoveAttachmet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mFileAttachment = null;
                imgAttachmentPhoto.setImageResource(R.drawable.attach_file);
                imgAttachmentPhoto.setBorderColor(getResources().getColor(R.color.grey_20));
                setLytVisible(lytRemoveAttachment, false);
            }
        });

        // Mode 0 blocks the editor, so the note stays empty or keeps the log-type template.
        lytNote.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mAppScanNote == 0) {
                    AlerterHelper.showWarning(AttendanceActivity.this, getString(R.string.cant_add_notes));
                } else {
                    showDialogAddNote();
                }
            }
        });

        // Every submission starts here. checkBiometric resets the biometric state for each press,
        // so repeated taps start a new prompt each time.
        btnProcess.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                checkBiometric();
            }
        });

        tvTargetLocation.setText(mDataUser.getDataEmp().getLocationName());
        // Shows the time at creation; the time-tick receiver keeps it current afterwards.
        tvClock.setText(_sdfWatchTime.format(new Date()));

        setLytVisible(lytRemoveFrontPhoto, false);
        setLytVisible(lytRemoveRearPhoto, false);
        setLytVisible(lytRemoveAttachment, false);

        // Placeholder type until the server list arrives, when showSuccessfulSetupLogTypeData
        // replaces all of these fields.
        mLogTypeId = 0;
        mLogTypeName = getString(R.string.log_type_0);
        mLogTypeNameEn = "Check In";
        mLogTypeNameId = "Scan Masuk";

        setupLytLogType();
        setupLogTypeData();
        // Must run before checkServerStatus, which pings only when this call has set
        // isAttendanceUsingFirebase.
        checkAttendanceUsingFirebase();
        checkServerStatus();
    }

    /**
     * Called from onCreate, onResume and hasPermissions. Each call asks the fragment for its map
     * again, and configureMap then replaces mMap with the configured instance.
     */
    private void initMapFragment() {
        Tools.checkInternetConnection(this);
        SupportMapFragment supportMapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
        supportMapFragment.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                configureMap(googleMap);
            }
        });
    }

    /**
     * True only below API 29 while WRITE_EXTERNAL_STORAGE is not granted; on API 29 and later the
     * chooser opens without asking.
     */
    private boolean isLegacyExternalStoragePermissionRequired() {
        boolean legacyStorageGranted = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED;

        return (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q && !legacyStorageGranted);
    }

    /**
     * Started for a result; showSuccessful returns RESULT_OK with an empty Intent, and any other
     * exit gives the caller the default result.
     */
    public static void navigate(Activity context, int REQUEST) {
        context.startActivityForResult(new Intent(context, AttendanceActivity.class), REQUEST);
    }

    /**
     * Adds the files to the preview list and scrolls to the last one. It then decodes only the
     * first returned file with rotation correction and, depending on mStatePickImage, shows it and
     * stores its encoding in the front or rear slot. An IOException leaves both slots as they
     * were.
     */
    private void onPhotosReturned(List<File> returnedPhotos) {
        photos.addAll(returnedPhotos);
        imagesAdapter.notifyDataSetChanged();
        recyclerView.scrollToPosition(photos.size() - 1);

        File fileImage = new File(returnedPhotos.get(0).getPath());
        Uri mImageUri = Uri.fromFile(fileImage);
        Bitmap bmp = null;
        try {
            bmp = SamplingAndRotationBitmap.handleSamplingAndRotationBitmap(this, mImageUri);

            if (mStatePickImage == 1) {
                imgFrontPhoto.setImageBitmap(bmp);
                imgFrontPhoto.setBorderColor(getResources().getColor(R.color.colorPrimary));
                mStrFrontPhoto = Tools.encodeImage(bmp);
                setLytVisible(lytRemoveFrontPhoto, true);
            } else if (mStatePickImage == 2) {
                imgRearPhoto.setImageBitmap(bmp);
                imgRearPhoto.setBorderColor(getResources().getColor(R.color.colorPrimary));
                mStrRearPhoto = Tools.encodeImage(bmp);
                setLytVisible(lytRemoveRearPhoto, true);
            }
        } catch (IOException e) {
            e.printStackTrace();
            Log.d(TAG, "printStackTrace => " + e.toString());
        }
    }

    /**
     * Tools.checkCameraWhitelist decides between the EasyImage chooser, which first asks for the
     * legacy storage permission when needed, and CamerakitActivity, which returns under
     * CAMERAKIT_REQUEST with the act and order extras.
     */
    private void openCameraKit(int act, int order) {
        boolean check = Tools.checkCameraWhitelist(mFirebaseRemoteConfig);
        Log.d(TAG, "open camera check => " + check);
        if (check) {
            Log.d(TAG, "open EasyImage");
            // open EasyImage
            if (isLegacyExternalStoragePermissionRequired()) {
                // The chooser is not opened here. onRequestPermissionsResult opens it after a
                // grant, and a denial ends the pick silently.
                requestLegacyWriteExternalStoragePermission();
            } else {
                EasyImage.openChooserWithGallery(AttendanceActivity.this, getString(R.string.pick_source), 0);
            }
        } else {
            Log.d(TAG, "open CameraKit");
            CamerakitActivity.navigate(AttendanceActivity.this, CAMERAKIT_REQUEST, act, order);
        }
    }

    private void openFaceRecognition() {
        // The result comes back under REQUEST_CODE_FACE_RECOGNITION, and a status of 1 fills only
        // the front slot.
        FaceRecognitionActivity.navigate(AttendanceActivity.this, REQUEST_CODE_FACE_RECOGNITION, 2);
    }

    private void requestLegacyWriteExternalStoragePermission() {
        ActivityCompat.requestPermissions(this, LEGACY_WRITE_PERMISSIONS, LEGACY_EXTERNAL_STORAGE_PERMISSION_REQUEST_CODE);
    }

    private void selectorCamera(int act, int order) {
        if (mAppScanFaceRecognition == 1 && mAppHaveFace == 1) {
            openFaceRecognition();
        } else {
            openCameraKit(act, order);
        }
    }

    /**
     * Reads the remote-config JSON string and overwrites six scan limits in order. getInt throws
     * on the first missing or non-numeric key, so fields before it keep their new values and the
     * rest keep their old ones. An empty or invalid string leaves all six unchanged.
     */
    private void setupIoRemoteConfig() {
        Log.d(TAG, "setupIoRemoteConfig");
        try {
            String zalmedorIoConfig = mFirebaseRemoteConfig.getString("zalmedor_io_config");
            Log.d(TAG, "zalmedorIoConfig => " + zalmedorIoConfig);
            final JSONObject jsonObject = new JSONObject(zalmedorIoConfig);
            Log.d(TAG, "jsonObject => " + jsonObject);
            mAppScanInterval = jsonObject.getInt("app_scan_interval");
            mAppScanIntervalOther = jsonObject.getInt("app_scan_interval_other");
            mAppScanNoteMin = jsonObject.getInt("app_scan_note_min");
            mAppScanNoteMax = jsonObject.getInt("app_scan_note_max");
            mAppScanAttachmentMaxMb = jsonObject.getInt("app_scan_attachment_max_mb");
            mAppScanAttachmentMaxKb = jsonObject.getInt("app_scan_attachment_max_kb");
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
     * Requests the company's log types. When Tools.checkLogTypeUsingS3 is true it GETs a static
     * JSON file by company id, without a body; otherwise it POSTs the encoded request body. Both
     * paths send success to showSuccessfulSetupLogTypeData and every failure to showError, which
     * also closes the progress dialog.
     */
    private void setupLogTypeData() {
        Log.d(TAG, "setupLogTypeData");
        JSONObject jsonObjectData = new JSONObject();
        try {
            jsonObjectData.put("company_id", mDataUser.getDataCompany().getCompanyId());
            jsonObjectData.put("emp_id", mDataUser.getDataEmp().getEmpId());
            jsonObjectData.put("emp_pin", mDataUser.getDataEmp().getEmpPin());
            jsonObjectData.put("user_id", mDataUser.getUserId());
            jsonObjectData.put("imei", mDataUser.getAppImei());
            // These are the coordinates saved by an earlier fix. This runs during onCreate, before
            // onConnected has stored the current position.
            jsonObjectData.put("latitude", mPreferencesHelper.getLastLatitude());
            jsonObjectData.put("longitude", mPreferencesHelper.getLastLongitude());
            jsonObjectData.put("source", 1);
        } catch (JSONException e1) {
            e1.printStackTrace();
        }

        Log.d(TAG, "data original => " + jsonObjectData.length() + " fields");

        String data = Fin.encodeData(jsonObjectData.toString());
        Log.d(TAG, "data encoded => length " + data.length());

        showProgressDialog(progressDialog);

        boolean checkLogTypeUs3 = Tools.checkLogTypeUsingS3(mDataUser.getDataCompany().getCompanyId(), logTypeUsingS3);
        Log.d(TAG, "checkLogTypeUsingS3 => " + checkLogTypeUs3);
        if (checkLogTypeUs3) {
            String url = Fin.ENDPOINT_S3 + "company/log_type/" + mDataUser.getDataCompany().getCompanyId() + "/log_type_1.json";
            AndroidNetworking.get(url)
                    .setOkHttpClient(UnsafeOkHttpClient.getUnsafeOkHttpClient())
                    .setTag("setupLogTypeData")
                    .setPriority(Priority.HIGH)
                    .build()
                    .getAsJSONObject(new JSONObjectRequestListener() {
                        @Override
                        public void onResponse(JSONObject response) {
                            Log.d(TAG, "response => " + response.toString());
                            try {
                                // A response without "success", or a false flag without
                                // "error_code", lands in the JSONException branch and is reported
                                // as IO_APK_2.
                                Boolean status = response.getBoolean("success");
                                if (status) {
                                    showSuccessfulSetupLogTypeData(response);
                                } else {
                                    String error = response.getString("error_code");
                                    showError(error);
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
        } else {
            String url = Fin.ENDPOINT_API + "master_data/log_type";
            AndroidNetworking.post(url)
                    .addStringBody(data)
                    .setOkHttpClient(UnsafeOkHttpClient.getUnsafeOkHttpClient())
                    .setTag("setupLogTypeData")
                    .setPriority(Priority.HIGH)
                    .build()
                    .getAsJSONObject(new JSONObjectRequestListener() {
                        @Override
                        public void onResponse(JSONObject response) {
                            Log.d(TAG, "response => " + response.toString());
                            try {
                                Boolean status = response.getBoolean("success");
                                if (status) {
                                    showSuccessfulSetupLogTypeData(response);
                                } else {
                                    String error = response.getString("error_code");
                                    showError(error);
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
    }

    /**
     * Opens the picker only once the server list holds at least one type; before that, or after an
     * empty response, the tile shows a warning.
     */
    private void setupLytLogType() {
        lytType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d(TAG, "lytType clicked");
                if (mLogTypeData.size() > 0) {
                    showDialogLogType();
                } else {
                    AlerterHelper.showWarning(AttendanceActivity.this, getString(R.string.choose_empty_data));
                }
            }
        });
    }

    /**
     * Full-screen note editor. It prefills the current note, caps input at mAppScanNoteMax through
     * a length filter and updates the "n of max" counter on every change. Submit writes the
     * trimmed text back to tvNote, which setDataAttendance reads.
     */
    private void showDialogAddNote() {
        Dialog d = new Dialog(this);
        d.setContentView(R.layout.dialog_add_note);
        d.setCancelable(true);
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(d.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;

        EditText et = (EditText) d.findViewById(R.id.et_note);
        TextView tvNoteCount = (TextView) d.findViewById(R.id.tv_note_count);
        // The count starts at 0 and is replaced just below with the prefilled note's length when a
        // note already exists.
        tvNoteCount.setText(getString(R.string.dialog_note_count_hint, 0, mAppScanNoteMax));
        et.setFilters(new InputFilter[]{new InputFilter.LengthFilter(mAppScanNoteMax)});
        String note = tvNote.getText().toString();
        if (!note.equals("")) {
            et.setText(note);
            tvNoteCount.setText(getString(R.string.dialog_note_count_hint, note.length(), mAppScanNoteMax));
        }

        Button btnCancel = (AppCompatButton) d.findViewById(R.id.bt_cancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                d.dismiss();
            }
        });

        Button btnSubmit = (AppCompatButton) d.findViewById(R.id.bt_submit);
        final EditText etNote = (EditText) d.findViewById(R.id.et_note);
        etNote.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                tvNoteCount.setText(getString(R.string.dialog_note_count_hint, charSequence.length(), mAppScanNoteMax));
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimming means whitespace-only input leaves an empty note, which mode 2 rejects
                // and mode 1 accepts.
                String note = etNote.getText().toString().trim();
                if (note.equals("")) {
                    tvNote.setText("");
                } else {
                    tvNote.setText(note);
                }
                d.dismiss();
            }
        });

        d.show();
        // The match-parent size is applied to the window after show().
        d.getWindow().setAttributes(lp);
    }

    /**
     * Shows FragmentDialogLogType over the content view with a back-stack entry. A result is
     * applied only when its request code is 100, the id given to this fragment. The dismiss
     * callback hands the fragment to dismissFragment.
     */
    private void showDialogLogType() {
        int requestId = 100;
        fragmentManager = getSupportFragmentManager();
        FragmentDialogLogType newFragment = new FragmentDialogLogType();
        newFragment.setRequestCode(requestId);
        newFragment.setData(mLogTypeData);
        newFragment.setBaseColor(R.color.colorPrimary);
        transaction = fragmentManager.beginTransaction();
        transaction.setCustomAnimations(R.anim.anim_dialog_in, R.anim.anim_dialog_out);
        transaction.add(android.R.id.content, newFragment).addToBackStack(null).commit();
        // Registering after commit() still works because commit is asynchronous, so the fragment
        // is not yet attached when the callbacks are set.
        newFragment.setOnCallbackResult(new FragmentDialogLogType.CallbackResult() {
            @Override
            public void sendResult(int requestCode, LogTypeData data) {
                if (requestCode == requestId) {
                    mLogTypeDataChoosed = data;
                    Log.d(TAG, "mLogTypeDataChoosed => " + mLogTypeDataChoosed);
                    mLogTypeId = mLogTypeDataChoosed.getLogTypeId();
                    mLogTypeName = mLogTypeDataChoosed.getLogTypeNameEn();
                    mLogTypeNameEn = mLogTypeDataChoosed.getLogTypeNameEn();
                    mLogTypeNameId = mLogTypeDataChoosed.getLogTypeNameId();
                    mLogTypeNoteTemplate = mLogTypeDataChoosed.getNoteTemplateEn();
                    mLogTypeColor = mLogTypeDataChoosed.getColor();
                    // English names are set first and replaced when lang is "in"; mLogTypeNameEn
                    // and mLogTypeNameId always keep both forms for the scan history.
                    if (lang.equals("in")) {
                        mLogTypeName = mLogTypeDataChoosed.getLogTypeNameId();
                        mLogTypeNoteTemplate = mLogTypeDataChoosed.getNoteTemplateId();
                    }
                    tvType.setText(mLogTypeName);
                    // The template overwrites the current note only in mode 1. Mode 2 keeps what
                    // the user typed, and mode 0 keeps the empty note.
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

    private void showDialogNote() {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_note);
        dialog.setCancelable(true);
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;

        TextView tvNoteInfo = (TextView) dialog.findViewById(R.id.tv_note_info);
        tvNoteInfo.setText(getString(R.string.min_max_attendance_note, mAppScanNoteMin));

        final TextInputEditText tiet = (TextInputEditText) dialog.findViewById(R.id.et_note);
        String note = tvNote.getText().toString();
        if (!note.equals("-")) {
            tiet.setText(note);
        }

        View v = dialog.findViewById(R.id.lyt_clear);
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tiet.setText("");
            }
        });

        Button btnCancel = (Button) dialog.findViewById(R.id.bt_cancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        Button btnConfirm = (Button) dialog.findViewById(R.id.bt_confirm);
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String note = tiet.getText().toString().trim();
                if (note.equals("")) {
                    tvNote.setText("");
                } else {
                    tvNote.setText(note);
                }
                dialog.dismiss();
            }
        });
        if (!isFinishing()) {
            dialog.show();
            dialog.getWindow().setAttributes(lp);
        }
    }

    private void showDialogType() {
        fragmentManager = getSupportFragmentManager();
        transaction = fragmentManager.beginTransaction();
        Fragment prev = getSupportFragmentManager().findFragmentByTag(
                FragmentDialogAttendanceType.class.getName());
        if (prev != null) {
            transaction.remove(prev);
        }
        transaction.addToBackStack(null);
        FragmentDialogAttendanceType dialog = new FragmentDialogAttendanceType();
        dialog.setRequestCode(2000);
        dialog.setAttendanceType(attendanceType);
        dialog.setMode(1);
        dialog.setOnCallbackResult(new FragmentDialogAttendanceType.CallbackResult() {
            @Override
            public void sendResult(int requestCode, AttendanceType e) {
                if (requestCode == 2000) {
                    attendanceType = e;
                    tvType.setText(e.type);
                    Log.d(TAG, "idx" + e.idx);
                }
            }
        });
        dialog.show(transaction, FragmentDialogAttendanceType.class.getName());
    }

    /**
     * Parses the "data" array with Gson into mLogTypeData. It chooses the entry whose id equals
     * mLogTypeIdDefault, falling back to the first, and applies its names, template and colour.
     * Only then are checkWifi and checkSchedule run, so with an empty list neither check runs and
     * the placeholder type stays.
     */
    private void showSuccessfulSetupLogTypeData(JSONObject response) {
        stopProgressDialog(this, progressDialog);
        try {
            JSONArray arrData = response.getJSONArray("data");
            Log.d(TAG, "arrData => " + arrData);

            Gson g = new Gson();
            Type listType = new TypeToken<List<LogTypeData>>() {
            }.getType();

            mLogTypeData = g.fromJson(arrData.toString(), listType);
            Log.d(TAG, "listType => " + listType);
            Log.d(TAG, "mLogTypeData => " + mLogTypeData);
            if (mLogTypeData.size() > 0) {
                boolean isDefault = false;
                for (int i = 0; i < mLogTypeData.size(); i++) {
                    // Example: after a social scan the default is 36; in a list with ids 0, 1 and
                    // 36 the third entry is chosen, and in a list with ids 0 and 1 the first is.
                    if (mLogTypeData.get(i).getLogTypeId() == mLogTypeIdDefault) {
                        isDefault = true;
                        mLogTypeDataChoosed = mLogTypeData.get(i);
                        break;
                    }
                }
                if (!isDefault) {
                    mLogTypeDataChoosed = mLogTypeData.get(0);
                }
                Log.d(TAG, "mLogTypeDataChoosed => " + mLogTypeDataChoosed);
                mLogTypeId = mLogTypeDataChoosed.getLogTypeId();
                mLogTypeName = mLogTypeDataChoosed.getLogTypeNameEn();
                mLogTypeNameEn = mLogTypeDataChoosed.getLogTypeNameEn();
                mLogTypeNameId = mLogTypeDataChoosed.getLogTypeNameId();
                mLogTypeNoteTemplate = mLogTypeDataChoosed.getNoteTemplateEn();
                mLogTypeColor = mLogTypeDataChoosed.getColor();
                if (lang.equals("in")) {
                    mLogTypeName = mLogTypeDataChoosed.getLogTypeNameId();
                    mLogTypeNoteTemplate = mLogTypeDataChoosed.getNoteTemplateId();
                }
                tvType.setText(mLogTypeName);
                if (mAppScanNote == 1) {
                    tvNote.setText(mLogTypeNoteTemplate);
                }

                checkWifi();
                // This runs after the list is set, because checkSchedule may replace the choice
                // with the list's second entry.
                checkSchedule();
            }
        } catch (JSONException e) {
            showError("IO_APK_2");
        }
    }

    /**
     * The client is created once, with this activity as both connection listeners and the location
     * API added. connect() is called on every invocation, and both onCreate and hasPermissions
     * invoke it.
     */
    protected synchronized void buildGoogleApiClient() {
        if (googleApiClient == null) {
            googleApiClient = new GoogleApiClient.Builder(this)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .addApi(LocationServices.API).build();
        }

        googleApiClient.connect();
    }

    /**
     * Callback passed to NetworkConnectivity by checkServerStatus. The resulting mSync is copied
     * into the Firestore document's sync and calculate fields before the upload's outcome
     * overwrites them.
     */
    public void actionCheckServerStatus(boolean isConnected) {
        Log.d(TAG, "actionCheckServerStatus");
        if (isConnected) {
            mSync = 1;
        } else {
            mSync = 0;
        }
        Log.d(TAG, "mSync => " + mSync);
    }

    /**
     * Decides whether uploads are mirrored to Firestore and, if so, prepares the company
     * collection. The report collection, keyed by employee PIN, is set only when the second flag
     * also holds. The inner try keeps a report failure from clearing the attendance flag.
     */
    public void checkAttendanceUsingFirebase() {
        Log.d(TAG, "checkAttendanceUsingFirebase");
        try {
            isAttendanceUsingFirebase = Tools.checkAttendanceUsingFirebase(mDataUser.getDataCompany().getCompanyId(), attendanceUsingFirebase);
            Log.d(TAG, "mCheckAttendanceUsingFirebase => " + isAttendanceUsingFirebase);
            if (isAttendanceUsingFirebase) {
                String company = String.valueOf(mDataUser.getDataCompany().getCompanyId());
                db = FirebaseFirestore.getInstance();
                colRefCompanysAttendances = db.collection("companys").document(company)
                        .collection("attendances");
                try {
                    isAttendanceReportUsingFirebase = Tools.checkAttendanceReportUsingFirebase(mDataUser.getDataCompany().getCompanyId(), attendanceReportUsingFirebase);
                    Log.d(TAG, "mCheckAttendanceReportUsingFirebase => " + isAttendanceReportUsingFirebase);
                    if (isAttendanceReportUsingFirebase) {
                        String pin = String.valueOf(mDataUser.getDataEmp().getEmpPin());
                        colRefCompanysReports = db.collection("companys").document(company)
                                .collection("employees").document(pin)
                                .collection("attendances");
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Both counters are reset on every press. On API 23+ with biometrics allowed, the prompt's
     * outcome arrives through the callbacks below; otherwise checkData runs at once. An exception
     * here ends the press with no message.
     */
    public void checkBiometric() {
        Log.d(TAG, "checkBiometric");
        biometricStatus = 0;
        biometricErrorCount = 0;
        try {
            int check = Build.VERSION.SDK_INT;
            Log.d(TAG, "sdkVersion => " + check);
            Log.d(TAG, "mAppAllowBiometric => " + appAllowBiometric);
            if (check >= Build.VERSION_CODES.M && appAllowBiometric == 1) {
                biometricManager = new BiometricManager.BiometricBuilder(this)
                        .setTitle(getString(R.string.attendance_biometric_title))
                        .setSubtitle(getString(R.string.attendance_biometric_subtitle))
                        .setDescription(getString(R.string.attendance_biometric_description))
                        .setNegativeButtonText(getString(R.string.attendance_biometric_negative_button_text))
                        .build();
                biometricManager.authenticate(this);
            } else {
                checkData();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Builds and submits the record only once both the profile and a location fix exist.
     * Otherwise, if permissions are missing, it requests them and warns. When all permissions are
     * granted but no fix has arrived yet, the hasPermissions call restarts the map and the
     * location client and nothing else happens.
     */
    public void checkData() {
        Log.d(TAG, "checkData");
        if (mDataUser != null && currentLocation != null) {
            setDataAttendance();
        } else {
            if (!hasPermissions(AttendanceActivity.this, requiredPermissions)) {
                ActivityCompat.requestPermissions(this, requiredPermissions, defaultMode);
                AlerterHelper.showWarning(this, getString(R.string.make_sure_app_permission));
            }
        }
    }

    /**
     * Checks device settings in priority order: developer mode, connectivity, location service,
     * automatic time, then automatic time zone. The first failure picks the message. On failure
     * the footer with the process button is hidden and the activity finishes after 3 seconds; on
     * success the footer is shown again.
     */
    public void checkRequirementSettings() {
        boolean checkRequirement;

        boolean checkDevMode = Tools.isDevMode(this);
        boolean isConnect = Tools.isConnect(this);
        boolean isLocationEnabled = Tools.isLocationEnabled(this);
        boolean isTimeAutomatic = Tools.isTimeAutomatic(this);
        boolean isTimeZoneAutomatic = Tools.isTimeZoneAutomatic(this);

        String message = getString(R.string.cant_use_this_menu);

        Log.d(TAG, "checkDevMode => " + checkDevMode);
        Log.d(TAG, "isConnect => " + isConnect);
        Log.d(TAG, "isLocationEnabled => " + isLocationEnabled);
        Log.d(TAG, "isTimeAutomatic => " + isTimeAutomatic);
        Log.d(TAG, "isTimeZoneAutomatic => " + isTimeZoneAutomatic);

        if (checkDevMode) {
            message = getString(R.string.turn_off_developer_mode);
            checkRequirement = false;
        } else if (!isConnect) {
            message = getString(R.string.turn_on_internet_connection);
            checkRequirement = false;
        } else if (!isLocationEnabled) {
            message = getString(R.string.turn_on_location_service);
            checkRequirement = false;
        } else if (!isTimeAutomatic) {
            message = getString(R.string.turn_on_auto_time);
            checkRequirement = false;
        } else {
            if (isTimeZoneAutomatic) {
                checkRequirement = true;
            } else {
                message = getString(R.string.turn_on_auto_time_zone);
                checkRequirement = false;
            }
        }
        if (onResume > 1 && !checkRequirement) {
            Log.d(TAG, "checkRequirementSettings => " + checkRequirement);
            setLytVisible(lytFooter, false);
            AlerterHelper.showWarning(this, message);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    finish();
                }
            }, 3000L);
        } else {
            setLytVisible(lytFooter, true);
        }
    }

    /**
     * Runs on every resume before checkRequirementSettings. checkPackaged becomes true only when
     * developer mode is off and Tools.isPackageInstalled returns false, and only that case keeps
     * the activity open; every other case shows the message and finishes after 3 seconds.
     */
    public void checkRestrictionApp() {
        onResume++;
        boolean checkPackaged = false;
        boolean checkDevMode = Tools.isDevMode(this);
        String message = getString(R.string.IO_APK_3);

        boolean isInstalled = Tools.isPackageInstalled(this, mDataUser, getPackageManager());

        if (checkDevMode) {
            message = getString(R.string.turn_off_developer_mode);
            // With developer mode on, the developer settings screen is opened after 2 seconds,
            // before the 3-second finish below; a device without that screen only logs.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS);
                        startActivity(intent);
                    } catch (Exception e) {
                        Log.d(TAG, "Exception => android.provider.Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS");
                        e.printStackTrace();
                    }
                }
            }, 2000L);
        } else if (!isInstalled) {
            checkPackaged = true;
        }

        Log.d(TAG, "onResume => " + onResume);
        Log.d(TAG, "check => " + checkPackaged);
        Log.d(TAG, "isInstalled => " + isInstalled);
        if (onResume > 1 && !checkPackaged) {
            Log.d(TAG, "checkRestrictionApp => " + checkPackaged);
            AlerterHelper.showWarning(this, message);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    finish();
                }
            }, 3000L);
        }
    }

    /**
     * Returns false when the same PIN already has a stored scan of the same log type less than the
     * interval ago. When it returns true it immediately records the new scan in both the interval
     * list and the history, so the caller must undo those writes if the upload fails. An exception
     * stops the scan and keeps the result found so far.
     */
    public boolean checkScanInterval(Attlog mAttlog) {
        Log.d(TAG, "checkScanInterval mAttlog => " + mAttlog);

        boolean check = true;

        JSONArray arrScanInterval = new JSONArray();
        String scanInterval = mPreferencesHelper.getScanInterval();
        Log.d(TAG, "scanInterval => " + scanInterval);

        try {
            // The string "DEFAULT" marks a list that was never written, and is treated as empty.
            if (!scanInterval.equals("DEFAULT")) {
                arrScanInterval = new JSONArray(scanInterval);
            }
            Log.d(TAG, "arrScanInterval 1 => " + arrScanInterval);
            if (arrScanInterval.length() > 0) {
                for (int i = 0; i < arrScanInterval.length(); i++) {
                    final JSONObject jsonObject = new JSONObject(arrScanInterval.get(i).toString());
                    String xEmpId = jsonObject.getString("emp_id");
                    String xEmpPin = jsonObject.getString("emp_pin");
                    Integer xLogType = jsonObject.getInt("log_type");
                    String xDateTime = jsonObject.getString("date_time");

                    Log.d(TAG, "i => " + i);
                    Log.d(TAG, "xEmpId => " + xEmpId);
                    Log.d(TAG, "xEmpPin present => " + (xEmpPin != null && !xEmpPin.isEmpty()));
                    Log.d(TAG, "xLogType => " + xLogType);
                    Log.d(TAG, "xDateTime => " + xDateTime);

                    if (xEmpPin.equals(mAttlog.getEmpPin()) && mAttlog.getLogType() == xLogType) {
                        Integer scanQuotaInterval = mAppScanInterval;
                        try {
                            scanQuotaInterval = mDataUser.getAppScanInterval();
                            // Example: with a profile interval of 0 the limit becomes 5 minutes; a
                            // log type of 99 or more uses mAppScanIntervalOther whatever the
                            // profile says.
                            if (scanQuotaInterval.equals(0)) {
                                scanQuotaInterval = 5;
                            }
                            if (xLogType >= 99) {
                                scanQuotaInterval = mAppScanIntervalOther;
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }

                        LocalDateTime castOldDateTime = Tools.convertDateTimeToLocalDateTime(xDateTime, "yyyy-MM-dd HH:mm:ss");
                        DateTime oldDateTime = DateTime.parse(castOldDateTime.toString());
                        LocalDateTime castNewDateTime = Tools.convertDateTimeToLocalDateTime(mAttlog.getAppDateTime(), "yyyy-MM-dd HH:mm:ss");
                        DateTime newDateTime = DateTime.parse(castNewDateTime.toString());

                        // Whole minutes, truncated. Example: last scan 08:00:00, new scan 08:03:30
                        // gives 3, which is below a 5-minute limit, so the scan is refused.
                        Minutes minutes = Minutes.minutesBetween(oldDateTime, newDateTime);
                        int diffMinutes = minutes.getMinutes();

                        Log.d(TAG, "appScanInterval => " + scanQuotaInterval);
                        Log.d(TAG, "oldDateTime => " + oldDateTime);
                        Log.d(TAG, "newDateTime => " + newDateTime);
                        Log.d(TAG, "diffMinutes => " + diffMinutes);
                        if (diffMinutes < scanQuotaInterval) {
                            check = false;
                        }
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        if (check) {
            insertScanInterval(mAttlog);
            insertScanHistory(mAttlog);
        }
        return check;
    }

    /**
     * Read-only check of today's usage for this user. An entry dated another day counts as 0.
     * Example with a quota of 10: today's entry with used 10 gives false, yesterday's entry with
     * used 10 gives true, and no entry at all gives true.
     */
    public boolean checkScanQuota() {
        Log.d(TAG, "checkScanQuota");
        Log.d(TAG, "##############################");
        Log.d(TAG, "mAppScanQuota => " + mAppScanQuota);
        Log.d(TAG, "##############################");

        boolean check = true;

        JSONArray jsonArray = new JSONArray();
        String scanQuota = mPreferencesHelper.getScanQuota();
        Log.d(TAG, "scanQuota => " + scanQuota);
        Log.d(TAG, "##############################");
        try {
            if (!scanQuota.equals("DEFAULT")) {
                jsonArray = new JSONArray(scanQuota);
            }
            final String today = Tools.getLocalDateTime().toString("yyyy-MM-dd");
            Log.d(TAG, "today => " + today);
            Log.d(TAG, "##############################");
            Log.d(TAG, "arrScanQuota => " + jsonArray);
            Log.d(TAG, "##############################");
            if (jsonArray.length() > 0) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    final JSONObject jsonObject = new JSONObject(jsonArray.get(i).toString());
                    int xUserId = jsonObject.getInt("user_id");
                    String xDate = jsonObject.getString("date");
                    int xUsed = jsonObject.getInt("used");

                    Log.d(TAG, "xUserId => " + xUserId);
                    Log.d(TAG, "xDate => " + xDate);
                    Log.d(TAG, "xUsed => " + xUsed);
                    Log.d(TAG, "##############################");

                    if (xUserId == mDataUser.getUserId()) {
                        if (!xDate.equals(today)) {
                            xUsed = 0;
                        }
                        Log.d(TAG, "xUsed 2 => " + xUsed);
                        Log.d(TAG, "##############################");
                        if (xUsed >= mAppScanQuota) {
                            check = false;
                        }
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return check;
    }

    /**
     * Runs only for company package id 5 and above, using the stored schedule JSON. It finds
     * today's detail row, builds the check-in and check-out windows, and searches the local scan
     * history. If today has a check-in in its window, no matching check-out, and the current
     * minute lies in the check-out window, it preselects the second loaded log type.
     */
    public void checkSchedule() {
        String TAG = AttendanceActivity.TAG;
        Log.d(TAG, "checkSchedule");
        if (mDataUser.getDataCompany().getPackageId() >= 5) {
            String schedule = mPreferencesHelper.getSchedule();
            Log.d(TAG, "schedule => " + schedule);
            List<HomeAttendanceHistory> mHomeAttendanceHistoryDataSchedule = new ArrayList<>();
            try {
                if (!schedule.equals("DEFAULT")) {
                    DateFormat df = new SimpleDateFormat("HH:mm", Locale.getDefault());
                    Calendar calendar = Calendar.getInstance();
                    Date date = calendar.getTime();
                    String strCurrentTime = df.format(date);
                    String currentDay = new SimpleDateFormat("EEEE", Locale.ENGLISH).format(date.getTime());

                    Gson gson = new Gson();
                    ScheduleFlexibleAndNonShift scheduleFlexibleAndNonShift = gson.fromJson(schedule, ScheduleFlexibleAndNonShift.class);
                    if (scheduleFlexibleAndNonShift.getDetail().size() > 0) {
                        int mTypeSchedule = scheduleFlexibleAndNonShift.getTypeSchedule();
                        String mNameSchedule = scheduleFlexibleAndNonShift.getNameScheduleEn();
                        int beginScanPlus = scheduleFlexibleAndNonShift.getBeginScan1Plus();
                        int beginScanMinus = scheduleFlexibleAndNonShift.getBeginScan1Minus();
                        int endScanPlus = scheduleFlexibleAndNonShift.getEndScan1Plus();
                        int endScanMinus = scheduleFlexibleAndNonShift.getEndScan1Minus();
                        int beginScanPlus2 = scheduleFlexibleAndNonShift.getBeginScan2Plus();
                        int beginScanMinus2 = scheduleFlexibleAndNonShift.getBeginScan2Minus();
                        int endScanPlus2 = scheduleFlexibleAndNonShift.getEndScan2Plus();
                        int endScanMinus2 = scheduleFlexibleAndNonShift.getEndScan2Minus();
                        String currentDate = Tools.getLocalDateTime().toString("dd MMMM yyyy");
                        String no = getString(R.string.no);
                        String in = getString(R.string.not_available_initial);
                        String out = getString(R.string.not_available_initial);
                        String selectedScanIn = getString(R.string.not_available_initial);
                        String selectedScanOut = getString(R.string.not_available_initial);
                        String adjustmentMinus1 = getString(R.string.not_available_initial);
                        String adjustmentPlus1 = getString(R.string.not_available_initial);
                        String adjustmentMinus2 = getString(R.string.not_available_initial);
                        String adjustmentPlus2 = getString(R.string.not_available_initial);
                        Date dateTodayIn = calendar.getTime();
                        Date dateTodayOut = calendar.getTime();
                        Date dateTodayOutBegin = calendar.getTime();
                        Date dateTodayOutEnd = calendar.getTime();
                        // Calendar.DAY_OF_WEEK runs 1 for Sunday to 7 for Saturday; each detail
                        // row's day number is compared with it directly.
                        int count = calendar.get(Calendar.DAY_OF_WEEK);

                        int checkDay = count;
                        int isActive = 0;
                        int checkHoliday = 1;
                        int dayNr = 0;

                        // Type 1 takes start and end times from the matching row. For any type
                        // other than 1 or 2 no row is searched, so isActive stays 0 and the method
                        // ends without changes.
                        if (mTypeSchedule == 1) {
                            Log.d(TAG, "Flexible");
                            for (int i = 0; i < scheduleFlexibleAndNonShift.getDetail().size(); i++) {
                                dayNr = scheduleFlexibleAndNonShift.getDetail().get(i).getDayNr();
                                if (dayNr == checkDay) {
                                    Log.d(TAG, "dayNr => " + dayNr);
                                    Log.d(TAG, "checkDay => " + checkDay);
                                    checkHoliday = scheduleFlexibleAndNonShift.getDetail().get(i).getHoliday();
                                    in = scheduleFlexibleAndNonShift.getDetail().get(i).getStartTime();
                                    out = scheduleFlexibleAndNonShift.getDetail().get(i).getEndTime();
                                    isActive = 1;
                                    break;
                                }
                            }
                        } else if (mTypeSchedule == 2) {
                            Log.d(TAG, "Non-Shift");
                            for (int i = 0; i < scheduleFlexibleAndNonShift.getDetail().size(); i++) {
                                dayNr = scheduleFlexibleAndNonShift.getDetail().get(i).getDayNr();
                                if (dayNr == checkDay) {
                                    Log.d(TAG, "dayNr => " + dayNr);
                                    Log.d(TAG, "checkDay => " + checkDay);
                                    checkHoliday = scheduleFlexibleAndNonShift.getDetail().get(i).getHoliday();
                                    in = scheduleFlexibleAndNonShift.getDetail().get(i).getIn();
                                    out = scheduleFlexibleAndNonShift.getDetail().get(i).getOut();
                                    isActive = 1;
                                    break;
                                }
                            }
                            // non-shift schedules use the second scan window
                            beginScanPlus = beginScanPlus2;
                            beginScanMinus = beginScanMinus2;
                            endScanPlus = endScanPlus2;
                            endScanMinus = endScanMinus2;
                        } else {
                            beginScanPlus = 0;
                            beginScanMinus = 0;
                            endScanPlus = 0;
                            endScanMinus = 0;
                        }

                        Log.d(TAG, "beginScanPlus => " + beginScanPlus);
                        Log.d(TAG, "beginScanMinus => " + beginScanMinus);
                        Log.d(TAG, "endScanPlus => " + endScanPlus);
                        Log.d(TAG, "endScanMinus => " + endScanMinus);

                        Log.d(TAG, "checkSchedule => " + isActive);
                        Log.d(TAG, "checkHoliday => " + checkHoliday);

                        if (checkHoliday == 1) {
                            no = getString(R.string.yes);
                        }
                        String strDay = currentDay;
                        String[] countDay, countDayId;
                        countDay = new String[]{"Sunday", "Monday", "Tuesday", "Wednesday", "Thursday", "Friday", "Saturday"};
                        strDay = countDay[checkDay - 1] + " " + currentDate;
                        if (lang.equals("in")) {
                            currentDate = Tools.getLocalDateTime().toString("dd MMMM yyyy");
                            countDayId = new String[]{"Minggu", "Senin", "Selasa", "Rabu", "Kamis", "Jumat", "Sabtu"};
                            strDay = countDayId[checkDay - 1] + " " + currentDate;
                            mNameSchedule = scheduleFlexibleAndNonShift.getNameScheduleId();
                        }
                        if (isActive == 1) {
                            Log.d(TAG, currentDay + " is active for schedule.");

                            String currentDatePattern = Tools.getFormattedDate(date, "yyyy-MM-dd");
                            String currentDateTimePattern = Tools.getFormattedDate(date, "yyyy-MM-dd HH:mm");
                            String strDateTodayIn = currentDatePattern + " " + in;
                            String strDateTodayOut = currentDatePattern + " " + out;
                            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());

                            // Default-locale "yyyy-MM-dd HH:mm" parsing stops after the minutes,
                            // so history times with seconds compare at minute precision.
                            dateTodayIn = sdf.parse(strDateTodayIn);
                            dateTodayOut = sdf.parse(strDateTodayOut);
                            Date dateNow = sdf.parse(currentDateTimePattern);

                            Log.d(TAG, "dateTodayIn => " + dateTodayIn);
                            Log.d(TAG, "dateTodayOut => " + dateTodayOut);
                            Log.d(TAG, "dateNow => " + dateNow);

                            LocalDateTime localDateTimeTodayIn = Tools.convertDateTimeToLocalDateTime(strDateTodayIn, "yyyy-MM-dd HH:mm");
                            LocalDateTime localDateTimeTodayOut = Tools.convertDateTimeToLocalDateTime(strDateTodayOut, "yyyy-MM-dd HH:mm");
                            LocalDateTime localDateTimeNow = Tools.convertDateTimeToLocalDateTime(currentDateTimePattern, "yyyy-MM-dd HH:mm");
                            Log.d(TAG, "localDateTimeTodayIn => " + localDateTimeTodayIn);
                            Log.d(TAG, "localDateTimeTodayOut => " + localDateTimeTodayOut);
                            Log.d(TAG, "localDateTimeNow => " + localDateTimeNow);

                            // The offsets move each edge outward: the begin edge subtracts the
                            // minus minutes and the end edge adds the plus minutes.
                            LocalDateTime localDateTimeTodayInBegin = localDateTimeTodayIn.minusMinutes(beginScanMinus);
                            LocalDateTime localDateTimeTodayInEnd = localDateTimeTodayIn.plusMinutes(beginScanPlus);
                            LocalDateTime localDateTimeTodayOutBegin = localDateTimeTodayOut.minusMinutes(endScanMinus);
                            LocalDateTime localDateTimeTodayOutEnd = localDateTimeTodayOut.plusMinutes(endScanPlus);

                            Log.d(TAG, "localDateTimeTodayInBegin => " + localDateTimeTodayInBegin);
                            Log.d(TAG, "localDateTimeTodayInEnd => " + localDateTimeTodayInEnd);
                            Log.d(TAG, "localDateTimeTodayOutBegin => " + localDateTimeTodayOutBegin);
                            Log.d(TAG, "localDateTimeTodayOutEnd => " + localDateTimeTodayOutEnd);

                            DateTime dateTimeTodayInBegin = DateTime.parse(localDateTimeTodayInBegin.toString());
                            DateTime dateTimeTodayInEnd = DateTime.parse(localDateTimeTodayInEnd.toString());
                            DateTime dateTimeTodayOutBegin = DateTime.parse(localDateTimeTodayOutBegin.toString());
                            DateTime dateTimeTodayOutEnd = DateTime.parse(localDateTimeTodayOutEnd.toString());

                            Date dateTodayInBegin = sdf.parse(dateTimeTodayInBegin.toString("yyyy-MM-dd HH:mm"));
                            Date dateTodayInEnd = sdf.parse(dateTimeTodayInEnd.toString("yyyy-MM-dd HH:mm"));
                            dateTodayOutBegin = sdf.parse(dateTimeTodayOutBegin.toString("yyyy-MM-dd HH:mm"));
                            dateTodayOutEnd = sdf.parse(dateTimeTodayOutEnd.toString("yyyy-MM-dd HH:mm"));

                            Log.d(TAG, "dateTodayInBegin => " + dateTodayInBegin);
                            Log.d(TAG, "dateTodayInEnd => " + dateTodayInEnd);
                            Log.d(TAG, "dateTodayOutBegin => " + dateTodayOutBegin);
                            Log.d(TAG, "dateTodayOutEnd => " + dateTodayOutEnd);

                            String strScanInStart;
                            String strScanInEnd;
                            String strScanOutStart;
                            String strScanOutEnd;

                            Date checkScanIn = calendar.getTime();
                            Date checkScanInEnd = calendar.getTime();
                            Date checkScanOutBegin = calendar.getTime();
                            Date checkScanOutEnd = calendar.getTime();

                            // A flexible schedule ignores the offsets and uses the whole
                            // start-to-end span as both the check-in and check-out window.
                            if (mTypeSchedule == 1) {
                                strScanInStart = localDateTimeTodayIn.toString("HH:mm");
                                strScanInEnd = localDateTimeTodayOut.toString("HH:mm");
                                strScanOutStart = localDateTimeTodayIn.toString("HH:mm");
                                strScanOutEnd = localDateTimeTodayOut.toString("HH:mm");

                                checkScanIn = dateTodayIn;
                                checkScanInEnd = dateTodayOut;
                                checkScanOutBegin = dateTodayIn;
                                checkScanOutEnd = dateTodayOut;
                            } else if (mTypeSchedule == 2) {
                                strScanInStart = localDateTimeTodayInBegin.toString("HH:mm");
                                strScanInEnd = localDateTimeTodayOut.toString("HH:mm");
                                strScanOutStart = localDateTimeTodayOutBegin.toString("HH:mm");
                                strScanOutEnd = localDateTimeTodayOutEnd.toString("HH:mm");

                                checkScanIn = dateTodayInBegin;
                                checkScanInEnd = dateTodayOut;
                                checkScanOutBegin = dateTodayOutBegin;
                                checkScanOutEnd = dateTodayOutEnd;
                            }

                            Log.d(TAG, "checkScanInStart => " + checkScanIn);
                            Log.d(TAG, "checkScanInEnd => " + checkScanInEnd);
                            Log.d(TAG, "checkScanOutStart => " + checkScanOutBegin);
                            Log.d(TAG, "checkScanOutEnd => " + checkScanOutEnd);

                            JSONArray jsonArray = new JSONArray();
                            String scanHistory = mPreferencesHelper.getScanHistory();
                            Log.d(TAG, "scanHistory => " + scanHistory);
                            try {
                                if (!scanHistory.equals("DEFAULT")) {
                                    jsonArray = new JSONArray(scanHistory);
                                }
                                Log.d(TAG, "arrScanHistory => " + jsonArray);
                                Gson g = new Gson();
                                Type listType = new TypeToken<List<HomeAttendanceHistory>>() {
                                }.getType();
                                mHomeAttendanceHistoryDataSchedule = g.fromJson(jsonArray.toString(), listType);
                                Log.d(TAG, "mHomeAttendanceHistoryDataSchedule => " + mHomeAttendanceHistoryDataSchedule);
                            } catch (Exception ex) {
                                ex.printStackTrace();
                                // An unreadable history ends the check early, leaving the log type
                                // chosen by showSuccessfulSetupLogTypeData.
                                return;
                            }

                            // look for a scan in inside today's scan in window
                            boolean hasScanIn = false;
                            int scanInIndex = 0;
                            // History is appended in scan order by insertScanHistory, so scanning
                            // forward finds the earliest log type 0 entry inside the check-in
                            // window. Both window edges are inclusive.
                            for (int i = 0; i < mHomeAttendanceHistoryDataSchedule.size(); i++) {
                                int xEmpId = mHomeAttendanceHistoryDataSchedule.get(i).getEmpId();
                                int xLogType = mHomeAttendanceHistoryDataSchedule.get(i).getLogType();
                                String xDateTime = mHomeAttendanceHistoryDataSchedule.get(i).getDateTime();
                                Date dateXDateTime = sdf.parse(xDateTime);

                                if (xEmpId == mDataUser.getDataEmp().getEmpId() && xLogType == 0
                                        && (dateXDateTime.after(checkScanIn) || dateXDateTime.equals(checkScanIn))
                                        && (dateXDateTime.before(checkScanInEnd) || dateXDateTime.equals(checkScanInEnd))) {
                                    Log.d(TAG, "dateXDateTime => " + dateXDateTime);
                                    hasScanIn = true;
                                    scanInIndex = i;
                                    break;
                                }
                            }

                            Log.d(TAG, "checkScanIn => " + hasScanIn);
                            Log.d(TAG, "checkScanInIndex => " + scanInIndex);

                            if (hasScanIn) {
                                LocalDateTime localDateTimeScanIn = Tools.convertDateTimeToLocalDateTime(mHomeAttendanceHistoryDataSchedule.get(scanInIndex).getDateTime(), "yyyy-MM-dd HH:mm:ss");
                                DateTime dateTimeScanIn = DateTime.parse(localDateTimeScanIn.toString());
                                String strSelectedScanIn = dateTimeScanIn.toString("HH:mm");

                                Log.d(TAG, "localDateTimeScanIn => " + localDateTimeScanIn);
                                Log.d(TAG, "dateTimeSelectedScanIn => " + dateTimeScanIn);
                                Log.d(TAG, "strSelectedScanIn => " + strSelectedScanIn);

                                // look for the latest scan out after that scan in
                                boolean hasScanOut = false;
                                int scanOutIndex = 0;
                                // Scanning backward finds the latest log type 1 entry in the
                                // check-out window that is no earlier than the chosen check-in.
                                for (int j = mHomeAttendanceHistoryDataSchedule.size() - 1; j >= 0; j--) {
                                    int yEmpId = mHomeAttendanceHistoryDataSchedule.get(j).getEmpId();
                                    int yLogType = mHomeAttendanceHistoryDataSchedule.get(j).getLogType();
                                    String yDateTime = mHomeAttendanceHistoryDataSchedule.get(j).getDateTime();
                                    Date dateYDateTime = sdf.parse(yDateTime);

                                    if (yEmpId == mDataUser.getDataEmp().getEmpId() && yLogType == 1
                                            && (dateYDateTime.after(checkScanOutBegin) || dateYDateTime.equals(checkScanOutBegin))
                                            && (dateYDateTime.before(checkScanOutEnd) || dateYDateTime.equals(checkScanOutEnd))) {
                                        Log.d(TAG, "dateXDateTime => " + dateYDateTime);

                                        Date dateScanIn = sdf.parse(mHomeAttendanceHistoryDataSchedule.get(scanInIndex).getDateTime());
                                        if (dateYDateTime.after(dateScanIn) || dateYDateTime.equals(dateScanIn)) {
                                            Log.d(TAG, "dateYDateTimeScanIn => " + dateScanIn);
                                            hasScanOut = true;
                                            scanOutIndex = j;
                                            break;
                                        }
                                    }
                                }

                                Log.d(TAG, "checkScanOut => " + hasScanOut);
                                Log.d(TAG, "checkScanOutIndex => " + scanOutIndex);

                                // A completed pair changes nothing; the selected times are only
                                // logged.
                                if (hasScanOut) {
                                    LocalDateTime localDateTimeScanOut = Tools.convertDateTimeToLocalDateTime(mHomeAttendanceHistoryDataSchedule.get(scanOutIndex).getDateTime(), "yyyy-MM-dd HH:mm:ss");
                                    DateTime dateTimeScanOut = DateTime.parse(localDateTimeScanOut.toString());
                                    String strSelectedScanOut = localDateTimeScanOut.toString("HH:mm");

                                    Log.d(TAG, "localDateTimeScanOut => " + localDateTimeScanOut);
                                    Log.d(TAG, "dateTimeSelectedScanOut => " + dateTimeScanOut);
                                    Log.d(TAG, "strSelectedScanOut => " + strSelectedScanOut);
                                } else {
                                    boolean checkDefaultLogTypeOut = false;
                                    if ((dateNow.after(checkScanOutBegin) || dateNow.equals(checkScanOutBegin)) && (dateNow.before(checkScanOutEnd) || dateNow.equals(checkScanOutEnd))) {
                                        checkDefaultLogTypeOut = true;
                                    }

                                    Log.d(TAG, "checkDefaultLogTypInRangeScanOut => " + checkDefaultLogTypeOut);

                                    if (checkDefaultLogTypeOut) {
                                        // Example: a check-in at 07:45 with no check-out and the
                                        // clock at 16:30 inside a 16:00–19:00 window selects this
                                        // entry, and the template replaces the note in mode 1.
                                        mLogTypeDataChoosed = mLogTypeData.get(1);
                                        Log.d(TAG, "mLogTypeDataChoosed => " + mLogTypeDataChoosed);
                                        mLogTypeId = mLogTypeDataChoosed.getLogTypeId();
                                        mLogTypeName = mLogTypeDataChoosed.getLogTypeNameEn();
                                        mLogTypeNameEn = mLogTypeDataChoosed.getLogTypeNameEn();
                                        mLogTypeNameId = mLogTypeDataChoosed.getLogTypeNameId();
                                        mLogTypeNoteTemplate = mLogTypeDataChoosed.getNoteTemplateEn();
                                        mLogTypeColor = mLogTypeDataChoosed.getColor();
                                        if (lang.equals("in")) {
                                            mLogTypeName = mLogTypeDataChoosed.getLogTypeNameId();
                                            mLogTypeNoteTemplate = mLogTypeDataChoosed.getNoteTemplateId();
                                        }
                                        tvType.setText(mLogTypeName);
                                        if (mAppScanNote == 1) {
                                            tvNote.setText(mLogTypeNoteTemplate);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Pings the API only when the Firestore mirror is enabled; the result reaches
     * actionCheckServerStatus, and failures here only log.
     */
    public void checkServerStatus() {
        Log.d(TAG, "checkServerStatus");
        if (isAttendanceUsingFirebase) {
            try {
                String serverStatusUrl = Fin.ENDPOINT_API + "ping";
                networkConnectivity.checkInternetConnectionCustom(serverStatusUrl, this::actionCheckServerStatus);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Resets both values, then asks Tools for a validation result. The SSID and MAC are passed
     * only when neither is null, empty or "-", otherwise empty strings. setDataAttendance calls
     * this again just before copying the values, so the record reflects the network at submit
     * time.
     */
    public void checkWifi() {
        Log.d(TAG, "checkWifi");
        appWifiValidation = 0;
        appWifiInfo = "-";
        try {
            appWifiValidation = Tools.getAppWifiValidation(this,
                    (mDataUser.getDataEmp().getLocationWifiSsid() != null && !mDataUser.getDataEmp().getLocationWifiSsid().equals("") && !mDataUser.getDataEmp().getLocationWifiSsid().equals("-")) ? mDataUser.getDataEmp().getLocationWifiSsid() : "",
                    (mDataUser.getDataEmp().getLocationWifiMacAddress() != null && !mDataUser.getDataEmp().getLocationWifiMacAddress().equals("") && !mDataUser.getDataEmp().getLocationWifiMacAddress().equals("-")) ? mDataUser.getDataEmp().getLocationWifiMacAddress() : "");
            appWifiInfo = Tools.getAppWifiInfo(this);
            Log.d(TAG, "mAppWifiValidation => " + appWifiValidation);
            Log.d(TAG, "mAppWifiInfo => " + appWifiInfo);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * mMap is the configured map returned by Tools, not necessarily the instance passed in, and
     * map toolbar and zoom buttons are turned on.
     */
    public void configureMap(GoogleMap googleMap) {
        mMap = Tools.configBasicGoogleMap(googleMap);
        mMap.getUiSettings().setMapToolbarEnabled(true);
        mMap.getUiSettings().setZoomControlsEnabled(true);
    }

    /**
     * Undoes one increaseScanQuotaUsed for this user. It removes the last matching entry, counts
     * an entry dated another day as 0, subtracts one and appends a fresh entry dated today.
     * Example: used 3 today becomes 2.
     */
    public void decreaseScanQuotaUsed() {
        Log.d(TAG, "decreaseScanQuota");
        Log.d(TAG, "##############################");
        JSONArray jsonArray = new JSONArray();
        String scanQuota = mPreferencesHelper.getScanQuota();
        Log.d(TAG, "scanQuota => " + scanQuota);
        Log.d(TAG, "##############################");
        try {
            if (!scanQuota.equals("DEFAULT")) {
                jsonArray = new JSONArray(scanQuota);
            }
            final String today = Tools.getLocalDateTime().toString("yyyy-MM-dd");
            Log.d(TAG, "today => " + today);
            Log.d(TAG, "##############################");

            boolean check = false;
            int key = 0;
            int xCurrentQuotaUsed = 0;
            String xDate = today;

            Log.d(TAG, "arrScanQuota => " + jsonArray);
            Log.d(TAG, "##############################");
            if (jsonArray.length() > 0) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    final JSONObject jsonObject = new JSONObject(jsonArray.get(i).toString());
                    int userId = jsonObject.getInt("user_id");
                    String date = jsonObject.getString("date");
                    int used = jsonObject.getInt("used");

                    Log.d(TAG, "xUserId => " + userId);
                    Log.d(TAG, "xDate => " + date);
                    Log.d(TAG, "xUsed => " + used);
                    Log.d(TAG, "##############################");

                    // With duplicates for one user, only the last match is removed and replaced,
                    // and earlier ones stay in the array.
                    if (userId == mDataUser.getUserId()) {
                        check = true;
                        key = i;
                        xCurrentQuotaUsed = used;
                        xDate = date;
                    }
                }
            }

            Log.d(TAG, "xxx => " + check);
            Log.d(TAG, "##############################");

            if (check) {
                jsonArray.remove(key);
            }

            if (!xDate.equals(today)) {
                xCurrentQuotaUsed = 0;
            }

            Log.d(TAG, "xCurrentQuotaUsed => " + xCurrentQuotaUsed);
            Log.d(TAG, "##############################");

            xCurrentQuotaUsed = xCurrentQuotaUsed - 1;

            Log.d(TAG, "xCurrentQuotaUsed 2 => " + xCurrentQuotaUsed);
            Log.d(TAG, "##############################");

            final JSONObject jsonObjectData = new JSONObject();

            jsonObjectData.put("user_id", mDataUser.getUserId());
            jsonObjectData.put("date", today);
            jsonObjectData.put("used", xCurrentQuotaUsed);

            jsonArray.put(jsonObjectData);

            Log.d(TAG, "arrScanQuota 2 => " + jsonArray);
            Log.d(TAG, "##############################");

            mPreferencesHelper.setScanQuota(jsonArray.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes the last history entry whose PIN, log type and exact date-time string match the
     * record, which undoes the append made by checkScanInterval; a record with no match leaves the
     * list as it was.
     */
    public void deleteScanHistory(Attlog mAttlog) {
        Log.d(TAG, "deleteScanHistory mAttlog => " + mAttlog);

        JSONArray jsonArray = new JSONArray();
        String scanHistory = mPreferencesHelper.getScanHistory();
        Log.d(TAG, "scanHistory => " + scanHistory);
        try {
            if (!scanHistory.equals("DEFAULT")) {
                jsonArray = new JSONArray(scanHistory);
            }
            Log.d(TAG, "arrScanHistory 1 => " + jsonArray);
            boolean check = false;
            int key = 0;
            if (jsonArray.length() > 0) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    final JSONObject jsonObject = new JSONObject(jsonArray.get(i).toString());
                    String xEmpId = jsonObject.getString("emp_id");
                    String xEmpPin = jsonObject.getString("emp_pin");
                    Integer xLogType = jsonObject.getInt("log_type");
                    String xDateTime = jsonObject.getString("date_time");

                    Log.d(TAG, "i => " + i);
                    Log.d(TAG, "xEmpId => " + xEmpId);
                    Log.d(TAG, "xEmpPin present => " + (xEmpPin != null && !xEmpPin.isEmpty()));
                    Log.d(TAG, "xLogType => " + xLogType);
                    Log.d(TAG, "xDateTime => " + xDateTime);

                    if (xEmpPin.equals(mAttlog.getEmpPin()) && mAttlog.getLogType() == xLogType && xDateTime.equals(mAttlog.getAppDateTime())) {
                        check = true;
                        key = i;
                    }
                }
            }
            Log.d(TAG, "xxx => " + check);
            if (check) {
                jsonArray.remove(key);
            }
            Log.d(TAG, "arrScanHistory 2 => " + jsonArray);
            mPreferencesHelper.setScanHistory(jsonArray.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes the last interval entry matching PIN and log type. The earlier timestamp replaced by
     * insertScanInterval is not restored, so after a failed upload that type has no stored
     * interval entry.
     */
    public void deleteScanInterval(Attlog mAttlog) {
        Log.d(TAG, "deleteScanInterval mAttlog => " + mAttlog);
        JSONArray jsonArray = new JSONArray();
        String scanInterval = mPreferencesHelper.getScanInterval();
        Log.d(TAG, "scanInterval => " + scanInterval);
        try {
            if (!scanInterval.equals("DEFAULT")) {
                jsonArray = new JSONArray(scanInterval);
            }
            Log.d(TAG, "arrScanInterval 1 => " + jsonArray);
            boolean check = false;
            int key = 0;
            if (jsonArray.length() > 0) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    final JSONObject jsonObject = new JSONObject(jsonArray.get(i).toString());
                    String xEmpId = jsonObject.getString("emp_id");
                    String xEmpPin = jsonObject.getString("emp_pin");
                    Integer xLogType = jsonObject.getInt("log_type");
                    String xDateTime = jsonObject.getString("date_time");

                    Log.d(TAG, "i => " + i);
                    Log.d(TAG, "xEmpId => " + xEmpId);
                    Log.d(TAG, "xEmpPin present => " + (xEmpPin != null && !xEmpPin.isEmpty()));
                    Log.d(TAG, "xLogType => " + xLogType);
                    Log.d(TAG, "xDateTime => " + xDateTime);

                    if (xEmpPin.equals(mAttlog.getEmpPin()) && mAttlog.getLogType() == xLogType) {
                        check = true;
                        key = i;
                    }
                }
            }
            Log.d(TAG, "xxx => " + check);
            if (check) {
                jsonArray.remove(key);
            }
            Log.d(TAG, "arrScanInterval 2 => " + jsonArray);
            mPreferencesHelper.setScanInterval(jsonArray.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * fetchAndActivate respects the one-hour minimum set in initFirebaseRemoteConfig. The listener
     * is bound to the activity, so it is dropped if the activity stops first. On success or
     * failure, setupIoRemoteConfig then reads whatever values are active.
     */
    public void getFirebaseRemoteConfigData() {
        Log.d(TAG, "getFirebaseRemoteConfigData");
        mFirebaseRemoteConfig.fetchAndActivate().addOnCompleteListener(this, new OnCompleteListener<Boolean>() {
            @Override
            public void onComplete(@NonNull Task<Boolean> task) {
                if (task.isSuccessful()) {
                    boolean updated = task.getResult();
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
     * Below API 23, or with a null context or list, permissions are not checked. Otherwise it
     * returns false at the first ungranted entry. When it returns true it also starts the map
     * fragment and builds and connects the location client.
     */
    public boolean hasPermissions(Context context, String... permissions) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && context != null && permissions != null) {
            for (String permission : permissions) {
                if (PackageManager.PERMISSION_GRANTED != ContextCompat.checkSelfPermission(context, permission)) {
                    return false;
                }
            }
        }

        Log.d(TAG, "hasPermissions end");

        initMapFragment();
        buildGoogleApiClient();

        return true;
    }

    /**
     * Counts one more scan today for this user. It removes the last matching entry, resets a stale
     * date to 0, adds one and appends a new entry dated today. Example: used 4 today becomes 5,
     * and used 9 yesterday becomes 1.
     */
    public void increaseScanQuotaUsed() {
        Log.d(TAG, "increaseScanQuota");
        Log.d(TAG, "##############################");
        JSONArray jsonArray = new JSONArray();
        String scanQuota = mPreferencesHelper.getScanQuota();
        Log.d(TAG, "scanQuota => " + scanQuota);
        Log.d(TAG, "##############################");
        try {
            if (!scanQuota.equals("DEFAULT")) {
                jsonArray = new JSONArray(scanQuota);
            }
            final String today = Tools.getLocalDateTime().toString("yyyy-MM-dd");
            Log.d(TAG, "today => " + today);
            Log.d(TAG, "##############################");

            boolean check = false;
            int key = 0;
            int xCurrentQuotaUsed = 0;
            String xDate = today;

            Log.d(TAG, "arrScanQuota => " + jsonArray);
            Log.d(TAG, "##############################");
            if (jsonArray.length() > 0) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    final JSONObject jsonObject = new JSONObject(jsonArray.get(i).toString());
                    int userId = jsonObject.getInt("user_id");
                    String date = jsonObject.getString("date");
                    int used = jsonObject.getInt("used");

                    Log.d(TAG, "xUserId => " + userId);
                    Log.d(TAG, "xDate => " + date);
                    Log.d(TAG, "xUsed => " + used);
                    Log.d(TAG, "##############################");

                    if (userId == mDataUser.getUserId()) {
                        key = i;
                        xDate = date;
                        xCurrentQuotaUsed = used;
                        check = true;
                    }
                }
            }

            Log.d(TAG, "xxx => " + check);
            Log.d(TAG, "##############################");

            if (check) {
                jsonArray.remove(key);
            }

            if (!xDate.equals(today)) {
                xCurrentQuotaUsed = 0;
            }

            Log.d(TAG, "xCurrentQuotaUsed => " + xCurrentQuotaUsed);
            Log.d(TAG, "##############################");

            xCurrentQuotaUsed = xCurrentQuotaUsed + 1;

            Log.d(TAG, "xCurrentQuotaUsed 2 => " + xCurrentQuotaUsed);
            Log.d(TAG, "##############################");

            final JSONObject jsonObjectData = new JSONObject();

            jsonObjectData.put("user_id", mDataUser.getUserId());
            jsonObjectData.put("date", today);
            jsonObjectData.put("used", xCurrentQuotaUsed);

            jsonArray.put(jsonObjectData);

            Log.d(TAG, "arrScanQuota 2 => " + jsonArray);
            Log.d(TAG, "##############################");

            mPreferencesHelper.setScanQuota(jsonArray.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads the user profile and stored config into fields, in an order later code depends on.
     * Quota, note mode and biometric flags come first, then location tunables, social-scan data,
     * face flags and backend flags, and NetworkConnectivity last. Any exception logs the user out
     * locally through baseAutoLogoutLocal.
     */
    public void initData() {
        try {
            mPreferencesHelper = new PreferencesHelper(getApplicationContext());
            mDataUser = Fin.getDataUser(mPreferencesHelper);
            mAttlog = new Attlog();

            mAppScanQuota = mDataUser.getAppScanQuota();
            mAppScanNote = mDataUser.getAppScanNote();
            appAllowBiometric = mDataUser.getAppAllowBiometric();

            Log.d(TAG, "UPDATE_INTERVAL => " + UPDATE_INTERVAL);
            Log.d(TAG, "FASTEST_INTERVAL => " + FASTEST_INTERVAL);
            Log.d(TAG, "DISPLACEMENT => " + DISPLACEMENT);
            Log.d(TAG, "##############################");

            JSONObject jsonObjectFrcConfig = mPreferencesHelper.getFrcConfigJson();
            Log.d(TAG, "jsonObjectFrcConfig => " + jsonObjectFrcConfig);

            // optInt keeps the current default when a key is missing or not numeric, and the
            // comparisons below then leave that field unchanged.
            int mUPDATE_INTERVAL = jsonObjectFrcConfig.optInt("location_request_update_interval", UPDATE_INTERVAL);
            int mFASTEST_INTERVAL = jsonObjectFrcConfig.optInt("location_request_fastest_interval", FASTEST_INTERVAL);
            int mDISPLACEMENT = jsonObjectFrcConfig.optInt("location_request_displacement", DISPLACEMENT);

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

            String strScanFromSocial = mPreferencesHelper.getScanFromSocial();
            Log.d(TAG, "scanFromSocial => " + strScanFromSocial);
            // A non-empty, non-"DEFAULT" value marks a scan started from social data.
            // onBackPressed, onDestroy and showSuccessful reset it to "".
            if (!strScanFromSocial.equals("DEFAULT") && !strScanFromSocial.equals("")) {
                mSocialData = new JSONObject(strScanFromSocial);
                mLogRequirement = 1;
            }
            if (mLogRequirement == 1) {
                mLogTypeIdDefault = 36;
            }
            Log.d(TAG, "mSocialData => " + mSocialData);

            mAppScanFaceRecognition = mDataUser.getAppScanFaceRecognition();
            mAppHaveFace = mDataUser.getAppHaveFace();
            int localAppHaveFace = mPreferencesHelper.getAppHaveFace();
            Log.d(TAG, "mAppScanFaceRecognition => " + mAppScanFaceRecognition);
            Log.d(TAG, "mAppHaveFace => " + mAppHaveFace);
            Log.d(TAG, "localAppHaveFace => " + localAppHaveFace);
            // The locally stored face flag can only switch face capture on; it never turns off a
            // server value of 1.
            if (mAppHaveFace == 0 && localAppHaveFace == 1) {
                mAppHaveFace = 1;
            }
            Log.d(TAG, "mAppHaveFace => " + mAppHaveFace);

            if (mAppScanFaceRecognition == 1 && mAppHaveFace == 1) {
                // setContentView has already run in onCreate, so this label lookup succeeds.
                TextView tvFrontLabel = findViewById(R.id.tv_front_photo);
                tvFrontLabel.setText(getString(R.string.face_recognition));
            }

            // Missing keys give "", which Tools evaluates together with the company id.
            logTypeUsingS3 = jsonObjectFrcConfig.has("log_type_using_s3") ? jsonObjectFrcConfig.getString("log_type_using_s3") : "";
            attendanceUsingFirebase = jsonObjectFrcConfig.has("attendance_using_firebase") ? jsonObjectFrcConfig.getString("attendance_using_firebase") : "";
            attendanceReportUsingFirebase = jsonObjectFrcConfig.has("attendance_report_using_firebase") ? jsonObjectFrcConfig.getString("attendance_report_using_firebase") : "";

            Log.d(TAG, "mLogTypeUsingS3 => " + logTypeUsingS3);
            Log.d(TAG, "mAttendanceUsingFirebase => " + attendanceUsingFirebase);
            Log.d(TAG, "mAttendanceReportUsingFirebase => " + attendanceReportUsingFirebase);

            networkConnectivity = new NetworkConnectivity(new AppExecutors(), this);
        } catch (Exception e) {
            e.printStackTrace();
            baseAutoLogoutLocal(mPreferencesHelper);
        }
    }

    /**
     * Fetched values are reused for 3600 seconds, so the fetch in every onResume reaches the
     * network at most about once an hour.
     */
    public void initFirebaseRemoteConfig() {
        Log.d(TAG, "initFirebaseRemoteConfig");
        mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                .setMinimumFetchIntervalInSeconds(3600)
                .build();
        mFirebaseRemoteConfig.setConfigSettingsAsync(configSettings);
    }

    /**
     * Closes the screen after the profile's timeout in minutes, treating 0 as 3. Example: 5 gives
     * 5 × 1000 × 60 = 300000 ms. It is posted once from onCreate and never cancelled.
     */
    public void initTimeoutActivity() {
        Integer minute = 3;
        try {
            minute = mDataUser.getAppScanTimeout();
            if (minute.equals(0)) {
                minute = 3;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        int timeoutInterval = minute * 1000 * 60; // minute
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }, timeoutInterval);
    }

    /**
     * The home arrow is handled in onOptionsItemSelected, which routes it through onBackPressed.
     */
    public void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setTitle(getString(R.string.menu_attendance));

        Tools.systemBarLolipop(this);
    }

    /**
     * Appends without removing duplicates. The entry stores the current log type's names and
     * colour next to employee, PIN, type and time, and checkSchedule later parses this list to
     * find the day's scans.
     */
    public void insertScanHistory(Attlog mAttlog) {
        Log.d(TAG, "insertScanHistory mAttlog => " + mAttlog);
        JSONArray jsonArray = new JSONArray();
        String scanHistory = mPreferencesHelper.getScanHistory();
        Log.d(TAG, "scanHistory => " + scanHistory);
        try {
            if (!scanHistory.equals("DEFAULT")) {
                jsonArray = new JSONArray(scanHistory);
            }
            Log.d(TAG, "insertScanHistory 1 => " + jsonArray);
            final JSONObject jsonObjectData = new JSONObject();
            jsonObjectData.put("emp_id", mAttlog.getEmpId());
            jsonObjectData.put("emp_pin", mAttlog.getEmpPin());
            jsonObjectData.put("log_type", mAttlog.getLogType());
            jsonObjectData.put("date_time", mAttlog.getAppDateTime());
            jsonObjectData.put("log_type_name_en", mLogTypeNameEn);
            jsonObjectData.put("log_type_name_id", mLogTypeNameId);
            jsonObjectData.put("log_type_color", mLogTypeColor);
            jsonArray.put(jsonObjectData);
            Log.d(TAG, "arrScanHistory 2 => " + jsonArray);
            mPreferencesHelper.setScanHistory(jsonArray.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Keeps the newest scan time per PIN and log type. It removes the last matching entry, then
     * appends the record's time with the current type's names and colour; checkScanInterval later
     * reads it.
     */
    public void insertScanInterval(Attlog mAttlog) {
        Log.d(TAG, "insertScanInterval mAttlog => " + mAttlog);

        JSONArray jsonArray = new JSONArray();
        String scanInterval = mPreferencesHelper.getScanInterval();
        Log.d(TAG, "scanInterval => " + scanInterval);

        try {
            if (!scanInterval.equals("DEFAULT")) {
                jsonArray = new JSONArray(scanInterval);
            }
            Log.d(TAG, "insertScanInterval 1 => " + jsonArray);
            boolean check = false;
            int key = 0;
            if (jsonArray.length() > 0) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    final JSONObject jsonObject = new JSONObject(jsonArray.get(i).toString());
                    String xEmpId = jsonObject.getString("emp_id");
                    String xEmpPin = jsonObject.getString("emp_pin");
                    Integer xLogType = jsonObject.getInt("log_type");
                    String xDateTime = jsonObject.getString("date_time");

                    Log.d(TAG, "i => " + i);
                    Log.d(TAG, "xEmpId => " + xEmpId);
                    Log.d(TAG, "xEmpPin present => " + (xEmpPin != null && !xEmpPin.isEmpty()));
                    Log.d(TAG, "xLogType => " + xLogType);
                    Log.d(TAG, "xDateTime => " + xDateTime);

                    if (xEmpPin.equals(mAttlog.getEmpPin()) && mAttlog.getLogType() == xLogType) {
                        check = true;
                        key = i;
                    }
                }
            }
            Log.d(TAG, "xxx => " + check);
            if (check) {
                jsonArray.remove(key);
            }
            final JSONObject jsonObjectData = new JSONObject();
            jsonObjectData.put("emp_id", mAttlog.getEmpId());
            jsonObjectData.put("emp_pin", mAttlog.getEmpPin());
            jsonObjectData.put("log_type", mAttlog.getLogType());
            jsonObjectData.put("date_time", mAttlog.getAppDateTime());
            jsonObjectData.put("log_type_name_en", mLogTypeNameEn);
            jsonObjectData.put("log_type_name_id", mLogTypeNameId);
            jsonObjectData.put("log_type_color", mLogTypeColor);
            jsonArray.put(jsonObjectData);
            Log.d(TAG, "arrScanInterval 2 => " + jsonArray);
            mPreferencesHelper.setScanInterval(jsonArray.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles three result flows: camera capture (code 2), face recognition (code 3) and the
     * attachment picker (BROWSE_REQUEST). It then stores the data Intent and passes every result
     * to EasyImage. The order matters because EasyImage's pick callback reads mPickSourceIntent.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 2) {
            if (resultCode == RESULT_OK) {
                final String act = data.getStringExtra("act");
                final int order = data.getIntExtra("order", 1);
                Log.d(TAG, "CAMERAKIT_REQUEST resultCode act => " + act);
                Log.d(TAG, "CAMERAKIT_REQUEST resultCode order => " + order);
                // The captured image bytes come from the static ResultHolder; they are sampled,
                // written to a Uri, decoded again with rotation correction, shown through Picasso
                // and encoded into the slot chosen by the "order" extra.
                byte[] image = ResultHolder.getImage();
                if (image != null) {
                    try {
                        Bitmap bmp = Tools.getSampledBitmap(image);
                        Uri mImageUri = Tools.getImageUri(getApplicationContext(), bmp);
                        Log.d(TAG, "getImageUri => " + mImageUri);
                        try {
                            bmp = SamplingAndRotationBitmap.handleSamplingAndRotationBitmap(this, mImageUri);
                            if (order == 1) {
                                Picasso.with(this)
                                        .load(mImageUri)
                                        .resize(100, 100)
                                        .transform(new CircleTransform())
                                        .into(imgFrontPhoto);
                                imgFrontPhoto.setBorderColor(getResources().getColor(R.color.colorPrimary));
                                mStrFrontPhoto = Tools.encodeImage(bmp);
                                setLytVisible(lytRemoveFrontPhoto, true);
                            } else if (order == 2) {
                                Picasso.with(this)
                                        .load(mImageUri)
                                        .resize(100, 100)
                                        .transform(new CircleTransform())
                                        .into(imgRearPhoto);
                                imgRearPhoto.setBorderColor(getResources().getColor(R.color.colorPrimary));
                                mStrRearPhoto = Tools.encodeImage(bmp);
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
            if (resultCode == RESULT_OK) {
                Log.d(TAG, "REQUEST_CODE_FACE_RECOGNITION");
                // Status 1 fills the front slot with a 500/100 custom encoding and records the
                // count and distance; any other status clears all three face fields.
                int status = data.getIntExtra("status", 0);
                Log.d(TAG, "status => " + status);
                if (status == 1) {
                    String uriFace = data.getStringExtra("uriFace");
                    int faceRecognizedCount = data.getIntExtra("faceRecognizedCount", 0);
                    String faceRecognizedDistance = data.getStringExtra("faceRecognizedDistance");

                    Log.d(TAG, "uriFace => " + uriFace);
                    Log.d(TAG, "faceRecognizedCount => " + faceRecognizedCount);
                    Log.d(TAG, "faceRecognizedDistance => " + faceRecognizedDistance);

                    Uri mImageUri = Uri.parse(uriFace);
                    Log.d(TAG, "uri => " + mImageUri);
                    Bitmap bmp = null;
                    try {
                        bmp = SamplingAndRotationBitmap.handleSamplingAndRotationBitmap(this, mImageUri);

                        Picasso.with(this)
                                .load(mImageUri)
                                .resize(100, 100)
                                .transform(new CircleTransform())
                                .into(imgFrontPhoto);

                        imgFrontPhoto.setBorderColor(getResources().getColor(R.color.colorPrimary));
                        mStrFrontPhoto = Tools.encodeImageCustom(bmp, 500, 100);
                        setLytVisible(lytRemoveFrontPhoto, true);
                    } catch (IOException e) {
                        e.printStackTrace();
                        Log.d(TAG, "IOException printStackTrace => " + e.toString());
                    }

                    mFaceRecognizedCount = faceRecognizedCount;
                    mFaceRecognizedDistance = faceRecognizedDistance;
                    mAppFaceRecognized = 1;
                } else {
                    mFaceRecognizedCount = 0;
                    mFaceRecognizedDistance = "";
                    mAppFaceRecognized = 0;
                }
                Log.d(TAG, "mFaceRecognizedCount => " + mFaceRecognizedCount);
                Log.d(TAG, "mFaceRecognizedDistance => " + mFaceRecognizedDistance);
                Log.d(TAG, "mAppFaceRecognized => " + mAppFaceRecognized);
            }
        }

        // Set for every result, including results with no data Intent, before EasyImage inspects
        // it.
        this.mPickSourceIntent = data;
        Log.d(TAG, "requestCode => " + requestCode);
        Log.d(TAG, "resultCode => " + resultCode);
        Log.d(TAG, "data => " + data);
        Log.d(TAG, "mPickSourceIntent => " + mPickSourceIntent);
        if (requestCode == BROWSE_REQUEST && resultCode == RESULT_OK) {
            if (data != null) {
                Log.d(TAG, "data => " + data);
                Uri uri = data.getData();
                Log.d(TAG, "uri => " + uri);
                try {
                    File file = FileUtil.from(this, uri);
                    Log.d(TAG, "File...:::: uti - " + file.getPath() + " file -" + file + " : " + file.exists());
                    // the file size in Bytes
                    long fileSizeInBytes = file.length();
                    // convert the file size to KB
                    long fileSizeInKB = fileSizeInBytes / 1024;
                    // convert the file size to MB
                    long fileSizeInMB = fileSizeInKB / 1024;
                    Log.d(TAG, "fileSizeInBytes =>" + fileSizeInBytes);
                    Log.d(TAG, "fileSizeInKB => " + fileSizeInKB);
                    Log.d(TAG, "fileSizeInMB => " + fileSizeInMB);

                    if (fileSizeInMB <= mAppScanAttachmentMaxMb && fileSizeInKB <= mAppScanAttachmentMaxKb) {
                        mFileAttachment = file;
                        imgAttachmentPhoto.setImageResource(R.drawable.attachment);
                        imgAttachmentPhoto.setBorderColor(getResources().getColor(R.color.colorPrimary));
                        setLytVisible(lytRemoveAttachment, true);
                    } else {
                        AlerterHelper.showWarning(
                                this,
                                getString(
                                        R.string.attendance_max_attachment_rev,
                                        mAppScanAttachmentMaxMb
                                )
                        );
                    }

                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        EasyImage.handleActivityResult(requestCode, resultCode, data, this, new DefaultCallback() {
            @Override
            public void onImagePickerError(Exception e, EasyImage.ImageSource source, int type) {
                e.printStackTrace();
            }

            @Override
            public void onImagesPicked(List<File> imagesFiles, EasyImage.ImageSource source, int type) {
                Log.d(TAG, "imageFiles => " + imagesFiles.toString());
                Log.d(TAG, "source => " + source.toString());
                Log.d(TAG, "type => " + type);
                // Accepts only images whose source is CAMERA or CAMERA_IMAGE and whose result
                // carried no data Intent. Gallery picks, and captures that returned an Intent, get
                // the camera-only warning.
                if (!source.toString().equals("CAMERA") && !source.toString().equals("CAMERA_IMAGE") || mPickSourceIntent != null) {
                    AlerterHelper.showWarning(AttendanceActivity.this, getString(R.string.pick_from_camera_only));
                } else {
                    onPhotosReturned(imagesFiles);
                }
            }

            @Override
            public void onCanceled(EasyImage.ImageSource source, int type) {
                // A cancelled capture can leave a file on disk; it is deleted here.
                if (source == EasyImage.ImageSource.CAMERA_IMAGE) {
                    File photoFile = EasyImage.lastlyTakenButCanceledPhoto(AttendanceActivity.this);
                    if (photoFile != null) photoFile.delete();
                }
            }
        });
    }

    /**
     * Cancelling only shows a toast; nothing is submitted until the button is pressed again.
     */
    @Override
    public void onAuthenticationCancelled() {
        Toast.makeText(getApplicationContext(), getString(R.string.attendance_biometric_cancelled), Toast.LENGTH_LONG).show();
    }

    @Override
    public void onAuthenticationError(int errorCode, CharSequence errString) {
    }

    /**
     * Failure only shows a toast.
     */
    @Override
    public void onAuthenticationFailed() {
        Toast.makeText(getApplicationContext(), getString(R.string.attendance_biometric_failure), Toast.LENGTH_LONG).show();
    }

    @Override
    public void onAuthenticationHelp(int helpCode, CharSequence helpString) {
    }

    /**
     * The only biometric path that sends biometric_status 1 with the upload.
     */
    @Override
    public void onAuthenticationSuccessful() {
        biometricStatus = 1;
        Toast.makeText(getApplicationContext(), getString(R.string.attendance_biometric_success), Toast.LENGTH_LONG).show();
        checkData();
    }

    /**
     * Clearing the social-scan marker means the next opening starts without social data and
     * without the preferred type 36.
     */
    @Override
    public void onBackPressed() {
        mPreferencesHelper.setScanFromSocial("");
        super.onBackPressed();
    }

    @Override
    public void onBiometricAuthenticationInternalError(String error) {
        Toast.makeText(getApplicationContext(), error, Toast.LENGTH_LONG).show();
    }

    /**
     * This and the next two callbacks each increment the shared counter, so only the first of them
     * in one press continues to checkData, with biometric_status still 0.
     */
    @Override
    public void onBiometricAuthenticationNotAvailable() {
        biometricErrorCount++;
        Toast.makeText(getApplicationContext(), getString(R.string.attendance_biometric_error_fingerprint_not_available), Toast.LENGTH_LONG).show();
        if (biometricErrorCount == 1) {
            checkData();
        }
    }

    @Override
    public void onBiometricAuthenticationNotSupported() {
        biometricErrorCount++;
        Toast.makeText(getApplicationContext(), getString(R.string.attendance_biometric_error_hardware_not_supported), Toast.LENGTH_LONG).show();
        if (biometricErrorCount == 1) {
            checkData();
        }
    }

    /**
     * Missing permission shows a toast and ends the press without a submission.
     */
    @Override
    public void onBiometricAuthenticationPermissionNotGranted() {
        Toast.makeText(getApplicationContext(), getString(R.string.attendance_biometric_error_permission_not_granted), Toast.LENGTH_LONG).show();
    }

    /**
     * Without fine or coarse location permission it requests the whole list. Otherwise it builds a
     * high-accuracy request from the tuned intervals, uses the last known fix to set the address
     * and stored coordinates (and the map, when ready), and then subscribes to updates.
     */
    @Override
    public void onConnected(@Nullable Bundle bundle) {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            // Request a permission if the permission is not granted yet.
            ActivityCompat.requestPermissions(this, requiredPermissions, defaultMode);
        } else {
            Log.d(TAG, "onConnected");
            locationRequest = new LocationRequest();
            // Sets the desired interval for
            // active location updates.
            locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
            locationRequest.setInterval(UPDATE_INTERVAL);
            locationRequest.setFastestInterval(FASTEST_INTERVAL);
            locationRequest.setSmallestDisplacement(DISPLACEMENT);

            currentLocation = LocationServices.FusedLocationApi.getLastLocation(googleApiClient);
            if (currentLocation != null) {
                LatLng latLngLocation = new LatLng(
                        mDataUser.getDataEmp().getLocationLatitude(),
                        mDataUser.getDataEmp().getLocationLongitude()
                );

                // the map may still be loading: onLocationChanged draws once it is set
                if (mMap != null) {
                    // draw circle
                    drawCircle(this.mMap, latLngLocation);
                    // mark target location
                    displayMarker(
                            new LatLng(
                                    latLngLocation.latitude,
                                    latLngLocation.longitude
                            ), false
                    );


                    // mark current location
                    displayMarker(
                            new LatLng(
                                    currentLocation.getLatitude(),
                                    currentLocation.getLongitude()
                            ), true
                    );
                }

                String strAddressLine = Tools.getAddressByLocation(this, currentLocation);
                mStrAddressLine = strAddressLine;
                tvCurrentLocation.setText(strAddressLine);

                // Saved coordinates are what setupLogTypeData sends on the next load of this
                // screen.
                mPreferencesHelper.setLastLatitude(Double.toString(currentLocation.getLatitude()));
                mPreferencesHelper.setLastLongitude(Double.toString(currentLocation.getLongitude()));
            }
            if (googleApiClient != null && googleApiClient.isConnected()) {
                LocationServices.FusedLocationApi
                        .requestLocationUpdates(googleApiClient, locationRequest, this);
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

    /**
     * Order matters: initData must precede initComponent, which reads mDataUser, and
     * initFirebaseRemoteConfig must precede any camera tile tap. When every permission is already
     * granted, hasPermissions has also started the map and the location client before initData
     * runs.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activityComponent().inject(this);
        setContentView(R.layout.activity_attendance);
        if (!hasPermissions(this, requiredPermissions)) {
            ActivityCompat.requestPermissions(this, requiredPermissions, defaultMode);
        }
        if (googleApiClient != null && googleApiClient.isConnected()) {
            LocationServices.FusedLocationApi.removeLocationUpdates(googleApiClient, this);
        }
        initData();
        initFirebaseRemoteConfig();
        initToolbar();
        initMapFragment();
        initComponent(savedInstanceState);
        buildGoogleApiClient();
        initTimeoutActivity();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_activity_attendance, menu);
        return true;
    }

    /**
     * Clears the social-scan marker, the EasyImage configuration and the progress dialog before
     * the activity is destroyed.
     */
    @Override
    protected void onDestroy() {
        mPreferencesHelper.setScanFromSocial("");
        EasyImage.clearConfiguration(this);
        stopProgressDialog();
        super.onDestroy();
    }

    /**
     * Stores each fix, then clears the map and redraws the circle and both markers, re-centring at
     * zoom 17 each time. A fix is inside when its distance in metres to the circle centre is below
     * the radius. Example: with a 100 m radius, 80 m sets radius status and approval to 1, and 120
     * m sets both to 0.
     */
    @Override
    public void onLocationChanged(Location location) {
        try {
            currentLocation = location;

            mPreferencesHelper.setLastLatitude(Double.toString(currentLocation.getLatitude()));
            mPreferencesHelper.setLastLongitude(Double.toString(currentLocation.getLongitude()));

            // When the map is not ready this throws. The fix and coordinates are already saved,
            // but the address and radius status keep their previous values.
            mMap.clear();
            LatLng latLngLocation = new LatLng(
                    mDataUser.getDataEmp().getLocationLatitude(),
                    mDataUser.getDataEmp().getLocationLongitude()
            );

            // draw circle
            drawCircle(this.mMap, latLngLocation);
            // mark target location
            displayMarker(
                    new LatLng(
                            latLngLocation.latitude,
                            latLngLocation.longitude
                    ), false
            );
            // mark current location
            displayMarker(
                    new LatLng(
                            currentLocation.getLatitude(),
                            currentLocation.getLongitude()
                    ), true
            );

            String strAddressLine = Tools.getAddressByLocation(this, currentLocation);
            mStrAddressLine = strAddressLine;
            tvCurrentLocation.setText(strAddressLine);

            Log.d(TAG, "lat: " + location.getLatitude() + " lng: " + location.getLongitude());
            float[] distancePointToCircle = new float[2];
            Location.distanceBetween(location.getLatitude(), location.getLongitude(),
                    circleOptions.getCenter().latitude,
                    circleOptions.getCenter().longitude,
                    distancePointToCircle);

            if (distancePointToCircle[0] < circleOptions.getRadius() /*inside circle*/) {
                mAppRadiusStatus = 1;
                mAttlog.setAppRadiusStatus(mAppRadiusStatus);
                mAttlog.setLogApproved(1);
            } else {
                mAppRadiusStatus = 0;
                mAttlog.setAppRadiusStatus(mAppRadiusStatus);
                mAttlog.setLogApproved(0);
            }
        } catch (Exception e) {
            Log.d(TAG, "Exception => onLocationChanged");
            e.printStackTrace();
        }
    }

    /**
     * Home goes through onBackPressed so the social-scan marker is cleared. The location action
     * re-centres only once a fix exists.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case android.R.id.home:
                onBackPressed();
                return true;
            case R.id.action_current_location:
                if (currentLocation != null) {
                    mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(
                            new LatLng(currentLocation.getLatitude(), currentLocation.getLongitude())
                            , 17));
                }
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Updates stop on pause. onStart reconnects the client, and onConnected subscribes again.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (googleApiClient != null && googleApiClient.isConnected()) {
            LocationServices.FusedLocationApi.removeLocationUpdates(googleApiClient, this);
        }
    }

    /**
     * Only the legacy storage request is handled here; a grant opens the chooser that
     * openCameraKit held back.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Log.d(TAG, "onRequestPermissionsResult");
        Log.d(TAG, "requestCode => " + requestCode);
        Log.d(TAG, "permissions => " + permissions);
        Log.d(TAG, "grantResults => " + grantResults);
        if (requestCode == LEGACY_EXTERNAL_STORAGE_PERMISSION_REQUEST_CODE) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                EasyImage.openChooserWithGallery(AttendanceActivity.this, getString(R.string.pick_source), 0);
            }
        }
    }

    /**
     * Each resume refreshes remote config, re-runs both restriction checks (either may finish the
     * activity) and requests the map again.
     */
    @Override
    protected void onResume() {
        super.onResume();
        getFirebaseRemoteConfigData();
        checkRestrictionApp();
        checkRequirementSettings();
        initMapFragment();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // Put the activity photo, we're going to need it.
        savedInstanceState.putSerializable(PHOTOS_KEY, photos);
    }

    @Override
    public void onSdkVersionNotSupported() {
        biometricErrorCount++;
        Toast.makeText(getApplicationContext(), getString(R.string.attendance_biometric_error_sdk_not_supported), Toast.LENGTH_LONG).show();
        if (biometricErrorCount == 1) {
            checkData();
        }
    }

    /**
     * Reconnects the client, which leads to onConnected and new location updates. A new receiver
     * is registered each time; ACTION_TIME_TICK reaches only receivers registered at runtime, once
     * a minute.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (googleApiClient != null) {
            googleApiClient.connect();
        }
        timeTickReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                if (intent.getAction().compareTo(Intent.ACTION_TIME_TICK) == 0) {
                    tvClock.setText(_sdfWatchTime.format(new Date()));
                }
            }
        };
        registerReceiver(
                timeTickReceiver,
                new IntentFilter(Intent.ACTION_TIME_TICK)
        );
    }

    /**
     * The receiver registered in onStart is removed here, so every onStart has a matching
     * unregister.
     */
    @Override
    public void onStop() {
        googleApiClient.disconnect();
        super.onStop();
        if (timeTickReceiver != null) {
            unregisterReceiver(timeTickReceiver);
        }
    }

    /**
     * Serialises the record with Gson, adds user, social, biometric and face fields, encodes it
     * with Fin.encodeData and uploads it with the optional attachment. On the Firestore path it
     * also builds docData; after the HTTP outcome, docData is written with sync and calculate 1 or
     * 0, and the flow ends in showSuccessful or showErrorAttlog.
     */
    public void sendDataToServer() {
        Gson gson = new Gson();
        String strData = gson.toJson(mLastAttlog);
        JSONObject jsonData = new JSONObject();
        try {
            jsonData = new JSONObject(strData);
            jsonData.put("user_id", mDataUser.getUserId());
            jsonData.put("imei", mDataUser.getAppImei());
            jsonData.put("log_requirement", mLogRequirement);
            jsonData.put("social_data", mSocialData);
            jsonData.put("app_allow_biometric", appAllowBiometric);
            jsonData.put("biometric_status", biometricStatus);
            jsonData.put("app_scan_face_recognition", mAppScanFaceRecognition);
            jsonData.put("face_recognized_count", mFaceRecognizedCount);
            jsonData.put("face_recognized_distance", mFaceRecognizedDistance);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Log.d(TAG, "data original => " + jsonData.length() + " fields");

        String data = Fin.encodeData(jsonData.toString());
        Log.d(TAG, "data encoded => length " + data.length());

        // Timeouts for the custom client. The Firestore path uses 15/60/60, the plain path raises
        // only the read timeout to 120, and the write timeout stays 120 there.
        int connectTimeout = 30;
        int readTimeout = 60;
        int writeTimeout = 120;

        Map<String, Object> docData = new HashMap<>();

        // Firestore gets the encoded payload as "data" and readable copies of the key fields, with
        // the device time as a Timestamp and created_at set by the server.
        if (isAttendanceUsingFirebase) {
            connectTimeout = 15;
            readTimeout = 60;
            writeTimeout = 60;

            writeBatch = db.batch();
            attendanceDocument = colRefCompanysAttendances.document();
            Timestamp appDateTime = new Timestamp(Tools.stringToDate(mLastAttlog.getAppDateTime()));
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
            docData.put("device_location_name", "");
            docData.put("sync", mSync);
            docData.put("calculate", mSync);
            docData.put("version", 1);
            docData.put("data", data);
            Log.d(TAG, "docData => " + docData.size() + " fields");

            // The stored schedule is encoded into the document only when it exists; both Firestore
            // documents receive the same map.
            if (isAttendanceReportUsingFirebase) {
                reportDocument = colRefCompanysReports.document();
                String strSchedule = mPreferencesHelper.getSchedule();
                Log.d(TAG, "schedule => " + strSchedule);
                try {
                    if (!strSchedule.equals("DEFAULT")) {
                        String scheduleData = Fin.encodeData(strSchedule);
                        docData.put("schedule", scheduleData);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        } else {
            readTimeout = 120;
        }

        // Hiding the footer stops a second submit while the upload runs; showError and
        // showErrorAttlog show it again.
        setLytVisible(lytFooter, false);
        showProgressDialog();

        AndroidNetworking.upload(Fin.ENDPOINT_API + "attendance/store")
                .addMultipartFile("file", mFileAttachment)
                .addMultipartParameter("data", data)
                .setOkHttpClient(UnsafeOkHttpClient.getUnsafeOkHttpClientCustom(connectTimeout, readTimeout, writeTimeout))
                .setTag("attendanceStore")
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
                            Boolean status = response.getBoolean("success");
                            if (status) {
                                if (isAttendanceUsingFirebase) {
                                    // On success both documents are marked synced before the
                                    // activity finishes. The set calls are not awaited.
                                    docData.put("sync", 1);
                                    docData.put("calculate", 1);
                                    attendanceDocument.set(docData);
                                    if (isAttendanceReportUsingFirebase) {
                                        reportDocument.set(docData);
                                    }
                                }
                                showSuccessful(response);
                            } else {
                                if (isAttendanceUsingFirebase) {
                                    docData.put("sync", 0);
                                    docData.put("calculate", 0);
                                    attendanceDocument.set(docData);
                                    if (isAttendanceReportUsingFirebase) {
                                        reportDocument.set(docData);
                                    }
                                }
                                String error = response.getString("error_code");
                                showErrorAttlog(error);
                            }
                        } catch (JSONException e) {
                            if (isAttendanceUsingFirebase) {
                                docData.put("sync", 0);
                                docData.put("calculate", 0);
                                attendanceDocument.set(docData);
                                if (isAttendanceReportUsingFirebase) {
                                    reportDocument.set(docData);
                                }
                            }
                            showErrorAttlog("IO_APK_2");
                        }
                    }

                    // Network failures still write the Firestore documents, marked unsynced,
                    // before showErrorAttlog.
                    @Override
                    public void onError(ANError anError) {
                        if (isAttendanceUsingFirebase) {
                            docData.put("sync", 0);
                            docData.put("calculate", 0);
                            attendanceDocument.set(docData);
                            if (isAttendanceReportUsingFirebase) {
                                reportDocument.set(docData);
                            }
                        }
                        showErrorAttlog("IO_APK_1");
                        Log.d(TAG, "response error => " + anError.getResponse());
                    }
                });
    }

    /**
     * Fills the shared record from the profile, the current fix, the photos and the network state.
     * It then applies the photo rule, the note rule, the daily quota and the per-type interval in
     * that order. Only when all pass does it count the scan and upload; each failure shows one
     * warning.
     */
    public void setDataAttendance() {
        mAttlog.setCompanyId(mDataUser.getDataEmp().getCompanyId());
        mAttlog.setEmpId(mDataUser.getDataEmp().getEmpId());
        mAttlog.setEmpPin(mDataUser.getDataEmp().getEmpPin());
        mAttlog.setAppDateTime(Tools.getLocalDateTime().toString("yyyy-MM-dd HH:mm:ss"));
        mAttlog.setLocationId(0);
        mAttlog.setCreatedBy(mDataUser.getDataEmp().getEmpPin());
        mAttlog.setAppTimezone(Tools.getTimeZoneInfo());
        // Status 1 only when the employee's configured zone name equals the device's, after
        // trimming both.
        if (mDataUser.getDataEmp().getZoneName().trim().equals(Tools.getTimeZoneName().trim())) {
            mAttlog.setAppTimezoneStatus(1);
        } else {
            mAttlog.setAppTimezoneStatus(0);
        }
        mAttlog.setAppGpsStatus(1);
        mAttlog.setAppLatitude(currentLocation.getLatitude());
        mAttlog.setAppLongitude(currentLocation.getLongitude());
        mAttlog.setAppAddressLine(mStrAddressLine);
        mAttlog.setAppTargetLatitude(mDataUser.getDataEmp().getLocationLatitude());
        mAttlog.setAppTargetLongitude(mDataUser.getDataEmp().getLocationLongitude());
        mAttlog.setAppFaceRecognized(mAppFaceRecognized);
        mAttlog.setAppFacePath("-");
        mAttlog.setAppFrontPhotoPath(mStrFrontPhoto);
        mAttlog.setAppRearPhotoPath(mStrRearPhoto);
        mAttlog.setAppAttachmentPath("-");
        mAttlog.setAppNetworkStatus(1);
        mAttlog.setAppBuildInfo(Tools.getAppBuildInfo());
        mAttlog.setLogType(mLogTypeId);
        checkWifi();
        mAttlog.setAppWifiValidation(appWifiValidation);
        mAttlog.setAppWifiInfo(appWifiInfo);

        mAttlog.setLogVerify(5);
        mAttlog.setLogSource(2);

        boolean checkPhoto = false;
        String errorInfoPhoto = "";
        int appScanPhoto = mDataUser.getAppScanPhoto();
        // Rule 1 needs at least one photo, rule 2 needs both, and any other value needs none.
        if (appScanPhoto == 1) {
            if (mStrFrontPhoto.equals("") && mStrRearPhoto.equals("")) {
                errorInfoPhoto = getString(R.string.front_or_rear_photo_required);
            } else {
                checkPhoto = true;
            }
        } else {
            if (mDataUser.getAppScanPhoto() == 2) {
                if (mStrFrontPhoto.equals("") || mStrRearPhoto.equals("")) {
                    errorInfoPhoto = getString(R.string.front_and_rear_photo_required);
                } else {
                    checkPhoto = true;
                }
            } else {
                checkPhoto = true;
            }
        }

        if (checkPhoto) {
            // set note
            String note = tvNote.getText().toString();

            Log.d(TAG, "mAppScanNote => " + mAppScanNote);
            Log.d(TAG, "note => " + note);

            boolean checkNote = false;
            String errorInfoNote = "";
            // Example with a minimum of 10: "late bus" (8 characters) fails in modes 1 and 2; an
            // empty note passes mode 1 and fails mode 2.
            if (mAppScanNote == 1) {
                if (note.isEmpty()) {
                    checkNote = true;
                } else {
                    if (note.length() >= mAppScanNoteMin) {
                        checkNote = true;
                    } else {
                        errorInfoNote = getString(R.string.note_required_min, mAppScanNoteMin);
                    }
                }
            } else if (mAppScanNote == 2) {
                if (note.isEmpty()) {
                    errorInfoNote = getString(R.string.note_required);
                } else {
                    if (note.length() >= mAppScanNoteMin) {
                        checkNote = true;
                    } else {
                        errorInfoNote = getString(R.string.note_required_min, mAppScanNoteMin);
                    }
                }
            } else {
                checkNote = true;
            }
            // The note is stored even when the rule fails, and the next press overwrites it.
            mAttlog.setNote(note);

            if (checkNote) {
                // The quota is checked before the interval because checkScanInterval writes
                // history when it passes. increaseScanQuotaUsed runs only after both pass, and
                // showErrorAttlog rolls back all three writes on a non-Firestore failure.
                if (checkScanQuota()) {
                    mLastAttlog = mAttlog;
                    boolean checkScanInterval = checkScanInterval(mLastAttlog);
                    if (checkScanInterval) {
                        increaseScanQuotaUsed();
                        sendDataToServer();
                    } else {
                        AlerterHelper.showWarning(this, getString(R.string.app_scan_interval_msg));
                    }
                } else {
                    AlerterHelper.showWarning(this, getString(R.string.app_scan_quota_msg, mAppScanQuota));
                }
            } else {
                AlerterHelper.showWarning(this, errorInfoNote);
            }
        } else {
            AlerterHelper.showWarning(this, errorInfoPhoto);
        }
    }

    /**
     * GONE rather than INVISIBLE, so hidden rows give their space to the layout.
     */
    public void setLytVisible(LinearLayout lyt, boolean visible) {
        if (visible) {
            lyt.setVisibility(View.VISIBLE);
        } else {
            lyt.setVisibility(View.GONE);
        }
    }

    public void setMaterialRippleLayout(MaterialRippleLayout mrl, boolean visible) {
        if (visible) {
            mrl.setVisibility(View.VISIBLE);
        } else {
            mrl.setVisibility(View.GONE);
        }
    }

    /**
     * Restores the footer and closes the progress dialog. The code IO_SER_99 logs the user out
     * locally; any other code plays a language-specific retry sound and shows the message the
     * application returns for that code.
     */
    public void showError(String error) {
        setLytVisible(lytFooter, true);
        stopProgressDialog();
        if (error.equals("IO_SER_99")) {
            baseAutoLogoutLocal(mPreferencesHelper);
        } else {
            String locale = Locale.getDefault().getLanguage();
            String ttsLog = "please_try_again_en.mp3";
            if (locale.equals("in")) {
                ttsLog = "please_try_again_in.mp3";
            }
            Tools.playSound(this, ttsLog);
            AlerterHelper.showError(this, ZalmedorApplication.getInstance().getMessage(error));
        }
    }

    /**
     * Without Firestore it rolls back the quota, interval and history entries written for this
     * attempt, then reports the error. With Firestore the unsynced documents are already written,
     * so, apart from IO_SER_99, it finishes through showSuccessful with RESULT_OK.
     */
    public void showErrorAttlog(String error) {
        if (!isAttendanceUsingFirebase) {
            decreaseScanQuotaUsed();
            deleteScanInterval(mLastAttlog);
            deleteScanHistory(mLastAttlog);
        }
        setLytVisible(lytFooter, true);
        stopProgressDialog();
        if (error.equals("IO_SER_99")) {
            baseAutoLogoutLocal(mPreferencesHelper);
        } else {
            if (isAttendanceUsingFirebase) {
                showSuccessful(new JSONObject());
            } else {
                String locale = Locale.getDefault().getLanguage();
                String ttsLog = "please_try_again_en.mp3";
                if (locale.equals("in")) {
                    ttsLog = "please_try_again_in.mp3";
                }
                Tools.playSound(this, ttsLog);
                AlerterHelper.showError(this, ZalmedorApplication.getInstance().getMessage(error));
            }
        }
    }

    /**
     * The dialog exists only after initComponent, so calls before that do nothing.
     */
    public void showProgressDialog() {
        if (progressDialog != null) {
            progressDialog.show();
        }
    }

    /**
     * The response argument is ignored. It clears the social-scan marker, returns RESULT_OK and
     * finishes.
     */
    public void showSuccessful(JSONObject jsonObject) {
        stopProgressDialog();
        mPreferencesHelper.setScanFromSocial("");
        Intent intent = new Intent();
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Dismisses only a showing dialog on an activity that is not finishing; showSuccessful calls
     * this before finish(), so the dialog is closed there.
     */
    public void stopProgressDialog() {
        if (progressDialog != null) {
            if (progressDialog.isShowing()) {
                if (!isFinishing()) {
                    progressDialog.dismiss();
                }
            }
        }
    }
}
