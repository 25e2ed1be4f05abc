package com.zalmedor.io.ui.fragment;

import com.zalmedor.io.R;
import com.zalmedor.io.data.model.TargetEmployeeData;

/**
 * Searchable list of target employees, shown as name with PIN. A tapped row is reported with
 * request_code, and then callbackDismiss is asked to close the dialog.
 */
public class FragmentDialogTargetEmployee extends FragmentDialogPicker<TargetEmployeeData> {

    @Override
    protected String label(TargetEmployeeData obj) {
        return obj.getEmpNameWithPin();
    }

    @Override
    protected int title() {
        return R.string.dialogs_choose_target_employee;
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
        void sendResult(int requestCode, TargetEmployeeData data);
    }
}
