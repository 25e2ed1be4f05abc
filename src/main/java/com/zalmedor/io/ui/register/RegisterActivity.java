package com.zalmedor.io.ui.register;

import android.os.Bundle;

import com.zalmedor.io.data.local.PreferencesHelper;
import com.zalmedor.io.ui.base.BaseActivity;
import com.zalmedor.io.ui.registernew.RegisterNewActivity;
import com.zalmedor.io.ui.registernew.RegisterNewLandingActivity;

import org.json.JSONObject;

/**
 * Sign-up from the older LoginActivity. Registration is done by the registernew screens; this one
 * opens them as LoginNewActivity does (the landing page when the remote config's
 * login_register_landing is on, else the form) and closes.
 */
public class RegisterActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activityComponent().inject(this);
        boolean landing = false;
        try {
            JSONObject frcConfig = new JSONObject(new PreferencesHelper(getApplicationContext()).getFrcConfig());
            landing = frcConfig.getBoolean("login_register_landing");
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (landing) {
            RegisterNewLandingActivity.navigate(this);
        } else {
            RegisterNewActivity.navigate(this);
        }
        finish();
    }
}
