/*
 * Runs an SOS screen where an employee picks an emergency type and raises an alert, either by
 * long-pressing the SOS button or by shaking the phone. The alert is posted with the employee's
 * identity and the last stored coordinates. During onCreate, the user record and remote config are
 * read from preferences, and then the type list and an emergency phone number are fetched to fill
 * the spinner and the contact card. Every alert passes validateSos, which uses a JSON list of
 * last-send times in preferences to allow one alert per employee PIN and type within the scan
 * interval. A failed send removes that record again. A Google API client with fused location
 * updates keeps latitude and longitude in preferences current while the screen is in the
 * foreground.
 */
package com.zalmedor.io.ui.modules.sos;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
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
import com.zalmedor.io.data.model.SosTypeData;
import com.zalmedor.io.ui.base.BaseActivity;
import com.zalmedor.io.util.AlerterHelper;
import com.zalmedor.io.util.DialogFactory;
import com.zalmedor.io.util.Fin;
import com.zalmedor.io.util.Tools;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.material.appbar.AppBarLayout;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jaredrummler.materialspinner.MaterialSpinner;
import com.skyfishjy.library.RippleBackground;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.Minutes;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own Google API connection and location listener, so onConnected,
 * onConnectionFailed and onLocationChanged receive the callbacks for the client built in
 * connectGoogleApi.
 */
