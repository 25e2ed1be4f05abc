/*
 * Feeds a RecyclerView with e-learning records: each record is bound into an item row showing
 * name, category, content-type, lock and request-status icons, a cover image and a relative
 * creation time. A trailing empty record plus the isLoadingAdded flag turns the last row into a
 * progress footer while more pages load. Callers append pages through add/addAll, show or hide the
 * footer with addLoadingFooter/removeLoadingFooter, and reset with refreshEvents or clear. Row
 * taps are forwarded to a listener registered by the host screen.
 */
package com.zalmedor.io.ui.modules.elearning;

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
import com.zalmedor.io.data.model.ElearningRecordsData;
import com.zalmedor.io.util.PicassoTrustAll;
import com.zalmedor.io.util.TimeAgo;
import com.zalmedor.io.util.Tools;
import com.zalmedor.io.util.ViewAnimation;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The row kind is decided per position by getItemViewType, so the list and isLoadingAdded must
 * stay in step for the footer to render correctly.
 */
public class ElearningListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final String TAG = "ElearningListAdapter";

    /**
     * Backing list shared by binding and every mutator; it may be replaced wholesale through
     * setRecordsData.
     */
    private List<ElearningRecordsData> recordsData;
    /**
     * View-type codes returned by getItemViewType and switched on when creating and binding
     * holders.
     */
    private static final int ITEM = 0;
    private static final int LOADING = 1;

    /**
     * True only while the last list element is the placeholder added by addLoadingFooter.
     */
    private boolean isLoadingAdded = false;
    private Context context;
    /**
     * Highest position animated so far; -1 lets position 0 animate on first bind.
     */
    private int lastPosition = -1;

    private OnItemClickListener mOnItemClickListenerDetail;
    private OnItemClickListener mOnItemClickListenerPhoto;


    public ElearningListAdapter(Context context) {
        this.context = context;
        recordsData = new ArrayList<>();
    }

    public List<ElearningRecordsData> getRecordsData() {
        return recordsData;
    }

    /**
     * Swaps the list reference without notifying the RecyclerView, so the caller must trigger a
     * refresh itself.
     */
    public void setRecordsData(List<ElearningRecordsData> recordsData) {
        this.recordsData = recordsData;
    }

    /**
     * Inflates with attachToRoot false because RecyclerView attaches the row itself; the parent
     * only supplies layout params.
     */
    @NonNull
    private RecyclerView.ViewHolder getViewHolder(ViewGroup parent, LayoutInflater inflater) {
        View v1 = inflater.inflate(R.layout.item_elearning, parent, false);
        return new dataVH(v1);
    }

    /**
     * Animates a row only the first time its position goes past lastPosition, so rows scrolled
     * back into view slide in no more than once; e.g. after binding 0..5, rebinding 3 does
     * nothing.
     */
    private void setAnimation(View view, int position) {
        if (position > lastPosition) {
            Animation animation = AnimationUtils.loadAnimation(context, R.anim.slide_in_bottom);
            view.startAnimation(animation);
            lastPosition = position;
        }
    }

    /**
     * Flips the arrow through Tools.toggleArrow, then expands or collapses the section, and
     * returns the requested state so a caller can store it.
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

    @Override
    public int getItemViewType(int position) {
        // With 5 elements and the footer flag set, only position 4 reports LOADING; without the
        // flag every position is ITEM.
        return (position == recordsData.size() - 1 && isLoadingAdded) ? LOADING : ITEM;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // getItemViewType yields only ITEM or LOADING, so one of the two cases always assigns the
        // holder.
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

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        switch (getItemViewType(position)) {
            case ITEM:
                // data and position are final so the click listener below can capture them for
                // this bind.
                final ElearningRecordsData data = recordsData.get(position);
                dataVH vh = (dataVH) holder;
                String tv_elearning_name = data.getElearningName();
                String tv_elearning_category_name = data.getElearningCategoryName();
                data.getContentUrl();
                String contentImage = data.getContentImage();
                data.getContentId();
                int contentType = data.getContentType();
                int allocation = data.getAllocation();
                int requestStatus = data.getRequestStatus();
                String createdAt = data.getCreatedAt();

                Date date = Tools.stringToDate(createdAt);
                String timeAgo = TimeAgo.getTimeAgo(date, context);

                int iconColor          = context.getResources().getColor(R.color.indigo_800);
                int icon_content_color = context.getResources().getColor(R.color.red_800);
                int icon_allocation    = context.getResources().getColor(R.color.yellow_800);
                int icon_request       = context.getResources().getColor(R.color.green_800);

                // Type 1 maps to the video icon, 2 to the PDF icon, and any other value falls back
                // to the video icon.
                int content_ic = contentType == 1 ? R.drawable.ic_ondemand_video :
                        contentType == 2 ? R.drawable.ic_picture_as_pdf : R.drawable.ic_ondemand_video;
                // Defaults shown when allocation is neither 1 nor 2: open lock and visible eye.
                int request_ic = R.drawable.ic_visibility;
                int allocation_ic = R.drawable.ic_lock_open;
                // Locked content stays hidden until its access request is approved
                switch (allocation){
                    case 1:
                        allocation_ic = R.drawable.ic_lock_open;
                        break;
                    case 2:
                        allocation_ic = R.drawable.ic_lock;
                        // Only request status 1 keeps the visible eye; e.g. allocation 2 with
                        // status 0 shows a closed lock and a crossed-out eye.
                        switch (requestStatus){
                            case 1: break;
                            default:
                                request_ic = R.drawable.ic_visibility_off;
                                break;
                        }
                        break;
                }

                vh.tv_elearning_name.setText(tv_elearning_name);
                vh.tv_elearning_name.setTextColor(iconColor);
                vh.tv_elearning_category_name.setText(tv_elearning_category_name);
                vh.img_content_type.setImageResource(content_ic);
                vh.img_content_type.setColorFilter(icon_content_color);
                vh.img_allocation.setImageResource(allocation_ic);
                vh.img_allocation.setColorFilter(icon_allocation);
                vh.img_request_status.setImageResource(request_ic);
                vh.img_request_status.setColorFilter(icon_request);
                vh.tv_time_ago.setText(timeAgo);

                // Null, empty, "-" and "no-image.png" all count as no image and show the app
                // placeholder; the scale type is set in both branches because recycled views keep
                // the previous row's setting.
                if(contentImage != null && !contentImage.isEmpty() && !contentImage.equals("-") && !contentImage.equals("no-image.png")){
                    vh.img_photo.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    PicassoTrustAll.getInstance(context).load(contentImage).into(vh.img_photo);
                }else{
                    vh.img_photo.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    vh.img_photo.setImageResource(R.drawable.zalmedor_palm_solid_mipmap);
                }

                setAnimation(holder.itemView, position);

                // The listener is looked up at click time, so one registered after binding still
                // receives taps.
                vh.lyt_parent.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (mOnItemClickListenerDetail != null) {
                            mOnItemClickListenerDetail.onItemClick(view, data, position);
                        }
                    }
                });
                break;
            // The footer row has nothing to bind; its layout alone shows progress.
            case LOADING:
//                Do nothing
                break;
        }
    }

    @Override
    public int getItemCount() {
        // Returns 0 for a null list, which setRecordsData permits.
        return recordsData == null ? 0 : recordsData.size();
    }

    public ElearningRecordsData getItem(int position) {
        return recordsData.get(position);
    }

    public void setOnItemClickListenerDetail(final OnItemClickListener mItemClickListenerDetail) {
        this.mOnItemClickListenerDetail = mItemClickListenerDetail;
    }

    public void setOnItemClickListenerPhoto(final OnItemClickListener mItemClickListenerPhoto) {
        this.mOnItemClickListenerPhoto = mItemClickListenerPhoto;
    }

    /**
     * Appends one by one, firing a separate insertion notification per record.
     */
    public void addAll(List<ElearningRecordsData> mRecordsData) {
        for (ElearningRecordsData recordsData : mRecordsData) {
            add(recordsData);
        }
    }

    /**
     * Inserts at the end and notifies only that index, so existing rows are not rebound.
     */
    public void add(ElearningRecordsData records) {
        recordsData.add(records);
        notifyItemInserted(recordsData.size() - 1);
    }

    /**
     * The empty record only holds the footer's slot; it is never bound as data because
     * getItemViewType marks that last position as LOADING.
     */
    public void addLoadingFooter() {
        isLoadingAdded = true;
        add(new ElearningRecordsData());
    }

    /**
     * Drops everything in one step with a full dataset notification, unlike clear, which removes
     * row by row.
     */
    public void refreshEvents() {
        isLoadingAdded = false;
        recordsData.clear();
        notifyDataSetChanged();
    }

    /**
     * The flag is cleared first so the last row stops reporting LOADING even if removal fails.
     */
    public void removeLoadingFooter() {
        isLoadingAdded = false;
        // On an empty list the index is -1 and getItem throws; the catch prints the trace and
        // leaves the list unchanged.
        try {
            int position = recordsData.size() - 1;
            ElearningRecordsData records = getItem(position);
            if (records != null) {
                recordsData.remove(position);
                notifyItemRemoved(position);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Finds the record with indexOf, so it removes the first equal element; a record not in the
     * list is ignored.
     */
    public void remove(ElearningRecordsData records) {
        int position = recordsData.indexOf(records);
        if (position > -1) {
            recordsData.remove(position);
            notifyItemRemoved(position);
        }
    }

    public boolean isEmpty() {
        return getItemCount() == 0;
    }

    /**
     * Repeatedly removes the head element, sending one removal notification per record until the
     * count reaches zero.
     */
    public void clear() {
        isLoadingAdded = false;
        while (getItemCount() > 0) {
            remove(getItem(0));
        }
    }

    /**
     * Receives the tapped row's view, its record and the adapter position captured at bind time.
     */
    public interface OnItemClickListener {
        void onItemClick(View view, ElearningRecordsData obj, int pos);
    }

    /**
     * Caches the row's child views once so binding does not repeat findViewById lookups.
     */
    protected class dataVH extends RecyclerView.ViewHolder {
        private LinearLayout lyt_parent;
        private ImageView img_photo;
        private TextView tv_elearning_name;
        private TextView tv_elearning_category_name;
        private ImageView img_content_type;
        private ImageView img_allocation;
        private ImageView img_request_status;
        private TextView tv_time_ago;

        public dataVH(View view) {
            super(view);
            lyt_parent = view.findViewById(R.id.lyt_parent);
            img_photo = view.findViewById(R.id.img_photo);
            tv_elearning_name = view.findViewById(R.id.tv_elearning_name);
            tv_elearning_category_name = view.findViewById(R.id.tv_elearning_category_name);
            img_content_type = view.findViewById(R.id.img_content_type);
            img_allocation = view.findViewById(R.id.img_allocation);
            img_request_status = view.findViewById(R.id.img_request_status);
            tv_time_ago = view.findViewById(R.id.tv_time_ago);
        }
    }

    /**
     * Holder for the progress footer; it needs no view references because nothing is bound into
     * it.
     */
    protected class LoadingVH extends RecyclerView.ViewHolder {

        public LoadingVH(View view) {
            super(view);
        }
    }

}
