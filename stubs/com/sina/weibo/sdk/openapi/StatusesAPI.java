// Stand-in for the Sina Weibo SDK (com.sina.weibo.sdk.openapi.StatusesAPI): posting a status (text, or text
// with a picture URL). No Weibo server is called: the post is checked for a valid token and answered on the
// main thread to the RequestListener, with the posted text as JSON or a WeiboException.
package com.sina.weibo.sdk.openapi;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;

import org.json.JSONObject;

import java.util.Collections;

public class StatusesAPI {
    private final Oauth2AccessToken accessToken;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public StatusesAPI(Context context, String appKey, Oauth2AccessToken accessToken) {
        this.accessToken = accessToken;
    }

    public void update(String content, String lat, String lon, RequestListener listener) {
        post(content, listener);
    }

    /**
     * imageUrl, pic_id, lat and lon are dropped and only content is echoed; the SDK's
     * uploadUrlText sends them to Weibo with the post.
     */
    public void uploadUrlText(String content, String imageUrl, String pic_id, String lat, String lon,
            RequestListener listener) {
        post(content, listener);
    }

    private void post(final String content, final RequestListener listener) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (accessToken == null || !accessToken.isSessionValid()) {
                    listener.onWeiboException(new WeiboException("invalid access token"));
                } else {
                    listener.onComplete(new JSONObject(Collections.singletonMap("text", content)).toString());
                }
            }
        });
    }
}
