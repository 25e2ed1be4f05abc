// Stand-in for FCM's service (com.google.firebase.messaging.FirebaseMessagingService): no push service here, so
// the host delivers a push by calling onMessageReceived (and a new token by calling onNewToken).
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public abstract class FirebaseMessagingService extends Service {

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    public void onNewToken(String token) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
