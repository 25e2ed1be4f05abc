/*
 * Lets the user pick a leave-list filter (a date range and approval status codes 1 and 2),
 * restores the last saved choice when it opens, and returns the choice as a JSON string in the
 * "filter" extra with RESULT_OK. onCreate loads the preferences, sets up the toolbar and finds the
 * views, then checkFilterPref reads the stored JSON and replays button clicks to restore the
 * selection. The date dialog callback and the status toggle update the shared mFilter* fields.
 * Apply or clear then rebuilds jsonObjectFilter through checkFilter and finishes, using the same
 * keys that checkFilterPref reads.
 */
package com.zalmedor.io.ui.modules.myleave;

import android.Manifest;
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
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.balysv.materialripple.MaterialRippleLayout;
import com.zalmedor.io.R;
import com.zalmedor.io.data.local.PreferencesHelper;
import com.zalmedor.io.data.model.DataUser;
import com.zalmedor.io.ui.base.BaseActivity;
import com.zalmedor.io.ui.fragment.FragmentDialogDateRange;
import com.zalmedor.io.util.DialogFactory;
import com.zalmedor.io.util.Fin;
import com.zalmedor.io.util.Tools;
import com.google.android.flexbox.FlexboxLayout;
import com.google.android.material.appbar.AppBarLayout;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LeaveFilterActivity extends BaseActivity {
    private static final String TAG = LeaveFilterActivity.class.getSimpleName();
    /**
     * Overall flag, 0 or 1; checkFilter sets it to 1 only when the date flag or the status flag is
     * 1.
     */
    private Integer mFilter = 0;
    /**
     * Becomes 1 once a range is picked in the dialog or restored from preferences; only clearing
     * resets it to 0.
     */
    private Integer mFilterDate = 0;
    /**
     * Follows whether mApproveStatus is non-empty after each toggle.
     */
    private Integer mFilterApproveStatus = 0;

    ProgressDialog loadingDialog;
    /**
     * Rebuilt by each checkFilter call and null until apply or clear runs.
     */
    private JSONObject jsonObjectFilter;

    private Bundle mBundle;
    private PreferencesHelper mPreferencesHelper;
    private DataUser mDataUser;
    private List<Date> mDates;
    private String mStartDate;
    private String mEndDate;
    private Toolbar toolbar;
    private ActionBar actionBar;
    private AppBarLayout appBarLayout;
    private FragmentManager fragmentManager;
    private FragmentTransaction transaction;
    private TextView tvDate;
    private MaterialRippleLayout btnClearFilter;
    private MaterialRippleLayout btnApplyFilter;
    /**
     * Selected status codes, 1 and/or 2, each held at most once because checkBtn checks before
     * adding.
     */
    private List<Integer> mApproveStatus = new ArrayList<>();
    private FlexboxLayout fblApproveStatus;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activityComponent().inject(this);
        setContentView(R.layout.activity_leave_filter);

        // Check required runtime permission
        if (!hasPermissions(this, requiredPermissions)) {
            ActivityCompat.requestPermissions(this, requiredPermissions, permissionRequestCode);
        }

        // initData must run before initComponent, because checkFilterPref inside it reads
        // mPreferencesHelper.
        initData();
        initToolbar();
        initComponent();
    }

    /**
     * Any exception is printed and swallowed, which leaves the fields unset.
     */
    private void initData() {
        try {
            mPreferencesHelper = new PreferencesHelper(getApplicationContext());
            mDataUser = Fin.getDataUser(mPreferencesHelper);
            mBundle = getIntent().getExtras();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initToolbar() {
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setTitle(getString(R.string.leave_filter_title));
        Tools.systemBarLolipop(this);
    }

    private void initComponent() {
        new DialogFactory();
        loadingDialog = DialogFactory.createProgressDialog(this, this.getString(R.string.loading));

        tvDate = (TextView) findViewById(R.id.tv_date);
        btnClearFilter = (MaterialRippleLayout) findViewById(R.id.btn_clear_filter);
        btnApplyFilter = (MaterialRippleLayout) findViewById(R.id.btn_apply_filter);
        fblApproveStatus = (FlexboxLayout) findViewById(R.id.fbl_approve_status);

        setupAction();
        // Runs last because it writes to tvDate and triggers clicks on the status buttons, so the
        // views and listeners must already exist.
        checkFilterPref();
    }

    /**
     * Branches on the button's selection state before the flip below. For example, tapping an
     * unselected button 1 turns its text white, adds 1 to the list, marks it selected and sets the
     * flag to 1. Tapping it again greys the text, removes 1, and sets the flag back to 0 once the
     * list is empty.
     */
    public void btToggleClickApproveStatus(View view) {
        if (view instanceof Button) {
            Button btnApproveStatus = (Button) view;
            if (btnApproveStatus.isSelected()) {
                btnApproveStatus.setTextColor(getResources().getColor(R.color.grey_60));
                Log.d(TAG, "isNotSelected");
                if (btnApproveStatus.getId() == R.id.btn_approve_status_1) {
                    Log.d(TAG, "clicked btn_approve_status_1");
                    uncheckBtn(mApproveStatus, 1);
                } else if (btnApproveStatus.getId() == R.id.btn_approve_status_2) {
                    Log.d(TAG, "clicked btn_approve_status_2");
                    uncheckBtn(mApproveStatus, 2);
                }

            } else {
                btnApproveStatus.setTextColor(Color.WHITE);
                Log.d(TAG, "isSelected");
                if (btnApproveStatus.getId() == R.id.btn_approve_status_1) {
                    Log.d(TAG, "clicked btn_approve_status_1");
                    checkBtn(mApproveStatus, 1);
                } else if (btnApproveStatus.getId() == R.id.btn_approve_status_2) {
                    Log.d(TAG, "clicked btn_approve_status_2");
                    checkBtn(mApproveStatus, 2);
                }
            }
            // The flip comes after the list update so that the branches above see the state from
            // before the click.
            btnApproveStatus.setSelected(!btnApproveStatus.isSelected());

            if(mApproveStatus.size() > 0){
                mFilterApproveStatus = 1;
            } else {
                mFilterApproveStatus = 0;
            }
            Log.d(TAG, "mFilterLogApproved => " + mFilterApproveStatus);
            Log.d(TAG, "mLogApproved => " + mApproveStatus.toString());
        }
    }

    /**
     * Adds only absent codes, so a repeated check (for example, one replayed during restore) keeps
     * a single copy.
     */
    public void checkBtn(List<Integer> listData, Integer data) {
        boolean isContains = listData.contains(data);
        if (!isContains) {
            listData.add(data);
        }
    }

    /**
     * remove(int) removes by position; passing the Integer itself would call remove(Object)
     * instead. Codes are unique, so at most one element matches.
     */
    public void uncheckBtn(List<Integer> listData, Integer data) {
        for (int i = 0; i < listData.size(); i++) {
            if (listData.get(i).equals(data)) {
                listData.remove(i);
            }
        }
    }

    final int permissionRequestCode = 1;
    /**
     * Checked on every onCreate, and requested with code 1 if any is missing.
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
     * Returns true below API 23, where there are no runtime grants, or when context or permissions
     * is null. Otherwise it returns false at the first permission not granted.
     */
    public boolean hasPermissions(Context context, String... permissions) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && context != null && permissions != null) {
            for (String permission : permissions) {
                if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Starts the filter screen for a result, so the caller's onActivityResult receives the
     * "filter" extra under the given requestCode.
     */
    public static void navigate(Activity activity, int requestCode, int source) {
        Intent intent = new Intent(activity, LeaveFilterActivity.class);
        intent.putExtra("source", source);
        activity.startActivityForResult(intent, requestCode);
    }

    private void setupAction() {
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
    }

    /**
     * checkFilter(1) keeps the current selections and derives the overall flag from them before
     * they are serialised.
     */
    private void applyFilter() {
        checkFilter(1);
        Intent intent = new Intent();
        intent.putExtra("filter", jsonObjectFilter.toString());
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    /**
     * checkFilter(0) wipes every selection, so the result holds filter, filter_date and
     * filter_approve_status all set to 0, with no dates or status list.
     */
    private void clearFilter() {
        checkFilter(0);
        Intent intent = new Intent();
        intent.putExtra("filter", jsonObjectFilter.toString());
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    /**
     * The "DEFAULT" value leaves the JSON object empty, so every value below keeps its 0 or empty
     * default and nothing is restored. A missing key likewise falls back to 0 or "".
     */
    private void checkFilterPref() {
        Log.d(TAG, "checkFilterPref");
        JSONObject jsonObject = new JSONObject();
        String filterLeaveList = mPreferencesHelper.getFilterLeaveList();
        Log.d(TAG, "filterLeaveList => " + filterLeaveList);
        try {
            if (!filterLeaveList.equals("DEFAULT"))
                jsonObject = new JSONObject(filterLeaveList);

            Log.d(TAG, "jsonObject => " + jsonObject);

            int filter = 0;
            if (jsonObject.has("filter")) {
                filter = jsonObject.getInt("filter");
            }

            int filterDate = 0;
            if (jsonObject.has("filter_date")) {
                filterDate = jsonObject.getInt("filter_date");
            }

            String startDate = "";
            if (jsonObject.has("start_date")) {
                startDate = jsonObject.getString("start_date");
            }

            String endDate = "";
            if (jsonObject.has("end_date")) {
                endDate = jsonObject.getString("end_date");
            }

            int filterApproveStatus = 0;
            if (jsonObject.has("filter_approve_status")) {
                filterApproveStatus = jsonObject.getInt("filter_approve_status");
            }

            // Sub-filters are restored only when the overall flag was 1, and each one is restored
            // independently.
            if (filter == 1) {
                if (filterDate == 1) {
                    mFilterDate = 1;
                    mStartDate = startDate;
                    mEndDate = endDate;
                    // Stored dates use the yyyy-MM-dd form written by the date dialog callback. A
                    // midnight time is appended before reformatting them to the dd MMM yyyy
                    // display pattern.
                    String dateStart = Tools.formatDate(startDate + " 00:00:00", "dd MMM yyyy");
                    String dateEnd = Tools.formatDate(endDate + " 00:00:00", "dd MMM yyyy");
                    tvDate.setText(dateStart + " - " + dateEnd);
                }

                if (filterApproveStatus == 1) {
                    mFilterApproveStatus = 1;
                    // getString returns the stored value as text, which is then parsed as an
                    // array. This matches how checkFilter stores the list.
                    JSONArray jsonArray = new JSONArray(jsonObject.getString("approve_status"));
                    for (int p = 0; p < jsonArray.length(); p++) {
                        int approveStatus = jsonArray.getInt(p);
                        // Added directly here. Because checkBtn skips codes already present, a
                        // replayed click that checks the same code leaves one copy.
                        mApproveStatus.add(approveStatus);

                        // Looks among the flexbox children for the button that matches this code.
                        // callOnClick then runs its click handling, so the text colour, selected
                        // state and flag update as if tapped.
                        for (int c = 0; c < fblApproveStatus.getChildCount(); c++) {
                            if (fblApproveStatus.getChildAt(c).getId() == R.id.btn_approve_status_1 && approveStatus == 1) {
                                Button btnApproveStatus1 = findViewById(fblApproveStatus.getChildAt(c).getId());
                                btnApproveStatus1.callOnClick();
                            }

                            if (fblApproveStatus.getChildAt(c).getId() == R.id.btn_approve_status_2 && approveStatus == 2) {
                                Button btnApproveStatus2 = findViewById(fblApproveStatus.getChildAt(c).getId());
                                btnApproveStatus2.callOnClick();
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A flag of 1 recomputes mFilter from the two sub-flags; any other value resets every field.
     * For example, a picked range with no statuses yields filter 1, filter_date 1, start_date,
     * end_date and filter_approve_status 0.
     */
    private void checkFilter(Integer flag) {
        if (flag.equals(1)) {
            if (mFilterDate.equals(1) || mFilterApproveStatus.equals(1)) {
                mFilter = 1;
            } else {
                mFilter = 0;
            }
        } else {
            mFilter = 0;
            mFilterDate = 0;
            mStartDate = "";
            mEndDate = "";
            mFilterApproveStatus = 0;
            mApproveStatus = new ArrayList<>();
        }
        jsonObjectFilter = new JSONObject();
        try {
            jsonObjectFilter.put("filter", mFilter);

            jsonObjectFilter.put("filter_date", mFilterDate);
            // Dates are written only while the date flag is 1, so a cleared filter carries no
            // stale range.
            if (mFilterDate.equals(1)) {
                jsonObjectFilter.put("start_date", mStartDate);
                jsonObjectFilter.put("end_date", mEndDate);
            }

            jsonObjectFilter.put("filter_approve_status", mFilterApproveStatus);
            if (mFilterApproveStatus.equals(1)) {
                // The list is stored as given; checkFilterPref reads this key back as text and
                // parses it into an array.
                jsonObjectFilter.put("approve_status", mApproveStatus);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Log.d(TAG, "checkFilter => " + jsonObjectFilter.toString());
    }

    /**
     * Opens the date dialog only for the lyt_date view; clicks from other views do nothing.
     */
    public void onFieldClicked(View view) {
        if (view.getId() == R.id.lyt_date) {
            showDialogDateRange();
        }
    }

    private void showDialogDateRange() {
        fragmentManager = getSupportFragmentManager();
        FragmentDialogDateRange dialogFragment = new FragmentDialogDateRange();

        dialogFragment.setTitle(getString(R.string.choose_date_range));
        dialogFragment.setType(2);
        dialogFragment.setMode(0);
        // Request code 0 is the only one the result callback below acts on.
        dialogFragment.setRequestCode(0);
        dialogFragment.setLastMonthMinus(-365);
        dialogFragment.setNextMonthPlus(365);

        transaction = fragmentManager.beginTransaction();
        transaction.setCustomAnimations(R.anim.anim_dialog_in, R.anim.anim_dialog_out);
        // The dialog is shown over the content area and put on the back stack, so the back button
        // removes it.
        transaction.add(android.R.id.content, dialogFragment).addToBackStack(null).commit();

        dialogFragment.setOnCallbackResult(new FragmentDialogDateRange.CallbackResult() {
            @Override
            public void sendResult(int requestCode, List<Date> dates) {
                if (requestCode == 0) {
                    mFilterDate = 1;
                    mDates = dates;
                    // The first and last entries bound the range, so a single date gives equal
                    // start and end. An empty list would make get(0) throw.
                    Date firstDate = dates.get(0);
                    Date lastDate = dates.get(dates.size() - 1);
                    // yyyy-MM-dd is the form checkFilterPref expects when it reformats saved dates
                    // for display.
                    mStartDate = Tools.getFormattedDate(firstDate, "yyyy-MM-dd");
                    mEndDate = Tools.getFormattedDate(lastDate, "yyyy-MM-dd");

                    String dateStart = Tools.getFormattedDate(firstDate, "dd MMM yyyy");
                    String dateEnd = Tools.getFormattedDate(lastDate, "dd MMM yyyy");
                    tvDate.setText(dateStart + " - " + dateEnd);
                }
            }
        });

        dialogFragment.setOnCallbackDismiss(new FragmentDialogDateRange.CallbackDismiss() {
            @Override
            public void dismiss() {
                dismissFragment();
            }
        });
    }

    /**
     * Returns false when the dialog was never opened (no manager) or no fragments exist. Otherwise
     * it pops each back stack entry and detaches the first fragment in the manager's list.
     */
    private boolean dismissFragment() {
        if (fragmentManager == null) return false;
        List<Fragment> fragments = fragmentManager.getFragments();
        if (fragments == null || fragments.size() == 0) return false;
        for (int i = 0; i < fragmentManager.getBackStackEntryCount(); i++) {
            fragmentManager.popBackStack();
        }
        transaction = fragmentManager.beginTransaction();
        transaction.setCustomAnimations(R.anim.anim_dialog_in, R.anim.anim_dialog_out);
        transaction.detach(fragments.get(0)).commit();
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int i = item.getItemId();
        // The up arrow behaves like back, so the activity finishes without setResult and the
        // caller gets RESULT_CANCELED.
        if (i == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
