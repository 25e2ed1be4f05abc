/*
 * Binds a list of ReportAttendanceDetailPeriod records to a RecyclerView, one row per record. Each
 * row shows a label and a value on the background and text colours stored in that record.
 * onCreateViewHolder inflates the row layout into an OriginalViewHolder, and onBindViewHolder
 * fills it from the list entry at that position. A tap on the row goes to the listener set through
 * setOnItemClickListener, together with the record and its position.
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
import com.zalmedor.io.data.model.ReportAttendanceDetailPeriod;

import java.util.ArrayList;
import java.util.List;

public class ReportAttendanceDetailPeriodAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Callback for row taps; it receives the tapped view, the record at that position and the
     * position itself.
     */
    public interface OnItemClickListener {
        void onItemClick(View view, ReportAttendanceDetailPeriod obj, int position);
    }
    private OnItemClickListener mOnItemClickListener;
    public interface OnLoadMoreListener {
        void onLoadMore(int currentPage);
    }
    private OnLoadMoreListener onLoadMoreListener;

    private List<ReportAttendanceDetailPeriod> items = new ArrayList<>();
    private Context ctx;

    public class OriginalViewHolder extends RecyclerView.ViewHolder {
        public LinearLayout lyt_main;
        public View lyt_parent;
        public TextView tvLabel;
        public TextView tvValue;
        public OriginalViewHolder(View v) {
            super(v);
            lyt_parent = (View) v.findViewById(R.id.lyt_parent);
            lyt_main = (LinearLayout) v.findViewById(R.id.lyt_main);
            tvLabel = (TextView) v.findViewById(R.id.tv_label);
            tvValue = (TextView) v.findViewById(R.id.tv_value);
        }
    }

    public ReportAttendanceDetailPeriodAdapter(Context context, List<ReportAttendanceDetailPeriod> items) {
        // The caller's list is kept by reference, not copied, so the row count and contents follow
        // whatever that list holds when RecyclerView next asks.
        this.items = items;
        ctx = context;
    }


    @Override
    public int getItemCount() {
        return this.items.size();
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        // Only OriginalViewHolder rows are filled; any other holder is left untouched, though
        // onCreateViewHolder creates no other kind.
        if (holder instanceof OriginalViewHolder) {
            final OriginalViewHolder itemHolder = (OriginalViewHolder) holder;

            final ReportAttendanceDetailPeriod data = (ReportAttendanceDetailPeriod) items.get(position);
            String label = data.getLabel();
            String value = data.getValue();
            // Both colour strings must be in a form Color.parseColor accepts, such as #RRGGBB or
            // #AARRGGBB; anything else makes it throw before the row is filled.
            int bg_color = Color.parseColor(data.getBgColor());
            int text_color = Color.parseColor(data.getTextColor());

            // set data
            itemHolder.lyt_main.setBackgroundColor(bg_color);
            itemHolder.tvLabel.setText(label);
            itemHolder.tvLabel.setTextColor(text_color);
            itemHolder.tvValue.setText(value);
            itemHolder.tvValue.setTextColor(text_color);

            // A new listener is attached on every bind, replacing the one left from the holder's
            // previous row; while no listener is set, taps do nothing.
            itemHolder.lyt_parent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mOnItemClickListener != null) {
                        mOnItemClickListener.onItemClick(view, (ReportAttendanceDetailPeriod) items.get(position), position);
                    }
                }
            });
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_report_attendance_detail_period, parent, false);
        return new OriginalViewHolder(v);
    }

    public void setOnItemClickListener(final OnItemClickListener mItemClickListener) {
        this.mOnItemClickListener = mItemClickListener;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
        this.onLoadMoreListener = onLoadMoreListener;
    }

}
