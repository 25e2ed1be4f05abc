/*
 * Loads the signed-in user's geofence schedule for the current weekday from the server, draws each
 * place on a Google map, and lets the user register or remove those geofences with a swipe.
 * onCreate checks permissions, reads the stored user and location-request limits, and then sets up
 * the map and views. setupScheduleData posts the request, and its response fills the carousel,
 * markers and circles and decides whether the start or the stop panel appears. A swipe sets
 * mStatus, may pass through a biometric prompt via the BiometricCallback methods, and ends in
 * checkGeofences, which adds or removes geofences, saves the running flag and weekday in
 * preferences, and finishes the activity. Separately, a GoogleApiClient feeds fused location
 * updates into preferences; these stop in onPause and resume in onResume.
 */
package com.zalmedor.io.ui.modules.geofences;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.an.biometric.BiometricCallback;
import com.an.biometric.BiometricManager;
import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.zalmedor.io.ZalmedorApplication;
import com.zalmedor.io.R;
import com.zalmedor.io.data.ForegroundService;
import com.zalmedor.io.data.local.PreferencesHelper;
import com.zalmedor.io.data.model.DataUser;
import com.zalmedor.io.data.model.GeofencesScheduleData;
import com.zalmedor.io.helper.StartSnapHelper;
import com.zalmedor.io.ui.base.BaseActivity;
import com.zalmedor.io.util.AlerterHelper;
import com.zalmedor.io.util.Fin;
import com.zalmedor.io.util.Tools;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingClient;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ncorti.slidetoact.SlideToActView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GeofencesActivity extends BaseActivity implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, LocationListener, BiometricCallback {

    private static final String TAG = GeofencesActivity.class.getSimpleName();

    ProgressDialog progressDialog;

    final int permissionRequestCode = 1;
    /**
     * Requested together in onCreate when any one of them is missing, and again from onConnected
     * when neither fine nor coarse location is granted. Both requests use permissionRequestCode,
     * as does the background-location request in checkBackgroundPermission, so
     * onRequestPermissionsResult sees the same code for all of them.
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

    private PreferencesHelper mPreferencesHelper;
    private DataUser mDataUser;
    private FirebaseRemoteConfig mFirebaseRemoteConfig;

    private ActionBar actionBar;

    private GoogleMap mMap;
    GoogleApiClient googleApiClient;
    Location lastLocation;
    LocationRequest locationRequest;
    /**
     * Defaults in milliseconds: 10 * 1000 * 3 = 30000 ms between updates and 10000 ms at the
     * fastest, plus a minimum displacement of 10 metres. initData can only lower these, and
     * onConnected copies them into the LocationRequest.
     */
    private int UPDATE_INTERVAL = 10 * 1000 * 3;
    private int FASTEST_INTERVAL = 1000 * 10;
    private int DISPLACEMENT = 10;

    /**
     * Stays -1 until a slider completes. The start slider sets 1 and the stop slider sets 0;
     * checkGeofences adds geofences only for 1 and removes them for any other value.
     */
    private int mStatus = -1;

    private RecyclerView mRecyclerView;

    private CardView cvScheduleEmpty;
    private LinearLayout lytScheduleList;
    private TextView tvGeofencesScheduleCountTitle;

    private LinearLayout lytAction;

    private LinearLayout lytConfirmStartGeofences;
    private LinearLayout lytConfirmStopGeofences;

    private SlideToActView btnSwipeStart, btnSwipeStop;

    /**
     * Built once in initComponent; the show and hide methods below reuse these instances and read
     * their windows.
     */
    private Dialog mDialogLocationPermission;
    private Dialog mDialogLocationPermissionDenied;

    /**
     * Copied from the stored user in initData. Only the value 1, on API 23 or higher, makes
     * checkBiometric show the prompt.
     */
    int appAllowBiometric = 0;
    BiometricManager biometricManager;
    int biometricStatus = 0;
    /**
     * Reset to 0 by checkBiometric for each attempt. Each of the three "not supported/available"
     * callbacks raises it, and only the one that brings it to 1 continues to checkGeofences, so
     * geofences are not added or removed twice in one attempt.
     */
    int biometricFailureCount = 0;

    /**
     * Cleared only after onLocationChanged has moved the camera.
     */
    boolean isFirstLocationUpdate = true;

    private GeofencesListAdapter mGeofencesListAdapter;

    private String GEOFENCE_ID = "GEOFENCE_ID_";
    /**
     * Radius in metres given to every geofence built in getGeofencingRequest.
     */
    private float GEOFENCE_RADIUS = 200;

    /**
     * Replaced by each successful schedule response and read by getGeofencingRequest, so a start
     * swipe registers whatever the last response contained.
     */
    private List<GeofencesScheduleData> mGeofencesScheduleData = new ArrayList<>();

    /**
     * Created in initMapFragment. The helper supplies the PendingIntent shared by registration and
     * removal, and turns add failures into error text.
     */
    private GeofencingClient geofencingClient;
    private GeofencesHelper geofencesHelper;

    private ArrayList<LatLng> latLngList;

    /**
     * Opens this screen with startActivityForResult. The value passed as resultCode is used as the
     * request code the caller later receives in onActivityResult.
     */
    public static void navigate(Activity activity, int resultCode) {
        Intent intent = new Intent(activity, GeofencesActivity.class);
        activity.startActivityForResult(intent, resultCode);
    }

    /**
     * Permissions are checked first because hasPermissions, when everything is already granted,
     * itself sets up the map fragment and builds the Google API client. The user data is read
     * next, and a missing user ends the activity before any view or network work runs. Everything
     * after that, including setupScheduleData inside initComponent, relies on mDataUser being set.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activityComponent().inject(this);
        setContentView(R.layout.activity_geofences);
        if (!hasPermissions(this, permissions)) {
            ActivityCompat.requestPermissions(this, permissions, permissionRequestCode);
        }
        // Acts only when a client exists and already reports connected. A client just built by
        // hasPermissions connects asynchronously and reaches onConnected later.
        if (googleApiClient != null) {
            if (googleApiClient.isConnected()) {
                LocationServices.FusedLocationApi.removeLocationUpdates(googleApiClient, this);
            }
        }
        initData();
        // initData leaves mDataUser null when no stored user could be read. The activity closes
        // here instead of reaching code that dereferences it.
        if (mDataUser == null) {
            finish();
            return;
        }
        initFirebaseRemoteConfig();
        initToolbar();
        initMapFragment();
        initComponent();
    }

    /**
     * Reads the stored user first and then the stored remote-config JSON. Any failure, such as a
     * null user, unparseable config or a missing key, is caught and handed to baseAutoLogoutLocal.
     * Fields assigned before the failure keep their values, so the user can be set while the
     * location limits stay at their defaults, and onCreate then carries on.
     */
    public void initData() {
        try {
            mPreferencesHelper = new PreferencesHelper(getApplicationContext());
            mDataUser = Fin.getDataUser(mPreferencesHelper);
            appAllowBiometric = mDataUser.getAppAllowBiometric();

            Log.d(TAG, "UPDATE_INTERVAL => " + UPDATE_INTERVAL);
            Log.d(TAG, "FASTEST_INTERVAL => " + FASTEST_INTERVAL);
            Log.d(TAG, "DISPLACEMENT => " + DISPLACEMENT);
            Log.d(TAG, "##############################");

            // getInt throws when any of the three location_request_* keys is missing or not
            // numeric, and control then jumps to the catch below.
            JSONObject jsonObjectFrcConfig = new JSONObject(mPreferencesHelper.getFrcConfig());
            Log.d(TAG, "jsonObjectFrcConfig => " + jsonObjectFrcConfig);
            int mUPDATE_INTERVAL = jsonObjectFrcConfig.getInt("location_request_update_interval");
            int mFASTEST_INTERVAL = jsonObjectFrcConfig.getInt("location_request_fastest_interval");
            int mDISPLACEMENT = jsonObjectFrcConfig.getInt("location_request_displacement");

            Log.d(TAG, "mUPDATE_INTERVAL => " + mUPDATE_INTERVAL);
            Log.d(TAG, "mFASTEST_INTERVAL => " + mFASTEST_INTERVAL);
            Log.d(TAG, "mDISPLACEMENT => " + mDISPLACEMENT);
            Log.d(TAG, "##############################");

            // Each remote value replaces the default only when it is smaller, so the config can
            // tighten the request but never loosen it. A remote update interval of 15000 gives
            // 15000, while 60000 leaves 30000. The same rule applies to the fastest interval and
            // the displacement.
            if (mUPDATE_INTERVAL < UPDATE_INTERVAL) {
                UPDATE_INTERVAL = mUPDATE_INTERVAL;
            }

            if (mFASTEST_INTERVAL < FASTEST_INTERVAL) {
                FASTEST_INTERVAL = mFASTEST_INTERVAL;
            }

            if (mDISPLACEMENT < DISPLACEMENT) {
                DISPLACEMENT = mDISPLACEMENT;
            }

            Log.d(TAG, "UPDATE_INTERVAL 2 => " + UPDATE_INTERVAL);
            Log.d(TAG, "FASTEST_INTERVAL 2 => " + FASTEST_INTERVAL);
            Log.d(TAG, "DISPLACEMENT 2 => " + DISPLACEMENT);
            Log.d(TAG, "##############################");
        } catch (Exception e) {
            e.printStackTrace();
            baseAutoLogoutLocal(mPreferencesHelper);
        }
    }

    /**
     * Only applies fetch settings, with a minimum fetch interval of 3600 seconds (one hour). No
     * values are fetched here.
     */
    public void initFirebaseRemoteConfig() {
        Log.d(TAG, "initFirebaseRemoteConfig");
        mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                .setMinimumFetchIntervalInSeconds(3600)
                .build();
        mFirebaseRemoteConfig.setConfigSettingsAsync(configSettings);
    }

    /**
     * Fetches and activates remote config values. setupIoRemoteConfig runs after both success and
     * failure, so it reads whatever values are active at that moment.
     */
    public void getFirebaseRemoteConfigData() {
        Log.d(TAG, "getFirebaseRemoteConfigData");
        mFirebaseRemoteConfig.fetchAndActivate()
                .addOnCompleteListener(this, new OnCompleteListener<Boolean>() {
                    @Override
                    public void onComplete(@NonNull Task<Boolean> task) {
                        // getResult is true only when newly fetched values were activated, and
                        // false when the active set was already current.
                        if (task.isSuccessful()) {
                            boolean updated = task.getResult();
                            Log.d(TAG, "Config params updated: " + updated);
                            Log.d(TAG, "Fetch and activate succeeded");
                        } else {
                            Log.d(TAG, "Fetch failed");
                        }
                        setupIoRemoteConfig();
                    }
                });
    }

    /**
     * Parses zalmedor_io_config only to log it. A value that won't parse is logged and ignored.
     */
    private void setupIoRemoteConfig() {
        Log.d(TAG, "setupIoRemoteConfig");

        try {
            String zalmedorIoConfig = mFirebaseRemoteConfig.getString("zalmedor_io_config");
            Log.d(TAG, "zalmedorIoConfig => " + zalmedorIoConfig);

            JSONObject jsonObject = new JSONObject(zalmedorIoConfig);
            Log.d(TAG, "jsonObject => " + jsonObject);

            Log.d(TAG, "##############################");

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The home button enabled here is handled as back in onOptionsItemSelected.
     */
    public void initToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setTitle(getString(R.string.services_geofences));

        Tools.systemBarLolipop(this);
    }

    /**
     * Creates the geofencing client and helper used by checkGeofences and
     * checkGeofencesRequirement, then asks for the map asynchronously. mMap is set only when
     * configureMap runs in the callback. During onCreate this method can run twice, once from
     * hasPermissions and once directly, and each call replaces the client and helper and registers
     * another map callback.
     */
    private void initMapFragment() {
        Tools.checkInternetConnection(this);
        geofencingClient = LocationServices.getGeofencingClient(this);
        geofencesHelper = new GeofencesHelper(this);
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        mapFragment.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                configureMap(googleMap);
            }
        });
    }

    /**
     * All panels start hidden, and the schedule response decides which ones appear. The dialogs
     * are built before setupScheduleData because its response path can call
     * showDialogLocationPermission, which reads the dialog's window.
     */
    private void initComponent() {
        cvScheduleEmpty = (CardView) findViewById(R.id.cv_geofences_schedule_empty);
        lytScheduleList = (LinearLayout) findViewById(R.id.lyt_geofences_schedule_list);
        tvGeofencesScheduleCountTitle = (TextView) findViewById(R.id.tv_geofences_schedule_count_title);
        lytAction = (LinearLayout) findViewById(R.id.lyt_action);
        lytConfirmStartGeofences = (LinearLayout) findViewById(R.id.lyt_confirm_start_geofences);
        lytConfirmStopGeofences = (LinearLayout) findViewById(R.id.lyt_confirm_stop_geofences);
        btnSwipeStart = (SlideToActView) findViewById(R.id.btn_swipe_start);
        btnSwipeStop = (SlideToActView) findViewById(R.id.btn_swipe_stop);

        mRecyclerView = findViewById(R.id.recyclerStart);
        // Horizontal carousel. showSuccessfulSetupScheduleData attaches the adapter and the snap
        // helper once data arrives.
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));

        isShowCardView(cvScheduleEmpty, false);
        isShowLinearLayout(lytScheduleList, false);
        isShowLinearLayout(lytAction, false);
        isShowLinearLayout(lytConfirmStartGeofences, false);
        isShowLinearLayout(lytConfirmStopGeofences, false);

        setupSlideToActViewButton();
        setupDialogLocationPermission();
        setupDialogLocationPermissionDenied();
        setupScheduleData();
    }

    /**
     * Not cancelable, so only the OK and close buttons dismiss it, and both lead to the same
     * re-check in checkDialogPermissionDenied.
     */
    private void setupDialogLocationPermission() {
        mDialogLocationPermission = new Dialog(this);
        mDialogLocationPermission.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialogLocationPermission.setContentView(R.layout.dialog_location_permission_geofences);
        mDialogLocationPermission.setCancelable(false);
        mDialogLocationPermission.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mDialogLocationPermission.findViewById(R.id.bt_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkDialogPermissionDenied();
            }
        });
        ImageButton btClose = (ImageButton) mDialogLocationPermission.findViewById(R.id.bt_close);
        btClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkDialogPermissionDenied();
            }
        });
    }

    /**
     * Closes the explanation dialog, then re-applies the per-version rule of
     * checkLocationPermissionState. If the rule still fails, for example on Android 10 or later
     * without background location, the denied dialog follows.
     */
    public void checkDialogPermissionDenied() {
        hideDialogLocationPermission();
        boolean isLocationPermissionState = checkLocationPermissionState(getApplicationContext());
        Log.d(TAG, "mDialogLocationPermission => " + isLocationPermissionState);
        if (!isLocationPermissionState) {
            showDialogLocationPermissionDenied();
        }
    }

    /**
     * Its OK button is the only way out, and it leads to checkBackgroundPermission, which requests
     * background location.
     */
    private void setupDialogLocationPermissionDenied() {
        mDialogLocationPermissionDenied = new Dialog(this);
        mDialogLocationPermissionDenied.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialogLocationPermissionDenied.setContentView(R.layout.dialog_location_permission_denied);
        mDialogLocationPermissionDenied.setCancelable(false);
        mDialogLocationPermissionDenied.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mDialogLocationPermissionDenied.findViewById(R.id.bt_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkBackgroundPermission();
            }
        });
    }

    /**
     * Both sliders record the requested action in mStatus before going through the same biometric
     * gate. Nothing else from the slider is read later.
     */
    private void setupSlideToActViewButton() {
        btnSwipeStart.setOnSlideCompleteListener(new SlideToActView.OnSlideCompleteListener() {
            @SuppressLint("MissingPermission")
            @Override
            public void onSlideComplete(@NonNull SlideToActView btnSwipe) {
                mStatus = 1;
                checkBiometric();
            }
        });

        btnSwipeStop.setOnSlideCompleteListener(new SlideToActView.OnSlideCompleteListener() {
            @Override
            public void onSlideComplete(@NonNull SlideToActView btnSwipe) {
                mStatus = 0;
                checkBiometric();
            }
        });
    }

    /**
     * Sends the user identifiers and today's weekday to the schedule endpoint, and the response
     * lists that day's geofences. A JSONException while filling params is only logged, and the
     * request is still sent with the keys added so far. The body is the encoded string, not the
     * raw JSON.
     */
    private void setupScheduleData() {
        Log.d(TAG, "setupScheduleData");
        JSONObject params = new JSONObject();
        Calendar calendar = Calendar.getInstance();
        int dayNr = calendar.get(Calendar.DAY_OF_WEEK); // 1: Sunday, 2: Monday ... 7: Saturday

        try {
            params.put("company_id", mDataUser.getDataCompany().getCompanyId());
            params.put("emp_id", mDataUser.getDataEmp().getEmpId());
            params.put("emp_pin", mDataUser.getDataEmp().getEmpPin());
            params.put("user_id", mDataUser.getUserId());
            params.put("imei", mDataUser.getAppImei());
            params.put("day_nr", dayNr);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Log.d(TAG, "data original => day_nr " + dayNr);
        // Only the weekday and the encoded length are logged, not the identifiers in params.
        String data = Fin.encodeData(params.toString());
        Log.d(TAG, "data encoded => length " + data.length());
        showProgressDialog(progressDialog);

        AndroidNetworking.post(Fin.ENDPOINT_API + "geofences/schedule")
                .addStringBody(data)
                .setTag("setupScheduleData")
                .setPriority(Priority.HIGH)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    // Routes the response. success true goes to showSuccessfulSetupScheduleData,
                    // and success false shows the server's error_code. A body without the expected
                    // keys shows IO_APK_2, while a network or HTTP failure reaches onError and
                    // shows IO_APK_1.
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d(TAG, "response => " + response.toString());
                        try {
                            boolean success = response.getBoolean("success");
                            if (success) {
                                showSuccessfulSetupScheduleData(response);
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
     * Turns the code into a message through ZalmedorApplication, shows it as an alert, and stops
     * the progress dialog, so every failure path of setupScheduleData also clears the spinner.
     */
    public void showError(String errorCode) {
        String errorMessage = ZalmedorApplication.getInstance().getMessage(errorCode);
        AlerterHelper.showError(this, errorMessage);
        ZalmedorApplication.getInstance().stopProgressDialog(this, progressDialog);
    }

    /**
     * Turns the data array into the schedule list, binds it to the carousel, and draws each entry.
     * An empty array shows the empty card, hides the list and action layouts, and skips
     * checkGeofencesRequirement.
     */
    private void showSuccessfulSetupScheduleData(JSONObject response) {
        stopProgressDialog(this, progressDialog);
        try {
            // getJSONArray throws when data is missing or not an array. That lands in the catch at
            // the end and shows IO_APK_2.
            JSONArray arrData = response.getJSONArray("data");
            Log.d(TAG, "arrData => " + arrData);
            Gson gson = new Gson();
            Type listType = new TypeToken<List<GeofencesScheduleData>>() {
            }.getType();
            // Gson maps each array element onto GeofencesScheduleData, and an empty array gives an
            // empty list.
            mGeofencesScheduleData = gson.fromJson(arrData.toString(), listType); // converts JSONArray to List
            Log.d(TAG, "listType => " + listType);
            Log.d(TAG, "mGeofencesScheduleData => " + mGeofencesScheduleData);

            mGeofencesListAdapter = new GeofencesListAdapter(GeofencesActivity.this, mGeofencesScheduleData, R.layout.item_geofences);
            mRecyclerView.setAdapter(mGeofencesListAdapter);
            // SnapHelper.attachToRecyclerView throws if the RecyclerView already has an
            // OnFlingListener, so the listener is cleared first. This keeps a second response from
            // crashing when a new snap helper is attached.
            mRecyclerView.setOnFlingListener(null);
            StartSnapHelper startSnapHelper = new StartSnapHelper();
            startSnapHelper.attachToRecyclerView(mRecyclerView);

            mGeofencesListAdapter.setOnItemClickListener(new GeofencesListAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(View view, GeofencesScheduleData obj, int position) {
                    // Zoom 15 matches the zoom used for the first location fix and for the
                    // current-location menu item.
                    LatLng position2 = new LatLng(obj.getLatitude(), obj.getLongitude());
                    mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(position2, 15));
                }
            });

            if (mGeofencesScheduleData.size() > 0) {
                for (int i = 0; i < mGeofencesScheduleData.size(); i++) {
                    Log.d(TAG, "mGeofencesScheduleData " + i + " => " + mGeofencesScheduleData.get(i).getLatitude() + ", " + mGeofencesScheduleData.get(i).getLongitude());

                    LatLng position = new LatLng(mGeofencesScheduleData.get(i).getLatitude(), mGeofencesScheduleData.get(i).getLongitude());
                    // addMarker, like addCircle, skips the map while configureMap has not yet
                    // run.
                    addMarker(mGeofencesScheduleData.get(i));
                    // The drawn circle uses the entry's own radius, while the fence registered in
                    // getGeofencingRequest uses GEOFENCE_RADIUS.
                    addCircle(position, mGeofencesScheduleData.get(i).getRadius());
                }

                // The count fills the string resource's format placeholder; for example, three
                // entries insert 3.
                String geofencesScheduleCountTitle = getString(R.string.geofences_schedule_count_title, mGeofencesScheduleData.size());
                tvGeofencesScheduleCountTitle.setText(geofencesScheduleCountTitle);

                isShowCardView(cvScheduleEmpty, false);
                isShowLinearLayout(lytScheduleList, true);
                isShowLinearLayout(lytAction, true);
                checkGeofencesRequirement();
            } else {
                isShowCardView(cvScheduleEmpty, true);
                isShowLinearLayout(lytScheduleList, false);
                isShowLinearLayout(lytAction, false);
            }
        } catch (JSONException e) {
            showError("IO_APK_2");
        }
    }

    /**
     * Prepares the screen after a non-empty schedule loads. It starts the foreground service when
     * that service's running flag is false, and asks for location permission when the per-version
     * rule fails. It shows the stop panel if preferences say geofences are running and the start
     * panel otherwise. It also removes registered geofences that were last started or stopped on a
     * different weekday. Any exception, including a stored day that is not a number, is logged and
     * ends the method early.
     */
    private void checkGeofencesRequirement() {
        Log.i(TAG, "checkGeofencesRequirement");
        try {
            boolean checkForegroundService = ForegroundService.IS_ACTIVITY_RUNNING;
            Log.i(TAG, "checkForegroundService => " + checkForegroundService);

            if (!checkForegroundService) {
                Log.i(TAG, "!checkForegroundService => " + !checkForegroundService);
                checkService();
            }

            if (!checkLocationPermissionState(GeofencesActivity.this)) {
                // BELUM PERNAH ADA IZIN, TAMPILKAN DIALOG MINTA IZIN KE USER
                showDialogLocationPermission();
            }

            int currentDay = Calendar.getInstance().get(Calendar.DAY_OF_WEEK); // 1: Sunday, 2: Monday ... 7: Saturday
            boolean isGeofencesRunning = mPreferencesHelper.isGeofencesRunning();
            String lastGeofencesRunning = mPreferencesHelper.geLastGeofencesRunning();

            if (isGeofencesRunning) {
                isShowLinearLayout(lytConfirmStopGeofences, true);
            } else {
                isShowLinearLayout(lytConfirmStartGeofences, true);
            }

            int lastGeofencesRunningDay = currentDay;
            // "DEFAULT" means no day is stored; it counts as today, so nothing is removed.
            // Example: a stored "2" (Monday) checked on a Tuesday (3) takes the removal branch,
            // while a stored "3" on a Tuesday leaves the fences alone.
            if (!lastGeofencesRunning.equals("DEFAULT")) {
                lastGeofencesRunningDay = Integer.parseInt(lastGeofencesRunning);
            }

            Log.d(TAG, "XXX isGeofencesRunning => " + isGeofencesRunning);
            Log.d(TAG, "XXX lastGeofencesRunning => " + lastGeofencesRunning);
            Log.d(TAG, "XXX checkDay => " + currentDay);
            Log.d(TAG, "XXX lastGeofencesRunningDay => " + lastGeofencesRunningDay);

            if (currentDay != lastGeofencesRunningDay) {
                Log.d(TAG, "XXX HARI BEDA, MATIKAN GEOFENCES");

                // Removal matches the helper's PendingIntent, the same one checkGeofences
                // registers with, so this drops every fence added from this screen. Only the
                // registration changes here: the running flag, the stored day and the panel chosen
                // above stay as they are.
                PendingIntent pendingIntent = geofencesHelper.getPendingIntent();
                geofencingClient.removeGeofences(pendingIntent)
                        .addOnSuccessListener(GeofencesActivity.this, new OnSuccessListener<Void>() {
                            @Override
                            public void onSuccess(Void aVoid) {
                                Log.d(TAG, "XXX onSuccess: Geofences Removed...");
                            }
                        })
                        .addOnFailureListener(GeofencesActivity.this, new OnFailureListener() {
                            @Override
                            public void onFailure(@NonNull Exception e) {
                                Log.d(TAG, "XXX onFailure: " + e.getMessage());
                            }
                        });
            } else {
                Log.d(TAG, "XXX HARI SAMA, HIRAUKAN GEOFENCES");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns false at the first permission not granted, with no other effect. When all are
     * granted, or below API 23, or when the context or list is null, it also sets up the map
     * fragment and builds a fresh Google API client before returning true. Every true result
     * therefore starts a new location connection.
     */
    public boolean hasPermissions(Context context, String... permissions) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && context != null && permissions != null) {
            for (String permission : permissions) {
                if (ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        Log.d(TAG, "hasPermissions end");

        initMapFragment();
        buildGoogleApiClient();

        return true;
    }

    /**
     * A client is built here only if none exists yet and fine or coarse location is now granted.
     * Any request made with permissionRequestCode can lead here, including the background-location
     * request.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] requestedPermissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, requestedPermissions, grantResults);
        if (requestCode == permissionRequestCode && googleApiClient == null
                && (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)) {
            buildGoogleApiClient();
        }
    }

    /**
     * Disconnecting the client ends its connection and the location updates requested through it.
     */
    @Override
    protected void onDestroy() {
        if (googleApiClient != null) {
            googleApiClient.disconnect();
        }
        super.onDestroy();
    }

    /**
     * Builds a marker titled with the entry's index and described by its title and type label.
     * Types 1 and 2 have their own strings, and any other value falls back to geofences_type_3.
     * Example: index 4, title "Gate", type 2 gives the title "#4" and the snippet "Gate (" +
     * geofences_type_2 + " )".
     */
    private void addMarker(GeofencesScheduleData data) {
        String geofencesTitle = data.getTitle();
        int geofencesType = data.getType();
        int geofencesIndex = data.getIndexNr();
        String allTypes = getString(R.string.geofences_type_3);

        if (geofencesType == 1) {
            allTypes = getString(R.string.geofences_type_1);
        } else if (geofencesType == 2) {
            allTypes = getString(R.string.geofences_type_2);
        }

        String markerTitle = "#" + geofencesIndex;
        String markerDescription = geofencesTitle + " (" + allTypes + " )";

        LatLng position = new LatLng(data.getLatitude(), data.getLongitude());
        MarkerOptions options = new MarkerOptions();
        options.position(position);
        options.title(markerTitle);
        options.snippet(markerDescription);
        if (mMap != null) {
            mMap.addMarker(options);
        }
    }

    /**
     * Radius is in metres. The fill colour uses the #AARRGGBB form with alpha 0x30, so the map
     * shows through the circle.
     */
    private void addCircle(LatLng latLng, float radius) {
        CircleOptions circleOptions = new CircleOptions();
        circleOptions.center(latLng);
        circleOptions.radius(radius);
        circleOptions.strokeColor(Color.parseColor("#008ba3"));
        circleOptions.fillColor(Color.parseColor("#3000bcd4"));
        circleOptions.strokeWidth(2);
        if (mMap != null) {
            mMap.addCircle(circleOptions);
        }
    }

    /**
     * The only place mMap is set. The map comes back from Tools.configBasicGoogleMap, and
     * addMarker, addCircle and onConnected test mMap for null before using it.
     */
    public void configureMap(GoogleMap googleMap) {
        Log.d(TAG, "configureMap");
        mMap = Tools.configBasicGoogleMap(googleMap);
        mMap.getUiSettings().setMapToolbarEnabled(true);
        mMap.getUiSettings().setZoomControlsEnabled(true);
    }

    /**
     * Re-checks permission because it can change between building the client and connecting. With
     * neither fine nor coarse granted, it re-requests the full list and skips location updates.
     * setMyLocationEnabled is skipped while mMap is not set yet.
     */
    @SuppressLint("MissingPermission")
    @Override
    public void onConnected(Bundle bundle) {

        // CEK IZIN LOKASI LAGI, APAKAH VALID APA TIDAK
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            if (mMap != null) {
                mMap.setMyLocationEnabled(true);
            }
        } else {
            // INVALID, REQUEST IZIN LAGI
            ActivityCompat.requestPermissions(this, permissions, permissionRequestCode);
            return;
        }

        Log.d(TAG, "onConnected");
        // Built only after the permission check above, and onResume requests updates only once
        // this is non-null. The intervals are the values left after initData's adjustment.
        locationRequest = new LocationRequest();
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        locationRequest.setInterval(UPDATE_INTERVAL);
        locationRequest.setFastestInterval(FASTEST_INTERVAL);
        locationRequest.setSmallestDisplacement(DISPLACEMENT);
        // getLastLocation returns null when the fused provider has no cached fix, and then nothing
        // is written. Otherwise both coordinates are saved to preferences as decimal strings.
        lastLocation = LocationServices.FusedLocationApi.getLastLocation(googleApiClient);
        if (lastLocation != null) {
            mPreferencesHelper.setLastLatitude(Double.toString(lastLocation.getLatitude()));
            mPreferencesHelper.setLastLongitude(Double.toString(lastLocation.getLongitude()));
        }
        if (googleApiClient != null) {
            if (googleApiClient.isConnected()) {
                // Updates arrive in onLocationChanged on this activity.
                LocationServices.FusedLocationApi.requestLocationUpdates(googleApiClient, locationRequest, this);
            }
        }
    }

    @Override
    public void onConnectionSuspended(int i) {
        Log.d(TAG, "onConnectionSuspended");
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        Log.d(TAG, "onConnectionSuspended");
    }

    /**
     * Saves every fix to preferences and centers the map on the first one at zoom 15. Any
     * exception, such as a null mMap before the map is ready, is caught and logged. Because the
     * flag is cleared only after the move, the centering is retried on the next fix.
     */
    @Override
    public void onLocationChanged(Location location) {
        try {
            lastLocation = location;
            mPreferencesHelper.setLastLatitude(Double.toString(lastLocation.getLatitude()));
            mPreferencesHelper.setLastLongitude(Double.toString(lastLocation.getLongitude()));
            Log.d(TAG, "lat: " + location.getLatitude() + " lng: " + location.getLongitude());
            if (isFirstLocationUpdate == true) {
                LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
                mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 15));
                isFirstLocationUpdate = false;
            }
        } catch (Exception e) {
            Log.d(TAG, "Exception => onLocationChanged");
            e.printStackTrace();
        }
    }

    /**
     * Stops updates while paused. They start again in onResume, or when onConnected runs for a
     * new connection.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (googleApiClient != null) {
            if (googleApiClient.isConnected()) {
                LocationServices.FusedLocationApi.removeLocationUpdates(googleApiClient, this);
            }
        }
    }

    /**
     * Restores the updates removed in onPause. It is skipped until onConnected has created
     * locationRequest, and a first connection requests updates on its own.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (googleApiClient != null && googleApiClient.isConnected() && locationRequest != null) {
            LocationServices.FusedLocationApi.requestLocationUpdates(googleApiClient, locationRequest, this);
        }
    }

    /**
     * Starts ForegroundService with "inputExtra" set to "START" on Android 10 (API 29) and above.
     * On older versions nothing is started here.
     */
    private void checkService() {
        Log.d(TAG, "checkService");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            Intent serviceIntent = new Intent(GeofencesActivity.this, ForegroundService.class);
            serviceIntent.putExtra("inputExtra", "START");
            ContextCompat.startForegroundService(GeofencesActivity.this, serviceIntent);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_activity_geofences, menu);
        return true;
    }

    /**
     * Home acts as back. The current-location item recenters the map on the last known fix at zoom
     * 15; with no fix yet it does nothing but still consumes the click.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case android.R.id.home:
                onBackPressed();
                return true;
            case R.id.action_current_location:
                if (lastLocation != null) {
                    LatLng latLng = new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude());
                    mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 15));
                }
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Closes the denied dialog and asks only for background location, under the same request code
     * as the other requests. If it is already granted, hasPermissions returns true and in doing so
     * rebuilds the Google API client.
     */
    public void checkBackgroundPermission() {
        Log.d(TAG, "checkBackgroundPermission");
        hideDialogLocationPermissionDenied();
        try {
            String[] permissionBackground = new String[]{Manifest.permission.ACCESS_BACKGROUND_LOCATION};
            if (!hasPermissions(GeofencesActivity.this, permissionBackground)) {
                ActivityCompat.requestPermissions(GeofencesActivity.this, permissionBackground, permissionRequestCode);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears both counters for a new attempt. It then either shows the biometric prompt, whose
     * outcome arrives through the callbacks below, or goes straight to checkGeofences when the
     * device is below API 23 or the user's flag is not 1. An exception while building the prompt
     * is only logged.
     */
    public void checkBiometric() {
        Log.d(TAG, "checkBiometric");
        biometricStatus = 0;
        biometricFailureCount = 0;
        try {
            int sdkVersion = Build.VERSION.SDK_INT;
            Log.d(TAG, "sdkVersion => " + sdkVersion);
            Log.d(TAG, "mAppAllowBiometric => " + appAllowBiometric);
            if ((sdkVersion >= 23) && appAllowBiometric == 1) {
                biometricManager = new BiometricManager.BiometricBuilder(GeofencesActivity.this)
                        .setTitle(getString(R.string.attendance_biometric_title))
                        .setSubtitle(getString(R.string.attendance_biometric_subtitle))
                        .setDescription(getString(R.string.attendance_biometric_description))
                        .setNegativeButtonText(getString(R.string.attendance_biometric_negative_button_text))
                        .build();
                //start authentication
                biometricManager.authenticate(this);
            } else {
                checkGeofences();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Counts as a failure that still lets the action through. The first such callback in an
     * attempt continues to checkGeofences, and a later one only shows its toast. The next two
     * callbacks follow the same pattern.
     */
    @Override
    public void onSdkVersionNotSupported() {
        biometricFailureCount++;
        Toast.makeText(getApplicationContext(), getString(R.string.attendance_biometric_error_sdk_not_supported), Toast.LENGTH_LONG).show();
        if (biometricFailureCount == 1) {
            checkGeofences();
        }
    }

    @Override
    public void onBiometricAuthenticationNotSupported() {
        biometricFailureCount++;
        Toast.makeText(getApplicationContext(), getString(R.string.attendance_biometric_error_hardware_not_supported), Toast.LENGTH_LONG).show();
        if (biometricFailureCount == 1) {
            checkGeofences();
        }
    }

    @Override
    public void onBiometricAuthenticationNotAvailable() {
        biometricFailureCount++;
        Toast.makeText(getApplicationContext(), getString(R.string.attendance_biometric_error_fingerprint_not_available), Toast.LENGTH_LONG).show();
        if (biometricFailureCount == 1) {
            checkGeofences();
        }
    }

    /**
     * This callback and the internal-error, failed, cancelled and error callbacks below reset both
     * sliders and never call checkGeofences, so the geofences stay as they were.
     * onAuthenticationHelp does nothing.
     */
    @Override
    public void onBiometricAuthenticationPermissionNotGranted() {
        Toast.makeText(getApplicationContext(), getString(R.string.attendance_biometric_error_permission_not_granted), Toast.LENGTH_LONG).show();
        btnSwipeStart.resetSlider();
        btnSwipeStop.resetSlider();
    }

    @Override
    public void onBiometricAuthenticationInternalError(String error) {
        Toast.makeText(getApplicationContext(), error, Toast.LENGTH_LONG).show();
        btnSwipeStart.resetSlider();
        btnSwipeStop.resetSlider();
    }

    @Override
    public void onAuthenticationFailed() {
        Toast.makeText(getApplicationContext(), getString(R.string.attendance_biometric_failure), Toast.LENGTH_LONG).show();
        btnSwipeStart.resetSlider();
        btnSwipeStop.resetSlider();
    }

    @Override
    public void onAuthenticationCancelled() {
        Toast.makeText(getApplicationContext(), getString(R.string.attendance_biometric_cancelled), Toast.LENGTH_LONG).show();
        btnSwipeStart.resetSlider();
        btnSwipeStop.resetSlider();
    }

    /**
     * The only callback that both sets biometricStatus to 1 and continues to checkGeofences.
     */
    @Override
    public void onAuthenticationSuccessful() {
        biometricStatus = 1;
        Toast.makeText(getApplicationContext(), getString(R.string.attendance_biometric_success), Toast.LENGTH_LONG).show();
        checkGeofences();
    }

    @Override
    public void onAuthenticationHelp(int helpCode, CharSequence helpString) {
    }

    @Override
    public void onAuthenticationError(int errorCode, CharSequence errString) {
        btnSwipeStart.resetSlider();
        btnSwipeStop.resetSlider();
    }

    /**
     * Disconnects any existing client before replacing it, so a single client delivers callbacks
     * and updates. connect is asynchronous: onConnected runs when it succeeds and
     * onConnectionFailed when it fails. synchronized serializes replacement if this is called from
     * more than one thread.
     */
    protected synchronized void buildGoogleApiClient() {
        if (googleApiClient != null) {
            googleApiClient.disconnect();
        }
        googleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();
        googleApiClient.connect();
    }

    /**
     * Applies mStatus: 1 registers the current schedule, and any other value removes every fence
     * tied to the helper's PendingIntent. Every outcome writes the running flag and the weekday
     * captured at the start, resets both sliders, and finishes the activity. A failed add stores
     * false and a failed remove stores true. Example: a stop swipe that succeeds on a Wednesday
     * stores false and "4".
     */
    private void checkGeofences() {
        PendingIntent pendingIntent = geofencesHelper.getPendingIntent();
        int checkDay = Calendar.getInstance().get(Calendar.DAY_OF_WEEK); // 1: Sunday, 2: Monday ... 7: Saturday
        Log.d(TAG, "checkDay => " + checkDay);

        if (mStatus == 1) {
            // START GEOFENCES
            geofencingClient.addGeofences(getGeofencingRequest(), pendingIntent)
                    .addOnSuccessListener(new OnSuccessListener<Void>() {
                        @Override
                        public void onSuccess(Void aVoid) {
                            Log.d(TAG, "onSuccess: Geofences Added...");
                            Toast.makeText(getApplicationContext(), "Geofences Added", Toast.LENGTH_LONG).show();
                            mPreferencesHelper.setIsGeofencesRunning(true);
                            mPreferencesHelper.setLastGeofencesRunning(Integer.toString(checkDay));
                            isShowLinearLayout(lytConfirmStartGeofences, false);
                            isShowLinearLayout(lytConfirmStopGeofences, true);
                            btnSwipeStart.resetSlider();
                            btnSwipeStop.resetSlider();
                            finish();
                        }
                    })
                    .addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception e) {
                            String errorMessage = geofencesHelper.getErrorString(e);
                            Log.d(TAG, "onFailure: " + errorMessage);
                            mPreferencesHelper.setIsGeofencesRunning(false);
                            mPreferencesHelper.setLastGeofencesRunning(Integer.toString(checkDay));
                            isShowLinearLayout(lytConfirmStartGeofences, true);
                            isShowLinearLayout(lytConfirmStopGeofences, false);
                            btnSwipeStart.resetSlider();
                            btnSwipeStop.resetSlider();
                            finish();
                        }
                    });
        } else {
            // STOP GEOFENCES
            geofencingClient.removeGeofences(pendingIntent)
                    .addOnSuccessListener(this, new OnSuccessListener<Void>() {
                        @Override
                        public void onSuccess(Void aVoid) {
                            Log.d(TAG, "onSuccess: Geofences Removed...");
                            Toast.makeText(getApplicationContext(), "Geofences Removed", Toast.LENGTH_LONG).show();
                            mPreferencesHelper.setIsGeofencesRunning(false);
                            mPreferencesHelper.setLastGeofencesRunning(Integer.toString(checkDay));
                            isShowLinearLayout(lytConfirmStartGeofences, true);
                            isShowLinearLayout(lytConfirmStopGeofences, false);
                            btnSwipeStart.resetSlider();
                            btnSwipeStop.resetSlider();
                            finish();
                        }
                    })
                    .addOnFailureListener(this, new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception e) {
                            Log.d(TAG, "onFailure: " + e.getMessage());
                            mPreferencesHelper.setIsGeofencesRunning(true);
                            mPreferencesHelper.setLastGeofencesRunning(Integer.toString(checkDay));
                            isShowLinearLayout(lytConfirmStartGeofences, false);
                            isShowLinearLayout(lytConfirmStopGeofences, true);
                            btnSwipeStart.resetSlider();
                            btnSwipeStop.resetSlider();
                            finish();
                        }
                    });
        }
    }

    /**
     * Builds one fence per schedule entry. Each fence has a radius of GEOFENCE_RADIUS metres,
     * enter, dwell and exit transitions, the entry's dwell delay as its loitering delay in
     * milliseconds, and no expiry. The request id joins four fields with "###"; for example, id 7,
     * title "Gate" at 1.5, 2.5 gives "7###Gate###1.5###2.5".
     */
    private GeofencingRequest getGeofencingRequest() {

        List<Geofence> geofenceList = new ArrayList<>();

        for (int i = 0; i < mGeofencesScheduleData.size(); i++) {
            Log.d(TAG, "latLngList " + i + " => " + mGeofencesScheduleData.get(i).getLatitude() + ", " + mGeofencesScheduleData.get(i).getLongitude());
            String geofenceID = mGeofencesScheduleData.get(i).getGeofencesId() + "###" + mGeofencesScheduleData.get(i).getTitle() + "###" + mGeofencesScheduleData.get(i).getLatitude() + "###" + mGeofencesScheduleData.get(i).getLongitude();
            geofenceList.add(new Geofence.Builder()
                    .setRequestId(geofenceID)
                    .setCircularRegion(mGeofencesScheduleData.get(i).getLatitude(), mGeofencesScheduleData.get(i).getLongitude(), GEOFENCE_RADIUS)
                    .setTransitionTypes(Geofence.GEOFENCE_TRANSITION_ENTER | Geofence.GEOFENCE_TRANSITION_DWELL | Geofence.GEOFENCE_TRANSITION_EXIT)
                    .setLoiteringDelay(mGeofencesScheduleData.get(i).getDwellDelay())
                    .setExpirationDuration(Geofence.NEVER_EXPIRE)
                    .build());
        }

        GeofencingRequest.Builder builder = new GeofencingRequest.Builder();
        // INITIAL_TRIGGER_ENTER makes a fence the device is already inside report an enter right
        // after registration.
        builder.setInitialTrigger(GeofencingRequest.INITIAL_TRIGGER_ENTER);
        builder.addGeofences(geofenceList);
        return builder.build();
    }

    /**
     * Sizes the dialog to its content, applying the layout params after show so they act on the
     * displayed window. Does nothing when the dialog is already showing.
     */
    public void showDialogLocationPermission() {
        Log.d(TAG, "showDialogLocationPermission");
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(mDialogLocationPermission.getWindow().getAttributes());
        lp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;

        if (mDialogLocationPermission != null && !mDialogLocationPermission.isShowing()) {
            mDialogLocationPermission.show();
            mDialogLocationPermission.getWindow().setAttributes(lp);
        }
    }

    /**
     * Skipped while the activity is finishing, and when the dialog is absent or already hidden.
     */
    public void hideDialogLocationPermission() {
        if (mDialogLocationPermission != null && mDialogLocationPermission.isShowing() && !isFinishing()) {
            Log.d(TAG, "hideDialogLocationPermission");
            mDialogLocationPermission.dismiss();
        }
    }

    /**
     * Uses the same sizing and showing guard as showDialogLocationPermission, applied to the
     * denied dialog.
     */
    public void showDialogLocationPermissionDenied() {
        Log.d(TAG, "showDialogLocationPermissionDenied");
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(mDialogLocationPermissionDenied.getWindow().getAttributes());
        lp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;

        if (mDialogLocationPermissionDenied != null && !mDialogLocationPermissionDenied.isShowing()) {
            mDialogLocationPermissionDenied.show();
            mDialogLocationPermissionDenied.getWindow().setAttributes(lp);
        }
    }

    public void hideDialogLocationPermissionDenied() {
        if (mDialogLocationPermissionDenied != null && mDialogLocationPermissionDenied.isShowing() && !isFinishing()) {
            Log.d(TAG, "hideDialogLocationPermissionDenied");
            mDialogLocationPermissionDenied.dismiss();
        }
    }

    /**
     * Tells whether location access meets this screen's need, and the rule depends on the Android
     * version. Android 10 and later need both background and coarse location, and on Android 12
     * and later fine location is only logged. Android 9 and below need both fine and coarse.
     * Example: on Android 12 with fine and coarse granted but no background access, the result is
     * false and the permission dialog is shown.
     */
    private boolean checkLocationPermissionState(Context context) {
        int permissionLocationFine = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION);
        int permissionLocationCoarse = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION);

        int buildVersionSdkInt = Build.VERSION.SDK_INT; // 31, untuk Android 12.

        Log.e("PERMISSION", "Build.VERSION.SDK_INT => " + buildVersionSdkInt);

        if (buildVersionSdkInt >= Build.VERSION_CODES.S) {

            // FOR ANDROID 12
            // SDK 31 = SDK S,  = Version code S
            // FOR ANDROID 13
            // SDK 33 = SDK T,  = Version code T

            Log.e("PERMISSION", "Android 12, SDK 31, Version code S / Android 13, SDK 33, Version code T");

            int permissionLocationBackground = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_BACKGROUND_LOCATION);

            boolean isLocationPermissionGrantedAllTheTime = (permissionLocationBackground == PackageManager.PERMISSION_GRANTED) && (permissionLocationCoarse == PackageManager.PERMISSION_GRANTED);

            boolean isLocationPowerAccurate = (permissionLocationFine == PackageManager.PERMISSION_GRANTED) && (permissionLocationCoarse == PackageManager.PERMISSION_GRANTED);

            if (isLocationPowerAccurate) {
                Log.e("PERMISSION", "Precise location is enabled in Android 12");
            } else {
                Log.e("PERMISSION", "Precise location is disabled in Android 12");
            }

            if (isLocationPermissionGrantedAllTheTime) {
                Log.e("PERMISSION", "Location is allowed all the time");
            } else {
                if (permissionLocationCoarse == PackageManager.PERMISSION_GRANTED) {
                    Log.e("PERMISSION", "Location is allowed while using the app");
                    return false;
                } else {
                    Log.e("PERMISSION", "Location is not allowed.");
                    return false;
                }
            }

        } else if (buildVersionSdkInt >= Build.VERSION_CODES.Q) {

            // FOR ANDROID 10
            // SDK 29 = SDK Q,  = Version code Q
            // FOR ANDROID 11
            // SDK 30 = SDK R,  = Version code R

            Log.e("PERMISSION", "Android 10, SDK 29, Version code Q / Android 11, SDK 30, Version code R");

            int permissionLocationBackground = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_BACKGROUND_LOCATION);

            boolean isLocationPermissionGrantedAllTheTime = (permissionLocationBackground == PackageManager.PERMISSION_GRANTED) && (permissionLocationCoarse == PackageManager.PERMISSION_GRANTED);

            if (isLocationPermissionGrantedAllTheTime) {
                Log.e("PERMISSION", "Location is allowed all the time");
            } else {
                if (permissionLocationCoarse == PackageManager.PERMISSION_GRANTED) {
                    Log.e("PERMISSION", "Location is allowed while using the app");
                    return false;
                } else {
                    Log.e("PERMISSION", "Location is not allowed.");
                    return false;
                }
            }

        } else {
            // Android 9 (SDK 28) and below

            boolean isLocationPermissionGrantedAllTheTime = (permissionLocationFine == PackageManager.PERMISSION_GRANTED) && (permissionLocationCoarse == PackageManager.PERMISSION_GRANTED);

            if (isLocationPermissionGrantedAllTheTime) {
                Log.e("PERMISSION", "Location permission is granted");
            } else {
                Log.e("PERMISSION", "Location permission is not granted");
                return false;
            }
        }

        // Reached only when the branch for the running version found its condition met.
        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

}
