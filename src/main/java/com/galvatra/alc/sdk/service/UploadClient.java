/*
 * Sends each UploadRecordEntity as a JSON POST through one shared OkHttp client with short
 * timeouts. upload stamps the record's time, serializes it with Gson, builds the URL with the
 * session id as a query parameter and enqueues the call. Results are only logged and are never
 * reported back to the caller.
 */
package com.galvatra.alc.sdk.service;

import android.util.Log;

import com.galvatra.alc.sdk.entity.UploadRecordEntity;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class UploadClient {

    public static final MediaType JSON_MEDIA_TYPE
            = MediaType.parse("application/json; charset=utf-8");
    private static final String TAG = UploadClient.class.getSimpleName();
    private OkHttpClient httpClient;

    public UploadClient() {
        // Connect 3 s, write 5 s, read 2 s; a server slower than these limits fails the call into
        // onFailure.
        OkHttpClient.Builder builder = new OkHttpClient().newBuilder();
        builder.connectTimeout(3L, TimeUnit.SECONDS);
        builder.writeTimeout(5L, TimeUnit.SECONDS);
        builder.readTimeout(2L, TimeUnit.SECONDS);
        this.httpClient = builder.build();
    }

    public static UploadClient getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public void upload(UploadRecordEntity request) {
        // Set before serialization so the JSON body carries the send time.
        request.timestamp = System.currentTimeMillis();
        Log.d(TAG, "upload" + request.toString());

        RequestBody requestBody = RequestBody.create(JSON_MEDIA_TYPE, request.toString());
        HttpUrl url = HttpUrl.parse(com.gartatia.videomanager.AppConfig.serverUrl("https://collector.example/data/"))
                .newBuilder().addPathSegment("v1")
                .addQueryParameter("appKey", "APP_KEY_PLACEHOLDER")
                .addQueryParameter("sid", request.session.sid).build();

        Request req = new Request.Builder()
                .url(url.toString())
                .post(requestBody)
                .build();

        // enqueue runs the call on OkHttp's dispatcher thread, so upload returns at once.
        httpClient.newCall(req).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.d(TAG, "onFailure");
            }

            @Override
            public void onResponse(Call call, Response response) {
                Log.d(TAG, "onResponse" + response.toString());
                // Closing releases the connection; the response body is never read.
                response.close();
            }
        });
    }

    private static class InstanceHolder {
        static final UploadClient INSTANCE = new UploadClient();
    }
}
