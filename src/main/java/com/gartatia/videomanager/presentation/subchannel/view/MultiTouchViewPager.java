/*
 * ViewPager that keeps seeing multi-finger gestures even while a child has asked it not to
 * intercept touches. The override of requestDisallowInterceptTouchEvent stores each request in
 * disallowIntercept, and dispatchTouchEvent reads that flag on every event.
 */
package com.gartatia.videomanager.presentation.subchannel.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class MultiTouchViewPager extends ViewPager {

    /**
     * The last disallow request a child made; false until a child makes one.
     */
    private boolean disallowIntercept = false;

    public MultiTouchViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * While a child blocks interception, multi-touch events briefly lift the block so this pager
     * still sees them, then the block is restored.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int count = ev.getPointerCount();
        if (count > 1 && disallowIntercept) {
            // This call goes through the override below, so the flag is false while the event is
            // dispatched and true again right after.
            requestDisallowInterceptTouchEvent(false);
            boolean handled = super.dispatchTouchEvent(ev);
            requestDisallowInterceptTouchEvent(true);
            return handled;
        } else {
            return super.dispatchTouchEvent(ev);
        }
    }

    /**
     * Records the flag so dispatchTouchEvent knows whether a child has blocked interception.
     */
    @Override
    public void requestDisallowInterceptTouchEvent(boolean disallowIntercept) {
        this.disallowIntercept = disallowIntercept;
        super.requestDisallowInterceptTouchEvent(disallowIntercept);
    }

}
