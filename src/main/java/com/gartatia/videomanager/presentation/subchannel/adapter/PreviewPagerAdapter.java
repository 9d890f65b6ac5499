package com.gartatia.videomanager.presentation.subchannel.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.SparseArray;
import android.view.ViewGroup;

import com.gartatia.videomanager.presentation.subchannel.pojo.PreviewPOJO;
import com.gartatia.videomanager.presentation.subchannel.view.PreviewFragment;

/**
 * Pager adapter over the preview images that keeps one PreviewFragment per position, so the
 * activity can reach the fragment of the page on screen.
 */
public class PreviewPagerAdapter extends FragmentPagerAdapter {

    private PreviewPOJO preview;

    private SparseArray<PreviewFragment> fragments;

    public PreviewPagerAdapter(FragmentManager fm) {
        super(fm);
        // No preview is set yet, so getCount() is 0 here and this is only an initial capacity.
        fragments = new SparseArray<>(getCount());
    }

    /**
     * Returns null for any position whose fragment the pager has not yet instantiated.
     */
    public PreviewFragment getFragment(int item) {
        return fragments.get(item);
    }

    public void setPreview(PreviewPOJO preview) {
        this.preview = preview;
        // preview and its previewImgs must be non-null. The cache is replaced, so fragments built
        // for earlier data are no longer returned by getFragment.
        fragments = new SparseArray<>(this.preview.previewImgs.size());
    }

    @Override
    public int getCount() {
        // Zero pages until a preview with a non-null image list is set.
        return preview != null && preview.previewImgs != null ? preview.previewImgs.size() : 0;
    }

    @Override
    public Fragment getItem(int position) {
        Fragment frag;
        // Reuse the cached fragment so the pager and getFragment always refer to the same
        // instance.
        if (fragments.get(position) != null) {
            frag = fragments.get(position);

        } else {
            frag = PreviewFragment.newInstance(preview.previewImgs.get(position), preview.isFullScreen);
            fragments.put(position, (PreviewFragment) frag);
        }
        return frag;
    }

    /**
     * A page's fragment that the FragmentManager kept (after a rotation) comes back here without
     * getItem, so it is cached here as well.
     */
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        PreviewFragment frag = (PreviewFragment) super.instantiateItem(container, position);
        fragments.put(position, frag);
        return frag;
    }

    /**
     * Pages are tagged by their image as well as their position, so a new preview (onNewIntent)
     * gets fragments of its own, while the same preview restored after a rotation finds its own.
     */
    @Override
    public long getItemId(int position) {
        return ((long) String.valueOf(preview.previewImgs.get(position).url).hashCode() << 32) + position;
    }
}
