/*
 * Launch screen that reads saved login flags and shows a pulsing logo, using the company logo when
 * a user session exists. It registers for notification broadcasts, stores a fresh Firebase
 * messaging token, and after three seconds routes to the next screen. A logged-in user goes to the
 * main screen, with any notification code and body extras and any deep-link URI forwarded.
 * Otherwise a desktop session goes to the desktop screen, a WR session goes to the WR main screen,
 * and anyone else goes to login. onDestroy cancels the timer that runs this delayed hand-off.
 */
package com.zalmedor.io.ui.splash;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.zalmedor.io.R;
import com.zalmedor.io.data.firebase.message.NotificationHandler;
import com.zalmedor.io.data.local.PreferencesHelper;
import com.zalmedor.io.data.model.DataUser;
import com.zalmedor.io.ui.desktop.DesktopMainActivity;
import com.zalmedor.io.ui.loginnew.LoginNewActivity;
import com.zalmedor.io.ui.main.MainActivityNew;
import com.zalmedor.io.ui.wr.WRMainActivity;
import com.zalmedor.io.util.PicassoTrustAll;
import com.zalmedor.io.util.Tools;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.gson.Gson;

import java.util.Timer;
import java.util.TimerTask;

public class SplashActivity extends AppCompatActivity {

    private static final String TAG = SplashActivity.class.getSimpleName();

    private PreferencesHelper mPreferencesHelper;
    private DataUser mDataUser;

    private boolean isLoggedIn;
    private boolean isLoggedInDesktop;
    private boolean isLoggedInWR;
    private TextView tvCurrentVersion;

    private Bundle mBundle;

    private Timer timer;

    /**
     * Static, so it outlives this activity and remembers which application context already holds
     * the receiver. A recreated splash screen then skips registering a second one.
     */
    private static Context sNotificationReceiverContext;

    private void activeFirebase(){
        Log.d(TAG, "activeFirebase");

        IntentFilter filter = new IntentFilter();
        filter.addAction("fingerspotio.NOTIFICATION");
        // Compared by reference, so the receiver is registered only once per application context
        // within the process.
        if (sNotificationReceiverContext != getApplicationContext()) {
            getApplicationContext().registerReceiver(new NotificationHandler(), filter);
            sNotificationReceiverContext = getApplicationContext();
        }

        // The token arrives asynchronously, and the callback writes it through mPreferencesHelper,
        // which initData has already created. On failure the stored token is left unchanged.
        FirebaseMessaging.getInstance().getToken()
                .addOnCompleteListener(new OnCompleteListener<String>() {
                    @Override
                    public void onComplete(@NonNull Task<String> task) {
                        if (!task.isSuccessful()) {
                            Log.w(TAG, "Fetching FCM registration token failed", task.getException());
                            return;
                        }

                        String token = task.getResult();

                        String msg = "Firebase Token received";
                        Log.d(TAG, msg);

                        mPreferencesHelper.setFcmToken(token);
                    }
                });
    }

