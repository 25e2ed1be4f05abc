package com.zalmedor.io.util;

import android.content.Context;
import android.net.Uri;

import com.squareup.picasso.Downloader;
import com.squareup.picasso.Picasso;

import java.io.IOException;

import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * One Picasso (2.5.x) whose downloads go through UnsafeOkHttpClient's client.
 */
public class PicassoTrustAll {

    private static Picasso mInstance = null;

    private PicassoTrustAll(Context context) {
        final OkHttpClient client = UnsafeOkHttpClient.getUnsafeOkHttpClient();
        mInstance = new Picasso.Builder(context)
                .downloader(new Downloader() {
                    @Override
                    public Downloader.Response load(Uri uri, int networkPolicy) throws IOException {
                        okhttp3.Response response = client.newCall(new Request.Builder().url(uri.toString()).build()).execute();
                        if (!response.isSuccessful()) {
                            response.close();
                            throw new IOException(response.code() + " " + response.message());
                        }
                        return new Downloader.Response(response.body().byteStream(),
                                response.cacheResponse() != null, response.body().contentLength());
                    }

                    @Override
                    public void shutdown() {
                        client.dispatcher().executorService().shutdown();
                    }
                })
                .listener((picasso, uri, exception) -> exception.printStackTrace())
                .build();
    }

    public static synchronized Picasso getInstance(Context context) {
        if (mInstance == null) {
            new PicassoTrustAll(context.getApplicationContext());
        }
        return mInstance;
    }
}
