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
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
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
 * Activity that is also its own GoogleApiClient connection and failure callback and its own fused
 * LocationListener. Location updates are registered in onConnected and onResume, removed in
 * onPause, and the client is connected in onStart and disconnected in onStop.
 */
public class TodoLeaveDetailActivity extends BaseActivity implements
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener,
        LocationListener {

    private static final String TAG = TodoLeaveDetailActivity.class.getSimpleName();
    public static String KEY_DATA = "KEY_DATA";
    private TodoRecordsData mData;

    private DataUser mDataUser;
    private PreferencesHelper mPreferencesHelper;
    private Bundle mBundle;
    /**
     * Read from the "source" extra in initData; falls back to 1 when the extra is absent.
     */
    private int mSource;

    ProgressDialog progressDialog;
    private Toolbar toolbar;
    private ActionBar actionBar;
    private AppBarLayout appBarLayout;
    private View lyt_expand_leave_detail;
    private ImageButton bt_toggle_leave_detail;
    private Button bt_hide_leave_detail;
    private CircularImageView imgEmpPhoto;
    private TextView tvEmpName;
    private TextView tvEmpPositionLocation;

    private LinearLayout lytFrontPhoto;
    private LinearLayout lytAdditionalPhoto;
    private LinearLayout lytLeaveTime;
    private LinearLayout lytLeaveDeclinedReason;
    private TextView tvLeaveType;
    private TextView tvLeaveDate;
    private TextView tvLeaveTime;
    private TextView tvLeaveNote;
    private TextView tvLeaveApproveStatus;
    private TextView tvLeaveDeclinedReason;
    private CircularImageView imgFrontPhoto;
    private CircularImageView imgAdditionalPhoto;

    private LinearLayout lytLeaveApproveDetail;
    private WebView mWebView;

    private JSONObject mDatas = new JSONObject();
    /**
     * Photo URLs from the last successful response, so the tap handlers in setupLeavePhoto open
     * the same images shown in the thumbnails; they stay empty strings until a response arrives.
     */
    private String mLeaveFrontPhoto = "";
    private String mLeaveAdditionalPhoto = "";

    //for check location
    GoogleApiClient googleApiClient;
    LocationRequest locationRequest;
    Location lastLocation;
    /**
     * LocationRequest takes these in milliseconds and metres: updates about every 30 s, never
     * faster than every 10 s, and only after a move of at least 10 m.
     */
    private int UPDATE_INTERVAL = 30000;
    private int FASTEST_INTERVAL = 10000;
    private int DISPLACEMENT = 10;
    //end for check location

    //for check permission
    final int permissionRequestCode = 1;
    /**
     * Requested together under permissionRequestCode, both from onCreate when any one is missing
     * and from onConnected when neither location permission is granted.
     */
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

    private void checkLeaveData() {
        JSONObject postData = new JSONObject();
        try {
            postData.put("company_id", mDataUser.getDataCompany().getCompanyId());
            postData.put("emp_id", mDataUser.getDataEmp().getEmpId());
            postData.put("emp_pin", mDataUser.getDataEmp().getEmpPin());
            postData.put("user_id", mDataUser.getUserId());
            postData.put("imei", mDataUser.getAppImei());
            postData.put("latitude", mPreferencesHelper.getLastLatitude());
            postData.put("longitude", mPreferencesHelper.getLastLongitude());
            postData.put("sender_pin", mData.getSenderPin());
            postData.put("todo_type", mData.getTodoType());
            postData.put("todo_type_id", mData.getTodoTypeId());
            postData.put("due_date", mData.getDueDate());
            postData.put("created_at", mData.getCreatedAt());
            postData.put("lang", Tools.getLanguage());

        } catch (JSONException e) {
            e.printStackTrace();
        }
        String dataEncoded = Fin.encodeData(postData.toString());
        Log.d(TAG, "data encoded => length " + dataEncoded.length());
        // The dialog is closed by showSuccessfulCheckLeaveData or showError, so every callback
        // path below must reach one of them.
        showProgressDialog(progressDialog);

        // The tag lets AndroidNetworking cancel this request by name.
        AndroidNetworking.post(Fin.ENDPOINT_API + "todo/check_leave_data_as_sender")
                .addStringBody(dataEncoded)
                .setTag("checkLeaveData")
                .setPriority(Priority.HIGH)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d(TAG, "response => " + response.toString());
                        try {
                            // A missing "success" or "error_code" key throws and ends in the
                            // IO_APK_2 branch.
                            Boolean success = Boolean.valueOf(response.getBoolean("success"));
                            if (success) {
                                showSuccessfulCheckLeaveData(response);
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
     * Views must be looked up before the setup methods attach listeners to them, and
     * setContentView must already have run.
     */
    private void initComponent() {
        new DialogFactory();
        progressDialog = DialogFactory.createProgressDialog(TodoLeaveDetailActivity.this, getString(R.string.loading));
        bt_toggle_leave_detail = findViewById(R.id.bt_toggle_leave_detail);
        bt_hide_leave_detail = findViewById(R.id.bt_hide_leave_detail);
        lyt_expand_leave_detail = findViewById(R.id.lyt_expand_leave_detail);

        imgEmpPhoto = findViewById(R.id.img_emp_photo);
        tvEmpName = findViewById(R.id.tv_emp_name);
        tvEmpPositionLocation = findViewById(R.id.tv_emp_position_location);

        lytFrontPhoto = findViewById(R.id.lyt_front_photo);
        lytAdditionalPhoto = findViewById(R.id.lyt_additional_photo);
        lytLeaveTime = findViewById(R.id.lyt_leave_time);
        lytLeaveDeclinedReason = findViewById(R.id.lyt_leave_declined_reason);
        tvLeaveType = findViewById(R.id.tv_leave_type);
        tvLeaveDate = findViewById(R.id.tv_leave_date);
        tvLeaveTime = findViewById(R.id.tv_leave_time);
        tvLeaveNote = findViewById(R.id.tv_leave_note);
        tvLeaveApproveStatus = findViewById(R.id.tv_leave_approve_status);
        tvLeaveDeclinedReason = findViewById(R.id.tv_leave_declined_reason);
        imgFrontPhoto = findViewById(R.id.img_front_photo);
        imgAdditionalPhoto = findViewById(R.id.img_additional_photo);

        lytLeaveApproveDetail = findViewById(R.id.lyt_leave_approve_detail);
        mWebView = findViewById(R.id.webview);

        // The declined-reason and approver sections start hidden; showSuccessfulCheckLeaveData
        // reveals them only when the response calls for it.
        isShowLinearLayout(lytLeaveDeclinedReason, false);
        isShowLinearLayout(lytLeaveApproveDetail, false);

        setupToggleLeaveDetail();
        setupLeavePhoto();
        // Collapses the section first, then runs the same toggle the buttons use, so the section's
        // final state follows whatever Tools.toggleArrow reports for the arrow button.
        ViewAnimation.collapse(lyt_expand_leave_detail);
        toggleSectionLeaveDetail(bt_toggle_leave_detail);
    }

    /**
     * Any exception here, such as missing extras leaving mBundle null, is only printed. The fields
     * after the failing step stay null, and checkLeaveData then dereferences mDataUser and mData.
     */
    private void initData() {
        try {
            mPreferencesHelper = new PreferencesHelper(getApplicationContext());
            mDataUser = Fin.getDataUser(mPreferencesHelper);
            Intent intent = getIntent();
            mData = (TodoRecordsData) intent.getSerializableExtra(KEY_DATA);
            mBundle = getIntent().getExtras();
            mSource = mBundle.getInt("source", 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Up is enabled here and handled in onOptionsItemSelected, which routes it to onBackPressed so
     * both exits return the same result.
     */
    private void initToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setTitle(getString(R.string.todo_leave_detail_title));
        Tools.systemBarLolipop(this);
    }

    /**
     * Starts this screen for a result; the caller gets the extras set in onBackPressed through
     * onActivityResult with the given requestCode.
     */
    public static void navigate(Activity activity, TodoRecordsData data, int requestCode, int source) {
        Intent i = new Intent(activity, TodoLeaveDetailActivity.class);
        i.putExtra(KEY_DATA, data);
        i.putExtra("source", source);
        activity.startActivityForResult(i, requestCode);
    }

    /**
     * Each tap opens the stored URL in the BaseActivity full-image dialog, with its hint text and
     * the index 1 or 2. Before the response arrives, the URL passed is an empty string.
     */
    private void setupLeavePhoto() {
        lytFrontPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "lytFrontPhoto clicked");
                showDialogImageFullGlobalCustom(mLeaveFrontPhoto, getString(R.string.add_leave_front_photo_hint), 1);
            }
        });
        lytAdditionalPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "lytAdditionalPhoto clicked");
                showDialogImageFullGlobalCustom(mLeaveAdditionalPhoto, getString(R.string.add_leave_additional_photo_hint), 2);
            }
        });
    }

    /**
     * Both buttons pass the arrow button rather than themselves, so the arrow rotation stays in
     * step even when the separate hide button closes the section.
     */
    private void setupToggleLeaveDetail() {
        bt_toggle_leave_detail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleSectionLeaveDetail(bt_toggle_leave_detail);
            }
        });
        bt_hide_leave_detail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleSectionLeaveDetail(bt_toggle_leave_detail);
            }
        });
    }

    /**
     * errorCode must be non-null. IO_SER_99 triggers baseAutoLogoutLocal and leaves the progress
     * dialog alone. Every other code is turned into text by the application's message lookup,
     * shown as an alert, and the dialog is stopped.
     */
    private void showError(String errorCode) {
        Log.d(TAG, "showError");

        if (errorCode.equals("IO_SER_99")) {
            baseAutoLogoutLocal(mPreferencesHelper);
        } else {
            String message = ZalmedorApplication.getInstance().getMessage(errorCode);
            AlerterHelper.showError(TodoLeaveDetailActivity.this, message);
            stopProgressDialog(TodoLeaveDetailActivity.this, progressDialog);
        }
    }

    /**
     * Fills the screen from response.data and the top-level approver fields. Any missing key
     * throws JSONException, which skips everything after it and reports IO_APK_2, while views
     * already set keep their new values. The dialog is stopped first, so the error path stops it a
     * second time.
     */
    private void showSuccessfulCheckLeaveData(JSONObject response) {
        Log.d(TAG, "showSuccessfulCheckLeaveData");
        stopProgressDialog(TodoLeaveDetailActivity.this, progressDialog);

        try {
            //data
            JSONObject jsonObject = response.getJSONObject("data");
            Log.d(TAG, "jsonObject => " + jsonObject);

            //data_emp
            JSONObject jsonDataEmployee = jsonObject.getJSONObject("data_emp");
            // Each of these keys must be present even when its value is not shown, because
            // getString and getInt throw on a missing key.
            String empPhoto = jsonDataEmployee.getString("emp_photo");
            String empName = jsonDataEmployee.getString("emp_name");
            String empPosition = jsonDataEmployee.getString("position_name");
            String empLocation = jsonDataEmployee.getString("location_name");
            String empPin = jsonDataEmployee.getString("emp_pin");
            String empNik = jsonDataEmployee.getString("emp_nik");
            int empGender = jsonDataEmployee.getInt("emp_gender");
            String empEmail = jsonDataEmployee.getString("emp_email");
            String empPhone = jsonDataEmployee.getString("emp_phone");
            String empJoinDate = Tools.getJoinDatePeriod(TodoLeaveDetailActivity.this, jsonDataEmployee.getString("join_date"));

            // For example, position "Staff" and location "Head Office" give "Staff, Head Office".
            String dataPositionLocation = empPosition + ", " + empLocation;
            String dataPinNik = empPin + ", " + empNik;
            String empGenderStr = getString(R.string.not_available_initial);
            // Gender code 1 maps to the male string, 2 to the female string, and any other value
            // keeps the not-available text.
            if (empGender == 1)
                empGenderStr = getString(R.string.male);
            else if (empGender == 2)
                empGenderStr = getString(R.string.female);

            tvEmpName.setText(empName);
            tvEmpPositionLocation.setText(dataPositionLocation);

            // Null, empty, "-" and "no-image.png" all count as no photo and fall back to the
            // bundled avatar; anything else is loaded as a URL.
            if (empPhoto != null && !empPhoto.isEmpty() && !empPhoto.equals("-") && !empPhoto.equals("no-image.png")) {
                PicassoTrustAll.getInstance(this).load(empPhoto).into(imgEmpPhoto);
            } else {
                imgEmpPhoto.setImageResource(R.drawable.avatar_general);
            }

            //leave data
            String senderFrontPhoto = jsonObject.getString("sender_front_photo");
            String senderAdditionalPhoto = jsonObject.getString("sender_additional_photo");
            String todoName = jsonObject.getString("todo_name");
            String dueDate = jsonObject.getString("due_date");
            // Parses an ISO-8601 string and reformats it as a two-digit day, short month name and
            // four-digit year. A value Joda cannot parse throws IllegalArgumentException, which
            // the JSONException catch below does not handle.
            dueDate = DateTime.parse(dueDate).toString("dd MMM yyyy");
            String startTime = jsonObject.getString("start_time");
            String endTime = jsonObject.getString("end_time");
            String senderNote = jsonObject.getString("sender_note");
            String receiverNote = jsonObject.getString("receiver_note");
            String senderLat = jsonObject.getString("sender_lat");
            String senderLng = jsonObject.getString("sender_lng");
            int approveStatus = jsonObject.getInt("approve_status");

            // Keeps the HH:mm part, so "08:00:00" becomes "08:00". A string shorter than five
            // characters throws StringIndexOutOfBoundsException.
            startTime = startTime.substring(0, 5);
            endTime = endTime.substring(0, 5);
            String dataLeaveTime = startTime + " - " + endTime;
            // 00:00 to 23:59 counts as a whole day, so the time row is hidden. Otherwise the row
            // is shown as a range such as "08:00 - 12:00", or as a single time when both ends
            // match, so "13:00 - 13:00" shows "13:00".
            if (startTime.equals("00:00") && endTime.equals("23:59")) {
                isShowLinearLayout(lytLeaveTime, false);
            } else {
                isShowLinearLayout(lytLeaveTime, true);
                if (startTime.equals(endTime)) {
                    dataLeaveTime = startTime;
                }
            }

            // Only codes 0, 1 and 2 have text, and any other code shows "-". Code 2 also reveals
            // the row holding receiver_note.
            String approveStatusTxt = "-";
            if (approveStatus == 0) {
                approveStatusTxt = getString(R.string.todo_leave_detail_sub_1_leave_approve_status_0);
            } else if (approveStatus == 1) {
                approveStatusTxt = getString(R.string.todo_leave_detail_sub_1_leave_approve_status_1);
            } else if (approveStatus == 2) {
                approveStatusTxt = getString(R.string.todo_leave_detail_sub_1_leave_approve_status_2);
                isShowLinearLayout(lytLeaveDeclinedReason, true);
            }

            tvLeaveType.setText(todoName);
            tvLeaveDate.setText(dueDate);
            tvLeaveTime.setText(dataLeaveTime);
            tvLeaveNote.setText(senderNote);
            tvLeaveApproveStatus.setText(approveStatusTxt);
            // The receiver note is always written but can only be seen when approve_status is 2.
            tvLeaveDeclinedReason.setText(receiverNote);

            if (senderFrontPhoto != null && !senderFrontPhoto.isEmpty() && !senderFrontPhoto.equals("-") && !senderFrontPhoto.equals("no-image.png")) {
                PicassoTrustAll.getInstance(this).load(senderFrontPhoto).into(imgFrontPhoto);
            } else {
                imgFrontPhoto.setImageResource(R.drawable.avatar_general);
            }
            if (senderAdditionalPhoto != null && !senderAdditionalPhoto.isEmpty() && !senderAdditionalPhoto.equals("-") && !senderAdditionalPhoto.equals("no-image.png")) {
                PicassoTrustAll.getInstance(this).load(senderAdditionalPhoto).into(imgAdditionalPhoto);
            } else {
                imgAdditionalPhoto.setImageResource(R.drawable.avatar_additional_photo);
            }

            // Saved only after both thumbnails are set, so a failure above leaves the previous
            // URLs for the tap handlers.
            mLeaveFrontPhoto = senderFrontPhoto;
            mLeaveAdditionalPhoto = senderAdditionalPhoto;

            // Read from the top-level response rather than from "data". If the key is missing, the
            // exception arrives after the leave fields are already filled.
            Boolean approverStatus = response.getBoolean("approver_status");
            if (approverStatus) {
                isShowLinearLayout(lytLeaveApproveDetail, true);
                String approverDetail = response.getString("approver_detail");
                // An empty approver_detail leaves the approver section visible but with a blank
                // WebView.
                if (!approverDetail.equals("")) {
                    // Setting a WebViewClient keeps link navigation inside this WebView instead of
                    // handing it to another app.
                    mWebView.setWebViewClient(new WebViewClient());
                    mWebView.getSettings().setJavaScriptEnabled(true);
                    mWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
                    mWebView.getSettings().setPluginState(WebSettings.PluginState.ON);
                    mWebView.getSettings().setMediaPlaybackRequiresUserGesture(false);

                    mWebView.setWebChromeClient(new WebChromeClient());
                    // A null base URL means relative links and resources in the HTML have no
                    // origin to resolve against.
                    mWebView.loadDataWithBaseURL(null, approverDetail, "text/html", "UTF-8", null);
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
            showError("IO_APK_2");
        }
    }

    /**
     * Expands or collapses the detail section to match the boolean that Tools.toggleArrow returns
     * for the given view.
     */
    private void toggleSectionLeaveDetail(View view) {
        boolean show = Tools.toggleArrow(view);
        if (show) {
            ViewAnimation.expand(lyt_expand_leave_detail);
        } else {
            ViewAnimation.collapse(lyt_expand_leave_detail);
        }
    }

    /**
     * Returns false at the first permission not granted. On API levels below 23, or with a null
     * context or array, the check is skipped. Only when it returns true does it also build and
     * connect the location client, so onCreate's later buildGoogleApiClient call reuses that
     * client.
     */
    public boolean hasPermissions(Context context, String... permissions) {
        if (Build.VERSION.SDK_INT >= 23 && context != null && permissions != null) {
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
     * Creates the client only on the first call and calls connect on every call. The result
     * arrives later through onConnected or onConnectionFailed.
     */
    protected synchronized void buildGoogleApiClient() {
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
     * Finishes directly with RESULT_OK so the caller can reload its list; isAlert false and
     * isRefresh true are the extras it reads.
     */
    @Override
    public void onBackPressed() {
        Intent returnIntent = new Intent();
        returnIntent.putExtra("isAlert", false);
        returnIntent.putExtra("isRefresh", true);
        setResult(Activity.RESULT_OK, returnIntent);
        finish();
    }

    /**
     * If neither fine nor coarse location is granted, it only requests permissions and builds no
     * LocationRequest, so onResume also skips registering until a later onConnected succeeds.
     * Otherwise it saves the last known fix and subscribes to updates.
     */
    @Override
    public void onConnected(Bundle bundle) {
        if (ContextCompat.checkSelfPermission(TodoLeaveDetailActivity.this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(TodoLeaveDetailActivity.this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(TodoLeaveDetailActivity.this, permissions, permissionRequestCode);
        } else {
            Log.d(TAG, "onConnected");

            locationRequest = new LocationRequest();
            locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
            locationRequest.setInterval(UPDATE_INTERVAL);
            locationRequest.setFastestInterval(FASTEST_INTERVAL);
            locationRequest.setSmallestDisplacement(DISPLACEMENT);
            // Returns null when the provider has no fix yet, and then the saved coordinates are
            // left unchanged.
            lastLocation = LocationServices.FusedLocationApi.getLastLocation(googleApiClient);
            if (lastLocation != null) {
                Double latitude = lastLocation.getLatitude();
                Double longitude = lastLocation.getLongitude();
                Log.d(TAG, "latitude => " + latitude);
                Log.d(TAG, "longitude => " + longitude);
                // Stored as Double.toString text, for example -6.2 becomes "-6.2", and
                // checkLeaveData sends these strings as they are.
                mPreferencesHelper.setLastLatitude(Double.toString(latitude));
                mPreferencesHelper.setLastLongitude(Double.toString(longitude));
            }
            if (googleApiClient != null && googleApiClient.isConnected()) {
                LocationServices.FusedLocationApi.requestLocationUpdates(googleApiClient, locationRequest, this);
            }
        }
    }

    /**
     * Called by the fused provider at the rate set in onConnected; each non-null fix overwrites
     * the saved coordinates the same way onConnected does.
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
    public void onConnectionFailed(ConnectionResult connectionResult) {
        Log.d(TAG, "onConnectionSuspended");

    }

    @Override
    public void onConnectionSuspended(int i) {
        Log.d(TAG, "onConnectionSuspended");
    }

    /**
     * Order matters: the layout must exist before initComponent looks up views, initData must fill
     * mDataUser and mData before checkLeaveData reads them, and initComponent must create the
     * progress dialog and views that the request callbacks use.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activityComponent().inject(this);
        setContentView(R.layout.activity_todo_leave_detail);

        if (!hasPermissions(TodoLeaveDetailActivity.this, permissions)) {
            ActivityCompat.requestPermissions(TodoLeaveDetailActivity.this, permissions, permissionRequestCode);
        }
        if (googleApiClient != null && googleApiClient.isConnected()) {
            LocationServices.FusedLocationApi.removeLocationUpdates(googleApiClient, this);
        }
        initData();
        initToolbar();
        initComponent();
        // Creates the client when hasPermissions returned early without building it, and connects
        // again otherwise.
        buildGoogleApiClient();
        checkLeaveData();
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
     * Updates stop while the screen is not in the foreground; onResume subscribes again.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (googleApiClient != null && googleApiClient.isConnected()) {
            LocationServices.FusedLocationApi.removeLocationUpdates(googleApiClient, this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // locationRequest is null until onConnected has run with a location permission granted, so
        // nothing is registered before that.
        if (googleApiClient != null && googleApiClient.isConnected() && locationRequest != null) {
            LocationServices.FusedLocationApi.requestLocationUpdates(googleApiClient, locationRequest, this);
        }
    }

    @Override
    public void onStart() {
        // Reconnects when the screen returns from onStop; on first start the client already
        // exists, because onCreate built it.
        super.onStart();
        if (googleApiClient != null) {
            googleApiClient.connect();
        }
    }

    @Override
    public void onStop() {
        // Disconnects before super.onStop, once any update subscription has already been removed
        // in onPause.
        if (googleApiClient != null && googleApiClient.isConnected()) {
            googleApiClient.disconnect();
        }
        super.onStop();
    }
}
