/*
 * Provides a filter screen for the overtime list, which returns its choices to the calling screen
 * as a JSON string in the "filter" result extra. onCreate loads preferences, builds the toolbar
 * and finds the views. It then restores any saved filter, so the date label and the
 * approval-status buttons show earlier choices. Picking a date range through
 * FragmentDialogDateRange and toggling the status buttons update shared fields. Apply or Clear
 * turns those fields into a JSON object through checkFilter, sets RESULT_OK and finishes.
 */
package com.zalmedor.io.ui.modules.overtime;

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

/**
 * Launched with navigate, which uses startActivityForResult, so the caller gets the filter in
 * onActivityResult under its own request code.
 */
public class OvertimeFilterActivity extends BaseActivity {

    private static final String TAG = OvertimeFilterActivity.class.getSimpleName();

    /**
     * Created in initComponent but not shown or dismissed anywhere in this class.
     */
    ProgressDialog progressDialog;
    private DataUser mDataUser;
    private PreferencesHelper mPreferencesHelper;
    private Bundle mBundle;
    private FragmentManager fragmentManager;
    private FragmentTransaction transaction;
    /**
     * Rebuilt from scratch on every checkFilter call, and read by applyFilter and clearFilter just
     * after that call.
     */
    private JSONObject jsonObjectFilter;

    private MaterialRippleLayout btnApplyFilter, btnClearFilter;
    private TextView tvDate;
    private FlexboxLayout
        fblApproveStatus;

    private List<Date> mDates;
    private String mStartDate, mEndDate;
    /**
     * Each flag is 0 or 1. mFilter is 1 when at least one sub-filter is on; it is only recomputed
     * inside checkFilter.
     */
    private Integer mFilter = 0, mFilterDate = 0;
    private Integer mFilterApproveStatus = 0;
    /**
     * Holds the approval status codes picked by the user: 1 for btn_approve_status_1 and 2 for
     * btn_approve_status_2.
     */
    private List<Integer> mApproveStatus = new ArrayList<>();

    private Toolbar toolbar;
    private ActionBar actionBar;
    private AppBarLayout appBarLayout;

    //region = Implements Permissions =
    final int permissionRequestCode = 1;
    /**
     * Requested in onCreate only when hasPermissions reports one of them as not granted.
     */
    final String[] permissions = new String[]{
            Manifest.permission.INTERNET,
            Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.ACCESS_WIFI_STATE,
            Manifest.permission.CHANGE_WIFI_STATE, Manifest.permission.VIBRATE,
            Manifest.permission.RECEIVE_BOOT_COMPLETED, Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.WAKE_LOCK,
            Manifest.permission.CAMERA, Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.RECORD_AUDIO};
    //endregion

    private void applyFilter() {
        // Passing 1 keeps the current selections and only recomputes the overall mFilter flag
        // before the JSON is built.
        checkFilter(1);
        Intent data = new Intent();
        data.putExtra("filter", jsonObjectFilter.toString());
        setResult(RESULT_OK, data);
        finish();
    }

