/*
 * Holds an icon that spins around its centre while setDownloading is in effect and stops when
 * setNeedDown is called or the holder is hidden.
 */
package com.gartatia.videomanager.transcribe.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;

import com.gartatia.videomanager.R;

public class StickerDownIco extends FrameLayout {
    private View mIco;
    private RotateAnimation mRotate;


    public StickerDownIco(Context context, AttributeSet attrs) {
        super(context, attrs);
        // One full turn about the view's centre every 250 ms, repeating until the animation is
        // cleared.
        mRotate =  new RotateAnimation(0, 359,Animation.RELATIVE_TO_SELF,0.5f,Animation.RELATIVE_TO_SELF,0.5f);
        mRotate.setDuration(250);
        mRotate.setRepeatCount(Animation.INFINITE);
    }


    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mIco = findViewById(R.id.down_ico);
    }

    public void setDownloading() {
        mIco.setAnimation(mRotate);
        mRotate.startNow();
    }

    public void setNeedDown() {
        mIco.clearAnimation();
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        // Any state other than VISIBLE stops the spin, so a hidden icon does not keep animating.
        if(visibility != VISIBLE) {
            setNeedDown();
        }
    }
}
