/*
 * Builds the message and follow requests of the message and mine screens. Reads hand a URL and a
 * parameter map to ApiClient, which sends them as query parameters. Writes go through PostService,
 * a Retrofit interface created lazily, as form or multipart POSTs. unwrap checks their envelope
 * with ResultUnwrapper and moves them between threads the way ApiClient does, and accepted narrows
 * a send's result to a single true.
 */
package com.gartatia.videomanager.api;

import com.gartatia.videomanager.AppConfig;
import com.gartatia.videomanager.data.api.ApiRequest;
import com.gartatia.videomanager.data.api.ResultUnwrapper;
import com.gartatia.videomanager.data.entity.ApiResultEntity;
import com.gartatia.videomanager.presentation.message.pojo.DialogPOJO;
import com.gartatia.videomanager.presentation.message.pojo.MessagePOJO;
import com.gartatia.videomanager.presentation.mine.pojo.MineFriendsListPOJO;
import com.gartatia.videomanager.presentation.mine.pojo.MinePOJO;
import com.google.gson.JsonElement;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.PartMap;
import retrofit2.http.Url;
import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * The named server calls of the message and mine screens. Reads go through ApiClient; actions
 * (send, follow, unfollow) are POSTs whose envelope is checked the same way (a code other than
 * 200 ends the stream with ApiException). Results arrive on the main thread.
 */
public class ApiManager {

    /** POST forms of the envelope endpoints, on ApiRequest's Retrofit. */
    interface PostService {
        /**
         * Posts fields as an application/x-www-form-urlencoded body to the full URL given, which
         * already carries the do= action in its query.
         */
        @FormUrlEncoded
        @POST
        Observable<ApiResultEntity<JsonElement>> post(@Url String url, @FieldMap Map<String, String> fields);

        /**
         * Sends the text parts of fields and the one file part as a multipart/form-data body; the
         * envelope's data stays a raw JsonElement for the caller to read.
         */
        @Multipart
        @POST
        Observable<ApiResultEntity<JsonElement>> upload(@Url String url, @PartMap Map<String, RequestBody> fields,
                                                        @Part MultipartBody.Part file);
    }

    /**
     * Created on first use by getPostService and then kept for the life of the process.
     */
    private static PostService postService;

    /**
     * Synchronized so that two first calls at the same moment still create a single instance from
     * ApiRequest's Retrofit.
     */
    private static synchronized PostService getPostService() {
        if (postService == null) {
            postService = ApiRequest.getInstance().create(PostService.class);
        }
        return postService;
    }

    /** Checks the envelope and emits the data element, which may be null. */
    private static Observable<JsonElement> unwrap(Observable<ApiResultEntity<JsonElement>> observable) {
        // The check runs in map, upstream of subscribeOn, so it also runs on the io thread; a
        // rejected envelope reaches the subscriber's onError on the main thread.
        return observable
                .map(new ResultUnwrapper<JsonElement>())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /** Emits true once the server has accepted the message. */
    private static Observable<Boolean> accepted(Observable<ApiResultEntity<JsonElement>> observable) {
        return unwrap(observable).map(new Func1<JsonElement, Boolean>() {
            @Override
            public Boolean call(JsonElement data) {
                // The data is ignored, even when it is null. Only reaching this point matters,
                // since a rejected envelope has already ended the stream with an error.
                return Boolean.TRUE;
            }
        });
    }

    /** First page of the logged-in user's messages. */
    public static Observable<MessagePOJO> getMessages() {
        return ApiClient.fetch(AppConfig.MESSAGE_LIST_URL, MessagePOJO.class);
    }

    /** First page of the dialog of the given type with the given target id. */
    public static Observable<DialogPOJO> getDialog(String type, String target) {
        Map<String, String> params = new HashMap<>();
        params.put("type", type);
        params.put("target", target);
        return ApiClient.request(AppConfig.MESSAGE_DIALOG_URL, params, DialogPOJO.class);
    }

    /** Sends text to the participant with the given identity; emits true when sent. */
    public static Observable<Boolean> sendTextMessage(String target, String message) {
        // Sent as form fields named target and message; an empty message is sent as it is, with no
        // check here.
        Map<String, String> fields = new HashMap<>();
        fields.put("target", target);
        fields.put("message", message);
        return accepted(getPostService().post(AppConfig.MESSAGE_SEND_TEXT_URL, fields));
    }

    /** Uploads the image at the local path to the participant with the given identity; emits true when sent. */
    public static Observable<Boolean> sendImageMessage(String target, String imagePath) {
        Map<String, RequestBody> fields = new HashMap<>();
        // The target travels as a text/plain part next to the image, under the same field name as
        // in sendTextMessage.
        fields.put("target", RequestBody.create(MediaType.parse("text/plain"), target));
        File file = new File(imagePath);
        MultipartBody.Part image = MultipartBody.Part.createFormData("image", file.getName(),
                RequestBody.create(MediaType.parse("image/*"), file));
        return accepted(getPostService().upload(AppConfig.MESSAGE_SEND_IMAGE_URL, fields, image));
    }

    /** First page of the user's fans. */
    public static Observable<MineFriendsListPOJO> getFans(int userId) {
        Map<String, String> params = new HashMap<>();
        // The id goes out in decimal; for example, 42 becomes userId=42.
        params.put("userId", String.valueOf(userId));
        return ApiClient.request(AppConfig.USER_FANS_URL, params, MineFriendsListPOJO.class);
    }

    /** First page of the users the user follows. */
    public static Observable<MineFriendsListPOJO> getFollows(int userId) {
        Map<String, String> params = new HashMap<>();
        params.put("userId", String.valueOf(userId));
        return ApiClient.request(AppConfig.USER_FOLLOWS_URL, params, MineFriendsListPOJO.class);
    }

    /** Follows the user; emits the server's data (may be null) when done. */
    public static Observable<JsonElement> follow(int uid) {
        Map<String, String> fields = new HashMap<>();
        // The form field is uid, not userId as in the list requests.
        fields.put("uid", String.valueOf(uid));
        return unwrap(getPostService().post(AppConfig.USER_FOLLOW_URL, fields));
    }

    /** Unfollows the user; emits the server's data (may be null) when done. */
    public static Observable<JsonElement> unfollow(int uid) {
        Map<String, String> fields = new HashMap<>();
        fields.put("uid", String.valueOf(uid));
        return unwrap(getPostService().post(AppConfig.USER_UNFOLLOW_URL, fields));
    }

    /** The logged-in user's own page. */
    public static Observable<MinePOJO> getMineInfo() {
        return ApiClient.fetch(AppConfig.USER_MINE_URL, MinePOJO.class);
    }
}
