/*
 * Base for music-list fragments that preview local files with one MediaPlayer held in a static
 * field. playMusic checks that the file exists, creates the player lazily, resets it, sets the
 * path and prepares it asynchronously. The prepared listener then starts looping playback. Hiding
 * or pausing the fragment stops playback, and onDestroy releases the shared player and sets it to
 * null so the next play builds a new one. Subclasses supply save and onHidden; onHidden runs after
 * playback stops on hide.
 */
package com.gartatia.videomanager.transcribe.fragments;

import android.media.MediaPlayer;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.widget.SeekBar;
import android.widget.Toast;

import com.gartatia.videomanager.transcribe.data.MusicEntity;
import com.gartatia.videomanager.transcribe.views.MusicRecyclerView;

import java.io.File;

public abstract class MusicBaseFragment extends Fragment implements MusicRecyclerView.OnMusicClickListener {

    /**
     * Static, so every subclass instance shares it; destroying any one fragment releases it for
     * all of them.
     */
    protected static MediaPlayer mMediaPlayer = null;
    protected MusicEntity mCurrentMusic = null;
    protected OnMusicWaitListener mMusicWaitListener = null;

    public void setOnMusicWaitListener(OnMusicWaitListener mListener) {
        mMusicWaitListener = mListener;
    }

    /**
     * 点击播放
     *
     * @param musicPOJO
     */
    protected void playMusic(MusicEntity musicPOJO) {
        // A missing file shows a toast and stops whatever is playing, instead of leaving the
        // previous track on.
        if(!new File(musicPOJO.filePath).exists()){
            Toast.makeText(getContext(),"该文件丢失",Toast.LENGTH_SHORT).show();
            stopMediaPlay();
            return;
        }

        mCurrentMusic = musicPOJO;
        if (mMediaPlayer == null) {
            initMediaPlayer();
        }
        // MediaPlayer accepts setDataSource only in the idle state, hence the stop of a playing
        // player and the reset from any state (a preparing one too) first.
        if (mMediaPlayer.isPlaying()) {
            mMediaPlayer.stop();
        }
        mMediaPlayer.reset();
        try {
            mMediaPlayer.setDataSource(musicPOJO.filePath);
            // Returns at once; onPreparedListener starts playback when preparation completes.
            mMediaPlayer.prepareAsync();
        } catch (Exception e) {
            Log.e("ygl", "mediaPlayer prepareAsync error :" + e);
            Toast.makeText(getContext(), "播放出错", Toast.LENGTH_SHORT).show();
            // Any failure releases the shared player and sets it to null, so the next playMusic
            // calls initMediaPlayer again.
            if (mMediaPlayer != null) {
                mMediaPlayer.stop();
                mMediaPlayer.reset();
                mMediaPlayer.release();
                mMediaPlayer = null;
            }
        }
    }

    /**
     * 初始化MediaPlayer
     */
    private void initMediaPlayer() {
        if (mMediaPlayer == null) {
            mMediaPlayer = new MediaPlayer();
            mMediaPlayer.setOnErrorListener(onErrorListener);
            mMediaPlayer.setOnPreparedListener(onPreparedListener);
            // Looping makes a track replay until it is stopped.
            mMediaPlayer.setLooping(true);
        }
    }

    private MediaPlayer.OnErrorListener onErrorListener = new MediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            Log.e("ygl", String.format("mediaPlayer error : what %d, extra %d", what, extra));
            // Returning false tells MediaPlayer the error was not handled, so it goes on to its
            // completion listener; none is set here.
            return false;
        }
    };

    private MediaPlayer.OnPreparedListener onPreparedListener = new MediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(MediaPlayer mp) {
            Log.i("ygl", "mediaPlayer start");
            mp.start();
        }
    };

    protected void stopMediaPlay() {
        // Only a playing player is stopped and reset. A paused or still-preparing one is left as
        // it is.
        if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
            mMediaPlayer.stop();
            mMediaPlayer.reset();
        }
    }

    /**
     * 移动进度条
     *
     * @param progress
     */
    protected void mediaPlayerSeekTo(int progress) {
        // Seeking is ignored unless playing (a player released after an error is null). progress
        // is in milliseconds, as MediaPlayer.seekTo expects.
        if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
            mMediaPlayer.seekTo(progress);
        }
    }

    @Override
    public void onSeekChange(int position, int progress) {
        mediaPlayerSeekTo(progress);
    }

    @Override
    public void onSeekEnd(SeekBar seekBar) {
    }

    @Override
    public void onMusicClick(int position) {
    }

    @Override
    public void onMusicPlay(MusicEntity musicPOJO) {
        playMusic(musicPOJO);
    }

    @Override
    public void onMusicDownLoad(int position, MusicEntity musicPOJO) {

    }

    public abstract void save();

    protected abstract void onHidden();

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {
            // Playback stops before onHidden, so subclasses run their hide logic with the player
            // already stopped.
            stopMediaPlay();
            onHidden();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        stopMediaPlay();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the shared static player even while another fragment may be using it.
        if(mMediaPlayer != null){
            mMediaPlayer.stop();
            mMediaPlayer.reset();
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }

    public interface OnMusicWaitListener {
        void onMusicWait(boolean isWaiting, String content);
    }
}
