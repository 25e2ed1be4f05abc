package com.zalmedor.io.ui.modules.worker;

import android.content.Context;
import android.location.Location;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.zalmedor.io.data.local.PreferencesHelper;
import com.zalmedor.io.data.model.DataUser;
import com.zalmedor.io.data.model.GPSTracking;
import com.zalmedor.io.ui.modules.geofences.GeofencesBroadcastReceiver;
import com.zalmedor.io.util.Fin;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.google.firebase.Timestamp;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.GeoPoint;

import java.util.Date;

/**
 * WorkManager worker that stores where the signed-in employee is: the device's last known location and its
 * address, as a GPSTracking document in "gpsTrackings", which the supervisor's GPS tracking screen lists.
 */
public class GPSTrackingWorker extends Worker {

    private static final String TAG = "GPSTrackingWorker";

    private Context mContext;
    private DataUser mDataUser;

    public GPSTrackingWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
        this.mContext = context;
        mDataUser = Fin.getDataUser(new PreferencesHelper(getApplicationContext()));
    }

    /** Without a location fix nothing is stored; the next run tries again. */
    @NonNull
    @Override
    public Result doWork() {
        GoogleApiClient googleApiClient = new GoogleApiClient.Builder(mContext).addApi(LocationServices.API).build();
        googleApiClient.blockingConnect();
        Location location = LocationServices.FusedLocationApi.getLastLocation(googleApiClient);
        googleApiClient.disconnect();
        Log.d(TAG, "location => " + location);
        if (location == null) return Result.success();

        String address = GeofencesBroadcastReceiver.getCompleteAddressString(mContext, location.getLatitude(), location.getLongitude());
        GPSTracking gpsTracking = new GPSTracking(
                new Timestamp(new Date()),
                mDataUser.getDataCompany().getCompanyId(),
                mDataUser.getDataEmp().getEmpPin(),
                new GeoPoint(location.getLatitude(), location.getLongitude()),
                address,
                1,
                ""
        );
        FirebaseFirestore.getInstance().collection("gpsTrackings").document().set(gpsTracking);
        return Result.success();
    }
}
