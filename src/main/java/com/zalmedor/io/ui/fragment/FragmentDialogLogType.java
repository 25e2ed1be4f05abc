package com.zalmedor.io.ui.fragment;

import com.zalmedor.io.R;
import com.zalmedor.io.data.model.LogTypeData;
import com.zalmedor.io.util.Tools;

/**
 * Searchable list of log types, named in the app language (Indonesian for "in", else English). A
 * tapped row is reported with request_code, and then callbackDismiss is asked to close the dialog.
 */
public class FragmentDialogLogType extends FragmentDialogPicker<LogTypeData> {

    @Override
    protected String label(LogTypeData obj) {
        return Tools.getLanguage().equals("in") ? obj.getLogTypeNameId() : obj.getLogTypeNameEn();
    }

    @Override
    protected int title() {
        return R.string.choose_log_type;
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
        void sendResult(int requestCode, LogTypeData data);
    }
}
