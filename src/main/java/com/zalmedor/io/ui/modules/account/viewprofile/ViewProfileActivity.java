/*
 * Shows the signed-in user's company, employee and account details in four collapsible cards, with
 * a print action and three report shortcuts. onCreate loads the stored user into mDataUser, builds
 * the toolbar, binds the views and wires each card's toggle and hide buttons to one toggle method
 * per card. It then collapses every panel and fills the text views from mDataUser. For user type
 * 5, several employee fields are overwritten, two cards are hidden and printing is refused.
 * Printing posts an encoded payload and opens the returned URL in a browser, while the report
 * shortcuts hand each report screen a JSON string of the user's identifiers.
 */
package com.zalmedor.io.ui.modules.account.viewprofile;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.zalmedor.io.ZalmedorApplication;
import com.zalmedor.io.R;
import com.zalmedor.io.data.local.PreferencesHelper;
import com.zalmedor.io.data.model.DataUser;
import com.zalmedor.io.ui.base.BaseActivity;
import com.zalmedor.io.ui.modules.report.ReportAttendanceDetailActivity;
import com.zalmedor.io.ui.modules.report.ReportAttendanceSummaryActivity;
import com.zalmedor.io.ui.modules.report.ReportLeaveAllowanceActivity;
import com.zalmedor.io.util.AlerterHelper;
import com.zalmedor.io.util.DialogFactory;
import com.zalmedor.io.util.Fin;
import com.zalmedor.io.util.PicassoTrustAll;
import com.zalmedor.io.util.Tools;
import com.zalmedor.io.util.ViewAnimation;
import com.mikhaellopez.circularimageview.CircularImageView;

import org.json.JSONException;
import org.json.JSONObject;

public class ViewProfileActivity extends BaseActivity {

    /**
     * Log tag shared by every debug line in this activity, including both network listener
     * callbacks.
     */
    private static final String TAG = ViewProfileActivity.class.getSimpleName();

    private CardView cvCompanyInformation;
    private CardView cvEmpInformation;
    private CardView cvOtherInformation;
    private CardView cvReports;

    private ImageButton bt_toggle_company_information;
    private Button bt_hide_company_information;
    private View lyt_expand_company_information;

    private ImageButton bt_toggle_emp_information;
    private Button bt_hide_emp_information;
    private View lyt_expand_emp_information;

    private ImageButton bt_toggle_reports;
    private Button bt_hide_reports;
    private View lyt_expand_reports;

    private ImageButton bt_toggle_other_information;
    private Button bt_hide_other_information;
    private View lyt_expand_other_information;

    private TextView tvCompanyName;
    private TextView tvCompanyAddress;
    private TextView tvCompanyPhone;
    private TextView tvCompanyEmail;

    private CircularImageView imgEmpPhoto;
    private TextView tvEmpName;
    private TextView tvEmpPositionLocation;
    private TextView tvEmpPin;
    private TextView tvEmpNik;
    private TextView tvEmpGender;
    private TextView tvEmpEmail;
    private TextView tvEmpPhone;
    private TextView tvEmpWorkingPeriod;

    private TextView tvFirebaseEmail;
    private TextView tvFirebasePassword;
    private TextView tvFirebasePhone;

    private PreferencesHelper mPreferencesHelper;
    private DataUser mDataUser;
    private boolean mCheckBlacklistWord = false;
    /**
     * Starts at 2 and keeps that value if initData fails. setupData and actionPrint both compare
     * it with 5.
     */
    private int mUserType = 2;

    /**
     * Created once in initComponent and reused for every print request. It is shown just before
     * the request and dismissed by showSuccessfulActionPrint or by showError.
     */
    ProgressDialog progressDialog;

    /**
     * Filled by setupData as "position, location" and sent as target_position_location by the
     * three report openers. It stays "" if setupData throws before reaching that assignment.
     */
    private String mStrPositionLocation = "";

