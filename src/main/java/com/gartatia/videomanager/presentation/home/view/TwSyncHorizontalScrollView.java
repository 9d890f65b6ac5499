/*
 * Horizontal scroll view that shows or hides a left and a right arrow to hint at content beyond
 * either edge. Once setIndicators supplies the content view, both arrows and an optional host
 * activity, every scroll change sets the arrows from the current offset.
 */
package com.gartatia.videomanager.presentation.home.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;

/**
 * 带左右指示箭头的横向滚动视图
 */
public class TwSyncHorizontalScrollView extends HorizontalScrollView {

	/** 左右滑动指示箭头 */
	private ImageView rightIndicator;
	private ImageView leftIndicator;
	private View contentView; // container of the scrolled content

	private int visibleWidth;

	private Activity hostActivity;
	/** 需要切换到菜单 */
	private int scrollTarget;
	private int pendingScroll = 0;
	/**
	 * When run, smoothly scrolls horizontally to whatever scrollTarget holds at that moment.
	 */
	private Runnable scrollToTarget = new Runnable() {
		@Override
		public void run() {
			smoothScrollTo(scrollTarget, 0);
		}
	};

	/**
	 * 滑动响应，根据滚动位置切换左右指示箭头
	 * 
	 * @param l
	 * @param t
	 * @param oldl
	 * @param oldt
	 */
	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);

		// Nothing changes until all three views are set, or once the host is finishing; a null
		// host is allowed.
		if ((hostActivity != null && hostActivity.isFinishing()) || null == contentView
				|| null == rightIndicator || null == leftIndicator)
			return;

		visibleWidth = getWidth();
		// Content no wider than the viewport cannot scroll, so both arrows hide.
		if (contentView.getWidth() <= visibleWidth) {
			leftIndicator.setVisibility(View.GONE);
			rightIndicator.setVisibility(View.GONE);
		} else {
			if (l == 0) {
				leftIndicator.setVisibility(View.GONE);
				rightIndicator.setVisibility(View.VISIBLE);
			} else if (contentView.getWidth() - l == visibleWidth) {
				leftIndicator.setVisibility(View.VISIBLE);
				rightIndicator.setVisibility(View.GONE);
			} else {
				leftIndicator.setVisibility(View.VISIBLE);
				rightIndicator.setVisibility(View.VISIBLE);
			}
		}
	}
	
	public TwSyncHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * The scrolled content, the two arrows and the host activity (may be null); the arrows
	 * follow the scroll once these are set.
	 */
	public void setIndicators(View content, ImageView left, ImageView right, Activity host) {
		contentView = content;
		leftIndicator = left;
		rightIndicator = right;
		hostActivity = host;
	}
	
	private int indicatorWidth;

	public int getIndicatorWidth() {
		return indicatorWidth;
	}
}
