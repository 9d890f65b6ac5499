/*
 * Builds one shared Retrofit client and turns API responses into typed Observables. The private
 * constructor wires OkHttp with HeaderInterceptor and a 3-second connect timeout, Gson conversion
 * and RxJava call adaptation against AppConfig's base URL. getInstance and getApiService lazily
 * create the instance and the ApiService proxy under the class lock. getData and getDataWithParams
 * unwrap the ApiResultEntity envelope with ResultUnwrapper, failing with ApiException on a non-200
 * code, then let Gson map the data element to the requested class; getRawData skips the envelope.
 * applySchedulers also unwraps but moves work to the io scheduler and delivers on the Android main
 * thread, whereas the three fetch methods set no schedulers.
 */
package com.gartatia.videomanager.data.api;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.gartatia.videomanager.AppConfig;
import com.gartatia.videomanager.data.entity.ApiResultEntity;

import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;

import rx.Observable;
import rx.functions.Func1;

public class ApiRequest {

    private static final String TAG = ApiRequest.class.getName();
    private static ApiRequest instance;
    /**
     * Cached Retrofit proxy, created once by getApiService from the singleton's Retrofit instance.
     */
    private static ApiService apiService;
    private Retrofit retrofit;

    private ApiRequest() {
        OkHttpClient.Builder builder = new OkHttpClient()
                .newBuilder()
                .addInterceptor(HeaderInterceptor.getInstance());

        // Only the connect timeout is set here; read and write timeouts keep OkHttp's defaults.
        builder.connectTimeout(3, TimeUnit.SECONDS);

        // The base URL is fixed here, but every ApiService method takes an @Url argument: an
        // absolute URL passed in replaces it, and a relative one resolves against it.
        retrofit = new Retrofit.Builder()
                .client(builder.build())
                .addConverterFactory(retrofit2.converter.gson.GsonConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .baseUrl(AppConfig.getBaseUrl())
                .build();



    }

    /**
     * 获取单例请求对象
     *
     * @return 单例请求对象
     */
    public static ApiRequest getInstance() {
        // The outer check skips the lock once the instance exists; the inner check stops a thread
        // that was waiting on the lock from building a second instance.
        if (instance == null) {
            synchronized (ApiRequest.class) {
                if (instance == null) {
                    instance = new ApiRequest();
                }
            }

            Log.i("pww", "22========ApiRequest===========" );
        }

        return instance;
    }

    /**
     * 基于ApiResult<T>封装数据的请求处理
     *
     * @param observable 需要处理的请求
     * @param <T>        需要返回的实体类型
     * @return 返回前已经被处理的T对象Observable
     */
    public static <T> Observable<T> applySchedulers(Observable<ApiResultEntity<T>> observable) {
        // Order matters: map runs on the io thread chosen by subscribeOn, so an ApiException from
        // a non-200 code reaches the subscriber's onError on the main thread.
        return observable
                .map(new ResultUnwrapper<T>())
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread());
    }

    /**
     * 获取访问api的方法的包装类对象
     *
     * @return 单例包装类对象
     */
    public static ApiService getApiService() {
        if (apiService == null) {
            synchronized (ApiRequest.class) {
                if (apiService == null) {
                    // getInstance ensures the Retrofit client exists before the proxy is
                    // generated; it takes the same ApiRequest.class lock, and because Java
                    // monitors are reentrant the nested call does not deadlock.
                    apiService = getInstance().create(ApiService.class);
                }
            }
        }
        return apiService;
    }

    public <T> T create(Class<T> apiService) {
        return retrofit.create(apiService);
    }

    public <T> Observable<T> getData(String url, final Class<T> clazz) {
        // No subscribeOn or observeOn is applied, so the request runs on whichever thread
        // subscribes unless the caller adds schedulers.
        return getApiService().fetchData(url)
                .map(new ResultUnwrapper<JsonElement>())
                .map(new Func1<JsonElement, T>() {
                    @Override
                    public T call(JsonElement jsonElement) {
                        Log.i("pww", "call: ---------is called------------"+jsonElement.toString());
                        // A new Gson is built per item and maps only the envelope's data element.
                        // For example, a body {"code":200,"data":{...}} yields the inner object
                        // converted to clazz.
                        return new Gson().fromJson(jsonElement, clazz);
                    }
                });
    }

    public <T> Observable<T> getDataWithParams(String url, Map<String,String> params, final Class<T> clazz) {
        Log.i("pww", "===getMxApiData===============" + url);
        // The map entries are sent as query parameters by @QueryMap, in addition to the token and
        // mobileInfo that HeaderInterceptor adds.
        return getApiService().fetchDataWithParams(url, params)
                .map(new ResultUnwrapper<JsonElement>())
                .map(new Func1<JsonElement, T>() {
                    @Override
                    public T call(JsonElement jsonElement) {
                        Log.i("pww", "===getMxApiData======JsonElement========="+jsonElement.toString());
                        return new Gson().fromJson(jsonElement, clazz);
                    }
                });
    }


    public <T> Observable<T> getRawData(String url, final Class<T> clazz) {
        // The whole response body is mapped to clazz, so there is no code check and no
        // ApiException; only transport or parsing errors reach onError.
        return getApiService().fetchRawData(url)
                .map(new Func1<JsonElement, T>() {
                    @Override
                    public T call(JsonElement jsonElement) {
                        return new Gson().fromJson(jsonElement, clazz);
                    }
                });
    }
}
