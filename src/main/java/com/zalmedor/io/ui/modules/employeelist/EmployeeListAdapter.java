/*
 * Keeps employee records in an in-memory list and shows them as rows with photo, name, job and
 * location, PIN and NIK, device privilege, years of service and biometric enrolment icons tinted
 * green when enrolled. Pages are appended through add or addAll, with per-item notifications. A
 * loading footer is an empty placeholder record appended while isLoadingAdded is set, and
 * getItemViewType maps the last position to the progress layout. While the flag is set, whatever
 * record is last is treated as the footer, so removeLoadingFooter should run before the next page
 * is added. Photo clicks and row clicks go to two separate listeners.
 */
package com.zalmedor.io.ui.modules.employeelist;

import android.content.Context;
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
import com.zalmedor.io.data.model.EmployeeRecordsData;
import com.zalmedor.io.util.PicassoTrustAll;
import com.zalmedor.io.util.Tools;
import com.mikhaellopez.circularimageview.CircularImageView;

import java.util.ArrayList;
import java.util.List;

public class EmployeeListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    // View Types
    private static final int ITEM = 0;
    /**
     * View type values returned by getItemViewType and switched on in onCreateViewHolder and
     * onBindViewHolder.
     */
    private static final int LOADING = 1;
    private Context context;
    private List<EmployeeRecordsData> recordsData;
    /**
     * The first listener gets photo clicks and the Detail listener gets clicks on the whole row.
     */
    private OnItemClickListener mOnItemClickListener, mOnItemClickListenerDetail;
    /**
     * True while the last list entry is the placeholder footer record.
     */
    private boolean isLoadingAdded = false;
    /**
     * Highest position already animated; -1 lets position 0 animate.
     */
    private int lastPosition = -1;

    public interface OnItemClickListener {
        void onItemClick(View view, EmployeeRecordsData obj, int pos);
    }

    /**
     * Views of one employee row, looked up once per inflated view.
     */
    protected class dataVH extends RecyclerView.ViewHolder {
        public LinearLayout lytParent, lytDeviceFingerprint, lytDevicePassword, lytDeviceCard, lytDeviceFace;
        private CircularImageView mPhoto;
        private TextView mName, mJobTitleLocation, mPinNik, mDevicePrivilege, mYos;
        private ImageView mImgDeviceFingerprint, mImgDevicePassword, mImgDeviceCard, mImgDeviceFace, mImgDeviceVein;

        public dataVH(View itemView) {
            super(itemView);
            lytParent = (LinearLayout) itemView.findViewById(R.id.lyt_parent);
            lytDeviceFingerprint = (LinearLayout) itemView.findViewById(R.id.lyt_device_fingerprint);
            lytDevicePassword = (LinearLayout) itemView.findViewById(R.id.lyt_device_password);
            lytDeviceCard = (LinearLayout) itemView.findViewById(R.id.lyt_device_card);
            lytDeviceFace = (LinearLayout) itemView.findViewById(R.id.lyt_device_face);
            mPhoto = (CircularImageView) itemView.findViewById(R.id.img_photo);
            mName = (TextView) itemView.findViewById(R.id.tv_name);
            mJobTitleLocation = (TextView) itemView.findViewById(R.id.tv_job_title_location);
            mPinNik = (TextView) itemView.findViewById(R.id.tv_pin_nik);
            mDevicePrivilege = (TextView) itemView.findViewById(R.id.tv_device_privilege);
            mYos = (TextView) itemView.findViewById(R.id.tv_yos);
            mImgDeviceFingerprint = (ImageView) itemView.findViewById(R.id.img_device_fingerprint);
            mImgDevicePassword = (ImageView) itemView.findViewById(R.id.img_device_password);
            mImgDeviceCard = (ImageView) itemView.findViewById(R.id.img_device_card);
            mImgDeviceFace = (ImageView) itemView.findViewById(R.id.img_device_face);
            mImgDeviceVein = (ImageView) itemView.findViewById(R.id.img_device_vein);
        }

    }

    /**
     * Footer row showing the progress layout; it has nothing to bind.
     */
    protected class LoadingVH extends RecyclerView.ViewHolder {

        public LoadingVH(View itemView) {
            super(itemView);
        }

    }

    public EmployeeListAdapter(Context context) {
        this.context = context;
        this.recordsData = new ArrayList<>();
    }

    /**
     * Uses List.get directly, so an out-of-range position throws IndexOutOfBoundsException.
     */
    public EmployeeRecordsData getItem(int position) {
        return recordsData.get(position);
    }

    @Override
    public int getItemViewType(int position) {
        // Only the last position can be the footer, and only while the flag is set: with 11
        // entries and a footer, position 10 is LOADING and 0 to 9 are ITEM.
        return (position == recordsData.size() - 1 && isLoadingAdded) ? LOADING : ITEM;
    }

    @NonNull
    private RecyclerView.ViewHolder getViewHolder(ViewGroup parent, LayoutInflater inflater) {
        RecyclerView.ViewHolder vh;
        View v = inflater.inflate(R.layout.item_employee, parent, false);
        vh = new EmployeeListAdapter.dataVH(v);
        return vh;
    }

    @Override
    public int getItemCount() {
        // The null check covers a null list passed to setRecordsData.
        return recordsData == null ? 0 : recordsData.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // The record is read for the footer too, where it is the empty placeholder, but only ITEM
        // rows use its fields.
        final EmployeeRecordsData record = recordsData.get(position);
        switch (getItemViewType(position)) {
            case ITEM:
                final EmployeeListAdapter.dataVH mHolder = (EmployeeListAdapter.dataVH) holder;
                String photo = record.getEmpPhoto();
                String name = record.getEmpName();
                String jobTitle = record.getPositionName();
                String location = record.getLocationName();
                String pin = record.getEmpPin();
                String nik = record.getEmpNik();
                String password = record.getDevicePassword();
                String yos = Tools.getJoinDatePeriod(context, record.getJoinDate());
                Integer devicePrivilege = record.getDevicePrivilege();
                Integer deviceFinger = record.getDeviceFinger();
                Integer deviceRfid = record.getDeviceRfid();
                Integer deviceFace = record.getDeviceFace();
                Integer deviceVein = record.getDeviceVein();
                record.getStatus();

                // Plain concatenation, so a missing job title or PIN shows as "null" in the text.
                String jobTitleLocation = jobTitle + ", " + location;
                String pinNik = pin + ", " + nik;
                String strDevicePrivilege;
                // Privilege codes 1, 2 and 3 map to localized strings and any other value shows
                // "-"; these Integer fields are compared or unboxed directly, so an ITEM record
                // needs them non-null.
                if(devicePrivilege.equals(1)){
                    strDevicePrivilege = context.getString(R.string.privilege_1);
                }else if(devicePrivilege.equals(2)){
                    strDevicePrivilege = context.getString(R.string.privilege_2);
                }else if(devicePrivilege.equals(3)){
                    strDevicePrivilege = context.getString(R.string.privilege_3);
                }else{
                    strDevicePrivilege = "-";
                }

                // Fingerprint and vein count as enrolled when greater than 0, while card and face
                // count as enrolled for any value other than 0; a card value of -1, for example,
                // is tinted green.
                if(deviceFinger > 0){
                    mHolder.mImgDeviceFingerprint.setColorFilter(context.getResources().getColor(R.color.green_400));
                }else{
                    mHolder.mImgDeviceFingerprint.setColorFilter(context.getResources().getColor(R.color.background_holo_light));
                }

                // An empty string or "0" means no password is set; the password must be non-null
                // because equals is called on it.
                if(password.equals("") || password.equals("0")){
                    mHolder.mImgDevicePassword.setColorFilter(context.getResources().getColor(R.color.background_holo_light));
                }else{
                    mHolder.mImgDevicePassword.setColorFilter(context.getResources().getColor(R.color.green_400));
                }

                if(deviceRfid.equals(0)){
                    mHolder.mImgDeviceCard.setColorFilter(context.getResources().getColor(R.color.background_holo_light));
                }else{
                    mHolder.mImgDeviceCard.setColorFilter(context.getResources().getColor(R.color.green_400));
                }

                if(deviceFace.equals(0)){
                    mHolder.mImgDeviceFace.setColorFilter(context.getResources().getColor(R.color.background_holo_light));
                }else{
                    mHolder.mImgDeviceFace.setColorFilter(context.getResources().getColor(R.color.green_400));
                }

                // Unlike the other icons, a missing vein enrolment uses the grey_very_hard colour.
                if(deviceVein > 0){
                    mHolder.mImgDeviceVein.setColorFilter(context.getResources().getColor(R.color.green_400));
                }else{
                    mHolder.mImgDeviceVein.setColorFilter(context.getResources().getColor(R.color.grey_very_hard));
                }

                // Null, empty, "-" and "no-image.png" all mean there is no photo and show the
                // default avatar; any other value is loaded as an image through PicassoTrustAll.
                if(photo == null || photo.isEmpty() || photo.equals("-") || photo.equals("no-image.png")){
                    mHolder.mPhoto.setImageResource(R.drawable.avatar_general);
                }else{
                    PicassoTrustAll.getInstance(context)
                            .load(photo)
                            .into(mHolder.mPhoto);
                }

                mHolder.mName.setText(name);
                mHolder.mJobTitleLocation.setText(jobTitleLocation);
                mHolder.mPinNik.setText(pinNik);
                mHolder.mDevicePrivilege.setText(strDevicePrivilege);
                mHolder.mYos.setText(yos);
                setAnimation(holder.itemView, position);

                // Both listeners capture the record and position from this bind, so they report
                // the position the row had when it was bound.
                mHolder.mPhoto.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (mOnItemClickListener != null) {
                            mOnItemClickListener.onItemClick(view, record, position);
                        }
                    }
                });

                mHolder.lytParent.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (mOnItemClickListenerDetail != null) {
                            mOnItemClickListenerDetail.onItemClick(view, record, position);
                        }
                    }
                });
                break;

            // The footer layout is static, so there is nothing to bind.
            case LOADING:
                break;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // getItemViewType returns only ITEM or LOADING, so one of the cases below always sets the
        // holder.
        RecyclerView.ViewHolder viewHolder = null;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        switch (viewType) {
            case ITEM:
                viewHolder = getViewHolder(parent, inflater);
                break;
            case LOADING:
                View v2 = inflater.inflate(R.layout.item_progress, parent, false);
                viewHolder = new EmployeeListAdapter.LoadingVH(v2);
                break;
        }
        return viewHolder;
    }

    /**
     * Animates only positions beyond any seen so far, so rows scrolled back into view do not
     * replay the slide-in.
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
     * The footer placeholder counts as an item here.
     */
    public boolean isEmpty() {
        return getItemCount() == 0;
    }

    /**
     * Appends at the end and notifies that single insertion.
     */
    public void add(EmployeeRecordsData record) {
        recordsData.add(record);
        notifyItemInserted(recordsData.size() - 1);
    }

    /**
     * Each record is added and notified one by one, in list order.
     */
    public void addAll(List<EmployeeRecordsData> response) {
        for (EmployeeRecordsData record : response) {
            add(record);
        }
    }

    /**
     * indexOf uses equals, so only the first matching record is removed; a record that is not in
     * the list is ignored without notification.
     */
    public void remove(EmployeeRecordsData record) {
        int position = recordsData.indexOf(record);
        if (position > -1) {
            recordsData.remove(position);
            notifyItemRemoved(position);
        }
    }

    /**
     * Empties the list with a single full refresh and clears the footer flag.
     */
    public void refreshEvents() {
        isLoadingAdded = false;
        recordsData.clear();
        notifyDataSetChanged();
    }

    /**
     * Resets the footer flag, then removes the head entry until the list is empty, sending one
     * removal notification per entry.
     */
    public void clear() {
        isLoadingAdded = false;
        while (getItemCount() > 0) {
            remove(getItem(0));
        }
    }

    /**
     * Appends an empty record as the footer; the flag is set first, so getItemViewType already
     * treats it as LOADING when the insertion is bound.
     */
    public void addLoadingFooter() {
        isLoadingAdded = true;
        add(new EmployeeRecordsData());
    }

    /**
     * Removes whatever entry is last, so it should be called only while the footer is last; on an
     * empty list getItem throws, the exception is caught and printed, and nothing changes.
     */
    public void removeLoadingFooter() {
        isLoadingAdded = false;
        try{
            int position = recordsData.size() - 1;
            EmployeeRecordsData item = getItem(position);
            if(item != null){
                recordsData.remove(position);
                notifyItemRemoved(position);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Gets the current list of records.
     *
     * @return all records
     */
    public List<EmployeeRecordsData> getRecordsData() {
        // Returns the adapter's own list, so changes a caller makes to it reach the adapter
        // without any notification.
        return recordsData;
    }

    /**
     * Replaces the backing list without notifying, so the caller must refresh the adapter; a null
     * list makes getItemCount return 0.
     */
    public void setRecordsData(List<EmployeeRecordsData> recordsData) {
        this.recordsData = recordsData;
    }

    /**
     * Receives clicks on the employee photo.
     */
    public void setOnItemClickListener(final EmployeeListAdapter.OnItemClickListener mItemClickListener) {
        this.mOnItemClickListener = mItemClickListener;
    }

    /**
     * Receives clicks on the whole row.
     */
    public void setOnItemClickListenerDetail(final EmployeeListAdapter.OnItemClickListener mItemClickListener) {
        this.mOnItemClickListenerDetail = mItemClickListener;
    }

}
