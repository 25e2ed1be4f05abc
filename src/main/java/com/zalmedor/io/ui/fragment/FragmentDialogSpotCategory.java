package com.zalmedor.io.ui.fragment;

import com.zalmedor.io.R;
import com.zalmedor.io.data.model.SpotCategoryData;

/**
 * Searchable list of spot categories. A tapped row is reported with request_code, and then
 * callbackDismiss is asked to close the dialog.
 */
public class FragmentDialogSpotCategory extends FragmentDialogPicker<SpotCategoryData> {

    @Override
    protected String label(SpotCategoryData obj) {
        return obj.getLocationCategoryName();
    }

    @Override
    protected int title() {
        return R.string.dialogs_choose_spot_category;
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
        void sendResult(int requestCode, SpotCategoryData data);
    }
}
