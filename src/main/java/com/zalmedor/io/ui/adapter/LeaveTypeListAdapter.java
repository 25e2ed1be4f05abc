package com.zalmedor.io.ui.adapter;

import android.content.Context;
import android.view.View;

import com.zalmedor.io.data.model.LeaveTypeData;

import java.util.List;

/**
 * Searchable rows of leave type names for FragmentDialogLeaveType.
 */
public class LeaveTypeListAdapter extends PickListAdapter<LeaveTypeData> {

    public LeaveTypeListAdapter(Context context, List<LeaveTypeData> items) {
        super(context, items, LeaveTypeData::getLeaveName);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        setOnClick(listener::onItemClick);
    }

    public interface OnItemClickListener {
        void onItemClick(View view, LeaveTypeData obj, int position);
    }
}
