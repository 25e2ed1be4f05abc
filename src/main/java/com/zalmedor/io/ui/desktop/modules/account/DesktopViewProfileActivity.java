/*
 * Shows the desktop user's company details and employee details in two card sections that the user
 * can expand and collapse. onCreate first loads the user and company data objects from a
 * PreferencesHelper through Fin, then sets up the toolbar, then binds the views. Binding the views
 * ends in setupData, which reads those stored objects. setupData shows the not_available_initial
 * text in place of any empty string. Both sections start collapsed, and each one opens or closes
 * through a shared path that follows the boolean returned by Tools.toggleArrow.
 */
package com.zalmedor.io.ui.desktop.modules.account;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;

import com.zalmedor.io.R;
import com.zalmedor.io.data.local.PreferencesHelper;
import com.zalmedor.io.data.model.DataCompanyDesktop;
import com.zalmedor.io.data.model.DataUserDesktop;
import com.zalmedor.io.ui.base.BaseActivity;
import com.zalmedor.io.util.DialogFactory;
import com.zalmedor.io.util.Fin;
import com.zalmedor.io.util.Tools;
import com.zalmedor.io.util.ViewAnimation;
import com.mikhaellopez.circularimageview.CircularImageView;

public class DesktopViewProfileActivity extends BaseActivity {
    private static final String TAG = DesktopViewProfileActivity.class.getSimpleName();
    ProgressDialog progressDialog;

    private PreferencesHelper mPreferencesHelper;
    /**
     * Loaded once in initData. If loading throws, this stays null, setupData stops at its first
     * getter call, and the views keep the layout's text.
     */
    private DataUserDesktop mDataUserDesktop;
    private DataCompanyDesktop mDataCompanyDesktop;

    private boolean mCheckBlacklistWord = false;
    /**
     * Position and office line built by setupData. For example, an empty getJabatan and a
     * getKantor of "HQ" give the not_available_initial text followed by ", HQ".
     */
    private String mStrPositionLocation = "";

    private CardView cvCompanyInformation;
    private CardView cvEmpInformation;

    private ImageButton bt_toggle_company_information;
    private Button bt_hide_company_information;
    /**
     * Body of the company card. ViewAnimation expands and collapses it, and the two buttons above
     * only trigger that.
     */
    private View lyt_expand_company_information;

    private ImageButton bt_toggle_emp_information;
    private Button bt_hide_emp_information;
    private View lyt_expand_emp_information;

    private TextView tvCompanyId;
    private TextView tvCompanyName;
    private TextView tvCompanyAddress;
    private TextView tvCompanyEmail;
    private TextView tvCompanyContact;
    private TextView tvCompanyPhone;

    private CircularImageView imgEmpPhoto;
    private TextView tvEmpName;
    private TextView tvEmpPositionLocation;
    private TextView tvEmpPin;
    private TextView tvEmpNik;
    private TextView tvEmpGender;
    private TextView tvEmpEmail;
    private TextView tvEmpPhone;
    private TextView tvEmpWorkingPeriod;
    private TextView tvEmpWorkingSchedule;

