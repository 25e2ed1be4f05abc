/*
 * Shows one overtime to-do record to its receiver and lets them approve or decline it. onCreate
 * reads the passed record and the stored user, merges location settings from stored config, binds
 * the views, starts a Google Play services location client and posts an encoded check request. The
 * response fills the employee card, overtime detail, map marker, receiver list and optional HTML
 * detail. A choice from the confirm dialog plus a slider swipe runs checkBiometric and then
 * validateSubmit, which posts the decision. On success the activity returns RESULT_OK and
 * finishes. Location callbacks write the latest coordinates to PreferencesHelper, and both
 * requests read them from there.
 */
package com.zalmedor.io.ui.modules.todo.action;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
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
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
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
import com.bigkoo.pickerview.view.TimePickerView;
import com.zalmedor.io.ZalmedorApplication;
import com.zalmedor.io.R;
import com.zalmedor.io.data.local.PreferencesHelper;
import com.zalmedor.io.data.model.DataUser;
import com.zalmedor.io.data.model.TodoDecisionReceiverData;
import com.zalmedor.io.data.model.TodoRecordsData;
import com.zalmedor.io.ui.base.BaseActivity;
import com.zalmedor.io.util.AlerterHelper;
import com.zalmedor.io.util.DialogFactory;
import com.zalmedor.io.util.Fin;
import com.zalmedor.io.util.OnMapAndViewReadyListener;
import com.zalmedor.io.util.PicassoTrustAll;
import com.zalmedor.io.util.Tools;

import com.zalmedor.io.util.ViewAnimation;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.FusedLocationProviderApi;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.material.appbar.AppBarLayout;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mikhaellopez.circularimageview.CircularImageView;
import com.ncorti.slidetoact.SlideToActView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity registers itself as the Play services connection and location listener, the map
 * click and marker listener, the map-and-layout ready listener and the biometric callback, so
 * every asynchronous result comes back to one of its own methods.
 */
public class TodoOvertimeActionActivity extends BaseActivity implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener, GoogleMap.OnMarkerClickListener, GoogleMap.OnMapClickListener, OnMapAndViewReadyListener.OnGlobalLayoutAndMapReadyListener, BiometricCallback {

    private static final String TAG = TodoOvertimeActionActivity.class.getSimpleName();

    public static String KEY_DATA = "KEY_DATA";

    private FragmentTransaction transaction;

    private FragmentManager fragmentManager;

    private Toolbar toolbar;

    private ActionBar actionBar;

    private PreferencesHelper mPreferencesHelper;

    private TimePickerView pvTimeRange;

    ProgressDialog progressDialog;

    private AppBarLayout appBarLayout;

    private DataUser mDataUser;

    private TodoRecordsData mData;

    private Bundle mBundle;

    private TextView tvOvertimeType, tvOvertimeDate, tvOvertimeTime, tvOvertimeNote, tvOvertimeApproveStatus, tvOvertimeDeclinedReason, tvCreatedAt;

    private ImageButton bt_toggle_emp_detail, bt_toggle_overtime_detail, bt_toggle_overtime_decision, bt_overtime_attachment;

    private View lyt_expand_emp_detail, lyt_expand_overtime_detail, lyt_expand_overtime_decision;

    private Button bt_hide_emp_detail, bt_hide_overtime_detail, bt_hide_overtime_decision;

    private CircularImageView imgEmpPhoto, imgFrontPhoto, imgAdditionalPhoto;

    private TextView tvEmpName, tvEmpPositionLocation, tvEmpPinNik, tvEmpGender, tvEmpEmail, tvEmpPhone, tvEmpWorkingPeriod;

    private LinearLayout lytFrontPhoto, lytAdditionalPhoto, lytOvertimeNote, lytConfirmOvertime, lytConfirmOvertimeApprove, lytConfirmOvertimeDecline, lytOvertimeDeclinedReason, lytApproveMinutes;

    private WebView mWebView;

    private CardView cvOvertimeDecision;

    private EditText etConfirmOvertime, etOvertimeNote, etApproveMinutes;

    private SlideToActView btnSwipeApprove, btnSwipeDecline;

    private RecyclerView mRecyclerViewDecisionReceiver;

    private TodoDecisionReceiverAdapter mAdapterDecisionReceiver;

    /**
     * Payload for the submit request. It is kept across attempts, and each put overwrites its key,
     * so a retry after a failed submit sends the current values rather than stale ones.
     */
    private JSONObject mDatas = new JSONObject();

    /**
     * Photo URLs from the check response, used by the full-screen photo dialog. They stay empty
     * strings until that response arrives.
     */
    private String mOvertimeFrontPhoto = "", mOvertimeAdditionalPhoto = "";

    private GoogleMap mMap = null;
    /**
     * Holds the name, to-do name, latitude and longitude when setMapLocation runs before the map
     * exists. onMapReady replays it once and clears it.
     */
    private String[] mPendingMapLocation;

    private Marker mSelectedMarker;

    private UiSettings mUiSettings;

    private List<TodoDecisionReceiverData> mTodoDecisionReceiverData = new ArrayList<>();

    private int mChangeOvertimeDate = 0;
    private String mNewOvertimeDate = "";

    /**
     * 0 until the confirm dialog sets a value: 1 after picking approve, 2 after picking decline.
     * validateSubmit branches on it, and it is sent as "confirm".
     */
    private int mConfirmOvertime = 0;
    /**
     * Set from data_approval in the check response. A value of 1 makes the note mandatory for that
     * choice; otherwise both stay 0 and the note is optional.
     */
    private int mApproveNoteRequired = 0, mDeclineNoteRequired = 0;
    /**
     * Minutes from data_detail, shown in etApproveMinutes as text. What is submitted is the edit
     * text content, which the user may have changed.
     */
    private int mApproveMinutes = 0;

    /**
     * Read from the "source" extra, defaulting to 1 when navigate was not used to set it.
     */
    private int mSource;

    /**
     * Copied from the stored user in initData. Only the value 1 makes checkBiometric show a
     * prompt; it is also sent with the submit payload.
     */
    int appAllowBiometric = 0;
    /**
     * Reset to 0 by checkBiometric and set to 1 only in onAuthenticationSuccessful, so the payload
     * reports whether this attempt passed biometric authentication.
     */
    int biometricStatus = 0;
    /**
     * Counts the "not available", "not supported" and "SDK not supported" callbacks since the last
     * checkBiometric. Only the first of them falls back to a submit, so a second callback cannot
     * post the decision twice.
     */
    int biometricFailCount = 0;
    /**
     * Set by the slider that was swiped: 1 for approve, 0 for decline. It is then passed on to
     * validateSubmit.
     */
    int approveFlag = 0;
    BiometricManager biometricManager;

    /**
     * Request code used for both permission requests, in onCreate and in onConnected.
     */
    final int permissionRequestCode = 1;

