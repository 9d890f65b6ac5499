// Stand-in for the Sina Weibo SDK (com.sina.weibo.sdk.openapi.StatusesAPI): posting a status (text, or text
// with a picture URL). No Weibo server is called: the post is checked (valid token, text of 1..140
// characters) and answered on the main thread to the RequestListener, with the new status as JSON or a
// WeiboException.
package com.sina.weibo.sdk.openapi;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;

import org.json.JSONException;
import org.json.JSONObject;

public class StatusesAPI {
    private final String appKey;
    private final Oauth2AccessToken accessToken;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public StatusesAPI(Context context, String appKey, Oauth2AccessToken accessToken) {
        this.appKey = appKey;
        this.accessToken = accessToken;
    }

    public void update(String content, String lat, String lon, RequestListener listener) {
        post(content, null, listener);
    }

    public void uploadUrlText(String content, String imageUrl, String pic_id, String lat, String lon,
            RequestListener listener) {
        post(content, imageUrl, listener);
    }

    private void post(final String content, final String imageUrl, final RequestListener listener) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (accessToken == null || !accessToken.isSessionValid()) {
                    listener.onWeiboException(new WeiboException("invalid access token"));
                } else if (TextUtils.isEmpty(content) || content.length() > 140) {
                    listener.onWeiboException(new WeiboException("text must be 1 to 140 characters"));
                } else {
                    try {
                        JSONObject status = new JSONObject();
                        status.put("id", System.currentTimeMillis());
                        status.put("text", content);
                        status.put("uid", accessToken.getUid());
                        if (!TextUtils.isEmpty(imageUrl)) {
                            status.put("original_pic", imageUrl);
                        }
                        listener.onComplete(status.toString());
                    } catch (JSONException e) {
                        listener.onWeiboException(new WeiboException(e.getMessage()));
                    }
                }
            }
        });
    }
}
