/*
 * RecyclerView adapter over a Firestore query, showing one attendance-style log row per document.
 * Each document's "data" string is decoded with Fin.decodeData and parsed by Gson into
 * WRLogRecordsData, which supplies the mode, time, user id and verify mode. The user name and role
 * come from the DataUserWR given to the constructor, and the device label comes from the
 * DataCompanyWR, so these parts match on every row. Rows slide in only when a position higher than
 * any shown before is bound.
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

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zalmedor.io.R;
import com.zalmedor.io.data.model.DataCompanyWR;
import com.zalmedor.io.data.model.DataDeviceWR;
import com.zalmedor.io.data.model.DataUserWR;
import com.zalmedor.io.data.model.WRLogRecordsData;
import com.zalmedor.io.ui.modules.additional.FirestoreAdapter;
import com.zalmedor.io.util.Fin;
import com.zalmedor.io.util.Tools;
import com.zalmedor.io.util.ViewAnimation;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.Query;
import com.google.gson.Gson;
import com.mikhaellopez.circularimageview.CircularImageView;

import org.joda.time.DateTime;

/**
 * Adapter for the offline-mode log records loaded from Firestore
 */

public class WRLogOfflineModeAdapter extends FirestoreAdapter<WRLogOfflineModeAdapter.ViewHolder> {

    private static final String TAG = WRLogOfflineModeAdapter.class.getSimpleName();

    private Context context;
    private DataUserWR mDataUserWR;
    private DataDeviceWR mDataDeviceWR;
    private DataCompanyWR mDataCompanyWR;

    private String lang = Tools.getLanguage();
    /**
     * The highest position animated so far. It starts at -1 so that position 0 animates, and it is
     * never reset.
     */
    private int lastPosition = -1;

    /**
     * Constructor
     *
     * @param query Firestore query for the log records
     */
    public WRLogOfflineModeAdapter(Query query, Context context, DataUserWR mDataUserWR, DataDeviceWR mDataDeviceWR, DataCompanyWR mDataCompanyWR) {
        // The query is handed to FirestoreAdapter, which supplies the snapshots returned by
        // getSnapshot.
        super(query);
        this.context = context;
        this.mDataUserWR = mDataUserWR;
        this.mDataDeviceWR = mDataDeviceWR;
        this.mDataCompanyWR = mDataCompanyWR;
    }

