package com.zalmedor.io.ui.base;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.util.LongSparseArray;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

import com.zalmedor.io.R;
import com.zalmedor.io.ZalmedorApplication;
import com.zalmedor.io.data.local.PreferencesHelper;
import com.zalmedor.io.injection.component.ActivityComponent;
import com.zalmedor.io.injection.component.ConfigPersistentComponent;
import com.zalmedor.io.injection.component.DaggerConfigPersistentComponent;
import com.zalmedor.io.injection.module.ActivityModule;
import com.zalmedor.io.util.PicassoTrustAll;

import java.util.concurrent.atomic.AtomicLong;

/**
 * Abstract activity that every other Activity in this application must extend. It handles
 * creation of Dagger components and makes sure that instances of ConfigPersistentComponent survive
 * across configuration changes. It also holds the UI helpers the screens share.
 */
public class BaseActivity extends AppCompatActivity {

    private static final String TAG = BaseActivity.class.getSimpleName();
    private static final String KEY_ACTIVITY_ID = "KEY_ACTIVITY_ID";
    private static final AtomicLong NEXT_ID = new AtomicLong(0);
    private static final LongSparseArray<ConfigPersistentComponent> sComponentsMap = new LongSparseArray<>();

    private ActivityComponent mActivityComponent;
    private long mActivityId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Create the ActivityComponent and reuses cached ConfigPersistentComponent if this is
        // being called after a configuration change.
        mActivityId = savedInstanceState != null ?
                savedInstanceState.getLong(KEY_ACTIVITY_ID) : NEXT_ID.getAndIncrement();
        ConfigPersistentComponent configPersistentComponent = sComponentsMap.get(mActivityId);
        if (configPersistentComponent == null) {
            Log.d(TAG, "Creating new ConfigPersistentComponent id=" + mActivityId);
            configPersistentComponent = DaggerConfigPersistentComponent.builder()
                    .applicationComponent(ZalmedorApplication.get(this).getComponent())
                    .build();
            sComponentsMap.put(mActivityId, configPersistentComponent);
        }
        mActivityComponent = configPersistentComponent.activityComponent(new ActivityModule(this));
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putLong(KEY_ACTIVITY_ID, mActivityId);
    }

    @Override
    protected void onDestroy() {
        if (!isChangingConfigurations()) {
            Log.d(TAG, "Clearing ConfigPersistentComponent id=" + mActivityId);
            sComponentsMap.remove(mActivityId);
        }
        super.onDestroy();
    }

    public ActivityComponent activityComponent() {
        return mActivityComponent;
    }

    /** Forced sign-out (server "logout" flag, FCM C999): prefs reset and restart at the splash. */
    public void autoLogout(PreferencesHelper prefs) {
        ZalmedorApplication.get(this).autoLogout(prefs);
    }

    /** Forced sign-out decided on the device (IO_SER_99 reply, bad session data). */
    public void baseAutoLogoutLocal(PreferencesHelper prefs) {
        autoLogout(prefs);
        finish();
    }

    public void restartApp() {
        ZalmedorApplication.get(this).restartApp();
    }

    public void showProgressDialog(ProgressDialog pd) {
        ZalmedorApplication.get(this).showProgressDialog(pd);
    }

    public void stopProgressDialog(Activity act, ProgressDialog pd) {
        ZalmedorApplication.get(this).stopProgressDialog(act, pd);
    }

    public void isShowCardView(CardView cv, boolean val) {
        cv.setVisibility(val ? View.VISIBLE : View.GONE);
    }

    public void isShowTextView(TextView text, boolean val) {
        text.setVisibility(val ? View.VISIBLE : View.GONE);
    }

    public void isShowLinearLayout(LinearLayout linearLayout, boolean val) {
        linearLayout.setVisibility(val ? View.VISIBLE : View.GONE);
    }

    /** Opens url in the browser; a missing browser or a bad url is only logged. */
    public void directOpenBrowser(String url) {
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void directSendMail(String to, String cc, String subject, String body) {
        try {
            Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
            intent.putExtra(Intent.EXTRA_EMAIL, new String[]{to});
            if (cc != null && !cc.isEmpty()) intent.putExtra(Intent.EXTRA_CC, new String[]{cc});
            intent.putExtra(Intent.EXTRA_SUBJECT, subject);
            intent.putExtra(Intent.EXTRA_TEXT, body);
            startActivity(intent);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Shows the photo at url in a dialog titled title. type 1 is a person's photo, 2 an additional
     * photo: it picks the placeholder shown while there is no image.
     */
    public void showDialogImageFullGlobalCustom(String url, String title, int type) {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_image_general);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setCancelable(true);

        ImageButton btnClose = dialog.findViewById(R.id.img_btn_close);
        ImageView imgPhoto = dialog.findViewById(R.id.img_emp_photo);
        TextView tvTitle = dialog.findViewById(R.id.tv_title);
        btnClose.setOnClickListener(v -> dialog.dismiss());

        int placeholder = type == 2 ? R.drawable.avatar_additional_photo : R.drawable.avatar_general;
        if (url == null || url.isEmpty() || url.equals("-") || url.equals("no-image.png")) {
            imgPhoto.setImageResource(placeholder);
        } else {
            PicassoTrustAll.getInstance(this).load(url).placeholder(placeholder).into(imgPhoto);
        }
        tvTitle.setText(title);
        dialog.show();
    }
}
