/*
 * Shows one attendance to-do item to the person who must decide on it and sends that decision to
 * the server. onCreate runs initData, initToolbar and initComponent, starts the Google location
 * client, and then calls checkAttendanceData. That response fills the employee card, the
 * attendance details, the photos, the sender's map marker and the list of decision receivers. The
 * map can become ready after the response arrives, so setMapLocation parks its arguments in
 * mPendingMapLocation and onMapReady replays them. Location callbacks keep saving the device's
 * latest latitude and longitude in PreferencesHelper, and both request payloads read them from
 * there. To decide, the user picks an option in a dialog and then swipes a slider; validateSubmit
 * checks the note and posts the result, and a successful post finishes the activity with
 * RESULT_OK.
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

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

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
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
import com.zalmedor.io.util.UnsafeOkHttpClient;
import com.zalmedor.io.util.ViewAnimation;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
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
 * Besides being a screen, the activity is its own listener for Google API connection events, fused
 * location updates, map marker and map clicks, and the combined map-and-layout readiness callback.
 */
public class TodoAttendanceActionActivity extends BaseActivity implements
        GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener,
        LocationListener,
        GoogleMap.OnMarkerClickListener, GoogleMap.OnMapClickListener,
        OnMapAndViewReadyListener.OnGlobalLayoutAndMapReadyListener {

    /**
     * Log tag, taken from the simple class name.
     */
    private static final String TAG = TodoAttendanceActionActivity.class.getSimpleName();
    public static String KEY_DATA = "KEY_DATA";

    private AppBarLayout appBarLayout;
    private Toolbar toolbar;
    private ActionBar actionBar;
    private FragmentManager fragmentManager;
    private FragmentTransaction transaction;
    /**
     * Default location update interval in milliseconds. initData may lower it from the remote
     * config but never raises it; onConnected then passes it to the LocationRequest.
     */
    private int UPDATE_INTERVAL = (30 * 1000); // = 30000ms
    /**
     * Default fastest update interval in milliseconds, which initData can also only lower.
     */
    private int FASTEST_INTERVAL = (10 * 1000);    // = 10000ms
    /**
     * Default smallest displacement in meters before an update is delivered, which initData can
     * also only lower.
     */
    private int DISPLACEMENT = 10;             // = 10 meters
    /**
     * The to-do record passed in by the caller. Its sender pin, type, type id, due date, receiver
     * level and creation time identify the item in both server requests.
     */
    private TodoRecordsData mData;
    private PreferencesHelper mPreferencesHelper;
    private DataUser mDataUser;
    /**
     * Created in initComponent. It is shown before each request and stopped by the success
     * handlers or by showError.
     */
    ProgressDialog progressDialog;
    private Bundle mBundle;
    private LinearLayout lytConfirmAttendanceApprove, lytConfirmAttendanceDecline, lytAttendanceDeclinedReason;
    /**
     * Taken from the "source" intent extra, with 1 used when the extra is absent.
     */
    private int mSource;
    private CardView cvAttendanceDecision;
    private ImageButton bt_toggle_emp_detail, bt_toggle_attendance_detail, bt_toggle_attendance_decision,
            bt_attendance_attachment;
    private Button bt_hide_emp_detail, bt_hide_attendance_detail, bt_hide_attendance_decision;
    private View lyt_expand_emp_detail;
    private View lyt_expand_attendance_detail;
    private View lyt_expand_attendance_decision;
    private CircularImageView imgEmpPhoto, imgFrontPhoto, imgAdditionalPhoto;
    private TextView tvEmpName, tvEmpPositionLocation, tvEmpPinNik, tvEmpGender, tvEmpEmail, tvEmpPhone, tvEmpWorkingPeriod, tvAttendanceType,
            tvAttendanceDate, tvAttendanceNote, tvAttendanceDeclinedReason, tvAttendanceApproveStatus,
            tvAttendanceApproveStatusTitle, tvAttendanceDeclinedReasonTitle;
    private LinearLayout lytFrontPhoto, lytAdditionalPhoto;
    /**
     * Payload object for the submit request. It is kept across attempts, so a retry overwrites the
     * same keys instead of starting from an empty object.
     */
    private JSONObject mDatas = new JSONObject();
    /**
     * URL of the sender's front photo. It holds an empty string until the check response sets it,
     * and the photo tap handler passes whatever it holds at that moment.
     */
    private String mAttendanceFrontPhoto = "";
    private String mAttendanceAdditionalPhoto = "";
    /**
     * Stays null until onMapReady, and setMapLocation uses that null to decide whether to draw now
     * or defer.
     */
    private GoogleMap mMap = null;
    /**
     * Holds the four setMapLocation arguments (employee name, to-do name, latitude, longitude)
     * when the data arrives before the map; onMapReady replays them and clears this field.
     */
    private String[] mPendingMapLocation;
    private UiSettings mUiSettings;
    /**
     * The marker tapped most recently. onMarkerClick uses it to detect a second tap on the same
     * marker, and onMapClick clears it.
     */
    private Marker mSelectedMarker;
    private List<TodoDecisionReceiverData> mTodoDecisionReceiverData = new ArrayList<>();
    private TodoDecisionReceiverAdapter mAdapterDecisionReceiver;
    private RecyclerView mRecyclerViewDecisionReceiver;
    private LinearLayout lytConfirmAttendance, lytAttendanceNote;
    private EditText etConfirmAttendance, etAttendanceNote;
    /**
     * The option chosen in the decision dialog: 0 means nothing has been picked yet, 1 is the
     * first option and 2 is the second. validateSubmit sends this value as confirm_attendance.
     */
    private int mConfirmAttendance = 0;
    private SlideToActView btnSwipeApprove, btnSwipeDecline;
    /**
     * Set to 1 by the check response's data_approval block when a note is required with the first
     * option. If that block is absent it stays 0 and the note is optional.
     */
    private int mApproveNoteRequired = 0;
    /**
     * Same as the approve flag, but for the second option, read from decline_note_required.
     */
    private int mDeclineNoteRequired = 0;
    /**
     * Read once when the activity is created. The value "in" switches every server-provided label
     * to its _id variant instead of the _en one.
     */
    String language = Tools.getLanguage();
    /**
     * Dialog title and option labels, copied from the check response. The dialog shows whatever
     * these hold when it opens, so they are empty strings until the response has been handled.
     */
    String decisionActionTitle = "";
    String decisionActionOption1 = "";
    String decisionActionOption2 = "";

    /**
     * Asks the server for the full details of this attendance item. The payload combines the
     * user's identity, the last stored coordinates and the to-do keys from mData, and it is
     * encoded with Fin.encodeData before being sent. If a put throws, the exception is only
     * printed and the request still goes out with the keys added before the failure.
     */
    private void checkAttendanceData() {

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
            postData.put("receiver_level", mData.getReceiverLevel());
            postData.put("created_at", mData.getCreatedAt());
            postData.put("lang", Tools.getLanguage());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Only the length of the encoded body is logged, never its content.
        String dataEncoded = Fin.encodeData(postData.toString());
        Log.d(TAG, "data encoded => length " + dataEncoded.length());

        // This dialog stays up until showSuccessfulCheckAttendanceData or showError handles the
        // reply.
        showProgressDialog(progressDialog);

        AndroidNetworking.post(Fin.ENDPOINT_API + "todo/check_attendance_data_as_receiver")
                .addStringBody(dataEncoded)
                .setOkHttpClient(UnsafeOkHttpClient.getUnsafeOkHttpClient())
                .setTag("checkAttendanceData")
                .setPriority(Priority.HIGH)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d(TAG, "response => " + response.toString());
                        try {
                            // getBoolean throws if "success" is missing or not boolean, which
                            // sends control to the IO_APK_2 branch below.
                            Boolean status = response.getBoolean("success");

                            if (status) {
                                showSuccessfulCheckAttendanceData(response);
                            } else {
                                // On a reported failure, the server's own error code goes to
                                // showError, which either logs the user out or looks up a message
                                // for it.
                                String errorCode = response.getString("error_code");
                                showError(errorCode);
                            }
                        } catch (JSONException e) {
                            // A reply that is not shaped as expected becomes the local code
                            // IO_APK_2.
                            showError("IO_APK_2");
                        }
                    }

                    @Override
                    public void onError(ANError error) {
                        Log.d(TAG, "response error => " + error.getResponse());
                        // Transport or HTTP failures carry no server code, so they are reported
                        // under the local code IO_APK_1.
                        showError("IO_APK_1");
                    }
                });
    }

    /**
     * Returns false when there is no fragment manager or it holds no fragments. Otherwise it
     * queues one popBackStack per back stack entry and then detaches the first fragment in the
     * list, using the dialog enter and exit animations. popBackStack is asynchronous, so the entry
     * count does not change while the loop runs.
     */
    private boolean dismissFragment() {
        if (fragmentManager == null) {
            return false;
        } else {
            List<Fragment> stack = fragmentManager.getFragments();
            if (stack == null || stack.size() == 0) {
                return false;
            }
            for (int i = 0; i < fragmentManager.getBackStackEntryCount(); i++) {
                fragmentManager.popBackStack();
            }
            transaction = fragmentManager.beginTransaction();
            transaction.setCustomAnimations(R.anim.anim_dialog_in, R.anim.anim_dialog_out);
            transaction.detach(stack.get(0)).commit();
            return true;
        }
    }

    /**
     * Binds every view and creates the progress dialog. It hides the declined reason, the decision
     * card, the note and both slider rows until data or a dialog choice reveals them, wires all
     * listeners, and collapses the three expandable sections. It must run after initData and
     * before checkAttendanceData, because the response handler writes into these views.
     */
    private void initComponent() {

        DialogFactory dialogFactory = new DialogFactory();
        progressDialog = dialogFactory.createProgressDialog(this, getString(R.string.loading));

        bt_toggle_emp_detail = findViewById(R.id.bt_toggle_emp_detail);
        bt_hide_emp_detail = findViewById(R.id.bt_hide_emp_detail);
        lyt_expand_emp_detail = findViewById(R.id.lyt_expand_emp_detail);

        bt_toggle_attendance_detail = findViewById(R.id.bt_toggle_attendance_detail);
        bt_hide_attendance_detail = findViewById(R.id.bt_hide_attendance_detail);
        lyt_expand_attendance_detail = findViewById(R.id.lyt_expand_attendance_detail);

        bt_toggle_attendance_decision = findViewById(R.id.bt_toggle_attendance_decision);
        bt_hide_attendance_decision = findViewById(R.id.bt_hide_attendance_decision);
        lyt_expand_attendance_decision = findViewById(R.id.lyt_expand_attendance_decision);

        cvAttendanceDecision = findViewById(R.id.cv_attendance_decision);

        imgEmpPhoto = findViewById(R.id.img_emp_photo);
        tvEmpName = findViewById(R.id.tv_emp_name);
        tvEmpPositionLocation = findViewById(R.id.tv_emp_position_location);
        tvEmpPinNik = findViewById(R.id.tv_emp_pin_nik);
        tvEmpGender = findViewById(R.id.tv_emp_gender);
        tvEmpEmail = findViewById(R.id.tv_emp_email);
        tvEmpPhone = findViewById(R.id.tv_emp_phone);
        tvEmpWorkingPeriod = findViewById(R.id.tv_emp_working_period);

        lytFrontPhoto = findViewById(R.id.lyt_front_photo);
        lytAdditionalPhoto = findViewById(R.id.lyt_additional_photo);
        lytAttendanceDeclinedReason = findViewById(R.id.lyt_attendance_declined_reason);

        tvAttendanceType = findViewById(R.id.tv_attendance_type);
        tvAttendanceDate = findViewById(R.id.tv_attendance_date);
        tvAttendanceNote = findViewById(R.id.tv_attendance_note);
        tvAttendanceApproveStatus = findViewById(R.id.tv_attendance_approve_status);
        tvAttendanceDeclinedReason = findViewById(R.id.tv_attendance_declined_reason);
        imgFrontPhoto = findViewById(R.id.img_front_photo);
        imgAdditionalPhoto = findViewById(R.id.img_additional_photo);

        tvAttendanceApproveStatusTitle = findViewById(R.id.tv_attendance_approve_status_title);
        tvAttendanceDeclinedReasonTitle = findViewById(R.id.tv_attendance_declined_reason_title);
        // gmaps
        SupportMapFragment supportMapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        // Registering this activity here is what eventually triggers onMapReady and sets mMap.
        new OnMapAndViewReadyListener(supportMapFragment, this);
        mRecyclerViewDecisionReceiver = findViewById(R.id.rv_decision_receiver);
        // Receivers are listed vertically. The adapter is attached later, once the check response
        // has been parsed.
        mRecyclerViewDecisionReceiver.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerViewDecisionReceiver.setHasFixedSize(true);

        lytConfirmAttendance = findViewById(R.id.lyt_confirm_attendance);
        lytAttendanceNote = findViewById(R.id.lyt_attendance_note);
        lytConfirmAttendanceApprove = findViewById(R.id.lyt_confirm_attendance_approve);
        lytConfirmAttendanceDecline = findViewById(R.id.lyt_confirm_attendance_decline);
        etConfirmAttendance = findViewById(R.id.et_confirm_attendance);
        etAttendanceNote = findViewById(R.id.et_note);
        btnSwipeApprove = findViewById(R.id.btn_swipe_approve);
        btnSwipeDecline = findViewById(R.id.btn_swipe_decline);

        // These sections start hidden. showSuccessfulCheckAttendanceData reveals the declined
        // reason and the decision card, and showConfirmAttendanceDialog reveals the note and
        // slider rows.
        isShowLinearLayout(lytAttendanceDeclinedReason, false);
        cvAttendanceDecision.setVisibility(View.GONE);
        isShowLinearLayout(lytAttendanceNote, false);
        isShowLinearLayout(lytConfirmAttendanceApprove, false);
        isShowLinearLayout(lytConfirmAttendanceDecline, false);

        setupToggleEmpDetail();
        setupToggleAttendanceDetail();
        setupToggleAttendanceDecision();
        setupAttendancePhoto();
        setupEditTextConfirmAttendance();
        setupSlideToActViewButton();

        ViewAnimation.collapse(lyt_expand_emp_detail);
        ViewAnimation.collapse(lyt_expand_attendance_detail);
        ViewAnimation.collapse(lyt_expand_attendance_decision);
        // After all three sections collapse, the attendance detail toggle runs once.
        // Tools.toggleArrow flips its arrow and decides whether that section expands.
        toggleSectionAttendanceDetail(bt_toggle_attendance_detail);

    }

    /**
     * Loads the stored preferences, the current user and the intent data, then reads the location
     * request settings from the stored remote config. A single try covers all of it: a missing
     * config key makes getInt throw after mData and mSource are already set, which leaves the
     * three location values at their defaults. Each config value is used only when it is smaller
     * than the default. For example, an update interval of 15000 replaces 30000, but 60000 leaves
     * 30000 in place.
     */
    private void initData() {
        try {
            mPreferencesHelper = new PreferencesHelper(getApplicationContext());
            mDataUser = Fin.getDataUser(mPreferencesHelper);
            mData = (TodoRecordsData) getIntent().getSerializableExtra(KEY_DATA);

            mBundle = getIntent().getExtras();
            // The "source" extra falls back to 1 when the caller did not set it.
            mSource = mBundle.getInt("source", 1);

            // The config is kept in preferences as a JSON string, so it is parsed here before the
            // getInt calls below.
            JSONObject jsonObjectFrcConfig = new JSONObject(mPreferencesHelper.getFrcConfig());
            Log.d(TAG, "jsonObjectFrcConfig => " + jsonObjectFrcConfig);
            Log.d(TAG, "UPDATE_INTERVAL => " + UPDATE_INTERVAL);
            Log.d(TAG, "FASTEST_INTERVAL => " + FASTEST_INTERVAL);
            Log.d(TAG, "DISPLACEMENT => " + DISPLACEMENT);
            Log.d(TAG, "##############################");
            int location_request_update_interval = jsonObjectFrcConfig.getInt("location_request_update_interval");
            int location_request_fastest_interval = jsonObjectFrcConfig.getInt("location_request_fastest_interval");
            int location_request_displacement = jsonObjectFrcConfig.getInt("location_request_displacement");
            if (location_request_update_interval < UPDATE_INTERVAL) {
                UPDATE_INTERVAL = location_request_update_interval;
            }
            if (location_request_fastest_interval < FASTEST_INTERVAL) {
                FASTEST_INTERVAL = location_request_fastest_interval;
            }
            if (location_request_displacement < DISPLACEMENT) {
                DISPLACEMENT = location_request_displacement;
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
     * The home arrow enabled here is handled in onOptionsItemSelected, which sends it through
     * onBackPressed. That way the toolbar back and the hardware back return the same result.
     */
    private void initToolbar() {
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setTitle(getString(R.string.todo_attendance_action_title));
        Tools.systemBarLolipop(this);
    }

    /**
     * Starts this screen for a result, passing the record and a source value. The caller gets
     * isAlert and isRefresh extras back from showSuccessfulSubmitAttendance or from onBackPressed.
     */
    public static void navigate(Activity activity, TodoRecordsData data, int request, int source) {
        Intent intent = new Intent(activity, TodoAttendanceActionActivity.class);
        intent.putExtra(KEY_DATA, data);
        intent.putExtra("source", source);
        activity.startActivityForResult(intent, request);
    }

    /**
     * Posts the encoded decision payload built by validateSubmit. The reply is handled like the
     * check request: "success" leads to showSuccessfulSubmitAttendance, and a server code or a
     * local code goes to showError, which also resets the sliders.
     */
    private void processSubmitAttendance(String dataEncoded) {
        Log.d(TAG, "processSubmitAttendance");
        showProgressDialog(progressDialog);
        AndroidNetworking.post(Fin.ENDPOINT_API + "todo/store_attendance_data_as_receiver")
                .addStringBody(dataEncoded)
                .setOkHttpClient(UnsafeOkHttpClient.getUnsafeOkHttpClient())
                .setTag("processSubmitAttendance")
                .setPriority(Priority.HIGH)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d(TAG, "response => " + response.toString());
                        try {
                            Boolean status = response.getBoolean("success");

                            if (status) {
                                showSuccessfulSubmitAttendance(response);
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
     * Draws a single marker at the sender's coordinates, titled with the employee name and with
     * the to-do name as snippet. If the map is not ready yet, the arguments are stored and
     * onMapReady calls this method again. A latitude or longitude that does not parse as a double
     * is caught and printed, and the map stays cleared.
     */
    private void setMapLocation(String empName, String todoName, String lat, String lng) {
        try {
            if (mMap == null) {
                mPendingMapLocation = new String[]{empName, todoName, lat, lng};
                return;
            }
            // Clearing first makes sure a repeated call leaves exactly one marker.
            mMap.clear();

            double latDouble = Double.parseDouble(lat);
            double lngDouble = Double.parseDouble(lng);

            LatLng coordinate = new LatLng(latDouble, lngDouble);
            mMap.setOnMarkerClickListener(this);
            mMap.setOnMapClickListener(this);
            // A new builder on each call keeps earlier points from widening the bounds. With only
            // this one point included, the camera frames just that coordinate, with 50 pixels of
            // padding.
            boundsBuilder = new LatLngBounds.Builder();
            mMap.addMarker(
                    new MarkerOptions()
                            .position(coordinate)
                            .icon(Tools.vectorToBitmap(this, R.drawable.ic_location, getResources().getColor(R.color.colorPrimary)))
                            .title(empName)
                            .snippet(todoName)
            );
            boundsBuilder.include(coordinate);
            LatLngBounds bounds = boundsBuilder.build();
            mMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 50));

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Tapping either photo area opens the full-size image dialog with the URL stored at that
     * moment, passing 1 for the front photo and 2 for the additional photo.
     */
    private void setupAttendancePhoto() {
        lytFrontPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "lytFrontPhoto clicked");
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
     * The confirm field works as a picker: tapping it opens the single-choice decision dialog
     * instead of taking typed text.
     */
    private void setupEditTextConfirmAttendance() {
        etConfirmAttendance.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "etConfirmAttendance clicked");
                showConfirmAttendanceDialog();
            }
        });
    }

    /**
     * When either slider completes, validateSubmit runs; it passes 1 for approve and 0 for
     * decline. validateSubmit resets both sliders when validation fails, and showError does the
     * same when a request fails.
     */
    private void setupSlideToActViewButton() {
        btnSwipeApprove.setOnSlideCompleteListener(new SlideToActView.OnSlideCompleteListener() {
            @Override
            public void onSlideComplete(@NonNull SlideToActView slideToActView) {
                validateSubmit(1);
            }
        });
        btnSwipeDecline.setOnSlideCompleteListener(new SlideToActView.OnSlideCompleteListener() {
            @Override
            public void onSlideComplete(@NonNull SlideToActView slideToActView) {
                validateSubmit(0);
            }
        });
    }

    /**
     * The toggle button and the hide button both flip the decision section. Each passes the toggle
     * button, so the same arrow always shows the section's state.
     */
    private void setupToggleAttendanceDecision() {
        bt_toggle_attendance_decision.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleSectionAttendanceDecision(bt_toggle_attendance_decision);
            }
        });
        bt_hide_attendance_decision.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleSectionAttendanceDecision(bt_toggle_attendance_decision);
            }
        });
    }

    /**
     * Same pairing as the decision section, applied to the attendance detail section.
     */
    private void setupToggleAttendanceDetail() {
        bt_toggle_attendance_detail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleSectionAttendanceDetail(bt_toggle_attendance_detail);
            }
        });
        bt_hide_attendance_detail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleSectionAttendanceDetail(bt_toggle_attendance_detail);
            }
        });
    }

    /**
     * Same pairing again, for the employee detail section.
     */
    private void setupToggleEmpDetail() {
        bt_toggle_emp_detail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleSectionEmpDetail(bt_toggle_emp_detail);
            }
        });
        bt_hide_emp_detail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleSectionEmpDetail(bt_toggle_emp_detail);
            }
        });
    }

    /**
     * Offers the two server-provided options with none preselected. Choosing item 0 stores 1 in
     * mConfirmAttendance and choosing item 1 stores 2. Either choice shows the note field and the
     * matching slider row while hiding the other, clears any earlier error on the field and closes
     * the dialog.
     */
    private void showConfirmAttendanceDialog() {

        final String[] listOfItems = new String[]{decisionActionOption1, decisionActionOption2};
        final Integer[] valOfItems = new Integer[]{1, 2};

        AlertDialog.Builder mBuilder = new AlertDialog.Builder(this);
        mBuilder.setTitle(decisionActionTitle);
        mBuilder.setSingleChoiceItems(listOfItems, -1, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                // The chosen label replaces the title text that showSuccessfulCheckAttendanceData
                // put in the field.
                etConfirmAttendance.setText(listOfItems[which]);
                mConfirmAttendance = valOfItems[which];

                etConfirmAttendance.setError(null);

                if (mConfirmAttendance == 1) {
                    isShowLinearLayout(lytAttendanceNote, true);
                    isShowLinearLayout(lytConfirmAttendanceApprove, true);
                    isShowLinearLayout(lytConfirmAttendanceDecline, false);
                } else {
                    isShowLinearLayout(lytAttendanceNote, true);
                    isShowLinearLayout(lytConfirmAttendanceApprove, false);
                    isShowLinearLayout(lytConfirmAttendanceDecline, true);
                }

                dialog.dismiss();
            }
        });

        //Show alert dialog
        mBuilder.show();
    }

    /**
     * Resets both sliders so the user can swipe again. The code IO_SER_99 triggers
     * baseAutoLogoutLocal. Any other code shows the message the application has for it and stops
     * the progress dialog.
     */
    private void showError(String errorCode) {
        Log.d(TAG, "showError");
        btnSwipeApprove.resetSlider();
        btnSwipeDecline.resetSlider();
        if (errorCode.equals("IO_SER_99")) {
            baseAutoLogoutLocal(mPreferencesHelper);
        } else {
            AlerterHelper.showError(this, ZalmedorApplication.getInstance().getMessage(errorCode));
            stopProgressDialog(this, progressDialog);
        }
    }

    /**
     * Fills the whole screen from the check response. Every getString and getInt throws on a
     * missing key, and the catch then reports IO_APK_2. When that happens, the views updated
     * before the failing key keep their new values and the rest stay as they were.
     */
    private void showSuccessfulCheckAttendanceData(JSONObject jsonObject) {
        Log.d(TAG, "showSuccessfulCheckAttendanceData");
        stopProgressDialog(this, progressDialog);
        try {
            JSONObject jsonObjectResponse = jsonObject.getJSONObject("data");
            Log.d(TAG, "jsonObject => " + jsonObjectResponse);

            JSONObject dataEmpJsonObject = jsonObjectResponse.getJSONObject("data_emp");

            String empPhoto = dataEmpJsonObject.getString("emp_photo");
            String empName = dataEmpJsonObject.getString("emp_name");
            String positionName = dataEmpJsonObject.getString("position_name");
            String locationName = dataEmpJsonObject.getString("location_name");
            String empPin = dataEmpJsonObject.getString("emp_pin");
            String empNik = dataEmpJsonObject.getString("emp_nik");
            int empGender = dataEmpJsonObject.getInt("emp_gender");
            String empEmail = dataEmpJsonObject.getString("emp_email");
            String empPhone = dataEmpJsonObject.getString("emp_phone");
            String empJoinDate = dataEmpJsonObject.getString("join_date");

            String empPositionLocation = positionName + ", " + locationName;
            String empPinNik = empPin + ", " + empNik;
            // The gender label starts as "not available" and changes only for 1 (male) or 2
            // (female). Any other number keeps the fallback text.
            String empGenderText = getString(R.string.not_available_initial);
            String empJoinDateText = Tools.getJoinDatePeriod(this, empJoinDate);

            if (empGender == 1)
                empGenderText = getString(R.string.male);
            else if (empGender == 2)
                empGenderText = getString(R.string.female);

            tvEmpName.setText(empName);
            tvEmpPositionLocation.setText(empPositionLocation);
            tvEmpPinNik.setText(empPinNik);
            tvEmpGender.setText(empGenderText);
            tvEmpEmail.setText(empEmail);
            tvEmpPhone.setText(empPhone);
            tvEmpWorkingPeriod.setText(empJoinDateText);

            // An empty photo value, "-" or "no-image.png" shows the bundled avatar instead of
            // loading a remote image.
            if (empPhoto == null || empPhoto.isEmpty() || empPhoto.equals("-") || empPhoto.equals("no-image.png")) {
                imgEmpPhoto.setImageResource(R.drawable.avatar_general);
            } else {
                PicassoTrustAll.getInstance(this)
                        .load(empPhoto)
                        .into(imgEmpPhoto);
            }

            String senderFrontPhoto = jsonObjectResponse.getString("sender_front_photo");
            String senderAdditionalPhoto = jsonObjectResponse.getString("sender_additional_photo");

            String sendName = jsonObjectResponse.getString("todo_name");
            String sendDate = jsonObjectResponse.getString("due_date");
            DateTime dateAttendanceDate = DateTime.parse(sendDate);
            String startTime = jsonObjectResponse.getString("start_time");
            String endTime = jsonObjectResponse.getString("end_time");
            String senderNote = jsonObjectResponse.getString("sender_note");
            String receiverNote = jsonObjectResponse.getString("receiver_note");
            String senderLat = jsonObjectResponse.getString("sender_lat");
            String senderLng = jsonObjectResponse.getString("sender_lng");
            int approveStatus = jsonObjectResponse.getInt("approve_status");
            String createdAt = jsonObjectResponse.getString("created_at");
            // The creation time is converted to local time and then parsed again, so the date
            // shown below uses the device's zone in the format dd MMM yyyy HH:mm.
            String createdAtLocal = Tools.convertDateTimeToLocalDateTime(createdAt, "yyyy-MM-dd HH:mm:ss").toString();
            DateTime dateCreatedAt = DateTime.parse(createdAtLocal);

            String statusTitle = "";
            String declinedTitle = "";
            String status0 = "";
            String status1 = "";
            String status2 = "";
            String decisionTitle = "";
            String decisionOption1 = "";
            String decisionOption1Swipe = "";
            String decisionOption2 = "";
            String decisionOption2Swipe = "";
            String statusText = "";

            JSONObject jsonObjectLogType = jsonObjectResponse.getJSONObject("data_log_type");
            JSONObject jsonObjectTodoDecision = new JSONObject(jsonObjectLogType.getString("todo_decision"));

            // The English labels are read first, and when the language is "in" all ten are
            // overwritten with their _id versions. Because of that, both sets of keys must be
            // present, or the Indonesian branch throws.
            statusTitle = jsonObjectTodoDecision.getString("detail_action_status_title_en");
            declinedTitle = jsonObjectTodoDecision.getString("detail_action_declined_title_en");
            status0 = jsonObjectTodoDecision.getString("detail_action_status_0_en");
            status1 = jsonObjectTodoDecision.getString("detail_action_status_1_en");
            status2 = jsonObjectTodoDecision.getString("detail_action_status_2_en");
            decisionTitle = jsonObjectTodoDecision.getString("decision_action_title_en");
            decisionOption1 = jsonObjectTodoDecision.getString("decision_action_1_en");
            decisionOption1Swipe = jsonObjectTodoDecision.getString("decision_action_1_swipe_en");
            decisionOption2 = jsonObjectTodoDecision.getString("decision_action_2_en");
            decisionOption2Swipe = jsonObjectTodoDecision.getString("decision_action_2_swipe_en");

            if (language.equals("in")) {
                statusTitle = jsonObjectTodoDecision.getString("detail_action_status_title_id");
                declinedTitle = jsonObjectTodoDecision.getString("detail_action_declined_title_id");
                status0 = jsonObjectTodoDecision.getString("detail_action_status_0_id");
                status1 = jsonObjectTodoDecision.getString("detail_action_status_1_id");
                status2 = jsonObjectTodoDecision.getString("detail_action_status_2_id");
                decisionTitle = jsonObjectTodoDecision.getString("decision_action_title_id");
                decisionOption1 = jsonObjectTodoDecision.getString("decision_action_1_id");
                decisionOption1Swipe = jsonObjectTodoDecision.getString("decision_action_1_swipe_id");
                decisionOption2 = jsonObjectTodoDecision.getString("decision_action_2_id");
                decisionOption2Swipe = jsonObjectTodoDecision.getString("decision_action_2_swipe_id");
            }

            // The approve status picks the status label: 0, 1 and 2 use their own labels, and any
            // other value shows "-". Only status 2 also reveals the declined reason row, which
            // shows receiver_note.
            if (approveStatus == 0) {
                statusText = status0;
            } else if (approveStatus == 1) {
                statusText = status1;
            } else if (approveStatus == 2) {
                isShowLinearLayout(lytAttendanceDeclinedReason, true);
                statusText = status2;
            } else {
                statusText = "-";
            }

            // Stored in fields so the decision dialog can read them later. The swipe labels go
            // straight onto the sliders.
            decisionActionTitle = decisionTitle;
            decisionActionOption1 = decisionOption1;
            decisionActionOption2 = decisionOption2;

            tvAttendanceApproveStatusTitle.setText(statusTitle);
            tvAttendanceDeclinedReasonTitle.setText(declinedTitle);

            etConfirmAttendance.setText(decisionActionTitle);
            btnSwipeApprove.setText(decisionOption1Swipe);
            btnSwipeDecline.setText(decisionOption2Swipe);

            tvAttendanceType.setText(sendName);
            tvAttendanceDate.setText(dateCreatedAt.toString("dd MMM yyyy HH:mm"));
            String attendanceTime = startTime.substring(0, 5) + " - " + endTime.substring(0, 5);
            tvAttendanceNote.setText(senderNote);
            tvAttendanceApproveStatus.setText(statusText);
            tvAttendanceDeclinedReason.setText(receiverNote);

            if (senderFrontPhoto == null || senderFrontPhoto.isEmpty() || senderFrontPhoto.equals("-") || senderFrontPhoto.equals("no-image.png")) {
                imgFrontPhoto.setImageResource(R.drawable.avatar_general);
            } else {
                PicassoTrustAll.getInstance(this)
                        .load(senderFrontPhoto)
                        .into(imgFrontPhoto);
            }

            if (senderAdditionalPhoto == null || senderAdditionalPhoto.isEmpty() || senderAdditionalPhoto.equals("-") || senderAdditionalPhoto.equals("no-image.png")) {
                imgAdditionalPhoto.setImageResource(R.drawable.avatar_additional_photo);
            } else {
                PicassoTrustAll.getInstance(this)
                        .load(senderAdditionalPhoto)
                        .into(imgAdditionalPhoto);
            }

            mAttendanceFrontPhoto = senderFrontPhoto;
            mAttendanceAdditionalPhoto = senderAdditionalPhoto;

            // The marker uses the employee name and the to-do name. The coordinates are passed as
            // strings and parsed inside setMapLocation.
            setMapLocation(empName, sendName, senderLat, senderLng);

            // data_approval is optional. When it is absent, both note flags stay 0 and
            // validateSubmit never requires a note.
            if (jsonObjectResponse.has("data_approval")) {
                JSONObject dataApprovalJSONObject = jsonObjectResponse.getJSONObject("data_approval");
                mApproveNoteRequired = dataApprovalJSONObject.getInt("approve_note_required");
                mDeclineNoteRequired = dataApprovalJSONObject.getInt("decline_note_required");
            }

            JSONArray dataReceiverJSONArray = jsonObjectResponse.getJSONArray("data_receiver");
            Gson gson = new Gson();
            Type founderSetType = new TypeToken<List<TodoDecisionReceiverData>>() {
            }.getType();
            mTodoDecisionReceiverData = gson.fromJson(dataReceiverJSONArray.toString(), founderSetType);
            mAdapterDecisionReceiver = new TodoDecisionReceiverAdapter(this, mTodoDecisionReceiverData);
            mRecyclerViewDecisionReceiver.setAdapter(mAdapterDecisionReceiver);

            if (mTodoDecisionReceiverData.size() == 0) {
                mRecyclerViewDecisionReceiver.setVisibility(View.GONE);
            }

            // The decision card appears only while the item is still at approve status 0 and the
            // record's receiver status is below 2.
            if (approveStatus == 0 && mData.getReceiverStatus() < 2) {
                cvAttendanceDecision.setVisibility(View.VISIBLE);
            }

        } catch (JSONException e) {
            e.printStackTrace();
            showError("IO_APK_2");
        }
    }

    /**
     * Closes the progress dialog and returns RESULT_OK with isAlert true and isRefresh true, so
     * the caller can tell a completed submit from a back press, which sets isAlert to false.
     */
    private void showSuccessfulSubmitAttendance(JSONObject jsonObject) {
        Log.d(TAG, "showSuccessfulSubmitAttendance");
        stopProgressDialog(this, progressDialog);
        Intent data = new Intent();
        data.putExtra("isAlert", true);
        data.putExtra("isRefresh", true);
        setResult(Activity.RESULT_OK, data);
        finish();
    }

    /**
     * Tools.toggleArrow flips the arrow on the given button and reports whether the section should
     * now be shown. The section then expands or collapses to match.
     */
    private void toggleSectionAttendanceDecision(View view) {
        boolean show = Tools.toggleArrow(view);
        if (show) {
            ViewAnimation.expand(lyt_expand_attendance_decision);
        } else {
            ViewAnimation.collapse(lyt_expand_attendance_decision);
        }
    }

    /**
     * Same toggle logic, for the attendance detail section.
     */
    private void toggleSectionAttendanceDetail(View view) {
        boolean show = Tools.toggleArrow(view);
        if (show) {
            ViewAnimation.expand(lyt_expand_attendance_detail);
        } else {
            ViewAnimation.collapse(lyt_expand_attendance_detail);
        }
    }

    /**
     * Same toggle logic, for the employee detail section.
     */
    private void toggleSectionEmpDetail(View view) {
        boolean show = Tools.toggleArrow(view);
        if (show) {
            ViewAnimation.expand(lyt_expand_emp_detail);
        } else {
            ViewAnimation.collapse(lyt_expand_emp_detail);
        }
    }

    /**
     * Requires a non-empty note only when the chosen option's flag is 1. For option 1 that is
     * mApproveNoteRequired, and for option 2 it is mDeclineNoteRequired; when no option is chosen
     * (0), the note check always passes. For example, with option 2 chosen, mDeclineNoteRequired
     * at 1 and an empty note, the field shows its error, both sliders reset and nothing is sent.
     * The decision sent is mConfirmAttendance, the value picked in the dialog.
     */
    private void validateSubmit(int valApprove) {

        Log.d(TAG, "validateSubmit");

        String note = etAttendanceNote.getText().toString();

        boolean valFinal = false;
        boolean valNote = false;

        if (mConfirmAttendance == 1) {
            if (mApproveNoteRequired == 1) {
                if (note.isEmpty()) {
                    valNote = false;
                    // Making the note field focusable lets the user move straight to it and see
                    // the error that was just set.
                    etAttendanceNote.setFocusable(true);
                    etAttendanceNote.setFocusableInTouchMode(true);
                    etAttendanceNote.setError(getString(R.string.validation_cant_empty));
                } else {
                    valNote = true;
                    etAttendanceNote.setError(null);
                }
            } else {
                valNote = true;
            }
        } else if (mConfirmAttendance == 2) {
            if (mDeclineNoteRequired == 1) {
                if (note.isEmpty()) {
                    valNote = false;
                    etAttendanceNote.setFocusable(true);
                    etAttendanceNote.setFocusableInTouchMode(true);
                    etAttendanceNote.setError(getString(R.string.validation_cant_empty));
                } else {
                    valNote = true;
                    etAttendanceNote.setError(null);
                }
            } else {
                valNote = true;
            }
        } else {
            valNote = true;
        }

        valFinal = valNote;

        if (valFinal) {
            try {
                // Uses the same identity, coordinate and to-do keys as the check request, but adds
                // confirm_attendance and note, and leaves out receiver_level and lang.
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
                mDatas.put("confirm_attendance", mConfirmAttendance);
                mDatas.put("note", note);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            String dataEncoded = Fin.encodeData(mDatas.toString());
            Log.d(TAG, "data encoded => length " + dataEncoded.length());

            // Process Submit
            processSubmitAttendance(dataEncoded);
        } else {
            // Resetting the sliders puts them back to their starting position, so another swipe
            // can trigger validation again.
            btnSwipeApprove.resetSlider();
            btnSwipeDecline.resetSlider();
        }
    }

    // #################### GPS STUFF ####################

    GoogleApiClient googleApiClient;
    LocationRequest locationRequest;
    Location lastLocation;
    LatLngBounds.Builder boundsBuilder;

    /**
     * Builds a client limited to the location services API and connects it right away. onConnected
     * handles a successful connection, and onStart and onStop reconnect and disconnect the client
     * for later cycles.
     */
    protected synchronized void buildGoogleApiClient() {
        googleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();
        googleApiClient.connect();

    }

    /**
     * Request code passed to every permission request made from this screen.
     */
    final int permissionRequestCode = 1;

    /**
     * The permission set checked in onCreate and requested again from onConnected when location
     * access is missing. It covers network, storage, camera, audio and location.
     */
    final String[] permissions = new String[]{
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
     * Before Android M, or with a null context or list, no checks run. Otherwise it returns false
     * at the first permission that is not granted, without building anything. When it reaches the
     * end, it builds and connects the location client before returning true. Because of that,
     * onCreate only builds a client afterwards when googleApiClient is still null.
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

    // #################### END GPS STUFF ####################

    @Override
    public void onBackPressed() {
        Intent data = new Intent();
        data.putExtra("isAlert", false);
        data.putExtra("isRefresh", true);

        setResult(Activity.RESULT_OK, data);
        finish();
    }

    /**
     * When neither fine nor coarse location is granted, it asks for the whole permission list and
     * starts nothing. Otherwise it builds a high-accuracy request from the three intervals
     * adjusted in initData and stores the last known position, if there is one, as strings in
     * preferences. It then subscribes to updates while the client is connected. The
     * locationRequest it creates is also what onResume needs to subscribe again.
     */
    @Override
    public void onConnected(Bundle bundle) {
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, permissions, permissionRequestCode);
        } else {
            Log.d(TAG, "onConnected");
            locationRequest = new LocationRequest();
            locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
            locationRequest.setInterval(UPDATE_INTERVAL);
            locationRequest.setFastestInterval(FASTEST_INTERVAL);
            locationRequest.setSmallestDisplacement(DISPLACEMENT);
            lastLocation = LocationServices.FusedLocationApi.getLastLocation(googleApiClient);
            if (lastLocation != null) {
                Double latitude = lastLocation.getLatitude();
                Double longitude = lastLocation.getLongitude();
                Log.d(TAG, "latitude => " + latitude);
                Log.d(TAG, "longitude => " + longitude);
                // Stored as text through PreferencesHelper. Both request payloads read these
                // values instead of querying the location client themselves.
                mPreferencesHelper.setLastLatitude(Double.toString(lastLocation.getLatitude()));
                mPreferencesHelper.setLastLongitude(Double.toString(lastLocation.getLongitude()));
            }
            if (googleApiClient != null && googleApiClient.isConnected()) {
                LocationServices.FusedLocationApi.requestLocationUpdates(googleApiClient, locationRequest, this);
            }
        }
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        Log.d(TAG, "onConnectionFailed");
    }

    @Override
    public void onConnectionSuspended(int i) {
        Log.d(TAG, "onConnectionSuspended");
    }

    /**
     * Order matters here. initData loads the user and the record, initToolbar and initComponent
     * build the UI, and the location client is built only if hasPermissions did not already build
     * it. checkAttendanceData runs last, because its reply writes into views that initComponent
     * bound.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activityComponent().inject(this);
        setContentView(R.layout.activity_todo_attendance_action);

        if (!hasPermissions(this, permissions)) {
            ActivityCompat.requestPermissions(this, permissions, permissionRequestCode);
        }

        // Guarded by the connection check so that the removal only runs against a client that is
        // already connected.
        if (googleApiClient != null && googleApiClient.isConnected()) {
            LocationServices.FusedLocationApi.removeLocationUpdates(googleApiClient, this);
        }

        initData();
        initToolbar();
        initComponent();
        if (googleApiClient == null) {
            buildGoogleApiClient(); // GPS STUFF
        }
        checkAttendanceData();
    }

    /**
     * Each update becomes the stored last position, so the next check or submit payload sends the
     * newest coordinates.
     */
    @Override
    public void onLocationChanged(Location location) {
        lastLocation = location;
        if (location != null) {
            Double latitude = location.getLatitude();
            Double longitude = lastLocation.getLongitude();
            Log.d(TAG, "latitude => " + latitude);
            Log.d(TAG, "longitude => " + longitude);
            mPreferencesHelper.setLastLatitude(Double.toString(lastLocation.getLatitude()));
            mPreferencesHelper.setLastLongitude(Double.toString(lastLocation.getLongitude()));
        }
    }

    /**
     * Tapping empty map clears the remembered marker, so the next marker tap counts as a first
     * tap.
     */
    @Override
    public void onMapClick(LatLng latLng) {
        if (mSelectedMarker != null) {
            mSelectedMarker = null;
        }
    }

    /**
     * Turns on the zoom buttons and replays any marker that setMapLocation deferred. The pending
     * field is cleared before the replay, so the replay draws directly instead of being stored
     * again.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        mUiSettings = mMap.getUiSettings();
        mUiSettings.setZoomControlsEnabled(true);
        if (mPendingMapLocation != null) {
            String[] pending = mPendingMapLocation;
            mPendingMapLocation = null;
            setMapLocation(pending[0], pending[1], pending[2], pending[3]);
        }
    }

    /**
     * On the first tap of a marker it remembers the marker and returns false, which lets the map
     * run its default marker handling. A second tap on the same marker clears the selection and
     * returns true, which consumes the click.
     */
    @Override
    public boolean onMarkerClick(Marker marker) {
        if (marker.equals(mSelectedMarker)) {
            mSelectedMarker = null;
            return true;
        }
        mSelectedMarker = marker;
        return false;
    }

    /**
     * The toolbar home arrow goes through onBackPressed so that it returns the same result extras.
     * Any other item falls through to the base class.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    /**
     * Location updates stop while the screen is in the background. onResume subscribes again.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (googleApiClient != null && googleApiClient.isConnected()) {
            LocationServices.FusedLocationApi.removeLocationUpdates(googleApiClient, this);
        }
    }

    /**
     * Subscribes again only after onConnected has created locationRequest. Until then, onConnected
     * itself does the first subscription.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (googleApiClient != null && googleApiClient.isConnected() && locationRequest != null) {
            LocationServices.FusedLocationApi.requestLocationUpdates(googleApiClient, locationRequest, this);
        }
    }

    /**
     * Reconnects the client on each start. The first connect already happens in
     * buildGoogleApiClient, and onStop disconnects the client between start cycles.
     */
    @Override
    public void onStart() {
        super.onStart();

        if (googleApiClient != null) {
            googleApiClient.connect();
        }
    }

    /**
     * The client is disconnected before super.onStop, which also ends the location updates that
     * were tied to it.
     */
    @Override
    public void onStop() {

        if (googleApiClient != null && googleApiClient.isConnected()) {
            googleApiClient.disconnect();
        }

        super.onStop();
    }

}
