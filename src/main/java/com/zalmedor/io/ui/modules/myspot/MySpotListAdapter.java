/*
 * Shows a user's spot records as cards in a RecyclerView and can append a loading footer row while
 * more data is fetched. Each card is coloured by how long ago its spot was last visited. The card
 * shows only the actions that fit whether the signed-in employee's PIN matches the spot's user.
 * The footer is an empty SpotRecordsData added as the last list element while isLoadingAdded is
 * true, and getItemViewType turns that pair into the LOADING type. Taps on action buttons and on
 * the card body go to two separate listener interfaces set from outside, each tagged with the
 * record and its adapter position.
 */
package com.zalmedor.io.ui.modules.myspot;

import android.content.Context;
import android.util.Log;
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
import com.zalmedor.io.data.model.SpotRecordsData;
import com.zalmedor.io.util.TimeAgo;
import com.zalmedor.io.util.Tools;
import com.zalmedor.io.util.ViewAnimation;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MySpotListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final String TAG = MySpotListAdapter.class.getSimpleName();

    /**
     * Used to resolve strings, colours and the slide-in animation during binding.
     */
    private Context context;
    /**
     * Holds both the data rows and, while a footer is shown, the trailing placeholder record.
     */
    private List<SpotRecordsData> recordsData;
    /**
     * Supplies the signed-in employee's PIN, which is compared against each record's spot user
     * when binding.
     */
    private DataUser mDataUser;

    private static final int ITEM = 0;
    private static final int LOADING = 1;

    /**
     * Must be true exactly while the last element of recordsData is the footer placeholder;
     * getItemViewType relies on this to pick the LOADING layout.
     */
    private boolean isLoadingAdded = false;

    /**
     * Highest position animated so far; -1 lets position 0 animate on first bind.
     */
    private int lastPosition = -1;

    private OnItemClickListenerAction mOnItemClickListenerAction;
    private OnItemClickListenerDetail mOnItemClickListenerDetail;

    public MySpotListAdapter(Context context, DataUser dataUser) {
        this.context = context;
        this.recordsData = new ArrayList<>();

        mDataUser = dataUser;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
        RecyclerView.ViewHolder viewHolder = null;

        // getItemViewType only yields ITEM or LOADING, so the null initial value is replaced for
        // every type it produces.
        switch (viewType) {
            case ITEM:
                viewHolder = getViewHolder(viewGroup, inflater);
                break;
            case LOADING:
                View v2 = inflater.inflate(R.layout.item_progress, viewGroup, false);
                viewHolder = new LoadingVH(v2);
                break;
        }

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        switch (getItemViewType(position)) {
            case ITEM:
                final SpotRecordsData record = recordsData.get(position);
                dataVH vh = (dataVH) holder;

                // Requires mDataUser, its employee data and the PIN to be non-null, since equals
                // is called on this PIN below.
                String userPin = mDataUser.getDataEmp().getEmpPin();

                String locationName = record.getLocationName();
                String locationCategoryName = record.getLocationCategoryName();
                String spotUsedByName = record.getSpotUsedByName();
                String spotLastVisitAt = record.getSpotLastVisitAt();
                String empPinUsedSpot = record.getSpotUsedBy();

                // Defaults used when the record has no last-visit time: the not-available text on
                // a teal card with white text.
                String timeAgo = context.getString(R.string.not_available_initial);
                int backgroundColor = context.getResources().getColor(R.color.teal_400);
                int textColor = context.getResources().getColor(R.color.white);

                if (spotLastVisitAt != null) {
                    Log.d(TAG, "spotLastVisitAt => " + spotLastVisitAt);
                    Date spotLastVisitDate = Tools.stringToDate(spotLastVisitAt);
                    Log.d(TAG, "spotLastVisitDate => " + spotLastVisitDate);
                    timeAgo = TimeAgo.getTimeAgo(spotLastVisitDate, context);
                    Log.d(TAG, "timeAgo => " + timeAgo);
                    // The returned number picks the card colour band below. For example, 20 gives
                    // orange and 30 or more gives red. A negative value matches no band and keeps
                    // the teal default.
                    int timeAgoDim = TimeAgo.getTimeAgoDim(spotLastVisitDate, context, 1);
                    Log.d(TAG, "timeAgoDim => " + timeAgoDim);

                    if (timeAgoDim >= 0 && timeAgoDim < 15) {
                        backgroundColor = context.getResources().getColor(R.color.teal_400);
                        textColor = context.getResources().getColor(R.color.white);
                    } else if (timeAgoDim >= 15 && timeAgoDim < 30) {
                        backgroundColor = context.getResources().getColor(R.color.orange_400);
                        textColor = context.getResources().getColor(R.color.white);
                    } else if (timeAgoDim >= 30) {
                        backgroundColor = context.getResources().getColor(R.color.red_400);
                        textColor = context.getResources().getColor(R.color.white);
                    }

                    // History is offered only for records that have a last-visit time; the
                    // statistic action is hidden in both branches.
                    vh.lytActionHistory.setVisibility(View.VISIBLE);
                    vh.lytActionStatistic.setVisibility(View.GONE);
                } else {
                    vh.lytActionHistory.setVisibility(View.GONE);
                    vh.lytActionStatistic.setVisibility(View.GONE);
                }

                // If the record's spot user is null or a different PIN, only transfer is shown. If
                // it matches the signed-in PIN, only scan is shown. Delete stays hidden either
                // way.
                if (!userPin.equals(empPinUsedSpot)) {
                    vh.lytActionScan.setVisibility(View.GONE);
                    vh.lytActionTransfer.setVisibility(View.VISIBLE);
                    vh.lytActionDelete.setVisibility(View.GONE);
                } else {
                    vh.lytActionScan.setVisibility(View.VISIBLE);
                    vh.lytActionTransfer.setVisibility(View.GONE);
                    vh.lytActionDelete.setVisibility(View.GONE);
                }

                vh.cvMain.setBackgroundColor(backgroundColor);
                vh.tvLocationName.setText(locationName);
                vh.tvLocationName.setTextColor(textColor);
                vh.tvLocationCategoryName.setText(locationCategoryName);
                vh.tvLocationCategoryName.setTextColor(textColor);
                vh.tvEmpName.setText(spotUsedByName);
                vh.tvEmpName.setTextColor(textColor);
                vh.tvTimeAgo.setText(timeAgo);
                vh.tvTimeAgo.setTextColor(textColor);
                // Icons are tinted with the same text colour so they stay readable on the chosen
                // card background.
                vh.imgActionScan.setColorFilter(textColor);
                vh.imgActionTransfer.setColorFilter(textColor);
                vh.imgActionHistory.setColorFilter(textColor);
                vh.imgActionStatistic.setColorFilter(textColor);
                vh.imgActionDelete.setColorFilter(textColor);

                // Runs after the views are filled so the item slides in with its final content.
                setAnimation(holder.itemView, position);

                // Holders are recycled, so each bind sets fresh listeners that replace the ones
                // from the previous record. The action codes passed are 1 scan, 2 transfer, 3
                // history, 4 statistic and 5 delete.
                vh.lytActionScan.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (mOnItemClickListenerAction != null) {
                            mOnItemClickListenerAction.onItemClick(view, record, position, 1);
                        }
                    }
                });

                vh.lytActionTransfer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (mOnItemClickListenerAction != null) {
                            mOnItemClickListenerAction.onItemClick(view, record, position, 2);
                        }
                    }
                });

                vh.lytActionHistory.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (mOnItemClickListenerAction != null) {
                            mOnItemClickListenerAction.onItemClick(view, record, position, 3);
                        }
                    }
                });

                vh.lytActionStatistic.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (mOnItemClickListenerAction != null) {
                            mOnItemClickListenerAction.onItemClick(view, record, position, 4);
                        }
                    }
                });

                vh.lytActionDelete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (mOnItemClickListenerAction != null) {
                            mOnItemClickListenerAction.onItemClick(view, record, position, 5);
                        }
                    }
                });

                // A tap anywhere on the card body goes to the detail listener, not the action
                // listener.
                vh.lytParent.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (mOnItemClickListenerDetail != null) {
                            mOnItemClickListenerDetail.onItemClick(view, record, position);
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
    public int getItemViewType(int position) {
        // Only the last position can be LOADING, and only while the footer flag is set. With 5
        // elements and the flag on, position 4 is LOADING and 0 to 3 are ITEM.
        return (position == recordsData.size() - 1 && isLoadingAdded) ? LOADING : ITEM;
    }

    @Override
    public int getItemCount() {
        // The footer placeholder is included in this count. A null list, possible through
        // setRecordsData, counts as empty.
        return recordsData == null ? 0 : recordsData.size();
    }

    /**
     * Stores the caller's list object itself, so later add and remove calls here change that same
     * list. No change notification is sent from this method.
     */
    public void setRecordsData(List<SpotRecordsData> recordsData) {
        this.recordsData = recordsData;
    }

    public List<SpotRecordsData> getRecordsData() {
        return recordsData;
    }

    public void add(SpotRecordsData record) {
        recordsData.add(record);
        // Notifies the single new position so RecyclerView animates one insertion instead of
        // rebinding everything.
        notifyItemInserted(recordsData.size() - 1);
    }

    public void addAll(List<SpotRecordsData> events) {
        // Each record is inserted and notified one at a time through add.
        for (SpotRecordsData record : events) {
            add(record);
        }
    }

    public void remove(SpotRecordsData record) {
        // Finds the first element equal to the record, so with duplicates only that one is
        // removed; a record not in the list is ignored.
        int position = recordsData.indexOf(record);
        if (position > -1) {
            recordsData.remove(position);
            notifyItemRemoved(position);
        }
    }

    public void clear() {
        // Resets the flag first so no row is reported as LOADING while elements are removed one by
        // one from the front.
        isLoadingAdded = false;
        while (getItemCount() > 0) {
            remove(getItem(0));
        }
    }

    public boolean isEmpty() {
        return getItemCount() == 0;
    }

    /**
     * Empties the list in one step and redraws everything, without per-item removal animations.
     */
    public void refreshEvents() {
        isLoadingAdded = false;
        recordsData.clear();
        notifyDataSetChanged();
    }

    /**
     * The flag is set before the placeholder is added, so the new last position is already
     * reported as LOADING.
     */
    public void addLoadingFooter() {
        isLoadingAdded = true;
        add(new SpotRecordsData());
    }

    public void removeLoadingFooter() {
        // Cleared first so the row left last after removal is typed as an ITEM again.
        isLoadingAdded = false;

        try {
            // On an empty list this is -1, and getItem throws. The catch below absorbs that case
            // and only prints the trace.
            int position = recordsData.size() - 1;
            SpotRecordsData record = getItem(position);

            // Removes the last element whenever it is non-null, whether or not it is the
            // placeholder.
            if (record != null) {
                recordsData.remove(position);
                notifyItemRemoved(position);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public SpotRecordsData getItem(int position) {
        return recordsData.get(position);
    }

    @NonNull
    private RecyclerView.ViewHolder getViewHolder(ViewGroup parent, LayoutInflater inflater) {
        RecyclerView.ViewHolder viewHolder;
        View v1 = inflater.inflate(R.layout.item_my_spot, parent, false);
        viewHolder = new dataVH(v1);
        return viewHolder;
    }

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
     * Footer holder with no bound views; the progress layout needs no data.
     */
    protected class LoadingVH extends RecyclerView.ViewHolder {

        public LoadingVH(View view) {
            super(view);
        }
    }

    /**
     * Looks up every view of the item_my_spot layout once, so binding can reuse the references
     * instead of searching the view tree each time.
     */
    protected class dataVH extends RecyclerView.ViewHolder {
        private LinearLayout lytParent;
        private CardView cvMain;
        private TextView tvLocationName, tvLocationCategoryName, tvEmpName, tvTimeAgo;
        private LinearLayout lytActionScan, lytActionTransfer, lytActionHistory, lytActionStatistic, lytActionDelete;
        private ImageView imgActionScan, imgActionTransfer, imgActionHistory, imgActionStatistic, imgActionDelete;

        public dataVH(View view) {
            super(view);

            lytParent = (LinearLayout) view.findViewById(R.id.lyt_parent);
            cvMain = (CardView) view.findViewById(R.id.cv_main);
            tvLocationName = (TextView) view.findViewById(R.id.tv_location_name);
            tvLocationCategoryName = (TextView) view.findViewById(R.id.tv_location_category_name);
            tvEmpName = (TextView) view.findViewById(R.id.tv_emp_name);
            tvTimeAgo = (TextView) view.findViewById(R.id.tv_time_ago);
            lytActionScan = (LinearLayout) view.findViewById(R.id.lyt_action_scan);
            lytActionTransfer = (LinearLayout) view.findViewById(R.id.lyt_action_transfer);
            lytActionHistory = (LinearLayout) view.findViewById(R.id.lyt_action_history);
            lytActionStatistic = (LinearLayout) view.findViewById(R.id.lyt_action_statistic);
            lytActionDelete = (LinearLayout) view.findViewById(R.id.lyt_action_delete);
            imgActionScan = (ImageView) view.findViewById(R.id.img_action_scan);
            imgActionTransfer = (ImageView) view.findViewById(R.id.img_action_transfer);
            imgActionHistory = (ImageView) view.findViewById(R.id.img_action_history);
            imgActionStatistic = (ImageView) view.findViewById(R.id.img_action_statistic);
            imgActionDelete = (ImageView) view.findViewById(R.id.img_action_delete);
        }
    }

    private void setAnimation(View view, int position) {
        // Animates only positions beyond any reached before, so scrolling back does not replay it.
        // After positions 0 to 5 are shown, rebinding 3 does nothing while 6 animates and becomes
        // the new mark.
        if (position > lastPosition) {
            Animation animation = AnimationUtils.loadAnimation(context, R.anim.slide_in_bottom);
            view.startAnimation(animation);
            lastPosition = position;
        }
    }

    /**
     * Receives the tapped view, the bound record, its position at bind time and the action code 1
     * to 5 set in onBindViewHolder.
     */
    public interface OnItemClickListenerAction {
        void onItemClick(View view, SpotRecordsData record, int position, int action);
    }

    /**
     * Can be set at any time, since click handlers read the field when tapped; while it is null,
     * action taps are ignored.
     */
    public void setOnItemClickListenerAction(OnItemClickListenerAction mOnItemClickListenerAction) {
        this.mOnItemClickListenerAction = mOnItemClickListenerAction;
    }

    /**
     * Receives taps on the whole card with the bound record and its position at bind time.
     */
    public interface OnItemClickListenerDetail {
        void onItemClick(View view, SpotRecordsData record, int position);
    }

    /**
     * While this listener is null, card taps do nothing.
     */
    public void setOnItemClickListenerDetail(OnItemClickListenerDetail mOnItemClickListenerDetail) {
        this.mOnItemClickListenerDetail = mOnItemClickListenerDetail;
    }
}
