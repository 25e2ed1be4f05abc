// Stand-in for Google Play services' client (com.google.android.gms.common.api.GoogleApiClient), which needs the
// Play services app: connect() succeeds at once (onConnected is called on the main thread), so the app's own
// onConnected code runs; locations then come from Android's LocationManager (see FusedLocationProviderApi).
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.List;

public class GoogleApiClient {

    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    private final Context context;
    private final List<ConnectionCallbacks> callbacks;
    private boolean connected;
    private int connections;

    private GoogleApiClient(Builder builder) {
        this.context = builder.context;
        this.callbacks = builder.callbacks;
    }

    public Context getContext() {
        return context;
    }

    public void connect() {
        if (connected) return;
        connected = true;
        final int connection = ++connections;
        new Handler(Looper.getMainLooper()).post(() -> {
            // a disconnect (or a newer connect) in between drops this connection's callbacks
            for (ConnectionCallbacks c : new ArrayList<>(callbacks)) if (connected && connections == connection) c.onConnected(null);
        });
    }

    /** For a background thread (a worker): connected at once; the callbacks are not called. */
    public ConnectionResult blockingConnect() {
        connected = true;
        return new ConnectionResult(ConnectionResult.SUCCESS);
    }

    public void disconnect() {
        connected = false;
        com.google.android.gms.location.LocationServices.FusedLocationApi.disconnected(this);
    }

    public boolean isConnected() {
        return connected;
    }

    public static class Builder {
        private final Context context;
        private final List<ConnectionCallbacks> callbacks = new ArrayList<>();

        public Builder(Context context) {
            this.context = context;
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks listener) {
            callbacks.add(listener);
            return this;
        }

        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
            return this;
        }

        public Builder addApi(Api api) {
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient(this);
        }
    }
}
