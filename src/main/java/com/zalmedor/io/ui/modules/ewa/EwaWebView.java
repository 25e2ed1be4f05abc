/*
 * Hosts a full-screen WebView that loads a page given by launch extras, or Fin.ENDPOINT when none
 * is given, and links that page to native UI. navigate packs a title, a URL and a floating-button
 * flag into the Intent. onCreate reads them in initData before initComponent and setupFabMore use
 * them, so that order matters. Page scripts reach native alert banners and screen closing through
 * the JsObject registered as "Android", and page permission requests are granted only to the
 * origin of the first loaded URL. An optional expandable button menu offers reload, close and an
 * about dialog, and Back needs two presses within two seconds to close the screen.
 */
package com.zalmedor.io.ui.modules.ewa;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.PermissionRequest;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.cardview.widget.CardView;

import com.zalmedor.io.ZalmedorApplication;
import com.zalmedor.io.R;
import com.zalmedor.io.data.local.PreferencesHelper;
import com.zalmedor.io.data.model.DataUser;
import com.zalmedor.io.ui.base.BaseActivity;
import com.zalmedor.io.util.Fin;
import com.zalmedor.io.util.Tools;
import com.zalmedor.io.util.ViewAnimation;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.tapadoo.alerter.Alerter;

public class EwaWebView extends BaseActivity {
    private static final String TAG = EwaWebView.class.getSimpleName();
    private LinearLayout lytFabMore;
    private View lytMoreClose;
    private View lytMoreAbout;
    private View lytMoreRefresh;
    private View backDrop;
    /**
     * Whether the floating menu is expanded. toggleFabMode flips it, and its show and hide
     * branches both depend on it.
     */
    private boolean rotate = false;
    private DataUser mDataUser;
    private Bundle mBundle;
    /**
     * Extra keys shared by navigate, which writes them, and initData, which reads them back.
     */
    public static String KEY_TITLE = "KEY_TITLE";
    String title = "";
    public static String KEY_URL = "KEY_URL";
    String url = "";
    public static String KEY_FLOATING_BUTTON = "KEY_FLOATING_BUTTON";
    boolean floatingButtonEnabled = false;
    private WebView mWebView;
    private PreferencesHelper mPreferencesHelper;
    /**
     * Time in milliseconds of the last Back press that showed the exit toast. 0 means none yet, so
     * the first press only shows the toast.
     */
    private long exitTime = 0;


    /**
     * Must run after setContentView and initData, because it looks up the WebView and setupData
     * loads the url read from the extras.
     */
    private void initComponent() {
        mWebView = findViewById(R.id.webview);
        setupData();
    }

