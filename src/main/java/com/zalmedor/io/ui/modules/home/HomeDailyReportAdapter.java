/*
 * Binds DailyReports entries to item_home_daily_report rows, each showing a language-dependent
 * name and the entry's total as text. Taps are forwarded to a listener set through
 * setOnItemClickListener. The caller's list is kept as the backing list, and every row is built
 * from one layout and one holder type.
 */
package com.zalmedor.io.ui.modules.home;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zalmedor.io.R;
import com.zalmedor.io.data.model.DailyReports;
import com.zalmedor.io.data.model.DataUser;
import com.zalmedor.io.util.Tools;

import java.util.ArrayList;
import java.util.List;

public class HomeDailyReportAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final String TAG = "HomeDailyReportAdapter";
    private DataUser mDataUser;

    public interface OnItemClickListener {
        void onItemClick(View view, DailyReports obj, int position);
    }

    private OnItemClickListener mOnItemClickListener;

    private List<DailyReports> items = new ArrayList<>();

    private Context context;

    private OnLoadMoreListener onLoadMoreListener;

    /**
     * Captured at construction and used for every row to choose between the Id and En names.
     */
    private String lang = Tools.getLanguage();

    public interface OnLoadMoreListener {
        void onLoadMore(int current_page);
    }

    public HomeDailyReportAdapter(Context context, List<DailyReports> items, DataUser dataUser) {
        this.items = items;
        this.context = context;
        mDataUser = dataUser;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof OriginalViewHolder) {
            final OriginalViewHolder view = (OriginalViewHolder) holder;
            final DailyReports d = items.get(position);
            String nameEn = d.getNameEn();
            // String.valueOf writes the total as it is, without locale grouping or other number
            // formatting.
            String total = String.valueOf(d.getTotal());
            String name = "";

            // Language code "in" picks the Id name; every other code shows the En name.
            if (lang.equals("in")) {
                name = d.getNameId();
            } else {
                name = nameEn;
            }

            view.tvName.setText(name);
            view.tvTotal.setText(total);

            // Rebound on each bind because holders are recycled. The item is read again at click
            // time from the bound position, and the tap is ignored while no listener is set.
            view.lyt_parent.setOnClickListener(new View.OnClickListener() {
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
        View v;
        RecyclerView.ViewHolder vh;

        // One layout serves every row, so viewType plays no part here.
        v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_home_daily_report, parent, false);
        vh = new OriginalViewHolder(v);

        return vh;
    }

    public void setOnItemClickListener(final OnItemClickListener mOnItemClickListener) {
        this.mOnItemClickListener = mOnItemClickListener;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
        this.onLoadMoreListener = onLoadMoreListener;
    }

    public class OriginalViewHolder extends RecyclerView.ViewHolder {
        public View lyt_parent;
        public View lyt_main;
        public TextView tvName;
        public TextView tvTotal;

        /**
         * Looks up the row views once when the holder is created, and binding reuses them.
         */
        public OriginalViewHolder(View v) {
            super(v);
            lyt_parent = (View) v.findViewById(R.id.lyt_parent);
            lyt_main = (View) v.findViewById(R.id.lyt_main);
            tvName =  (TextView) v.findViewById(R.id.tv_name);
            tvTotal = (TextView) v.findViewById(R.id.tv_total);
        }
    }
}
