/*
 * Pager adapter that serves a caller-owned list of MusicChannelItem pages by index, with the page
 * count equal to the list size.
 */
package com.gartatia.videomanager.transcribe.adapter;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import com.gartatia.videomanager.transcribe.fragments.MusicChannelItem;

import java.util.ArrayList;

public class MusicFragmentAdapter extends FragmentPagerAdapter {

    private ArrayList<MusicChannelItem> fragments;

    public MusicFragmentAdapter(FragmentManager fm, ArrayList<MusicChannelItem> fragments) {
        super(fm);
        this.fragments = fragments;
    }

    @Override
    public MusicChannelItem getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    /**
     * Left empty so the base class never detaches a page when it scrolls out of range, and every
     * page stays attached to the FragmentManager.
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
    }

}
