package com.zalmedor.io.ui.fragment;

import com.zalmedor.io.R;
import com.zalmedor.io.data.model.OvertimeFormTypeData;

/**
 * Searchable list of overtime form types. A tapped row is reported with request_code, and then
 * callbackDismiss is asked to close the dialog.
 */
public class FragmentDialogOvertimeFormType extends FragmentDialogPicker<OvertimeFormTypeData> {

    @Override
    protected String label(OvertimeFormTypeData obj) {
        return obj.getOvertimeFormName();
    }

    @Override
    protected int title() {
        return R.string.dialogs_choose_overtime_form_type;
    }

    public void setOnCallbackDismiss(CallbackDismiss callbackDismiss) {
        this.callbackDismiss = callbackDismiss::dismiss;
    }

    public void setOnCallbackResult(CallbackResult callbackResult) {
        this.callbackResult = callbackResult::sendResult;
    }

    public interface CallbackDismiss {
        void dismiss();
    }

    public interface CallbackResult {
        void sendResult(int requestCode, OvertimeFormTypeData data);
    }
}
