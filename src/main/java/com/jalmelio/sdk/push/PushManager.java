/*
 * Sends acknowledgements of received push messages to the backend through one shared OkHttp
 * client, asynchronously and without retries; callers get no result back.
 */
package com.jalmelio.sdk.push;

import android.content.Context;
import android.util.Log;

import com.gartatia.videomanager.AppConfig;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Talks back to the push backend.
 */
public class PushManager {

    private static final String TAG = "PushManager";

    /**
     * One client for all calls, so connections and threads are shared.
     */
    private static final OkHttpClient client = new OkHttpClient();

    /** Acknowledgement endpoint; it answers bare JSON {code, message}. */
    private static String ackUrl() {
        return AppConfig.getBaseUrl() + "json.php?do=Push.Ack";
    }

    /**
     * Reports to the backend that the message with this id was received and handled, so it is not
     * delivered again. Runs in the background; the answer is only logged.
     */
    public static void acknowledge(Context context, String id) {
        // The id is percent-encoded and appended after the existing do parameter; a base URL that
        // does not parse makes HttpUrl.get throw before any request is made.
        HttpUrl url = HttpUrl.get(ackUrl()).newBuilder()
                .addQueryParameter("id", id)
                .build();
        client.newCall(new Request.Builder().url(url).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.w(TAG, "acknowledge failed: " + e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Runs on an OkHttp background thread; string() reads the whole body, and close
                // releases the connection for reuse.
                Log.d(TAG, "acknowledge: " + response.code() + " " + response.body().string());
                response.close();
            }
        });
    }
}
