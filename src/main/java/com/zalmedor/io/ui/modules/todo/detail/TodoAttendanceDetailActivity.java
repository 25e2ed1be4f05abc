/*
 * Shows the details of one attendance to-do record that the current user sent, and keeps the
 * device's last known coordinates up to date while the screen is open. It reads the record and an
 * optional source value from the launching intent. It posts an encoded request built from the
 * user, the record and the stored coordinates, then fills the employee card, status texts, notes
 * and photos from the JSON reply. A fused-location client writes each fix into preferences, which
 * is where the request reads its latitude and longitude. The lifecycle callbacks connect and
 * disconnect that client and start and stop its updates, and going back returns RESULT_OK asking
 * the caller to refresh.
 */
package com.zalmedor.io.ui.modules.todo.detail;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Build;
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
import com.zalmedor.io.util.ViewAnimation;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.material.appbar.AppBarLayout;
import com.mikhaellopez.circularimageview.CircularImageView;

import org.joda.time.DateTime;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own location-client callback and location listener, so the client and the update
 * requests all pass this activity as the receiver.
 */
public class TodoAttendanceDetailActivity extends BaseActivity implements
        GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener {

    private static final String TAG = TodoAttendanceDetailActivity.class.getSimpleName();
    /**
     * Intent extra key shared by navigate, which writes the record under it, and initData, which
     * reads it back.
     */
    public static String KEY_DATA = "KEY_DATA";

    private TextView tvEmpName;
    private TextView tvEmpPositionLocation;
    private TextView tvAttendanceType;
    private TextView tvAttendanceDate;
    private TextView tvAttendanceNote;
    private TextView tvAttendanceDeclinedReason;
    private TextView tvAttendanceApproveStatusTitle;
    private TextView tvAttendanceApproveStatus;
    private TextView tvAttendanceDeclinedReasonTitle;

    private LinearLayout lytFrontPhoto;
    private LinearLayout lytAdditionalPhoto;
    private LinearLayout lytAttendanceDeclinedReason;

    private CircularImageView imgEmpPhoto;
    private CircularImageView imgFrontPhoto;
    private CircularImageView imgAdditionalPhoto;

    ProgressDialog progressDialog;

    private Toolbar toolbar;
    private ActionBar actionBar;
    private ImageButton bt_toggle_attendance_detail;
    private Button bt_hide_attendance_detail;
    private View lyt_expand_attendance_detail;
    private AppBarLayout appBarLayout;

    private PreferencesHelper mPreferencesHelper;

    private DataUser mDataUser;
    private TodoRecordsData mData;

    private JSONObject mDatas = new JSONObject();
    /**
     * Holds all extras of the launching intent; initData reads the "source" value from it.
     */
    private Bundle mBundle;

    GoogleApiClient googleApiClient;
    /**
     * Location requests ask for an update about every 30000 ms, accept updates as often as every
     * 10000 ms, and the smallest displacement of 10 is in meters, so smaller moves produce no
     * update.
     */
    private int UPDATE_INTERVAL = 30 * 1000; //30 seconds ( in milliseconds)
    private int FASTEST_INTERVAL = 10 * 1000; // 10 seconds (in milliseconds)
    private int DISPLACEMENT = 10;
    /**
     * Built only in onConnected once a location permission is granted; onResume checks it for null
     * so updates are not requested before it exists.
     */
    LocationRequest locationRequest;
    /**
     * Most recent fix, from either getLastLocation in onConnected or onLocationChanged; its
     * coordinates are copied into preferences as strings.
     */
    Location lastLocation;

    /**
     * Photo URLs start empty and are replaced only after a successful reply, so tapping a photo
     * before then passes an empty string to the full-image dialog.
     */
    private String mAttendanceFrontPhoto = "";
    private String mAttendanceAdditionalPhoto = "";

    /**
     * Taken from the "source" extra, falling back to defaultSource (1) when navigate was not used
     * or the extra is missing.
     */
    private int mSource;

    final int defaultSource = 1;
    /**
     * Read once when the activity is constructed; showSuccessfulCheckAttendanceData compares it
     * with "in" to pick the "_id" label variants instead of the "_en" ones.
     */
    String language = Tools.getLanguage();


    // Checks that all given permissions are granted; connects the location client when they are
    public boolean hasPermissions(Context context, String... permissions) {
        // Permissions are only checked on API 23 and above; on older versions, or when context or
        // permissions is null, the loop is skipped and the method reports success.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && context != null && permissions != null) {
            for (String permission : permissions) {
                if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    // Returns on the first missing permission, so the location client is not
                    // connected from here unless every listed permission is granted.
                    return false;
                }
            }
        }
        // Creates the location client on first use and connects it, which in turn leads to
        // onConnected.
        connectGoogleApiClient();
        return true;
    }

    // Permissions requested by this screen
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
     * Builds the request from the stored user, the record passed in the intent and the stored
     * coordinates, so mDataUser, mData, mPreferencesHelper and progressDialog must all be set
     * before this runs.
     */
    private void checkAttendanceData(){
        JSONObject dataO = new JSONObject();
        try {
            dataO.put("company_id", mDataUser.getDataCompany().getCompanyId());
            dataO.put("emp_id", mDataUser.getDataEmp().getEmpId());
            dataO.put("emp_pin", mDataUser.getDataEmp().getEmpPin());
            dataO.put("user_id", mDataUser.getUserId());
            dataO.put("imei", mDataUser.getAppImei());
            // Coordinates come from preferences, written by onConnected and onLocationChanged; on
            // a fresh start they are whatever was stored before, because the location client may
            // not have delivered a fix yet.
            dataO.put("latitude", mPreferencesHelper.getLastLatitude());
            dataO.put("longitude", mPreferencesHelper.getLastLongitude());
            dataO.put("sender_pin", mData.getSenderPin());
            dataO.put("todo_type", mData.getTodoType());
            dataO.put("todo_type_id", mData.getTodoTypeId());
            dataO.put("due_date", mData.getDueDate());
            dataO.put("created_at", mData.getCreatedAt());
            dataO.put("lang", Tools.getLanguage());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The body is the encoded string produced by Fin.encodeData, not raw JSON.
        String data = Fin.encodeData(dataO.toString());

        // Only the length of the encoded body is logged, not its content.
        Log.d(TAG, "data encoded => length " + data.length());

        // The dialog shown here is dismissed by showError or by showSuccessfulCheckAttendanceData,
        // whichever handles the reply.
        showProgressDialog(progressDialog);

        // The tag lets AndroidNetworking cancel this request by name.
        AndroidNetworking.post(Fin.ENDPOINT_API + "todo/check_attendance_data_as_sender")
                .addStringBody(data)
                .setTag("checkAttendanceData")
                .setPriority(Priority.HIGH)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {

                    @Override
                    public void onError(ANError error) {
                        Log.d(TAG, "response error => " + error.getResponse());
                        // A failed request, including a non-success HTTP reply, is mapped to the
                        // app error code IO_APK_1.
                        showError("IO_APK_1");
                    }

                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d(TAG, "response => " + response.toString());

                        try {
                            // A reply without a boolean "success" field throws here and is
                            // reported as IO_APK_2.
                            if (response.getBoolean("success")) {
                                showSuccessfulCheckAttendanceData(response);
                            } else {
                                // On success == false the server-supplied error_code is passed to
                                // showError; a missing error_code also ends in IO_APK_2.
                                String errorCode = response.getString("error_code");
                                showError(errorCode);
                            }
                        } catch (JSONException e) {
                            showError("IO_APK_2");
                        }
                    }
                });
    }

    private void initComponent() {
        new DialogFactory();
        // Created before any request so that checkAttendanceData can show it.
        progressDialog = DialogFactory.createProgressDialog(this, getString(R.string.loading));

        bt_toggle_attendance_detail = (ImageButton) findViewById(R.id.bt_toggle_attendance_detail);
        bt_hide_attendance_detail = (Button) findViewById(R.id.bt_hide_attendance_detail);
        lyt_expand_attendance_detail = (View) findViewById(R.id.lyt_expand_attendance_detail);

        imgEmpPhoto = (CircularImageView) findViewById(R.id.img_emp_photo);
        tvEmpName = (TextView) findViewById(R.id.tv_emp_name);
        tvEmpPositionLocation = (TextView) findViewById(R.id.tv_emp_position_location);

        lytFrontPhoto = (LinearLayout) findViewById(R.id.lyt_front_photo);
        lytAdditionalPhoto = (LinearLayout) findViewById(R.id.lyt_additional_photo);
        lytAttendanceDeclinedReason = (LinearLayout) findViewById(R.id.lyt_attendance_declined_reason);

        tvAttendanceType = (TextView) findViewById(R.id.tv_attendance_type);
        tvAttendanceDate = (TextView) findViewById(R.id.tv_attendance_date);
        tvAttendanceNote = (TextView) findViewById(R.id.tv_attendance_note);
        tvAttendanceApproveStatus = (TextView) findViewById(R.id.tv_attendance_approve_status);
        tvAttendanceDeclinedReason = (TextView) findViewById(R.id.tv_attendance_declined_reason);

        imgFrontPhoto = (CircularImageView) findViewById(R.id.img_front_photo);
        imgAdditionalPhoto = (CircularImageView) findViewById(R.id.img_additional_photo);

        tvAttendanceApproveStatusTitle = (TextView) findViewById(R.id.tv_attendance_approve_status_title);
        tvAttendanceDeclinedReasonTitle = (TextView) findViewById(R.id.tv_attendance_declined_reason_title);

        // The declined-reason block stays hidden unless the reply carries approve_status 2.
        isShowLinearLayout(lytAttendanceDeclinedReason, false);

        setupToggleAttendanceDetail();
        setupAttendancePhoto();

        // Collapses the detail section first, then toggles once so the arrow on the toggle button
        // and the section visibility start in the state that Tools.toggleArrow reports.
        ViewAnimation.collapse(lyt_expand_attendance_detail);
        toggleSectionAttendanceDetail(bt_toggle_attendance_detail);
    }

    /**
     * Any exception here is only printed, so mDataUser, mData or mSource may keep their defaults
     * when the intent or stored user data is incomplete.
     */
    private void initData() {
        try {
            mPreferencesHelper = new PreferencesHelper(getApplicationContext());
            mDataUser = Fin.getDataUser(mPreferencesHelper);

            Intent intent = getIntent();
            mData = (TodoRecordsData) intent.getSerializableExtra(KEY_DATA);

            mBundle = getIntent().getExtras();
            // getInt returns defaultSource (1) when the bundle has no "source" entry.
            mSource = mBundle.getInt("source", defaultSource);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * getSupportActionBar is non-null here because the toolbar was just installed as the action
     * bar.
     */
    private void initToolbar() {
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setTitle(getString(R.string.todo_attendance_detail_title));
        Tools.systemBarLolipop(this);
    }

    /**
     * Opens this screen for a result; the caller receives the extras set in onBackPressed under
     * the given requestCode.
     */
    public static void navigate(Activity activity, TodoRecordsData data, int requestCode, int source) {
        Intent intent = new Intent(activity, TodoAttendanceDetailActivity.class);
        intent.putExtra(KEY_DATA, data);
        intent.putExtra("source", source);
        activity.startActivityForResult(intent, requestCode);
    }

    private void setupAttendancePhoto() {
        lytFrontPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "lytFrontPhoto clicked");
                // The index 1 or 2 passed to the base dialog distinguishes the front photo from
                // the additional photo.
                showDialogImageFullGlobalCustom(mAttendanceFrontPhoto, getString(R.string.todo_attendance_front_photo_hint), 1);
            }
        });

        lytAdditionalPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "lytAdditionalPhoto clicked");
                showDialogImageFullGlobalCustom(mAttendanceAdditionalPhoto, getString(R.string.todo_attendance_additional_photo_hint), 2);
            }
        });
    }

    /**
     * Both buttons pass the same toggle button view, so the arrow state always lives on
     * bt_toggle_attendance_detail whichever button was pressed.
     */
    private void setupToggleAttendanceDetail() {
        bt_toggle_attendance_detail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleSectionAttendanceDetail(bt_toggle_attendance_detail);
            }
        });

        bt_hide_attendance_detail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleSectionAttendanceDetail(bt_toggle_attendance_detail);
            }
        });
    }

    /**
     * IO_SER_99 triggers a local logout instead of an alert, and that branch does not stop the
     * progress dialog; every other code is turned into message text by the application and shown
     * as an alert.
     */
    private void showError(String errorCode) {
        Log.d(TAG, "showError");
        if (errorCode.equals("IO_SER_99")) {
            baseAutoLogoutLocal(mPreferencesHelper);
        } else {
            AlerterHelper.showError(this, ZalmedorApplication.getInstance().getMessage(errorCode));
            stopProgressDialog(this, progressDialog);
        }
    }

    /**
     * Stops the dialog first, then reads every field; any missing or wrongly typed key throws
     * JSONException and ends in IO_APK_2, leaving earlier fields already set on screen.
     */
    private void showSuccessfulCheckAttendanceData(JSONObject response) {

        Log.d(TAG, "showSuccessfulCheckAttendanceData");
        stopProgressDialog(this, progressDialog);

        try {
            JSONObject jsonObject = response.getJSONObject("data");

            Log.d(TAG, "jsonObject => " + jsonObject);

            JSONObject oEmp = jsonObject.getJSONObject("data_emp");
            String empPhoto = oEmp.getString("emp_photo");
            String empName = oEmp.getString("emp_name");
            String positionName = oEmp.getString("position_name");
            String locationName = oEmp.getString("location_name");
            String empPin = oEmp.getString("emp_pin");
            String empNik = oEmp.getString("emp_nik");
            int empGender = oEmp.getInt("emp_gender");
            String empEmail = oEmp.getString("emp_email");
            String empPhone = oEmp.getString("emp_phone");
            String joinDate = oEmp.getString("join_date");
            // Tools.getJoinDatePeriod receives join_date exactly as the server sent it.
            String joinDatePeriod = Tools.getJoinDatePeriod(this, joinDate);

            // Position and location are joined with a comma, for example "Staff" and "Head Office"
            // give "Staff, Head Office".
            String empPositionLocation = positionName + ", " + locationName;
            String empPinNik = empPin + ", " + empNik;

            String notAvailable = getString(R.string.not_available_initial);

            String empGenderTemp = "";
            // Gender 1 maps to the male label and 2 to the female label; any other value leaves
            // the text empty.
            if(empGender == 1){
                empGenderTemp = getString(R.string.male);
            }else if (empGender == 2){
                empGenderTemp = getString(R.string.female);
            }

            // set info emp
            tvEmpName.setText(empName);
            tvEmpPositionLocation.setText(empPositionLocation);

            // The values "-" and "no-image.png" are treated as no photo, so the generic avatar is
            // shown instead of loading them.
            if ((empPhoto != null) && !empPhoto.isEmpty() && !empPhoto.equals("-") && !empPhoto.equals("no-image.png")) {
                PicassoTrustAll.getInstance(this)
                        .load(empPhoto)
                        .into(imgEmpPhoto);
            } else {
                imgEmpPhoto.setImageResource(R.drawable.avatar_general);
            }

            // set log attendance
            String senderFrontPhoto = jsonObject.getString("sender_front_photo");
            String senderAdditionalPhoto = jsonObject.getString("sender_additional_photo");
            String todoName = jsonObject.getString("todo_name");
            // due_date must be in a form that DateTime.parse accepts, otherwise parsing throws.
            String dueDate = DateTime.parse(jsonObject.getString("due_date")).toString("dd MMM yyyy");
            String startTime = jsonObject.getString("start_time");
            String endTime = jsonObject.getString("end_time");
            String senderNote = jsonObject.getString("sender_note");
            String receiverNote = jsonObject.getString("receiver_note");
            String senderLat = jsonObject.getString("sender_lat");
            String senderLng = jsonObject.getString("sender_lng");
            int approveStatus = jsonObject.getInt("approve_status");

            String createdAtServerLocal = jsonObject.getString("created_at");
            // The server timestamp in pattern yyyy-MM-dd HH:mm:ss is converted to local time,
            // turned into text, and parsed again below, so that text must be a form DateTime.parse
            // accepts.
            String createdAtLocal = Tools.convertDateTimeToLocalDateTime(createdAtServerLocal, "yyyy-MM-dd HH:mm:ss").toString();
            String createdAtFormatted = DateTime.parse(createdAtLocal).toString("dd MMM yyyy HH:mm");

            // Keeps the HH:mm part of each time, for example "08:30:00" and "17:00:00" give "08:30
            // - 17:00"; both values need at least five characters.
            String start = startTime.substring(0,5);
            String end = endTime.substring(0,5);

            String timeRangeText = start + " - " + end;
            // Stays "-" when approve_status is anything other than 0, 1 or 2.
            String approveStatusText = "-";

            JSONObject oav = jsonObject.getJSONObject("data_log_type");
            JSONObject td = new JSONObject(oav.getString("todo_decision"));
            String detailActionStatusTitle = td.getString("detail_action_status_title_en");
            String detailActionDeclinedTitle = td.getString("detail_action_declined_title_en");
            String detailActionStatus0 = td.getString("detail_action_status_0_en");
            String detailActionStatus1 = td.getString("detail_action_status_1_en");
            String detailActionStatus2 = td.getString("detail_action_status_2_en");

            // English labels are read first; with language "in" each one is overwritten by its
            // "_id" counterpart, so both sets of keys must be present in that case.
            if (language.equals("in")) {
                detailActionStatusTitle = td.getString("detail_action_status_title_id");
                detailActionDeclinedTitle = td.getString("detail_action_declined_title_id");
                detailActionStatus0 = td.getString("detail_action_status_0_id");
                detailActionStatus1 = td.getString("detail_action_status_1_id");
                detailActionStatus2 = td.getString("detail_action_status_2_id");
            }

            tvAttendanceApproveStatusTitle.setText(detailActionStatusTitle);
            tvAttendanceDeclinedReasonTitle.setText(detailActionDeclinedTitle);

            // Status 0, 1 and 2 pick the matching label; only status 2 reveals the declined-reason
            // block, which shows receiver_note.
            if(approveStatus == 0){
                approveStatusText = detailActionStatus0;
            }else if  (approveStatus == 1) {
                approveStatusText = detailActionStatus1;
            } else if (approveStatus == 2) {
                approveStatusText = detailActionStatus2;
                isShowLinearLayout(lytAttendanceDeclinedReason, true);
            }

            tvAttendanceType.setText(todoName);
            tvAttendanceDate.setText(createdAtFormatted);
            tvAttendanceNote.setText(senderNote);
            tvAttendanceApproveStatus.setText(approveStatusText);
            // receiver_note is always set, but it is only visible when the declined-reason block
            // was revealed above.
            tvAttendanceDeclinedReason.setText(receiverNote);

            if ((senderFrontPhoto != null) && !senderFrontPhoto.isEmpty() && !senderFrontPhoto.equals("-") && !senderFrontPhoto.equals("no-image.png")) {
                PicassoTrustAll.getInstance(this)
                        .load(senderFrontPhoto)
                        .into(imgFrontPhoto);
            } else {
                imgFrontPhoto.setImageResource(R.drawable.avatar_general);
            }

            if ((senderAdditionalPhoto != null) && !senderAdditionalPhoto.isEmpty() && !senderAdditionalPhoto.equals("-") && !senderAdditionalPhoto.equals("no-image.png")) {
                PicassoTrustAll.getInstance(this)
                        .load(senderAdditionalPhoto)
                        .into(imgAdditionalPhoto);
            } else {
                // A missing additional photo uses its own placeholder drawable rather than the
                // general avatar.
                imgAdditionalPhoto.setImageResource(R.drawable.avatar_additional_photo);
            }

            // Saved only after every field parsed, so the photo click handlers open either the
            // last fully read URLs or the initial empty strings.
            mAttendanceFrontPhoto = senderFrontPhoto;
            mAttendanceAdditionalPhoto = senderAdditionalPhoto;

        } catch (JSONException e) {
            e.printStackTrace();
            showError("IO_APK_2");
        }
    }

    private void toggleSectionAttendanceDetail(View view) {
        // Tools.toggleArrow updates the arrow on the given view and returns whether the section
        // should now be expanded.
        boolean show = Tools.toggleArrow(view);
        if (show) {
            ViewAnimation.expand(lyt_expand_attendance_detail);
        } else {
            ViewAnimation.collapse(lyt_expand_attendance_detail);
        }
    }

    /**
     * Runs each time the location client connects, including the reconnect in onStart after
     * returning to the screen.
     */
    @Override
    public void onConnected(Bundle bundle) {
        // Request permissions when neither location permission is granted

        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            // Only when both fine and coarse location are missing is the full permission list
            // requested again, with request code 1.
            ActivityCompat.requestPermissions(this, requiredPermissions, 1);
        } else {
            Log.d(TAG, "onConnected");
            locationRequest = new LocationRequest();
            locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
            locationRequest.setInterval(UPDATE_INTERVAL);
            locationRequest.setFastestInterval(FASTEST_INTERVAL);
            locationRequest.setSmallestDisplacement(DISPLACEMENT);
            // Saves the cached last fix right away so a later request has recent coordinates
            // before the first update arrives.
            lastLocation = LocationServices.FusedLocationApi.getLastLocation(googleApiClient);

            if (lastLocation != null) {
                Double latitude = lastLocation.getLatitude();
                Double longitude = lastLocation.getLongitude();
                Log.d(TAG, "latitude => " + latitude);
                Log.d(TAG, "longitude => " + longitude);
                mPreferencesHelper.setLastLatitude(Double.toString(latitude));
                mPreferencesHelper.setLastLongitude(Double.toString(longitude));

            }

            // Updates are delivered to onLocationChanged using the interval, fastest interval and
            // displacement set above.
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

    /**
     * The order matters: initData and initComponent set the fields that checkAttendanceData uses,
     * so the request is sent last.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activityComponent().inject(this);

        setContentView(R.layout.activity_todo_attendance_detail);

        // When every permission is already granted, hasPermissions has also created and connected
        // the location client.
        if (!hasPermissions(this, requiredPermissions)) {
            ActivityCompat.requestPermissions(this, requiredPermissions, 1);
        }

        // At this point the client exists only if hasPermissions created it; updates are removed
        // if it is already connected.
        if (googleApiClient != null && googleApiClient.isConnected()) {
            LocationServices.FusedLocationApi.removeLocationUpdates(googleApiClient, this);
        }

        initData();
        initToolbar();
        initComponent();
        // Ensures the client exists and is connecting even when some listed permission was missing
        // above.
        connectGoogleApiClient();
        checkAttendanceData();
    }

    @Override
    public void onBackPressed() {
        // Tells the caller to refresh its list without showing an alert; the up button in the
        // toolbar takes the same path.
        Intent resultIntent = new Intent();
        resultIntent.putExtra("isAlert", false);
        resultIntent.putExtra("isRefresh", true);
        setResult(Activity.RESULT_OK, resultIntent);
        finish();
    }

    @Override
    public void onLocationChanged(Location location) {
        // Each update overwrites the stored coordinates, so the stored values are always the most
        // recent fix received.
        lastLocation = location;
        if (lastLocation != null) {
            Double latitude = location.getLatitude();
            Double longitude = lastLocation.getLongitude();

            Log.d(TAG, "latitude => " + latitude);
            Log.d(TAG, "longitude => " + longitude);

            mPreferencesHelper.setLastLatitude(Double.toString(latitude));
            mPreferencesHelper.setLastLongitude(Double.toString(longitude));
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            // The toolbar's up arrow is routed through onBackPressed so it returns the same
            // result.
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
        // Location updates stop while the screen is paused and are requested again in onResume.
        if (googleApiClient != null && googleApiClient.isConnected()) {
            LocationServices.FusedLocationApi.removeLocationUpdates(googleApiClient, this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resumes updates only after onConnected has built locationRequest; before that,
        // onConnected itself starts them.
        if (googleApiClient != null && googleApiClient.isConnected() && locationRequest != null) {
            LocationServices.FusedLocationApi.requestLocationUpdates(googleApiClient, locationRequest, this);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Call GoogleApiClient connection when starting the Activity
        if (googleApiClient != null) {
            // Reconnects the client kept from a previous start; the first connection comes from
            // onCreate.
            googleApiClient.connect();
        }
    }

    @Override
    public void onStop() {
        // Disconnect GoogleApiClient when stopping Activity
        if (googleApiClient != null && googleApiClient.isConnected()) {
            // Disconnecting in onStop pairs with the connect in onStart, so the client is only
            // connected while the activity is visible.
            googleApiClient.disconnect();
        }
        super.onStop();
    }

    /**
     * Builds the client only once and reuses it afterwards; each call connects it again.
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
}
