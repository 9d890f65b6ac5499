/*
 * Shows one music channel's tracks in a RecyclerView, loading them only once, the first time the
 * page is both created and visible to the user. The "default" channel reads the local database
 * through MusicSQLUtil. Other channels fetch from the channel URL and keep a JSON file cache,
 * reusing it until the app version changes. The loaded list goes into a NetMusicAdapter that
 * reports clicks back to this fragment. When the page is hidden, the adapter is told and the
 * parent's media playback is stopped; mRecyclerView, mNetMusicAdapter and onParent are shared with
 * MusicBaseItemFragment.
 */
package com.gartatia.videomanager.transcribe.fragments;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.gartatia.videomanager.R;
import com.gartatia.videomanager.api.ApiClient;
import com.gartatia.videomanager.app.AppVersion;
import com.gartatia.videomanager.presentation.common.view.NetErrAndLoadView;
import com.gartatia.videomanager.presentation.home.decoration.ListDividerItemDecoration;
import com.gartatia.videomanager.transcribe.adapter.NetMusicAdapter;
import com.gartatia.videomanager.transcribe.data.MusicChannelEntity;
import com.gartatia.videomanager.transcribe.data.MusicEntity;
import com.gartatia.videomanager.transcribe.data.MusicPOJO;
import com.gartatia.videomanager.transcribe.utils.DefaultThemeUtil;
import com.gartatia.videomanager.transcribe.utils.MusicSQLUtil;
import com.gartatia.videomanager.transcribe.utils.ThemeUtil;
import com.gartatia.videomanager.util.PrefUtils;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.Subscriber;
import rx.schedulers.Schedulers;

public class MusicChannelItem extends MusicBaseItemFragment {


    /**
     * Channel read from the arguments in onCreateView; its alias picks the data source and sets
     * the adapter's default-channel flag.
     */
    private MusicChannelEntity mChannelItem;
    /**
     * Cleared after the first load starts and never set back, so each fragment instance loads at
     * most once, and a failed load is not retried.
     */
    private boolean isFirst = true;
    /**
     * Set in onActivityCreated; setUserVisibleHint can arrive before the views exist, so lazyInit
     * waits for this.
     */
    private boolean isPrepared = false;
    /**
     * Loading/error view: hidden once data arrives, or left showing the failure message when the
     * load fails.
     */
    private NetErrAndLoadView mLoadView;


    /**
     * Stores the channel under "item", the key onCreateView reads back; arguments are kept by the
     * framework when the fragment is recreated.
     */
    static MusicChannelItem newInstance(MusicChannelEntity item) {
        MusicChannelItem f = new MusicChannelItem();
        Bundle args = new Bundle();
        args.putParcelable("item", item);
        f.setArguments(args);
        return f;
    }

    /**
     * 获取数据
     */
    private Observable<ArrayList<MusicEntity>> getData(MusicChannelEntity entity) {
        //常用频道从数据库读取
        if (entity.alias.equals("default")) {
            return getFromDb();
        } else {
            return getFromNet(entity);
        }
    }

    /**
     * 从数据库读取音乐数据
     */
    private Observable<ArrayList<MusicEntity>> getFromDb() {
        // No scheduler is set here, unlike both branches of getFromNet.
        return MusicSQLUtil.getInstance(getContext()).search();
    }

    /**
     * 是否需要从网络更新音乐数据
     */
    private boolean shouldUpdate(MusicChannelEntity entity) {
        // Refetch when the cache file is missing or when pref "music_<alias>" does not equal the
        // current app version; the "" default means a channel never fetched always refetches.
        // After an upgrade the versions differ once, and the map in getFromNet then stores the new
        // one.
        return  !ThemeUtil.getMusicFile(getContext(), entity).exists() || !AppVersion.getVersion().equals(PrefUtils.getPrefString(getContext(), "music_" + entity.alias, ""));
    }

