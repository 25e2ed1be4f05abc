/*
 * Builds an e-learning filter from three choices (a category, content types and allocations) and
 * hands it back to the calling activity as a JSON string in the "filter" result extra. onCreate
 * runs initData, then initToolbar, then initComponent. initComponent binds the views, wires the
 * clear and apply buttons, and posts the company id to the filter_data/elearning endpoint. When
 * that request succeeds, the category list is parsed with Gson and checkFilterPref replays the
 * filter saved in preferences, so the screen opens with the last choices. The toggle handlers keep
 * the value lists and their 0/1 flags in step, checkFilter turns that shared state into JSON, and
 * the activity then finishes.
 */
package com.zalmedor.io.ui.modules.elearning;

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

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.balysv.materialripple.MaterialRippleLayout;
import com.zalmedor.io.ZalmedorApplication;
import com.zalmedor.io.R;
import com.zalmedor.io.data.local.PreferencesHelper;
import com.zalmedor.io.data.model.DataUser;
import com.zalmedor.io.data.model.ElearningCategoryData;
import com.zalmedor.io.ui.base.BaseActivity;
import com.zalmedor.io.ui.fragment.FragmentDialogElearningCategory;
import com.zalmedor.io.util.AlerterHelper;
import com.zalmedor.io.util.DialogFactory;
import com.zalmedor.io.util.Fin;
import com.zalmedor.io.util.Tools;
import com.google.android.flexbox.FlexboxLayout;
import com.google.android.material.appbar.AppBarLayout;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ElearningFilterActivity extends BaseActivity {
    private static final String TAG = ElearningFilterActivity.class.getSimpleName();

    /**
     * Extras of the launching intent, read once in initData.
     */
    private Bundle mBundle;

    private Toolbar toolbar;
    private ActionBar actionBar;
    private AppBarLayout appBarLayout;

    /**
     * Shown before the filter-data request; both showError and showSuccessfulGetFilterData stop
     * it.
     */
    ProgressDialog progressDialog;
    private PreferencesHelper mPreferencesHelper;
    private DataUser mDataUser;

    /**
     * Null until checkFilter runs; each call replaces it, and clearFilter and applyFilter read it
     * right after to fill the result intent.
     */
    private JSONObject jsonObjectFilter;
    /**
     * Empty until the server response arrives, then replaced as a whole; onFieldClicked uses its
     * size to decide whether the category dialog can open.
     */
    private List<ElearningCategoryData> mCategoryData = new ArrayList<>();
    /**
     * Set together with mFilterCategory = 1, by the dialog callback or by restoring preferences,
     * so checkFilter only reads it when that flag is 1.
     */
    private ElearningCategoryData mCategoryChoosen;

    /**
     * Null until showDialogCategory first runs; dismissFragment returns false while it is null.
     */
    private FragmentManager fragmentManager;
    private FragmentTransaction transaction;

    private TextView tvCategory;
    /**
     * The flags are 0 or 1, stored as Integer and compared with equals(1). mFilter becomes 1 on
     * apply when at least one of the three sub-flags is 1.
     */
    private Integer mFilter = 0;
    private Integer mFilterCategory = 0;
    private Integer mFilterContentType = 0;
    /**
     * Holds 1 and/or 2 for the two content-type buttons; checkBtn keeps out duplicates.
     * mAllocation below follows the same rule for the allocation buttons.
     */
    private List<Integer> mContentType = new ArrayList<>();
    private Integer mFilterAllocation = 0;
    private List<Integer> mAllocation = new ArrayList<>();

    private MaterialRippleLayout btnClearFilter, btnApplyFilter;
    private FlexboxLayout fblContentType, fblAllocation;

    final int permissionRequestCode = 1;
    /**
     * Checked as a group in onCreate; if any one is missing, the whole array is requested at once.
     */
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
        activityComponent().inject(this);
        setContentView(R.layout.activity_elearning_filter);
        // The permission request is asynchronous, so the setup below runs without waiting for the
        // user's answer.
        if (!hasPermissions(this, permissions)) {
            ActivityCompat.requestPermissions(this, permissions, permissionRequestCode);
        }

        // Order matters: getFilterData (reached through initComponent) reads mDataUser, and
        // checkFilterPref reads mPreferencesHelper, both set by initData.
        initData();
        initToolbar();
        initComponent();
    }

    private void initData() {
        // Any exception is only printed, leaving the fields null for the methods that read them
        // later.
        try {
            mPreferencesHelper = new PreferencesHelper(getApplicationContext());
            mDataUser = Fin.getDataUser(mPreferencesHelper);
            mBundle = getIntent().getExtras();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initToolbar() {
        // Only the local variable is set here; the toolbar field is not assigned.
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setBackgroundColor(getResources().getColor(R.color.indigo_400));
        setSupportActionBar(toolbar);
        actionBar = getSupportActionBar();
        // The up arrow arrives in onOptionsItemSelected as android.R.id.home.
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setTitle(getString(R.string.elearning_filter_title));

        Tools.setSystemBarColor(this, R.color.indigo_500);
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
     * Resets the top flag, content type and allocation before building the JSON. The category flag
     * and chosen category are not touched here, so a chosen category is still written out.
     */
    private void clearFilter() {
        checkFilter(0);
        Intent intent = new Intent();
        intent.putExtra("filter", jsonObjectFilter.toString());
        // Clear and apply both return RESULT_OK; the caller tells them apart by the "filter" value
        // inside the JSON.
        setResult(RESULT_OK, intent);
        finish();
    }

    private void applyFilter() {
        checkFilter(1);
        Intent intent = new Intent();
        intent.putExtra("filter", jsonObjectFilter.toString());
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * An id of 1 means apply; any other value clears. Example: category chosen, content type [2],
     * no allocation, applied, gives filter 1, filter_category 1 with category_id and
     * category_name, filter_content_type 1 with content_type [2], and filter_allocation 0 with no
     * allocation key.
     */
    private void checkFilter(Integer id) {
        if (id.equals(1)) {
            if (mFilterCategory.equals(1) || mFilterContentType.equals(1) || mFilterAllocation.equals(1)) {
                mFilter = 1;
            } else {
                mFilter = 0;
            }
        } else {
            mFilter = 0;
            mFilterContentType = 0;
            mContentType = new ArrayList<>();
            mFilterAllocation = 0;
            mAllocation = new ArrayList<>();
        }

        // A fresh object on each call, so no keys from an earlier call can remain.
        jsonObjectFilter = new JSONObject();
        try {
            jsonObjectFilter.put("filter", mFilter);
            jsonObjectFilter.put("filter_category", mFilterCategory);
            // The detail keys are written only when their flag is 1; the flag keys themselves are
            // always written.
            if (mFilterCategory.equals(1)) {
                jsonObjectFilter.put("category_id", mCategoryChoosen.getElearningCategoryId());
                jsonObjectFilter.put("category_name", mCategoryChoosen.getElearningCategoryName());
            }
            jsonObjectFilter.put("filter_content_type", mFilterContentType);
            if (mFilterContentType.equals(1)) {
                jsonObjectFilter.put("content_type", mContentType);
            }
            jsonObjectFilter.put("filter_allocation", mFilterAllocation);
            if (mFilterAllocation.equals(1)) {
                jsonObjectFilter.put("allocation", mAllocation);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.d(TAG, "checkFilter => " + jsonObjectFilter.toString());
    }

    /**
     * Returns false when no dialog was ever shown or the manager holds no fragments. Otherwise it
     * pops every back stack entry and detaches the first listed fragment with the dialog
     * animation.
     */
    private boolean dismissFragment() {
        if (fragmentManager == null)
            return false;
        List<Fragment> fragments = fragmentManager.getFragments();
        if (fragments == null || fragments.size() == 0) {
            return false;
        } else {
            // popBackStack is asynchronous, so the count does not drop during the loop, and the
            // loop makes one pop request per entry.
            for (int i = 0; i < fragmentManager.getBackStackEntryCount(); i++) {
                fragmentManager.popBackStack();
            }
            transaction = fragmentManager.beginTransaction();
            transaction.setCustomAnimations(R.anim.anim_dialog_in, R.anim.anim_dialog_out);
            transaction.detach(fragments.get(0)).commit();
            return true;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Acts like the back button. The activity finishes without setResult, so the caller
            // receives RESULT_CANCELED.
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The caller receives the result in onActivityResult under requestCode; source is passed along
     * as an intent extra.
     */
    public static void navigate(Activity activity, int requestCode, int source) {
        Intent intent = new Intent(activity, ElearningFilterActivity.class);
        intent.putExtra("source", source);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Only the category row is handled. A warning is shown while the category list is empty,
     * whether the response has not arrived yet or came back with no categories.
     */
    public void onFieldClicked(View v) {
        if (v.getId() == R.id.lyt_category) {
            if (mCategoryData.size() > 0) {
                showDialogCategory();
            } else {
                AlerterHelper.showWarning(this, getString(R.string.choose_empty_data));
            }
        }
    }

    /**
     * Adds the category dialog fragment over android.R.id.content and puts it on the back stack,
     * so back removes it.
     */
    public void showDialogCategory() {
        fragmentManager = getSupportFragmentManager();
        FragmentDialogElearningCategory fragmentDialogElearningCategory = new FragmentDialogElearningCategory();
        // This request code must match the 100 checked in sendResult below, or the choice is
        // ignored.
        fragmentDialogElearningCategory.setRequestCode(100);
        fragmentDialogElearningCategory.setData(mCategoryData);
        transaction = fragmentManager.beginTransaction();
        transaction.setCustomAnimations(R.anim.anim_dialog_in, R.anim.anim_dialog_out);
        transaction.add(android.R.id.content, fragmentDialogElearningCategory).addToBackStack(null).commit();

        fragmentDialogElearningCategory.setOnCallbackResult(new FragmentDialogElearningCategory.CallbackResult() {
            @Override
            public void sendResult(int requestCode, ElearningCategoryData elearningCategoryData) {
                // A choice sets the flag, the chosen item and the visible label together, which
                // keeps mCategoryChoosen non-null whenever the flag is 1.
                if (requestCode == 100) {
                    mFilterCategory = 1;
                    mCategoryChoosen = elearningCategoryData;
                    tvCategory.setText(mCategoryChoosen.getElearningCategoryName());
                }
            }
        });
        fragmentDialogElearningCategory.setOnCallbackDismiss(new FragmentDialogElearningCategory.CallbackDismiss() {
            @Override
            public void dismiss() {
                // The fragment's dismiss callback hands closing over to dismissFragment.
                dismissFragment();
            }
        });
    }

    /**
     * Reapplies the saved filter, in the same JSON shape checkFilter writes. Example: saved
     * {"filter":1,"filter_content_type":1,"content_type":[1]} sets mFilterContentType to 1, adds 1
     * to mContentType, then clicks btn_content_type_1.
     */
    private void checkFilterPref() {
        Log.d(TAG, "checkFilterPref");

        JSONObject jsonObject = new JSONObject();

        String listFilter = mPreferencesHelper.getFilterElearningList();
        Log.d(TAG, "filterElearningList => " + listFilter);

        try {
            // "DEFAULT" marks that nothing is saved. The object then stays empty, every value
            // stays 0 and nothing is restored.
            if (!listFilter.equals("DEFAULT")) {
                jsonObject = new JSONObject(listFilter);
            }

            Log.d(TAG, "jsonObject => " + jsonObject);
            int filter = 0;
            int filter_category = 0;
            int category_id = 0;
            int filter_content_type = 0;
            int filter_allocation = 0;

            // A missing key keeps its default of 0, which counts as "not filtered".
            if (jsonObject.has("filter")) filter = jsonObject.getInt("filter");
            if (jsonObject.has("filter_category")) filter_category = jsonObject.getInt("filter_category");
            if (jsonObject.has("category_id")) category_id = jsonObject.getInt("category_id");
            if (jsonObject.has("filter_content_type")) filter_content_type = jsonObject.getInt("filter_content_type");
            if (jsonObject.has("filter_allocation")) filter_allocation = jsonObject.getInt("filter_allocation");


            // Nothing is restored unless the saved top flag is 1.
            if (filter == 1) {
                if (filter_category == 1) {
                    // A category is restored only if its id exists in the freshly loaded list,
                    // which is why this method runs after the server response. The loop does not
                    // break, so the last match wins.
                    for (int i = 0; i < mCategoryData.size(); i++) {
                        if (category_id == mCategoryData.get(i).getElearningCategoryId()) {
                            mFilterCategory = 1;
                            mCategoryChoosen = mCategoryData.get(i);
                            tvCategory.setText(mCategoryChoosen.getElearningCategoryName());
                        }
                    }
                }

                if (filter_content_type == 1) {
                    mFilterContentType = 1;
                    // getString returns the array's JSON text, which is parsed back into a
                    // JSONArray.
                    JSONArray jsonArray = new JSONArray(jsonObject.getString("content_type"));
                    for (int i = 0; i < jsonArray.length(); i++) {
                        int dataFilter = jsonArray.getInt(i);
                        // The value is added before the click. A click handler that adds through
                        // checkBtn will therefore not add it twice.
                        mContentType.add(dataFilter);
                        for (int x = 0; x < fblContentType.getChildCount(); x++) {
                            if (fblContentType.getChildAt(x).getId() == R.id.btn_content_type_1) {
                                if (dataFilter == 1) {
                                    Button btn = (Button) findViewById(fblContentType.getChildAt(x).getId());
                                    // callOnClick fires the button's click handling as if it were
                                    // tapped, so its selected state and text color change with it.
                                    btn.callOnClick();
                                }
                            }
                            if (fblContentType.getChildAt(x).getId() == R.id.btn_content_type_2) {
                                if (dataFilter == 2) {
                                    Button btn = (Button) findViewById(fblContentType.getChildAt(x).getId());
                                    btn.callOnClick();
                                }
                            }
                        }
                    }
                }

                if (filter_allocation == 1) {
                    mFilterAllocation = 1;
                    // Same replay as content types, for allocation values 1 and 2 and their
                    // buttons.
                    JSONArray jsonArray = new JSONArray(jsonObject.getString("allocation"));
                    for (int i = 0; i < jsonArray.length(); i++) {
                        int dataFilter = jsonArray.getInt(i);
                        mAllocation.add(dataFilter);
                        for (int x = 0; x < fblAllocation.getChildCount(); x++) {
                            if (fblAllocation.getChildAt(x).getId() == R.id.btn_allocation_1) {
                                if (dataFilter == 1) {
                                    Button btn = (Button) findViewById(fblAllocation.getChildAt(x).getId());
                                    btn.callOnClick();
                                }
                            }
                            if (fblAllocation.getChildAt(x).getId() == R.id.btn_allocation_2) {
                                if (dataFilter == 2) {
                                    Button btn = (Button) findViewById(fblAllocation.getChildAt(x).getId());
                                    btn.callOnClick();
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

    //search and filter
    private void initComponent() {
        // The views are bound before setupAction and getFilterData, since both use them.
        DialogFactory dialogFactory = new DialogFactory();
        this.progressDialog = dialogFactory.createProgressDialog(this, getString(R.string.loading));
        tvCategory = findViewById(R.id.tv_category);
        btnClearFilter = findViewById(R.id.btn_clear_filter);
        btnApplyFilter = findViewById(R.id.btn_apply_filter);
        fblContentType = findViewById(R.id.fbl_content_type);
        fblAllocation = findViewById(R.id.fbl_allocation);
        setupAction();
        getFilterData();
    }

    /**
     * The body is a JSON object holding only company_id, passed through Fin.encodeData and sent as
     * a raw string body. The "elearningFilter" tag lets the networking library cancel the request
     * by tag.
     */
    private void getFilterData() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("company_id", mDataUser.getDataCompany().getCompanyId());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Log.d(TAG, "data original getFilterData => " + jsonObject.toString());
        String data = Fin.encodeData(jsonObject.toString());
        // Only the length of the encoded body is logged.
        Log.d(TAG, "data encoded getFilterData => length " + data.length());

        showProgressDialog(progressDialog);
        AndroidNetworking.post(Fin.ENDPOINT_API + "filter_data/elearning")
                .addStringBody(data)
                .setTag("elearningFilter")
                .setPriority(Priority.HIGH)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d(TAG, "response => " + response.toString());
                        try {
                            // A false success flag shows the server's error_code. A missing key
                            // throws JSONException and falls to the "IO_APK_2" message.
                            Boolean success = response.getBoolean("success");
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
                        // A transport or HTTP failure shows the "IO_APK_1" message and logs the
                        // raw response.
                        showError("IO_APK_1");
                        Log.d(TAG, "response error => " + error.getResponse());
                    }
                });
    }

    /**
     * Maps the code to text through the application instance, shows it as an alert and stops the
     * progress dialog; the activity stays open.
     */
    public void showError(String responseCode) {
        String message = ZalmedorApplication.getInstance().getMessage(responseCode);
        AlerterHelper.showError(this, message);
        stopProgressDialog(this, progressDialog);
    }

    public void showSuccessfulGetFilterData(JSONObject jsonObject) {
        // The dialog is stopped first, so it closes even if parsing fails and showError runs.
        stopProgressDialog(this, progressDialog);
        try {
            JSONObject jsonObjectData = jsonObject.getJSONObject("data");
            JSONArray arrCategory = jsonObjectData.getJSONArray("category");

            Log.d(TAG, "showSuccessfulGetFilterData => " + jsonObjectData);
            Log.d(TAG, "arrCategory => " + arrCategory);

            Gson gson = new Gson();
            // A TypeToken is needed so Gson knows the list's element type, which the generic List
            // alone does not keep at runtime.
            Type listTypeCategory = new TypeToken<List<ElearningCategoryData>>() {}.getType();
            mCategoryData = gson.fromJson(arrCategory.toString(), listTypeCategory);

            Log.d(TAG, "listTypeCategory => " + listTypeCategory);
            Log.d(TAG, "mCategoryData => " + mCategoryData);

            // Restoring has to wait for the categories, so saved category ids can be matched
            // against them.
            checkFilterPref();
        } catch (JSONException e) {
            showError("IO_APK_2");
        }
    }

    /**
     * Reads the button's selected state before flipping it. A selected button turns grey and loses
     * its value; an unselected one turns white and gains it. Example: tapping 1 gives [1] with
     * flag 1, tapping 2 gives [1, 2], tapping 1 again gives [2], and tapping 2 gives [] with flag
     * 0.
     */
    public void btToggleClickAllocation(View view) {
        if (view instanceof Button) {
            Button btn = (Button) view;
            if (btn.isSelected()) {
                btn.setTextColor(getResources().getColor(R.color.grey_60));
                Log.d(TAG, "isNotSelected");
                if (btn.getId() == R.id.btn_allocation_1) {
                    Log.d(TAG, "clicked btn_allocation_1");
                    uncheckBtn(mAllocation, 1);
                } else if (btn.getId() == R.id.btn_allocation_2) {
                    Log.d(TAG, "clicked btn_allocation_2");
                    uncheckBtn(mAllocation, 2);
                }
            } else {
                btn.setTextColor(Color.WHITE);
                Log.d(TAG, "isSelected");
                if (btn.getId() == R.id.btn_allocation_1) {
                    Log.d(TAG, "clicked btn_allocation_1");
                    checkBtn(mAllocation, 1);
                } else if (btn.getId() == R.id.btn_allocation_2) {
                    Log.d(TAG, "clicked btn_allocation_2");
                    checkBtn(mAllocation, 2);
                }
            }
            // Flipped after the branch, because the branch relies on the old state.
            btn.setSelected(!btn.isSelected());

            // The flag comes from the list size, so it always matches whether any value is chosen.
            if (mAllocation.size() > 0) {
                mFilterAllocation = 1;
            } else {
                mFilterAllocation = 0;
            }

            Log.d(TAG, "mFilterAllocation => " + mFilterAllocation);
            Log.d(TAG, "mAllocation => " + mAllocation.toString());
        }
    }

    /**
     * Same toggle rules as allocation, applied to the content-type buttons and mContentType.
     */
    public void btToggleClickContentType(View view) {
        if (view instanceof Button) {
            Button btn = (Button) view;
            if (btn.isSelected()) {
                btn.setTextColor(getResources().getColor(R.color.grey_60));
                Log.d(TAG, "isNotSelected");
                if (btn.getId() == R.id.btn_content_type_1) {
                    Log.d(TAG, "clicked btn_content_type_1");
                    uncheckBtn(mContentType, 1);
                } else if (btn.getId() == R.id.btn_content_type_2) {
                    Log.d(TAG, "clicked btn_content_type_2");
                    uncheckBtn(mContentType, 2);
                }
            } else {
                btn.setTextColor(Color.WHITE);
                Log.d(TAG, "isSelected");
                if (btn.getId() == R.id.btn_content_type_1) {
                    Log.d(TAG, "clicked btn_content_type_1");
                    checkBtn(mContentType, 1);
                } else if (btn.getId() == R.id.btn_content_type_2) {
                    Log.d(TAG, "clicked btn_content_type_2");
                    checkBtn(mContentType, 2);
                }
            }
            btn.setSelected(!btn.isSelected());

            if (mContentType.size() > 0) {
                mFilterContentType = 1;
            } else {
                mFilterContentType = 0;
            }

            Log.d(TAG, "mFilterContentType => " + mFilterContentType);
            Log.d(TAG, "mContentType => " + mContentType.toString());
        }
    }

    /**
     * Adds only when the value is absent, so the list never holds duplicates.
     */
    public void checkBtn(List<Integer> listDataIntToUpdate, Integer date) {
        if (!listDataIntToUpdate.contains(date)) listDataIntToUpdate.add(date);
    }

    public void uncheckBtn(List<Integer> listDataIntToUpdate, Integer date) {
        for (int i = 0; i < listDataIntToUpdate.size(); i++) {
            if (listDataIntToUpdate.get(i).equals(date)) {
                // i is an int, so this calls remove(int) and removes by index, not by value.
                listDataIntToUpdate.remove(i);
            }
        }
    }

    public boolean hasPermissions(Context context, String... permissions) {
        // Below Android M, or with a null context or array, the method reports true without
        // checking, because runtime grants do not apply there. Otherwise it returns false at the
        // first permission not granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && context != null && permissions != null) {
            for (String permission : permissions) {
                if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }
}
