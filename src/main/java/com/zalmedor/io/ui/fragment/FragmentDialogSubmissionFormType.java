package com.zalmedor.io.ui.fragment;

import com.zalmedor.io.R;
import com.zalmedor.io.data.model.SubmissionFormTypeData;

/**
 * Searchable list of submission form types. A tapped row is reported with request_code, and then
 * callbackDismiss is asked to close the dialog.
 */
public class FragmentDialogSubmissionFormType extends FragmentDialogPicker<SubmissionFormTypeData> {

    @Override
    protected String label(SubmissionFormTypeData obj) {
        return obj.getSubmissionFormName();
    }

    @Override
    protected int title() {
        return R.string.dialogs_choose_submission_form_type;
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
        void sendResult(int requestCode, SubmissionFormTypeData data);
    }
}
