// Stand-in for the Vitamio video player SDK (io.vov.vitamio.widget.VideoView), which no registry
// serves. It renders nothing and decodes nothing: it takes a source, reports it prepared (or, for a
// local file that does not exist, reports the error), runs a playback clock while started and reports
// completion when the clock reaches the end of the clip.
package io.vov.vitamio.widget;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import io.vov.vitamio.MediaPlayer;

import java.io.File;

public class VideoView extends View {

    /** Without a decoder the length of a source is unknown, so every source plays for this long. */
    public static final long STAND_IN_DURATION_MS = 15000;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private Uri mUri;
    private MediaPlayer mMediaPlayer;
    private MediaController mMediaController;
    private int mVideoQuality;
    private boolean mPrepared;
    private boolean mPlaying;
    /** start() before the source is prepared: playback begins once it is. */
    private boolean mStartRequested;
    /** Position in ms when playback was last paused or started. */
    private long mPosition;
    private long mStartedAt;

    private MediaPlayer.OnBufferingUpdateListener mOnBufferingUpdateListener;
    private MediaPlayer.OnInfoListener mOnInfoListener;
    private MediaPlayer.OnPreparedListener mOnPreparedListener;
    private MediaPlayer.OnCompletionListener mOnCompletionListener;

    private final Runnable mPrepareTask = new Runnable() {
        @Override
        public void run() {
            if (!isPlayable(mUri)) {
                if (mOnCompletionListener != null) {
                    // A missing local file is reported here through onCompletionError, while
                    // Vitamio's VideoView reports playback errors to an OnErrorListener.
                    mOnCompletionListener.onCompletionError(mMediaPlayer);
                }
                return;
            }
            mPrepared = true;
            // Nothing is streamed, so the source counts as fully buffered and no buffering
            // start/end info is ever sent.
            if (mOnBufferingUpdateListener != null) {
                mOnBufferingUpdateListener.onBufferingUpdate(mMediaPlayer, 100);
            }
            if (mOnPreparedListener != null) {
                mOnPreparedListener.onPrepared(mMediaPlayer);
            }
            if (mStartRequested) {
                startPlaying();
            }
        }
    };

    private final Runnable mCompletionTask = new Runnable() {
        @Override
        public void run() {
            mPlaying = false;
            mPosition = STAND_IN_DURATION_MS;
            if (mOnCompletionListener != null) {
                mOnCompletionListener.onCompletion(mMediaPlayer);
            }
        }
    };

    public VideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** A local file must exist; a network source is taken as it is. */
    private static boolean isPlayable(Uri uri) {
        String scheme = uri.getScheme();
        if (scheme == null || "file".equals(scheme)) {
            return uri.getPath() != null && new File(uri.getPath()).exists();
        }
        return true;
    }

    /** Drops the current source with its pending prepare and completion. */
    private void release() {
        mHandler.removeCallbacks(mPrepareTask);
        mHandler.removeCallbacks(mCompletionTask);
        mPrepared = false;
        mPlaying = false;
        mStartRequested = false;
        mPosition = 0;
    }

    private void startPlaying() {
        mStartRequested = false;
        if (mPosition >= STAND_IN_DURATION_MS) {
            mPosition = 0;
        }
        mPlaying = true;
        mStartedAt = SystemClock.uptimeMillis();
        long remaining = (long) ((STAND_IN_DURATION_MS - mPosition) / mMediaPlayer.getPlaybackSpeed());
        mHandler.postDelayed(mCompletionTask, remaining);
    }

    /** Opens the source; it is reported prepared on the main thread. */
    public void setVideoURI(Uri uri) {
        release();
        mUri = uri;
        mMediaPlayer = new MediaPlayer();
        mHandler.post(mPrepareTask);
    }

    public void setVideoQuality(int quality) {
        // The quality is only stored and nothing here reads it, unlike Vitamio, which applies it
        // to its player.
        mVideoQuality = quality;
    }

    public void setMediaController(MediaController controller) {
        mMediaController = controller;
        if (controller != null) {
            controller.setMediaPlayer(this);
        }
    }

    public void setOnBufferingUpdateListener(MediaPlayer.OnBufferingUpdateListener listener) {
        mOnBufferingUpdateListener = listener;
    }

    public void setOnInfoListener(MediaPlayer.OnInfoListener listener) {
        mOnInfoListener = listener;
    }

    public void setOnPreparedListener(MediaPlayer.OnPreparedListener listener) {
        mOnPreparedListener = listener;
    }

    public void setOnCompletionListener(MediaPlayer.OnCompletionListener listener) {
        mOnCompletionListener = listener;
    }

    public boolean isPlaying() {
        return mPlaying;
    }

    /** Before the source is prepared, playback starts as soon as it is. */
    public void start() {
        if (mMediaPlayer == null || mPlaying) {
            return;
        }
        if (!mPrepared) {
            mStartRequested = true;
            return;
        }
        startPlaying();
    }

    public void pause() {
        mStartRequested = false;
        if (mPlaying) {
            mPosition = getCurrentPosition();
            mPlaying = false;
            mHandler.removeCallbacks(mCompletionTask);
        }
    }

    /** Playback position in ms. */
    public long getCurrentPosition() {
        if (!mPlaying) {
            return mPosition;
        }
        long played = (long) ((SystemClock.uptimeMillis() - mStartedAt) * mMediaPlayer.getPlaybackSpeed());
        return Math.min(STAND_IN_DURATION_MS, mPosition + played);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        release();
    }
}
