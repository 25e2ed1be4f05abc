package com.zalmedor.io.util;

import android.content.Context;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Checks that the HR server really answers (not only that a network is up): the ping runs on the
 * network executor and the result is delivered on the main thread.
 */
public class NetworkConnectivity {

    public interface ConnectivityCallback {
        void onDetected(boolean isConnected);
    }

    private static final int TIMEOUT_SECONDS = 2;

    private final AppExecutors mAppExecutors;
    private final Context mContext;

    public NetworkConnectivity(AppExecutors appExecutors, Context context) {
        mAppExecutors = appExecutors;
        mContext = context;
    }

    /** Pings the HR API. */
    public void checkInternetConnection(ConnectivityCallback callback) {
        checkInternetConnectionCustom(Fin.ENDPOINT_API + "ping", callback);
    }

    /** Pings url: connected when it answers with a success status. */
    public void checkInternetConnectionCustom(final String url, final ConnectivityCallback callback) {
        if (!Tools.isConnect(mContext)) {
            callback.onDetected(false);
            return;
        }
        mAppExecutors.networkIO().execute(() -> {
            boolean connected = false;
            try {
                OkHttpClient client = UnsafeOkHttpClient.getUnsafeOkHttpClientCustom(TIMEOUT_SECONDS, TIMEOUT_SECONDS, TIMEOUT_SECONDS);
                Request request = new Request.Builder().url(url)
                        .post(RequestBody.create(MediaType.parse("text/plain"), "")).build();
                try (Response response = client.newCall(request).execute()) {
                    connected = response.isSuccessful();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            final boolean result = connected;
            mAppExecutors.mainThread().execute(() -> callback.onDetected(result));
        });
    }
}
