/*
 * Profile screen that fills read-only rows from the stored user: company name and address,
 * employee PIN and name, and for every user type except 5 also NIK, position and location.
 * onCreate parses the user in initData before calling initComponent, because every row and the
 * photo read mDataUser. The photo is loaded through PicassoTrustAll with a circle crop, falls back
 * to a placeholder, and shrinks as the collapsing app bar scrolls. Long-pressing the company row
 * or the name row toasts the matching id.
 */
package com.zalmedor.io.ui.account;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.ViewCompat;

import com.zalmedor.io.R;
import com.zalmedor.io.data.local.PreferencesHelper;
import com.zalmedor.io.data.model.DataUser;
import com.zalmedor.io.ui.base.BaseActivity;
import com.zalmedor.io.util.CircleTransform;
import com.zalmedor.io.util.DialogFactory;
import com.zalmedor.io.util.PicassoTrustAll;
import com.zalmedor.io.util.Tools;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.gson.Gson;
import com.mikhaellopez.circularimageview.CircularImageView;

public class EditAccountActivity extends BaseActivity {

    private static final String TAG = EditAccountActivity.class.getSimpleName();
    private ActionBar actionBar;

    private PreferencesHelper mPreferencesHelper;
    private DataUser mDataUser;

    ProgressDialog progressDialog;

    private CircularImageView civEmpPhoto;
    private LinearLayout lytCompanyName, lytEmpPin, lytEmpNik, lytEmpName, lytPositionName, lytLocationName;
    private TextView tvEmpInformation, tvCompanyName, tvCompanyAddress, tvEmpPin, tvEmpNik, tvEmpName, tvPositionName, tvLocationName;

    public void initComponent(Bundle savedInstanceState) {
        DialogFactory dialogFactory = new DialogFactory();
        progressDialog = dialogFactory.createProgressDialog(this, getString(R.string.loading));
        civEmpPhoto = (CircularImageView) findViewById(R.id.civ_emp_photo);
        lytCompanyName = (LinearLayout) findViewById(R.id.lyt_company_name);
        lytEmpPin = (LinearLayout) findViewById(R.id.lyt_emp_pin);
        lytEmpNik = (LinearLayout) findViewById(R.id.lyt_emp_nik);
        lytEmpName = (LinearLayout) findViewById(R.id.lyt_emp_name);
        lytPositionName = (LinearLayout) findViewById(R.id.lyt_position_name);
        lytLocationName = (LinearLayout) findViewById(R.id.lyt_location_name);

        tvEmpInformation = (TextView) findViewById(R.id.tv_emp_information);
        tvCompanyName = (TextView) findViewById(R.id.tv_company_name);
        tvCompanyAddress = (TextView) findViewById(R.id.tv_company_address);

        tvEmpPin = (TextView) findViewById(R.id.tv_emp_pin);
        tvEmpNik = (TextView) findViewById(R.id.tv_emp_nik);
        tvEmpName = (TextView) findViewById(R.id.tv_emp_name);
        tvPositionName = (TextView) findViewById(R.id.tv_position_name);
        tvLocationName = (TextView) findViewById(R.id.tv_location_name);

        // No photo is fetched when the link is null, empty, "-" or "no-image.png". Those cases
        // show the unknown_circle drawable instead.
        String linkEmpPhoto = mDataUser.getDataEmp().getEmpPhoto();
        if (linkEmpPhoto != null && !linkEmpPhoto.isEmpty() && !linkEmpPhoto.equals("-") && !linkEmpPhoto.equals("no-image.png")) {
            PicassoTrustAll.getInstance(EditAccountActivity.this)
                    .load(linkEmpPhoto)
                    .transform(new CircleTransform())
                    .into(civEmpPhoto);
        } else {
            civEmpPhoto.setImageResource(R.drawable.unknown_circle);
        }

        // User type 5 gets the owner-information heading and has its NIK, position and location
        // rows hidden, so those three text views are left unfilled. Other types fill every row and
        // leave tvEmpInformation as inflated.
        if (mDataUser.getUserType() == 5){
            tvEmpInformation.setText(getString(R.string.owner_information));

            setLytVisible(lytEmpNik, false);
            setLytVisible(lytPositionName, false);
            setLytVisible(lytLocationName, false);

            tvCompanyName.setText(mDataUser.getDataCompany().getCompanyName());
            tvCompanyAddress.setText(mDataUser.getDataCompany().getCompanyAddress());

            tvEmpPin.setText(mDataUser.getDataEmp().getEmpPin());
            tvEmpName.setText(mDataUser.getDataEmp().getEmpName());
        } else {
            tvCompanyName.setText(mDataUser.getDataCompany().getCompanyName());
            tvCompanyAddress.setText(mDataUser.getDataCompany().getCompanyAddress());

            tvEmpPin.setText(mDataUser.getDataEmp().getEmpPin());
            tvEmpNik.setText(mDataUser.getDataEmp().getEmpNik());
            tvEmpName.setText(mDataUser.getDataEmp().getEmpName());
            tvPositionName.setText(mDataUser.getDataEmp().getPositionName());
            tvLocationName.setText(mDataUser.getDataEmp().getLocationName());
        }

        final CollapsingToolbarLayout collapsingToolbar = (CollapsingToolbarLayout) findViewById(R.id.collapsing_toolbar);
        final AppBarLayout app_bar_layout = (AppBarLayout) findViewById(R.id.app_bar_layout);
        app_bar_layout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // verticalOffset is 0 when the bar is fully expanded and grows more negative as it
                // collapses. Scale falls from 1 to 0 over twice the toolbar's minimum height.
                // Example: a minimum height of 100 gives 200; an offset of -50 gives (200-50)/200
                // = 0.75, -200 gives 0, and -250 gives -0.25, which the next line clamps to 0.
                int scrollAnimation = ViewCompat.getMinimumHeight(collapsingToolbar) * 2;

                // Casting before the division keeps it in floating point. Integer division would
                // jump straight from 1 to 0 instead of scaling smoothly.
                float mainScale = (float) (scrollAnimation + verticalOffset) / scrollAnimation;
                float fixScale = (mainScale >= 0) ? mainScale : 0;
                civEmpPhoto.setScaleX(fixScale);
                civEmpPhoto.setScaleY(fixScale);

            }
        });

        // Returning true consumes the long press, so no ordinary click follows it.
        lytCompanyName.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                Toast.makeText(getApplicationContext(),"Company ID : "+mDataUser.getDataCompany().getCompanyId(), Toast.LENGTH_LONG).show();
                return true;
            }
        });

        lytEmpName.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                Toast.makeText(getApplicationContext(),"User ID : "+mDataUser.getUserId(), Toast.LENGTH_LONG).show();
                return true;
            }
        });
    }

    /**
     * Reads the stored user JSON directly with Gson, whereas AccountFragment goes through
     * Fin.getDataUser.
     */
    public void initData() {
        mPreferencesHelper = new PreferencesHelper(getApplicationContext());
        mDataUser = new Gson().fromJson(mPreferencesHelper.getDataUser(), DataUser.class);
    }

    public void initToolbar() {

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setTitle(getString(R.string.account));

        Tools.systemBarLolipop(this);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activityComponent().inject(this);
        setContentView(R.layout.activity_edit_account);
        initData();
        initToolbar();
        initComponent(savedInstanceState);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The toolbar's Up arrow acts as back, and the event is consumed here.
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * GONE rather than INVISIBLE, so hidden rows give up their space and the rows below move up.
     */
    public void setLytVisible(LinearLayout linearLayout, boolean isVisible) {
        linearLayout.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

}
