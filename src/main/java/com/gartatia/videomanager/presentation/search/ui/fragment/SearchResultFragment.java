/*
 * Shows search results as three tabbed pages in a ViewPager and loads each page on demand for the
 * current keyword. Page 0 is requested from a URL built from the keyword. Its response supplies
 * all three tab titles and the URLs of pages 1 and 2, so those pages load only after page 0 has
 * loaded the same keyword. loadedKeys keeps a page from reloading a keyword it already shows, and
 * child fragments are reached through the adapter's fragment map.
 */
package com.gartatia.videomanager.presentation.search.ui.fragment;

import android.animation.LayoutTransition;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.gartatia.videomanager.AppConfig;
import com.gartatia.videomanager.R;
import com.gartatia.videomanager.api.ApiClient;
import com.gartatia.videomanager.presentation.common.listener.ChildViewContracts.ChildViewHost;
import com.gartatia.videomanager.presentation.common.listener.ChildViewContracts.ChildViewListener;
import com.gartatia.videomanager.presentation.search.adapter.SearchResultPagerAdapter;
import com.gartatia.videomanager.presentation.search.pojo.SearchResultPOJO;
import com.gartatia.videomanager.util.LogUtils;

import java.util.ArrayList;

import rx.Subscriber;

public class SearchResultFragment extends Fragment implements ChildViewHost {
	private static String TAG = SearchResultFragment.class.getName();
	
	private ViewPager viewPager;
	private SearchResultPagerAdapter pagerAdapter;
	private SparseArray<Fragment> fragments;
	private TabLayout tabLayout;
	private String currentKeyword;
	
	/**
	 * Request URL per page; position 0 is rebuilt on each page 0 load, positions 1 and 2 come only
	 * from page 0's tabs.
	 */
	private SparseArray<String> urls =new SparseArray<String>();
	/**
	 * Keyword each page last loaded successfully, by position; empty until that page's first
	 * success.
	 */
	private SparseArray<String> loadedKeys =new SparseArray<String>();

	private void initViews(View v) {
		tabLayout = (TabLayout) v.findViewById(R.id.search_tab_layout);
		for(int i=0;i<3;i++){
			tabLayout.addTab(tabLayout.newTab());
		}
		
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
			((RelativeLayout)v).setLayoutTransition(new LayoutTransition());
		}
		tabLayout.setVisibility(View.GONE);
		tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
		viewPager = (ViewPager) v.findViewById(R.id.search_pager);
        viewPager.setOffscreenPageLimit(1);
		pagerAdapter = new SearchResultPagerAdapter(getChildFragmentManager(), tabLayout.getTabCount());
		viewPager.setAdapter(pagerAdapter);
		// Paging selects the matching tab, and selecting a tab, by touch or by paging, moves the
		// pager and calls loadPage for that position.
		viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
		tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
			@Override
			public void onTabSelected(final TabLayout.Tab tab) {
				viewPager.setCurrentItem(tab.getPosition());
				LogUtils.logInfo(TAG,"点击了-》"+tab.getPosition());
				loadPage(currentKeyword,tab.getPosition(),false);
			}

			@Override
			public void onTabUnselected(TabLayout.Tab tab) {
			}

