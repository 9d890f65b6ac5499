/*
 * Declares the single multipart POST that uploads a video. The user, description, token and device
 * fields travel as named parts alongside one unnamed file part, and the raw JSON reply comes back
 * as an RxJava Observable.
 */
package com.galvatra.alc.sdk.network;

import com.google.gson.JsonElement;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;

import rx.Observable;

public interface UploadService {
    @Multipart
    @POST("json.php?do=Video.Upload")
    Observable<JsonElement> upload(@Part("userId") RequestBody userId, @Part("userName") RequestBody userName, @Part("desc") RequestBody desc, @Part("token") RequestBody token,@Part("imei") RequestBody imei, @Part MultipartBody.Part body);
}
