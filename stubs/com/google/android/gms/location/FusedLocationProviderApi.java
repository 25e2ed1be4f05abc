// Stand-in for Google Play services' fused location (com.google.android.gms.location.FusedLocationProviderApi),
// which needs the Play services app: the locations are those of Android's LocationManager (the newest last known
// fix of its providers, then each update its providers deliver), passed to the app's listener on the main thread.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FusedLocationProviderApi {

    private final Map<LocationListener, android.location.LocationListener> updates = new HashMap<>();
    private final Map<LocationListener, GoogleApiClient> clients = new HashMap<>();

    FusedLocationProviderApi() {
    }

    public Location getLastLocation(GoogleApiClient client) {
        checkConnected(client);
        return lastKnownLocation(client.getContext());
    }

    public void requestLocationUpdates(GoogleApiClient client, LocationRequest request, LocationListener listener) {
        checkConnected(client);
        removeLocationUpdates(client, listener);
        LocationManager manager = locationManager(client.getContext());
        android.location.LocationListener forward = listener::onLocationChanged;
        updates.put(listener, forward);
        clients.put(listener, client);
        for (String provider : manager.getAllProviders()) {
            if (LocationManager.PASSIVE_PROVIDER.equals(provider)) continue;
            manager.requestLocationUpdates(provider, 0, 0, forward,
                    Looper.getMainLooper());
        }
        Location last = lastKnownLocation(client.getContext());
        if (last != null) {
            new Handler(Looper.getMainLooper()).post(() -> {
                if (updates.get(listener) == forward) listener.onLocationChanged(last);
            });
        }
    }

    public void removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
        android.location.LocationListener forward = updates.remove(listener);
        clients.remove(listener);
        if (forward != null) locationManager(client.getContext()).removeUpdates(forward);
    }

    /** GoogleApiClient.disconnect drops the client's requests, as the real client does. */
    public void disconnected(GoogleApiClient client) {
        for (LocationListener listener : new ArrayList<>(clients.keySet())) {
            if (clients.get(listener) == client) removeLocationUpdates(client, listener);
        }
    }

    static Location lastKnownLocation(Context context) {
        LocationManager manager = locationManager(context);
        Location best = null;
        List<String> providers = manager.getAllProviders();
        for (String provider : providers) {
            Location location = manager.getLastKnownLocation(provider);
            if (location != null && (best == null || location.getTime() > best.getTime())) best = location;
        }
        return best;
    }

    static LocationManager locationManager(Context context) {
        return (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
    }

    private static void checkConnected(GoogleApiClient client) {
        if (!client.isConnected()) throw new IllegalStateException("GoogleApiClient is not connected yet.");
    }
}
