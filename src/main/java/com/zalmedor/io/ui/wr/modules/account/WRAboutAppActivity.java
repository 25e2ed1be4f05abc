/*
 * Shows a static "about" screen whose description, disclaimer title and disclaimer text come from
 * the stored remote config JSON, with a fixed version label. onCreate sets the layout, builds the
 * preferences helper, configures the toolbar with an up arrow, then looks up the text views and
 * fills them. The texts are chosen by a key suffix that matches the language, and each falls back
 * to a string resource when its key is absent. The order matters: setContentView must come before
 * any findViewById, and initData must run before initComponent because setupData reads
 * mPreferencesHelper.
 */
package com.zalmedor.io.ui.wr.modules.account;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.zalmedor.io.R;
import com.zalmedor.io.data.local.PreferencesHelper;
import com.zalmedor.io.ui.base.BaseActivity;
import com.zalmedor.io.util.Tools;

import org.json.JSONObject;

public class WRAboutAppActivity extends BaseActivity {

    /**
     * Tag for the debug log lines written in setupData.
     */
    private static final String TAG = WRAboutAppActivity.class.getSimpleName();

    private boolean mCheckBlacklistWord = false;

    // Preferences
    private PreferencesHelper mPreferencesHelper;

    // TextView
    private TextView tvAboutAppDesc;
    private TextView tvVersion;
    private TextView tvAboutAppDisclaimerTitle;
    private TextView tvAboutAppDisclaimerDesc;

    // Language
    private String mLang = Tools.getLanguage();

    // ------------------------------------------------------------
    // INIT DATA
    // ------------------------------------------------------------
    // Init components
    private void initComponent(){
        tvAboutAppDesc = findViewById(R.id.tv_about_app_desc);
        tvVersion = findViewById(R.id.tv_version);
        tvAboutAppDisclaimerTitle = findViewById(R.id.tv_about_app_disclaimer_title);
        tvAboutAppDisclaimerDesc = findViewById(R.id.tv_about_app_disclaimer_desc);
        // Runs after the four lookups because setupData writes to these views; called earlier, the
        // first setText would throw and the catch in setupData would leave every text unset.
        setupData();
    }

    // Init data
    private void initData(){
        try{
            // The application context is passed, so the helper is not tied to this activity
            // instance.
            mPreferencesHelper = new PreferencesHelper(getApplicationContext());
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
        // Must follow setSupportActionBar, which makes the toolbar the action bar that these calls
        // configure.
        getSupportActionBar().setTitle(getString(R.string.about_app_title));
        // A tap on the up arrow arrives in onOptionsItemSelected as android.R.id.home, which goes
        // back.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        Tools.setSystemBarColor(this);
    }

    // ------------------------------------------------------------
    // BUSINESS LOGIC
    // ------------------------------------------------------------
    // Navigate to page
    public static void navigate(Activity activity) {
        // The intent carries no extras, so what the screen shows depends only on stored
        // preferences and resources.
        Intent intent = new Intent(activity, WRAboutAppActivity.class);
        activity.startActivity(intent);
    }

    // Setup about texts
    private void setupData(){
        // A config that can't be parsed reads as empty, so the texts come from the string resources.
        // If mPreferencesHelper is null, the exception is only printed and no text is set.
        try{
            // ------------------------------------------------------------
            // FRC-ROOT-CONFIG
            // ------------------------------------------------------------
            JSONObject jsonObjectFrcConfig = mPreferencesHelper.getFrcConfigJson();
            Log.d(TAG, "jsonObjectFrcConfig => " + jsonObjectFrcConfig);

            // ------------------------------------------------------------
            // SETUP UI
            // ------------------------------------------------------------
            // String texts
            String strAboutAppDesc = jsonObjectFrcConfig.has("wr_about_app_desc_en") ? jsonObjectFrcConfig.getString("wr_about_app_desc_en") : getString(R.string.about_app_desc);
            // Each English text uses its "_en" key when the config has it and otherwise the string
            // resource. For example, if only wr_about_app_desc_en is present, the description
            // comes from the config and both disclaimer texts come from resources.
            String strAboutAppDisclaimerTitle = jsonObjectFrcConfig.has("wr_about_app_disclaimer_title_en") ? jsonObjectFrcConfig.getString("wr_about_app_disclaimer_title_en") : getString(R.string.about_app_disclaimer_title);
            String strAboutAppDisclaimerDesc = jsonObjectFrcConfig.has("wr_about_app_disclaimer_desc_en") ? jsonObjectFrcConfig.getString("wr_about_app_disclaimer_desc_en") : getString(R.string.about_app_disclaimer_desc);

            // Indonesian language
            if(mLang.equals("in")){
                strAboutAppDesc = jsonObjectFrcConfig.has("wr_about_app_desc_in") ? jsonObjectFrcConfig.getString("wr_about_app_desc_in") : getString(R.string.about_app_desc);
                strAboutAppDisclaimerTitle = jsonObjectFrcConfig.has("wr_about_app_disclaimer_title_in") ? jsonObjectFrcConfig.getString("wr_about_app_disclaimer_title_in") : getString(R.string.about_app_disclaimer_title);
                strAboutAppDisclaimerDesc = jsonObjectFrcConfig.has("wr_about_app_disclaimer_desc_in") ? jsonObjectFrcConfig.getString("wr_about_app_disclaimer_desc_in") : getString(R.string.about_app_disclaimer_desc);
            }

            // Set UI
            tvAboutAppDesc.setText(strAboutAppDesc);
            // The version label is this literal and is not read from the config.
            tvVersion.setText("5.4.0");
            tvAboutAppDisclaimerTitle.setText(strAboutAppDisclaimerTitle);
            tvAboutAppDisclaimerDesc.setText(strAboutAppDisclaimerDesc);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    // ------------------------------------------------------------
    // OVERRIDE METHOD
    // ------------------------------------------------------------
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activityComponent().inject(this);
        setContentView(R.layout.activity_wr_about_app);
        initData();
        initToolbar();
        initComponent();
    }

    // ------------------------------------------------------------
    // ACTION METHOD
    // ------------------------------------------------------------
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the up/home item is handled here; every other item goes to the superclass.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
