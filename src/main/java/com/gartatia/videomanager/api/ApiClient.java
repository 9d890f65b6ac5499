/*
 * Wraps ApiRequest's observables so the network work runs on RxJava's io scheduler and the results
 * come on Android's main thread. The five public entry points come down to three ApiRequest calls:
 * getData, getDataWithParams and getRawData. Each of them passes through onMainThread, so every
 * screen gets the same threading without setting it itself.
 */
package com.gartatia.videomanager.api;

import com.gartatia.videomanager.data.api.ApiRequest;

import java.util.Map;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Static entry to ApiRequest for the screens. The request runs on the io scheduler and its result
 * arrives on the main thread, so subscribers may touch views.
 * fetch, get and request are for endpoints that answer with the {code, message, data} envelope:
 * data is parsed into clazz, and a code other than 200 ends the stream with ApiException.
 * submit and getRawData are for endpoints that answer with bare JSON.
 */
public class ApiClient {

    private static <T> Observable<T> onMainThread(Observable<T> observable) {
        // subscribeOn moves the subscription, and with it the request, off the caller's thread.
        // observeOn then hands each item, error and completion to the main thread. Both wrap the
        // same observable, so the order of these two calls does not change where the results
        // arrive.
        return observable
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /** Envelope endpoint, data parsed into clazz. */
    public static <T> Observable<T> fetch(String url, Class<T> clazz) {
        return onMainThread(ApiRequest.getInstance().getData(url, clazz));
    }

    /** Same as fetch. */
    public static <T> Observable<T> get(String url, Class<T> clazz) {
        return fetch(url, clazz);
    }

    /** Same as fetch. */
    public static <T> Observable<T> request(String url, Class<T> clazz) {
        return fetch(url, clazz);
    }

    /** Envelope endpoint; params are sent as query parameters. */
    public static <T> Observable<T> request(String url, Map<String, String> params, Class<T> clazz) {
        return onMainThread(ApiRequest.getInstance().getDataWithParams(url, params, clazz));
    }

    /** Bare JSON endpoint that performs an action, parsed into clazz. */
    public static <T> Observable<T> submit(String url, Class<T> clazz) {
        return getRawData(url, clazz);
    }

    /** Bare JSON endpoint, parsed into clazz. */
    public static <T> Observable<T> getRawData(String url, Class<T> clazz) {
        return onMainThread(ApiRequest.getInstance().getRawData(url, clazz));
    }
}
