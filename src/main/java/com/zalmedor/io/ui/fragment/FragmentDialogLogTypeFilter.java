package com.zalmedor.io.ui.fragment;

import android.view.View;

import com.zalmedor.io.R;
import com.zalmedor.io.data.model.LogTypeFilterData;
import com.zalmedor.io.util.Tools;

import java.util.ArrayList;
import java.util.List;

/**
 * Searchable multi-select list of log types. A tap ticks or unticks the row on the item itself
 * (setChecked), so the caller's list keeps the ticks for the next opening; the done button reports
 * every ticked item of the whole list with request_code, and then callbackDismiss is asked to
 * close the dialog.
 */
public class FragmentDialogLogTypeFilter extends FragmentDialogPicker<LogTypeFilterData> {

    private CallbackResult callbackResultList;

    @Override
    protected String label(LogTypeFilterData obj) {
        return Tools.getLanguage().equals("in") ? obj.getLogTypeNameId() : obj.getLogTypeNameEn();
    }

    @Override
    protected int title() {
        return R.string.choose_log_type;
    }

    @Override
    protected void onPick(View view, LogTypeFilterData obj, int position) {
        obj.setChecked(!obj.isChecked());
        adapter.notifyItemChanged(position);
    }

    @Override
    protected void initExtra() {
        adapter.setChecked(LogTypeFilterData::isChecked);
        View btnDone = root_view.findViewById(R.id.btn_done);
        btnDone.setVisibility(View.VISIBLE);
        btnDone.setOnClickListener(v -> {
            List<LogTypeFilterData> checked = new ArrayList<>();
            for (LogTypeFilterData obj : mData)
                if (obj.isChecked())
                    checked.add(obj);
            if (callbackResultList != null)
                callbackResultList.sendResult(request_code, checked);
            dismissDialog();
        });
    }

    public void setOnCallbackDismiss(CallbackDismiss callbackDismiss) {
        this.callbackDismiss = callbackDismiss::dismiss;
    }

    public void setOnCallbackResult(CallbackResult callbackResult) {
        this.callbackResultList = callbackResult;
    }

    public interface CallbackDismiss {
        void dismiss();
    }

    public interface CallbackResult {
        void sendResult(int requestCode, List<LogTypeFilterData> data);
    }
}
