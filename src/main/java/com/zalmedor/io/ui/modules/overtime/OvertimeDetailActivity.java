/*
 * Shows one overtime request handed in through an Intent and lets its receiver approve or decline
 * it with a required note, posting an encoded JSON payload to the overtime/update endpoint and
 * returning refresh flags to the caller. onCreate runs initData before initToolbar and
 * initComponent, because setupData and validateSubmit read the mData record and the preferences
 * helper that initData loads. In parallel, a GoogleApiClient with the fused location API writes
 * each known latitude and longitude into preferences, and validateSubmit reads those stored values
 * back into the payload. The client is connected and disconnected with onStart and onStop, and
 * location updates are paused and resumed with onPause and onResume.
 */
package com.zalmedor.io.ui.modules.overtime;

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
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.zalmedor.io.ZalmedorApplication;
import com.zalmedor.io.R;
import com.zalmedor.io.data.local.PreferencesHelper;
import com.zalmedor.io.data.model.DataUser;
import com.zalmedor.io.data.model.OvertimeRecordsData;
import com.zalmedor.io.data.model.TargetEmployeeData;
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
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.Marker;
import com.google.android.material.appbar.AppBarLayout;
import com.mikhaellopez.circularimageview.CircularImageView;
import com.ncorti.slidetoact.SlideToActView;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own connection callback, connection-failure listener and location listener,
 * so buildGoogleApiClient and requestLocationUpdates both pass this.
 */
