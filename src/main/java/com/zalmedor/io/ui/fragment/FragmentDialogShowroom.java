package com.zalmedor.io.ui.fragment;

import com.zalmedor.io.R;
import com.zalmedor.io.data.model.ShowroomData;

/**
 * Searchable list of showrooms. A tapped row is reported with request_code, and then
 * callbackDismiss is asked to close the dialog.
 */
public class FragmentDialogShowroom extends FragmentDialogPicker<ShowroomData> {

    @Override
    protected String label(ShowroomData obj) {
        return obj.getName();
    }

    @Override
    protected int title() {
        return R.string.dialogs_choose_showroom;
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
        void sendResult(int requestCode, ShowroomData data);
    }
}
