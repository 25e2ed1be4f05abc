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
import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.listener.OnTimeSelectChangeListener;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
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
 * Acts as its own listener for Play Services connection events, fused location updates, marker and
 * map taps, and the map-ready signal. Every one of these callbacks reads or writes the fields
 * declared below.
 */
public class TodoElearningActionActivity extends BaseActivity implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener, GoogleMap.OnMarkerClickListener, GoogleMap.OnMapClickListener, OnMapAndViewReadyListener.OnGlobalLayoutAndMapReadyListener {

    private static final String TAG = TodoElearningActionActivity.class.getSimpleName();

    /**
     * Intent extra key under which navigate stores the Serializable record; initData reads it back
     * from the same key.
     */
    public static String KEY_DATA = "KEY_DATA";

    /**
     * One progress dialog shared by both requests. It is shown before each post and stopped on
     * success or in showError, except when showError takes the auto-logout branch.
     */
    ProgressDialog progressDialog;

    private Toolbar toolbar;
    private AppBarLayout appBarLayout;
    private ActionBar actionBar;
    private TimePickerView pvTimeRange;
    private LinearLayout lytChangeElearningTime, lytNewElearningStartTimeEndTime, lytConfirmElearning, lytElearningNote,
            lytConfirmElearningApprove, lytConfirmElearningDecline,
            lytFrontPhoto, lytAdditionalPhoto, lytElearningDeclinedReason;
    private EditText etChangeElearningTime, etNewElearningStartTime, etNewElearningEndTime, etConfirmElearning, etElearningNote;
    private TextView tvEmpName, tvEmpPositionLocation, tvEmpPinNik, tvEmpGender, tvEmpEmail, tvEmpPhone, tvEmpWorkingPeriod,
            tvElearningType, tvElearningDate, tvElearningTime, tvElearningNote, tvCreatedAt, tvElearningApproveStatus, tvElearningDeclinedReason;
    private CircularImageView imgEmpPhoto, imgFrontPhoto, imgAdditionalPhoto;
    private SlideToActView btnSwipeApprove, btnSwipeDecline;
    private ImageButton bt_toggle_emp_detail, bt_toggle_elearning_detail, bt_toggle_elearning_decision, bt_elearning_attachment;
    private Button bt_hide_emp_detail, bt_hide_elearning_detail, bt_hide_elearning_decision;
    private View lyt_expand_emp_detail, lyt_expand_elearning_detail, lyt_expand_elearning_decision;
    private CardView cvElearningDecision;
    private RecyclerView mRecyclerViewDecisionReceiver;
    /**
     * Created anew from each check response, wrapping that response's receiver list.
     */
    private TodoDecisionReceiverAdapter mAdapterDecisionReceiver;

    private FragmentManager fragmentManager;
    /**
     * Reassigned on every dismissFragment call; each transaction is committed once and is never
     * reused.
     */
    private FragmentTransaction transaction;

    private PreferencesHelper mPreferencesHelper;

    /**
     * Set in initData from preferences through Fin.getDataUser. Both request payloads read
     * company, employee, user and IMEI values from it.
     */
    private DataUser mDataUser;
    /**
     * The record passed through the intent. Its sender, type, due-date and created-at values form
     * the key of both requests, and its receiver status gates the decision card.
     */
    private TodoRecordsData mData;
    private Bundle mBundle;
    /**
     * Read from the "source" extra in initData, which falls back to 1 when the extra is absent.
     */
    private int mSource;

    /**
     * Submit payload kept as a field, so each valid submit writes the same keys into this one
     * object before it is encoded.
     */
    private JSONObject mDatas = new JSONObject();

    private UiSettings mUiSettings;
    /**
     * Photo URLs from the check response, kept so the photo click handlers can open the full
     * image. Both are empty strings until a response has been handled.
     */
    private String mElearningFrontPhoto = "", mElearningAdditionalPhoto = "";

    /**
     * Null until onMapReady runs. setMapLocation treats null as the signal to queue the marker
     * rather than draw it.
     */
    private GoogleMap mMap = null;
    private Marker mSelectedMarker;
    private String[] mPendingMapLocation;

    Location lastLocation;
    GoogleApiClient googleApiClient;
    LocationRequest locationRequest;
    /**
     * Location request settings in milliseconds and metres (30 s update, 10 s fastest, 10 m
     * displacement). initData can only lower them from the remote config, never raise them.
     */
    private int UPDATE_INTERVAL = 30000;
    private int FASTEST_INTERVAL = 10000;
    private int DISPLACEMENT = 10;

    /**
     * Rebuilt on every setMapLocation call, so the bounds hold only the current marker.
     */
    LatLngBounds.Builder latLngBoundsBuilder;
    /**
     * Request code for the permission prompt in onCreate. onConnected passes the literal 1 for its
     * own prompt.
     */
    final int permissionRequestCode = 1;
    /**
     * The whole list is checked in hasPermissions and requested as one batch. Location access
     * itself is gated later in onConnected, by fine or coarse permission alone.
     */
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
     * Receiver list parsed by Gson from the check response and handed to the adapter. Each
     * response replaces the list rather than appending to it.
     */
    private List<TodoDecisionReceiverData> mTodoDecisionReceiverData = new ArrayList<>();

    /**
     * Choice codes from the dialogs: 0 means nothing chosen yet, 1 the first item (yes / approve),
     * 2 the second (no / decline). The time strings are "HH:mm", or empty when unset.
     */
    private int mChangeElearningDate = 0, mChangeElearningTime = 0;
    private String mNewElearningDate = "", mNewElearningStartTime = "", mNewElearningEndTime = "";
    private int mConfirmElearning = 0;

    /**
     * Flags from the response's optional data_approval block. A value of 1 makes the note
     * mandatory for that decision; the flags stay 0 while the block has never been present.
     */
    private int mApproveNoteRequired = 0, mDeclineNoteRequired = 0;

    public TodoElearningActionActivity() {
    }

