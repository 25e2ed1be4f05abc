/*
 * Feeds a RecyclerView with attendance records, one row per record. The list can end in a loading
 * footer, which is an empty placeholder record whose row shows a progress layout. getItemViewType
 * treats the last entry as the footer only while isLoadingAdded is set, and addLoadingFooter,
 * removeLoadingFooter, clear and refreshEvents keep that flag in step with the list. Binding
 * formats each record like the detail screen: the date, a device line of at most 29 characters,
 * icons for the verification, source and approval codes, and a log type name in a per-record
 * color. Taps on the photo and on the row go to two separate optional listeners. The add and
 * remove helpers send one item notification per change, while refreshEvents resets everything with
 * a single notification.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zalmedor.io.R;
import com.zalmedor.io.data.model.AttendanceRecordsData;
import com.zalmedor.io.util.PicassoTrustAll;
import com.zalmedor.io.util.Tools;
import com.mikhaellopez.circularimageview.CircularImageView;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;

public class MyAttendanceListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View types: ITEM for a record row, LOADING for the progress footer that addLoadingFooter
     * appends.
     */
    private static final int ITEM = 0;
    private static final int LOADING = 1;

    private Context context;
    private List<AttendanceRecordsData> attendanceRecordsData;
    /**
     * True while the last list entry is the placeholder footer; getItemViewType relies on it to
     * tell the footer from a real record.
     */
    private boolean isLoadingAdded = false;
    /**
     * Read once when the adapter is created, so a later language change does not reach an existing
     * adapter.
     */
    private String lang = Tools.getLanguage();
    private OnItemClickListener mOnItemClickListener;
    private OnItemClickListener mOnItemClickListenerDetail;
    /**
     * Highest position animated so far; starting at -1 lets position 0 animate on its first bind.
     */
    private int lastPosition = -1;

    public MyAttendanceListAdapter(Context context) {
        this.context = context;
        this.attendanceRecordsData = new ArrayList<>();
    }

    /**
     * Inflates the record row without attaching it, since RecyclerView adds the view itself, and
     * wraps it in a dataVH that caches its child views.
     */
    @NonNull
    private RecyclerView.ViewHolder getViewHolder(ViewGroup parent, LayoutInflater inflater) {
        RecyclerView.ViewHolder viewHolder ;
        View v1 = inflater.inflate(R.layout.item_attendance, parent, false);
        viewHolder = new dataVH(v1);
        return viewHolder;
    }

    private void setAnimation(View viewToAnimate, int position) {
        // If the bound view wasn't previously displayed on screen, it's animated
        if (position > lastPosition) {
            // Only positions beyond lastPosition slide in, so rows bound again while scrolling
            // back up appear without the animation.
            Animation animation = AnimationUtils.loadAnimation(context, R.anim.slide_in_bottom);
            viewToAnimate.startAnimation(animation);
            lastPosition = position;
        }
    }

    /*
        Helpers - 1
     */

    /**
     * Add attendance record data to list attendance record data
     *
     * @param m entity attendance records data
     */
    public void add(AttendanceRecordsData m) {
        attendanceRecordsData.add(m);
        // The new item is at the end, so its index after the add is size - 1.
        notifyItemInserted(attendanceRecordsData.size() - 1);
    }

    /**
     * Add all attendance record data to list attendance record data
     *
     * @param attendanceRecordsData list entity attendance records data
     */
    public void addAll(List<AttendanceRecordsData> attendanceRecordsData) {
        // Each record goes through add, so one insertion is notified per record rather than a
        // single range change.
        for (AttendanceRecordsData data : attendanceRecordsData) {
            add(data);
        }
    }

    /**
     * Add loading footer item
     */
    public void addLoadingFooter() {
        isLoadingAdded = true;
        // An empty record stands in for the footer row; onBindViewHolder binds nothing for it.
        add(new AttendanceRecordsData());
    }

    /**
     * Remove all data into list attendance records data
     */
    public void clear() {
        isLoadingAdded = false;
        // Removes the first entry until the list is empty, with one notifyItemRemoved per entry;
        // indexOf in remove finds the first equal element, which for getItem(0) is position 0.
        while (getItemCount() > 0) {
            remove(getItem(0));
        }
    }

    /**
     * Returns the adapter's own list, so changes made through it bypass the notify calls.
     */
    public List<AttendanceRecordsData> getAttendanceRecordsData() {
        return attendanceRecordsData;
    }

    public AttendanceRecordsData getItem(int position) {
        return attendanceRecordsData.get(position);
    }

    /**
     * @return Return total count
     */
    @Override
    public int getItemCount() {
        // The null check covers a null list passed to setAttendanceRecordsData.
        return attendanceRecordsData == null ? 0 : attendanceRecordsData.size();
    }

    @Override
    public int getItemViewType(int position) {
        // With 10 entries and the flag set, position 9 is LOADING and positions 0 to 8 are ITEM;
        // with the flag cleared all ten are ITEM.
        return (position == attendanceRecordsData.size() - 1 && isLoadingAdded) ? LOADING : ITEM;
    }

    /**
     * @return true if there are no items, otherwise false
     */
    public boolean isEmpty() {
        return getItemCount() == 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // Fetched before the type check, so the footer's placeholder is also fetched, though the
        // LOADING case does not use it.
        AttendanceRecordsData m = attendanceRecordsData.get(position);

        switch (getItemViewType(position)) {
            case ITEM:

                dataVH dataVH = (dataVH) holder;

                /* load data from entity */
                String empPhoto=m.getEmpPhoto();
                String empName=m.getEmpName();
                // The timestamp goes through Tools.convertDateTimeToLocalDateTime with pattern
                // yyyy-MM-dd HH:mm:ss and is re-parsed by Joda to print as dd MMM yyyy HH:mm.
                String date=DateTime.parse(Tools.convertDateTimeToLocalDateTime(m.getAppDateTime(),"yyyy-MM-dd HH:mm:ss").toString()).toString("dd MMM yyyy HH:mm");
                String jobTitle=m.getEmpPositionName();
                String location=m.getEmpLocationName();
                String pin=m.getEmpPin();
                String nik=m.getEmpNik();
                String deviceName=m.getCloudId();
                String locationName=m.getDeviceLocationName();
                String appBuildInfo = m.getAppBuildInfo();

                Integer logType=m.getLogType();
                Integer logVerify=m.getLogVerify();
                Integer logSource=m.getLogSource();
                Integer logApproved=m.getLogApproved();

                String empInfo1=jobTitle+", "+location;
                String empInfo2=pin+", "+nik;
                String empInfo3=deviceName+", "+locationName;

                // Verification codes 1 to 6 and 99 pick an icon; other codes leave the image as it
                // was.
                if(logVerify.equals(1)){
                    dataVH.mImgLogVerify.setImageResource(R.drawable.ic_log_fingerprint);
                }else if(logVerify.equals(2)){
                    dataVH.mImgLogVerify.setImageResource(R.drawable.ic_log_password);
                }else if(logVerify.equals(3)){
                    dataVH.mImgLogVerify.setImageResource(R.drawable.ic_log_card);
                }else if(logVerify.equals(4)){
                    dataVH.mImgLogVerify.setImageResource(R.drawable.ic_log_face);
                }else if(logVerify.equals(5)){
                    dataVH.mImgLogVerify.setImageResource(R.drawable.ic_log_gps);
                }else if(logVerify.equals(6)){
                    dataVH.mImgLogVerify.setImageResource(R.drawable.ic_pan_tool);
                }else if(logVerify.equals(99)){
                    dataVH.mImgLogVerify.setImageResource(R.drawable.ic_apps_outage);
                }

                // Sources 2 and 3 share one icon; codes outside 1 to 6 leave the source image
                // unchanged.
                if(logSource.equals(1)){
                    dataVH.mImgLogSource.setImageResource(R.drawable.ic_devices);
                }else if(logSource.equals(2)){
                    dataVH.mImgLogSource.setImageResource(R.drawable.ic_log_other_location);
                }else if(logSource.equals(3)){
                    dataVH.mImgLogSource.setImageResource(R.drawable.ic_log_other_location);
                }else if(logSource.equals(4)){
                    dataVH.mImgLogSource.setImageResource(R.drawable.ic_log_location_spot);
                }else if(logSource.equals(5)){
                    dataVH.mImgLogSource.setImageResource(R.drawable.ic_store_mall_directory);
                }else if(logSource.equals(6)){
                    dataVH.mImgLogSource.setImageResource(R.drawable.ic_cloud_off);
                }

                // The approval icon is made visible only for codes 0, 1 and 2; other codes keep
                // the view's current visibility and image.
                if(logApproved.equals(0)){
                    dataVH.mImgLogApproved.setVisibility(View.VISIBLE);
                    dataVH.mImgLogApproved.setImageResource(R.drawable.ic_help);
                }else if(logApproved.equals(1)){
                    dataVH.mImgLogApproved.setVisibility(View.VISIBLE);
                    dataVH.mImgLogApproved.setImageResource(R.drawable.ic_done);
                }else if(logApproved.equals(2)){
                    dataVH.mImgLogApproved.setVisibility(View.VISIBLE);
                    dataVH.mImgLogApproved.setImageResource(R.drawable.ic_cancel);
                }


                // Source 1 shows the serial's first two characters, "..", and then its last three
                // if it is longer than five, followed by the location; other sources show the
                // build info. Either text longer than 29 characters becomes its first 26 plus
                // "...", and the result replaces appBuildInfo, which is what the row displays.
                if(logSource.equals(1)){
                    String fullData="";
                    int maxCount=29;
                    String totalDevice="";

                    /* shorten the device serial to its first two and last three characters */
                    String prevDeviceIcon = "";
                    String truncatedDeviceSN = "";

                    // A null or one-character serial throws here and is caught, leaving only ", "
                    // and the location.
                    try {
                        prevDeviceIcon = deviceName.substring(0, 2);
                        prevDeviceIcon = prevDeviceIcon+"..";
                        if (deviceName.length() > 5) {
                            int i = deviceName.length() - 3;
                            truncatedDeviceSN = deviceName.substring(i);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    String deviceSN = prevDeviceIcon+truncatedDeviceSN+", ";
                    fullData = deviceSN + locationName;
                    if (fullData.length() > maxCount) {
                        totalDevice = fullData.substring(0, maxCount - 3) + "...";
                    } else {
                        totalDevice = fullData;
                    }
                    appBuildInfo = totalDevice;

                }else {
                    String fullData;
                    int maxCount=29;
                    String totalDevice="";
                    fullData=appBuildInfo;
                    if(fullData.length()>maxCount){
                        totalDevice=fullData.substring(0, maxCount - 3)+"...";
                    }else {
                        totalDevice=fullData;
                    }
                    appBuildInfo = totalDevice;
                }

                /* define color */
                int color = this.context.getResources().getColor(R.color.black);
                String logTypeName= m.getLogTypeNameEn();
                try {
                    String colorCode = m.getColor();
                    color = Color.parseColor(colorCode);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                /* define log type name */
                if (this.lang.equals("in")) {
                    logTypeName = m.getLogTypeNameId();
                }

                // A null, empty, "-" or "no-image.png" value shows the bundled avatar; any other
                // value is loaded by Picasso.
                if(empPhoto == null || empPhoto.isEmpty() || empPhoto.equals("-")||empPhoto.equals("no-image.png")){
                    dataVH.mPhoto.setImageResource(R.drawable.avatar_general);
                }else {
                    PicassoTrustAll.getInstance(context)
                            .load(empPhoto).into(dataVH.mPhoto);
                }

                dataVH.mName.setText(empName);
                dataVH.mJobTitleLocation.setText(empInfo1);
                dataVH.mPinNik.setText(empInfo2);
                dataVH.mDate.setText(date);
                dataVH.mDeviceSnLocation.setText(appBuildInfo);
                dataVH.mLogType.setText(logTypeName);
                dataVH.mLogType.setTextColor(color);
                // The animation starts after the row is filled, so the sliding view already shows
                // this record.
                setAnimation(holder.itemView, position);

                // Listeners are set again on every bind so they capture this binding's record and
                // position, and the null checks make both optional. A tap on the photo goes to
                // mOnItemClickListener, a tap on the row to mOnItemClickListenerDetail.
                dataVH.mPhoto.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mOnItemClickListener != null)
                            mOnItemClickListener.onItemClick(v, m, position);
                    }
                });

                dataVH.lytParent.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mOnItemClickListenerDetail != null)
                            mOnItemClickListenerDetail.onItemClick(v, m, position);
                    }
                });

                break;

            // The footer has no data to bind; its progress layout shows as inflated.
            case LOADING:
