/*
 * Each holder adjusts its own counter under the object lock, and every change is followed by
 * checkState, which recycles the bitmap when both counters are at or below zero.
 */
package com.jalmelio.sdk.imageloader.utils;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

/**
 * BitmapDrawable that counts how many views show it and whether the memory cache holds it; its
 * bitmap is recycled once it has been shown and is neither shown nor cached any more.
 */
public class RecyclingBitmapDrawable extends BitmapDrawable {

    private int displayRefCount = 0;
    private int cacheRefCount = 0;
    /**
     * Stops a drawable that was cached and evicted before any view showed it from being recycled;
     * once set, it stays true.
     */
    private boolean hasBeenDisplayed;

    public RecyclingBitmapDrawable(Resources res, Bitmap bitmap) {
        super(res, bitmap);
    }

    /**
     * Called by RecyclingImageView when this drawable starts (true) or stops (false) being shown.
     */
    public void setIsDisplayed(boolean isDisplayed) {
        synchronized (this) {
            if (isDisplayed) {
                displayRefCount++;
                hasBeenDisplayed = true;
            } else {
                displayRefCount--;
            }
        }
        checkState();
    }

    /**
     * Called by ImageCache when this drawable enters (true) or leaves (false) the memory cache.
     */
    public void setIsCached(boolean isCached) {
        synchronized (this) {
            if (isCached) {
                cacheRefCount++;
            } else {
                cacheRefCount--;
            }
        }
        checkState();
    }

    private synchronized void checkState() {
        // Example: cached (cache 1), shown (display 1), view detached (display 0), evicted (cache
        // 0), and the last call recycles. The validity check keeps an already recycled bitmap from
        // being recycled twice.
        if (cacheRefCount <= 0 && displayRefCount <= 0 && hasBeenDisplayed && hasValidBitmap()) {
            getBitmap().recycle();
        }
    }

    private synchronized boolean hasValidBitmap() {
        Bitmap bitmap = getBitmap();
        return bitmap != null && !bitmap.isRecycled();
    }
}
