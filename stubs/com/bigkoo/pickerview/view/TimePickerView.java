// Stand-in for Android-PickerView's time picker (com.bigkoo.pickerview.view.TimePickerView): a small dialog with
// one NumberPicker per wheel the builder's type asks for (year, month, day, hours, minutes, seconds), starting at
// now; the submit button reports the chosen date, the cancel button closes it.
package com.bigkoo.pickerview.view;

import android.app.Dialog;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.bigkoo.pickerview.builder.TimePickerBuilder;

import java.util.Calendar;
import java.util.Locale;

public class TimePickerView {

    private static final int[] FIELDS = {Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH,
            Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND};
    private static final int[][] RANGES = {{1900, 2100}, {1, 12}, {1, 31}, {0, 23}, {0, 59}, {0, 59}};

    private final Dialog dialog;
    private final LinearLayout container;
    private final Calendar calendar = Calendar.getInstance();
    private final NumberPicker[] pickers = new NumberPicker[FIELDS.length];

    public TimePickerView(TimePickerBuilder builder) {
        dialog = new Dialog(builder.context);
        FrameLayout root = new FrameLayout(builder.context);
        container = new LinearLayout(builder.context);
        container.setOrientation(LinearLayout.VERTICAL);
        container.setBackgroundColor(Color.WHITE);

        LinearLayout bar = new LinearLayout(builder.context);
        Button cancel = new Button(builder.context);
        cancel.setText(builder.cancelText);
        cancel.setTextColor(builder.cancelColor);
        cancel.setOnClickListener(v -> {
            if (builder.cancelListener != null) builder.cancelListener.onClick(v);
            dialog.dismiss();
        });
        Button submit = new Button(builder.context);
        submit.setText(builder.submitText);
        submit.setTextColor(builder.submitColor);
        submit.setOnClickListener(v -> {
            dialog.dismiss();
            builder.timeSelectListener.onTimeSelect(calendar.getTime(), v);
        });
        bar.addView(cancel, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        bar.addView(submit, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        container.addView(bar);

        LinearLayout wheels = new LinearLayout(builder.context);
        wheels.setGravity(Gravity.CENTER);
        for (int i = 0; i < FIELDS.length; i++) {
            if (builder.type.length <= i || !builder.type[i]) continue;
            int index = i;
            NumberPicker picker = new NumberPicker(builder.context);
            picker.setMinValue(RANGES[i][0]);
            picker.setMaxValue(RANGES[i][1]);
            picker.setValue(calendar.get(FIELDS[i]) + (FIELDS[i] == Calendar.MONTH ? 1 : 0));
            if (i >= 3) picker.setFormatter(v -> String.format(Locale.US, "%02d", v));
            picker.setOnValueChangedListener((p, oldValue, newValue) -> {
                calendar.set(FIELDS[index], newValue - (FIELDS[index] == Calendar.MONTH ? 1 : 0));
                if (pickers[2] != null) {
                    pickers[2].setMaxValue(calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
                    pickers[2].setValue(calendar.get(Calendar.DAY_OF_MONTH));
                }
                if (builder.timeSelectChangeListener != null) {
                    builder.timeSelectChangeListener.onTimeSelectChanged(calendar.getTime());
                }
            });
            pickers[i] = picker;
            wheels.addView(picker);
            TextView label = new TextView(builder.context);
            label.setText(builder.labels[i]);
            wheels.addView(label);
        }
        if (pickers[2] != null) pickers[2].setMaxValue(calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
        container.addView(wheels);

        root.addView(container, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        dialog.setContentView(root);
    }

    public Dialog getDialog() {
        return dialog;
    }

    public ViewGroup getDialogContainerLayout() {
        return container;
    }

    public void show() {
        dialog.show();
    }
}