    /**
     * Must run after setContentView and initData. It looks views up in the inflated layout and
     * ends with setupData, which reads the data objects loaded earlier.
     */
    private void initComponent() {

        new DialogFactory();
        progressDialog = DialogFactory.createProgressDialog(this, getString(R.string.loading));

        cvCompanyInformation = (CardView) findViewById(R.id.cv_company_information);
        cvEmpInformation = (CardView) findViewById(R.id.cv_emp_information);

        // Company Information
        bt_toggle_company_information = (ImageButton) findViewById(R.id.bt_toggle_company_information);
        bt_hide_company_information = (Button) findViewById(R.id.bt_hide_company_information);
        lyt_expand_company_information = findViewById(R.id.lyt_expand_company_information);

        // Emp Information
        bt_toggle_emp_information = (ImageButton) findViewById(R.id.bt_toggle_emp_information);
        bt_hide_emp_information = (Button) findViewById(R.id.bt_hide_emp_information);
        lyt_expand_emp_information = findViewById(R.id.lyt_expand_emp_information);

        //--> Company Information
        tvCompanyId = (TextView) findViewById(R.id.tv_company_id);
        tvCompanyName = (TextView) findViewById(R.id.tv_company_name);
        tvCompanyAddress = (TextView) findViewById(R.id.tv_company_address);
        tvCompanyEmail = (TextView) findViewById(R.id.tv_company_email);
        tvCompanyContact = (TextView) findViewById(R.id.tv_company_contact);
        tvCompanyPhone = (TextView) findViewById(R.id.tv_company_phone);

        //--> Emp Information
        imgEmpPhoto = (CircularImageView) findViewById(R.id.img_emp_photo);
        tvEmpName = (TextView) findViewById(R.id.tv_emp_name);
        tvEmpPositionLocation = (TextView) findViewById(R.id.tv_emp_position_location);
        tvEmpPin = (TextView) findViewById(R.id.tv_emp_pin);
        tvEmpNik = (TextView) findViewById(R.id.tv_emp_nik);
        tvEmpGender = (TextView) findViewById(R.id.tv_emp_gender);
        tvEmpEmail = (TextView) findViewById(R.id.tv_emp_email);
        tvEmpPhone = (TextView) findViewById(R.id.tv_emp_phone);
        tvEmpWorkingPeriod = (TextView) findViewById(R.id.tv_emp_working_period);
        tvEmpWorkingSchedule = (TextView) findViewById(R.id.tv_emp_working_schedule);

        isShowCardView(cvCompanyInformation, true);
        isShowCardView(cvEmpInformation, true);

        // Listeners are attached before the bodies are collapsed and filled, so the toggle paths
        // already point at the fields assigned above.
        setupToggleCompanyInformation();
        setupToggleEmpInformation();

        // Both sections start closed. A section opens only when Tools.toggleArrow returns true on
        // a later tap.
        ViewAnimation.collapse(lyt_expand_company_information);
        ViewAnimation.collapse(lyt_expand_emp_information);

        setupData();

    }

