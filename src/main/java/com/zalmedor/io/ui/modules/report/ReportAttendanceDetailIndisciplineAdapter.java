/*
 * Binds a list of attendance indiscipline entries into report rows, one layout per entry, showing
 * a formatted date, a label looked up as a string resource by name, and a permit status. Rows with
 * permit "Y" get the yes text in the primary color, and all other rows get the no text in the
 * accent color. Tapping a row forwards the entry and its position to the registered click
 * listener, if any. The adapter keeps the list reference it was given, so the caller changes the
 * data through that list and then notifies the adapter.
 */
package com.zalmedor.io.ui.modules.report;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zalmedor.io.R;
import com.zalmedor.io.data.model.ReportAttendanceDetailIndiscipline;
import com.zalmedor.io.util.Tools;

import java.util.ArrayList;
import java.util.List;

public class ReportAttendanceDetailIndisciplineAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<ReportAttendanceDetailIndiscipline> items = new ArrayList<>();

    private Context ctx;
    private OnItemClickListener mOnItemClickListener;
    private OnLoadMoreListener onLoadMoreListener;

    public interface OnItemClickListener {
        void onItemClick(View view, ReportAttendanceDetailIndiscipline obj, int position);
    }

    public interface OnLoadMoreListener {
        void onLoadMore(int current_page);
    }

    /**
     * The given list replaces the default empty one and must not be null, since getItemCount calls
     * size on it.
     */
    public ReportAttendanceDetailIndisciplineAdapter(Context context, List<ReportAttendanceDetailIndiscipline> items) {
        this.items = items;
        ctx = context;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public class OriginalViewHolder extends RecyclerView.ViewHolder {
        public View lyt_parent;
        public LinearLayout lyt_main;
        public TextView tvLabel, tvDate, tvStatus;

        public OriginalViewHolder(View v) {
            super(v);
            lyt_parent = (View) v.findViewById(R.id.lyt_parent);
            lyt_main = (LinearLayout) v.findViewById(R.id.lyt_main);
            tvLabel = (TextView) v.findViewById(R.id.tv_label);
            tvDate = (TextView) v.findViewById(R.id.tv_date);
            tvStatus = (TextView) v.findViewById(R.id.tv_status);
        }
    }

    public void setOnItemClickListener(final OnItemClickListener mItemClickListener) {
        this.mOnItemClickListener = mItemClickListener;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
        this.onLoadMoreListener = onLoadMoreListener;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof OriginalViewHolder) {
            final OriginalViewHolder vItem = (OriginalViewHolder) holder;
            final ReportAttendanceDetailIndiscipline t = items.get(position);

            // A midnight time part is appended before formatting to "dd MMM yyyy", the same way
            // the filter screen formats stored dates.
            String date = Tools.formatDate(t.getDate() + " 00:00:00", "dd MMM yyyy");
            // The entry's label is used as a resource name, so the shown text depends on a string
            // resource with that exact name.
            String indicator = Tools.getStringResourceByName(ctx, t.getLabel());
            String permit = t.getPermit();
            String status = ctx.getString(R.string.report_attendance_detail_indiscipline_permit_no);
            int colorId = ctx.getResources().getColor(R.color.colorAccent);

            // Only an exact "Y" counts as permitted; any other value keeps the no text and accent
            // color, and a null permit would throw here.
            if (permit.equals("Y")) {
                status = ctx.getString(R.string.report_attendance_detail_indiscipline_permit_yes);
                colorId = ctx.getResources().getColor(R.color.colorPrimary);
            }

            vItem.tvDate.setText(date);
            vItem.tvLabel.setText(indicator);
            vItem.tvStatus.setText(status);
            vItem.tvStatus.setTextColor(colorId);

            // The listener is read at click time, so one set after binding still fires; position
            // is the value captured when this row was bound.
            vItem.lyt_parent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnItemClickListener != null) {
                        mOnItemClickListener.onItemClick(v, items.get(position), position);
                    }
                }
            });
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself, while the parent
        // still supplies the layout params.
        View v  = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_report_attendance_detail_indiscipline, parent, false);
        return new OriginalViewHolder(v);
    }
}
