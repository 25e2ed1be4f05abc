/*
 * Shows user records from a Firestore query as RecyclerView rows, with the user's name, role, ID
 * and whether a fingerprint, password and card are enrolled. The FirestoreAdapter base supplies
 * snapshots by position. onCreateViewHolder inflates item_wr_user, and onBindViewHolder passes
 * each snapshot to ViewHolder.bind. bind decodes the "data" field into WRUserRecordsData, takes
 * name and privilege from the document's own top-level fields, chooses the header layout and
 * status tints, and wires the row tap. Taps reach the listener registered through
 * setOnItemClickListenerDetail, and the adapter-wide lastPosition counter controls the slide-in
 * animation.
 */
package com.zalmedor.io.ui.wr.modules.user;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zalmedor.io.R;
import com.zalmedor.io.data.model.DataCompanyWR;
import com.zalmedor.io.data.model.DataDeviceWR;
import com.zalmedor.io.data.model.DataUserWR;
import com.zalmedor.io.data.model.WRUserRecordsData;
import com.zalmedor.io.ui.modules.additional.FirestoreAdapter;
import com.zalmedor.io.util.Fin;
import com.zalmedor.io.util.Tools;
import com.zalmedor.io.util.ViewAnimation;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.Query;
import com.google.gson.Gson;

public class WRUserOfflineModeAdapter extends FirestoreAdapter<WRUserOfflineModeAdapter.ViewHolder> {

    /**
     * Callback for row taps. It receives the tapped view, the record bound to that row and the
     * adapter position at bind time.
     */
    public interface OnItemClickListener {
        void onItemClick(View view, WRUserRecordsData model, int position);
    }

    private static final String TAG = "WRUserOfflineModeAdapter";
    private String lang = Tools.getLanguage();
    /**
     * Highest position animated so far. Starting at -1 lets position 0 animate on its first bind.
     */
    private int lastPosition = -1;

    private Context context;
    private DataUserWR mDataUserWR;
    private DataDeviceWR mDataDeviceWR;
    private DataCompanyWR mDataCompanyWR;

    private OnItemClickListener mOnItemClickListener;
    private OnItemClickListener mOnItemClickListenerDetail;

    public WRUserOfflineModeAdapter(Query query, Context context, DataUserWR mDataUserWR,
                                    DataDeviceWR mDataDeviceWR, DataCompanyWR mDataCompanyWR) {
        super(query);
        this.context = context;
        this.mDataUserWR = mDataUserWR;
        this.mDataDeviceWR = mDataDeviceWR;
        this.mDataCompanyWR = mDataCompanyWR;
    }

    /**
     * Animates only positions beyond any already animated, then raises lastPosition. Rebinding
     * rows when scrolling back up does not replay the slide-in.
     */
    private void setAnimation(View view, int position) {
        if (position > lastPosition) {
            Animation animation = AnimationUtils.loadAnimation(context, R.anim.slide_in_bottom);
            view.startAnimation(animation);
            lastPosition = position;
        }
    }

    /**
     * Rotates the arrow in view and expands or collapses lyt_expand. It returns show so a caller
     * can keep the new state.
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

    public void setOnItemClickListener(final OnItemClickListener mItemClickListener) {
        this.mOnItemClickListener = mItemClickListener;
    }

    /**
     * Taps on a row reach this listener. Until it is set, taps are ignored by the null check in
     * bind.
     */
    public void setOnItemClickListenerDetail(final OnItemClickListener mItemClickListenerDetail){
        this.mOnItemClickListenerDetail = mItemClickListenerDetail;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // getSnapshot from the base adapter supplies the document at this position; the position
        // is forwarded for the animation and the click callback.
        holder.bind(getSnapshot(position), position);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // attachToRoot is false because RecyclerView adds the row itself; parent only supplies
        // layout params.
        return new ViewHolder(inflater.inflate(R.layout.item_wr_user, parent, false));
    }