    /**
     * Any exception here is only printed, and the data fields stay null. The screen still opens,
     * but setupData then stops at its first getter call.
     */
    private void initData() {
        try {
            mPreferencesHelper = new PreferencesHelper(getApplicationContext());

            mDataUserDesktop = Fin.getDataUserDesktop(mPreferencesHelper);
            mDataCompanyDesktop = Fin.getDataCompanyDesktop(mPreferencesHelper);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * getSupportActionBar is non-null here because setSupportActionBar was just given the layout's
     * toolbar. The up arrow enabled here is handled in onOptionsItemSelected.
     */
    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(getString(R.string.view_profile_title));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        Tools.setSystemBarColor(this);
    }

    /**
     * Starts this screen with no extras, because everything it shows comes from preferences rather
     * than from the intent.
     */
    public static void navigate(Activity activity) {
        Intent navigate = new Intent(activity, DesktopViewProfileActivity.class);
        activity.startActivity(navigate);
    }

    /**
     * Each optional field passes the same test: an empty string becomes the not_available_initial
     * text, and any other value is shown as is. Company ID, company name, employee name and
     * working schedule are set without that test. Company views are set before employee values are
     * read, so a null from an employee getter still leaves the company card filled.
     */
    private void setupData() {

        try {
            String strCompanyId = mDataCompanyDesktop.getCompanyId();
            String strCompanyName = mDataCompanyDesktop.getCompanyName();
            String strCompanyAddress = mDataCompanyDesktop.getCompanyAddress();
            String strCompanyEmal = mDataCompanyDesktop.getCompanyEmail();
            String strContactName = mDataCompanyDesktop.getContactName();
            String strContactPhone = mDataCompanyDesktop.getContactPhone();

            String shCompanyId = strCompanyId;
            String shCompanyName = strCompanyName;
            // For example, an empty address shows the not_available_initial text, while "Main St
            // 5" is shown unchanged. A null address throws here and skips every remaining setText
            // call.
            String shCompanyAddress = strCompanyAddress.equals("") ? getString(R.string.not_available_initial) : strCompanyAddress;
            String shCompanyEmail= strCompanyEmal.equals("") ? getString(R.string.not_available_initial) : strCompanyEmal;
            String shContactName = strContactName.equals("") ? getString(R.string.not_available_initial) : strContactName;
            String shContactPhone = strContactPhone.equals("") ? getString(R.string.not_available_initial) : strContactPhone;

            tvCompanyId.setText(shCompanyId);
            tvCompanyName.setText(shCompanyName);
            tvCompanyAddress.setText(shCompanyAddress);
            tvCompanyEmail.setText(shCompanyEmail);
            tvCompanyContact.setText(shContactName);
            tvCompanyPhone.setText(shContactPhone);

            String strEmpName = mDataUserDesktop.getNama();
            String strEmpJabatan = mDataUserDesktop.getJabatan();
            String strEmpKantor = mDataUserDesktop.getKantor();
            String strEmpPin = mDataUserDesktop.getPin();
            String strEmpNik = mDataUserDesktop.getNik();
            String strEmpGender = mDataUserDesktop.getJenisKelamin();
            String strEmpWorkingPeriod = mDataUserDesktop.getTanggalMulaiKerja();
            String strEmpWorkingSchedule = mDataUserDesktop.getJadwalKerja();

            String shEmpName = strEmpName;
            String shEmpJabatan = strEmpJabatan.equals("") ? getString(R.string.not_available_initial) : strEmpJabatan;
            String shEmpKantor = strEmpKantor.equals("") ? getString(R.string.not_available_initial) : strEmpKantor;
            String shEmpPin = strEmpPin.equals("") ? getString(R.string.not_available_initial) : strEmpPin;
            String shEmpNik = strEmpNik.equals("") ? getString(R.string.not_available_initial) : strEmpNik;
            String shEmpGender= strEmpGender.equals("") ? getString(R.string.not_available_initial) : strEmpGender;
            String shEmpWorkingPeriod = strEmpWorkingPeriod.equals("") ? getString(R.string.not_available_initial) : strEmpWorkingPeriod;

            // Placeholders are applied before the parts are joined, so with both parts empty the
            // line shows the placeholder twice, separated by a comma.
            mStrPositionLocation = shEmpJabatan + ", " + shEmpKantor;
            tvEmpName.setText(shEmpName);
            tvEmpPositionLocation.setText(mStrPositionLocation);
            tvEmpPin.setText(shEmpPin);
            tvEmpNik.setText(shEmpNik);
            tvEmpGender.setText(shEmpGender);
            tvEmpWorkingPeriod.setText(shEmpWorkingPeriod);
            tvEmpWorkingSchedule.setText(strEmpWorkingSchedule);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Both the arrow and the hide button pass the arrow ImageButton rather than the clicked view.
     * Either tap therefore hands the same view to Tools.toggleArrow for this card.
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
     * Same wiring as the company card, using the employee card's arrow and body.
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
     * The boolean from Tools.toggleArrow picks the direction: true expands the company body and
     * false collapses it.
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
     * Same rule for the employee body, driven by the boolean returned for the employee arrow.
     */
    private void toggleSectionEmpInformation(View view) {
        boolean show = Tools.toggleArrow(view);
        if (show) {
            ViewAnimation.expand(lyt_expand_emp_information);
        } else {
            ViewAnimation.collapse(lyt_expand_emp_information);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Injection runs before any init step. setContentView must precede initToolbar and
        // initComponent because both call findViewById.
        activityComponent().inject(this);
        setContentView(R.layout.activity_desktop_view_profile);

        // initData comes first because initComponent ends in setupData, which reads the objects
        // loaded here.
        initData();
        initToolbar();
        initComponent();

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The toolbar's up arrow arrives as android.R.id.home and is handled like the back button.
        // Every other item goes to the superclass.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
