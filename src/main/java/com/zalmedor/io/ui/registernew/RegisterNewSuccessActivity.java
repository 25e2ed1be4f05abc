/*
 * Confirmation screen shown after a standard sign-up. It installs a toolbar with an up arrow, then
 * attaches click handlers to three contact rows and a finish control. The first and third rows
 * open web pages through the inherited directOpenBrowser. The second row composes an email with a
 * fixed subject through the inherited directSendMail. The finish control simply closes the screen.
 * Callers open it with the static navigate helper, which adds a left-push transition.
 */
package com.zalmedor.io.ui.registernew;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.widget.Toolbar;

import com.balysv.materialripple.MaterialRippleLayout;
import com.zalmedor.io.R;
import com.zalmedor.io.ui.base.BaseActivity;
import com.zalmedor.io.util.DialogFactory;
import com.zalmedor.io.util.Tools;

public class RegisterNewSuccessActivity extends BaseActivity {

    private static final String TAG = RegisterNewSuccessActivity.class.getSimpleName();

    private LinearLayout lytContact1;
    private LinearLayout lytContact2;
    private LinearLayout lytContact3;
    private MaterialRippleLayout btFinish;
    private ProgressDialog mProgressDialog;

    /**
     * Builds the loading dialog and looks up the three contact rows and the finish control. It
     * then wires their clicks. The lookups must come before the two setup calls, because those
     * calls dereference these fields.
     */
    private void initComponent(Bundle savedInstanceState) {
        DialogFactory dialogFactory = new DialogFactory();
        mProgressDialog = dialogFactory.createProgressDialog(this, getString(R.string.loading));

        lytContact1 = (LinearLayout) findViewById(R.id.lyt_contact_1);
        lytContact2 = (LinearLayout) findViewById(R.id.lyt_contact_2);
        lytContact3 = (LinearLayout) findViewById(R.id.lyt_contact_3);
        btFinish = (MaterialRippleLayout) findViewById(R.id.bt_finish);

        setupContactLayout();
        setupFinishMaterialRippleLayout();
    }

    /**
     * setSupportActionBar must run first so that getSupportActionBar returns this toolbar's action
     * bar for the title and up arrow.
     */
    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setTitle(getString(R.string.sign_up_success_title));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        Tools.setSystemBarColor(this);
    }

    public static void navigate(Activity activity) {
        activity.startActivity(new Intent(activity, RegisterNewSuccessActivity.class));
        activity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }

    private void setupContactLayout(){
        lytContact1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d(TAG, "lytContact1 clicked");
                String url = "https://attendance-cloud.example/";
                directOpenBrowser(url);
            }
        });
        lytContact2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d(TAG, "lytContact2 clicked");
                // Passes the recipient, an empty second argument, a fixed subject line and an
                // empty fourth argument to the inherited mail helper.
                directSendMail("info@vendor.example","","Need verification to create an account on attendance-cloud.example from App","");
            }
        });
        lytContact3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d(TAG, "lytContact3 clicked");
                String url = "https://vendor.example/contact-us";
                directOpenBrowser(url);
            }
        });
    }

    /**
     * Finishing returns the user to whatever screen lies below this one in the back stack.
     */
    private void setupFinishMaterialRippleLayout() {
        btFinish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d(TAG, "btFinish clicked");
                finish();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activityComponent().inject(this);
        setContentView(R.layout.activity_register_new_success);

        // Both setup steps look up views, so they must follow setContentView.
        initToolbar();
        initComponent(savedInstanceState);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The up arrow acts like the back key and closes this screen.
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }
}
