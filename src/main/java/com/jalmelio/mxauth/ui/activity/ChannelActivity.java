/*
 * Base activity that switches between a subclass's contentView and a NetErrAndLoadView by a
 * numeric state: 0 is loading, 1 is content and 2 is error. Subclasses must assign contentView and
 * netErrView before calling showState, or nothing changes.
 */
package com.jalmelio.mxauth.ui.activity;

import android.view.View;

import com.jalmelio.mxauth.ui.view.NetErrAndLoadView;
import com.jalmelio.mxauth.ui.view.ViewListeners.ChildViewListener;
import com.jalmelio.mxauth.ui.view.ViewListeners.ErrorRetryListener;

public abstract class ChannelActivity extends BaseActivity implements ErrorRetryListener,ChildViewListener {
	private static String TAG = ChannelActivity.class.getName();
	protected View contentView;
	protected ChildViewListener listener;
	protected ErrorRetryListener callback;
	protected NetErrAndLoadView netErrView;
	@Override
	public void showState(int state) {
		this.showState(state, null);
	}

	public void showState(int state, String errorMsg) {
		this.showStateWithView(state, errorMsg, null);
	}

	/**
	 * 显示状态
	 * @param state：网络状态
	 * @param errorMsg：错误信息
	 * @param errMsgLayout：错误信息布局
	 */
	public void showStateWithView(int state, String errorMsg,
			View errMsgLayout) {
		// State 0 also calls callback.onStateChanged(0), so callback must be set before loading is
		// shown; values other than 0 to 2 are ignored.
		if (contentView != null && netErrView != null) {
			switch (state) {
			case 0:
				netErrView.showLoading();
				contentView.setVisibility(View.GONE);
				callback.onStateChanged(0);
				break;
			case 1:
				// State 1 hides the error view outright rather than asking it to stop loading.
				netErrView.setVisibility(View.GONE);
				contentView.setVisibility(View.VISIBLE);
				break;
			case 2:
				netErrView.setVisibility(View.VISIBLE);
				netErrView.showError(errorMsg);
				contentView.setVisibility(View.GONE);
				break;
			default:
				break;
			}
		}
	}
	public void setListener(ChildViewListener listener){
		this.listener = listener;
	}

	@Override
	public void onStateChanged(int state) {
		
	}
	
}
