/*
 * Shows leave records as rows in a RecyclerView and can add a loading footer at the end while more
 * pages arrive. The footer is a blank LeaveRecordsData appended to the same list. The
 * isLoadingAdded flag makes the last position report the LOADING type, so callers call
 * addLoadingFooter before fetching and removeLoadingFooter before calling addAll with the next
 * page. Each row shows the sender's photo, name, leave type, formatted due date and approval
 * status. It slides in the first time its position passes the highest position shown so far. A row
 * click reports the record and its position to the detail listener.
 */
package com.zalmedor.io.ui.modules.myleave;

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
import androidx.recyclerview.widget.RecyclerView;

import com.zalmedor.io.R;
import com.zalmedor.io.data.model.LeaveRecordsData;
import com.zalmedor.io.util.PicassoTrustAll;
import com.zalmedor.io.util.Tools;
import com.zalmedor.io.util.ViewAnimation;
import com.mikhaellopez.circularimageview.CircularImageView;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;

public class MyLeaveListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final String TAG = "MyLeaveListAdapter";

    /**
     * View type codes returned by getItemViewType and switched on when creating and binding
     * holders.
     */
    private static final int ITEM = 0;
    private static final int LOADING = 1;

    /**
     * True while the last list entry is the placeholder footer rather than a real record.
     */
    private boolean isLoadingAdded = false;

    private List<LeaveRecordsData> recordsData;
    private Context context;
    /**
     * Highest position animated so far, starting at -1 so position 0 animates. Nothing here lowers
     * it, so rows scrolled back into view do not animate again.
     */
    private int lastPosition = -1;

    private OnItemClickListener mOnItemClickListenerDetail;
    private OnItemClickListener mOnItemClickListenerPhoto;

    /**
     * Starts with an empty list so getItemCount returns 0 and add works before any data is loaded.
     */
    public MyLeaveListAdapter(Context context) {
        this.context = context;
        this.recordsData = new ArrayList<>();
    }

    @NonNull
    private RecyclerView.ViewHolder getViewHolder(ViewGroup parent, LayoutInflater inflater) {
        RecyclerView.ViewHolder viewHolder;
        // Passing the parent with attachToRoot false lets the layout params resolve, while
        // RecyclerView attaches the view itself.
        View v1 = inflater.inflate(R.layout.item_leave, parent, false);
        viewHolder = new MyLeaveListAdapter.dataVH(v1);
        return viewHolder;
    }

    /**
     * With lastPosition 4, binding position 5 animates and stores 5. A later bind of position 3
     * then does nothing.
     */
    private  void setAnimation(View viewToAnimate, int position) {
        // If the bound view wasn't previously displayed on screen, it's animated
        if (position > lastPosition) {
            Animation animation = AnimationUtils.loadAnimation(context, R.anim.slide_in_bottom);
            viewToAnimate.startAnimation(animation);
            lastPosition = position;
        }
    }

    @Override
    public int getItemViewType(int position) {
        // With 11 entries and the footer added, position 10 is LOADING and positions 0 to 9 are
        // ITEM. Without the flag, the last entry counts as an ITEM.
        return (position == recordsData.size() - 1 && isLoadingAdded) ? LOADING : ITEM;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Stays null for any view type other than the two codes, but getItemViewType only returns
        // those two.
        RecyclerView.ViewHolder viewHolder = null;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        switch (viewType) {
            case ITEM:
                viewHolder = getViewHolder(parent, inflater);
                break;
            case LOADING:
                View v2 = inflater.inflate(R.layout.item_progress, parent, false);
                viewHolder = new MyLeaveListAdapter.LoadingVH(v2);
                break;
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        switch (getItemViewType(position)) {
            case ITEM:
                LeaveRecordsData record = recordsData.get(position);
                final  dataVH vh = (dataVH) holder;

                int approveStatus = record.getApproveStatus();
                String photoPath = record.getSenderPhoto();
                String empName = record.getSenderName();
                String leaveName = record.getTodoName();
                String date = record.getDueDate();

                // Joda parses an ISO-8601 string and throws IllegalArgumentException on any other
                // format. The result shows a two-digit day, short month name and four-digit year.
                DateTime dateTime = DateTime.parse(date);
                String parsedDate = dateTime.toString("dd MMM yyyy");

                // Status values other than 1 and 2 keep the accent color and a "-" label.
                int colorCode = context.getResources().getColor(R.color.colorAccent);
                String approveStatusText = "-";
                if (approveStatus == 1) {
                    approveStatusText = context.getString(R.string.approved);
                    colorCode = context.getResources().getColor(R.color.green_800);
                    vh.imgLeaveApproveStatus.setImageResource(R.drawable.ic_done);
                } else if (approveStatus == 2) {
                    approveStatusText = context.getString(R.string.declined);
                    colorCode = context.getResources().getColor(R.color.red_800);
                    vh.imgLeaveApproveStatus.setImageResource(R.drawable.ic_cancel);
                } else {
                    // The icon is cleared because a recycled holder may still show the previous
                    // row's icon.
                    vh.imgLeaveApproveStatus.setImageDrawable(null);
                }

                // Display Text
                vh.tvEmpName.setText(empName);
                vh.tvLeaveType.setText(leaveName);
                vh.tvLeaveDate.setText(parsedDate);
                vh.tvLeaveApproveStatus.setText(approveStatusText);
                vh.tvLeaveApproveStatus.setTextColor(colorCode);

                // Load Photo
                if (photoPath !=null && !photoPath.isEmpty() && !photoPath.equals("-") && !photoPath.equals("no-image.png")) {
                    PicassoTrustAll.getInstance(context)
                            .load(photoPath)
                            .into(vh.imgPhoto);
                } else {
                    vh.imgPhoto.setImageResource(R.drawable.avatar_general);
                }

                // Animation
                setAnimation(holder.itemView, position);

                ((dataVH) holder).lytParent.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Clicks before a detail listener is set are ignored.
                        if (mOnItemClickListenerDetail != null) {
                            mOnItemClickListenerDetail.onItemClick(view, record, position);
                        }
                    }
                });
                break;

            // The progress layout needs no data, so the placeholder record is never read.
            case LOADING:
