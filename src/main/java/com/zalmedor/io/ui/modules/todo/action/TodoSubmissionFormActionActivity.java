package com.zalmedor.io.ui.modules.todo.action;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.zalmedor.io.ZalmedorApplication;
import com.zalmedor.io.R;
import com.zalmedor.io.data.local.PreferencesHelper;
import com.zalmedor.io.data.model.DataUser;
import com.zalmedor.io.data.model.TodoDecisionReceiverData;
import com.zalmedor.io.data.model.TodoRecordsData;
import com.zalmedor.io.ui.base.BaseActivity;
import com.zalmedor.io.util.AlerterHelper;
import com.zalmedor.io.util.DialogFactory;
import com.zalmedor.io.util.Fin;
import com.zalmedor.io.util.OnMapAndViewReadyListener;
import com.zalmedor.io.util.PicassoTrustAll;
import com.zalmedor.io.util.Tools;
import com.zalmedor.io.util.ViewAnimation;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.material.appbar.AppBarLayout;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mikhaellopez.circularimageview.CircularImageView;
import com.ncorti.slidetoact.SlideToActView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the Google API client callbacks, the fused LocationListener, the map marker and map
 * click listeners and the layout-and-map-ready callback, so every location and map event arrives
 * at this activity itself.
 */
public class TodoSubmissionFormActionActivity extends BaseActivity implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener, GoogleMap.OnMarkerClickListener, GoogleMap.OnMapClickListener, OnMapAndViewReadyListener.OnGlobalLayoutAndMapReadyListener {
    private static final String TAG = TodoSubmissionFormActionActivity.class.getSimpleName();
    public static String KEY_DATA = "KEY_DATA";
    private ActionBar actionBar;
    private AppBarLayout appBarLayout;
    private Button bt_hide_emp_detail, bt_hide_submission_form_decision, bt_hide_submission_form_detail;
    private ImageButton bt_submission_form_attachment, bt_toggle_emp_detail, bt_toggle_submission_form_decision, bt_toggle_submission_form_detail;
    private SlideToActView btnSwipeApprove, btnSwipeDecline;
    private EditText etConfirmSubmissionForm, etSubmissionFormNote;
    private CircularImageView imgAdditionalPhoto, imgEmpPhoto, imgFrontPhoto;
    private ImageView imgPrintDeliveryOrder, imgPrintInvoice;
    private LinearLayout lytAdditionalPhoto, lytConfirmSubmissionFormApprove, lytConfirmSubmissionForm, lytConfirmSubmissionFormDecline, lytFrontPhoto, lytPrint, lytPrintDeliveryOrder, lytPrintInvoice, lytSubmissionFormDeclinedReason, lytSubmissionFormNote;
    private View lyt_expand_emp_detail, lyt_expand_submission_form_decision, lyt_expand_submission_form_detail;
    private RecyclerView mRecyclerViewDecisionReceiver;
    private TextView tvCreatedAt, tvEmpEmail, tvEmpGender, tvEmpName, tvEmpPhone, tvEmpPinNik, tvEmpPositionLocation, tvEmpWorkingPeriod, tvPrintDeliveryOrder, tvPrintInvoice, tvSubmissionFormApproveStatus, tvSubmissionFormAttachment, tvSubmissionFormDate, tvSubmissionFormDeclinedReason, tvSubmissionFormNote, tvSubmissionFormType;
    private CardView cvSubmissionFormDecision;
    private PreferencesHelper mPreferencesHelper;
    private DataUser mDataUser;
    private TodoRecordsData mData;
    private Bundle mBundle;
    private TodoDecisionReceiverAdapter mAdapterDecisionReceiver;
    private FragmentManager fragmentManager;
    private FragmentTransaction transaction;
    private Toolbar toolbar;

    ProgressDialog progressDialog;
    GoogleApiClient googleApiClient;
    LocationRequest locationRequest;
    Location lastLocation;

    /**
     * Location request settings in milliseconds and meters. initData can only lower these
     * defaults, never raise them, and onConnected copies the current values into the
     * LocationRequest, so changes must happen before the client connects.
     */
    private int
            UPDATE_INTERVAL = 30000,  // 30 seconds
            FASTEST_INTERVAL = 10000, // 10 seconds
            DISPLACEMENT = 10;        // 10 meters

    /**
     * Submission payload kept as a field and reused. Each validateSubmit call overwrites the same
     * keys before encoding, so a swipe repeated after an error resends the latest choice and note.
     */
    private JSONObject
            mDatas = new JSONObject();
    /**
     * Recreated on every setMapLocation call, so the bounds only ever hold the single sender
     * location.
     */
    LatLngBounds.Builder boundsBuilder;
    /**
     * Read from the "source" extra that navigate puts, defaulting to 1 when the extra is absent.
     */
    private int mSource;
    /**
     * Photo URLs from the check response. They stay empty strings until that response arrives, so
     * a photo tap before then passes an empty URL to the dialog.
     */
    private String mSubmissionFormFrontPhoto = "", mSubmissionFormAdditionalPhoto = "";

    private GoogleMap mMap = null;
    private String[] mPendingMapLocation;
    private UiSettings mUiSettings;
    /**
     * Marker tapped last. onMarkerClick uses it to tell a first tap from a repeated tap on the
     * same marker, and onMapClick clears it.
     */
    private Marker mSelectedMarker;

    /**
     * APPROVE OR DECLINE
     */
    private List<TodoDecisionReceiverData> mTodoDecisionReceiverData = new ArrayList<>();
    /**
     * mConfirmSubmissionForm holds 0 before any choice, 1 for approve and 2 for decline, taken
     * from choiceValues in the confirm dialog. The two note flags become 1 when the check response
     * marks a note as required; otherwise they stay 0.
     */
    private int
            mChangeSubmissionFormDate = 0,
            mConfirmSubmissionForm = 0,
            mApproveNoteRequired = 0,
            mDeclineNoteRequired = 0;
    /**
     * Attachment and print URLs default to empty strings and are only replaced by the check
     * response; the click handlers always open whatever is stored here.
     */
    private String mNewSubmissionFormDate = "", mSubmissionFormAttachment = "", mUrlDeliveryOrder = "", mUrlInvoice = "";

    /**
     * Code used in requesting runtime permissions.
     */
    final int permissionRequestCode = 1;

