/*
 * One page of search results that switches between a result view and a loading-or-error view by
 * event number. The parent SearchResultFragment sends 3 before a request and 2 with a message on
 * failure. On success it calls showData, which fills the result view and sends 1. Events from the
 * loading-or-error view reach the same onEvent because this fragment is registered as that view's
 * listener; state 0 shows loading and asks the parent to reload.
 */
package com.gartatia.videomanager.presentation.search.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.gartatia.videomanager.R;
import com.gartatia.videomanager.presentation.common.listener.ChildViewContracts.ChildViewListener;
import com.gartatia.videomanager.presentation.common.view.NetErrAndLoadView;
import com.gartatia.videomanager.presentation.search.pojo.SearchResultPOJO;
import com.gartatia.videomanager.presentation.search.ui.view.SearchSubResultMainVIew;

public class SearchSubResultFragment extends Fragment implements ChildViewListener {

    protected NetErrAndLoadView netErrView;
    private SearchSubResultMainVIew mainView;
    /**
     * 更新当前state
     */
    public void updateState(int state, String cause, View view) {
        // Until initViews has found both views, every state change is ignored.
        if (this.mainView != null && this.netErrView != null){
            switch (state) {
            // Unlike state 3, this also calls the parent's onPageChanged(0), so this fragment must
            // be a child of SearchResultFragment.
            case 0: // 正在请求
                this.netErrView.setVisibility(View.VISIBLE);
                this.netErrView.showLoading();
                this.mainView.setVisibility(View.GONE);
                ((SearchResultFragment)this.getParentFragment()).onPageChanged(0);
                break;
            case 1: // 加载完成
                this.netErrView.setVisibility(View.GONE);
                this.mainView.setVisibility(View.VISIBLE);
                break;
            case 2: // 出错
                this.netErrView.setVisibility(View.VISIBLE);
                this.netErrView.showError(cause);
                this.mainView.setVisibility(View.GONE);
                break;
            case 3: // 加载中
                this.netErrView.setVisibility(View.VISIBLE);
                this.netErrView.showLoading();
                this.mainView.setVisibility(View.GONE);
                break;
            }
        }
    }

    public void initViews(View view) {
        this.mainView = (SearchSubResultMainVIew) view.findViewById(R.id.mainView);
        this.netErrView = (NetErrAndLoadView) view.findViewById(R.id.netErrAndLoad);

        this.netErrView.setOnChildViewListener(this);
    }
    
    public void showData(SearchResultPOJO data){
    	mainView.setData(data);
    	onEvent(1);
    }
    
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.tm_search_result_sub, null);
		initViews(v);
		return v;
	}

	@Override
	public void onEvent(int eventType) {
		// Events without a message pass null as the cause.
		onEvent(eventType,null);
	}

	@Override
	public void onEvent(int eventType, String obj) {
		 updateState(eventType, obj,null);
		
	}
}
