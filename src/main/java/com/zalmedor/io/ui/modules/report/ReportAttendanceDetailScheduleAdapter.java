/*
 * Binds a list of ScheduleFlexibleAndNonShiftDataItem records to a RecyclerView as single-value
 * rows, each coloured with the background and text colour stored in its record. The text for each
 * row is picked from the record's two language variants, according to the app language read once
 * when the adapter is built. Row creation, binding and forwarding taps to the listener from
 * setOnItemClickListener follow the usual RecyclerView adapter flow.
 */
package com.zalmedor.io.ui.modules.report;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zalmedor.io.R;
import com.zalmedor.io.data.model.ScheduleFlexibleAndNonShiftDataItem;
import com.zalmedor.io.util.Tools;

import java.util.ArrayList;
import java.util.List;

public class ReportAttendanceDetailScheduleAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public interface OnItemClickListener {
        void onItemClick(View view, ScheduleFlexibleAndNonShiftDataItem obj, int position);
    }
    private OnItemClickListener mOnItemClickListener;
    public interface OnLoadMoreListener {
        void onLoadMore(int currentPage);
    }
    private OnLoadMoreListener onLoadMoreListener;

    private List<ScheduleFlexibleAndNonShiftDataItem> items = new ArrayList<>();
    /**
     * Read once at construction, so a later language change shows only in adapters created after
     * it.
     */
    String language = Tools.getLanguage();
    private Context ctx;

    public class OriginalViewHolder extends RecyclerView.ViewHolder {
        public LinearLayout lyt_main;
        public View lyt_parent;
        public TextView tvValue;
        public OriginalViewHolder(View v) {
            super(v);
            lyt_parent = (View) v.findViewById(R.id.lyt_parent);
            lyt_main = (LinearLayout) v.findViewById(R.id.lyt_main);
            tvValue = (TextView) v.findViewById(R.id.tv_value);
        }
    }

    /**
     * Stores the caller's list itself, without copying it; a null list would make getItemCount
     * throw.
     */
    public ReportAttendanceDetailScheduleAdapter(Context context, List<ScheduleFlexibleAndNonShiftDataItem> items) {
        this.items = items;
        ctx = context;
    }


    @Override
    public int getItemCount() {
        return this.items.size();
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof OriginalViewHolder) {
            final OriginalViewHolder itemHolder = (OriginalViewHolder) holder;

            final ScheduleFlexibleAndNonShiftDataItem data = (ScheduleFlexibleAndNonShiftDataItem) items.get(position);
            String valueEn = data.getValueEn();
            // Colour strings must parse with Color.parseColor (for example #RRGGBB); otherwise it
            // throws and this row is not filled.
            int bg_color = Color.parseColor(data.getBgColor());
            int text_color = Color.parseColor(data.getTextColor());
            // Language code "in" shows getValueId; any other code, including unknown ones, falls
            // back to the English value.
            String value = (language.equals("in")) ? data.getValueId() : valueEn;

            // set data
            itemHolder.lyt_main.setBackgroundColor(bg_color);
            itemHolder.tvValue.setText(value);
            itemHolder.tvValue.setTextColor(text_color);

            // The listener is replaced on each bind so a recycled holder reports the record it now
            // shows; the null check makes taps do nothing until a listener is set.
            itemHolder.lyt_parent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mOnItemClickListener != null) {
                        mOnItemClickListener.onItemClick(view, (ScheduleFlexibleAndNonShiftDataItem) items.get(position), position);
                    }
                }
            });
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_report_attendance_detail_schedule, parent, false);
        return new OriginalViewHolder(v);
    }

    public void setOnItemClickListener(final OnItemClickListener mItemClickListener) {
        this.mOnItemClickListener = mItemClickListener;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
        this.onLoadMoreListener = onLoadMoreListener;
    }

}
