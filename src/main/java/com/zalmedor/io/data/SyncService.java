package com.zalmedor.io.data;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.zalmedor.io.ZalmedorApplication;

import javax.inject.Inject;

/**
 * Background sync of the Ribot data. RibotsService declares no endpoint yet, so there is nothing
 * to fetch: each start stops the service again.
 */
public class SyncService extends Service {

    @Inject
    DataManager mDataManager;

    @Override
    public void onCreate() {
        super.onCreate();
        ZalmedorApplication.get(this).getComponent().inject(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
