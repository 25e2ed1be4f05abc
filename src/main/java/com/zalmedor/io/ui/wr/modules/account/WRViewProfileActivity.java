/*
 * Profile screen with two collapsible cards: one for company details and one for the employee,
 * including which credential types the user has enrolled. onCreate sets the layout, loads the
 * company, device and user models from preferences through Fin, configures the toolbar, then runs
 * initComponent. initComponent finds the views, shows both cards, wires the expand toggles,
 * collapses both sections and finally calls setupData. setupData fills the texts, applying a
 * not-available fallback to empty fields, and derives the three credential flags from the backup
 * numbers of the user's templates. Each flag is shown as yes or no with a green or light icon
 * tint.
 */
package com.zalmedor.io.ui.wr.modules.account;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;

import com.zalmedor.io.R;
import com.zalmedor.io.data.local.PreferencesHelper;
import com.zalmedor.io.data.model.DataCompanyWR;
import com.zalmedor.io.data.model.DataDeviceWR;
import com.zalmedor.io.data.model.DataUserWR;
import com.zalmedor.io.data.model.DataUserWRTemplate;
import com.zalmedor.io.ui.base.BaseActivity;
import com.zalmedor.io.util.DialogFactory;
import com.zalmedor.io.util.Fin;
import com.zalmedor.io.util.Tools;
import com.zalmedor.io.util.ViewAnimation;
import com.mikhaellopez.circularimageview.CircularImageView;

public class WRViewProfileActivity extends BaseActivity {

    private static final String TAG = WRViewProfileActivity.class.getSimpleName();

    private boolean mCheckBlacklistWord = false;

    // Preferences / Data
    private PreferencesHelper mPreferencesHelper;
    private DataCompanyWR mDataCompanyWR;
    private DataUserWR mDataUserWR;
    private DataDeviceWR mDataDeviceWR;

    // Progress Dialog
    ProgressDialog progressDialog;

    // Expandable layout "Company information"
    private CardView cvCompanyInformation;
    private ImageButton bt_toggle_company_information;
    private Button bt_hide_company_information;
    /**
     * The expandable body of the company card; it starts collapsed and is opened and closed by
     * toggleSectionCompanyInformation.
     */
    private View lyt_expand_company_information;

    // Expandable layout "Employee information"
    private CardView cvEmpInformation;
    private ImageButton bt_toggle_emp_information;
    private Button bt_hide_emp_information;
    private View lyt_expand_emp_information;

    //////////////////////////
    // Company Information

    // Company information
    private TextView tvCompanyId;
    private TextView tvCompanyName;
    private TextView tvCompanyAddress;

    // Contact information
    private TextView tvCompanyEmail;
    private TextView tvCompanyContact;
    private TextView tvCompanyPhone;

    //////////////////////////
    // Employee Information

    // Profile information
    private CircularImageView imgEmpPhoto;
    private TextView tvEmpName;
    private TextView tvEmpPositionLocation;

    // Identity information
    private TextView mPinNik;

    // Device
    private TextView tvDeviceFingerprint;
    private TextView tvDevicePassword;
    private TextView tvDeviceCard;
    private ImageView imgDeviceFingerprint;
    private ImageView imgDevicePasssword;
    private ImageView imgDeviceCard;

    //////////////////////////
    // Data Employee Information

    // String Data
    private String mStrPositionLocation = "";

