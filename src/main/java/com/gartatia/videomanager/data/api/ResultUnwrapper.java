/*
 * Rx map function that unwraps the envelope. Any code other than 200 becomes an ApiException
 * carrying that code and message; otherwise the data field is returned as is, and it may be null.
 */
package com.gartatia.videomanager.data.api;

import android.util.Log;

import com.google.gson.Gson;
import com.gartatia.videomanager.data.entity.ApiResultEntity;
import com.gartatia.videomanager.util.LogUtils;

import rx.functions.Func1;

public class ResultUnwrapper<T> implements Func1<ApiResultEntity<T>, T> {
    @Override
    public T call(ApiResultEntity<T> result) {
        if (result.code != 200) {
            throw new ApiException(result.code,result.message);
        }
        Log.i("info", "call: message:   "+result.message+":::"+(result.message==null));
        LogUtils.logInfo("MX","call"+new Gson().toJson(result.data));
        return result.data;
    }
}
