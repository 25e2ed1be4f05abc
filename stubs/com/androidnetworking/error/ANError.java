// Stand-in for Fast Android Networking's error (com.androidnetworking.error.ANError): a failed request,
// with the HTTP response (null when the server was not reached), its status code and body.
package com.androidnetworking.error;

import okhttp3.Response;

public class ANError extends Exception {

    private final Response response;
    private final int errorCode;
    private final String errorBody;
    private final String errorDetail;

    public ANError(String errorDetail, Response response, String errorBody, Throwable cause) {
        super(errorDetail, cause);
        this.errorDetail = errorDetail;
        this.response = response;
        this.errorCode = response != null ? response.code() : 0;
        this.errorBody = errorBody;
    }

    public Response getResponse() {
        return response;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorBody() {
        return errorBody;
    }

    public String getErrorDetail() {
        return errorDetail;
    }
}
