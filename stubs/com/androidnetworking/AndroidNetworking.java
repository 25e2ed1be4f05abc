// Stand-in for Fast Android Networking (com.androidnetworking), which no registry here serves:
// only the entry points the app calls. Requests really go over HTTP through OkHttp (see ANRequest).
package com.androidnetworking;

import com.androidnetworking.common.ANRequest;

public class AndroidNetworking {

    public static ANRequest.Builder get(String url) {
        return new ANRequest.Builder("GET", url);
    }

    public static ANRequest.Builder post(String url) {
        return new ANRequest.Builder("POST", url);
    }

    public static ANRequest.Builder upload(String url) {
        return new ANRequest.Builder("UPLOAD", url);
    }

    /** Cancels the running requests with this tag; their listeners are not called. */
    public static void cancel(Object tag) {
        ANRequest.cancel(tag);
    }
}
