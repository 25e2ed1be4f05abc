/*
 * Runs a screen that moves a spot record from the employee now using it to another employee the
 * user picks. onCreate reads the intent extras and stored settings, binds the views and starts a
 * chain of requests. check_data runs first; on success the decision card and map marker are shown
 * and the candidate list is fetched from target_employee. The user picks a candidate in a dialog,
 * which sets mEmpPin, and completing the slider sends store_transfer and finishes with RESULT_OK.
 * Meanwhile a GoogleApiClient receives fused location updates and writes the latest latitude and
 * longitude to PreferencesHelper, and every request body reads them from there.
 */
package com.zalmedor.io.ui.modules.myspot;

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
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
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
import com.zalmedor.io.data.model.SpotRecordsData;
import com.zalmedor.io.data.model.TargetEmployeeData;
import com.zalmedor.io.ui.base.BaseActivity;
import com.zalmedor.io.ui.fragment.FragmentDialogTargetEmployee;
import com.zalmedor.io.util.AlerterHelper;
import com.zalmedor.io.util.DialogFactory;
import com.zalmedor.io.util.Fin;
import com.zalmedor.io.util.OnMapAndViewReadyListener;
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
import com.ncorti.slidetoact.SlideToActView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the listener for the GoogleApiClient connection, fused location updates, marker and
 * map clicks, and map readiness. OnMapAndViewReadyListener delivers map readiness once both the
 * map and the layout are ready.
 */
public class MySpotTransferActivity extends BaseActivity implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener, GoogleMap.OnMarkerClickListener, GoogleMap.OnMapClickListener, OnMapAndViewReadyListener.OnGlobalLayoutAndMapReadyListener {

    private static final String TAG = MySpotTransferActivity.class.getSimpleName();
    /**
     * Extra key under which navigate stores the Serializable SpotRecordsData. initData reads it
     * back as mData.
     */
    public static String KEY_DATA = "KEY_DATA";
    private AppBarLayout appBarLayout;
    private Toolbar toolbar;
    private ActionBar actionBar;
    private PreferencesHelper mPreferencesHelper;
    private Bundle mBundle;
    /**
     * Created in initComponent and shown before each request. Success handlers stop it, and so
     * does showError, except for the logout code.
     */
    ProgressDialog progressDialog;
    private SpotRecordsData mData;
    private DataUser mDataUser;
    /* view komponen */
    private CardView cvDecision;
    private CardView cvDetail;
    private ImageButton bt_toggle_location_detail;
    private Button bt_hide_location_detail;
    private View lyt_expand_location_detail;
    private ImageButton bt_toggle_location_decision;
    private Button bt_hide_location_decision;
    private View lyt_expand_location_decision;
    private SlideToActView btnSwipeApprove;
    /* komponen layout detail lokasi */
    private TextView tvCurrentEmployee;
    private TextView tvLocationName;
    private TextView tvLocationAddress;
    /* komponen layout mengambil keputusan */
    private RecyclerView mRecyclerViewDecisionReceiver;
    /**
     * Opens the picker when clicked rather than taking typed input. It shows the chosen
     * candidate's name with pin, and validateSubmit marks it with an error while nothing is
     * chosen.
     */
    private EditText etTargetEmployee; /* employee yg akan dituju spot */
    GoogleApiClient googleApiClient;
    LocationRequest locationRequest;
    /**
     * Track's the user's current location.
     */
    private int UPDATE_INTERVAL = 30000;  /* 30 secs  (dari bckend) */
    private int FASTEST_INTERVAL = 10000; /* 10 secs  (dari bckend) */
    private int DISPLACEMENT = 10;        /* 10 meters (dari bckend) */
    Location lastLocation;