    /**
     * When the activity starts without extras, getExtras returns null and the resulting exception
     * is caught here. title and url then keep their empty defaults, setupData falls back to
     * Fin.ENDPOINT, and the floating menu stays hidden.
     */
    private void initData() {
        try {
            mPreferencesHelper = new PreferencesHelper(getApplicationContext());
            mDataUser = Fin.getDataUser(mPreferencesHelper);
            mBundle = getIntent().getExtras();
            title = mBundle.getString(KEY_TITLE);
            url = mBundle.getString(KEY_URL);
            url = mBundle.getString(KEY_URL);
            floatingButtonEnabled = mBundle.getBoolean(EwaWebView.KEY_FLOATING_BUTTON);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initToolbar() {
        Tools.setSystemBarColor(this, R.color.colorPrimaryDark);
    }

    /**
     * Static launcher. For example, navigate(activity, "Leave", "", true) opens this screen on
     * Fin.ENDPOINT with the floating menu shown.
     */
    public static void navigate(Activity activity, String mTitle, String mUrl, boolean isFloatingButtonEnabled) {
        Intent mIntent = new Intent(activity, EwaWebView.class);
        mIntent.putExtra(KEY_TITLE, mTitle);
        mIntent.putExtra(KEY_URL, mUrl);
        mIntent.putExtra(KEY_FLOATING_BUTTON, isFloatingButtonEnabled);
        activity.startActivity(mIntent);
    }

    @SuppressLint("JavascriptInterface")
    private void setupData() {
        try {
            // An empty url means no page was requested, so the default endpoint is loaded.
            // finalUrl is also captured by the permission check below.
            String finalUrl = url.equals("") ? Fin.ENDPOINT : url;
            WebSettings webSettings = mWebView.getSettings();
            webSettings.setJavaScriptEnabled(true);
            webSettings.setPluginState(WebSettings.PluginState.ON);
            webSettings.setSupportZoom(false);
            webSettings.setBuiltInZoomControls(false);
            // Registered before loadUrl so the object exists when the first page runs. Page
            // scripts call it as Android.showInfo(msg) and so on.
            mWebView.addJavascriptInterface(new JsObject(), "Android");
            mWebView.loadUrl(finalUrl);

            mWebView.setWebChromeClient(new WebChromeClient() {
                @Override
                public void onPermissionRequest(PermissionRequest request) {
                    // Compares against finalUrl, not the page currently shown, so after navigating
                    // to another origin that origin's requests are denied. A matching origin
                    // receives every resource it asked for.
                    if (isSameOrigin(request.getOrigin(), finalUrl)) {
                        request.grant(request.getResources());
                    } else {
                        request.deny();
                    }
                }
            });

            mWebView.setWebViewClient(new WebViewClient() {
                @Override
                public void onReceivedError(WebView view, WebResourceRequest req, WebResourceError rerr) {
                    super.onReceivedError(view, req, rerr);
                    // Show the local error page only when the main page itself failed
                    if (view.getUrl().equals(req.getUrl().toString())) {
                        view.loadUrl("file:///android_asset/error.html");
                    }
                }

                // Returning false lets this WebView handle the navigation itself, so links stay
                // inside this screen rather than opening another app.
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    view.loadUrl(url);
                    return false;
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static boolean isSameOrigin(Uri origin, String pageUrl) {
        if (origin == null || pageUrl == null) return false;
        Uri page = Uri.parse(pageUrl);
        return origin.getScheme() != null && origin.getHost() != null
                && origin.getScheme().equalsIgnoreCase(page.getScheme())
                && origin.getHost().equalsIgnoreCase(page.getHost())
                && origin.getPort() == page.getPort();
    }

    /**
     * Relies on the views found in setupFabMore. rotate takes the value rotateFab returns. When it
     * is true the three option rows animate in and the backdrop appears; otherwise they animate
     * out and the backdrop is removed from layout.
     */
    private void toggleFabMode(View v) {
        rotate = ViewAnimation.rotateFab(v, !rotate);
        if (rotate) {
            ViewAnimation.showIn(lytMoreRefresh);
            ViewAnimation.showIn(lytMoreClose);
            ViewAnimation.showIn(lytMoreAbout);
            backDrop.setVisibility(View.VISIBLE);
        } else {
            ViewAnimation.showOut(lytMoreRefresh);
            ViewAnimation.showOut(lytMoreClose);
            ViewAnimation.showOut(lytMoreAbout);
            backDrop.setVisibility(View.GONE);
        }
    }

    /**
     * Two presses are needed. A press more than 2000 ms after exitTime shows the toast and
     * restarts the window, and a press within the window finishes. With presses at 10000 and 11500
     * ms, the first shows the toast (10000 - 0 > 2000) and the second finishes (1500 <= 2000).
     */
    public void doExitApp() {
        if ((System.currentTimeMillis() - exitTime) > 2000) {
            Toast.makeText(EwaWebView.this, getString(R.string.app_exit_specific, title), Toast.LENGTH_SHORT).show();
            exitTime = System.currentTimeMillis();
        } else {
            finish();
        }
    }

    public class JsObject {
        @JavascriptInterface
        public void showSuccess(String message) {
            try {
                Alerter.create(EwaWebView.this)
                        .setTitle(R.string.info)
                        .setText(message)
                        .setIcon(R.drawable.ic_done)
                        .setBackgroundColorRes(R.color.green_400)
                        .show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @JavascriptInterface
        public void showInfo(String message) {
            try {
                Alerter.create(EwaWebView.this)
                        .setTitle(R.string.info)
                        .setText(message)
                        .setIcon(R.drawable.ic_info)
                        .setBackgroundColorRes(R.color.colorPrimary)
                        .show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @JavascriptInterface
        public void showWarning(String message) {
            try {
                Alerter.create(EwaWebView.this)
                        .setTitle(R.string.warning)
                        .setText(message)
                        .setIcon(R.drawable.ic_warning)
                        .setBackgroundColorRes(R.color.orange_400)
                        .show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @JavascriptInterface
        public void showError(String message) {
            try {
                Alerter.create(EwaWebView.this)
                        .setTitle(R.string.error)
                        .setText(message)
                        .setIcon(R.drawable.ic_error)
                        .setBackgroundColorRes(R.color.red_400)
                        .show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Lets the page close this screen directly, without the two-press Back rule.
         */
        @JavascriptInterface
        public void finishActivity() {
            Log.d(TAG, "finishActivity");
            finish();
        }
    }

    /**
     * Back goes through doExitApp rather than closing at once.
     */
    @Override
    public void onBackPressed() {
        doExitApp();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activityComponent().inject(this);
        setContentView(R.layout.activity_ewa_web_view);
        initData();
        initToolbar();
        initComponent();
        setupFabMore();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        int id = menuItem.getItemId();
        // The toolbar home arrow follows the same two-press exit as Back.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(menuItem);
    }


    /**
     * All option rows start hidden, and the whole menu starts GONE unless the launch flag asked
     * for it. Each option has two click targets, the small button and its card label, wired to the
     * same action. Every action then collapses the menu through toggleFabMode(fabMain).
     */
    public void setupFabMore() {
        backDrop = findViewById(R.id.back_drop);
        lytFabMore = findViewById(R.id.lyt_fab_more);
        com.google.android.material.floatingactionbutton.FloatingActionButton fabRefresh = findViewById(R.id.fab_refresh);
        FloatingActionButton fabClose = findViewById(R.id.fab_close);
        FloatingActionButton fabAbout = findViewById(R.id.fab_about);
        FloatingActionButton fabMain = findViewById(R.id.fab_more);
        CardView cvFabRefresh = findViewById(R.id.cv_refresh);
        CardView cvFabClose = findViewById(R.id.cv_close);
        CardView cvFabAbout = findViewById(R.id.cv_about);
        lytMoreRefresh = findViewById(R.id.lyt_more_refresh);
        lytMoreClose = findViewById(R.id.lyt_more_close);
        lytMoreAbout = findViewById(R.id.lyt_more_about);
        ViewAnimation.initShowOut(lytMoreRefresh);
        ViewAnimation.initShowOut(lytMoreClose);
        ViewAnimation.initShowOut(lytMoreAbout);
        backDrop.setVisibility(View.GONE);
        lytFabMore.setVisibility(View.GONE);
        if (floatingButtonEnabled) {
            lytFabMore.setVisibility(View.VISIBLE);
        }

        fabMain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleFabMode(v);
            }
        });

        // The backdrop is visible only while the menu is expanded, so tapping it collapses the
        // menu.
        backDrop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleFabMode(fabMain);
            }
        });

        fabRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mWebView.reload();
                toggleFabMode(fabMain);
            }
        });

        cvFabRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mWebView.reload();
                toggleFabMode(fabMain);
            }
        });

        // finish only schedules closing, so the collapse animation still runs on the departing
        // screen.
        fabClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                toggleFabMode(fabMain);
            }
        });

        cvFabClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                toggleFabMode(fabMain);
            }
        });

        fabAbout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ZalmedorApplication.showDialogAboutMenu(EwaWebView.this, title, TAG);
                toggleFabMode(fabMain);
            }
        });

        cvFabAbout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ZalmedorApplication.showDialogAboutMenu(EwaWebView.this, title, TAG);
                toggleFabMode(fabMain);
            }
        });
    }
}
