package com.zalmedor.io.ui.modules.todo.detail;

import android.Manifest;
import android.annotation.TargetApi;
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
import com.zalmedor.io.util.ViewAnimation;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.FusedLocationProviderApi;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.material.appbar.AppBarLayout;
import com.mikhaellopez.circularimageview.CircularImageView;

import org.joda.time.DateTime;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows the detail of an overtime todo sent by the user, including the approval status and approver detail.
 */
public class TodoOvertimeDetailActivity extends BaseActivity implements
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener,
        LocationListener {

    private static final String TAG = TodoOvertimeDetailActivity.class.getSimpleName();
    /**
     * Intent extra key shared by navigate, which writes the record, and initData, which reads it
     * back.
     */
    public static String KEY_DATA = "KEY_DATA";

    /**
     * Component
     */
    private ActionBar actionBar;
    /**
     * Arrow button that expands or collapses the overtime detail section; bt_hide_overtime_detail
     * runs the same toggle.
     */
    private ImageButton bt_toggle_overtime_detail;
    private View lyt_expand_overtime_detail;
    private Button bt_hide_overtime_detail;
    private LinearLayout lytLeaveApproveDetail;
    private WebView mWebView;
    ProgressDialog progressDialog;
    private AppBarLayout appBarLayout;
    private Toolbar toolbar;

    private DataUser mDataUser;
    private PreferencesHelper mPreferencesHelper;
    private JSONObject mDatas = new JSONObject();
    /**
     * Record from the intent; its sender pin, type, type id, due date and creation time identify
     * the overtime in the request.
     */
    private TodoRecordsData mData;
    /**
     * Read from the "source" extra, with 1 when that key is absent.
     */
    private int mSource;
    private Bundle mBundle;

    private TextView tvEmpName;
    private TextView tvEmpPositionLocation;
    private LinearLayout lytFrontPhoto;
    private CircularImageView imgEmpPhoto;
    private LinearLayout lytAdditionalPhoto;
    private LinearLayout lytOvertimeDeclinedReason;
    private TextView tvOvertimeType;
    private TextView tvOvertimeDate;
    private TextView tvOvertimeTime;
    private TextView tvOvertimeNote;
    private TextView tvOvertimeApproveStatus;
    private TextView tvOvertimeDeclinedReason;
    private CircularImageView imgFrontPhoto;
    private CircularImageView imgAdditionalPhoto;
    /**
     * Photo URLs set only after a successful reply; until then a photo tap passes an empty string
     * to the full-image dialog.
     */
    private String mOvertimeFrontPhoto = "";
    private String mOvertimeAdditionalPhoto = "";
    Location currentLocation;
    GoogleApiClient googleApiClient;
    LocationRequest locationRequest;

    /**
     * Update intervals are in milliseconds, 30000 and 10000, and are applied to the
     * LocationRequest built in onConnected.
     */
    private int UPDATE_INTERVAL = 30 * 1000;
    private int FASTEST_INTERVAL = 10 * 1000;
    private int DISPLACEMENT = 10;
    /**
     * Request code used each time the whole permissions array is requested, both in onCreate and
     * in onConnected.
     */
    final int permissionRequestCode = 1;
    final String[] permissions = new String[]{
            android.Manifest.permission.INTERNET,
            android.Manifest.permission.ACCESS_NETWORK_STATE,
            android.Manifest.permission.ACCESS_WIFI_STATE,
            Manifest.permission.CHANGE_WIFI_STATE,
            Manifest.permission.VIBRATE,
            Manifest.permission.RECEIVE_BOOT_COMPLETED,
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.WAKE_LOCK,
            Manifest.permission.CAMERA,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            android.Manifest.permission.ACCESS_FINE_LOCATION,
            android.Manifest.permission.RECORD_AUDIO
    };

    private void checkOvertimeData() {
        JSONObject originalData = new JSONObject();
        try {
            originalData.put("company_id", mDataUser.getDataCompany().getCompanyId());
            originalData.put("emp_id", mDataUser.getDataEmp().getEmpId());
            originalData.put("emp_pin", mDataUser.getDataEmp().getEmpPin());
            originalData.put("user_id", mDataUser.getUserId());
            originalData.put("imei", mDataUser.getAppImei());
            // These coordinates are whatever earlier location callbacks saved; the client connects
            // asynchronously, so this activity's own first fix arrives after the request is sent.
            originalData.put("latitude", mPreferencesHelper.getLastLatitude());
            originalData.put("longitude", mPreferencesHelper.getLastLongitude());
            originalData.put("sender_pin", mData.getSenderPin());
            originalData.put("todo_type", mData.getTodoType());
            originalData.put("todo_type_id", mData.getTodoTypeId());
            originalData.put("due_date", mData.getDueDate());
            originalData.put("created_at", mData.getCreatedAt());
            originalData.put("lang", Tools.getLanguage());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String dataEncoded = Fin.encodeData(originalData.toString());
        Log.d(TAG, "data encoded => length " + dataEncoded.length());

        // Shown before posting; showSuccessfulCheckOvertimeData or showError closes it, except on
        // the IO_SER_99 logout path.
        showProgressDialog(progressDialog);
        // The tag lets AndroidNetworking cancel this request by name.
        AndroidNetworking.post(Fin.ENDPOINT_API + "todo/check_overtime_data_as_sender")
                .addStringBody(dataEncoded)
                .setTag("checkOvertimeData")
                .setPriority(Priority.HIGH)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d(TAG, "response => " + response.toString());
                        JSONObject jsonResult = response;
                        try {
                            // A reply without a "success" key throws JSONException and ends up as
                            // IO_APK_2.
                            if (Boolean.valueOf(jsonResult.getBoolean("success") ? true : false)) {
                                showSuccessfulCheckOvertimeData(response);
                            } else {
                                // The server code is passed on unchanged; a missing error_code key
                                // also leads to IO_APK_2.
                                String errorCode = jsonResult.getString("error_code");
                                showError(errorCode);
                            }
                        } catch (JSONException e) {
                            showError("IO_APK_2");
                        }
                    }

                    @Override
                    public void onError(ANError anError) {
                        Log.d(TAG, "response error => " + anError.getResponse());
                        // Only the raw response is logged; the user sees the message looked up for
                        // IO_APK_1.
                        showError("IO_APK_1");
                    }
                });
    }

    /**
     * Binds every view and hides the declined-reason and approver sections until the reply
     * decides. It also wires the toggle and photo listeners. It must run before checkOvertimeData
     * because the reply handlers use progressDialog and these views.
     */
    private void initComponent() {
        // The instance created here is not kept; the dialog comes from the static
        // createProgressDialog.
        new DialogFactory();
        progressDialog = DialogFactory.createProgressDialog(this, getString(R.string.loading));
        bt_toggle_overtime_detail = (ImageButton) findViewById(R.id.bt_toggle_overtime_detail);
        bt_hide_overtime_detail = (Button) findViewById(R.id.bt_hide_overtime_detail);
        lyt_expand_overtime_detail = findViewById(R.id.lyt_expand_overtime_detail);
        imgEmpPhoto = (CircularImageView) findViewById(R.id.img_emp_photo);
        tvEmpName = (TextView) findViewById(R.id.tv_emp_name);
        tvEmpPositionLocation = (TextView) findViewById(R.id.tv_emp_position_location);
        lytFrontPhoto = (LinearLayout) findViewById(R.id.lyt_front_photo);
        lytAdditionalPhoto = (LinearLayout) findViewById(R.id.lyt_additional_photo);
        lytOvertimeDeclinedReason = (LinearLayout) findViewById(R.id.lyt_overtime_declined_reason);
        tvOvertimeType = (TextView) findViewById(R.id.tv_overtime_type);
        tvOvertimeDate = (TextView) findViewById(R.id.tv_overtime_date);
        tvOvertimeTime = (TextView) findViewById(R.id.tv_overtime_time);
        tvOvertimeNote = (TextView) findViewById(R.id.tv_overtime_note);
        tvOvertimeApproveStatus = (TextView) findViewById(R.id.tv_overtime_approve_status);
        tvOvertimeDeclinedReason = (TextView) findViewById(R.id.tv_overtime_declined_reason);
        imgFrontPhoto = (CircularImageView) findViewById(R.id.img_front_photo);
        imgAdditionalPhoto = (CircularImageView) findViewById(R.id.img_additional_photo);
        lytLeaveApproveDetail = (LinearLayout) findViewById(R.id.lyt_leave_approve_detail);
        mWebView = (WebView) findViewById(R.id.webview);
        // Only approve_status 2 reveals the declined reason, and only approver_status true reveals
        // the approver section.
        isShowLinearLayout(lytOvertimeDeclinedReason, false);
        isShowLinearLayout(lytLeaveApproveDetail, false);
        setupToggleOvertimeDetail();
        setupOvertimePhoto();

        // Collapsing first and then running the shared toggle puts the section into whatever state
        // Tools.toggleArrow returns, so the arrow and the section start out in step.
        ViewAnimation.collapse(lyt_expand_overtime_detail);
        toggleSectionOvertimeDetail(bt_toggle_overtime_detail);
    }

    /**
     * Loads the stored user and the intent extras. Any exception is caught and printed. Because
     * mData is read before the extras bundle, a missing bundle leaves mData set, mBundle null and
     * mSource at 0.
     */
    private void initData() {
        try {
            mPreferencesHelper = new PreferencesHelper(getApplicationContext());
            mDataUser = Fin.getDataUser(mPreferencesHelper);
            // Cast back from the Serializable that navigate put under KEY_DATA.
            mData = (TodoRecordsData) getIntent().getSerializableExtra(KEY_DATA);
            mBundle = getIntent().getExtras();
            mSource = mBundle.getInt("source", 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Needs a toolbar in the layout. Enabling home-as-up makes the toolbar arrow send
     * android.R.id.home, which onOptionsItemSelected turns into onBackPressed.
     */
    private void initToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setTitle(getString(R.string.todo_overtime_detail_title));

        Tools.systemBarLolipop(this);
    }

    /**
     * Starts this screen for a result under the caller's request code. The caller gets RESULT_OK
     * with isAlert false and isRefresh true when the user leaves by back or by the toolbar home
     * arrow.
     */
    public static void navigate(Activity activity, TodoRecordsData mData, int requestCode, int source) {
        Intent intent = new Intent(activity, TodoOvertimeDetailActivity.class);
        intent.putExtra(KEY_DATA, mData);
        intent.putExtra("source", source);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * The listeners read the photo fields at click time, so they see URLs stored after the reply;
     * 1 is passed for the front photo and 2 for the additional one.
     */
    private void setupOvertimePhoto() {
        lytFrontPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "lytFrontPhoto clicked");
                showDialogImageFullGlobalCustom(mOvertimeFrontPhoto, getString(R.string.add_overtime_form_front_photo_hint), 1);
            }
        });

        lytAdditionalPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "lytAdditionalPhoto clicked");
                showDialogImageFullGlobalCustom(mOvertimeAdditionalPhoto, getString(R.string.add_overtime_form_additional_photo_hint), 2);
            }
        });
    }

    /**
     * Both buttons toggle with the arrow button as the view, so the arrow flips even when the hide
     * button is pressed.
     */
    private void setupToggleOvertimeDetail() {
        bt_toggle_overtime_detail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleSectionOvertimeDetail(bt_toggle_overtime_detail);
            }
        });

        bt_hide_overtime_detail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleSectionOvertimeDetail(bt_toggle_overtime_detail);
            }
        });
    }

    /**
     * IO_SER_99 triggers baseAutoLogoutLocal and leaves the progress dialog open. Any other code
     * is turned into a message by ZalmedorApplication.getMessage and shown as an alert, and then
     * the dialog is stopped. When called from the success handler the dialog is already stopped,
     * so it is stopped a second time.
     */
    private void showError(String errorResult) {
        Log.d(TAG, "showError");
        if (errorResult.equals("IO_SER_99")) {
            baseAutoLogoutLocal(mPreferencesHelper);
        } else {
            AlerterHelper.showError(this, ZalmedorApplication.getInstance().getMessage(errorResult));
            stopProgressDialog(TodoOvertimeDetailActivity.this, progressDialog);
        }
    }

    /**
     * Stops the dialog first, then fills the views in field order. A missing key throws at that
     * point: the views filled before it keep their values and later ones stay empty. For example,
     * a reply with valid data_emp but no due_date shows the name and avatar but no overtime
     * fields, and then shows the IO_APK_2 message.
     */
    private void showSuccessfulCheckOvertimeData(JSONObject response) {
        Log.d(TAG, "showSuccessfulCheckOvertimeData");
        stopProgressDialog(this, progressDialog);

        try {
            JSONObject jsonResult = response;
            JSONObject jsonObject = jsonResult.getJSONObject("data");
            Log.d(TAG, "jsonObject => " + jsonObject);
            JSONObject jsonObjectEmp = jsonObject.getJSONObject("data_emp");
            String empPhotoResult = jsonObjectEmp.getString("emp_photo");
            String empNameResult = jsonObjectEmp.getString("emp_name");
            String positionNameResult = jsonObjectEmp.getString("position_name");
            String locationNameResult = jsonObjectEmp.getString("location_name");
            String empPinResult = jsonObjectEmp.getString("emp_pin");
            String empNikResult = jsonObjectEmp.getString("emp_nik");
            // Gender code 1 maps to male and 2 to female; any other value keeps the not-available
            // initial.
            int empGenderResult = jsonObjectEmp.getInt("emp_gender");
            String empEmailResult = jsonObjectEmp.getString("emp_email");
            String empPhoneResult = jsonObjectEmp.getString("emp_phone");
            String joinDateTemp = jsonObjectEmp.getString("join_date");
            String joinDateSubTemp = Tools.getJoinDatePeriod(this, joinDateTemp);

            String empPositionLocation = positionNameResult + ", " + locationNameResult;
            String empPinNik = empPinResult + ", " + empNikResult;
            String na_initial = getString(R.string.not_available_initial);
            String gender = na_initial;
            if (empGenderResult == 1) {
                gender = getString(R.string.male);
            } else if (empGenderResult == 2) {
                gender = getString(R.string.female);
            }

            tvEmpName.setText(empNameResult);
            tvEmpPositionLocation.setText(empPositionLocation);
            // Null, empty, "-" and "no-image.png" are treated as no photo and show the default
            // avatar instead of loading.
            if (empPhotoResult != null && !empPhotoResult.isEmpty() && !empPhotoResult.equals("-") && !empPhotoResult.equals("no-image.png")) {
                PicassoTrustAll.getInstance(this)
                        .load(empPhotoResult)
                        .into(imgEmpPhoto);
            } else {
                imgEmpPhoto.setImageResource(R.drawable.avatar_general);
            }

            String senderFrontPhotoResult = jsonObject.getString("sender_front_photo");
            String senderAdditionalPhotoResult = jsonObject.getString("sender_additional_photo");
            String todoTypeResult = jsonObject.getString("todo_name");
            String dueDateTemp = jsonObject.getString("due_date");
            // DateTime.parse expects ISO-8601 text; an unparseable value throws
            // IllegalArgumentException, which the JSONException catch below does not handle.
            DateTime dateTime = DateTime.parse(dueDateTemp); // Joda Time
            // The month is abbreviated in the device's default locale.
            String dateResult = dateTime.toString("dd MMM yyyy");
            String startTimeResult = jsonObject.getString("start_time");
            String endTimeResult = jsonObject.getString("end_time");
            String senderNoteResult = jsonObject.getString("sender_note");
            String receiverNoteResult = jsonObject.getString("receiver_note");
            String latitudeResult = jsonObject.getString("sender_lat");
            String longtitudeResult = jsonObject.getString("sender_lng");
            int approveStatusResult = jsonObject.getInt("approve_status");

            // Keeps the first five characters, the hours and minutes, of each time; for example
            // "08:30:00" and "17:00:00" give "08:30 - 17:00". A value shorter than five characters
            // throws StringIndexOutOfBoundsException.
            String timeResult = startTimeResult.substring(0, 5) + " - " + endTimeResult.substring(0, 5);
            // Status codes 0, 1 and 2 each map to their own string, and any other value shows "-".
            String approveStatusSubResult = "-";
            if (approveStatusResult == 0) {
                approveStatusSubResult = getString(R.string.todo_overtime_detail_sub_1_overtime_approve_status_0);
            } else if (approveStatusResult == 1) {
                approveStatusSubResult = getString(R.string.todo_overtime_detail_sub_1_overtime_approve_status_1);
            } else if (approveStatusResult == 2) {
                approveStatusSubResult = getString(R.string.todo_overtime_detail_sub_1_overtime_approve_status_2);
                isShowLinearLayout(lytOvertimeDeclinedReason, true);
            }

            tvOvertimeType.setText(todoTypeResult);
            tvOvertimeDate.setText(dateResult);
            tvOvertimeTime.setText(timeResult);
            tvOvertimeNote.setText(senderNoteResult);
            tvOvertimeApproveStatus.setText(approveStatusSubResult);
            // The receiver note is always set, but it is visible only when the declined-reason
            // layout was shown for status 2.
            tvOvertimeDeclinedReason.setText(receiverNoteResult);

            if (senderFrontPhotoResult != null && !senderFrontPhotoResult.isEmpty() && !senderFrontPhotoResult.equals("-") && !senderFrontPhotoResult.equals("no-image.png")) {
                PicassoTrustAll.getInstance(this)
                        .load(senderFrontPhotoResult)
                        .into(imgFrontPhoto);
            } else {
                imgFrontPhoto.setImageResource(R.drawable.avatar_general);
            }
            if (senderAdditionalPhotoResult != null && !senderAdditionalPhotoResult.isEmpty() && !senderAdditionalPhotoResult.equals("-") && !senderAdditionalPhotoResult.equals("no-image.png")) {
                PicassoTrustAll.getInstance(this)
                        .load(senderAdditionalPhotoResult)
                        .into(imgAdditionalPhoto);
            } else {
                // The additional photo uses its own placeholder drawable instead of the general
                // avatar.
                imgAdditionalPhoto.setImageResource(R.drawable.avatar_additional_photo);
            }

            // The raw values are stored, including placeholder strings such as "-", and the photo
            // click listeners pass them to the dialog.
            mOvertimeFrontPhoto = senderFrontPhotoResult;
            mOvertimeAdditionalPhoto = senderAdditionalPhotoResult;

            // cek apakah memiliki approver
            boolean approverStatus = response.getBoolean("approver_status");
            // approver_status and approver_detail are read from the top-level response, not from
            // the "data" object.
            if (approverStatus) {
                isShowLinearLayout(lytLeaveApproveDetail, true);

                String detailResult = response.getString("approver_detail");
                // With an empty detail the approver section stays visible but the WebView loads
                // nothing.
                if (!detailResult.equals("")) {
                    // The plain WebViewClient keeps link navigation inside the view, and the
                    // WebChromeClient lets script dialogs and window requests be handled.
                    mWebView.setWebViewClient(new WebViewClient());
                    mWebView.getSettings().setJavaScriptEnabled(true);
                    mWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
                    mWebView.getSettings().setPluginState(WebSettings.PluginState.ON);
                    mWebView.getSettings().setMediaPlaybackRequiresUserGesture(false);
                    mWebView.setWebChromeClient(new WebChromeClient());
                    // A null base URL loads the HTML with no origin, so relative links in the
                    // detail cannot resolve against the server.
                    mWebView.loadDataWithBaseURL(null, detailResult, "text/html", "UTF-8", null);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            showError("IO_APK_2");
        }
    }

    /**
     * Tools.toggleArrow returns the new state of the arrow: true expands the section and false
     * collapses it.
     */
    private void toggleSectionOvertimeDetail(View view) {
        boolean show = Tools.toggleArrow(view);
        if (show) {
            ViewAnimation.expand(lyt_expand_overtime_detail);
        } else {
            ViewAnimation.collapse(lyt_expand_overtime_detail);
        }
    }

    /**
     * Returns false at the first permission not granted, without building the client. When every
     * permission is granted, or the SDK is below M, or either argument is null, it builds and
     * connects the location client and returns true. onCreate therefore can reach
     * buildGoogleApiClient twice.
     */
    @TargetApi(Build.VERSION_CODES.M)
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
     * Creates the client only once and reuses it afterwards, but calls connect on every call.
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
     * Back and home both finish with RESULT_OK and these extras, so the caller is asked to refresh
     * its list.
     */
    @Override
    public void onBackPressed() {
        Intent mIntent = new Intent();
        mIntent.putExtra("isAlert", false);
        mIntent.putExtra("isRefresh", true);
        setResult(RESULT_OK, mIntent);
        finish();
    }

    /**
     * If neither fine nor coarse location is granted, the whole permissions array is requested
     * again and no updates start. locationRequest then stays null, so onResume does not start
     * updates either. Otherwise a request is built, the last known fix is saved and updates begin.
     */
    @Override
    public void onConnected(@Nullable Bundle bundle) {
        // INSTANCE GOOGLE API
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, permissions, permissionRequestCode);
        } else {
            Log.d(TAG, "onConnected");
            locationRequest = new LocationRequest();
            // High-accuracy updates every 30 seconds, never faster than every 10 seconds, and only
            // after a move of DISPLACEMENT meters.
            locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
            locationRequest.setInterval(UPDATE_INTERVAL);
            locationRequest.setFastestInterval(FASTEST_INTERVAL);
            locationRequest.setSmallestDisplacement(DISPLACEMENT); // 10 meters

            FusedLocationProviderApi flApi = LocationServices.FusedLocationApi;
            // getLastLocation can return null when no fix is cached; the stored coordinates then
            // stay as they were.
            currentLocation = flApi.getLastLocation(googleApiClient);
            if (currentLocation != null) {
                Double latitude = currentLocation.getLatitude();
                Double longitude = currentLocation.getLongitude();
                Log.d(TAG, "latitude => " + latitude);
                Log.d(TAG, "longitude => " + longitude);
                // Stored as decimal strings, for example 1.5 becomes "1.5"; checkOvertimeData
                // sends them as they are.
                mPreferencesHelper.setLastLatitude(Double.toString(latitude));
                mPreferencesHelper.setLastLongitude(Double.toString(longitude));
            }

            // START UPDATE LOCATION
            if (googleApiClient != null && googleApiClient.isConnected()) {
                LocationServices.FusedLocationApi.requestLocationUpdates(googleApiClient, locationRequest, this);
            }
        }
    }

    /**
     * Only logged, with no retry, so the stored coordinates stay at their previous values.
     */
    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        Log.d(TAG, "onConnectionSuspended");
    }


    /**
     * Only logged; GoogleApiClient reconnects on its own after a suspension.
     */
    @Override
    public void onConnectionSuspended(int i) {
        Log.d(TAG, "onConnectionSuspended");
    }


    /**
     * The order matters: the content view must be set before the init methods look up views.
     * initData must run before checkOvertimeData, which reads mDataUser and mData. initComponent
     * creates the progress dialog and the views that the reply handlers use.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activityComponent().inject(this);
        setContentView(R.layout.activity_todo_overtime_detail);
        if (!hasPermissions(this, permissions)) {
            ActivityCompat.requestPermissions(this, permissions, permissionRequestCode);
        }

        // connect is asynchronous, so on a fresh create the client is normally not connected yet
        // and this block does nothing.
        if (googleApiClient != null && googleApiClient.isConnected()) {
            LocationServices.FusedLocationApi.removeLocationUpdates(googleApiClient, this);
        }
        initData();
        initToolbar();
        initComponent();
        buildGoogleApiClient(); // GOOGLE API

        checkOvertimeData();
    }

    /**
     * Each new fix overwrites the stored coordinates that the next checkOvertimeData request will
     * send.
     */
    @Override
    public void onLocationChanged(Location location) {
        currentLocation = location;
        if (currentLocation != null) {
            Double latitude = currentLocation.getLatitude();
            Double longitude = currentLocation.getLongitude();
            Log.d(TAG, "latitude => " + latitude);
            Log.d(TAG, "longitude => " + longitude);
            mPreferencesHelper.setLastLatitude(Double.toString(latitude));
            mPreferencesHelper.setLastLongitude(Double.toString(longitude));
        }
    }

    /**
     * Only the toolbar home item is handled here; other items go to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Stopping updates while paused keeps fixes from arriving while the screen is not in the
     * foreground.
     */
    @Override
    protected void onPause() {
        super.onPause();
        // STOP UPDATE LOCATION
        if (googleApiClient != null && googleApiClient.isConnected()) {
            LocationServices.FusedLocationApi.removeLocationUpdates(googleApiClient, this);
        }
    }

    /**
     * Updates restart only when onConnected has already built locationRequest; on the first resume
     * the client is still connecting, so onConnected starts them instead.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (googleApiClient != null && googleApiClient.isConnected() && locationRequest != null) {
            LocationServices.FusedLocationApi.requestLocationUpdates(googleApiClient, locationRequest, this);
        }
    }

    /**
     * Reconnects after onStop disconnected the client. On the first start the client was already
     * built in onCreate, so connect is simply called again.
     */
    @Override
    public void onStart() {
        super.onStart();

        if (googleApiClient != null) {
            googleApiClient.connect();
        }
    }

    /**
     * Disconnecting before super.onStop also drops any active location updates tied to the client.
     */
    @Override
    public void onStop() {
        if (googleApiClient != null && googleApiClient.isConnected()) {
            googleApiClient.disconnect();
        }
        super.onStop();
    }
}
