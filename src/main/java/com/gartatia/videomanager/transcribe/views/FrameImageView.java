/*
 * Decodes every frame up front in setImagePath and keeps the bitmaps in mFrames. A main-thread
 * Handler runs mNextFrame, which moves mIndex on modulo the frame count and posts itself again.
 * The loop runs until the next setImagePath or a detach removes the callback.
 */
package com.gartatia.videomanager.transcribe.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.util.ArrayList;

/**
 * Shows a mask's frames one after the other, in a loop: each image for the given interval.
 */
public class FrameImageView extends ImageView {

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final ArrayList<Bitmap> mFrames = new ArrayList<>();
    private int mInterval;
    private int mIndex;
    private final Runnable mNextFrame = new Runnable() {
        @Override
        public void run() {
            // With no frames the loop ends here without posting again.
            if (mFrames.isEmpty()) {
                return;
            }
            // Example: with 3 frames the index goes 0, 1, 2, 0, and so on.
            mIndex = (mIndex + 1) % mFrames.size();
            setImageBitmap(mFrames.get(mIndex));
            mHandler.postDelayed(this, mInterval);
        }
    };

    public FrameImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Shows the images at paths in turn, each for intervalMs. Null or no readable image clears the
     * view; one image is shown still.
     */
    public void setImagePath(ArrayList<String> paths, int intervalMs) {
        // The old loop is cancelled before the list is cleared, so a stale callback cannot index
        // into the new frames.
        mHandler.removeCallbacks(mNextFrame);
        mFrames.clear();
        mIndex = 0;
        // A zero or negative interval becomes 1 ms.
        mInterval = Math.max(1, intervalMs);
        if (paths != null) {
            for (String path : paths) {
                // Paths that fail to decode are skipped; decoding runs on the caller's thread.
                Bitmap bitmap = BitmapFactory.decodeFile(path);
                if (bitmap != null) {
                    mFrames.add(bitmap);
                }
            }
        }
        if (mFrames.isEmpty()) {
            setImageDrawable(null);
            return;
        }
        setImageBitmap(mFrames.get(0));
        if (mFrames.size() > 1) {
            mHandler.postDelayed(mNextFrame, mInterval);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Only the loop stops here; the frames are kept, and a later setImagePath starts a new
        // loop.
        mHandler.removeCallbacks(mNextFrame);
        super.onDetachedFromWindow();
    }
}
