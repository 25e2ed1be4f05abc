/*
 * Entry screen of the sign-up flow that offers two paths. One button closes this screen and opens
 * the standard registration screen. The other closes it and opens the WR registration screen with
 * a source value of 1. Other screens reach it through the static navigate helper, which also plays
 * a left-push transition.
 */
package com.zalmedor.io.ui.registernew;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import com.zalmedor.io.R;
import com.zalmedor.io.ui.base.BaseActivity;

public class RegisterNewLandingActivity extends BaseActivity {

    private static final String TAG = RegisterNewLandingActivity.class.getSimpleName();

    Button btnServiceCloud;
    Button btnServiceWR;

    /**
     * Looks up both buttons in the inflated layout, so it must run after setContentView has been
     * called in onCreate.
     */
    private void initComponent(Bundle savedInstanceState) {
        btnServiceCloud = (Button) findViewById(R.id.btn_service_cloud);
        btnServiceWR = (Button) findViewById(R.id.btn_service_wr);

        btnServiceCloud.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                actionServiceCloud();
            }
        });

        btnServiceWR.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                actionServiceWR();
            }
        });
    }

    public static void navigate(Activity activity) {
        activity.startActivity(new Intent(activity, RegisterNewLandingActivity.class));
        activity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }

    public void actionServiceCloud(){
        Log.d(TAG, "actionServiceCloud");

        // Finishing before starting the next screen takes this chooser off the back stack, so
        // pressing back from the registration screen does not come back here.
        finish();
        RegisterNewActivity.navigate(this);
    }

    public void actionServiceWR(){
        Log.d(TAG, "actionServiceWR");

        finish();
        // This path always hands the WR registration screen a fixed source of 1.
        int source = 1;
        RegisterNewWRActivity.navigate(this, source);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activityComponent().inject(this);
        setContentView(R.layout.activity_register_new_landing);

        initComponent(savedInstanceState);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's home arrow acts like the system back key, and every other item falls
        // through to the superclass.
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
