/*
 * Receives a request's result; onError does nothing unless overridden.
 */
package com.galvatra.alc.sdk.net.callback;

public abstract class ResponseCallback<T> {
    //请求成功
    public abstract void onSuccess(T data);
    //请求错误
    public  void onError(Throwable e){};
}
