/*
 * Shows a single-date calendar dialog whose selectable window is built from the type, mode and
 * offset fields, then reports the tapped date to CallbackResult tagged with request_code. The
 * setters must be called before the view is created, because onCreateView runs initComponent once
 * and reads the fields only then. A tap first sends the result and then invokes CallbackDismiss.
 * The fragment never calls dismiss() on itself, so the host is expected to close it from that
 * callback.
 */
package com.zalmedor.io.ui.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import com.zalmedor.io.R;
import com.squareup.timessquare.CalendarPickerView;

import java.util.Calendar;
import java.util.Date;

public class FragmentDialogDate extends DialogFragment {

    /*
     * type    = 0) date, 1) year, 2) month
     * mode    = 0) before & after, 1) today & after, 2) before today
     * request = request_code
     * date    = Object Date (default : new Date())
     * selected = true) selected "date" | false) no selected "date"
     * last_year_minus
     * next_year_plus
     * last_month_minus
     * next_month_plus
     * last_date_minus
     * next_date_plus
     * title   = string title
     */

    public CallbackDismiss callbackDismiss;
    public CallbackResult callbackResult;

    private View root_view;

    /**
     * The date that gets preselected when selected_today is true. It defaults to the moment this
     * object is constructed, not the moment the dialog is shown.
     */
    private Date date = new Date();
    private int type = 0;
    private int mode = 0;
    private int request_code = 0;

    /**
     * Each offset is passed straight to Calendar.add, so a start in the past needs a negative
     * value: with type 1 and mode 0, setLastYearMinus(-2) moves the first selectable day two years
     * back.
     */
    private int last_year_minus   = 0;
    private int last_month_minus  = 0;
    private int last_date_minus   = 0;

    private int next_year_plus   = 0;
    private int next_month_plus  = 0;
    private int next_date_plus   = 0;

    /**
     * When false, the calendar opens with nothing preselected. When true, the preselected day is
     * the date field, which is not necessarily today.
     */
    private boolean selected_today = true;

    private String title = "Select Date";


    /**
     * Only notifies the host; if no callback is set, nothing happens and the dialog stays up.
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


        // Both bounds start at the current moment and are shifted below. type picks the unit (1
        // years, 2 months, anything else days), and mode picks which bound moves.
        Calendar lastCalendar  = Calendar.getInstance();
        Calendar nextYear  = Calendar.getInstance();

        if (type == 1){
            if (mode == 1){
                // Adding zero leaves the start at now, so mode 1 opens forward from today by the
                // plus offset.
                lastCalendar.add(Calendar.DATE, 0);
                nextYear.add(Calendar.YEAR, next_year_plus);
            } else if (mode == 2){
                // Mode 2 moves only the start back and puts the end one day past now, so today
                // stays in range; the plus offset is ignored.
                lastCalendar.add(Calendar.YEAR, last_year_minus);
                nextYear.add(Calendar.DATE, 1);
            }else{
                // Any mode other than 1 or 2, including 0, applies both the minus and plus offsets
                // of the chosen unit.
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
        // Preselects date inside the window just computed; the else branch opens the same window
        // with no selection.
        if (selected_today)
            calendarView.init(lastCalendar.getTime(), nextYear.getTime()).withSelectedDate(date);
        else
            calendarView.init(lastCalendar.getTime(), nextYear.getTime());

        calendarView.setOnDateSelectedListener(new CalendarPickerView.OnDateSelectedListener() {
            @Override
            public void onDateSelected(Date date) {
                // The result goes out before the dismiss callback, so a host that closes the
                // dialog in dismiss already holds the date.
                sendDataResult(date);
                dismissDialog();
            }
            @Override
            public void onDateUnselected(Date date) {
            }
        });
    }

    private void sendDataResult(Date date){
        if (callbackResult != null)
            callbackResult.sendResult(request_code, date);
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


    public void setSelectedToday(boolean selected_today) {
        this.selected_today = selected_today;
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
        void sendResult(int requestCode, Date date);
    }

}
