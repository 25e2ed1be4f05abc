/*
 * Shows Firestore GPS tracking records as list rows, each with a date, an address or status
 * message, a status color and an embedded map with one marker. Each bind converts the snapshot to
 * a GPSTracking object and stores it as the MapView tag. setMapLocation reads that tag and draws
 * only once both the record and the asynchronously delivered GoogleMap exist, so whichever arrives
 * last triggers the marker. Expanded rows are remembered in expandedIds by document id, so a
 * recycled holder shows the right state. lastPosition limits the slide-in animation to rows
 * further down than any bound before.
 */
package com.zalmedor.io.ui.modules.employeelist;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zalmedor.io.R;
import com.zalmedor.io.data.model.GPSTracking;
import com.zalmedor.io.ui.modules.additional.FirestoreAdapter;
import com.zalmedor.io.util.Tools;
import com.zalmedor.io.util.ViewAnimation;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.Query;

import java.util.HashSet;
import java.util.Set;

public class EmployeeGPSTrackingAdapter extends FirestoreAdapter<EmployeeGPSTrackingAdapter.ViewHolder> {

    private static final String TAG = "EmployeeGPSTrackingAdapter";

    // Context
    private Context context;

    // Last Position Adapter
    private int lastPosition = -1;

    // Ids of the records whose rows are expanded
    private final Set<String> expandedIds = new HashSet<>();