    /**
     * 从网络获取并缓存到本地，无需更新时读取本地缓存
     */
    private synchronized Observable<ArrayList<MusicEntity>> getFromNet(MusicChannelEntity channelEntity) {
        // Captured before either branch so both log lines measure from the same start.
        long startTime = System.currentTimeMillis();
        if (shouldUpdate(channelEntity)) {
            // The subscription moves to the io scheduler; the map writes the cache file and the
            // version pref, then marks each item.
            return ApiClient.fetch(channelEntity.url, MusicPOJO.class).subscribeOn(Schedulers.io()).map(new Func1<MusicPOJO, ArrayList<MusicEntity>>() {
                @Override
                public ArrayList<MusicEntity> call(MusicPOJO musicPOJO) {
                    ArrayList<MusicEntity> list = musicPOJO.list;
                    // Serialized before the loop below, so the isFromNative and isDownFinish
                    // values set there are not in the cache file; only the returned list carries
                    // them.
                    String data = new Gson().toJson(list);
                    // File first, version pref after, so the next shouldUpdate finds the file and
                    // this version and reads the cache instead of fetching.
                    DefaultThemeUtil.strToFile(data, getContext(), ThemeUtil.getMusicFile(getContext(), channelEntity));
                    PrefUtils.putPrefString(getContext(), "music_" + channelEntity.alias, AppVersion.getVersion());
                    for (MusicEntity item : list) {
                        item.isFromNative = false;
                        // Checked against the local music database for every item on each network
                        // load.
                        item.isDownFinish = MusicSQLUtil.getInstance(getActivity()).isMusicAlreadyHas(item);
                    }
                    Log.v("ygl", "get music data from net and use time :" + (System.currentTimeMillis() - startTime));
                    return list;
                }
            });
        } else {
            // The channel is wrapped in just() so that the file read and the JSON parse run on the
            // io scheduler.
            return Observable.just(channelEntity).subscribeOn(Schedulers.io()).map(new Func1<MusicChannelEntity, ArrayList<MusicEntity>>() {
                @Override
                public ArrayList<MusicEntity> call(MusicChannelEntity channelEntity) {
                    String data = DefaultThemeUtil.fileToString(ThemeUtil.getMusicFile(getContext(), channelEntity));
                    // The TypeToken keeps the ArrayList<MusicEntity> element type, which would
                    // otherwise be lost to erasure.
                    ArrayList<MusicEntity> list = new Gson().fromJson(data, new TypeToken<ArrayList<MusicEntity>>() {
                    }.getType());
                    Log.v("ygl", "get music data from file and use time :" + (System.currentTimeMillis() - startTime));
                    return list;
                }
            });
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Covers a page that is already visible when created: setUserVisibleHint fired earlier but
        // skipped the load because isPrepared was false.
        isPrepared = true;
        lazyInit();
    }

    private void lazyInit() {
        // Example: an off-screen page gets onActivityCreated (prepared, but the hint is false), so
        // nothing loads; swiping to it calls setUserVisibleHint(true), all three conditions hold,
        // and it loads once.
        if (isPrepared && isFirst && getUserVisibleHint()) {
            initData();
            isFirst = false;
        }
    }


    private void initData() {
        // observeOn the main thread, because onNext and onError touch views.
        getData(mChannelItem).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<ArrayList<MusicEntity>>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                Log.e("ygl", "get music item form net and error and " + e.getMessage());
                mLoadView.showMessage("加载失败");
            }

            @Override
            public void onNext(ArrayList<MusicEntity> list) {
                MusicChannelItem.this.initData(list);
            }
        });
    }


    private void initData(List<MusicEntity> musicEntities) {
        mLoadView.setVisibility(View.GONE);
        // The third argument is true only for the "default" channel.
        mNetMusicAdapter = new NetMusicAdapter(getActivity(), musicEntities, mChannelItem.alias.equals("default"));
        mNetMusicAdapter.setMusicClickListener(MusicChannelItem.this);
        mLinearLayoutManager = new LinearLayoutManager(getContext());
        mRecyclerView.setLayoutManager(mLinearLayoutManager);
        // A new divider is added on each call; the isFirst guard limits this to one call per
        // instance.
        mRecyclerView.addItemDecoration(new ListDividerItemDecoration(getActivity(), R.drawable.tw_item_decoration));
        mRecyclerView.setAdapter(mNetMusicAdapter);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // onCreateView runs before onActivityCreated, so mChannelItem is set before lazyInit can
        // reach getData.
        mChannelItem = getArguments().getParcelable("item");
        View root = inflater.inflate(R.layout.tw_music_fragment_layout, container, false);
        mRecyclerView = (RecyclerView) root.findViewById(R.id.native_recycler_view);
        mLoadView = (NetErrAndLoadView)root.findViewById(R.id.netErrAndLoad);
        if (root.getParent() != null) {
            ((ViewGroup) root.getParent()).removeView(root);
        }
        return root;
    }

    @Override
    public void onMusicClick(int position) {
        super.onMusicClick(position);
    }


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // When hidden, the adapter is told and the parent stops playback, so this page's music
        // does not keep playing off-screen.
        if (getUserVisibleHint()) {
            lazyInit();
        } else {
            if (mNetMusicAdapter != null) {
                mNetMusicAdapter.onHidden();
            }
            if (onParent != null) {
                onParent.onStopMediaPlay();
            }
        }
    }
}
