/*
 * Shows one to-do submission form from the sender's side: it reads the record passed in the
 * intent, posts an encoded JSON request to the server, and fills the employee header, form fields
 * and photos from the reply. The photo and attachment addresses from that reply are kept in
 * fields, which the click handlers read when tapped. Alongside this, a fused-location client saves
 * the latest latitude and longitude into PreferencesHelper, and the request reads its coordinates
 * from there. The client connects in onStart and disconnects in onStop, and location updates stop
 * in onPause and resume in onResume. Leaving the screen always returns RESULT_OK with a refresh
 * flag to the caller.
 */
package com.zalmedor.io.ui.modules.todo.detail;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.zalmedor.io.ZalmedorApplication;
import com.zalmedor.io.R;
import com.zalmedor.io.data.local.PreferencesHelper;
import com.zalmedor.io.data.model.DataUser;
import com.zalmedor.io.data.model.TodoRecordsData;
import com.zalmedor.io.ui.base.BaseActivity;
import com.zalmedor.io.util.AlerterHelper;
import com.zalmedor.io.util.DialogFactory;
import com.zalmedor.io.util.Fin;
import com.zalmedor.io.util.PicassoTrustAll;
import com.zalmedor.io.util.Tools;
import com.zalmedor.io.util.UnsafeOkHttpClient;
import com.zalmedor.io.util.ViewAnimation;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.material.appbar.AppBarLayout;
import com.mikhaellopez.circularimageview.CircularImageView;

import org.joda.time.DateTime;
import org.joda.time.base.AbstractDateTime;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity registers itself as the connection and location callback, so every listener
 * argument passed to the Google location APIs below is this instance.
 */
