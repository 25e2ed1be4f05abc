/*
 * Turns each Firestore document from the activity's query into a row showing its date-time and its
 * log type name in that type's colour. The FirestoreAdapter base supplies the documents through
 * getSnapshot, and onBindViewHolder hands each one to ViewHolder.bind. Rows slide in once, the
 * first time each position is bound while scrolling down.
 */
package com.zalmedor.io.ui.modules.offlinemode.myattendance;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zalmedor.io.R;
import com.zalmedor.io.data.model.DataUser;
import com.zalmedor.io.data.model.LogTypeData;
import com.zalmedor.io.data.model.OfflineAttendance;
import com.zalmedor.io.ui.modules.additional.FirestoreAdapter;
import com.zalmedor.io.util.Tools;
import com.zalmedor.io.util.ViewAnimation;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.Query;

public class MyAttendanceOfflineModeAdapter extends FirestoreAdapter<MyAttendanceOfflineModeAdapter.ViewHolder> {

    private static final String TAG = "MyAttendanceOfflineModeAdapter";
    private Context context;

    /**
     * Highest position animated so far; starting at -1 lets position 0 animate.
     */
    private int lastPosition = -1;

    private DataUser mDataUser;

    /**
     * Read once at construction, so a later language change is not seen by this adapter.
     */
    private String lang = Tools.getLanguage();

    public MyAttendanceOfflineModeAdapter(Query query, Context mContext, DataUser dataUser) {
        super(query);
        context = mContext;
        mDataUser = dataUser;

    }

    /**
     * Only positions beyond lastPosition animate. For example, after rows 0 to 5 have shown,
     * rebinding row 3 on scroll-up does not replay the animation.
     */
    private void setAnimation(View viewToAnimate, int position) {
        if (position > lastPosition) {
            Animation animation = AnimationUtils.loadAnimation(context, R.anim.slide_in_bottom);
            viewToAnimate.startAnimation(animation);
            lastPosition = position;
        }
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

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.bind(getSnapshot(position), position);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        return new ViewHolder(inflater.inflate(R.layout.item_attencance_offline_mode, parent, false));
    }

    public class ViewHolder extends RecyclerView.ViewHolder {


        private TextView tvDate;
        private TextView tvLogType;

        View rootView;


        public ViewHolder(View itemView) {
            super(itemView);

            tvDate = itemView.findViewById(R.id.tv_date);
            tvLogType = itemView.findViewById(R.id.tv_log_type);

            rootView = itemView;

        }

        public void bind(DocumentSnapshot snapshot, int position) {

            OfflineAttendance obj = snapshot.toObject(OfflineAttendance.class);

            String dateTime = Tools.getFormattedDate(obj.getAppDateTime().toDate(), "dd MMM yyyy HH:mm");
            int logTypeId = obj.getLogTypeId();
            obj.getStatus();

            // The log type is looked up by id in the user's log type list. The English name is the
            // default, and getLogTypeNameId is used when the language code is "in".
            LogTypeData logType = Tools.getLogTypeName(mDataUser.getDataLogType(), logTypeId);
            String logTypeName = logType.getLogTypeNameEn();
            int logTypeColor = context.getResources().getColor(R.color.black);

            if (lang.equals("in")) logTypeName = logType.getLogTypeNameId();

            // A missing or malformed colour string makes parseColor throw, and the row keeps the
            // black default.
            try {
                logTypeColor = Color.parseColor(logType.getColor());
            } catch (Exception e) {
                e.printStackTrace();
            }


            tvDate.setText(dateTime);
            tvLogType.setText(logTypeName);
            tvLogType.setTextColor(logTypeColor);


            // Runs after the texts are set, so the row animates with its content in place.
            setAnimation(itemView, position);

        }

    }


}
