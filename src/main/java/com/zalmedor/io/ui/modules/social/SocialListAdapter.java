/*
 * Turns a list of social feed records into RecyclerView rows and can show a progress row at the
 * end while another page loads. The progress row is an empty placeholder record kept in the same
 * list. A flag makes the last position report the loading type, and view type lookup, holder
 * creation and binding all branch on that type. Binding fills the sender, title, description,
 * relative time, avatar and optional image, shows the like and comment counts only when the record
 * allows them, slides each newly reached row in, and passes row taps to a detail listener. Callers
 * add pages with addAll, wrap fetches in addLoadingFooter and removeLoadingFooter, and empty the
 * list with refreshEvents or clear.
 */
package com.zalmedor.io.ui.modules.social;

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
import com.zalmedor.io.data.model.DataUser;
import com.zalmedor.io.data.model.SocialRecordsData;
import com.zalmedor.io.util.PicassoTrustAll;
import com.zalmedor.io.util.TimeAgo;
import com.zalmedor.io.util.Tools;
import com.zalmedor.io.util.ViewAnimation;
import com.mikhaellopez.circularimageview.CircularImageView;

import java.util.ArrayList;
import java.util.List;

public class SocialListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private static final String TAG = "SocialListAdapter";
    private List<SocialRecordsData> recordsData;
    private DataUser mDataUser;

    private static final int ITEM = 0;
    private static final int LOADING = 1;

    /**
     * True while the last entry in recordsData is the placeholder footer. addLoadingFooter sets it
     * before appending so the inserted row is already typed as LOADING when it binds.
     */
    private boolean isLoadingAdded = false;

    private int mType;
    /**
     * Highest position animated so far; starting at -1 lets position 0 animate on its first bind.
     */
    private int lastPosition = -1;

    private OnItemClickListener mOnItemClickListenerDetail, mOnItemClickListenerPhoto;

    public SocialListAdapter(Context context, DataUser user, int type) {
        this.context = context;
        recordsData = new ArrayList<>();
        this.mDataUser = user;
        this.mType = type;
    }

    @NonNull
    private RecyclerView.ViewHolder getViewHolder(ViewGroup parent, LayoutInflater inflater) {
        RecyclerView.ViewHolder viewHolder;
        View v = inflater.inflate(R.layout.item_social, parent, false);
        viewHolder = new dataVH(v);
        return viewHolder;
    }

    @Override
    public int getItemViewType(int position) {
        // Only the final slot can be the footer, and only while the flag is set: with 5 entries
        // and a footer added, position 4 is LOADING and 0 to 3 are ITEM.
        return (position == recordsData.size() - 1 && isLoadingAdded) ? LOADING : ITEM;
    }

    protected class dataVH extends RecyclerView.ViewHolder {
        private LinearLayout lytParent, lytLike, lytComment;
        private CircularImageView imgPhoto;
        private TextView tvName, tvTitle, tvTimeAgo, tvDescription, tvLike, tvComment;
        private ImageView imgImage;

        public dataVH(View v) {
            super(v);

            lytParent = v.findViewById(R.id.lyt_parent);

            imgPhoto = v.findViewById(R.id.img_photo);
            tvName = v.findViewById(R.id.tv_name);
            tvTitle = v.findViewById(R.id.tv_title);
            tvDescription = v.findViewById(R.id.tv_description);
            imgImage = v.findViewById(R.id.img_image);

            lytLike = v.findViewById(R.id.lyt_like);
            tvLike = v.findViewById(R.id.tv_like);

            lytComment = v.findViewById(R.id.lyt_comment);
            tvComment = v.findViewById(R.id.tv_comment);

            tvTimeAgo = v.findViewById(R.id.tv_time_ago);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // Footer rows hold an empty placeholder record and a LoadingVH, so they get no data
        // binding.
        if (getItemViewType(position) == ITEM) {
            final SocialRecordsData record = recordsData.get(position);
            String mPin = mDataUser.getDataEmp().getEmpPin();
            final dataVH vh = ((dataVH) holder);
            String senderPin = record.getSenderPin();
            String senderName = record.getSenderName();
            String senderPhoto = record.getSenderPhoto();
            // The createdAt string is parsed to a Date by Tools.stringToDate, then rendered as
            // relative text by TimeAgo using the context.
            String timeAgo = TimeAgo.getTimeAgo(Tools.stringToDate(record.getCreatedAt()), context);
            String title = record.getTitle();
            String description = record.getDescription();
            int showImage = record.getShowImage();
            String image = record.getImage();
            int allowGiveLike = record.getAllowGiveLike();
            int allowComment = record.getAllowComment();
            int totalGiveLike = record.getTotalGiveLike();
            int totalComment = record.getTotalComment();

            String strLike = context.getString(R.string.fragment_social_total_like, totalGiveLike);
            String strComment = context.getString(R.string.fragment_social_total_comment, totalComment);
            // Only the value 1 shows a section; any other value sets it GONE, so it takes no space
            // in the row.
            if (allowGiveLike == 1) {
                vh.lytLike.setVisibility(View.VISIBLE);
                vh.tvLike.setText(strLike);
            } else {
                vh.lytLike.setVisibility(View.GONE);
            }

            if (allowComment == 1) {
                vh.lytComment.setVisibility(View.VISIBLE);
                vh.tvComment.setText(strComment);
            } else {
                vh.lytComment.setVisibility(View.GONE);
            }

            vh.tvName.setText(senderName);
            vh.tvTitle.setText(title);
            vh.tvDescription.setText(description);
            vh.tvTimeAgo.setText(timeAgo);
            // Null, empty, "-" and "no-image.png" all mean the sender has no photo. Holders are
            // recycled, so any pending load is cancelled before the default avatar is set;
            // otherwise a late load from an earlier binding could replace it.
            if (senderPhoto != null && !senderPhoto.isEmpty() && !senderPhoto.equals("-") && !senderPhoto.equals("no-image.png")) {
                PicassoTrustAll.getInstance(context).load(senderPhoto).into(vh.imgPhoto);
            } else {
                PicassoTrustAll.getInstance(context).cancelRequest(vh.imgPhoto);
                vh.imgPhoto.setImageResource(R.drawable.avatar_general);
            }

            // The image area is shown only when showImage is 1. A missing image URL then falls
            // back to the bg_add drawable, using the same cancel-then-set steps as the avatar.
            if (showImage == 1) {
                vh.imgImage.setVisibility(View.VISIBLE);
                if (image != null && !image.isEmpty() && !image.equals("-") && !image.equals("no-image.png")) {
                    PicassoTrustAll.getInstance(context).load(image).into(vh.imgImage);
                } else {
                    PicassoTrustAll.getInstance(context).cancelRequest(vh.imgImage);
                    vh.imgImage.setImageResource(R.drawable.bg_add);
                }
            } else {
                vh.imgImage.setVisibility(View.GONE);
            }


            setAnimation(holder.itemView, position);

            // A new listener is attached on each bind and captures this bind's record and
            // position. It reads the detail listener field when clicked, so a listener set after
            // binding still receives taps.
            vh.lytParent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mOnItemClickListenerDetail != null) {
                        mOnItemClickListenerDetail.onItemClick(view, record, position);
                    }
                }
            });
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder vh = null;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        switch (viewType) {
            case ITEM:
                vh = getViewHolder(parent, inflater);
                break;
            case LOADING:
                View v2 = inflater.inflate(R.layout.item_progress, parent, false);
                vh = new LoadingVH(v2);
                break;
        }
        return vh;
    }

    protected class LoadingVH extends RecyclerView.ViewHolder {
        public LoadingVH(View v) {
            super(v);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(View view, SocialRecordsData record, int pos);
    }

    public void setOnItemClickListenerDetail(final OnItemClickListener mItemClickListener) {
        this.mOnItemClickListenerDetail = mItemClickListener;
    }

    public void setOnItemClickListenerPhoto(final OnItemClickListener mItemClickListener) {
        this.mOnItemClickListenerPhoto = mItemClickListener;
    }

    @Override
    public int getItemCount() {
        // Guards against a null list, which setRecordsData can install.
        return recordsData == null ? 0 : recordsData.size();
    }

    public SocialRecordsData getItem(int position) {
        return recordsData.get(position);
    }

    /*
    Helpers
    _________________________________________________________________________________________________
     */

    private void setAnimation(View viewToAnimate, int position) {
        // Animates only rows beyond the furthest position reached. For example, after binding rows
        // 0 to 5, scrolling back to row 3 plays nothing because 3 is not greater than 5.
        if (position > lastPosition) {
            Animation animation = AnimationUtils.loadAnimation(context, R.anim.slide_in_bottom);
            viewToAnimate.startAnimation(animation);
            lastPosition = position;
        }
    }

    public void add(SocialRecordsData r) {
        recordsData.add(r);
        // Appends at the end and notifies just that slot rather than refreshing the whole list.
        notifyItemInserted(recordsData.size() - 1);
    }

    /**
     * Drops every entry, including any footer, and redraws everything at once.
     */
    public void refreshEvents() {
        isLoadingAdded = false;
        recordsData.clear();
        notifyDataSetChanged();
    }

    /**
     * Each record goes through add, so each gets its own insertion notice. If a footer is present
     * the new records land after it, so call removeLoadingFooter before adding a page.
     */
    public void addAll(List<SocialRecordsData> recordsData) {
        for (SocialRecordsData result : recordsData) {
            add(result);
        }
    }

    public void remove(SocialRecordsData r) {
        // indexOf finds the first entry equal to r, so only one match is removed per call.
        int position = recordsData.indexOf(r);
        if (position > -1) {
            recordsData.remove(position);
            notifyItemRemoved(position);
        }
    }

    public boolean isEmpty() {
        return getItemCount() == 0;
    }

    /**
     * The footer is a fresh, empty record; getItemViewType recognises it by position and flag, not
     * by its contents.
     */
    public void addLoadingFooter() {
        isLoadingAdded = true;
        add(new SocialRecordsData());
    }

    public void removeLoadingFooter() {
        isLoadingAdded = false;
        // Removes whatever sits in the last slot, so it should follow addLoadingFooter. On an
        // empty list, getItem(-1) throws, and the catch swallows it after printing the trace.
        int position = 0;
        try {
            position = recordsData.size() - 1;
            SocialRecordsData result = getItem(position);
            if (result != null) {
                recordsData.remove(position);
                notifyItemRemoved(position);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void clear() {
        isLoadingAdded = false;
        // Empties from the front one entry at a time, with a separate removal notice for each.
        while (getItemCount() > 0) {
            remove(getItem(0));
        }
    }

    public void setRecordsData(List<SocialRecordsData> recordsData) {
        // Swaps the list reference without notifying, so the caller must notify afterwards. Later
        // add and remove calls then change the caller's list.
        this.recordsData = recordsData;
    }

    public List<SocialRecordsData> getRecordsData() {
        return recordsData;
    }

    /**
     * Rotates the arrow to match show, expands or collapses lyt, and returns show so the caller
     * can store the new state.
     */
    private boolean toggleLayoutExpand(boolean show, View imgArrow, View lyt) {
        Tools.toggleArrow(show, imgArrow);
        if (show) {
            ViewAnimation.expand(lyt);
        } else {
            ViewAnimation.collapse(lyt);
        }
        return show;
    }
}
