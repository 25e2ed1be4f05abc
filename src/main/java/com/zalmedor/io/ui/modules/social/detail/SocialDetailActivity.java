/*
 * Shows the detail screen for one social post. It reads the post from the launching intent, posts
 * an encoded request to the social/check_data endpoint and fills the header, image, HTML detail,
 * like and comment sections from the reply. Likes and comments go to their own endpoints through
 * the same pattern: build JSON, encode it, post it, then handle the callback. Every failure goes
 * to showError. A Google API client writes fused location fixes into PreferencesHelper, and each
 * outgoing request copies the last stored latitude and longitude from there. The screen returns to
 * its caller through setResult: the back button asks for a refresh, while the two attendance
 * actions store the post's identifiers in preferences and flag which scan the caller should start.
 */
package com.zalmedor.io.ui.modules.social.detail;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.balysv.materialripple.MaterialRippleLayout;
import com.zalmedor.io.ZalmedorApplication;
import com.zalmedor.io.R;
import com.zalmedor.io.data.local.PreferencesHelper;
import com.zalmedor.io.data.model.DataUser;
import com.zalmedor.io.data.model.SocialCommentData;
import com.zalmedor.io.data.model.SocialRecordsData;
import com.zalmedor.io.ui.base.BaseActivity;
import com.zalmedor.io.ui.modules.additional.WebViewActivity;
import com.zalmedor.io.util.AlerterHelper;
import com.zalmedor.io.util.DialogFactory;
import com.zalmedor.io.util.Fin;
import com.zalmedor.io.util.PicassoTrustAll;
import com.zalmedor.io.util.TimeAgo;
import com.zalmedor.io.util.Tools;

import com.zalmedor.io.util.ViewAnimation;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mikhaellopez.circularimageview.CircularImageView;

import java.lang.reflect.Type;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity implements the Google API client callbacks and the fused LocationListener itself.
 * The client built in buildGoogleApiClient therefore reports connection state and location fixes
 * straight to this activity.
 */
public class SocialDetailActivity extends BaseActivity implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener {
    private static final String TAG = SocialDetailActivity.class.getSimpleName();
    /**
     * Intent extra key under which navigate puts the Serializable post and initData reads it back.
     * The source value uses the literal key "source" instead.
     */
    public static String KEY_DATA = "KEY_DATA";

    ProgressDialog progressDialog;
    GoogleApiClient googleApiClient;
    private SocialCommentAdapter mAdapterComment;
    /**
     * Built in onConnected, so it stays null until the client first connects with a location
     * permission granted. onResume checks it for that reason before requesting updates.
     */
    LocationRequest locationRequest;
    Location location;

    private ActionBar actionBar;
    private AppBarLayout appBarLayout;
    private CardView cvDetail, cvComment, cvAction;
    private CircularImageView imgPhoto;
    private EditText etAddComment;
    private FloatingActionButton fabLike;
    private ImageButton bt_toggle_detail, bt_toggle_comment, bt_toggle_action;
    private ImageView imgImage;
    private LinearLayout lytComment, lytLike, lytPreviousComment, lytAddComment;
    private MaterialRippleLayout btnOpenHere;
    private SwipeRefreshLayout mSwipeRefresh;
    private RecyclerView mRecyclerViewComment ;
    private Toolbar toolbar;
    private TextView tvComment, tvDescription, tvLike, tvName, tvTitle, tvTimeAgo;
    private View lyt_expand_detail, lyt_expand_comment, lyt_expand_action, vImage;
    private Bundle mBundle;
    private PreferencesHelper mPreferencesHelper;
    private DataUser mDataUser;
    private Button bt_hide_detail, bt_hide_comment, bt_hide_action, btSubmitComment;
    private LinearLayout  lytAddAttendance;
    /**
     * Post passed in by navigate. Its sender pin, social type, type id and creation time identify
     * the post in every request built in this class.
     */
    private SocialRecordsData mData;
    private int mSource;
    /**
     * Settings applied to the location request in onConnected: a 30000 ms update interval, a 10000
     * ms fastest interval and a 10 meter smallest displacement.
     */
    private int UPDATE_INTERVAL = 30000;
    private int FASTEST_INTERVAL = 10000;
    private int DISPLACEMENT = 10;
    /**
     * Shared payload reused by the like, comment and scan paths. Keys are only ever put, never
     * removed, so a key set by one path (for example comment) is still present when another path
     * serializes this object.
     */
    private JSONObject mDatas = new JSONObject();
    /**
     * mMaxComment comes from max_comment in the check_data reply and caps how many comments may
     * exist before the add box is hidden. mGiveLike is the receiver's give_like flag; only 0 lets
     * the like button appear. mRefreshCount counts pull-to-refresh calls so the detail section
     * auto-expands only on the first load.
     */
    private int mMaxComment = 0, mGiveLike = 0, mRefreshCount = 0;
    private WebView mWebView;
    private List<SocialCommentData> mSocialCommentData = new ArrayList<>();
    /**
     * xDetail receives the detail HTML only for a post with social_type 9 and show_detail 1.
     * openHere then searches it for links.
     */
    private String xDetail = "", urlOpenHere = "";

    // Permission request code and the permissions requested by this screen
    final int requestCode = 1;
    /**
     * The full set passed to hasPermissions and to both requestPermissions calls, so adding an
     * entry here makes it both checked and requested.
     */
    final String[] permissions = new String[]{"android.permission.INTERNET", "android.permission.ACCESS_NETWORK_STATE",
            "android.permission.ACCESS_WIFI_STATE", "android.permission.CHANGE_WIFI_STATE",
            "android.permission.VIBRATE", "android.permission.RECEIVE_BOOT_COMPLETED",
            "android.permission.READ_PHONE_STATE", "android.permission.WRITE_EXTERNAL_STORAGE",
            "android.permission.WAKE_LOCK", "android.permission.CAMERA",
            "android.permission.ACCESS_COARSE_LOCATION", "android.permission.ACCESS_FINE_LOCATION",
            "android.permission.RECORD_AUDIO"};