    /**
     * Permissions required by this app.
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

    /**
     * COMPONENT FUNCTION
     */
    private void initComponent() {
        new DialogFactory();
        // A single progress dialog is shared by the check and store requests. The success handlers
        // stop it, and so does showError for every code except the one that triggers the local
        // auto logout.
        progressDialog = DialogFactory.createProgressDialog(this, getString(R.string.loading));

        bt_toggle_emp_detail = (ImageButton) findViewById(R.id.bt_toggle_emp_detail);
        bt_hide_emp_detail = (Button) findViewById(R.id.bt_hide_emp_detail);
        lyt_expand_emp_detail = (View) findViewById(R.id.lyt_expand_emp_detail);

        bt_toggle_submission_form_detail = (ImageButton) findViewById(R.id.bt_toggle_submission_form_detail);
        bt_hide_submission_form_detail = (Button) findViewById(R.id.bt_hide_submission_form_detail);
        lyt_expand_submission_form_detail = (View) findViewById(R.id.lyt_expand_submission_form_detail);

        bt_toggle_submission_form_decision = (ImageButton) findViewById(R.id.bt_toggle_submission_form_decision);
        bt_hide_submission_form_decision = (Button) findViewById(R.id.bt_hide_submission_form_decision);
        lyt_expand_submission_form_decision = (View) findViewById(R.id.lyt_expand_submission_form_decision);

        cvSubmissionFormDecision = (CardView) findViewById(R.id.cv_submission_form_decision);

        imgEmpPhoto = (CircularImageView) findViewById(R.id.img_emp_photo);
        tvEmpName = (TextView) findViewById(R.id.tv_emp_name);
        tvEmpPositionLocation = (TextView) findViewById(R.id.tv_emp_position_location);
        tvEmpPinNik = (TextView) findViewById(R.id.tv_emp_pin_nik);
        tvEmpGender = (TextView) findViewById(R.id.tv_emp_gender);
        tvEmpEmail = (TextView) findViewById(R.id.tv_emp_email);
        tvEmpPhone = (TextView) findViewById(R.id.tv_emp_phone);
        tvEmpWorkingPeriod = (TextView) findViewById(R.id.tv_emp_working_period);

        lytFrontPhoto = (LinearLayout) findViewById(R.id.lyt_front_photo);
        lytAdditionalPhoto = (LinearLayout) findViewById(R.id.lyt_additional_photo);
        lytSubmissionFormDeclinedReason = (LinearLayout) findViewById(R.id.lyt_submission_form_declined_reason);
        lytPrint = (LinearLayout) findViewById(R.id.lyt_print);
        lytPrintDeliveryOrder = (LinearLayout) findViewById(R.id.lyt_print_delivery_order);
        lytPrintInvoice = (LinearLayout) findViewById(R.id.lyt_print_invoice);
        tvSubmissionFormType = (TextView) findViewById(R.id.tv_submission_form_type);
        tvSubmissionFormDate = (TextView) findViewById(R.id.tv_submission_form_date);
        tvSubmissionFormAttachment = (TextView) findViewById(R.id.tv_submission_form_attachment);
        bt_submission_form_attachment = (ImageButton) findViewById(R.id.bt_submission_form_attachment);
        tvSubmissionFormNote = (TextView) findViewById(R.id.tv_submission_form_note);
        tvCreatedAt = (TextView) findViewById(R.id.tv_created_at);
        tvSubmissionFormApproveStatus = (TextView) findViewById(R.id.tv_submission_form_approve_status);
        tvSubmissionFormDeclinedReason = (TextView) findViewById(R.id.tv_submission_form_declined_reason);
        tvPrintDeliveryOrder = (TextView) findViewById(R.id.tv_print_delivery_order);
        tvPrintInvoice = (TextView) findViewById(R.id.tv_print_invoice);

        imgFrontPhoto = (CircularImageView) findViewById(R.id.img_front_photo);
        imgAdditionalPhoto = (CircularImageView) findViewById(R.id.img_additional_photo);
        imgPrintDeliveryOrder = (ImageView) findViewById(R.id.img_print_delivery_order);
        imgPrintInvoice = (ImageView) findViewById(R.id.img_print_invoice);

        SupportMapFragment supportMapFragment = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map));
        // Hands the map fragment to OnMapAndViewReadyListener with this activity as its listener.
        // mMap is only assigned in onMapReady, so the check response may arrive first, and
        // setMapLocation then queues its arguments.
        new OnMapAndViewReadyListener(supportMapFragment, this);

        mRecyclerViewDecisionReceiver = (RecyclerView) findViewById(R.id.rv_decision_receiver);
        mRecyclerViewDecisionReceiver.setLayoutManager(new LinearLayoutManager(this));
        // Fixed size lets the list skip re-measuring itself when the adapter contents change; the
        // adapter is set once, after the check response.
        mRecyclerViewDecisionReceiver.setHasFixedSize(true);

        lytConfirmSubmissionForm = (LinearLayout) findViewById(R.id.lyt_confirm_submission_form);
        lytSubmissionFormNote = (LinearLayout) findViewById(R.id.lyt_submission_form_note);
        lytConfirmSubmissionFormApprove = (LinearLayout) findViewById(R.id.lyt_confirm_submission_form_approve);
        lytConfirmSubmissionFormDecline = (LinearLayout) findViewById(R.id.lyt_confirm_submission_form_decline);
        etConfirmSubmissionForm = (EditText) findViewById(R.id.et_confirm_submission_form);
        etSubmissionFormNote = (EditText) findViewById(R.id.et_note);
        btnSwipeApprove = (SlideToActView) findViewById(R.id.btn_swipe_approve);
        btnSwipeDecline = (SlideToActView) findViewById(R.id.btn_swipe_decline);

        // These rows start hidden and the check response decides on most of them: the declined
        // reason appears for status 2, the print rows for listed downloaders and the decision card
        // for a pending form. The note and slider rows wait for a choice in the confirm dialog.
        isShowLinearLayout(lytSubmissionFormDeclinedReason, false);
        isShowLinearLayout(lytPrint, false);
        isShowLinearLayout(lytPrintDeliveryOrder, false);
        isShowLinearLayout(lytPrintInvoice, false);
        cvSubmissionFormDecision.setVisibility(View.GONE);
        isShowLinearLayout(lytSubmissionFormNote, false);
        isShowLinearLayout(lytConfirmSubmissionFormApprove, false);
        isShowLinearLayout(lytConfirmSubmissionFormDecline, false);

        // Toggle Emp Detail
        setupToggleEmpDetail();

        // Toggle Submission Form Detail
        setupToggleSubmissionFormDetail();

        // Toggle Submission Form Decision
        setupToggleSubmissionFormDecision();

        // Submission Form Photo
        setupSubmissionFormPhoto();

        // TextView Set Submission Form Attachment
        setupTextViewSubmissionFormAttachment();

        // Print
        setupPrint();

        // EditText Set Confirm Submission Form
        setupEditTextConfirmSubmissionForm();

        // Submission Form Decision
        setupSlideToActViewButton();

        // All three expandable sections start collapsed, so the toggle arrows and the layouts
        // begin in the same state.
        ViewAnimation.collapse(lyt_expand_emp_detail);
        ViewAnimation.collapse(lyt_expand_submission_form_detail);
        ViewAnimation.collapse(lyt_expand_submission_form_decision);

        // Runs the same toggle as a tap on the detail arrow, so the arrow state and the expanded
        // detail section change together rather than expanding the layout alone.
        toggleSectionSubmissionFormDetail(bt_toggle_submission_form_detail);
    }

    private void initData() {
        try {
            mPreferencesHelper = new PreferencesHelper(getApplicationContext());
            mDataUser = Fin.getDataUser(mPreferencesHelper);
            mData = (TodoRecordsData) getIntent().getSerializableExtra(KEY_DATA);
            mBundle = getIntent().getExtras();
            mSource = mBundle.getInt("source", 1);

            JSONObject jsonObjectFrcConfig = new JSONObject(mPreferencesHelper.getFrcConfig());
            Log.d(TAG, "jsonObjectFrcConfig => " + jsonObjectFrcConfig);
            Log.d(TAG, "UPDATE_INTERVAL => " + UPDATE_INTERVAL);
            Log.d(TAG, "FASTEST_INTERVAL => " + FASTEST_INTERVAL);
            Log.d(TAG, "DISPLACEMENT => " + DISPLACEMENT);
            Log.d(TAG, "##############################");

            // All three getInt calls run before any field is assigned. A missing key or
            // non-numeric value therefore jumps to the catch with all three defaults untouched,
            // rather than changing only some of them.
            int
                    updateInterval = jsonObjectFrcConfig.getInt("location_request_update_interval"),
                    fastestInterval = jsonObjectFrcConfig.getInt("location_request_fastest_interval"),
                    displacement = jsonObjectFrcConfig.getInt("location_request_displacement");

            // Only a smaller configured value wins. With a config of 60000, 5000 and 20,
            // UPDATE_INTERVAL stays 30000, FASTEST_INTERVAL drops to 5000 and DISPLACEMENT stays
            // 10.
            if (updateInterval < UPDATE_INTERVAL) UPDATE_INTERVAL = updateInterval;
            if (fastestInterval < FASTEST_INTERVAL) FASTEST_INTERVAL = fastestInterval;
            if (displacement < DISPLACEMENT) DISPLACEMENT = displacement;

            Log.d(TAG, "UPDATE_INTERVAL 2 => " + UPDATE_INTERVAL);
            Log.d(TAG, "FASTEST_INTERVAL 2 => " + FASTEST_INTERVAL);
            Log.d(TAG, "DISPLACEMENT 2 => " + DISPLACEMENT);
            Log.d(TAG, "##############################");
        } catch (Exception e) {
            // Any failure, including a missing extras bundle or an unparsable config string, is
            // only logged. Fields assigned before the failure keep their new values, and the
            // location defaults stay as they were.
            e.printStackTrace();
        }

    }

    /**
     * Sets the toolbar as the action bar with an up arrow. Pressing that arrow reaches
     * onOptionsItemSelected, which runs the same path as the back button.
     */
    private void initToolbar() {
        toolbar = findViewById(R.id.toolbar);

        setSupportActionBar(toolbar);
        actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setTitle(getString(R.string.todo_submission_form_action_title));

        Tools.systemBarLolipop(this);
    }

    /**
     * ACTIVITY FUNCTION
     */
    public static void navigate(Activity activity, TodoRecordsData data, int code, int source) {
        Intent intent = new Intent(activity, TodoSubmissionFormActionActivity.class);
        intent.putExtra(KEY_DATA, data);
        intent.putExtra("source", source);
        activity.startActivityForResult(intent, code);
    }

    private boolean dismissFragment() {
        // Without a fragment manager there is nothing to dismiss, so the method reports false.
        if (fragmentManager == null) {
            return false;
        }
        List<Fragment> fragments = fragmentManager.getFragments();
        if (fragments != null && fragments.size() != 0) {
            // popBackStack is asynchronous, so the back-stack count does not drop inside this
            // loop; one pop is queued for each entry present when the loop starts.
            for (int i = 0; i < fragmentManager.getBackStackEntryCount(); i++) {
                fragmentManager.popBackStack();
            }
            transaction = fragmentManager.beginTransaction();
            transaction.setCustomAnimations(R.anim.anim_dialog_in, R.anim.anim_dialog_out);
            // Only the first fragment returned by getFragments is detached, using the dialog enter
            // and exit animations, and true tells the caller a fragment was dismissed.
            transaction.detach(fragments.get(0)).commit();
            return true;
        }
        return false;
    }

    private void openPrintDeliveryOrder() {
        // Opens the delivery order URL stored by showSuccessfulCheckSubmissionFormData; before
        // that response it is still the empty string.
        directOpenBrowser(mUrlDeliveryOrder);
    }

    private void openPrintInvoice() {
        // Opens the invoice URL stored from the check response, which is empty until that response
        // arrives.
        directOpenBrowser(mUrlInvoice);
    }

    private void openSubmissionFormAttachment() {
        // Opens the result file from the check response, the same value that is shown as the
        // attachment text.
        directOpenBrowser(mSubmissionFormAttachment);
    }

    /**
     * Posts the already encoded payload as a raw string body. If success is false, the server's
     * error_code goes to showError; a reply missing success or error_code maps to IO_APK_2, and a
     * network or HTTP failure maps to IO_APK_1.
     */
    private void processSubmitSubmissionForm(String data) {
        Log.d(TAG, "processSubmitSubmissionForm");
        showProgressDialog(progressDialog);
        AndroidNetworking.post(Fin.ENDPOINT_API + "todo/store_submission_form_data_as_receiver")
                .addStringBody(data)
                .setTag("processSubmitSubmissionForm")
                .setPriority(Priority.HIGH)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d(TAG, "response => " + response.toString());
                        try {
                            Boolean success = response.getBoolean("success");
                            if (success) {
                                // On success the activity finishes with a result, so nothing here
                                // updates the form views.
                                showSuccessfulSubmitSubmissionForm(response);
                            } else {
                                String error_code = response.getString("error_code");
                                showError(error_code);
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

    private void checkSubmissionFormData() {
        JSONObject datas = new JSONObject();
        try {
            datas.put("company_id", mDataUser.getDataCompany().getCompanyId());
            datas.put("emp_id", mDataUser.getDataEmp().getEmpId());
            datas.put("emp_pin", mDataUser.getDataEmp().getEmpPin());
            datas.put("user_id", mDataUser.getUserId());
            datas.put("imei", mDataUser.getAppImei());
            // The location comes from preferences as written by onConnected or onLocationChanged.
            // On an early call it can still be a value stored during an earlier session, because
            // this request goes out in onCreate before the client connects.
            datas.put("latitude", mPreferencesHelper.getLastLatitude());
            datas.put("longitude", mPreferencesHelper.getLastLongitude());

            // Params Specific
            datas.put("sender_pin", mData.getSenderPin());
            datas.put("todo_type", mData.getTodoType());
            datas.put("todo_type_id", mData.getTodoTypeId());
            datas.put("due_date", mData.getDueDate());
            // receiver_level is sent only with this check request; the store payload in
            // validateSubmit leaves it out.
            datas.put("receiver_level", mData.getReceiverLevel());
            datas.put("created_at", mData.getCreatedAt());
        } catch (JSONException e) {
            // A failed put is only logged, and the request still goes out with whatever fields
            // were added before the failure.
            e.printStackTrace();
        }

        // Only the encoded string is sent and logged, and only its length is logged, not its
        // content.
        String data = Fin.encodeData(datas.toString());
        Log.d(TAG, "data encoded => length " + data.length());

        showProgressDialog(progressDialog);
        AndroidNetworking.post(Fin.ENDPOINT_API + "todo/check_submission_form_data_as_receiver")
                .addStringBody(data)
                .setTag("checkSubmissionFormData")
                .setPriority(Priority.HIGH)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d(TAG, "response => " + response.toString());
                        try {
                            Boolean success = response.getBoolean("success");
                            if (success) {
                                showSuccessfulCheckSubmissionFormData(response);
                            } else {
                                String error_code = response.getString("error_code");
                                showError(error_code);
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
     * The icon and the label of each print row open the same URL, so either can be tapped.
     */
    private void setupPrint() {
        // Delivery Order
        imgPrintDeliveryOrder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d(TAG, "imgPrintDeliveryOrder clicked");
                openPrintDeliveryOrder();
            }
        });

        // Delivery Order
        tvPrintDeliveryOrder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d(TAG, "tvPrintDeliveryOrder clicked");
                openPrintDeliveryOrder();
            }
        });

        // Invoice
        imgPrintInvoice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The log tag reads delivery order, but this listener is attached to the invoice
                // image and opens the invoice URL.
                Log.d(TAG, "imgPrintDeliveryOrder clicked");
                openPrintInvoice();
            }
        });

        // Invoice
        tvPrintInvoice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d(TAG, "tvPrintInvoice clicked");
                openPrintInvoice();
            }
        });
    }

    private void setupSubmissionFormPhoto() {
        // Front Photo
        lytFrontPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d(TAG, "lytFrontPhoto clicked");
                // Passes the stored URL, a hint string and 1 or 2 so the shared dialog can tell
                // the front photo from the additional photo.
                showDialogImageFullGlobalCustom(mSubmissionFormFrontPhoto, getString(R.string.add_submission_form_front_photo_hint), 1);
            }
        });

        // Additional Photo
        lytAdditionalPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d(TAG, "lytAdditionalPhoto clicked");
                showDialogImageFullGlobalCustom(mSubmissionFormAdditionalPhoto, getString(R.string.add_submission_form_additional_photo_hint), 2);
            }
        });
    }

    private void setupTextViewSubmissionFormAttachment() {
        // TextView Set Submission Form Attachment
        tvSubmissionFormAttachment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d(TAG, "tvSubmissionFormAttachment clicked");
                openSubmissionFormAttachment();
            }
        });

        // Button Set Submission Form Attachment
        bt_submission_form_attachment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d(TAG, "bt_submission_form_attachment clicked");
                openSubmissionFormAttachment();
            }
        });
    }

    /**
     * The confirm field works as a picker: a tap opens the choice dialog, and the dialog writes
     * the chosen label back into the field.
     */
    private void setupEditTextConfirmSubmissionForm() {
        // EditText Set Confirm Submission Form
        etConfirmSubmissionForm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d(TAG, "etConfirmSubmissionForm clicked");
                showConfirmSubmissionFormDialog();
            }
        });
    }

    private void setupSlideToActViewButton() {
        // Only one slider's layout is visible at a time, matching the dialog choice.
        // validateSubmit takes the action from mConfirmSubmissionForm, not from its int argument.
        btnSwipeApprove.setOnSlideCompleteListener(new SlideToActView.OnSlideCompleteListener() {
            @Override
            public void onSlideComplete(@NonNull SlideToActView slideToActView) {
                validateSubmit(1);
            }
        });

        btnSwipeDecline.setOnSlideCompleteListener(new SlideToActView.OnSlideCompleteListener() {
            @Override
            public void onSlideComplete(@NonNull SlideToActView slideToActView) {
                validateSubmit(0);
            }
        });
    }

    private void setupToggleEmpDetail() {
        // The toggle button and the hide button both pass the toggle button itself, so the arrow
        // state follows every expand or collapse, whichever button was tapped.
        bt_toggle_emp_detail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleSectionEmpDetail(bt_toggle_emp_detail);
            }
        });
        bt_hide_emp_detail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleSectionEmpDetail(bt_toggle_emp_detail);
            }
        });
    }

    private void setupToggleSubmissionFormDecision() {
        // Same pattern as the employee section: both buttons toggle through the arrow button so
        // its state stays in step with the decision layout.
        bt_toggle_submission_form_decision.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleSectionSubmissionFormDecision(bt_toggle_submission_form_decision);
            }
        });
        bt_hide_submission_form_decision.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleSectionSubmissionFormDecision(bt_toggle_submission_form_decision);
            }
        });
    }

    private void setupToggleSubmissionFormDetail() {
        // Both buttons toggle through the detail arrow button, the same call initComponent makes
        // once to open this section at start.
        bt_toggle_submission_form_detail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleSectionSubmissionFormDetail(bt_toggle_submission_form_detail);
            }
        });
        bt_hide_submission_form_detail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleSectionSubmissionFormDetail(bt_toggle_submission_form_detail);
            }
        });
    }

    private void showConfirmSubmissionFormDialog() {
        final String[] choiceLabels = new String[2];
        // Index 0 maps to value 1 (approve) and index 1 maps to value 2 (decline); validateSubmit
        // and the store payload use these values.
        final Integer[] choiceValues = {
                1,
                2
        };
        choiceLabels[0] = getString(R.string.todo_submission_form_action_sub_3_confirm_submission_form_approve_hint);
        choiceLabels[1] = getString(R.string.todo_submission_form_action_sub_3_confirm_submission_form_decline_hint);

        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
        alertBuilder.setTitle(getString(R.string.todo_submission_form_action_sub_3_confirm_submission_form_hint));
        // Passing -1 means no item starts checked, so the first tap is always a real choice.
        alertBuilder.setSingleChoiceItems(choiceLabels, -1, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int itemIndex) {
                etConfirmSubmissionForm.setText(choiceLabels[itemIndex]);
                mConfirmSubmissionForm = choiceValues[itemIndex];
                // Every choice resets the date-change fields to 0 and an empty string and clears
                // any error shown on the confirm field.
                mChangeSubmissionFormDate = 0;
                mNewSubmissionFormDate = "";
                etConfirmSubmissionForm.setError(null);
                // Both choices show the note field; the choice only decides which slider row is
                // visible, approve for 1 and decline for 2.
                if (mConfirmSubmissionForm == 1) {
                    isShowLinearLayout(lytSubmissionFormNote, true);
                    isShowLinearLayout(lytConfirmSubmissionFormApprove, true);
                    isShowLinearLayout(lytConfirmSubmissionFormDecline, false);
                } else {
                    isShowLinearLayout(lytSubmissionFormNote, true);
                    isShowLinearLayout(lytConfirmSubmissionFormApprove, false);
                    isShowLinearLayout(lytConfirmSubmissionFormDecline, true);
                }
                // The dialog closes as soon as an item is picked, without a separate confirm
                // button.
                dialogInterface.dismiss();
            }
        });

        alertBuilder.show();
    }

    /**
     * Resets both sliders so the user can swipe again. IO_SER_99 goes to baseAutoLogoutLocal and
     * leaves the progress dialog alone; any other code is looked up with getMessage and shown as
     * an alert.
     */
    private void showError(String error_code) {
        Log.d(TAG, "showError");
        btnSwipeApprove.resetSlider();
        btnSwipeDecline.resetSlider();
        if (error_code.equals("IO_SER_99")) {
            baseAutoLogoutLocal(mPreferencesHelper);
        } else {
            AlerterHelper.showError(
                    this,
                    ZalmedorApplication.getInstance().getMessage(error_code)
            );
            stopProgressDialog(this, progressDialog);
        }
    }

    /**
     * Fills the whole screen from response.data. Any missing key throws JSONException, which leads
     * to IO_APK_2, and views set before the failing key keep their new text.
     */
    private void showSuccessfulCheckSubmissionFormData(JSONObject response) {
        Log.d(TAG, "showSuccessfulCheckSubmissionFormData");
        stopProgressDialog(this, progressDialog);

        try {
            JSONObject jsonObject = response.getJSONObject("data");
            Log.d(TAG, "jsonObject => " + jsonObject);

            // Emp Detail
            JSONObject jsonObjectDataEmp = jsonObject.getJSONObject("data_emp");

            // The gender label starts as the not-available string and only changes for code 1 or
            // 2, so any other value is displayed as not available.
            String
                    emp_photo = jsonObjectDataEmp.getString("emp_photo"),
                    emp_name = jsonObjectDataEmp.getString("emp_name"),
                    position_name = jsonObjectDataEmp.getString("position_name"),
                    location_name = jsonObjectDataEmp.getString("location_name"),
                    emp_pin = jsonObjectDataEmp.getString("emp_pin"),
                    emp_nik = jsonObjectDataEmp.getString("emp_nik"),
                    emp_gender_text = getString(R.string.not_available_initial),
                    emp_email = jsonObjectDataEmp.getString("emp_email"),
                    emp_phone = jsonObjectDataEmp.getString("emp_phone"),
                    join_date_temp = jsonObjectDataEmp.getString("join_date"),
                    join_date_period = Tools.getJoinDatePeriod(this, join_date_temp),
                    emp_position_location = position_name + ", " + location_name,
                    emp_pin_nik = emp_pin + ", " + emp_nik;

            // Gender arrives as an int code: 1 selects the male string and 2 the female string.
            int emp_gender = jsonObjectDataEmp.getInt("emp_gender");
            if (emp_gender == 1) {
                emp_gender_text = getString(R.string.male);
            } else if (emp_gender == 2) {
                emp_gender_text = getString(R.string.female);
            }

            tvEmpName.setText(emp_name);
            tvEmpPositionLocation.setText(emp_position_location);
            tvEmpPinNik.setText(emp_pin_nik);
            tvEmpGender.setText(emp_gender_text);
            tvEmpEmail.setText(emp_email);
            tvEmpPhone.setText(emp_phone);
            tvEmpWorkingPeriod.setText(join_date_period);

            // Null, empty, "-" and "no-image.png" all count as having no photo and show the
            // bundled avatar instead of loading a URL.
            if (emp_photo != null && !emp_photo.isEmpty() && !emp_photo.equals("-") && !emp_photo.equals("no-image.png")) {
                PicassoTrustAll.getInstance(this).load(emp_photo).into(imgEmpPhoto);
            } else {
                imgEmpPhoto.setImageResource(R.drawable.avatar_general);
            }

            // Submission Form Detail
            String
                    sender_front_photo = jsonObject.getString("sender_front_photo"),
                    sender_additional_photo = jsonObject.getString("sender_additional_photo"),
                    todo_name = jsonObject.getString("todo_name"),
                    due_date = jsonObject.getString("due_date"),
                    start_time = jsonObject.getString("start_time"),
                    end_time = jsonObject.getString("end_time"),
                    sender_note = jsonObject.getString("sender_note"),
                    receiver_note = jsonObject.getString("receiver_note"),
                    sender_lat = jsonObject.getString("sender_lat"),
                    sender_lng = jsonObject.getString("sender_lng"),
                    result_file = jsonObject.getString("result_file"),
                    downloader = jsonObject.getString("downloader"),
                    url_delivery_order = jsonObject.getString("url_delivery_order"),
                    url_invoice = jsonObject.getString("url_invoice"),
                    approve_status_text = "-",
                    created_at_temp = jsonObject.getString("created_at"),
                    date = Tools.convertDateTimeToLocalDateTime(created_at_temp, "yyyy-MM-dd HH:mm:ss").toString(),
                    created_at = DateTime.parse(date.toString()).toString("dd MMM yyyy HH:mm");

            // have_delivery_order and have_invoice act as flags where only the value 1 reveals the
            // matching print row.
            int
                    approve_status = jsonObject.getInt("approve_status"),
                    have_delivery_order = jsonObject.getInt("have_delivery_order"),
                    have_invoice = jsonObject.getInt("have_invoice");

            // Status 0, 1 and 2 each map to their own label, and only status 2 also reveals the
            // declined reason row. Any other value keeps the "-" text.
            if (approve_status == 0) {
                approve_status_text = getString(R.string.todo_submission_form_action_sub_2_submission_form_approve_status_0);
            } else if (approve_status == 1) {
                approve_status_text = getString(R.string.todo_submission_form_action_sub_2_submission_form_approve_status_1);
            } else if (approve_status == 2) {
                approve_status_text = getString(R.string.todo_submission_form_action_sub_2_submission_form_approve_status_2);
                isShowLinearLayout(lytSubmissionFormDeclinedReason, true);
            }

            tvSubmissionFormType.setText(todo_name);
            // due_date is parsed by Joda DateTime.parse and shown as day, short month and year; a
            // string Joda cannot parse throws IllegalArgumentException, which this JSONException
            // catch does not handle.
            tvSubmissionFormDate.setText(DateTime.parse(due_date).toString("dd MMM yyyy"));
            tvSubmissionFormAttachment.setText(result_file);
            tvSubmissionFormNote.setText(sender_note);
            tvCreatedAt.setText(created_at);
            tvSubmissionFormApproveStatus.setText(approve_status_text);
            tvSubmissionFormDeclinedReason.setText(receiver_note);

            // Front Photo
            if (sender_front_photo != null && !sender_front_photo.isEmpty() && !sender_front_photo.equals("-") && !sender_front_photo.equals("no-image.png")) {
                // The front and additional photos use the same placeholder rule as the employee
                // photo, but the additional one falls back to a different drawable.
                PicassoTrustAll.getInstance(this).load(sender_front_photo).into(imgFrontPhoto);
            } else {
                imgFrontPhoto.setImageResource(R.drawable.avatar_general);
            }

            // Additional Photo
            if (sender_additional_photo != null && !sender_additional_photo.isEmpty() && !sender_additional_photo.equals("-") && !sender_additional_photo.equals("no-image.png")) {
                PicassoTrustAll.getInstance(this).load(sender_additional_photo).into(imgAdditionalPhoto);
            } else {
                imgAdditionalPhoto.setImageResource(R.drawable.avatar_additional_photo);
            }

            // Check Hide Menu Print
            boolean
                    checkPrint = false,
                    checkPrintDeliveryOrder = false,
                    checkPrintInvoice = false;

            // downloader is a JSON array serialized as a string, so it is parsed a second time.
            // Its elements are compared with the signed-in employee's pin.
            JSONArray jsonArrayDownloader = new JSONArray(downloader);
            Log.d(TAG, "jsonArrayDownloader => " + jsonArrayDownloader);

            for (int i = 0; i < jsonArrayDownloader.length(); i++) {
                // The loop does not stop at a match; the flag only needs to become true for any
                // entry equal to the current pin.
                if (mDataUser.getDataEmp().getEmpPin().equals(jsonArrayDownloader.getString(i))) {
                    checkPrint = true;
                }
            }

            Log.d(TAG, "checkPrint => " + checkPrint);
            Log.d(TAG, "checkPrintDeliveryOrder => " + checkPrintDeliveryOrder);
            Log.d(TAG, "checkPrintInvoice => " + checkPrintInvoice);

            // The print section appears only for a listed downloader, and each row inside it also
            // needs its own flag set to 1; without a match, both flags are ignored.
            if (checkPrint) {
                isShowLinearLayout(lytPrint, true);

                if (have_delivery_order == 1) {
                    isShowLinearLayout(lytPrintDeliveryOrder, true);
                }

                if (have_invoice == 1) {
                    isShowLinearLayout(lytPrintInvoice, true);
                }
            }

            // The URLs are stored after the views are filled, so the click handlers keep their
            // empty defaults if parsing fails on an earlier key.
            mSubmissionFormFrontPhoto = sender_front_photo;
            mSubmissionFormAdditionalPhoto = sender_additional_photo;
            mSubmissionFormAttachment = result_file;
            mUrlDeliveryOrder = url_delivery_order;
            mUrlInvoice = url_invoice;

            // Set Marker
            setMapLocation(emp_name, todo_name, sender_lat, sender_lng);

            // Todo Receiver
            if (jsonObject.has("data_approval")) {
                // data_approval is optional. When it is absent, both note flags keep their current
                // values, 0 on a first load, so validateSubmit requires no note.
                JSONObject jsonObjectDataApproval = jsonObject.getJSONObject("data_approval");

                mApproveNoteRequired = jsonObjectDataApproval.getInt("approve_note_required");
                mDeclineNoteRequired = jsonObjectDataApproval.getInt("decline_note_required");
            }

            JSONArray jsonArrayDataTodoReceiver = jsonObject.getJSONArray("data_receiver");
            Gson gson = new Gson();
            Type type = new TypeToken<List<TodoDecisionReceiverData>>() {
            }.getType();
            mTodoDecisionReceiverData = gson.fromJson(jsonArrayDataTodoReceiver.toString(), type);
            mAdapterDecisionReceiver = new TodoDecisionReceiverAdapter(this, mTodoDecisionReceiverData);
            mRecyclerViewDecisionReceiver.setAdapter(mAdapterDecisionReceiver);

            // An empty receiver list hides the RecyclerView completely instead of leaving an empty
            // area.
            if (mTodoDecisionReceiverData.size() == 0) {
                mRecyclerViewDecisionReceiver.setVisibility(View.GONE);
            }

            // Submission Form Decision
            if (approve_status == 0 && mData.getReceiverStatus() < 2) {
                cvSubmissionFormDecision.setVisibility(View.VISIBLE);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            showError("IO_APK_2");
        }
    }

    private void showSuccessfulSubmitSubmissionForm(JSONObject response) {
        Log.d(TAG, "showSuccessfulSubmitSubmissionForm");

        stopProgressDialog(this, progressDialog);

        Intent intent = new Intent();
        // isAlert true tells the caller the form was submitted, while a back press sends false;
        // both ask the caller to refresh.
        intent.putExtra("isAlert", true);
        intent.putExtra("isRefresh", true);
        setResult(RESULT_OK, intent);

        finish();
    }

    private void toggleSectionEmpDetail(View view) {
        // Tools.toggleArrow returns whether the section should now be shown, and that value alone
        // decides between expand and collapse.
        boolean show = Tools.toggleArrow(view);
        if (show) {
            ViewAnimation.expand(lyt_expand_emp_detail);
        } else {
            ViewAnimation.collapse(lyt_expand_emp_detail);
        }
    }

    private void toggleSectionSubmissionFormDecision(View view) {
        boolean show = Tools.toggleArrow(view);
        if (show) {
            ViewAnimation.expand(lyt_expand_submission_form_decision);
        } else {
            ViewAnimation.collapse(lyt_expand_submission_form_decision);
        }
    }

    private void toggleSectionSubmissionFormDetail(View view) {
        boolean show = Tools.toggleArrow(view);
        if (show) {
            ViewAnimation.expand(lyt_expand_submission_form_detail);
        } else {
            ViewAnimation.collapse(lyt_expand_submission_form_detail);
        }
    }

    /**
     * Checks the note against the chosen action, then fills mDatas and posts it. When a required
     * note is empty, it marks the field and resets both sliders instead of sending.
     */
    private void validateSubmit(int decision) {
        Log.d(TAG, "validateSubmit");
        boolean send = false;

        String
                note = etSubmissionFormNote.getText().toString();

        // Approve
        if (mConfirmSubmissionForm == 1) {
            // A note is checked only when the server flag is 1. For example, a decline (2) with
            // mDeclineNoteRequired 1 and an empty note shows the error and leaves send false.
            if (mApproveNoteRequired == 1) {
                if (note.isEmpty()) {
                    // Making the note field focusable in touch mode lets the user tap straight
                    // into it after the error appears.
                    etSubmissionFormNote.setFocusable(true);
                    etSubmissionFormNote.setFocusableInTouchMode(true);
                    etSubmissionFormNote.setError(getString(R.string.validation_cant_empty));
                } else {
                    etSubmissionFormNote.setError(null);
                    send = true;
                }
            } else {
                send = true;
            }
        }
        // Decline
        else if (mConfirmSubmissionForm == 2) {
            if (mDeclineNoteRequired == 1) {
                if (note.isEmpty()) {
                    etSubmissionFormNote.setFocusable(true);
                    etSubmissionFormNote.setFocusableInTouchMode(true);
                    etSubmissionFormNote.setError(getString(R.string.validation_cant_empty));
                } else {
                    etSubmissionFormNote.setError(null);
                    send = true;
                }
            } else {
                send = true;
            }
        } else {
            // With no choice made (value 0), the payload is sent without a note check and
            // confirm_submission_form goes out as 0.
            send = true;
        }

        if (send) {
            try {
                // The identity fields and the last stored location are the same as in the check
                // request, so the server sees the same user context for both calls.
                mDatas.put("company_id", mDataUser.getDataCompany().getCompanyId());
                mDatas.put("emp_id", mDataUser.getDataEmp().getEmpId());
                mDatas.put("emp_pin", mDataUser.getDataEmp().getEmpPin());
                mDatas.put("user_id", mDataUser.getUserId());
                mDatas.put("imei", mDataUser.getAppImei());
                mDatas.put("latitude", mPreferencesHelper.getLastLatitude());
                mDatas.put("longitude", mPreferencesHelper.getLastLongitude());

                // Params Specific
                mDatas.put("sender_pin", mData.getSenderPin());
                mDatas.put("todo_type", mData.getTodoType());
                mDatas.put("todo_type_id", mData.getTodoTypeId());
                mDatas.put("due_date", mData.getDueDate());
                mDatas.put("created_at", mData.getCreatedAt());
                // Sends 0, 1 or 2 as stored by the confirm dialog; it is the only field that
                // carries the decision.
                mDatas.put("confirm_submission_form", mConfirmSubmissionForm);

                // The note is always included, as an empty string when none was typed and none was
                // required.
                mDatas.put("note", note);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // The payload is encoded the same way as the check request before
            // processSubmitSubmissionForm posts it.
            String data = Fin.encodeData(mDatas.toString());
            Log.d(TAG, "data encoded => length " + data.length());

            processSubmitSubmissionForm(data);
        } else {
            // Resetting both sliders returns them to their start position so the swipe can be
            // retried after the note is filled.
            btnSwipeApprove.resetSlider();
            btnSwipeDecline.resetSlider();
        }
    }

    /**
     * LOCATION FUNCTION
     */
    protected synchronized void buildGoogleApiClient() {
        // Registers this activity for connection callbacks and the location API. connect() returns
        // at once, and onConnected runs later, when the client is connected.
        googleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();
        googleApiClient.connect();
    }

    public boolean hasPermissions(Context context, String... permissions) {
        // Returns false at the first permission not granted. Below Android M, or with a null
        // context or array, no permission is checked.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && context != null && permissions != null) {
            for (String permission : permissions) {
                if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        // The client is built here only when every permission passed. Otherwise onCreate builds it
        // after requesting permissions, so one client is created either way.
        buildGoogleApiClient();
        return true;
    }

    /**
     * Override Activity Function
     */
    @Override
    public void onBackPressed() {
        // Back and the toolbar up arrow both finish with RESULT_OK, isAlert false and isRefresh
        // true, so the caller refreshes without showing an alert.
        Intent intent = new Intent();
        intent.putExtra("isAlert", false);
        intent.putExtra("isRefresh", true);
        setResult(RESULT_OK, intent);

        finish();
    }

    @Override
    public void onConnected(Bundle bundle) {
        // Request for permissions.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, permissions, permissionRequestCode);
        } else {

            Log.d(TAG, "onConnected");
            // The request uses the current interval fields, including any values initData lowered,
            // with high-accuracy priority.
            locationRequest = new LocationRequest();
            locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
            locationRequest.setInterval(UPDATE_INTERVAL);
            locationRequest.setFastestInterval(FASTEST_INTERVAL);
            locationRequest.setSmallestDisplacement(DISPLACEMENT);

            // getLastLocation can return null, for example when no fix exists yet, so the stored
            // coordinates are only updated for a real fix.
            lastLocation = LocationServices.FusedLocationApi.getLastLocation(googleApiClient);

            if (lastLocation != null) {
                Double
                        latitude = lastLocation.getLatitude(),
                        longitude = lastLocation.getLongitude();

                Log.d(TAG, "latitude => " + latitude);
                Log.d(TAG, "longitude => " + longitude);

                // Coordinates are stored as strings, the same values both requests send as
                // latitude and longitude.
                mPreferencesHelper.setLastLatitude(Double.toString(latitude));
                mPreferencesHelper.setLastLongitude(Double.toString(longitude));
            }

            if (googleApiClient != null && googleApiClient.isConnected()) {
                // Updates go to onLocationChanged; onPause removes them and onResume requests them
                // again with this same LocationRequest.
                LocationServices.FusedLocationApi.requestLocationUpdates(googleApiClient, locationRequest, this);
            }

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Dependency injection runs before the layout is set and before any field set up by
        // initData is used.
        activityComponent().inject(this);
        setContentView(R.layout.activity_todo_submission_form_action);

        if (!hasPermissions(this, permissions)) {
            // The permission request is asynchronous, so onCreate goes on without waiting for the
            // user's answer.
            ActivityCompat.requestPermissions(this, permissions, permissionRequestCode);
        }

        if (googleApiClient != null && googleApiClient.isConnected()) {
            LocationServices.FusedLocationApi.removeLocationUpdates(googleApiClient, this);
        }
        initData();
        initToolbar();
        initComponent();
        if (googleApiClient == null) {
            // Builds the client when hasPermissions returned false and so did not build it.
            buildGoogleApiClient();
        }
        checkSubmissionFormData();
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        Log.d(TAG, "onConnectionSuspended");
    }

    @Override
    public void onConnectionSuspended(int i) {
        Log.d(TAG, "onConnectionSuspended");
    }

    @Override
    public void onLocationChanged(Location location) {
        // Every fix overwrites the stored coordinates, so the next request sends the newest
        // location.
        lastLocation = location;
        if (lastLocation != null) {
            Double
                    latitude = lastLocation.getLatitude(),
                    longitude = lastLocation.getLongitude();

            Log.d(TAG, "latitude => " + latitude);
            Log.d(TAG, "longitude => " + longitude);

            mPreferencesHelper.setLastLatitude(Double.toString(latitude));
            mPreferencesHelper.setLastLongitude(Double.toString(longitude));
        }
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        // A second tap on the same marker clears the selection and returns true, which consumes
        // the event and skips the map's default marker handling.
        if (marker.equals(mSelectedMarker)) {
            mSelectedMarker = null;
            return true;
        }
        mSelectedMarker = marker;
        return false;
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

    @Override
    protected void onPause() {
        super.onPause();
        // Updates stop while the activity is paused; onResume restarts them only after onConnected
        // has created locationRequest.
        if (googleApiClient != null && googleApiClient.isConnected()) {
            if (googleApiClient != null && googleApiClient.isConnected()) {
                LocationServices.FusedLocationApi.removeLocationUpdates(googleApiClient, this);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // locationRequest is null until the first onConnected, so a resume before that requests
        // nothing.
        if (googleApiClient != null && googleApiClient.isConnected() && locationRequest != null) {
            LocationServices.FusedLocationApi.requestLocationUpdates(googleApiClient, locationRequest, this);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (googleApiClient != null) {
            // Connects on every start; onStop disconnects, and onConnected then sets up updates
            // again.
            googleApiClient.connect();
        }
    }

    @Override
    public void onStop() {
        if (googleApiClient != null && googleApiClient.isConnected()) {
            googleApiClient.disconnect();
        }
        super.onStop();
    }

    @Override
    public void onMapClick(LatLng latLng) {
        // A tap on empty map clears the selection, so the next marker tap counts as a first tap.
        mSelectedMarker = null;
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        mUiSettings = mMap.getUiSettings();
        mUiSettings.setZoomControlsEnabled(true);
        // The pending location is copied and cleared before the replay so it is drawn exactly
        // once.
        if (mPendingMapLocation != null) {
            String[] pending = mPendingMapLocation;
            mPendingMapLocation = null;
            setMapLocation(pending[0], pending[1], pending[2], pending[3]);
        }
    }

    /**
     * Draws one marker for the sender location and fits the camera to it. It queues the call while
     * mMap is null, and a non-numeric latitude or longitude throws NumberFormatException, which is
     * logged after the map has been cleared.
     */
    private void setMapLocation(String emp_name, String todo_name, String latitude, String longitude) {
        try {
            if (mMap == null) {
                mPendingMapLocation = new String[]{emp_name, todo_name, latitude, longitude};
                return;
            }
            // Clearing removes any earlier marker, so repeated calls never leave more than one
            // marker on the map.
            mMap.clear();

            // Emp Location
            LatLng
                    empLocation = new LatLng(Double.parseDouble(latitude), Double.parseDouble(longitude));
            mMap.setOnMarkerClickListener(this);
            mMap.setOnMapClickListener(this);
            boundsBuilder = new LatLngBounds.Builder();
            mMap.addMarker(
                    new MarkerOptions()
                            .position(empLocation)
                            .icon(
                                    Tools.vectorToBitmap(this, R.drawable.ic_location, getResources().getColor(R.color.colorPrimary))
                            )
                            .title(emp_name)
                            .snippet(todo_name)
            );
            boundsBuilder.include(empLocation);

            // Zoom Location
            LatLngBounds
                    bounds = boundsBuilder.build();
            // newLatLngBounds with only a padding needs the map view to have been laid out
            // already; mMap is only set from the layout-and-map-ready callback. Bounds holding a
            // single point center the camera on the marker, with 50 pixels of padding.
            mMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 50));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
