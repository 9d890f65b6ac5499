/*
 * Base for pages of online music that download zip packages with FileDownloader and unpack them.
 * downLoadMusic checks the network, logs an analytics event, marks the item and starts the URL.
 * The status listener, registered while the page is visible, hears of completion and runs
 * unMusicZip off the main thread. That step unzips into the music folder, reads the json named
 * after the zip, points filePath at the matching mp3, inserts it through MusicSQLUtil, and then
 * updates the adapter on the main thread. Play clicks go to the parent set by setOnParent.
 * mRecyclerView, mLinearLayoutManager and mNetMusicAdapter are read here but never created.
 */
package com.gartatia.videomanager.transcribe.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.SeekBar;
import android.widget.Toast;

import com.google.gson.Gson;
import com.gartatia.videomanager.R;
import com.gartatia.videomanager.util.NetworkUtils;
import com.gartatia.videomanager.transcribe.adapter.MusicBaseAdapter;
import com.gartatia.videomanager.transcribe.adapter.NetMusicAdapter;
import com.gartatia.videomanager.transcribe.data.MusicEntity;
import com.gartatia.videomanager.transcribe.utils.DefaultThemeUtil;
import com.gartatia.videomanager.transcribe.utils.MusicSQLUtil;
import com.gartatia.videomanager.transcribe.utils.ThemeUtil;
import com.gartatia.videomanager.transcribe.views.MusicRecyclerView;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.wlf.filedownloader.DownloadFileInfo;
import org.wlf.filedownloader.FileDownloader;
import org.wlf.filedownloader.listener.OnFileDownloadStatusListener;

import rx.functions.Action1;
import rx.functions.Func1;
import rx.Observable;

public class MusicBaseItemFragment extends Fragment implements MusicRecyclerView.OnMusicClickListener {

    protected RecyclerView mRecyclerView;
    protected LinearLayoutManager mLinearLayoutManager;
    protected NetMusicAdapter mNetMusicAdapter;
    /**
     * Becomes true on the first visible registration and is not cleared on hide. onDestroy
     * unregisters only when it is true.
     */
    private boolean isHasRegister = false;
    /**
     * When null, play clicks do nothing.
     */
    protected NetMusicFragment.OnNetMusicParent onParent = null;

    public void setOnParent(NetMusicFragment.OnNetMusicParent mParent) {
        onParent = mParent;
    }