    private void bindLogo(){
        final ImageView logoView = (ImageView) findViewById(R.id.splash);

        // mDataUser is parsed in initData only when this flag is true, so checking it here keeps
        // the company lookup off a null user.
        if(isLoggedIn == true)
        {
            String logoApp = mDataUser.getDataCompany().getLogoApp();
            Log.d(TAG, "logoApp => " + logoApp);

            // Null, empty, a dash and the no-image file name are all treated as no logo, which
            // leaves the image view as it was inflated.
            if(logoApp != null && !logoApp.isEmpty() && !logoApp.equals("-") && !logoApp.equals("no-image.png"))
            {
                try{
                    PicassoTrustAll.getInstance(SplashActivity.this)
                            .load(logoApp).into(logoView);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }

        }

        // Two 700 ms fades, 0.2 to 1.0 and back again, each start the other when they end. The
        // logo therefore pulses continuously, with one full cycle taking 1.4 seconds.
        final AlphaAnimation animation = new AlphaAnimation(0.2f, 1.0f);
        animation.setDuration(700);
        final AlphaAnimation animationReverse = new AlphaAnimation(1.0f, 0.2f);
        animationReverse.setDuration(700);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation endedAnimation) {
                logoView.startAnimation(animationReverse);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        animationReverse.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation endedAnimation) {
                logoView.startAnimation(animation);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        logoView.startAnimation(animation);
    }

    /**
     * Must run first in onCreate. It creates the preferences helper and sets the three login flags
     * and mDataUser, which bindLogo, activeFirebase and the routing task all read.
     */
    public void initData(){
        tvCurrentVersion = (TextView) findViewById(R.id.tv_current_version);
        tvCurrentVersion.setText("v" + "5.4.0");

        mPreferencesHelper = new PreferencesHelper(getApplicationContext());
        isLoggedIn = mPreferencesHelper.isLoggedIn();
        isLoggedInDesktop = mPreferencesHelper.isLoggedInDesktop();
        isLoggedInWR = mPreferencesHelper.isLoggedInWR();

        if(isLoggedIn == true)
        {
            mDataUser = new Gson().fromJson(mPreferencesHelper.getDataUser(), DataUser.class);
            // Records the splash time as the last activity, formatted with a year-month-day
            // hour:minute:second pattern.
            mPreferencesHelper.setLastActivity(Tools.getLocalDateTime().toString("yyyy-MM-dd HH:mm:ss"));
        }

        // Kept for the routing task, which forwards notification extras from it.
        mBundle = getIntent().getExtras();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        initData();
        bindLogo();
        activeFirebase();

        // Runs on the Timer's background thread once the delay expires, not on the main thread.
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                Intent intent;

                if(isLoggedIn == true)
                {
                    intent = new Intent(SplashActivity.this, MainActivityNew.class);

                    if(mBundle != null && mBundle.size() > 0)
                    {
                        String code = mBundle.getString("code");
                        String body = mBundle.getString("body");
                        Log.d(TAG, "bundle code => "+ code);
                        Log.d(TAG, "bundle body => "+ body);

                        // Both extras are forwarded together or not at all, so a bundle with only
                        // one of them passes neither.
                        if(code != null && body != null)
                        {
                            intent.putExtra("code", code);
                            intent.putExtra("body", body);
                        }
                    }

                    // deep-link (intent)
                    Uri data = getIntent().getData();
                    // Deep-link data is forwarded only on the logged-in path. The other
                    // destinations never receive it.
                    if (data == null) {
                        Log.d(TAG, "data is nul");
                    }else{
                        Log.d(TAG, "##########");
                        Log.d(TAG, data.toString());
                        Log.d(TAG, "##########");

                        intent.putExtra("url", data.toString());
                    }
                }
                else
                {
                    // The desktop flag is checked before WR, so the desktop screen wins when both
                    // are set.
                    if(isLoggedInDesktop)
                    {
                        intent = new Intent(SplashActivity.this, DesktopMainActivity.class);
                    }
                    else
                    {
                        if(isLoggedInWR)
                        {
                            intent = new Intent(SplashActivity.this, WRMainActivity.class);
                        }
                        else
                        {
                            intent = new Intent(SplashActivity.this, LoginNewActivity.class);
                        }
                    }
                }
                startActivity(intent);
                // Finishing removes the splash from the back stack, so pressing back from the
                // destination does not return here.
                finish();
            }
        };

        timer = new Timer();
        timer.schedule(task, 3000);

        Tools.changeStatusBarColor(this);
    }

    @Override
    protected void onDestroy() {
        // Cancelling drops the pending routing task if the screen is destroyed within the
        // three-second delay, so no destination opens afterwards.
        if (timer != null) {
            timer.cancel();
        }
        super.onDestroy();
    }

}
