/*
 * Shows one employee's timeline records as coloured markers on a Google map, with an optional
 * single-day date filter. onCreate reads the employee from the intent and a history limit from
 * stored config, then posts an encoded request whose JSON "data" array Gson turns into
 * mTimelineRecordsData. Records and map can be ready in either order, so setMarkersToMap runs from
 * both the response path and onMapReady and returns early while the map is null. Picking a date in
 * the picker dialog only stores mDate and sets mClickDate; the refetch happens when the dialog is
 * dismissed.
 */
package com.zalmedor.io.ui.modules.employeelist;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.zalmedor.io.ZalmedorApplication;
import com.zalmedor.io.R;
import com.zalmedor.io.data.local.PreferencesHelper;
import com.zalmedor.io.data.model.DataUser;
import com.zalmedor.io.data.model.EmployeeRecordsData;
import com.zalmedor.io.data.model.TimelineRecordsData;
import com.zalmedor.io.ui.base.BaseActivity;
import com.zalmedor.io.ui.fragment.FragmentDialogDate;
import com.zalmedor.io.util.AlerterHelper;
import com.zalmedor.io.util.DialogFactory;
import com.zalmedor.io.util.Fin;
import com.zalmedor.io.util.OnMapAndViewReadyListener;
import com.zalmedor.io.util.Tools;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.joda.time.DateTime;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the two map click listeners plus the map-and-layout ready callback, so the helper
 * built in initComponent delivers the GoogleMap to onMapReady.
 */
public class EmployeeTimelineMapViewActivity extends BaseActivity implements GoogleMap.OnMarkerClickListener, GoogleMap.OnMapClickListener, OnMapAndViewReadyListener.OnGlobalLayoutAndMapReadyListener {

    private static final String TAG = EmployeeTimelineMapViewActivity.class.getSimpleName();

    /**
     * Intent extra key for the Serializable EmployeeRecordsData; navigate writes it and initData
     * reads it back.
     */
    public static String KEY_DATA = "com.zalmedor.io.data.KEY_DATA";
    private DataUser mDataUser;
    private PreferencesHelper mPreferencesHelper;
    private ProgressDialog mProgressDialog;
    private LinearLayout lytNoData, lytNoInternet;
    private Button btnRetry;
    private TextView tvFilter;
    private ImageView imgClearFilter, imgFilter, imgFilterDetail;
    private ActionBar actionBar;
    private EmployeeRecordsData mData;
    private FragmentTransaction transaction;
    private FragmentManager fragmentManager;
    /**
     * Starts empty and is replaced whole by each non-empty response; onMapReady checks it to see
     * whether there is anything to draw yet.
     */
    private List<TimelineRecordsData> mTimelineRecordsData = new ArrayList<>();
    /**
     * Null until onMapReady; setMarkersToMap does nothing while it is null.
     */
    private GoogleMap mMap = null;
    private FrameLayout lytMap;
    /**
     * Last tapped marker, compared in onMarkerClick to detect a second tap on the same marker.
     */
    private Marker mSelectedMarker;
    private Integer mFilter = 0;
    /**
     * Date sent to the server as yyyy-MM-dd, or an empty string when no filter is set.
     */
    private String mDate = "";
    /**
     * Human form (dd MMM yyyy) of the chosen date, shown in tvFilter while the filter is on.
     */
    private String mStrDate = "";
    /**
     * Set to 1 when a date is picked; dismissFragment consumes it to refetch exactly once.
     */
    private Integer mClickDate = 0;
    /**
     * Stays 2 until initData reads the real user type; type 5 selects the owner config key.
     */
    private int mUserType = 2;
    /**
     * Day offset handed to the date picker via setLastDateMinus; -59 is kept when the config lacks
     * the key.
     */
    private int mFilterDateHistoryLimitAttendanceTimeline = -59;
    private String lang = Tools.getLanguage();

    LatLngBounds.Builder boundsBuilder;
    private UiSettings mUiSettings;
    private JSONObject jsonObjectFilter;

