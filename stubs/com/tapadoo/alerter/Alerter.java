// Stand-in for Alerter (com.tapadoo.alerter.Alerter): a banner at the top of the activity with the icon, title
// and text on the given background colour; it goes away when tapped or after three seconds, and a new one
// replaces the one shown.
package com.tapadoo.alerter;

import android.app.Activity;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class Alerter {

    private static final long DURATION_MS = 3000;
    private static final Object ALERT_TAG = Alerter.class;

    private final Activity activity;
    private final LinearLayout alert;
    private final ImageView icon;
    private final TextView title;
    private final TextView text;

    private Alerter(Activity activity) {
        this.activity = activity;
        alert = new LinearLayout(activity);
        alert.setTag(ALERT_TAG);
        alert.setGravity(Gravity.CENTER_VERTICAL);
        alert.setPadding(32, 96, 32, 32);
        alert.setClickable(true);
        icon = new ImageView(activity);
        LinearLayout texts = new LinearLayout(activity);
        texts.setOrientation(LinearLayout.VERTICAL);
        texts.setPadding(32, 0, 0, 0);
        title = new TextView(activity);
        title.setTypeface(Typeface.DEFAULT_BOLD);
        title.setTextColor(0xFFFFFFFF);
        text = new TextView(activity);
        text.setTextColor(0xFFFFFFFF);
        texts.addView(title);
        texts.addView(text);
        alert.addView(icon, new LinearLayout.LayoutParams(72, 72));
        alert.addView(texts);
        alert.setOnClickListener(v -> hide(alert));
    }

    public static Alerter create(Activity activity) {
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        View shown = decor.findViewWithTag(ALERT_TAG);
        if (shown != null) hide(shown);
        return new Alerter(activity);
    }

    public Alerter setTitle(int titleId) {
        title.setText(titleId);
        return this;
    }

    public Alerter setText(CharSequence message) {
        text.setText(message);
        return this;
    }

    public Alerter setIcon(int iconId) {
        icon.setImageResource(iconId);
        return this;
    }

    public Alerter setBackgroundColorRes(int colorResId) {
        alert.setBackgroundColor(activity.getResources().getColor(colorResId));
        return this;
    }

    public View show() {
        ((ViewGroup) activity.getWindow().getDecorView()).addView(alert, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP));
        alert.postDelayed(() -> hide(alert), DURATION_MS);
        return alert;
    }

    private static void hide(View alert) {
        if (alert.getParent() != null) ((ViewGroup) alert.getParent()).removeView(alert);
    }
}
