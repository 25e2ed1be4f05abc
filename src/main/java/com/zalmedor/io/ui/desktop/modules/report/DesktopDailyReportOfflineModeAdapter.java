/*
 * Turns the Firestore documents matched by the activity's query into report rows, with the base
 * FirestoreAdapter supplying snapshots by position. Each document's "data" string goes through
 * Fin.decodeData, and Gson parses the result into a DesktopDailyReportRecordsData whose fields
 * fill the row. Tapping a row passes that parsed record and its position to the detail listener.
 * Rows slide in the first time their position exceeds any position already shown.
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

import androidx.recyclerview.widget.RecyclerView;

import com.zalmedor.io.R;
import com.zalmedor.io.data.model.DataUserDesktop;
import com.zalmedor.io.data.model.DesktopDailyReportRecordsData;
import com.zalmedor.io.ui.modules.additional.FirestoreAdapter;
import com.zalmedor.io.util.Fin;
import com.zalmedor.io.util.Tools;
import com.zalmedor.io.util.ViewAnimation;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.Query;
import com.google.gson.Gson;
import com.mikhaellopez.circularimageview.CircularImageView;

public class DesktopDailyReportOfflineModeAdapter extends FirestoreAdapter<DesktopDailyReportOfflineModeAdapter.ViewHolder> {
    private static final String TAG = "DesktopDailyReportOfflineModeAdapter";

    /*interface*/
    private DesktopDailyReportListAdapter.OnItemClickListener mOnItemClickListener;

    /**
     * Receives row taps from bind; while it is null, taps do nothing.
     */
    private DesktopDailyReportListAdapter.OnItemClickListener mOnItemClickListenerDetail;

    // language
    private String lang = Tools.getLanguage();
    /**
     * Highest position animated so far; starting at -1 lets position 0 animate.
     */
    private int lastPosition = -1;

    private Context context;
    private DataUserDesktop mDataUserDesktop;

    public DesktopDailyReportOfflineModeAdapter(Query query, Context context, DataUserDesktop dataUserDesktop) {
        super(query);
        this.context = context;
        this.mDataUserDesktop = dataUserDesktop;
    }

    /**
     * Animates only positions beyond lastPosition, so scrolling back up does not replay it.
     * Example: with lastPosition 4, binding 3 does nothing, while binding 5 animates and sets
     * lastPosition to 5.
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
     * toggleLayoutExpand
     *
     * @param show
     * @param view
     * @param lytExpand
     * @return
     */
    private boolean toggleLayoutExpand(boolean show, View view, View lytExpand) {
        Tools.toggleArrow(show, view);
        if (show) {
            ViewAnimation.expand(lytExpand);
        } else {
            ViewAnimation.collapse(lytExpand);
        }
        return show;
    }

    public void setOnItemClickListener(DesktopDailyReportListAdapter.OnItemClickListener mOnItemClickListener) {
        this.mOnItemClickListener = mOnItemClickListener;
    }

    public void setOnItemClickListenerDetail(DesktopDailyReportListAdapter.OnItemClickListener mOnItemClickListenerDetail) {
        this.mOnItemClickListenerDetail = mOnItemClickListenerDetail;
    }

    /**
     * Each bind re-reads the snapshot at that position, so rows reflect the latest query results.
     */
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        DocumentSnapshot snapshot = getSnapshot(position);
        holder.bind(snapshot, position);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        return new ViewHolder(inflater.inflate(R.layout.item_desktop_daily_report, parent, false));
    }

    public interface OnItemClickListener {
        void onItemClick(View view, DesktopDailyReportRecordsData obj, int pos);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        View rootView;

        public LinearLayout lytParent;

        private CircularImageView mPhoto;
        private TextView mName;
        private TextView mJobTitleLocation;
        private TextView mPinNik;
        private TextView mDate;
        private TextView mShiftName;

        public ViewHolder(View itemView) {
            super(itemView);

            lytParent = itemView.findViewById(R.id.lyt_parent);
            mPhoto = itemView.findViewById(R.id.img_photo);
            mName = itemView.findViewById(R.id.tv_name);
            mJobTitleLocation = itemView.findViewById(R.id.tv_job_title_location);
            mPinNik = itemView.findViewById(R.id.tv_pin_nik);
            mDate = itemView.findViewById(R.id.tv_date);
            mShiftName = itemView.findViewById(R.id.tv_shift_name);

            rootView = itemView;
        }

        /**
         * Decodes and parses the document on every bind. Job title with location, and PIN with
         * NIK, are each joined as "a, b". An empty shift date or shift name is replaced by the
         * not-available string; the other fields are shown as they are.
         */
        public void bind(final DocumentSnapshot snapshot, int position) {
            String strJsonData = Fin.decodeData(snapshot.getString("data"));
            Gson gson = new Gson();
            DesktopDailyReportRecordsData items = gson.fromJson(strJsonData, DesktopDailyReportRecordsData.class);
            String strName = items.getNama();
            String strDate = items.getTanggalShift();
            String strJobTitle = items.getJabatan();
            String strLocation = items.getKantor();
            String strPin = items.getPin();
            String strNIK = items.getNik();
            String strShift = items.getNamaShift();

            String strJobTitleLocation = strJobTitle + ", " + strLocation;
            String strPinNIK = strPin + ", " + strNIK;

            strDate = strDate.equals("") ? context.getString(R.string.not_available_initial) : strDate;
            strShift = strShift.equals("") ? context.getString(R.string.not_available_initial) : strShift;

            mName.setText(strName);
            mJobTitleLocation.setText(strJobTitleLocation);
            mPinNik.setText(strPinNIK);
            mDate.setText(strDate);
            mShiftName.setText(strShift);

            setAnimation(itemView, position);

            // The listener is set again on every bind, so a recycled view reports the record and
            // position of its latest bind.
            lytParent.setOnClickListener(view -> {
                if (mOnItemClickListenerDetail != null) {
                    mOnItemClickListenerDetail.onItemClick(view, items, position);
                }
            });
        }
    }
}
