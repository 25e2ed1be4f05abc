/*
 * Loads and shows one employee's attendance detail for a date range: a header naming the target
 * employee, a grid of period entries, presence duration and total, an indiscipline list, a
 * schedule list and optional company info cards. onCreate runs initData, initToolbar and
 * initComponent in that order. initComponent resets the filter to today with checkFilter(0) and
 * then calls setupData, which fills the header and triggers getData. getData posts the encoded
 * request and passes the JSON reply to showSuccessfulGetData or to showError. A result from the
 * filter screen, or a tap on the clear icon, reruns checkFilter and getData, and every checkFilter
 * call saves the current filter JSON to preferences.
 */
package com.zalmedor.io.ui.modules.report;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.GridLayoutManager;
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
import com.zalmedor.io.data.model.ReportAttendanceDetailIndiscipline;
import com.zalmedor.io.data.model.ReportAttendanceDetailPeriod;
import com.zalmedor.io.data.model.ScheduleFlexibleAndNonShift;
import com.zalmedor.io.ui.base.BaseActivity;
import com.zalmedor.io.util.AlerterHelper;
import com.zalmedor.io.util.DialogFactory;
import com.zalmedor.io.util.Fin;
import com.zalmedor.io.util.Tools;
import com.zalmedor.io.util.ViewAnimation;
import com.google.android.material.appbar.AppBarLayout;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReportAttendanceDetailActivity extends BaseActivity {

    public static String KEY_DATA = "KEY_DATA";
    /**
     * Intent extra holding a JSON string about the target employee. setupData reads
     * target_emp_name and target_position_location from it, and getData reads target_emp_id,
     * target_emp_pin and target_user_id.
     */
    public static String KEY_DATAS = "KEY_DATAS";

    private static final String TAG = ReportAttendanceDetailActivity.class.getSimpleName();

    // Request code
    private static final int FILTER_REQUEST = 2;

    private NestedScrollView nested_scroll_view;

    private TextView tvName;
    private TextView tvJobTitleLocation;
    private TextView tvSelectedDate;
    private TextView tvScheduleName;
    private TextView tvPresenceDuration;
    private TextView tvPresenceTotal;
    private TextView tvFilter;

    private ImageView imgClearFilter;
    private ImageView imgFilter;
    private ImageView imgFilterDetail;

    private CardView cvPackageInfo;
    private TextView tvPackageInfoTitle;
    private TextView tvPackageInfoDesc;

    private View lyt_expand_period;
    private ImageButton bt_toggle_period;

    private View lyt_expand_schedule;
    private ImageButton bt_toggle_schedule;

    private View lyt_expand_presence;
    private ImageButton bt_toggle_presence;

    private View lyt_expand_indiscipline;
    private ImageButton bt_toggle_indiscipline;

    private ActionBar actionBar;

    /**
     * Target employee data parsed from the KEY_DATAS extra. It starts as an empty object, so if
     * parsing fails in initData the later key lookups throw JSONException instead of
     * NullPointerException.
     */
    private JSONObject mDatas = new JSONObject();
    /**
     * Filter object sent whole as the "filter" field of every request and saved to preferences by
     * checkFilter. checkFilter(1) expects it to be set already, which onActivityResult does before
     * calling it.
     */
    private JSONObject jsonObjectFilter;

    private DataUser mDataUser;
    private PreferencesHelper mPreferencesHelper;

    private ReportAttendanceDetailPeriodAdapter mAdapterPeriod;
    private ReportAttendanceDetailScheduleAdapter mAdapterSchedule;
    private ReportAttendanceDetailIndisciplineAdapter mAdapterIndiscipline;

    private int mRefreshFrom = 1;

    /**
     * 1 when the filter screen returned filtered data, 0 for the default single-day view of today.
     */
    private Integer mFilter = 0;
    /**
     * Start and end dates in yyyy-MM-dd form. getData sends them as start_date and end_date.
     */
    private String mStartDate;
    private String mEndDate;
    /**
     * Display label for the chosen range, shown in tvSelectedDate. It is not sent to the server.
     */
    private String mStrSelectedDate;
    private AppBarLayout appBarLayout;

    private RecyclerView recyclerViewPeriod;
    private RecyclerView recyclerViewSchedule;
    private RecyclerView recyclerViewIndiscipline;

    private Toolbar toolbar;
    private Bundle mBundle;

    /**
     * Language code captured when the activity is constructed. It picks the localized title keys
     * for the info cards and the schedule name field.
     */
    private String lang = Tools.getLanguage();

    private CardView cvAdditionalInfo1;
    private TextView tvAdditionalInfo1Title;
    private CardView cvAdditionalInfo2;
    private TextView tvAdditionalInfo2Title;

    /**
     * Launch source from the intent. It stays 0 if initData fails before reading it, and then the
     * schedule is never saved to preferences.
     */
    private int mSource;

    /**
     * Source value assumed when the intent has no "source" extra. Only this value lets
     * showSuccessfulGetData store the schedule.
     */
    final int defaultSource = 1;

    /**
     * Sets mFilter, the date range and the filter label from either the filter screen result
     * (isDataFilter 1) or today's date (any other value), then saves jsonObjectFilter to
     * preferences. The save runs after both branches, even when reading the filter JSON fails.
     */
    private void checkFilter(int isDataFilter) {
        if (isDataFilter == 1) { // Data filtered
            Log.d(TAG, "jsonObjectFilter FILTER_REQUEST => " + jsonObjectFilter.toString());

            try {
                // A missing or non-integer "filter" key throws here. The catch then leaves mFilter
                // and the dates at their previous values, but the object is still saved below.
                mFilter = jsonObjectFilter.getInt("filter");

                if (mFilter == 1) {
                    tvFilter.setText(getString(R.string.filtered_data));
                    imgClearFilter.setVisibility(View.VISIBLE);
                    imgFilter.setColorFilter(ContextCompat.getColor(this, R.color.colorPrimary));

                    Log.d(TAG, "mFilter => " + mFilter);

                    // Absent keys become empty strings, so a filtered result without start_date
                    // sends an empty start_date to the server.
                    mStartDate = jsonObjectFilter.has("start_date") ? jsonObjectFilter.getString("start_date") : "";
                    mEndDate = jsonObjectFilter.has("end_date") ? jsonObjectFilter.getString("end_date") : "";
                    mStrSelectedDate = jsonObjectFilter.has("str_selected_date") ? jsonObjectFilter.getString("str_selected_date") : "";
                    tvSelectedDate.setText(mStrSelectedDate);
                } else {

                    tvFilter.setText(getString(R.string.today));
                    imgClearFilter.setVisibility(View.GONE);
                    imgFilter.setColorFilter(ContextCompat.getColor(this, R.color.background_holo_light));

                    Log.d(TAG, "mFilter => " + mFilter);

                    // Any filter value other than 1 falls back to today, with the same date used
                    // as both start and end.
                    mStartDate = Tools.getLocalDateTime().toString("yyyy-MM-dd");
                    mEndDate = Tools.getLocalDateTime().toString("yyyy-MM-dd");
                    mStrSelectedDate = Tools.getLocalDateTime().toString("dd MMM yyyy");
                    tvSelectedDate.setText(mStrSelectedDate);

                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else { // No data filtered

            mFilter = 0;

            tvFilter.setText(getString(R.string.today));
            imgClearFilter.setVisibility(View.GONE);
            imgFilter.setColorFilter(ContextCompat.getColor(this, R.color.background_holo_light));

            // The object is rebuilt with only filter 0, so a cleared filter is sent as
            // {"filter":0} and any older date keys are dropped.
            jsonObjectFilter = new JSONObject();
            try {
                jsonObjectFilter.put("filter", mFilter);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            mStartDate = Tools.getLocalDateTime().toString("yyyy-MM-dd");
            mEndDate = Tools.getLocalDateTime().toString("yyyy-MM-dd");
            mStrSelectedDate = Tools.getLocalDateTime().toString("dd MMM yyyy");
            tvSelectedDate.setText(mStrSelectedDate);
        }

        Log.d(TAG, "checkFilter => " + jsonObjectFilter.toString());

        // Written on every call, so preferences always hold the filter that the next request will
        // use.
        mPreferencesHelper.setFilterReportAttendanceDetail(jsonObjectFilter.toString());

        Log.d(TAG, "setFilterReportAttendanceDetail => " + mPreferencesHelper.getFilterReportAttendanceDetail());

    }

    /**
     * Builds the request from the logged-in user, the target employee in mDatas and the current
     * filter and dates, then posts it with high priority. The listener routes the reply to
     * showSuccessfulGetData or showError, and both close the progress dialog.
     */
    private void getData() {

        Log.d(TAG, "getData");

        JSONObject data = new JSONObject();

        try {
            data.put("company_id", mDataUser.getDataCompany().getCompanyId());
            data.put("emp_id", mDataUser.getDataEmp().getEmpId());
            data.put("emp_pin", mDataUser.getDataEmp().getEmpPin());
            data.put("user_id", mDataUser.getUserId());
            data.put("imei", mDataUser.getAppImei());
            // If mDatas lacks one of these keys, get throws. The catch then skips every later put,
            // so filter, dates and lang are left out, yet the request is still sent.
            data.put("target_emp_id", mDatas.get("target_emp_id"));
            data.put("target_emp_pin", mDatas.get("target_emp_pin"));
            data.put("target_user_id", mDatas.get("target_user_id"));
            // The filter is nested as a JSON object, not a string, so the server receives all of
            // its keys.
            data.put("filter", jsonObjectFilter);
            data.put("start_date", mStartDate);
            data.put("end_date", mEndDate);
            data.put("lang", Tools.getLanguage());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Log.d(TAG, "data original => " + data.length() + " fields");

        // The whole payload goes through Fin.encodeData and is sent as the raw string body. Only
        // lengths are logged, never the encoded content.
        String dataEncoded = Fin.encodeData(data.toString());

        Log.d(TAG, "data encoded => length " + dataEncoded.length());

        // Shown before posting. It is dismissed only in showError or showSuccessfulGetData.
        showProgressDialog(progressDialog);

        AndroidNetworking.post(Fin.ENDPOINT_API + "report/attendance_detail")
                .addStringBody(dataEncoded)
                .setTag("getData")
                .setPriority(Priority.HIGH)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {

                        Log.d(TAG, "response => " + response.toString());

                        try {
                            // getBoolean throws if "success" is missing. That lands in the catch
                            // and is reported as a parse error rather than a server error.
                            if (response.getBoolean("success")) {
                                showSuccessfulGetData(response);
                            } else {

                                String errorCode = response.getString("error_code");

                                showError(errorCode);
                            }

                        } catch (JSONException e) {
                            // Local code for a reply that could not be read as expected, for
                            // example when success is false but error_code is absent.
                            String errorCode = "IO_APK_2";
                            showError(errorCode);
                        }
                    }

                    @Override
                    public void onError(ANError error) {

                        // Local code for a transport or HTTP failure, as reported by the
                        // networking library.
                        String errorCode = "IO_APK_1";
                        showError(errorCode);

                        Log.d(TAG, "response error => " + error.getResponse());
                    }
                });

    }

    /**
     * Binds views, creates the progress dialog, hides the three info cards and wires the click
     * listeners. It then resets the filter before setupData, because getData reads
     * jsonObjectFilter, mStartDate and mEndDate.
     */
    private void initComponent() {
        new DialogFactory();
        progressDialog = DialogFactory.createProgressDialog(this, getString(R.string.loading));

        nested_scroll_view = findViewById(R.id.nested_scroll_view);
        tvName = findViewById(R.id.tv_name);
        tvJobTitleLocation = findViewById(R.id.tv_job_title_location);
        tvSelectedDate = findViewById(R.id.tv_selected_date);
        tvScheduleName = findViewById(R.id.tv_schedule_name);
        tvPresenceDuration = findViewById(R.id.tv_presence_duration);
        tvPresenceTotal = findViewById(R.id.tv_presence_total);
        tvFilter = findViewById(R.id.tv_filter);
        imgClearFilter = findViewById(R.id.img_clear_filter);
        imgFilter = findViewById(R.id.img_filter);
        imgFilterDetail = findViewById(R.id.img_filter_detail);
        cvPackageInfo = findViewById(R.id.cv_package_info);
        tvPackageInfoTitle = findViewById(R.id.tv_package_info_title);
        tvPackageInfoDesc = findViewById(R.id.tv_package_info_desc);
        bt_toggle_period = findViewById(R.id.bt_toggle_period);
        lyt_expand_period = findViewById(R.id.lyt_expand_period);
        bt_toggle_schedule = findViewById(R.id.bt_toggle_schedule);
        lyt_expand_schedule = findViewById(R.id.lyt_expand_schedule);
        bt_toggle_presence = findViewById(R.id.bt_toggle_presence);
        lyt_expand_presence = findViewById(R.id.lyt_expand_presence);
        bt_toggle_indiscipline = findViewById(R.id.bt_toggle_indiscipline);
        lyt_expand_indiscipline = findViewById(R.id.lyt_expand_indiscipline);

        recyclerViewPeriod = findViewById(R.id.recyclerViewPeriod);
        // Seven columns, so ten period entries fill one full row and three cells of a second row.
        recyclerViewPeriod.setLayoutManager(new GridLayoutManager(this, 7));
        recyclerViewPeriod.setHasFixedSize(true);


        recyclerViewIndiscipline = findViewById(R.id.recyclerViewIndiscipline);
        recyclerViewIndiscipline.setLayoutManager(new LinearLayoutManager(this));
        recyclerViewIndiscipline.setHasFixedSize(true);

        recyclerViewSchedule = findViewById(R.id.recyclerViewSchedule);
        recyclerViewSchedule.setLayoutManager(new LinearLayoutManager(this));
        recyclerViewSchedule.setHasFixedSize(true);

        cvAdditionalInfo1 = findViewById(R.id.cv_additional_info_1);
        tvAdditionalInfo1Title = findViewById(R.id.tv_additional_info_1_title);

        cvAdditionalInfo2 = findViewById(R.id.cv_additional_info_2);
        tvAdditionalInfo2Title = findViewById(R.id.tv_additional_info_2_title);

        // All cards start hidden. setupData and showSuccessfulGetData reveal them only when their
        // conditions hold.
        isShowCardView(cvPackageInfo, false);
        isShowCardView(cvAdditionalInfo1, false);
        isShowCardView(cvAdditionalInfo2, false);

        setupClearFilter();
        setupFilterDetail();
        setupToggle();
        // Must come after the views are bound, because it writes tvFilter and tvSelectedDate, and
        // after initData, because it uses mPreferencesHelper.
        checkFilter(0);
        setupData();

        // Runs the period toggle once at start, through the same path a tap on its button takes.
        toggleSection(bt_toggle_period, lyt_expand_period);
    }

    /**
     * Loads preferences, the logged-in user and the intent extras. A single catch covers all
     * steps, so a failure leaves later fields at their defaults: mDatas empty and mSource 0.
     */
    private void initData() {
        try {

            mPreferencesHelper = new PreferencesHelper(getApplicationContext());
            mDataUser = Fin.getDataUser(mPreferencesHelper);
            mBundle = getIntent().getExtras();
            // A missing KEY_DATAS yields the empty string, which JSONObject rejects, so mDatas
            // stays the empty object and mSource is not read.
            mDatas = new JSONObject(mBundle.getString(KEY_DATAS, ""));
            // Defaults to 1 (defaultSource) when the caller passed no source.
            mSource = mBundle.getInt("source", defaultSource);

            Log.d(TAG, "mSource => " + mSource);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initToolbar() {
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setTitle(getString(R.string.report_attendance_detail_title_inside));
        Tools.systemBarLolipop(this);
    }

    /**
     * Starts this screen for a result, passing the target employee JSON string and the source. The
     * source later decides whether the loaded schedule is stored in preferences.
     */
    public static void navigate(Activity activity, String datas, int requestCode, int source) {
        Intent intent = new Intent(activity, ReportAttendanceDetailActivity.class);
        intent.putExtra(KEY_DATAS, datas);
        intent.putExtra("source", source);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Opens the filter screen with FILTER_REQUEST. Its result comes back through onActivityResult.
     */
    private void openFilter() {

        Log.d(TAG, "openFilter");

        ReportAttendanceDetailFilterActivity.navigate(this, FILTER_REQUEST, 1);
    }

    /**
     * Single entry point for reloading. It is used by setupData, the clear icon and the filter
     * result.
     */
    private void refreshData() {
        Log.d(TAG, "getData");
        getData();
    }


    /**
     * Fills the header from mDatas, shows the package card for low package ids, then requests the
     * data. A missing name or position key throws before refreshData, so no request is sent in
     * that case.
     */
    private void setupData() {

        Log.d(TAG, "setupData");

        try {
            Log.d(TAG, "mDatas => " + mDatas);

            String targetEmpName = mDatas.getString("target_emp_name");
            String targetPositionLocation = mDatas.getString("target_position_location");

            tvName.setText(targetEmpName);
            tvJobTitleLocation.setText(targetPositionLocation);

            int packageId = mDataUser.getDataCompany().getPackageId();

            Log.d(TAG, "packageId => " + packageId);

            // Package ids below 5 show the package info card with the id in its title. For
            // example, 3 formats package_info_title with 3. Ids of 5 or more use the custom info
            // cards instead.
            if (packageId < 5) {
                isShowCardView(cvPackageInfo, true);
                String packageInfoTitle = getString(R.string.package_info_title, packageId);
                tvPackageInfoTitle.setText(packageInfoTitle);
            }

            refreshData();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setupToggle() {
        bt_toggle_period.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleSection(v, lyt_expand_period);
            }
        });

        bt_toggle_schedule.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleSection(v, lyt_expand_schedule);
            }
        });

        bt_toggle_presence.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleSection(v, lyt_expand_presence);
            }
        });

        bt_toggle_indiscipline.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleSection(v, lyt_expand_indiscipline);
            }
        });
    }


    /**
     * Flips the arrow on the tapped button and expands or collapses the matching section,
     * depending on the state toggleArrow reports.
     */
    private void toggleSection(View view, View lyt_expand) {
        boolean show = Tools.toggleArrow(view);
        if (show) {
            ViewAnimation.expand(lyt_expand, new ViewAnimation.AnimListener() {
                @Override
                public void onFinish() {
                    // Scrolls only after the expand animation ends, so the scroll target already
                    // has its full height.
                    Tools.nestedScrollTo(nested_scroll_view, lyt_expand);
                }
            });
        } else {
            ViewAnimation.collapse(lyt_expand);
        }
    }

    /**
     * Permissions requested on startup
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
            Manifest.permission.RECORD_AUDIO,
    };

    /**
     * Returns false at the first permission not granted. Below API 23, or with a null context or
     * array, it returns true without checking.
     */
    public boolean hasPermissions(Context context, String... permissions) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && context != null && permissions != null) {
            for (String permission : permissions) {
                if (ContextCompat.checkSelfPermission(context, permission)
                        != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Handles only the filter screen result. Other request codes or a non-OK result leave the
     * filter and data unchanged.
     */
    @SuppressLint("MissingSuperCall")
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "requestCode => " + requestCode);
        Log.d(TAG, "resultCode => " + resultCode);
        Log.d(TAG, "data => " + data);

        boolean isAlert = false;
        boolean isRefresh = false;

        // A null data intent throws here. The catch keeps both flags false.
        try {
            isAlert = data.getBooleanExtra("isAlert", false);
            isRefresh = data.getBooleanExtra("isRefresh", false);
        } catch (Exception e) {
            e.printStackTrace();
        }

        Log.d(TAG, "isAlert => " + isAlert);
        Log.d(TAG, "isRefresh => " + isRefresh);

        // Both the request code and RESULT_OK must match before the filter is replaced and the
        // data reloaded.
        if (requestCode == FILTER_REQUEST && resultCode == Activity.RESULT_OK) {
            String filter = data.getStringExtra("filter");

            try {
                // The filter screen returns its choice as a JSON string. If parsing fails,
                // checkFilter is skipped, but the reload below still runs with the previous
                // filter.
                jsonObjectFilter = new JSONObject(filter);
                Log.d(TAG, "FILTER_REQUEST => " + jsonObjectFilter.toString());

                checkFilter(1);

            } catch (JSONException e) {
                e.printStackTrace();
            }

            mRefreshFrom = 2;
            refreshData();
        } 

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        activityComponent().inject(this);
        setContentView(R.layout.activity_report_attendance_detail);

        // Asks for every permission in the list when any one of them is missing. The screen still
        // loads without waiting for the answer.
        if (!hasPermissions(this, permissions)) {
            ActivityCompat.requestPermissions(
                    this,
                    permissions,
                    1
            );
        }

        // Order matters: initData supplies mDataUser, mDatas and mPreferencesHelper, which
        // initComponent needs through checkFilter and setupData.
        initData();
        initToolbar();
        initComponent();

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar up arrow behaves like the back button and consumes the event. Other items go
        // to the superclass.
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
     * Tapping the clear icon resets to today's single-day range, saves that filter and reloads.
     */
    public void setupClearFilter() {

        Log.d(TAG, "setupClearFilter");

        imgClearFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkFilter(0);
                mRefreshFrom = 2;
                refreshData();

            }
        });
    }

    /**
     * Tapping the filter detail icon opens the filter screen.
     */
    public void setupFilterDetail() {

        Log.d(TAG, "setupFilterDetail");

        imgFilterDetail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "imgFilterDetail clicked");
                openFilter();
            }
        });
    }

    /**
     * Created in initComponent and shared by getData, showError and showSuccessfulGetData.
     */
    ProgressDialog progressDialog;

    /**
     * Looks up the text for the error code from the application's message table, shows it as an
     * alert and closes the progress dialog.
     */
    public void showError(String error_code) {
        String message = ZalmedorApplication.getInstance().getMessage(error_code);
        AlerterHelper.showError(this, message);
        stopProgressDialog(this, progressDialog);
    }

    /**
     * Fills each section from the reply's "data" object in order: period, presence, indiscipline,
     * info cards, then schedule. A missing key or a bad color throws into the single catch, so
     * every later section keeps its previous content.
     */
    public void showSuccessfulGetData(JSONObject response) {

        // Closed first, so the dialog goes away even if parsing below fails.
        stopProgressDialog(this, progressDialog);

        try {

            JSONObject jsonObjectData = response.getJSONObject("data");
            JSONArray jsonArrayPeriod = jsonObjectData.getJSONArray("period");
            JSONObject jsonObjectPresence = jsonObjectData.getJSONObject("presence");
            JSONArray jsonArrayIndiscipline = jsonObjectData.getJSONArray("indiscipline");
            // 1 means the reply has a "schedule" object. Any other value skips the schedule
            // section, and 0 selects info card 1.
            int haveSchedule = jsonObjectData.getInt("have_schedule");

            Log.d(TAG, "jsonArrayPeriod => " + jsonArrayPeriod);
            Log.d(TAG, "jsonObjectPresence => " + jsonObjectPresence);
            Log.d(TAG, "jsonArrayIndiscipline => " + jsonArrayIndiscipline);
            Log.d(TAG, "haveSchedule => " + haveSchedule);


            Log.d(TAG, "##################################################");

            // Period
            List<ReportAttendanceDetailPeriod> itemsPeriod = new ArrayList();
            Gson gsonPeriod = new Gson();
            Type listTypePeriod = new TypeToken<List<ReportAttendanceDetailPeriod>>() {
            }.getType();
            // Gson maps each period array element to a ReportAttendanceDetailPeriod. A new adapter
            // replaces the old one on every reload.
            itemsPeriod = gsonPeriod.fromJson(jsonArrayPeriod.toString(), listTypePeriod);
            Log.d(TAG, "listTypePeriod => " + listTypePeriod);
            Log.d(TAG, "itemsPeriod => " + itemsPeriod);
            mAdapterPeriod = new ReportAttendanceDetailPeriodAdapter(this, itemsPeriod);
            recyclerViewPeriod.setAdapter(mAdapterPeriod);

            // getInt throws if total is missing or not numeric, which stops the remaining
            // sections.
            String duration = jsonObjectPresence.getString("duration");
            String total = String.valueOf(jsonObjectPresence.getInt("total"));

            tvPresenceDuration.setText(duration);
            tvPresenceTotal.setText(total);

            // Indiscipline
            List<ReportAttendanceDetailIndiscipline> itemsIndiscipline = new ArrayList();
            Gson gsonIndiscipline = new Gson();
            Type listTypeIndiscipline = new TypeToken<List<ReportAttendanceDetailIndiscipline>>() {
            }.getType();
            itemsIndiscipline = gsonIndiscipline.fromJson(jsonArrayIndiscipline.toString(), listTypeIndiscipline);
            Log.d(TAG, "listTypeIndiscipline => " + listTypeIndiscipline);
            Log.d(TAG, "itemsIndiscipline => " + itemsIndiscipline);
            mAdapterIndiscipline = new ReportAttendanceDetailIndisciplineAdapter(this, itemsIndiscipline);
            recyclerViewIndiscipline.setAdapter(mAdapterIndiscipline);

            int packageId = mDataUser.getDataCompany().getPackageId();

            Log.d(TAG, "packageId => " + packageId);

            // Custom info cards are read from a stored JSON config only for package ids of 5 or
            // more. "DEFAULT" or an empty value means no config, and the cards stay as they are.
            if (packageId >= 5) {
                String frcReportAttendance = mPreferencesHelper.getFrcReportAttendance();

                Log.d(TAG, "frcReportAttendance => " + frcReportAttendance);

                if(!frcReportAttendance.equals("DEFAULT") && !frcReportAttendance.equals("")) {
                    JSONObject jsonObjectFRC = new JSONObject(frcReportAttendance);

                    boolean additionalInfo1Active = jsonObjectFRC.getBoolean("additional_info_1_active");
                    String additionalInfo1BackgroundColor = jsonObjectFRC.getString("additional_info_1_background_color");
                    String additionalInfo1TextColor = jsonObjectFRC.getString("additional_info_1_text_color");
                    // The title key carries the language suffix. For example, lang "en" reads
                    // additional_info_1_title_en, and a missing key throws.
                    String additionalInfo1Title = jsonObjectFRC.getString("additional_info_1_title_" + lang);

                    boolean additionalInfo2Active = jsonObjectFRC.getBoolean("additional_info_2_active");
                    String additionalInfo2BackgroundColor = jsonObjectFRC.getString("additional_info_2_background_color");
                    String additionalInfo2TextColor = jsonObjectFRC.getString("additional_info_2_text_color");
                    String additionalInfo2Title = jsonObjectFRC.getString("additional_info_2_title_" + lang);

                    String companyName = mDataUser.getDataCompany().getCompanyName();
                    String companyEmail = mDataUser.getDataCompany().getCompanyEmail();
                    String contactName = mDataUser.getDataCompany().getContactName();
                    String contactPhone = mDataUser.getDataCompany().getContactPhone();

                    // Without a schedule, card 1 is shown and card 2 hidden; with one, the
                    // reverse. If the matching card is inactive, neither card's visibility
                    // changes.
                    if (haveSchedule == 0) { // don't have schedule
                        if(additionalInfo1Active) {
                            // Replaces the {company_email}, {contact_name} and {contact_phone}
                            // placeholders with the company's values. For example, "Call
                            // {contact_name}" becomes "Call " followed by the stored contact name.
                            String strAdditionalInfo1Title = additionalInfo1Title
                                    .replace("{company_email}", companyEmail)
                                    .replace("{contact_name}", contactName)
                                    .replace("{contact_phone}", contactPhone);

                            // parseColor throws on an unreadable color string. The outer catch
                            // then skips the schedule section as well.
                            int color1 = Color.parseColor(additionalInfo1BackgroundColor);
                            int color2 = Color.parseColor(additionalInfo1TextColor);

                            tvAdditionalInfo1Title.setText(strAdditionalInfo1Title);

                            tvAdditionalInfo1Title.setTextColor(color2);
                            cvAdditionalInfo1.setBackgroundColor(color1);

                            isShowCardView(cvAdditionalInfo1, true);
                            isShowCardView(cvAdditionalInfo2, false);
                        }
                    } else {
                        if(additionalInfo2Active) {
                            String strAdditionalInfo2Title = additionalInfo2Title
                                    .replace("{company_email}", companyEmail)
                                    .replace("{contact_name}", contactName)
                                    .replace("{contact_phone}", contactPhone);

                            int color1 = Color.parseColor(additionalInfo2BackgroundColor);
                            int color2 = Color.parseColor(additionalInfo2TextColor);

                            tvAdditionalInfo2Title.setText(strAdditionalInfo2Title);
                            tvAdditionalInfo2Title.setTextColor(color2);
                            cvAdditionalInfo2.setBackgroundColor(color1);

                            isShowCardView(cvAdditionalInfo1, false);
                            isShowCardView(cvAdditionalInfo2, true);
                        }
                    }
                }
            }

            // Only a reply with have_schedule 1 carries a "schedule" object. It is mapped to
            // ScheduleFlexibleAndNonShift, and its detail list fills the schedule list.
            if (haveSchedule == 1) {
                // Schedule
                JSONObject jsonObjectSchedule = jsonObjectData.getJSONObject("schedule");
                Log.d(TAG, "jsonObjectSchedule => " + jsonObjectSchedule);
                Gson gsonSchedule = new Gson();
                ScheduleFlexibleAndNonShift scheduleFlexibleAndNonShift = gsonSchedule.fromJson(jsonObjectSchedule.toString(),
                        ScheduleFlexibleAndNonShift.class);
                mAdapterSchedule = new ReportAttendanceDetailScheduleAdapter(this, scheduleFlexibleAndNonShift.getDetail());
                recyclerViewSchedule.setAdapter(mAdapterSchedule);

                String nameScheduleEn = scheduleFlexibleAndNonShift.getNameScheduleEn();

                // Language "in" uses the name from getNameScheduleId. Every other language uses
                // the English name.
                String name = lang.equals("in") ? scheduleFlexibleAndNonShift.getNameScheduleId() : nameScheduleEn;

                tvScheduleName.setText(name);

                // Only launches from defaultSource store this schedule in preferences, so other
                // sources show it without saving it.
                if (mSource == defaultSource)
                    mPreferencesHelper.setSchedule(jsonObjectSchedule.toString());

            }

        } catch (Exception e) {
            // One catch covers the whole method, so a failure in any section leaves the later
            // sections showing their earlier data or their initial state.
            e.printStackTrace();
        }

    }

}
