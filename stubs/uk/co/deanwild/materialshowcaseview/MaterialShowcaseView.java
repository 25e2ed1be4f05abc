// Stand-in for MaterialShowcaseView (uk.co.deanwild.materialshowcaseview.MaterialShowcaseView): a dimmed overlay
// over the activity that outlines its target (circle, or rectangle), shows the content text and a dismiss
// ("got it") and an optional skip button.
package uk.co.deanwild.materialshowcaseview;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

public class MaterialShowcaseView extends FrameLayout {

    private final Activity activity;
    private final Paint outline = new Paint(Paint.ANTI_ALIAS_FLAG);
    private View target;
    private boolean rectangle;
    private final TextView content;
    private final Button dismiss;
    private final Button skip;
    private Runnable onDismissed;
    private Runnable onSkipped;

    MaterialShowcaseView(Activity activity) {
        super(activity);
        this.activity = activity;
        setWillNotDraw(false);
        setClickable(true);
        setBackgroundColor(0xB3000000);
        outline.setStyle(Paint.Style.STROKE);
        outline.setStrokeWidth(6f);
        outline.setColor(Color.WHITE);
        LinearLayout box = new LinearLayout(activity);
        box.setOrientation(LinearLayout.VERTICAL);
        box.setPadding(48, 48, 48, 48);
        content = new TextView(activity);
        content.setTextColor(Color.WHITE);
        dismiss = new Button(activity);
        dismiss.setOnClickListener(v -> hide(onDismissed));
        skip = new Button(activity);
        skip.setVisibility(GONE);
        skip.setOnClickListener(v -> hide(onSkipped));
        box.addView(content);
        box.addView(dismiss);
        box.addView(skip);
        addView(box, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.CENTER));
    }

    void show(Runnable onDismissed, Runnable onSkipped) {
        this.onDismissed = onDismissed;
        this.onSkipped = onSkipped;
        ((ViewGroup) activity.getWindow().getDecorView()).addView(this,
                new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    private void hide(Runnable then) {
        if (getParent() != null) ((ViewGroup) getParent()).removeView(this);
        if (then != null) then.run();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (target == null || !target.isShown()) return;
        Rect r = new Rect();
        target.getGlobalVisibleRect(r);
        int[] self = new int[2];
        getLocationInWindow(self);
        r.offset(-self[0], -self[1]);
        if (rectangle) {
            canvas.drawRect(r, outline);
        } else {
            canvas.drawCircle(r.exactCenterX(), r.exactCenterY(), Math.max(r.width(), r.height()) / 2f, outline);
        }
    }

    public static class Builder {
        private final MaterialShowcaseView view;

        public Builder(Activity activity) {
            view = new MaterialShowcaseView(activity);
        }

        public Builder setTarget(View target) {
            view.target = target;
            return this;
        }

        public Builder setContentText(CharSequence text) {
            view.content.setText(text);
            return this;
        }

        public Builder setSkipText(CharSequence text) {
            view.skip.setText(text);
            view.skip.setVisibility(VISIBLE);
            return this;
        }

        public Builder setDismissText(CharSequence text) {
            view.dismiss.setText(text);
            return this;
        }

        public Builder withRectangleShape() {
            view.rectangle = true;
            return this;
        }

        public MaterialShowcaseView build() {
            return view;
        }
    }
}
