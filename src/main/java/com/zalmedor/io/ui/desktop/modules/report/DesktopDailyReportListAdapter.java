/*
 * Feeds a RecyclerView with daily report records, each shown as a card with name, job title and
 * office, pin and nik, shift date and shift name, plus an optional progress row at the end for
 * paging. The records live in one list, and add, addAll, remove and the footer methods change it
 * and send the matching insert or remove notice so the view updates row by row. getItemViewType
 * decides which holder onCreateViewHolder builds: the last row is a loading row only while
 * isLoadingAdded is set. addLoadingFooter sets that flag, and removeLoadingFooter, clear and
 * refreshEvents reset it. Two listeners, set from outside, receive taps on a row's photo and on
 * its whole layout.
 */
package com.zalmedor.io.ui.desktop.modules.report;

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
import com.zalmedor.io.data.model.DesktopDailyReportRecordsData;
import com.zalmedor.io.util.Tools;
import com.mikhaellopez.circularimageview.CircularImageView;

import java.util.ArrayList;
import java.util.List;

public class DesktopDailyReportListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View type codes returned by getItemViewType and switched on in onCreateViewHolder and
     * onBindViewHolder.
     */
    private static final int ITEM = 0;
    private static final int LOADING = 1;

    private List<DesktopDailyReportRecordsData> desktopDailyReportRecordsData;

    /**
     * True while the last list entry is the placeholder record for the progress footer; this flag
     * is what turns that entry into a LOADING row.
     */
    private boolean isLoadingAdded = false;
    private String lang;
    private OnItemClickListener mOnItemClickListener;
    private OnItemClickListener mOnItemClickListenerDetail;
    private Context context;

    /**
     * Highest position animated so far; it starts at -1 so that position 0 animates on its first
     * bind.
     */
    private int lastPosition = -1;

    public DesktopDailyReportListAdapter(Context context) {
        this.lang = Tools.getLanguage();
        this.context = context;
        desktopDailyReportRecordsData = new ArrayList<>();
    }

    /**
     * Returns the backing list itself, so changes made through it do not go through the adapter's
     * notify calls.
     */
    public List<DesktopDailyReportRecordsData> getDesktopDailyReportRecordsData() {
        return desktopDailyReportRecordsData;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // A view type other than ITEM or LOADING falls through the switch and returns null.
        RecyclerView.ViewHolder viewHolder = null;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        switch (viewType) {
            case ITEM:
                viewHolder = getViewHolder(parent, inflater);
                break;
            case LOADING:
                View v1 = inflater.inflate(R.layout.item_progress, parent, false);
                viewHolder = new DesktopDailyReportListAdapter.LoadingVH(v1);
                break;
        }
        return viewHolder;
    }

    @NonNull
    private RecyclerView.ViewHolder getViewHolder(ViewGroup parent, LayoutInflater inflater) {
        RecyclerView.ViewHolder viewHolder;
        View v1 = inflater.inflate(R.layout.item_desktop_daily_report, parent, false);
        viewHolder = new DesktopDailyReportListAdapter.dataVH(v1);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The record is fetched before the type check; for the footer row it is the empty
        // placeholder and is never read.
        DesktopDailyReportRecordsData data = desktopDailyReportRecordsData.get(position);
        switch (getItemViewType(position)) {
            case ITEM:
                String name = data.getNama();
                String date = data.getTanggalShift();
                String jobTitle = data.getJabatan();
                String officeName = data.getKantor();
                String pin = data.getPin();
                String nik = data.getNik();
                String shiftName = data.getNamaShift();
                // Two fields are joined into one line of text, so a job title of "Manager" and an
                // office of "Head Office" show as "Manager, Head Office".
                String jobTitleLocation = jobTitle + ", " + officeName;
                String pinNik = pin + ", " + nik;
                // An empty date or shift name is replaced by the not_available_initial string so
                // that the field is not left blank.
                if (date.equals("")) {
                    date = context.getString(R.string.not_available_initial);
                }
                if (shiftName.equals("")) {
                    shiftName = context.getString(R.string.not_available_initial);
                }

                dataVH vh = (dataVH) holder;
                vh.mName.setText(name);
                vh.mJobTitleLocation.setText(jobTitleLocation);
                vh.mPinNik.setText(pinNik);
                vh.mDate.setText(date);
                vh.mShiftName.setText(shiftName);
                setAnimation(holder.itemView, position);
                // Both listeners are set again on each bind, so a recycled holder reports the
                // record and position of the row it currently shows, which are captured here.
                vh.mPhoto.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (mOnItemClickListener != null) {
                            mOnItemClickListener.onItemClick(view, data, position);
                        }
                    }
                });
                vh.lytParent.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (mOnItemClickListenerDetail != null) {
                            mOnItemClickListenerDetail.onItemClick(view, data, position);
                        }
                    }
                });
                break;
            case LOADING:
                break;
        }
    }

    /**
     * Slides a row in from the bottom only when its position is beyond any position animated
     * before. For example, after rows 0 to 7 have appeared, binding row 5 again does nothing,
     * while binding row 8 animates it and sets lastPosition to 8.
     */
    private void setAnimation(View viewToAnimate, int position) {
        // If the bound view wasn't previously displayed on screen, it's animated
        if (position > lastPosition) {
            Animation animation = AnimationUtils.loadAnimation(context, R.anim.slide_in_bottom);
            viewToAnimate.startAnimation(animation);
            lastPosition = position;
        }
    }

    /**
     * Only the final entry can be LOADING, and only while isLoadingAdded is set; with 10 entries
     * and the flag on, position 9 is LOADING and positions 0 to 8 are ITEM.
     */
    public int getItemViewType(int position) {
        return (position == desktopDailyReportRecordsData.size() - 1 && isLoadingAdded) ? LOADING : ITEM;
    }

    @Override
    public int getItemCount() {
        return desktopDailyReportRecordsData == null ? 0 : desktopDailyReportRecordsData.size();
    }

    /*
     *   ViewHolders
     */
    protected class dataVH extends RecyclerView.ViewHolder {
        private CircularImageView mPhoto;
        private TextView mName;
        private TextView mJobTitleLocation;
        private TextView mPinNik;
        private TextView mDate;
        private TextView mShiftName;

        public LinearLayout lytParent;

        /**
         * Each view is looked up once here, so later binds reuse these references instead of
         * searching the layout again.
         */
        public dataVH(View v) {
            super(v);
            lytParent = (LinearLayout) v.findViewById(R.id.lyt_parent);
            mPhoto = (CircularImageView) v.findViewById(R.id.img_photo);
            mName = (TextView) v.findViewById(R.id.tv_name);
            mJobTitleLocation = (TextView) v.findViewById(R.id.tv_job_title_location);
            mPinNik = (TextView) v.findViewById(R.id.tv_pin_nik);
            mDate = (TextView) v.findViewById(R.id.tv_date);
            mShiftName = (TextView) v.findViewById(R.id.tv_shift_name);
        }
    }

    /**
     * Holder for the item_progress row; it keeps no views because the footer binds no data.
     */
    protected class LoadingVH extends RecyclerView.ViewHolder {
        public LoadingVH(View v) {
            super(v);
        }
    }

    /**
     * Appends at the end and notifies only that new index, so a list that grows to size 3 reports
     * an insert at position 2.
     */
    public void add(DesktopDailyReportRecordsData r) {
        desktopDailyReportRecordsData.add(r);
        notifyItemInserted(desktopDailyReportRecordsData.size() - 1);
    }

    /**
     * Sends one insert notice per record rather than a single range notice.
     */
    public void addAll(List<DesktopDailyReportRecordsData> moveResults) {
        for (DesktopDailyReportRecordsData result : moveResults) {
            add(result);
        }
    }

    /**
     * Finds the record by equals through indexOf and removes only the first match; a result of -1
     * leaves both the list and the view unchanged.
     */
    public void remove(DesktopDailyReportRecordsData r) {
        int position = desktopDailyReportRecordsData.indexOf(r);
        if (position > -1) {
            desktopDailyReportRecordsData.remove(position);
            notifyItemRemoved(position);
        }
    }

    /**
     * Clears the footer flag first, then removes entries from the front one at a time, each with
     * its own removal notice, until the list is empty.
     */
    public void clear() {
        isLoadingAdded = false;
        while (getItemCount() > 0) {
            remove(getItem(0));
        }
    }

    public boolean isEmpty() {
        return getItemCount() == 0;
    }

    /**
     * The footer is a fresh, empty record; the flag is set before add so that the new last row
     * counts as LOADING when it is bound.
     */
    public void addLoadingFooter() {
        isLoadingAdded = true;
        add(new DesktopDailyReportRecordsData());
    }

    /**
     * Removes the last entry whatever it holds. On an empty list the index is -1, so get throws,
     * and the exception is caught and printed with the list unchanged.
     */
    public void removeLoadingFooter() {
        isLoadingAdded = false;
        try {
            int position = desktopDailyReportRecordsData.size() - 1;
            DesktopDailyReportRecordsData result = getItem(position);
            if (result != null) {
                desktopDailyReportRecordsData.remove(position);
                notifyItemRemoved(position);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public DesktopDailyReportRecordsData getItem(int position) {
        return desktopDailyReportRecordsData.get(position);
    }

    /**
     * Shared by both click hooks; it receives the tapped view, its record and the position that
     * was bound at that time.
     */
    public interface OnItemClickListener {
        void onItemClick(View view, DesktopDailyReportRecordsData obj, int position);
    }

    public void setOnItemClickListener(final OnItemClickListener mItemClickListener) {
        this.mOnItemClickListener = mItemClickListener;
    }

    public void setOnItemClickListenerDetail(final OnItemClickListener mItemClickListenerDetail) {
        this.mOnItemClickListenerDetail = mItemClickListenerDetail;
    }

    /**
     * Replaces the backing list; no notify call is made here.
     */
    public void setDesktopDailyReportRecordsData(List<DesktopDailyReportRecordsData> desktopDailyReportRecordsData) {
        this.desktopDailyReportRecordsData = desktopDailyReportRecordsData;
    }

    /**
     * Empties the list in place and redraws every row with a single notifyDataSetChanged, unlike
     * clear, which sends one notice per row.
     */
    public void refreshEvents() {
        isLoadingAdded = false;
        this.desktopDailyReportRecordsData.clear();
        notifyDataSetChanged();
    }

}
