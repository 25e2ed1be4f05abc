/*
 * Feeds a RecyclerView with employee data history records, drawing each as a row with a date, a
 * description and an icon tinted by the record's type. The list doubles as a paging buffer:
 * addLoadingFooter appends a placeholder record and sets isLoadingAdded, so getItemViewType
 * reports the last position as a progress row until removeLoadingFooter drops it. Rows are added
 * one at a time with item-level notifications, while refreshEvents empties everything with one
 * full refresh. Taps go to the listener set through setOnItemClickListenerDetail.
 */
package com.zalmedor.io.ui.modules.employeelist;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.zalmedor.io.R;
import com.zalmedor.io.data.model.DataUser;
import com.zalmedor.io.data.model.EmployeeDataHistoryRecordsData;
import com.zalmedor.io.util.Tools;
import com.zalmedor.io.util.ViewAnimation;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;

public class EmployeeDataHistoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Row tap callback; receives the tapped view, the record bound to that row and the adapter
     * position at tap time.
     */
    public interface OnItemClickListenerDetail {
        void onItemClick(View view, EmployeeDataHistoryRecordsData obj, int position);
    }

    private static final String TAG = "EmployeeDataHistoryAdapter";

    /**
     * View type codes returned by getItemViewType and switched on in both onCreateViewHolder and
     * onBindViewHolder.
     */
    private static final int ITEM = 0;
    private static final int LOADING = 1;

    private Context context;
    private List<EmployeeDataHistoryRecordsData> recordsData;
    private DataUser mDataUser;
    private String lang = Tools.getLanguage();

    /**
     * True while the last list entry is the loading placeholder; set by addLoadingFooter and
     * cleared by removeLoadingFooter, clear and refreshEvents.
     */
    private boolean isLoadingAdded = false;
    /**
     * Highest position that has played the entry animation; starting at -1 lets position 0 animate
     * on its first bind.
     */
    private int lastPosition = -1;
    private EmployeeDataHistoryAdapter.OnItemClickListenerDetail mOnItemClickListenerDetail;

    public EmployeeDataHistoryAdapter(Context context, DataUser mDataUser) {
        this.context = context;
        // Starting with an empty mutable list lets add and addAll run before any data is supplied.
        this.recordsData = new ArrayList<>();
        this.mDataUser = mDataUser;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        // Only the two type codes are handled; any other value returns the null holder set above.
        switch (viewType) {
            case ITEM:
                viewHolder = getViewHolder(parent, inflater);
                break;
            case LOADING:
                // Inflated with attachToRoot false because RecyclerView attaches the row itself.
                View v2 = inflater.inflate(R.layout.item_progress, parent, false);
                viewHolder = new EmployeeDataHistoryAdapter.LoadingVH(v2);
                break;
        }
        return viewHolder;
    }

    @NonNull
    private RecyclerView.ViewHolder getViewHolder(ViewGroup parent, LayoutInflater inflater) {
        View v1 = inflater.inflate(R.layout.item_employee_data_history, parent, false);
        return new EmployeeDataHistoryAdapter.dataVH(v1);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The type is recomputed from the position, so the footer row skips all binding.
        switch (getItemViewType(position)) {
            case ITEM:
                final EmployeeDataHistoryRecordsData record = recordsData.get(position);
                EmployeeDataHistoryAdapter.dataVH vh = (EmployeeDataHistoryAdapter.dataVH) holder;
                int type = record.getType();
                record.getTypeCode();
                // The creation time goes through Tools.convertDateTimeToLocalDateTime, its string
                // form is parsed by Joda's DateTime.parse, then reprinted as day, short month
                // name, year, hours and minutes.
                String dateSinkron = Tools.convertDateTimeToLocalDateTime(record.getCreatedAt(), "yyyy-MM-dd HH:mm:ss").toString();
                DateTime fixDateSinkron = DateTime.parse(dateSinkron);
                String date = fixDateSinkron.toString("dd MMM yyyy HH:mm");
                String description = record.getDescription();

                // Type 0 gives the primary colour with a priority mark, 1 green with add, 2 orange
                // with edit, 3 red with close; any other value sets neither, so recycled views
                // keep their previous tint and icon.
                if (type == 0) {
                    vh.imgTypeBg.setColorFilter(context.getResources().getColor(R.color.colorPrimary));
                    vh.imgTypeIcon.setImageResource(R.drawable.ic_priority_high);
                } else if (type == 1) {
                    vh.imgTypeBg.setColorFilter(context.getResources().getColor(R.color.green_400));
                    vh.imgTypeIcon.setImageResource(R.drawable.ic_add);
                } else if (type == 2) {
                    vh.imgTypeBg.setColorFilter(context.getResources().getColor(R.color.orange_400));
                    vh.imgTypeIcon.setImageResource(R.drawable.ic_edit);
                } else if (type == 3) {
                    vh.imgTypeBg.setColorFilter(context.getResources().getColor(R.color.red_400));
                    vh.imgTypeIcon.setImageResource(R.drawable.ic_close);
                }

                vh.tvDate.setText(date);
                vh.tvDescription.setText(description);

                setAnimation(holder.itemView, position);

                // The listener holds the record from bind time and reads the position at the
                // click.
                vh.lytParent.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // getAdapterPosition returns NO_POSITION when the holder is no longer tied
                        // to a position, such as during removal; such taps are dropped.
                        int clickedPosition = holder.getAdapterPosition();
                        if (mOnItemClickListenerDetail != null && clickedPosition != RecyclerView.NO_POSITION) {
                            mOnItemClickListenerDetail.onItemClick(view, record, clickedPosition);
                        }
                    }
                });
                break;
            case LOADING:
                break;
        }
    }

    /**
     * Animates only when a position deeper than any seen so far is bound. With rows 0 to 5 shown,
     * lastPosition is 5: rebinding row 3 while scrolling back does nothing, binding row 6 animates
     * and sets it to 6.
     */
    private void setAnimation(View viewToAnimate, int position) {
        if (position > lastPosition) {
            Animation animation = AnimationUtils.loadAnimation(context, R.anim.slide_in_bottom);
            viewToAnimate.startAnimation(animation);
            lastPosition = position;
        }
    }

    /**
     * Turns the arrow and expands or collapses the given layout according to show, then returns
     * show unchanged.
     */
    private boolean toggleLayoutExpand(boolean show, View arrow, View lyt_expand) {
        Tools.toggleArrow(show, arrow);
        if (show) {
            ViewAnimation.expand(lyt_expand);
        } else {
            ViewAnimation.collapse(lyt_expand);
        }
        return show;
    }

    @Override
    public int getItemCount() {
        return (recordsData == null) ? 0 : recordsData.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Only the final position can be the footer, and only while the flag is set: with 11
        // entries after addLoadingFooter, position 10 is LOADING and 0 to 9 are ITEM.
        return (position == recordsData.size() - 1 && isLoadingAdded) ? LOADING : ITEM;
    }

    /**
     * Returns the live backing list, so changes made through it bypass adapter notifications.
     */
    public List<EmployeeDataHistoryRecordsData> getRecordsData() {
        return recordsData;
    }

    public void setRecordsData(List<EmployeeDataHistoryRecordsData> recordsData) {
        // Swaps in the caller's list as the backing store without sending any change notification.
        this.recordsData = recordsData;
    }

    public void add(EmployeeDataHistoryRecordsData r) {
        recordsData.add(r);
        notifyItemInserted(recordsData.size() - 1);
    }

    /**
     * Each record is appended through add, so each gets its own insert notification.
     */
    public void addAll(List<EmployeeDataHistoryRecordsData> moveResults) {
        for (EmployeeDataHistoryRecordsData result : moveResults) {
            add(result);
        }
    }

    public void addLoadingFooter() {
        // Set before the add so the insert, when bound, already sees the new last row as LOADING.
        isLoadingAdded = true;
        add(new EmployeeDataHistoryRecordsData());
    }

    public void clear() {
        // Entries are then removed from the front one by one, each with its own removal
        // notification, until the count reaches zero.
        isLoadingAdded = false;
        while (getItemCount() > 0) {
            remove(getItem(0));
        }
    }

    public boolean isEmpty() {
        return getItemCount() == 0;
    }

    public EmployeeDataHistoryRecordsData getItem(int position) {
        return recordsData.get(position);
    }

    public void remove(EmployeeDataHistoryRecordsData r) {
        // indexOf matches by equals; a record not in the list leaves it unchanged and sends
        // nothing.
        int position = recordsData.indexOf(r);
        if (position > -1) {
            recordsData.remove(position);
            notifyItemRemoved(position);
        }
    }

    public void removeLoadingFooter() {
        // The last entry is removed whatever it holds; on an empty list getItem(-1) throws, which
        // is caught and printed, leaving only the flag reset.
        isLoadingAdded = false;
        try {
            int position = recordsData.size() - 1;
            EmployeeDataHistoryRecordsData r = getItem(position);
            if (r != null) {
                recordsData.remove(position);
                notifyItemRemoved(position);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Record row holder; looks up its child views once so each bind reuses them.
     */
    protected class dataVH extends RecyclerView.ViewHolder {
        private LinearLayout lytParent;
        private CardView cvMain;
        private ImageView imgTypeBg;
        private ImageView imgTypeIcon;
        private TextView tvDate;
        private TextView tvDescription;

        public dataVH(View view) {
            super(view);
            lytParent = view.findViewById(R.id.lyt_parent);
            cvMain = view.findViewById(R.id.cv_main);
            imgTypeBg = view.findViewById(R.id.img_type_bg);
            imgTypeIcon = view.findViewById(R.id.img_type_icon);
            tvDate = view.findViewById(R.id.tv_date);
            tvDescription = view.findViewById(R.id.tv_description);
        }
    }

    /**
     * Footer holder; the progress layout needs no bound fields.
     */
    protected class LoadingVH extends RecyclerView.ViewHolder {
        public LoadingVH(View v) {
            super(v);
        }
    }

    /**
     * Empties the list with a single full refresh. Like clear, this resets isLoadingAdded.
     */
    public void refreshEvents() {
        isLoadingAdded = false;
        recordsData.clear();
        notifyDataSetChanged();
    }

    /**
     * Passing null is allowed; taps are then ignored by the null check in the row click handler.
     */
    public void setOnItemClickListenerDetail(EmployeeDataHistoryAdapter.OnItemClickListenerDetail onItemClickListenerDetail) {
        this.mOnItemClickListenerDetail = onItemClickListenerDetail;
    }

}