    // ------------------------------------------------------------
    // INIT DATA
    // ------------------------------------------------------------
    // Init components
    private void initComponent(){
        // ------------------------------------------------------------
        // PROGRESS DIALOG
        // ------------------------------------------------------------
        DialogFactory dialogFactory = new DialogFactory();
        progressDialog = dialogFactory.createProgressDialog(this, getString(R.string.loading));

        // ------------------------------------------------------------
        // COMPANY INFORMATION
        // ------------------------------------------------------------
        cvCompanyInformation = (CardView)findViewById(R.id.cv_company_information);

        // Expand controls
        bt_toggle_company_information = (ImageButton) findViewById(R.id.bt_toggle_company_information);
        bt_hide_company_information = (Button) findViewById(R.id.bt_hide_company_information);
        lyt_expand_company_information = (View) findViewById(R.id.lyt_expand_company_information);

        // ------------------------------------------------------------
        // EMPLOYEE INFORMATION
        // ------------------------------------------------------------
        cvEmpInformation = (CardView)findViewById(R.id.cv_emp_information);

        // Expand controls
        bt_toggle_emp_information = (ImageButton) findViewById(R.id.bt_toggle_emp_information);
        bt_hide_emp_information = (Button) findViewById(R.id.bt_hide_emp_information);
        lyt_expand_emp_information = (View) findViewById(R.id.lyt_expand_emp_information);

        // ------------------------------------------------------------
        // COMPONENTS
        // ------------------------------------------------------------

        ////// COMPANY

        // Company information
        tvCompanyId = findViewById(R.id.tv_company_id);
        tvCompanyName = findViewById(R.id.tv_company_name);
        tvCompanyAddress = findViewById(R.id.tv_company_address);

        // Contact information
        tvCompanyEmail = findViewById(R.id.tv_company_email);
        tvCompanyContact = findViewById(R.id.tv_company_contact);
        tvCompanyPhone = findViewById(R.id.tv_company_phone);

        // ------------------------------------------------------------

        ////// EMPLOYEE

        // Profile information
        imgEmpPhoto = findViewById(R.id.img_emp_photo);
        tvEmpName = findViewById(R.id.tv_emp_name);
        tvEmpPositionLocation = findViewById(R.id.tv_emp_position_location);

        // Identity information
        mPinNik = findViewById(R.id.tv_pin_nik);

        // Device

        // Device - Fingerprint
        tvDeviceFingerprint = findViewById(R.id.tv_device_fingerprint);
        imgDeviceFingerprint = findViewById(R.id.img_device_fingerprint);

        // Device - Password
        tvDevicePassword = findViewById(R.id.tv_device_password);
        imgDevicePasssword = findViewById(R.id.img_device_password);

        // Device - Card
        tvDeviceCard = findViewById(R.id.tv_device_card);
        imgDeviceCard = findViewById(R.id.img_device_card);

        // ------------------------------------------------------------
        // SETUP DATA
        // ------------------------------------------------------------
        // Show card view
        isShowCardView(cvCompanyInformation, true);
        isShowCardView(cvEmpInformation, true);

        // Set toggle
        setupToggleCompanyInformation();
        // These wire listeners onto the toggle and hide buttons, so they must run after those
        // buttons are found.
        setupToggleEmpInformation();

        // Collapse sections by default
        ViewAnimation.collapse(lyt_expand_company_information);
        // Both sections start collapsed; each later toggle expands or collapses according to the
        // value Tools.toggleArrow returns for the arrow button.
        ViewAnimation.collapse(lyt_expand_emp_information);

        // Fill profile data
        setupData();
    }
    
