/*
 * Screen that shows the app's version label under a toolbar with an Up button. onCreate injects,
 * sets the layout, then runs initData, initToolbar and initComponent in that order. The layout has
 * to be set first because both the toolbar and the version text view are looked up from it.
 */
package com.zalmedor.io.ui.account;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.zalmedor.io.R;
import com.zalmedor.io.data.local.PreferencesHelper;
import com.zalmedor.io.data.model.DataUser;
import com.zalmedor.io.ui.base.BaseActivity;
import com.zalmedor.io.util.DialogFactory;
import com.zalmedor.io.util.Tools;
import com.google.gson.Gson;

public class AboutAppActivity extends BaseActivity{

    private static final String TAG = AboutAppActivity.class.getSimpleName();
    private TextView tvVersion;
    private ActionBar actionBar;
    private PreferencesHelper mPreferencesHelper;
    private DataUser mDataUser;

    ProgressDialog progressDialog;

    public void initComponent(Bundle savedInstanceState) {
        DialogFactory dialogFactory = new DialogFactory();
        progressDialog = dialogFactory.createProgressDialog(this, getString(R.string.loading));

        tvVersion = (TextView)findViewById(R.id.tv_version);
        // The version shown is this fixed literal rather than a value read from the installed
        // package, so it only changes when the literal is edited.
        tvVersion.setText("5.4.0");
    }

    public void initData() {
        mPreferencesHelper = new PreferencesHelper(getApplicationContext());
        // Gson returns null for a null input string, so mDataUser is null when nothing is stored.
        mDataUser = new Gson().fromJson(mPreferencesHelper.getDataUser(), DataUser.class);
    }

    public void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        actionBar = getSupportActionBar();
        // Together with the home-button flag this shows the Up arrow, which onOptionsItemSelected
        // handles as android.R.id.home.
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setTitle(getString(R.string.about));

        Tools.systemBarLolipop(this);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activityComponent().inject(this);
        setContentView(R.layout.activity_about_app);
        initData();
        initToolbar();
        initComponent(savedInstanceState);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The Up arrow behaves like the back button, and returning true consumes the event
                // so the superclass never sees it.
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
