/*
 * Lists the device's own music in a RecyclerView and, on save, cuts a 15-second MP3 clip from the
 * chosen track and hands its path to the waiting listener. onCreateView finds the views,
 * onActivityCreated starts the content-resolver query, and the query result builds the adapter and
 * layout manager that save, onHidden and seek updates rely on. save checks the selection and
 * raises the listener's waiting state. It then runs interceptMusic on an io thread and ends the
 * waiting state on the main thread with the clip path or null.
 */
package com.gartatia.videomanager.transcribe.fragments;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.gartatia.videomanager.R;
import com.gartatia.videomanager.presentation.common.view.NetErrAndLoadView;
import com.gartatia.videomanager.presentation.home.decoration.ListDividerItemDecoration;
import com.gartatia.videomanager.transcribe.adapter.MusicBaseAdapter;
import com.gartatia.videomanager.transcribe.adapter.NativeMusicAdapter;
import com.gartatia.videomanager.transcribe.data.MusicEntity;
import com.gartatia.videomanager.transcribe.utils.MusicUtil;
import com.gartatia.videomanager.transcribe.utils.ThemeUtil;
import com.umeng.analytics.MobclickAgent;
import com.yixia.videoeditor.adapter.UtilityAdapter;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class NativeMusicFragment extends MusicBaseFragment {

    private RecyclerView mMusicView;
    /**
     * Assigned together with the adapter, and only when the query returns music;
     * getViewHolderByPosition reads the visible range from it.
     */
    private LinearLayoutManager mLinearLayoutManager;
    /**
     * Stays null while the list is loading or empty, which save and onHidden treat as nothing
     * loaded.
     */
    private NativeMusicAdapter mNativeMusicAdapter;
    private NetErrAndLoadView mLoadView;


    private void initData() {
        // The result is observed on the main thread because the handler touches views; a null or
        // empty list leaves the load view showing its message and no list is built.
        MusicUtil.loadNativeMusic(getActivity().getContentResolver()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<List<MusicEntity>>() {
            @Override
            public void call(List<MusicEntity> musicEntities) {
                if (musicEntities == null || musicEntities.size() == 0) {
                    mLoadView.showMessage("本地没有音乐");
                } else {
                    mLoadView.setVisibility(View.GONE);
                    Log.i("ygl", "get native music and size :" + musicEntities.size());
                    // The fragment itself is passed as the music click listener, so the adapter's
                    // callbacks land in this fragment.
                    mNativeMusicAdapter = new NativeMusicAdapter(getActivity(), musicEntities);
                    mNativeMusicAdapter.setMusicClickListener(NativeMusicFragment.this);
                    mLinearLayoutManager = new LinearLayoutManager(getActivity());
                    mMusicView.setLayoutManager(mLinearLayoutManager);
                    mMusicView.addItemDecoration(new ListDividerItemDecoration(getActivity(), R.drawable.tw_item_decoration));
                    mMusicView.setAdapter(mNativeMusicAdapter);
                }
            }
        });


    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.tw_music_fragment_layout, container, false);
        mMusicView = (RecyclerView) root.findViewById(R.id.native_recycler_view);
        mLoadView = (NetErrAndLoadView) root.findViewById(R.id.netErrAndLoad);

        return root;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView, so mLoadView and mMusicView are already found when the query
        // result arrives.
        initData();
    }

    @Override
    protected void onHidden() {
        Log.v("ygl", "NativeMusicFragment hidden");
        if (mNativeMusicAdapter != null) {
            mNativeMusicAdapter.onHidden();
        }
    }


    @Override
    public void save() {
        if (mNativeMusicAdapter == null) {
            Toast.makeText(getActivity(), "未选择文件", Toast.LENGTH_SHORT).show();
            return;
        }
        MusicEntity musicEntity = mNativeMusicAdapter.getCurrentMusic();
        if (musicEntity == null) {
            Toast.makeText(getActivity(), "未选择文件", Toast.LENGTH_SHORT).show();
            return;
        }
        File file = new File(musicEntity.filePath);
        // The file must exist and end in .mp3, since the cut writes an .mp3 with the audio stream
        // copied unchanged.
        if (!file.exists() || !musicEntity.filePath.endsWith(".mp3")) {
            Toast.makeText(getActivity(), "文件出错", Toast.LENGTH_SHORT).show();
            return;

        }

        if (!musicEntity.isMinimumRetention()){
            Toast.makeText(getActivity(), "最少需保留15秒时间", Toast.LENGTH_SHORT).show();
            return;
        }
        // The listener gets true with no path while the cut runs; both outcomes below later send
        // false.
        if (mMusicWaitListener != null) {
            mMusicWaitListener.onMusicWait(true, null);
        }

        Map<String,String> map=new HashMap<>();
        map.put("category","native");
        MobclickAgent.onEvent(getActivity(),"do_music_use_category_100",map);

        // The cut runs the command synchronously, so it is moved to an io thread and only its
        // result is observed on the main thread.
        Observable.just(musicEntity).subscribeOn(Schedulers.io()).map(new Func1<MusicEntity, String>() {
            @Override
            public String call(MusicEntity musicEntity) {
                return interceptMusic(musicEntity);
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<String>() {
            @Override
            public void call(String path) {
                if (mMusicWaitListener != null) {
                    mMusicWaitListener.onMusicWait(false, path);
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable e) {
                // A failed cut hands on no path; the waiting state still ends.
                if (mMusicWaitListener != null) {
                    mMusicWaitListener.onMusicWait(false, null);
                }
            }
        });
    }

    private String interceptMusic(MusicEntity musicEntity) {
        long startTime = System.currentTimeMillis();
        String outRoot = ThemeUtil.getInterceptRootOutPath(getActivity());
        // The millisecond timestamp in the name gives each cut its own file under the intercept
        // root.
        String outPath = outRoot + File.separator + System.currentTimeMillis() + ".mp3";
        // chooseStartTime is in milliseconds; for example 42500 becomes 42.5, passed to -ss, and
        // with -t 00:00:15 the clip covers 42.5 to 57.5 seconds of the track.
        float time = musicEntity.chooseStartTime / 1000f;
        StringBuilder cmdLine = new StringBuilder();
        // 从选定的开始时间截取15秒
        cmdLine.append("ffmpeg -d stdout -loglevel verbose -i ").append("\"").append(musicEntity.filePath).append("\"")
                .append(" ").append("-ss").append(" ").append(time)
                .append(" ").append("-t").append(" ").append("00:00:15").append(" ").append("-acodec copy").append(" ").append(outPath);
        Log.i("pww", "cmdLine=================" + cmdLine);
        // Blocks until the command finishes; its int result decides the return value below.
        int result = UtilityAdapter.FFmpegRun("", cmdLine.toString());
        Log.v("ygl", String.format("result is %d and use time : %d\noutPath= %s\n" + "cmdLine：%s", result, (System.currentTimeMillis() - startTime), outPath, cmdLine.toString()));
        // Only a result of 0 leaves an output file; a failed cut gives null.
        return result == 0 ? outPath : null;
    }

    @Override
    public void onSeekChange(int position, int current) {
        super.onSeekChange(position, current);
        MusicBaseAdapter.MusicHolder holder = getViewHolderByPosition(position);
        if (holder != null) {
            // Only a visible row is updated; when the row is off screen the holder is null and its
            // text is left alone.
            holder.mStartTime.setText(String.format("从 %s 截取", MusicUtil.millisecondToSecond(current)));
        }
    }

    /**
     * Maps an adapter position to the on-screen child: with the first visible item at 3, position
     * 5 is child index 2, and positions outside the visible range give null.
     */
    private MusicBaseAdapter.MusicHolder getViewHolderByPosition(int position) {
        int firstItemPosition = mLinearLayoutManager.findFirstVisibleItemPosition();
        int lastItemPosition = mLinearLayoutManager.findLastVisibleItemPosition();
        MusicBaseAdapter.MusicHolder holder = null;
        if (position >= firstItemPosition && position <= lastItemPosition) {
            int index = position - firstItemPosition;
            View childAt = mMusicView.getChildAt(index);
            if (childAt != null && mMusicView.getChildViewHolder(childAt) != null) {
                holder = (MusicBaseAdapter.MusicHolder) mMusicView.getChildViewHolder(childAt);
            }
        }
        return holder;
    }


}
