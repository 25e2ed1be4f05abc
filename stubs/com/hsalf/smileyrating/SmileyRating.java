// Stand-in for SmileyRating (com.hsalf.smileyrating.SmileyRating): a row of five faces (a solid circle each,
// with its title under it) from TERRIBLE to GREAT; tapping one, or setRating, selects it, and
// getSelectedSmiley reports it (NONE until one is chosen).
package com.hsalf.smileyrating;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public class SmileyRating extends LinearLayout {

    public enum Type {
        NONE(-1), TERRIBLE(1), BAD(2), OKAY(3), GOOD(4), GREAT(5);

        private final int rating;

        Type(int rating) {
            this.rating = rating;
        }

        public int getRating() {
            return rating;
        }
    }

    private static final int[] COLORS = {0xFFE53935, 0xFFFB8C00, 0xFFFDD835, 0xFF7CB342, 0xFF43A047};

    private final TextView[] titles = new TextView[5];
    private final View[] faces = new View[5];
    private Type selected = Type.NONE;

    public SmileyRating(Context context) {
        this(context, null);
    }

    public SmileyRating(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        for (int i = 0; i < 5; i++) {
            LinearLayout item = new LinearLayout(context);
            item.setOrientation(VERTICAL);
            item.setGravity(Gravity.CENTER_HORIZONTAL);
            faces[i] = new View(context);
            titles[i] = new TextView(context);
            titles[i].setGravity(Gravity.CENTER);
            titles[i].setText(Type.values()[i + 1].name());
            item.addView(faces[i], new LayoutParams(96, 96));
            item.addView(titles[i]);
            int rating = i + 1;
            item.setOnClickListener(v -> setRating(rating, true));
            addView(item, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
        showSelection();
    }

    public void setTitle(Type type, String title) {
        if (type != Type.NONE) titles[type.getRating() - 1].setText(title);
    }

    public void setRating(int rating, boolean animate) {
        for (Type type : Type.values()) {
            if (type.getRating() == rating) selected = type;
        }
        showSelection();
    }

    public Type getSelectedSmiley() {
        return selected;
    }

    private void showSelection() {
        for (int i = 0; i < 5; i++) {
            boolean on = selected.getRating() == i + 1;
            GradientDrawable face = new GradientDrawable();
            face.setShape(GradientDrawable.OVAL);
            face.setColor(on ? COLORS[i] : 0xFFBDBDBD);
            faces[i].setBackground(face);
            titles[i].setAlpha(on ? 1f : 0.5f);
        }
    }
}
