/*
 * Base RecyclerView adapter for a music list whose rows all share one layout and one view type,
 * fixed at construction. Subclasses fill the list through initData, attach listeners in initHolder
 * (called once from each holder's constructor) and fill rows in bindHolder (called from
 * onBindViewHolder). setSelected clears the selected flag on the previously selected entity before
 * setting it on the new one, tracks the index in lastSelectedPosition and records the entity as
 * the current music. bindHolder implementations read that per-entity flag when drawing rows.
 */
package com.gartatia.videomanager.transcribe.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.TextView;

import com.gartatia.videomanager.R;
import com.gartatia.videomanager.transcribe.data.MusicEntity;
import com.gartatia.videomanager.transcribe.utils.MusicSQLUtil;
import com.gartatia.videomanager.transcribe.views.DownloadStatusView;
import com.gartatia.videomanager.transcribe.views.MusicRecyclerView;

import java.util.ArrayList;
import java.util.List;

public abstract class MusicBaseAdapter extends RecyclerView.Adapter<MusicBaseAdapter.MusicHolder> {
    /**
     * Values for mViewType: onCreateViewHolder builds a NativeMusicHolder for the first and a
     * NetMusicHolder for the second.
     */
    protected static final int VIEW_TYPE_NATIVE = 0;
    protected static final int VIEW_TYPE_NET = 1;

    /**
     * 上下文
     */
    protected Context mContext;

    /**
     * 布局加载器
     */
    protected LayoutInflater mInflater;

    /**
     * 当前的条目类型
     */
    protected int mViewType;

    /**
     * 当前选中的位置
     */
    protected int lastSelectedPosition = -1;

    /**
     * 是否本地列表
     */
    protected boolean isFromNative;

    /**
     * 音乐列表
     */
    protected ArrayList<MusicEntity> musicList = new ArrayList<>();

    /**
     * 当前选中的音乐
     */
    protected MusicEntity mCurrentMusic;

    /**
     * 监听
     */
    protected MusicRecyclerView.OnMusicClickListener mMusicClickListener;


    /**
     * With a null context the constructor logs and returns early. mInflater then stays null,
     * mViewType stays VIEW_TYPE_NATIVE (0) and isFromNative stays false.
     */
    public MusicBaseAdapter(Context context, int viewType, boolean fromNative) {
        mContext = context;
        if (mContext == null) {
            Log.v("ygl", "MusicBaseAdapter context is null");
            return;
        }

        mInflater = LayoutInflater.from(mContext);
        mViewType = viewType;
        isFromNative = fromNative;
    }

    public void setMusicClickListener(MusicRecyclerView.OnMusicClickListener musicClickListener) {
        mMusicClickListener = musicClickListener;
    }

    public MusicEntity getCurrentMusic() {
        return mCurrentMusic;
    }

    /**
     * Throws IndexOutOfBoundsException when position is outside 0..getItemCount()-1.
     */
    protected MusicEntity getItem(int position) {
        return musicList.get(position);
    }

    @Override
    public int getItemCount() {
        return musicList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Every position reports the type given to the constructor, so one adapter never mixes
        // native and net rows.
        return mViewType;
    }