    /**
     * Kept as a field and reused on every submit. Each put overwrites the same keys, so a retry
     * replaces the earlier values.
     */
    private JSONObject mDatas = new JSONObject();
    /**
     * Stays empty until a candidate is chosen in the picker. validateSubmit refuses to submit
     * while it is empty and otherwise sends it as spot_used_by.
     */
    private String mEmpPin = ""; /* emp pin yg akan dituju spot */
    private int mSource;
    /**
     * Stays empty until the target_employee response arrives, then is replaced wholesale by the
     * Gson result. The target employee field warns instead of opening the picker while it is
     * empty.
     */
    private List<TargetEmployeeData> mTargetEmployeeData = new ArrayList<>();
    private TargetEmployeeData mTargetEmployeeDataChoosed = new TargetEmployeeData();
    private FragmentTransaction transaction;
    /**
     * Stays null until showDialogEmployee first runs. dismissFragment returns false in that case.
     */
    private FragmentManager fragmentManager;

    /* google maps */
    private UiSettings mUiSettings;
    /**
     * The marker clicked last, used by onMarkerClick so that a second click on the same marker is
     * told apart from a first one.
     */
    private Marker mSelectedMarker;
    LatLngBounds.Builder boundsBuilder;
    /**
     * Stays null until onMapReady stores the map instance.
     */
    private GoogleMap mMap = null;

