/*
 * A ViewPager whose touch handling catches IllegalArgumentException thrown by the base class and
 * prints it instead of letting it propagate.
 */
package com.jalmelio.photopickerlib.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class PreviewViewPager extends ViewPager {

    public PreviewViewPager(Context context) {
        super(context);
    }

    public PreviewViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean superDispatch = false;
        try {
            // When the exception is caught, the result stays false, so that event is neither
            // intercepted nor consumed by the pager.
            superDispatch = super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        return superDispatch;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        boolean superTouch = false;
        try {
            superTouch = super.onTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        return superTouch;
    }
}
