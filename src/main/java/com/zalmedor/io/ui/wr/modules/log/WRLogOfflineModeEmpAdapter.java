/*
 * Shows attendance log records from a Firestore query as RecyclerView rows, one row per document,
 * each built from that document's encoded "data" field. The FirestoreAdapter base supplies
 * snapshots by position. onCreateViewHolder inflates item_wr_log_emp, and onBindViewHolder passes
 * the snapshot to ViewHolder.bind, which parses it into WRLogRecordsData and fills the row's
 * texts. Name and role come from the single WRUserRecordsData given to the constructor, and the
 * device text from DataCompanyWR, so these repeat on every row; only card number, time, verify
 * mode and IO mode vary per document. The adapter-wide lastPosition counter decides which rows
 * play the slide-in animation.
 */
package com.zalmedor.io.ui.wr.modules.log;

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
import com.zalmedor.io.data.model.DataCompanyWR;
import com.zalmedor.io.data.model.DataDeviceWR;
import com.zalmedor.io.data.model.DataUserWR;
import com.zalmedor.io.data.model.WRLogRecordsData;
import com.zalmedor.io.data.model.WRUserRecordsData;
import com.zalmedor.io.ui.modules.additional.FirestoreAdapter;
import com.zalmedor.io.util.Fin;
import com.zalmedor.io.util.Tools;
import com.zalmedor.io.util.ViewAnimation;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.Query;
import com.google.gson.Gson;
import com.mikhaellopez.circularimageview.CircularImageView;

import org.joda.time.DateTime;

public class WRLogOfflineModeEmpAdapter extends FirestoreAdapter<WRLogOfflineModeEmpAdapter.ViewHolder> {

    private static final String TAG = "WRLogOfflineModeEmpAdapter";
    private String lang = Tools.getLanguage();
    /**
     * Highest adapter position animated so far. Starting at -1 lets position 0 animate on its
     * first bind.
     */
    private int lastPosition = -1;

    private Context context;
    private DataUserWR mDataUserWR;
    private DataDeviceWR mDataDeviceWR;
    private DataCompanyWR mDataCompanyWR;
    /**
     * One user record shared by all rows; bind reads its user name and privilege for every log
     * entry instead of reading them from the log document.
     */
    private WRUserRecordsData mData;

    public WRLogOfflineModeEmpAdapter(Query query, Context context, DataUserWR mDataUserWR,
                                      DataDeviceWR mDataDeviceWR, DataCompanyWR mDataCompanyWR,
                                      WRUserRecordsData mData) {
        super(query);
        this.context = context;
        this.mDataUserWR = mDataUserWR;
        this.mDataDeviceWR = mDataDeviceWR;
        this.mDataCompanyWR = mDataCompanyWR;
        this.mData = mData;
    }

    /**
     * Plays slide_in_bottom only for positions beyond any already animated, then raises
     * lastPosition. Rows rebound while scrolling back up are not animated again, because
     * lastPosition only grows.
     */
    private void setAnimation(View view, int position) {
        if (position > lastPosition) {
            Animation animation = AnimationUtils.loadAnimation(context, R.anim.slide_in_bottom);
            view.startAnimation(animation);
            lastPosition = position;
        }
    }

