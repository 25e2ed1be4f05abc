// Stand-in for Fast Android Networking's OkHttp response listener (com.androidnetworking.interfaces), called on the main thread.
package com.androidnetworking.interfaces;

import com.androidnetworking.error.ANError;

import okhttp3.Response;

public interface OkHttpResponseListener {
    void onResponse(Response response);

    void onError(ANError anError);
}
