/*
 * Lets the user choose employee-list filters and sends them back to the caller as a JSON string.
 * The filters are a position, a location, a date range and six groups of device option buttons. On
 * start it reads the stored user and remote config, then posts the company id to the
 * filter_data/employee endpoint and fills the position and location lists from the reply. Only
 * after that does it restore the saved filter from preferences, because the saved position and
 * location are matched by id against those fetched lists. Picker dialogs and toggle handlers write
 * 0/1 flags and chosen values into shared fields, and checkFilter turns them into one JSON object.
 * Apply and clear both put that JSON in the "filter" extra with RESULT_OK and finish, while up and
 * back finish with no result set.
 */
package com.zalmedor.io.ui.modules.employeelist;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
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
import com.zalmedor.io.data.model.PositionData;
import com.zalmedor.io.ui.base.BaseActivity;
import com.zalmedor.io.ui.fragment.FragmentDialogDateRange;
import com.zalmedor.io.ui.fragment.FragmentDialogLocation;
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
 * The filter being edited lives in plain fields. Each criterion has an Integer flag, 1 when set
 * and 0 when not, plus its chosen value or list of values. The network reply, the dialog
 * callbacks, the toggle handlers and checkFilter all read and write these same fields.
 */
public class EmployeeFilterActivity extends BaseActivity {

    private static final String TAG = EmployeeFilterActivity.class.getSimpleName();

    private TextView tvPosition;
    private TextView tvLocation;
    private TextView tvDate;

    /**
     * Ripple wrappers that act as the clear and apply buttons; either one ends the screen through
     * its click listener.
     */
    private MaterialRippleLayout btnClearFilter;
    private MaterialRippleLayout btnApplyFilter;

    /**
     * Containers for the device option buttons. When a saved filter is restored, checkFilterPref
     * scans their children to find the button that matches each value.
     */
    private FlexboxLayout fblDevicePrivilege;
    private FlexboxLayout fblDeviceFingerprint;
    private FlexboxLayout fblDevicePassword;
    private FlexboxLayout fblDeviceCard;
    private FlexboxLayout fblDeviceFace;
    private FlexboxLayout fblDeviceVein;

    /**
     * Created in initComponent and shown while the filter data request runs. The response handlers
     * close it, directly or through showError.
     */
    ProgressDialog progressDialog;

    /**
     * Filled from the server reply and empty until it arrives. While they are empty,
     * onFieldClicked will not open the position or location picker.
     */
    private List<PositionData> mPositionData = new ArrayList<>();
    private List<LocationData> mLocationData = new ArrayList<>();

    /**
     * Set by the pickers or restored by id. checkFilter reads them only when the matching flag is
     * 1.
     */
    private PositionData mPositionChoosen;
    private LocationData mLocationCoosen;

    /**
     * Day strings in yyyy-MM-dd form. They are sent in the filter JSON and read back in the same
     * form by checkFilterPref.
     */
    private String mStartDate;
    private String mEndDate;

    private List<Date> mDates;

    private DataUser mDataUser;
    private PreferencesHelper mPreferencesHelper;

    /**
     * Replaced each time a dialog is shown. A null manager tells dismissFragment that no dialog
     * was ever opened.
     */
    private FragmentManager fragmentManager;
    private FragmentTransaction transaction;

    /**
     * Built by checkFilter and returned as text in the result intent by clearFilter and
     * applyFilter.
     */
    private JSONObject jsonObjectFilter;

    private ActionBar actionBar;

    /**
     * Overall flag, written as "filter". At apply time it is 1 when at least one criterion flag is
     * 1, otherwise 0.
     */
    private Integer mFilter = 0;

    /**
     * Per-criterion flags. Each becomes 1 once a value is picked in its dialog or restored from
     * preferences.
     */
    private Integer mFilterPosition = 0;
    private Integer mFilterLocation = 0;
    private Integer mFilterDate = 0;

    /**
     * Each device group pairs a flag with a list of selected option values. The group's toggle
     * handler sets the flag to 1 when the list is non-empty and 0 when it is empty.
     */
    private Integer mFilterDevicePrivilege = 0;
    private List<Integer> mDevicePrivilege = new ArrayList<>();

    private Integer mFilterDeviceFingerprint = 0;
    private List<Integer> mDeviceFingerprint = new ArrayList<>();

    private Integer mFilterDevicePassword = 0;
    private List<Integer> mDevicePassword = new ArrayList<>();

    private Integer mFilterDeviceCard = 0;
    private List<Integer> mDeviceCard = new ArrayList<>();

    private Integer mFilterDeviceFace = 0;
    private List<Integer> mDeviceFace = new ArrayList<>();

    private Integer mFilterDeviceVein = 0;
    private List<Integer> mDeviceVein = new ArrayList<>();

    /**
     * Passed to the date range dialog through setLastYearMinus. initData replaces this default
     * when the stored config carries the key.
     */
    private int mFilterDateEmployeeMinJoinDate = -15;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activityComponent().inject(this);
        // The layout has to be set before initToolbar and initComponent, since both look up views
        // with findViewById.
        setContentView(R.layout.activity_employee_filter);
        // initData must run before initComponent: initComponent starts getFilterData, which reads
        // mDataUser for the company id.
        initData();
        initToolbar();
        initComponent(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        // Hands the loading dialog to stopProgressDialog before the activity is torn down.
        stopProgressDialog();
        super.onDestroy();
    }