    /**
     * Turns the arrow in view and expands or collapses lyt_expand to match show. It returns show
     * so a caller can store the new expanded state in one statement.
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
    public void onBindViewHolder(ViewHolder holder, int position) {
        // getSnapshot from the FirestoreAdapter base gives the document for this position. The
        // position is passed on so bind can drive the entry animation.
        holder.bind(getSnapshot(position), position);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // attachToRoot is false because RecyclerView attaches the row itself; parent is still
        // passed so the layout params from item_wr_log_emp apply.
        return new ViewHolder(inflater.inflate(R.layout.item_wr_log_emp, parent, false));
    }

    /**
     * Looks up the row's views once per inflated item, so each bind only sets text and colour on
     * views it already holds.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        public LinearLayout lytParent;
        private CircularImageView mPhoto;
        private TextView mName;
        private TextView mJobTitleLocation;
        private TextView mPinNik;
        private TextView mDate;
        private TextView mDeviceSnLocation;
        private LinearLayout lytLogVerify;
        private TextView mLogVerify;
        private TextView mLogType;

        View rootView;

        public ViewHolder(View view) {
            super(view);

            lytParent = view.findViewById(R.id.lyt_parent);

            mPhoto = view.findViewById(R.id.img_photo);
            mName = view.findViewById(R.id.tv_name);
            mJobTitleLocation = view.findViewById(R.id.tv_job_title_location);
            mPinNik = view.findViewById(R.id.tv_pin_nik);
            mDate = view.findViewById(R.id.tv_date);
            mDeviceSnLocation = view.findViewById(R.id.tv_device_sn_location);
            lytLogVerify = view.findViewById(R.id.lyt_log_verify);
            mLogVerify = view.findViewById(R.id.tv_log_verify);
            mLogType = view.findViewById(R.id.tv_log_type);
            rootView = view;
        }

        public void bind(final DocumentSnapshot snapshot, final int position) {
            // The record is stored as one string under "data". Fin.decodeData turns it into JSON,
            // and Gson maps that JSON onto WRLogRecordsData.
            String data = Fin.decodeData(snapshot.getString("data"));
            final WRLogRecordsData model = new Gson().fromJson(data, WRLogRecordsData.class);

            String name = "", jobTitle = "", deviceSN_location, mLogType = "";

            if(mData.getUserName() != null){
                name = mData.getUserName();
            }
            String mLogTypeCode = model.getIoMode();
            String date = model.getLogTime();
            String mCardNo = model.getUserId();
            String mLogVerifyCode = model.getVerifyMode();

            // The raw log time is in the form yyyyMMddHHmmss. The Tools helper converts it, its
            // string form is parsed back with Joda, and it is shown as dd/MM/yy HH:mm:ss, so a
            // local time of 2:05:09 pm on 3 March shows as 03/03/yy 14:05:09.
            DateTime dt1 = DateTime.parse(Tools.convertDateTimeToLocalDateTime(date, "yyyyMMddHHmmss").toString());
            String formattedDate = dt1.toString("dd/MM/yy HH:mm:ss");

            if(mData.getUserPriv() != null){
                jobTitle = mData.getUserPriv();
            }

            String locationName = mDataCompanyWR.getDeviceName();
            String deviceSN = mDataCompanyWR.getCloudId();
            String locationId = mDataCompanyWR.getDeviceName();

            // Blank or missing names fall back to the not-available text rather than leaving an
            // empty field.
            if(name.equals("")){
                name = context.getString(R.string.not_available_initial);
            }

            // Only MANAGER, SUPERVISOR and OPERATOR get their own labels. Any other non-empty
            // value, for example "ADMIN", shows the plain user role, and an empty value shows
            // not-available.
            if(!jobTitle.equals("")){
                if (jobTitle.equals("MANAGER")) {
                    jobTitle = context.getString(R.string.wr_user_role_manager);
                } else if (jobTitle.equals("SUPERVISOR")) {
                    jobTitle = context.getString(R.string.wr_user_role_supervisor);
                } else if (jobTitle.equals("OPERATOR")) {
                    jobTitle = context.getString(R.string.wr_user_role_operator);
                } else {
                    jobTitle = context.getString(R.string.wr_user_role_user);
                }
            } else {
                jobTitle = context.getString(R.string.not_available_initial);
            }

            if (locationName.equals("")){
                locationName = context.getString(R.string.not_available_initial);
            }

            deviceSN_location = deviceSN + ", " + locationName;
            // Shorten the cloud ID to its first two and, when long enough, its last three characters
            String deviceSN_2 = "";
            String deviceSN_1 = "";
            try  {
                // Example: cloud ID "ABCDEFGH" becomes "AB" + ".." + "FGH" = "AB..FGH", while
                // "ABCDE" (length 5) becomes "AB..". If the ID has fewer than two characters,
                // substring throws, the catch leaves both parts empty, and the device part of the
                // text becomes empty.
                deviceSN_1 = deviceSN.substring(0, 2);
                deviceSN_2 = "..";
                if (deviceSN.length() > 5){
                    deviceSN_2 = deviceSN_2 + deviceSN.substring(deviceSN.length() - 3);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            deviceSN = deviceSN_1 + deviceSN_2;
            deviceSN_location = deviceSN + ", " + locationName;
            // Caps the combined text at 29 characters: a 35-character string keeps its first 26
            // and gains "...", for 29 in total.
            if (deviceSN_location.length() > 29) {
                deviceSN_location = deviceSN_location.substring(0, 26) + "...";
            }

            // Verify codes other than FP, IDCARD and PASSWORD keep the generic "other" label.
            String logVerify = context.getString(R.string.other);
            switch (mLogVerifyCode) {
                case "FP":
                    logVerify = context.getString(R.string.wr_verify_mode_fp);
                    break;
                case "IDCARD":
                    logVerify = context.getString(R.string.wr_verify_mode_idcard);
                    break;
                case "PASSWORD":
                    logVerify = context.getString(R.string.wr_verify_mode_password);
                    break;
                default:
                    break;
            }

            int colorRegular = context.getResources().getColor(R.color.green_800);
            int colorBreak = context.getResources().getColor(R.color.yellow_800);
            int colorOvertime = context.getResources().getColor(R.color.blue_800);
            int colorOther = context.getResources().getColor(R.color.brown_800);

            // Codes "1"–"2" are green, "3"–"4" yellow, "5"–"6" blue and "7"–"10" brown. Any other
            // code gets the "other" label in black. Matching is exact string comparison, so "01"
            // falls to the else branch.
            int color = colorRegular;
            if (mLogTypeCode.equals("1")) {
                mLogType = context.getString(R.string.wr_io_mode_1);
                color = colorRegular;
            } else if (mLogTypeCode.equals("2")) {
                mLogType = context.getString(R.string.wr_io_mode_2);
                color = colorRegular;
            } else if (mLogTypeCode.equals("3")) {
                mLogType = context.getString(R.string.wr_io_mode_3);
                color = colorBreak;
            } else if (mLogTypeCode.equals("4")) {
                mLogType = context.getString(R.string.wr_io_mode_4);
                color = colorBreak;
            } else if (mLogTypeCode.equals("5")) {
                mLogType = context.getString(R.string.wr_io_mode_5);
                color = colorOvertime;
            } else if (mLogTypeCode.equals("6")) {
                mLogType = context.getString(R.string.wr_io_mode_6);
                color = colorOvertime;
            } else if (mLogTypeCode.equals("7")) {
                mLogType = context.getString(R.string.wr_io_mode_7);
                color = colorOther;
            } else if (mLogTypeCode.equals("8")) {
                mLogType = context.getString(R.string.wr_io_mode_8);
                color = colorOther;
            } else if (mLogTypeCode.equals("9")) {
                mLogType = context.getString(R.string.wr_io_mode_9);
                color = colorOther;
            } else if (mLogTypeCode.equals("10")) {
                mLogType = context.getString(R.string.wr_io_mode_10);
                color = colorOther;
            } else {
                mLogType = context.getString(R.string.other);
                color = context.getResources().getColor(R.color.black);
            }

            mName.setText(name);
            mJobTitleLocation.setText(jobTitle);
            mPinNik.setText(mCardNo);
            mDate.setText(formattedDate);
            mDeviceSnLocation.setText(deviceSN_location);
            mLogVerify.setText(logVerify);
            // The local String mLogType shadows the TextView field of the same name, so this. is
            // needed to reach the view.
            this.mLogType.setText(mLogType);
            this.mLogType.setTextColor(color);

            // Runs after all texts are set so the row animates with its final content.
            setAnimation(itemView, position);
        }
    }
}