    /**
     * Starts this screen for a result under the caller's request code, carrying the employee
     * record under KEY_DATA.
     */
    public static void navigate(Activity activity, EmployeeRecordsData data, int requestRefreshProfile) {
        Intent intent = new Intent(activity, EmployeeTimelineMapViewActivity.class);
        intent.putExtra(KEY_DATA, data);
        activity.startActivityForResult(intent, requestRefreshProfile);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activityComponent().inject(this);
        setContentView(R.layout.activity_employee_timeline_map_view);

        // Order matters: initData must fill mData before the request reads it, and initComponent
        // must create the views and progress dialog before checkFilter and showProgressDialog use
        // them.
        initData();
        initToolbar();
        initComponent(savedInstanceState);

        // The first fetch starts at once and may finish before or after the map is ready; both
        // orders end in setMarkersToMap.
        getTimelineRecordsData();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_activity_employee_timeline_map_view, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case android.R.id.home:
                onBackPressed();
                return true;
            // Refresh reruns the request with the current mDate, so an active date filter is kept.
            case R.id.action_refresh:
                refreshData();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    private void initComponent(Bundle savedInstanceState) {
        new DialogFactory();
        mProgressDialog = DialogFactory.createProgressDialog(this, getString(R.string.loading));
        lytNoData = findViewById(R.id.lyt_no_data);
        lytNoInternet = findViewById(R.id.lyt_no_internet);
        btnRetry = findViewById(R.id.btn_retry);
        tvFilter = findViewById(R.id.tv_filter);
        imgClearFilter = findViewById(R.id.img_clear_filter);
        imgFilter = findViewById(R.id.img_filter);
        imgFilterDetail = findViewById(R.id.img_filter_detail);
        lytMap = findViewById(R.id.lyt_map);

        final SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        // The helper is given the map fragment and this activity as listener; onMapReady below is
        // the callback it ends in.
        new OnMapAndViewReadyListener(mapFragment, this);

        btnRetry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refreshData();
            }
        });

        // Clearing resets mFilter and mDate to empty before refetching, so the next request
        // carries an empty date.
        imgClearFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkFilter(0);
                refreshData();
            }
        });

        // Opens the date picker; choosing a date does not fetch by itself, the fetch waits for the
        // dialog's dismissal.
        imgFilterDetail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                filterDetail();
            }
        });

        // Starts unfiltered: mDate empty and the label showing the today string.
        checkFilter(0);
    }

    private void initData() {
        try {
            // Any exception in this block, for example from a null user or from getInt on a
            // non-integer value, lands in the catch, which calls baseAutoLogoutLocal.
            mData = (EmployeeRecordsData) getIntent().getSerializableExtra(KEY_DATA);
            mPreferencesHelper = new PreferencesHelper(getApplicationContext());
            mDataUser = Fin.getDataUser(mPreferencesHelper);
            mUserType = mDataUser.getUserType();

            // A stored config that does not parse (none fetched yet) reads as empty: the default stays.
            JSONObject jsonObjectFrcConfig = mPreferencesHelper.getFrcConfigJson();

            Log.d(TAG, "jsonObjectFrcConfig" + " => " + jsonObjectFrcConfig);
            Log.d(TAG, "mFilterDateHistoryLimitAttendanceTimeline" + " => " + mFilterDateHistoryLimitAttendanceTimeline);
            Log.d(TAG, "##############################");

            // User type 5 reads the owner key, any other type reads the general key; a missing key
            // keeps the current limit, so a type-5 config holding only the general key still
            // yields -59.
            if (mUserType == 5) {
                if (jsonObjectFrcConfig.has("filter_date_history_limit_attendance_timeline_owner")) {
                    mFilterDateHistoryLimitAttendanceTimeline = jsonObjectFrcConfig.getInt("filter_date_history_limit_attendance_timeline_owner");
                }
            } else {
                if (jsonObjectFrcConfig.has("filter_date_history_limit_attendance_timeline")) {
                    mFilterDateHistoryLimitAttendanceTimeline = jsonObjectFrcConfig.getInt("filter_date_history_limit_attendance_timeline");
                }
            }

            Log.d(TAG, "mFilterDateHistoryLimitAttendanceTimeline 2" + " => " + mFilterDateHistoryLimitAttendanceTimeline);
        } catch (Exception e) {
            e.printStackTrace();
            baseAutoLogoutLocal(mPreferencesHelper);
        }
    }

    private void initToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setTitle(getString(R.string.employee_timeline_map_view));

        Tools.systemBarLolipop(this);
    }

    /**
     * Compared with Integer.equals, which matches because the int 1 is autoboxed to an Integer.
     */
    final int filterOn = 1;

    /**
     * 1 turns the filter on and shows mStrDate, so mStrDate must be set first; any other value
     * clears mFilter and mDate and restores the today label.
     */
    private void checkFilter(Integer data) {
        if (data.equals(filterOn)) {
            mFilter = filterOn;
            tvFilter.setText(mStrDate);
            imgClearFilter.setVisibility(View.VISIBLE);
            imgFilter.setColorFilter(ContextCompat.getColor(this, R.color.colorPrimary));
        } else {
            mFilter = 0;
            mDate = "";
            tvFilter.setText(getString(R.string.today));
            imgClearFilter.setVisibility(View.GONE);
            imgFilter.setColorFilter(ContextCompat.getColor(this, R.color.background_holo_light));
        }
    }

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

    @Override
    protected void onDestroy() {
        // Dismisses the progress dialog before the activity is torn down so its window is not left
        // attached to a finishing activity.
        stopProgressDialog();
        super.onDestroy();
    }

    public void showProgressDialog() {
        if (mProgressDialog != null) {
            mProgressDialog.show();
        }
    }

    public void stopProgressDialog() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    /**
     * Maps the error code to a message through the application's getMessage, alerts it, and ends
     * the loading state, so every error path hides the progress dialog.
     */
    public void showError(String errorCode) {
        AlerterHelper.showError(this, ZalmedorApplication.getInstance().getMessage(errorCode));
        stopProgressDialog();
    }

    public void setLytVisible(LinearLayout v, boolean b) {
        if (b) {
            v.setVisibility(View.VISIBLE);
        } else {
            v.setVisibility(View.GONE);
        }
    }

    /**
     * Builds the body from company id, employee id, pin and mDate, encodes it with Fin.encodeData
     * and posts it as a string. success true goes to showTimelineRecordsData, false shows the
     * server's error_code, a malformed body goes to failureData(2) and a network or HTTP error to
     * failureData(1).
     */
    public void getTimelineRecordsData() {
        JSONObject paramObj = new JSONObject();

        try {
            paramObj.put("company_id", mData.getCompanyId());
            paramObj.put("emp_id", mData.getEmpId());
            paramObj.put("emp_pin", mData.getEmpPin());
            paramObj.put("date", mDate);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Log.d(TAG, "data original" + " => date " + mDate);
        String data = Fin.encodeData(paramObj.toString());
        // Only the length of the encoded body is logged, not its content.
        Log.d(TAG, "data encoded" + " => length " + data.length());

        showProgressDialog();

        AndroidNetworking.post(Fin.ENDPOINT_API + "employee/timeline_map_view")
                .addStringBody(data)
                .setTag("timelineMapView")
                .setPriority(Priority.HIGH)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d(TAG, "response" + " => " + response.toString());
                        try {
                            Boolean success = response.getBoolean("success");

                            if (success) {
                                showTimelineRecordsData(response);
                            } else {
                                String errorCode = response.getString("error_code");
                                showError(errorCode);
                            }
                        } catch (JSONException e) {
                            // Reached when success or error_code is missing or of the wrong type.
                            failureData(2);
                        }
                    }

                    @Override
                    public void onError(ANError anError) {
                        failureData(1);

                        Log.d(TAG, "response error" + " => " + anError.getResponse());
                    }

                });
    }

    /**
     * Hides the map and both status layouts first, then shows the map only for a non-empty data
     * array or the no-data layout otherwise; a response without a "data" array leaves all three
     * hidden.
     */
    public void showTimelineRecordsData(JSONObject response) {
        stopProgressDialog();

        setLytVisible(lytNoData, false);
        setLytVisible(lytNoInternet, false);
        lytMap.setVisibility(View.GONE);

        try {
            JSONArray dataArray = response.getJSONArray("data");

            if (dataArray.length() > 0) {

                lytMap.setVisibility(View.VISIBLE);

                Gson gson = new Gson();

                Type listTypePosition = new TypeToken<List<TimelineRecordsData>>() {
                }.getType();

                // Gson maps each array element onto TimelineRecordsData by field name and the list
                // replaces the previous one.
                mTimelineRecordsData = gson.fromJson(dataArray.toString(), listTypePosition);

                Log.d(TAG, "listTypePosition" + " => " + listTypePosition);
                Log.d(TAG, "mTimelineRecordsData" + " => " + mTimelineRecordsData);

                // If the map is not ready yet this returns at once and onMapReady draws the
                // markers later.
                setMarkersToMap();

            } else {
                setLytVisible(lytNoData, true);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onMapClick(LatLng latLng) {
        // Tapping empty map forgets the selection, so the next marker tap counts as a first tap.
        mSelectedMarker = null;
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        // Returning false lets the map run its default handling (centering and opening the info
        // window); a second tap on the same marker returns true to consume it and clears the
        // selection, so a third tap counts as a first tap again.
        boolean mIsMarkerClicked;
        if (marker.equals(mSelectedMarker)) {
            mSelectedMarker = null;
            mIsMarkerClicked = true;
        } else {
            mSelectedMarker = marker;
            mIsMarkerClicked = false;
        }
        return mIsMarkerClicked;
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        mUiSettings = mMap.getUiSettings();
        mUiSettings.setZoomControlsEnabled(true);
        // Covers the case where the response arrived before the map was ready.
        if (!mTimelineRecordsData.isEmpty()) {
            setMarkersToMap();
        }
    }

    public void setMarkersToMap() {
        if (mMap == null) {
            return;
        }
        Log.d(TAG, "mMap.clear");
        // Clearing first keeps a refetch from stacking new markers on the old ones.
        mMap.clear();

        mMap.setOnMarkerClickListener(this);
        mMap.setOnMapClickListener(this);
        // A fresh builder per call makes the camera bounds cover only the current records.
        boundsBuilder = new LatLngBounds.Builder();

        for (int i = 0; i < mTimelineRecordsData.size(); i++) {
            // The stored time (yyyy-MM-dd HH:mm:ss) is converted to local time and shortened to
            // HH:mm for the marker title, so a record converting to 08:05 local gets the title
            // 08:05.
            DateTime differentWithTime = Tools.convertDateTimeToLocalDateTime(mTimelineRecordsData.get(i).getAppDateTime(), "yyyy-MM-dd HH:mm:ss").toDateTime();
            DateTime dt = DateTime.parse(differentWithTime.toString());
            String time = dt.toString("HH:mm");
            String strLocation = mTimelineRecordsData.get(i).getDeviceLocationName();
            mTimelineRecordsData.get(i).getLogType();
            Integer logSource = mTimelineRecordsData.get(i).getLogSource();
            String otherLocation = getString(R.string.other_location);
            // Black stays the marker colour when the record's colour string cannot be parsed
            // below.
            int color = getResources().getColor(R.color.black);
            String strDash = " ";
            String strAt = getString(R.string.at_timeline);
            String strLoc = strLocation;

            // Only some log sources carry a device location; the rest are shown as another location
            if (!logSource.equals(1) && !logSource.equals(4) && !logSource.equals(5)) {
                strLoc = otherLocation;
            }

            String strLogType = mTimelineRecordsData.get(i).getLogTypeNameEn();

            try {
                color = Color.parseColor(mTimelineRecordsData.get(i).getColor());
            } catch (Exception e) {
                e.printStackTrace();
            }

            // When Tools.getLanguage returned "in", the getLogTypeNameId value replaces the
            // English log type name.
            if (lang.equals("in")) {
                strLogType = mTimelineRecordsData.get(i).getLogTypeNameId();
            }

            String title = time;
            // Parts are joined by single spaces, so a log type of Check In at location Office
            // gives Check In, the at string, then Office.
            String snippet = strLogType + strDash + strAt + strDash + strLoc;

            LatLng position = new LatLng(mTimelineRecordsData.get(i).getAppLatitude(), mTimelineRecordsData.get(i).getAppLongitude());

            mMap.addMarker(new MarkerOptions().position(position)
                    .icon(Tools.vectorToBitmap(this, R.drawable.ic_location, color))
                    .title(title)
                    .snippet(snippet));

            boundsBuilder.include(new LatLng(mTimelineRecordsData.get(i).getAppLatitude(), mTimelineRecordsData.get(i).getAppLongitude()));
        }

        // build needs at least one included point; both callers reach this point only with a
        // non-empty list.
        LatLngBounds bounds = boundsBuilder.build();
        // Fits all markers with 50 px padding; newLatLngBounds needs the map view laid out, which
        // the layout-and-map-ready helper ensures before mMap is set.
        mMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 50));
    }

    /**
     * 1 marks a network failure and shows the no-internet layout, 2 a malformed response and shows
     * the no-data layout; any other value only hides the map.
     */
    private void failureData(Integer i) {
        if (i.equals(1)) {
            showError("IO_APK_1");
            setLytVisible(lytNoData, false);
            setLytVisible(lytNoInternet, true);
        } else if (i.equals(2)) {
            showError("IO_APK_2");
            setLytVisible(lytNoData, true);
            setLytVisible(lytNoInternet, false);
        }

        lytMap.setVisibility(View.GONE);
    }

    public void refreshData() {
        getTimelineRecordsData();
    }

    private void showDialogDate() {
        fragmentManager = getSupportFragmentManager();
        // Empties the whole back stack first so at most one picker is ever open.
        fragmentManager.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);

        FragmentDialogDate mFragment = new FragmentDialogDate();
        mFragment.setTitle(getString(R.string.choose_date));
        mFragment.setType(3);
        mFragment.setMode(2);
        mFragment.setRequestCode(0);
        // Limits how far back the picker allows, using the config-derived day offset.
        mFragment.setLastDateMinus(mFilterDateHistoryLimitAttendanceTimeline);

        transaction = fragmentManager.beginTransaction();
        transaction.setCustomAnimations(R.anim.anim_dialog_in, R.anim.anim_dialog_out);
        // Added over the content view and put on the back stack, so Back closes the picker.
        transaction.add(android.R.id.content, mFragment).addToBackStack(null).commit();

        /** Callback result of the date picker **/
        mFragment.setOnCallbackResult(new FragmentDialogDate.CallbackResult() {
            @Override
            public void sendResult(int requestCode, Date date) {
                // Request code 0 matches setRequestCode(0). mStrDate is set before checkFilter(1)
                // displays it, and mClickDate marks that dismissal must refetch.
                if (requestCode == 0) {
                    mFilter = 1;
                    mDate = Tools.getFormattedDate(date, "yyyy-MM-dd");
                    mStrDate = Tools.getFormattedDate(date, "dd MMM yyyy");
                    checkFilter(1);
                    mClickDate = 1;
                }
            }
        });

        mFragment.setOnCallbackDismiss(new FragmentDialogDate.CallbackDismiss() {
            @Override
            public void dismiss() {
                dismissFragment();
            }
        });
    }

    private void filterDetail() {
        showDialogDate();
    }

    /**
     * Returns false when no picker was ever opened or no fragments exist; otherwise pops every
     * back-stack entry, detaches the fragment at index 1 when there is more than one, and returns
     * true.
     */
    private boolean dismissFragment() {
        boolean enable = false;

        if (fragmentManager == null) {
            return enable;
        }

        List<Fragment> fragList = fragmentManager.getFragments();

        if (fragList == null || fragList.size() == 0) {
            return enable;
        }

        for (int i = 0; i < fragmentManager.getBackStackEntryCount(); i++) {
            fragmentManager.popBackStack();
        }

        transaction = fragmentManager.beginTransaction();
        transaction.setCustomAnimations(R.anim.anim_dialog_in, R.anim.anim_dialog_out);
        if (fragList.size() > 1) {
            transaction.detach(fragList.get(1)).commit();
        }

        // Closing the picker without choosing a date does not refetch; after a choice the flag is
        // reset so the next dismissal does not fetch again.
        if (mClickDate.equals(1)) {
            refreshData();
            mClickDate = 0;
        }

        enable = true;

        return enable;
    }
}