//                Do nothing
                break;
        }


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

    /**
     * Notify data element changed
     */
    public void refreshEvents() {
        // Unlike clear, empties the list in one step and sends a single notifyDataSetChanged.
        isLoadingAdded = false;
        attendanceRecordsData.clear();
        notifyDataSetChanged();
    }

    public void remove(AttendanceRecordsData m) {
        // indexOf matches by equals, so the first equal record is removed; a record that is not in
        // the list is ignored.
        int position = attendanceRecordsData.indexOf(m);
        if (position > -1) {
            attendanceRecordsData.remove(position);
            notifyItemRemoved(position);
        }
    }

    /**
     * Drops the last entry, whatever it is, as the footer; on an empty list getItem(-1) throws and
     * the catch leaves only the flag reset.
     */
    public void removeLoadingFooter() {
        isLoadingAdded = false;
        try {
            int position = attendanceRecordsData.size() - 1;
            AttendanceRecordsData item = getItem(position);
            if (item != null) {
                attendanceRecordsData.remove(position);
                notifyItemRemoved(position);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setAttendanceRecordsData(List<AttendanceRecordsData> attendanceRecordsData) {
        // No notify call is made here, so the view shows the new list only after a later notify.
        this.attendanceRecordsData = attendanceRecordsData;
    }

    public void setOnItemClickListener(final OnItemClickListener mItemClickListener) {
        this.mOnItemClickListener = mItemClickListener;
    }

    public void setOnItemClickListenerDetail(final OnItemClickListener mItemClickListenerDetail) {
        this.mOnItemClickListenerDetail = mItemClickListenerDetail;
    }

    /**
     * Holder for the footer row; it keeps no view references.
     */
    protected class LoadingVH extends RecyclerView.ViewHolder {

        public LoadingVH(View itemView) {
            super(itemView);
        }
    }

    /**
     * Looks up every child view once per inflated row, so binding does not repeat findViewById.
     */
    protected class dataVH extends RecyclerView.ViewHolder {

        private CircularImageView mPhoto;
        private TextView mName;
        private TextView mJobTitleLocation;
        private TextView mPinNik;
        private TextView mDate;
        private TextView mDeviceSnLocation;
        private LinearLayout lytLogVerify;
        private ImageView mImgLogVerify;
        private LinearLayout lytLogSource;
        private ImageView mImgLogSource;
        private LinearLayout lytLogApproved;
        private ImageView mImgLogApproved;
        private TextView mLogType;
        public LinearLayout lytParent;


        public dataVH(View v) {
            super(v);
            this.lytParent = (LinearLayout) v.findViewById(R.id.lyt_parent);
            this.mPhoto = v.findViewById(R.id.img_photo);
            this.mName =  v.findViewById(R.id.tv_name);
            this.mJobTitleLocation = v.findViewById(R.id.tv_job_title_location);
            this.mPinNik = v.findViewById(R.id.tv_pin_nik);
            this.mDate =  v.findViewById(R.id.tv_date);
            this.mDeviceSnLocation =  v.findViewById(R.id.tv_device_sn_location);
            this.lytLogVerify=(LinearLayout) v.findViewById(R.id.lyt_log_verify);
            this.mImgLogVerify =  v.findViewById(R.id.img_log_verify);
            this.lytLogSource=(LinearLayout) v.findViewById(R.id.lyt_log_source);
            this.mImgLogSource =  v.findViewById(R.id.img_log_source);
            this.lytLogApproved=(LinearLayout) v.findViewById(R.id.lyt_log_approved);
            this.mImgLogApproved =  v.findViewById(R.id.img_log_approved);
            this.mLogType =  v.findViewById(R.id.tv_log_type);
        }
    }

    /*
        Interface
     */

    public interface OnItemClickListener {
        /**
         * obj is the record bound to the tapped row and pos the position it had when it was bound.
         */
        void onItemClick(View view, AttendanceRecordsData obj, int pos);
    }

}
