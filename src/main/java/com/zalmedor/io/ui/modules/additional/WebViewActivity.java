package com.zalmedor.io.ui.modules.additional;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.webkit.PermissionRequest;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.widget.Toolbar;

import com.zalmedor.io.R;
import com.zalmedor.io.ui.base.BaseActivity;
import com.zalmedor.io.util.Tools;

/**
 * In-app browser for the links of social posts (meeting-room links carry display_name and pin) and
 * the deep links the main screen receives. JavaScript is on; camera and microphone requests are
 * granted to the opened page's own origin only, as in EwaWebView. Back goes back in the page history
 * first.
 */
public class WebViewActivity extends BaseActivity {

    public static String KEY_TITLE = "KEY_TITLE";
    public static String KEY_URL = "KEY_URL";

    private WebView mWebView;
    private String mUrl = "";

    public static void navigate(Activity activity, int source, String title, String url) {
        Intent intent = new Intent(activity, WebViewActivity.class);
        intent.putExtra("source", source);
        intent.putExtra(KEY_TITLE, title);
        intent.putExtra(KEY_URL, url);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activityComponent().inject(this);
        setContentView(R.layout.activity_web_view);
        String title = getIntent().getStringExtra(KEY_TITLE);
        mUrl = getIntent().getStringExtra(KEY_URL);
        if (mUrl == null) mUrl = "";

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(title == null ? "" : title);
        getSupportActionBar().setSubtitle(mUrl);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        Tools.setSystemBarColor(this);

        mWebView = findViewById(R.id.webview);
        WebSettings settings = mWebView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setMediaPlaybackRequiresUserGesture(false);
        mWebView.setWebViewClient(new WebViewClient());
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onPermissionRequest(PermissionRequest request) {
                Uri origin = request.getOrigin();
                Uri page = Uri.parse(mUrl);
                if (origin != null && origin.getHost() != null && origin.getHost().equalsIgnoreCase(page.getHost())
                        && origin.getScheme() != null && origin.getScheme().equalsIgnoreCase(page.getScheme())) {
                    request.grant(request.getResources());
                } else {
                    request.deny();
                }
            }
        });
        mWebView.loadUrl(mUrl);
    }

    @Override
    public void onBackPressed() {
        if (mWebView != null && mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        if (mWebView != null) mWebView.destroy();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
