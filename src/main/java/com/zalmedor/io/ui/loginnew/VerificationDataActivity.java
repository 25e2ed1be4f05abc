/*
 * Shows the company and employee details from a scanned login payload, lets the user capture up to
 * twelve face photos, uploads each one, and then sends device details to complete the login. The
 * intent's "data" JSON is parsed in initData and drives the rest: qr_type picks which detail rows
 * are filled, data_face marks the slots the server already holds, and app_scan_face_recognition
 * sends a slot tap either to face registration or to openCameraKit. Capture results come back
 * through onActivityResult, or through EasyImage into onPhotosReturned, and fill a slot's images
 * and its encoded strings. Each slot's save button uploads that slot, and the server's face list
 * then replaces mDataFace. checkData and verifyData post the device payload, store the returned
 * user and restart the app at the splash screen.
 */
package com.zalmedor.io.ui.loginnew;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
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
import com.zalmedor.io.data.remote.FinService;
import com.zalmedor.io.ui.base.BaseActivity;
import com.zalmedor.io.ui.modules.attendance.ImagesAdapter;
import com.zalmedor.io.ui.modules.camerakit.CamerakitActivity;
import com.zalmedor.io.ui.modules.camerakit.ResultHolder;
import com.zalmedor.io.ui.modules.facerecognition.FaceRegistrationActivity;
import com.zalmedor.io.ui.splash.SplashActivity;
import com.zalmedor.io.util.AlerterHelper;
import com.zalmedor.io.util.CircleTransform;
import com.zalmedor.io.util.DeviceInformation;
import com.zalmedor.io.util.DialogFactory;
import com.zalmedor.io.util.Fin;

import com.zalmedor.io.util.SamplingAndRotationBitmap;
import com.zalmedor.io.util.Tools;

import com.zalmedor.io.util.ViewAnimation;
import com.github.chrisbanes.photoview.PhotoView;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.google.gson.Gson;
import com.mikhaellopez.circularimageview.CircularImageView;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pl.aprilapps.easyphotopicker.DefaultCallback;
import pl.aprilapps.easyphotopicker.EasyImage;

import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

/**
 * Twelve face slots run in parallel. Slot n uses lytFacePhotoN as the tappable tile, imgFacePhotoN
 * for its image, lytSaveFacePhotoN for the save row, and lytFacePhotoPrevN with imgFacePhotoPrevN
 * for the saved preview. It also uses mStrFacePhotoN and mStrFacePhotoTemplateN for the upload
 * payload. Adding or renumbering a slot means changing the matching branch in initComponent,
 * onPhotosReturned, both result blocks of onActivityResult and saveFacePhoto, because each of
 * these handles slots with its own if-chain or switch.
 */
public class VerificationDataActivity extends BaseActivity {

    /**
     * Log tag shared by every Log.d call in this activity.
     */
    private static final String TAG = VerificationDataActivity.class.getSimpleName();

    private DataUser mDataUser;
    private FinService finService;
    /**
     * Created in initComponent over photos. onPhotosReturned adds to photos and then calls
     * notifyDataSetChanged on this adapter.
     */
    private ImagesAdapter imagesAdapter;
    /**
     * Assigned in initFirebaseRemoteConfig, which onCreate runs before the first onResume calls
     * fetchAndActivate on it. openCameraKit reads it to choose between EasyImage and CameraKit.
     */
    private FirebaseRemoteConfig mFirebaseRemoteConfig;
    /**
     * Every file that onPhotosReturned receives is appended here and none is removed. The list
     * survives recreation through onSaveInstanceState under PHOTOS_KEY and is read back in
     * initComponent before the adapter is built.
     */
    private ArrayList<File> photos = new ArrayList<>();

    /**
     * Bundle key shared by onSaveInstanceState and the restore in initComponent, so both sides
     * must use this same constant.
     */
    private static final String PHOTOS_KEY = "face_photos_list";
    /**
     * Request codes for the two capture activities. onActivityResult tells its result blocks apart
     * by these values, so the two must differ.
     */
    private static final int CAMERAKIT_REQUEST = 2;
    private static final int FACE_REGISTRATION_REQUEST = 3;

    /**
     * Employee detail rows. For qr_type 401, initComponent hides the NIK, position and location
     * rows and keeps the PIN and name rows.
     */
    private LinearLayout lytEmpPin;
    private LinearLayout lytEmpNik;
    private LinearLayout lytEmpName;
    private LinearLayout lytPositionName;
    private LinearLayout lytLocationName;

    /**
     * Tappable capture tile for each slot. Its click sets mStatePickImage and calls selectorCamera
     * with that slot number. A slot the server already holds, per data_face or a successful
     * upload, has its tile hidden.
     */
    private LinearLayout lytFacePhoto1;
    private LinearLayout lytFacePhoto2;
    private LinearLayout lytFacePhoto3;
    private LinearLayout lytFacePhoto4;
    private LinearLayout lytFacePhoto5;
    private LinearLayout lytFacePhoto6;
    private LinearLayout lytFacePhoto7;
    private LinearLayout lytFacePhoto8;
    private LinearLayout lytFacePhoto9;
    private LinearLayout lytFacePhoto10;
    private LinearLayout lytFacePhoto11;
    private LinearLayout lytFacePhoto12;

    /**
     * Tile image for each slot. After a capture it receives the picture and a colorPrimary border.
     */
    private CircularImageView imgFacePhoto1;
    private CircularImageView imgFacePhoto2;
    private CircularImageView imgFacePhoto3;
    private CircularImageView imgFacePhoto4;
    private CircularImageView imgFacePhoto5;
    private CircularImageView imgFacePhoto6;
    private CircularImageView imgFacePhoto7;
    private CircularImageView imgFacePhoto8;
    private CircularImageView imgFacePhoto9;
    private CircularImageView imgFacePhoto10;
    private CircularImageView imgFacePhoto11;
    private CircularImageView imgFacePhoto12;

    /**
     * Save row for each slot. It is hidden in initComponent, shown only after a capture fills the
     * slot, and hidden again when that slot's upload succeeds.
     */
    private LinearLayout lytSaveFacePhoto1;
    private LinearLayout lytSaveFacePhoto2;
    private LinearLayout lytSaveFacePhoto3;
    private LinearLayout lytSaveFacePhoto4;
    private LinearLayout lytSaveFacePhoto5;
    private LinearLayout lytSaveFacePhoto6;
    private LinearLayout lytSaveFacePhoto7;
    private LinearLayout lytSaveFacePhoto8;
    private LinearLayout lytSaveFacePhoto9;
    private LinearLayout lytSaveFacePhoto10;
    private LinearLayout lytSaveFacePhoto11;
    private LinearLayout lytSaveFacePhoto12;

    /**
     * Preview row for each slot. It becomes visible when data_face lists that index_nr or when
     * showSuccessfulSaveFacePhoto runs for the slot.
     */
    private LinearLayout lytFacePhotoPrev1;
    private LinearLayout lytFacePhotoPrev2;
    private LinearLayout lytFacePhotoPrev3;
    private LinearLayout lytFacePhotoPrev4;
    private LinearLayout lytFacePhotoPrev5;
    private LinearLayout lytFacePhotoPrev6;
    private LinearLayout lytFacePhotoPrev7;
    private LinearLayout lytFacePhotoPrev8;
    private LinearLayout lytFacePhotoPrev9;
    private LinearLayout lytFacePhotoPrev10;
    private LinearLayout lytFacePhotoPrev11;
    private LinearLayout lytFacePhotoPrev12;

    /**
     * Preview image for each slot. It is filled from the server's full_path in initComponent, or
     * from a new capture together with the tile image.
     */
    private CircularImageView imgFacePhotoPrev1;
    private CircularImageView imgFacePhotoPrev2;
    private CircularImageView imgFacePhotoPrev3;
    private CircularImageView imgFacePhotoPrev4;
    private CircularImageView imgFacePhotoPrev5;
    private CircularImageView imgFacePhotoPrev6;
    private CircularImageView imgFacePhotoPrev7;
    private CircularImageView imgFacePhotoPrev8;
    private CircularImageView imgFacePhotoPrev9;
    private CircularImageView imgFacePhotoPrev10;
    private CircularImageView imgFacePhotoPrev11;
    private CircularImageView imgFacePhotoPrev12;

    /**
     * Example portrait views, loaded once in initComponent from bundled low-resolution drawables.
     */
    private PhotoView pvMan;
    private PhotoView pvWoman;
    private PhotoView pvWomanHijab;

    /**
     * The whole parsed "data" extra. processSaveFacePhoto reads user_id from it, which is why that
     * method qualifies it as this.mData: its own local mData shadows this field.
     */
    private JSONObject mData;
    /**
     * Company object, parsed a second time from the payload's data_company string. It supplies the
     * displayed name and address and the company_id sent by verifyData.
     */
    private JSONObject mDataCompany;
    /**
     * Employee object parsed from data_emp. It supplies the displayed fields and emp_id, and is
     * passed as a JSON string to FaceRegistrationActivity.
     */
    private JSONObject mDataEmp;
    /**
     * Faces the server already holds for this user. Its length compared with 12 decides whether
     * the skip layout shows and whether checkData(1) goes on. showSuccessfulSaveFacePhoto replaces
     * it with the server's reply after each upload.
     */
    private JSONArray mDataFace;

    /**
     * Request code for the write-storage request used below Android 10. A grant under this code
     * reopens the EasyImage chooser in onRequestPermissionsResult.
     */
    private static final int LEGACY_EXTERNAL_STORAGE_PERMISSION_REQUEST_CODE = 456;
    private static final String[] LEGACY_WRITE_PERMISSIONS = new String[]{WRITE_EXTERNAL_STORAGE};

    /**
     * Intent extras. initData needs them to hold a "data" string containing the JSON payload.
     */
    private Bundle mBundle;
    /**
     * Holds the data Intent of the latest onActivityResult call, whatever its request code.
     * onImagesPicked accepts or rejects a camera image depending on whether this is null.
     */
    private Intent mPickSourceIntent = null;

    private TelephonyManager mTelephonyManager;
    /**
     * Starts as an empty string. getDeviceImei or a permission reply replaces it with a device
     * identifier or the Android ID, and verifyData sends it as "imei".
     */
    private String mDeviceImei = "";
    /**
     * Request code for the separate READ_PHONE_STATE request. The first switch in
     * onRequestPermissionsResult handles this code apart from all other codes.
     */
    private static final int PERMISSIONS_REQUEST_READ_PHONE_STATE = 999;

