/*
 * Feeds a RecyclerView with overtime records and can append a loading footer for paged loading.
 * The footer is a blank OvertimeRecordsData added as the last list entry while isLoadingAdded is
 * true. getItemViewType reports LOADING for it, so it is inflated as a progress row. Real rows are
 * coloured by approval status and by whether the current user sent the request. They slide in the
 * first time their position appears, and row taps go to an optional OnItemClickListenerDetail.
 */
package com.zalmedor.io.ui.modules.overtime;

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
import com.zalmedor.io.data.model.OvertimeRecordsData;
import com.zalmedor.io.util.PicassoTrustAll;
import com.zalmedor.io.util.Tools;
import com.zalmedor.io.util.ViewAnimation;
import com.mikhaellopez.circularimageview.CircularImageView;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;

public class OvertimeListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final String TAG = "OvertimeListAdapter";

    /**
     * View type codes returned by getItemViewType and switched on in onCreateViewHolder and
     * onBindViewHolder.
     */
    private static final int ITEM = 0;
    private static final int LOADING = 1;

    private Context context;
    private List<OvertimeRecordsData> recordsData;
    /**
     * True only while the footer entry sits at the end of recordsData; the footer and clear
     * methods keep it in step with the list.
     */
    private boolean isLoadingAdded = false;

    /**
     * Highest position animated so far. It only grows, and neither clear nor refreshEvents resets
     * it, so rows re-added at positions already seen do not slide in again.
     */
    private int lastPosition = -1;
    private DataUser mDataUser;
    private String lang;

    private OnItemClickListenerDetail mOnItemClickListenerDetail;

    /**
     * Receives the clicked row view, its record and the position captured when the row was bound.
     */
    public interface OnItemClickListenerDetail {
        void onItemClick(View view, OvertimeRecordsData obj, int position);
    }

    public OvertimeListAdapter(Context context, DataUser dataUser) {
        this.lang = Tools.getLanguage();
        this.context = context;
        this.recordsData = new ArrayList<>();
        this.mDataUser = dataUser;
    }

    public void setOnItemClickListenerDetail(final OnItemClickListenerDetail onItemClickListenerDetail) {
        this.mOnItemClickListenerDetail = onItemClickListenerDetail;
    }

    @NonNull
    private RecyclerView.ViewHolder getViewHolder(ViewGroup parent, LayoutInflater inflater) {
        RecyclerView.ViewHolder viewHolder;
        View v1 = inflater.inflate(R.layout.item_overtime, parent, false);
        viewHolder = new dataVH(v1);
        return viewHolder;
    }

    /**
     * Animates a row only when its position is beyond any animated before, so scrolling back up
     * does not replay the slide-in.
     */
    private void setAnimation(View viewToAnimate, int position) {
        if (position > lastPosition) {
            Animation animation = AnimationUtils.loadAnimation(context, R.anim.slide_in_bottom);
            viewToAnimate.startAnimation(animation);
            lastPosition = position;
        }
    }

    /**
     * Turns the arrow view and expands or collapses lyt_expand to match show, then returns show so
     * a caller can store the new state.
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

    public void add(OvertimeRecordsData item) {
        recordsData.add(item);
        // Signals only the new last index, which lets the RecyclerView animate a single insertion.
        notifyItemInserted(recordsData.size() - 1);
    }

    /**
     * Adds items one at a time, so each one sends its own insertion notice.
     */
    public void addAll(List<OvertimeRecordsData> items) {
        for (OvertimeRecordsData item : items) {
            add(item);
        }
    }

    /**
     * The flag must be set before adding, so the new last position already reports LOADING when it
     * is bound.
     */
    public void addLoadingFooter() {
        isLoadingAdded = true;
        add(new OvertimeRecordsData());
    }

    /**
     * Removes index 0 repeatedly, each removal with its own notice, until the list is empty. The
     * footer entry goes with the rest.
     */
    public void clear() {
        isLoadingAdded = false;
        while (getItemCount() > 0) {
            remove(getItem(0));
        }
    }

    public OvertimeRecordsData getItem(int i) {
        return recordsData.get(i);
    }

    @Override
    public int getItemCount() {
        // recordsData can become null through setRecordsData, and a null list counts as empty.
        return recordsData == null ? 0 : recordsData.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Only the last position can be the footer. For example, with 10 records plus the footer,
        // the size is 11 and position 10 is LOADING while positions 0 to 9 are ITEM.
        return (position == recordsData.size() - 1 && isLoadingAdded) ? LOADING : ITEM;
    }

    public List<OvertimeRecordsData> getRecordsData() {
        return recordsData;
    }

    public boolean isEmpty() {
        return (this.getItemCount() == 0);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        switch (getItemViewType(position)) {
            case ITEM: {
                final OvertimeRecordsData item = recordsData.get(position);
                final dataVH vh = (dataVH) holder;

                int approveStatus = item.getApproveStatus();
                String senderPhoto = item.getSenderPhoto();
                String senderName = item.getSenderName();
                String overtimeFormName = item.getOvertimeFormName();
                String dueDate = item.getDueDate();
                // Joda's DateTime.parse reads an ISO-8601 due date, and the date is shown as dd
                // MMM yyyy.
                DateTime date = DateTime.parse(dueDate);
                String dateFormatted = date.toString("dd MMM yyyy");
                String action = item.getAction();

                String overtimeApproveStatus = "";
                int textColorOvertimeApproveStatus = context.getResources().getColor(R.color.white);
                int tintOvertimeApproveStatus = context.getResources().getColor(R.color.white);

                int overtimeRowBgColor = context.getResources().getColor(R.color.white);
                int overtimeTextColor = context.getResources().getColor(R.color.colorAccent);
                int overtimeAccentColor = context.getResources().getColor(R.color.colorAccent);

                // Codes 0, 1 and 2 pick a label and the help, done or cancel icon. Any other code
                // shows "-" and keeps whatever icon the recycled view last had.
                if(approveStatus == 0) {
                    overtimeApproveStatus = context.getString(R.string.todo_overtime_detail_sub_1_overtime_approve_status_0);
                    textColorOvertimeApproveStatus = context.getResources().getColor(R.color.white);
                    tintOvertimeApproveStatus = context.getResources().getColor(R.color.white);
                    vh.imgOvertimeApproveStatus.setImageResource(R.drawable.ic_help);
                } else if(approveStatus == 1) {
                    overtimeApproveStatus = context.getString(R.string.todo_overtime_detail_sub_1_overtime_approve_status_1);
                    textColorOvertimeApproveStatus = context.getResources().getColor(R.color.white);
                    tintOvertimeApproveStatus = context.getResources().getColor(R.color.white);
                    vh.imgOvertimeApproveStatus.setImageResource(R.drawable.ic_done);
                } else if(approveStatus == 2) {
                    overtimeApproveStatus = context.getString(R.string.todo_overtime_detail_sub_1_overtime_approve_status_2);
                    textColorOvertimeApproveStatus = context.getResources().getColor(R.color.white);
                    tintOvertimeApproveStatus = context.getResources().getColor(R.color.white);
                    vh.imgOvertimeApproveStatus.setImageResource(R.drawable.ic_cancel);
                } else {
                    overtimeApproveStatus = "-";
                }

                // Rows whose action is "sender" get a white card with accent text. All other rows
                // get a brown card with white text, which also tints the status icon.
                if(action.equals("sender")) {
                    overtimeRowBgColor = context.getResources().getColor(R.color.white);
                    overtimeTextColor = context.getResources().getColor(R.color.colorAccent);
                    overtimeAccentColor = context.getResources().getColor(R.color.colorAccent);
                } else {
                    overtimeRowBgColor = context.getResources().getColor(R.color.brown_400);
                    overtimeTextColor = context.getResources().getColor(R.color.white);
                    overtimeAccentColor = context.getResources().getColor(R.color.white);
                }

                vh.cvMain.setBackgroundColor(overtimeRowBgColor);
                vh.tvEmpName.setText(senderName);
                vh.tvEmpName.setTextColor(overtimeTextColor);
                vh.tvOvertimeType.setText(overtimeFormName);
                vh.tvOvertimeType.setTextColor(overtimeTextColor);
                vh.tvOvertimeDateLabel.setTextColor(overtimeTextColor);
                vh.tvOvertimeDate.setText(dateFormatted);
                vh.tvOvertimeDate.setTextColor(overtimeTextColor);
                vh.tvOvertimeApproveStatus.setText(overtimeApproveStatus);
                vh.tvOvertimeApproveStatus.setTextColor(overtimeAccentColor);

                vh.imgOvertimeApproveStatus.setColorFilter(overtimeTextColor);

                // Null, empty, "-" and "no-image.png" all count as no photo and show the default
                // avatar. Anything else is loaded through PicassoTrustAll.
                if(senderPhoto != null && !senderPhoto.isEmpty() && !senderPhoto.equals("-") && !senderPhoto.equals("no-image.png")) {
                    PicassoTrustAll.getInstance(context).load(senderPhoto).into(vh.imgPhoto);
                } else {
                    vh.imgPhoto.setImageResource(R.drawable.avatar_general);
                }

                setAnimation(holder.itemView, position);

                // A new listener is set on each bind, so a recycled view always reports the item
                // and position of its latest bind.
                vh.lytParent.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (mOnItemClickListenerDetail != null) {
                            mOnItemClickListenerDetail.onItemClick(view, item, position);
                        }
                    }
                });
                break;
            }

            // The footer has no data to bind; its progress layout is shown as inflated.
            case LOADING: {
                break;
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        switch (viewType) {
            case ITEM:
                viewHolder = getViewHolder(parent, inflater);
                break;
            case LOADING:
                View v2 = inflater.inflate(R.layout.item_progress, parent, false);
                viewHolder = new LoadingVH(v2);
                break;
        }
        return viewHolder;
    }

    /**
     * Empties the list in one step and refreshes everything, with no per-item removal animation as
     * clear has.
     */
    public void refreshEvents() {
        isLoadingAdded = false;
        recordsData.clear();
        notifyDataSetChanged();
    }

    public void remove(OvertimeRecordsData item) {
        int position = recordsData.indexOf(item);
        if (position > -1) {
            recordsData.remove(position);
            notifyItemRemoved(position);
        }
    }

    /**
     * Clears the flag first, then removes whatever entry is last if it is non-null. On an empty
     * list getItem throws, and the catch prints the error and nothing is removed.
     */
    public void removeLoadingFooter() {
        isLoadingAdded = false;
        try {
            int position = recordsData.size() - 1;
            OvertimeRecordsData item = getItem(position);
            if (item != null) {
                recordsData.remove(position);
                notifyItemRemoved(position);
            }
        } catch (Exception e) { e.printStackTrace(); }
    }

    /**
     * Replaces the backing list without notifying the RecyclerView. Later add and remove calls
     * change the given list itself.
     */
    public void setRecordsData(List<OvertimeRecordsData> recordsData) {
        this.recordsData = recordsData;
    }

    /**
     * Holds the views of item_overtime, looked up once per inflated row so each bind reuses them.
     */
    protected class dataVH extends RecyclerView.ViewHolder {
        private LinearLayout lytParent;
        private CardView cvMain;
        private CircularImageView imgPhoto;
        private TextView tvEmpName, tvOvertimeType, tvOvertimeDateLabel, tvOvertimeDate;
        private ImageView imgOvertimeApproveStatus;
        private TextView tvOvertimeApproveStatus;

        public dataVH(View itemView) {
            super(itemView);
            lytParent = itemView.findViewById(R.id.lyt_parent);
            cvMain = itemView.findViewById(R.id.cv_main);
            imgPhoto = itemView.findViewById(R.id.img_photo);
            tvEmpName = itemView.findViewById(R.id.tv_emp_name);
            tvOvertimeType = itemView.findViewById(R.id.tv_overtime_type);
            tvOvertimeDateLabel = itemView.findViewById(R.id.tv_overtime_date_label);
            tvOvertimeDate = itemView.findViewById(R.id.tv_overtime_date);
            imgOvertimeApproveStatus = itemView.findViewById(R.id.img_overtime_approve_status);
            tvOvertimeApproveStatus = itemView.findViewById(R.id.tv_overtime_approve_status);
        }
    }

    /**
     * Wraps the item_progress footer row; nothing is bound to it.
     */
    protected class LoadingVH extends RecyclerView.ViewHolder {
        public LoadingVH(View itemView) {
            super(itemView);
        }
    }

}