    /**
     * @method checkSocialData
     * for checking social data
     */
    private void checkSocialData() {
        // Builds a fresh object rather than reusing mDatas, so this request carries only the user,
        // device, last-location and post keys put below.
        JSONObject object = new JSONObject();
        try {
            object.put("company_id", mDataUser.getDataCompany().getCompanyId());
            object.put("emp_id", mDataUser.getDataEmp().getEmpId());
            object.put("emp_pin", mDataUser.getDataEmp().getEmpPin());
            object.put("user_id", mDataUser.getUserId());
            object.put("imei", mDataUser.getAppImei());
            // The coordinates are whatever onConnected or onLocationChanged last stored. On the
            // first load they may be values saved before this screen opened.
            object.put("latitude", mPreferencesHelper.getLastLatitude());
            object.put("longitude", mPreferencesHelper.getLastLongitude());
            /// ============================================================ ///
            object.put("sender_pin", mData.getSenderPin());
            object.put("social_type", mData.getSocialType());
            object.put("social_type_id", mData.getSocialTypeId());
            object.put("created_at", mData.getCreatedAt());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The JSON text is passed through Fin.encodeData and the result is sent as the raw string
        // body. Only its length is logged, not its content.
        String encodedData = Fin.encodeData(object.toString());
        Log.d(TAG, "data encoded => length " + encodedData.length());
        ///////////////////////////////////////////////////////////////////
        showProgressDialog(progressDialog);
        AndroidNetworking.post(Fin.ENDPOINT_API + "social/check_data")
                .addStringBody(encodedData)
                .setTag("checkSocialData")
                .setPriority(Priority.HIGH)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d(TAG, "response => " + response.toString());
                        try {
                            // Replies split three ways. success true goes to
                            // showSuccessfulCheckData. success false forwards the server's
                            // error_code. A reply lacking either key throws JSONException,
                            // reported as IO_APK_2. Transport failures arrive in onError and are
                            // reported as IO_APK_1.
                            if (response.getBoolean("success")) {
                                showSuccessfulCheckData(response);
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
                        Log.d(TAG, "response error => " + anError.getResponse());
                        showError("IO_APK_1");
                    }
                });
    }

