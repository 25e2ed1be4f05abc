/*
 * Shows the detail of one e-learning to-do record, as seen by its sender, and reads the record
 * from the launching intent. onCreate loads the user and record, builds the toolbar and views,
 * starts a Google API client for fused location, then posts an encoded request. The JSON reply
 * fills in the employee header, the schedule, the notes, the approval status and two photos.
 * Location fixes are written to PreferencesHelper as last latitude and longitude, and the request
 * reads those stored values when it is built. Leaving the screen always returns RESULT_OK with
 * isRefresh set.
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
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
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own Google API connection callback, failure listener and fused-location listener, so
 * the client built in buildGoogleApiClient reports back to this instance.
 */
public class TodoElearningDetailActivity extends BaseActivity implements
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener,
        LocationListener {
    private static final String TAG = TodoElearningDetailActivity.class.getSimpleName();
    public static String KEY_DATA = "KEY_DATA";
    ProgressDialog progressDialog;
    GoogleApiClient googleApiClient;
    LocationRequest locationRequest;
    Location lastLocation;
    private ImageButton bt_toggle_elearning_detail;
    private Button bt_hide_elearning_detail;
    private View lyt_expand_elearning_detail;
    private CircularImageView imgEmpPhoto, imgFrontPhoto, imgAdditionalPhoto;
    private TextView tvEmpName, tvEmpPositionLocation,
            tvElearningType, tvElearningDate, tvElearningTime,
            tvElearningNote, tvElearningApproveStatus, tvElearningDeclinedReason;
    private Toolbar toolbar;
    private ActionBar actionBar;
    private AppBarLayout appBarLayout;
    /**
     * Location request settings. setInterval and setFastestInterval take milliseconds, so updates
     * are wanted about every 30 s but accepted as often as every 10 s. setSmallestDisplacement
     * takes metres, so moves under 10 m produce no update.
     */
    private int UPDATE_INTERVAL = 30000;
    private int FASTEST_INTERVAL = 10000;
    private int DISPLACEMENT = 10;
    private PreferencesHelper mPreferencesHelper;
    private DataUser mDataUser;
    private TodoRecordsData mData;
    /**
     * Taken from the "source" extra, with 1 when the extra is absent.
     */
    private int mSource;
    private Bundle mBundle;
    private JSONObject mDatas = new JSONObject();
    private LinearLayout lytFrontPhoto, lytAdditionalPhoto, lytElearningDeclinedReason;
    /**
     * Hold the photo values from the last successful response and are passed to the full-image
     * dialog on click. They stay empty strings until a response has been parsed.
     */
    private String mElearningFrontPhoto = "", mElearningAdditionalPhoto = "";
    final int permissionRequestCode = 1;
    /**
     * All of these are requested together under request code 1 whenever any one is missing, both
     * in onCreate and in onConnected.
     */
    final String[] permissions = new String[]{Manifest.permission.INTERNET,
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

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        // Only logs. No reconnect is attempted, so location simply stays at whatever the
        // preferences already hold.
        Log.d(TAG, "onConnectionSuspended");
    }

    @Override
    public void onConnectionSuspended(int cause) {
        Log.d(TAG, "onConnectionSuspended");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection runs before anything else so that injected members exist before the init
        // methods use them.
        activityComponent().inject(this);
        setContentView(R.layout.activity_todo_elearning_detail);

        // hasPermissions also builds and connects the Google API client when everything is
        // granted, ahead of the explicit call below.
        if (!hasPermissions(this, permissions)) {
            ActivityCompat.requestPermissions(TodoElearningDetailActivity.this, permissions, permissionRequestCode);
        }

        if (googleApiClient != null && googleApiClient.isConnected()) {
            LocationServices.FusedLocationApi.removeLocationUpdates(googleApiClient, this);
        }

        // Order matters. checkElearningData needs mDataUser and mData from initData and
        // progressDialog from initComponent, so it runs last. initComponent must follow
        // setContentView for its findViewById calls to find views.
        initData();
        initToolbar();
        initComponent();
        buildGoogleApiClient();
        checkElearningData();
    }

    /**
     * Sends the user identity, the stored coordinates and the record's keys to the server, then
     * routes the reply to either the success renderer or showError.
     */
    private void checkElearningData() {
        JSONObject object = new JSONObject();
        try {
            object.put("company_id", mDataUser.getDataCompany().getCompanyId());
            object.put("emp_id", mDataUser.getDataEmp().getEmpId());
            object.put("emp_pin", mDataUser.getDataEmp().getEmpPin());
            object.put("user_id", mDataUser.getUserId());
            object.put("imei", mDataUser.getAppImei());
            object.put("latitude", mPreferencesHelper.getLastLatitude());
            object.put("longitude", mPreferencesHelper.getLastLongitude());
            object.put("sender_pin", mData.getSenderPin());
            object.put("todo_type", mData.getTodoType());
            object.put("todo_type_id", mData.getTodoTypeId());
            object.put("due_date", mData.getDueDate());
            object.put("created_at", mData.getCreatedAt());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Logs only the field count and the encoded length, keeping the payload itself out of the
        // log.
        Log.d(TAG, "data original => " + object.length() + " fields");
        String data = Fin.encodeData(object.toString());
        Log.d(TAG, "data encoded => length " + data.length());
        // The dialog shown here is dismissed by showSuccessfulCheckElearningData or by showError,
        // except on the logout code, which goes to baseAutoLogoutLocal instead.
        showProgressDialog(progressDialog);

        // The whole encoded string is the request body. The tag names this request inside
        // AndroidNetworking, for example to cancel it by tag.
        AndroidNetworking.post(Fin.ENDPOINT_API + "todo/check_elearning_data_as_sender")
                .addStringBody(data)
                .setOkHttpClient(UnsafeOkHttpClient.getUnsafeOkHttpClient())
                .setTag("checkElearningData")
                .setPriority(Priority.HIGH)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d(TAG, "response => " + response.toString());
                        try {
                            // A reply with success false must carry error_code. A reply that lacks
                            // either key throws and is reported as IO_APK_2.
                            if (response.getBoolean("success")) {
                                showSuccessfulCheckElearningData(response);
                            } else {
                                String errorCode = response.getString("error_code");
                                showError(errorCode);
                            }
                        } catch (JSONException e) {
                            showError("IO_APK_2");
                        }
                    }

                    @Override
                    public void onError(ANError error) {
                        // Transport or HTTP failures all map to the single code IO_APK_1, and the
                        // raw response is only logged.
                        Log.d(TAG, "response error => " + error.getResponse());
                        showError("IO_APK_1");
                    }
                });
    }

    /**
     * Binds the views and wires the click handlers. It then collapses the detail section and runs
     * one toggle, so the starting state follows what Tools.toggleArrow returns for the button's
     * current arrow.
     */
    private void initComponent() {
        DialogFactory dialogFactory = new DialogFactory();
        progressDialog = dialogFactory.createProgressDialog(this, getString(R.string.loading));
        bt_toggle_elearning_detail = findViewById(R.id.bt_toggle_elearning_detail);
        bt_hide_elearning_detail = findViewById(R.id.bt_hide_elearning_detail);
        lyt_expand_elearning_detail = findViewById(R.id.lyt_expand_elearning_detail);
        imgEmpPhoto = findViewById(R.id.img_emp_photo);
        tvEmpName = findViewById(R.id.tv_emp_name);
        tvEmpPositionLocation = findViewById(R.id.tv_emp_position_location);
        lytFrontPhoto = findViewById(R.id.lyt_front_photo);
        lytAdditionalPhoto = findViewById(R.id.lyt_additional_photo);
        lytElearningDeclinedReason = findViewById(R.id.lyt_elearning_declined_reason);
        tvElearningType = findViewById(R.id.tv_elearning_type);
        tvElearningDate = findViewById(R.id.tv_elearning_date);
        tvElearningTime = findViewById(R.id.tv_elearning_time);
        tvElearningNote = findViewById(R.id.tv_elearning_note);
        tvElearningApproveStatus = findViewById(R.id.tv_elearning_approve_status);
        tvElearningDeclinedReason = findViewById(R.id.tv_elearning_declined_reason);
        imgFrontPhoto = findViewById(R.id.img_front_photo);
        imgAdditionalPhoto = findViewById(R.id.img_additional_photo);
        // The declined-reason row stays hidden unless the reply has approve_status 2.
        isShowLinearLayout(lytElearningDeclinedReason, false);
        setupToggleElearningDetail();
        setupElearningPhoto();
        ViewAnimation.collapse(lyt_expand_elearning_detail);
        toggleSectionElearningDetail(bt_toggle_elearning_detail);
    }

    private void initData() {
        // Any exception here is printed and swallowed, so later code can meet null mDataUser,
        // mData or mBundle.
        try {
            mPreferencesHelper = new PreferencesHelper(getApplicationContext());
            mDataUser = Fin.getDataUser(mPreferencesHelper);
            mData = (TodoRecordsData) getIntent().getSerializableExtra(KEY_DATA);
            mBundle = getIntent().getExtras();
            mSource = mBundle.getInt("source", 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initToolbar() {
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        actionBar = getSupportActionBar();
        // The up arrow is handled in onOptionsItemSelected, which routes it to onBackPressed.
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setTitle(getString(R.string.todo_elearning_detail_title));
        Tools.systemBarLolipop(this);
    }

    /**
     * Starts this screen for a result under intentCode. The result it returns is the one set in
     * onBackPressed.
     */
    public static void navigate(Activity activity, TodoRecordsData data, int intentCode, int source) {
        Intent intent = new Intent(activity, TodoElearningDetailActivity.class);
        intent.putExtra(KEY_DATA, data);
        intent.putExtra("source", source);
        activity.startActivityForResult(intent, intentCode);
    }

    private void setupElearningPhoto() {
        lytFrontPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d(TAG, "lytFrontPhoto clicked");
                // Passes the current photo value, a hint text and index 1 for the front photo. The
                // additional photo below uses index 2.
                showDialogImageFullGlobalCustom(mElearningFrontPhoto, getString(R.string.add_elearning_front_photo_hint), 1);
            }
        });

        lytAdditionalPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d(TAG, "lytAdditionalPhoto clicked");
                showDialogImageFullGlobalCustom(mElearningAdditionalPhoto, getString(R.string.add_elearning_additional_photo_hint), 2);
            }
        });
    }

    private void setupToggleElearningDetail() {
        // to toggle the elearning detail section
        bt_toggle_elearning_detail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleSectionElearningDetail(bt_toggle_elearning_detail);
            }
        });
        // Both buttons flip the same section and pass the toggle button as the arrow view, so the
        // hide button also turns the toggle's arrow.
        bt_hide_elearning_detail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleSectionElearningDetail(bt_toggle_elearning_detail);
            }
        });
    }

    private void showError(String errorCode) {
        Log.d(TAG, "showError");
        // IO_SER_99 triggers a local logout. Any other code is turned into a message by the
        // application's getMessage and shown as an alert, after which the progress dialog is
        // closed.
        if (errorCode.equals("IO_SER_99")) {
            baseAutoLogoutLocal(mPreferencesHelper);
        } else {
            AlerterHelper.showError(this, ZalmedorApplication.getInstance().getMessage(errorCode));
            stopProgressDialog(this, progressDialog);
        }
    }

    private void showSuccessfulCheckElearningData(JSONObject response) {
        Log.d(TAG, "showSuccessfulCheckElearningData");
        // The dialog is closed before parsing, so it goes away even when a later read throws.
        stopProgressDialog(this, progressDialog);
        try {
            JSONObject jsonObject = response.getJSONObject("data");
            Log.d(TAG, "jsonObject => " + jsonObject);
            // Every value is read with getString or getInt, so one missing key throws
            // JSONException and ends in IO_APK_2. Views already filled before that point keep
            // their new values.
            JSONObject jsonObjectDataEmp = jsonObject.getJSONObject("data_emp");
            String empPhoto = jsonObjectDataEmp.getString("emp_photo");
            String empName = jsonObjectDataEmp.getString("emp_name");
            String positionName = jsonObjectDataEmp.getString("position_name");
            String locationName = jsonObjectDataEmp.getString("location_name");
            String empPin = jsonObjectDataEmp.getString("emp_pin");
            String empNik = jsonObjectDataEmp.getString("emp_nik");
            int empGender = jsonObjectDataEmp.getInt("emp_gender");
            String empEmail = jsonObjectDataEmp.getString("emp_email");
            String empPhone = jsonObjectDataEmp.getString("emp_phone");
            String joinDate = jsonObjectDataEmp.getString("join_date");
            joinDate = Tools.getJoinDatePeriod(this, joinDate);

            String empPositionLocation = positionName + ", " + locationName;
            String empPinNik = empPin + ", " + empNik;
            String noAvailable = getString(R.string.not_available_initial);
            String genderLabel = noAvailable;

            // Gender 1 and 2 get labels and any other value keeps the not-available initial. Like
            // empPinNik and joinDate, this label is not put on any view here.
            if (empGender == 1) {
                genderLabel = getString(R.string.male);
            } else if (empGender == 2) {
                genderLabel = getString(R.string.female);
            }

            tvEmpName.setText(empName);
            tvEmpPositionLocation.setText(empPositionLocation);
            // A photo counts as absent when it is null, empty, "-" or "no-image.png", and then the
            // bundled avatar is shown instead.
            if (empPhoto != null && !empPhoto.isEmpty() && !empPhoto.equals("-") && !empPhoto.equals("no-image.png")) {
                PicassoTrustAll.getInstance(this).load(empPhoto).into(imgEmpPhoto);
            } else {
                imgEmpPhoto.setImageResource(R.drawable.avatar_general);
            }

            String senderFrontPhoto = jsonObject.getString("sender_front_photo");
            String senderAdditionalPhoto = jsonObject.getString("sender_additional_photo");
            String todoName = jsonObject.getString("todo_name");
            String dueDate = jsonObject.getString("due_date");
            String startTime = jsonObject.getString("start_time");
            String endTime = jsonObject.getString("end_time");
            String senderNote = jsonObject.getString("sender_note");
            String receiverNote = jsonObject.getString("receiver_note");
            String senderLat = jsonObject.getString("sender_lat");
            String senderLng = jsonObject.getString("sender_lng");
            int approveStatus = jsonObject.getInt("approve_status");

            // DateTime.parse expects an ISO-style date, which is re-rendered with the "dd MMM
            // yyyy" pattern as day, short month name and four-digit year.
            DateTime todoDate = DateTime.parse(dueDate);
            dueDate = todoDate.toString("dd MMM yyyy");
            // Keeps hours and minutes only, for example "08:30:00" becomes "08:30". The value
            // needs at least five characters, since a shorter one throws
            // StringIndexOutOfBoundsException, which the JSONException catch below does not
            // handle.
            String startTimeFormatted = startTime.substring(0, 5);
            String endTimeFormatted = endTime.substring(0, 5);
            String time = startTimeFormatted + " - " + endTimeFormatted;

            // Statuses 0, 1 and 2 get their own labels, and any other value shows "-". Only status
            // 2 reveals the declined-reason row, though the receiver note is written to it in
            // every case.
            String approveStatusLabel = "-";
            if (approveStatus == 0) {
                approveStatusLabel = getString(R.string.todo_elearning_detail_sub_1_elearning_approve_status_0);
            } else if (approveStatus == 1) {
                approveStatusLabel = getString(R.string.todo_elearning_detail_sub_1_elearning_approve_status_1);
            } else if (approveStatus == 2) {
                approveStatusLabel = getString(R.string.todo_elearning_detail_sub_1_elearning_approve_status_2);
                isShowLinearLayout(lytElearningDeclinedReason, true);
            }

            tvElearningType.setText(todoName);
            tvElearningDate.setText(dueDate);
            tvElearningTime.setText(time);
            tvElearningNote.setText(senderNote);
            tvElearningApproveStatus.setText(approveStatusLabel);
            tvElearningDeclinedReason.setText(receiverNote);

            if (senderFrontPhoto != null && !senderFrontPhoto.isEmpty() && !senderFrontPhoto.equals("-") && !senderFrontPhoto.equals("no-image.png")) {
                PicassoTrustAll.getInstance(this).load(senderFrontPhoto).into(imgFrontPhoto);
            } else {
                imgFrontPhoto.setImageResource(R.drawable.avatar_general);
            }

            if (senderAdditionalPhoto != null && !senderAdditionalPhoto.isEmpty() && !senderAdditionalPhoto.equals("-") && !senderAdditionalPhoto.equals("no-image.png")) {
                PicassoTrustAll.getInstance(this).load(senderAdditionalPhoto).into(imgAdditionalPhoto);
            } else {
                // The additional photo falls back to its own placeholder rather than the general
                // avatar used for the other two.
                imgAdditionalPhoto.setImageResource(R.drawable.avatar_additional_photo);
            }

            // Stored only after rendering, so the photo click handlers open what the last
            // successful reply returned.
            mElearningFrontPhoto = senderFrontPhoto;
            mElearningAdditionalPhoto = senderAdditionalPhoto;
        } catch (JSONException e) {
            e.printStackTrace();
            showError("IO_APK_2");
        }
    }

    private void toggleSectionElearningDetail(View view) {
        // Expands when Tools.toggleArrow returns true and collapses otherwise. The arrow's state
        // is the single source of truth for the section.
        boolean toggle = Tools.toggleArrow(view);
        if (toggle) {
            ViewAnimation.expand(lyt_expand_elearning_detail);
        } else {
            ViewAnimation.collapse(lyt_expand_elearning_detail);
        }
    }

    public boolean hasPermissions(Context context, String... permissions) {
        // Below API 23, or with a null context or array, no check runs and the method returns
        // true. Otherwise it returns false at the first permission not granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && context != null && permissions != null) {
            for (String permission : permissions) {
                if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        // Reached only when permissions pass, so the client is built and connected as a side
        // effect of a true result.
        buildGoogleApiClient();
        return true;
    }

    // untuk mengecek lokasi pertama kali (tetapi akurasinya tergantung juga apakah hp nyala gps atau tidak)
    @Override
    public void onConnected(@Nullable Bundle bundle) {
        // With neither fine nor coarse location granted, the whole permission list is requested
        // again and no updates are registered. Either grant is enough to continue.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, permissions, permissionRequestCode);
        } else {
            Log.d(TAG, "onConnected");
            locationRequest = new LocationRequest();
            locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
//        untuk cek interval waktu pengambilan lokasi dari function di bawah jika baru mulai aplikasi untuk pertama kali
            locationRequest.setInterval(UPDATE_INTERVAL);
            locationRequest.setFastestInterval(FASTEST_INTERVAL);
            locationRequest.setSmallestDisplacement(DISPLACEMENT);
            // getLastLocation can return null when no fix is cached. Then nothing is stored and
            // the preferences keep their earlier coordinates.
            lastLocation = LocationServices.FusedLocationApi.getLastLocation(googleApiClient);
            if (lastLocation != null) {
                Double latitude = lastLocation.getLatitude();
                Double longitude = lastLocation.getLongitude();
                Log.d(TAG, "latitude => " + latitude);
                Log.d(TAG, "longitude => " + longitude);
                // Coordinates are kept as strings, for example -6.2 is stored as "-6.2".
                // checkElearningData sends them as they were stored.
                mPreferencesHelper.setLastLatitude(Double.toString(latitude));
                mPreferencesHelper.setLastLongitude(Double.toString(longitude));
            }
            if (googleApiClient != null && googleApiClient.isConnected()) {
                // Registers this activity for updates. From then on each fix is handled by
                // onLocationChanged.
                LocationServices.FusedLocationApi.requestLocationUpdates(googleApiClient, locationRequest, this);
            }
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        // Every update overwrites the stored coordinates, so the preferences always hold the
        // newest fix.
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
        // Only the toolbar's home item is handled here. Every other item goes to the superclass.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops updates while the screen is not in front, and onResume subscribes again.
        if (googleApiClient != null && googleApiClient.isConnected()) {
            LocationServices.FusedLocationApi.removeLocationUpdates(googleApiClient, this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-subscribes only after onConnected has created locationRequest at least once, so the
        // first resume after a fresh start adds nothing.
        if (googleApiClient != null && googleApiClient.isConnected() && locationRequest != null) {
            LocationServices.FusedLocationApi.requestLocationUpdates(googleApiClient, locationRequest, this);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (googleApiClient != null) {
            // Connecting on every start makes onConnected run again, which rebuilds the request
            // and re-registers updates.
            googleApiClient.connect();
        }
    }

    @Override
    public void onStop() {
        // Disconnecting ends the client's connection and, with it, the location updates tied to
        // it.
        if (googleApiClient != null && googleApiClient.isConnected()) {
            googleApiClient.disconnect();
        }
        super.onStop();
    }

    /**
     * Creates the client only once but calls connect on every call. It is synchronized on the
     * activity instance.
     */
    synchronized protected void buildGoogleApiClient() {
        if (googleApiClient == null) {
            googleApiClient = new com.google.android.gms.common.api.GoogleApiClient.Builder(this).addConnectionCallbacks(this).addOnConnectionFailedListener(this).addApi(LocationServices.API).build();
        }
        googleApiClient.connect();
    }

    @Override
    public void onBackPressed() {
        // Both the back key and the toolbar's up arrow end here, always returning RESULT_OK with
        // isAlert false and isRefresh true to the caller of navigate.
        Intent intent = new Intent();
        intent.putExtra("isAlert", false);
        intent.putExtra("isRefresh", true);
        setResult(RESULT_OK, intent);
        finish();
    }
}
