/*
 * Spins an image endlessly around its own centre while it is visible, and stops the spin when it
 * is hidden or gone.
 */
package com.gartatia.videomanager.transcribe.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

/**
 * 渲染下载状态的旋转View
 *
 *
 */
public class DownloadStatusView extends ImageView {

    private RotateAnimation mRotate;

    public DownloadStatusView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mRotate= new RotateAnimation(0,359, Animation.RELATIVE_TO_SELF,.5f,Animation.RELATIVE_TO_SELF,.5f);
        mRotate.setDuration(500);
        // Repeats forever, taking 500 ms per turn.
        mRotate.setRepeatCount(Animation.INFINITE);
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        // Attaches the animation again and restarts it each time the view is made visible. Any
        // other visibility removes it.
        if(visibility == View.VISIBLE){
            setAnimation(mRotate);
            mRotate.startNow();
        } else {
            clearAnimation();
        }
    }


}