    private TextView tvCompanyName;
    private TextView tvCompanyAddress;
    private TextView tvEmpInformation;
    private TextView tvEmpPin;
    private TextView tvEmpNik;
    private TextView tvEmpName;
    private TextView tvPositionName;
    private TextView tvLocationName;
    /**
     * Lists the returned photo files through imagesAdapter with a vertical LinearLayoutManager.
     * onPhotosReturned scrolls it to the newest entry.
     */
    protected RecyclerView recyclerView;
    /**
     * Created in initData. It stores the login flag, user data, notification settings, schedule
     * and re-login payload, and it supplies the FCM token for verifyData.
     */
    private PreferencesHelper mPreferencesHelper;

    /**
     * Created in initComponent. showProgressDialog and stopProgressDialog do nothing while it is
     * still null.
     */
    private ProgressDialog mProgressDialog;

    /**
     * The login button calls checkData(1), which needs 12 saved faces. The skip layout calls
     * checkData(2), which verifies at once; it is hidden once 12 faces are saved.
     */
    private MaterialRippleLayout btLogin;
    private LinearLayout lytSkipLogin;

    /**
     * Slot number of the last tapped tile. EasyImage results carry no slot, so onPhotosReturned
     * uses this value to place the picture. Its initial 0 matches no branch, in which case the
     * picture is only added to the list.
     */
    private int mStatePickImage = 0;
    /**
     * qr_type from the payload. initComponent fills the detail rows only for 101 and 401, and
     * verifyData sends the value back to the server.
     */
    private int mQrType;

    /**
     * Encoded picture for each slot, empty until a capture fills it. saveFacePhoto sends the
     * slot's value as "photo", and a new capture for the same slot overwrites the previous value.
     */
    private String mStrFacePhoto1 = "";
    private String mStrFacePhoto2 = "";
    private String mStrFacePhoto3 = "";
    private String mStrFacePhoto4 = "";
    private String mStrFacePhoto5 = "";
    private String mStrFacePhoto6 = "";
    private String mStrFacePhoto7 = "";
    private String mStrFacePhoto8 = "";
    private String mStrFacePhoto9 = "";
    private String mStrFacePhoto10 = "";
    private String mStrFacePhoto11 = "";
    private String mStrFacePhoto12 = "";

    /**
     * Face template for each slot. It is set only on the face-registration path, from readFromSP,
     * and stays empty otherwise; processSaveFacePhoto sends it as "template".
     */
    private String mStrFacePhotoTemplate1 = "";
    private String mStrFacePhotoTemplate2 = "";
    private String mStrFacePhotoTemplate3 = "";
    private String mStrFacePhotoTemplate4 = "";
    private String mStrFacePhotoTemplate5 = "";
    private String mStrFacePhotoTemplate6 = "";
    private String mStrFacePhotoTemplate7 = "";
    private String mStrFacePhotoTemplate8 = "";
    private String mStrFacePhotoTemplate9 = "";
    private String mStrFacePhotoTemplate10 = "";
    private String mStrFacePhotoTemplate11 = "";
    private String mStrFacePhotoTemplate12 = "";

    /**
     * The payload's app_scan_face_recognition. A value of 1 sends slot taps to
     * FaceRegistrationActivity. Any other value, including the default 0 left when parsing stops
     * early, sends them to openCameraKit.
     */
    private int mAppScanFaceRecognition = 0;

    /**
     * Each of the three example-photo sections has a toggle arrow, a hide button and an expandable
     * body, which setupToggleExamplePhoto wires in matching triples.
     */
    private Button bt_hide_example_photo_1;
    private Button bt_hide_example_photo_2;
    private Button bt_hide_example_photo_3;

    private ImageButton bt_toggle_example_photo_1;
    private ImageButton bt_toggle_example_photo_2;
    private ImageButton bt_toggle_example_photo_3;

    private View lyt_expand_example_photo_1;
    private View lyt_expand_example_photo_2;
    private View lyt_expand_example_photo_3;

    /**
     * Support action bar set up in initToolbar. Its home arrow is handled in
     * onOptionsItemSelected.
     */
    private ActionBar actionBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        activityComponent().inject(this);
        setContentView(R.layout.activity_login_verification_data);

        // Asks for the whole requiredPermissions set when any one of them is missing. The reply
        // comes back with code 1 and lands in the default branch of onRequestPermissionsResult.
        if (!hasPermissions(this, requiredPermissions)) {
            ActivityCompat.requestPermissions(this, requiredPermissions, permissionsRequestCode);
        }