			@Override
			public void onTabReselected(TabLayout.Tab tab) {
			}
		});
		
		// The same map the adapter fills in instantiateItem, so it only has entries for pages that
		// have been created.
		fragments = pagerAdapter.getFragments();	
	}


	public void showLoading(int position){
		if(fragments.get(position)!=null){
			((SearchSubResultFragment)fragments.get(position)).onEvent(3);
		}
	}
	
	public void showResult(SearchResultPOJO data ,int position){
		if(position==0){
			// Only page 0's response is used for the tabs, and setTabTitles reads its first three
			// entries.
			setTabTitles(data.tab);
		}
		((SearchSubResultFragment)fragments.get(position)).showData(data);
	}
	
	/**
	 * Example: if loadedKeys holds "cat" at 0 and nothing at 2, loadPage("cat", 2, false) requests
	 * urls at 2, while loadPage("dog", 2, false) does nothing until page 0 has loaded "dog".
	 */
	public void loadPage(final String keyword,final int position,final boolean isFromChild){
		
		// Loads when the page has no keyword yet, when its keyword differs, or when the request
		// comes from a child page. Tabs 1 and 2 wait until tab 0 has loaded the keyword, whose
		// response carries their URLs; tab 0 then loads the tab being shown.
		if((TextUtils.isEmpty(loadedKeys.get(position))||!TextUtils.isEmpty(loadedKeys.get(position))&&!keyword.equals(loadedKeys.get(position))||isFromChild)
				&&(position==0||keyword.equals(loadedKeys.get(0)))){
			
			if(position==0){		
				tabLayout.setVisibility(View.GONE);//先隐藏tab标签，通过请求数据后再设置
				urls.put(position, AppConfig.SEARCH_URL+keyword);//如果是第一个标签对应的url，则要加上跳转全部的url
			}
			Log.i("jdoe", "key:"+keyword+"position:"+position+"isFromChild:"+isFromChild+"mUrl:"+urls.get(position));
			 showLoading(position);
			 ApiClient.get(urls.get(position), SearchResultPOJO.class).subscribe(new Subscriber<SearchResultPOJO>(){
				@Override
				public void onCompleted() {
				}
				
				public void handleResult(SearchResultPOJO result){
					 // The keyword is recorded only on success, so after an error the same keyword
					 // can be requested again.
					 loadedKeys.put(position, keyword);
					 showResult(result ,position);
					 // When page 0 loads while another tab is showing, that tab is loaded next,
					 // now that its URL is known.
					 if(position==0&&viewPager.getCurrentItem()!=0){
						 loadPage(currentKeyword,viewPager.getCurrentItem(),false);
					 }
				}
				
				@Override
				public void onError(Throwable e) {
					showError(e,position);
				}
	
				@Override
				public void onNext(SearchResultPOJO result) {
					handleResult(result);
				}
			});
		 }
	}

	public void search(String keyword, boolean isSearchResultMain,boolean fromChild) {
		currentKeyword=keyword;//要看是否应该保持最近的关键字
		if(isSearchResultMain){
			if(viewPager.getCurrentItem()==0){
				loadPage(keyword,0,fromChild);
			}else{
				// Moving to page 0 selects tab 0, whose listener calls loadPage with
				// currentKeyword, so currentKeyword must already be set; fromChild is not passed
				// along this path.
				viewPager.setCurrentItem(0);
			}
		}else{
			loadPage(keyword,viewPager.getCurrentItem(),fromChild);
		}
	}

	public void showError(Throwable e,int position){
		
		((SearchSubResultFragment)fragments.get(position)).onEvent(2, e.getMessage());
	}

	/**
	 * Needs at least three tabs in the response; pages 1 and 2 get their URLs only here.
	 */
	public void setTabTitles(ArrayList<SearchResultPOJO.SearchTab> tab) {
		tabLayout.getTabAt(0).setText(tab.get(0).title);
		tabLayout.getTabAt(1).setText(tab.get(1).title);
		tabLayout.getTabAt(2).setText(tab.get(2).title);
		tabLayout.setVisibility(View.VISIBLE);
		urls.put(1, tab.get(1).url);
		urls.put(2, tab.get(2).url);
	}

	@Override
    public void setOnChildViewListener(ChildViewListener listener) {
		
    }

	@Override
    public void onPageChanged(int page) {
	    // A child sends 0 from its request state; this reloads the shown page for currentKeyword
	    // with isFromChild true, which skips the already-loaded check.
	    switch(page){
	    case 0:
	    	search(currentKeyword, false,true);
	    	break;
	    }
    }


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.tm_search_fragment_result_layout, null);
		initViews(v);
		return v;
	}

}
