/*
 * Lets the user build a spot-list filter by category and by a single date or a date range, and
 * hands it back to the calling screen as a JSON string. On creation it reads the user and the date
 * limits from preferences, builds the views and, if a user was loaded, posts the company id to the
 * filter_data/my_spot endpoint. The returned categories feed the category picker, and then the
 * filter saved in preferences is restored into the fields. Picker dialogs run as fragments and
 * write into shared fields. Apply or clear turns those fields into jsonObjectFilter through
 * checkFilter and finishes with RESULT_OK and a "filter" extra.
 */
package com.zalmedor.io.ui.modules.myspot;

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

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.balysv.materialripple.MaterialRippleLayout;
import com.zalmedor.io.ZalmedorApplication;
import com.zalmedor.io.R;
import com.zalmedor.io.data.local.PreferencesHelper;
import com.zalmedor.io.data.model.DataUser;
import com.zalmedor.io.data.model.SpotCategoryData;
import com.zalmedor.io.ui.base.BaseActivity;
import com.zalmedor.io.ui.fragment.FragmentDialogDate;
import com.zalmedor.io.ui.fragment.FragmentDialogDateRange;
import com.zalmedor.io.ui.fragment.FragmentDialogSpotCategory;
import com.zalmedor.io.util.AlerterHelper;
import com.zalmedor.io.util.DialogFactory;
import com.zalmedor.io.util.Fin;
import com.zalmedor.io.util.Tools;
import com.google.android.material.appbar.AppBarLayout;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MySpotFilterActivity extends BaseActivity {
    private final static String TAG = MySpotFilterActivity.class.getSimpleName();

    private Toolbar toolbar;
    private AppBarLayout appBarLayout;
    private ActionBar actionBar;
    private Bundle mBundle;

    private PreferencesHelper mPreferencesHelper;

    private DataUser mDataUser;
    /**
     * Default user type, overwritten in initData; the value 5 switches the history limit to its
     * owner-specific config key.
     */
    private int mUserType = 2;

    private List<SpotCategoryData> mCategoryData = new ArrayList<>();
    private SpotCategoryData mCategoryChoosen;
    private TextView tvCategory;
    private LinearLayout lytDateOption;
    private LinearLayout lytDate;
    private TextView tvDateOption;
    private TextView tvDate;
    private MaterialRippleLayout btnClearFilter;
    private MaterialRippleLayout btnApplyFilter;
    ProgressDialog progressDialog;

    /**
     * Start and end of the date filter as yyyy-MM-dd strings; both are set to the same day when a
     * single date is picked.
     */
    private String mStartDate;
    private String mEndDate;
    private List<Date> mDates;

    /**
     * Flags that hold 0 or 1: mFilter is set only in checkFilter, while the category and date
     * flags are set by the picker callbacks or by checkFilterPref.
     */
    private Integer mFilter = 0;
    private Integer mFilterCategory = 0;
    private Integer mFilterDate = 0;

    /**
     * Date mode: 0 until one is chosen, 1 for a single date, 2 for a range, matching optionValues
     * in showDateOptionDialog.
     */
    private int mDateOption = 0;
    /**
     * Default longest range, handed to the range dialog through setMaxLimit unless the config
     * supplies filter_date_range_max_limit_spot.
     */
    private int mFilterDateRangeMaxLimitSpot = 31;
    /**
     * Default history limit, handed to both date dialogs through setLastDateMinus unless the
     * config key for the user type overrides it.
     */
    private int mFilterDateHistoryLimitSpot = -59;

    /**
     * Shared by every dialog method and by dismissFragment; it stays null until a dialog is first
     * shown, and dismissFragment returns false in that case.
     */
    private FragmentManager fragmentManager;
    private FragmentTransaction transaction;

    /**
     * Rebuilt on each checkFilter call and read by applyFilter and clearFilter right after, so it
     * is never read before checkFilter has run.
     */
    private JSONObject jsonObjectFilter;

    /**
     * Request code and permission set passed to requestPermissions in onCreate when any one of
     * them is not yet granted.
     */
    final int permissionRequestCode = 1;
    final String[] permissions = new String[]{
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
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection runs before the layout and the init methods, so the base-class dependencies
        // are ready when they run.
        activityComponent().inject(this);
        setContentView(R.layout.activity_my_spot_filter);
        // The request is asynchronous; setup carries on at once without waiting for the user's
        // answer.
        if (!hasPermissions(this, permissions)) {
            ActivityCompat.requestPermissions(this, permissions, permissionRequestCode);
        }
        // Order matters: initData loads mDataUser and the date limits that initComponent and the
        // dialogs use, and initToolbar needs the layout set just above.
        initData();
        initToolbar();
        initComponent();
    }

    @Override
    protected void onDestroy() {
        // Cancels the request that getFilterData posts under the same tag string, so a pending
        // call is dropped when the screen goes away.
        AndroidNetworking.cancel("getFilterData");
        super.onDestroy();
    }

    public boolean hasPermissions(Context context, String... permissions) {
        // Below API 23, and also for a null context or a null array, the loop is skipped and the
        // method returns true; otherwise the first permission not granted returns false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && context != null && permissions != null) {
            for (String permission : permissions) {
                if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }

    private void initData() {
        // If any step throws, for example when the config string is not valid JSON or no user is
        // stored, the rest is skipped, so the limits keep their defaults and mBundle stays unset.
        try {
            mPreferencesHelper = new PreferencesHelper(getApplicationContext());

            mDataUser = Fin.getDataUser(mPreferencesHelper);

            mUserType = mDataUser.getUserType();

            JSONObject jsonObjectFrcConfig = new JSONObject(mPreferencesHelper.getFrcConfig());

            Log.d(TAG, "jsonObjectFrcConfig => " + jsonObjectFrcConfig);

            Log.d(TAG, "mFilterDateRangeMaxLimitSpot => " + mFilterDateRangeMaxLimitSpot);
            Log.d(TAG, "mFilterDateHistoryLimitSpot => " + mFilterDateHistoryLimitSpot);
            Log.d(TAG, "##############################");

            // The key is used when present: a config of {"filter_date_range_max_limit_spot":14}
            // gives 14, and a config without it keeps 31.
            mFilterDateRangeMaxLimitSpot = jsonObjectFrcConfig.has("filter_date_range_max_limit_spot") ?
                    jsonObjectFrcConfig.getInt("filter_date_range_max_limit_spot") : mFilterDateRangeMaxLimitSpot;

            // User type 5 reads filter_date_history_limit_spot_owner and every other type reads
            // filter_date_history_limit_spot; both fall back to -59.
            if (mUserType == 5) {
                mFilterDateHistoryLimitSpot = jsonObjectFrcConfig.has("filter_date_history_limit_spot_owner") ?
                        jsonObjectFrcConfig.getInt("filter_date_history_limit_spot_owner") : mFilterDateHistoryLimitSpot;
            } else {
                mFilterDateHistoryLimitSpot = jsonObjectFrcConfig.has("filter_date_history_limit_spot") ?
                        jsonObjectFrcConfig.getInt("filter_date_history_limit_spot") : mFilterDateHistoryLimitSpot;
            }

            Log.d(TAG, "mFilterDateRangeMaxLimitSpot 2 => " + mFilterDateRangeMaxLimitSpot);
            Log.d(TAG, "mFilterDateHistoryLimitSpot 2 => " + mFilterDateHistoryLimitSpot);
            Log.d(TAG, "##############################");

            // The extras carry the "source" value put there by navigate.
            mBundle = getIntent().getExtras();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initToolbar() {
        toolbar = findViewById(R.id.toolbar);
        toolbar.setBackgroundColor(getResources().getColor(R.color.teal_400));
        setSupportActionBar(toolbar);
        actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setTitle(getString(R.string.my_spot_filter_title));
        Tools.setSystemBarColor(this, R.color.teal_500);
    }

    /**
     * Opens the screen for a result; the caller later gets RESULT_OK with a "filter" extra from
     * applyFilter or clearFilter.
     */
    public static void navigate(Activity activity, int requestCode, int source) {
        Intent i = new Intent(activity, MySpotFilterActivity.class);
        i.putExtra("source", source);
        activity.startActivityForResult(i, requestCode);
    }

    private void initComponent() {
        new DialogFactory();
        // Shown while the filter data loads and closed in showSuccessfulGetFilterData or
        // showError, whichever the response leads to.
        progressDialog = DialogFactory.createProgressDialog(MySpotFilterActivity.this, getString(R.string.loading));

        tvCategory = findViewById(R.id.tv_category);
        lytDateOption = findViewById(R.id.lyt_date_option);
        lytDate = findViewById(R.id.lyt_date);
        tvDateOption = findViewById(R.id.tv_date_option);
        tvDate = findViewById(R.id.tv_date);
        btnClearFilter = findViewById(R.id.btn_clear_filter);
        btnApplyFilter = findViewById(R.id.btn_apply_filter);

        // The date row stays hidden until a date mode is picked or a saved date filter is
        // restored.
        isShowLinearLayout(lytDate, false);

        setupAction();

        // Without a user no request is made, so the category list stays empty and the saved filter
        // is never restored.
        if (mDataUser != null) {
            getFilterData();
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

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void getFilterData() {
        JSONObject jsonObject = new JSONObject();
        try {
            // A JSONException here is only logged, and the request is still sent with an empty
            // object.
            jsonObject.put("company_id", mDataUser.getDataCompany().getCompanyId());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Log.d(TAG, "data original getFilterData => " + jsonObject.toString());

        // The body sent is the output of Fin.encodeData rather than the raw JSON; only its length
        // is logged.
        String data = Fin.encodeData(jsonObject.toString());
        Log.d(TAG, "data encoded getFilterData => length " + data.length());

        showProgressDialog(progressDialog);

        // The tag set here is the one onDestroy cancels by.
        AndroidNetworking.post(Fin.ENDPOINT_API + "filter_data/my_spot")
                .addStringBody(data)
                .setTag("getFilterData")
                .setPriority(Priority.HIGH)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d(TAG, "response => " + response.toString());

                        try {
                            // A response with success true goes on to parsing; with false its
                            // error_code goes to showError; a missing key throws and ends in
                            // showError with "IO_APK_2".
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
                    public void onError(ANError anError) {
                        // A failed request, with no usable JSON response, ends in showError with
                        // "IO_APK_1", which also closes the progress dialog.
                        showError("IO_APK_1");
                        Log.d(TAG, "response error => " + anError.getResponse());
                    }
                });
    }

    /**
     * Chooses the action by view id. The category row needs loaded categories, or it shows a
     * warning instead. The date row opens the single-date dialog only when mDateOption is 1; any
     * other value opens the range dialog.
     */
    public void onFieldClicked(View v) {
        switch (v.getId()) {
            case R.id.lyt_category:
                if (mCategoryData.size() > 0) {
                    showDialogCategory();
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
        }
    }

    /**
     * Adds the category picker as a fragment over the content view with back-stack support. Its
     * result callback accepts only request code 100, the code set here, and then marks the
     * category filter on and shows the chosen name.
     */
    public void showDialogCategory() {
        fragmentManager = getSupportFragmentManager();
        FragmentDialogSpotCategory fragmentDialogSpotCategory = new FragmentDialogSpotCategory();
        fragmentDialogSpotCategory.setRequestCode(100);
        fragmentDialogSpotCategory.setData(mCategoryData);
        transaction = fragmentManager.beginTransaction();
        transaction.setCustomAnimations(R.anim.anim_dialog_in, R.anim.anim_dialog_out);
        transaction.add(android.R.id.content, fragmentDialogSpotCategory)
                .addToBackStack(null)
                .commit();

        fragmentDialogSpotCategory.setOnCallbackResult(new FragmentDialogSpotCategory.CallbackResult() {
            @Override
            public void sendResult(int requestCode, SpotCategoryData category) {
                if (requestCode == 100) {
                    mFilterCategory = 1;
                    mCategoryChoosen = category;
                    tvCategory.setText(mCategoryChoosen.getLocationCategoryName());
                }
            }
        });

        fragmentDialogSpotCategory.setOnCallbackDismiss(new FragmentDialogSpotCategory.CallbackDismiss() {
            @Override
            public void dismiss() {
                dismissFragment();
            }
        });
    }

    /**
     * Offers the two date modes as a single-choice list; picking one also drops any date chosen
     * earlier, so a date from one mode never carries over into the other.
     */
    private void showDateOptionDialog() {
        final String[] optionStrings = new String[2];
        final Integer[] optionValues = new Integer[]{1, 2};

        optionStrings[0] = getString(R.string.filter_date_option_1);
        optionStrings[1] = getString(R.string.filter_date_option_2);

        final CharSequence[] options = optionStrings;

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.filter_date_option));
        // The -1 leaves no item preselected, so the dialog does not show a stale mode.
        builder.setSingleChoiceItems(options, -1, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                tvDateOption.setText(options[which]);
                mDateOption = optionValues[which];
                // The date flag goes back to 0 until a date is picked for the new mode, so
                // applying now sends no date filter.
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
        builder.show();
    }

    private void showDialogDate() {
        fragmentManager = getSupportFragmentManager();

        // Clears the whole back stack at once before the date dialog is added, so any picker
        // fragment still on the stack is removed first.
        fragmentManager.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);

        FragmentDialogDate fragmentDialogDate = new FragmentDialogDate();
        fragmentDialogDate.setTitle(getString(R.string.choose_date));
        fragmentDialogDate.setType(3);
        fragmentDialogDate.setMode(2);
        fragmentDialogDate.setRequestCode(0);
        // The history limit is -59 unless the config set another value in initData.
        fragmentDialogDate.setLastDateMinus(mFilterDateHistoryLimitSpot);
        transaction = fragmentManager.beginTransaction();
        transaction.setCustomAnimations(R.anim.anim_dialog_in, R.anim.anim_dialog_out);
        transaction.add(android.R.id.content, fragmentDialogDate)
                .addToBackStack(null)
                .commit();

        fragmentDialogDate.setOnCallbackResult(new FragmentDialogDate.CallbackResult() {
            @Override
            public void sendResult(int requestCode, Date date) {
                // Start and end get the same yyyy-MM-dd value, so a single date is sent as a
                // one-day range; the dd MMM yyyy form is used only for display.
                if (requestCode == 0) {
                    mFilterDate = 1;

                    mStartDate = Tools.getFormattedDate(date, "yyyy-MM-dd");
                    mEndDate = Tools.getFormattedDate(date, "yyyy-MM-dd");

                    String strDate = Tools.getFormattedDate(date, "dd MMM yyyy");

                    String stringDate = Tools.getFormattedDate(date, "dd MMM yyyy");

                    tvDate.setText(strDate);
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

        FragmentDialogDateRange fragmentDialogDateRange = new FragmentDialogDateRange();
        fragmentDialogDateRange.setTitle(getString(R.string.choose_date_range));
        fragmentDialogDateRange.setType(3);
        fragmentDialogDateRange.setMode(2);
        fragmentDialogDateRange.setRequestCode(0);
        fragmentDialogDateRange.setLastDateMinus(mFilterDateHistoryLimitSpot);
        // Range length is bounded by mFilterDateRangeMaxLimitSpot, 31 unless the config set
        // another value.
        fragmentDialogDateRange.setMaxLimit(mFilterDateRangeMaxLimitSpot);
        transaction = fragmentManager.beginTransaction();
        transaction.setCustomAnimations(R.anim.anim_dialog_in, R.anim.anim_dialog_out);
        transaction.add(android.R.id.content, fragmentDialogDateRange)
                .addToBackStack(null)
                .commit();

        fragmentDialogDateRange.setOnCallbackResult(new FragmentDialogDateRange.CallbackResult() {
            @Override
            public void sendResult(int requestCode, List<Date> dates) {

                if (requestCode == 0) {
                    mFilterDate = 1;

                    mDates = dates;
                    // The first and last entries of the returned list become the bounds, so the
                    // list must not be empty; a one-element list gives equal start and end.
                    Date minDate = dates.get(0);
                    Date maxDate = dates.get(dates.size() - 1);

                    mStartDate = Tools.getFormattedDate(minDate, "yyyy-MM-dd");
                    mEndDate = Tools.getFormattedDate(maxDate, "yyyy-MM-dd");

                    String strMinDate = Tools.getFormattedDate(minDate, "dd MMM yyyy");
                    String strMaxDate = Tools.getFormattedDate(maxDate, "dd MMM yyyy");

                    // Shows the range as "start - end" in dd MMM yyyy form.
                    String data = strMinDate + " - " + strMaxDate;

                    tvDate.setText(data);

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
     * Returns false when no dialog has been shown yet or no fragments are attached. Otherwise it
     * queues one popBackStack per back-stack entry; popBackStack is asynchronous, so the count
     * read in the loop condition does not drop while it runs. It then detaches the first fragment
     * in the list and returns true.
     */
    private boolean dismissFragment() {
        if (fragmentManager == null)
            return false;

        List<Fragment> fragments = fragmentManager.getFragments();
        if (fragments != null && fragments.size() != 0) {
            for (int i = 0; i < fragmentManager.getBackStackEntryCount(); i++) {
                fragmentManager.popBackStack();
            }

            transaction = fragmentManager.beginTransaction();
            transaction.setCustomAnimations(R.anim.anim_dialog_in, R.anim.anim_dialog_out);
            transaction
                    .detach(fragments.get(0))
                    .commit();

            return true;
        } else {
            return false;
        }
    }

    /**
     * Closes the loading dialog, then turns data.category into mCategoryData with Gson, replacing
     * the old list. It restores the saved filter only after that, because a saved category id is
     * matched against this list. A missing data or category key ends in showError with "IO_APK_2",
     * and nothing is restored.
     */
    public void showSuccessfulGetFilterData(JSONObject jsonObject) {
        stopProgressDialog(MySpotFilterActivity.this, progressDialog);
        try {
            JSONObject data = jsonObject.getJSONObject("data");
            JSONArray category = data.getJSONArray("category");

            Log.d(TAG, "showSuccessfulGetFilterData => " + data);
            Log.d(TAG, "arrCategory => " + category);

            Gson gson = new Gson();
            Type listTypeCategory = new TypeToken<List<SpotCategoryData>>() {
            }.getType();
            mCategoryData = gson.fromJson(category.toString(), listTypeCategory);

            Log.d(TAG, "listTypeCategory => " + listTypeCategory);
            Log.d(TAG, "mCategoryData => " + mCategoryData);

            checkFilterPref();

        } catch (JSONException e) {
            showError("IO_APK_2");
        }
    }

    /**
     * checkFilter(1) sets the overall flag from the category and date flags, and the result is
     * handed back before the screen closes.
     */
    private void applyFilter() {
        checkFilter(1);
        Intent intent = new Intent();
        intent.putExtra("filter", jsonObjectFilter.toString());
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * checkFilter(0) resets the overall flag and all the date state before the JSON is built and
     * returned.
     */
    private void clearFilter() {
        checkFilter(0);
        Intent intent = new Intent();
        intent.putExtra("filter", jsonObjectFilter.toString());
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Builds the result JSON from the current fields. With action 1, mFilter is 1 when either
     * sub-filter is on: a chosen category with no date gives filter 1, filter_category 1 with
     * category_id and category_name, and filter_date 0. Any other action resets mFilter and the
     * date fields first. The keys filter, filter_category and filter_date are always written; the
     * detail keys only when their flag is 1.
     */
    private void checkFilter(Integer action) {
        if (action.equals(1)) {
            if (mFilterCategory.equals(1) || mFilterDate.equals(1)) {
                mFilter = 1;
            } else {
                mFilter = 0;
            }
        } else {
            mFilter = 0;
            mFilterDate = 0;
            mDateOption = 0;
            mStartDate = "";
            mEndDate = "";
        }

        // A new object each call, so keys from an earlier call never remain.
        jsonObjectFilter = new JSONObject();
        try {
            jsonObjectFilter.put("filter", mFilter);

            jsonObjectFilter.put("filter_category", mFilterCategory);
            if (mFilterCategory.equals(1)) {
                jsonObjectFilter.put("category_id", mCategoryChoosen.getLocationCategoryId());
                jsonObjectFilter.put("category_name", mCategoryChoosen.getLocationCategoryName());
            }

            jsonObjectFilter.put("filter_date", mFilterDate);
            if (mFilterDate.equals(1)) {
                jsonObjectFilter.put("date_option", mDateOption);
                jsonObjectFilter.put("start_date", mStartDate);
                jsonObjectFilter.put("end_date", mEndDate);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Log.d(TAG, "checkFilter => " + jsonObjectFilter.toString());
    }

    /**
     * Restores the filter saved in preferences into the fields and labels, using the same keys
     * checkFilter writes. The value "DEFAULT" leaves an empty object, so every local stays at its
     * zero or empty default and nothing changes. Nothing is restored unless the saved filter flag
     * is 1.
     */
    private void checkFilterPref() {
        Log.d(TAG, "checkFilterPref");
        JSONObject jsonObject = new JSONObject();
        String filterMySpotList = mPreferencesHelper.getFilterMySpotList();
        Log.d(TAG, "filterMySpotList => " + filterMySpotList);
        try {
            // A saved string that is not valid JSON throws here and is caught at the end, so
            // nothing is restored.
            if (!filterMySpotList.equals("DEFAULT")) {
                jsonObject = new JSONObject(filterMySpotList);
            }

            Log.d(TAG, "jsonObject => " + jsonObject);

            int filter = 0;
            int filterCategory = 0;
            int categoryId = 0;
            int filterDate = 0;
            int dateOption = 0;
            String strStartDate = "";
            String strEndDate = "";

            if (jsonObject.has("filter")) {
                filter = jsonObject.getInt("filter");
            }

            if (jsonObject.has("filter_category")) {
                filterCategory = jsonObject.getInt("filter_category");
            }

            if (jsonObject.has("category_id")) {
                categoryId = jsonObject.getInt("category_id");
            }

            if (jsonObject.has("filter_date")) {
                filterDate = jsonObject.getInt("filter_date");
            }

            if (jsonObject.has("date_option")) {
                dateOption = jsonObject.getInt("date_option");
            }

            if (jsonObject.has("start_date")) {
                strStartDate = jsonObject.getString("start_date");
            }

            if (jsonObject.has("end_date")) {
                strEndDate = jsonObject.getString("end_date");
            }

            if (filter == 1) {
                if (filterCategory == 1) {
                    // The saved category is restored only if its id matches a loaded category; the
                    // loop does not stop early, so with duplicate ids the last match wins.
                    for (int i = 0; i < mCategoryData.size(); i++) {
                        if (categoryId == mCategoryData.get(i).getLocationCategoryId()) {
                            mFilterCategory = 1;
                            mCategoryChoosen = mCategoryData.get(i);

                            tvCategory.setText(mCategoryChoosen.getLocationCategoryName());
                        }
                    }
                }

                if (filterDate == 1) {
                    isShowLinearLayout(lytDate, true);
                    mFilterDate = 1;
                    mDateOption = dateOption;
                    mStartDate = strStartDate;
                    mEndDate = strEndDate;

                    // The saved yyyy-MM-dd values get a midnight time appended before
                    // Tools.formatDate turns them into dd MMM yyyy for display.
                    String dateStart = Tools.formatDate(strStartDate + " " + "00:00:00", "dd MMM yyyy");
                    String dateEnd = Tools.formatDate(strEndDate + " " + "00:00:00", "dd MMM yyyy");

                    // A single date shows only the start date; a range shows both ends
                    String strDate = dateStart;

                    // Mode 1 shows the single-date label, and any other saved mode shows the range
                    // label and the joined text.
                    if (dateOption == 1) {
                        tvDateOption.setText(getString(R.string.filter_date_option_1));
                    } else {
                        tvDateOption.setText(getString(R.string.filter_date_option_2));

                        strDate = dateStart + " - " + dateEnd;
                    }

                    tvDate.setText(strDate);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Turns the error code into a message through the application instance and shows it. It also
     * closes the progress dialog, so every failure path in getFilterData and
     * showSuccessfulGetFilterData ends the loading state.
     */
    public void showError(String errorCode) {
        AlerterHelper.showError(this, ZalmedorApplication.getInstance().getMessage(errorCode));
        stopProgressDialog(MySpotFilterActivity.this, progressDialog);
    }
}