    /**
     * Turns the selection fields into jsonObjectFilter. A param of 1 keeps the selections, and any
     * other value resets every field to its empty state first. Date and status keys are written
     * only when their flag is 1. For example, a date range with no status gives
     * {"filter":1,"filter_date":1,"start_date":...,"end_date":...,"filter_approve_status":0}.
     */
    private void checkFilter(Integer param) {
        if(param.equals(1)) {
            if(mFilterDate.equals(1) || mFilterApproveStatus.equals(1)) {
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
        // put only throws JSONException for bad names or non-finite numbers, so the catch only
        // logs.
        jsonObjectFilter = new JSONObject();
        try {
            jsonObjectFilter.put("filter", mFilter);
            jsonObjectFilter.put("filter_date", mFilterDate);
            if(mFilterDate == 1) {
                jsonObjectFilter.put("start_date", mStartDate);
                jsonObjectFilter.put("end_date", mEndDate);
            }
            jsonObjectFilter.put("filter_approve_status", mFilterApproveStatus);
            if(mFilterApproveStatus == 1) {
                jsonObjectFilter.put("approve_status", mApproveStatus);
            }
        } catch (JSONException e) { e.printStackTrace(); }
        Log.d(TAG, "checkFilter => " + jsonObjectFilter.toString());
    }

    /**
     * Restores the screen from the filter string kept in PreferencesHelper, using the same keys
     * that checkFilter writes. Missing keys fall back to 0 or "". Nothing is restored unless
     * "filter" is 1. Any parse failure is caught and printed, which leaves the screen in its
     * unfiltered state.
     */
    private void checkFilterPref() {
        Log.d(TAG, "checkFilterPref");

        // filterOvertimeList
        JSONObject jsonObject = new JSONObject();
        String strFilter = mPreferencesHelper.getFilterOvertimeList();
        Log.d(TAG, "filterOvertimeList => " + strFilter);
        try {
            // The stored value "DEFAULT" means no filter was saved, so the empty object is kept
            // and every lookup below takes its fallback.
            if(!strFilter.equals("DEFAULT")) {
                jsonObject = new JSONObject(strFilter);
            }
            Log.d(TAG, "jsonObject => " + jsonObject);
            int filter = jsonObject.has("filter") ? jsonObject.getInt("filter") : 0;
            int filterDate = jsonObject.has("filter_date") ? jsonObject.getInt("filter_date") : 0;
            String startDate = jsonObject.has("start_date") ? jsonObject.getString("start_date") : "";
            String endDate = jsonObject.has("end_date") ? jsonObject.getString("end_date") : "";
            int filterApproveStatus = jsonObject.has("filter_approve_status") ? jsonObject.getInt("filter_approve_status") : 0;
            if(filter == 1) {
                if(filterDate == 1) {
                    mFilterDate = 1;
                    mStartDate = startDate;
                    mEndDate = endDate;
                    // Stored dates carry only yyyy-MM-dd, so a midnight time part is appended
                    // before they are reformatted to dd MMM yyyy for the label.
                    String dateFormatted1 = Tools.formatDate(mStartDate + " 00:00:00", "dd MMM yyyy");
                    String dateFormatted2 = Tools.formatDate(mEndDate + " 00:00:00", "dd MMM yyyy");
                    String result = dateFormatted1 + " - " + dateFormatted2;
                    tvDate.setText(result);
                }
                if(filterApproveStatus == 1) {
                    mFilterApproveStatus = 1;
                    // approve_status is read as a string and parsed back into a JSONArray, for
                    // example "[1,2]" gives codes 1 and 2.
                    JSONArray jsonArray = new JSONArray(jsonObject.getString("approve_status"));
                    for(int i = 0; i < jsonArray.length(); i++) {
                        int obj = jsonArray.getInt(i);
                        mApproveStatus.add(obj);
                        // Scans the flexbox children for the button matching this code; code 1
                        // maps to btn_approve_status_1 and code 2 to btn_approve_status_2. Other
                        // codes are added to the list but press no button.
                        for(int j = 0; j < fblApproveStatus.getChildCount(); j++) {
                            if(fblApproveStatus.getChildAt(j).getId() == R.id.btn_approve_status_1 && obj == 1) {
                                Button button = (Button) findViewById(fblApproveStatus.getChildAt(j).getId());
                                // callOnClick runs the button's attached click handler as if it
                                // had been tapped, so the button's look follows the restored code.
                                button.callOnClick();
                            }
                            if(fblApproveStatus.getChildAt(j).getId() == R.id.btn_approve_status_2 && obj == 2) {
                                Button button = (Button) findViewById(fblApproveStatus.getChildAt(j).getId());
                                button.callOnClick();
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void clearFilter() {
        // Passing 0 wipes every selection, so the caller receives
        // {"filter":0,"filter_date":0,"filter_approve_status":0}.
        checkFilter(0);
        Intent data = new Intent();
        data.putExtra("filter", jsonObjectFilter.toString());
        setResult(RESULT_OK, data);
        finish();
    }

    /**
     * Closes the date range dialog. It returns false when the dialog was never opened (no
     * fragmentManager) or no fragments exist. Otherwise it pops every back stack entry and
     * detaches the first listed fragment with the dialog exit animation.
     */
    private boolean dismissFragment() {
        if(fragmentManager == null) { return false; }
        List fragments = fragmentManager.getFragments();
        if(fragments == null || fragments.size() == 0) {
            return false;
        }
        for (int i = 0; i < fragmentManager.getBackStackEntryCount(); i++) {
            fragmentManager.popBackStack();
        }
        transaction = fragmentManager.beginTransaction();
        transaction.setCustomAnimations(R.anim.anim_dialog_in, R.anim.anim_dialog_out);
        transaction.detach((Fragment) fragments.get(0)).commit();
        return true;
    }

    /**
     * Views must be found before checkFilterPref runs, because restoring writes to tvDate and
     * clicks buttons inside fblApproveStatus.
     */
    private void initComponent() {
        progressDialog = new DialogFactory().createProgressDialog(this, getString(R.string.loading));

        tvDate = findViewById(R.id.tv_date);
        btnClearFilter = findViewById(R.id.btn_clear_filter);
        btnApplyFilter = findViewById(R.id.btn_apply_filter);

        // FlexboxLayout
        fblApproveStatus = findViewById(R.id.fbl_approve_status);

        setupAction();
        checkFilterPref();
    }

    /**
     * Must run before initComponent, because checkFilterPref reads from mPreferencesHelper. A
     * failure here is only printed and leaves the helper null.
     */
    private void initData() {
        try {
            mPreferencesHelper = new PreferencesHelper(getApplicationContext());
            mDataUser = Fin.getDataUser(mPreferencesHelper);
            mBundle = getIntent().getExtras();
        } catch (Exception e) { e.printStackTrace(); }
    }

    private void initToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setBackgroundColor(getResources().getColor(R.color.brown_400));
        setSupportActionBar(toolbar);
        actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setTitle(getString(R.string.overtime_filter_title));
        Tools.setSystemBarColor(this, R.color.brown_500);
    }

    /**
     * source is put into the extras, which initData later keeps in mBundle.
     */
    public static void navigate(Activity activity, int requestCode, int source) {
        Intent intent = new Intent(activity, OvertimeFilterActivity.class);
        intent.putExtra("source", source);
        activity.startActivityForResult(intent, requestCode);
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
     * Adds a FragmentDialogDateRange over the whole content view and puts it on the back stack, so
     * dismissFragment can pop it later. The request code 0 set here is the one the result callback
     * checks.
     */
    private void showDialogDateRange() {
        fragmentManager = getSupportFragmentManager();
        FragmentDialogDateRange fragmentDialogDateRange = new FragmentDialogDateRange();
        fragmentDialogDateRange.setTitle(getString(R.string.choose_date_range));
        fragmentDialogDateRange.setType(2);
        fragmentDialogDateRange.setMode(0);
        fragmentDialogDateRange.setRequestCode(0);
        fragmentDialogDateRange.setLastMonthMinus(-365);
        fragmentDialogDateRange.setNextMonthPlus(365);
        transaction = fragmentManager.beginTransaction();
        transaction.setCustomAnimations(R.anim.anim_dialog_in, R.anim.anim_dialog_out);
        transaction.add(android.R.id.content, fragmentDialogDateRange).addToBackStack(null).commit();
        fragmentDialogDateRange.setOnCallbackResult(new FragmentDialogDateRange.CallbackResult() {
            @Override
            public void sendResult(int requestCode, List<Date> dates) {
                // The callback takes the first and last entries of dates as the range, so at least
                // one date must be present. A single date gives equal start and end. The
                // yyyy-MM-dd values go into the JSON, and the dd MMM yyyy pair is shown as "start
                // - end".
                if(requestCode == 0) {
                    mFilterDate = 1;
                    mDates = dates;
                    Date objFirstDate = dates.get(0);
                    Date objLastDate = dates.get(dates.size() - 1);
                    mStartDate = Tools.getFormattedDate(objFirstDate, "yyyy-MM-dd");
                    mEndDate = Tools.getFormattedDate(objLastDate, "yyyy-MM-dd");
                    String dateFormatted1 = Tools.getFormattedDate(objFirstDate, "dd MMM yyyy");
                    String dateFormatted2 = Tools.getFormattedDate(objLastDate, "dd MMM yyyy");
                    String result = dateFormatted1 + " - " + dateFormatted2;
                    tvDate.setText(result);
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
     * Toggles one approval status button. A selected button turns grey and its code is removed
     * from mApproveStatus; an unselected one turns white and its code is added. The selected state
     * is flipped afterwards. For example, tapping 1 then 2 gives [1, 2] with the flag at 1, and
     * tapping 1 again leaves [2].
     */
    public void btToggleClickApproveStatus(View view) {
        if(view instanceof Button) {
            Button btn = (Button) view;
            if(btn.isSelected()) {
                btn.setTextColor(getResources().getColor(R.color.grey_60));
                Log.d(TAG, "isNotSelected");
                if(btn.getId() == R.id.btn_approve_status_1) {
                    Log.d(TAG, "clicked btn_approve_status_1");
                    uncheckBtn(mApproveStatus, 1);
                } else if(btn.getId() == R.id.btn_approve_status_2) {
                    Log.d(TAG, "clicked btn_approve_status_2");
                    uncheckBtn(mApproveStatus, 2);
                }
            } else {
                btn.setTextColor(Color.WHITE);
                Log.d(TAG, "isSelected");
                if(btn.getId() == R.id.btn_approve_status_1) {
                    Log.d(TAG, "clicked btn_approve_status_1");
                    checkBtn(mApproveStatus, 1);
                } else if(btn.getId() == R.id.btn_approve_status_2) {
                    Log.d(TAG, "clicked btn_approve_status_2");
                    checkBtn(mApproveStatus, 2);
                }
            }
            btn.setSelected(!btn.isSelected());

            // The status flag follows the list: any code selected turns it on, and an empty list
            // turns it off.
            if(mApproveStatus.size() > 0) {
                mFilterApproveStatus = 1;
            } else {
                mFilterApproveStatus = 0;
            }
            Log.d(TAG, "mFilterLogApproved => " + mFilterApproveStatus);
            Log.d(TAG, "mLogApproved => " + mApproveStatus.toString());
        }
    }

    /**
     * Adds val only when it is absent, so a repeated check of the same code keeps the list free of
     * duplicates.
     */
    public void checkBtn(List<Integer> list, Integer val) {
        if(!list.contains(val)) {
            list.add(val);
        }
    }

    /**
     * Removes entries equal to val using Integer.equals, so it matches by value rather than by
     * list index.
     */
    public void uncheckBtn(List<Integer> list, Integer val) {
        for(int i = 0; i < list.size(); i++) {
            if(list.get(i).equals(val)) {
                list.remove(i);
            }
        }
    }

    /**
     * Returns true without checking below API 23, and also when context or permissions is null.
     * Otherwise it returns false at the first permission not granted.
     */
    public boolean hasPermissions(Context context, String... permissions) {
        if (Build.VERSION.SDK_INT >= 23 && context != null && permissions != null) {
            for (String permission : permissions) {
                if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) { return false; }
            }
        }
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activityComponent().inject(this);
        setContentView(R.layout.activity_overtime_filter);

        // The request is asynchronous, and setup continues without waiting for the user's answer.
        if(!hasPermissions(this, permissions)){
            ActivityCompat.requestPermissions(this, permissions, 1 );
        }

        initData();
        initToolbar();
        initComponent();
    }

    /**
     * Only lyt_date reacts; clicks on other ids fall through the switch and do nothing.
     */
    public void onFieldClicked(View view) {
        switch (view.getId()) {
            case R.id.lyt_date:
                showDialogDateRange();
                break;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home: {
                // Going Up calls onBackPressed, and this class sets no "filter" extra on that
                // path.
                onBackPressed();
                return true;
            }
        }
        return super.onOptionsItemSelected(item);
    }

}
