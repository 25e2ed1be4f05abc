/*
 * Shows a filter screen for a to-do list, opened for a result, where the user picks a date range
 * and any of three approval statuses (0, 1, 2), then returns the choice as a JSON string in the
 * "filter" extra. onCreate requests permissions, then runs initData, initToolbar and
 * initComponent. initComponent binds the views, wires the two buttons and restores the last saved
 * filter from preferences. The date-range dialog callback and the status toggle buttons both write
 * to shared fields: the 0/1 flags, the yyyy-MM-dd start and end strings, and the status list.
 * checkFilter reads those fields to build the JSON that applyFilter or clearFilter sends back.
 */
package com.zalmedor.io.ui.modules.todo;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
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

public class TodoOtherFilterActivity extends BaseActivity {

    private static final String TAG = TodoOtherFilterActivity.class.getSimpleName();

    private AppBarLayout appBarLayout;
    private Toolbar toolbar;

    private PreferencesHelper mPreferencesHelper;
    private DataUser mDataUser;
    private Bundle mBundle;
    private ActionBar actionBar;

    /**
     * Hold dates as yyyy-MM-dd, the form written to and read back from the filter JSON; they are
     * only meaningful while mFilterDate is 1.
     */
    private String mStartDate, mEndDate;
    private List<Date> mDates;

    ProgressDialog progressDialog;

    private FragmentTransaction transaction;
    private FragmentManager fragmentManager;

    private MaterialRippleLayout btnClearFilter,
            btnApplyFilter;

    private FlexboxLayout fblApproveStatus;

    private TextView tvDate;

    /**
     * Stays 0 when initData fails, so showDialogDateRange then takes its non-1 branch.
     */
    private int mSource = 0;

    /**
     * Each flag is 0 or 1; mFilter is 1 when either sub-filter is on after checkFilter(1).
     */
    private Integer
            mFilter = 0,
            mFilterDate = 0,
            mFilterApproveStatus = 0;

    private JSONObject jsonObjectFilter;

    /**
     * Status codes 0, 1 and 2, one per toggle button; checkBtn adds a code only if it is absent,
     * so the list holds no duplicates.
     */
    private List<Integer>
            mApproveStatus = new ArrayList<>();