    /**
     * Request codes passed to the report screens' navigate methods, each with a trailing argument
     * of 1.
     */
    private static final int REPORT_ATTENDANCE_DETAIL_REQUEST = 201;
    private static final int REPORT_ATTENDANCE_SUMMARY_REQUEST = 202;
    private static final int REPORT_LEAVE_ALLOWANCE_REQUEST = 203;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activityComponent().inject(this);

        setContentView(R.layout.activity_view_profile);
        // initData must run before initComponent, because initComponent ends in setupData, which
        // reads mDataUser and mUserType.
        initData();
        initToolbar();
        initComponent();
    }

    private void initData() {
        // Any exception here is only printed. mDataUser can then stay null, so the first getter in
        // setupData throws, its catch swallows the error, and the views keep their layout
        // defaults.
        try {
            mPreferencesHelper = new PreferencesHelper(getApplicationContext());
            mDataUser = Fin.getDataUser(mPreferencesHelper);
            mUserType = mDataUser.getUserType();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // setSupportActionBar on the previous line is what makes getSupportActionBar return this
        // toolbar's action bar.
        getSupportActionBar().setTitle(getString(R.string.view_profile_title));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        Tools.setSystemBarColor(this);
    }

    private void initComponent() {
        // Built here, before any request can start, so actionPrint always has a dialog to show.
        progressDialog = new DialogFactory().createProgressDialog(ViewProfileActivity.this, getString(R.string.loading));

        cvCompanyInformation = findViewById(R.id.cv_company_information);
        cvEmpInformation = findViewById(R.id.cv_emp_information);
        cvReports = findViewById(R.id.cv_reports);
        cvOtherInformation = findViewById(R.id.cv_other_information);

        bt_toggle_company_information = findViewById(R.id.bt_toggle_company_information);
        bt_hide_company_information = findViewById(R.id.bt_hide_company_information);
        lyt_expand_company_information = findViewById(R.id.lyt_expand_company_information);

        bt_toggle_emp_information = findViewById(R.id.bt_toggle_emp_information);
        bt_hide_emp_information = findViewById(R.id.bt_hide_emp_information);
        lyt_expand_emp_information = findViewById(R.id.lyt_expand_emp_information);

        bt_toggle_reports = findViewById(R.id.bt_toggle_reports);
        bt_hide_reports = findViewById(R.id.bt_hide_reports);
        lyt_expand_reports = findViewById(R.id.lyt_expand_reports);

        bt_toggle_other_information = findViewById(R.id.bt_toggle_other_information);
        bt_hide_other_information = findViewById(R.id.bt_hide_other_information);
        lyt_expand_other_information = findViewById(R.id.lyt_expand_other_information);

        tvCompanyName = findViewById(R.id.tv_company_name);
        tvCompanyAddress = findViewById(R.id.tv_company_address);
        tvCompanyPhone = findViewById(R.id.tv_company_phone);
        tvCompanyEmail = findViewById(R.id.tv_company_email);

        imgEmpPhoto = findViewById(R.id.img_emp_photo);
        tvEmpName = findViewById(R.id.tv_emp_name);
        tvEmpPositionLocation = findViewById(R.id.tv_emp_position_location);
        tvEmpPin = findViewById(R.id.tv_emp_pin);
        tvEmpNik = findViewById(R.id.tv_emp_nik);
        tvEmpGender = findViewById(R.id.tv_emp_gender);
        tvEmpEmail = findViewById(R.id.tv_emp_email);
        tvEmpPhone = findViewById(R.id.tv_emp_phone);
        tvEmpWorkingPeriod = findViewById(R.id.tv_emp_working_period);

        tvFirebaseEmail = findViewById(R.id.tv_firebase_email);
        tvFirebasePassword = findViewById(R.id.tv_firebase_password);
        tvFirebasePhone = findViewById(R.id.tv_firebase_phone);

        // All four cards are made visible first. setupData may later hide the reports and
        // other-information cards for user type 5.
        isShowCardView(cvCompanyInformation, true);
        isShowCardView(cvEmpInformation, true);
        isShowCardView(cvReports, true);
        isShowCardView(cvOtherInformation, true);

        // Listeners are attached before the panels collapse, and every panel starts collapsed
        // whatever state the layout declares.
        setupToggleCompanyInformation();
        setupToggleEmpInformation();
        setupToggleReports();
        setupToggleOtherInformation();

        // collapse all the expandable panels
        ViewAnimation.collapse(lyt_expand_company_information);
        ViewAnimation.collapse(lyt_expand_emp_information);
        ViewAnimation.collapse(lyt_expand_reports);
        ViewAnimation.collapse(lyt_expand_other_information);

        // Runs last, so that any hiding it does is not undone by the isShowCardView calls above.
        setupData();
    }

    /**
     * Starts this screen with no extras, because everything shown comes from the stored user read
     * in initData.
     */
    public static void navigate(Activity activity) {
        activity.startActivity(new Intent(activity, ViewProfileActivity.class));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The inflated menu supplies the action_print item handled in onOptionsItemSelected.
        getMenuInflater().inflate(R.menu.menu_activity_view_profile, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case R.id.action_print:
                actionPrint();
                return true;
            // The toolbar's up arrow, enabled in initToolbar, acts like the back button.
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(menuItem);
        }
    }

    /**
     * Dispatches on the clicked view's id to one of three report openers. Any other id does
     * nothing.
     */
    public void actionReports(View v) {
        Log.d(TAG, "actionDetail");
        switch (v.getId()) {
            case R.id.lyt_action_report_attendance_detail:
                openReportAttendanceDetail();
                break;
            case R.id.lyt_action_report_attendance_summary:
                openReportAttendanceSummary();
                break;
            case R.id.lyt_action_report_leave_allowance:
                openReportLeaveAllowance();
                break;
        }
    }

    /**
     * Every step sits in one try block, so an exception at any point leaves all later views unset.
     * For example, a null company object leaves every field untouched.
     */
    private void setupData() {
        try {
            String companyName = mDataUser.getDataCompany().getCompanyName();
            String companyAddress = mDataUser.getDataCompany().getCompanyAddress();
            String companyPhone = mDataUser.getDataCompany().getCompanyPhone();
            String companyEmail = mDataUser.getDataCompany().getCompanyEmail();

            tvCompanyName.setText(companyName);
            tvCompanyAddress.setText(companyAddress);
            tvCompanyPhone.setText(companyPhone);
            tvCompanyEmail.setText(companyEmail);

            String empPhoto = mDataUser.getDataEmp().getEmpPhoto();
            String empName = mDataUser.getDataEmp().getEmpName();
            String empPositionName = mDataUser.getDataEmp().getPositionName();
            String empLocationName = mDataUser.getDataEmp().getLocationName();
            String empPin = mDataUser.getDataEmp().getEmpPin();
            String empNik = mDataUser.getDataEmp().getEmpNik();
            int empGender = mDataUser.getDataEmp().getEmpGender();
            String empEmail = mDataUser.getDataEmp().getEmpEmail();
            String empPhone = mDataUser.getDataEmp().getEmpPhone();
            String empJoinDate = mDataUser.getDataEmp().getJoinDate();
            String empWorkingPeriod = Tools.getJoinDatePeriod(ViewProfileActivity.this, empJoinDate);
            // Joins the two names with a comma; for example "Manager" and "Jakarta" give "Manager,
            // Jakarta". A null name appears as the text "null".
            String empPositionLocation = empPositionName + ", " + empLocationName;

            mStrPositionLocation = empPositionLocation;

            // The not-available text is the default for any gender code other than 1 or 2, for
            // example 0.
            String strEmpGender = getString(R.string.not_available_initial);
            if (empGender == 1) {
                strEmpGender = getString(R.string.male);
            } else if (empGender == 2) {
                strEmpGender = getString(R.string.female);
            }

            // emp
            tvEmpName.setText(empName);
            tvEmpPositionLocation.setText(empPositionLocation);
            tvEmpPin.setText(empPin);
            tvEmpNik.setText(empNik);
            tvEmpGender.setText(strEmpGender);
            tvEmpEmail.setText(empEmail);
            tvEmpPhone.setText(empPhone);
            tvEmpWorkingPeriod.setText(empWorkingPeriod);

            // The URL is loaded only when it is non-null and not empty, "-" or "no-image.png".
            // Every other case gets the generic avatar.
            if (empPhoto != null && !empPhoto.isEmpty() && !empPhoto.equals("-") && !empPhoto.equals("no-image.png")) {
                PicassoTrustAll
                        .getInstance(ViewProfileActivity.this)
                        .load(empPhoto)
                        .into(imgEmpPhoto);
            } else {
                imgEmpPhoto.setImageResource(R.drawable.avatar_general);
            }

            String notAvailable = getString(R.string.not_available_initial);

            // app owner account
            if (mUserType == 5) {
                // For user type 5, this overwrites values set just above: the photo becomes the
                // owner avatar and four employee fields show not-available.
                imgEmpPhoto.setImageResource(R.drawable.avatar_general_owner);
                tvEmpPositionLocation.setText(notAvailable);
                tvEmpNik.setText(notAvailable);
                tvEmpGender.setText(notAvailable);
                tvEmpWorkingPeriod.setText(notAvailable);

                // Hiding these two cards removes the report shortcuts for this user type.
                // actionPrint makes a separate check of its own.
                isShowCardView(cvReports, false);
                isShowCardView(cvOtherInformation, false);
            }

            String firebaseEmail = mDataUser.getFirebaseEmail();
            String firebasePassword = mDataUser.getFirebasePassword();
            String userPhone = mDataUser.getUserPhone();
            String userPhoneCode = mDataUser.getUserPhoneCode();

            // An empty string or "-" counts as missing. When the email is missing, the email and
            // password fields both show not-available together, and a null email throws into the
            // catch.
            if (firebaseEmail.equals("") || firebaseEmail.equals("-")) {
                tvFirebaseEmail.setText(R.string.not_available_initial);
                tvFirebasePassword.setText(R.string.not_available_initial);
            } else {
                tvFirebaseEmail.setText(firebaseEmail);
                tvFirebasePassword.setText(firebasePassword);
            }

            // The phone number follows the same rule, empty or "-" means missing, and a null
            // number also ends in the catch.
            if (userPhone.equals("") || userPhone.equals("-")) {
                tvFirebasePhone.setText(R.string.not_available_initial);
            } else {
                // The dialling code is put in front of the number; for example "+1" and "5550100"
                // give "+15550100".
                userPhone = userPhoneCode + userPhone;
                tvFirebasePhone.setText(userPhone);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Both buttons pass the toggle button, so the arrow state lives on that one view. Pressing
     * either button flips the same arrow and panel.
     */
    private void setupToggleCompanyInformation() {
        bt_toggle_company_information.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleSectionCompanyInformation(bt_toggle_company_information);
            }
        });

        bt_hide_company_information.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleSectionCompanyInformation(bt_toggle_company_information);
            }
        });
    }

    /**
     * Same pattern for the employee card: both buttons toggle through bt_toggle_emp_information.
     */
    private void setupToggleEmpInformation() {
        bt_toggle_emp_information.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleSectionEmpInformation(bt_toggle_emp_information);
            }
        });

        bt_hide_emp_information.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleSectionEmpInformation(bt_toggle_emp_information);
            }
        });
    }

    /**
     * Same pattern for the other-information card: both buttons toggle through
     * bt_toggle_other_information.
     */
    private void setupToggleOtherInformation() {
        bt_toggle_other_information.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleSectionOtherInformation(bt_toggle_other_information);
            }
        });

        bt_hide_other_information.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleSectionOtherInformation(bt_toggle_other_information);
            }
        });
    }

    /**
     * Same pattern for the reports card: both buttons toggle through bt_toggle_reports.
     */
    private void setupToggleReports() {
        bt_toggle_reports.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleSectionReports(bt_toggle_reports);
            }
        });

        bt_hide_reports.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleSectionReports(bt_toggle_reports);
            }
        });
    }

    /**
     * Sends the company, employee and user identifiers to the print/idcard endpoint and opens the
     * URL in the reply. Every reply or failure ends in showSuccessfulActionPrint or showError.
     */
    private void actionPrint() {
        Log.d(TAG, "actionPrint");

        // User type 5 only gets a warning, and the method returns before any payload is built or
        // any request is sent.
        if (mUserType == 5) {
            AlerterHelper.showWarning(
                    ViewProfileActivity.this,
                    getString(R.string.menu_app_owner_cant_use_this_menu, Tools.getStringResourceByName(ViewProfileActivity.this, "view_profile_idcard")));

            return;
        }

        // A JSONException is only printed, and the request still goes out with whichever of the
        // four fields were added before it.
        JSONObject dataOriginal = new JSONObject();
        try {
            dataOriginal.put("company_id", mDataUser.getDataCompany().getCompanyId());
            dataOriginal.put("emp_id", mDataUser.getDataEmp().getEmpId());
            dataOriginal.put("emp_pin", mDataUser.getDataEmp().getEmpPin());
            dataOriginal.put("user_id", mDataUser.getUserId());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.d(TAG, "data original => " + dataOriginal.length() + " fields");

        // The JSON text goes through Fin.encodeData and is sent as the raw string body. The logs
        // record only the field count and the encoded length, never the values.
        String dataEncoded = Fin.encodeData(dataOriginal.toString());
        Log.d(TAG, "data encoded => length " + dataEncoded.length());

        // The dialog is shown before the asynchronous post. Both listener callbacks later route to
        // methods that dismiss it, except when the IO_SER_99 code is reported.
        showProgressDialog(progressDialog);
        AndroidNetworking
                .post(Fin.ENDPOINT_API + "print/idcard")
                .addStringBody(dataEncoded)
                .setTag("setupLeaveTypeData")
                .setPriority(Priority.HIGH)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d(TAG, "response => " + response.toString());

                        try {
                            // success true goes to the success handler, and false forwards the
                            // server's error_code. A reply without success, or a false one without
                            // error_code, maps to IO_APK_2.
                            boolean result = response.getBoolean("success");
                            if (result) {
                                showSuccessfulActionPrint(response);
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
                        // Any failure of the request itself, rather than a reply with success
                        // false, is reported as IO_APK_1.
                        Log.d(TAG, "response error => " + anError.getResponse());
                        showError("IO_APK_1");
                    }
                });

    }

    /**
     * For IO_SER_99 it calls baseAutoLogoutLocal and shows nothing. Any other code shows the
     * application's message for that code and dismisses the progress dialog.
     */
    private void showError(String errorCode) {
        Log.d(TAG, "showError");

        if (errorCode.equals("IO_SER_99")) {
            baseAutoLogoutLocal(mPreferencesHelper);
        } else {
            AlerterHelper.showError(
                    ViewProfileActivity.this,
                    ZalmedorApplication.getInstance().getMessage(errorCode));
            stopProgressDialog(ViewProfileActivity.this, progressDialog);

        }
    }

    /**
     * Dismisses the dialog first. A reply without a data object maps to IO_APK_2, while a data
     * object without url is only printed and shows the user nothing.
     */
    private void showSuccessfulActionPrint(JSONObject response) {
        Log.d(TAG, "showSuccessfulSetupPrintIdCard");
        stopProgressDialog(ViewProfileActivity.this, progressDialog);

        JSONObject data;
        try {
            data = response.getJSONObject("data");
            Log.d(TAG, "data => " + data);

            try {
                String title_message = getString(R.string.view_profile_print_idcard);
                String url = data.getString("url");
                Log.d(TAG, "url => " + url);

                // Opens the url from the reply, as returned and without any changes.
                directOpenBrowser(url);

            } catch (Exception e) {
                e.printStackTrace();
            }

        } catch (JSONException e) {
            showError("IO_APK_2");
        }

    }

    /**
     * Tools.toggleArrow returns the new state shown by the arrow on the passed view. A true result
     * expands the panel and false collapses it, and the other three toggle methods follow the same
     * pattern.
     */
    private void toggleSectionCompanyInformation(View view) {
        boolean show = Tools.toggleArrow(view);
        if (show) {
            ViewAnimation.expand(lyt_expand_company_information);
        } else {
            ViewAnimation.collapse(lyt_expand_company_information);
        }
    }

    /**
     * Expands or collapses the employee panel to match the arrow on the passed view.
     */
    private void toggleSectionEmpInformation(View view) {
        boolean show = Tools.toggleArrow(view);
        if (show) {
            ViewAnimation.expand(lyt_expand_emp_information);
        } else {
            ViewAnimation.collapse(lyt_expand_emp_information);
        }
    }

    /**
     * Expands or collapses the other-information panel to match the arrow on the passed view.
     */
    private void toggleSectionOtherInformation(View view) {
        boolean show = Tools.toggleArrow(view);
        if (show) {
            ViewAnimation.expand(lyt_expand_other_information);
        } else {
            ViewAnimation.collapse(lyt_expand_other_information);
        }
    }

    /**
     * Expands or collapses the reports panel to match the arrow on the passed view.
     */
    private void toggleSectionReports(View view) {
        boolean show = Tools.toggleArrow(view);
        if (show) {
            ViewAnimation.expand(lyt_expand_reports);
        } else {
            ViewAnimation.collapse(lyt_expand_reports);
        }
    }

    /**
     * Sends the signed-in user's own id, pin, user id, name and position-location as the target_
     * fields. It passes request code 201 and 1, and any exception, such as a null employee object,
     * is only printed.
     */
    public void openReportAttendanceDetail() {
        Log.d(TAG, "openReportAttendanceDetail");
        try {
            JSONObject data = new JSONObject();
            data.put("target_emp_id", mDataUser.getDataEmp().getEmpId());
            data.put("target_emp_pin", mDataUser.getDataEmp().getEmpPin());
            data.put("target_user_id", mDataUser.getUserId());
            data.put("target_emp_name", mDataUser.getDataEmp().getEmpName());
            data.put("target_position_location", mStrPositionLocation);

            ReportAttendanceDetailActivity
                    .navigate(ViewProfileActivity.this, data.toString(), REPORT_ATTENDANCE_DETAIL_REQUEST, 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same five target_ fields as the detail report, but it opens the summary report with request
     * code 202.
     */
    public void openReportAttendanceSummary() {
        Log.d(TAG, "openReportAttendanceSummary");

        try {
            JSONObject data = new JSONObject();
            data.put("target_emp_id", mDataUser.getDataEmp().getEmpId());
            data.put("target_emp_pin", mDataUser.getDataEmp().getEmpPin());
            data.put("target_user_id", mDataUser.getUserId());
            data.put("target_emp_name", mDataUser.getDataEmp().getEmpName());
            data.put("target_position_location", mStrPositionLocation);

            ReportAttendanceSummaryActivity
                    .navigate(ViewProfileActivity.this, data.toString(), REPORT_ATTENDANCE_SUMMARY_REQUEST, 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same five target_ fields again, opening the leave allowance report with request code 203.
     */
    public void openReportLeaveAllowance() {
        Log.d(TAG, "openReportLeaveAllowance");
        try {
            JSONObject data = new JSONObject();
            data.put("target_emp_id", mDataUser.getDataEmp().getEmpId());
            data.put("target_emp_pin", mDataUser.getDataEmp().getEmpPin());
            data.put("target_user_id", mDataUser.getUserId());
            data.put("target_emp_name", mDataUser.getDataEmp().getEmpName());
            data.put("target_position_location", mStrPositionLocation);

            ReportLeaveAllowanceActivity
                    .navigate(ViewProfileActivity.this, data.toString(), REPORT_LEAVE_ALLOWANCE_REQUEST, 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
