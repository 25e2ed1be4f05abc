/*
 * Shows Firestore geofence tracking documents from a query as list rows, each with a formatted
 * timestamp, an address, status-coloured text and icons, and a small map marking the location.
 * onCreateViewHolder inflates a row, and the ViewHolder constructor starts its MapView and asks
 * for the map asynchronously. bind converts the snapshot to GeofencesTracking, colours the views
 * and stores the model in the MapView tag; setMapLocation then draws the marker. Because the map
 * may arrive before or after binding, setMapLocation is called from both bind and onMapReady, and
 * only the later call can draw. Expanded rows are remembered by document id in expandedIds, which
 * all holders share.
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
import com.zalmedor.io.data.model.GeofencesTracking;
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

public class EmployeeGeofencesAdapter extends FirestoreAdapter<EmployeeGeofencesAdapter.ViewHolder> {

    private static final String TAG = "EmployeeGeofencesAdapter";
    private Context context;
    /**
     * Highest adapter position already animated; starting at -1 lets position 0 animate on first
     * display.
     */
    private int lastPosition = -1;
    /**
     * Document ids of the rows that are expanded; holders are recycled and bind rebuilds the model
     * each time, so the state has to live here and not on the view or the model.
     */
    private final Set<String> expandedIds = new HashSet<>();

    /**
     * One row; it receives its own GoogleMap through the OnMapReadyCallback registered in the
     * constructor.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements OnMapReadyCallback {

        private TextView tvAppDateTime;
        private TextView tvLocationAddress;
        private TextView tvAddressTitle;
        private TextView tvLocationName;
        private ImageView imgStatus;
        private ImageView imgDot;
        private ImageButton btnExpand;
        private View lytExpand;
        MapView mapView;
        /**
         * Null until onMapReady runs, and setMapLocation does nothing while it is null.
         */
        GoogleMap googleMap;
        View rootView;

        public ViewHolder(View itemView) {
            super(itemView);
            tvAppDateTime = itemView.findViewById(R.id.tv_app_date_time);
            tvLocationAddress = itemView.findViewById(R.id.tv_location_address);
            tvAddressTitle = itemView.findViewById(R.id.tv_address_title);
            tvLocationName = itemView.findViewById(R.id.tv_location_name);
            imgStatus = itemView.findViewById(R.id.img_status);
            imgDot = itemView.findViewById(R.id.img_dot);
            btnExpand = itemView.findViewById(R.id.btn_expand);
            lytExpand = itemView.findViewById(R.id.lyt_expand);
            mapView = itemView.findViewById(R.id.map_view);
            rootView = itemView;

            // The MapView sits inside a list item, so its lifecycle is driven by hand here:
            // onCreate and onResume must run before getMapAsync can deliver a map.
            if(mapView != null){
                mapView.onCreate(null);
                mapView.onResume();
                mapView.getMapAsync(this);
            }
        }

        /**
         * Draws the marker for whatever GeofencesTracking is currently in the MapView tag, so
         * after recycling it follows the latest bind; it returns early until both the map and the
         * tag exist.
         */
        private void setMapLocation(){
            if(googleMap == null)
                return;

            GeofencesTracking geofencesTracking = (GeofencesTracking) mapView.getTag();
            if(geofencesTracking == null)
                return;

            LatLng position;
            double latitude = geofencesTracking.getLocation().getLatitude();
            double longitude = geofencesTracking.getLocation().getLongitude();
            position = new LatLng(latitude, longitude);
            int status = geofencesTracking.getStatus();
            MarkerOptions markerOptions = new MarkerOptions();
            markerOptions.position(position);

            // Marker colour follows the status: 1 green, 2 red, 4 blue, and any other value keeps
            // colorPrimary (for example, status 3 stays colorPrimary).
            int color = context.getResources().getColor(R.color.colorPrimary);
            if(status == 1){
                color = context.getResources().getColor(R.color.green_400);
                imgStatus.setImageResource(R.drawable.ic_login);
            }else if(status == 2){
                color = context.getResources().getColor(R.color.red_400);
            }else if(status == 4){
                color = context.getResources().getColor(R.color.blue_400);
            }

            View marker = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.maps_marker, null);
            ImageView img = marker.findViewById(R.id.marker);
            img.setImageResource(R.drawable.ic_current_location_pin);
            img.setColorFilter(color);
            Activity activity = (Activity) context;
            markerOptions.icon(Tools.vectorToBitmap(context, R.drawable.ic_location, color));
            // Clearing first removes the marker left by the row this holder showed before it was
            // recycled.
            googleMap.clear();
            googleMap.addMarker(markerOptions);
            // Centres on the point at zoom level 17 without animation.
            googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(position, 17));
            googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        }

        /**
         * Fills the row from one snapshot; position is used only to decide on the slide-in
         * animation.
         */
        public void bind(DocumentSnapshot snapshot, int position) {
            GeofencesTracking tracking = snapshot.toObject(GeofencesTracking.class);
            // Restores the expanded state by document id, since the model object is new on every
            // bind.
            tracking.expanded = expandedIds.contains(snapshot.getId());
            String appDateTime = Tools.getFormattedDate(tracking.getAppDateTime().toDate(), "dd MMM yyyy HH:mm");
            String locationAddress = tracking.getLocationAddress();
            int status = tracking.getStatus();
            boolean online = tracking.getOnline();
            tracking.getNote();
            String requestId = tracking.getRequestId();
            // The location name is the part after the first "###", for example "abc###Main Office"
            // gives "Main Office"; the id must contain the separator because index 1 is read
            // below.
            String[] splitedRequestId = requestId.split("###");

            int color = context.getResources().getColor(R.color.colorPrimary);
            if(status == 1){
                color = context.getResources().getColor(R.color.green_400);
                imgStatus.setVisibility(View.VISIBLE);
                imgStatus.setImageResource(R.drawable.ic_login);
            }else if(status == 2){
                color = context.getResources().getColor(R.color.red_400);
                imgStatus.setVisibility(View.VISIBLE);
                imgStatus.setImageResource(R.drawable.ic_logout);
            }else if(status == 4){
                color = context.getResources().getColor(R.color.blue_400);
                imgStatus.setVisibility(View.VISIBLE);
                imgStatus.setImageResource(R.drawable.ic_explore);
            }else{
                imgStatus.setVisibility(View.GONE);
            }

            // Rows recorded offline get the localized offline label appended to the address.
            if(!online){
                locationAddress = locationAddress + " [" + context.getString(R.string.offline_mode) + "]";
            }

            imgDot.setColorFilter(color);
            tvAppDateTime.setText(appDateTime);
            tvAppDateTime.setTextColor(color);
            tvAddressTitle.setTextColor(color);
            tvLocationAddress.setText(locationAddress);
            tvLocationName.setTextColor(color);
            tvLocationName.setText(splitedRequestId[1]);
            // The tag must be set before setMapLocation, which reads the model from it; onMapReady
            // also reads it if the map arrives later.
            mapView.setTag(tracking);
            rootView.setTag(this);
            setMapLocation();
            setAnimation(itemView, position);

            // btn expand
            btnExpand.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener captures this bind's model and snapshot, flips the flag with
                    // animation and mirrors the result into expandedIds so a later rebind shows
                    // the same state.
                    tracking.expanded = toggleLayoutExpand(!tracking.expanded, v, lytExpand);
                    if (tracking.expanded) {
                        expandedIds.add(snapshot.getId());
                    } else {
                        expandedIds.remove(snapshot.getId());
                    }
                }
            });
            // On bind the state is applied directly without animation, because this may be a
            // recycled view that showed another row.
            if (tracking.expanded) {
                lytExpand.setVisibility(View.VISIBLE);
            } else {
                lytExpand.setVisibility(View.GONE);
            }

            Tools.toggleArrow(tracking.expanded, btnExpand, false);
        }

        @Override
        public void onMapReady(GoogleMap googleMap) {
            // Runs once per holder when its map becomes available; drawing here covers rows bound
            // before the map was ready.
            MapsInitializer.initialize(context);
            this.googleMap = googleMap;
            setMapLocation();
        }
    }

    public EmployeeGeofencesAdapter(Query query, Context context) {
        super(query);
        this.context = context;
    }

    /**
     * Animates only positions beyond any seen so far, so scrolling back up does not replay the
     * animation.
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
     * Animates the arrow and the section to match show and returns show, so the caller can assign
     * the new state in one step.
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
        // The snapshot comes from the FirestoreAdapter query results at this position.
        holder.bind(getSnapshot(position), position);
    }

    @Override
    public EmployeeGeofencesAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        return new ViewHolder(inflater.inflate(R.layout.item_employee_geofences, parent, false));
    }
}