//                Do nothing
                break;
        }
    }

    public interface OnItemClickListener {
        void onItemClick(View view, LeaveRecordsData obj, int pos);
    }

    public void setOnItemClickListenerDetail(final OnItemClickListener mOnItemClickListener) {
        this.mOnItemClickListenerDetail = mOnItemClickListener;
    }

    public void setOnItemClickListenerPhoto(final OnItemClickListener mOnItemClickListener) {
        this.mOnItemClickListenerPhoto = mOnItemClickListener;
    }

    @Override
    public int getItemCount() {
        // Guards against a null list assigned through setRecordsData.
        return recordsData == null ? 0 : recordsData.size();
    }

    public boolean isEmpty() {
        return getItemCount() == 0;
    }

    /**
     * Notifying only the appended position lets RecyclerView insert and animate that single row.
     */
    public void add(LeaveRecordsData item) {
        recordsData.add(item);
        notifyItemInserted(recordsData.size() - 1);
    }

    /**
     * Each element goes through add, so every insertion is notified separately.
     */
    public void addAll(List<LeaveRecordsData> employees) {
        for (LeaveRecordsData employee : employees) {
            add(employee);
        }
    }

    /**
     * indexOf uses equals, so only the first matching entry is removed. An item that is not
     * present is ignored.
     */
    public void remove(LeaveRecordsData city) {
        int position = recordsData.indexOf(city);
        if (position > -1) {
            recordsData.remove(position);
            notifyItemRemoved(position);
        }
    }

    public void clear() {
        // The flag is reset first so the footer placeholder is removed as an ordinary entry.
        isLoadingAdded = false;
        // Removes the head repeatedly, firing one removal notification per entry.
        while (getItemCount() > 0) {
            remove(getItem(0));
        }
    }

    /**
     * Same end state as clear, but with a single full refresh instead of per-row removals.
     */
    public void refreshEvents() {
        isLoadingAdded = false;
        recordsData.clear();
        notifyDataSetChanged();
    }

    /**
     * Throws IndexOutOfBoundsException for a position outside the list.
     */
    public LeaveRecordsData getItem(int position) {
        return recordsData.get(position);
    }

    public void addLoadingFooter() {
        // The flag together with the appended blank record marks the new last position as the
        // footer.
        isLoadingAdded = true;
        add(new LeaveRecordsData());
    }

    /**
     * Removes whatever entry is last. On an empty list, size minus one is -1, so getItem throws
     * and the catch only prints the stack trace. The flag is cleared either way.
     */
    public void removeLoadingFooter() {
        isLoadingAdded = false;
        try {
            final int position = recordsData.size() -1;
            final LeaveRecordsData item = getItem(position);
            if (item != null) {
                recordsData.remove(position);
                notifyItemRemoved(position);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Rotates the arrow, then expands or collapses the section. It returns show so the caller can
     * store the new state.
     */
    private boolean toggleLayoutExpand(boolean show, View view, View lyt_expand) {
        Tools.toggleArrow(show, view);
        if (show) {
            ViewAnimation.expand(lyt_expand);
        } else {
            ViewAnimation.collapse(lyt_expand);
        }
        return show;
    }

    /**
     * Returns the live list, so changes made through it fire no notifications.
     */
    public List<LeaveRecordsData> getRecordsData() {
        return recordsData;
    }

    /**
     * Swaps the list reference without notifying, so the caller must refresh the view.
     */
    public void setRecordsData(List<LeaveRecordsData> recordsData) {
        this.recordsData = recordsData;
    }

    // =====================================
    //              View Holder
    // =====================================

    protected class dataVH extends RecyclerView.ViewHolder {
        private LinearLayout lytParent;
        private CircularImageView imgPhoto;
        private TextView tvEmpName;
        private TextView tvLeaveType;
        private TextView tvLeaveDateLabel;
        private TextView tvLeaveDate;
        private ImageView imgLeaveApproveStatus;
        private TextView tvLeaveApproveStatus;

        /**
         * Looks the child views up once per holder, so binding avoids repeated findViewById calls.
         */
        public dataVH(View itemView) {
            super(itemView);
            lytParent = itemView.findViewById(R.id.lyt_parent);
            imgPhoto = itemView.findViewById(R.id.img_photo);
            tvEmpName = itemView.findViewById(R.id.tv_emp_name);
            tvLeaveType = itemView.findViewById(R.id.tv_leave_type);
            tvLeaveDateLabel = itemView.findViewById(R.id.tv_leave_date_label);
            tvLeaveDate = itemView.findViewById(R.id.tv_leave_date);
            imgLeaveApproveStatus = itemView.findViewById(R.id.img_leave_approve_status);
            tvLeaveApproveStatus = itemView.findViewById(R.id.tv_leave_approve_status);
        }
    }

    /**
     * The footer holder keeps no view references because the progress layout is static.
     */
    protected class LoadingVH extends RecyclerView.ViewHolder {
        public LoadingVH(View itemView) {
            super(itemView);
        }
    }
}
