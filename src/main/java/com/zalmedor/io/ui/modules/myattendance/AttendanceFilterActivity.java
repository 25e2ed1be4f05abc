/*
 * Lets the user build an attendance filter and hands it back to the calling activity as a JSON
 * string. On create it loads the user and remote-config limits from preferences and lays out the
 * screen. It then posts a request for the company's position, location and log type lists; on
 * success Gson parses them and checkFilterPref reads a stored filter back to preselect rows and
 * toggle buttons. Dialog fragments and toggle-button handlers update shared state, one 0/1 flag
 * and one value or code list per filter group. Apply or clear turns that state into JSON through
 * checkFilter and finishes with RESULT_OK.
 */
package com.zalmedor.io.ui.modules.myattendance;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.balysv.materialripple.MaterialRippleLayout;
import com.zalmedor.io.ZalmedorApplication;
import com.zalmedor.io.R;
import com.zalmedor.io.data.local.PreferencesHelper;
import com.zalmedor.io.data.model.DataUser;
import com.zalmedor.io.data.model.LocationData;
import com.zalmedor.io.data.model.LogTypeFilterData;
import com.zalmedor.io.data.model.PositionData;
import com.zalmedor.io.ui.base.BaseActivity;
import com.zalmedor.io.ui.fragment.FragmentDialogDate;
import com.zalmedor.io.ui.fragment.FragmentDialogDateRange;
import com.zalmedor.io.ui.fragment.FragmentDialogLocation;
import com.zalmedor.io.ui.fragment.FragmentDialogLogTypeFilter;
import com.zalmedor.io.ui.fragment.FragmentDialogPosition;
import com.zalmedor.io.util.AlerterHelper;
import com.zalmedor.io.util.DialogFactory;
import com.zalmedor.io.util.Fin;
import com.zalmedor.io.util.Tools;
import com.google.android.flexbox.FlexboxLayout;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each filter group keeps an Integer flag that is 1 when the group is active and 0 when it is not,
 * plus the chosen item or a list of selected codes. checkFilter writes a group's detail keys only
 * while its flag is 1, and checkFilterPref reads the same keys back, so renaming a key means
 * changing both methods.
 */
public class AttendanceFilterActivity extends BaseActivity {
    private static final String TAG = AttendanceFilterActivity.class.getSimpleName();
    private MaterialRippleLayout btnClearFilter, btnApplyFilter;
    private LinearLayout lytPosition, lytLocation, lytDateOption, lytDate, lytLogTypeNew;
    private ActionBar actionBar;
    private TextView tvPosition, tvLocation, tvDateOption, tvDate, tvLogTypeNew;
    private Bundle mBundle;
    /**
     * Screen mode taken from the "type" extra in initData, defaulting to 1 when the extra is
     * absent; initComponent hides the position and location rows when it is 1.
     */
    private int mType;
    /**
     * Both lists are replaced in showSuccessfulGetFilterData and stay empty until the request
     * succeeds, so tapping the position or location row before then only shows a warning.
     */
    private List<PositionData> mPositionData = new ArrayList<>();
    private List<LocationData> mLocationData = new ArrayList<>();
    /**
     * Assigned together with mFilterPosition = 1, either from the position dialog or when a stored
     * position id matches an entry in mPositionData; checkFilter reads it only while that flag is
     * 1, since it stays null until then.
     */
    private PositionData mPositionChoosen;
    private LocationData mLocationCoosen;
    private List<Date> mDates;
    ProgressDialog progressDialog;
    private JSONObject jsonObjectFilter;
    private FragmentManager fragmentManager;
    private FragmentTransaction transaction;
    /**
     * Overall flag written as "filter": checkFilter(1) sets it to 1 when at least one group flag
     * is 1, and checkFilter with any other value forces it to 0.
     */
    private Integer mFilter = 0;
    private Integer mFilterPosition = 0;
    private Integer mFilterLocation = 0;
    private Integer mFilterDate = 0;
    /**
     * 0 until an option is picked, then 1 for a single date or 2 for a range as set by
     * showDateOptionDialog; onFieldClicked opens the range dialog for any value other than 1,
     * including 0.
     */
    private int mDateOption = 0;
    /**
     * Both dates are held as yyyy-MM-dd text; for a single date the start and end are the same
     * day, and clearing sets both to empty strings.
     */
    private String mStartDate;
    private String mEndDate;
    private DataUser mDataUser;
    private FlexboxLayout fblLogType, fblLogVerify, fblLogSource, fblRadiusStatus, fblLogApproved;
    /**
     * Defaults to 2 and is replaced from the stored user in initData; a value of 5 makes initData
     * read the owner-specific history limit key instead of the general one.
     */
    private int mUserType = 2;
    private PreferencesHelper mPreferencesHelper;
    /**
     * Defaults used when the remote config lacks the keys: 3 is passed to the range dialog as
     * setMaxLimit, and -59 is passed to both date dialogs as setLastDateMinus.
     */
    private int mFilterDateRangeMaxLimit = 3, mFilterDateHistoryLimitAttendance = -59;
    /**
     * Options shown by the log type dialog, parsed from the server's log_type array;
     * checkFilterPref marks stored ids as checked on these same objects, so the dialog opens with
     * them selected.
     */
    private List<LogTypeFilterData> mLogTypeFilterData = new ArrayList<>();
    private Integer mFilterLogTypeFilter = 0;
    /**
     * Selected log type ids and their comma-joined display names, rebuilt together each time the
     * log type dialog returns a result, so the names follow the order of the ids.
     */
    private List<Integer> mLogTypeFilter = new ArrayList<>();
    private StringBuilder mLogTypeFilterName = new StringBuilder();
    private Integer mFilterLogType = 0;
    /**
     * The toggle-button groups from here down each pair a flag with a list of selected codes;
     * codes are only added through checkBtn, so no list holds the same code twice.
     */
    private List<Integer> mLogType = new ArrayList<>();
    private Integer mFilterLogVerify = 0;
    private List<Integer> mLogVerify = new ArrayList<>();
    private Integer mFilterLogSource = 0;
    private List<Integer> mLogSource = new ArrayList<>();
    private Integer mFilterRadiusStatus = 0;
    private List<Integer> mRadiusStatus = new ArrayList<>();
    private Integer mFilterLogApproved = 0;
    private List<Integer> mLogApproved = new ArrayList<>();
    /**
     * Read once when the activity is created; "in" selects the Id name of a log type for the
     * display text, and any other value selects the En name.
     */
    private String lang = Tools.getLanguage();
    /**
     * Set when initData throws, so onCreate returns before the toolbar and views are set up.
     */
    private boolean mLoggedOut = false;

