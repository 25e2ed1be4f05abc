/*
 * Backs a RecyclerView list of attendance log records that is filled page by page and can show a
 * trailing progress row while more data loads. The caller appends records with add or addAll, adds
 * the progress row with addLoadingFooter, and takes it off with removeLoadingFooter. The list and
 * the isLoadingAdded flag are shared state: getItemViewType reads them to pick the row type,
 * onCreateViewHolder inflates that layout, and onBindViewHolder fills record rows. Taps on the
 * photo and on the whole row go to two separately registered listeners.
 */
package com.zalmedor.io.ui.modules.staffattendance;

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

public class StaffAttendanceListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{
    private Context context;
    private OnItemClickListener mOnItemClickListener;
    private OnItemClickListener mOnItemClickListenerDetail;
    private static final int ITEM = 0;
    private static final int LOADING = 1;
    private boolean isLoadingAdded = false;
    /**
     * Index of the furthest row animated so far; setAnimation raises it and nothing in this class
     * lowers it.
     */
    private int lastPosition = -1;
    /**
     * Read once when the adapter is built, so a later language change only shows up in a new
     * adapter.
     */
    private String lang = Tools.getLanguage();
    private List<AttendanceRecordsData> attendanceRecordsData;

    public StaffAttendanceListAdapter(Context context) {
        this.context = context;
        this.attendanceRecordsData = new ArrayList<>();
    }

    @NonNull
    private RecyclerView.ViewHolder getViewHolder(ViewGroup parent, LayoutInflater inflater) {
        RecyclerView.ViewHolder viewHolder;
        View v1 = inflater.inflate(R.layout.item_attendance, parent, false);
        viewHolder = new dataVH(v1);
        return viewHolder;
    }

    /**
     * Animates a row only when its position is past every row animated before, so rows scrolling
     * back into view are not animated again.
     */
    private void setAnimation(View viewToAnimate, int position) {
        if (position > lastPosition) {
            Animation animation = AnimationUtils.loadAnimation(context, R.anim.slide_in_bottom);
            viewToAnimate.startAnimation(animation);
            lastPosition = position;
        }
    }

    /**
     * Appends at the end and reports the insert at the new last index, so the list must not
     * already end with the loading footer or the footer stops being last.
     */
    public void add(AttendanceRecordsData r) {
        attendanceRecordsData.add(r);
        notifyItemInserted(attendanceRecordsData.size() - 1);
    }

    /**
     * Each record goes through add, so the view gets one insert notice per record. Call
     * removeLoadingFooter first, or the footer ends up in the middle.
     */
    public void addAll(List<AttendanceRecordsData> moveResults) {
        for (AttendanceRecordsData result : moveResults) {
            add(result);
        }
    }

    /**
     * The footer is an empty record appended last; the flag makes getItemViewType treat whatever
     * sits last as the loading row.
     */
    public void addLoadingFooter() {
        isLoadingAdded = true;
        add(new AttendanceRecordsData());
    }

    /**
     * Removes the first row until none are left, with one removal notice each; remove finds the
     * row again through indexOf.
     */
    public void clear() {
        isLoadingAdded = false;
        while (getItemCount() > 0) {
            remove(getItem(0));
        }
    }

    public List<AttendanceRecordsData> getAttendanceRecordsData() {
        return attendanceRecordsData;
    }

    public AttendanceRecordsData getItem(int position) {
        return attendanceRecordsData.get(position);
    }

    @Override
    public int getItemCount() {
        // Returns 0 when the list reference is null, which setAttendanceRecordsData allows.
        return attendanceRecordsData == null ? 0 : attendanceRecordsData.size();
    }

    @Override
    public int getItemViewType(int position) {
        // For example, with four records plus a footer, only position 4 is LOADING. With the flag
        // off, every position is ITEM.
        return (position == attendanceRecordsData.size() - 1 && isLoadingAdded) ? LOADING : ITEM;
    }

