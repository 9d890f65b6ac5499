/*
 * Shows the search tag screen with a main tag view, a history view and a hot tag view, and passes
 * its SearchKeyListener to the history and hot views.
 */
package com.gartatia.videomanager.presentation.search.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.gartatia.videomanager.R;
import com.gartatia.videomanager.presentation.search.SearchKeyListener;
import com.gartatia.videomanager.presentation.search.ui.view.SearchHistoryTagView;
import com.gartatia.videomanager.presentation.search.ui.view.SearchHotTagView;
import com.gartatia.videomanager.presentation.search.ui.view.SearchTagMainView;

public class SearchTagFragment extends Fragment{
	
	private SearchTagMainView tagView;
	private SearchHistoryTagView historyView;
	private SearchHotTagView hotView;
	/**
	 * Handed to the views only in initViews, so it must be set before onCreateView runs; a later
	 * setOnSearchKeyListener does not reach views that already exist.
	 */
	SearchKeyListener listener;

	public void initViews(View view) {
		// tagView is looked up but is not given the listener.
		tagView = (SearchTagMainView) view.findViewById(R.id.search_tag_layout);
		historyView=(SearchHistoryTagView) view.findViewById(R.id.search_tag_history_layout);
		hotView=(SearchHotTagView) view.findViewById(R.id.search_tag_hot_layout);
		
		historyView.setOnSearchKeyListener(listener);
		hotView.setOnSearchKeyListener(listener);
	}

	public void setOnSearchKeyListener(SearchKeyListener listener) {
		this.listener=listener;
    }

	@Override
    public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
    }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.tm_search_fragment_tag_layout, null);
		initViews(v);
		return v;
	}

}
