/*
 * Shows a full-screen list of attendance types and reports the one the user taps. The caller
 * configures it through the setters before the view is built: an optional AttendanceType to
 * preselect, a mode that hides some rows, a request code and a callback. onCreateView inflates the
 * layout and calls initComponent, which binds the views, checks the radio that matches the current
 * type and wires each row. A row tap rewrites the shared attendanceType object, passes it to the
 * callback with the request code, and closes the dialog.
 */
package com.zalmedor.io.ui.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.fragment.app.DialogFragment;

import com.zalmedor.io.R;
import com.zalmedor.io.data.model.AttendanceType;
import com.zalmedor.io.util.Tools;

public class FragmentDialogAttendanceType extends DialogFragment {

    /**
     * Inflated layout from onCreateView; every findViewById in initComponent reads from it, so it
     * must be set before initComponent runs.
     */
    private View root_view;

    /**
     * Only one radio is meant to be checked at a time, and code enforces this: refreshRadioButton
     * unchecks all of them before a single one is checked.
     */
    private AppCompatRadioButton radio_come_in;
    private AppCompatRadioButton radio_come_out;
    private AppCompatRadioButton radio_meal_break;
    private AppCompatRadioButton radio_end_break;
    private AppCompatRadioButton radio_overtime_in;
    private AppCompatRadioButton radio_overtime_out;
    private AppCompatRadioButton radio_meeting_in;
    private AppCompatRadioButton radio_meeting_out;
    private AppCompatRadioButton radio_other;
    private AppCompatRadioButton radio_request_new_spot;
    private AppCompatRadioButton radio_visit_spot;
    /**
     * Clickable rows that carry the selection listeners; each row pairs with the radio of the same
     * suffix.
     */
    private LinearLayout lyt_come_in;
    private LinearLayout lyt_come_out;
    private LinearLayout lyt_meal_break;
    private LinearLayout lyt_end_break;
    private LinearLayout lyt_overtime_in;
    private LinearLayout lyt_overtime_out;
    private LinearLayout lyt_meeting_in;
    private LinearLayout lyt_meeting_out;
    private LinearLayout lyt_other;
    private LinearLayout lyt_request_new_spot;
    private LinearLayout lyt_visit_spot;

    /**
     * Either the caller's object from setAttendanceType or one created in initComponent. Row
     * clicks mutate it in place and pass this same instance to the callback, so a caller-supplied
     * object is itself changed.
     */
    private AttendanceType attendanceType = null;
    /**
     * Passed back unchanged in every callback so the caller can tell which request the result
     * answers; defaults to 0.
     */
    private int request_code = 0;
    /**
     * 1 hides both spot rows; 2 hides only the request-new-spot row and defaults to visit spot;
     * any other value hides nothing and defaults to come in.
     */
    private int mode = 1;

    /**
     * May stay null; sendDataResult then reports nothing, but the dialog still closes on a tap.
     */
    public FragmentDialogAttendanceType.CallbackResult callbackResult;

    private void dismissDialog() {
        this.dismiss();
    }

