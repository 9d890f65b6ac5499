/*
 * Mostly a holder of settings: the setters store paths, the theme and the media object, and
 * getSetting builds one command string from whatever is set at that moment. Call the setters
 * first. initFilter then checks the input file and starts the timer, and startEncoding hands the
 * command to the native parser. Playback state is only mPlaying plus one mPlayEnd callback posted
 * on the main-thread Handler; start, pause and the detach hook add or remove it.
 */
package com.gartatia.videomanager.transcribe.views;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.SurfaceView;

import com.gartatia.videomanager.play.theme.POThemeSingle;
import com.yixia.camera.model.MediaObject;
import com.yixia.videoeditor.adapter.UtilityAdapter;

import java.io.File;

/**
 * The theme player of the preview: plays the recorded video with the chosen MV theme, filter and
 * music, and encodes it with them. Playing and encoding go through the native encoder
 * (UtilityAdapter); nothing is drawn here, and playback is a timer of the video's length.
 * Native notifications ("what" 1 = loaded, 3 = load failed) reach the listener that
 * PreviewSufaceView registers with UtilityAdapter.
 */
public class ThemeSufaceView extends SurfaceView {

    /** Playback reached the end of the video. */
    public interface OnCompleteListener {
        void onComplete();
    }

    private static final int NOTIFY_LOADED = 1;
    private static final int NOTIFY_LOAD_FAILED = 3;
    /** Playback length when the media object gives none. */
    private static final long DEFAULT_PLAY_TIME = 3000;

    /**
     * Public, so callers may also set these directly; getSetting treats an empty string in them as
     * unset, while the other paths count as unset only when null.
     */
    public String mFilterPath;
    public String mMusicPath;
    private String mMVPath;
    private String mVideoEndPath;
    private String mInputPath;
    private String mOutputPath;
    private String mFilterCommonPath;
    private POThemeSingle mTheme;
    private MediaObject mMediaObject;
    private OnCompleteListener mOnCompleteListener;
    /**
     * True from start until mPlayEnd runs or pause is called.
     */
    private boolean mPlaying;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Runnable mPlayEnd = new Runnable() {
        @Override
        public void run() {
            // The flag is cleared before the listener runs, so the listener sees isPlaying() false
            // and can call start again.
            mPlaying = false;
            if (mOnCompleteListener != null) {
                mOnCompleteListener.onComplete();
            }
        }
    };

    public ThemeSufaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnCompleteListener(OnCompleteListener listener) {
        mOnCompleteListener = listener;
    }

    public void setMediaObject(MediaObject mediaObject) {
        mMediaObject = mediaObject;
    }

    public void setInputPath(String path) {
        mInputPath = path;
    }

    public void setOutputPath(String path) {
        mOutputPath = path;
    }

    public void setMVPath(String path) {
        mMVPath = path;
    }

    public void setTheme(POThemeSingle theme) {
        mTheme = theme;
    }

    public void setVideoEndPath(String path) {
        mVideoEndPath = path;
    }

    public void setMusicPath(String path) {
        mMusicPath = path;
    }

    public void setFilterPath(String path) {
        mFilterPath = path;
    }

    public void setFilterCommonPath(String path) {
        mFilterCommonPath = path;
    }

    /** Drops the MV theme settings (theme, its folder, music and end card); the filter stays. */
    public void reset() {
        mTheme = null;
        mMVPath = null;
        mMusicPath = null;
        mVideoEndPath = null;
    }

    /**
     * Loads the video with the current settings and starts playing it. Reports "load failed"
     * when there is no input video.
     */
    public void initFilter() {
        String input = inputPath();
        // The input must be an existing regular file; a directory also fails.
        if (input == null || !new File(input).isFile()) {
            UtilityAdapter.notifyNative(0, NOTIFY_LOAD_FAILED);
            return;
        }
        // The loaded notification goes out before start, on the calling thread.
        UtilityAdapter.notifyNative(0, NOTIFY_LOADED);
        start();
    }

    public void start() {
        // Removing the pending end first means a second start restarts the timer instead of ending
        // twice.
        mHandler.removeCallbacks(mPlayEnd);
        mPlaying = true;
        // Example: a duration of 8000 ends play after 8000 ms; a duration of 0 or no media object
        // uses 3000 ms. No position is kept, so start after pause runs the full length again.
        long length = mMediaObject != null && mMediaObject.getDuration() > 0 ? mMediaObject.getDuration() : DEFAULT_PLAY_TIME;
        mHandler.postDelayed(mPlayEnd, length);
    }

    public void pause() {
        mHandler.removeCallbacks(mPlayEnd);
        mPlaying = false;
    }

    /** Pauses and drops everything still queued for playback. */
    public void pauseClearDelayed() {
        pause();
        // Removes every callback and message on mHandler, not just mPlayEnd.
        mHandler.removeCallbacksAndMessages(null);
    }

    /** Stops playing and frees the native parser, so the progress it reports starts again at 0. */
    public void release() {
        pause();
        // The timer is stopped before the parser is freed.
        UtilityAdapter.FilterParserFree();
    }

    public boolean isPlaying() {
        return mPlaying;
    }

    /**
     * Encodes the input with the current theme, filter and music into the output path; progress
     * is read with UtilityAdapter.FilterParserInfo(FILTERINFO_PROGRESS).
     */
    public void startEncoding() {
        // The playback timer is stopped first; the whole command string is the parser's only
        // setting, and the second argument is null.
        pause();
        UtilityAdapter.FilterParserInit(getSetting(), null);
    }

    /** The encoder command for the current settings; the output path is its last word. */
    public String getSetting() {
        // Example: input /a.mp4, filter /f, output /o.mp4 gives: ffmpeg -i "/a.mp4" -filter "/f"
        // -f mp4 "/o.mp4". Options always come in the order end, mv, filter, filter_common, music,
        // theme, then the output.
        StringBuilder cmd = new StringBuilder("ffmpeg -i ").append(quote(inputPath()));
        if (mVideoEndPath != null) {
            cmd.append(" -end ").append(quote(mVideoEndPath));
        }
        if (mMVPath != null) {
            cmd.append(" -mv ").append(quote(mMVPath));
        }
        if (mFilterPath != null && mFilterPath.length() > 0) {
            cmd.append(" -filter ").append(quote(mFilterPath));
            // filter_common is added only together with a non-empty filter.
            if (mFilterCommonPath != null) {
                cmd.append(" -filter_common ").append(quote(mFilterCommonPath));
            }
        }
        if (mMusicPath != null && mMusicPath.length() > 0) {
            cmd.append(" -music ").append(quote(mMusicPath));
        }
        if (mTheme != null) {
            // Only the theme's name goes into the command.
            cmd.append(" -theme ").append(quote(mTheme.themeName));
        }
        // A null output path becomes an empty quoted word.
        cmd.append(" -f mp4 ").append(quote(mOutputPath));
        return cmd.toString();
    }

    private String inputPath() {
        // An explicit input path wins over the media object's temp video.
        if (mInputPath != null) {
            return mInputPath;
        }
        return mMediaObject == null ? null : mMediaObject.getOutputTempVideoPath();
    }

    private static String quote(String s) {
        // Null becomes an empty quoted string.
        return "\"" + (s == null ? "" : s) + "\"";
    }

    @Override
    protected void onDetachedFromWindow() {
        // Clears the pending end callback so the listener is not called after the view is gone.
        pauseClearDelayed();
        super.onDetachedFromWindow();
    }
}