    /**
     * @method initComponent
     * for initializing component
     */
    private void initComponent() {
        /// ============================================================ ///
        new DialogFactory();
        // Must exist before any request, because checkSocialData runs at the end of onCreate and
        // shows this dialog at once.
        progressDialog = DialogFactory.createProgressDialog(this, getString(R.string.loading));
        /// ============================================================ ///
        mSwipeRefresh = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
        /// ============================================================ ///
        bt_toggle_detail = (ImageButton) findViewById(R.id.bt_toggle_detail);
        bt_hide_detail = (Button) findViewById(R.id.bt_hide_detail);
        lyt_expand_detail = (View) findViewById(R.id.lyt_expand_detail);
        /// ============================================================ ///
        bt_toggle_comment = (ImageButton) findViewById(R.id.bt_toggle_comment);
        bt_hide_comment = (Button) findViewById(R.id.bt_hide_comment);
        lyt_expand_comment = (View) findViewById(R.id.lyt_expand_comment);
        /// ============================================================ ///
        bt_toggle_action = (ImageButton) findViewById(R.id.bt_toggle_action);
        bt_hide_action = (Button) findViewById(R.id.bt_hide_action);
        lyt_expand_action = (View) findViewById(R.id.lyt_expand_action);
        /// ============================================================ ///
        imgImage = (ImageView) findViewById(R.id.img_image);
        vImage = (View) findViewById(R.id.v_image);
        imgPhoto = (CircularImageView) findViewById(R.id.img_photo);
        tvName = (TextView) findViewById(R.id.tv_name);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        tvDescription = (TextView) findViewById(R.id.tv_description);
        lytLike = (LinearLayout) findViewById(R.id.lyt_like);
        tvLike = (TextView) findViewById(R.id.tv_like);
        lytComment = (LinearLayout) findViewById(R.id.lyt_comment);
        tvComment = (TextView) findViewById(R.id.tv_comment);
        tvTimeAgo = (TextView) findViewById(R.id.tv_time_ago);
        cvDetail = (CardView) findViewById(R.id.cv_detail);
        mWebView = (WebView) findViewById(R.id.webview);
        cvComment = (CardView) findViewById(R.id.cv_comment);
        lytPreviousComment = (LinearLayout) findViewById(R.id.lyt_previous_comment);
        lytAddComment = (LinearLayout) findViewById(R.id.lyt_add_comment);
        etAddComment = (EditText) findViewById(R.id.et_add_comment);
        btSubmitComment = (Button) findViewById(R.id.bt_submit_comment);
        fabLike = (FloatingActionButton) findViewById(R.id.fab_like);
        cvAction = (CardView) findViewById(R.id.cv_action);
        btnOpenHere = (MaterialRippleLayout) findViewById(R.id.btn_open_here);
        mRecyclerViewComment = (RecyclerView) findViewById(R.id.rv_previous_comment);
        mRecyclerViewComment.setLayoutManager(new LinearLayoutManager(this));
        // Tells the list that its own size does not depend on adapter contents, so swapping
        // adapters after each reply does not force the surrounding layout to be measured again.
        mRecyclerViewComment.setHasFixedSize(true);
        /// ============================================================ ///
        imgImage.setVisibility(View.GONE);
        isShowCardView(cvDetail, false);
        isShowCardView(cvComment, false);
        isShowLinearLayout(lytPreviousComment, false);
        isShowCardView(cvAction, false);
        btnOpenHere.setVisibility(View.GONE);
        /// ============================================================ ///
        ViewAnimation.collapse(lyt_expand_detail);
        ViewAnimation.collapse(lyt_expand_comment);
        ViewAnimation.collapse(lyt_expand_action);
        // Stays hidden until a reply both allows likes and reports that this user has not liked
        // yet.
        fabLike.hide();
        /// ============================================================ ///
        setupToggleDetail();
        setupToggleComment();
        setupToggleAction();
        setupFabLike();
        setupButtonOpenHere();
        /// ============================================================ ///
        mSwipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                pullAndRefresh();
            }
        });
    }

    /**
     * @method initData
     * for initializing data
     */
    private void initData() {
        // Every exception in this block is caught and printed, so onCreate continues with
        // whichever fields were assigned before the failure.
        try {
            mPreferencesHelper = new PreferencesHelper(getApplicationContext());
            mDataUser = Fin.getDataUser(mPreferencesHelper);

            /// ============================================================ ///
            Intent i = getIntent();
            mData = (SocialRecordsData) i.getSerializableExtra(KEY_DATA);
            // Initializing the bundle
            mBundle = getIntent().getExtras();

            // Defaults to 1 when the caller supplied no source extra.
            mSource = mBundle.getInt("source", 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * @method initToolbar
     * for initializing toolbar
     */
    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        actionBar = getSupportActionBar();
        // Enables the up arrow. Its click reaches onOptionsItemSelected as android.R.id.home and
        // is handled exactly like a back press.
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setTitle(getString(R.string.social_detail_title));
        Tools.systemBarLolipop(this);
    }

    /**
     * @method navigate
     * for navigating activity
     */
    public static void navigate(Activity activity, SocialRecordsData data, int requestCode, int from) {
        // Starts the screen for a result, so the caller receives the intent built by
        // onBackPressed, openScan or openScanQr. The from argument is stored as the source extra
        // that initData reads.
        Intent i = new Intent(activity, SocialDetailActivity.class);
        i.putExtra(KEY_DATA, data);
        i.putExtra("source", from);
        activity.startActivityForResult(i, requestCode);
    }

    /**
     * Opens a link taken from the post's detail HTML in WebViewActivity. A link counts as a
     * meeting room only if it contains meetroom and its host equals the host of Fin.ENDPOINT,
     * ignoring case. Such a link gets display_name and pin query parameters appended from the
     * current employee.
     */
    private void openHere() {
        Log.d(TAG, "openHere");
        try {
            String title = getString(R.string.app_name);
            String url = Fin.ENDPOINT;
            String finalUrl = "";

            /// ============================================================ ///
            Log.d(TAG, "cDetail => " + xDetail);
            ArrayList<String> detectedUrl = Tools.pullLinks(xDetail);
            Log.d(TAG, "detectedUrl => " + detectedUrl);

            // url always holds the last link examined. The loop breaks on the first meeting-room
            // match; otherwise url ends as the final link, or stays Fin.ENDPOINT when no links
            // were found. Example: links a and b with no match open b unchanged.
            boolean isMeetRoom = false;
            for (int i = 0; i < detectedUrl.size(); i++) {
                url = detectedUrl.get(i);
                // When the endpoint has no host, no link can satisfy the match, so the last link
                // is opened as-is.
                String endpointHost = Uri.parse(Fin.ENDPOINT).getHost();
                if (url.contains("meetroom") && endpointHost != null && endpointHost.equalsIgnoreCase(Uri.parse(url).getHost())) {
                    isMeetRoom = true;
                    break;
                }
            }
            if (isMeetRoom) {
                /// ============================================================ ///
                Uri finalUri = Uri.parse(url)
                        .buildUpon()
                        .appendQueryParameter("display_name", mDataUser.getDataEmp().getEmpName())
                        .appendQueryParameter("pin", mDataUser.getDataEmp().getEmpPin())
                        .build();
                // Building a java.net.URL checks the assembled string. A MalformedURLException
                // falls to the outer catch, and then nothing is opened.
                URL mURL = new URL(finalUri.toString());
                finalUrl = mURL.toString();
                Log.d(TAG, "finalUrl => " + finalUrl);
                WebViewActivity.navigate(this, 1, title, finalUrl);
            } else {
                WebViewActivity.navigate(this, 1, title, url);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Hands the post back to the caller for the scan flow. It stores the company id and the post
     * identifiers as JSON through setScanFromSocial. It then finishes with RESULT_OK, isActionScan
     * true and isActionScanQr false. It is reached only from actionServices after every device
     * check passes.
     */
    private void openScan() {
        /**
         * ========================================================
         * SET DATA
         * ========================================================
         */
        try {
            mDatas.put("company_id", mDataUser.getDataCompany().getCompanyId());
            /// ============================================================ ///
            mDatas.put("sender_pin", mData.getSenderPin());
            mDatas.put("social_type", mData.getSocialType());
            mDatas.put("social_type_id", mData.getSocialTypeId());
            mDatas.put("created_at", mData.getCreatedAt());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        /**
         * ========================================================
         * STORE LOCAL DATA
         * ========================================================
         */
        mPreferencesHelper.setScanFromSocial(mDatas.toString());

        /**
         * ========================================================
         * NAVIGATE
         * ========================================================
         */
        Intent i = new Intent();
        i.putExtra("isAlert", false);
        i.putExtra("isRefresh", false);
        i.putExtra("isActionScanQr", false);
        i.putExtra("isActionScan", true);
        setResult(RESULT_OK, i);
        finish();
    }

    /**
     * Works like openScan, but stores the data through setScanSpotFromSocial and sets
     * isActionScanQr true instead of isActionScan. An outer catch wraps the whole sequence, so an
     * exception before finish leaves the screen open.
     */
    private void openScanQr() {
        try {
            /**
             * ========================================================
             * SET DATA
             * ========================================================
             */
            try {
                mDatas.put("company_id", mDataUser.getDataCompany().getCompanyId());
                /// ============================================================ ///
                mDatas.put("sender_pin", mData.getSenderPin());
                mDatas.put("social_type", mData.getSocialType());
                mDatas.put("social_type_id", mData.getSocialTypeId());
                mDatas.put("created_at", mData.getCreatedAt());
            } catch (JSONException e) {
                e.printStackTrace();
            }

            /**
             * ========================================================
             * STORE LOCAL DATA
             * ========================================================
             */
            mPreferencesHelper.setScanSpotFromSocial(mDatas.toString());

            /**
             * ========================================================
             * NAVIGATE
             * ========================================================
             */
            Intent i = new Intent();
            i.putExtra("isAlert", false);
            i.putExtra("isRefresh", false);
            i.putExtra("isActionScanQr", true);
            i.putExtra("isActionScan", false);
            setResult(RESULT_OK, i);
            finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts the encoded payload that validateSubmitComment built to social/store_comment. A
     * success reply replaces the comment list through showSuccessfulSubmitComment. Every other
     * outcome reaches showError with the same codes as checkSocialData.
     */
    private void processSubmitCommment(String data) {
        Log.d(TAG, "processSubmitCommment");
        String url = Fin.ENDPOINT_API;
        url += "social/store_comment";

        /**
         * ========================================================
         * POST DATA TO SERVER
         * ========================================================
         */
        showProgressDialog(progressDialog);
        AndroidNetworking.post(url)
                .addStringBody(data)
                .setTag("processSubmitCommment")
                .setPriority(Priority.HIGH)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {

                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d(TAG, "response => " + response.toString());
                        try {
                            if (response.getBoolean("success")) {
                                showSuccessfulSubmitComment(response);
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
                        Log.d(TAG, "response error => " + anError.getResponse());
                        showError("IO_APK_1");
                    }
                });
    }

    /**
     * Sends a like for this post to social/store_like, using mDatas filled here with user, device,
     * location and post keys. On success the button is hidden, and it is offered again only if a
     * later refresh reports give_like 0.
     */
    private void processSubmitLike() {
        Log.d(TAG, "processSubmitLike");
        /**
         * =====================================
         * DATA
         * =====================================
         */
        try {
            mDatas.put("company_id", mDataUser.getDataCompany().getCompanyId());
            mDatas.put("emp_id", mDataUser.getDataEmp().getEmpId());
            mDatas.put("emp_pin", mDataUser.getDataEmp().getEmpPin());
            mDatas.put("user_id", mDataUser.getUserId());
            mDatas.put("imei", mDataUser.getAppImei());
            mDatas.put("latitude", mPreferencesHelper.getLastLatitude());
            mDatas.put("longitude", mPreferencesHelper.getLastLongitude());
            /// ============================================================ ///
            mDatas.put("sender_pin", mData.getSenderPin());
            mDatas.put("social_type", mData.getSocialType());
            mDatas.put("social_type_id", mData.getSocialTypeId());
            mDatas.put("created_at", mData.getCreatedAt());

        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Because mDatas is shared, a comment key left by an earlier validateSubmitComment call is
        // encoded into this payload too.
        String encodedData = Fin.encodeData(mDatas.toString());
        Log.d(TAG, "data encoded => length " + encodedData.length());


        /**
         * =====================================
         * DO PROCESS
         * =====================================
         */
        String url = Fin.ENDPOINT_API;
        url += "social/store_like";

        /**
         * ========================================================
         * POST DATA TO SERVER
         * ========================================================
         */
        showProgressDialog(progressDialog);
        AndroidNetworking.post(url)
                .addStringBody(encodedData)
                .setTag("processSubmitLike")
                .setPriority(Priority.HIGH)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {

                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d(TAG, "response => " + response.toString());
                        try {
                            if (response.getBoolean("success")) {
                                showSuccessfulSubmitLike(response);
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
                        Log.d(TAG, "response error => " + anError.getResponse());
                        showError("IO_APK_1");
                    }
                });
    }

    /**
     * @method pullAndRefresh
     * for pull refresh this activity
     */
    private void pullAndRefresh() {
        // Incremented before the request, so showSuccessfulCheckData sees a nonzero count and
        // leaves the detail section expanded or collapsed as the user last set it.
        mRefreshCount++;
        swipeProgress(true);
        checkSocialData();
    }

    private void setupButtonOpenHere() {
        btnOpenHere.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d(TAG, "btnOpenHere clicked");
                openHere();
            }
        });
    }

    /**
     * Every click sends a request. The button is hidden only after the server confirms success.
     */
    private void setupFabLike() {
        fabLike.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                processSubmitLike();
            }
        });
    }

    /**
     * Both the header arrow and the hide button pass bt_toggle_action, so the arrow view's state
     * decides expand or collapse whichever of the two was clicked.
     */
    private void setupToggleAction() {
        bt_toggle_action.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleSectionAction(bt_toggle_action);
            }
        });

        bt_hide_action.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleSectionAction(bt_toggle_action);
            }
        });
    }

    /**
     * Same arrow-driven pairing as the action section, plus the submit button, whose click goes
     * through validation before any request.
     */
    private void setupToggleComment() {
        bt_toggle_comment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleSectionComment(bt_toggle_comment);
            }
        });

        bt_hide_comment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleSectionComment(bt_toggle_comment);
            }
        });


        btSubmitComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                validateSubmitComment();
            }
        });
    }

    /**
     * Both buttons pass bt_toggle_detail, keeping the arrow as the single source of the detail
     * section's open state.
     */
    private void setupToggleDetail() {
        bt_toggle_detail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleSectionDetail(bt_toggle_detail);
            }
        });

        bt_hide_detail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleSectionDetail(bt_toggle_detail);
            }
        });
    }

    /**
     * @param code
     * @dialog showError
     * for showing dialog view on error action
     */
    private void showError(String code) {
        // IO_SER_99 triggers baseAutoLogoutLocal instead of an alert. Every other code becomes a
        // message through the application instance's getMessage and is shown as an error alert.
        Log.d(TAG, "showError");
        if (code.equals("IO_SER_99")) {
            baseAutoLogoutLocal(mPreferencesHelper);
        } else {
            AlerterHelper.showError(this, ZalmedorApplication.getInstance().getMessage(code));
            stopProgressDialog(this, progressDialog);
        }
        // Runs for every code, so a failed pull-to-refresh also stops its spinner.
        swipeProgress(false);
    }

    /**
     * @param response
     * @dialog showSuccessfulCheckData
     * for showing dialog view and displaying data on success action
     */
    private void showSuccessfulCheckData(JSONObject response) {
        // Reads the data object and drives each section from its flags. show_image, show_detail,
        // allow_give_like and allow_comment are each compared with 1, and any other value hides
        // the matching part. A missing key throws JSONException partway through; views set before
        // that point keep their new values, the rest keep their earlier state, and IO_APK_2 is
        // reported.
        Log.d(TAG, "showSuccessfulCheckLeaveData");
        stopProgressDialog(this, progressDialog);
        swipeProgress(false);

        /**
         * =====================================
         * RESPONSE
         * =====================================
         */
        JSONObject jsonObject;
        String senderPin, senderName, senderPhoto, timeAgo, title, description, image, detail, tvLikes, tvComments;
        int showImage, showDetail, allowGiveLike, allowComment, totalGiveLike, totalComment, mSocialType;
        try {
            jsonObject = response.getJSONObject("data");
            Log.d(TAG, "jsonObject => " + jsonObject);
            /// ============================================================ ///
            senderPin = jsonObject.getString("sender_pin");
            senderName = jsonObject.getString("sender_name");
            senderPhoto = jsonObject.getString("sender_photo");
            // created_at is parsed by Tools.stringToDate and shown relative to the current time
            // through TimeAgo.
            Date dateSocial = Tools.stringToDate(jsonObject.getString("created_at"));
            timeAgo = TimeAgo.getTimeAgo(dateSocial, this);
            title = jsonObject.getString("title");
            description = jsonObject.getString("description");
            showImage = jsonObject.getInt("show_image");
            image = jsonObject.getString("image");
            showDetail = jsonObject.getInt("show_detail");
            detail = jsonObject.getString("detail");
            allowGiveLike = jsonObject.getInt("allow_give_like");
            allowComment = jsonObject.getInt("allow_comment");
            mMaxComment = jsonObject.getInt("max_comment");
            totalGiveLike = jsonObject.getInt("total_give_like");
            totalComment = jsonObject.getInt("total_comment");
            // The totals fill the format arguments of the like and comment label strings. For
            // example, total_give_like 4 puts 4 into the like label.
            tvLikes = getString(R.string.fragment_social_total_like, totalGiveLike);
            tvComments = getString(R.string.fragment_social_total_comment, totalComment);
            mSocialType = jsonObject.getInt("social_type");
            // give_like is read from the nested data_receiver object, not from data itself.
            mGiveLike = jsonObject.getJSONObject("data_receiver").getInt("give_like");
            Log.d(TAG, "mGiveLike => " + mGiveLike);
            /**
             * =====================================
             * SET DATA
             * =====================================
             */
            tvName.setText(senderName);
            tvTitle.setText(title);
            tvDescription.setText(description);
            tvTimeAgo.setText(timeAgo);
            // The placeholder values null, empty, a dash and no-image.png fall back to the bundled
            // avatar. Any other value is loaded as an image URL through PicassoTrustAll.
            if (senderPhoto != null && !senderPhoto.isEmpty() && !senderPhoto.equals("-") && !senderPhoto.equals("no-image.png")) {
                PicassoTrustAll.getInstance(SocialDetailActivity.this)
                        .load(senderPhoto)
                        .into(imgPhoto);
            } else {
                imgPhoto.setImageResource(R.drawable.avatar_general);
            }
            /// ============================================================ ///
            if (showImage == 1) {
                imgImage.setVisibility(View.VISIBLE);
                vImage.setVisibility(View.GONE);
                if (image != null && !image.isEmpty() && !image.equals("-") && !image.equals("no-image.png")) {
                    PicassoTrustAll.getInstance(SocialDetailActivity.this)
                            .load(image)
                            .into(imgImage);
                } else {
                    imgImage.setImageResource(R.drawable.bg_add);
                }
            } else {
                imgImage.setVisibility(View.GONE);
                vImage.setVisibility(View.VISIBLE);
            }
            // The WebView settings are reapplied on every reply. They enable JavaScript, automatic
            // window opening, plugins and media playback without a user gesture. The HTML string
            // is then loaded as UTF-8 text/html with a null base URL.
            if (showDetail == 1) {
                isShowCardView(cvDetail, true);
                try {
                    mWebView.setWebViewClient(new WebViewClient());
                    mWebView.getSettings().setJavaScriptEnabled(true);
                    mWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
                    mWebView.getSettings().setPluginState(WebSettings.PluginState.ON);
                    mWebView.getSettings().setMediaPlaybackRequiresUserGesture(false);
                    mWebView.setWebChromeClient(new WebChromeClient());
                    mWebView.loadDataWithBaseURL(null, detail, "text/html", "UTF-8", null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                /// ============================================================ ///
                if (mRefreshCount == 0) {
                    toggleSectionDetail(bt_toggle_detail);
                }
                /// ============================================================ ///
                if(mSocialType == 9) {
                    xDetail = detail;
                    btnOpenHere.setVisibility(View.VISIBLE);
                }
            } else {
                isShowCardView(cvDetail, false);
            }
            /// ============================================================ ///
            if (allowGiveLike == 1) {
                isShowLinearLayout(lytLike, true);
                tvLike.setText(tvLikes);
                /// ============================================================ ///
                if(mGiveLike == 0) {
                    fabLike.show();
                }
            } else {
                isShowLinearLayout(lytLike, false);
            }
            if (allowComment == 1) {
                isShowLinearLayout(lytComment, true);
                tvComment.setText(tvComments);
                /// ============================================================ ///
                isShowCardView(cvComment, true);
                /// ============================================================ ///
                JSONArray jsonArrayComment = jsonObject.getJSONArray("data_comment");
                Gson gson = new Gson();
                Type type = new TypeToken<List<SocialCommentData>>() {
                }.getType();
                mSocialCommentData = gson.fromJson(jsonArrayComment.toString(), type);
                mAdapterComment = new SocialCommentAdapter(SocialDetailActivity.this, mSocialCommentData);
                mRecyclerViewComment.setAdapter(mAdapterComment);
                int sizeComment = mSocialCommentData.size();
                Log.d(TAG, "sizeComment => " + sizeComment);
                // The add box follows the cap. With max_comment 3, three comments hide it and two
                // show it. With no comments, the add box's visibility is left as it was.
                if (sizeComment > 0) {
                    isShowLinearLayout(lytPreviousComment, true);
                    mRecyclerViewComment.setVisibility(View.VISIBLE);
                    /// ============================================================ ///
                    if (sizeComment >= mMaxComment) {
                        isShowLinearLayout(lytAddComment, false);
                    } else {
                        isShowLinearLayout(lytAddComment, true);
                    }
                } else {
                    isShowLinearLayout(lytPreviousComment, false);
                    mRecyclerViewComment.setVisibility(View.GONE);
                }
            } else {
                isShowCardView(cvComment, false);
                isShowLinearLayout(lytComment, false);
            }
            /// ============================================================ ///
            if (mSocialType == 3 && !senderPin.equals(mDataUser.getDataEmp().getEmpPin())) {
                isShowCardView(cvAction, true);
            } else {
                isShowCardView(cvAction, false);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            showError("IO_APK_2");
        }
    }

    /**
     * The reply's data array is treated as the full comment list, so it replaces
     * mSocialCommentData entirely. The add box is only ever hidden here, once the list size
     * reaches mMaxComment.
     */
    private void showSuccessfulSubmitComment(JSONObject response) {
        Log.d(TAG, "showSuccessfulSubmitComment");
        stopProgressDialog(this, progressDialog);
        try {
            isShowLinearLayout(lytPreviousComment, true);
            mRecyclerViewComment.setVisibility(View.VISIBLE);
            JSONArray jsonArrayComment = response.getJSONArray("data");
            Log.d(TAG, "jsonArrayComment => " + jsonArrayComment);
            Gson gson = new Gson();
            Type type = new TypeToken<List<SocialCommentData>>() {
            }.getType();
            mSocialCommentData = gson.fromJson(jsonArrayComment.toString(), type);
            mAdapterComment = new SocialCommentAdapter(SocialDetailActivity.this, mSocialCommentData);
            mRecyclerViewComment.setAdapter(mAdapterComment);
            int sizeComment = mSocialCommentData.size();
            Log.d(TAG, "sizeComment => " + sizeComment);
            if (sizeComment >= mMaxComment) {
                isShowLinearLayout(lytAddComment, false);
            }
            // The count label is rebuilt from the returned list's size, not from a server total; a
            // reply with 3 items shows 3. The input is cleared only on this success path, so a
            // failed submission keeps the typed text.
            String tvComments = getString(R.string.fragment_social_total_comment, sizeComment);
            tvComment.setText(tvComments);
            /// ============================================================ ///
            etAddComment.setText("");
        } catch (JSONException e) {
            e.printStackTrace();
            showError("IO_APK_2");
        }
    }

    /**
     * Only hides the button. The like total label is not updated until the next check_data reply.
     */
    private void showSuccessfulSubmitLike(JSONObject response) {
        Log.d(TAG, "showSuccessfulSubmitLike");
        stopProgressDialog(this, progressDialog);
        fabLike.hide();
    }

    /**
     * @param loading
     * @method swipeProgress
     * for setting the swipe refresh progress state
     */
    private void swipeProgress(final boolean loading) {
        // Stopping takes effect at once. Starting is posted to the view's message queue, so
        // setRefreshing(true) runs after work already queued on the UI thread, such as a pending
        // layout pass.
        if (loading == false) {
            mSwipeRefresh.setRefreshing(loading);
            return;
        }
        /// ============================================================ ///
        mSwipeRefresh.post(new Runnable() {
            @Override
            public void run() {
                mSwipeRefresh.setRefreshing(loading);
            }
        });
    }

    /**
     * Tools.toggleArrow receives the arrow button, and its boolean result decides whether the body
     * expands or collapses. The comment and detail toggles below follow the same pattern with
     * their own bodies.
     */
    private void toggleSectionAction(View view) {
        boolean show = Tools.toggleArrow(view);
        if (show) {
            ViewAnimation.expand(lyt_expand_action);
        } else {
            ViewAnimation.collapse(lyt_expand_action);
        }
    }

    private void toggleSectionComment(View view) {
        boolean show = Tools.toggleArrow(view);
        if (show) {
            ViewAnimation.expand(lyt_expand_comment);
        } else {
            ViewAnimation.collapse(lyt_expand_comment);
        }
    }

    private void toggleSectionDetail(View view) {
        boolean show = Tools.toggleArrow(view);
        if (show) {
            ViewAnimation.expand(lyt_expand_detail);
        } else {
            ViewAnimation.collapse(lyt_expand_detail);
        }
    }

    /**
     * Only an empty string fails validation; whitespace-only text passes. On success, mDatas
     * receives user, device, location and post keys plus the comment, is encoded, and is handed to
     * processSubmitCommment.
     */
    private void validateSubmitComment() {
        Log.d(TAG, "validateSubmitComment");
        Boolean isAllValid = true;
        String comment = etAddComment.getText().toString();
        if (comment.isEmpty()) {
            isAllValid = false;
            etAddComment.setFocusable(true);
            etAddComment.setFocusableInTouchMode(true);
            etAddComment.setError(getString(R.string.validation_cant_empty));
        } else {
            etAddComment.setError(null);
        }

        /**
         * ===============================================
         * SUBMIT COMMENT
         * ===============================================
         */
        if (isAllValid) {
            /**
             * =====================================
             * SET DATA
             * =====================================
             */
            try {
                mDatas.put("company_id", mDataUser.getDataCompany().getCompanyId());
                mDatas.put("emp_id", mDataUser.getDataEmp().getEmpId());
                mDatas.put("emp_pin", mDataUser.getDataEmp().getEmpPin());
                mDatas.put("user_id", mDataUser.getUserId());
                mDatas.put("imei", mDataUser.getAppImei());
                mDatas.put("latitude", mPreferencesHelper.getLastLatitude());
                mDatas.put("longitude", mPreferencesHelper.getLastLongitude());
                /// ============================================================ ///
                mDatas.put("sender_pin", mData.getSenderPin());
                mDatas.put("social_type", mData.getSocialType());
                mDatas.put("social_type_id", mData.getSocialTypeId());
                mDatas.put("created_at", mData.getCreatedAt());
                mDatas.put("comment", comment);

            } catch (JSONException e) {
                e.printStackTrace();
            }

            String encodedData = Fin.encodeData(mDatas.toString());
            Log.d(TAG, "data encoded => length " + encodedData.length());


            /**
             * =====================================
             * DO PROCESS
             * =====================================
             */
            processSubmitCommment(encodedData);
        }

    }

    /**
     * @method actionServices click listener
     */
    public void actionServices(View v) {
        // Handles a click on one of the attendance entries. src is set only for lyt_add_attendance
        // and lyt_add_attendance_spot. Any other id leaves src empty, and then no action runs even
        // when every check passes, because the final switch matches neither case.
        String src = "";
        String msg;
        /**
         * =======================================================
         * SHORTING TITLE
         * =======================================================
         */
        boolean isGpsNeeded = true;
        // Both known ids clear isGpsNeeded, so the location-service check below applies only to
        // clicks from other view ids.
        switch (v.getId()) {
            case R.id.lyt_add_attendance:
                src = "add_attendance";
                isGpsNeeded = false;
                break;
            case R.id.lyt_add_attendance_spot:
                src = "add_attendance_spot";
                isGpsNeeded = false;
                break;
        }
        String menuTitle = Tools.getStringResourceByName(this, src);
        msg = getString(R.string.menu_app_employee_cant_use_this_menu, menuTitle);

        // The checks run in a fixed order, and the first one that fails sets the warning: user
        // type 5, developer mode, connectivity, location service when needed, automatic time, then
        // automatic time zone. Every failure except user type 5 also opens the matching system
        // settings screen 2000 ms later.
        boolean isDevMode = Tools.isDevMode(this);
        boolean isConnected = Tools.isConnect(this);
        boolean isLocationEnabled = Tools.isLocationEnabled(this);
        boolean isAutoTime = Tools.isTimeAutomatic(this);
        boolean isAutoTimeZone = Tools.isTimeZoneAutomatic(this);
        int companyUserType = mDataUser.getUserType();
        mDataUser.getAppScanGps();
        mDataUser.getAppAllowScanOther();

        if (companyUserType == 5) {
            msg = getString(R.string.menu_app_owner_cant_use_this_menu, menuTitle);
        } else {
            if (isDevMode) {
                msg = getString(R.string.turn_off_developer_mode);
                // The Handler is bound to the looper of the thread handling the click, so the
                // settings screen opens only after the warning alert below has been shown.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            startActivity(new Intent(Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS));
                        } catch (Exception e) {
                            Log.d(TAG, "Exception => android.provider.Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS");
                            e.printStackTrace();
                        }
                    }
                }, 2000);
            } else {
                if (!isConnected) {
                    msg = getString(R.string.menu_app_turn_on_internet_connection);
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
                            } catch (Exception e) {
                                Log.d(TAG, "Exception => Settings.ACTION_WIRELESS_SETTINGS");
                                e.printStackTrace();
                            }
                        }
                    }, 2000);
                } else {
                    if (isGpsNeeded && !isLocationEnabled) {
                        msg = getString(R.string.menu_app_turn_on_location_service);
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                                } catch (Exception e) {
                                    Log.d(TAG, "Exception => android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS");
                                    e.printStackTrace();
                                }
                            }
                        }, 2000);
                    } else {
                        if (!isAutoTime) {
                            msg = getString(R.string.menu_app_turn_on_auto_time);
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        startActivity(new Intent(Settings.ACTION_DATE_SETTINGS));
                                    } catch (Exception e) {
                                        Log.d(TAG, "Exception => android.provider.Settings.ACTION_DATE_SETTINGS");
                                        e.printStackTrace();
                                    }
                                }
                            }, 2000);
                        } else {
                            if (!isAutoTimeZone) {
                                msg = getString(R.string.menu_app_turn_on_auto_time_zone);
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            startActivity(new Intent(Settings.ACTION_DATE_SETTINGS));
                                        } catch (Exception e) {
                                            Log.d(TAG, "Exception => android.provider.Settings.ACTION_DATE_SETTINGS");
                                            e.printStackTrace();
                                        }
                                    }
                                }, 2000);
                            } else {
                                // An empty message is the only signal that every check passed. It
                                // is what lets the switch below route the click.
                                msg = "";
                            }
                        }
                    }
                }
            }
        }

        /**
         * ======================================================
         * HANDLE SERVICES LIST
         * ======================================================
         */
        if (msg.isEmpty()) {
            // The spot entry goes to openScanQr and the other entry goes to openScan. Both finish
            // this activity with RESULT_OK.
            switch (src) {
                case "add_attendance_spot":
                    openScanQr();
                    break;
                case "add_attendance":
                    openScan();
                    break;
            }

        } else {
            AlerterHelper.showWarning(SocialDetailActivity.this, msg);
        }
    }

    /**
     * Checkin if the user has given all required permissions
     */
    public boolean hasPermissions(Context ctx, String... permissions) {
        // Returns false at the first permission not granted. Below API 23, or with a null context
        // or array, no check runs and true is returned. Returning true also builds and connects a
        // new client, so onCreate then finds the client already set and skips building another.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && ctx != null && permissions != null) {
            for (String permission : permissions) {
                if (ActivityCompat.checkSelfPermission(ctx, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }

        //Every access rights are already approved
        buildGoogleApiClient();
        return true;
    }

    @Override
    public void onBackPressed() {
        // Back, and the toolbar up arrow, always return RESULT_OK with isRefresh true. The scan
        // paths set isRefresh false instead.
        Intent i = new Intent();
        i.putExtra("isAlert", false);
        i.putExtra("isRefresh", true);
        setResult(RESULT_OK, i);
        finish();
    }

    /**
     * Runs once the client connects. With either location permission granted, it creates the
     * request, stores the last known fix as strings in PreferencesHelper and subscribes this
     * activity to updates. Otherwise it asks for the whole permission array.
     */
    @Override
    public void onConnected(@Nullable Bundle bundle) {
        // Getting latest Latitude and Longitude
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            Log.d(TAG, "onConnected");
            /**
             * =================================================
             * Initializing location request
             * ===============================================
             * */
            locationRequest = new LocationRequest();
            locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
            locationRequest.setInterval(UPDATE_INTERVAL);
            locationRequest.setFastestInterval(FASTEST_INTERVAL);
            locationRequest.setSmallestDisplacement(DISPLACEMENT);

            /**
             * =================================================
             * Getting location coordinates
             * ===============================================
             * */
            location = LocationServices.FusedLocationApi.getLastLocation(googleApiClient);
            // getLastLocation can return null when no fix is cached. In that case the stored
            // coordinates keep their previous values.
            if (location != null) {
                Double latitude = location.getLatitude();
                Double longitude = location.getLongitude();
                Log.d(TAG, "latitude => " + latitude);
                Log.d(TAG, "longitude => " + longitude);
                mPreferencesHelper.setLastLatitude(Double.toString(latitude));
                mPreferencesHelper.setLastLongitude(Double.toString(longitude));
            }

            /**
             * =================================================
             * Request location updates
             * ===============================================
             * */
            if (googleApiClient != null) {
                if (googleApiClient.isConnected()) {
                    LocationServices.FusedLocationApi.requestLocationUpdates(googleApiClient, locationRequest, this);
                }
            }
        } else {
            // When neither location permission is granted, the full array is requested, not only
            // the two location permissions.
            ActivityCompat.requestPermissions(this, permissions, requestCode);
            return;
        }
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        Log.d(TAG, "onConnectionSuspended");
    }

    @Override
    public void onConnectionSuspended(int i) {
        Log.d(TAG, "onConnectionSuspended");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activityComponent().inject(this);
        setContentView(R.layout.activity_social_detail);
        if (!hasPermissions(this, permissions)) {
            ActivityCompat.requestPermissions(this, permissions, requestCode);
        }
        // If hasPermissions has just built the client, the client has only begun connecting, so
        // this removal runs only when it is already connected.
        if (googleApiClient != null) {
            if (googleApiClient.isConnected()) {
                LocationServices.FusedLocationApi.removeLocationUpdates(googleApiClient, this);
            }
        }
        // initData must run before checkSocialData, which reads mDataUser, mData and
        // mPreferencesHelper. initComponent must also run first, because the request shows
        // progressDialog and its callbacks fill the views found there.
        initData();
        initToolbar();
        initComponent();
        if (googleApiClient == null) {
            buildGoogleApiClient();
        }
        checkSocialData();
    }

    @Override
    public void onLocationChanged(Location location) {
        // Each fix overwrites the stored coordinates that the next like, comment or check request
        // reads.
        this.location = location;

        if (location != null) {
            Double latitude = location.getLatitude();
            Double longitude = location.getLongitude();
            Log.d(TAG, "latitude => " + latitude);
            Log.d(TAG, "longitude => " + longitude);
            mPreferencesHelper.setLastLatitude(Double.toString(latitude));
            mPreferencesHelper.setLastLongitude(Double.toString(longitude));
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Updates stop while the screen is paused. onResume subscribes again, but only after
        // onConnected has created locationRequest.
        if (googleApiClient != null) {
            if (googleApiClient.isConnected()) {
                LocationServices.FusedLocationApi.removeLocationUpdates(googleApiClient, this);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (googleApiClient != null && googleApiClient.isConnected() && locationRequest != null) {
            LocationServices.FusedLocationApi.requestLocationUpdates(googleApiClient, locationRequest, this);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Reconnects a client dropped by onStop. The first connect already happens inside
        // buildGoogleApiClient.
        if (googleApiClient != null) {
            googleApiClient.connect();
        }
    }

    @Override
    public void onStop() {
        // Disconnects when the screen stops. After onStart reconnects, onConnected builds a new
        // request and subscribes again.
        if (googleApiClient != null && googleApiClient.isConnected()) {
            googleApiClient.disconnect();
        }
        super.onStop();
    }

    /**
     * Each call creates a new client that replaces the field, registers this activity for
     * connection and failure callbacks, and starts connecting at once.
     */
    protected synchronized void buildGoogleApiClient() {
        googleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();
        googleApiClient.connect();
    }
}
