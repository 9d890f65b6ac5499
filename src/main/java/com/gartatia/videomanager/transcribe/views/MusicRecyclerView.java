/*
 * Shows a list of music entries in a RecyclerView, plays a looping preview of a downloaded entry
 * and downloads one entry at a time. The adapter built in initData reports taps, download requests
 * and seek-bar moves through onMusicClickListener, and downloads report back through callback.
 * lastSeekPosition and mMusicHolder are shared by the seek and download paths: the first marks the
 * row being trimmed or downloaded, and the second caches that row's on-screen holder.
 * onFinishInflate must have run before initData, and onHidden releases the player, which
 * musicClick then recreates when needed.
 */
package com.gartatia.videomanager.transcribe.views;

import android.content.Context;
import android.media.MediaPlayer;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import com.gartatia.videomanager.R;
import com.gartatia.videomanager.presentation.common.listener.ChildViewContracts;
import com.gartatia.videomanager.presentation.common.view.NetErrAndLoadView;
import com.gartatia.videomanager.presentation.home.decoration.ListDividerItemDecoration;
import com.gartatia.videomanager.transcribe.adapter.MusicAdapter;
import com.gartatia.videomanager.transcribe.data.MusicEntity;
import com.gartatia.videomanager.transcribe.fragments.MusicChannelItem;
import com.gartatia.videomanager.transcribe.utils.DownMP3ClickListener;
import com.gartatia.videomanager.transcribe.utils.MusicSQLUtil;
import com.gartatia.videomanager.transcribe.utils.MusicUtil;
import com.mx.zendezo.DownloadListener;
import com.yixia.camera.util.StringUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 录音界面音乐列表
 */

public class MusicRecyclerView extends RelativeLayout implements ChildViewContracts.ChildViewListener{

    private Context mContext;

    /**
     * Backing list handed to the adapter; every position the adapter reports indexes into it.
     */
    private List<MusicEntity> mMusicList = new ArrayList<>();

    private MusicAdapter mMusicAdapter = null;

    private RecyclerView mRecyclerView = null;

    private LinearLayoutManager mLinearLayoutManager;

    private NetErrAndLoadView mNetErrorView;

    /**
     * 试听 播放器
     */
    private MediaPlayer mMediaPlayer = null;

    /**
     * 最后一次选择的位置
     */
    private int lastSeekPosition = -1;

    /**
     * Holder of the row at lastSeekPosition, or null when that row is off screen or not yet looked
     * up; it is set back to null when a download ends so the next lookup is fresh.
     */
    private MusicAdapter.MusicHolder mMusicHolder = null;

    public MusicRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * Returns the entry at lastSeekPosition, or null when that is -1 or past the end of the list,
     * for example after initData loads a shorter list.
     */
    public MusicEntity getSelectedMusic(){
        if(lastSeekPosition >= 0 && lastSeekPosition < mMusicList.size()){
            return mMusicList.get(lastSeekPosition);
        }else{
            return null;
        }
    }