    /**
     * Any failure here logs the user out locally. A stored config that is not valid JSON (none
     * fetched yet) reads as empty and keeps the default.
     */
    public void initData() {
        try {
            mPreferencesHelper = new PreferencesHelper(this.getApplicationContext());
            mDataUser = Fin.getDataUser(mPreferencesHelper);
            JSONObject jsonObjectFrcConfig = mPreferencesHelper.getFrcConfigJson();
            Log.d(TAG, "jsonObjectFrcConfig => " + jsonObjectFrcConfig);
            Log.d(TAG, "mFilterDateEmployeeMinJoinDate => " + mFilterDateEmployeeMinJoinDate);
            Log.d(TAG, "##############################");
            // getInt accepts a number or a numeric string; any other value throws and takes the
            // logout path. For example, a config holding -30 under this key sets the field to -30,
            // and a config without the key keeps -15.
            mFilterDateEmployeeMinJoinDate = jsonObjectFrcConfig.has("filter_date_employee_min_join_date") ? jsonObjectFrcConfig.getInt("filter_date_employee_min_join_date") : mFilterDateEmployeeMinJoinDate;
            Log.d(TAG, "mFilterDateEmployeeMinJoinDate 2 => " + mFilterDateEmployeeMinJoinDate);
            Log.d(TAG, "##############################");
        } catch (Exception e) {
            e.printStackTrace();
            baseAutoLogoutLocal(mPreferencesHelper);
        }
    }