    public boolean isEmpty() {
        return getItemCount() == 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // Read for both row types; for the footer this is the empty placeholder record and is not
        // used.
        final AttendanceRecordsData record = attendanceRecordsData.get(position);
        switch (getItemViewType(position)) {
            case ITEM:
                final dataVH vh = (dataVH) holder;
                String photo = record.getEmpPhoto();
                String name = record.getEmpName();
                String jobTitle = record.getEmpPositionName();
                String location = record.getEmpLocationName();
                String pin = record.getEmpPin();
                String nik = record.getEmpNik();
                String svn = record.getCloudId();
                String locationRegister = record.getDeviceLocationName();
                String siteName = record.getAppBuildInfo();
                record.getLogType();
                Integer verifyType = record.getLogVerify();
                Integer logSource = record.getLogSource();
                Integer logApproved = record.getLogApproved();
                String date_ = record.getAppDateTime();

                //location
                String jobLocation = jobTitle + ", " + location;
                String pinNik = pin + ", " + nik;

                //serial number
                String snLocation = svn + ", " + locationRegister;

                // Converts the stored time string to local time through Tools, turns it into a
                // DateTime in the default zone, round-trips it through its ISO string, and then
                // formats it as day, short month, year, hours and minutes.
                DateTime dateTime = Tools.convertDateTimeToLocalDateTime(date_,"yyyy-MM-dd HH:mm:ss").toDateTime();
                DateTime dt = DateTime.parse(dateTime.toString());
                String date = dt.toString("dd MMM yyyy HH:mm");

                // Each listed verify code picks its own icon; other codes set no icon on this
                // pass.
                if(verifyType.equals(1)) {
                    vh.mImgLogVerify.setImageResource(R.drawable.ic_log_fingerprint);
                } else if(verifyType.equals(2)) {
                    vh.mImgLogVerify.setImageResource(R.drawable.ic_log_password);
                } else if(verifyType.equals(3)) {
                    vh.mImgLogVerify.setImageResource(R.drawable.ic_log_card);
                } else if(verifyType.equals(4)) {
                    vh.mImgLogVerify.setImageResource(R.drawable.ic_log_face);
                } else if(verifyType.equals(5)) {
                    vh.mImgLogVerify.setImageResource(R.drawable.ic_log_gps);
                } else if(verifyType.equals(6)) {
                    vh.mImgLogVerify.setImageResource(R.drawable.ic_pan_tool);
                } else if(verifyType.equals(99)) {
                    vh.mImgLogVerify.setImageResource(R.drawable.ic_apps_outage);
                }

                // Codes 2 and 3 share one icon; other codes set no icon.
                if(logSource.equals(1)) {
                    vh.mImgLogSource.setImageResource(R.drawable.ic_devices);
                } else if(logSource.equals(2)) {
                    vh.mImgLogSource.setImageResource(R.drawable.ic_log_other_location);
                } else if(logSource.equals(3)) {
                    vh.mImgLogSource.setImageResource(R.drawable.ic_log_other_location);
                } else if(logSource.equals(4)) {
                    vh.mImgLogSource.setImageResource(R.drawable.ic_log_location_spot);
                } else if(logSource.equals(5)) {
                    vh.mImgLogSource.setImageResource(R.drawable.ic_store_mall_directory);
                } else if(logSource.equals(6)) {
                    vh.mImgLogSource.setImageResource(R.drawable.ic_cloud_off);
                }

                // Codes 0, 1 and 2 make the icon visible and pick an image; other codes leave
                // visibility untouched.
                if(logApproved.equals(0)) {
                    vh.mImgLogApproved.setVisibility(View.VISIBLE);
                    vh.mImgLogApproved.setImageResource(R.drawable.ic_help);
                } else if(logApproved.equals(1)) {
                    vh.mImgLogApproved.setVisibility(View.VISIBLE);
                    vh.mImgLogApproved.setImageResource(R.drawable.ic_done);
                } else if(logApproved.equals(2)) {
                    vh.mImgLogApproved.setVisibility(View.VISIBLE);
                    vh.mImgLogApproved.setImageResource(R.drawable.ic_cancel);
                }

                // For source 1 the cloud id is shortened to its first two characters, "..", and
                // its last three characters. An id of ten characters such as AB12345678 becomes
                // AB..678; an id of five characters or fewer keeps only the first two, as AB... If
                // the id is null or shorter than two characters, substring throws, both parts stay
                // empty, and the text becomes ", " followed by the location.
                if(logSource.equals(1)) {
                    String serialBranch = "";
                    String serialSeparator = "";
                    String serialLast = "";

                    try {
                        serialBranch = svn.substring(0,2);
                        serialSeparator = "..";
                        if(svn.length() > 5) {
                            serialLast = svn.substring(svn.length() - 3);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    String serialNumber = serialBranch + serialSeparator + serialLast;
                    siteName = serialNumber + ", " + locationRegister;

                    // Cut if more than 29 chars
                    if (siteName.length() > 29) {
                        // Keeps 26 characters plus "...", so the result is exactly 29 characters
                        // long.
                        siteName = siteName.substring(0,26) + "...";
                    }
                } else {
                    // Any other source shows the app build info string, cut to the same
                    // 29-character limit.
                    if (siteName.length() > 29) {
                        siteName = siteName.substring(0,26) + "...";
                    }
                }

                // Black is the fallback; if the record's color string is missing or cannot be
                // parsed, the exception is caught and black remains.
                int color = context.getResources().getColor(R.color.black);
                String text = record.getLogTypeNameEn();
                try{
                    String logTypeColor = record.getColor();
                    color = Color.parseColor(logTypeColor);
                }catch (Exception e){
                    e.printStackTrace();
                }

                // Language code "in" switches the label to the Indonesian name; any other language
                // keeps the English one.
                if (lang.equals("in")) {
                    text = record.getLogTypeNameId();
                }

                // Null, empty, "-" and "no-image.png" all count as having no photo and show the
                // generic avatar; anything else is loaded through PicassoTrustAll.
                if(photo != null && !photo.isEmpty() && !photo.equals("-") && !photo.equals("no-image.png")) {
                    PicassoTrustAll.getInstance(context).load(photo).into(vh.mPhoto);
                } else {
                    vh.mPhoto.setImageResource(R.drawable.avatar_general);
                }

                vh.mName.setText(name);
                vh.mJobTitleLocation.setText(jobLocation);
                vh.mPinNik.setText(pinNik);
                vh.mDate.setText(date);
                vh.mDeviceSnLocation.setText(siteName);
                vh.mLogType.setText(text);
                vh.mLogType.setTextColor(color);

                setAnimation(holder.itemView, position);

                // The listener field is read when the tap happens, so a listener set after binding
                // still receives it; the record and position passed are the ones captured at bind
                // time.
                vh.mPhoto.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (mOnItemClickListener != null) {
                            mOnItemClickListener.onItemClick(view, record, position);
                        }
                    }
                });

                // The whole row routes to the detail listener, separate from the photo listener
                // above.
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
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Stays null for any view type other than the two that getItemViewType returns.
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
     * Empties the list in one step and redraws everything with a single change notice, instead of
     * one removal notice per row as in clear.
     */
    public void refreshEvents() {
        isLoadingAdded = false;
        attendanceRecordsData.clear();
        notifyDataSetChanged();
    }

    /**
     * indexOf finds the first equal element, so only that one occurrence is removed; a record not
     * in the list changes nothing.
     */
    public void remove(AttendanceRecordsData r) {
        int position = attendanceRecordsData.indexOf(r);
        if (position > -1) {
            attendanceRecordsData.remove(position);
            notifyItemRemoved(position);
        }
    }

    /**
     * Removes whatever element is last, not only a footer. On an empty list getItem(-1) throws,
     * and the exception is caught and printed.
     */
    public void removeLoadingFooter() {
        isLoadingAdded = false;
        try {
            int position = attendanceRecordsData.size() - 1;
            AttendanceRecordsData result = getItem(position);
            if (result != null) {
                attendanceRecordsData.remove(position);
                notifyItemRemoved(position);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces the list reference without any change notice, so the caller must notify the adapter
     * before the view reflects the new list.
     */
    public void setAttendanceRecordsData(List<AttendanceRecordsData> attendanceRecordsData) {
        this.attendanceRecordsData = attendanceRecordsData;
    }

    public void setOnItemClickListener(final OnItemClickListener mItemClickListener) {
        this.mOnItemClickListener = mItemClickListener;
    }

    public void setOnItemClickListenerDetail(final OnItemClickListener mItemClickListenerDetail) {
        this.mOnItemClickListenerDetail = mItemClickListenerDetail;
    }

    /**
     * Shared by both the photo tap and the row tap, told apart only by which setter registered it.
     */
    public interface OnItemClickListener {
        void onItemClick(View view, AttendanceRecordsData obj, int position);
    }

    /**
     * Looks up every child view once per inflated row, so binding reuses these references instead
     * of searching the layout again.
     */
    protected class dataVH extends RecyclerView.ViewHolder {
        public LinearLayout lytParent;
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

        public dataVH(View v) {
            super(v);
            lytParent = (LinearLayout) v.findViewById(R.id.lyt_parent);
            mPhoto = (CircularImageView) v.findViewById(R.id.img_photo);
            mName = (TextView) v.findViewById(R.id.tv_name);
            mJobTitleLocation = (TextView) v.findViewById(R.id.tv_job_title_location);
            mPinNik = (TextView) v.findViewById(R.id.tv_pin_nik);
            mDate = (TextView) v.findViewById(R.id.tv_date);
            mDeviceSnLocation = (TextView) v.findViewById(R.id.tv_device_sn_location);
            lytLogVerify = (LinearLayout) v.findViewById(R.id.lyt_log_verify);
            mImgLogVerify = (ImageView) v.findViewById(R.id.img_log_verify);
            lytLogSource = (LinearLayout) v.findViewById(R.id.lyt_log_source);
            mImgLogSource = (ImageView) v.findViewById(R.id.img_log_source);
            lytLogApproved = (LinearLayout) v.findViewById(R.id.lyt_log_approved);
            mImgLogApproved = (ImageView) v.findViewById(R.id.img_log_approved);
            mLogType = (TextView) v.findViewById(R.id.tv_log_type);
        }
    }

    /**
     * Holds the progress layout for the footer; onBindViewHolder binds nothing into it.
     */
    protected class LoadingVH extends RecyclerView.ViewHolder {
        public LoadingVH(View v) {
            super(v);
        }
    }
}
