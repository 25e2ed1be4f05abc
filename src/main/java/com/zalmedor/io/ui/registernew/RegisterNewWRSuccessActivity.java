/*
 * Confirmation screen shown after a WR sign-up, whose wording depends on a source code carried in
 * the launching intent. onCreate runs initData first. initData reads the integer source (default
 * 1) and a JSON data string from the extras. The toolbar title and the views are then built from
 * that state. Contact rows open web pages or compose an email through inherited helpers. The
 * finish control just closes the screen. The next control closes it and opens
 * WRVerificationPinPasswordActivity, passing the same data with source 3.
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
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.balysv.materialripple.MaterialRippleLayout;
import com.zalmedor.io.R;
import com.zalmedor.io.ui.base.BaseActivity;
import com.zalmedor.io.ui.wr.auth.WRVerificationPinPasswordActivity;
import com.zalmedor.io.util.DialogFactory;
import com.zalmedor.io.util.Tools;

import org.json.JSONObject;

public class RegisterNewWRSuccessActivity extends BaseActivity {

    private static final String TAG = RegisterNewWRSuccessActivity.class.getSimpleName();

    private LinearLayout lytContact1;
    private LinearLayout lytContact2;
    private LinearLayout lytContact3;
    private TextView tvDetailTitle;
    private TextView tvDetailDesc;

    private MaterialRippleLayout btnFinish;
    private MaterialRippleLayout btnNext;
    private ProgressDialog mProgressDialog;

    /**
     * Defaults to 1, so the first variant still shows when the extra is missing or initData fails
     * before reading it.
     */
    private int mSource = 1;
    private Bundle mBundle;
    /**
     * Parsed from the data extra, then serialized back to a string for the next screen.
     */
    private JSONObject mData;

    private void initComponent(Bundle savedInstanceState) {
        DialogFactory dialogFactory = new DialogFactory();
        mProgressDialog = dialogFactory.createProgressDialog(this, getString(R.string.loading));

        tvDetailTitle = (TextView) findViewById(R.id.tv_detail_title);
        tvDetailDesc = (TextView) findViewById(R.id.tv_detail_desc);

        lytContact1 = (LinearLayout) findViewById(R.id.lyt_contact_1);
        lytContact2 = (LinearLayout) findViewById(R.id.lyt_contact_2);
        lytContact3 = (LinearLayout) findViewById(R.id.lyt_contact_3);
        btnFinish = (MaterialRippleLayout) findViewById(R.id.btn_finish);
        btnNext = (MaterialRippleLayout) findViewById(R.id.btn_next);

        // Source 2 swaps in a different detail title and removes the description from the layout
        // entirely. Any other value leaves both views unchanged.
        if(mSource == 2){
            tvDetailTitle.setText(getString(R.string.wr_sign_up_success_detail_title_2));
            tvDetailDesc.setVisibility(View.GONE);
        }


        setupLayout();
        setupButton();
    }

    /**
     * Any failure here, such as missing extras or a data string that is not valid JSON, is only
     * logged. Fields assigned before the failing step keep their new values, and the rest keep
     * their defaults. For example, a source of 2 with malformed data leaves mSource at 2 and mData
     * null.
     */
    private void initData(){
        try{
            mBundle = getIntent().getExtras();
            mSource = mBundle.getInt("source", 1);
            mData = new JSONObject(mBundle.getString("data"));

            Log.d(TAG, "mSource => " + mSource);
            Log.d(TAG, "mData => " + mData);

        }catch (Exception e){
            e.printStackTrace();
        }

    }

    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        String title;

        // Only a value of exactly 1 gets the first title. Every other value, including 2, gets the
        // second.
        if(mSource == 1)
            title = getString(R.string.wr_sign_up_success_title_1);
        else
            title = getString(R.string.wr_sign_up_success_title_2);

        getSupportActionBar().setTitle(title);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        Tools.setSystemBarColor(this);
    }

    /**
     * Stores source and the data string under the keys that initData reads back. d must be JSON
     * text for the parse there to succeed.
     */
    public static void navigate(Activity activity, int source, String d) {
        Intent i = new Intent(activity, RegisterNewWRSuccessActivity.class);
        i.putExtra("source", source);
        i.putExtra("data", d);
        activity.startActivity(i);
        activity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }

    private void setupButton() {
        Log.d(TAG, "setupButton");
        btnFinish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d(TAG, "btnFinish clicked");

                finish();
            }
        });
        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d(TAG, "btnNext clicked");

                // Closing this screen first keeps it out of the back stack behind the verification
                // screen.
                finish();

                Intent intent;
                intent = new Intent(RegisterNewWRSuccessActivity.this, WRVerificationPinPasswordActivity.class);
                // Re-serializes the parsed data so the next screen receives JSON text, and tags
                // the hand-off with source 3.
                intent.putExtra("data", mData.toString());
                intent.putExtra("source", 3);
                startActivity(intent);
            }
        });
    }

    private void setupLayout(){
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
                // Uses the same inherited mail helper as the standard success screen, but with a
                // subject asking about WR information.
                directSendMail("info@vendor.example","","Need information about Wireless Report after create an account on attendance-cloud.example from App","");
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

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activityComponent().inject(this);
        setContentView(R.layout.activity_register_new_wr_success);

        // initData must run first, because initToolbar and initComponent both branch on mSource,
        // which only initData sets from the intent.
        initData();
        initToolbar();
        initComponent(savedInstanceState);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }
}
