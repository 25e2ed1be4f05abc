package com.zalmedor.io.ui.modules.todo.action;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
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
import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.listener.OnTimeSelectChangeListener;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bigkoo.pickerview.view.TimePickerView;
import com.zalmedor.io.ZalmedorApplication;
import com.zalmedor.io.R;
import com.zalmedor.io.data.local.PreferencesHelper;
import com.zalmedor.io.data.model.DataUser;
import com.zalmedor.io.data.model.LeaveTypeData;
import com.zalmedor.io.data.model.TodoDecisionReceiverData;
import com.zalmedor.io.data.model.TodoLeaveHistoryData;
import com.zalmedor.io.data.model.TodoRecordsData;
import com.zalmedor.io.ui.base.BaseActivity;
import com.zalmedor.io.ui.fragment.FragmentDialogDate;
import com.zalmedor.io.ui.fragment.FragmentDialogLeaveType;
import com.zalmedor.io.util.AlerterHelper;
import com.zalmedor.io.util.DialogFactory;
import com.zalmedor.io.util.Fin;
import com.zalmedor.io.util.OnMapAndViewReadyListener;
import com.zalmedor.io.util.PicassoTrustAll;
import com.zalmedor.io.util.Tools;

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
import java.util.Date;
import java.util.List;

import org.joda.time.DateTime;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own callback target for the location client, the map, the map-ready helper and the
 * biometric prompt, so all of those results arrive in the methods below and share this activity's
 * fields.
 */
public class TodoLeaveActionActivity extends BaseActivity implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener, GoogleMap.OnMarkerClickListener, GoogleMap.OnMapClickListener, OnMapAndViewReadyListener.OnGlobalLayoutAndMapReadyListener, BiometricCallback {
    private static final String TAG = TodoLeaveActionActivity.class.getSimpleName();
    /**
     * Created in initComponent and shown before each network call. The success handlers or
     * showError stop it.
     */
    ProgressDialog progressDialog;
    public static String KEY_DATA = "KEY_DATA";
    private Toolbar toolbar;
    private ActionBar actionBar;
    private AppBarLayout appBarLayout;
    private Bundle mBundle;
    private PreferencesHelper mPreferencesHelper;
    private DataUser mDataUser;
    private int mSource;
    private TodoRecordsData mData;

    /**
     * Built by hasPermissions or onCreate, connected in onStart and disconnected in onStop.
     */
    GoogleApiClient googleApiClient;
    /**
     * Latest fix. Each new value is also written to preferences as latitude and longitude strings,
     * and the request bodies read it back from there.
     */
    Location lastLocation;

    /**
     * These are not final: initData may lower all three from the stored config before onConnected
     * copies them into the location request.
     */
    private int UPDATE_INTERVAL = 30000; // 1 Sekon * 30 (30 Second = 0.5 menit)
    private int FASTEST_INTERVAL = 10000; // 1 Sekon * 10 (10 Second = 0.1666666667 menit)
    private int DISPLACEMENT = 10; // Meter

    /**
     * Created only in onConnected, so onResume re-subscribes to updates only after the first
     * successful connection.
     */
    LocationRequest locationRequest;
    private FragmentTransaction transaction;
    private FragmentManager fragmentManager;
    /**
     * Both pickers are rebuilt on every open, so each field starts with fresh picker settings.
     */
    private TimePickerView pvTime, pvTimeRange;
    private UiSettings mUiSettings;
    /**
     * Marker tapped last. onMarkerClick uses it to tell a repeat tap from a first tap, and
     * onMapClick clears it.
     */
    private Marker mSelectedMarker;
    LatLngBounds.Builder boundsBuilder;
    /**
     * Request body for the decision. It is kept as a field, so a second submit overwrites the same
     * keys rather than starting an empty object.
     */
    private JSONObject mDatas = new JSONObject();

    private Button bt_hide_emp_detail, bt_hide_leave_detail, bt_hide_leave_history, bt_hide_leave_decision;
    private ImageButton bt_toggle_emp_detail, bt_toggle_leave_detail, bt_toggle_leave_history, bt_toggle_leave_decision;
    private View lyt_expand_emp_detail, lyt_expand_leave_detail, lyt_expand_leave_history, lyt_expand_leave_decision;

    private CardView cvLeaveDecision;
    private SlideToActView btnSwipeApprove, btnSwipeDecline;

    private CircularImageView imgEmpPhoto, imgFrontPhoto, imgAdditionalPhoto;
    private TextView tvEmpName, tvEmpPositionLocation, tvEmpPinNik, tvEmpGender, tvEmpEmail, tvEmpPhone, tvEmpWorkingPeriod;
    private LinearLayout lytFrontPhoto, lytAdditionalPhoto, lytLeaveTime, lytLeaveDeclinedReason;
    private TextView tvLeaveType, tvLeaveDate, tvLeaveTime, tvLeaveNote, tvCreatedAt, tvLeaveApproveStatus, tvLeaveDeclinedReason;

    private RecyclerView mRecyclerViewLeaveHistory, mRecyclerViewDecisionReceiver;
    private TodoLeaveActionHistoryAdapter mAdapterLeaveHistory;
    private TodoDecisionReceiverAdapter mAdapterDecisionReceiver;

    /**
     * Photo URLs from the check response, opened full screen when the matching photo row is
     * tapped. They are empty until that response arrives.
     */
    private String mLeaveFrontPhoto = "", mLeaveAdditionalPhoto = "";

    /**
     * Time mode of the request as received: 0 for a full day, 1 for a single time, 2 for a start
     * and end. It is derived from start_time and end_time in the check response.
     */
    private int mCurrentInputHour = 0;
    /**
     * Leave types the approver may pick as a new type, filled by the leave/type response. While
     * the list is empty, the new-type field shows a warning instead of the picker.
     */
    private List<LeaveTypeData> mLeaveTypeData = new ArrayList<>();
    private LeaveTypeData mLeaveTypeChoosed = new LeaveTypeData();
    /**
     * Id and name of the chosen new leave type. Every earlier step in the cascade resets them to 0
     * and empty.
     */
    private int mLeaveId = 0;
    private String mLeaveName = "";
    /**
     * Time mode that applies to the decision. It comes from the chosen new type when the type
     * changes; otherwise checkTimeInput copies it from mCurrentInputHour. It decides which time
     * fields are shown and validated.
     */
    private int mInputHour = 0;

    private LinearLayout lytConfirmLeave;
    private EditText etConfirmLeave;
    private LinearLayout lytChangeLeaveType;
    private EditText etChangeLeaveType;
    private LinearLayout lytNewLeaveType;
    private EditText etNewLeaveType;
    private LinearLayout lytChangeLeaveDate;
    private EditText etChangeLeaveDate;
    private LinearLayout lytNewLeaveDate;
    private EditText etNewLeaveDate;
    private LinearLayout lytChangeLeaveTime;
    private EditText etChangeLeaveTime;
    private LinearLayout lytNewLeaveTime;
    private LinearLayout lytNewLeaveStartTimeEndTime;
    private EditText etNewLeaveTime, etNewLeaveStartTime, etNewLeaveEndTime;
    private LinearLayout lytLeaveNote;
    private EditText etLeaveNote;

    private LinearLayout lytConfirmLeaveApprove, lytConfirmLeaveDecline;

    /**
     * Null until onMapReady. While it is null, setMapLocation parks its arguments in
     * mPendingMapLocation.
     */
    private GoogleMap mMap = null;
    /**
     * Title, snippet, latitude and longitude saved when the check response arrives before the map
     * is ready. onMapReady replays them and clears this field.
     */
    private String[] mPendingMapLocation = null;

    private List<TodoLeaveHistoryData> mTodoLeaveHistoryData = new ArrayList<>();
    private List<TodoDecisionReceiverData> mTodoDecisionReceiverData = new ArrayList<>();

    /**
     * Answers to the decision dialogs: 0 means unanswered, 1 the first choice, 2 the second.
     * mNewLeaveType holds the chosen leave id instead, or 0 when none is chosen.
     */
    private int mChangeLeaveType = 0, mNewLeaveType = 0;
    private int mChangeLeaveDate = 0;
    /**
     * New date in yyyy-MM-dd form for the request. It stays empty until a date is picked.
     */
    private String mNewLeaveDate = "";
    private int mChangeLeaveTime = 0;
    /**
     * New times in HH:mm form. They stay empty until picked and are cleared whenever an earlier
     * answer changes.
     */
    private String mNewLeaveTime = "", mNewLeaveStartTime  = "", mNewLeaveEndTime = "";
    /**
     * 1 means approve, 2 decline, and 0 means the confirm dialog has not been answered.
     * validateSubmit picks its checks from this value.
     */
    private int mConfirmLeave = 0;
    /**
     * Set from data_approval in the check response. When a flag is 1, the note must not be empty
     * for that decision. Both stay 0 when the response has no data_approval.
     */
    private int mApproveNoteRequired = 0;
    private int mDeclineNoteRequired = 0;
    /**
     * Sent as requirement to leave/type. It is raised from 2 to 3 when the request is at its last
     * approval level, and this happens before the leave types are loaded.
     */
    private int mLeaveRequirement = 2;

    /*
     * Biometric
     */
    int mAppAllowBiometric = 0;
    /**
     * Sent as biometric_status. It is 1 only after onAuthenticationSuccessful in the current
     * attempt, and checkBiometric resets it to 0.
     */
    int mBiometricStatus = 0;
    /**
     * Counts fallback callbacks within one attempt, so only the first of them submits without
     * biometrics.
     */
    int mAuthRetryCount = 0;
    /**
     * Records which slider fired: 1 for approve, 0 for decline.
     */
    int mConfirmAction = 0;
    BiometricManager biometricManager;

    /*
     * End of Biometric
     */

    /*
     * For check permission
     */
    final int mDefaultMode = 1;
    /**
     * Requested as one set when hasPermissions finds any of them missing, and again from
     * onConnected when neither location permission is granted.
     */
    final String[] mPermissions = {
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
            Manifest.permission.RECORD_AUDIO,
    };