public class SosActivity extends BaseActivity implements
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener,
        LocationListener {

    private static final String TAG = SosActivity.class.getSimpleName();

    private ActionBar actionBar;
    private AppBarLayout appBarLayout;
    ProgressDialog progressDialog;

    private CardView cvEmergencyContact;
    private LinearLayout lytEmergencyContact;
    private TextView tvSosPhone;
    private ImageButton btCall;
    private ImageButton btWa;

    private SensorManager mSensorManager;
    /**
     * mAccelCurrent and mAccelLast hold the magnitudes of the two latest accelerometer vectors in
     * m/s². Both start at standard gravity, so a phone at rest gives a delta near zero on the
     * first event. mAccel is the filtered change that is compared against mSosAccelMin.
     */
    private float mAccel, mAccelCurrent, mAccelLast;

    private MaterialSpinner spinner;
    private RippleBackground rbSos;
    private Button btSos;

    private PreferencesHelper mPreferencesHelper;

    private Bundle mBundle;

    private Toolbar toolbar;

    Location lastLocation;
    GoogleApiClient googleApiClient;
    LocationRequest locationRequest;

    /**
     * Location request settings: intervals are in milliseconds and displacement is in metres.
     * initData can only lower them from the remote config, and onConnected reads them when it
     * builds the request.
     */
    private int UPDATE_INTERVAL = 1000 * 30;
    private int FASTEST_INTERVAL = 1000 * 10;
    private int DISPLACEMENT = 10;

    /**
     * Captured once at construction; the value "in" picks getSosTypeNameId for spinner labels, and
     * any other value keeps the En name.
     */
    String language = Tools.getLanguage();

    /**
     * Shake defaults: the filtered acceleration must exceed 20, and the count of such events must
     * reach 3. initData can only lower both.
     */
    private long mSosAccelMin = 20;
    private long mSosShakeCount = 3;

    /**
     * mShakeCount accumulates over-threshold sensor events. mStateShakeSOS is true from the moment
     * processSos starts a send until success or error. While it is set, shaking does not start
     * another alert.
     */
    private long mShakeCount = 0;
    private boolean mStateShakeSOS = false;

    /**
     * Parallel lists whose order matches the spinner items: index i of itemsSosTypeIndexData is
     * the id of the type shown at index i of itemsSosTypeStringData.
     */
    private List<SosTypeData> mSosTypeData = new ArrayList<>();
    private ArrayList<Integer> itemsSosTypeIndexData = new ArrayList<>();
    private ArrayList<String> itemsSosTypeStringData = new ArrayList<>();
    /**
     * Type id 1 is used until the type list loads and its first entry replaces it. mSosSource is 1
     * for a long press and 2 for a shake, and it is both posted and stored in the interval record.
     */
    private int mSosTypeId = 1;
    private String mSosTypeName = "";
    private int mSosSource = 1;
    /**
     * Stays empty until the type-list response supplies data_sos_phone; openCall and openWa both
     * read it.
     */
    private String mSosPhone = "";

    private DataUser mDataUser;
    /**
     * Copied from the user record at the end of initData, and used to tag and match interval
     * records. If initData throws earlier, they stay 0 and empty.
     */
    private int empId = 0;
    private String empPin = "";

    /**
     * Local timestamp of the current alert attempt, refreshed by validateSos. The same string is
     * posted as app_date_time, saved in the interval record and later handed to deleteSosInterval
     * by showError.
     */
    private String appDateTime = Tools.getLocalDateTime().toString("yyyy-MM-dd HH:mm:ss");

    /**
     * Returns false when a stored record with the same employee PIN and the current type id is
     * fewer than xSosInterval whole minutes older than xAppDateTime. Otherwise it records
     * xAppDateTime through insertSosInterval and returns true. emp_id and sos_source are read but
     * take no part in matching. Example with an interval of 5: a record at 10:00:00 and a new time
     * of 10:03:30 give 3 minutes, so the alert is refused. At 10:05:00 the difference is 5, which
     * is not below 5, so it passes.
     */
    private boolean checkSosInterval(String xAppDateTime, int xSosInterval) {
        Log.d(TAG, "checkSosInterval xAppDateTime => " + xAppDateTime);
        boolean xxx = true;
        JSONArray arrSosInterval = new JSONArray();
        String sosInterval = mPreferencesHelper.getSosInterval();
        Log.d(TAG, "sosInterval => " + sosInterval);
        try {
            // The preference value DEFAULT stands for no records, which leaves the array empty.
            if (!sosInterval.equals("DEFAULT")) {
                arrSosInterval = new JSONArray(sosInterval);
            }
            Log.d(TAG, "arrSosInterval 1 => " + arrSosInterval);
            if (arrSosInterval.length() > 0) {
                for (int i = 0; i < arrSosInterval.length(); i++) {
                    JSONObject jsonObjectSosInterval = new JSONObject(arrSosInterval.get(i).toString());

                    String xEmpId = jsonObjectSosInterval.getString("emp_id");
                    String xEmpPin = jsonObjectSosInterval.getString("emp_pin");
                    Integer xSosTypeId = jsonObjectSosInterval.getInt("sos_type_id");
                    Integer xSosSource = jsonObjectSosInterval.getInt("sos_source");
                    String xDateTime = jsonObjectSosInterval.getString("date_time");

                    Log.d(TAG, "i => " + i);
                    Log.d(TAG, "xEmpId => " + xEmpId);
                    Log.d(TAG, "xEmpPin present => " + (xEmpPin != null && !xEmpPin.isEmpty()));
                    Log.d(TAG, "xSosTypeId => " + xSosTypeId);
                    Log.d(TAG, "xSosSource => " + xSosSource);
                    Log.d(TAG, "xDateTime => " + xDateTime);

                    if (xEmpPin.equals(empPin) && mSosTypeId == xSosTypeId) {
                        DateTime oldDateTime = org.joda.time.DateTime.parse(
                                Tools.convertDateTimeToLocalDateTime(
                                        xDateTime, "yyyy-MM-dd HH:mm:ss").toString()
                        );
                        DateTime newDateTime = DateTime.parse(
                                Tools.convertDateTimeToLocalDateTime(xAppDateTime,
                                        "yyyy-MM-dd HH:mm:ss").toString());
                        Minutes diffMinutes = Minutes.minutesBetween(oldDateTime, newDateTime);

                        int xxxSosInterval = diffMinutes.getMinutes();
                        Log.d(TAG, "xSosInterval => " + xSosInterval);
                        Log.d(TAG, "oldDateTime => " + oldDateTime);
                        Log.d(TAG, "newDateTime => " + newDateTime);
                        Log.d(TAG, "diffMinutes => " + xxxSosInterval);

                        if (xxxSosInterval < xSosInterval) {
                            xxx = false;
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Recording happens here, before the network send, so a second attempt inside the interval
        // is refused even while the first request is still pending.
        if(xxx) {
            insertSosInterval(xAppDateTime);
        }

        return xxx;
    }

    /**
     * Must run after initData, because setupSosTypeData reads mDataUser and the sensor listener
     * compares against the thresholds settled there.
     */
    private void initComponent() {
        new DialogFactory();
        progressDialog = DialogFactory.createProgressDialog(this, getString(R.string.loading));

        cvEmergencyContact = (CardView) findViewById(R.id.cv_emergency_contact);
        lytEmergencyContact = (LinearLayout) findViewById(R.id.lyt_emergency_contact);
        tvSosPhone = (TextView) findViewById(R.id.tv_sos_phone);
        btCall = (ImageButton) findViewById(R.id.bt_call);
        btWa = (ImageButton) findViewById(R.id.bt_wa);

        mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        // The listener is registered here and again in onResume, so shake detection is live from
        // creation onward.
        mSensorManager.registerListener(mSensorListener, mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_NORMAL);
        mAccel = 0.00f;
        mAccelCurrent = SensorManager.GRAVITY_EARTH;
        mAccelLast = SensorManager.GRAVITY_EARTH;

        spinner = (MaterialSpinner) findViewById(R.id.spinner);
        rbSos = (RippleBackground) findViewById(R.id.rb_sos);
        btSos = (Button) findViewById(R.id.bt_sos);

        // The contact card stays hidden until showSuccessfulSetupSosTypeData receives a non-empty
        // phone number.
        isShowCardView(cvEmergencyContact, false);
        isShowLinearLayout(lytEmergencyContact, false);

        // Listeners are attached before the type list is requested, so the spinner reacts as soon
        // as items arrive.
        setupSos();
        setupSosTypeData();
    }

    /**
     * Loads the user record and the remote config JSON from preferences. Each location and shake
     * setting in the config replaces its default only if it is smaller, so the config can make
     * updates more frequent or shaking more sensitive, but never less. Example: a configured
     * update interval of 60000 keeps 30000, while 15000 replaces it. Any exception, such as a
     * missing key, skips every later step, leaving the remaining defaults, empId 0 and an empty
     * empPin.
     */
    private void initData() {
        try {
            mPreferencesHelper = new PreferencesHelper(getApplicationContext());
            mDataUser = Fin.getDataUser(mPreferencesHelper);

            JSONObject jsonObjectFrcConfig = new JSONObject(mPreferencesHelper.getFrcConfig());
            Log.d(TAG, "jsonObjectFrcConfig => " + jsonObjectFrcConfig);

            Log.d(TAG, "UPDATE_INTERVAL => " + UPDATE_INTERVAL);
            Log.d(TAG, "FASTEST_INTERVAL => " + FASTEST_INTERVAL);
            Log.d(TAG, "DISPLACEMENT => " + DISPLACEMENT);
            Log.d(TAG, "##############################");

            int xUpdateInterval = jsonObjectFrcConfig.getInt("location_request_update_interval");
            int xFastestInterval = jsonObjectFrcConfig.getInt("location_request_fastest_interval");
            int xDisplacement = jsonObjectFrcConfig.getInt("location_request_displacement");

            if (xUpdateInterval < UPDATE_INTERVAL) {
                UPDATE_INTERVAL = xUpdateInterval;
            }
            if (xFastestInterval < FASTEST_INTERVAL) {
                FASTEST_INTERVAL = xFastestInterval;
            }
            if (xDisplacement < DISPLACEMENT) {
                DISPLACEMENT = xDisplacement;
            }

            Log.d(TAG, "UPDATE_INTERVAL 2 => " + UPDATE_INTERVAL);
            Log.d(TAG, "FASTEST_INTERVAL 2 => " + FASTEST_INTERVAL);
            Log.d(TAG, "DISPLACEMENT 2 => " + DISPLACEMENT);
            Log.d(TAG, "##############################");

            Log.d(TAG, "mSosAccelMin => " + mSosAccelMin);
            Log.d(TAG, "mSosShakeCount => " + mSosShakeCount);
            Log.d(TAG, "##############################");

            /// SOS shake
            int xSosAccelMin = jsonObjectFrcConfig.getInt("sos_accel_min");
            int xSosShakeCount = jsonObjectFrcConfig.getInt("sos_shake_count");

            if (xSosAccelMin < mSosAccelMin) mSosAccelMin = xSosAccelMin;
            if (xSosShakeCount < mSosShakeCount) mSosShakeCount = xSosShakeCount;

            Log.d(TAG, "mSosAccelMin 2 => " + mSosAccelMin);
            Log.d(TAG, "mSosShakeCount 2 => " + mSosShakeCount);
            Log.d(TAG, "##############################");

            empId = mDataUser.getDataEmp().getEmpId();
            empPin = mDataUser.getDataEmp().getEmpPin();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The up arrow enabled here is handled as a back press in onOptionsItemSelected.
     */
    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setBackgroundColor(getResources().getColor(R.color.red_400));
        setSupportActionBar(toolbar);
        actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setTitle(getString(R.string.sos_title));
        Tools.setSystemBarColor(this, R.color.red_500);
    }

    /**
     * Starts this screen from the given activity with no extras.
     */
    public static void navigate(Activity activity) {
        Intent i = new Intent(activity, SosActivity.class);
        activity.startActivity(i);
    }

    /**
     * Sends one alert. The payload combines identity fields from mDataUser, the coordinates last
     * stored by onConnected or onLocationChanged (not a fresh fix), the selected type, the source
     * and appDateTime. It is posted as a string after passing through Fin.encodeData. The ripple
     * and mStateShakeSOS mark the send as pending until showSuccessfulSos or showError clears
     * them.
     */
    private void processSos() {
        Log.d(TAG, "processSos");

        JSONObject data = new JSONObject();
        try {
            // PARAMETER JSON
            data.put("company_id", mDataUser.getDataCompany().getCompanyId());
            data.put("emp_id", mDataUser.getDataEmp().getEmpId());
            data.put("emp_pin", mDataUser.getDataEmp().getEmpPin());
            data.put("emp_name", mDataUser.getDataEmp().getEmpName());
            data.put("emp_photo", mDataUser.getDataEmp().getEmpPhoto());
            data.put("location_id", mDataUser.getDataEmp().getLocationId());
            data.put("position_id", mDataUser.getDataEmp().getPositionId());
            data.put("user_id", mDataUser.getUserId());
            data.put("user_type", mDataUser.getUserType());
            data.put("imei", mDataUser.getAppImei());
            data.put("latitude", mPreferencesHelper.getLastLatitude());
            data.put("longitude", mPreferencesHelper.getLastLongitude());
            data.put("sos_type_id", mSosTypeId);
            data.put("sos_source", mSosSource);
            data.put("app_date_time", appDateTime);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String requestData = Fin.encodeData(data.toString());
        Log.d(TAG, "data encoded => length " + requestData.length());

        if (!rbSos.isRippleAnimationRunning()) {
            rbSos.startRippleAnimation();
        }
        // Set before the request so that shaking stops starting new alerts while this one is
        // pending, and so that showError knows to remove the interval record.
        mStateShakeSOS = true;

        showProgressDialog(progressDialog);
        AndroidNetworking.post(Fin.ENDPOINT_API + "sos/store")
                .addStringBody(requestData)
                .setTag("processSos")
                .setPriority(Priority.HIGH)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d(TAG, "response => " + response.toString());
                        try {
                            // A false success carries error_code, which showError turns into a
                            // message.
                            Boolean success = response.getBoolean("success");
                            if (success) {
                                showSuccessfulSos(response);
                            } else {
                                String errorCode = response.getString("error_code");
                                showError(errorCode);
                            }
                        } catch (JSONException e) {
                            // A response without the expected keys is reported under a fixed local
                            // code, separate from the network-failure code used in onError.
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

    private void setupSos() {
        spinner.setOnItemSelectedListener(new MaterialSpinner.OnItemSelectedListener<String>() {
            @Override
            public void onItemSelected(MaterialSpinner view, int pos, long id, String item) {
                Log.d(TAG, "position => " + pos);
                Log.d(TAG, "item => " + item);

                Log.d(TAG, "itemsSosTypeIndexData => " + itemsSosTypeIndexData.get(pos));
                Log.d(TAG, "itemsSosTypeStringData => " + itemsSosTypeStringData.get(pos));

                // pos indexes both parallel lists, which were filled in the same order as the
                // spinner items.
                mSosTypeId = itemsSosTypeIndexData.get(pos);
                mSosTypeName = itemsSosTypeStringData.get(pos);

                Log.d(TAG, "mSosTypeId selected => " + mSosTypeId);
                Log.d(TAG, "mSosTypeName selected => " + mSosTypeName);
            }
        });

        // Returning true marks the long press as consumed.
        btSos.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                mSosSource = 1;
                validateSos();
                return true;
            }
        });

        btCall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openCall();
            }
        });

        btWa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openWa();
            }
        });
    }

    /**
     * Runs from initComponent during onCreate, so mDataUser must already be loaded by initData. A
     * failure goes through showError, which removes the stored interval record only while an SOS
     * send is pending.
     */
    private void setupSosTypeData() {
        JSONObject data = new JSONObject();
        try {
            // PARAMETER JSON
            data.put("user_id", mDataUser.getUserId());
            data.put("user_type", mDataUser.getUserType());
            data.put("company_id", mDataUser.getDataCompany().getCompanyId());
            data.put("emp_id", mDataUser.getDataEmp().getEmpId());
            data.put("emp_pin", mDataUser.getDataEmp().getEmpPin());
            data.put("location_id", mDataUser.getDataEmp().getLocationId());
            data.put("position_id", mDataUser.getDataEmp().getPositionId());
            data.put("imei", mDataUser.getAppImei());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Encoded the same way as the alert payload in processSos.
        String requestData = Fin.encodeData(data.toString());
        Log.d(TAG, "data encoded => length " + requestData.length());

        // The dialog is dismissed in showSuccessfulSetupSosTypeData or in showError.
        showProgressDialog(progressDialog);
        AndroidNetworking.post(Fin.ENDPOINT_API + "master_data/sos_type")
                .addStringBody(requestData)
                .setTag("setupSosTypeData")
                .setPriority(Priority.HIGH)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d(TAG, "response => " + response.toString());
                        try {
                            Boolean success = response.getBoolean("success");
                            if (success) {
                                showSuccessfulSetupSosTypeData(response);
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
     * Turns the data array into SosTypeData objects with Gson, then appends each type's id and
     * display name to the parallel lists. The first type becomes the default selection, so an
     * alert sent without touching the spinner uses it. An empty array leaves type id 1 in place.
     */
    private void showSuccessfulSetupSosTypeData(JSONObject response) {
        stopProgressDialog(this, progressDialog);
        try {
            JSONArray arrSosType = response.getJSONArray("data");
            Log.d(TAG, "arrSosType => " + arrSosType);

            Gson PrivDetailGson = new Gson();
            Type listData = new TypeToken<List<SosTypeData>>() {
            }.getType();
            mSosTypeData = PrivDetailGson.fromJson(arrSosType.toString(), listData);
            Log.d(TAG, "listData => " + listData);
            Log.d(TAG, "mSosTypeData => " + mSosTypeData);

            for (int i = 0; i < mSosTypeData.size(); i++) {
                String sosTypeName = mSosTypeData.get(i).getSosTypeNameEn();
                if(language.equals("in")) {
                    sosTypeName = mSosTypeData.get(i).getSosTypeNameId();
                }

                itemsSosTypeIndexData.add(mSosTypeData.get(i).getSosTypeId());
                itemsSosTypeStringData.add(sosTypeName);
            }

            Log.d(TAG, "itemsSosTypeIndexData => " + itemsSosTypeIndexData);
            Log.d(TAG, "itemsSosTypeStringData => " + itemsSosTypeStringData);

            spinner.setItems(itemsSosTypeStringData);

            if(itemsSosTypeStringData.size() > 0) {
                mSosTypeId = itemsSosTypeIndexData.get(0);
                mSosTypeName = itemsSosTypeStringData.get(0);
                Log.d(TAG, "mSosTypeId default => " + mSosTypeId);
                Log.d(TAG, "mSosTypeName default => " + mSosTypeName);
            }

            // If data_sos_phone is absent, getString throws and the fixed parse-error code is
            // shown, even though the spinner was already filled.
            mSosPhone = response.getString("data_sos_phone");

            // The card and its layout are shown only for a non-empty number. Otherwise they stay
            // hidden from initComponent.
            if(!mSosPhone.equals("")) {
                isShowCardView(cvEmergencyContact, true);
                isShowLinearLayout(lytEmergencyContact, true);

                tvSosPhone.setText(mSosPhone);
            }
        } catch (JSONException e) {
            showError("IO_APK_2");
        }
    }

    /**
     * Clears the pending state so shaking can start an alert again. The interval record written by
     * checkSosInterval stays, so the next alert of the same type waits out the interval.
     */
    private void showSuccessfulSos(JSONObject response) {
        Log.d(TAG, "showSuccessfulSos");

        stopProgressDialog(this, progressDialog);
        if (rbSos.isRippleAnimationRunning()) rbSos.stopRippleAnimation();
        mShakeCount = 0;
        mStateShakeSOS = false;
        AlerterHelper.showSuccess(this, getString(R.string.sos_data_saved));
    }

    /**
     * Entry point for both triggers. An appScanInterval of 0 in the user record falls back to 5
     * minutes. The timestamp is refreshed first because checkSosInterval, processSos and a later
     * showError all read appDateTime.
     */
    private void validateSos() {
        Log.d(TAG, "validateSos");
        int appScanInterval = mDataUser.getAppScanInterval();
        if (appScanInterval == 0) appScanInterval = 5;
        Log.d(TAG, "appScanInterval  => " + appScanInterval);

        appDateTime = Tools.getLocalDateTime().toString("yyyy-MM-dd HH:mm:ss");

        boolean xxx = checkSosInterval(appDateTime, appScanInterval);

        if (xxx) {
            processSos();
        } else {
            // The refusal message includes the interval in minutes that must pass.
            AlerterHelper.showWarning(this, getString(R.string.sos_data_interval_msg, appScanInterval));
        }
    }

    /**
     * Detects shakes from accelerometer events and turns enough of them into an alert with source
     * 2.
     */
    private final SensorEventListener mSensorListener = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent event) {
            float x = event.values[0];
            float y = event.values[1];
            float z = event.values[2];
            mAccelLast = mAccelCurrent;
            // Magnitude of the acceleration vector, so the phone's orientation does not matter.
            mAccelCurrent = (float) Math.sqrt((x * x + y * y + z * z));
            float delta = mAccelCurrent - mAccelLast;
            // Each step keeps 90% of the previous value and adds the new change, so slow drifts
            // fade while sudden jumps stand out. Example: a jump from 9.81 to 35 gives a delta of
            // about 25.2. If the magnitude then stays at 35, later events give 22.7, 20.4 and
            // 18.4, so three events pass the default threshold of 20.
            mAccel = mAccel * 0.9f + delta; // perform low-cut filter

            if (mAccel > mSosAccelMin) {
                Log.d(TAG, "mAccel => " + mAccel);

                // The count is not reset when acceleration drops back, so peaks far apart in time
                // still add up until a trigger, a success or an error clears it.
                mShakeCount++;

                Log.d(TAG, "mShakeCount => " + mShakeCount);

                if (mShakeCount >= mSosShakeCount) {
                    // While a send is pending, the count keeps growing and no new alert starts.
                    if (!mStateShakeSOS) {
                        Log.d(TAG, "CALL SOS...");

                        mSosSource = 2;
                        validateSos();

                        // Reset after each trigger, whether validateSos sent the alert or refused
                        // it for the interval.
                        mShakeCount = 0;

                        Log.d(TAG, "reset mShakeCount => " + mShakeCount);
                    }
                }
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {

        }
    };

    /**
     * Location updates resume only once onConnected has created locationRequest and the client is
     * connected.
     */
    @Override
    protected void onResume() {
        super.onResume();
        mSensorManager.registerListener(mSensorListener, mSensorManager
                .getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
                SensorManager.SENSOR_DELAY_NORMAL);
        if (googleApiClient != null && googleApiClient.isConnected() && locationRequest != null) {
            LocationServices.FusedLocationApi.requestLocationUpdates(googleApiClient, locationRequest, this);
        }
    }

    /**
     * Stops sensor and location callbacks while the screen is not in the foreground.
     */
    @Override
    protected void onPause() {
        mSensorManager.unregisterListener(mSensorListener);
        super.onPause();

        if (googleApiClient != null && googleApiClient.isConnected()) {
            LocationServices.FusedLocationApi.removeLocationUpdates(googleApiClient, this);
        }
    }

    /**
     * Requested together under request code 1, both from onCreate and from onConnected when no
     * location permission is granted.
     */
    final String permissions[] = new String[]{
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
    final int permissionRequestCode = 1;

    /**
     * Returns false at the first permission that is not granted. Below Android M, or when context
     * or permissions is null, the check is skipped and the result is true. Every true result also
     * builds and connects the Google API client, which is why onCreate connects again only when
     * the client is still null afterwards.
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

    /**
     * Builds a new client on each call and replaces any previous one in googleApiClient. The
     * outcome arrives in onConnected or onConnectionFailed.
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
     * Replaces the stored record for the current employee PIN and type id with one stamped
     * xAppDateTime, so each pair keeps one record. Records for other PINs or types stay. If
     * several records match, only the last one found is removed before the new one is appended.
     */
    public void insertSosInterval(String xAppDateTime) {
        Log.d(TAG, "insertSosInterval xAppDateTime => " + xAppDateTime);
        JSONArray arrSosInterval = new JSONArray();

        String sosInterval = mPreferencesHelper.getSosInterval();
        Log.d(TAG, "sosInterval => " + sosInterval);
        try {
            if (!sosInterval.equals("DEFAULT")) {
                arrSosInterval = new JSONArray(sosInterval);
            }

            Log.d(TAG, "arrSosInterval 1 => " + arrSosInterval);

            int pos = 0;
            boolean xxx = false;
            if (arrSosInterval.length() > 0) {
                for (int i = 0; i < arrSosInterval.length(); i++) {
                    JSONObject jsonObjectSosInterval = new JSONObject(arrSosInterval.get(i).toString());

                    String xEmpId = jsonObjectSosInterval.getString("emp_id");
                    String xEmpPin = jsonObjectSosInterval.getString("emp_pin");
                    Integer xSosTypeId = jsonObjectSosInterval.getInt("sos_type_id");
                    Integer xSosSource = jsonObjectSosInterval.getInt("sos_source");
                    String xDateTime = jsonObjectSosInterval.getString("date_time");

                    Log.d(TAG, "i => " + i);
                    Log.d(TAG, "xEmpId => " + xEmpId);
                    Log.d(TAG, "xEmpPin present => " + (xEmpPin != null && !xEmpPin.isEmpty()));
                    Log.d(TAG, "xSosTypeId => " + xSosTypeId);
                    Log.d(TAG, "xSosSource => " + xSosSource);
                    Log.d(TAG, "xDateTime => " + xDateTime);

                    if (xEmpPin.equals(empPin) && mSosTypeId == xSosTypeId) {
                        xxx = true;
                        pos = i;
                    }
                }
            }

            Log.d(TAG, "xxx => " + xxx);

            if (xxx) {
                arrSosInterval.remove(pos);
            }

            JSONObject jsonObjectSosInterval = new JSONObject();
            jsonObjectSosInterval.put("emp_id", empId);
            jsonObjectSosInterval.put("emp_pin", empPin);
            jsonObjectSosInterval.put("sos_type_id", mSosTypeId);
            jsonObjectSosInterval.put("sos_source", mSosSource);
            jsonObjectSosInterval.put("date_time", xAppDateTime);

            arrSosInterval.put(jsonObjectSosInterval);

            Log.d(TAG, "arrSosInterval 2 => " + arrSosInterval);

            // The whole list is written back as one JSON string under the same preference.
            mPreferencesHelper.setSosInterval(arrSosInterval.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes the record for the current employee PIN and type id. The xAppDateTime argument is
     * only logged and not compared, so the record goes whatever time it holds. With no match, the
     * list is saved back unchanged.
     */
    public void deleteSosInterval(String xAppDateTime) {
        Log.d(TAG, "insertSosInterval xAppDateTime => " + xAppDateTime);
        JSONArray arrSosInterval = new JSONArray();

        String sosInterval = mPreferencesHelper.getSosInterval();
        Log.d(TAG, "sosInterval => " + sosInterval);
        try {
            if (!sosInterval.equals("DEFAULT")) {
                arrSosInterval = new JSONArray(sosInterval);
            }

            Log.d(TAG, "arrSosInterval 1 => " + arrSosInterval);

            int pos = 0;
            boolean xxx = false;
            if (arrSosInterval.length() > 0) {
                for (int i = 0; i < arrSosInterval.length(); i++) {
                    JSONObject jsonObjectSosInterval = new JSONObject(arrSosInterval.get(i).toString());

                    String xEmpId = jsonObjectSosInterval.getString("emp_id");
                    String xEmpPin = jsonObjectSosInterval.getString("emp_pin");
                    Integer xSosTypeId = jsonObjectSosInterval.getInt("sos_type_id");
                    Integer xSosSource = jsonObjectSosInterval.getInt("sos_source");
                    String xDateTime = jsonObjectSosInterval.getString("date_time");

                    Log.d(TAG, "i => " + i);
                    Log.d(TAG, "xEmpId => " + xEmpId);
                    Log.d(TAG, "xEmpPin present => " + (xEmpPin != null && !xEmpPin.isEmpty()));
                    Log.d(TAG, "xSosTypeId => " + xSosTypeId);
                    Log.d(TAG, "xSosSource => " + xSosSource);
                    Log.d(TAG, "xDateTime => " + xDateTime);

                    if (xEmpPin.equals(empPin) && mSosTypeId == xSosTypeId) {
                        xxx = true;
                        pos = i;
                    }
                }
            }

            Log.d(TAG, "xxx => " + xxx);

            if (xxx) {
                arrSosInterval.remove(pos);
            }

            Log.d(TAG, "arrSosInterval 2 => " + arrSosInterval);

            mPreferencesHelper.setSosInterval(arrSosInterval.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reconnects a client that onStop disconnected. On the first start, the client is already
     * connecting from connectGoogleApi.
     */
    @Override
    public void onStart() {
        super.onStart();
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
     * With neither fine nor coarse location granted, it asks for the whole permission list and
     * builds no request. Otherwise it builds a high-accuracy request from the possibly lowered
     * settings and stores the last known position at once. That gives processSos coordinates
     * before the first update arrives. Then it starts updates.
     */
    @Override
    public void onConnected(Bundle bundle) {
        if (ContextCompat.checkSelfPermission(
                this, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(
                        this, Manifest.permission.ACCESS_COARSE_LOCATION)
                        != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, permissions,
                    permissionRequestCode);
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

                mPreferencesHelper.setLastLatitude(Double.toString(latitude));
                mPreferencesHelper.setLastLongitude(Double.toString(longitude));
            }

            if (googleApiClient != null && googleApiClient.isConnected()) {
                LocationServices.FusedLocationApi.requestLocationUpdates(googleApiClient, locationRequest, this);
            }
        }
    }

    @Override
    public void onConnectionSuspended(int i) {
        Log.d(TAG, "onConnectionSuspended");
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        Log.d(TAG, "onConnectionSuspended");
    }

    /**
     * Each fix overwrites the stored latitude and longitude as decimal strings, which processSos
     * reads when it builds the payload.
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

    /**
     * The permission check may already start the Google API client. initData must run before
     * initComponent because the type request and the shake thresholds depend on it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        activityComponent().inject(this);

        setContentView(R.layout.activity_sos);

        if (!hasPermissions(this, permissions)) {
            ActivityCompat.requestPermissions(this, permissions, permissionRequestCode);
        }

        if (googleApiClient != null && googleApiClient.isConnected()) {
            LocationServices.FusedLocationApi.removeLocationUpdates(googleApiClient, this);
        }

        initData();
        initToolbar();
        initComponent();

        // Connects here only when hasPermissions returned false and so created no client.
        if (googleApiClient == null) {
            connectGoogleApi();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_activity_sos, menu);
        return true;
    }

    /**
     * Home behaves as back, and the info item opens the shared about dialog titled with this
     * screen's name.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                onBackPressed();
                return true;
            case R.id.action_info:
                openAboutMenu();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    public void openAboutMenu() {
        ZalmedorApplication.showDialogAboutMenu(this, getString(R.string.sos_title), TAG);
    }

    /**
     * ACTION_DIAL opens the dialer with the number filled in and places no call itself. If no app
     * can handle the intent, the exception is only logged.
     */
    public void openCall() {
        Log.d(TAG, "openCall");
        try {
            String xPhone = mSosPhone;

            Intent intent = new Intent(Intent.ACTION_DIAL);
            intent.setData(Uri.parse("tel:" + xPhone));
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void openWa() {
        Log.d(TAG, "openWa");
        try {
            String xPhone = mSosPhone;
            // Message text is name, PIN in parentheses, then the selected type name. Uri.encode
            // turns spaces into %20 and leaves parentheses as they are.
            String xText = mDataUser.getDataEmp().getEmpName() + " (" + mDataUser.getDataEmp().getEmpPin() + ")" + " - " + mSosTypeName;
            String url = "https://wa.me/" + xPhone + "?text=" + Uri.encode(xText);

            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse(url));
            startActivity(i);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shared failure path for both requests. If an alert send is pending, its interval record is
     * deleted so that the failed attempt does not hold back a retry. It then clears the ripple,
     * the shake count and the pending flag.
     */
    public void showError(String errorCode) {
        if (mStateShakeSOS) {
            deleteSosInterval(appDateTime);
        }
        if (rbSos.isRippleAnimationRunning()) {
            rbSos.stopRippleAnimation();
        }
        mShakeCount = 0;
        mStateShakeSOS = false;
        // getMessage maps the error code to the text shown to the user, after which the progress
        // dialog is dismissed.
        AlerterHelper.showError(this, ZalmedorApplication.getInstance().getMessage(errorCode));
        ZalmedorApplication.getInstance().stopProgressDialog(this, progressDialog);
    }

}
