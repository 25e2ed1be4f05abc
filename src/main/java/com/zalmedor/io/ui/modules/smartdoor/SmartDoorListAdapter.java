/*
 * RecyclerView adapter that lists smart door records, with an optional "loading" footer. The
 * footer is an empty placeholder record appended at the end, and isLoadingAdded marks the last
 * position as that footer. Item rows show a photo, nickname and location, slide in the first time
 * a position is bound, and report taps on the photo and on the whole row to two separate
 * listeners. add, remove and the footer methods change the list and send item-level notifications;
 * refreshEvents clears it with one full refresh.
 */
package com.zalmedor.io.ui.modules.smartdoor;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zalmedor.io.R;
import com.zalmedor.io.data.model.SmartDoorRecordsData;
import com.zalmedor.io.util.CircleTransform;
import com.zalmedor.io.util.PicassoTrustAll;
import com.mikhaellopez.circularimageview.CircularImageView;

import java.util.ArrayList;
import java.util.List;

public class SmartDoorListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * setRecordsData replaces this list reference without notifying, and getItemCount treats a
     * null list as empty.
     */
    private List<SmartDoorRecordsData> recordsData;

    /**
     * View types returned by getItemViewType and switched on in onCreateViewHolder and
     * onBindViewHolder.
     */
    private static final int ITEM = 0;
    private static final int LOADING = 1;

    /**
     * The first listener receives taps on the photo, the second taps on the row layout.
     */
    private OnItemClickListener mOnItemClickListener;
    private OnItemClickListener mOnItemClickListenerDetail;

    /**
     * When true, the last element of recordsData is the placeholder footer rather than a real
     * record.
     */
    private boolean isLoadingAdded = false;

    private Context context;
    /**
     * Highest position animated so far. Starting at -1 lets position 0 animate, and it is not
     * reset by clear or refreshEvents.
     */
    private int lastPosition = -1;


    public SmartDoorListAdapter(Context context) {
        this.context = context;
        recordsData = new ArrayList<>();
    }

    public List<SmartDoorRecordsData> getRecordsData() {
        return recordsData;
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
        View v1 = inflater.inflate(R.layout.item_smart_door, parent, false);
        viewHolder = new dataVH(v1);
        return viewHolder;
    }

    private void setAnimation(View view, int position) {
        // Only positions beyond the furthest one already shown animate; after binding 0, 1 and 2,
        // rebinding 1 while scrolling back does not.
        if (position > lastPosition) {
            Animation animation = AnimationUtils.loadAnimation(context, R.anim.slide_in_bottom);
            view.startAnimation(animation);
            lastPosition = position;
        }
    }

    public boolean isEmpty() {
        return getItemCount() == 0;
    }

    public void setRecordsData(List<SmartDoorRecordsData> recordsData) {
        this.recordsData = recordsData;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        // Fetched before the type switch, so for the footer this is the empty placeholder and goes
        // unused.
        final SmartDoorRecordsData data = recordsData.get(position);
        switch (getItemViewType(position)) {
            case ITEM:
                dataVH userVH = (dataVH) holder;
                String photo = data.getPhoto();
                String nickName = data.getNickName();
                String locationName = data.getLocationName();

                if (photo == null || photo.isEmpty() || photo.equals("-") || photo.equals("no-image.png")) {
                    // Cancels any pending Picasso load for a recycled view so an earlier row's
                    // photo cannot overwrite the placeholder.
                    PicassoTrustAll.getInstance(context).cancelRequest(userVH.mPhoto);
                    userVH.mPhoto.setImageResource(R.drawable.menu_smart_door);
                } else {
                    PicassoTrustAll.getInstance(context)
                            .load(photo)
                            .transform(new CircleTransform())
                            .into(userVH.mPhoto);
                }

                userVH.mName.setText(nickName);
                userVH.mLocationName.setText(locationName);
                setAnimation(holder.itemView, position);

                userVH.mPhoto.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The position is read at tap time because inserts or removals may have
                        // moved the row; NO_POSITION means the row is being removed, so the tap is
                        // ignored.
                        if (mOnItemClickListener != null && holder.getAdapterPosition() != RecyclerView.NO_POSITION) {
                            mOnItemClickListener.onItemClick(v, data, holder.getAdapterPosition());
                        }
                    }
                });

                userVH.lytParent.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mOnItemClickListenerDetail != null && holder.getAdapterPosition() != RecyclerView.NO_POSITION) {
                            mOnItemClickListenerDetail.onItemClick(v, data, holder.getAdapterPosition());
                        }
                    }
                });
                break;
            case LOADING:
                // Do nothing
                break;
        }
    }

    @Override
    public int getItemCount() {
        return recordsData == null ? 0 : recordsData.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Only the last position can be the footer, and only while the flag is set; with 5
        // elements and the flag on, position 4 is LOADING and 0–3 are ITEM.
        return (position == recordsData.size() - 1 && isLoadingAdded) ? LOADING : ITEM;
    }

    public void add(SmartDoorRecordsData r) {
        recordsData.add(r);
        // The element was appended, so its index is size minus one.
        notifyItemInserted(recordsData.size() - 1);
    }

    /**
     * Sends one insert notification per record rather than one range notification.
     */
    public void addAll(List<SmartDoorRecordsData> moveResults) {
        for (SmartDoorRecordsData result : moveResults) {
            add(result);
        }
    }

    public void remove(SmartDoorRecordsData r) {
        // indexOf uses equals and removes only the first match; a record not in the list is a
        // no-op.
        int position = recordsData.indexOf(r);
        if (position > -1) {
            recordsData.remove(position);
            notifyItemRemoved(position);
        }
    }

    /**
     * Empties the list and drops the footer with one full notifyDataSetChanged instead of per-item
     * removals.
     */
    public void refreshEvents() {
        isLoadingAdded = false;
        recordsData.clear();
        notifyDataSetChanged();
    }

    public void clear() {
        // Removes from the head one at a time, sending a removal notification for each until the
        // count is zero.
        isLoadingAdded = false;
        while (getItemCount() > 0) {
            remove(getItem(0));
        }
    }

    public void addLoadingFooter() {
        // The flag is set before the append so the new last row is bound as LOADING.
        isLoadingAdded = true;
        add(new SmartDoorRecordsData());
    }

    public void removeLoadingFooter() {
        // The flag is cleared first; on an empty list getItem(-1) throws, and the exception is
        // caught and printed, so nothing is removed.
        isLoadingAdded = false;

        try {
            int position = recordsData.size() - 1;
            SmartDoorRecordsData result = getItem(position);

            if (result != null) {
                recordsData.remove(position);
                notifyItemRemoved(position);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Helpers -------------------------------------------------------------------------------------
    public SmartDoorRecordsData getItem(int position) {
        // Throws IndexOutOfBoundsException for a position outside the list, including the -1 that
        // removeLoadingFooter can pass.
        return recordsData.get(position);
    }

    public void setOnItemClickListener(final OnItemClickListener mItemClickListener) {
        this.mOnItemClickListener = mItemClickListener;
    }

    public void setOnItemClickListenerDetail(final OnItemClickListener mItemClickListenerDetail) {
        this.mOnItemClickListenerDetail = mItemClickListenerDetail;
    }

    /**
     * Receives the tapped view, the record bound to that row and its current adapter position.
     */
    public interface OnItemClickListener {
        void onItemClick(View view, SmartDoorRecordsData obj, int position);
    }

    /**
     * Holds the views of one item_smart_door row, looked up once when the holder is created.
     */
    protected class dataVH extends RecyclerView.ViewHolder {
        private CircularImageView mPhoto;
        private TextView mName, mLocationName;
        public LinearLayout lytParent;

        public dataVH(View itemView) {
            super(itemView);
            lytParent = itemView.findViewById(R.id.lyt_parent);
            mPhoto = itemView.findViewById(R.id.img_photo);
            mName = itemView.findViewById(R.id.tv_name);
            mLocationName = itemView.findViewById(R.id.tv_location_name);
        }
    }

    /**
     * Footer holder for item_progress; onBindViewHolder sets nothing on it.
     */
    protected class LoadingVH extends RecyclerView.ViewHolder {
        public LoadingVH(View itemView) {
            super(itemView);
        }
    }


}