    /* permission */
    final int permissionRequestCode = 1;
    /**
     * Requested together with request code 1, in onCreate when any of them is missing and in
     * onConnected when both location permissions are missing.
     */
    final String[] permissions = {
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
     * Starts this screen for a result and passes the spot under KEY_DATA and the source under
     * "source". The caller gets RESULT_OK either way, with isAlert true after a stored transfer or
     * false after backing out, and isRefresh true in both cases.
     */
    public static void navigate(Activity activity, SpotRecordsData data, int request_code, int source) {
        Intent intent = new Intent(activity, MySpotTransferActivity.class);
        intent.putExtra(KEY_DATA, data);
        intent.putExtra("source", source);
        activity.startActivityForResult(intent, request_code);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Injection has to run before anything reads injected members, so it comes first, before
        // the layout is set.
        activityComponent().inject(this);
        setContentView(R.layout.activity_my_spot_transfer);

        // hasPermissions also calls connectGoogleApi when every permission is granted, so a client
        // may already exist before the explicit call below.
        if (!hasPermissions(this, permissions))
            ActivityCompat.requestPermissions(this, permissions, permissionRequestCode);


        if (googleApiClient != null && googleApiClient.isConnected())
            LocationServices.FusedLocationApi.removeLocationUpdates(googleApiClient, this);

        // initData must run before initComponent, because initComponent ends with checkData, which
        // reads mDataUser, mData and mPreferencesHelper.
        initData();
        initToolbar();
        initComponent();

        // Disconnects any client built by hasPermissions above and connects a fresh one, so only
        // one client is live.
        connectGoogleApi();

    }

    @Override
    public void onStart() {
        super.onStart();

        // Reconnects after onStop has disconnected. onConnected then rebuilds the location request
        // and registers updates again.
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


    @Override
    protected void onPause() {
        super.onPause();
        // Stops location updates while the screen is paused. onResume registers them again.
        if (googleApiClient != null && googleApiClient.isConnected()) {

            LocationServices.FusedLocationApi.removeLocationUpdates(googleApiClient, this);

        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // locationRequest stays null until onConnected has run with location permission granted.
        // Before that, registration is left to onConnected itself.
        if (googleApiClient != null && googleApiClient.isConnected() && locationRequest != null) {
            LocationServices.FusedLocationApi.requestLocationUpdates(googleApiClient, locationRequest, this);
        }
    }

    /**
     * Sends the user's identity, the last stored position and the spot's location id and current
     * user to my_spot/check_data, after encoding the JSON with Fin.encodeData. A JSONException
     * while building is only printed, and the request is still sent with whatever keys were
     * already added.
     */
    private void checkData() {

        Log.d(TAG, "checkData");

        JSONObject data = new JSONObject();

        try {

            data.put("company_id", mDataUser.getDataCompany().getCompanyId());
            data.put("emp_id", mDataUser.getDataEmp().getEmpId());
            data.put("emp_pin", mDataUser.getDataEmp().getEmpPin());
            data.put("user_id", mDataUser.getUserId());
            data.put("imei", mDataUser.getAppImei());
            data.put("latitude", mPreferencesHelper.getLastLatitude());
            data.put("longitude", mPreferencesHelper.getLastLongitude());
            data.put("spot_location_id", mData.getLocationId());
            data.put("spot_used_by", mData.getSpotUsedBy());

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // JSONObject.length counts keys, not characters. A complete build logs 9.
        Log.d(TAG, "data original length => " + data.length());

        String encodeData = Fin.encodeData(data.toString());

        Log.d(TAG, "data encoded => length " + encodeData.length());

        showProgressDialog(progressDialog);

        AndroidNetworking.post(Fin.ENDPOINT_API + "my_spot/check_data")
                .addStringBody(encodeData)
                .setTag("checkData")
                .setPriority(Priority.HIGH)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {

                        Log.d(TAG, "response => " + response.toString());

                        try {
                            // getBoolean throws when "success" is missing or not a boolean. That
                            // lands in the catch and reports IO_APK_2, while transport failures
                            // report IO_APK_1 in onError.
                            if (Boolean.valueOf(response.getBoolean("success"))) {

                                showSuccessfulCheckData(response);

                            } else {
                                String error_code = response.getString("error_code");
                                showError(error_code);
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
     * Closes the picker dialog and returns whether there was anything to close. It returns false
     * before showDialogEmployee has set the manager, or when the manager holds no fragments.
     */
    private boolean dismissFragment() {

        /* cek apakah fragment manager sudah ada */
        if (fragmentManager == null)
            return false;

        /* cek apakah ada fragment */
        List<Fragment> fragmentList = fragmentManager.getFragments();
        // The list is captured before the pops below, so the fragment detached at the end is the
        // last entry as it stood at this point.
        if (fragmentList == null || fragmentList.size() == 0)
            return false;

        /* pop semua entry di backstack */
        for (int i = 0; i < fragmentManager.getBackStackEntryCount(); ++i) {
            fragmentManager.popBackStack();
        }

        /* detach fragment terakhir (picker) dengan animasi dialog */
        transaction = fragmentManager.beginTransaction();
        transaction.setCustomAnimations(R.anim.anim_dialog_in, R.anim.anim_dialog_out);
        transaction.detach(fragmentList.get(fragmentList.size() - 1)).commit();

        return true;
    }

    /**
     * Creates the progress dialog and binds the views, then wires the map, the toggles, the picker
     * and the slider. It finishes by starting the check_data request.
     */
    private void initComponent() {

        DialogFactory dialogFactory = new DialogFactory();
        progressDialog = dialogFactory.createProgressDialog(this, getString(R.string.loading));

        /* card view */
        cvDetail = findViewById(R.id.cv_detail);
        cvDecision = findViewById(R.id.cv_decision);

        bt_toggle_location_detail = findViewById(R.id.bt_toggle_location_detail);
        bt_hide_location_detail = findViewById(R.id.bt_hide_location_detail);
        lyt_expand_location_detail = findViewById(R.id.lyt_expand_location_detail);

        bt_toggle_location_decision = findViewById(R.id.bt_toggle_location_decision);
        bt_hide_location_decision = findViewById(R.id.bt_hide_location_decision);
        lyt_expand_location_decision = findViewById(R.id.lyt_expand_location_decision);

        btnSwipeApprove = findViewById(R.id.btn_swipe_approve);

        /* detail */
        tvCurrentEmployee = findViewById(R.id.tv_curret_employee);
        tvLocationName = findViewById(R.id.tv_location_name);
        tvLocationAddress = findViewById(R.id.tv_location_address);

        etTargetEmployee = findViewById(R.id.et_target_employee);

        // initialize a SupportMapFragment instance
        SupportMapFragment supportMapFragment = (SupportMapFragment)
                getSupportFragmentManager().findFragmentById(R.id.map);

        // create an instance for GlobalLayoutListener and implement methods
        new OnMapAndViewReadyListener(supportMapFragment, this);

        setupToggleLocationDetail(); /* toggle location detail */
        setupToggleLocationDecision(); /* toggle location decision */
        setupEditTextEmployee(); /* setup edit text employee */
        setupSlideToActViewButton();

        // The decision card stays hidden until check_data succeeds, and showSuccessfulCheckData
        // then shows it.
        isShowCardView(cvDecision, false);

        // Both sections start collapsed. The toggle below then flips the detail arrow, and the
        // detail section expands when toggleArrow reports it as shown.
        ViewAnimation.collapse(lyt_expand_location_detail); /* defaultnya terlihat */
        ViewAnimation.collapse(lyt_expand_location_decision); /* defaultnya sembunyi */
        toggleSectionLocationDetail(bt_toggle_location_detail);

        checkData(); /* request to backend */

    }

    /**
     * Loads the user from preferences and the spot and source from the intent, then may lower the
     * location settings. Everything runs inside one try, so an exception at any step leaves the
     * later fields at their defaults and is only printed.
     */
    private void initData() {
        try {
            mPreferencesHelper = new PreferencesHelper(getApplicationContext());

            /*
             * [x] ambil constanta frc config yang tersimpan di preferences.
             * [x] update value UPDATE_INTERVAL, FASTEST_INTERVAL, DISPLACEMENT
             * */

            mDataUser = Fin.getDataUser(mPreferencesHelper);
            mData = (SpotRecordsData) getIntent().getSerializableExtra(KEY_DATA);
            mBundle = getIntent().getExtras();
            // When the intent carries no "source", mSource defaults to 1.
            mSource = mBundle.getInt("source", 1);
            // The stored config must be a JSON object with all three location keys. Otherwise the
            // parse or getInt throws, and the rest of this block is skipped.
            JSONObject jsonObjectFrcConfig = new JSONObject(mPreferencesHelper.getFrcConfig());

            // These log lines print the defaults as they are before any adjustment below.
            Log.d(TAG, "jsonObjectFrcConfig => " + jsonObjectFrcConfig);
            Log.d(TAG, "UPDATE_INTERVAL => " + UPDATE_INTERVAL);
            Log.d(TAG, "FASTEST_INTERVAL => " + FASTEST_INTERVAL);
            Log.d(TAG, "DISPLACEMENT => " + DISPLACEMENT);
            Log.d(TAG, "##############################");

            int nUPDATE_INTERVAL = jsonObjectFrcConfig.getInt("location_request_update_interval");
            int nFASTEST_INTERVAL = jsonObjectFrcConfig.getInt("location_request_fastest_interval");
            int nDISPLACEMENT = jsonObjectFrcConfig.getInt("location_request_displacement");

            // Takes the stored value only when it is smaller. A stored 15000 lowers
            // UPDATE_INTERVAL from 30000 to 15000, while a stored 60000 leaves it at 30000.
            if (nUPDATE_INTERVAL < UPDATE_INTERVAL)
                UPDATE_INTERVAL = nUPDATE_INTERVAL;

            if (nFASTEST_INTERVAL < FASTEST_INTERVAL)
                FASTEST_INTERVAL = nFASTEST_INTERVAL;

            if (nDISPLACEMENT < DISPLACEMENT)
                DISPLACEMENT = nDISPLACEMENT;

            Log.d(TAG, "UPDATE_INTERVAL 2 => " + UPDATE_INTERVAL);
            Log.d(TAG, "FASTEST_INTERVAL 2 => " + FASTEST_INTERVAL);
            Log.d(TAG, "DISPLACEMENT 2 => " + DISPLACEMENT);
            Log.d(TAG, "##############################");

            Log.d(TAG, "mData => " + mData.toString());

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets up the action bar with an up button. onOptionsItemSelected routes that button to
     * onBackPressed.
     */
    private void initToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setBackgroundColor(getResources().getColor(R.color.teal_400));
        setSupportActionBar(toolbar);
        actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setTitle(getString(R.string.my_spot_transfer_title));

        Tools.setSystemBarColor(this, R.color.teal_500);
    }

    /**
     * Posts the body that validateSubmit has already encoded to my_spot/store_transfer. Responses
     * are handled the same way as in checkData, and success goes to showSuccessfulSubmit.
     */
    private void processSubmit(String encodeData) {

        Log.d(TAG, "processSubmit");

        showProgressDialog(progressDialog);

        AndroidNetworking.post(Fin.ENDPOINT_API + "my_spot/store_transfer")
                .addStringBody(encodeData)
                .setTag("processSubmit")
                .setPriority(Priority.HIGH)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {

                        Log.d(TAG, "response => " + response.toString());

                        try {
                            if (Boolean.valueOf(response.getBoolean("success"))) {
                                showSuccessfulSubmit(response);
                            } else {
                                String error_code = response.getString("error_code");
                                showError(error_code);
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
     * Replaces whatever is on the map with one marker at the spot and fits the camera to it with
     * 50 px padding. Any exception is printed and swallowed, so the screen carries on without the
     * marker.
     */
    private void setMapLocation(String title, String snippet, double latitude, double longPositude) {

        try {

            // We already have a map, so clear it out to re-populate it!
            if (mMap != null) {
                mMap.clear();
            }

            // The parameter named longPositude is passed as the LatLng longitude.
            LatLng markerPosition = new LatLng(latitude, longPositude);

            /* set on click listener */
            mMap.setOnMarkerClickListener(this);
            mMap.setOnMapClickListener(this);

            boundsBuilder = new LatLngBounds.Builder();

            mMap.addMarker(new MarkerOptions()
                    .position(markerPosition)
                    .icon(Tools.vectorToBitmap(this, R.drawable.ic_location, getResources().getColor(R.color.teal_400)))
                    .title(title).snippet(snippet));
            boundsBuilder.include(markerPosition);

            final LatLngBounds bounds = boundsBuilder.build();
            mMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 50));

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setupEditTextEmployee() {

        etTargetEmployee.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                Log.d(TAG, "etEmployee clicked");
                // The list is empty until the target_employee response is parsed, and also when
                // the server returns no candidates. In both cases a warning is shown instead of
                // the picker.
                if (mTargetEmployeeData.size() > 0)
                    showDialogEmployee();
                else {
                    AlerterHelper.showWarning(MySpotTransferActivity.this, getString(R.string.choose_empty_data));
                }
            }
        });
    }

    private void setupSlideToActViewButton() {

        // A completed slide runs validateSubmit. The slider is reset when validation fails or an
        // error is shown; otherwise the screen finishes.
        btnSwipeApprove.setOnSlideCompleteListener(new SlideToActView.OnSlideCompleteListener() {
            @Override
            public void onSlideComplete(@NonNull SlideToActView view) {
                validateSubmit();
            }
        });

    }

    /**
     * Fetches the candidate employees for the spot's target location from
     * master_data/target_employee. It runs only after check_data has succeeded, and it shows the
     * progress dialog again after that handler stopped it.
     */
    private void setupTargetEmployeeData() {

        Log.d(TAG, "setupTargetEmployeeData");

        JSONObject data = new JSONObject();

        try {

            data.put("company_id", mDataUser.getDataCompany().getCompanyId());
            data.put("emp_id", mDataUser.getDataEmp().getEmpId());
            data.put("emp_pin", mDataUser.getDataEmp().getEmpPin());
            data.put("user_id", mDataUser.getUserId());
            data.put("imei", mDataUser.getAppImei());
            data.put("latitude", mPreferencesHelper.getLastLatitude());
            data.put("longitude", mPreferencesHelper.getLastLongitude());
            // Sent as a fixed value for this request. It does not depend on the mSource read in
            // initData.
            data.put("source", 2);
            data.put("target_location_id", mData.getTargetLocationId());
            data.put("spot_used_by", mData.getSpotUsedBy());

        } catch (JSONException e) {
            e.printStackTrace();
        }

        Log.d(TAG, "data original length => " + data.length());

        String encodeData = Fin.encodeData(data.toString());

        Log.d(TAG, "data encoded => length " + encodeData.length());

        showProgressDialog(progressDialog);

        AndroidNetworking.post(Fin.ENDPOINT_API + "master_data/target_employee")
                .addStringBody(encodeData)
                .setTag("setupTargetEmployeeData")
                .setPriority(Priority.HIGH)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {

                        Log.d(TAG, "response => " + response.toString());

                        try {
                            if (Boolean.valueOf(response.getBoolean("success"))) {

                                showSuccessfulSetupTargetEmployeeData(response);

                            } else {
                                String error_code = response.getString("error_code");
                                showError(error_code);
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

    private void setupToggleLocationDecision() {

        bt_toggle_location_decision.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both the toggle and the hide button pass the toggle button, so the arrow state
                // lives on the toggle button whichever of the two is pressed.
                toggleSectionLocationDecision(bt_toggle_location_decision);
            }
        });

        bt_hide_location_decision.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleSectionLocationDecision(bt_toggle_location_decision);
            }
        });
    }

    private void setupToggleLocationDetail() {

        bt_toggle_location_detail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // As with the decision section, the hide button also acts on the toggle button's
                // arrow.
                toggleSectionLocationDetail(bt_toggle_location_detail);
            }
        });

        bt_hide_location_detail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleSectionLocationDetail(bt_toggle_location_detail);
            }
        });
    }

    /**
     * Shows the candidate picker as a fragment over android.R.id.content, fed with the current
     * list. Request code 100 is checked again in sendResult.
     */
    private void showDialogEmployee() {

        // Stored in the field so that dismissFragment can later pop and detach this dialog.
        fragmentManager = getSupportFragmentManager();
        FragmentDialogTargetEmployee fragmentDialogTargetEmployee = new FragmentDialogTargetEmployee();
        fragmentDialogTargetEmployee.setRequestCode(100);
        fragmentDialogTargetEmployee.setData(mTargetEmployeeData);
        fragmentDialogTargetEmployee.setBaseColor(R.color.teal_400);

        /* tampilkan dialog target employee dengan animasi */
        transaction = fragmentManager.beginTransaction();
        transaction.setCustomAnimations(R.anim.anim_dialog_in, R.anim.anim_dialog_out);
        // Adding to the back stack lets onBackPressed pop the picker instead of finishing the
        // screen.
        transaction.add(android.R.id.content, fragmentDialogTargetEmployee).addToBackStack(null).commit();


        /* set call back result dialog target employee */
        fragmentDialogTargetEmployee.setOnCallbackResult(new FragmentDialogTargetEmployee.CallbackResult() {

            @Override
            public void sendResult(int requestCode, TargetEmployeeData data) {

                // Results carrying any other request code are ignored and leave the current choice
                // unchanged.
                if (requestCode == 100) {

                    mTargetEmployeeDataChoosed = data;

                    Log.d(TAG, "mTargetEmployeeDataChoosed => " + mTargetEmployeeDataChoosed);

                    /* update mEmpPin yang akan dipindahkan spot-nya ke emp pin ini */
                    mEmpPin = mTargetEmployeeDataChoosed.getEmpPin();
                    // Clears the "can't be empty" error that validateSubmit may have set earlier.
                    etTargetEmployee.setError(null);
                    etTargetEmployee.setText(mTargetEmployeeDataChoosed.getEmpNameWithPin());
                }

            }
        });

        fragmentDialogTargetEmployee.setOnCallbackDismiss(new FragmentDialogTargetEmployee.CallbackDismiss() {
            @Override
            public void dismiss() {
                // Closing is handled by dismissFragment, which pops the back stack and detaches
                // the dialog.
                dismissFragment();
            }
        });

    }

    /**
     * Every error path resets the slider first, so the user can slide again. IO_SER_99 triggers a
     * local logout and leaves the progress dialog alone. Any other code shows the message looked
     * up for that code and stops the dialog.
     */
    private void showError(String error_code) {

        Log.d(TAG, "showError");

        btnSwipeApprove.resetSlider();

        if (error_code.equals("IO_SER_99")) {
            baseAutoLogoutLocal(mPreferencesHelper);
        } else {
            AlerterHelper.showError(this, ZalmedorApplication.getInstance().getMessage(error_code));
            stopProgressDialog(this, progressDialog);
        }

    }

    /**
     * Fills the detail card and the map from mData, the spot passed in the intent, rather than
     * from the response. It then starts the candidate request, and any exception on the way shows
     * IO_APK_2.
     */
    private void showSuccessfulCheckData(JSONObject response) {

        Log.d(TAG, "showSuccessfulCheckData");

        stopProgressDialog(this, progressDialog);
        try {

            isShowCardView(cvDecision, true); /* show view */

            String current_employee = mData.getSpotUsedByName(); /* employee terkini */
            String location_name = mData.getLocationName(); /* location name */
            String location_address = mData.getAddress(); /* location address */

            double latitude = mData.getLatitude(); /* latitude */
            double longitude = mData.getLongitude(); /* longitude */

            tvCurrentEmployee.setText(current_employee);
            tvLocationName.setText(location_name);
            tvLocationAddress.setText(location_address);

            Log.d(TAG, "latitude => " + latitude);
            Log.d(TAG, "longitude => " + longitude);

            // The current employee becomes the marker title and the location name its snippet.
            setMapLocation(current_employee, location_name, latitude, longitude);

            setupTargetEmployeeData();

        } catch (Exception e) {
            e.printStackTrace();
            showError("IO_APK_2");
        }

    }

    /**
     * Parses the "data" array into TargetEmployeeData objects with Gson and replaces the list.
     * When "data" is missing, the catch reports IO_APK_2.
     */
    private void showSuccessfulSetupTargetEmployeeData(JSONObject response) {

        stopProgressDialog(this, progressDialog);
        try {

            JSONArray arrData = response.getJSONArray("data");

            Log.d(TAG, "arrData => " + arrData);

            Gson gson = new Gson();
            Type listType = new TypeToken<List<TargetEmployeeData>>() {
            }.getType();

            mTargetEmployeeData = gson.fromJson(arrData.toString(), listType);

            Log.d(TAG, "listType => " + listType);
            Log.d(TAG, "mTargetEmployeeData => " + mTargetEmployeeData);

        } catch (JSONException e) {
            showError("IO_APK_2");
        }

    }

    /**
     * Returns isAlert true so the caller can tell a stored transfer apart from backing out, which
     * sends false. Both outcomes ask the caller to refresh.
     */
    private void showSuccessfulSubmit(JSONObject response) {

        Log.d(TAG, "showSuccessfulSubmit");

        stopProgressDialog(this, progressDialog);

        Intent intent = new Intent();

        intent.putExtra("isAlert", true);
        intent.putExtra("isRefresh", true);

        setResult(RESULT_OK, intent);
        finish();

    }

    private void toggleSectionLocationDecision(View view) {
        // Tools.toggleArrow flips the arrow; its return value decides whether the section expands
        // or collapses.
        boolean show = Tools.toggleArrow(view);
        if (show) {
            ViewAnimation.expand(lyt_expand_location_decision);
        } else {
            ViewAnimation.collapse(lyt_expand_location_decision);
        }
    }

    private void toggleSectionLocationDetail(View view) {
        boolean show = Tools.toggleArrow(view);
        if (show) {
            ViewAnimation.expand(lyt_expand_location_detail);
        } else {
            ViewAnimation.collapse(lyt_expand_location_detail);
        }
    }

    /**
     * Blocks submission until a candidate is chosen and then builds the store_transfer payload.
     * Unlike checkData, spot_used_by here carries the chosen pin: if getEmpPin returned "E1",
     * spot_used_by is "E1".
     */
    private void validateSubmit() {

        Log.d(TAG, "validateSubmit");

        boolean isValid = true;

        if (mEmpPin.equals("")) {
            // Makes the field focusable so the error set on it can be shown.
            etTargetEmployee.setFocusable(true);
            etTargetEmployee.setFocusableInTouchMode(true);
            etTargetEmployee.setError(getString(R.string.validation_cant_empty));
            isValid = false;
        } else {
            etTargetEmployee.setError(null);
        }

        if (isValid) {

            try {
                mDatas.put("company_id", mDataUser.getDataCompany().getCompanyId());
                mDatas.put("emp_id", mDataUser.getDataEmp().getEmpId());
                mDatas.put("emp_pin", mDataUser.getDataEmp().getEmpPin());
                mDatas.put("user_id", mDataUser.getUserId());
                mDatas.put("imei", mDataUser.getAppImei());
                mDatas.put("latitude", mPreferencesHelper.getLastLatitude());
                mDatas.put("longitude", mPreferencesHelper.getLastLongitude());
                mDatas.put("spot_location_id", mData.getLocationId());
                mDatas.put("spot_used_by", mEmpPin);

            } catch (JSONException e) {
                e.printStackTrace();
            }

            Log.d(TAG, "data original length => " + mDatas.length());

            String encodeData = Fin.encodeData(mDatas.toString());

            Log.d(TAG, "data encoded => length " + encodeData.length());

            processSubmit(encodeData);

        } else {
            // The slide was consumed without a request, so the slider is reset for another try.
            btnSwipeApprove.resetSlider();
        }
    }


    /**
     * Returns false at the first permission not granted. Before Android M, or with a null context
     * or array, it skips the check. In every case that returns true, it also calls
     * connectGoogleApi.
     */
    public boolean hasPermissions(Context context, String... permissions) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && context != null && permissions != null) {
            for (String permission : permissions) {
                if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }

        connectGoogleApi();

        return true;
    }

    @Override
    public void onBackPressed() {

        // With nothing on the back stack the screen finishes with isAlert false. Otherwise only
        // the top entry, the picker, is popped.
        if (getSupportFragmentManager().getBackStackEntryCount() == 0) {

            Intent intent = new Intent();

            intent.putExtra("isAlert", false);
            intent.putExtra("isRefresh", true);

            setResult(RESULT_OK, intent);

            finish();

        } else {
            getSupportFragmentManager().popBackStack();
        }
    }

    @Override
    public void onConnected(Bundle bundle) {

        // Permissions are requested again only when both fine and coarse location are missing.
        // Either one alone is enough to continue.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, permissions, permissionRequestCode);
        } else {

            Log.d(TAG, "onConnected");

            // Built from the possibly lowered intervals and displacement that initData set.
            locationRequest = new LocationRequest();
            locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
            locationRequest.setInterval(UPDATE_INTERVAL);
            locationRequest.setFastestInterval(FASTEST_INTERVAL);
            locationRequest.setSmallestDisplacement(DISPLACEMENT);

            // Seeds the stored position from the last known fix so that requests carry a position
            // before the first update. A null fix leaves the old stored values in place.
            lastLocation = LocationServices.FusedLocationApi.getLastLocation(googleApiClient);

            if (lastLocation != null) {
                Double latitude = lastLocation.getLatitude();
                Double longitude = lastLocation.getLongitude();

                Log.d(TAG, "latitude => " + latitude);
                Log.d(TAG, "longitude => " + longitude);

                // Positions are stored as strings through Double.toString, and the request
                // builders read them back through getLastLatitude and getLastLongitude.
                mPreferencesHelper.setLastLatitude(Double.toString(latitude));
                mPreferencesHelper.setLastLongitude(Double.toString(longitude));
            }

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
    public void onLocationChanged(Location location) {

        // Each fix overwrites the stored position, so the next request body sends the newest
        // coordinates.
        lastLocation = location;

        if (location != null) {
            Double latitude = lastLocation.getLatitude();
            Double longitude = lastLocation.getLongitude();

            Log.d(TAG, "latitude => " + latitude);
            Log.d(TAG, "longitude => " + longitude);

            mPreferencesHelper.setLastLatitude(Double.toString(latitude));
            mPreferencesHelper.setLastLongitude(Double.toString(longitude));
        }

    }

    /**
     * Builds a client for the LocationServices API with this activity as both connection listener
     * and failure listener. Any previous client is disconnected first. connect returns before
     * connecting, and onConnected follows later.
     */
    protected synchronized void connectGoogleApi() {

        if (googleApiClient != null)
            googleApiClient.disconnect();

        googleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API).build();

        googleApiClient.connect();

    }

    @Override
    public void onMapClick(LatLng latLng) {
        // Clearing the selection means the next marker click counts as a first click again.
        mSelectedMarker = null;
    }

    /**
     * Stores the map for setMapLocation and enables zoom controls.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        /* store the instance of google map */
        mMap = googleMap;
        mUiSettings = mMap.getUiSettings();

        // 'true' to enable zoom controls
        mUiSettings.setZoomControlsEnabled(true);
    }

    @Override
    public boolean onMarkerClick(Marker marker) {

        // A second click on the selected marker clears the selection and returns true, which
        // consumes the event. A first click records the marker and returns false, so the map
        // applies its default marker behaviour.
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
            // The up button takes the same path as back, so it closes an open picker before it
            // closes the screen.
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
