/*
 * Shows online music as channel tabs over a ViewPager, with one MusicChannelItem page per channel,
 * and on save passes the chosen music file's path straight to the waiting listener. The channel
 * list starts with a built-in default channel. When a network is available, onActivityCreated
 * fetches more channels, and initData then rebuilds titles and pages from the list in the same
 * order. The tab bar and pager drive each other through the two listeners, and each page plays or
 * stops music through the parent callback relayed to the base fragment.
 */
package com.gartatia.videomanager.transcribe.fragments;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.gartatia.videomanager.AppConfig;
import com.gartatia.videomanager.R;
import com.gartatia.videomanager.api.ApiClient;
import com.gartatia.videomanager.presentation.home.view.HomeHorizontalScrollTitle;
import com.gartatia.videomanager.transcribe.adapter.MusicFragmentAdapter;
import com.gartatia.videomanager.transcribe.data.MusicChannelEntity;
import com.gartatia.videomanager.transcribe.data.MusicChannelPOJO;
import com.gartatia.videomanager.transcribe.data.MusicEntity;
import com.gartatia.videomanager.util.NetworkUtils;
import com.umeng.analytics.MobclickAgent;
import com.yixia.camera.util.StringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import rx.Subscriber;

public class NetMusicFragment extends MusicBaseFragment {

    private HomeHorizontalScrollTitle mTitle;
    private ViewPager mViewPager;
    private ArrayList<MusicChannelItem> fragments = new ArrayList<MusicChannelItem>();
    /**
     * The constructor puts the default channel first, so the list is never empty and the tabs
     * always start with it.
     */
    private ArrayList<MusicChannelEntity> mChannelItems = new ArrayList<>();

    public NetMusicFragment() {
        MusicChannelEntity defaultChannelEntity = new MusicChannelEntity();
        defaultChannelEntity.name = "常用";
        defaultChannelEntity.resid = 0;
        defaultChannelEntity.alias = "default";
        mChannelItems.add(defaultChannelEntity);
    }


    public interface OnNetMusicParent {
        void onPlayItemMusic(MusicEntity entity);

        void onStopMediaPlay();
    }

    /**
     * With no active network the fetch is skipped and only the default channel is shown.
     */
    private void getDataFromNet() {
        if (!NetworkUtils.isActiveNetworkAvailable(getContext())) {
            initData();
        } else {
            ApiClient.fetch(AppConfig.MUSIC_CHANNEL_URL, MusicChannelPOJO.class).subscribe(new Subscriber<MusicChannelPOJO>() {
                @Override
                public void onCompleted() {
                    Log.i("ygl", "getCompleted");
                }

                @Override
                public void onError(Throwable e) {
                    Log.e("ygl", "get music channel from net error :" + e.getMessage());
                    // Without the server's channels the built-in "常用" channel is still shown.
                    initData();
                }

                @Override
                public void onNext(MusicChannelPOJO musicChannelPOJO) {
                    // Server channels are appended after the default one, so tab 0 stays the
                    // default channel.
                    mChannelItems.addAll(musicChannelPOJO.list);
                    initData();
                }
            });
        }
    }


    private HomeHorizontalScrollTitle.OnTabCheckedListener onTitleListener = new HomeHorizontalScrollTitle.OnTabCheckedListener() {
        @Override
        public void onTabChecked(int position) {
            // Switches pages without the swipe animation; the page change listener then updates
            // the tab bar.
            mViewPager.setCurrentItem(position, false);
        }
    };

    private ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // Passing the fractional offset lets the tab indicator follow a swipe part-way between
            // tabs.
            mTitle.scrollToTab(position, positionOffset);
        }

        @Override
        public void onPageSelected(int position) {
            mTitle.setSelected(position);
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    // 1、获取频道
    // 2、初始化Fragment

    private void initData() {
        ArrayList<String> titles = new ArrayList<>();
        // Cleared first so a rebuild keeps no pages from an earlier call; titles and fragments are
        // filled in the same order, so a tab index equals its page index.
        fragments.clear();
        for (MusicChannelEntity entity : mChannelItems) {
            titles.add(entity.name);
            MusicChannelItem fragment = MusicChannelItem.newInstance(entity);
            // Each page reports play and stop requests through parent instead of holding a player
            // itself.
            fragment.setOnParent(parent);
            fragments.add(fragment);
        }

        mTitle.setTabData(titles);
        mViewPager.setAdapter(new MusicFragmentAdapter(getChildFragmentManager(), fragments));
        mViewPager.setCurrentItem(0);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.tw_net_music_fragment_layout, container, false);
        mViewPager = (ViewPager) view.findViewById(R.id.net_music_viewpager);
        mViewPager.addOnPageChangeListener(onPageChangeListener);
        mTitle = (HomeHorizontalScrollTitle) view.findViewById(R.id.horizontal_scroll_title);
        mTitle.setOnNewsListener(onTitleListener);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView, so mTitle and mViewPager exist when initData fills them.
        getDataFromNet();
    }

    @Override
    protected void onHidden() {
        if (fragments == null || fragments.size() == 0) {
            return;
        }
        // Only the page being shown is told it is no longer visible.
        MusicChannelItem musicChannelItem = fragments.get(mViewPager.getCurrentItem());
        if (musicChannelItem != null) {
            musicChannelItem.setUserVisibleHint(false);
        }
    }

    @Override
    public void save() {
        // mCurrentMusic is the inherited selection; a null entity, an empty path or a missing file
        // all end with the same toast.
        if (mCurrentMusic == null || StringUtils.isEmpty(mCurrentMusic.filePath)) {
            Toast.makeText(getActivity(), "未选择文件", Toast.LENGTH_SHORT).show();
            return;
        }
        File file = new File(mCurrentMusic.filePath);
        if (!file.exists()) {
            Toast.makeText(getActivity(), "未选择文件", Toast.LENGTH_SHORT).show();
            return;
        }
        Map<String,String> map=new HashMap<>();
        map.put("category",mCurrentMusic.category);
        MobclickAgent.onEvent(getActivity(),"do_music_use_category_100",map);
        // No cut is made for online music: the listener at once receives false with the existing
        // file's absolute path.
        mMusicWaitListener.onMusicWait(false, file.getAbsolutePath());

    }


    /**
     * Relays the pages' requests to the inherited playMusic and stopMediaPlay, so every channel
     * page goes through the same playback calls.
     */
    private OnNetMusicParent parent = new OnNetMusicParent() {
        @Override
        public void onPlayItemMusic(MusicEntity musicEntity) {
            playMusic(musicEntity);
        }

        @Override
        public void onStopMediaPlay() {
            stopMediaPlay();
        }
    };

}
