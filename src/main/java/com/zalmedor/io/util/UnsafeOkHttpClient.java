package com.zalmedor.io.util;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

/**
 * OkHttp clients for the app's servers, with the platform's certificate and host name checks.
 */
public class UnsafeOkHttpClient {

    public static OkHttpClient getUnsafeOkHttpClient() {
        return builder().build();
    }

    /** Timeouts in seconds. */
    public static OkHttpClient getUnsafeOkHttpClientCustom(int connectTimeout, int readTimeout, int writeTimeout) {
        return builder()
                .connectTimeout(connectTimeout, TimeUnit.SECONDS)
                .readTimeout(readTimeout, TimeUnit.SECONDS)
                .writeTimeout(writeTimeout, TimeUnit.SECONDS)
                .build();
    }

    private static OkHttpClient.Builder builder() {
        return new OkHttpClient.Builder();
    }
}
