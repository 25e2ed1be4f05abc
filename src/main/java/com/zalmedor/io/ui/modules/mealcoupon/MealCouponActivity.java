/*
 * Drives a meal-coupon screen through a chain of POST calls whose JSON replies decide which
 * layouts show. Launched with req 1 and a merchant JSON, it runs processCheck; the Yes button runs
 * processConfirmationCoupon, and completing the slider runs processActivatedCoupon. Launched with
 * any other req, it runs getListCoupon and shows the first coupon returned. Every request shares
 * one progress dialog and one error path, and mDataCoupon holds the latest coupon object for the
 * activation call. A CountDownTimer shows the minutes left on a coupon and closes the screen when
 * they run out.
 */
package com.zalmedor.io.ui.modules.mealcoupon;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.balysv.materialripple.MaterialRippleLayout;
import com.zalmedor.io.ZalmedorApplication;
import com.zalmedor.io.R;
import com.zalmedor.io.data.local.PreferencesHelper;
import com.zalmedor.io.data.model.DataUser;
import com.zalmedor.io.ui.base.BaseActivity;
import com.zalmedor.io.util.AlerterHelper;
import com.zalmedor.io.util.CircleTransform;
import com.zalmedor.io.util.DialogFactory;
import com.zalmedor.io.util.Fin;
import com.zalmedor.io.util.PicassoTrustAll;
import com.zalmedor.io.util.Tools;
import com.zalmedor.io.util.UnsafeOkHttpClient;
import com.mikhaellopez.circularimageview.CircularImageView;
import com.ncorti.slidetoact.SlideToActView;

import org.joda.time.DateTime;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each request follows the same pattern. It builds a JSON payload, passes it through
 * Fin.encodeData and posts the result as a string body. A reply with success true goes to a
 * showSuccessful* handler, while any other reply goes to showError.
 */
public class MealCouponActivity extends BaseActivity {

    private static final String TAG = MealCouponActivity.class.getSimpleName();

    private Bundle mBundle;

    private ActionBar actionBar;

    /**
     * Loaded from preferences in initData and read for company id and employee pin in every
     * request payload.
     */
    private DataUser mDataUser;
    /**
     * mDataMerchant is parsed from the launch extra only when mReq is 1. mDataCoupon is replaced
     * by each check, confirmation, activation or list reply and is read by processActivatedCoupon,
     * so activation needs one of those replies to have arrived first.
     */
    private JSONObject mDataCoupon, mDataMerchant;

    /**
     * Request code from the launch intent. 1 selects the single-merchant flow, and any other
     * value, including the default 0 when the extra is absent, selects the coupon list.
     */
    private int mReq;

    private PreferencesHelper mPreferencesHelper;

    /**
     * Stays null until startTimer first runs, which is why cancelTimer checks for null.
     */
    private CountDownTimer countDownTimer = null;
    ProgressDialog progressDialog;

    private LinearLayout lytConfirmationCoupon,
            lytDetailCoupon,
            lytSwipeCoupon,
            lytActivatedCoupon,
            lytCountdownCoupon,
            lytNoData,
            lytNoInternet;

    private CardView cvCoupon;
    private CircularImageView imgMerchant;

    private TextView tvMerchantName,
            tvDescription,
            tvCouponDate,
            tvDetail,
            tvHour,
            tvMinute,
            tvSecond,
            tvCouponExpired,
            tvClock;

    private SlideToActView btnSwipe;
    private MaterialRippleLayout btnConfirmationNo, btnConfirmationYes;

