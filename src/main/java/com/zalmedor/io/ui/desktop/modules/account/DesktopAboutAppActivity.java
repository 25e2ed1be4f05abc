/*
 * Shows an "about" screen with an app description, a version label and a disclaimer title and
 * text. Each text starts from a string resource and can be overridden by language-specific keys in
 * a JSON config read through PreferencesHelper. Language is fixed when the activity is built: the
 * value "in" selects the "_in" keys, and any other value selects the "_en" keys. onCreate must
 * create the preferences helper and inflate the layout before initComponent runs, because
 * setupData reads both the helper and the views.
 */
package com.zalmedor.io.ui.desktop.modules.account;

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

public class DesktopAboutAppActivity extends BaseActivity {
    private static final String TAG = DesktopAboutAppActivity.class.getSimpleName();

    private TextView tvAboutAppDesc;
    private TextView tvVersion;
    private TextView tvAboutAppDisclaimerTitle;
    private TextView tvAboutAppDisclaimerDesc;

    private boolean mCheckBlacklistWord = false;
    /**
     * Evaluated once, when the activity object is built, so a language change takes effect only
     * when the activity is recreated.
     */
    private String mLang = Tools.getLanguage();

    private PreferencesHelper mPreferencesHelper;

    /**
     * Needs setContentView and initData to have run first: the view lookups need the layout, and
     * setupData needs mPreferencesHelper.
     */
    private void initComponent(){
        tvAboutAppDesc = findViewById(R.id.tv_about_app_desc);
        tvVersion = findViewById(R.id.tv_version);
        tvAboutAppDisclaimerTitle = findViewById(R.id.tv_about_app_disclaimer_title);
        tvAboutAppDisclaimerDesc = findViewById(R.id.tv_about_app_disclaimer_desc);

        setupData();
    }

    private void initData(){
        try{
            // If construction throws, the field stays null, setupData's first call fails inside
            // its own catch, and the views keep their layout text.
            mPreferencesHelper = new PreferencesHelper(getApplicationContext());
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private void initToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(getString(R.string.about_app_title));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        Tools.setSystemBarColor(this);
    }

    /**
     * Starts the screen with no extras; it reads everything it shows from resources and stored
     * config.
     */
    public static void navigate(Activity activity){
        activity.startActivity(new Intent(activity, DesktopAboutAppActivity.class));
    }

    private void setupData() {

        try {
            JSONObject jsonObjectFrcConfig = mPreferencesHelper.getFrcConfigJson();

            Log.d(TAG, "jsonObjectFrcConfig => "+jsonObjectFrcConfig);

            // Both language variants start from the same resource, so a config missing a key falls
            // back to the resource text.
            String strEn = getString(R.string.about_app_desc);
            String strInd = getString(R.string.about_app_desc);
            String azanEn = getString(R.string.about_app_disclaimer_title);
            String azanInd = getString(R.string.about_app_disclaimer_title);
            String disclaimerEn = getString(R.string.about_app_disclaimer_desc);
            String disclaimerInd = getString(R.string.about_app_disclaimer_desc);

            // Each key overrides only its own value. For example, if only
            // desktop_about_app_desc_in is present and mLang is "in", the description comes from
            // config while the title and disclaimer come from resources.
            if (jsonObjectFrcConfig.has("desktop_about_app_desc_en")) {
                strEn = jsonObjectFrcConfig.getString("desktop_about_app_desc_en");
            }

            if (jsonObjectFrcConfig.has("desktop_about_app_disclaimer_title_en")) {
                azanEn = jsonObjectFrcConfig.getString("desktop_about_app_disclaimer_title_en");
            }

            if (jsonObjectFrcConfig.has("desktop_about_app_disclaimer_desc_en")) {
                disclaimerEn = jsonObjectFrcConfig.getString("desktop_about_app_disclaimer_desc_en");
            }

            if (jsonObjectFrcConfig.has("desktop_about_app_desc_in")) {
                strInd = jsonObjectFrcConfig.getString("desktop_about_app_desc_in");
            }

            if (jsonObjectFrcConfig.has("desktop_about_app_disclaimer_title_in")) {
                azanInd = jsonObjectFrcConfig.getString("desktop_about_app_disclaimer_title_in");
            }

            if (jsonObjectFrcConfig.has("desktop_about_app_disclaimer_desc_in")) {
                disclaimerInd = jsonObjectFrcConfig.getString("desktop_about_app_disclaimer_desc_in");
            }

            // English is the default; the exact value "in" switches all three texts together.
            String strAboutAppDesc = strEn;
            String strAzanAboutAppDisclaimerTitle = azanEn;
            String strAboutAppDisclaimerDesc = disclaimerEn;

            if (mLang.equals("in")) {
                strAboutAppDesc = strInd;
                strAzanAboutAppDisclaimerTitle = azanInd;
                strAboutAppDisclaimerDesc = disclaimerInd;
            }

            String android_version_name = "5.4.0";

            // An exception in any earlier step, such as a missing config or a non-string value,
            // jumps to the catch, so none of these setText calls run.
            tvAboutAppDesc.setText(strAboutAppDesc);
            tvVersion.setText(android_version_name);

            tvAboutAppDisclaimerTitle.setText(strAzanAboutAppDisclaimerTitle);
            tvAboutAppDisclaimerDesc.setText(strAboutAppDisclaimerDesc);

        }catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Injection runs before any of this screen's setup, and initData runs before initComponent so
     * setupData finds the preferences helper.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activityComponent().inject(this);
        setContentView(R.layout.activity_desktop_about_app);
        initData();
        initToolbar();
        initComponent();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow acts as back; every other item goes to the superclass.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

}
