/*
 * Touch events go first to onInterceptTouchEvent, which takes over a downward move past the touch
 * slop when canPull allows it. They then go to onTouchEvent, which turns the finger distance into
 * an offset through moveTo and updates the header text through updatePullState. On release,
 * startRefresh or collapse hands a target to animateOffsetTo, whose single ValueAnimator drives
 * moveTo until it arrives. The refreshing flag, pendingFinish and animator together decide whether
 * a new pull may start. onLayout reapplies the current offset after every layout pass, because
 * moveTo shifts children without a relayout.
 */
package com.gartatia.videomanager.presentation.common.view.swipe;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.gartatia.videomanager.R;

/**
 * 下拉刷新布局. Child 0 is a RefreshHeaderView (tm_common_refresh_header) kept just above the top
 * edge; the children from XML are the content. When the content cannot scroll further up, pulling
 * down moves header and content together at half the finger's speed. Released with the whole
 * header shown, it stays open with the spinner and calls onRefresh; otherwise it slides back.
 * setEnabled(false) turns pulling off.
 */
public class RefreshLayout extends FrameLayout {

    /**
     * Called once per released pull, right after the header starts sliding to its full height;
     * setRefreshing(false) or finishRefresh must follow, since canPull refuses new pulls while
     * refreshing stays true.
     */
    public interface OnRefreshListener {
        void onRefresh();
    }

    /**
     * Header and content move half as far as the finger.
     */
    private static final float DRAG_RATE = 0.5f;

    /**
     * Milliseconds for every slide, opening or closing, whatever the distance.
     */
    private static final int ANIMATION_DURATION = 200;

    /**
     * Always child 0; skipped by the scroll check but shifted with the content by moveTo and
     * onLayout.
     */
    private final RefreshHeaderView header;

    private final int touchSlop;

    private OnRefreshListener listener;

    /**
     * True from startRefresh until setRefreshing or finishRefresh clears it; while true, canPull
     * is false and onLayout pins offset to the header height.
     */
    private boolean refreshing = false;

    /**
     * True while the header shows 松开刷新, so the state only changes when the threshold is crossed.
     */
    private boolean releaseShown = false;

    /**
     * Set once the slop is passed in the current gesture; it makes onInterceptTouchEvent claim the
     * events and keeps onTouchEvent handling them even if canPull would now refuse.
     */
    private boolean dragging = false;

    private float downY;

    /**
     * Finger position from which the pull distance is counted (the point where the touch slop
     * was passed).
     */
    private float startY;

    /**
     * How far header and content are moved down, in pixels.
     */
    private int offset = 0;

    /**
     * The running slide, or null; there is only one at a time because animateOffsetTo and
     * startDrag cancel it first.
     */
    private ValueAnimator animator;

    /**
     * Set while finishRefresh shows its message; ends the message after the delay.
     */
    private Runnable pendingFinish;

    public RefreshLayout(Context context) {
        this(context, null);
    }