    /**
     * Runs once per view creation, so attendanceType and mode must be set before the dialog is
     * shown; callbackResult and request_code are read only at click time.
     */
    private void initComponent() {
        radio_come_in = root_view.findViewById(R.id.radio_come_in);
        radio_come_out = root_view.findViewById(R.id.radio_come_out);
        radio_meal_break = root_view.findViewById(R.id.radio_meal_break);
        radio_end_break = root_view.findViewById(R.id.radio_end_break);
        radio_overtime_in = root_view.findViewById(R.id.radio_overtime_in);
        radio_overtime_out = root_view.findViewById(R.id.radio_overtime_out);
        radio_meeting_in = root_view.findViewById(R.id.radio_meeting_in);
        radio_meeting_out = root_view.findViewById(R.id.radio_meeting_out);
        radio_other = root_view.findViewById(R.id.radio_other);
        radio_request_new_spot = root_view.findViewById(R.id.radio_request_new_spot);
        radio_visit_spot = root_view.findViewById(R.id.radio_visit_spot);

        lyt_come_in = root_view.findViewById(R.id.lyt_come_in);
        lyt_come_out = root_view.findViewById(R.id.lyt_come_out);
        lyt_meal_break = root_view.findViewById(R.id.lyt_meal_break);
        lyt_end_break = root_view.findViewById(R.id.lyt_end_break);
        lyt_overtime_in = root_view.findViewById(R.id.lyt_overtime_in);
        lyt_overtime_out = root_view.findViewById(R.id.lyt_overtime_out);
        lyt_meeting_in = root_view.findViewById(R.id.lyt_meeting_in);
        lyt_meeting_out = root_view.findViewById(R.id.lyt_meeting_out);
        lyt_other = root_view.findViewById(R.id.lyt_other);
        lyt_request_new_spot = root_view.findViewById(R.id.lyt_request_new_spot);
        lyt_visit_spot = root_view.findViewById(R.id.lyt_visit_spot);

        // Clears every radio first so only the preselected one ends up checked.
        refreshRadioButton();
        // Maps idx to a radio: 0 to 7 cover the in/out and break pairs, then 99, 100 and 101. An
        // idx outside these leaves every radio unchecked while the object is kept as is.
        if (attendanceType != null) {
            if (attendanceType.getIdx() == 0) {
                radio_come_in.setChecked(true);
            } else if (attendanceType.getIdx() == 1) {
                radio_come_out.setChecked(true);
            } else if (attendanceType.getIdx() == 2) {
                radio_meal_break.setChecked(true);
            } else if (attendanceType.getIdx() == 3) {
                radio_end_break.setChecked(true);
            } else if (attendanceType.getIdx() == 4) {
                radio_overtime_in.setChecked(true);
            } else if (attendanceType.getIdx() == 5) {
                radio_overtime_out.setChecked(true);
            } else if (attendanceType.getIdx() == 6) {
                radio_meeting_in.setChecked(true);
            } else if (attendanceType.getIdx() == 7) {
                radio_meeting_out.setChecked(true);
            } else if (attendanceType.getIdx() == 99) {
                radio_other.setChecked(true);
            } else if (attendanceType.getIdx() == 100) {
                radio_request_new_spot.setChecked(true);
            } else if (attendanceType.getIdx() == 101) {
                radio_visit_spot.setChecked(true);
            }
        } else {
            // With no type supplied, a default is built so the click listeners always have an
            // object to mutate. For example, mode 2 gives idx 101 with the log_type_101 string and
            // visit spot checked; mode 1 gives idx 0 with log_type_0.
            if (mode == 2) {
                attendanceType = new AttendanceType();
                attendanceType.setIdx(101);
                attendanceType.type = getString(R.string.log_type_101);
                radio_visit_spot.setChecked(true);
            } else {
                attendanceType = new AttendanceType();
                attendanceType.setIdx(0);
                attendanceType.type = getString(R.string.log_type_0);
                radio_come_in.setChecked(true);
            }
        }

        // Every row listener runs the same steps in order: clear radios, check its own, set idx
        // and type, send, dismiss. The object is updated before sendDataResult so the callback
        // receives the new values.
        lyt_come_in.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refreshRadioButton();
                radio_come_in.setChecked(true);
                attendanceType.setIdx(0);
                attendanceType.type = getString(R.string.log_type_0);
                sendDataResult(attendanceType);
                dismissDialog();
            }
        });

        lyt_come_out.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refreshRadioButton();
                radio_come_out.setChecked(true);
                attendanceType.setIdx(1);
                attendanceType.type = getString(R.string.log_type_1);
                sendDataResult(attendanceType);
                dismissDialog();
            }
        });

        lyt_meal_break.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refreshRadioButton();
                radio_meal_break.setChecked(true);
                attendanceType.setIdx(2);
                attendanceType.type = getString(R.string.log_type_2);
                sendDataResult(attendanceType);
                dismissDialog();
            }
        });

        lyt_end_break.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refreshRadioButton();
                radio_end_break.setChecked(true);
                attendanceType.setIdx(3);
                attendanceType.type = getString(R.string.log_type_3);
                sendDataResult(attendanceType);
                dismissDialog();
            }
        });

        lyt_overtime_in.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refreshRadioButton();
                radio_overtime_in.setChecked(true);
                attendanceType.setIdx(4);
                attendanceType.type = getString(R.string.log_type_4);
                sendDataResult(attendanceType);
                dismissDialog();
            }
        });

        lyt_overtime_out.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refreshRadioButton();
                radio_overtime_out.setChecked(true);
                attendanceType.setIdx(5);
                attendanceType.type = getString(R.string.log_type_5);
                sendDataResult(attendanceType);
                dismissDialog();
            }
        });

        lyt_meeting_in.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refreshRadioButton();
                radio_meeting_in.setChecked(true);
                attendanceType.setIdx(6);
                attendanceType.type = getString(R.string.log_type_6);
                sendDataResult(attendanceType);
                dismissDialog();
            }
        });

        lyt_meeting_out.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refreshRadioButton();
                radio_meeting_out.setChecked(true);
                attendanceType.setIdx(7);
                attendanceType.type = getString(R.string.log_type_7);
                sendDataResult(attendanceType);
                dismissDialog();
            }
        });

        lyt_other.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refreshRadioButton();
                radio_other.setChecked(true);
                attendanceType.setIdx(99);
                attendanceType.type = getString(R.string.log_type_99);
                sendDataResult(attendanceType);
                dismissDialog();
            }
        });

        lyt_request_new_spot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refreshRadioButton();
                radio_request_new_spot.setChecked(true);
                attendanceType.setIdx(100);
                attendanceType.type = getString(R.string.log_type_100);
                sendDataResult(attendanceType);
                dismissDialog();
            }
        });

        lyt_visit_spot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refreshRadioButton();
                radio_visit_spot.setChecked(true);
                attendanceType.setIdx(101);
                attendanceType.type = getString(R.string.log_type_101);
                sendDataResult(attendanceType);
                dismissDialog();
            }
        });

        // Closes without calling the callback, so the caller gets no result when the user backs
        // out.
        ImageView img_back = root_view.findViewById(R.id.img_back);
        img_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissDialog();
            }
        });

        // Visibility is applied after preselection; it only hides rows and does not change which
        // radio is checked.
        if (mode == 1) {
            lyt_request_new_spot.setVisibility(View.GONE);
            lyt_visit_spot.setVisibility(View.GONE);
        } else if (mode == 2) {
            lyt_request_new_spot.setVisibility(View.GONE);
        }

    }

    /**
     * Unchecks all eleven radios; called before any radio is set checked so at most one stays
     * checked.
     */
    private void refreshRadioButton() {
        radio_come_in.setChecked(false);
        radio_come_out.setChecked(false);
        radio_meal_break.setChecked(false);
        radio_end_break.setChecked(false);
        radio_overtime_in.setChecked(false);
        radio_overtime_out.setChecked(false);
        radio_meeting_in.setChecked(false);
        radio_meeting_out.setChecked(false);
        radio_other.setChecked(false);
        radio_request_new_spot.setChecked(false);
        radio_visit_spot.setChecked(false);
    }

    /**
     * Forwards the selection with the stored request code; does nothing when no callback is
     * registered.
     */
    private void sendDataResult(AttendanceType attendanceType) {
        if (callbackResult != null) {
            callbackResult.sendResult(request_code, attendanceType);
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The title feature has to be requested before the dialog gets its content, which is why
        // it is done here right after the base class builds the dialog.
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because DialogFragment adds the returned view to the dialog
        // itself.
        root_view = inflater.inflate(R.layout.fragment_dialog_attendance_type, container, false);
        // Sets the status bar color and light style for this fragment before its components are
        // set up.
        Tools.setSystemBarColorFragment(getActivity(), this, R.color.grey_soft);
        Tools.setSystemBarLightFragment(this);
        // Must follow inflation, since initComponent looks up every view inside root_view.
        initComponent();
        return root_view;
    }

    /**
     * Call before the dialog is shown; the stored reference is mutated by row clicks rather than
     * copied.
     */
    public void setAttendanceType(AttendanceType attendanceType) {
        this.attendanceType = attendanceType;
    }

    /**
     * Call before the dialog is shown; it decides which rows are hidden and which default is built
     * when no type is supplied.
     */
    public void setMode(int mode){
        this.mode = mode;
    }

    /**
     * The callback is read at click time, so it can be set any time before the user taps a row.
     */
    public void setOnCallbackResult(FragmentDialogAttendanceType.CallbackResult callbackResult) {
        this.callbackResult = callbackResult;
    }

    /**
     * The value is echoed unchanged as the first argument of sendResult.
     */
    public void setRequestCode(int request_code) {
        this.request_code = request_code;
    }

    /**
     * Receives the request code given to setRequestCode and the mutated attendanceType after a row
     * tap.
     */
    public interface CallbackResult {
        void sendResult(int request_code, AttendanceType attendanceType);
    }

    /**
     * DialogFragment applies this style when it builds the dialog, which makes the dialog fill the
     * screen.
     */
    @Override
    public int getTheme() {
        return R.style.AppTheme_FullScreenDialog;
    }
}
