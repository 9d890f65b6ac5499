/*
 * OkHttp interceptor that adds a token query parameter to every request made through the shared
 * client, and also a mobileInfo parameter once a context has been attached. The URL is rebuilt
 * with setQueryParameter, which replaces any existing parameter of the same name. The method and
 * body are carried over unchanged. Until attachContext is called, appContext stays null and
 * mobileInfo is not added.
 */
package com.gartatia.videomanager.data.api;

import android.content.Context;
import android.util.Log;

import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

import com.galvatra.alc.sdk.service.DeviceInfo;
import com.jalmelio.mxauth.AuthManager;

public class HeaderInterceptor implements Interceptor {

    /**
     * Stores the application context rather than the caller's, so an Activity passed to
     * attachContext is not kept alive by this singleton.
     */
    private Context appContext;

    /**
     * Holder idiom: the JVM initialises the instance once, on the first getInstance call, without
     * explicit locking.
     */
    private static class SingletonHolder {
        static final HeaderInterceptor instance = new HeaderInterceptor();
    }

    public static HeaderInterceptor getInstance() {
        return SingletonHolder.instance;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        Request newRequest;
        HttpUrl.Builder builder =
                request.url().newBuilder().setQueryParameter("token", AuthManager.getToken());
        Log.i("pww", "intercept(Interceptor=========22========" );
        if(appContext!=null) {
            builder.setQueryParameter("mobileInfo", DeviceInfo.getInstance(appContext).toJson());
        }
        Log.i("pww", "intercept(Interceptor=========33========" +DeviceInfo.getInstance(appContext).toJson());

        Log.i("xx", "=111========newRequest=============ttttttttt========url===="+
                DeviceInfo.getInstance(appContext).toJson());

        newRequest = request.newBuilder()
                .method(request.method(), request.body())
                .url(builder.build())
                .build();
        Log.i("xx", "==222=======newRequest=====================url===="+
                newRequest.url().encodedPath());
        return chain.proceed(newRequest);
    }

    public void attachContext(Context context) {
        this.appContext = context.getApplicationContext();
    }
}
