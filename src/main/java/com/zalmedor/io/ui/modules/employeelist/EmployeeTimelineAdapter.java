/*
 * Feeds a RecyclerView with employee timeline records, each shown as a row with a log type, a
 * coloured dot, a shortened location, a local date, an optional note, an approval icon and an
 * expandable panel holding a small Google map and three photo thumbnails. Callers page data in
 * with add or addAll and wrap each fetch between addLoadingFooter and removeLoadingFooter. The
 * isLoadingAdded flag makes the last position bind as a progress row instead of a record.
 * onBindViewHolder reads each record, derives its text and colour, and wires click listeners that
 * report the record, its bound position and a request code to the listeners set by the host. Map
 * holders get their record through the MapView tag, so a map that becomes ready after binding
 * still finds what to draw.
 */
package com.zalmedor.io.ui.modules.employeelist;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zalmedor.io.R;
import com.zalmedor.io.data.model.TimelineRecordsData;
import com.zalmedor.io.util.PicassoTrustAll;
import com.zalmedor.io.util.Tools;
import com.zalmedor.io.util.ViewAnimation;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.mikhaellopez.circularimageview.CircularImageView;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;

/**
 * Two view types share one list: real records bind through dataVH, and an empty placeholder record
 * at the tail binds through LoadingVH while isLoadingAdded is true.
 */
