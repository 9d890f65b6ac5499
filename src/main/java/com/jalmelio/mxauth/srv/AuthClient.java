/*
 * Builds one Retrofit client lazily and exposes the account HTTP endpoints as an interface whose
 * methods return RxJava Observables. The first call to getApi initializes ApiHolder, which forces
 * InstanceHolder to construct AuthClient. OkHttp and Retrofit are therefore set up only on first
 * use, and JVM class initialization makes that happen once across threads. Each endpoint issues
 * its request when subscribed, and Gson parses the JSON reply into ApiResultEntity.
 */
package com.jalmelio.mxauth.srv;

import android.util.Log;

import com.jalmelio.mxauth.ApiConfig;
import com.gartatia.videomanager.data.entity.ApiResultEntity;
import com.jalmelio.mxauth.entity.UserAuthInfo;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.RequestBody;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Query;

import rx.Observable;

public class AuthClient {

    private Retrofit retrofit;

    private AuthClient() {
        OkHttpClient.Builder httpBuilder = new OkHttpClient().newBuilder();
        // Only the connect timeout is shortened to three seconds; read and write timeouts keep
        // OkHttp's defaults.
        httpBuilder.connectTimeout(3L, TimeUnit.SECONDS);

        // The base URL is read once here, so a later change in what ApiConfig.getBaseUrl returns
        // never reaches the existing client.
        retrofit = new Retrofit.Builder()
                .client(httpBuilder.build())
                .addConverterFactory(retrofit2.converter.gson.GsonConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .baseUrl(ApiConfig.getBaseUrl())
                .build();
        Log.v("devlog","baseUrl ="+ApiConfig.getBaseUrl());
    }

    public static AuthApi getApi() {
        return ApiHolder.API;
    }

    private static class InstanceHolder {
        static final AuthClient INSTANCE = new AuthClient();
    }

    private static class ApiHolder{
        /**
         * Reads InstanceHolder, so the Retrofit proxy is always created from the single shared
         * AuthClient.
         */
        static final AuthApi API = InstanceHolder.INSTANCE.retrofit.create(AuthApi.class);
    }

    public interface AuthApi {

        @FormUrlEncoded
        @POST("json.php?do=Login.Qq")
        public Observable<ApiResultEntity<UserAuthInfo>> qqLogin(
                @Field("openId") String openId,
                @Field("accessToken") String accessToken);

        /**
         * The Weibo uid is sent under the same openId form field that the QQ login uses.
         */
        @FormUrlEncoded
        @POST("json.php?do=Login.Weibo")
        public Observable<ApiResultEntity<UserAuthInfo>> weiboLogin(
                @Field("openId") String weiboUid,
                @Field("accessToken") String accessToken);

        /**
         * The token travels in the query string, and the request carries no form fields.
         */
        @POST("json.php?do=User.Profile")
        public Observable<ApiResultEntity<UserAuthInfo>> getProfile(
                @Query("token") String token);

        /**
         * The token goes in the query string while gender, nickname and slogan form the
         * url-encoded body.
         */
        @FormUrlEncoded
        @POST("json.php?do=User.Set.Profile")
        public Observable<ApiResultEntity<Boolean>> updateProfile(
                @Query("token") String token,
                @Field("gender") String gender,
                @Field("nickname") String nickName,
                @Field("slogan") String slogan);
        /**
         * The part name carries a filename into the Content-Disposition header, so the server sees
         * the body as a file upload named image.jpg.
         */
        @Multipart
        @POST("json.php?do=User.Set.Avatar")
        public Observable<ApiResultEntity> uploadAvatar(
                @Query("token") String token,
                @Part("avatar\"; filename=\"image.jpg") RequestBody avatar);

        @Multipart
        @POST("accounts.php?do=Profile.Thumb&mobileInfo=2")
        public Observable<ApiResultEntity> uploadThumb(
                @Query("token") String token,
                @Part("file\"; filename=\"image.jpg") RequestBody file);

        @FormUrlEncoded
        @POST("accounts.php?do=Password.Modify&mobileInfo=2")
        public Observable<ApiResultEntity> changePassword(
                @Query("token") String token,
                @Field("password_old") String oldPassword,
                @Field("password_new") String newPassword);
    }

}