    /**
     * Requested in onCreate only when hasPermissions reports at least one entry not granted. No
     * result callback is overridden, so the screen continues whether or not the user grants them.
     */
    final int permissionRequestCode = 1;
    final String[] permissions = new String[]{
            android.Manifest.permission.INTERNET,
            android.Manifest.permission.ACCESS_NETWORK_STATE,
            android.Manifest.permission.ACCESS_WIFI_STATE,
            android.Manifest.permission.CHANGE_WIFI_STATE,
            android.Manifest.permission.VIBRATE,
            android.Manifest.permission.RECEIVE_BOOT_COMPLETED,
            android.Manifest.permission.READ_PHONE_STATE,
            android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
            android.Manifest.permission.WAKE_LOCK,
            Manifest.permission.CAMERA,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.RECORD_AUDIO,
    };

    /**
     * Returns false at the first permission not granted. Below API 23, or when context or
     * permissions is null, the loop is skipped and the result is true. INTERNET and the other
     * install-time permissions are granted at install, so only the runtime ones such as CAMERA or
     * location can make this false.
     */
    public static boolean hasPermissions(Context context, String... permissions) {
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
     * The same req value is sent both as the "req" extra, which initData reads to pick the flow,
     * and as the startActivityForResult request code. The data string must be merchant JSON when
     * req is 1.
     */
    public static void navigate(Activity screen, String data, int req) {
        Intent intent = new Intent(screen, MealCouponActivity.class);
        intent.putExtra("data", data);
        intent.putExtra("req", req);
        screen.startActivityForResult(intent, req);
    }

    public void cancelTimer() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    /**
     * Used on the non-merchant path: sends the company id and employee pin and hands a successful
     * reply to showSuccessfulListCoupon.
     */
    public void getListCoupon() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("company_id", mDataUser.getDataCompany().getCompanyId());
            jsonObject.put("emp_pin", mDataUser.getDataEmp().getEmpPin());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Log.d(TAG, "data original => " + jsonObject.length() + " fields");
        String encodeData = Fin.encodeData(jsonObject.toString());
        Log.d(TAG, "data encoded => length " + encodeData.length());

        showProgressDialog();
        final String ENDPOINT = Fin.ENDPOINT_API + "meal_coupon/list";
        AndroidNetworking.post(ENDPOINT)
                .addStringBody(encodeData)
                .setOkHttpClient(UnsafeOkHttpClient.getUnsafeOkHttpClient())
                .setTag("couponList").setPriority(Priority.HIGH)
                .build().getAsJSONObject(new JSONObjectRequestListener() {
            @Override
            public void onResponse(JSONObject response) {
                Log.d(TAG, "response => " + response.toString());
                // A reply missing "success" or "error_code" raises JSONException, which is
                // reported as IO_APK_2. A transport failure goes to onError and is reported as
                // IO_APK_1.
                try {
                    if (Boolean.valueOf(response.getBoolean("success"))) {
                        showSuccessfulListCoupon(response);
                    } else {
                        String err = response.getString("error_code");
                        showError(err);
                    }
                } catch (JSONException ignored) {
                    showError("IO_APK_2");
                }
            }

            @Override
            public void onError(ANError anError) {
                showError("IO_APK_1");
                Log.d(TAG, "response error => " + anError.getResponse());
            }
        });
    }

