/*
 * Adapter for music listed from the network. Each row shows an enabled download button, a progress
 * view or a disabled downloaded label. Download clicks go to the listener with position and
 * entity. Tapping a row plays it only once update has marked its entity local.
 */
package com.gartatia.videomanager.transcribe.adapter;

import android.content.Context;
import android.util.Log;
import android.view.View;

import com.gartatia.videomanager.R;
import com.gartatia.videomanager.transcribe.data.MusicEntity;
import com.gartatia.videomanager.transcribe.utils.MusicSQLUtil;

import java.util.List;

public class NetMusicAdapter extends MusicBaseAdapter implements View.OnClickListener {
    /**
     * When true, every row is shown as already downloaded without querying the database.
     */
    private boolean mFromDb = false;

    public NetMusicAdapter(Context context, List<MusicEntity> list, boolean fromDb) {
        super(context, VIEW_TYPE_NET, false);
        mFromDb = fromDb;
        initData(list);
    }

    @Override
    protected void initHolder(MusicHolder holder) {
        holder.mDownloadView.setOnClickListener(this);
        holder.musicItemLayout.setOnClickListener(this);
    }

    @Override
    protected void bindHolder(MusicHolder holder, int position) {
        MusicEntity entity = getItem(position);
        holder.musicItemLayout.setTag(position);
        // Default visibility comes from isDownloading; the branches below override it.
        holder.mDownStatusView.setVisibility(entity.isDownloading ? View.VISIBLE : View.INVISIBLE);
        holder.mDownloadView.setVisibility(entity.isDownloading ? View.INVISIBLE : View.VISIBLE);

        // Downloaded wins over downloading: the progress view is hidden and the button is shown
        // disabled with the downloaded label.
        if (mFromDb || MusicSQLUtil.getInstance(mContext).isMusicAlreadyHas(entity)) {
            holder.mDownStatusView.setVisibility(View.INVISIBLE);
            holder.mDownloadView.setVisibility(View.VISIBLE);
            holder.mDownloadView.setEnabled(false);
            holder.mDownloadView.setText("已下载");
        } else {
            //还在下载中,未开始下载
            if (entity.isDownloading) {
                holder.mDownloadView.setVisibility(View.INVISIBLE);
                holder.mDownStatusView.setVisibility(View.VISIBLE);
            } else {
                holder.mDownStatusView.setVisibility(View.INVISIBLE);
                holder.mDownloadView.setVisibility(View.VISIBLE);
                holder.mDownloadView.setEnabled(true);
                holder.mDownloadView.setText("下载");
                // Only this branch tags the button, so an enabled button carries the position that
                // onClick reads.
                holder.mDownloadView.setTag(position);
            }
        }
        holder.mTitle.setText(entity.title);
        // The title's enabled state mirrors the entity's selected flag.
        holder.mTitle.setEnabled(entity.isSelected);
    }

    @Override
    public void onClick(View v) {
        // The button and the row both store their position as the tag, so one handler serves both;
        // they are told apart by view id.
        int position = (int) v.getTag();
        if (v.getId() == R.id.music_item_btn) {
            if (mMusicClickListener != null) {
                mMusicClickListener.onMusicDownLoad(position, getItem(position));
            }
        } else if (v.getId() == R.id.music_item) {
            // Only an entity marked local (isFromNative, which update sets) can be selected and
            // played; otherwise the tap only logs.
            if (getItem(position).isFromNative) {
                Log.v("ygl", "music has down finish");
                setSelected(position);
                if (mMusicClickListener != null) {
                    Log.v("ygl", "音乐文件:" + getItem(position).filePath);
                    mMusicClickListener.onMusicPlay(getItem(position));
                }
            } else {
                Log.e("ygl", "music has not down finish");
            }
        }
    }

    @Override
    public void onHidden() {
        setSelected(-1);
    }

    /**
     * Matches by id (list items' id must not be null), copies the file path, marks the entity
     * local and rebinds. It stops at the first match and does nothing if no item matches.
     */
    public void update(MusicEntity entity) {
        Log.v("ygl", "update entity" + entity);
        for (MusicEntity next : musicList) {
            Log.v("ygl", "next " + next);
            if (next.id.equals(entity.id)) {
                next.filePath = entity.filePath;
                next.isFromNative = true;
                notifyDataSetChanged();
                return;
            }
        }
    }
}
