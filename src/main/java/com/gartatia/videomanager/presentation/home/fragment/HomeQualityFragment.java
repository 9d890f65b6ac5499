/*
 * Hosts a two-tab pager in which each page is a NewestFragment, with a HomeHorizontalScrollTitle
 * strip kept in step with the ViewPager in both directions. Every onCreateView runs initViews,
 * which reuses the root view, resets the tab titles and builds a fresh page list and adapter. Page
 * swipes move and select the title strip and log an analytics event, and taps on a title come back
 * through onTabChecked, which moves the pager. The tab-scroll listener must be set before the view
 * is created, because it is handed to the pages only when they are built.
 */
package com.gartatia.videomanager.presentation.home.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.gartatia.videomanager.R;
import com.gartatia.videomanager.presentation.home.view.HomeHorizontalScrollTitle;
import com.gartatia.videomanager.presentation.home.view.TwNewestMainView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class HomeQualityFragment extends Fragment implements
        HomeHorizontalScrollTitle.OnTabCheckedListener {

    private ViewPager viewPager;

    private HomeHorizontalScrollTitle scrollTitle;

    private List<String> tabNames;

    private FragmentActivity activity;

    private List<NewestFragment> fragments;

    private View rootView;

    private NewestFragment.OnTabScrollListener tabListener;

    /**
     * Only the title list exists before the view is created; the views, pages and activity are set
     * in onCreateView.
     */
    public HomeQualityFragment() {
        tabNames = new ArrayList<>();
    }

    private void initViews(View rootView) {
        scrollTitle = (HomeHorizontalScrollTitle) rootView
                .findViewById(R.id.horizontal_scroll_title);
        // This fragment receives the strip's tab taps through onTabChecked.
        scrollTitle.setOnNewsListener(this);
        viewPager = (ViewPager) rootView.findViewById(R.id.viewPager_home);
        init();
    }

    private void setupTabs() {
        // Runs again each time the view is created; the titles are set anew, not added twice.
        tabNames.clear();
        tabNames.add("精品");
        tabNames.add("最新");
        scrollTitle.setTabData(tabNames);
    }

    private void setupViewPager() {
        fragments = new ArrayList<>();
        Log.i("yxl--", "initViewPager:    ===>>>   is called");
        Bundle qualityArgs = new Bundle();
        // The first page gets type 1 and the second gets TwNewestMainView.TYPE_NEWEST;
        // NewestFragment reads this "type" argument to configure its view.
        qualityArgs.putInt("type", 1);
        NewestFragment qualityPage = new NewestFragment();
        qualityPage.setArguments(qualityArgs);
        // Each page takes the listener held at this moment, so a later setTabListener call does
        // not reach pages that are already built.
        qualityPage.setTabListener(tabListener);
        fragments.add(qualityPage);

        Bundle newestArgs = new Bundle();
        newestArgs.putInt("type", TwNewestMainView.TYPE_NEWEST);
        NewestFragment newestPage = new NewestFragment();
        newestPage.setArguments(newestArgs);
        newestPage.setTabListener(tabListener);
        fragments.add(newestPage);

        // The pages are held by this fragment's child fragment manager, so they follow its lifecycle.
        HomePagerAdapter mAdapter = new HomePagerAdapter(
                getChildFragmentManager());
        viewPager.setAdapter(mAdapter);
        // Pager positions follow the order of the fragments list, which matches tabNames: position
        // 0 is the first title and position 1 the second.
        viewPager.setCurrentItem(0);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset,
                    int positionOffsetPixels) {
                // positionOffset is the fraction of the way toward the next page, so the strip
                // follows a swipe before it settles.
                scrollTitle.scrollToTab(position, positionOffset);
            }

            @Override
            public void onPageSelected(int position) {
                scrollTitle.setSelected(position);
                Log.i("info", "onPageSelected: is called" + position);
                // The event fires on every selection, including one started by a title tap through
                // onTabChecked.
                MobclickAgent.onEvent(activity, "dohome_chanel_change_100");
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    public void init() {
        setupTabs();
        setupViewPager();
    }

    public void setTabListener(NewestFragment.OnTabScrollListener tabListener) {
        this.tabListener = tabListener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        activity = getActivity();

        // The root view is inflated once and reused when the view is recreated, but initViews
        // still runs each time.
        if (rootView == null) {
            rootView = LayoutInflater.from(activity).inflate(
                    R.layout.tw_home_fragment_quality, null);
        }
        initViews(rootView);

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.i("yxl--", "onDestroy: TwHomeQualityFragment 被销毁了===>>>  is called");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Log.i("yxl--", "onDestroy: TwHomeQualityFragment 的视图 被销毁了===>>>  is called");
    }

    /**
     * Serves pages straight from the fragments list, so the count and order follow whatever
     * setupViewPager built last.
     */
    class HomePagerAdapter extends FragmentPagerAdapter {

        public HomePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }
    }

    @Override
    public void onTabChecked(int position) {
        viewPager.setCurrentItem(position);
    }

}
