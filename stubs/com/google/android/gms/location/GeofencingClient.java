// Stand-in for Google Play services' geofencing (com.google.android.gms.location.GeofencingClient), which needs
// the Play services app: the geofences are kept here, and each location Android's LocationManager delivers is
// checked against them; entering, leaving, or staying in one for its loitering delay fires the app's
// PendingIntent with the transition, the geofence and the location (read by GeofencingEvent.fromIntent).
package com.google.android.gms.location;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class GeofencingClient {

    private static final String TAG = "GeofencingClient";
    private static final int MAX_GEOFENCES = 100;

    /** A stored geofence, the intent it fires, and whether the device is inside it (null: not known yet). */
    private static final class Entry {
        final Geofence geofence;
        final PendingIntent intent;
        final int initialTrigger;
        Boolean inside;

        Entry(Geofence geofence, PendingIntent intent, int initialTrigger) {
            this.geofence = geofence;
            this.intent = intent;
            this.initialTrigger = initialTrigger;
        }
    }

    private static final Map<String, Entry> GEOFENCES = new LinkedHashMap<>();
    private static android.location.LocationListener watcher;
    private static Context appContext;

    GeofencingClient(Context context) {
        if (context.getApplicationContext() != appContext) {
            // another application object is another process (a test host's next run): nothing of the last one is kept
            GEOFENCES.clear();
            watcher = null;
        }
        appContext = context.getApplicationContext();
    }

    public Task<Void> addGeofences(GeofencingRequest request, PendingIntent pendingIntent) {
        if (GEOFENCES.size() + request.geofences.size() > MAX_GEOFENCES) {
            return Tasks.forException(new ApiException(new Status(GeofenceStatusCodes.GEOFENCE_TOO_MANY_GEOFENCES)));
        }
        for (Geofence g : request.geofences) GEOFENCES.put(g.requestId, new Entry(g, pendingIntent, request.initialTrigger));
        watch();
        Location last = FusedLocationProviderApi.lastKnownLocation(appContext);
        if (last != null) new Handler(Looper.getMainLooper()).post(() -> check(last));
        return Tasks.forResult(null);
    }

    public Task<Void> removeGeofences(PendingIntent pendingIntent) {
        GEOFENCES.values().removeIf(e -> e.intent.equals(pendingIntent));
        if (GEOFENCES.isEmpty() && watcher != null) {
            FusedLocationProviderApi.locationManager(appContext).removeUpdates(watcher);
            watcher = null;
        }
        return Tasks.forResult(null);
    }

    static Geofence registered(String requestId) {
        Entry e = GEOFENCES.get(requestId);
        return e != null ? e.geofence : new Geofence.Builder().setRequestId(requestId)
                .setCircularRegion(0, 0, 1).setTransitionTypes(Geofence.GEOFENCE_TRANSITION_ENTER)
                .setExpirationDuration(Geofence.NEVER_EXPIRE).build();
    }

    private static void watch() {
        if (watcher != null) return;
        watcher = GeofencingClient::check;
        LocationManager manager = FusedLocationProviderApi.locationManager(appContext);
        for (String provider : manager.getAllProviders()) {
            if (!LocationManager.PASSIVE_PROVIDER.equals(provider)) {
                manager.requestLocationUpdates(provider, 0, 0, watcher, Looper.getMainLooper());
            }
        }
    }

    private static void check(Location location) {
        long now = System.currentTimeMillis();
        GEOFENCES.values().removeIf(e -> e.geofence.expiresAt < now);
        for (Entry e : new ArrayList<>(GEOFENCES.values())) {
            Geofence g = e.geofence;
            float[] distance = new float[1];
            Location.distanceBetween(location.getLatitude(), location.getLongitude(), g.latitude, g.longitude, distance);
            boolean inside = distance[0] <= g.radius;
            Boolean before = e.inside;
            e.inside = inside;
            if (before != null && before == inside) continue;
            if (inside && (before != null || (e.initialTrigger & Geofence.GEOFENCE_TRANSITION_ENTER) != 0)) {
                fire(e, Geofence.GEOFENCE_TRANSITION_ENTER, location);
            } else if (!inside && before != null) {
                fire(e, Geofence.GEOFENCE_TRANSITION_EXIT, location);
            }
            if (inside && (g.transitionTypes & Geofence.GEOFENCE_TRANSITION_DWELL) != 0) {
                new Handler(Looper.getMainLooper()).postDelayed(() -> {
                    if (GEOFENCES.get(g.requestId) == e && Boolean.TRUE.equals(e.inside)) {
                        fire(e, Geofence.GEOFENCE_TRANSITION_DWELL, location);
                    }
                }, g.loiteringDelay);
            }
        }
    }

    private static void fire(Entry e, int transition, Location location) {
        if ((e.geofence.transitionTypes & transition) == 0) return;
        Intent fillIn = new Intent()
                .putExtra(GeofencingEvent.EXTRA_TRANSITION, transition)
                .putStringArrayListExtra(GeofencingEvent.EXTRA_GEOFENCES,
                        new ArrayList<>(Collections.singletonList(e.geofence.requestId)))
                .putExtra(GeofencingEvent.EXTRA_LOCATION, location);
        try {
            e.intent.send(appContext, 0, fillIn);
        } catch (PendingIntent.CanceledException ex) {
            Log.w(TAG, "geofence intent canceled", ex);
        }
    }
}
