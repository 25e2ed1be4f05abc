/*
 * Shows a calendar in range-selection mode, using the same type, mode and offset window as the
 * single-date dialog, and reports the chosen span to CallbackResult as the list of selected dates
 * with request_code. The listener fires on every tap. The list is sent and CallbackDismiss invoked
 * only once the picker holds more than one date. An optional max_limit caps the span's size and
 * shows a warning instead of finishing. Window settings are read once in onCreateView, so their
 * setters must run before the view is built.
 */
package com.zalmedor.io.ui.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import com.zalmedor.io.R;
import com.zalmedor.io.util.AlerterHelper;
import com.squareup.timessquare.CalendarPickerView;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class FragmentDialogDateRange extends DialogFragment {

    /*
     * type    = 0) date, 1) year, 2) month
     * mode    = 0) before & after, 1) today & after, 2) before today
     * request = request_code
     * date    = Object Date (default : new Date())
     * last_year_minus
     * next_year_plus
     * last_month_minus
     * next_month_plus
     * last_date_minus
     * next_date_plus
     * title   = string title
     */

    private static final String TAG = FragmentDialogDateRange.class.getSimpleName();

    public CallbackDismiss callbackDismiss;
    public CallbackResult callbackResult;

    private View root_view;

    private Date date = new Date();
    private int type = 0;
    private int mode = 0;
    private int request_code = 0;

    private int last_year_minus   = 0;
    private int last_month_minus  = 0;
    private int last_date_minus   = 0;

    private int next_year_plus   = 0;
    private int next_month_plus  = 0;
    private int next_date_plus   = 0;

    private boolean selected_today = true;

    /**
     * Largest number of selected dates accepted in one range. A value of 0 or less disables the
     * cap.
     */
    private int max_limit = 0;

    private String title = "Select Date";


    /**
     * Only notifies the host; closing the dialog is left to the CallbackDismiss implementation.
     */
    private void dismissDialog(){
        if (callbackDismiss != null)
            callbackDismiss.dismiss();
    }

    private void initComponent(){

        ((TextView) root_view.findViewById(R.id.tv_title)).setText(title);

        ((ImageView) root_view.findViewById(R.id.img_close)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissDialog();
            }
        });


        // Both bounds start at now. type chooses years (1), months (2) or days (anything else),
        // and mode chooses whether the start, the end or both move.
        Calendar lastCalendar  = Calendar.getInstance();
        Calendar nextYear  = Calendar.getInstance();

        if (type == 1){
            if (mode == 1){
                // Mode 1 keeps the start at now and extends the end forward by the plus offset.
                lastCalendar.add(Calendar.DATE, 0);
                nextYear.add(Calendar.YEAR, next_year_plus);
            } else if (mode == 2){
                // Mode 2 moves the start back by the minus offset, which must be negative to go
                // back, and sets the end one day past now.
                lastCalendar.add(Calendar.YEAR, last_year_minus);
                nextYear.add(Calendar.DATE, 1);
            }else{
                lastCalendar.add(Calendar.YEAR, last_year_minus);
                nextYear.add(Calendar.YEAR, next_year_plus);
            }
        } else if (type == 2){
            if (mode == 1){
                lastCalendar.add(Calendar.DATE, 0);
                nextYear.add(Calendar.MONTH, next_month_plus);
            } else if (mode == 2){
                lastCalendar.add(Calendar.MONTH, last_month_minus);
                nextYear.add(Calendar.DATE, 1);
            }else{
                // Example: with type 2 and mode 0, setLastMonthMinus(-3) plus setNextMonthPlus(1)
                // gives a window from three months ago to one month ahead.
                lastCalendar.add(Calendar.MONTH, last_month_minus);
                nextYear.add(Calendar.MONTH, next_month_plus);
            }
        } else {
            if (mode == 1){
                lastCalendar.add(Calendar.DATE, 0);
                nextYear.add(Calendar.DATE, next_date_plus);
            } else if (mode == 2){
                lastCalendar.add(Calendar.DATE, last_date_minus);
                nextYear.add(Calendar.DATE, 1);
            }else{
                lastCalendar.add(Calendar.DATE, last_date_minus);
                nextYear.add(Calendar.DATE, next_date_plus);
            }
        }

        final CalendarPickerView calendarView = (CalendarPickerView) root_view.findViewById(R.id.calendar_view);
        Date now = new Date();
        // RANGE mode lets the user tap a start and then an end within the window above; no date is
        // preselected here.
        calendarView.init(lastCalendar.getTime(), nextYear.getTime()).inMode(CalendarPickerView.SelectionMode.RANGE);

        calendarView.setOnDateSelectedListener(new CalendarPickerView.OnDateSelectedListener() {
            @Override
            public void onDateSelected(Date date) {
                // In range mode the list holds each day of the span, so a start and an end six
                // days later give 7 entries.
                List<Date> selectedDates = calendarView.getSelectedDates();
                int selectedDatesSize = selectedDates.size();

                Log.d(TAG, "max_limit => " + max_limit);
                Log.d(TAG, "selectedDatesSize => " + selectedDatesSize);
                // With a cap set, a span within the limit finishes once it has at least two dates.
                // A longer one, such as 10 dates against max_limit 7, only shows the warning and
                // leaves the dialog open for another pick.
                if (max_limit > 0) {
                    if (selectedDatesSize <= max_limit) {
                        // The first tap yields one date, so nothing is sent until the end of the
                        // range is chosen.
                        if (selectedDatesSize > 1) {
                            sendDataResult(selectedDates);
                            dismissDialog();
                        }
                    } else {
                        // The limit is formatted into the string resource so the warning shows the
                        // allowed count.
                        String msg = getString(R.string.validation_date_range_max_limit, max_limit);
                        AlerterHelper.showWarning(getContext(), msg);
                    }
                } else {
                    // Without a cap, any span of two or more dates sends the result and triggers
                    // the dismiss callback.
                    if (selectedDatesSize > 1) {
                        sendDataResult(selectedDates);
                        dismissDialog();
                    }
                }
            }
            @Override
            public void onDateUnselected(Date date) {
            }
        });
    }

    /**
     * Hands the picker's list to the host as it is; no copy is made in this method.
     */
    private void sendDataResult(List<Date> dates){
        if (callbackResult != null)
            callbackResult.sendResult(request_code, dates);
    }



    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflates the same layout as the single-date dialog, so it must contain tv_title,
        // img_close and calendar_view.
        root_view = inflater.inflate(R.layout.fragment_dialog_date, container, false);

        initComponent();

        return root_view;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public void setLastDateMinus(int last_date_minus) {
        this.last_date_minus = last_date_minus;
    }

    public void setLastMonthMinus(int last_month_minus) {
        this.last_month_minus = last_month_minus;
    }

    public void setLastYearMinus(int last_year_minus) {
        this.last_year_minus = last_year_minus;
    }

    /**
     * Unlike the window fields, this value is read on each tap, so a change made after the view is
     * built still takes effect.
     */
    public void setMaxLimit(int max_limit) {
        this.max_limit = max_limit;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setNextDatePlus(int next_date_plus) {
        this.next_date_plus = next_date_plus;
    }

    public void setNextMonthPlus(int next_month_plus) {
        this.next_month_plus = next_month_plus;
    }

    public void setNextYearPlus(int next_year_plus) {
        this.next_year_plus = next_year_plus;
    }

    public void setOnCallbackDismiss(CallbackDismiss callbackDismiss) {
        this.callbackDismiss = callbackDismiss;
    }

    public void setOnCallbackResult(CallbackResult callbackResult) {
        this.callbackResult = callbackResult;
    }

    public void setRequestCode(int request_code) {
        this.request_code = request_code;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setType(int type) {
        this.type = type;
    }




    public interface CallbackDismiss {
        void dismiss();
    }

    public interface CallbackResult {
        void sendResult(int requestCode, List<Date> dates);
    }

}
