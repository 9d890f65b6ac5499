/*
 * Supplies a fixed number of pages, each a new SearchSubResultFragment, and records every fragment
 * the pager instantiates by position so the host can reach it through getFragments.
 */
package com.gartatia.videomanager.presentation.search.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.SparseArray;
import android.view.ViewGroup;

import com.gartatia.videomanager.presentation.search.ui.fragment.SearchSubResultFragment;

public class SearchResultPagerAdapter extends FragmentStatePagerAdapter {
	int count;
	SparseArray<Fragment>fragments=new SparseArray<Fragment>();
	public SearchResultPagerAdapter(FragmentManager fm,int count) {
		super(fm);
		this.count=count;
	}

	@Override
	public Fragment getItem(int position) {
		return new SearchSubResultFragment();
	}
	
	@Override
	public void destroyItem(ViewGroup container,int position,Object object){
		// 不销毁页面，已创建的fragment保留在fragments中
	}
	
	public SparseArray<Fragment>getFragments(){
		return fragments;
	}
	@Override
	public int getCount() {
		return count;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		Fragment f=(Fragment) super.instantiateItem(container, position);
		// Keyed by position and overwritten on each call, so the map holds the fragment most
		// recently attached for each page.
		fragments.put(position,f);
		return f;
	}
}