    // Init data
    private void initData(){
        // The models load in a fixed order (company, device, user) inside one try. If the company
        // load throws, the device and user models stay null, and setupData then fails on its first
        // company call, leaving every view unset.
        try{
            // Init preferences
            mPreferencesHelper = new PreferencesHelper(getApplicationContext());

            // ------------------------------------------------------------
            // DATA COMPANY
            // ------------------------------------------------------------
            mDataCompanyWR = Fin.getDataCompanyWR(mPreferencesHelper);

            // ------------------------------------------------------------
            // DATA DEVICE
            // ------------------------------------------------------------
            mDataDeviceWR = Fin.getDataDeviceWR(mPreferencesHelper);

            // ------------------------------------------------------------
            // DATA USER
            // ------------------------------------------------------------
            mDataUserWR = Fin.getDataUserWR(mPreferencesHelper);
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    
    // ------------------------------------------------------------
    // COMPONENTS METHOD
    // ------------------------------------------------------------
    // Init toolbar
    private void initToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Must follow setSupportActionBar, which makes the toolbar the action bar configured here.
        getSupportActionBar().setTitle(getString(R.string.view_profile_title));
        // Up taps arrive as android.R.id.home and go back in onOptionsItemSelected.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        Tools.setSystemBarColor(this);
    }

    // ------------------------------------------------------------
    // BUSINESS LOGIC
    // ------------------------------------------------------------
    // Navigate to page
    public static void navigate(Activity activity) {
        // No extras are sent; the screen reads everything from stored preferences.
        Intent intent = new Intent(activity, WRViewProfileActivity.class);
        activity.startActivity(intent);
    }

    // Setup company and employee data
    private void setupData(){
        try{
            // ------------------------------------------------------------
            // DATA
            // ------------------------------------------------------------

            // String - Company
            String strCompanyId = "" + mDataCompanyWR.getCompanyId();
            // Unlike the four fields below, the company name gets no not-available fallback.
            String strCompanyName = mDataCompanyWR.getCompanyName();
            String strCompanyAddress = mDataCompanyWR.getCompanyAddress();
            String strCompanyEmail = mDataCompanyWR.getCompanyEmail();
            String strCompanyContact = mDataCompanyWR.getContactName();
            String strCompanyPhone = mDataCompanyWR.getContactPhone();

            // Set empty data
            strCompanyAddress = strCompanyAddress.equals("") ? getString(R.string.not_available_initial) : strCompanyAddress;
            // Empty values are replaced by the not-available string. A null value makes equals
            // throw before any view is set, and the catch at the end then leaves the whole screen
            // blank.
            strCompanyEmail = strCompanyEmail.equals("") ? getString(R.string.not_available_initial) : strCompanyEmail;
            strCompanyContact = strCompanyContact.equals("") ? getString(R.string.not_available_initial) : strCompanyContact;
            strCompanyPhone = strCompanyPhone.equals("") ? getString(R.string.not_available_initial) : strCompanyPhone;

            // Set data
            tvCompanyId.setText(strCompanyId);
            tvCompanyName.setText(strCompanyName);
            tvCompanyAddress.setText(strCompanyAddress);
            tvCompanyEmail.setText(strCompanyEmail);
            tvCompanyContact.setText(strCompanyContact);
            tvCompanyPhone.setText(strCompanyPhone);

            // ------------------------------------------------------------
            // EMPLOYEE DATA
            // ------------------------------------------------------------
            // String - Employee

            String strEmpName = mDataUserWR.getUserName();
            // Only the exact uppercase values MANAGER, SUPERVISOR and OPERATOR map to their own
            // role strings. Any other value, including "manager" or an empty string, becomes the
            // plain user role. Every branch assigns a resource string, so the empty check that
            // follows only applies if the chosen resource itself is empty.
            String strUserPriv = mDataUserWR.getUserPriv();
            // The device name comes from the company model, not from mDataDeviceWR.
            String strDeviceName = mDataCompanyWR.getDeviceName();
            String strEmpPin = mDataUserWR.getUserId();

            // Create string position user privilege
            if(strUserPriv.equals("MANAGER")){
                strUserPriv = getString(R.string.wr_user_role_manager);
            }else if(strUserPriv.equals("SUPERVISOR")){
                strUserPriv = getString(R.string.wr_user_role_supervisor);
            }else if(strUserPriv.equals("OPERATOR")){
                strUserPriv = getString(R.string.wr_user_role_operator);
            }else {
                strUserPriv = getString(R.string.wr_user_role_user);
            }

            // Set empty data
            strUserPriv = strUserPriv.equals("") ? getString(R.string.not_available_initial) : strUserPriv;
            strDeviceName = strDeviceName.equals("") ? getString(R.string.not_available_initial) : strDeviceName;
            strEmpPin = strEmpPin.equals("") ? getString(R.string.not_available_initial) : strEmpPin;

            // Position & Location text
            mStrPositionLocation = strUserPriv + ", " + strDeviceName;

            // Set data
            tvEmpName.setText(strEmpName);
            // This shows the mapped role, a comma and a space, then the device name. For example,
            // an empty device name gives the manager text followed by ", " and the not-available
            // text.
            tvEmpPositionLocation.setText(mStrPositionLocation);
            // The PIN/NIK field shows the user id, or the not-available string when the id is
            // empty.
            mPinNik.setText(strEmpPin);

            // All three flags start false, so a user with no templates shows "no" for every
            // credential type.
            boolean cardStatus = false;
            boolean passwordStatus = false;
            boolean fingerprintStatus = false;

            // Each element is cast to DataUserWRTemplate. A failing cast or a null list throws to
            // the catch below, leaving all three credential indicators unset.
            for(int i = 0; i < mDataUserWR.getData().size(); i++){
                // Get backup number
                int backupNumber = ((DataUserWRTemplate) mDataUserWR.getData().get(i)).getBackupNumber();
                Log.d(TAG, "backupNumber => " + backupNumber);

                // 0-9 fingerprint, 10 password, 11 card
                if(backupNumber >= 0 && backupNumber <= 9){
                    fingerprintStatus = true;
                }else if (backupNumber == 10){
                    passwordStatus = true;
                }else if (backupNumber == 11){
                    cardStatus = true;
                }
            }

            // Set UI green / light
            if(fingerprintStatus){
                // A green tint and "yes" mark an enrolled fingerprint; otherwise the icon gets the
                // light tint and "no".
                imgDeviceFingerprint.setColorFilter(getResources().getColor(R.color.green_400));
                tvDeviceFingerprint.setText(getString(R.string.yes));
            }else{
                imgDeviceFingerprint.setColorFilter(getResources().getColor(R.color.background_holo_light));
                tvDeviceFingerprint.setText(getString(R.string.no));
            }

            // Set UI green / light
            if(passwordStatus){
                imgDevicePasssword.setColorFilter(getResources().getColor(R.color.green_400));
                tvDevicePassword.setText(getString(R.string.yes));
            }else{
                imgDevicePasssword.setColorFilter(getResources().getColor(R.color.background_holo_light));
                tvDevicePassword.setText(getString(R.string.no));
            }

            // Set UI green / light
            if(cardStatus){
                imgDeviceCard.setColorFilter(getResources().getColor(R.color.green_400));
                tvDeviceCard.setText(getString(R.string.yes));
            }else{
                imgDeviceCard.setColorFilter(getResources().getColor(R.color.background_holo_light));
                tvDeviceCard.setText(getString(R.string.no));
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Both listeners pass the arrow button rather than the tapped view, so the arrow alone decides
     * whether the section expands or collapses, whichever of the two buttons is pressed.
     */
    private void setupToggleCompanyInformation(){
        // Component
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
     * Same wiring as the company card, applied to the employee section.
     */
    private void setupToggleEmpInformation(){
        // Component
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
     * The boolean returned by Tools.toggleArrow for the arrow button decides between expanding and
     * collapsing the section.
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
     * Works like toggleSectionCompanyInformation, but acts on the employee section.
     */
    private void toggleSectionEmpInformation(View view) {
        boolean show = Tools.toggleArrow(view);
        if (show) {
            ViewAnimation.expand(lyt_expand_emp_information);
        } else {
            ViewAnimation.collapse(lyt_expand_emp_information);
        }
    }

    // ------------------------------------------------------------
    // OVERRIDE METHOD
    // ------------------------------------------------------------
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activityComponent().inject(this);
        setContentView(R.layout.activity_wr_view_profile);
        // initData must precede initComponent, because setupData at the end of initComponent reads
        // the models loaded here.
        initData();
        initToolbar();
        initComponent();
    }

    // ------------------------------------------------------------
    // ACTION METHOD
    // ------------------------------------------------------------
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the up/home item is handled; every other item goes to the superclass.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
