package com.zalmedor.io.ui.fragment;

import com.zalmedor.io.R;
import com.zalmedor.io.data.model.WilayahData;

/**
 * Searchable list of provinces or cities (wilayah), by name. A tapped row is reported with
 * request_code, and then callbackDismiss is asked to close the dialog.
 */
public class FragmentDialogWilayah extends FragmentDialogPicker<WilayahData> {

    @Override
    protected String label(WilayahData obj) {
        return obj.getNama();
    }

    @Override
    protected int title() {
        return R.string.dialogs_choose_wilayah;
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
        void sendResult(int requestCode, WilayahData data);
    }
}
