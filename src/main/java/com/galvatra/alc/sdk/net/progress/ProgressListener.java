/*
 * Receives the bytes written so far and the body's total length.
 */
package com.galvatra.alc.sdk.net.progress;

/**
 * 进度回调
 */
public interface ProgressListener {
    void onProgress(long currentLength, long totalLength);
}
