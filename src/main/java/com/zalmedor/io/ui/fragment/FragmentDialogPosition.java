package com.zalmedor.io.ui.fragment;

import com.zalmedor.io.R;
import com.zalmedor.io.data.model.PositionData;

/**
 * Searchable list of job positions. A tapped row is reported with request_code, and then
 * callbackDismiss is asked to close the dialog.
 */
public class FragmentDialogPosition extends FragmentDialogPicker<PositionData> {

    @Override
    protected String label(PositionData obj) {
        return obj.getPositionName();
    }

    @Override
    protected int title() {
        return R.string.dialogs_choose_position;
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
        void sendResult(int requestCode, PositionData data);
    }
}
