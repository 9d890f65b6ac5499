// Stand-in for the Vitamio video player SDK (io.vov.vitamio.MediaPlayer), which no registry serves.
// It decodes nothing: it holds the playback speed that the VideoView stand-in's clock runs at, and
// names the listener interfaces the code implements.
package io.vov.vitamio;

public class MediaPlayer {

    /** Sent to OnInfoListener when playback stops to fill its buffer. */
    public static final int MEDIA_INFO_BUFFERING_START = 701;
    /** Sent to OnInfoListener when the buffer is filled again. */
    public static final int MEDIA_INFO_BUFFERING_END = 702;
    /** Quality level for VideoView.setVideoQuality (HeadView passes the same value as 16). */
    public static final int VIDEOQUALITY_HIGH = 16;

    private float playbackSpeed = 1.0f;

    /** 1.0 is normal speed; the VideoView's position advances by this factor. */
    public void setPlaybackSpeed(float speed) {
        this.playbackSpeed = speed;
    }

    public float getPlaybackSpeed() {
        return playbackSpeed;
    }

    public interface OnBufferingUpdateListener {
        void onBufferingUpdate(MediaPlayer mp, int percent);
    }

    public interface OnInfoListener {
        boolean onInfo(MediaPlayer mp, int what, int extra);
    }

    public interface OnPreparedListener {
        void onPrepared(MediaPlayer mp);
    }

    /**
     * Vitamio's own OnCompletionListener has only onCompletion and reports failures through a
     * separate OnErrorListener, so onCompletionError exists only in this stub.
     */
    public interface OnCompletionListener {
        /** The source played to its end. */
        void onCompletion(MediaPlayer mp);

        /** The source could not be played. */
        void onCompletionError(MediaPlayer mp);
    }
}
