package com.zalmedor.io.ui.modules.elearning;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.zalmedor.io.R;
import com.zalmedor.io.data.local.PreferencesHelper;
import com.zalmedor.io.data.model.DataUser;
import com.zalmedor.io.data.model.ElearningRecordsData;
import com.zalmedor.io.ui.base.BaseActivity;
import com.zalmedor.io.util.Fin;
import com.zalmedor.io.util.PicassoTrustAll;
import com.zalmedor.io.util.Tools;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Opens an e-learning item from ElearningActivity: its name, category and image, and its content
 * (content_type 1 video, 2 pdf) in a web view: the embed HTML when there is one, else content_url.
 * Leaving returns RESULT_OK with extra "log", the viewing record ElearningActivity sends once with
 * its next elearning/list request.
 */
public class ElearningDetailActivity extends BaseActivity {

    private static final String TAG = ElearningDetailActivity.class.getSimpleName();

    public static String KEY_DATA = "KEY_DATA";

    private ElearningRecordsData mData;
    private DataUser mDataUser;
    private int mSource = 1;
    private Date mOpenedAt = new Date();
    private WebView mWebView;

    /** Called as (activity, item, source 1, DETAIL_REQUEST). */
    public static void navigate(Activity activity, ElearningRecordsData data, int source, int requestCode) {
        Intent intent = new Intent(activity, ElearningDetailActivity.class);
        intent.putExtra(KEY_DATA, data);
        intent.putExtra("source", source);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activityComponent().inject(this);
        setContentView(R.layout.activity_elearning_detail);
        try {
            mDataUser = Fin.getDataUser(new PreferencesHelper(getApplicationContext()));
            mData = (ElearningRecordsData) getIntent().getSerializableExtra(KEY_DATA);
            mSource = getIntent().getIntExtra("source", 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(mData != null ? mData.getElearningName() : "");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        Tools.setSystemBarColor(this);
        initComponent();
    }

    private void initComponent() {
        if (mData == null) return;
        ((TextView) findViewById(R.id.tv_name)).setText(mData.getElearningName());
        ((TextView) findViewById(R.id.tv_category)).setText(mData.getElearningCategoryName());
        ((TextView) findViewById(R.id.tv_content_type)).setText(mData.getContentType() == 2
                ? R.string.screens_elearning_content_pdf : R.string.screens_elearning_content_video);
        ImageView image = findViewById(R.id.img_content);
        String contentImage = mData.getContentImage();
        if (contentImage == null || contentImage.isEmpty() || contentImage.equals("-") || contentImage.equals("no-image.png")) {
            image.setVisibility(View.GONE);
        } else {
            PicassoTrustAll.getInstance(this).load(contentImage).into(image);
        }
        findViewById(R.id.btn_open).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mData.getContentUrl() != null && !mData.getContentUrl().isEmpty()) directOpenBrowser(mData.getContentUrl());
            }
        });

        mWebView = findViewById(R.id.webview);
        WebSettings settings = mWebView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setMediaPlaybackRequiresUserGesture(false);
        mWebView.setWebViewClient(new WebViewClient());
        mWebView.setWebChromeClient(new WebChromeClient());
        String embed = mData.getContentEmbed();
        if (embed != null && !embed.isEmpty() && !embed.equals("-")) {
            mWebView.loadDataWithBaseURL(null, embed, "text/html", "UTF-8", null);
        } else if (mData.getContentUrl() != null) {
            mWebView.loadUrl(mData.getContentUrl());
        }
    }

    /** {elearning_id, content_id, content_type, source, emp_pin, start_date_time, end_date_time, duration (s)}. */
    private JSONObject buildLog() {
        JSONObject log = new JSONObject();
        try {
            Date now = new Date();
            log.put("elearning_id", mData.getElearningId());
            log.put("content_id", mData.getContentId());
            log.put("content_type", mData.getContentType());
            log.put("source", mSource);
            log.put("emp_pin", mDataUser.getDataEmp().getEmpPin());
            log.put("start_date_time", Tools.getFormattedDate(mOpenedAt, "yyyy-MM-dd HH:mm:ss"));
            log.put("end_date_time", Tools.getFormattedDate(now, "yyyy-MM-dd HH:mm:ss"));
            log.put("duration", (now.getTime() - mOpenedAt.getTime()) / 1000);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return log;
    }

    @Override
    public void onBackPressed() {
        if (mData != null) {
            JSONObject log = buildLog();
            Log.d(TAG, "log => " + log);
            Intent intent = new Intent();
            intent.putExtra("log", log.toString());
            setResult(RESULT_OK, intent);
        }
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        if (mWebView != null) mWebView.destroy();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
