/*
 * Builds the Play services geofencing pieces: a circular Geofence, a GeofencingRequest wrapping
 * it, and the broadcast PendingIntent that delivers transitions to GeofencesBroadcastReceiver.
 * Extending ContextWrapper lets the helper itself serve as the Context for the Intent and the
 * PendingIntent.
 */
package com.zalmedor.io.ui.modules.geofences;

import android.app.PendingIntent;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Build;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofenceStatusCodes;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.maps.model.LatLng;

public class GeofencesHelper extends ContextWrapper {
    private static final String TAG = GeofencesHelper.class.getSimpleName();
    PendingIntent pendingIntent;

    public GeofencesHelper(Context base) {
        super(base);
    }

    /**
     * Names three geofencing status codes from an ApiException. Every other exception or code
     * falls back to its localized message.
     */
    public String getErrorString(Exception e) {
        if (e instanceof ApiException) {
            ApiException apiException = (ApiException) e;
            switch (apiException.getStatusCode()) {
                case GeofenceStatusCodes.GEOFENCE_NOT_AVAILABLE:
                    return "GEOFENCE_NOT_AVAILABLE";
                case GeofenceStatusCodes.GEOFENCE_TOO_MANY_GEOFENCES:
                    return "GEOFENCE_TOO_MANY_GEOFENCES";
                case GeofenceStatusCodes.GEOFENCE_TOO_MANY_PENDING_INTENTS:
                    return "GEOFENCE_TOO_MANY_PENDING_INTENTS";
            }
        }
        return e.getLocalizedMessage();
    }

    /**
     * The loitering delay is in milliseconds, so a dwell transition fires after 5 seconds inside
     * the circle when DWELL is among transitionType's bits. The geofence never expires, and ID is
     * what the receiver later splits on "###".
     */
    public Geofence getGeofence(String ID, LatLng currentLocation, float currentRadius, int transitionType) {
        return new Geofence.Builder()
                .setCircularRegion(currentLocation.latitude, currentLocation.longitude, currentRadius)
                .setRequestId(ID)
                .setTransitionTypes(transitionType)
                .setLoiteringDelay(5000)
                .setExpirationDuration(Geofence.NEVER_EXPIRE)
                .build();
    }

    /**
     * INITIAL_TRIGGER_ENTER makes Play services report an enter transition right away when the
     * device is already inside the geofence as it is added.
     */
    public GeofencingRequest getGeofencingRequest(Geofence geofence) {
        return new GeofencingRequest.Builder()
                .addGeofence(geofence)
                .setInitialTrigger(GeofencingRequest.INITIAL_TRIGGER_ENTER)
                .build();
    }

    public PendingIntent getPendingIntent() {
        if (pendingIntent != null) {
            return pendingIntent;
        }
        Intent intent = new Intent(this, GeofencesBroadcastReceiver.class);
        PendingIntent resultPendingIntent;
        // Android 12 and later require an explicit mutability flag, and the mutable one lets Play
        // services add the event details to the intent before delivering it to the receiver.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            resultPendingIntent = PendingIntent.getBroadcast(
                    this,
                    2607,
                    intent,
                    PendingIntent.FLAG_MUTABLE
            );
        } else {
            resultPendingIntent = PendingIntent.getBroadcast(
                    this,
                    2607,
                    intent,
                    PendingIntent.FLAG_UPDATE_CURRENT
            );
        }
        return resultPendingIntent;
    }
}
