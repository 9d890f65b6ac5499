/*
 * Builds the video upload request. Values set through setUploadParams and setBody become
 * plain-text request parts and are sent, together with the device IMEI, through
 * UploadService.upload. The IMEI is read from the activity at construction. All other values must
 * be set before NetworkClient.execute calls createObservable, since that is the point where they
 * are read.
 */
package com.galvatra.alc.sdk.request;

import android.app.Activity;
import android.util.Log;

import com.galvatra.alc.sdk.net.callback.ResponseCallback;
import com.galvatra.alc.sdk.network.UploadService;
import com.gartatia.videomanager.util.DeviceIds;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import rx.Observable;

public class VideoUploadTask extends ApiTransformer {
    private MultipartBody.Part body;
    private String userId;
    private String userName;
    private String desc;
    private String token;

    public VideoUploadTask(ResponseCallback callback , Activity _activity) {
        super(callback,_activity);
        //获取设备imei号
        imei = DeviceIds.getImei(_activity);
        // This repeats the superclass default. Calling setShowLoading(false) after construction
        // still turns the dialog off.
        setShowLoading(true);
    }
private String imei;
    public void setUploadParams(String desc, String userId, String userName, String token) {

        this.desc = desc;
        this.userId = userId;
        this.userName = userName;
        this.token = token;
    }

    @Override
    public Observable createObservable(UploadService service) {
        RequestBody _userId = RequestBody.create(MediaType.parse("text/plain"), userId);
        RequestBody _userName = RequestBody.create(MediaType.parse("text/plain"), userName);
        RequestBody _desc = RequestBody.create(MediaType.parse("text/plain"), desc);
        RequestBody _token = RequestBody.create(MediaType.parse("text/plain"), token);
        // Logs only whether a token is present, never its value.
        Log.i("jdoe--", "getObservable:    ===>>>   mToken = " + (token == null ? "null" : "***"));

        // The IMEI lookup can yield null. Substituting an empty string keeps the imei part in the
        // request and hands RequestBody.create a real string.
        if(imei == null)
            imei = "";
        RequestBody _imei = RequestBody.create(MediaType.parse("text/plain"), imei);


        // The part from setBody goes last, matching the unnamed @Part parameter of
        // UploadService.upload.
        return service.upload(_userId, _userName, _desc, _token, _imei, getBody());
    }

    public void setBody(MultipartBody.Part part) {
        body = part;
    }

    public MultipartBody.Part getBody() {
        return body;
    }
}
