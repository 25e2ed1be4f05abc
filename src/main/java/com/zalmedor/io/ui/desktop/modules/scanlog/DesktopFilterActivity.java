/*
 * Lets the user pick a date filter, either a single day or a date range, and hands it back to the
 * launching activity as a JSON string in the "filter" extra of a RESULT_OK intent. onCreate runs
 * initData, which loads the user and company data and reads the range and history limits from a
 * stored config JSON (monthly keys when type is 2, weekly keys otherwise). It then sets up the
 * toolbar and views, and finally runs checkFilterPref to refill the form from a previously saved
 * filter. Picking a date option clears any chosen dates and reveals the date row. Tapping that row
 * opens a date or date-range picker fragment, whose callback stores yyyy-MM-dd start and end
 * strings and sets filterDate to 1. The apply and clear buttons both build the JSON through
 * checkFilter and then finish the activity.
 */
package com.zalmedor.io.ui.desktop.modules.scanlog;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.balysv.materialripple.MaterialRippleLayout;
import com.zalmedor.io.ZalmedorApplication;
import com.zalmedor.io.R;
import com.zalmedor.io.data.local.PreferencesHelper;
import com.zalmedor.io.data.model.DataCompanyDesktop;
import com.zalmedor.io.data.model.DataUserDesktop;
import com.zalmedor.io.ui.base.BaseActivity;
import com.zalmedor.io.ui.fragment.FragmentDialogDate;
import com.zalmedor.io.ui.fragment.FragmentDialogDateRange;
import com.zalmedor.io.util.AlerterHelper;
import com.zalmedor.io.util.DialogFactory;
import com.zalmedor.io.util.Fin;
import com.zalmedor.io.util.Tools;

