// Stand-in for Android-PickerView's listener (com.bigkoo.pickerview.listener): the confirmed date.
package com.bigkoo.pickerview.listener;

import android.view.View;

import java.util.Date;

public interface OnTimeSelectListener {
    void onTimeSelect(Date date, View v);
}
