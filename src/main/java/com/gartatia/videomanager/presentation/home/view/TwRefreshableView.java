/*
 * Vertical layout that puts a hidden header above its inflated content and turns a downward drag,
 * begun while the content is at its top, into pull-to-refresh. Touch events move the header by
 * changing its top margin. Release either refreshes or hides it, and a Scroller animates the
 * margin frame by frame through computeScroll. A refresh calls the listener and keeps the header
 * shown until finishRefresh scrolls it back to hiddenMargin.
 */
package com.gartatia.videomanager.presentation.home.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.Scroller;
import android.widget.TextView;

import com.gartatia.videomanager.R;

public class TwRefreshableView extends LinearLayout {

	/**
	 * 下拉刷新监听器，用于通知外部（Activity）下拉刷新的具体事件
	 */
	public interface RefreshListener {
		/**
		 * @param view 触发刷新的视图
		 */
		public void onRefresh(TwRefreshableView view);
	}

	private Context context;

	/** 下拉刷新组件 */
	private View headerView;
	/** 处理滑动效果的，使其流畅化 */
	private Scroller scroller;
	/** 刷新进度条 */
	private ProgressBar progressBar;
	private TextView refreshingText;
	/** 刷新状态文本提示 */
	private TextView hintText;
	/** 显示最后一次刷新的时间 */
	private TextView timeText;

	/** 上一次触摸的Y坐标 */
	private int lastY;
	/** 隐式布局的高度 */
	private int hiddenMargin = -220;

	/** 上一次的刷新时间 */
	private Long lastRefreshTime = null;

	/** 下拉与松开时的提示文本 */
	private String pullText;
	private String releaseText;
	/** 用于让控件锁定，不能滑动 */
	private boolean locked = false;

	private boolean refreshEnabled = true;
	private boolean refreshTriggered = false;

	/** 刷新的回调函数 */
	private RefreshListener refreshListener;