import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class DesktopFilterActivity extends BaseActivity {
    private static final String TAG = DesktopFilterActivity.class.getSimpleName();
    /**
     * Start and end dates as yyyy-MM-dd strings; a single-day pick sets both to the same day. They
     * are reset to "" when the option changes or the filter is cleared, and are only written to
     * the result when filterDate is 1.
     */
    private String mStartDate, mEndDate;
    private MaterialRippleLayout btnClearFilter, btnApplyFilter;
    private LinearLayout lytDate, lytDateOption;
    private TextView tvDate, tvDateOption;
    /**
     * Latest list from the range picker; only its first element (start) and last element (end) are
     * read.
     */
    private List<Date> dates;
    /**
     * Set to 1 only when apply is pressed and a date has been picked. These Integer flags are
     * compared with equals rather than ==.
     */
    private Integer filterOn = 0;
    /**
     * Becomes 1 once a date or range has been picked or restored, and drops back to 0 when a new
     * date option is chosen or the filter is cleared.
     */
    private Integer filterDate = 0;
    private String lang = Tools.getLanguage();
    private ActionBar actionBar;
    private Bundle mBundle;

    private JSONObject jsonObjectFilter;
    private FragmentManager fragmentManager;
    private FragmentTransaction transaction;

    private PreferencesHelper mPreferencesHelper;
    private DataUserDesktop mDataUserDesktop;
    private DataCompanyDesktop mDataCompanyDesktop;

    /**
     * Read from the "type" extra; a value of 2 selects the monthly limit keys and any other value
     * selects the weekly ones.
     */
    private int type = 0;
    private int userType = 2;
    /**
     * 0 means no option chosen, 1 means a single day and 2 means a range, following items_value in
     * showDateOptionDialog.
     */
    private int dateOption = 0;

    /**
     * Weekly defaults: a range may span at most 7 days, and -6 is passed to the pickers'
     * setLastDateMinus. Config values can replace both in initData.
     */
    private int mFilterDateRangeMaxLimitDesktop = 7;
    private int mFilterDateHistoryLimitDesktop = -6;

    ProgressDialog progressDialog;

    /**
     * Launches the filter screen for a result, so the caller receives the "filter" extra in its
     * activity-result callback under requestCode.
     */
    public static void navigate(Activity activity, int requestCode, int type) {
        Intent intent = new Intent(activity, DesktopFilterActivity.class);
        intent.putExtra("type", type);
        activity.startActivityForResult(intent, requestCode);
    }

    public void initToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setTitle(getString(R.string.filter));
        Tools.systemBarLolipop(this);
    }

    public void initComponent(Bundle savedInstanceState) {
        progressDialog = new DialogFactory().createProgressDialog(this, getString(R.string.loading));

        lytDateOption = findViewById(R.id.lyt_date_option);
        lytDate = findViewById(R.id.lyt_date);
        tvDateOption = findViewById(R.id.tv_date_option);
        tvDate = findViewById(R.id.tv_date);
        btnClearFilter = findViewById(R.id.btn_clear_filter);
        btnApplyFilter = findViewById(R.id.btn_apply_filter);

        btnClearFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clearFilter();
            }
        });

        btnApplyFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                applyFilter();
            }
        });

        // The date row stays hidden until an option is chosen. checkFilterPref runs after this
        // method and can show it again when a saved filter is restored.
        isShowLinearLayout(lytDate, false);
    }

    /**
     * Any exception thrown here is caught and triggers baseAutoLogoutLocal. Examples are an intent
     * with no extras, a null config object, or a config value that getInt cannot read.
     */
    public void initData() {
        try {
            mPreferencesHelper = new PreferencesHelper(getApplicationContext());

            mDataUserDesktop = Fin.getDataUserDesktop(mPreferencesHelper);
            mDataCompanyDesktop = Fin.getDataCompanyDesktop(mPreferencesHelper);

            mBundle = getIntent().getExtras();
            // A missing "type" extra falls back to 1, which takes the weekly branch below.
            type = mBundle.getInt("type", 1);

            JSONObject jsonObjectFrcConfig = mPreferencesHelper.getFrcConfigJson();

            Log.d(TAG, "jsonObjectFrcConfig => " + jsonObjectFrcConfig);
            Log.d(TAG, "mFilterDateRangeMaxLimitDesktop => " + mFilterDateRangeMaxLimitDesktop);
            Log.d(TAG, "mFilterDateHistoryLimitDesktop => " + mFilterDateHistoryLimitDesktop);
            if (type == 2) {
                Log.d(TAG, "##############################");
                // These monthly defaults are set before the config lookup so they serve as the
                // fallback. For example, a config holding only the monthly range key set to 60
                // gives a range limit of 60 and a history limit of -44.
                mFilterDateRangeMaxLimitDesktop = 31;
                mFilterDateHistoryLimitDesktop = -44;

                mFilterDateRangeMaxLimitDesktop = jsonObjectFrcConfig.has("filter_date_range_max_limit_desktop_monthly") ? jsonObjectFrcConfig.getInt("filter_date_range_max_limit_desktop_monthly") : mFilterDateRangeMaxLimitDesktop;
                mFilterDateHistoryLimitDesktop = jsonObjectFrcConfig.has("filter_date_history_limit_desktop_monthly") ? jsonObjectFrcConfig.getInt("filter_date_history_limit_desktop_monthly") : mFilterDateHistoryLimitDesktop;
            } else {
                // In the weekly branch the field defaults of 7 and -6 stay in place unless the
                // config supplies the weekly keys.
                mFilterDateRangeMaxLimitDesktop = jsonObjectFrcConfig.has("filter_date_range_max_limit_desktop_weekly") ? jsonObjectFrcConfig.getInt("filter_date_range_max_limit_desktop_weekly") : mFilterDateRangeMaxLimitDesktop;
                mFilterDateHistoryLimitDesktop = jsonObjectFrcConfig.has("filter_date_history_limit_desktop_weekly") ? jsonObjectFrcConfig.getInt("filter_date_history_limit_desktop_weekly") : mFilterDateHistoryLimitDesktop;
            }
            Log.d(TAG, "mFilterDateRangeMaxLimitDesktop 2 => " + mFilterDateRangeMaxLimitDesktop);
            Log.d(TAG, "mFilterDateHistoryLimitDesktop 2 => " + mFilterDateHistoryLimitDesktop);
            Log.d(TAG, "##############################");
        } catch (Exception e) {
            e.printStackTrace();
            baseAutoLogoutLocal(mPreferencesHelper);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activityComponent().inject(this);
        setContentView(R.layout.activity_desktop_filter);

        // The order matters: checkFilterPref needs mPreferencesHelper from initData and the views
        // bound in initComponent, so it has to run last.
        initData();
        initToolbar();
        initComponent(savedInstanceState);

        checkFilterPref();
    }

    @Override
    protected void onDestroy() {
        stopProgressDialog();
        super.onDestroy();
    }

    /**
     * Handles taps on the two field rows. The date row opens the single-day picker only when
     * dateOption is 1; any other value, including 0, opens the range picker.
     */
    public void onFieldClicked(View view) {
        switch (view.getId()) {
            case R.id.lyt_date_option:
                showDateOptionDialog();
                break;

            case R.id.lyt_date:
                if (dateOption == 1) showDialogDate();
                else showDialogDateRange();
                break;
        }
    }

    /**
     * The list index maps to items_value (index 0 gives option 1, index 1 gives option 2). The
     * earlier dates are cleared so a date picked under the old option cannot be applied under the
     * new one.
     */
    private void showDateOptionDialog() {

        final Integer[] items_value = new Integer[]{
                1,
                2
        };

        final String[] items = new String[]{
                getString(R.string.filter_date_option_1),
                getString(R.string.filter_date_option_2)
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.filter_date_option));
        // Passing -1 leaves no entry preselected, even when an option was already chosen or
        // restored.
        builder.setSingleChoiceItems(items, -1, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                tvDateOption.setText(items[item]);
                dateOption = items_value[item];

                filterDate = 0;
                mStartDate = "";
                mEndDate = "";

                isShowLinearLayout(lytDate, true);
                if (dateOption == 1)
                    tvDate.setText(R.string.choose_date);
                else tvDate.setText(R.string.choose_date_range);
                dialog.dismiss();
            }
        });
        builder.show();
    }

    private void showDialogDate() {
        fragmentManager = getSupportFragmentManager();
        // Pops the whole back stack, since a null name with POP_BACK_STACK_INCLUSIVE removes every
        // entry. This stops an earlier picker from staying stacked under the new one.
        fragmentManager.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);

        FragmentDialogDate d = new FragmentDialogDate();
        d.setTitle(getString(R.string.choose_date));
        d.setType(3);
        d.setMode(2);
        d.setRequestCode(0);
        // Only the history limit applies to a single day; the range limit is passed only in
        // showDialogDateRange.
        d.setLastDateMinus(mFilterDateHistoryLimitDesktop);

        transaction = fragmentManager.beginTransaction();
        transaction.setCustomAnimations(R.anim.anim_dialog_in, R.anim.anim_dialog_out);
        transaction.add(android.R.id.content, d).addToBackStack(null).commit();

        // The listeners are attached after commit, which only schedules the transaction, so they
        // are set before the picker can report a result.
        d.setOnCallbackResult(new FragmentDialogDate.CallbackResult() {
            @Override
            public void sendResult(int requestCode, Date date) {
                if (requestCode == 0) {
                    filterDate = 1;
                    // A single-day filter sends the picked day as both start_date and end_date, in
                    // yyyy-MM-dd format.
                    mStartDate = Tools.getFormattedDate(date, "yyyy-MM-dd");
                    mEndDate = Tools.getFormattedDate(date, "yyyy-MM-dd");

                    String formattedDate1 = Tools.getFormattedDate(date, "dd MMM yyyy");
                    String formattedDate2 = Tools.getFormattedDate(date, "dd MMM yyyy");
                    tvDate.setText(formattedDate1);
                }
            }
        });

        d.setOnCallbackDismiss(new FragmentDialogDate.CallbackDismiss() {
            @Override
            public void dismiss() {
                dismissFragment();
            }
        });
    }

    /**
     * Unlike showDialogDate, this method does not clear the back stack first. It also passes the
     * range limit as the picker's maximum.
     */
    private void showDialogDateRange() {
        fragmentManager = getSupportFragmentManager();

        FragmentDialogDateRange d = new FragmentDialogDateRange();
        d.setTitle(getString(R.string.choose_date_range));
        d.setType(3);
        d.setMode(2);
        d.setRequestCode(0);
        d.setLastDateMinus(mFilterDateHistoryLimitDesktop);
        d.setMaxLimit(mFilterDateRangeMaxLimitDesktop);

        transaction = fragmentManager.beginTransaction();
        transaction.setCustomAnimations(R.anim.anim_dialog_in, R.anim.anim_dialog_out);
        transaction.add(android.R.id.content, d).addToBackStack(null).commit();

        d.setOnCallbackResult(new FragmentDialogDateRange.CallbackResult() {
            @Override
            public void sendResult(int requestCode, List<Date> date) {
                if (requestCode == 0) {
                    filterDate = 1;

                    dates = date;
                    // The list is treated as ordered from start to end. A one-element list yields
                    // equal start and end dates, and an empty list would throw at this line.
                    Date _d1 = dates.get(0); // start
                    Date _d2 = dates.get(dates.size() - 1); // end

                    mStartDate = Tools.getFormattedDate(_d1, "yyyy-MM-dd");
                    mEndDate = Tools.getFormattedDate(_d2, "yyyy-MM-dd");

                    String formattedDate1 = Tools.getFormattedDate(_d1, "dd MMM yyyy");
                    String formattedDate2 = Tools.getFormattedDate(_d2, "dd MMM yyyy");
                    tvDate.setText(formattedDate1 + " - " + formattedDate2);
                }
            }
        });

        d.setOnCallbackDismiss(new FragmentDialogDateRange.CallbackDismiss() {
            @Override
            public void dismiss() {
                dismissFragment();
            }
        });
    }

    /**
     * Returns false when no picker has been opened yet, because fragmentManager is then null.
     * Otherwise it returns true only if the manager holds at least one fragment.
     */
    private boolean dismissFragment() {
        boolean success = false;

        if (fragmentManager == null) return false;

        List<Fragment> fragments = fragmentManager.getFragments();
        if (fragments != null && fragments.size() != 0) {

            // popBackStack only queues a pop, so the entry count read on each pass stays the same
            // and one pop is queued for each entry.
            for (int j = 0; j < fragmentManager.getBackStackEntryCount(); j++) {
                fragmentManager.popBackStack();
            }

            transaction = fragmentManager.beginTransaction();
            transaction.setCustomAnimations(R.anim.anim_dialog_in, R.anim.anim_dialog_out);
            // Detaches the first fragment in the manager's list, using the same animations as when
            // the picker was shown.
            transaction.detach(fragments.get(0)).commit();

            success = true;
        }

        return success;
    }

    /**
     * Applying without a picked date produces filter 0 and filter_date 0, which is the same JSON
     * that clear returns.
     */
    private void applyFilter() {
        checkFilter(1);

        Intent intent = new Intent();
        intent.putExtra("filter", jsonObjectFilter.toString());
        setResult(RESULT_OK, intent);

        finish();
    }

    /**
     * Resets every date field, so the result is {"filter":0,"filter_date":0} with no date keys.
     */
    private void clearFilter() {
        checkFilter(0);

        Intent intent = new Intent();
        intent.putExtra("filter", jsonObjectFilter.toString());
        setResult(RESULT_OK, intent);

        finish();
    }

    /**
     * Builds jsonObjectFilter from the current fields. For example, an applied range gives
     * {"filter":1,"filter_date":1,"date_option":2,"start_date":start,"end_date":end}. Any
     * JSONException is printed and leaves a partly filled object.
     */
    private void checkFilter(Integer isFilterOn) {
        if (isFilterOn.equals(1)) {
            // on filter
            if (filterDate.equals(1)) {
                filterOn = 1;
            } else {
                filterOn = 0;
            }

        } else {
            // off filter
            filterOn = 0;
            filterDate = 0;
            dateOption = 0;

            mStartDate = "";
            mEndDate = "";
        }

        // A fresh object is created on each call, so keys from an earlier build cannot carry over.
        jsonObjectFilter = new JSONObject();
        try {
            jsonObjectFilter.put("filter", filterOn);
            jsonObjectFilter.put("filter_date", filterDate);
            if (filterDate.equals(1)) {
                jsonObjectFilter.put("date_option", dateOption);
                jsonObjectFilter.put("start_date", mStartDate);
                jsonObjectFilter.put("end_date", mEndDate);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Log.d(TAG, "checkFilter => " + jsonObjectFilter.toString());
    }

    /**
     * Restores the form from the saved preference string without writing anything back. The value
     * "DEFAULT" leaves the object empty, so every field falls back to 0 or "" and nothing is
     * restored. Unparseable JSON is caught and printed, which also leaves the form blank.
     */
    private void checkFilterPref() {
        Log.d(TAG, "checkFilterPref");

        JSONObject jsonObject = new JSONObject();

        String filterAttendanceList = mPreferencesHelper.getFilterAttendanceList();

        Log.d(TAG, "filterAttendanceList => " + filterAttendanceList);

        try {
            if (!filterAttendanceList.equals("DEFAULT")) jsonObject = new JSONObject(filterAttendanceList);

            Log.d(TAG, "jsonObject => " + jsonObject);

            int savedFilter = jsonObject.has("filter") ? jsonObject.getInt("filter") : 0;
            int savedFilterDate = jsonObject.has("filter_date") ? jsonObject.getInt("filter_date") : 0;
            int savedDateOption = jsonObject.has("date_option") ? jsonObject.getInt("date_option") : 0;
            String savedStartDate = jsonObject.has("start_date") ? jsonObject.getString("start_date") : "";
            String savedEndDate = jsonObject.has("end_date") ? jsonObject.getString("end_date") : "";

            // Only a saved filter that was both on and dated refills the form; any other
            // combination is ignored.
            if (savedFilter == 1 && savedFilterDate == 1) {
                isShowLinearLayout(lytDate, true);
                filterDate = 1;
                dateOption = savedDateOption;
                mStartDate = savedStartDate;
                mEndDate = savedEndDate;

                // The saved value is a yyyy-MM-dd date, so a zero time is appended before
                // Tools.formatDate re-renders it as dd MMM yyyy.
                String formattedDate1 = Tools.formatDate(savedStartDate + " 00:00:00", "dd MMM yyyy");
                String formattedDate2 = Tools.formatDate(savedEndDate + " 00:00:00", "dd MMM yyyy");
                String str_form_date = formattedDate1 + " - " + formattedDate2;
                // Option 1 shows only the start date. Any other saved option is shown as a range
                // and relabelled as option 2, reusing formattedDate1 to hold the "start - end"
                // text.
                if (savedDateOption == 1) {
                    tvDateOption.setText(getString(R.string.filter_date_option_1));
                } else {
                    tvDateOption.setText(getString(R.string.filter_date_option_2));
                    formattedDate1 = str_form_date;
                }
                tvDate.setText(formattedDate1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow behaves like back, so the activity finishes without setResult and
        // the caller receives RESULT_CANCELED.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public void showProgressDialog() {
        if (progressDialog != null) progressDialog.show();
    }

    public void stopProgressDialog() {
        // The dialog is dismissed only when it exists, is showing and the activity is not
        // finishing.
        if (progressDialog != null && progressDialog.isShowing() && !isFinishing())
            progressDialog.dismiss();
    }

    public void showError(String message) {
        // The message is passed through the application's getMessage before the alert is shown,
        // and then any progress dialog is stopped.
        AlerterHelper.showError(this, ZalmedorApplication.getInstance().getMessage(message));
        stopProgressDialog();
    }
}