public class TodoSubmissionFormDetailActivity extends BaseActivity implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener,
        LocationListener {

    // Variable
    private static final String TAG = TodoSubmissionFormDetailActivity.class.getSimpleName();
    /**
     * Extra key shared by navigate and initData, so the record put into the intent is the one read
     * back here.
     */
    public static String KEY_DATA = "KEY_DATA";

    private ActionBar actionBar;
    private AppBarLayout appBarLayout;
    private Bundle mBundle;
    private LinearLayout lytFrontPhoto;
    private LinearLayout lytAdditionalPhoto;
    private LinearLayout lytSubmissionFormDeclinedReason;
    private Location location;
    private PreferencesHelper mPreferencesHelper;
    private TextView tvEmpName;
    private TextView tvEmpPositionLocation;
    private TextView tvSubmissionFormType;
    private TextView tvSubmissionFormDate;
    private TextView tvSubmissionFormAttachment;
    private TextView tvSubmissionFormApproveStatus;
    private TextView tvSubmissionFormNote;
    private TextView tvSubmissionFormDeclinedReason;
    private Toolbar toolbar;
    private View lyt_expand_submission_form_detail;
    private ImageButton bt_toggle_submission_form_detail;
    private ImageButton bt_submission_form_attachment;
    private Button bt_hide_submission_form_detail;
    private CircularImageView imgEmpPhoto;
    private CircularImageView imgFrontPhoto;
    private CircularImageView imgAdditionalPhoto;
    private DataUser mDataUser;
    private TodoRecordsData mData;

    // Location
    final int permissionRequestCode = 1;
    /**
     * Milliseconds between wanted updates, 1000 * 30 = 30000; like the two fields below it, this
     * is read only when onConnected builds the location request.
     */
    private int UPDATE_INTERVAL = (1000 * 30); // 30 seconds
    private int FASTEST_INTERVAL = (1000 * 10); // 10 seconds
    /**
     * Smallest movement in meters before a new update is delivered.
     */
    private int DISPLACEMENT = 10; // 10 meters

    // m: Integer
    private int mSource;

    // m: JSONObject
    private JSONObject mDatas = new JSONObject();

    // m: String
    private String mSubmissionFormFrontPhoto = "";
    /**
     * Empty until a successful server reply is parsed, so a tap on a photo before then passes an
     * empty address.
     */
    private String mSubmissionFormAdditionalPhoto = "";
    /**
     * Read by openSubmissionFormAttachment at tap time; it stays empty until the reply is parsed.
     */
    private String mSubmissionFormAttachment = "";

    // m: Object
    ProgressDialog progressDialog;
    /**
     * Built lazily in connectGoogleApiClient and null until then, which is why each lifecycle
     * method checks it first.
     */
    GoogleApiClient googleApiClient;
    /**
     * Set only in onConnected once a location permission is granted; onResume skips re-registering
     * while it is still null.
     */
    LocationRequest locationRequest;

    // Array permissions
    final String[] permissions = new String[]{
            android.Manifest.permission.INTERNET,
            android.Manifest.permission.ACCESS_NETWORK_STATE,
            android.Manifest.permission.ACCESS_WIFI_STATE,
            android.Manifest.permission.CHANGE_WIFI_STATE,
            android.Manifest.permission.VIBRATE,
            android.Manifest.permission.RECEIVE_BOOT_COMPLETED,
            android.Manifest.permission.READ_PHONE_STATE,
            android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
            android.Manifest.permission.WAKE_LOCK,
            android.Manifest.permission.CAMERA,
            android.Manifest.permission.ACCESS_COARSE_LOCATION,
            android.Manifest.permission.ACCESS_FINE_LOCATION,
            android.Manifest.permission.RECORD_AUDIO
    };

    // Components
    private void initComponent() {
        // dialog
        DialogFactory dialogFactory = new DialogFactory();
        // Shown by checkSubmissionFormData; the reply handlers, and the non-logout branch of
        // showError, dismiss it.
        progressDialog = dialogFactory.createProgressDialog(this, getString(R.string.loading));

        bt_toggle_submission_form_detail = (ImageButton) findViewById(R.id.bt_toggle_submission_form_detail);
        bt_hide_submission_form_detail = (Button) findViewById(R.id.bt_hide_submission_form_detail);
        lyt_expand_submission_form_detail = findViewById(R.id.lyt_expand_submission_form_detail);
        imgEmpPhoto = (CircularImageView) findViewById(R.id.img_emp_photo);
        tvEmpName = (TextView) findViewById(R.id.tv_emp_name);
        tvEmpPositionLocation = (TextView) findViewById(R.id.tv_emp_position_location);
        lytFrontPhoto = (LinearLayout) findViewById(R.id.lyt_front_photo);
        lytAdditionalPhoto = (LinearLayout) findViewById(R.id.lyt_additional_photo);
        lytSubmissionFormDeclinedReason = (LinearLayout) findViewById(R.id.lyt_submission_form_declined_reason);
        tvSubmissionFormType = (TextView) findViewById(R.id.tv_submission_form_type);
        tvSubmissionFormDate = (TextView) findViewById(R.id.tv_submission_form_date);
        tvSubmissionFormAttachment = (TextView) findViewById(R.id.tv_submission_form_attachment);
        bt_submission_form_attachment = (ImageButton) findViewById(R.id.bt_submission_form_attachment);
        tvSubmissionFormNote = (TextView) findViewById(R.id.tv_submission_form_note);
        tvSubmissionFormApproveStatus = (TextView) findViewById(R.id.tv_submission_form_approve_status);
        tvSubmissionFormDeclinedReason = (TextView) findViewById(R.id.tv_submission_form_declined_reason);
        imgFrontPhoto = (CircularImageView) findViewById(R.id.img_front_photo);
        imgAdditionalPhoto = (CircularImageView) findViewById(R.id.img_additional_photo);

        // Visibility
        isShowLinearLayout(lytSubmissionFormDeclinedReason, false);

        // Method
        setupToggleSubmissionFormDetail();
        setupSubmissionFormPhoto();
        // The listeners set up here read the photo and attachment fields when tapped, not when
        // registered, so they pick up values stored later by the reply parser.
        setupTextViewSubmissionFormAttachment();

        // Component ViewAnimation
        ViewAnimation.collapse(lyt_expand_submission_form_detail);

        // Method
        toggleSectionSubmissionFormDetail(bt_toggle_submission_form_detail);
    }

    // Init Data
    private void initData() {
        // Any exception here is printed and swallowed, so the fields after the failing step keep
        // their defaults, for example mSource stays 0 if the extras bundle is missing.
        try {
            // preferences
            mPreferencesHelper = new PreferencesHelper(getApplicationContext());

            // method
            mDataUser = Fin.getDataUser(mPreferencesHelper);

            // m: TodoRecordsData
            mData = (TodoRecordsData) getIntent().getSerializableExtra(KEY_DATA);

            // mBundle
            mBundle = getIntent().getExtras();
            // Falls back to 1 when "source" is absent; navigate always puts it.
            mSource = mBundle.getInt("source", 1);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Initialize Toolbar
    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        actionBar = getSupportActionBar();
        // The up arrow goes through onOptionsItemSelected to onBackPressed, so it returns the same
        // result as the back key.
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setTitle(getString(R.string.todo_submission_form_detail_title));

        Tools.systemBarLolipop(this);
    }

    // Navigate
    public static void navigate(Activity activity, TodoRecordsData data, int requestCode, int source) {
        // Started for a result: the caller gets requestCode back with the extras set in
        // onBackPressed.
        Intent intent = new Intent(activity, TodoSubmissionFormDetailActivity.class);
        intent.putExtra(KEY_DATA, data);
        intent.putExtra("source", source);
        activity.startActivityForResult(intent, requestCode);
    }

    // Open Submission Form Attachment
    private void openSubmissionFormAttachment() {
        // The outer catch covers a failed parse or a second failed start, showing the message for
        // a generic error code instead of crashing.
        try {
            String attachmentFile = mSubmissionFormAttachment;
            // Before the reply arrives the field is empty, so this parses an empty address.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(attachmentFile));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setPackage("com.android.chrome");
            // If Chrome is missing, the package is cleared and the system picks any app that can
            // view the address; if none exists, the exception reaches the outer catch.
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException ex) {
                // Chrome browser presumably not installed so allow user to choose instead
                intent.setPackage(null);
                startActivity(intent);
            }

        } catch (Exception e) {
            showError("IO_APK_2");
        }
    }

    // Setup Toggle Submission Form Detail
    private void setupToggleSubmissionFormDetail() {

        // Both buttons pass the toggle button, so the arrow state and the section stay in step
        // whichever one is tapped.
        bt_toggle_submission_form_detail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleSectionSubmissionFormDetail(bt_toggle_submission_form_detail);
            }
        });

        bt_hide_submission_form_detail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleSectionSubmissionFormDetail(bt_toggle_submission_form_detail);
            }
        });
    }

    // Setup Submission Form Photo
    private void setupSubmissionFormPhoto() {

        // The photo address is read from the field at tap time, along with the hint text and the
        // index passed to the dialog helper.
        lytFrontPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d(TAG, "lytFrontPhoto clicked");
                // method
                showDialogImageFullGlobalCustom(mSubmissionFormFrontPhoto, getString(R.string.add_submission_form_front_photo_hint), 1);
            }
        });

        lytAdditionalPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d(TAG, "lytAdditionalPhoto clicked");
                // method
                showDialogImageFullGlobalCustom(mSubmissionFormAdditionalPhoto, getString(R.string.add_submission_form_additional_photo_hint), 2);
            }
        });
    }

    // Setup Textview Submission Form Attachment
    private void setupTextViewSubmissionFormAttachment() {

        tvSubmissionFormAttachment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d(TAG, "tvSubmissionFormAttachment clicked");
                // method
                openSubmissionFormAttachment();
            }
        });

        bt_submission_form_attachment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d(TAG, "bt_submission_form_attachment clicked");
                // method
                openSubmissionFormAttachment();
            }
        });
    }

    // Show Error
    private void showError(String errorCode) {
        Log.d(TAG, "showError");
        // One specific code triggers the base class's local auto-logout with no alert; that branch
        // leaves the progress dialog as it is.
        if (errorCode.equals("IO_SER_99")) {
            // method
            baseAutoLogoutLocal(mPreferencesHelper);
        } else {
            // The message text is looked up by error code from the application instance, then the
            // dialog is dismissed.
            AlerterHelper.showError(this, ZalmedorApplication.getInstance().getMessage(errorCode));
            stopProgressDialog(this, progressDialog);
        }
    }

    // Show Successful Check Submission Form Data
    private void showSuccessfulCheckSubmissionFormData(JSONObject response) {
        Log.d(TAG, "showSuccessfulCheckSubmissionFormData");

        // Dismissed before parsing, so the dialog is gone even when a key is missing below.
        stopProgressDialog(this, progressDialog);

        // Any missing or mistyped key throws JSONException, which shows the generic error; views
        // set before the failure keep their new values.
        try {
            // get json object
            JSONObject jsonObject = response.getJSONObject("data");
            Log.d(TAG, "jsonObject => " + jsonObject);
            JSONObject jsonObjectEmp = jsonObject.getJSONObject("data_emp");

            // get json data emp
            // array jsonObjectEmp
            String empPhoto = jsonObjectEmp.getString("emp_photo");
            String empName = jsonObjectEmp.getString("emp_name");
            String empPosition = jsonObjectEmp.getString("position_name");
            String empLocation = jsonObjectEmp.getString("location_name");
            String empPin = jsonObjectEmp.getString("emp_pin");
            String empNik = jsonObjectEmp.getString("emp_nik");
            int empGender = jsonObjectEmp.getInt("emp_gender");
            String empEmail = jsonObjectEmp.getString("emp_email");
            String empPhone = jsonObjectEmp.getString("emp_phone");
            String empJoinTime = jsonObjectEmp.getString("join_date");

            empJoinTime = Tools.getJoinDatePeriod(TodoSubmissionFormDetailActivity.this, empJoinTime);

            // set format data
            String empPositionLocation = empPosition + ", " + empLocation;
            String empPinNik = empPin + ", " + empNik;

            String empGenderString = getString(R.string.not_available_initial);
            if (empGender == 1) empGenderString = getString(R.string.male);
            else if (empGender == 2) empGenderString = getString(R.string.female);

            // set data into ui
            tvEmpName.setText(empName);
            tvEmpPositionLocation.setText(empPositionLocation);

            // load photo profile
            if (empPhoto == null || empPhoto.isEmpty() || empPhoto.equals("-") || empPhoto.equals("no-image.png")) {
                // A placeholder is shown when the photo value is empty, "-" or "no-image.png"; any
                // other value is loaded as an image address.
                imgEmpPhoto.setImageResource(R.drawable.avatar_general);
            } else {
                PicassoTrustAll.getInstance(this).load(empPhoto).into(imgEmpPhoto);
            }

            // string jsonObject
            String sender_front_photo = jsonObject.getString("sender_front_photo");
            String sender_additional_photo = jsonObject.getString("sender_additional_photo");
            String todo_name = jsonObject.getString("todo_name");
            // Parsed with Joda's default parser; dueDateString below renders it as day, short
            // month name and four-digit year.
            AbstractDateTime dueDate = DateTime.parse(jsonObject.getString("due_date"));
            String result_file = jsonObject.getString("result_file");

            // set format data
            String dueDateString = dueDate.toString("dd MMM yyyy");
            String startTime = jsonObject.getString("start_time");
            String endTime = jsonObject.getString("end_time");

            String sender_note = jsonObject.getString("sender_note");
            String receiver_note = jsonObject.getString("receiver_note");

            String sender_lat = jsonObject.getString("sender_lat");
            String sender_lng = jsonObject.getString("sender_lng");
            // Status 0, 1 and 2 each choose their own label; any other number leaves "-".
            int approveStatus = jsonObject.getInt("approve_status");

            // set format data
            String approveStatusString = "-";

            // check approve status
            if (approveStatus == 0) {
                approveStatusString = getString(R.string.todo_submission_form_detail_sub_1_submission_form_approve_status_0);
            } else if (approveStatus == 1) {
                approveStatusString = getString(R.string.todo_submission_form_detail_sub_1_submission_form_approve_status_1);
            } else if (approveStatus == 2) {
                // Only status 2 shows the declined-reason layout that initComponent hid; nothing
                // here hides it again.
                approveStatusString = getString(R.string.todo_submission_form_detail_sub_1_submission_form_approve_status_2);

                // Visibility
                isShowLinearLayout(lytSubmissionFormDeclinedReason, true);
            }

            // set data into ui
            tvSubmissionFormType.setText(todo_name);
            tvSubmissionFormDate.setText(dueDateString);
            tvSubmissionFormAttachment.setText(result_file);
            tvSubmissionFormNote.setText(sender_note);
            tvSubmissionFormApproveStatus.setText(approveStatusString);
            // The reason text is set for every status but is visible only when status 2 has shown
            // its layout.
            tvSubmissionFormDeclinedReason.setText(receiver_note);

            // load submission form front photo
            if (sender_front_photo == null || sender_front_photo.isEmpty() || sender_front_photo.equals("-") || sender_front_photo.equals("no-image.png")) {
                imgFrontPhoto.setImageResource(R.drawable.avatar_general);
            } else {
                PicassoTrustAll.getInstance(this).load(sender_front_photo).into(imgFrontPhoto);
            }

            // load submission form additional photo
            if (sender_additional_photo == null || sender_additional_photo.isEmpty() || sender_additional_photo.equals("-") || sender_additional_photo.equals("no-image.png")) {
                // The additional photo uses its own placeholder, unlike the front photo and the
                // employee photo.
                imgAdditionalPhoto.setImageResource(R.drawable.avatar_additional_photo);
            } else {
                PicassoTrustAll.getInstance(this).load(sender_additional_photo).into(imgAdditionalPhoto);
            }

            // set value
            mSubmissionFormFrontPhoto = sender_front_photo;
            mSubmissionFormAdditionalPhoto = sender_additional_photo;
            mSubmissionFormAttachment = result_file;

        } catch (JSONException e) {
            e.printStackTrace();
            showError("IO_APK_2");
        }
    }

    // Toggle Section Submission Form Detail
    private void toggleSectionSubmissionFormDetail(View view) {
        // The boolean from toggleArrow picks expand or collapse, so the arrow's state decides the
        // section's state.
        boolean show = Tools.toggleArrow(view);
        if (show) {
            ViewAnimation.expand(lyt_expand_submission_form_detail);
        } else {
            ViewAnimation.collapse(lyt_expand_submission_form_detail);
        }
    }

    // Check Submission Form Data
    private void checkSubmissionFormData() {

        // m: JSONObject
        JSONObject jsonObject = new JSONObject();
        try {
            // Needs initData to have set mDataUser, mData and mPreferencesHelper; if any of them
            // is null, this throws before the request is sent.
            jsonObject.put("company_id", mDataUser.getDataCompany().getCompanyId());
            jsonObject.put("emp_id", mDataUser.getDataEmp().getEmpId());
            jsonObject.put("emp_pin", mDataUser.getDataEmp().getEmpPin());
            jsonObject.put("user_id", mDataUser.getUserId());
            jsonObject.put("imei", mDataUser.getAppImei());
            // The coordinates come from preferences rather than the location field, so they are
            // whatever was last saved there; the location client connects asynchronously and may
            // not have saved a fix for this screen yet.
            jsonObject.put("latitude", mPreferencesHelper.getLastLatitude());
            jsonObject.put("longitude", mPreferencesHelper.getLastLongitude());
            jsonObject.put("sender_pin", mData.getSenderPin());
            jsonObject.put("todo_type", mData.getTodoType());
            jsonObject.put("todo_type_id", mData.getTodoTypeId());
            jsonObject.put("due_date", mData.getDueDate());
            jsonObject.put("created_at", mData.getCreatedAt());

        } catch (JSONException e) {
            // On a JSON failure the request still goes out, carrying only the keys put before the
            // failure.
            e.printStackTrace();
        }

        // data original
        Log.d(TAG, "data original => " + jsonObject.length() + " fields");

        // data encoded
        String jsonObjectString = Fin.encodeData(jsonObject.toString());
        // The body sent is the encoded string rather than raw JSON; only lengths are logged, not
        // the values.
        Log.d(TAG, "data encoded => length " + jsonObjectString.length());

        // show progress dialog
        showProgressDialog(progressDialog);

        // The tag lets AndroidNetworking identify this request, and HIGH priority orders it ahead
        // of lower-priority work in that library.
        AndroidNetworking.post(Fin.ENDPOINT_API + "todo/check_submission_form_data_as_sender")
                .addStringBody(jsonObjectString)
                .setOkHttpClient(UnsafeOkHttpClient.getUnsafeOkHttpClient())
                .setTag("checkSubmissionFormData")
                .setPriority(Priority.HIGH)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d(TAG, "response => " + response.toString());

                        try {
                            // A false flag routes the server's error_code to showError; if a key
                            // is missing, the generic code is shown instead.
                            boolean statusBoolean = response.getBoolean("success");

                            boolean status = statusBoolean;
                            if (status) {
                                // method
                                showSuccessfulCheckSubmissionFormData(response);
                            } else {
                                String errorCode = response.getString("error_code");
                                showError(errorCode);
                            }
                        } catch (JSONException e) {
                            // show error
                            showError("IO_APK_2");
                        }
                    }

                    @Override
                    public void onError(ANError anError) {
                        // A network or HTTP failure shows the message for a separate generic code
                        // and, through showError, dismisses the dialog.
                        Log.d(TAG, "response error => " + anError.getResponse());
                        // method
                        showError("IO_APK_1");
                    }
                });
    }

    // Back navigation
    @Override
    public void onBackPressed() {
        // result intent
        Intent intent = new Intent();
        // Every exit through here reports RESULT_OK with isAlert false and isRefresh true.
        intent.putExtra("isAlert", false);
        intent.putExtra("isRefresh", true);
        setResult(RESULT_OK, intent);

        this.finish();
    }

    // menu override method
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the toolbar home item is handled here; other items go to the superclass.
        switch (item.getItemId()) {
            case android.R.id.home:
                // Go Back
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    // Location API Method
    @Override
    public void onConnected(Bundle bundle) {

        // Check Permission
        int fineLocationPermission = ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION);
        int coarselocationPermission = ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION);

        // Check Permissions Now
        if (fineLocationPermission != PackageManager.PERMISSION_GRANTED && coarselocationPermission != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, permissions, permissionRequestCode);
        } else {
            Log.d(TAG, "onConnected");

            // A fresh request is built on each connection, using the interval, fastest-interval
            // and displacement fields.
            locationRequest = new LocationRequest();
            locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
            locationRequest.setInterval(UPDATE_INTERVAL);
            locationRequest.setFastestInterval(FASTEST_INTERVAL);
            locationRequest.setSmallestDisplacement(DISPLACEMENT);

            // The last cached fix can be null when the device has none, and then only later
            // updates will save coordinates.
            location = LocationServices.FusedLocationApi.getLastLocation(googleApiClient);

            if (location != null) {
                Double myLatitude = location.getLatitude();
                Double myLongitude = location.getLongitude();
                Log.d(TAG, "latitude => " + myLatitude);
                Log.d(TAG, "longitude => " + myLongitude);

                // save latitude longitude
                mPreferencesHelper.setLastLatitude(Double.toString(myLatitude));
                mPreferencesHelper.setLastLongitude(Double.toString(myLongitude));
            }

            // Updates go to onLocationChanged through this activity as the listener.
            if (googleApiClient != null && googleApiClient.isConnected()) {
                LocationServices.FusedLocationApi.requestLocationUpdates(googleApiClient, locationRequest, this);
            }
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

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Dependencies are injected before the layout is set and before any init method uses them.
        activityComponent().inject(this);
        setContentView(R.layout.activity_todo_submission_form_detail);

        // check permissions
        boolean hasPermissions = hasPermissions(this, permissions);

        // request permissions not granted yet
        if (!hasPermissions) {
            ActivityCompat.requestPermissions(this, permissions, permissionRequestCode);
        }

        // check google api client
        if (googleApiClient != null && googleApiClient.isConnected()) {
            // Drops any location updates still registered on a client that is already connected.
            LocationServices.FusedLocationApi.removeLocationUpdates(googleApiClient, this);
        }

        // method
        initData();
        initToolbar();
        initComponent();
        connectGoogleApiClient();

        // method
        checkSubmissionFormData();
    }

    @Override
    public void onLocationChanged(Location currentLocation) {
        // Only preferences are updated here; this screen sends its request from onCreate alone, so
        // new coordinates serve later requests.
        location = currentLocation;

        if (location != null) {
            Double myLatitude = location.getLatitude();
            Double myLongitude = location.getLongitude();
            Log.d(TAG, "latitude => " + myLatitude);
            Log.d(TAG, "longitude => " + myLongitude);

            // save latitude longitude
            mPreferencesHelper.setLastLatitude(Double.toString(myLatitude));
            mPreferencesHelper.setLastLongitude(Double.toString(myLongitude));
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // check google api client
        if (googleApiClient != null && googleApiClient.isConnected()) {
            // Updates stop while the screen is not in the foreground; onResume registers them
            // again once a request exists.
            LocationServices.FusedLocationApi.removeLocationUpdates(googleApiClient, this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // check google api client
        if (googleApiClient != null && googleApiClient.isConnected() && locationRequest != null) {
            LocationServices.FusedLocationApi.requestLocationUpdates(googleApiClient, locationRequest, this);
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // check google api client
        if (googleApiClient != null) {
            // Connecting leads to onConnected, which checks permissions and starts updates.
            googleApiClient.connect();
        }
    }

    @Override
    public void onStop() {

        // check google api client
        if (googleApiClient != null && googleApiClient.isConnected()) {
            // The client is disconnected before the superclass's onStop runs.
            googleApiClient.disconnect();
        }
        super.onStop();
    }

    public boolean hasPermissions(Context context, String... permissions) {
        // Below API 23, or with a null context or a null array, the loop is skipped and every
        // permission counts as granted; the first denied permission returns false without
        // connecting.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M && context != null && permissions != null) {
            for (String permission : permissions) {
                if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }

        // method
        connectGoogleApiClient();
        return true;
    }

    /**
     * Synchronized on the activity; the client is built once, with this activity as both callbacks
     * and the location API added, then connect is called on every invocation.
     */
    synchronized protected void connectGoogleApiClient() {
        if (googleApiClient == null) {
            googleApiClient = new GoogleApiClient.Builder(this).addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this).addApi(LocationServices.API).build();
        }
        googleApiClient.connect();
    }
}
