/*
 * Turns each document from a Firestore query into one row of a desktop scan log list. bind reads
 * the document's "data" string, passes it through Fin.decodeData, parses the result with Gson into
 * a DesktopScanlogRecordsData, and then formats and shows the record: name, job title with office,
 * pin with nik, a shortened serial number with device name, a verify mode label and a colored log
 * type. onCreateViewHolder inflates one item_desktop_scanlog row per holder. onBindViewHolder
 * hands the holder the snapshot at that position from FirestoreAdapter. One lastPosition field is
 * shared by every holder, so the slide-in animation plays only for positions beyond the highest
 * one animated so far.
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

import androidx.recyclerview.widget.RecyclerView;

import com.zalmedor.io.R;
import com.zalmedor.io.data.model.DataUserDesktop;
import com.zalmedor.io.data.model.DesktopScanlogRecordsData;
import com.zalmedor.io.ui.modules.additional.FirestoreAdapter;
import com.zalmedor.io.util.Fin;
import com.zalmedor.io.util.Tools;
import com.zalmedor.io.util.ViewAnimation;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.Query;
import com.google.gson.Gson;
import com.mikhaellopez.circularimageview.CircularImageView;

public class DesktopScanlogOfflineModeAdapter extends FirestoreAdapter<DesktopScanlogOfflineModeAdapter.ViewHolder> {
    private static final String TAG = "DesktopScanlogOfflineModeAdapter";

    private String lang = Tools.getLanguage();
    /**
     * Starting at -1 means position 0 already counts as new, so the very first row bound is
     * animated.
     */
    private int lastPosition = -1;

    private Context context;
    private DataUserDesktop mDataUserDesktop;

    public DesktopScanlogOfflineModeAdapter(Query query, Context context, DataUserDesktop dataUserDesktop) {
        super(query);
        this.context = context;
        this.mDataUserDesktop = dataUserDesktop;
    }

    /**
     * Plays slide_in_bottom only when this position is past every position animated before, then
     * records it. For example, if rows 0 to 5 slid in on first display, scrolling back up and
     * rebinding row 3 shows it with no animation because 3 is not greater than 5.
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
    public void onBindViewHolder(final ViewHolder holder, int position) {
        // The position is passed along as well as the snapshot because bind needs it to decide
        // whether to animate.
        holder.bind(getSnapshot(position), position);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // attachToRoot is false because the RecyclerView adds the row to the parent itself; the
        // parent is given only so the row's layout params are resolved.
        return new ViewHolder(inflater.inflate(R.layout.item_desktop_scanlog, parent, false));
    }

    /**
     * An inner, non-static class, so bind can read the adapter's context and call setAnimation,
     * which updates the shared lastPosition.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        View rootView;
        public LinearLayout lytParent;
        private CircularImageView mPhoto;
        private TextView mName, mJobTitleLocation, mPinNik, mDate, mDeviceSnLocation;
        private LinearLayout lytLogVerify;
        private TextView mLogVerify, mLogType;

        /**
         * All child views are looked up once here, so each bind only sets text and color on views
         * it already holds.
         */
        public ViewHolder(View itemView) {
            super(itemView);
            lytParent = (LinearLayout) itemView.findViewById(R.id.lyt_parent);
            mPhoto = (CircularImageView) itemView.findViewById(R.id.img_photo);
            mName = (TextView) itemView.findViewById(R.id.tv_name);
            mJobTitleLocation = (TextView) itemView.findViewById(R.id.tv_job_title_location);
            mPinNik = (TextView) itemView.findViewById(R.id.tv_pin_nik);
            mDate = (TextView) itemView.findViewById(R.id.tv_date);
            mDeviceSnLocation = (TextView) itemView.findViewById(R.id.tv_device_sn_location);
            lytLogVerify = (LinearLayout) itemView.findViewById(R.id.lyt_log_verify);
            mLogVerify = (TextView) itemView.findViewById(R.id.tv_log_verify);
            mLogType = (TextView) itemView.findViewById(R.id.tv_log_type);
            this.rootView = itemView;
        }

        /**
         * Assumes deviceName, verifyMode and ioMode decode as non-null strings, because they are
         * compared with equals or used in a switch without a null check. Any other unusual input
         * is handled in place: an empty device name, a short serial number, or an unknown code.
         */
        public void bind(DocumentSnapshot snapshot, int position) {
            String strData = snapshot.getString("data");
            // The stored field is not read as JSON directly; only after Fin.decodeData must the
            // text be JSON whose fields match DesktopScanlogRecordsData.
            String decryptData = Fin.decodeData(strData);

            DesktopScanlogRecordsData data =
                    new Gson().fromJson(decryptData, DesktopScanlogRecordsData.class);

            String nama = data.getNama();
            String date = data.getScanDate();
            String jabatan = data.getJabatan();
            String kantor = data.getKantor();
            String pin = data.getPin();
            String nik = data.getNik();
            String sn = data.getSn();
            String deviceName = data.getDeviceName();
            String ioMode = data.getIoMode();
            String verifyMode = data.getVerifyMode();

            // An empty device name is replaced with the not-available string before any text is
            // built, so the shortened device text shows that string too.
            if (deviceName.equals("")) {
                deviceName = context.getString(R.string.not_available_initial);
            }

            String tv_job_title_location = jabatan + ", " + kantor;
            String tv_pin_nik = pin + ", " + nik;
            String tv_device_sn_location_full = sn + ", " + deviceName;
            String tv_device_sn_location_first2 = "";
            String tv_device_sn_location_dot = "";
            String tv_device_sn_location_last3 = "";

            // Shorten the serial number to its first two and last three characters
            try {
                // Traced examples: sn "ABCDEFGH" gives "AB", ".." and "FGH", so "AB..FGH". sn
                // "ABCD" has length 4, not over 5, so it gives "AB..". sn "A" makes substring(0,
                // 2) throw before the dots are set. All three parts then stay empty, and the text
                // begins with ", ".
                tv_device_sn_location_first2 = sn.substring(0, 2);
                tv_device_sn_location_dot = "..";
                if (sn.length() > 5) {
                    tv_device_sn_location_last3 = sn.substring(sn.length() - 3);
                }
            } catch (Exception e) {
                // The catch lets a serial number that is too short or null still produce a row,
                // using the empty parts, instead of failing the whole bind.
                e.printStackTrace();
            }

            String tv_device_sn_location = tv_device_sn_location_first2
                    + tv_device_sn_location_dot + tv_device_sn_location_last3 + ", " + deviceName;

            // Caps the device text at 29 characters: anything longer keeps its first 26 characters
            // plus "...", which is again exactly 29. For example, "AB..FGH, " (9 characters) plus
            // a 29-character device name gives 38 characters, so it is cut back to 26 and "..." is
            // appended.
            if (tv_device_sn_location.length() > 29) {
                tv_device_sn_location = tv_device_sn_location.substring(0, 26) + "...";
            }

            // Starts as the generic "other" label, so any verify mode code not listed below, such
            // as "13" or "25", keeps it.
            String tv_log_verify = context.getString(R.string.other);
            String tv_log_type;
            int tv_log_type_color;

            // A switch on a String matches by equals, so codes must arrive as exact decimal text;
            // for example, "01" would not match "1" and would show as other.
            switch (verifyMode) {
                case "1":
                    tv_log_verify = context.getString(R.string.desktop_verify_mode_1);
                    break;
                case "2":
                    tv_log_verify = context.getString(R.string.desktop_verify_mode_2);
                    break;
                case "3":
                    tv_log_verify = context.getString(R.string.desktop_verify_mode_3);
                    break;
                case "4":
                    tv_log_verify = context.getString(R.string.desktop_verify_mode_4);
                    break;
                case "5":
                    tv_log_verify = context.getString(R.string.desktop_verify_mode_5);
                    break;
                case "6":
                    tv_log_verify = context.getString(R.string.desktop_verify_mode_6);
                    break;
                case "7":
                    tv_log_verify = context.getString(R.string.desktop_verify_mode_7);
                    break;
                case "8":
                    tv_log_verify = context.getString(R.string.desktop_verify_mode_8);
                    break;
                case "9":
                    tv_log_verify = context.getString(R.string.desktop_verify_mode_9);
                    break;
                case "10":
                    tv_log_verify = context.getString(R.string.desktop_verify_mode_10);
                    break;
                case "11":
                    tv_log_verify = context.getString(R.string.desktop_verify_mode_11);
                    break;
                case "12":
                    tv_log_verify = context.getString(R.string.desktop_verify_mode_12);
                    break;
                case "14":
                    tv_log_verify = context.getString(R.string.desktop_verify_mode_14);
                    break;
                case "15":
                    tv_log_verify = context.getString(R.string.desktop_verify_mode_15);
                    break;
                case "16":
                    tv_log_verify = context.getString(R.string.desktop_verify_mode_16);
                    break;
                case "17":
                    tv_log_verify = context.getString(R.string.desktop_verify_mode_17);
                    break;
                case "18":
                    tv_log_verify = context.getString(R.string.desktop_verify_mode_18);
                    break;
                case "19":
                    tv_log_verify = context.getString(R.string.desktop_verify_mode_19);
                    break;
                case "20":
                    tv_log_verify = context.getString(R.string.desktop_verify_mode_20);
                    break;
                case "21":
                    tv_log_verify = context.getString(R.string.desktop_verify_mode_21);
                    break;
                case "22":
                    tv_log_verify = context.getString(R.string.desktop_verify_mode_22);
                    break;
                case "23":
                    tv_log_verify = context.getString(R.string.desktop_verify_mode_23);
                    break;
                case "24":
                    tv_log_verify = context.getString(R.string.desktop_verify_mode_24);
                    break;
                case "30":
                    tv_log_verify = context.getString(R.string.desktop_verify_mode_30);
                    break;
                case "31":
                    tv_log_verify = context.getString(R.string.desktop_verify_mode_31);
                    break;
                case "32":
                    tv_log_verify = context.getString(R.string.desktop_verify_mode_32);
                    break;
                case "33":
                    tv_log_verify = context.getString(R.string.desktop_verify_mode_33);
                    break;
                case "34":
                    tv_log_verify = context.getString(R.string.desktop_verify_mode_34);
                    break;
                case "48":
                    tv_log_verify = context.getString(R.string.desktop_verify_mode_48);
                    break;
                case "90":
                    tv_log_verify = context.getString(R.string.desktop_verify_mode_90);
                    break;
            }

            int green_800 = context.getResources().getColor(R.color.green_800);

            // Log types map in pairs to colors: "0" and "1" green, "2" and "3" yellow, "4" and "5"
            // blue, "6" and "7" brown, and "8" and "9" black. Any other value gets the "other"
            // label and is also black.
            if (ioMode.equals("0")) {
                tv_log_type = context.getString(R.string.log_type_0);
                tv_log_type_color = context.getResources().getColor(R.color.green_800);
            } else if (ioMode.equals("1")) {
                tv_log_type = context.getString(R.string.log_type_1);
                tv_log_type_color = context.getResources().getColor(R.color.green_800);
            } else if (ioMode.equals("2")) {
                tv_log_type = context.getString(R.string.log_type_2);
                tv_log_type_color = context.getResources().getColor(R.color.yellow_800);
            } else if (ioMode.equals("3")) {
                tv_log_type = context.getString(R.string.log_type_3);
                tv_log_type_color = context.getResources().getColor(R.color.yellow_800);
            } else if (ioMode.equals("4")) {
                tv_log_type = context.getString(R.string.log_type_4);
                tv_log_type_color = context.getResources().getColor(R.color.blue_800);
            } else if (ioMode.equals("5")) {
                tv_log_type = context.getString(R.string.log_type_5);
                tv_log_type_color = context.getResources().getColor(R.color.blue_800);
            } else if (ioMode.equals("6")) {
                tv_log_type = context.getString(R.string.log_type_6);
                tv_log_type_color = context.getResources().getColor(R.color.brown_800);
            } else if (ioMode.equals("7")) {
                tv_log_type = context.getString(R.string.log_type_7);
                tv_log_type_color = context.getResources().getColor(R.color.brown_800);
            } else if (ioMode.equals("8")) {
                tv_log_type = context.getString(R.string.log_type_8);
                tv_log_type_color = context.getResources().getColor(R.color.black);
            } else if (ioMode.equals("9")) {
                tv_log_type = context.getString(R.string.log_type_9);
                tv_log_type_color = context.getResources().getColor(R.color.black);
            } else {
                tv_log_type = context.getString(R.string.other);
                tv_log_type_color = context.getResources().getColor(R.color.black);
            }

            // The date is shown exactly as stored in the record, with no parsing or reformatting.
            mName.setText(nama);
            mJobTitleLocation.setText(tv_job_title_location);
            mPinNik.setText(tv_pin_nik);
            mDate.setText(date);
            mDeviceSnLocation.setText(tv_device_sn_location);
            mLogVerify.setText(tv_log_verify);
            mLogType.setText(tv_log_type);
            // The color is set on every bind, not only for some types, because a recycled holder
            // would otherwise keep the color from the row it showed before.
            mLogType.setTextColor(tv_log_type_color);

            // Runs last, after every view is filled, so the row slides in already showing its
            // final content.
            setAnimation(itemView, position);
        }
    }
}