public class OvertimeDetailActivity extends BaseActivity
        implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, LocationListener {
    private final static String TAG = OvertimeDetailActivity.class.getSimpleName();
    private ActionBar actionBar;
    private AppBarLayout appBarLayout;
    private Bundle mBundle;
    private FragmentManager fragmentManager;
    private FragmentTransaction transaction;
    private PreferencesHelper mPreferencesHelper;
    private DataUser mDataUser;
    private Toolbar toolbar;
    private OvertimeRecordsData mData;

    // Location
    private int UPDATE_INTERVAL = 30000;
    /**
     * Together with UPDATE_INTERVAL above (milliseconds, as LocationRequest takes them) and
     * DISPLACEMENT below (metres), these are upper bounds: initData replaces each only with a
     * smaller config value, e.g. a config update interval of 20000 lowers 30000 to 20000, while
     * 45000 leaves 30000.
     */
    private int FASTEST_INTERVAL = 10000;
    private int DISPLACEMENT = 10;
    private GoogleApiClient googleApiClient;
    Location lastLocation;
    LocationRequest locationRequest;

    /**
     * The whole permissions array is requested under this code both from onCreate and from
     * onConnected; hasPermissions reports false as soon as any single entry is not granted.
     */
    final int permissionRequestCode = 1;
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

    private LinearLayout lytFrontPhoto;
    private LinearLayout lytAdditionalPhoto;
    private LinearLayout lytConfirmOvertimeApprove;
    private LinearLayout lytConfirmOvertimeDecline;
    private EditText etConfirmOvertime;
    private EditText etNote;

    //View
    private TextView tvSenderPin;
    private TextView tvSenderName;
    private TextView tvOvertimeType;
    private TextView tvOvertimeDate;
    private TextView tvOvertimeTime;
    private TextView tvOvertimeNote;
    private TextView tvReceiverPin;
    private TextView tvReceiverName;
    private TextView tvReceiverStatus;
    private TextView tvReceiverNote;

    private CircularImageView imgFrontPhoto;
    private CircularImageView imgAdditionalPhoto;
    private SlideToActView btnSwipeApprove;
    private SlideToActView btnSwipeDecline;

    //Var
    ProgressDialog progressDialog;
    private CardView cvDetail;
    private CardView cvDecision;
    private View lyt_expand_detail;
    private View lyt_expand_decision;
    private ImageButton bt_toggle_detail;
    private Button bt_hide_detail;
    private ImageButton bt_toggle_decision;
    private Button bt_hide_decision;
    /**
     * Reused across submit attempts; each put overwrites the same key, so a retry after an error
     * sends fresh values rather than accumulating fields.
     */
    private JSONObject mDatas = new JSONObject();
    private String mEmpPin = "";
    /**
     * Extra key shared by navigate, which writes the record, and initData, which reads it back
     * with getSerializableExtra and a cast to OvertimeRecordsData.
     */
    public static String KEY_DATA = "KEY_DATA";
    /**
     * Filled at the end of setupData with the raw URL, placeholder values included, and handed to
     * the full-image dialog when a photo row is tapped; stays empty if setupData fails earlier.
     */
    private String mFrontPhoto = "";
    private String mAdditionalPhoto = "";


    /**
     * Stays 0 until a choice is made in showConfirmOvertimeDialog, which sets 1 or 2;
     * validateSubmit sends this value as the status field.
     */
    private int mConfirmOvertime = 0;
    private List<TargetEmployeeData> mTargetEmployeeData = new ArrayList<>();
    private TargetEmployeeData mTargetEmployeeDataChoosed = new TargetEmployeeData();
    /**
     * Read from the "source" extra by initData, with 1 when the extra is absent.
     */
    private int mSource;
    private GoogleMap mMap = null;
    private UiSettings mUiSettings = null;
    private Marker mSelectedMarker = null;

    private RecyclerView mRecyclerViewDecisionReceiver;

    /**
     * Binds views, hides the decision card and both confirm sections, wires listeners, fills the
     * fields from mData, then collapses both expandable sections and toggles the detail section
     * once so its state follows what Tools.toggleArrow reports for its arrow.
     */
    private void initComponent() {
        DialogFactory dialogFactory = new DialogFactory();
        progressDialog = dialogFactory.createProgressDialog(this, getString(R.string.loading));
        cvDetail = findViewById(R.id.cv_detail);
        cvDecision = findViewById(R.id.cv_decision);
        bt_toggle_detail = findViewById(R.id.bt_toggle_detail);
        bt_hide_detail = findViewById(R.id.bt_hide_detail);
        lyt_expand_detail = findViewById(R.id.lyt_expand_detail);
        bt_toggle_decision = findViewById(R.id.bt_toggle_decision);
        bt_hide_decision = findViewById(R.id.bt_hide_decision);
        lyt_expand_decision = findViewById(R.id.lyt_expand_decision);

        tvSenderPin = findViewById(R.id.tv_sender_pin);
        tvSenderName = findViewById(R.id.tv_sender_name);
        tvOvertimeType = findViewById(R.id.tv_overtime_type);
        tvOvertimeDate = findViewById(R.id.tv_overtime_date);
        tvOvertimeTime = findViewById(R.id.tv_overtime_time);
        tvOvertimeNote = findViewById(R.id.tv_overtime_note);
        tvReceiverPin = findViewById(R.id.tv_receiver_pin);
        tvReceiverName = findViewById(R.id.tv_receiver_name);
        tvReceiverStatus = findViewById(R.id.tv_receiver_status);
        tvReceiverNote = findViewById(R.id.tv_receiver_note);
        lytFrontPhoto = findViewById(R.id.lyt_front_photo);
        lytAdditionalPhoto = findViewById(R.id.lyt_additional_photo);
        imgFrontPhoto = findViewById(R.id.img_front_photo);
        imgAdditionalPhoto = findViewById(R.id.img_additional_photo);
        lytConfirmOvertimeApprove = findViewById(R.id.lyt_confirm_overtime_approve);
        lytConfirmOvertimeDecline = findViewById(R.id.lyt_confirm_overtime_decline);
        etConfirmOvertime = findViewById(R.id.et_confirm_overtime);
        etNote = findViewById(R.id.et_note);
        btnSwipeApprove = findViewById(R.id.btn_swipe_approve);
        btnSwipeDecline = findViewById(R.id.btn_swipe_decline);

        //Visibility Widget
        isShowCardView(cvDecision, false);
        isShowLinearLayout(lytConfirmOvertimeApprove, false);
        isShowLinearLayout(lytConfirmOvertimeDecline, false);

        //Function Widget
        setupToggleDetail();
        setupToggleDecision();
        setupEditTextConfirmOvertime();
        setupSlideToActViewButton();

        //Data
        setupData();
        setupDetailPhoto();

        ViewAnimation.collapse(lyt_expand_detail);
        ViewAnimation.collapse(lyt_expand_decision);
        toggleSectionDetail(bt_toggle_detail);
    }

    /**
     * All steps share one try block, so the first exception skips the rest: mData is assigned
     * before the config is read, but a config string that is not JSON or lacks one of the three
     * keys leaves the location settings at their defaults.
     */
    private void initData() {
        try {
            mPreferencesHelper = new PreferencesHelper(getApplicationContext());
            mDataUser = Fin.getDataUser(mPreferencesHelper);
            mData = (OvertimeRecordsData) getIntent().getSerializableExtra(KEY_DATA);
            mBundle = getIntent().getExtras();
            mSource = mBundle.getInt("source", 1);
            JSONObject jsonObjectFrcConfig = new JSONObject(mPreferencesHelper.getFrcConfig());
            Log.d(TAG, "jsonObjectFrcConfig => " + jsonObjectFrcConfig);
            Log.d(TAG, "UPDATE_INTERVAL => " + UPDATE_INTERVAL);
            Log.d(TAG, "FASTEST_INTERVAL => " + FASTEST_INTERVAL);
            Log.d(TAG, "DISPLACEMENT => " + DISPLACEMENT);
            Log.d(TAG, "##############################");
            int updateInterval = jsonObjectFrcConfig.getInt("location_request_update_interval");
            int fastestInterval = jsonObjectFrcConfig.getInt("location_request_fastest_interval");
            int displacement = jsonObjectFrcConfig.getInt("location_request_displacement");
            // Each setting takes the smaller of its default and the config value, so remote config
            // can tighten location updates but never loosen them past the defaults.
            if (updateInterval < UPDATE_INTERVAL)
                UPDATE_INTERVAL = updateInterval;
            if (fastestInterval < FASTEST_INTERVAL)
                FASTEST_INTERVAL = fastestInterval;
            if (displacement < DISPLACEMENT)
                DISPLACEMENT = displacement;
            Log.d(TAG, "UPDATE_INTERVAL 2 => " + UPDATE_INTERVAL);
            Log.d(TAG, "FASTEST_INTERVAL 2 => " + FASTEST_INTERVAL);
            Log.d(TAG, "DISPLACEMENT 2 => " + DISPLACEMENT);
            Log.d(TAG, "##############################");

            Log.d(TAG, "mData => " + mData.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void initToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setBackgroundColor(getResources().getColor(R.color.brown_400));
        setSupportActionBar(toolbar);
        actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setTitle(getString(R.string.overtime_detail_title));
        Tools.setSystemBarColor(this, R.color.brown_500);
    }

    /**
     * Started for a result; the caller gets isAlert and isRefresh extras from either
     * showSuccessfulSubmit or onBackPressed, and "source" is read back in initData.
     */
    public static void navigate(Activity activity, OvertimeRecordsData mData, int requestActivity, int source) {
        Intent intent = new Intent(activity, OvertimeDetailActivity.class);
        intent.putExtra(KEY_DATA, mData);
        intent.putExtra("source", source);
        activity.startActivityForResult(intent, requestActivity);
    }

    /**
     * Shows the progress dialog, posts the encoded string as the raw body, and routes the outcome:
     * a true "success" finishes via showSuccessfulSubmit, a false one passes the server's
     * error_code to showError, a response missing those keys maps to IO_APK_2 and a transport
     * failure to IO_APK_1.
     */
    private void processSubmit(String finalDataEncrypt) {
        Log.d(TAG, "processSubmit");
        showProgressDialog(progressDialog);
        AndroidNetworking.post(Fin.ENDPOINT_API + "overtime/update")
                .addStringBody(finalDataEncrypt)
                .setTag("processSubmit")
                .setPriority(Priority.HIGH)
                .build().getAsJSONObject(new JSONObjectRequestListener() {
            @Override
            public void onResponse(JSONObject response) {
                Log.d(TAG, "response => " + response.toString());
                try {
                    Boolean isSuccess = response.getBoolean("success");
                    if (isSuccess) {
                        showSuccessfulSubmit(response);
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
     * Copies the record into the text views and photo views. Everything runs in one try block, so
     * a null field or a time shorter than five characters stops the method, leaving later views
     * unfilled, the decision card hidden and the stored photo URLs empty.
     */
    private void setupData() {
        Log.d(TAG, "setupData");
        try {
            String action = mData.getAction();
            String sender_pin = mData.getSenderPin();
            String sender_name = mData.getSenderName();
            String front_photo = mData.getFrontPhoto();
            String additional_photo = mData.getAdditionalPhoto();
            String type = mData.getOvertimeFormName();
            String overtime_date = DateTime.parse(mData.getDueDate()).toString("dd MMM yyyy");
            String overtime_start_time = mData.getStartTime();
            String overtime_end_time = mData.getEndTime();
            String note = mData.getNote();
            String receiver_pin = mData.getReceiverPin();
            String receiver_name = mData.getReceiverName();
            int receiver_status = mData.getStatus();
            String receiver_note = mData.getStatusNote();

            // Keeps only the hours and minutes of each time, e.g. start "17:00:00" and end
            // "19:30:00" give "17:00 - 19:30".
            String overtimeTime = overtime_start_time.substring(0, 5) + " - " + overtime_end_time.substring(0, 5);
            String receiverStatusString = "-";
            // Status values other than 0, 1 and 2 leave the text as "-".
            if (receiver_status == 0) {
                receiverStatusString = getString(R.string.todo_overtime_detail_sub_1_overtime_approve_status_0);
            } else if (receiver_status == 1) {
                receiverStatusString = getString(R.string.todo_overtime_detail_sub_1_overtime_approve_status_1);
            } else if (receiver_status == 2) {
                receiverStatusString = getString(R.string.todo_overtime_detail_sub_1_overtime_approve_status_2);
            }

            tvSenderPin.setText(sender_pin);
            tvSenderName.setText(sender_name);
            tvOvertimeType.setText(type);
            tvOvertimeDate.setText(overtime_date);
            tvOvertimeTime.setText(overtimeTime);
            tvOvertimeNote.setText(note);
            tvReceiverPin.setText(receiver_pin);
            tvReceiverName.setText(receiver_name);
            tvReceiverStatus.setText(receiverStatusString);
            tvReceiverNote.setText(receiver_note);

            // Null, empty, "-" and "no-image.png" all count as no photo and show the bundled
            // avatar drawable instead of a network load.
            if (front_photo != null && !front_photo.isEmpty() && !front_photo.equals("-") && !front_photo.equals("no-image.png")) {
                PicassoTrustAll.getInstance(this)
                        .load(front_photo)
                        .into(imgFrontPhoto);
            } else {
                imgFrontPhoto.setImageResource(R.drawable.avatar_general);
            }
            if (additional_photo != null && !additional_photo.isEmpty() && !additional_photo.equals("-") && !additional_photo.equals("no-image.png")) {
                PicassoTrustAll.getInstance(this)
                        .load(additional_photo)
                        .into(imgAdditionalPhoto);
            } else {
                imgAdditionalPhoto.setImageResource(R.drawable.avatar_additional_photo);
            }

            // The decision card appears only when the record's action is "receiver" and its status
            // is 0; any other combination leaves it hidden from initComponent.
            if (action.equals("receiver")) {
                if (receiver_status == 0) {
                    isShowCardView(cvDecision, true);
                }
            }

            mFrontPhoto = front_photo;
            mAdditionalPhoto = additional_photo;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Both rows open the same full-image dialog with the stored URL, a hint label, and 1 for the
     * front photo or 2 for the additional one.
     */
    private void setupDetailPhoto() {
        lytFrontPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "lytFrontPhoto clicked");
                showDialogImageFullGlobalCustom(mFrontPhoto, getString(R.string.add_overtime_form_front_photo_hint), 1);
            }
        });
        lytAdditionalPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "lytAdditionalPhoto clicked");
                showDialogImageFullGlobalCustom(mAdditionalPhoto, getString(R.string.add_overtime_form_additional_photo_hint), 2);
            }
        });
    }

    /**
     * The confirm field is a click target that opens the choice dialog instead of taking typed
     * input.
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
     * Completing either slider runs validateSubmit; the argument passed is 1 or 0, while the
     * status that is sent comes from mConfirmOvertime, the choice made in the confirm dialog.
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
     * The toggle and hide buttons both pass bt_toggle_decision, so the same arrow view is rotated
     * whichever one is tapped.
     */
    private void setupToggleDecision() {
        bt_toggle_decision.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleSectionDecision(bt_toggle_decision);
            }
        });
        bt_hide_decision.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleSectionDecision(bt_toggle_decision);
            }
        });
    }

    /**
     * Same arrangement as the decision section: both buttons flip the arrow of bt_toggle_detail.
     */
    private void setupToggleDetail() {
        bt_toggle_detail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleSectionDetail(bt_toggle_detail);
            }
        });
        bt_hide_detail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleSectionDetail(bt_toggle_detail);
            }
        });
    }

    /**
     * values runs parallel to items, so the tapped index picks both label and code; e.g. tapping
     * the second item writes the decline hint into the field, sets mConfirmOvertime to 2, and
     * shows only the decline layout. The -1 means no item starts preselected.
     */
    private void showConfirmOvertimeDialog() {
        final Integer[] values = new Integer[]{1, 2};
        final String[] items = new String[]{getString(R.string.overtime_detail_approve_hint), getString(R.string.overtime_detail_decline_hint)};
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.overtime_detail_confirm_hint));
        builder.setSingleChoiceItems(items, -1, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                etConfirmOvertime.setText(items[item]);
                mConfirmOvertime = values[item];
                etConfirmOvertime.setError(null);
                etNote.setError(null);
                if (mConfirmOvertime == 1) {
                    isShowLinearLayout(lytConfirmOvertimeApprove, true);
                    isShowLinearLayout(lytConfirmOvertimeDecline, false);
                } else {
                    isShowLinearLayout(lytConfirmOvertimeApprove, false);
                    isShowLinearLayout(lytConfirmOvertimeDecline, true);
                }
                dialog.dismiss();
            }
        });
        builder.show();
    }

    /**
     * Resets both sliders so the user can slide again. IO_SER_99 goes to the base class's local
     * logout and does not dismiss the progress dialog here; every other code is turned into a
     * message by the application's getMessage lookup.
     */
    private void showError(String errorCode) {
        Log.d(TAG, "showError");
        btnSwipeApprove.resetSlider();
        btnSwipeDecline.resetSlider();
        if (errorCode.equals("IO_SER_99")) {
            baseAutoLogoutLocal(mPreferencesHelper);
        } else {
            ZalmedorApplication app = ZalmedorApplication.getInstance();
            AlerterHelper.showError(this, app.getMessage(errorCode));
            stopProgressDialog(this, progressDialog);
        }
    }

    /**
     * The response body is not read; the caller gets isAlert true and isRefresh true with
     * RESULT_OK.
     */
    private void showSuccessfulSubmit(JSONObject response) {
        Log.d(TAG, "showSuccessfulSubmit");
        Intent intent = new Intent();
        stopProgressDialog(this, progressDialog);
        intent.putExtra("isAlert", true);
        intent.putExtra("isRefresh", true);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    /**
     * Tools.toggleArrow decides the new state from the arrow view, and the section is expanded or
     * collapsed to match it.
     */
    private void toggleSectionDecision(View view) {
        boolean show = Tools.toggleArrow(view);
        if (show) {
            ViewAnimation.expand(lyt_expand_decision);
        } else {
            ViewAnimation.collapse(lyt_expand_decision);
        }
    }

    private void toggleSectionDetail(View view) {
        boolean show = Tools.toggleArrow(view);
        if (show) {
            ViewAnimation.expand(lyt_expand_detail);
        } else {
            ViewAnimation.collapse(lyt_expand_detail);
        }
    }

    /**
     * The note is the only required field; an empty note marks the field with an error, resets
     * both sliders and sends nothing, while a note of only spaces passes the isEmpty check.
     */
    private void validateSubmit(int status) {
        Log.d(TAG, "validateSubmit");
        boolean valid = true;
        String vNote = etNote.getText().toString();
        if (vNote.isEmpty()) {
            valid = false;
            etNote.setFocusable(true);
            etNote.setFocusableInTouchMode(true);
            etNote.setError(getString(R.string.validation_cant_empty));
        } else {
            etNote.setError(null);
        }

        //Success
        if (valid) {
            // A JSONException is only logged, and submission still goes ahead with whatever keys
            // were put before the failure.
            try {
                mDatas.put("company_id", mDataUser.getDataCompany().getCompanyId());
                mDatas.put("emp_id", mDataUser.getDataEmp().getEmpId());
                mDatas.put("emp_pin", mDataUser.getDataEmp().getEmpPin());
                mDatas.put("user_id", mDataUser.getUserId());
                mDatas.put("imei", mDataUser.getAppImei());
                // Latitude and longitude are the strings last stored by onConnected or
                // onLocationChanged, so they reflect the most recent fix received while the
                // activity was connected.
                mDatas.put("latitude", mPreferencesHelper.getLastLatitude());
                mDatas.put("longitude", mPreferencesHelper.getLastLongitude());
                mDatas.put("overtime_form_request_id", mData.getOvertimeFormRequestId());
                mDatas.put("type", mData.getOvertimeFormType());
                mDatas.put("status", mConfirmOvertime);
                mDatas.put("note", vNote);

            } catch (JSONException e) {
                e.printStackTrace();
            }
            // length() is the number of keys, not characters: 11 when every put succeeds with a
            // non-null value.
            Log.d(TAG, "data original length => " + mDatas.length());
            // The whole JSON text is passed through Fin.encodeData, and only the encoded form goes
            // into the request body.
            String finalDataEncrypt = Fin.encodeData(mDatas.toString());
            Log.d(TAG, "data encoded => length " + finalDataEncrypt.length());
            processSubmit(finalDataEncrypt);
        } else {
            btnSwipeApprove.resetSlider();
            btnSwipeDecline.resetSlider();
        }
    }

    /**
     * Pops fragments first; only with an empty back stack does it finish, with isAlert false and
     * isRefresh true, so the caller refreshes without showing an alert.
     */
    @Override
    public void onBackPressed() {
        int count = (getSupportFragmentManager().getBackStackEntryCount());
        if (count == 0) {
            Intent intent = new Intent();
            intent.putExtra("isAlert", false);
            intent.putExtra("isRefresh", true);
            setResult(Activity.RESULT_OK, intent);
            finish();
        } else {
            getSupportFragmentManager().popBackStack();
        }
    }

    // Location
    public boolean hasPermissions(Context context, String... permissions) {

        // Below API 23, or with a null context or array, no check runs and the method treats
        // permissions as granted. A missing permission returns false before buildGoogleApiClient,
        // so the client is built and connected here only on the true path.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && context != null && permissions != null) {
            for (String permission : permissions) {
                if (ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }

        buildGoogleApiClient();
        return true;
    }

    @Override
    public void onConnected(Bundle bundle) {
        // Only when both fine and coarse location are missing does it re-request the whole
        // permission array; otherwise either one is enough to continue.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, permissions, permissionRequestCode);
        } else {
            Log.d(TAG, "onConnected");
            // locationRequest is created only here, so onResume cannot start updates before the
            // first successful connection.
            locationRequest = new LocationRequest();
            locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
            locationRequest.setInterval(UPDATE_INTERVAL);
            locationRequest.setFastestInterval(FASTEST_INTERVAL);
            locationRequest.setSmallestDisplacement(DISPLACEMENT);

            // The last known fix may be null on a fresh device; preferences are then left as they
            // were until onLocationChanged delivers one.
            lastLocation = LocationServices.FusedLocationApi.getLastLocation(googleApiClient);
            if (lastLocation != null) {
                Double latitude = lastLocation.getLatitude();
                Double longitude = lastLocation.getLongitude();
                Log.d(TAG, "latitude => " + latitude);
                Log.d(TAG, "longitude => " + longitude);
                mPreferencesHelper.setLastLatitude(Double.toString(latitude));
                mPreferencesHelper.setLastLongitude(Double.toString(longitude));
            }
            // Guarded because the client could have been disconnected between the callback and
            // this call.
            if (googleApiClient != null && googleApiClient.isConnected()) {
                LocationServices.FusedLocationApi.requestLocationUpdates(googleApiClient, locationRequest, this);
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

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activityComponent().inject(this);
        setContentView(R.layout.activity_overtime_detail);

        // When hasPermissions returns true it has already built and connected the client, so the
        // null check further down skips building a second one; on false the request goes out and
        // the client is built after initComponent.
        if (!hasPermissions(this, permissions)) {
            ActivityCompat.requestPermissions(this, permissions, permissionRequestCode);
        }

        if (googleApiClient != null && googleApiClient.isConnected()) {
            LocationServices.FusedLocationApi.removeLocationUpdates(googleApiClient, this);
        }

        // Must run before initComponent: setupData reads mData and validateSubmit reads
        // mPreferencesHelper, both set here.
        initData();
        initToolbar();
        initComponent();
        if (googleApiClient == null) {
            buildGoogleApiClient();
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        this.lastLocation = location;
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
        switch (item.getItemId()) {
            // The toolbar Up arrow goes through onBackPressed, so it pops fragments and sets the
            // same result extras as the back key.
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

        // Stops updates while the activity is not in the foreground; onResume requests them again.
        if (googleApiClient != null && googleApiClient.isConnected()) {
            LocationServices.FusedLocationApi.removeLocationUpdates(googleApiClient, this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Needs locationRequest, which exists only after onConnected has run with a location
        // permission granted.
        if (googleApiClient != null && googleApiClient.isConnected() && locationRequest != null) {
            LocationServices.FusedLocationApi.requestLocationUpdates(googleApiClient, locationRequest, this);
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // Reconnects a client built earlier; the client is disconnected again in onStop.
        if (googleApiClient != null) {
            googleApiClient.connect();
        }
    }

    @Override
    public void onStop() {
        if (googleApiClient != null && googleApiClient.isConnected()) {
            googleApiClient.disconnect();
        }
        super.onStop();
    }

    /**
     * Each call replaces googleApiClient with a new instance registered to this activity and
     * starts connecting immediately; onConnected then sets up location updates.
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
