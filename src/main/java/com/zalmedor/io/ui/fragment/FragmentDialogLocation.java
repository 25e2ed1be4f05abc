package com.zalmedor.io.ui.fragment;

import com.zalmedor.io.R;
import com.zalmedor.io.data.model.LocationData;

/**
 * Searchable list of office locations. A tapped row is reported with request_code, and then
 * callbackDismiss is asked to close the dialog.
 */
public class FragmentDialogLocation extends FragmentDialogPicker<LocationData> {

    @Override
    protected String label(LocationData obj) {
        return obj.getLocationName();
    }

    @Override
    protected int title() {
        return R.string.dialogs_choose_location;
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
        void sendResult(int requestCode, LocationData data);
    }
}