    private void checkLeaveData() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("company_id", mDataUser.getDataCompany().getCompanyId());
            jsonObject.put("emp_id", mDataUser.getDataEmp().getEmpId());
            jsonObject.put("emp_pin", mDataUser.getDataEmp().getEmpPin());
            jsonObject.put("user_id", mDataUser.getUserId());
            jsonObject.put("imei", mDataUser.getAppImei());
            jsonObject.put("latitude", mPreferencesHelper.getLastLatitude());
            jsonObject.put("longitude", mPreferencesHelper.getLastLongitude());
            jsonObject.put("sender_pin", mData.getSenderPin());
            jsonObject.put("todo_type", mData.getTodoType());
            jsonObject.put("todo_type_id", mData.getTodoTypeId());
            jsonObject.put("due_date", mData.getDueDate());
            jsonObject.put("receiver_level", mData.getReceiverLevel());
            jsonObject.put("created_at", mData.getCreatedAt());
        } catch (JSONException e) {
            // A failed put is only logged. The request still goes out with the keys added so far.
            e.printStackTrace();
        }
        // The body sent is the string Fin.encodeData returns for the JSON text, not the JSON
        // itself, and only its length is logged.
        String data = Fin.encodeData(jsonObject.toString());
        Log.d(TAG, "data encoded => length " + data.length());

        // The dialog stays up until the success handler or showError stops it.
        showProgressDialog(progressDialog);
        AndroidNetworking.post(Fin.ENDPOINT_API + "todo/check_leave_data_as_receiver")
                .addStringBody(data)
                .setTag("checkLeaveData")
                .setPriority(Priority.HIGH)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d(TAG, "response => " + response.toString());
                        try {
                            boolean success = response.getBoolean("success");
                            if (success) {
                                showSuccessfulCheckLeaveData(response);
                            } else {
                                showError(response.getString("error_code"));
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
     * Recomputes which time fields are visible from the type and time answers, clearing any time
     * picked before. Example: a received request for 09:00 - 12:00 gives mCurrentInputHour 2. With
     * the type kept (mChangeLeaveType 2), mInputHour becomes 2 and the change-time row appears.
     * Answering its first choice (mChangeLeaveTime 1) then shows the start and end pickers. A
     * full-day request with the type kept shows no time rows.
     */
    private void checkTimeInput() {
        Log.d(TAG, "checkTimeInput");
        try {
            mNewLeaveTime = "";
            mNewLeaveStartTime  = "";
            mNewLeaveEndTime = "";
            etChangeLeaveTime.setError(null);
            etNewLeaveTime.setError(null);
            etNewLeaveStartTime.setError(null);
            etNewLeaveEndTime.setError(null);
            // Every time row starts hidden, so a field from a previous mode cannot stay visible.
            isShowLinearLayout(lytChangeLeaveTime, false);
            isShowLinearLayout(lytNewLeaveTime, false);
            isShowLinearLayout(lytNewLeaveStartTimeEndTime, false);
            Log.d(TAG, "mChangeLeaveType => " + mChangeLeaveType);
            Log.d(TAG, "mCurrentInputHour => " + mCurrentInputHour);
            Log.d(TAG, "mInputHour => " + mInputHour);
            // When both values are zero, the leave is a full day before and after the decision, so
            // no time question is asked.
            if (mCurrentInputHour != 0 || mInputHour != 0) {
                // With a changed type, mInputHour already holds the new type's mode from
                // showDialogLeaveType and is kept as is, even when it is 0.
                if (mChangeLeaveType == 1) {
                    Log.d(TAG, "x1");
                    if (mInputHour != 0) {
                        isShowLinearLayout(lytChangeLeaveTime, true);
                    }
                } else {
                    Log.d(TAG, "x2");
                    // Otherwise the request's own time mode applies.
                    mInputHour = mCurrentInputHour;
                    if (mInputHour != 0) {
                        isShowLinearLayout(lytChangeLeaveTime, true);
                    }
                }
                // Only the first answer to the time question opens a picker, and the picker
                // matches the mode: one field for 1, start and end for 2.
                if (mChangeLeaveTime == 1) {
                    if (mInputHour == 1) {
                        isShowLinearLayout(lytNewLeaveTime, true);
                    } else if (mInputHour == 2) {
                        isShowLinearLayout(lytNewLeaveStartTimeEndTime, true);
                    }
                }
            }
            // The texts go back to their hints to match the times cleared above.
            etNewLeaveTime.setText(getString(R.string.todo_leave_action_sub_4_new_leave_time_hint));
            etNewLeaveStartTime.setText(getString(R.string.todo_leave_action_sub_4_new_leave_start_time_hint));
            etNewLeaveEndTime.setText(getString(R.string.todo_leave_action_sub_4_new_leave_end_time_hint));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Closes the dialog fragment on top. It returns false when no dialog was ever opened (the
     * manager is still null) or no fragment exists. Otherwise it queues one pop per back-stack
     * entry and detaches the last fragment in the manager's list with the dialog exit animation.
     */
    private boolean dismissFragment() {
        if (fragmentManager == null) {
            return false;
        }

        List<Fragment> fList = fragmentManager.getFragments();

        if (fList == null || fList.size() == 0) {
            return false;
        }

        // popBackStack is asynchronous, so the entry count does not drop during the loop, and one
        // pop is queued per entry.
        for (int i = 0; i < fragmentManager.getBackStackEntryCount(); i++) {
            fragmentManager.popBackStack();
        }

        transaction = fragmentManager.beginTransaction();
        transaction.setCustomAnimations(R.anim.anim_dialog_in, R.anim.anim_dialog_out);
        transaction.detach(fList.get(fList.size() - 1)).commit();
        return true;
    }

    /**
     * Binds every view, hides the decision card and all conditional form rows, wires the
     * listeners, collapses all four sections and then toggles the leave-detail section once. It
     * must run before checkLeaveData, whose response handler writes into these views.
     */
    private void initComponent() {
        DialogFactory dialogFactory = new DialogFactory();
        // One progress dialog is shared by the check, leave-type and submit requests.
        progressDialog = dialogFactory.createProgressDialog(TodoLeaveActionActivity.this, getString(R.string.loading));

        bt_toggle_emp_detail = findViewById(R.id.bt_toggle_emp_detail);
        bt_hide_emp_detail = findViewById(R.id.bt_hide_emp_detail);
        lyt_expand_emp_detail = findViewById(R.id.lyt_expand_emp_detail);

        bt_toggle_leave_detail = findViewById(R.id.bt_toggle_leave_detail);
        bt_hide_leave_detail = findViewById(R.id.bt_hide_leave_detail);
        lyt_expand_leave_detail = findViewById(R.id.lyt_expand_leave_detail);

        bt_toggle_leave_history = findViewById(R.id.bt_toggle_leave_history);
        bt_hide_leave_history = findViewById(R.id.bt_hide_leave_history);
        lyt_expand_leave_history = findViewById(R.id.lyt_expand_leave_history);

        bt_toggle_leave_decision = findViewById(R.id.bt_toggle_leave_decision);
        bt_hide_leave_decision = findViewById(R.id.bt_hide_leave_decision);
        lyt_expand_leave_decision = findViewById(R.id.lyt_expand_leave_decision);

        cvLeaveDecision = findViewById(R.id.cv_leave_decision);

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

        lytLeaveTime = findViewById(R.id.lyt_leave_time);
        lytLeaveDeclinedReason = findViewById(R.id.lyt_leave_declined_reason);

        tvLeaveType = findViewById(R.id.tv_leave_type);
        tvLeaveDate = findViewById(R.id.tv_leave_date);
        tvLeaveTime = findViewById(R.id.tv_leave_time);
        tvLeaveNote = findViewById(R.id.tv_leave_note);
        tvCreatedAt = findViewById(R.id.tv_created_at);
        tvLeaveApproveStatus = findViewById(R.id.tv_leave_approve_status);
        tvLeaveDeclinedReason = findViewById(R.id.tv_leave_declined_reason);
        imgFrontPhoto = findViewById(R.id.img_front_photo);
        imgAdditionalPhoto = findViewById(R.id.img_additional_photo);

        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        // The helper calls onMapReady on this activity once both the map and its layout are ready.
        // The helper instance itself is not kept.
        OnMapAndViewReadyListener listener = new OnMapAndViewReadyListener(mapFragment, this);

        mRecyclerViewLeaveHistory = findViewById(R.id.rv_history);
        mRecyclerViewLeaveHistory.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerViewLeaveHistory.setHasFixedSize(true);

        mRecyclerViewDecisionReceiver = findViewById(R.id.rv_decision_receiver);
        mRecyclerViewDecisionReceiver.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerViewDecisionReceiver.setHasFixedSize(true);

        lytChangeLeaveType = findViewById(R.id.lyt_change_leave_type);
        lytNewLeaveType = findViewById(R.id.lyt_new_leave_type);
        lytChangeLeaveDate = findViewById(R.id.lyt_change_leave_date);
        lytNewLeaveDate = findViewById(R.id.lyt_new_leave_date);
        lytChangeLeaveTime = findViewById(R.id.lyt_change_leave_time);
        lytNewLeaveTime = findViewById(R.id.lyt_new_leave_time);
        lytNewLeaveStartTimeEndTime = findViewById(R.id.lyt_new_leave_start_time_end_time);
        lytConfirmLeave = findViewById(R.id.lyt_confirm_leave);
        lytLeaveNote = findViewById(R.id.lyt_leave_note);
        lytConfirmLeaveApprove = findViewById(R.id.lyt_confirm_leave_approve);
        lytConfirmLeaveDecline = findViewById(R.id.lyt_confirm_leave_decline);

        etChangeLeaveType = findViewById(R.id.et_change_leave_type);
        etNewLeaveType = findViewById(R.id.et_new_leave_type);
        etChangeLeaveDate = findViewById(R.id.et_change_leave_date);
        etNewLeaveDate = findViewById(R.id.et_new_leave_date);
        etChangeLeaveTime = findViewById(R.id.et_change_leave_time);
        etNewLeaveTime = findViewById(R.id.et_new_leave_time);
        etNewLeaveStartTime = findViewById(R.id.et_new_leave_start_time);
        etNewLeaveEndTime = findViewById(R.id.et_new_leave_end_time);
        etConfirmLeave = findViewById(R.id.et_confirm_leave);
        etLeaveNote = findViewById(R.id.et_note);

        btnSwipeApprove = findViewById(R.id.btn_swipe_approve);
        btnSwipeDecline = findViewById(R.id.btn_swipe_decline);

        // Stays hidden unless the check response reports approve status 2.
        isShowLinearLayout(lytLeaveDeclinedReason, false);

        // Only showSuccessfulCheckLeaveData shows this card, and only for a pending request.
        cvLeaveDecision.setVisibility(View.GONE);

        // The form opens with every conditional row hidden; showConfirmLeaveDialog reveals the
        // first ones.
        isShowLinearLayout(lytChangeLeaveType, false);
        isShowLinearLayout(lytNewLeaveType, false);
        isShowLinearLayout(lytChangeLeaveDate, false);
        isShowLinearLayout(lytNewLeaveDate, false);
        isShowLinearLayout(lytChangeLeaveTime, false);
        isShowLinearLayout(lytNewLeaveTime, false);
        isShowLinearLayout(lytNewLeaveStartTimeEndTime, false);
        isShowLinearLayout(lytLeaveNote, false);
        isShowLinearLayout(lytConfirmLeaveApprove, false);
        isShowLinearLayout(lytConfirmLeaveDecline, false);

        setupToggleEmpDetail();
        setupToggleLeaveDetail();
        setupToggleLeaveHistory();
        setupToggleLeaveDecision();

        setupLeavePhoto();

        setupEditTextChangeLeaveType();
        setupEditTextNewLeaveType();
        setupEditTextChangeLeaveDate();
        setupEditTextNewLeaveDate();
        setupEditTextChangeLeaveTime();
        setupEditTextNewLeaveTime();
        setupEditTextConfirmLeave();

        setupSlideToActViewButton();

        ViewAnimation.collapse(lyt_expand_emp_detail);
        ViewAnimation.collapse(lyt_expand_leave_detail);
        ViewAnimation.collapse(lyt_expand_leave_history);
        ViewAnimation.collapse(lyt_expand_leave_decision);

        // This runs after the collapse above, so the leave-detail section is the one open by
        // default.
        toggleSectionLeaveDetail(bt_toggle_leave_detail);
    }

    private void initData() {
        try {
            mData = (TodoRecordsData) getIntent().getSerializableExtra(KEY_DATA);
            mBundle = getIntent().getExtras();
            // source falls back to 1 when the extra is absent.
            mSource = mBundle.getInt("source", 1);
            mPreferencesHelper = new PreferencesHelper(getApplicationContext());
            mDataUser = Fin.getDataUser(mPreferencesHelper);
            mAppAllowBiometric = mDataUser.getAppAllowBiometric();

            /*
             * Check available periode location request update
             */
            JSONObject jsonObjectFrcConfig = new JSONObject(mPreferencesHelper.getFrcConfig());
            Log.d(TAG, "jsonObjectFrcConfig => " + jsonObjectFrcConfig);
            Log.d(TAG, "UPDATE_INTERVAL => " + UPDATE_INTERVAL);
            Log.d(TAG, "FASTEST_INTERVAL => " + FASTEST_INTERVAL);
            Log.d(TAG, "DISPLACEMENT => " + DISPLACEMENT);
            Log.d(TAG, "##############################");
            int fDataUpdateInterval = jsonObjectFrcConfig.getInt("location_request_update_interval");
            int fDataFastestInterval = jsonObjectFrcConfig.getInt("location_request_fastest_interval");
            int fDataSmallestDisplacement = jsonObjectFrcConfig.getInt("location_request_displacement");
            if (fDataUpdateInterval < UPDATE_INTERVAL) {
                UPDATE_INTERVAL = fDataUpdateInterval;
            }
            if (fDataFastestInterval < FASTEST_INTERVAL) {
                FASTEST_INTERVAL = fDataFastestInterval;
            }
            if (fDataSmallestDisplacement < DISPLACEMENT) {
                DISPLACEMENT = fDataSmallestDisplacement;
            }
            Log.d(TAG, "UPDATE_INTERVAL 2 => " + UPDATE_INTERVAL);
            Log.d(TAG, "FASTEST_INTERVAL 2 => " + FASTEST_INTERVAL);
            Log.d(TAG, "DISPLACEMENT 2 => " + DISPLACEMENT);
            Log.d(TAG, "##############################");
            /*
             * End of check available periode location request update
             */

        } catch (Exception e) {
            // Any failure is only logged. Fields set before the failing step keep their values.
            e.printStackTrace();
        }
    }

    /**
     * Installs the toolbar as the action bar with an up arrow. onOptionsItemSelected routes that
     * arrow to onBackPressed.
     */
    private void initToolbar() {
        this.toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(this.toolbar);
        this.actionBar = getSupportActionBar();
        this.actionBar.setDisplayHomeAsUpEnabled(true);
        this.actionBar.setHomeButtonEnabled(true);
        this.actionBar.setTitle(getString(R.string.todo_leave_action_title));
        Tools.systemBarLolipop(this);
    }

    /**
     * Starts this screen for a result. The caller gets RESULT_OK with isAlert and isRefresh extras
     * under requestCode, either from a successful submit or from the back button. source is stored
     * as an int extra beside the record.
     */
    public static void navigate(Activity activity, TodoRecordsData data, int requestCode, int source) {
        Intent intent = new Intent(activity, TodoLeaveActionActivity.class);
        intent.putExtra(KEY_DATA, data);
        intent.putExtra("source", source);
        activity.startActivityForResult(intent, requestCode);

    }

    /**
     * Posts the already encoded decision body to the store endpoint. success true leads to
     * showSuccessfulSubmitLeave, which closes the screen. Every other outcome goes through
     * showError with the same codes as checkLeaveData, which also resets both sliders so the user
     * can slide again.
     */
    private void processSubmitLeave(String data) {
        Log.d(TAG, "processSubmitLeave");

        showProgressDialog(progressDialog);
        AndroidNetworking.post(Fin.ENDPOINT_API + "todo/store_leave_data_as_receiver")
                .addStringBody(data)
                .setTag("processSubmitLeave")
                .setPriority(Priority.HIGH)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d(TAG, "response => " + response.toString());
                        try {
                            boolean success = response.getBoolean("success");
                            if (success) {
                                showSuccessfulSubmitLeave(response);
                            } else {
                                showError(response.getString("error_code"));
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
     * Replaces the map content with one marker at the sender's position and moves the camera to it
     * with 50 px padding. Latitude and longitude arrive as strings; a value Double.parseDouble
     * cannot read throws, and the catch only logs it. A call made before the map is ready only
     * stores its arguments for onMapReady.
     */
    private void setMapLocation(String title, String snippet, String latitude, String longitude) {
        try {
            if (mMap == null) {
                mPendingMapLocation = new String[]{title, snippet, latitude, longitude};
                return;
            }
            // Clearing first means repeated calls leave only the latest marker.
            mMap.clear();

            LatLng loc = new LatLng(Double.parseDouble(latitude), Double.parseDouble(longitude));
            // The listeners are set again on every call and point at this activity's onMarkerClick
            // and onMapClick.
            mMap.setOnMarkerClickListener(this);
            mMap.setOnMapClickListener(this);
            boundsBuilder = new LatLngBounds.Builder();
            // Add a marker
            mMap.addMarker(new MarkerOptions()
                    .position(loc)
                    .icon(Tools.vectorToBitmap(this, R.drawable.ic_location, getResources().getColor(R.color.colorPrimary)))
                    .title(title)
                    .snippet(snippet));
            // The bounds hold a single point, so the camera centres on the marker.
            boundsBuilder.include(loc);
            LatLngBounds bounds = boundsBuilder.build();
            mMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 50));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The date question field opens a dialog instead of taking typed text. The other question
     * fields below follow the same pattern.
     */
    private void setupEditTextChangeLeaveDate() {
        etChangeLeaveDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d(TAG, "etChangeLeaveDate clicked");
                showChangeLeaveDateDialog();
            }
        });
    }

    /**
     * Opens the yes-or-no time question dialog.
     */
    private void setupEditTextChangeLeaveTime() {
        etChangeLeaveTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d(TAG, "etChangeLeaveTime clicked");
                showChangeLeaveTimeDialog();
            }
        });
    }

    /**
     * Opens the yes-or-no type question dialog.
     */
    private void setupEditTextChangeLeaveType() {
        etChangeLeaveType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d(TAG, "etChangeLeaveType clicked");
                showChangeLeaveTypeDialog();
            }
        });
    }

    /**
     * Opens the approve-or-decline dialog that starts the decision form.
     */
    private void setupEditTextConfirmLeave() {
        etConfirmLeave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d(TAG, "etConfirmLeave clicked");
                showConfirmLeaveDialog();
            }
        });
    }

    private void setupEditTextNewLeaveDate() {
        etNewLeaveDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d(TAG, "etNewLeaveDate clicked");
                showDialogNewLeaveDate();
            }
        });
    }

    /**
     * The single-time field opens the one-time picker. The start and end fields share the range
     * picker and tell it which field to fill by passing position 0 or 1.
     */
    private void setupEditTextNewLeaveTime() {
        etNewLeaveTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d(TAG, "etNewLeaveTime clicked");
                showDialogTime();
            }
        });
        etNewLeaveStartTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d(TAG, "etNewLeaveStartTime clicked");
                showDialogTimeRange(0);
            }
        });
        etNewLeaveEndTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d(TAG, "etNewLeaveEndTime clicked");
                showDialogTimeRange(1);
            }
        });
    }

    /**
     * Opens the leave type list only once leave/type has returned at least one type; otherwise it
     * shows a warning.
     */
    private void setupEditTextNewLeaveType() {
        etNewLeaveType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d(TAG, "etNewLeaveType clicked");
                if (mLeaveTypeData.size() > 0) {
                    showDialogLeaveType();
                } else {
                    AlerterHelper.showWarning(TodoLeaveActionActivity.this, getString(R.string.choose_empty_data));
                }
            }
        });
    }

    /**
     * Each photo row opens the stored URL full screen, passing 1 for the front photo and 2 for the
     * additional one. Before the check response arrives, the URLs are still empty strings.
     */
    private void setupLeavePhoto() {
        lytFrontPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d(TAG, "lytFrontPhoto clicked");
                showDialogImageFullGlobalCustom(mLeaveFrontPhoto, getString(R.string.add_leave_front_photo_hint), 1);
            }
        });

        lytAdditionalPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d(TAG, "lytAdditionalPhoto clicked");
                showDialogImageFullGlobalCustom(mLeaveAdditionalPhoto, getString(R.string.add_leave_additional_photo_hint), 2);
            }
        });
    }

    private void setupLeaveTypeData() {
        JSONObject jsonObject = new JSONObject();
        int yearOfService = Tools.getDiffDatePeriod(this, mDataUser.getDataEmp().getJoinDate(), 2);

        try {
            jsonObject.put("company_id", mDataUser.getDataCompany().getCompanyId());
            jsonObject.put("emp_id", mDataUser.getDataEmp().getEmpId());
            jsonObject.put("emp_pin", mData.getSenderPin());
            jsonObject.put("user_id", mDataUser.getUserId());
            jsonObject.put("year_of_service", yearOfService);
            jsonObject.put("source", 2);
            jsonObject.put("source_id", mData.getTodoTypeId());
            jsonObject.put("requirement", mLeaveRequirement);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String data = Fin.encodeData(jsonObject.toString());
        Log.d(TAG, "data encoded => length " + data.length());

        showProgressDialog(progressDialog);
        AndroidNetworking.post(Fin.ENDPOINT_API + "leave/type")
                .addStringBody(data)
                .setTag("setupLeaveTypeData")
                .setPriority(Priority.HIGH)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d(TAG, "response => " + response.toString());
                        try {
                            boolean success = response.getBoolean("success");
                            if (success) {
                                showSuccessfulSetupLeaveTypeData(response);
                            } else {
                                showError(response.getString("error_code"));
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
     * Both sliders lead to checkBiometric, and only mConfirmAction differs between them. Every
     * later path that does not end in a submit resets both sliders.
     */
    private void setupSlideToActViewButton() {
        btnSwipeApprove.setOnSlideCompleteListener(new SlideToActView.OnSlideCompleteListener() {
            @Override
            public void onSlideComplete(@NonNull SlideToActView slideToActView) {
                mConfirmAction = 1;
                checkBiometric();
            }
        });

        btnSwipeDecline.setOnSlideCompleteListener(new SlideToActView.OnSlideCompleteListener() {
            @Override
            public void onSlideComplete(@NonNull SlideToActView slideToActView) {
                mConfirmAction = 0;
                checkBiometric();
            }
        });
    }

    /**
     * The arrow button and the hide button both toggle the same section through the arrow's state,
     * so hiding from the bottom button also flips the arrow.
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
     * Same pairing as setupToggleEmpDetail, for the decision section.
     */
    private void setupToggleLeaveDecision() {
        bt_toggle_leave_decision.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleSectionLeaveDecision(bt_toggle_leave_decision);
            }
        });

        bt_hide_leave_decision.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleSectionLeaveDecision(bt_toggle_leave_decision);
            }
        });
    }

    /**
     * Same pairing, for the leave-detail section.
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
     * Same pairing, for the history section.
     */
    private void setupToggleLeaveHistory() {
        bt_toggle_leave_history.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleSectionLeaveHistory(bt_toggle_leave_history);
            }
        });

        bt_hide_leave_history.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleSectionLeaveHistory(bt_toggle_leave_history);
            }
        });
    }

    /**
     * Asks whether the date changes. The first label maps to 1, which shows the new date field;
     * the second maps to 2, which skips to the time question. Either answer clears the new date
     * and every time answer, since those depend on the date choice.
     */
    private void showChangeLeaveDateDialog() {
        final Integer[] values = {1, 2};
        final String[] labels = {getString(R.string.todo_leave_action_sub_4_change_leave_date_yes_hint),
                getString(R.string.todo_leave_action_sub_4_change_leave_date_no_hint)};

        AlertDialog.Builder mBuilder = new AlertDialog.Builder(this);
        mBuilder.setTitle(getString(R.string.todo_leave_action_sub_4_change_leave_date_hint));
        mBuilder.setSingleChoiceItems(labels, -1, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                etChangeLeaveDate.setText(labels[i]);
                mChangeLeaveDate = values[i];
                mNewLeaveDate = "";
                mChangeLeaveTime = 0;
                mNewLeaveTime = "";
                mNewLeaveStartTime = "";
                mNewLeaveEndTime = "";
                etChangeLeaveDate.setError(null);
                etNewLeaveDate.setError(null);
                etChangeLeaveTime.setError(null);
                etNewLeaveTime.setError(null);
                etNewLeaveStartTime.setError(null);
                etNewLeaveEndTime.setError(null);
                isShowLinearLayout(lytChangeLeaveTime, false);
                isShowLinearLayout(lytNewLeaveTime, false);
                isShowLinearLayout(lytNewLeaveStartTimeEndTime, false);
                // Answer 1 waits for a picked date before any time row appears.
                if (mChangeLeaveDate == 1) {
                    isShowLinearLayout(lytNewLeaveDate, true);
                } else {
                    isShowLinearLayout(lytNewLeaveDate, false);
                    // The row shown here is hidden again by checkTimeInput when the applicable
                    // mode is a full day.
                    isShowLinearLayout(lytChangeLeaveTime, true);
                    checkTimeInput();
                }
                // The fields go back to their hints to match the values cleared above.
                etNewLeaveDate.setText(R.string.todo_leave_action_sub_4_new_leave_date_hint);
                etChangeLeaveTime.setText(R.string.todo_leave_action_sub_4_change_leave_time_hint);
                etNewLeaveTime.setText(R.string.todo_leave_action_sub_4_new_leave_time_hint);
                etNewLeaveStartTime.setText(R.string.todo_leave_action_sub_4_new_leave_start_time_hint);
                etNewLeaveEndTime.setText(R.string.todo_leave_action_sub_4_new_leave_end_time_hint);
                dialogInterface.dismiss();
            }
        });

        mBuilder.show();
    }

    /**
     * Asks whether the time changes. Answer 1 shows the picker that matches mInputHour; answer 2
     * keeps the requested time. checkTimeInput clears any time picked before.
     */
    private void showChangeLeaveTimeDialog() {
        final Integer[] values = {1, 2};
        final String[] labels = {getString(R.string.todo_leave_action_sub_4_change_leave_time_yes_hint),
                getString(R.string.todo_leave_action_sub_4_change_leave_time_no_hint)};

        AlertDialog.Builder mBuilder = new AlertDialog.Builder(this);
        mBuilder.setTitle(getString(R.string.todo_leave_action_sub_4_change_leave_time_hint));
        mBuilder.setSingleChoiceItems(labels, -1, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                etChangeLeaveTime.setText(labels[i]);
                mChangeLeaveTime = values[i];
                checkTimeInput();
                dialogInterface.dismiss();
            }
        });

        mBuilder.show();
    }

    /**
     * Asks whether the leave type changes and resets every later answer, including mInputHour,
     * because the time mode depends on the type. Answer 1 shows the new type field; answer 2 moves
     * on to the date question with the type kept.
     */
    private void showChangeLeaveTypeDialog() {
        final Integer[] values = {1, 2};
        final String[] labels = {getString(R.string.todo_leave_action_sub_4_change_leave_type_yes_hint),
                getString(R.string.todo_leave_action_sub_4_change_leave_type_no_hint)};

        AlertDialog.Builder mBuilder = new AlertDialog.Builder(this);
        mBuilder.setTitle(getString(R.string.todo_leave_action_sub_4_change_leave_type_hint));
        mBuilder.setSingleChoiceItems(labels, -1, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                etChangeLeaveType.setText(labels[i]);
                mChangeLeaveType = values[i];
                mLeaveId = 0;
                mLeaveName = "";
                mInputHour = 0;
                mNewLeaveType = 0;
                mChangeLeaveDate = 0;
                mNewLeaveDate = "";
                mChangeLeaveTime = 0;
                mNewLeaveTime = "";
                mNewLeaveStartTime = "";
                mNewLeaveEndTime = "";
                etChangeLeaveType.setError(null);
                etNewLeaveType.setError(null);
                etChangeLeaveDate.setError(null);
                etNewLeaveDate.setError(null);
                etChangeLeaveTime.setError(null);
                etNewLeaveTime.setError(null);
                etNewLeaveStartTime.setError(null);
                etNewLeaveEndTime.setError(null);
                isShowLinearLayout(lytNewLeaveType, false);
                isShowLinearLayout(lytChangeLeaveDate, false);
                isShowLinearLayout(lytNewLeaveDate, false);
                isShowLinearLayout(lytChangeLeaveTime, false);
                isShowLinearLayout(lytNewLeaveTime, false);
                isShowLinearLayout(lytNewLeaveStartTimeEndTime, false);
                // Only answer 2 opens the date question here. With answer 1, the date question
                // waits until a type is picked in showDialogLeaveType.
                if (mChangeLeaveType == 1) {
                    isShowLinearLayout(lytNewLeaveType, true);
                } else {
                    isShowLinearLayout(lytNewLeaveType, false);
                    isShowLinearLayout(lytChangeLeaveDate, true);
                }
                etNewLeaveType.setText(R.string.todo_leave_action_sub_4_new_leave_type_hint);
                etChangeLeaveDate.setText(R.string.todo_leave_action_sub_4_change_leave_date_hint);
                etNewLeaveDate.setText(R.string.todo_leave_action_sub_4_new_leave_date_hint);
                etChangeLeaveTime.setText(R.string.todo_leave_action_sub_4_change_leave_time_hint);
                etNewLeaveTime.setText(R.string.todo_leave_action_sub_4_new_leave_time_hint);
                etNewLeaveStartTime.setText(R.string.todo_leave_action_sub_4_new_leave_start_time_hint);
                etNewLeaveEndTime.setText(R.string.todo_leave_action_sub_4_new_leave_end_time_hint);
                dialogInterface.dismiss();
            }
        });

        mBuilder.show();
    }

    /**
     * First step of the decision: 1 means approve, 2 decline. Both choices clear every change
     * answer and show the note field. Approve opens the type question and the approve slider;
     * decline shows only the decline slider.
     */
    private void showConfirmLeaveDialog() {
        final Integer[] values = {1, 2};
        final String[] labels = {getString(R.string.todo_leave_action_sub_4_confirm_leave_approve_hint),
                getString(R.string.todo_leave_action_sub_4_confirm_leave_decline_hint)};

        AlertDialog.Builder mBuilder = new AlertDialog.Builder(this);
        mBuilder.setTitle(getString(R.string.todo_leave_action_sub_4_confirm_leave_hint));
        mBuilder.setSingleChoiceItems(labels, -1, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                etConfirmLeave.setText(labels[i]);
                mConfirmLeave = values[i];
                mLeaveId = 0;
                mLeaveName = "";
                mInputHour = 0;
                mChangeLeaveType = 0;
                mNewLeaveType = 0;
                mChangeLeaveDate = 0;
                mNewLeaveDate = "";
                mChangeLeaveTime = 0;
                mNewLeaveTime = "";
                mNewLeaveStartTime = "";
                mNewLeaveEndTime = "";
                etConfirmLeave.setError(null);
                etChangeLeaveType.setError(null);
                etNewLeaveType.setError(null);
                etChangeLeaveDate.setError(null);
                etNewLeaveDate.setError(null);
                etChangeLeaveTime.setError(null);
                etNewLeaveTime.setError(null);
                etNewLeaveStartTime.setError(null);
                etNewLeaveEndTime.setError(null);

                if (mConfirmLeave == 1) {
                    isShowLinearLayout(lytChangeLeaveType, true);
                    isShowLinearLayout(lytNewLeaveType, false);
                    isShowLinearLayout(lytChangeLeaveDate, false);
                    isShowLinearLayout(lytNewLeaveDate, false);
                    isShowLinearLayout(lytChangeLeaveTime, false);
                    isShowLinearLayout(lytNewLeaveTime, false);
                    isShowLinearLayout(lytNewLeaveStartTimeEndTime, false);
                    isShowLinearLayout(lytLeaveNote, true);
                    isShowLinearLayout(lytConfirmLeaveApprove, true);
                    isShowLinearLayout(lytConfirmLeaveDecline, false);
                } else {
                    isShowLinearLayout(lytChangeLeaveType, false);
                    isShowLinearLayout(lytNewLeaveType, false);
                    isShowLinearLayout(lytChangeLeaveDate, false);
                    isShowLinearLayout(lytNewLeaveDate, false);
                    isShowLinearLayout(lytChangeLeaveTime, false);
                    isShowLinearLayout(lytNewLeaveTime, false);
                    isShowLinearLayout(lytNewLeaveStartTimeEndTime, false);
                    isShowLinearLayout(lytLeaveNote, true);
                    isShowLinearLayout(lytConfirmLeaveApprove, false);
                    isShowLinearLayout(lytConfirmLeaveDecline, true);
                }

                // Every question field goes back to its hint, matching the answers cleared above.
                etChangeLeaveType.setText(R.string.todo_leave_action_sub_4_change_leave_type_hint);
                etNewLeaveType.setText(R.string.todo_leave_action_sub_4_new_leave_type_hint);
                etChangeLeaveDate.setText(R.string.todo_leave_action_sub_4_change_leave_date_hint);
                etNewLeaveDate.setText(R.string.todo_leave_action_sub_4_new_leave_date_hint);
                etChangeLeaveTime.setText(R.string.todo_leave_action_sub_4_change_leave_time_hint);
                etNewLeaveTime.setText(R.string.todo_leave_action_sub_4_new_leave_time_hint);
                etNewLeaveStartTime.setText(R.string.todo_leave_action_sub_4_new_leave_start_time_hint);
                etNewLeaveEndTime.setText(R.string.todo_leave_action_sub_4_new_leave_end_time_hint);
                dialogInterface.dismiss();
            }
        });

        mBuilder.show();
    }

    /**
     * Opens the leave type list as a fragment over the content view, added to the back stack so
     * the back button closes it. The chosen type's id becomes mNewLeaveType and its input hour
     * becomes mInputHour. Later answers are cleared, and the date question appears next.
     */
    private void showDialogLeaveType() {
        Log.d(TAG, "showDialogLeaveType");
        fragmentManager = this.getSupportFragmentManager();
        FragmentDialogLeaveType fragmentDialog = new FragmentDialogLeaveType();
        // Request code 100 is checked again in the callback, and a result is applied only when the
        // two match.
        fragmentDialog.setRequestCode(100);
        fragmentDialog.setData(mLeaveTypeData);
        transaction = fragmentManager.beginTransaction();
        transaction.setCustomAnimations(R.anim.anim_dialog_in, R.anim.anim_dialog_out);
        transaction.add(android.R.id.content, fragmentDialog)
                .addToBackStack(null).commit();

        fragmentDialog.setOnCallbackResult(new FragmentDialogLeaveType.CallbackResult() {
            @Override
            public void sendResult(int requestCode, LeaveTypeData data) {
                if (requestCode == 100) {
                    mLeaveTypeChoosed = data;
                    mLeaveId = mLeaveTypeChoosed.getLeaveId();
                    mLeaveName = mLeaveTypeChoosed.getLeaveName();
                    mInputHour = mLeaveTypeChoosed.getInputHour();
                    Log.d(TAG, "mLeaveId => " + mLeaveId);
                    Log.d(TAG, "mLeaveName => " + mLeaveName);
                    Log.d(TAG, "mInputHour => " + mInputHour);
                    mNewLeaveType = mLeaveId;
                    mChangeLeaveDate = 0;
                    mNewLeaveDate = "";
                    mChangeLeaveTime = 0;
                    mNewLeaveTime = "";
                    mNewLeaveStartTime = "";
                    mNewLeaveEndTime = "";
                    etNewLeaveType.setError(null);
                    etChangeLeaveDate.setError(null);
                    etNewLeaveDate.setError(null);
                    etChangeLeaveTime.setError(null);
                    etNewLeaveTime.setError(null);
                    etNewLeaveStartTime.setError(null);
                    etNewLeaveEndTime.setError(null);
                    isShowLinearLayout(lytChangeLeaveDate, false);
                    isShowLinearLayout(lytNewLeaveDate, false);
                    isShowLinearLayout(lytChangeLeaveTime, false);
                    isShowLinearLayout(lytNewLeaveTime, false);
                    isShowLinearLayout(lytNewLeaveStartTimeEndTime, false);
                    etChangeLeaveDate.setText(R.string.todo_leave_action_sub_4_change_leave_date_hint);
                    etNewLeaveDate.setText(R.string.todo_leave_action_sub_4_new_leave_date_hint);
                    etChangeLeaveTime.setText(R.string.todo_leave_action_sub_4_change_leave_time_hint);
                    etNewLeaveTime.setText(R.string.todo_leave_action_sub_4_new_leave_time_hint);
                    etNewLeaveStartTime.setText(R.string.todo_leave_action_sub_4_new_leave_start_time_hint);
                    etNewLeaveEndTime.setText(R.string.todo_leave_action_sub_4_new_leave_end_time_hint);

                    // The name is set after the resets above, so the field shows the chosen type
                    // rather than its hint.
                    etNewLeaveType.setText(mLeaveName);
                    isShowLinearLayout(lytChangeLeaveDate, true);
                }
            }
        });

        fragmentDialog.setOnCallbackDismiss(new FragmentDialogLeaveType.CallbackDismiss() {
            @Override
            public void dismiss() {
                // The dialog's own close request goes through dismissFragment, which pops the back
                // stack and detaches the top fragment.
                dismissFragment();
            }
        });
    }

    /**
     * Empties the back stack, then opens the date picker fragment with its range settings. A
     * picked date is kept as yyyy-MM-dd for the request and shown as dd MMM yyyy. Every time
     * answer is cleared, and checkTimeInput decides the next time rows.
     */
    private void showDialogNewLeaveDate() {
        fragmentManager = this.getSupportFragmentManager();
        fragmentManager.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        FragmentDialogDate fragmentDialog = new FragmentDialogDate();
        fragmentDialog.setTitle(getString(R.string.choose_date));
        fragmentDialog.setRequestCode(0);
        fragmentDialog.setType(3);
        fragmentDialog.setMode(3);
        fragmentDialog.setLastDateMinus(1);
        fragmentDialog.setNextDatePlus(365);
        fragmentDialog.setSelectedToday(false);
        transaction = fragmentManager.beginTransaction();
        transaction.setCustomAnimations(R.anim.anim_dialog_in, R.anim.anim_dialog_out);
        transaction.add(android.R.id.content, fragmentDialog)
                .addToBackStack(null).commit();

        fragmentDialog.setOnCallbackResult(new FragmentDialogDate.CallbackResult() {
            @Override
            public void sendResult(int requestCode, Date d) {
                // Request code 0 matches the one set on the fragment above.
                if (requestCode == 0) {
                    mNewLeaveDate = Tools.getFormattedDate(d, "yyyy-MM-dd");
                    String formattedDate = Tools.getFormattedDate(d, "dd MMM yyyy");
                    mChangeLeaveTime = 0;
                    mNewLeaveTime = "";
                    mNewLeaveStartTime = "";
                    mNewLeaveEndTime = "";
                    etNewLeaveDate.setError(null);
                    etChangeLeaveTime.setError(null);
                    etNewLeaveTime.setError(null);
                    etNewLeaveStartTime.setError(null);
                    etNewLeaveEndTime.setError(null);
                    isShowLinearLayout(lytChangeLeaveTime, false);
                    isShowLinearLayout(lytNewLeaveTime, false);
                    isShowLinearLayout(lytNewLeaveStartTimeEndTime, false);
                    etNewLeaveDate.setText(R.string.todo_leave_action_sub_4_new_leave_date_hint);
                    etChangeLeaveTime.setText(R.string.todo_leave_action_sub_4_change_leave_time_hint);
                    etNewLeaveTime.setText(R.string.todo_leave_action_sub_4_new_leave_time_hint);
                    etNewLeaveStartTime.setText(R.string.todo_leave_action_sub_4_new_leave_start_time_hint);
                    etNewLeaveEndTime.setText(R.string.todo_leave_action_sub_4_new_leave_end_time_hint);
                    // This overrides the hint set just before; the order matters.
                    etNewLeaveDate.setText(formattedDate);
                    checkTimeInput();
                }
            }
        });

        fragmentDialog.setOnCallbackDismiss(new FragmentDialogDate.CallbackDismiss() {
            @Override
            public void dismiss() {
                dismissFragment();
            }
        });
    }

    /**
     * Builds a fresh wheel picker on each open and stores the picked time as HH:mm in
     * mNewLeaveTime. The flags passed to setType turn on only the hour and minute wheels, and the
     * blank labels drop unit text beside them.
     */
    private void showDialogTime() {
        pvTime = new TimePickerBuilder(this, new OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {
                Log.i(TAG, " pvTimeonTimeSelect");
                Log.i(TAG, "pvTime date => " + date);
                String formattedDate = Tools.getFormattedDate(date, "HH:mm"); // Date format here
                mNewLeaveTime = formattedDate;
                etNewLeaveTime.setText(mNewLeaveTime);
                etNewLeaveTime.setError(null);
            }
        })
                .setTimeSelectChangeListener(new OnTimeSelectChangeListener() {
                    @Override
                    public void onTimeSelectChanged(Date date) {
                        Log.i(TAG, "pvTime onTimeSelectChanged");
                    }
                })
                .setType(new boolean[]{false, false, false, true, true, false})
                .isDialog(true)
                .addOnCancelClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Log.i(TAG, "pvTime onCancelClickListener");
                    }
                })
                .setItemVisibleCount(5)
                .setLineSpacingMultiplier(2.0f)
                .isAlphaGradient(true)
                .setLabel("", "", "", "", "", "")
                .setCancelText(getString(R.string.dialog_action_cancel))
                .setCancelColor(getResources().getColor(R.color.orange_400))
                .setSubmitText(getString(R.string.dialog_action_confirm))
                .setSubmitColor(getResources().getColor(R.color.colorPrimary))
                .build();

        // When the picker runs as a dialog, its container spans the full width at the bottom, and
        // the window slides in over a light dim.
        Dialog mDialog = pvTime.getDialog();
        if (mDialog != null) {
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    Gravity.BOTTOM);

            params.leftMargin = 0;
            params.rightMargin = 0;
            pvTime.getDialogContainerLayout().setLayoutParams(params);

            Window dialogWindow = mDialog.getWindow();
            if (dialogWindow != null) {
                dialogWindow.setWindowAnimations(R.style.picker_view_slide_anim);
                dialogWindow.setGravity(Gravity.BOTTOM);
                dialogWindow.setDimAmount(0.3f);
            }
        }

        pvTime.show();
    }

    /**
     * Same picker as showDialogTime. Position 0 writes the start time and any other value writes
     * the end time. Start and end are stored separately, so either may be picked first.
     */
    private void showDialogTimeRange(final int position) {
        pvTimeRange = new TimePickerBuilder(this, new OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {
                Log.i(TAG, " pvTimeRange onTimeSelect");
                Log.i(TAG, "pvTimeRange date => " + date);
                String formattedDate = Tools.getFormattedDate(date, "HH:mm"); // Date format here
                if (position == 0) { // start
                    mNewLeaveStartTime = formattedDate;
                    etNewLeaveStartTime.setText(mNewLeaveStartTime);
                    etNewLeaveStartTime.setError(null);
                } else { // end
                    mNewLeaveEndTime = formattedDate;
                    etNewLeaveEndTime.setText(mNewLeaveEndTime);
                    etNewLeaveEndTime.setError(null);
                }
            }
        })
                .setTimeSelectChangeListener(new OnTimeSelectChangeListener() {
                    @Override
                    public void onTimeSelectChanged(Date date) {
                        Log.i(TAG, "pvTimeRange onTimeSelectChanged");
                    }
                })
                .setType(new boolean[]{false, false, false, true, true, false})
                .isDialog(true)
                .addOnCancelClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Log.i(TAG, "pvTimeRange onCancelClickListener");
                    }
                })
                .setItemVisibleCount(5)
                .setLineSpacingMultiplier(2.0f)
                .isAlphaGradient(true)
                .setLabel("", "", "", "", "", "")
                .setCancelText(getString(R.string.dialog_action_cancel))
                .setCancelColor(getResources().getColor(R.color.orange_400))
                .setSubmitText(getString(R.string.dialog_action_confirm))
                .setSubmitColor(getResources().getColor(R.color.colorPrimary))
                .build();

        Dialog mDialog = pvTimeRange.getDialog();
        if (mDialog != null) {
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    Gravity.BOTTOM);

            params.leftMargin = 0;
            params.rightMargin = 0;
            pvTimeRange.getDialogContainerLayout().setLayoutParams(params);

            Window dialogWindow = mDialog.getWindow();
            if (dialogWindow != null) {
                dialogWindow.setWindowAnimations(R.style.picker_view_slide_anim);
                dialogWindow.setGravity(Gravity.BOTTOM);
                dialogWindow.setDimAmount(0.3f);
            }
        }

        pvTimeRange.show();
    }

    /**
     * Common failure path. It resets both sliders, then either runs the local auto logout for
     * IO_SER_99 or shows the message ZalmedorApplication maps the code to. The progress dialog is
     * stopped only on that second branch.
     */
    private void showError(String error) {
        Log.d(TAG, "showError");

        btnSwipeApprove.resetSlider();
        btnSwipeDecline.resetSlider();

        if (error.equals("IO_SER_99")) {
            baseAutoLogoutLocal(mPreferencesHelper);
        } else {
            AlerterHelper.showError(TodoLeaveActionActivity.this, ZalmedorApplication.getInstance().getMessage(error));
            stopProgressDialog(TodoLeaveActionActivity.this, progressDialog);
        }
    }

    /**
     * Fills the screen from data in the check response: employee card, leave details, photos, map
     * marker, history and receiver lists, plus the note rules and last-level flag used later. A
     * missing key or wrong type raises JSONException and ends in IO_APK_2, leaving the rest
     * unfilled. The decision card opens and the leave types load only for an unanswered request
     * whose receiver status is below 2.
     */
    private void showSuccessfulCheckLeaveData(JSONObject response) {
        Log.d(TAG, "showSuccessfulCheckLeaveData");

        stopProgressDialog(TodoLeaveActionActivity.this, progressDialog);

        try {
            JSONObject jsonObject = response.getJSONObject("data");
            Log.d(TAG, "jsonObject => " + jsonObject);

            JSONObject jsonObjectEmp = jsonObject.getJSONObject("data_emp");
            String empPhoto = jsonObjectEmp.getString("emp_photo");
            String empName = jsonObjectEmp.getString("emp_name");
            String positionName = jsonObjectEmp.getString("position_name");
            String locationName = jsonObjectEmp.getString("location_name");
            String empPin = jsonObjectEmp.getString("emp_pin");
            String empNik = jsonObjectEmp.getString("emp_nik");
            int empGender = jsonObjectEmp.getInt("emp_gender");
            String empEmail = jsonObjectEmp.getString("emp_email");
            String empPhone = jsonObjectEmp.getString("emp_phone");
            String joinDate = jsonObjectEmp.getString("join_date");
            String workingPeriod = Tools.getJoinDatePeriod(this, joinDate);

            String empPositionLocation = positionName + ", " + locationName;
            String empPinNik = empPin + ", " + empNik;
            // Gender code 1 or 2 picks a label; any other value keeps the not-available text.
            String empGenderStr = getString(R.string.not_available_initial);
            if (empGender == 1) {
                empGenderStr = getString(R.string.male);
            } else if (empGender == 2) {
                empGenderStr = getString(R.string.female);
            }

            tvEmpName.setText(empName);
            tvEmpPositionLocation.setText(empPositionLocation);
            tvEmpPinNik.setText(empPinNik);
            tvEmpGender.setText(empGenderStr);
            tvEmpEmail.setText(empEmail);
            tvEmpPhone.setText(empPhone);
            tvEmpWorkingPeriod.setText(workingPeriod);

            // A null, empty, "-" or "no-image.png" value shows the bundled avatar instead of
            // loading a URL.
            if (empPhoto == null || empPhoto.isEmpty() || empPhoto.equals("-") || empPhoto.equals("no-image.png")) {
                imgEmpPhoto.setImageResource(R.drawable.avatar_general);
            } else {
                PicassoTrustAll.getInstance(this)
                        .load(empPhoto)
                        .into(imgEmpPhoto);
            }

            String senderPhotoFront = jsonObject.getString("sender_front_photo");
            String senderPhotoAdditional = jsonObject.getString("sender_additional_photo");
            String todoTypeName = jsonObject.getString("todo_name");
            String dueDate = jsonObject.getString("due_date");
            // Joda parses due_date as an ISO value, and only its dd MMM yyyy form is shown.
            DateTime dateTime = DateTime.parse(dueDate);
            dueDate = dateTime.toString("dd MMM yyyy");
            String startTime = jsonObject.getString("start_time");
            String endTime = jsonObject.getString("end_time");
            String senderNote = jsonObject.getString("sender_note");
            String receiverNote = jsonObject.getString("receiver_note");
            String latitude = jsonObject.getString("sender_lat");
            String longitude = jsonObject.getString("sender_lng");
            int approveStatus = jsonObject.getInt("approve_status");
            int todoTypeId = jsonObject.getInt("todo_type_id");
            int totalLevel = jsonObject.getInt("total_level");
            int currentLevel = jsonObject.getInt("current_level");
            String createdAtStr = jsonObject.getString("created_at");
            // created_at is converted to local time by Tools, then parsed again from its string
            // form so that it can be formatted.
            String createdAtStr2 = Tools.convertDateTimeToLocalDateTime(createdAtStr, "yyyy-MM-dd HH:mm:ss").toString();
            DateTime dateTime2 = DateTime.parse(createdAtStr2);
            createdAtStr = dateTime2.toString("dd MMM yyyy HH:mm");

            String leaveTime = "";
            // Both times must be at least five characters long, and only the first five, hours and
            // minutes, are compared. Example: 09:00:00 and 12:00:00 give 09:00 - 12:00.
            String mLeaveStartTime = startTime.substring(0, 5);
            String mLeaveEndTime = endTime.substring(0, 5);
            String mLeaveStartEndTime = mLeaveStartTime + " - " + mLeaveEndTime;
            leaveTime = mLeaveStartEndTime;

            // 00:00 to 23:59 counts as mode 0 with the time row hidden. Equal start and end, such
            // as 09:00 and 09:00, is mode 1 and shown as just 09:00. Anything else, such as 09:00
            // to 12:00, is mode 2.
            if (mLeaveStartTime.equals("00:00") && mLeaveEndTime.equals("23:59")) { // fulltime
                mCurrentInputHour = 0;
                isShowLinearLayout(lytLeaveTime, false);
            } else { // part time
                mCurrentInputHour = 2;
                isShowLinearLayout(lytLeaveTime, true);
                if (mLeaveStartTime.equals(mLeaveEndTime)) {
                    mCurrentInputHour = 1;
                    leaveTime = mLeaveStartTime;
                }
            }

            String approveStatusStr = "-";

            if (approveStatus == 0) {
                approveStatusStr = getString(R.string.todo_leave_action_sub_2_leave_approve_status_0);
            } else if (approveStatus == 1) {
                approveStatusStr = getString(R.string.todo_leave_action_sub_2_leave_approve_status_1);
            } else if (approveStatus == 2) {
                approveStatusStr = getString(R.string.todo_leave_action_sub_2_leave_approve_status_2);
                // Only status 2 shows the reason row, though receiver_note is written into it for
                // every status.
                isShowLinearLayout(lytLeaveDeclinedReason, true);
            }

            tvLeaveType.setText(todoTypeName);
            tvLeaveDate.setText(dueDate);
            tvLeaveTime.setText(leaveTime);
            tvLeaveNote.setText(senderNote);
            tvCreatedAt.setText(createdAtStr);
            tvLeaveApproveStatus.setText(approveStatusStr);
            tvLeaveDeclinedReason.setText(receiverNote);

            // The same placeholder rule as the employee photo applies, with a different drawable
            // for the additional photo.
            if (senderPhotoFront == null || senderPhotoFront.isEmpty() || senderPhotoFront.equals("-") || senderPhotoFront.equals("no-image.png")) {
                imgFrontPhoto.setImageResource(R.drawable.avatar_general);
            } else {
                PicassoTrustAll.getInstance(this)
                        .load(senderPhotoFront)
                        .into(imgFrontPhoto);
            }

            if (senderPhotoAdditional == null || senderPhotoAdditional.isEmpty() || senderPhotoAdditional.equals("-") || senderPhotoAdditional.equals("no-image.png")) {
                imgAdditionalPhoto.setImageResource(R.drawable.avatar_additional_photo);
            } else {
                PicassoTrustAll.getInstance(this)
                        .load(senderPhotoAdditional)
                        .into(imgAdditionalPhoto);
            }

            // save leave photo
            mLeaveFrontPhoto = senderPhotoFront;
            mLeaveAdditionalPhoto = senderPhotoAdditional;

            // The map may not be ready yet; setMapLocation then defers the marker to onMapReady.
            setMapLocation(empName, todoTypeName, latitude, longitude);

            // Equal levels mean this receiver is the last in the chain, so requirement 3 goes into
            // the leave/type request made below.
            if (currentLevel == totalLevel) {
                mLeaveRequirement = 3;
            }

            JSONArray jsonArrayHistory = jsonObject.getJSONArray("data_history");
            Gson gson = new Gson();
            Type listType = new TypeToken<List<TodoLeaveHistoryData>>() {
            }.getType();
            mTodoLeaveHistoryData = gson.fromJson(jsonArrayHistory.toString(), listType);

            mAdapterLeaveHistory = new TodoLeaveActionHistoryAdapter(this, mTodoLeaveHistoryData);
            mRecyclerViewLeaveHistory.setAdapter(mAdapterLeaveHistory);

            // data_approval is optional. Without it, both note flags stay 0 and a note is never
            // required.
            if (jsonObject.has("data_approval")) {
                JSONObject mJsonObject = jsonObject.getJSONObject("data_approval");
                mApproveNoteRequired = mJsonObject.getInt("approve_note_required");
                mDeclineNoteRequired = mJsonObject.getInt("decline_note_required");
            }

            JSONArray jsonArrayReceiver = jsonObject.getJSONArray("data_receiver");
            Gson gson2 = new Gson();
            Type listType2 = new TypeToken<List<TodoDecisionReceiverData>>() {
            }.getType();
            mTodoDecisionReceiverData = gson2.fromJson(jsonArrayReceiver.toString(), listType2);

            mAdapterDecisionReceiver = new TodoDecisionReceiverAdapter(this, mTodoDecisionReceiverData);
            mRecyclerViewDecisionReceiver.setAdapter(mAdapterDecisionReceiver);
            // An empty receiver list hides the list view instead of showing an empty area.
            if (mTodoDecisionReceiverData.size() == 0) {
                mRecyclerViewDecisionReceiver.setVisibility(View.GONE);
            }

            // The leave/type call comes after the level check above, so its requirement value is
            // already final.
            if (approveStatus == 0 && mData.getReceiverStatus() < 2) {
                cvLeaveDecision.setVisibility(View.VISIBLE);
                setupLeaveTypeData();
            }
        } catch (JSONException e) {
            e.printStackTrace();
            showError("IO_APK_2");
        }
    }

    /**
     * Replaces mLeaveTypeData with the types in data. A missing data array goes to showError and
     * keeps the previous list.
     */
    private void showSuccessfulSetupLeaveTypeData(JSONObject response) {
        Log.d(TAG, "showSuccessfulAetupLeaveTypeData");

        stopProgressDialog(this, progressDialog);
        try {
            JSONArray jsonArray = response.getJSONArray("data");
            Log.d(TAG, "arrData => " + jsonArray);

            Gson gson = new Gson();
            Type listType = new TypeToken<List<LeaveTypeData>>() {
            }.getType();
            mLeaveTypeData = gson.fromJson(jsonArray.toString(), listType);
            Log.d(TAG, "listType => " + listType);
            Log.d(TAG, "mLeaveTypeData => " + mLeaveTypeData);

        } catch (JSONException e) {
            showError("IO_APK_2");
        }
    }

    /**
     * Ends the screen with RESULT_OK, isAlert true and isRefresh true. The back button returns
     * isAlert false instead, which is the only difference between the two results.
     */
    private void showSuccessfulSubmitLeave(JSONObject response) {
        Log.d(TAG, "showSuccessfulSubmitLeave");
        stopProgressDialog(TodoLeaveActionActivity.this, progressDialog);

        Intent intent = new Intent();
        intent.putExtra("isAlert", true);
        intent.putExtra("isRefresh", true);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    /**
     * Tools.toggleArrow flips the arrow view and returns the new state: true expands the section,
     * false collapses it.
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
     * Same arrow-driven toggle as toggleSectionEmpDetail, for the decision section.
     */
    private void toggleSectionLeaveDecision(View view) {
        boolean show = Tools.toggleArrow(view);
        if (show) {
            ViewAnimation.expand(lyt_expand_leave_decision);
        } else {
            ViewAnimation.collapse(lyt_expand_leave_decision);
        }
    }

    /**
     * Same arrow-driven toggle, for the leave-detail section, which initComponent opens once at
     * start.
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
     * Same arrow-driven toggle, for the history section.
     */
    private void toggleSectionLeaveHistory(View view) {
        boolean show = Tools.toggleArrow(view);
        if (show) {
            ViewAnimation.expand(lyt_expand_leave_history);
        } else {
            ViewAnimation.collapse(lyt_expand_leave_history);
        }
    }

    /**
     * Checks every answer the chosen decision needs and marks each missing one with an error
     * rather than stopping at the first, then either posts the request or resets both sliders.
     * Example: approving with the type question answered 1 but no type picked, and the date
     * question unanswered, flags both fields and submits nothing.
     */
    private void validateSubmit(int confirmAction) {
        Log.d(TAG, "validateSubmit");
        boolean canSubmit = true;
        String mNote = etLeaveNote.getText().toString();

        if (mConfirmLeave == 1) { // approve
            // An unanswered type question blocks approval, and answer 1 also requires a picked
            // type.
            if (mChangeLeaveType == 0) {
                canSubmit = false;
                etChangeLeaveType.setFocusable(true);
                etChangeLeaveType.setFocusableInTouchMode(true);
                etChangeLeaveType.setError(getString(R.string.validation_cant_empty));
            } else {
                etChangeLeaveType.setError(null);
            }

            if (mChangeLeaveType == 1) {
                if (mNewLeaveType == 0) {
                    canSubmit = false;
                    etNewLeaveType.setFocusable(true);
                    etNewLeaveType.setFocusableInTouchMode(true);
                    etNewLeaveType.setError(getString(R.string.validation_cant_empty));
                } else {
                    etNewLeaveType.setError(null);
                }
            }

            // The date question must be answered, and answer 1 also requires a picked date.
            if (mChangeLeaveDate == 0) {
                canSubmit = false;
                etChangeLeaveDate.setFocusable(true);
                etChangeLeaveDate.setFocusableInTouchMode(true);
                etChangeLeaveDate.setError(getString(R.string.validation_cant_empty));
            } else {
                etChangeLeaveDate.setError(null);
            }

            if (mChangeLeaveDate == 1) {
                if (mNewLeaveDate.isEmpty()) {
                    canSubmit = false;
                    etNewLeaveDate.setFocusable(true);
                    etNewLeaveDate.setFocusableInTouchMode(true);
                    etNewLeaveDate.setError(getString(R.string.validation_cant_empty));
                } else {
                    etNewLeaveDate.setError(null);
                }
            }

            Log.d(TAG, "mChangeLeaveTime => " + mChangeLeaveTime);
            Log.d(TAG, "mInputHour => " + mInputHour);
            // The time question is required only when the applicable mode is not a full day.
            if (mInputHour != 0) {
                if (mChangeLeaveTime == 0) {
                    canSubmit = false;
                    etChangeLeaveTime.setFocusable(true);
                    etChangeLeaveTime.setFocusableInTouchMode(true);
                    etChangeLeaveTime.setError(getString(R.string.validation_cant_empty));
                } else {
                    etChangeLeaveTime.setError(null);
                }
            }

            // When the time changes, mode 1 needs one time and mode 2 needs both start and end.
            if (mChangeLeaveTime == 1) {
                if (mInputHour == 1) { // single time
                    if (!mNewLeaveTime.isEmpty()) {
                        etNewLeaveTime.setError(null);
                    } else {
                        canSubmit = false;
                        etNewLeaveTime.setFocusable(true);
                        etNewLeaveTime.setFocusableInTouchMode(true);
                        etNewLeaveTime.setError(getString(R.string.validation_cant_empty));
                    }
                } else if (mInputHour == 2) { // start and end time
                    if (mNewLeaveStartTime.isEmpty()) {
                        canSubmit = false;
                        etNewLeaveStartTime.setFocusable(true);
                        etNewLeaveStartTime.setFocusableInTouchMode(true);
                        etNewLeaveStartTime.setError(getString(R.string.validation_cant_empty));
                    } else {
                        etNewLeaveStartTime.setError(null);
                    }
                    if (!mNewLeaveEndTime.isEmpty()) {
                        etNewLeaveEndTime.setError(null);
                    } else {
                        canSubmit = false;
                        etNewLeaveEndTime.setFocusable(true);
                        etNewLeaveEndTime.setFocusableInTouchMode(true);
                        etNewLeaveEndTime.setError(getString(R.string.validation_cant_empty));
                    }
                }
            }

            // The note rule uses the flag from data_approval. An empty note passes when the flag
            // is 0.
            if (mApproveNoteRequired == 1) {
                if (mNote.isEmpty()) {
                    canSubmit = false;
                    etLeaveNote.setFocusable(true);
                    etLeaveNote.setFocusableInTouchMode(true);
                    etLeaveNote.setError(getString(R.string.validation_cant_empty));
                } else {
                    etLeaveNote.setError(null);
                }
            }
        } else if (mConfirmLeave == 2) { // decline
            // A decline is checked only against its note rule; the change questions play no part.
            if (mDeclineNoteRequired == 1) {
                if (mNote.isEmpty()) {
                    canSubmit = false;
                    etLeaveNote.setFocusable(true);
                    etLeaveNote.setFocusableInTouchMode(true);
                    etLeaveNote.setError(getString(R.string.validation_cant_empty));
                } else {
                    etLeaveNote.setError(null);
                }
            }
        }

        // The body repeats the identity and record keys of the check request and adds every answer
        // and both biometric values. Unanswered values go as 0 or empty strings.
        if (canSubmit) {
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
                mDatas.put("confirm_leave", mConfirmLeave);
                mDatas.put("change_type", mChangeLeaveType);
                mDatas.put("new_type", mNewLeaveType);
                mDatas.put("change_date", mChangeLeaveDate);
                mDatas.put("new_date", mNewLeaveDate);
                mDatas.put("change_time", mChangeLeaveTime);
                mDatas.put("input_hour", mInputHour);
                mDatas.put("new_time", mNewLeaveTime);
                mDatas.put("new_start_time", mNewLeaveStartTime);
                mDatas.put("new_end_time", mNewLeaveEndTime);
                mDatas.put("note", mNote);
                mDatas.put("app_allow_biometric", mAppAllowBiometric);
                mDatas.put("biometric_status", mBiometricStatus);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // The body goes through the same Fin.encodeData step as the other requests before it
            // is posted.
            String data = Fin.encodeData(mDatas.toString());
            Log.d(TAG, "data encoded => length " + data.length());
            processSubmitLeave(data);
        } else {
            // Resetting the sliders lets the user slide again after fixing the flagged fields.
            btnSwipeApprove.resetSlider();
            btnSwipeDecline.resetSlider();
        }
    }

    /*
     * Biometric
     */
    public void checkBiometric() {
        // Starts one decision attempt. It clears the biometric result and retry count, then shows
        // the biometric prompt on API 23 and later when the user's app setting allows it.
        // Otherwise it submits at once with biometric_status 0. The prompt's outcome arrives
        // through the callbacks below.
        Log.d(TAG, "checkBiometric");
        mBiometricStatus = 0;
        mAuthRetryCount = 0;
        try {
            int sdkVersion = Build.VERSION.SDK_INT;
            Log.d(TAG, "sdkVersion => " + sdkVersion);
            Log.d(TAG, "mAppAllowBiometric => " + mAppAllowBiometric);
            if (sdkVersion >= android.os.Build.VERSION_CODES.M && mAppAllowBiometric == 1) {
                biometricManager = new BiometricManager.BiometricBuilder(TodoLeaveActionActivity.this)
                        .setTitle(getString(R.string.attendance_biometric_title))
                        .setSubtitle(getString(R.string.attendance_biometric_subtitle))
                        .setDescription(getString(R.string.attendance_biometric_description))
                        .setNegativeButtonText(getString(R.string.attendance_biometric_negative_button_text))
                        .build();

                biometricManager.authenticate(this);

            } else { // if sdk less than 23 or biometric inactive
                validateSubmit(mConfirmAction);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns false at the first ungranted permission on API 23 and later, without building the
     * location client. In every other case, including older APIs or a null context or list, it
     * builds and connects the client and returns true. onCreate relies on that side effect and
     * builds the client itself only when it is still null.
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

    /**
     * Cancel, error and failure only reset the sliders. Nothing is submitted, and the next slide
     * starts a fresh attempt through checkBiometric.
     */
    @Override
    public void onAuthenticationCancelled() {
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

    /**
     * The only path that submits with biometric_status 1.
     */
    @Override
    public void onAuthenticationSuccessful() {
        mBiometricStatus = 1;
        Toast.makeText(getApplicationContext(), getString(R.string.attendance_biometric_success), Toast.LENGTH_LONG).show();
        validateSubmit(mConfirmAction);
    }

    /**
     * With no dialog fragment on the back stack, it ends the screen with RESULT_OK, isAlert false
     * and isRefresh true. Otherwise it closes only the top dialog and the screen stays.
     */
    @Override
    public void onBackPressed() {
        if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
            Intent intent = new Intent();
            intent.putExtra("isAlert", false);
            intent.putExtra("isRefresh", true);
            setResult(Activity.RESULT_OK, intent);
            finish();
        } else {
            getSupportFragmentManager().popBackStack();
        }
    }

    /**
     * Shows the library's own error text; nothing is submitted.
     */
    @Override
    public void onBiometricAuthenticationInternalError(String error) {
        Toast.makeText(getApplicationContext(), error, Toast.LENGTH_LONG).show();
        btnSwipeApprove.resetSlider();
        btnSwipeDecline.resetSlider();
    }

    /**
     * Falls back to submitting without biometrics, but only on the first fallback callback of the
     * attempt. mAuthRetryCount, reset by checkBiometric, keeps a second callback from submitting
     * twice. The sliders are reset right after the submit starts.
     */
    @Override
    public void onBiometricAuthenticationNotAvailable() {
        mAuthRetryCount++;
        Toast.makeText(getApplicationContext(), getString(R.string.attendance_biometric_error_fingerprint_not_available), Toast.LENGTH_LONG).show();
        if (mAuthRetryCount == 1) {
            validateSubmit(mConfirmAction);
        }
        btnSwipeApprove.resetSlider();
        btnSwipeDecline.resetSlider();
    }

    /**
     * Same first-callback-only fallback as onBiometricAuthenticationNotAvailable, for devices
     * without biometric hardware.
     */
    @Override
    public void onBiometricAuthenticationNotSupported() {
        mAuthRetryCount++;
        Toast.makeText(getApplicationContext(), getString(R.string.attendance_biometric_error_hardware_not_supported), Toast.LENGTH_LONG).show();
        if (mAuthRetryCount == 1) {
            validateSubmit(mConfirmAction);
        }
        btnSwipeApprove.resetSlider();
        btnSwipeDecline.resetSlider();
    }

    /**
     * Unlike the not-available and not-supported cases, a missing permission does not fall back to
     * submitting.
     */
    @Override
    public void onBiometricAuthenticationPermissionNotGranted() {
        Toast.makeText(getApplicationContext(), getString(R.string.attendance_biometric_error_permission_not_granted), Toast.LENGTH_LONG).show();
        btnSwipeApprove.resetSlider();
        btnSwipeDecline.resetSlider();
    }

    /*
     * End of Biometric
     */

    @Override
    public void onConnected(Bundle bundle) {
        // Once the location client connects with fine or coarse permission, it builds the
        // high-accuracy request from the possibly lowered intervals, stores the last known fix in
        // preferences and subscribes to updates. Without either permission, it asks again for the
        // whole mPermissions set with request code 1.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            Log.d(TAG, "onConnected");

            locationRequest = new LocationRequest();
            locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
            locationRequest.setInterval(UPDATE_INTERVAL);
            locationRequest.setFastestInterval(FASTEST_INTERVAL);
            locationRequest.setSmallestDisplacement(DISPLACEMENT);

            // The last location can be null, and then the stored coordinates keep their earlier
            // values.
            lastLocation = LocationServices.FusedLocationApi.getLastLocation(googleApiClient);
            if (lastLocation != null) {
                final Double latitude = lastLocation.getLatitude();
                final Double longitude = lastLocation.getLongitude();
                Log.d(TAG, "latitude => " + latitude);
                Log.d(TAG, "longitude => " + longitude);
                mPreferencesHelper.setLastLatitude(Double.toString(latitude));
                mPreferencesHelper.setLastLongitude(Double.toString(longitude));
            }

            if (googleApiClient != null && googleApiClient.isConnected()) {
                LocationServices.FusedLocationApi.requestLocationUpdates(googleApiClient, locationRequest, this);
            }
        } else {
            ActivityCompat.requestPermissions(this, mPermissions, 1);
        }
    }

    /**
     * Failed and suspended connections are only logged; no reconnect is started here.
     */
    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        Log.d(TAG, "onConnectionSuspended");
    }

    @Override
    public void onConnectionSuspended(int i) {
        Log.d(TAG, "onConnectionSuspended");
    }

    /**
     * The order matters: injection and layout come first, then the permission check, which may
     * build the location client. initData runs before the toolbar and views. checkLeaveData runs
     * last because its response needs mData, mDataUser and the bound views.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        activityComponent().inject(this);
        setContentView(R.layout.activity_todo_leave_action);
        // check permission
        if (hasPermissions(this, mPermissions) == false) {
            ActivityCompat.requestPermissions(this, mPermissions, mDefaultMode);
        }

        // This acts only if the client is already connected at this point.
        if (googleApiClient != null && googleApiClient.isConnected()) {
            LocationServices.FusedLocationApi.removeLocationUpdates(googleApiClient, this);
        }

        initData();
        initToolbar();
        initComponent();
        // Builds the client when hasPermissions returned false before building one.
        if (googleApiClient == null) {
            buildGoogleApiClient();
        }

        checkLeaveData();
    }

    /**
     * Each update overwrites the stored coordinates, so the next request body carries the newest
     * fix.
     */
    @Override
    public void onLocationChanged(Location location) {
        lastLocation = location;
        if (lastLocation != null) {
            final Double latitude = lastLocation.getLatitude();
            final Double longitude = lastLocation.getLongitude();
            Log.d(TAG, "latitude => " + latitude);
            Log.d(TAG, "longitude => " + longitude);
            mPreferencesHelper.setLastLatitude(Double.toString(latitude));
            mPreferencesHelper.setLastLongitude(Double.toString(longitude));
        }
    }

    /**
     * A tap on empty map clears the selection, so the next marker tap counts as a first tap.
     */
    @Override
    public void onMapClick(LatLng latLng) {
        mSelectedMarker = null;
    }

    /**
     * Enables the zoom controls and replays a marker saved before the map existed. The pending
     * field is cleared before the call, so the saved arguments are drawn only once.
     */
    @Override
    public void onMapReady(GoogleMap map) {
        mMap = map;
        mUiSettings = mMap.getUiSettings();
        mUiSettings.setZoomControlsEnabled(true);
        if (mPendingMapLocation != null) {
            String[] pending = mPendingMapLocation;
            mPendingMapLocation = null;
            setMapLocation(pending[0], pending[1], pending[2], pending[3]);
        }
    }

    /**
     * A second tap on the selected marker clears the selection and returns true, which the Maps
     * SDK treats as consumed, so it skips its default centering and info window. A first tap
     * selects the marker and returns false, so the default behaviour runs.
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
     * The up arrow behaves exactly like the back button, including the result it sets.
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
     * Location updates stop while the screen is paused.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (googleApiClient != null && googleApiClient.isConnected()) {
            LocationServices.FusedLocationApi.removeLocationUpdates(googleApiClient, this);
        }
    }

    /**
     * Updates resume only when the client is connected and onConnected has already built the
     * request.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (googleApiClient != null && googleApiClient.isConnected() && locationRequest != null) {
            LocationServices.FusedLocationApi.requestLocationUpdates(googleApiClient, locationRequest, this);
        }
    }

    /**
     * Same first-callback-only fallback as the other unsupported cases, for API levels the prompt
     * cannot use.
     */
    @Override
    public void onSdkVersionNotSupported() {
        mAuthRetryCount++;
        Toast.makeText(getApplicationContext(), getString(R.string.attendance_biometric_error_sdk_not_supported), Toast.LENGTH_LONG).show();
        if (mAuthRetryCount == 1) {
            validateSubmit(mConfirmAction);
        }
        btnSwipeApprove.resetSlider();
        btnSwipeDecline.resetSlider();
    }

    /**
     * Connects on every start, and onConnected then subscribes to updates again.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (googleApiClient != null) {
            googleApiClient.connect();
        }
    }

    /**
     * The client disconnects before the superclass stop runs.
     */
    @Override
    public void onStop() {
        if (googleApiClient != null && googleApiClient.isConnected()) {
            googleApiClient.disconnect();
        }
        super.onStop();
    }

    /**
     * Creates the location client with this activity for connection callbacks and connects at
     * once. Each call replaces the client held before.
     */
    protected synchronized void buildGoogleApiClient() {
        googleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();
        googleApiClient.connect();
    }
}
