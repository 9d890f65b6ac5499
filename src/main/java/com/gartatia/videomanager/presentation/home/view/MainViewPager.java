/*
 * A ViewPager whose swiping can be switched off. noScroll starts true, so by default touches
 * neither move pages nor get intercepted, and pages change only through setCurrentItem.
 */
package com.gartatia.videomanager.presentation.home.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class MainViewPager extends ViewPager {
    private boolean noScroll = true;

    public MainViewPager(Context context) {
        super(context);
    }

    public MainViewPager(Context context, AttributeSet attrs){
        super(context,attrs);
    }

    @Override
    public void setCurrentItem(int item, boolean smoothScroll) {
        super.setCurrentItem(item, smoothScroll);
    }

    @Override
    public void setCurrentItem(int item) {
        super.setCurrentItem(item);
    }

    public void setNoScroll(boolean noScroll){
        this.noScroll=noScroll;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if(noScroll){
            // Returning false leaves the touch unconsumed, so it goes back to the parent.
            return false;
        }else{
            return super.onTouchEvent(ev);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if(noScroll){
            // Not intercepting lets views inside the page still receive their own touches while
            // swiping is off.
            return false;
        }else{
            return super.onInterceptTouchEvent(ev);
        }

    }

    @Override
    public void scrollTo(int x, int y) {
        super.scrollTo(x, y);

    }
}
