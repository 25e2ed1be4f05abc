/*
 * Shows one leave request's details, received as a serialized LeaveRecordsData extra, with the
 * sender's photos, leave type, date, time, notes and approval status. onCreate asks for any
 * missing permissions, then runs initData, initToolbar and initComponent in that order.
 * initComponent binds the views, wires the click listeners and ends with setupData, which fills
 * the views from mData and mDataUser. setupData also copies the two photo URLs into fields that
 * the photo click listeners later pass to a full-image dialog. Both initData and setupData catch
 * and print every exception, so bad or missing extras leave views partly filled instead of
 * crashing.
 */
package com.zalmedor.io.ui.modules.myleave;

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
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.zalmedor.io.R;
import com.zalmedor.io.data.local.PreferencesHelper;
import com.zalmedor.io.data.model.DataUser;
import com.zalmedor.io.data.model.LeaveRecordsData;
import com.zalmedor.io.ui.base.BaseActivity;
import com.zalmedor.io.util.DialogFactory;
import com.zalmedor.io.util.Fin;
import com.zalmedor.io.util.PicassoTrustAll;
import com.zalmedor.io.util.Tools;
import com.zalmedor.io.util.ViewAnimation;
import com.google.android.material.appbar.AppBarLayout;
import com.mikhaellopez.circularimageview.CircularImageView;

import org.joda.time.DateTime;
import org.json.JSONObject;

public class LeaveDetailActivity extends BaseActivity {

    private static final String TAG = LeaveDetailActivity.class.getSimpleName();
    private JSONObject mDatas = new JSONObject();
    private Toolbar toolbar;
    private ActionBar actionBar;
    ProgressDialog progressDialog;
    private AppBarLayout appBarLayout;
    private ImageButton bt_toggle_leave_detail;
    private Button bt_hide_leave_detail;
    private View lyt_expand_leave_detail;
    private CircularImageView imgEmpPhoto, imgFrontPhoto, imgAdditionalPhoto;
    private TextView tvEmpName, tvEmpPositionLocation, tvLeaveType, tvLeaveDate, tvLeaveTime, tvLeaveNote, tvLeaveApproveStatus, tvLeaveDeclinedReason;
    private LinearLayout lytFrontPhoto, lytAdditionalPhoto, lytLeaveTime, lytLeaveDeclinedReason;
    /**
     * Start empty and are only overwritten at the end of setupData, so if setupData throws first,
     * a photo click passes an empty string to the dialog.
     */
    private String mLeaveFrontPhoto = "";
    private String mLeaveAdditionalPhoto = "";
    private LeaveRecordsData mData;
    private Bundle mBundle;
    /**
     * Read from the "source" extra with a default of 1.
     */
    private int mSource;
    /**
     * Extra key that navigate writes the record under and initData reads it back from.
     */
    public static String KEY_DATA = "KEY_DATA";

    private PreferencesHelper mPreferencesHelper;
    private DataUser mDataUser;

    private void initComponent() {
        DialogFactory dialogFactory = new DialogFactory();
        progressDialog = dialogFactory.createProgressDialog(LeaveDetailActivity.this, getString(R.string.loading));
        bt_toggle_leave_detail = (ImageButton) findViewById(R.id.bt_toggle_leave_detail);
        bt_hide_leave_detail = (Button) findViewById(R.id.bt_hide_leave_detail);
        lyt_expand_leave_detail = (View) findViewById(R.id.lyt_expand_leave_detail);
        imgEmpPhoto = (CircularImageView) findViewById(R.id.img_emp_photo);
        tvEmpName = (TextView) findViewById(R.id.tv_emp_name);
        tvEmpPositionLocation = (TextView) findViewById(R.id.tv_emp_position_location);
        lytFrontPhoto = (LinearLayout) findViewById(R.id.lyt_front_photo);
        lytAdditionalPhoto = (LinearLayout) findViewById(R.id.lyt_additional_photo);
        lytLeaveTime = (LinearLayout) findViewById(R.id.lyt_leave_time);
        lytLeaveDeclinedReason = (LinearLayout) findViewById(R.id.lyt_leave_declined_reason);
        tvLeaveType = (TextView) findViewById(R.id.tv_leave_type);
        tvLeaveDate = (TextView) findViewById(R.id.tv_leave_date);
        tvLeaveTime = (TextView) findViewById(R.id.tv_leave_time);
        tvLeaveNote = (TextView) findViewById(R.id.tv_leave_note);
        tvLeaveApproveStatus = (TextView) findViewById(R.id.tv_leave_approve_status);
        tvLeaveDeclinedReason = (TextView) findViewById(R.id.tv_leave_declined_reason);
        imgFrontPhoto = (CircularImageView) findViewById(R.id.img_front_photo);
        imgAdditionalPhoto = (CircularImageView) findViewById(R.id.img_additional_photo);

        // The declined-reason row starts hidden; setupData shows it only for approve status 2.
        isShowLinearLayout(lytLeaveDeclinedReason, false);
        setupToggleLeaveDetail();
        setupLeavePhoto();
        // Collapse first so the section starts closed, then go through the same arrow-driven
        // toggle a click uses; the boolean from Tools.toggleArrow decides whether it expands.
        ViewAnimation.collapse(lyt_expand_leave_detail);
        toggleSectionLeaveDetail(bt_toggle_leave_detail);
        // Must run after every findViewById above and after initData, since it writes to these
        // views and reads mData and mDataUser.
        setupData();
    }