    /**
     * The context supplies the colors, strings and animation for every row, and inflates the
     * marker layout inside setMapLocation.
     */
    public EmployeeGPSTrackingAdapter(Query query, Context context) {
        super(query);
        this.context = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // attachToRoot is false because RecyclerView attaches the row itself; passing parent still
        // gives the row its layout params.
        return new ViewHolder(inflater.inflate(R.layout.item_employee_gps_tracking, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, int i) {
        // getSnapshot comes from FirestoreAdapter; the position is passed on only so setAnimation
        // can decide whether to animate.
        viewHolder.bind(getSnapshot(i), i);
    }

    /**
     * Implements OnMapReadyCallback so each row's MapView hands its map back to the holder that
     * owns it.
     */
    public class ViewHolder extends RecyclerView.ViewHolder
            implements OnMapReadyCallback {

        // Declare Component
        private TextView tvAppDateTime;
        private TextView tvLocationAddress;
        private TextView tvAddressTitle;
        private ImageView imgStatus;
        private ImageView imgDot;
        private ImageButton btnExpand;
        private View lytExpand;
        View rootView;

        // Map
        MapView mapView;
        /**
         * Stays null until onMapReady, and setMapLocation does nothing while it is null.
         */
        GoogleMap map;

        public ViewHolder(View itemView) {
            super(itemView);

            // Set Component
            tvAppDateTime = (TextView) itemView.findViewById(R.id.tv_app_date_time);
            tvLocationAddress = (TextView) itemView.findViewById(R.id.tv_location_address);
            tvAddressTitle = (TextView) itemView.findViewById(R.id.tv_address_title);
            imgStatus = (ImageView) itemView.findViewById(R.id.img_status);
            imgDot = (ImageView) itemView.findViewById(R.id.img_dot);
            btnExpand = (ImageButton) itemView.findViewById(R.id.btn_expand);
            lytExpand = itemView.findViewById(R.id.lyt_expand);

            // Set View
            mapView = (MapView) itemView.findViewById(R.id.map_view);
            rootView = itemView;

            // The map view is created and resumed once per holder, not per bind. A recycled holder
            // keeps its map, and getMapAsync delivers it later to onMapReady.
            if (mapView != null) {
                mapView.onCreate(null);
                mapView.onResume();
                mapView.getMapAsync(this);
            }
        }

        @Override
        public void onMapReady(GoogleMap googleMap) {
            // Initializes the Maps SDK with the adapter's context before the first marker is built
            // for this holder.
            MapsInitializer.initialize(context);

            map = googleMap;

            // The map can arrive after bind has already run, so the marker for the currently bound
            // record is drawn here instead.
            setMapLocation();
        }

        /**
         * Returns early until both the map and a bound record exist. It is called from bind and
         * from onMapReady, so it runs its drawing part once both are present.
         */
        private void setMapLocation() {
            if (map == null) {
                return;
            }

            // bind sets this tag before calling here, so even a late map callback draws the latest
            // record bound to this recycled holder.
            GPSTracking data = (GPSTracking) mapView.getTag();
            if (data == null) {
                return;
            }

            // Latitude & Longitude
            double latitude = data.getLocation().getLatitude();
            double longitude = data.getLocation().getLongitude();

            // Create Latitude & Longitude
            LatLng latlng = new LatLng(latitude, longitude);

            // Status
            int status = data.getStatus();

            // Marker
            MarkerOptions markerOptions = new MarkerOptions();
            markerOptions.position(latlng);

            // Default Background Color
            int backgroundColor = context.getResources().getColor(R.color.colorPrimary);

            // Uses the same color rule as bind: 1 green, 2 to 4 red, 5 orange, and anything else
            // the primary color. For a status of 3, the marker and the row text are both tinted
            // red.
            if (status == 1) {
                // Background Color
                backgroundColor = context.getResources().getColor(R.color.green_400);
                // Image Status
                imgStatus.setImageResource(R.drawable.ic_done);
            } else if (status == 2) {
                // Background Color
                backgroundColor = context.getResources().getColor(R.color.red_400);
            } else if (status == 3) {
                // Background Color
                backgroundColor = context.getResources().getColor(R.color.red_400);
            } else if (status == 4) {
                // Background Color
                backgroundColor = context.getResources().getColor(R.color.red_400);
            } else if (status == 5) {
                // Background Color
                backgroundColor = context.getResources().getColor(R.color.orange_400);
            }

            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View customView = inflater.inflate(R.layout.maps_marker, null, false);

            ImageView image = (ImageView) customView.findViewById(R.id.marker);
            image.setImageResource(R.drawable.ic_current_location_pin);
            image.setColorFilter(backgroundColor);

            Activity act = (Activity) context;

            // The visible marker icon is the ic_location vector, tinted with the status color by
            // Tools.vectorToBitmap.
            markerOptions.icon(Tools.vectorToBitmap(context, R.drawable.ic_location, backgroundColor));

            // The holder is reused across records, so earlier markers are cleared before this
            // record's marker is added.
            map.clear();
            map.addMarker(markerOptions);
            // Jumps without animation to zoom 17, centred on the record's position.
            map.moveCamera(CameraUpdateFactory.newLatLngZoom(latlng, 17));

            // Set Map Type
            map.setMapType(GoogleMap.MAP_TYPE_NORMAL);

        }

        /**
         * A new GPSTracking object is made on every bind, so its expanded flag has to be restored
         * from expandedIds rather than kept on the object.
         */
        public void bind(DocumentSnapshot snapshot, int position) {
            GPSTracking data = snapshot.toObject(GPSTracking.class);
            data.expanded = expandedIds.contains(snapshot.getId());

            String appDateTime = Tools.getFormattedDate(data.getAppDateTime().toDate(), "dd MMM yyyy HH:mm");
            String locationAddress = data.getLocationAddress();
            int status = data.getStatus();
            String note = data.getNote();
            // This permission text is inserted as a format argument into the status 2, 3 and 4
            // messages below.
            String denied = context.getString(R.string.employee_gps_tracking_status_permission);

            // Stays the primary color for any status other than 1 to 5.
            int backgroundColor = context.getResources().getColor(R.color.colorPrimary);

            // Statuses 2 to 4 replace the address with a message built from the permission text,
            // and 3 and 4 also include the note. Status 5 keeps the address and appends a
            // bracketed label. Other statuses hide imgStatus.
            if (status == 1) {
                // Background Color
                backgroundColor = context.getResources().getColor(R.color.green_400);
                // Image Status
                imgStatus.setVisibility(View.VISIBLE);
                imgStatus.setImageResource(R.drawable.ic_done);
            } else if (status == 2) {
                // Background Color
                backgroundColor = context.getResources().getColor(R.color.red_400);
                // Image Status
                imgStatus.setVisibility(View.VISIBLE);
                imgStatus.setImageResource(R.drawable.ic_help);
                // Location Address
                locationAddress = context.getString(R.string.employee_gps_tracking_status_2, denied);
            } else if (status == 3) {
                // Background Color
                backgroundColor = context.getResources().getColor(R.color.red_400);
                // Image Status
                imgStatus.setVisibility(View.VISIBLE);
                imgStatus.setImageResource(R.drawable.ic_help);
                // Location Address
                locationAddress = context.getString(R.string.employee_gps_tracking_status_3, denied, note);
            } else if (status == 4) {
                // Background Color
                backgroundColor = context.getResources().getColor(R.color.red_400);
                // Image Status
                imgStatus.setVisibility(View.VISIBLE);
                imgStatus.setImageResource(R.drawable.ic_help);
                // Location Address
                locationAddress = context.getString(R.string.employee_gps_tracking_status_4, denied, note);
            } else if (status == 5) {
                // Background Color
                backgroundColor = context.getResources().getColor(R.color.orange_400);
                // Image Status
                imgStatus.setVisibility(View.VISIBLE);
                imgStatus.setImageResource(R.drawable.ic_done);
                // Location Address
                locationAddress += " [" + context.getString(R.string.employee_gps_tracking_status_5) + "]";
            } else {
                // Image Status
                imgStatus.setVisibility(View.GONE);
            }

            // The status color tints the dot, the date and the address title together.
            imgDot.setColorFilter(backgroundColor);
            tvAppDateTime.setText(appDateTime);
            tvAppDateTime.setTextColor(backgroundColor);
            tvAddressTitle.setTextColor(backgroundColor);
            tvLocationAddress.setText(locationAddress);
            // The tag must be set before setMapLocation, which reads the record from it.
            mapView.setTag(data);
            rootView.setTag(this);
            setMapLocation();
            setAnimation(itemView, position);

            // Click Expand
            btnExpand.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Stores the new state by record id, which is what bind reads when the row is
                    // shown again.
                    data.expanded = toggleLayoutExpand(!data.expanded, view, lytExpand);
                    if (data.expanded) {
                        expandedIds.add(snapshot.getId());
                    } else {
                        expandedIds.remove(snapshot.getId());
                    }
                }
            });

            // On bind, visibility is set directly with no animation. The animated expand and
            // collapse happens only on click, through toggleLayoutExpand.
            if (data.expanded) {
                lytExpand.setVisibility(View.VISIBLE);
            } else {
                lytExpand.setVisibility(View.GONE);
            }

            // Sets the arrow to match the restored expanded state, so a recycled row does not keep
            // the arrow of its earlier record.
            Tools.toggleArrow(data.expanded, btnExpand, false);
        }
    }

    /**
     * lastPosition starts at -1, so row 0 animates. After rows 0 to 5 are shown, binding row 3
     * again does not animate, while row 6 does and raises lastPosition to 6.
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
     * Turns the arrow on the clicked view and animates lyt_expand open or shut. It returns show so
     * the caller can store the new state in one assignment.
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
}
