/*
 * Lists feedback records in a RecyclerView, with an optional loading row at the end. That row is a
 * blank FeedbackRecordsData placed in the same list, and the isLoadingAdded flag makes
 * getItemViewType report the last position as LOADING. A paging caller adds pages with addAll,
 * calls addLoadingFooter while the next page loads, and calls removeLoadingFooter when it arrives.
 * Each bound row sends taps on its parent layout to the listener set through
 * setOnItemClickListenerDetail.
 */
package com.zalmedor.io.ui.modules.account.feedback;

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
import com.zalmedor.io.data.model.FeedbackRecordsData;
import com.zalmedor.io.util.Tools;
import com.zalmedor.io.util.ViewAnimation;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.LocalDateTime;

public class FeedbackListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final String TAG = "FeedbackListAdapter";

    private static final int ITEM = 0;
    private static final int LOADING = 1;

    private Context context;

    private String lang = Tools.getLanguage();

    private boolean isLoadingAdded = false;
    /**
     * Highest position animated so far; -1 means no row has been shown yet.
     */
    private int lastPosition = -1;

    private List<FeedbackRecordsData> recordsData;

    private OnItemClickListenerDetail mOnItemClickListenerDetail;

    private DataUser mDataUser;

    public FeedbackListAdapter(Context mContext, DataUser mDataUser) {
        this.context        = mContext;
        this.recordsData    = new ArrayList<>();
        this.mDataUser      = mDataUser;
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

    @NonNull
    private RecyclerView.ViewHolder getViewHolder(ViewGroup parent, LayoutInflater inflater) {
        RecyclerView.ViewHolder viewHolder;
        View v1 = inflater.inflate(R.layout.item_feedback, parent, false);
        viewHolder = new dataVH(v1);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (getItemViewType(position) == ITEM) {

            // The bound record is captured in the click listener below, so a tap reports the
            // record as it was at bind time.
            FeedbackRecordsData data = recordsData.get(position);

            final dataVH mDataVH = (dataVH) holder;
            String sSubject = data.getSubject();

            // Uses the same parse and reformat as the detail screen, so list and detail show
            // identical date text.
            LocalDateTime createdAt = Tools.convertDateTimeToLocalDateTime(data.getCreatedAt(), "yyyy-MM-dd HH:mm:ss");
            DateTime dateCreated = DateTime.parse(createdAt.toString());
            String sCreated = dateCreated.toString("dd MMM yyyy HH:mm");

            String sStatus = "-";
            String sRating = "-";

            int iStatus = data.getStatus();
            int iRating = data.getRating();

            // status
            mDataVH.imgStatus.setImageDrawable(null);
            if(iStatus == 0){
                sStatus = context.getString(R.string.feedback_status_0);
                mDataVH.imgStatus.setImageResource(R.drawable.ic_help);
            }
            else if(iStatus == 1){
                sStatus = context.getString(R.string.feedback_status_1);
                mDataVH.imgStatus.setImageResource(R.drawable.ic_done);
            }

            // rating
            if(iRating == 1){
                sRating = context.getString(R.string.feedback_rate_1);
            }
            else if(iRating == 2){
                sRating = context.getString(R.string.feedback_rate_2);
            }
            else if(iRating == 3){
                sRating = context.getString(R.string.feedback_rate_3);
            }
            else if(iRating == 4){
                sRating = context.getString(R.string.feedback_rate_4);
            }
            else if(iRating == 5){
                sRating = context.getString(R.string.feedback_rate_5);
            }

            mDataVH.tvSubject.setText(sSubject);
            mDataVH.tvDate.setText(sCreated);
            mDataVH.tvStatus.setText(sStatus);
            mDataVH.tvRating.setText(sRating);

            setAnimation(holder.itemView, position);

            mDataVH.lytParent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is checked when the tap happens, so one set after binding still
                    // receives clicks.
                    if(mOnItemClickListenerDetail != null) {
                        mOnItemClickListenerDetail.onItemClick(v, data, position);
                    }
                }
            });
        }
    }

    private void setAnimation(View viewToAnimate, int position) {
        // Animates only when the row appears further down than any row before. For example, after
        // rows 0 to 5 have slid in, scrolling back to row 3 shows no animation.
        if (position > lastPosition) {
            Animation animation = AnimationUtils.loadAnimation(context, R.anim.slide_in_bottom);
            viewToAnimate.startAnimation(animation);
            lastPosition = position;
        }
    }

    /**
     * Turns the arrow, expands or collapses lyt_expand, and returns show so the caller can store
     * the new state.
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

    public void add(FeedbackRecordsData r) {
        recordsData.add(r);
        // After the append the new record sits at size - 1, so only that slot is announced.
        notifyItemInserted(recordsData.size() - 1);
    }

    public void addAll(List<FeedbackRecordsData> moveResults) {
        for (FeedbackRecordsData result : moveResults) {
            add(result);
        }
    }

    public void addLoadingFooter() {
        isLoadingAdded = true;
        // Appending the blank record with the flag already set makes the new last position render
        // as the progress row.
        add(new FeedbackRecordsData());
    }

    public void clear() {
        isLoadingAdded = false;
        // Removes the first item each time, and each removal sends its own notification. remove
        // finds the item again with indexOf, which relies on the record's equals.
        while (getItemCount() > 0) {
            remove(getItem(0));
        }
    }

    public FeedbackRecordsData getItem(int position) {
        return recordsData.get(position);
    }

    @Override
    public int getItemCount() {
        // A null list, which setRecordsData allows, counts as empty.
        return (recordsData == null) ? 0 : recordsData.size();
    }

    @Override
    public int getItemViewType(int position) {
        return (position == recordsData.size() - 1 && isLoadingAdded) ? LOADING : ITEM;
    }

    public List<FeedbackRecordsData> getRecordsData() {
        return recordsData;
    }

    public boolean isEmpty() {
        return getItemCount() == 0;
    }

    /**
     * Like clear(), this resets isLoadingAdded, and it redraws the whole list at once.
     */
    public void refreshEvents() {
        isLoadingAdded = false;
        recordsData.clear();
        notifyDataSetChanged();
    }

    public void remove(FeedbackRecordsData r) {
        int position = recordsData.indexOf(r);
        // A record not in the list is ignored.
        if (position > -1) {
            recordsData.remove(position);
            notifyItemRemoved(position);
        }
    }

    public void removeLoadingFooter() {
        isLoadingAdded = false;
        try {
            // Removes whatever record is last. On an empty list getItem(-1) throws and the catch
            // leaves everything unchanged.
            int position = recordsData.size() - 1;
            FeedbackRecordsData r = getItem(position);
            if (r != null) {
                recordsData.remove(position);
                notifyItemRemoved(position);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected class LoadingVH extends RecyclerView.ViewHolder {

        public LoadingVH(View itemView) {
            super(itemView);
        }

    }

    protected class dataVH extends RecyclerView.ViewHolder {

        private LinearLayout lytParent;
        private CardView cvMain;
        private TextView tvSubject;
        private TextView tvDate;
        private LinearLayout lytStatus;
        private ImageView imgStatus;
        private TextView tvStatus;
        private TextView tvRating;

        public dataVH(View v) {
            super(v);
            lytParent = v.findViewById(R.id.lyt_parent);
            cvMain = v.findViewById(R.id.cv_main);
            tvSubject = v.findViewById(R.id.tv_subject);
            tvDate = v.findViewById(R.id.tv_date);
            lytStatus = v.findViewById(R.id.lyt_status);
            imgStatus = v.findViewById(R.id.img_status);
            tvStatus = v.findViewById(R.id.tv_status);
            tvRating = v.findViewById(R.id.tv_rating);
        }
    }

    /**
     * Swaps the backing list without notifying the RecyclerView. Later add and remove calls change
     * the list passed in.
     */
    public void setRecordsData(List<FeedbackRecordsData> recordsData) {
        this.recordsData = recordsData;
    }

    public void setOnItemClickListenerDetail(OnItemClickListenerDetail onItemClickListenerDetail) {
        this.mOnItemClickListenerDetail = onItemClickListenerDetail;
    }

    public interface OnItemClickListenerDetail {
        void onItemClick(View v, FeedbackRecordsData obj, int position);
    }
}
