/*
 * Switches a container between a loading spinner and a tappable error message, finding both
 * children by id after inflation. After an error is shown, the first tap reports state 0 to the
 * registered child-view listener and then removes its own click handler. Each later showError
 * installs a fresh handler, so each shown error can trigger at most one retry.
 */
package com.jalmelio.mxauth.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jalmelio.mxauth.R;

public class NetErrAndLoadView extends LinearLayout implements ViewListeners.ErrorRetryListener{

	private TextView messageView;
	private ProgressBar progressBar;
	private ViewListeners.ChildViewListener childViewListener;

	public NetErrAndLoadView(Context context) {
		this(context, null);
	}

	public NetErrAndLoadView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void showLoading() {
		progressBar.setVisibility(VISIBLE);
		messageView.setVisibility(GONE);
	}

	public void showError(String message) {
		progressBar.setVisibility(GONE);
		messageView.setVisibility(VISIBLE);
		messageView.setText(message);
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				childViewListener.showState(0);
				NetErrAndLoadView.this.setOnClickListener(null);
			}
		});
	}


	@Override
	public void onStateChanged(int state) {

	}
	

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// showLoading and showError use these two fields, so they work only once this view has
		// been inflated from a layout that contains both ids.
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		messageView = (TextView) findViewById(R.id.textView);
	}
	
	public void setOnChildViewListener(ViewListeners.ChildViewListener listener) {
		this.childViewListener = listener;
	}
}