    private void initData() {
        try {
            mPreferencesHelper = new PreferencesHelper(getApplicationContext());
            mDataUser = Fin.getDataUser(mPreferencesHelper);
            // The cast fails with a ClassCastException if the extra is another type, and a missing
            // extra leaves mData null; the catch below absorbs the first, and setupData's catch
            // absorbs the resulting NullPointerException.
            mData = (LeaveRecordsData) getIntent().getSerializableExtra(KEY_DATA);
            mBundle = getIntent().getExtras();
            // getExtras returns null when the Intent has no extras, which throws here and is
            // swallowed; a missing "source" key gives 1.
            mSource = mBundle.getInt("source", 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setTitle(getString(R.string.todo_leave_detail_title));
        Tools.systemBarLolipop(this);
    }

    /**
     * Uses startActivityForResult, so requestCode comes back to the caller's onActivityResult when
     * this screen closes.
     */
    public static void navigate(Activity activity, LeaveRecordsData data, int requestCode, int source) {
        Intent intent = new Intent(activity, LeaveDetailActivity.class);
        intent.putExtra(KEY_DATA, data);
        intent.putExtra("source", source);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar's up arrow (enabled in initToolbar) behaves exactly like the back
            // button.
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private void setupData() {
        try {
            String photo = mData.getSenderPhoto();
            String empName = mData.getSenderName();
            String empPositionLocation = mDataUser.getDataEmp().getPositionName() + ", " + mDataUser.getDataEmp().getLocationName();
            tvEmpName.setText(empName);
            tvEmpPositionLocation.setText(empPositionLocation);

            // Null, empty, "-" and "no-image.png" all count as no photo and fall back to the
            // bundled avatar; anything else is loaded as a URL.
            if (photo != null && !photo.isEmpty() && !photo.equals("-") && !photo.equals("no-image.png")) {
                PicassoTrustAll.getInstance(this).load(photo).into(imgEmpPhoto);
            } else {
                imgEmpPhoto.setImageResource(R.drawable.avatar_general);
            }

            String leaveFrontPhoto = mData.getSenderFrontPhoto();
            String leaveAdditionalPhoto = mData.getSenderAdditionalPhoto();
            String todoLeaveType = mData.getTodoName();
            // Parses an ISO-8601 string with Joda-Time and reformats it as two-digit day, short
            // month name and four-digit year; an unparseable value throws and skips every later
            // view update.
            String dueDate = DateTime.parse(mData.getDueDate()).toString("dd MMM yyyy");
            String startTime = mData.getStartTime();
            String endTime = mData.getEndTime();
            String senderNotes = mData.getSenderNote();
            String receiverNotes = mData.getReceiverNote();
            int todoStatus = mData.getApproveStatus();

            // Keeps only HH:mm, e.g. "08:30:00" becomes "08:30"; a value shorter than five
            // characters throws and is caught below.
            startTime = startTime.substring(0,5);
            endTime = endTime.substring(0,5);
            String actualTime = startTime+" - "+endTime;
            // 00:00 to 23:59 is treated as a whole day, so the time row is hidden.
            if (startTime.equals("00:00") && endTime.equals("23:59")) {
                isShowLinearLayout(lytLeaveTime, false);
                startTime = actualTime;
            } else {
                isShowLinearLayout(lytLeaveTime, true);
                // startTime is reused as the display text: "09:00" and "09:00" show just "09:00",
                // while "09:00" and "12:00" show "09:00 - 12:00".
                if (!startTime.equals(endTime)) {
                    startTime = actualTime;
                }
            }

            String approveStatus = "-";
            // Only 1 and 2 map to status strings; 2 also reveals the declined-reason row, and any
            // other value shows "-".
            switch (todoStatus) {
                case 1:
                    approveStatus = getString(R.string.leave_detail_sub_1_leave_approve_status_1);
                    break;
                case 2:
                    approveStatus = getString(R.string.leave_detail_sub_1_leave_approve_status_2);
                    isShowLinearLayout(lytLeaveDeclinedReason, true);
                    break;
                default:
                    approveStatus = "-";
                    break;
            }

            tvLeaveType.setText(todoLeaveType);
            tvLeaveDate.setText(dueDate);
            tvLeaveTime.setText(startTime);
            tvLeaveNote.setText(senderNotes);
            tvLeaveApproveStatus.setText(approveStatus);
            tvLeaveDeclinedReason.setText(receiverNotes);

            // Same no-photo rule as the sender photo; the additional photo below uses a different
            // placeholder drawable.
            if (leaveFrontPhoto != null && !leaveFrontPhoto.isEmpty() && !leaveFrontPhoto.equals("-") && !leaveFrontPhoto.equals("no-image.png")) {
                PicassoTrustAll.getInstance(this).load(leaveFrontPhoto).into(imgFrontPhoto);
            } else {
                imgFrontPhoto.setImageResource(R.drawable.avatar_general);
            }

            if (leaveAdditionalPhoto != null && !leaveAdditionalPhoto.isEmpty() && !leaveAdditionalPhoto.equals("-") && !leaveAdditionalPhoto.equals("no-image.png")) {
                PicassoTrustAll.getInstance(this).load(leaveAdditionalPhoto).into(imgAdditionalPhoto);
            } else {
                imgAdditionalPhoto.setImageResource(R.drawable.avatar_additional_photo);
            }

            // Saved for the click listeners set up in setupLeavePhoto, which read these fields at
            // click time, not at setup time.
            mLeaveFrontPhoto = leaveFrontPhoto;
            mLeaveAdditionalPhoto = leaveAdditionalPhoto;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setupLeavePhoto() {
        lytFrontPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "lytFrontPhoto clicked");
                // The last argument tells the dialog which photo is shown: 1 for the front photo,
                // 2 for the additional one.
                showDialogImageFullGlobalCustom(mLeaveFrontPhoto, getString(R.string.add_leave_front_photo_hint), 1);
            }
        });

        lytAdditionalPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "lytAdditionalPhoto clicked");
                showDialogImageFullGlobalCustom(mLeaveAdditionalPhoto, getString(R.string.add_leave_additional_photo_hint), 2);
            }
        });
    }

    private void setupToggleLeaveDetail() {
        bt_toggle_leave_detail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleSectionLeaveDetail(bt_toggle_leave_detail);
            }
        });
        // Both buttons toggle through the arrow button, so the arrow's state and the section's
        // visibility stay in step whichever is pressed.
        bt_hide_leave_detail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleSectionLeaveDetail(bt_toggle_leave_detail);
            }
        });
    }

    private void toggleSectionLeaveDetail(View view) {
        // The arrow view is passed, not the section; its returned flag picks expand or collapse.
        boolean show = Tools.toggleArrow(view);
        if (show) {
            ViewAnimation.expand(lyt_expand_leave_detail);
        } else {
            ViewAnimation.collapse(lyt_expand_leave_detail);
        }
    }

    /**
     * Returns true below API 23 or when context or permissions is null; otherwise it returns false
     * at the first permission not granted.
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
    final int defaultSource = 1;
    /**
     * All of these are checked together in onCreate and, if any is missing, requested in one call
     * with request code 1.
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
        // Injection runs before the layout is set and before any init method runs.
        activityComponent().inject(this);
        setContentView(R.layout.activity_leave_detail);
        // The request is asynchronous; onCreate goes on to load and show the data without waiting
        // for the user's answer.
        if (!hasPermissions(LeaveDetailActivity.this, permissions)) {
            ActivityCompat.requestPermissions(LeaveDetailActivity.this, permissions, 1);
        }
        initData();
        initToolbar();
        initComponent();
    }

}
