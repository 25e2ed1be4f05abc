// Stand-in for Fast Android Networking's request and its builders (com.androidnetworking.common.ANRequest):
// the request really goes over HTTP through OkHttp on a background thread, and the listener is called on the
// main thread with the parsed answer, or with an ANError for a failure or an HTTP status of 400 or more.
package com.androidnetworking.common;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.BitmapRequestListener;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.androidnetworking.interfaces.OkHttpResponseListener;
import com.androidnetworking.interfaces.UploadProgressListener;

import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;

public class ANRequest {

    private static OkHttpClient defaultClient;
    private static final List<Call> running = new CopyOnWriteArrayList<>();

    private final Builder builder;
    private UploadProgressListener uploadProgressListener;

    private ANRequest(Builder builder) {
        this.builder = builder;
    }

    public ANRequest setUploadProgressListener(UploadProgressListener listener) {
        this.uploadProgressListener = listener;
        return this;
    }

    public void getAsJSONObject(JSONObjectRequestListener listener) {
        send((response, bytes) -> new JSONObject(new String(bytes, StandardCharsets.UTF_8)),
                listener::onResponse, listener::onError);
    }

    public void getAsOkHttpResponse(OkHttpResponseListener listener) {
        send((response, bytes) -> response, listener::onResponse, listener::onError);
    }

    public void getAsBitmap(BitmapRequestListener listener) {
        send((response, bytes) -> decodeBitmap(bytes), listener::onResponse, listener::onError);
    }

    private interface Parser<T> {
        T parse(Response response, byte[] bytes) throws Exception;
    }

    private <T> void send(Parser<T> parser, Consumer<T> onResponse, Consumer<ANError> onError) {
        Thread thread = new Thread(() -> {
            Object result;
            Call call = client().newCall(request());
            running.add(call);
            try (Response raw = call.execute()) {
                ResponseBody rawBody = raw.body();
                byte[] bytes = rawBody != null ? rawBody.bytes() : new byte[0];
                Response response = raw.newBuilder()
                        .body(ResponseBody.create(rawBody != null ? rawBody.contentType() : null, bytes)).build();
                String text = new String(bytes, StandardCharsets.UTF_8);
                if (response.code() >= 400) {
                    result = new ANError("responseFromServerError", response, text, null);
                } else {
                    try {
                        result = parser.parse(response, bytes);
                    } catch (Exception e) {
                        result = new ANError("parseError", response, text, e);
                    }
                }
            } catch (Exception e) {
                result = new ANError("connectionError", null, null, e);
            }
            running.remove(call);
            Object answer = result;
            new Handler(Looper.getMainLooper()).post(() -> {
                if (call.isCanceled()) return;
                if (answer instanceof ANError) {
                    onError.accept((ANError) answer);
                } else {
                    @SuppressWarnings("unchecked") T value = (T) answer;
                    onResponse.accept(value);
                }
            });
        }, "ANRequest " + builder.tag);
        thread.setDaemon(true);
        thread.start();
    }

    public static void cancel(Object tag) {
        for (Call call : running) if (tag.equals(call.request().tag())) call.cancel();
    }

    private OkHttpClient client() {
        if (builder.okHttpClient != null) return builder.okHttpClient;
        synchronized (ANRequest.class) {
            if (defaultClient == null) defaultClient = new OkHttpClient();
            return defaultClient;
        }
    }

    private Request request() {
        RequestBody body = null;
        if (builder.multipart != null) {
            body = builder.multipart.build();
            if (uploadProgressListener != null) body = countingBody(body, uploadProgressListener);
        } else if (builder.stringBody != null) {
            body = RequestBody.create(MediaType.parse("text/x-markdown; charset=utf-8"), builder.stringBody);
        } else if (!builder.method.equals("GET")) {
            body = RequestBody.create(null, new byte[0]);
        }
        return new Request.Builder().url(builder.url).method(builder.method, body).tag(builder.tag).build();
    }

    private static RequestBody countingBody(RequestBody body, UploadProgressListener listener) {
        return new RequestBody() {
            @Override
            public MediaType contentType() {
                return body.contentType();
            }

            @Override
            public long contentLength() throws IOException {
                return body.contentLength();
            }

            @Override
            public void writeTo(BufferedSink sink) throws IOException {
                long total = contentLength();
                BufferedSink counting = Okio.buffer(new ForwardingSink(sink) {
                    long uploaded;

                    @Override
                    public void write(Buffer source, long byteCount) throws IOException {
                        super.write(source, byteCount);
                        uploaded += byteCount;
                        long done = uploaded;
                        new Handler(Looper.getMainLooper()).post(() -> listener.onProgress(done, total));
                    }
                });
                body.writeTo(counting);
                counting.flush();
            }
        };
    }

    private Bitmap decodeBitmap(byte[] bytes) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = builder.bitmapConfig;
        Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
        if (bitmap == null) throw new IOException("not an image");
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        float scale = Math.min(builder.bitmapMaxWidth > 0 ? (float) builder.bitmapMaxWidth / w : 1f,
                builder.bitmapMaxHeight > 0 ? (float) builder.bitmapMaxHeight / h : 1f);
        if (scale < 1f) {
            bitmap = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(w * scale)),
                    Math.max(1, Math.round(h * scale)), true);
        }
        return bitmap;
    }

    /** The get, post and upload builders in one: each call the app chains on them. */
    public static class Builder {
        private final String method;
        private final String url;
        private String stringBody;
        private MultipartBody.Builder multipart;
        private OkHttpClient okHttpClient;
        private Object tag;
        private int bitmapMaxWidth;
        private int bitmapMaxHeight;
        private Bitmap.Config bitmapConfig = Bitmap.Config.ARGB_8888;

        public Builder(String method, String url) {
            this.method = method.equals("GET") ? "GET" : "POST";
            this.url = url;
            if (method.equals("UPLOAD")) multipart = new MultipartBody.Builder().setType(MultipartBody.FORM);
        }

        public Builder addStringBody(String body) {
            this.stringBody = body;
            return this;
        }

        public Builder addMultipartFile(String key, File file) {
            if (file != null) {
                String type = URLConnection.guessContentTypeFromName(file.getName());
                multipart.addFormDataPart(key, file.getName(),
                        RequestBody.create(MediaType.parse(type != null ? type : "application/octet-stream"), file));
            }
            return this;
        }

        public Builder addMultipartParameter(String key, String value) {
            multipart.addFormDataPart(key, value);
            return this;
        }

        public Builder setOkHttpClient(OkHttpClient okHttpClient) {
            this.okHttpClient = okHttpClient;
            return this;
        }

        public Builder setTag(Object tag) {
            this.tag = tag;
            return this;
        }

        public Builder setPriority(Priority priority) {
            return this;
        }

        public Builder setBitmapMaxHeight(int maxHeight) {
            this.bitmapMaxHeight = maxHeight;
            return this;
        }

        public Builder setBitmapMaxWidth(int maxWidth) {
            this.bitmapMaxWidth = maxWidth;
            return this;
        }

        public Builder setBitmapConfig(Bitmap.Config config) {
            this.bitmapConfig = config;
            return this;
        }

        public ANRequest build() {
            return new ANRequest(this);
        }
    }
}
