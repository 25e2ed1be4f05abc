/*
 * Binds each Firestore attendance snapshot from the query into a row showing its time, its log
 * type label and color, and a sync indicator. The base adapter supplies the snapshots;
 * onCreateViewHolder inflates the row, and onBindViewHolder passes the snapshot and position to
 * ViewHolder.bind, which also triggers a one-time slide-in animation.
 */
package com.zalmedor.io.ui.modules.myattendance;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zalmedor.io.R;
import com.zalmedor.io.data.model.DataUser;
import com.zalmedor.io.data.model.LogTypeData;
import com.zalmedor.io.data.model.OfflineAttendanceV2;
import com.zalmedor.io.ui.modules.additional.FirestoreAdapter;
import com.zalmedor.io.util.Tools;
import com.zalmedor.io.util.ViewAnimation;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.Query;

public class MyAttendanceOfflineModeV2Adapter extends FirestoreAdapter<MyAttendanceOfflineModeV2Adapter.ViewHolder> {
    private static final String TAG = "MyAttendanceOfflineModeV2Adapter";
    private DataUser mDataUser;
    private Context context;
    /**
     * Read once when the adapter is built; a language change afterwards takes effect only in a
     * newly created adapter.
     */
    private String lang = Tools.getLanguage();
    /**
     * Highest position animated so far; it is only raised in setAnimation, so after a query swap
     * rows at or below it appear without animation.
     */
    private int lastPosition = -1;

    public MyAttendanceOfflineModeV2Adapter(Query query, Context context, DataUser mDataUser) {
        super(query);
        this.context = context;
        this.mDataUser = mDataUser;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private TextView tvDate, tvLogType;
        private ImageView imgSync;
        View rootView;

        public ViewHolder(View rootView) {
            super(rootView);

            tvDate = rootView.findViewById(R.id.tv_date);
            tvLogType = rootView.findViewById(R.id.tv_log_type);
            imgSync = rootView.findViewById(R.id.img_sync);
            this.rootView = rootView;
        }

        public void bind(DocumentSnapshot snapshot, int position) {
            // toObject maps the document fields onto OfflineAttendanceV2; app_date_time must be
            // present, as it is dereferenced next.
            OfflineAttendanceV2 item = snapshot.toObject(OfflineAttendanceV2.class);

            // Date
            String formattedDate = Tools.getFormattedDate(item.getApp_date_time().toDate(), "dd MMM yyyy HH:mm");

            int log_type = item.getLog_type();
            int sync = item.getSync();
            // Finds the label and color for this log_type among the log types configured for the
            // user.
            LogTypeData logTypeData = Tools.getLogTypeName(mDataUser.getDataLogType(), log_type);
            String strLogType = logTypeData.getLogTypeNameEn();
            int colorLogType = context.getResources().getColor(R.color.black);
            // The Indonesian name replaces the English default when the language code is "in".
            if (lang.equals("in")) strLogType = logTypeData.getLogTypeNameId();
            try {
                // An unparsable color string leaves the black default; for example "#FF0000"
                // parses to opaque red, while null throws and is caught.
                colorLogType = Color.parseColor(logTypeData.getColor());
            } catch (Exception e) {
                e.printStackTrace();
            }
            int colorSync = context.getResources().getColor(R.color.green_400);
            // sync 0 shows red; 1 and any other value keep the green default.
            if (sync == 0) colorSync = context.getResources().getColor(R.color.red_400);
            else if (sync == 1) colorSync = context.getResources().getColor(R.color.green_400);

            tvDate.setText(formattedDate);
            tvLogType.setText(strLogType);
            tvLogType.setTextColor(colorLogType);
            imgSync.setColorFilter(colorSync);

            setAnimation(itemView, position);
        }
    }

    @Override
    public MyAttendanceOfflineModeV2Adapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        return new MyAttendanceOfflineModeV2Adapter.ViewHolder(inflater.inflate(R.layout.item_attencance_offline_mode_v2, parent, false));
    }

    @Override
    public void onBindViewHolder(MyAttendanceOfflineModeV2Adapter.ViewHolder holder, int position) {
        holder.bind(getSnapshot(position), position);
    }

    private void setAnimation(View viewToAnimate, int position) {
        // Only positions beyond the highest one seen animate, so scrolling back up does not replay
        // the slide-in; with lastPosition 7, binding 5 does nothing while binding 8 animates and
        // raises it to 8.
        if (position > lastPosition) {
            Animation animation = AnimationUtils.loadAnimation(context, R.anim.slide_in_bottom);
            viewToAnimate.startAnimation(animation);
            lastPosition = position;
        }
    }

    /**
     * Flips the arrow on view, expands or collapses lyt_expand to match, and returns the requested
     * state.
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
}