    final int permissionRequestCode = 1;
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
     * Sends the current selections back with RESULT_OK and closes the screen.
     */
    private void applyFilter() {
        checkFilter(1);
        Intent intent = new Intent();
        intent.putExtra("filter", jsonObjectFilter.toString());
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    /**
     * A type of 1 keeps the selections and derives mFilter from the two sub-flags; any other type
     * resets every field first. The range and list keys are written only when their flag is 1. For
     * example, with mFilterDate 0 and mFilterApproveStatus 1 the object is filter 1, filter_date
     * 0, filter_approve_status 1 plus approve_status, and it has no start_date or end_date keys.
     */
    private void checkFilter(Integer type) {
        if (type.equals(1)) {
            if ((mFilterDate.equals(1))
                    || (mFilterApproveStatus.equals(1))) {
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
        // Rebuilt on every call, so keys left over from an earlier call never persist.
        jsonObjectFilter = new JSONObject();
        try {
            jsonObjectFilter.put("filter", mFilter);
            jsonObjectFilter.put("filter_date", mFilterDate);
            if (mFilterDate.equals(1)) {
                jsonObjectFilter.put("start_date", mStartDate);
                jsonObjectFilter.put("end_date", mEndDate);
            }
            jsonObjectFilter.put("filter_approve_status", mFilterApproveStatus);
            if (mFilterApproveStatus.equals(1)) {
                jsonObjectFilter.put("approve_status", mApproveStatus);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.d(TAG, "checkFilter => " + jsonObjectFilter.toString());
    }

    /**
     * Must run after tvDate and fblApproveStatus are bound, because it writes to both. Selections
     * are restored only when the saved "filter" is 1. Any parse error is caught and printed, which
     * can leave a restore half done.
     */
    private void checkFilterPref() {
        Log.d(TAG, "checkFilterPref");
        JSONObject jsonObject = new JSONObject();

        String url = mPreferencesHelper.getFilterTodoList();
        Log.d(TAG, "filterTodoList => " + url);

        try {
            // "DEFAULT" marks that no filter is saved; the empty object then fails every has()
            // check, so nothing is restored.
            if (!url.equals("DEFAULT")) {
                jsonObject = new JSONObject(url);
            }

            Log.d(TAG, "jsonObject => " + jsonObject);

            int isFilter = 0,
                    isFilterDate = 0,
                    isFilterApproveStatus = 0;

            String startDate = "",
                    endDate = "";

            if (jsonObject.has("filter")) {
                isFilter = jsonObject.getInt("filter");
            }

            if (jsonObject.has("filter_date")) {
                isFilterDate = jsonObject.getInt("filter_date");
            }

            if (jsonObject.has("start_date")) {
                startDate = jsonObject.getString("start_date");
            }

            if (jsonObject.has("end_date")) {
                endDate = jsonObject.getString("end_date");
            }

            if (jsonObject.has("filter_approve_status")) {
                isFilterApproveStatus = jsonObject.getInt("filter_approve_status");
            }

            if (isFilter == 1) {
                if (isFilterDate == 1) {
                    mFilterDate = 1;
                    mStartDate = startDate;
                    mEndDate = endDate;
                    // Appends a midnight time to each stored yyyy-MM-dd date before reformatting
                    // it as dd MMM yyyy for display.
                    String date = Tools.formatDate(startDate + " 00:00:00", "dd MMM yyyy") + " - " + Tools.formatDate(endDate + " 00:00:00", "dd MMM yyyy");
                    tvDate.setText(date);
                }

                if (isFilterApproveStatus == 1) {
                    mFilterApproveStatus = 1;
                    // The list is read as a string and parsed as JSON array text, so
                    // approve_status must be present whenever filter_approve_status is 1.
                    JSONArray jsonArray = new JSONArray(jsonObject.getString("approve_status"));
                    for (int i = 0; i < jsonArray.length(); i++) {
                        Integer status = jsonArray.getInt(i);
                        // The code is added here before the matching button is clicked; checkBtn's
                        // contains check keeps it from being added twice if that click reaches
                        // btToggleClickApproveStatus.
                        mApproveStatus.add(status);

                        // Scans the flexbox children for the button whose id matches this status
                        // and clicks it, so its selected state and text colour match the restored
                        // list.
                        for (int j = 0; j < fblApproveStatus.getChildCount(); j++) {
                            if (fblApproveStatus.getChildAt(j).getId() == R.id.btn_approve_status_0) {
                                if (status == 0) {
                                    Button button = findViewById(fblApproveStatus.getChildAt(j).getId());
                                    button.callOnClick();
                                }
                            }
                            if (fblApproveStatus.getChildAt(j).getId() == R.id.btn_approve_status_1) {
                                if (status == 1) {
                                    Button button = findViewById(fblApproveStatus.getChildAt(j).getId());
                                    button.callOnClick();
                                }
                            }
                            if (fblApproveStatus.getChildAt(j).getId() == R.id.btn_approve_status_2) {
                                if (status == 2) {
                                    Button button = findViewById(fblApproveStatus.getChildAt(j).getId());
                                    button.callOnClick();
                                }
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
     * Resets everything via checkFilter(0) and returns an all-zero filter, also with RESULT_OK.
     */
    private void clearFilter() {
        checkFilter(0);
        Intent intent = new Intent();
        intent.putExtra("filter", jsonObjectFilter.toString());
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    /**
     * Returns false when no dialog has been shown yet (fragmentManager is set only in
     * showDialogDateRange) or when no fragments exist. Otherwise it pops every back-stack entry
     * and detaches the first fragment with the dialog animations.
     */
    private boolean dismissFragment() {
        if (fragmentManager == null) return false;
        List<Fragment> fragments = fragmentManager.getFragments();
        if (fragments == null || fragments.size() == 0) return false;
        for (int i = 0; i < fragmentManager.getBackStackEntryCount(); ++i) {
            fragmentManager.popBackStack();
        }
        transaction = fragmentManager.beginTransaction();
        transaction.setCustomAnimations(R.anim.anim_dialog_in, R.anim.anim_dialog_out);
        transaction.detach(fragments.get(0)).commit();
        return true;
    }

    private void initComponent() {
        progressDialog = DialogFactory.createProgressDialog(this, getString(R.string.loading));

        tvDate = findViewById(R.id.tv_date);

        btnClearFilter = findViewById(R.id.btn_clear_filter);
        btnApplyFilter = findViewById(R.id.btn_apply_filter);

        fblApproveStatus = findViewById(R.id.fbl_approve_status);

        // Buttons are wired before the saved filter is restored.
        setupAction();

        checkFilterPref();
    }

    private void initData() {
        try {
            mPreferencesHelper = new PreferencesHelper(this.getApplicationContext());
            mDataUser = Fin.getDataUser(mPreferencesHelper);
            // Without extras mBundle is null and getInt throws; the catch leaves mSource at 0.
            // With extras but no "source" key, mSource becomes 1.
            mBundle = getIntent().getExtras();
            mSource = mBundle.getInt("source", 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setTitle(getString(R.string.todo_other_filter_title));

        Tools.systemBarLolipop(this);
    }

    /**
     * The caller receives the result through onActivityResult under requestCode, with the JSON in
     * the "filter" extra.
     */
    public static void navigate(Activity activity, int requestCode, int source) {
        Intent intent = new Intent(activity, TodoOtherFilterActivity.class);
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
     * The month bounds depend on mSource: source 1 passes -37 and -5, and any other value passes 6
     * and 38. The dialog is added over android.R.id.content and pushed on the back stack so
     * dismissFragment can pop it.
     */
    private void showDialogDateRange() {
        fragmentManager = getSupportFragmentManager();
        FragmentDialogDateRange dialogFragment = new FragmentDialogDateRange();
        dialogFragment.setTitle(getString(R.string.choose_date_range));
        dialogFragment.setType(2);
        dialogFragment.setMode(0);
        dialogFragment.setRequestCode(0);
        if (mSource == 1) {
            dialogFragment.setLastMonthMinus(-37);
            dialogFragment.setNextMonthPlus(-5);
        } else {
            dialogFragment.setLastMonthMinus(6);
            dialogFragment.setNextMonthPlus(38);
        }

        transaction = fragmentManager.beginTransaction();
        transaction.setCustomAnimations(R.anim.anim_dialog_in, R.anim.anim_dialog_out);
        transaction.add(android.R.id.content, dialogFragment).addToBackStack(null).commit();

        dialogFragment.setOnCallbackResult(new FragmentDialogDateRange.CallbackResult() {
            @Override
            public void sendResult(int requestCode, List<Date> selectedDates) {
                // Matches the setRequestCode(0) above. The first and last selected dates become
                // the range ends, so the list must not be empty. They are kept as yyyy-MM-dd for
                // the JSON and shown as dd MMM yyyy.
                if (requestCode == 0) {
                    mFilterDate = 1;
                    mDates = selectedDates;
                    Date startDate = selectedDates.get(0);
                    Date endDate = selectedDates.get(selectedDates.size() - 1);
                    mStartDate = Tools.getFormattedDate(startDate, "yyyy-MM-dd");
                    mEndDate = Tools.getFormattedDate(endDate, "yyyy-MM-dd");
                    String dateRange = Tools.getFormattedDate(startDate, "dd MMM yyyy") + " - " + Tools.getFormattedDate(endDate, "dd MMM yyyy");
                    tvDate.setText(dateRange);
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
     * Reads the selected state before flipping it. A selected button turns grey and its code is
     * removed; an unselected one turns white and its code is added. For example, tapping the
     * status-1 button while unselected with the list at [0] gives [0, 1], a selected button, and
     * mFilterApproveStatus 1.
     */
    public void btToggleClickApproveStatus(View view) {
        if (view instanceof Button) {
            Button button = (Button) view;
            if (button.isSelected()) {
                button.setTextColor(getResources().getColor(R.color.grey_60));
                Log.d(TAG, "isNotSelected");
                if (button.getId() == R.id.btn_approve_status_0) {
                    Log.d(TAG, "clicked btn_approve_status_0");
                    uncheckBtn(mApproveStatus, 0);
                } else if (button.getId() == R.id.btn_approve_status_1) {
                    Log.d(TAG, "clicked btn_approve_status_1");
                    uncheckBtn(mApproveStatus, 1);
                } else if (button.getId() == R.id.btn_approve_status_2) {
                    Log.d(TAG, "clicked btn_approve_status_2");
                    uncheckBtn(mApproveStatus, 2);
                }
            } else {
                button.setTextColor(android.graphics.Color.WHITE);
                Log.d(TAG, "isSelected");
                if (button.getId() == R.id.btn_approve_status_0) {
                    Log.d(TAG, "clicked btn_approve_status_0");
                    checkBtn(mApproveStatus, 0);
                } else if (button.getId() == R.id.btn_approve_status_1) {
                    Log.d(TAG, "clicked btn_approve_status_1");
                    checkBtn(mApproveStatus, 1);
                } else if (button.getId() == R.id.btn_approve_status_2) {
                    Log.d(TAG, "clicked btn_approve_status_2");
                    checkBtn(mApproveStatus, 2);
                }
            }
            button.setSelected(!button.isSelected());

            // The sub-filter counts as active only while at least one status is chosen;
            // deselecting the last one turns it off.
            if (mApproveStatus.size() > 0) {
                mFilterApproveStatus = 1;
            } else {
                mFilterApproveStatus = 0;
            }
            Log.d(TAG, "mFilterLogApproved => " + mFilterApproveStatus);
            Log.d(TAG, "mLogApproved => " + mApproveStatus.toString());
        }
    }

    public void checkBtn(List<Integer> list, Integer p) {
        if (!list.contains(p)) {
            list.add(p);
        }
    }

    /**
     * Returns true below API 23 or when context or permissions is null; otherwise it returns false
     * at the first permission not granted.
     */
    public boolean hasPermissions(Context context, String... permissions) {
        if (Build.VERSION.SDK_INT >= 23 && context != null && permissions != null) {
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
        setContentView(R.layout.activity_todo_other_filter);

        // Requests every permission in the array when any one is missing; setup below continues
        // without waiting for the answer.
        if (!hasPermissions(this, permissions)) {
            ActivityCompat.requestPermissions(this, permissions, permissionRequestCode);
        }

        // initData runs before initComponent because the restore reads mPreferencesHelper and the
        // date dialog reads mSource.
        initData();
        initToolbar();
        initComponent();
    }

    /**
     * Only the date row opens the range dialog; any other view id is ignored.
     */
    public void onFieldClicked(View view) {
        if (view.getId() == R.id.lyt_date) {
            showDialogDateRange();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Compares by value with equals, then removes by int index, so the element at position i is
     * dropped rather than the first element equal to p.
     */
    public void uncheckBtn(List<Integer> list, Integer p) {
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).equals(p)) {
                list.remove(i);
            }
        }
    }
}
