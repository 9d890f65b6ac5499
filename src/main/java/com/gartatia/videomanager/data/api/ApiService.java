/*
 * Retrofit interface of three GET calls, each taking its full URL per call through @Url. Two
 * expect the code/message/data envelope with data left as raw JSON, and one returns the whole body
 * as raw JSON.
 */
package com.gartatia.videomanager.data.api;

import com.google.gson.JsonElement;
import com.gartatia.videomanager.data.entity.ApiResultEntity;

import java.util.Map;

import retrofit2.http.GET;
import retrofit2.http.QueryMap;
import retrofit2.http.Url;

import rx.Observable;

public interface ApiService {

    @GET
    Observable<ApiResultEntity<JsonElement>> fetchData(@Url String url);
    @GET
    Observable<ApiResultEntity<JsonElement>> fetchDataWithParams(@Url String url, @QueryMap Map<String,String> map);

    /**
     * 获取json数据
     */
    @GET
    Observable<JsonElement> fetchRawData(@Url String url);
}