    /**
     * Listener given to each MusicAdapter built in initData; positions it receives are indices
     * into mMusicList.
     */
    private OnMusicClickListener onMusicClickListener = new OnMusicClickListener() {
        @Override
        public void onMusicPlay(MusicEntity mEntity) {
        }

        @Override
        public void onMusicDownLoad(final int position, MusicEntity entity) {
            // Any value other than -1 refuses a new download, including one left by onSeekChange;
            // onSuccess and onFailed set it back to -1.
            if(lastSeekPosition != -1){
                Toast.makeText(mContext, "不可同时下载多个文件", Toast.LENGTH_SHORT).show();
            }else{
                lastSeekPosition = position;
                // The row's position is recorded before the download starts so the progress and
                // success callbacks know which entry and row they belong to.
                new DownMP3ClickListener(mContext, mMusicList.get(position), callback).down();
            }
        }

        @Override
        public void onMusicClick(int position) {
            // Only starts preparing a preview; playback itself begins in onPreparedListener once
            // preparation finishes.
            musicClick(mMusicList.get(position));
        }

        @Override
        public void onSeekChange(int position, int progress) {
            // The cached holder is reused while the same row keeps moving; switching rows or a
            // missing holder triggers a fresh lookup, and that also makes this row the one
            // getSelectedMusic returns.
            if (position != lastSeekPosition || mMusicHolder == null) {
                mMusicHolder = getViewHolderByPosition(position);
                lastSeekPosition = position;
            }
            if (mMusicHolder == null) {
                // A row that is off screen has no holder, so the label update is skipped.
                Log.e("ygl", "mMusicHolder is null");
            } else {
                mMusicHolder.mStartTime.setText(String.format("从 %s 截取", MusicUtil.millisecondToSecond(progress)));
            }
        }

        @Override
        public void onSeekEnd(SeekBar seekBar) {
            // Only a running preview follows the seek bar; a stopped or released player ignores it.
            if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
                mMediaPlayer.seekTo(seekBar.getProgress());
            }
        }
    };

    private DownloadListener<MusicEntity> callback = new DownloadListener<MusicEntity>() {

        @Override
        public void onPending() {

        }

        @Override
        public void onStart() {
            Log.v("ygl", "开始下载");
        }

        @Override
        public void onData(MusicEntity data) {

        }

        @Override
        public void onPause() {

        }

        @Override
        public void onResume() {

        }

        @Override
        public void onProgress(long current, long total) {
            Log.v("ygl", "下载中: current = " + current + "  total = " + total);

            // The holder is looked up lazily because the row may scroll into view while the
            // download runs.
            if (mMusicHolder == null) {
                mMusicHolder = getViewHolderByPosition(lastSeekPosition);
            }
            if (mMusicHolder != null) {
                // Percent done in whole numbers by integer division, e.g. current 512 and total
                // 2048 give 51200 / 2048 = 25.
                long value = current * 100 / total;
                mMusicHolder.mDownloadView.setText(String.valueOf(value));
            }
        }

        @Override
        public void onSuccess() {
            // The finished entry is stored through MusicSQLUtil before lastSeekPosition is
            // cleared, because that index is what picks the entry.
            MusicSQLUtil.getInstance(mContext).insert(mMusicList.get(lastSeekPosition));
            mMusicHolder = null;
            lastSeekPosition = -1;
            Log.v("ygl", "onSuccess");
        }

        @Override
        public void onFailed(String reason) {
            Log.v("ygl", "onFail " + reason);
            mMusicHolder = null;
            lastSeekPosition = -1;
        }

        @Override
        public void onStop() {

        }
    };

    private MediaPlayer.OnCompletionListener onCompletionListener = new MediaPlayer.OnCompletionListener() {

        @Override
        public void onCompletion(MediaPlayer mp) {
        }
    };

    private MediaPlayer.OnErrorListener onErrorListener = new MediaPlayer.OnErrorListener() {

        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            return false;
        }
    };

    private MediaPlayer.OnPreparedListener onPreparedListener = new MediaPlayer.OnPreparedListener() {

        @Override
        public void onPrepared(MediaPlayer mp) {
            // Playback begins only here, after prepareAsync in musicClick has finished, so opening
            // the file does not block the caller.
            mp.start();
        }
    };

    /**
     * Maps an adapter position to a child view by its offset from the first visible row, e.g.
     * first visible 3 and position 5 give child 2; positions outside the visible range give null.
     */
    private MusicAdapter.MusicHolder getViewHolderByPosition(int position) {
        MusicAdapter.MusicHolder holder = null;
        int mStartPosition = mLinearLayoutManager.findFirstVisibleItemPosition();
        int mEndPosition = mLinearLayoutManager.findLastVisibleItemPosition();

        if (position < mStartPosition || position > mEndPosition) {
            return null;
        } else {
            View view = mRecyclerView.getChildAt(position - mStartPosition);
            if (view != null && mRecyclerView.getChildViewHolder(view) != null) {
                holder = (MusicAdapter.MusicHolder) mRecyclerView.getChildViewHolder(view);
            }
        }
        return holder;
    }

    private void init(Context context) {

        mContext = context;
        // Looping makes the preview repeat until it is stopped or released; this is called again
        // from musicClick after onHidden has released the player.
        mMediaPlayer = new MediaPlayer();
        mMediaPlayer.setOnCompletionListener(onCompletionListener);
        mMediaPlayer.setOnErrorListener(onErrorListener);
        mMediaPlayer.setOnPreparedListener(onPreparedListener);
        mMediaPlayer.setLooping(true);
    }

    private void musicClick(MusicEntity mEntity) {
        // Only finished downloads with a stored path can be played; anything else is just logged.
        if (mEntity.isDownFinish && !StringUtils.isEmpty(mEntity.filePath)) {
            File file = new File(mEntity.filePath);
            if (!file.exists()) {
                Toast.makeText(mContext, "该文件丢失", Toast.LENGTH_SHORT).show();
                return;
            }
            // onHidden leaves the player null, so it is rebuilt here on the first tap after
            // hiding.
            if (mMediaPlayer == null) {
                init(mContext);
            }
            if (mMediaPlayer.isPlaying()) {
                mMediaPlayer.stop();
            }
            // Reset brings the player back to idle from any state (preparing, error too), where
            // setDataSource is allowed again.
            mMediaPlayer.reset();
            try {
                mMediaPlayer.setDataSource(mEntity.filePath);
                mMediaPlayer.prepareAsync();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            Log.i("ygl", "不可播放");
        }
    }


    /**
     * Empties the shown list and sets isFromNative to false on each entity passed in.
     */
    public void setNetData(final MusicChannelItem mMusicChannelItem, List<MusicEntity> list) {
        mMusicList.clear();
        for (MusicEntity musicEntity : list) {
            musicEntity.isFromNative = false;
        }
    }

    /**
     * 初始化 本地 音乐数据
     */
    public void initData(List<MusicEntity> list) {
        // The adapter is rebuilt on each call; mRecyclerView and mNetErrorView come from
        // onFinishInflate, which must have run first.
        mMusicList.clear();
        mMusicList.addAll(list);
        mMusicAdapter = new MusicAdapter(mContext, mMusicList, onMusicClickListener);
        mRecyclerView.setAdapter(mMusicAdapter);
        mNetErrorView.setVisibility(GONE);
    }

    /**
     * Row events from MusicAdapter; the positions are adapter positions into mMusicList.
     */
    public interface OnMusicClickListener{
        void onMusicPlay(MusicEntity mEntity);
        void onMusicDownLoad(int position, MusicEntity entity);
        void onMusicClick(int position);
        void onSeekChange(int position, int progress);
        void onSeekEnd(SeekBar seekBar);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mRecyclerView = (RecyclerView) findViewById(R.id.music_recycler);
        // Kept in a field because getViewHolderByPosition reads its visible range.
        mLinearLayoutManager = new LinearLayoutManager(mContext);
        mRecyclerView.setLayoutManager(mLinearLayoutManager);
        mRecyclerView.addItemDecoration(new ListDividerItemDecoration(mContext, R.drawable.tw_item_decoration));
        mNetErrorView = (NetErrAndLoadView) findViewById(R.id.netErrAndLoad);
    }

    public void onHidden() {
        // The player is stopped if it is playing and released in any state; it is then nulled so
        // musicClick recreates it.
        if (mMediaPlayer != null) {
            if (mMediaPlayer.isPlaying()) {
                mMediaPlayer.stop();
            }
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
        // Deselects the last chosen entry in the data so a redraw does not show it as selected.
        if (mMusicList != null && lastSeekPosition >=0 && lastSeekPosition < mMusicList.size()) {
            mMusicList.get(lastSeekPosition).setSelected(false);
        }
        // Hides the trim controls of the cached row, if that row was looked up.
        if(mMusicHolder != null)
            mMusicHolder.mControlLayout.setVisibility(GONE);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Releases the player when the view leaves its window, before the superclass detaches it.
        onHidden();
        super.onDetachedFromWindow();
    }

    @Override
    public void onEvent(int flagId) {

    }

    @Override
    public void onEvent(int flagId, String tag) {

    }

    public void onEvent(int flagId, String tag, View view) {

    }
}