        // READ_PHONE_STATE is checked on its own so the identifier can be read at once when
        // already granted. Otherwise the 999 reply either calls getDeviceImei or falls back to the
        // Android ID. Both version branches run the same check, one with the platform API
        // available from Android 6 and one with the compat helpers.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.READ_PHONE_STATE}, PERMISSIONS_REQUEST_READ_PHONE_STATE);
            } else {
                getDeviceImei();
            }
        } else {
            if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.READ_PHONE_STATE }, PERMISSIONS_REQUEST_READ_PHONE_STATE);
            } else {
                getDeviceImei();
            }
        }

        initData();
        initFirebaseRemoteConfig();
        initToolbar();
        initComponent(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Fetches remote config on every resume. The 3600-second minimum fetch interval set in
        // initFirebaseRemoteConfig lets most of these calls use cached values instead of the
        // network.
        getFirebaseRemoteConfigData();
    }

    @Override
    protected void onDestroy() {
        // Clears the EasyImage configuration set in initComponent and dismisses the progress
        // dialog before super tears the activity down.
        EasyImage.clearConfiguration(this);
        stopProgressDialog();
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keeps the returned photo files across recreation. ArrayList and File are both
        // Serializable, so the list fits in the bundle as it is.
        outState.putSerializable(PHOTOS_KEY, photos);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        Log.d(TAG, "onRequestPermissionsResult");
        Log.d(TAG, "requestCode => " + requestCode);
        Log.d(TAG, "permissions => " + permissions);
        Log.d(TAG, "grantResults => " + grantResults);

        // For 999, a grant reads the identifier and a denial falls back to the Android ID. Any
        // other code also sets the Android ID and then passes to super. For example, the bulk
        // request from onCreate replies with code 1, so mDeviceImei becomes the Android ID here
        // even if that request granted READ_PHONE_STATE; a later getDeviceImei call replaces it.
        switch (requestCode) {
            case PERMISSIONS_REQUEST_READ_PHONE_STATE:
                // An empty grantResults array, which the platform delivers when a request is
                // interrupted, counts as a denial here.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Log.d(TAG, "PERMISSIONS_REQUEST_READ_PHONE_STATE Permission Granted");
                    getDeviceImei();
                } else {
                    Log.d(TAG, "PERMISSIONS_REQUEST_READ_PHONE_STATE Permission Denied");
                    mDeviceImei = Tools.getAndroidID(VerificationDataActivity.this);
                }
                break;
            default:
                mDeviceImei = Tools.getAndroidID(VerificationDataActivity.this);
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }

        switch (requestCode) {
            // This is the only case, so other codes do nothing in this switch.
            case LEGACY_EXTERNAL_STORAGE_PERMISSION_REQUEST_CODE:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // A grant completes the chooser that openCameraKit put off. A denial leaves
                    // the tap without any picker open.
                    EasyImage.openChooserWithGallery(this, getString(R.string.pick_source), 0);
                }
        }
    }

    /**
     * Checked as one set by hasPermissions in onCreate. Install-time permissions such as INTERNET
     * and VIBRATE report granted, so only runtime ones like camera, location, phone state, audio
     * and storage can make that check fail.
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
            Manifest.permission.RECORD_AUDIO
    };

    /**
     * Request code for the bulk request. onRequestPermissionsResult has no case for it, so its
     * reply goes to the default branch.
     */
    final int permissionsRequestCode = 1;

    /**
     * Returns true below Android 6, or when context or permissions is null. Otherwise it returns
     * false at the first permission not granted, and true when all are granted. For example,
     * camera granted and location denied gives false once location is reached.
     */
    public static boolean hasPermissions(Context context, String... permissions) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && context != null && permissions != null) {
            for (String permission : permissions) {
                if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Parses the "data" extra into mData and its parts. data_company and data_emp are themselves
     * JSON strings and get parsed a second time, while data_face is read as an array directly. A
     * JSONException ends parsing at that key: a missing data_face, for example, leaves mDataFace
     * null and mAppScanFaceRecognition at 0, and resetSP is skipped.
     */
    private void initData() {
        mPreferencesHelper = new PreferencesHelper(getApplicationContext());

        mBundle = getIntent().getExtras();
        Log.d(TAG, "getExtras => " + mBundle.getString("data"));

        try {
            mData = new JSONObject(mBundle.getString("data"));
            mQrType = mData.getInt("qr_type");
            Log.d(TAG, "mData => " + mData);
            mDataCompany = new JSONObject(mData.getString("data_company"));
            mDataEmp = new JSONObject(mData.getString("data_emp"));
            mDataFace = mData.getJSONArray("data_face");
            mAppScanFaceRecognition = mData.getInt("app_scan_face_recognition");
            Log.d(TAG, "mDataCompany => " + mDataCompany);
            Log.d(TAG, "mDataEmp => " + mDataEmp);
            Log.d(TAG, "mDataFace => " + mDataFace);
            Log.d(TAG, "mDataFace length => " + mDataFace.length());
            Log.d(TAG, "mAppScanFaceRecognition => " + mAppScanFaceRecognition);
            // Empties the face-registration map only after the whole payload has parsed, so
            // readFromSP later sees only labels stored after this screen opened.
            resetSP();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * True only below Android 10 when write permission is missing. From Android 10 on it returns
     * false whatever the grant, so the chooser opens directly.
     */
    private boolean isLegacyExternalStoragePermissionRequired() {
        final boolean havePermission = ContextCompat.checkSelfPermission(this, WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.Q && !havePermission;
    }

    /**
     * The reply is handled by the second switch in onRequestPermissionsResult, which opens the
     * chooser when the permission is granted.
     */
    private void requestLegacyWriteExternalStoragePermission() {
        ActivityCompat.requestPermissions(this, LEGACY_WRITE_PERMISSIONS, LEGACY_EXTERNAL_STORAGE_PERMISSION_REQUEST_CODE);
    }

    /**
     * Binds every view, fills the company and employee rows for the qr_type, restores the returned
     * photo list and configures EasyImage. It then wires the slot, login and skip clicks and marks
     * the slots that data_face already holds. It dereferences mDataFace, mDataCompany and
     * mDataEmp, so initData must have parsed them first.
     */
    private void initComponent(Bundle savedInstanceState) {
        mProgressDialog = new DialogFactory().createProgressDialog(this, getString(R.string.loading));
        tvCompanyName = findViewById(R.id.tv_company_name);
        tvCompanyAddress = findViewById(R.id.tv_company_address);

        lytEmpPin = findViewById(R.id.lyt_emp_pin);
        lytEmpNik = findViewById(R.id.lyt_emp_nik);
        lytEmpName = findViewById(R.id.lyt_emp_name);
        lytPositionName = findViewById(R.id.lyt_position_name);
        lytLocationName = findViewById(R.id.lyt_location_name);

        tvEmpInformation = findViewById(R.id.tv_emp_information);
        tvEmpPin = findViewById(R.id.tv_emp_pin);
        tvEmpNik = findViewById(R.id.tv_emp_nik);
        tvEmpName = findViewById(R.id.tv_emp_name);
        tvPositionName = findViewById(R.id.tv_position_name);
        tvLocationName = findViewById(R.id.tv_location_name);

        lytFacePhoto1 = findViewById(R.id.lyt_face_photo_1);
        lytFacePhoto2 = findViewById(R.id.lyt_face_photo_2);
        lytFacePhoto3 = findViewById(R.id.lyt_face_photo_3);
        lytFacePhoto4 = findViewById(R.id.lyt_face_photo_4);
        lytFacePhoto5 = findViewById(R.id.lyt_face_photo_5);
        lytFacePhoto6 = findViewById(R.id.lyt_face_photo_6);
        lytFacePhoto7 = findViewById(R.id.lyt_face_photo_7);
        lytFacePhoto8 = findViewById(R.id.lyt_face_photo_8);
        lytFacePhoto9 = findViewById(R.id.lyt_face_photo_9);
        lytFacePhoto10 = findViewById(R.id.lyt_face_photo_10);
        lytFacePhoto11 = findViewById(R.id.lyt_face_photo_11);
        lytFacePhoto12 = findViewById(R.id.lyt_face_photo_12);

        imgFacePhoto1 = findViewById(R.id.img_face_photo_1);
        imgFacePhoto2 = findViewById(R.id.img_face_photo_2);
        imgFacePhoto3 = findViewById(R.id.img_face_photo_3);
        imgFacePhoto4 = findViewById(R.id.img_face_photo_4);
        imgFacePhoto5 = findViewById(R.id.img_face_photo_5);
        imgFacePhoto6 = findViewById(R.id.img_face_photo_6);
        imgFacePhoto7 = findViewById(R.id.img_face_photo_7);
        imgFacePhoto8 = findViewById(R.id.img_face_photo_8);
        imgFacePhoto9 = findViewById(R.id.img_face_photo_9);
        imgFacePhoto10 = findViewById(R.id.img_face_photo_10);
        imgFacePhoto11 = findViewById(R.id.img_face_photo_11);
        imgFacePhoto12 = findViewById(R.id.img_face_photo_12);

        lytSaveFacePhoto1 = findViewById(R.id.lyt_save_face_photo_1);
        lytSaveFacePhoto2 = findViewById(R.id.lyt_save_face_photo_2);
        lytSaveFacePhoto3 = findViewById(R.id.lyt_save_face_photo_3);
        lytSaveFacePhoto4 = findViewById(R.id.lyt_save_face_photo_4);
        lytSaveFacePhoto5 = findViewById(R.id.lyt_save_face_photo_5);
        lytSaveFacePhoto6 = findViewById(R.id.lyt_save_face_photo_6);
        lytSaveFacePhoto7 = findViewById(R.id.lyt_save_face_photo_7);
        lytSaveFacePhoto8 = findViewById(R.id.lyt_save_face_photo_8);
        lytSaveFacePhoto9 = findViewById(R.id.lyt_save_face_photo_9);
        lytSaveFacePhoto10 = findViewById(R.id.lyt_save_face_photo_10);
        lytSaveFacePhoto11 = findViewById(R.id.lyt_save_face_photo_11);
        lytSaveFacePhoto12 = findViewById(R.id.lyt_save_face_photo_12);

        lytFacePhotoPrev1 = findViewById(R.id.lyt_face_photo_prev_1);
        lytFacePhotoPrev2 = findViewById(R.id.lyt_face_photo_prev_2);
        lytFacePhotoPrev3 = findViewById(R.id.lyt_face_photo_prev_3);
        lytFacePhotoPrev4 = findViewById(R.id.lyt_face_photo_prev_4);
        lytFacePhotoPrev5 = findViewById(R.id.lyt_face_photo_prev_5);
        lytFacePhotoPrev6 = findViewById(R.id.lyt_face_photo_prev_6);
        lytFacePhotoPrev7 = findViewById(R.id.lyt_face_photo_prev_7);
        lytFacePhotoPrev8 = findViewById(R.id.lyt_face_photo_prev_8);
        lytFacePhotoPrev9 = findViewById(R.id.lyt_face_photo_prev_9);
        lytFacePhotoPrev10 = findViewById(R.id.lyt_face_photo_prev_10);
        lytFacePhotoPrev11 = findViewById(R.id.lyt_face_photo_prev_11);
        lytFacePhotoPrev12 = findViewById(R.id.lyt_face_photo_prev_12);

        imgFacePhotoPrev1 = findViewById(R.id.img_face_photo_prev_1);
        imgFacePhotoPrev2 = findViewById(R.id.img_face_photo_prev_2);
        imgFacePhotoPrev3 = findViewById(R.id.img_face_photo_prev_3);
        imgFacePhotoPrev4 = findViewById(R.id.img_face_photo_prev_4);
        imgFacePhotoPrev5 = findViewById(R.id.img_face_photo_prev_5);
        imgFacePhotoPrev6 = findViewById(R.id.img_face_photo_prev_6);
        imgFacePhotoPrev7 = findViewById(R.id.img_face_photo_prev_7);
        imgFacePhotoPrev8 = findViewById(R.id.img_face_photo_prev_8);
        imgFacePhotoPrev9 = findViewById(R.id.img_face_photo_prev_9);
        imgFacePhotoPrev10 = findViewById(R.id.img_face_photo_prev_10);
        imgFacePhotoPrev11 = findViewById(R.id.img_face_photo_prev_11);
        imgFacePhotoPrev12 = findViewById(R.id.img_face_photo_prev_12);

        pvMan = findViewById(R.id.pv_man);
        pvWoman = findViewById(R.id.pv_woman);
        pvWomanHijab = findViewById(R.id.pv_woman_hijab);

        // Loads the three example portraits. Failures are only logged, so the screen still opens
        // without them.
        try {
            Picasso.with(VerificationDataActivity.this).load(R.drawable.man_low).fit().into(pvMan);
            Picasso.with(VerificationDataActivity.this).load(R.drawable.woman_low).fit().into(pvWoman);
            Picasso.with(VerificationDataActivity.this).load(R.drawable.woman_hijab_low).fit().into(pvWomanHijab);
        } catch (Exception e) {
            e.printStackTrace();
        }

        btLogin = findViewById(R.id.bt_login);
        lytSkipLogin = findViewById(R.id.lyt_skip_login);
        // Skip is shown by default and hidden when the server already holds all 12 faces, which
        // leaves only the login button.
        lytSkipLogin.setVisibility(View.VISIBLE);

        if (mDataFace.length() == 12) {
            lytSkipLogin.setVisibility(View.GONE);
        }

        bt_toggle_example_photo_1 = findViewById(R.id.bt_toggle_example_photo_1);
        bt_hide_example_photo_1 = findViewById(R.id.bt_hide_example_photo_1);
        lyt_expand_example_photo_1 = findViewById(R.id.lyt_expand_example_photo_1);
        bt_toggle_example_photo_2 = findViewById(R.id.bt_toggle_example_photo_2);
        bt_hide_example_photo_2 = findViewById(R.id.bt_hide_example_photo_2);
        lyt_expand_example_photo_2 = findViewById(R.id.lyt_expand_example_photo_2);
        bt_toggle_example_photo_3 = findViewById(R.id.bt_toggle_example_photo_3);
        bt_hide_example_photo_3 = findViewById(R.id.bt_hide_example_photo_3);
        lyt_expand_example_photo_3 = findViewById(R.id.lyt_expand_example_photo_3);

        // 101 fills every row and 401 fills a reduced set. Any other qr_type leaves the rows as
        // the layout defines them. Within a branch, a missing key stops the remaining setText
        // calls.
        if (mQrType == 101) {
            try {
                tvCompanyName.setText(mDataCompany.getString("company_name"));
                tvCompanyAddress.setText(mDataCompany.getString("company_address"));
                tvEmpPin.setText(mDataEmp.getString("emp_pin"));
                tvEmpNik.setText(mDataEmp.getString("emp_nik"));
                tvEmpName.setText(mDataEmp.getString("emp_name"));
                tvPositionName.setText(mDataEmp.getString("position_name"));
                tvLocationName.setText(mDataEmp.getString("location_name"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (mQrType == 401) {
            // owner login: no NIK, position or location shown
            tvEmpInformation.setText(getString(R.string.owner_information));
            setLytVisible(lytEmpNik, false);
            setLytVisible(lytPositionName, false);
            setLytVisible(lytLocationName, false);
            try {
                tvCompanyName.setText(mDataCompany.getString("company_name"));
                tvCompanyAddress.setText(mDataCompany.getString("company_address"));
                tvEmpPin.setText(mDataEmp.getString("emp_pin"));
                tvEmpName.setText(mDataEmp.getString("emp_name"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // Restores the list before the adapter is created, so the adapter is built over the
        // restored files.
        if (savedInstanceState != null) {
            photos = (ArrayList<File>) savedInstanceState.getSerializable(PHOTOS_KEY);
        }

        recyclerView = findViewById(R.id.recycler_view);
        imagesAdapter = new ImagesAdapter(this, photos);

        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        // Item changes do not alter the RecyclerView's own size, so it can skip a full relayout
        // when the adapter is notified.
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(imagesAdapter);

        // Single-pick mode is what lets onPhotosReturned use only the first file. Taken and picked
        // images are also copied into the public "Zalmedor.IO" gallery folder.
        EasyImage.configuration(this)
                .setImagesFolderName("Zalmedor.IO")
                .setCopyTakenPhotosToPublicGalleryAppFolder(true)
                .setCopyPickedImagesToPublicGalleryAppFolder(true)
                .setAllowMultiplePickInGallery(false);

        // Each tile records its slot in mStatePickImage before opening capture for it. The
        // EasyImage path depends on that order because its result carries no slot. All twelve
        // tiles pass mode 1.
        lytFacePhoto1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mStatePickImage = 1;
                selectorCamera(1, 1);
            }
        });

        lytFacePhoto2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mStatePickImage = 2;
                selectorCamera(2, 1);
            }
        });

        lytFacePhoto3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mStatePickImage = 3;
                selectorCamera(3, 1);
            }
        });

        lytFacePhoto4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mStatePickImage = 4;
                selectorCamera(4, 1);
            }
        });

        lytFacePhoto5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mStatePickImage = 5;
                selectorCamera(5, 1);
            }
        });

        lytFacePhoto6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mStatePickImage = 6;
                selectorCamera(6, 1);
            }
        });

        lytFacePhoto7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mStatePickImage = 7;
                selectorCamera(7, 1);
            }
        });

        lytFacePhoto8.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mStatePickImage = 8;
                selectorCamera(8, 1);
            }
        });

        lytFacePhoto9.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mStatePickImage = 9;
                selectorCamera(9, 1);
            }
        });

        lytFacePhoto10.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mStatePickImage = 10;
                selectorCamera(10, 1);
            }
        });

        lytFacePhoto11.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mStatePickImage = 11;
                selectorCamera(11, 1);
            }
        });

        lytFacePhoto12.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mStatePickImage = 12;
                selectorCamera(12, 1);
            }
        });

        // Login requires all 12 faces saved. Skip, below, verifies with whatever has been saved so
        // far.
        btLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkData(1);
            }
        });

        lytSkipLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkData(2);
            }
        });

        // Collapses the example sections and wires their buttons. It needs the nine views bound
        // just above.
        setupToggleExamplePhoto();

        // All save rows start hidden, and a capture result reveals only the one for its slot.
        setLytVisible(lytSaveFacePhoto1, false);
        setLytVisible(lytSaveFacePhoto2, false);
        setLytVisible(lytSaveFacePhoto3, false);
        setLytVisible(lytSaveFacePhoto4, false);
        setLytVisible(lytSaveFacePhoto5, false);
        setLytVisible(lytSaveFacePhoto6, false);
        setLytVisible(lytSaveFacePhoto7, false);
        setLytVisible(lytSaveFacePhoto8, false);
        setLytVisible(lytSaveFacePhoto9, false);
        setLytVisible(lytSaveFacePhoto10, false);
        setLytVisible(lytSaveFacePhoto11, false);
        setLytVisible(lytSaveFacePhoto12, false);

        // Marks each slot the server already holds. An index_nr from 1 to 12 hides that tile and
        // save row and shows its preview, loading full_path as a circle unless it is null, empty,
        // "-" or "no-image.png". Entries with any other index_nr are passed over. For example,
        // data_face holding index_nr 3 and 7 leaves ten tiles tappable.
        try {
            for (int i = 0; i < mDataFace.length(); i++) {
                // Each element is parsed again from its string form. This local mData shadows the
                // field for the rest of the loop.
                JSONObject mData = new JSONObject(mDataFace.get(i).toString());
                Integer index_nr = mData.getInt("index_nr");
                // file_name and created_at are read but not kept. getString throws on a missing
                // key, so an entry lacking either one ends the loop through the catch below, and
                // later entries are not marked.
                mData.getString("file_name");
                String full_path = mData.getString("full_path");
                mData.getString("created_at");
                if (index_nr.equals(1)) {
                    setLytVisible(lytFacePhoto1, false);
                    setLytVisible(lytSaveFacePhoto1, false);
                    setLytVisible(lytFacePhotoPrev1, true);
                    if (full_path != null && !full_path.isEmpty() && !full_path.equals("-") && !full_path.equals("no-image.png")) {
                        Picasso.with(VerificationDataActivity.this).load(full_path).transform(new CircleTransform()).into(imgFacePhotoPrev1);
                    }
                } else if (index_nr.equals(2)) {
                    setLytVisible(lytFacePhoto2, false);
                    setLytVisible(lytSaveFacePhoto2, false);
                    setLytVisible(lytFacePhotoPrev2, true);
                    if (full_path != null && !full_path.isEmpty() && !full_path.equals("-") && !full_path.equals("no-image.png")) {
                        Picasso.with(VerificationDataActivity.this).load(full_path).transform(new CircleTransform()).into(imgFacePhotoPrev2);
                    }
                } else if (index_nr.equals(3)) {
                    setLytVisible(lytFacePhoto3, false);
                    setLytVisible(lytSaveFacePhoto3, false);
                    setLytVisible(lytFacePhotoPrev3, true);
                    if (full_path != null && !full_path.isEmpty() && !full_path.equals("-") && !full_path.equals("no-image.png")) {
                        Picasso.with(VerificationDataActivity.this).load(full_path).transform(new CircleTransform()).into(imgFacePhotoPrev3);
                    }
                } else if (index_nr.equals(4)) {
                    setLytVisible(lytFacePhoto4, false);
                    setLytVisible(lytSaveFacePhoto4, false);
                    setLytVisible(lytFacePhotoPrev4, true);
                    if (full_path != null && !full_path.isEmpty() && !full_path.equals("-") && !full_path.equals("no-image.png")) {
                        Picasso.with(VerificationDataActivity.this).load(full_path).transform(new CircleTransform()).into(imgFacePhotoPrev4);
                    }
                } else if (index_nr.equals(5)) {
                    setLytVisible(lytFacePhoto5, false);
                    setLytVisible(lytSaveFacePhoto5, false);
                    setLytVisible(lytFacePhotoPrev5, true);
                    if (full_path != null && !full_path.isEmpty() && !full_path.equals("-") && !full_path.equals("no-image.png")) {
                        Picasso.with(VerificationDataActivity.this).load(full_path).transform(new CircleTransform()).into(imgFacePhotoPrev5);
                    }
                } else if (index_nr.equals(6)) {
                    setLytVisible(lytFacePhoto6, false);
                    setLytVisible(lytSaveFacePhoto6, false);
                    setLytVisible(lytFacePhotoPrev6, true);
                    if (full_path != null && !full_path.isEmpty() && !full_path.equals("-") && !full_path.equals("no-image.png")) {
                        Picasso.with(VerificationDataActivity.this).load(full_path).transform(new CircleTransform()).into(imgFacePhotoPrev6);
                    }
                } else if (index_nr.equals(7)) {
                    setLytVisible(lytFacePhoto7, false);
                    setLytVisible(lytSaveFacePhoto7, false);
                    setLytVisible(lytFacePhotoPrev7, true);
                    if (full_path != null && !full_path.isEmpty() && !full_path.equals("-") && !full_path.equals("no-image.png")) {
                        Picasso.with(VerificationDataActivity.this).load(full_path).transform(new CircleTransform()).into(imgFacePhotoPrev7);
                    }
                } else if (index_nr.equals(8)) {
                    setLytVisible(lytFacePhoto8, false);
                    setLytVisible(lytSaveFacePhoto8, false);
                    setLytVisible(lytFacePhotoPrev8, true);
                    if (full_path != null && !full_path.isEmpty() && !full_path.equals("-") && !full_path.equals("no-image.png")) {
                        Picasso.with(VerificationDataActivity.this).load(full_path).transform(new CircleTransform()).into(imgFacePhotoPrev8);
                    }
                } else if (index_nr.equals(9)) {
                    setLytVisible(lytFacePhoto9, false);
                    setLytVisible(lytSaveFacePhoto9, false);
                    setLytVisible(lytFacePhotoPrev9, true);
                    if (full_path != null && !full_path.isEmpty() && !full_path.equals("-") && !full_path.equals("no-image.png")) {
                        Picasso.with(VerificationDataActivity.this).load(full_path).transform(new CircleTransform()).into(imgFacePhotoPrev9);
                    }
                } else if (index_nr.equals(10)) {
                    setLytVisible(lytFacePhoto10, false);
                    setLytVisible(lytSaveFacePhoto10, false);
                    setLytVisible(lytFacePhotoPrev10, true);
                    if (full_path != null && !full_path.isEmpty() && !full_path.equals("-") && !full_path.equals("no-image.png")) {
                        Picasso.with(VerificationDataActivity.this).load(full_path).transform(new CircleTransform()).into(imgFacePhotoPrev10);
                    }
                } else if (index_nr.equals(11)) {
                    setLytVisible(lytFacePhoto11, false);
                    setLytVisible(lytSaveFacePhoto11, false);
                    setLytVisible(lytFacePhotoPrev11, true);
                    if (full_path != null && !full_path.isEmpty() && !full_path.equals("-") && !full_path.equals("no-image.png")) {
                        Picasso.with(VerificationDataActivity.this).load(full_path).transform(new CircleTransform()).into(imgFacePhotoPrev11);
                    }
                } else if (index_nr.equals(12)) {
                    setLytVisible(lytFacePhoto12, false);
                    setLytVisible(lytSaveFacePhoto12, false);
                    setLytVisible(lytFacePhotoPrev12, true);
                    if (full_path != null && !full_path.isEmpty() && !full_path.equals("-") && !full_path.equals("no-image.png")) {
                        Picasso.with(VerificationDataActivity.this).load(full_path).transform(new CircleTransform()).into(imgFacePhotoPrev12);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets the toolbar as the action bar with an up arrow and a title. The arrow reaches
     * onOptionsItemSelected, which finishes the screen.
     */
    public void initToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setTitle(getString(R.string.verification_data));
        Tools.systemBarLolipop(this);
    }

    /**
     * Applies a 3600-second minimum fetch interval. The Task returned by setConfigSettingsAsync is
     * not awaited, so the setting takes effect once that task completes.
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
     * The outcome is only logged. New values matter only when Tools.checkCameraWhitelist reads the
     * config on a later capture tap. The listener is scoped to this activity, so the Tasks API
     * drops it when the activity stops.
     */
    public void getFirebaseRemoteConfigData() {
        Log.d(TAG, "getFirebaseRemoteConfigData");
        mFirebaseRemoteConfig.fetchAndActivate()
                .addOnCompleteListener(this, new OnCompleteListener<Boolean>() {
                    @Override
                    public void onComplete(@NonNull Task<Boolean> task) {
                        if (task.isSuccessful()) {
                            // The unboxed result is true when freshly fetched values were
                            // activated and false when the active values stayed the same.
                            boolean mUpdated = task.getResult();
                            Log.d(TAG, "Config params updated: " + mUpdated);
                            Log.d(TAG, "Fetch and activate succeeded");
                        } else {
                            Log.d(TAG, "Fetch failed");
                        }
                    }
                });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Routes a slot tap by the payload flag: 1 opens face registration and any other value goes to
     * openCameraKit. The slot number and mode are passed along unchanged.
     */
    private void selectorCamera(int order, int mode) {
        if (mAppScanFaceRecognition == 1) {
            openFaceRegistration(order, mode);
        } else {
            openCameraKit(order, mode);
        }
    }

    /**
     * Starts the three example sections collapsed. Each section's toggle arrow and hide button
     * both call toggleSectionExamplePhoto with the same arrow and body, so the arrow's state
     * decides expand or collapse for both buttons.
     */
    private void setupToggleExamplePhoto() {

        ViewAnimation.collapse(lyt_expand_example_photo_1);
        ViewAnimation.collapse(lyt_expand_example_photo_2);
        ViewAnimation.collapse(lyt_expand_example_photo_3);


        bt_toggle_example_photo_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleSectionExamplePhoto(bt_toggle_example_photo_1, lyt_expand_example_photo_1);
            }
        });

        bt_hide_example_photo_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleSectionExamplePhoto(bt_toggle_example_photo_1, lyt_expand_example_photo_1);
            }
        });


        bt_toggle_example_photo_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleSectionExamplePhoto(bt_toggle_example_photo_2, lyt_expand_example_photo_2);
            }
        });

        bt_hide_example_photo_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleSectionExamplePhoto(bt_toggle_example_photo_2, lyt_expand_example_photo_2);
            }
        });


        bt_toggle_example_photo_3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleSectionExamplePhoto(bt_toggle_example_photo_3, lyt_expand_example_photo_3);
            }
        });

        bt_hide_example_photo_3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleSectionExamplePhoto(bt_toggle_example_photo_3, lyt_expand_example_photo_3);
            }
        });
    }

    /**
     * Tools.toggleArrow flips the arrow on bt and returns the resulting state. True expands lyt
     * and false collapses it.
     */
    private void toggleSectionExamplePhoto(View bt, final View lyt) {
        boolean show = Tools.toggleArrow(bt);
        if (show) {
            ViewAnimation.expand(lyt);
        } else {
            ViewAnimation.collapse(lyt);
        }
    }

    /**
     * Handles camera images accepted from EasyImage. Every returned file is appended to photos,
     * but only the first file is decoded through SamplingAndRotationBitmap and placed in the slot
     * named by mStatePickImage, so returnedPhotos must hold at least one file. An IOException
     * while decoding leaves the slot unchanged, though the files remain in the list.
     */
    private void onPhotosReturned(List<File> returnedPhotos) {
        photos.addAll(returnedPhotos);
        imagesAdapter.notifyDataSetChanged();
        // Scrolls to the last index, size minus one. With three photos in the list it shows
        // position 2.
        recyclerView.scrollToPosition(photos.size() - 1);
        File mFile = new File(returnedPhotos.get(0).getPath());
        Uri mUri = Uri.fromFile(mFile);
        try {
            Bitmap imageRotate = SamplingAndRotationBitmap.handleSamplingAndRotationBitmap(VerificationDataActivity.this, mUri);
            // Unlike the activity-result paths, this path sets the decoded bitmap directly instead
            // of loading a 100x100 Picasso circle, and it encodes with encodeImage rather than
            // encodeImageCustom.
            if (mStatePickImage == 1) {
                imgFacePhoto1.setImageBitmap(imageRotate);
                imgFacePhotoPrev1.setImageBitmap(imageRotate);
                imgFacePhoto1.setBorderColor(getResources().getColor(R.color.colorPrimary));
                mStrFacePhoto1 = Tools.encodeImage(imageRotate);
                setLytVisible(lytSaveFacePhoto1, true);
            } else if (mStatePickImage == 2) {
                imgFacePhoto2.setImageBitmap(imageRotate);
                imgFacePhotoPrev2.setImageBitmap(imageRotate);
                imgFacePhoto2.setBorderColor(getResources().getColor(R.color.colorPrimary));
                mStrFacePhoto2 = Tools.encodeImage(imageRotate);
                setLytVisible(lytSaveFacePhoto2, true);
            } else if (mStatePickImage == 3) {
                imgFacePhoto3.setImageBitmap(imageRotate);
                imgFacePhotoPrev3.setImageBitmap(imageRotate);
                imgFacePhoto3.setBorderColor(getResources().getColor(R.color.colorPrimary));
                mStrFacePhoto3 = Tools.encodeImage(imageRotate);
                setLytVisible(lytSaveFacePhoto3, true);
            } else if (mStatePickImage == 4) {
                imgFacePhoto4.setImageBitmap(imageRotate);
                imgFacePhotoPrev4.setImageBitmap(imageRotate);
                imgFacePhoto4.setBorderColor(getResources().getColor(R.color.colorPrimary));
                mStrFacePhoto4 = Tools.encodeImage(imageRotate);
                setLytVisible(lytSaveFacePhoto4, true);
            } else if (mStatePickImage == 5) {
                imgFacePhoto5.setImageBitmap(imageRotate);
                imgFacePhotoPrev5.setImageBitmap(imageRotate);
                imgFacePhoto5.setBorderColor(getResources().getColor(R.color.colorPrimary));
                mStrFacePhoto5 = Tools.encodeImage(imageRotate);
                setLytVisible(lytSaveFacePhoto5, true);
            } else if (mStatePickImage == 6) {
                imgFacePhoto6.setImageBitmap(imageRotate);
                imgFacePhotoPrev6.setImageBitmap(imageRotate);
                imgFacePhoto6.setBorderColor(getResources().getColor(R.color.colorPrimary));
                mStrFacePhoto6 = Tools.encodeImage(imageRotate);
                setLytVisible(lytSaveFacePhoto6, true);
            } else if (mStatePickImage == 7) {
                imgFacePhoto7.setImageBitmap(imageRotate);
                imgFacePhotoPrev7.setImageBitmap(imageRotate);
                imgFacePhoto7.setBorderColor(getResources().getColor(R.color.colorPrimary));
                mStrFacePhoto7 = Tools.encodeImage(imageRotate);
                setLytVisible(lytSaveFacePhoto7, true);
            } else if (mStatePickImage == 8) {
                imgFacePhoto8.setImageBitmap(imageRotate);
                imgFacePhotoPrev8.setImageBitmap(imageRotate);
                imgFacePhoto8.setBorderColor(getResources().getColor(R.color.colorPrimary));
                mStrFacePhoto8 = Tools.encodeImage(imageRotate);
                setLytVisible(lytSaveFacePhoto8, true);
            } else if (mStatePickImage == 9) {
                imgFacePhoto9.setImageBitmap(imageRotate);
                imgFacePhotoPrev9.setImageBitmap(imageRotate);
                imgFacePhoto9.setBorderColor(getResources().getColor(R.color.colorPrimary));
                mStrFacePhoto9 = Tools.encodeImage(imageRotate);
                setLytVisible(lytSaveFacePhoto9, true);
            } else if (mStatePickImage == 10) {
                imgFacePhoto10.setImageBitmap(imageRotate);
                imgFacePhotoPrev10.setImageBitmap(imageRotate);
                imgFacePhoto10.setBorderColor(getResources().getColor(R.color.colorPrimary));
                mStrFacePhoto10 = Tools.encodeImage(imageRotate);
                setLytVisible(lytSaveFacePhoto10, true);
            } else if (mStatePickImage == 11) {
                imgFacePhoto11.setImageBitmap(imageRotate);
                imgFacePhotoPrev11.setImageBitmap(imageRotate);
                imgFacePhoto11.setBorderColor(getResources().getColor(R.color.colorPrimary));
                mStrFacePhoto11 = Tools.encodeImage(imageRotate);
                setLytVisible(lytSaveFacePhoto11, true);
            } else if (mStatePickImage == 12) {
                imgFacePhoto12.setImageBitmap(imageRotate);
                imgFacePhotoPrev12.setImageBitmap(imageRotate);
                imgFacePhoto12.setBorderColor(getResources().getColor(R.color.colorPrimary));
                mStrFacePhoto12 = Tools.encodeImage(imageRotate);
                setLytVisible(lytSaveFacePhoto12, true);
            }
        } catch (IOException e) {
            e.printStackTrace();
            Log.d(TAG, "printStackTrace => " + e.toString());
        }
    }

    /**
     * The remote-config whitelist decides the path. True opens the EasyImage chooser, whose
     * gallery picks are later rejected. False opens CameraKit with the slot number, which comes
     * back as the "act" extra.
     */
    private void openCameraKit(int order, int mode) {
        boolean isOpenCamera = Tools.checkCameraWhitelist(mFirebaseRemoteConfig);
        Log.d(TAG, "open camera check => " + isOpenCamera);
        if (isOpenCamera == true) {
            Log.d(TAG, "open EasyImage");
            // Below Android 10 without write permission, the chooser waits until the 456 request
            // is granted; from Android 10 on it opens at once. The final argument 0 is the type
            // value EasyImage hands back to onImagesPicked.
            if (isLegacyExternalStoragePermissionRequired()) {
                requestLegacyWriteExternalStoragePermission();
            } else {
                EasyImage.openChooserWithGallery(this, getString(R.string.pick_source), 0);
            }
        } else {
            Log.d(TAG, "open CameraKit");
            // The slot and mode travel to CamerakitActivity, and its result arrives under
            // CAMERAKIT_REQUEST.
            CamerakitActivity.navigate(this, CAMERAKIT_REQUEST, order, mode);
        }
    }

    /**
     * mode is not forwarded; a fixed 1 goes in its place, together with the slot number and the
     * employee JSON string. The result arrives under FACE_REGISTRATION_REQUEST with the extras
     * order, uriFace and labelFace.
     */
    private void openFaceRegistration(int order, int mode) {
        FaceRegistrationActivity.navigate(this, FACE_REGISTRATION_REQUEST, 1, order, mDataEmp.toString());
    }

    /**
     * Writes the Gson form of an empty map, "{}", under "map" in the private
     * HashMapFaceRegistration preferences. apply writes to disk in the background, but reads in
     * this process see the new value at once.
     */
    private void resetSP() {
        HashMap<String, String> testMap = new HashMap<String, String>();
        String jsonData = new Gson().toJson(testMap);
        SharedPreferences sharedPreference = this.getSharedPreferences("HashMapFaceRegistration", MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreference.edit();
        editor.putString("map", jsonData);
        editor.apply();
    }

    /**
     * Reads the map JSON from HashMapFaceRegistration, defaulting to "{}", and returns the object
     * stored under label as a string. A missing label, a non-object value or unparsable JSON
     * yields an empty string. For example, map {"a":{"k":1}} with label "a" returns {"k":1}, and
     * label "b" returns an empty string. jsonObject1 only feeds the log.
     */
    private String readFromSP(String label) {

        SharedPreferences sharedPreference = this.getSharedPreferences("HashMapFaceRegistration", MODE_PRIVATE);
        String defValue = new Gson().toJson(new HashMap<String, String>());
        String json = sharedPreference.getString("map", defValue);
        Log.d(TAG, "Output JSON => " + json);

        String myJsonMapped = "";
        JSONObject jsonObject1 = new JSONObject();
        try {
            JSONObject jsonObject = new JSONObject(json);
            try {
                jsonObject1.put(label, jsonObject.getJSONObject(label));
                myJsonMapped = jsonObject.getJSONObject(label).toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            Log.d(TAG, "jsonObject " + label + " => " + jsonObject1);
            Log.d(TAG, "selected " + label + " => " + myJsonMapped);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return myJsonMapped;
    }

    /**
     * Every call runs three stages in order: the CameraKit block, the face-registration block,
     * then EasyImage's handler, which receives every result. The first two stages need RESULT_OK
     * and their own request code. mPickSourceIntent is set just before EasyImage runs.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == CAMERAKIT_REQUEST) {
            if (resultCode == RESULT_OK) {
                String act = data.getStringExtra("act");
                // openCameraKit passes the slot as "act". Slots outside 1 to 12 change no slot.
                int order = Integer.parseInt(act);
                Log.d(TAG, "CAMERAKIT_REQUEST resultCode act => " + act);
                Log.d(TAG, "CAMERAKIT_REQUEST resultCode order => " + order);
                // Image bytes come from ResultHolder, not from the Intent. A null result leaves
                // every slot unchanged.
                byte[] result = ResultHolder.getImage();
                if (result != null) {
                    Bitmap mBitmapAfterCrop;
                    try {
                        // The bytes are sampled to a bitmap and written out to obtain a Uri. That
                        // Uri then feeds both the rotation-corrected bitmap that gets encoded and
                        // the two 100x100 circular Picasso loads.
                        mBitmapAfterCrop = Tools.getSampledBitmap(result);
                        Uri mUri = Tools.getImageUri(getApplicationContext(), mBitmapAfterCrop);
                        Log.d(TAG, "getImageUri => " + mUri);
                        try {
                            Bitmap imageRotate = SamplingAndRotationBitmap.handleSamplingAndRotationBitmap(VerificationDataActivity.this, mUri);
                            if (order == 1) {
                                // The tile and preview both get the new picture and the tile gets
                                // a colorPrimary border. The encoded string replaces the slot's
                                // value and the save row appears. Each numbered branch repeats
                                // these steps for its own slot.
                                Picasso.with(VerificationDataActivity.this).load(mUri).resize(100, 100).transform(new CircleTransform()).into(imgFacePhoto1);
                                Picasso.with(VerificationDataActivity.this).load(mUri).resize(100, 100).transform(new CircleTransform()).into(imgFacePhotoPrev1);
                                imgFacePhoto1.setBorderColor(getResources().getColor(R.color.colorPrimary));
                                mStrFacePhoto1 = Tools.encodeImage(imageRotate);
                                setLytVisible(lytSaveFacePhoto1, true);
                            } else if (order == 2) {
                                Picasso.with(VerificationDataActivity.this).load(mUri).resize(100, 100).transform(new CircleTransform()).into(imgFacePhoto2);
                                Picasso.with(VerificationDataActivity.this).load(mUri).resize(100, 100).transform(new CircleTransform()).into(imgFacePhotoPrev2);
                                imgFacePhoto2.setBorderColor(getResources().getColor(R.color.colorPrimary));
                                mStrFacePhoto2 = Tools.encodeImage(imageRotate);
                                setLytVisible(lytSaveFacePhoto2, true);
                            } else if (order == 3) {
                                Picasso.with(VerificationDataActivity.this).load(mUri).resize(100, 100).transform(new CircleTransform()).into(imgFacePhoto3);
                                Picasso.with(VerificationDataActivity.this).load(mUri).resize(100, 100).transform(new CircleTransform()).into(imgFacePhotoPrev3);
                                imgFacePhoto3.setBorderColor(getResources().getColor(R.color.colorPrimary));
                                mStrFacePhoto3 = Tools.encodeImage(imageRotate);
                                setLytVisible(lytSaveFacePhoto3, true);
                            } else if (order == 4) {
                                Picasso.with(VerificationDataActivity.this).load(mUri).resize(100, 100).transform(new CircleTransform()).into(imgFacePhoto4);
                                Picasso.with(VerificationDataActivity.this).load(mUri).resize(100, 100).transform(new CircleTransform()).into(imgFacePhotoPrev4);
                                imgFacePhoto4.setBorderColor(getResources().getColor(R.color.colorPrimary));
                                mStrFacePhoto4 = Tools.encodeImage(imageRotate);
                                setLytVisible(lytSaveFacePhoto4, true);
                            } else if (order == 5) {
                                Picasso.with(VerificationDataActivity.this).load(mUri).resize(100, 100).transform(new CircleTransform()).into(imgFacePhoto5);
                                Picasso.with(VerificationDataActivity.this).load(mUri).resize(100, 100).transform(new CircleTransform()).into(imgFacePhotoPrev5);
                                imgFacePhoto5.setBorderColor(getResources().getColor(R.color.colorPrimary));
                                mStrFacePhoto5 = Tools.encodeImage(imageRotate);
                                setLytVisible(lytSaveFacePhoto5, true);
                            } else if (order == 6) {
                                Picasso.with(VerificationDataActivity.this).load(mUri).resize(100, 100).transform(new CircleTransform()).into(imgFacePhoto6);
                                Picasso.with(VerificationDataActivity.this).load(mUri).resize(100, 100).transform(new CircleTransform()).into(imgFacePhotoPrev6);
                                imgFacePhoto6.setBorderColor(getResources().getColor(R.color.colorPrimary));
                                mStrFacePhoto6 = Tools.encodeImage(imageRotate);
                                setLytVisible(lytSaveFacePhoto6, true);
                            } else if (order == 7) {
                                Picasso.with(VerificationDataActivity.this).load(mUri).resize(100, 100).transform(new CircleTransform()).into(imgFacePhoto7);
                                Picasso.with(VerificationDataActivity.this).load(mUri).resize(100, 100).transform(new CircleTransform()).into(imgFacePhotoPrev7);
                                imgFacePhoto7.setBorderColor(getResources().getColor(R.color.colorPrimary));
                                mStrFacePhoto7 = Tools.encodeImage(imageRotate);
                                setLytVisible(lytSaveFacePhoto7, true);
                            } else if (order == 8) {
                                Picasso.with(VerificationDataActivity.this).load(mUri).resize(100, 100).transform(new CircleTransform()).into(imgFacePhoto8);
                                Picasso.with(VerificationDataActivity.this).load(mUri).resize(100, 100).transform(new CircleTransform()).into(imgFacePhotoPrev8);
                                imgFacePhoto8.setBorderColor(getResources().getColor(R.color.colorPrimary));
                                mStrFacePhoto8 = Tools.encodeImage(imageRotate);
                                setLytVisible(lytSaveFacePhoto8, true);
                            } else if (order == 9) {
                                Picasso.with(VerificationDataActivity.this).load(mUri).resize(100, 100).transform(new CircleTransform()).into(imgFacePhoto9);
                                Picasso.with(VerificationDataActivity.this).load(mUri).resize(100, 100).transform(new CircleTransform()).into(imgFacePhotoPrev9);
                                imgFacePhoto9.setBorderColor(getResources().getColor(R.color.colorPrimary));
                                mStrFacePhoto9 = Tools.encodeImage(imageRotate);
                                setLytVisible(lytSaveFacePhoto9, true);
                            } else if (order == 10) {
                                Picasso.with(VerificationDataActivity.this).load(mUri).resize(100, 100).transform(new CircleTransform()).into(imgFacePhoto10);
                                Picasso.with(VerificationDataActivity.this).load(mUri).resize(100, 100).transform(new CircleTransform()).into(imgFacePhotoPrev10);
                                imgFacePhoto10.setBorderColor(getResources().getColor(R.color.colorPrimary));
                                mStrFacePhoto10 = Tools.encodeImage(imageRotate);
                                setLytVisible(lytSaveFacePhoto10, true);
                            } else if (order == 11) {
                                Picasso.with(VerificationDataActivity.this).load(mUri).resize(100, 100).transform(new CircleTransform()).into(imgFacePhoto11);
                                Picasso.with(VerificationDataActivity.this).load(mUri).resize(100, 100).transform(new CircleTransform()).into(imgFacePhotoPrev11);
                                imgFacePhoto11.setBorderColor(getResources().getColor(R.color.colorPrimary));
                                mStrFacePhoto11 = Tools.encodeImage(imageRotate);
                                setLytVisible(lytSaveFacePhoto11, true);
                            } else if (order == 12) {
                                Picasso.with(VerificationDataActivity.this).load(mUri).resize(100, 100).transform(new CircleTransform()).into(imgFacePhoto12);
                                Picasso.with(VerificationDataActivity.this).load(mUri).resize(100, 100).transform(new CircleTransform()).into(imgFacePhotoPrev12);
                                imgFacePhoto12.setBorderColor(getResources().getColor(R.color.colorPrimary));
                                mStrFacePhoto12 = Tools.encodeImage(imageRotate);
                                setLytVisible(lytSaveFacePhoto12, true);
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

        if (requestCode == FACE_REGISTRATION_REQUEST) {
            if (resultCode == RESULT_OK) {
                Log.d(TAG, "FACE_REGISTRATION_REQUEST");
                // order defaults to 1 when the extra is missing, so such a result fills slot 1.
                int order = data.getIntExtra("order", 1);
                String uriFace = data.getStringExtra("uriFace");
                String labelFace = data.getStringExtra("labelFace");
                Log.d(TAG, "order => " + order);
                Log.d(TAG, "uriFace => " + uriFace);
                Log.d(TAG, "labelFace => " + labelFace);
                Uri mUri = Uri.parse(uriFace);
                Log.d(TAG, "uri => " + mUri);
                try {
                    // Decoded the same way as on the CameraKit path, but the picture is encoded
                    // with encodeImageCustom. The slot's template comes from
                    // readFromSP(labelFace), so an unknown label leaves the template empty.
                    Bitmap imageRotate = SamplingAndRotationBitmap.handleSamplingAndRotationBitmap(VerificationDataActivity.this, mUri);
                    if (order == 1) {
                        Picasso.with(VerificationDataActivity.this).load(mUri).resize(100, 100).transform(new CircleTransform()).into(imgFacePhoto1);
                        Picasso.with(VerificationDataActivity.this).load(mUri).resize(100, 100).transform(new CircleTransform()).into(imgFacePhotoPrev1);
                        imgFacePhoto1.setBorderColor(getResources().getColor(R.color.colorPrimary));
                        mStrFacePhoto1 = Tools.encodeImageCustom(imageRotate, 500, 100);
                        mStrFacePhotoTemplate1 = readFromSP(labelFace);
                        setLytVisible(lytSaveFacePhoto1, true);
                    } else if (order == 2) {
                        Picasso.with(VerificationDataActivity.this).load(mUri).resize(100, 100).transform(new CircleTransform()).into(imgFacePhoto2);
                        Picasso.with(VerificationDataActivity.this).load(mUri).resize(100, 100).transform(new CircleTransform()).into(imgFacePhotoPrev2);
                        imgFacePhoto2.setBorderColor(getResources().getColor(R.color.colorPrimary));
                        mStrFacePhoto2 = Tools.encodeImageCustom(imageRotate, 500, 100);
                        mStrFacePhotoTemplate2 = readFromSP(labelFace);
                        setLytVisible(lytSaveFacePhoto2, true);
                    } else if (order == 3) {
                        Picasso.with(VerificationDataActivity.this).load(mUri).resize(100, 100).transform(new CircleTransform()).into(imgFacePhoto3);
                        Picasso.with(VerificationDataActivity.this).load(mUri).resize(100, 100).transform(new CircleTransform()).into(imgFacePhotoPrev3);
                        imgFacePhoto3.setBorderColor(getResources().getColor(R.color.colorPrimary));
                        mStrFacePhoto3 = Tools.encodeImageCustom(imageRotate, 500, 100);
                        mStrFacePhotoTemplate3 = readFromSP(labelFace);
                        setLytVisible(lytSaveFacePhoto3, true);
                    } else if (order == 4) {
                        Picasso.with(VerificationDataActivity.this).load(mUri).resize(100, 100).transform(new CircleTransform()).into(imgFacePhoto4);
                        Picasso.with(VerificationDataActivity.this).load(mUri).resize(100, 100).transform(new CircleTransform()).into(imgFacePhotoPrev4);
                        imgFacePhoto4.setBorderColor(getResources().getColor(R.color.colorPrimary));
                        mStrFacePhoto4 = Tools.encodeImageCustom(imageRotate, 500, 100);
                        mStrFacePhotoTemplate4 = readFromSP(labelFace);
                        setLytVisible(lytSaveFacePhoto4, true);
                    } else if (order == 5) {
                        Picasso.with(VerificationDataActivity.this).load(mUri).resize(100, 100).transform(new CircleTransform()).into(imgFacePhoto5);
                        Picasso.with(VerificationDataActivity.this).load(mUri).resize(100, 100).transform(new CircleTransform()).into(imgFacePhotoPrev5);
                        imgFacePhoto5.setBorderColor(getResources().getColor(R.color.colorPrimary));
                        mStrFacePhoto5 = Tools.encodeImageCustom(imageRotate, 500, 100);
                        mStrFacePhotoTemplate5 = readFromSP(labelFace);
                        setLytVisible(lytSaveFacePhoto5, true);
                    } else if (order == 6) {
                        Picasso.with(VerificationDataActivity.this).load(mUri).resize(100, 100).transform(new CircleTransform()).into(imgFacePhoto6);
                        Picasso.with(VerificationDataActivity.this).load(mUri).resize(100, 100).transform(new CircleTransform()).into(imgFacePhotoPrev6);
                        imgFacePhoto6.setBorderColor(getResources().getColor(R.color.colorPrimary));
                        mStrFacePhoto6 = Tools.encodeImageCustom(imageRotate, 500, 100);
                        mStrFacePhotoTemplate6 = readFromSP(labelFace);
                        setLytVisible(lytSaveFacePhoto6, true);
                    } else if (order == 7) {
                        Picasso.with(VerificationDataActivity.this).load(mUri).resize(100, 100).transform(new CircleTransform()).into(imgFacePhoto7);
                        Picasso.with(VerificationDataActivity.this).load(mUri).resize(100, 100).transform(new CircleTransform()).into(imgFacePhotoPrev7);
                        imgFacePhoto7.setBorderColor(getResources().getColor(R.color.colorPrimary));
                        mStrFacePhoto7 = Tools.encodeImageCustom(imageRotate, 500, 100);
                        mStrFacePhotoTemplate7 = readFromSP(labelFace);
                        setLytVisible(lytSaveFacePhoto7, true);
                    } else if (order == 8) {
                        Picasso.with(VerificationDataActivity.this).load(mUri).resize(100, 100).transform(new CircleTransform()).into(imgFacePhoto8);
                        Picasso.with(VerificationDataActivity.this).load(mUri).resize(100, 100).transform(new CircleTransform()).into(imgFacePhotoPrev8);
                        imgFacePhoto8.setBorderColor(getResources().getColor(R.color.colorPrimary));
                        mStrFacePhoto8 = Tools.encodeImageCustom(imageRotate, 500, 100);
                        mStrFacePhotoTemplate8 = readFromSP(labelFace);
                        setLytVisible(lytSaveFacePhoto8, true);
                    } else if (order == 9) {
                        Picasso.with(VerificationDataActivity.this).load(mUri).resize(100, 100).transform(new CircleTransform()).into(imgFacePhoto9);
                        Picasso.with(VerificationDataActivity.this).load(mUri).resize(100, 100).transform(new CircleTransform()).into(imgFacePhotoPrev9);
                        imgFacePhoto9.setBorderColor(getResources().getColor(R.color.colorPrimary));
                        mStrFacePhoto9 = Tools.encodeImageCustom(imageRotate, 500, 100);
                        mStrFacePhotoTemplate9 = readFromSP(labelFace);
                        setLytVisible(lytSaveFacePhoto9, true);
                    } else if (order == 10) {
                        Picasso.with(VerificationDataActivity.this).load(mUri).resize(100, 100).transform(new CircleTransform()).into(imgFacePhoto10);
                        Picasso.with(VerificationDataActivity.this).load(mUri).resize(100, 100).transform(new CircleTransform()).into(imgFacePhotoPrev10);
                        imgFacePhoto10.setBorderColor(getResources().getColor(R.color.colorPrimary));
                        mStrFacePhoto10 = Tools.encodeImageCustom(imageRotate, 500, 100);
                        mStrFacePhotoTemplate10 = readFromSP(labelFace);
                        setLytVisible(lytSaveFacePhoto10, true);
                    } else if (order == 11) {
                        Picasso.with(VerificationDataActivity.this).load(mUri).resize(100, 100).transform(new CircleTransform()).into(imgFacePhoto11);
                        Picasso.with(VerificationDataActivity.this).load(mUri).resize(100, 100).transform(new CircleTransform()).into(imgFacePhotoPrev11);
                        imgFacePhoto11.setBorderColor(getResources().getColor(R.color.colorPrimary));
                        mStrFacePhoto11 = Tools.encodeImageCustom(imageRotate, 500, 100);
                        mStrFacePhotoTemplate11 = readFromSP(labelFace);
                        setLytVisible(lytSaveFacePhoto11, true);
                    } else if (order == 12) {
                        Picasso.with(VerificationDataActivity.this).load(mUri).resize(100, 100).transform(new CircleTransform()).into(imgFacePhoto12);
                        Picasso.with(VerificationDataActivity.this).load(mUri).resize(100, 100).transform(new CircleTransform()).into(imgFacePhotoPrev12);
                        imgFacePhoto12.setBorderColor(getResources().getColor(R.color.colorPrimary));
                        mStrFacePhoto12 = Tools.encodeImageCustom(imageRotate, 500, 100);
                        mStrFacePhotoTemplate12 = readFromSP(labelFace);
                        setLytVisible(lytSaveFacePhoto12, true);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    Log.d(TAG, "IOException printStackTrace => " + e.toString());
                }
            }
        }

        // Stored for every result, whatever its request code, before EasyImage handles it.
        // onImagesPicked rejects a camera image when this is non-null and accepts it when the
        // result came back without a data Intent.
        mPickSourceIntent = data;

        Log.d(TAG, "requestCode => " + requestCode);
        Log.d(TAG, "resultCode => " + resultCode);
        Log.d(TAG, "data => " + data);
        Log.d(TAG, "mPickSourceIntent => " + mPickSourceIntent);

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
                if (source.toString().equals("CAMERA") || source.toString().equals("CAMERA_IMAGE")) {
                    // For example, a camera capture that returns a non-null data Intent gets the
                    // warning, while one that returns null data is accepted and goes to the slot
                    // held in mStatePickImage.
                    if (mPickSourceIntent != null) {
                        AlerterHelper.showWarning(VerificationDataActivity.this, getString(R.string.pick_from_camera_only));
                    } else {
                        onPhotosReturned(imageFiles);
                    }
                } else {
                    AlerterHelper.showWarning(VerificationDataActivity.this, getString(R.string.pick_from_camera_only));
                }
            }

            @Override
            public void onCanceled(EasyImage.ImageSource source, int type) {
                // Remove the taken photo if it was canceled
                if (source == EasyImage.ImageSource.CAMERA_IMAGE) {
                    File photoFile = EasyImage.lastlyTakenButCanceledPhoto(VerificationDataActivity.this);
                    // Null when no capture was left pending, in which case nothing is deleted.
                    if (photoFile != null) {
                        photoFile.delete();
                    }
                }
            }
        });
    }

    /**
     * Dismisses the dialog only when it is showing and only while the activity is not finishing.
     */
    public void stopProgressDialog() {
        if (mProgressDialog != null) {
            if (mProgressDialog.isShowing() && !isFinishing()) {
                mProgressDialog.dismiss();
            }
        }
    }

    public void showProgressDialog() {
        if (mProgressDialog != null) {
            mProgressDialog.show();
        }
    }

    /**
     * Maps an error code to a message through the application instance, shows it and stops the
     * spinner. Every failure path of the upload and of verification ends here.
     */
    public void showError(String errorCode) {
        ZalmedorApplication mZalmedorApplication = ZalmedorApplication.getInstance();
        String getMessageParser = mZalmedorApplication.getMessage(errorCode);
        AlerterHelper.showError(this, getMessageParser);
        stopProgressDialog();
    }

    /**
     * Stores the login flag and the reply's "data" object, resets the notification settings,
     * stores "schedule" when present, then finishes and restarts the task at SplashActivity. A
     * reply without a "data" object throws before anything is stored and shows the IO_APK_2 error
     * instead.
     */
    public void showSuccessfulVerifyData(JSONObject response) {
        stopProgressDialog();
        try {
            JSONObject mDataUser = response.getJSONObject("data");
            mPreferencesHelper.setLogin(true);
            mPreferencesHelper.setDataUser(mDataUser.toString());

            // Every key, EH1 to EH7 included, is set to "on". This overwrites any notification
            // settings stored earlier.
            JSONObject mNotificationSound = new JSONObject();
            mNotificationSound.put("status", "on");
            mNotificationSound.put("tone", "on");
            mNotificationSound.put("vibrate", "on");
            mNotificationSound.put("light", "on");
            mNotificationSound.put("EH1", "on");
            mNotificationSound.put("EH2", "on");
            mNotificationSound.put("EH3", "on");
            mNotificationSound.put("EH4", "on");
            mNotificationSound.put("EH5", "on");
            mNotificationSound.put("EH6", "on");
            mNotificationSound.put("EH7", "on");
            mPreferencesHelper.setNotificationSound(mNotificationSound.toString());

            if (response.has("schedule")) {
                JSONObject mSchedule = response.getJSONObject("schedule");
                mPreferencesHelper.setSchedule(mSchedule.toString());
            }
            // finish runs before the restart. makeRestartActivityTask clears the task and starts
            // SplashActivity as its root, so back cannot return to this screen.
            finish();
            Intent mainActivity = new Intent(VerificationDataActivity.this, SplashActivity.class);
            startActivity(Intent.makeRestartActivityTask(mainActivity.getComponent()));
        } catch (JSONException e) {
            showError("IO_APK_2");
        }
    }

    /**
     * Replaces mDataFace with the server's "data" array, so the count of 12 follows the server,
     * then hides two layouts and shows the preview. saveFacePhoto passes the tile, the save row
     * and the preview in that order, whatever the parameter names say. Reaching 12 faces hides
     * skip. A reply without a "data" array changes nothing.
     */
    public void showSuccessfulSaveFacePhoto(JSONObject response, LinearLayout lytSaveFacePhoto, LinearLayout lytSaveBtFacePhoto, LinearLayout lytPrev) {
        stopProgressDialog();
        try {
            mDataFace = response.getJSONArray("data");
            Log.d(TAG, "mDataFace => " + mDataFace);
            Log.d(TAG, "mDataFace length => " + mDataFace.length());
            setLytVisible(lytSaveFacePhoto, false);
            setLytVisible(lytSaveBtFacePhoto, false);
            setLytVisible(lytPrev, true);
            if (mDataFace.length() == 12) {
                lytSkipLogin.setVisibility(View.GONE);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the upload payload of user_id, index_nr, photo, source 1 and template, encodes it
     * with Fin.encodeData and posts it to login/upload_face_photo. If user_id is missing, the
     * JSONException stops the puts at the first key and an empty payload is still encoded and
     * sent. Success goes to showSuccessfulSaveFacePhoto; a false success flag or any failure goes
     * to showError.
     */
    public void processSaveFacePhoto(int index_nr, String strPhoto, String strPhotoTemplate, LinearLayout lytSaveFacePhoto, LinearLayout lytSaveBtFacePhoto, LinearLayout lytPrev) {
        JSONObject mData = new JSONObject();
        try {
            mData.put("user_id", this.mData.getInt("user_id"));
            mData.put("index_nr", index_nr);
            mData.put("photo", strPhoto);
            mData.put("source", 1);
            mData.put("template", strPhotoTemplate);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.d(TAG, "data original => " + mData.length() + " fields");
        final String dataEncoded = Fin.encodeData(mData.toString());
        Log.d(TAG, "data encoded => length " + dataEncoded.length());
        // The dialog shown here is stopped on every outcome, either by showSuccessfulSaveFacePhoto
        // or by showError.
        showProgressDialog();
        AndroidNetworking.post(Fin.ENDPOINT_API + "login/upload_face_photo")
                .addStringBody(dataEncoded)
                .setTag("loginUploadFacePhoto")
                .setPriority(Priority.HIGH)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d(TAG, "response => " + response.toString());
                        try {
                            // getBoolean throws when "success" is missing or not a boolean, and
                            // the catch reports that as a parse error.
                            Boolean success = response.getBoolean("success");
                            if (success) {
                                showSuccessfulSaveFacePhoto(response, lytSaveFacePhoto, lytSaveBtFacePhoto, lytPrev);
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
     * Entry point for the save buttons, chosen by view id. save_1 to save_12 map to slots 1 to 12,
     * each with that slot's photo, template and three layouts, and any other id does nothing.
     */
    public void saveFacePhoto(View view) {
        switch (view.getId()) {
            case R.id.save_1:
                Log.d(TAG, "save face photo 1");
                processSaveFacePhoto(1, mStrFacePhoto1, mStrFacePhotoTemplate1, lytFacePhoto1, lytSaveFacePhoto1, lytFacePhotoPrev1);
                break;
            case R.id.save_2:
                Log.d(TAG, "save face photo 2");
                processSaveFacePhoto(2, mStrFacePhoto2, mStrFacePhotoTemplate2, lytFacePhoto2, lytSaveFacePhoto2, lytFacePhotoPrev2);
                break;
            case R.id.save_3:
                Log.d(TAG, "save face photo 3");
                processSaveFacePhoto(3, mStrFacePhoto3, mStrFacePhotoTemplate3, lytFacePhoto3, lytSaveFacePhoto3, lytFacePhotoPrev3);
                break;
            case R.id.save_4:
                Log.d(TAG, "save face photo 4");
                processSaveFacePhoto(4, mStrFacePhoto4, mStrFacePhotoTemplate4, lytFacePhoto4, lytSaveFacePhoto4, lytFacePhotoPrev4);
                break;
            case R.id.save_5:
                Log.d(TAG, "save face photo 5");
                processSaveFacePhoto(5, mStrFacePhoto5, mStrFacePhotoTemplate5, lytFacePhoto5, lytSaveFacePhoto5, lytFacePhotoPrev5);
                break;
            case R.id.save_6:
                Log.d(TAG, "save face photo 6");
                processSaveFacePhoto(6, mStrFacePhoto6, mStrFacePhotoTemplate6, lytFacePhoto6, lytSaveFacePhoto6, lytFacePhotoPrev6);
                break;
            case R.id.save_7:
                Log.d(TAG, "save face photo 7");
                processSaveFacePhoto(7, mStrFacePhoto7, mStrFacePhotoTemplate7, lytFacePhoto7, lytSaveFacePhoto7, lytFacePhotoPrev7);
                break;
            case R.id.save_8:
                Log.d(TAG, "save face photo 8");
                processSaveFacePhoto(8, mStrFacePhoto8, mStrFacePhotoTemplate8, lytFacePhoto8, lytSaveFacePhoto8, lytFacePhotoPrev8);
                break;
            case R.id.save_9:
                Log.d(TAG, "save face photo 9");
                processSaveFacePhoto(9, mStrFacePhoto9, mStrFacePhotoTemplate9, lytFacePhoto9, lytSaveFacePhoto9, lytFacePhotoPrev9);
                break;
            case R.id.save_10:
                Log.d(TAG, "save face photo 10");
                processSaveFacePhoto(10, mStrFacePhoto10, mStrFacePhotoTemplate10, lytFacePhoto10, lytSaveFacePhoto10, lytFacePhotoPrev10);
                break;
            case R.id.save_11:
                Log.d(TAG, "save face photo 11");
                processSaveFacePhoto(11, mStrFacePhoto11, mStrFacePhotoTemplate11, lytFacePhoto11, lytSaveFacePhoto11, lytFacePhotoPrev11);
                break;
            case R.id.save_12:
                Log.d(TAG, "save face photo 12");
                processSaveFacePhoto(12, mStrFacePhoto12, mStrFacePhotoTemplate12, lytFacePhoto12, lytSaveFacePhoto12, lytFacePhotoPrev12);
                break;
        }
    }

    /**
     * Mode 1, the login button, verifies only when at least 12 faces are saved, so 11 saved shows
     * the warning and 12 goes on. Any other mode, as from skip, verifies without checking.
     */
    public void checkData(int mode) {
        Log.d(TAG, "checkData");
        if (mode == 1) {
            if (mDataFace.length() < 12) {
                AlerterHelper.showWarning(this, getString(R.string.make_sure_all_photo_saved_login));
            } else {
                verifyData();
            }
        } else {
            verifyData();
        }
    }

    /**
     * Reads the identifier again, builds the device payload, encodes it and posts it to
     * login/verification_data. A missing company_id or emp_id stops the puts at that key, and the
     * partial payload is still sent. On success the reply is stored and the same encoded payload
     * is saved as the re-login data.
     */
    private void verifyData() {
        // Reads the identifier again because permission replies may have arrived since onCreate.
        // Without READ_PHONE_STATE it keeps whatever value was set before.
        getDeviceImei();
        JSONObject mData = new JSONObject();
        try {
            mData.put("qr_type", mQrType);
            mData.put("company_id", mDataCompany.getInt("company_id"));
            mData.put("emp_id", mDataEmp.getInt("emp_id"));
            mData.put("imei", mDeviceImei);
            // android_id is sent apart from imei, which on Android 10 and later holds this same
            // Android ID.
            mData.put("android_id", Tools.getAndroidID(VerificationDataActivity.this));
            mData.put("api_level", Build.VERSION.SDK_INT);
            mData.put("fcm_token", mPreferencesHelper.getFcmToken());
            mData.put("device_information", DeviceInformation.getInfosAboutDevice(VerificationDataActivity.this));
            // installed_app carries the string form of the array that Tools.getArrayInstalledApp
            // returns.
            mData.put("installed_app", Tools.getArrayInstalledApp(VerificationDataActivity.this).toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.d(TAG, "data original verify data prepared");
        final String dataEncoded = Fin.encodeData(mData.toString());
        Log.d(TAG, "data encoded verify data prepared");
        showProgressDialog();

        AndroidNetworking.post(Fin.ENDPOINT_API + "login/verification_data")
                .addStringBody(dataEncoded)
                .setTag("verificationData")
                .setPriority(Priority.HIGH)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d(TAG, "response => " + response.toString());
                        try {
                            Boolean success = response.getBoolean("success");
                            if (success) {
                                showSuccessfulVerifyData(response);
                                // Runs after showSuccessfulVerifyData has called finish and
                                // started the splash. finish does not stop this method, so the
                                // write still happens.
                                mPreferencesHelper.setReLogin(dataEncoded);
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
     * Finishes without calling super. The toolbar up arrow takes this same path.
     */
    @Override
    public void onBackPressed() {
        this.finish();
    }

    /**
     * Uses GONE rather than INVISIBLE, so a hidden card takes no layout space.
     */
    public void setCardViewVisible(CardView cardView, boolean state) {
        cardView.setVisibility(state ? View.VISIBLE : View.GONE);
    }

    /**
     * Used for every slot and detail row. GONE removes the row from layout, so the remaining rows
     * close up around it.
     */
    public void setLytVisible(LinearLayout linearLayout, boolean state) {
        linearLayout.setVisibility(state ? View.VISIBLE : View.GONE);
    }

    /**
     * When READ_PHONE_STATE is granted, sets mDeviceImei by API level: Android 10 and later gets
     * the Android ID, 8 and 9 use getImei, and older versions use getDeviceId. A null result falls
     * back to the Android ID. Without the permission it returns at once and keeps the previous
     * value, which starts as an empty string.
     */
    public void getDeviceImei() {
        mTelephonyManager = (TelephonyManager) this.getSystemService(TELEPHONY_SERVICE);

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            return;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                mDeviceImei = Tools.getAndroidID(VerificationDataActivity.this);
            } else{
                mDeviceImei = mTelephonyManager.getImei();
            }
        } else {
            mDeviceImei = mTelephonyManager.getDeviceId();
        }

        if (mDeviceImei == null) {
            mDeviceImei = Tools.getAndroidID(VerificationDataActivity.this);
        }

        // Logs only whether an identifier is present, never its value.
        Log.d(TAG, "mDeviceImei present => " + (mDeviceImei != null && !mDeviceImei.isEmpty()));
    }
}
