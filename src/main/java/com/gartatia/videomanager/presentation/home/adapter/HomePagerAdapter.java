/*
 * Pages through a caller-supplied fragment list by index, so the page count is simply the list
 * size.
 */
package com.gartatia.videomanager.presentation.home.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

public class HomePagerAdapter extends FragmentPagerAdapter {

    private FragmentManager fragmentManager;
    /**
     * The adapter keeps the caller's list reference and reads it on every getCount and getItem, so
     * changes to it show after notifyDataSetChanged.
     */
    private List<Fragment> fragments;

    public HomePagerAdapter(FragmentManager fm, List<Fragment> fragments) {
        super(fm);
        this.fragmentManager = fm;
        this.fragments = fragments;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    // POSITION_NONE：数据变化时重新创建所有页面
    @Override public int getItemPosition(Object object) {
        return POSITION_NONE;
    }
}