    /**
     * Requested as a whole whenever any entry is missing in hasPermissions, or when onConnected
     * finds neither location permission granted.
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
     * Provides the entry point to Google Play services.
     */
    GoogleApiClient googleApiClient;

    /**
     * The desired interval for active location updates, in milliseconds.
     */
    private int UPDATE_INTERVAL = 30000; // Every 30 seconds.

    /**
     * The fastest rate for active location updates. Updates will never be more frequent
     * than this value.
     */
    private int FASTEST_INTERVAL = 10000; // 10 seconds.

    /**
     * The minimum distance for update in meters.
     */
    private int DISPLACEMENT = 10; // 10 meters.

    /**
     * Represents a geographical location.
     */
    Location lastLocation;

    /**
     * Represents a parameters for the location request.
     */
    LocationRequest locationRequest;

    /**
     * Rebuilt on every setMapLocation call, so the camera bounds only ever contain the current
     * sender marker.
     */
    LatLngBounds.Builder boundsBuilder;

    /**
     * Asks the server for the full overtime record this receiver must act on. The identity fields
     * come from the stored user, the to-do keys come from the passed record, and the coordinates
     * come from preferences. The JSON is encoded by Fin.encodeData before posting. A true
     * "success" goes to showSuccessfulCheckOvertimeData, a false one to showError with the
     * server's error_code. An unreadable body maps to IO_APK_2 and a network failure to IO_APK_1.
     */
    private void checkOvertimeData() {

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("company_id", mDataUser.getDataCompany().getCompanyId());
            jsonObject.put("emp_id", mDataUser.getDataEmp().getEmpId());
            jsonObject.put("emp_pin", mDataUser.getDataEmp().getEmpPin());
            jsonObject.put("user_id", mDataUser.getUserId());
            jsonObject.put("imei", mDataUser.getAppImei());
            // These are the coordinates last written by onConnected or onLocationChanged. On first
            // open the location client has only just been asked to connect, so this may be an
            // earlier stored position or whatever preferences hold by default.
            jsonObject.put("latitude", mPreferencesHelper.getLastLatitude());
            jsonObject.put("longitude", mPreferencesHelper.getLastLongitude());
            jsonObject.put("sender_pin", mData.getSenderPin());
            jsonObject.put("todo_type", mData.getTodoType());
            jsonObject.put("todo_type_id", mData.getTodoTypeId());
            jsonObject.put("due_date", mData.getDueDate());
            jsonObject.put("receiver_level", mData.getReceiverLevel());
            jsonObject.put("created_at", mData.getCreatedAt());
            jsonObject.put("lang", Tools.getLanguage());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Log.d(TAG, "data original => " + jsonObject.length() + " fields");

        String data = Fin.encodeData(jsonObject.toString());

        Log.d(TAG, "data encoded => length " + data.length());

        // Closed by showSuccessfulCheckOvertimeData or by showError, except on the auto-logout
        // branch.
        showProgressDialog(progressDialog);

        AndroidNetworking.post(Fin.ENDPOINT_API + "todo/check_overtime_data_as_receiver")
                .addStringBody(data)
                .setTag("checkOvertimeData")
                .setPriority(Priority.HIGH)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d(TAG, "response => " + response.toString());
                        try {
                            Boolean success = response.getBoolean("success");
                            if (success) {
                                showSuccessfulCheckOvertimeData(response);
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
                        Log.d(TAG, "response error => " + error.getResponse());
                        showError("IO_APK_1");
                    }
                });

    }

    /**
     * Pops every back stack entry, then detaches the first attached fragment with the dialog
     * animations. It returns false when there is no manager or no fragment, and true once the
     * detach is committed.
     */
    private boolean dismissFragment() {

        if (fragmentManager == null) {
            return false;
        }

        List<Fragment> fragments = fragmentManager.getFragments();
        if (null == fragments || fragments.size() == 0) {
            return false;
        }

        // popBackStack is asynchronous, so the entry count does not shrink inside this loop. One
        // pop is scheduled per entry present when the loop starts.
        for (int i = 0; i < fragmentManager.getBackStackEntryCount(); i++) {
            fragmentManager.popBackStack();
        }

        transaction = fragmentManager.beginTransaction();
        transaction.setCustomAnimations(R.anim.anim_dialog_in, R.anim.anim_dialog_out);
        // Only index 0 of getFragments is detached; any other fragments stay attached.
        transaction.detach(fragments.get(0)).commit();

        return true;
    }

    /**
     * Binds every view, hides the sections that depend on later input or on the server response,
     * and wires up the toggle, photo, dialog and slider listeners. It must run before
     * checkOvertimeData, because the response handler writes into these views.
     */
    private void initComponent() {

        DialogFactory dialogFactory = new DialogFactory();
        // Created once here and reused by both requests through showProgressDialog and
        // stopProgressDialog.
        progressDialog = DialogFactory.createProgressDialog(this, getString(R.string.loading));

        bt_toggle_emp_detail = (ImageButton) findViewById(R.id.bt_toggle_emp_detail);
        bt_hide_emp_detail = (Button) findViewById(R.id.bt_hide_emp_detail);
        lyt_expand_emp_detail = (View) findViewById(R.id.lyt_expand_emp_detail);

        bt_toggle_overtime_detail = (ImageButton) findViewById(R.id.bt_toggle_overtime_detail);
        bt_hide_overtime_detail = (Button) findViewById(R.id.bt_hide_overtime_detail);
        lyt_expand_overtime_detail = (View) findViewById(R.id.lyt_expand_overtime_detail);

        bt_toggle_overtime_decision = (ImageButton) findViewById(R.id.bt_toggle_overtime_decision);
        bt_hide_overtime_decision = (Button) findViewById(R.id.bt_hide_overtime_decision);
        lyt_expand_overtime_decision = (View) findViewById(R.id.lyt_expand_overtime_decision);
        cvOvertimeDecision = (CardView) findViewById(R.id.cv_overtime_decision);

        imgEmpPhoto = (CircularImageView) findViewById(R.id.img_emp_photo);
        tvEmpName = (TextView) findViewById(R.id.tv_emp_name);
        tvEmpPositionLocation = (TextView) findViewById(R.id.tv_emp_position_location);
        tvEmpPinNik = (TextView) findViewById(R.id.tv_emp_pin_nik);
        tvEmpGender = (TextView) findViewById(R.id.tv_emp_gender);
        tvEmpEmail = (TextView) findViewById(R.id.tv_emp_email);
        tvEmpPhone = (TextView) findViewById(R.id.tv_emp_phone);
        tvEmpWorkingPeriod = (TextView) findViewById(R.id.tv_emp_working_period);

        lytFrontPhoto = (LinearLayout) findViewById(R.id.lyt_front_photo);
        lytAdditionalPhoto = (LinearLayout) findViewById(R.id.lyt_additional_photo);
        lytOvertimeDeclinedReason = (LinearLayout) findViewById(R.id.lyt_overtime_declined_reason);
        tvOvertimeType = (TextView) findViewById(R.id.tv_overtime_type);
        tvOvertimeDate = (TextView) findViewById(R.id.tv_overtime_date);
        tvOvertimeTime = (TextView) findViewById(R.id.tv_overtime_time);
        tvOvertimeNote = (TextView) findViewById(R.id.tv_overtime_note);
        tvCreatedAt = (TextView) findViewById(R.id.tv_created_at);
        tvOvertimeApproveStatus = (TextView) findViewById(R.id.tv_overtime_approve_status);
        tvOvertimeDeclinedReason = (TextView) findViewById(R.id.tv_overtime_declined_reason);
        imgFrontPhoto = (CircularImageView) findViewById(R.id.img_front_photo);
        imgAdditionalPhoto = (CircularImageView) findViewById(R.id.img_additional_photo);

        /**
         * Obtain the SupportMapFragment and get notified when the map is ready to be used.
         */
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);

        // The listener is handed the map fragment and this activity and later calls onMapReady.
        // Until then mMap is null and setMapLocation only buffers its arguments.
        OnMapAndViewReadyListener onMapAndViewReadyListener =
                new OnMapAndViewReadyListener(mapFragment, this);

        mRecyclerViewDecisionReceiver = (RecyclerView) findViewById(R.id.rv_decision_receiver);
        mRecyclerViewDecisionReceiver.setLayoutManager(new LinearLayoutManager(this));
        // Fixed size means item changes do not trigger a re-measure of the RecyclerView itself.
        mRecyclerViewDecisionReceiver.setHasFixedSize(true);

        lytConfirmOvertime = (LinearLayout) findViewById(R.id.lyt_confirm_overtime);
        lytOvertimeNote = (LinearLayout) findViewById(R.id.lyt_overtime_note);
        lytConfirmOvertimeApprove = (LinearLayout) findViewById(R.id.lyt_confirm_overtime_approve);
        lytConfirmOvertimeDecline = (LinearLayout) findViewById(R.id.lyt_confirm_overtime_decline);

        etConfirmOvertime = (EditText) findViewById(R.id.et_confirm_overtime);
        etOvertimeNote = (EditText) findViewById(R.id.et_note);

        btnSwipeApprove = (SlideToActView) findViewById(R.id.btn_swipe_approve);
        btnSwipeDecline = (SlideToActView) findViewById(R.id.btn_swipe_decline);

        mWebView = (WebView) findViewById(R.id.webview);

        lytApproveMinutes = (LinearLayout) findViewById(R.id.lyt_approve_minutes);
        etApproveMinutes = (EditText) findViewById(R.id.et_approve_minutes);

        // The minutes, note and both slider rows start hidden, and showConfirmOvertimeDialog
        // reveals the ones that fit the chosen action. The declined reason row and the decision
        // card stay hidden until the check response says they apply.
        isShowLinearLayout(lytApproveMinutes, false);

        isShowLinearLayout(lytOvertimeDeclinedReason, false);
        cvOvertimeDecision.setVisibility(View.GONE);

        isShowLinearLayout(lytOvertimeNote, false);
        isShowLinearLayout(lytConfirmOvertimeApprove, false);
        isShowLinearLayout(lytConfirmOvertimeDecline, false);

        // animate
        setupToggleEmpDetail();
        setupToggleOvertimeDetail();
        setupToggleOvertimeDecision();

        // overtime photo
        setupOvertimePhoto();

        // confirm overtime dialog
        setupEditTextConfirmOvertime();

        // swipe button
        setupSlideToActViewButton();

        // All three sections start collapsed. Toggling the overtime detail once afterwards opens
        // it through the same arrow path a tap uses, which keeps the arrow state and the section
        // state in step.
        ViewAnimation.collapse(lyt_expand_emp_detail);
        ViewAnimation.collapse(lyt_expand_overtime_detail);
        ViewAnimation.collapse(lyt_expand_overtime_decision);

        toggleSectionOvertimeDetail(bt_toggle_overtime_detail);

    }

    /**
     * Loads the stored user, the passed record and the "source" extra, then lowers the location
     * request settings from stored config. Everything runs in one try block, so the first failure
     * skips the rest. A missing extra, config that is not JSON, or a missing key leaves the
     * remaining fields at their defaults: 30000 ms, 10000 ms and 10 m.
     */
    private void initData() {

        try {
            mPreferencesHelper = new PreferencesHelper(getApplicationContext());
            mDataUser = Fin.getDataUser(mPreferencesHelper);
            appAllowBiometric = mDataUser.getAppAllowBiometric();

            mData = (TodoRecordsData) getIntent().getSerializableExtra(KEY_DATA);

            mBundle = getIntent().getExtras();
            // getExtras returns null when the intent has no extras. The resulting exception is
            // caught below and stops the config merge.
            mSource = mBundle.getInt("source", 1);

            JSONObject jsonObjectFrcConfig = new JSONObject(mPreferencesHelper.getFrcConfig());

            Log.d(TAG, "jsonObjectFrcConfig => " + jsonObjectFrcConfig);
            Log.d(TAG, "UPDATE_INTERVAL => " + UPDATE_INTERVAL);
            Log.d(TAG, "FASTEST_INTERVAL => " + FASTEST_INTERVAL);
            Log.d(TAG, "DISPLACEMENT => " + DISPLACEMENT);
            Log.d(TAG, "##############################");

            int mLocationRequestUpdateInterval = jsonObjectFrcConfig.getInt("location_request_update_interval");
            int mLocationRequestFastestInterval = jsonObjectFrcConfig.getInt("location_request_fastest_interval");
            int mLocationRequestDisplacement = jsonObjectFrcConfig.getInt("location_request_displacement");

            // Config values can only lower the defaults, never raise them. For example, an update
            // interval of 20000 becomes UPDATE_INTERVAL, while 60000 leaves it at 30000. The same
            // rule applies to the fastest interval and to displacement.
            if (mLocationRequestUpdateInterval < UPDATE_INTERVAL) {
                UPDATE_INTERVAL = mLocationRequestUpdateInterval;
            }

            if (mLocationRequestFastestInterval < FASTEST_INTERVAL) {
                FASTEST_INTERVAL = mLocationRequestFastestInterval;
            }

            if (mLocationRequestDisplacement < DISPLACEMENT) {
                DISPLACEMENT = mLocationRequestDisplacement;
            }

            Log.d(TAG, "UPDATE_INTERVAL 2 => " + UPDATE_INTERVAL);
            Log.d(TAG, "FASTEST_INTERVAL 2 => " + FASTEST_INTERVAL);
            Log.d(TAG, "DISPLACEMENT 2 => " + DISPLACEMENT);
            Log.d(TAG, "##############################");
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * The home-as-up arrow reaches onOptionsItemSelected, which routes it to onBackPressed, so it
     * returns the same result as the back key.
     */
    private void initToolbar() {

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setTitle(getString(R.string.todo_overtime_action_title));

        // for system bar in lollipop
        Tools.systemBarLolipop(this);
    }

    /**
     * Starts this screen for a result. The caller receives RESULT_OK with the isAlert and
     * isRefresh extras under the given requestCode, whether the user submitted or backed out.
     */
    public static void navigate(Activity activity, TodoRecordsData data, int requestCode, int source) {
        Intent intent = new Intent(activity, TodoOvertimeActionActivity.class);
        intent.putExtra(KEY_DATA, data);
        intent.putExtra("source", source);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Posts an already encoded submit payload. The response handling matches checkOvertimeData,
     * except that success goes to showSuccessfulSubmitOvertime, which closes the screen.
     */
    private void processSubmitOvertime(String data) {

        Log.d(TAG, "processSubmitOvertime");

        showProgressDialog(progressDialog);

        AndroidNetworking.post(Fin.ENDPOINT_API + "todo/store_overtime_data_as_receiver")
                .addStringBody(data)
                .setTag("processSubmitOvertime")
                .setPriority(Priority.HIGH)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d(TAG, "response => " + response.toString());
                        try {
                            Boolean success = response.getBoolean("success");
                            if (success) {
                                showSuccessfulSubmitOvertime(response);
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
                        Log.d(TAG, "response error => " + error.getResponse());
                        showError("IO_APK_1");
                    }
                });

    }

    /**
     * Places one marker at the sender's position and fits the camera to it. Calls made before
     * onMapReady only store the arguments, and onMapReady replays them. Any exception, such as
     * coordinates that are not numbers, is logged after the map has already been cleared, leaving
     * it empty.
     */
    private void setMapLocation(String mEmpName, String mTodoName, String mSenderLat, String mSenderLng) {
        if (mMap == null) {
            mPendingMapLocation = new String[]{mEmpName, mTodoName, mSenderLat, mSenderLng};
            return;
        }

        try {
            // NEVER Cleaning up something that doesn't exist
            if (mMap != null) {
                mMap.clear();
            }

            // Double.parseDouble throws on text that is not a number, before any listener or
            // marker is added.
            LatLng latLng = new LatLng(Double.parseDouble(mSenderLat), Double.parseDouble(mSenderLng));
            mMap.setOnMarkerClickListener(this);
            mMap.setOnMapClickListener(this);

            boundsBuilder = new LatLngBounds.Builder();

            mMap.addMarker(new MarkerOptions().position(latLng)
                    .icon(Tools.vectorToBitmap(this, R.drawable.ic_location, getResources().getColor(R.color.colorPrimary)))
                    .title(mEmpName)
                    .snippet(mTodoName));

            boundsBuilder.include(latLng);

            LatLngBounds bounds = boundsBuilder.build();
            // The bounds hold a single point, so the camera centres on the marker with 50 px
            // padding. newLatLngBounds needs the map view laid out, which the layout-and-map ready
            // listener waits for before onMapReady.
            mMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 50));

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Tapping the confirm field opens the approve/decline chooser instead of taking typed input.
     */
    private void setupEditTextConfirmOvertime() {

        etConfirmOvertime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "etConfirmOvertime clicked");
                showConfirmOvertimeDialog();
            }
        });
    }

    /**
     * Both tiles open the base full-screen image dialog with the stored URL, a hint and a slot
     * number: 1 for the front photo, 2 for the additional photo. Before the check response
     * arrives, the URL passed is an empty string.
     */
    private void setupOvertimePhoto() {

        lytFrontPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d(TAG, "lytFrontPhoto clicked");
                showDialogImageFullGlobalCustom(mOvertimeFrontPhoto, getString(R.string.add_overtime_form_front_photo_hint), 1);
            }
        });

        lytAdditionalPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d(TAG, "lytAdditionalPhoto clicked");
                showDialogImageFullGlobalCustom(mOvertimeAdditionalPhoto, getString(R.string.add_overtime_form_additional_photo_hint), 2);
            }
        });
    }

    /**
     * Both sliders follow the same path: record which one was swiped, then run checkBiometric,
     * which either prompts or submits directly. Every failure path elsewhere calls resetSlider so
     * the swipe can be repeated.
     */
    private void setupSlideToActViewButton() {

        btnSwipeApprove.setOnSlideCompleteListener(new SlideToActView.OnSlideCompleteListener() {
            @Override
            public void onSlideComplete(@NonNull SlideToActView view) {
                approveFlag = 1;
                checkBiometric();
            }
        });

        btnSwipeDecline.setOnSlideCompleteListener(new SlideToActView.OnSlideCompleteListener() {
            @Override
            public void onSlideComplete(@NonNull SlideToActView slideToActView) {
                approveFlag = 0;
                checkBiometric();
            }
        });
    }

    /**
     * The arrow button and the hide button both toggle through the arrow view, so
     * Tools.toggleArrow sees one shared state whichever is pressed.
     */
    private void setupToggleEmpDetail() {
        bt_toggle_emp_detail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleSectionEmpDetail(bt_toggle_emp_detail);
            }
        });

        bt_hide_emp_detail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleSectionEmpDetail(bt_toggle_emp_detail);
            }
        });
    }

    /**
     * Same pairing as the employee section, applied to the decision section.
     */
    private void setupToggleOvertimeDecision() {
        bt_toggle_overtime_decision.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleSectionOvertimeDecision(bt_toggle_overtime_decision);
            }
        });

        bt_hide_overtime_decision.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleSectionOvertimeDecision(bt_toggle_overtime_decision);
            }
        });
    }

    /**
     * Same pairing as the employee section, applied to the overtime detail section.
     */
    private void setupToggleOvertimeDetail() {
        bt_toggle_overtime_detail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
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
     * Offers approve or decline and shows the fields each needs. The chosen index maps through
     * confirmData to the value sent as "confirm": index 0 gives 1 (approve) and index 1 gives 2
     * (decline).
     */
    private void showConfirmOvertimeDialog() {

        final Integer[] confirmData = {1, 2};
        final String[] confirmText = {
                getString(R.string.todo_overtime_action_sub_3_confirm_overtime_approve_hint),
                getString(R.string.todo_overtime_action_sub_3_confirm_overtime_decline_hint)};

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.todo_overtime_action_sub_3_confirm_overtime_hint));
        // -1 means no item is preselected, so the user must tap one before anything changes.
        builder.setSingleChoiceItems(confirmText, -1, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                etConfirmOvertime.setText(confirmText[which]);
                mConfirmOvertime = confirmData[which];

                // Every new choice resets the date-change fields and clears any earlier error on
                // the confirm field.
                mChangeOvertimeDate = 0;
                mNewOvertimeDate = "";
                etConfirmOvertime.setError(null);

                // Approve shows the minutes, the note and the approve slider. Decline shows only
                // the note and the decline slider, so only the slider matching the choice can be
                // swiped.
                if (mConfirmOvertime == 1) {
                    isShowLinearLayout(lytApproveMinutes, true);
                    isShowLinearLayout(lytOvertimeNote, true);
                    isShowLinearLayout(lytConfirmOvertimeApprove, true);
                    isShowLinearLayout(lytConfirmOvertimeDecline, false);
                } else {
                    isShowLinearLayout(lytApproveMinutes, false);
                    isShowLinearLayout(lytOvertimeNote, true);
                    isShowLinearLayout(lytConfirmOvertimeApprove, false);
                    isShowLinearLayout(lytConfirmOvertimeDecline, true);
                }
                dialogInterface.dismiss();
            }
        });
        builder.show();
    }

    /**
     * Resets both sliders so the user can retry. Code IO_SER_99 triggers the base class's local
     * auto-logout. Any other code is shown through the application's message lookup, and the
     * progress dialog is closed.
     */
    private void showError(String errorCode) {

        Log.d(TAG, "showError");

        btnSwipeApprove.resetSlider();
        btnSwipeDecline.resetSlider();

        if (errorCode.equals("IO_SER_99")) {
            baseAutoLogoutLocal(mPreferencesHelper);
        } else {
            AlerterHelper.showError(TodoOvertimeActionActivity.this, ZalmedorApplication.getInstance().getMessage(errorCode));
            stopProgressDialog(TodoOvertimeActionActivity.this, progressDialog);
        }
    }

    /**
     * Fills the screen from the response's data object. Employee fields, the overtime fields and
     * data_receiver are read with throwing getters, so a missing key ends up in the catch as
     * IO_APK_2, leaving the views set so far in place. data_approval and data_detail are optional.
     */
    private void showSuccessfulCheckOvertimeData(JSONObject resultJsonObject) {

        Log.d(TAG, "showSuccessfulCheckOvertimeData");

        stopProgressDialog(TodoOvertimeActionActivity.this, progressDialog);

        try {
            JSONObject jsonObject = resultJsonObject.getJSONObject("data");
            Log.d(TAG, "jsonObject => " + jsonObject);

            JSONObject dataEmp = jsonObject.getJSONObject("data_emp");
            String empPhoto = dataEmp.getString("emp_photo");
            String empName = dataEmp.getString("emp_name");
            String positionName = dataEmp.getString("position_name");
            String locationName = dataEmp.getString("location_name");
            String empPin = dataEmp.getString("emp_pin");
            String empNik = dataEmp.getString("emp_nik");
            int empGender = dataEmp.getInt("emp_gender");
            String empEmail = dataEmp.getString("emp_email");
            String empPhone = dataEmp.getString("emp_phone");
            String empJoinDatePeriod = Tools.getJoinDatePeriod(TodoOvertimeActionActivity.this, dataEmp.getString("join_date"));

            String strEmpPositionLocation = positionName + ", " + locationName;
            String strEmpPinNik = empPin + ", " + empNik;
            String strEmpGender = getString(R.string.not_available_initial);
            // Gender 1 shows male and 2 shows female; any other value keeps the not-available
            // text.
            if (empGender == 1) {
                strEmpGender = getString(R.string.male);
            } else if (empGender == 2) {
                strEmpGender = getString(R.string.female);
            }

            tvEmpName.setText(empName);
            tvEmpPositionLocation.setText(strEmpPositionLocation);
            tvEmpPinNik.setText(strEmpPinNik);
            tvEmpGender.setText(strEmpGender);
            tvEmpEmail.setText(empEmail);
            tvEmpPhone.setText(empPhone);
            tvEmpWorkingPeriod.setText(empJoinDatePeriod);

            // A null, empty, "-" or "no-image.png" URL shows the bundled avatar instead of loading
            // an image. The same rule applies to both overtime photos below.
            if (empPhoto != null && !empPhoto.isEmpty() && !empPhoto.equals("-") && !empPhoto.equals("no-image.png")) {
                PicassoTrustAll.getInstance(TodoOvertimeActionActivity.this)
                        .load(empPhoto)
                        .into(imgEmpPhoto);
            } else {
                imgEmpPhoto.setImageResource(R.drawable.avatar_general);
            }

            String mSenderFrontPhoto = jsonObject.getString("sender_front_photo");
            String mSenderAdditionalPhoto = jsonObject.getString("sender_additional_photo");
            String mTodoName = jsonObject.getString("todo_name");
            // Parsed by Joda-Time's default ISO parser and shown with the dd MMM yyyy pattern.
            String mDueDate = DateTime.parse(jsonObject.getString("due_date")).toString("dd MMM yyyy");
            String mStartTime = jsonObject.getString("start_time");
            String mEndTime = jsonObject.getString("end_time");
            String mSenderNote = jsonObject.getString("sender_note");
            String mReceiverNote = jsonObject.getString("receiver_note");
            String mSenderLat = jsonObject.getString("sender_lat");
            String mSenderLng = jsonObject.getString("sender_lng");
            int mApproveStatus = jsonObject.getInt("approve_status");
            // The server timestamp goes through Tools to local time, is re-parsed, then formatted
            // as dd MMM yyyy HH:mm.
            String mCreatedAt = DateTime.parse(Tools.convertDateTimeToLocalDateTime(jsonObject.getString("created_at"), "yyyy-MM-dd HH:mm:ss").toString()).toString("dd MMM yyyy HH:mm");
            // Each time must be at least HH:mm long. For example, 17:30:00 and 20:00:00 become
            // "17:30 - 20:00".
            String mStrTime = mStartTime.substring(0, 5) + " - " + mEndTime.substring(0, 5);

            String mStrApproveStatus = "-";
            // Statuses 0, 1 and 2 map to their own strings, and only 2 also reveals the declined
            // reason row. Any other value shows "-".
            if (mApproveStatus == 0) {
                mStrApproveStatus = getString(R.string.todo_overtime_action_sub_2_overtime_approve_status_0);
            } else if (mApproveStatus == 1) {
                mStrApproveStatus = getString(R.string.todo_overtime_action_sub_2_overtime_approve_status_1);
            } else if (mApproveStatus == 2) {
                mStrApproveStatus = getString(R.string.todo_overtime_action_sub_2_overtime_approve_status_2);
                isShowLinearLayout(lytOvertimeDeclinedReason, true);
            }

            tvOvertimeType.setText(mTodoName);
            tvOvertimeDate.setText(mDueDate);
            tvOvertimeTime.setText(mStrTime);
            tvOvertimeNote.setText(mSenderNote);
            tvCreatedAt.setText(mCreatedAt);
            tvOvertimeApproveStatus.setText(mStrApproveStatus);
            tvOvertimeDeclinedReason.setText(mReceiverNote);

            if (mSenderFrontPhoto != null && !mSenderFrontPhoto.isEmpty() && !mSenderFrontPhoto.equals("-") && !mSenderFrontPhoto.equals("no-image.png")) {
                PicassoTrustAll.getInstance(TodoOvertimeActionActivity.this)
                        .load(mSenderFrontPhoto)
                        .into(imgFrontPhoto);
            } else {
                imgFrontPhoto.setImageResource(R.drawable.avatar_general);
            }

            if (mSenderAdditionalPhoto != null && !mSenderAdditionalPhoto.isEmpty() && !mSenderAdditionalPhoto.equals("-") && !mSenderAdditionalPhoto.equals("no-image.png")) {
                PicassoTrustAll.getInstance(TodoOvertimeActionActivity.this)
                        .load(mSenderAdditionalPhoto)
                        .into(imgAdditionalPhoto);
            } else {
                imgAdditionalPhoto.setImageResource(R.drawable.avatar_additional_photo);
            }

            // Kept so the photo tiles open the same URLs that were just displayed.
            mOvertimeFrontPhoto = mSenderFrontPhoto;
            mOvertimeAdditionalPhoto = mSenderAdditionalPhoto;

            // If the map is not ready yet, this only buffers the values for onMapReady.
            setMapLocation(empName, mTodoName, mSenderLat, mSenderLng);

            // Without data_approval both note-required flags stay 0, so validateSubmit accepts an
            // empty note for either choice.
            if (jsonObject.has("data_approval")) {
                JSONObject dataApproval = jsonObject.getJSONObject("data_approval");
                mApproveNoteRequired = dataApproval.getInt("approve_note_required");
                mDeclineNoteRequired = dataApproval.getInt("decline_note_required");
            }

            JSONArray dataReceiverJsonArray = jsonObject.getJSONArray("data_receiver");
            Gson gsonDataReceiver = new Gson();
            Type decisionReceiverDataType = new TypeToken<List<TodoDecisionReceiverData>>() {
            }.getType();
            mTodoDecisionReceiverData = gsonDataReceiver.fromJson(dataReceiverJsonArray.toString(), decisionReceiverDataType);
            mAdapterDecisionReceiver = new TodoDecisionReceiverAdapter(TodoOvertimeActionActivity.this, mTodoDecisionReceiverData);
            mRecyclerViewDecisionReceiver.setAdapter(mAdapterDecisionReceiver);

            if (mTodoDecisionReceiverData.size() == 0) {
                mRecyclerViewDecisionReceiver.setVisibility(View.GONE);
            }

            // The decision card appears only when the overtime is still at status 0 and the
            // record's receiver status is below 2. In every other case the user can view but not
            // decide.
            if (mApproveStatus == 0) {
                if (mData.getReceiverStatus() < 2) {
                    cvOvertimeDecision.setVisibility(View.VISIBLE);
                }
            }

            // With data_detail present, a non-empty html_detail is rendered in the WebView with a
            // null base URL. An empty string leaves the WebView untouched. approve_minutes is
            // still copied into the minutes field either way.
            if (jsonObject.has("data_detail")) {
                JSONObject jsonObjectDetail = jsonObject.getJSONObject("data_detail");
                String htmlDetail = jsonObjectDetail.getString("html_detail");
                mApproveMinutes = jsonObjectDetail.getInt("approve_minutes");

                if (!htmlDetail.equals("")) {
                    mWebView.setWebViewClient(new WebViewClient());
                    mWebView.getSettings().setJavaScriptEnabled(true);
                    mWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
                    mWebView.getSettings().setPluginState(WebSettings.PluginState.ON);
                    mWebView.getSettings().setMediaPlaybackRequiresUserGesture(false);
                    mWebView.setWebChromeClient(new WebChromeClient());
                    mWebView.loadDataWithBaseURL(null, htmlDetail, "text/html", "UTF-8", null);
                }

                etApproveMinutes.setText(mApproveMinutes + "");
            }

        } catch (JSONException e) {
            e.printStackTrace();
            showError("IO_APK_2");
        }
    }

    /**
     * Returns isAlert true and isRefresh true with RESULT_OK. Only the isAlert value distinguishes
     * a completed submit from the back-press result.
     */
    private void showSuccessfulSubmitOvertime(JSONObject resultJsonObject) {

        Log.d(TAG, "showSuccessfulSubmitOvertime");

        stopProgressDialog(TodoOvertimeActionActivity.this, progressDialog);

        Intent returnIntent = new Intent();
        returnIntent.putExtra("isAlert", true);
        returnIntent.putExtra("isRefresh", true);
        setResult(Activity.RESULT_OK, returnIntent);
        finish();

    }

    /**
     * Tools.toggleArrow flips the arrow and returns the new state; true expands the section and
     * false collapses it. The two methods below follow the same pattern for their own sections.
     */
    private void toggleSectionEmpDetail(View view) {
        boolean show = Tools.toggleArrow(view);
        if (show) {
            ViewAnimation.expand(lyt_expand_emp_detail);
        } else {
            ViewAnimation.collapse(lyt_expand_emp_detail);
        }
    }

    private void toggleSectionOvertimeDecision(View view) {
        boolean show = Tools.toggleArrow(view);
        if (show) {
            ViewAnimation.expand(lyt_expand_overtime_decision);
        } else {
            ViewAnimation.collapse(lyt_expand_overtime_decision);
        }
    }

    private void toggleSectionOvertimeDetail(View view) {
        boolean show = Tools.toggleArrow(view);
        if (show) {
            ViewAnimation.expand(lyt_expand_overtime_detail);
        } else {
            ViewAnimation.collapse(lyt_expand_overtime_detail);
        }
    }

    /**
     * Checks the note against the rule for the chosen action, then builds and posts the submit
     * payload. A required note that is empty sets an error on the note field and resets both
     * sliders without posting. When no action was chosen (0), the form counts as valid and confirm
     * 0 is sent.
     */
    private void validateSubmit(int option) {

        Log.d(TAG, "validateSubmit");

        boolean isValidForm = false;

        String mNote = etOvertimeNote.getText().toString();
        String mActualOvertimeMinutes = etApproveMinutes.getText().toString();

        if (mConfirmOvertime == 1) {
            if (mApproveNoteRequired == 1) {
                // note is required and must not be empty
                if (mNote.isEmpty()) {
                    // Making the note focusable in touch mode lets the user tap straight into it
                    // to fix the error.
                    etOvertimeNote.setFocusable(true);
                    etOvertimeNote.setFocusableInTouchMode(true);
                    etOvertimeNote.setError(getString(R.string.validation_cant_empty));
                } else {
                    etOvertimeNote.setError(null);
                    isValidForm = true;
                }
            } else {
                isValidForm = true;
            }
        } else if (mConfirmOvertime == 2) {
            if (mDeclineNoteRequired == 1) {
                // note is required and must not be empty
                if (mNote.isEmpty()) {
                    etOvertimeNote.setFocusable(true);
                    etOvertimeNote.setFocusableInTouchMode(true);
                    etOvertimeNote.setError(getString(R.string.validation_cant_empty));
                } else {
                    etOvertimeNote.setError(null);
                    isValidForm = true;
                }
            } else {
                isValidForm = true;
            }
        } else {
            isValidForm = true;
        }

        // The payload repeats the identity and to-do keys from checkOvertimeData, minus
        // receiver_level. It adds the decision, the note, the minutes text and the two biometric
        // fields.
        if (isValidForm) {
            try {
                mDatas.put("company_id", mDataUser.getDataCompany().getCompanyId());
                mDatas.put("emp_id", mDataUser.getDataEmp().getEmpId());
                mDatas.put("emp_pin", mDataUser.getDataEmp().getEmpPin());
                mDatas.put("user_id", mDataUser.getUserId());
                mDatas.put("imei", mDataUser.getAppImei());
                mDatas.put("latitude", mPreferencesHelper.getLastLatitude());
                mDatas.put("longitude", mPreferencesHelper.getLastLongitude());
                mDatas.put("sender_pin", mData.getSenderPin());
                mDatas.put("todo_type", mData.getTodoType());
                mDatas.put("todo_type_id", mData.getTodoTypeId());
                mDatas.put("due_date", mData.getDueDate());
                mDatas.put("created_at", mData.getCreatedAt());
                mDatas.put("confirm", mConfirmOvertime);
                mDatas.put("note", mNote);
                // Sent as the raw edit text string, not parsed to a number, so an empty field is
                // sent as an empty string.
                mDatas.put("approve_minutes", mActualOvertimeMinutes);
                mDatas.put("app_allow_biometric", appAllowBiometric);
                mDatas.put("biometric_status", biometricStatus);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            Log.d(TAG, "data original => " + mDatas.length() + " fields");

            String data = Fin.encodeData(mDatas.toString());

            Log.d(TAG, "data encoded => length " + data.length());

            processSubmitOvertime(data);

        } else {
            // Resetting both sliders returns them to the start so the user can swipe again after
            // fixing the note.
            btnSwipeApprove.resetSlider();
            btnSwipeDecline.resetSlider();
        }
    }

    /**
     * Creates a GoogleApiClient instance. This is the main entry point of Google Play services integration.
     */
    protected synchronized void connectGoogleApi() {

        googleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();

        googleApiClient.connect();
    }

    /**
     * Starts a decision attempt. The biometric status and fail count are reset first, so results
     * from an earlier attempt cannot leak into this one.
     */
    public void checkBiometric() {


        Log.d(TAG, "checkBiometric");
        biometricStatus = 0;
        biometricFailCount = 0;

        try {
            int sdkVersion = Build.VERSION.SDK_INT;

            Log.d(TAG, "sdkVersion => " + sdkVersion);
            Log.d(TAG, "mAppAllowBiometric => " + appAllowBiometric);

            // A prompt appears only on Android 6.0 or later and only when the user's
            // appAllowBiometric is 1. Otherwise the decision is submitted at once with
            // biometricStatus 0.
            if (sdkVersion >= Build.VERSION_CODES.M && appAllowBiometric == 1) {

                biometricManager = new BiometricManager.BiometricBuilder(this)
                        .setTitle(getString(R.string.attendance_biometric_title))
                        .setSubtitle(getString(R.string.attendance_biometric_subtitle))
                        .setDescription(getString(R.string.attendance_biometric_description))
                        .setNegativeButtonText(getString(R.string.attendance_biometric_negative_button_text))
                        .build();

                //start authentication
                biometricManager.authenticate(this);

            } else {
                validateSubmit(approveFlag);
            }
        } catch (Exception e) {
            // Exceptions from building or starting the prompt are only logged; nothing is
            // submitted.
            e.printStackTrace();
        }

    }

    /**
     * Returns false at the first permission that is not granted. Below Android 6.0 every
     * permission counts as granted. Only the all-granted path reaches connectGoogleApi, which is
     * why onCreate checks for a null client afterwards.
     */
    public boolean hasPermissions(Context context, String... permissions) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && context != null && permissions != null) {
            for (String permission : permissions) {
                if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }

        // Connect the client.
        connectGoogleApi();
        return true;
    }

    @Override
    public void onAuthenticationCancelled() {
        // Cancel, error, failure and missing permission all reset the sliders without submitting,
        // so the user must swipe again to retry.
        Toast.makeText(getApplicationContext(), getString(R.string.attendance_biometric_cancelled), Toast.LENGTH_LONG).show();
        btnSwipeApprove.resetSlider();
        btnSwipeDecline.resetSlider();
    }

    @Override
    public void onAuthenticationError(int errorCode, CharSequence errString) {
        btnSwipeApprove.resetSlider();
        btnSwipeDecline.resetSlider();
    }

    @Override
    public void onAuthenticationFailed() {
        Toast.makeText(getApplicationContext(), getString(R.string.attendance_biometric_failure), Toast.LENGTH_LONG).show();
        btnSwipeApprove.resetSlider();
        btnSwipeDecline.resetSlider();
    }

    @Override
    public void onAuthenticationHelp(int helpCode, CharSequence helpString) {

    }

    @Override
    public void onAuthenticationSuccessful() {
        // Set before validateSubmit so the payload reports a passed biometric check.
        biometricStatus = 1;
        Toast.makeText(getApplicationContext(), getString(R.string.attendance_biometric_success), Toast.LENGTH_LONG).show();
        validateSubmit(approveFlag);
    }

    @Override
    public void onBackPressed() {
        // Backing out also reports RESULT_OK with isRefresh true, but with isAlert false, so the
        // caller refreshes without showing a success alert.
        Intent returnIntent = new Intent();
        returnIntent.putExtra("isAlert", false);
        returnIntent.putExtra("isRefresh", true);
        setResult(Activity.RESULT_OK, returnIntent);
        finish();
    }

    @Override
    public void onBiometricAuthenticationInternalError(String error) {
        Toast.makeText(getApplicationContext(), error, Toast.LENGTH_LONG).show();
        btnSwipeApprove.resetSlider();
        btnSwipeDecline.resetSlider();
    }

    @Override
    public void onBiometricAuthenticationNotAvailable() {
        // When biometrics cannot be used on this device, the first such callback per attempt
        // submits anyway with biometricStatus 0. The sliders are reset afterwards in every case.
        biometricFailCount++;
        Toast.makeText(getApplicationContext(), getString(R.string.attendance_biometric_error_fingerprint_not_available), Toast.LENGTH_LONG).show();
        if (biometricFailCount == 1) {
            validateSubmit(approveFlag);
        }
        btnSwipeApprove.resetSlider();
        btnSwipeDecline.resetSlider();
    }

    @Override
    public void onBiometricAuthenticationNotSupported() {
        // Same fallback as the not-available case: the first callback per attempt submits with
        // biometricStatus 0.
        biometricFailCount++;
        Toast.makeText(getApplicationContext(), getString(R.string.attendance_biometric_error_hardware_not_supported), Toast.LENGTH_LONG).show();
        if (biometricFailCount == 1) {
            validateSubmit(approveFlag);
        }
        btnSwipeApprove.resetSlider();
        btnSwipeDecline.resetSlider();
    }

    @Override
    public void onBiometricAuthenticationPermissionNotGranted() {
        // Unlike the not-available and not-supported cases, a missing permission does not fall
        // back to a submit.
        Toast.makeText(getApplicationContext(), getString(R.string.attendance_biometric_error_permission_not_granted), Toast.LENGTH_LONG).show();
        btnSwipeApprove.resetSlider();
        btnSwipeDecline.resetSlider();
    }

    /**
     * Callback called when the GoogleApiClient created by {@code connectGoogleApi} is connected.
     */
    @Override
    public void onConnected(Bundle bundle) {

        // Request the permissions when neither fine nor coarse location is granted.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

            // Without either location permission, the whole required list is requested and no
            // location request is made on this connection.
            ActivityCompat.requestPermissions(this, requiredPermissions, permissionRequestCode);
        } else {
            Log.d(TAG, "onConnected");
            // Built from the intervals that initData may have lowered from config. The request is
            // kept in a field so onResume can restart updates with it.
            locationRequest = new LocationRequest();
            locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
            locationRequest.setInterval(UPDATE_INTERVAL);
            locationRequest.setFastestInterval(FASTEST_INTERVAL);
            locationRequest.setSmallestDisplacement(DISPLACEMENT);

            FusedLocationProviderApi fusedLocationProviderApi = LocationServices.FusedLocationApi;

            // May return null when the provider has no fix yet. In that case the stored
            // coordinates stay as they were until onLocationChanged fires.
            lastLocation = fusedLocationProviderApi.getLastLocation(googleApiClient);

            // Store the last known location
            if (lastLocation != null) {
                Double latitude = lastLocation.getLatitude();
                Double longitude = lastLocation.getLongitude();

                Log.d(TAG, "latitude => " + latitude);
                Log.d(TAG, "longitude => " + longitude);

                // Stored as Double.toString text, which is what the check and submit requests
                // later read back.
                mPreferencesHelper.setLastLatitude(Double.toString(latitude));
                mPreferencesHelper.setLastLongitude(Double.toString(longitude));
            }

            if (googleApiClient != null && googleApiClient.isConnected()) {
                // Updates arrive in onLocationChanged at the configured interval and distance.
                fusedLocationProviderApi.requestLocationUpdates(googleApiClient, locationRequest, this);
            }
        }
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        // A failed connection is only logged, so location updates never start and the requests use
        // whatever coordinates are already stored.
        Log.d(TAG, "onConnectionSuspended");
    }

    @Override
    public void onConnectionSuspended(int cause) {
        // Only logged; the client is not reconnected here.
        Log.d(TAG, "onConnectionSuspended");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order matters. The injection and layout must exist before views are bound, initData
        // must set mDataUser and mData before checkOvertimeData reads them, and initComponent must
        // bind views before the response handler writes into them.
        super.onCreate(savedInstanceState);
        activityComponent().inject(this);
        setContentView(R.layout.activity_todo_overtime_action);

        // Check app permission
        if (!hasPermissions(this, requiredPermissions)) {
            ActivityCompat.requestPermissions(this, requiredPermissions, permissionRequestCode);
        }

        // Stop location updates of an already connected client.
        if (googleApiClient != null && googleApiClient.isConnected()) {
            // This only acts when a client already exists and is connected at this point; the
            // connection started by hasPermissions is asynchronous.
            LocationServices.FusedLocationApi.removeLocationUpdates(googleApiClient, this);
        }

        // Get intent serializable data
        initData();

        // Toolbar
        initToolbar();

        // Init component
        initComponent();

        // The client is created here only when hasPermissions did not already create it.
        if (googleApiClient == null) {
            connectGoogleApi();
        }

        checkOvertimeData();
    }

    /**
     * Callback that fires when the location changes.
     */
    @Override
    public void onLocationChanged(Location location) {

        // Each update overwrites the stored coordinates, so the next check or submit request
        // carries the newest position.
        lastLocation = location;

        // Store the new location
        if (location != null) {
            Double latitude = lastLocation.getLatitude();
            Double longitude = lastLocation.getLongitude();

            Log.d(TAG, "latitude => " + latitude);
            Log.d(TAG, "longitude => " + longitude);

            mPreferencesHelper.setLastLatitude(Double.toString(latitude));
            mPreferencesHelper.setLastLongitude(Double.toString(longitude));
        }
    }

    @Override
    public void onMapClick(com.google.android.gms.maps.model.LatLng latLng) {
        // Clearing the selection means the next marker tap counts as a first tap.
        mSelectedMarker = null;
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // Replays a location that arrived before the map. The pending field is cleared before the
        // call so the values are applied only once.
        mMap = googleMap;
        mUiSettings = mMap.getUiSettings();
        mUiSettings.setZoomControlsEnabled(true);

        if (mPendingMapLocation != null) {
            String[] pending = mPendingMapLocation;
            mPendingMapLocation = null;
            setMapLocation(pending[0], pending[1], pending[2], pending[3]);
        }
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        // A second tap on the already selected marker returns true, which suppresses the map's
        // default marker handling and clears the selection. A first tap returns false, so the
        // default handling runs.
        if (marker.equals(mSelectedMarker)) {
            mSelectedMarker = null;
            return true;
        }
        mSelectedMarker = marker;
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                // Routes Up through onBackPressed so it returns the same result extras as the back
                // key.
                this.onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Stop location updates to save battery, but don't disconnect the GoogleApiClient object.
        if (googleApiClient != null && googleApiClient.isConnected()) {
            // Only updates are removed here; the client stays connected so onResume can restart
            // them.
            LocationServices.FusedLocationApi.removeLocationUpdates(googleApiClient, this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // locationRequest is set only by onConnected, so updates resume only after a successful
        // connection with location permission.
        if (googleApiClient != null && googleApiClient.isConnected() && locationRequest != null) {
            LocationServices.FusedLocationApi.requestLocationUpdates(googleApiClient, locationRequest, this);
        }
    }

    @Override
    public void onSdkVersionNotSupported() {
        // Same fallback as the other unsupported cases: the first callback per attempt submits
        // with biometricStatus 0.
        biometricFailCount++;
        Toast.makeText(getApplicationContext(), getString(R.string.attendance_biometric_error_sdk_not_supported), Toast.LENGTH_LONG).show();
        if (biometricFailCount == 1) {
            validateSubmit(approveFlag);
        }
        btnSwipeApprove.resetSlider();
        btnSwipeDecline.resetSlider();
    }

    @Override
    public void onStart() {
        super.onStart();

        // Reconnects an existing client after onStop. A client is never created here, so this does
        // nothing before onCreate has created one.
        if (googleApiClient != null) {
            googleApiClient.connect();
        }
    }

    @Override
    public void onStop() {

        // Disconnect the client.
        if (googleApiClient != null && googleApiClient.isConnected()) {
            // Disconnecting before super.onStop matches the reconnect in onStart, so the client is
            // only connected while the activity is started.
            googleApiClient.disconnect();
        }

        super.onStop();
    }


}