    @NonNull
    @Override
    public WRLogOfflineModeAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // attachToRoot is false because RecyclerView attaches the row view itself.
        View view = inflater.inflate(R.layout.item_wr_log, parent, false);
        return new WRLogOfflineModeAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull WRLogOfflineModeAdapter.ViewHolder viewHolder, int position) {
        viewHolder.bind(getSnapshot(position), position);
    }

    private void setAnimation(View view, int position) {
        // Scrolling back does not replay the animation. After rows 0 to 7 have animated, rebinding
        // row 3 does nothing, while row 8 slides in and becomes the new lastPosition.
        if (position > lastPosition) {
            Animation anim = AnimationUtils.loadAnimation(context, R.anim.slide_in_bottom);
            view.startAnimation(anim);
            lastPosition = position;
        }
    }

    // Rotates the arrow and expands or collapses the given content view
    private boolean toggleLayoutExpand(boolean show, View arrowView, View contentView) {
        Tools.toggleArrow(show, arrowView);
        if (show) {
            ViewAnimation.expand(contentView);
        } else {
            ViewAnimation.collapse(contentView);
        }
        return show;
    }

    /**
     * A non-static inner class, so bind can read the adapter's context and data objects directly.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        private CircularImageView mPhoto;
        private TextView mName;
        private TextView mJobTitleLocation;
        private TextView mPinNik;
        private TextView mDate;
        private TextView mDeviceSnLocation;
        private LinearLayout lytLogVerify;
        private TextView mLogVerify;
        private TextView mLogType;
        public LinearLayout lytParent;

        View rootView;

        public ViewHolder(View findViewById) {
            super(findViewById);

            lytParent = findViewById.findViewById(R.id.lyt_parent);
            mPhoto = findViewById.findViewById(R.id.img_photo);
            mName = findViewById.findViewById(R.id.tv_name);
            mJobTitleLocation = findViewById.findViewById(R.id.tv_job_title_location);
            mPinNik = findViewById.findViewById(R.id.tv_pin_nik);
            mDate = findViewById.findViewById(R.id.tv_date);
            mDeviceSnLocation = findViewById.findViewById(R.id.tv_device_sn_location);
            lytLogVerify = findViewById.findViewById(R.id.lyt_log_verify);
            mLogVerify = findViewById.findViewById(R.id.tv_log_verify);
            mLogType = findViewById.findViewById(R.id.tv_log_type);

            rootView = findViewById;
        }

        public void bind(DocumentSnapshot snapshot, int position) {
            // Each document must carry a data string that decodes to JSON. Gson returns null for
            // null input, and the getters below would then throw.
            String json = snapshot.getString("data");
            String out = Fin.decodeData(json);
            WRLogRecordsData data = new Gson().fromJson(out, WRLogRecordsData.class);

            String userName = mDataUserWR.getUserName();
            String ioMode = data.getIoMode();
            String logTime = data.getLogTime();
            String userId = data.getUserId();
            String verifyMode = data.getVerifyMode();

            // logTime must be fourteen digits, year down to second. The converted value's toString
            // must be a format that DateTime.parse accepts; it is then shown as dd/MM/yy HH:mm:ss.
            String converToLocal = Tools.convertDateTimeToLocalDateTime(logTime, "yyyyMMddHHmmss").toString();
            String convertToGMT = DateTime.parse(converToLocal).toString("dd/MM/yy HH:mm:ss");

            String userPriv = mDataUserWR.getUserPriv();
            String locationName = mDataCompanyWR.getDeviceName();
            String cloudId = mDataCompanyWR.getCloudId();
            String deviceName = mDataCompanyWR.getDeviceName();
            String jobTitleManagerSuperSuppOper = "";

            // The comparison is exact and case-sensitive: "manager" or any unknown value falls
            // through to the plain user role. A null userPriv throws.
            if (userPriv.equals("MANAGER")) {
                jobTitleManagerSuperSuppOper = context.getString(R.string.wr_user_role_manager);
            } else if (userPriv.equals("SUPERVISOR")) {
                jobTitleManagerSuperSuppOper = context.getString(R.string.wr_user_role_supervisor);
            } else if (userPriv.equals("OPERATOR")) {
                jobTitleManagerSuperSuppOper = context.getString(R.string.wr_user_role_operator);
            } else {
                jobTitleManagerSuperSuppOper = context.getString(R.string.wr_user_role_user);
            }

            // An empty device name is replaced by the not-available text before both labels are
            // built.
            if(deviceName.equals("")){deviceName = context.getString(R.string.not_available_initial);}
            String deviceCloudId = cloudId+", "+deviceName;

            String myLabel = "";
            // The label is the first two characters of cloudId plus ".." plus the last three
            // characters when cloudId is longer than five. "ABCDEFGH" becomes "AB..FGH" and "ABCD"
            // becomes "AB..". A cloudId shorter than two characters makes substring throw, so the
            // label stays empty and only ", name" remains.
            try {
                String str1 = cloudId.substring(0, 2);
                String str2= "..";
                String str3="";
                if(cloudId.length()>5){
                    str3 = cloudId.substring(cloudId.length()-3);
                }

                str1 = str1 + str2 + str3;
                myLabel = str1;

            }catch (Exception e){
                e.printStackTrace();
            }
            String deviceCloudIdLabel = myLabel + ", "+deviceName;


            // A label over 29 characters is cut to 26 characters plus "...", so a 35-character
            // label ends up exactly 29 long.
            int stringLength = deviceCloudIdLabel.length();
            int stringLimit = 29;
            if(stringLength > stringLimit){
                deviceCloudIdLabel = deviceCloudIdLabel.substring(0, stringLimit - 3);
                deviceCloudIdLabel = deviceCloudIdLabel + "...";
            }


            // Set to log verify mode text name
            String logVerifyModeName = context.getString(R.string.other);
            // A switch on a String throws on null; any unmatched value keeps the "other" text.
            switch (verifyMode) {
                case "FP":
                    logVerifyModeName = context.getString(R.string.wr_verify_mode_fp);
                    break;
                case "PASSWORD":
                    logVerifyModeName = context.getString(R.string.wr_verify_mode_password);
                    break;
                case "IDCARD":
                    logVerifyModeName = context.getString(R.string.wr_verify_mode_idcard);
                    break;
            }

            // Set to log type text name
            String logTypeName;
            int logTypeColor;

            context.getResources().getColor(R.color.green_800);

            // Modes are matched as exact strings: 1 and 2 are green, 3 and 4 yellow, 5 and 6 blue,
            // and 7 to 10 brown. Anything else, including "01", shows "other" in black.
            if(ioMode.equals("1")){
                logTypeName = context.getString(R.string.wr_io_mode_1);
                logTypeColor = context.getResources().getColor(R.color.green_800);
            } else if(ioMode.equals("2")) {
                logTypeName = context.getString(R.string.wr_io_mode_2);
                logTypeColor = context.getResources().getColor(R.color.green_800);
            } else if(ioMode.equals("3")) {
                logTypeName = context.getString(R.string.wr_io_mode_3);
                logTypeColor = context.getResources().getColor(R.color.yellow_800);
            } else if(ioMode.equals("4")) {
                logTypeName = context.getString(R.string.wr_io_mode_4);
                logTypeColor = context.getResources().getColor(R.color.yellow_800);
            } else if(ioMode.equals("5")) {
                logTypeName = context.getString(R.string.wr_io_mode_5);
                logTypeColor = context.getResources().getColor(R.color.blue_800);
            } else if(ioMode.equals("6")) {
                logTypeName = context.getString(R.string.wr_io_mode_6);
                logTypeColor = context.getResources().getColor(R.color.blue_800);
            } else if(ioMode.equals("7")) {
                logTypeName = context.getString(R.string.wr_io_mode_7);
                logTypeColor = context.getResources().getColor(R.color.brown_800);
            } else if(ioMode.equals("8")) {
                logTypeName = context.getString(R.string.wr_io_mode_8);
                logTypeColor = context.getResources().getColor(R.color.brown_800);
            } else if(ioMode.equals("9")) {
                logTypeName = context.getString(R.string.wr_io_mode_9);
                logTypeColor = context.getResources().getColor(R.color.brown_800);
            } else if(ioMode.equals("10")) {
                logTypeName = context.getString(R.string.wr_io_mode_10);
                logTypeColor = context.getResources().getColor(R.color.brown_800);
            } else {
                logTypeName = context.getString(R.string.other);
                logTypeColor = context.getResources().getColor(R.color.black);
            }


            mName.setText(userName);
            mJobTitleLocation.setText(jobTitleManagerSuperSuppOper);
            mPinNik.setText(userId);
            mDate.setText(convertToGMT);
            mDeviceSnLocation.setText(deviceCloudIdLabel);
            mLogVerify.setText(logVerifyModeName);
            mLogType.setText(logTypeName);
            mLogType.setTextColor(logTypeColor);

            // Animation
            setAnimation(itemView, position);

        }
    }
}
