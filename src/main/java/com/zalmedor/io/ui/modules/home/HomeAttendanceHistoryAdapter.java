/*
 * Binds HomeAttendanceHistory records to item_home_attendance_history rows. Each row shows the
 * employee name from the DataUser given at construction, so every row carries the same name, then
 * the record's timestamp converted to local time and reformatted, and the log type label drawn in
 * the record's own color. The list passed in becomes the backing list, and taps are forwarded to a
 * listener set through setOnItemClickListener.
 */
package com.zalmedor.io.ui.modules.home;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zalmedor.io.R;
import com.zalmedor.io.data.model.DataUser;
import com.zalmedor.io.data.model.HomeAttendanceHistory;
import com.zalmedor.io.util.Tools;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;

public class HomeAttendanceHistoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final String TAG = "HomeAttendanceHistoryAdapter";
    private DataUser mDataUser;

    public interface OnItemClickListener {
        void onItemClick(View view, HomeAttendanceHistory obj, int position);
    }

    private OnItemClickListener mOnItemClickListener;

    private List<HomeAttendanceHistory> items = new ArrayList<>();

    private Context context;

    private OnLoadMoreListener onLoadMoreListener;

    /**
     * Read once when the adapter is built, so a later language change only takes effect in a new
     * adapter.
     */
    private String lang = Tools.getLanguage();

    public interface OnLoadMoreListener {
        void onLoadMore(int current_page);
    }

    public HomeAttendanceHistoryAdapter(Context context, List<HomeAttendanceHistory> items, DataUser dataUser) {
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
            final HomeAttendanceHistory h = items.get(position);
            String name =  mDataUser.getDataEmp().getEmpName();
            h.getEmpPin();
            // Tools converts the stored value, parsed with the given pattern, to a local
            // date-time. Its toString text is parsed again by Joda DateTime.parse and printed as
            // day, short month name, year and 24-hour time.
            String date = Tools.convertDateTimeToLocalDateTime(h.getDateTime(),
                    "yyyy-MM-dd HH:mm:ss").toString();
            date = DateTime.parse(date).toString("dd MMM yyyy HH:mm");
            h.getLogType();
            String logTypeColor;
            // Black is the fallback: parseColor throws on a malformed or missing value and the
            // catch keeps this default. Example: "#FF0000" gives red and "red" also parses, but
            // "FF0000" without the # throws and leaves black.
            int color = context.getResources().getColor(R.color.black);
            String logTypeNameEn = h.getLogTypeNameEn();

            try {
                logTypeColor = h.getLogTypeColor();
                color = Color.parseColor(logTypeColor);
            } catch (Exception e) {
                e.printStackTrace();
            }

            String inOutStr = "";
            // The Id-suffixed label is used only for language code "in"; any other code falls back
            // to the En-suffixed label.
            if (lang.equals("in")) {
                inOutStr = h.getLogTypeNameId();
            } else {
                inOutStr = logTypeNameEn;
            }


            view.tvName.setText(name);
            view.tvDate.setText(date);
            view.tvLogType.setText(inOutStr);
            view.tvLogType.setTextColor(color);

            // A fresh listener is set on every bind because holders are recycled. It looks the
            // item up again at click time using the bound position, and the tap is ignored while
            // no listener is set.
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

        // Every row uses this one layout, so the holder type check in onBindViewHolder always
        // matches.
        v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_home_attendance_history, parent, false);
        vh = new OriginalViewHolder(v);

        return vh;
    }


    public void setOnItemClickListener(final OnItemClickListener mOnItemClickListener) {
        this.mOnItemClickListener = mOnItemClickListener;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
        this.onLoadMoreListener = onLoadMoreListener;
    }

    /**
     * Finds the row views once per inflated layout so that binding does not repeat findViewById.
     */
    public class OriginalViewHolder extends RecyclerView.ViewHolder {
        public View lyt_parent;
        public View lyt_main;
        public TextView tvName;
        public TextView tvDate;
        public TextView tvLogType;

        public OriginalViewHolder(View v) {
            super(v);
            lyt_parent = (View) v.findViewById(R.id.lyt_parent);
            lyt_main = (View) v.findViewById(R.id.lyt_main);
            tvName =  (TextView) v.findViewById(R.id.tv_name);
            tvDate = (TextView) v.findViewById(R.id.tv_date);
            tvLogType = (TextView) v.findViewById(R.id.tv_log_type);
        }
    }
}
