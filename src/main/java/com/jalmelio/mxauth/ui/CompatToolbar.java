/*
 * Toolbar that grows itself once by the status bar height and pads its top when the window lays
 * content out under the status bar, so its items sit below the bar.
 */
package com.jalmelio.mxauth.ui;

import android.content.Context;
import android.os.Build;
import android.support.v7.widget.Toolbar;
import android.util.AttributeSet;
import android.view.View;

import com.gartatia.videomanager.util.DisplayUtils;

public class CompatToolbar extends Toolbar {

	private boolean laidOut;

	public CompatToolbar(Context context) {
		this(context, null);
	}

	public CompatToolbar(Context context, AttributeSet attrs) {
		this(context, attrs, android.support.v7.appcompat.R.attr.toolbarStyle);
	}

	public CompatToolbar(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		// Without this flag each later layout pass would add the status bar height again; e.g. a
		// 56 px toolbar with a 24 px bar becomes 80 px tall with 24 px top padding once, not 104.
		if (!laidOut) {
			// add status bar height only on first layout
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
					&& (getWindowSystemUiVisibility() & (View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE)) == (View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE)) {
				int statusBarHeight = DisplayUtils.getStatusBarHeight();
				getLayoutParams().height = getHeight() + statusBarHeight;
				setPadding(0, statusBarHeight, 0, 0);
			}
			laidOut = true;
		}
	}
}
