/*
 * Handles geofence transition broadcasts. onReceive decodes the GeofencingEvent, takes the request
 * ID of the triggering geofence, and shows a toast and a high-priority notification that opens
 * GeofencesActivity before recording the transition. Recording runs asynchronously:
 * checkNetworkConnectivity keeps the broadcast alive with goAsync and asks NetworkConnectivity
 * whether the device is online. saveDocument then reverse-geocodes the location and writes one
 * document to the Firestore collection geofencesTrackings. The context, user data, connectivity
 * checker and Firestore references are fields set at the start of each onReceive and read later by
 * saveDocument. Request IDs carry a numeric geofence id and a display name separated by "###".
 */
package com.zalmedor.io.ui.modules.geofences;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.zalmedor.io.R;
import com.zalmedor.io.data.local.PreferencesHelper;
import com.zalmedor.io.data.model.DataUser;
import com.zalmedor.io.data.model.GeofencesTracking;
import com.zalmedor.io.util.AppExecutors;
import com.zalmedor.io.util.Fin;
import com.zalmedor.io.util.NetworkConnectivity;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingEvent;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.Timestamp;
import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.FieldValue;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.GeoPoint;
import com.google.firebase.firestore.WriteBatch;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

public class GeofencesBroadcastReceiver extends BroadcastReceiver {
    private static final String TAG = GeofencesBroadcastReceiver.class.getSimpleName();
    private Context mContext;
    private DataUser mDataUser;
    private PreferencesHelper mPreferencesHelper;
    private NetworkConnectivity networkConnectivity;
    private FirebaseFirestore db;
    private JSONObject mData = new JSONObject();
    private CollectionReference colRefGeofencesTracking;

