/*
 * Displays scan log records in a RecyclerView list that can grow page by page, with an optional
 * progress row kept as the final entry while more records load. Callers add records through add or
 * addAll, then bracket each load with addLoadingFooter and removeLoadingFooter, and the
 * isLoadingAdded flag tells getItemViewType whether the last list slot is that progress row.
 * Binding turns each record's raw codes into localized text, abbreviates the device serial and
 * colours the log type label. Two separate click listeners let the host react to taps on the photo
 * and on the whole row.
 */
package com.zalmedor.io.ui.desktop.modules.scanlog;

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
import com.zalmedor.io.data.model.DesktopScanlogRecordsData;
import com.zalmedor.io.util.Tools;
import com.mikhaellopez.circularimageview.CircularImageView;

import java.util.ArrayList;
import java.util.List;

public class DesktopScanlogListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * A single callback shape serves both the photo-tap listener and the row-tap listener, and
     * each receives the bound record and the adapter position it had at bind time.
     */
    public interface OnItemClickListener {
        void onItemClick(View view, DesktopScanlogRecordsData obj, int position);
    }

    /**
     * View type codes returned by getItemViewType and switched on in onCreateViewHolder. Only
     * these two values are ever produced.
     */
    private static final int ITEM = 0;
    private static final int LOADING = 1;
    /**
     * While true, the last element of the list is the blank placeholder record from
     * addLoadingFooter and is shown as a progress row, not as data.
     */
    private boolean isLoadingAdded = false;
    private OnItemClickListener mOnItemClickListener;
    private OnItemClickListener mOnItemClickListenerDetail;
    private List<DesktopScanlogRecordsData> desktopScanlogRecordsData;
    private String lang = Tools.getLanguage();
    /**
     * Highest position animated so far. It only grows, so scrolling back over rows does not replay
     * the animation. clear and refreshEvents leave it unchanged.
     */
    private int lastPosition = -1;
    private Context context;

    public DesktopScanlogListAdapter(Context context) {
        this.context = context;
        desktopScanlogRecordsData = new ArrayList<>();
    }

    @NonNull
    private RecyclerView.ViewHolder getViewHolder(ViewGroup parent, LayoutInflater inflater) {
        // Inflates the data row layout without attaching it, because the RecyclerView attaches the
        // view itself.
        RecyclerView.ViewHolder holder;
        View v = inflater.inflate(R.layout.item_desktop_scanlog, parent, false);
        holder = new dataVH(v);
        return holder;
    }

    /**
     * Slides in only rows beyond the furthest position reached. For example, binding positions 0,
     * 1, 2 animates each one, and rebinding position 1 later does nothing because 1 is not greater
     * than 2.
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
     * Appends at the end and announces only that one slot. If a loading footer is present, the new
     * record lands after it and becomes the last element.
     */
    public void add(DesktopScanlogRecordsData r) {
        desktopScanlogRecordsData.add(r);
        notifyItemInserted(desktopScanlogRecordsData.size() - 1);
    }

    /**
     * Goes through add for each record, so every insertion is announced separately and in order.
     */
    public void addAll(List<DesktopScanlogRecordsData> desktopScanlogRecordsData) {
        for (DesktopScanlogRecordsData r : desktopScanlogRecordsData) {
            add(r);
        }
    }

    /**
     * The flag is set before the placeholder is inserted, so the new last position already reports
     * LOADING when the RecyclerView asks for its type. The placeholder is an empty record that
     * binding never reads.
     */
    public void addLoadingFooter() {
        isLoadingAdded = true;
        add(new DesktopScanlogRecordsData());
    }

    /**
     * Removes from the front one record at a time through remove, so each removal is announced
     * individually rather than as one full refresh.
     */
    public void clear() {
        isLoadingAdded = false;
        while (getItemCount() > 0) {
            remove(getItem(0));
        }
    }

    /**
     * Returns the same list object the adapter displays, not a copy, so changes made through it
     * are not announced to the RecyclerView.
     */
    public List<DesktopScanlogRecordsData> getDesktopScanlogRecordsData() {
        return desktopScanlogRecordsData;
    }

    public DesktopScanlogRecordsData getItem(int position) {
        return desktopScanlogRecordsData.get(position);
    }

    @Override
    public int getItemCount() {
        return desktopScanlogRecordsData == null ? 0 : desktopScanlogRecordsData.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Only the final position can be LOADING, and only while the flag is set. With 10 records
        // plus a footer, size is 11, so position 10 is LOADING and positions 0 to 9 are ITEM.
        return (position == desktopScanlogRecordsData.size() - 1 && isLoadingAdded) ? LOADING : ITEM;
    }

    public boolean isEmpty() {
        return getItemCount() == 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The record is fetched for every position, including the footer, but only ITEM rows read
        // its fields.
        final DesktopScanlogRecordsData d = desktopScanlogRecordsData.get(position);

        if (getItemViewType(position) == ITEM) {
            final dataVH holderItem = (dataVH) holder;

            String nama = d.getNama();
            String date = d.getScanDate();
            String jabatan = d.getJabatan();
            String kantor = d.getKantor();
            String pin = d.getPin();
            String nik = d.getNik();
            String sn = d.getSn();
            String devName = d.getDeviceName();
            String ioMode = d.getIoMode();
            String verifyMode = d.getVerifyMode();

            // devName must be non-null here because equals is called on it. An empty name is
            // replaced with a localized placeholder before it is combined with the serial.
            if (devName.equals("")) {
                devName = context.getString(R.string.not_available_initial);
            }
            // Final copy of the record so the click handlers below can capture it.
            final DesktopScanlogRecordsData item = d;

            String jabatanKantor = jabatan + ", " + kantor;
            String pinNik = pin + ", " + nik;
            String devSnName = sn + ", " + devName;

            String init = "";
            String dots = "";
            String last = "";

            // Shortens the serial to its first two characters, two dots, and its last three
            // characters when it is longer than five. For example, "ABCDEFGH" becomes "AB..FGH"
            // and "ABCD" becomes "AB..". A serial shorter than two characters makes substring
            // throw, and the catch leaves init and dots empty, so snShort is "".
            try {
                init = sn.substring(0, 2);
                dots = "..";

                if (sn.length() > 5) {
                    last = sn.substring(sn.length() - 3);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            String snShort = init + dots + last;

            String deviceName = snShort + ", " + devName;

            // Caps the label at 29 characters: 26 characters plus "...". For example, "AB..FGH" (7
            // characters) plus ", " (2) plus a 25-character device name gives 34, which is over
            // 29, so it is cut to 26 and "..." is appended.
            if (deviceName.length() > 29) {
                deviceName = deviceName.substring(0, 26) + "...";
            }

            // Starts from the generic "other" label, so any verifyMode code not listed below keeps
            // it. verifyMode must be non-null, because a switch on a null string throws.
            String verify = context.getString(R.string.other);

            switch (verifyMode) {
                case "1":
                    verify = context.getString(R.string.desktop_verify_mode_1);
                    break;
                case "2":
                    verify = context.getString(R.string.desktop_verify_mode_2);
                    break;
                case "3":
                    verify = context.getString(R.string.desktop_verify_mode_3);
                    break;
                case "14":
                    verify = context.getString(R.string.desktop_verify_mode_14);
                    break;
                case "4":
                    verify = context.getString(R.string.desktop_verify_mode_4);
                    break;
                case "5":
                    verify = context.getString(R.string.desktop_verify_mode_5);
                    break;
                case "6":
                    verify = context.getString(R.string.desktop_verify_mode_6);
                    break;
                case "15":
                    verify = context.getString(R.string.desktop_verify_mode_15);
                    break;
                case "7":
                    verify = context.getString(R.string.desktop_verify_mode_7);
                    break;
                case "8":
                    verify = context.getString(R.string.desktop_verify_mode_8);
                    break;
                case "9":
                    verify = context.getString(R.string.desktop_verify_mode_9);
                    break;
                case "10":
                    verify = context.getString(R.string.desktop_verify_mode_10);
                    break;
                case "11":
                    verify = context.getString(R.string.desktop_verify_mode_11);
                    break;
                case "16":
                    verify = context.getString(R.string.desktop_verify_mode_16);
                    break;
                case "17":
                    verify = context.getString(R.string.desktop_verify_mode_17);
                    break;
                case "12":
                    verify = context.getString(R.string.desktop_verify_mode_12);
                    break;
                case "18":
                    verify = context.getString(R.string.desktop_verify_mode_18);
                    break;
                case "19":
                    verify = context.getString(R.string.desktop_verify_mode_19);
                    break;
                case "20":
                    verify = context.getString(R.string.desktop_verify_mode_20);
                    break;
                case "21":
                    verify = context.getString(R.string.desktop_verify_mode_21);
                    break;
                case "22":
                    verify = context.getString(R.string.desktop_verify_mode_22);
                    break;
                case "23":
                    verify = context.getString(R.string.desktop_verify_mode_23);
                    break;
                case "24":
                    verify = context.getString(R.string.desktop_verify_mode_24);
                    break;
                case "30":
                    verify = context.getString(R.string.desktop_verify_mode_30);
                    break;
                case "31":
                    verify = context.getString(R.string.desktop_verify_mode_31);
                    break;
                case "32":
                    verify = context.getString(R.string.desktop_verify_mode_32);
                    break;
                case "33":
                    verify = context.getString(R.string.desktop_verify_mode_33);
                    break;
                case "34":
                    verify = context.getString(R.string.desktop_verify_mode_34);
                    break;
                case "48":
                    verify = context.getString(R.string.desktop_verify_mode_48);
                    break;
                case "90":
                    verify = context.getString(R.string.desktop_verify_mode_90);
                    break;
            }

            // Only viewText and viewColorText reach the views below.
            int viewColor = context.getResources().getColor(R.color.green_800);
            String viewText = context.getString(R.string.other);
            int viewColorText = context.getResources().getColor(R.color.green_800);

            // The codes "0" to "9" pick a localized label, and codes share colours in pairs: 0 and
            // 1 green, 2 and 3 yellow, 4 and 5 blue, 6 and 7 brown, 8 and 9 black. Any other code
            // keeps the "other" label in black.
            if (ioMode.equals("0")) {
                viewText = context.getString(R.string.log_type_0);
                viewColorText = context.getResources().getColor(R.color.green_800);
            } else if (ioMode.equals("1")) {
                viewText = context.getString(R.string.log_type_1);
                viewColorText = context.getResources().getColor(R.color.green_800);
            } else if (ioMode.equals("2")) {
                viewText = context.getString(R.string.log_type_2);
                viewColorText = context.getResources().getColor(R.color.yellow_800);
            } else if (ioMode.equals("3")) {
                viewText = context.getString(R.string.log_type_3);
                viewColorText = context.getResources().getColor(R.color.yellow_800);
            } else if (ioMode.equals("4")) {
                viewText = context.getString(R.string.log_type_4);
                viewColorText = context.getResources().getColor(R.color.blue_800);
            } else if (ioMode.equals("5")) {
                viewText = context.getString(R.string.log_type_5);
                viewColorText = context.getResources().getColor(R.color.blue_800);
            } else if (ioMode.equals("6")) {
                viewText = context.getString(R.string.log_type_6);
                viewColorText = context.getResources().getColor(R.color.brown_800);
            } else if (ioMode.equals("7")) {
                viewText = context.getString(R.string.log_type_7);
                viewColorText = context.getResources().getColor(R.color.brown_800);
            } else if (ioMode.equals("8")) {
                viewText = context.getString(R.string.log_type_8);
                viewColorText = context.getResources().getColor(R.color.black);
            } else if (ioMode.equals("9")) {
                viewText = context.getString(R.string.log_type_9);
                viewColorText = context.getResources().getColor(R.color.black);
            } else {
                viewColorText = context.getResources().getColor(R.color.black);
            }

            holderItem.mName.setText(nama);
            holderItem.mJobTitleLocation.setText(jabatanKantor);
            holderItem.mPinNik.setText(pinNik);
            holderItem.mDate.setText(date);
            holderItem.mDeviceSnLocation.setText(deviceName);
            holderItem.mLogVerify.setText(verify);
            holderItem.mLogType.setText(viewText);
            holderItem.mLogType.setTextColor(viewColorText);

            // Runs after the texts are set, so the row slides in with its content already filled.
            setAnimation(holder.itemView, position);

            // Listeners are reattached on every bind, replacing those from the view's previous
            // record. The position passed on is the one at bind time and is not updated if items
            // move without a rebind. A tap is ignored while no listener is registered.
            holderItem.mPhoto.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnItemClickListener != null) {
                        mOnItemClickListener.onItemClick(v, item, position);
                    }
                }
            });

            // Taps on the whole row go to the detail listener, which is kept separate from the
            // photo listener above.
            holderItem.lytParent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnItemClickListenerDetail != null) {
                        mOnItemClickListenerDetail.onItemClick(v, item, position);
                    }
                }
            });
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        // getItemViewType only yields ITEM or LOADING, so one of these branches always runs. The
        // footer uses its own progress layout with an empty holder.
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
     * Empties the list with a full-refresh notification. Like clear, it resets isLoadingAdded,
     * since any footer is removed with the rest.
     */
    public void refreshEvents() {
        isLoadingAdded = false;
        desktopScanlogRecordsData.clear();
        notifyDataSetChanged();
    }

    /**
     * Finds the first element equal to r and removes it. If r is absent, nothing changes and
     * nothing is announced.
     */
    public void remove(DesktopScanlogRecordsData r) {
        int position = desktopScanlogRecordsData.indexOf(r);
        if (position > -1) {
            desktopScanlogRecordsData.remove(position);
            notifyItemRemoved(position);
        }
    }

    /**
     * Removes whatever element is currently last, so it must only be called while the footer is in
     * place. On an empty list, getItem(-1) throws and the catch swallows it, leaving the list
     * unchanged and the flag cleared.
     */
    public void removeLoadingFooter() {
        isLoadingAdded = false;

        try {
            int position = desktopScanlogRecordsData.size() - 1;
            DesktopScanlogRecordsData r = getItem(position);

            if (r != null) {
                desktopScanlogRecordsData.remove(position);
                notifyItemRemoved(position);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces the backing list by reference, so later add and remove calls act directly on the
     * list passed in.
     */
    public void setDesktopScanlogRecordsData(List<DesktopScanlogRecordsData> desktopScanlogRecordsData) {
        this.desktopScanlogRecordsData = desktopScanlogRecordsData;
    }

    /**
     * Registers the photo-tap listener. A null argument turns photo taps into no-ops.
     */
    public void setOnItemClickListener(
            final OnItemClickListener mOnItemClickListener) {
        this.mOnItemClickListener = mOnItemClickListener;
    }

    /**
     * Registers the row-tap listener that onBindViewHolder attaches to lytParent.
     */
    public void setOnItemClickListenerDetail(
            final OnItemClickListener mOnItemClickListenerDetail) {
        this.mOnItemClickListenerDetail = mOnItemClickListenerDetail;
    }

    /**
     * Holder for data rows. It looks up every child view once at creation, so binding only sets
     * text and colour.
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
        private TextView mLogVerify;
        private TextView mLogType;

        public dataVH(View v) {
            super(v);
            lytParent = v.findViewById(R.id.lyt_parent);
            mPhoto = v.findViewById(R.id.img_photo);
            mName = v.findViewById(R.id.tv_name);
            mJobTitleLocation = v.findViewById(R.id.tv_job_title_location);
            mPinNik = v.findViewById(R.id.tv_pin_nik);
            mDate = v.findViewById(R.id.tv_date);
            mDeviceSnLocation = v.findViewById(R.id.tv_device_sn_location);
            lytLogVerify = v.findViewById(R.id.lyt_log_verify);
            mLogVerify = v.findViewById(R.id.tv_log_verify);
            mLogType = v.findViewById(R.id.tv_log_type);
        }
    }

    /**
     * Holder for the progress footer. It needs no fields because the footer is never bound with
     * data.
     */
    protected class LoadingVH extends RecyclerView.ViewHolder {

        public LoadingVH(View itemView) {
            super(itemView);
        }
    }
}