    /**
     * Builds the lookup payload from the signed-in user, the last stored location and the key
     * fields of the passed record, then posts it to the receiver check endpoint. A reply with
     * success true fills the screen, and success false forwards its error_code to showError. A
     * reply missing those keys maps to IO_APK_2, and a network failure maps to IO_APK_1.
     */
    private void checkElearningData() {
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
            e.printStackTrace();
        }

        // The JSON text is passed through Fin.encodeData and sent as a raw string body rather than
        // as JSON; only its length is logged.
        String dataEncrypted = Fin.encodeData(jsonObject.toString());
        Log.d(TAG, "data encoded => length " + dataEncrypted.length());

        showProgressDialog(progressDialog);
        AndroidNetworking.post(Fin.ENDPOINT_API + "todo/check_elearning_data_as_receiver")
                .addStringBody(dataEncrypted)
                .setTag("checkElearningData")
                .setPriority(Priority.HIGH)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d(TAG, "response => " + response.toString());

                        try {
                            // Reads success first; error_code is read only when success is false,
                            // and a missing key in either case lands in the IO_APK_2 branch.
                            Boolean resultStatus = response.getBoolean("success");
                            if (resultStatus) {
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
                    public void onError(ANError anError) {
                        Log.d(TAG, "response error => " + anError.getResponse());
                        showError("IO_APK_1");
                    }
                });
    }

    /**
     * Pops each back-stack entry, then detaches the first fragment held by the manager, using the
     * dialog animations. Returns false without changing anything when there is no manager or no
     * fragment, and true otherwise. popBackStack only enqueues each pop, so the pops run
     * asynchronously rather than at this line.
     */
    private boolean dismissFragment() {
        if (fragmentManager == null) {
            return false;
        }

        List<Fragment> fragments = fragmentManager.getFragments();
        if (fragments == null || fragments.size() == 0) {
            return false;
        }

        for (int i = 0; i < fragmentManager.getBackStackEntryCount(); i++) {
            fragmentManager.popBackStack();
        }
        transaction = fragmentManager.beginTransaction();
        transaction.setCustomAnimations(R.anim.anim_dialog_in, R.anim.anim_dialog_out);
        // Only the fragment at index 0 is detached; any others the manager holds stay attached.
        transaction.detach(fragments.get(0)).commit();
        return true;
    }

    /**
     * Looks up every view, wires the listeners and sets the starting visibility. The views must be
     * found before the setup methods run, because each setup method attaches a listener to a field
     * assigned here.
     */
    private void initComponent() {
        DialogFactory dialogFactory = new DialogFactory();
        progressDialog = dialogFactory.createProgressDialog(this, getString(R.string.loading));

        bt_toggle_emp_detail = (ImageButton) findViewById(R.id.bt_toggle_emp_detail);
        bt_hide_emp_detail = (Button) findViewById(R.id.bt_hide_emp_detail);
        lyt_expand_emp_detail = (View) findViewById(R.id.lyt_expand_emp_detail);

        bt_toggle_elearning_detail = (ImageButton) findViewById(R.id.bt_toggle_elearning_detail);
        bt_hide_elearning_detail = (Button) findViewById(R.id.bt_hide_elearning_detail);
        lyt_expand_elearning_detail = (View) findViewById(R.id.lyt_expand_elearning_detail);

        bt_toggle_elearning_decision = (ImageButton) findViewById(R.id.bt_toggle_elearning_decision);
        bt_hide_elearning_decision = (Button) findViewById(R.id.bt_hide_elearning_decision);
        lyt_expand_elearning_decision = (View) findViewById(R.id.lyt_expand_elearning_decision);

        cvElearningDecision = (CardView) findViewById(R.id.cv_elearning_decision);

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
        lytElearningDeclinedReason = (LinearLayout) findViewById(R.id.lyt_elearning_declined_reason);

        tvElearningType = (TextView) findViewById(R.id.tv_elearning_type);
        tvElearningDate = (TextView) findViewById(R.id.tv_elearning_date);
        tvElearningTime = (TextView) findViewById(R.id.tv_elearning_time);
        tvElearningNote = (TextView) findViewById(R.id.tv_elearning_note);
        tvCreatedAt = (TextView) findViewById(R.id.tv_created_at);
        tvElearningApproveStatus = (TextView) findViewById(R.id.tv_elearning_approve_status);
        tvElearningDeclinedReason = (TextView) findViewById(R.id.tv_elearning_declined_reason);
        imgFrontPhoto = (CircularImageView) findViewById(R.id.img_front_photo);
        imgAdditionalPhoto = (CircularImageView) findViewById(R.id.img_additional_photo);

        // The ready-listener object is not kept. It receives the map fragment and this activity,
        // and the map reaches this class through onMapReady.
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        OnMapAndViewReadyListener onMapAndViewReadyListener = new OnMapAndViewReadyListener(mapFragment, this);

        mRecyclerViewDecisionReceiver = findViewById(R.id.rv_decision_receiver);
        mRecyclerViewDecisionReceiver.setLayoutManager(new LinearLayoutManager(this));
        // Fixed size lets the RecyclerView skip re-measuring itself when the adapter's contents
        // change.
        mRecyclerViewDecisionReceiver.setHasFixedSize(true);

        lytConfirmElearning = (LinearLayout) findViewById(R.id.lyt_confirm_elearning);
        lytElearningNote = (LinearLayout) findViewById(R.id.lyt_elearning_note);
        lytConfirmElearningApprove = (LinearLayout) findViewById(R.id.lyt_confirm_elearning_approve);
        lytConfirmElearningDecline = (LinearLayout) findViewById(R.id.lyt_confirm_elearning_decline);
        etConfirmElearning = (EditText) findViewById(R.id.et_confirm_elearning);
        etElearningNote = (EditText) findViewById(R.id.et_note);
        btnSwipeApprove = (SlideToActView) findViewById(R.id.btn_swipe_approve);
        btnSwipeDecline = (SlideToActView) findViewById(R.id.btn_swipe_decline);

        lytChangeElearningTime = (LinearLayout) findViewById(R.id.lyt_change_elearning_time);
        lytNewElearningStartTimeEndTime = (LinearLayout) findViewById(R.id.lyt_new_elearning_start_time_end_time);
        etChangeElearningTime = (EditText) findViewById(R.id.et_change_elearning_time);
        etNewElearningStartTime = (EditText) findViewById(R.id.et_new_elearning_start_time);
        etNewElearningEndTime = (EditText) findViewById(R.id.et_new_elearning_end_time);

        // Starting state: the decline reason, the decision card, the time-change fields, the note
        // and both swipe rows stay hidden until the response or the confirm dialog reveals them.
        isShowLinearLayout(lytElearningDeclinedReason, false);
        cvElearningDecision.setVisibility(View.GONE);
        isShowLinearLayout(lytChangeElearningTime, false);
        isShowLinearLayout(lytNewElearningStartTimeEndTime, false);
        isShowLinearLayout(lytElearningNote, false);
        isShowLinearLayout(lytConfirmElearningApprove, false);
        isShowLinearLayout(lytConfirmElearningDecline, false);

        setupToggleEmpDetail();
        setupToggleElearningDetail();
        setupToggleElearningDecision();
        setupElearningPhoto();
        setupEditTextChangeElearningTime();
        setupEditTextNewElearningTime();
        setupEditTextConfirmElearning();
        setupSlideToActViewButton();

        // All three sections start collapsed. The e-learning detail toggle then runs once, so that
        // section alone has its arrow and expand state changed at start.
        ViewAnimation.collapse(lyt_expand_emp_detail);
        ViewAnimation.collapse(lyt_expand_elearning_detail);
        ViewAnimation.collapse(lyt_expand_elearning_decision);

        toggleSectionElearningDetail(bt_toggle_elearning_detail);
    }

    /**
     * Reads the user, record and source from preferences and the intent, then lowers the location
     * intervals from the stored remote config. Everything runs inside one try, so a failure at any
     * step skips the rest. For example, a missing config key leaves all three defaults in place
     * while mData is already set.
     */
    private void initData() {
        try {
            mPreferencesHelper = new PreferencesHelper(getApplicationContext());
            mDataUser = Fin.getDataUser(mPreferencesHelper);

            mData = (TodoRecordsData) getIntent().getSerializableExtra(KEY_DATA);
            mBundle = getIntent().getExtras();
            mSource = mBundle.getInt("source", 1);

            JSONObject jsonObjectFrcConfig = new JSONObject(mPreferencesHelper.getFrcConfig());

            Log.d(TAG, "jsonObjectFrcConfig => " + jsonObjectFrcConfig);
            Log.d(TAG, "UPDATE_INTERVAL => " + UPDATE_INTERVAL);
            Log.d(TAG, "FASTEST_INTERVAL => " + FASTEST_INTERVAL);
            Log.d(TAG, "DISPLACEMENT => " + DISPLACEMENT);
            Log.d(TAG, "##############################");

            int intUpdateInterval = jsonObjectFrcConfig.getInt("location_request_update_interval");
            int intFastestInterval = jsonObjectFrcConfig.getInt("location_request_fastest_interval");
            int intDisplacement = jsonObjectFrcConfig.getInt("location_request_displacement");

            // The config can only lower each value, and the three are checked independently.
            // Example: a config interval of 15000 makes UPDATE_INTERVAL 15000, while 60000 leaves
            // it at 30000.
            if (intUpdateInterval < UPDATE_INTERVAL) {
                UPDATE_INTERVAL = intUpdateInterval;
            }
            if (intFastestInterval < FASTEST_INTERVAL) {
                FASTEST_INTERVAL = intFastestInterval;
            }
            if (intDisplacement < DISPLACEMENT) {
                DISPLACEMENT = intDisplacement;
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
     * Uses the layout's toolbar as the action bar with an up arrow. Pressing up goes through
     * onOptionsItemSelected to onBackPressed.
     */
    private void initToolbar() {
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setTitle(getString(R.string.todo_elearning_action_title));

        Tools.systemBarLolipop(this);
    }

    /**
     * Starts this screen for a result. The caller gets RESULT_OK with isAlert and isRefresh
     * extras, from either onBackPressed or a successful submit.
     */
    public static void navigate(Activity activity, TodoRecordsData data, int requestCode, int source) {
        Intent intent = new Intent(activity, TodoElearningActionActivity.class);

        intent.putExtra(KEY_DATA, data);
        intent.putExtra("source", source);

        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Posts the already encoded decision payload to the receiver store endpoint. Response handling
     * mirrors checkElearningData: success true finishes the screen through
     * showSuccessfulSubmitElearning. Any error goes through showError, which also resets both
     * sliders so the user can swipe again.
     */
    private void processSubmitElearning(String dataEncrypted) {
        Log.d(TAG, "processSubmitElearning");

        showProgressDialog(progressDialog);
        AndroidNetworking.post(Fin.ENDPOINT_API + "todo/store_elearning_data_as_receiver")
                .addStringBody(dataEncrypted)
                .setTag("processSubmitElearning")
                .setPriority(Priority.HIGH)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d(TAG, "response => " + response.toString());

                        try {
                            Boolean resultStatus = response.getBoolean("success");
                            if (resultStatus) {
                                showSuccessfulSubmitElearning(response);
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
     * Draws one marker at the sender's coordinates and fits the camera to it. If the map is not
     * ready yet, it only stores the arguments, and onMapReady calls back here later. The
     * coordinates arrive as strings, so a non-numeric value throws inside the try and leaves the
     * map cleared with no marker.
     */
    private void setMapLocation(String empName, String todoName, String latitude, String longitude) {
        if (mMap == null) {
            mPendingMapLocation = new String[]{empName, todoName, latitude, longitude};
            return;
        }
        try {
            if (mMap != null) {
                /** map exists */
                mMap.clear();
            }

            LatLng latLng = new LatLng(Double.parseDouble(latitude), Double.parseDouble(longitude));

            mMap.setOnMarkerClickListener(this);
            mMap.setOnMapClickListener(this);
            latLngBoundsBuilder = new LatLngBounds.Builder();
            mMap.addMarker(new MarkerOptions()
                    .position(latLng)
                    .icon(Tools.vectorToBitmap(this, R.drawable.ic_location, getResources().getColor(R.color.colorPrimary)))
                    .title(empName)
                    .snippet(todoName));

            latLngBoundsBuilder.include(latLng);
            LatLngBounds latLngBounds = latLngBoundsBuilder.build();

            // The bounds contain the single marker, and 50 is the padding in pixels kept around
            // it.
            mMap.moveCamera(CameraUpdateFactory.newLatLngBounds(latLngBounds, 50));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A click opens the yes/no time-change dialog. validateSubmit checks the chosen code, not the
     * field's text.
     */
    private void setupEditTextChangeElearningTime() {
        etChangeElearningTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "etChangeElearningTime clicked");

                showChangeElearningTimeDialog();
            }
        });
    }

    /**
     * A click opens the approve/decline dialog, which sets mConfirmElearning and resets every
     * later choice.
     */
    private void setupEditTextConfirmElearning() {
        etConfirmElearning.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "etConfirmElearning clicked");

                showConfirmElearningDialog();
            }
        });
    }

    /**
     * Both fields share the picker in showDialogTimeRange: column 0 writes the start time and
     * column 1 writes the end time.
     */
    private void setupEditTextNewElearningTime() {
        etNewElearningStartTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "etNewElearningStartTime clicked");

                showDialogTimeRange(0);
            }
        });

        etNewElearningEndTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "etNewElearningEndTime clicked");

                showDialogTimeRange(1);
            }
        });
    }

    /**
     * Each photo area opens the stored URL in a full-image dialog, passing 1 for the front photo
     * and 2 for the additional one. Until the check response arrives, the URL is still an empty
     * string.
     */
    private void setupElearningPhoto() {
        lytFrontPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "lytFrontPhoto clicked");

                showDialogImageFullGlobalCustom(mElearningFrontPhoto, getString(R.string.add_elearning_front_photo_hint), 1);
            }
        });

        lytAdditionalPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "lytAdditionalPhoto clicked");

                showDialogImageFullGlobalCustom(mElearningAdditionalPhoto, getString(R.string.add_elearning_additional_photo_hint), 2);
            }
        });
    }

    /**
     * Approve passes 1 and decline passes 0 to validateSubmit. The decision written into the
     * payload is mConfirmElearning, as chosen in the confirm dialog.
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
     * The arrow and the hide button both call the same toggle with the arrow view, so the arrow's
     * state stays in step whichever one is pressed.
     */
    private void setupToggleElearningDecision() {
        bt_toggle_elearning_decision.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleSectionElearningDecision(bt_toggle_elearning_decision);
            }
        });

        bt_hide_elearning_decision.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleSectionElearningDecision(bt_toggle_elearning_decision);
            }
        });
    }

    /**
     * Same pairing as the decision section: the arrow and the hide button both toggle through the
     * arrow view.
     */
    private void setupToggleElearningDetail() {
        bt_toggle_elearning_detail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleSectionElearningDetail(bt_toggle_elearning_detail);
            }
        });

        bt_hide_elearning_detail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleSectionElearningDetail(bt_toggle_elearning_detail);
            }
        });
    }

    /**
     * Same pairing for the employee section: both buttons toggle through the arrow view.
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
     * Single-choice dialog asking whether the time changes: item 0 maps to code 1 (yes) and item 1
     * to code 2 (no). Any pick clears the new start and end times and their errors, so an earlier
     * time cannot survive a switch. The time fields are shown only for code 1.
     */
    private void showChangeElearningTimeDialog() {
        String[] items = new String[]{
                getString(R.string.todo_elearning_action_sub_3_change_elearning_time_yes_hint),
                getString(R.string.todo_elearning_action_sub_3_change_elearning_time_no_hint)
        };

        Integer[] values = new Integer[]{
                1,
                2
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.todo_elearning_action_sub_3_change_elearning_time_hint));
        builder.setSingleChoiceItems(items, -1, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                etChangeElearningTime.setText((String) items[which]);
                mChangeElearningTime = values[which];
                mNewElearningStartTime = "";
                mNewElearningEndTime = "";
                etChangeElearningTime.setError(null);
                etNewElearningStartTime.setError(null);
                etNewElearningEndTime.setError(null);

                if (mChangeElearningTime == 1) {
                    isShowLinearLayout(lytNewElearningStartTimeEndTime, true);
                } else {
                    isShowLinearLayout(lytNewElearningStartTimeEndTime, false);
                }

                // The fields are reset with their hint text as plain text. Validation reads
                // mNewElearningStartTime and mNewElearningEndTime, not these texts.
                etNewElearningStartTime.setText(getString(R.string.todo_elearning_action_sub_3_new_elearning_start_time_hint));
                etNewElearningEndTime.setText(getString(R.string.todo_elearning_action_sub_3_new_elearning_end_time_hint));

                dialog.dismiss();
            }
        });
        builder.show();
    }

    /**
     * Single-choice dialog for the decision: item 0 gives code 1 (approve) and item 1 gives code 2
     * (decline). Each pick resets every time-change value and error. Approve then shows the
     * approve slider and the time-change question; decline shows the decline slider without it.
     * The note field is shown in both cases.
     */
    private void showConfirmElearningDialog() {
        String[] items = new String[]{
                getString(R.string.todo_elearning_action_sub_3_confirm_elearning_approve_hint),
                getString(R.string.todo_elearning_action_sub_3_confirm_elearning_decline_hint)
        };

        Integer[] values = new Integer[]{
                1,
                2
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.todo_elearning_action_sub_3_confirm_elearning_hint));
        builder.setSingleChoiceItems(items, -1, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                etConfirmElearning.setText((String) items[which]);
                mConfirmElearning = values[which];
                mChangeElearningDate = 0;
                mNewElearningDate = "";
                mChangeElearningTime = 0;
                mNewElearningStartTime = "";
                mNewElearningEndTime = "";
                etConfirmElearning.setError(null);
                etChangeElearningTime.setError(null);
                etNewElearningStartTime.setError(null);
                etNewElearningEndTime.setError(null);

                if (mConfirmElearning == 1) {
                    isShowLinearLayout(lytChangeElearningTime, true);
                    isShowLinearLayout(lytNewElearningStartTimeEndTime, false);
                    isShowLinearLayout(lytElearningNote, true);
                    isShowLinearLayout(lytConfirmElearningApprove, true);
                    isShowLinearLayout(lytConfirmElearningDecline, false);
                } else {
                    isShowLinearLayout(lytChangeElearningTime, false);
                    isShowLinearLayout(lytNewElearningStartTimeEndTime, false);
                    isShowLinearLayout(lytElearningNote, true);
                    isShowLinearLayout(lytConfirmElearningApprove, false);
                    isShowLinearLayout(lytConfirmElearningDecline, true);
                }

                etChangeElearningTime.setText(getString(R.string.todo_elearning_action_sub_3_change_elearning_time_hint));
                etNewElearningStartTime.setText(getString(R.string.todo_elearning_action_sub_3_new_elearning_start_time_hint));
                etNewElearningEndTime.setText(getString(R.string.todo_elearning_action_sub_3_new_elearning_end_time_hint));

                dialog.dismiss();
            }
        });
        builder.show();
    }

    /**
     * Builds a fresh bottom picker on each call and shows it. col 0 stores the start time; any
     * other value stores the end time. Example: picking 9 hours and 5 minutes puts "09:05" into
     * mNewElearningStartTime and into the start field.
     */
    private void showDialogTimeRange(int col) {
        pvTimeRange = new TimePickerBuilder(this, new OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {
                Log.i(TAG, " pvTimeRange onTimeSelect");
                Log.i(TAG, "pvTimeRange date => " + date);

                String timeFormatted = Tools.getFormattedDate(date, "HH:mm");

                if (col == 0) {
                    mNewElearningStartTime = timeFormatted;
                    etNewElearningStartTime.setText(mNewElearningStartTime);
                    etNewElearningStartTime.setError(null);
                } else {
                    mNewElearningEndTime = timeFormatted;
                    etNewElearningEndTime.setText(mNewElearningEndTime);
                    etNewElearningEndTime.setError(null);
                }
            }
        }).setTimeSelectChangeListener(new OnTimeSelectChangeListener() {
            @Override
            public void onTimeSelectChanged(Date date) {
                Log.i(TAG, "pvTimeRange onTimeSelectChanged");
            }
        }).setType(new boolean[]{false, false, false, true, true, false}).isDialog(true)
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

        // The dialog container is stretched to full width and pinned to the bottom with no side
        // margins before the window is styled.
        Dialog mDialog = pvTimeRange.getDialog();
        if (mDialog != null) {
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    Gravity.BOTTOM);

            params.leftMargin = 0;
            params.rightMargin = 0;
            pvTimeRange.getDialogContainerLayout().setLayoutParams(params);

            Window dialogWindow = mDialog.getWindow();
            if (dialogWindow != null) {
                dialogWindow.setWindowAnimations(R.style.picker_view_slide_anim);//修改动画样式
                dialogWindow.setGravity(Gravity.BOTTOM);//改成Bottom,底部显示
                dialogWindow.setDimAmount(0.3f);//设置遮罩透明度
            }
        }
        pvTimeRange.show();
    }

    /**
     * Shared failure path for both requests, and it resets both sliders so the swipe can be
     * retried. Code IO_SER_99 hands off to baseAutoLogoutLocal without stopping the dialog here.
     * Any other code is looked up as a message through the application, shown as an alert, and the
     * progress dialog is then stopped.
     */
    private void showError(String message) {
        Log.d(TAG, "showError");

        btnSwipeApprove.resetSlider();
        btnSwipeDecline.resetSlider();

        if (message.equals("IO_SER_99")) {
            baseAutoLogoutLocal(mPreferencesHelper);
        } else {
            AlerterHelper.showError(this, ZalmedorApplication.getInstance().getMessage(message));
            stopProgressDialog(this, progressDialog);
        }
    }

    /**
     * Fills every section from the response's data object. A missing key throws JSONException,
     * which is caught at the end and reported as IO_APK_2; fields already set by then keep their
     * new values.
     */
    private void showSuccessfulCheckElearningData(JSONObject response) {
        Log.d(TAG, "showSuccessfulCheckElearningData");

        stopProgressDialog(this, progressDialog);

        try {
            JSONObject jsonObject = response.getJSONObject("data");
            Log.d(TAG, "jsonObject => " + jsonObject);

            JSONObject objectDataEmp = jsonObject.getJSONObject("data_emp");
            String empPhoto = objectDataEmp.getString("emp_photo");
            String daEmpName = objectDataEmp.getString("emp_name");
            String daEmpPositionName = objectDataEmp.getString("position_name");
            String daEmpLocationName = objectDataEmp.getString("location_name");
            String daEmpPin = objectDataEmp.getString("emp_pin");
            String daEmpNik = objectDataEmp.getString("emp_nik");
            int daEmpGender = objectDataEmp.getInt("emp_gender");
            String daEmpEmail = objectDataEmp.getString("emp_email");
            String daEmpPhone = objectDataEmp.getString("emp_phone");
            String daJoinDate = objectDataEmp.getString("join_date");

            String joinDatePeriod = Tools.getJoinDatePeriod(this, daJoinDate);
            // Example: position "Staff" and location "Branch A" give "Staff, Branch A". The PIN
            // and NIK are joined the same way.
            String empPositionLocation = daEmpPositionName + ", " + daEmpLocationName;
            String empPinNik = daEmpPin + ", " + daEmpNik;

            // Gender code 1 is male and 2 is female; any other value shows the not-available
            // initial.
            String empGender = getString(R.string.not_available_initial);
            if (daEmpGender == 1) {
                empGender = getString(R.string.male);
            } else if (daEmpGender == 2) {
                empGender = getString(R.string.female);
            }

            tvEmpName.setText(daEmpName);
            tvEmpPositionLocation.setText(empPositionLocation);
            tvEmpPinNik.setText(empPinNik);
            tvEmpGender.setText(empGender);
            tvEmpEmail.setText(daEmpEmail);
            tvEmpPhone.setText(daEmpPhone);
            tvEmpWorkingPeriod.setText(joinDatePeriod);

            // Only a non-empty URL that is neither "-" nor "no-image.png" is loaded; otherwise a
            // bundled placeholder is used. The same test guards both e-learning photos below.
            if (empPhoto != null && !empPhoto.isEmpty() && !empPhoto.equals("-") && !empPhoto.equals("no-image.png")) {
                PicassoTrustAll
                        .getInstance(this)
                        .load(empPhoto)
                        .into(imgEmpPhoto);
            } else {
                imgEmpPhoto.setImageResource(R.drawable.avatar_general);
            }

            String daElearningFrontPhoto = jsonObject.getString("sender_front_photo");
            String daElearningAdditionalPhoto = jsonObject.getString("sender_additional_photo");
            String daTodoName = jsonObject.getString("todo_name");
            String daStartDate = jsonObject.getString("due_date");
            String daStartTime = jsonObject.getString("start_time");
            String daEndTime = jsonObject.getString("end_time");
            String daElearningNote = jsonObject.getString("sender_note");
            String daDeclinedReason = jsonObject.getString("receiver_note");
            String daElearningLatitude = jsonObject.getString("sender_lat");
            String daElearningLongitude = jsonObject.getString("sender_lng");
            int daApproveStatus = jsonObject.getInt("approve_status");
            String daCreatedAt = jsonObject.getString("created_at");

            DateTime elearningDate = DateTime.parse(daStartDate);
            String formattedElearningDate = elearningDate.toString("dd MMM yyyy");
            // Keeps the first five characters of each time. Example: start "08:30:00" and end
            // "10:00:00" give "08:30 - 10:00".
            String elearningTimeRange = daStartTime.substring(0, 5) + " - " + daEndTime.substring(0, 5);

            // created_at is converted to local date-time using the given pattern, turned back into
            // a string and parsed again by Joda, so it can be reformatted as "dd MMM yyyy HH:mm".
            daCreatedAt = Tools.convertDateTimeToLocalDateTime(daCreatedAt, "yyyy-MM-dd HH:mm:ss").toString();
            DateTime createdAt = DateTime.parse(daCreatedAt.toString());
            String formattedCreatedAt = createdAt.toString("dd MMM yyyy HH:mm");

            // Status 0, 1 and 2 each map to their own label, and an unknown status shows "-". Only
            // status 2 reveals the declined-reason row.
            String elearningApproveStatus = "-";
            if (daApproveStatus == 0) {
                elearningApproveStatus = getString(R.string.todo_elearning_action_sub_2_elearning_approve_status_0);
            } else if (daApproveStatus == 1) {
                elearningApproveStatus = getString(R.string.todo_elearning_action_sub_2_elearning_approve_status_1);
            } else if (daApproveStatus == 2) {
                elearningApproveStatus = getString(R.string.todo_elearning_action_sub_2_elearning_approve_status_2);

                isShowLinearLayout(lytElearningDeclinedReason, true);
            }

            tvElearningType.setText(daTodoName);
            tvElearningDate.setText(formattedElearningDate);
            tvElearningTime.setText(elearningTimeRange);
            tvElearningNote.setText(daElearningNote);
            tvCreatedAt.setText(formattedCreatedAt);
            tvElearningApproveStatus.setText(elearningApproveStatus);
            tvElearningDeclinedReason.setText(daDeclinedReason);

            if (daElearningFrontPhoto != null && !daElearningFrontPhoto.isEmpty() && !daElearningFrontPhoto.equals("-") && !daElearningFrontPhoto.equals("no-image.png")) {
                PicassoTrustAll
                        .getInstance(this)
                        .load(daElearningFrontPhoto)
                        .into(imgFrontPhoto);
            } else {
                imgFrontPhoto.setImageResource(R.drawable.avatar_general);
            }

            if (daElearningAdditionalPhoto != null && !daElearningAdditionalPhoto.isEmpty() && !daElearningAdditionalPhoto.equals("-") && !daElearningAdditionalPhoto.equals("no-image.png")) {
                PicassoTrustAll
                        .getInstance(this)
                        .load(daElearningAdditionalPhoto)
                        .into(imgAdditionalPhoto);
            } else {
                imgAdditionalPhoto.setImageResource(R.drawable.avatar_additional_photo);
            }

            // Stored after loading, so the photo click handlers open the raw response value,
            // including "-" or an empty string when there is no photo.
            mElearningFrontPhoto = daElearningFrontPhoto;
            mElearningAdditionalPhoto = daElearningAdditionalPhoto;

            // The map may not be ready yet; in that case setMapLocation queues this call for
            // onMapReady.
            setMapLocation(daEmpName, daTodoName, daElearningLatitude, daElearningLongitude);

            // data_approval is optional. When it is absent, the note flags keep their earlier
            // values, which are 0 on the first response.
            if (jsonObject.has("data_approval")) {
                JSONObject objectDataApproval = jsonObject.getJSONObject("data_approval");

                mApproveNoteRequired = objectDataApproval.getInt("approve_note_required");
                mDeclineNoteRequired = objectDataApproval.getInt("decline_note_required");
            }

            JSONArray arrayDataReceiver = jsonObject.getJSONArray("data_receiver");

            Gson gson = new Gson();
            Type listType = new TypeToken<List<TodoDecisionReceiverData>>() {
            }.getType();

            // The JSON array is turned back into text so Gson can map it to the typed receiver
            // list.
            mTodoDecisionReceiverData = gson.fromJson(arrayDataReceiver.toString(), listType);
            mAdapterDecisionReceiver = new TodoDecisionReceiverAdapter(this, mTodoDecisionReceiverData);
            mRecyclerViewDecisionReceiver.setAdapter(mAdapterDecisionReceiver);

            // An empty list hides the RecyclerView. The view is never made visible again here,
            // because a new response only sets a fresh adapter.
            if (mTodoDecisionReceiverData.size() == 0) {
                mRecyclerViewDecisionReceiver.setVisibility(View.GONE);
            }

            // The decision card opens only when the record is still pending (status 0) and the
            // passed record's receiver status is below 2; otherwise the screen stays read-only.
            if (daApproveStatus == 0 && mData.getReceiverStatus() < 2) {
                cvElearningDecision.setVisibility(View.VISIBLE);
            }
        } catch (JSONException e) {
            e.printStackTrace();

            showError("IO_APK_2");
        }
    }

    /**
     * Ends the screen with RESULT_OK, isAlert true and isRefresh true. It differs from a back
     * press only in the isAlert value.
     */
    private void showSuccessfulSubmitElearning(JSONObject response) {
        Log.d(TAG, "showSuccessfulSubmitElearning");

        stopProgressDialog(this, progressDialog);

        Intent intent = new Intent();
        intent.putExtra("isAlert", true);
        intent.putExtra("isRefresh", true);
        setResult(RESULT_OK, intent);

        finish();
    }

    /**
     * Tools.toggleArrow works out the new state from the arrow view: true expands the section and
     * false collapses it. The detail and employee toggles below follow the same pattern.
     */
    private void toggleSectionElearningDecision(View view) {
        boolean show = Tools.toggleArrow(view);
        if (show) {
            ViewAnimation.expand(lyt_expand_elearning_decision);
        } else {
            ViewAnimation.collapse(lyt_expand_elearning_decision);
        }
    }

    private void toggleSectionElearningDetail(View view) {
        boolean show = Tools.toggleArrow(view);
        if (show) {
            ViewAnimation.expand(lyt_expand_elearning_detail);
        } else {
            ViewAnimation.collapse(lyt_expand_elearning_detail);
        }
    }

    private void toggleSectionEmpDetail(View view) {
        boolean show = Tools.toggleArrow(view);
        if (show) {
            ViewAnimation.expand(lyt_expand_emp_detail);
        } else {
            ViewAnimation.collapse(lyt_expand_emp_detail);
        }
    }

    /**
     * Checks the dialog choices before building the submit payload. For approve (code 1), the
     * time-change answer must be set, a yes answer needs both new times, and the note is required
     * when mApproveNoteRequired is 1. For decline (code 2), only the note rule applies, driven by
     * mDeclineNoteRequired. Example: approve with yes and an empty end time marks the end field,
     * resets both sliders and returns without sending.
     */
    private void validateSubmit(int approveStatus) {
        Log.d(TAG, "validateSubmit");

        String elearningNote = etElearningNote.getText().toString();
        boolean valid = true;

        if (mConfirmElearning == 1) {
            if (mChangeElearningTime == 0) {
                // Each failing field is made focusable before its error is set. Every check runs
                // rather than stopping at the first failure, so several fields can be marked at
                // once.
                etChangeElearningTime.setFocusable(true);
                etChangeElearningTime.setFocusableInTouchMode(true);
                etChangeElearningTime.setError(getString(R.string.validation_cant_empty));
                valid = false;
            } else {
                etChangeElearningTime.setError(null);
            }

            if (mChangeElearningTime == 1) {
                if (mNewElearningStartTime.isEmpty()) {
                    etNewElearningStartTime.setFocusable(true);
                    etNewElearningStartTime.setFocusableInTouchMode(true);
                    etNewElearningStartTime.setError(getString(R.string.validation_cant_empty));
                    valid = false;
                } else {
                    etNewElearningStartTime.setError(null);
                }

                if (mNewElearningEndTime.isEmpty()) {
                    etNewElearningEndTime.setFocusable(true);
                    etNewElearningEndTime.setFocusableInTouchMode(true);
                    etNewElearningEndTime.setError(getString(R.string.validation_cant_empty));
                    valid = false;
                } else {
                    etNewElearningEndTime.setError(null);
                }
            }

            if (mApproveNoteRequired == 1) {
                if (elearningNote.isEmpty()) {
                    etElearningNote.setFocusable(true);
                    etElearningNote.setFocusableInTouchMode(true);
                    etElearningNote.setError(getString(R.string.validation_cant_empty));
                    valid = false;
                } else {
                    etElearningNote.setError(null);
                }
            }
        } else if (mConfirmElearning == 2) {
            if (mDeclineNoteRequired == 1) {
                if (elearningNote.isEmpty()) {
                    etElearningNote.setFocusable(true);
                    etElearningNote.setFocusableInTouchMode(true);
                    etElearningNote.setError(getString(R.string.validation_cant_empty));
                    valid = false;
                } else {
                    etElearningNote.setError(null);
                }
            }
        }

        // Each valid submit overwrites the same keys on the mDatas field. A failed put is only
        // logged, and the request still goes out.
        if (valid) {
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
                mDatas.put("confirm_elearning", mConfirmElearning);
                mDatas.put("change_time", mChangeElearningTime);
                mDatas.put("new_start_time", mNewElearningStartTime);
                mDatas.put("new_end_time", mNewElearningEndTime);
                mDatas.put("note", elearningNote);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            // The sliders are reset only on failure, so the user can swipe again after correcting
            // the fields.
            btnSwipeApprove.resetSlider();
            btnSwipeDecline.resetSlider();

            return;
        }

        // Encoded the same way as the check request and sent as a string body.
        String dataEncrypted = Fin.encodeData(mDatas.toString());
        Log.d(TAG, "data encoded => length " + dataEncrypted.length());

        processSubmitElearning(dataEncrypted);
    }

    /* Location service */
    protected synchronized void buildGoogleApiClient() {
        // Builds a Play Services client for the fused location API, with this activity handling
        // both connection callbacks, and connects at once. onConnected follows asynchronously.
        googleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API).build();
        googleApiClient.connect();
    }

    /**
     * Returns false at the first permission not granted on Android 6 and later. Below Android 6,
     * or when the context or the list is null, no check is made. A true result also builds and
     * connects the location client, so onCreate then skips its own build.
     */
    public boolean hasPermissions(Context context, String... in) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && context != null && in != null) {
            for (String permission : in) {
                if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }

        buildGoogleApiClient();
        return true;
    }

    /**
     * Leaves with RESULT_OK, isAlert false and isRefresh true, so the caller refreshes even when
     * nothing was submitted.
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        intent.putExtra("isAlert", false);
        intent.putExtra("isRefresh", true);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Runs once the client is connected. If neither fine nor coarse location is granted, it asks
     * again for the full permission list. Otherwise it builds the high-accuracy request from the
     * possibly lowered intervals, stores the last known fix and starts updates. locationRequest is
     * assigned only here, which is why onResume checks it for null.
     */
    @Override
    public void onConnected(Bundle arg0) {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, requiredPermissions, 1);
        } else {
            Log.d(TAG, "onConnected");

            locationRequest = new LocationRequest();
            locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
            locationRequest.setInterval(UPDATE_INTERVAL);
            locationRequest.setFastestInterval(FASTEST_INTERVAL);
            locationRequest.setSmallestDisplacement(DISPLACEMENT);

            // The last known fix can be null, for example before any fix exists; the stored
            // coordinates are then left unchanged.
            lastLocation = LocationServices.FusedLocationApi.getLastLocation(googleApiClient);
            if (lastLocation != null) {
                Double latitude = lastLocation.getLatitude();
                Double longitude = lastLocation.getLongitude();

                Log.d(TAG, "latitude => " + latitude);
                Log.d(TAG, "longitude => " + longitude);

                // Stored as strings. The check and submit payloads read these back as latitude and
                // longitude.
                mPreferencesHelper.setLastLatitude(Double.toString(latitude));
                mPreferencesHelper.setLastLongitude(Double.toString(longitude));
            }

            if (googleApiClient != null && googleApiClient.isConnected()) {
                LocationServices.FusedLocationApi.requestLocationUpdates(googleApiClient, locationRequest, this);
            }
        }
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult result) {
        Log.d(TAG, "onConnectionSuspended");
    }

    @Override
    public void onConnectionSuspended(int i) {
        Log.d(TAG, "onConnectionSuspended");
    }

    /**
     * The order matters. The permission check comes first and may already build the client.
     * initData must run before initComponent and before onConnected reads the intervals and the
     * preferences helper. checkElearningData runs last because it reads mDataUser, mData and the
     * views.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        {
            activityComponent().inject(this);
            setContentView(R.layout.activity_todo_elearning_action);

            if (!hasPermissions(this, requiredPermissions)) {
                ActivityCompat.requestPermissions(this, requiredPermissions, permissionRequestCode);
            }

            if (googleApiClient != null && googleApiClient.isConnected()) {
                LocationServices.FusedLocationApi.removeLocationUpdates(googleApiClient, this);
            }

            initData();
            initToolbar();
            initComponent();

            // Builds the client only when hasPermissions did not already do so.
            if (googleApiClient == null) {
                buildGoogleApiClient();
            }
            checkElearningData();
        }
    }

    /**
     * Each fix overwrites the stored coordinates; null fixes are ignored.
     */
    @Override
    public void onLocationChanged(Location location) {
        lastLocation = location;
        if (location != null) {
            Double latitude = location.getLatitude();
            Double longitude = lastLocation.getLongitude();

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
    public void onMapClick(LatLng point) {
        mSelectedMarker = null;
    }

    /**
     * Stores the map and enables the zoom buttons, then replays any marker that arrived before the
     * map was ready.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        mUiSettings = mMap.getUiSettings();
        mUiSettings.setZoomControlsEnabled(true);

        if (mPendingMapLocation != null) {
            // The pending field is cleared before the replay, so the call cannot queue the same
            // values again.
            String[] pending = mPendingMapLocation;
            mPendingMapLocation = null;
            setMapLocation(pending[0], pending[1], pending[2], pending[3]);
        }
    }

    /**
     * A first tap on a marker selects it and returns false, letting the map run its default
     * behaviour (info window and camera move). Tapping the selected marker again clears the
     * selection and returns true, which consumes the tap.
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
     * Only the toolbar up button is handled. It is routed through onBackPressed so it returns the
     * same result as a back press.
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
     * Updates stop while the screen is paused and restart in onResume; the client itself stays
     * connected until onStop.
     */
    @Override
    protected void onPause() {
        super.onPause();

        if (googleApiClient != null && googleApiClient.isConnected()) {
            LocationServices.FusedLocationApi.removeLocationUpdates(googleApiClient, this);
        }
    }

    /**
     * locationRequest stays null until onConnected has run, so a resume before connection requests
     * nothing; onConnected starts the updates itself in that case.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (googleApiClient != null && googleApiClient.isConnected() && locationRequest != null) {
            LocationServices.FusedLocationApi.requestLocationUpdates(googleApiClient, locationRequest, this);
        }
    }

    /**
     * Connects the client on each start once it has been built, pairing with the disconnect in
     * onStop.
     */
    @Override
    public void onStart() {
        super.onStart();

        if (googleApiClient != null) {
            googleApiClient.connect();
        }
    }

    /**
     * Disconnects only when connected, and does so before super.onStop runs.
     */
    @Override
    public void onStop() {
        if (googleApiClient != null && googleApiClient.isConnected()) {
            googleApiClient.disconnect();
        }
        super.onStop();
    }
}