    /**
     * finish is called in finally so the pending broadcast is released even when saveDocument
     * throws. The catch also calls it when the connectivity check itself fails to start.
     */
    private void checkNetworkConnectivity(String requestId, Location location, int status) {
        // the check and the write run after onReceive returns, so the broadcast stays open until they are done
        final PendingResult pendingResult = goAsync();
        try {
            networkConnectivity.checkInternetConnection((isConnected) -> {
                try {
                    saveDocument(requestId, location, status, isConnected);
                } finally {
                    pendingResult.finish();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            pendingResult.finish();
        }
    }

    public static String getCompleteAddressString(Context mContext, double latitude, double longitude) {
        String fullAddress = mContext.getString(R.string.unknown_location);
        Geocoder geocoder = new Geocoder(mContext, Locale.getDefault());
        try {
            List<Address> addresses = geocoder.getFromLocation(latitude, longitude, 1);
            if (addresses != null) {
                Address returnedAddress = addresses.get(0);
                StringBuilder strReturnedAddress = new StringBuilder();
                for (int i = 0; i <= returnedAddress.getMaxAddressLineIndex(); i++) {
                    strReturnedAddress.append(returnedAddress.getAddressLine(i)).append("\n");
                }
                fullAddress = strReturnedAddress.toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return fullAddress;
    }

    /**
     * For "12###Main gate" this returns {"12", "Main gate"}. Index 0 becomes geofences_id and
     * index 1 the name shown in messages.
     */
    private String[] getRequestDetail(String requestId) {
        return requestId.split("###");
    }

    private void saveDocument(String ID, Location location, int status, boolean isConnected) {
        Log.d(TAG, "saveDocument");
        Log.d(TAG, "ID => " + ID);
        Log.d(TAG, "location longitude => " + location.getLongitude());
        Log.d(TAG, "location latitude => " + location.getLatitude());
        Log.d(TAG, "status => " + status);
        Log.d(TAG, "isConnected => " + isConnected);

        int companyId = mDataUser.getDataCompany().getCompanyId();
        String empPin = mDataUser.getDataEmp().getEmpPin();
        // Nothing is written when the company id is 0, the PIN is "0", or ID is still the "0"
        // default that onReceive keeps when no geofence triggered.
        if (companyId == 0 || empPin.equals("0") || ID.equals("0")) return;
        String[] partsDtl = getRequestDetail(ID);
        int partDtlId = Integer.parseInt(partsDtl[0]);
        // Device time of the event. created_at below is filled in by the Firestore server instead,
        // so the two values can differ.
        Timestamp createdAt = new Timestamp(new Date());

        // Get location address
        String address = getCompleteAddressString(mContext, location.getLatitude(), location.getLongitude());

        GeoPoint geoPoint = new GeoPoint(location.getLatitude(), location.getLongitude());

        // Create a new WriteBatch
        WriteBatch batch = db.batch();

        DocumentReference docRef = colRefGeofencesTracking.document();

        Map<String, Object> docData = new HashMap<>();

        docData.put("request_id", ID);
        docData.put("geofences_id", partDtlId);
        docData.put("app_date_time", createdAt);
        docData.put("company_id", companyId);
        docData.put("created_at", FieldValue.serverTimestamp());
        docData.put("emp_pin", empPin);
        docData.put("location", geoPoint);
        docData.put("location_address", address);
        docData.put("status", status);
        docData.put("online", isConnected);
        docData.put("note", "");

        Log.d(TAG, "docData => " + docData.size() + " fields");

        // Both branches write the same GeofencesTracking object with online set to isConnected.
        // The connected branch commits through a single-write batch and logs the outcome, while
        // the offline branch calls set directly with no completion listener.
        if (isConnected) {
            GeofencesTracking geofencesTracking = new GeofencesTracking(
                    ID,
                    partDtlId,
                    createdAt,
                    companyId,
                    empPin,
                    geoPoint,
                    address,
                    status,
                    isConnected,
                    ""
            );

            Log.d(TAG, "geofencesTracking => " + geofencesTracking);

            batch.set(docRef, geofencesTracking);

            // Commit the batch
            batch.commit().addOnCompleteListener(new OnCompleteListener<Void>() {
                @Override
                public void onComplete(@NonNull Task<Void> task) {
                    if (task.isSuccessful()) {
                        Log.d(TAG, "Write batch succeeded.");
                    } else {
                        Log.w(TAG, "write batch failed.", task.getException());
                    }
                }
            });
        } else {
            GeofencesTracking geofencesTracking = new GeofencesTracking(
                    ID,
                    partDtlId,
                    createdAt,
                    companyId,
                    empPin,
                    geoPoint,
                    address,
                    status,
                    isConnected,
                    ""
            );

            Log.d(TAG, "geofencesTracking => " + geofencesTracking);

            docRef.set(geofencesTracking);
        }
    }

    /**
     * Public no-argument constructor so the system can instantiate the receiver when the
     * PendingIntent fires.
     */
    public GeofencesBroadcastReceiver() {
    }

    static String getTag() {
        return TAG;
    }

    /**
     * The fields are rebuilt on every broadcast before any use, because saveDocument reads them
     * later from the asynchronous callback.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        mContext = context;
        mPreferencesHelper = new PreferencesHelper(mContext);
        mDataUser = Fin.getDataUser(mPreferencesHelper);
        networkConnectivity = new NetworkConnectivity(new AppExecutors(), mContext);
        db = FirebaseFirestore.getInstance();
        colRefGeofencesTracking = db.collection("geofencesTrackings");

        GeofencesNotificationHelper notificationHelper = new GeofencesNotificationHelper(context);
        // Get the Geofence Event from the Intent sent through
        GeofencingEvent geofencingEvent = GeofencingEvent.fromIntent(intent);

        // An errored event is only logged; no toast, notification or document is produced.
        if (geofencingEvent.hasError()) {
            Log.d(TAG, "onReceive: Error receiving geofence event...");
            return;
        }
        String ID = "0";
        List<Geofence> triggeringGeofences = geofencingEvent.getTriggeringGeofences();
        // When several geofences trigger together, ID ends up as the last one's request ID, so
        // only that geofence is named and recorded.
        for (Geofence geofence : triggeringGeofences) {
            Log.d(TAG, "onReceive: " + geofence.getRequestId());
            ID = geofence.getRequestId();
        }

        Location location = geofencingEvent.getTriggeringLocation();

        String message;
        String title = "";

        // Get the transition type.
        int geofenceTransition = geofencingEvent.getGeofenceTransition();
        String[] partsDtl = getRequestDetail(ID);

        // Each handled transition shows a toast, starts the asynchronous save with the transition
        // constant as status (1 enter, 2 exit, 4 dwell in the Geofence API), and sends a
        // notification. The toast and notification are issued at once, while the save completes
        // later. Any other transition value is ignored.
        switch (geofenceTransition) {
            case Geofence.GEOFENCE_TRANSITION_ENTER:
                message = this.mContext.getString(R.string.geofence_transition_enter, partsDtl[1]);
                // Show a toast, save the transition and send a notification.
                Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                checkNetworkConnectivity(ID, location, geofenceTransition);
                notificationHelper.sendHighPriorityNotification(message, title, GeofencesActivity.class);
                break;
            case Geofence.GEOFENCE_TRANSITION_EXIT:
                message = this.mContext.getString(R.string.geofence_transition_exit, partsDtl[1]);
                Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                checkNetworkConnectivity(ID, location, geofenceTransition);
                notificationHelper.sendHighPriorityNotification(message, title, GeofencesActivity.class);
                break;
            case Geofence.GEOFENCE_TRANSITION_DWELL:
                message = this.mContext.getString(R.string.geofence_transition_dwell, partsDtl[1]);
                Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                checkNetworkConnectivity(ID, location, geofenceTransition);
                notificationHelper.sendHighPriorityNotification(message, title, GeofencesActivity.class);
                break;
        }
    }
}