    public RefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        header = (RefreshHeaderView) LayoutInflater.from(context)
                .inflate(R.layout.tm_common_refresh_header, this, false);
        // Index 0 keeps the header first, since children inflated from XML are appended after
        // construction.
        addView(header, 0);
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        this.listener = listener;
    }

    /**
     * Slides the header back; every caller passes false. A call that does not change the state
     * does nothing.
     */
    public void setRefreshing(boolean refreshing) {
        if (this.refreshing == refreshing) {
            return;
        }
        // Drops any message timer so its delayed collapse cannot run after this one.
        cancelPendingFinish();
        this.refreshing = refreshing;
        collapse();
    }

    /**
     * Ends a refresh with a message: msg replaces the spinner for delayMillis, then the header
     * slides back (every caller passes refreshing false). With an empty msg, or when the header
     * is not shown, it slides back at once.
     */
    public void finishRefresh(boolean refreshing, String msg, int delayMillis) {
        cancelPendingFinish();
        // The header counts as shown while refreshing or while offset is above 0; with offset 0
        // and no refresh there is nothing to show the message in.
        boolean headerShown = this.refreshing || offset > 0;
        if (TextUtils.isEmpty(msg) || !headerShown) {
            setRefreshing(refreshing);
            return;
        }
        // Cleared now rather than when the message ends; until the delayed collapse, pendingFinish
        // alone blocks new pulls.
        this.refreshing = false;
        header.showMessage(msg);
        pendingFinish = new Runnable() {
            @Override
            public void run() {
                pendingFinish = null;
                collapse();
            }
        };
        // cancelPendingFinish removes this runnable if another finish or setRefreshing call comes
        // first.
        postDelayed(pendingFinish, delayMillis);
    }

    private void cancelPendingFinish() {
        if (pendingFinish != null) {
            removeCallbacks(pendingFinish);
            pendingFinish = null;
        }
    }

    /**
     * The header text is reset only after an uncancelled slide, so the message or spinner stays
     * visible while it slides back.
     */
    private void collapse() {
        animateOffsetTo(0, new Runnable() {
            @Override
            public void run() {
                releaseShown = false;
                header.resetToPullState();
            }
        });
    }

    private void startRefresh() {
        refreshing = true;
        releaseShown = false;
        header.showRefreshing();
        // The release left offset at or past the header height, so this slides back up to exactly
        // that height, e.g. from 180 to 120.
        animateOffsetTo(header.getMeasuredHeight(), null);
        if (listener != null) {
            // The listener runs as the slide starts, not when it ends.
            listener.onRefresh();
        }
    }

    /**
     * Pulling is offered only when enabled, idle (no refresh, no message showing) and the content
     * is at its top.
     */
    private boolean canPull() {
        return isEnabled() && !refreshing && pendingFinish == null && !canContentScrollUp();
    }

    private boolean canContentScrollUp() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // The header itself is never tested for scrolling.
            if (child != header && canScrollUp(child)) {
                return true;
            }
        }
        return false;
    }

    /**
     * A view counts as scrollable up when it, or any shown view inside it, can still scroll
     * towards its start (e.g. a RecyclerView inside a LinearLayout).
     */
    private static boolean canScrollUp(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return false;
        }
        // -1 asks whether the view can scroll towards its top.
        if (view.canScrollVertically(-1)) {
            return true;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (canScrollUp(group.getChildAt(i))) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Events pass to the children, and dragging is dropped so that a later allowed gesture
        // starts fresh.
        if (!canPull()) {
            dragging = false;
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Only a downward move counts; e.g. downY 100 and slop 16: a move to 117 gives 17
                // > 16 and starts a drag.
                if (!dragging && ev.getY() - downY > touchSlop) {
                    startDrag();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                break;
            default:
                break;
        }
        // Once this is true, the children get ACTION_CANCEL and the rest of the gesture goes to
        // onTouchEvent.
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!dragging && !canPull()) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                dragging = false;
                // Claiming ACTION_DOWN, which reaches here when no child took it, makes the later
                // moves of the gesture arrive here too.
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!dragging) {
                    if (ev.getY() - downY <= touchSlop) {
                        return true;
                    }
                    startDrag();
                }
                // Distance is counted from startY, so the slop is excluded; e.g. startY 116 with
                // the finger at 216 gives offset 50. Moving above startY clamps at 0.
                moveTo(Math.max(0, (int) ((ev.getY() - startY) * DRAG_RATE)));
                updatePullState();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    int headerHeight = header.getMeasuredHeight();
                    // A header height of 0 never starts a refresh.
                    if (headerHeight > 0 && offset >= headerHeight) {
                        startRefresh();
                    } else {
                        collapse();
                    }
                }
                return true;
            default:
                return true;
        }
    }

    /**
     * A pull caught while the header is still sliding back takes it over from where it is.
     */
    private void startDrag() {
        dragging = true;
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
        // Chosen so the next move keeps the current offset; e.g. downY 100, slop 16 and offset 40
        // give startY 100 + 16 - 80 = 36, so a finger at 116 yields (116 - 36) * 0.5 = 40.
        startY = downY + touchSlop - offset / DRAG_RATE;
        releaseShown = false;
        header.resetToPullState();
    }

    private void updatePullState() {
        int headerHeight = header.getMeasuredHeight();
        // Same threshold as the release test in onTouchEvent, so the text matches what releasing
        // would do.
        boolean pastThreshold = headerHeight > 0 && offset >= headerHeight;
        if (pastThreshold && !releaseShown) {
            releaseShown = true;
            header.showReleaseToRefresh();
        } else if (!pastThreshold && releaseShown) {
            releaseShown = false;
            header.resetToPullState();
        }
    }

    private void animateOffsetTo(int target, final Runnable endAction) {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
        // Nothing to move: the end action still runs at once, so collapse resets the header.
        if (offset == target) {
            if (endAction != null) {
                endAction.run();
            }
            return;
        }
        final ValueAnimator anim = ValueAnimator.ofInt(offset, target);
        anim.setDuration(ANIMATION_DURATION);
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                moveTo((Integer) animation.getAnimatedValue());
            }
        });
        anim.addListener(new AnimatorListenerAdapter() {
            // onAnimationEnd also follows a cancel; this flag stops a cancelled slide from running
            // its end action.
            private boolean canceled = false;

            @Override
            public void onAnimationCancel(Animator animation) {
                canceled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Leaves the field alone if a newer animator has already replaced this one.
                if (animator == anim) {
                    animator = null;
                }
                if (!canceled && endAction != null) {
                    endAction.run();
                }
            }
        });
        animator = anim;
        anim.start();
    }

    /**
     * Moves header and content to the new offset without a new layout pass.
     */
    private void moveTo(int newOffset) {
        // offsetTopAndBottom is relative, so only the change from the old offset is applied.
        int delta = newOffset - offset;
        offset = newOffset;
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).offsetTopAndBottom(delta);
        }
        invalidate();
    }

    /**
     * Lays the children out as a FrameLayout, then puts the header just above the top padding and
     * moves everything down by the current offset. A refresh started before the first layout
     * shows the whole header once its height is known.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        int headerHeight = header.getMeasuredHeight();
        if (refreshing && animator == null) {
            // With no slide running, a refresh keeps the header fully open across layouts.
            offset = headerHeight;
        }
        int headerTop = getPaddingTop() - headerHeight;
        header.layout(header.getLeft(), headerTop, header.getRight(), headerTop + headerHeight);
        for (int i = 0; i < getChildCount(); i++) {
            // super.onLayout put every child back at its unshifted position, so the whole offset
            // is added again here; moveTo's later deltas build on this.
            getChildAt(i).offsetTopAndBottom(offset);
        }
    }
}
