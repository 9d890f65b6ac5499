/*
 * Adapter for music stored on the device. Tapping a row selects it, expands its playback controls
 * and asks the listener to play it. Releasing the seek bar saves the chosen start point on the
 * selected entity and reports it. Selection is kept by the base class, so bindHolder only reads
 * each entity's selected flag.
 */
package com.gartatia.videomanager.transcribe.adapter;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.SeekBar;

import com.gartatia.videomanager.transcribe.data.MusicEntity;

import java.util.List;

public class NativeMusicAdapter extends MusicBaseAdapter implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {

    public NativeMusicAdapter(Context context, List<MusicEntity> list) {
        // Passes VIEW_TYPE_NATIVE and true, so initData skips the database lookup.
        super(context, VIEW_TYPE_NATIVE, true);
        initData(list);
    }


    @Override
    protected void initHolder(MusicHolder holder) {
        holder.musicItemLayout.setOnClickListener(this);
        holder.mSeekBar.setOnSeekBarChangeListener(this);
    }

    @Override
    protected void bindHolder(MusicHolder holder, int position) {
        Log.v("ygl", "bindHolder position " + position);
        MusicEntity entity = getItem(position);
        holder.mTitle.setText(entity.title);

        // The tag is refreshed on every bind, so onClick reads the row's current position.
        holder.musicItemLayout.setTag(position);
        if (entity.isSelected) {
            // Only the selected row shows the seek bar; its range is the duration cast to int, and
            // its thumb starts at chooseStartTime.
            holder.mControlLayout.setVisibility(View.VISIBLE);
            holder.mSeekBar.setMax((int) entity.duration);
            holder.mSeekBar.setProgress(entity.chooseStartTime);
            holder.mMaxTime.setText(entity.getMaxTime());
            holder.mStartTime.setText(entity.getStartFormTime());
        } else {
            holder.mControlLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        int position = (int) v.getTag();
        setSelected(position);
        if (mMusicClickListener != null) {
            mMusicClickListener.onMusicPlay(getItem(position));
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // The seek bar is visible only in the selected row, so lastSelectedPosition names the
        // entity being adjusted. The start time is saved only when a listener is set.
        if (mMusicClickListener != null) {
            //获取当前选中的音乐
            MusicEntity entity = getItem(lastSelectedPosition);
            entity.chooseStartTime = seekBar.getProgress();
            mMusicClickListener.onSeekChange(lastSelectedPosition, seekBar.getProgress());
        }
    }

    @Override
    public void onHidden() {
        // Clearing the selection collapses the expanded row when the rows are rebound.
        setSelected(-1);
    }

}