    /**
     * 创建加载布局
     */
    @Override
    public MusicHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = mInflater.inflate(R.layout.tw_music_item_layout, parent, false);
        MusicHolder holder = null;
        // Switches on the field rather than the viewType argument; the two are equal because
        // getItemViewType returns mViewType. Any other mViewType value leaves holder null.
        switch (mViewType) {
            case VIEW_TYPE_NATIVE:
                // The holder constructors call initHolder, so listeners are attached once per
                // created view, not on every bind.
                holder = new NativeMusicHolder(itemView);
                break;
            case VIEW_TYPE_NET:
                holder = new NetMusicHolder(itemView);
                break;
        }
        return holder;
    }

    /**
     * 填充布局
     */
    @Override
    public void onBindViewHolder(MusicHolder holder, int position) {
        bindHolder(holder, position);
    }

    /**
     * 初始化列表数据
     */
    public void initData(List<MusicEntity> list) {
        // Clears first, so the call replaces the list rather than appending, and list must not be
        // null. It sends no change notification; both subclasses call it from their constructors.
        musicList.clear();
        // For net lists, each incoming entity is passed to MusicSQLUtil.searchMusic before it is
        // added. Native lists skip the lookup.
        if (!isFromNative) {
            for (MusicEntity entity : list) {
                MusicSQLUtil.getInstance(mContext).searchMusic(entity);
            }
        }
        musicList.addAll(list);
    }

    /**
     * Worked cases: with lastSelectedPosition 2 and position 5, entity 2 is unflagged, entity 5 is
     * flagged and becomes mCurrentMusic, and lastSelectedPosition becomes 5. With position -1
     * after 3, entity 3 is unflagged and lastSelectedPosition becomes -1, while mCurrentMusic
     * keeps its old value.
     */
    protected void setSelected(final int position) {
        // The range check keeps a stale index from throwing after initData has loaded a shorter
        // list, since initData does not reset lastSelectedPosition.
        if (lastSelectedPosition >= 0 && lastSelectedPosition < musicList.size()) {
            musicList.get(lastSelectedPosition).setSelected(false);
        }

        // Nothing was selected and nothing is asked for, so the full refresh is skipped.
        if (position == lastSelectedPosition && position == -1) {
            return;
        }

        if (position != -1) {
            MusicEntity entity = musicList.get(position);
            entity.setSelected(true);
            mCurrentMusic = musicList.get(position);
        }
        lastSelectedPosition = position;
        // Rebinds every row because both the old and the new row change appearance.
        notifyDataSetChanged();
    }

    /**
     * 界面初始化和绑定
     */
    protected abstract void initHolder(MusicHolder holder);

    protected abstract void bindHolder(MusicHolder holder, int position);

    /**
     * 页面隐藏时回调，取消当前选中
     */
    public abstract void onHidden();


    /**
     * Looks up the shared row views. mDownloadView is the same music_item_btn view as mBtnDown,
     * cast to CheckBox, and mDownStatusView is set only by NetMusicHolder.
     */
    public class MusicHolder extends RecyclerView.ViewHolder {
        public TextView mTitle;
        public Button mBtnDown;
        public View musicItemLayout;
        public View mControlLayout;
        public TextView mStartTime;
        public TextView mMaxTime;
        public SeekBar mSeekBar;
        public DownloadStatusView mDownStatusView;
        public CheckBox mDownloadView;

        public MusicHolder(View itemView) {
            super(itemView);

            musicItemLayout = itemView.findViewById(R.id.music_item);
            mTitle = (TextView) itemView.findViewById(R.id.music_item_title);
            mBtnDown = (Button) itemView.findViewById(R.id.music_item_btn);
            mControlLayout = itemView.findViewById(R.id.music_control_layout);
            mStartTime = (TextView) itemView.findViewById(R.id.music_start_time);
            mMaxTime = (TextView) itemView.findViewById(R.id.music_max_time);
            mSeekBar = (SeekBar) itemView.findViewById(R.id.music_seek);
            mSeekBar.setPadding(0, 0, 0, 0);
            mDownloadView = (CheckBox) itemView.findViewById(R.id.music_item_btn);
        }
    }

    /**
     * Hides the download button, since local rows only play. The control layout's visibility is
     * left to bindHolder, which sets it from the selection.
     */
    public class NativeMusicHolder extends MusicHolder {
        public NativeMusicHolder(View itemView) {
            super(itemView);
            mDownloadView.setVisibility(View.GONE);
            initHolder(this);
        }
    }

    /**
     * Net rows start with the playback controls hidden and the download button shown. initHolder
     * runs last, so the subclass sees fully looked-up views, including mDownStatusView.
     */
    public class NetMusicHolder extends MusicHolder {
        public NetMusicHolder(View itemView) {
            super(itemView);
            mDownStatusView = (DownloadStatusView) itemView.findViewById(R.id.music_download_view);
            mControlLayout.setVisibility(View.GONE);
            mDownloadView.setVisibility(View.VISIBLE);
            initHolder(this);
        }
    }
}
