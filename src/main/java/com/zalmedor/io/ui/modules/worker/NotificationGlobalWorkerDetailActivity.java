/*
 * Shows the detail of a global notification: the JSON in the "data" extra supplies a title in the
 * current language and an HTML body that is rendered in a WebView. onCreate runs initData, then
 * initToolbar, then initComponent. That order matters because setupData, called from
 * initComponent, needs both the parsed JSON and the action bar. When an existing instance receives
 * a new intent, onNewIntent repeats the parse and the render with the new extras.
 */
package com.zalmedor.io.ui.modules.worker;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.widget.Toolbar;

import com.zalmedor.io.R;
import com.zalmedor.io.ui.base.BaseActivity;
import com.zalmedor.io.util.DialogFactory;
import com.zalmedor.io.util.Tools;

import org.json.JSONObject;

public class NotificationGlobalWorkerDetailActivity extends BaseActivity {
    private static final String TAG = NotificationGlobalWorkerDetailActivity.class.getSimpleName();
    private Bundle mBundle;
    private int mSource;
    private JSONObject mData;
    private WebView mWebView;

    /**
     * Used as a suffix on the JSON keys, and read once when the activity object is created.
     */
    String language = Tools.getLanguage();

    private ProgressDialog mProgressDialog;

    private void initComponent() {
        DialogFactory dialogFactory = new DialogFactory();
        mProgressDialog = dialogFactory.createProgressDialog(NotificationGlobalWorkerDetailActivity.this,getString(R.string.loading));
        mWebView = findViewById(R.id.webview);

        setupData();
    }

    private void initData() {
        try{
            // If the intent has no extras, mBundle is null and the next line throws. The catch
            // then leaves mData as it was, which is null on first creation.
            mBundle = getIntent().getExtras();
            String data = mBundle.getString("data","");
            mSource = mBundle.getInt("source", 1);
            Log.d(TAG, "data => " + data);
            Log.d(TAG, "mSource => " + mSource);

            // An empty or absent "data" leaves mData unchanged, so setupData shows nothing new.
            if(!data.equals("")) {
                mData = new JSONObject(data);
                Log.d(TAG, "mData => " + mData);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private void initToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(getString(R.string.notification_W2_title));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        Tools.setSystemBarColor(this);
    }

    public static void navigate(Activity activity,int source, String data) {
        Intent i = new Intent(activity, NotificationGlobalWorkerDetailActivity.class);
        // With these flags, if this activity is already on top of the task, the existing instance
        // receives the intent through onNewIntent and no second copy is created.
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        i.putExtra("source", source);
        i.putExtra("data", data);
        activity.startActivity(i);
    }

    private void setupData() {
        try {
            // If mData is null or any of the three keys is missing, this throws before the title
            // or the WebView change, and the toolbar keeps the default title set in initToolbar.
            String notificationTitle = mData.getString("notification_title_" + language);
            String notificationDescription = mData.getString("notification_desc_" + language);
            String detailContent = mData.getString("content_detail_" + language);

            getSupportActionBar().setTitle(notificationTitle);

            mWebView.setWebViewClient(new WebViewClient());
            mWebView.getSettings().setJavaScriptEnabled(true);
            mWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
            mWebView.getSettings().setPluginState(WebSettings.PluginState.ON);
            mWebView.getSettings().setMediaPlaybackRequiresUserGesture(false);
            mWebView.setWebChromeClient(new WebChromeClient());
            // With a null base URL the HTML loads as about:blank, so relative links and resources
            // inside the content do not resolve to any site.
            mWebView.loadDataWithBaseURL(null, detailContent, "text/html", "UTF-8", null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activityComponent().inject(this);
        // The layout must be set before initToolbar and initComponent look up the toolbar and
        // WebView by id.
        setContentView(R.layout.activity_notification_global_worker_detail);
        initData();
        initToolbar();
        initComponent();

    }

    @Override
    protected void onNewIntent(Intent yourIntent){
        super.onNewIntent(yourIntent);
        // setIntent makes getIntent, which initData reads, return this new intent instead of the
        // one that first started the activity.
        setIntent(yourIntent);
        Log.d(TAG, "onNewIntent");
        mBundle = getIntent().getExtras();
        if(mBundle != null && mBundle.size() > 0) {
            initData();
            setupData();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
