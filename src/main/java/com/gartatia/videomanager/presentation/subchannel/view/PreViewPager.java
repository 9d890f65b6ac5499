/*
 * ViewPager whose touch interception and touch handling catch any IllegalArgumentException thrown
 * by the base class, print its stack trace and report the event as not handled instead of letting
 * it propagate.
 */
package com.gartatia.videomanager.presentation.subchannel.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class PreViewPager extends ViewPager {
    public PreViewPager(Context context) {
        super(context);
    }

    public PreViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @SuppressWarnings("ConstantConditions")
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Stays false when the superclass throws, so a failed call reports the event as not
        // intercepted.
        boolean handled = false;
        try {
            handled = super.onInterceptTouchEvent(ev);
        }catch (IllegalArgumentException e){
            e.printStackTrace();
        }
        return handled;
    }

    @SuppressWarnings("ConstantConditions")
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        boolean handled = false;
        try {
            handled = super.onTouchEvent(ev);
        }catch (IllegalArgumentException e){
            e.printStackTrace();
        }
        return handled;
    }
}
