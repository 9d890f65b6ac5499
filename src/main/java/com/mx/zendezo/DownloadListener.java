/*
 * Callback base for download state changes: progress arrives as current and total bytes, failures
 * as an error string, and typed results through onData.
 */
package com.mx.zendezo;

/**
 * 下载状态监听器
 */
public abstract class DownloadListener<T> {

    /**
     * Every callback is empty, so subclasses override only the events they need.
     */
    public void onStart(){}

    public void onStop(){}

    public void onSuccess(){}

    public void onFailed(String error){}

    public void onPending(){}

    public void onPause(){}

    public void onResume(){}

    public void onProgress(long currentSize, long totalSize){}

    public void onData(T data){}

}
