/*
 * Lets the user choose a single-date or date-range filter for the attendance detail report and
 * returns it to the calling screen as a JSON string. On create it reads two limits from a stored
 * config JSON: the longest allowed range, and how far back a date may go, with a separate key for
 * user type 5. It then restores any saved filter from preferences to prefill the form. Choosing an
 * option clears any earlier dates, and tapping the date row opens a single-date or range picker
 * fragment whose callback fills the date fields. Apply and clear both build the result through
 * checkFilter, set RESULT_OK with a "filter" extra and finish.
 */
package com.zalmedor.io.ui.modules.report;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.balysv.materialripple.MaterialRippleLayout;
import com.zalmedor.io.ZalmedorApplication;
import com.zalmedor.io.R;
import com.zalmedor.io.data.local.PreferencesHelper;
import com.zalmedor.io.data.model.DataUser;
import com.zalmedor.io.data.model.SpotCategoryData;
import com.zalmedor.io.ui.base.BaseActivity;
import com.zalmedor.io.ui.fragment.FragmentDialogDate;
import com.zalmedor.io.ui.fragment.FragmentDialogDateRange;
import com.zalmedor.io.util.AlerterHelper;
import com.zalmedor.io.util.DialogFactory;
import com.zalmedor.io.util.Fin;
import com.zalmedor.io.util.Tools;
import com.google.android.material.appbar.AppBarLayout;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ReportAttendanceDetailFilterActivity extends BaseActivity {
    private static final String TAG = ReportAttendanceDetailFilterActivity.class.getSimpleName();

    private Toolbar toolbar;
    private AppBarLayout appBarLayout;
    private ActionBar actionBar;

    private LinearLayout lytDateOption, lytDate;
    private TextView tvDateOption, tvDate;
    private MaterialRippleLayout btnClearFilter, btnApplyFilter;

    private List<SpotCategoryData> mCategoryData = new ArrayList<>();

    private FragmentManager fragmentManager;
    private FragmentTransaction transaction;

    private DataUser mDataUser;
    private JSONObject jsonObjectFilter;
    /**
     * Set to 1 by checkFilter only when applying with a chosen date, otherwise 0, and written
     * under the "filter" key.
     */
    private Integer mFilter = 0;
    /**
     * Becomes 1 once a date or range is picked or restored, and drops back to 0 when the option
     * changes, so a filter applied without a new pick carries no dates.
     */
    private Integer mFilterDate = 0;

    /**
     * The default 2 is replaced by the stored user's type in initData; only the value 5 selects
     * the owner history-limit key.
     */
    private int mUserType = 2;
    /**
     * Start and end are kept as yyyy-MM-dd for the result JSON, while mStrSelectedDate holds the
     * shown text, either one "dd MMM yyyy" date or "start - end".
     */
    private String mStartDate, mEndDate, mStrSelectedDate;
    /**
     * 1 means single date and 2 means range, while 0 means none chosen yet; any value other than 1
     * opens the range picker.
     */
    private int mDateOption = 0;
    /**
     * These defaults stay in force when the config lacks the matching keys; the history limit is
     * handed to the pickers through setLastDateMinus.
     */
    private int mFilterDateRangeMaxLimit = 31, mFilterDateHistoryLimit = -59;
    private List<Date> mDates;

    private Bundle mBundle;

    private PreferencesHelper mPreferencesHelper;

    ProgressDialog progressDialog;

    /**
     * The result comes back through onActivityResult with requestCode, carrying a JSON string
     * under the "filter" extra when the user applies or clears.
     */
    public static void navigate(Activity activity, int requestCode, int source) {
        Intent i = new Intent(activity, ReportAttendanceDetailFilterActivity.class);
        i.putExtra("source", source);
        activity.startActivityForResult(i, requestCode);
    }

    public ReportAttendanceDetailFilterActivity() {
    }

    final String[] requiredPermissions = new String[]{Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.ACCESS_WIFI_STATE, Manifest.permission.CHANGE_WIFI_STATE, Manifest.permission.VIBRATE, Manifest.permission.RECEIVE_BOOT_COMPLETED, Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.WAKE_LOCK, Manifest.permission.CAMERA, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.RECORD_AUDIO};
    final int permissionRequestCode = 1;

    /**
     * Returns true below API 23 or when context or permissions is null, and returns false at the
     * first permission not granted.
     */
    public boolean hasPermissions(Context context, String... permissions) {
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && context != null && permissions != null) {
            for (String permission : permissions) {
                if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activityComponent().inject(this);
        setContentView(R.layout.activity_report_attendance_detail_filter);

        // check permissions
        if (!(hasPermissions(this, requiredPermissions))) {
            ActivityCompat.requestPermissions(this, requiredPermissions, permissionRequestCode);
        }

        // initData must come before initComponent, because checkFilterPref inside initComponent
        // uses mPreferencesHelper, and the pickers use the limits loaded here.
        initData();
        initToolbar();
        initComponent();
    }

    private void initToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        actionBar = getSupportActionBar();
        // The up arrow is handled in onOptionsItemSelected as a plain back press.
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setTitle(getString(R.string.report_attendance_detail_filter_title));
        Tools.systemBarLolipop(this);
    }

    private void initComponent() {
        new DialogFactory();
        progressDialog = DialogFactory.createProgressDialog(this, getString(R.string.loading));

        lytDateOption = (LinearLayout) findViewById(R.id.lyt_date_option);
        lytDate = (LinearLayout) findViewById(R.id.lyt_date);
        tvDateOption = (TextView) findViewById(R.id.tv_date_option);
        tvDate = (TextView) findViewById(R.id.tv_date);
        btnClearFilter = (MaterialRippleLayout) findViewById(R.id.btn_clear_filter);
        btnApplyFilter = (MaterialRippleLayout) findViewById(R.id.btn_apply_filter);

        // The date row stays hidden until an option is picked or a saved date filter is restored.
        isShowLinearLayout(lytDate, false);
        setupAction();
        // Runs after the views are bound, because it writes the restored values into tvDateOption
        // and tvDate.
        checkFilterPref();
    }

    /**
     * The literal "DEFAULT" marks that nothing is saved, leaving an empty object whose missing
     * keys all read as 0 or "", so the form stays cleared. A malformed string, or a null one
     * failing at equals, is caught and only logged.
     */
    private void checkFilterPref() {
        Log.d(TAG, "checkFilterPref");
        int filter = 0, filterDate = 0, dateOption = 0;
        String filterReportAttendanceDetail, startDate, endDate;
        JSONObject jsonObject = new JSONObject();

        filterReportAttendanceDetail = mPreferencesHelper.getFilterReportAttendanceDetail();
        Log.d(TAG, "filterReportAttendanceDetail => " + filterReportAttendanceDetail);

        try {
            if (!filterReportAttendanceDetail.equals("DEFAULT")) {
                jsonObject = new JSONObject(filterReportAttendanceDetail);
            }
            Log.d(TAG, "jsonObject => " + jsonObject);

            filter = jsonObject.has("filter") ? jsonObject.getInt("filter") : 0;
            filterDate = jsonObject.has("filter_date") ? jsonObject.getInt("filter_date") : 0;
            dateOption = jsonObject.has("date_option") ? jsonObject.getInt("date_option") : 0;
            startDate = jsonObject.has("start_date") ? jsonObject.getString("start_date") : "";
            endDate = jsonObject.has("end_date") ? jsonObject.getString("end_date") : "";

            if (filter == 1) {
                // State is restored only when both flags are 1, which matches what checkFilter
                // writes for an applied date filter.
                if (filterDate == 1) {
                    isShowLinearLayout(lytDate, true);

                    mFilterDate = 1;
                    mDateOption = dateOption;
                    mStartDate = startDate;
                    mEndDate = endDate;

                    // The range text is built first as "start - end"; for option 1 it is replaced
                    // by the start alone, because a single-date pick saves equal start and end.
                    mStrSelectedDate = Tools.formatDate(startDate + " 00:00:00", "dd MMM yyyy");
                    mStrSelectedDate += " - " + Tools.formatDate(endDate + " 00:00:00", "dd MMM yyyy");

                    if (dateOption == 1) {
                        mStrSelectedDate = Tools.formatDate(startDate + " 00:00:00", "dd MMM yyyy");
                        tvDateOption.setText(getString(R.string.filter_date_option_1));
                    } else {
                        tvDateOption.setText(getString(R.string.filter_date_option_2));
                    }

                    tvDate.setText(mStrSelectedDate);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Everything runs in one try, so a failure while reading the user or parsing the config skips
     * the rest. In that case the limits keep whatever values they had and mBundle stays null.
     */
    private void initData() {
        JSONObject jsonObjectFrcConfig;

        try {
            mPreferencesHelper = new PreferencesHelper(getApplicationContext());

            mDataUser = Fin.getDataUser(mPreferencesHelper);
            mUserType = mDataUser.getUserType();

            jsonObjectFrcConfig = new JSONObject(mPreferencesHelper.getFrcConfig());

            Log.d(TAG, "jsonObjectFrcConfig => " + jsonObjectFrcConfig);
            Log.d(TAG, "mFilterDateRangeMaxLimit => " + mFilterDateRangeMaxLimit);
            Log.d(TAG, "mFilterDateHistoryLimit => " + mFilterDateHistoryLimit);
            Log.d(TAG, "##############################");
            // When the key is absent the current value, 31 by default, is kept.
            mFilterDateRangeMaxLimit = jsonObjectFrcConfig.has("filter_date_range_max_limit_report_attendance_detail")
                    ? jsonObjectFrcConfig.getInt("filter_date_range_max_limit_report_attendance_detail") : mFilterDateRangeMaxLimit;

            // user type 5 is the owner
            if (mUserType == 5) {
                // Owners read their own history key, while every other type reads the general key;
                // both fall back to -59.
                mFilterDateHistoryLimit = jsonObjectFrcConfig.has("filter_date_history_limit_report_attendance_detail_owner")
                        ? jsonObjectFrcConfig.getInt("filter_date_history_limit_report_attendance_detail_owner") : mFilterDateHistoryLimit;
            } else {
                mFilterDateHistoryLimit = jsonObjectFrcConfig.has("filter_date_history_limit_report_attendance_detail")
                        ? jsonObjectFrcConfig.getInt("filter_date_history_limit_report_attendance_detail") : mFilterDateHistoryLimit;
            }

            Log.d(TAG, "mFilterDateRangeMaxLimit 2 => " + mFilterDateRangeMaxLimit);
            Log.d(TAG, "mFilterDateHistoryLimit 2 => " + mFilterDateHistoryLimit);
            Log.d(TAG, "##############################");

            mBundle = getIntent().getExtras();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setupAction() {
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
    }

    /**
     * A single-date picker opens only when mDateOption is 1; option 2, or a restored option 0,
     * opens the range picker.
     */
    public void onFieldClicked(View v) {
        switch (v.getId()) {
            case R.id.lyt_date:
                if (mDateOption == 1) {
                    showDialogDate();
                } else {
                    showDialogDateRange();
                }
                break;
            case R.id.lyt_date_option:
                showDateOptionDialog();
                break;
        }
    }

    /**
     * No item is preselected (-1), and picking any item wipes the previous dates and mFilterDate,
     * so the user must choose dates again.
     */
    private void showDateOptionDialog() {
        Integer[] status_value = {1, 2};
        String[] status_item = new String[2];
        status_item[0] = getString(R.string.filter_date_option_1);
        status_item[1] = getString(R.string.filter_date_option_2);

        final String[] finalStatus = status_item;
        final Integer[] finalStatusValue = status_value;

        AlertDialog.Builder dialog;
        dialog = new AlertDialog.Builder(this);
        dialog.setTitle(getString(R.string.filter_date_option));
        dialog.setSingleChoiceItems(finalStatus, -1, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                tvDateOption.setText(finalStatus[item]);
                // Maps the list index to the stored option: index 0 gives 1 (single date), and
                // index 1 gives 2 (range).
                mDateOption = finalStatusValue[item];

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

        dialog.show();
    }

    private void showDialogDate() {
        fragmentManager = getSupportFragmentManager();
        // Pops the whole back stack, including any entry left by an earlier picker, before adding
        // the new one.
        fragmentManager.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        FragmentDialogDate fragmentDialogDate;

        fragmentDialogDate = new FragmentDialogDate();
        fragmentDialogDate.setTitle(getString(R.string.choose_date));
        fragmentDialogDate.setType(3);
        fragmentDialogDate.setMode(2);
        // Request code 0 is the only code the result callback below acts on.
        fragmentDialogDate.setRequestCode(0);
        fragmentDialogDate.setLastDateMinus(mFilterDateHistoryLimit);

        transaction = fragmentManager.beginTransaction();
        transaction.setCustomAnimations(R.anim.anim_dialog_in, R.anim.anim_dialog_out);
        transaction.add(android.R.id.content, fragmentDialogDate).addToBackStack(null).commit();

        // Registered after commit; a single day becomes both start and end, so the result looks
        // like a one-day range to the receiver.
        fragmentDialogDate.setOnCallbackResult(new FragmentDialogDate.CallbackResult() {
            @Override
            public void sendResult(int requestCode, Date date) {
                if (requestCode == 0) {
                    mFilterDate = 1;
                    mStartDate = Tools.getFormattedDate(date, "yyyy-MM-dd");
                    mEndDate = Tools.getFormattedDate(date, "yyyy-MM-dd");

                    String selectedStartDate = Tools.getFormattedDate(date, "dd MMM yyyy");
                    String selectedEndDate = Tools.getFormattedDate(date, "dd MMM yyyy");
                    mStrSelectedDate = selectedStartDate;
                    tvDate.setText(mStrSelectedDate);
                }
            }
        });

        fragmentDialogDate.setOnCallbackDismiss(new FragmentDialogDate.CallbackDismiss() {
            @Override
            public void dismiss() {
                dismissFragment();
            }
        });
    }

    private void showDialogDateRange() {
        fragmentManager = getSupportFragmentManager();
        FragmentDialogDateRange fragmentDialogDateRange;

        fragmentDialogDateRange = new FragmentDialogDateRange();
        fragmentDialogDateRange.setTitle(getString(R.string.choose_date_range));
        fragmentDialogDateRange.setType(3);
        fragmentDialogDateRange.setMode(2);
        fragmentDialogDateRange.setRequestCode(0);
        // Passing both limits lets the picker cap how far back a date may go, for example -59, and
        // how long the range may be, for example 31.
        fragmentDialogDateRange.setLastDateMinus(mFilterDateHistoryLimit);
        fragmentDialogDateRange.setMaxLimit(mFilterDateRangeMaxLimit);

        transaction = fragmentManager.beginTransaction();
        transaction.setCustomAnimations(R.anim.anim_dialog_in, R.anim.anim_dialog_out);
        transaction.add(android.R.id.content, fragmentDialogDateRange).addToBackStack(null).commit();

        fragmentDialogDateRange.setOnCallbackResult(new FragmentDialogDateRange.CallbackResult() {
            @Override
            public void sendResult(int requestCode, List<Date> dates) {
                if (requestCode == 0) {
                    mFilterDate = 1;
                    mDates = dates;

                    // Expects at least one date, taking the first and last entries as the bounds;
                    // a single-entry list gives equal start and end.
                    Date startDate = dates.get(0);
                    Date endDate = dates.get(dates.size() - 1);

                    mStartDate = Tools.getFormattedDate(startDate, "yyyy-MM-dd");
                    mEndDate = Tools.getFormattedDate(endDate, "yyyy-MM-dd");

                    String selectedStartDate = Tools.getFormattedDate(startDate, "dd MMM yyyy");
                    String selectedEndDate = Tools.getFormattedDate(endDate, "dd MMM yyyy");
                    // For example, a range from day A to day B is shown as "dd MMM yyyy - dd MMM
                    // yyyy" with A's date on the left.
                    mStrSelectedDate = selectedStartDate + " - " + selectedEndDate;
                    tvDate.setText(mStrSelectedDate);
                }
            }
        });

        fragmentDialogDateRange.setOnCallbackDismiss(new FragmentDialogDateRange.CallbackDismiss() {
            @Override
            public void dismiss() {
                dismissFragment();
            }
        });
    }

    /**
     * Returns false when no picker was ever opened (null manager) or no fragments exist. Otherwise
     * it queues one pop per back-stack entry, since popBackStack is asynchronous, then detaches
     * the first fragment the manager lists.
     */
    private boolean dismissFragment() {
        if (fragmentManager == null) return false;

        List<Fragment> fragments = fragmentManager.getFragments();

        if (fragments == null || fragments.size() == 0) {
            return false;
        }

        for (int i = 0; i < fragmentManager.getBackStackEntryCount(); i++) {
            fragmentManager.popBackStack();
        }

        transaction = fragmentManager.beginTransaction();
        transaction.setCustomAnimations(R.anim.anim_dialog_in, R.anim.anim_dialog_out);
        transaction.detach(fragments.get(0)).commit();

        return true;
    }

    /**
     * checkFilter(0) zeroes every field, so the caller receives {"filter":0,"filter_date":0}
     * whatever was chosen before.
     */
    private void clearFilter() {
        checkFilter(0);

        Intent returnIntent = new Intent();
        returnIntent.putExtra("filter", jsonObjectFilter.toString());
        setResult(Activity.RESULT_OK, returnIntent);
        finish();
    }

    /**
     * If no date was picked, or the option was changed after picking, mFilterDate is 0 and the
     * result is the same as clearing.
     */
    private void applyFilter() {
        checkFilter(1);

        Intent returnIntent = new Intent();
        returnIntent.putExtra("filter", jsonObjectFilter.toString());
        setResult(Activity.RESULT_OK, returnIntent);
        finish();
    }

    /**
     * A status of 1 keeps the current choices and copies mFilterDate into mFilter; any other
     * status resets the fields. The JSON always has "filter" and "filter_date", and the date keys
     * only when filter_date is 1, for example
     * {"filter":1,"filter_date":1,"date_option":2,"start_date":...,"end_date":...,"str_selected_date":...}.
     */
    private void checkFilter(Integer status) {
        if (status.equals(1)) {
            if (!mFilterDate.equals(1)) {
                mFilter = 0;
            } else {
                mFilter = 1;
            }
        } else {
            mFilter = 0;
            mFilterDate = 0;
            mDateOption = 0;
            mStartDate = "";
            mEndDate = "";
        }

        jsonObjectFilter = new JSONObject();
        try {
            jsonObjectFilter.put("filter", mFilter);

            jsonObjectFilter.put("filter_date", mFilterDate);
            // mStrSelectedDate is not reset by clearing, but it is written only inside this
            // branch, so clearing never sends it.
            if (mFilterDate.equals(1)) {
                jsonObjectFilter.put("date_option", mDateOption);
                jsonObjectFilter.put("start_date", mStartDate);
                jsonObjectFilter.put("end_date", mEndDate);
                jsonObjectFilter.put("str_selected_date", mStrSelectedDate);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.d(TAG, "checkFilter => " + jsonObjectFilter.toString());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Leaving by back does not call setResult, so the caller gets RESULT_CANCELED and
                // no filter extra.
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Translates the message through the application's getMessage before showing it, then stops
     * the progress dialog created in initComponent.
     */
    public void showError(String message) {
        AlerterHelper.showError(this, ZalmedorApplication.getInstance().getMessage(message));
        stopProgressDialog(this, progressDialog);
    }
}
