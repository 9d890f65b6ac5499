/*
 * Shows a list of music tracks backed by the caller's list, which the adapter reads and changes in
 * place. A tap on a row marks that track selected, clears the previous one and tells the listener
 * its index. Playable tracks show a seek bar that spans the track duration; moving it reports
 * progress, and releasing it stores a new start point on the selected track. Tracks not from the
 * device get a check box used as a download button. Its state comes from a local database lookup
 * and the isDownFinish flag.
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
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.gartatia.videomanager.R;
import com.gartatia.videomanager.transcribe.data.MusicEntity;
import com.gartatia.videomanager.transcribe.utils.MusicSQLUtil;
import com.gartatia.videomanager.transcribe.views.MusicRecyclerView;

import java.util.List;

public class MusicAdapter extends RecyclerView.Adapter<MusicAdapter.MusicHolder> {

    private List<MusicEntity> mMusicList;
    private LayoutInflater mInflater;
    private Context mContext;
    private MusicRecyclerView.OnMusicClickListener musicClickListener;
    /**
     * -1 means no row is selected yet; the seek bar listeners use this index, not the row the bar
     * belongs to.
     */
    private int lastSelectedPosition = -1;

    public MusicAdapter(Context context,List<MusicEntity> musicEntities,MusicRecyclerView.OnMusicClickListener musicClickListener) {
        mContext = context;
        // The list is not copied, so changes made by setSelected and the seek bar also show in the
        // caller's list.
        mMusicList = musicEntities;
        mInflater = LayoutInflater.from(mContext);
        this.musicClickListener = musicClickListener;
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The row index comes from the tag set on the item layout in onBindViewHolder.
            int position = (Integer) v.getTag();
            setSelected(position);
            if (musicClickListener != null) {
                musicClickListener.onMusicClick(position);
            }
        }
    };

    private CompoundButton.OnCheckedChangeListener onCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Only a change from checked to unchecked sends a download request; checking the box
            // does nothing here.
            if(!isChecked){
                int position = (Integer) buttonView.getTag();
                if(musicClickListener != null){
                    musicClickListener.onMusicDownLoad(position, mMusicList.get(position));
                }else{
                    Log.e("tw_music","music is null");
                }
            }
        }
    };

    private SeekBar.OnSeekBarChangeListener onSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (musicClickListener != null) {
                // fromUser is not checked, so this also fires when binding calls setProgress; with
                // no selection the index passed is -1.
                musicClickListener.onSeekChange(lastSelectedPosition,progress);
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // The range check skips storing when nothing is selected (-1) or when the index is no
            // longer in the list.
            if (lastSelectedPosition >= 0 && lastSelectedPosition < mMusicList.size()) {
                MusicEntity item = mMusicList.get(lastSelectedPosition);
                // The bar maximum is the duration, so the stored start uses the same units. For
                // example, a duration of 30000 gives a bar from 0 to 30000, and releasing it half
                // way stores 15000.
                item.chooseStartTime = seekBar.getProgress();
                Log.v("tw_music","choose new start point : "+seekBar.getProgress());
            }
            if(musicClickListener !=null) {
                musicClickListener.onSeekEnd(seekBar);
            }
        }
    };

    /**
     * selectedPosition must be a valid index. The old flag is cleared only when the old index is
     * still in range, then the new one is set.
     */
    private void setSelected(int selectedPosition){
        if(lastSelectedPosition >= 0 && lastSelectedPosition < mMusicList.size()){
            mMusicList.get(lastSelectedPosition).setSelected(false);
        }
        mMusicList.get(selectedPosition).setSelected(true);
        lastSelectedPosition = selectedPosition;
        // Full redraw so both rows whose flag changed bind again.
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return mMusicList.size();
    }

    @Override
    public void onBindViewHolder(MusicHolder holder, int position) {
        holder.mTitle.setText(mMusicList.get(position).title);
        holder.musicItemLayout.setTag(position);
        MusicEntity music = mMusicList.get(position);
        if(music.isCanPlaying()){//当前的歌曲可以播放
            Log.v("tw_music","is can playing");
            holder.mControlLayout.setVisibility(View.VISIBLE);
            // The duration is cast to int to serve as the bar maximum.
            holder.mSeekBar.setMax((int) music.duration);
            holder.mSeekBar.setProgress(music.chooseStartTime);
            holder.mMaxTime.setText(music.getMaxTime());
            holder.mStartTime.setText(music.getStartFormTime());
        }else{
            Log.v("tw_music","is can not playing");
            holder.mControlLayout.setVisibility(View.GONE);
        }
        if(!music.isFromNative){
            holder.mDownloadView.setVisibility(View.VISIBLE);
            // When the database already has this track, the box shows the finished label and is
            // disabled, so a tap cannot toggle it.
            if(MusicSQLUtil.getInstance(mContext).isMusicAlreadyHas(music)){
                holder.mDownloadView.setText("已下载");
                holder.mDownloadView.setEnabled(false);
            }else {
                holder.mDownloadView.setEnabled(true);
                // Checked means the download has not finished. Unchecking the box by tap triggers
                // onMusicDownLoad; the listener is off while the bind sets the state.
                holder.mDownloadView.setOnCheckedChangeListener(null);
                holder.mDownloadView.setChecked(music.isDownFinish?false:true);
                holder.mDownloadView.setOnCheckedChangeListener(onCheckedChangeListener);
                holder.mDownloadView.setText(music.isDownFinish?"应用":"下载");
            }
            // onCheckedChanged reads this tag to find the row and its entity.
            holder.mDownloadView.setTag(position);
        }else{//本地的music就不需要显示
            holder.mDownloadView.setVisibility(View.GONE);
        }
    }


    @Override
    public MusicHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.tw_music_item_layout, parent, false);
        return new MusicHolder(view);
    }

    public class MusicHolder extends RecyclerView.ViewHolder {

        public TextView mTitle;
        public CheckBox mDownloadView;
        public View musicItemLayout;
        public Button mBtnDown;
        public View mControlLayout;
        public TextView mStartTime;
        public TextView mMaxTime;
        public SeekBar mSeekBar;

        public MusicHolder(View view) {
            super(view);
            musicItemLayout = view.findViewById(R.id.music_item);
            // All rows share the listeners defined above; each finds its row from view tags, not
            // from the holder.
            musicItemLayout.setOnClickListener(onClickListener);
            mTitle = (TextView) view.findViewById(R.id.music_item_title);
            mBtnDown = (Button) view.findViewById(R.id.music_item_btn);
            mControlLayout = view.findViewById(R.id.music_control_layout);
            mStartTime = (TextView) view.findViewById(R.id.music_start_time);
            mMaxTime = (TextView) view.findViewById(R.id.music_max_time);
            mSeekBar = (SeekBar) view.findViewById(R.id.music_seek);
            mSeekBar.setPadding(0,0,0,0);
            mSeekBar.setOnSeekBarChangeListener(onSeekBarChangeListener);
            // Uses the same id as mBtnDown, so both fields refer to one view, typed once as Button
            // and once as CheckBox.
            mDownloadView = (CheckBox) view.findViewById(R.id.music_item_btn);
            mDownloadView.setOnCheckedChangeListener(onCheckedChangeListener);
        }
    }
}
