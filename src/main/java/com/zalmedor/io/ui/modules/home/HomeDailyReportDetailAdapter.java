/*
 * Lists a report's DailyReportsData entries. Each row shows the employee's pin, name, photo,
 * "position, location" line and localized detail text. The adapter keeps the full list and a shown
 * list: ItemFilter builds a new shown list from the full one off the UI thread, and publishResults
 * swaps it in and refreshes every row. A tap on a row's photo passes that row's entry and position
 * to the registered listener. Rows slide in the first time a position beyond any earlier bound one
 * appears.
 */
package com.zalmedor.io.ui.modules.home;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Filter;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zalmedor.io.R;
import com.zalmedor.io.data.model.DailyReportsData;
import com.zalmedor.io.data.model.DataUser;
import com.zalmedor.io.util.PicassoTrustAll;
import com.zalmedor.io.util.Tools;
import com.mikhaellopez.circularimageview.CircularImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter : Daily report detail entries.
 */
public class HomeDailyReportDetailAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /********** Variable Global **********/
    private static final String TAG = "HomeDailyReportDetailAdapter";

    /**
     * Used for string resources, the slide-in animation and the image loader.
     */
    private Context context;
    private DataUser mDataUser;

    /**
     * The constructor replaces this with the caller's list itself. Filtering only reads it and
     * puts its matches into new lists.
     */
    private List<DailyReportsData> original_items = new ArrayList<>();
    /**
     * The list that getItemCount and onBindViewHolder read. It starts as the same object as
     * original_items, and after the first filter it is the ArrayList built by ItemFilter.
     */
    private List<DailyReportsData> filtered_items = new ArrayList<>();
    private ItemFilter mFilter = new ItemFilter();
    private OnItemClickListener mOnItemClickListener;
    /**
     * Language code read once; "in" picks getDetailId over getDetailEn both when showing and when
     * searching detail text.
     */
    private String lang = Tools.getLanguage();

    /********** On load more **********/
    private OnLoadMoreListener onLoadMoreListener;

    /********** Animation **********/
    private int lastPosition = -1;

    /***********************************************************************************************
     ******************************************** Method ******************************************
     **********************************************************************************************/

    public class OriginalViewHolder extends RecyclerView.ViewHolder {
        public LinearLayout lyt_parent;
        public LinearLayout lyt_footer;

        /**
         * Falls back to the avatar_general drawable when the entry has no usable photo.
         */
        private CircularImageView mPhoto;
        private TextView mName;
        private TextView mJobTitleLocation;
        private TextView mPinNik;
        private TextView mDetail;

        public OriginalViewHolder(View v) {

            super(v);
            lyt_parent = (LinearLayout) v.findViewById(R.id.lyt_parent);
            lyt_footer = (LinearLayout) v.findViewById(R.id.lyt_footer);

            mPhoto = (CircularImageView) itemView.findViewById(R.id.img_photo);
            mName = (TextView) itemView.findViewById(R.id.tv_name);
            mJobTitleLocation = (TextView) itemView.findViewById(R.id.tv_job_title_location);
            mPinNik = (TextView) itemView.findViewById(R.id.tv_pin_nik);
            mDetail = (TextView) itemView.findViewById(R.id.tv_detail);

        }

    }

    /**
     * Following android.widget.Filter, performFiltering runs on a worker thread and publishResults
     * on the UI thread.
     */
    private class ItemFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence charSequence) {

            // Lowercasing both the query and every field makes matching case-insensitive; for
            // example "AND" matches a name "Andi".
            charSequence = charSequence.toString().toLowerCase();
            FilterResults results = new FilterResults();
            // Always searches the full list, not the previous result. Going from "ab" back to "a"
            // therefore widens the matches again.
            List<DailyReportsData> copyAll = original_items;
            final List<DailyReportsData> list = copyAll;

            int count = list.size();
            // Sized for the worst case, in which every entry matches.
            final ArrayList<DailyReportsData> filtered = new ArrayList<>(count);

            String pin = "", empName = "", description = "", nama = "";

            for (int i = 0; i < list.size(); i++) {

                // value
                pin = list.get(i).getEmpPin();
                empName = list.get(i).getEmpName();
                description = list.get(i).getPositionData();
                nama = list.get(i).getLocationData();
                String depetailEn = list.get(i).getDetailEn();

                // Searches the detail text in the same language the rows show it in.
                if (lang.equals("in")) {
                    depetailEn = list.get(i).getDetailId();
                }

                // An entry is kept when any of the five fields contains the query. Pin and name
                // are read without null checks, while position, location and detail may be null
                // and are then skipped.
                if (pin.toLowerCase().contains(charSequence) ||
                        empName.toLowerCase().contains(charSequence) ||
                        (description != null && description.toLowerCase().contains(charSequence)) ||
                        (nama != null && nama.toLowerCase().contains(charSequence)) ||
                        (depetailEn != null && depetailEn.toLowerCase().contains(charSequence))) {

                    filtered.add(list.get(i));

                }

            }

            results.values = filtered;
            results.count = filtered.size();

            return results;

        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {

            // Replaces the shown list with the filter's new list and rebinds all rows.
            filtered_items = (List<DailyReportsData>) results.values;
            notifyDataSetChanged();

        }

    }

    /**
     * Both lists start as the caller's list, so nothing is hidden until a filter runs.
     */
    public HomeDailyReportDetailAdapter(Context context, List<DailyReportsData> items, DataUser dataUser) {

        this.original_items = items;
        this.filtered_items = items;
        this.context = context;
        this.mDataUser = dataUser;

    }

    /**
     * Animates only rows at a position higher than any animated before. Binding rows 0 to 5
     * animates each of them, but scrolling back up to row 3 does not animate it again.
     */
    private void setAnimation(View viewToAnimate, int position) {

        // If the bound view wasn't previously displayed on screen, it's animated.
        if (position > lastPosition) {

            Animation animation = AnimationUtils.loadAnimation(context, R.anim.slide_in_bottom);
            viewToAnimate.startAnimation(animation);
            lastPosition = position;

        }

    }

    /**
     * Returns the single ItemFilter instance, which is reused for every query.
     */
    public Filter getFilter() {

        return mFilter;

    }

    @Override
    public int getItemCount() {

        return filtered_items.size();

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

        if (holder instanceof OriginalViewHolder) {

            final OriginalViewHolder view = (OriginalViewHolder) holder;
            // Position indexes the shown (filtered) list, not the full one.
            final DailyReportsData data = filtered_items.get(position);

            // value
            String pin = data.getEmpPin();
            String empName = data.getEmpName();
            String empPhoto = data.getEmpPhoto();
            String description = data.getPositionData();
            String nama = data.getLocationData();
            String depetailEn = data.getDetailEn();

            if (lang.equals("in")) {
                depetailEn = data.getDetailId();
            }

            // Missing position or location is replaced by the not_available_initial text, so the
            // line always reads "position, location", even when both are replaced.
            if (description == null || description.isEmpty()) {
                description = context.getString(R.string.not_available_initial);
            }
            if (nama == null || nama.isEmpty()) {
                nama = context.getString(R.string.not_available_initial);
            }

            String jobTitleLocation = description + ", " + nama;

            // The footer shows only when the detail text is non-null, non-empty and not "-".
            view.lyt_footer.setVisibility(View.GONE);

            if(depetailEn != null &&
                    !depetailEn.isEmpty() &&
                    !depetailEn.equals("-")) {
                view.lyt_footer.setVisibility(View.VISIBLE);
            }

            // Recycled holders need the else branch. It cancels any pending load so an earlier
            // row's photo can't arrive late, then puts back the default avatar.
            if (empPhoto != null &&
                    !empPhoto.isEmpty() &&
                    !empPhoto.equals("-") &&
                    !empPhoto.equals("no-image.png")) {
                PicassoTrustAll.getInstance(context)
                        .load(empPhoto)
                        .into(view.mPhoto);
            } else {
                PicassoTrustAll.getInstance(context).cancelRequest(view.mPhoto);
                view.mPhoto.setImageResource(R.drawable.avatar_general);
            }

            view.mName.setText(empName);
            view.mJobTitleLocation.setText(jobTitleLocation);
            view.mPinNik.setText(pin);
            // Detail text is set even when the footer is hidden.
            view.mDetail.setText(depetailEn);

            setAnimation(holder.itemView, position);

            // The listener captures this bind's entry and position, and nothing happens if no
            // click listener has been set.
            view.mPhoto.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (mOnItemClickListener != null) {
                        mOnItemClickListener.onItemClick(v, data, position);
                    }

                }

            });

        }

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Inflated without attaching, because the RecyclerView adds the row view itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_home_daily_report_detail, parent, false);
        return new OriginalViewHolder(view);

    }

    public void setOnItemClickListener(final OnItemClickListener onItemClickListener) {

        this.mOnItemClickListener = onItemClickListener;

    }

    public interface OnItemClickListener {

        void onItemClick(View view, DailyReportsData obj, int pos);

    }

    public interface OnLoadMoreListener {

        void onLoadMore(int current_page);

    }

    public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {

        this.onLoadMoreListener = onLoadMoreListener;

    }

}
