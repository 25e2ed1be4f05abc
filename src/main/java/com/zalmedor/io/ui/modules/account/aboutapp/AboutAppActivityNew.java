/*
 * Shows an about-app screen whose description and disclaimer texts come from a stored remote
 * config JSON. Keys ending in _in are used when the app language is "in", and keys ending in _en
 * otherwise, with each missing key falling back to its string resource. onCreate runs initData,
 * initToolbar and initComponent in that order, because initComponent fills the views through
 * setupData, which needs the preferences helper that initData creates.
 */
package com.zalmedor.io.ui.modules.account.aboutapp;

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

public class AboutAppActivityNew extends BaseActivity {

    private static final String TAG = AboutAppActivityNew.class.getSimpleName();
    private TextView tvAboutAppDesc, tvVersion, tvAboutAppDisclaimerTitle, tvAboutAppDisclaimerDesc;
    private PreferencesHelper mPreferencesHelper;
    private boolean mCheckBlacklistWord = false;

    /**
     * Read once when the activity object is constructed, so a language change only shows up in a
     * new instance of this screen.
     */
    private String mLang =  Tools.getLanguage();

    private void initComponent() {
        tvAboutAppDesc = findViewById(R.id.tv_about_app_desc);
        tvVersion = findViewById(R.id.tv_version);
        tvAboutAppDisclaimerTitle = findViewById(R.id.tv_about_app_disclaimer_title);
        tvAboutAppDisclaimerDesc = findViewById(R.id.tv_about_app_disclaimer_desc);

        setupData();
    }

    private void initData() {
        try {
            // If this throws, the helper stays null, setupData's first call then throws a
            // NullPointerException that its own catch swallows, and the views keep their layout
            // text.
            mPreferencesHelper = new PreferencesHelper(getApplicationContext());
        } catch (Exception e) {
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
     * Starts the screen with no extras or flags.
     */
    public static void navigate(Activity activity) {
        Intent intent = new Intent(activity, AboutAppActivityNew.class);
        activity.startActivity(intent);
    }

    /**
     * A stored config that does not parse (none fetched yet) reads as empty, so the texts come
     * from the string resources.
     */
    private void setupData() {
        // All three texts are worked out before any view is touched, so a failed lookup skips
        // every setText and leaves all four views with their layout text.
        try {
            JSONObject jsonObjectFrcConfig = mPreferencesHelper.getFrcConfigJson();
            Log.d(TAG, "jsonObjectFrcConfig => " + jsonObjectFrcConfig);

            String descText;
            String disclaimerTitleText;
            String disclaimerDescText;
            // Each entry falls back on its own: with language "in" and only about_app_desc_in
            // present, the description comes from the config while both disclaimer texts come from
            // resources.
            if (mLang.equals("in")) {
                descText = jsonObjectFrcConfig.has("about_app_desc_in") ? jsonObjectFrcConfig.getString("about_app_desc_in") : getString(R.string.about_app_desc) ;
                disclaimerTitleText = jsonObjectFrcConfig.has("about_app_disclaimer_title_in") ? jsonObjectFrcConfig.getString("about_app_disclaimer_title_in") : getString(R.string.about_app_disclaimer_title) ;
                disclaimerDescText = jsonObjectFrcConfig.has("about_app_disclaimer_desc_in") ? jsonObjectFrcConfig.getString("about_app_disclaimer_desc_in") : getString(R.string.about_app_disclaimer_desc) ;
            } else {
                descText = jsonObjectFrcConfig.has("about_app_desc_en") ? jsonObjectFrcConfig.getString("about_app_desc_en") : getString(R.string.about_app_desc);
                disclaimerTitleText = jsonObjectFrcConfig.has("about_app_disclaimer_title_en") ? jsonObjectFrcConfig.getString("about_app_disclaimer_title_en") : getString(R.string.about_app_disclaimer_title);
                disclaimerDescText = jsonObjectFrcConfig.has("about_app_disclaimer_desc_en") ? jsonObjectFrcConfig.getString("about_app_disclaimer_desc_en") : getString(R.string.about_app_disclaimer_desc);
            }

            tvAboutAppDesc.setText(descText);
            // Fixed literal.
            tvVersion.setText("5.4.0");
            tvAboutAppDisclaimerTitle.setText(disclaimerTitleText);
            tvAboutAppDisclaimerDesc.setText(disclaimerDescText);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activityComponent().inject(this);
        setContentView(R.layout.activity_about_app_new);
        initData();
        initToolbar();
        initComponent();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            // The up arrow, enabled in initToolbar, acts the same as the back button.
            case android.R.id.home:
                onBackPressed();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
