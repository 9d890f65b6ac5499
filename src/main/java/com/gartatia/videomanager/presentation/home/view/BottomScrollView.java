/*
 * A LinearLayout that, on each computeScroll pass, moves its content to the position its Scroller
 * reports while a scroll animation is running.
 */
package com.gartatia.videomanager.presentation.home.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.Scroller;

/**
 * 自定义底部滚动控件
 */
public class BottomScrollView extends LinearLayout {

    // 滚动控件
    private Scroller scroller;

    public BottomScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new Scroller(context);
    }

    @Override
    public void computeScroll() {
        // 判断滚动是否完成 ，true:未完成，false:完成
        if (scroller.computeScrollOffset()) {
            // 当前滚动的位置
            scrollTo(scroller.getCurrX(), scroller.getCurrY());
            // postInvalidate schedules another draw, which calls computeScroll again, so the loop
            // repeats until the Scroller reports it is finished.
            postInvalidate();
        }

        super.computeScroll();
    }

}