    private OnFileDownloadStatusListener mOnFileDownloadStatusListener = new org.wlf.filedownloader.listener.simple.OnSimpleFileDownloadStatusListener() {
        @Override
        public void onFileDownloadStatusCompleted(final DownloadFileInfo fileEntity) {
            Log.v("ygl", "onFileDownloadStatusCompleted--------------------");
            // Completion leads to unpacking; the adapter changes only if unpacking yields a
            // MusicEntity.
            unMusicZip(fileEntity);
        }

        @Override
        public void onFileDownloadStatusDownloading(DownloadFileInfo downloadFileEntity, float downloadSpeed, long remainingTime) {
        }

        @Override
        public void onFileDownloadStatusFailed(String url, DownloadFileInfo fileEntity, OnFileDownloadStatusListener.FileDownloadStatusFailReason failReason) {
            Log.v("ygl", "onFileDownloadStatusFailed ----------------");
            // Shows the library's failure reason as a short toast.
            Toast.makeText(getContext(), failReason.getMessage(), Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onFileDownloadStatusPrepared(DownloadFileInfo downloadFileEntity) {
        }
    };

    private void unMusicZip(final DownloadFileInfo fileEntity) {

        // Unzipping, reading the json and the database insert run on the io scheduler; only the
        // adapter update is moved to the main thread.
        Observable.just(fileEntity)
                .subscribeOn(rx.schedulers.Schedulers.io())
                .map(new Func1<DownloadFileInfo, File>() {
                    @Override
                    public File call(DownloadFileInfo downloadFileEntity) {
                        File newFile = null;
                        Log.v("ygl", "音乐zip下载完毕，读取json文件");
                        // A detached fragment has no context, so this step yields null and nothing
                        // later changes.
                        if (getContext() != null) {
                            String path = ThemeUtil.getDownMusicPath(getContext());
                            File file = new File(fileEntity.getFilePath());
                            // This unzips into the music folder itself, with no category
                            // subfolder.
                            if (DefaultThemeUtil.unZip(file, path)) {
                                // The part before the last dot names both the folder and the json
                                // file. If fileEntity.getFileName() is "rain.zip", the json is <music
                                // path>/rain/rain.json. A value without a dot makes substring
                                // throw.
                                String fileName = fileEntity.getFileName().substring(0, fileEntity.getFileName().lastIndexOf("."));
                                String jsonPath = path + File.separator + fileName + File.separator + fileName + ".json";
                                newFile = new File(jsonPath);
                            }
                        }
                        return newFile;
                    }
                })
                .map(new Func1<File, MusicEntity>() {
                    @Override
                    public MusicEntity call(File newFile) {
                        MusicEntity musicEntity;
                        if (newFile == null) {
                            musicEntity = null;
                        } else {
                            // The mp3 must sit beside the json with the same base name:
                            // .../rain/rain.json gives .../rain/rain.mp3. A missing or empty json
                            // gives null, which is passed on.
                            musicEntity = fileToMusic(newFile);
                            if (musicEntity != null) {
                                //换成具体的格式
                                String fm = newFile.getAbsolutePath();
                                musicEntity.filePath = fm.substring(0, fm.lastIndexOf(".")) + ".mp3";
                                // The database row is written on the io thread, before the adapter
                                // sees the entity.
                                MusicSQLUtil.getInstance(getActivity()).insert(musicEntity);
                            }
                        }
                        return musicEntity;
                    }
                })
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Action1<MusicEntity>() {
                    @Override
                    public void call(MusicEntity mMusicEntity) {
                        // null here means no context, a failed unzip or a missing or empty json,
                        // and the list is left unchanged.
                        if (mMusicEntity != null) {
                            mNetMusicAdapter.update(mMusicEntity);
                        }
                    }
                });
    }

    /**
     * Returns null for a null or absent file. Malformed json makes Gson throw inside the map step.
     */
    private MusicEntity fileToMusic(File file) {
        MusicEntity musicEntity;
        if (file == null || !file.exists()) {
            musicEntity = null;
        } else {
            String content = DefaultThemeUtil.fileToString(file);
            musicEntity = new Gson().fromJson(content, MusicEntity.class);
        }
        return musicEntity;
    }

    /**
     * Unpacks <themeName>.zip from the music folder into a category subfolder, then sets filePath,
     * marks the item finished and stores it. Example: themeName rain and category pop give <music
     * path>/pop/rain/rain.mp3. It returns true whatever the outcome.
     */
    private boolean unMusicZip(final MusicEntity musicPOJO) {
        String filePath = ThemeUtil.getDownMusicPath(getActivity()) + File.separator + musicPOJO.themeName + ".zip";
        final File file = new File(filePath);
        String path = ThemeUtil.getDownMusicPath(getContext()) + File.separator + musicPOJO.category;
        DefaultThemeUtil.unZip(file, path);
        musicPOJO.filePath = path + File.separator + musicPOJO.themeName + File.separator + musicPOJO.themeName + ".mp3";
        musicPOJO.isDownFinish = true;
        musicPOJO.isDownloading = false;
        // The zip is deleted after unpacking, so a second call for the same item finds no archive.
        file.delete();
        MusicSQLUtil.getInstance(getContext()).insert(musicPOJO);
        return true;
    }

    @Override
    public void onMusicClick(int position) {

    }

    @Override
    public void onMusicPlay(MusicEntity musicPOJO) {
        if (onParent != null) {
            onParent.onPlayItemMusic(musicPOJO);
        }
    }

    protected synchronized void downLoadMusic(int position, MusicEntity musicPOJO) {
        // Without an active network only a toast is shown; the item is not flagged and nothing
        // starts.
        if (!NetworkUtils.isActiveNetworkAvailable(getContext())) {
            Toast.makeText(getContext(), getString(R.string.tm_no_net), Toast.LENGTH_SHORT).show();
        } else {
            Map<String, String> map = new HashMap<>();
            map.put("category", musicPOJO.category);
            // Sends an analytics event carrying the item's category.
            MobclickAgent.onEvent(getContext(), "do_music_download_category_100", map);
            // Flags the item before the transfer starts and redraws every row, not just this
            // position.
            musicPOJO.isDownloading = true;
            mNetMusicAdapter.notifyDataSetChanged();
            // Only the URL is handed over. The finished file is later matched to its json by its
            // own file name in unMusicZip, not to this item.
            FileDownloader.start(musicPOJO.downUrl);
        }
    }

    @Override
    public void onMusicDownLoad(int position, MusicEntity musicPOJO) {
        downLoadMusic(position, musicPOJO);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // While visible the listener is registered. On hide every FileDownloader task is paused
        // and the listener removed, so completions that arrive while hidden are not unpacked by
        // this page.
        if (getUserVisibleHint()) {
            FileDownloader.registerDownloadStatusListener(mOnFileDownloadStatusListener);
            isHasRegister = true;
        } else {
            FileDownloader.pauseAll();
            FileDownloader.unregisterDownloadStatusListener(mOnFileDownloadStatusListener);
        }
    }

    @Override
    public void onSeekChange(int position, int progress) {

    }

    @Override
    public void onSeekEnd(SeekBar seekBar) {
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }


    /**
     * Returns the holder for an adapter position only while it is on screen, else null. The child
     * index is pos minus the first visible position: with first 4 and pos 6 it reads child 2.
     */
    private MusicBaseAdapter.MusicHolder getViewHolderByPosition(int pos) {
        MusicBaseAdapter.MusicHolder holder = null;
        int first = mLinearLayoutManager.findFirstVisibleItemPosition();
        int last = mLinearLayoutManager.findLastVisibleItemPosition();
        if (pos >= first && pos <= last) {
            View view = mRecyclerView.getChildAt(pos - first);
            if (view != null && mRecyclerView.getChildViewHolder(view) != null) {
                Log.v("ygl", "null --------------------------3");
                holder = (MusicBaseAdapter.MusicHolder) mRecyclerView.getChildViewHolder(view);
            } else {
                Log.v("ygl", "null --------------------------2");
            }
        } else {
            Log.v("ygl", "null --------------------------1");
        }
        return holder;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (isHasRegister) {
            // The flag is cleared first, so a repeated onDestroy does not unregister again.
            isHasRegister = false;
            FileDownloader.unregisterDownloadStatusListener(mOnFileDownloadStatusListener);
        }
    }
}