    /**
     * Caches the row's views once per inflated item so bind only updates text, tint and
     * visibility.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        public LinearLayout lytParent;
        public LinearLayout lytHeader;
        public LinearLayout lytHeader2;
        private TextView mName;
        private TextView mJobTitleLocation;
        private TextView mPinNik;
        private TextView tvDeviceFingerprint;
        private TextView tvDevicePassword;
        private TextView tvDeviceCard;
        private ImageView imgDeviceFingerprint;
        private ImageView imgDevicePasssword;
        private ImageView imgDeviceCard;

        View rootView;

        public ViewHolder(View view) {
            super(view);

            lytParent = view.findViewById(R.id.lyt_parent);
            lytHeader = view.findViewById(R.id.lyt_header);
            lytHeader2 = view.findViewById(R.id.lyt_header_2);
            mName = view.findViewById(R.id.tv_name);
            mJobTitleLocation = view.findViewById(R.id.tv_job_title_location);
            mPinNik = view.findViewById(R.id.tv_pin_nik);
            tvDeviceFingerprint = view.findViewById(R.id.tv_device_fingerprint);
            tvDevicePassword = view.findViewById(R.id.tv_device_password);
            tvDeviceCard = view.findViewById(R.id.tv_device_card);
            imgDeviceFingerprint = view.findViewById(R.id.img_device_fingerprint);
            imgDevicePasssword = view.findViewById(R.id.img_device_password);
            imgDeviceCard = view.findViewById(R.id.img_device_card);

            rootView = view;
        }

        public void bind(final DocumentSnapshot snapshot, final int position) {
            String data = Fin.decodeData(snapshot.getString("data"));
            // The "data" string goes through Fin.decodeData and Gson into WRUserRecordsData.
            final WRUserRecordsData model = new Gson().fromJson(data, WRUserRecordsData.class);
            // Name and privilege are then overwritten from the document's top-level "user_name"
            // and "user_priv" fields, replacing any values the decoded JSON carried, so the
            // listener receives the model with these values.
            model.setUserName(snapshot.getString("user_name"));
            model.setUserPriv(snapshot.getString("user_priv"));

            // Each count is read as an int. Any value above zero counts as enrolled; zero or
            // negative shows as not enrolled.
            int cardStatus = model.getCard();
            int fpStatus = model.getFingers();
            int passwordStatus = model.getPwd();

            String pinNik = model.getUserId();
            String name = "";
            String jobTitle = "";

            if(model.getUserName() != null){
                name = model.getUserName();
            }

            if(model.getUserPriv() != null){
                jobTitle = model.getUserPriv();
            }

            // Visibility below depends on the raw values, the texts on the display values
            String displayName = name;
            String displayJobTitle = jobTitle;

            if(displayName.equals("")){
                displayName = context.getString(R.string.not_available_initial);
            }

            // MANAGER, SUPERVISOR and OPERATOR map to their own labels. Any other non-empty
            // privilege shows the user role, and an empty one shows not-available.
            if(!displayJobTitle.equals("")){
                if (displayJobTitle.equals("MANAGER")) {
                    displayJobTitle = context.getString(R.string.wr_user_role_manager);
                } else if (displayJobTitle.equals("SUPERVISOR")) {
                    displayJobTitle = context.getString(R.string.wr_user_role_supervisor);
                } else if (displayJobTitle.equals("OPERATOR")) {
                    displayJobTitle = context.getString(R.string.wr_user_role_operator);
                } else {
                    displayJobTitle = context.getString(R.string.wr_user_role_user);
                }
            } else {
                displayJobTitle = context.getString(R.string.not_available_initial);
            }

            // A user without a name switches to the second header, lytHeader2, instead of showing
            // the not-available placeholder in the first.
            if (name.equals("")){
                lytHeader.setVisibility(View.GONE);
                lytHeader2.setVisibility(View.VISIBLE);
            } else {
                lytHeader.setVisibility(View.VISIBLE);
                lytHeader2.setVisibility(View.GONE);
            }

            // An empty privilege hides the role line, even though its text was set to
            // not-available above.
            if (jobTitle.equals("")){
                mJobTitleLocation.setVisibility(View.GONE);
            } else {
                mJobTitleLocation.setVisibility(View.VISIBLE);
            }

            // Example: fpStatus 2 gives a green_400 tint and "yes"; fpStatus 0 gives the light
            // background tint and "no". The password and card checks below follow the same rule.
            if (fpStatus > 0){
                imgDeviceFingerprint.setColorFilter(context.getResources().getColor(R.color.green_400));
                tvDeviceFingerprint.setText(context.getString(R.string.yes));
            } else {
                imgDeviceFingerprint.setColorFilter(context.getResources().getColor(R.color.background_holo_light));
                tvDeviceFingerprint.setText(context.getString(R.string.no));
            }
            if (passwordStatus > 0){
                imgDevicePasssword.setColorFilter(context.getResources().getColor(R.color.green_400));
                tvDevicePassword.setText(context.getString(R.string.yes));
            } else {
                imgDevicePasssword.setColorFilter(context.getResources().getColor(R.color.background_holo_light));
                tvDevicePassword.setText(context.getString(R.string.no));
            }
            if (cardStatus > 0){
                imgDeviceCard.setColorFilter(context.getResources().getColor(R.color.green_400));
                tvDeviceCard.setText(context.getString(R.string.yes));
            } else {
                imgDeviceCard.setColorFilter(context.getResources().getColor(R.color.background_holo_light));
                tvDeviceCard.setText(context.getString(R.string.no));
            }

            mName.setText(displayName);
            mPinNik.setText(pinNik);
            mJobTitleLocation.setText(displayJobTitle);
            // Runs once all views are filled so the row animates with its final content.
            setAnimation(itemView, position);

            // Each bind installs a new listener, replacing the one from this holder's previous
            // item, so the callback carries the model and position of the latest bind.
            lytParent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mOnItemClickListenerDetail != null){
                        mOnItemClickListenerDetail.onItemClick(view, model, position);
                    }
                }
            });
        }
    }
}
