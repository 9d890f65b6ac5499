/*
 * Holds one lazily created Retrofit service for the upload API and runs ApiTransformer requests
 * through it. The constructor builds an OkHttp client with a 30-second connect timeout, Gson
 * conversion and RxJava call adapting. It reads AppConfig's base URL once, when the client is
 * built. execute asks the transformer for its observable and retries transient failures through
 * RetryPolicy. The network work runs on the io scheduler and results are delivered on the Android
 * main thread. Each result passes through the transformer's own call and then reaches a
 * ResponseSubscriber that also receives the loading-dialog flags.
 */
package com.galvatra.alc.sdk.network;

import android.util.Log;

import com.galvatra.alc.sdk.request.ApiTransformer;
import com.galvatra.alc.sdk.retry.RetryPolicy;
import com.galvatra.alc.sdk.net.subscriber.ResponseSubscriber;
import com.gartatia.videomanager.AppConfig;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class NetworkClient {

    /**
     * volatile so that the double-checked locking in getInstance hands other threads a fully
     * constructed client.
     */
    private static volatile NetworkClient instance;
    private UploadService service;

    private NetworkClient() {
        OkHttpClient.Builder httpClientBuilder = new OkHttpClient.Builder();
        // Only the connect timeout is set, so read and write timeouts keep OkHttp's defaults.
        httpClientBuilder.connectTimeout(30, TimeUnit.SECONDS);
        Retrofit retrofit = new Retrofit.Builder()
                .client(httpClientBuilder.build())
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .baseUrl(AppConfig.getBaseUrl())
                .build();
        Log.v("asmith","上传的跟目录"+AppConfig.getBaseUrl());
        service = retrofit.create(UploadService.class);
    }

    public static NetworkClient getInstance() {
        if (instance == null) {
            synchronized (NetworkClient.class) {
                // The second check inside the lock stops two threads that both saw null from each
                // building a client.
                if (instance == null) {
                    instance = new NetworkClient();
                }
            }
        }
        return instance;
    }

    public void execute(ApiTransformer transformer) {
        ResponseSubscriber responseSubscriber = new ResponseSubscriber(transformer.getCallback(), transformer.getActivity(), transformer.getShowLoading(), transformer
                .getCancelLoading());
        // createObservable runs once here, and retryWhen resubscribes to that same observable.
        // Each retry therefore reuses the request parts built on this call. map comes after
        // observeOn, so the transformer's call runs on the main thread.
        transformer.createObservable(service)
                .retryWhen(new RetryPolicy())
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map(transformer)
                .subscribe(responseSubscriber);
    }
}