	public TwRefreshableView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initViews();
	}

	private void initViews() {

		scroller = new Scroller(context);
		// 添加下拉刷新组件
		headerView = LayoutInflater.from(context).inflate(
				R.layout.tw_refresh_top_item, null);
		progressBar = (ProgressBar) headerView
				.findViewById(R.id.progress);
		refreshingText = (TextView) headerView
				.findViewById(R.id.refreshing);
		hintText = (TextView) headerView.findViewById(R.id.refresh_hint);
		timeText = (TextView) headerView.findViewById(R.id.refresh_time);
		// The header is 220 px tall (-hiddenMargin), and a top margin of -220 puts it just above
		// the top edge; a margin of 0 shows it fully. Adding it in the constructor makes it child
		// 0, ahead of the children inflated from XML.
		LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT,
				-hiddenMargin);
		layoutParams.topMargin = hiddenMargin;
		layoutParams.gravity = Gravity.CENTER;
		addView(headerView, layoutParams);

		pullText = context.getResources().getString(
				R.string.abc_action_menu_overflow_description);
		releaseText = context.getResources().getString(
				R.string.abc_action_menu_overflow_description);
	}

	/** 实现对刷新外框的定位 */
	private void moveHeader(int yMoved) {
		// 计算出平滑移动距离
		LayoutParams layoutParams = (LayoutParams) headerView.getLayoutParams();
		// Only downward moves shift the header, by 30% of finger travel: a 100 px drag adds 30 px.
		// So from hidden it takes over 733 px of drag to reach margin 0. Other moves still update
		// the hint views below.
		if (yMoved > 0) {
			// 立即执行滑动操作
			layoutParams.topMargin = (int) (layoutParams.topMargin + yMoved * 0.3f);
			headerView.setLayoutParams(layoutParams);
			headerView.invalidate();
			invalidate();
		}
		// 当setLayoutParams执行后，拖动的头已显示，此时仅需修改文本的内容
		timeText.setVisibility(View.VISIBLE);
		if (lastRefreshTime != null) {
			setRefreshTime(lastRefreshTime);
		}
		// 显示下拉刷新的文本
		hintText.setVisibility(View.VISIBLE);
		progressBar.setVisibility(View.VISIBLE);
		refreshingText.setVisibility(View.GONE);
		if (layoutParams.topMargin > 0) {
			// 当top>0时，即头部已完全拉出，此时为松开刷新状态
			hintText.setText(R.string.tm_search_text_no_input);
		} else {
			// 当top<0时，即仅仅是下拉刷新状态
			hintText.setText(R.string.tm_search_text_no_input);
		}
	}

	/** 实现对刷新框的定位的最后操作 */
	private void flingHeader() {
		LayoutParams layoutParams = (LayoutParams) headerView
				.getLayoutParams();
		Log.i("LILITH", "fling()" + layoutParams.topMargin);
		// Only a margin above 0, meaning the header was dragged past fully shown, starts a
		// refresh; 0 or less hides it again.
		if (layoutParams.topMargin > 0) {
			// 执行加载
			startRefresh();
		} else {
			// 恢复原点
			restoreHeader();
		}
	}

	/** 滚动到下拉刷新之前 */
	private void restoreHeader() {
		int topMargin = ((LayoutParams) headerView.getLayoutParams()).topMargin;
		// The scroll distance is hiddenMargin itself, so from -100 it aims at -320. computeScroll
		// clamps each frame at hiddenMargin, so the header stops at -220.
		scroller.startScroll(0, topMargin, 0, hiddenMargin);
		invalidate();
	}

	/** 滚动到下拉刷新之后 */
	private void startRefresh() {
		// 当前头部的top位置
		int topMargin = ((LayoutParams) headerView.getLayoutParams()).topMargin;
		// 改变显示内容的状态
		progressBar.setVisibility(View.VISIBLE);
		refreshingText.setVisibility(View.VISIBLE);
		timeText.setVisibility(View.GONE);
		hintText.setVisibility(View.GONE);
		// Animates from the release margin to 0, so the header stays fully shown while refreshing;
		// from 40 it moves up 40 px.
		scroller.startScroll(0, topMargin, 0, 0 - topMargin);
		invalidate();

		// refreshTriggered is set only when a listener exists, and only after onRefresh returns;
		// finishRefresh clears it.
		if (refreshListener != null) {
			refreshListener.onRefresh(this);
			// 标志正在等待刷新，同步或异步被回调
			refreshTriggered = true;
		}
	}

	/**
	 * Helper method for scroller, invalidate()
	 */
	@Override
	public void computeScroll() {
		// True while a startScroll animation runs; each frame copies the current Y into the margin
		// and invalidates, so this runs again next frame.
		if (scroller.computeScrollOffset()) {
			int currY = scroller.getCurrY();
			LayoutParams lp = (LayoutParams) this.headerView
					.getLayoutParams();
			// 使用新值更新外框的位置
			lp.topMargin = Math.max(currY, hiddenMargin);
			this.headerView.setLayoutParams(lp);
			this.headerView.invalidate();
			invalidate();
		}
	}

	/**
	 * 判断内容视图是否已滚动到顶部
	 * 
	 * @return
	 */
	private boolean isAtTop() {
		View contentView;
		// Child 0 is the header, so the content is child 1.
		if (getChildCount() > 1) {
			contentView = getChildAt(1);
		} else {
			return false;
		}
		if (contentView instanceof ListView) {
			View firstChild = ((ListView) contentView).getChildAt(0);
			if (firstChild == null) {
				// 空列表视为已在顶部
				return true;
			}
			int top = firstChild.getTop();
			int pad = ((ListView) contentView).getListPaddingTop();

			// The first visible row must be position 0 and sit within 3 px of the list's top
			// padding: a top of 12 with padding 10 passes.
			return (Math.abs(top - pad)) < 3
					&& ((ListView) contentView).getFirstVisiblePosition() == 0;
		}

		else if (contentView instanceof ScrollView) {
			return ((ScrollView) contentView).getScrollY() == 0;
		}
		return false;
	}

	/** 拦截事件 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// lastY is shared with onTouchEvent, so both methods must use raw screen coordinates.
		int y = (int) ev.getRawY();
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastY = y;
			break;
		case MotionEvent.ACTION_MOVE:
			int dy = y - lastY;
			lastY = y;
			// Steals the gesture only on a single move of more than 6 px downward, with refresh
			// enabled and content at its top; later events then go to onTouchEvent.
			if (dy > 6 && refreshEnabled && isAtTop())
				return true;
			break;
		default:
			break;
		}
		return false;
	}

	/** 屏幕响应 */
	@Override
	public boolean onTouchEvent(MotionEvent ev) {

		int action = ev.getAction();
		int rawY = (int) ev.getRawY();
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			lastY = rawY;
			break;
		case MotionEvent.ACTION_MOVE: // (手指在屏幕上移动)
			Log.i("LILITH", "ACTION_MOVE");
			int dy = rawY - lastY;

			// When unlocked every move is applied; when locked only moves of 0 to 5 px get
			// through. With refresh turned off none is.
			if (refreshEnabled && (dy < 6 && dy > -1 || !locked)) {
				moveHeader(dy);
			}
			lastY = rawY;
			break;
		case MotionEvent.ACTION_UP:
			Log.i("LILITH", "ACTION_UP");
			flingHeader();
			break;
		}
		// Returning true for every event, ACTION_DOWN included, keeps the rest of the gesture
		// coming here.
		return true;
	}

	public void setRefreshEnabled(boolean on) {
		this.refreshEnabled = on;
	}

	/** Ends the refresh the listener was told of: the header scrolls back out of sight. */
	public void finishRefresh() {
		refreshTriggered = false;
		int topMargin = ((LayoutParams) headerView.getLayoutParams()).topMargin;
		// The distance is hiddenMargin - topMargin, so from 0 it scrolls exactly 220 px back to
		// -220.
		scroller.startScroll(0, topMargin, 0, hiddenMargin - topMargin);
		invalidate();
	}

	public void setRefreshListener(RefreshListener listener) {
		this.refreshListener = listener;
	}

	public void setRefreshTime(String time) {
		timeText.setText(time);
	}

	private void setRefreshTime(Long lastRefreshTime) {
	}
}