    /**
     * Needs initData to have run first, because the branch at the end reads mReq and the request
     * methods read mDataUser and mDataMerchant.
     */
    public void initComponent(Bundle savedInstanceState) {
        DialogFactory dialogFactory = new DialogFactory();
        // Created before any request starts, so the null check in showProgressDialog only matters
        // if this factory returns null.
        progressDialog = dialogFactory.createProgressDialog(MealCouponActivity.this, getString(R.string.loading));

        lytConfirmationCoupon = findViewById(R.id.lyt_confirmation_coupon);
        lytDetailCoupon = findViewById(R.id.lyt_detail_coupon);
        lytSwipeCoupon = findViewById(R.id.lyt_swipe_coupon);
        lytActivatedCoupon = findViewById(R.id.lyt_actived_coupon);
        lytCountdownCoupon = findViewById(R.id.lyt_countdown_coupon);
        lytNoData = findViewById(R.id.lyt_no_data);
        lytNoInternet = findViewById(R.id.lyt_no_internet);

        cvCoupon = findViewById(R.id.cv_coupon);

        imgMerchant = findViewById(R.id.img_merchant);
        tvMerchantName = findViewById(R.id.tv_merchant_name);
        tvDescription = findViewById(R.id.tv_description);
        tvCouponDate = findViewById(R.id.tv_coupon_date);
        tvDetail = findViewById(R.id.tv_detail);
        tvHour = findViewById(R.id.tv_hour);
        tvMinute = findViewById(R.id.tv_minute);
        tvSecond = findViewById(R.id.tv_second);
        tvCouponExpired = findViewById(R.id.tv_coupon_expired);
        tvClock = findViewById(R.id.tv_clock);

        btnConfirmationNo = findViewById(R.id.btn_confirmation_no);
        btnConfirmationYes = findViewById(R.id.btn_confirmation_yes);
        btnSwipe = findViewById(R.id.btn_swipe);

        btnConfirmationNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        btnConfirmationYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                processConfirmationCoupon();
            }
        });

        // Fires only after the user drags the slider to its end, and it is the only trigger for
        // the activation request.
        btnSwipe.setOnSlideCompleteListener(new SlideToActView.OnSlideCompleteListener() {
            @Override
            public void onSlideComplete(@NonNull SlideToActView slideToActView) {
                processActivatedCoupon();
            }
        });

        // Merchant flow: the confirmation layout stays visible so the user can accept or decline,
        // while the detail, swipe and activated sections wait for the confirmation reply.
        if (mReq == 1) {
            setLytVisible(lytDetailCoupon, false);
            setLytVisible(lytSwipeCoupon, false);
            setLytVisible(lytActivatedCoupon, false);
            setTextViewVisible(tvCouponExpired, false);
            setTextViewVisible(tvClock, false);

            processCheck();
        } else {
            setLytVisible(lytNoData, true);
            setCardViewVisible(cvCoupon, false);
            setLytVisible(lytConfirmationCoupon, false);
            setLytVisible(lytDetailCoupon, false);
            setLytVisible(lytSwipeCoupon, false);
            setLytVisible(lytActivatedCoupon, false);
            setTextViewVisible(tvCouponExpired, false);
            setTextViewVisible(tvClock, false);

            getListCoupon();
        }
    }

    /**
     * A missing extras bundle makes getInt throw NullPointerException. The inner catch handles
     * only JSONException, so that error reaches the outer catch, which logs the user out locally.
     * A malformed merchant string is only printed and leaves mDataMerchant null.
     */
    public void initData() {
        try {
            mPreferencesHelper = new PreferencesHelper(this.getApplicationContext());
            mDataUser = Fin.getDataUser(mPreferencesHelper);

            mBundle = getIntent().getExtras();
            try {
                mReq = mBundle.getInt("req", 0);
                Log.d(TAG, "mReq => " + mReq);

                if (mReq == 1) {
                    mDataMerchant = new JSONObject(mBundle.getString("data"));
                    Log.d(TAG, "mData => " + mDataMerchant);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
            baseAutoLogoutLocal(mPreferencesHelper);
        }
    }

    public void initToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setTitle(getString(R.string.menu_meal_coupon));

        // Called after the action bar is set up.
        Tools.systemBarLolipop(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activityComponent().inject(this);
        setContentView(R.layout.activity_meal_coupon);

        // The request is asynchronous, so initialisation and the first network call go ahead right
        // away without waiting for the user's answer.
        if (!hasPermissions(this, permissions)) {
            ActivityCompat.requestPermissions(this, permissions, permissionRequestCode);
        }

        // Order matters: initData fills mReq, mDataUser and mDataMerchant, and initComponent reads
        // them to choose the flow and start a request.
        initData();
        initToolbar();
        initComponent(savedInstanceState);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_activity_meal_coupon, menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        // Stops the countdown so its callbacks no longer update views or call finish after the
        // activity is destroyed. The dialog is dismissed for the same reason.
        cancelTimer();
        stopProgressDialog();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case R.id.action_info:
                openAboutMenu();
                return true;
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    public void openAboutMenu() {
        ZalmedorApplication.showDialogAboutMenu(this, getString(R.string.menu_meal_coupon), TAG);
    }

    /**
     * Sends merchant_id and created_at taken from mDataCoupon, so it relies on an earlier check,
     * confirmation or list reply having set that object. If a key is missing, the exception is
     * only printed and the request goes out without that field.
     */
    public void processActivatedCoupon() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("merchant_id", mDataCoupon.getString("merchant_id"));
            jsonObject.put("emp_pin", mDataUser.getDataEmp().getEmpPin());
            jsonObject.put("created_at", mDataCoupon.getString("created_at"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Log.d(TAG, "data original => " + jsonObject.length() + " fields");
        String encodeData = Fin.encodeData(jsonObject.toString());
        Log.d(TAG, "data encoded => length " + encodeData.length());

        showProgressDialog();
        final String ENDPOINT = Fin.ENDPOINT_API + "meal_coupon/activated";
        AndroidNetworking.post(ENDPOINT)
                .addStringBody(encodeData)
                .setOkHttpClient(UnsafeOkHttpClient.getUnsafeOkHttpClient())
                .setTag("couponActivated").setPriority(Priority.HIGH)
                .build().getAsJSONObject(new JSONObjectRequestListener() {
            @Override
            public void onResponse(JSONObject response) {
                Log.d(TAG, "response => " + response.toString());
                try {
                    if (Boolean.valueOf(response.getBoolean("success"))) {
                        showSuccessfulActivatedCoupon(response);
                    } else {
                        String err = response.getString("error_code");
                        showError(err);
                    }
                } catch (JSONException ignored) {
                    showError("IO_APK_2");
                }
            }

            @Override
            public void onError(ANError anError) {
                showError("IO_APK_1");
                Log.d(TAG, "response error => " + anError.getResponse());
            }
        });
    }

    /**
     * Sends only the company id and the merchant_id from the launch extra. The reply fills the
     * merchant name, description and photo shown above the confirmation buttons.
     */
    public void processCheck() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("company_id", mDataUser.getDataCompany().getCompanyId());
            jsonObject.put("merchant_id", mDataMerchant.getString("merchant_id"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Log.d(TAG, "data original => " + jsonObject.toString());
        String encodeData = Fin.encodeData(jsonObject.toString());
        Log.d(TAG, "data encoded => length " + encodeData.length());

        showProgressDialog();
        final String ENDPOINT = Fin.ENDPOINT_API + "meal_coupon/check";
        AndroidNetworking.post(ENDPOINT)
                .addStringBody(encodeData)
                .setOkHttpClient(UnsafeOkHttpClient.getUnsafeOkHttpClient())
                .setTag("couponCheck").setPriority(Priority.HIGH)
                .build().getAsJSONObject(new JSONObjectRequestListener() {
            @Override
            public void onResponse(JSONObject response) {
                Log.d(TAG, "response => " + response.toString());
                try {
                    if (Boolean.valueOf(response.getBoolean("success"))) {
                        showSuccessfulCheck(response);
                    } else {
                        String err = response.getString("error_code");
                        showError(err);
                    }
                } catch (JSONException ignored) {
                    showError("IO_APK_2");
                }
            }

            @Override
            public void onError(ANError anError) {
                showError("IO_APK_1");
                Log.d(TAG, "response error => " + anError.getResponse());
            }
        });
    }

    /**
     * A successful reply moves the screen from the confirmation layout to the coupon detail with
     * the swipe slider.
     */
    public void processConfirmationCoupon() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("company_id", mDataUser.getDataCompany().getCompanyId());
            jsonObject.put("merchant_id", mDataMerchant.getString("merchant_id"));
            jsonObject.put("emp_pin", mDataUser.getDataEmp().getEmpPin());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Log.d(TAG, "data original => " + jsonObject.length() + " fields");
        String encodeData = Fin.encodeData(jsonObject.toString());
        Log.d(TAG, "data encoded => length " + encodeData.length());

        showProgressDialog();
        final String ENDPOINT = Fin.ENDPOINT_API + "meal_coupon/confirmation";
        AndroidNetworking.post(ENDPOINT)
                .addStringBody(encodeData)
                .setOkHttpClient(UnsafeOkHttpClient.getUnsafeOkHttpClient())
                .setTag("couponConfirmation").setPriority(Priority.HIGH)
                .build().getAsJSONObject(new JSONObjectRequestListener() {
            @Override
            public void onResponse(JSONObject response) {
                Log.d(TAG, "response => " + response.toString());
                try {
                    if (Boolean.valueOf(response.getBoolean("success"))) {
                        showSuccessfulConfirmationCoupon(response);
                    } else {
                        String err = response.getString("error_code");
                        // This error code carries a minimum and maximum interval that are
                        // formatted into a string resource, so it skips the generic showError
                        // lookup and dismisses the dialog itself.
                        if (err.equals("IO_SER_MC_2")) {
                            Integer minInterval = response.getInt("min_interval");
                            Integer maxInterval = response.getInt("max_interval");
                            String msg = getString(R.string.IO_SER_MC_2, minInterval, maxInterval);
                            AlerterHelper.showError(MealCouponActivity.this, msg);
                            stopProgressDialog();
                        } else {
                            showError(err);
                        }

                    }
                } catch (JSONException ignored) {
                    showError("IO_APK_2");
                }
            }

            @Override
            public void onError(ANError anError) {
                showError("IO_APK_1");
                Log.d(TAG, "response error => " + anError.getResponse());
            }
        });
    }

    /**
     * These three helpers map true to VISIBLE and false to GONE. GONE also removes the view from
     * layout, unlike INVISIBLE.
     */
    public void setCardViewVisible(CardView c, boolean b) {
        c.setVisibility(b ? View.VISIBLE : View.GONE);
    }

    public void setLytVisible(LinearLayout lyt, boolean b) {
        lyt.setVisibility(b ? View.VISIBLE : View.GONE);
    }

    public void setTextViewVisible(TextView t, boolean b) {
        t.setVisibility(b ? View.VISIBLE : View.GONE);
    }

    /**
     * Turns an error code into a message through the application's getMessage lookup, shows it as
     * an alert, then dismisses the progress dialog. Every failure path of the four requests ends
     * here, except the interval error.
     */
    public void showError(String err) {
        AlerterHelper.showError(this, ZalmedorApplication.getInstance().getMessage(err));
        stopProgressDialog();
    }

    public void showProgressDialog() {
        if (progressDialog != null) {
            progressDialog.show();
        }
    }

    /**
     * Swaps the slider for the activated section and replaces mDataCoupon with the reply's data. A
     * countdown of 0 shows the expired label. Any other value restarts the timer, and cancelTimer
     * runs first so an earlier timer does not keep ticking alongside it.
     */
    public void showSuccessfulActivatedCoupon(JSONObject response) {
        stopProgressDialog();
        setLytVisible(lytSwipeCoupon, false);
        setLytVisible(lytActivatedCoupon, true);
        try {
            mDataCoupon = response.getJSONObject("data");

            Integer countdown = mDataCoupon.getInt("countdown");

            tvDetail.setText(getString(R.string.coupon_used));

            if (countdown.equals(0)) {
                setLytVisible(lytCountdownCoupon, false);
                setTextViewVisible(tvCouponExpired, true);
            } else {
                cancelTimer();
                startTimer(countdown);
            }

            setTextViewVisible(tvDetail, false);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Fills only merchant name, description and photo. The layout stays on confirmation, and the
     * timer does not start until the user confirms.
     */
    public void showSuccessfulCheck(JSONObject response) {
        stopProgressDialog();

        try {
            mDataCoupon = response.getJSONObject("data");

            String strMerchantName = mDataCoupon.getString("merchant_name");
            String strMerchantPhoto = mDataCoupon.getString("merchant_photo");
            String strDescription = mDataCoupon.getString("description");

            tvMerchantName.setText(strMerchantName);
            tvDescription.setText(strDescription);

            // The photo is loaded only when it is non-empty and is neither "-" nor "no-image.png".
            // Otherwise imgMerchant keeps whatever the layout supplies.
            if (strMerchantPhoto != null && !strMerchantPhoto.isEmpty()) {
                if (!strMerchantPhoto.equals("-") && !strMerchantPhoto.equals("no-image.png")) {
                    PicassoTrustAll.getInstance(this)
                            .load(strMerchantPhoto)
                            .transform(new CircleTransform())
                            .into(imgMerchant);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void showSuccessfulConfirmationCoupon(JSONObject response) {
        stopProgressDialog();

        setLytVisible(lytConfirmationCoupon, false);
        setLytVisible(lytDetailCoupon, true);
        setLytVisible(lytSwipeCoupon, true);
        setLytVisible(lytActivatedCoupon, true);

        try {
            mDataCoupon = response.getJSONObject("data");

            String strMerchantName = mDataCoupon.getString("merchant_name");
            String strMerchantPhoto = mDataCoupon.getString("merchant_photo");
            String strDescription = mDataCoupon.getString("description");
            String strCouponDate = mDataCoupon.getString("created_at");

            // A created_at value in the pattern yyyy-MM-dd HH:mm:ss goes through
            // Tools.convertDateTimeToLocalDateTime. The result is printed and re-parsed, then
            // shown as a two-digit day, abbreviated month name and four-digit year.
            DateTime dtCouponDate = Tools.convertDateTimeToLocalDateTime(strCouponDate, "yyyy-MM-dd HH:mm:ss").toDateTime();
            strCouponDate = DateTime.parse(dtCouponDate.toString()).toString("dd MMM yyyy");

            tvMerchantName.setText(strMerchantName);
            tvDescription.setText(strDescription);
            tvCouponDate.setText(strCouponDate);

            if (strMerchantPhoto != null && !strMerchantPhoto.isEmpty()) {
                if (!strMerchantPhoto.equals("-") && !strMerchantPhoto.equals("no-image.png")) {
                    PicassoTrustAll.getInstance(this)
                            .load(strMerchantPhoto)
                            .transform(new CircleTransform())
                            .into(imgMerchant);
                }
            }

            Integer countdown = mDataCoupon.getInt("countdown");
            if (countdown.equals(0)) {
                setLytVisible(lytCountdownCoupon, false);
                setTextViewVisible(tvCouponExpired, true);
            } else {
                cancelTimer();
                startTimer(countdown);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Only the first element of the data array is displayed. An empty array keeps the no-data
     * layout, and a missing "data" key or field is only printed and leaves the progress dialog
     * already dismissed.
     */
    public void showSuccessfulListCoupon(JSONObject response) {
        stopProgressDialog();
        try {
            JSONArray jsonArrayData = response.getJSONArray("data");
            if (jsonArrayData.length() > 0) {
                setLytVisible(lytNoData, false);
                setCardViewVisible(cvCoupon, true);
                setLytVisible(lytDetailCoupon, true);
                setLytVisible(lytActivatedCoupon, true);

                // The element is re-parsed from its text, giving a separate JSONObject that
                // becomes mDataCoupon for a later activation call.
                mDataCoupon = new JSONObject(jsonArrayData.get(0).toString());

                String strMerchantName = mDataCoupon.getString("merchant_name");
                String strMerchantPhoto = mDataCoupon.getString("merchant_photo");
                String strDescription = mDataCoupon.getString("description");
                String strCouponDate = mDataCoupon.getString("created_at");

                DateTime dtCouponDate = Tools.convertDateTimeToLocalDateTime(strCouponDate, "yyyy-MM-dd HH:mm:ss").toDateTime();
                strCouponDate = DateTime.parse(dtCouponDate.toString()).toString("dd MMM yyyy");

                Integer strStatus = mDataCoupon.getInt("status");
                Integer countdown = mDataCoupon.getInt("countdown");

                tvMerchantName.setText(strMerchantName);
                tvDescription.setText(strDescription);
                tvCouponDate.setText(strCouponDate);

                if (strMerchantPhoto != null && !strMerchantPhoto.isEmpty()) {
                    if (!strMerchantPhoto.equals("-") && !strMerchantPhoto.equals("no-image.png")) {
                        PicassoTrustAll.getInstance(this)
                                .load(strMerchantPhoto)
                                .transform(new CircleTransform())
                                .into(imgMerchant);
                    }
                }

                // Status 0 shows the slider only while the countdown is non-zero, so an expired
                // unactivated coupon shows the expired label and cannot be activated. Any other
                // status hides the slider, and status 1 also sets the used text on tvDetail before
                // tvDetail is hidden.
                if (strStatus.equals(0)) {
                    setLytVisible(lytSwipeCoupon, true);

                    if (countdown.equals(0)) {
                        setLytVisible(lytSwipeCoupon, false);
                        setLytVisible(lytCountdownCoupon, false);
                        setTextViewVisible(tvCouponExpired, true);
                    } else {
                        cancelTimer();
                        startTimer(countdown);
                    }
                } else {
                    if (strStatus.equals(1)) {
                        tvDetail.setText(getString(R.string.coupon_used));
                    }

                    if (countdown.equals(0)) {
                        setLytVisible(lytCountdownCoupon, false);
                        setTextViewVisible(tvCouponExpired, true);
                    } else {
                        startTimer(countdown);
                    }

                    setTextViewVisible(tvDetail, false);
                }
            } else {
                setLytVisible(lytNoData, true);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The countdown is in minutes. For example, 5 gives 5 * 60000 + 1000 = 301000 ms, and the
     * first tick shows about 00:05:01. The extra second keeps the display starting at the full
     * minute count instead of one second under it. The new timer is stored in countDownTimer so
     * cancelTimer and onDestroy can stop it.
     */
    public void startTimer(int countdown) {
        Integer millis = countdown * 60000;
        millis += 1000;

        countDownTimer = new CountDownTimer(millis, 1000) {
            @Override
            public void onFinish() {
                setLytVisible(lytSwipeCoupon, false);
                setLytVisible(lytCountdownCoupon, false);
                setTextViewVisible(tvCouponExpired, true);
                finish();
            }

            @Override
            public void onTick(long millisUntilFinished) {
                // Splits the remaining milliseconds into whole hours, minutes and seconds. For
                // example, 3725000 ms gives 3725 s, which is 1 hour, (3725 - 3600) / 60 = 2
                // minutes and 3725 - 3720 = 5 seconds, shown as 01:02:05.
                int totalSeconds = (int) (millisUntilFinished / 1000);
                int hours = totalSeconds / 3600;
                int minutes = (totalSeconds - (hours * 60 * 60)) / 60;
                int seconds = totalSeconds - ((hours * 60 * 60) + (minutes * 60));

                tvHour.setText(String.format("%02d", hours));
                tvMinute.setText(String.format("%02d", minutes));
                tvSecond.setText(String.format("%02d", seconds));
            }
        }.start();
    }

    /**
     * Dismisses only a dialog that is showing, and not while the activity is finishing. This keeps
     * the late network callbacks that arrive after finish() from dismissing it.
     */
    public void stopProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            if (!isFinishing()) {
                progressDialog.dismiss();
            }
        }
    }
}
