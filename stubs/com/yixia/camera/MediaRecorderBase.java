// Stand-in for the camera recorder of the VCamera SDK (com.yixia.camera), which no registry serves
// and which drives the camera and a native encoder. There is no camera here: a clip is timed
// between startRecord and stopRecord and its file holds no frames; startEncoding joins the clip
// files into the recording's temp video and reports to the OnEncodeListener on the main thread.
package com.yixia.camera;

import android.os.Handler;
import android.os.Looper;

import com.yixia.camera.model.MediaObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class MediaRecorderBase {

    /** Progress of joining the clips. */
    public interface OnEncodeListener {
        void onEncodeStart();

        void onEncodeProgress(int progress);

        void onEncodeComplete();

        void onEncodeError();
    }

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private MediaObject mMediaObject;
    private OnEncodeListener mOnEncodeListener;
    private boolean mPrepared;
    private volatile boolean mRecording;

    /** Starts a recording whose files go into the folder outputDirectory. */
    public MediaObject setOutputDirectory(String key, String outputDirectory) {
        File dir = new File(outputDirectory);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        mMediaObject = new MediaObject(key, outputDirectory);
        return mMediaObject;
    }

    public void setOnEncodeListener(OnEncodeListener listener) {
        mOnEncodeListener = listener;
    }

    /** Opens the (stand-in) camera. */
    public void prepare() {
        mPrepared = true;
    }

    /** Starts a new clip; null before prepare or while a clip is running. */
    public MediaObject.MediaPart startRecord() {
        if (!mPrepared || mRecording || mMediaObject == null) {
            return null;
        }
        mRecording = true;
        return mMediaObject.buildMediaPart();
    }

    /** Ends the running clip and writes its file. */
    public void stopRecord() {
        if (!mRecording || mMediaObject == null) {
            return;
        }
        mRecording = false;
        MediaObject.MediaPart part = mMediaObject.getCurrentPart();
        if (part != null) {
            part.endTime = System.currentTimeMillis();
            try {
                new FileOutputStream(part.mediaPath).close();
            } catch (IOException ignored) {
            }
        }
    }

    public boolean isRecording() {
        return mRecording;
    }

    /** Joins the clips into MediaObject.getOutputTempVideoPath() in the background. */
    public void startEncoding() {
        if (mMediaObject == null) {
            return;
        }
        final MediaObject mediaObject = mMediaObject;
        final OnEncodeListener listener = mOnEncodeListener;
        post(listener, 0, -1);
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean ok = join(mediaObject);
                post(listener, ok ? 2 : 3, 100);
            }
        }, "MediaRecorder-encode").start();
    }

    /** Closes the (stand-in) camera; a running clip is ended. */
    public void release() {
        stopRecord();
        mPrepared = false;
    }

    private void post(final OnEncodeListener listener, final int state, final int progress) {
        if (listener == null) {
            return;
        }
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (state == 0) {
                    listener.onEncodeStart();
                } else if (state == 2) {
                    listener.onEncodeProgress(progress);
                    listener.onEncodeComplete();
                } else {
                    listener.onEncodeError();
                }
            }
        });
    }

    private static boolean join(MediaObject mediaObject) {
        OutputStream out = null;
        try {
            out = new FileOutputStream(mediaObject.getOutputTempVideoPath());
            byte[] buffer = new byte[8192];
            for (MediaObject.MediaPart part : mediaObject.getMediaParts()) {
                File file = new File(part.mediaPath);
                if (!file.isFile()) {
                    continue;
                }
                InputStream in = new FileInputStream(file);
                try {
                    int n;
                    while ((n = in.read(buffer)) != -1) {
                        out.write(buffer, 0, n);
                    }
                } finally {
                    in.close();
                }
            }
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