    /**
     * Starts the screen for a result; the type extra becomes mType, and the caller receives the
     * filter JSON in onActivityResult under the requestCode it passed.
     */
    public static void navigate(Activity activity, int requestCode, int type) {
        Intent intent = new Intent(activity, AttendanceFilterActivity.class);
        intent.putExtra("type", type);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Serializes the current selections with checkFilter(1) right before building the result, so
     * the extra reflects the latest state. Apply and clear both return RESULT_OK, so the caller
     * tells them apart only by the filter value inside the JSON.
     */
    private void applyFilter() {
        checkFilter(1);
        Intent intent = new Intent();
        intent.putExtra("filter", jsonObjectFilter.toString());
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * With value 1 the selections are kept and mFilter is derived from the group flags; any other
     * value first resets the date and all list-based groups. Both paths then serialize the state.
     * For example, with only mFilterLogVerify at 1 and mLogVerify holding 2 and 5, the object gets
     * filter 1, filter_log_verify 1 and log_verify with those codes, while every other filter_*
     * key is 0 and has no detail keys.
     */
    private void checkFilter(Integer value) {
        if (value.equals(1)) {
            // A group counts only when its flag is exactly 1; the toggle handlers derive their
            // flags from list size, so a group whose buttons were all turned off is 0 and does not
            // turn mFilter on.
            if (mFilterPosition.equals(1)  ||
                mFilterLocation.equals(1)  ||
                mFilterDate.equals(1)      ||
                mFilterLogType.equals(1)   ||
                mFilterLogVerify.equals(1) ||
                mFilterLogSource.equals(1) ||
                mFilterRadiusStatus.equals(1) ||
                mFilterLogApproved.equals(1) ||
                mFilterLogTypeFilter.equals(1))
            {
                mFilter = 1;
            } else {
                mFilter = 0;
            }
        } else {
            // This reset covers the date and list-based groups only; mFilterPosition,
            // mFilterLocation and their chosen items are left as they are, so they are still
            // written below with their current values.
            mFilter = 0;
            mFilterDate = 0;
            mDateOption = 0;
            mStartDate = "";
            mEndDate = "";

            mFilterLogTypeFilter = 0;
            mLogTypeFilter = new ArrayList<>();
            mLogTypeFilterName = new StringBuilder();
            mFilterLogType = 0;
            mLogType = new ArrayList<>();

            mFilterLogVerify = 0;
            mLogVerify = new ArrayList<>();

            mFilterLogSource = 0;
            mLogSource = new ArrayList<>();

            mFilterRadiusStatus = 0;
            mRadiusStatus = new ArrayList<>();

            mFilterLogApproved = 0;
            mLogApproved = new ArrayList<>();
        }
        // A fresh object on every call, so keys from an earlier call never carry over into the
        // result.
        jsonObjectFilter = new JSONObject();
        try {
            jsonObjectFilter.put("filter", mFilter);
            jsonObjectFilter.put("filter_position", mFilterPosition);
            // Detail keys are written only while a flag is 1, because the chosen position or
            // location is null until one has been picked or restored.
            if (mFilterPosition.equals(1)) {
                jsonObjectFilter.put("position_id", mPositionChoosen.getPositionId());
                jsonObjectFilter.put("position_name", mPositionChoosen.getPositionName());
            }
            jsonObjectFilter.put("filter_location", mFilterLocation);
            if (mFilterLocation.equals(1)) {
                jsonObjectFilter.put("location_id", mLocationCoosen.getLocationId());
                jsonObjectFilter.put("location_name", mLocationCoosen.getLocationName());
            }
            jsonObjectFilter.put("filter_date", mFilterDate);
            // Both dates are written even for a single date, where start and end hold the same
            // day.
            if (mFilterDate.equals(1)) {
                jsonObjectFilter.put("date_option", mDateOption);
                jsonObjectFilter.put("start_date", mStartDate);
                jsonObjectFilter.put("end_date", mEndDate);
            }
            jsonObjectFilter.put("filter_log_type_new", mFilterLogTypeFilter);
            if (mFilterLogTypeFilter.equals(1)) {
                jsonObjectFilter.put("log_type_new", mLogTypeFilter);
                // The names are built with ", " only between entries, and trim removes surrounding
                // whitespace from the joined text before it is stored.
                jsonObjectFilter.put("log_type_new_name", mLogTypeFilterName.toString().trim());
            }
            jsonObjectFilter.put("filter_log_type", mFilterLogType);
            if (mFilterLogType.equals(1)) {
                jsonObjectFilter.put("log_type", mLogType);
            }
            jsonObjectFilter.put("filter_log_verify", mFilterLogVerify);
            if (mFilterLogVerify.equals(1)) {
                jsonObjectFilter.put("log_verify", mLogVerify);
            }
            jsonObjectFilter.put("filter_log_source", mFilterLogSource);
            if (mFilterLogSource.equals(1)) {
                jsonObjectFilter.put("log_source", mLogSource);
            }
            jsonObjectFilter.put("filter_radius_status", mFilterRadiusStatus);
            if (mFilterRadiusStatus.equals(1)) {
                jsonObjectFilter.put("radius_status", mRadiusStatus);
            }
            jsonObjectFilter.put("filter_log_approved", mFilterLogApproved);
            if (mFilterLogApproved.equals(1)) {
                jsonObjectFilter.put("log_approved", mLogApproved);
            }

        } catch (JSONException e) {
            // A failed put is only printed; jsonObjectFilter then keeps whatever keys were written
            // before the failure, and the result is still returned with them.
            e.printStackTrace();
        }
        Log.d(TAG, "checkFilter => " + jsonObjectFilter.toString());
    }

    /**
     * Restores a stored filter into the screen; it runs after the server lists are loaded, because
     * positions, locations and log type options are matched against those lists. The stored text
     * "DEFAULT" leaves an empty object, so every local keeps its zero or empty default and nothing
     * is restored.
     */
    private void checkFilterPref() {
        Log.d(TAG, "checkFilterPref");
        JSONObject jsonObject = new JSONObject();
        String filterAttendanceList = mPreferencesHelper.getFilterAttendanceList();

        Log.d(TAG, "filterAttendanceList => " + filterAttendanceList);
        try {
            // Only a value other than DEFAULT is parsed; text that is not valid JSON throws into
            // the outer catch and the whole restore is skipped.
            if (!filterAttendanceList.equals("DEFAULT")) {
                jsonObject = new JSONObject(filterAttendanceList);
            }
            Log.d(TAG, "jsonObject => " + jsonObject);

            // Locals start at zero so that any key missing from the stored object behaves as an
            // inactive group or an unmatched id.
            int filter = 0, filterPosition = 0, positionId = 0, filterLocation = 0, locationId = 0,
                    filterDate = 0, dateOption = 0, filterLogTypeNew = 0, filterLogType = 0, filterLogVerify = 0;

            String startDate = "";
            String endDate = "";
            String logTypeNewName = "";
            int filterLogSource = 0, filterRadiusStatus = 0, filterLogApproved = 0;

            if (jsonObject.has("filter")) {
                filter = jsonObject.getInt("filter");
            }
            if (jsonObject.has("filter_position")) {
                filterPosition = jsonObject.getInt("filter_position");
            }
            if (jsonObject.has("position_id")) {
                positionId = jsonObject.getInt("position_id");
            }
            if (jsonObject.has("filter_location")) {
                filterLocation = jsonObject.getInt("filter_location");
            }
            if (jsonObject.has("location_id")) {
                locationId = jsonObject.getInt("location_id");
            }
            if (jsonObject.has("filter_date")) {
                filterDate = jsonObject.getInt("filter_date");
            }
            if (jsonObject.has("date_option")) {
                dateOption = jsonObject.getInt("date_option");
            }
            if (jsonObject.has("start_date")) {
                startDate = jsonObject.getString("start_date");
            }
            if (jsonObject.has("end_date")) {
                endDate = jsonObject.getString("end_date");
            }
            if (jsonObject.has("filter_log_type_new")) {
                filterLogTypeNew = jsonObject.getInt("filter_log_type_new");
            }
            // Without a stored name the label falls back to the choose prompt; the label is only
            // applied below when filter_log_type_new is 1.
            if (jsonObject.has("log_type_new_name")) {
                logTypeNewName = jsonObject.getString("log_type_new_name");
            } else {
                logTypeNewName = getString(R.string.choose_log_type);
            }
            if (jsonObject.has("filter_log_type")) {
                filterLogType = jsonObject.getInt("filter_log_type");
            }
            if (jsonObject.has("filter_log_verify")) {
                filterLogVerify = jsonObject.getInt("filter_log_verify");
            }
            if (jsonObject.has("filter_log_source")) {
                filterLogSource = jsonObject.getInt("filter_log_source");
            }
            if (jsonObject.has("filter_radius_status")) {
                filterRadiusStatus = jsonObject.getInt("filter_radius_status");
            }
            if (jsonObject.has("filter_log_approved")) {
                filterLogApproved = jsonObject.getInt("filter_log_approved");
            }

            // Nothing is restored unless the stored overall filter is 1, even if some group flags
            // are stored as 1.
            if (filter == 1) {
                if (filterPosition == 1) {
                    //find position data
                    for(int i = 0; i < mPositionData.size(); i++){
                        if(positionId == mPositionData.get(i).getPositionId()){
                            mFilterPosition = 1;
                            mPositionChoosen = mPositionData.get(i);
                            tvPosition.setText(mPositionChoosen.getPositionName());
                        }
                    }
                }
                if (filterLocation == 1) {
                    //find location data
                    for(int i = 0; i < mLocationData.size(); i++){
                        if(locationId == mLocationData.get(i).getLocationId()){
                            mFilterLocation = 1;
                            mLocationCoosen = mLocationData.get(i);
                            tvLocation.setText(mLocationCoosen.getLocationName());
                        }
                    }
                }
                if (filterDate == 1) {
                    // Shows the hidden date row and copies the stored option and dates back so a
                    // later apply writes them again unchanged.
                    isShowLinearLayout(lytDate, true);
                    mFilterDate = 1;

                    mDateOption = dateOption;
                    mStartDate = startDate;
                    mEndDate = endDate;

                    // The stored yyyy-MM-dd values get a midnight time appended before being
                    // formatted to dd MMM yyyy for display.
                    String startDateFormated = Tools.formatDate(startDate + " 00:00:00", "dd MMM yyyy");
                    String endDateFormated = Tools.formatDate(endDate + " 00:00:00", "dd MMM yyyy");
                    String strDate = startDateFormated + " - " + endDateFormated;
                    // Option 1 shows only the start date; any other option shows the text start -
                    // end with the option 2 label.
                    if (dateOption == 1) {
                        tvDateOption.setText(getString(R.string.filter_date_option_1));
                        strDate = startDateFormated;
                    } else {
                        tvDateOption.setText(getString(R.string.filter_date_option_2));
                    }
                    tvDate.setText(strDate);
                }
                if (filterLogTypeNew == 1) {
                    mFilterLogTypeFilter = 1;
                    mLogTypeFilterName = new StringBuilder(logTypeNewName);
                    // The stored list is read with getString and parsed into a JSONArray. Each id
                    // marks every matching option as checked so the dialog opens with it selected,
                    // and the id is added to mLogTypeFilter even when no option matches it.
                    JSONArray jsonArray = new JSONArray(jsonObject.getString("log_type_new"));
                    for (int i = 0; i<jsonArray.length();i++) {
                        int logTypeId = jsonArray.getInt(i);
                        //loop assigned array to data log type new
                        for(int j = 0; j < mLogTypeFilterData.size(); j++){
                            if(logTypeId == mLogTypeFilterData.get(j).getLogTypeId()){
                                mLogTypeFilterData.get(j).setChecked(true);
                            }
                        }
                        mLogTypeFilter.add(logTypeId);
                    }
                    tvLogTypeNew.setText(logTypeNewName);
                }
                if (filterLogType == 1) {
                    mFilterLogType = 1;
                    // For each stored code the value is added to mLogType first, then the button
                    // with the paired id is clicked through callOnClick, which runs the click
                    // handler the button has. If that handler is btToggleClickLogType, checkBtn's
                    // contains test stops the code being added twice, and the button turns
                    // selected and white.
                    JSONArray jsonArray = new JSONArray(jsonObject.getString("log_type"));
                    for (int i = 0; i<jsonArray.length();i++) {
                        int logType = jsonArray.getInt(i);
                        mLogType.add(logType);
                        // Every child of the group is scanned, but only the child whose id pairs
                        // with the stored code is clicked; a code with no paired button stays in
                        // the list while no button changes.
                        for (int j = 0; j < fblLogType.getChildCount(); j++) {

                            if (fblLogType.getChildAt(j).getId() == R.id.btn_log_type_0 && logType == 0) {
                                Button btn = findViewById(fblLogType.getChildAt(j).getId());
                                btn.callOnClick();
                            }
                            if (fblLogType.getChildAt(j).getId() == R.id.btn_log_type_1 && logType == 1) {
                                Button btn = findViewById(fblLogType.getChildAt(j).getId());
                                btn.callOnClick();
                            }
                            if (fblLogType.getChildAt(j).getId() == R.id.btn_log_type_2 && logType == 2) {
                                Button btn = findViewById(fblLogType.getChildAt(j).getId());
                                btn.callOnClick();
                            }
                            if (fblLogType.getChildAt(j).getId() == R.id.btn_log_type_3 && logType == 3) {
                                Button btn = findViewById(fblLogType.getChildAt(j).getId());
                                btn.callOnClick();
                            }
                            if (fblLogType.getChildAt(j).getId() == R.id.btn_log_type_4 && logType == 4) {
                                Button btn = findViewById(fblLogType.getChildAt(j).getId());
                                btn.callOnClick();
                            }
                            if (fblLogType.getChildAt(j).getId() == R.id.btn_log_type_5 && logType == 5) {
                                Button btn = findViewById(fblLogType.getChildAt(j).getId());
                                btn.callOnClick();
                            }
                            if (fblLogType.getChildAt(j).getId() == R.id.btn_log_type_6 && logType == 6) {
                                Button btn = findViewById(fblLogType.getChildAt(j).getId());
                                btn.callOnClick();
                            }
                            if (fblLogType.getChildAt(j).getId() == R.id.btn_log_type_7 && logType == 7) {
                                Button btn = findViewById(fblLogType.getChildAt(j).getId());
                                btn.callOnClick();
                            }
                            if (fblLogType.getChildAt(j).getId() == R.id.btn_log_type_99 && logType == 99) {
                                Button btn = findViewById(fblLogType.getChildAt(j).getId());
                                btn.callOnClick();
                            }
                            if (fblLogType.getChildAt(j).getId() == R.id.btn_log_type_101 && logType == 101) {
                                Button btn = findViewById(fblLogType.getChildAt(j).getId());
                                btn.callOnClick();
                            }

                        }
                    }
                }
                // Same pattern as log types, for the verify buttons paired with codes 1 to 6 and
                // 99.
                if (filterLogVerify == 1) {
                    mFilterLogVerify = 1;
                    JSONArray jsonArray = new JSONArray(jsonObject.getString("log_verify"));
                    for (int i = 0; i<jsonArray.length();i++) {
                        int logVerify = jsonArray.getInt(i);
                        mLogVerify.add(logVerify);
                        for (int j = 0; j < fblLogVerify.getChildCount(); j++) {
                            if (fblLogVerify.getChildAt(j).getId() == R.id.btn_log_verify_1 && logVerify == 1) {
                                Button btn = findViewById(fblLogVerify.getChildAt(j).getId());
                                btn.callOnClick();
                            }
                            if (fblLogVerify.getChildAt(j).getId() == R.id.btn_log_verify_2 && logVerify == 2) {
                                Button btn = findViewById(fblLogVerify.getChildAt(j).getId());
                                btn.callOnClick();
                            }
                            if (fblLogVerify.getChildAt(j).getId() == R.id.btn_log_verify_3 && logVerify == 3) {
                                Button btn = findViewById(fblLogVerify.getChildAt(j).getId());
                                btn.callOnClick();
                            }
                            if (fblLogVerify.getChildAt(j).getId() == R.id.btn_log_verify_4 && logVerify == 4) {
                                Button btn = findViewById(fblLogVerify.getChildAt(j).getId());
                                btn.callOnClick();
                            }
                            if (fblLogVerify.getChildAt(j).getId() == R.id.btn_log_verify_5 && logVerify == 5) {
                                Button btn = findViewById(fblLogVerify.getChildAt(j).getId());
                                btn.callOnClick();
                            }
                            if (fblLogVerify.getChildAt(j).getId() == R.id.btn_log_verify_6 && logVerify == 6) {
                                Button btn = findViewById(fblLogVerify.getChildAt(j).getId());
                                btn.callOnClick();
                            }
                            if (fblLogVerify.getChildAt(j).getId() == R.id.btn_log_verify_99 && logVerify == 99) {
                                Button btn = findViewById(fblLogVerify.getChildAt(j).getId());
                                btn.callOnClick();
                            }

                        }
                    }
                }
                // Same pattern, for the source buttons paired with codes 1 to 6.
                if (filterLogSource == 1) {
                    mFilterLogSource = 1;
                    JSONArray jsonArray = new JSONArray(jsonObject.getString("log_source"));
                    for (int i = 0; i<jsonArray.length();i++) {
                        int logSource = jsonArray.getInt(i);
                        mLogSource.add(logSource);
                        for (int j = 0; j < fblLogSource.getChildCount(); j++) {
                            if (fblLogSource.getChildAt(j).getId() == R.id.btn_log_source_1 && logSource == 1) {
                                Button btn = findViewById(fblLogSource.getChildAt(j).getId());
                                btn.callOnClick();
                            }
                            if (fblLogSource.getChildAt(j).getId() == R.id.btn_log_source_2 && logSource == 2) {
                                Button btn = findViewById(fblLogSource.getChildAt(j).getId());
                                btn.callOnClick();
                            }
                            if (fblLogSource.getChildAt(j).getId() == R.id.btn_log_source_3 && logSource == 3) {
                                Button btn = findViewById(fblLogSource.getChildAt(j).getId());
                                btn.callOnClick();
                            }
                            if (fblLogSource.getChildAt(j).getId() == R.id.btn_log_source_4 && logSource == 4) {
                                Button btn = findViewById(fblLogSource.getChildAt(j).getId());
                                btn.callOnClick();
                            }
                            if (fblLogSource.getChildAt(j).getId() == R.id.btn_log_source_5 && logSource == 5) {
                                Button btn = findViewById(fblLogSource.getChildAt(j).getId());
                                btn.callOnClick();
                            }
                            if (fblLogSource.getChildAt(j).getId() == R.id.btn_log_source_6 && logSource == 6) {
                                Button btn = findViewById(fblLogSource.getChildAt(j).getId());
                                btn.callOnClick();
                            }

                        }
                    }
                }
                // Same pattern, for the two radius status buttons paired with codes 0 and 1.
                if (filterRadiusStatus == 1) {
                    mFilterRadiusStatus = 1;
                    JSONArray jsonArray = new JSONArray(jsonObject.getString("radius_status"));
                    for (int i = 0; i<jsonArray.length();i++) {
                        int r_status = jsonArray.getInt(i);
                        mRadiusStatus.add(r_status);
                        for (int j = 0; j < fblRadiusStatus.getChildCount(); j++) {
                            if (fblRadiusStatus.getChildAt(j).getId() == R.id.btn_radius_status_0 && r_status == 0) {
                                Button btn = findViewById(fblRadiusStatus.getChildAt(j).getId());
                                btn.callOnClick();
                            }
                            if (fblRadiusStatus.getChildAt(j).getId() == R.id.btn_radius_status_1 && r_status == 1) {
                                Button btn = findViewById(fblRadiusStatus.getChildAt(j).getId());
                                btn.callOnClick();
                            }

                        }
                    }
                }
                // Same pattern, for the approval buttons paired with codes 0, 1 and 2.
                if (filterLogApproved == 1) {
                    mFilterLogApproved = 1;
                    JSONArray jsonArray = new JSONArray(jsonObject.getString("log_approved"));
                    for (int i = 0; i<jsonArray.length();i++) {
                        int a_status = jsonArray.getInt(i);
                        mLogApproved.add(a_status);
                        for (int j = 0; j < fblLogApproved.getChildCount(); j++) {
                            if (fblLogApproved.getChildAt(j).getId() == R.id.btn_log_approved_0 && a_status == 0) {
                                Button btn = findViewById(fblLogApproved.getChildAt(j).getId());
                                btn.callOnClick();
                            }
                            if (fblLogApproved.getChildAt(j).getId() == R.id.btn_log_approved_1 && a_status == 1) {
                                Button btn = findViewById(fblLogApproved.getChildAt(j).getId());
                                btn.callOnClick();
                            }
                            if (fblLogApproved.getChildAt(j).getId() == R.id.btn_log_approved_2 && a_status == 2) {
                                Button btn = findViewById(fblLogApproved.getChildAt(j).getId());
                                btn.callOnClick();
                            }

                        }
                    }
                }
            }

        }  catch (Exception e) {
            // Any failure, such as a missing list key while its flag is 1, stops restoring at that
            // point; groups handled before it stay restored.
            e.printStackTrace();
        }
    }

    /**
     * Resets the date and list-based groups through checkFilter(0) and returns the result the same
     * way applyFilter does, with filter set to 0.
     */
    private void clearFilter() {
        checkFilter(0);
        Intent intent = new Intent();
        intent.putExtra("filter", jsonObjectFilter.toString());
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Called from every dialog's dismiss callback. Returns false when no dialog has set
     * fragmentManager yet or the manager holds no fragments. Otherwise it pops each back stack
     * entry, which popBackStack only schedules, then detaches the first fragment in the manager's
     * list using the dialog animations and returns true.
     */
    private boolean dismissFragment() {
        if (fragmentManager == null) return false;
        List<Fragment> mFragmentList = fragmentManager.getFragments();
        if (mFragmentList == null || mFragmentList.size() == 0) return false;
        for (int i = 0; i < fragmentManager.getBackStackEntryCount(); i++) {
            fragmentManager.popBackStack();
        }
        transaction = fragmentManager.beginTransaction();
        transaction.setCustomAnimations(R.anim.anim_dialog_in, R.anim.anim_dialog_out);
        transaction.detach(mFragmentList.get(0)).commit();
        return true;
    }

    /**
     * Posts the user's company id, passed through Fin.encodeData, as the string body of the
     * request. The tag must match the cancel call in onDestroy. A response with success true goes
     * to showSuccessfulGetFilterData; the server's error_code, a response that cannot be parsed
     * and a network error each go to showError, which also hides the progress dialog.
     */
    private void getFilterData() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("company_id", mDataUser.getDataCompany().getCompanyId());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Log.d(TAG, "data original getFilterData => " + jsonObject.toString());
        String encodedData = Fin.encodeData(jsonObject.toString());
        // Only the encoded body's length is logged, not its content.
        Log.d(TAG, "data encoded getFilterData => length " + encodedData.length());
        // Shown before the request starts; every outcome below ends in stopProgressDialog, through
        // either showError or showSuccessfulGetFilterData.
        showProgressDialog();
        AndroidNetworking.post(Fin.ENDPOINT_API + "filter_data/attendance")
                .addStringBody(encodedData)
                .setTag("attendanceFilter")
                .setPriority(Priority.HIGH)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d(TAG, "response => " + response.toString());
                        try {
                            boolean success = response.getBoolean("success");
                            if (success) {
                                showSuccessfulGetFilterData(response);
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
                        showError("IO_APK_1");
                        Log.d(TAG, "response error => " + error.getResponse());
                    }
                });
    }

    /**
     * Offers single date (value 1) or range (value 2) with nothing preselected. Picking either
     * clears any chosen dates and sets mFilterDate to 0, so the date filter stays off until a date
     * is actually chosen in the next dialog. The date row is then shown with the prompt that
     * matches the option.
     */
    private void showDateOptionDialog() {
        final String[] items = {
                getString(R.string.filter_date_option_1),
                getString(R.string.filter_date_option_2)
        };

        final Integer[] values = {
                1,
                2
        };

        AlertDialog.Builder mBuilder = new AlertDialog.Builder(this);
        mBuilder.setTitle(getString(R.string.filter_date_option));
        mBuilder.setSingleChoiceItems(items, -1, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                tvDateOption.setText(items[which]);
                mDateOption = values[which];
                mFilterDate = 0;
                mStartDate = "";
                mEndDate = "";
                isShowLinearLayout(lytDate, true);
                if (mDateOption == 1) {
                    tvDate.setText(R.string.choose_date);
                } else {
                    tvDate.setText(R.string.choose_date_range);
                }

                dialog.dismiss();
            }
        });
        mBuilder.show();
    }

    /**
     * Unlike the other dialog openers, it first pops the whole back stack at once, so any dialog
     * still on the stack is removed before this one is added. Request code 0 ties the callback to
     * this dialog.
     */
    private void showDialogDate() {
        fragmentManager = getSupportFragmentManager();
        fragmentManager.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        FragmentDialogDate dialog = new FragmentDialogDate();
        dialog.setTitle(getString(R.string.choose_date));
        dialog.setType(3);
        dialog.setMode(2);
        dialog.setRequestCode(0);
        // The day offset from initData, -59 unless the remote config overrides it.
        dialog.setLastDateMinus(mFilterDateHistoryLimitAttendance);

        transaction = fragmentManager.beginTransaction();
        transaction.setCustomAnimations(R.anim.anim_dialog_in, R.anim.anim_dialog_out);
        transaction.add(android.R.id.content, dialog).addToBackStack(null).commit();
        // commit() only schedules the transaction, so the callbacks set right after it are in
        // place before the user can pick anything.
        dialog.setOnCallbackResult(new FragmentDialogDate.CallbackResult() {
            @Override
            public void sendResult(int requestCode, Date date) {
                if (requestCode == 0) {
                    // A picked date sets both start and end to that day in yyyy-MM-dd and shows it
                    // once as dd MMM yyyy.
                    mFilterDate = 1;
                    mStartDate = Tools.getFormattedDate(date, "yyyy-MM-dd");
                    mEndDate = Tools.getFormattedDate(date, "yyyy-MM-dd");

                    String date1 = Tools.getFormattedDate(date, "dd MMM yyyy");
                    String date2 = Tools.getFormattedDate(date, "dd MMM yyyy");
                    tvDate.setText(date1);
                }
            }
        });
        dialog.setOnCallbackDismiss(new FragmentDialogDate.CallbackDismiss() {
            @Override
            public void dismiss() {
                dismissFragment();

            }
        });
    }

    /**
     * Same flow as the single-date dialog but without clearing the back stack first, and with
     * setMaxLimit from the config, 3 by default. The range dialog's result list supplies the start
     * and end dates.
     */
    private void showDialogDateRange() {
        fragmentManager = getSupportFragmentManager();
        FragmentDialogDateRange dialog = new FragmentDialogDateRange();
        dialog.setTitle(getString(R.string.choose_date_range));
        dialog.setType(3);
        dialog.setMode(2);
        dialog.setRequestCode(0);
        dialog.setLastDateMinus(mFilterDateHistoryLimitAttendance);
        dialog.setMaxLimit(mFilterDateRangeMaxLimit);

        transaction = fragmentManager.beginTransaction();
        transaction.setCustomAnimations(R.anim.anim_dialog_in, R.anim.anim_dialog_out);
        transaction.add(android.R.id.content, dialog).addToBackStack(null).commit();
        dialog.setOnCallbackResult(new FragmentDialogDateRange.CallbackResult() {
            @Override
            public void sendResult(int requestCode, List<Date> dates) {
                if (requestCode == 0) {
                    mFilterDate = 1;
                    mDates = dates;
                    // dates.get(0) requires a non-empty list; the first entry becomes the start
                    // and the last the end, so a result of three consecutive days yields the first
                    // day as start and the third as end.
                    Date startDate = dates.get(0);
                    Date endDate = dates.get(dates.size()-1);

                    mStartDate = Tools.getFormattedDate(startDate, "yyyy-MM-dd");
                    mEndDate = Tools.getFormattedDate(endDate, "yyyy-MM-dd");

                    String date1 = Tools.getFormattedDate(startDate, "dd MMM yyyy");
                    String date2 = Tools.getFormattedDate(endDate, "dd MMM yyyy");
                    String strDate = date1 + " - " + date2;
                    tvDate.setText(strDate);
                }
            }
        });
        dialog.setOnCallbackDismiss(new FragmentDialogDateRange.CallbackDismiss() {
            @Override
            public void dismiss() {
                dismissFragment();

            }
        });
    }

    /**
     * Hands the server's location list to the dialog; the picked item becomes mLocationCoosen,
     * turns the location flag on and replaces the row text.
     */
    private void showDialogLocation() {
        fragmentManager = getSupportFragmentManager();
        FragmentDialogLocation dialog = new FragmentDialogLocation();
        dialog.setRequestCode(100);
        dialog.setData(mLocationData);

        transaction = fragmentManager.beginTransaction();
        transaction.setCustomAnimations(R.anim.anim_dialog_in, R.anim.anim_dialog_out);
        transaction.add(android.R.id.content, dialog).addToBackStack(null).commit();
        dialog.setOnCallbackResult(new FragmentDialogLocation.CallbackResult() {
            @Override
            public void sendResult(int requestCode, LocationData data) {
                if (requestCode == 100) {
                    mFilterLocation = 1;
                    mLocationCoosen = data;
                    tvLocation.setText(mLocationCoosen.getLocationName());
                }
            }
        });
        dialog.setOnCallbackDismiss(new FragmentDialogLocation.CallbackDismiss() {
            @Override
            public void dismiss() {
                dismissFragment();

            }
        });
    }

    /**
     * The dialog receives the shared options list, whose checked marks may come from
     * checkFilterPref; its result rebuilds the id list and display names from scratch rather than
     * adding to the previous ones.
     */
    private void showDialogLogType() {
        fragmentManager = getSupportFragmentManager();
        FragmentDialogLogTypeFilter dialog = new FragmentDialogLogTypeFilter();
        dialog.setRequestCode(100);
        dialog.setData(mLogTypeFilterData);
        dialog.setBaseColor(R.color.colorPrimary);

        transaction = fragmentManager.beginTransaction();
        transaction.setCustomAnimations(R.anim.anim_dialog_in, R.anim.anim_dialog_out);
        transaction.add(android.R.id.content, dialog).addToBackStack(null).commit();
        dialog.setOnCallbackResult(new FragmentDialogLogTypeFilter.CallbackResult() {
            @Override
            public void sendResult(int requestCode, List<LogTypeFilterData> data) {
                if (requestCode == 100) {
                    mLogTypeFilter = new ArrayList<>();
                    mLogTypeFilterName = new StringBuilder();
                    // Names are joined with ", " between entries, so two results named A and B
                    // give "A, B". Ids go through checkBtn, so an id that appears twice is kept
                    // once.
                    for(int i = 0; i < data.size(); i++) {
                        int idLogTypeNew = data.get(i).getLogTypeId();
                        String nameLogTypeNew = data.get(i).getLogTypeNameEn();
                        if(lang.equals("in")) {
                            nameLogTypeNew = data.get(i).getLogTypeNameId();
                        }
                        mLogTypeFilterName.append(nameLogTypeNew);
                        if (i<data.size()-1) {
                            mLogTypeFilterName.append(", ");
                        }

                        checkBtn(mLogTypeFilter, idLogTypeNew);
                    }
                    // An empty result turns the group off and puts the choose prompt back on the
                    // row.
                    if(mLogTypeFilter.size()>0) {
                        mFilterLogTypeFilter = 1;
                        tvLogTypeNew.setText(mLogTypeFilterName.toString().trim());
                    } else {
                        mFilterLogTypeFilter = 0;
                        tvLogTypeNew.setText(getString(R.string.choose_log_type));
                    }
                    Log.d(TAG, "mFilterLogTypeFilter => " + mFilterLogTypeFilter);
                    Log.d(TAG, "mLogTypeFilter => " + mLogTypeFilter.toString());
                }
            }
        });
        dialog.setOnCallbackDismiss(new FragmentDialogLogTypeFilter.CallbackDismiss() {
            @Override
            public void dismiss() {
                dismissFragment();

            }
        });
    }

    /**
     * Hands the server's position list to the dialog; the picked item becomes mPositionChoosen,
     * turns the position flag on and replaces the row text.
     */
    private void showDialogPosition() {
        fragmentManager = getSupportFragmentManager();
        FragmentDialogPosition dialog = new FragmentDialogPosition();
        dialog.setRequestCode(100);
        dialog.setData(mPositionData);

        transaction = fragmentManager.beginTransaction();
        transaction.setCustomAnimations(R.anim.anim_dialog_in, R.anim.anim_dialog_out);
        transaction.add(android.R.id.content, dialog).addToBackStack(null).commit();
        dialog.setOnCallbackResult(new FragmentDialogPosition.CallbackResult() {
            @Override
            public void sendResult(int requestCode, PositionData data) {
                if (requestCode == 100) {

                    mFilterPosition = 1;
                    mPositionChoosen = data;

                    tvPosition.setText(mPositionChoosen.getPositionName());
                }
            }
        });
        dialog.setOnCallbackDismiss(new FragmentDialogPosition.CallbackDismiss() {
            @Override
            public void dismiss() {
                dismissFragment();

            }
        });
    }

    /**
     * Only flips the button's selected state and its text colour, grey when turning off and white
     * when turning on; it changes no filter list or flag.
     */
    public void btToggleClick(View v) {
        if (v instanceof Button) {
            Button btPredefined  = (Button) v ;
            if (btPredefined.isSelected()) {
                btPredefined.setTextColor(getResources().getColor(R.color.grey_60));
            } else {
                btPredefined.setTextColor(Color.WHITE);
            }
            btPredefined.setSelected(!btPredefined.isSelected());
        }
    }

    /**
     * The branch is chosen from the state before the flip at the end: a selected button is being
     * turned off, so its code is removed; an unselected one is being turned on, so its code is
     * added. Each button id pairs with one code (0 to 7, 99 and 101). The flag then follows the
     * list size: tapping the 99 button on an empty group gives a list of 99 and flag 1, and
     * tapping it again gives an empty list and flag 0.
     */
    public void btToggleClickLogType(View v) {
        if (v instanceof Button) {
            Button clickedButton  = (Button) v;
            if (clickedButton.isSelected()) {
                clickedButton.setTextColor(getResources().getColor(R.color.grey_60));
                //perform uncheck action
                Log.d(TAG, "isNotSelected");
                if (clickedButton.getId() == R.id.btn_log_type_0) { Log.d(TAG, "clicked btn_log_type_0"); uncheckBtn(mLogType, 0); }
                else if (clickedButton.getId() == R.id.btn_log_type_1) { Log.d(TAG, "clicked btn_log_type_1"); uncheckBtn(mLogType, 1); }
                else if (clickedButton.getId() == R.id.btn_log_type_2) { Log.d(TAG, "clicked btn_log_type_2"); uncheckBtn(mLogType, 2); }
                else if (clickedButton.getId() == R.id.btn_log_type_3) { Log.d(TAG, "clicked btn_log_type_3"); uncheckBtn(mLogType, 3); }
                else if (clickedButton.getId() == R.id.btn_log_type_4) { Log.d(TAG, "clicked btn_log_type_4"); uncheckBtn(mLogType, 4); }
                else if (clickedButton.getId() == R.id.btn_log_type_5) { Log.d(TAG, "clicked btn_log_type_5"); uncheckBtn(mLogType, 5); }
                else if (clickedButton.getId() == R.id.btn_log_type_6) { Log.d(TAG, "clicked btn_log_type_6"); uncheckBtn(mLogType, 6); }
                else if (clickedButton.getId() == R.id.btn_log_type_7) { Log.d(TAG, "clicked btn_log_type_7"); uncheckBtn(mLogType, 7); }
                else if (clickedButton.getId() == R.id.btn_log_type_99) { Log.d(TAG, "clicked btn_log_type_99"); uncheckBtn(mLogType, 99); }
                else if (clickedButton.getId() == R.id.btn_log_type_101) { Log.d(TAG, "clicked btn_log_type_101"); uncheckBtn(mLogType, 101); }
            } else {
                clickedButton.setTextColor(Color.WHITE);
                //perform check action
                Log.d(TAG, "isSelected");
                if (clickedButton.getId() == R.id.btn_log_type_0) { Log.d(TAG, "clicked btn_log_type_0");    checkBtn(mLogType, 0); }
                else if (clickedButton.getId() == R.id.btn_log_type_1) { Log.d(TAG, "clicked btn_log_type_1");  checkBtn(mLogType, 1); }
                else if (clickedButton.getId() == R.id.btn_log_type_2) { Log.d(TAG, "clicked btn_log_type_2");  checkBtn(mLogType, 2); }
                else if (clickedButton.getId() == R.id.btn_log_type_3) { Log.d(TAG, "clicked btn_log_type_3");  checkBtn(mLogType, 3); }
                else if (clickedButton.getId() == R.id.btn_log_type_4) { Log.d(TAG, "clicked btn_log_type_4");  checkBtn(mLogType, 4); }
                else if (clickedButton.getId() == R.id.btn_log_type_5) { Log.d(TAG, "clicked btn_log_type_5");  checkBtn(mLogType, 5); }
                else if (clickedButton.getId() == R.id.btn_log_type_6) { Log.d(TAG, "clicked btn_log_type_6");  checkBtn(mLogType, 6); }
                else if (clickedButton.getId() == R.id.btn_log_type_7) { Log.d(TAG, "clicked btn_log_type_7");  checkBtn(mLogType, 7); }
                else if (clickedButton.getId() == R.id.btn_log_type_99) { Log.d(TAG, "clicked btn_log_type_99"); checkBtn(mLogType, 99); }
                else if (clickedButton.getId() == R.id.btn_log_type_101) { Log.d(TAG, "clicked btn_log_type_101"); checkBtn(mLogType, 101); }
            }
            // Flipped after the branch, so the test above saw the state before this tap.
            clickedButton.setSelected(!clickedButton.isSelected());

            if (mLogType.size()>0){
                mFilterLogType = 1;
            } else {
                mFilterLogType = 0;
            }
            Log.d(TAG, "mFilterLogType => " + mFilterLogType);
            Log.d(TAG, "mLogType => " + mLogType.toString());
        }
    }

    /**
     * Same pattern as btToggleClickLogType, for the verify buttons paired with codes 1 to 6 and
     * 99.
     */
    public void btToggleClickLogVerify(View v) {
        if (v instanceof Button) {
            Button clickedButton  = (Button) v;
            if (clickedButton.isSelected()) {
                clickedButton.setTextColor(getResources().getColor(R.color.grey_60));
                //perform uncheck action
                Log.d(TAG, "isNotSelected");
                if (clickedButton.getId() == R.id.btn_log_verify_1) { Log.d(TAG, "clicked btn_log_verify_1"); uncheckBtn(mLogVerify, 1); }
                else if (clickedButton.getId() == R.id.btn_log_verify_2) { Log.d(TAG, "clicked btn_log_verify_2"); uncheckBtn(mLogVerify, 2); }
                else if (clickedButton.getId() == R.id.btn_log_verify_3) { Log.d(TAG, "clicked btn_log_verify_3"); uncheckBtn(mLogVerify, 3); }
                else if (clickedButton.getId() == R.id.btn_log_verify_4) { Log.d(TAG, "clicked btn_log_verify_4"); uncheckBtn(mLogVerify, 4); }
                else if (clickedButton.getId() == R.id.btn_log_verify_5) { Log.d(TAG, "clicked btn_log_verify_5"); uncheckBtn(mLogVerify, 5); }
                else if (clickedButton.getId() == R.id.btn_log_verify_6) { Log.d(TAG, "clicked btn_log_verify_6"); uncheckBtn(mLogVerify, 6); }
                else if (clickedButton.getId() == R.id.btn_log_verify_99) { Log.d(TAG, "clicked btn_log_verify_99"); uncheckBtn(mLogVerify, 99); }
            } else {
                clickedButton.setTextColor(Color.WHITE);
                //perform check action
                Log.d(TAG, "isSelected");
                if (clickedButton.getId() == R.id.btn_log_verify_1) {  Log.d(TAG, "clicked btn_log_verify_1");  checkBtn(mLogVerify, 1); }
                else if (clickedButton.getId() == R.id.btn_log_verify_2) { Log.d(TAG, "clicked btn_log_verify_2");  checkBtn(mLogVerify, 2); }
                else if (clickedButton.getId() == R.id.btn_log_verify_3) { Log.d(TAG, "clicked btn_log_verify_3");  checkBtn(mLogVerify, 3); }
                else if (clickedButton.getId() == R.id.btn_log_verify_4) { Log.d(TAG, "clicked btn_log_verify_4");  checkBtn(mLogVerify, 4); }
                else if (clickedButton.getId() == R.id.btn_log_verify_5) { Log.d(TAG, "clicked btn_log_verify_5");  checkBtn(mLogVerify, 5); }
                else if (clickedButton.getId() == R.id.btn_log_verify_6) { Log.d(TAG, "clicked btn_log_verify_6");  checkBtn(mLogVerify, 6); }
                else if (clickedButton.getId() == R.id.btn_log_verify_99) { Log.d(TAG, "clicked btn_log_verify_99"); checkBtn(mLogVerify, 99); }
            }
            clickedButton.setSelected(!clickedButton.isSelected());

            if (mLogVerify.size()>0){
                mFilterLogVerify = 1;
            } else {
                mFilterLogVerify = 0;
            }
            Log.d(TAG, "mFilterLogVerify => " + mFilterLogVerify);
            Log.d(TAG, "mLogVerify => " + mLogVerify.toString());
        }
    }

    /**
     * Same pattern, for the source buttons paired with codes 1 to 6.
     */
    public void btToggleClickLogSource(View v) {
        if (v instanceof Button) {
            Button clickedButton  = (Button) v;
            if (clickedButton.isSelected()) {
                clickedButton.setTextColor(getResources().getColor(R.color.grey_60));
                //perform uncheck action
                Log.d(TAG, "isNotSelected");
                if (clickedButton.getId() == R.id.btn_log_source_1) { Log.d(TAG, "clicked btn_log_source_1"); uncheckBtn(mLogSource, 1); }
                else if (clickedButton.getId() == R.id.btn_log_source_2) { Log.d(TAG, "clicked btn_log_source_2"); uncheckBtn(mLogSource, 2); }
                else if (clickedButton.getId() == R.id.btn_log_source_3) { Log.d(TAG, "clicked btn_log_source_3"); uncheckBtn(mLogSource, 3); }
                else if (clickedButton.getId() == R.id.btn_log_source_4) { Log.d(TAG, "clicked btn_log_source_4"); uncheckBtn(mLogSource, 4); }
                else if (clickedButton.getId() == R.id.btn_log_source_5) { Log.d(TAG, "clicked btn_log_source_5"); uncheckBtn(mLogSource, 5); }
                else if (clickedButton.getId() == R.id.btn_log_source_6) { Log.d(TAG, "clicked btn_log_source_6"); uncheckBtn(mLogSource, 6); }
            } else {
                clickedButton.setTextColor(Color.WHITE);
                //perform check action
                Log.d(TAG, "isSelected");
                if (clickedButton.getId() == R.id.btn_log_source_1) {  Log.d(TAG, "clicked btn_log_source_1");  checkBtn(mLogSource, 1); }
                else if (clickedButton.getId() == R.id.btn_log_source_2) { Log.d(TAG, "clicked btn_log_source_2");  checkBtn(mLogSource, 2); }
                else if (clickedButton.getId() == R.id.btn_log_source_3) { Log.d(TAG, "clicked btn_log_source_3");  checkBtn(mLogSource, 3); }
                else if (clickedButton.getId() == R.id.btn_log_source_4) { Log.d(TAG, "clicked btn_log_source_4");  checkBtn(mLogSource, 4); }
                else if (clickedButton.getId() == R.id.btn_log_source_5) { Log.d(TAG, "clicked btn_log_source_5");  checkBtn(mLogSource, 5); }
                else if (clickedButton.getId() == R.id.btn_log_source_6) { Log.d(TAG, "clicked btn_log_source_6");  checkBtn(mLogSource, 6); }
            }
            clickedButton.setSelected(!clickedButton.isSelected());

            if (mLogSource.size()>0){
                mFilterLogSource = 1;
            } else {
                mFilterLogSource = 0;
            }
            Log.d(TAG, "mFilterLogSource => " + mFilterLogSource);
            Log.d(TAG, "mLogSource => " + mLogSource.toString());
        }
    }

    /**
     * Same pattern, for the radius status buttons paired with codes 0 and 1.
     */
    public void btToggleClickRadiusStatus(View v) {
        if (v instanceof Button) {
            Button clickedButton  = (Button) v;
            if (clickedButton.isSelected()) {
                clickedButton.setTextColor(getResources().getColor(R.color.grey_60));
                //perform uncheck action
                Log.d(TAG, "isNotSelected");
                if (clickedButton.getId() == R.id.btn_radius_status_0) { Log.d(TAG, "clicked btn_radius_status_0");  uncheckBtn(mRadiusStatus, 0); }
                else if (clickedButton.getId() == R.id.btn_radius_status_1) { Log.d(TAG, "clicked btn_radius_status_1");  uncheckBtn(mRadiusStatus, 1); }
            } else {
                clickedButton.setTextColor(Color.WHITE);
                //perform check action
                Log.d(TAG, "isSelected");
                if (clickedButton.getId() == R.id.btn_radius_status_0) {  Log.d(TAG, "clicked btn_radius_status_0");  checkBtn(mRadiusStatus, 0); }
                else if (clickedButton.getId() == R.id.btn_radius_status_1) {   Log.d(TAG, "clicked btn_radius_status_1");  checkBtn(mRadiusStatus, 1); }
            }
            clickedButton.setSelected(!clickedButton.isSelected());

            if (mRadiusStatus.size()>0){
                mFilterRadiusStatus = 1;
            } else {
                mFilterRadiusStatus = 0;
            }
            Log.d(TAG, "mFilterRadiusStatus => " + mFilterRadiusStatus);
            Log.d(TAG, "mRadiusStatus => " + mRadiusStatus.toString());
        }
    }

    /**
     * Same pattern, for the approval buttons paired with codes 0, 1 and 2.
     */
    public void btToggleClickLogApproved(View v) {
        if (v instanceof Button) {
            Button clickedButton  = (Button) v;
            if (clickedButton.isSelected()) {
                clickedButton.setTextColor(getResources().getColor(R.color.grey_60));
                //perform uncheck action
                Log.d(TAG, "isNotSelected");
                if (clickedButton.getId() == R.id.btn_log_approved_0) { Log.d(TAG, "clicked btn_log_approved_0"); uncheckBtn(mLogApproved, 0); }
                else if (clickedButton.getId() == R.id.btn_log_approved_1) { Log.d(TAG, "clicked btn_log_approved_1"); uncheckBtn(mLogApproved, 1); }
                else if (clickedButton.getId() == R.id.btn_log_approved_2) { Log.d(TAG, "clicked btn_log_approved_2"); uncheckBtn(mLogApproved, 2); }
            } else {
                clickedButton.setTextColor(Color.WHITE);
                //perform check action
                Log.d(TAG, "isSelected");
                if (clickedButton.getId() == R.id.btn_log_approved_0) {  Log.d(TAG, "clicked btn_log_approved_0");  checkBtn(mLogApproved, 0); }
                else if (clickedButton.getId() == R.id.btn_log_approved_1) {   Log.d(TAG, "clicked btn_log_approved_1");  checkBtn(mLogApproved, 1); }
                else if (clickedButton.getId() == R.id.btn_log_approved_2) {   Log.d(TAG, "clicked btn_log_approved_2");  checkBtn(mLogApproved, 2); }
            }
            clickedButton.setSelected(!clickedButton.isSelected());

            if (mLogApproved.size()>0) {
                mFilterLogApproved = 1;
            } else {
                mFilterLogApproved = 0;
            }
            Log.d(TAG, "mFilterLogApproved => " + mFilterLogApproved);
            Log.d(TAG, "mLogApproved => " + mLogApproved.toString());
        }
    }

    /**
     * Adds the value only when it is absent, so each list holds a code at most once. The parameter
     * name hides the field of the same name, so the method works on whichever list is passed in.
     */
    public void checkBtn(List<Integer> mLogType, Integer lastCheckValue){
        if (!mLogType.contains(lastCheckValue)) {
            mLogType.add(lastCheckValue);
        }
    }

    /**
     * Removes entries equal to the value; with codes kept unique by checkBtn, one removal is
     * expected. equals compares the Integer values, and remove is called with the int index, so it
     * removes by position rather than by value.
     */
    public void uncheckBtn(List<Integer> mLogType, Integer lastUncheckValue){
        for (int index = 0; index < mLogType.size(); index++) {
            if (mLogType.get(index).equals(lastUncheckValue)) {
                mLogType.remove(index);
            }
        }
    }

    /**
     * Must run after initData, since the row visibility depends on mType. Binds the views and
     * wires the clear and apply buttons. It hides the date row until a date option exists, then
     * starts the server request that later fills the lists and restores the stored filter.
     */
    public void initComponent(Bundle savedInstanceState) {
        DialogFactory dialogFactory = new DialogFactory();
        progressDialog = DialogFactory.createProgressDialog(this, getString(R.string.loading));
        lytPosition = findViewById(R.id.lyt_position);
        lytLocation = findViewById(R.id.lyt_location);
        lytDateOption = findViewById(R.id.lyt_date_option);
        lytDate = findViewById(R.id.lyt_date);
        lytLogTypeNew = findViewById(R.id.lyt_log_type_new);
        tvPosition = findViewById(R.id.tv_position);
        tvLocation = findViewById(R.id.tv_location);
        tvDateOption = findViewById(R.id.tv_date_option);
        tvDate = findViewById(R.id.tv_date);
        tvLogTypeNew = findViewById(R.id.tv_log_type_new);
        btnClearFilter = findViewById(R.id.btn_clear_filter);
        btnApplyFilter = findViewById(R.id.btn_apply_filter);
        fblLogType = findViewById(R.id.fbl_log_type);
        fblLogVerify = findViewById(R.id.fbl_log_verify);
        fblLogSource = findViewById(R.id.fbl_log_source);
        fblRadiusStatus = findViewById(R.id.fbl_radius_status);
        fblLogApproved = findViewById(R.id.fbl_log_approved);


        btnClearFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearFilter();
            }
        });

        btnApplyFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                applyFilter();
            }
        });

        if (mType == 1) {
            isShowLinearLayout(lytPosition, false);
            isShowLinearLayout(lytLocation, false);
        }
        // Stays hidden until showDateOptionDialog or a restored date filter shows it.
        isShowLinearLayout(lytDate, false);
        getFilterData();
    }

    /**
     * Loads the user and the remote-config JSON from preferences, then the type extra. Any
     * exception, such as config text that is not valid JSON or an intent without extras, sets
     * mLoggedOut and calls baseAutoLogoutLocal, and onCreate then stops.
     */
    public void initData() {
        try {
            mPreferencesHelper = new PreferencesHelper(getApplicationContext());

            mDataUser = Fin.getDataUser(mPreferencesHelper);
            mUserType = mDataUser.getUserType();
            JSONObject jsonObjectFrcConfig = new JSONObject(mPreferencesHelper.getFrcConfig());
            Log.d(TAG, "jsonObjectFrcConfig => " + jsonObjectFrcConfig);
            Log.d(TAG, "mFilterDateRangeMaxLimit => " + mFilterDateRangeMaxLimit);
            Log.d(TAG, "mFilterDateHistoryLimitAttendance => " + mFilterDateHistoryLimitAttendance);
            Log.d(TAG, "##############################");

            // Each limit keeps its default when its key is missing; with no keys at all the range
            // limit stays 3 and the history offset stays -59.
            mFilterDateRangeMaxLimit = jsonObjectFrcConfig.has("filter_date_range_max_limit") ? jsonObjectFrcConfig.getInt("filter_date_range_max_limit") : mFilterDateRangeMaxLimit;
            // User type 5 reads the owner key; every other type reads the general key.
            if (mUserType == 5) {
                mFilterDateHistoryLimitAttendance = jsonObjectFrcConfig.has("filter_date_history_limit_attendance_owner") ? jsonObjectFrcConfig.getInt("filter_date_history_limit_attendance_owner") : mFilterDateHistoryLimitAttendance;
            } else {
                mFilterDateHistoryLimitAttendance = jsonObjectFrcConfig.has("filter_date_history_limit_attendance") ? jsonObjectFrcConfig.getInt("filter_date_history_limit_attendance") : mFilterDateHistoryLimitAttendance;
            }
            Log.d(TAG, "mFilterDateRangeMaxLimit 2 => " + mFilterDateRangeMaxLimit);
            Log.d(TAG, "mFilterDateHistoryLimitAttendance 2 => " + mFilterDateHistoryLimitAttendance);
            Log.d(TAG, "##############################");


            mBundle = getIntent().getExtras();
            // getExtras returns null for an intent with no extras, which makes getInt throw into
            // the catch below; navigate always adds the type extra.
            mType = mBundle.getInt("type", 1);
        } catch (Exception e) {
            e.printStackTrace();
            mLoggedOut = true;
            baseAutoLogoutLocal(mPreferencesHelper);
        }
    }

    /**
     * Sets the toolbar as the action bar with an up button and the filter title; the up button is
     * handled in onOptionsItemSelected.
     */
    public void initToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setTitle(getString(R.string.filter_attendance));

        Tools.systemBarLolipop(this);
    }

    /**
     * Plain back navigation; setResult is never called on this path, so the caller receives
     * RESULT_CANCELED and no filter extra.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Injection and layout come first so the views exist. initData must run before initToolbar and
     * initComponent, and the early return after a failed initData skips both.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activityComponent().inject(this);
        setContentView(R.layout.activity_attendance_filter);
        initData();
        if (mLoggedOut) {
            return;
        }
        initToolbar();
        initComponent(savedInstanceState);
    }

    /**
     * Cancels the pending request by its tag so its callback does not run against a destroyed
     * screen, then hides the progress dialog.
     */
    @Override
    protected void onDestroy() {
        AndroidNetworking.cancel("attendanceFilter");
        stopProgressDialog();
        super.onDestroy();
    }

    /**
     * Position, location and log type rows open their dialogs only when the server lists are
     * non-empty, and show a warning otherwise. The date row opens the single-date dialog only for
     * option 1; option 0 or 2 opens the range dialog. Other view ids do nothing.
     */
    public void onFieldClicked(View view) {
        switch (view.getId()) {
            case R.id.lyt_position:
                if (mPositionData.size()>0) {
                    showDialogPosition();
                } else {
                    AlerterHelper.showWarning(this, getString(R.string.choose_empty_data));
                }
                break;
            case R.id.lyt_location:
                if (mLocationData.size()>0) {
                    showDialogLocation();
                } else {
                    AlerterHelper.showWarning(this, getString(R.string.choose_empty_data));
                }
                break;
            case R.id.lyt_date_option:
                showDateOptionDialog();
                break;
            case R.id.lyt_date:
                if (mDateOption == 1) {
                    showDialogDate();
                } else {
                    showDialogDateRange();
                }
                break;
            case R.id.lyt_log_type_new:
                if (mLogTypeFilterData.size()>0) {
                    showDialogLogType();
                } else {
                    AlerterHelper.showWarning(this, getString(R.string.choose_empty_data));
                }

                break;
        }
    }

    /**
     * The up button goes through onBackPressed, so it ends the screen without a result; other
     * items are left to the base class.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            default:
                return super.onOptionsItemSelected(menuItem);
        }
        return true;
    }

    /**
     * Maps the code to a message through the application instance and shows it, then hides the
     * progress dialog, so every failure path of the request also ends the loading state.
     */
    public void showError(String errorCode) {
        AlerterHelper.showError(this, ZalmedorApplication.getInstance().getMessage(errorCode));
        stopProgressDialog();
    }

    /**
     * Checks for null because the dialog is created in initComponent, which is skipped when
     * initData fails.
     */
    public void showProgressDialog() {
        if (progressDialog != null) {
            progressDialog.show();
        }
    }

    /**
     * Hides the progress dialog, then replaces the three lists with Gson parses of data.position,
     * data.location and data.log_type. Only after that does it call checkFilterPref, which matches
     * stored ids against them. A missing data object or array throws JSONException and shows an
     * error; the lists then keep whatever was assigned before the failure.
     */
    public void showSuccessfulGetFilterData(JSONObject jsonObject) {
        stopProgressDialog();
        try {
            JSONObject jsonObjectResponse2 = jsonObject.getJSONObject("data");
            JSONArray arrPosition = jsonObjectResponse2.getJSONArray("position");
            JSONArray arrLocation = jsonObjectResponse2.getJSONArray("location");
            JSONArray arrLogType = jsonObjectResponse2.getJSONArray("log_type");

            Log.d(TAG, "showSuccessfulGetFilterData => " + jsonObjectResponse2);
            Log.d(TAG, "arrPosition => " + arrPosition);
            Log.d(TAG, "arrLocation => " + arrLocation);
            Log.d(TAG, "arrLogType => " + arrLogType);

            Gson mGsonExposePosition = new Gson();
            Type listTypePosition = new TypeToken<List<PositionData>>() {}.getType();
            // String.valueOf gives the array's JSON text, which Gson reads into the list type
            // captured by the TypeToken.
            mPositionData = mGsonExposePosition.fromJson(String.valueOf(arrPosition), listTypePosition);

            Log.d(TAG, "listTypePosition => " + listTypePosition);
            Log.d(TAG, "mPositionData => " + mPositionData);

            Gson mGsonExposeLocation = new Gson();
            Type listTypeLocation = new TypeToken<List<LocationData>>() {}.getType();
            mLocationData = mGsonExposeLocation.fromJson(String.valueOf(arrLocation), listTypeLocation);

            Log.d(TAG, "listTypeLocation => " + listTypePosition);
            Log.d(TAG, "mLocationData => " + mLocationData);

            Gson mGsonExposeLogType = new Gson();
            Type listTypeLogType = new TypeToken<List<LogTypeFilterData>>() {}.getType();
            mLogTypeFilterData = mGsonExposeLogType.fromJson(String.valueOf(arrLogType), listTypeLogType);

            Log.d(TAG, "listTypeLogType => " + listTypePosition);
            Log.d(TAG, "mLogTypeFilterData => " + mLogTypeFilterData);

            checkFilterPref();

        }catch (JSONException e) {
            showError("IO_APK_2");
        }
    }

    /**
     * Dismisses only while the dialog is showing and the activity is not finishing; onDestroy and
     * showError also call it.
     */
    public void stopProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing() && !isFinishing()) {
            progressDialog.dismiss();
        }
    }
}