public class EmployeeTimelineAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    // region CONST VAR
    private static final int ITEM = 0;
    private static final int LOADING = 1;
    private static final String TAG = "EmployeeTimelineAdapter";
    /**
     * The requestCode argument tells the receiver which part of the row was tapped; the codes are
     * assigned by the click listeners in onBindViewHolder.
     */
    public interface OnItemClickListener {
        void onItemClick(View view, TimelineRecordsData obj, int position, int requestCode);
    }

    /**
     * The adapter's notify calls assume every change goes through its own methods; setRecordsData
     * and getRecordsData let callers change the list without them.
     */
    private List<TimelineRecordsData> recordsData;
    private OnItemClickListener mOnItemClickListener;
    private OnItemClickListener mOnItemClickListenerDetail;
    private Context context;
    /**
     * True only while the footer placeholder sits at the end of recordsData; getItemViewType
     * trusts this flag and never inspects the item.
     */
    private boolean isLoadingAdded = false;
    /**
     * Read once when the adapter is built, so a later language change has no effect on this
     * instance.
     */
    private String lang = Tools.getLanguage();
    /**
     * Highest position that has already played the slide-in animation; starting at -1 lets
     * position 0 animate.
     */
    private int lastPosition = -1;
    // endregion

    public EmployeeTimelineAdapter(Context context) {
        this.context = context;
        this.recordsData = new ArrayList<>();
    }

    /**
     * Always builds a record row; the progress row is inflated directly in onCreateViewHolder.
     */
    @NonNull
    private RecyclerView.ViewHolder getViewHolder(ViewGroup parent, LayoutInflater inflater) {
        RecyclerView.ViewHolder viewHolder;
        View v1 = inflater.inflate(R.layout.item_employee_timeline, parent, false);
        viewHolder = new dataVH(v1);
        return viewHolder;
    }

    /**
     * Animates only rows further down than any animated before, so scrolling back up does not
     * replay the slide. Example: after positions 0 to 5 have animated, binding 3 again does
     * nothing, while binding 6 animates it and sets lastPosition to 6.
     */
    private void setAnimation(View viewToAnimate, int position) {
        if (position > lastPosition) {
            Animation animation = AnimationUtils.loadAnimation(context, R.anim.slide_in_bottom);
            viewToAnimate.startAnimation(animation);
            lastPosition = position;
        }
    }

    /**
     * Returns the requested state so the click handler can store it into the record's expanded
     * field in one expression.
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

    /**
     * Appends and notifies only the new slot, so RecyclerView animates the insertion instead of
     * rebinding every row.
     */
    public void add(TimelineRecordsData r) {
        recordsData.add(r);
        notifyItemInserted(recordsData.size() - 1);
    }

    /**
     * Calls add once per element, so each record gets its own insertion notification.
     */
    public void addAll(List<TimelineRecordsData> moveResults) {
        for (TimelineRecordsData result : moveResults) {
            add(result);
        }
    }

    /**
     * Appends an empty record and raises the flag, after which getItemViewType treats that tail
     * slot as the progress row.
     */
    public void addLoadingFooter() {
        isLoadingAdded = true;
        add(new TimelineRecordsData());
    }

    /**
     * Resets the footer flag first so the remaining tail is no longer typed as LOADING, then
     * removes the head through remove repeatedly, so each row gets its own notifyItemRemoved.
     */
    public void clear() {
        isLoadingAdded = false;
        while (getItemCount() > 0) {
            remove(getItem(0));
        }
    }

    public TimelineRecordsData getItem(int position) {
        return recordsData.get(position);
    }

    /**
     * The null check covers a null list passed to setRecordsData.
     */
    @Override
    public int getItemCount() {
        return recordsData == null ? 0 : recordsData.size();
    }

    /**
     * Example: with 11 items and the footer added, position 10 is LOADING and positions 0 to 9 are
     * ITEM; with the flag false, every position is ITEM.
     */
    @Override
    public int getItemViewType(int position) {
        return (position == recordsData.size() - 1 && isLoadingAdded) ? LOADING : ITEM;
    }

    /**
     * Returns the live list held by the adapter, so changes made through it bypass the adapter's
     * notifications.
     */
    public List<TimelineRecordsData> getRecordsData() {
        return recordsData;
    }

    public boolean isEmpty() {
        return getItemCount() == 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // Fetched before the type switch, so footer positions also read their empty placeholder
        // record without using it.
        final TimelineRecordsData r = recordsData.get(position);

        switch (getItemViewType(position)) {

            case ITEM:

                final dataVH vh = (dataVH) holder;
                // The record's app timestamp, read with the pattern yyyy-MM-dd HH:mm:ss, is
                // converted to local time by Tools; its string form is then re-parsed by Joda so
                // it can be reformatted for display.
                String dateTime = Tools.convertDateTimeToLocalDateTime(r.getAppDateTime(),"yyyy-MM-dd HH:mm:ss").toString();
                DateTime dateTimeLocal = DateTime.parse(dateTime);
                final String date = dateTimeLocal.toString("dd MMM yyyy HH:mm");
                String deviceLocationName = r.getDeviceLocationName();
                String note = r.getNote();
                final String lastPhotoPath = r.getAppRearPhotoPath();
                final String faceLogPhotoPath = r.getAppFrontPhotoPath();
                final String attachmentPhotoPath = r.getAppAttachmentPath();
                // The return value is discarded; the log type shown comes from the name fields and
                // the colour below.
                r.getLogType();
                final Integer logSource = r.getLogSource();
                final Integer logApproved = r.getLogApproved();
                String otherLocation = context.getString(R.string.other_location);
                // Starts as the device location name; for sources other than 1, 4 and 5 it is
                // replaced by the generic other-location string.
                String location = deviceLocationName;


                // Source 1 rows hide the expand button and the note area entirely; every other
                // source can expand and may show a note.
                if (logSource.equals(1)) {
                    vh.btnExpand.setVisibility(View.GONE);
                    vh.lytNote.setVisibility(View.GONE);
                    vh.tvNoteDetail.setVisibility(View.GONE);
                } else {
                    vh.btnExpand.setVisibility(View.VISIBLE);
                    if (!logSource.equals(4) && !logSource.equals(5)) {
                        location = otherLocation;
                    }

                    vh.tvNoteDetail.setVisibility(View.GONE);
                    // An empty note or a lone dash counts as no note and hides the note layout.
                    if (!note.equals("") && !note.equals("-")) {
                        vh.lytNote.setVisibility(View.VISIBLE);
                        // Line breaks of every style are turned into spaces so the preview stays
                        // on one line.
                        note = note.replaceAll("\\r\\n|\\r|\\n", " ");
                        // Notes longer than 29 characters are cut to 26 plus an ellipsis, which
                        // keeps the preview at 29, and the detail link appears so the full note
                        // can be opened. Example: a 40-character note shows its first 26
                        // characters followed by "...".
                        if (note.length() > 29) {
                            note = note.substring(0, 26) + "...";
                            vh.tvNoteDetail.setVisibility(View.VISIBLE);
                        }
                        vh.tvNote.setText(note);
                    } else {
                        vh.lytNote.setVisibility(View.GONE);
                        vh.tvNoteDetail.setVisibility(View.GONE);
                    }
                }


                // The location uses the same scheme with a 23-character limit: a 30-character name
                // shows its first 20 characters followed by "...".
                if (location.length() > 23) {
                    location = location.substring(0, 20) + "...";
                }

                int defaultColor = context.getResources().getColor(R.color.black);
                String logTypeName = r.getLogTypeNameEn();
                int color = 0;

                // A missing or malformed colour string makes Color.parseColor throw, and the row
                // then falls back to black.
                try {
                    color = Color.parseColor(r.getColor());
                } catch (Exception e) {
                    color = defaultColor;
                    e.printStackTrace();
                }

                // When the language code is "in", the Id-suffixed name field replaces the English
                // log type name.
                if (lang.equals("in"))
                    logTypeName = r.getLogTypeNameId();

                // Source 1 overrides both the name and the colour chosen above with the scan label
                // and the accent colour.
                if (logSource == 1) {
                    logTypeName = context.getString(R.string.scan);
                    color = context.getResources().getColor(R.color.colorAccent);
                }

                // Approval values 0, 1 and 2 show the help, done and cancel icons; any other value
                // leaves the icon view's visibility and image unchanged.
                if (logApproved.equals(0)) {
                    vh.mImgLogApproved.setVisibility(View.VISIBLE);
                    vh.mImgLogApproved.setImageResource(R.drawable.ic_help);
                } else if (logApproved.equals(1)) {
                    vh.mImgLogApproved.setVisibility(View.VISIBLE);
                    vh.mImgLogApproved.setImageResource(R.drawable.ic_done);
                } else if (logApproved.equals(2)) {
                    vh.mImgLogApproved.setVisibility(View.VISIBLE);
                    vh.mImgLogApproved.setImageResource(R.drawable.ic_cancel);
                }

                // One colour drives the dot, the type label, the location, the note title and the
                // detail link.
                vh.imgDot.setColorFilter(color);
                vh.tvLogType.setText(logTypeName);
                vh.tvLogType.setTextColor(color);
                vh.tvOnLocation.setText((location));
                vh.tvOnLocation.setTextColor(color);
                vh.tvDate.setText(date);
                vh.tvNoteTitle.setTextColor(color);
                vh.tvNoteDetail.setTextColor(color);

                // setMapLocation finds the record through this tag, both now and later from
                // onMapReady if the map was not ready at bind time.
                vh.mapView.setTag(r);
                vh.rootView.setTag(this);

                vh.setMapLocation();

                final int finalColor = color;
                // The expanded state lives on the record rather than the holder, so it follows the
                // data when holders are recycled; the lines after the listener reapply it on every
                // bind.
                vh.btnExpand.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        r.expanded = toggleLayoutExpand(!r.expanded, v, vh.lytExpand);
                    }
                });
                if (r.expanded) {
                    vh.lytExpand.setVisibility(View.VISIBLE);
                } else {
                    vh.lytExpand.setVisibility(View.GONE);
                }

                // A null, empty, "-" or "no-image.png" path means there is no front photo: the
                // label turns grey and a default avatar is shown.
                if (faceLogPhotoPath == null || faceLogPhotoPath.isEmpty() || faceLogPhotoPath.equals("-") || faceLogPhotoPath.equals("no-image.png")) {
                    vh.tvFrontPhoto.setTextColor(context.getResources().getColor(R.color.grey_hard));
                    // Cancelling any pending Picasso request on this recycled view stops an
                    // earlier row's image from arriving later and overwriting the placeholder.
                    PicassoTrustAll.getInstance(context).cancelRequest(vh.imgFrontPhoto);
                    vh.imgFrontPhoto.setImageResource(R.drawable.avatar_general);
                    vh.imgFrontPhoto.setBorderColor(context.getResources().getColor(R.color.grey_20));
                } else {
                    vh.tvFrontPhoto.setTextColor(finalColor);
                    PicassoTrustAll.getInstance(context).load(faceLogPhotoPath).into(vh.imgFrontPhoto);
                    vh.imgFrontPhoto.setBorderColor(finalColor);
                }

                // The rear photo follows the same rules as the front photo, with its own
                // placeholder.
                if (lastPhotoPath == null || lastPhotoPath.isEmpty() || lastPhotoPath.equals("-") || lastPhotoPath.equals("no-image.png")) {
                    vh.tvRearPhoto.setTextColor(context.getResources().getColor(R.color.grey_hard));
                    PicassoTrustAll.getInstance(context).cancelRequest(vh.imgRearPhoto);
                    vh.imgRearPhoto.setImageResource(R.drawable.avatar_other_image);
                    vh.imgRearPhoto.setBorderColor(context.getResources().getColor(R.color.grey_20));
                } else {
                    vh.tvRearPhoto.setTextColor(finalColor);
                    PicassoTrustAll.getInstance(context).load(lastPhotoPath).into(vh.imgRearPhoto);
                    vh.imgRearPhoto.setBorderColor(finalColor);
                }

                // The attachment is never loaded as an image; only the icon switches between the
                // empty and present drawables, and "no-image.png" is not treated as empty here.
                if (attachmentPhotoPath == null || attachmentPhotoPath.isEmpty() || attachmentPhotoPath.equals("-")) {
                    vh.tvAttachment.setTextColor(context.getResources().getColor(R.color.grey_hard));
                    vh.imgAttachmentPhoto.setImageResource(R.drawable.attach_file);
                    vh.imgAttachmentPhoto.setBorderColor(context.getResources().getColor(R.color.grey_20));
                } else {
                    vh.tvAttachment.setTextColor(finalColor);
                    vh.imgAttachmentPhoto.setImageResource(R.drawable.attachment);
                    vh.imgAttachmentPhoto.setBorderColor(finalColor);
                }


                // Brings the arrow into line with the stored expanded state on every bind, since a
                // recycled button may still show another row's orientation.
                Tools.toggleArrow(r.expanded, vh.btnExpand, false);

                setAnimation(holder.itemView, position);

                // Front, rear and attachment taps report request codes 1, 2 and 3 to the item
                // listener, together with the position captured at this bind.
                vh.imgFrontPhoto.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mOnItemClickListener != null) {
                            mOnItemClickListener.onItemClick(v, r, position, 1);
                        }
                    }
                });
                vh.imgRearPhoto.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mOnItemClickListener != null) {
                            mOnItemClickListener.onItemClick(v, r, position, 2);
                        }
                    }
                });
                vh.imgAttachmentPhoto.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mOnItemClickListener != null) {
                            mOnItemClickListener.onItemClick(v, r, position, 3);
                        }
                    }
                });
                // The note detail link goes to the separate detail listener with code 1, so its
                // receiver tells it apart by listener rather than by code.
                vh.tvNoteDetail.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mOnItemClickListenerDetail != null) {
                            mOnItemClickListenerDetail.onItemClick(v, r, position, 1);
                        }
                    }
                });
                break;
            // Progress rows carry no data, so nothing is bound.
            case LOADING:
                // Do nothing
                break;
        }

    }

    /**
     * Only ITEM and LOADING are handled; any other view type leaves the holder null.
     */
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
     * Clearing the markers and switching the map type to none drops what the map drew for the old
     * record; setMapLocation switches it back to normal on the next bind. For a LoadingVH the cast
     * throws ClassCastException, which the catch prints and otherwise ignores.
     */
    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        try {
            dataVH mh = (dataVH) holder;
            if (mh != null  ) {
                if(mh.googleMap != null) {
                    mh.googleMap.clear();
                    mh.googleMap.setMapType(GoogleMap.MAP_TYPE_NONE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Empties the list in place and refreshes all rows with one call, unlike clear, which notifies
     * row by row.
     */
    public void refreshEvents() {
        isLoadingAdded = false;
        this.recordsData.clear();
        notifyDataSetChanged();
    }

    /**
     * Finds the element with indexOf, which compares by equals; a record that is not in the list
     * is ignored.
     */
    public void remove(TimelineRecordsData movie) {
        int position = recordsData.indexOf(movie);
        if (position > -1) {
            recordsData.remove(position);
            notifyItemRemoved(position);
        }
    }

    /**
     * Assumes the footer is the last element. With an empty list, getItem(-1) throws, and the
     * catch prints the exception after the flag has already been reset.
     */
    public void removeLoadingFooter() {
        isLoadingAdded = false;
        try {
            int position = recordsData.size() - 1;
            TimelineRecordsData item = getItem(position);
            if (item != null) {
                recordsData.remove(position);
                notifyItemRemoved(position);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setOnItemClickListener(final OnItemClickListener mItemClickListener) {
        this.mOnItemClickListener = mItemClickListener;
    }

    public void setOnItemClickListenerDetail(final OnItemClickListener mItemClickListener) {
        this.mOnItemClickListenerDetail = mItemClickListener;
    }

    /**
     * Replaces the list reference without any notify call, so the caller must refresh the adapter;
     * passing null makes getItemCount report zero.
     */
    public void setRecordsData(List<TimelineRecordsData> recordsData) {
        this.recordsData = recordsData;
    }

    /**
     * Holds the views of one record row plus its MapView; as the OnMapReadyCallback it receives
     * the GoogleMap once and then draws whichever record the map view's tag holds.
     */
    protected class dataVH extends RecyclerView.ViewHolder implements OnMapReadyCallback {
        /**
         * Null until onMapReady runs; setMapLocation returns early while it is null.
         */
        GoogleMap googleMap;
        View rootView;
        /**
         * Null when the inflated layout has no map_view, in which case the map setup below is
         * skipped.
         */
        MapView mapView;
        private LinearLayout lytParent, lytNote;
        private ImageView imgDot, mImgLogApproved;
        private TextView tvLogType;
        private TextView tvOnLocation;
        private TextView tvDate;
        private TextView tvNoteTitle;
        private TextView tvNote;
        private TextView tvFrontPhoto;
        private TextView tvNoteDetail, tvRearPhoto, tvAttachment;
        private View lytExpand;
        private ImageButton btnExpand;
        private CircularImageView imgFrontPhoto, imgRearPhoto, imgAttachmentPhoto;


        public dataVH(View v) {
            super(v);
            lytParent = (LinearLayout) v.findViewById(R.id.lyt_parent);
            imgDot = (ImageView) v.findViewById(R.id.img_dot);
            tvLogType = (TextView) v.findViewById(R.id.tv_log_type);
            tvOnLocation = (TextView) v.findViewById(R.id.tv_on_location);
            tvDate = (TextView) v.findViewById(R.id.tv_date);
            lytNote = (LinearLayout) v.findViewById(R.id.lyt_note);
            tvNoteTitle = (TextView) v.findViewById(R.id.tv_note_title);
            tvNote = (TextView) v.findViewById(R.id.tv_note);
            tvFrontPhoto = (TextView) v.findViewById(R.id.tv_front_photo);
            tvRearPhoto = (TextView) v.findViewById(R.id.tv_rear_photo);
            tvAttachment = (TextView) v.findViewById(R.id.tv_attachment);
            imgFrontPhoto = (CircularImageView) v.findViewById(R.id.img_front_photo);
            imgRearPhoto = (CircularImageView) v.findViewById(R.id.img_rear_photo);
            imgAttachmentPhoto = (CircularImageView) v.findViewById(R.id.img_attachment_photo);
            btnExpand = (ImageButton) v.findViewById(R.id.btn_expand);
            lytExpand = (View) v.findViewById(R.id.lyt_expand);
            mImgLogApproved = (ImageView) v.findViewById(R.id.img_log_approved);
            tvNoteDetail = (TextView) v.findViewById(R.id.tv_note_detail);

            mapView = (MapView) v.findViewById(R.id.map_view);
            rootView = v;

            // MapView needs its lifecycle calls forwarded; this holder creates and resumes it once
            // at construction and then requests the map asynchronously, with this holder's
            // onMapReady as the callback.
            if (mapView != null) {
                mapView.onCreate(null);
                mapView.onResume();
                mapView.getMapAsync(this);
            }
        }

        /**
         * Reached both from bind and from onMapReady, so whichever call comes second has both the
         * map and the tagged record; if either is missing, the method returns without drawing.
         */
        private void setMapLocation() {

            if (googleMap == null) return;

            TimelineRecordsData data = (TimelineRecordsData) mapView.getTag();

            if (data == null) return;

            // Centres the camera on the record's app coordinates at zoom 17 and places a marker
            // whose icon is a vector drawable tinted with the primary colour.
            LatLng latLng = new LatLng(data.getAppLatitude(), data.getAppLongitude());
            MarkerOptions mapMarker = new MarkerOptions();
            mapMarker.position(latLng);

            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View v = inflater.inflate(R.layout.maps_marker, null);
            ImageView marker_image = (ImageView) v.findViewById(R.id.marker);
            marker_image.setImageResource(R.drawable.ic_current_location_pin);
            Activity activity = (Activity) context;
            mapMarker.icon(Tools.vectorToBitmap(context, R.drawable.ic_location, context.getResources().getColor(R.color.colorPrimary)));
            // adding marker
            googleMap.addMarker(mapMarker);

            googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 17));
            // Restores the normal map type that onViewRecycled switched to none.
            googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        }

        /**
         * Initializes the Maps SDK with the adapter's context, keeps the map for later binds and
         * draws the currently tagged record right away.
         */
        @Override
        public void onMapReady(GoogleMap map) {
            MapsInitializer.initialize(context);
            googleMap = map;
            setMapLocation();
        }
    }

    /**
     * Holder for the progress footer; it binds nothing.
     */
    protected class LoadingVH extends RecyclerView.ViewHolder {
        public LoadingVH(View itemView) {
            super(itemView);
        }
    }

}