    public void initComponent(Bundle savedInstanceState) {
        new DialogFactory();
        // This one dialog is what showProgressDialog shows for the filter data request.
        progressDialog = DialogFactory.createProgressDialog(this, getString(R.string.loading));

        tvPosition = findViewById(R.id.tv_position);
        tvLocation = findViewById(R.id.tv_location);
        tvDate = findViewById(R.id.tv_date);

        btnClearFilter = findViewById(R.id.btn_clear_filter);
        btnApplyFilter = findViewById(R.id.btn_apply_filter);

        fblDevicePrivilege = findViewById(R.id.fbl_device_privilege);
        fblDeviceFingerprint = findViewById(R.id.fbl_device_fingerprint);
        fblDevicePassword = findViewById(R.id.fbl_device_password);
        fblDeviceCard = findViewById(R.id.fbl_device_card);
        fblDeviceFace = findViewById(R.id.fbl_device_face);
        fblDeviceVein = findViewById(R.id.fbl_device_vein);

        // Both buttons go through checkFilter to build the result JSON and then close the screen.
        btnClearFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EmployeeFilterActivity.this.clearFilter();
            }
        });
        btnApplyFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EmployeeFilterActivity.this.applyFilter();
            }
        });
        // Called last, so the text views that the response handler and checkFilterPref write into
        // are already bound.
        getFilterData();
    }

    public void initToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // getSupportActionBar returns the toolbar set on the line above, which the following calls
        // rely on.
        actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setTitle(getString(R.string.filter_employee));
        Tools.systemBarLolipop(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Up behaves like back. The activity finishes without calling setResult, so the caller
            // gets RESULT_CANCELED and no filter extra.
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    private void getFilterData() {
        JSONObject jsonObject = new JSONObject();

        try {
            // If this put fails, the error is only logged and the request still goes out with
            // whatever the object holds.
            jsonObject.put("company_id", mDataUser.getDataCompany().getCompanyId());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Log.d(TAG, "data original getFilterData => " + jsonObject.toString());
        // The JSON text goes through Fin.encodeData and is sent as a plain string body. Only its
        // length is logged, not its content.
        String dataEncoded = Fin.encodeData(jsonObject.toString());
        Log.d(TAG, "data encoded getFilterData => length " + dataEncoded.length());

        // Shown before the post. Every outcome below closes it, either in
        // showSuccessfulGetFilterData or through showError.
        showProgressDialog();
        // The tag names the request inside AndroidNetworking. HIGH priority puts it ahead of
        // lower-priority queued requests.
        AndroidNetworking.post(Fin.ENDPOINT_API + "filter_data/employee")
                .addStringBody(dataEncoded)
                .setTag("employeeFilter")
                .setPriority(Priority.HIGH)
                .build().getAsJSONObject(new JSONObjectRequestListener() {
            @Override
            public void onResponse(JSONObject response) {
                Log.d(TAG, "response => " + response.toString());
                try {
                    // A reply with success false must carry an error_code, which showError maps to
                    // a message. A reply missing either key throws, and the catch shows a fixed
                    // code instead.
                    Boolean success = response.getBoolean("success");
                    if (success) {
                        showSuccessfulGetFilterData(response);
                    } else {
                        String errorCode = response.getString("error_code");
                        showError(errorCode);
                    }
                } catch (JSONException ex) {
                    showError("IO_APK_2");
                }
            }

            @Override
            public void onError(ANError anError) {
                // Transport or HTTP failures use a fixed code, because no server error_code is
                // available in this case.
                showError("IO_APK_1");
                Log.d(TAG, "response error => " + anError.getResponse());
            }
        });
    }

    public void showSuccessfulGetFilterData(JSONObject jsonObject) {
        // Stopped first so the dialog closes even if parsing below fails. The later call from
        // showError then does nothing, because stopProgressDialog checks isShowing.
        stopProgressDialog();
        try {
            // The expected shape is data.position and data.location, both arrays. Both are fetched
            // before either list is assigned, so a missing key leaves both lists as they were and
            // shows the parse error.
            JSONObject data = jsonObject.getJSONObject("data");
            JSONArray arrPosition = data.getJSONArray("position");
            JSONArray arrLocation = data.getJSONArray("location");

            Log.d(TAG, "showSuccessfulGetFilterData => " + data);
            Log.d(TAG, "arrPosition => " + arrPosition);
            Log.d(TAG, "arrLocation => " + arrLocation);

            Gson gsonPosition = new Gson();
            Type listTypePosition = new TypeToken<List<PositionData>>() {
            }.getType();
            // Gson needs the TypeToken to know the element type of the generic List. Each array
            // element becomes one PositionData.
            mPositionData = gsonPosition.fromJson(arrPosition.toString(), listTypePosition);

            Log.d(TAG, "listTypePosition => " + listTypePosition);
            Log.d(TAG, "mPositionData => " + mPositionData);

            Gson gsonLocation = new Gson();
            Type listTypeLocation = new TypeToken<List<LocationData>>() {
            }.getType();
            // Same conversion for locations. An empty array gives an empty list, and
            // onFieldClicked then refuses to open the location picker.
            mLocationData = gsonLocation.fromJson(arrLocation.toString(), listTypeLocation);

            Log.d(TAG, "listTypeLocation => " + listTypeLocation);
            Log.d(TAG, "mLocationData => " + mLocationData);

            // Restoring runs only now because the saved position and location ids are looked up in
            // the lists filled just above.
            checkFilterPref();

        } catch (JSONException ex) {
            showError("IO_APK_2");
        }
    }

    /**
     * Routes taps on the three field rows by view id. The date picker needs no server data. The
     * position and location pickers open only when their fetched list has items; otherwise a
     * warning is shown.
     */
    public void onFieldClicked(View view) {
        switch (view.getId()) {
            case R.id.lyt_date:
                showDialogDateRange();
                break;
            case R.id.lyt_position:
                if (mPositionData.size() > 0) {
                    showDialogPosition();
                } else {
                    AlerterHelper.showWarning(this, getString(R.string.choose_empty_data));
                }
                break;
            case R.id.lyt_location:
                if (mLocationData.size() > 0) {
                    showDialogLocation();
                } else {
                    AlerterHelper.showWarning(this, getString(R.string.choose_empty_data));
                }
                break;
            default:
                break;
        }
    }

    private void clearFilter() {
        // checkFilter(0) resets the overall flag, the date range and all device groups before
        // building the JSON, so the returned filter has "filter" 0.
        checkFilter(0);
        Intent intent = new Intent();
        // jsonObjectFilter is set by the checkFilter call above, so it is never null here.
        intent.putExtra("filter", jsonObjectFilter.toString());
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    private void applyFilter() {
        // checkFilter(1) recomputes the overall flag from the current criterion flags. With
        // nothing picked, the caller gets filter 0 and every sub-flag 0.
        checkFilter(1);
        Intent intent = new Intent();
        intent.putExtra("filter", jsonObjectFilter.toString());
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    /**
     * Closes the open picker. It returns false when no dialog was ever opened or the manager holds
     * no fragments. Otherwise it pops every back stack entry and detaches the first fragment in
     * the manager's list, using the dialog exit animation.
     */
    private boolean dismissFragment() {
        if (fragmentManager == null) {
            return false;
        } else {
            List<Fragment> fragments = fragmentManager.getFragments();
            if (fragments == null || fragments.size() == 0) {
                return false;
            } else {
                // popBackStack is asynchronous, so the entry count does not drop while this loop
                // runs: one pop is queued for each entry present at the start.
                for (int i = 0; i < fragmentManager.getBackStackEntryCount(); i++) {
                    fragmentManager.popBackStack();
                }
                transaction = fragmentManager.beginTransaction();
                transaction.setCustomAnimations(R.anim.anim_dialog_in, R.anim.anim_dialog_out);
                // Detaches fragments.get(0), which relies on the picker being the first fragment
                // the manager holds.
                transaction.detach(fragments.get(0)).commit();
                return true;
            }
        }
    }

    /**
     * The request code goes to startActivityForResult and comes back to the caller's
     * onActivityResult together with the "filter" extra.
     */
    public static void navigate(Activity activity, int request) {
        Intent intent = new Intent(activity, EmployeeFilterActivity.class);
        activity.startActivityForResult(intent, request);
    }

    private void showDialogDateRange() {
        fragmentManager = getSupportFragmentManager();
        FragmentDialogDateRange fragmentDialog = new FragmentDialogDateRange();
        fragmentDialog.setTitle(getString(R.string.choose_date_range));
        // Type 1, mode 2 and request code 0 are passed as they stand. The result callback acts
        // only on request code 0.
        fragmentDialog.setType(1);
        fragmentDialog.setMode(2);
        fragmentDialog.setRequestCode(0);
        // Uses the default or the config value set in initData.
        fragmentDialog.setLastYearMinus(mFilterDateEmployeeMinJoinDate);
        transaction = fragmentManager.beginTransaction();
        transaction.setCustomAnimations(R.anim.anim_dialog_in, R.anim.anim_dialog_out);
        // Added over android.R.id.content so it covers the whole screen. It is pushed on the back
        // stack so that back closes it.
        transaction.add(android.R.id.content, fragmentDialog).addToBackStack(null).commit();
        fragmentDialog.setOnCallbackResult(new FragmentDialogDateRange.CallbackResult() {
            @Override
            public void sendResult(int requestCode, List<Date> dates) {
                if (requestCode == 0) {
                    mFilterDate = 1;
                    mDates = dates;
                    // The first and last list entries become the ends of the range. For a
                    // three-day list, index 0 is the start and index 2 the end. An empty list
                    // would make get(0) throw.
                    Date start = dates.get(0);
                    Date end = dates.get(dates.size() - 1);
                    // checkFilter sends the yyyy-MM-dd strings and checkFilterPref reads them back
                    // in that form; only the on-screen label uses dd MMM yyyy.
                    mStartDate = Tools.getFormattedDate(start, "yyyy-MM-dd");
                    mEndDate = Tools.getFormattedDate(end, "yyyy-MM-dd");
                    String dateStr = Tools.getFormattedDate(start, "dd MMM yyyy") + " - " + Tools.getFormattedDate(end, "dd MMM yyyy");
                    tvDate.setText(dateStr);
                }
            }

        });
        fragmentDialog.setOnCallbackDismiss(new FragmentDialogDateRange.CallbackDismiss() {
            @Override
            public void dismiss() {
                dismissFragment();
            }
        });
    }

    private void showDialogPosition() {
        fragmentManager = getSupportFragmentManager();
        FragmentDialogPosition fragmentDialog = new FragmentDialogPosition();
        // The position and location pickers both use request code 100, and each callback checks it
        // only for its own dialog.
        fragmentDialog.setRequestCode(100);
        fragmentDialog.setData(mPositionData);
        transaction = fragmentManager.beginTransaction();
        transaction.setCustomAnimations(R.anim.anim_dialog_in, R.anim.anim_dialog_out);
        transaction.add(android.R.id.content, fragmentDialog).addToBackStack(null).commit();
        fragmentDialog.setOnCallbackResult(new FragmentDialogPosition.CallbackResult() {
            @Override
            public void sendResult(int requestCode, PositionData data) {
                if (requestCode == 100) {
                    mFilterPosition = 1;
                    mPositionChoosen = data;
                    // The label shows the picked name. The whole PositionData is kept so that
                    // checkFilter can send both the id and the name.
                    tvPosition.setText(mPositionChoosen.getPositionName());
                }
            }
        });
        fragmentDialog.setOnCallbackDismiss(new FragmentDialogPosition.CallbackDismiss() {
            @Override
            public void dismiss() {
                dismissFragment();
            }
        });
    }

    private void showDialogLocation() {
        fragmentManager = getSupportFragmentManager();
        FragmentDialogLocation fragmentDialog = new FragmentDialogLocation();
        // Same flow as the position picker, run against the fetched location list.
        fragmentDialog.setRequestCode(100);
        fragmentDialog.setData(mLocationData);
        transaction = fragmentManager.beginTransaction();
        transaction.setCustomAnimations(R.anim.anim_dialog_in, R.anim.anim_dialog_out);
        transaction.add(android.R.id.content, fragmentDialog).addToBackStack(null).commit();
        fragmentDialog.setOnCallbackResult(new FragmentDialogLocation.CallbackResult() {
            @Override
            public void sendResult(int requestCode, LocationData data) {
                if (requestCode == 100) {
                    mFilterLocation = 1;
                    mLocationCoosen = data;
                    // The whole LocationData is kept so that checkFilter can send both location_id
                    // and location_name.
                    tvLocation.setText(mLocationCoosen.getLocationName());
                }
            }
        });
        fragmentDialog.setOnCallbackDismiss(new FragmentDialogLocation.CallbackDismiss() {
            @Override
            public void dismiss() {
                dismissFragment();
            }
        });
    }

    /**
     * Generic toggle for any button. The colour comes from the state before the flip: grey_60 when
     * turning off, white when turning on. Then the selected state is inverted. Views that are not
     * buttons are ignored.
     */
    public void btToggleClick(View v) {
        if (v instanceof Button) {
            Button btn = (Button) v;
            if (btn.isSelected()) {
                btn.setTextColor(getResources().getColor(R.color.grey_60));
            } else {
                btn.setTextColor(Color.WHITE);
            }
            btn.setSelected(!btn.isSelected());
        }
    }

    /**
     * Toggles a privilege button and records its value (1, 2 or 3, by button id) in
     * mDevicePrivilege. For example, the first tap on btn_device_privilege_2 with an empty list
     * gives [2] and flag 1, and a second tap gives [] and flag 0. A button with any other id
     * changes colour and selection but leaves the list alone.
     */
    public void btToggleClickDevicePrivilege(View v) {
        if (v instanceof Button) {
            Button btn = (Button) v;
            if (btn.isSelected()) {
                btn.setTextColor(getResources().getColor(R.color.grey_60));
                if (btn.getId() == R.id.btn_device_privilege_1) {
                    uncheckBtn(mDevicePrivilege, 1);
                } else if (btn.getId() == R.id.btn_device_privilege_2) {
                    uncheckBtn(mDevicePrivilege, 2);
                } else if (btn.getId() == R.id.btn_device_privilege_3) {
                    uncheckBtn(mDevicePrivilege, 3);
                }
            } else {
                btn.setTextColor(Color.WHITE);
                if (btn.getId() == R.id.btn_device_privilege_1) {
                    checkBtn(mDevicePrivilege, 1);
                } else if (btn.getId() == R.id.btn_device_privilege_2) {
                    checkBtn(mDevicePrivilege, 2);
                } else if (btn.getId() == R.id.btn_device_privilege_3) {
                    checkBtn(mDevicePrivilege, 3);
                }
            }
            // Flipped only after the branch above, which needed the old state to decide between
            // check and uncheck.
            btn.setSelected(!btn.isSelected());
            // The flag follows the list, not the tapped button, so it stays 1 while any option in
            // the group is still selected.
            if (mDevicePrivilege.size() > 0) {
                mFilterDevicePrivilege = 1;
            } else {
                mFilterDevicePrivilege = 0;
            }
            Log.d(TAG, "mFilterDevicePrivilege => " + mFilterDevicePrivilege);
            Log.d(TAG, "mDevicePrivilege => " + mDevicePrivilege.toString());
        }
    }

    /**
     * Same pattern as the privilege handler, with two options valued 0 and 1 by button id. Because
     * 0 is a real value, the list [0] still sets the flag to 1.
     */
    public void btToggleClickDeviceFingerprint(View v) {
        if (v instanceof Button) {
            Button btn = (Button) v;
            if (btn.isSelected()) {
                btn.setTextColor(getResources().getColor(R.color.grey_60));
                if (btn.getId() == R.id.btn_device_fingerprint_0) {
                    uncheckBtn(mDeviceFingerprint, 0);
                } else if (btn.getId() == R.id.btn_device_fingerprint_1) {
                    uncheckBtn(mDeviceFingerprint, 1);
                }
            } else {
                btn.setTextColor(Color.WHITE);
                if (btn.getId() == R.id.btn_device_fingerprint_0) {
                    checkBtn(mDeviceFingerprint, 0);
                } else if (btn.getId() == R.id.btn_device_fingerprint_1) {
                    checkBtn(mDeviceFingerprint, 1);
                }
            }
            btn.setSelected(!btn.isSelected());
            if (mDeviceFingerprint.size() > 0) {
                mFilterDeviceFingerprint = 1;
            } else {
                mFilterDeviceFingerprint = 0;
            }
            Log.d(TAG, "mFilterDeviceFingerprint => " + mFilterDeviceFingerprint);
            Log.d(TAG, "mDeviceFingerprint => " + mDeviceFingerprint.toString());
        }
    }

    /**
     * Password group: button ids map to the values 0 and 1, and the flag is 1 while
     * mDevicePassword has any entry.
     */
    public void btToggleClickDevicePassword(View v) {
        if (v instanceof Button) {
            Button btn = (Button) v;
            if (btn.isSelected()) {
                btn.setTextColor(getResources().getColor(R.color.grey_60));
                if (btn.getId() == R.id.btn_device_password_0) {
                    uncheckBtn(mDevicePassword, 0);
                } else if (btn.getId() == R.id.btn_device_password_1) {
                    uncheckBtn(mDevicePassword, 1);
                }
            } else {
                btn.setTextColor(Color.WHITE);
                if (btn.getId() == R.id.btn_device_password_0) {
                    checkBtn(mDevicePassword, 0);
                } else if (btn.getId() == R.id.btn_device_password_1) {
                    checkBtn(mDevicePassword, 1);
                }
            }
            btn.setSelected(!btn.isSelected());
            if (mDevicePassword.size() > 0) {
                mFilterDevicePassword = 1;
            } else {
                mFilterDevicePassword = 0;
            }
            Log.d(TAG, "mFilterDevicePassword => " + mFilterDevicePassword);
            Log.d(TAG, "mDevicePassword => " + mDevicePassword.toString());
        }
    }

    /**
     * Card group: button ids map to the values 0 and 1. Selecting both gives [0, 1] or [1, 0],
     * depending on tap order.
     */
    public void btToggleClickDeviceCard(View v) {
        if (v instanceof Button) {
            Button btn = (Button) v;
            if (btn.isSelected()) {
                btn.setTextColor(getResources().getColor(R.color.grey_60));
                if (btn.getId() == R.id.btn_device_card_0) {
                    uncheckBtn(mDeviceCard, 0);
                } else if (btn.getId() == R.id.btn_device_card_1) {
                    uncheckBtn(mDeviceCard, 1);
                }
            } else {
                btn.setTextColor(Color.WHITE);
                if (btn.getId() == R.id.btn_device_card_0) {
                    checkBtn(mDeviceCard, 0);
                } else if (btn.getId() == R.id.btn_device_card_1) {
                    checkBtn(mDeviceCard, 1);
                }
            }
            btn.setSelected(!btn.isSelected());
            if (mDeviceCard.size() > 0) {
                mFilterDeviceCard = 1;
            } else {
                mFilterDeviceCard = 0;
            }
            Log.d(TAG, "mFilterDeviceCard => " + mFilterDeviceCard);
            Log.d(TAG, "mDeviceCard => " + mDeviceCard.toString());
        }
    }

    /**
     * Face group: same toggle, colour and flag rules as the other two-option groups.
     */
    public void btToggleClickDeviceFace(View v) {
        if (v instanceof Button) {
            Button btn = (Button) v;
            if (btn.isSelected()) {
                btn.setTextColor(getResources().getColor(R.color.grey_60));
                if (btn.getId() == R.id.btn_device_face_0) {
                    uncheckBtn(mDeviceFace, 0);
                } else if (btn.getId() == R.id.btn_device_face_1) {
                    uncheckBtn(mDeviceFace, 1);
                }
            } else {
                btn.setTextColor(Color.WHITE);
                if (btn.getId() == R.id.btn_device_face_0) {
                    checkBtn(mDeviceFace, 0);
                } else if (btn.getId() == R.id.btn_device_face_1) {
                    checkBtn(mDeviceFace, 1);
                }
            }
            btn.setSelected(!btn.isSelected());
            if (mDeviceFace.size() > 0) {
                mFilterDeviceFace = 1;
            } else {
                mFilterDeviceFace = 0;
            }
            Log.d(TAG, "mFilterDeviceFace => " + mFilterDeviceFace);
            Log.d(TAG, "mDeviceFace => " + mDeviceFace.toString());
        }
    }

    /**
     * Vein group: button ids map to the values 0 and 1, and the flag is 0 again only when both
     * buttons are off.
     */
    public void btToggleClickDeviceVein(View v) {
        if (v instanceof Button) {
            Button btn = (Button) v;
            if (btn.isSelected()) {
                btn.setTextColor(getResources().getColor(R.color.grey_60));
                if (btn.getId() == R.id.btn_device_vein_0) {
                    uncheckBtn(mDeviceVein, 0);
                } else if (btn.getId() == R.id.btn_device_vein_1) {
                    uncheckBtn(mDeviceVein, 1);
                }
            } else {
                btn.setTextColor(Color.WHITE);
                if (btn.getId() == R.id.btn_device_vein_0) {
                    checkBtn(mDeviceVein, 0);
                } else if (btn.getId() == R.id.btn_device_vein_1) {
                    checkBtn(mDeviceVein, 1);
                }
            }
            btn.setSelected(!btn.isSelected());
            if (mDeviceVein.size() > 0) {
                mFilterDeviceVein = 1;
            } else {
                mFilterDeviceVein = 0;
            }
            Log.d(TAG, "mFilterDeviceVein => " + mFilterDeviceVein);
            Log.d(TAG, "mDeviceVein => " + mDeviceVein.toString());
        }
    }

    /**
     * contains compares with equals, so the boxed value is matched by number. This method never
     * adds a value that is already in the list.
     */
    public void checkBtn(List<Integer> list, Integer pos) {
        if (!list.contains(pos)) {
            list.add(pos);
        }
    }

    /**
     * Removes the value by scanning for it, so the order of the remaining values is kept.
     */
    public void uncheckBtn(List<Integer> list, Integer pos) {
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).equals(pos)) {
                // i is an int, so remove(i) removes by position, not by the Integer value. Passing
                // pos here would call the remove(Object) overload instead.
                list.remove(i);
            }
        }
    }

    // Restores the saved filter from preferences and reselects the matching fields and buttons
    private void checkFilterPref() {
        Log.d(TAG, "checkFilterPref");
        JSONObject jsonObject = new JSONObject();
        String filterEmployeeList = mPreferencesHelper.getFilterEmployeeList();
        Log.d(TAG, "filterEmployeeList => " + filterEmployeeList);
        try {
            // "DEFAULT" marks that no filter is saved. The empty object then yields filter 0, and
            // the method returns before touching any field.
            if (!filterEmployeeList.equals("DEFAULT")) {
                jsonObject = new JSONObject(filterEmployeeList);
            }

            Log.d(TAG, "jsonObject => " + jsonObject);

            // Every key falls back to 0 or an empty string, so a partly saved object restores only
            // what it holds.
            int filter = jsonObject.has("filter") ? jsonObject.getInt("filter") : 0;

            int filterPosition = jsonObject.has("filter_position") ? jsonObject.getInt("filter_position") : 0;
            int positionId = jsonObject.has("position_id") ? jsonObject.getInt("position_id") : 0;

            int filterLocation = jsonObject.has("filter_location") ? jsonObject.getInt("filter_location") : 0;
            int locationId = jsonObject.has("location_id") ? jsonObject.getInt("location_id") : 0;

            int filterDate = jsonObject.has("filter_date") ? jsonObject.getInt("filter_date") : 0;
            String startDate = jsonObject.has("start_date") ? jsonObject.getString("start_date") : "";
            String endDate = jsonObject.has("end_date") ? jsonObject.getString("end_date") : "";

            int filterDevicePrivilege = jsonObject.has("filter_device_privilege") ? jsonObject.getInt("filter_device_privilege") : 0;
            int filterDeviceFingerprint = jsonObject.has("filter_device_fingerprint") ? jsonObject.getInt("filter_device_fingerprint") : 0;
            int filterDevicePassword = jsonObject.has("filter_device_password") ? jsonObject.getInt("filter_device_password") : 0;
            int filterDeviceCard = jsonObject.has("filter_device_card") ? jsonObject.getInt("filter_device_card") : 0;
            int filterDeviceFace = jsonObject.has("filter_device_face") ? jsonObject.getInt("filter_device_face") : 0;
            int filterDeviceVein = jsonObject.has("filter_device_vein") ? jsonObject.getInt("filter_device_vein") : 0;

            // A saved filter whose overall flag is not 1, such as one produced by clearFilter,
            // restores nothing.
            if (filter != 1) {
                return;
            }

            // The position is restored only if the saved id is among the positions just fetched.
            // If several entries share the id, the last match wins because the loop does not stop.
            if (filterPosition == 1) {
                for (int i = 0; i < mPositionData.size(); i++) {
                    if (positionId == mPositionData.get(i).getPositionId()) {
                        mFilterPosition = 1;
                        mPositionChoosen = mPositionData.get(i);
                        tvPosition.setText(mPositionChoosen.getPositionName());
                    }
                }
            }

            // Same id lookup for the location. An id missing from the new list leaves the location
            // unset, with its flag still 0.
            if (filterLocation == 1) {
                for (int i = 0; i < mLocationData.size(); i++) {
                    if (locationId == mLocationData.get(i).getLocationId()) {
                        mFilterLocation = 1;
                        mLocationCoosen = mLocationData.get(i);
                        tvLocation.setText(mLocationCoosen.getLocationName());
                    }
                }
            }

            // The date range is taken as saved, with no check against any fetched data.
            if (filterDate == 1) {
                mFilterDate = 1;
                mStartDate = startDate;
                mEndDate = endDate;
                // A 00:00:00 time is appended to each stored day string before Tools.formatDate
                // turns it into the dd MMM yyyy label.
                String dateStr = Tools.formatDate(startDate + " 00:00:00", "dd MMM yyyy") + " - " + Tools.formatDate(endDate + " 00:00:00", "dd MMM yyyy");
                tvDate.setText(dateStr);
            }

            if (filterDevicePrivilege == 1) {
                mFilterDevicePrivilege = 1;
                // The list is read as a string and then parsed. This accepts both a JSON array and
                // its text form, such as [1, 2].
                JSONArray arr = new JSONArray(jsonObject.getString("device_privilege"));
                for (int i = 0; i < arr.length(); i++) {
                    int value = arr.getInt(i);
                    // Each value is added before its button is clicked. callOnClick runs the
                    // button's click listener, if it has one. When that listener is
                    // btToggleClickDevicePrivilege, the button is still unselected, so the handler
                    // takes the select branch and checkBtn finds the value already present.
                    mDevicePrivilege.add(value);
                    // Scans the group's children for the button whose id matches the value: 1, 2
                    // and 3 map to the three privilege buttons.
                    for (int a = 0; a < fblDevicePrivilege.getChildCount(); a++) {
                        if (fblDevicePrivilege.getChildAt(a).getId() == R.id.btn_device_privilege_1 && value == 1) {
                            ((Button) findViewById(fblDevicePrivilege.getChildAt(a).getId())).callOnClick();
                        }

                        if (fblDevicePrivilege.getChildAt(a).getId() == R.id.btn_device_privilege_2 && value == 2) {
                            ((Button) findViewById(fblDevicePrivilege.getChildAt(a).getId())).callOnClick();
                        }

                        if (fblDevicePrivilege.getChildAt(a).getId() == R.id.btn_device_privilege_3 && value == 3) {
                            ((Button) findViewById(fblDevicePrivilege.getChildAt(a).getId())).callOnClick();
                        }
                    }
                }
            }

            if (filterDeviceFingerprint == 1) {
                mFilterDeviceFingerprint = 1;
                // Same restore as the privilege group, with 0 and 1 mapped to the two fingerprint
                // buttons.
                JSONArray arr = new JSONArray(jsonObject.getString("device_fingerprint"));
                for (int i = 0; i < arr.length(); i++) {
                    int value = arr.getInt(i);
                    mDeviceFingerprint.add(value);
                    for (int a = 0; a < fblDeviceFingerprint.getChildCount(); a++) {
                        if (fblDeviceFingerprint.getChildAt(a).getId() == R.id.btn_device_fingerprint_0 && value == 0) {
                            ((Button) findViewById(fblDeviceFingerprint.getChildAt(a).getId())).callOnClick();
                        }

                        if (fblDeviceFingerprint.getChildAt(a).getId() == R.id.btn_device_fingerprint_1 && value == 1) {
                            ((Button) findViewById(fblDeviceFingerprint.getChildAt(a).getId())).callOnClick();
                        }
                    }
                }
            }

            if (filterDevicePassword == 1) {
                mFilterDevicePassword = 1;
                // Password group restore: each stored 0 or 1 is added and then its button is
                // clicked to show it as selected.
                JSONArray arr = new JSONArray(jsonObject.getString("device_password"));
                for (int i = 0; i < arr.length(); i++) {
                    int value = arr.getInt(i);
                    mDevicePassword.add(value);
                    for (int a = 0; a < fblDevicePassword.getChildCount(); a++) {
                        if (fblDevicePassword.getChildAt(a).getId() == R.id.btn_device_password_0 && value == 0) {
                            ((Button) findViewById(fblDevicePassword.getChildAt(a).getId())).callOnClick();
                        }

                        if (fblDevicePassword.getChildAt(a).getId() == R.id.btn_device_password_1 && value == 1) {
                            ((Button) findViewById(fblDevicePassword.getChildAt(a).getId())).callOnClick();
                        }
                    }
                }
            }

            if (filterDeviceCard == 1) {
                mFilterDeviceCard = 1;
                // Card group restore, following the same add-then-click order as the groups above.
                JSONArray arr = new JSONArray(jsonObject.getString("device_card"));
                for (int i = 0; i < arr.length(); i++) {
                    int value = arr.getInt(i);
                    mDeviceCard.add(value);
                    for (int a = 0; a < fblDeviceCard.getChildCount(); a++) {
                        if (fblDeviceCard.getChildAt(a).getId() == R.id.btn_device_card_0 && value == 0) {
                            ((Button) findViewById(fblDeviceCard.getChildAt(a).getId())).callOnClick();
                        }

                        if (fblDeviceCard.getChildAt(a).getId() == R.id.btn_device_card_1 && value == 1) {
                            ((Button) findViewById(fblDeviceCard.getChildAt(a).getId())).callOnClick();
                        }
                    }
                }
            }

            if (filterDeviceFace == 1) {
                mFilterDeviceFace = 1;
                // Face group restore: 0 and 1 select the face_0 and face_1 buttons.
                JSONArray arr = new JSONArray(jsonObject.getString("device_face"));
                for (int i = 0; i < arr.length(); i++) {
                    int value = arr.getInt(i);
                    mDeviceFace.add(value);
                    for (int a = 0; a < fblDeviceFace.getChildCount(); a++) {
                        if (fblDeviceFace.getChildAt(a).getId() == R.id.btn_device_face_0 && value == 0) {
                            ((Button) findViewById(fblDeviceFace.getChildAt(a).getId())).callOnClick();
                        }

                        if (fblDeviceFace.getChildAt(a).getId() == R.id.btn_device_face_1 && value == 1) {
                            ((Button) findViewById(fblDeviceFace.getChildAt(a).getId())).callOnClick();
                        }
                    }
                }
            }

            if (filterDeviceVein == 1) {
                mFilterDeviceVein = 1;
                // Vein group restore, the last group. A value other than 0 or 1 is added to the
                // list but matches no button.
                JSONArray arr = new JSONArray(jsonObject.getString("device_vein"));
                for (int i = 0; i < arr.length(); i++) {
                    int value = arr.getInt(i);
                    mDeviceVein.add(value);
                    for (int a = 0; a < fblDeviceVein.getChildCount(); a++) {
                        if (fblDeviceVein.getChildAt(a).getId() == R.id.btn_device_vein_0 && value == 0) {
                            ((Button) findViewById(fblDeviceVein.getChildAt(a).getId())).callOnClick();
                        }

                        if (fblDeviceVein.getChildAt(a).getId() == R.id.btn_device_vein_1 && value == 1) {
                            ((Button) findViewById(fblDeviceVein.getChildAt(a).getId())).callOnClick();
                        }
                    }
                }
            }

        } catch (Exception e) {
            // Any parse or cast failure is only logged. Groups restored before the failure keep
            // their state, and later groups stay at their defaults.
            e.printStackTrace();
        }
    }

    // 1 builds the filter from the current selection, anything else clears it
    private void checkFilter(Integer filterType) {
        // equals(1) compares the boxed Integer by value, so any instance holding 1 matches.
        if (filterType.equals(1)) {
            // The overall flag becomes 1 if any one of the nine criterion flags is 1.
            if (mFilterPosition.equals(1) || mFilterLocation.equals(1) || mFilterDate.equals(1)
                    || mFilterDevicePrivilege.equals(1) || mFilterDeviceFingerprint.equals(1) || mFilterDevicePassword.equals(1)
                    || mFilterDeviceCard.equals(1) || mFilterDeviceFace.equals(1) || mFilterDeviceVein.equals(1)) {
                mFilter = 1;
            } else {
                mFilter = 0;
            }
        } else {
            // Resets the overall flag, the date range and all six device groups. The lists are
            // replaced with new empty ones, not cleared in place.
            mFilter = 0;
            mFilterDate = 0;
            mStartDate = "";
            mEndDate = "";
            mFilterDevicePrivilege = 0;
            mDevicePrivilege = new ArrayList<>();
            mFilterDeviceFingerprint = 0;
            mDeviceFingerprint = new ArrayList<>();
            mFilterDevicePassword = 0;
            mDevicePassword = new ArrayList<>();
            mFilterDeviceCard = 0;
            mDeviceCard = new ArrayList<>();
            mFilterDeviceFace = 0;
            mDeviceFace = new ArrayList<>();
            mFilterDeviceVein = 0;
            mDeviceVein = new ArrayList<>();
        }

        // A new object on every call. Every filter_* flag is always written, and the detail keys
        // follow only when that flag is 1. For example, with only a position picked, apply gives
        // filter 1 and filter_position 1 with position_id and position_name, and all other flags
        // 0.
        jsonObjectFilter = new JSONObject();
        try {
            jsonObjectFilter.put("filter", mFilter);

            jsonObjectFilter.put("filter_position", mFilterPosition);
            if (mFilterPosition.equals(1)) {
                // mPositionChoosen is set whenever this flag became 1, either by the picker or by
                // checkFilterPref.
                jsonObjectFilter.put("position_id", mPositionChoosen.getPositionId());
                jsonObjectFilter.put("position_name", mPositionChoosen.getPositionName());
            }

            jsonObjectFilter.put("filter_location", mFilterLocation);
            if (mFilterLocation.equals(1)) {
                // mLocationCoosen is assigned together with mFilterLocation in both places that
                // set the flag to 1.
                jsonObjectFilter.put("location_id", mLocationCoosen.getLocationId());
                jsonObjectFilter.put("location_name", mLocationCoosen.getLocationName());
            }

            jsonObjectFilter.put("filter_date", mFilterDate);
            if (mFilterDate.equals(1)) {
                // Sent in the yyyy-MM-dd form stored by the date picker or by checkFilterPref.
                jsonObjectFilter.put("start_date", mStartDate);
                jsonObjectFilter.put("end_date", mEndDate);
            }

            jsonObjectFilter.put("filter_device_privilege", mFilterDevicePrivilege);
            if (mFilterDevicePrivilege.equals(1)) {
                // The list object itself is put here. checkFilterPref reads it back through
                // getString and a new JSONArray.
                jsonObjectFilter.put("device_privilege", mDevicePrivilege);
            }

            jsonObjectFilter.put("filter_device_fingerprint", mFilterDeviceFingerprint);
            if (mFilterDeviceFingerprint.equals(1)) {
                jsonObjectFilter.put("device_fingerprint", mDeviceFingerprint);
            }

            jsonObjectFilter.put("filter_device_password", mFilterDevicePassword);
            if (mFilterDevicePassword.equals(1)) {
                jsonObjectFilter.put("device_password", mDevicePassword);
            }

            jsonObjectFilter.put("filter_device_card", mFilterDeviceCard);
            if (mFilterDeviceCard.equals(1)) {
                jsonObjectFilter.put("device_card", mDeviceCard);
            }

            jsonObjectFilter.put("filter_device_face", mFilterDeviceFace);
            if (mFilterDeviceFace.equals(1)) {
                jsonObjectFilter.put("device_face", mDeviceFace);
            }

            jsonObjectFilter.put("filter_device_vein", mFilterDeviceVein);
            if (mFilterDeviceVein.equals(1)) {
                jsonObjectFilter.put("device_vein", mDeviceVein);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Log.d(TAG, "checkFilter => " + jsonObjectFilter.toString());
    }

    public void showProgressDialog() {
        // Shows the dialog only if initComponent has already created it.
        if (progressDialog != null) progressDialog.show();
    }

    public void stopProgressDialog() {
        // Dismisses only a dialog that is showing, and only while the activity is not finishing.
        if (progressDialog != null && progressDialog.isShowing() && !isFinishing())
            progressDialog.dismiss();
    }

    public void showError(final String errorCode) {
        // The code is looked up as message text through the application instance. The loading
        // dialog is stopped after the alert, so every error path also ends the loading state.
        String msg = ZalmedorApplication.getInstance().getMessage(errorCode);
        AlerterHelper.showError(this, msg);
        stopProgressDialog();
    }
}
