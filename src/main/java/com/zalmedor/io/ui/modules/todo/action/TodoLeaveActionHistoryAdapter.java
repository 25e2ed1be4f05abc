package com.zalmedor.io.ui.modules.todo.action;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zalmedor.io.R;
import com.zalmedor.io.data.model.TodoLeaveHistoryData;

import java.util.ArrayList;
import java.util.List;

public class TodoLeaveActionHistoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final String TAG = TodoLeaveActionHistoryAdapter.class.getSimpleName();

    /**
     * Replaced by the constructor argument; a null list makes getItemCount throw a
     * NullPointerException.
     */
    private List<TodoLeaveHistoryData> items = new ArrayList<>();

    /**
     * Null until setOnItemClickListener is called; clicks do nothing while it is null.
     */
    private OnItemClickListener mOnItemClickListener;

    private OnLoadMoreListener onLoadMoreListener;
    /**
     * Must be non-null before any bind, because every bind resolves colours through its resources.
     */
    private Context context;

    public TodoLeaveActionHistoryAdapter(Context context, List<TodoLeaveHistoryData> items) {
        this.items = items;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, @SuppressLint("RecyclerView") final int position) {
        if (holder instanceof OriginalViewHolder) {
            OriginalViewHolder view = (OriginalViewHolder) holder;

            TodoLeaveHistoryData data = items.get(position);

            String leaveName = data.getLeaveName();
            // String.valueOf gives each count as text, so setText shows the number itself. If
            // these getters return int, passing one to setText directly would select the overload
            // that treats it as a string resource id.
            String thisMonth = String.valueOf(data.getThisMonth());
            String lastMonth = String.valueOf(data.getLastMonth());
            String thisYear = String.valueOf(data.getThisYear());
            String lastYear = String.valueOf(data.getLastYear());
            // Only the exact value 1 selects the highlight; 0, 2 or any other value keeps the
            // default colours.
            int sameWithCurrent = data.getSameWithCurrent();

            // The defaults are set first, and every colour is written again on each bind, because
            // holders are recycled. Without this, a holder last bound as highlighted would keep
            // colorPrimary and white on a row that should be default.
            int titleColor = context.getResources().getColor(R.color.colorAccent);
            int backgroundColor = context.getResources().getColor(R.color.grey_3);
            int contentColor = context.getResources().getColor(R.color.colorAccent);

            // When highlighted, the title and the background both take colorPrimary, and all eight
            // value and label views turn white.
            if (sameWithCurrent == 1) {
                titleColor = context.getResources().getColor(R.color.colorPrimary);
                backgroundColor = context.getResources().getColor(R.color.colorPrimary);
                contentColor = context.getResources().getColor(R.color.white);
            }

            view.tvTitle.setText(leaveName);
            view.tvTitle.setTextColor(titleColor);
            // Only lyt_main is given the background colour; lyt_parent keeps whatever the layout
            // defines.
            view.lyt_main.setBackgroundColor(backgroundColor);

            // Each value and its label share contentColor, so a column changes colour as a pair:
            // accent by default, white when highlighted.
            view.tvThisMonth.setText(thisMonth);
            view.tvThisMonth.setTextColor(contentColor);
            view.tvThisMonthLabel.setTextColor(contentColor);

            view.tvLastMonth.setText(lastMonth);
            view.tvLastMonth.setTextColor(contentColor);
            view.tvLastMonthLabel.setTextColor(contentColor);

            view.tvThisYear.setText(thisYear);
            view.tvThisYear.setTextColor(contentColor);
            view.tvThisYearLabel.setTextColor(contentColor);

            view.tvLastYear.setText(lastYear);
            view.tvLastYear.setTextColor(contentColor);
            view.tvLastYearLabel.setTextColor(contentColor);

            // A new listener is set per bind. It keeps this bind's position and reads the item
            // from the list at click time.
            view.lyt_parent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mOnItemClickListener != null) {
                        mOnItemClickListener.onItemClick(view, items.get(position), position);
                    }
                }
            });

        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_todo_leave_action_leave_history, parent, false);
        return new OriginalViewHolder(view);
    }

    public interface OnItemClickListener {
        void onItemClick(View view, TodoLeaveHistoryData obj, int position);
    }

    public void setOnItemClickListener(OnItemClickListener mItemClickListener) {
        this.mOnItemClickListener = mItemClickListener;
    }

    public interface OnLoadMoreListener {
        void onLoadMore(int total);
    }

    public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
        this.onLoadMoreListener = onLoadMoreListener;
    }

    /**
     * Finds the title, the four value views and the four label views once per inflated row, so
     * onBindViewHolder only sets text and colours.
     */
    public class OriginalViewHolder extends RecyclerView.ViewHolder {
        public View lyt_parent;
        public View lyt_main;
        public TextView tvTitle;

        public TextView tvThisMonth, tvLastMonth, tvThisYear, tvLastYear;
        public TextView tvThisMonthLabel, tvLastMonthLabel, tvThisYearLabel, tvLastYearLabel;

        public OriginalViewHolder(View v) {
            super(v);
            lyt_parent = v.findViewById(R.id.lyt_parent);
            lyt_main = v.findViewById(R.id.lyt_main);
            tvTitle = (TextView) v.findViewById(R.id.tv_title);

            tvThisMonth = (TextView) v.findViewById(R.id.tv_this_month);
            tvLastMonth = (TextView) v.findViewById(R.id.tv_last_month);
            tvThisYear = (TextView) v.findViewById(R.id.tv_this_year);
            tvLastYear = (TextView) v.findViewById(R.id.tv_last_year);

            tvThisMonthLabel = (TextView) v.findViewById(R.id.tv_this_month_label);
            tvLastMonthLabel = (TextView) v.findViewById(R.id.tv_last_month_label);
            tvThisYearLabel = (TextView) v.findViewById(R.id.tv_this_year_label);
            tvLastYearLabel = (TextView) v.findViewById(R.id.tv_last_year_label);

        }
    }

}
