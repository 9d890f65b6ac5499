/*
 * Shows the pull-to-refresh header in one of its states: pull hint with arrow, release hint with a
 * rotating arrow, a spinner while refreshing, or a plain message. The child views and the rotation
 * are looked up in onFinishInflate, so every state method needs the layout inflated first; until
 * then the fields are null. Each state method sets the arrow, spinner and text together, so any
 * state can follow any other.
 */
package com.gartatia.videomanager.presentation.common.view.swipe;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.gartatia.videomanager.R;

/**
 * 下拉显示的动画
 */
public class RefreshHeaderView extends LinearLayout
{

    /**
     * Kept only to load the rotation animation in onFinishInflate.
     */
    private Context context;

    /**
     * 刷新箭头
     */
    private ImageView      refreshIcon;

    /**
     * 加载圈
     */
    private ProgressBar    progressBar;

    /**
     * 文字提示
     */
    private TextView       statusText;

    /**
     * Default prompts for the pull, release and refreshing states; showMessage can display any
     * other text instead.
     */
    private String         pullText       = "下拉刷新";
    private String         releaseText    = "松开刷新";
    private String         refreshingText = "正在刷新";

    private RotateAnimation  rotateAnimation;

    public RefreshHeaderView(Context context)
    {
        this(context, null);
    }

    public RefreshHeaderView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        this.context = context;
    }

    /**
     * Unlike resetToPullState, this leaves any running rotation on the arrow.
     */
    public void showPullToRefresh()
    {
        refreshIcon.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
        statusText.setText(pullText);
    }

    public void showMessage(String msg)
    {
        refreshIcon.clearAnimation();
        refreshIcon.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
        statusText.setText(msg);
    }

    /**
     * Clears the rotation started by showReleaseToRefresh, so the arrow comes back to rest with
     * the pull hint.
     */
    public void resetToPullState()
    {
        refreshIcon.clearAnimation();
        refreshIcon.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
        statusText.setText(pullText);
    }

    public void showReleaseToRefresh()
    {
        refreshIcon.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
        statusText.setText(releaseText);

        // Clearing first makes the rotation restart from its beginning each time this state is
        // entered.
        refreshIcon.clearAnimation();
        refreshIcon.startAnimation(rotateAnimation);
    }

    public void showRefreshing()
    {
        refreshIcon.clearAnimation();
        refreshIcon.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        statusText.setText(refreshingText);
    }

    @Override
    protected void onFinishInflate()
    {
        super.onFinishInflate();
        refreshIcon = (ImageView) findViewById(R.id.imageView);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        statusText = (TextView) findViewById(R.id.statusText);

        // The cast holds only if the animation resource's root is a rotate element; the linear
        // interpolator keeps the rotation speed constant.
        rotateAnimation = (RotateAnimation) AnimationUtils.loadAnimation(context,
                R.anim.tm_common_refresh_rotating_anim);
        rotateAnimation.setInterpolator(new LinearInterpolator());
        // The header starts out in the pull state.
        showPullToRefresh();
    }

}
